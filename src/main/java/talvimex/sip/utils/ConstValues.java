/*
 * Holds the app's shared constants: three int codes for call modes, and string keys for broadcast
 * actions, intent extras and user data. Except for the broadcast permission, every string key is
 * built from getPrefix while the class initialises. The class can therefore load only after
 * MyApplication can supply its context and version.
 */
package talvimex.sip.utils;

import talvimex.dingdang.R;
import talvimex.sip.ui.MyApplication;

public class ConstValues {

	/**
	 * EXTRA环境common 变量
	 */
	public final static int CALL_SYSTEM = 10003;
	public final static int CALL_CALLBACK = 10004;
	public final static int CALL_VOIP = 10005;
	
	
	/**
	 * Builds "<app name>.<version name>.<version code>." and is evaluated once for each static
	 * field during class initialisation. The prefix carries the version, so every key built from
	 * it changes whenever the version does.
	 */
	public static final String getPrefix() {
		return MyApplication.getContext().getString(R.string.app_name)+"."+MyApplication.getInstance().getVersionName()+"."+MyApplication.getInstance().getVersionCode()+".";
	}
	
	/*
	 * Action
	 */
	public final static String ACTION_BOOT = getPrefix() + "action.boot";
	public final static String DATA_BOOT_STATUS = getPrefix() + "data.boot.status";
	public final static String DATA_FINISH = getPrefix() + "data.boot.finish";
	
	public final static String ACTION_EXIT = getPrefix() + "action.exit";
	
	/**
	 * The update action and its extras carry the version prefix, while the permission below is a
	 * fixed name that stays the same across versions.
	 */
	public final static String ACTION_UPDATE = getPrefix() + "action.update";
	/** Signature permission that a sender of the app's own broadcasts must hold. */
	public final static String PERMISSION_BROADCAST = "talvimex.dingdang.permission.BROADCAST";
	public final static String DATA_UPDATEINFO = getPrefix() + "data.update.info";
	public final static String DATA_UPDATE_SHOW_RESULT_DIALOG = getPrefix() + "data.update.show.result.dialog";
	
	public final static String ACTION_BALANCE = getPrefix() + "action.balance";
	public final static String DATA_BALANCE = getPrefix() + "data.balance";
	
	//余额AD
	public final static String ACTION_BALANCE_AD = getPrefix() + "action.balancead";
	public final static String DATA_BALANCE_AD = getPrefix() + "data.balancead";
	
	public final static String ACTION_LOGIN_AD = getPrefix() + "action.loginad";
	public final static String DATA_LOGIN_AD = getPrefix() + "data.loginad";
	
	public final static String BALANCE_VALUES = getPrefix() + "balance_values";
	
	/*
	 * 用户信息
	 */
	public final static String PREFS_USERNAME = getPrefix() + "username";
	/**
	 * These key strings differ between versions because the prefix holds the version. A value
	 * stored under one version's key is looked up under a different key by another version.
	 */
	public final static String PREFS_PASSWORD = getPrefix() + "password";
	public final static String DATA_MY_NUMBER = getPrefix() + "user.mynumber";
	public final static String DATA_CONTACT_NUMBER = getPrefix() + "user.contact.number";
	
	
	
	/**
	 * NEWS
	 */
	public final static String DATA_NEWS_TITLE = getPrefix() + "news.title";
	public final static String DATA_NEWS_CONTENT = getPrefix() + "news.content";
	public final static String DATA_NEWS_URL = getPrefix() + "news.url";
	
	/*
	 * registration data value
	 */
	
	public final static String ACTION_REGISTER = getPrefix() + "action.register";
	public final static String ACTION_REGISTER_DATA = getPrefix() + "action.register.data";
	public final static String ACTION_CALL_FINISH = getPrefix() + "action.call.finish";
	
	public final static String ACTION_REGISTER_CODE = getPrefix() + "action.registercode";
	public final static String ACTION_REGISTER_CODE_DATA = getPrefix() + "action.registercode.data";
	
	/**
	 * show web data
	 */
	public final static String DATA_WEB_TITLE = getPrefix() + "data.web.title";
	public final static String DATA_WEB_URL = getPrefix() + "data.web.url";
	
	
	/**
	 * SIP 拨打电话
	 */
	public final static String ACTION_JCSIP_CALL = getPrefix() + "action.jcsip.call";
	public final static String ACTION_JCSIP_CALL_DATA = getPrefix() + "action.jcsip.call.data";
	
	
	public final static String DATA_MONEY = getPrefix() + "data.money";
	public final static String DATA_MONEY_TYPE = getPrefix() + "data.moneytype";

}
