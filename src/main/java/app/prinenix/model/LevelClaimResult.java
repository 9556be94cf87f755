/*
 * Reads the result of claiming level rewards: which levels were claimed, the coins and gems
 * granted, the perk lines to show, and the balance afterwards. Perk text comes from the English
 * list when the app is not in Farsi and that list is non-empty, and from the Farsi list otherwise,
 * and each entry is passed through LevelPerkCopy.phrase.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;
import app.prinenix.helper.LevelPerkCopy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LevelClaimResult {
    public List<Integer> claimedLevels = new ArrayList<>();
    public double coins;
    public double gems;
    public List<String> perksFa = new ArrayList<>();
    public double balanceCoin;
    public double balanceGem;

    public static LevelClaimResult fromJson(JSONObject j) {
        LevelClaimResult r = new LevelClaimResult();
        if (j == null) return r;

        JSONArray claimed = j.optJSONArray("claimed_levels");
        if (claimed != null) {
            for (int i = 0; i < claimed.length(); i++) {
                // A non-numeric entry is added as 0 rather than skipped.
                r.claimedLevels.add(claimed.optInt(i));
            }
        }
        r.coins = j.optDouble("coins", 0);
        r.gems = j.optDouble("gems", 0);

        JSONArray perksFa = j.optJSONArray("perks_fa");
        JSONArray perksEn = j.optJSONArray("perks_en");
        JSONArray perks = !app.prinenix.helper.Lang.isFa() && perksEn != null && perksEn.length() > 0
            ? perksEn : perksFa;
        if (perks != null) {
            for (int i = 0; i < perks.length(); i++) {
                // Whichever language was chosen, the phrases are stored in perksFa.
                r.perksFa.add(app.prinenix.helper.LevelPerkCopy.phrase(perks.optString(i)));
            }
        }

        JSONObject bal = j.optJSONObject("balance");
        // With no "balance" object, both balances stay 0.
        if (bal != null) {
            r.balanceCoin = bal.optDouble("coin", 0);
            r.balanceGem = bal.optDouble("gem", 0);
        }
        return r;
    }
}
