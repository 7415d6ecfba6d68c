/*
 * Started service that fetches the account balance on a worker thread, broadcasts it under
 * ACTION_BALANCE and then stops itself. When no phone number is stored, it broadcasts the
 * login_number_null string instead of making the query.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.dingdang.R;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class BalanceService extends Service {
	public static final String THIS_FILE = "Balance Service";
	
	private void startGetBalanceService() {
		Thread t = new Thread("startGetBalance") {
			@Override
			public void run() {
				
				String str_balance="";
				String mynumber=CallBackPreferencesWrapper.getInstance().getPhoneNumber();
				if(StringTools.isNull(mynumber)){
					
					str_balance=getString(R.string.login_number_null);
				}else{
					
					str_balance =AbstractCallBack.getInstance().getBalance(mynumber);
				}
				// A null result is replaced with "" so that receivers always get a non-null extra.
				if(str_balance == null)str_balance="";

				Intent i = new Intent(ConstValues.ACTION_BALANCE);
				i.putExtra(ConstValues.DATA_BALANCE, str_balance);
				sendBroadcast(i);
				// Called from the worker thread once the broadcast is sent; every start spawns its
				// own thread.
				stopSelf();
			}
		};
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// The lookup runs off the main thread, so this method returns at once with the default
		// restart mode.
		startGetBalanceService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

}
