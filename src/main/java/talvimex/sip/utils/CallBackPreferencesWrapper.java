/*
 * Keeps the app's callback and SIP dialing settings in the default SharedPreferences, and answers
 * network and storage questions for the dialer. Typed getters go through two static default
 * tables, one for strings and one for booleans, so an unset key returns its listed default. Every
 * setter writes and commits at once. The network checks read the active connection from
 * ConnectivityManager. The folder helpers build a log directory under external storage or, failing
 * that, the cache directory.
 */
package talvimex.sip.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.csipsimple.utils.PreferencesWrapper;

import java.io.File;
import java.util.HashMap;

import talvimex.sip.ui.MyApplication;

/**
 * One shared instance holds the context, preferences, resolver and connectivity service, all taken
 * when it is constructed.
 */
public class CallBackPreferencesWrapper {

	/**
	 * Values stored under PREF_AUTO_ANSWER_TYPE_KEY; the default table starts it at the first
	 * type.
	 */
	public static final String AUTO_ANSWER_TYPE1 = "1";
	public static final String AUTO_ANSWER_TYPE2 = "2";
	
	// 回拨呼叫方式
	public static final String DIAL_FORWARD = "0";//转接
	/**
	 * The dial-mode codes are kept as strings because they are saved and read back through the
	 * string preference table.
	 */
	public static final String DIAL_CALLBACK = "1"; //回拨
	public static final String DIAL_USER = "2";//原生拨号
	public static final String DIAL_NETWORK = "3"; //基于网络回拨
	public static final String DIAL_USER_SYSTEM = "4"; //外拨方式（原生）
	
	// 回拨被叫方式
	public static final String ANSWER_AUTO = "0";
	/**
	 * Answer-mode codes saved under PREF_CALLBACK_ANSWER_KEY; the default is ANSWER_AUTO.
	 */
	public static final String ANSWER_USER = "1";
	
	//前缀 0：隐藏 9：显示
	public static final String TC_PREFIX_HIDE="0";
	/**
	 * Prefix codes kept as single-digit strings.
	 */
	public static final String TC_PREFIX_SHOW="9";
	
	/**
	 * Created lazily by getInstance and reused for the life of the process.
	 */
	protected static CallBackPreferencesWrapper instance = null;
	/**
	 * Field initializers run in declaration order, so context must stay above prefs, resolver and
	 * connectivityManager, which all read it during construction.
	 */
	private Context context = MyApplication.getContext();
	private SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(context);
	private ContentResolver resolver = context.getContentResolver();
    private ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    
    /**
     * Set only by startEditing and cleared by endEditing; the typed setters below open their own
     * editors and do not use it.
     */
    private SharedPreferences.Editor sharedEditor;
    /**
     * Creates the instance on the first call, which needs MyApplication.getContext() to be ready
     * by then. Later calls return the same object.
     */
    public static CallBackPreferencesWrapper getInstance() {
        if (instance == null) {
            instance = new CallBackPreferencesWrapper();
        }
        return instance;
    }
    
    /**
     * Protected so that callers go through getInstance, while a subclass can still extend the
     * class.
     */
    protected CallBackPreferencesWrapper() {
    }
	
	// 回拨呼叫方式 (0: 转接 1：回拨 2：原生拨号 3：基于网络回拨 4:原生外拨)
	public static final String PREF_CHOOSE_DIAL_KEY = "pref_choose_dial_key";
	
	/**
	 * Keeps a second dial-mode choice, with DIAL_USER_SYSTEM as its default.
	 */
	public static final String PREF_CHOOSE_DIAL_SYSTEM_KEY = "pref_choose_dial_system_key";
	
	// 回拨被叫方式(0:自动接听 1：用户接听)
	public static final String PREF_CALLBACK_ANSWER_KEY = "pref_choose_dialcallback_answer_key";

	
	//用户名
	public static final String PREF_USERNAME_KEY = "pref_username_key";
	
	//密码
	public static final String PREF_PASSWD_KEY = "pref_passwd_key";
	
	//用户开通的回拨号码
	public static final String PREF_CARD_NUMBER_KEY = "pref_card_number_key";
	
	//用户开启的回拨前缀
	public static final String PREF_PREFIX_KEY = "pref_prefix_key";
	
	//用户开启呼叫前是否播放提示
	public static final String PREF_PLAY_TIPS_KEY = "pref_play_tips_key";
	
	/**
	 * Reads the key directly with an empty default, bypassing the default table; that table also
	 * lists it as "".
	 */
	public String getPhoneNumber() {
		return prefs.getString(PREF_PHONE_NUMBER_KEY, "");
	}
	
	public void setPhoneNumber(String phone){
		setPreferenceStringValue(PREF_PHONE_NUMBER_KEY,phone);
	}
	
	public String getPassword() {
		return prefs.getString(PREF_PASSWD_KEY, "");
	}
	
	public void setPassword(String passwd){
		setPreferenceStringValue(PREF_PASSWD_KEY,passwd);
	}
	
	public String getUsername() {
		return prefs.getString(PREF_USERNAME_KEY, "");
	}
	
	public void setUsername(String uname){
		setPreferenceStringValue(PREF_USERNAME_KEY,uname);
	}
	
	
	
	
	//自动回拨
	public static final String PREF_AUTOSTART_KEY = "pref_autostart_key";
	
	
	
	/**
	 * Opens a fresh editor and replaces any editor left open, dropping it without a commit.
	 */
	public void startEditing(){
		sharedEditor =prefs.edit();
	}
	
	/**
	 * Commits and forgets the open editor, so calling it twice, or with no editor open, does
	 * nothing.
	 */
	public void endEditing(){
		if (sharedEditor != null) {
			sharedEditor.commit();
			sharedEditor = null;
        }
	}
	
	/**
	 * Returns true for any connected network, whatever its type. Wi-Fi and Ethernet differ only in
	 * writing a debug log line.
	 */
	public boolean isValidConnectionForOutgoing() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        
        if (ni != null) {
            int aType = ni.getType();
            if (ni.isConnected()) {
                if (aType == ConnectivityManager.TYPE_WIFI || aType == ConnectivityManager.TYPE_ETHERNET) {
                    Log.d(THIS_FILE, "We are valid for WIFI");
                    return true;
                }
                return true;
            }
        }
        return false;
    }
	
	 /**
	  * Decides whether SIP calls may go out on the current link, using the per-network switches
	  * held by the SIP library's PreferencesWrapper. That wrapper is built anew on each call while
	  * connected.
	  */
	 public boolean isValidConnectionForSipOutgoing() {
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

        if (ni != null) {
            int aType = ni.getType();
            if (ni.isConnected()) {
            	PreferencesWrapper sipwrap=new PreferencesWrapper(context);
            	
                // Wi-Fi and Ethernet both follow the single "use_wifi_out" switch.
                if (aType == ConnectivityManager.TYPE_WIFI || aType == ConnectivityManager.TYPE_ETHERNET) {
                    return sipwrap.getPreferenceBooleanValue("use_wifi_out");
                }
                // The SUPL..HIPRI range excludes the MMS mobile type. An MMS-only link falls
                // through to false.
                if (ni.isConnected() && (aType == ConnectivityManager.TYPE_MOBILE || (aType <= ConnectivityManager.TYPE_MOBILE_HIPRI && aType >= ConnectivityManager.TYPE_MOBILE_SUPL))) {
                    // EDGE and GPRS each have their own switch. Any other mobile subtype, such as
                    // UMTS, falls to "use_other_out".
                    int subType = ni.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                        return sipwrap.getPreferenceBooleanValue("use_edge_out");

                    }
                    if (subType == TelephonyManager.NETWORK_TYPE_GPRS) {
                        return sipwrap.getPreferenceBooleanValue("use_gprs_out");
                    }
                    
                    return sipwrap.getPreferenceBooleanValue("use_other_out");
                }
            }
        }
        // Returned when there is no active network, it is not connected, or its type matches none
        // of the checks above.
        return false;
    }
	 
	 public static final int NETWORK_NO = 0;	// 无网络
	 public static final int NETWORK_MOBILE = 1;// 移动网络
	 public static final int NETWORK_WIFI = 2;	// wifi网络
	 public static final int NETWORK_OTHER = 3; // 其他网络
	 /**
	  * Sorts the active connection into one of the four NETWORK_* codes. Wi-Fi and Ethernet give
	  * NETWORK_WIFI, plain mobile gives NETWORK_MOBILE, and every other connected type gives
	  * NETWORK_OTHER.
	  */
	 public int getNetWorkType() {
	        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
	        
	        if (ni != null) {
	            int aType = ni.getType();
	            if (ni.isConnected()) {
	                if (aType == ConnectivityManager.TYPE_WIFI || aType == ConnectivityManager.TYPE_ETHERNET) {
	                    Log.d(THIS_FILE, "We are valid for WIFI");
	                    return NETWORK_WIFI;
	                }
	                else if (aType == ConnectivityManager.TYPE_MOBILE && (ni.getSubtype() >= TelephonyManager.NETWORK_TYPE_UMTS
	                		||ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
	                		||ni.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
	                		||ni.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN)) {
	                	return NETWORK_MOBILE;
	                }
	                
	                // Mobile sub-types in the SUPL..HIPRI range get NETWORK_OTHER whether or not
	                // the subtype test passes, since both paths return the same code.
	                if (aType <= ConnectivityManager.TYPE_MOBILE_HIPRI && aType >= ConnectivityManager.TYPE_MOBILE_SUPL) {
	                	if(ni.getSubtype() >= TelephonyManager.NETWORK_TYPE_UMTS
	                    		||ni.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
	                    		||ni.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
	                    		||ni.getSubtype() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
		                	return NETWORK_OTHER;
		                }
	                }
	                return NETWORK_OTHER;
	            }
	        }
	        // Returned when there is no active network or it is not connected.
	        return NETWORK_NO;
	    }
	 
	 /**
	  * Looks up this app's own package with no extra flags. It returns null, after logging an
	  * error, if the package name cannot be resolved.
	  */
	 public static final PackageInfo getCurrentPackageInfos(Context ctx) {
	        PackageInfo pinfo = null;

	        try {
	            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            Log.e(THIS_FILE, "Impossible to find version of current package !!");
	        }
	        return pinfo;
	    }
	 
	 /**
	  * Default table for string preferences, filled by an instance initializer on an anonymous
	  * HashMap subclass. It can name keys declared further down because they are compile-time
	  * string constants, inlined before this initializer runs.
	  */
	 private static final HashMap<String, String> STRING_PREFS = new HashMap<String, String>() {
			// Declared because HashMap is Serializable, which gives the anonymous subclass a
			// version id.
			private static final long serialVersionUID = 1L;

		{
	            /** callback part */
	            put(PREF_USERNAME_KEY, "");
	            put(PREF_PASSWD_KEY, "");
	            put(PREF_CARD_NUMBER_KEY, "");
	            // 0:转接 1：回拨 2：原生拨号 4:原生外拨
	            put(PREF_CHOOSE_DIAL_KEY, DIAL_USER); //用户手动设置
	            put(PREF_CHOOSE_DIAL_SYSTEM_KEY,DIAL_USER_SYSTEM); //用户手动设置
	            put(PREF_CALLBACK_ANSWER_KEY, ANSWER_AUTO);
	            put(PREF_PREFIX_KEY,"");
	            
	            // The tone and vibrate modes default to "2", GENERIC_TYPE_PREVENT, so both are off
	            // until changed.
	            put(DIAL_PRESS_TONE_MODE, "2");
	            put(DIAL_PRESS_VIBRATE_MODE, "2");
	            put(PAY_ORDER, "");
	            put(PAY_ORDER_CMCC, "");
	            put(PAY_ORDER_UNICOM, "");
	            put(PAY_ORDER_TELCOM, "");
	            put(PREF_PHONE_NUMBER_KEY, "");
	            put(PREF_AUTO_ANSWER_TYPE_KEY, AUTO_ANSWER_TYPE1);
	            put(PREF_INCOMING_NUMBER, "");
	            
	            put(PREF_CALL_MD5_KEY, ""); // 是否呼叫一键认证登陆
	            put(PREF_USER_TYPE_KEY, USER_NORMAL);
	            
	            put(PREF_SIP_ADDR_KEY, ""); // SIP服务器地址
	            put(PREF_LOGO_START_ID_KEY, ""); // 是否显示logo与启动界面
	            // Stored as text but read as a number by getGsmIntegrationType.
	            put(GSM_INTEGRATION_TYPE, "1");
	        }
	    };

	    /**
	     * Default table for boolean preferences. A key missing here always reads as false through
	     * getPreferenceBooleanValue.
	     */
	    private static final HashMap<String, Boolean> BOOLEAN_PREFS = new HashMap<String, Boolean>() {
	        private static final long serialVersionUID = 1L;
	        {
	            // Call back part

	            put(IS_ENABLE, false);
	            put(IS_FRIST_RUN, true);
	            
	            put(INTEGRATE_WITH_CALLLOGS, true);

	            put(PREF_AUTOSTART_KEY, true);	    
	            
	            put(PREF_PLAY_TIPS_KEY, false);
	            put(PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY, false);
	            
	            put(PREF_FIRST_INTERCEPT_KEY, true); // 首次启动拦截服务
	            put(PREF_INTERCEPT_SET_KEY, false); // 拦截反转与启动拦截服务
	            
	            
	            put(PREF_TC_KEY,true);
	            
	            put(PREF_USE_SIP_KEY, true); // 选择sip
	            put(PREF_CALL_FAST_KEY, false); // 是否开启一键拨号，只限sip
	            put(PREF_INIT_DATA_KEY, false); // 是否初始化用户信息
	            put(PREF_ZHIBO_KEY, false); // 是否直播时间
	        }
	    };
	    
	    
	    /**
	     * Only keys listed in STRING_PREFS are read back. Any other key yields "" even if a value
	     * was saved under it.
	     */
	    private static String gPrefStringValue(SharedPreferences aPrefs, String key) {
	        if (STRING_PREFS.containsKey(key)) {
	            return aPrefs.getString(key, STRING_PREFS.get(key));
	        } else {
	            return "";
	        }
	    }
	    
	    /**
	     * Writes one value and commits it synchronously before returning.
	     */
	    public void setPreferenceStringValue(String key, String value){
	        SharedPreferences.Editor ed = prefs.edit();
	        ed.putString(key, value);
	        ed.commit();
	    }
	    
	    public String getPreferenceStringValue(String key) {
	        return gPrefStringValue(prefs,key);
	    }
	    
	    /**
	     * Mirrors gPrefStringValue: a listed key falls back to its table default, and an unlisted
	     * key gives false without reading storage.
	     */
	    private static Boolean gPrefBooleanValue(SharedPreferences aPrefs, String key) {
	        if (BOOLEAN_PREFS.containsKey(key)) {
	            return aPrefs.getBoolean(key, BOOLEAN_PREFS.get(key));
	        } else {
	            return false;
	        }
	    }
	    
	    /**
	     * Autoboxed value: passing null here would fail when it is unboxed for putBoolean.
	     */
	    public void setPreferenceBooleanValue(String key, Boolean value){
	        SharedPreferences.Editor ed = prefs.edit();
	        ed.putBoolean(key, value);
	        ed.commit();
	    }
	    
	    public Boolean getPreferenceBooleanValue(String key) {
	        return gPrefBooleanValue(prefs, key);
	    }
	    
	    /**
	     * Get current integer value of a given preference
	     * @param key the shared preference for which we want to get current value
	     * @return the value of preference resolved as an integer
	     */
	    public int getPreferenceIntegerValue(String key) {
	        // Parses the stored string. On a format error it parses the table default instead, so
	        // a stored "x" under DIAL_PRESS_TONE_MODE gives 2.
	        int value = 0;
	        try {
	            value = Integer.parseInt(getPreferenceStringValue(key));
	        } catch (NumberFormatException e) {
	            Log.e(THIS_FILE, "Invalid " + key + " format : expect a int");
	            value = Integer.parseInt(STRING_PREFS.get(key));
	        }
	        return value;
	    }
	    
	    /**
	     * Set the default value for all preferences.
	     */
	    public void resetAllDefaultValues() {
	        // Commits once per key. HashMap order is unspecified, so the writes happen in no fixed
	        // order.
	        for (String key : STRING_PREFS.keySet()) {
	            setPreferenceStringValue(key, STRING_PREFS.get(key));
	        }
	        for (String key : BOOLEAN_PREFS.keySet()) {
	            setPreferenceBooleanValue(key, BOOLEAN_PREFS.get(key));
	        }
	    }
	    
	    public static final int GENERIC_TYPE_AUTO = 0; // 跟随系统设置
	    public static final int GENERIC_TYPE_FORCE = 1; // 强制设置开
	    public static final int GENERIC_TYPE_PREVENT = 2; // 强制设置关
	    
	    public static final String DIAL_PRESS_TONE_MODE = "dial_press_tone_mode";
	    public static final String DIAL_PRESS_VIBRATE_MODE = "dial_press_vibrate_mode";
	    
	 // 提示音
	    public boolean dialPressTone() {
	        
	        // 0 follows the system DTMF setting, counted as on when that setting is absent. 1
	        // forces the tone on, 2 forces it off, and any other number gives false.
	        int val = getPreferenceIntegerValue(DIAL_PRESS_TONE_MODE);
	        switch (val) {
	            case GENERIC_TYPE_AUTO:
	                return (Settings.System.getInt(resolver,
	                        Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);
	            case GENERIC_TYPE_FORCE:
	                return true;
	            case GENERIC_TYPE_PREVENT:
	                return false;
	        }
	        return false;
	    }
	    
	    // 震动
	    public boolean dialPressVibrate() {
	        // Same three modes as dialPressTone, with the system haptic-feedback setting used for
	        // mode 0.
	        int val = getPreferenceIntegerValue(DIAL_PRESS_VIBRATE_MODE);
	        switch (val) {
	            case GENERIC_TYPE_AUTO:
	                return (Settings.System.getInt(resolver,
	                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1);
	            case GENERIC_TYPE_FORCE:
	                return true;
	            case GENERIC_TYPE_PREVENT:
	                return false;
	        }
	        return false;
	    }
	    
	    public boolean startIsDigit() {
	        // Reads its key directly rather than through the boolean table, so an unset key means
	        // the numeric dialer is used.
	        return !prefs.getBoolean("start_with_text_dialer", false);
	    }
	    
	    public static final String GSM_INTEGRATION_TYPE = "gsm_integration_type";
	    /**
	     * All of these are compile-time constants, which is why the static default tables above
	     * can already use them.
	     */
	    public static final String IS_ENABLE = "pre_is_enable", IS_FRIST_RUN="pre_is_frist_run",
	    		INTEGRATE_WITH_CALLLOGS = "integrate_with_native_calllogs",
	    		PAY_ORDER = "pre_pay_order",
	    		PAY_ORDER_CMCC = "pre_pay_order_cmcc",
	    		PAY_ORDER_UNICOM = "pre_pay_order_unicom",
	    		PAY_ORDER_TELCOM ="pre_pay_order_telcom",
	    		
	    		PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY = "first_launch_suceeded_once_key", // 首次启动调到注册界面
	    		PREF_FIRST_INTERCEPT_KEY = "first_intercept_key", // 首次启动拦截服务
	    		PREF_INTERCEPT_SET_KEY = "intercept_set_key", // 拦截反转与启动拦截服务
	    		PREF_PHONE_NUMBER_KEY = "pref_phone_number_key", // 手机号码
	    		PREF_AUTO_ANSWER_TYPE_KEY = "PREF_AUTO_ANSWER_TYPE_KEY",//自动接听类
	    		PREF_INCOMING_NUMBER = "pref_incoming_key", // 由后台获取的真实手机号
	    		
	    		PREF_CALL_MD5_KEY = "pref_call_md5_key",
	    		PREF_USER_TYPE_KEY = "PREF_USER_TYPE_KEY", // 是否是测试用户
	    		
	    		PREF_TC_KEY="pref_tc_key",
	    		PREF_USE_SIP_KEY = "PREF_USE_SIP_KEY",
	    		PREF_CALL_FAST_KEY = "PREF_CALL_FAST_KEY",
	    		PREF_INIT_DATA_KEY = "PREF_INIT_DATA_KEY", // 是否初始化用户信息
	    		PREF_ZHIBO_KEY = "PREF_ZHIBO_KEY", // 是否直播时间
	    		
	    		PREF_SIP_ADDR_KEY = "PREF_SIP_ADDR_KEY", // SIP服务器地址
	    		PREF_LOGO_START_ID_KEY = "PREF_LOGO_START_ID_KEY"; // 是否显示logo与启动界面
	    
	    public static final String USER_BETA = "beta";
	    public static final String USER_NORMAL = "normal";

	    public int getGsmIntegrationType() {
	        String prefsValue = getPreferenceStringValue(GSM_INTEGRATION_TYPE);
	        // Starts at 1 so that a value that fails to parse leaves 1. For example, "abc" logs an
	        // error and returns 1.
	        int value = 1;
	        try {
	            value = Integer.parseInt(prefsValue);
	        } catch (NumberFormatException e) {
	            Log.e(THIS_FILE, "Gsm type " + prefsValue + " not well formated");
	        }
	        return value;
	    }
	 
	    /**
	     * Log tag shared by the instance and static methods.
	     */
	    private static final String THIS_FILE = "CallBackPreferencesWrapper";
	    
	    private static File getStorageFolder(Context ctxt, boolean preferCache) {
	        File externalStorage = Environment.getExternalStorageDirectory();
	        File result = null;
	        // Uses the app cache directory when external storage is not writable or when the
	        // caller prefers the cache.
	        if(!externalStorage.canWrite() || preferCache) {
	            externalStorage = ctxt.getCacheDir();
	        }
	        // If the chosen directory is not writable either, result stays null and callers must
	        // handle that.
	        if (externalStorage.canWrite()) {
	            result = new File(externalStorage.getAbsolutePath() + File.separator + "CSipSimple");
	            if (!result.exists()) {
	                result.mkdirs();
	                Log.d(THIS_FILE, "Create directory " + result.getAbsolutePath());
	            }
	        }
	        
	        return result;
	    }
	    
	    /**
	     * Calls mkdirs each time, which has no effect once the folder exists. It passes on null
	     * when there is no writable base folder.
	     */
	    private static File getSubFolder(Context ctxt, String subfolder, boolean preferCache) {
	        File externalStorage = getStorageFolder(ctxt, preferCache);
	        File result = null;
	        if (externalStorage != null) {
	            result = new File(externalStorage.getAbsoluteFile() + File.separator + subfolder);
	            result.mkdirs();
	        }
	        return result;
	    }
	    
	    private static final String LOGS_FOLDER = "logs";
	    public static File getLogsFolder(Context ctxt) {
	        // Logs go under external storage when it is writable, and under the cache directory
	        // otherwise.
	        return getSubFolder(ctxt, LOGS_FOLDER, false);
	    }
	    
	    /**
	     * Deletes only the plain files directly inside the logs folder, leaving subdirectories and
	     * their contents in place. It does nothing when no logs folder is available.
	     */
	    public static void cleanLogsFiles(Context ctxt) {
	        File cacheFolder = getLogsFolder(ctxt);
	        if (cacheFolder != null) {
	            for (File child : cacheFolder.listFiles()) {
	                if (child.isFile()) {
	                    child.delete();
	                }
	            }
	        }
	    }

	    
	   
	    
	    
}
