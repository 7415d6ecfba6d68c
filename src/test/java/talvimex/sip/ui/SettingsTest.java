/*
 * Robolectric tests for the settings screens. The settings screen is reached from the "more" tab
 * of a logged-in home. The tests tap each checkbox row and each choice dialog, then check the
 * CallBackPreferencesWrapper singleton and what the screen shows. Preferences written earlier in a
 * test stay visible to later steps of that test, so each step's expected values follow from the
 * steps before it. The choose helper drives any dialog that a view's click opens, and checked
 * reads a radio button back afterwards.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class SettingsTest extends AppTest {
	private static CallBackPreferencesWrapper prefs() {
		return CallBackPreferencesWrapper.getInstance();
	}

	/**
	 * Taps the settings entry on the more tab and returns whatever activity that tap started,
	 * through HomeTest.startNext, so the tap must start ActivitySettings.
	 */
	private static ActivitySettings openSettings(ActivityMoreSettings more) {
		more.findViewById(R.id.tv_settings).performClick();
		return HomeTest.startNext(ActivitySettings.class);
	}

	/**
	 * Reads, through the Robolectric shadow, the resource the checkbox's button drawable was made
	 * from, so the tests check the image as well as isChecked.
	 */
	private static int shownDrawable(CheckBox box) {
		return shadowOf(box.getButtonDrawable()).getCreatedFromResId();
	}

	/** Opens a dialog with the given view, taps the radio buttons, then OK or Cancel; gives the dialog. */
	private static Dialog choose(View opener, int button, int... radios) {
		// The latest dialog is read right after the click, so it is the one this click opened; the
		// radios are tapped in the given order before the closing button.
		opener.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int radio : radios) {
			dialog.findViewById(radio).performClick();
		}
		dialog.findViewById(button).performClick();
		// Both OK and Cancel must close the dialog; it is still returned so callers can read which
		// radios were left checked.
		assertFalse(dialog.isShowing());
		return dialog;
	}

	/**
	 * The id must name a RadioButton in the dialog, or the cast throws.
	 */
	private static boolean checked(Dialog dialog, int radio) {
		return ((RadioButton) dialog.findViewById(radio)).isChecked();
	}

	@Test
	public void eachCheckboxRowSavesItsKeyAndShowsItsStateAndAutoStartDecidesTheBoot() {
		// The same more tab is kept so the settings screen can be opened a second time from it
		// below.
		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(HomeTest.loggedInHome().getTabHost(), "more").get();
		ActivitySettings settings = openSettings(more);
		// rows, keys and defaults are parallel by index, so a new row needs an entry at the same
		// index in all three. Example: index 2 (tc) starts true, and one tap stores false and
		// shows checkbox_off.
		int[][] rows = { { R.id.layout_settings_paly_tips, R.id.checkbox_settings_paly_tips }, { R.id.layout_settings_intercept, R.id.checkbox_settings_intercept },
				{ R.id.layout_settings_tc, R.id.checkbox_settings_tc }, { R.id.layout_settings_fast, R.id.checkbox_settings_fast },
				{ R.id.layout_settings_sip, R.id.checkbox_settings_sip }, { R.id.layout_settings_autostart, R.id.checkbox_settings_autostart } };
		String[] keys = { "pref_play_tips_key", "pre_is_enable", "pref_tc_key", "PREF_CALL_FAST_KEY", "PREF_USE_SIP_KEY", "pref_autostart_key" };
		boolean[] defaults = { false, false, true, false, true, true };
		for (int i = 0; i < rows.length; i++) {
			CheckBox box = settings.findViewById(rows[i][1]);
			// The preference key is the assertion message, so a failure names the row.
			assertEquals(keys[i], defaults[i], box.isChecked());
			assertEquals(keys[i], defaults[i] ? R.drawable.checkbox_on : R.drawable.checkbox_off, shownDrawable(box));
			// The tap goes to the row layout, not the checkbox, and the value is saved at once, as
			// the next line checks before any OK.
			settings.findViewById(rows[i][0]).performClick();
			assertEquals(keys[i], !defaults[i], prefs().getPreferenceBooleanValue(keys[i]));
			assertEquals(keys[i], defaults[i] ? R.drawable.checkbox_off : R.drawable.checkbox_on, shownDrawable(box));
		}
		// OK only closes the screen; every row was already saved by its tap.
		settings.findViewById(R.id.btn_ok).performClick();
		assertTrue(settings.isFinishing());

		// Opened again, the screen shows what was saved.
		settings = openSettings(more);
		// After the loop each row is the inverse of its default; auto-start, default true, is now
		// off.
		for (int i = 0; i < rows.length; i++) {
			CheckBox box = settings.findViewById(rows[i][1]);
			assertEquals(keys[i], !defaults[i], box.isChecked());
			assertEquals(keys[i], defaults[i] ? R.drawable.checkbox_off : R.drawable.checkbox_on, shownDrawable(box));
		}

		// The phone's boot starts the app only with auto-start on.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// idle lets the broadcast be handled; with auto-start off from the loop above, no activity
		// starts.
		Host.app().sendBroadcast(boot);
		Host.idle();
		assertNull(Host.nextActivity());
		// A second tap turns auto-start back on, so the next boot broadcast must start the
		// launcher.
		settings.findViewById(R.id.layout_settings_autostart).performClick();
		assertTrue(prefs().getPreferenceBooleanValue("pref_autostart_key"));
		Host.app().sendBroadcast(boot);
		Host.idle();
		Intent started = Host.nextActivity();
		assertEquals(ActivityLauncher.class.getName(), started.getComponent().getClassName());
		// Only the new-task bit is checked, by masking, so other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void dialDialogsSaveOnOkAndKeepTheOldValueOnCancel() {
		// Built directly, without the home, so the dial preferences start from their defaults.
		ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		View dial = settings.findViewById(R.id.textView_function_dial_settings);
		// Cancel after tapping three radios leaves the tapped radio checked in the dialog, yet the
		// three keys keep their starting values.
		Dialog d = choose(dial, R.id.dialog_btn_cancel, R.id.radiobutton_dial_callback, R.id.radiobutton_callback_answer_user, R.id.rb_type2);
		assertTrue(checked(d, R.id.radiobutton_dial_callback));
		assertEquals("2", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY));
		assertEquals("0", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY));
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AUTO_ANSWER_TYPE_KEY));
		// One OK saves all three groups: network gives "3", user answer "1" and rb_type2 "2".
		choose(dial, R.id.dialog_btn_ok, R.id.radiobutton_dial_network, R.id.radiobutton_callback_answer_user, R.id.rb_type2);
		assertEquals("3", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY));
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY));
		assertEquals("2", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AUTO_ANSWER_TYPE_KEY));
		// The dialog opens on the saved choice.
		d = choose(dial, R.id.dialog_btn_cancel);
		assertTrue(checked(d, R.id.radiobutton_dial_network) && checked(d, R.id.radiobutton_callback_answer_user) && checked(d, R.id.rb_type2));

		View tone = settings.findViewById(R.id.textView_function_dialtone);
		// force saves tone mode "1", so dialPressTone is true; the cancelled prevent leaves "1".
		choose(tone, R.id.dialog_btn_ok, R.id.radiobutton_force);
		assertTrue(prefs().dialPressTone());
		choose(tone, R.id.dialog_btn_cancel, R.id.radiobutton_prevent);
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE));

		View vibrate = settings.findViewById(R.id.textView_function_dialvibrate);
		// The cancelled force leaves vibrate off. auto then saves "0", and the tone mode stays
		// "1", so each dialog writes only its own key.
		choose(vibrate, R.id.dialog_btn_cancel, R.id.radiobutton_force);
		assertFalse(prefs().dialPressVibrate());
		choose(vibrate, R.id.dialog_btn_ok, R.id.radiobutton_auto);
		assertEquals("0", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE));
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE));
	}

	@Test
	public void callSettingAndTheUnopenedDialogsSaveOnOkOnly() {
		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(HomeTest.loggedInHome().getTabHost(), "more").get();
		View callSetting = more.findViewById(R.id.tv_dial_setting);
		choose(callSetting, R.id.dialog_btn_ok, R.id.radiobutton_show_benji);
		// show_benji with OK stores true; the cancelled hidden_benji below leaves it true.
		assertTrue(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_ZHIBO_KEY));
		choose(callSetting, R.id.dialog_btn_cancel, R.id.radiobutton_hidden_benji);
		assertTrue(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_ZHIBO_KEY));

		// No screen opens these two; shown as a screen would show them.
		View open = new View(more);
		// A bare View whose click shows the dialog lets choose drive a dialog that no screen
		// opens. With hidden_benji, Cancel leaves TC at true and OK writes false.
		open.setOnClickListener(v -> new DialogSetTC(more).show());
		choose(open, R.id.dialog_btn_cancel, R.id.radiobutton_hidden_benji);
		assertTrue(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY));
		choose(open, R.id.dialog_btn_ok, R.id.radiobutton_hidden_benji);
		assertFalse(prefs().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY));

		open.setOnClickListener(v -> new DialogSettingDialSystem(more).show());
		// dial_callback with OK saves "1"; dial_forward with Cancel leaves "1".
		choose(open, R.id.dialog_btn_ok, R.id.radiobutton_dial_callback);
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY));
		choose(open, R.id.dialog_btn_cancel, R.id.radiobutton_dial_forward);
		assertEquals("1", prefs().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY));
	}
}
