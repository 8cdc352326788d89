/*
 * Base activity for the tab screens. It turns the first Back press, with a repeat count of 0, into
 * a confirmation dialog whose "yes" button finishes this activity. Other keys, and Back repeats
 * from a held key, go to the default handling. It also forwards resume and pause to UmengHelper
 * after the superclass call.
 */
package com.sina.sinababyfaq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.widget.MyDialog;
import com.sina.util.UmengHelper;

public class MainTabBaseActivity extends Activity {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			confirmQuit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void confirmQuit() {
		View.OnClickListener quit = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		// The same quit listener is given to both the positive button and create().
		Dialog dialog = (new MyDialog(this)
				.setTitle(R.string.net_check_title)
				.setMessage(R.string.back_message)
				.setPositiveButton(R.string.yes, quit)
				.setNegativeButton(R.string.cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						})).create(quit);
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengHelper.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengHelper.onResume(this);

	}
}
