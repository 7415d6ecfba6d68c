/*
 * Lets the user choose between two radio buttons, stored as the boolean preference PREF_TC_KEY.
 * initView reads the stored value into bShow and pre-selects the matching button. onCheckedChanged
 * updates only that field. OK writes it back and Cancel closes without writing.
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

public class DialogSetTC extends Dialog implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgShowBenji;

	/**
	 * Pending choice; it is written to preferences only when OK is pressed, so Cancel leaves the
	 * stored value unchanged.
	 */
	private boolean bShow;

	public DialogSetTC(Context context) {
		super(context, R.style.MyDialog);
		// Must run before setContentView in onCreate, since Android accepts window features only
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_benji_settings);
		initView();
	}

	private void initView() {
		rgShowBenji = (RadioGroup) findViewById(R.id.radiogroup_show_benji);
		bShow = CallBackPreferencesWrapper.getInstance()
				.getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY);
		if (bShow) {
			rgShowBenji.check(R.id.radiobutton_show_benji);
		} else {
			rgShowBenji.check(R.id.radiobutton_hidden_benji);
		}
		// Registered after the pre-selection, so the initial check call does not go through
		// onCheckedChanged.
		rgShowBenji.setOnCheckedChangeListener(this);

		findViewById(R.id.dialog_btn_ok).setOnClickListener(this);
		findViewById(R.id.dialog_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_TC_KEY, bShow);
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			dismiss();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only this group is handled; any other checked id leaves bShow as it was.
		if (group == rgShowBenji) {
			switch (checkedId) {
			case R.id.radiobutton_show_benji:
				bShow = true;
				break;
			case R.id.radiobutton_hidden_benji:
				bShow = false;
				break;
			default:
				break;
			}
		}
	}

}
