/*
 * Estimates the payout multiplier a user would get on one side of a round. UP and DOWN are each
 * seeded with the seed pool, and FLAT is seeded with 12% of it when the flat band is enabled. The
 * ratio is the whole pool divided by the previewed side's total, clamped to the state's bounds.
 * Once ratios are final, the round has stopped accepting, or the user is looking at the side they
 * already picked, the server's ratio is shown instead.
 */
package app.prinenix.helper;

import app.prinenix.model.PulseRound;
import app.prinenix.model.PulseState;

/**
 * Client-side estimate of Market Pulse payout ratios for preview surfaces.
 */
public final class PulseOdds {

    private PulseOdds() {
    }

    public static double previewRatio(PulseState state, PulseRound r, String side, double myStake) {
        if (state == null || r == null || side == null) return 0D;
        if (r.ratiosFinal || !r.isAccepting()) {
            return liveRatio(r, side);
        }

        // The side the user already picked shows its live ratio.
        if (r.hasPrediction && side.equals(r.mySide)) {
            return liveRatio(r, side);
        }

        // If the round has no positive seed pool, the state's minimum seed is used. Each stake is
        // floored at zero so that negative inputs cannot shrink the pool.
        double seed = r.seedPool > 0D ? r.seedPool : state.seedMin;
        double up = Math.max(0D, r.stakeUp);
        double down = Math.max(0D, r.stakeDown);
        double flat = Math.max(0D, r.stakeFlat);
        double stake = Math.max(0D, myStake);

        // An existing prediction moves its original stake to the previewed side.
        if (r.hasPrediction && r.myStake > 0D) {
            // The user's existing stake is taken off the side they picked before, and that
            // original amount then replaces myStake. A switch therefore keeps the stake they
            // already placed.
            if ("UP".equals(r.mySide)) up = Math.max(0D, up - r.myStake);
            else if ("DOWN".equals(r.mySide)) down = Math.max(0D, down - r.myStake);
            else if ("FLAT".equals(r.mySide)) flat = Math.max(0D, flat - r.myStake);
            stake = r.myStake;
        }

        if ("UP".equals(side)) up += stake;
        else if ("DOWN".equals(side)) down += stake;
        else if ("FLAT".equals(side)) flat += stake;
        else return 0D;

        // For example, take seed 100 with the flat band on, so flatBand is 12, and stakes of UP
        // 50, DOWN 30, FLAT 0. Previewing UP with 20 makes UP 70, so pool = 312 and sideTotal =
        // 170. The ratio is 312 / 170 ≈ 1.835, which lies inside the default range of 1.15 to 2.5.
        double flatBand = state.flatBandEnabled ? seed * 0.12D : 0D;
        double pool = seed + seed + flatBand + up + down + flat;
        double sideTotal = "FLAT".equals(side) ? flatBand : seed;
        if ("UP".equals(side)) sideTotal += up;
        else if ("DOWN".equals(side)) sideTotal += down;
        else sideTotal += flat;

        double min = state.minRatio > 1D ? state.minRatio : 1.15D;
        double max = state.maxRatio > min ? state.maxRatio : 2.5D;
        // A FLAT preview with the band off and no stakes leaves sideTotal at 0. The negated
        // comparison also catches NaN, so in both cases the preview returns the maximum ratio
        // instead of dividing by zero.
        if (!(sideTotal > 0D)) return max;
        return clamp(pool / sideTotal, min, max);
    }

    private static double liveRatio(PulseRound r, String side) {
        // A null ratio from the server is shown as 0.
        if ("UP".equals(side)) return r.ratioUp != null ? r.ratioUp : 0D;
        if ("DOWN".equals(side)) return r.ratioDown != null ? r.ratioDown : 0D;
        if ("FLAT".equals(side)) return r.ratioFlat != null ? r.ratioFlat : 0D;
        return 0D;
    }

    private static double clamp(double value, double min, double max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }
}
