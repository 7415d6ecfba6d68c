package talvimex.sip.ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.telephony.TelephonyManager;

import talvimex.dingdang.R;

/**
 * The application object: global context, version and certificate facts, and the SIM's number.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate; null until the application object has been created.
	 */
	private static MyApplication instance;

	public static Context getContext() {
		return instance;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/** Whether the device runs at least this API level. */
	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	private PackageInfo getPackageInfo(int flags) {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			// Callers turn this null into "" or 0.
			return null;
		}
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo(0);
		return info == null ? "" : info.versionName;
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo(0);
		return info == null ? 0 : info.versionCode;
	}

	/** The app's signing certificate as text, "" when it has none. */
	public String getCertInfo() {
		PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Signature s : info.signatures) {
			// All signatures are appended with no separator, in the order the package manager
			// gives them.
			sb.append(s.toCharsString());
		}
		return sb.toString();
	}

	/** The SIM's line number, "" when unknown or not allowed. */
	public String getPhoneNumber() {
		try {
			// getLine1Number can throw without the phone-state permission and can return null when
			// the SIM does not report a number.
			String number = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number == null ? "" : number;
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The version line of the login screen. */
	public String getVersionInfo() {
		return getString(R.string.version_info, getVersionName());
	}
}
