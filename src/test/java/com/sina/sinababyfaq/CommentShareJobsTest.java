/*
 * Covers sharing and commenting from the rows of a category list. Each test starts the main
 * screen, usually signs in a seed account, opens the list with openCategory and taps row buttons
 * found through row. Composer and comment screens are built with next from the intents the buttons
 * start. Results are read from the latest toast and, after pull reloads the list, from the row
 * counters. Row positions rely on the seed data and on the list's header count.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.sinababyfaq.activity.CommentListActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.activity.ToExpertAskActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing (reposting) a question or answer and commenting on it, from the rows of a Q&A list.
 * The rows are reached through the search tab's category grid: category 2 lists the unanswered
 * question 10010 first, then question 10001 with its answer 10002 (by expert 陈志明).
 */
public class CommentShareJobsTest extends AppTestCase {

	/**
	 * Must equal the seeded answer exactly, because the share prefill is compared against it.
	 */
	private static final String ANSWER = "38.5度而且精神好，可以先减少衣物、多喂水，观察一天；如果超过39度、精神差或者出现抽搐，要及时就医。";

	@Test
	public void shareAnswerFromRowSendsRepostAndShareCountGrows() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		// Grid position 1 is the second cell.
		SearchListActivity list = openCategory(main, 1);
		assertEquals("(0)", text(row(list, 1), R.id.answer_share_count));

		row(list, 1).findViewById(R.id.answer_layout_share).performClick();
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		assertEquals("转发", text(composer, R.id.topbar_title));
		// The prefill is "//@", the expert's name, a full-width colon, then the answer.
		String prefill = "//@陈志明：" + ANSWER;
		assertEquals(prefill, ((EditText) composer.findViewById(R.id.ask_edittext)).getText().toString());
		// 50 Chinese characters and 9 Latin ones ("//@", "38.5", "39") make 55 units.
		assertEquals("85", text(composer, R.id.calcuteTextCount));
		// Sending finishes the composer only after the server accepts the post.
		click(composer, R.id.operate_btn);
		assertEquals("发送成功!", lastToast());
		assertTrue(composer.isFinishing());

		// Pulling reloads the list, so the counter is read back from the server's updated data.
		pull((ListView) list.findViewById(R.id.all_ask_answer_listview));
		assertEquals("(1)", text(row(list, 1), R.id.answer_share_count));
	}

	@Test
	public void shareComposerCountsUnitsAndTurnsSendOffPast140() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		SearchListActivity list = openCategory(main, 1);
		row(list, 0).findViewById(R.id.ask_layout_share).performClick();
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		EditText edit = (EditText) composer.findViewById(R.id.ask_edittext);
		TextView count = (TextView) composer.findViewById(R.id.calcuteTextCount);
		View send = composer.findViewById(R.id.operate_btn);
		assertEquals("", edit.getText().toString());
		// An empty box leaves all 140 units, and send starts off.
		assertEquals("140", count.getText().toString());
		assertFalse(send.isEnabled());

		// A Chinese character is one unit, two Latin letters are one.
		edit.setText(repeat("好", 140));
		assertEquals("0", count.getText().toString());
		assertTrue(send.isEnabled());
		// Three Latin letters count as two units, rounded up, so 142 units show 2 in red and send
		// turns off.
		edit.setText(repeat("好", 140) + "abc");
		assertEquals("2", count.getText().toString());
		assertEquals(Color.RED, count.getCurrentTextColor());
		assertFalse(send.isEnabled());

		// Spaces alone turn send on, but the send itself refuses them with a toast and keeps the
		// composer open.
		edit.setText("   ");
		assertTrue(send.isEnabled());
		click(composer, R.id.operate_btn);
		assertEquals("请输入内容...", lastToast());
		assertFalse(composer.isFinishing());
	}

	@Test
	public void commentListShowsNoDataThenTheNewCommentAndCountGrows() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "t1001mama");
		SearchListActivity list = openCategory(main, 1);
		assertEquals("(0)", text(row(list, 0), R.id.ask_comment_count));

		row(list, 0).findViewById(R.id.ask_layout_comment).performClick();
		CommentListActivity comments = next(CommentListActivity.class);
		// The question has no comments yet, so the empty layout shows.
		assertTrue(comments.findViewById(R.id.noDataLayout).isShown());

		topRightButton(comments).performClick();
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		assertEquals("评论", text(composer, R.id.topbar_title));
		((EditText) composer.findViewById(R.id.ask_edittext)).setText("我家也是，同问");
		click(composer, R.id.operate_btn);
		assertEquals("发送成功!", lastToast());
		assertTrue(composer.isFinishing());

		// Back from the composer, the comment list has reloaded and now holds the new comment.
		assertFalse(comments.findViewById(R.id.noDataLayout).isShown());
		ListView commentList = (ListView) comments.findViewById(R.id.comment_listview);
		// getView builds the item at position 1 directly, without waiting for the list's layout.
		View first = commentList.getAdapter().getView(1, null, commentList);
		assertEquals("小雨妈妈", text(first, R.id.comment_name));
		assertEquals("我家也是，同问", text(first, R.id.comment_content));

		pull((ListView) list.findViewById(R.id.all_ask_answer_listview));
		assertEquals("(1)", text(row(list, 0), R.id.ask_comment_count));
	}

	@Test
	public void rowButtonsNeedTheNetworkThenSignInFirst() throws Exception {
		MainActivity main = startMain();
		SearchListActivity list = openCategory(main, 1);
		View share = row(list, 1).findViewById(R.id.answer_layout_share);
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the button refuses with a toast before anything else happens.
		shadowOf(cm).setActiveNetworkInfo(null);
		share.performClick();
		assertEquals("请连接网络!", lastToast());
		// Restores the network saved above, so the next tap reaches the sign-in.
		shadowOf(cm).setActiveNetworkInfo(network);

		// Signed out, the tap signs in on the spot and starts no composer.
		share.performClick();
		settle();
		assertEquals("登录成功!", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Signed in now: the answer's comment button lists its comment from the seed data.
		row(list, 1).findViewById(R.id.answer_layout_comment).performClick();
		CommentListActivity comments = next(CommentListActivity.class);
		ListView commentList = (ListView) comments.findViewById(R.id.comment_listview);
		View first = commentList.getAdapter().getView(1, null, commentList);
		assertEquals("谢谢医生，我家宝宝也是这样，很有用！", text(first, R.id.comment_content));
	}

	@Test
	public void rejectedSendShowsFailureAndKeepsComposer() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1001", "expired-token");
		// The server rejects this token, so the send fails.
		SearchListActivity list = openCategory(main, 1);
		row(list, 0).findViewById(R.id.ask_layout_share).performClick();
		ToExpertAskActivity composer = next(ToExpertAskActivity.class);
		((EditText) composer.findViewById(R.id.ask_edittext)).setText("转给大家看看");
		click(composer, R.id.operate_btn);
		assertEquals("发送失败!", lastToast());
		assertFalse(composer.isFinishing());
	}

	/** Opens the search tab and taps the category cell at the given position. */
	private static SearchListActivity openCategory(MainActivity main, int position) throws InterruptedException {
		click(main, R.id.search_layout);
		Activity search = tab(main, "search");
		GridView grid = (GridView) search.findViewById(R.id.search_gridview);
		// getChildAt uses the grid's laid-out children, so the position is only valid for cells
		// that are on the screen.
		grid.getChildAt(position).findViewById(R.id.sort_layout).performClick();
		return next(SearchListActivity.class);
	}

	/** The list row of the given item, as laid out on the screen (the list has a header first). */
	private static View row(SearchListActivity list, int item) {
		ListView view = (ListView) list.findViewById(R.id.all_ask_answer_listview);
		// The child index is item plus headers minus the first visible position. For example, item
		// 1 with one header and the list at the top gives child 2.
		return view.getChildAt(item + view.getHeaderViewsCount() - view.getFirstVisiblePosition());
	}

	/** The comment list's top-right button (the composer), the last one of its top bar. */
	private static View topRightButton(Activity activity) {
		// The content's first child is the layout root, and its first child is the top bar.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup bar = (ViewGroup) root.getChildAt(0);
		return bar.getChildAt(bar.getChildCount() - 1);
	}

	private static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(s);
		}
		return b.toString();
	}
}
