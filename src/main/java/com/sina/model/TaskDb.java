/*
 * Records which task items are checked, as (id, itemId) rows in the Task table of main.db.
 * checkBoxSelect toggles one row, and getTaskQueryResult converts query rows into TaskDb objects.
 */
package com.sina.model;

import com.sina.util.DBHelper;
import com.sina.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDb {
	
	public int id;
	public int itemId;	
	 
	/**
	 * Null or empty input gives null, not an empty list. Rows are converted in their original
	 * order.
	 */
	static public ArrayList<TaskDb> getTaskQueryResult(
			ArrayList<HashMap<String, Object>> data) {
		ArrayList<TaskDb> result = null;
		if (data == null || data.size() <= 0) {

		} else {
			result = new ArrayList<TaskDb>();

			for (int pos = 0; pos < data.size(); pos++) {
				HashMap<String, Object> object = data.get(pos);
				TaskDb taskDb = parseFromDatabase(object);

				if (taskDb == null) {
					continue;
				}
				result.add(taskDb);
			}

		}
		return result;
	}

	/**
	 * Values go through Utility.parseInt, and the map keys "id" and "itemId" must match the Task
	 * table's column names.
	 */
	static private TaskDb parseFromDatabase(HashMap<String, Object> data) {
		TaskDb result;

		result = new TaskDb();

		int id = Utility.parseInt(data.get("id"));
		result.id = id;

		int itemId = Utility.parseInt(data.get("itemId"));
		result.itemId = itemId;

		return result;

	}
	
	/**
	 * Toggles a row: if a row for the pair exists it is deleted, otherwise one is inserted, so
	 * calling twice with (2, 5) leaves no row. If DBHelper.getInstance returns null, the method
	 * does nothing.
	 */
	static public void checkBoxSelect(int id,int itemId) {
		DBHelper mainDb = DBHelper.getInstance("main.db");
		if (mainDb == null) {
			return;
		}
		String sqlString = String.format("select * from Task where id=%d and itemId=%d",id,itemId);
		
		ArrayList<HashMap<String, Object>> queryResult = mainDb.query(sqlString);
		
		if(queryResult != null && queryResult.size() != 0){
		   
			sqlString = String.format("delete from Task where id=%d and itemId=%d",id,itemId);
			
			mainDb.executeNonQuery(sqlString);
		}
		else {  
	        	// %1$s writes id as quoted text, while %2$d writes itemId as a plain number.
	        	sqlString = String.format("insert into Task (id,itemId) values ('%1$s',%2$d)",id,itemId);
	           
	        	mainDb.executeNonQuery(sqlString);
		     }
             // Runs after either branch; the early return above has no open helper to close.
             mainDb.close();
		     
	}

}
