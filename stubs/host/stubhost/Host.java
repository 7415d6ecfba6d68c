package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.csipsimple.service.SipService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.Supplier;

import talvimex.sip.services.CallStatusReceiver;
import talvimex.sip.ui.ActivityLauncher;

/**
 * STAND-IN for the parts of the phone that Robolectric leaves out when it runs this app: the call
 * log and contacts providers, and the system's part of starting what the app asks for (an
 * activity, a service, the activity of a tab, the bound SIP service), and the media decoder's
 * reading of a sound's length. Also reads a screen as the user sees it: its texts and a PNG
 * picture.
 */
public final class Host {
	public static DeviceCallLog callLog;
	public static DeviceContacts contacts;

	private Host() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A fresh phone for each run: installs the phone's providers, gives the app the permissions its
	 * manifest asks for, and clears what the app keeps in static fields, as a new process of the
	 * app starts without it.
	 */
	public static void installDevice() {
		String[] statics = { "utils.CallBackPreferencesWrapper#instance", "utils.AbstractCallBack#instance", "utils.StringTools#hanziCondition",
				"contacts.ContactsWrapper#instance", "services.CallStatusReceiver#obs", "ui.TabHomeActivity#instance", "ui.ActivityDialer#instance",
				"ui.ActivityLogin#instance", "ui.ActivityLauncher#instance", "ui.ActivityWaiting#instance", "ui.ActivityMoreSettings#instance",
				"ui.DialogCallChooser#instance" };
		for (String name : statics) {
			String[] parts = ("talvimex.sip." + name).split("#");
			try {
				Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
				field.setAccessible(true);
				field.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		CallStatusReceiver.bListen = false;
		ActivityLauncher.isValid = true;
		SipService.calls.clear();
		// The phone's decoder: every sound the app plays reads as playable, one second long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		callLog = Robolectric.setupContentProvider(DeviceCallLog.class, CallLog.AUTHORITY);
		contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		// Granted up front, unlike Android 6 and later, where the user must allow these dangerous
		// permissions at run time.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS);
		// Binding the SIP service reaches this instance of it.
		Service sip = Robolectric.buildService(SipService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SipService.class), sip.onBind(null));
	}

	/** Runs what is posted to the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main thread, until the supplier gives a value other than null or false. */
	public static <T> T waitFor(Supplier<T> check) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			T value = check.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app asked to start, or null. */
	public static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the activity that the intent names, as the system does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity of a tab of the home screen, the part of TabHost that Robolectric leaves out. */
	public static <T extends Activity> ActivityController<T> startTab(TabHost tabs, String tag) {
		return start(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Runs the next service the app asked to start, if any; returns it. */
	@SuppressWarnings("unchecked")
	public static Service runNextService() {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			// Unlike Android, which reuses a running service and gives each start a new start id,
			// this builds a fresh instance every time and always passes flags 0 and start id 1.
			return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts the user sees on the activity's window, one per line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	/** Saves a picture of the activity's window as a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
