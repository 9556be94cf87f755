/*
 * Keeps a short equity history per user and market in a private SharedPreferences file.
 * recordAndGet is the only entry point. It rounds the new value to cents, loads the stored
 * comma-separated list, then seeds, replaces or appends to it depending on the time since the last
 * save. It persists the list with a timestamp, except on the throttled path, and returns it
 * flattened when all values are nearly equal. The points are stored under "pts_" and the save time
 * under "at_", each followed by the user_market scope key.
 */
package app.prinenix.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class EquityHistoryStore {
    private static final String PREFS = "futures_equity_history";
    /**
     * Caps the list length; the oldest points drop from the front.
     */
    private static final int MAX_POINTS = 24;
    /**
     * Four minutes. Within this window after a save, a new value only overwrites the last point of
     * the returned list.
     */
    private static final long MIN_INTERVAL_MS = 4 * 60 * 1000L;
    /**
     * One cent: a change smaller than this adds no point.
     */
    private static final double FLAT_EPSILON = 0.01;

    private EquityHistoryStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static List<Double> recordAndGet(Context context, String userId, String marketKey, double equityUsdt) {
        double safeEquity = roundCents(equityUsdt);
        // Equity that rounds to zero or below, or NaN, records nothing and yields an empty list.
        if (!(safeEquity > 0)) {
            return new ArrayList<>();
        }
        String key = scopeKey(userId, marketKey);
        List<Double> points = load(context, key);
        long now = System.currentTimeMillis();
        long lastSavedAt = prefs(context).getLong(keyAt(key), 0L);
        // The first value is stored twice, so a single reading already forms a two-point line.
        if (points.isEmpty()) {
            points.add(safeEquity);
            points.add(safeEquity);
            save(context, key, points, now);
            return points;
        }
        // Example: if the last save was 180000 ms ago, which is under 240000, the last point is
        // replaced in memory only. The stored list and timestamp are left as they were.
        boolean throttled = now - lastSavedAt < MIN_INTERVAL_MS;
        if (throttled) {
            points.set(points.size() - 1, safeEquity);
            return normalizeFlat(points);
        }
        double previous = points.get(points.size() - 1);
        // A move from 100.00 to 100.50 appends a point and trims to MAX_POINTS. A smaller change
        // appends nothing, but the save below still refreshes the timestamp.
        if (Math.abs(previous - safeEquity) >= FLAT_EPSILON) {
            points.add(safeEquity);
            while (points.size() > MAX_POINTS) {
                points.remove(0);
            }
        }
        save(context, key, points, now);
        return normalizeFlat(points);
    }

    private static String scopeKey(String userId, String marketKey) {
        // Null or blank user ids share the "0" scope. User "42" on market "BTC" gives "42_BTC".
        String uid = userId != null && !userId.trim().isEmpty() ? userId.trim() : "0";
        return uid + "_" + (marketKey != null ? marketKey.trim() : "");
    }

    private static double roundCents(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /** When every point lies within FLAT_EPSILON of the last one, returns them all set to the last value. */
    private static List<Double> normalizeFlat(List<Double> points) {
        // Lists under two points pass through. When flattening, a new list is returned and the
        // input list is left unchanged.
        if (points == null || points.size() < 2) {
            return points;
        }
        double last = points.get(points.size() - 1);
        for (double value : points) {
            if (Math.abs(value - last) > FLAT_EPSILON) {
                return points;
            }
        }
        List<Double> flat = new ArrayList<>(points.size());
        for (int i = 0; i < points.size(); i++) {
            flat.add(last);
        }
        return flat;
    }

    private static String keyPts(String scopeKey) {
        return "pts_" + scopeKey;
    }

    private static String keyAt(String scopeKey) {
        return "at_" + scopeKey;
    }

    private static List<Double> load(Context context, String scopeKey) {
        String raw = prefs(context).getString(keyPts(scopeKey), "");
        List<Double> out = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        // Entries that fail to parse are skipped, so a damaged entry shortens the list instead of
        // failing the load.
        String[] parts = raw.split(",");
        for (String part : parts) {
            try {
                out.add(roundCents(Double.parseDouble(part)));
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    private static void save(Context context, String scopeKey, List<Double> points, long at) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Double's string form is what load reads back with Double.parseDouble.
            sb.append(points.get(i));
        }
        // Both keys go in one edit, so the points and their timestamp are written together; apply
        // updates memory at once and writes to disk in the background.
        prefs(context)
                .edit()
                .putString(keyPts(scopeKey), sb.toString())
                .putLong(keyAt(scopeKey), at)
                .apply();
    }
}
