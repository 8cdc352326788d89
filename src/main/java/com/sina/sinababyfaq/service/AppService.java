/*
 * Polls in the background for new answers and posts status-bar notifications. onCreate stores the
 * instance, gets the NotificationManager and starts a Timer that, after one second and then every
 * period, asks WebApi for a new-answer count when the network is up and a token exists. The count
 * comes back through RequestComplete to the main-thread handler, which notifies only for a
 * positive count. The same tick computes a stage index in needNotification and posts a task
 * notification when it changed. Both kinds use the id R.string.app_name, so each replaces the
 * previous one, and onDestroy stops the timer and cancels that id.
 */
package com.sina.sinababyfaq.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.sina.model.JsonResult;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.ReferActivity;
import com.sina.sinababyfaq.activity.SettingCenterActivity;
import com.sina.sinababyfaq.core.AsyncRequest;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.util.SharedPreKeeper;
import com.sina.util.Utility;
import com.sina.weibo.sso.Token;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class AppService extends Service implements AsyncRequest{
	private static final String REQUEST_ASK_COUNT = "request_ask_count";
	/**
	 * Timer period in milliseconds: 300000 ms is five minutes.
	 */
	private static final int ASK_NOTIFICATION_TIME = 300000;
	private static final int MSG_SHOW_NOTIFICATION = 10;
	
	public static final int REQUEST_CODE = 100;
	/**
	 * Set on the timer thread from the token and read later as the "uid" extra of the answer
	 * notification.
	 */
	private long _uuid;
	private NotificationManager _notificationManager;
	private static AppService _instance;
	private Timer _notificationTimer;
	/**
	 * Stage index from the previous tick; only the timer thread reads or writes it.
	 */
	private int lastArrayIndex=0;
	
	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		_notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		setForeground(true);
		checkAppAskNotification();
	}
	
	 

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		_instance = null;
		// Stopping the timer ends the polling; the cancel uses the same id as notify, so the
		// visible notification goes too.
		stopTimer();
		if(_notificationManager!=null){
			_notificationManager.cancel(R.string.app_name);
		}
	}
	
	
	public static AppService getInstance(){
		return _instance;
	}
	
	
	/**
	 * Nulling the field after cancel and purge makes a second call do nothing.
	 */
	private void stopTimer(){
		if(_notificationTimer!=null){
			_notificationTimer.cancel();
			_notificationTimer.purge();
			_notificationTimer = null;
		}
	}
	
	private void checkAppAskNotification(){
		_notificationTimer = new Timer();
		// The task body runs on the Timer's own thread, so the task notification is posted from
		// there and not from the handler.
		_notificationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(Utility.checkNetwork()){
					Token xmlToken = MainActivity.getXmlToken(AppService.this);
					if(xmlToken!=null){
						// The token's uuid string must parse as a long; the value is also kept for
						// the answer notification's extras.
						_uuid = Long.parseLong(xmlToken.getUuidString());
						WebApi.getNewAskAnswerCounts(AppService.this, REQUEST_ASK_COUNT, _uuid);
					}
				}
				if(needNotification()){
					// The count 0 is passed only to satisfy the cast; the task branch never shows
					// it.
					showNotification(0,true);
				}
			}
		}, 1000, ASK_NOTIFICATION_TIME);
	}
	

	public void showNotification(Object obj,boolean isTaskNotification) {
		 // obj must be an Integer, or the cast throws.
		 int count = (Integer)obj;
		 int icon = R.drawable.icon;
	     long when = System.currentTimeMillis();
	     Notification notification = new Notification(icon,"育儿专家问答", when);
	     notification.defaults = Notification.DEFAULT_SOUND;
	     notification.flags |= Notification.FLAG_AUTO_CANCEL;
	     if(isTaskNotification){
	    	Intent openintent = new Intent(this, ReferActivity.class);
	    	// With one request code and FLAG_UPDATE_CURRENT, a pending intent for the same
	    	// activity is reused with its extras updated.
	    	PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, openintent,PendingIntent.FLAG_UPDATE_CURRENT);
	    	notification.setLatestEventInfo(this, "育儿专家问答","新一轮任务开始啦", contentIntent);
	     }else{
	    	Intent openintent = new Intent(this, AllAskAnswerActivity.class);
			openintent.putExtra("uid", String.valueOf(_uuid));
			openintent.putExtra("type", SettingCenterActivity.TYPE_ASKANSWER_ASK);
	        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, openintent,PendingIntent.FLAG_UPDATE_CURRENT);
	 	    notification.setLatestEventInfo(this, "育儿专家问答",String.format("有%d个最新的回复!",count), contentIntent);
	     }
	 	 _notificationManager.notify(R.string.app_name, notification);
	}



	@Override
	public void RequestComplete(Object context, Object data) {
		// Only results tagged with the context string passed to WebApi are forwarded; others are
		// ignored.
		if(context.equals(REQUEST_ASK_COUNT)){
			Message msg = new Message();
			msg.what = MSG_SHOW_NOTIFICATION;
			msg.obj=data;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void RequestError(Object context, int error, String message) {
		context.equals(REQUEST_ASK_COUNT);
	}

	/**
	 * Created during service construction, so handleMessage runs on the main thread.
	 */
	public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHOW_NOTIFICATION:
				JsonResult jsonResult = (JsonResult)msg.obj;
				if (jsonResult!=null) {
					// data must be an Integer; a count of 0 or less shows nothing.
					int count = (Integer)jsonResult.data;
					if(count>0){
						showNotification(count,false);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	// Returns true when the current stage index differs from the last computed one.
	private boolean needNotification() {
		
		// Stays 0 with no token, stage 0, a missing stored date, or in stage 2 a difference of six
		// or more years.
		int arrayIndex = 0;
		boolean needChange=false;
		Token xmlToken = MainActivity.getXmlToken(this);
		if(xmlToken!=null){
			int currentJieduanType = SharedPreKeeper.getCurrentJieduanState(this);
			if (currentJieduanType == 0) {
				arrayIndex = 0;
			}else if(currentJieduanType == 1){
				SharedPreferences shared = getSharedPreferences("setting_center_info",MODE_PRIVATE);
				if(shared!=null){
					String edcDate = shared.getString("edc_date", "");
					if(edcDate!=null&&edcDate.length()>0){
						// The stored date must be year-month-day joined by "-", as must the output
						// of Utility.stringFromDate.
						String[] split = edcDate.split("-");
						int mzEdcdateYear = Integer.parseInt(split[0]);
						int mzEdcdateMonth = Integer.parseInt(split[1]);
						int mzEdcdateDay = Integer.parseInt(split[2]);
						
						Date nowDate = new Date(System.currentTimeMillis());
						
						String nowDateString = Utility.stringFromDate(nowDate);
						String[] split2 = nowDateString.split("-");
						int currYear = Integer.parseInt(split2[0]);
						int currMonth = Integer.parseInt(split2[1]);
						int currDay = Integer.parseInt(split2[2]);
						
						int yearInterval = mzEdcdateYear-currYear;
						int monthInterval = mzEdcdateMonth - currMonth;
						int dayInterval  = mzEdcdateDay- currDay;
						// Borrows a month as 30 days when the day difference is negative, but only
						// if the year or month difference is positive; e.g. 0 years, 3 months and
						// -4 days become 2 months and 26 days.
						if(yearInterval>0){
							monthInterval = monthInterval+yearInterval*12;
							if(dayInterval<0){
								monthInterval = monthInterval - 1;
								dayInterval = dayInterval + 30;
							}
						}else{
							if(monthInterval>0){
								if(dayInterval<0){
									monthInterval = monthInterval - 1;
									dayInterval = dayInterval + 30;
								}
							}
						}
						// Four weeks per month, plus whole weeks, plus one for leftover days: 2
						// months 26 days gives 8+3+1 = 12 weeks and index 40-12+1 = 29; a count of
						// 0 or less is capped to 40.
						int weekCount = monthInterval*4+dayInterval/7;
						if((dayInterval%7)>0){
							weekCount = weekCount + 1;
						}
						arrayIndex = 40-weekCount+1;
						if(arrayIndex>40){
							arrayIndex = 40;
						}
					}
				}
				
			}else if(currentJieduanType == 2){
				SharedPreferences shared = getSharedPreferences("setting_center_info",MODE_PRIVATE);
				if(shared!=null){
					String birthDateString = shared.getString("birth_date", "");
					if(birthDateString!=null&&birthDateString.length()>0){
						String[] split = birthDateString.split("-");
						int yearBir = Integer.parseInt(split[0]);
						int monthBir = Integer.parseInt(split[1]);
						int dayBir = Integer.parseInt(split[2]);
						
						Date nowDate = new Date(System.currentTimeMillis());
						
						String nowDateString = Utility.stringFromDate(nowDate);
						String[] split2 = nowDateString.split("-");
						int currYear = Integer.parseInt(split2[0]);
						int currMonth = Integer.parseInt(split2[1]);
						int currDay = Integer.parseInt(split2[2]);
						int yearInterval = currYear - yearBir;
						int monthInterval = currMonth - monthBir;
						int dayInterval  = currDay- dayBir;
						
						// Elapsed whole months, borrowing 30 days when the day difference is
						// negative, then split into years and months.
						int totalMonths = (yearInterval*12+monthInterval);
						if(dayInterval<0){
							totalMonths = totalMonths-1;
							dayInterval = dayInterval+30;
						}
						yearInterval = totalMonths/12;
						monthInterval = totalMonths%12;
						// Under one year the index runs 41 to 88 as 40 + month*4 + week, with week
						// 1 to 4: 5 months 10 days gives week 2 and index 62.
						if(yearInterval<1){
							String monthS = String.format("%dm",monthInterval);
							int weekCount = dayInterval/7+1;
							if(weekCount>4){
								weekCount = 4;
							}
							String weekS = String.format("%dw",weekCount);
							String.format("%s%s",monthS,weekS);
							arrayIndex = monthInterval*4+40+weekCount;
						}else if(yearInterval>=1&&yearInterval<3){
							monthInterval = monthInterval + 1;
							String.format("%dy%dm",yearInterval,monthInterval);
							monthInterval = (yearInterval - 1)*12+monthInterval;
							arrayIndex = 40+48+monthInterval;
						}else if(yearInterval==3){
							monthInterval = monthInterval + 1;
							arrayIndex = 40+48+24;
							if(monthInterval>=1&&monthInterval<=3){
								arrayIndex = arrayIndex + 1;
							}else if(monthInterval>=4&&monthInterval<=6){
								arrayIndex = arrayIndex + 2;
							}else if(monthInterval>=7&&monthInterval<=9){
								arrayIndex = arrayIndex + 3;
							}else{
								arrayIndex = arrayIndex + 4;
							}
						}else if(yearInterval>=4&&yearInterval<6){
							monthInterval = monthInterval + 1;
							if(monthInterval>=1&&monthInterval<=6){
								String.format("%d1m",yearInterval);
								arrayIndex = 40+48+24+4+(yearInterval-4)*2+1;
							}else{
								String.format("%d7m",yearInterval);
								arrayIndex = 40+48+24+4+(yearInterval-4)*2+2;
							}
						}
					}
				}
			}
		}
		// lastArrayIndex starts at 0, so the first tick notifies whenever the index is
		// non-zero.
		if(lastArrayIndex!=arrayIndex){
			lastArrayIndex = arrayIndex;
			needChange = true;
		}
		return needChange;
	}
}
