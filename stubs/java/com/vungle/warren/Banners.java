// Stand-in for Vungle SDK Banners: loads at once once Vungle is initialised.
package com.vungle.warren;

import android.os.Handler;
import android.os.Looper;

public class Banners {
    public static void loadBanner(String placementId, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.loadAd(placementId, callback);
    }

    /**
     * Placement and size are ignored, so this is true for any placement once Vungle is
     * initialised.
     */
    public static boolean canPlayAd(String placementId, AdConfig.AdSize size) {
        return Vungle.isInitialized();
    }

    public static VungleBanner getBanner(final String placementId, BannerAdConfig config, final PlayAdCallback callback) {
        if (!Vungle.isInitialized()) return null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                callback.onAdStart(placementId);
                callback.onAdViewed(placementId);
            }
        });
        return new VungleBanner(Vungle.appContext);
    }
}
