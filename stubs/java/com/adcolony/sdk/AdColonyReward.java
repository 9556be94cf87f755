// Stand-in for AdColony SDK AdColonyReward.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    public String getRewardName() {
        return "reward";
    }
}
