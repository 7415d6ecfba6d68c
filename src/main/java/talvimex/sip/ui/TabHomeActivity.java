package talvimex.sip.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.content.ServiceConnection;
import android.widget.TabHost;

import com.csipsimple.service.SipService;

import talvimex.dingdang.R;
import talvimex.sip.api.ISipService;
import talvimex.sip.services.LogoService;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * The home screen: tabs for the dialer, call log, contacts, recharges and more. It asks for a
 * login until one has succeeded, shows the welcome pages on the first run, and holds the SIP
 * service while SIP is in use.
 */
public class TabHomeActivity extends TabActivity {
	public static final int REQUEST_LOGIN = 101;
	private static final int TAB_DIALER = 0;
	private static final int TAB_RECHARGES = 3;
	/**
	 * The live home screen. onDestroy clears it only if it is still this one, so a newer instance
	 * is not wiped.
	 */
	private static TabHomeActivity instance;

	/** The bound SIP service, null while none is bound. */
	public ISipService service;
	private boolean bound;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast holds only when the service returns a binder that itself implements
			// ISipService, which means it runs in this process.
			service = (ISipService) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/** The update reply; the login screen shows it instead while it is open. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ActivityLogin.getInstance() == null) {
				DownLoadManager.showUpdateResult(TabHomeActivity.this, intent);
			}
		}
	};

	public static TabHomeActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// The launcher's data (a number from another app) goes on to the dialer.
		addTab("dialer", R.string.tab_dialer, new Intent(this, ActivityDialer.class).setData(getIntent().getData()));
		addTab("calllog", R.string.tab_calllog, new Intent(this, ActivityCallLogList.class));
		addTab("contacts", R.string.tab_contacts, new Intent(this, ActivityContacts.class));
		addTab("recharges", R.string.tab_recharges, new Intent(this, ActivityRecharges.class));
		addTab("more", R.string.tab_more, new Intent(this, ActivityMoreSettings.class));

		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		boolean firstRun = prefs.getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_FRIST_RUN);
		// Until a login has succeeded once, the login screen comes first, and the SIP service is
		// bound only after it returns RESULT_OK.
		if (!prefs.getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY)) {
			startActivityForResult(new Intent(this, ActivityLogin.class), REQUEST_LOGIN);
		} else {
			connect();
		}
		if (firstRun) {
			// Started after the login screen, so on a first run the welcome pages sit on top of
			// it.
			startActivity(new Intent(this, ActivityWelcome.class));
		}
		// Only senders holding PERMISSION_BROADCAST reach the receiver. It is unregistered in
		// onDestroy.
		registerReceiver(receiver, new IntentFilter(ConstValues.ACTION_UPDATE), ConstValues.PERMISSION_BROADCAST, null);
		startService(new Intent(this, LogoService.class));
	}

	private void addTab(String tag, int label, Intent content) {
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(content));
	}

	/** Binds the SIP service when SIP calls are in use. */
	private void connect() {
		// bound stops a second connect from binding twice. With SIP off nothing is bound and
		// service stays null.
		if (!bound && CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
			// When bindService returns false, bound stays false, so disconnect will not try to
			// unbind.
			bound = bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);
		}
	}

	/** Lets go of the SIP service; with quit the home screen closes too. */
	public void disconnect(boolean quit) {
		if (bound) {
			unbindService(connection);
			bound = false;
		}
		// Cleared even after an unbind, because onServiceDisconnected is not called when this side
		// unbinds.
		service = null;
		if (quit) {
			finish();
		}
	}

	/** Closes the home screen, if it is open. */
	public static void exit() {
		if (instance != null) {
			instance.disconnect(true);
		}
	}

	/** Forgets the login and asks for a new one. */
	public void logout() {
		// Cleared first, so a restart before logging in again asks for a login.
		CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY, false);
		startActivityForResult(new Intent(this, ActivityLogin.class), REQUEST_LOGIN);
		disconnect(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_LOGIN) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// Leaving the login screen without logging in leaves the app.
			finish();
			return;
		}
		connect();
		// Refreshes the dialer's number and balance for the new login when the dialer already
		// exists.
		if (ActivityDialer.getInstance() != null) {
			ActivityDialer.getInstance().setTitleNumber();
			ActivityDialer.getInstance().updateBalance();
		}
	}

	public void selectDialerTab() {
		getTabHost().setCurrentTab(TAB_DIALER);
	}

	public void selectRechargesTab() {
		// Index 3 is the fourth tab added in onCreate; keep it in step with the addTab order.
		getTabHost().setCurrentTab(TAB_RECHARGES);
	}

	/** Puts a number, with its contact's name and picture, in the dialer and shows it. */
	public void setAddressAndGoToDialer(String number, String name, Uri photoUri) {
		selectDialerTab();
		if (ActivityDialer.getInstance() != null) {
			ActivityDialer.getInstance().setContactAddress(number, name, photoUri);
		}
	}

	/** Puts the number in the dialer and dials it the way the dial setting says. */
	public static void setNumberToDial(String number) {
		if (ActivityDialer.getInstance() != null) {
			ActivityDialer.getInstance().getAddress().setText(number);
			ActivityDialer.getInstance().chooseDialer();
		}
	}

	@Override
	protected void onDestroy() {
		// false, because the activity is already finishing here.
		disconnect(false);
		unregisterReceiver(receiver);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
