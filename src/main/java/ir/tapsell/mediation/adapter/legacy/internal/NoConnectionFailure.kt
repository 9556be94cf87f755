package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener

/**
 * Reason:
 * Provides a simple runnable that notifies the listener of a network connectivity failure.
 *
 * Flow:
 * - Construct with listener and requestId.
 * - Invoke to call `listener.onFailure(requestId, "No connection.", emptyList())`.
 */
class NoConnectionFailure(
    private val listener: AdNetworkRequestListener,
    private val requestId: String,
): () -> Unit {
    override fun invoke() {
        // The message text is fixed, trailing period included, so anything comparing messages must
        // match it exactly. No cleanup is scheduled here.
        listener.onFailure(
            id = requestId,
            message = "No connection.",
            inventories = /* inventories = */ emptyList()
        )
    }
}
