/*
 * Checks how the logo service works from the home screen. It stores the server's logo version in a
 * preference and saves the image under a file named after that version. It skips the download when
 * the version is unchanged, even if the file is gone, and downloads again once the server reports
 * a new version.
 */
package talvimex.sip.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;

import java.io.File;

import stubhost.Host;
import talvimex.sip.AppTest;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class LogoServiceTest extends AppTest {

	/** Runs the services the home screen started until the logo service has stopped itself. */
	private static void runLogoService() {
		Service logo;
		// Runs and passes over the other services the home screen started, until it reaches the
		// logo service.
		do {
			logo = Host.runNextService();
		} while (!(logo instanceof LogoService));
		// A copy the lambda can capture.
		Service started = logo;
		Host.waitFor(() -> shadowOf(started).isStoppedBySelf());
	}

	private static File logo(String version) {
		return new File(Environment.getExternalStorageDirectory(), "ddcall/" + version + ".png");
	}

	@Test
	public void homeDownloadsTheStartLogoOncePerVersion() {
		home("13800138000", "123456");
		runLogoService();
		assertEquals("2", CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_LOGO_START_ID_KEY"));
		assertTrue(logo("2").length() > 0);

		// With the file deleted, the next run shows whether a download happens.
		logo("2").delete();
		Host.start(new Intent(Host.app(), TabHomeActivity.class));
		runLogoService();
		// The stored version is still "2", so no new download is made.
		assertFalse(logo("2").exists());

		server.logoVersion = "3";
		Host.start(new Intent(Host.app(), TabHomeActivity.class));
		runLogoService();
		assertEquals("3", CallBackPreferencesWrapper.getInstance().getPreferenceStringValue("PREF_LOGO_START_ID_KEY"));
		assertTrue(logo("3").length() > 0);
	}
}
