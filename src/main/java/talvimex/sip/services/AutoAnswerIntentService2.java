/*
 * Answers a ringing call by sending the headset hook key through the audio service, the same key a
 * wired headset's button sends. A key-down event is followed by a key-up event, so the press is
 * complete.
 */
package talvimex.sip.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Answer type "2": picks up the ringing callback call by pressing the headset button.
 */
public class AutoAnswerIntentService2 extends IntentService {

	public AutoAnswerIntentService2() {
		super("AutoAnswerIntentService2");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
	}
}
