/*
 * Lets the user pick one of three modes for DIAL_PRESS_VIBRATE_MODE, stored as "0", "1" or "2". It
 * follows the tone dialog's flow: load and pre-select, track clicks, save on OK and refresh the
 * dialer if present. Its layout reuses the radio group and button ids of the tone dialog.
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

public class DialogSettingDialVibrate extends Dialog implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Pending mode string; it is written only when OK is pressed.
	 */
	private String vibrateType;

	private RadioGroup vibrate;

	public DialogSettingDialVibrate(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dial_vibrate);
		initView();
	}

	private void initView() {
		// The id radiogroup_dialtone is looked up inside dialog_dial_vibrate, which is this
		// dialog's own content view.
		vibrate = (RadioGroup) findViewById(R.id.radiogroup_dialtone);
		vibrateType = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE);
		// Same mapping as the tone dialog: auto is "0", force is "1" and prevent is "2". An
		// unmatched stored value checks no button.
		if (vibrateType.equals("0")) {
			vibrate.check(R.id.radiobutton_auto);
		} else if (vibrateType.equals("1")) {
			vibrate.check(R.id.radiobutton_force);
		} else if (vibrateType.equals("2")) {
			vibrate.check(R.id.radiobutton_prevent);
		}
		vibrate.setOnCheckedChangeListener(this);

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
							CallBackPreferencesWrapper.DIAL_PRESS_VIBRATE_MODE,
							vibrateType);
			// updateBalance runs only when the dialer instance exists, after the new mode has been
			// saved.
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
		// Clicks on ids other than the three known buttons keep the previous vibrateType.
		if (group == vibrate) {
			switch (checkedId) {
			case R.id.radiobutton_auto:
				vibrateType = "0";
				break;
			case R.id.radiobutton_force:
				vibrateType = "1";
				break;
			case R.id.radiobutton_prevent:
				vibrateType = "2";
				break;
			}
		}
	}
}
