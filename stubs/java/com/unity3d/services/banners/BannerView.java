// Stand-in for Unity Ads BannerView: loads at once and reports loaded and shown.
package com.unity3d.services.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }

    private IListener listener;

    /**
     * The placement and size are ignored, so the view stays empty and no ad is drawn.
     */
    public BannerView(Context context, String placementId, UnityBannerSize size) {
        super(context);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onBannerLoaded(BannerView.this);
                listener.onBannerShown(BannerView.this);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
