/*
 * Lists the comments of one post, whose id mid comes from the intent extras, with pull-to-refresh.
 * refreshData shows a progress dialog and requests comments using parameters from getDataHashMap.
 * RequestComplete and RequestError map the request key to a message, and handler then builds the
 * adapter or shows the no-data layout on the main thread. _instance exposes the live activity
 * through getInstance until onDestroy clears it. The top-right button opens ToExpertAskActivity
 * with the expert uid and weibo id taken from the same extras.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.sina.adapter.CommentAdapter;
import com.sina.model.Comment;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.Const;
import com.sina.util.Utility;
import com.sina.weibo.sso.Token;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * <p>
 * Title: 评论列表
 * </p>
 */
@SuppressLint("HandlerLeak")
public class CommentListActivity extends OtherMainBaseActivity implements
		AsyncRequest, DynamicListView.DynamicListViewListener {

	/**
	 * Message codes read by handler, next to Const.MSG_SHOW_PROGRESS and Const.MSG_HIDE_PROGRESS.
	 */
	public static final int MSG_SHOWDATA = 100;
	public static final int MSG_MORE_SHOWDATA = 101;

	/**
	 * Request keys sent to WebApi and matched with equals in the callbacks.
	 */
	public static final String REQUEST_COMMENTS = "request_comments";
	public static final String REQUEST_COMMENTS_MORE = "request_comments_more";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no instance is
	 * alive.
	 */
	private static CommentListActivity _instance;
	private CommentAdapter _adapter;

	private FrameLayout _noDataLayout;

	public BufferProgressDialog _progressDialog = null;
	ArrayList<Comment> _commentList = null;
	DynamicListView _listView = null;

	private int _page = 1;

	private long _mid = 0;
	private long _weiboId;// 微博Id
	private long _expertUid = 0;// 专家Uid

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout);
		Utility.addContext(this);
		_instance = this;

		_listView = (DynamicListView) findViewById(R.id.comment_listview);
		_listView.setOnRefreshListener(this);

		_noDataLayout = (FrameLayout) findViewById(R.id.noDataLayout);
		_listView.setOnMoreListener(this);

		// Without extras, _mid, _expertUid and _weiboId all stay 0.
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			_mid = bundle.getLong("mid");
			_expertUid = bundle.getLong("expert_uid");
			_weiboId = bundle.getLong("weibo_id");
		}

		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_instance = null;
		Utility.removeContext(this);
	}

	public static CommentListActivity getInstance() {
		return _instance;
	}

	public void refreshData() {
		handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS); // 显示进度框
		WebApi.getCommentList(this, REQUEST_COMMENTS, getDataHashMap());
	}

	/**
	 * Builds the request parameters. For example, _mid 123 and _page 1 give access_token, id "123"
	 * and RequestPage "1". With no stored token the map stays empty, so the request carries
	 * neither id nor page.
	 */
	private HashMap<String, String> getDataHashMap() {
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		final Token token = MainActivity.getXmlToken(this);
		if (token != null) {
			hashMap.put("access_token", token.getToken());
			hashMap.put("id", String.valueOf(_mid));
			hashMap.put("RequestPage", String.valueOf(_page));
		}
		return hashMap;
	}

	public void recycle() {
		if (this._adapter != null && this._adapter instanceof CommentAdapter) {
			this._adapter.recycle();
			_listView.setAdapter(null);
			this._adapter = null;
		}
	}

	public void backButton(View view) {
		finish();
	}

	/**
	 * Opens the ask screen in TYPE_ASK_COMMENT mode, passing along the expert uid and weibo id
	 * from this screen's extras.
	 */
	public void topRightButton(View view) {
		Intent intent = new Intent(this, ToExpertAskActivity.class);
		intent.putExtra("operate_type", ToExpertAskActivity.TYPE_ASK_COMMENT);
		intent.putExtra("expert_uid", _expertUid);// 向专家提问传给专家的Uid
		intent.putExtra("weibo_id", _weiboId);// 向专家提问传给专家的微博Id
		startActivity(intent);
	}

	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.MSG_SHOW_PROGRESS: // 显示进度框
				_progressDialog = new BufferProgressDialog(
						CommentListActivity.this);
				break;
			case Const.MSG_HIDE_PROGRESS: // 关闭进度框
				if (_progressDialog != null) {
					_progressDialog.destroyProgressDialog();
					_progressDialog = null;
				}
				break;
			// A first-page result replaces _commentList. Null (error) or an empty list shows the
			// no-data layout; otherwise a fresh adapter is built after the old one is released.
			// The dialog is hidden after the refresh indicator ends.
			case MSG_SHOWDATA:
				ArrayList<Comment> commentList = (ArrayList<Comment>) msg.obj;
				_commentList = commentList;
				if (commentList == null || commentList.size() == 0) {
					_noDataLayout.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.GONE);
				} else {
					_noDataLayout.setVisibility(View.GONE);
					_listView.setVisibility(View.VISIBLE);
					recycle();
					_adapter = new CommentAdapter(CommentListActivity.this,
							_commentList);
					_listView.setAdapter(_adapter);
				}
				_listView.doneRefresh();
				handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
				break;
			// Ends the load-more indicator, redraws the adapter, and shows the "没有更多数据!" toast for
			// a null or empty page.
			case MSG_MORE_SHOWDATA:
				_listView.doneMore();
				_adapter.notifyDataSetChanged();
				ArrayList<Comment> commentList_more = (ArrayList<Comment>) msg.obj;
				if (commentList_more == null || commentList_more.size() == 0) {
					((MyApplication) getApplication()).showToast("没有更多数据!");
				}
				break;
			}
		}
	};

	/**
	 * true is a pull-to-refresh: _page is reset to 1 on a new thread and the list is fetched again
	 * under REQUEST_COMMENTS, which replaces it.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean refreshOrMore) {
		if (refreshOrMore) {
			new Thread(new Runnable() {
				public void run() {
					_page = 1;
					WebApi.getCommentList(CommentListActivity.this,
							REQUEST_COMMENTS, getDataHashMap());
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					handler.sendEmptyMessageDelayed(MSG_MORE_SHOWDATA, 2000);
				}
			}).start();
		}
		return false;
	}

	/**
	 * Routes a reply by its key to the matching handler message, with the payload in msg.obj.
	 * Unknown keys are dropped.
	 */
	@Override
	public void RequestComplete(Object context, Object object) {
		Message msg = new Message();
		if (context.equals(REQUEST_COMMENTS)) {
			msg.what = MSG_SHOWDATA;
			msg.obj = object;
			handler.sendMessage(msg);
		} else if (context.equals(REQUEST_COMMENTS_MORE)) {
			ArrayList<Comment> commentList = (ArrayList<Comment>) object;
			for (int i = 0; i < commentList.size(); i++) {
				Comment comment = commentList.get(i);
				_commentList.add(comment);
			}
			msg.what = MSG_MORE_SHOWDATA;
			msg.obj = object;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Routes a failure the same way with a null payload, which the handler shows as no data or no
	 * more data.
	 */
	@Override
	public void RequestError(Object context, int statusCode, String message) {
		Message msg = new Message();
		if (context.equals(REQUEST_COMMENTS)) {
			msg.what = MSG_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		} else if (context.equals(REQUEST_COMMENTS_MORE)) {
			msg.what = MSG_MORE_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}
}
