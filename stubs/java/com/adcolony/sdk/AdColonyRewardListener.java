// Stand-in for AdColony SDK AdColonyRewardListener.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
