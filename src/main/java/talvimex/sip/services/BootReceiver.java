/*
 * Boot receiver that opens the launcher activity only when the autostart preference is on.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean autoStart=CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY);
		if(autoStart){
			Intent launcherIntent = new Intent(context, ActivityLauncher.class);
			// NEW_TASK is needed because a receiver context has no activity task to launch into.
			launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launcherIntent);
		}
	}

}
