// Stand-in for Tapsell mediation legacy adapter helpers: log tags, request cleanup and pause/resume on the ad's activity.
package ir.tapsell.mediation.adapter.legacy.internal

import android.app.Activity
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd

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
