/*
 * Sends the three package broadcasts through the application and checks that the manifest receiver
 * logs each one under the dortabex tag. Idling the main looper delivers the broadcasts before the
 * log is read.
 */
package com.dortabex.Util;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustActionReceiverTest {

    @Test
    public void packageBroadcastsReachTheManifestReceiver() {
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_REPLACED}) {
            // Robolectric registers a manifest receiver by its actions only, so the intents carry no package: data
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        }
        shadowOf(Looper.getMainLooper()).idle();
        List<String> logged = ShadowLog.getLogsForTag("dortabex").stream().map(l -> l.msg).collect(Collectors.toList());
        // The collected log list serves as the failure message. The replaced action is expected
        // with a REPLACED prefix, unlike the other two.
        assertTrue(logged.toString(), logged.containsAll(Arrays.asList(
                "ACTION_PACKAGE_ADDED", "ACTION_PACKAGE_REMOVED", "REPLACED ACTION_PACKAGE_REPLACED")));
    }
}
