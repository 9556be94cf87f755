package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.core.internal.cpuExecutor
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd

/**
 * Reason:
 * Records a newly loaded [TapsellNativeVideoAd] for the provided [zoneId] and signals success to [listener].
 *
 * Flow:
 * - Picks the first pending request id from [adapter.requestIds].
 * - If an id exists, stores an [AdInfo] under that id in [adapter.adInfos], invokes
 *   `listener.onSuccess(id, emptyList())` and schedules cleanup of that request on the CPU executor.
 */
class RegisterAdAndNotifySuccess(
    private val adapter: NativeVideoDummyProvider,
    private val zoneId: String,
    private val nativeAd: TapsellNativeVideoAd,
    private val listener: AdNetworkRequestListener,
) : () -> Unit {
    /**
     * Each loaded ad is matched to the first pending id. With none pending, the ad is dropped and
     * the listener is not called.
     */
    override fun invoke() {
        (adapter.requestIds.firstOrNull())?.let { requestId ->
            adapter.adInfos[requestId] = AdInfo(zoneId, nativeAd)
            listener.onSuccess(
                id = requestId,
                inventories = emptyList()
            )
            // Cleanup is handed to the CPU executor only after onSuccess has returned.
            cpuExecutor(CleanupRequestRunnable(adapter, requestId))
        }
    }
}
