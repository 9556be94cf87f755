/*
 * Drives the prediction screens through AppDriver under Robolectric. Each test starts an activity
 * from a built intent, taps shown labels or view ids, and checks the texts on screen, the latest
 * dialog or the requests in app.server.received. setUp stores a login, a user token and a guest
 * token before any screen starts, and tearDown stops the driver after every test. Two tests copy
 * one answer out of stubs/server/data/predict.json, change a field and register it with
 * app.server.put before the start, so the screen loads the changed body.
 */
package app.prinenix.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleDailyCrypto;
import app.prinenix.view.dailyprediction.DailyPredictionDetailActivity;
import app.prinenix.view.dailyprediction.DailyPredictionListActivity;

/** Daily and hourly predictions and Market Pulse, each from the intent that reaches its screen. */
@RunWith(RobolectricTestRunner.class)
public class PredictionJobsTest {

    /**
     * One driver per test: setUp creates it and tearDown stops it. app.current, app.server and the
     * text helpers used below all go through it.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // These preferences are stored before any app.start, so the first screen already starts
        // with a logged-in user and both tokens in place.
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
    public void dailyListShowsTodayAndStats() throws Exception {
        // The empty intent carries no symbol, so nothing is followed and the list itself is
        // checked.
        app.start(DailyPredictionListActivity.class, new Intent());
        assertTrue(app.texts().contains("اتریوم"));
        assertTrue(app.texts().contains("صعود ملایم"));
        // The negative check below makes sure the stats view replaced the row label, rather than
        // showing beside it.
        app.tap("آمار");
        // app.screen() is only the assertion message, reported when a check fails.
        assertTrue(app.screen(), app.texts().contains("۱۴"));
        assertFalse(app.screen(), app.texts().contains("صعود ملایم"));
    }

    @Test
    public void placeDailyPredictionFromListRow() throws Exception {
        app.start(DailyPredictionListActivity.class, new Intent());
        // Tapping the row's coin name makes the detail screen current at once, with no follow()
        // needed, unlike the notification case below.
        app.tap("اتریوم");
        assertTrue(app.current instanceof DailyPredictionDetailActivity);
        assertTrue(app.texts().contains("اول یک گزینه را انتخاب کن"));
        // With the default stake of 80, the option holds 12080 of a pool raised to 75080, which is
        // 16.09%. The existing 2.5 is added to give 18.59, and 110 / 18.59 = 5.917, shown as
        // 5.92×.
        app.tap("صعود قوی");
        // the default stake 80 added to UP2's 12000 of 75000: 110 / (16.09 + 2.5) = 5.92
        assertTrue(app.screen(), app.texts().contains("5.92×"));
        // dp_cta is a view id, not a label; tap accepts either. successSheetShows recognises the
        // sheet by its close button.
        app.tap("dp_cta");
        assertTrue(app.screen(), successSheetShows());
    }

    @Test
    public void changeDailyPredictionFromNotificationSymbol() throws Exception {
        // The V2 flag is set before the start. app.follow() then moves to the activity the list
        // started for the btc symbol.
        AppController.getInstance().getPrefManger().setDailyPredictionV2Enabled(true);
        Intent i = new Intent();
        i.putExtra("symbol", "btc");
        app.start(DailyPredictionListActivity.class, i);
        app.follow();
        assertTrue(app.current instanceof DailyPredictionDetailActivity);
        // This label shows because a prediction already exists on the round, and the tap below
        // changes it.
        assertTrue(app.screen(), app.texts().contains("تغییر با ۱۰ جم"));
        // A moved stake leaves the pool total at 75000, whereas a new stake raised it. So 21200 /
        // 75000 = 28.27%, plus 2.5 is 30.77, and 110 / 30.77 = 3.575, shown as 3.58×.
        app.tap("نزول ملایم");
        // the saved 200 on UP1 moves to DN1: DN1 21200 of 75000 = 28.27%, 110 / 30.77 = 3.58
        assertTrue(app.screen(), app.texts().contains("3.58×"));
        app.tap("dp_cta");
        assertTrue(app.screen(), successSheetShows());
        // The request log must hold a PATCH to round 7001 that names DN1, which proves the change
        // was sent, not only shown. The log's text is the failure message.
        assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("PATCH daily-prediction/rounds/7001/predict") && r.contains("DN1")));
    }

    @Test
    public void closedRoundTakesNoPrediction() throws Exception {
        Intent i = new Intent();
        // Round 7003 is opened directly by its id as a long extra. An option can still be picked,
        // but neither the CTA nor the stake plus is enabled.
        i.putExtra("round_id", 7003L);
        app.start(DailyPredictionDetailActivity.class, i);
        app.tap("صعود قوی");
        View cta = app.find("dp_cta");
        assertFalse(cta.isEnabled());
        assertFalse(app.find("dp_stake_plus").isEnabled());
        // The option tap alone must leave no success sheet showing.
        assertFalse(successSheetShows());
    }

    @Test
    public void voidedRoundTakesNoPrediction() throws Exception {
        // One answer is copied out of the data file and only its status is changed, so every other
        // field of round 7003 stays as the file has it.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/predict.json")), StandardCharsets.UTF_8);
        JSONObject round = new JSONObject(data).getJSONObject("GET daily-prediction/rounds/7003").put("status", "VOIDED");
        // This is registered before app.start, so the screen's first fetch of the round already
        // gets the VOIDED body.
        app.server.put("GET daily-prediction/rounds/7003", round.toString());
        Intent i = new Intent();
        i.putExtra("round_id", 7003L);
        app.start(DailyPredictionDetailActivity.class, i);
        app.tap("صعود قوی");
        assertFalse(app.find("dp_cta").isEnabled());
        assertFalse(app.find("dp_stake_plus").isEnabled());
    }

    @Test
    public void legacyDailyPredictionPerCoin() throws Exception {
        // The legacy screen takes a whole Crypto as the item extra instead of an id.
        app.start(SingleDailyCrypto.class, new Intent().putExtra("item", bitcoin()));
        assertTrue(app.screen(), app.texts().contains("Where will the price be at 00:00 UTC?"));
        // The four taps run in order: an option, submit, the first prompt, then the confirmation.
        // The check searches the joined texts, so a partial match counts.
        app.tap("> +3%");
        app.tap("ثبت");
        app.tap("ok");
        app.tap("بله");
        assertTrue(app.screen(), app.texts().toString().contains("ثبت شد"));
    }

    @Test
    public void legacyDailyCountdownStopsWhenTheTabIsLeft() throws Exception {
        // Today's prediction is made and the result is two days away, so the countdown shows days.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/predict.json")), StandardCharsets.UTF_8);
        // 2 * 86400000 is 172,800,000 ms, which is two days to the result.
        JSONObject vote = new JSONObject(data).getJSONObject("GET users/vote");
        // Only the first content entry is changed. Since the prediction is already made and no
        // time is left to predict, the screen shows the countdown instead of options.
        vote.getJSONArray("content").getJSONObject(0).put("isTimeLeftToPredict", false)
                .put("isUserPredictedToday", true).put("timeLeftToResult", 2 * 86400000L);
        app.server.put("GET users/vote", vote.toString());
        app.start(SingleDailyCrypto.class, new Intent().putExtra("item", bitcoin()));
        assertTrue(app.screen(), app.texts().toString().contains("2روز"));
        // After the tab is left, the clock is moved on 5 seconds and the looper is idled, so any
        // countdown tick still scheduled would run. The activity must still be open afterwards.
        app.tap("reports");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        app.idle(500);
        assertFalse(app.current.isFinishing());
    }

    /**
     * The smallest coin the legacy screen needs: short name, symbol, name and USD price, with
     * nothing else set.
     */
    private static Crypto bitcoin() {
        Crypto c = new Crypto();
        c.setShortName("bitcoin");
        c.setSymbol("BTC");
        c.setName("Bitcoin");
        c.setPriceUsd("67250.12");
        return c;
    }

    /**
     * Only the latest dialog is checked. The result is false when no dialog was shown, or when the
     * last one lacks the dp_predict_done_close view.
     */
    private static boolean successSheetShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.dp_predict_done_close) != null;
    }
}
