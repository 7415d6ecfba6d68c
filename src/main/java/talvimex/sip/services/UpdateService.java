/*
 * Started service that reads update information on a worker thread, broadcasts it under
 * ACTION_UPDATE and then stops itself. The broadcast also says whether a result dialog should be
 * shown; this comes from the start intent and defaults to true.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.Serializable;

import talvimex.sip.models.UpdateInfo;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.UpdateInfoXMLParse;

public class UpdateService extends Service {
	public static final String THIS_FILE = "Update Service";

	private void startUpdateService(final boolean show) {
		Thread t = new Thread("startUpdate") {
			@Override
			public void run() {
				try {
					UpdateInfoXMLParse update = new UpdateInfoXMLParse();
					UpdateInfo info = update.readXml();
					Intent i = new Intent(ConstValues.ACTION_UPDATE);
					// info is sent exactly as readXml returns it.
					i.putExtra(ConstValues.DATA_UPDATEINFO, info);
					i
							.putExtra(
									ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG,
									show);
					sendBroadcast(i);
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception a broadcast is still sent, with a null UpdateInfo, so
					// listeners always get a reply.
					Intent i = new Intent(ConstValues.ACTION_UPDATE);
					// The cast selects the Serializable overload of putExtra, which a bare null
					// would make ambiguous.
					i.putExtra(ConstValues.DATA_UPDATEINFO, (Serializable) null);
					i
							.putExtra(
									ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG,
									show);
					sendBroadcast(i);
				}
				stopSelf();
			}
		};
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as delivered when the system restarts the service, starts no check, so no
		// broadcast follows.
		if (intent != null) {
			boolean show_dialog = intent.getBooleanExtra(
					ConstValues.DATA_UPDATE_SHOW_RESULT_DIALOG, true);
			startUpdateService(show_dialog);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
