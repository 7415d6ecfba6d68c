package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvimex.sip.utils.CallBackPreferencesWrapper;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The flag is read but nothing is started from it.
		boolean autoStart=CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_autostart_key");
	}

}
