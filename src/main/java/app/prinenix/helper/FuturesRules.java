/*
 * Applies client-side futures limits taken from a FuturesConfig: a cap on open positions and a
 * minimum hold time before a position may close. Each limit falls back to a default when the
 * config is null or its value is out of range. canOpenMore and canClose go through the same
 * helpers that build the blocked messages, so a check and its message always agree. The hold check
 * measures elapsed time from the position's openDate string, parsed against several formats.
 */
package app.prinenix.helper;

import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Futures risk rules enforced in the client. */
public final class FuturesRules {

    private static final int DEFAULT_MIN_HOLD_SECONDS = 60;
    private static final int DEFAULT_MAX_OPEN = 4;

    private FuturesRules() {}

    public static int minHoldSeconds(FuturesConfig cfg) {
        // Only a negative value falls back to 60 seconds; zero is kept and turns the hold check
        // off in closeBlockedMessage.
        if (cfg == null || cfg.minPositionHoldSeconds < 0) return DEFAULT_MIN_HOLD_SECONDS;
        return cfg.minPositionHoldSeconds;
    }

    public static int maxOpenPositions(FuturesConfig cfg) {
        // Zero or negative falls back to 4, so unlike hold time this cap cannot be turned off
        // through config.
        if (cfg == null || cfg.maxOpenPositions <= 0) return DEFAULT_MAX_OPEN;
        return cfg.maxOpenPositions;
    }

    public static boolean canOpenMore(int currentOpenCount, FuturesConfig cfg) {
        // Strict less-than: with the default of 4, counts 0 to 3 may open and a count of 4 is
        // blocked.
        return currentOpenCount < maxOpenPositions(cfg);
    }

    public static String openBlockedMessage(FuturesConfig cfg) {
        int max = maxOpenPositions(cfg);
        return Lang.t("حداکثر تعداد معامله\u0654 باز ",
                "You can have at most ")
                + PersianNum.fa(String.valueOf(max))
                + Lang.t(" معامله است", " open trades");
    }

    public static boolean canClose(FuturesPosition p, FuturesConfig cfg) {
        return closeBlockedMessage(p, cfg) == null;
    }

    /** Returns user-facing reason when close is blocked, otherwise null. */
    public static String closeBlockedMessage(FuturesPosition p, FuturesConfig cfg) {
        int minSec = minHoldSeconds(cfg);
        // A zero hold time or a null position lets the close through.
        if (minSec <= 0 || p == null) return null;
        Long openMs = openTimeMs(p.openDate);
        // An openDate that no format can parse also allows the close rather than blocking it.
        if (openMs == null) return null;
        long elapsedMs = System.currentTimeMillis() - openMs;
        // Example: minSec 60 and opened 45 s ago gives 45000 < 60000, so the message is returned;
        // 1000L keeps the product in long.
        if (elapsedMs >= minSec * 1000L) return null;
        return Lang.t("پوزیشن باید حداقل ",
                "A position must stay open for at least ")
                + formatHoldLabel(minSec)
                + Lang.t(" باز بماند", "");
    }

    public static String formatHoldLabel(int seconds) {
        // Whole minutes only: 120 gives "2 min", while 90 and 30 stay in seconds.
        if (seconds >= 60 && seconds % 60 == 0) {
            return PersianNum.fa(String.valueOf(seconds / 60)) + Lang.t(" دقیقه", " min");
        }
        return PersianNum.fa(String.valueOf(seconds)) + Lang.t(" ثانیه", " s");
    }

    static Long openTimeMs(String openDate) {
        if (openDate == null || openDate.trim().isEmpty()) return null;
        String raw = openDate.trim();
        String[] formats = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSX",
                "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm",
                "yyyy-MM-dd HH:mm:ss"
        };
        // Formats with a zone come first so an offset in the text is honoured; the rest read the
        // time in the device's default zone.
        for (String f : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.US);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(raw, pos);
            // parse with a ParsePosition need not consume the whole string, so any index past 0
            // counts as a match.
            if (d != null && pos.getIndex() > 0) {
                return d.getTime();
            }
        }
        return null;
    }
}
