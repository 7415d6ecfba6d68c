/*
 * Starts the launcher activity and checks that it hands over to the home tabs both when the server
 * answers its configuration request and when the server is stopped. It also checks what it stores
 * from the answer and that isValid records whether the request succeeded.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import stubhost.Host;
import talvimex.sip.AppTest;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivityLauncherTest extends AppTest {
	@Test
	public void firstStartInitialisesAndOpensHomeWithTheLaunchData() {
		// A tel: view intent; its data must reach the home screen unchanged.
		Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:13800138000")).setClass(Host.app(), ActivityLauncher.class);
		ActivityLauncher launcher = Host.<ActivityLauncher>start(call).get();
		// The launcher starts home only after its work is done, so the test waits for the next
		// started activity.
		Intent home = Host.waitFor(Host::nextActivity);

		assertEquals(TabHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("tel:13800138000", home.getDataString());
		assertTrue(launcher.isFinishing());
		assertTrue(ActivityLauncher.isValid);
		// getconfig stored the SIP switch and address, and the account behind the web pages.
		assertTrue(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY"));
		assertEquals("127.0.0.1", CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_SIP_ADDR_KEY"));
		assertEquals(server.base() + "web/about", AbstractCallBack.getInstance().getAboutUrl());
		// The place table was filled from the app's data.
		DBAdapter db = new DBAdapter(launcher).open();
		// The area code 0755 resolves to a place name from the filled table.
		assertEquals("广东深圳", db.getLocal("0755"));
		db.close();
	}

	@Test
	public void sipOffOnTheServerTurnsItOffAndAServerDownStillOpensHome() {
		// useSip "0" makes the server report SIP off, which the launcher stores as false.
		server.useSip = "0";
		Host.start(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ActivityLauncher.class));
		Host.waitFor(Host::nextActivity);
		assertFalse(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("PREF_USE_SIP_KEY"));
		assertTrue(ActivityLauncher.isValid);

		// With the server stopped, home still opens but isValid becomes false.
		server.stop();
		Host.start(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ActivityLauncher.class));
		assertEquals(TabHomeActivity.class.getName(), Host.waitFor(Host::nextActivity).getComponent().getClassName());
		assertFalse(ActivityLauncher.isValid);
	}
}
