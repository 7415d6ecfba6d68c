/*
 * Tests StringTools' flag-delimited value parsing and its mobile-number check, and
 * DownLoadManager's version comparison. offers sets the installed version through Robolectric's
 * package-manager shadow, runs the update check against a remote version, and reads the dialog
 * opened after that.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import talvimex.sip.AppTest;
import talvimex.sip.models.UpdateInfo;
import talvimex.sip.ui.DownLoadManager;

public class NumberAndVersionRulesTest extends AppTest {

	@Test
	public void getValueTakesTheTextBetweenTheFlags() {
		assertEquals("25.5678", StringTools.getValue("0|25.5678,2027-12-31", "|", ","));
		// An empty end flag takes the rest after the start flag, as does a missing end flag ("0|x"
		// gives "x"); a missing start flag gives "".
		assertEquals("2027-12-31", StringTools.getValue("0|25.5678,2027-12-31", ",", ""));
		assertEquals("127.0.0.1", StringTools.getValue("use_sip=1;sip_address=127.0.0.1", "sip_address=", ";"));
		assertEquals("x", StringTools.getValue("0|x", "|", ","));
		assertEquals("", StringTools.getValue("0|x", "use_sip=", ";"));
	}

	@Test
	public void mobileNumberCheck() {
		assertTrue(StringTools.isChinaMobilePhoneNumber("13800138000"));
		assertTrue(StringTools.isChinaMobilePhoneNumber("19912345678"));
		// Rejected: second digit 2, ten digits, twelve digits, a landline, a letter, and the empty
		// string.
		for (String bad : new String[] { "12800138000", "1380013800", "138001380001", "057188886666", "1380013800a", "" }) {
			assertFalse(bad, StringTools.isChinaMobilePhoneNumber(bad));
		}
	}

	/** Whether the update check offers remote when the app is local. */
	private static boolean offers(String local, String remote) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Changes the version the app reads from its own package info.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = local;
		UpdateInfo info = new UpdateInfo(remote, "", "", "app.apk");
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		new DownLoadManager(activity, info, true).check(info);
		// Counts as an offer only when the text of the dialog opened after the check starts with
		// "当前版本".
		return dialogAfter(before).startsWith("当前版本");
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersion() {
		// Versions compare part by part as numbers: 1.9 is older than 1.10, and 1.0 is older than
		// 1.0.1. In 10.9.9 against 10.10.0, the second part decides (9 < 10).
		String[][] newer = { { "1.0", "1.1" }, { "1.0", "2.0" }, { "1.0", "1.0.1" }, { "1.9", "1.10" }, { "1.2.3", "1.2.4" }, { "10.1.0", "10.2.0" },
				{ "10.1.0", "10.1.1" }, { "10.9.9", "10.10.0" }, { "1.10.9", "1.10.10" } };
		String[][] notNewer = { { "1.0", "1.0" }, { "1.1", "1.0" }, { "1.0.1", "1.0" }, { "10.2.0", "10.1.9" }, { "10.1.1", "10.1.1" }, { "1.10", "1.9" } };
		for (String[] v : newer) {
			assertTrue(v[0] + " < " + v[1], offers(v[0], v[1]));
		}
		for (String[] v : notNewer) {
			assertFalse(v[0] + " >= " + v[1], offers(v[0], v[1]));
		}
	}
}
