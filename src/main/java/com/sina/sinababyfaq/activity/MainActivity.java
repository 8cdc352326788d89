/*
 * Hosts the five bottom-bar tabs, each an activity started by intent inside a TabHost, and keeps
 * the bar's highlight in step with the shown tab. onCreate stores itself in a static instance and
 * builds the tabs and bar views. It then gets the Weibo client, marks the first start in
 * preferences, registers a connectivity receiver, and starts AppService after the bundled
 * databases are checked. Static helpers read the saved login from the "login_info" preferences for
 * other screens. onResume offers a dialog that opens wireless settings when there is no network.
 * onDestroy clears the instance, unregisters the receiver and stops AppService.
 */
package com.sina.sinababyfaq.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.sina.model.WeiboUser;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.receiver.ConnectionChangeReceiver;
import com.sina.sinababyfaq.service.AppService;
import com.sina.sinababyfaq.widget.MyDialog;
import com.sina.util.DBHelper;
import com.sina.util.UmengHelper;
import com.sina.util.Utility;
import com.sina.weibo.sso.Token;
import com.sina.weibo.sso.Weibo;

public class MainActivity extends TabActivity {
	/**
	 * These values are used both as view tags and as indexes into the five parallel arrays in
	 * MyOnclickListener and the tab order in initData, so they must stay 0 to 4 in that order.
	 */
	public static int MENU_TAB_INDEX = 0;
	public static int MENU_TAB_ANSWER = 1;
	public static int MENU_TAB_SEARCH = 2;
	public static int MENU_TAB_REFER = 3;
	public static int MENU_TAB_SETTING = 4;

	/**
	 * Set in onCreate and cleared in onDestroy. getCurrentInstance returns null whenever no
	 * MainActivity is alive, and showNetDialog checks this field before building a dialog.
	 */
	public static MainActivity _instance;

	TabHost _tabHost;
	TabHost.TabSpec _tabSpec;

	public LinearLayout _layoutIndex;
	public LinearLayout _layoutAnswer;
	public LinearLayout _layoutSearch;
	public LinearLayout _layoutRefer;
	public LinearLayout _layoutSetting;

	public ImageView _imgIndex;
	public ImageView _imgAnswer;
	public ImageView _imgSearch;
	public ImageView _imgRefer;
	public ImageView _imgSetting;

	public TextView _textIndex;
	public TextView _textAnswer;
	public TextView _textSearch;
	public TextView _textRefer;
	public TextView _textSetting;

	/**
	 * Holds the dialog that is currently shown, so a repeated showNetDialog call can dismiss it
	 * before showing a new one.
	 */
	public Dialog _netDialog;
	public static Weibo mWeibo;

	private ConnectionChangeReceiver _connectionChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_baby);
		Utility.addContext(this);

		_instance = this;

		initData();

		mWeibo = Weibo.getInstance(Weibo.app_key, Weibo.redirecturl);

		SharedPreferences setting = getSharedPreferences("phone",
				MODE_PRIVATE);
		// The default of false means a missing key is read as the first launch. The flag is then
		// stored as true, so later launches skip the write.
		boolean isFirstStart = setting.getBoolean("firststart", false);

		if (!isFirstStart) {
			SharedPreferences.Editor editor = setting.edit();
			editor.putBoolean("firststart", true);
			editor.commit();
		}
		// 注册接收网络监听变化的Receiver
		registerReceiver();

		startSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengHelper.onResume(this);

		// Runs on every resume, so the network dialog can appear again each time the screen
		// returns while offline.
		if (!Utility.checkNetwork()) {
			showNetDialog();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengHelper.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cleared before anything else, so getCurrentInstance stops returning this activity as
		// soon as its destruction begins.
		_instance = null;
		super.onDestroy();
		Utility.removeContext(this);

		// Undoes the registration made in onCreate.
		unregisterReceiver();

		AppService appService = AppService.getInstance();
		// getInstance can return null when the service is not running, so stopSelf is called only
		// on a live instance.
		if (appService != null)
			appService.stopSelf();
	}

	public static MainActivity getCurrentInstance() {
		return _instance;
	}

	public void startSync() {

		// Copies the bundled databases before any tab reads them (a read first would create them
		// empty, and the copy would be skipped), then starts the service off the main thread.
		DBHelper.checkDatabase();
		// Only the startService call moves to the worker thread; checkDatabase above has already
		// finished on the calling thread.
		new Thread(new Runnable() {
			public void run() {
				MainActivity.this.startService(new Intent(MainActivity.this, AppService.class));

			}
		}).start();

	}

	/**
	 * Returns a Token only when both uuid and accessToken are non-empty, with expiresIn defaulting
	 * to 0 when it is absent. Otherwise it returns null, which callers such as FeedBackActivity
	 * treat as not logged in.
	 */
	public static Token getXmlToken(Context context) {
		Token token = null;
		SharedPreferences sPreferences = context.getSharedPreferences(
				"login_info", 0);
		String uuid = sPreferences.getString("uuid", "");
		String accessToken = sPreferences.getString("accessToken", "");
		long expiresIn = sPreferences.getLong("expiresIn", 0);

		if (uuid.length() > 0 && accessToken.length() > 0) {
			token = new Token();
			token.setUuidString(uuid);
			token.setToken(accessToken);
			token.setExpiresIn(expiresIn);
		}
		return token;
	}
	
	/**
	 * Compares the current login uuid with the one last remembered in "login_info_private".
	 * Because getXmlToken only returns a token with a non-empty uuid, the else branch is reached
	 * only when nothing was remembered yet; it stores the uuid and returns false. For example, if
	 * "a" is stored and the login is now "b", the method returns true and stores "b", so the next
	 * call returns false. With no login it returns false and writes nothing.
	 */
	public static boolean isChangeUUID(Context context) {
		boolean isChangeUUID = false;
		SharedPreferences sPreferences = context.getSharedPreferences("login_info_private", 0);
		String oldUUID = sPreferences.getString("uuid", "");
	
		Token token = getXmlToken(context);
		if(token != null){
			String currentUUID = token.getUuidString();
			if(currentUUID.length() > 0 && oldUUID.length() > 0){
				if(currentUUID.equals(oldUUID)){
					isChangeUUID = false;
				}else{
					isChangeUUID = true;
					sPreferences = context.getSharedPreferences("login_info_private", 0);
					SharedPreferences.Editor editor = sPreferences.edit();
					editor.putString("uuid", token.getUuidString());
					editor.commit(); 
				}
			}else{
				isChangeUUID = false;
				sPreferences = context.getSharedPreferences("login_info_private", 0);
				SharedPreferences.Editor editor = sPreferences.edit();
				editor.putString("uuid", token.getUuidString());
				editor.commit(); 
			}
		}
		return isChangeUUID;
	}

	/**
	 * Returns a cached user only when the id is above 0 and both the name and icon URL are
	 * non-empty; otherwise it returns null.
	 */
	public WeiboUser getCacheWeiboUserInfo() {
		WeiboUser weiboUser = null;
		SharedPreferences sPreferences = getSharedPreferences("weibo_userinfo",
				0);
		Long weiboUserId = sPreferences.getLong("weiboUserId", 0L);
		String userName = sPreferences.getString("userName", "");
		String userIconUrl = sPreferences.getString("userIconUrl", "");

		if (weiboUserId > 0 && userName.length() > 0
				&& userIconUrl.length() > 0) {
			weiboUser = new WeiboUser();
			weiboUser.id = weiboUserId;
			weiboUser.name = userName;
			weiboUser.userIconUrl = userIconUrl;
		}
		return weiboUser;
	}
	public void initData() {
		_tabHost = getTabHost();

		// Tabs are added in the same order as the MENU_TAB constants, so TabHost indexes 0 to 4
		// match them. The tags "index", "answer" and the rest are the ones setCurrentTabByTag uses
		// below.
		_tabHost.addTab(_tabHost.newTabSpec("index").setIndicator("Index")
				.setContent(new Intent(this, BabyIndexActivity.class)));

		_tabHost.addTab(_tabHost
				.newTabSpec("answer")
				.setIndicator("Answer")
				.setContent(new Intent(this, AnswerPersonActivity.class)));
		_tabHost.addTab(_tabHost.newTabSpec("search").setIndicator("Search")
				.setContent(new Intent(this, SearchActivity.class)));

		_tabHost.addTab(_tabHost.newTabSpec("refer").setIndicator("Refer")
				.setContent(new Intent(this, ReferActivity.class)));

		_tabHost.addTab(_tabHost
				.newTabSpec("setting")
				.setIndicator("Setting")
				.setContent(new Intent(this, SettingCenterActivity.class)));

		_imgIndex = (ImageView) findViewById(R.id.img_index);
		_imgAnswer = (ImageView) findViewById(R.id.img_answer);
		_imgSearch = (ImageView) findViewById(R.id.img_search);
		_imgRefer = (ImageView) findViewById(R.id.img_refer);
		_imgSetting = (ImageView) findViewById(R.id.img_settings);

		_textIndex = (TextView) findViewById(R.id.text_index);
		_textAnswer = (TextView) findViewById(R.id.text_answer);
		_textSearch = (TextView) findViewById(R.id.text_search);
		_textRefer = (TextView) findViewById(R.id.text_refer);
		_textSetting = (TextView) findViewById(R.id.text_settingCenter);

		_layoutIndex = (LinearLayout) findViewById(R.id.index_layout);
		// Index starts selected to match the TabHost's first tab. The selected flag is also what
		// makes MyOnclickListener ignore a tap on the tab already shown.
		_layoutIndex.setSelected(true);
		_layoutIndex.setTag(MENU_TAB_INDEX);
		_layoutIndex.setOnClickListener(new MyOnclickListener());

		_layoutAnswer = (LinearLayout) findViewById(R.id.answer_layout);
		_layoutAnswer.setSelected(false);
		_layoutAnswer.setTag(MENU_TAB_ANSWER);
		_layoutAnswer.setOnClickListener(new MyOnclickListener());

		_layoutSearch = (LinearLayout) findViewById(R.id.search_layout);
		_layoutSearch.setSelected(false);
		_layoutSearch.setTag(MENU_TAB_SEARCH);
		_layoutSearch.setOnClickListener(new MyOnclickListener());

		_layoutRefer = (LinearLayout) findViewById(R.id.refer_layout);
		_layoutRefer.setSelected(false);
		_layoutRefer.setTag(MENU_TAB_REFER);
		_layoutRefer.setOnClickListener(new MyOnclickListener());

		_layoutSetting = (LinearLayout) findViewById(R.id.settings_layout);
		_layoutSetting.setSelected(false);
		_layoutSetting.setTag(MENU_TAB_SETTING);
		_layoutSetting.setOnClickListener(new MyOnclickListener());
	}

	public int getCurrentTab() {
		// Returns 0 if called before initData has set _tabHost.
		if (_tabHost != null)
			return _tabHost.getCurrentTab();
		else
			return 0;
	}

	public void showNetDialog() {
		// Builds nothing when no MainActivity is alive or this one is finishing.
		if (_instance != null && !_instance.isFinishing()) {
			if ((_netDialog != null) && _netDialog.isShowing()) {
				_netDialog.dismiss();
				_netDialog = null;
			}
			MyDialog builder = new MyDialog(this)
					.setTitle(R.string.net_check_title)
					.setMessage(R.string.check_net_text);

			builder.setPositiveButton(R.string.setting_text,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			_netDialog = builder.create(null);
			_netDialog.show();
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		_connectionChangeReceiver = new ConnectionChangeReceiver();
		registerReceiver(_connectionChangeReceiver, filter);
	}

	/** 注销网络监听变化的BroadcastReceiver */
	private void unregisterReceiver() {
		unregisterReceiver(_connectionChangeReceiver);
	}

	/**
	 * Switches tabs from the bottom bar. It resets all five entries to their normal icon, visible
	 * label and transparent background, then marks the tapped one. For example, tapping Search
	 * (tag 2) hides its label, sets the bottom_bar_select background and the pressed search icon,
	 * and shows the "search" tab.
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			boolean isSelected = v.isSelected();
			// A tap on the entry that is already selected changes nothing.
			if (!isSelected) {
				TextView textViewArray[] = new TextView[] { _textIndex,
						_textAnswer, _textSearch, _textRefer, _textSetting };

				ImageView imageViewArray[] = new ImageView[] { _imgIndex,
						_imgAnswer, _imgSearch, _imgRefer, _imgSetting };

				LinearLayout linearLayoutArray[] = new LinearLayout[] {
						_layoutIndex, _layoutAnswer, _layoutSearch,
						_layoutRefer, _layoutSetting };

				// Normal icons listed in the same order as the view arrays, so index i resets
				// entry i.
				int imageResIdArray[] = new int[] { R.drawable.tab_index_normal,
						R.drawable.tab_answer_normal,
						R.drawable.tab_search_normal,
						R.drawable.tab_guide_normal,
						R.drawable.tab_settings_normal };
				for (int i = 0; i < linearLayoutArray.length; i++) {
					linearLayoutArray[i].setSelected(false);
					imageViewArray[i].setImageResource(imageResIdArray[i]);
					textViewArray[i].setVisibility(View.VISIBLE);
					linearLayoutArray[i]
							.setBackgroundResource(R.color.transparent);
				}
				v.setSelected(true);
				// The tag is used directly as an array index, which relies on the MENU_TAB values
				// being 0 to 4.
				textViewArray[tag].setVisibility(View.GONE);
				linearLayoutArray[tag]
						.setBackgroundResource(R.color.bottom_bar_select);
				
				if (tag == MENU_TAB_INDEX) {
					_imgIndex.setImageResource(R.drawable.tab_index_pressed);
					_tabHost.setCurrentTabByTag("index");
				} else if (tag == MENU_TAB_ANSWER) {
					_imgAnswer.setImageResource(R.drawable.tab_answer_pressed);
					_tabHost.setCurrentTabByTag("answer");
				} else if (tag == MENU_TAB_SEARCH) {
					_imgSearch.setImageResource(R.drawable.tab_search_pressed);
					_tabHost.setCurrentTabByTag("search");
				} else if (tag == MENU_TAB_REFER) {
					_imgRefer.setImageResource(R.drawable.tab_guide_pressed);
					_tabHost.setCurrentTabByTag("refer");
				} else if (tag == MENU_TAB_SETTING) {
					_imgSetting
							.setImageResource(R.drawable.tab_settings_pressed);
					_tabHost.setCurrentTabByTag("setting");
				}
			}
		}
	}
}
