/*
 * Checks the app-open ad, the ad settings read from server JSON, and the choice of ad network, all
 * through a running AppDriver. Each test builds its own driver and stops it in finally, so no test
 * leaves state for the next. The app-open test needs the process lifecycle, so it installs the
 * lifecycle provider and uses backAndForth to move the process from stopped back to started. The
 * expiry test sets AppOpenManager's private loadTime by reflection. The config test applies two
 * JSON payloads in turn and checks how AdsConfig.apply normalises values and how resolveAdsSource
 * falls back.
 */
package app.prinenix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.AdsConfig;
import app.prinenix.helper.AppOpenManager;
import app.prinenix.view.activity.MainActivity;

/** Ads through the networks' stand-ins: the app-open ad, AdsConfig and the network choice. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Main goes to the background and comes back: a process start, where the app-open ad shows. */
    private static void backAndForth(ActivityController<MainActivity> main) {
        // Stopping the only activity is what lets ProcessLifecycleOwner move the process to
        // CREATED. That library posts its stop after a short delay on the main looper, so the
        // one-second idle must come before the state check.
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());   // ON_STOP sent
        // Restarting and resuming dispatches the process start and resume with no delay, so a
        // brief idle is enough here. The app-open ad hooks this transition.
        main.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Lifecycle.State.RESUMED, ProcessLifecycleOwner.get().getLifecycle().getCurrentState());   // ON_START sent
    }

    @Test
    public void appOpenAdShowsOverMainButNotForAMember() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // the process-lifecycle provider the manifest declares (Robolectric starts no providers)
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            // Reuses the finished-first-run state so Main opens directly rather than through the
            // first-run screens.
            PrefManager p = NotifyJobsTest.laterRun(app);
            // as initial-data leaves it: app-open ad on, its unit, shown from the first start on
            p.setShowAppOpenAdd("1");
            p.setAppOpenCounter("0");
            p.setAdsenseAppOpen("stub-app-open");
            p.setLaunchCountAppOpen();
            p.setLaunchCountAppOpen();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Gives the ad load time to finish before the process is cycled.
            app.idle(500);
            assertEquals(2, p.getLaunchCountAppOpen());   // the first start only loads the ad
            backAndForth(main);
            // The ad was shown, and showing it reset the counter from 2 to 0.
            assertEquals(0, p.getLaunchCountAppOpen());   // shown

            // a member with the no-ads benefit sees none
            p.setLogin();
            p.setUserToken("user-token-test");
            p.setUserId("7");
            // With login, a user token and the skip flag set, the same back-and-forth must not
            // show an ad.
            p.setSkipInterstitialAds(true);
            // Raises the counter from 0 to 1. It stays at 1 after the cycle only because no ad
            // reset it.
            p.setLaunchCountAppOpen();
            backAndForth(main);
            assertEquals(1, p.getLaunchCountAppOpen());
        } finally {
            app.stop();
        }
    }

    @Test
    public void loadedAppOpenAdExpiresAfterFourHours() throws Exception {
        AppDriver app = new AppDriver();
        try {
            AppController.getInstance().getPrefManger().setAdsenseAppOpen("stub-app-open");
            AppOpenManager m = new AppOpenManager(AppController.getInstance());
            // Nothing is available before fetchAd, so availability comes from a completed load and
            // not from the configured unit alone.
            assertFalse(m.isAdAvailable());
            m.fetchAd();
            app.idle(200);
            assertTrue(m.isAdAvailable());
            // loadTime is private, so reflection sets it in order to test the age limit without
            // waiting.
            Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
            loadTime.setAccessible(true);
            long hour = 3600000L;
            // 4 h is 14,400,000 ms; going back 14,340,000 ms leaves the ad one minute short of the
            // limit, so it is still available.
            loadTime.setLong(m, System.currentTimeMillis() - 4 * hour + 60000);
            assertTrue(m.isAdAvailable());
            // Going back 14,401,000 ms puts the load one second past four hours, so the ad counts
            // as expired.
            loadTime.setLong(m, System.currentTimeMillis() - 4 * hour - 1000);
            assertFalse(m.isAdAvailable());
        } finally {
            app.stop();
        }
    }

    @Test
    public void adsConfigIsReadAndPicksTheNetworkOrFallsBackToUnity() throws Exception {
        AppDriver app = new AppDriver();
        try {
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setAdsSource("admob");
            // The payload covers several cases. A blank adsSource is ignored, "45.0" is stored as
            // the integer 45, the network entries are trimmed and joined with commas with the
            // empty one dropped, and the string "false" switches that network off.
            AdsConfig.apply(new JSONObject("{\"showAdsense\":\"1\",\"adsSource\":\"  \",\"timeBetweenVideos\":\"45.0\","
                    + "\"enabledAdNetworks\":[\"admob\",\" unityAd \",\"\"],\"enableTapsell\":\"false\",\"adsenseAppOpen\":\"unit-7\"}"));
            assertEquals("1", p.getShowAdsense());
            assertEquals("admob", p.getAdsSource());               // a blank value keeps the stored one
            assertEquals(45, p.getTimeBetweenVideos());
            assertEquals("admob,unityAd", p.getAdsEnabledNetworks());
            assertFalse(p.isTapsellEnabled());
            assertEquals("unit-7", p.getAdsenseAppOpen());

            // resolveAdsSource trims and ignores case when matching the enabled list. Any name
            // that is disabled, unlisted, retired, unknown or null yields the same fallback name.
            assertEquals("admob", AdsCompatHelper.resolveAdsSource(" AdMob "));
            assertEquals("unityAd", AdsCompatHelper.resolveAdsSource("tapsell"));      // switched off
            assertEquals("unityAd", AdsCompatHelper.resolveAdsSource("chartboost"));   // not in the server's list
            assertEquals("unityAd", AdsCompatHelper.resolveAdsSource("adcolony"));     // retired network
            assertEquals("unityAd", AdsCompatHelper.resolveAdsSource("somethingNew"));
            assertEquals("unityAd", AdsCompatHelper.resolveAdsSource(null));

            AdsConfig.apply(new JSONObject("{\"adsEnabledNetworks\":\"tapsell,chartboost\",\"tapsellEnabled\":\"1\"}"));
            assertEquals("tapsell", AdsCompatHelper.resolveAdsSource("TAPSELL"));
            assertEquals("chartboost", AdsCompatHelper.resolveAdsSource("Chartboost"));
            assertEquals("unityAd", AdsCompatHelper.resolveAdsSource("admob"));
        } finally {
            app.stop();
        }
    }
}
