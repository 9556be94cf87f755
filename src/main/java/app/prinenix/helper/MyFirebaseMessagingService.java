/*
 * Handles Firebase pushes. Every message with data first has that data stored by
 * NotificationRouter. The message stops there unless it has a title or text. Otherwise it is
 * posted on a high-importance channel as a notification that opens Splash in a new, cleared task,
 * with all data entries copied as string extras. A new registration token is passed on to
 * FcmTokenSync.
 */
package app.prinenix.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.prinenix.R;
import app.prinenix.view.activity.Splash;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;

/**
 * Push messages from Firebase: the data's target (click_type/click_id/url …) is kept by
 * NotificationRouter for the next MainActivity, and a message with a title or text is shown as a
 * notification that opens the app with the same data. New tokens go to FcmTokenSync.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The channel id shared by channel creation and every notification built here.
     */
    private static final String CHANNEL = "coingraam";

    @Override
    public void onNewToken(String token) {
        FcmTokenSync.onFreshToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message == null ? null : message.getData();
        if (data == null || data.isEmpty()) return;
        // Stored before the title check, so data-only messages still set the routing target even
        // though they show nothing.
        NotificationRouter.storeFromJson(new JSONObject(data));

        String title = data.get("title");
        // The "text" key takes precedence over "body"; body is used only when text is absent.
        String text = data.get("text") != null ? data.get("text") : data.get("body");
        if ((title == null || title.isEmpty()) && (text == null || text.isEmpty())) return;

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android O on; the channel is created on every message, and
            // creating one that already exists does not make a second channel.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Prinenix", NotificationManager.IMPORTANCE_HIGH));
        }
        Intent open = new Intent(this, Splash.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every data entry travels as a string extra, so the opened app sees the same keys that
        // were routed.
        for (Map.Entry<String, String> e : data.entrySet()) open.putExtra(e.getKey(), e.getValue());
        // Masking to the low 31 bits keeps the id non-negative. It is used both as the request
        // code and as the notification id, so messages arriving at different milliseconds get
        // separate PendingIntents and separate notifications instead of replacing one another.
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 on; FLAG_UPDATE_CURRENT
        // refreshes the extras if a request code repeats.
        PendingIntent tap = PendingIntent.getActivity(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setColor(getResources().getColor(R.color.ds_brand))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(tap);
        // Auto-cancel removes the notification once it is tapped.
        nm.notify(id, b.build());
    }
}
