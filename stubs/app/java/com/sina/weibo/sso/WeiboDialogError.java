// Stand-in for the outside sign-in SDK, not the real one.
package com.sina.weibo.sso;

/**
 * Stand-in: an error of the SDK's sign-in dialog.
 */
public class WeiboDialogError extends Exception {
	/**
	 * Only a no-argument constructor is here, while the SDK's error also carries a message.
	 */
	private static final long serialVersionUID = 1L;
}
