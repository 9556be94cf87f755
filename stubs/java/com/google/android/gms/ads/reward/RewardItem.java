// Stand-in for Google Mobile Ads (AdMob) reward.RewardItem (old rewarded video API).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
