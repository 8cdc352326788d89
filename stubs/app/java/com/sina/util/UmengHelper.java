// Stand-in for the outside analytics SDK, not the real one. It only logs the page.
package com.sina.util;

import android.content.Context;

/**
 * Stand-in: page start and end hooks, logged through Utility.LogD.
 */
public class UmengHelper {

	private static final String TAG = "UmengHelper";

	public static void onResume(Context context) {
		Utility.LogD(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Utility.LogD(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
