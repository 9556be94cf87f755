// Stand-in for AdColony SDK AdColonyInterstitial: shown, reports opened, rewarded and closed.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean isExpired() {
        return shown;
    }

    public boolean show() {
        if (shown) return false;
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onOpened(AdColonyInterstitial.this);
                if (AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
                }
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }
}
