/*
 * Same shape as AskCategory: the first key of the object becomes cate_id and that key's value
 * becomes titlevalue. A null object gives null.
 */
package com.sina.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortWordGroup {
	
	public int cate_id;
	public String titlevalue;
	/**
	 * Static, so every parseSortWord call overwrites it with the latest object's key names, and
	 * all instances and callers see that last value.
	 */
	public static  JSONArray names;
	
	static public SortWordGroup parseSortWord(JSONObject json){
		SortWordGroup result = null;
		
		if(json == null)
		{
			return result;
		}
		result = new SortWordGroup();
		
		names = json.names();
		// An object with no keys has no names: the group stays empty.
		if(names == null)
		{
			return result;
		}
		try{
			// A key that is not numeric makes getInt throw, so cate_id stays 0 while titlevalue is
			// still read below.
			int cate_id = names.getInt(0);
			result.cate_id = cate_id;
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		try{
			String titlevalue  = json.getString(names.getString(0));
			result.titlevalue = titlevalue;
		}catch (JSONException e) {
			e.printStackTrace();
		}	
		return result;	
	}
}
