/*
 * Maps a comment JSON object to Comment: its text, its created_at converted by TimeUtil.parseTime,
 * and the nested user's name and id. Each group of keys is read in its own try, so a missing key
 * leaves only that group at its defaults. A null object gives null.
 */
package com.sina.model;

import com.sina.util.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of comment.
 *
 */
public class Comment {

	public String content;
	public String publishTime;
	public String name;
	public long userId;

	/**
	 * Parse Comment
	 * @param jsonObject JSONObject be parse, usually returned from server.
	 * @return Comment
	 */
	static public Comment parseComment(JSONObject jsonObject) {
		Comment result = null;
		if (jsonObject == null) {
			return result;
		}

		result = new Comment();
		try {
			String publishContent = jsonObject.getString("text");
			result.content = publishContent;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			String createTime = jsonObject.getString("created_at");
			// The time always goes through TimeUtil.parseTime, with no check for "+" as in
			// AskAnswer.
			result.publishTime = TimeUtil.parseTime(createTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Name and id share one try, so a missing name also leaves userId at 0.
			JSONObject user = jsonObject.getJSONObject("user");
			String name = user.getString("name");
			result.name = name;
			
			long id = user.getLong("id");
			result.userId = id;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
