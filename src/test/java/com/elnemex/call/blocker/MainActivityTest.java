/*
 * Builds MainActivity twice under Robolectric and checks its pager. With no intent extra, the
 * pager shows page 0 holding the app's R.id.list, and the settings menu item starts
 * SettingActivity. With a TAB extra of 1, the pager opens on page 1.
 */
package com.elnemex.call.blocker;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheBlacklistOpensTheLogOnTab1AndOpensSettingsFromTheMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertNotNull((ListView) main.findViewById(R.id.list));

        // Robolectric records the intent the menu click starts instead of launching
        // SettingActivity, and getNextStartedActivity hands that intent back.
        shadowOf(main).clickMenuItem(R.id.settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        MainActivity log = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("TAB", 1)).setup().get();
        assertEquals(1, ((ViewPager) log.findViewById(R.id.pager)).getCurrentItem());
        // Page 1's list is found by the platform id android.R.id.list, not the app's own R.id.list
        // checked above.
        assertNotNull(log.findViewById(android.R.id.list));
    }
}
