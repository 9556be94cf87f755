/*
 * Preloads and shows rewarded videos from AdMob, Unity Ads, Chartboost or Tapsell, picked by a
 * resolved source name. show() puts up a progress dialog and posts a Runnable on the main looper
 * that calls tryShow once a second. Each tryShow either starts the chosen network's ad and returns
 * true, or starts a load for that network and returns false. Load callbacks set the shared
 * readiness fields (admobAd, unityReady, chartboostReady) that later polls read. rewardGranted is
 * reset by each show, and grantOnce lets the listener hear onRewarded at most once per show.
 * Failure callbacks are dropped once a reward has been granted.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

/**
 * Shows a rewarded video from the resolved ad network, polling once a second until an ad is ready.
 */
public final class RewardedVideoHelper {

    private static final String TAG = "RewardedVideo";
    /**
     * The poll gives up only when tries exceeds this value. tries runs from 0 to 10 with a tryShow
     * each time, then an eleventh delayed run sees 11 and fails, so the listener's onFailed comes
     * about 11 seconds after show.
     */
    private static final int MAX_WAIT_SEC = 10;

    /**
     * Selects the ad unit or zone per network through unityPlacement, tapsellZone and admobUnit;
     * GEM is the fallback for Unity and AdMob.
     */
    public enum Placement {
        GEM,
        WHEEL,
        EARN
    }

    public interface Listener {
        void onRewarded(String source);

        void onFailed(String message);
    }

    /**
     * Set by the AdMob load callback and cleared by tryShow when it takes the ad, so one loaded ad
     * is shown at most once.
     */
    private RewardedAd admobAd;
    /**
     * Set only when a Unity load for the captured placement id succeeds; cleared after each Unity
     * show completes or fails.
     */
    private boolean unityReady;
    /**
     * Keeps initUnity from calling UnityAds.initialize again while a start is in flight; reset on
     * init failure so a later call can retry.
     */
    private boolean unityInitStarted;
    private boolean chartboostReady;
    @Nullable
    private Rewarded chartboostRewarded;
    /**
     * The Chartboost reward callback is built at cache time, before any show, so tryShow leaves
     * the current listener and source here for it to read.
     */
    @Nullable
    private String pendingSource;
    @Nullable
    private Listener pendingListener;

    private boolean destroyed;
    /**
     * Reset by every show; grantOnce sets it, and the failure paths check it so a failure after a
     * reward is not reported.
     */
    private boolean rewardGranted;

    private CustomProgressDialog progress;
    private Handler handler;
    private Runnable poll;
    private int tries;

    /**
     * Starts loads on all four networks at once, whatever source a later show uses, so the first
     * poll has a chance to find an ad ready.
     */
    public void preload(Activity activity, Placement placement) {
        if (activity == null) {
            return;
        }
        loadAdmob(activity, placement);
        initUnity(activity, placement);
        cacheChartboost(activity);
        TapsellAds.preloadRewarded(activity, tapsellZone(placement));
    }

    public void destroy() {
        // Never set back to false, so a pending poll exits on its next run and every later show
        // fails at once.
        destroyed = true;
        cancelPoll();
        dismissProgress();
        admobAd = null;
        chartboostRewarded = null;
    }

    /**
     * With a null activity or listener it returns without calling either listener method.
     */
    public void show(Activity activity, String adsSource, Placement placement, Listener listener) {
        if (activity == null || listener == null) {
            return;
        }
        if (destroyed) {
            listener.onFailed(Lang.t("تبلیغ در دسترس نیست", "No ad available"));
            return;
        }
        final String source = AdsCompatHelper.resolveAdsSource(adsSource);
        // A fresh show must be able to grant again, and a stale counter would make the poll time
        // out early.
        rewardGranted = false;
        tries = 0;
        showProgress(activity);
        // Stops the runnable of any earlier show before replacing handler and poll; otherwise two
        // polls could each try to show an ad.
        cancelPoll();
        handler = new Handler(Looper.getMainLooper());
        poll = new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    dismissProgress();
                    return;
                }
                if (tries > MAX_WAIT_SEC) {
                    dismissProgress();
                    listener.onFailed(activity.getString(R.string.nivideo));
                    // On timeout only the Unity and AdMob sources start another load here.
                    if ("unityAd".equals(source)) {
                        initUnity(activity, placement);
                    } else if ("admob".equals(source)) {
                        loadAdmob(activity, placement);
                    }
                    return;
                }
                // true means a show was started, not that a reward was earned; the result comes
                // later through the network callbacks.
                if (tryShow(activity, source, placement, listener)) {
                    dismissProgress();
                    return;
                }
                tries++;
                handler.postDelayed(this, 1000);
            }
        };
        // The first attempt runs right away, not after a one-second delay.
        handler.post(poll);
    }

    /**
     * Checks the source in this order: unityAd, then either Chartboost name, then tapsell; any
     * other name falls through to AdMob. A false result tells the poll to try again a second
     * later.
     */
    private boolean tryShow(Activity activity, String source, Placement placement, Listener listener) {
        if ("unityAd".equals(source)) {
            if (!unityReady) {
                initUnity(activity, placement);
                return false;
            }
            // Returns true once the show is requested; a failure or completion arrives through
            // unityShowListener.
            UnityAds.show(activity, unityPlacement(placement), unityShowListener(activity, placement, listener));
            return true;
        }
        if ("chartboost".equals(source) || "chartboostt".equals(source)) {
            if (chartboostReady && chartboostRewarded != null) {
                // Clears readiness before showing so the next poll does not reuse this cached ad;
                // dismissal caches a new one.
                chartboostReady = false;
                pendingListener = listener;
                pendingSource = source;
                chartboostRewarded.show();
                return true;
            }
            cacheChartboost(activity);
            return false;
        }
        if ("tapsell".equals(source)) {
            // TapsellAds.showRewarded's boolean becomes the poll result, so false retries a second
            // later.
            return TapsellAds.showRewarded(activity, tapsellZone(placement), new TapsellAds.RewardListener() {
                @Override
                public void onRewarded() {
                    grantOnce(listener, "tapsell");
                }

                @Override
                public void onFailed(String message) {
                    if (!rewardGranted) {
                        listener.onFailed(activity.getString(R.string.nivideo));
                    }
                }
            });
        }
        if (admobAd == null) {
            loadAdmob(activity, placement);
            return false;
        }
        final RewardedAd ad = admobAd;
        // Takes the ad out of the field so a later poll cannot show it again; a new load starts on
        // dismissal or show failure.
        admobAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dismissal only starts the next load; neither listener method is called here.
                loadAdmob(activity, placement);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d(TAG, "admob show fail: " + adError.getMessage());
                loadAdmob(activity, placement);
                if (!rewardGranted) {
                    listener.onFailed(activity.getString(R.string.nivideo));
                }
            }
        });
        ad.show(activity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                // The source passed on is the resolved name, so a source that fell through to
                // AdMob is reported under its own name.
                grantOnce(listener, source);
            }
        });
        return true;
    }

    /**
     * The first reward of a show reaches the listener, and any repeat reward event is ignored
     * until show resets the flag.
     */
    private void grantOnce(Listener listener, String source) {
        if (rewardGranted) {
            return;
        }
        rewardGranted = true;
        listener.onRewarded(source);
    }

    /**
     * Each call sends a new request; success overwrites admobAd and failure clears it, so the
     * field holds only the latest result.
     */
    private void loadAdmob(Activity activity, Placement placement) {
        if (activity == null) {
            return;
        }
        AdRequest request = new AdRequest.Builder().build();
        RewardedAd.load(activity, admobUnit(placement), request,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, "admob load fail: " + loadAdError.getMessage());
                        admobAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        admobAd = ad;
                    }
                });
    }

    /**
     * If the SDK is running it loads the placement at once. If an initialize is already pending it
     * returns, and that earlier call's placement is the one loaded afterward. Otherwise it
     * initializes first and loads from the completion callback.
     */
    private void initUnity(Activity activity, Placement placement) {
        if (activity == null) {
            return;
        }
        final String unit = unityPlacement(placement);
        IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Only a load event for the unit captured in this call changes the readiness flag.
                if (unit.equals(placementId)) {
                    unityReady = true;
                }
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String msg) {
                Log.d(TAG, "unity load fail: " + msg);
                if (unit.equals(placementId)) {
                    unityReady = false;
                }
            }
        };
        if (UnityAds.isInitialized()) {
            UnityAds.load(unit, loadListener);
            return;
        }
        if (unityInitStarted) {
            return;
        }
        unityInitStarted = true;
        // Uses the game id from preferences, with test mode off through the third argument.
        UnityAds.initialize(activity.getApplicationContext(),
                AppController.getInstance().getPrefManger().getUnityID(),
                false, new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        UnityAds.load(unit, loadListener);
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String msg) {
                        Log.d(TAG, "unity init fail: " + msg);
                        unityInitStarted = false;
                    }
                });
    }

    /**
     * Both failure and completion clear readiness and start the next load. Only a COMPLETED state
     * grants; a skipped show reports neither reward nor failure.
     */
    private IUnityAdsShowListener unityShowListener(Activity activity, Placement placement, Listener listener) {
        return new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                unityReady = false;
                initUnity(activity, placement);
                // A failure after a reward was already granted is not reported.
                if (!rewardGranted) {
                    listener.onFailed(activity.getString(R.string.nivideo));
                }
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                unityReady = false;
                initUnity(activity, placement);
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    grantOnce(listener, "unityAd");
                }
            }
        };
    }

    /**
     * WHEEL maps to the spinner placement, EARN to the coin placement, anything else to the gem
     * placement.
     */
    private String unityPlacement(Placement placement) {
        if (placement == Placement.WHEEL) {
            return AppController.getInstance().getPrefManger().getUnityRewardSpinner();
        }
        if (placement == Placement.EARN) {
            return AppController.getInstance().getPrefManger().getUnityRewardCoin();
        }
        return AppController.getInstance().getPrefManger().getUnityRewardGem();
    }

    /**
     * EARN uses the full-page zone; every other placement uses the regular rewarded zone.
     */
    private String tapsellZone(Placement placement) {
        if (placement == Placement.EARN) {
            return TapsellAds.rewardedFullPageZone();
        }
        return TapsellAds.rewardedZone();
    }

    private String admobUnit(Placement placement) {
        if (placement == Placement.EARN) {
            return AppController.getInstance().getPrefManger().getAdsenseVideoUnitFullPage();
        }
        return AppController.getInstance().getPrefManger().getAdsenseVideoGem();
    }

    /**
     * Does nothing when either credential is null or blank. If the SDK has not started, caching
     * waits for the start callback and is skipped when start reports an error. Anything thrown is
     * logged and swallowed.
     */
    private void cacheChartboost(final Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            if (!Chartboost.isSdkStarted()) {
                String appId = AppController.getInstance().getPrefManger().getChartboostAppId();
                String appSig = AppController.getInstance().getPrefManger().getChartboostAppSign();
                if (appId == null || appId.trim().isEmpty() || appSig == null || appSig.trim().isEmpty()) {
                    Log.d(TAG, "chartboost skip — empty credentials");
                    return;
                }
                Chartboost.startWithAppId(activity.getApplicationContext(), appId, appSig, error -> {
                    if (error != null) {
                        Log.d(TAG, "chartboost start fail: " + String.valueOf(error));
                        return;
                    }
                    cacheChartboostAfterStart(activity);
                });
                return;
            }
            cacheChartboostAfterStart(activity);
        } catch (Throwable e) {
            Log.d(TAG, "chartboost cache fail", e);
        }
    }

    /**
     * Each call builds a new Rewarded and replaces chartboostRewarded, so callbacks from an
     * earlier instance can still change chartboostReady. A finishing activity is skipped.
     */
    private void cacheChartboostAfterStart(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
            chartboostRewarded = new Rewarded("rewarded_video", new RewardedCallback() {
                @Override
                public void onAdLoaded(@NonNull CacheEvent cacheEvent, @Nullable CacheError cacheError) {
                    // Ready only when caching reported no error.
                    chartboostReady = cacheError == null;
                }

                @Override
                public void onAdRequestedToShow(@NonNull ShowEvent showEvent) {
                }

                @Override
                public void onAdShown(@NonNull ShowEvent showEvent, @Nullable ShowError showError) {
                }

                @Override
                public void onAdExpired(@NonNull ExpirationEvent expirationEvent) {
                    chartboostReady = false;
                }

                @Override
                public void onAdDismiss(@NonNull DismissEvent dismissEvent) {
                    // Caches the next ad as soon as this one closes, so a later show can find one
                    // ready.
                    cacheChartboost(activity);
                }

                @Override
                public void onAdClicked(@NonNull ClickEvent clickEvent, @Nullable ClickError clickError) {
                }

                @Override
                public void onImpressionRecorded(@NonNull ImpressionEvent impressionEvent) {
                }

                @Override
                public void onRewardEarned(@NonNull RewardEvent rewardEvent) {
                    // Grants only when a show has left a listener; a null source is reported as
                    // "chartboost".
                    if (pendingListener != null) {
                        grantOnce(pendingListener, pendingSource != null ? pendingSource : "chartboost");
                    }
                }
            }, mediation);
            chartboostRewarded.cache();
        } catch (Throwable e) {
            Log.d(TAG, "chartboost cache fail", e);
        }
    }

    /**
     * Keeps one dialog, made with the first activity passed, and reuses it on later shows.
     * Exceptions are swallowed so a dialog problem never stops the ad attempt.
     */
    private void showProgress(Activity activity) {
        try {
            if (progress == null) {
                progress = new CustomProgressDialog(activity);
            }
            if (!progress.isShowing()) {
                progress.show();
            }
        } catch (Exception ignored) {
        }
    }

    private void dismissProgress() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Removes only pending posts of the current poll runnable on the current handler.
     */
    private void cancelPoll() {
        if (handler != null && poll != null) {
            handler.removeCallbacks(poll);
        }
    }
}
