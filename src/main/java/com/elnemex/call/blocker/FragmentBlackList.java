/*
 * Manages the blacklist screen: it lists the rows of the black_lists table, lets the user delete
 * them through a multi-select action mode, and offers four ways to add numbers from a boom menu
 * (contact picker, SMS screen, manual dialog and call-log screen). The contact-picker and call-log
 * paths first show an interstitial ad if one is loaded; adClosedAction records which path to
 * resume when the ad closes, and a fresh ad is requested on each close. populateList rebuilds the
 * list from the database after each successful save and on each onResume. Actions that need
 * permissions only request them, so the user has to tap again after granting.
 */
package com.elnemex.call.blocker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.elnemex.call.blocker.adapters.ListAdapter;
import com.elnemex.call.blocker.db.DatabaseHelper;
import com.elnemex.call.blocker.models.Contact;
import com.elnemex.call.blocker.utils.Permissions;
import com.nightonke.boommenu.BoomButtons.HamButton;
import com.nightonke.boommenu.BoomButtons.OnBMClickListener;
import com.nightonke.boommenu.BoomMenuButton;

import java.util.ArrayList;

public class FragmentBlackList extends Fragment {

    ListView list;
    ListAdapter listAdapter;
    /**
     * Kept in a field so the button listeners inside showAddNumberDialog can dismiss it.
     */
    Dialog d;
    DatabaseHelper databaseHelper;
    private Permissions permissions;
    /**
     * Replaced by a new list from the database on each populateList call.
     */
    private ArrayList<Contact> contactsArrayList = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to recognise the contact picker's reply.
     */
    private final static int PICK_CONTACT = 2;
    private BoomMenuButton bmbLeftBarAction;
    InterstitialAd mInterstitialAd;
    /**
     * Written immediately before each show() call, so onAdClosed acts on the choice from the click
     * that opened the ad.
     */
    private int adClosedAction = 0; //0 do nothing at ad closed, 1 start contactActivity, 2 startCallLogActivity

    public FragmentBlackList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = new DatabaseHelper(getActivity());
        // Wraps the permission check and request that guard the add flows.
        permissions = new Permissions(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_black_list, container, false);
        // Inflate the layout for this fragment

        final AdView mAdView = (AdView) view.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        if (mAdView != null)
        {
            mAdView.loadAd(adRequest);
        }
        // The banner stays hidden until onAdLoaded makes it visible, so a failed load leaves no
        // empty space.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener(){
            public void onAdLoaded(){
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.full));
        // The next interstitial is preloaded before resuming, so isLoaded() can be true on the
        // next click. adClosedAction then picks which add flow to continue.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                if (adClosedAction == 1)
                    startContactActivityAfterAdCheck();
                else if (adClosedAction == 2)
                    startCallLogActivityAfterAdCheck();
            }
        });
        // The first load happens here, so the first boom-menu click can already find isLoaded()
        // true.
        requestNewInterstitial();

        list = (ListView) view.findViewById(R.id.list);
        // Must run after list is assigned, because populateList sets the adapter on it.
        populateList();


        // The three arrays are read with the same index i, so position n in each describes the
        // same button. With four entries, the menu's piece number must not exceed 4.
        final int[] normalString =
                new int[]{
                        R.string.contact_normal,
                        R.string.message_normal,
                        R.string.manual_normal,
                        R.string.call_log_normal
                };
        final int[] subNormalString =
                new int[]{
                        R.string.contact_sub_normal,
                        R.string.message_sub_normal,
                        R.string.manual_sub_normal,
                        R.string.call_log_sub_normal
                };
        final int[] boomDrawable =
                new int[]{
                        R.drawable.ic_contacts,
                        R.drawable.ic_messages,
                        R.drawable.ic_manual,
                        R.drawable.ic_call_log
                };

        bmbLeftBarAction = (BoomMenuButton) view.findViewById(R.id.bmb);
        // Adds one button per piece, using the piece count from the menu's layout setting.
        for (int i = 0; i < bmbLeftBarAction.getPiecePlaceEnum().pieceNumber(); i++)
        {
            final HamButton.Builder builder = new HamButton.Builder()
                    .normalImageRes(boomDrawable[i])
                    .normalTextRes(normalString[i])
                    .subNormalTextRes(subNormalString[i])
                    .normalColor(Color.parseColor("#4e342e"))
                    .listener(new OnBMClickListener() {
                        @Override
                        public void onBoomButtonClick(int index) {
                            // When the boom-button corresponding this builder is clicked.
                            switch (index) {
                                // Contact picker, shown after the interstitial when one is ready.
                                case 0:
                                    if (mInterstitialAd.isLoaded()) {
                                        adClosedAction = 1;
                                        mInterstitialAd.show();
                                    } else {
                                        //ad was not loaded continue to adding contact from contact list
                                        startContactActivityAfterAdCheck();
                                    }
                                    break;
                                // Opens the SMS screen with TAB 0, the same value that selects the
                                // blacklist on the call-log screen.
                                case 1:
                                    if (permissions.isPermissionAllowed()) {
                                        Intent intent = new Intent(getActivity(), SMSActivity.class);
                                        intent.putExtra("TAB", 0);
                                        startActivity(intent);
                                    } else
                                        permissions.requestPermissions();
                                    break;
                                case 2:
                                    if (permissions.isPermissionAllowed())
                                        showAddNumberDialog();
                                    else
                                        permissions.requestPermissions();
                                    break;
                                // Call-log screen, shown after the interstitial when one is ready.
                                case 3:
                                    if (mInterstitialAd.isLoaded()) {
                                        adClosedAction = 2;
                                        mInterstitialAd.show();
                                    } else {
                                        //ad was not loaded continue to adding contact from call_log
                                        startCallLogActivityAfterAdCheck();
                                    }
                                    break;
                            }
                        }
                    });
            bmbLeftBarAction.addBuilder(builder);
        }

        return view;
    }

    private void startCallLogActivityAfterAdCheck() {
        if (permissions.isPermissionAllowed()) {
            Intent intent = new Intent(getActivity(), ContactListActivity.class);
            // TAB 0 makes ContactListActivity write the selected numbers to black_lists.
            intent.putExtra("TAB", 0);
            startActivity(intent);
        } else
            permissions.requestPermissions();
    }

    private void startContactActivityAfterAdCheck() {
        if (permissions.isPermissionAllowed())
        {
            startContactActivity();
        } else
            permissions.requestPermissions();
    }

    private void startContactActivity() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // The picked contact comes back through onActivityResult with request code PICK_CONTACT.
        startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Replies with any other request code fall through and are ignored.
        switch (reqCode) {
            case PICK_CONTACT :
                // A cancelled pick returns a code other than RESULT_OK and adds nothing.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor phone = getActivity().getContentResolver().query(contactData,
                            null, null, null, null);
                    assert phone != null;
                    if (phone.moveToFirst()) {
                        Contact contact = new Contact();

                        // The ID and display name come from the picked contact's own row; the
                        // number needs the separate lookup below.
                        contact.setC_ID(phone.getLong(phone.getColumnIndex(ContactsContract.Contacts._ID)));
                        contact.setName(phone.getString(phone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                        String contactNumber  = retrieveContactNumber(contactData);
                        if (contactNumber == null) //no number save notify user and cancel
                            Toast.makeText(getActivity(), "Number not found", Toast.LENGTH_SHORT).show();
                        else
                        {
                            //number is present add to list
                            contact.setNumber(contactNumber);
                            saveToBlackList(contact);
                        }
                    }
                    // Closed whether or not a row was found.
                    phone.close();
                }
                break;
        }
    }

    /**
     * Returns true only when the insert succeeds. The manual dialog uses this to stay open after a
     * duplicate.
     */
    private boolean saveToBlackList(Contact contact) {

        boolean saved = false;
        // A false result from addContact is treated as "already exists".
        if (!databaseHelper.addContact(contact, "black_lists"))
            Toast.makeText(getActivity(), "Contact number already exists in blacklist", Toast.LENGTH_SHORT).show();
        else
        {
            // Reloads the list so the new row appears immediately.
            populateList();
            Toast.makeText(getActivity(), "Contact number added to blacklist", Toast.LENGTH_SHORT).show();
            saved = true;
        }
        return saved;
    }

    /**
     * Makes two queries: first the contact ID from the picked URI, then a mobile-type phone number
     * for that ID. It returns null when either step finds nothing. For example, a contact with
     * only a home number gives null, and the caller then shows "Number not found".
     */
    private String retrieveContactNumber(Uri contactData) {
        String contactNumber = null;
        String contactID = null;

        // getting contacts ID
        Cursor cursorID = getActivity().getContentResolver().query(contactData,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        if (cursorID != null && cursorID.moveToFirst()) {

            contactID = cursorID.getString(cursorID.getColumnIndex(ContactsContract.Contacts._ID));
        }

        if (cursorID != null) {
            cursorID.close();
        }

        // Using the contact ID now we will get contact phone number
        Cursor cursorPhone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = " +
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, new String[]{contactID},

                null);

        // Only the first row is read, so a contact with several mobile numbers yields whichever
        // one the provider returns first.
        if (cursorPhone != null && cursorPhone.moveToFirst()) {

            contactNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }

        if (cursorPhone != null) {
            cursorPhone.close();
        }

        return contactNumber;
    }

    /**
     * Rebuilds the adapter and re-registers the action-mode listener on every call, including the
     * first call from onCreateView and each onResume.
     */
    private void populateList() {
        // Empties the old list object; the next line replaces the field with a new list from the
        // database.
        contactsArrayList.clear();

        databaseHelper = new DatabaseHelper(getActivity());
        contactsArrayList = databaseHelper.getAllContacts("black_lists");

        listAdapter = new ListAdapter(getActivity(), R.layout.list_single, contactsArrayList);

        list.setAdapter(listAdapter);
        // With the multiple-modal choice mode, a long press starts the action mode defined by the
        // listener below.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
                // The title uses the ListView's own checked count, while the adapter tracks its
                // own selection through toggleSelection; deletion reads only the adapter's record.
                final int checkedCount = list.getCheckedItemCount();
                actionMode.setTitle(checkedCount + " Selected");
                listAdapter.toggleSelection(position);
            }

            @Override
            public boolean onCreateActionMode(final ActionMode actionMode, Menu menu) {
                actionMode.getMenuInflater().inflate(R.menu.list_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete:
                        //confirm deletion

                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
                                getActivity());
                        alertBuilder.setTitle("Confirm");
                        alertBuilder.setMessage("Are you sure want to delete these contacts?");
                        alertBuilder.setCancelable(true);

                        alertBuilder.setPositiveButton("Confirm",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Keys are list positions and values are their selected
                                        // flags.
                                        SparseBooleanArray selected = listAdapter.getSelectedIds();

                                        // SparseBooleanArray keeps its keys sorted ascending, so
                                        // walking the indexes backwards removes the highest
                                        // positions first. With positions 1 and 3 selected, 3 is
                                        // removed first, so position 1 still points at the right
                                        // item; going the other way would shift 3 down and remove
                                        // the wrong row.
                                        for (int i = (selected.size() - 1); i >= 0; i--) {
                                            if (selected.valueAt(i)) {
                                                Contact selectedItem = listAdapter.getItem(selected.keyAt(i));

                                                // The database row is deleted before the item is
                                                // removed from the adapter, so getItem still
                                                // resolves at this point.
                                                deleteContact(selectedItem);

                                                listAdapter.remove(selectedItem);
                                            }
                                        }
                                        // Finishing the mode triggers onDestroyActionMode, which
                                        // clears the adapter's selection.
                                        actionMode.finish();
                                        Toast.makeText(getActivity(), "Contact number(s) deleted successfully", Toast.LENGTH_SHORT).show();
                                    }
                                });

                        alertBuilder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Cancelling also ends the action mode, so the selection
                                        // is dropped instead of staying active.
                                        actionMode.finish();
                                    }
                                });

                        AlertDialog alertDialog = alertBuilder.create();
                        alertDialog.show();

                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Clears the adapter's selection so the next action mode starts with nothing
                // selected.
                listAdapter.removeSelection();
            }
        });

        listAdapter.notifyDataSetChanged();

    }

    private void deleteContact(Contact contact) {
        databaseHelper.deleteContact(contact, "black_lists");
    }

    private void showAddNumberDialog() {
        // A new dialog is built on each call, and d points at the latest one.
        d = new Dialog(getActivity(), R.style.Theme_Dialog);
        d.setContentView(R.layout.dialog_add_contact);
        d.setCancelable(true);
        final EditText cName = (EditText) d.findViewById(R.id.cName);
        final EditText cNumber = (EditText) d.findViewById(R.id.cNumber);
        Button btnCancel = (Button) d.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        Button btnSave = (Button) d.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty number is rejected; a blank name or a number made only of spaces
                // is accepted.
                if (cNumber.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please enter contact number", Toast.LENGTH_SHORT).show();
                } else {
                    Contact contact = new Contact();
                    contact.setName(cName.getText().toString());
                    contact.setNumber(cNumber.getText().toString());

                    // On a duplicate the dialog stays open so the user can change the number.
                    if (saveToBlackList(contact)) {
                        d.dismiss();
                    }
                }
            }
        });
        d.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads rows that other screens may have added, such as ContactListActivity after it
        // finishes.
        populateList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only replies with Permissions.PERMISSIONS_CODE are handled, and only the first grant
        // result is checked. For example, results of {GRANTED, DENIED} are reported as granted.
        if (requestCode == Permissions.PERMISSIONS_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Permissions granted", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getActivity(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called once during view creation and again on each ad close, so a new interstitial is
     * loading after each one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
