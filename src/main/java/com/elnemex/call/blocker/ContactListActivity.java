/*
 * Shows the device call log as a selectable list so the user can copy chosen numbers into a
 * blacklist or whitelist table. onCreate reads the "TAB" extra to pick the table, then starts
 * LoadContactsTask. That task reads the call log on a worker thread through getCallLogsContacts,
 * and in onPostExecute it stores the result in contacts and binds it to a MultiListAdapter. The
 * add menu item runs addToList, which writes each selected Contact to the chosen table through
 * DatabaseHelper. A back press cancels the load before the screen closes.
 */
package com.elnemex.call.blocker;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnemex.call.blocker.adapters.MultiListAdapter;
import com.elnemex.call.blocker.db.DatabaseHelper;
import com.elnemex.call.blocker.models.Contact;
import com.elnemex.call.blocker.utils.Helper;

import java.util.ArrayList;
import java.util.Date;

public class ContactListActivity extends AppCompatActivity {

    private ListView list;
    /**
     * Replaced as a whole in onPostExecute and empty until then, so pressing add before the load
     * finishes finds no selection and only shows the prompt toast.
     */
    ArrayList<Contact> contacts = new ArrayList<>();
    ProgressBar pb;
    /**
     * Set once in onCreate and read by addToList as the target table name.
     */
    private String table = "";
    /**
     * Kept in a field so onBackPressed can cancel the running load.
     */
    LoadContactsTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);

        list = (ListView) findViewById(R.id.list);

        // The launching intent must carry an extras bundle; if the "TAB" key is absent the value
        // falls back to 0, which selects black_lists.
        int tab = getIntent().getExtras().getInt("TAB", 0);

        // Only 0 maps to black_lists; any other value, such as 1 or 5, maps to white_lists.
        table = (tab == 0)?"black_lists":"white_lists";

        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setIndeterminate(true);
        // Hidden until onPreExecute shows it, then hidden again in onPostExecute.
        pb.setVisibility(View.INVISIBLE);

        task = new LoadContactsTask();
        // The string argument is ignored, because doInBackground does not read params.
        task.execute("");
    }

    private class LoadContactsTask extends AsyncTask<String, String, ArrayList<Contact>> {
        //Before running code in separate thread
        @Override
        protected void onPreExecute() {
            //Show the progress bar
            pb.setVisibility(View.VISIBLE);
        }

        //The code to be executed in a background thread.
        @Override
        protected ArrayList<Contact> doInBackground(String... params) {

            // Runs off the main thread, so getCallLogsContacts must not touch any views.
            return  getCallLogsContacts();
        }

        @Override
        protected void onPostExecute(final ArrayList<Contact> result)
        {
            pb.setVisibility(View.INVISIBLE);

            // Assigned on the main thread, so addToList later reads the same list that the adapter
            // displays.
            contacts = result;
            updateDisplay(result);

        }
    }

    private void updateDisplay(ArrayList<Contact> result) {
        // A new adapter is built on each call, so any selection held by an earlier adapter is
        // discarded.
        MultiListAdapter multiListAdapter = new MultiListAdapter(this, result);
        list.setAdapter(multiListAdapter);
        multiListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the background thread and builds a new list, keeping one entry per number and call
     * direction; the contacts field takes it only once the task is done.
     */
    ArrayList<Contact> getCallLogsContacts() {

        ArrayList<Contact> contacts = new ArrayList<>();

        // The null projection, selection and sort order request every column of every call-log row
        // in the provider's default order, and managedQuery leaves the cursor's lifecycle to the
        // activity.
        Cursor managedCursor = managedQuery(android.provider.CallLog.Calls.CONTENT_URI, null,
                null, null, null);
        // A null cursor skips the loop and yields an empty list.
        while (managedCursor != null && managedCursor.moveToNext()) {

            Contact contact = new Contact();

            String phNumber = managedCursor.getString(managedCursor
                    .getColumnIndex(android.provider.CallLog.Calls.NUMBER)); // phone number

            // This contact lookup runs once for each call-log row, before the duplicate check, so
            // its cost grows with the size of the log.
            Long contactId = Helper.getContactIDFromNumber(phNumber, this);

            String callType = managedCursor.getString(managedCursor
                    .getColumnIndex(android.provider.CallLog.Calls.TYPE));
            String callDate = managedCursor.getString(managedCursor
                    .getColumnIndex(android.provider.CallLog.Calls.DATE));
            // DATE holds epoch milliseconds. Only the day is kept in yyyy-MM-dd form, so two calls
            // on the same day show the same date.
            Date callDayTime = new Date(Long.valueOf(callDate));
            String cDate = (String) DateFormat.format("yyyy-MM-dd", callDayTime);

            String dir = "";

            // TYPE is stored as text and parsed here, so a value that is not a number would throw
            // NumberFormatException.
            int dirCode = Integer.parseInt(callType);
            switch (dirCode) {
                case android.provider.CallLog.Calls.OUTGOING_TYPE:
                    dir = "OUTGOING";
                    break;

                case android.provider.CallLog.Calls.INCOMING_TYPE:
                    dir = "INCOMING";
                    break;

                case android.provider.CallLog.Calls.MISSED_TYPE:
                    dir = "MISSED";
                    break;

                case android.provider.CallLog.Calls.REJECTED_TYPE:
                    dir = "REJECTED";
                    break;

                case android.provider.CallLog.Calls.BLOCKED_TYPE:
                    dir = "BLOCKED";
                    break;

                // Codes not listed above, such as voicemail, leave dir empty. Those rows are still
                // added and are deduplicated among themselves under the empty type.
                default:
                    break;
            }

            contact.setC_ID(contactId);
            contact.setNumber(phNumber);
            contact.setDate(cDate);
            contact.setType(dir);
            contact.setSelected(false);

            // Linear scan: a row is kept only if no earlier entry has a matching number and the
            // same direction. PhoneNumberUtils.compare ignores formatting differences. One number
            // with an INCOMING and a MISSED call gives two entries, while two INCOMING calls give
            // one, and the first row in query order wins.
            boolean found = false;
            for (int i =0; i<contacts.size(); i++)
            {
                Contact c = contacts.get(i);
                if ((PhoneNumberUtils.compare(c.getNumber(), contact.getNumber())) && c.getType().equals(contact.getType()))
                {
                    found = true;
                    break;
                }
            }
            if (!found)
                contacts.add(contact);

        }

        // onPostExecute hands this list to both the adapter and the contacts field, so the adapter
        // and addToList work on the same Contact objects.
        return  contacts;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                addToList();
                break;
            default:
                break;
        }
        // Returns true for every item, so the activity consumes all menu selections itself.
        return true;
    }

    private void addToList() {
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        Contact contact;
        // Counts the selected rows, not successful inserts.
        int counter = 0;

        for (int i =0; i<contacts.size(); i++)
        {
            contact = contacts.get(i);
            if (contact.isSelected())
            {
                counter++;
                // A false result from addContact is reported as a duplicate, with one toast for
                // each selected contact.
                if (!databaseHelper.addContact(contact, table))
                    Toast.makeText(getApplicationContext(), "Contact number already exists in list", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Contact number added to list", Toast.LENGTH_SHORT).show();
            }
        }
        // With nothing selected the screen stays open. Otherwise it closes, even if every insert
        // was rejected as a duplicate.
        if (counter == 0)
        {
            Toast.makeText(getApplicationContext(), "Please select at least one number", Toast.LENGTH_SHORT).show();
        }
        else
            finish();

    }

    @Override
    public void onBackPressed() {
        // A cancelled AsyncTask does not call onPostExecute, so no adapter is bound after the user
        // leaves.
        task.cancel(true);
        super.onBackPressed();
    }
}
