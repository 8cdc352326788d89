/*
 * Base of every app test. It runs under RobolectricTestRunner, resets the server data before each
 * test and clears the sign-in properties after it. It offers static steps that click, type, drag
 * and post, then call settle so replies on worker threads and the work they post to the main
 * looper are done before the test reads the screen. Launched activities are only recorded, so next
 * and the tab helpers build or look them up themselves. resumeTabWhileLoading and more hold the
 * main looper queue's lock, so any worker posting to the main thread blocks until it is released.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.ui.wheelview.WheelView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.StartApp;
import stub.StubServer;

/**
 * Shared steps of the app's tests: the server stand-in (started once per JVM, its data reset for
 * each test), the activities the app starts, and waiting for network replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() {
		StubServer.start();
		// Resets before every test, so shares and comments posted by one test never show up in the
		// next.
		StubServer.reset();
	}

	@After
	public void plainAccount() {
		// Without this, a later test would sign in as the previous test's account.
		System.clearProperty("sso.uid");
		System.clearProperty("sso.token");
	}

	/**
	 * Signs in through the index tab's top-right button as the seed account given; the sign-in
	 * stand-in takes the account from its settings.
	 */
	protected static void signIn(MainActivity main, String uid, String token) throws InterruptedException {
		// The properties must be set before the tap, because the sign-in reads them when it runs.
		System.setProperty("sso.uid", uid);
		System.setProperty("sso.token", token);
		Activity index = tab(main, "index");
		((View) index.findViewById(R.id.userImageIcon).getParent()).performClick();
		settle();
	}

	/** Lets replies arrive on their worker threads and runs what they post to the main looper. */
	protected static void settle() throws InterruptedException {
		// Every acting helper ends with this call, so assertions run only after replies have been
		// handled.
		StartApp.settle(600);
	}

	/** Builds the activity that the app started last, as the system would, checking its class. */
	protected static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
		// The intent is removed from the queue, and it is null when nothing was started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	/** The main screen, as the launcher opens it after the first run, with its tabs. */
	protected static MainActivity startMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(MainActivity main, String tag) {
		// The cast is unchecked, so a wrong type parameter fails at the caller's assignment with a
		// ClassCastException.
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	/**
	 * Opens a tab of a new main screen, which starts loading with its progress dialog, and leaves
	 * and resumes the main screen before the replies arrive; then lets them arrive. No progress
	 * dialog is left open.
	 */
	protected static void resumeTabWhileLoading(int item) throws InterruptedException {
		MainActivity main = startMain();
		// While this thread holds the queue lock, a worker that posts its reply blocks, so the
		// pause and resume happen before any reply is handled.
		synchronized (Looper.getMainLooper().getQueue()) {
			main.findViewById(item).performClick();
			main.getLocalActivityManager().dispatchPause(false);
			main.getLocalActivityManager().dispatchResume();
		}
		settle();
		// Every dialog shown so far must be closed after the replies have arrived.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("a progress dialog is left open", dialog.isShowing());
		}
	}

	/** Taps a tab of the main screen's bar and returns the activity it shows. */
	protected static <T extends Activity> T openTab(MainActivity main, int item, String tag) throws InterruptedException {
		main.findViewById(item).performClick();
		settle();
		return tab(main, tag);
	}

	/** Text of the last toast; the app's CustomToast shows it in its own layout. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast", toast);
		// Reads the text view inside the custom layout, because the toast's own text is not set.
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	protected static void click(Activity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		// The failure message names the id's resource entry, so a missing view is easy to
		// identify.
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		settle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Window window, int id) {
		return ((TextView) window.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Turns the device's network on (wifi) or off. */
	protected static void setOnline(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, the wifi type, subtype 0, available, and the plain
		// state. Both states follow up.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Rows of a list, less its header and footer. */
	protected static int rows(ListView list) {
		// For example, an adapter of 12 items with one header and one footer gives 10 rows. A list
		// with no adapter gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	/**
	 * Taps the list's "load more" footer, as a user does at the end of the list. The list may be
	 * drawn while the next page is on its way, so its rows change only on the main thread: they
	 * stay as they were until the worker that the tap starts hands the page on.
	 */
	protected static void more(ListView list) throws InterruptedException {
		// The footer is the adapter's last item, and its first child is the tappable view.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		int shown = rows(list);
		// Holding the queue lock keeps the worker's post blocked, so the row count can be checked
		// while the new page is pending.
		synchronized (Looper.getMainLooper().getQueue()) {
			footer.getChildAt(0).performClick();
			awaitWorkerAtMainQueue();
			assertEquals("rows changed off the main thread", shown, rows(list));
		}
		settle();
	}

	/** Waits until a worker of the app's screens waits for the main queue, which the caller holds. */
	private static void awaitWorkerAtMainQueue() throws InterruptedException {
		// Tries 500 times at 20 ms each, about 10 s, before failing.
		for (int i = 0; i < 500; i++) {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				StackTraceElement[] stack = thread.getValue();
				// A BLOCKED thread with MessageQueue on top of its stack is waiting for the lock
				// the caller holds. The ".activity." match limits the check to workers started by
				// the app's screens.
				if (thread.getKey().getState() == Thread.State.BLOCKED && stack.length > 0
						&& stack[0].getClassName().equals("android.os.MessageQueue")
						&& Arrays.toString(stack).contains(".activity.")) {
					return;
				}
			}
			Thread.sleep(20);
		}
		fail("no worker handed a page on");
	}

	/** A finger moving over the view in ten steps. */
	protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Each move advances one tenth of the way, 5 ms apart. pull's drag from y 10 to 310 moves
		// 30 px per step, and the up event comes 5 ms after the last move.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 55, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** Pulls the list down from its top far enough to refresh. */
	protected static void pull(ListView list) throws InterruptedException {
		drag(list, 50, 10, 50, 310);
		settle();
	}

	/** Posts a form to the platform API, as another user's own app would post it; returns the reply. */
	protected static String postToPlatform(String api, String form) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL("http://platform.host.example/baby_talk/" + api
				+ "?app_key=0").openConnection();
		post.setDoOutput(true);
		OutputStream out = post.getOutputStream();
		// Every form is sent with the same two leading fields before the caller's own.
		out.write(("is_android=1&sid=11&" + form).getBytes("UTF-8"));
		out.close();
		assertEquals(200, post.getResponseCode());
		InputStream in = post.getInputStream();
		try {
			// The "\\A" delimiter makes the whole reply one token. An empty reply makes next throw
			// instead of returning "".
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Opens the settings tab from the tab bar and lets its stage show (1 s after the counts). */
	protected static Activity settingTab(MainActivity main) throws InterruptedException {
		Activity center = openTab(main, R.id.settings_layout, "setting");
		// idleFor moves the main looper's clock ahead 1 s, so the delayed stage post runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		return center;
	}

	/** Sets the wheels of the open date picker to today + days and presses its OK button. */
	protected static void pickDate(int days) throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		Calendar date = calendar(days);
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(date.get(Calendar.YEAR) - 1990);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(date.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		settle();
	}

	protected static Calendar calendar(int days) {
		Calendar date = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over month and year ends, and negative days go back.
		date.add(Calendar.DAY_OF_YEAR, days);
		return date;
	}
}
