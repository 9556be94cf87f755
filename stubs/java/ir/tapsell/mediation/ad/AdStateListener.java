// Stand-in for Tapsell mediation AdStateListener.
package ir.tapsell.mediation.ad;

import ir.tapsell.mediation.ad.show.AdShowCompletionState;

public interface AdStateListener {
    void onAdImpression();

    void onAdClicked();

    void onAdFailed(String message);

    interface Banner extends AdStateListener {
    }

    interface Interstitial extends AdStateListener {
        void onAdClosed(AdShowCompletionState state);
    }

    interface Rewarded extends Interstitial {
        void onRewarded();
    }
}
