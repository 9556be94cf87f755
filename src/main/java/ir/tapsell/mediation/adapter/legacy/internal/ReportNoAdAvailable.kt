package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener

/**
 * Reason:
 * Convenience runnable that reports a fixed "No ad available" failure via
 * [NativeVideoDummyProvider.reportFailure], ensuring listener notification and adapter cleanup.
 *
 * Flow:
 * - Instantiate with an adapter and listener.
 * - When invoked, delegates to `reportFailure(adapter, "No ad available", listener)`
 *   so `onFailure(...)` is called and a cleanup of the pending request is scheduled.
 */
class ReportNoAdAvailable(
    private val adapter: NativeVideoDummyProvider,
    private val listener: AdNetworkRequestListener,
) : () -> Unit {
    override fun invoke() {
        // This takes the same path as ReportFailureMessage with fixed text. Unlike
        // NoAdAvailableFailure, it needs no request id and also posts cleanup for the id it
        // reports.
        NativeVideoDummyProvider.reportFailure(
            adapter = adapter,
            message = "No ad available",
            listener = listener
        )
    }
}
