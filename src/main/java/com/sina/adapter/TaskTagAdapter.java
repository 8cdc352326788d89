/*
 * Shows each TaskRefertTag as a single tappable title. A tap opens TaskReferDetailActivity with
 * that tag under the "taskrefertag" key. Unlike the other adapters here, it reuses convertView and
 * keeps the title TextView in a ViewHolder stored as the view's tag.
 */
package com.sina.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.model.TaskRefertTag;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.TaskReferDetailActivity;

import java.util.ArrayList;

public class TaskTagAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	ArrayList<TaskRefertTag> taskTagArrayList = null;
	private Context _Context;

	public TaskTagAdapter(Context c, ArrayList<TaskRefertTag> tasktaglist) {
		this.taskTagArrayList = tasktaglist;
		this.inflater = LayoutInflater.from(c);
		this._Context = c;
	}
	
	static class ViewHolder 
	{
		TextView title;			
	}

	@Override
	public int getCount() 
	{
		return taskTagArrayList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return taskTagArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (taskTagArrayList == null||taskTagArrayList.size()==0)
		{
			// A null or empty list yields no row view.
			return null;
		}
		View view = null;
		ViewHolder holder;
		// A new view is inflated only when there is nothing to recycle; recycled rows reuse the
		// holder stored at inflation, so findViewById runs once per created row.
		if (convertView == null) 
		{
			view = inflater.inflate(R.layout.task_tag_item, null);
			holder = new ViewHolder();
			TextView summary_text = (TextView)view.findViewById(R.id.summary_text);
			holder.title = summary_text;
			view.setTag(holder);//把holder存入view中		
		} 
		else 
		{
			view = convertView;
			holder = (ViewHolder) convertView.getTag();		
		}
		final TaskRefertTag group = taskTagArrayList.get(position);
		holder.title.setText(group.tagTitle);
		// The listener is set on every bind and replaces a recycled row's old one, so a tap always
		// passes the tag now at this position.
		holder.title.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View arg0) 
			{		
				Intent intent = new Intent(_Context, TaskReferDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("taskrefertag", group);		
				intent.putExtras(bundle);			
				_Context.startActivity(intent);
			}
		});		
		return view;
	}
}
