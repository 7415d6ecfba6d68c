package talvimex.sip.models;

import java.io.Serializable;

/**
 * The newest version the server offers: its version name, notes, and the APK's address and file
 * name.
 */
public class UpdateInfo implements Serializable {

	/**
	 * Kept fixed so an instance serialized by one build still reads back in another with the same
	 * fields.
	 */
	private static final long serialVersionUID = 4622306510853219127L;
	private String version;
	private String description;
	private String url;
	private String name;

	public UpdateInfo(String version, String description, String url, String name) {
		this.version = version;
		this.description = description;
		this.url = url;
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}
