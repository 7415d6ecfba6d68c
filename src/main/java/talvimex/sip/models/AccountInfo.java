/*
 * Serializable holder for one account: an id, a name, a main URL, a useSip flag and several string
 * parameters, all read and written through plain getters and setters.
 */
package talvimex.sip.models;

import java.io.Serializable;

public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 6154366808042688857L;
	/**
	 * Starts at -1 and keeps that value until setAccId is called.
	 */
	private int accId = -1;
	/**
	 * Kept as an int rather than a boolean, and starts at 0.
	 */
	private int useSip = 0;
	/**
	 * All string fields start as empty strings, so the getters return "" until a setter stores
	 * another value, which may be null.
	 */
	private String accName = "";
	private String mainUrl = "";
	private String aboutParam = "";
	private String zifeiParam = "";
	private String newsParam = "";
	private String helpParam = "";
	private String updateParam = "";

	public int getAccId() {
		return accId;
	}

	public void setAccId(int accId) {
		this.accId = accId;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public int getUseSip() {
		return useSip;
	}

	public void setUseSip(int useSip) {
		this.useSip = useSip;
	}

	public String getAboutParam() {
		return aboutParam;
	}

	public void setAboutParam(String aboutParam) {
		this.aboutParam = aboutParam;
	}

	public String getZifeiParam() {
		return zifeiParam;
	}

	public void setZifeiParam(String zifeiParam) {
		this.zifeiParam = zifeiParam;
	}

	public String getNewsParam() {
		return newsParam;
	}

	public void setNewsParam(String newsParam) {
		this.newsParam = newsParam;
	}

	public String getUpdateParam() {
		return updateParam;
	}

	public void setUpdateParam(String updateParam) {
		this.updateParam = updateParam;
	}

	public String getHelpParam() {
		return helpParam;
	}

	public void setHelpParam(String helpParam) {
		this.helpParam = helpParam;
	}
}
