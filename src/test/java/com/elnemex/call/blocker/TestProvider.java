/*
 * Each provider keeps its rows in a fresh in-memory table named rows, created from the column list
 * that register() receives, and add() inserts values by position so tests can chain calls. query()
 * chooses its behaviour from the first path segment. For phone_lookup it scans all rows for a
 * data1 number matching the last segment. For contacts it narrows to the _id in the last segment.
 * Any other path passes the caller's selection straight to the table. Inserts, updates and deletes
 * made through the provider change nothing.
 */
package com.elnemex.call.blocker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * Stands in for one of the device's providers (contacts, call log, SMS) on its real authority,
 * serving the rows a test adds from an in-memory table. For contacts, _id is the contact id and
 * data1, data2 are the phone number and its type, as ContactsContract names them.
 */
public class TestProvider extends ContentProvider {

    /**
     * SQLiteDatabase.create(null) gives an in-memory database, so rows never outlive this provider
     * object.
     */
    private final SQLiteDatabase db = SQLiteDatabase.create(null);

    static TestProvider register(String authority, String columns) {
        TestProvider provider = Robolectric.setupContentProvider(TestProvider.class, authority);
        provider.db.execSQL("CREATE TABLE rows (" + columns + ")");
        return provider;
    }

    /** The contacts provider, rows added by contact(). */
    static TestProvider contacts() {
        return register(ContactsContract.AUTHORITY,
                "_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER, contact_id INTEGER");
    }

    TestProvider contact(int id, String name, String number, int type) {
        // Passes id twice because it fills both _id and contact_id, in the order of the five
        // columns that contacts() declares.
        return add(id, name, number, type, id);
    }

    TestProvider add(Object... values) {
        // Builds one placeholder per value, so three values give ?,?,? and the values map onto the
        // table's columns by position. The count must equal the table's column count or SQLite
        // rejects the insert.
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < values.length; i++) {
            marks.append(",?");
        }
        db.execSQL("INSERT INTO rows VALUES (" + marks + ")", values);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPathSegments().get(0);
        if (path.equals("phone_lookup")) {
            MatrixCursor found = new MatrixCursor(projection);
            Cursor all = db.query("rows", null, null, null, null, null, null);
            while (all.moveToNext()) {
                // PhoneNumberUtils.compare treats a stored number and the looked-up number as
                // equal despite formatting differences, so a formatted entry still matches a plain
                // lookup.
                if (PhoneNumberUtils.compare(all.getString(all.getColumnIndex("data1")), uri.getLastPathSegment())) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = all.getString(all.getColumnIndex(projection[i]));
                    }
                    found.addRow(row);
                }
            }
            all.close();
            return found;
        }
        if (path.equals("contacts")) {
            // Replaces whatever selection the caller gave, so a URI ending in contacts/7 returns
            // only the row whose _id is 7.
            selection = "_id = ?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.query("rows", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
