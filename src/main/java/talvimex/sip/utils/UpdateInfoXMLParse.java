/*
 * readXml fetches the update address built by AbstractCallBack. readTags flattens the fetched XML
 * into a map from tag name to text, and XMLLogoStart uses the same helper.
 */
package talvimex.sip.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import talvimex.sip.models.UpdateInfo;

/**
 * Reads the server's update file:
 * &lt;update&gt;&lt;version/&gt;&lt;name/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/update&gt;.
 */
public class UpdateInfoXMLParse {

	public UpdateInfo readXml() throws Exception {
		Map<String, String> tags = readTags(AbstractCallBack.getInstance().getUpdateUrl());
		// The UpdateInfo argument order is version, description, url, name. Any missing tag yields
		// null.
		return new UpdateInfo(tags.get("version"), tags.get("description"), tags.get("url"), tags.get("name"));
	}

	/**
	 * Fetches an XML file and returns the text of each element by its tag name.
	 */
	static Map<String, String> readTags(String url) throws Exception {
		String xml = AbstractCallBack.getInstance().doGet(url, "UTF-8");
		if (xml == null) {
			// Raised when doGet returns null, that is, when the server cannot be reached or does
			// not reply with HTTP 200.
			throw new Exception("cannot read " + url);
		}
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Map<String, String> values = new HashMap<String, String>();
		String tag = null;
		// Nesting is ignored, and a tag name seen again overwrites its earlier value. Whitespace
		// right after a start tag is also stored; for example, a line break after the start tag of
		// update stores update as "".
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null) {
				values.put(tag, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				// Resetting the tag here means text that follows an end tag is not stored.
				tag = null;
			}
		}
		return values;
	}
}
