/*
 * Builds an untitled dialog in the MyDialog style. The constructor stores its contents, and
 * onCreate applies them to the layout. The button fields stay null until onCreate has run, so
 * label changes only take effect once the dialog has been created. A progress dialog cannot be
 * closed with the back key. Cancel shows only when showButtons and showCancel are both true.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import talvimex.dingdang.R;

/**
 * The app's message dialog: a title and message, with OK and Cancel buttons or a progress
 * spinner. Both buttons tell the listener, if any, and close the dialog.
 */
public class TalvimexDialog extends Dialog implements View.OnClickListener {

	/**
	 * Each button click calls exactly one of these, before the dialog closes.
	 */
	public interface TalvimexDialogListener {
		public void onOkClick();

		public void onCancelClick();
	}

	private final TalvimexDialogListener listener;
	private final String title;
	private final String message;
	private final boolean showButtons;
	private final boolean showProgress;
	private final boolean showCancel;
	private Button btnOk;
	private Button btnCancel;

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean showButtons,
			boolean showProgress) {
		// Defaults showCancel to true, so a dialog with buttons shows both of them.
		this(context, listener, title, message, showButtons, showProgress, true);
	}

	public TalvimexDialog(Context context, TalvimexDialogListener listener, String title, String message, boolean showButtons,
			boolean showProgress, boolean showCancel) {
		super(context, R.style.MyDialog);
		// Must run before the layout is set, which is why it sits in the constructor rather than
		// after setContentView in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.showButtons = showButtons;
		this.showProgress = showProgress;
		this.showCancel = showCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talvimex);
		((TextView) findViewById(R.id.dialog_textview_title)).setText(title);
		((TextView) findViewById(R.id.dialog_textview_message)).setText(message);
		findViewById(R.id.dialog_progress).setVisibility(showProgress ? View.VISIBLE : View.GONE);
		// These fields are assigned only here, which is why both label setters check them for
		// null.
		btnOk = (Button) findViewById(R.id.dialog_btn_ok);
		btnCancel = (Button) findViewById(R.id.dialog_btn_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnOk.setVisibility(showButtons ? View.VISIBLE : View.GONE);
		btnCancel.setVisibility(showButtons && showCancel ? View.VISIBLE : View.GONE);
		// A running progress spinner keeps the back key from closing the dialog.
		setCancelable(!showProgress);
	}

	/** Works once the dialog is shown. */
	public void setOKString(int resid) {
		if (btnOk != null) {
			btnOk.setText(resid);
		}
	}

	/**
	 * Like setOKString, this does nothing before onCreate has run.
	 */
	public void setCancelString(int resid) {
		if (btnCancel != null) {
			btnCancel.setText(resid);
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// Any click not from the OK button is reported as a cancel.
			if (v == btnOk) {
				listener.onOkClick();
			} else {
				listener.onCancelClick();
			}
		}
		// The dialog closes even when no listener was given.
		dismiss();
	}
}
