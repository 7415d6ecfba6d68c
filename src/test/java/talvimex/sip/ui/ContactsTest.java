/*
 * Tests the contacts tab of a logged-in home: listing, tapping to dial, choosing among several
 * numbers, inviting by SMS, and searching with highlighted matches. setUp adds three contacts, one
 * of them without a number. It opens the dialer tab before the contacts tab so the dialer exists
 * to receive numbers, then makes the contacts tab current. row treats a hidden text view as empty.
 */
package talvimex.sip.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubhost.Host;
import talvimex.dingdang.R;
import talvimex.sip.AppTest;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends AppTest {
	private TabHomeActivity home;
	private ActivityDialer dialer;
	private ActivityContacts contacts;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		Host.contacts.add("张三", "13800138001");
		Host.contacts.add("Bob", "13900139001", "13900139002");
		// 王五 has no number and is left out, so the list holds Bob and 张三, in that order.
		Host.contacts.add("王五");
		home = HomeTest.loggedInHome();
		dialer = Host.<ActivityDialer>startTab(home.getTabHost(), "dialer").get();
		contacts = Host.<ActivityContacts>startTab(home.getTabHost(), "contacts").get();
		list = contacts.findViewById(R.id.list_contacts);
		home.getTabHost().setCurrentTabByTag("contacts");
	}

	private String row(int i, int id) {
		TextView text = list.getChildAt(i).findViewById(id);
		return text.isShown() ? text.getText().toString() : "";
	}

	private void search(String text) {
		((EditText) contacts.findViewById(R.id.et_search)).setText(text);
		Host.idle();
	}

	private static String highlightedIn(TextView view) {
		return highlighted(view.getText());
	}

	@Test
	public void listsContactsWithANumberAndInvitesByMessage() {
		assertEquals(2, list.getCount());
		assertEquals("Bob", row(0, R.id.friend_name));
		assertEquals("张三", row(1, R.id.friend_name));

		// Invite on 张三's row opens an SMSTO intent for the contact's number, with the app's spread
		// text as the body.
		list.getChildAt(1).findViewById(R.id.btn_invite).performClick();
		Intent sms = Host.nextActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800138001", sms.getDataString());
		assertEquals(contacts.getString(R.string.sms_spread_text), sms.getStringExtra("sms_body"));
	}

	@Test
	public void tappingAContactPutsItsNumberInTheDialer() {
		list.getChildAt(1).performClick();
		assertEquals("dialer", home.getTabHost().getCurrentTabTag());
		assertEquals("13800138001", dialer.getAddress().getText().toString());

		// Several numbers: the user picks one.
		home.getTabHost().setCurrentTabByTag("contacts");
		// Bob has two numbers, so tapping opens DialogChooseNumber; picking the second one fills
		// the dialer and closes the dialog.
		list.getChildAt(0).performClick();
		DialogChooseNumber choose = (DialogChooseNumber) ShadowDialog.getLatestDialog();
		ListView numbers = choose.findViewById(R.id.customItemList);
		// The dialog's list fills only after the looper idles.
		Host.idle();
		assertEquals(2, numbers.getCount());
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertEquals("13900139002", dialer.getAddress().getText().toString());
		assertTrue(!choose.isShowing());
	}

	@Test
	public void searchHighlightsTheMatchAndATapDialsIt() {
		// A name search leaves one row, with the matched character highlighted.
		search("张");
		assertEquals(1, list.getCount());
		assertEquals("张", highlightedIn(list.getChildAt(0).findViewById(R.id.friend_name)));
		// A number prefix matches both of Bob's numbers, listed as two rows; only the number is
		// highlighted, not the name.
		search("1390013900");
		assertEquals(2, list.getCount());
		assertEquals("13900139001", row(0, R.id.friend_number));
		assertEquals("1390013900", highlightedIn(list.getChildAt(0).findViewById(R.id.friend_number)));
		assertEquals("", highlightedIn(list.getChildAt(0).findViewById(R.id.friend_name)));

		// With callback as the dial mode, tapping a search result switches to the dialer and
		// starts ActivityWaiting with that number.
		CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY, CallBackPreferencesWrapper.DIAL_CALLBACK);
		list.getChildAt(1).performClick();
		assertEquals("dialer", home.getTabHost().getCurrentTabTag());
		Intent wait = Host.nextActivity();
		assertEquals(ActivityWaiting.class.getName(), wait.getComponent().getClassName());
		assertEquals("13900139002", wait.getStringExtra(ConstValues.DATA_CONTACT_NUMBER));
	}
}
