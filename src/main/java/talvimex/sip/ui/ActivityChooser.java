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

/**
 * Asks how to place a call to the number passed in the intent: one of the callback options or the
 * system dialer. Every path ends by leaving through exit().
 */
public class ActivityChooser extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private ListView itemList;
	private CheckBox cbIntercept, cbTc;
	private final String LIST_ITEM_IMAGE = "item_image";
	private final String LIST_ITEM_NAME = "item_name";
	private String number;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_choose_list);

		initView();
		number = getIntent().getStringExtra(
				ConstValues.ACTION_JCSIP_CALL_DATA);

		// With no number there is nothing to dial, so the flag is set and the screen closes
		// straight away.
		if (StringTools.isNull(number)) {
			CallBackPreferencesWrapper.getInstance()
					.setPreferenceBooleanValue(
							"first_intercept_key", true);
			
			Toast.makeText(ActivityChooser.this, "号码为空", Toast.LENGTH_LONG)
					.show();

			exit();

		} else {
			TextView mTextView = (TextView) findViewById(R.id.tv_title2);
			mTextView.setText("被叫号码:" + number);
		}
	}

	/**
	 * Closes the home tabs as well as this screen.
	 */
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
		// The checkbox drawable is set by hand to follow the stored value; the same mapping is
		// repeated in onCheckedChanged, so both places must change together.
		boolean isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pre_is_enable");
		if (!isChecked) {
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		} else {
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		// setChecked runs before the listener is attached, so restoring the stored value does not
		// write it back.
		cbIntercept.setChecked(isChecked);
		cbIntercept.setOnCheckedChangeListener(this);

		cbTc = (CheckBox) findViewById(R.id.checkbox_settings_tc);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue("pref_tc_key");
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
		
		Map<String, Object> listItem0 = new HashMap<String, Object>();
		listItem0.put(LIST_ITEM_IMAGE, R.drawable.logo_system);
		listItem0.put(LIST_ITEM_NAME, getString(R.string.text_sip_callback_hide));
		listItem.add(listItem0);
		
		Map<String, Object> listItem1 = new HashMap<String, Object>();
		listItem1.put(LIST_ITEM_IMAGE, R.drawable.logo_system);
		listItem1.put(LIST_ITEM_NAME, getString(R.string.text_sip_callback_show));
		listItem.add(listItem1);
		
		Map<String, Object> listItem3 = new HashMap<String, Object>();
		listItem3.put(LIST_ITEM_IMAGE, R.drawable.call_icon);
		listItem3.put(LIST_ITEM_NAME, getString(R.string.text_sip_system_call));
		listItem.add(listItem3);
		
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
		// Rows are matched by their display string, so the texts compared below must match the
		// strings put in initList.
		String col_name = (String) ((HashMap<String, Object>) parent
				.getItemAtPosition(position)).get(LIST_ITEM_NAME);
		if (!StringTools.isNull(col_name)) {
			if (col_name.equals(getString(R.string.text_sip_callback_show))) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						"first_intercept_key", true);
				// Both callback options need a stored phone number; they differ only in the value
				// written to "pref_tc_key" before the waiting screen opens.
				if (!StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())) {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
									"pref_tc_key", true);
					Intent intent = new Intent(this, ActivityWaiting.class);
					Bundle bundle = new Bundle();
					bundle.putString(ConstValues.DATA_CONTACT_NUMBER, number);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Toast.makeText(ActivityChooser.this, "账号未设置！",
							Toast.LENGTH_LONG).show();
				}
			} else if (col_name.equals(getString(R.string.text_sip_callback_hide))) {

				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						"first_intercept_key", true);
				if (!StringTools.isNull(CallBackPreferencesWrapper
						.getInstance().getPhoneNumber())) {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
									"pref_tc_key", false);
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
						"first_intercept_key", true);
				if (!StringTools.isNull(CallBackPreferencesWrapper
						.getInstance().getPhoneNumber())) {
					if(ActivityDialer.getInstance() != null){
						ActivityDialer.getInstance().sipCall();
					}else{
						Toast.makeText(ActivityChooser.this, "SIP服务未启动！",
								Toast.LENGTH_LONG).show();
					}
					
				}

			} else if (col_name.equals(getString(R.string.text_sip_system_call))) {

				// For a system call, "first_intercept_key" copies "intercept_set_key" instead of
				// being forced true; the back key below does the same.
				if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(
						"intercept_set_key")) {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
							"first_intercept_key", true);
				} else {
					CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
							"first_intercept_key", false);
				}
				DialogCallChooser.SystemCall(this, number);
			}
		}
		// Runs even after starting the waiting screen, so this chooser never stays open behind it.
		exit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		// Handles only the first down event of the back key; repeats and the up event go to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (action == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			
			if (CallBackPreferencesWrapper.getInstance()
					.getPreferenceBooleanValue(
							"intercept_set_key")) {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						"first_intercept_key", true);
			} else {
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
						"first_intercept_key", false);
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
			// Only toggles the box; the change listener then saves the preference and updates the
			// drawable.
			cbIntercept.setChecked(!cbIntercept.isChecked() ? true : false);
			break;
		case R.id.layout_settings_tc:
			cbTc.setChecked(!cbTc.isChecked() ? true : false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == cbIntercept) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					"pre_is_enable", isChecked);
			if (!isChecked) {
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			} else {
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		} else if (buttonView == cbTc) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					"pref_tc_key", isChecked);
			if (!isChecked) {
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			} else {
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	}
}
