/*
 * Shows each Summary's pString in a one-text row, reusing recycled rows through a ViewHolder kept
 * in the view tag.
 */
package com.sina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.model.Summary;
import com.sina.sinababyfaq.R;

import java.util.ArrayList;

public class SummaryTextAdapter extends BaseAdapter{
	
	ArrayList<Summary> summaryTextList=null;
	private LayoutInflater inflater;
	public SummaryTextAdapter(Context context,ArrayList<Summary> summaryList){
		summaryTextList=summaryList;
		inflater=LayoutInflater.from(context);
	}
	
	public int getCount() {
		return summaryTextList.size();
	}

	@Override
	public Object getItem(int position) {
		return summaryTextList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return  0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null or empty list returns null. Otherwise a row is inflated only when no recycled
		// view is passed in.
		if(summaryTextList== null || summaryTextList.size() == 0) return null;
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.summary_text_item, null);
			 holder = new ViewHolder();
			 TextView task_summary = (TextView) convertView.findViewById(R.id.summary_text);
			 holder.summary = task_summary;
			 convertView.setTag(holder);
		} else {
			 holder = (ViewHolder) convertView.getTag(); 
		}
		
		 Summary summary =  summaryTextList.get(position);   
		 // Setting the text on every call overwrites whatever summary the recycled row showed
		 // before.
		 holder.summary.setText(summary.pString);
		
		return convertView;
	}
	
	 static class ViewHolder {
			TextView summary;
	}
}
