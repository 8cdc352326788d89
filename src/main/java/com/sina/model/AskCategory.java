/*
 * Builds a category from the first entry of the object's names(): the key, read as an int, becomes
 * indexKey and its value becomes indexName, e.g. {"3":"Feeding"} gives 3 and "Feeding". A null
 * object gives null.
 */
package com.sina.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答的分类数据
 *
 */
public class AskCategory {
	public int indexKey;
	public String indexName;
	
	static public AskCategory parseAskCategorys(JSONObject json){
		AskCategory result = null;
		
		if (json == null) {
			return result;
		}
		
        result = new AskCategory();
		
		JSONArray keys = json.names();
		try {
			int key = keys.getInt(0);
			result.indexKey = key;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			String name = json.getString(keys.getString(0));
			result.indexName = name;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}

}
