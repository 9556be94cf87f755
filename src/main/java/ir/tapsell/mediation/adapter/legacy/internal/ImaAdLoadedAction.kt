package ir.tapsell.mediation.adapter.legacy.internal

import androidx.media3.ui.PlayerView
import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.utils.common.fetchOrCreate
import ir.tapsell.sdk.preroll.ima.ImaAdsLoader

/**
 * Reports a successful load, stores [imaAdsLoader] and publishes the value built from it and
 * [playerView] to the ad's `adLoadedRelays` relay.
 */
internal class ImaAdLoadedAction(
    private val listener: AdNetworkRequestListener,
    private val mediationRequestId: String,
    private val adapter: LegacyPreRollAdapter,
    private val imaAdsLoader: ImaAdsLoader,
    private val playerView: PlayerView,
) : () -> Unit {

    override fun invoke() {
        // The listener hears of success before the loader is stored and the relay is fed.
        listener.onSuccess(mediationRequestId, emptyList())
        adapter.imaAdsLoaders[mediationRequestId] = imaAdsLoader
        // fetchOrCreate lets this publish whether or not a relay for the id exists yet.
        // DestroyPreviousAdAction keeps this relay.
        adapter.adLoadedRelays.fetchOrCreate(mediationRequestId)
            .accept(MediaSourceFactoryHelper.createMediaSourceFactory(imaAdsLoader, playerView))
    }
}
