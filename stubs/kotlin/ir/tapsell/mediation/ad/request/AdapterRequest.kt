// Stand-in for Tapsell mediation AdapterRequest (pre-roll requests).
package ir.tapsell.mediation.ad.request

import android.view.ViewGroup

sealed class AdapterRequest(val zoneId: String) {
    sealed class PreRoll(zoneId: String) : AdapterRequest(zoneId) {
        class Default(zoneId: String) : PreRoll(zoneId)

        class Ima(
            zoneId: String,
            val videoPath: String,
            val videoPlayer: Any,
            val container: ViewGroup,
            val companionContainer: ViewGroup?,
        ) : PreRoll(zoneId)
    }
}
