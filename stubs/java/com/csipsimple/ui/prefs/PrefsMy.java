package com.csipsimple.ui.prefs;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * STAND-IN for the SIP library's advanced settings screen: the switches that allow SIP calls on
 * each kind of connection.
 */
public class PrefsMy extends PreferenceActivity {
	private static final String[][] SWITCHES = { { "use_wifi_out", "Wi-Fi/有线网络拨打SIP电话" }, { "use_other_out", "3G/4G网络拨打SIP电话" },
			{ "use_edge_out", "EDGE网络拨打SIP电话" }, { "use_gprs_out", "GPRS网络拨打SIP电话" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		for (String[] s : SWITCHES) {
			CheckBoxPreference p = new CheckBoxPreference(this);
			p.setKey(s[0]);
			p.setTitle(s[1]);
			p.setDefaultValue("use_wifi_out".equals(s[0]));
			screen.addPreference(p);
		}
		setPreferenceScreen(screen);
	}
}
