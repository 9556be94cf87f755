// Stand-in for Tapsell mediation AdOptions.
package ir.tapsell.mediation.adnetwork

class AdOptions {
    class Native(val autoPlay: Boolean)
}
