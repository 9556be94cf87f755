/*
 * Builds the gem screen: a list of server-defined activities that either earn gems (rewarded
 * videos, spinner, votes, power-ups) or spend and buy them, chosen by the integer argument.
 * getData fetches the list with Volley, stores the user's balances, filters entries per market,
 * prepares whichever rewarded-video network the server names in adSource, and binds a RecyclerView
 * through the inner adapter. Tapping a watch-ads card calls runVideo, which polls once a second
 * until that network reports a ready ad and shows it. On reward, a next-allowed time is stored and
 * the watch-video endpoint is called, followed by a refetch. Purchases go through GemMarketBilling
 * on the myket and bazar markets and through browser links elsewhere, while static fields such as
 * isWait, videoUserLimitInt and adColony are shared across instances and other screens.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.GemMarketBilling;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.TapsellAds;
import app.prinenix.model.Gem;
import app.prinenix.model.Reward;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.SpinerActivity;
import app.prinenix.view.dialog.BuyVipDialog;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.GemHelpDialog;
import app.prinenix.view.dialog.GemVoteHelpDialog;
import app.prinenix.view.dialog.PowerUpDialog;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.chartboost.sdk.Mediation;
import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.events.CacheError;
import com.chartboost.sdk.events.CacheEvent;
import com.chartboost.sdk.events.ClickError;
import com.chartboost.sdk.events.ClickEvent;
import com.chartboost.sdk.events.DismissEvent;
import com.chartboost.sdk.events.ExpirationEvent;
import com.chartboost.sdk.events.ImpressionEvent;
import com.chartboost.sdk.events.RewardEvent;
import com.chartboost.sdk.events.ShowError;
import com.chartboost.sdk.events.ShowEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import es.dmoral.toasty.Toasty;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link  Fragment} subclass.
 * Use the {@link   GetGemsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GetGemsFragment extends Fragment {

    /**
     * Static, so every call to newInstance overwrites it for all instances; loadRewardedGemAd
     * prefers it and falls back to getActivity() only when it is null.
     */
    private static Activity mActivity;
    View view;
    private Typeface blacktype;
    ConnectionDetector cd;
    RecyclerView recyclerView;
    RelativeLayout containerLayout;
    LottieAnimationView progressBar;
    String videoCoin = "";
    private boolean adReady;
    TextView predictSubtitle, videoCoinText;
    private Handler handler;
    private Runnable runnable;
    /**
     * True when the geolocation lookup in getIpFrom reports country code IR or IN, false after a
     * failed lookup. Watch-ads taps consult it only when the stored block flag equals 1.
     */
    private boolean isIpBlock;
    /**
     * Sent as the versionCode query parameter by getData and getNextVideo, so the server can
     * tailor the list and the next ad source to the installed build.
     */
    private int versioncode;
    Resources res;
    Locale locale;
    Configuration newConfig;
    CustomProgressDialog customProgressDialog;


    /**
     * AdMob rewarded ad that is ready to show. It is null while a load is pending, after a failed
     * load, and after the ad closes or fails to show; the full-screen callback then starts a fresh
     * load.
     */
    private RewardedAd mRewardedAd;
    private RewardedAd admobRewardedAd;

    private boolean isVideoLoad = false;
    private int countVideo = 0;

    private AdColonyInterstitialListener listener;
    /**
     * Static AdColony interstitial kept across instances; getData and getNextVideo reuse it
     * without a new request while it has not expired.
     */
    public static AdColonyInterstitial adColony;
    private ArrayList<Reward> rewardList;

    CardView cardLogout;
    private int hasRollCalled;
    private int dayInRows;
    private ImageView rank, dailyInfo;
    /**
     * Mode read from the "i" argument: 1 fetches spend activities and any other value fetches get
     * activities; the value 2 also hides the gem badge on every card.
     */
    private int id;
    /**
     * Created and started in onCreateView and released in onDestroy; launchMarketPurchase checks
     * it for null before starting a purchase.
     */
    private GemMarketBilling marketBilling;
    /**
     * Holds the most recent countdown created while binding the watch-ads card, so onDestroyView
     * can cancel it.
     */
    private CountDownTimer countDownTimer;

    private boolean isRewarded = false;

    /**
     * Set before opening the spinner screen so onResume refetches the list once on return, then
     * cleared there.
     */
    public static boolean resumeData;
    private boolean isApplovin = false;
    private boolean isStartAd = false;
    /**
     * Name of the rewarded-video network in use. It starts as "unityAd" and is replaced by content
     * entries that carry adsSource and by the getNextVideo response, both passed through
     * AdsCompatHelper.resolveAdsSource first.
     */
    private String adSource = "unityAd";
    private boolean isAppLovinReward = false;
    private boolean isVungle = false;
    /**
     * Raised when an AdColony interstitial is filled or an unexpired one already exists; runVideo
     * clears it just before showing, so the next attempt waits for a new fill.
     */
    private boolean isAdColonyAd = false;
    /**
     * Static flag meaning the cool-down after a watched video is running. Reward callbacks and
     * binding a card with a future unlock time set it; the countdown's onFinish, or binding with
     * no time left, clears it. A watch-ads tap while it is set only shows a toast.
     */
    public static boolean isWait = false;
    /**
     * Raised by the Chartboost onAdLoaded callback and polled by runVideo, which clears it before
     * showing the ad.
     */
    private boolean completeChartboost = false;
    /**
     * The user's watched-video count plus one, or 0 once the daily limit is reached; computed
     * while binding the watch-ads card and used as the multiplier for the cool-down stored after
     * each reward.
     */
    public static int videoUserLimitInt = 0;

    int userNewsLimit;
    int userVideoLimit;
    int maxVideoLimit;


    /**
     * Chartboost rewarded placement, rebuilt by getData and getNextVideo whenever the source is
     * Chartboost, then cached and later shown by runVideo.
     */
    Rewarded chartboostRewarded;

    /**
     * Packs the mode into the "i" argument so it survives fragment recreation, but stores the
     * activity in the static mActivity, which outlives this instance and is replaced by the next
     * call.
     */
    public static GetGemsFragment newInstance(int param1, Activity mActivity) {
        GetGemsFragment fragment = new GetGemsFragment();
        Bundle args = new Bundle();
        args.putInt("i", param1);
        GetGemsFragment.mActivity = mActivity;
        fragment.setArguments(args);
        return fragment;
    }

    public GetGemsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the list, reads the mode, starts billing and fires the list and geolocation
     * requests before the views are looked up. This order works because Volley's default delivery
     * posts responses to the main thread, and those cannot run until this method returns with
     * recyclerView and progressBar assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.gems_fragment, container, false);

        if (getArguments() != null) {
            id = getArguments().getInt("i");
        }

        cd = new ConnectionDetector(getContext());


        // The package lookup supplies the version code that getData appends to the request URL;
        // getData repeats the same lookup for itself.
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versioncode = pInfo.versionCode;

        // Billing must be started before any card tap reaches launchMarketPurchase, so it is set
        // up on each view creation.
        marketBilling = new GemMarketBilling(getActivity());
        marketBilling.start();

        // The list request and the IP lookup are independent; their responses may arrive in either
        // order, and isIpBlock only matters once a watch-ads card is tapped.
        getData();
        getIpFrom();

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        containerLayout = (RelativeLayout) view.findViewById(R.id.container);
        progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);
        // One progress dialog is reused by runVideo, getData and watchVideo, and each of them
        // dismisses it on its own exit path.
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);
        // Bold face shared by the adapter for card titles and gem counts.
        blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

        // Background follows the stored dark-mode preference, matching the card colours chosen in
        // onBindViewHolder.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        return view;
    }


    /**
     * Starts a market purchase for the given sku and gem id through GemMarketBilling. A null
     * billing object yields a not-ready toast instead. On success it shows the returned message,
     * or a default one, and refetches the list so new balances appear; a cancel does nothing; an
     * error shows a toast only when it carries text. Each callback returns early once the fragment
     * is detached, because Toasty needs a live activity.
     */
    private void launchMarketPurchase(String skuId, String id) {
        if (marketBilling == null) {
            if (getActivity() != null) {
                Toasty.info(
                        getActivity(),
                        Lang.t(
                                "فروشگاه هنوز آماده نیست — کمی بعد دوباره امتحان کن",
                                "The store isn't ready yet — try again shortly"
                        )
                ).show();
            }
            return;
        }

        marketBilling.purchase(skuId, id, new GemMarketBilling.Listener() {
            @Override
            public void onSuccess(String message) {
                if (getActivity() == null) {
                    return;
                }
                // A null message from billing falls back to a localized default, so the user
                // always gets a confirmation toast here.
                String displayMessage = message != null
                        ? message
                        : Lang.t("خرید با موفقیت انجام شد 🎉", "Purchase completed 🎉");
                Toasty.info(getActivity(), displayMessage).show();
                getData();
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onError(String message) {
                if (getActivity() == null) {
                    return;
                }
                if (message != null && !message.isEmpty()) {
                    Toasty.info(getActivity(), message).show();
                }
            }
        });
    }

    /**
     * Called by the pager when this page is shown or hidden. On becoming visible it offers the
     * one-time help dialog and, for logged-in users, repeats the IP lookup and the list fetch so
     * balances and limits are current after switching tabs. Any exception is swallowed, so a
     * failure here never breaks page switching.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");

        if (isVisibleToUser) {

            try {

                // The help flag is stored even when the language is not "fa" and no dialog
                // appears, so later visits skip this check entirely.
                if (!AppController.getInstance().getPrefManger().getFirstTimeGemHelp()) {
                    try {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                            new GemHelpDialog(getActivity()).show();
                        AppController.getInstance().getPrefManger().storeFirstTimeGemHelp();
                    } catch (Exception e) {
                    }

                }

                // Only logged-in users refetch here; other users keep whatever onCreateView
                // loaded.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    getIpFrom();

                    getData();
                }

            } catch (Exception e) {


            }

        }
    }


    /**
     * Requests an AdMob rewarded ad using the unit id from preferences. The result arrives
     * asynchronously in mRewardedAd, which runVideo polls once a second. Without any activity,
     * neither the static one nor the attached one, it returns without loading.
     */
    private void loadRewardedGemAd() {
        if (mActivity == null) {
            if (getActivity() == null) {
                return;
            }
        }

        Activity activity = mActivity;
        if (mActivity == null) {
            activity = getActivity();
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // A failed load leaves mRewardedAd null, so the polling loop keeps waiting and eventually
        // times out with the no-video dialog.
        RewardedAd.load(activity,  AppController.getInstance().getPrefManger().getAdsenseVideoGem(),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d("rewardvideo", loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        Log.d("rewardvideo", "Ad was loaded.");
                    }
                });
    }

    /**
     * Attached just before show so a new ad is requested as soon as this one closes or fails to
     * display. A shown RewardedAd cannot be shown again, so clearing mRewardedAd makes the next
     * tap wait for the fresh load.
     */
    private void applyRewardedFullscreenCallback() {
        if (mRewardedAd == null) {
            return;
        }

        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                Log.d("rewardvideo", "Ad showed fullscreen content.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                Log.d("rewardvideo", "Ad dismissed fullscreen content.");
                mRewardedAd = null;
                loadRewardedGemAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("rewardvideo", "Ad failed to show: " + adError.getMessage());
                mRewardedAd = null;
                loadRewardedGemAd();
            }
        });
    }

    /**
     * Starts the cool-down and reports the reward to the server. The base time is now truncated to
     * whole seconds (formatted by getDateTime, then parsed back), and the offset is
     * timeBetweenVideos × 100 × videoUserLimitInt. For example, timeBetweenVideos 60 with
     * videoUserLimitInt 3 gives 60 × 100 × 3 = 18000 ms, so the next video unlocks 18 seconds
     * later. onBindViewHolder reads the stored value to run the countdown.
     */
    private void grantVideoRewardAndNotifyServer(String source) {
        isWait = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            // If parsing fails, date keeps its millisecond-precise new Date() value, so the
            // cool-down still starts from roughly now.
            date = format.parse(getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() + " - " + videoUserLimitInt);
        long millisecond = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
        AppController.getInstance().getPrefManger().setGemMillisecond(millisecond);
        long now = System.currentTimeMillis();
        long count = millisecond - now;
        Log.d("time ", System.currentTimeMillis() + " - " + count);
        // The network name is sent as adsSource; after a successful reply, watchVideo refetches
        // the list, which updates the limit counters and restarts the countdown from the stored
        // time.
        watchVideo(source);
    }

    //helper
    private void runVideo(String source) {
        // Normalises the source name, shows the progress dialog, and polls once a second until the
        // chosen network reports a ready ad, then shows it and stops. The first check runs one
        // second after the call and each miss increments timeCount, so the check that sees 11
        // gives up about 12 seconds after the tap. It then starts a new load and shows the
        // no-video dialog, which also asks the server for the next source.
        source = AdsCompatHelper.resolveAdsSource(source);
        Log.d("adsource", source + " -");
        final String adsSource = source;
        // Tapsell is preloaded at once so the first poll, one second later, has a chance of
        // finding an ad.
        if (adsSource.compareTo("tapsell") == 0) {
            TapsellAds.preloadRewarded(getActivity(), TapsellAds.rewardedZone());
        }

        customProgressDialog.show();
        // A new Handler and Runnable replace any earlier pair; because timeCount is a field shared
        // with other loops, every exit path resets it to 0.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {

                //till 10 seconds for load ad
                if(timeCount>10){
                    customProgressDialog.dismiss();
                    timeCount = 0;

                    // Timeout branch: most networks get a fresh load request here so that a later
                    // tap can find an ad, and every branch ends with the no-video message.
                    if (adsSource.compareTo("admob") == 0) {
                        loadRewardedGemAd();
                        try {
                            showDialog(getString(R.string.nivideo));
                        } catch (Exception e) {
                        }
                    } else
                    if (adsSource.compareTo("unityAd") == 0) {
                        try {
                            showDialog(getString(R.string.nivideo));
                        } catch (Exception e) {
                        }
                    } else
                    if (adsSource.compareTo("adColony") == 0) {
                        try {
                            // Re-requesting with the existing listener lets onRequestFilled raise
                            // isAdColonyAd again for the next attempt.
                            AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                            showDialog(getString(R.string.nivideo));
                        } catch (Exception e) {
                        }
                    } else
                    if (adsSource.compareTo("vungle") == 0) {

                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String id) {

                            }

                            @Override
                            public void onError(String s, VungleException exception) {
                                Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                            }
                        });

                        try {
                            showDialog(getString(R.string.nivideo));
                        } catch (Exception e) {
                        }
                    } else if (adsSource.compareTo("chartboost") == 0 || adsSource.compareTo("chartboostt") == 0) {
                        // Re-caching lets the Chartboost onAdLoaded callback raise
                        // completeChartboost for the next attempt.
                        chartboostRewarded.cache();
                        showDialog(getString(R.string.nivideo));
                    } else
                    if (adsSource.compareTo("tapsell") == 0) {
                        TapsellAds.preloadRewarded(getActivity(), TapsellAds.rewardedZone());
                        try {
                            showDialog(getString(R.string.nivideo));
                        } catch (Exception e) {
                        }
                    }

                }else{
                    // Each branch below either finds its network ready, then resets the counter,
                    // closes the dialog, removes the callback and shows the ad, or schedules
                    // itself again one second later.
                    Log.d("timeCount ",timeCount+" -");
                    //if admob play video is success
                    if (adsSource.compareTo("admob") == 0) {
                        if (mRewardedAd != null) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            // A one-element array lets the anonymous listener flip the flag; it
                            // keeps a repeated reward callback from granting twice.
                            final boolean[] rewardEarned = {false};
                            // The full-screen callback must be in place before show so that
                            // dismissal or failure triggers the reload.
                            applyRewardedFullscreenCallback();
                            mRewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    if (rewardEarned[0]) {
                                        return;
                                    }
                                    rewardEarned[0] = true;
                                    grantVideoRewardAndNotifyServer(adSource);
                                }
                            });
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (adsSource.compareTo("unityAd") == 0) {
                        // GemsActivity.unityRewardGem is the readiness flag polled here; clearing
                        // it before show makes the next tap wait until it is set again, and reward
                        // handling is left to GemsActivity.showListener.
                        if (GemsActivity.unityRewardGem) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            GemsActivity.unityRewardGem = false;
                            UnityAds.show(getActivity(), AppController.getInstance().getPrefManger().getUnityRewardGem(), GemsActivity.showListener);
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (adsSource.compareTo("chartboost") == 0 || adsSource.compareTo("chartboostt") == 0) {
                        // completeChartboost comes from the onAdLoaded callback built in getData
                        // or getNextVideo; clearing it before show makes the next attempt wait for
                        // a new cache.
                        if (completeChartboost) {
                            timeCount = 0;
                            completeChartboost = false;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            chartboostRewarded.show();
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (adsSource.compareTo("tapsell") == 0) {
                        // showRewarded is retried on every tick; a true return means the ad is on
                        // screen, and the reward arrives later through onRewarded with the source
                        // fixed to "tapsell".
                        boolean rewardShown = TapsellAds.showRewarded(getActivity(), TapsellAds.rewardedZone(), new TapsellAds.RewardListener() {
                            @Override
                            public void onRewarded() {
                                grantVideoRewardAndNotifyServer("tapsell");
                            }

                            @Override
                            public void onFailed(String message) {
                            }
                        });
                        if (rewardShown) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (adsSource.compareTo("adColony") == 0) {
                        // isAdColonyAd is raised by onRequestFilled or by finding an unexpired
                        // cached ad, and adColony then holds the ad to show.
                        if (isAdColonyAd) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            isAdColonyAd = false;
                            adColony.show();
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (adsSource.compareTo("vungle") == 0) {

                        // Vungle.canPlayAd checks the placement from preferences directly, so this
                        // branch needs no readiness flag of its own.
                        if (Vungle.canPlayAd(AppController.getInstance().getPrefManger().getVungleRewardVideo())) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            Vungle.playAd(
                                    AppController.getInstance().getPrefManger().getVungleRewardVideo(),
                                    null,
                                    new PlayAdCallback() {
                                        @Override
                                        public void creativeId(String creativeId) {
                                            Log.d("vungle", creativeId + " -");
                                        }

                                        @Override
                                        public void onAdStart(String id) {
                                            Log.d("vungle", id + " -");
                                        }

                                        @Override
                                        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                                            Log.d("vungle", id + " -" + isCTAClicked);
                                            // Only a completed playback grants the reward; a
                                            // skipped ad just logs in the callbacks below. The
                                            // steps repeat the cool-down of
                                            // grantVideoRewardAndNotifyServer with the same
                                            // multiplier of 100.
                                            if (completed) {

                                                isWait = true;
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = new Date();
                                                try {
                                                    date = format.parse(getDateTime());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                long millisecond = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                                AppController.getInstance().getPrefManger().setGemMillisecond(millisecond);
                                                long now = System.currentTimeMillis();
                                                long count = millisecond - now;
                                                Log.d("time ", System.currentTimeMillis() + " - " + count);
                                                watchVideo(adSource);
                                            }
                                        }

                                        @Override
                                        public void onAdEnd(String id) {
                                            Log.d("vungle End", id + " -");
                                        }

                                        @Override
                                        public void onAdClick(String id) {
                                            Log.d("vungle Click", id + " -");
                                        }

                                        @Override
                                        public void onAdRewarded(String id) {
                                            Log.d("vungle Reward", id + " -");
                                        }

                                        @Override
                                        public void onAdLeftApplication(String id) {
                                        }

                                        @Override
                                        public void onError(String id, VungleException cause) {

                                            Log.d("vungle Error", id + " -" + cause.getLocalizedMessage());
                                        }

                                        @Override
                                        public void onAdViewed(String id) {
                                            Log.d("vungle Viewd", id + " -");
                                        }

                                    });
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    }
                }


            }
        };

        // First poll one second after the call, so the progress dialog is already visible while
        // the network loads.
        handler.postDelayed(runnable, 1000);

    }

    //helper
    private void runVideo() {
        // Variant with no source: it polls adReady with a limit of 6, giving up on the check that
        // sees 7, about 8 seconds after the call. On success it only closes the dialog and stops
        // the loop.
        customProgressDialog.show();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if(timeCount>6){
                    customProgressDialog.dismiss();
                    timeCount = 0;
                    showDialog(getString(R.string.nivideo));
                }else{
                    Log.d("timeCount ",timeCount+" -");
                    if (adReady) {
                        timeCount = 0;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);

                    } else {
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }
                }

            }
        };

        handler.postDelayed(runnable, 1000);

    }

    /**
     * Fetches the activity list for the current mode and rebuilds the screen from it. The JSON
     * "content" array mixes a "userInfo" entry, which updates stored coins, gems and their USD
     * value plus the GemsActivity header, with activity entries that become Gem objects. Each
     * entry may change adSource, after which the matching ad network is prepared and the adapter
     * is rebuilt. A JSON error in one entry skips only that entry; a request error only hides the
     * loaders.
     */
    private void getData() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versioncode = pInfo.versionCode;
        String url;
        // Mode 1 selects the spend list; mode 2 and any other value use the get list.
        if (id == 1) {
            url = ServerUrls.URL + "gem/spend-activities?versionCode=" + versioncode;
        } else {
            url = ServerUrls.URL + "gem/get-activities?versionCode=" + versioncode;
        }
        Log.d("rewardurl", url);
        final JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        progressBar.setVisibility(View.GONE);
                        customProgressDialog.dismiss();
                        // A fresh list per response, so a refetch replaces the cards rather than
                        // appending to them.
                        gemList = new ArrayList<>();

                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {
                            try {
                                JSONArray contenArray = response.getJSONArray("content");

                                // loop through each object
                                for (int i = 0; i < contenArray.length(); i++) {
                                    try {
                                        JSONObject contenObj = contenArray.getJSONObject(i);
                                        // Entries that carry a "type" field hold account data
                                        // rather than a card.
                                        if (contenObj.has("type")) {
                                            if (contenObj.getString("type").compareTo("userInfo") == 0) {
                                                AppController.getInstance().getPrefManger().setUserCoins(contenObj.getString("userCoins"));
                                                AppController.getInstance().getPrefManger().setUserGems(contenObj.getString("userGems"));
                                                // Writes directly into static views of GemsActivity,
                                                // so that activity must have created them before
                                                // this response arrives.
                                                GemsActivity.yourGems.setText(contenObj.getString("userGems") + "");
                                                GemsActivity.infoLayout.setVisibility(View.VISIBLE);
                                                AppController.getInstance().getPrefManger().setUserCoinsInUsd(contenObj.getString("userCoinsInUsd"));
                                            }

                                        } else {
                                            // Fields read with plain getString are required: a
                                            // missing id, activityName, title or icon throws, and
                                            // the per-entry catch drops the entry. Optional fields
                                            // are copied only when present.
                                            Gem gem = new Gem();

                                            gem.setId(contenObj.getString("id"));
                                            gem.setType(contenObj.getString("activityName"));
                                            gem.setTitle(contenObj.getString("title"));
                                            if (contenObj.has("description")) {
                                                gem.setDescription(contenObj.getString("description"));
                                            }

                                            gem.setImage(contenObj.getString("icon"));

                                            if (contenObj.has("giftCoins")) {
                                                gem.setPoint(contenObj.getString("giftCoins"));
                                            }

                                            if (contenObj.has("userDailyLimit")) {
                                                gem.setUserLimit(contenObj.getString("userDailyLimit"));
                                            }

                                            if (contenObj.has("maxDailyLimit")) {
                                                gem.setMaxLimit(contenObj.getString("maxDailyLimit"));
                                            } else {
                                                // A missing maxDailyLimit becomes "0", which the
                                                // adapter treats as no limit to display.
                                                gem.setMaxLimit("0");

                                            }
                                            if (contenObj.has("dialogText")) {
                                                gem.setDialogText(contenObj.getString("dialogText"));
                                            }
                                            if (contenObj.has("dialogImage")) {
                                                gem.setDialogImage(contenObj.getString("dialogImage"));
                                            }

                                            if (contenObj.has("userReachedGift")) {
                                                gem.setUserReachedGift(contenObj.getString("userReachedGift"));
                                            }

                                            if (contenObj.has("status")) {
                                                gem.setStatus(contenObj.getString("status"));
                                            }


                                            if (contenObj.has("price")) {
                                                gem.setPrice(contenObj.getString("price"));
                                            }

                                            if (contenObj.has("newPrice")) {
                                                gem.setNewPrice(contenObj.getString("newPrice"));
                                            }


                                            if (contenObj.has("discountText")) {
                                                gem.setDiscount(contenObj.getString("discountText"));
                                            }

                                            if (contenObj.has("link")) {
                                                gem.setLink(contenObj.getString("link"));
                                            }

                                            if (contenObj.has("isUsed")) {
                                                gem.setUsed(contenObj.getBoolean("isUsed"));
                                            }

                                            if (contenObj.has("powerUpTotalDaysLeft")) {
                                                gem.setPowerUpTotalDaysLeft(contenObj.getString("powerUpTotalDaysLeft"));
                                            }

                                            if (contenObj.has("linkBtcPay")) {
                                                gem.setLinkBtcPay(contenObj.getString("linkBtcPay"));
                                            }

                                            if (contenObj.has("btcPaySupport")) {
                                                gem.setBtcPaySupport(contenObj.getBoolean("btcPaySupport"));
                                            }

                                            if (contenObj.has("sku")) {
                                                gem.setSku(contenObj.getString("sku"));
                                            }


                                            // gems defaults to "" so the adapter can hide the gem
                                            // badge for entries without one.
                                            if (contenObj.has("gems")) {
                                                if (contenObj.has("isUsed")) {
                                                    gem.setUsed(contenObj.getBoolean("isUsed"));
                                                }
                                                gem.setGems(contenObj.getString("gems"));
                                            } else {
                                                gem.setGems("");
                                            }

                                            // An entry's adsSource becomes the fragment-wide
                                            // source, so the last entry that names one wins;
                                            // entries without it record the current value.
                                            if (contenObj.has("adsSource")) {
                                                adSource = AdsCompatHelper.resolveAdsSource(contenObj.getString("adsSource"));
                                                gem.setAdsSource(adSource);
                                            } else {
                                                gem.setAdsSource(adSource);
                                            }


                                            // On myket and bazar, isHide is read with getBoolean,
                                            // which throws when the key is absent and drops the
                                            // entry through the catch. Video entries appear there
                                            // only when the matching preference allows: myket then
                                            // hides both watch-ads and powerup-video, bazar only
                                            // watch-ads. Other markets honour isHide when present
                                            // and show the entry otherwise.
                                            if (ServerUrls.Market.compareTo("myket") == 0) {

                                                if (!contenObj.getBoolean("isHide")) {


                                                    if (!AppController.getInstance().getPrefManger().getShowVideoGemInMyket()) {
                                                        if (gem.getType().compareTo("watch-ads") != 0 && gem.getType().compareTo("powerup-video") != 0)
                                                            gemList.add(gem);
                                                    } else {
                                                        gemList.add(gem);
                                                    }

                                                }
                                            } else if (ServerUrls.Market.compareTo("bazar") == 0) {
                                                if (!contenObj.getBoolean("isHide")) {

                                                    if (!AppController.getInstance().getPrefManger().getShowVideoGemInBazar()) {
                                                        if (gem.getType().compareTo("watch-ads") != 0) {
                                                            gemList.add(gem);
                                                        }
                                                    } else {
                                                        gemList.add(gem);
                                                    }
                                                }
                                            } else if (contenObj.has("isHide")) {
                                                if (!contenObj.getBoolean("isHide")) {
                                                    gemList.add(gem);
                                                }
                                            } else {
                                                gemList.add(gem);
                                            }

                                        }

                                        // prepare the ad network for the current ad source
                                        if (adSource.compareTo("admob") == 0) {
                                            // This block sits inside the per-entry loop, so setup
                                            // for the current adSource runs once per content
                                            // entry, the userInfo entry included; for admob each
                                            // pass issues another load.
                                            loadRewardedGemAd();
                                        } else if (adSource.compareTo("tapsell") == 0) {
                                            TapsellAds.preloadRewarded(getActivity(), TapsellAds.rewardedZone());
                                        } else if (adSource.compareTo("chartboost") == 0) {

                                            // Chartboost needs a Mediation descriptor and a
                                            // Rewarded object for the "location" placement.
                                            // onAdLoaded raises completeChartboost for runVideo,
                                            // and onRewardEarned applies the usual cool-down and
                                            // reports the reward. Here only "chartboost" matches,
                                            // whereas runVideo and getNextVideo also accept
                                            // "chartboostt".
                                            Mediation mediation = new Mediation(
                                                    /* Mediation Partner Name */"Mediation",
                                                    /* Mediation Sdk Version String */"1.0.0",
                                                    /* Adapter version with Mediation Partner */"1.0.0.1");
                                            chartboostRewarded = new Rewarded("location", new RewardedCallback() {
                                                @Override
                                                public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                                    completeChartboost = true;
                                                }

                                                @Override
                                                public void onAdRequestedToShow(ShowEvent showEvent) {

                                                }

                                                @Override
                                                public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {
                                                }

                                                @Override
                                                public void onAdShown(ShowEvent showEvent, ShowError showError) {

                                                }

                                                @Override
                                                public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                                                }

                                                @Override
                                                public void onRewardEarned(RewardEvent rewardEvent) {
                                                    isWait = true;
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date date = new Date();
                                                    try {
                                                        date = format.parse(getDateTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    // Same cool-down as grantVideoRewardAndNotifyServer:
                                                    // timeBetweenVideos × 100 × videoUserLimitInt
                                                    // milliseconds after the current second.
                                                    long millisecond = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                                    AppController.getInstance().getPrefManger().setGemMillisecond(millisecond);
                                                    long now = System.currentTimeMillis();
                                                    long count = millisecond - now;
                                                    Log.d("time ", System.currentTimeMillis() + " - " + count);
                                                    watchVideo(adSource);
                                                }

                                                @Override
                                                public void onAdDismiss(DismissEvent dismissEvent) {

                                                }

                                                @Override
                                                public void onAdExpired(ExpirationEvent expirationEvent) {


                                                }


                                            }, mediation);
                                            // Caching starts right away so the ad may be ready
                                            // before the user taps the watch-ads card.
                                            chartboostRewarded.cache();
                                        } else if (adSource.compareTo("unityAd") == 0) {
                                            // Unity setup is delegated to GemsActivity, which owns
                                            // the readiness flag that runVideo polls.
                                            GemsActivity.unityInit(getActivity());
                                        } else if (adSource.compareTo("adColony") == 0) {
                                            // The listener stores the filled ad in the static
                                            // adColony and raises isAdColonyAd; onExpiring
                                            // requests a replacement with the same listener so a
                                            // fresh ad stays available.
                                            listener = new AdColonyInterstitialListener() {
                                                @Override
                                                public void onRequestFilled(AdColonyInterstitial ad) {
                                                    adColony = ad;
                                                    isAdColonyAd = true;
                                                    Log.d("tagg", "onRequestFilled");
                                                }

                                                @Override
                                                public void onRequestNotFilled(AdColonyZone zone) {
                                                    Log.d("tagg", "onRequestNotFilled");
                                                }

                                                @Override
                                                public void onOpened(AdColonyInterstitial ad) {
                                                    Log.d("tagg", "onOpened");
                                                }

                                                @Override
                                                public void onExpiring(AdColonyInterstitial ad) {
                                                    AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                                    Log.d("tagg", "onExpiring");
                                                }
                                            };
                                            // An existing ad that has not expired is reused
                                            // without a new request, and the ready flag is raised
                                            // directly.
                                            if (adColony == null || adColony.isExpired()) {
                                                AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                            } else {
                                                isAdColonyAd = true;
                                            }

                                            // The reward listener is global to the SDK, so each
                                            // setup replaces the previous one. Unlike the other
                                            // networks it reports to the server before computing
                                            // the cool-down and uses a multiplier of 150:
                                            // timeBetweenVideos 60 with videoUserLimitInt 3 gives
                                            // 60 × 150 × 3 = 27000 ms.
                                            AdColony.setRewardListener(new AdColonyRewardListener() {
                                                @Override
                                                public void onReward(AdColonyReward reward) {
                                                    Log.d("adcolonyreward", reward.getRewardName() + " - " + reward.getZoneID());
                                                    watchVideo(adSource);
                                                    isWait = true;

                                                    isVideoLoad = false;
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date date = new Date();
                                                    try {
                                                        date = format.parse(getDateTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() + " - " + videoUserLimitInt);
                                                    long millisecond = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 150 * videoUserLimitInt);
                                                    AppController.getInstance().getPrefManger().setGemMillisecond(millisecond);
                                                    long now = System.currentTimeMillis();
                                                    long count = millisecond - now;
                                                    Log.d("time ", System.currentTimeMillis() + " - " + count);

                                                }
                                            });


                                        } else if (adSource.compareTo("vungle") == 0) {

                                            // An initialized SDK loads the placement at once;
                                            // otherwise init runs first and the load is issued
                                            // from onSuccess, where a successful load sets
                                            // isVungle.
                                            if (Vungle.isInitialized()) {

                                                Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                    @Override
                                                    public void onAdLoad(String id) {


                                                    }

                                                    @Override
                                                    public void onError(String s, VungleException exception) {

                                                    }
                                                });


                                            } else {
                                                Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), getActivity(), new InitCallback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        Log.d("vungle", "success ");
                                                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                            @Override
                                                            public void onAdLoad(String id) {

                                                                isVungle = true;
                                                            }

                                                            @Override
                                                            public void onError(String s, VungleException exception) {
                                                                Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onError(VungleException exception) {

                                                    }

                                                    @Override
                                                    public void onAutoCacheAdAvailable(String placementId) {
                                                        Log.d("cache vungle", placementId + " ");
                                                    }
                                                });
                                            }
                                        }

                                        // Because this runs per entry, the adapter is replaced
                                        // with the list built so far, and after the last entry it
                                        // holds the complete list. An empty list leaves the
                                        // previous adapter and visibility unchanged.
                                        if (gemList.size() > 0) {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            GetGemsAdapter adapter = new GetGemsAdapter(getActivity(), gemList);
                                            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setAdapter(adapter);
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the loaders are hidden; the list already on screen stays as it was.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
                progressBar.setVisibility(View.GONE);

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Logged-in users send their own token and others the app token; "local" carries
                // the app language, which the server can use for localized titles.
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    Log.d("usertoken", "using user token");
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    //gem list
    private ArrayList<Gem> gemList;

    /**
     * Formats the remaining cool-down for the watch-ads card. A Joda Period built from
     * milliseconds fills only the time fields, so days stay inside hours and are derived here.
     * 90,061,000 ms is 25 h 1 min 1 s, giving day 1 and nhour 1, so the output is "1", the day
     * label, a newline and " 01 : 01 : 01". Zero hours are omitted entirely, while zero minutes or
     * seconds print as "00", so 61,000 ms becomes "01 : 01".
     */
    private String ToReadableString(Period period) {
        StringBuilder sb = new StringBuilder();

        int hour = period.get(DurationFieldType.hours());
        int min = period.getMinutes();

        int sec = period.getSeconds();

        int day = hour / 24;

        int nhour = hour % 24;

        if (day > 0)
            sb.append("  " + day + getString(R.string.day) + "\n ");
        else
            sb.append(" ");

        // Values below 10 get a leading zero so the countdown keeps a fixed width.
        if (nhour > 0)
            if (nhour < 10)
                sb.append("0" + nhour + " : ");
            else
                sb.append(nhour + " : ");
        if (min > 0)
            if (min < 10)
                sb.append("0" + min + " : ");
            else
                sb.append(min + " : ");
        else sb.append("00 : ");

        // Zero seconds append "00".
        if (sec > 0)
            if (sec < 10)
                sb.append("0" + sec);
            else
                sb.append("" + sec);
        else
            sb.append("00");

        // Trimming removes the single leading space added when there is no day part.
        String timeString = sb.toString().trim();
        if (timeString.endsWith(","))
            timeString = timeString.substring(0, timeString.length() - 1);
        return timeString;
    }

    /**
     * Current time at one-second resolution in the device's default locale; the reward code parses
     * it back to drop milliseconds from the cool-down base.
     */
    private String getDateTime() {
        // get date time in custom format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(new Date());
    }

    int maxNewsLimit;


    /**
     * Binds Gem entries to cards and dispatches taps by activity type. As an inner class it reads
     * fragment state such as id, adSource, isIpBlock and isWait and calls fragment methods like
     * runVideo and launchMarketPurchase directly.
     */
    public class GetGemsAdapter extends RecyclerView.Adapter<GetGemsAdapter.MyViewHolder> {

        ArrayList<Gem> navDrawerItems;
        private Activity activity;

        public GetGemsAdapter(Activity a, ArrayList<Gem> navDrawerItems) {
            this.activity = a;
            this.navDrawerItems = navDrawerItems;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;

            // Persian uses its own row layout and every other language the English one; both must
            // provide the same view ids used by MyViewHolder.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.getgem_layout, parent, false);

            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.getgem_layout_en, parent, false);

            }


            return new MyViewHolder(itemView);
        }

        /**
         * The card colour is written several times below and the last write wins: the theme
         * default, then the limit check for watch-ads, then isUsed, then the watch-ads check
         * again. Watch-ads cards therefore end coloured by userLimit < maxLimit and all other
         * cards by isUsed, with the light-blue shades marking an exhausted or used entry.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            Log.d("title", navDrawerItems.get(position).getTitle() + "-");

            // Numeric face for prices so digits render consistently regardless of the text
            // language.
            Typeface type = HomeTheme.numericBold(getActivity());

            holder.price.setTypeface(type);
            holder.newPrice.setTypeface(type);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                holder.title.setTextColor(getResources().getColor(R.color.white));
                holder.subtitle.setTextColor(getResources().getColor(R.color.white));
                holder.userLimit.setTextColor(getResources().getColor(R.color.white));
                holder.maxLimit.setTextColor(getResources().getColor(R.color.white));
                holder.parantez1.setTextColor(getResources().getColor(R.color.white));
                holder.parantez2.setTextColor(getResources().getColor(R.color.white));
                holder.slash.setTextColor(getResources().getColor(R.color.white));
                holder.price.setTextColor(getResources().getColor(R.color.white));
                holder.border_layout.setBackground(getResources().getDrawable(R.drawable.border_white2));
            } else {
                holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                holder.title.setTextColor(getResources().getColor(R.color.grayText));
                holder.subtitle.setTextColor(getResources().getColor(R.color.grayText));
                holder.userLimit.setTextColor(getResources().getColor(R.color.grayText));
                holder.maxLimit.setTextColor(getResources().getColor(R.color.grayText));
                holder.parantez1.setTextColor(getResources().getColor(R.color.grayText));
                holder.parantez2.setTextColor(getResources().getColor(R.color.grayText));
                holder.slash.setTextColor(getResources().getColor(R.color.grayText));
                holder.price.setTextColor(getResources().getColor(R.color.grayText));
                holder.border_layout.setBackground(getResources().getDrawable(R.drawable.border));


            }

            holder.title.setText(navDrawerItems.get(position).getTitle());
            holder.subtitle.setText(navDrawerItems.get(position).getDescription());

            holder.title.setTypeface(blacktype);
            holder.gems.setTypeface(blacktype);
            // An empty description hides the subtitle row instead of leaving a blank line.
            if (navDrawerItems.get(position).getDescription().compareTo("") == 0) {
                holder.subtitle.setVisibility(View.GONE);
            } else {
                holder.subtitle.setVisibility(View.VISIBLE);
            }

            if (navDrawerItems.get(position).getDiscount().compareTo("") == 0) {
                holder.discountLayout.setVisibility(View.GONE);
            } else {
                holder.discountLayout.setVisibility(View.VISIBLE);
            }

            // A card is buyable only when its price is non-empty. Prices print with US grouping
            // plus a currency label, so "150000" shows as "150,000 IRT". With discount text, the
            // old price is struck through in grey and newPrice appears beside it; both must parse
            // as int.
            if (navDrawerItems.get(position).getPrice().compareTo("") == 0) {
                holder.buy.setVisibility(View.GONE);
            } else {
                holder.buy.setVisibility(View.VISIBLE);

                if (navDrawerItems.get(position).getDiscount().compareTo("") == 0) {
                    holder.discountLayout.setVisibility(View.GONE);
                    int price = Integer.parseInt(navDrawerItems.get(position).getPrice());
                    holder.price.setText(NumberFormat.getNumberInstance(Locale.US).format(price) + Lang.t(" تومان", " IRT"));
                    holder.newPrice.setVisibility(View.GONE);
                } else {
                    holder.discountLayout.setVisibility(View.VISIBLE);

                    holder.disPercnt.setText(navDrawerItems.get(position).getDiscount());
                    holder.newPrice.setVisibility(View.VISIBLE);
                    int price = Integer.parseInt(navDrawerItems.get(position).getPrice());
                    int newPrice = Integer.parseInt(navDrawerItems.get(position).getNewPrice());
                    holder.price.setText(NumberFormat.getNumberInstance(Locale.US).format(price) + Lang.t(" تومان", " IRT"));
                    holder.price.setTextColor(activity.getResources().getColor(R.color.uvv_gray));
                    holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.newPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(newPrice) + Lang.t(" تومان", " IRT"));
                }
            }


            // Mode 2 never shows the gem badge; other modes show it only when the entry has a gems
            // value.
            if (id == 2) {
                holder.gemLayout.setVisibility(View.GONE);
            }else{
                if (navDrawerItems.get(position).getGems().compareTo("") == 0) {
                    holder.gemLayout.setVisibility(View.GONE);
                } else {
                    holder.gemLayout.setVisibility(View.VISIBLE);
                    holder.gems.setText("" + navDrawerItems.get(position).getGems());

                }
            }



            // A max limit of "0" hides the counter row; otherwise only watch-ads entries show
            // "user / max".
            if (navDrawerItems.get(position).getMaxLimit().compareTo("0") == 0) {
                holder.limits.setVisibility(View.GONE);
            } else {

                if (navDrawerItems.get(position).getType().compareTo("watch-ads") == 0) {
                    holder.limits.setVisibility(View.VISIBLE);
                    holder.maxLimit.setText(navDrawerItems.get(position).getMaxLimit());
                    holder.userLimit.setText(navDrawerItems.get(position).getUserLimit());

                    if (Integer.parseInt(navDrawerItems.get(position).getUserLimit()) < Integer.parseInt(navDrawerItems.get(position).getMaxLimit())) {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));

                        }
                    } else {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                        }
                    }
                } else {
                    holder.limits.setVisibility(View.GONE);
                }
            }

            if (!navDrawerItems.get(position).isUsed()) {
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));

                }
            } else {
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                } else {
                    holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                }
            }


            if (navDrawerItems.get(position).getImage().compareTo("") == 0) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);

                // Square icon sized to 17% of the screen width, truncated: a 1080-pixel-wide
                // screen gives 183 pixels.
                holder.image.getLayoutParams().width = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.17);
                holder.image.getLayoutParams().height = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.17);


                Glide.with(getActivity()).
                        load(navDrawerItems.get(position).getImage()).
                        into(holder.image);

            }


            // Derives the static videoUserLimitInt used by the cool-down: userLimit 2 with
            // maxLimit 5 gives 3. At or above the limit it becomes 0, which makes any later
            // cool-down offset zero.
            if (navDrawerItems.get(position).getType().compareTo("watch-ads") == 0) {

                videoUserLimitInt = Integer.parseInt(navDrawerItems.get(position).getUserLimit());
                Log.d("videoUserLimitInt",videoUserLimitInt+" ---");
                videoUserLimitInt++;
                Log.d("videoUserLimitInt1",videoUserLimitInt+" ---");
                userVideoLimit = Integer.parseInt(navDrawerItems.get(position).getUserLimit());
                maxVideoLimit = Integer.parseInt(navDrawerItems.get(position).getMaxLimit());


                if(userVideoLimit < maxVideoLimit){
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));

                    }
                }else {
                    videoUserLimitInt = 0;
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                    } else {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                    }
                }

                // A stored unlock time still in the future starts a per-second countdown in the
                // gem badge and sets isWait. When the countdown ends, the badge is hidden and taps
                // are allowed again; a time already past clears isWait at bind.
                long now = System.currentTimeMillis();
                long count = AppController.getInstance().getPrefManger().getGemMillisecond() - now;
                Log.d("time ", System.currentTimeMillis() + " - " + count);

                if (count > 0) {
                    holder.gemLayout.setVisibility(View.VISIBLE);
                    isWait = true;
                    holder.coinImg.setVisibility(View.GONE);
                    countDownTimer = new CountDownTimer(count, 1000) {
                        // Each tick rebuilds the label from the remaining milliseconds through
                        // ToReadableString.
                        public void onTick(long millisUntilFinished) {
                            Period period = new Period(millisUntilFinished);
                            holder.gems.setText(ToReadableString(period));
                        }

                        public void onFinish() {
                            isWait = false;
                            holder.coinImg.setVisibility(View.VISIBLE);
                            holder.gemLayout.setVisibility(View.GONE);
                            holder.gems.setText("" + navDrawerItems.get(position).getGems());

                        }
                    }.start();
                } else {
                    isWait = false;
                }

            }


            // Dispatches on the entry type. Watch-ads needs userLimit below maxLimit and no
            // running cool-down. When the stored block flag is 1, a lookup that reported IR or IN
            // shows the block dialog instead of an ad. Spinner sets resumeData so returning
            // refetches the list.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (navDrawerItems.get(position).getType().compareTo("watch-ads") == 0) {
                        if (Integer.parseInt(navDrawerItems.get(position).getUserLimit()) < Integer.parseInt(navDrawerItems.get(position).getMaxLimit())) {
                            if (isWait) {
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                    Toasty.info(getActivity(), Lang.t("بعد از زمان باقی مانده می توانید دوباره ویدیو تبلیغاتی ببینید", "You can watch another ad once the timer runs out")).show();
                                else
                                    Toasty.info(getActivity(), "After the remaining time, you can watch the ad video again").show();

                            } else {

                                if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                                    if (!isIpBlock) {
                                        runVideo(adSource);
                                    } else {
                                        showDialog(getString(R.string.ipblock));
                                    }
                                } else {
                                    runVideo(adSource);
                                }

                            }
                        } else {

                            // Reached when the daily count has hit the maximum, independent of the
                            // cool-down.
                            Toasty.info(getActivity(), R.string.limitvideoreach).show();

                        }
                    } else if (navDrawerItems.get(position).getType().compareTo("spinner") == 0) {
                        resumeData = true;
                        Intent intent = new Intent(getActivity(), SpinerActivity.class);
                        startActivity(intent);
                    } else if (navDrawerItems.get(position).getType().compareTo("first-buy") == 0) {

                        try {
                            // On myket and bazar the in-app billing flow is used. Elsewhere,
                            // Persian-language users get a choice dialog when BTC pay is supported
                            // and the plain link otherwise, and other users go to the BTC pay
                            // link. Any exception on these paths falls back to opening the plain
                            // link in a custom tab.
                            if (ServerUrls.Market.compareTo("myket") == 0 || ServerUrls.Market.compareTo("bazar") == 0) {
                                try {
                                    launchMarketPurchase(
                                            navDrawerItems.get(position).getSku(),
                                            navDrawerItems.get(position).getId()
                                    );
                                } catch (Exception ex) {
                                    // Exceptions from starting the billing flow are logged and
                                    // swallowed here, so the outer browser fallback does not run
                                    // on market builds.
                                    Log.d("Error purchase flow", "Another async operation in progress.");

                                }
                            } else {
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    if (navDrawerItems.get(position).isBtcPaySupport()) {
                                        new BuyGemDialog(getActivity(), navDrawerItems.get(position).getLink(), navDrawerItems.get(position).getLinkBtcPay()).show();
                                    } else {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navDrawerItems.get(position).getLink()));
                                        getActivity().startActivity(i);
                                    }
                                } else {
                                    // Non-Persian users are sent to the BTC pay link whether or
                                    // not the entry reports BTC pay support.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navDrawerItems.get(position).getLinkBtcPay()));
                                    getActivity().startActivity(i);
                                }
                            }

                        } catch (Exception e) {
                            CustomTabs.openTab(getActivity(), navDrawerItems.get(position).getLink());

                        }

                    } else if (navDrawerItems.get(position).getType().compareTo("buy-gem") == 0) {
                        // The purchase attempt is tracked with the entry title and market before
                        // any payment path starts.
                        AdTraceEvent event = new AdTraceEvent("ADTRACE_EVENT_TOKEN");
                        event.addEventParameter("title", navDrawerItems.get(position).getTitle());
                        event.addEventParameter("market", ServerUrls.Market);
                        AdTrace.trackEvent(event);
                        try {
                            if (ServerUrls.Market.compareTo("myket") == 0 || ServerUrls.Market.compareTo("bazar") == 0) {
                                try {
                                    launchMarketPurchase(
                                            navDrawerItems.get(position).getSku(),
                                            navDrawerItems.get(position).getId()
                                    );
                                } catch (Exception ex) {
                                    Log.d("Error purchase flow", "Another async operation in progress.");

                                }
                            } else {
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    if (navDrawerItems.get(position).isBtcPaySupport()) {
                                        new BuyGemDialog(getActivity(), navDrawerItems.get(position).getLink(), navDrawerItems.get(position).getLinkBtcPay()).show();
                                    } else {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navDrawerItems.get(position).getLink()));
                                        getActivity().startActivity(i);
                                    }
                                } else {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(navDrawerItems.get(position).getLinkBtcPay()));
                                    getActivity().startActivity(i);
                                }
                            }


                        } catch (Exception e) {
                            CustomTabs.openTab(getActivity(), navDrawerItems.get(position).getLink());


                        }

                    } else if (navDrawerItems.get(position).getType().compareTo("hourly-vote") == 0 || navDrawerItems.get(position).getType().compareTo("daily-vote") == 0) {
                        // Vote entries only explain themselves in a help dialog built from the
                        // title, dialog text and image.
                        new GemVoteHelpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage()).show();

                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-like") == 0) {
                        // Power-up and contest entries open PowerUpDialog with the entry's id,
                        // type, gems and used state; the video and referral kinds also pass
                        // powerUpTotalDaysLeft.
                        new PowerUpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText()
                                , navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed()).show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-review") == 0) {
                        new PowerUpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText()
                                , navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed()).show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-video") == 0) {
                        new PowerUpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText()
                                , navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed(), navDrawerItems.get(position).getPowerUpTotalDaysLeft()).show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-referral") == 0) {
                        new PowerUpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText()
                                , navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed(), navDrawerItems.get(position).getPowerUpTotalDaysLeft()).show();
                    } else if (navDrawerItems.get(position).getType().compareTo("weekly-votes-contest") == 0) {
                        new PowerUpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText()
                                , navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed()).show();
                    } else if (navDrawerItems.get(position).getType().compareTo("weekly-hourly-votes-contest") == 0) {
                        new PowerUpDialog(getActivity(), navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText()
                                , navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed()).show();
                    } else if (navDrawerItems.get(position).getType().compareTo("vip-subscription") == 0) {
                        // VIP subscription opens the purchase dialog with its boolean option set
                        // to false.
                        new BuyVipDialog(getActivity(), false).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // Card count follows the list passed in; refetches build a new adapter rather than
            // mutating this one.
            return navDrawerItems.size();
        }


        /**
         * Looks up each row view once per holder; onBindViewHolder touches all of them, so both
         * language layouts must define every id.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, subtitle, userLimit, maxLimit, parantez1, parantez2, price, newPrice, disPercnt, gems, slash;
            public CardView cardLayout;
            public ImageView image, coinImg;
            RelativeLayout buy;
            LinearLayout limits, gemLayout, discountLayout, border_layout;


            public MyViewHolder(View view) {
                super(view);

                title = (TextView) view.findViewById(R.id.title);
                subtitle = (TextView) view.findViewById(R.id.subtitle);
                userLimit = (TextView) view.findViewById(R.id.userLimit);
                maxLimit = (TextView) view.findViewById(R.id.maxLimit);
                cardLayout = (CardView) view.findViewById(R.id.cardLayout);
                image = (ImageView) view.findViewById(R.id.image);
                parantez1 = (TextView) view.findViewById(R.id.parantez1);
                parantez2 = (TextView) view.findViewById(R.id.parantez2);
                price = (TextView) view.findViewById(R.id.price);
                newPrice = (TextView) view.findViewById(R.id.newprice);
                disPercnt = (TextView) view.findViewById(R.id.disPercnt);
                gems = (TextView) view.findViewById(R.id.gems);
                slash = (TextView) view.findViewById(R.id.slash);
                coinImg = (ImageView) view.findViewById(R.id.coinImg);


                limits = (LinearLayout) view.findViewById(R.id.limits);
                gemLayout = (LinearLayout) view.findViewById(R.id.gemLayout);
                border_layout = (LinearLayout) view.findViewById(R.id.border_layout);
                discountLayout = (LinearLayout) view.findViewById(R.id.discountLayout);

                buy = (RelativeLayout) view.findViewById(R.id.buy);

            }
        }
    }

    /**
     * Lets the user choose between the rial payment link and the BTC pay link. Each choice opens
     * its link with ACTION_VIEW through the enclosing fragment's activity and then closes the
     * dialog.
     */
    public class BuyGemDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        String rialText, btcText;
        Button cancel, ok;
        private TextView minprice, maxprice;

        RadioButton radioFarsi, radioEnglish;
        Resources res;
        Configuration newConfig;
        Locale locale;

        RelativeLayout btc, rial;


        public BuyGemDialog(Activity a, String rialText, String btcText) {
            super(a);
            this.c = a;
            this.btcText = btcText;
            this.rialText = rialText;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title bar is removed before setContentView, as Android requires window features
            // to be requested first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_chooselink);

            btc = (RelativeLayout) findViewById(R.id.btc);
            rial = (RelativeLayout) findViewById(R.id.rial);

            rial.setOnClickListener(this);
            btc.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rial: {

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rialText));
                    getActivity().startActivity(i);
                    dismiss();
                    break;
                }

                case R.id.btc: {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(btcText));
                    getActivity().startActivity(i);
                    dismiss();
                    break;
                }
            }

        }


    }


    /**
     * Shows an HTML-formatted message with a single OK button. It first asks the server for the
     * next ad source through getNextVideo, so that a failed video attempt can switch networks
     * before the next tap.
     */
    public void showDialog(String msg) {
        getNextVideo(adSource);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();


        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button positiveButton = (Button) alertDialog.findViewById(android.R.id.button1);
        Button negativeButton = (Button) alertDialog.findViewById(android.R.id.button2);
        // Styling happens after show because the dialog's views exist only once it is displayed.
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        positiveButton.setTextSize(19);

        // Regular face for the message body, loaded from the bundled assets on each call.
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/isans.ttf");

        textView.setTypeface(face);
    }

    /**
     * Closes a progress dialog left open while another screen was on top, and refetches once when
     * the spinner screen was opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        long count = AppController.getInstance().getPrefManger().getMillisecond() - now;
        Log.d("time ", System.currentTimeMillis() + " - " + count);

        customProgressDialog.dismiss();

        if (resumeData) {
            getData();
            resumeData = false;
        }
    }

    /**
     * Poll counter shared by both runVideo loops and reset to 0 on each of their exits.
     */
    int timeCount = 0;


    /**
     * Reports a finished rewarded video to the server, sending the network name as adsSource.
     * Status 200 shows the reward toast and refetches the list, which refreshes limits and
     * balances; for Chartboost the GemsActivity pager is moved to page 0 and back to page 1 to
     * rebuild the page. Server errors with a JSON body show status_text for 400 or 409, an
     * unreadable body shows a generic warning, and other failures are only logged.
     */
    private void watchVideo(String source) {

        String url;
        url = ServerUrls.URL + "gem/watch-video";

        Log.d("rollurl", url);
        StringRequest jsonReq = new StringRequest(Request.Method.POST,

                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see data", response.toString());
                if (response.toString().compareTo("[{}]") == 0) {

                } else {
                    try {
                        JSONObject jsonobj = new JSONObject(response);
                        // The body must be JSON with an integer status; anything else is caught
                        // and only logged, with no toast.
                        if (jsonobj.getInt("status") == 200) {

                            Toasty.success(getActivity(), R.string.seevideoreward).show();
                            customProgressDialog.dismiss();
                            getData();
                            if (source.compareTo("chartboost") == 0 || source.compareTo("chartboostt") == 0) {
                                GemsActivity.mPager.setCurrentItem(0, true);
                                GemsActivity.mPager.setCurrentItem(1, true);
                            }
                        } else {
                            Toasty.error(getActivity(), R.string.seevideonotok).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                // Only server errors that carry a body are decoded; timeouts and connection
                // failures fall through silently.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data


                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // getInt accepts a numeric status; a status that cannot be read as an int
                        // throws and ends in the generic warning.
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {

                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                        }

                        Log.d("errorre", res.toString() + " -");

                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST " + source);
                params.put("adsSource", source);

                return checkParams(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The reward is tied to the logged-in user's token, without the app-token fallback
                // used for list fetches.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Replaces null values with empty strings so every posted key carries a value. Putting an
     * existing key back is not a structural change to a HashMap, so the loop over entrySet can
     * keep going.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


    /**
     * Asks the public ip-api geolocation service for the country of the current public IP and sets
     * isIpBlock for IR or IN. A failed request resets it to false, and a response without
     * countryCode leaves the previous value unchanged.
     */
    private void getIpFrom() {

        String url = "http://ip-api.com/json";

        Log.d("ipapi", url);
        final JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see ip api", response.toString());

                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {
                            try {
                                if (response.getString("countryCode").compareTo("IR") == 0 || response.getString("countryCode").compareTo("IN") == 0) {
                                    isIpBlock = true;
                                } else {
                                    isIpBlock = false;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                isIpBlock = false;

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }


    /**
     * Posts a myket purchase token, the sku and the gem id so the server can credit the purchase.
     * Status 200 restarts GemsActivity and finishes the current activity so all tabs reload; other
     * statuses show a failure toast. Error handling matches watchVideo.
     */
    private void sendGemToServer(String purchaseToken, String skuId, String gemId) {
        String url = ServerUrls.URL + "gem/buy-gem-myket";

        Log.d("gemmyket", url);
        StringRequest jsonReq = new StringRequest(Request.Method.POST,

                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("gemmyket", response.toString());
                if (response.toString().compareTo("[{}]") == 0) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 200) {

                            Toasty.success(
                                    getActivity(),
                                    Lang.t("خرید شما با موفقیت انجام شد", "Your purchase completed")
                            ).show();
                            // A fresh GemsActivity replaces the current one, so every tab
                            // refetches its balances after the purchase.
                            Intent intent = new Intent((getActivity()), GemsActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Toasty.error(
                                    getActivity(),
                                    Lang.t("خرید شما کامل نشد", "Your purchase did not complete")
                            )
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data


                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {

                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                        }

                        Log.d("errorre", res.toString() + " -");

                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                Log.d("gemmyket", "SEND POST " + gemId + " -" + skuId);
                // Null ids or tokens reach the server as empty strings through checkParams.
                params.put("gemId", gemId);
                params.put("skuId", skuId);
                params.put("token", purchaseToken);

                return checkParams(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Same flow as sendGemToServer but posts to the bazar endpoint under its own log tag.
     */
    private void sendGemToServerBazar(String purchaseToken, String skuId, String gemId) {
        String url = ServerUrls.URL + "gem/buy-gem-bazar";
        Log.d("gembazar", url);
        StringRequest jsonReq = new StringRequest(Request.Method.POST,

                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("gembazar", response.toString());
                if (response.toString().compareTo("[{}]") == 0) {

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 200) {

                            Toasty.success(
                                    getActivity(),
                                    Lang.t("خرید شما با موفقیت انجام شد", "Your purchase completed")
                            ).show();
                            Intent intent = new Intent((getActivity()), GemsActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Toasty.error(
                                    getActivity(),
                                    Lang.t("خرید شما کامل نشد", "Your purchase did not complete")
                            )
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data


                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {

                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                        }

                        Log.d("errorre", res.toString() + " -");

                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to register url
                Map<String, String> params = new HashMap<String, String>();
                Log.d("gembazar", "SEND POST " + gemId + " -" + skuId);
                params.put("gemId", gemId);
                params.put("skuId", skuId);
                params.put("token", purchaseToken);

                return checkParams(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Cancels the countdown so it stops writing into card views that are about to be released.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Releases billing after the fragment is destroyed; the null left behind makes
     * launchMarketPurchase show its not-ready toast.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (marketBilling != null) {
            marketBilling.destroy();
            marketBilling = null;
        }
    }


    /**
     * Asks the server which network to use for the next gem video and prepares it, mirroring the
     * per-network setup in getData. Differences here are that "chartboostt" is accepted and that
     * dismissing a Chartboost ad re-caches it. A request or parse failure keeps the current
     * adSource.
     */
    private void getNextVideo(String source) {
        String url;

        // The current source and the version code go along with the fixed gemVideo source name.
        url = ServerUrls.URL + "users/next-ads/?source=gemVideo&adsSource=" + source + "&versionCode=" + versioncode;

        final JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("nextresponse", response.toString() + " -");

                        try {
                            JSONObject jobject = response.getJSONObject("content");
                            // The reply's source replaces the fragment-wide adSource, so the next
                            // watch-ads tap uses it.
                            adSource = AdsCompatHelper.resolveAdsSource(jobject.getString("adsSource"));

                            if (adSource.compareTo("admob") == 0) {
                                loadRewardedGemAd();
                            } else if (adSource.compareTo("tapsell") == 0) {
                                TapsellAds.preloadRewarded(getActivity(), TapsellAds.rewardedZone());
                            } else if (adSource.compareTo("chartboost") == 0 || adSource.compareTo("chartboostt") == 0) {
                                Mediation mediation = new Mediation(
                                        /* Mediation Partner Name */"Mediation",
                                        /* Mediation Sdk Version String */"1.0.0",
                                        /* Adapter version with Mediation Partner */"1.0.0.1");
                                chartboostRewarded = new Rewarded("location", new RewardedCallback() {
                                    @Override
                                    public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                        completeChartboost = true;
                                    }

                                    @Override
                                    public void onAdRequestedToShow(ShowEvent showEvent) {

                                    }

                                    @Override
                                    public void onAdClicked(ClickEvent clickEvent, ClickError clickError) {
                                    }

                                    @Override
                                    public void onAdShown(ShowEvent showEvent, ShowError showError) {

                                    }

                                    @Override
                                    public void onImpressionRecorded(ImpressionEvent impressionEvent) {

                                    }

                                    @Override
                                    public void onRewardEarned(RewardEvent rewardEvent) {
                                        isWait = true;
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = new Date();
                                        try {
                                            date = format.parse(getDateTime());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        long millisecond = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                        AppController.getInstance().getPrefManger().setGemMillisecond(millisecond);
                                        long now = System.currentTimeMillis();
                                        long count = millisecond - now;
                                        Log.d("time ", System.currentTimeMillis() + " - " + count);
                                        watchVideo(adSource);
                                    }

                                    @Override
                                    public void onAdDismiss(DismissEvent dismissEvent) {
                                        // Re-caching on dismiss lets onAdLoaded raise
                                        // completeChartboost again for the next attempt.
                                        if (chartboostRewarded != null)
                                            chartboostRewarded.cache();

                                    }

                                    @Override
                                    public void onAdExpired(ExpirationEvent expirationEvent) {


                                    }


                                }, mediation);
                                // Caching starts immediately so the new placement can be ready
                                // before the next tap.
                                chartboostRewarded.cache();
                            } else if (adSource.compareTo("unityAd") == 0) {
                            } else if (adSource.compareTo("adColony") == 0) {


                                listener = new AdColonyInterstitialListener() {
                                    @Override
                                    public void onRequestFilled(AdColonyInterstitial ad) {
                                        adColony = ad;
                                        isAdColonyAd = true;
                                        Log.d("tagg", "onRequestFilled");
                                    }

                                    @Override
                                    public void onRequestNotFilled(AdColonyZone zone) {
                                        Log.d("tagg", "onRequestNotFilled");
                                    }

                                    @Override
                                    public void onOpened(AdColonyInterstitial ad) {
                                        Log.d("tagg", "onOpened");
                                    }

                                    @Override
                                    public void onExpiring(AdColonyInterstitial ad) {
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                        Log.d("tagg", "onExpiring");
                                    }
                                };
                                // As in getData, a still-valid cached AdColony ad is reused
                                // instead of requesting another.
                                if (adColony == null || adColony.isExpired()) {
                                    AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                } else {
                                    isAdColonyAd = true;
                                }

                                AdColony.setRewardListener(new AdColonyRewardListener() {
                                    @Override
                                    public void onReward(AdColonyReward reward) {
                                        Log.d("adcolonyreward", reward.getRewardName() + " - " + reward.getZoneID());
                                        watchVideo(adSource);
                                        isWait = true;

                                        isVideoLoad = false;
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = new Date();
                                        try {
                                            date = format.parse(getDateTime());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() + " - " + videoUserLimitInt);
                                        // Same 150 multiplier as the AdColony reward in getData,
                                        // longer than the 100 used for the other networks.
                                        long millisecond = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 150 * videoUserLimitInt);
                                        AppController.getInstance().getPrefManger().setGemMillisecond(millisecond);
                                        long now = System.currentTimeMillis();
                                        long count = millisecond - now;
                                        Log.d("time ", System.currentTimeMillis() + " - " + count);

                                    }
                                });
                            } else if (adSource.compareTo("vungle") == 0) {
                                // Loads directly when Vungle is initialized, otherwise initializes
                                // first and loads from onSuccess.
                                if (Vungle.isInitialized()) {

                                    Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                        @Override
                                        public void onAdLoad(String id) {


                                        }

                                        @Override
                                        public void onError(String s, VungleException exception) {

                                        }
                                    });


                                } else {
                                    Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), getActivity(), new InitCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("vungle", "success ");
                                            Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                @Override
                                                public void onAdLoad(String id) {

                                                    isVungle = true;
                                                }

                                                @Override
                                                public void onError(String s, VungleException exception) {
                                                    Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(VungleException exception) {

                                        }

                                        @Override
                                        public void onAutoCacheAdAvailable(String placementId) {
                                            Log.d("cache vungle", placementId + " ");
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header rules as getData: the user token when logged in, the app token
                // otherwise, and the app language.
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    Log.d("usertoken", "using user token");
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }


}
