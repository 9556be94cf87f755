// Stand-in for Unity Ads BannerErrorInfo.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public String errorMessage;
}
