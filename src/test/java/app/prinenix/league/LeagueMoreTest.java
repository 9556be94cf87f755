/*
 * Drives the League screens under Robolectric through an AppDriver, tapping views by id name or
 * visible text and checking toasts, on-screen texts and the requests the driver's server recorded.
 * Each test builds its own AppDriver, opens the screen through leagueTab/openLeague or start, and
 * stops the driver in a finally block. Two tests first change the server's answer for "GET
 * trading-game" through content(), so that edit has to happen before the screen is started. tap,
 * find and top look in the newest dialog still showing before the activity, so once a sheet opens,
 * later taps land inside it.
 */
package app.prinenix.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.RankingActivity;

/** More league jobs: prize claim, fills of a history row, boosters — all from MainActivity's League tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rCA")
public class LeagueMoreTest {

    /**
     * Runs before every test, so each driver starts logged in with a token, a gem balance and
     * English; the Persian test switches the language afterwards, before it builds its driver.
     */
    @Before
    public void loggedIn() {
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setAppLang("en");
        p.storeFirstTime();
        p.storeFirstLangTime();
        p.setLogin();
        p.setUserToken("user-token");
        p.setUserGems("1000");
    }

    @Test
    public void claimPrizeFromTheContestTab() throws Exception {
        AppDriver d = leagueTab();
        try {
            // The tab has no id name here, so tap falls back to finding a shown TextView with this
            // exact text.
            tap(d, "Contest");
            assertTrue(d.screen(), d.texts().contains("Claim your prize"));
            ((EditText) d.find("prize_claim_field")).setText("TXyz12345678");
            tap(d, "prize_claim_submit");
            assertEquals("Saved", ShadowToast.getTextOfLatestToast());
            // Entries in received are strings that begin with the method and route, so the check
            // needs the route prefix and the entered value inside the same request.
            assertTrue(d.server.received.toString(), d.server.received.stream()
                    .anyMatch(r -> r.startsWith("POST trading-game/claim-prize") && r.contains("TXyz12345678")));
            // The answer's item is pending review: the card says the prize is recorded, not paid out.
            assertTrue(d.screen(), d.texts().contains("Your prize is recorded"));
        } finally {
            // Stopping in finally shuts the driver down even when an assertion above fails.
            d.stop();
        }
    }

    @Test
    public void expandingAHistoryRowShowsItsFills() throws Exception {
        AppDriver d = leagueTab();
        try {
            tap(d, "History");
            tap(d, "BTC");
            // Only the prefix is checked, because the rest of each step label depends on the fill
            // data.
            assertTrue(d.screen(), d.texts().stream().anyMatch(t -> t.startsWith("Step 1 · ")));
            tap(d, "Funding");
            assertTrue(d.screen(), d.texts().contains("Funding fee"));
        } finally {
            d.stop();
        }
    }

    @Test
    public void boostersLeverageUnlockAndReducedCommission() throws Exception {
        AppDriver d = leagueTab();
        try {
            tap(d, "+ New trade");
            tap(d, "Bitcoin");
            // The unlock hint opens a confirmation sheet; ul_confirm is then found inside that
            // sheet because tap searches the newest showing dialog first.
            tap(d, "no_lev_unlock_hint");
            tap(d, "ul_confirm");
            // Only the ending is compared, so the check holds whatever leverage value the toast
            // names.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("x unlocked ✓"));
            tap(d, "no_btn_reduce_fee");
            // The local find is used because rf_options lives in the fee sheet, not in the
            // activity.
            ViewGroup options = (ViewGroup) find(d, "rf_options");
            // The options carry no id or known text, so the first child is clicked directly and
            // the code then waits itself, since tap is bypassed.
            options.getChildAt(0).performClick();
            d.idle(1000);
            assertTrue(d.server.received.toString(), d.server.received.stream()
                    .anyMatch(r -> r.startsWith("POST gem/trading-game-reduce-commission") && r.contains("gemId")));
            // Once the sheet has closed, top falls back to the activity, which has no rf_options,
            // so find returns null.
            assertTrue(d.screen(), find(d, "rf_options") == null); // the sheet closed on success
        } finally {
            d.stop();
        }
    }

    @Test
    public void eliminatedPlayerRejoins() throws Exception {
        AppDriver d = new AppDriver();
        try {
            // content returns the live map inside the server's routes, so these puts change the
            // answer this driver serves; they must come before openLeague.
            Map<String, Object> cfg = content(d, "GET trading-game");
            cfg.put("isEliminated", true);
            cfg.put("canRejoin", true);
            openLeague(d);
            tap(d, "eliminated_rejoin");
            assertEquals("You're back in the contest ✓", ShadowToast.getTextOfLatestToast());
        } finally {
            d.stop();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void leagueHomeOpensWhenAPodiumEntryLacksItsUsername() throws Exception {
        // Set before the driver is built, so the screens start in Persian.
        AppController.getInstance().getPrefManger().setAppLang("fa");
        AppDriver d = new AppDriver();
        try {
            Map<String, Object> cfg = content(d, "GET trading-game");
            cfg.remove("rankingsLastUpdate"); // the stand-in's "yyyy-MM-dd HH:mm:ss" would skip the rankings
            List<Object> rankings = (List<Object>) cfg.get("rankings");
            // Keeps only the first three entries; a list shorter than three would make subList
            // throw.
            rankings.subList(3, rankings.size()).clear();
            ((Map<String, Object>) rankings.get(1)).remove("username");
            d.start(LeagueActivity.class, new Intent()); // Persian: the home page is page 1
            assertTrue(d.screen(), d.texts().contains("Futures League — Season 3"));
        } finally {
            d.stop();
        }
    }

    @Test
    public void olderRankingsShowTheBoardsWhenTheUserRankFails() throws Exception {
        AppDriver d = new AppDriver();
        try {
            // This route alone answers with HTTP status 500, so the user's own rank fails while
            // the boards still load.
            d.server.put("GET users/ranking", "{\"_http\":500}");
            d.start(RankingActivity.class, new Intent());
            assertTrue(d.screen(), d.texts().contains("alice"));
        } finally {
            d.stop();
        }
    }

    private static AppDriver leagueTab() throws Exception {
        AppDriver d = new AppDriver();
        openLeague(d);
        return d;
    }

    private static void openLeague(AppDriver d) throws Exception {
        d.start(MainActivity.class, new Intent());
        // d.tap returns whether a view was found and tapped, so a missing League tab fails here.
        assertTrue(d.tap("tab_portfo"));
        d.idle(1000);
        // getShownDialogs also lists dialogs already closed, hence the isShowing check before each
        // dismiss.
        for (Dialog g : ShadowDialog.getShownDialogs()) if (g.isShowing()) g.dismiss(); // level-up sheet
        d.idle(300);
    }

    /** The stand-in's answer for one route, to change for this test only (each AppDriver has its own server). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> content(AppDriver d, String route) throws Exception {
        // The server keeps its answers in a private routes map, read by reflection; a route with
        // no entry makes answer null and the next line throws.
        Field f = d.server.getClass().getDeclaredField("routes");
        f.setAccessible(true);
        Map<String, Object> answer = (Map<String, Object>) ((Map<String, Object>) f.get(d.server)).get(route);
        return (Map<String, Object>) answer.get("content");
    }

    /** Taps in the topmost window still showing (AppDriver.root() falls back to the activity once the latest dialog closed). */
    private static void tap(AppDriver d, String idOrText) {
        // An id name is tried first, then an exact text in the top window; the failure message
        // carries the latest toast and a screen dump.
        View v = find(d, idOrText);
        if (v == null) v = withText(top(d), idOrText);
        assertTrue(ShadowToast.getTextOfLatestToast() + " / " + d.screen(), v != null);
        v.performClick();
        d.idle(1000);
    }

    private static View top(AppDriver d) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog to the oldest and returns the first still showing, else the
        // activity's decor view.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        return d.current.getWindow().getDecorView();
    }

    private static View find(AppDriver d, String idName) {
        // getIdentifier returns 0 for a name with no id resource, and the lookup then normally
        // finds nothing.
        return top(d).findViewById(d.current.getResources().getIdentifier(idName, "id", d.current.getPackageName()));
    }

    private static View withText(View v, String text) {
        // A hidden view and everything beneath it are skipped, so text in closed panels is never
        // matched.
        if (!v.isShown()) return null;
        // On an exact text match, the loop below climbs to the nearest clickable ancestor, since
        // the label itself often does not take clicks.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first search in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
