/*
 * Builds a task list from the task.json asset and the Task table of main.db. Each top-level entry
 * becomes a Task holding OneTask items from its "list" array. TaskAdapter then receives both the
 * parsed tasks and the stored rows. Any exception while reading or parsing is printed, and no
 * adapter is set.
 */
package com.sina.sinababyfaq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sina.adapter.TaskAdapter;
import com.sina.model.OneTask;
import com.sina.model.Task;
import com.sina.model.TaskDb;
import com.sina.sinababyfaq.R;
import com.sina.util.DBHelper;
import com.sina.util.Utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AllTaskActivity extends OtherMainBaseActivity {
	private TaskAdapter taskAdapter = null ;
	ArrayList<Task> taskArrayList = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_task);
		Utility.addContext(this);
		String fileName = "task.json";
		try {
			// The whole asset is read in one call into a buffer sized by available(), then decoded
			// as UTF-8.
			InputStream in = getResources().getAssets().open(fileName);
			
			//获取文件的字节数
			int length = in.available();
			
			//创建byte数组
			byte[] buffer = new byte[length];
			
			//将文件中的数据读到byte数组中
			in.read(buffer);
			in.close();
			
			String result = EncodingUtils.getString(buffer, "UTF-8") ;
			
			
			JSONTokener jsonparser = new JSONTokener(result);
			// The root must be a JSON object with a "task" array. Otherwise the cast or
			// getJSONArray throws, the catch below prints it, and the list stays empty.
			JSONObject root = (JSONObject) jsonparser.nextValue();
			
			JSONArray jsonTaskArray = root.getJSONArray("task");


			//将转换得来的JSONArray传递给显示列表
			initView(jsonTaskArray) ;
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 返回
	 */
	public void backButton(View view) {
		finish();
	}
	
	

	//展示列表
	public void initView(JSONArray jsonArry) throws JSONException{
		// An empty "task" array leaves taskArrayList null, and the adapter is still built with
		// that null.
		if(jsonArry.length() > 0){
			taskArrayList = new  ArrayList<Task>();
			for(int i=0;i<jsonArry.length();i++){
				Task task  = new Task() ;
				JSONObject oneWeekTask = (JSONObject) jsonArry.get(i);
				
				// getInt and getString throw JSONException on a missing key. The exception leaves
				// initView and is caught in onCreate before the adapter is set.
				task.id = oneWeekTask.getInt("id") ;
				task.name = oneWeekTask.getString("name") ;
				
				JSONArray weektaskArray = oneWeekTask.getJSONArray("list") ;
				task.oneTaskArrayList = new ArrayList<OneTask>();
				for(int j = 0 ;j < weektaskArray.length();j++){
					OneTask oneTask = new OneTask() ;
					JSONObject oneTaskJsonObject = (JSONObject) weektaskArray.get(j);
					
					oneTask.itemId = oneTaskJsonObject.getInt("itemid") ;
					oneTask.name = oneTaskJsonObject.getString("name") ;
					oneTask.detail = oneTaskJsonObject.getString("detail") ;
					
					task.oneTaskArrayList.add(oneTask) ;
				}
				
				taskArrayList.add(task) ;
			}
		}
		// 从数据库读取所有的任务
		DBHelper dbHelper = DBHelper.getInstance("main.db");
		if (dbHelper != null) {
			String sql = String.format("select * from Task");

			ArrayList<TaskDb> result = null;
			ArrayList<HashMap<String, Object>> rows = dbHelper.query(sql);
			// The helper is closed right after query, because the rows are already held in the
			// returned list.
			dbHelper.close();

			if (rows.size() != 0) {
				result = TaskDb.getTaskQueryResult(rows);
			}

			ListView listview = (ListView) findViewById(R.id.tasklistview);
			this.taskAdapter = new TaskAdapter(this, this.taskArrayList, result);
			listview.setAdapter(this.taskAdapter);

		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}
}
