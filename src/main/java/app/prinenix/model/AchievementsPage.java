package app.prinenix.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parsed achievements page: achievement rows plus tier metadata
 * (names en/fa and tier icon URLs).
 */
@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class AchievementsPage {

    public static class Tier {
        public int tier;
        public String nameFa;
        public String nameEn;
        /** Tier icon URL; may be null. */
        public String iconUrl;

        /**
         * Names and URL are trimmed, and blank or "null" text becomes null so the lookup fallbacks
         * apply. The tier number defaults to 0.
         */
        static Tier fromJson(JSONObject o) {
            Tier t = new Tier();
            t.tier = o.optInt("tier", 0);
            t.nameFa = blankToNull(o.isNull("name_fa") ? null : o.optString("name_fa", null));
            t.nameEn = blankToNull(o.isNull("name_en") ? null : o.optString("name_en", null));
            t.iconUrl = blankToNull(o.isNull("icon_url") ? null : o.optString("icon_url", null));
            return t;
        }

        private static String blankToNull(String s) {
            if (s == null) {
                return null;
            }
            String trimmed = s.trim();
            if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) {
                return null;
            }
            return trimmed;
        }
    }

    private static final String TIER_ICON_FALLBACK =
            "https://cdn.badgehost.example/images/icons/achievements/tier-t%d.webp?v=2";

    public final List<AchievementItem> items;
    public final List<Tier> tiers;

    private AchievementsPage(List<AchievementItem> items, List<Tier> tiers) {
        this.items = items;
        this.tiers = tiers;
    }

    /**
     * Null data produces a page with no items and no tiers.
     */
    public static AchievementsPage fromJson(JSONObject data) {
        List<AchievementItem> items = AchievementItem.listFromJson(data);
        List<Tier> tiers = new ArrayList<>();
        JSONArray arr = data != null ? data.optJSONArray("tiers") : null;
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o != null) {
                    tiers.add(Tier.fromJson(o));
                }
            }
        }
        // Only the tiers list is wrapped read-only; the items list is stored as built and can
        // still be modified.
        return new AchievementsPage(items, Collections.unmodifiableList(tiers));
    }

    /** Look up the backend-provided metadata for a tier; returns null if not present. */
    public Tier tierMeta(int tierNumber) {
        // Linear scan; when tier numbers are duplicated, the first entry wins.
        for (Tier t : tiers) {
            if (t.tier == tierNumber) {
                return t;
            }
        }
        return null;
    }

    /** Returns the tier's icon URL, falling back to the canonical CDN path if missing. */
    public String tierIconUrl(int tierNumber) {
        Tier t = tierMeta(tierNumber);
        if (t != null && t.iconUrl != null) {
            return t.iconUrl;
        }
        return fallbackTierIconUrl(tierNumber);
    }

    public static String fallbackTierIconUrl(int tierNumber) {
        // tier number clamped to 1..5
        int n = Math.max(1, Math.min(5, tierNumber));
        // Locale.US keeps the formatted number in ASCII digits under any device locale. For
        // example, tier 0 formats as 1 and tier 9 as 5.
        return String.format(Locale.US, TIER_ICON_FALLBACK, n);
    }

    /** Localized tier name: fa (else en) when {@code persianSelected} is true, otherwise en (else fa). */
    public String tierDisplayName(int tierNumber, boolean persianSelected) {
        // Returns null when there is no metadata for the tier, and also when both names are null.
        Tier t = tierMeta(tierNumber);
        if (t == null) {
            return null;
        }
        if (persianSelected) {
            return t.nameFa != null ? t.nameFa : t.nameEn;
        }
        return t.nameEn != null ? t.nameEn : t.nameFa;
    }
}
