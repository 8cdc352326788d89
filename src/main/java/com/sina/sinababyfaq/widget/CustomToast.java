/*
 * A toast whose default view is the inflated toast_bg layout. A static field remembers the toast
 * built first, so getInstance hands back that same toast, and setText writes into the layout's
 * toast_text field instead of the stock toast text.
 */
package com.sina.sinababyfaq.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinababyfaq.R;

public class CustomToast extends Toast {
	
	static CustomToast customToast;
	LayoutInflater _inflater;
	View _view;
	
	public CustomToast(Context context) {
		super(context);
		
		customToast = this;
		
		_inflater = LayoutInflater.from(context);
		_view = _inflater.inflate(R.layout.toast_bg, null);
	}
	
	public static CustomToast getInstance(Context c) {

		// Only the first call builds a toast, so later calls ignore their context and reuse it.
		return customToast != null ? customToast : new CustomToast(c);
	}
	
	@Override
	public void setView(View view) {
		if (view == null) {
			super.setView(_view);
		} else {
			super.setView(view);
		}
	}

	@Override
	public void setText(CharSequence s) {
		if (_view != null) {
			TextView toastText = (TextView)_view.findViewById(R.id.toast_text);
			toastText.setText(s);
		} else {
			super.setText(s);
		}
	}
}
