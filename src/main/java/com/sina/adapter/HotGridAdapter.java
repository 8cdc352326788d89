/*
 * Fills a grid with hot search keywords from SearchHotText items, one hotword_item cell each.
 * getView splits a keyword at its first full-width parenthesis into two text lines. It also
 * attaches a click listener that starts SearchListActivity with the type SearchView.SEARCH_HOT and
 * the keyword under "title". Cells are reused through a ViewHoler tag, so every bind resets the
 * bottom line's visibility and the listener.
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

import com.sina.model.SearchHotText;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.widget.SearchView;

import java.util.ArrayList;

/**
 * Grid of hot search words. Tapping a cell opens SearchListActivity with type 1 (搜索) and the
 * keyword as title.
 */
public class HotGridAdapter extends BaseAdapter {
	/**
	 * Held by reference; the grid shows whatever this list holds when it is next bound.
	 */
	ArrayList<SearchHotText> _hotList = null;

	private LayoutInflater inflater;

	private Context _context;

	public HotGridAdapter(Context context, ArrayList<SearchHotText> hotList) {
		_context = context;
		inflater = LayoutInflater.from(context);
		_hotList = hotList;
	}

	public int getCount() {
		return _hotList.size();
	}

	public Object getItem(int position) {
		return _hotList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hotword_item, null);
			holder = new ViewHoler();
			holder.topText = (TextView) convertView.findViewById(R.id.hot_toptext);
			holder.bottomText = (TextView) convertView.findViewById(R.id.hot_bottomtext);
			holder.hotLayout = (LinearLayout) convertView.findViewById(R.id.hot_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHoler) convertView.getTag();
		}
		SearchHotText hot = _hotList.get(position);

		// As in GridViewAdapter, a word containing a full-width "（" is shown on two lines: "A（B）"
		// gives top "A" and bottom "（B）".
		final String content = hot.keyword == null ? "" : hot.keyword;
		int index = content.indexOf("（");
		// Index 0, as in "（B）", leaves the top line empty and puts the whole word on the bottom
		// line.
		if (index >= 0) {
			holder.topText.setText(content.substring(0, index));
			holder.bottomText.setVisibility(View.VISIBLE);
			holder.bottomText.setText(content.substring(index));
		} else {
			// Set in both branches because a recycled cell may still show the bottom line of the
			// last word bound to it.
			holder.bottomText.setVisibility(View.GONE);
			holder.topText.setText(content);
		}
		// A new listener on every bind, because the captured content must match the word now in
		// this cell; a null keyword opens the search with an empty title.
		holder.hotLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(arg0.getContext(), SearchListActivity.class);
				Bundle data = new Bundle();
				data.putInt("type", SearchView.SEARCH_HOT);
				data.putString("title", content);
				intent.putExtras(data);
				// Started from the adapter's context, while the intent was built from the clicked
				// view's context.
				_context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHoler {
		LinearLayout hotLayout;
		TextView topText;
		TextView bottomText;
	}

}
