/*
 * Feeds a grid of category cells from SortWordGroup items. Each cell shows the item's title, split
 * onto two lines at a full-width parenthesis, and a tap opens SearchListActivity with the title
 * and cate_id. Cell views are recycled through a ViewHoler kept in the view's tag.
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
import android.widget.TextView;

import com.sina.model.SortWordGroup;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.widget.SearchView;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter {
	ArrayList<SortWordGroup> _sortList=null;	

	private LayoutInflater inflater;

	private Context _context;

	public GridViewAdapter(Context context, ArrayList<SortWordGroup> sortList) {
		_context = context;
		inflater = LayoutInflater.from(context);
		_sortList = sortList;
	}

	public int getCount() {

		return _sortList.size();
	}

	public Object getItem(int position) {

		return _sortList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder;
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.stage_item, null);
			TextView topTextview = (TextView) convertView
					.findViewById(R.id.search_sort_toptext);
			TextView botTextview = (TextView) convertView
					.findViewById(R.id.search_sort_bottomtext);
			LinearLayout sortLayout=(LinearLayout) convertView
			.findViewById(R.id.sort_layout);
			holder = new ViewHoler();
			holder.topText = topTextview;
			holder.bottomText = botTextview;
			holder.sortLayout=sortLayout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		// Declared final so the click listener below captures this cell's item. A new listener is
		// set on every bind and replaces the one left on the recycled cell.
		final SortWordGroup word = _sortList.get(position);

		String content = word.titlevalue;
		// For a title such as A（B）, split gives [A, B], so the top line shows A and the bottom
		// line puts the bracket back as （B）. Titles without the bracket hide the bottom line with
		// GONE.
		if (content.contains("（")) {
			String[] parts = content.split("（");
			holder.topText.setText(parts[0]);
			holder.bottomText.setVisibility(View.VISIBLE);
			holder.bottomText.setText("（" + parts[1]);

		} else {
			holder.bottomText.setVisibility(View.GONE);
			holder.topText.setText(content);
		}
		holder.sortLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The Bundle carries type SearchView.SEARCH_SORT plus this cell's title and
				// cate_id. The activity is started from the adapter's context, not the clicked
				// view's.
				Intent intent = new Intent(arg0.getContext(), SearchListActivity.class);
				Bundle data = new Bundle();
				data.putInt("type",SearchView.SEARCH_SORT);
				data.putString("title", word.titlevalue);
				data.putInt("cate_id", word.cate_id);
				intent.putExtras(data);
				_context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	static class ViewHoler {
		LinearLayout sortLayout;
		TextView topText;
		TextView bottomText;
	}

}
