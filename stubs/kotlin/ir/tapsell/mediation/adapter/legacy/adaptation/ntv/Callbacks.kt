// Stand-in for Tapsell mediation legacy adapter native-video callbacks: SDK results go to the adapter's actions.
package ir.tapsell.mediation.adapter.legacy.adaptation.ntv

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.adapter.legacy.internal.NativeVideoDummyProvider
import ir.tapsell.mediation.adapter.legacy.internal.NoAdAvailableFailure
import ir.tapsell.mediation.adapter.legacy.internal.NoConnectionFailure
import ir.tapsell.mediation.adapter.legacy.internal.NotifyFailure
import ir.tapsell.mediation.adapter.legacy.internal.RegisterAdAndNotifySuccess
import ir.tapsell.mediation.adapter.legacy.internal.ReportFailureMessage
import ir.tapsell.mediation.adapter.legacy.internal.ReportNoAdAvailable
import ir.tapsell.mediation.adapter.legacy.internal.ReportNoConnection
import ir.tapsell.mediation.adapter.legacy.internal.StoreAdAndNotifySuccess
import ir.tapsell.mediation.adnetwork.adapter.AdapterAdStateListener
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAdRequestListener

class RequestNewAdCallback(
    private val listener: AdNetworkRequestListener,
    private val requestId: String,
    private val adapter: NativeVideoDummyProvider,
    private val zoneId: String,
) : TapsellNativeVideoAdRequestListener {
    override fun onNativeAdAvailable(ad: TapsellNativeVideoAd) =
        StoreAdAndNotifySuccess(adapter, requestId, zoneId, ad, listener)()

    override fun onNoAdAvailable() = NoAdAvailableFailure(listener, requestId)()

    override fun onNoNetwork() = NoConnectionFailure(listener, requestId)()

    override fun onError(message: String) = NotifyFailure(listener, requestId, message)()
}

class RequestNewAdsCallback(
    private val adapter: NativeVideoDummyProvider,
    private val zoneId: String,
    private val listener: AdNetworkRequestListener,
) : TapsellNativeVideoAdRequestListener {
    override fun onNativeAdAvailable(ad: TapsellNativeVideoAd) =
        RegisterAdAndNotifySuccess(adapter, zoneId, ad, listener)()

    override fun onNoAdAvailable() = ReportNoAdAvailable(adapter, listener)()

    override fun onNoNetwork() = ReportNoConnection(adapter, listener)()

    override fun onError(message: String) = ReportFailureMessage(adapter, message, listener)()
}

class ShowDummyAdListener(
    private val listener: AdapterAdStateListener.Native,
) : TapsellNativeVideoAd.ShowListener {
    override fun onAdShown() = listener.onAdImpression()
}
