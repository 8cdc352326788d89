/*
 * Draws a vertical number picker on a canvas and turns touch drags into item changes. onTouchEvent
 * feeds finger movement to drag, which adds it to _scrollOffset and turns each whole item height
 * into a setCurrentItem step. onDraw paints the rows around _currentItem, shifted by the leftover
 * offset. Item height is twice TEXT_SIZE, so changing TEXT_SIZE changes both the size and the drag
 * step from the next measure or draw.
 */
package com.sina.ui.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical wheel that shows a few items of an adapter with the selected one in the middle. A
 * drag scrolls it and on release it settles on the nearest item.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private static final int DEFAULT_LENGTH = 2;

	/** Text size in px. */
	public int TEXT_SIZE = 20;

	private WheelAdapter _adapter;
	private int _currentItem = 0;
	private boolean _cyclic = false;
	private String _label;
	private List<OnWheelChangedListener> _changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float _lastY;
	// Drag distance not yet turned into whole items, always less than one item height.
	private int _scrollOffset = 0;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the current item when it still fits, and moves it to the last item otherwise.
	 */
	public void setAdapter(WheelAdapter adapter) {
		_adapter = adapter;
		int count = getCount();
		// Otherwise the current item is kept; item 11 with a new 5-item adapter moves to 4, and
		// the listeners are told.
		if (count > 0 && _currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		_cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		_label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return _currentItem;
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		if (count <= 0) {
			return;
		}
		if (_cyclic) {
			// With count 10, -1 becomes 9 and 23 becomes 3.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Cleared even when the index does not change, so drag has to save its remainder before
		// calling this.
		_scrollOffset = 0;
		if (index != _currentItem) {
			int old = _currentItem;
			_currentItem = index;
			for (OnWheelChangedListener listener : _changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		_changingListeners.add(listener);
	}

	private int getCount() {
		return _adapter == null ? 0 : _adapter.getItemsCount();
	}

	private int getItemHeight() {
		// At TEXT_SIZE 20 an item is 40 px, and five visible rows need 200 px plus padding.
		return TEXT_SIZE * 2;
	}

	/**
	 * Width of the widest value, taken as that many digits.
	 */
	private float getValueWidth() {
		int length = _adapter == null ? -1 : _adapter.getMaximumLength();
		if (length <= 0) {
			length = DEFAULT_LENGTH;
		}
		// A maximum length of 4 measures "0000", so the column is as wide as that many digits.
		StringBuilder sample = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sample.append('0');
		}
		return _paint.measureText(sample.toString());
	}

	private float getLabelWidth() {
		return _label == null ? 0 : _paint.measureText(_label) + TEXT_SIZE / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set before the widths are measured, since they depend on the paint's text size.
		_paint.setTextSize(TEXT_SIZE);
		int width = (int) (getValueWidth() + getLabelWidth()) + TEXT_SIZE * 2
				+ getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		_paint.setTextSize(TEXT_SIZE);
		_paint.setTextAlign(Paint.Align.CENTER);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float labelWidth = getLabelWidth();
		// Values are centred in the width left over after the label, so the label sits to their
		// right.
		float valueX = (getWidth() - labelWidth) / 2f;
		// ascent is negative, so this moves the baseline until the middle of the text sits on the
		// row's centre line.
		float textOffset = -(_paint.ascent() + _paint.descent()) / 2f;

		// The band behind the selected item.
		_paint.setColor(0x3366AADD);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, _paint);

		// One extra row on each side fills the gap left while dragging.
		int half = VISIBLE_ITEMS / 2 + 1;
		// half is 5/2 + 1 = 3, so rows -3 to 3 are drawn, seven in all.
		for (int i = -half; i <= half; i++) {
			int index = _currentItem + i;
			if (_cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = _adapter.getItem(index);
			if (text == null) {
				continue;
			}
			_paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// A positive offset (finger moved down) shifts every row down.
			canvas.drawText(text, valueX, centerY + i * itemHeight + _scrollOffset + textOffset, _paint);
		}

		if (_label != null) {
			_paint.setColor(Color.BLACK);
			_paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(_label, valueX + getValueWidth() / 2 + TEXT_SIZE / 4, centerY + textOffset, _paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() <= 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			_lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			drag((int) (y - _lastY));
			_lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drag((int) (y - _lastY));
			// Settles on the nearest item.
			int itemHeight = getItemHeight();
			// With 40 px items the threshold is 20: a leftover of 25 picks the previous item, and
			// -15 stays on the current one.
			if (_scrollOffset > itemHeight / 2) {
				setCurrentItem(_currentItem - 1);
			} else if (_scrollOffset < -itemHeight / 2) {
				setCurrentItem(_currentItem + 1);
			}
			_scrollOffset = 0;
			invalidate();
			break;
		}
		// True for every event, so the wheel keeps getting the whole gesture.
		return true;
	}

	/**
	 * Moving the finger down by one item height shows the previous item.
	 */
	private void drag(int dy) {
		_scrollOffset += dy;
		int itemHeight = getItemHeight();
		// Integer division truncates toward zero: 90 px gives 2 steps and 10 left over, and -50
		// gives -1 step and -10 left over, one item forward.
		int steps = _scrollOffset / itemHeight;
		if (steps != 0) {
			int offset = _scrollOffset - steps * itemHeight;
			// On a non-cyclic wheel setCurrentItem clamps, so a long drag stops at the first or
			// last item.
			setCurrentItem(_currentItem - steps);
			_scrollOffset = offset;
		}
		// Without wrapping the wheel does not pull past its first or last item.
		if (!_cyclic && (_currentItem == 0 && _scrollOffset > 0
				|| _currentItem == getCount() - 1 && _scrollOffset < 0)) {
			_scrollOffset = 0;
		}
		invalidate();
	}
}
