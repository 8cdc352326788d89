/*
 * Tests the index tab: signing in and out, the newest and all-questions lists with refresh and
 * paging, the expert's view of unanswered questions, the experts carousel, the category popup, and
 * collecting questions or answers. Every test starts from startIndex, which waits past the tab's
 * one-second delayed load. A test then checks what the index and settings tabs show and what was
 * stored in shared preferences. Helpers below open dialogs and the popup, build rows through the
 * list's header-wrapped adapter and send drags. Network changes go through the shadow
 * ConnectivityManager, and the next test's setup starts from scratch.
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
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.BabyIndexActivity;
import com.sina.sinababyfaq.activity.ExpertInfoActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.activity.SettingCenterActivity;
import com.sina.sinababyfaq.widget.IndexGalleryView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.StartApp;

/** Jobs of the index tab: sign in and out, the question lists, the experts carousel, the category popup, collect. */
public class IndexJobsTest extends AppTestCase {

	@Test
	public void signInFromIndexShowsAvatarAndNameAndReadsStage() throws Exception {
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		// index_notlogin is the signed-out avatar. After sign-in the value is -1, meaning the
		// image was loaded from a file.
		assertEquals(R.drawable.index_notlogin, drawableRes(index, R.id.userImageIcon));
		signIn(main, "1001", "t1001mama");
		assertEquals("登录成功!", lastToast());
		assertEquals(-1, drawableRes(index, R.id.userImageIcon));
		// The default of true shows that sign-in wrote false for this ordinary user.
		assertFalse(prefs("is_expert").getBoolean("is_expert", true));
		// Sign-in stores the user's stage number and baby name under setting_center_info.
		assertEquals(2, prefs("setting_center_info").getInt("state", -1));
		assertEquals("小雨", prefs("setting_center_info").getString("name", ""));

		SettingCenterActivity settings = openTab(main, R.id.settings_layout, "setting");
		settle();
		// The settings tab shows the stored name with a parent suffix, and the file-loaded avatar.
		assertEquals("小雨妈妈", text(settings, R.id.userCenter_user_name));
		assertEquals(-1, drawableRes(settings, R.id.userCenter_icon));
	}

	@Test
	public void signOutFromIndexAndFromSettingsAvatarAfterConfirm() throws Exception {
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		signIn(main, "1003", "t1003amin");
		assertEquals(1, prefs("setting_center_info").getInt("state", -1));
		// The avatar's dialog offers two buttons. DialogButton2 cancels and leaves the token.
		// DialogButton1 signs out and clears it.
		topRight(index);
		dialogButton(R.id.DialogButton2);
		assertNotNull(MainActivity.getXmlToken(index));
		topRight(index);
		dialogButton(R.id.DialogButton1);
		assertEquals("注销成功!", lastToast());
		assertNull(MainActivity.getXmlToken(index));
		assertEquals(R.drawable.index_notlogin, drawableRes(index, R.id.userImageIcon));

		signIn(main, "1001", "t1001mama");
		SettingCenterActivity settings = openTab(main, R.id.settings_layout, "setting");
		settle();
		assertEquals("小雨妈妈", text(settings, R.id.userCenter_user_name));
		// The settings avatar asks for the same confirmation. After it, the name reads "not signed
		// in" and the token is gone.
		click(settings, R.id.userCenter_icon);
		dialogButton(R.id.DialogButton1);
		assertEquals("注销成功!", lastToast());
		assertEquals("未登录", text(settings, R.id.userCenter_user_name));
		assertNull(MainActivity.getXmlToken(settings));
	}

	@Test
	public void newAndAllListsRefreshAndLoadMoreToTheEnd() throws Exception {
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		ListView list = (ListView) index.findViewById(R.id.index_listview);
		assertEquals("最新问答", text(index, R.id.indexNewBtn));
		// The newest list shows the seven seed questions. Its footer is hidden because there is no
		// second page to ask for.
		assertEquals(7, rows(list));
		assertEquals("老婆怀孕五个月，便秘很严重，可以吃什么缓解？", askText(list, 0));
		assertEquals(View.GONE, footer(list).getVisibility());

		click(index, R.id.indexAllBtn);
		settle();
		// Each list button has its own selection marker, and only the chosen one is visible.
		assertEquals(View.VISIBLE, index.findViewById(R.id.indexAllBtn_select).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.indexNewBtn_select).getVisibility());
		assertEquals(7, rows(list));
		// all seven fit on the first page: the next one is empty, asked for by a drag to the end
		// of the list or by a tap on its footer
		assertEquals(View.VISIBLE, footer(list).getVisibility());
		ShadowToast.reset();
		// An upward drag from y 180 to y 10 reaches the list's end and asks for the next page.
		drag(list, 50, 180, 50, 10);
		settle();
		assertEquals("没有更多数据!", lastToast());
		ShadowToast.reset();
		more(list);
		assertEquals("没有更多数据!", lastToast());

		ListAdapter before = list.getAdapter();
		pull(list);
		// A pull builds a new adapter with the same seven rows.
		assertNotSame(before, list.getAdapter());
		assertEquals(7, rows(list));

		// Going back to newest keeps its seven rows and moves the marker back.
		click(index, R.id.indexNewBtn);
		assertEquals(View.VISIBLE, index.findViewById(R.id.indexNewBtn_select).getVisibility());
		assertEquals(7, rows(list));
	}

	@Test
	public void allListAfterLoadingMoreShowsItsFirstPageAgainOnReturn() throws Exception {
		for (int i = 0; i < 30; i++) {
			// Thirty more questions give 37 in all: a first page of 20, then the other 17.
			postToPlatform("add_ask", "uid=1002&access_token=t1002papa&expert_uid=2001&text=q" + i);
		}
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		ListView list = (ListView) index.findViewById(R.id.index_listview);
		click(index, R.id.indexAllBtn);
		assertEquals(20, rows(list));
		more(list);
		assertEquals(37, rows(list));
		// Coming back keeps the all-questions list selected but reloads it from its first page.
		resumeIndex(main);
		assertEquals(View.VISIBLE, index.findViewById(R.id.indexAllBtn_select).getVisibility());
		assertEquals(20, rows(list));
		more(list);
		assertEquals(37, rows(list));
	}

	@Test
	public void expertSeesUnansweredQuestionsOrTheNoDataView() throws Exception {
		MainActivity main = startIndex();
		signIn(main, "2003", "t2003expert");
		SharedPreferences expert = prefs("is_expert");
		assertTrue(expert.getBoolean("is_expert", false));
		// An expert's sign-in also stores an sid alongside the expert flag.
		assertEquals(13, expert.getInt("sid", 0));
		BabyIndexActivity index = resumeIndex(main);
		assertEquals("最新问题", text(index, R.id.indexNewBtn));
		// An expert with no unanswered questions sees noDataLayout in place of the list.
		assertEquals(View.VISIBLE, index.findViewById(R.id.noDataLayout).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.index_listview).getVisibility());
	}

	@Test
	public void carouselAdvancesBySelfAndBySwipeAndOpensTheExpert() throws Exception {
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		IndexGalleryView gallery = (IndexGalleryView) index.findViewById(R.id.index_gallery);
		ViewGroup dots = (ViewGroup) index.findViewById(R.id.ImagePagerLayout);
		assertEquals(View.VISIBLE, index.findViewById(R.id.FocusLayout).getVisibility());
		// One dot per recommended expert.
		assertEquals(3, dots.getChildCount());
		// it starts at position 50, the third of the three recommended experts
		assertEquals("刘晓燕", text(index, R.id.index_item_name));
		assertEquals("妇幼营养门诊", text(index, R.id.index_item_intro));
		assertDot(dots, 2);

		// After 3.2 s the carousel has moved on by itself, wrapping from the last expert to the
		// first, and dot 0 is selected.
		StartApp.settle(3200);
		assertEquals("王丽华", text(index, R.id.index_item_name));
		assertEquals("产科主任医师", text(index, R.id.index_item_position));
		assertEquals("周二、周四上午", text(index, R.id.index_item_weekday));
		assertDot(dots, 0);

		// A swipe to the left shows the next expert, and dot 1 is selected.
		swipe(gallery, -1);
		assertEquals("陈志明", text(index, R.id.index_item_name));
		assertEquals("市儿童医院", text(index, R.id.index_item_intro));
		assertDot(dots, 1);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline check.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		click(index, R.id.index_icon_image);
		// Without a network, tapping the expert's icon starts nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(network);
		click(index, R.id.index_icon_image);
		ExpertInfoActivity info = next(ExpertInfoActivity.class);
		// The profile is opened with the expert's uid and name as extras.
		assertEquals(2002L, info.getIntent().getLongExtra("uid", 0));
		assertEquals("陈志明", info.getIntent().getStringExtra("expert_name"));
	}

	@Test
	public void categoryPopupOpensMyQuestionsOrACategoryAndNeedsNetwork() throws Exception {
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		ListView items = openPopup(index);
		// Five popup rows: the user's own questions, then the categories.
		assertEquals(5, items.getCount());
		assertEquals("我的问题", rowTitle(items, 0));
		assertEquals("孕期（产检与保健）", rowTitle(items, 1));
		pick(items, 1);
		SearchListActivity category = next(SearchListActivity.class);
		// A category row opens the search list with its cate_id. Row 1 is category 1, which has
		// three questions.
		assertEquals(1, category.getIntent().getIntExtra("cate_id", 0));
		assertEquals(3, rows((ListView) category.findViewById(R.id.all_ask_answer_listview)));

		// My questions needs a user. The first pick only signs in, and the second opens the list.
		pick(openPopup(index), 0);
		assertEquals("登录成功!", lastToast());
		pick(openPopup(index), 0);
		AllAskAnswerActivity mine = next(AllAskAnswerActivity.class);
		assertEquals("我的问题", text(mine, R.id.topTitle));
		assertEquals(2, rows((ListView) mine.findViewById(R.id.all_ask_answer_listview)));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Without a network the top-left button only toasts "check the network", so the popup does
		// not open.
		topLeft(index).performClick();
		assertEquals("请检查网络!", lastToast());
	}

	@Test
	public void collectAQuestionSignsInThenCollectsOnceAndListsIt() throws Exception {
		MainActivity main = startIndex();
		BabyIndexActivity index = tab(main, "index");
		ListView list = (ListView) index.findViewById(R.id.index_listview);
		// The first collect tap signs in. The second saves the question, and the third reports it
		// already saved.
		row(list, 0).findViewById(R.id.ask_btn_collect).performClick();
		settle();
		assertEquals("登录成功!", lastToast());
		row(list, 0).findViewById(R.id.ask_btn_collect).performClick();
		settle();
		assertEquals("收藏成功!", lastToast());
		row(list, 0).findViewById(R.id.ask_btn_collect).performClick();
		settle();
		assertEquals("已经收藏!", lastToast());
		// the answer of the last row is among the seed favourites of 1001
		row(list, 6).findViewById(R.id.answer_btn_collect).performClick();
		settle();
		assertEquals("已经收藏!", lastToast());

		SettingCenterActivity settings = openTab(main, R.id.settings_layout, "setting");
		settle();
		// Two favourites: the seed answer and the question saved here, which comes first in the
		// list.
		assertEquals("2", text(settings, R.id.userCenter_collectcount_textview));
		click(settings, R.id.collectLayout);
		AllAskAnswerActivity favourites = next(AllAskAnswerActivity.class);
		ListView mine = (ListView) favourites.findViewById(R.id.all_ask_answer_listview);
		assertEquals(2, rows(mine));
		assertEquals("老婆怀孕五个月，便秘很严重，可以吃什么缓解？", askText(mine, 0));
	}

	/** The main screen, once the index tab has loaded its experts and questions a second after it shows. */
	private static MainActivity startIndex() throws Exception {
		MainActivity main = startMain();
		// 1.5 s covers the index's one-second delayed load.
		StartApp.settle(1500);
		return main;
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The resource the image view shows, or -1 for one loaded from a file. */
	private static int drawableRes(Activity activity, int id) {
		// The shadow records the resource id the drawable was created from, and -1 when it did not
		// come from a resource.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Leaves the index tab for another and comes back, as a user does. */
	private static BabyIndexActivity resumeIndex(MainActivity main) throws Exception {
		// Opening another tab and then the index makes the index resume.
		openTab(main, R.id.answer_layout, "answer");
		settle();
		BabyIndexActivity index = openTab(main, R.id.index_layout, "index");
		settle();
		settle();
		return index;
	}

	private static void topRight(BabyIndexActivity index) throws Exception {
		((View) index.findViewById(R.id.userImageIcon).getParent()).performClick();
		settle();
	}

	private static View topLeft(BabyIndexActivity index) {
		// The top-left button is the first child of the row that holds the avatar's container.
		return ((ViewGroup) index.findViewById(R.id.userImageIcon).getParent().getParent()).getChildAt(0);
	}

	private static void dialogButton(int id) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		settle();
	}

	private static ListView openPopup(BabyIndexActivity index) throws Exception {
		topLeft(index).performClick();
		settle();
		// The popup is the application's latest one, and it must be showing before its list is
		// read.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView().findViewById(R.id.top_left_listview);
	}

	private static String rowTitle(ListView items, int position) {
		View row = items.getAdapter().getView(position, null, items);
		return ((TextView) row.findViewById(R.id.item_title)).getText().toString();
	}

	private static void pick(ListView items, int position) throws Exception {
		// performItemClick gets a new row and an id of 0. The listener reads the position.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, 0);
		settle();
	}

	private static View row(ListView list, int position) {
		// This adapter is the header-wrapped one, so header views come first and positions are
		// shifted by their count.
		int at = list.getHeaderViewsCount() + position;
		return list.getAdapter().getView(at, null, list);
	}

	private static String askText(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.ask_content)).getText().toString().trim();
	}

	private static void assertDot(ViewGroup dots, int selected) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
			// A dot's state is read from the resource its background was created from.
			assertEquals("dot " + i, i == selected ? R.drawable.index_circle_select : R.drawable.index_circle_default, res);
		}
	}

	private static View footer(ListView list) {
		// The last position of the wrapped adapter is the footer view. Its first child is the part
		// shown or hidden.
		return ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
	}

	/** Flings the gallery: to the left (-1) for the next expert. */
	private static void swipe(View gallery, int direction) throws Exception {
		float mid = gallery.getWidth() / 2f;
		// With direction -1 the drag runs from 50 px right of centre to 50 px left of it, at y 40.
		drag(gallery, mid - direction * 50, 40, mid + direction * 50, 40);
		// the gallery then slides into place, posting itself until its time is up
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		settle();
	}
}
