package app.prinenix.view.fragment;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.TapsellAds;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.callbacks.BannerCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private AdColonyAdViewListener listener;

    /**
     * Unity load results only toggle the card. The banner view itself is added to the container by
     * the caller before loading finishes.
     */
    private class UnityBannerListener implements BannerView.IListener {
        CardView cardView;

        public UnityBannerListener(CardView cardView) {
            this.cardView = cardView;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            cardView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("unityAd", "Banner Error " + bannerErrorInfo.errorMessage);
            // A failed load hides the whole card, so an empty slot does not take up space.
            cardView.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    }

    /**
     * Ad slot view holding a container for the ad and the surrounding card. Because it is an inner
     * class, each instance keeps a reference to the enclosing HomeFragment.
     */
    public class AdMobileComponent extends LinearLayout {

        private Activity context;
        private AdView mAdView, mAdViewLarge;
        private LinearLayout addAd, addAd2;
        private Location location;
        CardView card_view;

        public AdMobileComponent(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Only this constructor inflates the layout and binds the views. Instances built through
         * the AttributeSet constructor have no container or card assigned.
         */
        public AdMobileComponent(Activity context) {
            super(context);

            this.context = context;

            LayoutInflater.from(context).inflate(R.layout.component_adimage, this, true);
            setupViewItems();
        }

        /**
         * The component_adimage layout must contain addAd, addAd2 and card_view, or these lookups
         * return null.
         */
        private void setupViewItems() {
            addAd = this.findViewById(R.id.addAd);
            addAd2 = this.findViewById(R.id.addAd2);
            card_view = this.findViewById(R.id.card_view);


            // The card colour is chosen once, at construction, from the dark-mode preference. A
            // later theme change does not recolour existing components.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            } else {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.white));
            }

        }

        /**
         * Shows one banner in this component. type picks the size (1, 2 or 3); any other value
         * adds nothing. The card becomes visible only when a network reports a loaded ad. Only the
         * AdMob branch uses key; the other networks read their ids from the preference manager.
         * Any exception thrown while setting up is swallowed, so a failing network leaves the card
         * as it was.
         */
        public  void setAd(int type, final String width,String key,String adsource){
            // normalize the ads source name
            if (adsource != null && !adsource.trim().isEmpty()) {
                // Null or blank sources are left unchanged here and are stopped by the early
                // return below, so normalizing needs no null guard of its own.
                adsource = AdsCompatHelper.resolveAdsSource(adsource);
            }

            // Tapsell banners are rendered through their own helper
            if ("tapsell".equals(adsource)) {
                TapsellAds.showBanner(context, TapsellAds.bannerZone(), addAd, type, new Runnable() {
                    @Override
                    public void run() {
                        if (card_view != null) card_view.setVisibility(VISIBLE);
                    }
                });
                return;
            }

            Log.d("adinfos", type + " - " + width + " - "+key+" " +adsource);
            try {
                // Missing source or blank key ends the call silently, without hiding or showing
                // the card.
                if (adsource == null || adsource.length() == 0 || key == null || key.trim().isEmpty())
                    return;

                // compareTo(...) == 0 is an exact, case-sensitive match, so "unityAd" and
                // "adColony" must arrive with exactly this casing.
                if (adsource.compareTo("admob") == 0 ) {
                    if (type == 1) {

// Create a new ad view.
                        mAdView = new AdView(context);
                        mAdView.setAdUnitId(key);
                        // The adaptive size is computed from the addAd container, so types 1 and 2
                        // both fit its width, and only type 3 uses a fixed size.
                        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

// Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                Log.d("ad","added");
                                // Attach failures are ignored, and the card then stays in its
                                // previous visibility.
                                try{
                                    // Removing first means a repeated onAdLoaded for the same view
                                    // does not add a child that already has this parent, which
                                    // would throw.
                                    addAd.removeView(mAdView);
                                    addAd.addView(mAdView);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdOpened() {

                                Log.d("ad","opend");

                            }
                        });
                    } else if (type == 2) {

                        // Types 2 and 3 share mAdViewLarge, so a later call replaces the reference
                        // to an earlier view.
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(key);
                        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

// Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                Log.d("ad","added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdOpened() {

                                Log.d("ad","opend");

                            }
                        });
                    } else if (type == 3) {

                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(key);
                        // MEDIUM_RECTANGLE is a fixed 300x250 dp slot, independent of the
                        // container width.
                        mAdViewLarge.setAdSize(AdSize.MEDIUM_RECTANGLE);

// Start loading the ad in the background.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {

                                Log.d("ad","added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdOpened() {

                                Log.d("ad","opend");

                            }
                        });
                    }

                } else if (adsource.compareTo("vungle") == 0) {

                    // Type 1 uses the Vungle banner placement. Types 2 and 3 both use the medium
                    // placement with the MREC size.
                    if (type == 1) {

                        LoadAdCallback loadAdCallback = new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String id) {

                            }

                            @Override
                            public void onError(String id, VungleException e) {

                            }
                        };
                        PlayAdCallback playAdCallback = new PlayAdCallback() {
                            @Override
                            public void creativeId(String creativeId) {

                            }

                            @Override
                            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                            }

                            @Override
                            public void onAdEnd(String id) {

                            }

                            @Override
                            public void onAdStart(String id) {

                            }

                            @Override
                            public void onAdRewarded(String s) {

                            }

                            @Override
                            public void onAdLeftApplication(String s) {

                            }

                            @Override
                            public void onError(String id, VungleException exception) {

                            }

                            @Override
                            public void onAdViewed(String s) {

                            }

                            @Override
                            public void onAdClick(String s) {

                            }
                        };
                        BannerAdConfig vungleAdConfig = new BannerAdConfig();
                        vungleAdConfig.setAdSize(AdConfig.AdSize.BANNER);
                        Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleBanner(), vungleAdConfig, loadAdCallback);

                        vungleAdConfig.setAdSize(AdConfig.AdSize.BANNER);
                        // The check runs right after loadBanner in the same call. The banner is
                        // attached only if the placement can already play, and otherwise this call
                        // adds nothing and the card stays hidden.
                        if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleBanner(), vungleAdConfig.getAdSize())) {
                            // show the banner only when it is ready to be played
                            VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleBanner(), vungleAdConfig, playAdCallback);
                            // The container is made visible as well as the card, since this path
                            // has no load callback to do it.
                            addAd.addView(vungleBanner);
                            addAd.setVisibility(VISIBLE);
                            card_view.setVisibility(View.VISIBLE);
                        }
                    } else if (type == 2 || type == 3) {

                        LoadAdCallback loadAdCallback = new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String id) {

                            }

                            @Override
                            public void onError(String id, VungleException e) {

                            }
                        };
                        PlayAdCallback playAdCallback = new PlayAdCallback() {
                            @Override
                            public void creativeId(String creativeId) {

                            }

                            @Override
                            public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                            }

                            @Override
                            public void onAdEnd(String id) {

                            }

                            @Override
                            public void onAdStart(String id) {

                            }

                            @Override
                            public void onAdRewarded(String s) {

                            }

                            @Override
                            public void onAdLeftApplication(String s) {

                            }

                            @Override
                            public void onError(String id, VungleException exception) {

                            }

                            @Override
                            public void onAdViewed(String s) {

                            }

                            @Override
                            public void onAdClick(String s) {

                            }
                        };
                        BannerAdConfig vungleAdConfig = new BannerAdConfig();
                        vungleAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                        Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), vungleAdConfig, loadAdCallback);

                        vungleAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                        if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(), vungleAdConfig.getAdSize())) {
                            // show the banner only when it is ready to be played
                            VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), vungleAdConfig, playAdCallback);
                            addAd.addView(vungleBanner);
                            addAd.setVisibility(VISIBLE);
                            card_view.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (adsource.compareTo("unityAd") == 0) {
                    // All three Unity sizes use the same placement id, and only the dp size
                    // differs: 320x50, 468x60 or 728x90.
                    if (type == 1) {
                        BannerView.IListener bannerListener = new UnityBannerListener(card_view);

                        // This uses the fragment's activity rather than the context field, which
                        // relies on this being an inner class of HomeFragment.
                        BannerView banner = new BannerView(HomeFragment.this.getActivity(),
                                AppController.getInstance().getPrefManger().getUnityBanner(),
                                new UnityBannerSize(320, 50));

                        banner.setListener(bannerListener);
                        banner.load();
                        // The banner is attached before it loads. Its visibility is governed by
                        // UnityBannerListener through the card.
                        addAd.addView(banner);
                    } else if (type == 2) {
                        BannerView.IListener bannerListener = new UnityBannerListener(card_view);

                        BannerView banner = new BannerView(HomeFragment.this.getActivity(), AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(468, 60));
                        banner.setListener(bannerListener);
                        banner.load();
                        addAd.addView(banner);
                    } else if (type == 3) {
                        BannerView.IListener bannerListener = new UnityBannerListener(card_view);

                        BannerView banner = new BannerView(HomeFragment.this.getActivity(), AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(728, 90));
                        banner.setListener(bannerListener);
                        banner.load();
                        addAd.addView(banner);
                    }
                } else if (adsource.compareTo("adColony") == 0) {

                    // One listener serves all three sizes. The ad view is added only when the
                    // request is filled. When it is not filled, only a log line is written and the
                    // card keeps its current visibility.
                    AdColonyAdViewListener adColonyListener = new AdColonyAdViewListener() {
                        @Override
                        public void onRequestFilled(AdColonyAdView ad) {
                            Log.d("adColony", "ad loaded");
                            addAd.addView(ad);
                            card_view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onOpened(AdColonyAdView ad) {
                            super.onOpened(ad);
                        }

                        @Override
                        public void onClosed(AdColonyAdView ad) {
                            super.onClosed(ad);
                        }

                        @Override
                        public void onLeftApplication(AdColonyAdView ad) {
                            super.onLeftApplication(ad);
                        }

                        @Override
                        public void onClicked(AdColonyAdView ad) {
                            super.onClicked(ad);
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            super.onRequestNotFilled(zone);
                            Log.d("adColony", zone.getZoneID() + " no");
                        }
                    };

                    // All three AdColony sizes request the same zone id, and only the size
                    // differs.
                    if (type == 1) {

                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), adColonyListener,
                                AdColonyAdSize.BANNER);

                    } else if (type == 2) {

                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), adColonyListener,
                                AdColonyAdSize.LEADERBOARD);
                    } else if (type == 3) {
                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), adColonyListener,
                                AdColonyAdSize.MEDIUM_RECTANGLE);

                    }

                } else if (adsource.compareTo("chartboost") == 0) {

                    if (type == 1) {

                        Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                        Banner banner = new Banner(context, "banner", Banner.BannerSize.STANDARD,
                                new BannerCallback() {
                                    @Override
                                    public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                        card_view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAdRequestedToShow(ShowEvent showEvent) {

                                    }

                                    @Override
                                    public void onAdShown(ShowEvent showEvent, ShowError showError) {

                                    }

                                    @Override
                                    public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {

                                    }

                                    @Override
                                    public void onAdExpired(ExpirationEvent expirationEvent) {

                                    }

                                    @Override
                                    public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                                    }
                                }, mediation);

                        // For type 1, show() is called only if the banner already reports cached
                        // right after cache(). The view is added to the container either way, and
                        // the card appears through onAdLoaded.
                        banner.cache();
                        if (banner.isCached()) {
                            banner.show();
                        }

                        addAd.addView(banner);
                    } else if (type == 2) {
                        Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                        Banner banner = new Banner(context, "banner", Banner.BannerSize.MEDIUM,
                                new BannerCallback() {
                                    @Override
                                    public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                        card_view.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAdRequestedToShow(ShowEvent showEvent) {

                                    }

                                    @Override
                                    public void onAdShown(ShowEvent showEvent, ShowError showError) {

                                    }

                                    @Override
                                    public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {

                                    }

                                    @Override
                                    public void onAdExpired(ExpirationEvent expirationEvent) {

                                    }

                                    @Override
                                    public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                                    }
                                }, mediation);

                        banner.cache();
                        banner.show();
                        addAd.addView(banner);

                    } else if (type == 3) {

                        Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");

                        Banner banner = new Banner(context, "banner", Banner.BannerSize.LEADERBOARD, new BannerCallback() {
                            @Override
                            public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                card_view.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAdRequestedToShow(ShowEvent showEvent) {

                            }

                            @Override
                            public void onAdShown(ShowEvent showEvent, ShowError showError) {

                            }

                            @Override
                            public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {

                            }

                            @Override
                            public void onAdExpired(ExpirationEvent expirationEvent) {

                            }

                            @Override
                            public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                            }
                        }, null);
                        banner.cache();
                        banner.show();
                        addAd.addView(banner);
                    }
                }
            } catch (Exception e) {
            }
        }
        private int toPixelUnits(int dipUnit) {
            float density = getResources().getDisplayMetrics().density;
            return Math.round(dipUnit * density);
        }

    }
}
