package talvimex.sip.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import talvimex.dingdang.R;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.models.AccountInfo;
import talvimex.sip.ui.MyApplication;

/**
 * The server requests of the app. MyCallBack writes the commands and reads the replies; this class
 * carries them over HTTP and builds the web page addresses from the account that init() stored.
 */
public abstract class AbstractCallBack {

	/**
	 * Created on first use as MyCallBack and shared by every caller.
	 */
	private static AbstractCallBack instance;
	/**
	 * The application context, taken when the instance is made.
	 */
	protected Context context = MyApplication.getContext();
	protected INativeInterface iNative = new INativeInterface();

	public static AbstractCallBack getInstance() {
		if (instance == null) {
			instance = new MyCallBack();
		}
		return instance;
	}

	public abstract String getMainUrl();

	public abstract boolean init();

	public abstract String login(String number, String password);

	public abstract String call(String caller, String callee);

	public abstract String getBalance(String number);

	public abstract String getBalanceOnly(String number);

	public abstract String register(String number, String pwd, String aid, String refer);

	public abstract String recharge(String number, String recharge_card_code, String recharge_card_password, String type, String money);

	public abstract String getPassword(String number);

	public abstract String changePassword(String number, String oldPwd, String pwd);

	public abstract String getLocal(String phoneNumber);

	/**
	 * Posts one command with its "key=value;..." parameters to the server entry.
	 * @return the reply text, or null when the server cannot be reached or answers with an error.
	 */
	public String doPostCheck(String cmd, String param) {
		try {
			HttpURLConnection conn = open(getMainUrl());
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Both parts are form-encoded, so the '=' and ';' inside param arrive as %3D and %3B.
			// For example param "userid=1" is sent as "param=userid%3D1".
			String body = "cmd=" + URLEncoder.encode(cmd, "UTF-8") + "&param=" + URLEncoder.encode(param, "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// The reply is read as UTF-8, the same charset as the request.
			return read(conn, "UTF-8");
		} catch (Exception e) {
			// Any failure, a timeout included, comes back as null, the same as a non-200 reply.
			return null;
		}
	}

	/**
	 * @return the page at url decoded with charset, or null on failure.
	 */
	public String doGet(String url, String charset) {
		try {
			return read(open(url), charset);
		} catch (Exception e) {
			return null;
		}
	}

	/** Turns the entities of an HTML or XML reply back into characters. */
	public String parseHtml(String text) {
		if (text == null) {
			return null;
		}
		// &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/**
	 * @return the invitation text the server writes for this number, or the app's own one.
	 */
	public String getInvite(String number) {
		String result = doPostCheck("invite", String.format("userid=%s", number));
		// A success reply starts with "0|". Any other reply, or none, falls back to the built-in
		// text; "0|Join" gives "Join".
		if (result == null || !result.trim().startsWith("0|")) {
			return context.getString(R.string.sms_spread_text);
		}
		return StringTools.getValue(result, "|", "");
	}

	/**
	 * The main URL and the path are joined with no separator added.
	 */
	public String getCalllogsUrl() {
		return getAccount().getMainUrl() + "calllogs?userid=" + CallBackPreferencesWrapper.getInstance().getPhoneNumber();
	}

	public String getNewsUrl() {
		AccountInfo acc = getAccount();
		return acc.getMainUrl() + acc.getNewsParam();
	}

	public String getZifeiUrl() {
		AccountInfo acc = getAccount();
		return acc.getMainUrl() + acc.getZifeiParam();
	}

	public String getGuanwangUrl() {
		return getAccount().getMainUrl();
	}

	public String getAboutUrl() {
		AccountInfo acc = getAccount();
		return acc.getMainUrl() + acc.getAboutParam();
	}

	public String getHelpUrl() {
		AccountInfo acc = getAccount();
		return acc.getMainUrl() + acc.getHelpParam();
	}

	public String getSystemNewsUrl() {
		return getAccount().getMainUrl() + "systemnews";
	}

	public String getUpdateUrl() {
		AccountInfo acc = getAccount();
		return acc.getMainUrl() + acc.getUpdateParam();
	}

	public String getLogoUrl() {
		return getAccount().getMainUrl() + "logo.xml";
	}

	private AccountInfo getAccount() {
		// The database is opened and closed on each call, so every URL reflects the account stored
		// at that moment.
		DBAdapter db = new DBAdapter(context);
		db.open();
		AccountInfo acc = db.getAccount();
		db.close();
		return acc;
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s to connect, 15 s for each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestProperty("User-Agent", MyConfig.getUserAgent());
		return conn;
	}

	private static String read(HttpURLConnection conn, String charset) throws Exception {
		try {
			// Anything other than 200 counts as no reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), charset);
		} finally {
			// Disconnects on every path, including the non-200 return and read errors.
			conn.disconnect();
		}
	}
}
