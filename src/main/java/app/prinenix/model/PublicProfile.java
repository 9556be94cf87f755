/*
 * Parses another user's profile JSON into a flat view. It reuses ProfileState's Level, AvatarFrame
 * and Stats parsers, but copies only the day counts from streak and the counts from badges_summary
 * into int fields.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Public profile view of a user. */
public class PublicProfile {
    public int userId;
    public String username, photoUrl, memberSince;
    public ProfileState.Level level;
    public ProfileState.AvatarFrame avatarFrame;
    public int streakDays, streakBestDays;
    public ProfileState.Stats stats;
    public int badgesEarned, badgesTotal;
    public List<AchievementItem> achievements = new ArrayList<>();

    public static PublicProfile fromJson(JSONObject json) {
        PublicProfile p = new PublicProfile();
        if (json == null) return p;
        JSONObject u = json.optJSONObject("user");
        if (u != null) {
            p.userId = u.optInt("user_id", 0);
            p.username = u.optString("username", "");
            p.photoUrl = u.isNull("photo_url") ? null : u.optString("photo_url", null);
            // member_since is kept as text through String.valueOf, so either a number or a string
            // becomes a string. It is null when missing or JSON null.
            Object ms = u.opt("member_since");
            p.memberSince = ms != null && !u.isNull("member_since") ? String.valueOf(ms) : null;
        }
        p.level = ProfileState.Level.fromJson(json.optJSONObject("level"));
        // Null when avatar_frame is missing, JSON null or not an object.
        p.avatarFrame = json.isNull("avatar_frame") ? null : ProfileState.AvatarFrame.fromJson(json.optJSONObject("avatar_frame"));
        JSONObject streak = json.optJSONObject("streak");
        if (streak != null) {
            p.streakDays = streak.optInt("current_days", 0);
            p.streakBestDays = streak.optInt("best_days", 0);
        }
        p.stats = ProfileState.Stats.fromJson(json.optJSONObject("stats"));
        JSONObject bs = json.optJSONObject("badges_summary");
        if (bs != null) {
            p.badgesEarned = bs.optInt("earned_count", 0);
            p.badgesTotal = bs.optInt("total_count", 0);
        }
        JSONArray ach = json.optJSONArray("achievements");
        if (ach != null) {
            for (int i = 0; i < ach.length(); i++) {
                JSONObject a = ach.optJSONObject(i);
                if (a != null) p.achievements.add(AchievementItem.fromJson(a));
            }
        }
        // When earned_count is missing, zero or negative, the number of parsed achievements is
        // used instead. For example, earned_count 0 with three valid achievement objects gives
        // badgesEarned 3.
        if (p.badgesEarned <= 0) p.badgesEarned = p.achievements.size();
        return p;
    }
}
