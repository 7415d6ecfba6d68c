/*
 * Started service that checks for a newer start-up logo on a worker thread, downloads it and then
 * stops itself. The remote version and the stored version are compared as integers. The image is
 * saved and the new version recorded only when no version is stored yet or the remote one is
 * greater.
 */
package talvimex.sip.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import talvimex.sip.models.LogoInfo;
import talvimex.sip.ui.DownLoadManager;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;
import talvimex.sip.utils.XMLLogoStart;

public class LogoService extends Service {
	public static final String THIS_FILE = "Update Service";
	

	private void startGetLogoService() {
		Thread t = new Thread("getLogo") {
			@Override
			public void run() {
				try {
					XMLLogoStart logoXml = new XMLLogoStart();
					LogoInfo logoinfo = logoXml.readXml();
					if (logoinfo != null) {
						String currentVersion=CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_LOGO_START_ID_KEY);
						// For example, stored "3" and remote "4" triggers a download, while remote
						// "3" does nothing. A non-numeric version throws NumberFormatException,
						// which the catch absorbs, so nothing is saved.
						if(StringTools.isNull(currentVersion)||Integer.parseInt(logoinfo.getVersion())>Integer.parseInt(currentVersion)){
							DownLoadManager.saveBmpFile(logoinfo.getUrl(), logoinfo.getVersion());
							// If saveBmpFile throws, the version is not recorded and a later run
							// tries again.
							CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_LOGO_START_ID_KEY, logoinfo.getVersion());
						}
					}
				} catch (Exception e) {
				
				}
				// Reached after success or after any Exception, so the service stops once the
				// thread ends.
				stopSelf();
			}
		};
		t.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		startGetLogoService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
}
