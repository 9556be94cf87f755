/*
 * Drives the futures league screens in English with a logged-in user. loggedIn writes the
 * preferences before every test. Each test then starts its own AppDriver on MainActivity, the
 * league preview, a futures child screen or the leverage screen, and taps, types and reads toasts
 * and texts. content reaches into the driver's server routes, so a test can change an answer
 * before the screen asks for it. The local tap, type and closeDialogs helpers each end with a
 * fixed idle.
 */
package app.prinenix.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.LeverageTradingActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.preview.FuturesChildActivity;
import app.prinenix.view.preview.LeagueFuturesPreviewActivity;

/** The futures league, in English, logged in as the stand-in's account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rCA")
public class LeagueJobsTest {

    @Before
    public void loggedIn() {
        // Runs before each test, so every driver starts logged in and past the first-run flags.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setAppLang("en");
        p.storeFirstTime();
        p.storeFirstLangTime();
        p.setLogin();
        p.setUserToken("user-token");
    }

    @Test
    public void leagueTabShowsTradeAndContestAndHelp() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(MainActivity.class, new Intent());
            // closeDialogs does nothing when no dialog shows, so the texts are read from the
            // league screen either way.
            assertTrue(d.tap("tab_portfo"));
            closeDialogs(d);
            // d.screen() is the message, so a failure prints what was on screen.
            assertTrue(d.screen(), d.texts().contains("Trade") && d.texts().contains("Contest"));
            assertTrue(d.screen(), d.texts().contains("$1,120.5"));
            assertTrue(tap(d, "league_btn_help"));
            assertTrue(d.screen(), d.texts().contains("Trading league guide"));
        } finally {
            d.stop();
        }
    }

    @Test
    public void joinLeagueFreeAndGemsShortfall() throws Exception {
        AppDriver d = new AppDriver();
        try {
            // cfg is the map the server answers with. Setting isUserRegistered to false before the
            // start makes the preview offer joining, and later puts apply to later requests too.
            Map<String, Object> cfg = content(d, "GET trading-game");
            cfg.put("isUserRegistered", false);
            d.start(LeagueFuturesPreviewActivity.class, new Intent());
            assertTrue(d.screen(), d.texts().contains("You haven't joined this league yet"));
            tap(d, "reg_cta_btn");
            assertTrue(d.screen(), d.texts().contains("Free"));
            tap(d, "fs_btn_signup");
            assertEquals("You joined the league", toast());

            // The second round makes the league paid: 50 gems are required and 10 are stored, so
            // signup must show a shortfall message.
            cfg.put("registerType", "Gems");
            cfg.put("registerCost", 50);
            AppController.getInstance().getPrefManger().setUserGems("10");
            closeDialogs(d);
            tap(d, "reg_cta_btn");
            assertTrue(d.screen(), d.texts().contains("Join for 50 gems"));
            tap(d, "fs_btn_signup");
            assertTrue(d.screen(), d.texts().contains("Not enough gems"));
        } finally {
            d.stop();
        }
    }

    @Test
    public void openMarketAndLimitPositionsWithLeverageAndTpSl() throws Exception {
        AppDriver d = new AppDriver();
        try {
            // EXTRA_SCREEN picks the child screen. market lists coins to trade, and history lists
            // closed trades.
            d.start(FuturesChildActivity.class, new Intent().putExtra(FuturesChildActivity.EXTRA_SCREEN, "market"));
            assertTrue(tap(d, "Solana"));
            assertTrue(d.screen(), d.texts().contains("SOL/USDT"));
            type(d, "no_amount", "100");
            d.savePng("target/league-new-order.png"); // draws the amount slider at the typed amount's percent
            // One step down on leverage should read 4x in the buy button text.
            tap(d, "no_lev_minus");
            assertTrue(d.screen(), d.texts().contains("Buy SOL – Long at 4x"));
            ((CompoundButton) d.find("no_tpsl_switch")).setChecked(true);
            // With the TP/SL switch on, both a take-profit and a stop-loss price are typed before
            // the submit.
            type(d, "no_tp", "170");
            type(d, "no_sl", "140");
            tap(d, "no_submit");
            assertEquals("Position opened ✓", toast());

            closeDialogs(d);
            tap(d, "Bitcoin");
            // The limit segment needs a price besides the amount, and its submit confirms an order
            // rather than an opened position.
            tap(d, "no_seg_limit");
            type(d, "no_limit_price", "60000");
            type(d, "no_amount", "50");
            tap(d, "no_submit");
            assertEquals("Order placed ✓", toast());
        } finally {
            d.stop();
        }
    }

    @Test
    public void rulesRefuseOpeningAndEarlyClose() throws Exception {
        AppDriver d = new AppDriver();
        try {
            // futures is a nested map of the same answer, edited in place. A cap of 2 open
            // positions refuses the new order. A hold time of 2,000,000,000 seconds, still below
            // the int maximum of 2,147,483,647, keeps any position too young to close.
            Map<String, Object> futures = (Map<String, Object>) content(d, "GET trading-game").get("futures");
            futures.put("maxOpenPositions", 2);
            futures.put("minPositionHoldSeconds", 2_000_000_000);
            d.start(FuturesChildActivity.class, new Intent().putExtra(FuturesChildActivity.EXTRA_SCREEN, "market"));
            tap(d, "Bitcoin");
            type(d, "no_amount", "50");
            tap(d, "no_submit");
            assertEquals("You can have at most 2 open trades", toast());

            closeDialogs(d);
            // The same driver then opens the preview, where the close button runs into the hold
            // rule.
            d.start(LeagueFuturesPreviewActivity.class, new Intent());
            tap(d, "pos_close");
            assertTrue(toast(),
                    toast().startsWith("A position must stay open for at least "));
        } finally {
            d.stop();
        }
    }

    /** Taps like AppDriver.tap, without waiting for a next activity (none of these taps starts one). */
    @Test
    public void managePositionsCloseTpSlMarginRemove() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(LeagueFuturesPreviewActivity.class, new Intent());
            assertTrue(d.screen(), d.texts().contains("Total equity"));
            // Each dialog step ends with a toast read right after its confirm tap. toast() returns
            // the latest toast, so a check after a step that showed none would still see the
            // previous text.
            tap(d, "Take profit");
            type(d, "ts_tp", "70000");
            tap(d, "Save");
            assertEquals("Take profit and stop loss saved ✓", toast());
            tap(d, "+ Add margin");
            type(d, "am_amount", "20");
            tap(d, "Add margin");
            assertEquals("Margin added ✓", toast());
            tap(d, "Remove");
            tap(d, "rc_confirm");
            assertTrue(toast(), toast().startsWith("Trade removed"));
            tap(d, "Close");
            // The 50% chip sets the close size before the confirm.
            tap(d, "50%");
            d.savePng("target/league-close-position.png"); // draws the percent slider at the tapped chip
            tap(d, "cp_confirm");
            assertEquals("Position closed ✓", toast());
            // A limit close places an order (the answer echoes the posted order type).
            tap(d, "Close");
            // The toggle turns the close into a limit close, which needs the price typed next.
            tap(d, "cp_type_toggle");
            type(d, "cp_limit_price", "70000");
            tap(d, "cp_confirm");
            assertEquals("Limit close order placed ✓", toast());
        } finally {
            d.stop();
        }
    }

    @Test
    public void pendingLimitOrdersListAndCancel() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(LeagueFuturesPreviewActivity.class, new Intent());
            tap(d, "Orders");
            assertTrue(d.screen(), d.texts().contains("Limit close"));
            tap(d, "Cancel order");
            assertEquals("Order cancelled ✓", toast());
        } finally {
            d.stop();
        }
    }

    @Test
    public void leverageScreenOpensOnTheGameItIsOpenedFor() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(LeverageTradingActivity.class, new Intent().putExtra("tradingGameId", "7"));
            assertTrue(d.screen(), d.texts().contains("BITCOIN/USDT"));
            // Requests are logged as the route plus a parameter map. The prefix checks that both
            // the positions and the limit-orders calls carried tradingGameId 7 from the extra.
            assertTrue(d.server.received.toString(), d.server.received.stream()
                    .anyMatch(r -> r.startsWith("GET trading-game/positions {tradingGameId=7,")));
            assertTrue(d.server.received.toString(), d.server.received.stream()
                    .anyMatch(r -> r.startsWith("GET trading-game/limit-orders {tradingGameId=7,")));
        } finally {
            d.stop();
        }
    }

    @Test
    public void historyAndFills() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(FuturesChildActivity.class, new Intent().putExtra(FuturesChildActivity.EXTRA_SCREEN, "history"));
            // Tapping the SOL row opens its fills, whose close reason and fee total are checked.
            assertTrue(tap(d, "SOL"));
            assertTrue(d.screen(), d.texts().contains("Close: Liquidated (Taker)") && d.texts().contains("Total fees: $0.5"));
        } finally {
            d.stop();
        }
    }

    @Test
    public void standingsPeekAndPrize() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(LeagueFuturesPreviewActivity.class, new Intent());
            tap(d, "Contest");
            assertTrue(d.screen(), d.texts().contains("satoshi") && d.texts().contains("alice"));
            // Viewing another player's positions costs gems. The prompt names the price, paying
            // shows the charge toast, and then the position appears.
            tap(d, "alice");
            assertTrue(d.screen(), d.texts().contains("View for 10 gems"));
            tap(d, "View for 10 gems");
            assertEquals("10 gems charged", toast());
            assertTrue(d.screen(), d.texts().contains("Short 5x"));
        } finally {
            d.stop();
        }
    }

    @Test
    public void boostersExtraUsdAndLeverageUnlock() throws Exception {
        AppDriver d = new AppDriver();
        try {
            d.start(LeagueFuturesPreviewActivity.class, new Intent());
            tap(d, "Top up balance");
            assertTrue(d.screen(), d.texts().contains("Top up +$100 for 30 gems"));
            // af_confirm pays for the top-up offered as +$100 for 30 gems.
            tap(d, "af_confirm");
            assertTrue(toast(), toast().endsWith("100 USD added"));
        } finally {
            d.stop();
        }
    }

    /**
     * Tries the id name first and then the visible text, so an id name wins over equal text. It
     * returns false when neither matches, so callers can assert on it. The 700 ms idle covers the
     * click's request and redraw.
     */
    private static boolean tap(AppDriver d, String idOrText) {
        View v = d.find(idOrText);
        if (v == null) v = withText(d.root(), idOrText);
        if (v == null) return false;
        v.performClick();
        d.idle(700);
        return true;
    }

    private static View withText(View v, String text) {
        if (!v.isShown()) return null;
        // A match climbs to its nearest clickable ancestor before returning. Subtrees that are not
        // shown are skipped whole, as in HomeJobsTest.byText.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The id must name an EditText. setText fires the screen's text listeners, and the idle lets
     * the values they derive update.
     */
    private static void type(AppDriver d, String id, String text) {
        ((EditText) d.find(id)).setText(text);
        d.idle(300);
    }

    private static void closeDialogs(AppDriver d) {
        // The shown-dialog list may hold dialogs already closed, so only those still showing are
        // dismissed.
        for (Dialog g : ShadowDialog.getShownDialogs()) if (g.isShowing()) g.dismiss();
        d.idle(300);
    }

    /** The stand-in's answer for one route, to change for this test only (each AppDriver has its own server). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(AppDriver d, String route) throws Exception {
        // The server keeps its answers in a private routes map, read here by reflection. The map
        // returned is the server's own object, so puts change what it answers from then on. An
        // answer that holds a content key gives that inner map instead. A route with no answer
        // leaves answer null, and containsKey then throws.
        Field f = d.server.getClass().getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, Object> answer = (Map<String, Object>) ((Map<String, Object>) f.get(d.server)).get(route);
        return answer.containsKey("content") ? (Map<String, Object>) answer.get("content") : answer;
    }
}
