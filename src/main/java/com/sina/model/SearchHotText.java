/*
 * Reads a hot search entry (id, keyword and search_count) from JSON. Each key has its own try, so
 * a missing key leaves just that field at 0 or null. A null object gives null rather than an empty
 * object.
 */
package com.sina.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model of the hot text .
 *
 */
public class SearchHotText {
	public int id;
	public String keyword;
	public int searchCount;
	
	static public SearchHotText parseSearchHots(JSONObject json){
		SearchHotText searchHotText = null;
		
		if (json == null) {
			return searchHotText;
		}
        
		searchHotText = new SearchHotText();
        try {
        	int id = json.getInt("id");
        	searchHotText.id = id;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		try {
        	String keyWord = json.getString("keyword");
        	searchHotText.keyword = keyWord;
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        try {
        	int searchCount = json.getInt("search_count");
        	searchHotText.searchCount = searchCount;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchHotText;
	}

}
