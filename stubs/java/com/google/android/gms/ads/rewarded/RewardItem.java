// Stand-in for Google Mobile Ads (AdMob) rewarded.RewardItem.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
