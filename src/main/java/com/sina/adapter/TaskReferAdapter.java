/*
 * Builds one row per TaskRefer, showing its secondTitle and, below it, at most one of three blocks
 * chosen in order: the summary lines, a short text excerpt, or the tags. The summary and excerpt
 * blocks open TaskReferAllDetailActivity with the whole TaskRefer under "taskrefer". Each tag
 * opens TaskReferDetailActivity with the same TaskRefer under "taskrefertag". Each block is hidden
 * in taskrefer_item and made visible only by the branch that fills it.
 */
package com.sina.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.model.TaskRefer;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.TaskReferAllDetailActivity;
import com.sina.sinababyfaq.activity.TaskReferDetailActivity;

import java.util.ArrayList;

public class TaskReferAdapter extends BaseAdapter 
{

	private LayoutInflater inflater;
	ArrayList<TaskRefer> taskArrayList = null;
	private Context _Context;

	public TaskReferAdapter(Context c, ArrayList<TaskRefer> tasklist) 
	{
		this.taskArrayList = tasklist;
		this.inflater = LayoutInflater.from(c);
		this._Context = c;
	}
	
	static class ViewHolder 
	{
		TextView title;
		TextView summary;
		LinearLayout summaryTextLayout;
		LinearLayout taskTagLayout;
	}

	@Override
	public int getCount() {
		return taskArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return taskArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (taskArrayList == null||taskArrayList.size()==0)
		{
			return null;
		}
		View view = null;
			// A new row is inflated on each call, so the layouts filled below start empty and
			// convertView is ignored.
			view = inflater.inflate(R.layout.taskrefer_item, null);
			ViewHolder holder = new ViewHolder();
			TextView title = (TextView)view.findViewById(R.id.title);
			holder.title = title;
			TextView summary = (TextView)view.findViewById(R.id.only_summary_text);
			holder.summary = summary;
			LinearLayout summaryTextLayout = (LinearLayout)view.findViewById(R.id.summary_text_linearlyout);
			holder.summaryTextLayout = summaryTextLayout;
			LinearLayout taskTagLayout = (LinearLayout)view.findViewById(R.id.task2_layout);
			holder.taskTagLayout = taskTagLayout;
			view.setTag(holder);//把holder存入view中		
		final TaskRefer group = taskArrayList.get(position);
		holder.title.setText(group.secondTitle);
		// A non-null summary list decides the branch even when it is empty; an empty list then
		// shows no block, and secondText and tags are not checked.
		if(group.secondsummaryArrayList != null)
		{
			if (group.secondsummaryArrayList.size() > 0)
			{	
				RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.summarlayout);
				layout.setVisibility(View.VISIBLE);
				for (int i = 0; i < group.secondsummaryArrayList.size(); i++)	 //加载所有的摘要
				{
					View childView = inflater.inflate(R.layout.summary_text_item, null);
					TextView summary_text_TextView = (TextView)childView.findViewById(R.id.summary_text);
					summary_text_TextView.setText(group.secondsummaryArrayList.get(i).pString);		
					holder.summaryTextLayout.addView(childView);
				}
				// The listener sits on the whole summary container, so a tap on any summary line
				// opens the full detail.
				holder.summaryTextLayout.setOnClickListener(new View.OnClickListener() 
				{			
					@Override
					public void onClick(View arg0) 
					{	      	
						Intent intent = new Intent(_Context, TaskReferAllDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("taskrefer", group);		
						intent.putExtras(bundle);				
						_Context.startActivity(intent);
					}
				});	
			}
		}
		else if (group.secondText.length()>0)
		{
			// Reached only when the summary list is null and secondText is not empty.
			RelativeLayout layoutText = (RelativeLayout)view.findViewById(R.id.summary_text_only);
			layoutText.setVisibility(View.VISIBLE);
			// The excerpt has at most 30 characters: a 45-character text shows its first 30, and a
			// 12-character text shows all 12.
			String text_summaryString= group.secondText.substring(0, Math.min(30, group.secondText.length()));
			holder.summary.setText(text_summaryString);
			holder.summary.setOnClickListener(new View.OnClickListener() 
			{			
				@Override
				public void onClick(View arg0) 
				{	      	
					Intent intent = new Intent(_Context, TaskReferAllDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("taskrefer", group);		
					intent.putExtras(bundle);				
					_Context.startActivity(intent);
				}
			});	
		}
		else if(group.taskRefertTagArrayList.size()>0)
		{
			// Reached when the summary list is null and secondText is empty.
			holder.taskTagLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < group.taskRefertTagArrayList.size(); i++)	 //加载所有的标签
			{
				View childView = inflater.inflate(R.layout.task_tag_item, null);
				TextView summary_text_TextView = (TextView)childView.findViewById(R.id.summary_text);
				summary_text_TextView.setText(group.taskRefertTagArrayList.get(i).tagTitle);
				childView.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View arg0) 
					{
						Intent intent = new Intent(_Context, TaskReferDetailActivity.class);
						Bundle bundle = new Bundle();
						// Every tag passes the enclosing TaskRefer rather than the tapped tag;
						// TaskTagAdapter uses the same key with a TaskRefertTag.
						bundle.putSerializable("taskrefertag", group);		
						intent.putExtras(bundle);			
						_Context.startActivity(intent);
					}
				});	
				holder.taskTagLayout.addView(childView);
			}
		}
		return view;
	}
}
