/*
 * Converts a JSON array of tasks into Task objects. Each task has an id, a name and a "list" of
 * items, and each item becomes one OneTask in oneTaskArrayList. A missing key or an element that
 * is not an object throws out of parseTask.
 */
package com.sina.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task {

	public int id;
	public String name;
	public ArrayList<OneTask> oneTaskArrayList;
	/**
	 * Static and package-visible. Each non-empty parse replaces it with a new list, and that same
	 * list is what the call returns.
	 */
	static ArrayList<Task> taskArrayList = null;

	static public ArrayList<Task> parseTask(JSONArray jsonArray)
			throws JSONException {
		// An empty array gives null, not an empty list.
		if (jsonArray.length() < 1) {
			return null;
		} else {
			if (jsonArray.length() > 0) {
				taskArrayList = new ArrayList<Task>();
				Task task;
				for (int i = 0; i < jsonArray.length(); i++) {
					task = new Task();
					// An element that is not a JSONObject makes this cast throw
					// ClassCastException.
					JSONObject taskObject = (JSONObject) jsonArray.get(i);
					task.id = taskObject.getInt("id");
					task.name = taskObject.getString("name");
					JSONArray weektaskArray = taskObject.getJSONArray("list");
					OneTask oneTask;
					task.oneTaskArrayList = new ArrayList<OneTask>();
					for (int j = 0; j < weektaskArray.length(); j++) {
						oneTask = new OneTask();
						JSONObject onetaskObject = (JSONObject) weektaskArray
								.get(j);
						oneTask.itemId = onetaskObject.getInt("itemid");
						oneTask.name = onetaskObject.getString("name");
						oneTask.detail = onetaskObject.getString("detail");
						task.oneTaskArrayList.add(oneTask);
					}
					taskArrayList.add(task);
				}
			}
			return taskArrayList;
		}
	}
}
