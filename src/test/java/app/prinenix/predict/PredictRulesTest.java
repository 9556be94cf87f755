/*
 * Robolectric unit tests of the rules behind the prediction screens: the daily band multipliers,
 * the Market Pulse preview ratio and the stake stepper's bounds. Each test builds its input as
 * JSON or a view, calls the rule directly and compares the results within 1e-9. The daily odds
 * class is package-private, so it is reached through reflection.
 */
package app.prinenix.predict;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import app.prinenix.R;
import app.prinenix.helper.PulseOdds;
import app.prinenix.model.PulseRound;
import app.prinenix.model.PulseState;
import app.prinenix.view.custom.StakeStepperView;

/** The payout and stake rules that the prediction screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PredictRulesTest {

    /** DpBandOdds is package-private: reached by reflection. */
    @SuppressWarnings("unchecked")
    private static Map<String, Double> dpMultipliers(String round, String band, int stake, boolean locked) throws Exception {
        // project is called with null as its target, so it is static. The multiplier map is then
        // read from a private field of its result.
        Class<?> c = Class.forName("app.prinenix.view.dailyprediction.DpBandOdds");
        Method project = c.getDeclaredMethod("project", JSONObject.class, String.class, int.class, boolean.class);
        project.setAccessible(true);
        Object odds = project.invoke(null, new JSONObject(round), band, stake, locked);
        Field f = c.getDeclaredField("multiplier");
        f.setAccessible(true);
        return (Map<String, Double>) f.get(odds);
    }

    @Test
    public void dpBandOddsProjectsStakeAndClamps() throws Exception {
        // seed_percent 12 gives the 112 numerator, and min 1.15 and max 6 are the clamp bounds.
        String bands = "\"bands\":[{\"id\":\"UP2\",\"stake_sum\":300,\"est_multiplier\":3},{\"id\":\"UP1\",\"stake_sum\":100},"
                + "{\"id\":\"DN1\",\"stake_sum\":100},{\"id\":\"DN2\",\"stake_sum\":0}],\"multiplier\":{\"seed_percent\":12,\"min\":1.15,\"max\":6}";
        // proposing 100 on UP1 after removing my 100 from UP2: stakes 200/200/100/0, shares 40/40/20/0
        Map<String, Double> m = dpMultipliers("{" + bands + ",\"my_prediction\":{\"band\":\"UP2\",\"stake\":100}}", "UP1", 100, false);
        // UP1's share of 40 plus 3 is 43, so its multiplier is 112/43, about 2.60; DN1's 20 plus 3
        // gives 112/23, about 4.87.
        assertEquals(112 / 43.0, m.get("UP1"), 1e-9);
        assertEquals(112 / 23.0, m.get("DN1"), 1e-9);
        assertEquals(6.0, m.get("DN2"), 1e-9);            // 112 / 3 capped at max
        // a locked round keeps the server's multipliers; a band without one gets max
        Map<String, Double> locked = dpMultipliers("{" + bands + "}", "UP1", 100, true);
        // UP2 keeps its est_multiplier of 3 from the server.
        assertEquals(3.0, locked.get("UP2"), 1e-9);
        assertEquals(6.0, locked.get("UP1"), 1e-9);
        // without stake sums, stakes come from crowd_percent of total_stake: 50/50 of 1000, +1000 on DN1
        Map<String, Double> crowd = dpMultipliers("{\"total_stake\":1000,\"bands\":[{\"id\":\"UP1\",\"crowd_percent\":50},"
                + "{\"id\":\"DN1\",\"crowd_percent\":50}]}", "DN1", 1000, false);
        // DN1 holds 500 + 1000 of the 2000 staked, a 75 share. 112/78 is about 1.44, which is
        // above the 1.15 floor.
        assertEquals(Math.max(1.15, 112 / (75 + 3.0)), crowd.get("DN1"), 1e-9);
    }

    @Test
    public void pulseOddsPreviewAndClosedRound() throws Exception {
        String cfg = "\"config\":{\"seed_min\":100,\"min_ratio\":1.1,\"max_ratio\":3,\"flat_band_enabled\":true}";
        String open = "{\"round_no\":1,\"status\":\"accepting\",\"seed_pool\":100,\"stake_up\":50,\"stake_down\":30,\"stake_flat\":0,"
                + "\"ratio_up\":1.5,\"ratio_down\":2.5}";
        PulseState s = PulseState.fromJson(new JSONObject("{" + cfg + ",\"rounds\":{\"current\":" + open + "}}"));
        // The current round comes from rounds.current.
        PulseRound r = s.current;
        // seed 100, flat band 12: pool 312, UP side 170
        assertEquals(312 / 170.0, PulseOdds.previewRatio(s, r, "UP", 20), 1e-9);
        // DOWN side 150 of pool 312 → 2.08
        assertEquals(2.08, PulseOdds.previewRatio(s, r, "DOWN", 20), 1e-9);
        // FLAT side 12 of 312 → 26, clamped to max 3
        assertEquals(3.0, PulseOdds.previewRatio(s, r, "FLAT", 20), 1e-9);
        // An unknown side gives 0, not a ratio.
        assertEquals(0.0, PulseOdds.previewRatio(s, r, "SIDEWAYS", 20), 1e-9);
        // a locked round shows the server's ratios
        PulseRound locked = PulseRound.fromJson(new JSONObject(open.replace("accepting", "locked")));
        // The locked copy returns its ratio_down of 2.5 even with a stake previewed.
        assertEquals(2.5, PulseOdds.previewRatio(s, locked, "DOWN", 20), 1e-9);
    }

    @Test
    public void stakeStepperClampsAndSnaps() {
        StakeStepperView v = new StakeStepperView(RuntimeEnvironment.getApplication());
        // The bounds are a minimum of 40, a maximum of 320 and a step of 40.
        v.setBounds(40, 320, 40);
        v.setStake(130, "test");
        // 130 lies between the steps 120 and 160 and becomes 120.
        assertEquals(120, v.getStake());
        v.setStake(1000, "test");
        assertEquals(320, v.getStake());
        v.setStake(-5, "test");
        assertEquals(40, v.getStake());
        v.findViewById(R.id.dp_stake_minus).performClick();
        // At the minimum, minus leaves the stake at 40; plus then adds one step, to 80.
        assertEquals(40, v.getStake());
        View plus = v.findViewById(R.id.dp_stake_plus);
        plus.performClick();
        assertEquals(80, v.getStake());
    }
}
