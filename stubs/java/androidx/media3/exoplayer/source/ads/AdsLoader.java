// Stand-in for media3 AdsLoader.
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.MediaItem;

public interface AdsLoader {
    interface Provider {
        AdsLoader getAdsLoader(MediaItem.AdsConfiguration adsConfiguration);
    }

    void release();
}
