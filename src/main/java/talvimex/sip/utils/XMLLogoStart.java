/*
 * Fetches the logo file from the account's logo address through the shared readTags helper.
 * Missing tags come back as null, and a failed fetch throws.
 */
package talvimex.sip.utils;

import java.util.Map;

import talvimex.sip.models.LogoInfo;

/**
 * Reads the server's start logo file: &lt;logo&gt;&lt;version/&gt;&lt;url/&gt;&lt;/logo&gt;.
 */
public class XMLLogoStart {

	public LogoInfo readXml() throws Exception {
		Map<String, String> tags = UpdateInfoXMLParse.readTags(AbstractCallBack.getInstance().getLogoUrl());
		LogoInfo info = new LogoInfo();
		info.setVersion(tags.get("version"));
		info.setUrl(tags.get("url"));
		return info;
	}
}
