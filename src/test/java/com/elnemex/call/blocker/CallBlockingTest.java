/*
 * Robolectric tests of call blocking and its settings. Each test stores a MODE (and sometimes
 * NOTIFY) in the callBlockPrefs preferences, sends PHONE_STATE broadcasts, then checks the
 * call_logs rows, their names and block reasons, and the posted notifications. Other tests cover
 * the settings screen writing those preferences and the log tab reloading on resume. setUp seeds
 * one saved contact so that unsaved and all modes can tell a known caller from an unknown one.
 */
package com.elnemex.call.blocker;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {

    /**
     * Number of the saved contact Sam (id 3), seeded in setUp.
     */
    private static final String SAVED = "555-0501";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("callBlockPrefs", Context.MODE_PRIVATE);
        TestProvider.contacts().contact(3, "Sam", SAVED, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
    }

    private void mode(String mode) {
        // commit writes synchronously, so the mode is stored before the next broadcast is sent.
        prefs.edit().putString("MODE", mode).commit();
    }

    private void ring(String number) {
        phoneState("RINGING", number);
    }

    /** Sends the phone state broadcast as the system does, with the number when there is one. */
    private void phoneState(String state, String number) {
        // Uses the extras the system's phone state broadcast carries; a null number leaves
        // incoming_number out, like a call with no caller ID.
        Intent intent = new Intent("android.intent.action.PHONE_STATE").putExtra("state", state);
        if (number != null) {
            intent.putExtra("incoming_number", number);
        }
        app.sendBroadcast(intent);
        // Advances the main looper by a second so the broadcast and any work it posts within that
        // time run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void add(String number, String table) {
        // Only the number is set, so entries added here have no name.
        Contact contact = new Contact();
        contact.setNumber(number);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).addContact(contact, table);
    }

    private static ArrayList<Contact> logged() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllContacts("call_logs");
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void assertLogged(Contact call, String number, String name, String blockVia) {
        assertEquals(number, call.getNumber());
        assertEquals(name, call.getName());
        assertEquals(blockVia, call.getBlockVia());
    }

    /**
     * With empty preferences the screen shows "black" and a checked notification box. Boom buttons
     * 0 to 3 store and show all, unsaved, black and cancel in turn. The box writes NOTIFY off and
     * then on. A new screen built from stored values shows them back.
     */
    @Test
    public void settingsStoreAndShowEachModeAndTheNotificationChoice() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        TextView modes = (TextView) settings.findViewById(R.id.modes);
        CheckBox notification = (CheckBox) settings.findViewById(R.id.notification);
        assertEquals("black", modes.getText().toString());
        assertTrue(notification.isChecked());

        String[] expected = {"all", "unsaved", "black", "cancel"};
        for (int i = 0; i < expected.length; i++) {
            BlackListTest.boom(settings, R.id.bmbblockmodebtn, i);
            assertEquals(expected[i], prefs.getString("MODE", null));
            assertEquals(expected[i], modes.getText().toString());
        }
        notification.performClick();
        assertEquals("off", prefs.getString("NOTIFY", null));
        notification.performClick();
        assertEquals("on", prefs.getString("NOTIFY", null));

        prefs.edit().putString("MODE", "unsaved").putString("NOTIFY", "off").commit();
        settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals("unsaved", ((TextView) settings.findViewById(R.id.modes)).getText().toString());
        assertFalse(((CheckBox) settings.findViewById(R.id.notification)).isChecked());
    }

    /**
     * No mode is set, so the black list applies. "555 0602" is not listed and is not logged.
     * "5550601" matches the stored "555-0601" despite the formatting and is logged as rung, with
     * no name, and a notification opens the log tab.
     */
    @Test
    public void blackModeBlocksListedNumbersLogsAndNotifiesWithTheLogTab() {
        add("555-0601", "black_lists");
        ring("555 0602");
        assertEquals(0, logged().size());
        ring("5550601");
        assertEquals(1, logged().size());
        assertLogged(logged().get(0), "5550601", null, "Black List");

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Call Blocked", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, opens.getIntExtra("TAB", 0));
    }

    /**
     * White mode with an empty white list blocks nothing. After 555-0701 is added, its other
     * spelling 5550701 gets through and 555-0702 is logged with "White List".
     */
    @Test
    public void whiteModeBlocksNumbersOffANonEmptyWhiteListOnly() {
        mode("white");
        ring("555-0702");
        assertEquals(0, logged().size());
        add("555-0701", "white_lists");
        ring("5550701");
        assertEquals(0, logged().size());
        ring("555-0702");
        assertLogged(logged().get(0), "555-0702", null, "White List");

        DatabaseHelper helper = new DatabaseHelper(app);
        // Reading the list twice leaves its size at 1, so reading does not change the table.
        helper.getAllContacts("white_lists");
        assertEquals(1, helper.getAllContacts("white_lists").size());
    }

    /**
     * Unsaved mode lets Sam's saved number through and blocks an unknown one. All mode blocks even
     * Sam, logged with his name, and with NOTIFY off the notification count stays 1. Off-hook and
     * idle states log nothing. Cancel mode blocks nothing.
     */
    @Test
    public void unsavedModeBlocksUnknownNumbersAllBlocksEveryOneAndCancelNone() {
        mode("unsaved");
        ring(SAVED);
        assertEquals(0, logged().size());
        ring("555-0801");
        assertLogged(logged().get(0), "555-0801", null, "Unsaved");

        mode("all");
        prefs.edit().putString("NOTIFY", "off").commit();
        ring(SAVED);
        assertEquals(2, logged().size());
        // Index 0 is the newest entry, so Sam's call comes before the earlier unsaved one.
        assertLogged(logged().get(0), SAVED, "Sam", "All");
        assertEquals(1, notifications().size());
        // An answered call and an outgoing one go off-hook and then idle with a number too.
        phoneState("OFFHOOK", "555-0803");
        phoneState("IDLE", "555-0803");
        assertEquals(2, logged().size());

        mode("cancel");
        ring("555-0802");
        assertEquals(2, logged().size());
    }

    @Test
    public void phoneStatesWithoutANumberBlockAndLogNothing() {
        // Each pass adds 555-0901 to the white list, so white mode has a non-empty list, yet a
        // ring with no number is still neither logged nor notified in any of the three modes.
        for (String mode : new String[]{"all", "unsaved", "white"}) {
            mode(mode);
            add("555-0901", "white_lists");
            ring(null);
        }
        assertEquals(0, logged().size());
        assertEquals(0, notifications().size());
    }

    /**
     * One call is blocked before the activity opens on the log tab, so the list shows 1. A second
     * call after creation appears only after pause and resume reload the adapter, and it is listed
     * first with its "All" reason.
     */
    @Test
    public void theLogTabListsBlockedCallsNewestFirstAndShowsANewOneOnResume() {
        mode("all");
        ring("555-1001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TAB", 1)).setup();
        ListView log = (ListView) controller.get().findViewById(android.R.id.list);
        assertEquals(1, log.getCount());

        ring("555-1002");
        controller.pause().resume();
        log = (ListView) controller.get().findViewById(android.R.id.list);
        assertEquals(2, log.getCount());
        View newest = log.getAdapter().getView(0, null, log);
        assertEquals("555-1002", ((TextView) newest.findViewById(R.id.number)).getText().toString());
        assertEquals("All", ((TextView) newest.findViewById(R.id.block_via)).getText().toString());
    }
}
