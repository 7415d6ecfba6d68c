package talvimex.sip.utils;

/**
 * STAND-IN for the app's native library, which holds the server address, the SIP domain and the
 * signing keys. This replacement hides and decodes nothing: it returns the values of JVM settings
 * that point the app at the server stand-in on this machine. The key argument (the MD5 of the
 * app's certificate text) is not used here.
 */
public class INativeInterface {

	private static String setting(String name, String def) {
		return System.getProperty(name, def);
	}

	/** The server's command entry, setting talvimex.server.url. */
	public String getUrl(String key) {
		return setting("talvimex.server.url", "http://127.0.0.1:8960/api");
	}

	/** The SIP domain, setting talvimex.sip.domain. */
	public String getDomain(String key) {
		return setting("talvimex.sip.domain", "127.0.0.1");
	}

	/** The key that signs call requests, setting talvimex.sign.key. */
	public String getSignKey(String key) {
		return setting("talvimex.sign.key", "local-sign-key");
	}

	/** The key that signs registrations, setting talvimex.reg.key. */
	public String getRegKey(String key) {
		return setting("talvimex.reg.key", "local-reg-key");
	}
}
