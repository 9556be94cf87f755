package app.prinenix.helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.prinenix.app.AppController;

/**
 * Limits widget network fetches to at most once per {@link #INTERVAL_MS} per key. A forced
 * call always passes and records the time; a null key always passes.
 */
public final class WidgetFetchGate {

    /**
     * 2 * 60 * 1000 = 120000 ms, so each key can pass at most once every two minutes unless the
     * call is forced.
     */
    public static final long INTERVAL_MS = 2 * 60 * 1000L;

    private static final String PREF = "widget_fetch_gate";

    private WidgetFetchGate() {
    }

    /**
     * Uses the application singleton as the context; if that is null, only forced calls pass.
     */
    public static boolean allow(String key, boolean force) {
        return allow(AppController.getInstance(), key, force);
    }

    public static synchronized boolean allow(Context context, String key, boolean force) {
        if (key == null) {
            return true;
        }
        // With no context nothing is stored, so a forced call passes here but its time is not
        // recorded.
        if (context == null) {
            return force;
        }
        long now = System.currentTimeMillis();
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREF, Context.MODE_PRIVATE);
        if (force) {
            prefs.edit().putLong(key, now).apply();
            return true;
        }
        // A stored 0 means "never fetched". If the clock moves back so that now < last, the
        // difference is negative and calls stay blocked until the clock passes last again.
        long last = prefs.getLong(key, 0L);
        if (last > 0 && now - last < INTERVAL_MS) {
            return false;
        }
        // Recording the time before the fetch runs means a fetch that later fails still blocks the
        // key for the full interval.
        prefs.edit().putLong(key, now).apply();
        return true;
    }
}
