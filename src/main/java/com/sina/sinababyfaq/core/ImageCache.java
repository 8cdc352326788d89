/*
 * Holds decoded bitmaps and a per-URL request status in two concurrent maps keyed by URL. setImage
 * ignores null and keeps the first bitmap stored for a URL, so getImage returns that bitmap or
 * null. getImageStatus reports IMAGESTATUS_UNKNOWN (0) for a URL with no recorded status.
 */
package com.sina.sinababyfaq.core;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

public class ImageCache {
	public static final int IMAGESTATUS_UNKNOWN = 0;
	public static final int IMAGESTATUS_REQUESTING = 1;
	public static final int IMAGESTATUS_REQUESTED = 2;

	ConcurrentHashMap<String, Bitmap> _imageCache = new ConcurrentHashMap<String, Bitmap>();
	ConcurrentHashMap<String, Integer> _imageStatus = new ConcurrentHashMap<String, Integer>();

	private static Object _lockobj = new Object();

	public Bitmap getImage(String url) {
		Bitmap result = null;
		Bitmap bitmapRef = _imageCache.get(url);
		if (bitmapRef != null) {
			result = bitmapRef;
		}
		return result;
	}

	public void setImage(String url, Bitmap bm) {

		if (bm != null) {
			// The lock keeps the contains-then-put pair atomic between setImage callers, so two
			// threads cannot both see the key missing and overwrite each other.
			synchronized (_lockobj) {
				if (!_imageCache.containsKey(url)) {
					_imageCache.put(url, bm);
				}
			}
		}
	}

	public void setImageStatus(String url, int status) {
		_imageStatus.put(url, status);
	}

	public Integer getImageStatus(String url) {
		Integer result = 0;
		result = _imageStatus.get(url);
		if (result == null) {
			result = 0;
		}
		return result;
	}
}
