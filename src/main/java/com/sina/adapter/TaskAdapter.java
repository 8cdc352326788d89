/*
 * Builds one row per Task: the Task name as a title, followed by one child line per OneTask with a
 * checkbox and a divider. A checkbox starts ticked when taskDbs holds an entry with the same group
 * id and item id. Ticking calls TaskDb.checkBoxSelect and reloads taskDbs from the Task table of
 * main.db. Tapping a child line opens TaskReferDetailActivity with that OneTask.
 */
package com.sina.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.model.OneTask;
import com.sina.model.Task;
import com.sina.model.TaskDb;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.TaskReferDetailActivity;
import com.sina.util.DBHelper;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter 
{

	private LayoutInflater inflater;
	ArrayList<Task> taskList = null;
	/**
	 * Saved ticks, matched on the Task id and OneTask itemId pair; when null, every checkbox
	 * starts unticked.
	 */
	ArrayList<TaskDb> taskDbs =null;
	private Context _Context;
	public TaskAdapter(Context c, ArrayList<Task> tasklist, ArrayList<TaskDb> taskdbs) 
	{
		this.taskList = tasklist;
		this.inflater = LayoutInflater.from(c);
		this._Context = c;
		this.taskDbs = taskdbs;
	}
	
	static class ViewHolder 
	{
		TextView title;		
		LinearLayout linearLayout;
	}

	@Override
	public int getCount() 
	{
		return taskList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return taskList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (taskList == null||taskList.size()==0)
		{
			return null;
		}
		View view = null;		
		// Each call inflates a fresh row and fresh child views, so child lines are never added
		// twice to the same layout.
		view = inflater.inflate(R.layout.task_item, null);
		ViewHolder holder = new ViewHolder();
		TextView title = (TextView)view.findViewById(R.id.title);
		holder.title = title;
		LinearLayout linearLayout	= (LinearLayout)view.findViewById(R.id.itemlinerlayout);
		holder.linearLayout = linearLayout;
		view.setTag(holder);//把holder存入view中	
		final Task group = taskList.get(position);
		holder.title.setText(group.name);
		for (int i = 0; i < group.oneTaskArrayList.size(); i++)	 //加载所有的子项
		{
			View childView = inflater.inflate(R.layout.oneweek_task_item, null);
			TextView taskname = (TextView)childView.findViewById(R.id.taskname);
			final ImageView cut_lineView = (ImageView)childView.findViewById(R.id.cut_line);
			// Only the last child hides its divider: with three subtasks, i == 2 hides it.
			// INVISIBLE keeps the divider's space in the layout.
			if(i==group.oneTaskArrayList.size()-1)
			{//最后一个，要去除
				cut_lineView.setVisibility(View.INVISIBLE);//gone 就是没了
			}
			final OneTask oneTask = group.oneTaskArrayList.get(i);
			taskname.setText(oneTask.name);		
			CheckBox checkbox = (CheckBox)childView.findViewById(R.id.taskCheckBox);
			if (taskDbs != null)
			{
				// Every entry is scanned; duplicate matches just set the tick again, and no entry
				// ever clears it.
				for (int j=0; j< taskDbs.size();j++)
				{
					TaskDb taskDb = taskDbs.get(j);
					if ((group.id == taskDb.id) && (oneTask.itemId == taskDb.itemId))
					{
						checkbox.setChecked(true);					
					}
				}
			}
			checkbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{	
					// The store is keyed by the same group id / item id pair that is matched
					// against taskDbs above, which is re-read so that rebuilt rows show the tick.
					TaskDb.checkBoxSelect(group.id, oneTask.itemId);		
					DBHelper dbHelper = DBHelper.getInstance("main.db");
					// The new list replaces taskDbs for the whole adapter and is used by rows
					// built after this tap.
					taskDbs = TaskDb.getTaskQueryResult(dbHelper.query("select * from Task"));
					dbHelper.close();
				}		
			});			
			childView.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View arg0) 
				{	      	
					Intent intent = new Intent(_Context, TaskReferDetailActivity.class);
					Bundle bundle = new Bundle();
					// The OneTask is passed as a serializable extra under the key "taskitem".
					bundle.putSerializable("taskitem", oneTask);		
					intent.putExtras(bundle);				
					_Context.startActivity(intent);
				}
			});	
			holder.linearLayout.addView(childView);
		}
		return view;
	}
}
