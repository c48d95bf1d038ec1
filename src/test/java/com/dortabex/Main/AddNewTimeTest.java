/*
 * Checks that a measured load time reaches the About dialog's time list. The test sets start and
 * end times on a launched X5Activity, records them with ReadTime, runs the posted work, then opens
 * the dialog and reads its text.
 */
package com.dortabex.Main;

import com.dortabex.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNewTimeTest {

    @Test
    public void loadOf12345msShowsAs12point3InAboutDialog() {
        TestServer.start();
        X5Activity activity = Robolectric.buildActivity(X5Activity.class).setup().get();
        // The gap is 13345 - 1000 = 12345 ms, which the assertion expects to see as 12.3 seconds.
        activity.startTime = 1000;
        activity.endTime = 13345;
        activity.ReadTime();
        shadowOf(activity.getMainLooper()).idle();
        activity.showAboutDialog(activity);
        assertTrue(activity.tvAboutlayoutTimeList.getText().toString().contains("12.3"));
    }
}
