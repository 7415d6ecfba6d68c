package talvimex.sip.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;

/**
 * Answer type "1": picks up the ringing callback call through the telecom service.
 */
public class AutoAnswerIntentService extends IntentService {

	public AutoAnswerIntentService() {
		super("AutoAnswerIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// acceptRingingCall needs a call-answering permission; without it the SecurityException is
		// only logged and the call keeps ringing.
		try {
			((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
