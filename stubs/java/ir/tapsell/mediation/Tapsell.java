// Stand-in for Tapsell mediation SDK: ads load at once; shown, report shown, rewarded and closed.
package ir.tapsell.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.mediation.ad.AdStateListener;
import ir.tapsell.mediation.ad.request.BannerSize;
import ir.tapsell.mediation.ad.request.RequestResultListener;
import ir.tapsell.mediation.ad.show.AdShowCompletionState;
import ir.tapsell.mediation.ad.views.banner.BannerContainer;

import java.util.UUID;

public class Tapsell {
    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Every request succeeds with a fresh random id and onFailure is never called, whereas the
     * real SDK can report a failed request.
     */
    private static void request(final RequestResultListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(UUID.randomUUID().toString());
            }
        });
    }

    public static void requestRewardedAd(String zoneId, Activity activity, RequestResultListener listener) {
        request(listener);
    }

    public static void requestInterstitialAd(String zoneId, Activity activity, RequestResultListener listener) {
        request(listener);
    }

    public static void requestBannerAd(String zoneId, BannerSize size, Activity activity, RequestResultListener listener) {
        request(listener);
    }

    public static void showRewardedAd(String adId, Activity activity, final AdStateListener.Rewarded listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdImpression();
                listener.onRewarded();
                listener.onAdClosed(AdShowCompletionState.COMPLETED);
            }
        });
    }

    public static void showInterstitialAd(String adId, Activity activity, final AdStateListener.Interstitial listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdImpression();
                listener.onAdClosed(AdShowCompletionState.COMPLETED);
            }
        });
    }

    /**
     * Nothing is put into the container, and only the impression is reported.
     */
    public static void showBannerAd(String adId, BannerContainer container, Activity activity, final AdStateListener.Banner listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdImpression();
            }
        });
    }
}
