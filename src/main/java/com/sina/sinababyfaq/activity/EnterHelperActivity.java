/*
 * Shows a first-run guide as HelpView pages in a ViewFlipper, driven by a GestureDetector that is
 * fed from the flipper's touch listener. Tap and fling both go through showPage, which ignores
 * indices outside 0..PAGE_COUNT-1 and shows the begin button only on the last page. The button
 * either starts MainActivity and then finishes, or only finishes when the launching intent set
 * "about_enter".
 */
package com.sina.sinababyfaq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.widget.HelpView;

/**
 * 新手引导: five HelpView pages in a ViewFlipper. A swipe moves one page either way, a tap moves
 * to the next one. The begin button shows on the last page; it returns to About when opened from
 * there (extra "about_enter"), else it opens MainActivity.
 */
public class EnterHelperActivity extends OtherMainBaseActivity {

	private static final int PAGE_COUNT = 5;
	/**
	 * Minimum horizontal travel in raw pixels, not scaled by screen density.
	 */
	private static final int SWIPE_DISTANCE = 50;

	private ViewFlipper _guidePages;
	private View _beginGuideBtn;
	private GestureDetector _gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_help);

		_guidePages = (ViewFlipper) findViewById(R.id.guidePages);
		for (int i = 0; i < PAGE_COUNT; i++) {
			_guidePages.addView(new HelpView(this, i));
		}

		_beginGuideBtn = findViewById(R.id.beginGuideBtn);
		_beginGuideBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!getIntent().getBooleanExtra("about_enter", false)) {
					startActivity(new Intent(EnterHelperActivity.this, MainActivity.class));
				}
				finish();
			}
		});

		_gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming; returning false
				// here would drop it, so neither a tap nor a fling would fire.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// On the last page this asks for index PAGE_COUNT, which showPage ignores.
				showPage(_guidePages.getDisplayedChild() + 1);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// Example: dx -80 with dy 30 passes and shows the next page; dx 40, or dx -60 with
				// dy 90, is not taken as a swipe.
				if (Math.abs(dx) < SWIPE_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// 向左滑动看下一页, 向右滑动看上一页
				showPage(_guidePages.getDisplayedChild() + (dx < 0 ? 1 : -1));
				return true;
			}
		});
		_guidePages.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return _gestureDetector.onTouchEvent(event);
			}
		});

		// Sets the first page and the button's visibility before any touch arrives.
		showPage(0);
	}

	/**
	 * Shows page index; the ends do not wrap around.
	 */
	private void showPage(int index) {
		if (index < 0 || index >= PAGE_COUNT) {
			return;
		}
		_guidePages.setDisplayedChild(index);
		_beginGuideBtn.setVisibility(index == PAGE_COUNT - 1 ? View.VISIBLE : View.GONE);
	}
}
