/*
 * Application subclass whose only added behaviour is showing a short, centred text message through
 * the CustomToast obtained from getInstance.
 */
package com.sina.sinababyfaq.application;

import android.app.Application;
import android.view.Gravity;
import android.widget.Toast;

import com.sina.sinababyfaq.widget.CustomToast;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void showToast(String msg) {
		CustomToast toast = CustomToast.getInstance(this);
		toast.setView(null);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(msg);
		toast.show();
	}
}
