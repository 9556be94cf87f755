// Stand-in for Tapsell SDK TapsellPrerollAd: built, its ads loader is ready at once.
package ir.tapsell.sdk.preroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.media3.ui.PlayerView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;

import ir.tapsell.sdk.preroll.ima.ImaAdsLoader;

public class TapsellPrerollAd {
    public interface AdsLoaderListener {
        void onAdsLoaderCreated(ImaAdsLoader adsLoader);
    }

    public void destroy() {
    }

    public void destroyAd() {
    }

    public static class Builder {
        private AdsLoaderListener adsLoaderListener;

        public Builder(Context context) {
        }

        public Builder setVideoPath(String videoPath) {
            return this;
        }

        public Builder setVideoPlayer(PlayerView playerView) {
            return this;
        }

        public Builder setAdContainer(ViewGroup container) {
            return this;
        }

        public Builder setCompanionContainer(ViewGroup container) {
            return this;
        }

        public Builder addEventListener(AdEvent.AdEventListener listener) {
            return this;
        }

        public Builder addErrorListener(AdErrorEvent.AdErrorListener listener) {
            return this;
        }

        public Builder addAdsLoaderListener(AdsLoaderListener listener) {
            this.adsLoaderListener = listener;
            return this;
        }

        /**
         * Only the ads-loader listener is used, and it gets an ImaAdsLoader whose release does
         * nothing. The player, containers and event listeners are ignored, so no ad plays.
         */
        public TapsellPrerollAd build() {
            final AdsLoaderListener listener = adsLoaderListener;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdsLoaderCreated(new ImaAdsLoader());
                    }
                });
            }
            return new TapsellPrerollAd();
        }
    }
}
