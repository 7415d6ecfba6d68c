/*
 * Handles phone-state broadcasts and passes each state to the registered observers, but only while
 * the static bListen flag is true. Ringing passes along the caller number, and both off-hook and
 * idle delete private call-log entries. Idle also clears bListen, shows the home screen, reopens
 * the launcher and asks the dialer to refresh its balance. As a result, bListen covers a single
 * call and must be set to true again before the next one.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.utils.CallLogManager;

public class CallStatusReceiver extends BroadcastReceiver {

	public static interface CallStateReceiverObserver {

		public void incomingDo(String incomingNumber);

		public void offHookDo();

		public void idleDo();
	}

	/**
	 * A static list created on the first addObserver call. Observers must not add or remove
	 * themselves inside a callback, because the loops iterate over this list directly.
	 */
	static ArrayList<CallStateReceiverObserver> obs;
	public static boolean bListen = false;

	public static void addObserver(CallStateReceiverObserver observer) {
		if (obs == null)
			obs = new ArrayList<CallStateReceiverObserver>();
		obs.add(observer);
	}

	public static void removeObserver(CallStateReceiverObserver observer) {
		if (obs != null) {
			obs.remove(observer);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast is ignored until bListen is set to true elsewhere.
		if (!bListen)
			return;
			
		String strStatus = intent
				.getStringExtra(TelephonyManager.EXTRA_STATE);
		// States are compared case-insensitively against the TelephonyManager constants.
		if (strStatus.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {

			String strCallerNumber = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			
			if (obs != null) {
				for (CallStateReceiverObserver observer : obs) {

					observer.incomingDo(strCallerNumber);
				}
			}
		} else if (strStatus
				.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {

			if (obs != null) {
				for (CallStateReceiverObserver observer : obs) {

					observer.offHookDo();
				}
			}
			CallLogManager.deletePrivateCallLog(context);
		} else if (strStatus
				.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {

			if (obs != null) {
				for (CallStateReceiverObserver observer : obs) {

					observer.idleDo();

				}
			}
			// Cleared before the UI steps, so later state changes are ignored until listening is
			// turned back on.
			bListen = false;

			// Home is started first and the launcher second, which leaves the launcher in front.
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(i);

			if (MyApplication.getInstance() != null) {
				Intent launcherIntent = new Intent(MyApplication.getInstance(),
						ActivityLauncher.class);
				launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launcherIntent);
			}
			CallLogManager.deletePrivateCallLog(context);

			if (ActivityDialer.getInstance() != null) { // 更新余额
				ActivityDialer.getInstance().updateBalance();
			}
			
		}
	}

}
