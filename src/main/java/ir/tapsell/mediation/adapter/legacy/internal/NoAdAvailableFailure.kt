package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener

/**
 * Reason:
 * Notifies the [listener] with a hard-coded "No ad available" failure for a given request.
 *
 * Flow:
 * - Construct with [listener] and [requestId].
 * - Invoke to deliver an empty-inventory failure to the listener.
 */
class NoAdAvailableFailure(
    private val listener: AdNetworkRequestListener,
    private val requestId: String,
) : () -> Unit {
    override fun invoke() {
        // Unlike ReportNoAdAvailable, this uses the request id given at construction and schedules
        // no cleanup. The inventory list is always empty.
        listener.onFailure(
            id = requestId,
            message = "No ad available",
            inventories = emptyList()
        )
    }
}
