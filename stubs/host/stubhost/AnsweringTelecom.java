package stubhost;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTelecomManager;

/**
 * STAND-IN for the phone's telecom service where Robolectric's own shadow forgets that a ringing
 * call was picked up: counts the calls answered through acceptRingingCall. Used by a test with
 * {@code @Config(shadows = AnsweringTelecom.class)}.
 */
@Implements(TelecomManager.class)
public class AnsweringTelecom extends ShadowTelecomManager {
	public static int answered;

	@Override
	@Implementation
	protected void acceptRingingCall() {
		// Counts every call, even with nothing ringing, where TelecomManager answers only a call
		// that is ringing.
		answered++;
	}

	@Resetter
	public static void reset() {
		answered = 0;
		ShadowTelecomManager.reset();
	}
}
