/*
 * Checks the balance shown in the dialer's title and on the balance-query screen, changing the
 * test server's account between refreshes. showsBalance runs every queued service before waiting
 * on the label, because the refresh is carried out by started services.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.utils.ConstValues;

public class BalanceTest extends AppTest {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void showsBalance(ActivityDialer dialer, String balance) {
		// runNextService returns null once no service is queued, which ends the loop.
		while (Host.runNextService() != null) {
		}
		Host.waitFor(() -> text(dialer, R.id.balance_label_text).equals(balance));
	}

	@Test
	public void dialerTitleShowsTheServersBalance() {
		TabHomeActivity home = home("13800138000", "123456");
		ActivityDialer dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
		showsBalance(dialer, "余额：25.56");
		// 12.999 is expected to show as 12.99, so the amount is cut to two decimals, not rounded.
		server.accounts.get("13800138000").balance = 12.999;
		click(dialer, R.id.balance_label_text);
		showsBalance(dialer, "余额：12.99");
		// With the account removed, the server answers user-not-found and the label shows that
		// message in place of an amount.
		server.accounts.remove("13800138000");
		click(dialer, R.id.balance_label_text);
		showsBalance(dialer, "获取余额失败：用户不存在");
	}

	@Test
	public void queryBalanceShowsBalanceAndValidityAndRefreshOpensTheCallLogPage() {
		TabHomeActivity home = home("13800138000", "123456");
		ActivityDialer dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
		click(dialer, R.id.img_icon);
		ActivityQueryBalance query = Host.<ActivityQueryBalance>start(Host.nextActivity()).get();
		// The fields fill in after the server replies; the wait is on the validity date, and the
		// balance and number are then checked as already set.
		Host.waitFor(() -> text(query, R.id.tv_validate).equals("2027-12-31"));
		assertEquals("25.56", text(query, R.id.tv_balance));
		assertEquals("13800138000", text(query, R.id.tv_number));
		// An account without a validity date (as registered) shows the balance alone and "no".
		server.accounts.get("13800138000").validity = "";
		click(dialer, R.id.img_icon);
		ActivityQueryBalance again = Host.<ActivityQueryBalance>start(Host.nextActivity()).get();
		Host.waitFor(() -> text(again, R.id.tv_validate).equals("否"));
		assertEquals("25.56", text(again, R.id.tv_balance));
		// Refresh on the first query screen opens the call-log web page for the user's number, and
		// ActivityWebView loads that same URL.
		click(query, R.id.btn_refresh_balance);
		Intent page = Host.nextActivity();
		String url = server.base() + "web/calllogs?userid=13800138000";
		assertEquals(url, page.getStringExtra(ConstValues.DATA_WEB_URL));
		ActivityWebView web = Host.<ActivityWebView>start(page).get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
