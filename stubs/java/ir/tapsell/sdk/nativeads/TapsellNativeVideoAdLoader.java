// Stand-in for Tapsell SDK TapsellNativeVideoAdLoader: the asked number of ads load at once.
package ir.tapsell.sdk.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.models.SdkPlatformEnum;
import ir.tapsell.sdk.models.platform.Platform;

public class TapsellNativeVideoAdLoader {
    /**
     * Each setter in this builder is ignored, so the template and view ids have no effect, whereas
     * the SDK binds the ad into them.
     */
    public static class Builder {
        public Builder setContentViewTemplate(int layoutId) {
            return this;
        }

        public Builder setMuteVideoBtnEnabled(boolean enabled) {
            return this;
        }

        public Builder setMuteVideo(boolean mute) {
            return this;
        }

        public Builder setFullscreenBtnEnabled(boolean enabled) {
            return this;
        }

        public Builder setAutoStartVideoOnScreenEnabled(boolean enabled) {
            return this;
        }

        public Builder setCTAButtonId(int id) {
            return this;
        }

        public Builder setDescriptionId(int id) {
            return this;
        }

        public Builder setLogoId(int id) {
            return this;
        }

        public Builder setSponsoredId(int id) {
            return this;
        }

        public Builder setTitleId(int id) {
            return this;
        }

        public Builder setVideoId(int id) {
            return this;
        }

        public void loadAd(Context context, String zoneId, String adId, int count, SdkPlatformEnum sdkPlatform,
                           Platform platform, TapsellNativeVideoAdRequestListener listener) {
            // The ad id is dropped, and count new ads are delivered, none if count is 0 or less.
            // The no-ad, no-network and error callbacks are never called.
            loadMultipleAds(context, zoneId, count, sdkPlatform, platform, listener);
        }

        public void loadMultipleAds(Context context, String zoneId, final int count, SdkPlatformEnum sdkPlatform,
                                    Platform platform, final TapsellNativeVideoAdRequestListener listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < count; i++) {
                        listener.onNativeAdAvailable(new TapsellNativeVideoAd());
                    }
                }
            });
        }
    }
}
