/*
 * Checks that a push message received while another app is in front becomes a notification whose
 * tap opens the message's site. The notification's PendingIntent leads to NotificationActivity,
 * which hands on to AutoLaunchActivity with the site id as app key and the message's path as its
 * URI. A second message reuses notification id 0 and points its tap at the new site.
 */
package meridian.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends HostTestBase {

    @Test
    public void pushMessageShowsANotificationThatOpensItsSite() throws Exception {
        // Another app is in front, so the message becomes a notification.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        // The single running task is set to a package other than the app's.
        front.baseActivity = new ComponentName("org.example.other", "org.example.other.Main");
        shadowOf((ActivityManager) app.getSystemService("activity")).setTasks(Arrays.asList(front));

        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message", "Harbor Hall opens at nine").putExtra("appid", "harbor").putExtra("apppath", "/maps");
        // handleIntent runs the service's message handling at once on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();

        Notification notification = shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(0);
        assertEquals("Harbor Hall opens at nine", shadowOf(notification).getContentText());
        // getSavedIntent gives the intent wrapped inside the PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AutoLaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("harbor", open.getStringExtra("com.meridian.app_key"));
        assertEquals("meridian://fakedomain/maps", open.getData().toString());

        // A second message replaces the first, and its tap opens the second message's site.
        message.putExtra("message", "Campus Library closes early").putExtra("appid", "campus");
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        // Still id 0, so the second message replaced the first notification rather than adding
        // one.
        notification = shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(0);
        assertEquals("campus", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("appid"));
    }
}
