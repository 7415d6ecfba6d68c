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

public class DialogSettingDial extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private String dial;

	private String answer;

	private String type;

	private RadioGroup rgDial;

	private RadioGroup rgCallback;

	private RadioGroup rgAutoType;
	
	private Button btnOk;

	public DialogSettingDial(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_dial_settings);
		initView();
	}

	private void initView() {
		rgDial = (RadioGroup) findViewById(R.id.radiogroup_choose_dial);
		rgCallback = (RadioGroup) findViewById(R.id.radiogroup_callback_answer);
		rgAutoType = (RadioGroup) findViewById(R.id.rg_auto_answer);

		dial = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue("pref_choose_dial_key");

		if (dial.equals("0")) {
			rgDial.check(R.id.radiobutton_dial_forward);
		} else if (dial.equals("1")) {
			rgDial.check(R.id.radiobutton_dial_callback);
		} else if (dial.equals("2")) {
			rgDial.check(R.id.radiobutton_dial_user);
		} else if (dial.equals("3")) {
			rgDial.check(R.id.radiobutton_dial_network);
		}

		answer = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(
						"pref_choose_dialcallback_answer_key");

		if (answer.equals("0")) {
			rgCallback.check(R.id.radiobutton_callback_answer_auto);
		} else if (answer.equals("1")) {
			rgCallback.check(R.id.radiobutton_callback_answer_user);
		}

		type = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue("PREF_AUTO_ANSWER_TYPE_KEY");

		if (type.equals("1")) {
			rgAutoType.check(R.id.rb_type1);
		} else if (type.equals("2")) {
			rgAutoType.check(R.id.rb_type2);
		}

		rgDial.setOnCheckedChangeListener(this);
		rgCallback.setOnCheckedChangeListener(this);
		rgAutoType.setOnCheckedChangeListener(this);

		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnOk.setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance()
					.setPreferenceStringValue("pref_choose_dial_key", dial);
			CallBackPreferencesWrapper
					.getInstance()
					.setPreferenceStringValue(
							"pref_choose_dialcallback_answer_key",
							answer);
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					"PREF_AUTO_ANSWER_TYPE_KEY", type);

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
		} else if (group == rgCallback) {
			switch (checkedId) {
			case R.id.radiobutton_callback_answer_auto:
				answer = "0";
				break;
			case R.id.radiobutton_callback_answer_user:
				answer = "1";
				break;
			}
		} else if (group == rgAutoType) {
			switch (checkedId) {
			case R.id.rb_type1:
				type = "1";
				break;
			case R.id.rb_type2:
				type = "2";
				break;
			}
		}
	}
}
