// Stand-in for Tapsell mediation AdapterAdStateListener.
package ir.tapsell.mediation.adnetwork.adapter

interface AdapterAdStateListener {
    interface Native {
        fun onAdImpression()
    }
}
