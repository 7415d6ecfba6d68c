/*
 * Gives the app one shared way into the phone's contacts. getInstance creates a single
 * ContactsUtils14 on first use and returns that same object on every later call; the abstract
 * methods are what it supplies. The concrete helpers here work directly through the system
 * providers and intents: they look up a name by number, open the new-contact and SMS screens, and
 * turn a picked contact into one number. treatContactPickerPositiveResult builds on the abstract
 * getPhoneNumbers and calls the listener either at once or from a choice dialog.
 */
package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.widget.SimpleCursorAdapter;

import com.csipsimple.models.CallerInfo;

import java.util.ArrayList;
import java.util.List;

import talvimex.sip.ui.DialogChooseNumber;

/**
 * Access to the phone's contacts; getInstance gives the implementation for this Android version.
 */
public abstract class ContactsWrapper {
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static ContactsWrapper instance;

	public static ContactsWrapper getInstance() {
		if (instance == null) {
			instance = new ContactsUtils14();
		}
		return instance;
	}

	public abstract Bitmap getContactPhoto(Context ctxt, Uri uri, boolean hiRes, Integer defaultResource);

	public abstract ContactInfo getContactInfoById(Context ctxt, String id);

	public abstract ArrayList<PhoneInfo> getPhoneNumbers(Context ctxt, String id);

	public abstract Cursor searchContact(Context ctxt, CharSequence constraint);

	public abstract SimpleCursorAdapter searchContactsAdapter(Activity ctxt, int layout, int[] holders, String condition);

	public abstract SimpleCursorAdapter getAllContactsAdapter(Activity ctxt, int layout, int[] holders);

	public abstract List<ContentValues> getAllContactsList(Activity ctxt);

	public abstract String getContactIdByName(Context ctxt, String name);

	public abstract List<ContentValues> getContactsList(Activity ctxt, String condition);

	public abstract SpannableStringBuilder getSpanNumberString(String number, String condition);

	public abstract SpannableStringBuilder getSpanNameString(String name, String condition);

	public abstract CallerInfo findSelfInfo(Context ctxt);

	/**
	 * @return the display name of the contact holding this number, or "" when none does.
	 */
	public String getContactNameByNumber(Context ctxt, String number) {
		String name = "";
		if (number == null || number.length() == 0) {
			return name;
		}
		// The number is URI-encoded and appended to the phone lookup filter URI, so the provider
		// matches it as a phone number rather than as plain text. Only the first match's display
		// name is used.
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = ctxt.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}

	/** Opens the system's new-contact screen with the number filled in. */
	public void addContact(Context ctxt, String number) {
		Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		ctxt.startActivity(intent);
	}

	/** Opens an SMS draft to number (none when empty) holding text. */
	public void startSmsActivity(Context ctxt, String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text);
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK; the platform refuses the start without it.
		if (!(ctxt instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctxt.startActivity(intent);
	}

	/**
	 * Hands the contact's number to the listener; a contact with several numbers lets the user pick
	 * one first.
	 */
	public void treatContactPickerPositiveResult(Context ctxt, String contactId, final OnPhoneNumberSelected listener) {
		ArrayList<PhoneInfo> phones = getPhoneNumbers(ctxt, contactId);
		// With one number the listener is called directly and with several a chooser opens. A
		// contact with no numbers calls nothing.
		if (phones.size() == 1) {
			listener.onTrigger(phones.get(0).getNumber());
		} else if (phones.size() > 1) {
			ArrayList<String> numbers = new ArrayList<String>();
			for (PhoneInfo p : phones) {
				numbers.add(p.getNumber());
			}
			// The chosen item's text goes unchanged to the same listener as in the single-number
			// case.
			new DialogChooseNumber(ctxt, numbers, new DialogChooseNumber.DialogChooseNumberListener() {
				@Override
				public void onItemClick(String item) {
					listener.onTrigger(item);
				}
			}).show();
		}
	}

	public boolean isCursorNull(Cursor c) {
		// Treats a missing cursor and an empty one alike, so callers can test both with one call.
		return c == null || c.getCount() == 0;
	}

	/** Whether the text can be read as keypad input: only dialable characters and letters. */
	public boolean usefulAsDigits(CharSequence cons) {
		// Null or empty text never counts as digits.
		if (cons == null || cons.length() == 0) {
			return false;
		}
		for (int i = 0; i < cons.length(); i++) {
			char c = cons.charAt(i);
			// A character fails only if it is neither dialable (digits, *, #, + and the like) nor
			// an ASCII letter. For example, "ab#1" passes, while "a b" fails on the space.
			if (!PhoneNumberUtils.isDialable(c) && !(c >= 'a' && c <= 'z') && !(c >= 'A' && c <= 'Z')) {
				return false;
			}
		}
		return true;
	}

	public interface OnPhoneNumberSelected {
		void onTrigger(String number);
	}

	public static class PhoneInfo {
		private final String number;
		private final String type;

		public PhoneInfo(String number, String type) {
			this.number = number;
			this.type = type;
		}

		public String getNumber() {
			return number;
		}
	}

	public static class ContactInfo {
		private String name;

		public void setName(String name) {
			this.name = name;
		}
	}
}
