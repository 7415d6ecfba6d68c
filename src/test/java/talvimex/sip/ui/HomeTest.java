/*
 * Checks the home screen's tab activity: on first launch it starts the welcome pages and a login
 * request, the welcome indicator follows swipes, and the more-settings tab's balance,
 * change-number and exit entries act on the home screen. Most tests start from loggedInHome, which
 * runs pending work and checks that nothing else was queued. Results are read off Robolectric
 * shadows: started intents, delivered activity results and shown dialogs. filledCircle renders the
 * page indicator into a bitmap to tell which page it marks, and swipe feeds an activity a
 * three-event drag.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

/**
 * Native graphics make View.draw paint real pixels into the bitmap that filledCircle reads, so the
 * circle scan depends on this mode.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTest {
	/** A home screen after a login succeeded and the welcome pages were seen. */
	static TabHomeActivity loggedInHome() {
		// An empty number and no launcher intent; the home is built through the shared AppTest
		// helper.
		TabHomeActivity home = loggedInHome("", null);
		Host.idle();
		// Idling first lets the home queue any screen it wants to start, so a null here proves
		// neither the login nor the welcome pages were asked for.
		assertNull("neither login nor welcome", Host.nextActivity());
		return home;
	}

	/**
	 * Pops the next started intent, checks its target class by name and launches it; if nothing
	 * was started, next is null and getComponent throws.
	 */
	static <T extends Activity> T startNext(Class<T> cls) {
		Intent next = Host.nextActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Host.<T>start(next).get();
	}

	/** Which circle of the indicator is filled: the one whose centre has another colour than the rest. */
	private static int filledCircle(View indicator) {
		// The bitmap takes the view's laid-out size, so the indicator must already have a nonzero
		// width and height or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
		indicator.draw(new Canvas(bitmap));
		int y = indicator.getHeight() / 2;
		java.util.List<Integer> centres = new java.util.ArrayList<Integer>();
		// x runs one step past the last column, and that step counts as no ink, so a circle
		// touching the right edge still closes its run and is counted.
		for (int x = 0, start = -1; x <= bitmap.getWidth(); x++) {
			// Any pixel with nonzero alpha counts as part of a circle.
			boolean ink = x < bitmap.getWidth() && Color.alpha(bitmap.getPixel(x, y)) > 0;
			if (ink && start < 0) {
				start = x;
			} else if (!ink && start >= 0) {
				// The run's midpoint: ink from x=10 up to a blank at x=20 gives (10 + 19) / 2 =
				// 14.
				centres.add((start + x - 1) / 2);
				start = -1;
			}
		}
		int filled = -1;
		for (int i = 0; i < centres.size(); i++) {
			// A circle whose centre pixel is exactly Color.LTGRAY counts as empty; a second circle
			// of another colour fails the assertion, and if none differs the result stays -1.
			if (bitmap.getPixel(centres.get(i), y) != Color.LTGRAY) {
				assertEquals("one filled circle", -1, filled);
				filled = i;
			}
		}
		// Exactly three circles must be found, one for each welcome page.
		assertEquals(3, centres.size());
		return filled;
	}

	/**
	 * Down, a move to the midpoint and up, 50 ms apart on the row y=300; the idle lets the pager
	 * settle before its indicator is read.
	 */
	private static void swipe(Activity activity, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
		Host.idle();
	}

	@Test
	public void firstLaunchAsksForLoginAndShowsTheWelcomePages() {
		// Runs the full create-to-resume lifecycle with no login stored, so the home has to ask
		// for one.
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class).setup().get();
		ActivityWelcome welcome = startNext(ActivityWelcome.class);
		shadowOf(home).getNextStartedActivityForResult(); // the welcome pages, started last
		// The login request must target ActivityLogin with REQUEST_LOGIN, the code the home
		// expects in its result.
		IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(TabHomeActivity.REQUEST_LOGIN, login.requestCode);

		FlowView flow = welcome.findViewById(R.id.viewflow);
		View indicator = welcome.findViewById(R.id.viewflowindic);
		assertEquals(0, filledCircle(indicator));
		// A drag from x=300 to x=20 moves one page forward, and the opposite drag moves one page
		// back.
		swipe(welcome, 300, 20);
		assertEquals(1, filledCircle(indicator));
		swipe(welcome, 20, 300);
		assertEquals(0, filledCircle(indicator));
		swipe(welcome, 300, 20);
		swipe(welcome, 300, 20);
		assertEquals(2, filledCircle(indicator));

		// Back is swallowed; the start button on the last page, now on screen, closes the pages.
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// After the back key the pages stay open.
		assertFalse(welcome.isFinishing());
		// The third child of the flow view is the last page, and its start button must be both
		// shown and actually on screen before it is clicked.
		View start = flow.getChildAt(2).findViewById(R.id.button_start);
		assertTrue(start.isShown() && start.getGlobalVisibleRect(new Rect()));
		start.performClick();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void rechargeButtonOfTheBalanceScreenSelectsTheRechargesTab() {
		TabHomeActivity home = loggedInHome();
		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get();
		more.findViewById(R.id.tv_query).performClick();
		ActivityQueryBalance query = startNext(ActivityQueryBalance.class);
		// Opening the balance screen leaves the dialer as the current tab.
		assertEquals("dialer", home.getTabHost().getCurrentTabTag());
		query.findViewById(R.id.btn_recharge).performClick();
		assertEquals("recharges", home.getTabHost().getCurrentTabTag());
		assertTrue(query.isFinishing());
		home.selectDialerTab();
		assertEquals("dialer", home.getTabHost().getCurrentTabTag());
	}

	@Test
	public void changeNumberLogsOutAndTheLoginResultDecides() {
		TabHomeActivity home = loggedInHome();
		assertNotNull(home.service);
		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get();

		// Changing the number clears the first-launch-succeeded flag, asks for a login and drops
		// the home's service until the result arrives.
		more.findViewById(R.id.tv_change_number).performClick();
		assertFalse(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY));
		IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ActivityLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(TabHomeActivity.REQUEST_LOGIN, login.requestCode);
		assertNull(home.service);
		// Delivers the login result to the home as if the login screen had finished with OK.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		// Idling is needed before the service is back.
		Host.idle();
		assertNotNull(home.service);
		assertFalse(home.isFinishing());

		more.findViewById(R.id.tv_change_number).performClick();
		login = shadowOf(home).getNextStartedActivityForResult();
		// A cancelled login finishes the home instead.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(home.isFinishing());
	}

	@Test
	public void exitClosesTheHome() {
		TabHomeActivity home = loggedInHome();
		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get();
		// Exit finishes the home and also drops its service.
		more.findViewById(R.id.tv_exit).performClick();
		assertTrue(home.isFinishing());
		assertNull(home.service);
	}

	@Test
	public void homeAnswersTheUpdateReplyUnlessTheLoginScreenIsOpen() {
		TabHomeActivity home = loggedInHome();
		// With no login screen open, the home itself answers the update reply with a
		// download_no_update dialog.
		home.sendBroadcast(new Intent(ConstValues.ACTION_UPDATE));
		Host.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.download_no_update), ((TextView) dialog.findViewById(R.id.dialog_textview_message)).getText().toString());
		dialog.dismiss();

		ActivityMoreSettings more = Host.<ActivityMoreSettings>startTab(home.getTabHost(), "more").get();
		more.findViewById(R.id.tv_change_number).performClick();
		// Launches the login screen from the home's request so that it is alive to receive the
		// next broadcast.
		Host.start(shadowOf(home).getNextStartedActivityForResult().intent);
		// Counts the dialogs already shown, so that exactly one new dialog can be told apart.
		int shown = ShadowDialog.getShownDialogs().size();
		home.sendBroadcast(new Intent(ConstValues.ACTION_UPDATE));
		Host.idle();
		// Only the login screen answers.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
