/*
 * Shows offline question-and-answer pairs, with feedTitle as the question and feedResult as the
 * answer. Rows are recycled, and their ViewHolder lives in the view tag.
 */
package com.sina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.model.OfflineAskAnswer;
import com.sina.sinababyfaq.R;

import java.util.ArrayList;

public class OfflineSearchAdapter extends BaseAdapter {
	public Context context;
  private LayoutInflater layoutInflater;
  public ArrayList<OfflineAskAnswer> offlineList;
  
  public OfflineSearchAdapter(Context c, ArrayList<OfflineAskAnswer> offlineAskAnswers) {
      context = c;
      layoutInflater = LayoutInflater.from(context);
      offlineList = offlineAskAnswers;
  }
  
  /**
   * Clears the caller's own list and drops the context and inflater. Afterwards getCount and
   * getView throw NullPointerException.
   */
  public void recycle() {
  	offlineList.clear();
  	offlineList = null;
  	context = null;
  	layoutInflater = null;
  }
    
	public int getCount() {
		return offlineList.size();
	}

	/**
	 * Returns the boxed position, not the entry; the entries themselves are in the public
	 * offlineList.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.offline_askanswer_item, null);
			TextView askTextView = (TextView) convertView.findViewById(R.id.askTextView);
			TextView answerTextView = (TextView) convertView.findViewById(R.id.answerTextView);
			holder.askTextView = askTextView;
			holder.answerTextView = answerTextView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OfflineAskAnswer oaa = offlineList.get(position);
		// A null entry makes this return null, even though a row was already inflated or recycled
		// above.
		if(oaa == null) return null;
		else {
			holder.askTextView.setText(oaa.feedTitle);
			holder.answerTextView.setText(oaa.feedResult);
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView askTextView;
		TextView answerTextView;
	}
}
