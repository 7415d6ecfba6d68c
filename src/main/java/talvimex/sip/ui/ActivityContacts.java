/*
 * Lists contacts through adapters built by the shared ContactsWrapper and rebuilds the list on
 * each edit of the search field. onCreate shows every contact. afterTextChanged swaps in an
 * adapter filtered by the trimmed text, so clearing the field searches with an empty condition
 * rather than restoring the full-list adapter.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.contacts.ContactsWrapper;

/**
 * Contacts tab: every contact with a number, or those matching the search text; tapping a
 * contact dials it and its invite button opens an SMS draft.
 */
public class ActivityContacts extends Activity implements TextWatcher {
	/**
	 * Only the name view of each row is bound, by this id.
	 */
	private static final int[] HOLDERS = { R.id.friend_name };
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		((TextView) findViewById(R.id.sys_title_txt)).setText(R.string.tab_contacts);
		list = (ListView) findViewById(R.id.list_contacts);
		list.setAdapter(ContactsWrapper.getInstance().getAllContactsAdapter(this, R.layout.contacts_list_item, HOLDERS));
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A new adapter is built on every keystroke. The text is trimmed, so leading or trailing
		// spaces do not change the match.
		list.setAdapter(ContactsWrapper.getInstance().searchContactsAdapter(this, R.layout.contacts_list_item, HOLDERS, s.toString().trim()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
