package app.prinenix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.prinenix.view.profile.PublicProfileActivity;

/**
 * Cross-screen "open another user's public profile" navigation helper.
 *
 * Entry points funnel through here so the activity is launched identically everywhere and the
 * {@code userId} extra key is defined exactly once.
 *
 * <p>The {@code userId} may arrive as a number or a String, so {@link #parseUserId}
 * normalises it.</p>
 */
public final class PublicProfileNav {

    /** Intent extra key the {@code PublicProfileActivity} reads on arrival. */
    public static final String EXTRA_USER_ID = "userId";

    /**
     * Static helpers only. No instances.
     */
    private PublicProfileNav() {
    }

    /** Coerce an arbitrary id (Number/String) to a positive int, else 0. */
    public static int parseUserId(Object raw) {
        // Any null, non-positive or unparseable input maps to 0, which callers treat as "no user".
        if (raw == null) return 0;
        if (raw instanceof Number) {
            // intValue narrows: 12.9 becomes 12, and a long outside int range wraps, e.g.
            // 4294967297L becomes 1.
            int v = ((Number) raw).intValue();
            return v > 0 ? v : 0;
        }
        String s = String.valueOf(raw).trim();
        // The literal strings "null" and "undefined", in any case, count as missing.
        if (s.isEmpty() || "null".equalsIgnoreCase(s) || "undefined".equalsIgnoreCase(s)) return 0;
        try {
            // Integer.parseInt accepts "+5" as 5, but rejects "12.0" and anything above
            // Integer.MAX_VALUE, which end up as 0.
            int v = Integer.parseInt(s);
            return v > 0 ? v : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Extract a target id from another screen's intent. */
    public static int userIdFromIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) return 0;
        if (!intent.hasExtra(EXTRA_USER_ID)) return 0;
        // The extra may be an int (as open() writes it) or a string, and parseUserId handles both.
        return parseUserId(intent.getExtras().get(EXTRA_USER_ID));
    }

    /**
     * Launch the public profile for {@code userId}. No-op for a null context or an invalid id.
     */
    public static void open(Context ctx, Object rawUserId) {
        int userId = parseUserId(rawUserId);
        // A null context or a non-positive id launches nothing.
        if (ctx == null || userId <= 0) return;
        Intent intent = new Intent(ctx, PublicProfileActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        if (!(ctx instanceof Activity)) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
            // non-Activity context, such as the application or a service. Without it startActivity
            // throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

}
