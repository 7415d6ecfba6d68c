/*
 * Intercepts outgoing calls and either diverts the number to the app's chooser screen or lets the
 * normal call proceed. Diverting requires a non-emergency number, the app enabled, the
 * NEW_OUTGOING_CALL action, both the first-intercept and first-launch flags set, and some network.
 * Otherwise the normalized number is handed back to the system.
 */
package talvimex.sip.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import talvimex.sip.ui.ActivityChooser;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class OutgoingCallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// In this ordered broadcast, the result data holds the number as left by earlier
		// receivers.
		String phonenumber = getResultData();
		if (StringTools.isNull(phonenumber)) {
			// An empty number is passed on as empty and turns the first-intercept flag back on.
			setResultData("");
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
		} else {
			// The number is normalized before the emergency check, so both the check and the
			// chooser see the converted form.
			phonenumber = StringTools.convertToCallPhoneNumber(phonenumber);

			String action = intent.getAction();
			if (!PhoneNumberUtils.isEmergencyNumber(phonenumber)
					&& CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE)
					&& action != null
					&& action
							.equals(Intent.ACTION_NEW_OUTGOING_CALL)
					&& CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY)
					&& CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY)
					&& CallBackPreferencesWrapper.getInstance().getNetWorkType()!=CallBackPreferencesWrapper.NETWORK_NO) {
				Intent outgoingCallChooserIntent = new Intent(context,
						ActivityChooser.class);				
				outgoingCallChooserIntent.putExtra(ConstValues.ACTION_JCSIP_CALL_DATA, phonenumber);
				outgoingCallChooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(outgoingCallChooserIntent);
				// Null result data cancels the system call, and the chooser activity receives the
				// number instead.
				setResultData(null);
			} else {
				setResultData(phonenumber);
				// The first-intercept flag is turned back on whenever the call goes through
				// untouched.
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
			}
		}
	}

}
