/*
 * Checks how a number handed to TabHomeActivity.setNumberToDial is dialled under each value of the
 * dial-choice setting, with SIP on or off and on Wi-Fi, LTE, EDGE or no network. choose sets the
 * mode and dials in one step. assertStarted checks the resulting activity, and chooserRow picks a
 * row in the chooser dialog after checking its title. The tests also check the SIP account saved
 * at login and the advanced SIP settings reached from the More tab.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.csipsimple.service.SipService;
import com.csipsimple.ui.prefs.PrefsMy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.utils.ConstValues;

@RunWith(RobolectricTestRunner.class)
public class DialChoiceTest extends HomeCase {
	private static final String CALLEE = "13500001234";

	private static void choose(String mode, String number) {
		prefs().setPreferenceStringValue("pref_choose_dial_key", mode);
		TabHomeActivity.setNumberToDial(number);
	}

	static void assertStarted(Class<?> cls, String extra, String data) {
		Intent i = Host.nextActivity();
		// A null class skips the component check, for intents that go to the system dialer by
		// their data alone.
		assertEquals(cls == null ? null : cls.getName(), cls == null ? null : i.getComponent().getClassName());
		assertEquals(extra, i.getStringExtra(ConstValues.DATA_CONTACT_NUMBER));
		assertEquals(data, i.getDataString());
	}

	private static Dialog chooserRow(int row) {
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertEquals("被叫号码:" + CALLEE, text(chooser.getWindow().getDecorView(), R.id.tv_title2));
		((ListView) chooser.findViewById(R.id.customItemList)).performItemClick(null, row, row);
		return chooser;
	}

	@Test
	public void sipCallUsesTheSavedAccountAndThePrefixRule() {
		prefs().setPreferenceBooleanValue("pre_is_frist_run", false);
		prefs().setPreferenceStringValue("PREF_SIP_ADDR_KEY", "10.0.0.5");
		home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		// With the first-run flag off, the new home's first started activity is the login.
		Intent toLogin = Host.nextActivity();
		ActivityLogin login = Host.<ActivityLogin>start(toLogin).get();
		((EditText) login.findViewById(R.id.et_number)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		Host.waitFor(login::isFinishing);
		shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		// The next start saves the account again with the server's SIP address.
		Host.start(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ActivityLauncher.class));
		Host.waitFor(Host::nextActivity);
		Cursor c = Host.app().getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "acc_id", "data" }, null, null, null);
		c.moveToFirst();
		// One account: acc_id is the SIP URI built from the number and server address, and data
		// holds the password.
		assertEquals(Arrays.asList(1, "<sip:13800138000@127.0.0.1>", "123456"), Arrays.asList(c.getCount(), c.getString(0), c.getString(1)));
		c.close();

		dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
		// The mode-0 call reaches SipService with the dashes removed and prefix 9. After
		// pref_tc_key is turned off, the mode-3 call on Wi-Fi also goes by SIP, with prefix 0.
		// Both end in @1.
		choose("0", "135-0000-1234");
		prefs().setPreferenceBooleanValue("pref_tc_key", false);
		network(ConnectivityManager.TYPE_WIFI, 0);
		choose("3", CALLEE);
		assertEquals(Arrays.asList("9" + CALLEE + "@1", "0" + CALLEE + "@1"), SipService.calls);
		assertEquals("", address().getText().toString());
	}

	@Test
	public void dialChoiceFollowsTheSetting() {
		// With SIP off, mode 0 reports the service not started, mode 2 without network asks for a
		// connection, mode 3 dials tel: through the system, and mode 1 opens the callback waiting
		// screen.
		prefs().setPreferenceBooleanValue("PREF_USE_SIP_KEY", false);
		openDialer();
		choose("0", CALLEE);
		assertEquals("sip服务未启动", ShadowToast.getTextOfLatestToast());
		network(-1, 0);
		choose("2", CALLEE);
		assertEquals("无网络连接，请先连接网络！", ShadowToast.getTextOfLatestToast());
		choose("3", CALLEE);
		assertStarted(null, null, "tel:" + CALLEE);
		choose("1", CALLEE);
		assertStarted(ActivityWaiting.class, CALLEE, null);

		// With SIP on a connection SIP may use, the chooser offers direct dial and callback.
		prefs().setPreferenceBooleanValue("PREF_USE_SIP_KEY", true);
		network(ConnectivityManager.TYPE_WIFI, 0);
		// On Wi-Fi, chooser row 0 starts a tel: intent with the callee between a 868, prefix and a
		// trailing +; row 1 starts a callback.
		choose("2", CALLEE);
		chooserRow(0);
		assertStarted(null, null, "tel:868," + CALLEE + "+");
		choose("4", CALLEE);
		chooserRow(1);
		assertStarted(ActivityWaiting.class, CALLEE, null);
		// On LTE, modes 2 and 3 both go to the callback screen without a chooser.
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
		choose("2", CALLEE);
		assertStarted(ActivityWaiting.class, CALLEE, null);
		choose("3", CALLEE);
		assertStarted(ActivityWaiting.class, CALLEE, null);

		// Without a number of one's own the chooser warns, and its OK asks for a login.
		prefs().setPhoneNumber("");
		// With no number of one's own, choosing callback from the chooser opens a warning dialog
		// instead of the waiting screen.
		network(ConnectivityManager.TYPE_WIFI, 0);
		choose("2", CALLEE);
		chooserRow(1);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals("请先设置手机号码！", text(warning.getWindow().getDecorView(), R.id.dialog_textview_message));
		warning.findViewById(R.id.dialog_btn_ok).performClick();
		assertStarted(ActivityLogin.class, null, null);
	}

	@Test
	public void advancedSipSettingsOpenFromMoreOnlyWithSip() {
		openHome("13800138000", null);
		Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get().findViewById(R.id.tv_advance_settings).performClick();
		PrefsMy settings = Host.<PrefsMy>start(Host.nextActivity()).get();
		// EDGE alone is not accepted for outgoing SIP; the settings item at position 2 changes
		// that.
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		assertFalse(prefs().isValidConnectionForSipOutgoing());
		settings.getListView().performItemClick(null, 2, 2);
		assertTrue(prefs().isValidConnectionForSipOutgoing());
		prefs().setPreferenceBooleanValue("PREF_USE_SIP_KEY", false);
		// With SIP off, the advanced settings entry is hidden when the More tab is opened again.
		assertFalse(Host.startTab(home.getTabHost(), "more").get().findViewById(R.id.tv_advance_settings).isShown());
	}
}
