package com.csipsimple.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * STAND-IN for the SIP library's settings: the connection switches and codec priorities, kept in
 * the app's default preferences. Writes between startEditing and endEditing are saved together.
 */
public class PreferencesWrapper {
	private final SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void startEditing() {
		editor = prefs.edit();
	}

	public void endEditing() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}

	private SharedPreferences.Editor edit() {
		return editor != null ? editor : prefs.edit();
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		SharedPreferences.Editor ed = edit().putBoolean(key, value);
		if (editor == null) {
			ed.commit();
		}
	}

	/** Unset switches are off, except calls over Wi-Fi. */
	public boolean getPreferenceBooleanValue(String key) {
		return prefs.getBoolean(key, "use_wifi_out".equals(key));
	}

	/** Priority of a codec ("PCMA/8000/1") on narrow ("nb") or wide ("wb") band links. */
	public void setCodecPriority(String codecName, String type, String newValue) {
		SharedPreferences.Editor ed = edit().putString("codec_" + type + "_" + codecName, newValue);
		if (editor == null) {
			ed.commit();
		}
	}
}
