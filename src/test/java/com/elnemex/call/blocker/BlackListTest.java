/*
 * Robolectric tests that drive the blacklist tab through its boom button menu. They cover typing a
 * number in, picking a device contact, choosing from the call log and the SMS inbox, multi-delete,
 * and what happens without permissions. Outcomes are checked through toasts, dialogs, the rendered
 * list rows and the black_lists and white_lists tables. Provider rows are seeded through
 * TestProvider before the activity starts. setUp makes AsyncTask bodies run at once, so a picker's
 * rows appear as soon as the main looper idles.
 */
package com.elnemex.call.blocker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnemex.call.blocker.db.DatabaseHelper;
import com.elnemex.call.blocker.models.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlackListTest {

    /**
     * The five permissions granted up front by startGranted; the same array is passed in the
     * simulated permission results.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS};

    private TestProvider contacts;

    @Before
    public void setUp() {
        // A fresh contacts seed per test, which tests extend with contact(...) before starting the
        // activity.
        contacts = TestProvider.contacts();
        // The pick screens load on an AsyncTask: run it at once, its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable runnable) {
                // Running the body on the calling thread means no test ever waits on a worker
                // thread.
                runnable.run();
            }
        });
    }

    /**
     * Grants before the activity is built, so its permission check at creation finds everything
     * granted; the last test skips this and expects a request instead.
     */
    private MainActivity startGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the blacklist's boom button, then the menu's button at index. */
    private static void boom(Activity activity, int index) {
        // R.id.bmb is the blacklist tab's boom button; settings tests pass their own button id to
        // the overload below.
        boom(activity, R.id.bmb, index);
    }

    /** Taps the boom button bmb, then the menu's button at index. */
    static void boom(Activity activity, int bmb, int index) {
        // The menu opens as the latest dialog, whose content's first child holds the buttons in
        // order: 0 picks a contact, 1 the SMS list, 2 manual entry, 3 the call log, as the tests
        // use them.
        activity.findViewById(bmb).performClick();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
    }

    private static ArrayList<Contact> stored(String table) {
        // A new DatabaseHelper on the application context reads the same database the screens
        // write to.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllContacts(table);
    }

    private static String shown(ListView list, int position, int id) {
        // Renders a fresh row with no view to recycle, so the text comes from the adapter's
        // binding for that position rather than from whatever child is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void check(ListView list, int position) {
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.check)).setChecked(true);
    }

    /** Starts the pick screen that the last tap asked for and lets it list its rows. */
    private static Activity startPicker(Activity main, Class<? extends Activity> expected, int tab) {
        // Takes the start request the last tap made and checks its class and TAB extra (0 for
        // black list, 1 for white list); a missing extra reads as -1 and fails.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(tab, intent.getIntExtra("TAB", -1));
        Activity picker = Robolectric.buildActivity(expected, intent).setup().get();
        // Runs the posted task result so the picker has filled its list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /**
     * A name without a number is refused with a toast and the dialog stays open. "555 0102" is
     * then saved and shown first. "5550102", the same digits without the space, is refused as a
     * duplicate, leaving one stored row.
     */
    @Test
    public void manualEntryNeedsANumberSavesTheTypedNameAndRefusesTheSameNumberAgain() {
        MainActivity main = startGranted();
        boom(main, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cName)).setText("Bob");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter contact number", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.cNumber)).setText("555 0102");
        dialog.findViewById(R.id.btnSave).performClick();
        assertFalse(dialog.isShowing());
        // R.id.list is the blacklist tab's list; the log tab uses android.R.id.list.
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals("Bob", shown(list, 0, R.id.name));
        assertEquals("555 0102", shown(list, 0, R.id.number));

        boom(main, 2);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.cNumber)).setText("5550102");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals("Contact number already exists in blacklist", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(1, stored("black_lists").size());
    }

    /**
     * Carol (id 7) has a mobile number and is saved with her name, number and C_ID 7. Dave (id 8)
     * has only a home number, so picking him toasts "Number not found" and nothing is added.
     */
    @Test
    public void aPickedContactIsSavedWithItsMobileNumberNameAndIdAndOneWithoutIsNot() {
        contacts.contact(7, "Carol", "555-0107", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .contact(8, "Dave", "555-0108", ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        MainActivity main = startGranted();
        boom(main, 0);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the picked contact as the contacts URI ending in its id, the way the system
        // picker answers.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

        boom(main, 0);
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        assertEquals("Number not found", ShadowToast.getTextOfLatestToast());

        ArrayList<Contact> blacks = stored("black_lists");
        assertEquals(1, blacks.size());
        assertEquals("Carol", blacks.get(0).getName());
        assertEquals("555-0107", blacks.get(0).getNumber());
        assertEquals(7, blacks.get(0).getC_ID());
        assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
    }

    /**
     * Four log entries give three rows. The two incoming calls from 555-0201 written differently
     * collapse into one, the missed call from that number keeps its own row, and the outgoing one
     * adds a third. Row 1 showing MISSED shows that the order is kept.
     */
    @Test
    public void theCallLogListsOneRowPerNumberAndDirectionAndSavesTheCheckedOnes() {
        long now = System.currentTimeMillis();
        TestProvider.register(CallLog.AUTHORITY, "number TEXT, type INTEGER, date INTEGER")
                .add("555-0201", CallLog.Calls.INCOMING_TYPE, now)
                .add("5550201", CallLog.Calls.INCOMING_TYPE, now)
                .add("555-0201", CallLog.Calls.MISSED_TYPE, now)
                .add("555-0202", CallLog.Calls.OUTGOING_TYPE, now);
        MainActivity main = startGranted();
        boom(main, 3);
        Activity picker = startPicker(main, ContactListActivity.class, 0);
        ListView list = (ListView) picker.findViewById(R.id.list);
        // 3 rows: one incoming 555-0201, one missed 555-0201, one outgoing 555-0202.
        assertEquals(3, list.getCount());
        assertEquals("MISSED", shown(list, 1, R.id.type));

        shadowOf(picker).clickMenuItem(R.id.add);
        // With nothing checked, add only toasts and the picker stays open.
        assertEquals("Please select at least one number", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        check(list, 0);
        check(list, 2);
        shadowOf(picker).clickMenuItem(R.id.add);
        assertEquals("Contact number added to list", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        // Rows 0 and 2 were checked, so two numbers reach black_lists.
        assertEquals(2, stored("black_lists").size());

        // Built directly with TAB 1, so the same picker writes to white_lists; the black list
        // count staying at 2 shows nothing leaks across.
        Intent white = new Intent(main, ContactListActivity.class).putExtra("TAB", 1);
        picker = Robolectric.buildActivity(ContactListActivity.class, white).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        check((ListView) picker.findViewById(R.id.list), 1);
        shadowOf(picker).clickMenuItem(R.id.add);
        assertEquals(1, stored("white_lists").size());
        assertEquals(2, stored("black_lists").size());
    }

    /**
     * Three inbox messages from two numbers give two rows, because 555-0301 and 5550301 compare as
     * one sender. Erin's contact shares 555-0302, so that saved entry carries her name.
     */
    @Test
    public void messagesListTheInboxSendersOncePerNumberAndSaveTheCheckedOnes() {
        long now = System.currentTimeMillis();
        TestProvider.register("sms", "address TEXT, date INTEGER")
                .add("555-0301", now).add("5550301", now).add("555-0302", now);
        contacts.contact(9, "Erin", "555-0302", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        MainActivity main = startGranted();
        boom(main, 1);
        Activity picker = startPicker(main, SMSActivity.class, 0);
        ListView list = (ListView) picker.findViewById(R.id.list);
        assertEquals(2, list.getCount());

        check(list, 0);
        check(list, 1);
        shadowOf(picker).clickMenuItem(R.id.add);
        assertTrue(picker.isFinishing());
        ArrayList<Contact> blacks = stored("black_lists");
        assertEquals(2, blacks.size());
        // A sender's name is looked up from the contacts.
        assertEquals("Erin", blacks.get(blacks.get(0).getNumber().equals("555-0302") ? 0 : 1).getName());
    }

    /**
     * Three stored rows. A long press on row 0 starts selection and a tap on row 2 adds it, giving
     * two checked. Cancelling the confirmation clears the checks and deletes nothing. Repeating
     * and confirming deletes rows 0 and 2 and keeps row 1.
     */
    @Test
    public void aLongPressStartsMultiDeleteWhichRemovesTheCheckedRowsOnlyOnConfirm() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        for (String number : new String[]{"555-0401", "555-0402", "555-0403"}) {
            Contact contact = new Contact();
            contact.setName(number);
            contact.setNumber(number);
            helper.addContact(contact, "black_lists");
        }
        MainActivity main = startGranted();
        ListView list = (ListView) main.findViewById(R.id.list);
        // Lets pending main-looper work finish before the list's child rows are touched.
        shadowOf(Looper.getMainLooper()).idle();

        longPress(list, 0);
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        assertEquals(2, list.getCheckedItemCount());
        clickDelete(main);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCheckedItemCount());
        assertEquals(3, stored("black_lists").size());
        assertEquals(3, list.getCount());

        longPress(list, 0);
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        // Row 1 is the one left unchecked, so its number is the only one expected to remain.
        String kept = ((Contact) list.getItemAtPosition(1)).getNumber();
        clickDelete(main);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Contact number(s) deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        ArrayList<Contact> left = stored("black_lists");
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getNumber());
    }

    /**
     * Presses 5 px inside the row's top-left corner so the touch lands in that row. It then
     * advances the clock by twice the long-press timeout so the pending long click fires before
     * the finger is lifted.
     */
    private static void longPress(ListView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + 5;
        float y = row.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the delete item of the action mode's bar. */
    private static void clickDelete(Activity activity) {
        // Searches the whole decor view because the action mode bar is outside the fragment's
        // views.
        View item = findMenuItem(activity.getWindow().getDecorView(), R.id.delete);
        item.performClick();
    }

    /**
     * Depth-first search for a menu item view whose item has this id; returns the first match, or
     * null when none is found.
     */
    private static View findMenuItem(View view, int id) {
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMenuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Without grants, creation starts a permission request. Each of the four menu buttons makes a
     * new request, starts no screen and leaves no dialog showing. Results fed to MainActivity
     * reach the blacklist fragment, whose toast differs for granted and denied.
     */
    @Test
    public void withoutThePermissionsEachFlowAsksForThemAndTheResultIsToasted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        for (int button : new int[]{0, 1, 2, 3}) {
            ShadowActivity.PermissionsRequest before = shadowOf(main).getLastRequestedPermission();
            boom(main, button);
            // A different request object than before shows that this tap made a request of its
            // own.
            assertNotSame(before, shadowOf(main).getLastRequestedPermission());
            assertNull(shadowOf(main).getNextStartedActivity());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        main.onRequestPermissionsResult(23, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permissions granted", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(23, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }
}
