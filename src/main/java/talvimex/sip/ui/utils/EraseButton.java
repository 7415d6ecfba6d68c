/*
 * A tap removes one trailing character, and a long press empties the field; both do nothing until
 * setAddressWidget has been called.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Deletes the last character of the address; a long press clears the address.
 */
public class EraseButton extends Button implements AddressAware, View.OnClickListener, View.OnLongClickListener {
	private AddressText address;

	public EraseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setAddressWidget(AddressText address) {
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		if (address == null) {
			return;
		}
		Editable text = address.getText();
		// An empty field is left alone rather than deleting a zero-length range.
		if (text.length() > 0) {
			text.delete(text.length() - 1, text.length());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (address != null) {
			address.getText().clear();
		}
		// Returning true consumes the long press, so the tap action does not also run.
		return true;
	}
}
