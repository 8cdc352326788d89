/*
 * Converts a timestamp such as "Tue May 15 10:20:30 +0800 2012" into a short month-day and time
 * string, and falls back to the input when it cannot be parsed.
 */
package com.sina.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式转换: turns the social API's created_at into the short text shown in lists.
 */
public class TimeUtil {

	/**
	 * "Tue May 15 10:20:30 +0800 2012" gives "05-15 10:20" in the phone's time zone. Text that
	 * does not parse is returned as it is.
	 */
	public static String parseTime(String time) {
		if (time == null) {
			return null;
		}
		try {
			// Locale.US lets the English day and month names parse whatever the phone's language
			// is. A new format is made for each call because SimpleDateFormat instances are not
			// thread-safe.
			Date date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(time);
			return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(date);
		} catch (ParseException e) {
			return time;
		}
	}
}
