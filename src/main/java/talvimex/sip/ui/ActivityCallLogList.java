/*
 * Shows the device call log in a list and lets the user filter it by call type, delete entries, or
 * start dialing from a row. onCreate wires the title, the clear button and the four rows of a
 * separately inflated selector layout to onClick, then loads the recent view. Each load gets a
 * fresh cursor from CallLogManager and replaces the list adapter, and each filter branch also sets
 * the title text. The popup that holds the selector lives in mPopupWindow: it is created when the
 * title is tapped, and it is dismissed and nulled when a filter is picked or the activity is
 * destroyed.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import talvimex.dingdang.R;
import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.utils.CallLogManager;

public class ActivityCallLogList extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private static final String THIS_FILE = "Call log list";
	/**
	 * Context menu item ids counted up from Menu.FIRST, so the three values stay distinct: add a
	 * contact, delete one number, delete all.
	 */
	public final static int MENU_ITEM_ADD = Menu.FIRST + 0;
	public final static int MENU_ITEM_DELETE_CALL = MENU_ITEM_ADD + 1;
	public final static int MENU_ITEM_DELETE_ALL = MENU_ITEM_DELETE_CALL + 1;
	private ListView callLogList;
	private ImageButton button_clear;
	private TextView tvCallLogTitle;
	private PopupWindow mPopupWindow;
	/**
	 * Selector content is inflated once here and reused by every PopupWindow that onClick creates;
	 * its four rows report back to onClick.
	 */
	private LinearLayout layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_log);
		
		callLogList = (ListView) findViewById(R.id.call_log_list);
		button_clear = (ImageButton) findViewById(R.id.btn_delete_all_calllogs);
		tvCallLogTitle = (TextView) findViewById(R.id.switch_calllog);
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(callLogList);
		button_clear.setOnClickListener(this);
		tvCallLogTitle.setOnClickListener(this);
		layout = (LinearLayout) View.inflate(this, R.layout.call_log_selector, null);
		layout.findViewById(R.id.layout_load_all).setOnClickListener(this);
		layout.findViewById(R.id.layout_load_outgoing).setOnClickListener(this);
		layout.findViewById(R.id.layout_load_incoming).setOnClickListener(this);
		layout.findViewById(R.id.layout_load_missed).setOnClickListener(this);
		
		// onResume repeats this load each time the activity comes back to the foreground.
		getRecentCallLog();
		
		callLogList.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.switch_calllog:
			// The title acts as a toggle: when no window is showing (none yet, or one dismissed by a
			// touch outside it), one is created and shown; otherwise the open one is dismissed and
			// dropped.
			if(mPopupWindow == null || !mPopupWindow.isShowing()){
				mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// A PopupWindow reacts to outside touches only when it has a background, so an
				// empty drawable is set for setOutsideTouchable to take effect.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setOutsideTouchable(true);
				mPopupWindow.showAsDropDown(v);
				break;
			}
			mPopupWindow.dismiss();
			mPopupWindow = null;
			break;
		case R.id.btn_delete_all_calllogs:
			clearSystemCallLogs();
			break;
		// Each filter row closes the popup first, then reloads the list and renames the title, so
		// the title names the filter whose rows are shown.
		case R.id.layout_load_all:
			destoryPopWindow();
			getAllCallLog();
			tvCallLogTitle.setText(R.string.call_log_all);
			break;
		case R.id.layout_load_outgoing:
			destoryPopWindow();
			getCallLog(Calls.OUTGOING_TYPE);
			tvCallLogTitle.setText(R.string.call_log_outgoing);
			break;
		case R.id.layout_load_incoming:
			destoryPopWindow();
			getCallLog(Calls.INCOMING_TYPE);
			tvCallLogTitle.setText(R.string.call_log_incoming);
			break;
		case R.id.layout_load_missed:
			destoryPopWindow();
			getCallLog(Calls.MISSED_TYPE);
			tvCallLogTitle.setText(R.string.call_log_missed);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing when no popup exists, so onDestroy and every filter choice can call it without
	 * checking first.
	 */
	private void destoryPopWindow(){
		if(mPopupWindow != null){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
	
	/**
	 * Passes no row limit to createSimpleAdapter and leaves the title text as it is; callers that
	 * need a new title set it themselves.
	 */
	private void getAllCallLog(){
		Cursor cursor = CallLogManager.getAllCallLog(this);
		callLogList.setAdapter(CallLogManager.createSimpleAdapter(this, cursor, true));
	}
	
	private void getRecentCallLog(){
		Cursor cursor = CallLogManager.getAllCallLog(this);
		// Same cursor as the full list, but 100 is passed to createSimpleAdapter as an extra
		// argument, and the title is set to the recent label.
		callLogList.setAdapter(CallLogManager.createSimpleAdapter(this, cursor, true, 100));
		tvCallLogTitle.setText(R.string.call_log_recent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so any filter chosen earlier is replaced by the
		// recent view.
		getRecentCallLog();
	}
	
	@Override
	protected void onDestroy() {
		destoryPopWindow();
		super.onDestroy();
	}
	/**
	 * type is one of Calls.OUTGOING_TYPE, INCOMING_TYPE or MISSED_TYPE, as passed from onClick.
	 */
	private void getCallLog(int type){
		Cursor cursor = CallLogManager.getCallLog(this, type);
		callLogList.setAdapter(CallLogManager.createSimpleAdapter(this, cursor, true));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_ITEM_ADD, 0, R.string.text_calllog_menu_add_contact);
		menu.add(0, MENU_ITEM_DELETE_CALL, 0, R.string.callLog_delete_entry);
		menu.add(0, MENU_ITEM_DELETE_ALL, 0, R.string.callLog_delete_all);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// The cast holds because the menu was registered on a ListView; any other menu info
			// type is logged, and handling ends with false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(THIS_FILE, "bad menuInfo", e);
			return false;
		}
		// Each adapter row is a map keyed LIST_ITEM_NAME and LIST_ITEM_NUMBER; both are expected to be
		// present, since a missing one would throw on toString().
		Map<String, Object> call = (Map<String, Object>) callLogList.getAdapter().getItem(info.position);
		if (call != null) {
			switch (item.getItemId()) {
				case MENU_ITEM_ADD:
					String displayName = call.get(CallLogManager.LIST_ITEM_NAME).toString();
					String number = call.get(CallLogManager.LIST_ITEM_NUMBER).toString();
					// Adds a contact only when the shown name contains the number; for example, a
					// row whose name text is its number "5551234" is added, while a row named
					// "Alice" gets the toast instead.
					if(displayName.contains(number)){
						ContactsWrapper.getInstance().addContact(this, number);
					}else{
						Toast.makeText(this, getString(R.string.text_calllog_menu_add_contact_no), Toast.LENGTH_LONG).show();
					}
					return true;
				case MENU_ITEM_DELETE_CALL:
					number = call.get(CallLogManager.LIST_ITEM_NUMBER).toString();
					// Matches on the number column, so every log entry for that number is deleted,
					// not only the pressed row; the unfiltered list is then reloaded.
					String where = Calls.NUMBER + " = ?";
					CallLogManager.deleteCallLog(this, where, new String[] { number });
					getAllCallLog();
					return true;
				case MENU_ITEM_DELETE_ALL:
					clearSystemCallLogs();
					return true;
			}
		}
		return false;
	}
	
	private void clearSystemCallLogs(){
		// Deletion happens only in onOkClick, after the user confirms; cancel leaves the log
		// untouched.
		TalvimexDialog dialog = new TalvimexDialog(this, new TalvimexDialog.TalvimexDialogListener(){
			@Override
			public void onOkClick() {
				CallLogManager.deleteAllCallLogs(ActivityCallLogList.this);
				getAllCallLog();
			}

			@Override
			public void onCancelClick() {
			}
			
		}, getString(R.string.callLog_delDialog_title), 
				getString(R.string.callLog_delDialog_message), 
				true, false);
		dialog.show();
		dialog.setOKString(R.string.yes);
		dialog.setCancelString(R.string.no);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The number is read back from the row's view rather than from the adapter and handed to
		// the home tab's dialer; the cast needs the view's text to be a plain String.
		TextView tvNumber = (TextView) view.findViewById(R.id.call_log_number);
		String number = (String) tvNumber.getText();
		TabHomeActivity.getInstance().setAddressAndGoToDialer(number, null, null);
	}
	
	
}
