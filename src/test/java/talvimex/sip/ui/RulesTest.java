/*
 * Unit checks of the number rules in StringTools, the connection rules of
 * CallBackPreferencesWrapper, and the grouping in CallLogManager.createListSort. HomeCase supplies
 * the active connection and the preferences. Each check goes through plain values and a
 * MatrixCursor, with no screen opened.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.CallLogManager;
import talvimex.sip.utils.StringTools;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends HomeCase {

	@Test
	public void numberConversions() {
		// Spaces and dashes are dropped while a leading + is kept, and null gives an empty string.
		assertEquals("+8613800138000", StringTools.convertToCallPhoneNumber("+86 138-0013 8000"));
		assertEquals("*31#", StringTools.convertToCallPhoneNumber("*31#"));
		assertEquals("", StringTools.convertToCallPhoneNumber(null));
		// A blank or null number gives an empty string instead of a prefixed one.
		assertEquals(Arrays.asList("910086", "010086", "", ""), Arrays.asList(StringTools.Add9ToPhoneNumber("10086"),
				StringTools.Add0ToPhoneNumber("10086"), StringTools.Add9ToPhoneNumber(" "), StringTools.Add0ToPhoneNumber(null)));
		// Only one leading zero is removed: 00755 gives 0755.
		assertEquals(Arrays.asList("13500001234", "13500001234", "0755"), Arrays.asList(StringTools.Remove0ToPhoneNumber("013500001234"),
				StringTools.Remove0ToPhoneNumber("13500001234"), StringTools.Remove0ToPhoneNumber("00755")));
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(StringTools.isUnKnownPhoneNumber("-2"), StringTools.isUnKnownPhoneNumber(" "),
				StringTools.isUnKnownPhoneNumber("10086")));
	}

	/** Network type, and whether callback and SIP calls may go out, on each connection. */
	private static String on(int type, int subtype) {
		// Gives "type callback sip", where the first flag says whether callback calls may go out
		// and the second whether SIP calls may.
		network(type, subtype);
		CallBackPreferencesWrapper p = prefs();
		return p.getNetWorkType() + " " + p.isValidConnectionForOutgoing() + " " + p.isValidConnectionForSipOutgoing();
	}

	@Test
	public void networkTypeRules() {
		// With no connection the type is 0 and nothing may go out.
		assertEquals("0 false false", on(-1, 0));
		assertEquals("2 true true", on(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("2 true true", on(ConnectivityManager.TYPE_ETHERNET, 0));
		assertEquals("1 true false", on(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("1 true false", on(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS));
		assertEquals("3 true false", on(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_LTE));
		assertEquals("3 true false", on(ConnectivityManager.TYPE_BLUETOOTH, 0));
		// The SIP preferences decide only the last flag: once wifi is off and gprs and other are
		// on, wifi blocks SIP, GPRS allows it but EDGE does not, HIPRI allows it but MMS does not.
		com.csipsimple.utils.PreferencesWrapper sip = new com.csipsimple.utils.PreferencesWrapper(Host.app());
		sip.setPreferenceBooleanValue("use_wifi_out", false);
		sip.setPreferenceBooleanValue("use_gprs_out", true);
		sip.setPreferenceBooleanValue("use_other_out", true);
		assertEquals("2 true false", on(ConnectivityManager.TYPE_WIFI, 0));
		assertEquals("1 true true", on(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS));
		assertEquals("1 true false", on(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
		assertEquals("3 true true", on(ConnectivityManager.TYPE_MOBILE_HIPRI, 0));
		assertEquals("3 true false", on(ConnectivityManager.TYPE_MOBILE_MMS, 0));
	}

	@Test
	public void callLogGroupingAndDurations() {
		// Name, number, type and duration vary; ids rise with the row index, and the cached type
		// and date are all 0.
		MatrixCursor c = new MatrixCursor(new String[] { Calls._ID, Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.DATE, Calls.NUMBER, Calls.TYPE,
				Calls.DURATION });
		Object[][] rows = { { "客服", "10086", Calls.OUTGOING_TYPE, 3600 }, { null, " 10086", Calls.INCOMING_TYPE, 5 }, { null, "10086", Calls.MISSED_TYPE, 0 },
				{ "Li(x)", "02012345678", Calls.INCOMING_TYPE, 59 }, { null, "02012345678", Calls.INCOMING_TYPE, 1 },
				{ null, "13500001234", Calls.MISSED_TYPE, 0 }, { null, "13600000000", Calls.OUTGOING_TYPE, 0 }, { null, "13700000000", 9, 3725 } };
		for (int i = 0; i < rows.length; i++) {
			c.addRow(new Object[] { i, rows[i][0], 0, 0, rows[i][1], rows[i][2], rows[i][3] });
		}
		List<String> shown = new ArrayList<String>();
		List<Map<String, Object>> list = CallLogManager.createListSort(Host.app(), c);
		for (Map<String, Object> m : list) {
			shown.add(m.get(CallLogManager.LIST_ITEM_NAME) + " " + m.get(CallLogManager.LIST_ITEM_DURATION));
		}
		// Rows in a row for the same number merge, including " 10086", and the group count goes in
		// brackets; a group shows its first row's type and duration, so 3600 s shows as 60分0秒 and
		// 3725 s as 1小时2分5秒. An outgoing call of 0 s shows as not connected.
		assertEquals(Arrays.asList("客服(3) 去电60分0秒", "Li(x)(2) 来电59秒", "13500001234 未接来电", "13600000000 未接通", "13700000000 未接来电1小时2分5秒"), shown);
		// The fifth entry, with the unknown type 9, gets the all-calls icon.
		assertEquals(R.drawable.icon_all_call, list.get(4).get(CallLogManager.LIST_ITEM_TYPE));
	}
}
