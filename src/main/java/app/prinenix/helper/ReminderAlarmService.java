/*
 * Broadcast receiver that posts a reminder notification. getReminderPendingIntent builds a
 * broadcast PendingIntent that targets this receiver and carries a given data Uri. onReceive sets
 * up the notification channel and posts a notification whose tap opens Splash. Nothing from the
 * received intent is read, and every delivery posts the same title and text under one fixed
 * notification id, so a new reminder replaces one still showing.
 */
package app.prinenix.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.prinenix.R;
import app.prinenix.view.activity.Splash;

public class ReminderAlarmService extends BroadcastReceiver {
    private static final String TAG = "ReminderAlarmService";
    private static final int NOTIFICATION_ID = 42;

    /**
     * The data Uri is part of the Intent's identity for PendingIntent matching. So different Uris
     * yield separate PendingIntents despite the shared request code 0, while the same Uri returns
     * the matching existing one.
     */
    public static PendingIntent getReminderPendingIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, ReminderAlarmService.class);
        intent.setData(uri);
        PendingIntent pendingIntent;
        // This class is a receiver, so the pending intent must be a broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (S) every PendingIntent must state FLAG_MUTABLE or FLAG_IMMUTABLE
            // explicitly.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    @Override public void onReceive(Context context, Intent intent) {
        notificationDialog(context, intent);
    }

    private void notificationDialog(Context context, Intent intent) {
        NotificationManager mManager;
        PendingIntent intents;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8 (O). Creating one again with the same id is allowed
        // and does not reset settings the user changed, such as importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_MAX;
            NotificationChannel notificationChannel = new NotificationChannel("coingraam", "My Notifications", importance);
            notificationChannel.setDescription(context.getResources().getString(R.string.reminder_title));

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(context.getResources().getColor(R.color.colorAccent));
            notificationChannel.setVibrationPattern(new long[]{0, 500, 500, 500});
            notificationChannel.enableVibration(true);
            mManager.createNotificationChannel(notificationChannel);
        }
        Intent intent_viewnow = new Intent(context, Splash.class);
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // an activity. CLEAR_TASK discards the app's existing task so the app starts fresh at
        // Splash.
        intent_viewnow.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Tapping the notification opens the Splash activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intents = PendingIntent.getActivity(context, 0, intent_viewnow, PendingIntent.FLAG_MUTABLE);
        } else {
            intents = PendingIntent.getActivity(context, 0, intent_viewnow, PendingIntent.FLAG_IMMUTABLE);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "coingraam");
        // Auto-cancel removes the notification when it is tapped. setPriority applies below
        // Android 8, where channel importance does not exist.
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(context.getResources().getColor(R.color.ds_brand))
                .setContentIntent(intents)
                .setTicker("Prinenix")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(context.getResources().getString(R.string.reminder_title))
                .setContentText(context.getString(R.string.reminder_subtitle));
        // A fixed id of 1 means each reminder replaces the previous notification instead of
        // stacking.
        mManager.notify(1, mBuilder.build());
    }
}
