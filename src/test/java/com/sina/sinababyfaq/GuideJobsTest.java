/*
 * Exercises the guide tab: the stage page picked from the user's stage, moving between its pages
 * by button and by fling, detail screens, weekly task ticks that must survive rebuilds and
 * restarts, and the page update. It also covers the index and search lists that read stored rows
 * when offline. Tests act through AppTestCase helpers and the private helpers below. saveStage
 * changes the user's stage from the settings tab, fling sends raw touch events, and later runs
 * what the lists post with a delay. Pages, task ticks and offline rows are read back only through
 * the views.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sina.sinababyfaq.activity.AllTaskActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.ReferActivity;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.activity.TaskReferAllDetailActivity;
import com.sina.sinababyfaq.activity.TaskReferDetailActivity;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Jobs of the guide tab (stage page, paging, details, weekly tasks, update) and the offline Q&A lists. */
public class GuideJobsTest extends AppTestCase {

	@Test
	public void guideShowsStagePageAndPagesThroughAll121() throws Exception {
		MainActivity main = startMain();
		signIn(main, "1003", "t1003amin"); // pregnant, due in 84 days: week 28 or 29 by the hour
		ReferActivity refer = openTab(main, R.id.refer_layout, "refer");
		String stage = header(refer);
		// The stage page for this user is week 28 or 29, depending on the hour the test runs.
		assertTrue(stage, stage.matches("孕2[89]周"));
		// The last button moves back one page, and a right-to-left fling moves forward again to
		// the stage page.
		click(refer, R.id.last);
		assertFalse(stage.equals(header(refer)));
		fling(refer, 300, 20);
		assertEquals(stage, header(refer));

		Set<String> titles = new HashSet<String>();
		// Each left-to-right fling moves back one page, until the last button is disabled on the
		// first page. The bound of 40 keeps a broken fling from looping forever.
		for (int i = 0; i < 40 && refer.findViewById(R.id.last).isEnabled(); i++) {
			fling(refer, 20, 300);
		}
		assertFalse(refer.findViewById(R.id.last).isEnabled());
		titles.add(header(refer));
		// 120 clicks from the first page reach the end. A set of 121 headers proves that every
		// page was distinct, with none skipped or repeated.
		for (int i = 0; i < 120; i++) {
			refer.findViewById(R.id.next).performClick();
			titles.add(header(refer));
		}
		assertEquals(121, titles.size());
		assertEquals("5岁7-12个月", header(refer));
		// On the final page next is disabled and last is still enabled.
		assertFalse(refer.findViewById(R.id.next).isEnabled());
		assertTrue(refer.findViewById(R.id.last).isEnabled());

		// a change of stage jumps to the first page and then to the last, each button on where
		// there is a page on its side
		refer = saveStage(main, R.id.center_btn1_layout);
		// The pre-pregnancy stage opens on the first page, where only next is enabled.
		assertTrue(header(refer).startsWith("备孕"));
		assertFalse(refer.findViewById(R.id.last).isEnabled());
		assertTrue(refer.findViewById(R.id.next).isEnabled());
		// A baby born 2100 days ago is past the last stage, so the guide opens on the final page.
		refer = saveStage(main, R.id.center_btn3_layout);
		assertEquals("5岁7-12个月", header(refer));
		assertFalse(refer.findViewById(R.id.next).isEnabled());
		assertTrue(refer.findViewById(R.id.last).isEnabled());
	}

	@Test
	public void guidePageForBabyAgeAndDefaultPage() throws Exception {
		MainActivity main = startMain();
		// Before anyone signs in, the guide opens on the pre-pregnancy page.
		assertEquals("备孕", header(openTab(main, R.id.refer_layout, "refer")));
		signIn(main, "1001", "t1001mama"); // baby born 200 days ago: sixth month
		ReferActivity refer = tab(main, "refer");
		// The guide re-reads the stage only when it is shown again, so the test leaves the tab and
		// comes back.
		main.findViewById(R.id.index_layout).performClick();
		main.findViewById(R.id.refer_layout).performClick();
		settle();
		assertTrue(header(refer), header(refer).startsWith("6个月第"));
	}

	@Test
	public void guideTapsOpenDetailScreens() throws Exception {
		ReferActivity refer = openTab(startMain(), R.id.refer_layout, "refer");
		// The page summary opens a detail screen titled with the page header.
		refer.findViewById(R.id.summary_text).performClick();
		assertEquals("备孕", title(next(TaskReferDetailActivity.class)));

		ViewGroup sections = (ViewGroup) refer.findViewById(R.id.listLinearLayout);
		// The first section's summary opens a full-detail screen titled with that section's name.
		sections.getChildAt(0).findViewById(R.id.only_summary_text).performClick();
		assertEquals("备孕要点", title(next(TaskReferAllDetailActivity.class)));

		// The second section holds tag views. Each tag opens a detail screen whose text list can
		// link on to another detail.
		ViewGroup tags = (ViewGroup) sections.getChildAt(1).findViewById(R.id.task2_layout);
		tags.getChildAt(0).performClick();
		TaskReferDetailActivity tag = next(TaskReferDetailActivity.class);
		assertEquals("孕前检查", title(tag));
		ListView texts = (ListView) tag.findViewById(R.id.tagtextlist);
		// Text row 1 is a link. Its target's title is kept and compared with the second tag's
		// screen.
		texts.getAdapter().getView(1, null, texts).findViewById(R.id.content).performClick();
		String link = title(next(TaskReferDetailActivity.class));
		assertTrue(link.length() > 0);

		tags.getChildAt(1).performClick();
		assertEquals(link, title(next(TaskReferDetailActivity.class)));
	}

	@Test
	public void taskTicksOnGuideAndAllTasksPersist() throws Exception {
		MainActivity main = startMain();
		ReferActivity refer = openTab(main, R.id.refer_layout, "refer");
		View card = taskCard(refer);
		// Box 0 is ticked once. Box 1 is ticked and unticked, which must leave it unticked.
		taskBox(card, 0).performClick();
		taskBox(card, 1).performClick();
		taskBox(card, 1).performClick();
		// Moving away and back rebuilds the card from stored ticks, not from the old views.
		click(refer, R.id.next);
		click(refer, R.id.last);
		card = taskCard(refer);
		assertTrue(taskBox(card, 0).isChecked());
		assertFalse(taskBox(card, 1).isChecked());
		ViewGroup bar = (ViewGroup) refer.findViewById(R.id.topbar_refer);
		// The last child of the guide's top bar opens the list of all weekly tasks.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		AllTaskActivity all = next(AllTaskActivity.class);
		ListView weeks = (ListView) all.findViewById(R.id.tasklistview);
		// Row 0 is the week shown on the guide's first page, so it carries the same ticks.
		View week0 = weeks.getAdapter().getView(0, null, weeks);
		assertTrue(taskBox(week0, 0).isChecked());
		assertFalse(taskBox(week0, 1).isChecked());
		// Flipping both boxes here must be stored, and the guide must show the change when it
		// resumes.
		taskBox(week0, 0).performClick();
		taskBox(week0, 1).performClick();
		// the row as it is built again after scrolling away and back
		week0 = weeks.getAdapter().getView(0, null, weeks);
		assertFalse(taskBox(week0, 0).isChecked());
		assertTrue(taskBox(week0, 1).isChecked());

		// Back: the main screen resumes its guide tab, as its ActivityGroup does
		main.getLocalActivityManager().dispatchPause(false);
		main.getLocalActivityManager().dispatchResume();
		card = taskCard(refer);
		assertFalse(taskBox(card, 0).isChecked());
		assertTrue(taskBox(card, 1).isChecked());
		// A new main screen shows the same ticks, so the ticks are stored, not held in memory.
		card = taskCard(openTab(startMain(), R.id.refer_layout, "refer"));
		assertFalse(taskBox(card, 0).isChecked());
		assertTrue(taskBox(card, 1).isChecked());
		// a write that fails says so
		assertFalse(DBHelper.getInstance("main.db").executeNonQuery("insert into NoSuchTable values (1)"));
	}

	@Test
	public void guideUpdateDownloadsPagesAndLinkFiles() throws Exception {
		// The first page starts with the header "备孕".
		ReferActivity refer = openTab(startMain(), R.id.refer_layout, "refer");
		assertEquals("备孕", header(refer));
		click(refer, R.id.next);
		click(refer, R.id.last);
		// Moving next and back rebuilds the page. Its header then differs from the first one, as
		// does the title the second section's first tag links to.
		assertEquals("备孕第一步", header(refer));
		ViewGroup sections = (ViewGroup) refer.findViewById(R.id.listLinearLayout);
		((ViewGroup) sections.getChildAt(1).findViewById(R.id.task2_layout)).getChildAt(0).performClick();
		assertEquals("为什么孕前要补充叶酸", title(next(TaskReferDetailActivity.class)));
	}

	@Test
	public void offlineIndexAndSearchListFeedRows() throws Exception {
		// The network is turned off before the main screen starts, so the index uses its offline
		// list.
		setOnline(false);
		MainActivity main = startMain();
		later();
		DynamicListView index = (DynamicListView) tab(main, "index").findViewById(R.id.index_offline_listview);
		// Offline rows come 20 a page: 20, then 40, then the last 6 for 46. One more load-more
		// only toasts.
		assertEquals(20, rows(index));
		more(index);
		later();
		assertEquals(40, rows(index));
		more(index);
		later();
		assertEquals(46, rows(index));
		more(index);
		later();
		assertEquals("没有更多数据!", lastToast());
		// A pull starts over at the first page of 20.
		pull(index);
		later();
		assertEquals(20, rows(index));

		// The search tab's offline feed pages the same stored rows in the same way.
		Activity search = openTab(main, R.id.search_layout, "search");
		later();
		DynamicListView feed = (DynamicListView) search.findViewById(R.id.search_offline_listview);
		assertEquals(20, rows(feed));
		more(feed);
		later();
		assertEquals(40, rows(feed));
		more(feed);
		later();
		assertEquals(46, rows(feed));
		((EditText) search.findViewById(R.id.searchText)).setText("疫苗");
		click(search, R.id.mybtn);
		SearchListActivity result = next(SearchListActivity.class);
		DynamicListView found = (DynamicListView) result.findViewById(R.id.all_ask_answer_listview);
		assertEquals(2, rows(found));
		// A pull re-reads the rows and closes its progress dialog. The worker that the pull starts
		// waits for the main queue until the pull's own layout has run, as it may on a phone.
		ListAdapter shown = found.getAdapter();
		// MessageQueue synchronizes its enqueue on itself. While this block holds that monitor, a
		// post from the pull's worker waits until pull() has returned.
		synchronized (Looper.getMainLooper().getQueue()) {
			pull(found);
		}
		settle();
		// The pull must build a new adapter, keep both matches and dismiss its progress dialog.
		assertNotSame(shown, found.getAdapter());
		assertEquals(2, rows(found));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		((EditText) search.findViewById(R.id.searchText)).setText("宝宝");
		click(search, R.id.mybtn);
		found = (DynamicListView) next(SearchListActivity.class).findViewById(R.id.all_ask_answer_listview);
		// A broader keyword finds 25: a page of 20, then 5 more.
		assertEquals(20, rows(found));
		more(found);
		later();
		assertEquals(25, rows(found));

		((EditText) search.findViewById(R.id.searchText)).setText("没有这个词");
		click(search, R.id.mybtn);
		// A keyword with no offline match shows noDataLayout.
		assertTrue(next(SearchListActivity.class).findViewById(R.id.noDataLayout).isShown());

		// Online and then offline again, the search tab lists the rows from the first page.
		setOnline(true);
		// Each tab switch has the search tab read the network state again, first online and then
		// offline.
		openTab(main, R.id.refer_layout, "refer");
		openTab(main, R.id.search_layout, "search");
		setOnline(false);
		openTab(main, R.id.refer_layout, "refer");
		openTab(main, R.id.search_layout, "search");
		later();
		// The feed is back to the first page, not the 46 rows loaded before.
		assertEquals(20, rows(feed));
	}

	/** Saves a stage on the settings tab, 备孕 or a baby born 2100 days ago, and opens the guide tab. */
	private static ReferActivity saveStage(MainActivity main, int stage) throws InterruptedException {
		Activity center = settingTab(main);
		// center_btn4_layout is clicked before and after the choice. The second click saves, as
		// its toast shows.
		click(center, R.id.center_btn4_layout);
		click(center, stage);
		if (stage == R.id.center_btn3_layout) {
			// Only the baby stage asks for a birth date, which is set 2100 days back.
			click(center, R.id.bottomLayout3_selectDateText);
			pickDate(-2100);
		}
		click(center, R.id.center_btn4_layout);
		assertEquals("保存成功!", lastToast());
		return openTab(main, R.id.refer_layout, "refer");
	}

	private static String header(Activity refer) {
		return text(refer, R.id.headertext);
	}

	private static String title(Activity detail) {
		return text(detail, R.id.top_title);
	}

	private static View taskCard(ReferActivity refer) {
		ViewGroup sections = (ViewGroup) refer.findViewById(R.id.listLinearLayout);
		// The weekly task card is always the last section on the page.
		return sections.getChildAt(sections.getChildCount() - 1);
	}

	private static CheckBox taskBox(View card, int item) {
		ViewGroup items = (ViewGroup) card.findViewById(R.id.itemlinerlayout);
		// Each task row holds one taskCheckBox inside the card's itemlinerlayout.
		return (CheckBox) items.getChildAt(item).findViewById(R.id.taskCheckBox);
	}

	/** A horizontal fling from x1 to x2 across the first section title, which takes no taps. */
	private static void fling(Activity refer, float x1, float x2) {
		// Tasks due within 20 ms run first, so the layout read below is current.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View page = refer.findViewById(R.id.lineLayout);
		View sections = refer.findViewById(R.id.listLinearLayout);
		View section = ((ViewGroup) sections).getChildAt(0);
		// The y position is the title's top plus 5 px, taken through sections and the section
		// within the page view that receives the events.
		float y = sections.getTop() + section.getTop() + section.findViewById(R.id.title).getTop() + 5;
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		// A down, a move to the midpoint and an up, 20 ms apart, form one horizontal gesture.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y, 0));
	}

	/** Runs what the lists post with a one-second delay. */
	private static void later() throws InterruptedException {
		settle();
		// 1100 ms is past the one-second delay. The settle calls before and after let work that
		// has been posted, or that follows, finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		settle();
	}
}
