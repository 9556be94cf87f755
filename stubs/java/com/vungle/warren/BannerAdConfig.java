// Stand-in for Vungle SDK BannerAdConfig.
package com.vungle.warren;

public class BannerAdConfig extends AdConfig {
}
