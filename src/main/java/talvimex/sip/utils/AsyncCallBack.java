package talvimex.sip.utils;

import android.os.AsyncTask;

import talvimex.dingdang.R;
import talvimex.sip.models.MyCallLogInfo;
import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.ActivityWaiting;
import talvimex.sip.ui.MyApplication;

/**
 * Asks the server for a callback call from the user's number to the callee given to execute, and
 * shows the answer on the waiting screen. A placed call arms CallStatusReceiver and is written to
 * the call logs.
 */
public class AsyncCallBack extends AsyncTask<String, Void, String> {
	private String callee;

	@Override
	protected String doInBackground(String... params) {
		// Kept for onPostExecute, which runs after this on the main thread.
		callee = params[0];
		String myNumber = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		return AbstractCallBack.getInstance().call(myNumber, callee);
	}

	@Override
	protected void onPostExecute(String result) {
		// Success only when the reply equals the call_success text exactly. Any other reply, null
		// included, is only shown.
		if (MyApplication.getContext().getString(R.string.call_success).equals(result)) {
			CallStatusReceiver.bListen = true;
			MyCallLogInfo log = new MyCallLogInfo(MyApplication.getContext());
			log.setNumber(callee);
			log.insertCallLog(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.INTEGRATE_WITH_CALLLOGS));
		}
		// The waiting screen may be gone by now, and then the result is dropped.
		if (ActivityWaiting.getInstance() != null) {
			ActivityWaiting.getInstance().tvStatus.setText(result);
		}
	}
}
