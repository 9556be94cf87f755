package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.adapter.legacy.adaptation.preroll.PreRollException
import ir.tapsell.mediation.core.internal.log.Tlog
import ir.tapsell.mediation.core.internal.uiExecutor

/**
 * Destroys the ad for [adId] on the UI thread and drops its stored VAST tag, video path and
 * loaded relay. Does nothing but warn if the ad was already destroyed.
 */
internal class DestroyAdAction(
    private val adId: String,
    private val adapter: LegacyPreRollAdapter,
) : () -> Unit {

    override fun invoke() {
        Tlog.debug(LogTags.TAG, "destroyAd: $adId")
        // An id already marked by DestroyPreviousAdAction returns here before any map is touched,
        // so destroying it again only warns instead of throwing AdNotFound.
        if (adapter.destroyedAdIds.contains(adId)) {
            Tlog.warn(LogTags.TAG, "Ad $adId is already destroyed")
            return
        }
        // With no stored ad this throws, and the VAST tag, video path and relay below are left in
        // place.
        adapter.ads.remove(adId)
            ?.also { uiExecutor(DestroyPrerollRunnable(it, adapter, adId)) }
            ?: throw PreRollException.AdNotFound(adId)
        adapter.vastTags.remove(adId)
        adapter.videoPaths.remove(adId)
        adapter.adLoadedRelays.remove(adId)
        adapter.destroyedAdIds.remove(adId)
    }
}
