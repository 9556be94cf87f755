/*
 * Robolectric tests of the Market Pulse screen, run as a logged-in user against stub server state
 * read from the predict.json data file. Each test edits a fresh copy of that state, serves it, and
 * opens the screen either directly or from home's pulse card. After a purchase, restore or cap
 * change, the test serves the state the server would return next. It then checks both the request
 * sent and that count() saw more state GETs, which proves the screen reloaded and redrew from the
 * new state.
 */
package app.prinenix.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.pulse.MarketPulseActivity;

/** Market Pulse: the round and a pick, the gem items, the streak restore and the ticket cap. */
@RunWith(RobolectricTestRunner.class)
public class MarketPulseTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The two first-run times are stored alongside login and both tokens, all before any
        // activity starts.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setToken("guest-token");
        p.setLogin();
        p.setUserToken("user-token");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void marketPulseShowsRoundAndTakesPick() throws Exception {
        JSONObject s = state();
        // A balance of 60 makes the 100 stake too large and the 10 stake affordable, the two cases
        // checked below.
        s.getJSONObject("me").put("balance", 60);
        app.server.put("GET pulse/state", s.toString());
        app.start(MarketPulseActivity.class, new Intent());
        // The up button's label holds the side and its multiplier, and that text is how the test
        // finds it.
        assertTrue(app.screen(), app.texts().contains("صعودی  ×1.91"));

        // A round's boosts show by name in its detail.
        app.tap("تاریخچه راندها");
        app.tap("#4819  نزولی  · صعودی 100  ✗");
        assertTrue(app.screen(), app.texts().contains("پیش‌بینی تو: صعودی · 100 کوین  (برد دوبل)"));
        // The detail sheet is closed by its close view before the next control is tapped.
        app.tap("sprd_close");

        // Today's leaderboard asks the daily scope.
        app.tap("رتبه‌بندی امروز");
        assertTrue(app.server.received.toString(), app.server.received.contains("GET pulse/leaderboard {scope=daily, type=net}"));
        app.tap("splb_close");

        // A stake above the coins (60) is not sent.
        app.tap("100");
        // Once 100 is the stake, the up label's multiplier need not be ×1.91, so the button is
        // found by its prefix instead of its full text.
        String up = app.texts().stream().filter(t -> t.startsWith("صعودی  ×")).findFirst().get();
        app.tap(up);
        assertEquals("کوین کافی نداری", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // No predict POST is counted, so the client stops the pick before sending any request.
        assertEquals(0, count("POST pulse/predict"));

        app.tap("10");
        app.tap("صعودی  ×1.91");
        assertEquals("در حال ثبت…", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count("POST pulse/predict"));
    }

    @Test
    public void buysExtraTicketAndShield() throws Exception {
        JSONObject s = state();
        // With 20 used, the day's tickets are spent against the limit of 20, which brings up the
        // extra-ticket offer.
        s.getJSONObject("me").getJSONObject("quota").put("used", 20);
        openFromHome(s);
        assertTrue(app.screen(), app.texts().contains("بلیط اضافه"));
        assertTrue(app.texts().contains("سپر زنجیره — قبل از باخت"));

        // The state served after the purchase raises the limit to 21, so the wallet line then
        // shows 21 minus 20 used as 1/21.
        s.getJSONObject("me").getJSONObject("quota").put("limit", 21);
        app.server.put("GET pulse/state", s.toString());
        // gets records the state GETs so far; a larger count after the tap proves the state was
        // reloaded.
        int gets = count("GET pulse/state");
        app.tap("افزایش · 💎 15");
        assertTrue(app.server.received.toString(), app.server.received.contains("POST pulse/boost {item=extra_ticket}"));
        assertTrue(count("GET pulse/state") > gets);
        assertFalse(app.screen(), app.texts().contains("بلیط اضافه"));
        assertTrue(app.screen(), String.join("|", app.texts()).contains("بلیط: 1/21"));

        // The post-purchase state marks the shield active and no longer buyable. This hides its
        // offer row and shows the shield mark.
        s.getJSONObject("me").put("shield_active", true).put("can_buy_shield", false).put("shield_buys_in_streak", 1);
        app.server.put("GET pulse/state", s.toString());
        gets = count("GET pulse/state");
        app.tap("💎 100");
        assertTrue(app.server.received.contains("POST pulse/boost {item=shield}"));
        assertTrue(count("GET pulse/state") > gets);
        assertFalse(app.texts().contains("سپر زنجیره — قبل از باخت"));
        assertTrue(String.join("|", app.texts()).contains("🛡"));
    }

    @Test
    public void restoresLostStreak() throws Exception {
        JSONObject s = state();
        // A streak of 0 with an available restore brings up the restore offer. Its 170 seconds
        // left are shown below as 3 minutes.
        s.getJSONObject("me").put("streak", 0).put("restore", new JSONObject("{\"available\":true,\"value\":5,\"seconds_left\":170}"));
        openFromHome(s);
        assertTrue(app.screen(), app.texts().contains("بازگرداندن زنجیره — بعد از باخت"));
        assertTrue(String.join("|", app.texts()).contains("زنجیره‌ی ۵ تایی‌ات را برمی‌گرداند.\n⏳ 3 دقیقه"));

        // After the restore, the served state carries streak 5 and no restore, so the offer goes
        // away and the streak counter shows 5.
        s.getJSONObject("me").put("streak", 5).put("restore", new JSONObject("{\"available\":false}"));
        app.server.put("GET pulse/state", s.toString());
        int gets = count("GET pulse/state");
        app.tap("💎 30");
        assertTrue(app.server.received.toString(), app.server.received.contains("POST pulse/streak/restore {}"));
        assertTrue(count("GET pulse/state") > gets);
        assertFalse(app.texts().contains("بازگرداندن زنجیره — بعد از باخت"));
        assertTrue(String.join("|", app.texts()).contains("🔥 5"));
    }

    @Test
    public void setsDailyTicketCap() throws Exception {
        openFromHome(state());
        assertTrue(app.screen(), String.join("|", app.texts()).contains("بدون سقف"));
        // The tickets left of the day's limit (4 of 20 used), as the wallet line shows them.
        assertTrue(app.screen(), String.join("|", app.texts()).contains("بلیط: 16/20"));
        app.tap("تغییر");
        assertTrue(app.screen(), app.texts().contains("بلیط: 16/20"));
        // The first EditText found in the sheet takes the new cap.
        editText(app.root()).setText("8");

        JSONObject s = state();
        // self_cap 8 in the reloaded state is what makes the wallet line read with 8 afterwards.
        s.getJSONObject("me").getJSONObject("quota").put("self_cap", 8);
        app.server.put("GET pulse/state", s.toString());
        int gets = count("GET pulse/state");
        app.tap("ثبت");
        assertTrue(app.server.received.toString(), app.server.received.contains("POST pulse/self-cap {value=8}"));
        assertTrue(count("GET pulse/state") > gets);
        assertTrue(app.screen(), String.join("|", app.texts()).contains("بلیط: 8"));
    }

    @Test
    public void refusedForTooFewGems() throws Exception {
        openFromHome(state());
        // The boost route answers with HTTP 402, and the toast then shows the body's status_text
        // word for word.
        app.server.put("POST pulse/boost", "{\"_http\":402,\"error_code\":\"INSUFFICIENT_GEMS\",\"status_text\":\"Gems: 40, needed: 100\"}");
        JSONObject s = state();
        s.getJSONObject("me").put("gems", 40);
        app.server.put("GET pulse/state", s.toString());
        int gets = count("GET pulse/state");
        app.tap("💎 100");
        assertTrue(app.server.received.contains("POST pulse/boost {item=shield}"));
        assertEquals("Gems: 40, needed: 100", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The state is reloaded even though the purchase failed.
        assertTrue(count("GET pulse/state") > gets);

        // The reloaded state's gems don't cover the shield: the row says so and its button opens the gems sheet.
        assertTrue(app.screen(), app.texts().contains("جم کافی نداری"));
        int posts = count("POST pulse/boost");
        app.tap("💎 100");
        assertTrue(app.screen(), app.texts().contains("جم کافی نیست"));
        // No new boost POST is sent: the second tap only opens the gems sheet.
        assertEquals(posts, count("POST pulse/boost"));
    }

    /** Home's pulse card, as a user taps it, with the state the test gives. */
    private void openFromHome(JSONObject state) throws Exception {
        app.server.put("GET pulse/state", state.toString());
        app.start(MainActivity.class, new Intent());
        app.idle(1500);
        // Tries the card's closing-soon label first. Because of ||, the plain label is tapped only
        // when that one is not found.
        assertTrue(app.screen(), app.tap("نبض بازار در حال بسته شدن") || app.tap("نبض بازار"));
        // The card must open MarketPulseActivity itself, not another screen.
        assertEquals(MarketPulseActivity.class, app.current.getClass());
    }

    private static JSONObject state() throws Exception {
        // Each call reads and parses the file again, so a test can change the returned object
        // without affecting later calls.
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/data/predict.json")), StandardCharsets.UTF_8);
        return new JSONObject(data).getJSONObject("GET pulse/state");
    }

    private int count(String prefix) {
        // Counts while holding the received list's lock, so an addition made under that lock
        // cannot change the list during the stream.
        synchronized (app.server.received) {
            return (int) app.server.received.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    private static EditText editText(View v) {
        // Searches depth-first and returns the first EditText in child order, or null when the
        // tree has none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }
}
