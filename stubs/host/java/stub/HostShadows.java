/*
 * Host stand-in: the part of a phone that Robolectric's own shadows leave out. Robolectric fakes
 * TabHost and TabActivity, so the tabs of a TabActivity never start their activities; these
 * shadows let the framework's own TabHost, TabActivity and LocalActivityManager code run, as a
 * phone would; a tab's activity that finishes asks its parent to finish, as on a phone. The
 * SDK-sandbox check that a phone's package manager answers is answered "no".
 * Registered for every Robolectric run in robolectric.properties.
 */
package stub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class HostShadows {

	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Activity.finish as on a phone: an activity embedded in a parent (a tab) has its parent
	 * finish through finishFromChild; Robolectric's own shadow marks only the activity itself.
	 */
	@Implements(android.app.Activity.class)
	public static class ChildFinish extends ShadowActivity {
		@RealObject
		private Activity _activity;

		@Implementation
		protected void finish() {
			Activity parent = ReflectionHelpers.getField(_activity, "mParent");
			if (parent != null) {
				parent.finishFromChild(_activity);
			} else {
				super.finish();
			}
		}
	}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ChildFinish {
	}

	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ChildFinish {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
