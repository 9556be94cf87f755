/*
 * Robolectric tests that drive whole screens through AppDriver against app.server, covering VIP
 * offers, club signal rows, English copy rules, the spinner's rewarded video and a landing-page ad
 * slot. Each test builds its own AppDriver and seeds PrefManager, mostly through
 * RestTest.loggedIn. Where a test needs a different server answer, it overrides the route with
 * app.server.put before starting the activity. It then clicks views by id name or text and idles
 * the main looper so network callbacks and timers run. Finally it checks app.server.received, the
 * latest dialog or toast, and the visible texts. app.stop sits in finally so the driver is
 * released even when an assertion fails.
 */
package app.prinenix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AchievementCopy;
import app.prinenix.helper.EarnCopy;
import app.prinenix.view.activity.ClubActivity;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SpinerActivity;
import app.prinenix.view.dialog.BuyVipDialog;

/** BuyVipDialog, the club's signal rows, the copy rules, the spinner's video, ad slots. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndVipTest {

    /**
     * Without VIP, tapping the monthly chart on the portfolio opens BuyVipDialog, and a coin
     * purchase answered with HTTP 400 must surface the server's status_text.
     */
    @Test
    public void lockedPortfolioPeriodOffersVipAndTheCoinPurchaseIsRefused() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            // The 400 answer carries status_text, which the test later expects back as the toast
            // text.
            app.server.put("POST users/subscriptions", "{\"_http\":400,\"status\":400,\"status_text\":\"سکه کافی نیست\"}");
            app.start(PortfoActivity.class, new Intent());
            RestTest.click(app, "monthChart");
            assertTrue(ShadowDialog.getLatestDialog() instanceof BuyVipDialog);
            assertTrue(app.texts().toString(), app.texts().contains("1 month VIP — 3000 coins"));
            // The video option exists in the dialog's layout but must stay hidden when the dialog
            // is opened from the portfolio.
            assertFalse(app.find("seevideo").isShown());   // no video path from here
            RestTest.click(app, "onemonth");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The idle lets the POST and its response callback finish before the received log and
            // the toast are read.
            app.idle(1000);
            assertTrue(app.server.received.toString(), app.server.received.stream()
                    .anyMatch(r -> r.startsWith("POST users/subscriptions") && r.contains("subscriptionId=1")));
            // The expected toast is status_text followed by one trailing space, so the comparison
            // is exact rather than trimmed.
            assertEquals("سکه کافی نیست ", String.valueOf(ShadowToast.getTextOfLatestToast()));
        } finally {
            app.stop();
        }
    }

    /**
     * Both the VIP flag and the signal-tab flag are set before start, so ClubActivity sees them
     * when it first builds the list.
     */
    @Test
    public void memberSeesTheClubSignalRows() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setVipMember(true);
            p.setShowSignalTab(true);
            app.start(ClubActivity.class, new Intent());
            RecyclerView r = (RecyclerView) app.find("recycler_price");
            assertTrue(app.screen(), r.getChildCount() > 0);
            assertTrue(app.texts().toString(), app.texts().contains("BTC/USDT"));
        } finally {
            app.stop();
        }
    }

    /**
     * A signal whose step2 and step3 hold the literal text "null" must still render one row.
     */
    @Test
    public void signalWithoutStepTwoAndThreeStillShowsItsRow() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setVipMember(true);
            p.setShowSignalTab(true);
            // Reads the route's canned answer from stubs/server/data/referral.json, which is keyed
            // by route strings such as "GET club/signals". The relative path means the tests must
            // run from the project root.
            JSONObject signals = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/referral.json")),
                    StandardCharsets.UTF_8)).getJSONObject("GET club/signals");
            // step2 and step3 become the four-letter string "null", not JSON null, and only this
            // first signal is kept.
            JSONObject first = signals.getJSONArray("content").getJSONObject(0).put("step2", "null").put("step3", "null");
            app.server.put("GET club/signals", signals.put("content", new JSONArray().put(first)).toString());
            app.start(ClubActivity.class, new Intent());
            RecyclerView r = (RecyclerView) app.find("recycler_price");
            // With one signal served, exactly one child proves the row survived the missing steps.
            assertEquals(app.screen(), 1, r.getChildCount());
            assertTrue(app.texts().toString(), app.texts().contains("BTC/USDT"));
        } finally {
            app.stop();
        }
    }

    /**
     * EarnCopy and AchievementCopy read the language from PrefManager on each call, so switching
     * with setAppLang between asserts changes their output without restarting anything.
     */
    @Test
    public void earnAndAchievementCopyChooseByQuotaTitleAndLanguage() throws Exception {
        AppDriver app = new AppDriver();
        try {
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setAppLang("en");
            assertEquals("5 to reach 1st place", EarnCopy.gapToTarget("5", 0));
            assertEquals("5 to reach the top 3", EarnCopy.gapToTopThree("5"));
            assertEquals("You're in 1st place — hold on until the week ends 🎉", EarnCopy.inQuotaZone(1));
            // In English, the unit word is matched despite its surrounding spaces; in fa (last
            // assert) the same input comes back untouched, spaces included.
            assertEquals("coins", EarnCopy.unit(" کوین "));
            // The longer, more specific title has to be matched before the generic one; otherwise
            // this input would yield "Predictions".
            assertEquals("Daily predictions", EarnCopy.routeTitle("پیش بینی روزانه"));   // before the generic match
            assertEquals("Predictions", EarnCopy.routeTitle("پیش\u200cبینی"));
            assertEquals("Invite 5 paying friends", EarnCopy.routeTitle("دعوت ۵ دوست"));
            assertEquals("Invite friends", EarnCopy.routeTitle("دعوت"));
            // A title that no rule matches passes through unchanged.
            assertEquals("سهمیه برداشت برای این هفته تمام شده است", EarnCopy.routeTitle("سهمیه برداشت برای این هفته تمام شده است"));
            // A blank server title ("  ") falls back to the English copy for the key PRED_10.
            assertEquals("10 correct predictions", AchievementCopy.title("PRED_10", "۱۰ پیش بینی", "  "));
            // A non-blank server title wins over the local copy and is returned trimmed.
            assertEquals("Server title", AchievementCopy.title("PRED_10", "x", " Server title "));
            // An unknown key with a null server title returns the local title given as the second
            // argument.
            assertEquals("ناشناس", AchievementCopy.title("NOPE", "ناشناس", null));
            p.setAppLang("fa");
            // In fa, the local title is returned even when it is empty, and the server's English
            // title is ignored.
            assertEquals("", AchievementCopy.title("PRED_10", "", "English"));
            assertEquals(" کوین ", EarnCopy.unit(" کوین "));
        } finally {
            app.stop();
        }
    }

    @Test
    public void englishGapToFirstAndQuotaWinnerKeepTheirNumbers() throws Exception {
        AppDriver app = new AppDriver();
        try {
            AppController.getInstance().getPrefManger().setAppLang("en");
            // The number is carried over: ASCII 500 stays 500, and the Persian digit ۵ on the next
            // line comes out as 5.
            assertEquals("500 to reach 1st place", EarnCopy.phrase("500 تا نفر اول"));
            assertEquals("Top 5 — uncapped withdrawal slot", EarnCopy.phrase("۵ نفر اول سهمیه بدون سقف"));
        } finally {
            app.stop();
        }
    }

    /**
     * A rewarded video that cannot load on the spinner must ask users/next-ads for another
     * network; the second attempt, on the network named there, credits the spin.
     */
    @Test
    public void spinnerVideoThatDoesNotLoadAsksNextAdsAndTheNextNetworkCreditsTheSpin() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            // "0" makes the spinner require a video, so card_video takes the ad path.
            p.setSpinnerWithoutVideo("0");
            p.setTapsellRewardedVideo("");    // the Tapsell zone has no fill
            // next-ads names admob, so the retry after the failure goes to that network.
            app.server.put("GET users/next-ads", "{\"status\":200,\"content\":{\"adsSource\":\"admob\"}}");
            app.start(SpinerActivity.class, new Intent());
            RestTest.click(app, "card_video");
            // Advances the main looper's clock twelve seconds, one second at a time, so delayed
            // load-failure handling gets to run.
            for (int i = 0; i < 12; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.idle(1000);
            // The failure report carries both the placement (source=spinnerWheel) and the network
            // that failed (adsSource=tapsell).
            assertTrue(app.server.received.toString(), app.server.received.stream()
                    .anyMatch(r -> r.startsWith("GET users/next-ads") && r.contains("source=spinnerWheel") && r.contains("adsSource=tapsell")));
            // A failed video must not credit anything.
            assertFalse(app.server.received.stream().anyMatch(r -> r.startsWith("POST gem/watched-ads")));
            // The failure leaves a dialog open; it is dismissed so the second click reaches
            // card_video.
            ShadowDialog.getLatestDialog().dismiss();
            RestTest.click(app, "card_video");
            for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            app.idle(1000);
            assertTrue(app.server.received.toString(), app.server.received.stream()
                    .anyMatch(r -> r.startsWith("POST gem/watched-ads") && r.contains("adsSource=admob")));
        } finally {
            app.stop();
        }
    }

    /**
     * A landing section of type "7" whose detail names an ad unit must render one ad card, given
     * the ad source stored in prefs.
     */
    @Test
    public void landingAdSlotShowsTheConfiguredNetwork() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setAdsSource("admob");   // as AdsConfig leaves it from initial-data
            p.setUserId("7");
            // One section whose id "5" matches the intent's id; its single detail has type 1 and
            // an adsense unit.
            app.server.put("GET landing-page", "{\"status\":200,\"content\":[{\"type\":\"7\",\"name\":\"Ad\",\"id\":\"5\","
                    + "\"detail\":[{\"type\":1,\"mainAdCode\":\"m\",\"adsenseUnit\":\"unit-1\"}]}]}");
            Intent i = new Intent().putExtra("id", "5").putExtra("title", "Promo").putExtra("string", "");
            app.start(LandingActivity.class, i);
            ViewGroup content = (ViewGroup) app.find("content2");
            assertEquals(1, content.getChildCount());
            // card_view is looked up by resource name through getIdentifier rather than through an
            // R constant.
            assertEquals(View.VISIBLE, content.getChildAt(0).findViewById(app.current.getResources()
                    .getIdentifier("card_view", "id", app.current.getPackageName())).getVisibility());
        } finally {
            app.stop();
        }
    }
}
