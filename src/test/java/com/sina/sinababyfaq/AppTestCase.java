package com.sina.sinababyfaq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.sinababyfaq.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StartApp;
import stub.StubServer;

/**
 * Shared steps of the app's tests: the server stand-in (started once per JVM, its data reset for
 * each test), the activities the app starts, and waiting for network replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() {
		StubServer.start();
		StubServer.reset();
	}

	@After
	public void plainAccount() {
		System.clearProperty("sso.uid");
		System.clearProperty("sso.token");
	}

	/**
	 * Signs in through the index tab's top-right button as the seed account given; the sign-in
	 * stand-in takes the account from its settings.
	 */
	protected static void signIn(MainActivity main, String uid, String token) throws InterruptedException {
		System.setProperty("sso.uid", uid);
		System.setProperty("sso.token", token);
		Activity index = tab(main, "index");
		((View) index.findViewById(R.id.userImageIcon).getParent()).performClick();
		settle();
	}

	/** Lets replies arrive on their worker threads and runs what they post to the main looper. */
	protected static void settle() throws InterruptedException {
		StartApp.settle(600);
	}

	/** Builds the activity that the app started last, as the system would, checking its class. */
	protected static <T extends Activity> T next(Class<T> expected) throws InterruptedException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		settle();
		return activity;
	}

	/** The main screen, as the launcher opens it after the first run, with its tabs. */
	protected static MainActivity startMain() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return main;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(MainActivity main, String tag) {
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	/** Text of the last toast; the app's CustomToast shows it in its own layout. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("no toast", toast);
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	protected static void click(Activity activity, int id) throws InterruptedException {
		View view = activity.findViewById(id);
		assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
		view.performClick();
		settle();
	}
}
