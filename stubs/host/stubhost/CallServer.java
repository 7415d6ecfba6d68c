package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the app's server and for the phone-number place service, on loopback.
 *
 * The app posts commands to /api as "cmd=...&amp;param=k=v;k=v" and reads "0|text" (done) or
 * "1|reason" (refused). The server holds accounts (number, password, balance, validity), the
 * recharge cards, the calls each number placed and the passwords sent out; it starts from the
 * data files beside it (accounts.txt, cards.txt, places.txt, logo.png). Under /web/ it serves the
 * pages, the update and logo files and the APK. The place service answers the fixed address the
 * app names when the JVM's http.proxyHost/http.proxyPort point here (see {@link #useAsProxy()}).
 */
public class CallServer {

	public static class Account {
		public String password;
		public double balance;
		public String validity;
		public final List<String> calls = new ArrayList<String>();

		Account(String password, double balance, String validity) {
			this.password = password;
			this.balance = balance;
			this.validity = validity;
		}
	}

	public final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Card number to {password, type, value, "used" or ""}. */
	public final Map<String, String[]> cards = new HashMap<String, String[]>();
	/** Number prefix (7 digits, or an area code) to {province, city, carrier}. */
	private final Map<String, String[]> places = new HashMap<String, String[]>();
	/** Numbers whose password was sent to them. */
	public final List<String> passwordsSent = new ArrayList<String>();
	/** Numbers the place service was asked for. */
	public final List<String> placeQueries = new ArrayList<String>();
	public String useSip = "1";
	public String updateVersion = "1.1";
	public String logoVersion = "2";
	private final String regKey = System.getProperty("talvimex.reg.key", "local-reg-key");
	private final HttpServer http;

	/** Starts on the given loopback port, 0 for any free one. */
	public CallServer(int port) throws IOException {
		for (String[] a : data("accounts.txt")) {
			accounts.put(a[0], new Account(a[1], Double.parseDouble(a[2]), a[3]));
		}
		for (String[] c : data("cards.txt")) {
			cards.put(c[0], new String[] { c[1], c[2], c[3], "" });
		}
		for (String[] p : data("places.txt")) {
			places.put(p[0], new String[] { p[1], p[2], p.length > 3 ? p[3] : "" });
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/api", ex -> reply(ex, 200, "text/plain; charset=UTF-8", command(form(ex)).getBytes(StandardCharsets.UTF_8)));
		http.createContext("/web/", this::web);
		http.createContext("/cgi-bin/mobile/MobileQueryAttribution.cgi", this::place);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	/** Points the app's settings at this server. */
	public CallServer useAsServer() {
		System.setProperty("talvimex.server.url", base() + "api");
		System.setProperty("talvimex.sip.domain", "127.0.0.1");
		return this;
	}

	/** Sends the app's plain HTTP to outside hosts here, as a proxy; loopback stays direct. */
	public CallServer useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	public void stop() {
		http.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static List<String[]> data(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(CallServer.class.getResourceAsStream(name), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.startsWith("#") && line.trim().length() > 0) {
				rows.add(line.split(",", -1));
			}
		}
		in.close();
		return rows;
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** Carries out one command of the app; "k=v;k=v" parameters. */
	synchronized String command(Map<String, String> form) {
		String cmd = form.getOrDefault("cmd", "");
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : form.getOrDefault("param", "").split(";")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				p.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		if (cmd.equals("getconfig")) {
			return "0|use_sip=" + useSip + ";sip_address=127.0.0.1;[URL_1_CONFIG]main_url=" + base() + "web/;about_param=about;zifei_param=zifei;"
					+ "news_param=news;update_param=update.xml;help_param=help;";
		}
		if (cmd.equals("register")) {
			String number = p.getOrDefault("number", "");
			if (!md5(regKey + number).equals(p.get("key"))) {
				return "1|校验失败";
			}
			if (accounts.containsKey(number)) {
				return "1|该号码已注册";
			}
			accounts.put(number, new Account(p.get("pwd"), 0, ""));
			return "0|注册成功";
		}
		String user = p.containsKey("userid") ? p.get("userid") : p.getOrDefault("caller", "");
		Account acc = accounts.get(user);
		if (acc == null) {
			return "1|用户不存在";
		}
		switch (cmd) {
		case "login":
			return acc.password.equals(p.get("pwd")) ? "0|登录成功" : "1|密码错误";
		case "balance":
			return String.format(Locale.US, acc.validity.isEmpty() ? "0|%.4f" : "0|%.4f,%s", acc.balance, acc.validity);
		case "call":
			if (acc.balance <= 0) {
				return "1|余额不足";
			}
			acc.calls.add(p.get("callee"));
			return "0|正在回拨，请注意接听";
		case "getpwd":
			passwordsSent.add(user);
			return "0|密码已通过短信发送到" + user;
		case "changepwd":
			if (!acc.password.equals(p.get("oldpasswd"))) {
				return "1|原密码错误";
			}
			acc.password = p.get("passwd");
			return "0|密码修改成功";
		case "recharge":
			String[] card = cards.get(p.get("cardno"));
			if (card == null || !card[0].equals(p.get("cardpwd")) || !card[1].equals(p.get("rtype"))) {
				return "1|卡号或密码错误";
			}
			if (card[3].equals("used")) {
				return "1|该卡已使用";
			}
			if (!card[2].equals(p.get("money"))) {
				return "1|充值金额与卡面值不符";
			}
			card[3] = "used";
			acc.balance += Double.parseDouble(card[2]);
			return String.format(Locale.US, "0|充值成功，到账%s元，余额%.2f元", card[2], acc.balance);
		case "invite":
			return "0|我在用回拨电话打电话，接听即通话，又清晰又省钱。推荐人：" + user + "，下载：" + base() + "web/app.apk";
		default:
			return "1|未知命令";
		}
	}

	private void web(HttpExchange ex) throws IOException {
		String page = ex.getRequestURI().getPath().substring("/web/".length());
		String query = ex.getRequestURI().getQuery();
		String html = "text/html; charset=UTF-8";
		switch (page) {
		case "update.xml":
			reply(ex, 200, "text/xml; charset=UTF-8", ("<update><version>" + updateVersion + "</version><name>app-" + updateVersion + ".apk</name><url>"
					+ base() + "web/app.apk</url><description>新版本" + updateVersion + "\\n通话更清晰</description></update>").getBytes(StandardCharsets.UTF_8));
			return;
		case "logo.xml":
			reply(ex, 200, "text/xml; charset=UTF-8", ("<logo><version>" + logoVersion + "</version><url>" + base() + "web/logo.png</url></logo>")
					.getBytes(StandardCharsets.UTF_8));
			return;
		case "logo.png":
			reply(ex, 200, "image/png", readAll(CallServer.class.getResourceAsStream("logo.png")));
			return;
		case "app.apk":
			reply(ex, 200, "application/vnd.android.package-archive", ("APK " + updateVersion).getBytes(StandardCharsets.UTF_8));
			return;
		case "calllogs":
			Account acc;
			synchronized (this) {
				acc = accounts.get(query == null ? "" : query.replace("userid=", ""));
			}
			StringBuilder rows = new StringBuilder();
			if (acc != null) {
				for (String callee : acc.calls) {
					rows.append("<li>").append(callee).append("</li>");
				}
			}
			reply(ex, 200, html, page("通话详单", "<ul>" + rows + "</ul>"));
			return;
		}
		String[][] pages = { { "", "官方网站" }, { "about", "关于我们" }, { "zifei", "资费说明" }, { "news", "新闻" }, { "help", "帮助" }, { "systemnews", "系统公告" } };
		for (String[] p : pages) {
			if (p[0].equals(page)) {
				reply(ex, 200, html, page(p[1], "<p>" + p[1] + "</p>"));
				return;
			}
		}
		reply(ex, 404, html, page("404", "not found"));
	}

	private static byte[] page(String title, String body) {
		return ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** The place service: an XML reply in gb2312, found by the 7-digit prefix or the area code. */
	private void place(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getQuery();
		String number = query == null ? "" : query.replace("chgmobile=", "");
		String[] place;
		synchronized (this) {
			placeQueries.add(number);
			place = places.get(number.length() >= 7 ? number.substring(0, 7) : number);
			if (place == null && number.startsWith("0") && number.length() > 4) {
				place = places.containsKey(number.substring(0, 4)) ? places.get(number.substring(0, 4)) : places.get(number.substring(0, 3));
			}
		}
		String xml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><root><chgmobile>" + number + "</chgmobile>"
				+ (place == null ? "<retcode>1</retcode><retmsg>error</retmsg>"
						: "<province>" + place[0] + "</province><city>" + place[1] + "</city><supplier>" + place[2]
								+ "</supplier><retcode>0</retcode><retmsg>OK</retmsg>")
				+ "</root>";
		reply(ex, 200, "text/xml; charset=gb2312", xml.getBytes(Charset.forName("GB2312")));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
