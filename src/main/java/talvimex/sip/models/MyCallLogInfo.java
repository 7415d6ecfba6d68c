/*
 * One call-log record that can be stored in the app's own database and, optionally, in the Android
 * system call log. Values come in through the constructors and setters, and insertCallLog then
 * writes them out. Both insert paths first replace cached_name with a contact lookup on the
 * number, so any name passed in is overwritten before it is stored.
 */
package talvimex.sip.models;

import android.content.ContentValues;
import android.content.Context;

import talvimex.sip.contacts.ContactsWrapper;
import talvimex.sip.db.DBAdapter;
import talvimex.sip.ui.MyApplication;

public class MyCallLogInfo {
	private Context context;

	private long _id;
	private String cached_name;
	private String cached_number_label;
	private int cached_number_type;
	private long date;
	private int duration;
	private int calls_new;
	private String number;
	private int type;

	/**
	 * The defaults describe an outgoing call of zero length, stamped with the current time, with
	 * an empty number and empty name strings.
	 */
	public MyCallLogInfo(Context context) {
		this.context = context;
		this.cached_name = "";
		this.cached_number_label = "";
		this.cached_number_type = 0;
		this.date = System.currentTimeMillis();
		this.duration = 0;
		this.calls_new = 0;
		this.number = "";
		this.type = android.provider.CallLog.Calls.OUTGOING_TYPE;
	}

	/**
	 * Stores every value as given; the context is used later for the database adapter and the
	 * content resolver.
	 */
	public MyCallLogInfo(Context context, String cached_name,
			String cached_number_label, int cached_number_type, long date,
			int duration, int calls_new, String number, int type) {
		this.context = context;
		this.cached_name = cached_name;
		this.cached_number_label = cached_number_label;
		this.cached_number_type = cached_number_type;
		this.date = date;
		this.duration = duration;
		this.calls_new = calls_new;
		this.number = number;
		this.type = type;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long id) {
		this._id = id;
	}

	public String getCached_name() {
		return cached_name;
	}

	public void setCached_name(String cached_name) {
		this.cached_name = cached_name;
	}

	public String getCached_number_label() {
		return cached_number_label;
	}

	public void setCached_number_label(String cached_number_label) {
		this.cached_number_label = cached_number_label;
	}

	public int getCached_number_type() {
		return cached_number_type;
	}

	public void setCached_number_type(int cached_number_type) {
		this.cached_number_type = cached_number_type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getCalls_new() {
		return calls_new;
	}

	public void setCalls_new(int calls_new) {
		this.calls_new = calls_new;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The private table is always written first; the system log insert follows only when
	 * bSystemCallLog is true, and it repeats the contact lookup.
	 */
	public void insertCallLog(boolean bSystemCallLog) {
		insertMyCallLog();
		if (bSystemCallLog)
			insertSystemCallLog();
	}

	private void insertMyCallLog() {
		// The lookup uses the application context rather than the stored context.
		cached_name = ContactsWrapper.getInstance().getContactNameByNumber(
				MyApplication.getContext(), number);
		// A fresh adapter is opened for this single insert and closed right after it.
		DBAdapter db = new DBAdapter(context);
		ContentValues value = new ContentValues();
		db.open();
		// These keys are the private table's own column names, which differ from the CallLog.Calls
		// constants used in insertSystemCallLog.
		value.put("name", cached_name);
		value.put("numberlabel", cached_number_label);
		value.put("numbertype", cached_number_type);
		value.put("date", date);
		value.put("duration", duration);
		value.put("new", calls_new);
		value.put("number", number);
		value.put("type", type);
		db.insertCallLog(value);
		db.close();
	}

	private void insertSystemCallLog() {
		cached_name = ContactsWrapper.getInstance().getContactNameByNumber(
				MyApplication.getContext(), number);
		ContentValues value = new ContentValues();
		// Writes the same values through the system call-log provider, which requires the app to
		// hold call-log write permission.
		value.put(android.provider.CallLog.Calls.CACHED_NAME, cached_name);
		value.put(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL,
				cached_number_label);
		value.put(android.provider.CallLog.Calls.CACHED_NUMBER_TYPE,
				cached_number_type);
		value.put(android.provider.CallLog.Calls.DATE, date);
		value.put(android.provider.CallLog.Calls.DURATION, duration);
		value.put(android.provider.CallLog.Calls.NEW, calls_new);
		value.put(android.provider.CallLog.Calls.NUMBER, number);
		value.put(android.provider.CallLog.Calls.TYPE, type);
		// The URI of the inserted row is ignored.
		context.getContentResolver().insert(
				android.provider.CallLog.Calls.CONTENT_URI, value);
	}
}
