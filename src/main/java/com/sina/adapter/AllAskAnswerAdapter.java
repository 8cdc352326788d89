/*
 * Binds a list of AskAnswer records to ListView rows. Each row holds an optional question block
 * and an optional answer block, and clicks in those rows lead to collect requests, share and
 * comment screens, expert profiles, related-question lists and the expert answer screen. getView
 * inflates or reuses a row, fills both blocks, and tags each clickable view with either a
 * TAG_BUTTON_* integer or an icon URL. The attached listeners read that tag to pick their action.
 * Icons come from an in-memory ImageCache or are downloaded by showThumbnail, whose callback finds
 * the target ImageView again through the parent ListView by its URL tag. recycle releases the
 * list, cache, parent and context, and must be the last call on the adapter.
 */
package com.sina.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.model.AskAnswer;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.BabyIndexActivity;
import com.sina.sinababyfaq.activity.CommentListActivity;
import com.sina.sinababyfaq.activity.ExpertInfoActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.activity.SettingCenterActivity;
import com.sina.sinababyfaq.activity.ToExpertAskActivity;
import com.sina.sinababyfaq.core.ImageCache;
import com.sina.sinababyfaq.core.WebApi;
import com.sina.sinababyfaq.core.WebImageApi;
import com.sina.sinababyfaq.widget.CustomToast;
import com.sina.util.Setting;
import com.sina.util.Utility;
import com.sina.weibo.sso.CustomAuthDialogListener;
import com.sina.weibo.sso.SsoHandler;
import com.sina.weibo.sso.Token;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class AllAskAnswerAdapter extends BaseAdapter {
	
	/**
	 * The seven tag values are distinct Integers; MyOnclickListener compares a clicked view's tag
	 * against them, and any tag that is not an Integer is handled as an expert-icon click.
	 */
	public static final int TAG_BUTTON_ASK_COLLECT = 100;
	public static final int TAG_BUTTON_ASK_SHARE = 101;
	public static final int TAG_BUTTON_ASK_COMMENT = 102;
	public static final int TAG_BUTTON_EXPERTINFO = 103;
	public static final int TAG_BUTTON_ANSWER_COLLECT = 104;
	public static final int TAG_BUTTON_ANSWER_SHARE = 105;
	public static final int TAG_BUTTON_ANSWER_COMMENT = 106;
	public static final int DB_TYPE_COLLECT = 0;
	public static final int DB_TYPE_SHARE = 1;
	public static final int DB_TYPE_COMMENT = 2;
	/**
	 * Holds both decoded bitmaps and a per-URL request status; showThumbnail reads it, download
	 * callbacks write it, and recycle sets it to null.
	 */
	private ImageCache _imageCache = new ImageCache();
	private LayoutInflater layoutInflater;
	public Context context;
	public ArrayList<AskAnswer> askAnswerList;
	/**
	 * Searched with findViewWithTag in the download callback, because the ImageView passed to
	 * showThumbnail may have been reused for another row by the time the bytes arrive.
	 */
	private ListView _parentView;
	/**
	 * Replaced with a new handler each time a user without a stored token clicks a button carrying
	 * an Integer tag.
	 */
	public SsoHandler _mSsoHandler;

	
	/**
	 * Caches a row's child views once per inflated row; the holder is stored as the row view's
	 * tag, while the child views carry their own tags for click dispatch and icon lookup.
	 */
	static class ViewHolder {
		ImageView askUserIcon;
		TextView askName;
		TextView askContent;
		TextView askTime;
		ImageButton askBtnCollect;
		RelativeLayout askLayoutShare;
		TextView askShareCount;
		RelativeLayout askLayoutComment;
		TextView askCommentCount;
		LinearLayout askNameLayout;
		LinearLayout askSmallLayout;
		LinearLayout askMainLayout;
		LinearLayout askVipAnswerLayout;
		Button askVipAnswerButton;
		Button askRelativeAnswerButton;
		
		ImageView answerUserIcon;
		TextView answerName;
		TextView answerContent;
		TextView answerTime;
		ImageButton answerBtnCollect;
		RelativeLayout answerLayoutShare;
		TextView answerShareCount;
		RelativeLayout answerLayoutComment;
		TextView answerCommentCount;
		LinearLayout answerNameLayout;
		LinearLayout answerSmallLayout;
		LinearLayout answerMainLayout;
	}
	
	/**
	 * Keeps the caller's list by reference, so it is not copied here; parentView must be the
	 * ListView that hosts these rows, or downloaded icons never reach the screen.
	 */
	public AllAskAnswerAdapter(Context context, ArrayList<AskAnswer> askAnswerList, ListView parentView) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.askAnswerList = askAnswerList;
		_parentView = parentView;
	}
	
	
	/**
	 * Clears the list in place, so a caller sharing it also sees it empty, then nulls every field
	 * that getCount, getView and the listeners dereference; nothing may use the adapter
	 * afterwards.
	 */
	public void recycle() {
		_imageCache = null;
		askAnswerList.clear();
		askAnswerList = null;
		_parentView = null;
		context = null;
	}
	
	public int getCount() {
		return askAnswerList.size();
	}

	public AskAnswer getItem(int position) {
		return askAnswerList.get(position);
	}

	/**
	 * The row position doubles as the id, so ids change whenever items are inserted or removed
	 * before a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Fills a row in two independent parts: the question block is shown only when askUserId is
	 * nonzero, and the answer block only when answerId is nonzero. Because rows are recycled,
	 * visibility, listeners, tags, backgrounds and enabled state are set again on each bind, so
	 * values from a row's previous item do not carry over.
	 */
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			// Inflating with a null root means the item root's layout params are not resolved
			// against the ListView.
			view = layoutInflater.inflate(R.layout.all_askanswer_item, null);
			holder = new ViewHolder();
			holder.askUserIcon = (ImageView) view.findViewById(R.id.ask_user_icon);
			holder.askName = (TextView) view.findViewById(R.id.ask_name);
			holder.askContent = (TextView) view.findViewById(R.id.ask_content);
			holder.askTime = (TextView) view.findViewById(R.id.ask_time);
			holder.askBtnCollect = (ImageButton) view.findViewById(R.id.ask_btn_collect);
			holder.askLayoutShare = (RelativeLayout) view.findViewById(R.id.ask_layout_share);
			holder.askShareCount = (TextView) view.findViewById(R.id.ask_share_count);
			holder.askLayoutComment = (RelativeLayout) view.findViewById(R.id.ask_layout_comment);
			holder.askCommentCount = (TextView) view.findViewById(R.id.ask_comment_count);
			holder.askNameLayout = (LinearLayout) view.findViewById(R.id.ask_name_layout);
			holder.askMainLayout = (LinearLayout) view.findViewById(R.id.ask_main_layout);
			holder.askSmallLayout = (LinearLayout) view.findViewById(R.id.linear_small_layout_ask);
			holder.askVipAnswerLayout = (LinearLayout) view.findViewById(R.id.linear_vip_answer_layout);
			holder.askVipAnswerButton = (Button) view.findViewById(R.id.btn_answer);
			holder.askRelativeAnswerButton = (Button) view.findViewById(R.id.btn_relative_answer);
			
			holder.answerUserIcon = (ImageView) view.findViewById(R.id.answer_user_icon);
			holder.answerName = (TextView) view.findViewById(R.id.answer_name);
			holder.answerContent = (TextView) view.findViewById(R.id.answer_content);
			holder.answerTime = (TextView) view.findViewById(R.id.answer_time);
			holder.answerBtnCollect = (ImageButton) view.findViewById(R.id.answer_btn_collect);
			holder.answerLayoutShare = (RelativeLayout) view.findViewById(R.id.answer_layout_share);
			holder.answerShareCount = (TextView) view.findViewById(R.id.answer_share_count);
			holder.answerLayoutComment = (RelativeLayout) view.findViewById(R.id.answer_layout_comment);
			holder.answerCommentCount = (TextView) view.findViewById(R.id.answer_comment_count);
			holder.answerNameLayout = (LinearLayout) view.findViewById(R.id.answer_name_layout);
			holder.answerMainLayout = (LinearLayout) view.findViewById(R.id.answer_main_layout);
			holder.answerSmallLayout = (LinearLayout) view.findViewById(R.id.linear_small_layout_answer);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AskAnswer askAnswer = askAnswerList.get(position);
		
		// set ask data
		if (askAnswer.askUserId != 0) {
			holder.askMainLayout.setVisibility(View.VISIBLE);
			holder.askName.setText(askAnswer.askUserName + ":");
			
			// set blank
			int spaceCount = Utility.calcuteTextLength(askAnswer.askUserName) + 4;
			// The content is prefixed with (spaceCount - 1) runs of four spaces so its first line
			// starts after the name label; for a name whose computed length is 2, spaceCount is 6
			// and the loop adds 5 runs, which is 20 spaces.
			StringBuilder spaceBuilder = new StringBuilder();
			for (int i = 0; i < spaceCount -1; i++) {
				spaceBuilder.append("    ");
			}
			String spaceStr = spaceBuilder.toString();
			holder.askContent.setText(spaceStr + askAnswer.askUserContent);	// align text of the two lines
			holder.askTime.setText(askAnswer.askTime);
			// Each bind creates fresh listeners holding the current item, so a recycled row never
			// acts on the item it showed before.
			holder.askBtnCollect.setOnClickListener(new MyOnclickListener(askAnswer));
			holder.askLayoutShare.setOnClickListener(new MyOnclickListener(askAnswer));
			holder.askLayoutComment.setOnClickListener(new MyOnclickListener(askAnswer));
			
			// A question already in favourites shows the selected icon and has its collect button
			// disabled, so it cannot be collected again from this row.
			if (askAnswer.askIsFav) {
				holder.askBtnCollect.setBackgroundResource(R.drawable.img_collection_select);
				holder.askBtnCollect.setEnabled(false);
			} else {
				holder.askBtnCollect.setBackgroundResource(R.drawable.img_collection_default);
				holder.askBtnCollect.setEnabled(true);
			}
			holder.askShareCount.setText(String.format("(%d)", askAnswer.askShareCount));
			holder.askCommentCount.setText(String.format("(%d)", askAnswer.askCommentCount));
			// These Integer tags are what MyOnclickListener switches on; they are reset on every
			// bind along with the listeners.
			holder.askBtnCollect.setTag(TAG_BUTTON_ASK_COLLECT);
			holder.askLayoutShare.setTag(TAG_BUTTON_ASK_SHARE);
			holder.askLayoutComment.setTag(TAG_BUTTON_ASK_COMMENT);
			String askUserIconThumbnail = askAnswer.askUserIconThumbnail;
			// The icon is tagged with its URL so the download callback can find this ImageView in
			// the ListView; a null or empty URL still replaces any older tag.
			holder.askUserIcon.setTag(askUserIconThumbnail);
			
			// At most one action button is shown. If askCanAnswer is set, it wins and the question
			// block gets the answer button and a MyVipClickListener. Otherwise, if
			// askCanRelativeAnswer is set, the block gets the related button and a
			// MyRelativeClickListener. With neither flag, the button bar is hidden and the block's
			// listener is cleared.
			boolean isExpert = false;
			if (askAnswer.askCanAnswer) {	// if show answer button
				holder.askVipAnswerLayout.setVisibility(View.VISIBLE);
				holder.askVipAnswerButton.setVisibility(View.VISIBLE);
				holder.askRelativeAnswerButton.setVisibility(View.GONE);
				holder.askMainLayout.setOnClickListener(new MyVipClickListener(askAnswer));
				isExpert = true;
			} else {	// don't show answer button
				holder.askVipAnswerLayout.setVisibility(View.GONE);
				holder.askVipAnswerButton.setVisibility(View.GONE);
				holder.askMainLayout.setOnClickListener(null);
			}
			
			if (!isExpert) {
				if (askAnswer.askCanRelativeAnswer) {	// if show relative answer button
					holder.askVipAnswerLayout.setVisibility(View.VISIBLE);
					holder.askRelativeAnswerButton.setVisibility(View.VISIBLE);
					holder.askMainLayout.setOnClickListener(new MyRelativeClickListener(askAnswer));
				} else {
					holder.askVipAnswerLayout.setVisibility(View.GONE);
					holder.askRelativeAnswerButton.setVisibility(View.GONE);
					holder.askMainLayout.setOnClickListener(null);
				}
			}
			
			// Runs after the URL tag is set, so a cached or later downloaded bitmap lands on the
			// view that currently carries this URL.
			this.showThumbnail(askUserIconThumbnail, holder.askUserIcon);
		} else {
			holder.askMainLayout.setVisibility(View.GONE);
		}
		
		// set answer data
		if (askAnswer.answerId != 0) {
			// set blank
			holder.answerMainLayout.setVisibility(View.VISIBLE);
			holder.answerName.setText(askAnswer.answerName + ":");
			// Same padding rule as the question block, using the length computed for the
			// answerer's name.
			int spaceCount = Utility.calcuteTextLength(askAnswer.answerName) + 4;
			StringBuilder spaceBuilder = new StringBuilder();
			for (int i = 0; i < spaceCount -1; i++) {
				spaceBuilder.append("    ");
			}
			String spaceStr = spaceBuilder.toString();
			holder.answerContent.setText(spaceStr + askAnswer.answerContent);	// align text of the two lines
			holder.answerTime.setText(askAnswer.answerTime);
			holder.answerBtnCollect.setOnClickListener(new MyOnclickListener(askAnswer));
			holder.answerLayoutShare.setOnClickListener(new MyOnclickListener(askAnswer));
			holder.answerLayoutComment.setOnClickListener(new MyOnclickListener(askAnswer));
			
			// Same favourite rule as the question block: an answer already collected keeps its
			// collect button disabled.
			if (askAnswer.answerIsFav) {
				holder.answerBtnCollect.setBackgroundResource(R.drawable.img_collection_select);
				holder.answerBtnCollect.setEnabled(false);
			} else {
				holder.answerBtnCollect.setBackgroundResource(R.drawable.img_collection_default);
				holder.answerBtnCollect.setEnabled(true);
			}
			holder.answerShareCount.setText(String.format("(%d)", askAnswer.answerShareCount));
			holder.answerCommentCount.setText(String.format("(%d)", askAnswer.answerCommentCount));
			holder.answerBtnCollect.setTag(TAG_BUTTON_ANSWER_COLLECT);
			holder.answerLayoutShare.setTag(TAG_BUTTON_ANSWER_SHARE);
			holder.answerLayoutComment.setTag(TAG_BUTTON_ANSWER_COMMENT);
			// Only the answer icon is clickable. Its tag, the icon's URL or null, is no Integer
			// and sends MyOnclickListener to the expert-info branch.
			holder.answerUserIcon.setOnClickListener(new MyOnclickListener(askAnswer));
			String answerUserIconThumbnail = askAnswer.answerIconThumbnail;
			holder.answerUserIcon.setTag(answerUserIconThumbnail);
			
			this.showThumbnail(answerUserIconThumbnail, holder.answerUserIcon);
		} else {
			holder.answerMainLayout.setVisibility(View.GONE);
		}

		return view;
	}
	
	// download thumbnail asyncly
	public void showThumbnail(String thumbnailUrl, ImageView iconImageView) {
		// A null or empty URL gets the default icon with no cache lookup and no download.
		if (null == thumbnailUrl || thumbnailUrl.length() == 0) {
			iconImageView.setImageResource(R.drawable.icon_item_default);
			return;
		}
		// Cache hits are shown at once. On a miss, only a URL not already marked as requesting
		// starts a download: it is marked requesting, the default icon is shown, and any later
		// call for the same URL just shows the default icon until the callback stores the bitmap.
		Bitmap bitmap = _imageCache.getImage(thumbnailUrl);
		if (null != bitmap) {
			iconImageView.setImageBitmap(bitmap);
		} else {
			// status 1: downloading, 2: downloaded
			int status = _imageCache.getImageStatus(thumbnailUrl);
			if (status != ImageCache.IMAGESTATUS_REQUESTING) {
				_imageCache.setImageStatus(thumbnailUrl, ImageCache.IMAGESTATUS_REQUESTING);
				iconImageView.setImageResource(R.drawable.icon_item_default);
				WebImageApi.downloadImage(iconImageView, thumbnailUrl,
						new WebImageApi.ImageCallback() {

							public void imageLoaded(ImageView imageView,
									byte[] bytes, String tag) {
								try {
									// The callback's tag is the URL. The status moves to requested
									// and the bitmap is cached before the visible view is updated,
									// so rows bound later hit the cache. A null byte array would
									// throw inside the try and only be printed, leaving the status
									// at requesting.
									Bitmap bitmap = BitmapFactory
											.decodeByteArray(bytes, 0,
													bytes.length);
									_imageCache.setImageStatus(tag, ImageCache.IMAGESTATUS_REQUESTED);
									_imageCache.setImage(tag, bitmap);
									// If no row in the ListView carries this URL any more, the
									// bitmap stays only in the cache.
									ImageView image = (ImageView) _parentView
											.findViewWithTag(tag);
									if (null != image) {
										image.setImageBitmap(bitmap);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
			} else {
				iconImageView.setImageResource(R.drawable.icon_item_default);
			}
		}
	}
	
	/**
	 * Reuses the instance that CustomToast.getInstance returns for the adapter's context, setting
	 * gravity, duration and text again on each call.
	 */
	public void showToast(String text){
		CustomToast toast = CustomToast.getInstance(this.context);
		
		toast.setView(null);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}
	
	/**
	 * Handles collect, share, comment and answerer-icon clicks for the item it was created with;
	 * getView makes a new instance per view on each bind.
	 */
	class MyOnclickListener implements View.OnClickListener {
		AskAnswer askAnswer;
		
		MyOnclickListener(AskAnswer askAnswer) {
			this.askAnswer = askAnswer;
		}

		public void onClick(View v) {
			Object obj = v.getTag();
			// Every action first needs a network connection; without one, a toast is shown and
			// nothing else happens.
			if (!Utility.checkNetwork()) {
				showToast("请连接网络!");
				return;
			}
			if (!(obj instanceof Integer)) {
				// This branch uses Utility.getCurrentContext instead of the adapter's context, and
				// does nothing when that context is already an ExpertInfoActivity, so tapping an
				// icon on a profile screen does not stack another profile on top.
				Context context = Utility.getCurrentContext();
				if (!(context instanceof ExpertInfoActivity)) {
					Intent intent = new Intent(context, ExpertInfoActivity.class);
					intent.putExtra("expert_name", askAnswer.answerName);
					intent.putExtra("uid", askAnswer.answerId);
					context.startActivity(intent);
				}
			} else {
				// Integer tags are the TAG_BUTTON_* constants.
				int operateType = (Integer) obj;
				// With no stored token, the click starts SSO authorization instead of the
				// requested action; the action itself is not performed in this call.
				Token token = MainActivity.getXmlToken(context);
				if (null != token) { // already authorized
					if (operateType == TAG_BUTTON_ASK_COLLECT || operateType == TAG_BUTTON_ANSWER_COLLECT) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("uid", token.getUuidString());
						params.put("access_token", token.getToken());
						params.put("is_android", "1");
						// The mid sent is the question's or the answer's, depending on which
						// collect button was tapped.
						if (operateType == TAG_BUTTON_ASK_COLLECT) {
							params.put("mid", String.valueOf(askAnswer.askMid));
						} else if (operateType == TAG_BUTTON_ANSWER_COLLECT) {
							params.put("mid", String.valueOf(askAnswer.answerMid));
						}
						// The request is posted under the name request_collect with the host
						// activity passed as the target. Only these four activity types are
						// handled; from any other context, no request is sent.
						if (context instanceof BabyIndexActivity) {
							BabyIndexActivity babyActivity = (BabyIndexActivity) context;
							WebApi.postData(Setting.getHttpAPI_Favorite(), params, babyActivity, "request_collect");
						} else if (context instanceof AllAskAnswerActivity) {
							AllAskAnswerActivity allActivity = (AllAskAnswerActivity) context;
							WebApi.postData(Setting.getHttpAPI_Favorite(), params, allActivity, "request_collect");
						} else if (context instanceof SearchListActivity) {
							SearchListActivity searchListActivity = (SearchListActivity) context;
							WebApi.postData(Setting.getHttpAPI_Favorite(), params, searchListActivity, "request_collect");
						} else if (context instanceof ExpertInfoActivity) {
							ExpertInfoActivity expertInfoActivity = (ExpertInfoActivity) context;
							WebApi.postData(Setting.getHttpAPI_Favorite(), params, expertInfoActivity, "request_collect");
						}
					} else if (operateType == TAG_BUTTON_ASK_SHARE || operateType == TAG_BUTTON_ANSWER_SHARE) {
						Intent intent = new Intent();
						intent.putExtra("operate_type", operateType);
						// Question shares send empty text; answer shares quote the answer as
						// //@name： followed by its content, so the name Expert with the content
						// Rest gives //@Expert：Rest.
						if (operateType == TAG_BUTTON_ASK_SHARE) {
							intent.putExtra("share_content", "");
							intent.putExtra("weibo_id", askAnswer.askWeiboId);
						} else if (operateType == TAG_BUTTON_ANSWER_SHARE) {
							String answerName = String.format("//@%s：", askAnswer.answerName);
							intent.putExtra("share_content", answerName + askAnswer.answerContent);
							intent.putExtra("weibo_id", askAnswer.answerWeiboId);
						}
						// The share screen class is set on the intent only when the context is one
						// of these four host types.
						if (context instanceof BabyIndexActivity) {
							intent.setClass((BabyIndexActivity) context, ToExpertAskActivity.class);
						} else if (context instanceof AllAskAnswerActivity) {
							intent.setClass((AllAskAnswerActivity) context, ToExpertAskActivity.class);
						} else if (context instanceof SearchListActivity) {
							intent.setClass((SearchListActivity) context, ToExpertAskActivity.class);
						} else if (context instanceof ExpertInfoActivity) {
							intent.setClass((ExpertInfoActivity) context, ToExpertAskActivity.class);
						}
						context.startActivity(intent);
						
					} else if (operateType == TAG_BUTTON_ASK_COMMENT || operateType == TAG_BUTTON_ANSWER_COMMENT) {
						Intent intent = new Intent(context, CommentListActivity.class);
						// Comments on the question pass the asker's id as expert_uid; comments on
						// the answer pass answerId.
						if (operateType == TAG_BUTTON_ASK_COMMENT) {
							intent.putExtra("expert_uid", askAnswer.askUserId);
							intent.putExtra("mid", askAnswer.askMid);
							intent.putExtra("weibo_id", askAnswer.askWeiboId);
						} else if (operateType == TAG_BUTTON_ANSWER_COMMENT) {
							intent.putExtra("expert_uid", askAnswer.answerId);
							intent.putExtra("mid", askAnswer.answerMid);
							intent.putExtra("weibo_id", askAnswer.answerWeiboId);
						}
						context.startActivity(intent);
					}
				} else { // need to authorize
					// Casts the adapter's context to Activity, so this path requires the adapter
					// to have been built with an Activity.
					_mSsoHandler = new SsoHandler((Activity) context, MainActivity.mWeibo);
					_mSsoHandler.authorize(new CustomAuthDialogListener(context));
				}
			}
		}
	}
	
	// 相关问题
	class MyRelativeClickListener implements View.OnClickListener {
		private AskAnswer ask;
		public MyRelativeClickListener(AskAnswer askAnswer) {
			ask = askAnswer;
		}
		/**
		 * Uses the answer's subject id when the question's is zero, and the answer text when the
		 * question text is empty, then URL-encodes the text; for example, "a b" becomes "a+b".
		 */
		public void onClick(View arg0) {
			int feedSubjectId = 0;
			if (ask.askSubjectId == 0) {
				feedSubjectId = ask.answerSubjectId;
			} else {
				feedSubjectId = ask.askSubjectId;
			}
			String feedContent;
			if (ask.askUserContent.length() == 0) {
				feedContent = ask.answerContent;
			} else {
				feedContent = ask.askUserContent;
			}
			try {
				feedContent = URLEncoder.encode(feedContent, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(context, AllAskAnswerActivity.class);
			intent.putExtra("type", SettingCenterActivity.TYPE_RELATIVE_ASKANSWER);
			intent.putExtra("subject_id", feedSubjectId);
			intent.putExtra("relative_text", feedContent);
			context.startActivity(intent);
		}
	}

	// 专家回答问题
	class MyVipClickListener implements View.OnClickListener {
		private AskAnswer ask;
		public MyVipClickListener(AskAnswer askAnswer) {
			ask = askAnswer;
		}
		/**
		 * Reads the expert flag and uid from the private (mode 0) preferences file named
		 * is_expert. The answer screen opens only when the stored flag is true and the item allows
		 * answering; otherwise the tap does nothing. The uid defaults to 0 when absent.
		 */
		public void onClick(View arg0) {
			SharedPreferences sp = context.getSharedPreferences("is_expert", 0);
			boolean isExpert = sp.getBoolean("is_expert", false);
			if (isExpert && ask.askCanAnswer) {
				long uuid = sp.getLong("uuid", 0);
				Intent intent = new Intent(context, ToExpertAskActivity.class);
				intent.putExtra("operate_type", ToExpertAskActivity.TYPE_ANSWER);
				intent.putExtra("expert_uid", uuid);
				intent.putExtra("subject_id", ask.askSubjectId);
				intent.putExtra("weibo_id", ask.askWeiboId);
				context.startActivity(intent);
			}

		}
	}
}
