package talvimex.sip.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** A logged-in home screen and what tests read off the phone. */
public abstract class HomeCase extends AppTest {
	protected TabHomeActivity home;
	protected ActivityDialer dialer;

	/**
	 * Every call returns the same shared instance, so values set here are the ones the app reads.
	 */
	protected static CallBackPreferencesWrapper prefs() {
		return CallBackPreferencesWrapper.getInstance();
	}

	/** Logs number in and opens the home screen with the launcher's intent (null: none). */
	protected TabHomeActivity openHome(String number, Intent intent) {
		// Kept in the field so that openDialer and later steps work on this same home.
		return home = loggedInHome(number, intent);
	}

	protected ActivityDialer openDialer(String number, Intent intent) {
		openHome(number, intent);
		// address() reads from the activity kept here, so openDialer must run before address().
		return dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
	}

	protected ActivityDialer openDialer() {
		return openDialer("13800138000", null);
	}

	protected EditText address() {
		return dialer.findViewById(R.id.SipUri);
	}

	/** The active connection: a ConnectivityManager type, or -1 for none. */
	protected static void network(int type, int subtype) {
		ConnectivityManager cm = Host.app().getSystemService(ConnectivityManager.class);
		// A negative type clears the active network, so no connection is reported; any other type
		// is reported as connected.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	/** The phone's state changes, as the system broadcasts it. */
	protected static void phone(String state) {
		Host.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// Lets the receivers of the broadcast run before the test checks what they did.
		Host.idle();
	}

	/** Rows of the phone's call log: number, or number/name. */
	protected static List<String> systemLog() {
		List<String> rows = new ArrayList<String>();
		// Sorted by _id, so rows come back in the order they were added.
		Cursor c = Host.app().getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "number", "name" }, null, null, "_id");
		while (c.moveToNext()) {
			// A row with no name gives just the number, e.g. "10086"; with a name it gives
			// "10086/客服".
			rows.add(c.getString(0) + (c.getString(1) == null ? "" : "/" + c.getString(1)));
		}
		c.close();
		return rows;
	}

	/** The first shown view under root whose text is text, or null. */
	protected static View find(View root, String text) {
		// Hidden views never match, even with the same text; a parent is tested before its
		// children, so the first match wins depth first.
		if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
