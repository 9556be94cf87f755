/*
 * Parses one prediction round from a JSON object, along with the current user's prediction and
 * result when present, then answers status and stake questions from the parsed fields. fromJson
 * fills the round-wide fields first. It sets hasPrediction and hasResult only when a my_prediction
 * or my_result object exists. Nullable Double fields stay null when the key is missing or JSON
 * null, so callers can tell an absent value from zero. Status checks compare against the constants
 * exactly and case-sensitively.
 */
package app.prinenix.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pulse round + optional per-user prediction/result. */
public class PulseRound {
    /**
     * These are the status values as the JSON sends them. status defaults to SCHEDULED both as a
     * field and when the key is missing.
     */
    public static final String SCHEDULED = "scheduled";
    public static final String ACCEPTING = "accepting";
    public static final String LOCKED = "locked";
    public static final String CALCULATING = "calculating";
    public static final String SETTLED = "settled";
    public static final String VOIDED = "voided";

    public long roundNo;
    public String asset, status = SCHEDULED;
    public long startsAtMs, locksAtMs, endsAtMs;
    public Double openPrice, closePrice;
    public String outcome, voidReason, priceSource;
    public double seedPool, stakeUp, stakeDown, stakeFlat;
    public int playersCount;
    /** Per-win multiplier for each bucket. */
    public Double ratioUp, ratioDown, ratioFlat;
    public boolean ratiosFinal;

    public boolean hasPrediction;
    public String mySide;
    public double myStake, myPayout, myGross, myFee;
    public boolean myIsFree, myWon;
    public Double myRatioApplied, myStreakMult;
    public int myStreakAfter;
    public boolean myShieldUsed;
    public List<String> myBoosts = new ArrayList<>();

    public boolean hasResult;

    public static PulseRound fromJson(JSONObject o) {
        // Returns null for a null object rather than an empty round.
        if (o == null) return null;
        PulseRound r = new PulseRound();
        r.roundNo = o.optLong("round_no", 0);
        r.asset = o.optString("asset", null);
        r.status = o.optString("status", SCHEDULED);
        r.startsAtMs = PulseState.parseIso(o.optString("starts_at", null));
        r.locksAtMs = PulseState.parseIso(o.optString("locks_at", null));
        r.endsAtMs = PulseState.parseIso(o.optString("ends_at", null));
        if (!o.isNull("open_price")) r.openPrice = o.optDouble("open_price");
        if (!o.isNull("close_price")) r.closePrice = o.optDouble("close_price");
        if (!o.isNull("outcome")) r.outcome = o.optString("outcome", null);
        r.voidReason = o.isNull("void_reason") ? null : o.optString("void_reason", null);
        r.priceSource = o.optString("price_source", null);
        r.seedPool = o.optDouble("seed_pool", 0);
        r.stakeUp = o.optDouble("stake_up", 0);
        r.stakeDown = o.optDouble("stake_down", 0);
        r.stakeFlat = o.optDouble("stake_flat", 0);
        r.playersCount = o.optInt("players_count", 0);
        if (!o.isNull("ratio_up")) r.ratioUp = o.optDouble("ratio_up");
        if (!o.isNull("ratio_down")) r.ratioDown = o.optDouble("ratio_down");
        if (!o.isNull("ratio_flat")) r.ratioFlat = o.optDouble("ratio_flat");
        r.ratiosFinal = o.optBoolean("ratios_final", false);

        // The my_* fields stay at 0, false or null, and myBoosts stays empty, unless the matching
        // object is present. Check hasPrediction or hasResult before reading them.
        JSONObject mp = o.optJSONObject("my_prediction");
        if (mp != null) {
            r.hasPrediction = true;
            r.mySide = mp.optString("side", null);
            r.myStake = mp.optDouble("stake", 0);
            r.myIsFree = mp.optBoolean("is_free", false);
            JSONArray boosts = mp.optJSONArray("boosts");
            if (boosts != null) {
                for (int i = 0; i < boosts.length(); i++) r.myBoosts.add(boosts.optString(i));
            }
        }
        JSONObject mr = o.optJSONObject("my_result");
        if (mr != null) {
            r.hasResult = true;
            r.myWon = mr.optBoolean("won", false);
            r.myPayout = mr.optDouble("payout", 0);
            r.myGross = mr.optDouble("gross", 0);
            r.myFee = mr.optDouble("fee", 0);
            if (!mr.isNull("ratio_applied")) r.myRatioApplied = mr.optDouble("ratio_applied");
            if (!mr.isNull("streak_mult")) r.myStreakMult = mr.optDouble("streak_mult");
            r.myStreakAfter = mr.optInt("streak_after", 0);
            r.myShieldUsed = mr.optBoolean("shield_used", false);
        }
        return r;
    }

    public boolean isAccepting() { return ACCEPTING.equals(status); }
    public boolean isLocked() { return LOCKED.equals(status); }
    public boolean isCalculating() { return CALCULATING.equals(status); }
    /**
     * Only settled and voided count as final; any other or unknown status is not final.
     */
    public boolean isFinal() { return SETTLED.equals(status) || VOIDED.equals(status); }
    /**
     * Also true when outcome is "VOID" even if status is not voided, so isVoided can be true while
     * isFinal is false.
     */
    public boolean isVoided() { return VOIDED.equals(status) || "VOID".equals(outcome); }

    /**
     * Sums all three buckets; seedPool is not included.
     */
    public double totalStakes() {
        return stakeUp + stakeDown + stakeFlat;
    }

    /**
     * Gives the share of up versus down stakes only, ignoring stakeFlat, rounded to the nearest
     * int. For example, stakeUp 30 and stakeDown 10 give round(30/40*100) = 75, and 1 against 2
     * gives 33. With no up or down stake it returns 50.
     */
    public int upPercent() {
        double total = stakeUp + stakeDown;
        if (total <= 0) return 50;
        return (int) Math.round(stakeUp / total * 100.0);
    }
}
