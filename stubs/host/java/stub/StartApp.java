/*
 * Launcher stand-in: the phone's part only. It starts the server stand-in, then the app from its
 * launcher activity AppStartActivity as a phone's launcher would, under Robolectric; it follows
 * each activity that the app starts, taps through the first-run guide and the five tabs, and saves
 * a PNG of each screen it reaches under target/screens/.
 *
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.AppStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	private static final File SCREENS = new File("target/screens");

	private int _shots;

	@Test
	public void start() throws Exception {
		StubServer.start();
		SCREENS.mkdirs();

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), AppStartActivity.class.getName());
		Activity splash = Robolectric.buildActivity(AppStartActivity.class, launch).setup().get();
		save(splash, "start");
		settle(500);

		Activity activity = follow();
		while (activity != null) {
			settle(1500);
			save(activity, activity.getClass().getSimpleName());
			if (activity.findViewById(R.id.guidePages) != null) {
				// The first-run guide: a user taps through its pages, then presses its button.
				View pages = activity.findViewById(R.id.guidePages);
				View begin = activity.findViewById(R.id.beginGuideBtn);
				while (begin.getVisibility() != View.VISIBLE) {
					tap(pages);
					// longer than a double tap's window, so that each tap is a single tap
					settle(400);
					save(activity, "guide");
				}
				begin.performClick();
			} else if (activity.findViewById(R.id.index_layout) != null) {
				// The main screen: a user taps each item of the tab bar in turn.
				int[] tabs = { R.id.answer_layout, R.id.search_layout, R.id.refer_layout, R.id.settings_layout,
						R.id.index_layout };
				for (int i = 0; i < tabs.length; i++) {
					activity.findViewById(tabs[i]).performClick();
					settle(1500);
					save(activity, "tab" + (i + 1) % 5);
				}
				break;
			}
			settle(200);
			activity = follow();
		}
		System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
	}

	/** Builds the next activity the app started, as the system would, or returns null. */
	private Activity follow() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(
					Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets network replies arrive on their worker threads and runs what they post to the main looper;
	 * the main looper's clock moves on with the time waited, so delayed messages run as on a phone.
	 */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	private void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(SCREENS, String.format("%02d-%s.png", ++_shots, name));
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
