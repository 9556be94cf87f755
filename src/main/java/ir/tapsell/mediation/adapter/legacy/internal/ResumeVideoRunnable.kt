package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd

/**
 * Reason:
 * A thin wrapper runnable that delegates to [TapsellNativeVideoAd.resumeVideo] for the provided [adInfo].
 *
 * Flow:
 * - Capture an [AdInfo] that contains a [TapsellNativeVideoAd].
 * - When run, call `resumeVideo()` on the contained ad.
 */
class ResumeVideoRunnable(
    private val adInfo: AdInfo
) : () -> Unit {
    /**
     * The cast throws ClassCastException if adInfo holds any ad other than a TapsellNativeVideoAd.
     */
    override fun invoke() {
        (adInfo.nativeAd as TapsellNativeVideoAd).resumeVideo()
    }
}
