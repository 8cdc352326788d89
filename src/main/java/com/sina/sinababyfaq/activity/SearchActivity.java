/*
 * Shows a search screen in two modes, picked again on every onResume from the network check.
 * Online, it fires a sort-word request and a hot-word request, and their callbacks post
 * MSG_SHOWDATA. The handler fills both grids only after both callbacks have arrived. Offline, it
 * shows a paged DynamicListView of OfflineAskAnswer rows. Pull-to-refresh and load-more run on
 * worker threads, which post results to the handler so the list and adapter change on the main
 * thread. The handler also opens and closes the progress dialog for every load.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sina.adapter.GridViewAdapter;
import com.sina.adapter.HotGridAdapter;
import com.sina.adapter.OfflineSearchAdapter;
import com.sina.model.OfflineAskAnswer;
import com.sina.model.SearchHotText;
import com.sina.model.SortWordGroup;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.Const;
import com.sina.util.Utility;

import java.util.ArrayList;

/**
 * The handler is a non-static inner class that refers to the activity, which is the pattern the
 * HandlerLeak lint check flags.
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends MainTabBaseActivity implements AsyncRequest, DynamicListView.DynamicListViewListener{
	
	public EditText searchtext;
	private ArrayList<SortWordGroup> _sortWordList;
	private ArrayList<SearchHotText> _hotWordList;
	public BufferProgressDialog _progressDialog = null;		
	/**
	 * Each flag is set by RequestComplete or RequestError for its own request. MSG_SHOWDATA clears
	 * both once it has bound the grids.
	 */
	private boolean _isRequestSortword, _isRequestHotWord;
	public static final String REQUEST_SORT_WORD = "request_sort_word";
	public static final String REQUEST_HOT_WORD = "request_hot_word";
	public static final int MSG_SHOWDATA = 100;
	public static final int MSG_OFFLINE_DATA = 101;
	public static final int MSG_OFFLINE_MORE_DATA = 102;
	
	private ArrayList<OfflineAskAnswer> _offlineList;
	private OfflineSearchAdapter _offlineAdapter;
	private DynamicListView _offlineListView;
	/**
	 * A 1-based page index passed to getOfflineData. It is set back to 1 when online and on
	 * refresh, and raised by one before each load-more.
	 */
	private int _offlinePage = 1;
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MSG_SHOW_PROGRESS opens the progress dialog and MSG_HIDE_PROGRESS closes it. Closing also
			// nulls the field, so a second MSG_HIDE_PROGRESS does nothing.
			case Const.MSG_SHOW_PROGRESS:
				// show the progress dialog, closing one still open for an earlier fetch
				if(null != _progressDialog){
					_progressDialog.destroyProgressDialog();
				}
				_progressDialog = new BufferProgressDialog(SearchActivity.this);
				break;
			case Const.MSG_HIDE_PROGRESS:
				// dismiss the progress dialog
				if(null != _progressDialog){
					_progressDialog.destroyProgressDialog();
					_progressDialog = null;
				}
				break;
			case MSG_SHOWDATA:
				// Binding waits for both requests. Example: sort words arrive first, so the sort
				// flag is true and the hot flag false, and nothing happens. When hot words arrive,
				// both flags are true, both grids are bound, the dialog closes and the flags
				// reset.
				if (_isRequestSortword && _isRequestHotWord) {
					if(_sortWordList != null && _sortWordList.size() > 0){
						GridView searchGridView = (GridView) findViewById(R.id.search_gridview);
						GridViewAdapter gridViewAdapter = new GridViewAdapter(SearchActivity.this, _sortWordList);
						searchGridView.setAdapter(gridViewAdapter);
					}
					
					if(_hotWordList != null && _hotWordList.size() > 0){						
						GridView hotGridView = (GridView) findViewById(R.id.hotword_gridview);
						HotGridAdapter hotGridAdapter = new HotGridAdapter(SearchActivity.this, _hotWordList);
						hotGridView.setAdapter(hotGridAdapter);
					}
					
					handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
					_isRequestSortword = false;
					_isRequestHotWord = false;
				}
				break;
			case MSG_OFFLINE_DATA:
				// A null or empty page keeps any adapter set before. doneRefresh and the dialog
				// close still run, so the pull state always ends.
				if(_offlineList != null && _offlineList.size() > 0){								
					_offlineAdapter = new OfflineSearchAdapter(SearchActivity.this, _offlineList);
					_offlineListView.setAdapter(_offlineAdapter);
				}
				_offlineListView.doneRefresh();
				handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);				
				break;
			case MSG_OFFLINE_MORE_DATA:
				// msg.obj carries only the newly loaded page. Its rows join _offlineList here, on
				// the main thread, unless a pull is re-reading the rows. A null or empty page means
				// there are no further rows.
				_offlineListView.doneMore();
				ArrayList<OfflineAskAnswer> offlineList = (ArrayList<OfflineAskAnswer>) msg.obj;
				if(offlineList != null && _offlineList != null){
					_offlineList.addAll(offlineList);
				}
				if(_offlineAdapter != null){
					_offlineAdapter.notifyDataSetChanged();
				}
				
				if(offlineList == null || offlineList.size() == 0){
					MyApplication myApplication = (MyApplication) getApplication();
					myApplication.showToast("没有更多数据!");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_search);
		Utility.addContext(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LinearLayout offlineLayout = (LinearLayout)findViewById(R.id.offlineLayout);
		ScrollView lineLayout = (ScrollView)findViewById(R.id.lineLayout);
		// Each return to the screen re-reads the network state, so the screen can switch between
		// the online grids and the offline list.
		if(Utility.checkNetwork()){
			offlineLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.VISIBLE);
			// Dropping the offline list when online means the next offline onResume reloads it from
			// page 1 and registers the list listeners again.
			if(_offlineList != null && _offlineList.size() > 0){								
				_offlineList.clear();
				_offlineList = null;
			}
			_offlinePage = 1;
			// The requests are sent again only while either list is missing or empty. Both are
			// always sent together, because MSG_SHOWDATA needs both flags set.
			if(_hotWordList == null || _hotWordList.size() == 0 || _sortWordList == null || _sortWordList.size() == 0){
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
				WebApi.getSortWord(this, REQUEST_SORT_WORD);
				WebApi.getSearchHotTexts(this, REQUEST_HOT_WORD);
			}
		}else{
			offlineLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.GONE);
			// Listeners are registered only here, when no offline rows are held. This first page
			// loads on the main thread, and the adapter is built 1000 ms later by
			// MSG_OFFLINE_DATA.
			if(_offlineList == null || _offlineList.size() == 0){
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);				
				_offlineListView = (DynamicListView)findViewById(R.id.search_offline_listview);
				_offlineListView.setOnRefreshListener(this);
				_offlineListView.setOnMoreListener(this);			
				_offlineList = OfflineAskAnswer.getOfflineData(true, "", _offlinePage, "");
				handler.sendEmptyMessageDelayed(MSG_OFFLINE_DATA, 1000);
			}
		}		
		
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void RequestComplete(Object context, Object data) {
		// The context is the tag string given to WebApi, which tells the two responses apart.
		if (context.equals(REQUEST_SORT_WORD)) {
			_isRequestSortword = true;
			_sortWordList = (ArrayList<SortWordGroup>) data;
			handler.sendEmptyMessage(MSG_SHOWDATA);
		} else if (context.equals(REQUEST_HOT_WORD)) {
			_isRequestHotWord = true;
			_hotWordList = (ArrayList<SearchHotText>) data;
			handler.sendEmptyMessage(MSG_SHOWDATA);
		}		
		
	}

	@Override
	public void RequestError(Object context, int errorId, String message) {
		// A failure counts as a finished request with null data. The other grid can still bind,
		// and the dialog still closes once both flags are set.
		if (context.equals(REQUEST_SORT_WORD)) {
			_isRequestSortword = true;
			_sortWordList = null;
			handler.sendEmptyMessage(MSG_SHOWDATA);
		} else if (context.equals(REQUEST_HOT_WORD)) {
			_isRequestHotWord = true;
			_hotWordList = null;
			handler.sendEmptyMessage(MSG_SHOWDATA);
		}		
			
	}
	
	/**
	 * Reads the page at the current _offlinePage and hands it to MSG_OFFLINE_MORE_DATA after 1000
	 * ms. The rows are appended there, not here.
	 */
	private void searchMoreData(){				
		ArrayList<OfflineAskAnswer> offlineList = OfflineAskAnswer.getOfflineData(true, "", _offlinePage, "");
		Message msg = new Message();
		msg.what = MSG_OFFLINE_MORE_DATA;
		msg.obj = offlineList;
		handler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView listView, boolean isRefresh) {
		if(isRefresh){
			new Thread(new Runnable() {				
				@Override
				public void run() {
					_offlinePage = 1;
					if(_offlineList != null && _offlineList.size() > 0){								
						_offlineList = null;					
					}
					_offlineList = OfflineAskAnswer.getOfflineData(true, "", _offlinePage, "");
					handler.sendEmptyMessageDelayed(MSG_OFFLINE_DATA, 1000);
				}
			}).start();
		}else{
			new Thread(new Runnable() {				
				@Override
				public void run() {
					_offlinePage++;
					searchMoreData();
				}
			}).start();
		}
		// Both branches return false right away. The loading itself finishes later on the worker
		// thread and the handler.
		return false;
	}

}
