/*
 * Parses achievement rows from JSON into mutable items and offers status checks, localized text
 * through AchievementCopy, and a clamped progress percentage. listFromJson walks the items array
 * and calls fromJson for each object element. fromJson gives every field a default when its key is
 * absent and parses the nested Reward. The status predicates compare only against the three status
 * constants, and a row with no status key counts as locked.
 */
package app.prinenix.model;

import app.prinenix.helper.AchievementCopy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A single achievement row. */
@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class AchievementItem {

    public static final String STATUS_EARNED = "EARNED";
    public static final String STATUS_CLAIMED = "CLAIMED";
    public static final String STATUS_LOCKED = "LOCKED";

    public String id;
    public String category;
    public String categoryFa;
    public String categoryEn;
    public String titleFa;
    public String titleEn;
    public String descFa;
    public String descEn;
    /** Emoji / text icon (fallback when iconUrl is null). */
    public String icon;
    /** Badge image URL. */
    public String iconUrl;
    /** True when the badge artwork should be shown instead of the emoji. */
    public boolean iconIsBadge;
    public int tier;
    public String tierFa;
    /**
     * Boxed so that a key that is absent or JSON null stays null instead of becoming 0.
     */
    public Integer seriesId;
    public Integer seriesOrder;
    public double progress;
    public double target;
    public boolean isSecret;
    public Reward reward;
    public String earnedAt;
    public String claimedAt;
    public String status;

    public boolean isLocked() {
        return STATUS_LOCKED.equals(status);
    }

    public boolean isEarnedUnclaimed() {
        return STATUS_EARNED.equals(status);
    }

    public boolean isClaimed() {
        return STATUS_CLAIMED.equals(status);
    }

    public String displayTitle() {
        return AchievementCopy.title(id, titleFa, titleEn);
    }

    public String displayDesc() {
        return AchievementCopy.desc(id, descFa, descEn);
    }

    /**
     * A non-positive target returns 0 and so avoids dividing by it. Otherwise the ratio is rounded
     * and capped at 100. For example, progress 1 of target 3 gives round(33.3) = 33, and progress
     * 7 of target 3 gives 233, which is capped to 100.
     */
    public int progressPercent() {
        if (target <= 0) {
            return 0;
        }
        return (int) Math.min(100, Math.round((progress / target) * 100.0));
    }

    public static class Reward {
        public double coins;
        public double gems;
        public double xp;

        /**
         * A null reward object yields zeros for coins, gems and xp.
         */
        static Reward fromJson(JSONObject r) {
            Reward out = new Reward();
            if (r == null) {
                return out;
            }
            out.coins = r.optDouble("coins", 0);
            out.gems = r.optDouble("gems", 0);
            out.xp = r.optDouble("xp", 0);
            return out;
        }
    }

    /**
     * o must be non-null; listFromJson passes only non-null object elements.
     */
    public static AchievementItem fromJson(JSONObject o) {
        AchievementItem a = new AchievementItem();
        a.id = o.optString("id", "");
        a.category = o.optString("category", "");
        a.categoryFa = o.isNull("category_fa") ? null : o.optString("category_fa", null);
        a.categoryEn = o.isNull("category_en") ? null : o.optString("category_en", null);
        a.titleFa = o.optString("title_fa", "");
        a.titleEn = o.isNull("title_en") ? null : o.optString("title_en", null);
        a.descFa = o.isNull("desc_fa") ? null : o.optString("desc_fa", null);
        a.descEn = o.isNull("desc_en") ? null : o.optString("desc_en", null);
        a.icon = o.optString("icon", "\uD83C\uDFC5");
        a.iconUrl = o.isNull("icon_url") ? null : o.optString("icon_url", null);
        // An empty URL or the literal text "null" becomes a real null, so it cannot count as a
        // badge URL below.
        if (a.iconUrl != null && (a.iconUrl.isEmpty() || "null".equalsIgnoreCase(a.iconUrl))) {
            a.iconUrl = null;
        }
        String rawIconKind = o.isNull("icon_kind") ? null : o.optString("icon_kind", null);
        // Sets the badge flag from a URL containing the achievements icon path, or from an
        // icon_kind of BADGE in any letter case.
        boolean urlLooksLikeBadge = a.iconUrl != null && a.iconUrl.contains("/icons/achievements/");
        a.iconIsBadge = urlLooksLikeBadge
                || (rawIconKind != null && !rawIconKind.isEmpty() && "BADGE".equalsIgnoreCase(rawIconKind));
        a.tier = o.optInt("tier", 1);
        a.tierFa = o.isNull("tier_fa") ? null : o.optString("tier_fa", null);
        // isNull is true both for an absent key and for JSON null, so the series fields stay null
        // unless a value is present.
        a.seriesId = o.isNull("series_id") ? null : o.optInt("series_id");
        a.seriesOrder = o.isNull("series_order") ? null : o.optInt("series_order");
        a.progress = o.optDouble("progress", 0);
        // target defaults to 1, not 0, so a row without a target still gets a percentage. For
        // example, progress 0.5 reports 50.
        a.target = o.optDouble("target", 1);
        a.isSecret = o.optBoolean("is_secret", false);
        a.reward = Reward.fromJson(o.optJSONObject("reward"));
        a.earnedAt = o.isNull("earned_at") ? null : o.optString("earned_at", null);
        a.claimedAt = o.isNull("claimed_at") ? null : o.optString("claimed_at", null);
        // A row without a status key is treated as LOCKED by isLocked.
        a.status = o.optString("status", STATUS_LOCKED);
        return a;
    }

    public static List<AchievementItem> listFromJson(JSONObject data) {
        List<AchievementItem> out = new ArrayList<>();
        // A null data object or an absent items array gives an empty list. Array elements that are
        // not objects are skipped.
        if (data == null) {
            return out;
        }
        JSONArray arr = data.optJSONArray("items");
        if (arr == null) {
            return out;
        }
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) {
                out.add(fromJson(o));
            }
        }
        return out;
    }
}
