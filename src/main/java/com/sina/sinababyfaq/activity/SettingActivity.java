/*
 * Settings screen with update-check, rating, feedback and about buttons. init tags each button
 * with a TAG_BTN constant, and MyOnclickListener branches on that tag. The update check goes
 * through WebApi: RequestComplete passes the JSON reply to updateApp, which compares versions and
 * posts MSG_UPDATE with the download URL or MSG_NO_UPDATE. handler shows a dialog or a toast for
 * these on the main thread. Feedback opens FeedBackActivity when a token is stored; otherwise it
 * starts SSO authorization, whose result returns through onActivityResult.
 */
package com.sina.sinababyfaq.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.application.MyApplication;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.widget.MyDialog;
import com.sina.util.Utility;
import com.sina.weibo.sso.CustomAuthDialogListener;
import com.sina.weibo.sso.SsoHandler;
import com.sina.weibo.sso.Token;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SettingActivity extends OtherMainBaseActivity implements AsyncRequest{
	
	/**
	 * Set only when the feedback button starts authorization; onActivityResult forwards results to
	 * it.
	 */
	private SsoHandler _mSsoHandler;
	
	/**
	 * Button tags, read back in MyOnclickListener.onClick.
	 */
	final static public int TAG_BTN_UPDATE = 10;
	final static public int TAG_BTN_GRADE = 11;
	final static public int TAG_BTN_FEED = 12;
	final static public int TAG_BTN_ABOUT = 13;
	
	final static public int MSG_UPDATE = 100;
	final static public int MSG_NO_UPDATE = 101;
	
	final static public String REQUEST_UPDATE = "request_update";
	
	/**
	 * MSG_UPDATE carries the download URL as a String in obj.
	 */
	public Handler handler = new Handler()
    {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
	        {
			case MSG_UPDATE:
				String url = (String) msg.obj;
				showCustomDialog(url);
				break;
			case MSG_NO_UPDATE:
				MyApplication app = (MyApplication) getApplication();
				app.showToast("没有更新!");
				break;
			}
		}
    	
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_center);
		Utility.addContext(this);
		init();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}

	private void init()
    {
    	Button updateBtn = (Button) findViewById(R.id.updateBtn);
    	Button gradeBtn = (Button) findViewById(R.id.gradeBtn);
    	Button feedBtn = (Button) findViewById(R.id.feedBtn);
    	Button aboutBtn = (Button) findViewById(R.id.aboutBtn);
    
    	updateBtn.setTag(TAG_BTN_UPDATE);
    	gradeBtn.setTag(TAG_BTN_GRADE);
    	feedBtn.setTag(TAG_BTN_FEED);
    	aboutBtn.setTag(TAG_BTN_ABOUT);
    	updateBtn.setOnClickListener(new MyOnclickListener());
    	gradeBtn.setOnClickListener(new MyOnclickListener());
    	feedBtn.setOnClickListener(new MyOnclickListener());
    	aboutBtn.setOnClickListener(new MyOnclickListener());
    }
    
    public void backButton(View v)
	{
		finish();
	}
    
    /**
     * Asks whether to update. The yes button casts data to a String URL and opens it with
     * ACTION_VIEW; the cancel button has an empty listener.
     */
    public void showCustomDialog(final Object data){
		MyDialog builder = new MyDialog(this)
							.setTitle(R.string.update_check_title)
			            	.setMessage(R.string.update_if_message);

		builder.setPositiveButton(R.string.yes, new View.OnClickListener() {
            public void onClick(View v) {
            	String url = (String) data;
            	Intent openUrl = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            	startActivity(openUrl);
            }
        });
		
		builder.setNegativeButton(R.string.cancel,new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
        builder.create(null).show();
	}
    
    /**
     * Reads "version" and "url" from the JSON reply and offers an update only when
     * Utility.compareVersion(installed, new) is positive and the URL is not empty. A null reply, a
     * missing key or an unknown package posts no message, so no toast appears.
     */
    public void updateApp(Object data)
	{
		JSONObject json = null;
		if(data != null)
		{
			json = (JSONObject) data;
			String packageNameString = getPackageName();
			PackageManager pm = getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(packageNameString, 0);
				String oldVersion = packageInfo.versionName;
				String newVersion = json.getString("version");
				String officialUrl = json.getString("url");
				
				if(Utility.compareVersion(oldVersion, newVersion) > 0 && !Utility.stringIsEmpty(officialUrl))
				{
					Message msg = new Message();
					msg.what = MSG_UPDATE;
					msg.obj = officialUrl;
					handler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = MSG_NO_UPDATE;
					handler.sendMessage(msg);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
    
    public void RequestComplete(Object context, Object data) {
		if(context.equals(REQUEST_UPDATE))
    	{
    		updateApp(data);
    	}
	}

	/**
	 * A failed update check shows the same toast as a check that finds no update.
	 */
	public void RequestError(Object context, int errorId, String errorMessage) {
		if(context.equals(REQUEST_UPDATE))
    	{
    		handler.sendEmptyMessage(MSG_NO_UPDATE);
    	}
	}
	
	class MyOnclickListener implements View.OnClickListener
    {

		public void onClick(View v) {
			// The tags are the boxed Integers set in init, so this cast unboxes them.
			int tag = (Integer)v.getTag();
			if(tag == TAG_BTN_UPDATE)
			{
				MyApplication app = (MyApplication) getApplication();
				// No request starts without a network; a toast asks the user to check it.
				if(!Utility.checkNetwork())
				{
					app.showToast("请检查网络!");
				}
				else
				{
					WebApi.getUpdateApp(SettingActivity.this, REQUEST_UPDATE);
				}
			}
			else if(tag == TAG_BTN_GRADE)
			{
				// Opens this package's own store page through a market URI.
				Uri uri = Uri.parse("market://details?id=com.sina.sinababyfaq");
				Intent mIntent = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(mIntent);
			}
			else if(tag == TAG_BTN_FEED)
			{
				// Feedback needs a Weibo login; authorize first when no token is stored
				Token token = MainActivity.getXmlToken(SettingActivity.this);
				if(token != null)
				{
					Intent feedIntent = new Intent(SettingActivity.this,FeedBackActivity.class);
					startActivity(feedIntent);
				}
				else
				{
					_mSsoHandler = new SsoHandler(SettingActivity.this, MainActivity.mWeibo);
					_mSsoHandler.authorize(new CustomAuthDialogListener(SettingActivity.this));
				}
				
			}
			else if(tag == TAG_BTN_ABOUT)
			{
				Intent aboutIntent = new Intent(SettingActivity.this,AboutActivity.class);
				startActivity(aboutIntent);
			}
		}
    	
    }
	
	 /**
	  * Completes the SSO flow started by the feedback button; results are ignored when no handler
	  * is pending.
	  */
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	
			if(_mSsoHandler != null)
			{
				_mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
}
