/*
 * Shows a cancelable dialog built from the buffer_dialog layout as soon as it is constructed, and
 * keeps it so the caller can close it later or reach the Dialog itself.
 */
package com.sina.sinababyfaq.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sina.sinababyfaq.R;

public class BufferProgressDialog {

	Dialog _progress;
	public BufferProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.Dialog);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogLayout = inflater.inflate(R.layout.buffer_dialog, null);
		dialog.setContentView(dialogLayout);
		dialog.setCancelable(true);
		dialog.show();
		
		
		_progress = dialog;
	}
	
	public void destroyProgressDialog() {
		// Cancelling also runs any cancel listener set on the returned Dialog before it is
		// dismissed.
		_progress.cancel();
	}
	
	public Dialog get_progress() {
		return _progress;
	}
}
