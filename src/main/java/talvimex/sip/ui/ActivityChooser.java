/*
 * Takes an outgoing number from the intent and lets the user choose how to place the call: a
 * hidden or shown callback, or a system call. Two checkboxes also toggle stored preferences.
 * onCreate reads the number; if it is empty, it sets the first-intercept flag, shows a toast and
 * exits, otherwise it shows the number in the title. A row click, the back key and a missing
 * number each end in exit, which calls TabHomeActivity.exit and then finishes this activity.
 * Preferences are read and written through the CallBackPreferencesWrapper singleton, and each path
 * sets PREF_FIRST_INTERCEPT_KEY before leaving.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.dingdang.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.ConstValues;
import talvimex.sip.utils.StringTools;

public class ActivityChooser extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private ListView itemList;
	private CheckBox cbIntercept, cbTc;
	/**
	 * Keys that link each row map to the image and text views of call_choose_list_item.
	 */
	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";
	/**
	 * Number to call, taken from the ConstValues.ACTION_JCSIP_CALL_DATA extra and passed on to
	 * ActivityWaiting or DialogCallChooser.
	 */
	private String number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_choose_list);

		// initView runs before the number check, so the list and checkboxes are built even when
		// the screen exits at once.
		initView();
		number = getIntent().getStringExtra(
				ConstValues.ACTION_JCSIP_CALL_DATA);

		if (StringTools.isNull(number)) {
			CallBackPreferencesWrapper.getInstance()
					.setPreferenceBooleanValue(
							CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
			
			Toast.makeText(ActivityChooser.this, "号码为空", Toast.LENGTH_LONG)
					.show();

			exit();

		} else {
			TextView mTextView = (TextView) findViewById(R.id.tv_title2);
			mTextView.setText("被叫号码:" + number);
		}
	}

	private void exit() {
		TabHomeActivity.exit();
		finish();
	}

	private void initView() {
		itemList = (ListView) findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);

		findViewById(R.id.layout_settings_intercept).setOnClickListener(this);
		findViewById(R.id.layout_settings_tc).setOnClickListener(this);
		cbIntercept = (CheckBox) findViewById(R.id.checkbox_settings_intercept);
		// The stored value decides both the checked state and the drawable, which is swapped by
		// hand; onCheckedChanged keeps the two in step after that.
		boolean isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE);
		if (!isChecked) {
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		} else {
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbIntercept.setChecked(isChecked);
		// The listener is attached after setChecked, so setting the initial state does not fire
		// onCheckedChanged and write the preference back.
		cbIntercept.setOnCheckedChangeListener(this);

		cbTc = (CheckBox) findViewById(R.id.checkbox_settings_tc);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY);
		if (!isChecked) {
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		} else {
			cbTc.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbTc.setChecked(isChecked);
		cbTc.setOnCheckedChangeListener(this);
	}

	private void initList() {
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		
		// onItemClick matches rows by their text against the same string resources, not by
		// position, so the order here affects only the display.
		Map<String, Object> hideRow = new HashMap<String, Object>();
		hideRow.put(LIST_ITEM_IMAGE, R.drawable.logo_system);
		hideRow.put(LIST_ITEM_NAME, getString(R.string.text_sip_callback_hide));
		listItem.add(hideRow);
		
		Map<String, Object> showRow = new HashMap<String, Object>();
		showRow.put(LIST_ITEM_IMAGE, R.drawable.logo_system);
		showRow.put(LIST_ITEM_NAME, getString(R.string.text_sip_callback_show));
		listItem.add(showRow);
		
		Map<String, Object> systemCallRow = new HashMap<String, Object>();
		systemCallRow.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		systemCallRow.put(LIST_ITEM_NAME, getString(R.string.text_sip_system_call));
		listItem.add(systemCallRow);
		
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, listItem,
				R.layout.call_choose_list_item, new String[] { LIST_ITEM_IMAGE,
						LIST_ITEM_NAME }, new int[] { R.id.custome_item_picture,
						R.id.custome_item_name });

		itemList.setAdapter(mSimpleAdapter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast matches the HashMap rows built in initList.
		String col_name = (String) ((HashMap<String, Object>) parent
				.getItemAtPosition(position)).get(LIST_ITEM_NAME);
		if (!StringTools.isNull(col_name)) {
			if (col_name.equals(getString(R.string.text_sip_callback_show))) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
				// Both callback options need a stored phone number; they differ only in the value
				// written to PREF_TC_KEY before the waiting screen opens.
				if (!StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())) {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
									CallBackPreferencesWrapper.PREF_TC_KEY, true);
					Intent intent = new Intent(this, ActivityWaiting.class);
					Bundle bundle = new Bundle();
					// The number reaches ActivityWaiting under ConstValues.DATA_CONTACT_NUMBER.
					bundle.putString(ConstValues.DATA_CONTACT_NUMBER, number);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// With no stored phone number, no screen opens; the toast is shown and exit
					// still runs below.
					Toast.makeText(ActivityChooser.this, "账号未设置！",
							Toast.LENGTH_LONG).show();
				}
			} else if (col_name.equals(getString(R.string.text_sip_callback_hide))) {

				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
				if (!StringTools.isNull(CallBackPreferencesWrapper
						.getInstance().getPhoneNumber())) {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
									CallBackPreferencesWrapper.PREF_TC_KEY, false);
					Intent intent = new Intent(this, ActivityWaiting.class);
					Bundle bundle = new Bundle();
					bundle.putString(ConstValues.DATA_CONTACT_NUMBER, number);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(ActivityChooser.this, "账号未设置！",
							Toast.LENGTH_LONG).show();
				}

			} else if (col_name.equals(getString(R.string.text_sip_call))) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
				if (!StringTools.isNull(CallBackPreferencesWrapper
						.getInstance().getPhoneNumber())) {
					// sipCall is made only when ActivityDialer.getInstance returns an instance;
					// otherwise a toast is shown.
					if(ActivityDialer.getInstance() != null){
						ActivityDialer.getInstance().sipCall();
					}else{
						Toast.makeText(ActivityChooser.this, "SIP服务未启动！",
								Toast.LENGTH_LONG).show();
					}
					
				}

			} else if (col_name.equals(getString(R.string.text_sip_system_call))) {

				// For a system call, PREF_FIRST_INTERCEPT_KEY copies PREF_INTERCEPT_SET_KEY instead of
				// being forced true; the back key below does the same.
				if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY)) {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
							CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
				} else {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
							CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, false);
				}
				// DialogCallChooser.SystemCall receives the same number; the intercept flag above
				// is set before it is called.
				DialogCallChooser.SystemCall(this, number);
			}
		}
		// exit runs after every row click, including one that has just started ActivityWaiting, so
		// this screen closes after any choice.
		exit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Only the first down event of Back is handled here and reported as consumed; its up
		// event, repeats and all other keys go to super.dispatchKeyEvent.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			
			if (CallBackPreferencesWrapper.getInstance()
					.getPreferenceBooleanValue(
							CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY)) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
			} else {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, false);
			}
			exit();
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_settings_intercept:
			// Tapping the row toggles its checkbox, and the toggle fires onCheckedChanged, which
			// saves the value and redraws.
			cbIntercept.setChecked(!cbIntercept.isChecked());
			break;
		case R.id.layout_settings_tc:
			cbTc.setChecked(!cbTc.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Comparing references picks the preference to write: cbIntercept writes IS_ENABLE and
		// cbTc writes PREF_TC_KEY.
		if (buttonView == cbIntercept) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.IS_ENABLE, isChecked);
			if (!isChecked) {
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			} else {
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		} else if (buttonView == cbTc) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_TC_KEY, isChecked);
			if (!isChecked) {
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			} else {
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	}
}
