// Stand-in for Tapsell mediation AdNetworkRequestListener.
package ir.tapsell.mediation.ad.request

interface AdNetworkRequestListener {
    fun onSuccess(id: String, inventories: List<String>)

    fun onFailure(id: String, message: String, inventories: List<String>)
}
