package talvimex.sip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.TabHomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void launcherOpensHome() throws Exception {
		ActivityLauncher a = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(a).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(TabHomeActivity.class.getName(), next.getComponent().getClassName());
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class, next).setup().get();
		assertNotNull(home.getTabHost());
	}
}
