/*
 * Lets the user pick one of three modes for DIAL_PRESS_TONE_MODE, stored as the strings "0", "1"
 * or "2". initView maps the stored string to a button, onCheckedChanged maps the click back, and
 * OK saves it and then refreshes the dialer screen if one exists.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;

import talvimex.dingdang.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class DialogSettingDialTone extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Pending mode string; it is persisted only on OK.
	 */
	private String toneType;

	private RadioGroup tone;

	public DialogSettingDialTone(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dial_tone);
		initView();
	}

	private void initView() {
		tone = (RadioGroup) findViewById(R.id.radiogroup_dialtone);
		toneType = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE);
		// The mapping is radiobutton_auto to "0", radiobutton_force to "1" and radiobutton_prevent
		// to "2". Any other stored string checks nothing and is saved back unchanged on OK.
		if (toneType.equals("0")) {
			tone.check(R.id.radiobutton_auto);
		} else if (toneType.equals("1")) {
			tone.check(R.id.radiobutton_force);
		} else if (toneType.equals("2")) {
			tone.check(R.id.radiobutton_prevent);
		}
		tone.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper
					.getInstance()
					.setPreferenceStringValue(
							CallBackPreferencesWrapper.DIAL_PRESS_TONE_MODE,
							toneType);
			// getInstance can return null, so updateBalance is called only when the dialer
			// instance is present.
			if (ActivityDialer.getInstance() != null) {
				ActivityDialer.getInstance().updateBalance();
			}
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Unknown checked ids leave toneType unchanged.
		if (group == tone) {
			switch (checkedId) {
			case R.id.radiobutton_auto:
				toneType = "0";
				break;
			case R.id.radiobutton_force:
				toneType = "1";
				break;
			case R.id.radiobutton_prevent:
				toneType = "2";
				break;
			}
		}
	}
}
