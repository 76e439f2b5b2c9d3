/*
 * Decides, for each phone-state broadcast, whether to end a ringing call, and when it does, logs
 * the call and may notify the user. onReceive reads the blocking mode from shared preferences,
 * looks only at ringing calls with a known number, and applies one rule: block every call, block
 * callers with no saved name, block anyone missing from a non-empty white list, or block anyone on
 * the black list. blockCall ends the call, saves a call-log row through DatabaseHelper and posts a
 * notification unless notifications are turned off. onReceive stores the context, preferences,
 * helper and number in fields, so blockCall relies on onReceive having run first on the same
 * instance.
 */
package com.elnemex.call.blocker.broadcasts;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.elnemex.call.blocker.MainActivity;
import com.elnemex.call.blocker.R;
import com.elnemex.call.blocker.db.DatabaseHelper;
import com.elnemex.call.blocker.models.Contact;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CallReceiver extends BroadcastReceiver {
    SharedPreferences sharedPreferences;
    String prefsName = "callBlockPrefs";
    static final int MODE_WORLD_READABLE = 1;
    String incomingNumber;
    String incomingName = null;
    Context ctx;
    DatabaseHelper databaseHelper;

    @Override
    public void onReceive(final Context context, Intent intent) {
        ctx = context;
        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {

            // The "MODE" preference picks the rule: when it is unset, black-list blocking applies,
            // and "cancel" turns blocking off.
            sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String mode = sharedPreferences.getString("MODE", "black");

            // The helper is kept in a field because blockCall writes the call log through it after
            // the lists have been read.
            databaseHelper = new DatabaseHelper(context);
            if (!mode.equals("cancel")) {

                // This extra holds the caller's number; only the ringing state has a caller to
                // block, while off-hook and idle also come for answered and outgoing calls, and the
                // number can be null.
                incomingNumber = intent.getStringExtra("incoming_number");
                if (incomingNumber == null
                        || !TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) return;

                // A mode value that matches no case leaves the call alone.
                switch (mode) {
                    case "all":
                        blockCall(context, "All");
                        break;
                    case "unsaved":
                        try {
                            // A failed lookup is printed and leaves the name null, which counts as
                            // unsaved below.
                            incomingName = CallReceiver.nameByNumber(this.incomingNumber, context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A name of zero or one character counts as no name, so a contact saved as
                        // "A" (length 1) is blocked like an unknown number.
                        if (incomingName == null || (incomingName.length() <= 1)) {
                            blockCall(context, "Unsaved");
                        }
                        break;
                    case "white":
                        ArrayList<Contact> whites = databaseHelper.getAllContacts("white_lists");
                        // Closing here does not stop the later logging, since addContact reopens
                        // the database through getWritableDatabase.
                        databaseHelper.close();
                        boolean whiteListed = false;
                        for (Contact white : whites) {
                            // PhoneNumberUtils.compare ignores separators and formatting
                            // differences, so "555-1234" and "5551234" match.
                            if (PhoneNumberUtils.compare(white.getNumber(), incomingNumber)) {
                                whiteListed = true;
                                break;
                            }
                        }
                        // An empty white list blocks nothing
                        if (!whites.isEmpty() && !whiteListed) {
                            blockCall(context, "White List");
                        }
                        break;
                    case "black":
                        ArrayList<Contact> blacks = databaseHelper.getAllContacts("black_lists");
                        databaseHelper.close();
                        // The loop stops at the first match, so a number stored twice is blocked
                        // and logged only once.
                        for (Contact black : blacks) {
                            if (PhoneNumberUtils.compare(black.getNumber(), incomingNumber)) {
                                blockCall(context, "Black List");
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * blockVia names the rule that fired and is stored in the log's block_via column.
     */
    public void blockCall(final Context context, String blockVia) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // Java reflection to gain access to TelephonyManager's
            // ITelephony getter
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            // getITelephony is not public API, so reflection is the only way to reach it here; if
            // it fails, or the device's ITelephony has no endCall(), what was thrown is printed
            // and the call is still logged below.
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);

            ITelephony telephony = (ITelephony) m.invoke(telephonyManager);

            telephony.endCall();

        } catch (Throwable e) {

            e.printStackTrace();

        }
        // The name is looked up again here; if it is null, addContact falls back to
        // Helper.getContactName for it.
        this.incomingName = nameByNumber(incomingNumber, context);
        Contact contact = new Contact();
        contact.setName(this.incomingName);
        contact.setNumber(this.incomingNumber);
        contact.setBlockVia(blockVia);
        // The call log table skips addContact's duplicate check, so every blocked call adds a row,
        // even from a repeat number.
        databaseHelper.addContact(contact, "call_logs");
        Intent i = new Intent(context, MainActivity.class);
        // MainActivity reads the "TAB" extra when it is opened from the notification.
        i.putExtra("TAB",1);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);


        // Notifications stay on unless "NOTIFY" has been saved with a value other than "on".
        boolean showNotification = sharedPreferences.getString("NOTIFY","on").equals("on");
        if(showNotification) {
            //Add Notification
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Call Blocked")
                            .setContentText("A Call blocked");
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With the fixed id 2, each new notification replaces the previous one instead of
            // stacking.
            notificationManager.notify(2, mBuilder.build());
        }
    }

    /**
     * Returns the display name of the first contact matching the number through PhoneLookup, or
     * null when nothing matches or the query fails; the number is URI-encoded so characters such
     * as '+' or '#' stay part of the path.
     */
    public static String nameByNumber(String number, Context c) {

        String name = null;

        // define the columns I want the query to return
        String[] projection = new String[] {
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.DISPLAY_NAME, };

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        // query time
        Cursor cursor = null;
        try {
            cursor = c.getContentResolver().query(contactUri, projection, null, null,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Only the first row is read, and the count check keeps an empty result from being
            // read.
            if (cursor != null && (cursor.getCount() > 0)) {
                cursor.moveToNext();
                name = cursor
                        .getString(cursor
                                .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

        } catch (Throwable e) {
            cursor.close();
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }
}
