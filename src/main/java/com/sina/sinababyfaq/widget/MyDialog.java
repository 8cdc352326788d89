/*
 * Builds a styled dialog from the dialog layout. Chained setters fill in and reveal the title,
 * icon, message, extra views and up to three buttons on one inflated view, then create wraps that
 * view in a Dialog whose width is 80% of the screen's shorter side. Content setters may run before
 * or after create because they change the shared view, but setCanceledOnTouchOutside needs create
 * first. Each button passes the whole dialog view to its listener, then dismisses the dialog.
 */
package com.sina.sinababyfaq.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.sinababyfaq.R;

public class MyDialog {

	private Context mContext;
	private Dialog mDialog;
	private View dialogView;
	private int width;
	/**
	 * width is fixed at construction; height stays 0, meaning the window's own height is kept,
	 * unless setHeight stores a positive value.
	 */
	private int height;

	/**
	 * The context must be an Activity, since the screen size comes from its window manager; for
	 * example, a 480x800 screen gives a width of 384 px.
	 */
	public MyDialog(Context context) {
		mContext = context;
		dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog, null);
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
		width = (int) (Math.min(screenWidth, screenHeight)*0.8);	
		
	}

	public View getView() {
		return dialogView;
	}

	private void layoutButton() {
	}

	/**
	 * When backPressed is given, it takes over the Back key; other keys, or a null listener, keep
	 * the Dialog's default key handling.
	 */
	public Dialog create(final View.OnClickListener backPressed) {
		
		mDialog = new Dialog(mContext, R.style.MyDialog){
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean result = false;
				if(backPressed!=null && keyCode == KeyEvent.KEYCODE_BACK){
					// This listener gets null as its view, unlike the buttons, which pass
					// dialogView.
					backPressed.onClick(null);
					result = true;
				}else{
					result = super.onKeyDown(keyCode, event);
				}
				return result;
			}
		};
		
		layoutButton();
		mDialog.setContentView(dialogView);
		// The window's attributes are reused as layout params so the second setContentView call
		// carries the computed width and optional height.
		ViewGroup.LayoutParams lp = mDialog.getWindow().getAttributes();

		lp.width = width;
		// A height of 0 or less leaves the height from the window attributes unchanged.
		if (height > 0)
			lp.height = height;

		mDialog.setContentView(dialogView, lp);

		return mDialog;
	}

	public MyDialog setIcon(int resId) {
		ImageView iv = (ImageView) dialogView.findViewById(R.id.img_index);
		iv.setImageResource(resId);
		iv.setVisibility(View.VISIBLE);
		// The parent container is shown too, so the icon appears even when its container starts
		// hidden.
		View view = (View) iv.getParent();
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setTitle(int resId) {
		TextView tv = (TextView) dialogView.findViewById(R.id.DialogTitleText);
		tv.setText(resId);
		tv.setVisibility(View.VISIBLE);
		
		//tv与它的直接父类dlg_title对应
		View view = (View)tv.getParent();
		view.setVisibility(View.VISIBLE);
		return this;
	}

	public MyDialog setMessage(int resId) {
		TextView tv = (TextView) dialogView
				.findViewById(R.id.DialogContentText);
		tv.setText(resId);
		tv.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Each call replaces the previous message in DialogContentText.
	 */
	public MyDialog setMessage(String str) {
		TextView tv = (TextView) dialogView
				.findViewById(R.id.DialogContentText);
		tv.setText(str);
		tv.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Views are appended to DialogContent in call order; adding a view that already has a parent
	 * fails, as Android allows one parent per view.
	 */
	public MyDialog addView(View view){
		LinearLayout dialogContent = (LinearLayout)dialogView.findViewById(R.id.DialogContent);
		dialogContent.addView(view);
		return this;
	}

	public MyDialog setPositiveButton(int resId, final View.OnClickListener listener) {
		Button btn = (Button) dialogView.findViewById(R.id.DialogButton1);
		btn.setText(resId);
		btn.setVisibility(View.VISIBLE);
		View view = (View)btn.getParent();
		view.setVisibility(View.VISIBLE);
		// The listener runs before the dismiss, and the dismiss is skipped when create has not
		// been called yet.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialogView);
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * Wired the same way as the positive button, but on DialogButton2.
	 */
	public MyDialog setNegativeButton(int resId, final View.OnClickListener listener) {
		Button btn = (Button) dialogView.findViewById(R.id.DialogButton2);
		btn.setText(resId);
		btn.setVisibility(View.VISIBLE);
		View view = (View)btn.getParent();
		view.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialogView);
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * A third button, on DialogButton3, with the same listener-then-dismiss order.
	 */
	public MyDialog setOtherButton(int resId, final View.OnClickListener listener) {
		Button btn = (Button) dialogView.findViewById(R.id.DialogButton3);
		btn.setText(resId);
		btn.setVisibility(View.VISIBLE);
		View view = (View)btn.getParent();
		view.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialogView);
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
		return this;
	}
	
	public MyDialog setBackground(int resource){
		dialogView.setBackgroundResource(resource);
		return this;
	}

	/**
	 * This takes effect only if called before create, because create is where the size is applied.
	 */
	public MyDialog setHeight(int pix) {
		height = pix;
		return this;
	}
	
	/**
	 * Must follow create, since mDialog is assigned only there.
	 */
	public MyDialog setCanceledOnTouchOutside(boolean cancel){
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}
}
