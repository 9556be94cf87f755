// Stand-in for Tapsell SDK TapsellNativeVideoAd: added to a parent, reports shown.
package ir.tapsell.sdk.nativeads;

import android.view.ViewGroup;

public class TapsellNativeVideoAd {
    public interface ShowListener {
        void onAdShown();
    }

    private ShowListener showListener;

    public void setShowListener(ShowListener showListener) {
        this.showListener = showListener;
    }

    public void addToParentView(ViewGroup parent) {
        if (showListener != null) showListener.onAdShown();
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }
}
