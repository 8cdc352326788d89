/*
 * Responds to a connectivity broadcast by checking the current MainActivity and, if it is not
 * finishing, posting a Runnable to a Handler made in onReceive. That Runnable dismisses a showing
 * network dialog when the network is up, and asks the activity to show one when it is down and no
 * dialog exists.
 */
package com.sina.sinababyfaq.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.util.Utility;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		final MainActivity mainActivity = MainActivity.getCurrentInstance();
		if (mainActivity!=null && !mainActivity.isFinishing()) {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {
					boolean result = Utility.checkNetwork();
					Dialog netDialog = mainActivity._netDialog;
					if (result) {
						if (netDialog != null && netDialog.isShowing()) {
							netDialog.dismiss();
						}
					} else {
						// A dialog that exists but is hidden is left alone, so showNetDialog runs
						// only when the field is null.
						if (netDialog == null) {
							mainActivity.showNetDialog();
						}
					}
				}
			});
		}
	}
}
