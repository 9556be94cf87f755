/*
 * Caches one loaded ad id per zone in READY and uses IN_FLIGHT so only one load per zone runs at a
 * time. request starts a rewarded or interstitial load and stores the returned id; the show
 * methods remove that id and hand it to the SDK, and their close or failure callbacks call request
 * again. Banners skip the cache and are requested and attached fresh on each call. The zone
 * lookups return null when prefs can't be read, and every public method then does nothing.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import ir.tapsell.mediation.Tapsell;
import ir.tapsell.mediation.ad.AdStateListener;
import ir.tapsell.mediation.ad.request.BannerSize;
import ir.tapsell.mediation.ad.request.RequestResultListener;
import ir.tapsell.mediation.ad.show.AdShowCompletionState;
import ir.tapsell.mediation.ad.views.banner.BannerContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin wrapper around the Tapsell mediation SDK. Preloads ads by zone id and
 * shows them on demand, buffering one ad per zone.
 *
 * On show, the buffered ad is taken out of the buffer; once the ad closes or fails,
 * a new one is requested for the same zone.
 *
 * All zone ids are read from PrefManager.
 */
public final class TapsellAds {

    private static final String TAG = "TapsellAds";

    /**
     * onRewarded runs for each reward callback. onFailed gets null when the ad closes without a
     * reward, or the SDK message when showing fails.
     */
    public interface RewardListener {
        void onRewarded();
        void onFailed(String reason);
    }

    // zoneId -> loaded adId
    private static final Map<String, String> READY = new HashMap<>();
    /**
     * Holds only TRUE values; an entry is removed on success, on failure, or when the request call
     * throws, so the zone can be requested again.
     */
    private static final Map<String, Boolean> IN_FLIGHT = new HashMap<>();

    private TapsellAds() {
    }

    /** Warm up the rewarded buffer. */
    public static void preloadRewarded(Activity activity, String zoneId) {
        request(activity, zoneId, AdKind.REWARDED);
    }

    /**
     * Returns true only if an id was cached and the show call didn't throw. When it returns false,
     * the listener is never called.
     */
    public static boolean showRewarded(final Activity activity, final String zoneId, final RewardListener listener) {
        if (activity == null || isEmpty(zoneId) || listener == null) return false;
        // Removed rather than read, so the same loaded ad can't be shown twice.
        final String adId = READY.remove(zoneId);
        if (adId == null) {
            // nothing buffered yet -> start loading for a future tap
            request(activity, zoneId, AdKind.REWARDED);
            return false;
        }
        try {
            Tapsell.showRewardedAd(adId, activity, new AdStateListener.Rewarded() {
                // Per-show flag so a close or failure after a reward doesn't also report onFailed.
                private boolean rewarded;

                @Override
                public void onRewarded() {
                    rewarded = true;
                    listener.onRewarded();
                }

                @Override
                public void onAdClosed(AdShowCompletionState state) {
                    if (!rewarded) listener.onFailed(null);
                    request(activity, zoneId, AdKind.REWARDED);
                }

                @Override
                public void onAdFailed(String message) {
                    Log.d(TAG, "rewarded show failed: " + message);
                    if (!rewarded) listener.onFailed(message);
                    request(activity, zoneId, AdKind.REWARDED);
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression() {
                }
            });
            return true;
        } catch (Throwable t) {
            Log.d(TAG, "rewarded show crashed", t);
            request(activity, zoneId, AdKind.REWARDED);
            return false;
        }
    }

    /** Warm up the interstitial buffer. */
    public static void preloadInterstitial(Activity activity, String zoneId) {
        request(activity, zoneId, AdKind.INTERSTITIAL);
    }

    /** @return true if an interstitial was available and shown. */
    public static boolean showInterstitial(final Activity activity, final String zoneId) {
        if (activity == null || isEmpty(zoneId)) return false;
        // Same take-and-refill flow as showRewarded, without a reward callback.
        final String adId = READY.remove(zoneId);
        if (adId == null) {
            request(activity, zoneId, AdKind.INTERSTITIAL);
            return false;
        }
        try {
            Tapsell.showInterstitialAd(adId, activity, new AdStateListener.Interstitial() {
                @Override
                public void onAdClosed(AdShowCompletionState state) {
                    request(activity, zoneId, AdKind.INTERSTITIAL);
                }

                @Override
                public void onAdFailed(String message) {
                    Log.d(TAG, "interstitial show failed: " + message);
                    request(activity, zoneId, AdKind.INTERSTITIAL);
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression() {
                }
            });
            return true;
        } catch (Throwable t) {
            Log.d(TAG, "interstitial show crashed", t);
            return false;
        }
    }

    /**
     * Loads a banner into {@code container} and makes it visible, calling {@code onShown}
     * once the ad impression fires. Does nothing when the zone is missing.
     *
     * @param sizeCode 3 = fixed 300x250, anything else = adaptive
     */
    public static void showBanner(final Activity activity, final String zoneId, final ViewGroup container,
                                  int sizeCode, final Runnable onShown) {
        // Not cached: each call makes a new request, and nothing further happens when the request
        // fails.
        if (activity == null || isEmpty(zoneId) || container == null) return;
        try {
            Tapsell.requestBannerAd(zoneId, sizeFor(sizeCode), activity, new RequestResultListener() {
                @Override
                public void onSuccess(final String adId) {
                    // Runs the attach step on the UI thread because it creates and adds views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            attachBanner(activity, adId, container, onShown);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    Log.d(TAG, "banner request failed: " + message);
                }
            });
        } catch (Throwable t) {
            Log.d(TAG, "banner request crashed", t);
        }
    }

    /**
     * Example: 3 gives the fixed 300x250 size; 0 or any other value gives an adaptive banner.
     */
    private static BannerSize sizeFor(int sizeCode) {
        if (sizeCode == 3) return BannerSize.BANNER_300_250; // large rectangle
        return BannerSize.BANNER_ADAPTIVE;
    }

    private static void attachBanner(Activity activity, String adId, ViewGroup container, Runnable onShown) {
        try {
            if (activity.isFinishing()) return;
            BannerContainer banner = new BannerContainer(activity);
            banner.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // Clears the container first so repeated calls replace the old banner instead of
            // stacking them. The container is made visible right after the show call, without
            // waiting for the impression.
            container.removeAllViews();
            container.addView(banner);
            Tapsell.showBannerAd(adId, banner, activity, new AdStateListener.Banner() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailed(String message) {
                    Log.d(TAG, "banner show failed: " + message);
                }

                @Override
                public void onAdImpression() {
                    if (onShown != null) onShown.run();
                }
            });
            container.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            Log.d(TAG, "banner attach crashed", t);
        }
    }

    /**
     * Skips the load when this zone already has one running. The check and the put happen under
     * one lock so two callers can't both start a load.
     */
    private static void request(final Activity activity, final String zoneId, final AdKind kind) {
        if (activity == null || isEmpty(zoneId)) return;
        // avoid stacking overlapping requests for the same zone
        synchronized (IN_FLIGHT) {
            if (Boolean.TRUE.equals(IN_FLIGHT.get(zoneId))) return;
            IN_FLIGHT.put(zoneId, Boolean.TRUE);
        }
        RequestResultListener listener = new RequestResultListener() {
            @Override
            public void onSuccess(String adId) {
                synchronized (IN_FLIGHT) {
                    IN_FLIGHT.remove(zoneId);
                }
                // A null id leaves the cache as it was; a newer id replaces any cached one still
                // unshown.
                if (adId != null) READY.put(zoneId, adId);
            }

            @Override
            public void onFailure(String message) {
                synchronized (IN_FLIGHT) {
                    IN_FLIGHT.remove(zoneId);
                }
                Log.d(TAG, kind + " request failed for " + zoneId + ": " + message);
            }
        };
        try {
            if (kind == AdKind.REWARDED) {
                Tapsell.requestRewardedAd(zoneId, activity, listener);
            } else {
                Tapsell.requestInterstitialAd(zoneId, activity, listener);
            }
        } catch (Throwable t) {
            synchronized (IN_FLIGHT) {
                IN_FLIGHT.remove(zoneId);
            }
            Log.d(TAG, "request crashed", t);
        }
    }

    /**
     * Whitespace-only zone ids count as empty.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- zone lookups (zone ids read from prefs) ----

    private interface ZoneReader {
        String read(PrefManager pm);
    }

    /**
     * Any throwable from reading prefs becomes null, which the show and request methods treat as
     * no zone.
     */
    private static String zone(ZoneReader reader) {
        try {
            return reader.read(AppController.getInstance().getPrefManger());
        } catch (Throwable t) {
            Log.d(TAG, "zone lookup failed", t);
            return null;
        }
    }

    public static String rewardedZone() {
        return zone(new ZoneReader() {
            public String read(PrefManager pm) { return pm.getTapsellRewardedVideo(); }
        });
    }

    public static String rewardedFullPageZone() {
        return zone(new ZoneReader() {
            public String read(PrefManager pm) { return pm.getTapsellUnitFullPageVideo(); }
        });
    }

    /**
     * The interstitial zone is read from the full-page banner pref.
     */
    public static String interstitialZone() {
        return zone(new ZoneReader() {
            public String read(PrefManager pm) { return pm.getTapsellUnitFullPageBanner(); }
        });
    }

    public static String bannerZone() {
        return zone(new ZoneReader() {
            public String read(PrefManager pm) { return pm.getTapsellUnitMainBanner(); }
        });
    }

    /**
     * Chooses which SDK request call is made and appears in the failure log.
     */
    private enum AdKind {REWARDED, INTERSTITIAL}
}
