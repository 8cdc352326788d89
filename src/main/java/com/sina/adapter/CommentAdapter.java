/*
 * Binds a list of Comment objects to rows of R.layout.comment_item for a list view. getView
 * inflates a row only when no recycled one is given and caches its three TextViews in a ViewHolder
 * tag, so later binds only set text. The list is held by reference, not copied, and recycle
 * empties it for every holder of that list; after that getCount reports 0, so an attached list
 * shows no rows.
 */
package com.sina.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sina.model.Comment;
import com.sina.sinababyfaq.R;

import java.util.ArrayList;

/**
 * Comment list of one weibo. Each row shows the commenter's name, the text and the time. The list
 * is the caller's own, so rows appended to it show after notifyDataSetChanged.
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<Comment> commentList;

	public CommentAdapter(Context context, ArrayList<Comment> commentList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.commentList = commentList;
	}

	/**
	 * Clears the caller's list, which the adapter shares, and drops the references. The adapter
	 * must not be bound again afterwards.
	 */
	public void recycle() {
		if (commentList != null) {
			commentList.clear();
			commentList = null;
		}
		layoutInflater = null;
		context = null;
	}

	public int getCount() {
		// Null only after recycle, so a list still attached after it draws nothing instead of
		// reading the dropped list.
		return commentList == null ? 0 : commentList.size();
	}

	public Object getItem(int position) {
		return commentList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a comment when rows are inserted
		// or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout params of the row's root in the XML are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.comment_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder made in the inflate branch, so findViewById runs
			// once per row view.
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = commentList.get(position);
		holder.name.setText(comment.name);
		holder.content.setText(comment.content);
		holder.time.setText(comment.publishTime);
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
	}
}
