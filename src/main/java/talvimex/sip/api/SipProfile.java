/*
 * Maps one SIP account between a row of the account content provider and a set of plain public
 * fields. getProfileFromDbId reads one row, found by appending the numeric id to the accounts URI,
 * and copies each column into a field. getDbContentValues goes the other way and builds the values
 * for an insert or update. The proxy list is kept in a single column joined by '|' and split again
 * on read.
 */
package talvimex.sip.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import talvimex.sip.utils.MyConfig;

/**
 * One SIP account as the account provider stores it.
 */
public class SipProfile {
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + MyConfig.AUTHORITY_NAME + "/accounts");
	/**
	 * Rows are addressed by appending the id to the collection URI, so this base is the accounts
	 * URI itself. For id 5 the query goes to the accounts URI followed by /5.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = ACCOUNT_URI;

	public static final String FIELD_ID = "id";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_WIZARD = "wizard";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";

	/**
	 * -1 marks an account that is not yet stored. getDbContentValues leaves the id column out in
	 * that case, so the provider assigns one.
	 */
	public long id = -1;
	public String display_name;
	public String wizard;
	public String acc_id;
	public String reg_uri;
	/**
	 * Kept in one column joined with '|'. The array {"a","b"} is stored as "a|b" and reads back as
	 * two entries.
	 */
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;

	/**
	 * @return the stored account with this id, or a new one with id -1 when there is none.
	 */
	public static SipProfile getProfileFromDbId(Context ctxt, long accountId, String[] projection) {
		SipProfile acc = new SipProfile();
		// A negative id never reaches the provider.
		if (accountId < 0) {
			return acc;
		}
		Cursor c = ctxt.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId), projection, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				ContentValues v = new ContentValues();
				// Copies the first row into ContentValues so each field is read by column name,
				// whatever order the projection gives.
				android.database.DatabaseUtils.cursorRowToContentValues(c, v);
				acc.id = v.getAsLong(FIELD_ID);
				acc.display_name = v.getAsString(FIELD_DISPLAY_NAME);
				acc.wizard = v.getAsString(FIELD_WIZARD);
				acc.acc_id = v.getAsString(FIELD_ACC_ID);
				acc.reg_uri = v.getAsString(FIELD_REG_URI);
				String proxy = v.getAsString(FIELD_PROXY);
				// split takes a regex, so the bar is escaped. A value with no bar gives a
				// one-element array.
				acc.proxies = proxy == null ? null : proxy.split("\\|");
				acc.realm = v.getAsString(FIELD_REALM);
				acc.username = v.getAsString(FIELD_USERNAME);
				acc.data = v.getAsString(FIELD_DATA);
				acc.scheme = v.getAsString(FIELD_SCHEME);
				acc.datatype = v.getAsInteger(FIELD_DATATYPE);
				acc.transport = v.getAsInteger(FIELD_TRANSPORT);
			}
			// The cursor is closed whether or not a row was found. With no row, the blank profile
			// is returned.
			c.close();
		}
		return acc;
	}

	public ContentValues getDbContentValues() {
		ContentValues v = new ContentValues();
		// The id is put only when it is known, so inserting a new profile lets the provider pick
		// the id.
		if (id >= 0) {
			v.put(FIELD_ID, id);
		}
		v.put(FIELD_DISPLAY_NAME, display_name);
		v.put(FIELD_WIZARD, wizard);
		v.put(FIELD_ACC_ID, acc_id);
		v.put(FIELD_REG_URI, reg_uri);
		v.put(FIELD_PROXY, proxies == null ? null : android.text.TextUtils.join("|", proxies));
		v.put(FIELD_REALM, realm);
		v.put(FIELD_USERNAME, username);
		v.put(FIELD_DATA, data);
		v.put(FIELD_SCHEME, scheme);
		v.put(FIELD_DATATYPE, datatype);
		v.put(FIELD_TRANSPORT, transport);
		return v;
	}
}
