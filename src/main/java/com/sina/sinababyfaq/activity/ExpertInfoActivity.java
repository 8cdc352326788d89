/*
 * Shows an expert's profile and a paged list of that expert's question-and-answer items, with two
 * tab buttons switching between them. onCreate reads the expert id and name from the intent, shows
 * a progress dialog and fires the info and first-page list requests, each tagged with a string
 * key. RequestComplete and RequestError route replies by that key into message codes for handler,
 * which updates the views on the handler's thread. _page is shared by the tab click, the refresh
 * and load-more threads and the error callback. The progress dialog is hidden only after both the
 * info reply and the list reply have arrived.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sina.adapter.AllAskAnswerAdapter;
import com.sina.model.AskAnswer;
import com.sina.model.Expert;
import com.sina.model.JsonResult;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.ImageCache;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.core.WebImageApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.util.Const;
import com.sina.util.Utility;
import com.sina.weibo.sso.SsoHandler;

import java.util.ArrayList;

/**
 * 专家信息Activity
 * 
 * @package com.sina.sinababyfaq.activity
 */
@SuppressLint("HandlerLeak")
public class ExpertInfoActivity extends OtherMainBaseActivity implements
		AsyncRequest, DynamicListView.DynamicListViewListener {
	/**
	 * Set by MSG_SHOW_PROGRESS and cleared by MSG_HIDE_PROGRESS in the handler; null means no
	 * dialog is held.
	 */
	public BufferProgressDialog _progressDialog = null;

	private DynamicListView _listView; // 采答Item 列表
	private LinearLayout _noDataLayout; // 没有数据时的显示界面

	/**
	 * The request callbacks post these codes so that every view update happens inside
	 * handleMessage.
	 */
	public static final int MSG_SHOWLISTDATA_MORE = 102; // 加载更多数据-显示数据
	public static final int MSG_COLLECT = 103; // 收藏结果

	public static final int MSG_SHOWDATA = 100; // 显示专家数据
	public static final int MSG_SHOWLISTDATA = 101; // 显示问答列表数据

	private AllAskAnswerAdapter _adapter;

	/**
	 * Bound to _adapter; each first-page reply replaces it, and load-more pages are appended to it
	 * in place.
	 */
	private ArrayList<AskAnswer> _askAnswerList;

	// 按钮标签,0:咨询，1:专家信息，2:所有回复
	public static final int BTN_TYPE_INFO = 1;
	public static final int BTN_TYPE_ALLASKANSWER = 2;

	private ImageCache _imageCache = new ImageCache();

	/**
	 * Starts on the list tab because onCreate requests the list.
	 */
	private int _currentType = BTN_TYPE_ALLASKANSWER;

	/**
	 * Each key is passed to WebApi and comes back as the context argument of RequestComplete or
	 * RequestError, where equals picks the message code.
	 */
	public static final String REQUEST_INFO = "request_info";
	public static final String REQUEST_ASKANSWERS = "request_askanswers";
	public static final String REQUEST_COLLECT = "request_collect";
	public static final String REQUEST_MORE_ASKANSWERS = "request_more_askanswers";
	public static final int BTN_TAG_ASK = 0;
	/**
	 * Stays 0 without extras, and Bundle.getLong also gives 0 when "uid" is missing.
	 */
	public long _answerId = 0; // 答主ID
	/**
	 * Stays "" without extras, but Bundle.getString gives null when the extras lack "expert_name".
	 */
	private String _expertName = ""; // 答主Name

	private ScrollView _infoScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_info);

		// Paired with removeContext in onDestroy.
		Utility.addContext(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_answerId = extras.getLong("uid");
			_expertName = extras.getString("expert_name");
		}

		initViews();

		// 显示进度条
		handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
		WebApi.getExpertInfo(this, REQUEST_INFO, _answerId);
		// _page is still 1 here because the field initializer runs before onCreate.
		WebApi.getAllAskAnswers(this, REQUEST_ASKANSWERS, "", _answerId, _page);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Utility.removeContext(this);
	}

	/**
	 * 初使化UI按钮
	 */
	private void initViews() {

		_noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
		_listView = (DynamicListView) findViewById(R.id.info_listview);
		// 添加刷新监听器
		_listView.setOnRefreshListener(this);
		_listView.setOnMoreListener(this);

		_infoScrollView = (ScrollView) findViewById(R.id.infoScrollView);

		TextView topTitle = (TextView) findViewById(R.id.topbar_title);
		topTitle.setText(_expertName);

		Button infoBtn = (Button) findViewById(R.id.infoBtn);
		Button allAskAnswerBtn = (Button) findViewById(R.id.allAskAnswerBtn);
		// onClick unboxes these tags as Integer, so every button given MyOnclickListener needs an
		// Integer tag.
		infoBtn.setTag(BTN_TYPE_INFO);
		allAskAnswerBtn.setTag(BTN_TYPE_ALLASKANSWER);
		infoBtn.setOnClickListener(new MyOnclickListener());
		allAskAnswerBtn.setOnClickListener(new MyOnclickListener());

		// 咨询按钮
		Button askBtn = (Button) findViewById(R.id.btn_wen);
		askBtn.setTag(BTN_TAG_ASK);

		askBtn.setOnClickListener(new MyOnclickListener());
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
	 * 点击事件
	 * 
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// For example, the info button gives 1, so it goes to the tab branch and switches to
			// BTN_TYPE_INFO.
			int tag = (Integer) v.getTag();
			if (tag == BTN_TAG_ASK) {// 咨询按钮
				Intent intent = new Intent(ExpertInfoActivity.this,
						ToExpertAskActivity.class);
				intent.putExtra("operate_type", ToExpertAskActivity.TYPE_ASK); // 对专家发言
				intent.putExtra("expert_uid", _answerId);
				intent.putExtra("expertName", _expertName);
				startActivity(intent);
			} else {
				// A click on the tab already selected does nothing, so it cannot fire a duplicate
				// request.
				if (tag == _currentType)
					return;

				_currentType = tag;
				Button infoBtn = (Button) findViewById(R.id.infoBtn);
				ImageView infoSelectImage = (ImageView) findViewById(R.id.infoBtn_select);

				Button allAskAnswerBtn = (Button) findViewById(R.id.allAskAnswerBtn);
				ImageView allAskSelectImage = (ImageView) findViewById(R.id.allAskAnswer_select);

				Resources resource = getResources();

				switch (tag) {
				// No request is sent here; the profile views keep whatever the onCreate request
				// filled in.
				case BTN_TYPE_INFO:
					_listView.setVisibility(View.GONE);
					_infoScrollView.setVisibility(View.VISIBLE);
					infoBtn.setTextColor(resource
							.getColor(R.color.index_btn_select_color));
					infoSelectImage.setVisibility(View.VISIBLE);

					allAskAnswerBtn.setTextColor(resource
							.getColor(R.color.index_btn_default_color));
					allAskSelectImage.setVisibility(View.GONE);
					break;
				// This branch only restyles the buttons; MSG_SHOWLISTDATA swaps the scroll view
				// for the list when the reply arrives.
				case BTN_TYPE_ALLASKANSWER:
					infoBtn.setTextColor(resource
							.getColor(R.color.index_btn_default_color));
					infoSelectImage.setVisibility(View.GONE);

					allAskAnswerBtn.setTextColor(resource
							.getColor(R.color.index_btn_select_color));
					allAskSelectImage.setVisibility(View.VISIBLE);

					// 显示进度条
					handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
					// The list is replaced, so it starts again from page 1.
					_page = 1;
					WebApi.getAllAskAnswers(ExpertInfoActivity.this, REQUEST_ASKANSWERS, "",
							_answerId, _page);
					break;
				}
			}
		}
	}

	// UI事件处理
	public Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			ArrayList<AskAnswer> askAnswerList;
			switch (msg.what) {

			case MSG_SHOWDATA:
				// 显示专家信息
				showExpertInfo((Expert) msg.obj);

				// Both flags are set in the callbacks before the message is posted and are never
				// cleared. After the first pair of replies, every later MSG_SHOWDATA or
				// MSG_SHOWLISTDATA hides the dialog at once, including the one shown on a tab
				// switch.
				if (_isInfoRequest && _isAllAskAnswerRequest) {
					handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
				}
				break;

			case MSG_SHOWLISTDATA:
				_infoScrollView.setVisibility(View.GONE);
				_listView.setVisibility(View.VISIBLE);
				// A null from RequestError and an empty page both take the no-data branch.
				_askAnswerList = (ArrayList<AskAnswer>) msg.obj;

				if (_askAnswerList == null || _askAnswerList.size() == 0) {
					_noDataLayout.setVisibility(View.VISIBLE);
					_listView.setVisibility(View.GONE);
				} else {
					_noDataLayout.setVisibility(View.GONE);
					_listView.setVisibility(View.VISIBLE);
					// The old adapter is released before a new one is bound, so only one adapter
					// holds list resources.
					recycle();
					// 绑定Adapter
					_adapter = new AllAskAnswerAdapter(ExpertInfoActivity.this,
							_askAnswerList, _listView);
					_listView.setAdapter(_adapter);
				}
				// Called on both branches so the refresh header finishes even when nothing is
				// shown.
				_listView.doneRefresh();

				if (_isInfoRequest && _isAllAskAnswerRequest) {
					handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
				}

				break;

			// The page is appended here, on the main thread, before the view is refreshed. A null
			// obj from RequestError ends up in the same "no more data" toast as an empty page.
			case MSG_SHOWLISTDATA_MORE:
				// 显示更多Item
				_listView.doneMore();
				askAnswerList = (ArrayList<AskAnswer>) msg.obj;
				if (askAnswerList != null) {
					_askAnswerList.addAll(askAnswerList);
				}
				_adapter.notifyDataSetChanged(); // 更新数据显示
				if (askAnswerList == null || askAnswerList.size() == 0) {
					((MyApplication) getApplication()).showToast("没有更多数据!");
				}
				break;

			// A null result from RequestError and any code other than the two known ones both end
			// in the failure toast.
			case MSG_COLLECT:
				MyApplication application = (MyApplication) getApplication();
				JsonResult askAnswerCollect = (JsonResult) msg.obj;
				if (askAnswerCollect != null) {
					int code = askAnswerCollect.code;
					if (code == Const.CODE_COLLECT_SUCCESS) {
						application.showToast("收藏成功!");
					} else if(code == Const.CODE_HAVED_COLLECT){
						application.showToast("已经收藏!");
					} else{
						application.showToast("收藏失败!");
					}
				} else {
					application.showToast("收藏失败!");
				}
				break;
			case Const.MSG_SHOW_PROGRESS:
				_progressDialog = new BufferProgressDialog(
						ExpertInfoActivity.this);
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
	 * 显示专家详情信息
	 * 
	 * @param info
	 *            - 专家信息
	 */
	private void showExpertInfo(Expert info) {
		// The views are looked up on every call rather than kept in fields.
		ImageView infoIconImage = (ImageView) findViewById(R.id.userIconImage);
		TextView weekTextView = (TextView) findViewById(R.id.textview_weekday2);
		TextView positionTextView = (TextView) findViewById(R.id.textview_position);
		TextView infoTextView = (TextView) findViewById(R.id.expert_info);
		TextView introTextView = (TextView) findViewById(R.id.textview_intro);
		// A null expert from RequestError leaves all profile views as the layout defines them.
		if (info != null) {
			String weekday = info.weekDay;
			if(weekday != null && weekday.length() > 0){
				weekTextView.setVisibility(View.VISIBLE);
				weekTextView.setText(weekday);
			}else{
				weekTextView.setVisibility(View.GONE);
			}
			
			String position = info.position;
			if(position != null && position.length() > 0){
				positionTextView.setVisibility(View.VISIBLE);
				positionTextView.setText(position);
			}else{
				positionTextView.setVisibility(View.GONE);
			}
			
			String hospital = info.hospital;
			if(hospital != null && hospital.length() > 0){
				introTextView.setVisibility(View.VISIBLE);
				introTextView.setText(hospital);
			}else{
				introTextView.setVisibility(View.GONE);
			}
			
			
			String intro = info.intro;
			// Unlike the other fields, an empty intro leaves the view visible with its existing
			// text.
			if(intro != null && intro.length() > 0){
				infoTextView.setText(intro);
			}
			Button askBtn = (Button) findViewById(R.id.btn_wen);
			// A disableId other than 0 or 1 leaves the ask button's visibility unchanged.
			if (info.disableId == 0) {
				askBtn.setVisibility(View.VISIBLE);
				askBtn.setOnClickListener(new MyOnclickListener());
			} else if (info.disableId == 1) {
				askBtn.setVisibility(View.GONE);
			}

			showThumbnail(info.thumbnailUrl, infoIconImage);
		}
	}

	/**
	 * 下载并显示缩略图
	 * 
	 * @param thumbnailUrl
	 *            - 缩略图url
	 * @param iconImageView
	 *            - 图片控件对象
	 */
	public void showThumbnail(String thumbnailUrl, final ImageView iconImageView) {
		// With no URL, the default icon is shown and neither the cache nor the network is touched.
		if (thumbnailUrl == null || thumbnailUrl.length() == 0) {
			iconImageView.setImageResource(R.drawable.icon_item_default);
			return;
		}

		// On a cache hit the view is filled at once and its corners are rounded with radius 15.
		Bitmap bitmap = _imageCache.getImage(thumbnailUrl);
		if (bitmap != null) {
			iconImageView.setImageBitmap(bitmap);
			Utility.toRoundCorner(iconImageView, 15);
		} else {
			// 状态 1:下载中, 2:已下载
			final int imageStatus = _imageCache.getImageStatus(thumbnailUrl);
			// Another call is already downloading this URL. That download's callback only updates
			// its own view, so this view keeps the placeholder until it is filled again from the
			// cache.
			if (imageStatus == ImageCache.IMAGESTATUS_REQUESTING) {
				iconImageView.setImageResource(R.drawable.icon_item_default);
				Utility.toRoundCorner(iconImageView, 15);
			} else {
				// Marked before the download starts so that a second call for the same URL finds
				// it requesting and does not download it again.
				_imageCache.setImageStatus(thumbnailUrl, ImageCache.IMAGESTATUS_REQUESTING);
				iconImageView.setImageResource(R.drawable.icon_item_default);
				Utility.toRoundCorner(iconImageView, 15);
				WebImageApi.downloadImage(iconImageView, thumbnailUrl,
						new WebImageApi.ImageCallback() {

							@Override
							public void imageLoaded(final ImageView imageView,
									byte[] data, String imageUrl) {
								try {
									// The decoded bitmap is rounded once and the rounded copy is
									// cached. If decoding throws, the catch below leaves the
									// status at requesting, so later calls for this URL keep the
									// placeholder and start no new download.
									final Bitmap roundBitmap = Utility
											.toRoundCorner(BitmapFactory
													.decodeByteArray(data, 0,
															data.length), 15);
									_imageCache.setImageStatus(imageUrl, ImageCache.IMAGESTATUS_REQUESTED);
									_imageCache.setImage(imageUrl, roundBitmap);

									if (iconImageView != null) {
										iconImageView.setImageBitmap(roundBitmap);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
		}
	}

	/**
	 * 清除缓存
	 */
	public void recycle() {
		// Does nothing when no adapter is bound; otherwise it frees the adapter's resources and
		// detaches it before a replacement is made.
		if (_adapter != null && _adapter instanceof AllAskAnswerAdapter) {
			_adapter.recycle();
			_listView.setAdapter(null);
			_adapter = null;
		}
	}

	// 保存request标志状态
	private boolean _isInfoRequest = false;
	private boolean _isAllAskAnswerRequest = false;

	/**
	 * 请求完成数据处理,UI在主线程中处理
	 */
	@Override
	public void RequestComplete(Object context, Object object) {
		Message message;
		// Keys that match none of the four branches are ignored.
		if (context.equals(REQUEST_INFO)) {
			// Set before sendMessage so the handler already sees it when it checks both flags.
			_isInfoRequest = true;
			message = new Message();
			message.obj = object;
			message.what = MSG_SHOWDATA;
			handler.sendMessage(message);

		} else if (context.equals(REQUEST_ASKANSWERS)) {
			_isAllAskAnswerRequest = true;
			message = new Message();
			message.what = MSG_SHOWLISTDATA;
			message.obj = object;
			handler.sendMessage(message);

		} else if (context.equals(REQUEST_MORE_ASKANSWERS)) {
			// 加载更多数据
			// This runs on the thread that delivers RequestComplete, not the UI thread, so the
			// handler appends the new items to _askAnswerList.
			message = new Message();
			message.what = MSG_SHOWLISTDATA_MORE;
			message.obj = object;
			handler.sendMessage(message);

		} else if (context.equals(REQUEST_COLLECT)) {
			message = new Message();
			message.what = MSG_COLLECT;
			message.obj = object;
			handler.sendMessage(message);

		}
	}

	/**
	 * 请求失败回调
	 */
	@Override
	public void RequestError(Object context, int errorID, String errorInfo) {
		// Each error branch mirrors its success branch with a null obj, so the handler takes its
		// empty or failure path and the flags are still set.
		if (context.equals(REQUEST_INFO)) {
			_isInfoRequest = true;
			Message message = new Message();
			message.obj = null;
			message.what = MSG_SHOWDATA;
			handler.sendMessage(message);
		} else if (context.equals(REQUEST_ASKANSWERS)) {
			_isAllAskAnswerRequest = true;
			Message message = new Message();
			message.obj = null;
			message.what = MSG_SHOWLISTDATA;
			handler.sendMessage(message);
		} else if (context.equals(REQUEST_MORE_ASKANSWERS)) {
			// The page failed: the next load-more asks for it again.
			_page -= 1;
			Message message = new Message();
			message.obj = null;
			message.what = MSG_SHOWLISTDATA_MORE;
			handler.sendMessage(message);
		} else if (context.equals(REQUEST_COLLECT)) {
			Message message = new Message();
			message.what = MSG_COLLECT;
			message.obj = null;
			handler.sendMessage(message);
		}

	}

	// 请求所有回复的页数
	private int _page = 1;

	/**
	 * 刷新获取数据
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {

		// Requests start from a new thread; neither branch requests anything while the info tab is
		// selected.
		if (isRefresh) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (_currentType == BTN_TYPE_ALLASKANSWER) {
						_page = 1;
						WebApi.getAllAskAnswers(ExpertInfoActivity.this, REQUEST_ASKANSWERS, "",
								_answerId, _page);
					}
				}

			}).start();

		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (_currentType == BTN_TYPE_ALLASKANSWER) {
						// Incremented before the call so the request carries the next page number.
						_page += 1;
						WebApi.getAllAskAnswers(ExpertInfoActivity.this,
								REQUEST_MORE_ASKANSWERS, "", _answerId, _page);
					}
				}

			}).start();

		}

		return false;
	}

	/**
	 * 微博授权回调
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result to the adapter's SsoHandler for Weibo authorization; does nothing
		// without an adapter or a handler.
		if (_adapter != null) {
			SsoHandler ssoHandler = _adapter._mSsoHandler;
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}

	}
}
