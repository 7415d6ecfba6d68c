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

		dial = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue("pref_choose_dial_system_key");

		if (dial.equals("0")) {
			rgDial.check(R.id.radiobutton_dial_forward);
		} else if (dial.equals("1")) {
			rgDial.check(R.id.radiobutton_dial_callback);
		} else if (dial.equals("2")) {
			rgDial.check(R.id.radiobutton_dial_user);
		} else if (dial.equals("3")) {
			rgDial.check(R.id.radiobutton_dial_network);
		}

		rgDial.setOnCheckedChangeListener(this);

		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper
					.getInstance()
					.setPreferenceStringValue(
							"pref_choose_dial_system_key",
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
		if (group == rgDial) {
			switch (checkedId) {
			case R.id.radiobutton_dial_forward:
				dial = "0";
				break;
			case R.id.radiobutton_dial_callback:
				dial = "1";
				break;
			case R.id.radiobutton_dial_user:
				dial = "2";
				break;
			case R.id.radiobutton_dial_network:
				dial = "3";
				break;
			}
		}
	}
}
