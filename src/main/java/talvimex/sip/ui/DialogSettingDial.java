/*
 * Edits three string preferences in one dialog: the dial method, the callback answer mode and the
 * auto-answer type. initView loads each stored value into a field and checks the matching radio
 * button. onCheckedChanged rewrites the fields as the user clicks. OK writes all three back
 * together, and Cancel dismisses without writing, so no change is kept unless OK is pressed.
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

public class DialogSettingDial extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	/**
	 * Holds one of the DIAL_* constants once a button is clicked; until then it keeps the stored
	 * string exactly as read.
	 */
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

		// The stored string must be non-null because equals is called on it. If it matches none of
		// the four constants, no button is checked and OK writes the same string back unchanged.
		dial = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY);

		if (dial.equals(CallBackPreferencesWrapper.DIAL_FORWARD)) {
			rgDial.check(R.id.radiobutton_dial_forward);
		} else if (dial.equals(CallBackPreferencesWrapper.DIAL_CALLBACK)) {
			rgDial.check(R.id.radiobutton_dial_callback);
		} else if (dial.equals(CallBackPreferencesWrapper.DIAL_USER)) {
			rgDial.check(R.id.radiobutton_dial_user);
		} else if (dial.equals(CallBackPreferencesWrapper.DIAL_NETWORK)) {
			rgDial.check(R.id.radiobutton_dial_network);
		}

		// Same pattern as dial: only ANSWER_AUTO or ANSWER_USER pre-selects a button, and any
		// other stored value leaves the group unchecked.
		answer = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(
						CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY);

		if (answer.equals(CallBackPreferencesWrapper.ANSWER_AUTO)) {
			rgCallback.check(R.id.radiobutton_callback_answer_auto);
		} else if (answer.equals(CallBackPreferencesWrapper.ANSWER_USER)) {
			rgCallback.check(R.id.radiobutton_callback_answer_user);
		}

		type = CallBackPreferencesWrapper.getInstance()
				.getPreferenceStringValue(CallBackPreferencesWrapper.PREF_AUTO_ANSWER_TYPE_KEY);

		// Only the two AUTO_ANSWER_TYPE constants map to buttons (rb_type1 and rb_type2).
		if (type.equals(CallBackPreferencesWrapper.AUTO_ANSWER_TYPE1)) {
			rgAutoType.check(R.id.rb_type1);
		} else if (type.equals(CallBackPreferencesWrapper.AUTO_ANSWER_TYPE2)) {
			rgAutoType.check(R.id.rb_type2);
		}

		// Listeners are attached after all three pre-selections, so loading the stored state does
		// not trigger onCheckedChanged.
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
			// All three keys are written on every OK, including values the user never touched,
			// which are written back as read.
			CallBackPreferencesWrapper.getInstance()
					.setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CHOOSE_DIAL_KEY, dial);
			CallBackPreferencesWrapper
					.getInstance()
					.setPreferenceStringValue(
							CallBackPreferencesWrapper.PREF_CALLBACK_ANSWER_KEY,
							answer);
			CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(
					CallBackPreferencesWrapper.PREF_AUTO_ANSWER_TYPE_KEY, type);

			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The group is identified by reference. A checked id that matches no case leaves the
		// corresponding field unchanged.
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
		} else if (group == rgCallback) {
			switch (checkedId) {
			case R.id.radiobutton_callback_answer_auto:
				answer = CallBackPreferencesWrapper.ANSWER_AUTO;
				break;
			case R.id.radiobutton_callback_answer_user:
				answer = CallBackPreferencesWrapper.ANSWER_USER;
				break;
			}
		} else if (group == rgAutoType) {
			switch (checkedId) {
			case R.id.rb_type1:
				type = CallBackPreferencesWrapper.AUTO_ANSWER_TYPE1;
				break;
			case R.id.rb_type2:
				type = CallBackPreferencesWrapper.AUTO_ANSWER_TYPE2;
				break;
			}
		}
	}
}
