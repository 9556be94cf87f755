/*
 * Robolectric tests of the portfolio, its reset and the game list, run as a logged-in user against
 * the stub server's responses. The portfolio test goes from the asset list to one coin's page. The
 * reset test opens the confirm sheet on the running activity. The game test goes from the list to
 * a game's join dialog.
 */
package app.prinenix.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SingleCoinPortfoActivity;
import app.prinenix.view.activity.SingleGame;
import app.prinenix.view.profile.ProfileSheets;

/** Personal portfolio, its reset, and live games, from the intents that reach them. */
@RunWith(RobolectricTestRunner.class)
public class PortfolioGamesTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setLogin();
        p.setUserToken("user-token");
        p.setToken("guest-token");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void portfolioAssetsAndCoinTrades() throws Exception {
        app.start(PortfoActivity.class, new Intent());
        // The total value and the held amount come from the stubbed assets as formatted text.
        assertTrue(app.screen(), app.texts().contains("$9,886.65"));
        assertTrue(app.texts().contains("0.05 BTC"));
        app.tap("Bitcoin");
        assertTrue(app.current instanceof SingleCoinPortfoActivity);
        // The coin page's average price and its profit line with percent are matched as exact
        // formatted strings.
        assertTrue(app.screen(), app.texts().contains("میانگین خرید:  $60,000"));
        assertTrue(app.texts().contains("سود / زیان:  $362.51  (12.08%)"));
    }

    @Test
    public void resetPortfolioFromProfileSheet() throws Exception {
        app.start(PortfoActivity.class, new Intent());
        // The sheet is shown on the running activity. The first idle lets it appear; the second
        // lets the delete response arrive before the toast is read.
        ProfileSheets.showResetPortfolio(app.current);
        app.idle(300);
        app.tap("بله");
        app.idle(1500);
        assertEquals("حذف شد", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gameListToRegister() throws Exception {
        app.start(GameListActivity.class, new Intent());
        assertTrue(app.screen(), app.texts().contains("Tuesday 20:00"));
        app.tap("Tuesday 20:00");
        assertTrue(app.current instanceof SingleGame);
        assertTrue(app.screen(), app.texts().contains("Coin quiz #12"));
        app.tap("join");
        // The dialog is checked by its class name in the screen dump.
        assertTrue(app.screen(), app.screen().contains("RegisterDialog"));
    }
}
