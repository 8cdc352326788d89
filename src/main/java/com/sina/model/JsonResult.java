/*
 * Splits a server response into its "data" value and its status code and message. It never returns
 * null: a null object gives code 0 with msg and data both null.
 */
package com.sina.model;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult {

	public int code;
	public String msg;
	public Object data;
	
	static public JsonResult parseJsonResult(JSONObject json) {
		JsonResult result = new JsonResult();
		
		if (json == null) {
			return result;
		}
		
		try {
			// get returns the raw value, so data may be a JSONObject, a JSONArray, a String or a
			// number, and callers must check its type.
			Object data = json.get("data");
			result.data = data;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONObject status = json.getJSONObject("status");
			// code and msg share one try, so a missing or non-integer code also leaves msg null.
			int code = status.getInt("code");
			result.code = code;
			
			String msg = status.getString("msg");
			result.msg = msg;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
