/*
 * A dialog that offers call methods for the number currently held by ActivityDialer and routes the
 * chosen one. The list has two fixed rows. A tap compares the row's label with string resources
 * and either starts the matching ActivityDialer flow or, when no phone number or account is
 * stored, closes itself and shows a warning whose OK logs out through TabHomeActivity. Two
 * checkboxes mirror preference flags: tapping a row toggles its box, and onCheckedChanged writes
 * the flag and swaps the drawable. The most recently constructed dialog is kept in a static field
 * that dismiss clears.
 */
package talvimex.sip.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.dingdang.R;
import talvimex.sip.utils.CallBackPreferencesWrapper;
import talvimex.sip.utils.StringTools;

public class DialogCallChooser extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Each constructor overwrites this reference and dismiss sets it to null, so getInstance
	 * returns null after a dismiss until another dialog is constructed.
	 */
	private static DialogCallChooser instance = null;
	private TextView tvTitle;

    /**
     * Keys that link each row map to the SimpleAdapter's from-array; onItemClick reads the name
     * key back.
     */
    private final String          LIST_ITEM_IMAGE       = "item_image";
    private final String          LIST_ITEM_NAME        = "item_name";
    
	String title;
    private ListView itemList;
    
    private CheckBox cbIntercept;
    private CheckBox cbTc;
	public DialogCallChooser(Context context) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
	}
	public DialogCallChooser(Context context, String title) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.title = title;
		instance = this;
	}
	
	public static DialogCallChooser getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_choose_list);
		initView();
	}

	/**
	 * ActivityDialer.getInstance() must be non-null when the dialog is created, because its
	 * address number fills the second title line.
	 */
	private void initView(){
		tvTitle = (TextView) findViewById(R.id.tv_title);
		if(!StringTools.isNull(title)){
			tvTitle.setText(title);
		}
		((TextView) findViewById(R.id.tv_title2)).setText("被叫号码:" + ActivityDialer.getInstance().getAddressNumber());
		
		itemList = (ListView) findViewById(R.id.customItemList);
		initList();
		itemList.setOnItemClickListener(this);
		
		cbIntercept = (CheckBox) findViewById(R.id.checkbox_settings_intercept);
		// For each checkbox the flag is read, the matching drawable is set, setChecked is called,
		// and only then is the listener attached, so the initial setChecked does not write the
		// preference back.
		boolean isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.IS_ENABLE);
		if (!isChecked) {
			cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
		} else {
			cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbIntercept.setChecked(isChecked);
		cbIntercept.setOnCheckedChangeListener(this);
		
		cbTc = (CheckBox) findViewById(R.id.checkbox_settings_tc);
		isChecked = CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY);
		if (!isChecked) {
			cbTc.setButtonDrawable(R.drawable.checkbox_off);
		} else {
			cbTc.setButtonDrawable(R.drawable.checkbox_on);
		}
		cbTc.setChecked(isChecked);
		cbTc.setOnCheckedChangeListener(this);
		
		findViewById(R.id.layout_settings_intercept).setOnClickListener(this);
		findViewById(R.id.layout_settings_tc).setOnClickListener(this);
		
		// Both rows are wired above, but layout_iv and the intercept row are then hidden, which
		// leaves only the TC row visible.
		findViewById(R.id.layout_iv).setVisibility(View.GONE);
		findViewById(R.id.layout_settings_intercept).setVisibility(View.GONE);
	}
	
	/**
	 * Builds two rows, both with logo_system and labelled text_sip_1 and text_callback_2.
	 * onItemClick matches rows by these labels, so changing a string or adding a row needs a
	 * matching branch there.
	 */
	private void initList() {  
        ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();  
        HashMap<String, Object> map;
        map = new HashMap<String, Object>();  
        map.put(LIST_ITEM_IMAGE, R.drawable.logo_system);  
        map.put(LIST_ITEM_NAME, getContext().getString(R.string.text_sip_1));  
        listItem.add(map);  
        map = new HashMap<String, Object>();
        map.put(LIST_ITEM_IMAGE, R.drawable.logo_system);  
        map.put(LIST_ITEM_NAME, getContext().getString(R.string.text_callback_2));  
        listItem.add(map);
        
		SimpleAdapter listItemAdapter = new SimpleAdapter(getContext(), listItem,  
		R.layout.call_choose_list_item,new String[] {LIST_ITEM_IMAGE, LIST_ITEM_NAME },  
		new int[] {R.id.custome_item_picture, R.id.custome_item_name }  
		);  
		itemList.setAdapter(listItemAdapter); 
	}
	/**
	 * This has no effect before onCreate has found tvTitle; until then only the title passed to
	 * the constructor is used.
	 */
	public void setDialogTitle(String title){
		if(tvTitle!=null){
			tvTitle.setText(title);
		}
	}

	public void setDialogTitle(int resid){
		if(tvTitle!=null){
			tvTitle.setText(getContext().getString(resid));
		}
	}
	@Override
	public void dismiss() {
		instance = null;
		super.dismiss();
	}
	/**
	 * Returns without dismissing when ActivityDialer has no instance. Otherwise it dispatches by
	 * comparing the row's label text with string resources.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(ActivityDialer.getInstance() == null){
			return;
		}
		HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);  
		String col_name = (String) item.get(LIST_ITEM_NAME);
		if (!StringTools.isNull(col_name)) {
			// text_sip_1 needs a stored phone number. Without one the dialog closes and a warning
			// appears, where OK logs out and cancel does nothing; with one, startInnerWait runs.
			if (col_name.equals(getContext().getString(R.string.text_sip_1))) {
		        if(StringTools.isNull(CallBackPreferencesWrapper.getInstance().getPhoneNumber())){
					dismiss();
	        		new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener() {
		        		@Override
		        		public void onOkClick() {
		        			TabHomeActivity.getInstance().logout();
		        		}
		        		@Override
		        		public void onCancelClick() {
		        		}
					}, MyApplication.getContext().getString(R.string.title_warning),
						MyApplication.getContext().getString(R.string.set_number), true, false, true).show();
				} else {
					ActivityDialer.getInstance().startInnerWait();
				}
			} else if (col_name.equals(getContext().getString(R.string.text_callback_2))) {
				// text_callback_2 makes the same phone-number check and then runs startWapWait.
				if (StringTools.isNull(CallBackPreferencesWrapper.getInstance()
						.getPhoneNumber())) {
					dismiss();
	        		new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener() {
		        		@Override
		        		public void onOkClick() {
		        			TabHomeActivity.getInstance().logout();
		        		}
		        		@Override
		        		public void onCancelClick() {
		        		}
					}, MyApplication.getContext().getString(R.string.title_warning),
						MyApplication.getContext().getString(R.string.set_number), true, false, true).show();
				} else {
					ActivityDialer.getInstance().startWapWait();
				}
			} else if (col_name.equals(getContext().getString(R.string.text_sip_call))) {
				// This branch checks the stored username instead and warns with the set_account
				// text before falling back to sipCall.
				if(StringTools.isNull(CallBackPreferencesWrapper.getInstance().getUsername())){
					dismiss();
	        		new TalvimexDialog(TabHomeActivity.getInstance(), new TalvimexDialog.TalvimexDialogListener() {
		        		@Override
		        		public void onOkClick() {
		        			TabHomeActivity.getInstance().logout();
		        		}
		        		@Override
		        		public void onCancelClick() {
		        		}
					}, MyApplication.getContext().getString(R.string.title_warning),
						MyApplication.getContext().getString(R.string.set_account), true, false, true).show();
				} else {
					ActivityDialer.getInstance().sipCall();
				}
			} else if (col_name.equals(getContext().getString(R.string.text_sip_system_call))) {
				// Hands the dialer's current address number to the system dialer path.
				SystemCall(getContext(), ActivityDialer.getInstance().getAddressNumber());
			}
		}
		dismiss();
	}
	
	/**
	 * 通过 ITelephony 接口拨打号码
	 * @param context
	 * @param number 
	 */
	private static void CallPhoneAidl(Context context,String number) throws Exception{ 
		// Looks up the hidden getITelephony method on the TelephonyManager's runtime class by
		// reflection and makes it accessible. The returned binder's call method is then invoked
		// with the package name and number; any reflection or remote failure propagates to the
		// caller.
		TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		Method getITelephony = Class.forName(mTelephonyManager.getClass().getName()).getDeclaredMethod("getITelephony", (Class[])null); 
		getITelephony.setAccessible(true); 
		ITelephony telephonyService = (ITelephony) getITelephony.invoke(mTelephonyManager, (Object[])null); //获取接口 
		telephonyService.call(context.getPackageName(), number); //拨打 
	} 

	/**
	 * 使用系统拨号呼叫
	 * 
	 * @param context
	 * @param number
	 */
	private static void callNumber(final Context context, String number) {
		// Copies PREF_INTERCEPT_SET_KEY into PREF_FIRST_INTERCEPT_KEY before the call is started,
		// so the copy is already in place when dialing begins.
		if (CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue
				(CallBackPreferencesWrapper.PREF_INTERCEPT_SET_KEY)) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, true);
		} else {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_FIRST_INTERCEPT_KEY, false);
		}
		
		try {
			// Uri.fromParts places the number as the scheme-specific part of a tel: URI and
			// encodes characters such as # that would otherwise be misread.
			Intent i = new Intent(Intent.ACTION_CALL);
			i.setData(Uri.fromParts("tel", number, null));
			// Sending the CALL intent through a PendingIntent; a failure is shown in a toast.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					i, 0);
			pendingIntent.send();
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.call_fail, number), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Public entry point that only delegates to callNumber.
	 */
	public static void SystemCall(Context context, String number) {
		callNumber(context, number);
	}
	
	
	/**
	 * Starts as true and stays true only if TelephonyManager has a public getSimStateGemini(int)
	 * and both calls, for slots 0 and 1, return without throwing. Any exception sets it to false,
	 * and the returned SIM states are ignored.
	 */
	public static boolean isDoubleTelephone(Context context) {
		boolean isGemini = true;
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			try {
				Method method = TelephonyManager.class.getMethod(
						"getSimStateGemini", int.class);
				method.invoke(telephonyManager, 0);
				method.invoke(telephonyManager, 1);
				isGemini = true;

			} catch (NoSuchMethodException e) {
				isGemini = false;
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				isGemini = false;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				isGemini = false;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				isGemini = false;
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			isGemini = false;
			e.printStackTrace();
		} catch (Exception e) {
			isGemini = false;
			e.printStackTrace();
		}
		return isGemini;
	}
	@Override
	public void onClick(View v) {
		// Toggling the box here fires onCheckedChanged, which persists the new state and updates
		// the drawable.
		switch (v.getId()) {
		case R.id.layout_settings_intercept:
			cbIntercept.setChecked(!cbIntercept.isChecked());
			break;
		case R.id.layout_settings_tc:
			cbTc.setChecked(!cbTc.isChecked());
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Writes IS_ENABLE for the intercept box and PREF_TC_KEY for the TC box, which are the
		// same keys initView reads.
		if (buttonView == cbIntercept) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.IS_ENABLE, isChecked);
			if (!isChecked) {
				cbIntercept.setButtonDrawable(R.drawable.checkbox_off);
			} else {
				cbIntercept.setButtonDrawable(R.drawable.checkbox_on);
			}
		} else if (buttonView == cbTc) {
			CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(
					CallBackPreferencesWrapper.PREF_TC_KEY, isChecked);
			if (!isChecked) {
				cbTc.setButtonDrawable(R.drawable.checkbox_off);
			} else {
				cbTc.setButtonDrawable(R.drawable.checkbox_on);
			}
		}
	}
}
