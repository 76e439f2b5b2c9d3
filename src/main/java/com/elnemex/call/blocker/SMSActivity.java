package com.elnemex.call.blocker;

import android.database.Cursor;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;

import com.elnemex.call.blocker.models.Contact;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screen that lists the senders of the SMS inbox, one row per number, so the user can pick some
 * and add them to the list that the "TAB" extra names; all but the listing is ContactListActivity's.
 */
public class SMSActivity extends ContactListActivity {

    /**
     * Runs on the background task in place of the call log listing and builds a new list, which
     * the contacts field takes once the task is done.
     */
    @Override
    ArrayList<Contact> getCallLogsContacts() {
        ArrayList<Contact> contacts = new ArrayList<>();
        Cursor cursor = getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{Telephony.Sms.Inbox.ADDRESS, Telephony.Sms.Inbox.DATE}, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            String number = cursor.getString(0);
            boolean found = false;
            for (Contact c : contacts) {
                if (PhoneNumberUtils.compare(c.getNumber(), number)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                Contact contact = new Contact();
                contact.setNumber(number);
                contact.setDate((String) DateFormat.format("yyyy-MM-dd", new Date(cursor.getLong(1))));
                contacts.add(contact);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return contacts;
    }
}
