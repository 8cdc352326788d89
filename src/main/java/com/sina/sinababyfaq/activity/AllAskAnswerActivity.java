/*
 * Lists question-and-answer entries in one of several modes, chosen by the "type" extra: the
 * user's collection, the user's questions (plain or filtered by keyword), related entries for a
 * subject, a keyword search, or all entries for a uid. Each request goes through WebApi with a
 * context string. RequestComplete and RequestError map that string to a message for handler, so
 * list and dialog changes happen on the main thread. A first-page result replaces the adapter, and
 * a load-more result appends to _askAnswerList. Pull-to-refresh resets _page to 1; load-more
 * raises it by one and lowers it again on failure. onActivityResult forwards to the adapter's
 * SsoHandler.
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
import com.sina.model.AskAnswer;
import com.sina.model.JsonResult;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.Const;
import com.sina.util.Utility;
import com.sina.weibo.sso.SsoHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class AllAskAnswerActivity extends OtherMainBaseActivity implements AsyncRequest, DynamicListView.DynamicListViewListener
{
	/**
	 * Message codes handled by handler. MSG_COLLECT reports the outcome of a collect request.
	 */
	final public static int MSG_SHOWDATA = 100;
	final public static int MSG_MORE_SHOWDATA = 101;
	final public static int MSG_COLLECT = 102;
	
	/**
	 * Context strings passed to WebApi and handed back to RequestComplete or RequestError, where
	 * equals() tells which kind of request finished. REQUEST_ALL_ASKANSWER replaces the list, and
	 * REQUEST_ALL_MORE_ASKANSWER appends to it.
	 */
	final public static String REQUEST_ALL_ASKANSWER = "request_all_askanswer";
	final public static String REQUEST_ALL_MORE_ASKANSWER = "request_all_more_askanswer";
	final public static String REQUEST_COLLECT = "request_collect";
	/**
	 * One-based page number shared by the first load, refresh (reset to 1), load-more
	 * (incremented) and a failed load-more (decremented back).
	 */
	private int _page = 1;
	
	public BufferProgressDialog _progressDialog = null;
	/**
	 * The list the current adapter shows. It is replaced by each first-page result and extended in
	 * place by later pages.
	 */
	ArrayList<AskAnswer> _askAnswerList = null;
	
	DynamicListView _listView = null;
	private AllAskAnswerAdapter _adapter;
	
	private String _askSearchKeyword;
	/**
	 * One of the SettingCenterActivity TYPE_ constants from the "type" extra. It picks the same
	 * WebApi call in onCreate and in onRefreshOrMore.
	 */
	private int _currentShowType;
	
	//主题ID
	private int _subjectId;
	
	//相关问答关键字
	private String _relativeText;
	
	/**
	 * 用户ID
	 */
	public long _uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.all_ask_answer);
		Utility.addContext(this);
		_noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
		_listView = (DynamicListView)findViewById(R.id.all_ask_answer_listview);
		_listView.setOnRefreshListener(this);

		TextView topTextView = (TextView) findViewById(R.id.topTitle);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String expertName = bundle.getString("expertName");
			_currentShowType = bundle.getInt("type");
			// The progress dialog is created through handler and is hidden when the MSG_SHOWDATA
			// message for the first page is handled.
			handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);//弹出加载框
			//如果是我的收藏
			if(_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_COLLECT){
				// In the collection and my-questions modes the uid arrives as a numeric string and
				// is parsed with Long.valueOf. The expert and all-entries modes read it with
				// getLong, which gives 0 when the extra is absent.
				_uid = Long.valueOf(bundle.getString("uid"));
				topTextView.setText("我的收藏");
				WebApi.getMyCollectList(this, REQUEST_ALL_ASKANSWER, _uid, _page, true);
			}
			//如果是我的问题
            else if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK || _currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK_SHAIXUAN) {
                _uid = Long.valueOf(bundle.getString("uid"));
                _askSearchKeyword = bundle.getString("ask_search");
                if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK) {
                    topTextView.setText("我的问题");
                } else {
                    // The filtered mode titles the screen with the search keyword itself.
                    topTextView.setText(_askSearchKeyword);
                }
                requestMyAsk(_askSearchKeyword, false);
			}
			//如果是相关问答
			else if(_currentShowType == SettingCenterActivity.TYPE_RELATIVE_ASKANSWER) {
				topTextView.setText("相关问答");
				_subjectId = bundle.getInt("subject_id");
				_relativeText = bundle.getString("relative_text");
				// Related mode sends no page number, so it always gets a single result set.
				WebApi.getRelativeAskAnswers(this, REQUEST_ALL_ASKANSWER, _subjectId, _relativeText);
			}
			//按关键字搜索问答
			else if(_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_EXPERT) {
                _uid = bundle.getLong("uid");
                _askSearchKeyword = bundle.getString("ask_search");
                topTextView.setText(_askSearchKeyword);
                requestExpertAskAnswer(_askSearchKeyword, false);
            }
			//如果是所有问题
			else {
				_uid = bundle.getLong("uid");
				topTextView.setText(expertName);
				WebApi.getAllAskAnswers(this, REQUEST_ALL_ASKANSWER, "", _uid, _page);
			}
			// Load-more is attached only for paged modes. Related mode still supports
			// pull-to-refresh.
			if(_currentShowType != SettingCenterActivity.TYPE_RELATIVE_ASKANSWER)
				_listView.setOnMoreListener(this);
			
			// The gallery is visible only in the plain my-questions mode, not in the filtered one.
			if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK)
				findViewById(R.id.gallery).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.gallery).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}
	
	/**
	 * Stores the keyword in _askSearchKeyword, then URL-encodes it as UTF-8. A null or empty
	 * keyword is sent as "". With isMore true, the REQUEST_ALL_MORE_ASKANSWER context makes the
	 * result append rather than replace.
	 */
	public void requestMyAsk(String keyword, boolean isMore) {
        _askSearchKeyword = keyword;
        String key = "";
        if (_askSearchKeyword != null && _askSearchKeyword.length() > 0) {
            try {
                key = URLEncoder.encode(_askSearchKeyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String modeStr = REQUEST_ALL_ASKANSWER;
        if (isMore) {
            modeStr = REQUEST_ALL_MORE_ASKANSWER;
        }
        WebApi.getMyAskList(this, modeStr, _uid, key, _page, true);
    }
	
	/**
	 * Encodes the text held in _askSearchKeyword, which every caller here also passes as keyword.
	 * A null or empty value sends "", and isMore selects the appending context.
	 */
	public void requestExpertAskAnswer(String keyword, boolean isMore) {
        String key = "";
        if (_askSearchKeyword != null && _askSearchKeyword.length() > 0) {
            try {
                key = URLEncoder.encode(_askSearchKeyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String modeStr = REQUEST_ALL_ASKANSWER;
        if (isMore) {
            modeStr = REQUEST_ALL_MORE_ASKANSWER;
        }
        WebApi.getAllAskAnswers(this, modeStr, key, _uid, _page);
    }
	
	/*
	 * 返回
	 */
	public void backButton(View view) {
		finish();
	}
	
	/**
	 * 释放adapter 下载的线程
	 */
	public void recycle()
	{
		// Stops the adapter's download threads and detaches it from the list before a new adapter
		// takes its place. It does nothing when no adapter exists yet.
		if(_adapter!=null&&_adapter instanceof AllAskAnswerAdapter)
		{
			_adapter.recycle();
			_listView.setAdapter(null);
			_adapter = null;
		}
	}

	/*
     * 接收消息
     */
    public Handler handler = new Handler() {
        // The handler is created in a field initializer on the activity's main thread, so every
        // case below runs there.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case Const.MSG_SHOW_PROGRESS:
                _progressDialog = new BufferProgressDialog(AllAskAnswerActivity.this);
                break;
            case Const.MSG_HIDE_PROGRESS:
                if (_progressDialog != null) {
                    _progressDialog.destroyProgressDialog();
                    _progressDialog = null;
                }
                break;
            case MSG_SHOWDATA:
            {
                _askAnswerList = (ArrayList<AskAnswer>)msg.obj;

                // A null list (which RequestError posts) or an empty one shows the no-data layout
                // instead of the list.
                if (_askAnswerList != null && _askAnswerList.size() != 0) {
                    _noDataLayout.setVisibility(View.GONE);
                    _listView.setVisibility(View.VISIBLE);

                    recycle();
                    _adapter = new AllAskAnswerAdapter(AllAskAnswerActivity.this, _askAnswerList, _listView);
                    _listView.setAdapter(_adapter);
                } else {
                    _noDataLayout.setVisibility(View.VISIBLE);
                    _listView.setVisibility(View.GONE);
                }

                // In both outcomes the refresh indicator is ended and hiding the progress dialog
                // is queued.
                _listView.doneRefresh();
                handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
            }
                break;
            case MSG_MORE_SHOWDATA: {
                // The load-more footer is closed first, even when the page is empty or failed.
                _listView.doneMore();
                ArrayList<AskAnswer> askList = (ArrayList<AskAnswer>)msg.obj;
                // The page joins the list that the adapter shows here, on the main thread.
                if (askList != null) {
                    _askAnswerList.addAll(askList);
                }
                _adapter.notifyDataSetChanged();

                // An empty page, or null from a failed request, tells the user there is no more
                // data.
                if (askList == null || askList.size() == 0) {
                    ((MyApplication) getApplication()).showToast("没有更多数据!");
                }
            }
                break;
            case MSG_COLLECT:
                MyApplication app = (MyApplication) getApplication();
                JsonResult result = (JsonResult)msg.obj;
                if (result != null) {
                    // Const.CODE_COLLECT_SUCCESS and Const.CODE_HAVED_COLLECT get their own
                    // toasts. Any other code, or a null result from RequestError, counts as a
                    // failure.
                    if (result.code == Const.CODE_COLLECT_SUCCESS) {
                        app.showToast("收藏成功!");
                    } else if (result.code == Const.CODE_HAVED_COLLECT) {
                        app.showToast("已经收藏!");
                    } else {
                        app.showToast("收藏失败!");
                    }
                } else {
                    app.showToast("收藏失败!");
                }
                break;
            }
        };
    };
    /**
     * Layout shown in place of the list when the first page has no entries.
     */
    private LinearLayout _noDataLayout;

	@Override
	public void RequestComplete(Object context, Object data) {
		// Each known context becomes one handler message carrying the data. Contexts that match
		// none of the three strings are ignored.
		Message msg = new Message();
		if(context.equals(AllAskAnswerActivity.REQUEST_ALL_ASKANSWER)) {
			msg.what = AllAskAnswerActivity.MSG_SHOWDATA;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if(context.equals(AllAskAnswerActivity.REQUEST_ALL_MORE_ASKANSWER)) {
			// MSG_MORE_SHOWDATA appends the page to _askAnswerList on the main thread.
			msg.what = AllAskAnswerActivity.MSG_MORE_SHOWDATA;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if(context.equals(AllAskAnswerActivity.REQUEST_COLLECT)){
		    msg.what = AllAskAnswerActivity.MSG_COLLECT;
            msg.obj = data;
            handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		Message msg = new Message();
		
		if(context.equals(AllAskAnswerActivity.REQUEST_ALL_ASKANSWER)) {
			// A failed first-page request posts null, so MSG_SHOWDATA shows the no-data layout and
			// still ends the refresh and the progress dialog.
			msg.what = AllAskAnswerActivity.MSG_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		else if(context.equals(AllAskAnswerActivity.REQUEST_ALL_MORE_ASKANSWER)) {
			// The page failed: the next load-more asks for it again.
			_page--;
			msg.what = AllAskAnswerActivity.MSG_MORE_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		else if(context.equals(AllAskAnswerActivity.REQUEST_COLLECT)){
		    msg.what = AllAskAnswerActivity.MSG_COLLECT;
            msg.obj = null;
            handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh) {
		if (isRefresh)
		{
			// Each refresh or load-more starts a new thread that makes the WebApi call. Results
			// come back through RequestComplete or RequestError.
			new Thread(
					
					new Runnable() {
					
					@Override
					public void run() {
						// Resetting to 1 makes the next load-more ask for page 2.
						_page = 1;
						//如果是我的收藏
						if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_COLLECT) {
	                        WebApi.getMyCollectList(AllAskAnswerActivity.this, REQUEST_ALL_ASKANSWER, _uid, _page, true);
	                    }
						//如果是我的问题
						else if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK || _currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK_SHAIXUAN) {
							requestMyAsk(_askSearchKeyword,false);
						}
						//如果是相关问答
						else if(_currentShowType == SettingCenterActivity.TYPE_RELATIVE_ASKANSWER) {
							WebApi.getRelativeAskAnswers(AllAskAnswerActivity.this, REQUEST_ALL_ASKANSWER, _subjectId, _relativeText);
						}
						//按关键字搜索问答
						else if(_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_EXPERT) {
							requestExpertAskAnswer(_askSearchKeyword,false);
						}
						else {
							WebApi.getAllAskAnswers(AllAskAnswerActivity.this, REQUEST_ALL_ASKANSWER, "", _uid, _page);
						}
					}
					
				}).start();
		}else 
		{
			new Thread(
					
					new Runnable() {
	
		            
					@Override
					public void run() {   	
		            	// After the first page, _page becomes 2 for this request. If it fails,
		            	// RequestError lowers it back to 1, so the next load-more asks for page 2
		            	// again.
		            	_page ++;
		            	//如果是我的收藏
                        if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_COLLECT) {
                            WebApi.getMyCollectList(AllAskAnswerActivity.this, REQUEST_ALL_MORE_ASKANSWER, _uid, _page, true);
                        }
                        //如果是我的问题
                        else if (_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK || _currentShowType == SettingCenterActivity.TYPE_ASKANSWER_ASK_SHAIXUAN) {
                            requestMyAsk(_askSearchKeyword,true);
                        }
		            	//按关键字搜索问答
                        else if(_currentShowType == SettingCenterActivity.TYPE_ASKANSWER_EXPERT) {
                            requestExpertAskAnswer(_askSearchKeyword,true);
                        }
                        else {
                            WebApi.getAllAskAnswers(AllAskAnswerActivity.this, REQUEST_ALL_MORE_ASKANSWER, "", _uid, _page);
                        }
					}
		        }).start();
		}
		// False is returned right after the thread starts. The list view is told the work is
		// finished later, through doneRefresh or doneMore in handler.
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (_adapter != null){
			// The SsoHandler lives on the adapter, so an authorization started from a list row
			// completes only while that adapter still exists.
			SsoHandler ssoHandler = _adapter._mSsoHandler;
		    if (ssoHandler != null) {
		    	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		    }
		}
	}
}
