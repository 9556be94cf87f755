// Stand-in for Chartboost SDK Banner: caches at once; shown, reports shown.
package com.chartboost.sdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowEvent;

public class Banner extends FrameLayout {
    public enum BannerSize {
        STANDARD, MEDIUM, LEADERBOARD
    }

    private final BannerCallback callback;
    private boolean cached;

    public Banner(Context context, String location, BannerSize size, BannerCallback callback, Mediation mediation) {
        super(context);
        this.callback = callback;
    }

    public void cache() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cached = true;
                callback.onAdLoaded(new CacheEvent(), null);
            }
        });
    }

    public boolean isCached() {
        return cached;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdRequestedToShow(new ShowEvent());
                callback.onAdShown(new ShowEvent(), null);
                callback.onImpressionRecorded(new ImpressionEvent());
            }
        });
    }
}
