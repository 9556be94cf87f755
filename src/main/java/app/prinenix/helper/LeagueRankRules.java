/*
 * Decides whether a coin's rank allows opening or buying in the futures league, and builds the
 * messages shown when it does not. The limit comes from preferences through maxRank and is read
 * again on every call. parseRank turns raw rank text into an int for the checks, with 0 for
 * anything unusable. isOverMaxRank is the exact negation of isTradableForOpen, and the String
 * overloads parse before checking.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;

/**
 * Futures-league rank gating.
 *
 * Ranks outside {@code [1, maxRank]}, including {@code 0} and values without
 * digits, are excluded from buy/open.
 */
public final class LeagueRankRules {
    private LeagueRankRules() {}

    /**
     * A stored value of zero or below falls back to 150, so 0 gives 150 and 200 gives 200.
     */
    public static int maxRank() {
        int configured = AppController.getInstance().getPrefManger().getMaxRankInLeague();
        return configured > 0 ? configured : 150;
    }

    public static int parseRank(String raw) {
        if (raw == null) return 0;
        try {
            // Every non-digit is removed and the remaining digits are joined, so "#12" → 12,
            // "1,234" → 1234, "12-15" → 1215, "-5" → 5 and "abc" → 0; a digit run too large for an
            // int throws and also yields 0.
            String digits = raw.replaceAll("[^0-9]", "");
            if (digits.isEmpty()) return 0;
            return Integer.parseInt(digits);
        } catch (Exception e) {
            return 0;
        }
    }

    /** May buy / open when rank is in {@code [1, maxRank]}. */
    public static boolean isTradableForOpen(int rank) {
        int max = maxRank();
        // The lower bound of 1 excludes 0, so empty or failed parses are never tradable.
        return rank >= 1 && rank <= max;
    }

    public static boolean isTradableForOpen(String raw) {
        return isTradableForOpen(parseRank(raw));
    }

    /** Unranked or below-list rank — cannot open new trades. */
    public static boolean isOverMaxRank(int rank) {
        return !isTradableForOpen(rank);
    }

    public static boolean isOverMaxRank(String raw) {
        return isOverMaxRank(parseRank(raw));
    }

    /**
     * The limit is read once and inserted twice; each fixed piece is chosen separately through
     * Lang.t.
     */
    public static String overRankMessage() {
        int max = maxRank();
        return Lang.t("رتبه ارز انتخابی شما بالاتر از ", "The coin you picked ranks above ") + max
                + Lang.t(" است. این مسابقه برای ", ". This contest covers the top ") + max
                + Lang.t(" ارز اول می‌باشد. در صورت داشتن موجودی/پوزیشن فقط می‌توانید بفروشید یا ببندید.",
                " coins only. If you hold a balance or a position you can only sell or close it.");
    }

    /**
     * Like overRankMessage, this reads the limit at call time, so a changed preference shows up in
     * the next message.
     */
    public static String buyBlockedOverRankMessage() {
        int max = maxRank();
        return Lang.t("رتبه این ارز بالاتر از ", "This coin ranks above ") + max
                + Lang.t(" است و امکان خرید وجود ندارد. فقط می‌توانید موجودی قبلی را بفروشید.",
                ", so buying is not possible. You can only sell what you already hold.");
    }

    public static String increaseBlockedOverRankMessage() {
        int max = maxRank();
        return Lang.t("رتبه این ارز بالاتر از ", "This coin ranks above ") + max
                + Lang.t(" است و امکان افزایش وثیقه وجود ندارد. فقط می‌توانید پوزیشن را ببندید.",
                ", so you cannot add margin. You can only close the position.");
    }
}
