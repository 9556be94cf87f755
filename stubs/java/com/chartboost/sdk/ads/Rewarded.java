// Stand-in for Chartboost SDK Rewarded: caches at once; shown, reports shown, rewarded and dismissed.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowEvent;

public class Rewarded {
    private final RewardedCallback callback;

    public Rewarded(String location, RewardedCallback callback, Mediation mediation) {
        this.callback = callback;
    }

    public void cache() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new CacheEvent(), null);
            }
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdRequestedToShow(new ShowEvent());
                callback.onAdShown(new ShowEvent(), null);
                callback.onImpressionRecorded(new ImpressionEvent());
                callback.onRewardEarned(new RewardEvent());
                callback.onAdDismiss(new DismissEvent());
            }
        });
    }
}
