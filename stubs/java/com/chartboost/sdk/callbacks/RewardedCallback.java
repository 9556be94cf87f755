// Stand-in for Chartboost SDK RewardedCallback.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.RewardEvent;

public interface RewardedCallback extends AdCallback {
    void onAdDismiss(DismissEvent event);

    void onRewardEarned(RewardEvent event);
}
