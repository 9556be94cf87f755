package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.core.internal.log.Tlog
import ir.tapsell.mediation.core.internal.uiExecutor

/**
 * Reason:
 * Resumes the video of an ad, e.g. when the hosting Activity returns to foreground.
 *
 * Flow:
 * - Capture an `AdInfo` that contains a `TapsellNativeVideoAd`.
 * - On invocation:
 *   - dispatch resume on the UI executor via [ResumeVideoRunnable].
 *   - log a debug entry for traceability.
 */
class ResumeVideoOnLifecycle(
    private val adInfo: AdInfo
) : () -> Unit {
    override fun invoke() {
        // Resume is only handed to the UI executor here. The log line is written right after that,
        // not after playback resumes.
        uiExecutor(
            runnable = ResumeVideoRunnable(
                adInfo = adInfo
            )
        )
        Tlog.debug(TAG, "observeLifeCycle: playVideo")
    }
}
