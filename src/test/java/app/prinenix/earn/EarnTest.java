/*
 * Tests the Earn tab's hub and its reward screens end to end against the stub server. Each test
 * builds its own AppDriver, sets prefs with loggedIn, starts a screen, clicks views by id name or
 * by text, then checks the visible texts, toasts or started intents, and stops the driver in a
 * finally block. The click and findText helpers here are shared with GemsWheelClubTest; unlike
 * AppDriver.tap they match text by prefix and never start the activities a click launches, so
 * those intents stay queued for the test to inspect.
 */
package app.prinenix.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.earn.EarnV2Activity;
import app.prinenix.view.earn.EarnV2Fragment;

/** The Earn tab: its hub, the daily reward, a video for coins and the wait after it, rating the app, joining socials. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EarnTest {

    /** The state a finished first run and a login leave. */
    static void loggedIn(AppDriver app) {
        // Must run after new AppDriver() and before a screen starts, so the screen's first load
        // already sees a finished first run, a stored token and the stub's address.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setAppLang("fa");
        p.setSeeHelp();
        p.setToken("tok");
        p.setLogin();
        p.setUserToken("tok");
        // The AppDriver constructor resets ServerUrls.URL to its starting value, so each test has
        // to point it back at the stub's /api/v1/ prefix; GemsWheelClubTest's get helper reads the
        // same prefix.
        ServerUrls.URL = app.server.url() + "/api/v1/";
    }

    @Test
    public void earnTabShowsBalanceStreakContestsTasksAndWallet() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            // performClick and idle are used instead of tap, so nothing the tab starts is
            // followed; the next assertion checks that this tab holds EarnV2Fragment.
            app.find("tab_bookmark").performClick();
            app.idle(2000);
            assertTrue(MainActivity.mBottomMenuItemAdapter.getCurrentFragment() instanceof EarnV2Fragment);
            String t = app.texts().toString();
            // texts().toString() joins every visible text, so each contains check is a substring
            // match anywhere on screen.
            assertTrue(t, t.contains("۱۲٬۵۰۰") && t.contains("۳ روز"));
            assertTrue(t, t.contains("Futures league") && t.contains("Watch a video") && t.contains("Follow us on Instagram"));
            assertTrue(t, t.contains("650 coins to a withdrawal slot"));
            // tap follows any activity the row starts, which is why current is the withdrawal
            // screen afterwards.
            app.tap("650 coins to a withdrawal slot");
            assertEquals("WithdrawalV2Activity", app.current.getClass().getSimpleName());
        } finally {
            app.stop();
        }
    }

    @Test
    public void claimDailyRewardShowsTheCoinsWithTheMultiplier() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(EarnV2Activity.class, new Intent());
            // tap idles and follows before returning, so the reward's coins and multiplier are
            // already on screen when texts() reads them.
            app.tap("earn_claim_btn");
            String t = app.texts().toString();
            assertTrue(t, t.contains("+۳۶") && t.contains("×۱.۲") && t.contains("فردا ۴۰ کوین در انتظارت است"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void watchVideoGivesCoinsThenWaitsTheTimeInitialDataSets() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setTimeBetweenVideos(60);
            app.start(EarnV2Activity.class, new Intent());
            // t0 is taken before the click, so the stored end time can only be later than t0 plus
            // the wait; the upper bound uses the clock after the click.
            long t0 = System.currentTimeMillis();
            click(app, "Watch a video");
            assertEquals("جایزه ویدیو دریافت شد", ShadowToast.getTextOfLatestToast());
            // 60 x 100 ms x (1 watched before + this one) = 12 s from the reward
            long end = p.getMillisecond();
            // The message is the measured gap in ms, so a failure shows how far the end time was
            // off.
            assertTrue(end - t0 + "", end >= t0 + 12000 && end <= System.currentTimeMillis() + 12000);
            // A second click inside the wait must add exactly one toast, the remaining-time
            // message, whose seconds the pattern takes as any two Persian digits.
            int toasts = ShadowToast.shownToastCount();
            click(app, "Watch a video");
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("تا ۰۰:[۰-۹]{2} دیگر می‌توانی ویدیو ببینی"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void rateAppOpensTheStoreAndOnReturnGivesTheReward() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            // The controller is built here rather than by app.start so the test keeps it and can
            // drive the lifecycle by hand; current is set so click and find look at this screen.
            ActivityController<EarnV2Activity> c = Robolectric.buildActivity(EarnV2Activity.class, new Intent()).setup();
            app.current = c.get();
            app.idle(1500);
            click(app, "Rate the app");
            // click does not follow, so the store intent is still queued in the shadow and is read
            // without being started.
            Intent store = shadowOf(c.get()).getNextStartedActivity();
            assertTrue(String.valueOf(store), store != null && store.getDataString().endsWith("details?id=app.prinenix"));
            // Leaving for the store and coming back is replayed as pause, stop, restart, start,
            // resume; the reward toast is expected only after this return.
            c.pause().stop().restart().start().resume();
            app.idle(1500);
            assertEquals("جایزه امتیازدهی دریافت شد", ShadowToast.getTextOfLatestToast());
        } finally {
            app.stop();
        }
    }

    @Test
    public void joinSocialsSendTheIdAndShowTheReward() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            app.find("tab_bookmark").performClick();
            app.idle(2000);
            // tasks and done are parallel: the confirmation at index i is the one expected after
            // submitting task i.
            String[] tasks = {"Follow us on Instagram", "Join our Telegram", "Follow us on X", "Subscribe on YouTube"};
            String[] done = {"شناسه اینستاگرام ثبت شد", "شناسه شما ثبت شد", "شناسه شما ثبت شد", "اطلاعات شما با موفقیت ثبت شد"};
            for (int i = 0; i < tasks.length; i++) {
                String task = tasks[i];
                click(app, task);
                click(app, "joined");
                ((EditText) app.find("id")).setText("my_id");
                click(app, "submit");
                assertTrue(task + " " + app.texts(), app.texts().toString().contains(done[i]));
                // Dismissing the dialog has to leave EarnV2Fragment current, so the next loop
                // round starts from the same hub.
                click(app, "باشه");
                assertTrue(MainActivity.mBottomMenuItemAdapter.getCurrentFragment() instanceof EarnV2Fragment);
            }
        } finally {
            app.stop();
        }
    }

    /** Clicks the view with this id name or the first visible one showing this text (no following of started screens). */
    static void click(AppDriver app, String idOrText) {
        // An id name wins over text; a text match is only tried when no view has that id.
        View v = app.find(idOrText);
        if (v == null) v = findText(app.root(), idOrText);
        // The failure message lists the visible texts, which shows what was on screen instead.
        assertTrue("no " + idOrText + " in " + app.texts(), v != null);
        v.performClick();
        // Idles without following, so intents the click starts stay in the shadow for
        // getNextStartedActivity.
        app.idle(1000);
    }

    static View findText(View v, String text) {
        if (!v.isShown()) return null;
        // startsWith lets a test name a row by the start of its label; unlike AppDriver's search
        // this one also descends into a pager's off-screen pages.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            // Climbs to the nearest clickable ancestor, since rows usually take the click; with
            // none, the text view itself is returned.
            return c != null && c.isClickable() ? c : v;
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
