/*
 * Starts the app's push-messaging services the way the system does, finding each through its
 * intent action in the manifest rather than by class, and inspects what they post or log. The
 * message test checks that a notification shows the body, opens the splash screen and replaces the
 * previous one, and that a data-only message posts nothing. The token test checks that a refresh
 * is logged under the service's tag.
 */
package com.meltevia.aovwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    /** Starts the service that the manifest registers for the action, with the given extras. */
    private static void startRegistered(String action, Intent extras) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        // resolveService goes by the manifest's intent filters; a service without the filter makes
        // info null, and the test fails here.
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Service> service =
                (Class<? extends Service>) Class.forName(info.serviceInfo.name);
        // create and then one startCommand with flags 0 and start id 1, as for a first start; the
        // extras travel on the same intent that was resolved.
        Robolectric.buildService(service, intent.putExtras(extras)).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageNotifiesWithItsBodyAndReplacesThePrevious() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        startRegistered("com.google.firebase.MESSAGING_EVENT",
                new Intent().putExtra("gcm.notification.body", "New wallpapers are in"));
        Notification first = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New wallpapers are in", shadowOf(first).getContentText());
        Intent opens = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), opens.getComponent().getClassName());

        startRegistered("com.google.firebase.MESSAGING_EVENT",
                new Intent().putExtra("gcm.notification.body", "Second message"));
        // Still one notification: the second replaced the first rather than adding to it.
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Second message", shadowOf(shadowOf(manager).getNotification(0)).getContentText());

        // a data-only message has nothing to show
        startRegistered("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("image", "a5"));
        // The count stays at one, so the notification from the previous message is left in place.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void tokenRefreshFetchesAndLogsTheToken() throws Exception {
        // The token-refresh action takes no extras.
        startRegistered("com.google.firebase.INSTANCE_ID_EVENT", new Intent());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService")) {
            // A single log item with exactly this message under the tag is enough; other items are
            // ignored.
            logged |= item.msg.equals("Refreshed token");
        }
        assertTrue(logged);
    }
}
