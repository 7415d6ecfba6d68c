/*
 * Hashes the UTF-8 bytes, treating null as an empty text.
 */
package talvimex.sip.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a text, as 32 lower-case hex digits.
 */
public class MD5 {

	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask maps byte -1 to 255, which prints as "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Returns an empty string on failure.
			return "";
		}
	}
}
