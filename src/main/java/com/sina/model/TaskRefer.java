/*
 * Turns JSON objects into TaskRefer instances through two static parsers that fill separate field
 * groups: parseTaskReferHeader sets id, title, summaryArrayList and text, while parseTaskReferBody
 * sets the second-prefixed fields and the tag list. Each call builds and returns its own new
 * instance, so the two groups only end up in one object if a caller copies them. Summaries become
 * Summary objects with an optional "p" string.
 */
package com.sina.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskRefer implements Serializable{

	public int id;
	public int secondId;
	public String secondTitle;
	public String title;
	public ArrayList<Summary> summaryArrayList;
	/**
	 * Left null when the body JSON has no "summary" key, and an empty list when the array is
	 * empty.
	 */
	public ArrayList<Summary> secondsummaryArrayList;
	public ArrayList<TaskRefertTag> taskRefertTagArrayList;
	public String secondPic;
	public String secondPicUrl;
	public String text;
	public String secondText;
	
	public static TaskRefer parseTaskReferHeader(JSONObject taskjson)
			throws JSONException {
		TaskRefer taskRefer = new TaskRefer();
		if (taskjson == null) {
			return null;
		}
		// id, title and text each sit in their own try block, so a missing or mistyped key only
		// logs a trace and leaves 0 or null.
		try {
			taskRefer.id = taskjson.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			taskRefer.title = taskjson.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Unlike the fields around it, "summary" is required: a missing key throws JSONException
		// out of the method.
		JSONArray summaryArray = taskjson.getJSONArray("summary");
		taskRefer.summaryArrayList = new ArrayList<Summary>();
		if (summaryArray.length() != 0) {
			for (int i = 0; i < summaryArray.length(); i++) {
				Summary summary = new Summary();
				JSONObject pObject =summaryArray.getJSONObject(i);
				// Elements without "p" still add a Summary with a null pString, so the list size
				// matches the array.
				if(pObject.has("p"))
					summary.pString = pObject.getString("p");
				taskRefer.summaryArrayList.add(summary);
			}
		}

		try {
			taskRefer.text = taskjson.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return taskRefer;
	}

	public static TaskRefer parseTaskReferBody(JSONObject taskjson)
			throws JSONException {
		TaskRefer taskRefer = new TaskRefer();
		if (taskjson == null) {
			return null;
		}

		// id and title are required here, and either one missing throws JSONException to the
		// caller.
		taskRefer.secondId = taskjson.getInt("id");
		taskRefer.secondTitle = taskjson.getString("title");
		//summary
		if(taskjson.has("summary")){
			JSONArray summaryArray = taskjson.getJSONArray("summary");
			taskRefer.secondsummaryArrayList = new ArrayList<Summary>();
			if (summaryArray.length() != 0) {
				for (int i = 0; i < summaryArray.length(); i++) {
					Summary summary = new Summary();
					JSONObject pObject =summaryArray.getJSONObject(i);
					if(pObject.has("p"))
						summary.pString = pObject.getString("p");
					taskRefer.secondsummaryArrayList.add(summary);
				}
			}
		}

		//optional tags
		if(taskjson.has("tag")){
			JSONArray tagArray = taskjson.getJSONArray("tag");
			taskRefer.taskRefertTagArrayList = new ArrayList<TaskRefertTag>();
			if (tagArray.length() != 0) {
				for (int i = 0; i < tagArray.length(); i++) {
					TaskRefertTag taskRefertTag = new TaskRefertTag();
					JSONObject tagObject = tagArray.getJSONObject(i);
					// Each tag needs id, title and a text array, while content and url inside that
					// array are optional.
					taskRefertTag.tagId = tagObject.getInt("id");
					taskRefertTag.tagTitle = tagObject.getString("title");
					JSONArray tagTextArray = tagObject.getJSONArray("text");
					taskRefertTag.tagTextArrayList = new ArrayList<TagText>();
					if (tagTextArray.length() != 0) {
						for (int j = 0; j <tagTextArray.length(); j++) {
							TagText tagText = new TagText();
							JSONObject tagTextObject = tagTextArray.getJSONObject(j);
							if(tagTextObject.has("content"))
								tagText.content = tagTextObject.getString("content");
							if(tagTextObject.has("url"))
								tagText.url = tagTextObject.getString("url");
							taskRefertTag.tagTextArrayList.add(tagText);
						}
					}
					
					taskRefer.taskRefertTagArrayList.add(taskRefertTag);
				}
			}		
			
		}
		
		//text
		if(taskjson.has("text"))
			taskRefer.secondText = taskjson.getString("text");
		
		//pic
		if(taskjson.has("pic"))
			taskRefer.secondPic = taskjson.getString("pic");
		// pic and picurl are read separately, so either can be null while the other is set.
		if(taskjson.has("picurl"))
			taskRefer.secondPicUrl=taskjson.getString("picurl");
		
		return taskRefer;
	}
}
