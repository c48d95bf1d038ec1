/*
 * Robolectric tests of push handling through broadcasts shaped like JPush intents. A custom
 * message with event_type 2 posts a notification with the given title and text that opens
 * X5Activity. An unknown event_type posts nothing. Opening a notification starts X5Activity in a
 * new task.
 */
package com.dortabex.JPush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dortabex.Main.X5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The test application, whose onCreate ran JpushManager.init, as the first test checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> push(String action, String extra) {
        // Sent with the app package as the category and the JSON under the JPush extra key.
        app.sendBroadcast(new Intent(action).addCategory("com.dortabex").putExtra("cn.jpush.android.EXTRA", extra));
        // Runs the queued broadcast on the main looper before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void customMessagePostsNotification() {
        // Confirms that push setup was given this same application.
        assertSame(app, JpushManager.app);
        List<Notification> posted = push("cn.jpush.android.intent.MESSAGE_RECEIVED",
                "{\"event_type\":2,\"msg_content\":{\"notifyTitle\":\"Sale\",\"notifyMsg\":\"Half price\"}}");
        assertEquals(1, posted.size());
        assertEquals("Sale", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // tapping it opens the app
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(X5Activity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void unknownEventTypePostsNothing() {
        // event_type 9 is not handled, so no notification appears.
        assertTrue(push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{\"event_type\":9}").isEmpty());
    }

    @Test
    public void openedNotificationStartsX5Activity() {
        // Opening needs no payload, so the extra is null.
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(X5Activity.class.getName(), started.getComponent().getClassName());
        // Masks the flags so that only NEW_TASK is checked, which a start from a non-activity
        // context needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
