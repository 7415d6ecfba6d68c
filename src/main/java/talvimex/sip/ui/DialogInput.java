/*
 * A dialog that collects one line of text. The constructors store the listener, an optional title,
 * optional label text and whether Cancel is shown, and onCreate inflates dialog_input and applies
 * them. OK passes the edit field's current content to onOkClick, Cancel calls onCancelClick, and
 * both then dismiss.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import talvimex.dingdang.R;
import talvimex.sip.utils.StringTools;

public class DialogInput extends Dialog implements View.OnClickListener {

	private DialogInputListener listener;

	public interface DialogInputListener {
		public void onOkClick(String text);

		public void onCancelClick();
	}

	private TextView tvTitle;
	private EditText etInput;
	private String title;
	private String textInput;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * True for every constructor without the flag; false hides Cancel.
	 */
	private boolean showCancelButton;

	public DialogInput(Context context, DialogInputListener l) {
		super(context, R.style.MyDialog);
		listener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener l, String title) {
		super(context, R.style.MyDialog);
		listener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener l, String title,
			String textInput) {
		super(context, R.style.MyDialog);
		listener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		this.textInput = textInput;
		showCancelButton = true;
	}

	public DialogInput(Context context, DialogInputListener l, String title,
			boolean showCancelButton) {
		super(context, R.style.MyDialog);
		listener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		this.showCancelButton = showCancelButton;
	}

	public DialogInput(Context context, DialogInputListener l, String title,
			String textInput, boolean showCancelButton) {
		super(context, R.style.MyDialog);
		listener = l;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		this.textInput = textInput;
		this.showCancelButton = showCancelButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_input);
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.dialog_textview_title);
		if (!StringTools.isNull(title)) {
			tvTitle.setText(title);
		}
		// textInput fills the textview_input label, not the editable field; setDialogInputDefault
		// sets the field.
		if (!StringTools.isNull(textInput)) {
			((TextView) findViewById(R.id.textview_input)).setText(textInput);
		}

		// onClick reads etInput, so it must be found here before either button can be pressed.
		etInput = (EditText) findViewById(R.id.edittext_input);
		
		this.btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		this.btnOk.setOnClickListener(this);
		this.btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		this.btnCancel.setOnClickListener(this);

		if (showCancelButton) {
			this.btnCancel.setVisibility(View.VISIBLE);
		} else {
			// GONE removes Cancel from the layout rather than just hiding it.
			this.btnCancel.setVisibility(View.GONE);
		}
	}

	/**
	 * This setter and the button-text setters below only work after onCreate; earlier calls are
	 * dropped because the views are still null.
	 */
	public void setDialogTitle(String title) {
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public void setDialogTitle(int resid) {
		if (tvTitle != null) {
			tvTitle.setText(getContext().getString(resid));
		}
	}

	public void setOKString(String title) {
		if (btnOk != null) {
			btnOk.setText(title);
		}
	}

	public void setOKString(int resid) {
		if (btnOk != null) {
			btnOk.setText(resid);
		}
	}

	public void setCancelString(String title) {		
		if (btnCancel != null) {
			btnCancel.setText(title);
		}
	}

	public void setCancelString(int resid) {
		
		if (btnCancel != null) {
			btnCancel.setText(resid);
		}
	}
	/**
	 * It looks up the field with no null check, so it relies on the content view already being
	 * set, for example by calling it after show().
	 */
	public void setDialogInputDefault(String def) {
		((TextView) findViewById(R.id.edittext_input)).setText(def);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_btn_ok:
			if (listener != null) {
				// Passes the raw text, which may be empty; no validation happens here.
				listener.onOkClick(etInput.getText().toString());
			}
			// The listener runs before dismiss, so it executes while the dialog is still showing.
			dismiss();
			break;
		case R.id.dialog_btn_cancel:
			if (listener != null) {
				listener.onCancelClick();
			}
			dismiss();
			break;
		}
	}
}
