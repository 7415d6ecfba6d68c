/*
 * Serializable pair of a logo URL and a version string; getName takes the file name from the URL.
 */
package talvimex.sip.models;

import java.io.Serializable;

public class LogoInfo implements Serializable {

	private static final long serialVersionUID = 3125030585596655805L;
	private String url;
	private String version;

	/**
	 * Returns the text after the last '/' only when at least six characters follow it. For
	 * example, ".../logo.png" gives "logo.png", while ".../a.png" (five characters) gives null.
	 */
	public String getName() {
		if (url.lastIndexOf('/') > -1 && url.lastIndexOf('/') < url.length() - 6) {
			return url.substring(url.lastIndexOf('/') + 1, url.length());
		}
		return null;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
