/*
 * Holds one saved sign-in as three plain properties that are set and read through getters and
 * setters. Nothing is checked, so each value stays null or zero until it is set.
 */
package com.sina.weibo.sso;

/**
 * The saved login: weibo uid, access token and the absolute expiry time in ms.
 */
public class Token {

	private String uuidString;
	private String token;
	private long expiresIn;

	public Token() {
	}

	public String getUuidString() {
		return uuidString;
	}

	public void setUuidString(String uuidString) {
		this.uuidString = uuidString;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
