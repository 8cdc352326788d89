/*
 * Lists OneTask names, one text row per task, each inflated from oneweek_task_item.
 */
package com.sina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.model.OneTask;
import com.sina.sinababyfaq.R;

import java.util.ArrayList;

public class OneTaskAdapter extends BaseAdapter{
	
	ArrayList<OneTask> onetaskList=null;
	private LayoutInflater inflater;
	public OneTaskAdapter(Context context,ArrayList<OneTask> onetasklist){
		onetaskList=onetasklist;
		inflater=LayoutInflater.from(context);
	}
	
	public int getCount() {
		return onetaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return onetaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return  0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(onetaskList== null || onetaskList.size() == 0) return null;
		
		 // A new row is inflated on every call and convertView is ignored, so the holder stored in
		 // the tag is never read back.
		 convertView = inflater.inflate(R.layout.oneweek_task_item, null);
		 ViewHolder holder = new ViewHolder();
		 TextView task_name = (TextView) convertView.findViewById(R.id.taskname);
		
		 holder.taskname = task_name;
		 convertView.setTag(holder);
		
		 OneTask oneTask =  onetaskList.get(position);   
		 holder.taskname.setText(oneTask.name);
		
		return convertView;
	}
	
	 static class ViewHolder {
			TextView taskname;
	}
}
