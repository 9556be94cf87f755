// Stand-in for Chartboost SDK InterstitialCallback.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;

public interface InterstitialCallback extends AdCallback {
    void onAdDismiss(DismissEvent event);
}
