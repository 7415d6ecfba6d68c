package talvimex.sip;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubhost.CallServer;
import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.ui.TalvimexDialog;
import talvimex.sip.utils.CallBackPreferencesWrapper;

/** A fresh phone with the server stand-in (also as the place service's proxy) for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CallServer server;

	@Before
	public void setUpServer() throws Exception {
		// Port 0 for every test. The same server also acts as the proxy.
		server = new CallServer(0).useAsServer().useAsProxy();
		Host.installDevice();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app from the launcher, logged in earlier as number, and returns its home screen. */
	protected static TabHomeActivity home(String number, String password) {
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		prefs.setPhoneNumber(number);
		prefs.setPassword(password);
		// Key names are used exactly as the app spells them.
		prefs.setPreferenceBooleanValue("first_launch_suceeded_once_key", true);
		// The preferences are written before launching, so the launcher finds the account already
		// logged in.
		return launch();
	}

	/** Opens the home screen with the launcher's intent (null: none), number logged in and the welcome pages seen. */
	protected static TabHomeActivity loggedInHome(String number, Intent intent) {
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		prefs.setPreferenceBooleanValue("first_launch_suceeded_once_key", true);
		prefs.setPreferenceBooleanValue("pre_is_frist_run", false);
		prefs.setPhoneNumber(number);
		// Builds the home screen directly, without the launcher. No password is stored here.
		return Robolectric.buildActivity(TabHomeActivity.class, intent).setup().get();
	}

	/** The highlighted parts of a text, run together. */
	protected static String highlighted(CharSequence text) {
		Spanned spanned = (Spanned) text;
		StringBuilder sb = new StringBuilder();
		// The parts are joined in getSpans order with nothing between them.
		for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
			sb.append(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
		}
		return sb.toString();
	}

	/** Starts the app from the launcher (past its first run) and returns its home screen. */
	protected static TabHomeActivity launch() {
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue("pre_is_frist_run", false);
		Host.start(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ActivityLauncher.class));
		return Host.<TabHomeActivity>start(Host.waitFor(Host::nextActivity)).get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The message of the newest app dialog with buttons, once one other than before is shown. */
	protected static String dialogAfter(Dialog before) {
		Dialog d = Host.waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			// before is compared by identity, so a dialog left from an earlier step isn't picked
			// again. Requiring a visible OK button skips progress-only dialogs.
			return latest != before && latest instanceof TalvimexDialog && latest.isShowing()
					&& latest.findViewById(R.id.dialog_btn_ok).getVisibility() == View.VISIBLE ? latest : null;
		});
		return ((TextView) d.findViewById(R.id.dialog_textview_message)).getText().toString();
	}

	/** Clicks a button, then waits for the app dialog that answers it. */
	protected static String clickForDialog(View button) {
		// Taken before the click, so only a dialog the click opens counts.
		Dialog before = ShadowDialog.getLatestDialog();
		button.performClick();
		return dialogAfter(before);
	}
}
