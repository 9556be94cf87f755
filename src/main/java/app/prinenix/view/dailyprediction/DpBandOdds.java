/*
 * Projects crowd share and payout multiplier for the bands UP2, UP1, DN1 and DN2, optionally as if
 * the user's stake moved to a proposed band. project builds per-band stakes from stake_sum, or
 * from crowd_percent times total_stake. It then returns the server's own crowd and est_multiplier
 * values, or swaps the user's stake for the proposal, renormalises to percentages and recomputes
 * multipliers through bandMultiplier. Results are read through crowdOf and multOf.
 */
package app.prinenix.view.dailyprediction;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Client-side projection of per-band crowd share and multipliers.
 *  Uses per-band stake_sum when supplied (otherwise derives stakes from
 *  crowd_percent and total_stake), removes the member's current stake and
 *  applies the proposed stake locally. */
final class DpBandOdds {
    private static final String[] BANDS = { "UP2", "UP1", "DN1", "DN2" };

    final Map<String, Double> crowdPercent = new HashMap<>();
    final Map<String, Double> multiplier = new HashMap<>();

    private DpBandOdds() {}

    static DpBandOdds project(JSONObject match, String bandId, int proposedStake,
                              boolean inheritedCrowdOnly) {
        DpBandOdds out = new DpBandOdds();
        if (match == null) return out;
        JSONArray bands = match.optJSONArray("bands");
        if (bands == null) return out;

        JSONObject multCfg = match.optJSONObject("multiplier");
        double seed = multCfg != null ? multCfg.optDouble("seed_percent", 12) : 12;
        double min = multCfg != null ? multCfg.optDouble("min", 1.15) : 1.15;
        double max = multCfg != null ? multCfg.optDouble("max", 6.0) : 6.0;

        Map<String, Double> stakes = new HashMap<>();
        Map<String, Double> crowd = new HashMap<>();
        Map<String, Double> multipliers = new HashMap<>();
        for (String id : BANDS) {
            stakes.put(id, 0.0);
            crowd.put(id, 0.0);
            // A band absent from the payload starts with 0 stake, 0 crowd and the max multiplier.
            multipliers.put(id, max);
        }
        boolean hasStakeSums = false;
        for (int i = 0; i < bands.length(); i++) {
            JSONObject band = bands.optJSONObject(i);
            if (band == null) continue;
            String id = band.optString("id");
            if (!stakes.containsKey(id)) continue;
            // One band carrying stake_sum turns off derivation for all bands, so bands without it
            // keep 0 stake.
            if (band.has("stake_sum") && !band.isNull("stake_sum")) {
                hasStakeSums = true;
                stakes.put(id, Math.max(0, band.optDouble("stake_sum", 0)));
            }
            crowd.put(id, band.optDouble("crowd_percent", 0));
            multipliers.put(id, band.optDouble("est_multiplier", max));
        }

        if (!hasStakeSums) {
            double totalStake = Math.max(0, match.optDouble("total_stake", 0));
            for (String id : BANDS) {
                double pct = Math.max(0, crowd.get(id));
                // For example, total_stake 1000 with crowd 40 gives a stake of 400.
                stakes.put(id, totalStake > 0 ? totalStake * pct / 100.0 : 0);
            }
        }

        JSONObject mine = match.optJSONObject("my_prediction");
        String myBand = mine != null ? mine.optString("band", "") : "";
        int myStake = mine != null ? mine.optInt("stake", 0) : 0;
        // With no usable proposal, or when only the inherited crowd is wanted, the server's values
        // are returned unchanged.
        if (inheritedCrowdOnly || bandId == null || bandId.isEmpty() || proposedStake <= 0) {
            for (String id : BANDS) {
                out.crowdPercent.put(id, crowd.get(id));
                out.multiplier.put(id, multipliers.get(id));
            }
            return out;
        }

        // The user's current stake is removed first so a moved stake is not counted twice. With
        // stakes 100/300/0/100, 50 on UP1 and 50 proposed on DN1, the shares become 20/50/10/20
        // percent.
        if (myBand != null && !myBand.isEmpty() && myStake > 0 && stakes.containsKey(myBand)) {
            stakes.put(myBand, Math.max(0, stakes.get(myBand) - myStake));
        }
        if (stakes.containsKey(bandId)) stakes.put(bandId, stakes.get(bandId) + proposedStake);
        double total = 0;
        for (String id : BANDS) total += Math.max(0, stakes.get(id));
        for (String id : BANDS) {
            // When every stake is 0, each band gets 0 percent and so the max multiplier.
            double pct = total > 0 ? Math.max(0, stakes.get(id)) / total * 100.0 : 0.0;
            out.crowdPercent.put(id, pct);
            out.multiplier.put(id, bandMultiplier(pct, seed, min, max));
        }
        return out;
    }

    /**
     * Computes (100 + seed) / (pct + seed/4), clamped to [min, max]. With seed 12, 25 percent
     * gives 112 / 28 = 4.0; 0 percent hits max 6 and 100 percent hits min 1.15.
     */
    static double bandMultiplier(double pct, double seed, double min, double max) {
        seed = seed > 0 ? seed : 12;
        min = min > 1 ? min : 1.15;
        max = max > min ? max : 6;
        double safePct = Math.max(0, pct);
        double pool = 100 + seed;
        double denom = safePct + seed / 4.0;
        return denom > 0 ? Math.max(min, Math.min(max, pool / denom)) : max;
    }

    double crowdOf(String bandId) {
        Double v = crowdPercent.get(bandId);
        return v != null ? v : 0.0;
    }

    double multOf(String bandId) {
        Double v = multiplier.get(bandId);
        return v != null ? v : 0.0;
    }

    static String fmtMult(double value) {
        return String.format(Locale.US, "%.2f\u00d7", value);
    }
}
