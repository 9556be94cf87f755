/*
 * Home-screen widget provider that, on each update, writes a random number from 0 to 99 into every
 * placed copy of this widget and makes that text start another update when tapped.
 */
package app.prinenix.helper;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import app.prinenix.R;

import java.util.Random;

public class WidgetPrice extends AppWidgetProvider {

    private static final String ACTION_CLICK = "ACTION_CLICK";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context, WidgetPrice.class);
        // Uses the ids of all instances of this provider, not only the appWidgetIds passed in, so
        // every copy on screen is redrawn.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        for (int widgetId : allWidgetIds) {

            // A new Random for each widget, so each copy shows its own value.
            int number = (new Random().nextInt(100));

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            // Set the text
            Log.w("WidgetExample", String.valueOf(number));
            remoteViews.setTextViewText(R.id.update, String.valueOf(number));

            Intent intent = new Intent(context, WidgetPrice.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // Tapping the number broadcasts an update for these widgets
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent pendingIntent;
            // VERSION_CODES.S is API 31; from there the mutability flag is chosen explicitly, and
            // below it the immutable flag is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            }

            remoteViews.setOnClickPendingIntent(R.id.update, pendingIntent);

            // Replaces this widget's whole view set with the new text and click target.
            appWidgetManager.updateAppWidget(widgetId, remoteViews);

        }
    }

}
