package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener

/**
 * Reason:
 * A tiny runnable that forwards a human-friendly failure [message] to an [AdNetworkRequestListener]
 * by delegating to [NativeVideoDummyProvider.reportFailure], which also schedules cleanup of the request.
 *
 * Flow:
 * - Instantiate with an adapter, a [message], and a [listener].
 * - When invoked, calls `reportFailure(adapter, message, listener)` so that the listener receives `onFailure(...)`
 *   and the adapter cleanup path is executed.
 */
class ReportFailureMessage(
    private val adapter: NativeVideoDummyProvider,
    private val message: String,
    private val listener: AdNetworkRequestListener,
) : () -> Unit {
    override fun invoke() {
        // The failure goes to the first pending id in adapter.requestIds, not to a chosen request.
        // If no id is pending, the listener is never called and nothing is cleaned up.
        NativeVideoDummyProvider.reportFailure(
            adapter = adapter,
            message = message,
            listener = listener
        )
    }
}
