/*
 * Drives the entries of the more-settings tab against the test server that AppTest provides:
 * invite builds an SMS draft, the web entries open ActivityWebView at pages under the server's
 * web/ path, and the update check downloads and installs a newer APK. Each test logs in and opens
 * the more tab through more(). Server fields such as accounts and updateVersion are changed
 * mid-test to reach the fallback and up-to-date branches.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.utils.ConstValues;

public class MoreMenuTest extends AppTest {

	/**
	 * Logs a fixed account in and opens the more tab of its home screen.
	 */
	private ActivityMoreSettings more() {
		TabHomeActivity home = home("13800138000", "123456");
		return Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get();
	}

	@Test
	public void inviteWritesTheServersTextIntoAnSmsDraft() {
		ActivityMoreSettings more = more();
		click(more, R.id.tv_invite);
		// The draft is waited for, since its body carries the server's base address and so is
		// fetched from the server before the SMS screen starts.
		Intent sms = Host.waitFor(Host::nextActivity);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("我在用回拨电话打电话，接听即通话，又清晰又省钱。推荐人：13800138000，下载：" + server.base() + "web/app.apk", sms.getStringExtra("sms_body"));
		// The server refuses an unknown number: the app's own text.
		server.accounts.remove("13800138000");
		// With the account gone, the draft falls back to the sms_spread_text resource.
		click(more, R.id.tv_invite);
		assertEquals(more.getString(R.string.sms_spread_text), Host.waitFor(Host::nextActivity).getStringExtra("sms_body"));
	}

	@Test
	public void eachWebEntryOpensItsPageThatTheServerServes() throws Exception {
		ActivityMoreSettings more = more();
		String web = server.base() + "web/";
		// Each row holds the entry's view id, the path under web/ and the title that page must
		// carry; both call-log entries open the same page, and the site entry opens web/ itself.
		Object[][] entries = { { R.id.tv_calllog, "calllogs?userid=13800138000", "通话详单" }, { R.id.tv_calllogs, "calllogs?userid=13800138000", "通话详单" },
				{ R.id.tv_news, "news", "新闻" }, { R.id.tv_zifei, "zifei", "资费说明" }, { R.id.tv_guanwang, "", "官方网站" }, { R.id.tv_about, "about", "关于我们" },
				{ R.id.tv_help, "help", "帮助" }, { R.id.tv_systemnews, "systemnews", "系统公告" } };
		for (Object[] e : entries) {
			click(more, (Integer) e[0]);
			Intent page = Host.nextActivity();
			String url = page.getStringExtra(ConstValues.DATA_WEB_URL);
			assertEquals(web + e[1], url);
			ActivityWebView view = Host.<ActivityWebView>start(page).get();
			// The shadow WebView only records the URL it was asked to load, so the page is then
			// fetched directly to prove that the server serves it.
			assertEquals(url, shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, conn.getResponseCode());
			assertTrue(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + e[2] + "</title>"));
		}
	}

	@Test
	public void updateCheckOffersANewerVersionAndInstallsItsApk() throws Exception {
		// External storage is marked as mounted so that the download has somewhere to be saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityMoreSettings more = more();
		click(more, R.id.tv_update);
		// Runs queued services one by one until none is left, so that the check and the download
		// finish before the dialog is read.
		while (Host.runNextService() != null) {
		}
		assertEquals("当前版本：1.0，最新版本：1.1\n新版本1.1\n通话更清晰", dialogAfter(null));
		// Once the check has ended, the menu's own dialog is no longer showing.
		assertTrue(!more.dialog.isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
		Intent install = Host.waitFor(Host::nextActivity);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file holds exactly the bytes the server sent for version 1.1.
		assertEquals("APK 1.1", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), StandardCharsets.UTF_8));

		// The server now reports the installed version 1.0, so the check must say the app is up to
		// date.
		server.updateVersion = "1.0";
		click(more, R.id.tv_update);
		while (Host.runNextService() != null) {
		}
		assertEquals("当前已是最新版本", dialogAfter(ShadowDialog.getLatestDialog()));
	}
}
