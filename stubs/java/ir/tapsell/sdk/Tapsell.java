// Stand-in for Tapsell SDK: hands a VAST tag made here for a zone.
package ir.tapsell.sdk;

import ir.tapsell.sdk.models.SdkPlatformEnum;
import ir.tapsell.sdk.models.platform.Platform;

public class Tapsell {
    public static String getVastTag(String zoneId) {
        return "local-vast:" + zoneId;
    }

    public static String getVastTag(String zoneId, SdkPlatformEnum sdkPlatform, Platform platform) {
        return getVastTag(zoneId);
    }
}
