package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.adapter.legacy.adaptation.preroll.PreRollException
import ir.tapsell.mediation.core.internal.log.Tlog
import ir.tapsell.mediation.core.internal.uiExecutor

/**
 * Destroys the ad for [adId] on the UI thread, drops its stored VAST tag and video path and
 * marks it as destroyed. Its loaded relay is kept.
 */
internal class DestroyPreviousAdAction(
    private val adId: String,
    private val adapter: LegacyPreRollAdapter,
) : () -> Unit {

    override fun invoke() {
        Tlog.debug(LogTags.TAG, "destroyPreviousAd: $adId")
        // With no stored ad this throws AdNotFound before any map is changed or the id is marked.
        adapter.ads.remove(adId)
            ?.also { uiExecutor { it.destroyAd() } }
            ?: throw PreRollException.AdNotFound(adId)
        adapter.vastTags.remove(adId)
        adapter.videoPaths.remove(adId)
        // Once marked, a later DestroyAdAction for this id only warns and returns.
        adapter.destroyedAdIds.add(adId)
    }
}
