/*
 * Shows question-and-answer search results in a pull-to-refresh list that can also load further
 * pages. onCreate reads the search type and key from the intent extras and calls searchData. For
 * types 0, 1, 2 and 4, searchData starts a WebApi request; for type 3, it reads offline rows in
 * place through OfflineAskAnswer.getOfflineData. WebApi replies arrive through RequestComplete or
 * RequestError, which hand list and collect results to handler as messages keyed by request name.
 * handler swaps adapters, appends pages and toggles the no-data view on the main thread. _page,
 * _searchKey and _currentSearchType are shared between searchData and the worker threads that
 * onRefreshOrMore starts.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.adapter.AllAskAnswerAdapter;
import com.sina.adapter.OfflineSearchAdapter;
import com.sina.model.AskAnswer;
import com.sina.model.JsonResult;
import com.sina.model.OfflineAskAnswer;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.sinababyfaq.widget.SearchView;
import com.sina.util.Const;
import com.sina.util.Setting;
import com.sina.util.Utility;
import com.sina.weibo.sso.SsoHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class SearchListActivity extends OtherMainBaseActivity implements AsyncRequest, DynamicListView.DynamicListViewListener{
	
	/**
	 * Adapter for online results. It is replaced on each first-page load after recycle() releases
	 * the old one, and onActivityResult reads its SsoHandler.
	 */
	private AllAskAnswerAdapter _adapter;
	private LinearLayout _noDataLayout;
	private BufferProgressDialog _progressDialog= null;
	
	/**
	 * The list the online adapter shows: MSG_SHOWDATA replaces it, and MSG_MORE_SHOWDATA appends
	 * to it.
	 */
	private ArrayList<AskAnswer> _askAnswerList = null;
    private DynamicListView _listView = null;
    
    /**
     * Handler message codes: 100 and 103 carry a first page, 101 and 104 a further page, and 102 a
     * collect result.
     */
    public static final int MSG_COLLECT = 102;
    public static final int MSG_SHOWDATA = 100;
    public static final int MSG_MORE_SHOWDATA = 101;
	public static final int MSG_GET_OFFLINE_DATA = 103;
	public static final int MSG_GETMORE_OFFLINE_DATA = 104;
	public static final int MSG_UPLOAD_SEARCH = 105;
	
	/**
	 * Request names passed to WebApi as the context; RequestComplete and RequestError match them
	 * back with equals to pick the message.
	 */
	public static final String REQUEST_ALL_ASKANSWER = "request_all_askanswer";
    public static final String REQUEST_ALL_MORE_ASKANSWER = "request_all_more_askanswer";
    public static final String REQUEST_COLLECT = "request_collect";
	public static final String REQUEST_UPLOAD_SEARCH = "request_upload_search";
	
	private ArrayList<OfflineAskAnswer> _offlineList = null;
	private OfflineSearchAdapter _offlineAdapter;
	
	/**
	 * Page number starting at 1. Refresh resets it to 1 and load-more raises it before each
	 * request, so the first load-more after a first page asks for page 2.
	 */
	private int _page = 1;
	/**
	 * Search key and type used when the intent has no extras; onCreate otherwise overwrites both
	 * from the "title" and "type" extras.
	 */
	private String _searchKey = "热点";
	private int _currentSearchType = 2;//1 搜索，2关键字 ；0为分类；3为离线搜索
	/**
	 * The offline match column that searchData last settled on; searchMoreData reuses it so later
	 * pages match the same way.
	 */
	private String _currentSearchStyle = "FeedKind";
	
	/**
	 * Category id for types 0 and 4, sent along with their requests.
	 */
	public int _cate_id;
	
    /**
     * MSG_SHOW_PROGRESS opens the progress dialog and MSG_HIDE_PROGRESS closes it. searchData sends
     * MSG_SHOW_PROGRESS, and each first-page result message ends with MSG_HIDE_PROGRESS.
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
        	switch (msg.what)
            {
        	case Const.MSG_SHOW_PROGRESS:
        		_progressDialog = new BufferProgressDialog(SearchListActivity.this);
        		break;
        	case Const.MSG_HIDE_PROGRESS:
        		if(_progressDialog != null)
				{
					_progressDialog.destroyProgressDialog();
					_progressDialog = null;
				}
        		break;
        	case MSG_MORE_SHOWDATA:
        		_listView.doneMore();
        		// The page joins the list that the adapter shows here, on the main thread.
        		if(msg.obj != null)
        		{
        			_askAnswerList.addAll((ArrayList<AskAnswer>) msg.obj);
        		}
        		_adapter.notifyDataSetChanged();
                break;
            case MSG_SHOWDATA:
            	// A null obj, which RequestError sends, and an empty list both show the no-data
            	// layout instead of the list.
            	_askAnswerList = (ArrayList<AskAnswer>) msg.obj;
            	if(null == _askAnswerList || _askAnswerList.size() == 0)
                {                               
            		_noDataLayout.setVisibility(View.VISIBLE);
            		_listView.setVisibility(View.GONE);
                }
                else
                {
                	_noDataLayout.setVisibility(View.GONE);
                	_listView.setVisibility(View.VISIBLE);
                	
                	// The previous adapter is released and detached before the new list is bound.
                	recycle();
                	
                	_adapter = new AllAskAnswerAdapter(SearchListActivity.this,_askAnswerList,_listView);
                	_listView.setAdapter(_adapter);
                }
            	// The refresh state ends on both branches, so a failed request also stops the
            	// pull-to-refresh indicator.
            	_listView.doneRefresh();
                handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
                break;
            case MSG_COLLECT:
            	// The toast is chosen by JsonResult.code; a null result, which RequestError sends,
            	// counts as a failure.
            	MyApplication app = (MyApplication) getApplication();
            	JsonResult result = (JsonResult) msg.obj;
            	if(result != null)
            	{
            		int code = result.code;
					if(code==Const.CODE_COLLECT_SUCCESS)//收藏成功
					{
						app.showToast("收藏成功!");
					}
					else if(code == Const.CODE_HAVED_COLLECT)
					{
						app.showToast("已经收藏!");
					}
					else
					{
						app.showToast("收藏失败!");
					}
				}
            	else
            	{
            		app.showToast("收藏失败!");
            	}
            	break;
            case MSG_GET_OFFLINE_DATA:
            	ArrayList<OfflineAskAnswer> offlineList = (ArrayList<OfflineAskAnswer>) msg.obj;
            	_offlineList = offlineList;
            	if(null == _offlineList || _offlineList.size() == 0)
				{
					_noDataLayout.setVisibility(View.VISIBLE);
                	_listView.setVisibility(View.GONE);
				}
				else
				{
					_noDataLayout.setVisibility(View.GONE);
                	_listView.setVisibility(View.VISIBLE);
                	// The old offline adapter is recycled and detached before a new one is built
                	// over the new list.
                	if(_offlineAdapter != null && _offlineAdapter instanceof OfflineSearchAdapter)
    			    {
    			    	_offlineAdapter.recycle();
    			    	_listView.setAdapter(null);
    			    	_offlineAdapter = null;
    			    }
                	_offlineAdapter = new OfflineSearchAdapter(SearchListActivity.this, offlineList);
                	_listView.setAdapter(_offlineAdapter);
				}
            	_listView.doneRefresh();
                handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
            	break;
            // The rows that searchMoreData read join _offlineList here, on the main thread. It
            // assumes MSG_GET_OFFLINE_DATA has set _offlineAdapter.
            case MSG_GETMORE_OFFLINE_DATA:
            	_listView.doneMore();
            	ArrayList<OfflineAskAnswer> list = (ArrayList<OfflineAskAnswer>) msg.obj;
            	if(list != null)
            	{
            		_offlineList.addAll(list);
            	}
            	_offlineAdapter.notifyDataSetChanged();
            	// A null or empty page means there are no more rows; the toast says so and the
            	// list stays as it was.
            	if(list == null || list.size() == 0)
            	{
            		MyApplication _app = (MyApplication) getApplication();
            		_app.showToast("没有更多数据!");
            	}
            	break;
            }
        }
    };
    
    /**
     * Bundle.getInt returns 0 when "type" is missing, so extras without a type give category
     * search.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		Utility.addContext(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			_currentSearchType = bundle.getInt("type");
			_searchKey = bundle.getString("title");
		}
		
		TextView searchKeyTitle = (TextView) findViewById(R.id.title);
		searchKeyTitle.setText(_searchKey);
		
		_noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);	
		_listView = (DynamicListView) findViewById(R.id.all_ask_answer_listview);
        _listView.setOnRefreshListener(this);
        _listView.setOnMoreListener(this);
        
        if(_currentSearchType == 0 || _currentSearchType == 4)
        {
        	// Types 0 and 4 read cate_id, and only from a non-null bundle.
        	_cate_id = bundle.getInt("cate_id");
        }

		SearchView searchView = (SearchView) findViewById(R.id.gallery);
		// Only category search shows the SearchView.
		if(_currentSearchType == 0)
		{
			searchView.setVisibility(View.VISIBLE);
		}
		else
		{
			searchView.setVisibility(View.GONE);
		}

		// The first load starts here, so the list view and its listeners must already be set up
		// above.
		searchData(_searchKey);
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}

    public void setSearchType(int type)
    {
    	_currentSearchType = type;
    }
    
    /**
     * Only offline search has work here. It runs on the load-more worker thread and reads page
     * _page with the style that searchData settled on; other types fetch more pages in
     * onRefreshOrMore.
     */
    private void searchMoreData()
    {
    	if(_currentSearchType == 3)
		{
    		ArrayList<OfflineAskAnswer> offlineList = OfflineAskAnswer.getOfflineData(false, _searchKey, _page,_currentSearchStyle);
    		
    		Message msg = new Message();
			msg.what = MSG_GETMORE_OFFLINE_DATA;
			msg.obj = offlineList;
			// The rows join the list, and it refreshes, one second after they were read.
			handler.sendMessageDelayed(msg, 1000);
		}
    }
    
    /**
     * Clears and drops _offlineList; searchData calls this before it stores a new offline result.
     */
    public void cleanOfflineList()
    {
    	if(_offlineList != null)
    	{
    		_offlineList.clear();
    		_offlineList = null;
    	}
    }
    
    /**
     * Starts a first-page search for searchKey under the current type, using _page as it stands.
     * MSG_SHOW_PROGRESS is queued first, so the dialog opens before any result message is handled.
     */
    public void searchData(String searchKey)
    {
    	_searchKey = searchKey;
		
		handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
		
		TextView searchKeyTitle = (TextView) findViewById(R.id.title);
		searchKeyTitle.setText(_searchKey);
		if(_currentSearchType == 3)
		{
			// Offline search falls back from kind to title to result matching
			ArrayList<OfflineAskAnswer> offlineList;
			_currentSearchStyle = "FeedKind";
			offlineList = OfflineAskAnswer.getOfflineData(false, _searchKey, _page,_currentSearchStyle);
			if(offlineList == null || offlineList.size() == 0)
			{
				// For example, a key with no kind match but a title match ends with style
				// FeedTitle, which searchMoreData then reuses.
				_currentSearchStyle = "FeedTitle";
				offlineList = OfflineAskAnswer.getOfflineData(false, _searchKey, _page,_currentSearchStyle);
				if(offlineList == null || offlineList.size() == 0)
				{
					_currentSearchStyle = "FeedResult";
					offlineList = OfflineAskAnswer.getOfflineData(false, _searchKey, _page,"FeedResult");
				}
			}
			// handler builds a fresh adapter over this same list object when MSG_GET_OFFLINE_DATA
			// arrives.
			cleanOfflineList();
			_offlineList = offlineList;
			Message msg = new Message();
			msg.what = MSG_GET_OFFLINE_DATA;
			msg.obj = _offlineList;
			handler.sendMessage(msg);
		}
		else if(_currentSearchType == 0)
		{
			WebApi.getSortSearchAskAnswers(this,REQUEST_ALL_ASKANSWER,_cate_id,"",_page);
		}
		else if(_currentSearchType == 1 || _currentSearchType == 2)
		{
			// If encoding fails, the empty string is sent as the key.
			String encodeStr = "";
			try {
				encodeStr = URLEncoder.encode(searchKey,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			WebApi.getSearchAskAnswers(this,REQUEST_ALL_ASKANSWER,encodeStr,_page);
		}
		else if(_currentSearchType == 4)
		{
			String encodeStr = "";
			try {
				encodeStr = URLEncoder.encode(searchKey,"UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			WebApi.getCateIdSearchAskAnswer(this, REQUEST_ALL_ASKANSWER,_cate_id,encodeStr,_page);
		}
		
		// Keyword and category-keyword searches also report the keyword to the upload-search
		// endpoint; RequestComplete only logs that reply's msg.
		if(_currentSearchType == 2 || _currentSearchType == 4)
		{
			HashMap<String,String> maps = new HashMap<String,String>();
			maps.put("keyword", _searchKey);
			WebApi.postData(Setting.getHttpApi_uploadSearch(),maps,this,REQUEST_UPLOAD_SEARCH);
		}
    }
    
    public void backButton(View v)
	{
		finish();
	}
    
    /**
     * Releases the online adapter and detaches it from the list; does nothing when there is no
     * adapter.
     */
    public void recycle()
    {
    	if(_adapter != null && _adapter instanceof AllAskAnswerAdapter)
	    {
	    	_adapter.recycle();
	    	_listView.setAdapter(null);
	    	_adapter = null;
	    }
    }

	/**
	 * Runs each refresh or load-more on a new thread. A refresh resets _page to 1 and reloads; a
	 * load-more first raises _page by one. Online types use REQUEST_ALL_ASKANSWER or
	 * REQUEST_ALL_MORE_ASKANSWER, so the reply either replaces or extends the list. Returns false
	 * in every case.
	 */
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if(isRefresh)
		{
			new Thread(new Runnable() {
				
				public void run() {
					_page = 1;
					if(_currentSearchType == 0)
					{
						WebApi.getSortSearchAskAnswers(SearchListActivity.this,REQUEST_ALL_ASKANSWER,_cate_id,"",_page);
					}
					else if(_currentSearchType == 1 || _currentSearchType == 2)
					{
						String encodeStr = "";
						try {
							encodeStr = URLEncoder.encode(_searchKey,"UTF-8");
							WebApi.getSearchAskAnswers(SearchListActivity.this,REQUEST_ALL_ASKANSWER,encodeStr,_page);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
					else if(_currentSearchType == 4)
					{
						String encodeStr = "";
						try {
							encodeStr = URLEncoder.encode(_searchKey,"UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						WebApi.getCateIdSearchAskAnswer(SearchListActivity.this, REQUEST_ALL_ASKANSWER,_cate_id,encodeStr,_page);
					}
					else if(_currentSearchType == 3)
					{
						// searchData sets the title, so it runs on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								searchData(_searchKey);
							}
						});
					}
				}
			}).start();
		}
		else
		{
			new Thread(new Runnable() {
				
				public void run() {
					// For example, after page 1 has loaded, this makes _page 2 for the request
					// below.
					_page++;
					if(_currentSearchType == 0)
					{
						WebApi.getSortSearchAskAnswers(SearchListActivity.this,REQUEST_ALL_MORE_ASKANSWER,_cate_id,"",_page);
					}
					else if(_currentSearchType == 1 || _currentSearchType == 2)
					{
						String encodeStr = "";
						try {
							encodeStr = URLEncoder.encode(_searchKey,"UTF-8");
							WebApi.getSearchAskAnswers(SearchListActivity.this,REQUEST_ALL_MORE_ASKANSWER,encodeStr,_page);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}
					else if(_currentSearchType == 4)
					{
						String encodeStr = "";
						try {
							encodeStr = URLEncoder.encode(_searchKey,"UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						WebApi.getCateIdSearchAskAnswer(SearchListActivity.this, REQUEST_ALL_MORE_ASKANSWER,_cate_id,encodeStr,_page);
					}
					else if(_currentSearchType == 3)
					{
						searchMoreData();
					}
				}
			}).start();
		}
		
		return false;
	}

	/**
	 * Routes a reply by the request name it was started with. List and collect replies go to
	 * handler as messages; the upload-search reply only has its msg logged.
	 */
	public void RequestComplete(Object context, Object data) {
		Message msg = new Message();
		if(context.equals(REQUEST_ALL_ASKANSWER))
		{
			msg.what = MSG_SHOWDATA;
			msg.obj = data;
            handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_ALL_MORE_ASKANSWER))
		{
			// This is the callback thread: MSG_MORE_SHOWDATA appends the rows on the main thread.
			// This needs _askAnswerList to be set by an earlier first-page load.
			msg.what = MSG_MORE_SHOWDATA;
			msg.obj = data;
			handler.sendMessage(msg);
		} 
		else if(context.equals(REQUEST_COLLECT))
		{
			msg.what = MSG_COLLECT;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_UPLOAD_SEARCH))
		{
			JsonResult result = (JsonResult) data;
			Utility.LogD("", result.msg);
		}
	}

	/**
	 * Failures send the same messages with a null obj, which handler shows as no data, no new rows
	 * or a failed collect.
	 */
	public void RequestError(Object context, int errorId, String errorMessage) {
		Message msg = new Message();
		if(context.equals(REQUEST_ALL_ASKANSWER))
		{
			msg.what = MSG_SHOWDATA;
            msg.obj = null;
            handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_ALL_MORE_ASKANSWER))
		{
			msg.what = MSG_MORE_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_COLLECT))
		{
			msg.what = MSG_COLLECT;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_UPLOAD_SEARCH))
		{
			
		}
	}
	
    /**
     * Passes the SSO activity result to the SsoHandler held by the current adapter, so an
     * authorization that adapter started can finish.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(_adapter != null)
		{
    		SsoHandler ssoHandler = _adapter._mSsoHandler;
    		if (ssoHandler != null) {
    			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    		}
		}
	}
}
