/*
 * Parses the live earn screen JSON into one EarnState holding balances, streak data, an icon map,
 * the nearest withdrawal route, and lists of ladder days, contests and tasks. fromJson reads each
 * top-level section on its own, so an absent section leaves its fields at their defaults and its
 * list empty. Each nested class has a package-private fromJson that builds one element. Icons from
 * streak.icons enter earnIcons before those from earn_icons, so a key present in both ends with
 * the earn_icons value.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Live earn state. */
@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class EarnState {

    /**
     * One earn task row built from a single task object. isDone and isPending compare the state
     * string against DONE and PENDING, and any other state, including the default AVAILABLE,
     * satisfies neither.
     */
    public static class Task {
        public String id;
        /** Catalog id; may differ from the row id. */
        public String catalogId;
        public String actionType;
        public String kind;
        public String icon;
        public String title;
        public String subtitle;
        // progress
        public Integer progressCurrent;  // null if no progress object
        public Integer progressTotal;
        // reward
        public String rewardType;
        public double rewardAmount;
        public double rewardMin;
        public double rewardMax;
        public String rewardCurrency;
        // state
        public String state;
        public String deeplink;          // null if absent
        // grouping
        public String group;             // "" if ungrouped
        public String groupTitle;        // "" if ungrouped
        public Integer priority;         // may be null when server omits
        public boolean hasPowerUp;
        public double power;
        /** Optional JSON meta (nullable). */
        public JSONObject meta;
        /**
         * Starts empty, and fromJson only appends to it, so a task without a categories array
         * keeps an empty list.
         */
        public List<String> categories = new ArrayList<>();

        public boolean isDone() {
            return "DONE".equals(state);
        }

        public boolean isPending() {
            return "PENDING".equals(state);
        }

        /**
         * Returns the empty string when there is no meta object, or when the key is absent or JSON
         * null. Otherwise it returns the value as text via optString.
         */
        public String metaString(String key) {
            if (meta == null || meta.isNull(key)) {
                return "";
            }
            return meta.optString(key, "");
        }

        /**
         * o must be non-null. Progress and reward are optional nested objects. Without progress,
         * both counters stay null. Without reward, rewardType and rewardCurrency stay null and the
         * three amounts stay 0.
         */
        static Task fromJson(JSONObject o) {
            Task t = new Task();
            t.id = o.optString("id", "");
            t.catalogId = o.isNull("catalog_id") ? null : o.optString("catalog_id", null);
            t.actionType = o.isNull("action_type") ? null : o.optString("action_type", null);
            t.kind = o.optString("kind", "coin");
            t.icon = o.optString("icon", "\uD83C\uDF81");
            t.title = o.optString("title", "");
            t.subtitle = o.optString("subtitle", "");
            JSONObject progress = o.optJSONObject("progress");
            if (progress != null) {
                t.progressCurrent = progress.optInt("current", 0);
                t.progressTotal = progress.optInt("total", 0);
            }
            JSONObject reward = o.optJSONObject("reward");
            if (reward != null) {
                // Inside a present reward object, the type defaults to FIXED and the currency to
                // COIN.
                t.rewardType = reward.optString("type", "FIXED");
                t.rewardAmount = reward.optDouble("amount", 0);
                t.rewardMin = reward.optDouble("min", 0);
                t.rewardMax = reward.optDouble("max", 0);
                t.rewardCurrency = reward.optString("currency", "COIN");
            }
            JSONArray cats = o.optJSONArray("categories");
            if (cats != null) {
                for (int i = 0; i < cats.length(); i++) {
                    // Every element is appended, including non-string entries turned into text by
                    // optString, so the list length equals the array length.
                    t.categories.add(cats.optString(i));
                }
            }
            t.state = o.optString("state", "AVAILABLE");
            t.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            t.group = o.optString("group", "");
            t.groupTitle = o.optString("group_title", "");
            // has plus isNull keeps priority null when the key is absent or JSON null. The 0
            // fallback applies only to a present value that cannot be read as an int.
            if (o.has("priority") && !o.isNull("priority")) {
                t.priority = o.optInt("priority", 0);
            }
            t.hasPowerUp = o.optBoolean("has_power_up", false);
            // power defaults to 1 when absent.
            t.power = o.optDouble("power", 1);
            t.meta = o.optJSONObject("meta");
            return t;
        }
    }

    /**
     * One element of the daily_ladder array. When their keys are missing, day and coins default to
     * 0, state to LOCKED, and both flags to false.
     */
    public static class LadderDay {
        public int day;
        public int coins;
        public boolean isMilestone;
        public String badge;
        public String state;
        public boolean isToday;
        public String icon;

        static LadderDay fromJson(JSONObject o) {
            LadderDay d = new LadderDay();
            d.day = o.optInt("day");
            d.coins = o.optInt("coins");
            d.isMilestone = o.optBoolean("is_milestone", false);
            d.badge = o.isNull("badge") ? null : o.optString("badge", null);
            d.state = o.optString("state", "LOCKED");
            d.isToday = o.optBoolean("is_today", false);
            d.icon = o.isNull("icon") ? null : o.optString("icon", null);
            return d;
        }
    }

    /**
     * One contest card. Without a timer object, timerType is NONE, the seconds stay 0 and
     * timerLabel stays null. A timer object lacking its keys gives the same type and seconds, but
     * an empty label.
     */
    public static class Contest {
        public String id;
        public String name;
        public String tagType;
        public String tagLabel;
        public String description;
        public String myStatus;
        public String timerType;
        public long timerSecondsLeft;
        public String timerLabel;
        public String footReward;
        public String footRewardColor;
        public String slotLine;
        public String cta;
        public String theme;
        public String deeplink;
        public String icon;

        static Contest fromJson(JSONObject o) {
            Contest c = new Contest();
            c.id = o.optString("id", "");
            c.name = o.optString("name", "");
            JSONObject tag = o.optJSONObject("tag");
            if (tag != null) {
                // Type and label use a null fallback, so an absent tag object or absent keys leave
                // both null.
                c.tagType = tag.optString("type", null);
                c.tagLabel = tag.optString("label", null);
            }
            c.description = o.isNull("description") ? null : o.optString("description", null);
            c.myStatus = o.optString("my_status", "");
            JSONObject timer = o.optJSONObject("timer");
            if (timer != null) {
                c.timerType = timer.optString("type", "NONE");
                c.timerSecondsLeft = timer.optLong("seconds_left", 0);
                c.timerLabel = timer.optString("label", "");
            } else {
                c.timerType = "NONE";
            }
            c.footReward = o.isNull("foot_reward") ? null : o.optString("foot_reward", null);
            c.footRewardColor = o.isNull("foot_reward_color") ? null : o.optString("foot_reward_color", null);
            c.slotLine = o.optString("slot_line", "");
            c.cta = o.optString("cta", "");
            c.theme = o.optString("theme", "");
            c.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            c.icon = o.isNull("icon") ? null : o.optString("icon", null);
            return c;
        }
    }

    /**
     * Describes one withdrawal route. The boxed numeric fields stay null when their key is absent
     * or JSON null, which keeps "no value" apart from a real zero. myValue is the only unboxed
     * number and defaults to 0.
     */
    public static class WithdrawalRoute {
        public String type;
        public String title;
        public String unit;
        public String deeplink;
        public Integer myRank;
        public double myValue;
        public Integer targetRank;
        public Double targetValue;
        public Double floorValue;
        public Double gap;
        public Double relGap;
        public boolean unlocked;
        public String note;
        public String headline;
        public Integer slotsCount;
        public Integer rewardCap;

        /**
         * Returns null for a null object, which is how nearestRoute stays null when the withdrawal
         * section has no nearest_route object.
         */
        static WithdrawalRoute fromJson(JSONObject o) {
            if (o == null) return null;
            WithdrawalRoute w = new WithdrawalRoute();
            w.type = o.optString("type", null);
            // An absent title becomes a dash placeholder rather than null or empty.
            w.title = o.optString("title", "—");
            w.unit = o.isNull("unit") ? null : o.optString("unit", null);
            w.deeplink = o.isNull("deeplink") ? null : o.optString("deeplink", null);
            w.myRank = o.isNull("my_rank") ? null : o.optInt("my_rank");
            w.myValue = o.optDouble("my_value", 0);
            w.targetRank = o.isNull("target_rank") ? null : o.optInt("target_rank");
            w.targetValue = o.isNull("target_value") ? null : o.optDouble("target_value");
            w.floorValue = o.isNull("floor_value") ? null : o.optDouble("floor_value");
            w.gap = o.isNull("gap") ? null : o.optDouble("gap");
            w.relGap = o.isNull("rel_gap") ? null : o.optDouble("rel_gap");
            w.unlocked = o.optBoolean("unlocked", false);
            w.note = o.isNull("note") ? null : o.optString("note", null);
            w.headline = o.isNull("headline") ? null : o.optString("headline", null);
            w.slotsCount = o.isNull("slots_count") ? null : o.optInt("slots_count");
            w.rewardCap = o.isNull("reward_cap") ? null : o.optInt("reward_cap");
            return w;
        }
    }

    // ── Top-level fields ──────────────────────────────────────────────────
    public double balanceCoin;
    public double balanceGem;
    public int streakLoginDays;
    public double streakMultiplier;
    public int streakBestDays;
    public boolean streakShieldActive;
    public boolean hasClaimedToday;
    public String streakMultiplierIcon;
    public WithdrawalRoute nearestRoute;
    public int allRoutesCount;
    public int weeklySlots;
    public String weekEndsAt;
    public int raffleTickets;  // server field is raffle.my_tickets
    /**
     * A single icon map merged from streak.icons and earn_icons, where JSON null values become
     * empty strings.
     */
    public Map<String, String> earnIcons = new HashMap<>();
    public List<LadderDay> dailyLadder = new ArrayList<>();
    public List<Contest> contests = new ArrayList<>();
    public List<Task> tasks = new ArrayList<>();

    /**
     * root must be non-null. Each section below is optional and checked separately.
     */
    public static EarnState fromJson(JSONObject root) {
        EarnState out = new EarnState();
        JSONObject balance = root.optJSONObject("balance");
        if (balance != null) {
            out.balanceCoin = balance.optDouble("coin", 0);
            out.balanceGem = balance.optDouble("gem", 0);
        }
        JSONObject streak = root.optJSONObject("streak");
        // Inside a present streak object, the multiplier defaults to 1.0 and the day counts and
        // flags default to 0 and false. Without the object, all of them keep Java defaults,
        // including a multiplier of 0.
        if (streak != null) {
            out.streakLoginDays = streak.optInt("login_days", 0);
            out.streakMultiplier = streak.optDouble("multiplier", 1.0);
            out.streakBestDays = streak.optInt("best_days", 0);
            out.streakShieldActive = streak.optBoolean("shield_active", false);
            out.hasClaimedToday = streak.optBoolean("has_claimed_today", false);
            out.streakMultiplierIcon = streak.isNull("multiplier_icon") ? null : streak.optString("multiplier_icon", null);
            JSONObject streakIcons = streak.optJSONObject("icons");
            if (streakIcons != null) {
                Iterator<String> it = streakIcons.keys();
                while (it.hasNext()) {
                    String k = it.next();
                    out.earnIcons.put(k, streakIcons.optString(k, ""));
                }
            }
        }
        // Read after the streak icons, so a key present in both maps keeps the earn_icons value.
        // For example, if both give the same key, the second put overwrites the first.
        JSONObject icons = root.optJSONObject("earn_icons");
        if (icons != null) {
            Iterator<String> it = icons.keys();
            while (it.hasNext()) {
                String k = it.next();
                out.earnIcons.put(k, icons.optString(k, ""));
            }
        }
        JSONObject withdrawal = root.optJSONObject("withdrawal");
        if (withdrawal != null) {
            // An absent nearest_route yields null through the null check in
            // WithdrawalRoute.fromJson.
            out.nearestRoute = WithdrawalRoute.fromJson(withdrawal.optJSONObject("nearest_route"));
            out.allRoutesCount = withdrawal.optInt("all_routes_count", 0);
            out.weeklySlots = withdrawal.optInt("weekly_slots", 0);
            out.weekEndsAt = withdrawal.isNull("week_ends_at") ? null : withdrawal.optString("week_ends_at", null);
        }
        // In this loop and the two below, elements that are not objects are skipped, so list
        // positions need not match array positions.
        JSONArray ladder = root.optJSONArray("daily_ladder");
        if (ladder != null) {
            for (int i = 0; i < ladder.length(); i++) {
                JSONObject o = ladder.optJSONObject(i);
                if (o != null) out.dailyLadder.add(LadderDay.fromJson(o));
            }
        }
        JSONArray contests = root.optJSONArray("contests");
        if (contests != null) {
            for (int i = 0; i < contests.length(); i++) {
                JSONObject o = contests.optJSONObject(i);
                if (o != null) out.contests.add(Contest.fromJson(o));
            }
        }
        JSONArray tasks = root.optJSONArray("tasks");
        if (tasks != null) {
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject o = tasks.optJSONObject(i);
                if (o != null) out.tasks.add(Task.fromJson(o));
            }
        }
        // Only my_tickets is read from the raffle object. Without that object, raffleTickets stays
        // 0.
        JSONObject raffle = root.optJSONObject("raffle");
        if (raffle != null) {
            out.raffleTickets = raffle.optInt("my_tickets", 0);
        }
        return out;
    }
}
