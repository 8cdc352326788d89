// Stand-in for the outside sign-in SDK, not the real one.
package com.sina.weibo.sso;

/**
 * Stand-in: a sign-in failure reported by the SDK.
 */
public class WeiboException extends Exception {
	/**
	 * Only a no-argument constructor is here, while the SDK's exception also carries a message.
	 */
	private static final long serialVersionUID = 1L;
}
