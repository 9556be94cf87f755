// Stand-in for Tapsell mediation legacy pre-roll adapter: the state its actions keep per ad id.
package ir.tapsell.mediation.adapter.legacy.internal

import android.content.Context
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.ui.PlayerView
import ir.tapsell.mediation.ad.show.AdShowCompletionState
import ir.tapsell.mediation.core.utils.common.rx.Relay
import ir.tapsell.sdk.preroll.TapsellPrerollAd
import ir.tapsell.sdk.preroll.ima.ImaAdsLoader

class LegacyPreRollAdapter(val context: Context) {
    val ads = mutableMapOf<String, TapsellPrerollAd>()
    val vastTags = mutableMapOf<String, String>()
    val videoPaths = mutableMapOf<String, String>()
    val destroyedAdIds = mutableSetOf<String>()
    val adsLoaders = mutableMapOf<String, AdsLoader>()
    val imaAdsLoaders = mutableMapOf<String, ImaAdsLoader>()
    var playerView: PlayerView? = null
    val adLoadedRelays = mutableMapOf<String, Relay<DefaultMediaSourceFactory>>()
    val adStartedRelays = mutableMapOf<String, Relay<Boolean>>()
    val adCompletionRelays = mutableMapOf<String, Relay<AdShowCompletionState>>()
    val adClickedRelays = mutableMapOf<String, Relay<Boolean>>()
    val adErrorRelays = mutableMapOf<String, Relay<String>>()
}
