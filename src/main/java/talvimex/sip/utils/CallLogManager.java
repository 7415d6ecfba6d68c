/*
 * Reads and deletes rows of the system call log through the ContentResolver, and turns a call-log
 * cursor into rows for a list view. The query methods share one seven-column projection and the
 * system default sort order. The list builders read the call type by column position 5, so they
 * rely on that projection. createSimpleAdapter takes a cursor and picks a builder: one row per
 * call, or one row per number with repeats counted into the name as "(2)", "(3)". Each row is a
 * map keyed by the LIST_ITEM_* constants, which the adapter binds to the views of one layout.
 */
package talvimex.sip.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import talvimex.dingdang.R;
import talvimex.sip.contacts.ContactsWrapper;

public class CallLogManager {
	
	/**
	 * These map keys are shared by the list builders and the adapter's from-array, so they must
	 * stay the same in both places.
	 */
	public static final String LIST_ITEM_NAME = "item_name";
	public static final String LIST_ITEM_NUMBER = "item_number";
	public static final String LIST_ITEM_TYPE = "item_type";
	public static final String LIST_ITEM_DATE = "item_date";
	public static final String LIST_ITEM_DURATION = "item_duration";
	
	private static final Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;

	
	/**
	 * 获取所有通话记录（不含私密号码和回拨来电号码）
	 */
	public static Cursor getAllCallLog(Context context){
		String[] logs_projection ={
				CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION
		};
		
		// If a callback incoming number is stored, it is excluded by exact match through a bound
		// argument. Numbers starting with '-' are excluded in both cases; deletePrivateCallLog
		// removes rows with that same pattern.
		String callBacknumber = CallBackPreferencesWrapper.getInstance().getPreferenceStringValue(CallBackPreferencesWrapper.PREF_INCOMING_NUMBER);
		String selection ="";
		String[] selectionArgs = null;
		if (!StringTools.isNull(callBacknumber)) {
			selection = CallLog.Calls.NUMBER + " NOT LIKE '-%' AND " + CallLog.Calls.NUMBER + " != ?";
			selectionArgs = new String[] { callBacknumber };
		}else{
			selection = CallLog.Calls.NUMBER + " NOT LIKE '-%' ";
		}
		
		// ContentResolver.query can return null, and the list builders check for that before
		// reading.
		Cursor	mCurCallLog = context.getContentResolver().query(
				CALLLOG_URI, logs_projection, selection, 
				selectionArgs,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		return mCurCallLog;
	}
	
	
	/**
	 * 按类型获取通话记录
	 */
	public static Cursor getCallLog(Context context, int type){
		String[] logs_projection ={	
				CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION
		};
		
		// type is an int, so it is concatenated straight into the clause. The '-' filter matches
		// getAllCallLog, but the stored callback number is not excluded here.
		String selection = CallLog.Calls.NUMBER + " NOT LIKE '-%' AND " + CallLog.Calls.TYPE + "=" + type;
		Cursor	mCurCallLog=  context.getContentResolver().query(
				CALLLOG_URI, 
				logs_projection, 
				selection, 
				null,
				CallLog.Calls.DEFAULT_SORT_ORDER);
		
		return mCurCallLog;
	}
	/**
	 * 根据selection获取通话记录
	 */
	public static Cursor getCallLog(Context context, String selection){
		String[] logs_projection ={	
				CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DATE,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				CallLog.Calls.DURATION
		};
		
		// selection is passed as given, with no bound arguments. A null selection returns every
		// row, including numbers starting with '-'.
		Cursor	cursor=  context.getContentResolver().query(CALLLOG_URI, logs_projection, selection,	null, CallLog.Calls.DEFAULT_SORT_ORDER);
		
		return cursor;
	}
	
	public static void deleteCallLog(Context context, String where, String[] selectionArgs) {
		// Each '?' in where is paired with selectionArgs in order, and both go to the provider
		// unchanged.
		context.getContentResolver().delete(CALLLOG_URI, where, selectionArgs);
	}
	
	
	/**
	 * 删除联系人的所有通话记录
	 */
	public static void deleteContactCallLogs(Context context,Long contactId){
		// contactId must be non-null, because toString is called on it.
		ArrayList<ContactsWrapper.PhoneInfo> numbers = ContactsWrapper.getInstance().getPhoneNumbers(context, contactId.toString());
		String selection = "";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		for(ContactsWrapper.PhoneInfo p : numbers){
			// For two numbers the clause becomes "number = ? OR number = ? OR  1 != 1". The
			// always-false tail closes the last OR. When there are no numbers, that tail alone
			// makes the delete match nothing.
			selection += CallLog.Calls.NUMBER + " = ? OR ";
			selectionArgs.add(String.valueOf(p.getNumber()));
		}
		
		selection += " 1 != 1";
		context.getContentResolver().delete(CALLLOG_URI, selection, selectionArgs.toArray(new String[0]));
	}
	
	public static void deletePrivateCallLog(Context context){
		String selection = CallLog.Calls.NUMBER + " LIKE '-%'";
		context.getContentResolver().delete(CALLLOG_URI, selection, null);
	}
	
	public static void deleteCallLog(Context context, String number){
		// String.valueOf turns a null number into the text "null", so the delete then matches only
		// that literal.
		context.getContentResolver().delete(CALLLOG_URI, CallLog.Calls.NUMBER + " = ?", new String[] { String.valueOf(number) });
	}
	
	public static void deleteAllCallLogs(Context context) {
		// A null where deletes every call-log row, including the '-' rows that the queries above
		// hide.
		context.getContentResolver().delete(CALLLOG_URI, null, null);
	}
	
	/**
	 * With sort true, rows are merged per number; with sort false, each call gets its own row.
	 * Both builders close the cursor, so it can't be read after this call.
	 */
	public static SimpleAdapter createSimpleAdapter(Context context, Cursor cursor,boolean sort){
		ArrayList<Map<String, Object>> listItem = null;
		if (sort) {
			listItem = createListSort(context, cursor);
		}else {
			listItem = createList(context, cursor);
		}
		
		// The from-keys and to-ids pair up by position. The type value is a drawable resource id,
		// which SimpleAdapter sets on the icon view.
		SimpleAdapter adapter = new SimpleAdapter(context, listItem, R.layout.call_log_entry2,
				new String[] {LIST_ITEM_NAME, LIST_ITEM_NUMBER, LIST_ITEM_TYPE, LIST_ITEM_DATE, LIST_ITEM_DURATION }, new int[] {
				R.id.call_log_name, R.id.call_log_number,
				R.id.call_log_type_icon, R.id.call_log_date, R.id.call_log_duration });
		
		return adapter;
	}
	
	/**
	 * 通话记录的过多的时候，加载部分通话记录
	 */
	public static SimpleAdapter createSimpleAdapter(Context context, Cursor cursor,boolean sort, int settingSize){
		ArrayList<Map<String, Object>> listItem = null;
		if (sort) {
			listItem = createListSort(context, cursor, settingSize);
		}else {
			listItem = createList(context, cursor);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(context, listItem, R.layout.call_log_entry2,
				new String[] {LIST_ITEM_NAME, LIST_ITEM_NUMBER, LIST_ITEM_TYPE, LIST_ITEM_DATE, LIST_ITEM_DURATION }, new int[] {
				R.id.call_log_name, R.id.call_log_number,
				R.id.call_log_type_icon, R.id.call_log_date, R.id.call_log_duration });
		
		return adapter;
	}
	
	public static ArrayList<Map<String, Object>> createListSort(Context context, Cursor log) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		// Holds the exact trimmed numbers that already have a row. A number seen again is merged
		// into its row instead of added.
		ArrayList<String> numbers = new ArrayList<String>();
		
		if ((log!=null)&&log.moveToFirst()){
			do {
				// A null NUMBER would make trim throw, so every row needs a number.
				String num = log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)).trim();
				
				if (!numbers.contains(num)){
					numbers.add(num);
					
					Map<String, Object> item = new HashMap<String, Object>();
					String name = log.getString(log.getColumnIndex(CallLog.Calls.CACHED_NAME));
					if (StringTools.isNull(name)) {
						name = num;
					}
					
					item.put(LIST_ITEM_NAME, name);
					
					
					item.put(LIST_ITEM_NUMBER, num);
					int type = 0;
					// Index 5 is TYPE in the shared projection. Reordering those columns breaks
					// this lookup.
					int inttype = Integer.parseInt(log.getString(5));
					String strdetail = null;
					switch (inttype) {
					case CallLog.Calls.INCOMING_TYPE:
						type = R.drawable.icon_incoming_call;
						strdetail = context.getString(R.string.text_incoming_call);
						break;
					case CallLog.Calls.OUTGOING_TYPE:
						type = R.drawable.icon_outgoing_call;
						strdetail = context.getString(R.string.text_outgoing_call);
						break;
					case CallLog.Calls.MISSED_TYPE:
						type = R.drawable.icon_missed_call;
						strdetail = context.getString(R.string.text_missed_call);
						break;
					// Unknown types get the generic icon but the missed-call label. The
					// zero-duration branch below then treats them like missed calls.
					default:
						type = R.drawable.icon_all_call;
						strdetail = context.getString(R.string.text_missed_call);
						break;
					}
					item.put(LIST_ITEM_TYPE, type);
					
					CharSequence strTime = DateUtils.getRelativeTimeSpanString(context, log.getLong(log.getColumnIndex(CallLog.Calls.DATE)), false);
					item.put(LIST_ITEM_DATE, strTime);
		
					
					long duration =  log.getLong(log.getColumnIndex(CallLog.Calls.DURATION));
					String stringTime = "";
					// For example, 3725 s gives 1 h, 125 / 60 = 2 min and 5 s. Exactly 3600 falls
					// to the minute branch as 60 min 0 s, and exactly 60 falls to the second
					// branch.
					if (duration > 3600) {
						stringTime = strdetail + context.getString(R.string.text_time_hour, duration/3600,duration%3600/60,duration%3600%60);
					}else if (duration > 60) {
						stringTime = strdetail + context.getString(R.string.text_time_minute, duration/60,duration%60);
					}else if (duration > 0) {
						stringTime = strdetail + context.getString(R.string.text_time_second, duration);
					}else{
						// With zero duration, missed and unknown types show only their label.
						// Incoming and outgoing calls show the no-duration text with no label
						// prefix.
						if (strdetail.equals(context.getString(R.string.text_missed_call))) {
							stringTime = strdetail;
						}else{
							stringTime = context.getString(R.string.text_time_no_second);
						}
					}
					
					item.put(LIST_ITEM_DURATION, stringTime);
					
					list.add(item);

				}else{
					// Merges into the first row whose number matches after Remove0ToPhoneNumber is
					// applied to both sides.
					for (Map<String, Object> m : list) {
						if (StringTools.Remove0ToPhoneNumber(m.get(LIST_ITEM_NUMBER).toString().trim()).equals(StringTools.Remove0ToPhoneNumber(num))) {
							String itemName = m.get(LIST_ITEM_NAME).toString();
							//如果相同的名字是带括号的
							if (itemName.indexOf("(") > -1 && itemName.indexOf(")") > -1 && itemName.lastIndexOf("(") < itemName.lastIndexOf(")")) {

								// A numeric count in the last brackets is bumped, so "Ann(2)"
								// becomes "Ann(3)". A cached name that itself ends in a bracketed
								// number is bumped the same way.
								String count = itemName.substring(itemName.lastIndexOf("(")+1, itemName.lastIndexOf(")"));
								try {
									int countint = Integer.parseInt(count);
									countint++;

									itemName = itemName.substring(0, itemName.lastIndexOf("(")) + "("+countint+")";
									m.put(LIST_ITEM_NAME, itemName);
									break;
								} catch (Exception e) {
									// 括号内不是数字，按第二条记录处理
								}

								
							}
							
							// Reached when there is no bracket pair or its content fails to parse.
							// "Ann" becomes "Ann(2)", and "Ann(x)" becomes "Ann(x)(2)".
							m.put(LIST_ITEM_NAME, itemName + "(2)");
							break;
						}
					}

				}
			
			}while(log.moveToNext());
		}
		
		if(log != null){
			// The cursor is closed here, so callers must not read it afterwards.
			log.close();
		}
		
		return list;
	}
	
	/**
	 * Merges rows the same way as the two-argument version, but stops after settingSize cursor
	 * rows and does not close the cursor.
	 */
	public static ArrayList<Map<String, Object>> createListSort(Context context, Cursor log, int settingSize) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		ArrayList<String> numbers = new ArrayList<String>();
		int loadSize = 0;
		if ((log!=null)&&log.moveToFirst()){
			do {
				// Counts cursor rows read, not list entries, so merged repeats also use up the
				// limit.
				loadSize ++;
				String num = log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)).trim();
				
				if (!numbers.contains(num)){
					numbers.add(num);
					
					Map<String, Object> item = new HashMap<String, Object>();
					String name = log.getString(log.getColumnIndex(CallLog.Calls.CACHED_NAME));
					if (StringTools.isNull(name)) {
						name = num;
					}
					
					item.put(LIST_ITEM_NAME, name);
					
					
					item.put(LIST_ITEM_NUMBER, num);
					int type = 0;
					int inttype = Integer.parseInt(log.getString(5));
					String strdetail = null;
					switch (inttype) {
					case CallLog.Calls.INCOMING_TYPE:
						type = R.drawable.icon_incoming_call;
						strdetail = context.getString(R.string.text_incoming_call);
						break;
					case CallLog.Calls.OUTGOING_TYPE:
						type = R.drawable.icon_outgoing_call;
						strdetail = context.getString(R.string.text_outgoing_call);
						break;
					case CallLog.Calls.MISSED_TYPE:
						type = R.drawable.icon_missed_call;
						strdetail = context.getString(R.string.text_missed_call);
						break;
					default:
						type = R.drawable.icon_all_call;
						strdetail = context.getString(R.string.text_missed_call);
						break;
					}
					item.put(LIST_ITEM_TYPE, type);
					
					CharSequence strTime = DateUtils.getRelativeTimeSpanString(context, log.getLong(log.getColumnIndex(CallLog.Calls.DATE)), false);
					item.put(LIST_ITEM_DATE, strTime);
		
					
					long duration =  log.getLong(log.getColumnIndex(CallLog.Calls.DURATION));
					String stringTime = "";
					if (duration > 3600) {
						stringTime = strdetail + context.getString(R.string.text_time_hour, duration/3600,duration%3600/60,duration%3600%60);
					}else if (duration > 60) {
						stringTime = strdetail + context.getString(R.string.text_time_minute, duration/60,duration%60);
					}else if (duration > 0) {
						stringTime = strdetail + context.getString(R.string.text_time_second, duration);
					}else{
						if (strdetail.equals(context.getString(R.string.text_missed_call))) {
							stringTime = strdetail;
						}else{
							stringTime = context.getString(R.string.text_time_no_second);
						}
					}
					
					item.put(LIST_ITEM_DURATION, stringTime);
					
					list.add(item);

				}else{
					for (Map<String, Object> m : list) {
						if (StringTools.Remove0ToPhoneNumber(m.get(LIST_ITEM_NUMBER).toString().trim()).equals(StringTools.Remove0ToPhoneNumber(num))) {
							String itemName = m.get(LIST_ITEM_NAME).toString();
							//如果相同的名字是带括号的
							if (itemName.indexOf("(") > -1 && itemName.indexOf(")") > -1 && itemName.lastIndexOf("(") < itemName.lastIndexOf(")")) {

								String count = itemName.substring(itemName.lastIndexOf("(")+1, itemName.lastIndexOf(")"));
								try {
									int countint = Integer.parseInt(count);
									countint++;

									itemName = itemName.substring(0, itemName.lastIndexOf("(")) + "("+countint+")";
									m.put(LIST_ITEM_NAME, itemName);
									break;
								} catch (Exception e) {
									// 括号内不是数字，按第二条记录处理
								}

								
							}
							
							m.put(LIST_ITEM_NAME, itemName + "(2)");
							break;
						}
					}

				}
			
			}while(log.moveToNext() && loadSize < settingSize);
		}
		
		
		return list;
	}
	
	/**
	 * Builds one row per call with no merging, and closes the cursor when done. Unlike the merging
	 * builders, it does not trim the number.
	 */
	private static ArrayList<Map<String, Object>> createList(Context context, Cursor log) {
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if ((log!=null)&&log.moveToFirst()){
			do {
				
				String num = log.getString(log.getColumnIndex(CallLog.Calls.NUMBER));
				Map<String, Object> item = new HashMap<String, Object>();

				String name = log.getString(log.getColumnIndex(CallLog.Calls.CACHED_NAME));
				if (StringTools.isNull(name)) {
					name = num;
				}else{
					// A cached name is shown with its number, for example "Ann(123)". A missing
					// name falls back to the bare number.
					name += "(" + num + ")";
				}
				item.put(LIST_ITEM_NAME, name);
				
				item.put(LIST_ITEM_NUMBER, num);
				int type = 0;
				int inttype = Integer.parseInt(log.getString(5));
				String strdetail = null;
				switch (inttype) {
				case CallLog.Calls.INCOMING_TYPE:
					type = R.drawable.icon_incoming_call;
					strdetail = context.getString(R.string.text_incoming_call);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					type = R.drawable.icon_outgoing_call;
					strdetail = context.getString(R.string.text_outgoing_call);
					break;
				case CallLog.Calls.MISSED_TYPE:
					type = R.drawable.icon_missed_call;
					strdetail = context.getString(R.string.text_missed_call);
					break;
				default:
					type = R.drawable.icon_all_call;
					strdetail = context.getString(R.string.text_missed_call);
					break;
				}
				item.put(LIST_ITEM_TYPE, type);
				
				
				CharSequence strTime = DateUtils.getRelativeTimeSpanString(context, log.getLong(log.getColumnIndex(CallLog.Calls.DATE)), false);
				item.put(LIST_ITEM_DATE, strTime);
	
				
				long duration =  log.getLong(log.getColumnIndex(CallLog.Calls.DURATION));
				String stringTime = "";
				if (duration > 3600) {
					stringTime = strdetail + context.getString(R.string.text_time_hour, duration/3600,duration%3600/60,duration%3600%60);
				}else if (duration > 60) {
					stringTime = strdetail + context.getString(R.string.text_time_minute, duration/60,duration%60);
				}else if (duration > 0) {
					stringTime = strdetail + context.getString(R.string.text_time_second, duration);
				}else{
					if (strdetail.equals(context.getString(R.string.text_missed_call))) {
						stringTime = strdetail;
					}else{
						stringTime = context.getString(R.string.text_time_no_second);
					}
				}
				
				item.put(LIST_ITEM_DURATION, stringTime);
				
				list.add(item);
			
			}while(log.moveToNext());
		}
		
		if(log != null){
			log.close();
		}
		
		return list;
	}

}
