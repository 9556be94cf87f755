/*
 * Models a user's level progress: current level and titles, XP counters, perks still waiting to be
 * claimed, the level curve, and an avatar frame. fromJson builds the top-level fields and runs
 * PendingClaim.fromJson and CurveEntry.fromJson on each object element of the two arrays.
 * displayTitle on LevelInfo and on CurveEntry picks the English title when the app is not in Farsi
 * and one is set, and falls back to the Farsi one.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;
import app.prinenix.helper.LevelPerkCopy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelInfo {
    public int level;
    public String titleFa;
    public String titleEn;
    public double totalXp;
    public double xpInLevel;
    public double xpToNext;
    public List<PendingClaim> pendingClaims = new ArrayList<>();
    public List<CurveEntry> curve = new ArrayList<>();
    public ProfileState.AvatarFrame avatarFrame;

    public static class PendingClaim {
        public int level;
        public List<String> perksFa = new ArrayList<>();

        /**
         * Expects a non-null object; LevelInfo.fromJson filters out null array elements before
         * calling it.
         */
        static PendingClaim fromJson(JSONObject j) {
            PendingClaim p = new PendingClaim();
            p.level = j.optInt("level", 0);
            JSONArray fa = j.optJSONArray("perks_fa");
            JSONArray en = j.optJSONArray("perks_en");
            // Uses the English list only when the app is not in Farsi and that list has at least
            // one entry; results go into perksFa either way.
            JSONArray perks = !app.prinenix.helper.Lang.isFa() && en != null && en.length() > 0
                ? en : fa;
            if (perks != null) {
                for (int i = 0; i < perks.length(); i++) {
                    p.perksFa.add(app.prinenix.helper.LevelPerkCopy.phrase(perks.optString(i)));
                }
            }
            return p;
        }
    }

    public String displayTitle() {
        if (!app.prinenix.helper.Lang.isFa()
            && titleEn != null
            && !titleEn.trim().isEmpty()) {
            return titleEn.trim();
        }
        // When the Farsi title is also blank, the text from the Lang.t fallback is returned, so
        // this method never returns an empty title.
        return titleFa != null && !titleFa.trim().isEmpty()
            ? titleFa.trim()
            : app.prinenix.helper.Lang.t("رهرو", "Pathwalker");
    }

    public static class CurveEntry {
        public int level;
        public double xpRequired;
        public String titleFa;
        public String titleEn;
        public boolean hasPerks;

        public String displayTitle() {
            if (!app.prinenix.helper.Lang.isFa()
                && titleEn != null
                && !titleEn.trim().isEmpty()) {
                return titleEn.trim();
            }
            // Unlike LevelInfo.displayTitle, this gives "" instead of a fallback name when both
            // titles are missing.
            return titleFa == null ? "" : titleFa.trim();
        }

        static CurveEntry fromJson(JSONObject j) {
            CurveEntry c = new CurveEntry();
            c.level = j.optInt("level", 0);
            c.xpRequired = j.optDouble("xp_required", 0);
            c.titleFa = j.optString("title_fa", "");
            c.titleEn = j.isNull("title_en") ? null : j.optString("title_en", null);
            c.hasPerks = j.optBoolean("has_perks", false);
            return c;
        }
    }

    public static LevelInfo fromJson(JSONObject j) {
        LevelInfo info = new LevelInfo();
        if (j == null) return info;

        // A missing level defaults to 1, not 0.
        info.level = j.optInt("level", 1);
        info.titleFa = j.optString("title_fa", app.prinenix.helper.Lang.t("رهرو", "Pathwalker"));
        info.titleEn = j.isNull("title_en") ? null : j.optString("title_en", null);
        // An empty title_en or the literal text "null" is turned into null, so displayTitle only
        // has to check for null and blank.
        if (info.titleEn != null && (info.titleEn.isEmpty() || "null".equalsIgnoreCase(info.titleEn))) {
            info.titleEn = null;
        }
        info.totalXp = j.optDouble("total_xp", 0);
        info.xpInLevel = j.optDouble("xp_in_level", 0);
        info.xpToNext = j.optDouble("xp_to_next", 0);

        JSONArray pending = j.optJSONArray("pending_claims");
        if (pending != null) {
            for (int i = 0; i < pending.length(); i++) {
                JSONObject o = pending.optJSONObject(i);
                if (o != null) info.pendingClaims.add(PendingClaim.fromJson(o));
            }
        }

        JSONArray curve = j.optJSONArray("curve");
        if (curve != null) {
            for (int i = 0; i < curve.length(); i++) {
                JSONObject o = curve.optJSONObject(i);
                if (o != null) info.curve.add(CurveEntry.fromJson(o));
            }
        }

        // Both a missing key and a JSON null give a null frame; any other value is passed to
        // AvatarFrame.fromJson through optJSONObject.
        info.avatarFrame = j.isNull("avatar_frame")
            ? null
            : ProfileState.AvatarFrame.fromJson(j.optJSONObject("avatar_frame"));
        return info;
    }
}
