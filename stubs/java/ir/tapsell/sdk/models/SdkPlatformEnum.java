// Stand-in for Tapsell SDK SdkPlatformEnum.
package ir.tapsell.sdk.models;

public enum SdkPlatformEnum {
    MEDIATION
}
