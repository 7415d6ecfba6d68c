/*
 * Checks that each call-log row of the dialer shows a place for its number, found first in a local
 * table, then from the server, then from a cache. The tall screen makes every row a laid-out child
 * of the list, so places() can read them all. The server's placeQueries shows which numbers were
 * asked about.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;

import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;

/** A tall screen, so that every call-log row is shown. */
@Config(qualifiers = "h2000dp")
public class PlaceTest extends AppTest {

	/** The place each call-log row of a newly opened dialer shows, by number, once all are known. */
	private static Map<String, String> places(TabHomeActivity home, int rows) {
		// The dialer tab is opened again on each call so that its list is rebuilt from the current
		// call log.
		ActivityDialer dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
		ListView list = (ListView) dialer.findViewById(R.id.list_calllog);
		Map<String, String> places = new HashMap<String, String>();
		// Places fill in later than the rows, so this polls until the row count is reached and no
		// place is empty.
		Host.waitFor(() -> {
			places.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				places.put(((TextView) row.findViewById(R.id.call_log_number)).getText().toString(),
						((TextView) row.findViewById(R.id.tv_local)).getText().toString());
			}
			return places.size() == rows && !places.containsValue("");
		});
		return places;
	}

	@Test
	public void callLogPlacesComeFromTheTableThenTheServiceThenTheCache() {
		String[] numbers = { "13800101234", "13612345678", "057188886666", "059112345678" };
		for (String n : numbers) {
			Host.callLog.add(n, System.currentTimeMillis(), 60, CallLog.Calls.OUTGOING_TYPE, null);
		}
		TabHomeActivity home = home("13800138000", "123456");
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("13800101234", "北京北京移动");
		expected.put("13612345678", "浙江杭州移动");
		expected.put("057188886666", "浙江杭州");
		expected.put("059112345678", "福建福州");
		assertEquals(expected, places(home, 4));
		// 13800101234 is absent here: the local table already knows it, and the other three had to
		// be asked about.
		assertEquals(new HashSet<String>(Arrays.asList("13612345678", "057188886666", "059112345678")), new HashSet<String>(server.placeQueries));
		// Cached: the same numbers again ask nothing; 0570 (another city than 0571) asks the service.
		Host.callLog.add("057012345678", System.currentTimeMillis(), 60, CallLog.Calls.OUTGOING_TYPE, null);
		expected.put("057012345678", "浙江衢州");
		assertEquals(expected, places(home, 5));
		// The list grows from 3 to 4 queries, so only the new number was asked about and the
		// cached numbers were not asked about again.
		assertEquals(4, server.placeQueries.size());
	}
}
