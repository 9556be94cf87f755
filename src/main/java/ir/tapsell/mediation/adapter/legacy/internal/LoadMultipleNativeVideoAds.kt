package ir.tapsell.mediation.adapter.legacy.internal

import android.content.Context
import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.adapter.legacy.R
import ir.tapsell.mediation.adapter.legacy.adaptation.ntv.RequestNewAdsCallback
import ir.tapsell.mediation.adnetwork.AdOptions
import ir.tapsell.mediation.core.internal.platform
import ir.tapsell.sdk.models.SdkPlatformEnum
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdLoader

/**
 * Reason:
 * Requests multiple Tapsell Native Video Ads for a zone and wires callbacks back to the adapter and listener.
 *
 * Flow:
 * - Registers all provided [requestIds] with the adapter.
 * - Configures a [TapsellNativeVideoAdLoader] with a dummy content view [R.layout.native_layout]
 *   and dummy view IDs from [DummyIds].
 * - Takes auto play from [options]; the video is muted, the mute button enabled and the fullscreen button disabled.
 * - Requests ads via [TapsellNativeVideoAdLoader.loadMultipleAds] using [PlatformConverter] to provide platform info,
 *   and attaches a [RequestNewAdsCallback] for asynchronous success/error handling.
 */
class LoadMultipleNativeVideoAds(
    private val adapter: NativeVideoDummyProvider,
    private val requestIds: List<String>,
    private val options: AdOptions.Native,
    private val context: Context,
    private val zoneId: String,
    private val listener: AdNetworkRequestListener
) : () -> Unit {
    override fun invoke() {
        // Ids are registered before loading because RegisterAdAndNotifySuccess and reportFailure
        // both take the first id from adapter.requestIds when results arrive.
        adapter.requestIds.addAll(requestIds)
        // The number of ads requested equals requestIds.size, so each returned ad can claim one
        // pending id. An empty list passes a count of zero. View setup matches
        // LoadSingleNativeVideoAd.
        TapsellNativeVideoAdLoader.Builder()
            .setContentViewTemplate(R.layout.native_layout)
            .setMuteVideoBtnEnabled(true)
            .setMuteVideo(true)
            .setFullscreenBtnEnabled(false)
            .setAutoStartVideoOnScreenEnabled(options.autoPlay)
            .setCTAButtonId(DummyIds.CTA_BUTTON)
            .setDescriptionId(DummyIds.DESCRIPTION)
            .setLogoId(DummyIds.LOGO)
            .setSponsoredId(DummyIds.SPONSORED)
            .setTitleId(DummyIds.TITLE)
            .setVideoId(DummyIds.VIDEO)
            .loadMultipleAds(
                context,
                zoneId,
                requestIds.size,
                SdkPlatformEnum.MEDIATION,
                PlatformConverter.toSdkPlatform(platform()),
                RequestNewAdsCallback(adapter, zoneId, listener)
            )
    }
}
