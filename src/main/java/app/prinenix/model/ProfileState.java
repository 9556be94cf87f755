/*
 * Parses a profile JSON object into a snapshot with public fields. ProfileState.fromJson reads the
 * wallet and the user photo itself, passes the level, streak, stats, badges_summary,
 * pending_level_claim and avatar_frame sub-objects to the matching nested fromJson parsers, then
 * appends the parsed new_achievements entries. Missing keys fall back to defaults inside each
 * parser. For a non-null input, level, streak, stats and badgesSummary are therefore always
 * non-null, while pendingLevelClaim and avatarFrame stay null when their key is absent, null or
 * not an object. PublicProfile reuses the nested Level, Stats and AvatarFrame parsers.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;
import app.prinenix.helper.LevelPerkCopy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileState {
    /**
     * Both stay 0 when the response has no wallet object.
     */
    public double walletCoin, walletGem;
    /** Virtual coin wallet value in USD; -1 when the backend did not send it. */
    public double walletCoinUsd = -1;
    public String photoUrl;
    public Level level;
    public PendingLevelClaim pendingLevelClaim;
    public Streak streak;
    public Stats stats;
    public BadgesSummary badgesSummary;
    /** Null when the response has no avatar frame. */
    public AvatarFrame avatarFrame;
    public List<AchievementItem> newAchievements = new ArrayList<>();

    public static class Level {
        public int level;
        public String titleFa, titleEn;
        public double totalXp, xpInLevel, xpToNext;
        public int progressPercent;

        /**
         * Returns titleEn only when Lang.isFa() is false and titleEn is non-blank, otherwise a
         * non-blank titleFa, otherwise the literal pair given to Lang.t. Whitespace-only titles
         * count as blank, and the chosen title is returned trimmed.
         */
        public String displayTitle() {
            if (!Lang.isFa() && titleEn != null && !titleEn.trim().isEmpty()) {
                return titleEn.trim();
            }
            if (titleFa != null && !titleFa.trim().isEmpty()) {
                return titleFa.trim();
            }
            return Lang.t("رهرو", "Pathwalker");
        }

        public static Level fromJson(JSONObject o) {
            Level l = new Level();
            // A null object yields level 0 and null titles rather than the defaults below, so
            // displayTitle then falls back to the Lang.t pair.
            if (o == null) return l;
            l.level = o.optInt("level", 1);
            l.titleFa = o.optString("title_fa", Lang.t("رهرو", "Pathwalker"));
            // isNull is true for both a missing key and JSON null, so either leaves titleEn null.
            // The next check also clears an empty value or the text "null", so only a real title
            // survives.
            l.titleEn = o.isNull("title_en") ? null : o.optString("title_en", null);
            if (l.titleEn != null && (l.titleEn.isEmpty() || "null".equalsIgnoreCase(l.titleEn))) {
                l.titleEn = null;
            }
            l.totalXp = o.optDouble("total_xp", 0);
            l.xpInLevel = o.optDouble("xp_in_level", 0);
            l.xpToNext = o.optDouble("xp_to_next", 0);
            l.progressPercent = o.optInt("progress_percent", 0);
            return l;
        }
    }

    public static class Streak {
        public int currentDays, bestDays;
        public double multiplier;
        public boolean hasClaimedToday, shieldActive;
        static Streak fromJson(JSONObject o) {
            Streak s = new Streak();
            // A null object gives multiplier 0.0. The 1.0 default applies only when the key is
            // missing from a present object.
            if (o == null) return s;
            s.currentDays = o.optInt("current_days", 0);
            s.bestDays = o.optInt("best_days", 0);
            s.multiplier = o.optDouble("multiplier", 1.0);
            s.hasClaimedToday = o.optBoolean("has_claimed_today", false);
            s.shieldActive = o.optBoolean("shield_active", false);
            return s;
        }
    }

    public static class Stats {
        public int analysesCount;
        public double accuracyPercent;
        public int totalPredictions;
        public Integer bestRank;
        public static Stats fromJson(JSONObject o) {
            Stats s = new Stats();
            if (o == null) return s;
            s.analysesCount = o.optInt("analyses_count", 0);
            s.accuracyPercent = o.optDouble("accuracy_percent", 0);
            s.totalPredictions = o.optInt("total_predictions", 0);
            // bestRank is null when the key is missing or JSON null, which keeps "no rank" apart
            // from a rank of 0.
            s.bestRank = o.isNull("best_rank") ? null : o.optInt("best_rank");
            return s;
        }
    }

    public static class BadgesSummary {
        public int earnedCount, totalCount;
        public List<NextUpAchievement> nextUp = new ArrayList<>();
        static BadgesSummary fromJson(JSONObject o) {
            BadgesSummary b = new BadgesSummary();
            if (o == null) return b;
            b.earnedCount = o.optInt("earned_count", 0);
            b.totalCount = o.optInt("total_count", 0);
            JSONArray arr = o.optJSONArray("next_up");
            // Entries of next_up that are not objects are skipped, so NextUpAchievement.fromJson
            // never receives null.
            if (arr != null) for (int i = 0; i < arr.length(); i++) {
                JSONObject ao = arr.optJSONObject(i);
                if (ao != null) b.nextUp.add(NextUpAchievement.fromJson(ao));
            }
            return b;
        }
    }

    public static class NextUpAchievement {
        public long id;
        public String titleFa, descFa, icon, category;
        public double progress, target;
        /**
         * Has no null guard, so callers must pass a non-null object, as BadgesSummary.fromJson
         * does.
         */
        static NextUpAchievement fromJson(JSONObject o) {
            NextUpAchievement a = new NextUpAchievement();
            a.id = o.optLong("id", 0);
            a.titleFa = o.optString("title_fa", "");
            a.descFa = o.isNull("desc_fa") ? null : o.optString("desc_fa", null);
            a.icon = o.optString("icon", "🏅");
            a.category = o.optString("category", "");
            a.progress = o.optDouble("progress", 0);
            a.target = o.optDouble("target", 1);
            return a;
        }
    }

    /**
     * Unlike Level, Streak, Stats and BadgesSummary, fromJson returns null rather than an empty
     * instance for a null object, so callers must null-check pendingLevelClaim.
     */
    public static class PendingLevelClaim {
        public List<Integer> levels = new ArrayList<>();
        public List<String> perksFa = new ArrayList<>();

        static PendingLevelClaim fromJson(JSONObject o) {
            if (o == null) return null;
            PendingLevelClaim c = new PendingLevelClaim();
            JSONArray lv = o.optJSONArray("levels");
            // Non-numeric entries are added as 0 by optInt(i).
            if (lv != null) for (int i = 0; i < lv.length(); i++) c.levels.add(lv.optInt(i));
            JSONArray pfa = o.optJSONArray("perks_fa");
            JSONArray pen = o.optJSONArray("perks_en");
            // Uses perks_fa when Lang.isFa() is true or perks_en is missing or empty, otherwise
            // perks_en. For example, with Lang.isFa() false and two items in perks_en, those two
            // phrased items go into perksFa, so the list holds whichever array was picked.
            JSONArray perks = (Lang.isFa() || pen == null || pen.length() == 0) ? pfa : pen;
            if (perks != null) {
                for (int i = 0; i < perks.length(); i++) {
                    c.perksFa.add(LevelPerkCopy.phrase(perks.optString(i)));
                }
            }
            return c;
        }
    }

    public static class AvatarFrame implements Serializable {
        public String key, titleFa, tier, imageUrl;
        public int minLevel, maxLevel;
        public float innerRatio;

        public static AvatarFrame fromJson(JSONObject o) {
            // Returns null for a null object. The defaults below fill a frame that is present but
            // incomplete.
            if (o == null) return null;
            AvatarFrame f = new AvatarFrame();
            f.key = o.optString("key", "lv01");
            f.tier = o.optString("tier", "sprout");
            f.titleFa = o.optString("title_fa", "");
            f.minLevel = o.optInt("min_level", 1);
            f.maxLevel = o.optInt("max_level", 1);
            f.imageUrl = o.isNull("image_url") ? null : o.optString("image_url", null);
            // inner_ratio is read as a double and narrowed to float, defaulting to 0.5.
            f.innerRatio = (float) o.optDouble("inner_ratio", 0.5);
            return f;
        }
    }

    public static ProfileState fromJson(JSONObject json) {
        ProfileState p = new ProfileState();
        // A null input returns a state whose level, streak, stats and badgesSummary are all null.
        // A non-null input instead always gets objects from those parsers.
        if (json == null) return p;
        JSONObject w = json.optJSONObject("wallet");
        if (w != null) {
            p.walletCoin = w.optDouble("coin", 0);
            p.walletGem = w.optDouble("gem", 0);
            // walletCoinUsd keeps its -1 marker unless coin_usd is present and not JSON null.
            if (w.has("coin_usd") && !w.isNull("coin_usd")) {
                p.walletCoinUsd = w.optDouble("coin_usd", 0);
            }
        }
        JSONObject u = json.optJSONObject("user");
        // photoUrl is set only when a user object exists and photo_url is neither missing nor
        // null.
        if (u != null && !u.isNull("photo_url")) p.photoUrl = u.optString("photo_url", null);
        p.level = Level.fromJson(json.optJSONObject("level"));
        p.streak = Streak.fromJson(json.optJSONObject("streak"));
        p.stats = Stats.fromJson(json.optJSONObject("stats"));
        p.badgesSummary = BadgesSummary.fromJson(json.optJSONObject("badges_summary"));
        // A missing or null key maps to null here. A present value that is not an object also ends
        // as null, because optJSONObject yields null and PendingLevelClaim.fromJson returns null
        // for it.
        p.pendingLevelClaim = json.isNull("pending_level_claim") ? null : PendingLevelClaim.fromJson(json.optJSONObject("pending_level_claim"));
        // Same mapping as the line above: AvatarFrame.fromJson also returns null for a non-object
        // value.
        p.avatarFrame = json.isNull("avatar_frame") ? null : AvatarFrame.fromJson(json.optJSONObject("avatar_frame"));
        JSONArray na = json.optJSONArray("new_achievements");
        // Non-object entries are skipped. The list is empty, not null, when the key is absent.
        if (na != null) for (int i = 0; i < na.length(); i++) {
            JSONObject a = na.optJSONObject(i);
            if (a != null) p.newAchievements.add(AchievementItem.fromJson(a));
        }
        return p;
    }
}
