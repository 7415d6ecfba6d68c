package talvimex.sip.ui.utils;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialer's address field. It tells its listener of every change of the number, and keeps the
 * name and picture of the contact the number came from.
 */
public class AddressText extends EditText {

	public interface InputNumberChangedListener {
		void onInputNumberChanged(String txt);
	}

	private InputNumberChangedListener listener;
	private String displayedName;
	private Uri pictureUri;

	public AddressText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A changed number no longer belongs to the contact it was taken from.
				clearDisplayedName();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Gets the whole text after every edit, including key pad appends and clears.
				if (listener != null) {
					listener.onInputNumberChanged(s.toString());
				}
			}
		});
	}

	public void setInputNumberChangedListener(InputNumberChangedListener listener) {
		this.listener = listener;
	}

	public String getDisplayedName() {
		return displayedName;
	}

	/**
	 * Call this after setting the text. Any later text change, setText included, clears the name
	 * and picture.
	 */
	public void setDisplayedName(String name) {
		displayedName = name;
	}

	/**
	 * The picture belongs to the name, so both go together.
	 */
	public void clearDisplayedName() {
		displayedName = null;
		pictureUri = null;
	}

	public void setPictureUri(Uri uri) {
		pictureUri = uri;
	}
}
