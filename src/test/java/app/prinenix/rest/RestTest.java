/*
 * Robolectric tests for the gems use tab, the wheel's ad spin, achievement claims and the club's
 * signals, together with static helpers that the other test classes in this package share.
 * loggedIn seeds prefs and points ServerUrls at app.server and must run before a screen starts.
 * get reads a route's current answer straight over HTTP so a test can edit it and put it back.
 * click resolves a view by id name, then by text prefix, and idles after every click.
 */
package app.prinenix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.ClubActivity;
import app.prinenix.view.dialog.JoinVipDialog;
import app.prinenix.view.gems.GemsV2Activity;
import app.prinenix.view.profile.AchievementsV2Activity;
import app.prinenix.view.wheel.WheelV2Activity;

/** Earn and VIP jobs left open: the gems use tab, the wheel's ad spin, achievements, the club's signals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestTest {

    /**
     * Using an item posts to that item's route; an item that costs more gems than the balance
     * shows the shortfall and links to the get tab.
     */
    @Test
    public void gemsUseTabSpendsAnItemAtItsRouteAndShortOfGemsOffersTheGetTab() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(GemsV2Activity.class, new Intent());
            click(app, "gems_tab_use");
            String t = app.texts().toString();
            assertTrue(t, t.contains("۳ آیتم") && t.contains("Double like rewards") && t.contains("Referral boost"));
            // findText is searched only under gems_sections_wrap, so a same-named label elsewhere
            // on screen is not hit.
            findText(app.find("gems_sections_wrap"), "Double like rewards").performClick();
            app.idle(1000);
            click(app, "gc_confirm");
            assertTrue(app.server.received.toString(), app.server.received.stream()
                    .anyMatch(r -> r.startsWith("POST gem/power-up-like") && r.contains("gemId=31")));
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Double like rewards"));
            // 500 gems against a balance of 340
            findText(app.find("gems_sections_wrap"), "Referral boost").performClick();
            app.idle(1000);
            // The item costs 500 against a balance of 340, so the shortfall shown is 500 - 340 =
            // 160, written in Persian digits.
            assertTrue(app.texts().toString(), app.texts().toString().contains("۱۶۰"));
            click(app, "gne_get");
            assertTrue(app.texts().toString(), app.texts().contains("Watch a video"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void wheelAdSpinClaimsTheSpinAndTheSpinButtonComesBack() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            // The replace calls rely on the exact spellings "can_spin":true and "spins_left":2
            // with no spaces; if the JSON differs, nothing changes.
            String st = get(app, "wheel/state");
            app.server.put("GET wheel/state", st.replace("\"can_spin\":true", "\"can_spin\":false").replace("\"spins_left\":2", "\"spins_left\":0"));
            app.start(WheelV2Activity.class, new Intent());
            assertFalse(app.find("wheel_spin_btn").isEnabled());
            // The unmodified state is restored before the ad click, so the screen's refresh after
            // the ad spin reads can_spin true.
            app.server.put("GET wheel/state", st); // the server's state once the ad spin is granted
            click(app, "wheel_ad_card");
            // Four one-second clock steps, each followed by an idle, let the ad flow, the POST and
            // the state refresh all complete.
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                app.idle(300);
            }
            assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("POST wheel/ad-spin")));
            assertEquals("شانس اضافه فعال شد 🎬", ShadowToast.getTextOfLatestToast());
            // The spin button coming back enabled shows the screen refetched wheel/state after the
            // claim.
            assertTrue(app.screen(), app.find("wheel_spin_btn").isEnabled());
        } finally {
            app.stop();
        }
    }

    @Test
    public void achievementClaimShowsTheReward() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(AchievementsV2Activity.class, new Intent());
            click(app, "دریافت جایزه");
            // The claim targets achievement 901, the one whose button text matched.
            assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("POST profile/achievements/901/claim")));
            assertTrue(app.screen(), app.texts().contains("تبریک!") && app.texts().contains("۱۰۰") && app.texts().contains("پیش بینی گر"));
        } finally {
            app.stop();
        }
    }

    /**
     * Non-members request free signals, see the blur with a join dialog showing the plan price,
     * and can still open the results list.
     */
    @Test
    public void clubSignalsAreBlurredForNonMembersWithTheJoinDialogAndResults() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setVipMember(false);
            p.setShowSignalTab(true);
            app.start(ClubActivity.class, new Intent());
            // Non-members ask for club/signals with isFree=1.
            assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("GET club/signals") && r.contains("isFree=1")));
            assertTrue(app.find("signalBlur").isShown());
            click(app, "joinClubGlow");
            assertTrue(ShadowDialog.getLatestDialog() instanceof JoinVipDialog);
            assertTrue(app.texts().toString(), app.texts().contains("1 month") && app.texts().contains("390,000 تومان"));
            ShadowDialog.getLatestDialog().dismiss();
            click(app, "result");
            assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("GET club/signal-results")));
        } finally {
            app.stop();
        }
    }

    @Test
    public void vipSignalsFilterWithNoSignalsEmptiesTheList() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setVipMember(true);
            p.setShowSignalTab(true);
            app.start(ClubActivity.class, new Intent());
            RecyclerView list = (RecyclerView) app.find("recycler_price");
            assertTrue(app.screen(), list.getAdapter().getItemCount() > 0);
            // The route key includes the query string, so only the request sent by the "actives"
            // filter (step1Status=HOLD) gets the empty list.
            app.server.put("GET club/signals?step1Status=HOLD", "{\"status\":200,\"status_text\":\"ok\",\"content\":[]}");
            click(app, "sort");
            click(app, "actives");
            // Item count is read from the adapter rather than from child views, so zero means the
            // list data itself was emptied.
            assertEquals(app.screen(), 0, list.getAdapter().getItemCount());
        } finally {
            app.stop();
        }
    }

    /** The state a finished first run, initial-data and a login leave. */
    static void loggedIn(AppDriver app) {
        PrefManager p = AppController.getInstance().getPrefManger();
        // The first-run, language and help flags are stored so startup screens treat those steps
        // as done.
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setAppLang("fa");
        p.setSeeHelp();
        p.setToken("tok");
        p.setLogin();
        p.setUserToken("tok");
        // A non-empty Tapsell zone is the default; AdsAndVipTest clears it to simulate a zone with
        // no fill.
        p.setTapsellRewardedVideo("stub-tapsellRewardVideo");
        // ServerUrls.URL is static, so every test calls loggedIn to point the app at its own
        // app.server.
        ServerUrls.URL = app.server.url() + "/api/v1/";
    }

    /** The stand-in's current answer for a GET route. */
    static String get(AppDriver app, String route) throws Exception {
        // Opens a plain HTTP GET to app.server outside the app's own networking and returns the
        // body decoded as UTF-8.
        try (java.io.InputStream in = new java.net.URL(app.server.url() + "/api/v1/" + route).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Clicks the view with this id name or the first visible one whose text starts so (no following of started screens). */
    static void click(AppDriver app, String idOrText) {
        View v = app.find(idOrText);
        // Ids win over text; the text search starts from app.root() and only sees visible views.
        if (v == null) v = findText(app.root(), idOrText);
        // On failure, the message carries app.screen() so the missing view can be diagnosed.
        assertTrue("no " + idOrText + " in " + app.screen(), v != null);
        v.performClick();
        // Each click idles one second so callbacks and requests it triggers settle before the
        // caller asserts.
        app.idle(1000);
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text starts with the
     * given prefix, returning its nearest clickable ancestor; returns null if none.
     */
    private static View findText(View v, String text) {
        // A hidden view prunes its whole subtree, so matches inside gone or invisible containers
        // are never returned.
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
