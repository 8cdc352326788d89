package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.sina.sinababyfaq.activity.AboutActivity;
import com.sina.sinababyfaq.activity.AppStartActivity;
import com.sina.sinababyfaq.activity.EnterHelperActivity;
import com.sina.sinababyfaq.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs of the app as a whole: first start and its guide, the tab bar, quitting, no network. */
public class AppJobsTest extends AppTestCase {

	@Test
	public void firstStartShowsGuideThenMainScreenAndLaterStartsSkipIt() throws Exception {
		Robolectric.buildActivity(AppStartActivity.class).setup();
		settle();
		EnterHelperActivity guide = next(EnterHelperActivity.class);
		tapThroughGuide(guide);
		MainActivity main = next(MainActivity.class);
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());

		Robolectric.buildActivity(AppStartActivity.class).setup();
		settle();
		next(MainActivity.class);
	}

	@Test
	public void aboutReplaysGuideAndReturnsToAbout() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.beginGuideBtn);
		EnterHelperActivity guide = next(EnterHelperActivity.class);
		tapThroughGuide(guide);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Taps each of the five pages in turn; the begin button shows on the last one only. */
	private static void tapThroughGuide(EnterHelperActivity guide) {
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.guidePages);
		assertEquals(5, pages.getChildCount());
		View begin = guide.findViewById(R.id.beginGuideBtn);
		for (int i = 1; i < 5; i++) {
			assertFalse(begin.isShown());
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
			assertEquals(i, pages.getDisplayedChild());
		}
		begin.performClick();
		assertTrue(guide.isFinishing());
	}
}
