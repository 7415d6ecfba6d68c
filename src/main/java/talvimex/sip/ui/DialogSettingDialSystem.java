/*
 * Edits a single string preference, PREF_CHOOSE_DIAL_SYSTEM_KEY, using the same four DIAL_*
 * choices and button ids as the combined dial settings dialog, but a separate key and layout. The
 * stored value is loaded and pre-selected in initView. onCheckedChanged updates the dial field,
 * and only OK persists it.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;

import talvimex.dingdang.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class DialogSettingDialSystem extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Pending choice; it starts as the stored string and becomes a DIAL_* constant once a button
	 * is clicked.
	 */
	private String dial;

	private RadioGroup rgDial;

	private Button btnOk;

	public DialogSettingDialSystem(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dial_settings_system);
		initView();
	}

	private void initView() {
		rgDial = (RadioGroup) findViewById(R.id.radiogroup_choose_dial);

		// The stored value must be non-null for equals. An unrecognised value checks no button and
		// is written back unchanged on OK.
		dial = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY);

		if (dial.equals(CallBackPreferencesWrapper.DIAL_FORWARD)) {
			rgDial.check(R.id.radiobutton_dial_forward);
		} else if (dial.equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
			rgDial.check(R.id.radiobutton_dial_callback);
		} else if (dial.equals(CallBackPreferencesWrapper.DIAL_USER)) {
			rgDial.check(R.id.radiobutton_dial_user);
		} else if (dial.equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
			rgDial.check(R.id.radiobutton_dial_network);
		}

		// Attached after the pre-selection so the initial check does not reach onCheckedChanged.
		rgDial.setOnCheckedChangeListener(this);

		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			// Written under the system key only; PREF_CHOOSE_DIAL_KEY is not touched here.
			CallBackPreferencesWrapper
					.getInstance()
					.setPreferenceStringValue(
							CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_SYSTEM_KEY,
							dial);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Checked ids outside the four known buttons leave dial as it was.
		if (group == rgDial) {
			switch (checkedId) {
			case R.id.radiobutton_dial_forward:
				dial = CallBackPreferencesWrapper.DIAL_FORWARD;
				break;
			case R.id.radiobutton_dial_callback:
				dial = CallBackPreferencesWrapper.DIAL_CALLBACK;
				break;
			case R.id.radiobutton_dial_user:
				dial = CallBackPreferencesWrapper.DIAL_USER;
				break;
			case R.id.radiobutton_dial_network:
				dial = CallBackPreferencesWrapper.DIAL_NETWORK;
				break;
			}
		}
	}
}
