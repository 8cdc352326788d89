/*
 * Gives a Gallery endlessly repeating ImageViews that cycle through the expert list. Each view is
 * sized to the shorter side of the screen and stretched with FIT_XY; no image content is set here.
 */
package com.sina.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.sina.model.Expert;
import com.sina.sinababyfaq.activity.MainActivity;
import com.sina.sinababyfaq.widget.IndexGalleryView;

import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {
	private Context _context;
	private ArrayList<Expert> _experts;

	public ImageGalleryAdapter(IndexGalleryView igv, Context c,
			ArrayList<Expert> array) {
		_context = c;
		_experts = array;
	}

	public void recycle() {
		_experts.clear();
		_experts = null;
		_context = null;
	}

	/**
	 * Reporting Integer.MAX_VALUE lets the gallery scroll almost without end; positions are mapped
	 * back onto the list with modulo.
	 */
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the index, not the Expert: with 3 experts, position 7 gives 1. An empty list makes
	 * the modulo throw ArithmeticException.
	 */
	public Object getItem(int position) {
		return position % _experts.size();
	}

	public long getItemId(int position) {
		return position % _experts.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		MainActivity mainAct = MainActivity.getCurrentInstance();
		// Without a current MainActivity there are no display metrics to size the view, so null is
		// returned.
		if(mainAct == null) return null; // 没有当前的MainActivity实例时直接返回null
		if (convertView == null) {
			iv = new ImageView(_context);
			if(mainAct != null) {
				DisplayMetrics dm = new DisplayMetrics();
				mainAct.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int minVal = Math.min(dm.widthPixels, dm.heightPixels);
				iv.setLayoutParams(new Gallery.LayoutParams(minVal,
						Gallery.LayoutParams.FILL_PARENT));
				iv.setAdjustViewBounds(false);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} else {
			iv = (ImageView) convertView;
		}
		return iv;

	}

}
