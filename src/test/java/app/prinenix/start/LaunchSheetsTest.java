/*
 * Checks the order in which Home offers its launch sheets and the rule that picks an optional or a
 * forced update. freshProcess resets the static flags in LaunchSheets and TabTourOverlay by
 * reflection and sets the installed versionCode to 1. start then runs a later launch through
 * Splash with initial-data edited key by key, and later advances the main looper in 100 ms slices
 * so the delayed posts fire. The tests then read each dialog's text and tap its buttons in turn.
 */
package app.prinenix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AppUpdate;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.LaunchSheets;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.TabTourOverlay;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Splash;

/** The sheets Home offers once a run: tab tour, first-time help, app update (optional or forced), welcome announcement. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSheetsTest {

    private final PrefManager pref = AppController.getInstance().getPrefManger();

    /** A fresh process: no sheet offered yet, no tour running; the installed build is versionCode 1. */
    @Before
    public void freshProcess() throws Exception {
        // Static flags outlive a test in the same process, so offered and running in LaunchSheets
        // and showing and pendingStart in TabTourOverlay are set back to false; each pair's first
        // name picks the class.
        for (String[] f : new String[][]{{"offered", "running"}, {"showing", "pendingStart"}}) {
            Class<?> c = f[0].equals("offered") ? LaunchSheets.class : TabTourOverlay.class;
            for (String name : f) {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // A null target works only because these fields are static.
                field.setBoolean(null, false);
            }
        }
        AppController app = AppController.getInstance();
        // With the installed build at 1, an initial-data appVersionCode of 2 counts as a newer
        // build on the server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
    }

    @Test
    public void helpThenOptionalUpdateThenWelcomeWhoseButtonOpensTheLeague() throws Exception {
        AppDriver app = new AppDriver();
        try {
            pref.setPendingFirstTimeHelp(true); // as Intro leaves it
            // The button's destination comes from the named action alone (no legacy type).
            start(app, "welcomeMessageId", "w1", "welcomeMessageAction", "league", "welcomeMessageType", "",
                    "appVersionCode", "2", "updateRequire", "0", "forceUpdateRequier", "1");
            // The tab tour shows first; skipping it lets the first-time help follow.
            assertTrue(TabTourOverlay.isShowing() && app.find("tab_tour_skip").isShown());
            app.find("tab_tour_skip").performClick();
            later(app, 1000);
            assertTrue(app.screen(), app.texts().contains("از زبانه‌های پایین قیمت‌ها، کسب درآمد، لیگ و پروفایل را ببینید. / Use the tabs below for prices, earning, the league and your profile."));
            // Each sheet appears only after the one before it is closed: dismissing the help
            // brings the update, and au_secondary declines the optional update so the welcome
            // follows.
            ShadowDialog.getLatestDialog().dismiss();
            later(app, 500);
            assertTrue(app.screen(), app.texts().contains("نسخه جدید / New version"));
            app.find("au_secondary").performClick();
            later(app, 500);
            assertTrue(app.screen(), app.texts().contains("لیگ فصل جدید شروع شد / The new league season has started"));
            app.find("wa_cta").performClick();
            later(app, 500);
            // The welcome button's target comes from welcomeMessageAction league, so the pager
            // must land on the league page.
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.LEAGUE), MainActivity.mBottomNavigationViewPager.getCurrentItem());
        } finally {
            app.stop();
        }
    }

    @Test
    public void forcedUpdateStandsAloneAndTheDecisionRule() throws Exception {
        AppDriver app = new AppDriver();
        try {
            pref.setPendingFirstTimeHelp(true);
            start(app, "appVersionCode", "2", "updateRequire", "1", "forceUpdateRequier", "1");
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(app.screen(), sheet.isShowing() && app.texts().contains(app.current.getString(R.string.update_badge_force)));
            // Back is sent to the dialog itself; a forced sheet must stay showing.
            sheet.onBackPressed();
            assertTrue("a forced update can't be cancelled", sheet.isShowing());
            // The pending first-time help never appears while the forced sheet is up.
            assertFalse("nothing follows it", app.texts().contains("از زبانه‌های پایین قیمت‌ها، کسب درآمد، لیگ و پروفایل را ببینید. / Use the tabs below for prices, earning, the league and your profile."));

            // The rule: behind the server build, prompt on (forceUpdateRequier) and force flag on (updateRequire).
            pref.setAppVersionCode("1");
            // Server build 1 equals the installed versionCode 1, so neither prompt shows.
            assertFalse(AppUpdate.shouldShowForce() || AppUpdate.shouldShowOptional());
            pref.setAppVersionCode("2");
            pref.setUpdateRequire("0");
            assertFalse(AppUpdate.shouldShowForce() || AppUpdate.shouldShowOptional());
            pref.setUpdateRequire("1");
            pref.setReqVersion("0");
            // Per these asserts, updateRequire 1 with reqVersion 0 gives only the optional prompt.
            assertTrue(!AppUpdate.shouldShowForce() && AppUpdate.shouldShowOptional());
        } finally {
            app.stop();
        }
    }

    /** A later run (the tab tour not seen yet) whose initial-data carries these values. */
    private void start(AppDriver app, String... keyValues) throws Exception {
        // Unlike StartTest.laterRun, this neither calls setSeeHelp nor sets a language.
        pref.storeFirstLangTime();
        pref.storeNewFirstTime();
        pref.setToken("guest-token-1");
        ServerUrls.URL = app.server.url() + "/api/v1/";
        // Fetches the server's default initial-data and overrides only the given keys inside
        // content; arguments come in key, value pairs, and an odd count fails on keyValues[i + 1].
        JSONObject initial = new JSONObject(StartTest.get(app.server.url() + "/api/v1/initial-data"));
        for (int i = 0; i < keyValues.length; i += 2)
            initial.getJSONObject("content").put(keyValues[i], keyValues[i + 1]);
        app.server.put("GET initial-data", initial.toString());
        app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
        app.follow();
        assertTrue(app.current instanceof MainActivity);
        app.current.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true); // the window is in front
        // Four seconds of app clock lets the delayed posts run before a test looks for the first
        // sheet.
        later(app, 4000);
    }

    /** Lets the app's clock run (its delayed posts: the tour's start, Home's offer of the sheets). */
    static void later(AppDriver app, long millis) {
        // Runs in 100 ms slices, each followed by app.idle(10), so work posted in one slice can
        // finish before the next. For example, 1000 gives 10 slices, and a value that is not a
        // multiple of 100 rounds up: 250 gives 3.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            app.idle(10);
        }
    }
}
