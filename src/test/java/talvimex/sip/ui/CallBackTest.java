/*
 * Tests the callback call. The dialer's callback button asks the server to call the user back,
 * shows ActivityWaiting and logs the call, and the app then follows phone-state changes to answer
 * the returning call and reopen the launcher. Further cases cover a refusal for lack of balance,
 * the native call-log setting, returning to the waiting screen, and the two answer modes. callBack
 * is the shared step that places a call and waits for its screen to settle. ownLog reads the app's
 * database table directly, so the test sees exactly what was written.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubhost.AnsweringTelecom;
import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.services.AutoAnswerIntentService2;
import talvimex.sip.services.AutoAnswerIntentService;
import talvimex.sip.services.CallStatusReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnsweringTelecom.class)
public class CallBackTest extends HomeCase {

	/** The callback call placed from the dialer; its waiting screen. */
	private ActivityController<ActivityWaiting> callBack(String callee) {
		// The address is expected to be cleared as soon as the call is placed.
		address().setText(callee);
		dialer.findViewById(R.id.v_wap_call).performClick();
		assertEquals("", address().getText().toString());
		ActivityController<ActivityWaiting> controller = Host.start(Host.nextActivity());
		ActivityWaiting waiting = controller.get();
		// Both the status and the callee's location are filled asynchronously; the wait ends when
		// the status starts with the calling prefix and the location is non-empty.
		Host.waitFor(() -> text(waiting, R.id.call_status_text).startsWith("呼叫") && !text(waiting, R.id.text_call_location).isEmpty());
		// Discards the services started while placing the call, so later runNextService calls see
		// only those started by phone-state changes.
		while (shadowOf(Host.app()).getNextStartedService() != null) {
		}
		return controller;
	}

	private static String text(ActivityWaiting waiting, int id) {
		// The waiting screen's views are searched from its window's decor view.
		return text(waiting.getWindow().getDecorView(), id);
	}

	/** The app's own call log: number/name/type rows. */
	static List<String> ownLog() {
		List<String> rows = new ArrayList<String>();
		// Opens the same talvimex.db the app writes. Each row becomes number/name/type, so an
		// empty name gives two adjacent slashes.
		SQLiteDatabase db = Host.app().openOrCreateDatabase("talvimex.db", Context.MODE_PRIVATE, null);
		Cursor c = db.rawQuery("SELECT number, name, type FROM calllog", null);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + "/" + c.getString(1) + "/" + c.getInt(2));
		}
		c.close();
		db.close();
		return rows;
	}

	@Test
	public void callBackIsPlacedAndFollowsThePhoneState() {
		server.useAsProxy();
		Host.contacts.add("张三", "13500001234");
		// The system log starts with an entry for "-1"; after the call it holds both entries, and
		// once the phone goes off-hook only the callback's own entry remains.
		Host.callLog.add("-1", 0, 0, Calls.INCOMING_TYPE, null);
		openDialer();
		// With tips on, the waiting screen plays a sound; the test reads the private mediaPlayer
		// field to see that it is playing.
		prefs().setPreferenceBooleanValue("pref_play_tips_key", true);
		ActivityWaiting waiting = callBack("13500001234").get();
		Host.waitFor(() -> ((MediaPlayer) ReflectionHelpers.getField(waiting, "mediaPlayer")).isPlaying());
		assertEquals(Arrays.asList("张三", "13500001234", "广东广州移动", "呼叫成功，请等待回拨来电"), Arrays.asList(text(waiting, R.id.contact_name_display_name),
				text(waiting, R.id.contact_name_sip_address), text(waiting, R.id.text_call_location), text(waiting, R.id.call_status_text)));
		// The server records the callee with a leading 9.
		assertEquals(Arrays.asList("913500001234"), server.accounts.get("13800138000").calls);
		assertEquals(Arrays.asList("13500001234/张三/" + Calls.OUTGOING_TYPE), ownLog());
		assertEquals(Arrays.asList("-1", "13500001234/张三"), systemLog());
		assertTrue(CallStatusReceiver.bListen);

		// Ringing closes the waiting screen and queues AutoAnswerIntentService, which answers
		// through the shadowed telecom once run.
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(waiting.isFinishing());
		assertTrue(Host.runNextService() instanceof AutoAnswerIntentService);
		Host.waitFor(() -> AnsweringTelecom.answered == 1);
		phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertEquals(Arrays.asList("13500001234/张三"), systemLog());
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		// Idle after the call reopens the launcher and stops listening; running the next queued
		// service then refreshes the balance in the dialer.
		assertEquals(ActivityLauncher.class.getName(), Host.nextActivity().getComponent().getClassName());
		assertFalse(CallStatusReceiver.bListen);
		Host.runNextService();
		Host.waitFor(() -> text(dialer.getWindow().getDecorView(), R.id.balance_label_text).equals("余额：25.56"));
	}

	@Test
	public void refusedCallShowsTheReasonAndArmsNothing() {
		server.useAsProxy();
		openDialer("13900139000", null);
		ActivityController<ActivityWaiting> waiting = callBack("13500001234");
		assertEquals("呼叫失败：余额不足", text(waiting.get(), R.id.call_status_text));
		assertTrue(server.accounts.get("13900139000").calls.isEmpty());
		assertEquals(Collections.emptyList(), ownLog());
		assertFalse(CallStatusReceiver.bListen);
		phone(TelephonyManager.EXTRA_STATE_IDLE);
		assertTrue(waiting.get().isFinishing());
		assertNull(Host.nextActivity());
		waiting.destroy();

		// Once paid, the call goes through; it is kept in the app's own log only, as set.
		server.accounts.get("13900139000").balance = 5;
		prefs().setPreferenceBooleanValue("integrate_with_native_calllogs", false);
		waiting = callBack("13500001235");
		assertEquals(Arrays.asList("13500001235//" + Calls.OUTGOING_TYPE), ownLog());
		// Coming back to the waiting screen does not call again.
		waiting.pause().stop().restart().start().resume();
		// Lets any work started by the resume run before the status is checked.
		Host.idle();
		assertEquals("呼叫成功，请等待回拨来电", text(waiting.get(), R.id.call_status_text));
		assertEquals(Collections.emptyList(), systemLog());
		// A ringing phone is answered the chosen way, and not at all when the user answers.
		prefs().setPreferenceStringValue("pref_choose_dialcallback_answer_key", "1");
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		// With answer key "1", ringing starts no service.
		assertNull(Host.runNextService());
		waiting.destroy();
		prefs().setPreferenceStringValue("pref_choose_dialcallback_answer_key", "0");
		// With answer key "0" and auto-answer type "2", ringing starts AutoAnswerIntentService2.
		// It sends a headset-hook key down and up through AudioManager rather than answering
		// through the telecom, so answered stays 0.
		prefs().setPreferenceStringValue("PREF_AUTO_ANSWER_TYPE_KEY", "2");
		callBack("13500001236");
		phone(TelephonyManager.EXTRA_STATE_RINGING);
		assertTrue(Host.runNextService() instanceof AutoAnswerIntentService2);
		AudioManager audio = Host.app().getSystemService(AudioManager.class);
		// The lambda yields null until exactly two media key events exist, so waitFor returns the
		// list only then.
		List<KeyEvent> keys = Host.waitFor(() -> shadowOf(audio).getDispatchedMediaKeyEvents().size() == 2 ? shadowOf(audio).getDispatchedMediaKeyEvents() : null);
		assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, keys.get(0).getKeyCode());
		assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
		assertEquals(0, AnsweringTelecom.answered);
	}
}
