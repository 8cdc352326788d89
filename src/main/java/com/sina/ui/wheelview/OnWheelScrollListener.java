/*
 * Callback contract a WheelView uses to tell listeners when the user starts and stops scrolling
 * it, passing itself to each method.
 */
package com.sina.ui.wheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called whenever user starts scrolling wheel view.
 * The onScrollingFinished() method is called whenever user finishes scrolling wheel view;
 */
public interface OnWheelScrollListener {
	
	public void onScrollingStarted(WheelView wheel);
	
	public void onScrollingFinished(WheelView wheel);
}
