/*
 * Robolectric tests for the messaging service. A message with a notification part must post one
 * notification whose title, text, icon, channel description and tap target all match. A data-only
 * message must post nothing. The service and its NotificationManager are instance fields, so JUnit
 * builds a fresh pair for each test.
 */
package es.seldemex.redbar.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import es.seldemex.redbar.MainActivity;
import es.seldemex.redbar.R;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * setupService runs the service's onCreate, so it can be used as a Context for getString and
     * system services.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
    private final NotificationManager notificationManager =
            (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void messageIsShownAndOpensTheApp() {
        // Checks that the manifest routes the messaging event action to this service; without that
        // intent filter, messages would never reach onMessageReceived.
        Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(service.getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                service.getPackageManager().resolveService(messagingEvent, 0).serviceInfo.name);
        Bundle bundle = new Bundle();
        // These keys fill the notification part that getNotification returns; the title and body
        // below are what the assertions expect to see shown.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Pedido listo");
        bundle.putString("gcm.n.body", "Tu pedido sale ahora");

        service.onMessageReceived(new RemoteMessage(bundle));

        // Index 0 is the only notification posted, because each test starts with an empty manager.
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Pedido listo", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tu pedido sale ahora", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.notif, notification.getSmallIcon().getResId());
        // The channel is looked up by the notification's own channel id, which proves that the
        // builder used the channel the service created.
        assertEquals(service.getString(R.string.notification_channel_description),
                notificationManager.getNotificationChannel(notification.getChannelId()).getDescription());
        assertTrue(notification.contentIntent.isImmutable());
        // The saved intent behind the tap target must name MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyMessageShowsNothing() {
        Bundle bundle = new Bundle();
        bundle.putString("order", "42");

        service.onMessageReceived(new RemoteMessage(bundle));

        // The early return on a missing notification part means nothing is posted.
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
