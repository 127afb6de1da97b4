/*
 * Turns the notification part of a push message into a system notification, and shows nothing for
 * data-only messages. On API 26 and above it registers the channel before every post, and the
 * builder uses the same channel id. The posted notification opens MainActivity through an
 * immutable PendingIntent and dismisses itself when tapped. Every message is posted with id 0, so
 * a newer message replaces the one already showing.
 */
package es.seldemex.redbar.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.seldemex.redbar.ApiHelper;
import es.seldemex.redbar.MainActivity;
import es.seldemex.redbar.R;

/**
 * Shows the notification part of each push message; a tap opens MainActivity.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Both the channel and the builder use this id; on API 26 and above a notification posted to a
     * channel that was never created is not shown.
     */
    private static final String CHANNEL_ID = "orders";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message has no notification part, so the method returns before it touches
        // any system service.
        if (notification == null) return;

        NotificationManager notificationManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (NotificationManager) ApiHelper.systemService(this, NotificationManager.class)
                : (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = ApiHelper.createNotificationChannel(
                    CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.notification_channel_description));
            // Creating a channel that already exists only updates its name and description and
            // keeps the user's settings, so repeating this on each message is harmless.
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed instead of
        // stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // API 31 and above require a mutability flag; with request code 0 and an equal intent, the
        // same PendingIntent is reused each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // The fixed id 0 makes each new message replace the previous notification.
        notificationManager.notify(0, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.notif)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
}
