/*
 * Copies a user-settings JSON object into SettingUserInfo: uid, baby_name, edc_date, birth_date,
 * gender and update_time. The dates and the update time are kept as raw strings without parsing.
 * Each key has its own try, so missing keys leave defaults, and a null object gives null.
 */
package com.sina.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingUserInfo {

	public String babyName;
	public String birthDateString;
	public String updateTime;
	public String edcDateString;
	/**
	 * Raw integer from "gender"; no mapping to named values happens here.
	 */
	public int gender;
	public long uid;
	
	static public SettingUserInfo parseSettingUserInfo(JSONObject json) {
		SettingUserInfo result = null;
		
		if (json == null) {
			return result;
		}
		
		result = new SettingUserInfo();
		
		try {
			long uid = json.getLong("uid");
			result.uid = uid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String baby_name = json.getString("baby_name");
			result.babyName = baby_name;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String edc_date = json.getString("edc_date");
			result.edcDateString = edc_date;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String birth_date = json.getString("birth_date");
			result.birthDateString = birth_date;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			int gender = json.getInt("gender");
			result.gender = gender;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String update_time = json.getString("update_time");
			result.updateTime = update_time;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
