/*
 * Serves SIP accounts from a SQLite table at the accounts uri and at accounts/id. The where and
 * args helpers add the id filter together, with the id as the first argument. Query, update and
 * delete reject an unknown uri. Insert never checks its uri and answers with the new row id
 * appended to ACCOUNT_ID_URI_BASE. Every write notifies observers of the uri it was given.
 */
package com.csipsimple.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import talvimex.sip.api.SipProfile;
import talvimex.sip.utils.MyConfig;

/**
 * STAND-IN for the SIP library's account provider: SIP accounts in a SQLite table, served at
 * content://AUTHORITY_NAME/accounts and /accounts/id.
 */
public class DBProvider extends ContentProvider {
	public static final String[] ACCOUNT_FULL_PROJECTION = { SipProfile.FIELD_ID, SipProfile.FIELD_DISPLAY_NAME, SipProfile.FIELD_WIZARD,
			SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI, SipProfile.FIELD_PROXY, SipProfile.FIELD_REALM, SipProfile.FIELD_USERNAME,
			SipProfile.FIELD_DATA, SipProfile.FIELD_SCHEME, SipProfile.FIELD_DATATYPE, SipProfile.FIELD_TRANSPORT };
	private static final String TABLE = "accounts";
	private static final int ACCOUNTS = 1;
	private static final int ACCOUNT_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(MyConfig.AUTHORITY_NAME, TABLE, ACCOUNTS);
		MATCHER.addURI(MyConfig.AUTHORITY_NAME, TABLE + "/#", ACCOUNT_ID);
	}
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "sip_accounts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, wizard TEXT, acc_id TEXT,"
						+ " reg_uri TEXT, proxy TEXT, realm TEXT, username TEXT, data TEXT, scheme TEXT, datatype INTEGER, transport INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The selection, narrowed to the id that the uri names. */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case ACCOUNTS:
			return selection;
		case ACCOUNT_ID:
			String byId = SipProfile.FIELD_ID + " = ?";
			return selection == null ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	/** The selection's arguments, led by the id that the uri names. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) != ACCOUNT_ID) {
			return selectionArgs;
		}
		String[] byId = { String.valueOf(ContentUris.parseId(uri)) };
		return selectionArgs == null ? byId : DatabaseUtils.appendSelectionArgs(byId, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == ACCOUNT_ID ? "vnd.android.cursor.item/sip-account" : "vnd.android.cursor.dir/sip-account";
	}
}
