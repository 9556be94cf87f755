/*
 * Turns the wheel's JSON into a plain snapshot. fromJson reads balances, spin and ad counters,
 * pity progress and the note, then fills the segment, odds and history lists through each nested
 * type's own fromJson. Every nested parser returns null for a null object, and the caller skips
 * that entry, so the lists hold only entries built from JSON objects. A spin's reply goes through
 * SpinResult.fromJson instead, which keeps its own balances and counters. Missing keys fall back
 * to fixed defaults rather than failing.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelState {

    public double balanceCoin;
    public double balanceGem;

    public int spinsLeft;
    public int spinsUsed;
    public int spinsMax;
    public int adsLeft;
    public boolean canSpin;
    public String adsSource;

    public int pityCounter;
    public int pityThreshold;
    public boolean jackpotImminent;
    public String note;
    public int adCooldownRemainingSec;


    public List<Segment> segments = new ArrayList<>();
    public List<OddsRow> odds = new ArrayList<>();
    public List<HistoryItem> history = new ArrayList<>();

    /**
     * Returns a default-filled state rather than null for a null root, so callers can read fields
     * without a null check; SpinResult.fromJson, by contrast, returns null.
     */
    public static WheelState fromJson(JSONObject root) {
        WheelState state = new WheelState();
        if (root == null) return state;

        // A missing or non-object balance leaves both balances at zero.
        JSONObject balance = root.optJSONObject("balance");
        if (balance != null) {
            state.balanceCoin = balance.optDouble("coin", 0);
            state.balanceGem = balance.optDouble("gem", 0);
        }

        state.spinsLeft = root.optInt("spins_left", 0);
        state.spinsUsed = root.optInt("spins_used", 0);
        state.spinsMax = root.optInt("spins_max", 0);
        state.adsLeft = root.optInt("ads_left", 0);
        state.canSpin = root.optBoolean("can_spin", false);
        // isNull is true both for a missing key and for JSON null, so either case yields Java null
        // before optString reads any text.
        state.adsSource = root.isNull("ads_source") ? null : root.optString("ads_source", null);

        state.pityCounter = root.optInt("pity_counter", 0);
        // The pity fields are read before jackpotImminent because its fallback uses them. With no
        // jackpot_imminent key, threshold 10 and counter 9 give true (9 >= 10 - 1), counter 8
        // gives false, and a threshold of 0 or less always gives false.
        state.pityThreshold = root.optInt("pity_threshold", 10);
        state.jackpotImminent = root.optBoolean("jackpot_imminent",
                state.pityThreshold > 0 && state.pityCounter >= state.pityThreshold - 1);

                // ✅ cooldown info from API
        state.adCooldownRemainingSec = root.optInt("ad_cooldown_remaining_sec", 0);
                // Uses the same null handling as ads_source; adCooldownRemainingSec above falls
                // back to 0 when its key is absent.
                state.note = root.isNull("note") ? null : root.optString("note", null);

        // optJSONObject returns null for a non-object element, which Segment.fromJson passes
        // through and the loop drops. For example, a segments array holding an object, a number
        // and an object yields two segments, kept in array order.
        JSONArray segs = root.optJSONArray("segments");
        if (segs != null) {
            for (int i = 0; i < segs.length(); i++) {
                Segment s = Segment.fromJson(segs.optJSONObject(i));
                if (s != null) state.segments.add(s);
            }
        }

        JSONArray oddsArr = root.optJSONArray("odds");
        if (oddsArr != null) {
            for (int i = 0; i < oddsArr.length(); i++) {
                OddsRow o = OddsRow.fromJson(oddsArr.optJSONObject(i));
                if (o != null) state.odds.add(o);
            }
        }

        JSONArray hist = root.optJSONArray("history");
        if (hist != null) {
            for (int i = 0; i < hist.length(); i++) {
                HistoryItem h = HistoryItem.fromJson(hist.optJSONObject(i));
                if (h != null) state.history.add(h);
            }
        }

        return state;
    }

    public static class Segment {
        public String id;
        public int dbId;
        public int index;
        public String label;
        public String emoji;
        public String type;
        public double amount;
        public int weight;
        public double chancePct;
        public boolean jackpot;

        /**
         * Fills absent keys with defaults: an empty id and label, a gift emoji, type COIN and zero
         * for the numbers. chancePct is taken from the JSON and is not derived from weight.
         */
        static Segment fromJson(JSONObject o) {
            if (o == null) return null;
            Segment s = new Segment();
            s.id = o.optString("id", "");
            s.dbId = o.optInt("db_id", 0);
            s.index = o.optInt("index", 0);
            s.label = o.optString("label", "");
            s.emoji = o.optString("emoji", "🎁");
            s.type = o.optString("type", "COIN");
            s.amount = o.optDouble("amount", 0);
            s.weight = o.optInt("weight", 0);
            s.chancePct = o.optDouble("chance_pct", 0);
            s.jackpot = o.optBoolean("jackpot", false);
            return s;
        }
    }

    public static class OddsRow {
        public String label;
        public double chancePct;
        public boolean highlight;

        static OddsRow fromJson(JSONObject o) {
            if (o == null) return null;
            OddsRow r = new OddsRow();
            r.label = o.optString("label", "");
            r.chancePct = o.optDouble("chance_pct", 0);
            r.highlight = o.optBoolean("highlight", false);
            return r;
        }
    }

    public static class HistoryItem {
        public long id;
        public String emoji;
        public String label;
        public String type;
        public double amount;

        /**
         * Unlike Segment, a missing type becomes an empty string here rather than COIN.
         */
        static HistoryItem fromJson(JSONObject o) {
            if (o == null) return null;
            HistoryItem h = new HistoryItem();
            h.id = o.optLong("id", 0);
            h.emoji = o.optString("emoji", "🎁");
            h.label = o.optString("label", "");
            h.type = o.optString("type", "");
            h.amount = o.optDouble("amount", 0);
            return h;
        }
    }

    // ---- Spin response (server truth) ----
    public static class SpinResult {
        public long spinId;
        public String segmentId;
        public int segmentIndex;

        public String rewardType;  // COIN / GEM
        public double rewardAmount;
        public String rewardEmoji;
        public String rewardLabel;

        public double balanceCoin;
        public double balanceGem;

        public int spinsLeft;
        public int adsLeft;

        public int pityCounter;
        public int pityThreshold;
        public boolean pityTriggered;

        /**
         * Returns null for a null root. Without a reward object, rewardType, rewardEmoji and
         * rewardLabel stay null rather than taking their text defaults, and rewardAmount stays 0.
         */
        public static SpinResult fromJson(JSONObject root) {
            if (root == null) return null;
            SpinResult r = new SpinResult();
            r.spinId = root.optLong("spin_id", 0);
            r.segmentId = root.optString("segment_id", "");
            r.segmentIndex = root.optInt("segment_index", 0);

            JSONObject reward = root.optJSONObject("reward");
            if (reward != null) {
                r.rewardType = reward.optString("type", "");
                r.rewardAmount = reward.optDouble("amount", 0);
                r.rewardEmoji = reward.optString("emoji", "🎁");
                r.rewardLabel = reward.optString("label", "");
            }

            // Reads the key balances, while WheelState.fromJson reads balance; each parser sees
            // only its own key.
            JSONObject balances = root.optJSONObject("balances");
            if (balances != null) {
                r.balanceCoin = balances.optDouble("coin", 0);
                r.balanceGem = balances.optDouble("gem", 0);
            }

            r.spinsLeft = root.optInt("spins_left", 0);
            r.adsLeft = root.optInt("ads_left", 0);

            r.pityCounter = root.optInt("pity_counter", 0);
            r.pityThreshold = root.optInt("pity_threshold", 10);
            r.pityTriggered = root.optBoolean("pity_triggered", false);

            return r;
        }
    }
}
