/*
 * Checks the call-log tab and its cursor adapter against four system call-log entries: an outgoing
 * and a missed call to one number, a named incoming call, and an incoming call from "-2". shown
 * renders the filter title and each visible row's name and duration into one string, so a whole
 * screen state is compared at once. The list combines the two calls to 13500001234 into one row
 * marked (2), and the adapter test binds every entry by itself.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.utils.CallLogManager;

@RunWith(RobolectricTestRunner.class)
public class CallLogListTest extends HomeCase {
	/**
	 * One base time for all entries; one-second offsets keep them ordered newest first.
	 */
	private final long now = System.currentTimeMillis();

	private void addCalls() {
		Host.callLog.add("13500001234", now, 30, Calls.OUTGOING_TYPE, null);
		Host.callLog.add("13500001234", now - 1000, 0, Calls.MISSED_TYPE, null);
		Host.callLog.add("057188886666", now - 2000, 65, Calls.INCOMING_TYPE, "王五");
		Host.callLog.add("-2", now - 3000, 9, Calls.INCOMING_TYPE, null);
	}

	/** The title and each row's name and duration. */
	private static String shown(ActivityCallLogList screen) {
		Host.idle();
		ListView list = screen.findViewById(R.id.call_log_list);
		// The string starts with the filter title, then adds '|' and name plus duration for each
		// child.
		StringBuilder sb = new StringBuilder(text(screen.getWindow().getDecorView(), R.id.switch_calllog));
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append('|').append(text(list.getChildAt(i), R.id.call_log_name)).append(' ').append(text(list.getChildAt(i), R.id.call_log_duration));
		}
		return sb.toString();
	}

	@Test
	public void callLogScreenFiltersDeletesAndDials() {
		addCalls();
		openDialer();
		ActivityCallLogList screen = Host.<ActivityCallLogList>startTab(home.getTabHost(), "calllog").get();
		// The combined row shows the newest call's type and duration, 30 seconds outgoing; 65
		// seconds appears as 1 minute 5 seconds.
		assertEquals("最近通话|13500001234(2) 去电30秒|王五 来电1分5秒", shown(screen));
		String[][] filters = { { "去电", "去电记录|13500001234 去电30秒" }, { "来电", "来电记录|王五 来电1分5秒" }, { "未接", "未接来电|13500001234 未接来电" },
				{ "全部", "全部通话|13500001234(2) 去电30秒|王五 来电1分5秒" } };
		for (String[] f : filters) {
			// Each filter is picked from the popup that the title opens, and the title then
			// changes to the filter's name.
			screen.findViewById(R.id.switch_calllog).performClick();
			find(shadowOf(Host.app()).getLatestPopupWindow().getContentView(), f[0]).performClick();
			assertEquals(f[1], shown(screen));
		}
		ListView list = screen.findViewById(R.id.call_log_list);
		// Tapping the second row puts its number into the dialer's address.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("057188886666", address().getText().toString());

		// Long-pressing the combined row and picking menu item 1 deletes both of its calls from
		// the system log.
		list.getChildAt(0).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals("全部通话|王五 来电1分5秒", shown(screen));
		screen.findViewById(R.id.btn_delete_all_calllogs).performClick();
		// Cancel leaves the log as it was.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
		assertEquals(Arrays.asList("057188886666/王五", "-2"), systemLog());
		screen.findViewById(R.id.btn_delete_all_calllogs).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除全部通话记录吗？", text(confirm.getWindow().getDecorView(), R.id.dialog_textview_message));
		confirm.findViewById(R.id.dialog_btn_ok).performClick();
		assertEquals("全部通话", shown(screen));
		assertEquals(Collections.emptyList(), systemLog());
	}

	@Test
	public void cursorAdapterBindsCallLogRows() {
		addCalls();
		Host.callLog.add("13500009999", now - 4000, 5, 4, "赵六");
		// The adapter gets the unfiltered cursor. Type 4 gets an empty type label, and "-2" shows
		// as unknown number for the name and for the number kept for dialling.
		CallLogsCursorAdapter adapter = new CallLogsCursorAdapter(Host.app(), CallLogManager.getCallLog(Host.app(), (String) null));
		ListView parent = new ListView(Host.app());
		String[] expected = { "13500001234 去电 13500001234", "13500001234 未接来电 13500001234", "王五 来电 057188886666", "未知号码 来电 未知号码",
				"赵六  13500009999" };
		for (int i = 0; i < expected.length; i++) {
			View row = adapter.getView(i, null, parent);
			// The row's tag is its view holder, whose getNumber gives the number kept for
			// dialling.
			CallLogsCursorAdapter.RecentCallsListItemViews holder = (CallLogsCursorAdapter.RecentCallsListItemViews) row.getTag();
			assertEquals(expected[i], text(row, R.id.call_log_number) + " " + text(row, R.id.call_log_type) + " " + holder.getNumber());
		}
	}
}
