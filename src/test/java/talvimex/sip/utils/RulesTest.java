/*
 * Tests the rules the screens rest on. It checks the preference defaults and key filtering of
 * CallBackPreferencesWrapper, and how key tone and vibrate modes combine with Android system
 * settings. It also covers StringTools search highlighting with its static condition cache, and
 * ContactsWrapper's digit check and contact-picker result. The cache persists between calls, so
 * each highlighting case starts with resetCache.
 */
package talvimex.sip.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import talvimex.sip.AppTest;
import talvimex.sip.contacts.ContactsWrapper;

/** The rules the home, contacts and settings jobs rest on. */
public class RulesTest extends AppTest {
	@Test
	public void preferenceDefaultsAndKeyToneAndVibrateModes() {
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		// Read on a fresh store, so these are the wrapper's defaults.
		assertEquals(CallBackPreferencesWrapper.DIAL_USER, prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY));
		assertEquals(CallBackPreferencesWrapper.DIAL_USER_SYSTEM, prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY));
		assertEquals(CallBackPreferencesWrapper.ANSWER_AUTO, prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY));
		assertEquals(CallBackPreferencesWrapper.AUTO_ANSWER_TYPE1, prefs.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AUTO_ANSWER_TYPE_KEY));
		assertTrue(prefs.getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN));
		assertFalse(prefs.getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY));
		// Keys the tables do not list read as "" and false, whatever is stored.
		prefs.setPreferenceStringValue("other_key", "x");
		prefs.setPreferenceBooleanValue("other_flag", true);
		// Writing an unlisted key is not enough to read it back, so a new key must also be made
		// known to the wrapper.
		assertEquals("", prefs.getPreferenceStringValue("other_key"));
		assertFalse(prefs.getPreferenceBooleanValue("other_flag"));
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.GSM_INTEGRATION_TYPE, "2");
		// The stored string "2" is read back as the int 2.
		assertEquals(2, prefs.getGsmIntegrationType());

		// Mode 2 (the default) is off, 1 is on, 0 follows the system; an unreadable mode counts as the default.
		assertFalse(prefs.dialPressTone());
		assertFalse(prefs.dialPressVibrate());
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE, "1");
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE, "1");
		assertTrue(prefs.dialPressTone());
		assertTrue(prefs.dialPressVibrate());
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE, "0");
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE, "0");
		// With both modes at 0, system DTMF 0 gives no tone and haptic 1 gives vibrate; the swap
		// below reverses both.
		Settings.System.putInt(Host.app().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 0);
		Settings.System.putInt(Host.app().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		assertFalse(prefs.dialPressTone());
		assertTrue(prefs.dialPressVibrate());
		Settings.System.putInt(Host.app().getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1);
		Settings.System.putInt(Host.app().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
		assertTrue(prefs.dialPressTone());
		assertFalse(prefs.dialPressVibrate());
		prefs.setPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE, "x");
		// "x" cannot be parsed, so the integer read gives 2, the off mode.
		assertEquals(2, prefs.getPreferenceIntegerValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE));
		assertFalse(prefs.dialPressTone());
	}

	@Test
	public void searchHighlighting() {
		StringTools.resetCache();
		assertEquals("三", highlighted(StringTools.getSpanNameString("张三丰", "三")));
		// "0013" is found inside the number, not only at its start; "139" is not present, so
		// nothing is highlighted.
		assertEquals("0013", highlighted(StringTools.getSpanNumberString("13800138000", "0013")));
		assertEquals("", highlighted(StringTools.getSpanNumberString("13800138000", "139")));
		// A digit search highlights no name; the condition's kind is kept until the cache is reset.
		StringTools.resetCache();
		// Calling checkHanzi on digits records the digit kind, so the following name search for
		// "张" highlights nothing.
		assertFalse(StringTools.checkHanzi("138"));
		assertEquals("", highlighted(StringTools.getSpanNameString("张三", "张")));
		StringTools.resetCache();
		assertEquals("张", highlighted(StringTools.getSpanNameString("张三", "张")));
	}

	@Test
	public void contactNumberRules() {
		ContactsWrapper contacts = ContactsWrapper.getInstance();
		// Digits, "+", "*", "#" and Latin letters pass; Chinese, a space, empty and null fail.
		assertTrue(contacts.usefulAsDigits("+86138*#"));
		assertTrue(contacts.usefulAsDigits("Bob"));
		assertFalse(contacts.usefulAsDigits("张三"));
		assertFalse(contacts.usefulAsDigits("Bob 1"));
		assertFalse(contacts.usefulAsDigits(""));
		assertFalse(contacts.usefulAsDigits(null));

		// The number of a contact: none gives nothing, one is handed on at once, several are chosen from.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		long none = Host.contacts.add("王五");
		long one = Host.contacts.add("张三", "13800138001");
		final List<String> picked = new ArrayList<String>();
		// The contact with no number adds nothing and the one with a single number passes it
		// straight on, so one value arrives and no chooser dialog opens.
		contacts.treatContactPickerPositiveResult(activity, String.valueOf(none), picked::add);
		contacts.treatContactPickerPositiveResult(activity, String.valueOf(one), picked::add);
		assertEquals("[13800138001]", picked.toString());
		assertNull(ShadowDialog.getLatestDialog());
	}
}
