package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener

/**
 * Reason:
 * Reports a failure message for a pending ad request to a provided listener.
 *
 * Flow:
 * - Construct with the failing [listener], originating [requestId], and a [message] describing the error.
 * - When invoked, calls `listener.onFailure(requestId, message, emptyList())`.
 */
class NotifyFailure(
    private val listener: AdNetworkRequestListener,
    private val requestId: String,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        // Inventories are always an empty list here, so the listener receives only the request id
        // and the message given at construction.
        listener.onFailure(
            id = requestId,
            message = message,
            inventories = emptyList()
        )
    }
}
