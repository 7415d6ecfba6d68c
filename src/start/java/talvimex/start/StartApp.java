package talvimex.start;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubhost.CallServer;
import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.ui.ActivityDialer;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.ActivityLogin;
import talvimex.sip.ui.ActivityWelcome;
import talvimex.sip.ui.FlowView;
import talvimex.sip.ui.TabHomeActivity;

/**
 * Starts the app as a user does, under Robolectric: the server stand-in on loopback, the launcher,
 * the welcome pages, the login with the server's demo account, then the home screen and its dialer
 * tab. Prints each screen's texts and saves a picture of each under target/start/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Numbers the screens in the order shown, so the saved pictures sort by step.
	 */
	private int step;

	private void show(Activity activity) throws Exception {
		String name = (++step) + "-" + activity.getClass().getSimpleName();
		System.out.println("==== " + name + "\n" + Host.texts(activity));
		Host.screenshot(activity, new File("target/start/" + name + ".png"));
	}

	@Test
	public void start() throws Exception {
		// -Dserver.port sets the server port; without it, 0 is passed.
		CallServer server = new CallServer(Integer.getInteger("server.port", 0)).useAsServer().useAsProxy();
		Host.installDevice();

		ActivityLauncher launcher = Host.<ActivityLauncher>start(new Intent(Intent.ACTION_MAIN).setClass(Host.app(), ActivityLauncher.class)).get();
		show(launcher);
		// Waits until the launcher has started its next activity, the home screen.
		TabHomeActivity home = Host.<TabHomeActivity>start(Host.waitFor(Host::nextActivity)).get();
		// The welcome pages were started last, over the login screen.
		ActivityWelcome welcome = Host.<ActivityWelcome>start(Host.nextActivity()).get();
		// Held until the welcome pages finish. Home later gets the login result as the answer to
		// this intent.
		Intent loginIntent = Host.nextActivity();
		show(welcome);
		// Two right-to-left swipes, from x 300 to x 20, move from page 0 to page 2. idle() lets
		// each page change settle.
		for (int page = 0; page < 2; page++) {
			long t = SystemClock.uptimeMillis();
			welcome.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
			welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 300, 0));
			welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 300, 0));
			Host.idle();
		}
		show(welcome);
		// The start button of the last page, the one now on screen (the other pages hide theirs).
		((FlowView) welcome.findViewById(R.id.viewflow)).getChildAt(2).findViewById(R.id.button_start).performClick();
		assertTrue(welcome.isFinishing());

		ActivityLogin login = Host.<ActivityLogin>start(loginIntent).get();
		((EditText) login.findViewById(R.id.et_number)).setText("13800138000");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		show(login);
		login.findViewById(R.id.bt_login).performClick();
		Host.waitFor(login::isFinishing);
		// Hands login's result code to home as the answer to loginIntent, as if login had returned
		// to it.
		shadowOf(home).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);

		ActivityDialer dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
		// Runs every queued service, one at a time, until none is left.
		while (Host.runNextService() != null) {
		}
		// Waits until the dialer shows the demo account's balance, 25.56.
		Host.waitFor(() -> ((android.widget.TextView) dialer.findViewById(R.id.balance_label_text)).getText().toString().contains("25.56"));
		show(home);
		show(dialer);
		server.stop();
		assertTrue(dialer.findViewById(R.id.Dialer).isShown());
	}
}
