// Stand-in for media3 DefaultMediaSourceFactory.
package androidx.media3.exoplayer.source;

import android.content.Context;

import androidx.media3.common.AdViewProvider;
import androidx.media3.exoplayer.source.ads.AdsLoader;

public class DefaultMediaSourceFactory {
    public DefaultMediaSourceFactory(Context context) {
    }

    public DefaultMediaSourceFactory setLocalAdInsertionComponents(AdsLoader.Provider adsLoaderProvider, AdViewProvider adViewProvider) {
        return this;
    }
}
