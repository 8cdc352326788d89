/*
 * Lists the titles of SortWordGroup items in single-text rows, reusing each recycled row's
 * ViewHolder from its tag.
 */
package com.sina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.model.SortWordGroup;
import com.sina.sinababyfaq.R;

import java.util.ArrayList;

public class IndexTopAdapter extends BaseAdapter {
    public Context context;
    private LayoutInflater layoutInflater;
    ArrayList<SortWordGroup> arrayList = null;
    
    public IndexTopAdapter(Context c, ArrayList<SortWordGroup> sortList) {
    	context = c;
    	layoutInflater = LayoutInflater.from(c);
    	arrayList = sortList;
    }
    public int getCount() {
    	return arrayList.size();
    }

    public Object getItem(int position) {
    	return arrayList.get(position);
    }

    public long getItemId(int position) {
    	// Every row reports id 0, so ids cannot tell items apart.
    	return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	if(arrayList == null || arrayList.size() == 0) return null;
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null) {
			// A new row is inflated only when no recycled view is passed in. Its holder goes into
			// the tag so later binds skip findViewById.
			convertView = layoutInflater.inflate(R.layout.top_left_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SortWordGroup word = arrayList.get(position);
		
		holder.title.setText(word.titlevalue);
    	
    	return convertView;
    }
    
    static class ViewHolder {
		TextView title;
	}
    
}
