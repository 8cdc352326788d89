/*
 * Backs a ListView of experts: each row binds name, optional position, hospital, weekday text, a
 * thumbnail and an ask button that disableId shows or hides. Thumbnails come from an ImageCache
 * that also tracks download status per URL. A missing thumbnail is downloaded and, when it
 * arrives, set on whichever row of the parent ListView is tagged with that URL. Clicks go to
 * MyOnclickListener, which routes on the clicked view's integer tag to the ask, all-consultations
 * or expert-info screen.
 */
package com.sina.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.model.Expert;
import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.ExpertInfoActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.ToExpertAskActivity;
import com.sina.sinababyfaq.core.ImageCache;
import com.sina.sinababyfaq.core.WebImageApi;
import com.sina.sinababyfaq.widget.CustomToast;
import com.sina.util.Utility;
import com.sina.weibo.sso.CustomAuthDialogListener;
import com.sina.weibo.sso.SsoHandler;
import com.sina.weibo.sso.Token;

import java.util.ArrayList;

public class AnswerAdapter extends BaseAdapter
{
	/**
	 * Rounded bitmaps and download status, keyed by thumbnail URL and shared by all rows.
	 */
	private ImageCache _imageCache = new ImageCache();
  
	public Context context;
    private LayoutInflater layoutInflater;
    public ArrayList<Expert> expertList;
    
    public SsoHandler _mSsoHandler;
    /**
     * Searched by tag when a download finishes, since the ImageView that asked for the image may
     * have been recycled for another row in the meantime.
     */
    private ListView _parentView;
    //专家呼叫状态
    public static final int DISABLE_ID_0 = 0;  //红色，可以呼叫
    public static final int DISABLE_ID_1 = 1;	// 灰色，不可以呼叫
    /**
     * Integer view tags that MyOnclickListener.onClick compares to choose which screen to open.
     */
    public static final int TAG_BUTTON_ASK = 100;
	public static final int TAG_BUTTON_ALLASK = 101;
	public static final int TAG_BUTTON_ENTERINFO = 102;
    
    /**
     * Clears the list passed to the constructor, not a copy, and drops the cache, parent and
     * context. Any later getCount or getView call throws NullPointerException, so call this last.
     */
    public void recycle() {
    	_imageCache = null;
    	expertList.clear();
    	expertList = null;
    	_parentView = null;
    	context = null;
    }
    public AnswerAdapter(Context c, ArrayList<Expert> experts, ListView pv) {
        context = c;
        layoutInflater = LayoutInflater.from(context);
        expertList = experts;
        _parentView = pv;
    }
    
	public int getCount() {
		return expertList.size();
	}

	public Expert getItem(int position) {
		return expertList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.answer_list_item, null);
			holder = new ViewHolder();
			// 头像
			holder.iconImage = (ImageView) convertView.findViewById(R.id.userIconImage);
			// 大名
			holder.name = (TextView) convertView.findViewById(R.id.item_textview_answer_name);
			holder.position = (TextView) convertView.findViewById(R.id.item_textview_position);
			// 医院
			holder.intro = (TextView) convertView.findViewById(R.id.item_textview_intro);
			holder.canDoWeekday = (TextView) convertView.findViewById(R.id.item_textview_weekday);
			// 我要提问按钮
			holder.askButton = (Button) convertView.findViewById(R.id.btn_wen);
			// 专家信息bar
			holder.answerMainLayout = (LinearLayout) convertView.findViewById(R.id.answer_main_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Expert expert = expertList.get(position);
		
		holder.name.setText(expert.name);
		TextView positionTV = holder.position;
		String posTmp = expert.position;
		// A null or empty position hides the view with GONE. The other branch must restore VISIBLE
		// because a recycled row may arrive hidden.
		if(posTmp != null && posTmp.length()>0){
			positionTV.setVisibility(View.VISIBLE);
			holder.position.setText(expert.position);
		}else{
			positionTV.setVisibility(View.GONE);
		}
		holder.intro.setText(expert.hospital); //所属医院
		holder.canDoWeekday.setText(expert.weekDay);
		//设置专家是否可以呼叫图片显示
		if(expert.disableId == DISABLE_ID_0) {
			holder.askButton.setVisibility(View.VISIBLE);
			holder.askButton.setTag(TAG_BUTTON_ASK);
			holder.askButton.setOnClickListener(new MyOnclickListener(expert.uid, expert.name, expert.subjectId));
		}else if(expert.disableId == DISABLE_ID_1) {
			holder.askButton.setVisibility(View.GONE);
		}
		//设置专家信息条目到专家个人信息页面
		holder.answerMainLayout.setTag(TAG_BUTTON_ENTERINFO);
		holder.answerMainLayout.setOnClickListener(new MyOnclickListener(expert.uid, expert.name, expert.subjectId));
		
		String thumbnailUrl = expert.thumbnailUrl;
		// The URL tag lets the download callback find this ImageView with findViewWithTag. It
		// misses the view if the row now shows another URL.
		holder.iconImage.setTag(thumbnailUrl);
		showThumbnail(thumbnailUrl, holder.iconImage);
		
		return convertView;
	}
	
	/**
	 * Four cases: an empty URL shows the default icon; a cached bitmap shows at once; an uncached
	 * URL not yet requested is marked REQUESTING and downloaded; an uncached URL already
	 * requesting shows the default icon and waits.
	 */
	public void showThumbnail(String url,ImageView iconImage) {
		if (url == null || url.length() == 0) {
			iconImage.setImageResource(R.drawable.icon_item_default);
		} else {
			Bitmap bitmap = _imageCache.getImage(url);
			if(bitmap == null) {
				// 状态1：正在下载，2：下载完成
				int status = _imageCache.getImageStatus(url);
				if(status != ImageCache.IMAGESTATUS_REQUESTING) {
					// Marking the status before the download stops repeated binds of the same URL,
					// for example while scrolling, from starting another request.
					_imageCache.setImageStatus(url, ImageCache.IMAGESTATUS_REQUESTING);
					iconImage.setImageResource(R.drawable.icon_item_default);
					Utility.toRoundCorner(iconImage, 15);
					WebImageApi.downloadImage(iconImage, url, new WebImageApi.ImageCallback() {
						
						// Decodes the bytes, rounds the corners with radius 15 and stores the
						// bitmap with REQUESTED status. It then updates only a view still tagged
						// with this URL; any exception is printed and swallowed.
						public void imageLoaded(ImageView iconImage, byte[] buffer, String _url) {
							try {
								Bitmap _bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
								_bitmap = Utility.toRoundCorner(_bitmap, 15);
								_imageCache.setImageStatus(_url, ImageCache.IMAGESTATUS_REQUESTED);
								_imageCache.setImage(_url, _bitmap);
								ImageView iv = (ImageView) _parentView.findViewWithTag(_url);
								if(iv != null) 
									iv.setImageBitmap(_bitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} else {
					iconImage.setImageResource(R.drawable.icon_item_default);
					Utility.toRoundCorner(iconImage, 15);
				}
			}else {
				iconImage.setImageBitmap(bitmap);
				Utility.toRoundCorner(iconImage, 15);
			}
		}
	}
	
	/*点击监听，根据按钮标记进入提问、全部问诊或专家信息页面*/
	class MyOnclickListener implements View.OnClickListener {
		long _uid;
		String _expertName;
		int _subjectId;
		MyOnclickListener(long uid, String expertName, int subjectId) {
			_uid = uid;
			_expertName = expertName;
			_subjectId = subjectId;
		}

		/**
		 * When Utility.checkNetwork fails, only a toast is shown. For the ask tag, a null stored
		 * token starts Weibo SSO authorization, which needs context to be an Activity. Otherwise
		 * the expert's uid, name and subject id go to ToExpertAskActivity.
		 */
		public void onClick(View v) {
			if(!Utility.checkNetwork()) {
				showToast("请连接网络!");
				return;
			}
			int intTag = (Integer)v.getTag();
			if(intTag == TAG_BUTTON_ASK) { /*点击事件来源“我要提问”*/
				/* 首先判断用户是否已登录 */
				Token tokenInfo = MainActivity.getXmlToken(context);
				if(tokenInfo == null){ // 用户没有登陆过
					//没有登录跳转登录界面
					_mSsoHandler = new SsoHandler((Activity)context, MainActivity.mWeibo);
					_mSsoHandler.authorize(new CustomAuthDialogListener(context));
				}else {
					Intent intent = new Intent(context, ToExpertAskActivity.class);
					intent.putExtra("operate_type", ToExpertAskActivity.TYPE_ASK);
					intent.putExtra("expert_uid", _uid);
					intent.putExtra("expertName", _expertName);
					intent.putExtra("subject_id", _subjectId);
					context.startActivity(intent);
				}
			} else if(intTag == TAG_BUTTON_ALLASK) { /*点击事件来源“全部问诊>”*/
				Intent intent = new Intent(context, AllAskAnswerActivity.class);
				intent.putExtra("uid", _uid);
				intent.putExtra("expertName", _expertName);
				context.startActivity(intent);
			} else if(intTag == TAG_BUTTON_ENTERINFO) { /*进入详细信息*/
				Intent intent = new Intent(context, ExpertInfoActivity.class);
				// Extra keys differ between targets: expert_name here, expertName elsewhere. Each
				// must match what its activity reads.
				intent.putExtra("expert_name", _expertName);
				intent.putExtra("uid", _uid);
				context.startActivity(intent);
			}
		}
	    
	}

	static class ViewHolder {
		LinearLayout answerMainLayout;
		ImageView iconImage;
		TextView name;
		TextView position;
		TextView intro;
		TextView canDoWeekday;
		Button askButton;
	}
	
	public void showToast(String msg) {
		CustomToast toast = CustomToast.getInstance(context);
		toast.setView(null);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(msg);
		toast.show();
	}
}
