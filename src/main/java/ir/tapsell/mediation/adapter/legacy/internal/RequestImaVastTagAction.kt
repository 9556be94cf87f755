/*
 * Loads an IMA pre-roll in three stages. The VAST tag is fetched on the calling thread, then
 * checked and stored with the video path and player view on the CPU executor, and finally the ad
 * is built on the UI thread. Ad events and errors become per-request relay values keyed by
 * mediationRequestId, and the built ad is saved in adapter.ads, where the destroy actions look it
 * up.
 */
package ir.tapsell.mediation.adapter.legacy.internal

import androidx.media3.ui.PlayerView
import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.ad.request.AdapterRequest
import ir.tapsell.mediation.adapter.legacy.adaptation.preroll.AdsLoaderListener
import ir.tapsell.mediation.adapter.legacy.adaptation.preroll.PreRollException
import ir.tapsell.mediation.ad.show.AdShowCompletionState
import ir.tapsell.mediation.core.internal.cpuExecutor
import ir.tapsell.mediation.core.internal.log.Tlog
import ir.tapsell.mediation.core.internal.uiExecutor
import ir.tapsell.mediation.utils.common.fetchOrCreate
import ir.tapsell.sdk.Tapsell
import ir.tapsell.sdk.preroll.TapsellPrerollAd
import com.google.ads.interactivemedia.v3.api.AdEvent

/**
 * Fetches the VAST tag for an IMA pre-roll request, stores it and checks the player view on the
 * CPU executor, then builds the ad with its event, error and loader listeners on the UI thread.
 */
internal class RequestImaVastTagAction(
    private val request: AdapterRequest.PreRoll.Ima,
    private val listener: AdNetworkRequestListener,
    private val mediationRequestId: String,
    private val adapter: LegacyPreRollAdapter,
) : () -> Unit {

    override fun invoke() {
        // Fetched with only the zone id, unlike the default path, which also passes platform
        // values.
        val vastTag = Tapsell.getVastTag(request.zoneId)

        cpuExecutor {
            // A null or blank tag ends the request with a failure, and nothing is stored or built.
            if (vastTag.isNullOrBlank()) {
                listener.onFailure(mediationRequestId, "Invalid value was received: $vastTag", emptyList())
                return@cpuExecutor
            }
            // The tag and video path are stored before the player checks below, so they stay in
            // the maps if either check throws.
            adapter.vastTags[mediationRequestId] = vastTag
            adapter.videoPaths[mediationRequestId] = request.videoPath
            // The request's player must be a media3 PlayerView that already has a player attached;
            // otherwise an exception is thrown and no ad is built.
            val videoPlayer = request.videoPlayer as? PlayerView
                ?: throw PreRollException.PlayerViewCastError(mediationRequestId)
            // Kept on the adapter as well as being passed to the builder and the loader listener.
            adapter.playerView = videoPlayer
            if (videoPlayer.player == null)
                throw PreRollException.UndefinedPlayerRequestError(mediationRequestId)

            uiExecutor {
                val prerollAd = TapsellPrerollAd.Builder(adapter.context)
                    .setVideoPath(request.videoPath)
                    .setVideoPlayer(videoPlayer)
                    .setAdContainer(request.container)
                    .let {
                        // The companion container is optional; when it is null, the builder is
                        // passed on unchanged.
                        request.companionContainer?.let { container ->
                            it.setCompanionContainer(container)
                        } ?: it
                    }
                    .addEventListener { event ->
                        uiExecutor {
                            // Events are handled on the UI thread and sent to relays keyed by
                            // mediationRequestId: STARTED and CLICKED push true, and COMPLETED and
                            // SKIPPED push their completion state.
                            when (event.type) {
                                // Load and progress events are ignored without logging; types not
                                // listed here go to the debug log.
                                AdEvent.AdEventType.LOADED, AdEvent.AdEventType.AD_PROGRESS -> {}
                                AdEvent.AdEventType.STARTED -> {
                                    adapter.adStartedRelays
                                        .fetchOrCreate(mediationRequestId)
                                        .accept(true)
                                }

                                AdEvent.AdEventType.COMPLETED -> {
                                    adapter.adCompletionRelays
                                        .fetchOrCreate(mediationRequestId)
                                        .accept(AdShowCompletionState.COMPLETED)
                                }

                                AdEvent.AdEventType.SKIPPED -> {
                                    adapter.adCompletionRelays
                                        .fetchOrCreate(mediationRequestId)
                                        .accept(AdShowCompletionState.SKIPPED)
                                }

                                AdEvent.AdEventType.CLICKED -> {
                                    adapter.adClickedRelays
                                        .fetchOrCreate(mediationRequestId)
                                        .accept(true)
                                }

                                else -> {
                                    Tlog.debug(LogTags.TAG, "onAdEvent: ${event.type.name}")
                                }
                            }
                        }
                    }
                    .addErrorListener {
                        // Errors are relayed from the CPU executor, with an empty string when the
                        // error has no localized message.
                        cpuExecutor {
                            adapter.adErrorRelays
                                .fetchOrCreate(mediationRequestId)
                                .accept(it.error.localizedMessage ?: "")
                        }
                    }
                    .addAdsLoaderListener(
                        AdsLoaderListener(
                            adListener = listener,
                            adId = mediationRequestId,
                            adapter = adapter,
                            playerView = videoPlayer
                        )
                    )
                    .build()
                // Saved only once built; until then, the destroy actions find no entry for this id
                // and throw AdNotFound.
                adapter.ads[mediationRequestId] = prerollAd
            }
        }
    }
}
