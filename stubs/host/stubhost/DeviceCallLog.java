package stubhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * STAND-IN for the phone's call log provider (content://call_log/calls), which Robolectric does
 * not have: one SQLite table with the columns the app reads and writes.
 */
public class DeviceCallLog extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, duration INTEGER, type INTEGER,"
				+ " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT)");
		return true;
	}

	/** Adds one call, as the phone does when a call ends. */
	public void add(String number, long date, long duration, int type, String name) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("date", date);
		v.put("duration", duration);
		v.put("type", type);
		v.put("name", name);
		db.insert("calls", null, v);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI is ignored: a URI with a call's id gives every row, unlike the call log
		// provider.
		return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("calls", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("calls", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
