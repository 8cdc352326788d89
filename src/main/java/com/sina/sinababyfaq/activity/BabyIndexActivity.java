/*
 * Drives the home tab: a rotating strip of recommended experts above a question-and-answer list,
 * with locally stored questions shown instead when there is no network. onResume picks the mode.
 * Online, startHome sends a recommend request and a list request. Each reply comes back through
 * RequestComplete or RequestError, which store the data and post a message to the handler. The
 * handler draws the list only once both the list flag and the recommend flag are set, and then
 * clears both. Pull-to-refresh and load-more run on new threads that reset or advance the per-tab
 * page counters and send their results back through the same handler.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.adapter.AllAskAnswerAdapter;
import com.sina.adapter.ImageGalleryAdapter;
import com.sina.adapter.IndexTopAdapter;
import com.sina.adapter.OfflineSearchAdapter;
import com.sina.model.AskAnswer;
import com.sina.model.Expert;
import com.sina.model.JsonResult;
import com.sina.model.OfflineAskAnswer;
import com.sina.model.SortWordGroup;
import com.sina.model.WeiboUser;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.ImageCache;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.core.WebImageApi;
import com.sina.sinababyfaq.widget.BufferProgressDialog;
import com.sina.sinababyfaq.widget.DynamicListView;
import com.sina.sinababyfaq.widget.IndexGalleryView;
import com.sina.sinababyfaq.widget.MyDialog;
import com.sina.sinababyfaq.widget.SearchView;
import com.sina.util.Const;
import com.sina.util.Utility;
import com.sina.weibo.sso.CustomAuthDialogListener;
import com.sina.weibo.sso.SsoHandler;
import com.sina.weibo.sso.Token;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements AsyncRequest so WebApi replies come back tagged with the request keys declared below.
 * Implements DynamicListViewListener so the online and offline list views report pull-to-refresh
 * and load-more here.
 */
@SuppressLint("HandlerLeak")
public class BabyIndexActivity extends MainTabBaseActivity implements AsyncRequest,DynamicListView.DynamicListViewListener{
	
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no created,
	 * undestroyed instance exists.
	 */
	private static BabyIndexActivity _instance = null;
	/**
	 * Holds expert thumbnails and their download status by URL, so showThumbnail does not start a
	 * second download for a URL whose status is still requesting.
	 */
	private ImageCache _imageCache = new ImageCache();	
	/**
	 * Set when the recommend reply or its error arrives. Together with _isRequestList it gates
	 * MSG_SHOW_LIST_DATA, and both are reset to false after each render.
	 */
	public boolean _isRequestRecommend = false;
	/**
	 * Set when the list reply or error arrives. Refresh and tab switches also set it ahead of
	 * time, together with _isRequestRecommend, because they re-request only the list and so the
	 * list reply alone must complete the render.
	 */
	public boolean _isRequestList = false;
	/**
	 * Created on MSG_SHOW_PROGRESS, then destroyed and set to null on MSG_HIDE_PROGRESS.
	 */
	public BufferProgressDialog _progressDialog = null;
	/**
	 * Rows of the top-left popup. Index 0 is a fixed entry with cate_id 0, and the categories from
	 * the sort-word reply are appended after it.
	 */
	private ArrayList<SortWordGroup> _indexTopDataList;
	private IndexTopAdapter _indexTopAdapter;
	/**
	 * Non-null only while the popup is open. Every dismiss path also sets it to null, which lets
	 * topLeftButton toggle on null or isShowing.
	 */
	private PopupWindow _popWindow;
	/**
	 * 推荐专家轮播的指示点布局
	 */
	public LinearLayout _imagePagerLayout = null;
	/**
	 * Shown in place of the list when the loaded list is null or empty.
	 */
	private LinearLayout _noDataLayout;
	/**
	 * One page counter per online source, each starting at 1. Refresh and tab switches reset the
	 * matching counter before asking for the first page, and load-more increments it before asking
	 * for the next one.
	 */
	private int _indexNewPage = 1;
	private int _indexAllPage = 1;
	private int _indexVipPage = 1;
	/**
	 * Page of local data last read. It is reset to 1 in onResume when online and on an offline
	 * refresh.
	 */
	private int _offlinePage = 1;
	/**
	 * Selected tab, compared with the Integer tag that onCreate puts on each tab button.
	 */
	public int _currentButtonType = TYPE_INDEX_NEW;
	/**
	 * Latest first-page result. The list adapter is built on this list, and load-more appends its
	 * pages to it.
	 */
	ArrayList<AskAnswer> _askAnswerList = null;	
	ArrayList<Expert> _expertList = null;
	DynamicListView _listView = null;
	private DynamicListView  _offlineListView;
	private AllAskAnswerAdapter _adapter;
	private OfflineSearchAdapter _offlineAdapter;
	private ArrayList<OfflineAskAnswer> _offlineList;
	
	/**
	 * Read from the is_expert preferences in startHome. When true, the new tab lists unanswered
	 * VIP questions, requested with the stored uuid, sid and access token.
	 */
	private boolean _isExpert = false;
	private long _uuid;
	private int _sid;
	private String _accessToken = "";
	
	/**
	 * Request keys passed to WebApi and handed back as the context of RequestComplete and
	 * RequestError, which compare them with equals to route each reply.
	 */
	public static final String REQUEST_RECOMMEND = "request_recommend";
	public static final String REQUEST_INDEX_NEW_ASKANSWERS = "request_index_new_askanswers";
	public static final String REQUEST_INDEX_ALL_ASKANSWERS = "request_index_all_askanswers";
	public static final String REQUEST_INDEX_NEW_MORE_ASKANSWERS = "request_index_new_more_askanswers";
	public static final String REQUEST_INDEX_ALL_MORE_ASKANSWERS = "request_index_all_more_askanswers";
	public static final String REQUEST_COLLECT = "request_collect";
	private static final String REQUEST_SORT_WORD = "request_sort_word";
	/**
	 * Tab types. The first two are the tags of the two tab buttons.
	 */
	public static final int TYPE_INDEX_NEW = 10;
	public static final int TYPE_INDEX_ALL = 11;
	public static final int TYPE_OFFLINE_DATA = 12;
	/**
	 * Message codes for the handler. Const supplies the progress and thumbnail codes that the same
	 * handler also processes.
	 */
	public static final int MSG_SHOW_LIST_DATA = 101;
	public static final int MSG_SHOW_LIST_MORE_DATA = 102;
	public static final int MSG_COLLECT = 103;
	public static final int MSG_SHOW_USERINFO = 104;
	public static final int MSG_OFFLINE_DATA = 105;
	public static final int MSG_OFFLINE_MORE_DATA = 106;
	public static final int MSG_SHOW_START_HOME = 107;
	private static final int MSG_SHOW_SORTWORD = 100;
	/**
	 * True while the offline list is in use. It sends refresh and load-more to the local data
	 * instead of WebApi.
	 */
	private boolean _isEnterOfflineData = false;
	/**
	 * Kept so onActivityResult can pass the sign-on result back to the flow that started it.
	 */
	private SsoHandler _mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main_index);
		// Set early so other screens can reach this activity through getInstance.
		_instance = this;
		Utility.addContext(BabyIndexActivity.this);
		_noDataLayout = (LinearLayout) findViewById(R.id.noDataLayout);
		_imagePagerLayout = (LinearLayout)findViewById(R.id.ImagePagerLayout);
		_listView = (DynamicListView)findViewById(R.id.index_listview);
		// Only refresh is attached here. Load-more is attached or removed per tab in startHome and
		// in the tab click listener.
		_listView.setOnRefreshListener(this);
		Button indexNewBtn = (Button) findViewById(R.id.indexNewBtn);
		Button indexAllBtn = (Button) findViewById(R.id.indexAllBtn);
		// The tags are tab types; MyOnclickListener reads them back and compares them with
		// _currentButtonType.
		indexNewBtn.setTag(TYPE_INDEX_NEW);
		indexAllBtn.setTag(TYPE_INDEX_ALL);
		indexNewBtn.setOnClickListener(new MyOnclickListener());
		indexAllBtn.setOnClickListener(new MyOnclickListener());		
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_instance = null;
		Utility.removeContext(BabyIndexActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates the header icon on each return, because sign-in or sign-out may have happened on
		// another screen.
		showTopUserInfo();
		LinearLayout offlineLayout = (LinearLayout) findViewById(R.id.offlineLayout);
		LinearLayout lineLayout = (LinearLayout) findViewById(R.id.lineLayout);
		if (Utility.checkNetwork()){
			offlineLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.VISIBLE);
			// Offline pages held are dropped, so a later offline visit reads again from page 1.
			if(_offlineList != null && _offlineList.size() > 0){
				_offlineList.clear();
				_offlineList = null;
			}
			_isEnterOfflineData = false;
			_offlinePage = 1;
			// The home data is loaded through MSG_SHOW_START_HOME after a 1000 ms delay, not
			// directly here.
			handler.sendEmptyMessageDelayed(MSG_SHOW_START_HOME, 1000);
		}
		else{
			offlineLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.GONE);
			// Local data is read only when no list is held, so returning while still offline keeps
			// the pages already loaded.
			if(_offlineList == null || _offlineList.size() == 0){
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
				//离线数据初始化
				_offlineListView = (DynamicListView) findViewById(R.id.index_offline_listview);
				_offlineListView.setOnRefreshListener(this);
				_offlineListView.setOnMoreListener(this);
				_isEnterOfflineData = true;
				// Reads page 1 on the main thread. MSG_SHOW_PROGRESS opens the progress dialog,
				// and MSG_OFFLINE_DATA shows the list after 1000 ms and closes the dialog.
				_offlineList = OfflineAskAnswer.getOfflineData(true, "", _offlinePage, "");
				handler.sendEmptyMessageDelayed(MSG_OFFLINE_DATA, 1000);
			}
		}
	}

	/**
	 * Both times are divided by 100000 before the check. For example, an expiry of 50000 gives a
	 * validUnixTime of 0, so the saved login, Weibo and expert preferences are cleared, the header
	 * shows the signed-out image and a notice dialog opens. Both dialog buttons have empty
	 * handlers.
	 */
	public void checkTokenIsValid(){
		Token token = MainActivity.getXmlToken(BabyIndexActivity.this);
		if(token != null ){
			long currentUnixTime = System.currentTimeMillis() / 100000;
			long validUnixTime = token.getExpiresIn() / 100000;
			if(validUnixTime == 0 || currentUnixTime > token.getExpiresIn()){
				 deleteShareXml();
				 ImageView userIconImage = (ImageView)BabyIndexActivity.this.findViewById(R.id.userImageIcon);
				 userIconImage.setImageResource(R.drawable.index_notlogin);
				 userIconImage.setBackgroundResource(0);
				 userIconImage.setPadding(0, 0, 0, 0);
				 MyDialog dialog = new MyDialog(BabyIndexActivity.this)
					.setTitle(R.string.login_check_title)
					.setMessage(R.string.login_check_token_message);
				 dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {				
					@Override
					public void onClick(View v) {						
					}
				 });
				 dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						
					}
				 }).create(null).show();								
			}
		}		
	}
	
	public void startHome(){
		MainActivity main = MainActivity.getCurrentInstance();
		// The expert flag and ids are the ones saved in the is_expert preferences, so sign-out,
		// which clears that file, switches this method to the non-expert branch.
		SharedPreferences shared = getSharedPreferences("is_expert", 0);
		_isExpert = shared.getBoolean("is_expert", false);
		if(_isExpert)
		{
			_uuid = shared.getLong("uuid",0);
			_sid = shared.getInt("sid", 0);
			// In expert mode the access token from MainActivity is sent with every VIP request.
			Token token = MainActivity.getXmlToken(BabyIndexActivity.this);
			_accessToken = token.getToken();
			Button indexNewBtn = (Button) findViewById(R.id.indexNewBtn);
			indexNewBtn.setText("最新问题");
			if(_currentButtonType != TYPE_INDEX_ALL)
			{
				// Experts can page through the new tab, so load-more is attached for it.
				_listView.setOnMoreListener(this);
				int tabTag = main.getCurrentTab();
				if(tabTag == MainActivity.MENU_TAB_INDEX)
				{
					handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);//启动窗口数据读取
				}
				//获得预约专家
				WebApi.getRecommentExpert(this, REQUEST_RECOMMEND);
				// For experts the "new" tab lists VIP questions with no answer yet. It reuses the
				// REQUEST_INDEX_ALL_ASKANSWERS key, so the response takes the same render path as
				// the full list. When the expert is already on TYPE_INDEX_ALL, nothing is
				// requested here. The list is replaced, so it starts again from page 1.
				_indexVipPage = 1;
				WebApi.getExpertVipNoAnswer(BabyIndexActivity.this, REQUEST_INDEX_ALL_ASKANSWERS, _uuid, _sid, _accessToken, _indexVipPage);
			}
			
		}
		else
		{
			Button indexNewBtn = (Button) findViewById(R.id.indexNewBtn);
			indexNewBtn.setText("最新问答");
			int tabTag = main.getCurrentTab();
			if(tabTag == MainActivity.MENU_TAB_INDEX)
			{
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);//启动窗口数据读取
			}
			// For non-experts the new tab shows a single page, so load-more is removed from the
			// list view.
			if(_currentButtonType == TYPE_INDEX_NEW)
			{
				_listView.setOnMoreListener(null);
			}
			//获得预约专家
			WebApi.getRecommentExpert(this, REQUEST_RECOMMEND);
			// The list of the button that is selected is reloaded from its first page.
			if(_currentButtonType == TYPE_INDEX_ALL)
			{
				_indexAllPage = 1;
				WebApi.getIndexAllAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_ALL_ASKANSWERS, _indexAllPage);
			}
			else
			{
				// _indexNewPage is not reset here. Refresh and the tab click set it to 1.
				WebApi.getIndexNewAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_NEW_ASKANSWERS, _indexNewPage);
			}
		}		
	}
	
	/**
	 * Returns null before onCreate has run or after onDestroy.
	 */
	public static BabyIndexActivity getInstance() {
		return _instance;
	}	
	
	/**
	 * Releases the current list adapter and detaches it from the list view. MSG_SHOW_LIST_DATA
	 * calls this before a new adapter replaces it.
	 */
	public void recycle()
	{
		if(_adapter != null && (_adapter instanceof AllAskAnswerAdapter))
		{
			_adapter.recycle();
			_listView.setAdapter(null);
			_adapter = null;
		}
	}
	
	/**
	 * With a saved token and a cached Weibo user, the icon is updated through MSG_SHOW_USERINFO.
	 * With no token, the signed-out image is set directly. With a token but no cached user, the
	 * icon is left as it is.
	 */
	private void showTopUserInfo()
	{
		ImageView userIconImage = (ImageView)BabyIndexActivity.this.findViewById(R.id.userImageIcon);
		Token xmlToken = MainActivity.getXmlToken(BabyIndexActivity.this);	
		if(xmlToken != null){			
			WeiboUser user = MainActivity.getCurrentInstance().getCacheWeiboUserInfo();
			if(user != null){					
				Message msg  = new Message();							
				msg.obj = user;
				msg.what = MSG_SHOW_USERINFO;					
				handler.sendMessage(msg);					
			}						
		}
		else{
			userIconImage.setImageResource(R.drawable.index_notlogin);
			userIconImage.setBackgroundResource(0);
		}
	}
	
	/**
	 * Clears three preference files: sign-in data, the Weibo profile and the expert settings. The
	 * Weibo user id is read before its file is cleared, so the icon stored under that id can still
	 * be deleted.
	 */
	private void deleteShareXml(){
		SharedPreferences shared_login = getSharedPreferences("login_info", 0);
		
		SharedPreferences.Editor editor_login = shared_login.edit();//删除登录信息
		editor_login.clear();
		editor_login.commit();

		SharedPreferences shared_weibo = getSharedPreferences("weibo_userinfo", 0);
		SharedPreferences.Editor editor_weibo = shared_weibo.edit();
		//删除微博头像
		long weiboId = shared_weibo.getLong("weiboUserId", 0);
		// An id of 0 is passed on when no Weibo user was saved.
		WeiboUser.deleteWeiboIcon(weiboId);
		editor_weibo.clear();
		editor_weibo.commit();
		// 删除专家信息
		SharedPreferences shared_expert = getSharedPreferences("is_expert", 0);
		SharedPreferences.Editor editor_expert = shared_expert.edit();
		editor_expert.clear();
		editor_expert.commit();
	}
	
	 /**
	  * Sign-out confirmation. On yes, saved data is cleared, the icon is reset and startHome
	  * reloads the home data, now as a non-expert because the is_expert preferences are empty.
	  */
	 public void showCustomDialog(){
		MyDialog dialog = new MyDialog(this)
		.setTitle(R.string.login_check_title)
		.setMessage(R.string.login_check_message);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				deleteShareXml();
				ImageView userIconImage = (ImageView)BabyIndexActivity.this.findViewById(R.id.userImageIcon);
				userIconImage.setImageResource(R.drawable.index_notlogin);
				userIconImage.setBackgroundResource(0);
				userIconImage.setPadding(0, 0, 0, 0);
				startHome();
				MyApplication app = (MyApplication)BabyIndexActivity.this.getApplication();
				app.showToast("注销成功!");
			}
		});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
						
			}
		}).create(null).show();
	 }
	
	/**
	 * 设置头部菜单按钮
	 * @param topView
	 */
	public void showLeftPopWindow(View topView)
	{
		// The categories in this menu come from WebApi, so without a network only a toast is
		// shown.
		if(!Utility.checkNetwork())
		{
			MyApplication app = (MyApplication)BabyIndexActivity.this.getApplication();
        	app.showToast("请检查网络!");
			return;
		}
		View view = BabyIndexActivity.this.getLayoutInflater()
				.inflate(R.layout.main_top_left, null, false);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.main_top_layout);
		// An alpha of 80 out of 255 makes the panel background partly transparent.
		layout.getBackground().setAlpha(80);
		// A touch that reaches the popup's root view closes the window. Returning false leaves the
		// event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(_popWindow != null && _popWindow.isShowing())
				{
					_popWindow.dismiss();
					_popWindow = null;
				}
				return false;
			}
		});
		
		// Row 0 is built here, so the menu has an entry before the sort-word reply arrives.
		// IndexOnItemClickListener treats position 0 as this entry.
		SortWordGroup wordGroup = new SortWordGroup();
		wordGroup.cate_id = 0;
		wordGroup.titlevalue = "我的问题";
		// A new list is made on each opening, so categories from an earlier opening are not added
		// twice.
		_indexTopDataList = new ArrayList<SortWordGroup>();

		_indexTopDataList.add(wordGroup);
		
		ListView listView = (ListView) view.findViewById(R.id.top_left_listview);	
		_indexTopAdapter = new IndexTopAdapter(this,_indexTopDataList);
		listView.setAdapter(_indexTopAdapter);
		listView.setOnItemClickListener(new IndexOnItemClickListener());

		// 宽度是屏幕的60%
		Display d = getWindowManager().getDefaultDisplay(); // 取得窗口属性
		// For example, a screen 720 pixels wide gives a list 432 pixels wide.
		int w = (int) (d.getWidth() * 0.6);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)listView.getLayoutParams();
		params.width = w;
		params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		listView.setLayoutParams(params);
		
		// The window fills its parent and takes focus, so touches outside the list reach the root
		// view's listener.
		_popWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		_popWindow.setAnimationStyle(R.style.MyDialogStyleTop);
		_popWindow.showAsDropDown(topView);			
		// The categories are requested after the popup is shown. MSG_SHOW_SORTWORD adds them only
		// if the popup is still open.
		WebApi.getSortWord(BabyIndexActivity.this, REQUEST_SORT_WORD);	
	}
	
	/**
	 * Handles taps on the popup menu rows. Position 0 is the fixed entry, and the other positions
	 * are the fetched categories.
	 */
	class IndexOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
	
			// Position 0 opens the user's own questions when a token is saved. Otherwise it starts
			// Weibo single sign-on, whose result comes back through onActivityResult.
			if(position == 0)
			{
				Token xmlToken = MainActivity.getXmlToken(BabyIndexActivity.this);
				if(xmlToken != null){					
					String uid = xmlToken.getUuidString();
					Intent intent = new Intent(BabyIndexActivity.this,AllAskAnswerActivity.class);
					intent.putExtra("type", SettingCenterActivity.TYPE_ASKANSWER_ASK); 
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
				else{
					_mSsoHandler = new SsoHandler(BabyIndexActivity.this, MainActivity.mWeibo);
					_mSsoHandler.authorize(new CustomAuthDialogListener(BabyIndexActivity.this));														
				}					
			}
			else {
				// Categories follow the fixed row, so position 1 is the first category from the
				// reply.
				SortWordGroup sortWord = _indexTopDataList.get(position);
				Intent intent = new Intent(BabyIndexActivity.this, SearchListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", SearchView.SEARCH_SORT);
				bundle.putString("title", sortWord.titlevalue);
				bundle.putInt("cate_id", sortWord.cate_id);		
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			// The popup is closed after any row is handled, so the next tap on the top-left button
			// opens a fresh one.
			if (_popWindow != null && _popWindow.isShowing()) {
				_popWindow.dismiss();
				_popWindow = null;
			}
		}		
	}
	
	/**
	 * 设置头部菜单按钮
	 * 
	 * @param v
	 */
	public void topLeftButton(View v)
	{
		// Tapping the button while the popup is open closes it. Otherwise the popup is opened.
		if(_popWindow != null && _popWindow.isShowing())
		{
			_popWindow.dismiss();
			_popWindow = null;
		}
		else
		{
			// The popup is anchored below the button's parent bar.
			View topBar = (View) v.getParent();
			showLeftPopWindow(topBar);
		}
	}
	
	/**
	 * With a saved token this opens the sign-out dialog. Without one it starts Weibo single
	 * sign-on.
	 */
	public void topRightButton(View v) {
		Token xmlToken = MainActivity.getXmlToken(BabyIndexActivity.this);
		if (xmlToken != null) {
			showCustomDialog();
		} else {	
			_mSsoHandler = new SsoHandler(BabyIndexActivity.this, MainActivity.mWeibo);
			_mSsoHandler.authorize(new CustomAuthDialogListener(BabyIndexActivity.this));														
		}
	}
	
	/**
	 * Fills the expert card. The position line is hidden when null or empty, and hospital and
	 * weekday are hidden when empty. A tap on the image opens the expert page only while the
	 * network is up.
	 */
	public void showRecommendExpert(Expert expert)
	{	
		TextView nameText = (TextView) findViewById(R.id.index_item_name);
		TextView positionText = (TextView) findViewById(R.id.index_item_position);		
		TextView introText = (TextView) findViewById(R.id.index_item_intro);
		TextView weekdayText = (TextView) findViewById(R.id.index_item_weekday);
		ImageView imageView = (ImageView)findViewById(R.id.index_icon_image);
		
		if(expert != null){
			nameText.setText(expert.name);
			String pos = expert.position;
			if(pos != null && pos.length() >0)
			{
				positionText.setVisibility(View.VISIBLE);
				positionText.setText(expert.position);				
			}
			else
			{
				positionText.setVisibility(View.GONE);
			}
			
			String introStr = expert.hospital;
			if(introStr.length() > 0)
			{
				introText.setVisibility(View.VISIBLE);    
				introText.setText(introStr);		
			}
			else
			{
				introText.setVisibility(View.GONE);    
			}
			
			String weekdayStr = expert.weekDay;
			if(weekdayStr.length() > 0)
			{
				weekdayText.setVisibility(View.VISIBLE);    				
				weekdayText.setText(expert.weekDay);
			}
			else
			{
				weekdayText.setVisibility(View.GONE);    
			}
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utility.checkNetwork())
					{
						Intent intent = new Intent(BabyIndexActivity.this, ExpertInfoActivity.class);
						// The click uses the expert the card was filled with when this listener
						// was set. The next selection replaces the listener.
						intent.putExtra("expert_name", expert.name);
						intent.putExtra("uid", expert.uid);	
						startActivity(intent);
					}
				}
			});
			
			// The thumbnail goes through the shared cache, so switching back to an expert already
			// seen shows the cached bitmap.
			showThumbnail(expert.thumbnailUrl, imageView);
		}
	}
	
	/**
	 * Puts expList into the gallery, adds one indicator dot per expert, sizes the focus area to
	 * the screen width and shows the expert that is selected.
	 */
	public void setupViews(final ArrayList<Expert> expList)
	{		
		IndexGalleryView gallery = (IndexGalleryView) findViewById(R.id.index_gallery);
		
		// A null or empty list leaves the gallery unchanged.
		if(gallery == null || expList == null || expList.size() <= 0){
			return;
		}

		ImageGalleryAdapter galleryAdapter = (ImageGalleryAdapter)gallery.getAdapter();
		if(galleryAdapter != null)
		{
			// The previous adapter is recycled before it is replaced.
			galleryAdapter.recycle();
		}
		galleryAdapter = new ImageGalleryAdapter(gallery,this,expList);
		gallery.setAdapter(galleryAdapter);
		// Starting at position 50 lets any position be mapped onto the list by modulo. With 3
		// experts, position 50 selects index 2.
		gallery.setSelection(50);
		//设置轮播图
		LinearLayout layout = (LinearLayout)this.findViewById(R.id.ImagePagerLayout);
        // One dot is appended per expert. onItemSelected later sets their backgrounds by child
        // index.
        for(int i = 0; i < expList.size(); i++)
		{
			ImageView dotImage = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			dotImage.setLayoutParams(params);
			layout.addView(dotImage);
		}
        
        FrameLayout focusLayout =(FrameLayout)findViewById(R.id.FocusLayout);
 		if(focusLayout != null){
 			DisplayMetrics  dm = new DisplayMetrics();
         	MainActivity.getCurrentInstance().
         		getWindowManager().getDefaultDisplay().getMetrics(dm);
 			// The height keeps the 640 by 255 image ratio. A 720-pixel-wide screen gives
 			// 720*255/640 = 286 pixels after integer division.
 			int defaultWidth = dm.widthPixels;
    	    //图片为255*640，根据屏幕等比处理
 	    	int defaultHeight = dm.widthPixels*255/640;
 	        ViewGroup.LayoutParams linearParams = focusLayout.getLayoutParams();
 				if(linearParams == null){
 					linearParams = new ViewGroup.LayoutParams(
 	 	    			defaultWidth,defaultHeight);
 				}
 				else{
 					linearParams.width = defaultWidth;
 	 	    		linearParams.height = defaultHeight;
 				}
 			focusLayout.setLayoutParams(linearParams); 
 		}
 		
 		// The card shows the expert at the selected position, using the same modulo mapping as
 		// onItemSelected.
 		Expert expert = expList.get(gallery.getSelectedItemPosition() % expList.size());
 		showRecommendExpert(expert);
 		
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				
				Utility.LogD("debug","position="+position);
				// Maps the gallery position onto the list. For example, with 4 experts, position
				// 53 gives index 1.
				int selectIndex = position % expList.size();
				Expert expert = expList.get(selectIndex);
				showRecommendExpert(expert);
				for(int i = 0; i < expList.size(); i++)
				{
					// _imagePagerLayout is the same view as ImagePagerLayout above, so child i is
					// the dot added for expert i.
					ImageView imageView = (ImageView)_imagePagerLayout.getChildAt(i);
					if(i == selectIndex)
					{
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.index_circle_select));
					}
					else
					{
						imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.index_circle_default));
					}
				}			
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Utility.LogD("onNothingSelected","onNothingSelected");
			}
			
		});
	}	
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
		switch (msg.what)
		{		
			case Const.MSG_SHOWTHUMBNAIL:
			{
				// Sent by IndexUserIconCallback after the icon file is saved. The image is loaded
				// from the path built from userId.
				ImageView iconImage = (ImageView) msg.obj;
				Bundle data = msg.getData();
				if(iconImage != null && data != null){
					
					long userId = data.getLong("userId");
					iconImage.setImageURI(Uri.parse(WeiboUser.getWeiboIconPath(userId)));
					iconImage.setBackgroundResource(R.drawable.img_personal_headpicture);
					iconImage.setPadding(5, 5, 5, 5);
					Utility.convertImageViewToRound(iconImage);
				}	
				else {
					iconImage.setImageResource(R.drawable.index_notlogin);
					iconImage.setBackgroundResource(0);
					iconImage.setPadding(0, 0, 0, 0);
				}	
				break;
			}
			case MSG_SHOW_START_HOME:
			{
				startHome();
				break;
			}
			case MSG_SHOW_USERINFO:
			{
				// Sent by showTopUserInfo with the cached Weibo user.
				WeiboUser weiboUser = (WeiboUser) msg.obj;
				ImageView userIconImage = (ImageView)BabyIndexActivity.this.findViewById(R.id.userImageIcon);
				if(weiboUser != null)
				{
					String iconPath = WeiboUser.getWeiboIconPath(weiboUser.id);	
					// A cached icon file is used when it exists. Otherwise the placeholder stays
					// until the download callback saves the file and posts MSG_SHOWTHUMBNAIL.
					if(!Utility.stringIsEmpty(iconPath)){
						File file = new File(iconPath);
						if(file.exists()){
							userIconImage.setImageURI(Uri.parse(iconPath));
							userIconImage.setBackgroundResource(R.drawable.img_personal_headpicture);
							userIconImage.setPadding(5, 5, 5, 5);
							Utility.convertImageViewToRound(userIconImage);
						}
						else {
							userIconImage.setImageResource(R.drawable.index_notlogin);
							WebImageApi.downloadImage(userIconImage, weiboUser.userIconUrl, 
									new IndexUserIconCallback(weiboUser.id));
						}
					}
				}
				else {
					userIconImage.setImageResource(R.drawable.index_notlogin);
					userIconImage.setBackgroundResource(0);
					userIconImage.setPadding(0, 0, 0, 0);
				}	
				break;
			}
			case MSG_COLLECT:
			{
				// Sent by RequestComplete or RequestError for REQUEST_COLLECT. A null result, from
				// an error, shows the failure toast.
				MyApplication app = (MyApplication)BabyIndexActivity.this.getApplication();
        		JsonResult result = (JsonResult) msg.obj;
				if(result != null){
					int code = result.code;
					// Only the success code and the already-collected code have their own toast.
					// Every other code counts as failure.
					if(code == Const.CODE_COLLECT_SUCCESS){
						app.showToast("收藏成功!");
					}else if(code == Const.CODE_HAVED_COLLECT){
						app.showToast("已经收藏!");						
					}					
					else{
						app.showToast("收藏失败!");	
					}
				}else{
					app.showToast("收藏失败!");	
				}	
				break;
			}
			case MSG_SHOW_LIST_DATA:
			{
				// Draws only when both the list reply and the recommend reply are in. After
				// startHome the first of the two does nothing and the second draws. Both flags are
				// then cleared.
				if(_isRequestList && _isRequestRecommend)
				{
					/******专家推荐*********/
					FrameLayout focusLayout =(FrameLayout)findViewById(R.id.FocusLayout);
					// The expert strip is built only while it is still hidden, so later renders
					// leave the gallery as it is.
					if(focusLayout.getVisibility() == View.GONE){
						LinearLayout switchBtnLayout = (LinearLayout) findViewById(R.id.switchBtnLayout);
						switchBtnLayout.setVisibility(View.VISIBLE);
						if(_expertList != null && _expertList.size() >0){
							focusLayout.setVisibility(View.VISIBLE);
							setupViews(_expertList);
						}
						else {
							focusLayout.setVisibility(View.GONE);
						}
					}				
					/******最新最全问答*********/
					if(_askAnswerList != null && _askAnswerList.size() > 0)
					{
						_noDataLayout.setVisibility(View.GONE);
						_listView.setVisibility(View.VISIBLE);
						 // recycle frees the previous adapter before a new one wraps the new list.
						 recycle();	
						_adapter = new AllAskAnswerAdapter(BabyIndexActivity.this,_askAnswerList,_listView);
						_listView.setAdapter(_adapter);
					}
					else
					{
						_noDataLayout.setVisibility(View.VISIBLE);
						_listView.setVisibility(View.GONE);
					}
					// Ends the pull animation and closes the progress dialog, whether the list was
					// shown or the empty layout was.
					_listView.doneRefresh();
					handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
					_isRequestList = false;
					_isRequestRecommend = false;
				}
				break;
			}
			case MSG_SHOW_LIST_MORE_DATA:
			{
				// The load-more indicator is stopped first, whether or not rows came back. An
				// error reply arrives here with a null list.
				_listView.doneMore();
				ArrayList<AskAnswer> askAnswerList = (ArrayList<AskAnswer>) msg.obj;
				if(askAnswerList != null){
					_askAnswerList.addAll(askAnswerList);
				}
				_adapter.notifyDataSetChanged();
				// A null or empty page means the end was reached, so the user gets the
				// no-more-data toast.
				if(askAnswerList == null || askAnswerList.size() == 0){
					MyApplication app = (MyApplication)BabyIndexActivity.this.getApplication();
					app.showToast("没有更多数据!");
				}
				break;
			}
			case MSG_OFFLINE_DATA:
			{
				// An empty result keeps any earlier adapter. The refresh state and the progress
				// dialog are closed either way.
				if(_offlineList != null && _offlineList.size() >0){
					_offlineAdapter = new OfflineSearchAdapter(BabyIndexActivity.this, _offlineList);
					_offlineListView.setAdapter(_offlineAdapter);
				}
				_offlineListView.doneRefresh();
				handler.sendEmptyMessage(Const.MSG_HIDE_PROGRESS);
				break;
			}
			case MSG_OFFLINE_MORE_DATA:
			{
				// Sent by searchMoreData with one page of local rows.
				_offlineListView.doneMore();
				ArrayList<OfflineAskAnswer> offlineList = (ArrayList<OfflineAskAnswer>) msg.obj;
				// A pull may be re-reading the rows, with no list held meanwhile.
				if(offlineList != null && _offlineList != null){
					_offlineList.addAll(offlineList);
				}
				_offlineAdapter.notifyDataSetChanged();
				if(offlineList == null || offlineList.size() == 0){
					MyApplication app = (MyApplication)BabyIndexActivity.this.getApplication();
					app.showToast("没有更多数据!");
				}
				break;
			}
			// MSG_SHOW_PROGRESS opens the buffering dialog and MSG_HIDE_PROGRESS closes it. Every path that
			// sends MSG_SHOW_PROGRESS is expected to reach a render message that sends MSG_HIDE_PROGRESS.
			case Const.MSG_SHOW_PROGRESS:	
			{
				// A dialog still open for an earlier load is closed, so none is left behind.
				if(_progressDialog != null){
					_progressDialog.destroyProgressDialog();
				}
				_progressDialog = new BufferProgressDialog(BabyIndexActivity.this);			
				break;
			}
			case Const.MSG_HIDE_PROGRESS:	
			{
				if(_progressDialog != null){
					_progressDialog.destroyProgressDialog();
					_progressDialog = null;
				}
				break;
			}
			case MSG_SHOW_SORTWORD:
			{
				// If the popup was closed before the reply arrived, the categories are dropped.
				if(_popWindow != null && _popWindow.isShowing())
				{
					// The categories are appended after the fixed row 0, so their positions start
					// at 1.
					ArrayList<SortWordGroup> dataList = (ArrayList<SortWordGroup>)msg.obj;
					if(dataList != null && dataList.size() > 0){
						for(SortWordGroup word : dataList)
						{
							_indexTopDataList.add(word);
						}
						_indexTopAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			
			default:
				break;
			}
		}
	};	
	
	@Override
	public void RequestComplete(Object context, Object data) {
		// Each reply is routed by comparing context with the request keys and then handed to the
		// handler, so views change only on the main thread.
		if(context.equals(REQUEST_RECOMMEND))
		{
			// The flag is set before posting, so MSG_SHOW_LIST_DATA can tell whether the list
			// reply has also arrived.
			_isRequestRecommend = true; 
			_expertList = (ArrayList<Expert>)data;
			handler.sendEmptyMessage(MSG_SHOW_LIST_DATA);

		}
		else if(context.equals(REQUEST_INDEX_NEW_ASKANSWERS) || context.equals(REQUEST_INDEX_ALL_ASKANSWERS))
		{
			_isRequestList = true;
			// Both the new and the all keys fill the same list, so a reply from either tab, or
			// from the expert VIP request, takes one render path.
			_askAnswerList = (ArrayList<AskAnswer>)data;			
			handler.sendEmptyMessage(MSG_SHOW_LIST_DATA);
		}
		else if(context.equals(REQUEST_INDEX_NEW_MORE_ASKANSWERS) || context.equals(REQUEST_INDEX_ALL_MORE_ASKANSWERS))
		{
			// The handler appends each page to _askAnswerList, the list the adapter was built from,
			// and runs doneMore and notifyDataSetChanged, all on the main thread.
			Message msg = new Message();
			msg.what = MSG_SHOW_LIST_MORE_DATA;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_COLLECT))
		{
			Message msg = new Message();
			msg.what = MSG_COLLECT;
			msg.obj = data;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_SORT_WORD))
		{
			Message msg = new Message();
			msg.what = MSG_SHOW_SORTWORD;
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}
	@Override
	public void RequestError(Object context, int errorId, String errorMessage) {
		// Errors take the same paths as replies with null data. A failed request still closes the
		// progress dialog and shows the empty layout, the no-more-data toast or the failure toast.
		if(context.equals(REQUEST_RECOMMEND))
		{
			_isRequestRecommend = true; 
			_expertList = null;
			handler.sendEmptyMessage(MSG_SHOW_LIST_DATA);

		}
		else if(context.equals(REQUEST_INDEX_NEW_ASKANSWERS) || context.equals(REQUEST_INDEX_ALL_ASKANSWERS))
		{
			_isRequestList = true;
			_askAnswerList = null;			
			handler.sendEmptyMessage(MSG_SHOW_LIST_DATA);
		}
		else if(context.equals(REQUEST_INDEX_NEW_MORE_ASKANSWERS) || context.equals(REQUEST_INDEX_ALL_MORE_ASKANSWERS))
		{
			Message msg = new Message();
			msg.what = MSG_SHOW_LIST_MORE_DATA;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_COLLECT))
		{
			Message msg = new Message();
			msg.what = MSG_COLLECT;
			msg.obj = null;
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_SORT_WORD))
		{
			Message msg = new Message();
			msg.what = MSG_SHOW_SORTWORD;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Called for pull-to-refresh when isRefresh is true, and for load-more otherwise. Each call
	 * starts a new thread for the work and returns false.
	 */
	@Override
	public boolean onRefreshOrMore(DynamicListView dynamicListView,
			boolean isRefresh) {
		if(isRefresh)
		{			
			new Thread(new Runnable()
			{
				public void run() {	
					// Reads page 1 again on this thread. The list stays null until the read
					// returns, which MSG_OFFLINE_MORE_DATA checks for.
					if(_isEnterOfflineData){
						_offlinePage = 1;
						if(_offlineList != null && _offlineList.size() >0){
							_offlineList = null;
						}
						//离线数据初始化
						_offlineList = OfflineAskAnswer.getOfflineData(true, "", _offlinePage, "");
						handler.sendEmptyMessageDelayed(MSG_OFFLINE_DATA, 1000);
					}
					else {
						// Both flags are set first, so the list reply alone completes
						// MSG_SHOW_LIST_DATA. The expert strip is not requested again.
						_isRequestList = true;
						_isRequestRecommend = true; 
						if(_currentButtonType == TYPE_INDEX_NEW)
						{
							if(_isExpert)
							{
								_indexVipPage = 1;
								// The expert VIP list uses the all key, so its reply is drawn like
								// the full list.
								WebApi.getExpertVipNoAnswer(BabyIndexActivity.this, REQUEST_INDEX_ALL_ASKANSWERS, _uuid, _sid,_accessToken, _indexVipPage);
							}
							else
							{
								_indexNewPage = 1;
								WebApi.getIndexNewAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_NEW_ASKANSWERS, _indexNewPage);
							}
						}
						else if(_currentButtonType == TYPE_INDEX_ALL)
						{
							_indexAllPage = 1;						
							WebApi.getIndexAllAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_ALL_ASKANSWERS, _indexAllPage);
						}
					} 
				}
			}).start();			
		}
		else
		{			
			new Thread(new Runnable()
			{
				public void run() {
					if(_isEnterOfflineData){
						// The page is advanced before the read. With page 1 shown, the first
						// load-more reads page 2.
						_offlinePage += 1;
						searchMoreData();
					}
					else {
						// For non-experts the new tab has no load-more listener attached, so only
						// the expert case requests a page here.
						if(_currentButtonType == TYPE_INDEX_NEW)
						{							
							if(_isExpert)
							{
								_indexVipPage += 1;
								// Expert pages use the all-more key, so they are appended like
								// pages of the full list.
								WebApi.getExpertVipNoAnswer(BabyIndexActivity.this, REQUEST_INDEX_ALL_MORE_ASKANSWERS, _uuid, _sid,_accessToken, _indexVipPage);
							}
						}
						else if(_currentButtonType == TYPE_INDEX_ALL)
						{
							_indexAllPage += 1;						
							WebApi.getIndexAllAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_ALL_MORE_ASKANSWERS, _indexAllPage);
						}
					} 
				}
			}).start();	
		}
		return false;
	}
	
	/**
	 * Runs on the load-more thread. The page just read is posted: the handler appends its rows to
	 * _offlineList, and an empty page shows the "no more data" toast.
	 */
	private void searchMoreData() {
		ArrayList<OfflineAskAnswer> offlineList = OfflineAskAnswer.getOfflineData(true, "", _offlinePage, "");
		
		Message msg = new Message();
		msg.what = MSG_OFFLINE_MORE_DATA;
		msg.obj = offlineList;
		// Delivered after 1000 ms, the same delay as the first offline page.
		handler.sendMessageDelayed(msg, 1000);

	}
	
	
	/**
	 * Shows a cached bitmap at once. Otherwise it shows the default icon and, unless a download
	 * for the URL is already marked as requesting, starts one.
	 */
	public void showThumbnail(final String thumbnailUrl,final ImageView iconImageView) {
		if(thumbnailUrl != null && thumbnailUrl.length() != 0)
		{
			Bitmap bitmap = _imageCache.getImage(thumbnailUrl);
			if(bitmap != null)
			{
				iconImageView.setImageBitmap(bitmap);
				Utility.toRoundCorner(iconImageView, 15);
			}
			else 
			{
				int imageStatus = _imageCache.getImageStatus(thumbnailUrl);
				// 状态1表示正在下载
				if(imageStatus != ImageCache.IMAGESTATUS_REQUESTING)
				{
					// The URL is marked as requesting before the download starts, so a card
					// refresh in the meantime shows the default icon and does not start another
					// download.
					_imageCache.setImageStatus(thumbnailUrl, ImageCache.IMAGESTATUS_REQUESTING);
					iconImageView.setImageResource(R.drawable.icon_item_default);
					Utility.toRoundCorner(iconImageView, 15);
					WebImageApi.downloadImage(iconImageView, thumbnailUrl, new WebImageApi.ImageCallback(){	
						@Override
						public void imageLoaded(ImageView imageView, byte[] buffer,	String imageUrl) {
							try {
								// The image is decoded and rounded with radius 15, then stored
								// with status requested, so later calls take the cache path.
								Bitmap bitmap = Utility.toRoundCorner(
										BitmapFactory.decodeByteArray(buffer, 0, buffer.length), 15);
								_imageCache.setImageStatus(imageUrl, ImageCache.IMAGESTATUS_REQUESTED);
								_imageCache.setImage(imageUrl, bitmap);	
								if(iconImageView != null){
									iconImageView.setImageBitmap(bitmap);
								}							
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}																			
					});
				}
				else
				{
					iconImageView.setImageResource(R.drawable.icon_item_default);
					Utility.toRoundCorner(iconImageView, 15);
				}								
			}
		}
		else 
		{
			// A null or empty URL gets the default icon without a download.
			iconImageView.setImageResource(R.drawable.icon_item_default);
		}		
	}

	/**
	 * Switching tabs sets both flags so the list reply alone draws, opens the progress dialog,
	 * restyles the two buttons and loads page 1 of the chosen list. Tapping the tab already
	 * selected does nothing.
	 */
	class MyOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in onCreate, unboxed here for the comparison.
			int tag = (Integer)v.getTag();
			if(_currentButtonType != tag)
			{
				_isRequestList = true;
				_isRequestRecommend = true; 
				handler.sendEmptyMessage(Const.MSG_SHOW_PROGRESS);
				_currentButtonType = tag;
				Button indexNewBtn = (Button) findViewById(R.id.indexNewBtn);
				ImageView indexNewSelectImage = (ImageView) findViewById(R.id.indexNewBtn_select);
				Button indexAllBtn = (Button) findViewById(R.id.indexAllBtn);
				ImageView indexAllSelectImage = (ImageView) findViewById(R.id.indexAllBtn_select);
				if(_currentButtonType == TYPE_INDEX_NEW)
				{					
					indexNewBtn.setTextColor(getResources().getColor(R.color.index_btn_select_color));
					indexNewSelectImage.setVisibility(View.VISIBLE);
					indexAllBtn.setTextColor(getResources().getColor(R.color.index_btn_default_color));
					indexAllSelectImage.setVisibility(View.GONE);					
					if(_isExpert)
					{
						// The expert VIP list can be paged, so load-more is attached again.
						_listView.setOnMoreListener(BabyIndexActivity.this);
						_indexVipPage = 1;
						WebApi.getExpertVipNoAnswer(BabyIndexActivity.this, REQUEST_INDEX_ALL_ASKANSWERS, _uuid, _sid,_accessToken, _indexVipPage);
					}
					else
					{
						_listView.setOnMoreListener(null);
						_indexNewPage = 1;
						WebApi.getIndexNewAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_NEW_ASKANSWERS, _indexNewPage);
					}
				}
				else if(_currentButtonType == TYPE_INDEX_ALL)
				{					
					// The full list always supports load-more.
					_listView.setOnMoreListener(BabyIndexActivity.this);
					indexNewBtn.setTextColor(getResources().getColor(R.color.index_btn_default_color));
					indexNewSelectImage.setVisibility(View.GONE);
					indexAllBtn.setTextColor(getResources().getColor(R.color.index_btn_select_color));
					indexAllSelectImage.setVisibility(View.VISIBLE);					
					_indexAllPage = 1;						
					WebApi.getIndexAllAskAnswers(BabyIndexActivity.this, REQUEST_INDEX_ALL_ASKANSWERS, _indexAllPage);
				}															
			}
		}		
	}
	
	/**
	 * Carries the Weibo user id into the download callback, so the icon is saved under that user's
	 * path and MSG_SHOWTHUMBNAIL can rebuild the same path.
	 */
	class IndexUserIconCallback implements WebImageApi.ImageCallback{
		
		private long _weiboUserId;
		
		public IndexUserIconCallback(long userId){
			this._weiboUserId = userId;
		}
		
		@Override
		public void imageLoaded(ImageView imageView, byte[] imageBuffer, String imageUrl) {						
			// The icon is written under the user's id before posting MSG_SHOWTHUMBNAIL, so the handler can load
			// it from that path. The next MSG_SHOW_USERINFO then finds the file.
			Utility.saveFile(
					WeiboUser.getWeiboIconPath(_weiboUserId), imageBuffer);			
		    Message msg = new Message();
			msg.what = Const.MSG_SHOWTHUMBNAIL;
			msg.obj = imageView;
			Bundle bundle = new Bundle();
			bundle.putLong("userId", _weiboUserId);
			msg.setData(bundle);
			handler.sendMessage(msg);                
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The activity's own sign-on handler goes first. The adapter's handler is used only when
		// this activity has not started one.
		if (_mSsoHandler != null) {
			_mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}	
		else if(_adapter != null)
		{
			SsoHandler sso = _adapter._mSsoHandler;		
			if(sso != null){
				sso.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}	
}
