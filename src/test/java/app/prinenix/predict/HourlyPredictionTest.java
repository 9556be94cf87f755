/*
 * Robolectric tests that drive the hourly prediction screens through AppDriver. AppDriver starts
 * activities, taps views by their text and records each request sent to its stub server in
 * server.received. Each test logs in first. One test walks from the hourly list into a coin's tabs
 * and vote dialogs. The other opens a coin from a deep link after its hour's window has closed and
 * checks that the page reopens.
 */
package app.prinenix.predict;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.SingleHourlyCrypto;

/** Hourly predictions: the prediction list's row opens the coin's up/down prediction; its reports tab lists the past hours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HourlyPredictionTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Both tokens and the login flag go into the application singleton's preferences before
        // any activity starts.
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
    public void hourlyListRowToUpDownPrediction() throws Exception {
        app.start(HourlyPredictList.class, new Intent());
        // The row is awaited before the tap because the list fills in over several idles.
        waitFor("Bitcoin");
        app.tap("Bitcoin");
        assertTrue(app.screen(), app.texts().contains("Up or down by the end of this hour?"));
        app.tap("گزارش‌ها");
        assertTrue(app.screen(), app.texts().contains("90 سکه"));
        app.tap("آمار");
        // The stats ask the row's current hour.
        assertTrue(app.server.received.toString(), app.server.received.contains("GET users/hourly-vote-stats {coin=bitcoin, hour=12}"));
        // Picks a choice, submits it and dismisses the notice. The confirmation names the choice,
        // and the final yes sends it.
        app.tap("پیش‌بینی");
        app.tap("کاهش");
        app.tap("ثبت");
        app.tap("ok");
        assertTrue(app.screen(), app.texts().toString().contains("پیش بینی شما: کاهش"));
        app.tap("بله");
        assertTrue(app.screen(), app.texts().toString().contains("با موفقیت ثبت شد"));
    }

    @Test
    public void linkOpensTheCoinAndReopensItForTheNextHour() throws Exception {
        // The hour's window is closed and its result is due: the page starts itself again 70 s on.
        JSONObject vote = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/predict.json")), "UTF-8"))
                .getJSONObject("GET users/hourly-vote");
        // Only the first entry of content is edited, and the edited body replaces the stubbed
        // route before the activity starts.
        vote.getJSONArray("content").getJSONObject(0).put("isTimeLeftToPredict", false).put("timeLeftToResult", 0);
        app.server.put("GET users/hourly-vote", vote.toString());
        Activity first = app.start(SingleHourlyCrypto.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.hourly://bitcoin")));
        assertTrue(app.server.received.toString(), app.server.received.contains("GET users/hourly-vote {symbol=bitcoin}"));
        // Advancing the main looper by 75 s passes the 70 s restart with 5 s to spare. After
        // follow(), the current activity must be a new, live SingleHourlyCrypto.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(75));
        app.follow();
        assertTrue(app.screen(), app.current instanceof SingleHourlyCrypto && app.current != first && !app.current.isFinishing());
    }

    private void waitFor(String text) {
        // Polls at most 40 times with 200 ms idles, about 8 s in all. On timeout it returns
        // quietly, so the next tap or assertion is what fails.
        for (int i = 0; i < 40 && !app.texts().contains(text); i++) {
            app.idle(200);
        }
    }

}
