/*
 * Drives a user center screen: it shows the logged-in user's name, icon and counts of asked and
 * collected questions, and lets the user pick one of three stage pages and save the date, name and
 * gender values that go with it. onResume calls showSettingCenterInfo when the network is up,
 * which fires count requests through WebApi and schedules handler messages; RequestComplete and
 * RequestError forward results to that same handler, which updates the views. The finish button
 * switches between a view mode and an edit mode through its tag, and _currentSettingState gates
 * the stage, date-type and gender listeners, so code that calls performClick must set it true
 * first and reset it afterwards. Saved stage data goes both to the server and to the
 * "setting_center_info" preferences, which showJieduanSettingInfo reads back on the next refresh.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.sina.model.JsonResult;
import com.sina.model.WeiboUser;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.core.WebImageApi;
import com.sina.sinababyfaq.widget.MyDialog;
import com.sina.ui.wheelview.NumericWheelAdapter;
import com.sina.ui.wheelview.OnWheelChangedListener;
import com.sina.ui.wheelview.WheelView;
import com.sina.util.Const;
import com.sina.util.Setting;
import com.sina.util.SharedPreKeeper;
import com.sina.util.Utility;
import com.sina.weibo.sso.CustomAuthDialogListener;
import com.sina.weibo.sso.SsoHandler;
import com.sina.weibo.sso.Token;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Suppresses the lint warning for the non-static anonymous Handler in the handler field, which
 * holds a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SettingCenterActivity extends MainTabBaseActivity implements AsyncRequest,OnEditorActionListener
{
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no screen is
	 * alive.
	 */
	private static SettingCenterActivity _instance = null;

	/**
	 * Stage tags double as indexes into the button, layout and check-image arrays in
	 * MyCenterBtnClickListener, so they must stay 0, 1 and 2 in the same order as those arrays.
	 */
	public static final int CENTER_BUTTON_PREPARE = 0;
	public static final int CENTER_BUTTON_ING = 1;
	public static final int CENTER_BUTTON_ED = 2;
	
	/**
	 * Gender tags are both the stored gender value and, minus one, the index into the gender check
	 * images: tag 2 shows image index 1.
	 */
	public static final int GENDER_LAYOUT_NAN = 1;
	public static final int GENDER_LAYOUT_NV = 2;
	
	/**
	 * Finish-button tags: SETTING_SET_TAG means the next click enters edit mode,
	 * SETTING_FINISH_TAG means the next click saves.
	 */
	private static final int SETTING_SET_TAG = 12;
	private static final int SETTING_FINISH_TAG = 13;
	
	private static final int BOTTOM_BUTTON_TAG_2 = 10;
	private static final int BOTTOM_BUTTON_TAG_3 = 11;

	/**
	 * Date-type tags index the two-button arrays in MyLayout2ButtonClickListener and are copied
	 * into _currentBaobaoDateType, which the date picker's confirm step compares against
	 * LAYOUT2_BUTTON_YUE_TAG.
	 */
	private static final int LAYOUT2_BUTTON_EDC_TAG = 0;
	private static final int LAYOUT2_BUTTON_YUE_TAG = 1;
	
	private LinearLayout _center_layout_Btn1;
	private LinearLayout _center_layout_Btn2;
	private LinearLayout _center_layout_Btn3;
	
	private LinearLayout _layout1;
	private LinearLayout _layout2;
	private LinearLayout _layout3;


	private ImageView _imageVCheck1;
	private ImageView _imageVCheck2;
	private ImageView _imageVCheck3;

	private Button _bottomLayout2_selectDateTextBtn;
	private Button _layout2_edcDateBtn;
	private Button _layout2_yueDateBtn;

	private Button _bottomLayout3_selectDateTextBtn;
	private Button _genderBtnNan;
	private Button _genderBtnNv;
	private EditText _nameInputEditText;
	
	private ImageView _genderImageNan;
	private ImageView _genderImageNv;
	
	private LinearLayout _finishBtn;
	
	private SsoHandler _mSsoHandler;
	
	/**
	 * Sent as the gender form field and stored under "gender"; only MyGenderButtonClickListener
	 * changes it.
	 */
	private int _currentGender = 1;//默认为男性
	private int _currentBaobaoDateType = 0;//默认为预计产期
	
	/**
	 * Placeholder text of both date buttons; the save and picker code compare button text to it to
	 * tell whether a date has been picked yet.
	 */
	private static final String SELECT_DATE_STR_DEFAULT = "点击选择日期";
	private boolean _currentSettingState = false;//false表示没有处于修改设置状态，true表示处于修改设置状态
	/**
	 * Year wheel range; wheel index i maps to year START_YEAR + i, so index 0 is START_YEAR
	 * itself.
	 */
	private static int START_YEAR = 1990;
	private static int END_YEAR = 2100;
	
	
	/**
	 * Request keys passed to WebApi and handed back as the context argument of RequestComplete and
	 * RequestError, which dispatch on them with equals.
	 */
	public static final String REQUEST_SET_CENTER = "request_set_center";
	public static final String REQUEST_GET_ASK_COUNT = "request_get_ask_count";
	public static final String REQUEST_GET_COLLECT_COUNT = "request_get_collect_count";
	public static final String REQUEST_GET_USERINFO = "request_get_userinfo";
	/** 收藏的问答*/
	public static final int TYPE_ASKANSWER_COLLECT = 100;
	/** 提出的问题*/
	public static final int TYPE_ASKANSWER_ASK = 101;
	/** 相关的问答*/
	public static final int TYPE_RELATIVE_ASKANSWER = 102;
	/** 显示用户头像*/
	public static final int TYPE_USER_ICON = 103;
	/** 筛选列表*/
	public static final int TYPE_ASKANSWER_ASK_SHAIXUAN = 104;
	/** 专家列表*/
	public static final int TYPE_ASKANSWER_EXPERT = 105;
	
	/**
	 * Switches the visible stage page: hides all three layouts and check images, then shows the
	 * ones at the clicked view's tag index.
	 */
	class MyCenterBtnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Once any stage is selected, clicks outside edit mode are ignored; with nothing
			// selected yet, the first click goes through even in view mode.
			if((_center_layout_Btn1.isSelected() || _center_layout_Btn2.isSelected() || _center_layout_Btn3.isSelected()) && _currentSettingState != true)
			{
				return;
			}
			
			int tag = (Integer) v.getTag();
			boolean isSelected = v.isSelected();
			// Clicking the stage that is already selected does nothing, so its form is not reset.
			if(!isSelected)
			{
				LinearLayout[] btns = {_center_layout_Btn1,_center_layout_Btn2,_center_layout_Btn3};
				LinearLayout[] layouts = {_layout1,_layout2,_layout3};
				
				ImageView[] imageChecks = {_imageVCheck1,_imageVCheck2,_imageVCheck3};
				
				for(int i=0;i<layouts.length;i++)
				{
					btns[i].setSelected(false);
					layouts[i].setVisibility(View.GONE);
					imageChecks[i].setVisibility(View.GONE);
				}
				
				v.setSelected(true);
				layouts[tag].setVisibility(View.VISIBLE);
				imageChecks[tag].setVisibility(View.VISIBLE);
				
				// Entering the second page selects the first date type by a simulated click, which
				// takes effect only while _currentSettingState is true and then resets
				// _currentBaobaoDateType to 0.
				if(tag == CENTER_BUTTON_ING)
				{
					_layout2_edcDateBtn.performClick();
				}
				
			}
		}

	}

	/**
	 * Chooses between the two date types on the second page; the chosen tag is kept in
	 * _currentBaobaoDateType for the date picker's confirm step.
	 */
	class MyLayout2ButtonClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(_currentSettingState != true)
			{
				return;
			}
			
			
			int tag = (Integer) v.getTag();

			Button[] btns = { _layout2_edcDateBtn, _layout2_yueDateBtn };
			// The two check images are looked up on each click rather than cached in fields.
			ImageView edcImage = (ImageView) SettingCenterActivity.this.findViewById(R.id.layout2_myEdcDate_btn_select);
			ImageView yueImage = (ImageView) SettingCenterActivity.this.findViewById(R.id.layout2_myYueDate_btn_select);
			ImageView[] images = { edcImage, yueImage };
			for (int i = 0; i < btns.length; i++) 
			{
				btns[i].setSelected(false);
				images[i].setVisibility(View.GONE);
			}
			images[tag].setVisibility(View.VISIBLE);
			v.setSelected(true);

			_currentBaobaoDateType = tag;
		}
	}
	
	class MyGenderButtonClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			if(_currentSettingState != true)
			{
				return;
			}
			
			int tag = (Integer) v.getTag();
			boolean isSelected = v.isSelected();
			if(!isSelected)
			{
				Button[] btns = {_genderBtnNan,_genderBtnNv};
				ImageView[] imageChecks = {_genderImageNan,_genderImageNv};
				for(int i=0;i<btns.length;i++)
				{
					btns[i].setSelected(false);
					imageChecks[i].setVisibility(View.GONE);
				}
				v.setSelected(true);
				// Gender tags are 1 and 2, so tag-1 gives image index 0 or 1.
				imageChecks[tag-1].setVisibility(View.VISIBLE);
				if(tag == GENDER_LAYOUT_NAN)
				{
					_currentGender = 1;
				}
				else if(tag == GENDER_LAYOUT_NV)
				{
					_currentGender = 2;
				}
			}
		}
	}
	
	/**
	 * Handles the user icon and the ask and collect rows; without a stored token every tap starts
	 * SSO authorization instead.
	 */
	class MyOnclickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Token xmlToken = MainActivity.getXmlToken(SettingCenterActivity.this);
			if(xmlToken != null)
			{
				int tag = (Integer) v.getTag();
				if(tag == TYPE_USER_ICON)
				{
					// With a token, the icon tap opens the logout confirmation dialog.
					showCustomDialog();
				}
				else
				{
					String uid = xmlToken.getUuidString();
					// Opens the list screen with the user id and the list type; for a tag other
					// than the two list types no type extra is added.
					Intent intent = new Intent(SettingCenterActivity.this,AllAskAnswerActivity.class);
					intent.putExtra("uid", uid);
					if(tag == TYPE_ASKANSWER_COLLECT)
					{
						intent.putExtra("type", TYPE_ASKANSWER_COLLECT);
					}
					else if(tag == TYPE_ASKANSWER_ASK)
					{
						intent.putExtra("type", TYPE_ASKANSWER_ASK);
					}
					startActivity(intent);
				}
			}
			else
			{
				// The handler is kept in a field so onActivityResult can pass the authorization
				// result back to it.
				SettingCenterActivity.this._mSsoHandler = new SsoHandler(SettingCenterActivity.this, MainActivity.mWeibo);
				SettingCenterActivity.this._mSsoHandler.authorize(new CustomAuthDialogListener(SettingCenterActivity.this));
			}
				
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_setting_center); 
		
		_instance = this;
		
		Utility.addContext(this);
		
		initViews();
	}


	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		_instance = null;
		
		Utility.removeContext(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Offline, only the offline layout is shown and no requests or refreshes run; online, the
		// center is refreshed on every resume, not just the first.
		LinearLayout offlineLayout = (LinearLayout) this.findViewById(R.id.offlineLayout);
		LinearLayout lineLayout = (LinearLayout) this.findViewById(R.id.lineLayout);
		
		if(Utility.checkNetwork())
		{
			offlineLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.VISIBLE);
			
			this.showSettingCenterInfo();
		}
		else
		{
			offlineLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.GONE);
		}
	}

	public static SettingCenterActivity getInstance()
	{
		return _instance;
	}
	
	/**
	 * Public with a single View parameter, the signature an onClick attribute in a layout needs.
	 */
	public void SettingButton(View v){
		Intent intent = new Intent(this,SettingActivity.class);
		this.startActivity(intent);
	}
	
	public void BtnSelectDate(View v)
	{
		// Date picking only opens in edit mode, and the picker is shown through the
		// MSG_SHOW_DATEPICKER handler message rather than called directly.
		if(this._currentSettingState == true)
		{
			this.handler.sendEmptyMessage(MSG_SHOW_DATEPICKER);//发送通知弹出日期选择框
		}
	}
	
	/**
	 * With a token, starts both count requests, schedules the stage restore and shows cached user
	 * info through the handler; without one, resets the header to a logged-out state and shows the
	 * first stage page.
	 */
	private void showSettingCenterInfo()
	{
		ImageView userCenter_icon = (ImageView)this.findViewById(R.id.userCenter_icon);
		
		Token xmlToken = MainActivity.getXmlToken(this);
		if(xmlToken != null)
		{
			// The stored uid string must parse as a long for the count requests.
			long uuid = Long.parseLong(xmlToken.getUuidString());
			
			WebApi.getMyCollectList(this,SettingCenterActivity.REQUEST_GET_COLLECT_COUNT,uuid,1,false);//获取收藏列表
			WebApi.getMyAskList(this,SettingCenterActivity.REQUEST_GET_ASK_COUNT,uuid,"",1,false);//获取提问列表
			// showJieduanSettingInfo runs from the handler about 1000 ms later, not inline.
			this.handler.sendEmptyMessageDelayed(MSG_SHOW_JIEDUAN_SETTINGINFO, 1000);
			
			// Only cached user info is shown; nothing is fetched here when the cache is empty.
			WeiboUser weiboUser = MainActivity.getCurrentInstance().getCacheWeiboUserInfo();
			if(weiboUser != null)
			{
				Message msg = new Message();
				msg.obj = weiboUser;
				msg.what = MSG_SHOW_USERINFO;
				handler.sendMessage(msg);
			}
			
		}
		else
		{
			TextView userNameText = (TextView)this.findViewById(R.id.userCenter_user_name);
			userNameText.setText("未登录");
			userCenter_icon.setImageResource(R.drawable.weibo_icon_default);
			Utility.convertImageViewToRound(userCenter_icon);
			
			TextView askCountText = (TextView)this.findViewById(R.id.userCenter_askcount_textview);
			askCountText.setText("0");
			
			TextView collectCountText = (TextView)this.findViewById(R.id.userCenter_collectcount_textview);
			collectCountText.setText("0");
					
			TextView textView1 = (TextView)this.findViewById(R.id.settingTopTextView);
			textView1.setText("设置");
			
			TextView textView2 = (TextView)this.findViewById(R.id.settingBottomTextView);
			textView2.setText("阶段");
			
			//以下为设置类
			_currentSettingState = true;//改变当前状态为可设置状态
			_center_layout_Btn1.performClick();//跳到第一个设置页
			_currentSettingState = false;//改变当前状态为不可设置状态
			
			// Leaves the finish button in view mode so its next tap enters edit mode rather than
			// saving.
			this._finishBtn.setTag(SETTING_SET_TAG);
		}
	}
	
	/**
	 * Restores the saved stage page and its fields from preferences, then leaves the screen in
	 * view mode with the finish button set to enter edit mode.
	 */
	private void showJieduanSettingInfo()
	{
		// The stage comes from SharedPreKeeper while the field values come from
		// "setting_center_info"; a missing value falls back to the placeholder date, the default
		// name or gender 1.
		SharedPreferences shared = this.getSharedPreferences("setting_center_info", MODE_PRIVATE);
		int state = SharedPreKeeper.getCurrentJieduanState(this);
		
		_currentSettingState = true;//改变当前状态为可设置状态
		// A state other than 0, 1 or 2 selects no page but still resets the labels and the finish
		// tag below.
		if(state == 0)
		{
			_center_layout_Btn1.performClick();//跳到第一个设置页
		}
		else if(state == 1)
		{
			// Clicking page 2 also reselects the first date type through MyCenterBtnClickListener.
			_center_layout_Btn2.performClick();//跳到第二个设置页
			String edc_date = shared.getString("edc_date", SELECT_DATE_STR_DEFAULT);
			this._bottomLayout2_selectDateTextBtn.setText(edc_date);
		}
		else if(state == 2)
		{
			_center_layout_Btn3.performClick();//跳到第三个设置页
			String name = shared.getString("name","宝宝");
			String birthDate = shared.getString("birth_date", SELECT_DATE_STR_DEFAULT);
			int gender = shared.getInt("gender", 1);
			
			_nameInputEditText.setText(name);
			// The name field stays locked until the finish button enters edit mode.
			_nameInputEditText.setFocusable(false);
			_nameInputEditText.setFocusableInTouchMode(false);
			this._bottomLayout3_selectDateTextBtn.setText(birthDate);
			// These clicks run while _currentSettingState is still true, so the listener applies
			// them; a gender other than 1 or 2 leaves the current selection as it is.
			if(gender == 1)
			{
				this._genderBtnNan.performClick();
			}
			else if(gender == 2)
			{
				this._genderBtnNv.performClick();
			}
		}
		
		_currentSettingState = false;//改变当前状态为不可设置状态
		TextView textView1 = (TextView)this.findViewById(R.id.settingTopTextView);
		textView1.setText("修改");
		
		TextView textView2 = (TextView)this.findViewById(R.id.settingBottomTextView);
		textView2.setText("阶段");
		
		this._finishBtn.setTag(SETTING_SET_TAG);
	}
	
	
	/**
	 * Finds the views, tags them and attaches listeners; every click handler casts its view's tag
	 * to Integer, so each tag must be set here before a click can arrive.
	 */
	private void initViews()
	{
		LinearLayout collectLayout = (LinearLayout) this.findViewById(R.id.collectLayout);
		collectLayout.setTag(TYPE_ASKANSWER_COLLECT);
		collectLayout.setOnClickListener(new MyOnclickListener());//点击跳转到收藏页面
		
		LinearLayout askLayout = (LinearLayout) this.findViewById(R.id.askLayout);
		askLayout.setTag(TYPE_ASKANSWER_ASK);
		askLayout.setOnClickListener(new MyOnclickListener());//点击跳转到我的问题页面
		
		ImageView userCenter_icon = (ImageView)this.findViewById(R.id.userCenter_icon);
		userCenter_icon.setTag(TYPE_USER_ICON);
		userCenter_icon.setOnClickListener(new MyOnclickListener());
		
		_layout1 = (LinearLayout) this.findViewById(R.id.center_bottom1_layout);
		_layout2 = (LinearLayout) this.findViewById(R.id.center_bottom2_layout);
		_layout3 = (LinearLayout) this.findViewById(R.id.center_bottom3_layout);
		
		_imageVCheck1 = (ImageView) this.findViewById(R.id.user_select1_check);
		_imageVCheck2 = (ImageView) this.findViewById(R.id.user_select2_check);
		_imageVCheck3 = (ImageView) this.findViewById(R.id.user_select3_check);
		
		//初始化数据
		_center_layout_Btn1 = (LinearLayout) this.findViewById(R.id.center_btn1_layout);
		_center_layout_Btn1.setTag(CENTER_BUTTON_PREPARE);
		_center_layout_Btn1.setOnClickListener(new MyCenterBtnClickListener());
		
		_center_layout_Btn2 = (LinearLayout) this.findViewById(R.id.center_btn2_layout);
		_center_layout_Btn2.setTag(CENTER_BUTTON_ING);
		_center_layout_Btn2.setOnClickListener(new MyCenterBtnClickListener());
		
		_center_layout_Btn3 = (LinearLayout) this.findViewById(R.id.center_btn3_layout);
		_center_layout_Btn3.setTag(CENTER_BUTTON_ED);
		_center_layout_Btn3.setOnClickListener(new MyCenterBtnClickListener());
		
		
		_nameInputEditText = (EditText) this.findViewById(R.id.nameInput_eidt);
		// Shows the soft keyboard when the name field gains focus and hides it when focus leaves,
		// which onEditorAction triggers by clearing focus.
		_nameInputEditText.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					// 表示现在需要获取焦点
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
					imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				}
				else
				{
					// 表示需要失去焦点
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
				}
			}
		});
		_nameInputEditText.setOnEditorActionListener(this);
		
		_finishBtn = (LinearLayout) this.findViewById(R.id.center_btn4_layout);
		// Starts in view mode, so the first click enters edit mode.
		_finishBtn.setTag(SETTING_SET_TAG);
		_finishBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				MyApplication app = (MyApplication) SettingCenterActivity.this.getApplication();
				// Both modes need the network and a token; without a token the click starts
				// authorization and changes no state.
				if(!Utility.checkNetwork())
				{
					app.showToast("请检查网络!");
					return;
				}
				
				Token xmlToken = MainActivity.getXmlToken(SettingCenterActivity.this);
				if(xmlToken == null)
				{
					SettingCenterActivity.this._mSsoHandler = new SsoHandler(SettingCenterActivity.this, MainActivity.mWeibo);
					SettingCenterActivity.this._mSsoHandler.authorize(new CustomAuthDialogListener(SettingCenterActivity.this));
					return;
				}
				
				int tag = (Integer) v.getTag();
				// Edit mode: the labels switch to the finish wording, the listeners are unlocked
				// and the name field becomes editable.
				if(tag == SETTING_SET_TAG)
				{
					_finishBtn.setTag(SETTING_FINISH_TAG);
					TextView textView1 = (TextView)SettingCenterActivity.this.findViewById(R.id.settingTopTextView);
					textView1.setText("设置");
					
					TextView textView2 = (TextView)SettingCenterActivity.this.findViewById(R.id.settingBottomTextView);
					textView2.setText("完成");
					
					_currentSettingState = true;//改变当前状态为可设置状态
					
					SettingCenterActivity.this._nameInputEditText.setFocusable(true);
					SettingCenterActivity.this._nameInputEditText.setFocusableInTouchMode(true);
				}
				else if(tag == SETTING_FINISH_TAG)
				{
					// Save: the selected stage decides which fields are sent and stored, and each
					// branch clears the previous stage data through SharedPreKeeper before writing
					// the new "state" value.
					String uid = xmlToken.getUuidString();
					String tokenStr = xmlToken.getToken();
					if(_center_layout_Btn1.isSelected())//如果是孕前期
					{
						// The first stage is saved only locally, so its success toast shows right
						// away instead of through MSG_SHOWTOAST.
						SharedPreKeeper.clearJieduanInfo(SettingCenterActivity.this);
						SharedPreferences shared = getSharedPreferences("setting_center_info", MODE_PRIVATE);
						Editor editor = shared.edit();
						editor.putInt("state", 0);
						editor.commit();
						
						app.showToast("保存成功!");
					}
					else if(_center_layout_Btn2.isSelected())//如果是孕后期
					{
						String edc_date = _bottomLayout2_selectDateTextBtn.getText().toString().trim();
						// Saving stops while the date button still shows the placeholder, leaving
						// edit mode on so the user can pick a date.
						if(edc_date.equals(SELECT_DATE_STR_DEFAULT))
						{
							app.showToast("请选择日期!");
							return;
						}
						HashMap<String,String> data = new HashMap<String, String>();
						data.put("uid", uid);
						data.put("access_token", tokenStr);
						data.put("edc_date", edc_date);
						// The local write below does not wait for the server; the server reply
						// only decides which toast MSG_SHOWTOAST shows.
						WebApi.postData(Setting.getHttpApi_SetCenterInfo(), data,SettingCenterActivity.this,SettingCenterActivity.REQUEST_SET_CENTER);
						
						SharedPreKeeper.clearJieduanInfo(SettingCenterActivity.this);
						SharedPreferences shared = getSharedPreferences("setting_center_info", MODE_PRIVATE);
						Editor editor = shared.edit();
						editor.putString("edc_date", edc_date);
						editor.putInt("state", 1);
						editor.commit();
						
					}
					else if(_center_layout_Btn3.isSelected())//如果是哺乳期
					{
						String birth_date = _bottomLayout3_selectDateTextBtn.getText().toString().trim();
						String babyName = _nameInputEditText.getText().toString().trim();
						if(birth_date.equals(SELECT_DATE_STR_DEFAULT))
						{
							app.showToast("请选择出生日期!");
							return;
						}
						
						HashMap<String,String> data = new HashMap<String, String>();
						data.put("uid", uid);
						data.put("access_token", tokenStr);
						// Unlike the second stage, this post also sends is_android, baby_name and
						// gender.
						data.put("is_android", "1");
						data.put("birth_date", birth_date);
						data.put("baby_name", babyName);
						data.put("gender", String.valueOf(_currentGender));
						WebApi.postData(Setting.getHttpApi_SetCenterInfo(), data,SettingCenterActivity.this,SettingCenterActivity.REQUEST_SET_CENTER);
						
						SharedPreKeeper.clearJieduanInfo(SettingCenterActivity.this);
						SharedPreferences shared = getSharedPreferences("setting_center_info", MODE_PRIVATE);
						Editor editor = shared.edit();
						editor.putString("birth_date", birth_date);
						editor.putString("name", babyName);
						editor.putInt("gender", _currentGender);
						editor.putInt("state", 2);
						editor.commit();
					}
					
					// Back to view mode; the early returns above skip this, so a missing date
					// keeps edit mode on.
					_currentSettingState = false;//改变当前状态为不可设置状态
					
					_nameInputEditText.setFocusable(false);
					_nameInputEditText.setFocusableInTouchMode(false);
					
					TextView textView1 = (TextView)SettingCenterActivity.this.findViewById(R.id.settingTopTextView);
					textView1.setText("修改");
					
					TextView textView2 = (TextView)SettingCenterActivity.this.findViewById(R.id.settingBottomTextView);
					textView2.setText("阶段");
					
					_finishBtn.setTag(SETTING_SET_TAG);
				}
				//Tag==12 显示修改按钮
				//Tag==13 显示完成按钮
			}
		});
		
		
		
		// Second-stage date button; its text holds the picked date or the placeholder and is what
		// the save step posts.
		_bottomLayout2_selectDateTextBtn = (Button) this.findViewById(R.id.bottomLayout2_selectDateText);
		_bottomLayout2_selectDateTextBtn.setTag(BOTTOM_BUTTON_TAG_2);
		_layout2_edcDateBtn = (Button) this.findViewById(R.id.layout2_myEdcDate_btn);
		_layout2_yueDateBtn = (Button) this.findViewById(R.id.layout2_myYueDate_btn);
		// The first date type and the first gender start selected, matching the initial values of
		// _currentBaobaoDateType and _currentGender.
		_layout2_edcDateBtn.setSelected(true);
		_layout2_edcDateBtn.setTag(LAYOUT2_BUTTON_EDC_TAG);
		_layout2_yueDateBtn.setTag(LAYOUT2_BUTTON_YUE_TAG);
		_layout2_edcDateBtn.setOnClickListener(new MyLayout2ButtonClickListener());
		_layout2_yueDateBtn.setOnClickListener(new MyLayout2ButtonClickListener());
		
		
		_bottomLayout3_selectDateTextBtn = (Button) this.findViewById(R.id.bottomLayout3_selectDateText);
		_bottomLayout3_selectDateTextBtn.setTag(BOTTOM_BUTTON_TAG_3);
		_genderBtnNan = (Button) this.findViewById(R.id.gender_btn_nan);
		_genderBtnNv = (Button) this.findViewById(R.id.gender_btn_nv);
		_genderBtnNan.setSelected(true);
		_genderBtnNan.setTag(GENDER_LAYOUT_NAN);
		_genderBtnNan.setOnClickListener(new MyGenderButtonClickListener());
		_genderBtnNv.setSelected(false);
		_genderBtnNv.setTag(GENDER_LAYOUT_NV);
		_genderBtnNv.setOnClickListener(new MyGenderButtonClickListener());
		
		_genderImageNan = (ImageView) this.findViewById(R.id.gender_imageCheck_nan);
		_genderImageNv = (ImageView) this.findViewById(R.id.gender_imageCheck_nv);
	}

	/**
	 * 清空保存的所有数据
	 */
	private void deleteShareXml()
	{
		// Clears the login, user info and expert preference files, then the stage data.
		SharedPreferences shared_login = getSharedPreferences("login_info", MODE_PRIVATE);
		Editor editor_login = shared_login.edit();
		
		//清空登录信息
		editor_login.clear();
		editor_login.commit();
		
		//清空微博信息
		SharedPreferences shared_weibo = getSharedPreferences("weibo_userinfo", MODE_PRIVATE);
		Editor editor_weibo = shared_weibo.edit();
		
		// The user id is read before the clear below, because the icon file is deleted by that id;
		// after clearing, the read would return the default 0.
		long weiboId = shared_weibo.getLong("weiboUserId", 0);
		WeiboUser.deleteWeiboIcon(weiboId);
		
		editor_weibo.clear();
		editor_weibo.commit();
		
		//清空专家信息
		SharedPreferences shared_expert = getSharedPreferences("is_expert", MODE_PRIVATE);
		Editor editor_expert = shared_expert.edit();

		editor_expert.clear();
		editor_expert.commit();
		
		SharedPreKeeper.clearJieduanInfo(this);//清空设置信息
	}
	
	/**
	 * 弹出注销对话框
	 */
	public void showCustomDialog()
	{
		// On confirm, the stored data is wiped and showSettingCenterInfo runs again, so the header
		// is redrawn for whatever token is found then; the cancel handler does nothing.
		MyDialog dialog = new MyDialog(this).setTitle(R.string.login_check_title).setMessage(R.string.login_check_message);
		dialog.setPositiveButton(R.string.yes, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				deleteShareXml();
				showSettingCenterInfo();
				((MyApplication) getApplication()).showToast("注销成功!");
			}
		});
		dialog.setNegativeButton(R.string.cancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			}
		}).create(null).show();
	}
	
	/**
	 * 解析json数据
	 */
	public int parseCount(String jsonStr)
	{
		// Reads result.data.page.total from a count response; null, empty or malformed input, or
		// any missing key, leaves the result at 0. For example
		// {"result":{"data":{"page":{"total":7}}}} returns 7.
		int count = 0;
		if(jsonStr != null && jsonStr.length() > 0)
		{
			JSONTokener json;
			json = new JSONTokener(jsonStr);
			try {
				JSONObject obj = (JSONObject) json.nextValue();
				JSONObject result = obj.getJSONObject("result");
				JSONObject data = result.getJSONObject("data");
				JSONObject page = data.getJSONObject("page");
				count = page.getInt("total");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return count;
	}

	@Override
	public void RequestComplete(Object context, Object data) 
	{
		// Each response is forwarded to handler as msg.obj so the view work happens in
		// handleMessage; contexts other than the three keys are ignored.
		if(context.equals(REQUEST_SET_CENTER))
		{
			Message msg = new Message();
			msg.obj = data;
			msg.what = MSG_SHOWTOAST;
			
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_GET_ASK_COUNT))
		{
			Message msg = new Message();
			msg.obj = data;
			msg.what = MSG_ASK_COUNT;
			
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_GET_COLLECT_COUNT))
		{
			Message msg = new Message();
			msg.obj = data;
			msg.what = MSG_COLLECT_COUNT;
			
			handler.sendMessage(msg);
		}
		
	}


	@Override
	public void RequestError(Object context, int errorId, String errorMessage) 
	{
		// Only a failed save is reported, as a null object that MSG_SHOWTOAST turns into the
		// failure toast; failed count requests leave the shown counts as they were.
		if(context.equals(REQUEST_SET_CENTER))
		{
			Message msg = new Message();
			msg.obj = null;
			msg.what = MSG_SHOWTOAST;
			
			handler.sendMessage(msg);
		}
		else if(context.equals(REQUEST_GET_ASK_COUNT))
		{
			
		}
		else if(context.equals(REQUEST_GET_COLLECT_COUNT))
		{
			
		}
	}
	
	/**
	 * These codes share one switch with Const.MSG_SHOWTHUMBNAIL, so all of them must stay distinct
	 * for the switch to compile.
	 */
	public static final int MSG_SHOWTOAST = 10;
	public static final int MSG_SHOW_DATEPICKER = 11;
	public static final int MSG_SHOW_USERINFO = 12;
	public static final int MSG_ASK_COUNT = 13;
	public static final int MSG_COLLECT_COUNT = 14;
	public static final int MSG_SHOW_JIEDUAN_SETTINGINFO = 15;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * every case below runs there and may touch views.
	 */
	public Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch(msg.what)
			{
			case MSG_SHOWTOAST:
				MyApplication app = (MyApplication) SettingCenterActivity.this.getApplication();
				JsonResult result = (JsonResult) msg.obj;
				if(result != null)
				{
					// Code 0 means success; any other code, or no result at all, shows the failure
					// toast.
					int code = result.code;
					if(code == 0)
					{
						app.showToast("保存成功!");
						
						// After a successful save, the date button of the stage not being saved is
						// reset to the placeholder: saving stage 2 clears stage 3's date and the
						// other way round.
						if(SettingCenterActivity.this._center_layout_Btn2.isSelected())
						{
							SettingCenterActivity.this._bottomLayout3_selectDateTextBtn.setText(SELECT_DATE_STR_DEFAULT);
						}
						else if(SettingCenterActivity.this._center_layout_Btn3.isSelected())
						{
							SettingCenterActivity.this._bottomLayout2_selectDateTextBtn.setText(SELECT_DATE_STR_DEFAULT);
						}
					}
					else
					{
						app.showToast("保存失败!");
					}
				}
				else
				{
					app.showToast("保存失败!");
				}
				
				break;
			case MSG_SHOW_DATEPICKER:
				SettingCenterActivity.this.showDateTimePicker();
				break;
				
			case MSG_SHOW_USERINFO:
				
				WeiboUser weiboUser = (WeiboUser) msg.obj;
				TextView nameTextView = (TextView) findViewById(R.id.userCenter_user_name);
				ImageView userCenter_icon = (ImageView) findViewById(R.id.userCenter_icon);
				if(weiboUser != null)
				{
					nameTextView.setText(weiboUser.name);
					
					// A cached icon file is shown directly; otherwise the default image shows
					// while the icon downloads, and UserIconCallback saves it and posts
					// MSG_SHOWTHUMBNAIL. An empty path leaves the icon unchanged.
					String iconPath =  WeiboUser.getWeiboIconPath(weiboUser.id);
					if(!Utility.stringIsEmpty(iconPath))
					{
						File file = new File(iconPath);
						if(file.exists())
						{
							userCenter_icon.setImageURI(Uri.parse(iconPath));
							Utility.convertImageViewToRound(userCenter_icon);
						}
						else
						{
							userCenter_icon.setImageResource(R.drawable.weibo_icon_default);
							WebImageApi.downloadImage(userCenter_icon,weiboUser.userIconUrl,new UserIconCallback(weiboUser.id));
						}
					}
					
				}
				else
				{
					nameTextView.setText("未登录");
					
					userCenter_icon.setImageResource(R.drawable.weibo_icon_default);
					Utility.convertImageViewToRound(userCenter_icon);
				}
				
				break;
				
			case MSG_ASK_COUNT:
				// msg.obj is the raw response string; parseCount turns a bad one into 0.
				String askStr = (String) msg.obj;
				int askCount = SettingCenterActivity.this.parseCount(askStr);
				
				TextView askCountText = (TextView)SettingCenterActivity.this.findViewById(R.id.userCenter_askcount_textview);
				askCountText.setText(String.valueOf(askCount));
				break;
			case MSG_COLLECT_COUNT:
				String collectStr = (String) msg.obj;
				int collectCount = SettingCenterActivity.this.parseCount(collectStr);
				
				TextView collectCountText = (TextView)SettingCenterActivity.this.findViewById(R.id.userCenter_collectcount_textview);
				collectCountText.setText(String.valueOf(collectCount));
				break;
			case MSG_SHOW_JIEDUAN_SETTINGINFO:
				SettingCenterActivity.this.showJieduanSettingInfo();
				break;
			// Sent by UserIconCallback with the ImageView as obj and the user id in the data
			// bundle; the icon is reloaded from the file just saved.
			case Const.MSG_SHOWTHUMBNAIL:
				//图片下载成功会发送MSG_SHOWTHUMBNAIL消息
				ImageView iconImage = (ImageView) msg.obj;
				Bundle data = msg.getData();
				if(iconImage != null && data != null)
				{
					long userId = data.getLong("userId");
					iconImage.setImageURI(Uri.parse(WeiboUser.getWeiboIconPath(userId)));
				}
				else
				{
					iconImage.setImageResource(R.drawable.weibo_icon_default);
				}
				Utility.convertImageViewToRound(iconImage);
				break;
			}
			
		}
	};
	
	/**
	 * 下载微博头像回调
	 *
	 */
	class UserIconCallback implements WebImageApi.ImageCallback
	{
		/**
		 * Keeps the user id so the file path and the thumbnail message match the user whose icon
		 * was requested.
		 */
		private long _weiboUserId;
		public UserIconCallback(long userId)
		{
			_weiboUserId = userId;
		}
		@Override
		public void imageLoaded(ImageView imageView, byte[] imageBuffer,String imageUrl) 
		{
			// The icon is written to its path before the message is posted, because the MSG_SHOWTHUMBNAIL
			// handler loads the image from that same path.
			Utility.saveFile(WeiboUser.getWeiboIconPath(_weiboUserId), imageBuffer);
			
			Message msg = new Message();
			msg.what = Const.MSG_SHOWTHUMBNAIL;
			msg.obj = imageView;
			Bundle bundle = new Bundle();
			bundle.putLong("userId", _weiboUserId);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Opens a year, month and day wheel dialog prefilled from the active stage's date button;
	 * confirm checks the range for that stage and writes the formatted date back to the button.
	 */
	private void showDateTimePicker() 
	{
		int year = 0, month = 0, day = 0;
		if(this._center_layout_Btn2.isSelected()) 
		{
			String text = this._bottomLayout2_selectDateTextBtn.getText().toString();
			if(text.equals(SELECT_DATE_STR_DEFAULT))
			{
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				
			}
			else
			{
				// Button text is year-month-day with a one-based month, so month becomes
				// zero-based to match the month wheel: text month 3 gives index 2.
				String[] dateStr = text.split("-");
				year = Integer.parseInt(dateStr[0]);
				month = Integer.parseInt(dateStr[1])-1;
				day = Integer.parseInt(dateStr[2]);
			}
		}
		else if(this._center_layout_Btn3.isSelected()) 
		{
			String text = this._bottomLayout3_selectDateTextBtn.getText().toString();
			if(text.equals(SELECT_DATE_STR_DEFAULT))
			{
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				
			}
			else
			{
				String[] dateStr = text.split("-");
				year = Integer.parseInt(dateStr[0]);
				month = Integer.parseInt(dateStr[1])-1;
				day = Integer.parseInt(dateStr[2]);
			}
			
		}

		// Months with 31 and 30 days; the remaining month, 2, gets 28 or 29 days by the leap-year
		// rule.
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12"};
		String months_little[] = { "4", "6", "9", "11" };  
		final List<String> list_big = Arrays.asList(months_big);  
		final List<String> list_little = Arrays.asList(months_little); 
		
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_layout, null);
 
		final WheelView wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));// 设置"年"的显示数据
		wv_year.setCyclic(true);// 可循环滚动
		wv_year.setLabel("年");// 添加文字
		// The year wheel index is the year's offset from START_YEAR.
		wv_year.setCurrentItem(year - START_YEAR);// 初始化时显示的数据
 
		final WheelView wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);
 
		final WheelView wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setCyclic(true);
		//判断大小月及是否闰年,用来确定"日"的数据
		if (list_big.contains(String.valueOf(month + 1))) 
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 31));
		} 
		else if (list_little.contains(String.valueOf(month + 1))) 
		{
			wv_day.setAdapter(new NumericWheelAdapter(1, 30));
		} 
		else 
		{
			// 闰年
			if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
				wv_day.setAdapter(new NumericWheelAdapter(1, 29));
			else
				wv_day.setAdapter(new NumericWheelAdapter(1, 28));
		}
		wv_day.setLabel("日");
		// The day wheel is zero-based, so day d is item d-1.
		wv_day.setCurrentItem(day - 1);
 
		// A year change only alters the result for month 2, but the day adapter is rebuilt for
		// whichever month the month wheel shows.
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				int year_num = newValue + START_YEAR;
				//判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(wv_month.getCurrentItem() + 1))) 
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} 
				else if(list_little.contains(String.valueOf(wv_month.getCurrentItem() + 1))) 
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} 
				else 
				{
					if ((year_num % 4 == 0 && year_num % 100 != 0) || year_num % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		// A month change rebuilds the day adapter from the new month and the year wheel's current
		// item.
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() 
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) 
			{
				int month_num = newValue + 1;
				//判断大小月及是否闰年,用来确定"日"的数据
				if (list_big.contains(String.valueOf(month_num))) 
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 31));
				} 
				else if (list_little.contains(String.valueOf(month_num))) 
				{
					wv_day.setAdapter(new NumericWheelAdapter(1, 30));
				} 
				else 
				{
					if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0 && (wv_year.getCurrentItem() + START_YEAR) % 100 != 0)
							|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0)
						wv_day.setAdapter(new NumericWheelAdapter(1, 29));
					else
						wv_day.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
		};
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
 
		// 选择器字体的大小
		int textSize = 20;
 
		wv_day.TEXT_SIZE = textSize;
		wv_month.TEXT_SIZE = textSize;
		wv_year.TEXT_SIZE = textSize;
 
		Button btn_sure = (Button) view.findViewById(R.id.btn_datetime_sure);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_datetime_cancel);
 
		btn_sure.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Builds year-month-day text with a two-digit month and day: month item 1 and day
				// item 4 give "-02-05" after the year.
				DecimalFormat decimal = new DecimalFormat("00");
				
				String text = new StringBuilder().append((wv_year.getCurrentItem() + START_YEAR)).append("-")
					.append(decimal.format((wv_month.getCurrentItem() + 1))).append("-")
					.append(decimal.format((wv_day.getCurrentItem() + 1))).toString();
				
				Date date = Utility.dateFromString(text);
				Date currentDate = new Date(System.currentTimeMillis());
				if(SettingCenterActivity.this._center_layout_Btn2.isSelected()) 
				{
					// First date type: the date must lie from now up to now plus 280 days.
					if(_layout2_edcDateBtn.isSelected())
					{
						if(date.before(currentDate))
						{
							((MyApplication) getApplication()).showToast("不能在现在的时间之前~");
							return;
						}
						Calendar cal = Calendar.getInstance();
						cal.setTime(currentDate);
						cal.add(Calendar.DAY_OF_YEAR,280);
						Date date2 = cal.getTime();
						if(date.after(date2))
						{
							((MyApplication) getApplication()).showToast("不能超过当前日期加上280天的日期~");
							return;
						}
					}
					else if(_layout2_yueDateBtn.isSelected())
					{
						// Second date type: the date must lie from now minus 280 days up to now.
						Calendar cal = Calendar.getInstance();
						cal.setTime(currentDate);
						cal.add(Calendar.DAY_OF_YEAR, -280);
						Date date2 = cal.getTime();
						if(date.before(date2))
						{
							((MyApplication) getApplication()).showToast("不能在当前日期减上280天的日期之前~");
							return;
						}
						
						if(date.after(currentDate))
						{
							((MyApplication) getApplication()).showToast("不能在超过现在的时间~");
							return;
						}
					}
					
					// For the second type the stored text is the picked date plus 280 days, and
					// the page switches back to the first type, which also sets
					// _currentBaobaoDateType back to 0.
					if(_currentBaobaoDateType == LAYOUT2_BUTTON_YUE_TAG)//表示选择的日期为月经日期，要进行加280天的计算
					{
						Date yuejingDate = Utility.dateFromString(text);
						
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(yuejingDate);
						calendar.add(Calendar.DAY_OF_YEAR,280);
						
						Date yueDate = calendar.getTime();
						text = Utility.stringFromDate(yueDate);
					
						// This click takes effect because the picker is only reachable in edit
						// mode, where the listener is unlocked.
						_layout2_edcDateBtn.performClick();//直接让它跳到第一个按钮
					}
					
					SettingCenterActivity.this._bottomLayout2_selectDateTextBtn.setText(text);
				}
				else if(SettingCenterActivity.this._center_layout_Btn3.isSelected())
				{
					// The third stage only forbids dates after now.
					if(date.after(currentDate))
					{
						((MyApplication) getApplication()).showToast("不能超过现在的时间~");
						return;
					}
					SettingCenterActivity.this._bottomLayout3_selectDateTextBtn.setText(text);
				}
				
				// Failed checks return before this, keeping the dialog open for another pick.
				dialog.dismiss();
			}
		});
 
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
 
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Done clears focus, which fires the focus listener in initViews and hides the keyboard; true
	 * is returned for every action, so the editor treats all of them as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		switch (actionId)
		{
		case EditorInfo.IME_ACTION_DONE:
			{
				SettingCenterActivity.this._nameInputEditText.clearFocus();
			}
			break;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the SSO result to the handler from the last authorization attempt; before any
		// attempt the field is null and this is skipped.
		if (_mSsoHandler != null)
		{
			_mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
