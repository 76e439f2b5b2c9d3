/*
 * Stores black-list entries, white-list entries and blocked-call log entries in one SQLite
 * database. The three tables share id, contact id, name, number and created-at columns, and only
 * the log has a block-via column. addContact checks for an existing number through getContact
 * before inserting, so each list keeps one row per number while the log takes every call; missing
 * names and contact ids are filled in through Helper. getAllContacts reads a table newest first
 * into Contact objects, and the delete methods remove one row by id or every row. Each public
 * method opens the database and closes it before returning.
 */
package com.elnemex.call.blocker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnemex.call.blocker.models.Contact;
import com.elnemex.call.blocker.utils.Helper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * A new list is assigned on every getAllContacts call, so a list returned earlier is not
     * changed by later reads.
     */
    private ArrayList<Contact> contactsArrayList;
    private Context mContext;

    public DatabaseHelper(Context context) {
        // Given this version, SQLiteOpenHelper runs onCreate on first open and onUpgrade when the
        // version rises.
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // deleteContact removes rows by this autoincrement ID, not by number.
        String CREATE_BLACK_LIST_TABLE = "CREATE TABLE " + Constants.BLACK_LIST_TABLE_NAME + "("
                + Constants.KEY_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
                + Constants.CONTACT_ID + " TEXT,"
                + Constants.CONTACT_NAME + " TEXT,"
                + Constants.CONTACT_NUMBER + " TEXT,"
                + Constants.CREATED_AT + " TEXT" + ");";

        db.execSQL(CREATE_BLACK_LIST_TABLE);

        String CREATE_WHITE_LIST_TABLE = "CREATE TABLE " + Constants.WHITE_LIST_TABLE_NAME + "("
                + Constants.KEY_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
                + Constants.CONTACT_ID + " TEXT,"
                + Constants.CONTACT_NAME + " TEXT,"
                + Constants.CONTACT_NUMBER + " TEXT,"
                + Constants.CREATED_AT + " TEXT" + ");";

        db.execSQL(CREATE_WHITE_LIST_TABLE);

        // Only this table has block_via, which holds the label of the rule that blocked the call.
        String CREATE_CALL_LOGS_TABLE = "CREATE TABLE " + Constants.CALL_LOGS_TABLE_NAME + "("
                + Constants.KEY_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,"
                + Constants.CONTACT_ID + " TEXT,"
                + Constants.CONTACT_NAME + " TEXT,"
                + Constants.CONTACT_NUMBER + " TEXT,"
                + Constants.BLOCK_VIA + " TEXT,"
                + Constants.CREATED_AT + " TEXT" + ");";

        db.execSQL(CREATE_CALL_LOGS_TABLE);
    }

    /**
     * An upgrade discards all stored lists and logs instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + Constants.BLACK_LIST_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.WHITE_LIST_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.CALL_LOGS_TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Get Contact from tableName
     *
     * @param tableName: Table Name
     * @param number:    Contact Number
     * @return Cursor
     */
    private Cursor getContact(String tableName, String number) {
        // Spaces are removed on both sides of the comparison, so "555 123 4567" matches a stored
        // "5551234567"; dashes and other separators still have to match exactly.
        number = number.replaceAll("\\s+", "");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The number is bound as a parameter, but the table name is joined into the SQL, so
            // callers pass one of the Constants table names.
            cursor = db.rawQuery(
                    "SELECT * FROM " + tableName
                            + " WHERE REPLACE(" + Constants.CONTACT_NUMBER + ", ' ', '') = ?"
                            + " LIMIT 1", new String[]{number});

        } catch (SQLiteException ex) {
            ex.printStackTrace();
        }

        return cursor;
    }

    /**
     * Add Contact
     *
     * @param contact:   Blacklist Model
     * @param tableName: Table Name
     * @return Boolean
     */
    public boolean addContact(Contact contact, String tableName) {
        boolean result = false;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = getContact(tableName, contact.getNumber());

        // If a list table already holds the number, nothing is inserted and false is returned; the
        // call log table always inserts.
        if (cursor.getCount() != 0 && !tableName.equals(Constants.CALL_LOGS_TABLE_NAME)) {
            cursor.close();
            db.close();
        } else {
            cursor.close();
            ContentValues values = new ContentValues();

            // A null name is filled with the name Helper finds for the number.
            if (contact.getName() == null) {
                values.put(Constants.CONTACT_NAME, Helper.getContactName(contact.getNumber(), this.mContext));
            } else {
                values.put(Constants.CONTACT_NAME, contact.getName());
            }

            // A contact id of 0 counts as unset and is looked up from the number.
            if (contact.getC_ID() == 0) {
                values.put(Constants.CONTACT_ID, Helper.getContactIDFromNumber(contact.getNumber(), this.mContext));
            } else {
                values.put(Constants.CONTACT_ID, contact.getC_ID());
            }

            values.put(Constants.CONTACT_NUMBER, contact.getNumber());
            if (tableName.equals(Constants.CALL_LOGS_TABLE_NAME)) {
                values.put(Constants.BLOCK_VIA, contact.getBlockVia());
            }
            // Milliseconds are stored in a TEXT column, so the newest-first sort in getAllContacts
            // stays in time order only while every timestamp has the same number of digits.
            values.put(Constants.CREATED_AT, System.currentTimeMillis());
            // Inserting Row
            if ((db.insert(tableName, null, values)) > 0) {
                result = true;
            }

            db.close(); // Closing database connection
        }
        return result;
    }

    /**
     * Delete Contact
     *
     * @param contact    Contact to delete
     * @param tableName: Table Name
     * @return Boolean
     */
    public boolean deleteContact(Contact contact, String tableName) {
        boolean result;
        SQLiteDatabase db = this.getWritableDatabase();
        //delete Row
        result = db.delete(tableName,
                Constants.KEY_ID + " = ?", new String[]{String.valueOf(contact.getID())}) > 0;

        db.close(); // Closing database connection
        return result;

    }

    /**
     * Delete All Contacts
     *
     * @param tableName: Table Name
     * @return Boolean
     */
    public boolean deleteAllContacts(String tableName) {
        boolean result;
        SQLiteDatabase db = this.getWritableDatabase();
        //delete Row
        result = db.delete(tableName, null, null) > 0;
        db.close(); // Closing database connection
        return result;
    }


    /**
     * Get All Contacts
     *
     * @param tableName: Table Name
     * @return ArrayList
     */
    public ArrayList<Contact> getAllContacts(String tableName) {
        contactsArrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Select All Query
        String selectQuery = "SELECT * FROM " + tableName + " ORDER BY " + Constants.CREATED_AT + " DESC";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {

                Contact contact = new Contact();
                // Ids are read as strings and parsed into ints.
                contact.setID(Integer.valueOf(cursor.getString(cursor.getColumnIndex(Constants.KEY_ID))));
                contact.setC_ID(Integer.valueOf(cursor.getString(cursor.getColumnIndex(Constants.CONTACT_ID))));
                contact.setName(cursor.getString(cursor.getColumnIndex(Constants.CONTACT_NAME)));
                contact.setNumber(cursor.getString(cursor.getColumnIndex(Constants.CONTACT_NUMBER)));

                // Only the call log table has block_via, so list rows leave it unset.
                if (tableName.equals(Constants.CALL_LOGS_TABLE_NAME)) {
                    contact.setBlockVia(cursor.getString(cursor.getColumnIndex(Constants.BLOCK_VIA)));
                }
                contact.setCreatedAt(cursor.getString(cursor.getColumnIndex(Constants.CREATED_AT)));

                // Adding contact to list
                contactsArrayList.add(contact);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close(); // Closing database connection

        // return contact list
        return contactsArrayList;

    }
}
