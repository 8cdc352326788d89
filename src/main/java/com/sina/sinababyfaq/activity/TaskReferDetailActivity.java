/*
 * Shows one text item in a detail screen, chosen by which extra the launching Intent carries: a
 * task ("taskitem"), a task refer ("taskrefer"), a tag ("taskrefertag", shown as a list through
 * TagTextAdapter) or a super link ("superlink"). Each branch sets the shortened title, and the
 * text branches also fill the text view. The activity registers with Utility.addContext in
 * onCreate and unregisters in onDestroy.
 */
package com.sina.sinababyfaq.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.adapter.TagTextAdapter;
import com.sina.model.OneTask;
import com.sina.model.SuperLink;
import com.sina.model.TaskRefer;
import com.sina.model.TaskRefertTag;
import com.sina.sinababyfaq.R;
import com.sina.util.Utility;

public class TaskReferDetailActivity extends OtherMainBaseActivity {
	private OneTask oneTask;
	private TaskRefer taskRefer;
	private TaskRefertTag taskRefertTag;
	private SuperLink superLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_detail);
		Utility.addContext(this);
		Bundle bundle = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.top_title);
		TextView detailTextView = (TextView) findViewById(R.id.text);
		// The keys are tested in this order and only the first one present is used; with none
		// present, title and text keep their layout defaults.
		if (bundle.getSerializable("taskitem") != null) {
			oneTask = (OneTask) bundle.getSerializable("taskitem");
			detailTextView.setVisibility(1);
			detailTextView.setText(oneTask.detail + "\n");
			title.setText(substring(oneTask.name));
		} else if (bundle.getSerializable("taskrefer") != null) {
			taskRefer = (TaskRefer) bundle.getSerializable("taskrefer");
			detailTextView.setVisibility(1);
			detailTextView.setText(taskRefer.text + "\n");
			title.setText(substring(taskRefer.title));
		} else if (bundle.getSerializable("taskrefertag") != null) {
			taskRefertTag = (TaskRefertTag) bundle
					.getSerializable("taskrefertag");
			title.setText(substring(taskRefertTag.tagTitle));
			ListView tagTextListView = (ListView) findViewById(R.id.tagtextlist);
			tagTextListView.setVisibility(1);
			TagTextAdapter tagTextAdapter = new TagTextAdapter(this,
					taskRefertTag.tagTextArrayList);
			tagTextListView.setAdapter(tagTextAdapter);
		} else if (bundle.getSerializable("superlink") != null) {
			superLink = (SuperLink) bundle.getSerializable("superlink");
			detailTextView.setVisibility(1);
			// Super link content is prefixed with two full-width spaces as a paragraph indent, and
			// every text branch appends a trailing newline.
			detailTextView.setText("　　" + superLink.content + "\n");
			title.setText(substring(superLink.title));
		}
	}

	public void backButton(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}

	/**
	 * Titles of 12 or more characters are cut to their first 12 and followed by "...", so a
	 * 15-character title shows 12 characters plus the ellipsis, while an 11-character title is
	 * returned unchanged.
	 */
	private String substring(String str) {
		if (str.length() >= 12) {
			return str.substring(0, 12) + "...";
		} else {
			return str;
		}
	}
}
