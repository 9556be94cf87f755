/*
 * Fetches a VAST tag for a default pre-roll request and, on the CPU executor, stores it and
 * reports success, or reports failure when the tag is null or blank; no ad or player is set up
 * here.
 */
package ir.tapsell.mediation.adapter.legacy.internal

import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.ad.request.AdapterRequest
import ir.tapsell.mediation.core.internal.cpuExecutor
import ir.tapsell.mediation.core.internal.platform
import ir.tapsell.sdk.Tapsell
import ir.tapsell.sdk.models.SdkPlatformEnum

/**
 * Fetches the VAST tag for a default pre-roll request, then stores it and reports the result to
 * [listener] on the CPU executor.
 */
internal class RequestVastTagAction(
    private val request: AdapterRequest.PreRoll.Default,
    private val listener: AdNetworkRequestListener,
    private val mediationRequestId: String,
    private val adapter: LegacyPreRollAdapter,
) : () -> Unit {

    override fun invoke() {
        // Unlike the IMA path, this request names mediation as the SDK platform and passes the
        // current platform converted for the SDK.
        val vastTag = Tapsell.getVastTag(
            request.zoneId,
            SdkPlatformEnum.MEDIATION,
            PlatformConverter.toSdkPlatform(platform())
        )
        cpuExecutor {
            if (vastTag.isNullOrBlank()) {
                listener.onFailure(mediationRequestId, "Invalid value was received: $vastTag", emptyList())
                return@cpuExecutor
            }
            adapter.vastTags[mediationRequestId] = vastTag
            // Success is reported only after the tag is stored in vastTags.
            listener.onSuccess(mediationRequestId, emptyList())
        }
    }
}
