package stubhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the phone's contacts provider (com.android.contacts), which Robolectric does not
 * have: a SQLite "data" table of phone rows, and the contacts, phones, phone filter and phone
 * lookup views the app queries.
 */
public class DeviceContacts extends ContentProvider {
	private SQLiteDatabase db;
	private long nextContact = 1;
	/** The cursors of phone filter queries, in order. */
	public final List<Cursor> filtered = new ArrayList<Cursor>();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT,"
				+ " data3 TEXT, data5 INTEGER, data6 TEXT, display_name TEXT, sort_key TEXT, photo_id INTEGER, photo_uri TEXT, lookup TEXT)");
		db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, sort_key, '1' AS in_visible_group,"
				+ " CASE WHEN MAX(mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') THEN '1' ELSE '0' END AS has_phone_number FROM data GROUP BY contact_id");
		db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		return true;
	}

	/** Adds a contact with its mobile numbers (none: a name row alone); returns its id. */
	public long add(String name, String... numbers) {
		long id = nextContact++;
		for (String number : numbers.length == 0 ? new String[] { null } : numbers) {
			ContentValues v = new ContentValues();
			v.put("contact_id", id);
			v.put("mimetype", number == null ? StructuredName.CONTENT_ITEM_TYPE : Phone.CONTENT_ITEM_TYPE);
			v.put("data1", number == null ? name : number);
			v.put("data2", number == null ? name : String.valueOf(Phone.TYPE_MOBILE));
			v.put("display_name", name);
			v.put("sort_key", name);
			v.put("lookup", "lookup" + id);
			db.insert("data", null, v);
		}
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String table = path.get(0);
		if (table.equals("data") && path.size() > 1) {
			table = "phones";
			if (path.size() > 3 && path.get(2).equals("filter")) {
				String like = "%" + path.get(3) + "%";
				Cursor c = db.query(table, projection, "data1 LIKE ? OR display_name LIKE ?", new String[] { like, like }, null, null, sortOrder);
				filtered.add(c);
				return c;
			}
		} else if (table.equals("phone_lookup")) {
			// Lookup here needs data1 to equal the number exactly, unlike Android's PhoneLookup,
			// which matches numbers loosely.
			return db.query("phones", projection, "data1 = ?", new String[] { path.get(1) }, null, null, null);
		} else if (!table.equals("data") && !(table.equals("contacts") && path.size() == 1)) {
			return null;
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert, update and delete change nothing here, giving null or 0, unlike Android's
		// contacts provider, which writes rows.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
