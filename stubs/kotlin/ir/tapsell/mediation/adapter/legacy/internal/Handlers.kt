// Stand-in for Tapsell mediation legacy adapter helpers: log tags, request cleanup, pause/resume on the ad's activity, factory functions.
package ir.tapsell.mediation.adapter.legacy.internal

import android.app.Activity
import androidx.media3.ui.PlayerView
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd
import ir.tapsell.sdk.preroll.ima.ImaAdsLoader

const val TAG = "TapsellLegacyAdapter"

object LogTags {
    const val TAG = "TapsellLegacyAdapter"
}

class CleanupRequestRunnable(
    private val adapter: NativeVideoAdapterBase,
    private val requestId: String,
) : () -> Unit {
    override fun invoke() {
        adapter.requestIds.remove(requestId)
    }
}

class OnActivityPausedHandler(
    adapter: NativeVideoAdapterBase,
    private val activity: Activity,
    id: String,
    private val adInfo: AdInfo,
) : (Activity) -> Unit {
    override fun invoke(paused: Activity) {
        if (paused === activity) (adInfo.nativeAd as TapsellNativeVideoAd).pauseVideo()
    }
}

class OnActivityResumedHandler(
    adapter: NativeVideoAdapterBase,
    private val activity: Activity,
    id: String,
    private val adInfo: AdInfo,
) : (Activity) -> Unit {
    override fun invoke(resumed: Activity) {
        if (resumed === activity) ResumeVideoOnLifecycle(adInfo)()
    }
}

fun MediaSourceFactoryHelper(adsLoader: ImaAdsLoader, playerView: PlayerView) =
    MediaSourceFactoryHelper.createMediaSourceFactory(adsLoader, playerView)

fun PlatformConverter(platform: ir.tapsell.mediation.core.internal.Platform) =
    PlatformConverter.toSdkPlatform(platform)
