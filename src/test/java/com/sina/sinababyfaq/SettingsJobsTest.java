/*
 * Robolectric tests that drive the settings tab: the user centre's counts and my lists, editing
 * the life stage, and the settings page. Sign-in goes through the SsoHandler stub, which signs in
 * at once as the account named by the System properties sso.uid and sso.token, or otherwise as
 * 1001. The button center_btn4_layout toggles the stage panel: one click enters edit mode,
 * labelled 完成, and the next click saves. Each save is checked both in the SharedPreferences file
 * setting_center_info and in the server's copy, which serverSetting reads back.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sina.sinababyfaq.activity.AboutActivity;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.FeedBackActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.SettingActivity;
import com.sina.sinababyfaq.activity.ToExpertAskActivity;
import com.sina.ui.wheelview.WheelView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;

/** Jobs of the settings tab: my lists, the life stage, the settings page. */
public class SettingsJobsTest extends AppTestCase {

	@Test
	public void myListsShowCountsOpenWithLoadMoreAndSearchInMyQuestions() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		Activity center = settingTab(main);
		// Account 1001 starts with one favourite and two questions of its own.
		assertEquals("1", text(center, R.id.userCenter_collectcount_textview));
		assertEquals("2", text(center, R.id.userCenter_askcount_textview));

		click(center, R.id.collectLayout);
		AllAskAnswerActivity favourites = next(AllAskAnswerActivity.class);
		assertEquals("我的收藏", text(favourites, R.id.topTitle));
		assertEquals(1, rows(favourites));
		// The single favourite fits on the first page, so load-more finds nothing and shows a
		// toast.
		more((ListView) favourites.findViewById(R.id.all_ask_answer_listview));
		assertEquals("没有更多数据!", lastToast());

		for (int i = 0; i < 20; i++) {
			// These 20 posts raise account 1001 to 22 questions: the first page shows 20 and
			// load-more adds the other 2.
			postToPlatform("add_ask", "uid=1001&access_token=t1001mama&expert_uid=2001&text=q" + i);
		}
		click(center, R.id.askLayout);
		AllAskAnswerActivity asks = next(AllAskAnswerActivity.class);
		assertEquals("我的问题", text(asks, R.id.topTitle));
		assertEquals(20, rows(asks));
		more((ListView) asks.findViewById(R.id.all_ask_answer_listview));
		assertEquals(22, rows(asks));
		((EditText) asks.findViewById(R.id.searchText)).setText("湿疹");
		// A search in my questions opens a fresh list, titled with the keyword and holding only
		// the matching question.
		click(asks, R.id.mybtn);
		AllAskAnswerActivity found = next(AllAskAnswerActivity.class);
		assertEquals("湿疹", text(found, R.id.topTitle));
		assertEquals(1, rows(found));
	}

	@Test
	public void myListsSignInFirstAndEmptySearchIsRefused() throws Exception {
		MainActivity main = startMain();
		Activity center = settingTab(main);
		assertEquals("未登录", text(center, R.id.userCenter_user_name));
		// While signed out, a click on my questions signs in instead of opening the list; the
		// stub's default account, 1001, then shows its two questions.
		click(center, R.id.askLayout);
		assertEquals("登录成功!", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("2", text(center, R.id.userCenter_askcount_textview));

		// Now that the user is signed in, the same click opens the list.
		click(center, R.id.askLayout);
		AllAskAnswerActivity asks = next(AllAskAnswerActivity.class);
		((EditText) asks.findViewById(R.id.searchText)).setText("  ");
		// A whitespace-only search is refused and nothing is started, as on the search tab.
		click(asks, R.id.mybtn);
		assertEquals("搜索内容不能为空", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void lifeStagePregnantFromLastPeriodIsSavedAndUsedByGuideAndComposer() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1002", "t1002papa");
		Activity center = settingTab(main);
		// For account 1002 the preparing stage, state 0, is selected at first.
		assertTrue(center.findViewById(R.id.center_btn1_layout).isSelected());
		// Enters edit mode, chooses pregnant, switches the date to last-period mode and opens the
		// picker.
		click(center, R.id.center_btn4_layout);
		click(center, R.id.center_btn2_layout);
		click(center, R.id.layout2_myYueDate_btn);
		click(center, R.id.bottomLayout2_selectDateText);
		// the picker opens wide enough that each wheel draws its value and label whole
		for (int id : new int[] { R.id.year, R.id.month, R.id.day }) {
			WheelView wheel = (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
			assertTrue(wheel.getWidth() >= 4 * wheel.TEXT_SIZE);
		}
		// A last period 100 days ago gives a due date 180 days ahead, 280 days in all, and the
		// panel switches to showing that due date.
		pickDate(-100);
		String edc = day(180);
		assertEquals(edc, text(center, R.id.bottomLayout2_selectDateText));
		assertTrue(center.findViewById(R.id.layout2_myEdcDate_btn).isSelected());
		click(center, R.id.center_btn4_layout);
		assertEquals("保存成功!", lastToast());
		// Only the start of the value is compared, so anything the server stores after the date
		// still passes.
		assertTrue(serverSetting(1002).contains("\"edc_date\":\"" + edc));

		// A new MainActivity reloads the stage: pregnant is still selected, with the same due
		// date.
		main = startMain();
		center = settingTab(main);
		assertTrue(center.findViewById(R.id.center_btn2_layout).isSelected());
		assertEquals(edc, text(center, R.id.bottomLayout2_selectDateText));
		main.findViewById(R.id.refer_layout).performClick();
		settle();
		// 100 days since the last period is 14 weeks and 2 days, which the guide tab shows as week
		// 15.
		assertEquals("孕15周", text(tab(main, "refer"), R.id.headertext));

		main.findViewById(R.id.answer_layout).performClick();
		settle();
		ListView experts = (ListView) tab(main, "answer").findViewById(R.id.answer_listview);
		View ask = null;
		// Rows are built from the first position after the headers onward, until one has a visible
		// ask button; that expert's button opens the composer.
		for (int i = experts.getHeaderViewsCount(); ask == null || ask.getVisibility() != View.VISIBLE; i++) {
			ask = experts.getAdapter().getView(i, null, experts).findViewById(R.id.btn_wen);
		}
		ask.performClick();
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		// The composer's text is prefilled with the due date in the year-month-day form with
		// Chinese characters.
		String due = new SimpleDateFormat("yyyy年MM月dd日").format(calendar(180).getTime());
		assertTrue(text(composer, R.id.ask_edittext).contains("预产期:" + due));
	}

	@Test
	public void lifeStageHasBabyAndPreparingAreSaved() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1002", "t1002papa");
		Activity center = settingTab(main);
		click(center, R.id.center_btn4_layout);
		// Chooses has baby; saving with no birth date is refused.
		click(center, R.id.center_btn3_layout);
		click(center, R.id.center_btn4_layout);
		assertEquals("请选择出生日期!", lastToast());
		click(center, R.id.bottomLayout3_selectDateText);
		// A birth date one day ahead is refused; one 30 days back is then accepted.
		pickDate(1);
		assertEquals("不能超过现在的时间~", lastToast());
		pickDate(-30);
		((EditText) center.findViewById(R.id.nameInput_eidt)).setText("豆豆");
		// The female button is stored as gender 2.
		click(center, R.id.gender_btn_nv);
		click(center, R.id.center_btn4_layout);
		assertEquals("保存成功!", lastToast());
		SharedPreferences stage = center.getSharedPreferences("setting_center_info", Context.MODE_PRIVATE);
		assertEquals(2, stage.getInt("state", 0));
		assertEquals("豆豆", stage.getString("name", null));
		assertEquals(2, stage.getInt("gender", 0));
		String server = serverSetting(1002);
		// The server's body is the assertion message, so a failure shows what it held.
		assertTrue(server, server.contains("\"birth_date\":\"" + day(-30)) && server.contains("豆豆")
				&& server.contains("\"gender\":2"));

		// A second edit back to preparing saves state 0; the default of -1 makes a missing key
		// fail the assertion.
		click(center, R.id.center_btn4_layout);
		click(center, R.id.center_btn1_layout);
		click(center, R.id.center_btn4_layout);
		assertEquals("保存成功!", lastToast());
		assertEquals(0, stage.getInt("state", -1));
	}

	@Test
	public void lifeStageDatePickerRangeChecks() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1002", "t1002papa");
		Activity center = settingTab(main);
		click(center, R.id.center_btn4_layout);
		click(center, R.id.center_btn2_layout);
		// In due-date mode, which choosing pregnant selects by default, saving with no date is
		// refused.
		click(center, R.id.center_btn4_layout);
		assertEquals("请选择日期!", lastToast());
		click(center, R.id.bottomLayout2_selectDateText);
		// A due date must fall between today and 280 days ahead, so one day back and 281 days
		// ahead are both refused.
		pickDate(-1);
		assertEquals("不能在现在的时间之前~", lastToast());
		pickDate(281);
		assertEquals("不能超过当前日期加上280天的日期~", lastToast());
		// Cancel closes the picker before the mode is switched.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_datetime_cancel).performClick();

		click(center, R.id.layout2_myYueDate_btn);
		click(center, R.id.bottomLayout2_selectDateText);
		// A last period must fall between 280 days back and today, so one day ahead and 281 days
		// back are both refused; a refused pick leaves the picker open.
		pickDate(1);
		assertEquals("不能在超过现在的时间~", lastToast());
		pickDate(-281);
		assertEquals("不能在当前日期减上280天的日期之前~", lastToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void lifeStageEditNeedsSignInAndNetworkAndReportsARefusedSave() throws Exception {
		MainActivity main = startMain();
		Activity center = settingTab(main);
		// With the sso properties naming account 1002 and a stale token, the signed-out click
		// signs in and does not open edit mode, so the label is still 阶段.
		System.setProperty("sso.uid", "1002");
		System.setProperty("sso.token", "stale-token");
		click(center, R.id.center_btn4_layout);
		assertEquals("登录成功!", lastToast());
		assertEquals("阶段", text(center, R.id.settingBottomTextView));

		ConnectivityManager cm = (ConnectivityManager) center.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network info is kept so it can be restored once the offline check is done.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network the edit button refuses with a toast.
		click(center, R.id.center_btn4_layout);
		assertEquals("请检查网络!", lastToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		// Back online, the click opens edit mode.
		click(center, R.id.center_btn4_layout);
		assertEquals("完成", text(center, R.id.settingBottomTextView));
		click(center, R.id.center_btn2_layout);
		click(center, R.id.bottomLayout2_selectDateText);
		// 100 days ahead is inside the due-date range, so the picker accepts it; the save then
		// reaches the server, which refuses the stale token.
		pickDate(100);
		click(center, R.id.center_btn4_layout);
		assertEquals("保存失败!", lastToast());
	}

	@Test
	public void settingsPageUpdateRateFeedbackAndAbout() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		SettingActivity settings = settingsPage(main);

		// Version 1.1 is newer than the app's 1.0 that About shows, so an update dialog opens, and
		// its first button views the download url.
		StubServer.setUpdateVersion("1.1");
		click(settings, R.id.updateBtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://app.example/download/", open.getDataString());
		// With the server on 1.0 there is nothing newer, and a toast says so.
		StubServer.setUpdateVersion("1.0");
		click(settings, R.id.updateBtn);
		assertEquals("没有更新!", lastToast());

		click(settings, R.id.gradeBtn);
		// Rating opens the market page of the app's own package.
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.sina.sinababyfaq", market.getDataString());

		click(settings, R.id.feedBtn);
		FeedBackActivity feedback = next(FeedBackActivity.class);
		// Empty feedback is refused; once text is typed the submission succeeds and the page
		// finishes itself.
		click(feedback, R.id.submit);
		assertEquals("请输入内容!", lastToast());
		((EditText) feedback.findViewById(R.id.feedContentContent)).setText("希望增加夜间模式");
		click(feedback, R.id.submit);
		assertEquals("提交成功!", lastToast());
		assertTrue(feedback.isFinishing());

		click(settings, R.id.aboutBtn);
		AboutActivity about = next(AboutActivity.class);
		assertEquals("版本1.0", text(about, R.id.versionText));
	}

	@Test
	public void settingsPageSignsInBeforeFeedbackAndNeedsNetworkForUpdate() throws Exception {
		MainActivity main = startMain();
		SettingActivity settings = settingsPage(main);
		// While signed out, the feedback button signs in instead of opening the page.
		click(settings, R.id.feedBtn);
		assertEquals("登录成功!", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Offline, the update check shows a toast and no dialog has been shown in this test.
		click(settings, R.id.updateBtn);
		assertEquals("请检查网络!", lastToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** The gear button on the settings tab (the one that names SettingButton, it has no id). */
	private static SettingActivity settingsPage(MainActivity main) throws InterruptedException {
		Activity center = settingTab(main);
		ArrayList<View> found = new ArrayList<View>();
		// Only the first view whose text contains the setting label is clicked.
		center.getWindow().getDecorView().findViewsWithText(found, center.getString(R.string.setting_text),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return next(SettingActivity.class);
	}

	private static String day(int days) {
		// Formats calendar(days) as yyyy-MM-dd, the form in which the server's stored dates are
		// compared.
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar(days).getTime());
	}

	/** What the server holds as the user's stage, read as the app reads it at sign-in. */
	private static String serverSetting(long uid) throws Exception {
		InputStream in = new URL("http://platform.host.example/baby_talk/get_user_setting?uid=" + uid).openStream();
		try {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one string; the finally block closes the stream even when reading fails.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	private static int rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.all_ask_answer_listview);
		// A hidden list counts as zero rows; a shown one is counted by the shared rows(ListView).
		return list.getVisibility() != View.VISIBLE ? 0 : rows(list);
	}
}
