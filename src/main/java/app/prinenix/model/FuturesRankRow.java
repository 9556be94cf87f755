package app.prinenix.model;

import app.prinenix.helper.AvatarFrames;

import org.json.JSONObject;

/**
 * One row of a futures leaderboard.
 */
public class FuturesRankRow {
    public int rank;
    public int userId;
    public String username = "";
    public String userImage = "";
    public String gainPercent = "";
    public String currentCurrency = "";
    /** Number of trades. -1 = field missing from response. */
    public int tradesCount = -1;
    /** Max drawdown. -1 = field missing from response. */
    public double maxDrawdown = -1.0;
    /** Win-rate %. -1 = field missing from response. */
    public int winRate = -1;

    /**
     * Avatar frame the user has equipped, parsed by
     * {@link AvatarFrames#parseFrame}.
     */
    public ProfileState.AvatarFrame avatarFrame;

    /** User's level for the leaderboard level badge, parsed by
     *  {@link AvatarFrames#parseLevel}. */
    public int level = 1;

    /**
     * Either tradesCount or maxDrawdown being present is enough. winRate alone does not count.
     */
    public boolean hasStats() { return tradesCount >= 0 || maxDrawdown >= 0; }

    public static FuturesRankRow fromJson(JSONObject o) {
        FuturesRankRow r = new FuturesRankRow();
        // A missing rank becomes 0.
        r.rank = o.optInt("rank", 0);
        // The user id may come as `userId` or `user_id`.
        r.userId = o.has("userId") && !o.isNull("userId")
                ? o.optInt("userId", 0)
                : o.optInt("user_id", 0);
        r.username = o.optString("username", "");
        r.userImage = o.isNull("userImage") ? "" : o.optString("userImage", "");
        // Accept both numbers and strings.
        if (o.has("gainPercent") && !o.isNull("gainPercent")) {
            Object v = o.opt("gainPercent");
            // Numbers are turned into text with String.valueOf, so 12.5 becomes "12.5". Strings
            // are kept as sent.
            r.gainPercent = v instanceof Number ? String.valueOf(v) : o.optString("gainPercent", "");
        } else {
            r.gainPercent = "";
        }
        if (o.has("currentCurrency") && !o.isNull("currentCurrency")) {
            Object v = o.opt("currentCurrency");
            r.currentCurrency = v instanceof Number ? String.valueOf(v) : o.optString("currentCurrency", "");
        } else {
            r.currentCurrency = o.optString("currentCurrency", "");
        }
        // Optional stat fields: rows without them keep the -1 sentinel.
        r.tradesCount = o.has("tradesCount") && !o.isNull("tradesCount") ? o.optInt("tradesCount", -1) : -1;
        r.maxDrawdown = o.has("maxDrawdown") && !o.isNull("maxDrawdown") ? o.optDouble("maxDrawdown", -1) : -1;
        r.winRate = o.has("winRate") && !o.isNull("winRate") ? o.optInt("winRate", -1) : -1;
        r.avatarFrame = AvatarFrames.parseFrame(o);
        r.level = AvatarFrames.parseLevel(o);
        return r;
    }
}
