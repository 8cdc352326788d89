/*
 * Drives the experts side of the app through Robolectric: the experts tab and its category strip,
 * expert search, an expert's profile, asking an expert, an expert answering, and related
 * questions. Each test starts the main screen with the shared AppTestCase helpers, posts any extra
 * data to the platform first, and then acts as a user would. The private helpers below turn each
 * user step into view clicks, and they read list contents by unwrapping each list's adapter. The
 * main looper's clock does not move on its own, so screens that load after a delay, such as the
 * index tab, only update once passTime advances it.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.adapter.AllAskAnswerAdapter;
import com.sina.adapter.AnswerAdapter;
import com.sina.model.AskAnswer;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.AnswerPersonActivity;
import com.sina.sinababyfaq.activity.BabyIndexActivity;
import com.sina.sinababyfaq.activity.ExpertInfoActivity;
import com.sina.sinababyfaq.activity.ExpertSearchActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.ToExpertAskActivity;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.Utility;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * Jobs around the experts: the experts tab, expert search, the profile, asking an expert, an
 * expert answering, and the related questions of an unanswered question.
 */
public class ExpertJobsTest extends AppTestCase {

	@Test
	public void expertsTabListsRecommendedAllAndByCategoryWithRefreshAndMore() throws Exception {
		AnswerPersonActivity experts = expertsTab(startMain());
		DynamicListView list = (DynamicListView) experts.findViewById(R.id.answer_listview);
		// Recommended: every expert, the one who answered last first.
		assertEquals("赵静", experts(list).getItem(0).name);
		// The recommended list holds all five seed experts, and the category strip stays hidden on
		// it.
		assertEquals(5, experts(list).getCount());
		assertEquals(View.GONE, experts.findViewById(R.id.askCategoryView).getVisibility());

		// btn_answer switches to the list of all experts, which shows the same five. The strip
		// holds five buttons, and its first one covers all categories.
		click(experts, R.id.btn_answer);
		assertEquals(5, experts(list).getCount());
		ViewGroup strip = (ViewGroup) experts.findViewById(R.id.askHorizonLayout);
		assertTrue(experts.findViewById(R.id.askCategoryView).isShown());
		assertEquals(5, strip.getChildCount());
		assertEquals("全部", ((Button) strip.getChildAt(0)).getText().toString());
		// Strip child 2 is a single category. Clicking it narrows the list to that category's two
		// experts.
		Button children = (Button) strip.getChildAt(2);
		assertEquals("儿科", children.getText().toString());
		children.performClick();
		// settle lets the category load finish, so the filtered list is in place before it is
		// read.
		settle();
		assertEquals(2, experts(list).getCount());
		assertEquals("陈志明", experts(list).getItem(0).name);

		// The adapter is kept so the next assertion can check that the pull built a new one and
		// did not reuse the old one.
		AnswerAdapter shown = experts(list);
		pull(list);
		assertNotSame(shown, experts(list));
		assertEquals(2, experts(list).getCount());
		// After the refresh the category still holds two experts, in the order the test expects.
		assertEquals("孙建国", experts(list).getItem(1).name);
		// The toast log is cleared so that lastToast can only return the toast from this
		// load-more.
		ShadowToast.reset();
		// A category of two fits on one page, so loading more toasts "no more data" and leaves the
		// count at 2.
		more(list);
		assertEquals("没有更多数据!", lastToast());
		assertEquals(2, experts(list).getCount());

		// btn_rec goes back to the recommended list: all five experts again, with the strip
		// hidden.
		click(experts, R.id.btn_rec);
		assertEquals(5, experts(list).getCount());
		assertFalse(experts.findViewById(R.id.askCategoryView).isShown());
	}

	@Test
	public void expertsTabResumedWhileLoadingLeavesNoProgressDialog() throws Exception {
		resumeTabWhileLoading(R.id.answer_layout);
	}

	@Test
	public void expertSearchByNameListsMatchesOrNoData() throws Exception {
		AnswerPersonActivity experts = expertsTab(startMain());
		// The search runs from the experts tab, and next() picks up the search screen it started.
		search(experts, "王丽华");
		ExpertSearchActivity found = next(ExpertSearchActivity.class);
		DynamicListView list = (DynamicListView) found.findViewById(R.id.expert_search_listview);
		assertEquals(1, experts(list).getCount());
		assertEquals("市妇幼保健院", experts(list).getItem(0).hospital);

		// A second search from the same tab starts a new screen. A keyword that matches no expert
		// shows noDataLayout instead of rows.
		search(experts, "没有这个人");
		found = next(ExpertSearchActivity.class);
		assertTrue(found.findViewById(R.id.noDataLayout).isShown());
	}

	@Test
	public void expertSearchWithEmptyBoxOnlyToasts() throws Exception {
		AnswerPersonActivity experts = expertsTab(startMain());
		// A keyword of spaces only counts as empty. The screen shows a toast and starts nothing,
		// so the next started activity is null.
		search(experts, "   ");
		assertEquals("搜索内容不能为空", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void expertProfileSwitchesInfoAndAnswersAndSearchesTheAnswers() throws Exception {
		AnswerPersonActivity experts = expertsTab(startMain());
		// Row 2 of the recommended list opens that expert's profile, which shows the expert's name
		// in its top bar.
		ExpertInfoActivity profile = openProfile(experts, 2);
		DynamicListView list = (DynamicListView) profile.findViewById(R.id.info_listview);
		assertEquals("王丽华", ((TextView) profile.findViewById(R.id.topbar_title)).getText().toString());
		// The profile opens on the expert's answers list, which has two entries.
		assertEquals(2, asks(list).getCount());
		assertTrue(list.isShown());

		// infoBtn hides the answers list and shows the scroll view with the expert's introduction
		// and position.
		click(profile, R.id.infoBtn);
		assertFalse(list.isShown());
		assertTrue(profile.findViewById(R.id.infoScrollView).isShown());
		assertTrue(text(profile, R.id.expert_info).startsWith("从事产科临床工作二十年"));
		assertEquals("产科主任医师", text(profile, R.id.textview_position));

		// allAskAnswerBtn brings the answers list back, still with two entries.
		click(profile, R.id.allAskAnswerBtn);
		assertTrue(list.isShown());
		assertEquals(2, asks(list).getCount());

		// A search inside the profile opens a Q&A screen. Its title is the keyword, and it lists
		// only the answers that contain it.
		search(profile, "胎动");
		AllAskAnswerActivity inAnswers = next(AllAskAnswerActivity.class);
		assertEquals("胎动", text(inAnswers, R.id.topTitle));
		list = (DynamicListView) inAnswers.findViewById(R.id.all_ask_answer_listview);
		assertEquals(1, asks(list).getCount());
		assertTrue(asks(list).getItem(0).answerContent.contains("胎心监护"));

		// The answer's icon opens its expert, also for an expert with no avatar.
		asks(list).getItem(0).answerIconThumbnail = null;
		// rowOf builds a new row from the changed item, so the click runs with the null thumbnail
		// in place.
		rowOf(list, 0).findViewById(R.id.answer_user_icon).performClick();
		assertEquals("王丽华", next(ExpertInfoActivity.class).getIntent().getStringExtra("expert_name"));
	}

	@Test
	public void expertProfileAnswersTabAfterLoadingMoreShowsTheFirstPageAgain() throws Exception {
		for (int i = 0; i < 19; i++) { // 王丽华 answers 19 more questions: 21 in all
			String ask = postToPlatform("add_ask", "uid=1002&access_token=t1002papa&expert_uid=2001&text=q" + i);
			// The new question's id is read from result.data.id in the reply, and the expert then
			// answers that id.
			long id = new JSONObject(ask).getJSONObject("result").getJSONObject("data").getLong("id");
			postToPlatform("vip_add_answer", "uid=2001&access_token=t2001expert&replyid=" + id + "&status=a" + i);
		}
		ExpertInfoActivity profile = openProfile(expertsTab(startMain()), 0); // she answered last
		assertEquals("王丽华", text(profile, R.id.topbar_title));
		DynamicListView list = (DynamicListView) profile.findViewById(R.id.info_listview);
		// The first page holds 20 answers. One load-more adds the 21st, and a second one only
		// toasts "no more data".
		assertEquals(20, asks(list).getCount());
		more(list);
		assertEquals(21, asks(list).getCount());
		ShadowToast.reset();
		more(list);
		assertEquals("没有更多数据!", lastToast());
		// Leaving the answers view and coming back reloads it from the first page, so the count
		// drops back to 20.
		click(profile, R.id.infoBtn);
		click(profile, R.id.allAskAnswerBtn);
		assertTrue(list.isShown());
		assertEquals(20, asks(list).getCount());
	}

	@Test
	public void askAnExpertFromItsRowThenTheQuestionIsInMyQuestions() throws Exception {
		MainActivity main = startMain();
		// The user signs in before the tab opens, so the composer is filled with this user's
		// profile line and the question is saved under this user.
		signIn(main, "1003", "t1003amin");
		AnswerPersonActivity experts = expertsTab(main);
		DynamicListView list = (DynamicListView) experts.findViewById(R.id.answer_listview);
		// The ask button in row 2 opens the composer addressed to that expert. Its prefilled text
		// names the expert and begins with a due-date field.
		rowOf(list, 2).findViewById(R.id.btn_wen).performClick(); // 王丽华
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		assertEquals("向专家提问", text(composer, R.id.topbar_title));
		String prefix = text(composer, R.id.ask_edittext);
		assertTrue(prefix, prefix.startsWith("向  @王丽华 提问：预产期:"));
		CheckBox anonymous = (CheckBox) composer.findViewById(R.id.anonymousCheckBox);
		assertTrue(anonymous.isShown());

		String question = prefix + "孕晚期脚肿得厉害，需要去医院吗？";
		type(composer, R.id.ask_edittext, question);
		// The counter shows the characters left, which is 140 minus Utility.calcuteTextLength of
		// the whole text.
		assertEquals(String.valueOf(140 - Utility.calcuteTextLength(question)), text(composer, R.id.calcuteTextCount));
		// Asking anonymously makes the question appear in the user's own list under the anonymous
		// user name.
		anonymous.setChecked(true);
		click(composer, R.id.operate_btn);
		assertEquals("发送成功!", lastToast());
		// A successful send shows a toast, closes the composer and opens a related-Q&A screen with
		// at least one entry.
		assertTrue(composer.isFinishing());
		AllAskAnswerActivity related = next(AllAskAnswerActivity.class);
		assertEquals("相关问答", text(related, R.id.topTitle));
		assertTrue(asks((ListView) related.findViewById(R.id.all_ask_answer_listview)).getCount() > 0);

		AllAskAnswerActivity mine = myQuestions(main);
		// Row 0 of the user's questions is the one just sent. It is stored trimmed and, still
		// unanswered, offers related answers.
		AskAnswer first = asks((ListView) mine.findViewById(R.id.all_ask_answer_listview)).getItem(0);
		assertEquals(question.trim(), first.askUserContent);
		assertEquals("匿名用户", first.askUserName);
		assertTrue(first.askCanRelativeAnswer);
	}

	@Test
	public void askComposerSignsInFirstAndReportsAFailedSend() throws Exception {
		// Nobody is signed in here. The first send only signs in (the toast says so) and the
		// composer stays open with its text.
		ExpertInfoActivity profile = openProfile(expertsTab(startMain()), 2);
		click(profile, R.id.btn_wen);
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		click(composer, R.id.operate_btn);
		assertEquals("登录成功!", lastToast());
		assertFalse(composer.isFinishing());

		ConnectivityManager net = (ConnectivityManager) composer.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the next send fails. The composer shows the failure toast and
		// stays open so the text is not lost.
		shadowOf(net).setActiveNetworkInfo(null);
		click(composer, R.id.operate_btn);
		assertEquals("发送失败!", lastToast());
		assertFalse(composer.isFinishing());
	}

	@Test
	public void askComposerCountsLengthAndRefusesEmptyOrLongText() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		ExpertInfoActivity profile = openProfile(expertsTab(main), 2);
		click(profile, R.id.btn_wen);
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		// This user's prefilled text carries a baby-age field instead of the due date, so the
		// prefix depends on who is signed in.
		assertTrue(text(composer, R.id.ask_edittext).startsWith("向  @王丽华 提问：已有宝宝:年龄"));
		Button send = (Button) composer.findViewById(R.id.operate_btn);
		// Send starts enabled because the prefilled text is not empty.
		assertTrue(send.isEnabled());

		// An empty box disables send and shows the full 140 characters left.
		type(composer, R.id.ask_edittext, "");
		assertFalse(send.isEnabled());
		assertEquals("140", text(composer, R.id.calcuteTextCount));
		type(composer, R.id.ask_edittext, "   ");
		// performClick reaches the listener even on a disabled button. This checks that the
		// listener itself refuses text that trims to empty.
		send.performClick();
		assertEquals("请输入内容...", lastToast());

		StringBuilder tooLong = new StringBuilder();
		// 141 characters is one past the limit. The counter then shows 1 in red and send is
		// disabled.
		for (int i = 0; i < 141; i++) {
			tooLong.append('问');
		}
		type(composer, R.id.ask_edittext, tooLong.toString());
		assertFalse(send.isEnabled());
		assertEquals("1", text(composer, R.id.calcuteTextCount));
		assertEquals(Color.RED, ((TextView) composer.findViewById(R.id.calcuteTextCount)).getCurrentTextColor());
		// A forced click on the disabled send only toasts the length limit and leaves the composer
		// open.
		send.performClick();
		assertEquals("字数太长，请不要超过140个字!", lastToast());
		assertFalse(composer.isFinishing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp") // tall enough that the list shows both questions whole
	public void expertAnswersAnUnansweredQuestionFromTheIndex() throws Exception {
		String other = "宝宝两个月，夜里总是哭闹，是肠绞痛吗？";
		// A second question for expert 2001 from another user, URL-encoded so the Chinese text
		// survives the form body.
		postToPlatform("add_ask", "uid=1003&access_token=t1003amin&expert_uid=2001&text="
				+ URLEncoder.encode(other, "UTF-8"));
		MainActivity main = startMain();
		// The index's delayed first load runs before the sign-in.
		passTime(1000);
		signIn(main, "2001", "t2001expert");
		BabyIndexActivity index = reloadIndex(main);
		// Signed in as an expert, the index's first button reads "newest questions" and lists the
		// unanswered questions addressed to this expert.
		assertEquals("最新问题", text(index, R.id.indexNewBtn));
		ListView list = (ListView) index.findViewById(R.id.index_listview);
		// The question just posted comes first. The seed question is at position 1.
		assertEquals(2, asks(list).getCount());
		assertTrue(asks(list).getItem(1).askUserContent.contains("便秘"));

		// tapOn sends a real touch through the laid-out list. That is why the screen size is set:
		// the row must be shown whole.
		tapOn(list, 1, R.id.btn_answer);
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		// Opened for answering, the composer is titled "answer" and hides the anonymous box.
		assertEquals("回答", text(composer, R.id.topbar_title));
		assertFalse(composer.findViewById(R.id.anonymousCheckBox).isShown());
		String answer = "多吃蔬菜水果和粗粮，多喝水，适当散步；不要自行用泻药。";
		type(composer, R.id.ask_edittext, answer);
		click(composer, R.id.operate_btn);
		assertEquals("发送成功!", lastToast());

		// The other question is still listed: nothing loaded a next page without the user.
		index = reloadIndex(main);
		// After the reload only the question left unanswered is listed.
		assertEquals(1, asks(list).getCount());
		assertEquals(other, asks(list).getItem(0).askUserContent);

		// The asker signs in after the expert signs out, to see the answer arrive in the asker's
		// own list.
		signOut(index);
		signIn(main, "1002", "t1002papa");
		AllAskAnswerActivity mine = myQuestions(main);
		AskAnswer asked = asks((ListView) mine.findViewById(R.id.all_ask_answer_listview)).getItem(0);
		assertTrue(asked.askUserContent.contains("便秘"));
		assertEquals(answer, asked.answerContent);
		// Once answered, a question no longer offers related answers.
		assertFalse(asked.askCanRelativeAnswer);
	}

	@Test
	public void expertIndexAfterLoadingMoreShowsTheFirstPageAgainOnReturn() throws Exception {
		for (int i = 0; i < 20; i++) { // with the seed's one, 21 unanswered questions for 王丽华
			postToPlatform("add_ask", "uid=1003&access_token=t1003amin&expert_uid=2001&text=q" + i);
		}
		MainActivity main = startMain();
		passTime(1000);
		signIn(main, "2001", "t2001expert");
		BabyIndexActivity index = reloadIndex(main);
		ListView list = (ListView) index.findViewById(R.id.index_listview);
		// The expert's index shows a first page of 20. Load-more adds the 21st, and a reload shows
		// the first page again.
		assertEquals(20, asks(list).getCount());
		more(list);
		assertEquals(21, asks(list).getCount());
		reloadIndex(main);
		assertEquals(20, asks(list).getCount());
	}

	@Test
	public void unansweredQuestionInMyQuestionsOpensRelatedQuestions() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		AllAskAnswerActivity mine = myQuestions(main);
		ListView list = (ListView) mine.findViewById(R.id.all_ask_answer_listview);
		assertTrue(asks(list).getItem(0).askCanRelativeAnswer); // the eczema question, unanswered
		// Row 1 is answered, so it offers no related answers.
		assertFalse(asks(list).getItem(1).askCanRelativeAnswer);

		// tapOn touches the related-answers button inside the row, as a finger would.
		tapOn(list, 0, R.id.btn_relative_answer);
		AllAskAnswerActivity related = next(AllAskAnswerActivity.class);
		assertEquals("相关问答", text(related, R.id.topTitle));
		AllAskAnswerAdapter found = asks((ListView) related.findViewById(R.id.all_ask_answer_listview));
		// The related search finds one answered question, and its answer contains the expected
		// phrase.
		assertEquals(1, found.getCount());
		assertTrue(found.getItem(0).answerContent.contains("38.5度"));
	}

	// ---- steps a user takes ----

	private static AnswerPersonActivity expertsTab(MainActivity main) throws InterruptedException {
		// "answer" is the tab tag that openTab and tab() use to find the experts tab's activity.
		return openTab(main, R.id.answer_layout, "answer");
	}

	private static ExpertInfoActivity openProfile(AnswerPersonActivity experts, int row) throws InterruptedException {
		DynamicListView list = (DynamicListView) experts.findViewById(R.id.answer_listview);
		// The row body, answer_main_layout, opens the profile. The ask button in the same row
		// opens the composer instead.
		rowOf(list, row).findViewById(R.id.answer_main_layout).performClick();
		return next(ExpertInfoActivity.class);
	}

	private static AllAskAnswerActivity myQuestions(MainActivity main) throws InterruptedException {
		// My questions is reached from the settings tab's askLayout entry.
		click(openTab(main, R.id.settings_layout, "setting"), R.id.askLayout);
		return next(AllAskAnswerActivity.class);
	}

	/** Leaves the index tab and comes back; the index reloads a second after it resumes. */
	private static BabyIndexActivity reloadIndex(MainActivity main) throws InterruptedException {
		// The experts tab is opened first so that choosing the index tab again resumes it, and the
		// second's wait then runs its delayed reload.
		main.findViewById(R.id.answer_layout).performClick();
		settle();
		main.findViewById(R.id.index_layout).performClick();
		passTime(1000);
		return tab(main, "index");
	}

	/** The main looper's clock stands still under Robolectric; a user's time passes. */
	private static void passTime(long millis) throws InterruptedException {
		// idleFor moves the paused clock and runs every task that falls due within that time.
		// settle then lets any follow-up work finish.
		shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
		settle();
	}

	private static void signOut(BabyIndexActivity index) throws InterruptedException {
		((View) index.findViewById(R.id.userImageIcon).getParent()).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.DialogButton1).performClick();
		settle();
		assertEquals("注销成功!", lastToast());
	}

	private static void search(Activity host, String keyword) throws InterruptedException {
		ShadowToast.reset();
		View box = host.findViewById(R.id.searchText);
		((EditText) box).setText(keyword);
		((View) box.getParent()).findViewById(R.id.mybtn).performClick();
		settle();
	}

	// ---- what the screens show ----

	private static AnswerAdapter experts(ListView list) {
		// Lists with header or footer views wrap their adapter in a HeaderViewListAdapter.
		// Unwrapping it gives the typed adapter, whose positions leave out the headers.
		return (AnswerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static AllAskAnswerAdapter asks(ListView list) {
		return (AllAskAnswerAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for an item, with its listeners bound. */
	private static View rowOf(ListView list, int position) {
		// getView with a null convertView inflates a new row that is never attached to the list.
		// It works for clicks, but not for touches or isShown.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** Touches a view of a row that the list shows, where a user's finger lands on it. */
	private static void tapOn(ListView list, int position, int id) throws InterruptedException {
		passTime(100); // a frame lays the list out
		// getChildAt counts only the children on screen, headers included. With one header,
		// position 1 and the first visible position 0, the child is 1 + 1 - 0 = 2.
		View target = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition())
				.findViewById(id);
		assertTrue(target.isShown());
		int[] at = new int[2];
		int[] origin = new int[2];
		target.getLocationInWindow(at);
		list.getLocationInWindow(origin);
		// Touch coordinates must be relative to the list. Both window locations are subtracted and
		// half the target's size is added to land on its centre.
		float x = at[0] - origin[0] + target.getWidth() / 2f;
		float y = at[1] - origin[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up 20 ms apart at the same point make the list treat the touch as a tap on
		// that child.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
