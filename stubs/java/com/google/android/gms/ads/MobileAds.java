// Stand-in for Google Mobile Ads (AdMob) MobileAds: initialises at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * Reports completion on the next main-loop turn with an empty adapter map; the real SDK
     * reports its adapters' states.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return Collections.emptyMap();
                    }
                });
            }
        });
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
