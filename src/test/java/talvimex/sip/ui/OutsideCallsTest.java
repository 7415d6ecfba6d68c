/*
 * Checks calls that start outside the app: URIs opened by another app, the system's
 * NEW_OUTGOING_CALL broadcast, and the rows of ActivityChooser. URIs go through ActivityLauncher,
 * and the intent it starts is handed to the home screen and its dialer. dial() sends an ordered
 * broadcast and keeps, in the result field, the data that its final receiver sees. Preferences and
 * the active connection, set through HomeCase helpers, decide whether a dial passes or goes to the
 * chooser.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static talvimex.sip.ui.DialChoiceTest.assertStarted;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.utils.ConstValues;

@RunWith(RobolectricTestRunner.class)
public class OutsideCallsTest extends HomeCase {
	/**
	 * Holds "unset" until the final receiver runs, so a receiver that never ran can be told apart
	 * from a call the app cancelled with null.
	 */
	private String result;

	/** Another app opens the uri; the launcher hands it to the home screen and its dialer. */
	private ActivityDialer open(String uri) {
		// The launcher handles the VIEW intent, and the intent it starts next becomes the home
		// screen's starting intent.
		Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(Host.app(), ActivityLauncher.class));
		return openDialer("13800138000", Host.waitFor(Host::nextActivity));
	}

	@Test
	public void telSipAndCallUrisReachTheDialer() {
		// sip: fills the dialer's address and shows no dialog.
		open("sip:13500001234");
		assertEquals("13500001234", address().getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
		open("call:13500001235");
		assertEquals("13500001235", address().getText().toString());
		// tel: dials the way the system-dial setting says: by default the chooser, 1 the callback.
		open("tel:13500001236");
		// With the default setting, the chooser dialog opens with the number in its title.
		assertEquals("被叫号码:13500001236", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title2));
		prefs().setPreferenceStringValue("pref_choose_dial_system_key", "1");
		open("tel:13500001237");
		assertStarted(ActivityWaiting.class, "13500001237", null);
	}

	/** The system's NEW_OUTGOING_CALL broadcast; the number it dials afterwards (null: none). */
	private String dial(String number) {
		result = "unset";
		// The number goes out as the initial result data, and the app's receiver may rewrite it or
		// set it to null; the receiver passed here runs last and reads the final value.
		Host.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		Host.idle();
		return result;
	}

	private ActivityChooser chooser(String number, int row) {
		ActivityChooser chooser = Host.<ActivityChooser>start(new Intent(Host.app(), ActivityChooser.class).putExtra(ConstValues.ACTION_JCSIP_CALL_DATA, number)).get();
		if (row >= 0) {
			((ListView) chooser.findViewById(R.id.customItemList)).performItemClick(null, row, row);
			assertTrue(chooser.isFinishing());
		}
		return chooser;
	}

	@Test
	public void outgoingCallsGoToTheChooserWhenInterceptionIsOn() {
		prefs().setPreferenceBooleanValue("first_launch_suceeded_once_key", true);
		prefs().setPhoneNumber("13800138000");
		// With interception off, the call passes, with its spaces removed.
		assertEquals("13500001234", dial("135 0000 1234"));
		prefs().setPreferenceBooleanValue("pre_is_enable", true);
		// 112 passes even with interception on.
		assertEquals("112", dial("112"));
		// With no connection the call passes and no chooser is started.
		network(-1, 0);
		assertEquals("13500001234", dial("13500001234"));
		assertNull(Host.nextActivity());
		network(ConnectivityManager.TYPE_MOBILE, 0);
		// On a mobile connection the system dial is cancelled, so the result is null and the
		// chooser is queued instead.
		assertNull(dial("135 0000 1234"));
		Intent toChooser = Host.nextActivity();
		ActivityChooser chooser = Host.<ActivityChooser>start(toChooser).get();
		assertEquals("被叫号码:13500001234", text(chooser.getWindow().getDecorView(), R.id.tv_title2));
		// Each of the two settings rows turns its preference off; interception is switched back on
		// for the steps that follow.
		chooser.findViewById(R.id.layout_settings_tc).performClick();
		assertFalse(prefs().getPreferenceBooleanValue("pref_tc_key"));
		chooser.findViewById(R.id.layout_settings_intercept).performClick();
		assertFalse(prefs().getPreferenceBooleanValue("pre_is_enable"));
		prefs().setPreferenceBooleanValue("pre_is_enable", true);

		// The callback rows set the number-showing rule and call back; the system row lets the
		// next dial through once.
		chooser("13500001234", 1);
		assertTrue(prefs().getPreferenceBooleanValue("pref_tc_key"));
		assertStarted(ActivityWaiting.class, "13500001234", null);
		chooser("13500001234", 0);
		assertFalse(prefs().getPreferenceBooleanValue("pref_tc_key"));
		assertStarted(ActivityWaiting.class, "13500001234", null);
		chooser("13500001234", 2);
		assertStarted(null, null, "tel:13500001234");
		assertEquals("13500001234", dial("13500001234"));
		// The pass granted by the system row is used up by a single dial, so the next identical
		// dial is intercepted again.
		assertNull(dial("13500001234"));

		// Row -1 clicks no row, so only the screen's checks on opening run: an empty number gives
		// a toast.
		chooser("", -1);
		assertEquals("号码为空", ShadowToast.getTextOfLatestToast());
		// With no account number stored, a callback row gives a toast instead of a call.
		prefs().setPhoneNumber("");
		chooser("13500001234", 1);
		assertEquals("账号未设置！", ShadowToast.getTextOfLatestToast());
	}
}
