// Stand-in for Chartboost SDK Interstitial: caches at once; shown, reports shown and dismissed.
package com.chartboost.sdk.ads;

import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.InterstitialCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowEvent;

public class Interstitial {
    private final InterstitialCallback callback;

    public Interstitial(String location, InterstitialCallback callback, Mediation mediation) {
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
                callback.onAdDismiss(new DismissEvent());
            }
        });
    }
}
