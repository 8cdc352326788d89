/*
 * Reads url, title and content from a link object. Unlike the other model parsers, a missing key
 * is passed to the caller as a JSONException, and a null object gives null.
 */
package com.sina.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Super Link.
 *
 */
public class SuperLink  implements Serializable{
	public String url;
	public String title;
	public String content;
	
	static public SuperLink parseLinkJson(JSONObject jsonObject) throws JSONException {
		SuperLink sLink = new SuperLink();

		if (jsonObject == null) {
			sLink = null;
		} else {
			sLink.url = jsonObject.getString("url");
			sLink.title = jsonObject.getString("title");
			sLink.content = jsonObject.getString("content");
		}
		return sLink;
	}
}
