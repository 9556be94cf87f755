/*
 * Maps the JSON reply to a daily earn claim onto flat fields: coins granted, base amount, the
 * streak and milestone multipliers, an optional badge, bonus gems, streak day, the next day's
 * reward and the balances.
 */
package app.prinenix.model;

import org.json.JSONObject;

/** Result of a daily earn claim. */
@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class EarnClaimResult {
    public int coins;
    public int base;
    public double multiplier;
    public int milestoneMultiplier;
    public String badge;
    public int bonusGems;
    public int streakDay;
    public int nextDayReward;
    public double balanceCoin;
    public double balanceGem;

    /**
     * r must be non-null. A missing key falls back to a neutral value, such as 1 for both
     * multipliers and 0 for the counts and balances.
     */
    public static EarnClaimResult fromJson(JSONObject r) {
        EarnClaimResult out = new EarnClaimResult();
        out.coins = r.optInt("coins", 0);
        out.base = r.optInt("base", 0);
        out.multiplier = r.optDouble("multiplier", 1.0);
        out.milestoneMultiplier = r.optInt("milestone_multiplier", 1);
        out.badge = r.isNull("badge") ? null : r.optString("badge", null);
        out.bonusGems = r.optInt("bonus_gems", 0);
        out.streakDay = r.optInt("streak_day", 0);
        out.nextDayReward = r.optInt("next_day_reward", 0);
        out.balanceCoin = r.optDouble("balance_coin", 0);
        out.balanceGem = r.optDouble("balance_gem", 0);
        return out;
    }
}
