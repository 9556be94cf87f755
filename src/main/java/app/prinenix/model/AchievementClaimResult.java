/*
 * Turns one JSON object from an achievement claim into a flat result holding the id, titles, icon
 * choice, tier, a nested reward parsed by AchievementItem.Reward, and the coin and gem balances.
 * fromJson fills it in one pass, and displayTitle passes the stored id and both titles to
 * AchievementCopy.title.
 */
package app.prinenix.model;

import app.prinenix.helper.AchievementCopy;

import org.json.JSONObject;

/** Result of claiming an achievement reward. */
@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class AchievementClaimResult {
    public String achievementId;
    public String titleFa;
    public String titleEn;
    /** Emoji fallback when {@link #iconUrl} is missing. */
    public String icon;
    /** Badge image URL (may be null). */
    public String iconUrl;
    /** True when the badge artwork should be shown instead of the emoji. */
    public boolean iconIsBadge;
    public int tier;
    public AchievementItem.Reward reward;
    public double balanceCoin;
    public double balanceGem;

    public static AchievementClaimResult fromJson(JSONObject r) {
        AchievementClaimResult out = new AchievementClaimResult();
        // A null object yields an empty result whose fields keep their Java defaults, so tier is 0
        // here rather than the parsed default of 1.
        if (r == null) {
            return out;
        }
        out.achievementId = r.optString("achievement_id", "");
        out.titleFa = r.optString("title_fa", "");
        out.titleEn = r.isNull("title_en") ? null : r.optString("title_en", null);
        out.icon = r.optString("icon", "\uD83C\uDFC5");
        out.iconUrl = r.isNull("icon_url") ? null : r.optString("icon_url", null);
        // An empty URL or the literal text "null" in any case becomes a real null, the same state
        // as an absent or JSON-null key.
        if (out.iconUrl != null && (out.iconUrl.isEmpty() || "null".equalsIgnoreCase(out.iconUrl))) {
            out.iconUrl = null;
        }
        String rawIconKind = r.isNull("icon_kind") ? null : r.optString("icon_kind", null);
        // Either signal sets the badge flag: a URL containing the achievements icon path, or an
        // icon_kind equal to BADGE ignoring case. For example, kind "badge" with no URL still sets
        // it.
        boolean urlLooksLikeBadge = out.iconUrl != null && out.iconUrl.contains("/icons/achievements/");
        out.iconIsBadge = urlLooksLikeBadge
                || (rawIconKind != null && "BADGE".equalsIgnoreCase(rawIconKind));
        out.tier = r.optInt("tier", 1);
        out.reward = AchievementItem.Reward.fromJson(r.optJSONObject("reward"));
        // Without a balance object, both balances stay at 0.
        JSONObject bal = r.optJSONObject("balance");
        if (bal != null) {
            out.balanceCoin = bal.optDouble("coin", 0);
            out.balanceGem = bal.optDouble("gem", 0);
        }
        return out;
    }

    public String displayTitle() {
        return AchievementCopy.title(achievementId, titleFa, titleEn);
    }
}
