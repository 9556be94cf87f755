package ir.tapsell.mediation.adapter.legacy.internal

import androidx.media3.exoplayer.source.ads.AdsLoader
import androidx.media3.ui.PlayerView
import ir.tapsell.sdk.preroll.TapsellPrerollAd

/**
 * Reason:
 * Releases all resources associated with a preroll ad instance, including the player,
 * the ads loader, and the TapsellPrerollAd itself.
 *
 * Flow:
 * - Destroys the [ad] via [TapsellPrerollAd.destroy].
 * - Removes and releases the corresponding [AdsLoader] from [holder.adsLoaders] using the [key].
 * - If a [PlayerView] exists in [holder], releases its player and clears the reference.
 */
class DestroyPrerollRunnable(
    private val ad: TapsellPrerollAd,
    private val holder: LegacyPreRollAdapter,
    private val key: String,
) : () -> Unit {
    override fun invoke() {
        ad.destroy()
        // remove returns null for an unknown key, so a second run skips the loader release instead
        // of releasing it twice.
        holder.adsLoaders.remove(key)?.release()
        holder.playerView?.run {
            player?.release()
            // Clearing playerView after releasing its player makes a repeated run skip this block.
            holder.playerView = null
        }
    }
}
