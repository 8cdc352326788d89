/*
 * Drives whole-app flows under Robolectric, where activities and services the app launches are
 * only recorded, so each test builds the next one itself through the AppTestCase helpers. Start-up
 * tests check that the guide runs once and is then skipped. Tab tests check the bar's icons,
 * labels and selection. Quit tests check the confirm dialog and that the service stops itself.
 * Offline tests drive setOnline and connectivity broadcasts. Service tests sign in a seed account,
 * wait for the timer's notification and open the intent it carries.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.sina.sinababyfaq.activity.AboutActivity;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.AppStartActivity;
import com.sina.sinababyfaq.activity.EnterHelperActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.ReferActivity;
import com.sina.sinababyfaq.service.AppService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs of the app as a whole: first start and its guide, the tab bar, quitting, no network, the
 * background service.
 */
public class AppJobsTest extends AppTestCase {

	@Test
	public void firstStartShowsGuideThenMainScreenAndLaterStartsSkipIt() throws Exception {
		// setup runs create, start and resume, and settle then lets background replies be handled
		// before the started activity is taken from the queue.
		Robolectric.buildActivity(AppStartActivity.class).setup();
		settle();
		EnterHelperActivity guide = next(EnterHelperActivity.class);
		tapThroughGuide(guide);
		MainActivity main = next(MainActivity.class);
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());

		// The second start runs in the same test, so the first run's finished guide must be
		// remembered; next fails if the guide is started again.
		Robolectric.buildActivity(AppStartActivity.class).setup();
		settle();
		next(MainActivity.class);
	}

	@Test
	public void aboutReplaysGuideAndReturnsToAbout() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.beginGuideBtn);
		EnterHelperActivity guide = next(EnterHelperActivity.class);
		tapThroughGuide(guide);
		// Finishing the replayed guide starts nothing new, so the user falls back to the about
		// screen beneath it.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void tabBarShowsEachTabWithItsPressedIcon() throws Exception {
		MainActivity main = startMain();
		// items and tags are parallel: clicking items[i] must select the tab tagged tags[i]. Index
		// comes last, so the loop leaves index selected for the check after it.
		int[] items = { R.id.answer_layout, R.id.search_layout, R.id.refer_layout, R.id.settings_layout,
				R.id.index_layout };
		String[] tags = { "answer", "search", "refer", "setting", "index" };
		for (int i = 0; i < items.length; i++) {
			click(main, items[i]);
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
			// tab reads the child activity from the LocalActivityManager, and isShown on its decor
			// view proves it is actually displayed.
			Activity shown = tab(main, tags[i]);
			assertTrue(shown.getWindow().getDecorView().isShown());
			assertBar(main, i);
		}
		// Tapping the current item changes nothing.
		click(main, R.id.index_layout);
		assertEquals("index", main.getTabHost().getCurrentTabTag());
		assertBar(main, 4);
	}

	/** The item at position selected (in the order of the items above) is pressed, the others normal. */
	private static void assertBar(MainActivity main, int selected) {
		// The four arrays follow the same item order as the bar, so index i names one item's
		// image, label and both icon resources.
		int[] images = { R.id.img_answer, R.id.img_search, R.id.img_refer, R.id.img_settings, R.id.img_index };
		int[] labels = { R.id.text_answer, R.id.text_search, R.id.text_refer, R.id.text_settingCenter,
				R.id.text_index };
		int[] normal = { R.drawable.tab_answer_normal, R.drawable.tab_search_normal, R.drawable.tab_guide_normal,
				R.drawable.tab_settings_normal, R.drawable.tab_index_normal };
		int[] pressed = { R.drawable.tab_answer_pressed, R.drawable.tab_search_pressed,
				R.drawable.tab_guide_pressed, R.drawable.tab_settings_pressed, R.drawable.tab_index_pressed };
		for (int i = 0; i < images.length; i++) {
			ImageView image = (ImageView) main.findViewById(images[i]);
			// Compares the resource the image's drawable was created from, so a wrong icon fails
			// even when both icons look alike.
			assertEquals(i == selected ? pressed[i] : normal[i], shadowOf(image.getDrawable()).getCreatedFromResId());
			// The selected item hides its label, while every other item shows its own.
			assertEquals(i != selected, main.findViewById(labels[i]).isShown());
			// Selection is kept on the image's parent, the whole bar item, not on the image.
			assertEquals(i == selected, ((View) image.getParent()).isSelected());
		}
	}

	@Test
	public void backOnTabConfirmsQuitAndYesStopsTheService() throws Exception {
		// The main screen starts AppService during setup, so startedService can only take that
		// intent after this line.
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		ServiceController<AppService> service = startedService();
		MainActivity main = start.get();
		// Switches to a tab other than index before Back is pressed.
		click(main, R.id.search_layout);

		Dialog confirm = pressBack(main);
		assertEquals(main.getString(R.string.back_message), text(confirm.getWindow(), R.id.DialogContentText));
		// The second button only closes the dialog and leaves the main screen running.
		confirm.findViewById(R.id.DialogButton2).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(main.isFinishing());
		// Held Back repeats open no second dialog.
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertEquals(confirm, ShadowDialog.getLatestDialog());

		// The first button confirms the quit.
		pressBack(main).findViewById(R.id.DialogButton1).performClick();
		assertTrue(main.isFinishing());
		// Driving the lifecycle to destroy is what makes the service stop itself and clears the
		// static current instance.
		start.pause().stop().destroy();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(MainActivity.getCurrentInstance());
		// Runs the service's destroy, as the system would after it stops itself.
		service.destroy();

		// Back on the dialog itself quits too; another key, such as volume, does not.
		main = startMain();
		confirm = pressBack(main);
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(main.isFinishing());
		assertTrue(confirm.isShowing());
		// Back sent to the dialog itself finishes the main screen.
		confirm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineResumeShowsNetDialogAndNetworkBackClosesIt() throws Exception {
		// Set before setup, so the first resume already finds no network.
		setOnline(false);
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = start.get();
		// Reads the dialog straight from the activity's field, so later checks can compare
		// instances.
		Dialog offline = main._netDialog;
		assertTrue(offline.isShowing());
		assertEquals(main.getString(R.string.check_net_text), text(offline.getWindow(), R.id.DialogContentText));

		// Still offline: the broadcast leaves the dialog as it is and adds none.
		connectivityChanged();
		assertEquals(offline, main._netDialog);
		assertTrue(offline.isShowing());

		setOnline(true);
		// The broadcast seen while back online closes the dialog.
		connectivityChanged();
		assertFalse(offline.isShowing());

		// The next offline resume shows a new dialog; its settings button opens the wireless settings.
		setOnline(false);
		// Pausing and resuming checks the network again and builds a fresh dialog instead of
		// reusing the closed one.
		start.pause().resume();
		assertNotSame(offline, main._netDialog);
		// The first button starts the wireless settings screen and closes the dialog.
		main._netDialog.findViewById(R.id.DialogButton1).performClick();
		Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.getAction());
		assertFalse(main._netDialog.isShowing());
	}

	@Test
	public void serviceNotifiesNewAnswersAndTheNotificationOpensMyQuestions() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1002", "t1002papa");
		// Account 2001 posts an answer before the service is created, so the timer's first run
		// already finds one new reply for the signed-in account.
		postToPlatform("vip_add_answer", "uid=2001&access_token=t2001expert&replyid=10011&status=answer");
		ServiceController<AppService> service = startedService();

		// Polls until the service has posted its notification or 10 s have passed.
		Notification notification = awaitNotification(service.get());
		assertEquals("有1个最新的回复!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent reads the intent wrapped by the PendingIntent, so the target screen can
		// be built from it as the system would.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AllAskAnswerActivity.class.getName(), open.getComponent().getClassName());
		AllAskAnswerActivity mine = Robolectric.buildActivity(AllAskAnswerActivity.class, open).setup().get();
		settle();
		assertEquals("我的问题", text(mine.getWindow(), R.id.topTitle));
		// Counts every adapter item, including any header or footer.
		assertTrue(((ListView) mine.findViewById(R.id.all_ask_answer_listview)).getAdapter().getCount() > 1);
		service.destroy();
	}

	/** The timer's first run compares the user's stage with none, so a stage counts as a change. */
	@Test
	public void serviceNotifiesTheStageTasksOpeningTheGuideAndQuitCancelsIt() throws Exception {
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		MainActivity main = start.get();
		signIn(main, "1001", "t1001mama");
		ServiceController<AppService> service = startedService();

		// With a seed account that has a stage, the first timer run posts the stage notification.
		Notification notification = awaitNotification(service.get());
		assertEquals("新一轮任务开始啦", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		ReferActivity guide = Robolectric.buildActivity(ReferActivity.class, open).setup().get();
		settle();
		// The notification's screen must show the same header as the refer tab of the main screen.
		click(main, R.id.refer_layout);
		assertEquals(text(tab(main, "refer").getWindow(), R.id.headertext),
				text(guide.getWindow(), R.id.headertext));

		// Quitting through the dialog and destroying the main screen must also cancel the posted
		// notification.
		pressBack(main).findViewById(R.id.DialogButton1).performClick();
		start.pause().stop().destroy();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertEquals(0, shadowOf(notifications(service.get())).size());
	}

	@Test
	public void serviceStaysQuietWithNoNewAnswersAndNoStage() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1002", "t1002papa");
		ServiceController<AppService> service = startedService();
		// Waits well past the timer's first run so that a notification would have been posted if
		// there were one; settle then handles whatever it posted.
		Thread.sleep(4000);
		settle();
		assertEquals(0, shadowOf(notifications(service.get())).size());
		service.destroy();
	}

	/** Taps each of the five pages in turn; the begin button shows on the last one only. */
	private static void tapThroughGuide(EnterHelperActivity guide) {
		// The guide has five pages, so four taps move from page 0 to page 4.
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guidePages);
		assertEquals(5, pages.getChildCount());
		View begin = guide.findViewById(R.id.beginGuideBtn);
		for (int i = 1; i < 5; i++) {
			assertFalse(begin.isShown());
			// A down and an up at the same point 10 ms apart is a tap, which advances the flipper
			// by one page.
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
			assertEquals(i, pages.getDisplayedChild());
		}
		// The begin button becomes visible only on the last page, and tapping it finishes the
		// guide.
		begin.performClick();
		assertTrue(guide.isFinishing());
	}

	/** Creates the service that the main screen started, as the system would. */
	private static ServiceController<AppService> startedService() {
		// getNextStartedService removes the intent it returns, so each call takes one start.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AppService.class.getName(), intent.getComponent().getClassName());
		// Only onCreate runs here, not onStartCommand.
		return Robolectric.buildService(AppService.class, intent).create();
	}

	private static NotificationManager notifications(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Waits for the timer's first run, 1 s after the service starts, to post its notification. */
	private static Notification awaitNotification(AppService service) throws InterruptedException {
		// Each settle takes part of the 10 s deadline, so the loop ends once a notification
		// appears or the time runs out.
		long end = System.currentTimeMillis() + 10000;
		while (shadowOf(notifications(service)).size() == 0 && System.currentTimeMillis() < end) {
			settle();
		}
		// Looks the notification up by the id R.string.app_name, which is the id the service posts
		// it under.
		Notification notification = shadowOf(notifications(service)).getNotification(R.string.app_name);
		assertNotNull("no notification", notification);
		return notification;
	}

	private static Dialog pressBack(MainActivity main) {
		// Remembers the newest dialog so that a reused or missing dialog fails assertNotSame.
		Dialog before = ShadowDialog.getLatestDialog();
		// A down then an up, as a real key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotSame(before, dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void connectivityChanged() throws InterruptedException {
		// settle lets the registered receivers run before the caller checks the dialog.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
	}
}
