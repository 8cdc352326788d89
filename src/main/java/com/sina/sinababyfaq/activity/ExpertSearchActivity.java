/*
 * Shows the experts that match a keyword passed in the intent. initViews reads "keyword" and calls
 * searchExpert, which URL-encodes it and requests the first page through WebApi. RequestComplete
 * and RequestError both post MSG_SHOWDATA, the error with null. The handler then binds a new
 * AnswerAdapter or shows the empty layout, ends the refresh and hides the progress dialog.
 * Pull-to-refresh runs the same search on a new thread without showing the dialog.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.adapter.AnswerAdapter;
import com.sina.model.Expert;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.Const;
import com.sina.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 专家搜索结果列表Activity
 * 
 * @package com.sina.sinababyfaq.activity
 */
@SuppressLint("HandlerLeak")
public class ExpertSearchActivity extends OtherMainBaseActivity implements
		AsyncRequest, DynamicListView.DynamicListViewListener {

	public BufferProgressDialog _progressDialog = null;

	private LinearLayout _noDataLayout; // 没有数据时的显示界面

	public static final int MSG_SHOWDATA = 100; // 显示专家数据

	private AnswerAdapter _adapter;

	ArrayList<Expert> _expertList = null;
	DynamicListView _listView = null;

	private String _searchExpertKeyword;

	// 搜索专家请求标识
	public static final String REQUEST_SEARCH_EXPERT = "request_search_expert";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_search_layout);
		Utility.addContext(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Utility.removeContext(this);
	}

	/**
	 * 当前活动返回按钮
	 * 
	 * @param v
	 *            - 返回按钮 View
	 */
	public void backButton(View v) {
		finish();
	}

	/**
	 * 初使化UI按钮
	 */
	private void initViews() {
		_noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
		_listView = (DynamicListView) findViewById(R.id.expert_search_listview);
		// No load-more listener is set, and onRefreshOrMore acts only when isRefresh is true.
		_listView.setOnRefreshListener(this);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			_searchExpertKeyword = bundle.getString("keyword");
		}
		// The search starts during onCreate, with the progress dialog.
		searchExpert(true);
	}

	/**
	 * 按关键字搜索专家
	 */
	public void searchExpert(boolean isShowProgress) {
		// 显示进度条
		if (isShowProgress) {
			handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
		}
		// The keyword stays "" when no keyword was passed or encoding throws, and the request is
		// still sent.
		String keyword = "";
		if (_searchExpertKeyword != null && _searchExpertKeyword.length() > 0) {
			try {
				// UTF-8 is a charset every Java platform must support; for example "a b" becomes
				// "a+b".
				keyword = URLEncoder.encode(_searchExpertKeyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Always page 1; this screen does not page.
		WebApi.getSearchExpert(this, REQUEST_SEARCH_EXPERT, keyword, 1);
	}

	/**
	 * 请求完成数据处理,UI在主线程中处理
	 */
	@Override
	public void RequestComplete(Object context, Object object) {

		if (context.equals(REQUEST_SEARCH_EXPERT)) {
			Message message = new Message();
			message.what = MSG_SHOWDATA;
			message.obj = object;
			handler.sendMessage(message);
		}
	}

	/**
	 * 请求失败回调
	 */
	@Override
	public void RequestError(Object context, int errorID, String errorInfo) {
		if (context.equals(REQUEST_SEARCH_EXPERT)) {
			Message message = new Message();
			message.what = MSG_SHOWDATA;
			message.obj = null;
			handler.sendMessage(message);
		}
	}

	// UI事件处理
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SHOWDATA:
				// 显示专家列表
				_expertList = (ArrayList<Expert>) msg.obj;
				if (_expertList == null || _expertList.size() == 0) {
					_noDataLayout.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.GONE);
				} else {
					_noDataLayout.setVisibility(View.GONE);
					_listView.setVisibility(View.VISIBLE);
					// 绑定Adapter
					_adapter = new AnswerAdapter(ExpertSearchActivity.this,
							_expertList, _listView);
					_listView.setAdapter(_adapter);
				}

				_listView.doneRefresh();
				// Sent after every reply, including refreshes that showed no dialog; the hide
				// branch checks for null first.
				handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
				break;
			case Const.MSG_SHOW_PROGRESS:
				_progressDialog = new BufferProgressDialog(
						ExpertSearchActivity.this);
				break;
			case Const.MSG_HIDE_PROGRESS:
				if (_progressDialog != null) {
					_progressDialog.destroyProgressDialog();
					_progressDialog = null;
				}
				break;

			}
		}
	};

	/**
	 * 刷新获取数据
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if (isRefresh) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					searchExpert(false);
				}

			}).start();
		}
		return false;
	}
}
