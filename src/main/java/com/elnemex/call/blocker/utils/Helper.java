package com.elnemex.call.blocker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.elnemex.call.blocker.broadcasts.CallReceiver;

/**
 * Looks up the device's contacts by phone number.
 */
public class Helper {

    /**
     * The _ID of the first contact whose number matches, or 0 when there is none.
     */
    public static Long getContactIDFromNumber(String number, Context context) {
        long contactId = 0;
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
            cursor.close();
        }
        return contactId;
    }

    public static String getContactName(String number, Context context) {
        return CallReceiver.nameByNumber(number, context);
    }
}
