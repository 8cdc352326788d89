/*
 * Handles the outcome of a Weibo login. On success it stores the access token, uid and an absolute
 * expiry time in preferences, shows a toast, then fires five asynchronous WebApi requests, each
 * tagged with a token string. RequestComplete picks the reply apart by that token: it writes user,
 * expert and baby-setting data to separate preference files, or forwards results as handler
 * messages to the index or settings screen. If expires_in fails to parse, nothing is stored.
 */
package com.sina.weibo.sso;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.sina.model.Expert;
import com.sina.model.SettingUserInfo;
import com.sina.model.WeiboUser;
import com.sina.sinababyfaq.activity.BabyIndexActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.SettingCenterActivity;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.CustomToast;

import java.util.HashMap;

public class CustomAuthDialogListener implements WeiboAuthListener ,AsyncRequest{
	
	/**
	 * Each request passes one of these tokens, and RequestComplete compares against them with
	 * equals to tell which reply arrived, so the values must stay distinct.
	 */
	public final static String REQUEST_GET_USERINFO = "request_get_userinfo";
	public final static String REQUEST_INFO = "request_info";
	public final static String REQUEST_GET_SETTING_USERINFO = "request_get_setting_userinfo";
	public final static String REQUEST_GET_COLLECT_COU = "request_get_collect_cou";
	public final static String REQUEST_GET_ASK_COU = "request_get_ask_cou";

    public Context _context;
    
    
    public CustomAuthDialogListener(Context context){
    	this._context = context;
    }

	@Override
	public void onCancel() {
	}
	
	@Override
	public void onComplete(Bundle values) {
		// The bundle keys read here must be present, because expires_in and uid are parsed as
		// numbers below and a missing value throws.
		String accessToken = values.getString("access_token");
        String expires_in = values.getString("expires_in");
        String uuid = values.getString("uid");
        
        // expires_in counts seconds and becomes an epoch-millisecond deadline: "3600" read at time
        // T gives T + 3,600,000. The 1000L keeps the multiplication in long arithmetic.
        long expiresIn = System.currentTimeMillis() + Integer.parseInt(expires_in)*1000L;
        
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences shared = _context.getSharedPreferences("login_info", 0);
        SharedPreferences.Editor edit = shared.edit();
        edit.putString("accessToken", accessToken);
        edit.putString("uuid",uuid);
        edit.putLong("expiresIn", expiresIn);
        edit.commit();
        
        showToast("登录成功!");
        HashMap<String,String> maps = new HashMap<String,String>();
        
        maps.put("access_token", accessToken);
        maps.put("uid",uuid);
        // All five replies come back to this listener, and each is handled on its own by its
        // token. If uid does not parse as a long, only this first request is sent.
        WebApi.getUserInfo(this, REQUEST_GET_USERINFO, maps);
        WebApi.getExpertInfo(this, REQUEST_INFO, Long.parseLong(uuid));
        WebApi.getSettingCenterUserinfo(this, REQUEST_GET_SETTING_USERINFO, Long.parseLong(uuid));
        WebApi.getMyCollectList(this,REQUEST_GET_COLLECT_COU,Long.parseLong(uuid), 1, false);
        // The ask-list request passes an empty string and page 1.
        WebApi.getMyAskList(this, REQUEST_GET_ASK_COU, Long.parseLong(uuid), "", 1, false);
        
	}
	
	@Override
	public void onWeiboException(WeiboException exception) {
		showToast("登录失败");
	}
	
	@Override
	public void onError(WeiboDialogError error) {
		showToast("登录失败");
	}
	
	@Override
	public void RequestComplete(Object token, Object result) {
		if(token.equals(REQUEST_GET_USERINFO))
		{
			SharedPreferences shared_info = _context.getSharedPreferences("weibo_userinfo", 0);
	        SharedPreferences.Editor edit = shared_info.edit();
	        // The commit runs even when the result is null, so the values stored earlier remain.
	        if(result != null)
	        {
		        WeiboUser user = (WeiboUser)result;
		        edit.putLong("weiboUserId", user.id);
		        edit.putString("userName", user.name);
		        edit.putString("userIconUrl", user.userIconUrl);
	        }
	        edit.commit();
	        
	        // The screen update sends the main activity's cached user, not this reply. Nothing is
	        // sent when there is no main activity, its cache is empty, or the current tab is
	        // neither the index nor the settings tab.
	        MainActivity mainActivity = MainActivity.getCurrentInstance();
	        if(mainActivity != null)
	        {
	        	WeiboUser weiboUser = mainActivity.getCacheWeiboUserInfo();
		        if(weiboUser != null)
		        {
		        	int index = mainActivity.getCurrentTab();
		        	if(index == MainActivity.MENU_TAB_INDEX)
			        {
			        	BabyIndexActivity babyIndex = BabyIndexActivity.getInstance();
			        	Message msg = new Message();
						msg.obj = weiboUser;
						msg.what = BabyIndexActivity.MSG_SHOW_USERINFO;
						babyIndex.handler.sendMessage(msg);
			        }
			        else if(index == MainActivity.MENU_TAB_SETTING)
			        {
			        	SettingCenterActivity settingCenter = SettingCenterActivity.getInstance();
			        	Message msg = new Message();
						msg.obj = weiboUser;
						msg.what = SettingCenterActivity.MSG_SHOW_USERINFO;
						settingCenter.handler.sendMessage(msg);
			        }
		        }
	        }
		}
		else if(token.equals(REQUEST_INFO))
		{
			if(result != null)
			{
				Expert expert = (Expert)result;
				
				SharedPreferences shared = _context.getSharedPreferences("is_expert", 0);
		        SharedPreferences.Editor edit = shared.edit();
		        // An id above zero marks the user as an expert and stores uid and subject id.
		        // Otherwise only the flag is set to false, so any earlier uuid and sid stay in the
		        // file.
		        if(expert.id > 0)
		        {
		        	edit.putBoolean("is_expert", true);
			        edit.putLong("uuid",expert.uid);
			        edit.putInt("sid", expert.subjectId);
		        }
		        else
		        	edit.putBoolean("is_expert", false);
		        edit.commit();
			}
		}
		else if(token.equals(REQUEST_GET_SETTING_USERINFO))
		{
			SettingUserInfo settingUserInfo = (SettingUserInfo)result;
			if(settingUserInfo == null) return;
			String edcDateString = settingUserInfo.edcDateString;
			String birthDateString = settingUserInfo.birthDateString;
			String babyNameString = settingUserInfo.babyName;
			int gender = settingUserInfo.gender;
			
			SharedPreferences shared = _context.getSharedPreferences("setting_center_info", 0);
			SharedPreferences.Editor editor = shared.edit();
			
			// A due date wins over a birth date. State 1 stores only edc_date, state 2 stores
			// gender, name and birth_date, and state 0 is written when both dates are null or
			// empty.
			if(edcDateString != null&&edcDateString.length() > 0)
			{
				editor.putInt("state",1);//1预产期 2生日
				editor.putString("edc_date",edcDateString);
			}
			else if(birthDateString != null && birthDateString.length() > 0)
			{
				editor.putInt("state",2);
				editor.putInt("gender",gender);
				editor.putString("name",babyNameString);
				editor.putString("birth_date",birthDateString);
			}
			else
			{
				editor.putInt("state",0);
			}
			editor.commit();
		}
		else if(token.equals(REQUEST_GET_COLLECT_COU))
		{
			// The collect count goes to the settings screen's handler as is, even when the result
			// is null.
			SettingCenterActivity settingCenter = SettingCenterActivity.getInstance();
        	Message msg = new Message();
			msg.obj = result;
			msg.what = SettingCenterActivity.MSG_COLLECT_COUNT;
			settingCenter.handler.sendMessage(msg);
		}
		else if(token.equals(REQUEST_GET_ASK_COU))
		{
			SettingCenterActivity settingCenter = SettingCenterActivity.getInstance();
        	Message msg = new Message();
			msg.obj = result;
			msg.what = SettingCenterActivity.MSG_ASK_COUNT;
			settingCenter.handler.sendMessage(msg);
		}
        
	}
	
	@Override
	public void RequestError(Object token, int error, String message) {
		// Errors for every token are ignored, and no preference is changed.
		if(token.equals(REQUEST_GET_USERINFO) || token.equals(REQUEST_INFO))
		{
			
		}
		else if(token.equals(REQUEST_GET_SETTING_USERINFO))
		{
			
		}
	}
	
	/**
	 * Each call sets the view, centre gravity, short duration and text on the instance from
	 * CustomToast.getInstance, then shows it.
	 */
	public void showToast(String message){
		CustomToast mCustomToast = CustomToast.getInstance(_context);
		mCustomToast.setView(null);
		mCustomToast.setGravity(Gravity.CENTER, 0, 0);
		mCustomToast.setDuration(Toast.LENGTH_SHORT);
		mCustomToast.setText(message);
		mCustomToast.show();
	}

	
	
}
