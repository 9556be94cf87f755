/*
 * Robolectric tests for League flows: reaching the League tab from a coin page, the order screen's
 * coin search hitting the server, and refusing a stop loss beyond liquidation. Each test seeds a
 * logged-in state through RestTest.loggedIn, starts a screen with AppDriver and checks the server
 * log, the toast or the visible texts. GraphicsMode NATIVE renders views with real graphics, which
 * these screens need for layout.
 */
package app.prinenix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.fragment.LeagueFuturesFragment;
import app.prinenix.view.preview.LeagueFuturesPreviewActivity;

/** League jobs left open: a coin page's trade button reaching the League tab, the coin search in the order screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LeagueRestTest {

    @Test
    public void coinPageTradeButtonOpensTheLeagueTabWithThatCoin() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            app.start(SingleCrypto.class, new Intent().putExtra("id", "bitcoin"));
            RestTest.click(app, "leagueTransaction");
            // RestTest.click does not follow started activities, so app.follow is what actually
            // moves to MainActivity.
            app.follow();
            app.idle(1500);
            assertTrue(app.current instanceof MainActivity);
            // The current fragment is read from MainActivity's static adapter, so it reflects the
            // most recently built MainActivity.
            assertTrue(MainActivity.mBottomMenuItemAdapter.getCurrentFragment() instanceof LeagueFuturesFragment);
            // The coin id "bitcoin" from the intent must arrive as the BTC/USDT pair on the League
            // screen.
            assertTrue(app.screen(), app.texts().contains("BTC/USDT"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void orderScreenCoinSearchAsksTheServer() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            app.start(MainActivity.class, new Intent().putExtra("tab", "league"));
            app.idle(1500);
            // Any dialog still showing, such as the level-up sheet, is dismissed so the clicks
            // reach the League screen underneath.
            for (android.app.Dialog g : org.robolectric.shadows.ShadowDialog.getShownDialogs()) if (g.isShowing()) g.dismiss(); // level-up sheet
            app.idle(300);
            RestTest.click(app, "positions_new_trade");
            ((EditText) app.find("cp_search")).setText("sol");
            // Advances the clock half a second so a delayed search request can go out after
            // typing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            app.idle(1000);
            assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("GET search") && r.contains("q=sol")));
            // Server results replace the default list: the searched coin's name appears and the
            // default first coin's name is gone.
            assertTrue(app.screen(), app.texts().contains("سولانا") && !app.texts().contains("بیت کوین"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void stopLossPastTheLiquidationPriceIsRefusedOnSave() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            app.start(LeagueFuturesPreviewActivity.class, new Intent());
            // Opens the TP/SL sheet for the BTC long, whose mark is 67250.12 and whose liquidation
            // is 59150.
            RestTest.click(app, "pos_tp_chip"); // the BTC long: mark 67250.12, liquidation 59150
            ((EditText) app.find("ts_sl")).setText("50000");
            RestTest.click(app, "ts_save");
            assertEquals("قیمت حد ضرر نامعتبر است", ShadowToast.getTextOfLatestToast());
            // The refusal is local: no /tpsl request may reach the server.
            assertFalse(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.contains("/tpsl")));
        } finally {
            app.stop();
        }
    }
}
