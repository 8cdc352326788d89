/*
 * A search bar that inflates search_title into this LinearLayout. When the search button is
 * pressed with a non-blank keyword, it opens a screen chosen by the kind of activity that is the
 * view's context, passing the keyword plus that activity's category or user id. Focus on the text
 * box shows the soft keyboard and loss of focus hides it, and the keyboard's Done action clears
 * focus. Three of the SEARCH_ constants are sent by this view as the intent's type value.
 */
package com.sina.sinababyfaq.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.AllAskAnswerActivity;
import com.sina.sinababyfaq.activity.AnswerPersonActivity;
import com.sina.sinababyfaq.activity.ExpertInfoActivity;
import com.sina.sinababyfaq.activity.ExpertSearchActivity;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.activity.SearchListActivity;
import com.sina.sinababyfaq.activity.SettingCenterActivity;
import com.sina.util.Utility;
import com.sina.weibo.sso.Token;

public class SearchView extends LinearLayout implements TextView.OnEditorActionListener{
	
    public EditText searchtext;

	public static final int SEARCH_SORT = 0;//根据分类搜索
	public static final int SEARCH_HOT = 1;//搜索热门词汇
	public static final int SEARCH_KEY_SEARCH = 2;//搜索显示的按钮搜索的文字
	public static final int SEARCH_OFFLINE_KEY_SEARCH = 3;	//搜索非WIFI状态下显示的按钮搜索的文字
	public static final int SEARCH_KEY_CATEID = 4; //搜索过程中的按钮搜索的文字
	
	public SearchView(Context context,AttributeSet attri) {
		super(context, attri);
		//首先将layout布局页面解析成view对象  
		LayoutInflater.from(context).inflate(R.layout.search_title, this, true);
		

		initsearchbtn();
	}

	public void initsearchbtn() {

		searchtext = (EditText) findViewById(R.id.searchText);
		//搜索按钮
		Button searchButton=(Button) findViewById(R.id.mybtn);
		searchButton.setOnClickListener(new View.OnClickListener() { 
        //按键按下  如果搜索框为空就显示“搜索内容不能为空”
		@Override
		public void onClick(View arg0) {
			// Trimming makes a box that holds only spaces count as empty, so it shows the toast
			// and starts nothing.
			String keyword = searchtext.getText().toString().trim();
			if (keyword == null || keyword.length() <= 0) {
				showToast("搜索内容不能为空");
				
				return;
			} 
			// A context that matches none of the activity checks below falls through to the
			// general keyword search.
			Context current = getContext();
			if (current != null) {
				// On the results screen a new results screen searches within the host's category.
				// Unlike the other branches, the box is not cleared here.
				if(current instanceof SearchListActivity){
					SearchListActivity activity = (SearchListActivity)current;
					Intent i = new Intent(current, SearchListActivity.class);
					i.putExtra("type", SEARCH_KEY_CATEID);
					i.putExtra("title", keyword);
					i.putExtra("cate_id", activity._cate_id);
					current.startActivity(i);
				}else if(current instanceof AllAskAnswerActivity){
					
					// The user id from the stored token is sent as uid, together with the keyword
					// and the ask-filter type.
					Token token = MainActivity.getXmlToken(current);
					String uidStr = token.getUuidString();
					Intent i=new Intent(getContext(), AllAskAnswerActivity.class);
					Bundle bundle=new Bundle(); 
					bundle.putInt("type",SettingCenterActivity.TYPE_ASKANSWER_ASK_SHAIXUAN);
					i.putExtra("uid",uidStr);
					bundle.putString("ask_search", keyword);
					i.putExtras(bundle);
					getContext().startActivity(i);
                    searchtext.setText("");
				}else if(current instanceof AnswerPersonActivity){
					
						// From the answer-person screen, the keyword goes to the expert search
						// screen instead.
						Intent i=new Intent(getContext(), ExpertSearchActivity.class);
						i.putExtra("keyword", keyword);
						current.startActivity(i);
						searchtext.setText("");
				}else if (current instanceof ExpertInfoActivity) {
					// On an expert's page, the search covers that expert by passing its _answerId
					// as uid with the expert type.
					final ExpertInfoActivity activity = (ExpertInfoActivity)current;
					Intent i=new Intent(getContext(), AllAskAnswerActivity.class);
					Bundle bundle=new Bundle(); 
					bundle.putInt("type",SettingCenterActivity.TYPE_ASKANSWER_EXPERT);
					i.putExtra("uid", activity._answerId);
					bundle.putString("ask_search", keyword);
					i.putExtras(bundle);
					getContext().startActivity(i);
                    searchtext.setText("");
				} else {
					Intent i = new Intent(getContext(), SearchListActivity.class);
					Bundle bundle=new Bundle(); 
					// With no network, the type sent is SEARCH_OFFLINE_KEY_SEARCH instead of
					// SEARCH_KEY_SEARCH; the keyword travels as title in both cases.
					if (Utility.checkNetwork()) {
						bundle.putInt("type",SEARCH_KEY_SEARCH);
					}
					else {
						bundle.putInt("type",SEARCH_OFFLINE_KEY_SEARCH);
					}
					bundle.putString("title", keyword);
					i.putExtras(bundle);
					getContext().startActivity(i);
                    searchtext.setText("");
				}
			}
			// Clearing focus fires the focus listener below, which hides the soft keyboard.
			searchtext.clearFocus();
		}
		 });
		
		 // 获得焦点时弹出软键盘，失去焦点时收起
		 searchtext.setOnFocusChangeListener(new OnFocusChangeListener() {
				
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which the
			        // lost-focus branch does.
			        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				}
				else {
					InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
		searchtext.setOnEditorActionListener(this);
	}
	
	/**
	 * setView(null) restores CustomToast's own layout, so setText puts the message in its
	 * toast_text field; since the toast is shared, a new message replaces the old text.
	 */
	public void showToast(String message) {
		CustomToast toast = CustomToast.getInstance(getContext());
		toast.setView(null);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(message);

		toast.show();
	}


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done clears focus, which hides the keyboard through the focus listener.
		switch (actionId) {
		case EditorInfo.IME_ACTION_DONE:
			searchtext.clearFocus();
			break;
		default:
			break;
		}
		// Returning true marks every editor action as handled, including the ones that do nothing
		// here.
		return true;
	}
	
}
