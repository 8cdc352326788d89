package com.sina.sinababyfaq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sina.sinababyfaq.activity.ReferActivity;
import com.sina.util.Utility;

/**
 * Text view that turns a horizontal drag into next or previous navigation on its hosting
 * ReferActivity.
 */
public class TextViewWithGesture extends TextView {

	private Context mContext;
	private GestureDetector gDetector = null;
	private long lastDownTime;

	public TextViewWithGesture(Context context) {
		super(context);
		initGesture(context);
	}

	public TextViewWithGesture(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture(context);
	}

	public TextViewWithGesture(Context context, AttributeSet attrs, 
			int defStyle) {
		super(context, attrs, defStyle);
		initGesture(context);
	}

	/**
	 * The context must be a ReferActivity, because scroll handling casts it to one.
	 */
	void initGesture(Context c)  {
		mContext = c;
		gDetector = new GestureDetector(c, gestureListener);
		setLongClickable(true);

		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Utility.LogD("zhaoq", 
					"onFling,e1:" + e1.toString() + " e2:" + e2.toString() + " x:" + distanceX + " y:" + distanceY);
			
			float xAbs = Math.abs(distanceX);
			// distanceX is the horizontal distance since the previous onScroll call, so only drag steps
			// larger than 10 px count.
			if (xAbs > 10) { 
				// One drag sends many onScroll calls with the same down event e1. Remembering its
				// down time makes a single drag navigate at most once; the detector reuses the
				// event object for later drags, so the object itself tells no drag apart.
				if (e1.getDownTime() == lastDownTime) {
					//同上一个事件重复
				} else {
					// distanceX is the previous x minus the current x, so moving the finger left
					// gives distanceX > 0 and goes to the next item.
					if (distanceX > 0) {
						Utility.LogD("zhaoq", "right");
						((ReferActivity)mContext).nextButton(null);
					} else if (distanceX < 0) {
						Utility.LogD("zhaoq", "left");
						((ReferActivity)mContext).lastButton(null);
					}
					lastDownTime = e1.getDownTime();
				}
			} 
			return true;
		}
	};
}
