/*
 * Shows a Google Mobile Ads app-open ad when the app process comes to the foreground, gated by a
 * stored on/off flag, a launch counter and a membership check. The constructor registers the
 * instance for per-activity callbacks, which keep currentActivity pointed at the latest started or
 * resumed activity, and for process ON_START, which runs onStart. onStart either preloads through
 * fetchAd or calls showAdIfAvailable, which shows the cached ad only on an activity whose class
 * name marks it as the main screen. A loaded ad counts as usable for four hours, and an unsafe
 * host, a dismissal or a show failure each start another load.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.prinenix.app.AppController;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Null until onAdLoaded stores an ad. It is cleared again whenever a show ends or fails, so
     * isAdAvailable turns false and fetchAd loads a fresh one.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * Holds the latest started or resumed activity. It is left unchanged while an ad is showing
     * and set to null when that activity is destroyed.
     */
    private Activity currentActivity;
    private final AppController myApplication;
    /**
     * Static, so it is shared by every instance. It is true only between
     * onAdShowedFullScreenContent and a dismissal or failure.
     */
    private static boolean isShowingAd = false;
    /**
     * Epoch milliseconds of the last successful load. It stays 0 before any load, but appOpenAd is
     * null then, so isAdAvailable is still false.
     */
    private long loadTime = 0;

    public AppOpenManager(AppController myApplication) {
        this.myApplication = myApplication;
        // Registering on the application delivers callbacks for every activity of the process, not
        // just one screen.
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // Observe process-wide start events to preload and show the app-open ad.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        try {
        // Only show when MainActivity is the current host; otherwise just preload.
        boolean safeHost = isSafeHost(currentActivity);
        // On a non-main host nothing is shown, but an ad is preloaded so it is ready once the main
        // screen starts.
        if (!safeHost) {
            Log.d(LOG_TAG, "Skip onStart show — waiting for MainActivity.");
            fetchAd();
            return;
        }
        // Members with the no-ads benefit never see the app-open ad.
        if (MembershipAds.shouldSkipInterstitial()) {
            Log.d(LOG_TAG, "Skip — membership no-ads.");
            return;
        }

        final String showAppOpenFlag = AppController.getInstance().getPrefManger().getShowAppOpenAdd();

        // Only the exact string "1" enables the ad. Null or any other value skips both the counter
        // and the show.
        if (showAppOpenFlag != null && showAppOpenFlag.compareTo("1") == 0) {

            String counterText = AppController.getInstance().getPrefManger().getAppOpenCounter();
            // A missing or unparsable counter falls back to 5. Example: counter "3" with launch
            // count 3 shows the ad, and with launch count 2 the count is incremented instead.
            long counter = parseLongSafe(counterText, 5L);
            Log.d("appcount", AppController.getInstance().getPrefManger().getLaunchCountAppOpen()+ " -");
            // The count is only incremented below the threshold and is reset to zero only when an
            // ad actually shows. Once the threshold is reached, every later start tries to show
            // until one succeeds.
            if (AppController.getInstance().getPrefManger().getLaunchCountAppOpen() >= counter){
                showAdIfAvailable();
            } else {
                AppController.getInstance().getPrefManger().setLaunchCountAppOpen();
            }

        }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "onStart failed", t);
        }

        Log.d(LOG_TAG, "onStart");
    }

    public void showAdIfAvailable() {
        if (!isSafeHost(currentActivity)) {
            Log.d(LOG_TAG, "Skip show — no valid MainActivity host.");
            fetchAd();
            return;
        }
        // The isShowingAd check stops a second show while one is already on screen. The
        // isAdAvailable check also rejects ads older than four hours.
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            // The host is captured before the show, because currentActivity can change while the
            // ad runs.
            final Activity toShowOn = this.currentActivity;
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            appOpenAd = null;
                            isShowingAd = false;
                            fetchAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            // Resetting the launch counter here, and not at the call site, means
                            // only a real show restarts the count toward the threshold.
                            AppController.getInstance().getPrefManger().setLaunchCountZeroAppOpen();
                        }
                    };
            // The callback must be attached before show, so the showed, dismissed and failed
            // events update the state.
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            try {
                appOpenAd.show(toShowOn);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "show failed", e);
                appOpenAd = null;
                isShowingAd = false;
                fetchAd();
            }

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    /**
     * Decides by substring of the class name. Splash and Intro are checked first, so a class such
     * as SplashMainActivity is rejected even though it contains MainActivity.
     */
    private static boolean isSafeHost(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (activity.isDestroyed()) {
            return false;
        }
        String name = activity.getClass().getName();
        if (name.contains("Splash") || name.contains("Intro")) {
            return false;
        }
        return name.contains("MainActivity");
    }

    public void fetchAd() {

        // A fresh cached ad makes this a no-op, so the many callers that reload after skips do not
        // replace a usable ad.
        if (isAdAvailable()) {
            return;
        }
        String appOpenId = AppController.getInstance().getPrefManger().getAdsenseAppOpen();
        if (TextUtils.isEmpty(appOpenId)) {
            Log.w(LOG_TAG, "Empty app-open ad unit id — skip load.");
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load is only logged. The next fetchAd call, on a later start or
                        // show attempt, retries.
                        Log.d(LOG_TAG, "Failed to load: " + loadAdError.getMessage());
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        try {
            // The load uses the application context, not the current activity.
            AppOpenAd.load(this.myApplication, appOpenId, request, loadCallback);
        } catch (Exception e) {
            Log.e(LOG_TAG, "load failed", e);
        }

    }

    public boolean isAdAvailable() {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * Example: numHours 4 gives a limit of 14,400,000 ms. An ad loaded 3 h 59 min ago passes, and
     * one loaded exactly 4 h ago fails.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Example: " 7 " parses to 7, while null, "" or "abc" return the fallback.
     */
    private static long parseLongSafe(String raw, long fallback) {
        try {
            if (TextUtils.isEmpty(raw)) {
                return fallback;
            }
            return Long.parseLong(raw.trim());
        } catch (Exception e) {
            return fallback;
        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is showing, the ad's own activity starts and resumes. This guard keeps the
        // original host as currentActivity.
        if (!isShowingAd) {
            currentActivity = activity;
        }


    }


    @Override
    public void onActivityResumed(Activity activity) {

        if (!isShowingAd) {
            currentActivity = activity;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clearing the field drops the reference to a destroyed activity, and isSafeHost then
        // rejects the null value.
        if (activity == currentActivity) {
            currentActivity = null;
        }


    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

}
