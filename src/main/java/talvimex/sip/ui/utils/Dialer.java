/*
 * Builds a 4 by 3 grid of buttons in code. Each button is tagged with its index 0 to 11, and that
 * index is shared by KEYS and TONES, so the two must stay in the same order. Each press reads the
 * tone and vibrate settings afresh. A ToneGenerator is created at the first toned press and reused
 * after that. The key's character is then appended to the AddressText, whose own text watcher
 * reacts to the change.
 */
package talvimex.sip.ui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import talvimex.sip.utils.CallBackPreferencesWrapper;

/**
 * The dialer's key pad: twelve keys that add their character to the end of the address. Each key plays its tone and
 * vibrates when the key tone and vibrate settings ask for it.
 */
public class Dialer extends LinearLayout implements AddressAware, View.OnClickListener {
	/**
	 * Key labels row by row, with index = row * 3 + col.
	 */
	private static final String KEYS = "123456789*0#";
	/**
	 * Matches KEYS entry for entry: '*' plays TONE_DTMF_S and '#' plays TONE_DTMF_P.
	 */
	private static final int[] TONES = { ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
			ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
			ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
			ToneGenerator.TONE_DTMF_P };
	private AddressText address;
	private ToneGenerator toneGenerator;

	public Dialer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (int row = 0; row < 4; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < 3; col++) {
				// For example, row 3, column 2 gives index 11, which is '#'.
				int index = row * 3 + col;
				Button key = new Button(context);
				key.setText(String.valueOf(KEYS.charAt(index)));
				key.setTextSize(22);
				key.setTag(index);
				key.setOnClickListener(this);
				// A width of 0 with weight 1 splits each row into three equal keys.
				line.addView(key, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void setAddressWidget(AddressText address) {
		this.address = address;
	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer index set in the constructor.
		int index = (Integer) v.getTag();
		CallBackPreferencesWrapper prefs = CallBackPreferencesWrapper.getInstance();
		if (prefs.dialPressTone()) {
			if (toneGenerator == null) {
				// Created only on the first press that needs a tone. 80 is the volume on
				// ToneGenerator's 0 to 100 scale.
				toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			}
			// Plays for 150 ms.
			toneGenerator.startTone(TONES[index], 150);
		}
		// Vibrates for 30 ms.
		if (prefs.dialPressVibrate()) {
			((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
		}
		// Before setAddressWidget is called, keys still sound and vibrate but type nothing.
		if (address != null) {
			// Always appends at the end, wherever the cursor is.
			address.getText().append(KEYS.charAt(index));
		}
	}
}
