// Stand-in for the outside sign-in SDK, not the real one. It signs in at once, with no password
// and no OAuth flow, as the account that the System properties "sso.uid" and "sso.token" name.
package com.sina.weibo.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in: authorize() completes at once, on the caller's thread, with the configured account.
 */
public class SsoHandler {

	public static final String DEFAULT_UID = "1001";
	public static final String DEFAULT_TOKEN = "t1001mama";
	// 有效期 (秒)
	public static final String EXPIRES_IN = "86400";

	/**
	 * Both arguments are ignored here, while the SDK's handler keeps them to run its sign-in.
	 */
	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", System.getProperty("sso.token", DEFAULT_TOKEN));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", System.getProperty("sso.uid", DEFAULT_UID));
		listener.onComplete(values);
	}

	/**
	 * authorize() starts no activity, so no result is ever its own.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
