/*
 * Thin static wrappers that forward to Android platform calls for notification channels, system
 * services and runtime permissions. The class keeps no state and cannot be instantiated.
 */
package es.seldemex.redbar;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import es.seldemex.redbar.Firebase.MyFirebaseMessagingService;

/**
 * Static wrappers around platform API calls.
 */
public final class ApiHelper {

    /**
     * Private so the class is only used through its static methods.
     */
    private ApiHelper() {}

    /* Notification channels are available in Android O and higher. */
    public static NotificationChannel createNotificationChannel(
            String id, CharSequence name, int importance) {

        // Requires API 26, so callers must check the SDK level before calling.
        return new NotificationChannel(id,name,importance);
    }

    public static void noOp() {}

    public static Object systemService(MyFirebaseMessagingService service, Class<NotificationManager> notificationManagerClass) {
        // The result comes back as Object, so callers cast it to NotificationManager.
        return service.getSystemService(notificationManagerClass);
    }

    public static boolean shouldShowRequestPermissionRationale(MainActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(MainActivity activity, String[] permissions, int requestCode) {
        // Requires API 23; MainActivity checks Build.VERSION.SDK_INT before each call.
        activity.requestPermissions(permissions,requestCode);
    }
}
