package app.prinenix.helper;

import androidx.core.app.NotificationCompat;

// Holds a shared NotificationCompat.Builder instance.
public final class GlobalNotificationBuilder {
    // Notification builder object.
    private static NotificationCompat.Builder sGlobalNotificationCompatBuilder;

    private GlobalNotificationBuilder() {
    }

    // Set the NotificationCompat.Builder's new instance.
    public static void setNotificationCompatBuilderInstance(NotificationCompat.Builder notificationCompatBuilder) {
        sGlobalNotificationCompatBuilder = notificationCompatBuilder;
    }

    // Get the NotificationCompat.Builder's instance.
    public static NotificationCompat.Builder getNotificationCompatBuilderInstance() {
        return sGlobalNotificationCompatBuilder;
    }
}
