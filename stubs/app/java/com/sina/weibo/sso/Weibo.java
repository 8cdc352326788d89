// Stand-in for the outside sign-in SDK, not the real one. It only holds the app key and redirect
// url so that the app's code runs; see SsoHandler.
package com.sina.weibo.sso;

import com.sina.util.Const;

/**
 * Stand-in: the singleton that SsoHandler is built with.
 */
public class Weibo {

	public static String app_key = Const.LOGIN_APP_VALUE;
	public static String redirecturl = "http://app.example/callback";

	private static Weibo _instance;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (_instance == null) {
			_instance = new Weibo();
		}
		app_key = appKey;
		redirecturl = redirectUrl;
		return _instance;
	}
}
