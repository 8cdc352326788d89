/*
 * Holds an expert's profile, which parseExpert reads from one JSON object. Each of the eleven keys
 * is read in its own try, so a missing or mistyped key leaves just that field at its default (0 or
 * null) and prints the stack trace; no JSONException leaves the method. A null object gives null.
 */
package com.sina.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class of Expert.
 *
 */
public class Expert {

	public int id;
	/**
	 * Keeps the integer "disable" value as it is; parseExpert gives it no meaning.
	 */
	public int disableId;
	/**
	 * Read from "subject_id".
	 */
	public int subjectId;
	public long uid;
	public String name;
	public String description;
	//人物简介
	public String intro;
	/**
	 * Read from the key "weekday" and kept as a raw string.
	 */
	public String weekDay;
	public String hospital;
	public String position;
	//Url of the Expert Icon
	public String thumbnailUrl;
	
	/**
	 * Parse Expert
	 */
	static public Expert parseExpert(JSONObject expertJson) {
		Expert result = null;
		
		
		if (expertJson == null) {
			return result;
		}
		
		result = new Expert();
		try {
			// id is read as an int, while uid below is read as a long.
			int expertId = expertJson.getInt("id");
			result.id = expertId;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			long expertUid = expertJson.getLong("uid");
			result.uid = expertUid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String expertName = expertJson.getString("name");
			result.name = expertName;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String expertHospital = expertJson.getString("hospital");
			result.hospital = expertHospital;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String expertPosition = expertJson.getString("position");
			result.position = expertPosition;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String expertDescription = expertJson.getString("description");
			result.description = expertDescription;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String expertIntroduction = expertJson.getString("intro");
			result.intro = expertIntroduction;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String expertWeekday = expertJson.getString("weekday");
			result.weekDay = expertWeekday;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String avatarThumb = expertJson.getString("profile_image_url");
			// No random query is appended here, unlike the avatars in AskAnswer; the URL is stored
			// as received.
			result.thumbnailUrl = avatarThumb;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			int disable = expertJson.getInt("disable");
			result.disableId = disable;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			int bind_subject_id = expertJson.getInt("subject_id");
			result.subjectId = bind_subject_id;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
