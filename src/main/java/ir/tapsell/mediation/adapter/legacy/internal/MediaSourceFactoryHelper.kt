package ir.tapsell.mediation.adapter.legacy.internal

import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.ui.PlayerView
import ir.tapsell.sdk.preroll.ima.ImaAdsLoader

/**
 * Reason:
 * Builds a media source factory that inserts ads locally with the given IMA ads loader.
 *
 * Flow:
 * - The ads loader provider always returns [ImaAdsLoader] passed in.
 * - The ad view provider always returns the [PlayerView] passed in.
 */
abstract class MediaSourceFactoryHelper {
    companion object {
        /**
         * Ads are inserted locally. Every MediaItem with an ads configuration gets the same
         * ImaAdsLoader, and ad UI is placed over the given PlayerView.
         */
        fun createMediaSourceFactory(
            adsLoader: ImaAdsLoader,
            playerView: PlayerView,
        ) = DefaultMediaSourceFactory(playerView.context).setLocalAdInsertionComponents(
            /* adsLoaderProvider = */{ adsConfiguration: MediaItem.AdsConfiguration ->
                provideAdsLoader(adsLoader, adsConfiguration)
            },
            /* adViewProvider = */{
                providePlayerView(playerView)
            }
        )

        /**
         * The player view itself serves as the ad view group that the ad overlay is placed into.
         */
        fun providePlayerView(playerView: PlayerView): ViewGroup {
            return playerView
        }

        fun provideAdsLoader(adsLoader: ImaAdsLoader, adsConfiguration: MediaItem.AdsConfiguration): AdsLoader {
            return adsLoader
        }
    }

}
