/*
 * Host stand-in: the part of a phone that Robolectric's own shadows leave out. Robolectric fakes
 * TabHost and TabActivity, so the tabs of a TabActivity never start their activities; these
 * shadows let the framework's own TabHost, TabActivity and LocalActivityManager code run, as a
 * phone would. The SDK-sandbox check that a phone's package manager answers is answered "no".
 * Registered for every Robolectric run in robolectric.properties.
 */
package stub;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

public class HostShadows {

	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
