/*
 * Shows six preference switches and three dialog entries, and keeps each CheckBox, its drawable
 * and a boolean preference in step. initView reads each preference once, sets the matching on/off
 * drawable and checked state, and only then attaches the change listener. A tap on a row layout
 * toggles its CheckBox, which fires onCheckedChanged; that writes the new value through
 * CallBackPreferencesWrapper and swaps the drawable. The three text entries open setting dialogs,
 * and the OK button closes the screen.
 */
package talvimex.sip.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import talvimex.dingdang.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;

public class ActivitySettings extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * initView binds each box, and onCheckedChanged compares them by identity to pick the
	 * preference key, so onCheckedChanged depends on initView having run.
	 */
	private CheckBox cbAutoStart;
	private CheckBox cbPlayTips;
	private CheckBox cbIntercept;
	private CheckBox cbTc;
	private CheckBox cbFast;
	private CheckBox cbSip;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initView();
	}
	
	private void initView(){
		findViewById(R.id.btn_ok).setOnClickListener(this);
		
		findViewById(R.id.textView_function_dial_settings).setOnClickListener(this);
		findViewById(R.id.textView_function_dialtone).setOnClickListener(this);
		findViewById(R.id.textView_function_dialvibrate).setOnClickListener(this);
		
		findViewById(R.id.layout_settings_autostart).setOnClickListener(this);
		findViewById(R.id.layout_settings_paly_tips).setOnClickListener(this);
		findViewById(R.id.layout_settings_intercept).setOnClickListener(this);
		findViewById(R.id.layout_settings_tc).setOnClickListener(this);
		findViewById(R.id.layout_settings_fast).setOnClickListener(this);
		findViewById(R.id.layout_settings_sip).setOnClickListener(this);

		cbPlayTips = (CheckBox)findViewById(R.id.checkbox_settings_paly_tips);
		// The preference keys here must match those written in onCheckedChanged, or the box
		// will not reflect what was saved.
		boolean isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_PLAY_TIPS_KEY);
		// The drawable is picked by hand here and again in onCheckedChanged; both places must use
		// checkbox_on for true and checkbox_off for false.
		if(!isChecked){
			cbPlayTips.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbPlayTips.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbPlayTips.setChecked(isChecked);
		// The listener is attached after setChecked so the initial load does not write the stored
		// value back as if the user had changed it.
		cbPlayTips.setOnCheckedChangeListener(this);
		
		cbIntercept = (CheckBox)findViewById(R.id.checkbox_settings_intercept);
		// The intercept box uses IS_ENABLE instead of a PREF_ key, and onCheckedChanged writes the
		// same key.
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE);
		if(!isChecked){
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbIntercept.setChecked(isChecked);
		cbIntercept.setOnCheckedChangeListener(this);
		
		cbTc = (CheckBox)findViewById(R.id.checkbox_settings_tc);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY);
		if(!isChecked){
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbTc.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbTc.setChecked(isChecked);
		cbTc.setOnCheckedChangeListener(this);
		
		cbFast = (CheckBox)findViewById(R.id.checkbox_settings_fast);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_CALL_FAST_KEY);
		if(!isChecked){
			cbFast.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbFast.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbFast.setChecked(isChecked);
		cbFast.setOnCheckedChangeListener(this);
		
		cbSip = (CheckBox)findViewById(R.id.checkbox_settings_sip);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY);
		if(!isChecked){
			cbSip.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbSip.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbSip.setChecked(isChecked);
		cbSip.setOnCheckedChangeListener(this);
		
		cbAutoStart = (CheckBox)findViewById(R.id.checkbox_settings_autostart);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY);
		if(!isChecked){
			cbAutoStart.setButtonDrawable(R.drawable.checkbox_off);
		}else{
			cbAutoStart.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbAutoStart.setChecked(isChecked);
		cbAutoStart.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// OK only closes the screen, because each change was already saved when its box changed.
		case R.id.btn_ok:
			finish();
			break;
		// These three entries open dialogs and touch no checkbox preference here.
		case R.id.textView_function_dial_settings:
			new DialogSettingDial(this).show();
			break;
		case R.id.textView_function_dialtone:
			new DialogSettingDialTone(this).show();
			break;
		case R.id.textView_function_dialvibrate:
			new DialogSettingDialVibrate(this).show();
			break;
		case R.id.layout_settings_autostart:
			
			// Row taps only flip the CheckBox. The save and the drawable swap happen in
			// onCheckedChanged, which setChecked triggers when the state changes.
			cbAutoStart.setChecked(!cbAutoStart.isChecked());
			break;
		case R.id.layout_settings_paly_tips:
			
			cbPlayTips.setChecked(!cbPlayTips.isChecked());
			break;
		case R.id.layout_settings_intercept:
			
			cbIntercept.setChecked(!cbIntercept.isChecked());
			break;
		case R.id.layout_settings_tc:
			
			cbTc.setChecked(!cbTc.isChecked());
			break;
		case R.id.layout_settings_sip:
			
			cbSip.setChecked(!cbSip.isChecked());
			break;
		case R.id.layout_settings_fast:
			
			cbFast.setChecked(!cbFast.isChecked());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Removes the view through the window manager only when it is non-null and currently shown.
	 */
	public void clearTopWindow(View view){
		if(view != null && view.isShown()){
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(view);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The sender is matched by reference against the six fields, and any other button is
		// ignored. Each branch saves first and then updates the drawable: tapping the SIP row
		// while it is off stores true under PREF_USE_SIP_KEY and shows checkbox_on.
		if(buttonView == cbAutoStart){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_AUTOSTART_KEY, isChecked);
			if(!isChecked){
				cbAutoStart.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbAutoStart.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView == cbPlayTips){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_PLAY_TIPS_KEY, isChecked);
			if(!isChecked){
				cbPlayTips.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbPlayTips.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView == cbIntercept){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE, isChecked);
			if(!isChecked){
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView == cbTc){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY, isChecked);
			if(!isChecked){
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView == cbFast){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_CALL_FAST_KEY, isChecked);
			if(!isChecked){
				cbFast.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbFast.setButtonDrawable(R.drawable.checkbox_on);
			}
		}else if(buttonView == cbSip){
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY, isChecked);
			if(!isChecked){
				cbSip.setButtonDrawable(R.drawable.checkbox_off);
			}else{
				cbSip.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	}
}
