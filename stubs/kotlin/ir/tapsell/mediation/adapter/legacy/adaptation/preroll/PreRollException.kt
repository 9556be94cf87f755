// Stand-in for Tapsell mediation legacy adapter PreRollException.
package ir.tapsell.mediation.adapter.legacy.adaptation.preroll

sealed class PreRollException(message: String) : Exception(message) {
    class AdNotFound(id: String) : PreRollException("Ad $id not found")

    class PlayerViewCastError(id: String) : PreRollException("Video player of $id is not a PlayerView")

    class UndefinedPlayerRequestError(id: String) : PreRollException("PlayerView of $id has no player")
}
