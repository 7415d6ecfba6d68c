/*
 * Wraps every request to the service backend: client configuration, login, callback calls,
 * balance, registration, recharge and password changes, plus a number-location lookup. Each
 * request method checks its inputs, sends one request through doPostCheck with a
 * semicolon-separated "key=value" parameter string, and turns the reply into a user-facing string
 * from the app resources. A reply that starts with "0|" counts as success; any other reply is
 * failure, and the text after "|" is shown as the reason. The init method writes the SIP switch
 * and SIP address to CallBackPreferencesWrapper, and can call MyConfig.saveAccount to rebuild the
 * SIP account.
 */
package talvimex.sip.utils;

import android.content.ContentValues;
import android.util.Log;

import talvimex.dingdang.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.models.AccountInfo;
import talvimex.sip.ui.ActivityLauncher;
import talvimex.sip.ui.MyApplication;

/**
 * 呼叫返回接口的实现类。
 * 说明:呼叫请求、登陆请求、注册请求、余额查询请求等交互由此类完成。
 */
public class MyCallBack extends AbstractCallBack{
	/**
	 * 获取服务端总入口地址。
	 * @return 返回服务端总入口地址。
	 */
	@Override
	public String getMainUrl(){
		INativeInterface iNative=new INativeInterface();
		// The entry URL comes from the native layer, keyed by the MD5 of the app's certificate
		// info, so it changes if the signing certificate changes.
		String url=iNative.getUrl(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
		return url;
	}
	/**
	 * 客户端初始化。
	 * @return 返回初始化成功或失败的标识。
	 */
	@Override
	public boolean init() {
		boolean ret=true;
		// An empty or missing configuration reply makes init return false, and nothing is stored.
		String config=doPostCheck("getconfig","");
		if(StringTools.isNull(config)){
			ret=false;
		}else{
			DBAdapter db=new DBAdapter(context);
			db.open();

			String separator=";";
			String flag_start="[URL_1_CONFIG]";
			String useSip=StringTools.getValue(config,"use_sip=",separator);
			String sipAddress=StringTools.getValue(config, "sip_address=", separator);
			Log.i("useSip","v:"+useSip+".");
			// When the flag is on, the SIP account is rebuilt only if a SIP address was sent, a
			// launcher activity exists, stored credentials are present and a first launch has
			// already succeeded.
			if(useSip.equals("1")){
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY, true);
				if(!StringTools.isNull(sipAddress)){
					CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_SIP_ADDR_KEY, sipAddress);
					// The address is read back from preferences after being written, so
					// saveAccount receives the stored value.
					String savedSipAddress=CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_SIP_ADDR_KEY);
					String username=CallBackPreferencesWrapper.getInstance().getPhoneNumber();
					String password=CallBackPreferencesWrapper.getInstance().getPassword();
					if(ActivityLauncher.getInstance()!=null
							&&(!StringTools.isNull(username))
							&&(!StringTools.isNull(password))
							&&CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_FIRST_LAUNCH_SUCCEEDED_ONCE_KEY)){
						MyConfig.saveAccount(ActivityLauncher.getInstance(), username, password,savedSipAddress);
					}

				}
			}else{
				CallBackPreferencesWrapper.getInstance().setPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_USE_SIP_KEY, false);
				// Turning SIP off saves an account with empty user, password and domain, which
				// makes buildAccount fall back to the native default domain.
				MyConfig.saveAccount(ActivityLauncher.getInstance(), "", "", "");
			}


			// Account settings are read only from the text after the "[URL_1_CONFIG]" marker. If
			// the marker is absent, the stored account is left as it was, and init still returns
			// true.
			int index=config.indexOf(flag_start);
			String accountConfig=null;
			AccountInfo acc=null;
			if(index>=0){
				accountConfig=config.substring(index+flag_start.length());
				acc=new AccountInfo();
				acc.setAccId(1);
				acc.setAccName("dindang");
				acc.setMainUrl(StringTools.getValue(accountConfig,"main_url=",separator));
				acc.setAboutParam(StringTools.getValue(accountConfig, "about_param=", separator));
				acc.setZifeiParam(StringTools.getValue(accountConfig, "zifei_param=", separator));
				acc.setNewsParam(StringTools.getValue(accountConfig, "news_param=", separator));
				acc.setUpdateParam(StringTools.getValue(accountConfig, "update_param=", separator));
				acc.setHelpParam(StringTools.getValue(accountConfig, "help_param=", separator));

				// Clearing before adding keeps a single stored account with id 1 after every
				// successful parse.
				db.clearAccount();
				db.addAccount(acc);
			}
			db.close();
		}
		return ret;
	}
	
	/**
	 * 用户登陆认证。
	 * @param number 登陆号码。
	 * @param password 登陆密码。
	 * @return 返回登陆是否成功的标识。
	 */
	@Override
	public String login(String number, String password) {
		String message="";
    	if(StringTools.isNull(number)||StringTools.isNull(password)){
    		message=context.getString(R.string.login_param_null);		
    	}else {
    		// The credentials travel as plain "userid=...;pwd=..." text in the request parameters.
    		String param=String.format("userid=%s;pwd=%s", number,password);
    		String result=doPostCheck("login",param);
        	if(result==null){
        		message=context.getString(R.string.login_http_get_error);
        	}else{
        		// The success test uses the trimmed reply, but the error reason is taken from the
        		// untrimmed result.
        		String str=result.trim();
        		String prefix="0|";
        		if(str.startsWith(prefix)){
        			message=context.getString(R.string.login_success);
        		}else{
        			String error=StringTools.getValue(result, "|","");
        			message=context.getString(R.string.login_fail,error);
        		}
        	}
    	}
		return message;
	}
	
	/**
	 * 拨打电话。
	 * @param caller 主叫号码。
	 * @param callee 被叫号码。
	 * @return 返回呼叫是否成功的标识。
	 */
	@Override
	public String call(String caller,String callee) {
		String message="";
		
		// The callee is normalised first and then prefixed with 9 or 0, depending on the
		// PREF_TC_KEY preference.
		callee=StringTools.convertToCallPhoneNumber(callee);
		if(CallBackPreferencesWrapper.getInstance().getPreferenceBooleanValue(CallBackPreferencesWrapper.PREF_TC_KEY)){
			callee=StringTools.Add9ToPhoneNumber(callee);
		}else{
			callee=StringTools.Add0ToPhoneNumber(callee);
		}
		
		if(StringTools.isNull(callee)){
			message=context.getString(R.string.call_param_null);
		}else{
			String lastKey=CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_MD5_KEY);
			// The key mixes caller, callee, the current millisecond time and the native sign key,
			// then hashes it with MD5. It is compared with the key saved by the previous call.
			String key= MD5.getMD5Str(caller+callee+System.currentTimeMillis()+iNative.getSignKey(MD5.getMD5Str(MyApplication.getInstance().getCertInfo())));
			if(key.equals(lastKey)){
				message=context.getString(R.string.call_fail,context.getString(R.string.call_fail_more));//重复呼叫提示。
			}else{
				// The key is saved before the request is sent, so it is recorded even when the
				// request fails.
				CallBackPreferencesWrapper.getInstance().setPreferenceStringValue(CallBackPreferencesWrapper.PREF_CALL_MD5_KEY, key);
				String param=String.format("caller=%s;callee=%s;key=%s", caller,callee,key);

				String result=doPostCheck("call",param);
				if(result==null){
					message=context.getString(R.string.call_http_get_error);
				}else{
					String str=result.trim();
					String prefix="0|";
					if(str.startsWith(prefix)){
						message=context.getString(R.string.call_success);
					}else{
						String error=StringTools.getValue(result, "|","");
						message=context.getString(R.string.call_fail, error);
					}
				}
			}
		}
		
		return message;
	}
	
	/**
	 * 获取账户余额。
	 * @param number 用户号码。
	 * @return 返回余额信息。
	 */
	@Override
	public String getBalance(String number) {
		String message="";
		
		if(StringTools.isNull(number)){
			message=context.getString(R.string.get_balance_param_null);
		}else{
			String param=String.format("userid=%s", number);
			String result=doPostCheck("balance",param);
			if(result==null){
				message=context.getString(R.string.get_balance_http_get_error);
			}else{
				String str=result.trim();
				String prefix="0|";
				if(str.startsWith(prefix)){
					// The prefix is stripped from str here, but the balance itself is read from
					// the full result by StringTools.getValue between "|" and ",".
					int index=str.indexOf(prefix);
					if(index>-1){
						str=str.substring(index+prefix.length());
					}
					
					String balance=StringTools.getValue(result, "|", ",");
					String flag=".";
					index=balance.indexOf(flag);
					// Cuts the balance to two decimals only when it has more digits. For example,
					// "12.3456" has the dot at 2 and length 7; 2 < 4, so it becomes "12.34".
					// "12.3" has the dot at 2 and length 4; 2 < 1 fails, so it is kept as it is.
					if(index> 0 && index < (balance.length()-3)){//保留两位小数
						balance=balance.substring(0, index+3);
					}
					message=context.getString(R.string.balance_success, balance);
				}else{
					String error=StringTools.getValue(result, "|", "");
					message=context.getString(R.string.get_balance_fail,error);
				}
			}
			
		}
		return message;
	}
	
	/**
	 * 获取账户余额。
	 * @param number 用户号码。
	 * @return 返回余额及逗号后的附加信息，以"|"分隔。
	 */
	@Override
	public String getBalanceOnly(String number) {
		String message="";
		
		if(StringTools.isNull(number)){
			message=context.getString(R.string.get_balance_param_null);
		}else{
			String param=String.format("userid=%s", number);
			String result=doPostCheck("balance",param);
			if(result==null){
				message=context.getString(R.string.get_balance_http_get_error);
			}else{
				String str=result.trim();
				String prefix="0|";
				if(str.startsWith(prefix)){
					String validity="";
					int index=str.indexOf(prefix);
					if(index>-1){
						str=str.substring(index+prefix.length());
					}
					
					String balance=StringTools.getValue(result, "|", ",");
					String flag=",";
					// Everything after the first comma of the stripped reply becomes the validity
					// text. Without a comma, the resource string R.string.no is used instead.
					index=str.indexOf(flag);
					if(index>-1){
						validity=str.substring(index+flag.length());
					}else{
						validity=context.getString(R.string.no);
					}
					flag=".";
					index=balance.indexOf(flag);
					if(index> 0 && index < (balance.length()-3)){//保留两位小数
						balance=balance.substring(0, index+3);
					}
					// Callers must split this result on "|": the balance comes first and the
					// validity text second.
					message=balance+"|"+validity;
				}else{
					String error=StringTools.getValue(result, "|", "");
					message=context.getString(R.string.get_balance_fail,error);
				}
			}
			
		}
		
		return message;
	}
	
	/**
	 * 用户注册。
	 * @param number 用户手机号码。
	 * @param pwd 登陆密码。
	 * @param aid 附加号码，可为空。
	 * @param refer 未使用。
	 * @return 返回是否成功的信息。
	 */
	@Override
	public String register(String number,String pwd,String aid,String refer) {
		String message="";

		if(StringTools.isNull(number)||StringTools.isNull(pwd)){
    		message=context.getString(R.string.register_param_null);		
    	}else {
    		// The registration key is the MD5 of the native registration key concatenated with the
    		// number. The refer argument is never sent.
    		String key_temp=iNative.getRegKey(MD5.getMD5Str(MyApplication.getInstance().getCertInfo()));
    		String key=MD5.getMD5Str(key_temp+number);
    		String param=String.format("number=%s;pwd=%s;aid=%s;key=%s", number,pwd,aid,key);

    		String result=doPostCheck("register",param);
        	if(result==null){
        		message=context.getString(R.string.register_http_get_error);
        	}else{
        		String str=result.trim();
        		String prefix="0|";
        		if(str.startsWith(prefix)){
        			message=context.getString(R.string.register_success);
        		}else{
        			String error=StringTools.getValue(result, "|","");
        			message=context.getString(R.string.register_fail,error);
        		}
        	}
    	}
		

		return message;
	}
	
	/**
	 * 用户充值。
	 * @param number 用户手机号码。
	 * @param recharge_card_code 充值卡号。
	 * @param recharge_card_password 充值卡密码。
	 * @param type 充值类型，如TELECOM、UNICOM、SXZ。
	 * @param money 充值额度。
	 * @return 返回是否成功的信息。
	 */
	@Override
	public String recharge(String number, String recharge_card_code,
			String recharge_card_password, String type, String money) {
		String message="";

		if(StringTools.isNull(number)
				||StringTools.isNull(recharge_card_code)
				||StringTools.isNull(recharge_card_password)
				||StringTools.isNull(type)
				||StringTools.isNull(money)){
    		message=context.getString(R.string.recharge_param_null);		
    	}else {
    		String param=String.format("userid=%s;cardno=%s;cardpwd=%s;rtype=%s;money=%s", number,recharge_card_code,recharge_card_password,type,money);

    		String result=doPostCheck("recharge",param);
        	if(result==null){
        		message=context.getString(R.string.recharge_http_get_error);
        	}else{
        		String str=result.trim();
        		String prefix="0|";
        		if(str.startsWith(prefix)){
        			// On success, the server's own text after "|" is returned rather than a fixed
        			// resource string. getPassword does the same.
        			message=StringTools.getValue(result, "|","");
        		}else{
        			String error=StringTools.getValue(result, "|","");
        			message=context.getString(R.string.recharge_fail,error);
        		}
        	}
    	}
		
		return message;
	}
	
	/**
	 * 获取密码。
	 * @param number 用户手机号码。
	 * @return 返回是否成功的信息。
	 */
	@Override
	public String getPassword(String number) {
		String message="";
    	
    	if(StringTools.isNull(number)){
    		message=context.getString(R.string.getpwd_param_null);		
    	}else {
    		String param=String.format("userid=%s", number);

    		String result=doPostCheck("getpwd",param);
        	if(result==null){
        		message=context.getString(R.string.getpwd_http_get_error);
        	}else{
        		String str=result.trim();
        		String prefix="0|";
        		if(str.startsWith(prefix)){
        			message=StringTools.getValue(result, "|","");
        		}else{
        			String error=StringTools.getValue(result, "|","");
        			message=context.getString(R.string.getpwd_fail,error);
        		}
        	}
    	}
		
		return message;
	}
	
	/**
	 * 更改密码。
	 * @param number 用户手机号码。
	 * @param oldPwd 原密码。
	 * @param pwd 更改的新密码。
	 * @return 返回是否更改成功的信息。
	 */
	@Override
	public String changePassword(String number,String oldPwd,String pwd) {
		String message="";
    	
    	if(StringTools.isNull(number)||StringTools.isNull(oldPwd)||StringTools.isNull(pwd)){
    		message=context.getString(R.string.change_pwd_param_null);		
    	}else {
    		String param=String.format("userid=%s;passwd=%s;oldpasswd=%s", number,pwd,oldPwd);

    		String result=doPostCheck("changepwd",param);
        	if(result==null){
        		message=context.getString(R.string.change_pwd_http_get_error);
        	}else{
        		String str=result.trim();
        		String prefix="0|";
        		if(str.startsWith(prefix)){
        			message=StringTools.getValue(result, "|","");
        			// The server text read on the line above is replaced by the fixed success
        			// string.
        			message=context.getString(R.string.change_pwd_success);
        		}else{
        			String error=StringTools.getValue(result, "|","");
        			message=context.getString(R.string.change_pwd_fail,error);
        		}
        	}
    	}
		return message;
	}

	
	/**
	 * 获取手机号码或固定电话归属地信息。
	 * @param phoneNumber 要获取归属地信息的号码，可以是手机号码及国内的固定电话号码。
	 * @return 返回其归属地信息文字串。
     *
     * 先到本地数据库查询是否已有记录，如果有则直接返回；
     * 否则通过网络查询，查询成功后把结果写入本地数据库。
	 */
	@Override
	public String getLocal(String phoneNumber) {
		String message="";
		// An empty number skips both the database and the network and returns "".
		if(StringTools.isNull(phoneNumber)){
			//号码为空时返回空串
		}else{
			DBAdapter db=new DBAdapter(context);
			db.open();
			String prefix=phoneNumber;
			// Mobile numbers are cached under their first seven characters.
			if(StringTools.isChinaMobilePhoneNumber(phoneNumber)){//手机号码
				prefix=prefix.substring(0, 7);
				message=db.getLocal(prefix);
			}else if(phoneNumber.startsWith("0") && phoneNumber.length() > 8){//确定是固定电话号码
				prefix=prefix.substring(0, 4);
				message=db.getLocal(prefix);
				if(StringTools.isNull(message)){//查询不到则用前三位再查询一次
					prefix=prefix.substring(0, 3);
					message=db.getLocal(prefix);
				}
			}
			db.close();
			// A cache hit returns at once; only a miss triggers the network query below.
			if(!StringTools.isNull(message)){
				return message;
			}
			String url=String.format("http://life.tenpay.com/cgi-bin/mobile/MobileQueryAttribution.cgi?chgmobile=%s",phoneNumber);
			// The reply is fetched in GB2312, passed through parseHtml, and then scanned for
			// retmsg, province, city and supplier tags.
			String result=doGet(url,"gb2312");
			result=parseHtml(result);
			if(result==null){
				 message="";
			}else{
				result=result.trim();
				String error="<retmsg>error</retmsg>";
				String flag="<retmsg>OK</retmsg>";
				if(result.indexOf(error)>-1){
					 message="";
				}else if(result.indexOf(flag)>-1){
					String province=StringTools.getValue(result, "<province>", "</province>");
					String city=StringTools.getValue(result, "<city>", "</city>");
					String supplier=StringTools.getValue(result, "<supplier>", "</supplier>");
					db.open();
					ContentValues cv=new ContentValues();
					// The cache key is recomputed the same way as for the lookup, except that
					// landlines are always stored under their four-character prefix.
					prefix=phoneNumber;
					if(StringTools.isChinaMobilePhoneNumber(prefix)){
						prefix=prefix.substring(0, 7);
					}else if(prefix.startsWith("0") && prefix.length() > 8){
						prefix=prefix.substring(0, 4);
					}
					cv.put(DBAdapter.local_projection[1],prefix);
					// Province, city and supplier are stored and returned joined with no
					// separator.
					cv.put(DBAdapter.local_projection[2],province+city+supplier);
					db.insertLocal(cv);
					db.close();
					message=province+city+supplier;
				}else{
					 message="";
				}
			}
		}
		return message;
	}
}
