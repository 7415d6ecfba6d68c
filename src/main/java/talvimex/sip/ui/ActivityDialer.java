/*
 * Runs the dialer screen: a number field with a keypad, a call-log list that gives way to a
 * contact-search list while digits are present, and buttons that send the typed number to a wait
 * screen, a system call or a SIP call made through TabHomeActivity's service. Edits to the field
 * arrive through onInputNumberChanged, which swaps the two lists. chooseDialer and
 * chooseSystemDialer pick a route from stored preferences and the network type. A static instance,
 * set in onCreate and cleared in onDestroy, is exposed through getInstance. An incoming call
 * intent fills the field once, and a saved flag stops a rotation from dialing it again.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talvimex.dingdang.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.services.BalanceService;
import talvimex.sip.ui.utils.AddressAware;
import talvimex.sip.ui.utils.AddressText;
import talvimex.sip.ui.utils.EraseButton;
import talvimex.sip.utils.AbstractCallBack;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.CallLogManager;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityDialer extends Activity implements View.OnClickListener, AddressText.InputNumberChangedListener {

	/**
	 * Context-menu ids for call-log rows, offset from Menu.FIRST so the two entries are distinct.
	 */
	public static final int MENU_ITEM_ADD = Menu.FIRST;
	public static final int MENU_ITEM_DELETE_CALL = Menu.FIRST + 1;
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to carry the typed
	 * address and shown name across recreation.
	 */
	private static final String CURRENT_ADDRESS = "talvimex.lr.current-address";
	private static final String CURRENT_DISPLAYNAME = "talvimex.lr.current-displayname";
	/**
	 * Map keys for the contact-search rows built in AsyncGetContacts; the call-log rows use
	 * CallLogManager's keys instead.
	 */
	private static final String LIST_ITEM_NAME = "name";
	private static final String LIST_ITEM_NUMBER = "number";
	/**
	 * Bundle key for mPreventDoubleCallOnRotation, read back in onCreate.
	 */
	private static final String PREVENT_DOUBLE_CALL = "prevent_call_on_phone_rotation";
	private static final String TAG = "ActivityDialer";

	/**
	 * Set in onCreate after initView and reset to null in onDestroy, so getInstance returns null
	 * before creation and after destruction.
	 */
	private static ActivityDialer instance;
	private BroadcastReceiver receiver;
	private AddressText mAddress;
	private TextView mBalance;
	private TextView tvUsername;
	private ListView callLogList;
	private ListView contactList;
	private View layoutTitle;
	private View layoutInput;
	/**
	 * True once an intent's number has been handled; saved with the state so that a recreated
	 * activity skips checkIfOutgoingCallIntentReceived.
	 */
	private boolean mPreventDoubleCallOnRotation;

	public static ActivityDialer getInstance() {
		return instance;
	}

	public AddressText getAddress() {
		return mAddress;
	}
	
	public String getAddressNumber(){
		return mAddress.getText().toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialer);
		initView();
		instance = this;

		// Only a restored state can set the flag; a fresh launch always checks the launching
		// intent for a number.
		mPreventDoubleCallOnRotation = savedInstanceState != null && savedInstanceState.getBoolean(PREVENT_DOUBLE_CALL, false);

		if (mPreventDoubleCallOnRotation) {
			Log.i(TAG, "Prevent launching a new call on rotation");
		} else {
			checkIfOutgoingCallIntentReceived();
		}

		setTitleNumber();

		// Writes the balance carried by an ACTION_BALANCE broadcast into the label, using an empty
		// string when the extra is missing, so the label never shows a null.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(ConstValues.ACTION_BALANCE)) {
					String balance = intent.getStringExtra(ConstValues.DATA_BALANCE);
					balance = StringTools.isNull(balance) ? "" : balance ;
					mBalance.setText(balance);
				}
			}
		};

		// The receiver is registered before updateBalance starts the service, so any
		// ACTION_BALANCE broadcast that follows finds it in place; it is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter(ConstValues.ACTION_BALANCE);
		registerReceiver(receiver, filter);
		updateBalance();
	}

	@Override
	protected void onPostResume() {
		// Reloads the call log each time the activity returns to the front, so the list reflects
		// calls made while it was hidden.
		getAllCallLog();
		super.onPostResume();
	}

	/**
	 * Shows the stored phone number as the title, or the app name when none is stored.
	 */
	public void setTitleNumber() {
		String username = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		if (!StringTools.isNull(username)) {
			tvUsername.setText(username);

		} else {
			tvUsername.setText(R.string.app_name);
		}
	}

	private void initView() {
		// Both the erase button and the optional keypad are bound to the same AddressText, so
		// their input and deletions act on one field.
		mAddress = (AddressText) findViewById(R.id.SipUri);
		EraseButton erase = (EraseButton) findViewById(R.id.Erase);
		erase.setAddressWidget(mAddress);
		erase.requestFocus();
		tvUsername = (TextView) findViewById(R.id.number_title_text);
		mBalance = (TextView) findViewById(R.id.balance_label_text);
		mBalance.setOnClickListener(this);
		layoutTitle = findViewById(R.id.layout_title);
		layoutInput = findViewById(R.id.layout_input);
		AddressAware numpad = (AddressAware) findViewById(R.id.Dialer);
		if (numpad != null) {
			numpad.setAddressWidget(mAddress);
		}
		callLogList = (ListView) findViewById(R.id.list_calllog);
		// Enables the long-press menu built by onCreateContextMenu and handled by
		// onContextItemSelected.
		registerForContextMenu(callLogList);
		getAllCallLog();

		// Reads the number from the tapped row's number view and hands it to TabHomeActivity,
		// which fills the dialer with it.
		callLogList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tvNumber = (TextView) view.findViewById(R.id.call_log_number);
				String number = (String) tvNumber.getText();
				TabHomeActivity.getInstance().setAddressAndGoToDialer(number, null, null);
			}
		});
		// Hides the keypad when the list is touched; returning false leaves the event unconsumed,
		// so scrolling and item clicks still work.
		callLogList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityDialer.this.setNumberpadVisibility(false);
				return false;
			}
		});
		contactList = (ListView) findViewById(R.id.list_contact);
		// Hidden until onInputNumberChanged receives non-empty text.
		contactList.setVisibility(View.GONE);
		contactList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ActivityDialer.this.setNumberpadVisibility(false);
				return false;
			}
		});
		findViewById(R.id.img_icon).setOnClickListener(this);
		// Registers this activity for edits to the field, which drive the switch between the
		// call-log list and the contact list.
		mAddress.setInputNumberChangedListener(this);
		findViewById(R.id.v_wap_call).setOnClickListener(this);
		findViewById(R.id.v_sip_call).setOnClickListener(this);
	}
	
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_ITEM_ADD, 0, R.string.text_calllog_menu_add_contact);
		menu.add(0, MENU_ITEM_DELETE_CALL, 0, R.string.callLog_delete_entry);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = false;
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menu info of any other type ends the method with false, meaning the item was not
			// handled.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return result;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) callLogList.getAdapter().getItem(info.position);
		if (map != null) {
			switch (item.getItemId()) {
			case MENU_ITEM_ADD: {
				// A contact is added only when the row's name contains its number, such as an
				// unnamed entry that shows the number as its name; any other row gives a toast
				// instead.
				String name = map.get(CallLogManager.LIST_ITEM_NAME).toString();
				String number = map.get(CallLogManager.LIST_ITEM_NUMBER).toString();
				if (name.contains(number)) {
					ContactsWrapper.getInstance().addContact(this, number);

				} else {
					Toast.makeText(this, getString(R.string.text_calllog_menu_add_contact_no), Toast.LENGTH_LONG).show();
				}
				result = true;
			}
				break;
			case MENU_ITEM_DELETE_CALL: {
				String number = map.get(CallLogManager.LIST_ITEM_NUMBER).toString();
				// Deletes every call-log row whose number equals the selected one, not just the
				// pressed entry, then rebuilds the list.
				String where = CallLog.Calls.NUMBER + " = ?";
				CallLogManager.deleteCallLog(this, where, new String[] { number });
				getAllCallLog();
				result = true;
			}
				break;
			default:
				break;
			}
		}

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_icon: { 
			 startActivity(new Intent(this,ActivityQueryBalance.class));
		}
			break;
		// Tapping the balance label asks for a fresh balance.
		case R.id.balance_label_text: {
			updateBalance();
		}
			break;
		case R.id.v_sip_call: {
			String number = mAddress.getText().toString();
			if (!StringTools.isNull(number)) {
				DialogCallChooser.SystemCall(this, number);
			}
		}
			break;
		case R.id.v_wap_call: {
			String number = mAddress.getText().toString();
			if (!StringTools.isNull(number)) {
				// With PREF_ZHIBO_KEY off, the number goes to the wait screen; with it on, a
				// system call is started directly by startInnerWait.
				if (!CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_ZHIBO_KEY)) {
					startWapWait();
				}else {
					startInnerWait();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the field first, then starts an ACTION_CALL whose tel URI puts a fixed prefix before
	 * the number and "+" after it; empty input does nothing.
	 */
	public void startInnerWait() {
		String number = mAddress.getText().toString();
		if (!StringTools.isNull(number)) {
			mAddress.setText("");
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:868," + number + "+"));
			startActivity(i);
		}
	}
	
	/**
	 * Passes the number to ActivityWaiting under DATA_CONTACT_NUMBER and clears the field after
	 * the screen is started; empty input does nothing.
	 */
	public void startWapWait() {
		String number = mAddress.getText().toString();
		if (!StringTools.isNull(number)) {
			Intent intent = new Intent(this, ActivityWaiting.class);
			Bundle bundle = new Bundle();
			bundle.putString(ConstValues.DATA_CONTACT_NUMBER, number);
			intent.putExtras(bundle);
			startActivity(intent);
			mAddress.setText("");
		}
	}

	/**
	 * With a stored number, shows the updating text and starts BalanceService, and the result
	 * arrives through the receiver set up in onCreate; without one, only the title is reset.
	 */
	public void updateBalance() {
		String username = CallBackPreferencesWrapper.getInstance().getPhoneNumber();
		if (!StringTools.isNull(username)) {
			mBalance.setText(R.string.updata_balance);
			startService(new Intent(this, BalanceService.class));
		} else {
			tvUsername.setText(R.string.app_name);
		}
	}

	/**
	 * The row maps are built by createListSort before the cursor is closed, so the adapter holds
	 * its own list and never reads the closed cursor.
	 */
	private void getAllCallLog() {
		Cursor cursor = CallLogManager.getAllCallLog(this);
		BaseAdapter adapter = new ListAdapter(this, CallLogManager.createListSort(ActivityDialer.this, cursor, 100));
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		callLogList.setAdapter(adapter);
	}

	private void searchContact(String condition) {
		new AsyncGetContacts().execute(condition);
	}

	/**
	 * Runs only when the intent carries data; the data is cleared afterwards so the same number is
	 * not handled twice by this activity.
	 */
	private void checkIfOutgoingCallIntentReceived() {
		final Intent intent = getIntent();

		if (intent.getData() != null) {
			if (intent.getData().getSchemeSpecificPart() != null) {
				intent.setAction(Intent.ACTION_CALL); // force set action to ACTION_CALL for ACTION_VIEW or ACTION_DIAL
			}
			newOutgoingCall(intent);
			intent.setData(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Needed for screen rotation to avoid call to be made multiple times
		super.onSaveInstanceState(savedInstanceState);
		// The flag saved here is what onCreate reads to skip the outgoing-call check after a
		// rotation.
		savedInstanceState.putCharSequence(CURRENT_ADDRESS, mAddress.getText());
		if (mAddress.getDisplayedName() != null) {
			savedInstanceState.putString(CURRENT_DISPLAYNAME, mAddress.getDisplayedName());
		}
		savedInstanceState.putBoolean(PREVENT_DOUBLE_CALL, mPreventDoubleCallOnRotation);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		final CharSequence addr = savedState.getCharSequence(CURRENT_ADDRESS);
		if (addr != null && mAddress != null) {
			mAddress.setText(addr);
		}
		// Runs after onCreate has built the views, so the restored text replaces anything initView
		// left in the field.
		mAddress.setDisplayedName(savedState.getString(CURRENT_DISPLAYNAME));
	}

	@Override
	protected void onResume() {
		setTitleNumber();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared before unregistering so that getInstance no longer returns a destroyed activity.
		instance = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * tel call, or call
	 * 
	 * @param intent
	 */
	public void newOutgoingCall(Intent intent) {
		// Needs non-null data, which checkIfOutgoingCallIntentReceived ensures. The scheme picks
		// the path: "call" and "sip" only fill the field, "tel" also starts a call through
		// chooseSystemDialer, and any other scheme is logged and still fills the field.
		String scheme = intent.getData().getScheme();
		if (scheme.startsWith("call") || scheme.startsWith("sip")) {
			mAddress.setText(intent.getData().getSchemeSpecificPart());
		} else if (scheme.startsWith("tel")) {
			String number = intent.getData().getSchemeSpecificPart();
			mAddress.setText(number);
			// 系统外拨
			chooseSystemDialer();
			// The tel branch repeats the common tail and returns early, so every branch ends with
			// the name cleared, the data removed, the rotation flag set and the intent stored.
			mAddress.clearDisplayedName();
			intent.setData(null);
			mPreventDoubleCallOnRotation = true;
			setIntent(intent);
			return;
		} else {
			Log.e("Unknown scheme: ", scheme);
			mAddress.setText(intent.getData().getSchemeSpecificPart());
		}
		mAddress.clearDisplayedName();
		intent.setData(null);
		mPreventDoubleCallOnRotation = true;
		setIntent(intent);
	}

	/**
	 * 外拨选择，
	 */
	public void chooseDialer() {
		// Switches to the dialer tab, then chooses a route from the PREF_CHOOSE_DIAL_KEY string:
		// forward means a SIP call, callback means the wait screen, user and unmatched values
		// check the SIP setting and connection, and network picks by connection type.
		TabHomeActivity.getInstance().selectDialerTab();
		if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY).equals(CallBackPreferencesWrapper.DIAL_FORWARD)) {
			sipCall();
		} else if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY).equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
			startWapWait();
		} else if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY).equals(CallBackPreferencesWrapper.DIAL_USER)) {
			// With SIP enabled and a usable SIP connection, the user picks from DialogCallChooser;
			// otherwise the wait screen is used, and with SIP disabled and no connection only a
			// toast is shown.
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
				if (CallBackPreferencesWrapper.getInstance().isValidConnectionForSipOutgoing()) {
					new DialogCallChooser(this).show();
				} else {
					startWapWait();
				}
			} else {
				if (CallBackPreferencesWrapper.getInstance().isValidConnectionForOutgoing()) {
					startWapWait();
				} else {
					Toast.makeText(this, "无网络连接，请先连接网络！", Toast.LENGTH_LONG).show();
				}
			}
		} else if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY).equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
			if (CallBackPreferencesWrapper.getInstance() != null) {
				// Mobile or other networks go to the wait screen, WiFi to a SIP call, and no
				// network to a direct system call; an unmatched type does nothing.
				switch (CallBackPreferencesWrapper.getInstance().getNetWorkType()) {
				case CallBackPreferencesWrapper.NETWORK_MOBILE:
				case CallBackPreferencesWrapper.NETWORK_OTHER:
					startWapWait();
					break;
				case CallBackPreferencesWrapper.NETWORK_WIFI:
					sipCall();
					break;
				case CallBackPreferencesWrapper.NETWORK_NO:
					DialogCallChooser.SystemCall(this, mAddress.getText().toString());
					break;
				default:
					break;
				}
			}
		} else {
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {
				if (CallBackPreferencesWrapper.getInstance().isValidConnectionForSipOutgoing()) {
					new DialogCallChooser(this).show();
				} else {
					startWapWait();
				}
			} else {
				if (CallBackPreferencesWrapper.getInstance().isValidConnectionForOutgoing()) {
					startWapWait();
				} else {
					Toast.makeText(this, "无网络连接，请先连接网络！", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * 系统外拨选择
	 */
	public void chooseSystemDialer() {
		// Mirrors chooseDialer but reads PREF_CHOOSE_DIAL_SYSTEM_KEY, and its user and fallback
		// branches choose only by the SIP setting without checking the connection.
		TabHomeActivity.getInstance().selectDialerTab();
		if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_FORWARD)) {
			sipCall();
		} else if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
			startWapWait();
		} else if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_USER)) {
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) {  
				new DialogCallChooser(this).show();
			} else {
				startWapWait();
			}
		} else if (CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY).equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
			if (CallBackPreferencesWrapper.getInstance() != null) {
				switch (CallBackPreferencesWrapper.getInstance().getNetWorkType()) {
				case CallBackPreferencesWrapper.NETWORK_MOBILE:
				case CallBackPreferencesWrapper.NETWORK_OTHER:
					startWapWait();
					break;
				case CallBackPreferencesWrapper.NETWORK_WIFI:
					sipCall();
					break;
				case CallBackPreferencesWrapper.NETWORK_NO:
					DialogCallChooser.SystemCall(this, mAddress.getText().toString());
					break;
				default:
					break;
				}
			}
		} else {
			if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY)) { 
				new DialogCallChooser(this).show();
			} else {
				startWapWait();
			}
		}
	}

	/**
	 * Fills the field, the shown name and the picture together, so the field displays one
	 * contact's data.
	 */
	public void setContactAddress(String aContact, String aDisplayName, Uri photo) {
		mAddress.setText(aContact);
		mAddress.setDisplayedName(aDisplayName);
		mAddress.setPictureUri(photo);
	}

	/**
	 * Only GONE becomes VISIBLE; VISIBLE or INVISIBLE both become GONE.
	 */
	public void switchNumberpad() {
		LinearLayout pad = (LinearLayout) findViewById(R.id.Dialer);
		if (pad.getVisibility() == View.GONE) {
			pad.setVisibility(View.VISIBLE);
		} else {
			pad.setVisibility(View.GONE);
		}
	}

	public void setNumberpadVisibility(boolean visibility) {
		LinearLayout pad = (LinearLayout) findViewById(R.id.Dialer);
		if (visibility) {
			pad.setVisibility(View.VISIBLE);
		} else {
			pad.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the caret to the end of the text, so a 5-digit entry gets selection index 5; empty
	 * text is left as it is.
	 */
	public void setAddressCursorIndex() {
		String number = mAddress.getText().toString();
		if (!StringTools.isNull(number)) {
			mAddress.setSelection(number.length());
		}
	}

	@Override
	public void onInputNumberChanged(String txt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard on every edit so the on-screen keypad stays the input.
		imm.hideSoftInputFromWindow(mAddress.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Empty text brings back the call log and title; any text enlarges the field, starts an
		// async contact search, and shows the contact list, input bar and keypad.
		if (StringTools.isNull(txt)) {
			getAllCallLog();
			callLogList.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.GONE);
			layoutInput.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.VISIBLE);

		} else {
			mAddress.setTextSize(28);
			searchContact(txt);
			callLogList.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
			layoutTitle.setVisibility(View.GONE);
			layoutInput.setVisibility(View.VISIBLE);
			setNumberpadVisibility(true);
		}
	}

	/**
	 * Places a call over SIP.
	 */
	public void sipCall() {
		placeCallWithOption(null);

	}

	private void placeCallWithOption(Bundle bundle) {
		// Needs TabHomeActivity's bound service; without it only a toast is shown and the field is
		// kept.
		if (TabHomeActivity.getInstance().service == null) {
			Toast.makeText(this, "sip服务未启动", Toast.LENGTH_LONG).show();
		} else {
			Long accountToUse = -1L;
			// Uses the id of the first account row, or -1 when no row exists, in which case no
			// call is placed.
			Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { SipProfile.FIELD_ID }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					accountToUse = c.getLong(c.getColumnIndex(SipProfile.FIELD_ID));
				}
				c.close();
			}

			// stripSeparators drops characters that cannot be dialed, so "138-1234 5678" becomes
			// "13812345678"; the field is cleared before the checks, so it is emptied whether or
			// not a call follows.
			String toCall = PhoneNumberUtils.stripSeparators(mAddress.getText().toString());
			mAddress.setText("");

			if (!StringTools.isNull(toCall)) {
				// PREF_TC_KEY chooses which StringTools prefix helper rewrites the number before
				// dialing.
				if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY)) {
					toCall = StringTools.Add9ToPhoneNumber(toCall);
				} else {
					toCall = StringTools.Add0ToPhoneNumber(toCall);
				}
				if (accountToUse >= 0) {
					try {
						TabHomeActivity.getInstance().service.makeCall(toCall, accountToUse.intValue());
					} catch (RemoteException e) {
						// A failed remote call becomes a toast that names the number.
						Toast.makeText(this, getString(R.string.call_fail, toCall), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	class AsyncGetCallLogs extends AsyncTask<String, String, BaseAdapter> {
		@Override
		protected BaseAdapter doInBackground(String... params) {
			Cursor cursor = CallLogManager.getAllCallLog(ActivityDialer.this);
			BaseAdapter adapter = new ListAdapter(ActivityDialer.this, CallLogManager.createListSort(ActivityDialer.this, cursor, 100));
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return adapter;
		}

		@Override
		protected void onPostExecute(BaseAdapter result) {
			super.onPostExecute(result);
			callLogList.setAdapter(result);
		}
	}

	class AsyncGetContacts extends AsyncTask<String, String, List<ContentValues>> {
		@Override
		protected List<ContentValues> doInBackground(String... params) {
			// Runs the contact query off the UI thread with the typed text as its only parameter.
			String condition = params[0];
			List<ContentValues> contacts = ContactsWrapper.getInstance().getContactsList(ActivityDialer.this, condition);
			return contacts;
		}

		@Override
		protected void onPostExecute(List<ContentValues> result) {
			super.onPostExecute(result);

			// Copies each result's "name" and "number" into a map under this class's keys,
			// matching the from/to arrays given to the adapter below.
			ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
			for (ContentValues values : result) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String cache_name = values.getAsString("name");
				String number = values.getAsString("number");
				map.put(LIST_ITEM_NAME, cache_name);
				map.put(LIST_ITEM_NUMBER, number);
				listItem.add(map);
			}

			MySimpleAdapter mAdapter = new MySimpleAdapter(ActivityDialer.this, listItem, R.layout.contacts_list_item3, new String[] {
					LIST_ITEM_NAME, LIST_ITEM_NUMBER }, new int[] { R.id.friend_name, R.id.friend_number });
			// 生成列表
			contactList.setAdapter(mAdapter);
		}
	}

	/**
	 * Groups one call-log row's views; getView stores it as the row's tag.
	 */
	private static class CallLogViewHolder {
		ImageView ivCallLogType;
		TextView tvName;
		TextView tvNumber;
		TextView tvDuration;
		TextView tvTime;
		TextView tvLocal;
	}

	/**
	 * Serves the prebuilt call-log maps; item ids are just positions, and getItem returns the map
	 * read by onContextItemSelected.
	 */
	private class ListAdapter extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;

		public ListAdapter(Context context, ArrayList<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, final View convertView, final ViewGroup parent) {

			// A new row is inflated on every call and convertView is not used.
			View view = LayoutInflater.from(ActivityDialer.this).inflate(R.layout.call_log_entry2, null);

			CallLogViewHolder holder = new CallLogViewHolder();
			holder.ivCallLogType = (ImageView) view.findViewById(R.id.call_log_type_icon);
			holder.tvName = (TextView) view.findViewById(R.id.call_log_name);
			holder.tvNumber = (TextView) view.findViewById(R.id.call_log_number);
			holder.tvLocal = (TextView) view.findViewById(R.id.tv_local);
			holder.tvDuration = (TextView) view.findViewById(R.id.call_log_duration);
			holder.tvTime = (TextView) view.findViewById(R.id.call_log_date);
			view.setTag(holder);

			Map<String, Object> item = list.get(position);
			// The type entry is used as a drawable resource id for the type icon.
			int type = (Integer) item.get(CallLogManager.LIST_ITEM_TYPE);
			String name = (String) item.get(CallLogManager.LIST_ITEM_NAME);
			String number = (String) item.get(CallLogManager.LIST_ITEM_NUMBER);
			String duration = (String) item.get(CallLogManager.LIST_ITEM_DURATION);
			String time = (String) item.get(CallLogManager.LIST_ITEM_DATE);

			holder.ivCallLogType.setImageResource(type);
			holder.tvName.setText(name);
			holder.tvNumber.setText(number);
			holder.tvDuration.setText(duration);
			holder.tvTime.setText(time);

			// Look up the number's home area locally, falling back to a remote lookup
			String areacode = StringTools.convertToCallPhoneNumber(number);
			DBAdapter db = new DBAdapter(ActivityDialer.this);
			db.open();
			String local = "";
			if (StringTools.isChinaMobilePhoneNumber(areacode)) {
				areacode = areacode.substring(0, 7);
				local = db.getLocal(areacode);
			} else if (areacode.startsWith("0") && areacode.length() > 8) {
				areacode = areacode.substring(0, 4);
				local = db.getLocal(areacode);
				if (StringTools.isNull(local)) {
					areacode = areacode.substring(0, 3);
					local = db.getLocal(areacode);
				}
			}
			db.close();

			// A hit from the database fills the label at once; otherwise LoadLocal fetches it in
			// the background.
			if (!StringTools.isNull(local)) {
				holder.tvLocal.setText(local);
			} else {
				new LoadLocal(holder.tvLocal, number).execute();
			}

			return view;
		}
	}
	
	/**
	 * Looks up a number's location away from the UI thread and writes it into the given label
	 * afterwards.
	 */
	private class LoadLocal extends AsyncTask<Void, Void, String>{
		private TextView tvLocal = null;
		private String number = null;
		
		public LoadLocal(TextView tvLocal, String number) {
			this.tvLocal = tvLocal;
			this.number = number;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String local = "";
			// The remote lookup runs only while the label is visible; otherwise the label is set
			// to an empty string.
			if (tvLocal != null && tvLocal.getVisibility() == View.VISIBLE) {
				local = AbstractCallBack.getInstance().getLocal(StringTools.convertToCallPhoneNumber(number));
			}
			return local;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (tvLocal != null) {
				tvLocal.setText(result);
			}
		}
	}

	/**
	 * Same binding as SimpleAdapter, plus a click handler on each row.
	 */
	class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the number from the clicked row's view and puts it in the address
					// field, replacing what was typed.
					TextView tvNumber = (TextView) view.findViewById(R.id.friend_number);
					String number = tvNumber.getText().toString();
					mAddress.setText(number);
				}
			});
			return view;
		}
	}
}
