/*
 * Turns a leaderboard JSON payload into a flat LeaderboardState of public fields and lists that
 * the screen code reads directly. fromJson is the only entry point: it fills the scalars and the
 * optional countdown, then builds prizes, podium, rows, the caller's own entry, and the board and
 * period tabs. Podium and row entries both go through rowFrom, and rowFrom and the caller's entry
 * share photoOf, so all of them accept the same photo key aliases. Missing or malformed parts are
 * skipped or left at defaults, so callers get an object they can render rather than an exception.
 */
package app.prinenix.model;

import app.prinenix.helper.AvatarFrames;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaderboardState {
    public String board;
    public String period;
    public String title;
    public String unit;

    public String countdownLabel;
    public String countdownSub;
    public String countdownEndsAt;
    /**
     * Left at 0 and false, like the other countdown fields, when the payload has no "countdown"
     * object.
     */
    public long countdownMsLeft;
    public boolean countdownIsPast;

    /**
     * Comes from "withdrawal_line_after" and is 0 when that key is absent.
     */
    public int withdrawalLineAfter;

    public List<Prize> prizes = new ArrayList<>();
    public List<Row> podium = new ArrayList<>();
    public List<Row> rows = new ArrayList<>();
    /**
     * Stays null unless the payload carries a "me" object, so readers must check it before use.
     */
    public Me me;
    public List<Tab> boards = new ArrayList<>();
    public List<Tab> periods = new ArrayList<>();

    public static LeaderboardState fromJson(JSONObject j) {
        LeaderboardState s = new LeaderboardState();
        // A null payload gives an empty state: the strings are null and every list is empty but
        // non-null.
        if (j == null) return s;

        s.board = j.optString("board", "points");
        s.period = j.optString("period", "week");
        s.title = j.optString("title", "");
        s.unit = j.optString("unit", "");

        JSONObject cd = j.optJSONObject("countdown");
        if (cd != null) {
            s.countdownLabel = cd.optString("label", "—");
            // isNull is true both for a missing key and for a JSON null, so either case stores a
            // Java null rather than leaning on how optString handles JSON null.
            s.countdownSub = cd.isNull("sub") ? null : cd.optString("sub", null);
            s.countdownEndsAt = cd.isNull("ends_at") ? null : cd.optString("ends_at", null);
            s.countdownMsLeft = cd.optLong("ms_left", 0L);
            s.countdownIsPast = cd.optBoolean("is_past", false);
        }

        s.withdrawalLineAfter = j.optInt("withdrawal_line_after", 0);

        JSONArray prizes = j.optJSONArray("prizes");
        if (prizes != null) {
            for (int i = 0; i < prizes.length(); i++) {
                JSONObject p = prizes.optJSONObject(i);
                if (p == null) continue;
                Prize pr = new Prize();
                pr.ranks = p.optString("ranks", "");
                // A missing or null cap becomes a Java null; a present but non-numeric cap makes
                // optDouble return NaN, which is boxed and stored as is.
                pr.cap = p.isNull("cap") ? null : p.optDouble("cap");
                pr.label = p.optString("label", "");
                s.prizes.add(pr);
            }
        }

        JSONArray podium = j.optJSONArray("podium");
        if (podium != null) {
            for (int i = 0; i < podium.length(); i++) {
                Row r = rowFrom(podium.optJSONObject(i));
                if (r != null) s.podium.add(r);
            }
        }

        JSONArray rows = j.optJSONArray("rows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                Row r = rowFrom(rows.optJSONObject(i));
                if (r != null) s.rows.add(r);
            }
        }

        JSONObject me = j.optJSONObject("me");
        if (me != null) {
            Me m = new Me();
            // As with cap, a missing or null rank means unranked (null); a non-numeric rank reads
            // as 0.
            m.rank = me.isNull("rank") ? null : me.optInt("rank");
            m.value = me.optDouble("value", 0);
            m.username = me.optString("username", "");
            m.photoUrl = photoOf(me);
            m.gapToSlot = me.isNull("gap_to_slot") ? null : me.optDouble("gap_to_slot");
            m.inSlotZone = me.optBoolean("in_slot_zone", false);
            m.gapLabel = me.isNull("gap_label") ? null : me.optString("gap_label", null);
            m.avatarFrame = app.prinenix.helper.AvatarFrames.parseFrame(me);
            m.level = app.prinenix.helper.AvatarFrames.parseLevel(me);
            s.me = m;
        }

        JSONArray boards = j.optJSONArray("boards");
        if (boards != null) {
            for (int i = 0; i < boards.length(); i++) {
                JSONObject b = boards.optJSONObject(i);
                if (b == null) continue;
                String tabId = b.optString("id", "");
                // Tabs with id "hourly" are dropped here, so that board never shows in the tab
                // list even when the server sends it.
                if ("hourly".equals(tabId)) continue;
                Tab t = new Tab();
                t.id = tabId;
                t.title = b.optString("title", "");
                t.selected = b.optBoolean("selected", false);
                s.boards.add(t);
            }
        }

        JSONArray periods = j.optJSONArray("periods");
        if (periods != null) {
            for (int i = 0; i < periods.length(); i++) {
                JSONObject p = periods.optJSONObject(i);
                if (p == null) continue;
                Tab t = new Tab();
                // Unlike boards, a period tab with no id defaults to "week", the same as the
                // top-level period default.
                t.id = p.optString("id", "week");
                t.title = p.optString("title", "");
                t.selected = p.optBoolean("selected", false);
                s.periods.add(t);
            }
        }

        return s;
    }

    /**
     * Returns null only for a null element, which the podium and rows loops then skip; any other
     * object yields a Row with defaults filled in.
     */
    private static Row rowFrom(JSONObject o) {
        if (o == null) return null;
        Row r = new Row();
        r.rank = o.optInt("rank", 0);
        // The snake_case key wins when it is present and non-null; otherwise the camelCase key is
        // read, and 0 if neither exists. For example, {"userId": 7} gives 7.
        r.userId = o.has("user_id") && !o.isNull("user_id")
            ? o.optInt("user_id", 0)
            : o.optInt("userId", 0);
        r.username = o.optString("username", "—");
        r.photoUrl = photoOf(o);
        r.value = o.optDouble("value", 0);
        r.gapLabel = o.isNull("gap_label") ? null : o.optString("gap_label", null);
        r.sub = o.isNull("sub") ? null : o.optString("sub", null);
        r.isMe = o.optBoolean("is_me", false);
        r.avatarFrame = app.prinenix.helper.AvatarFrames.parseFrame(o);
        r.level = app.prinenix.helper.AvatarFrames.parseLevel(o);
        return r;
    }

    /** First non-blank photo URL among the known key aliases. */
    private static String photoOf(JSONObject o) {
        if (o == null) return null;
        String[] keys = {"photo_url", "userImage", "user_image", "avatar", "photo"};
        for (String k : keys) {
            if (o.has(k) && !o.isNull(k)) {
                // Values are trimmed and the literal text "null" is rejected, so {"photo_url": "
                // ", "avatar": "a.png"} falls through to "a.png".
                String v = o.optString(k, "").trim();
                if (!v.isEmpty() && !"null".equalsIgnoreCase(v)) return v;
            }
        }
        return null;
    }

    public static class Prize {
        public String ranks;
        /**
         * Boxed so that "no cap" (null) can be told apart from a cap of 0.
         */
        public Double cap;
        public String label;
    }

    public static class Row {
        public int rank;
        public int userId;
        public String username;
        public String photoUrl;
        public double value;
        public String gapLabel;
        public String sub;
        public boolean isMe;
        public app.prinenix.model.ProfileState.AvatarFrame avatarFrame;
        /**
         * Starts at 1, but rowFrom always overwrites it with whatever AvatarFrames.parseLevel
         * returns.
         */
        public int level = 1;
    }

    public static class Me {
        /**
         * Boxed so that null can mean the user has no rank on this board.
         */
        public Integer rank;
        public double value;
        public String username;
        public String photoUrl;
        public Double gapToSlot;
        public boolean inSlotZone;
        public String gapLabel;
        public app.prinenix.model.ProfileState.AvatarFrame avatarFrame;
        public int level = 1;
    }

    public static class Tab {
        public String id;
        public String title;
        public boolean selected;
    }
}
