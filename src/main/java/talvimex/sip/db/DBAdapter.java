/*
 * Owns the app's SQLite database of three tables and offers small read and write helpers over it.
 * DatabaseHelper creates the tables the first time the file is opened. Callers must call open
 * before any query or insert, because db stays null until then, and close afterwards. insertData
 * seeds the prefix table once from a raw resource of comma-separated lines and getLocal looks up a
 * place by prefix. The call log is only appended to, and the account table is cleared, rewritten
 * and then read back from its first row.
 */
package talvimex.sip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import talvimex.dingdang.R;
import talvimex.sip.models.AccountInfo;

/**
 * The app's own database: the number place table (prefix to place), the app's call log and the
 * account whose addresses the server's getconfig gives.
 */
public class DBAdapter {
	private static final String DB_NAME = "talvimex.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_LOCAL = "local";
	private static final String TABLE_CALLLOG = "calllog";
	private static final String TABLE_ACCOUNT = "account";

	/**
	 * Helpers index this array by position: 1 is the prefix and 2 is the place. getLocal also
	 * reads the place at cursor column 2.
	 */
	public static final String[] local_projection = { "_id", "prefix", "place" };
	/**
	 * getAccount reads the cursor by these positions, so reordering this array shifts the column
	 * each setter receives.
	 */
	private static final String[] account_projection = { "acc_id", "acc_name", "use_sip", "main_url", "about_param", "zifei_param",
			"news_param", "help_param", "update_param" };

	private final Context context;
	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Because prefix is UNIQUE, insertLocal can replace the place for an existing prefix
			// instead of adding a second row.
			db.execSQL("CREATE TABLE local (_id INTEGER PRIMARY KEY AUTOINCREMENT, prefix TEXT UNIQUE, place TEXT)");
			// "new" is quoted because NEW is an SQL keyword.
			db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numberlabel TEXT, numbertype INTEGER,"
					+ " date INTEGER, duration INTEGER, \"new\" INTEGER, number TEXT, type INTEGER)");
			db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, acc_id INTEGER, acc_name TEXT, use_sip INTEGER,"
					+ " main_url TEXT, about_param TEXT, zifei_param TEXT, news_param TEXT, help_param TEXT, update_param TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DBAdapter(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		// getWritableDatabase creates the file and runs onCreate on first use, so the tables exist
		// once this returns.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * Fills the place table from the data shipped with the app, the first time only.
	 */
	public void insertData() {
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds even when the table is
		// empty.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM local", null);
		c.moveToFirst();
		boolean empty = c.getInt(0) == 0;
		c.close();
		if (!empty) {
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.local_data), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.split(",");
				// A line "123,X" stores prefix 123 with place X. Lines with no comma or with more
				// than one are skipped.
				if (parts.length == 2) {
					ContentValues cv = new ContentValues();
					cv.put(local_projection[1], parts[0].trim());
					cv.put(local_projection[2], parts[1].trim());
					insertLocal(cv);
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the place stored for a number prefix, or "" when there is none.
	 */
	public String getLocal(String prefix) {
		Cursor c = db.query(TABLE_LOCAL, local_projection, local_projection[1] + " = ?", new String[] { prefix }, null, null, null);
		String place = c.moveToFirst() ? c.getString(2) : "";
		c.close();
		return place;
	}

	public long insertLocal(ContentValues cv) {
		// CONFLICT_REPLACE deletes the row with the same prefix and inserts the new one, so the
		// later value wins and the row gets a new _id.
		return db.insertWithOnConflict(TABLE_LOCAL, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public long insertCallLog(ContentValues cv) {
		return db.insert(TABLE_CALLLOG, null, cv);
	}

	/**
	 * Clearing before addAccount keeps a single account row. Otherwise getAccount, which orders by
	 * _id, would keep returning the oldest row.
	 */
	public void clearAccount() {
		db.delete(TABLE_ACCOUNT, null, null);
	}

	public long addAccount(AccountInfo acc) {
		ContentValues cv = new ContentValues();
		cv.put(account_projection[0], acc.getAccId());
		cv.put(account_projection[1], acc.getAccName());
		cv.put(account_projection[2], acc.getUseSip());
		cv.put(account_projection[3], acc.getMainUrl());
		cv.put(account_projection[4], acc.getAboutParam());
		cv.put(account_projection[5], acc.getZifeiParam());
		cv.put(account_projection[6], acc.getNewsParam());
		cv.put(account_projection[7], acc.getHelpParam());
		cv.put(account_projection[8], acc.getUpdateParam());
		return db.insert(TABLE_ACCOUNT, null, cv);
	}

	/**
	 * @return the stored account, or an empty one before the first getconfig.
	 */
	public AccountInfo getAccount() {
		AccountInfo acc = new AccountInfo();
		// Ordering by _id makes the first row the earliest one inserted.
		Cursor c = db.query(TABLE_ACCOUNT, account_projection, null, null, null, null, "_id");
		if (c.moveToFirst()) {
			acc.setAccId(c.getInt(0));
			acc.setAccName(c.getString(1));
			acc.setUseSip(c.getInt(2));
			acc.setMainUrl(c.getString(3));
			acc.setAboutParam(c.getString(4));
			acc.setZifeiParam(c.getString(5));
			acc.setNewsParam(c.getString(6));
			acc.setHelpParam(c.getString(7));
			acc.setUpdateParam(c.getString(8));
		}
		c.close();
		return acc;
	}
}
