/*
 * Holds a Weibo user's id, name and icon URL parsed from JSON, and maps an id to the local PNG
 * path used to find and delete that user's icon.
 */
package com.sina.model;

import com.sina.util.Setting;
import com.sina.util.Utility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUser {
	public long id;
	public String name;
	public String userIconUrl;

	/**
	 * For id 42 this gives "42.png" inside the configured icon folder.
	 */
	public static String getWeiboIconPath(long id) {
		return Utility.combinePath(Setting.getWeiboUserIconFolder(),
				String.valueOf(id) + ".png");
	}

	public static void deleteWeiboIcon(long id) {
		File file = new File(getWeiboIconPath(id));
		if(file.exists())
			file.delete();
	}
	
	public WeiboUser() {
		super();
	}

	public static WeiboUser parseWeiboUser(JSONObject jsonObject) {
		WeiboUser weiboUser = new WeiboUser();
		if (jsonObject == null) {
			return null;
		}
		// Each key is read on its own, so a missing one logs a trace and leaves 0 or null.
		try {
			weiboUser.id = jsonObject.getLong("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			weiboUser.name = jsonObject.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			weiboUser.userIconUrl = jsonObject
					.getString("profile_image_url");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return weiboUser;
	}
}
