/*
 * A Gallery that pages itself: a Handler posts AutoSwitchRunnable, which selects the next item,
 * wrapping to the first, and reposts itself. Any touch or new adapter restarts that timer, and a
 * fling becomes a fixed 320 px scroll. recycle stops the timer, nulls the handler so later
 * startSwitch calls do nothing, and frees the adapter.
 */
package com.sina.sinababyfaq.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.sina.adapter.ImageGalleryAdapter;

public class IndexGalleryView extends Gallery {
	private Handler _autoSwitchHandler;
	private Runnable _autoSwitchRunnable;

	public IndexGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initial();
	}

	public IndexGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initial();
	}
	
	private void initial() {
		_autoSwitchHandler = new Handler();
		_autoSwitchRunnable = new AutoSwitchRunnable();
		setStaticTransformationsEnabled(true);
	}
	
	public void recycle() {
		stopSwitch();
		_autoSwitchHandler = null;
		_autoSwitchRunnable = null;
		
		ImageGalleryAdapter adapter = (ImageGalleryAdapter)getAdapter();
		
		if (adapter != null) {
			adapter.recycle();
			// This resolves to the ImageGalleryAdapter overload, which restarts the timer, but the
			// handler is already null, so nothing is posted.
			setAdapter(null);
		}
	}

	public void setAdapter(ImageGalleryAdapter a) {
		super.setAdapter(a);

		stopSwitch();
		startSwitch();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;

		float startX = e1.getX();
		float endX = e2.getX();
		float distanceX = startX - endX;

		// A fling counts only if the finger moved more than 80 px and horizontal speed is over 1.5
		// times vertical; for example, vx 900 with vy 500 passes (900 > 750), while vy 700 does
		// not.
		if(Math.abs(distanceX)>80.0F && Math.abs(velocityX)>Math.abs(velocityY)*1.5){
			// A negative startX - endX means the finger moved right, so -320 is passed to scroll
			// toward the previous item; otherwise +320 scrolls toward the next.
			if ((startX-endX)<0) {
				//前一张
				result = super.onScroll(e1, e2, -320.0F, (e1.getY()-e2.getY()));
			} else {
				//后一张
				result = super.onScroll(e1, e2, 320.0F, (e1.getY()-e2.getY()));
			}
		}

		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Restarting on every touch event keeps the gallery from switching while it is being
		// handled; the 3 s wait counts from the last event.
		stopSwitch();
		startSwitch();
		
		return super.onTouchEvent(event);
	}

	public void startSwitch() {
		if (_autoSwitchHandler != null) {
			_autoSwitchHandler.removeCallbacks(_autoSwitchRunnable);
			// removeCallbacks first keeps at most one pending switch; the first switch comes after
			// 3 s, and each later one comes 5 s apart.
			_autoSwitchHandler.postDelayed(_autoSwitchRunnable, 3000);
		}
	}

	public void stopSwitch() {
		if (_autoSwitchHandler != null) {
			_autoSwitchHandler.removeCallbacks(_autoSwitchRunnable);
		}
	}

	private class AutoSwitchRunnable implements Runnable {

		@Override
		public void run() {
			int next = getSelectedItemPosition();
			// At the last position the selection wraps to 0; for example, with 4 items, position 3
			// goes to 0.
			if (next >= getCount() - 1) {
				next = 0;
			} else {
				next++;
			}
			setSelection(next);
			
			_autoSwitchHandler.postDelayed(_autoSwitchRunnable, 5000);
		}
	}
}
