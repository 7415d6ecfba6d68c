/*
 * Splash screen that prepares the app on a background thread and then opens TabHomeActivity. The
 * thread opens DBAdapter, inserts data and closes it, calls StringTools.getSpanNameString once,
 * and stores AbstractCallBack's init result in the static isValid. It then waits one second and
 * posts a message to mHandler. On the main thread, the handler starts TabHomeActivity for either
 * outcome and finishes. instance holds the live activity for getInstance and is cleared in
 * onDestroy.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import talvimex.dingdang.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.StringTools;

public class ActivityLauncher extends Activity {

	private final int INIT_SUCCESS = 0;
	private final int INIT_ERROR = 1;
	private static ActivityLauncher instance;
	/**
	 * Public and static, so other classes can read the init result; it starts as true until the
	 * thread sets it.
	 */
	public static boolean isValid = true;

	public static final ActivityLauncher getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		instance = this;
		Thread init = new Thread("init") {
			@Override
			public void run() {
				super.run();
				DBAdapter db = new DBAdapter(ActivityLauncher.this);
				db.open();
				db.insertData();
				db.close();
				StringTools.getSpanNameString("hello", "h");
				isValid = AbstractCallBack.getInstance().init();
				try {
					// Pauses one second after init before moving on, keeping the splash visible.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(isValid) {
					mHandler.sendEmptyMessage(INIT_SUCCESS);
				}else {
					mHandler.sendEmptyMessage(INIT_ERROR);
				}
			};
		};
		init.start();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	// Both outcomes continue to the home screen.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_SUCCESS:
				onServiceReady();
				break;
			case INIT_ERROR:
				onServiceReady();
				break;
			default:
				break;
			}
		};
	};

	protected void onServiceReady() {
		// The launching intent's data is copied onto the new intent, so TabHomeActivity receives
		// it.
		startActivity(new Intent(this, TabHomeActivity.class).setData(getIntent().getData()));
		finish();
	}
}
