/*
 * Reads the Android contacts provider for a SIP dialer: contact photos, names, phone and SIP
 * addresses, the owner's profile, and lists or adapters of contacts filtered by a typed condition.
 * A search first goes through the phone filter URI in searchContact. When isCursorNull reports
 * that result empty, a LIKE query over the display names of phone rows and sip/csip IM rows takes
 * over. Both cursors name their columns display_name, data1 and contact_id, so one search adapter
 * can show either. Before results are listed or shown, StringTools.resetCache and then
 * StringTools.checkHanzi run on the condition, and the highlight spans come from StringTools.
 */
package talvimex.sip.contacts;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.csipsimple.models.CallerInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import talvimex.dingdang.R;
import talvimex.sip.ui.MyApplication;
import talvimex.sip.ui.TabHomeActivity;
import talvimex.sip.utils.StringTools;

/**
 * Contact access built on ContactsContract columns, with two inner adapters that bind list rows
 * and react to row and invite-button taps.
 */
public class ContactsUtils14 extends ContactsWrapper {

    /**
     * Column positions in PROJECTION_PHONE. Position 0 is Phone._ID. Position 6, the sort key, has
     * no constant and is read as a literal 6 in getContactsList.
     */
    public static final int CONTACT_ID_INDEX = 1;
    public static final int TYPE_INDEX = 2;
    public static final int NUMBER_INDEX = 3;
    public static final int LABEL_INDEX = 4;
    public static final int NAME_INDEX = 5;

    /**
     * Orders rows by the provider's primary sort key, using the collation of the device locale.
     */
    private static final String SORT_ORDER = Contacts.SORT_KEY_PRIMARY
            + " COLLATE LOCALIZED ASC";

    // Selected columns from the contacts database
    private static final String[] PROJECTION_PHONE = new String[]{
            Phone._ID, // 0
            Phone.CONTACT_ID, // 1
            Phone.TYPE, // 2
            Phone.NUMBER, // 3
            Phone.LABEL, // 4
            Phone.DISPLAY_NAME, // 5
            Phone.SORT_KEY_PRIMARY
    };

    /**
     * MIME type of the data rows that hold native SIP addresses; getPhoneNumbers queries it only
     * when the platform is Gingerbread or later.
     */
    private final static String GINGER_SIP_TYPE = "vnd.android.cursor.item/sip_address";

    /**
     * Decodes the contact photo stream for the URI. If there is no photo, or decoding yields null,
     * it falls back to the bitmap of the defaultResource drawable.
     */
    @Override
    public Bitmap getContactPhoto(Context ctxt, Uri uri,
                                        boolean hiRes, Integer defaultResource) {

        Bitmap img = null;
        // Try-with-resources closes the stream and also accepts a null stream; decodeStream then
        // returns null, so the fallback below runs.
        try (InputStream s = Contacts.openContactPhotoInputStream(ctxt.getContentResolver(), uri)) {
            img = BitmapFactory.decodeStream(s);
        } catch (IOException e) {
            // Only closing can fail here, once the photo is read.
        }
        if (img == null) {
            // The cast expects a bitmap drawable. defaultResource is unboxed here, so a null value
            // would throw.
            BitmapDrawable drawableBitmap = (BitmapDrawable) ctxt.getResources().getDrawable(defaultResource);
            if (drawableBitmap != null) {
                img = drawableBitmap.getBitmap();
            }
        }
        return img;
    }

    /**
     * Fills only the name, taken from the first Phone row of the contact. A contact with no phone
     * rows gives a ContactInfo whose name was never set.
     */
    @Override
    public ContactInfo getContactInfoById(Context ctxt, String id) {
        ContactInfo contactInfo = new ContactInfo();

        // Retrieve the display name of this contact
        Cursor pCur = ctxt.getContentResolver().query(Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + " = ?", new String[]{id}, null);

        if (pCur.moveToFirst()) {
            contactInfo.setName(pCur.getString(pCur.getColumnIndex(Phone.DISPLAY_NAME)));
        }
        pCur.close();

        return contactInfo;
    }

    @Override
    public ArrayList<PhoneInfo> getPhoneNumbers(Context ctxt, String id) {
        // Collects addresses in three passes, in this order: phone numbers with their type, IM
        // rows whose custom protocol is named sip, and native SIP address rows. Each cursor is
        // closed before the next query reuses pCur.
        ArrayList<PhoneInfo> phones = new ArrayList<PhoneInfo>();
        // First retrieve the phone numbers of this contact
        Cursor pCur = ctxt.getContentResolver().query(Phone.CONTENT_URI,
                null,
                Phone.CONTACT_ID + " = ?",
                new String[]{id},
                null);
        // Then loop on phone
        while (pCur.moveToNext()) {
            // Get values
            phones.add(new PhoneInfo(
                    pCur.getString(pCur.getColumnIndex(Phone.NUMBER)),
                    pCur.getString(pCur.getColumnIndex(Phone.TYPE))));
        }
        pCur.close();

        // Manage IM entries with the custom "sip" protocol
        pCur = ctxt.getContentResolver().query(Data.CONTENT_URI,
                null,
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[]{
                        id,
                        Im.CONTENT_ITEM_TYPE
                },
                null);
        while (pCur.moveToNext()) {
            // DATA5 holds the IM protocol. Only for the custom protocol does DATA6 carry a
            // protocol name. All other rows yield null and are skipped. The match is
            // case-insensitive.
            String protocol = pCur.getInt(pCur.getColumnIndex(Data.DATA5)) == Im.PROTOCOL_CUSTOM ? pCur.getString(pCur.getColumnIndex(Data.DATA6)) : null;
            if ("sip".equalsIgnoreCase(protocol)) {
                // IM rows keep the address in DATA1 and are tagged with type "sip", the same as
                // native SIP rows, so callers see one kind for both.
                phones.add(new PhoneInfo(
                        pCur.getString(pCur.getColumnIndex(Data.DATA1)),
                        "sip"));
            }
        }
        pCur.close();

        // Manage native sip addresses (Gingerbread and above)
        if (MyApplication.isCompatible(Build.VERSION_CODES.GINGERBREAD)) {
            pCur = ctxt.getContentResolver().query(Data.CONTENT_URI,
                    null,
                    Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                    new String[]{
                            id,
                            GINGER_SIP_TYPE
                    },
                    null);
            while (pCur.moveToNext()) {
                phones.add(new PhoneInfo(
                        pCur.getString(pCur.getColumnIndex(Data.DATA1)),
                        "sip"));
            }
            pCur.close();
        }

        return phones;
    }

    /**
     * Returns the provider's phone filter matches for the constraint, as rows shaped by
     * PROJECTION_PHONE and ordered by SORT_ORDER.
     */
    @Override
    public Cursor searchContact(Context ctxt, CharSequence constraint) {

        // For constraints that usefulAsDigits accepts, keypad letters are mapped to digits. For
        // example, "abc" becomes "222" and is kept, trimmed. "123" comes back unchanged, so phone
        // is reset to empty.
        String phone = "";
        String cons = null;
        if (constraint != null) {
            cons = constraint.toString();
            if (usefulAsDigits(cons)) {
                phone = PhoneNumberUtils.convertKeypadLettersToDigits(cons);
                if (phone.equals(cons)) {
                    phone = "";
                } else {
                    phone = phone.trim();
                }
            }
        }

        // The constraint is URL-encoded into the filter URI path, so spaces or slashes in it don't
        // split the path.
        Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI,
                Uri.encode(cons));

        Cursor phoneCursor = ctxt.getContentResolver().query(uri, PROJECTION_PHONE,
                null, null, SORT_ORDER);

        if (phone.length() > 0) {
            MatrixCursor translated = new MatrixCursor(PROJECTION_PHONE, 1);
            MatrixCursor.RowBuilder result = translated.newRow();
            result.add(-1);
            result.add(-1L);
            result.add(0);
            result.add(cons);
            result.add("\u00a0"); // This is not a breakable space.
            result.add(cons);
        }

        return phoneCursor;
    }

    /**
     * Finds data rows whose display name contains the condition anywhere. Only non-null phone
     * numbers and custom IM rows whose protocol name is exactly sip or csip are kept. In the
     * projection, 0 is _ID, 2 is DATA1, 3 is DISPLAY_NAME and 6 is SORT_KEY_PRIMARY;
     * getContactsList reads these by number.
     */
    public Cursor searchContactByChineseName(Activity ctxt, String condition) {
        Uri uri = Uri.withAppendedPath(Data.CONTENT_URI, "");
        String conditions = Data.DISPLAY_NAME + " LIKE ?";
        String[] projection = {Data._ID, Data.CONTACT_ID, Data.DATA1, Data.DISPLAY_NAME, Data.PHOTO_ID, Data.LOOKUP_KEY, Data.SORT_KEY_PRIMARY};

        // These fragments embed only constant MIME types and protocol values; the user's text
        // enters only through the bound LIKE argument.
        String isPhoneType = "(" + Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "' AND " + Data.DATA1 + " IS NOT NULL ) ";
        isPhoneType += " OR (" + Data.MIMETYPE + "='" + Im.CONTENT_ITEM_TYPE + "' "
                + " AND " + Data.DATA5 + "=" + Im.PROTOCOL_CUSTOM + " AND " + Data.DATA6 + "='sip')";
        isPhoneType += " OR (" + Data.MIMETYPE + "='" + Im.CONTENT_ITEM_TYPE + "' "
                + " AND " + Data.DATA5 + "=" + Im.PROTOCOL_CUSTOM + " AND " + Data.DATA6 + "='csip')";
        String query = Data.DISPLAY_NAME + " IS NOT NULL "
                + " AND (" + isPhoneType + ") "
                + " AND  ( " + conditions + " ) ";

        // The condition is wrapped in %, so "li" matches both "Wang Li" and "Lina". Any % or _
        // typed in it also acts as a LIKE wildcard. managedQuery lets the activity manage the
        // cursor's lifecycle.
        Cursor resCursor = ctxt.managedQuery(uri, projection, query, new String[]{"%" + condition + "%"}, Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
        return resCursor;
    }

    /**
     * A null or empty condition shows all contacts. Otherwise the phone filter search runs first.
     * When isCursorNull reports its cursor empty, that cursor is closed and the name search is
     * used instead.
     */
    @Override
    public SimpleCursorAdapter searchContactsAdapter(final Activity ctxt, int layout, int[] holders, String condition) {
        Cursor resCursor;
        SimpleCursorAdapter adapter;

        if (condition == null || condition.length() < 1) {
            adapter = getAllContactsAdapter(ctxt, layout, holders);
        } else {
            // Find by digits
            resCursor = searchContact(ctxt, condition);

            if (isCursorNull(resCursor)) {
                if (resCursor != null) {
                    resCursor.close();
                }
                // Find by Chinese Character
                resCursor = searchContactByChineseName(ctxt, condition);
            }

            // Called in this order before the adapter is built, the same as in getContactsList.
            StringTools.resetCache();
            StringTools.checkHanzi(condition);

            // Both search cursors call their columns display_name and data1 (Phone.NUMBER is
            // data1). These from-columns and the adapter's CONTACT_ID lookup therefore work with
            // either cursor.
            adapter = new SearchContactCursorAdapter(ctxt, layout, resCursor, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, holders, condition);
        }
        return adapter;
    }

    /**
     * Lists visible contacts that have at least one phone number, one row per contact, sorted by
     * display name.
     */
    @Override
    public SimpleCursorAdapter getAllContactsAdapter(Activity ctxt, int layout, int[] holders) {
        Cursor resCursor;
        SimpleCursorAdapter adapter;
        // List all contacts
        Uri uri = Contacts.CONTENT_URI;
        String[] projection = new String[]{Contacts._ID,
                Contacts.DISPLAY_NAME,};
        String selection = Contacts.IN_VISIBLE_GROUP + " = '1' and " + Contacts.HAS_PHONE_NUMBER + " = '1'";
        String[] selectionArgs = null;
        String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        resCursor = ctxt.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
        adapter = new ContactCursorAdapter(ctxt, layout, resCursor, new String[]{Contacts.DISPLAY_NAME}, holders);

        return adapter;
    }

    /**
     * Unlike the adapter query, this one has no visible-group filter and orders by sort key. Each
     * entry has the keys id, name, number and the sort key column name. number is always empty
     * here, because only contact rows are read.
     */
    @Override
    public List<ContentValues> getAllContactsList(Activity ctxt) {
        // List all contacts
        Uri uri = Contacts.CONTENT_URI;
        String[] projection = new String[]{Contacts._ID,
                Contacts.DISPLAY_NAME,
                Contacts.SORT_KEY_PRIMARY
        };
        String selection = Contacts.HAS_PHONE_NUMBER + " = '1'";
        String[] selectionArgs = null;
        String sortOrder = Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";

        Cursor cursor = ctxt.managedQuery(uri, projection, selection, selectionArgs, sortOrder);

        List<ContentValues> list = new ArrayList<ContentValues>();
        // getCount and moveToFirst both guard the do-while, which reads a row before it moves on.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                ContentValues cv = new ContentValues();
                String id = cursor.getString(0);
                String name = cursor.getString(1);
                String number = "";
                String sortKey = cursor.getString(2);
                cv.put("id", id);
                cv.put("name", name);
                cv.put("number", number);
                cv.put(Contacts.SORT_KEY_PRIMARY, sortKey);
                list.add(cv);
            } while (cursor.moveToNext());
        }

        return list;
    }

    /**
     * Returns the id of the first contact with a phone number whose display name equals name
     * exactly, or "" when none matches. With duplicate names and no sort order, the provider
     * decides which one comes first.
     */
    @Override
    public String getContactIdByName(Context ctxt, String name) {
        Uri uri = Contacts.CONTENT_URI;
        String[] projection = new String[]{Contacts._ID,
                Contacts.DISPLAY_NAME,
        };
        String selection = Contacts.HAS_PHONE_NUMBER + " = '1' AND " + Contacts.DISPLAY_NAME + " = ?";
        String[] selectionArgs = new String[]{name};
        String sortOrder = null;

        Cursor cursor = ctxt.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        String id = "";
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        return id;
    }

    /**
     * Builds the same id/name/number/sort-key entries as getAllContactsList, but for a condition.
     * A blank condition, as judged by StringTools.isNull, lists all contacts. Otherwise the phone
     * filter search is used, with the name search as fallback when isCursorNull reports its cursor
     * empty.
     */
    @Override
    public List<ContentValues> getContactsList(Activity ctxt, String condition) {
        List<ContentValues> list;
        Cursor resCursor;

        if (StringTools.isNull(condition)) {
            list = getAllContactsList(ctxt);
        } else {
            list = new ArrayList<ContentValues>();
            // Find by digits
            resCursor = searchContact(ctxt, condition);

            if (!isCursorNull(resCursor)) {

                StringTools.resetCache();
                StringTools.checkHanzi(condition);

                if (resCursor != null && resCursor.getCount() > 0 && resCursor.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        String id = resCursor.getString(0);
                        String name = resCursor.getString(NAME_INDEX);
                        // Indexes follow PROJECTION_PHONE, where 6 is the sort key column. The
                        // number is trimmed so the prefix check sees its first real characters.
                        String number = resCursor.getString(NUMBER_INDEX).trim();
                        String sortKey = resCursor.getString(6);
                        // A leading "+86" is dropped, so "+8612345" is stored as "12345". Other
                        // numbers are stored unchanged.
                        if (number.startsWith("+86")) {
                            cv.put("id", id);
                            cv.put("name", name);
                            cv.put("number", number.substring(3));
                            cv.put(Phone.SORT_KEY_PRIMARY, sortKey);
                        } else {
                            cv.put("id", id);
                            cv.put("name", name);
                            cv.put("number", number);
                            cv.put(Phone.SORT_KEY_PRIMARY, sortKey);
                        }
                        list.add(cv);
                    } while (resCursor.moveToNext());
                }
                resCursor.close();
            } else {
                if (resCursor != null) {
                    resCursor.close();
                }
                // This cursor comes from the name search, whose columns 0, 3 and 6 are _ID,
                // DISPLAY_NAME and SORT_KEY_PRIMARY.
                resCursor = searchContactByChineseName(ctxt, condition);
                StringTools.resetCache();
                StringTools.checkHanzi(condition);
                if (resCursor != null && resCursor.getCount() > 0 && resCursor.moveToFirst()) {
                    do {
                        ContentValues cv = new ContentValues();
                        String id = resCursor.getString(0);
                        String name = resCursor.getString(3);
                        // DATA1 holds the phone number or IM address. It goes through
                        // StringTools.convertToCallPhoneNumber before the same "+86" handling as
                        // above.
                        String number = StringTools.convertToCallPhoneNumber(resCursor.getString(resCursor.getColumnIndex(Data.DATA1)));
                        String sortKey = resCursor.getString(6);
                        if (number.startsWith("+86")) {
                            cv.put("id", id);
                            cv.put("name", name);
                            cv.put("number", number.substring(3));
                            cv.put(Phone.SORT_KEY_PRIMARY, sortKey);
                        } else {
                            cv.put("id", id);
                            cv.put("name", name);
                            cv.put("number", number);
                            cv.put(Phone.SORT_KEY_PRIMARY, sortKey);
                        }
                        list.add(cv);
                    } while (resCursor.moveToNext());
                }
            }

        }
        return list;
    }

    /**
     * Both span helpers only delegate to StringTools.
     */
    @Override
    public SpannableStringBuilder getSpanNumberString(String number, String condition) {
        return StringTools.getSpanNumberString(number, condition);
    }

    @Override
    public SpannableStringBuilder getSpanNameString(String name, String condition) {
        return StringTools.getSpanNameString(name, condition);
    }

    /**
     * Reads the device owner's profile row and copies its name, id, photo id and photo URI into a
     * CallerInfo. With no profile row, the CallerInfo is returned as it was constructed.
     */
    @Override
    public CallerInfo findSelfInfo(Context ctxt) {
        CallerInfo callerInfo = new CallerInfo();

        String[] projection = new String[]{Phone._ID,
                Phone.DISPLAY_NAME,
                Phone.PHOTO_ID,
                Phone.PHOTO_URI
        };

        Cursor cursor = ctxt.getContentResolver().query(Profile.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Only the first profile row is read.
                    cursor.moveToFirst();

                    ContentValues cv = new ContentValues();
                    // Copying the row into ContentValues lets each field be checked for presence
                    // or null before it is used.
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);

                    // return values
                    callerInfo.contactExists = true;
                    if (cv.containsKey(Phone.DISPLAY_NAME)) {
                        callerInfo.name = cv.getAsString(Phone.DISPLAY_NAME);
                    }
                    if (cv.containsKey(Phone._ID)) {
                        callerInfo.personId = cv.getAsLong(Phone._ID);
                        // The profile id is appended to Contacts.CONTENT_URI; for example, id 42
                        // becomes the last path segment.
                        callerInfo.contactContentUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, callerInfo.personId);
                    }

                    if (cv.getAsLong(Phone.PHOTO_ID) != null) {
                        callerInfo.photoId = cv.getAsLong(Phone.PHOTO_ID);
                    }
                    if (cv.getAsString(Phone.PHOTO_URI) != null) {
                        callerInfo.photoUri = Uri.parse(cv.getAsString(Phone.PHOTO_URI));
                    }

                    // An empty display name is normalized to null, so callers need to test only
                    // for null.
                    if (callerInfo.name != null && callerInfo.name.length() == 0) {
                        callerInfo.name = null;
                    }
                }

            } catch (Exception e) {
                // Any failure while reading returns whatever was filled so far; the finally block
                // still closes the cursor before that return completes.
                return callerInfo;
            } finally {
                cursor.close();
            }
        }

        return callerInfo;
    }

    /**
     * Adapter for search results. It highlights the condition in the name and number, shows the
     * photo and offers an invite button. Tapping a row puts its shown number into the dialer.
     */
    private class SearchContactCursorAdapter extends SimpleCursorAdapter implements SectionIndexer, OnClickListener {
        private AlphabetIndexer alphaIndexer;
        private String condition;

        public SearchContactCursorAdapter(Context context, int layout, Cursor c,
                                          String[] from, int[] to, String condition) {
            super(context, layout, c, from, to);
            // Sections are a space followed by A to Z, taken from the first letter of the
            // display_name column.
            alphaIndexer = new AlphabetIndexer(c,
                    c.getColumnIndex(Phone.DISPLAY_NAME),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
            this.condition = condition;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // The row's tag is set to the contact id as a Long. The invite listener reads it back
            // from the button's parent, so the button must be a direct child of the row view.
            final Long contactId = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
            view.setTag(contactId);
            ImageView imageView = (ImageView) view.findViewById(R.id.contact_picture);
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            Bitmap bitmap = getContactPhoto(context, uri, false, R.drawable.placeholder_large);
            imageView.setImageBitmap(bitmap);

            // This text view belongs to the cursor row description
            TextView tvName = (TextView) view.findViewById(R.id.friend_name);
            tvName.setVisibility(View.VISIBLE);
            // Spaces are trimmed and removed before highlighting, so " Li Lei " is shown as
            // "LiLei".
            String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)).trim().replace(" ", "");
            SpannableStringBuilder name_style = StringTools.getSpanNameString(name, condition);
            tvName.setText(name_style);

            // This text view belongs to the cursor row description
            TextView tvNumber = (TextView) view.findViewById(R.id.friend_number);
            tvNumber.setVisibility(View.VISIBLE);
            // The number is converted by StringTools.convertToCallPhoneNumber before the condition
            // is highlighted in it. The row click later reads this shown text.
            String number = StringTools.convertToCallPhoneNumber(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
            SpannableStringBuilder number_style = StringTools.getSpanNumberString(number, condition);
            tvNumber.setText(number_style);

            // invite button
            view.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    Long contactId = (Long) parent.getTag();
                    // Resolves a number for the contact through the shared ContactsWrapper
                    // instance, then opens an SMS to it with the spread text.
                    ContactsWrapper.getInstance().treatContactPickerPositiveResult(context, contactId.toString(), new OnPhoneNumberSelected() {
                        @Override
                        public void onTrigger(String number) {
                            startSmsActivity(context, number, context.getString(R.string.sms_spread_text));
                        }
                    });
                }
            });

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            // bindView runs after this for the row and replaces this Integer tag with the Long
            // contact id.
            v.setTag(cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID)));
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public int getPositionForSection(int section) {
            return alphaIndexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return alphaIndexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            return alphaIndexer.getSections();
        }

        @Override
        public void onClick(View view) {
            TextView tvNumber = (TextView) view.findViewById(R.id.friend_number);
            // Passes the displayed, already converted number to the dialer tab.
            TabHomeActivity.setNumberToDial(tvNumber.getText().toString());
        }
    }

    /**
     * Adapter for the full contact list from getAllContactsAdapter. Rows show the name and photo,
     * with the number hidden. A row tap resolves the contact's number and opens the dialer with
     * it.
     */
    private class ContactCursorAdapter extends SimpleCursorAdapter implements SectionIndexer, OnClickListener {
        private AlphabetIndexer alphaIndexer;

        public ContactCursorAdapter(Context context, int layout, Cursor c,
                                    String[] from, int[] to) {
            super(context, layout, c, from, to);
            alphaIndexer = new AlphabetIndexer(c,
                    c.getColumnIndex(Contacts.DISPLAY_NAME),
                    " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
            // Contacts._ID is the contact id here, because this cursor holds contact rows, not
            // phone rows.
            final Long contactId = cursor.getLong(cursor.getColumnIndex(Contacts._ID));
            view.setTag(contactId);
            ImageView imageView = (ImageView) view.findViewById(R.id.contact_picture);
            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
            Bitmap bitmap = getContactPhoto(context, uri, false, R.drawable.placeholder_large);
            imageView.setImageBitmap(bitmap);

            TextView tvNumber = (TextView) view.findViewById(R.id.friend_number);
            // This cursor has no number column, so the number view is hidden.
            tvNumber.setVisibility(View.GONE);

            // invite button
            view.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View parent = (View) v.getParent();
                    Long contactId = (Long) parent.getTag();
                    ContactsWrapper.getInstance().treatContactPickerPositiveResult(context, contactId.toString(), new OnPhoneNumberSelected() {
                        @Override
                        public void onTrigger(String number) {
                            startSmsActivity(context, number, context.getString(R.string.sms_spread_text));
                        }
                    });
                }
            });
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);
            v.setTag(cursor.getInt(cursor.getColumnIndex(Contacts._ID)));
            v.setOnClickListener(this);
            return v;
        }

        @Override
        public int getPositionForSection(int section) {
            return alphaIndexer.getPositionForSection(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return alphaIndexer.getSectionForPosition(position);
        }

        @Override
        public Object[] getSections() {
            return alphaIndexer.getSections();
        }

        @Override
        public void onClick(View view) {
            // Reads the Long tag that bindView set. The number is chosen through
            // treatContactPickerPositiveResult and then handed to the dialer with no other fields.
            final Long contactId = (Long) view.getTag();
            Context c = view.getContext();

            ContactsWrapper.getInstance().treatContactPickerPositiveResult(c, contactId.toString(), new OnPhoneNumberSelected() {
                @Override
                public void onTrigger(String number) {
                    TabHomeActivity.getInstance().setAddressAndGoToDialer(number, null, null);
                }
            });
        }
    }
}
