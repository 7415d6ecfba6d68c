/*
 * Tests the dialer tab: keypad input under the tone and vibration settings, the erase key, the
 * contact search driven by the address field, the call-log list shown when the address is empty
 * together with its context menu, and the direct call button. menu long-presses a row and picks a
 * context-menu item by position.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.Arrays;

import stubhost.Host;
import talvimex.dingdang.R;

@RunWith(RobolectricTestRunner.class)
public class DialerTest extends HomeCase {

	@Test
	public void keyPadTypesAndErasesWithToneAndVibrationAsSet() {
		// Tone mode 1 plays a tone for each key; vibrate mode 0 with haptic feedback off keeps the
		// vibrator still.
		prefs().setPreferenceStringValue("dial_press_tone_mode", "1");
		prefs().setPreferenceStringValue("dial_press_vibrate_mode", "0");
		Settings.System.putInt(Host.app().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		View pad = openDialer().findViewById(R.id.Dialer);
		View erase = dialer.findViewById(R.id.Erase);
		// split("") yields the single characters 1, 3, 8 and #, and each key button is found by
		// its text.
		for (String key : "138#".split("")) {
			find(pad, key).performClick();
		}
		assertEquals("138#", address().getText().toString());
		assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
		Vibrator vibrator = dialer.getSystemService(Vibrator.class);
		assertFalse(shadowOf(vibrator).isVibrating());
		erase.performClick();
		assertEquals("138", address().getText().toString());
		// A long press on erase clears the field, so the click after it leaves "" rather than one
		// character less.
		erase.performLongClick();
		erase.performClick();
		assertEquals("", address().getText().toString());

		// An unreadable mode counts as off.
		prefs().setPreferenceStringValue("dial_press_tone_mode", "x");
		prefs().setPreferenceStringValue("dial_press_vibrate_mode", "1");
		// Tone mode x plays nothing (the count stays at 4), while vibrate mode 1 starts the
		// vibrator.
		find(pad, "0").performClick();
		assertEquals("0", address().getText().toString());
		assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void addressSearchesContactsAndEmptyAddressListsTheCallLog() {
		server.useAsProxy();
		long now = System.currentTimeMillis();
		// 3725 seconds should read as 1 hour 2 minutes 5 seconds. The two calls to 13500001234
		// merge into one row marked (2), and "-2" has no row of its own, so two rows remain.
		Host.callLog.add("13500001234", now, 3725, Calls.OUTGOING_TYPE, null);
		Host.callLog.add("13500001234", now - 1000, 0, Calls.MISSED_TYPE, null);
		Host.callLog.add("057188886666", now - 2000, 65, Calls.INCOMING_TYPE, "王五");
		Host.callLog.add("-2", now - 3000, 9, Calls.INCOMING_TYPE, null);
		Host.contacts.add("张三", "13912345678");
		Host.contacts.add("李四", "+8613912300000");
		ListView log = openDialer().findViewById(R.id.list_calllog);
		// Places are looked up asynchronously; the wait ends once both rows show their location.
		Host.waitFor(() -> text(log.getChildAt(1), R.id.tv_local).equals("浙江杭州") && text(log.getChildAt(0), R.id.tv_local).equals("广东广州移动"));
		assertEquals(2, log.getCount());
		View row = log.getChildAt(0);
		assertEquals(Arrays.asList("13500001234(2)", "13500001234", "去电1小时2分5秒"),
				Arrays.asList(text(row, R.id.call_log_name), text(row, R.id.call_log_number), text(row, R.id.call_log_duration)));
		// The type icon is checked by the resource it was created from.
		assertEquals(R.drawable.icon_outgoing_call, shadowOf(((ImageView) row.findViewById(R.id.call_log_type_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("王五", text(log.getChildAt(1), R.id.call_log_name));

		ListView contacts = dialer.findViewById(R.id.list_contact);
		// 139123 matches both contacts. The +86 number is listed without its country code, and the
		// call-log list is hidden while searching.
		address().setText("139123");
		Host.waitFor(() -> contacts.getChildCount() == 2);
		assertEquals("13912300000", text(contacts.getChildAt(1), R.id.friend_number));
		assertFalse(log.isShown());
		contacts.getChildAt(0).performClick();
		assertEquals("13912345678", address().getText().toString());
		// 1399 matches nothing, so the contact list empties.
		address().setText("1399");
		Host.waitFor(() -> contacts.getChildCount() == 0);
		// Each search closes the provider's cursor, found or not.
		assertTrue(!Host.contacts.filtered.isEmpty() && Host.contacts.filtered.stream().allMatch(Cursor::isClosed));

		// Clearing the address shows the call log again.
		address().setText("");
		Host.idle();
		assertTrue(log.isShown());
		log.performItemClick(log.getChildAt(1), 1, 1);
		assertEquals("057188886666", address().getText().toString());
		address().setText("");
		Host.idle();
		// Context menu: a named row is a contact already; an unnamed one can be added, or deleted.
		menu(log, 1, 0);
		assertEquals("该号码已在联系人中", ShadowToast.getTextOfLatestToast());
		menu(log, 0, 0);
		Intent insert = Host.nextActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("13500001234", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		// Item 1 deletes the row: both 13500001234 entries leave the system log, and one row
		// remains.
		menu(log, 0, 1);
		assertEquals(1, log.getCount());
		assertEquals(Arrays.asList("057188886666/王五", "-2"), systemLog());
	}

	private static void menu(ListView list, int row, int item) {
		list.getChildAt(row).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		// Lets the looper carry out the chosen menu action before the caller checks the result.
		Host.idle();
	}

	@Test
	public void directCallButtonStartsTheSystemCall() {
		// With an empty address the button starts nothing.
		openDialer().findViewById(R.id.v_sip_call).performClick();
		assertNull(Host.nextActivity());
		address().setText("13500001234");
		dialer.findViewById(R.id.v_sip_call).performClick();
		Intent call = Host.nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13500001234", call.getDataString());
	}
}
