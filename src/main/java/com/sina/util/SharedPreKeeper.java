/*
 * Reads and clears the integer "state" in the private "setting_center_info" preferences file.
 * getCurrentJieduanState returns 0 when nothing is stored, including right after clearJieduanInfo
 * removes every key with a synchronous commit.
 */
package com.sina.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreKeeper {
	public static int getCurrentJieduanState(Context context) {

		SharedPreferences preferences = context.getSharedPreferences(
				"setting_center_info", Context.MODE_PRIVATE);
		int state = preferences.getInt("state", 0);
		return state;
	}

	public static void clearJieduanInfo(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"setting_center_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}
}
