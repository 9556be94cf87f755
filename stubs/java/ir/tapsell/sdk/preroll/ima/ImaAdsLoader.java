// Stand-in for Tapsell SDK ImaAdsLoader (a media3 ads loader).
package ir.tapsell.sdk.preroll.ima;

import androidx.media3.exoplayer.source.ads.AdsLoader;

public class ImaAdsLoader implements AdsLoader {
    @Override
    public void release() {
    }
}
