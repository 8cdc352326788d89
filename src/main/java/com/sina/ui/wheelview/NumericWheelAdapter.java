/*
 * Gives a wheel the numbers from min to max as text: min 1 and max 12 give 12 items, with "1" at
 * index 0 and "12" at index 11.
 */
package com.sina.ui.wheelview;

/**
 * Wheel adapter for the whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int _min;
	private int _max;

	public NumericWheelAdapter(int min, int max) {
		_min = min;
		_max = max;
	}

	@Override
	public int getItemsCount() {
		return _max - _min + 1;
	}

	@Override
	public String getItem(int index) {
		// Null outside 0..count-1, which WheelView skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(_min + index);
	}

	@Override
	public int getMaximumLength() {
		// The sign counts as a character, so min -5 gives length 2.
		return Math.max(String.valueOf(_min).length(), String.valueOf(_max).length());
	}
}
