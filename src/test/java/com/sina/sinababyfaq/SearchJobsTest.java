/*
 * Robolectric tests that drive the search tab through its views and check what the app lists. Each
 * test opens the tab with searchTab and reads grid cells by having the grid's adapter build every
 * cell afresh. It taps the first cell whose joined text starts with a given prefix, then reads the
 * AskAnswer rows of the SearchListActivity that opens, from the adapter that the list's header
 * adapter wraps. Questions posted through ask reach the platform before the app fetches, so each
 * asserted count is the seed questions plus those posts.
 */
package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.adapter.AllAskAnswerAdapter;
import com.sina.model.AskAnswer;
import com.sina.sinababyfaq.activity.SearchActivity;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Search tab jobs: category grid, hot words, keyword search, search within a category. */
public class SearchJobsTest extends AppTestCase {

	@Test
	public void categoryCellListsItsQuestionsWithRefreshAndMore() throws Exception {
		// Posts 21 questions suffixed 0 to 20, more than the 20 rows the list first shows, so the
		// later load-more has something to add.
		ask("便秘要多喝水吗", 21);
		SearchActivity search = searchTab();
		List<View> cells = cells(search, R.id.search_gridview);
		assertEquals(4, cells.size());
		// A title with a full-width bracket is split over two lines.
		assertEquals("孕期", ((TextView) cells.get(0).findViewById(R.id.search_sort_toptext)).getText().toString());
		// The match is by prefix on both lines joined, so "孕期" finds the cell whose full title
		// starts with it.
		tapCell(search, R.id.search_gridview, "孕期");
		SearchListActivity list = next(SearchListActivity.class);
		// The list title carries the whole category name, with both halves joined.
		assertEquals("孕期（产检与保健）", ((TextView) list.findViewById(R.id.title)).getText().toString());
		// Category 1 holds the two seed questions, the expert's own post and the new ones.
		assertEquals(20, rows(list).size());
		// Rows run newest first, so the last question posted, suffix 20, heads the list.
		assertEquals("便秘要多喝水吗20", rows(list).get(0).askUserContent);

		ask("孕晚期可以游泳吗", 1);
		// One more question makes 25 in the category: two seeds, the expert's post and 21 plus 1.
		// A pull reloads only the first page of 20, which the new question now heads.
		pull((ListView) list.findViewById(R.id.all_ask_answer_listview));
		assertEquals(20, rows(list).size());
		assertEquals("孕晚期可以游泳吗0", rows(list).get(0).askUserContent);
		// Load-more appends the remaining 5 of the 25.
		more((ListView) list.findViewById(R.id.all_ask_answer_listview));
		assertEquals(25, rows(list).size());

		// A category without keys is read as an empty one.
		assertEquals(1, JsonParser.parseSortWord("{\"result\":{\"data\":[{}]}}").size());
	}

	@Test
	public void searchTabResumedWhileLoadingLeavesNoProgressDialog() throws Exception {
		resumeTabWhileLoading(R.id.search_layout);
	}

	@Test
	public void hotWordCellListsQuestionsForThatWord() throws Exception {
		SearchActivity search = searchTab();
		List<View> hot = cells(search, R.id.hotword_gridview);
		assertEquals("发烧", text(hot.get(0)));
		assertEquals(6, hot.size());
		tapCell(search, R.id.hotword_gridview, "湿疹");
		SearchListActivity list = next(SearchListActivity.class);
		assertEquals("湿疹", ((TextView) list.findViewById(R.id.title)).getText().toString());
		assertEquals(1, rows(list).size());
		assertEquals("宝宝脸上长了湿疹，可以用激素药膏吗？", rows(list).get(0).askUserContent);
		// A word's list hides the gallery, which a category's list shows.
		assertEquals(View.GONE, list.findViewById(R.id.gallery).getVisibility());
	}

	@Test
	public void typedKeywordListsResultsAndBecomesHotWord() throws Exception {
		SearchActivity search = searchTab();
		type(search, R.id.searchText, "医院");
		click(search, R.id.mybtn);
		// Submitting clears the tab's search box.
		assertEquals("", ((TextView) search.findViewById(R.id.searchText)).getText().toString());
		SearchListActivity list = next(SearchListActivity.class);
		assertEquals(2, rows(list).size());

		// Reopening the tab reloads the hot words, and the typed keyword is now the last cell.
		SearchActivity again = searchTab();
		List<View> hot = cells(again, R.id.hotword_gridview);
		assertEquals("医院", text(hot.get(hot.size() - 1)));
	}

	@Test
	public void emptyKeywordToastsAndUnmatchedKeywordShowsNoData() throws Exception {
		SearchActivity search = searchTab();
		// Two spaces count as empty, so the app shows a toast and starts no activity.
		type(search, R.id.searchText, "  ");
		click(search, R.id.mybtn);
		assertEquals("搜索内容不能为空", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		type(search, R.id.searchText, "双胞胎");
		click(search, R.id.mybtn);
		SearchListActivity list = next(SearchListActivity.class);
		// With no match the list activity still opens, but it shows its no-data layout and hides
		// the list, so rows would give nothing.
		assertEquals(View.VISIBLE, list.findViewById(R.id.noDataLayout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.all_ask_answer_listview).getVisibility());
	}

	@Test
	public void searchInsideCategoryKeepsToThatCategory() throws Exception {
		SearchActivity search = searchTab();
		tapCell(search, R.id.search_gridview, "孕期");
		SearchListActivity cate = next(SearchListActivity.class);
		assertEquals(View.VISIBLE, cate.findViewById(R.id.gallery).getVisibility());
		type(cate, R.id.searchText, "医院");
		click(cate, R.id.mybtn);
		// A search made inside the category list opens a new list activity and leaves the category
		// list beneath it.
		SearchListActivity found = next(SearchListActivity.class);
		// "医院" is also in a question of the children's category; only the pregnancy one is listed.
		assertEquals(1, rows(found).size());
		assertEquals("怀孕28周，最近胎动比以前少了，正常吗？应该怎么数胎动？", rows(found).get(0).askUserContent);

		// Back on the category list, a pull still lists the category.
		pull((ListView) cate.findViewById(R.id.all_ask_answer_listview));
		// This test posts nothing, so category 1 holds only the two seeds and the expert's own
		// post, and the pull shows 3 rows.
		assertEquals(3, rows(cate).size());
	}

	private static SearchActivity searchTab() throws InterruptedException {
		// Starts MainActivity afresh and switches to the tab whose tag is "search".
		return openTab(startMain(), R.id.search_layout, "search");
	}

	/** Posts n questions to the obstetrics expert, as another user of the app would. */
	private static void ask(String text, int n) throws Exception {
		// Each text gets its index as a suffix, so the questions are distinct and their order is
		// known; the text is URL-encoded because it goes into the parameter string.
		for (int i = 0; i < n; i++) {
			postToPlatform("add_ask", "uid=1002&access_token=t1002papa&expert_uid=2001&anonymous=0&text="
					+ URLEncoder.encode(text + i, "UTF-8"));
		}
	}

	private static List<View> cells(Activity activity, int grid) {
		GridView view = (GridView) activity.findViewById(grid);
		List<View> cells = new ArrayList<View>();
		// Cells come from the adapter, not from the grid's child views, so the result does not
		// depend on layout; a grid with no adapter gives an empty list.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			cells.add(view.getAdapter().getView(i, null, view));
		}
		return cells;
	}

	private static String text(View cell) {
		ViewGroup group = (ViewGroup) cell;
		// The first child is the top line, and the second is appended only when visible, so a
		// category title split over two lines reads back whole.
		String text = ((TextView) group.getChildAt(0)).getText().toString();
		TextView bottom = (TextView) group.getChildAt(1);
		return bottom.getVisibility() == View.VISIBLE ? text + bottom.getText() : text;
	}

	private static void tapCell(Activity activity, int grid, String start) throws InterruptedException {
		for (View cell : cells(activity, grid)) {
			// Only the first match is clicked; with no match the test fails with the prefix in its
			// message.
			if (text(cell).startsWith(start)) {
				cell.performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no cell " + start);
	}

	private static List<AskAnswer> rows(SearchListActivity list) {
		List<AskAnswer> rows = new ArrayList<AskAnswer>();
		DynamicListView view = (DynamicListView) list.findViewById(R.id.all_ask_answer_listview);
		ListAdapter adapter = view.getAdapter();
		// A hidden list, or one with no adapter, yields no rows. The cast holds because the list's
		// adapter is a HeaderViewListAdapter, and rows come from the adapter it wraps, so header
		// and footer views are never counted.
		if (view.getVisibility() == View.VISIBLE && adapter != null) {
			AllAskAnswerAdapter rowsAdapter = (AllAskAnswerAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			for (int i = 0; rowsAdapter != null && i < rowsAdapter.getCount(); i++) {
				rows.add(rowsAdapter.getItem(i));
			}
		}
		return rows;
	}
}
