/*
 * Supplies English badge titles and descriptions for achievement ids, so badges still have English
 * text when the server sends none. A static table maps each id to a two-element array holding the
 * title and the description; it is filled once when the class loads and is then only read. The
 * title and desc methods pick between the server's Persian text, the server's English text and
 * this table, depending on Lang.isFa(). The table only matters outside Persian mode, and only when
 * the server's English text is null or blank.
 */
package app.prinenix.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * English titles/descriptions for achievements, used when the UI language is not Persian
 * and the server sent no English text.
 */
public final class AchievementCopy {

    /**
     * Keyed by the exact, case-sensitive achievement id, so a server id spelled differently finds
     * no row. Each value is {title, description}. The map is written only by put during static
     * initialisation, and a repeated id would replace the earlier row.
     */
    private static final Map<String, String[]> BY_ID = new HashMap<>();

    static {
        // Each call adds one row. Ids that have no row fall back to the Persian server text in
        // title and desc.
        put("PRED_10", "10 correct predictions", "Get 10 daily predictions right.");
        put("PRED_100", "100 correct predictions", "Get 100 daily predictions right.");
        put("PRED_500", "500 correct predictions", "Get 500 daily predictions right.");
        put("SHARP_WEEK", "Sharp week", "Make at least 20 predictions in a week and get 70%+ right.");
        put("SIX_OF_SIX", "Six of six", "Get all 6 daily-prediction coins right in one day.");
        put("PROPHET", "Prophet", "Earn the \u201cSix of six\u201d badge three times.");
        put("ALL_ROUNDER", "All-rounder", "Take part in all three contests (Pulse, Daily, League) in one day.");
        put("ALL_ROUNDER_3", "Full three days", "Be an all-rounder three days in a row.");
        put("ECONOMIST", "Economist", "Earn a coins-won to coins-staked ratio above 1.5 in one month.");
        put("ALL_ROUNDER_30", "Full month", "Be an all-rounder 30 days in a row.");
        put("FLAWLESS_WEEK", "Flawless", "A week with no full loss in daily predictions (wins or near-misses only).");
        put("TRIPLE_CROWN", "Triple crown",
                "Finish in the top three of all three tables (points, daily, Pulse) in the same week.");
        put("FIRST_ANALYSIS", "First analysis", "Publish your first analysis.");
        put("ANALYSIS_10", "10 analyses", "Publish 10 analyses.");
        put("ANALYSIS_50", "50 analyses", "Publish 50 analyses.");
        put("ANALYSIS_LIKES_50", "Popular", "Get 50 likes on one analysis.");
        put("ANALYSIS_LIKES_200", "High reach", "Get 200 likes on one analysis.");
        put("BALANCED_VIEW", "Balanced view", "Write at least 5 bullish and 5 bearish analyses.");
        put("REFERRAL_3", "3 active friends", "Invite 3 friends who become active.");
        put("REFERRAL_10", "10 active friends", "Invite 10 friends who become active.");
        put("GOLD_AMBASSADOR", "Gold ambassador", "One of your friends buys Coingraam Gold.");
        put("GOLDEN_INVITE", "Golden invite", "One of your invited friends reaches level 10.");
        put("RANK_TOP3_WEEK", "Weekly top 3", "Finish in the top 3 of the weekly points table.");
        put("RANK_TOP1_WEEK", "Weekly champion", "Finish first on the weekly points table.");
        put("RANK_TOP10_WEEK", "Top ten", "Finish in the weekly points top 10 once.");
        put("RANK_TOP10_STREAK_5", "Consistent", "Stay in the weekly points top 10 for 5 weeks in a row.");
        put("LEAGUE_PODIUM", "League podium", "Finish in the top three of a Trading League season.");
        put("LEAGUE_CHAMPION", "Trading League champion", "Finish first in a futures Trading League season.");
        put("WEEK_DYNASTY", "Dynasty", "Win the points table three weeks in a row.");
        put("OG_MEMBER", "OG member", "Be a Coingraam member for a full year.");
        put("STREAK_7", "7-day streak", "Log in 7 days in a row and claim the daily reward.");
        put("STREAK_30", "30-day streak", "Log in 30 days in a row and claim the daily reward.");
        put("STREAK_100", "100-day streak", "Log in 100 days in a row and claim the daily reward.");
        put("PRED_WIN_STREAK_30", "Unstoppable", "Get at least one correct prediction 30 days in a row.");
        put("COMEBACK_PRED", "I rose again", "Come back after 30 days away and get a prediction right the same day.");
        put("STREAK_365", "One-year streak", "365 days of consecutive logins.");
        put("PULSE_FIRST", "Pulse taker", "Play your first Market Pulse round.");
        put("PULSE_100", "100 rounds", "Play 100 Market Pulse rounds.");
        put("PULSE_STREAK_5", "Five-win streak", "Win 5 Market Pulse rounds in a row.");
        put("PULSE_1000", "1,000 rounds", "Play 1,000 Market Pulse rounds.");
        put("PULSE_STREAK_10", "Ten-win streak", "Win 10 Market Pulse rounds in a row.");
        put("PULSE_CLEAN_8", "Clean streak", "An 8-win streak without using a shield or restore.");
        put("CONTRARIAN", "Contrarian", "Win 10 times on the minority side in Market Pulse.");
        put("PULSE_MINORITY_50", "Wave rider", "Win 50 times on the minority side in Market Pulse.");
        put("PULSE_STREAK_15", "Legendary streak", "A 15-win streak in Market Pulse without a shield.");
        put("PULSE_EARLY_5", "Fast start", "Win 5 Market Pulse rounds you joined in the first minute.");
        put("PULSE_EARLY_20", "Competitive", "Win 20 Market Pulse rounds you joined in the first minute.");
        put("PULSE_EARLY_50", "First shot", "Win 50 Market Pulse rounds you joined in the first minute.");
        put("FIRST_WITHDRAW", "First withdrawal", "Complete your first successful withdrawal.");
        put("WITHDRAW_5", "5 successful withdrawals", "Complete 5 successful withdrawals.");
        put("LEAGUE_PROFIT", "In the green", "Finish a Trading League season with a positive return.");
        put("FIRST_KEY", "First key", "Buy your first membership (Pulse key or League key).");
        put("FULL_GOLD", "Full Gold", "Use every Coingraam Gold perk at least once in a month.");
        put("WHEEL_100", "Wheel spinner", "Spin the wheel of fortune 100 times.");
        put("LEAGUE_NO_LIQ", "No liquidation", "A full season with 30+ trades and zero liquidations.");
        put("LEAGUE_ROI_100", "Risk master", "100%+ return in one Trading League season.");
        put("WATCHLIST_10", "Watcher", "Add 10 coins to your watchlist.");
        put("COIN_VIEWS_50", "Explorer", "Open the details page of 50 different coins.");
    }

    /**
     * Only static lookups are offered, so no instance is ever created.
     */
    private AchievementCopy() {
    }

    /**
     * Persian mode returns serverFa whenever it is non-null, even if empty, and never uses the
     * table. Other modes try, in order: the trimmed serverEn if it is not blank, then the table
     * title, then serverFa. For example, id "PRED_10" with serverEn "  " gives "10 correct
     * predictions". An unknown id with both server texts null gives "", so callers never get null.
     */
    public static String title(String id, String serverFa, String serverEn) {
        if (Lang.isFa()) {
            if (serverFa != null) return serverFa;
        } else {
            if (serverEn != null && !serverEn.trim().isEmpty()) return serverEn.trim();
            String[] row = BY_ID.get(id);
            if (row != null) return row[0];
        }
        // Persian mode with a null serverFa also ends here, so it yields "".
        return serverFa != null ? serverFa : "";
    }

    /**
     * Follows the same fallback order as title but reads index 1 of the table row. Keep the two
     * methods in step if the order of choices changes.
     */
    public static String desc(String id, String serverFa, String serverEn) {
        if (Lang.isFa()) {
            if (serverFa != null) return serverFa;
        } else {
            if (serverEn != null && !serverEn.trim().isEmpty()) return serverEn.trim();
            String[] row = BY_ID.get(id);
            if (row != null) return row[1];
        }
        return serverFa != null ? serverFa : "";
    }

    /**
     * Wraps the pair in a new array, index 0 for the title and index 1 for the description,
     * matching what title and desc read.
     */
    private static void put(String id, String title, String description) {
        BY_ID.put(id, new String[] { title, description });
    }
}
