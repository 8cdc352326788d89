/*
 * Parses an update-check JSON string into a flag and an optional list of strings. Null or empty
 * input, or a JSONException partway through, returns whatever was set so far, with false and null
 * as the defaults.
 */
package com.sina.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateFile {
	public boolean isUpdate;
	public String[] list;
	
	public static UpdateFile parseUpdateFiles(String updateString) {
		UpdateFile updateFile = new UpdateFile();
		if(updateString == null || updateString.length() == 0){
			return updateFile;
		}
		JSONTokener json = new JSONTokener(updateString);
		try {
			JSONObject jsonObject = (JSONObject) json.nextValue();
			updateFile.isUpdate = jsonObject.getBoolean("update");
			if(jsonObject.has("list")){
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				// The array is sized from "list", so an empty JSON array gives a zero-length array
				// rather than null.
				updateFile.list = new String[jsonArray.length()];
				for(int i=0; i<jsonArray.length(); i++){
					String updateUrl = (String) jsonArray.get(i);
					updateFile.list[i] = updateUrl;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return updateFile;
	}
}
