/*
 * Static helpers shared across the app. The context registry is a list guarded by its own lock and
 * kept in registration order; getCurrentContext and checkNetwork read its last entry. The date
 * helpers build a new SimpleDateFormat per call, and connectParamsUrl also builds the form body
 * that WebRequest posts. The image helpers read an ImageView's drawable through bitmapFromDrawable
 * and draw a masked copy with SRC_IN.
 */
package com.sina.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 公用工具类: the registry of live activities, the network check, date, text, path, file and
 * image helpers. All members are static.
 */
public class Utility {

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	// 当前存活的Activity, 按创建顺序排列, 最后一个为当前的
	private static ArrayList<Context> _contextList = new ArrayList<Context>();

	/**
	 * Registers a live activity (onCreate). Adding it again moves it to the top.
	 */
	public static void addContext(Context context) {
		synchronized (_contextList) {
			// Removing first keeps each context in the list only once; re-adding A to [A, B] gives
			// [B, A].
			_contextList.remove(context);
			_contextList.add(context);
		}
	}

	/**
	 * Drops an activity from the registry (onDestroy).
	 */
	public static void removeContext(Context context) {
		synchronized (_contextList) {
			_contextList.remove(context);
		}
	}

	/**
	 * The most recently registered live context, or null when none is registered.
	 */
	public static Context getCurrentContext() {
		synchronized (_contextList) {
			if (_contextList.isEmpty()) {
				return null;
			}
			// Contexts are held until removeContext, so one never removed stays in the list.
			return _contextList.get(_contextList.size() - 1);
		}
	}

	/**
	 * 检查网络: true when a data network is connected or connecting. Uses the application context
	 * of a registered activity, so it is safe from worker threads. With no live context it returns
	 * false.
	 */
	public static boolean checkNetwork() {
		Context context = getCurrentContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting also counts a network that is still being set up.
		return info != null && info.isConnectedOrConnecting();
	}

	/**
	 * Parses "yyyy-MM-dd". Null or bad input gives null.
	 */
	public static Date dateFromString(String text) {
		if (text == null) {
			return null;
		}
		try {
			// The parse is lenient by default: "2012-13-01" rolls over to January 2013.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Formats as "yyyy-MM-dd", with no time part.
	 */
	public static String stringFromDate(Date date) {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * 比较版本号, dotted numbers such as "1.2.10". Positive when newVersion is newer than
	 * oldVersion, negative when older, 0 when equal. Missing parts count as 0, a part that is not a
	 * number counts as 0.
	 */
	public static int compareVersion(String oldVersion, String newVersion) {
		// split takes a regex, so the dot is escaped; a null version compares as all zeros.
		String[] oldParts = oldVersion == null ? new String[0] : oldVersion.trim().split("\\.");
		String[] newParts = newVersion == null ? new String[0] : newVersion.trim().split("\\.");
		int count = Math.max(oldParts.length, newParts.length);
		for (int i = 0; i < count; i++) {
			int o = i < oldParts.length ? parseInt(oldParts[i]) : 0;
			int n = i < newParts.length ? parseInt(newParts[i]) : 0;
			if (n != o) {
				// Old "1.2.9" and new "1.2.10" compare 9 with 10 as numbers and give 1; "1.2"
				// against "1.2.0" gives 0.
				return n > o ? 1 : -1;
			}
		}
		return 0;
	}

	/**
	 * 微博字数: a Chinese (non-ASCII) char counts 1, an ASCII char half, rounded up. Null is 0.
	 */
	public static int calcuteTextLength(String text) {
		if (text == null) {
			return 0;
		}
		int halves = 0;
		for (int i = 0; i < text.length(); i++) {
			// Counts UTF-16 chars, so every char of 128 or above, each half of a surrogate pair
			// included, adds 2; "ab中" is 4 halves and (4+1)/2 = 2.
			halves += text.charAt(i) < 128 ? 1 : 2;
		}
		return (halves + 1) / 2;
	}

	/**
	 * Appends the parameters as k=v&k=v, URL-encoded in UTF-8, to a base url that already ends in
	 * '?'.
	 */
	public static String connectParamsUrl(String url, HashMap<String, String> params) {
		StringBuilder builder = new StringBuilder(url);
		if (params == null) {
			return builder.toString();
		}
		boolean first = true;
		// HashMap order is unspecified, so the parameter order can differ; a map of "q" to "a b"
		// gives "q=a+b".
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				builder.append('&');
			}
			first = false;
			builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
		}
		return builder.toString();
	}

	private static String encode(String value) {
		if (value == null) {
			// A null value gives "k=".
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Joins a folder and a file name with one separator.
	 */
	public static String combinePath(String folder, String name) {
		// File drops a trailing separator, so ("/sdcard/a/", "b.jpg") gives "/sdcard/a/b.jpg".
		return new File(folder, name).getPath();
	}

	/**
	 * 圆形头像: replaces the ImageView's current image with a round crop of it. Does nothing when
	 * the view has no image.
	 */
	public static void convertImageViewToRound(ImageView imageView) {
		Bitmap bitmap = bitmapFromDrawable(imageView.getDrawable());
		if (bitmap == null) {
			return;
		}
		// Centre square crop: a 200x100 image gives size 100, left 50 and top 0.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears to transparent, so only the circle drawn next is opaque.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps source pixels only where the circle was drawn, so the corners outside it
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		imageView.setImageBitmap(output);
	}

	/**
	 * 圆角: rounds the corners of the ImageView's current image. Does nothing when the view has no
	 * image.
	 */
	public static void toRoundCorner(ImageView imageView, int pixels) {
		Bitmap bitmap = bitmapFromDrawable(imageView.getDrawable());
		if (bitmap == null) {
			return;
		}
		imageView.setImageBitmap(toRoundCorner(bitmap, pixels));
	}

	/**
	 * Returns a new bitmap with rounded corners of the given radius. Null gives null.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		// The same masking as the round crop, over the full image, with pixels as the corner
		// radius in px.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private static Bitmap bitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		// A BitmapDrawable's own bitmap is returned as it is; any other drawable is rendered into
		// a new bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// A drawable with no intrinsic size reports -1 and cannot be rendered here.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 保存文件: writes data to path, creating the parent folders. Errors are printed, not thrown.
	 */
	public static void saveFile(String path, byte[] data) {
		if (path == null || data == null) {
			return;
		}
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			// Overwrites any file already at the path.
			fos = new FileOutputStream(file);
			fos.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Converts a number or its text to int. Null or bad input gives 0.
	 */
	public static int parseInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			// Numbers are truncated, so 3.9 gives 3.
			return ((Number) value).intValue();
		}
		try {
			// Trimmed first, so " 12 " gives 12; "1.5" is not an int and gives 0.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * true for null or "".
	 */
	public static boolean stringIsEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static void LogD(String tag, String msg) {
		// String.valueOf turns a null message into "null" for Log.d.
		Log.d(tag, String.valueOf(msg));
	}
}
