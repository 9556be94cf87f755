// Stand-in for Tapsell mediation AdShowCompletionState.
package ir.tapsell.mediation.ad.show;

public enum AdShowCompletionState {
    COMPLETED, SKIPPED
}
