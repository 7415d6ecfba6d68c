/*
 * Holds fixed build-time settings for the app and writes the single SIP account. The saveAccount
 * method finds the first stored account through the content resolver, or uses -1 when there is
 * none. It then loads a SipProfile for that id, fills it with buildAccount and applies
 * setMyDefaultParams. Finally it inserts or updates the profile and broadcasts a SIP service
 * restart request. The getters only return constants.
 */
package talvimex.sip.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.csipsimple.db.DBProvider;
import com.csipsimple.utils.PreferencesWrapper;

import talvimex.dingdang.R;
import talvimex.sip.api.SipProfile;
import talvimex.sip.ui.MyApplication;

/**
 * 全局配置参数类。
 */
public class MyConfig {
	
	/**
	 * Stored in the profile's wizard field by saveAccount.
	 */
	static public final String WIZARD_MY_TAG = "DDCALL";
	static public final String SOFT_NAME = "dingdangcall.sip";
	static public final String AUTHORITY_NAME = "dingdangcall.sip";
	/**
	 * The RECHARGE_TYPE constants below are values meant for the type argument of the recharge
	 * request.
	 */
	static public final String KEFU_NUMBER = "4001234567";
	static public final String RECHARGE_TYPE_DX = "TELECOM";
	static public final String RECHARGE_TYPE_LT = "UNICOM";
	static public final String RECHARGE_TYPE_SYSTEM = "SYSTEM";
	static public final String RECHARGE_TYPE_YD = "SXZ";
	private static final boolean useFirstLoginActivity = true;
	private static final boolean useMenuAbout = false;
	private static final boolean useMenuSettings = false;
	
	/**
	 * 配置是否使用LoginActivity，而不使用SIPSimple开源代码原来的账户配置方式
	 * @return 返回用哪种方式登陆的状态。
	 */
	static public boolean useFirstLoginActivity() {
		return useFirstLoginActivity;
	}
	/**
	 * 配置是否使用减少菜单的功能，如某些需要。
	 * false->使用全部。
	 * true->使用减少的。
	 * @return 返回是否仅配置菜单的状态。
	 */
	static public boolean useMenuSettings() {
		return useMenuSettings;
	}
	/**
	 * 配置是否使用菜单中的about功能，如某些需要。
	 * false->使用全部。
	 * true->使用减少的。
	 * @return 返回是否使用about的状态。
	 */
	static public boolean useMenuAbout() {
		return useMenuAbout;
	}
	
	/**
	 * 保存SIP帐户并请求重启SIP服务。
	 * @param activity 用于访问ContentResolver及发送广播的activity。
	 * @param user 登陆账户。
	 * @param pwd 登陆密码。
	 * @param domain 所使用sip服务器地址。
	 * 
	 */
	static public void saveAccount(Activity activity,String user,String pwd,String domain){
		
		//查询是否已存在帐户，若没有则插入，若有则更新相应帐户参数
		Cursor c = activity.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {SipProfile.FIELD_ID}, null, null, null);
		boolean needRestart = true;
		
		Long accountId = null;
		
		if( c != null ) {
			try {
				// Only the first row is used, so with several accounts the first one returned is
				// the one updated.
				if (c.getCount() > 0) {
					c.moveToFirst();
					accountId = c.getLong(c.getColumnIndex(SipProfile.FIELD_ID));
				}else{
					// The id -1 means no account exists. It is also used when the query returns
					// null or reading the cursor throws.
					accountId = -1L;
				}
			}catch (Exception e) {
			} finally {
				c.close();
			}
		}else{
			accountId = -1L;
		}
		
		PreferencesWrapper prefWrapper = new PreferencesWrapper(MyApplication.getContext());
		SipProfile acc = SipProfile.getProfileFromDbId(MyApplication.getContext(),accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
		// buildAccount changes the loaded profile in place and returns it. Its id is left
		// untouched, which is what decides between insert and update.
		acc = buildAccount(acc,user,pwd,domain);
		acc.wizard = WIZARD_MY_TAG;
		// The insert branch runs when the loaded profile has id -1. After the insert, the new row
		// id is read from the returned URI.
		if(acc.id == -1L){
			prefWrapper.startEditing();
			setMyDefaultParams(prefWrapper);
			prefWrapper.endEditing();
			Uri uri = activity.getContentResolver().insert(SipProfile.ACCOUNT_URI, acc.getDbContentValues());
			acc.id = ContentUris.parseId(uri);
		}else{
			prefWrapper.startEditing();
			setMyDefaultParams(prefWrapper);
			prefWrapper.endEditing();
			activity.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, acc.id), acc.getDbContentValues(), null, null);
		}

		// The flag is never cleared, so a restart broadcast follows every save.
		if(needRestart){
			Intent it = new Intent("dingdangcall.sip.service.ACTION_SIP_REQUEST_RESTART");
			activity.sendBroadcast(it);
		}
	}
	
	/**
	 * @param acc 操作的帐户。
	 * @param username 帐号。
	 * @param password 密码。
	 * @param domain 服务地址，为空时使用默认地址。
	 * @return 指定的帐户信息。
	 */
	static public SipProfile buildAccount(SipProfile acc,String username,String password,String domain) {
		// A null or empty domain falls back to the domain from the native layer.
		if(StringTools.isNull(domain)){
			INativeInterface ni=new INativeInterface();
			domain=ni.getDomain(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
		}
		acc.display_name = MyApplication.getContext().getString(R.string.app_name);
		// For user "alice" and domain "host", acc_id is "<sip:alice@host>", and both reg_uri and
		// the single proxy are "sip:host".
		acc.acc_id = "<sip:" + username + "@" + domain + ">";
		String regUri = "sip:" + domain;
		acc.reg_uri = regUri;
		acc.proxies = new String[] { regUri };
        acc.realm = "*";
        acc.username = username;
        // The password is kept in the profile's data field.
        acc.data = password;
        acc.scheme = "Digest";
        acc.datatype = 0;
        acc.transport = 1;
		return acc;
	}
	
	/**
	 * Applies fixed codec priorities for the "nb" and "wb" sets and turns off the per-network 3G,
	 * GPRS and EDGE flags. It turns on "use_anyway" for incoming and outgoing, and disables native
	 * dialer integration, the alternate unlocker and multiple calls. saveAccount calls it between
	 * startEditing and endEditing.
	 */
	static public void setMyDefaultParams(PreferencesWrapper prefWrapper) {
		//setCodecPriority
		prefWrapper.setCodecPriority("g729/8000/1", "nb", "245");
		prefWrapper.setCodecPriority("PCMA/8000/1", "nb", "208");
		prefWrapper.setCodecPriority("PCMU/8000/1", "nb", "207");
		
		prefWrapper.setCodecPriority("PCMA/8000/1", "wb", "245");
		prefWrapper.setCodecPriority("PCMU/8000/1", "wb", "244");
		prefWrapper.setCodecPriority("g729/8000/1", "wb", "243");
		
		prefWrapper.setPreferenceBooleanValue("integrate_with_native_dialer",false);
		prefWrapper.setPreferenceBooleanValue("use_3g_in",false);
		prefWrapper.setPreferenceBooleanValue("use_3g_out",false);
		prefWrapper.setPreferenceBooleanValue("use_gprs_in",false);
		prefWrapper.setPreferenceBooleanValue("use_gprs_out",false);
		prefWrapper.setPreferenceBooleanValue("use_edge_in",false);
		prefWrapper.setPreferenceBooleanValue("use_edge_out",false);
		
		
		prefWrapper.setPreferenceBooleanValue("use_anyway_in",true);
		prefWrapper.setPreferenceBooleanValue("use_anyway_out",true);
		
		prefWrapper.setPreferenceBooleanValue("use_alternate_unlocker",false);
		prefWrapper.setPreferenceBooleanValue("support_multiple_calls",false);
	}	
	
	/**
	 * 获取post时上传USER_AGENT的定义
	 * @return 返回定义值。
	 */
	static public String getUserAgent(){
		return "ddcall";
	}
	
	/**
	 * 获取存储SD上产生文件使用的文件夹
	 * @return 返回存放地址。
	 */
	static public String getSDCardFolder(){
		return "ddcall";
	}
	
	static public boolean showFirstSettingScreen() {
		return false;
	}
	
	/**
	 * 是否使用通话录音功能。
	 * @return 返回默认情况下是否支持录制通话录音的标识。
	 */
	static public boolean supportCallRecord() {
		return true;
	}
	
	/**
	 * 配置不使用多呼功能，即在已经正在通话中的时候主动插拨新号码，某些情景需要。
	 * @return 返回是否支持多呼的标识。
	 */
	static public boolean forceNoMultipleCalls() {
		return false;
	}

	static public String getSupportEmail() {
		return "support@callapp.example";
	}
	
}
