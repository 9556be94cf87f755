/*
 * Builds a snapshot of one user's state in a round-based staking feature on a price asset, from a
 * single server JSON response. It also answers eligibility and cost questions from that snapshot.
 * fromJson reads top-level time and asset keys, then the optional "rounds", "me" and "config"
 * sections. Any absent section or key leaves the field default in place. The helper methods read
 * fields that fromJson fills, so they are meant for a parsed instance; nowServerMs depends on the
 * skew captured at parse time. parseIso and jsonTruthy return 0 or false rather than throwing.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PulseState {

    public PulseRound previous;
    public PulseRound current;
    public PulseRound next;
    public double balance;
    public int gems;
    public int streak;
    public double nextStreakMult = 1.0;
    public boolean doubleWinAvailable = true;
    /**
     * Streak value at or above which double win is refused; canUseDoubleWin treats anything below
     * 1 as 1.
     */
    public int doubleWinBlockedFromStreak = 8;
    public boolean flatBandEnabled;
    public double flatBandThreshold = 0.0005;
    /**
     * Epoch milliseconds parsed from "server_time"; 0 when it is missing or matches no pattern, in
     * which case clockSkewMs stays 0.
     */
    public long serverTimeMs;
    /** serverTimeMs - System.currentTimeMillis() در لحظه دریافت؛ تایمرهای سمت کاربر با این عدد هم‌گام می‌شوند. */
    public long clockSkewMs;
    public boolean shieldActive;
    public boolean shieldUsedInStreak;
    public int shieldBuysInStreak;
    /** هزینه خرید مرحلهٔ فعلی سپر. */
    public Integer shieldNextCost;
    public boolean canBuyShield;
    public boolean noFeeActive;
    public long noFeeUntilMs;
    public boolean restoreAvailable;
    public int restoreValue;
    /**
     * Copied from the server at parse time; nothing here counts it down.
     */
    public int restoreSecondsLeft;

    public boolean noFeeFromMembership;
    public boolean shieldFreeFromMembership;
    public boolean changeFreeFromMembership;
    public boolean noAdsFromMembership;
    public int entitlementsVersion;
    /**
     * Holds non-empty plan ids in server order; duplicates are kept.
     */
    public List<String> membershipPlanIds = new ArrayList<>();

    public boolean freeRoundAvailable;
    public int quotaUsed;
    public int quotaLimit = 10;
    public int quotaAbsoluteMax = 15;
    public int quotaFreeLimit = 10;
    /**
     * Stays null unless the quota object carries a non-null "self_cap".
     */
    public Integer selfCap;
    public int quotaGemBonus;
    public int quotaMembershipBonus;

    public int totalWins;
    public int bestStreak;
    public int totalRounds;

    public String asset = "BTCUSDT";
    public String assetIcon;
    public String assetName = Lang.t("بیت‌کوین", "Bitcoin");

    public int minStake = 50;
    public int maxStake = 300;
    public double feeRate = 0.05;
    public double seedMin = 500.0;
    public double minRatio = 1.15;
    public double maxRatio = 2.5;
    /**
     * At most four entries; config replaces this only when its first value rounds to a positive
     * number.
     */
    public int[] stakeOptions = {50, 100, 150, 200};
    /**
     * Empty unless config supplies it, and streakMultiplier then returns 1.0.
     */
    public List<Double> streakMultipliers = new ArrayList<>();

    public int costDoubleWin = 50;
    public int costChangePick = 15;
    public int shieldBaseCost = 100;
    public int shieldMaxBuys = 2;
    public int costExtraTicket = 20;
    public int costNoFee24h = 50;
    public int costStreakRestore = 60;
    public int acceptSeconds = 300;
    public int durationSeconds = 900;
    public int displayLockSeconds = 20;
    public String priceSource = "";
    public int pollSeconds = 5;

    /**
     * root must not be null, because its keys are read directly; every nested section is optional.
     */
    public static PulseState fromJson(JSONObject root) {
        PulseState s = new PulseState();
        long st = parseIso(root.optString("server_time", null));
        s.serverTimeMs = st;
        // Skew is set only when the time parsed; e.g. server 5000 ms ahead of the device gives
        // clockSkewMs = +5000.
        if (st > 0L) {
            s.clockSkewMs = st - System.currentTimeMillis();
        }
        s.asset = root.optString("asset", "BTCUSDT");
        // The isNull guard turns a JSON null into a Java null instead of reading it as text.
        s.assetIcon = root.isNull("asset_icon") ? null : root.optString("asset_icon", null);
        s.assetName = root.optString("asset_name", Lang.t("بیت‌کوین", "Bitcoin"));

        JSONObject rounds = root.optJSONObject("rounds");
        if (rounds != null) {
            s.previous = PulseRound.fromJson(rounds.optJSONObject("previous"));
            s.current = PulseRound.fromJson(rounds.optJSONObject("current"));
            s.next = PulseRound.fromJson(rounds.optJSONObject("next"));
        }

        JSONObject me = root.optJSONObject("me");
        if (me != null) {
            s.balance = me.optDouble("balance", 0);
            s.gems = me.optInt("gems", 0);
            s.streak = me.optInt("streak", 0);
            s.bestStreak = me.optInt("best_streak", 0);
            s.nextStreakMult = me.optDouble("next_streak_mult", 1.0);
            // The fallback uses a fixed 8 here; it is recomputed later from the configured
            // threshold when the key is absent.
            s.doubleWinAvailable = me.optBoolean("double_win_available",
                    s.streak < 8);
            s.shieldActive = me.optBoolean("shield_active", false);
            s.shieldUsedInStreak = me.optBoolean("shield_used_in_streak", false);
            s.shieldBuysInStreak = me.optInt("shield_buys_in_streak", 0);
            s.shieldBaseCost = me.optInt("shield_base_cost", 100);
            s.shieldMaxBuys = me.optInt("shield_max_buys", 2);
            // isNull is true both for a missing key and for JSON null, so either case leaves
            // shieldNextCost null.
            if (!me.isNull("shield_next_cost")) {
                s.shieldNextCost = me.optInt("shield_next_cost");
            } else {
                s.shieldNextCost = null;
            }
            // Fallback rule: no active shield, buys below the maximum, streak of at least 2. E.g.
            // streak 3, 1 buy, max 2, inactive gives true.
            s.canBuyShield = me.optBoolean("can_buy_shield",
                    !s.shieldActive && s.shieldBuysInStreak < s.shieldMaxBuys && s.streak >= 2);
            s.noFeeActive = me.optBoolean("no_fee_active", false);
            // A future "no_fee_until" forces noFeeActive to true even if the flag was false. A
            // past or unparseable time (0) leaves the flag as sent.
            if (!me.isNull("no_fee_until")) {
                long untilMs = parseIso(me.optString("no_fee_until", null));
                s.noFeeUntilMs = untilMs;
                if (untilMs > System.currentTimeMillis()) {
                    s.noFeeActive = true;
                }
            }
            s.noFeeFromMembership = me.optBoolean("no_fee_from_membership", false);
            s.shieldFreeFromMembership = me.optBoolean("shield_free_from_membership", false);
            JSONObject benefits = me.optJSONObject("membership_benefits");
            // An explicit server flag wins; otherwise the benefit map entry decides, via
            // jsonTruthy.
            s.changeFreeFromMembership = me.optBoolean("change_free_from_membership",
                    jsonTruthy(benefits, "PULSE_UNLIMITED_CHANGE"));
            s.noAdsFromMembership = jsonTruthy(benefits, "GLOBAL_NO_ADS");
            s.entitlementsVersion = me.optInt("entitlements_version", 0);
            JSONArray planIds = me.optJSONArray("membership_plan_ids");
            if (planIds != null) {
                for (int i = 0; i < planIds.length(); i++) {
                    String pid = planIds.optString(i, null);
                    if (pid != null && !pid.isEmpty()) {
                        s.membershipPlanIds.add(pid);
                    }
                }
            }
            s.totalWins = me.optInt("total_wins", 0);
            s.totalRounds = me.optInt("total_rounds", 0);
            s.freeRoundAvailable = me.optBoolean("free_round_available", false);
            JSONObject quota = me.optJSONObject("quota");
            if (quota != null) {
                s.quotaUsed = quota.optInt("used", 0);
                s.quotaLimit = quota.optInt("limit", 10);
                s.quotaAbsoluteMax = quota.optInt("absolute_max", 15);
                s.quotaFreeLimit = quota.optInt("free_limit", 10);
                s.quotaGemBonus = quota.optInt("gem_bonus", 0);
                s.quotaMembershipBonus = quota.optInt("membership_bonus", 0);
                // JSON null or a missing key keeps selfCap null rather than 0.
                if (!quota.isNull("self_cap")) {
                    s.selfCap = quota.optInt("self_cap");
                }
            }
            JSONObject restore = me.optJSONObject("restore");
            if (restore != null) {
                s.restoreAvailable = restore.optBoolean("available", false);
                s.restoreValue = restore.optInt("value", 0);
                s.restoreSecondsLeft = restore.optInt("seconds_left", 0);
            }
        }

        JSONObject cfg = root.optJSONObject("config");
        if (cfg != null) {
            s.minStake = cfg.optInt("min_stake", 50);
            s.maxStake = cfg.optInt("max_stake", 300);
            s.feeRate = cfg.optDouble("fee_rate", 0.05);
            s.flatBandEnabled = cfg.optBoolean("flat_band_enabled", false);
            s.flatBandThreshold = cfg.optDouble("flat_band_threshold", 0.0005);
            s.acceptSeconds = cfg.optInt("accept_seconds", 300);
            s.durationSeconds = cfg.optInt("duration_seconds", 900);
            s.displayLockSeconds = cfg.optInt("display_lock_seconds", 20);
            s.priceSource = cfg.optString("price_source", "");
            s.pollSeconds = cfg.optInt("poll_seconds", 5);
            s.seedMin = cfg.optDouble("seed_min", 500);
            s.minRatio = cfg.optDouble("min_ratio", 1.15);
            s.maxRatio = cfg.optDouble("max_ratio", 2.5);
            JSONArray stakes = cfg.optJSONArray("stake_options");
            if (stakes != null && stakes.length() > 0) {
                // E.g. [50,100,150,200,300] keeps the first four; [0,100] gives arr[0] = 0, so the
                // defaults stay. Values are rounded, so 49.6 becomes 50.
                int n = Math.min(4, stakes.length());
                int[] arr = new int[n];
                for (int i = 0; i < n; i++) {
                    arr[i] = (int) Math.round(stakes.optDouble(i, 0));
                }
                if (arr[0] > 0) {
                    s.stakeOptions = arr;
                }
            }
            JSONArray mult = cfg.optJSONArray("streak_multipliers");
            if (mult != null) {
                // Any non-numeric entry becomes 1.0, so list positions stay aligned with streak
                // counts.
                for (int i = 0; i < mult.length(); i++) {
                    s.streakMultipliers.add(mult.optDouble(i, 1.0));
                }
            }
            s.doubleWinBlockedFromStreak = cfg.optInt("double_win_blocked_from_streak", 8);
            // The configured threshold applies only when the server sent no explicit flag. E.g.
            // streak 5 with threshold 5 gives false, where the earlier fixed 8 gave true.
            if (me == null || !me.has("double_win_available")) {
                s.doubleWinAvailable = s.streak < s.doubleWinBlockedFromStreak;
            }
            JSONObject costs = cfg.optJSONObject("gem_costs");
            if (costs != null) {
                s.costDoubleWin = costs.optInt("double_win", s.costDoubleWin);
                s.costChangePick = costs.optInt("change_pick", s.costChangePick);
                s.costExtraTicket = costs.optInt("extra_ticket", s.costExtraTicket);
                s.costNoFee24h = costs.optInt("no_fee_24h", s.costNoFee24h);
                s.costStreakRestore = costs.optInt("streak_restore", s.costStreakRestore);
            }
        } else if (me == null || !me.has("double_win_available")) {
            s.doubleWinAvailable = s.streak < s.doubleWinBlockedFromStreak;
        }
        return s;
    }

    /**
     * The streak picks a 1-based list entry and is clamped to the last one. With [1.0,1.2,1.5],
     * streak 2 gives 1.2 and streak 7 gives 1.5. Streak 0 or below gives 1.0.
     */
    public double streakMultiplier(int streak) {
        if (streakMultipliers.isEmpty() || streak <= 0) {
            return 1.0;
        }
        int idx = Math.min(streak, streakMultipliers.size()) - 1;
        return streakMultipliers.get(idx);
    }

    /**
     * Both the flag and the threshold must allow it. A threshold of 0 or below acts as 1, so only
     * streak 0 passes.
     */
    public boolean canUseDoubleWin() {
        return doubleWinAvailable && streak < Math.max(1, doubleWinBlockedFromStreak);
    }

    /**
     * A server-sent cost wins. Otherwise the result is 100 before any buy in the streak and 200
     * after; shieldBaseCost is not consulted here.
     */
    public int shieldCost() {
        if (shieldNextCost != null) {
            return shieldNextCost;
        }
        return shieldBuysInStreak <= 0 ? 100 : 200;
    }

    /**
     * True when either the parsed flag or the same local rule used as its fallback holds.
     */
    public boolean canPurchaseShield() {
        if (canBuyShield) {
            return true;
        }
        return !shieldActive
                && shieldBuysInStreak < shieldMaxBuys
                && streak >= 2;
    }

    /**
     * E.g. used 10, limit 10, max 15 gives true. With limit 15, this is false and
     * ticketsAtAbsoluteCap is true instead.
     */
    public boolean canBuyExtraTicket() {
        return quotaUsed >= quotaLimit && quotaLimit < quotaAbsoluteMax;
    }

    /**
     * Once the quota is used up, this and canBuyExtraTicket are never both true.
     */
    public boolean ticketsAtAbsoluteCap() {
        return quotaUsed >= quotaLimit && quotaLimit >= quotaAbsoluteMax;
    }

    /** زمان فعلی سرور با اعمال clockSkewMs. */
    public long nowServerMs() {
        return System.currentTimeMillis() + clockSkewMs;
    }

    /**
     * Missing, null or unknown-type values count as false. Booleans count as themselves, numbers
     * count when non-zero, and strings count when they are "true" or "1".
     */
    static boolean jsonTruthy(JSONObject benefits, String key) {
        if (benefits == null || key == null || !benefits.has(key) || benefits.isNull(key)) {
            return false;
        }
        Object v = benefits.opt(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0d;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            // Trimmed and case-insensitive for "true", so " TRUE " passes; "yes" does not.
            return "true".equalsIgnoreCase(s) || "1".equals(s);
        }
        return false;
    }

    /**
     * Tries the patterns in order and returns the first success; null, empty or unmatched input
     * gives 0.
     */
    public static long parseIso(String s) {
        if (s == null || s.isEmpty()) {
            return 0;
        }
        String[] patterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd HH:mm:ss",
        };
        for (String pattern : patterns) {
            try {
                // A new formatter per attempt, since SimpleDateFormat instances are not
                // thread-safe and are not shared here.
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
                // Patterns with a literal Z, and the one with a space and no offset, are read as
                // UTC. XXX patterns take the offset from the string itself.
                if (pattern.endsWith("'Z'") || pattern.equals("yyyy-MM-dd HH:mm:ss")) {
                    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                return fmt.parse(s).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }
}
