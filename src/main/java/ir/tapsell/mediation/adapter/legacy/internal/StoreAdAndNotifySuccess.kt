package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd

/**
 * Reason:
 * Associates a loaded Tapsell native video ad with its request/zone and publishes a success event.
 *
 * Flow:
 * - Construct with [adapter], [requestId], [zoneId], the loaded [nativeAd], and a success [listener].
 * - Insert an [AdInfo] (zone + ad) into `adapter.adInfos` keyed by [requestId].
 * - Invoke `listener.onSuccess(requestId, emptyList())` to notify the mediation layer.
 */
class StoreAdAndNotifySuccess(
    private val adapter: NativeVideoDummyProvider,
    private val requestId: String,
    private val zoneId: String,
    private val nativeAd: TapsellNativeVideoAd,
    private val listener: AdNetworkRequestListener,
) : () -> Unit {
    override fun invoke() {
        // The ad is stored before onSuccess, so anything the listener does in response can already
        // find it under requestId. An existing entry for that id is replaced.
        adapter.adInfos[requestId] = AdInfo(zoneId, nativeAd)
        listener.onSuccess(
            id = requestId,
            inventories = emptyList()
        )
    }
}
