// Stand-in for Vungle SDK: initialises and loads at once; a played ad reports started, viewed, rewarded and ended.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Vungle {
    static Context appContext;

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void init(String appId, Context context, final InitCallback callback) {
        appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdLoad(placementId);
            }
        });
    }

    /**
     * True for any placement once init has run, while the SDK answers by whether that placement's
     * ad is loaded.
     */
    public static boolean canPlayAd(String placementId) {
        return isInitialized();
    }

    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                callback.onAdStart(placementId);
                callback.onAdViewed(placementId);
                callback.onAdRewarded(placementId);
                callback.onAdEnd(placementId, true, false);
                callback.onAdEnd(placementId);
            }
        });
    }
}
