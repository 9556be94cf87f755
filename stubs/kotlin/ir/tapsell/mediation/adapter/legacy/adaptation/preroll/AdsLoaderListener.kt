// Stand-in for Tapsell mediation legacy adapter AdsLoaderListener: a ready ads loader reports the ad loaded.
package ir.tapsell.mediation.adapter.legacy.adaptation.preroll

import androidx.media3.ui.PlayerView
import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.adapter.legacy.internal.ImaAdLoadedAction
import ir.tapsell.mediation.adapter.legacy.internal.LegacyPreRollAdapter
import ir.tapsell.mediation.core.internal.uiExecutor
import ir.tapsell.sdk.preroll.TapsellPrerollAd
import ir.tapsell.sdk.preroll.ima.ImaAdsLoader

class AdsLoaderListener(
    private val adListener: AdNetworkRequestListener,
    private val adId: String,
    private val adapter: LegacyPreRollAdapter,
    private val playerView: PlayerView,
) : TapsellPrerollAd.AdsLoaderListener {
    override fun onAdsLoaderCreated(adsLoader: ImaAdsLoader) {
        uiExecutor(ImaAdLoadedAction(adListener, adId, adapter, adsLoader, playerView))
    }
}
