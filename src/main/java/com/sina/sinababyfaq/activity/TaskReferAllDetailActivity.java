/*
 * Shows the detail of a TaskRefer passed in the launching Intent under "taskrefer": its title, an
 * optional picture, a caption, a text and one tappable row per tag. Tapping a row opens
 * TaskReferDetailActivity with that row's TaskRefertTag under "taskrefertag", which that screen
 * handles in its tag branch. The picture goes through showThumbnail, which looks in the ImageCache
 * first, then marks the URL as requesting and downloads it with WebImageApi, storing the decoded
 * bitmap from the callback. The activity registers with Utility.addContext in onCreate and
 * unregisters in onDestroy.
 */
package com.sina.sinababyfaq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.model.TaskRefer;
import com.sina.model.TaskRefertTag;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.core.ImageCache;
import com.sina.sinababyfaq.core.WebImageApi;
import com.sina.util.Utility;

public class TaskReferAllDetailActivity extends OtherMainBaseActivity {
	private TaskRefer taskRefer;
	/**
	 * showThumbnail reads and writes both the per-URL status and the decoded bitmaps through this
	 * cache.
	 */
	private ImageCache _imageCache = new ImageCache();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tesk_refer_all_detail);
		Utility.addContext(this);
		Bundle bundle = getIntent().getExtras();
		TextView title = (TextView) findViewById(R.id.top_title);
		ImageView picImg = (ImageView) findViewById(R.id.pic);
		TextView picname = (TextView) findViewById(R.id.picname);
		TextView textView = (TextView) findViewById(R.id.text);
		final LinearLayout taglayout = (LinearLayout) findViewById(R.id.tagtextlist);

		// getExtras() is used without a null check, so the launching Intent must carry extras;
		// when the "taskrefer" entry is absent, every view keeps its layout defaults.
		if (bundle.getSerializable("taskrefer") != null) {
			taskRefer = (TaskRefer) bundle.getSerializable("taskrefer");
			title.setText(taskRefer.secondTitle);

			if (taskRefer.secondPicUrl != null) {
				showThumbnail(taskRefer.secondPicUrl, picImg);
			}
			if (taskRefer.secondPic != null) {
				picname.setVisibility(1);
				picname.setText(taskRefer.secondPic);
			}
			if (taskRefer.secondText != null) {
				textView.setText(taskRefer.secondText);
				textView.setVisibility(1);
			}

			// Each tag gets its own inflated task_tag_item row, added to the tagtextlist layout in
			// list order; an empty or null list adds no rows.
			if (taskRefer.taskRefertTagArrayList != null
					&& taskRefer.taskRefertTagArrayList.size() > 0) {
				for (int i = 0; i < taskRefer.taskRefertTagArrayList.size(); i++) {
					View convertView = View.inflate(this,
							R.layout.task_tag_item, null);
					TextView summary_text = (TextView) convertView
							.findViewById(R.id.summary_text);
					// Declared final so that each row's click listener captures its own tag, not
					// the loop's last one.
					final TaskRefertTag group = taskRefer.taskRefertTagArrayList
							.get(i);
					summary_text.setText(group.tagTitle);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									TaskReferAllDetailActivity.this,
									TaskReferDetailActivity.class);
							Bundle data = new Bundle();
							data.putSerializable("taskrefertag", group);
							intent.putExtras(data);
							startActivity(intent);
						}

					});
					taglayout.addView(convertView);
				}
			}
		}
	}

	public void backButton(View v) {
		finish();
	}

	public void showThumbnail(String thumbnailUrl, final ImageView iconImageView) {
		// A null or empty URL leaves the ImageView unchanged.
		if (thumbnailUrl == null || thumbnailUrl.length() == 0) {
			return;
		}

		Bitmap bitmap = _imageCache.getImage(thumbnailUrl);
		// A cached bitmap is shown at once; otherwise a download starts only when no request for
		// this URL is already marked, so repeated calls during a download start no second request.
		if (bitmap != null) {
			iconImageView.setImageBitmap(bitmap);
		} else if (_imageCache.getImageStatus(thumbnailUrl).intValue() != ImageCache.IMAGESTATUS_REQUESTING) {
			// status 1 marks a download already in progress
			_imageCache.setImageStatus(thumbnailUrl, ImageCache.IMAGESTATUS_REQUESTING);
			WebImageApi.downloadImage(iconImageView, thumbnailUrl,
					new WebImageApi.ImageCallback() {
						@Override
						public void imageLoaded(ImageView imageView,
								byte[] buffer, String imageUrl) {
							try {
								Bitmap bitmap = BitmapFactory
										.decodeByteArray(buffer, 0,
												buffer.length);
								// The callback's imageUrl is the cache key, while the view updated
								// is the iconImageView captured from the outer call.
								_imageCache.setImageStatus(imageUrl, ImageCache.IMAGESTATUS_REQUESTED);
								_imageCache.setImage(imageUrl, bitmap);
								if (iconImageView != null) {
									iconImageView.setImageBitmap(bitmap);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utility.removeContext(this);
	}
}
