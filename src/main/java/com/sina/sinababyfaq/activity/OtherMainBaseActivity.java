/*
 * Base activity that only forwards onResume and onPause to UmengHelper, each after the superclass
 * call.
 */
package com.sina.sinababyfaq.activity;

import android.app.Activity;

import com.sina.util.UmengHelper;

/**
 * app 统计
 */
public class OtherMainBaseActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
		UmengHelper.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengHelper.onResume(this);


	}
}
