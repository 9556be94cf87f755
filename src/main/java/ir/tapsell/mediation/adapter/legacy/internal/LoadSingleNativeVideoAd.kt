package ir.tapsell.mediation.adapter.legacy.internal

import android.content.Context
import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.adapter.legacy.R
import ir.tapsell.mediation.adapter.legacy.adaptation.ntv.RequestNewAdCallback
import ir.tapsell.mediation.adnetwork.AdOptions
import ir.tapsell.mediation.core.internal.platform
import ir.tapsell.sdk.models.SdkPlatformEnum
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdLoader

/**
 * Reason:
 * Requests exactly one Tapsell Native Video Ad for the provided [zoneId] and reports results to [listener].
 *
 * Flow:
 * - Constructs a [TapsellNativeVideoAdLoader] with a dummy content view (R.layout.native_layout) and dummy view IDs.
 * - Takes auto play from [options]; the video is muted, the mute button enabled and the fullscreen button disabled.
 * - Configures the loader to request exactly one ad and to report platform = Mediation to the SDK.
 * - Attaches a [RequestNewAdCallback] bound to the provided [requestId] and [listener].
 */
class LoadSingleNativeVideoAd(
    private val adapter: NativeVideoDummyProvider,
    private val options: AdOptions.Native,
    private val context: Context,
    private val zoneId: String,
    private val listener: AdNetworkRequestListener,
    private val requestId: String
) : () -> Unit {
    override fun invoke() {
        // Muting, the enabled mute button and the disabled fullscreen button are fixed, and only
        // auto start comes from options. All view ids come from DummyIds, the same ids
        // bindDummyVideo looks up in the dummy container. The count 1 asks for a single ad.
        // PlatformConverter.toSdkPlatform also writes the platform name into the SDK's
        // PlatformHelper instance. Results reach the listener only through RequestNewAdCallback,
        // which is bound to this requestId.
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
            .loadAd(
                context,
                zoneId,
                null,
                1,
                SdkPlatformEnum.MEDIATION,
                PlatformConverter.toSdkPlatform(platform()),
                RequestNewAdCallback(
                    listener,
                    requestId,
                    adapter,
                    zoneId,
                ),
            )
    }
}
