/*
 * Shows a paged list of experts in two tabs, recommended and all, where the all tab can be
 * filtered by a row of category buttons. A tab click, a category click, a pull-to-refresh, a
 * load-more, or the first resume while online sets _currentType, _cateId and _page, then starts a
 * WebApi request tagged with one of the REQUEST_ keys. RequestComplete or RequestError maps that
 * key to a MSG_ code and posts it to handler. The handler then updates the list, the progress
 * dialog and the category row on the main thread. Each request is handed the current _page and
 * _cateId, so these are set before the call.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.adapter.AnswerAdapter;
import com.sina.model.AskCategory;
import com.sina.model.Expert;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.sinababyfaq.widget.SearchView;
import com.sina.util.Const;
import com.sina.util.Utility;

import java.util.ArrayList;

/**
 *
 * <p>
 * Title:专家回答
 * </p>
 */
@SuppressLint("HandlerLeak")
public class AnswerPersonActivity extends MainTabBaseActivity implements
		AsyncRequest, DynamicListView.DynamicListViewListener {
	
	/**
	 * Adapter over _expertList. It is rebuilt for every non-empty first-page result and released
	 * through recycle().
	 */
	private AnswerAdapter _adapter;
	// 获取推荐专家
	public static final String REQUEST_REC_EXPERT = "request_rec_expert";
	/**
	 * These keys are passed to WebApi as the request context and come back as the context argument
	 * of RequestComplete and RequestError. There they are compared with equals to choose the
	 * message: first-page keys replace the list, _MORE keys append to it.
	 */
	public static final String REQUEST_ALL_EXPERT = "request_all_expert";
	public static final String REQUEST_REC_EXPERT_ACTIVED = "request_rec_expert_actived";
	public static final String REQUEST_REC_EXPERT_ACTIVED_MORE = "request_rec_expert_actived_more";
	public static final String REQUEST_ALL_MORE_EXPERT = "request_all_more_expert";
	public static final String REQUEST_GET_ASKCATEGORYS = "request_get_askcategorys";

	/**
	 * Tab types, stored as the tags of the two tab buttons in initView and compared with
	 * _currentType on click.
	 */
	public static final int REC_EXPERT_TYPE = 100;
	public static final int ALL_EXPERT_TYPE = 101;
	
	/**
	 * Message codes for handler, handled alongside Const.MSG_SHOW_PROGRESS and
	 * Const.MSG_HIDE_PROGRESS.
	 */
	public static final int MSG_SHOWDATA = 102;
	public static final int MSG_MORE_SHOWDATA = 103;
	public static final int MSG_GET_CATEGORYS = 104; 
	
	
	/**
	 * Sentinel category id meaning no filter. It becomes the indexKey of the synthetic "全部"
	 * button, so clicking that button reloads the unfiltered list.
	 */
	public static final int FLAG_CATEGORY_ID = -10; // 全部分类
	
	private LinearLayout _noDataLayout;
	// 当前显示的
	private int _currentType;
	/**
	 * Page numbers start at 1. Every first-page load resets this to 1 and each load-more adds one,
	 * e.g. 1, then 2, then 3.
	 */
	private int _page = 1;
	private int _cateId = FLAG_CATEGORY_ID; // 默认全部
	private HorizontalScrollView _categoryHorizonScrollView;
	
	/**
	 * Null whenever no dialog is showing.
	 */
	public BufferProgressDialog _progressDialog = null;
	/**
	 * Null until a first-page result arrives; onResume reads null as not loaded yet. A failed
	 * first-page load also stores null here, so the next resume while online requests again.
	 */
	ArrayList<Expert> _expertList = null;
	DynamicListView _listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_answer);
		Utility.addContext(this);
		// onCreate starts no request itself; the first onResume loads this tab.
		_currentType = REC_EXPERT_TYPE;
		_page = 1;
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}
	
	/**
	 * Rebuilds the category button row from the list, tagging each button with its indexKey. Index
	 * 0 is drawn white as selected, which matches the "全部" entry the handler inserts first and the
	 * default _cateId. A null or empty list, or a missing scroll view, leaves the row unchanged.
	 */
	protected void showTopCategorys(
			final ArrayList<AskCategory> askCategorys) {
		if(askCategorys != null && askCategorys.size() > 0 && _categoryHorizonScrollView != null) {
			final LinearLayout categoryListView = (LinearLayout)_categoryHorizonScrollView.findViewById(R.id.askHorizonLayout);
			// Old buttons are removed because categories are fetched again on every switch to the
			// all tab; without this the buttons would pile up.
			categoryListView.removeAllViews();
			
			for(int i=0;i<askCategorys.size();i++) {
				final AskCategory category = askCategorys.get(i);
				Button categoryBtn = new Button(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = 2;
				params.gravity = Gravity.CENTER_VERTICAL;
				categoryBtn.setLayoutParams(params);
				categoryListView.addView(categoryBtn, params);
				final Resources resources = getResources();
				if(i == 0) {
					categoryBtn.setTextColor(resources.getColor(R.color.white));
				} else {
					categoryBtn.setTextColor(resources.getColor(R.color.item_main_title_black));
				}
				categoryBtn.setTextSize(15.0f);
				categoryBtn.setText(category.indexName);
				// The tag is read back with an Integer cast in the click listener below.
				categoryBtn.setTag(category.indexKey);
				categoryBtn.setBackgroundColor(resources.getColor(R.color.transparent));
				categoryBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A click on the category already selected does nothing. Otherwise every
						// button is reset to black, the clicked one turns white, and page 1 of
						// that category is requested.
						int cateId = (Integer)v.getTag();
						if(cateId != _cateId) {
							_cateId = cateId;
							for (int i = 0; i < categoryListView.getChildCount(); i++) {
								View obj = categoryListView.getChildAt(i);
								if(obj instanceof Button) {
									Button btn = (Button)obj;
									btn.setTextColor(resources.getColor(R.color.item_main_title_black));
								}
							}
							
							_page = 1;
							((Button)v).setTextColor(resources.getColor(R.color.white));
							handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS); // 显示进度框
							_listView.setOnMoreListener(AnswerPersonActivity.this);
							// The reply comes back under REQUEST_ALL_EXPERT, so it replaces the
							// list instead of appending.
							WebApi.getAllExpert(AnswerPersonActivity.this, REQUEST_ALL_EXPERT, cateId,
									_page);
						}
					}
				});
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EditText searchText = (EditText)((SearchView)findViewById(R.id.gallery)).findViewById(R.id.searchText);
		searchText.setHint("请输入专家的名字");
		
		final LinearLayout offlineLayout = (LinearLayout) findViewById(R.id.offlineLayout);
		final LinearLayout lineLayout = (LinearLayout) findViewById(R.id.lineLayout);
		// When online, the content layout is shown and a load starts only if nothing is loaded
		// yet. When offline, only the offline layout is shown and no request is made, so a later
		// resume while online does the load.
		if (Utility.checkNetwork()) {
			offlineLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.VISIBLE);
			if (_expertList == null) {// 尚未加载
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
				// The load is for the tab that is shown.
				if (_currentType == ALL_EXPERT_TYPE) {
					WebApi.getAllExpert(this, REQUEST_ALL_EXPERT, _cateId, _page);
				} else {
					WebApi.getRecommentExpertActived(this, REQUEST_REC_EXPERT_ACTIVED, _page);
				}
			}
		} else {
			offlineLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Tags the two tab buttons with their type and gives each its own MyOnClickListener.
	 * Pull-to-refresh and load-more from the list call back into onRefreshOrMore.
	 */
	public void initView() {
		this._noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
		Button btn_rec_expert = (Button) findViewById(R.id.btn_rec);
        btn_rec_expert.setTag(REC_EXPERT_TYPE);

        Button btn_answer_expert = (Button) findViewById(R.id.btn_answer);
        btn_answer_expert.setTag(ALL_EXPERT_TYPE);

        btn_rec_expert.setOnClickListener(new MyOnClickListener());
        btn_answer_expert.setOnClickListener(new MyOnClickListener());
        
        _listView = (DynamicListView) findViewById(R.id.answer_listview);
		_listView.setOnRefreshListener(this);
		_listView.setOnMoreListener(this);
		
		_categoryHorizonScrollView = (HorizontalScrollView)findViewById(R.id.askCategoryView);
	}

	
	
	/**
	 * Releases the current adapter and detaches it from the list before a new one is built.
	 */
	public void recycle() {
		if (this._adapter != null
				&& this._adapter instanceof AnswerAdapter) {
			this._adapter.recycle();
			_listView.setAdapter(null);
			this._adapter = null;
		}
	}

	/**
	 * Created on the main thread as part of the activity, so every case runs there. Request
	 * callbacks and the worker threads in onRefreshOrMore post here instead of touching views
	 * directly.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Const.MSG_SHOW_PROGRESS: // 显示进度框
				// A dialog still open for an earlier load is closed, so none is left behind.
				if (_progressDialog != null) {
					_progressDialog.destroyProgressDialog();
				}
				_progressDialog = new BufferProgressDialog(AnswerPersonActivity.this);
				break;
			case Const.MSG_HIDE_PROGRESS: // 关闭进度框
				if (_progressDialog != null) {
					_progressDialog
							.destroyProgressDialog();
					_progressDialog = null;
				}
				break;
			// A first-page result replaces _expertList. Null (error) or an empty list shows the
			// no-data layout instead of the list. Both the refresh and load-more indicators are
			// ended either way.
			case MSG_SHOWDATA:
				ArrayList<Expert> expertList = (ArrayList<Expert>) msg.obj;
				_expertList = expertList;
				if (expertList == null || expertList.size() == 0) {
					_noDataLayout.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.GONE);
				} else {
					_noDataLayout.setVisibility(View.GONE);
					_listView.setVisibility(View.VISIBLE);
					// The old adapter is released before the new one is set.
					recycle();
					_adapter = new AnswerAdapter(AnswerPersonActivity.this,
							_expertList, _listView);
					_listView.setAdapter(_adapter);
				}
				_listView.doneRefresh();
				_listView.doneMore();
				
		    	// Hiding is posted as its own message, so it runs after this case finishes.
		    	handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
				break;
			// The new page is appended here, on the main thread, to _expertList, which the adapter
			// holds. A null (error) or empty page shows the "no more data" toast.
			case MSG_MORE_SHOWDATA:
				_listView.doneMore();
				ArrayList<Expert> expertList_more = (ArrayList<Expert>) msg.obj;
				if (expertList_more != null) {
					_expertList.addAll(expertList_more);
				}
				_adapter.notifyDataSetChanged();
				if (expertList_more == null || expertList_more.size() == 0) {
					((MyApplication) getApplication()).showToast("没有更多数据!");
				}
				break;
			// A "全部" entry keyed FLAG_CATEGORY_ID is put first. For example, three server
			// categories become four buttons, with "全部" highlighted. A null (error) or empty list
			// hides the category row.
			case MSG_GET_CATEGORYS:
				ArrayList<AskCategory> askCategorys = (ArrayList<AskCategory>)msg.obj;
				if(askCategorys != null && askCategorys.size() > 0) {
					AskCategory indexCate = new AskCategory();
					indexCate.indexKey = AnswerPersonActivity.FLAG_CATEGORY_ID;
					indexCate.indexName = "全部";
					askCategorys.add(0, indexCate);
					
					_categoryHorizonScrollView.setVisibility(View.VISIBLE);
					showTopCategorys(askCategorys);
				} else {
					_categoryHorizonScrollView.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};
	
	
	/**
	 * true is a pull-to-refresh: page 1 of the shown tab is reloaded under a first-page key, so it
	 * replaces the list. false is a load-more: _page is increased and the next page is requested
	 * under a _MORE key, so it is appended. Both requests start on new threads.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean refreshOrMore) {
		if (refreshOrMore) {
			new Thread(new Runnable() {
				public void run() {
					_page = 1;
					_listView.setOnMoreListener(AnswerPersonActivity.this);
					if (_currentType == REC_EXPERT_TYPE) {
						WebApi.getRecommentExpertActived(AnswerPersonActivity.this, REQUEST_REC_EXPERT_ACTIVED, _page);
					} else if (_currentType == ALL_EXPERT_TYPE) {
						WebApi.getAllExpert(AnswerPersonActivity.this, REQUEST_ALL_EXPERT, _cateId,
								_page);
					}
				}
			}).start();
		} else {
			new Thread(new Runnable() {
				public void run() {
					_page++;
					if (_currentType == REC_EXPERT_TYPE) {
						WebApi.getRecommentExpertActived(AnswerPersonActivity.this, REQUEST_REC_EXPERT_ACTIVED_MORE, _page);
					} else {
						WebApi.getAllExpert(AnswerPersonActivity.this, REQUEST_ALL_MORE_EXPERT, _cateId,
								_page);
					}
				}
			}).start();
		}
		return false;
	}

	/**
	 * 切换推荐专家与全部专家
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A click on the tab already shown is ignored. A switch updates the button colours and
			// selection images and restarts at page 1.
			int tag = (Integer) v.getTag();

			// 改变
			if (_currentType != tag) {
				_currentType = tag;
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
				Button recBtn = (Button) findViewById(R.id.btn_rec);
				ImageView recSelectImage = (ImageView) findViewById(R.id.btn_rec_select);
				Button allExpertBtn = (Button) findViewById(R.id.btn_answer);
				ImageView allSelectImage = (ImageView) findViewById(R.id.btn_answer_select);
				if (tag == REC_EXPERT_TYPE) {// 推荐专家
					_page = 1;
					// The category row stays hidden on the recommended tab. It is shown again only
					// when categories arrive for the all tab.
					_categoryHorizonScrollView.setVisibility(View.GONE);
					_listView.setOnMoreListener(AnswerPersonActivity.this);
					recBtn.setTextColor(getResources().getColor(
							R.color.index_btn_select_color));
					recSelectImage.setVisibility(View.VISIBLE);
					allExpertBtn.setTextColor(getResources().getColor(
							R.color.index_btn_default_color));
					allSelectImage.setVisibility(View.GONE);
					
					WebApi.getRecommentExpertActived(AnswerPersonActivity.this, REQUEST_REC_EXPERT_ACTIVED, _page);
				} else if (tag == ALL_EXPERT_TYPE) {// 全部专家
					// Switching to the all tab always clears the category filter.
					_cateId = FLAG_CATEGORY_ID;
					_page = 1;
					
					_listView.setOnMoreListener(AnswerPersonActivity.this);
					recBtn.setTextColor(getResources().getColor(
							R.color.index_btn_default_color));
					recSelectImage.setVisibility(View.GONE);
					allExpertBtn.setTextColor(getResources().getColor(
							R.color.index_btn_select_color));
					allSelectImage.setVisibility(View.VISIBLE);
					
					WebApi.getAllExpert(AnswerPersonActivity.this, REQUEST_ALL_EXPERT, _cateId,
							_page);
					// Experts and categories are fetched as two requests, and their replies arrive
					// separately under different keys.
					WebApi.getExpertCategorys(AnswerPersonActivity.this, REQUEST_GET_ASKCATEGORYS);
				}
			}
		}
	}

	/**
	 * Routes each reply by its key: first-page keys go to MSG_SHOWDATA, load-more keys to
	 * MSG_MORE_SHOWDATA, and the category key to MSG_GET_CATEGORYS. The payload is passed on
	 * unchanged as msg.obj for the handler to cast. Unknown keys are dropped.
	 */
	@Override
	public void RequestComplete(Object context, Object object) {
		Message msg = new Message();
		if (context.equals(REQUEST_REC_EXPERT)
				|| context.equals(REQUEST_ALL_EXPERT) || context.equals(REQUEST_REC_EXPERT_ACTIVED) ) {
			msg.what = MSG_SHOWDATA;
			msg.obj = object;
			handler.sendMessage(msg);
		} else if (context.equals(REQUEST_ALL_MORE_EXPERT) || context.equals(REQUEST_REC_EXPERT_ACTIVED) || context.equals(REQUEST_REC_EXPERT_ACTIVED_MORE)) {
			msg.what = MSG_MORE_SHOWDATA;
			msg.obj = object;
			handler.sendMessage(msg);
		} else if(context.equals(REQUEST_GET_ASKCATEGORYS)) {
			msg.what = MSG_GET_CATEGORYS;
			msg.obj = object;
			handler.sendMessage(msg);
			
		}

	}

	/**
	 * Uses the same routing with a null payload. The handler shows null as no data: the no-data
	 * layout, the "没有更多数据!" toast, or a hidden category row.
	 */
	@Override
	public void RequestError(Object context, int statusCode, String message) {
		Message msg = new Message();
		if (context.equals(REQUEST_REC_EXPERT)
				|| context.equals(REQUEST_ALL_EXPERT) || context.equals(REQUEST_REC_EXPERT_ACTIVED)) {
			msg.what = MSG_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		} else if (context.equals(REQUEST_ALL_MORE_EXPERT) || context.equals(REQUEST_REC_EXPERT_ACTIVED_MORE)) {
			msg.what = MSG_MORE_SHOWDATA;
			msg.obj = null;
			handler.sendMessage(msg);
		} else if(context.equals(REQUEST_GET_ASKCATEGORYS)) {
			msg.what = MSG_GET_CATEGORYS;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Activity results also go to the adapter's _mSsoHandler when an adapter and handler exist.
	 * Otherwise only the superclass sees them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (_adapter != null) {
			if (_adapter._mSsoHandler != null) {
				_adapter._mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

}
