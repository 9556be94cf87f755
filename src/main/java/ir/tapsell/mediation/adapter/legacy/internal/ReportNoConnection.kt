package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener

/**
 * Reason:
 * Reports a "No connection" failure to the listener and cleans up adapter state.
 *
 * Flow:
 * - Instantiate with adapter and listener.
 * - When invoked, calls `NativeVideoDummyProvider.reportFailure(adapter, "No connection.", listener)`.
 */
class ReportNoConnection(
    private val adapter: NativeVideoDummyProvider,
    private val listener: AdNetworkRequestListener,
) : () -> Unit {
    override fun invoke() {
        // This does nothing when adapter.requestIds is empty. Otherwise the first pending id gets
        // the failure and a CleanupRequestRunnable is posted for it.
        NativeVideoDummyProvider.reportFailure(
            adapter = adapter,
            message = "No connection.",
            listener = listener
        )
    }
}
