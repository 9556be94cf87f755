// Stand-in for Chartboost SDK BannerCallback.
package com.chartboost.sdk.callbacks;

public interface BannerCallback extends AdCallback {
}
