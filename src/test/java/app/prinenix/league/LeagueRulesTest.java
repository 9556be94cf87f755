/*
 * Calls FuturesRules and FuturesFormat directly with small hand-built FuturesConfig and
 * FuturesPosition objects and checks their results, including defaults for unset or invalid values
 * and the exact English messages and money strings they produce. No screen is started.
 */
package app.prinenix.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.prinenix.app.AppController;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.FuturesRules;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;

/** FuturesRules and FuturesFormat: the rules an order or a close is refused by, and the money the order sheet shows. */
@RunWith(RobolectricTestRunner.class)
public class LeagueRulesTest {

    /**
     * The messages are compared in English, so the language preference is set before each test.
     */
    @Before
    public void english() {
        AppController.getInstance().getPrefManger().setAppLang("en");
    }

    @Test
    public void maxOpenPositionsFallsBackToFourAndBlocksAtTheLimit() {
        FuturesConfig cfg = new FuturesConfig();
        // Zero counts as unset and falls back to 4: three open trades still allow another, four do
        // not.
        cfg.maxOpenPositions = 0;
        assertTrue(FuturesRules.canOpenMore(3, cfg));
        assertFalse(FuturesRules.canOpenMore(4, cfg));
        // A null config also gives the limit 4 in the message.
        assertEquals("You can have at most 4 open trades", FuturesRules.openBlockedMessage(null));
        cfg.maxOpenPositions = 2;
        assertFalse(FuturesRules.canOpenMore(2, cfg));
    }

    @Test
    public void holdTimeBlocksAnEarlyCloseOnly() {
        FuturesConfig cfg = new FuturesConfig();
        // 120 s is shown as "2 min"; a position opened 30 s ago is blocked, one opened 300 s ago
        // is not (null message).
        cfg.minPositionHoldSeconds = 120;
        FuturesPosition p = new FuturesPosition();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        p.openDate = f.format(new Date(System.currentTimeMillis() - 30_000));
        assertEquals("A position must stay open for at least 2 min", FuturesRules.closeBlockedMessage(p, cfg));
        p.openDate = f.format(new Date(System.currentTimeMillis() - 300_000));
        assertNull(FuturesRules.closeBlockedMessage(p, cfg));
        // An open date that cannot be parsed does not block the close.
        p.openDate = "not a date";
        assertTrue(FuturesRules.canClose(p, cfg));
        // Zero disables the hold, so a position opened this instant may close.
        cfg.minPositionHoldSeconds = 0;
        p.openDate = f.format(new Date());
        assertTrue(FuturesRules.canClose(p, cfg));
        // A negative hold falls back to 60 s, and 90 s is labelled in seconds, not minutes.
        cfg.minPositionHoldSeconds = -1;
        assertEquals(60, FuturesRules.minHoldSeconds(cfg));
        assertEquals("90 s", FuturesRules.formatHoldLabel(90));
    }

    @Test
    public void marginCapFeesAndMoneyLabels() {
        // The expected 99.40 equals 100 − 100 × 10 × 0.0006; a NaN balance gives 0.
        assertEquals(99.40, FuturesFormat.maxMarginForBalance(100, 10, 0.0006), 1e-9);
        assertEquals(0, FuturesFormat.maxMarginForBalance(Double.NaN, 10, 0.0006), 0);
        // With true the constant TAKER_FEE comes back; with false the third argument, 0.0001,
        // comes back and not the second.
        assertEquals(FuturesFormat.TAKER_FEE, FuturesFormat.feeRateForOrder(true, 0, 0.0001), 0);
        assertEquals(0.0001, FuturesFormat.feeRateForOrder(false, 0.0005, 0.0001), 0);
        // usd adds grouping but no dollar sign and keeps 1234.5 as "1,234.5"; signedUsd puts the
        // minus before the dollar sign.
        assertEquals("1,234.5", FuturesFormat.usd(1234.5));
        assertEquals("-$12.34", FuturesFormat.signedUsd(-12.34));
        assertEquals("67,250.12", FuturesFormat.price(67250.12));
    }
}
