/*
 * Shows the coin-earning screen: a list of ways to earn coins, plus payment for rewarded video ads
 * the user watches. When the fragment becomes visible to a logged-in user, setUserVisibleHint
 * starts a country lookup through getIpFrom and calls getData. getData splits the "content" array
 * into a daily streak card, the user's balance, and Reward rows that the inner PointRewardAdapter
 * binds and routes on tap. After each load, the ad network named by the shared adSource field is
 * preloaded; a video tap starts runVideo, which polls once a second until that network has an ad
 * or gives up. A finished ad stores a cooldown end time in preferences, reports to watchVideo and
 * reloads through getData, while static flags (isWait, videoUserLimitInt, resumeData) and
 * goingToMarket carry state between rows, ad callbacks and onResume.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.TapsellAds;
import app.prinenix.model.Achievement;
import app.prinenix.model.Reward;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.InviteFriends;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.activity.Signup;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.activity.WithdrawActivity;
import app.prinenix.view.adapter.AchievementAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.InstaDialog;
import app.prinenix.view.dialog.JoinDialog;
import app.prinenix.view.dialog.MessageShow;
import app.prinenix.view.dialog.PishbiniHelpDialog;
import app.prinenix.view.dialog.RankHelpDialog;
import app.prinenix.view.dialog.ReadNewsDialog;
import app.prinenix.view.dialog.ReviewHelpDialog;
import app.prinenix.view.dialog.TelegramDialog;
import app.prinenix.view.dialog.TwitterDialog;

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
import com.developer.spoti.vspoti.VSpotView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import es.dmoral.toasty.Toasty;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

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
 * Keeps every view reference as a field because the server responses, the ad callbacks and the
 * adapter's click handlers all update the same cards after onCreateView has returned. Data loading
 * is driven from setUserVisibleHint and onResume rather than from onCreateView.
 */
public class AirDropFragmentNew extends Fragment {

    CardView cardLogout,cardVideo,cardInvite,cardRate,cardReview,cardSupport,cardTelegram,cardInsta,card_daily,cardRank,cardPishbini,cardTodayReward,cardPredict;
    RelativeLayout dailyLayout, todayLayout;
    TextView usernamewallet, dailyTitle;
    RecyclerView recyclerView;
    LinearLayout withdraw,helpLayout,rankLayout;
    View view;
    private ArrayList<Reward> rewardList;
    private Typeface blacktype,fatype;
    CustomProgressDialog customProgressDialog;
    TextView firstText,secondText,thirdText,fourthText,fifthText,headerBalance;
    ImageView firstDone,secondDone,thirdDone,fourthDone,fifthDone,headrIcon;
    Configuration newConfig;
    Locale locale;
    Resources res;
    /**
     * Set only after a store intent was started while the rate reward was still unclaimed.
     * onResume reads it on the way back, calls setRateUs once and clears it, so a failed launch or
     * an already claimed reward never posts to the server.
     */
    boolean goingToMarket=false;
    /**
     * Last "userReachedGift" value seen in getData, compared with "false" by launchMarket and
     * launchMyket. The empty default, or "true", means returning from the store posts nothing.
     */
    private String userMarketReachedGift="";
    /**
     * Static so the gems row can set it before starting GemsActivity. onResume reloads the rewards
     * list while it is true and then resets it, giving one refresh per return.
     */
    public static boolean resumeData=false;
    private int countVideo=0;
    /**
     * Filled from the "daily" item. dayInRows (0 to 5) picks how many streak days show a done
     * mark, and hasRollCalled (0 or 1) decides whether tapping the today card calls setRollCall or
     * only shows a toast.
     */
    private int dayInRows, hasRollCalled;
    /**
     * timeCount counts one-second polls in runVideo; every exit path, whether an ad is shown or
     * the wait is given up, resets it to 0 so the next attempt starts a fresh count.
     * userVideoLimit and maxVideoLimit hold the last bound video row's used and allowed counts.
     */
    int userVideoLimit,maxVideoLimit,timeCount=0;
    int userNewsLimit,maxNewsLimit;
    /**
     * Cooldown multiplier read by every reward callback. onBindViewHolder sets it to the video
     * row's used count plus one, or to 0 once the daily limit is reached; being static, the last
     * bound video row decides it.
     */
    public static int videoUserLimitInt=0;
    ImageView videoImg,instaImg,telegramImg,rankImg,reviewImg,predictImg,pishbiniImg,inviteImage,rateImg,supportImg,supportCoinImage,inviteCoinImage,videoCoinImage,
            dailyInfo;
    TextView timeVideoText,rankSub,rankCoinText,rankTitle,instaTitle,telegramSub,instaCoinText,instaSub,instaStatus,rateSubTitle,rateCoinText,pishbiniUserLimit,pishbiniSubtitle,
            pishbiniMaxLimit,pishbiniCoinText,predictSubtitle,reviewTitle,reviewCoinText,reviewSub,pishbiniTitle,supportCoinText,supportSubTitle,inviteTitle,inviteSub,
            inviteCoinText,videoTitle,videoSubtitle,videoUserLimit,videoMaxLimit,rateTitle,rateUserLimit,rateMaxLimit,supportTitle,telegramTitle,telegramCoinText,telegramStatus,
            day1,day2,day3,day4,day5,videoCoinText;
    String videoCoin="";
    /**
     * Loaded rewarded ad for the "admob" source. Load callbacks set it on success and null it on
     * failure, and runVideo shows it only when it is non-null.
     */
    private RewardedAd mRewardedAd;
    private boolean isRewarded=false,isApplovin=false;
    private boolean isStartAd=false;
    /**
     * Current ad network key. It starts as "unityAd", is overwritten by any reward item carrying
     * "adsSource" in getData and by getNextVideo, and is what video taps pass to runVideo and
     * reward callbacks pass to watchVideo.
     */
    private String adSource="unityAd";
    /**
     * Polling task and handler for runVideo. Each call creates a new pair, so removeCallbacks only
     * reaches the pair from the latest call.
     */
    private Runnable runnable;
    private Handler handler;
    /**
     * isIpBlock comes from getIpFrom: true for the two listed country codes, false for any other
     * code or a failed lookup. It only matters when the ip-block preference equals 1.
     */
    private boolean isApplovinReward=false,isVungle=false,isIpBlock;
    /**
     * True while a video cooldown is running. Reward callbacks set it, and so does
     * onBindViewHolder when a stored end time lies ahead; it is cleared when the countdown
     * finishes or none is pending. Video taps are refused while it is true.
     */
    public static boolean isWait;
    /**
     * AdColony request listener built in getData or getNextVideo. runVideo's give-up path and the
     * onExpiring callback reuse it to request again.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Static so a filled AdColony ad survives across fragment instances. getData and getNextVideo
     * mark it ready without a new request while adColony.isExpired() is false.
     */
    public static AdColonyInterstitial adColony;
    /**
     * Raised when AdColony fills a request or a cached ad is reused; runVideo clears it right
     * before showing.
     */
    private boolean isAdColonyAd = false;
    NestedScrollView scrollable;
    private RewardedAd admobRewardedAd;
    /**
     * completeChartboost is raised by the Chartboost onAdLoaded callback and lowered by runVideo
     * just before show(), so each cache allows one show.
     */
    private boolean completeChartboost=false,isVungleReward=false,isVideoLoad;
    /**
     * Rewarded placement created in getData or getNextVideo when the source is chartboost.
     * runVideo calls cache() and show() on it, so for that source one of those two methods must
     * have run first.
     */
    Rewarded chartboostRewarded;

    /**
     * Achievements grid state. The list is created once in onCreateView, refilled in place by
     * getData or loadSampleAchievements, and handed to the adapter through updateAchievements. The
     * section and the adapter stay null when the layout lacks those views.
     */
    private RecyclerView achievementsRecycler;
    private AchievementAdapter achievementAdapter;
    private ArrayList<Achievement> achievementList;
    private LinearLayout achievementsSection;
    private TextView achievementsTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the Persian or the English layout according to the stored language and binds every
     * card. Both layouts therefore need all the ids looked up here, because apart from the
     * achievements views the fields are used without null checks. No data is loaded here; it
     * arrives later through setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Any language value other than exactly "fa" selects the English layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            view = inflater.inflate(R.layout.fragment_airdrop2, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_airdrop_en, container, false);
        }
       cd = new ConnectionDetector(getContext());
        // Regular font reused by the guided tours in setUserVisibleHint, showPriceHelp and
        // showWithdrawHelp.
        fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        dailyLayout = (RelativeLayout) view.findViewById(R.id.daily_layout);
        withdraw = (LinearLayout) view.findViewById(R.id.withdrawLayout);
        helpLayout = (LinearLayout) view.findViewById(R.id.helpLayout);
        headerBalance = (TextView) view.findViewById(R.id.name);
        cardLogout = (CardView) view.findViewById(R.id.card_logout);
        cardTodayReward = (CardView) view.findViewById(R.id.cardTodayReward);
        todayLayout = (RelativeLayout) view.findViewById(R.id.todayLayout);
        card_daily = (CardView) view.findViewById(R.id.card_daily);
        headrIcon = (ImageView) view.findViewById(R.id.icon);
        firstDone = (ImageView) view.findViewById(R.id.firstDone);
        secondDone = (ImageView) view.findViewById(R.id.secondDone);
        thirdDone = (ImageView) view.findViewById(R.id.thirdDone);
        fourthDone = (ImageView) view.findViewById(R.id.fourthDone);
        fifthDone = (ImageView) view.findViewById(R.id.fifthDone);
        firstText = (TextView) view.findViewById(R.id.firstText);
        secondText = (TextView) view.findViewById(R.id.secondText);
        thirdText = (TextView) view.findViewById(R.id.thirdText);
        fourthText = (TextView) view.findViewById(R.id.fourthText);
        fifthText = (TextView) view.findViewById(R.id.fifthText);
        dailyTitle = (TextView) view.findViewById(R.id.daily_title);
        dailyInfo = (ImageView) view.findViewById(R.id.dailyInfo);
        scrollable = (NestedScrollView) view.findViewById(R.id.scrollable);
        rankLayout = (LinearLayout) view.findViewById(R.id.rankLayout);
        usernamewallet = (TextView) view.findViewById(R.id.usernamewallet);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Initialize achievements components
        achievementsSection = (LinearLayout) view.findViewById(R.id.achievements_section);
        achievementsTitle = (TextView) view.findViewById(R.id.achievements_title);
        achievementsRecycler = (RecyclerView) view.findViewById(R.id.achievements_recycler);

        // Initialize achievements list
        achievementList = new ArrayList<>();

        // Setup achievements recycler view
        if (achievementsRecycler != null) {
            // Tapping an unlocked achievement shows a success toast with its title; a locked one
            // shows its description instead. The getActivity() check avoids building a toast after
            // the fragment is detached.
            achievementAdapter = new AchievementAdapter(getActivity(), achievementList, achievement -> {
                // Handle achievement click
                if (getActivity() != null) {
                    if (achievement.isUnlocked()) {
                        Toasty.success(getActivity(), getString(R.string.achievement_unlocked_message) + ": " + achievement.getTitle()).show();
                    } else {
                        Toasty.info(getActivity(), achievement.getDescription()).show();
                    }
                }
            });
            // A grid with span count 1 lays the items out as a single vertical column.
            achievementsRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            achievementsRecycler.setAdapter(achievementAdapter);
        }
        //See videos
        cardVideo = (CardView) view.findViewById(R.id.card_video);
        videoCoinImage = (ImageView) view.findViewById(R.id.videoCoinImg);
        videoCoinText = (TextView) view.findViewById(R.id.videoCoinText);
        videoTitle = (TextView) view.findViewById(R.id.videoTitle);
        videoSubtitle = (TextView) view.findViewById(R.id.videoSubtitle);
        videoUserLimit = (TextView) view.findViewById(R.id.videoUserLimit);
        videoMaxLimit = (TextView) view.findViewById(R.id.videoMaxLimit);
        videoImg = (ImageView) view.findViewById(R.id.videoImg);
        timeVideoText = (TextView) view.findViewById(R.id.timeVideoText);


        cardInvite = (CardView) view.findViewById(R.id.cardInvite);
        inviteTitle = (TextView) view.findViewById(R.id.inviteTitle);
        inviteSub = (TextView) view.findViewById(R.id.inviteSub);
        inviteCoinText = (TextView) view.findViewById(R.id.inviteCoinText);
        inviteImage = (ImageView) view.findViewById(R.id.inviteImg);



        //Read news
        cardRate = (CardView) view.findViewById(R.id.cardRate);
        rateTitle = (TextView) view.findViewById(R.id.newsTitle);
        rateSubTitle = (TextView) view.findViewById(R.id.rateSubTitle);
        rateCoinText = (TextView) view.findViewById(R.id.rateCoinText);
        rateImg = (ImageView) view.findViewById(R.id.rateImg);
        rateMaxLimit = (TextView) view.findViewById(R.id.rateMaxLimit);
        rateUserLimit = (TextView) view.findViewById(R.id.rateUserLimit);
        // Lottie loading animation. It is hidden when getData answers or fails, or straight away
        // for a logged-out user.
        progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);


        cardSupport = (CardView) view.findViewById(R.id.cardSupport);
        supportCoinText = (TextView) view.findViewById(R.id.supportCoinText);
        supportImg = (ImageView) view.findViewById(R.id.supportImg);
        supportTitle = (TextView) view.findViewById(R.id.supportTitle);
        supportSubTitle = (TextView) view.findViewById(R.id.supportSubTitle);



        //Telegram
        cardTelegram = (CardView) view.findViewById(R.id.cardTelegram);
        telegramImg = (ImageView) view.findViewById(R.id.telegramImg);
        telegramTitle = (TextView) view.findViewById(R.id.telegramTitle);
        telegramCoinText = (TextView) view.findViewById(R.id.telegramCoinText);
        telegramSub = (TextView) view.findViewById(R.id.telegramSub);
        telegramStatus = (TextView) view.findViewById(R.id.telStatus);




        //Instagram
        cardInsta = (CardView) view.findViewById(R.id.cardInsta);
        instaImg = (ImageView) view.findViewById(R.id.instaImg);
        instaTitle = (TextView) view.findViewById(R.id.instaTitle);
        instaCoinText = (TextView) view.findViewById(R.id.instaCoinText);
        instaSub = (TextView) view.findViewById(R.id.instaSub);
        instaStatus = (TextView) view.findViewById(R.id.instaStatus);

        //Rank
        cardRank = (CardView) view.findViewById(R.id.cardRank);
        rankImg = (ImageView) view.findViewById(R.id.rankImg);
        rankTitle = (TextView) view.findViewById(R.id.rankTitle);
        rankCoinText = (TextView) view.findViewById(R.id.rankCoinText);
        rankSub = (TextView) view.findViewById(R.id.rankSubTitle);

        //Review
        cardReview = (CardView) view.findViewById(R.id.cardReview);
        reviewImg = (ImageView) view.findViewById(R.id.reviewImg);
        reviewTitle = (TextView) view.findViewById(R.id.reviewTitle);
        reviewCoinText = (TextView) view.findViewById(R.id.reviewCoinText);
        reviewSub = (TextView) view.findViewById(R.id.reviewSubTitle);

        //Daily
        day1 = (TextView) view.findViewById(R.id.day1);
        day2 = (TextView) view.findViewById(R.id.day2);
        day3 = (TextView) view.findViewById(R.id.day3);
        day4 = (TextView) view.findViewById(R.id.day4);
        day5 = (TextView) view.findViewById(R.id.day5);

        //Pishbini
        cardPishbini = (CardView) view.findViewById(R.id.card_pishbini);
        pishbiniImg = (ImageView) view.findViewById(R.id.pishbiniImg);
        pishbiniTitle = (TextView) view.findViewById(R.id.pishbiniTitle);
        pishbiniUserLimit = (TextView) view.findViewById(R.id.pishbiniUserLimit);
        pishbiniSubtitle = (TextView) view.findViewById(R.id.pishbiniSubtitle);
        pishbiniMaxLimit = (TextView) view.findViewById(R.id.pishbiniMaxLimit);
        pishbiniCoinText = (TextView) view.findViewById(R.id.pishbiniCoinText);

        // Dark mode puts the daily card on the primary color with white labels; light mode uses a
        // white card with gray text. Reward rows repeat the same split in onBindViewHolder.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_daily.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            day1.setTextColor(getResources().getColor(R.color.white));
            day2.setTextColor(getResources().getColor(R.color.white));
            day3.setTextColor(getResources().getColor(R.color.white));
            day4.setTextColor(getResources().getColor(R.color.white));
            day5.setTextColor(getResources().getColor(R.color.white));
            firstText.setTextColor(getResources().getColor(R.color.white));
            secondText.setTextColor(getResources().getColor(R.color.white));
            thirdText.setTextColor(getResources().getColor(R.color.white));
            fourthText.setTextColor(getResources().getColor(R.color.white));
            fifthText.setTextColor(getResources().getColor(R.color.white));
            dailyTitle.setTextColor(getResources().getColor(R.color.white));

        }else{
            card_daily.setCardBackgroundColor(getResources().getColor(R.color.white));
            day1.setTextColor(getResources().getColor(R.color.grayText));
            day2.setTextColor(getResources().getColor(R.color.grayText));
            day3.setTextColor(getResources().getColor(R.color.grayText));
            day4.setTextColor(getResources().getColor(R.color.grayText));
            day5.setTextColor(getResources().getColor(R.color.grayText));
            dailyTitle.setTextColor(getResources().getColor(R.color.grayText2));
            firstText.setTextColor(getResources().getColor(R.color.grayText));
            secondText.setTextColor(getResources().getColor(R.color.grayText));
            thirdText.setTextColor(getResources().getColor(R.color.grayText));
            fourthText.setTextColor(getResources().getColor(R.color.grayText));
            fifthText.setTextColor(getResources().getColor(R.color.grayText));
        }



        // Shared spinner: runVideo shows it while waiting for an ad and setRateUs while posting.
        // Response handlers and onResume dismiss it.
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);



        // Only in the Persian language does this card open Signup; in other languages the tap does
        // nothing.
        cardLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    Intent intent1 = new Intent(getActivity(), Signup.class);
                    startActivity(intent1);
                }
            }
        });

        // Any market value other than "myket", "bazar" included, ends in launchMarket, so both
        // remaining branches behave the same.
        cardSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ServerUrls.Market.compareTo("myket")==0) {
                    launchMyket();
                }else if (ServerUrls.Market.compareTo("bazar")==0) {
                    launchMarket();
                }else{
                    launchMarket();
                }
            }
        });


        // Bold font shared by the streak labels here and by the title and point text of every
        // reward row.
        blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

        firstText.setTypeface(blacktype);
        secondText.setTypeface(blacktype);
        thirdText.setTypeface(blacktype);
        fourthText.setTypeface(blacktype);
        fifthText.setTypeface(blacktype);
        // The page background follows the same dark-mode preference as the cards.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            scrollable.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        }else{
            scrollable.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // The analytics event is sent on every tap, logged in or not, with the market name as a
        // parameter. Only logged-in users reach WithdrawActivity; others get the login prompt.
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdTraceEvent adTraceEvent = new AdTraceEvent("k51d09");
                adTraceEvent.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(adTraceEvent);
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    Intent intent1 = new Intent(getActivity(), WithdrawActivity.class);

                    startActivity(intent1);
                } else {
                    AuthGate.requireLogin(getActivity(), getString(R.string.withdrawlogin));
                }
            }
        });

        // Opens a fixed news item, id "119", as the help page.
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getActivity(), SingleNews.class);
                intent1.putExtra("id", "119");
                startActivity(intent1);
            }
        });

        cardInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getActivity(), InviteFriends.class);
                startActivity(intent1);
            }
        });




        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(getActivity(), RankingActivity.class);
                startActivity(intent1);
            }
        });


        // This card opens the read-news dialog, the same action as a "readNews" reward row.
        cardRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               new ReadNewsDialog(getActivity()).show();
            }
        });


        return view;
    }


    /**
     * Opens the store page for this package. The flag is set only after startActivity succeeds and
     * only while the reward is still unclaimed, so an ActivityNotFoundException leaves
     * goingToMarket false and shows a toast instead.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + "app.prinenix");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
            if (userMarketReachedGift.compareTo("false")==0) {
                goingToMarket = true;
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.notfoundmarket, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as launchMarket, but through the myket comment URI; the fallback text is chosen by
     * Lang.t for the current language.
     */
    private void launchMyket() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("myket://comment?id=" + "app.prinenix"));
        try {
            startActivity(intent);
            if (userMarketReachedGift.compareTo("false")==0) {
                goingToMarket = true;
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), Lang.t("\u0628\u0631\u0646\u0627\u0645\u0647 \u0645\u0627\u06cc\u06a9\u062a \u0631\u0648\u06cc \u06af\u0648\u0634\u06cc \u0634\u0645\u0627 \u067e\u06cc\u062f\u0627 \u0646\u0634\u062f",
                    "The Myket app was not found on your device"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loading entry point, run when the hosting pager changes this fragment's visibility; nothing
     * happens when it is hidden. The first block may start a three-step guided tour, and the
     * second refreshes the page for the current login state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");
        if (isVisibleToUser) {
            try {
                // The tour runs only in Persian, for a logged-in user with fewer than 1000 coins
                // who has not seen it yet. A non-numeric coin string makes parseDouble throw, and
                // the outer catch then skips the tour quietly.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                if (Double.parseDouble(AppController.getInstance().getPrefManger().getUserCoins()) < 1000) {
                if (!AppController.getInstance().getPrefManger().getSeeHelpIncome()) {
                    try {
                        // Tour step one points at the header icon. Dismissing it waits two
                        // seconds, records the tour as seen, then opens showPriceHelp; any failure
                        // while building is swallowed.
                        new VSpotView.Builder(getActivity())
                                .setTitle(Lang.t("\u062f\u0631\u0622\u0645\u062f \u062f\u0644\u0627\u0631\u06cc","Dollar earnings"))
                                .setContentText(Lang.t(" \u062a\u0648 \u0627\u06cc\u0646 \u0635\u0641\u062d\u0647 \u0644\u06cc\u0633\u062a \u06a9\u0627\u0645\u0644 \u0641\u0639\u0627\u0644\u06cc\u062a \u0647\u0627\u06cc\u06cc \u06a9\u0647 \u0645\u06cc\u062a\u0648\u0646\u06cc \u0627\u0646\u062c\u0627\u0645 \u0628\u062f\u06cc \u0648 \u06a9\u0648\u06cc\u0646 \u0628\u06af\u06cc\u0631\u06cc \u0646\u0634\u0648\u0646 \u062f\u0627\u062f\u0647 \u0645\u06cc\u0634\u0647.\n \u0645\u062b\u0644 \u0634\u0631\u06a9\u062a \u062a\u0648 \u0645\u0633\u0627\u0628\u0642\u0647 \u0647\u0627\u06cc \u06a9\u0648\u06cc\u0646 \u06a9\u06cc\u0648\u060c \u0634\u0631\u06a9\u062a \u062a\u0648 \u067e\u06cc\u0634 \u0628\u06cc\u0646\u06cc \u0647\u0627\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u0648 \u0633\u0627\u0639\u062a\u06cc\u060c \u062a\u062d\u0644\u06cc\u0644 \u0648 \u0644\u0627\u06cc\u06a9 \u0627\u062e\u0628\u0627\u0631 \u0648 \u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u06cc\u062f\u06cc\u0648. \n\u06a9\u0648\u06cc\u0646 \u0648\u0627\u062d\u062f \u067e\u0648\u0644 \u0628\u0631\u0646\u0627\u0645\u0647 \u0633\u062a \u06a9\u0647 \u0628\u0639\u062f \u0627\u0632\u06cc\u0646\u06a9\u0647 \u0628\u0647 \u0634\u0631\u0627\u06cc\u0637 \u0628\u0631\u062f\u0627\u0634\u062a \u0631\u0633\u06cc\u062f\u06cc \u0645\u06cc\u062a\u0648\u0646\u06cc \u0645\u0639\u0627\u062f\u0644\u0634 \u0627\u0631\u0632 \u062f\u06cc\u062c\u06cc\u062a\u0627\u0644 \u062f\u0631\u06cc\u0627\u0641\u062a \u06a9\u0646\u06cc"," This page lists every activity you can do to earn coins: entering the Coin Q contests, the daily and hourly predictions, writing and liking analyses, and more."))
                                .setGravity(VSpotView.Gravity.center).setDismissType(VSpotView.DismissType.anywhere)
                                .setTargetView(headrIcon)
                                .setVSpotListener(new VSpotView.VSpotListener() {
                                    @Override
                                    public void onDismiss(View vspotview) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppController.getInstance().getPrefManger().setSeeHelpIncome();
                                                showPriceHelp();
                                            }
                                        }, 2000);
                                    }
                                })
                                .setContentTextSize(14)
                                .setTitleTextSize(16)
                                .setContentTypeFace(fatype)
                                .setTitleTypeFace(fatype)
                                .build()
                                .show();
                    } catch (Exception r) {
                    }
                }
            } else {
                AppController.getInstance().getPrefManger().getSeeHelpIncome();
            }

        }
            }
            }catch (Exception w){

            }
            // For a logged-in user this starts the country lookup, shows the withdraw button and
            // the cached balance, then fetches fresh data. If it runs before onCreateView has
            // bound the views, the first view access throws and the catch drops the rest of the
            // refresh.
            try {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    getIpFrom();
                    cardLogout.setVisibility(View.GONE);
                    withdraw.setVisibility(View.VISIBLE);
                    // The cached balance shows at once; the "userInfo" item from getData replaces
                    // it when the response arrives.
                    headerBalance.setText("" +  AppController.getInstance().getPrefManger().getUserCoins());
                    getData();
                } else {
                    cardLogout.setVisibility(View.VISIBLE);
                    cardTodayReward.setVisibility(View.GONE);
                    withdraw.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception f) {

            }
        }
    }

    /**
     * Tour step two, anchored on the ranking layout. Its dismissal again waits two seconds, stores
     * the seen flag and opens the withdraw step.
     */
    public void showPriceHelp(){
        new VSpotView.Builder(getActivity())
                .setTitle(Lang.t("\u0631\u062f\u0647 \u0628\u0646\u062f\u06cc","Ranking"))
                .setContentText(Lang.t("\u062f\u0631 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0645\u06cc\u062a\u0648\u0646\u06cc \u0631\u062a\u0628\u0647 \u062e\u0648\u062f\u0646 \u062a\u0648\u06cc \u0631\u062f\u0647 \u0628\u0646\u062f\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u0648 \u0647\u0641\u062a\u06af\u06cc \u0628\u0628\u06cc\u0646\u06cc \u0648 \u0631\u0642\u0627\u0628\u062a \u062e\u0648\u062f\u062a \u0631\u0648 \u0628\u0627 \u0628\u0642\u06cc\u0647 \u06a9\u0627\u0631\u0628\u0631\u0627 \u0628\u0633\u0646\u062c\u06cc.","Here you can see your place in the daily and weekly rankings and measure yourself against everyone else."))
                .setGravity(VSpotView.Gravity.center).setDismissType(VSpotView.DismissType.anywhere)
                .setTargetView(rankLayout)
                .setVSpotListener(new VSpotView.VSpotListener() {
                    @Override
                    public void onDismiss(View vspotview) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppController.getInstance().getPrefManger().setSeeHelpIncome();
                                showWithdrawHelp();
                            }
                        }, 2000);
                    }
                })
                .setContentTextSize(14)
                .setTitleTextSize(16)
                .setContentTypeFace(fatype)
                .setTitleTypeFace(fatype)
                .build()
                .show();
    }

    /**
     * Last tour step, anchored on the withdraw button; its empty dismiss listener ends the chain.
     */
    public void showWithdrawHelp(){
        new VSpotView.Builder(getActivity())
                .setTitle(Lang.t("\u0628\u0631\u062f\u0627\u0634\u062a \u0648\u062c\u0647","Withdraw"))
                .setContentText(Lang.t("\u062f\u0631 \u0627\u06cc\u0646 \u0642\u0633\u0645\u062a \u0645\u06cc\u062a\u0648\u0646\u06cc \u0634\u0631\u0627\u06cc\u0637 \u0628\u0631\u062f\u0627\u0634\u062a \u062c\u0627\u06cc\u0632\u0647 \u0631\u0648 \u0628\u0628\u06cc\u0646\u06cc \u0648 \u0647\u0645\u0686\u0646\u06cc\u0646 \u0628\u0639\u062f \u0627\u0632\u06cc\u0646\u06a9\u0647 \u0628\u0647 \u0634\u0631\u0627\u06cc\u0637 \u0631\u0633\u06cc\u062f\u06cc \u0628\u0631\u062f\u0627\u0634\u062a\u062a \u0631\u0648 \u0627\u0646\u062c\u0627\u0645 \u0628\u062f\u06cc.","Here you can see the withdrawal requirements and, once you meet them, make a withdrawal."))
                .setGravity(VSpotView.Gravity.center).setDismissType(VSpotView.DismissType.anywhere)
                .setTargetView(withdraw)
                .setVSpotListener(new VSpotView.VSpotListener() {
                    @Override
                    public void onDismiss(View vspotview) {

                    }
                })
                .setContentTextSize(14)
                .setTitleTextSize(16)
                .setContentTypeFace(fatype)
                .setTitleTypeFace(fatype)
                .build()
                .show();
    }


    /**
     * Waits for an ad from the given network and shows it. Each run of the runnable shows a ready
     * ad, posts itself again a second later, or gives up. Trace: the first run comes one second
     * after the call, the runs with timeCount 0 through 10 check readiness, and the run that sees
     * 11 gives up, about twelve seconds after the tap.
     */
    private void runVideo(final String adsSource) {
        Log.d("adsource", adsSource+" -");
        // The spinner stays up for the whole wait; every path that shows an ad or gives up
        // dismisses it.
        customProgressDialog.show();
        handler = new Handler();
        runnable = new Runnable() {

            @Override
            public void run() {
                // Give-up path: each branch resets the counter, asks its network for a fresh ad
                // where it can, and opens the "no video" message. showDialog also calls
                // getNextVideo, which may switch adSource before the next tap.
                if (timeCount>10){
                    if (adsSource.compareTo("admob") == 0){
                        AdRequest adRequest = new AdRequest.Builder().build();

                        // This new AdMob load only fills mRewardedAd for a later tap; the current
                        // tap still ends with the message.
                        RewardedAd.load(getActivity(), AppController.getInstance().getPrefManger().getAdsenseVideoUnitFullPage(),
                                adRequest, new RewardedAdLoadCallback() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        Log.d("rewardvideo", loadAdError.getMessage());
                                        mRewardedAd = null;
                                    }

                                    @Override
                                    public void onAdLoaded(RewardedAd rewardedAd) {
                                        mRewardedAd = rewardedAd;
                                        Log.d("rewardvideo", "Ad was loaded.");
                                    }
                                });
                        customProgressDialog.dismiss();
                        timeCount=0;
                        showDialog(getString(R.string.nivideo));
                    }else if (adsSource.compareTo("unityAd")==0) {
                        customProgressDialog.dismiss();
                        timeCount=0;
                        showDialog(getString(R.string.nivideo));

                    }else if (adsSource.compareTo("adColony")==0){
                        customProgressDialog.dismiss();
                        timeCount=0;
                        // A new interstitial is requested with the listener from the last load,
                        // and isAdColonyAd rises when it fills.
                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                        showDialog(getString(R.string.nivideo));

                    }else if (adsSource.compareTo("chartboost")==0){
                        customProgressDialog.dismiss();
                        timeCount=0;
                        // cache() asks the existing placement for a new ad; completeChartboost
                        // rises when it loads.
                        chartboostRewarded.cache();
                        showDialog(getString(R.string.nivideo));

                    }
                    else if (adsSource.compareTo("tapsell")==0){
                        customProgressDialog.dismiss();
                        timeCount=0;
                        // Tapsell is asked to preload the full-page rewarded zone so a later tap
                        // can find it ready.
                        TapsellAds.preloadRewarded(getActivity(), TapsellAds.rewardedFullPageZone());
                        showDialog(getString(R.string.nivideo));
                    }
                    else if (adsSource.compareTo("vungle")==0){
                        // For vungle the reload is requested before the spinner is dismissed; the
                        // dismissal sits in a try so a failure there does not break the handler.
                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                            @Override
                            public void onAdLoad(String placementId) {

                            }

                            @Override
                            public void onError(String placementId, VungleException exception) {
                                Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage()+" ");
                            }
                        });
                        try {
                            customProgressDialog.dismiss();
                            timeCount=0;
                            showDialog(getString(R.string.nivideo));
                        }catch (Exception n){

                        }

                    }
                }else{
                    Log.d("timeCount ", timeCount+" -");
                // AdMob readiness is simply a non-null ad object, loaded by getData, getNextVideo
                // or an earlier give-up.
                if (adsSource.compareTo("admob") == 0) {
                    if (mRewardedAd != null) {
                        timeCount=0;
                        customProgressDialog.dismiss();
                        // Removing the callbacks before showing stops any queued poll from trying
                        // to show a second ad.
                        handler.removeCallbacks(runnable);
                        // The listener fires when the user earns the reward, not when the ad
                        // closes; the ad object is kept in the field, and the next load replaces
                        // it.
                        mRewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                Log.d("reward", "The user earned the reward." + rewardItem.getAmount() + " - " + rewardItem.getType());
                                // Reward path shared by all networks: mark the cooldown as
                                // running, store its end time in preferences, and report the view
                                // through watchVideo.
                                isWait = true;
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = new Date();
                                try {
                                    // The current time is formatted to whole seconds and parsed
                                    // back, so the base drops its milliseconds. If parsing fails,
                                    // the base stays the unrounded new Date().
                                    date = format.parse(getDateTime());
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }

                                Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos()+" - "+videoUserLimitInt);

                                // Cooldown end = now + getTimeBetweenVideos() × 100 ×
                                // videoUserLimitInt. For example, a preference value of 30 and a
                                // multiplier of 3 put the end 9000 ms ahead, and the next
                                // onBindViewHolder counts down from it. A multiplier of 0 leaves
                                // the end at now, so no countdown appears.
                                long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                AppController.getInstance().getPrefManger().setMillisecond(m);
                                long l = m - System.currentTimeMillis();
                                Log.d("time ", System.currentTimeMillis() + " - " + l);
                                // watchVideo receives the adSource field here, not this method's
                                // parameter.
                                watchVideo(adSource);

                            }
                        });
                    } else {
                        // Not ready yet: check again in one second and count the attempt.
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }
                }else if (adsSource.compareTo("unityAd")==0) {
                    // Unity readiness comes from MainActivity.unityRewardVideo, a static flag set
                    // outside this fragment. Clearing it before showing makes the next tap wait
                    // for a new load.
                    if (MainActivity.unityRewardVideo){
                        MainActivity.unityRewardVideo = false;
                        timeCount=0;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        Log.d("unityshow", " ad");
                        // The show is delayed 400 ms after the spinner is dismissed. The reward
                        // itself is handled by MainActivity.showListener, not by this fragment.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UnityAds.show(getActivity(), AppController.getInstance().getPrefManger().getUnityRewardCoin(), new UnityAdsShowOptions(), MainActivity.showListener);
                            }
                        }, 400);

                    }else {
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }
                }else if (adsSource.compareTo("chartboost")==0){
                    // completeChartboost is raised by the placement's onAdLoaded callback and
                    // lowered here, so one cache allows one show.
                    if (completeChartboost) {
                        timeCount=0;
                        completeChartboost=false;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        chartboostRewarded.show();
                    }else{
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }
                }
                else if (adsSource.compareTo("tapsell")==0){
                    // TapsellAds.showRewarded both tries to show and reports whether it did. True
                    // ends the polling; false counts another second.
                    if (TapsellAds.showRewarded(getActivity(), TapsellAds.rewardedFullPageZone(), new TapsellAds.RewardListener() {
                        @Override
                        public void onRewarded() {
                            // When the tapsell listener reports a reward, the same cooldown and
                            // watchVideo report run as for the other networks.
                            isWait = true;
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = new Date();
                            try {
                                date = format.parse(getDateTime());
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }

                            long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                            AppController.getInstance().getPrefManger().setMillisecond(m);
                            watchVideo(adSource);
                        }
                        @Override
                        public void onFailed(String message) {

                        }
                    })){
                        timeCount=0;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                    }else{
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }

                }else if (adsSource.compareTo("adColony")==0) {
                    // isAdColonyAd is raised by onRequestFilled or when a cached unexpired ad is
                    // reused, and it is cleared before adColony.show(). The reward arrives through
                    // the reward listener registered in getData or getNextVideo.
                    if (isAdColonyAd){
                        timeCount=0;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        isAdColonyAd = false;
                        adColony.show();
                    }else {
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }
                }else if (adsSource.compareTo("vungle")==0) {
                    // Vungle is asked directly whether the placement can play, so this network
                    // needs no readiness flag.
                    if (Vungle.canPlayAd(AppController.getInstance().getPrefManger().getVungleRewardVideo())) {
                        timeCount=0;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        Vungle.playAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), null, new PlayAdCallback() {
                            @Override
                            public void creativeId(String creativeId) {
                                Log.d("vungle", creativeId+" -");

                            }

                            @Override
                            public void onAdStart(String placementId) {
                                Log.d("vungle", placementId+" -");

                            }

                            @Override
                            public void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
                                Log.d("vungle", placementId+" -"+isCTAClicked);
                                // Only an ad that ran to completion triggers the cooldown and the
                                // watchVideo report; an ad closed early ends without a reward.
                                if (completed){
                                    isWait = true;
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date();
                                    try {
                                        date = format.parse(getDateTime());
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                    AppController.getInstance().getPrefManger().setMillisecond(m);
                                    long l = m - System.currentTimeMillis();
                                    Log.d("time ", System.currentTimeMillis() + " - " + l);
                                    watchVideo(adSource);

                                }
                            }

                            @Override
                            public void onAdEnd(String placementId) {
                                Log.d("vungle End", placementId+" -");
                            }

                            @Override
                            public void onAdClick(String placementId) {
                                Log.d("vungle Click", placementId+" -");

                            }

                            @Override
                            public void onAdRewarded(String placementId) {
                                Log.d("vungle Reward", placementId+" -");
                                // Only a flag and a log here; the reward handling happens in
                                // onAdEnd when completed is true.
                                isVungleReward=true;

                            }

                            @Override
                            public void onError(String placementId, VungleException exception) {
                                Log.d("vungle Error", placementId+" -"+exception.getLocalizedMessage());
                            }

                            @Override
                            public void onAdViewed(String placementId) {
                                Log.d("vungle Viewd", placementId+" -");
                            }

                            @Override
                            public void onAdLeftApplication(String placementId) {

                            }
                        });
                    } else {
                        handler.postDelayed(this, 1000);
                        timeCount++;
                    }
                }}
            }
        };
        // The first check runs one second after the tap, not immediately.
        handler.postDelayed(runnable, 1000);
    }


    /**
     * Fetches the rewards page for this app version and rebuilds everything from it: daily card,
     * balance, reward rows, achievements and the preloaded ad. It is called again after a roll
     * call, a rate-us reward, a watched video and a return from gems, so each call must redraw
     * everything on its own.
     */
    private void getData() {
        String url = ServerUrls.URL + "rewards?"+"versionCode="+MainActivity.versioncode;

        Log.d("rewardurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        progressBar.setVisibility(View.GONE);
                        customProgressDialog.dismiss();
                        // A fresh list is built on every response; it reaches the screen only
                        // through the new adapter created further down.
                        rewardList = new ArrayList<>();

                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {

                            JSONArray jsonArray = null;
                            try {
                                // Each element of "content" is handled by its "type": "daily",
                                // "userInfo", or anything else as a reward row. A JSONException
                                // inside one element stops only that element and keeps whatever it
                                // had already changed.
                                jsonArray = response.getJSONArray("content");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        final JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj.getString("type").compareTo("daily") == 0){
                                            cardTodayReward.setVisibility(View.VISIBLE);
                                            dailyLayout.setVisibility(View.VISIBLE);
                                            dailyTitle.setText(obj.getString("title"));
                                           // getInt throws when either key is missing, which stops
                                           // this element before the streak is drawn.
                                           dayInRows = obj.getInt("dayInRows");
                                           hasRollCalled = obj.getInt("hasRollCalled");

                                            try {
                                                // 0 means today's reward is still open (colored card
                                                // and claim text); 1 means claimed (gray card). Any
                                                // other value leaves the card as it was.
                                                if (hasRollCalled == 0){
                                                    usernamewallet.setText(R.string.gettodayreward);
                                                    todayLayout.setBackground(getResources().getDrawable(R.drawable.card_gradient));

                                                }else if (hasRollCalled==1){
                                                    usernamewallet.setText(R.string.todayrewardclaimed);
                                                    todayLayout.setBackground(getResources().getDrawable(R.drawable.card_gradient_gray));

                                                }
                                            }catch (Exception d){

                                            }

                                            // dayInRows n marks the first n days done and hides
                                            // their gift text. For example, 3 shows checks on days
                                            // one to three and gift amounts on days four and five.
                                            // Values outside 0 to 5 leave the marks unchanged.
                                            switch (dayInRows) {
                                                case 0:
                                                    firstDone.setVisibility(View.GONE);
                                                    secondDone.setVisibility(View.GONE);
                                                    thirdDone.setVisibility(View.GONE);
                                                    fourthDone.setVisibility(View.GONE);
                                                    fifthDone.setVisibility(View.GONE);

                                                    firstText.setVisibility(View.VISIBLE);
                                                    secondText.setVisibility(View.VISIBLE);
                                                    thirdText.setVisibility(View.VISIBLE);
                                                    fourthText.setVisibility(View.VISIBLE);
                                                    fifthText.setVisibility(View.VISIBLE);

                                                    break;
                                                case 1:
                                                    firstDone.setVisibility(View.VISIBLE);
                                                    secondDone.setVisibility(View.GONE);
                                                    thirdDone.setVisibility(View.GONE);
                                                    fourthDone.setVisibility(View.GONE);
                                                    fifthDone.setVisibility(View.GONE);

                                                    firstText.setVisibility(View.GONE);
                                                    secondText.setVisibility(View.VISIBLE);
                                                    thirdText.setVisibility(View.VISIBLE);
                                                    fourthText.setVisibility(View.VISIBLE);
                                                    fifthText.setVisibility(View.VISIBLE);

                                                    break;
                                                case 2:
                                                    firstDone.setVisibility(View.VISIBLE);
                                                    secondDone.setVisibility(View.VISIBLE);
                                                    thirdDone.setVisibility(View.GONE);
                                                    fourthDone.setVisibility(View.GONE);
                                                    fifthDone.setVisibility(View.GONE);

                                                    firstText.setVisibility(View.GONE);
                                                    secondText.setVisibility(View.GONE);
                                                    thirdText.setVisibility(View.VISIBLE);
                                                    fourthText.setVisibility(View.VISIBLE);
                                                    fifthText.setVisibility(View.VISIBLE);


                                                    break;
                                                case 3:
                                                    firstDone.setVisibility(View.VISIBLE);
                                                    secondDone.setVisibility(View.VISIBLE);
                                                    thirdDone.setVisibility(View.VISIBLE);
                                                    fourthDone.setVisibility(View.GONE);
                                                    fifthDone.setVisibility(View.GONE);

                                                    firstText.setVisibility(View.GONE);
                                                    secondText.setVisibility(View.GONE);
                                                    thirdText.setVisibility(View.GONE);
                                                    fourthText.setVisibility(View.VISIBLE);
                                                    fifthText.setVisibility(View.VISIBLE);



                                                    break;

                                                case 4:
                                                    firstDone.setVisibility(View.VISIBLE);
                                                    secondDone.setVisibility(View.VISIBLE);
                                                    thirdDone.setVisibility(View.VISIBLE);
                                                    fourthDone.setVisibility(View.VISIBLE);
                                                    fifthDone.setVisibility(View.GONE);

                                                    firstText.setVisibility(View.GONE);
                                                    secondText.setVisibility(View.GONE);
                                                    thirdText.setVisibility(View.GONE);
                                                    fourthText.setVisibility(View.GONE);
                                                    fifthText.setVisibility(View.VISIBLE);

                                                    break;
                                                case 5:
                                                    firstDone.setVisibility(View.VISIBLE);
                                                    secondDone.setVisibility(View.VISIBLE);
                                                    thirdDone.setVisibility(View.VISIBLE);
                                                    fourthDone.setVisibility(View.VISIBLE);
                                                    fifthDone.setVisibility(View.VISIBLE);

                                                    firstText.setVisibility(View.GONE);
                                                    secondText.setVisibility(View.GONE);
                                                    thirdText.setVisibility(View.GONE);
                                                    fourthText.setVisibility(View.GONE);
                                                    fifthText.setVisibility(View.GONE);

                                                    break;
                                            }
                                            // "days" needs at least five entries, and each gift is
                                            // shown with a plus sign, so a gift of "10" reads
                                            // "+10". Fewer entries throw and stop this element.
                                            JSONArray days = obj.getJSONArray("days");
                                            firstText.setText("+"+days.getJSONObject(0).getString("gift"));
                                            secondText.setText("+"+days.getJSONObject(1).getString("gift"));
                                            thirdText.setText("+"+days.getJSONObject(2).getString("gift"));
                                            fourthText.setText("+"+days.getJSONObject(3).getString("gift"));
                                            fifthText.setText("+"+days.getJSONObject(4).getString("gift"));

                                            // The element is captured, so the description is read
                                            // from it at tap time and shown through showDialog.
                                            dailyInfo.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        showDialog(obj.getString("description"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // hasRollCalled is read at tap time, so a later
                                            // getData changes what the tap does without
                                            // registering a new listener.
                                            cardTodayReward.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if (hasRollCalled==0){
                                                        setRollCall();
                                                    }else if (hasRollCalled==1){
                                                        Toasty.info(getActivity(), R.string.yougetrewardtoday).show();
                                                    }
                                                }
                                            });

                                        }else if (obj.getString("type").compareTo("userInfo") == 0) {
                                            // The balance goes to preferences first and the header
                                            // reads it back from there, so the screen and the
                                            // stored value agree.
                                            AppController.getInstance().getPrefManger().setUserCoins(obj.getString("userCoins"));
                                            headerBalance.setText("" +  AppController.getInstance().getPrefManger().getUserCoins());
                                        }
                                        else {
                                            // id, type, title, description, icon and giftCoins are
                                            // required; a missing one throws and the row is
                                            // dropped. All the keys checked with has() below are
                                            // optional.
                                            Reward reward = new Reward();
                                            reward.setId(obj.getString("id"));
                                            reward.setType(obj.getString("type"));
                                            reward.setTitle(obj.getString("title"));
                                            reward.setSubtitle(obj.getString("description"));
                                            reward.setImage(obj.getString("icon"));
                                            reward.setPoint(obj.getString("giftCoins"));
                                            if (obj.has("userDailyLimit")) {
                                                reward.setUserLimit(obj.getString("userDailyLimit"));
                                            }

                                            // maxLimit "0" tells the adapter to hide the counter.
                                            // "review" items are forced to "0" even when the
                                            // server sends a limit, and items without the key also
                                            // get "0".
                                            if (obj.has("maxDailyLimit")) {
                                                if (obj.getString("type").compareTo("review")==0){
                                                    reward.setMaxLimit("0");
                                                }else{
                                                    reward.setMaxLimit(obj.getString("maxDailyLimit"));
                                                }
                                            }else{
                                                reward.setMaxLimit("0");
                                            }
                                            if (obj.has("dialogText")) {
                                                reward.setDialogText(obj.getString("dialogText"));
                                            }
                                            if (obj.has("dialogImage")) {
                                                reward.setDialogImage(obj.getString("dialogImage"));
                                            }
                                            if (obj.has("socialMediaLink")) {
                                                reward.setSocialMediaLink(obj.getString("socialMediaLink"));
                                            }
                                            // Also copied into userMarketReachedGift, so the last
                                            // item that carries this key decides whether returning
                                            // from the store posts a rate-us request.
                                            if (obj.has("userReachedGift")) {
                                                reward.setUserReachedGift(obj.getString("userReachedGift"));
                                                userMarketReachedGift = obj.getString("userReachedGift");
                                            }
                                            if (obj.has("status")) {
                                                reward.setStatus(obj.getString("status"));

                                            }

                                            if (obj.has("joinText")) {
                                                reward.setJoinText(obj.getString("joinText"));

                                            }
                                            if (obj.has("joinButton")) {
                                                reward.setJoinButton(obj.getString("joinButton"));

                                            }
                                            if (obj.has("doneButton")) {
                                                reward.setDoneButton(obj.getString("doneButton"));

                                            }
                                            if (obj.has("specialText")) {
                                                reward.setSpecialText(obj.getString("specialText"));

                                            }

                                            if (obj.has("instagramId")) {
                                                reward.setInstagramId(obj.getString("instagramId"));

                                            }
                                            if (obj.has("socialId")) {
                                                reward.setSocialId(obj.getString("socialId"));

                                            }
                                            if (obj.has("isJoinedInstagram")) {
                                                reward.setJoinedInstagram(obj.getBoolean("isJoinedInstagram"));

                                            }
                                            if (obj.has("isJoinedTelegram")) {
                                                reward.setJoinedTelegram(obj.getBoolean("isJoinedTelegram"));

                                            }
                                            if (obj.has("isJoinedSocial")) {
                                                reward.setJoinedSocial(obj.getBoolean("isJoinedSocial"));

                                            }
                                            if (obj.has("isHide")) {
                                                reward.setHide(obj.getBoolean("isHide"));

                                            }
                                            if (obj.has("socialName")) {
                                                reward.setSocialName(obj.getString("socialName"));

                                            }
                                            // Items without the key get an empty string, so the
                                            // adapter's comparison with "true" has a value and
                                            // hides the bolt.
                                            if (obj.has("hasPowerUp")) {
                                                reward.setHasPowerUp(obj.getString("hasPowerUp"));
                                            }else{
                                                reward.setHasPowerUp("");
                                            }

                                            // An item with "adsSource" changes the shared field;
                                            // an item without it inherits the current value, which
                                            // may come from an earlier item or an earlier call.
                                            // The value left after the loop picks the network
                                            // preloaded below.
                                            if (obj.has("adsSource")) {
                                                adSource = obj.getString("adsSource");
                                                reward.setAdsSource(obj.getString("adsSource"));
                                            }else{
                                                reward.setAdsSource(adSource);
                                            }


                                            // For "myket" and "bazar" builds, hidden items are
                                            // dropped and "video" rows stay only when that
                                            // market's preference allows video ads. Example: a
                                            // "bazar" build with the preference off drops a
                                            // visible "video" row but keeps a visible "invite"
                                            // row. Other markets drop only hidden items.
                                            if (ServerUrls.Market.compareTo("myket")==0){

                                                if (!obj.has("isHide") || !obj.getBoolean("isHide")) {
                                                    if (AppController.getInstance().getPrefManger().getShowVideoAdInMyket()) {
                                                        rewardList.add(reward);
                                                    } else {
                                                        if (reward.getType().compareTo("video") != 0) {
                                                            rewardList.add(reward);
                                                        }
                                                    }
                                                }

                                            }else if (ServerUrls.Market.compareTo("bazar")==0){

                                                if (!obj.has("isHide") || !obj.getBoolean("isHide")) {
                                                    if (AppController.getInstance().getPrefManger().getShowVideoAdInBazar()) {
                                                        rewardList.add(reward);
                                                    }else{
                                                        if (reward.getType().compareTo("video") != 0) {
                                                            rewardList.add(reward);
                                                        }
                                                    }
                                                }

                                            }else{

                                                if (obj.has("isHide")) {
                                                    if (obj.getBoolean("isHide")) {

                                                    } else {
                                                        rewardList.add(reward);
                                                    }
                                                }else{
                                                    rewardList.add(reward);

                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Preload step: the network chosen by the final adSource starts
                                // fetching, so runVideo can find a ready ad. For "unityAd" nothing
                                // is loaded here, because its readiness is tracked by
                                // MainActivity.
                                if (adSource.compareTo("admob")==0) {

                                    AdRequest adRequest = new AdRequest.Builder().build();

                                    RewardedAd.load(getActivity(), AppController.getInstance().getPrefManger().getAdsenseVideoUnitFullPage(),
                                            adRequest, new RewardedAdLoadCallback() {
                                                @Override
                                                public void onAdFailedToLoad(LoadAdError loadAdError) {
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
                                else if (adSource.compareTo("vungle")==0) {
                                    // Vungle must be initialised before loadAd. The first time
                                    // through, init runs and the load starts in its onSuccess
                                    // callback.
                                    if (Vungle.isInitialized()){
                                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                            @Override
                                            public void onAdLoad(String placementId) {

                                            }

                                            @Override
                                            public void onError(String placementId, VungleException exception) {

                                            }
                                        });
                                    }else {

                                        Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), getActivity(), new InitCallback() {
                                            @Override
                                            public void onSuccess() {
                                                Log.d("vungle", "success ");
                                                Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                    @Override
                                                    public void onAdLoad(String placementId) {
                                                        isVungle = true;
                                                    }

                                                    @Override
                                                    public void onError(String placementId, VungleException exception) {
                                                        Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(VungleException throwable) {

                                            }

                                            @Override
                                            public void onAutoCacheAdAvailable(String placementId) {
                                                Log.d("cache vungle", placementId + " ");
                                            }
                                        });
                                    }

                                }
                                else if (adSource.compareTo("chartboost")==0){
                                    // The Mediation object is passed to the Rewarded constructor,
                                    // and the placement is cached right away so completeChartboost
                                    // can rise before the user taps.
                                    Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");


                                    chartboostRewarded =

                                            new Rewarded("rewarded_video", new RewardedCallback() {

                                                @Override
                                                public void onRewardEarned(RewardEvent rewardEvent) {
                                                    // Chartboost reward: the same cooldown calculation
                                                    // and watchVideo report as the other networks.
                                                    isWait = true;
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date date = new Date();
                                                    try {
                                                        date = format.parse(getDateTime());
                                                    } catch (ParseException e1) {
                                                        e1.printStackTrace();
                                                    }

                                                    long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                                    AppController.getInstance().getPrefManger().setMillisecond(m);
                                                    long l = m - System.currentTimeMillis();
                                                    Log.d("time ", System.currentTimeMillis() + " - " + l);
                                                    watchVideo(adSource);
                                                }



                                                @Override
                                                public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                                    completeChartboost=true;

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
                                                public void onAdDismiss(DismissEvent dismissEvent) {

                                                }

                                                @Override
                                                public void onImpressionRecorded(ImpressionEvent event) {

                                                }

                                                @Override
                                                public void onAdExpired(ExpirationEvent event) {

                                                }
                                            }, mediation);
                                    chartboostRewarded.cache();

                                }
                                else if (adSource.compareTo("unityAd")==0){

                                }else if (adSource.compareTo("vungle")==0) {
                                    if (Vungle.isInitialized()) {
                                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                            @Override
                                            public void onAdLoad(String placementId) {

                                            }

                                            @Override
                                            public void onError(String placementId, VungleException exception) {

                                            }
                                        });
                                    } else {

                                        Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), getActivity(), new InitCallback() {
                                            @Override
                                            public void onSuccess() {
                                                Log.d("vungle", "success ");
                                                Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                    @Override
                                                    public void onAdLoad(String placementId) {
                                                        isVungle = true;
                                                    }

                                                    @Override
                                                    public void onError(String placementId, VungleException exception) {
                                                        Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(VungleException throwable) {

                                            }

                                            @Override
                                            public void onAutoCacheAdAvailable(String placementId) {
                                                Log.d("cache vungle", placementId + " ");
                                            }
                                        });
                                    }
                                }else if (adSource.compareTo("adColony")==0) {

                                    // A filled request stores the ad in the static field and marks
                                    // it ready. An expiring ad triggers a new request with this
                                    // same listener.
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

                                    // A cached ad that has not expired is reused at once instead
                                    // of requesting another.
                                    if (adColony == null || adColony.isExpired()) {
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                    } else {
                                        isAdColonyAd = true;
                                    }

                                    // Reward listener for AdColony. Here watchVideo is sent first,
                                    // the cooldown end time is stored after it, and isVideoLoad is
                                    // cleared.
                                    AdColony.setRewardListener(new AdColonyRewardListener() {@Override
                                    public void onReward(AdColonyReward reward) {

                                        Log.d("adcolonyreward", reward.getRewardName()+" - "+reward.getZoneID());
                                        watchVideo(adSource);

                                        isWait = true;
                                        isVideoLoad = false;
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date date = new Date();
                                        try {
                                            date = format.parse(getDateTime());
                                        } catch (ParseException e1) {
                                            e1.printStackTrace();
                                        }

                                        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos()+" - "+videoUserLimitInt);

                                        long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                        AppController.getInstance().getPrefManger().setMillisecond(m);
                                        long l = m - System.currentTimeMillis();
                                        Log.d("time ", System.currentTimeMillis() + " - " + l);

                                    }
                                    });
                                }


                                // A new adapter is attached only when at least one row survived
                                // filtering. With an empty list the recycler keeps its previous
                                // adapter and visibility.
                                if (rewardList.size() > 0) {
                                    recyclerView.setVisibility(View.VISIBLE);

                                    // The adapter holds this response's list; rows read from it by
                                    // position in both binding and taps.
                                    PointRewardAdapter adapter = new PointRewardAdapter(getActivity(), rewardList);
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

                                    recyclerView.setLayoutManager(gridLayoutManager);

                                    recyclerView.setAdapter(adapter);


                                }

                                // Parse achievements from API response
                                if (response.has("achievements")) {
                                    try {
                                        // The list is cleared in place because the adapter was
                                        // built around this same list object.
                                        JSONArray achievementsArray = response.getJSONArray("achievements");
                                        achievementList.clear();

                                        for (int i_ach = 0; i_ach < achievementsArray.length(); i_ach++) {
                                            JSONObject achObj = achievementsArray.getJSONObject(i_ach);
                                            Achievement achievement = new Achievement();
                                            achievement.setId(achObj.getString("id"));
                                            achievement.setTitle(achObj.getString("title"));
                                            achievement.setDescription(achObj.getString("description"));
                                            achievement.setIcon(achObj.optString("icon", ""));
                                            achievement.setRewardCoins(achObj.optString("rewardCoins", "0"));
                                            achievement.setCategory(achObj.optString("category", "common"));
                                            achievement.setUnlocked(achObj.optBoolean("isUnlocked", false));
                                            achievement.setProgress(achObj.optInt("progress", 0));
                                            achievement.setTarget(achObj.optInt("target", 1));
                                            achievement.setRarity(achObj.optString("rarity", "common"));

                                            // unlockedDate is set only when the server sends it.
                                            if (achObj.has("unlockedDate")) {
                                                achievement.setUnlockedDate(achObj.getString("unlockedDate"));
                                            }

                                            achievementList.add(achievement);
                                        }

                                        if (achievementList.size() > 0 && achievementAdapter != null) {
                                            achievementsSection.setVisibility(View.VISIBLE);
                                            achievementAdapter.updateAchievements(achievementList);
                                        } else if (achievementsSection != null) {
                                            achievementsSection.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (achievementsSection != null) {
                                            achievementsSection.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // Load sample achievements for demonstration
                                    loadSampleAchievements();
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        progressBar.setVisibility(View.GONE);
                        customProgressDialog.dismiss();

                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



    /**
     * Formats a countdown as optional days on their own line, then HH : MM : SS, leaving out the
     * hour part when it is zero. A Period built from milliseconds fills hours but not days, so
     * days are derived here. Example: 93784000 ms is 26 h 3 min 4 s, which gives "1" plus the day
     * label, a newline, then " 02 : 03 : 04"; 65000 ms gives "01 : 05".
     */
    private String ToReadableString(Period period) {

        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();


        // Integer division: 26 hours gives 1 day, and 26 % 24 leaves 2 hours.
        int day = hours/24;

        hours = hours % 24;

        StringBuilder sb = new StringBuilder();

        if(day > 0) {
            sb.append("  " + day + getString(R.string.day) + "\n ");

        }
        else {
            sb.append(" ");
        }

        // Hours are padded to two digits and skipped entirely at zero; minutes and seconds always
        // appear, as "00" when zero.
        if(hours > 0) {
            if(hours < 10) {
                sb.append("0" + hours + " : ");
            }
            else {
                sb.append(hours + " : ");
            }
        }

        if(minutes > 0) {
            if(minutes < 10) {
                sb.append("0" + minutes + " : ");
            }
            else {
                sb.append(minutes + " : ");
            }
        }
        else {
            sb.append("00" + " : ");
        }

        if(seconds > 0) {
            if(seconds < 10) {
                sb.append("0" + seconds);
            }
            else {
                sb.append(seconds + "");
            }
        }
        else {
            sb.append("00");
        }

        // trim removes the leading spaces written before the day count or the time.
        String formattedElapsedTime = sb.toString().trim();
        if(formattedElapsedTime.endsWith(",")) {
            formattedElapsedTime = formattedElapsedTime.substring(0, (formattedElapsedTime.length() - 1));
        }

        return formattedElapsedTime;
    }

    /**
     * Current local time as "yyyy-MM-dd HH:mm:ss" in the default locale. The reward callbacks
     * parse it back, which cuts the time to the second.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Shows a message with a single OK button. Every call first asks the server which ad network
     * to use next, so opening the daily description or the ip-block notice also refreshes
     * adSource.
     */
    public void showDialog(String msg) {
        getNextVideo(adSource);
        // Html.fromHtml lets server-provided texts, such as the daily description, carry markup.
        AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity(), R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();

        // The dialog's own views are looked up after show(), because an AlertDialog builds its
        // content only when shown.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button b = (Button) alertDialog.findViewById(android.R.id.button1);
        final Button cb = (Button) alertDialog.findViewById(android.R.id.button2);
        b.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        cb.setTextColor(getResources().getColor(R.color.colorPrimary));
        b.setTextSize(19);

        // The message text uses the regular font.
        textView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf"));

    }



    /**
     * Asks the server for the next ad network, passing the current one, then preloads it with the
     * same per-network steps as getData. The response replaces adSource before any loading starts,
     * so a later runVideo uses the new network.
     */
    private void getNextVideo(String source) {
        // The query names this screen as "rewards", the current network and the app version code.
        String url = ServerUrls.URL + "users/next-ads/?"+"source=rewards&adsSource="+source+""+"&versionCode="+MainActivity.versioncode;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("nextresponse", response.toString()+" -");
                        try {
                            JSONObject obj = response.getJSONObject("content");
                            // "adsSource" is required; a missing key throws before the field
                            // changes, so the previous network stays.
                            adSource = obj.getString("adsSource");
                            if (adSource.compareTo("admob")==0){
                                AdRequest adRequest = new AdRequest.Builder().build();

                                RewardedAd.load(getActivity(), AppController.getInstance().getPrefManger().getAdsenseVideoUnitFullPage(),
                                        adRequest, new RewardedAdLoadCallback() {
                                            @Override
                                            public void onAdFailedToLoad(LoadAdError loadAdError) {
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
                            else if (adSource.compareTo("tapsell")==0){
                                // Tapsell only needs its zone preloaded; runVideo later learns
                                // readiness from showRewarded's result.
                                TapsellAds.preloadRewarded(getActivity(), TapsellAds.rewardedFullPageZone());

                            }
                            else if (adSource.compareTo("chartboost")==0 || adSource.compareTo("chartboostt")==0) {
                                Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");


                                chartboostRewarded =

                                        new Rewarded("rewarded_video", new RewardedCallback() {

                                            @Override
                                            public void onRewardEarned(RewardEvent rewardEvent) {
                                                isWait = true;
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = new Date();
                                                try {
                                                    date = format.parse(getDateTime());
                                                } catch (ParseException e1) {
                                                    e1.printStackTrace();
                                                }

                                                long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                                AppController.getInstance().getPrefManger().setMillisecond(m);
                                                long l = m - System.currentTimeMillis();
                                                Log.d("time ", System.currentTimeMillis() + " - " + l);
                                                watchVideo(adSource);
                                            }


                                            @Override
                                            public void onAdLoaded(CacheEvent cacheEvent, CacheError cacheError) {
                                                // onAdLoaded raises the flag that runVideo polls
                                                // before calling show().
                                                completeChartboost=true;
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
                                            public void onAdDismiss(DismissEvent dismissEvent) {

                                            }

                                            @Override
                                            public void onImpressionRecorded(ImpressionEvent event) {

                                            }

                                            @Override
                                            public void onAdExpired(ExpirationEvent event) {

                                            }
                                        }, mediation);
                                chartboostRewarded.cache();

                            }
                            else if (adSource.compareTo("unityAd")==0){

                            }else if (adSource.compareTo("vungle")==0) {
                                if (Vungle.isInitialized()) {
                                    Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                        @Override
                                        public void onAdLoad(String placementId) {

                                        }

                                        @Override
                                        public void onError(String placementId, VungleException exception) {

                                        }
                                    });
                                } else {

                                    Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), getActivity(), new InitCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("vungle", "success ");
                                            Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                @Override
                                                public void onAdLoad(String placementId) {
                                                    isVungle = true;
                                                }

                                                @Override
                                                public void onError(String placementId, VungleException exception) {
                                                    Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(VungleException throwable) {

                                        }

                                        @Override
                                        public void onAutoCacheAdAvailable(String placementId) {
                                            Log.d("cache vungle", placementId + " ");
                                        }
                                    });
                                }
                            }else if (adSource.compareTo("adColony")==0) {

                                // Same listener as in getData: a filled request marks the ad
                                // ready, and an expiring one requests again.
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

                                // A still-valid static ad is reused without a new request.
                                if (adColony == null || adColony.isExpired()) {
                                    AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                } else {
                                    isAdColonyAd = true;
                                }

                                // Replaces the AdColony reward listener, so the reward goes to
                                // this fragment's watchVideo and cooldown.
                                AdColony.setRewardListener(new AdColonyRewardListener() {@Override
                                public void onReward(AdColonyReward reward) {

                                    Log.d("adcolonyreward", reward.getRewardName()+" - "+reward.getZoneID());
                                    watchVideo(adSource);

                                    isWait = true;
                                    isVideoLoad = false;
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date();
                                    try {
                                        date = format.parse(getDateTime());
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }

                                    Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos()+" - "+videoUserLimitInt);

                                    long m = date.getTime() + (AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt);
                                    AppController.getInstance().getPrefManger().setMillisecond(m);
                                    long l = m - System.currentTimeMillis();
                                    Log.d("time ", System.currentTimeMillis() + " - " + l);

                                }
                                });
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure adSource and the preloaded ad stay as they were.
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());

                    }
                }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



    /**
     * Binds the filtered Reward rows and sends each tap to the action for its type. As an inner
     * class it reads and writes the fragment's fields directly (fonts, isWait, adSource,
     * videoUserLimitInt) and calls runVideo, launchMarket and the dialogs.
     */
    public class PointRewardAdapter extends RecyclerView.Adapter<PointRewardAdapter.MyViewHolder> {
        ArrayList<Reward> navDrawerItems;

        private Activity activity;


        public PointRewardAdapter(Activity activity, ArrayList<Reward> navDrawerItems) {
            this.activity = activity;
            this.navDrawerItems = navDrawerItems;
        }

        /**
         * The row layout follows the same language switch as the fragment layout.
         */
        @Override
        public PointRewardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pointreward_layout, parent, false);
            }else{
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pointreward_layout_en, parent, false);

            }
            return new PointRewardAdapter.MyViewHolder(itemView);
        }

        /**
         * Redraws one row from scratch: point text, bolt, theme colors, counters, status, icon,
         * and for the video row a live cooldown countdown, then sets the tap handler. Holders are
         * reused, so every visual property is set again on each bind.
         */
        @Override
        public void onBindViewHolder(final PointRewardAdapter.MyViewHolder myViewHolder, final int i) {
            Log.d("title",navDrawerItems.get(i).getTitle() +"-");
            // A reused holder may still carry a countdown from the row it showed before;
            // cancelling it stops that timer from writing into this row.
            if (myViewHolder.timer != null) {
                myViewHolder.timer.cancel();
                myViewHolder.timer = null;
            }
            // specialText replaces the "+points" label when it is not empty; if the lookup throws,
            // the catch leaves the label as it was.
            try {
                if (navDrawerItems.get(i).getSpecialText().compareTo("")==0) {
                    myViewHolder.point.setText("+" + navDrawerItems.get(i).getPoint());
                }else{
                    myViewHolder.point.setText(navDrawerItems.get(i).getSpecialText());
                }
            }catch (Exception d){

            }

            // The bolt icon shows only when hasPowerUp is exactly "true".
            if (navDrawerItems.get(i).getHasPowerUp().compareTo("true")==0) {
                myViewHolder.bolt.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.bolt.setVisibility(View.GONE);
            }
            // Base colors for the theme; the state checks below may repaint the card in the done
            // color.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                myViewHolder.title.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.subtitle.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.userLimit.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.maxLimit.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.parantez1.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.parantez2.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.slash.setTextColor(getResources().getColor(R.color.white));
                myViewHolder.border_layout.setBackground(getResources().getDrawable(R.drawable.border_white2));

            } else {
                myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                myViewHolder.title.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.subtitle.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.userLimit.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.maxLimit.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.parantez1.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.parantez2.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.slash.setTextColor(getResources().getColor(R.color.grayText));
                myViewHolder.border_layout.setBackground(getResources().getDrawable(R.drawable.border));

            }
            myViewHolder.title.setText(navDrawerItems.get(i).getTitle());
            myViewHolder.subtitle.setText(navDrawerItems.get(i).getSubtitle());
            myViewHolder.point.setTypeface(blacktype);
            myViewHolder.title.setTypeface(blacktype);
            // maxLimit "0" means no daily counter: the counter is hidden and the card color comes
            // from status or claimed state instead.
            if (navDrawerItems.get(i).getMaxLimit().compareTo("0")==0){
                myViewHolder.limits.setVisibility(View.GONE);
                if (navDrawerItems.get(i).getType().compareTo("joinInstagram")==0 || navDrawerItems.get(i).getType().compareTo("joinTelegram")==0
                || navDrawerItems.get(i).getType().compareTo("joinSocial")==0){

                    // Join rows: "Pending" and both rejected statuses show a status label;
                    // "Confirmed" hides it and paints the card in the done color; any other status
                    // only hides the label.
                    if (navDrawerItems.get(i).getStatus().compareTo("Pending")==0){
                        myViewHolder.status.setVisibility(View.VISIBLE);
                        myViewHolder.status.setText(R.string.pending);
                    }else if (navDrawerItems.get(i).getStatus().compareTo("Confirmed")==0){
                        myViewHolder.status.setVisibility(View.GONE);

                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                        }else {
                            myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                        }
                        } else if (navDrawerItems.get(i).getStatus().compareTo("Rejected")==0 || navDrawerItems.get(i).getStatus().compareTo("AdminRejected")==0){
                       myViewHolder.status.setVisibility(View.VISIBLE);
                      myViewHolder.status.setText(R.string.rejected2);
                    }else{
                        myViewHolder.status.setVisibility(View.GONE);
                    }

                }else if (navDrawerItems.get(i).getType().compareTo("rateUs")==0
                        || navDrawerItems.get(i).getType().compareTo("profileImage")==0){


                    // rateUs and profileImage rows use userReachedGift: "false" keeps the normal
                    // color and "true" uses the done color.
                    if (navDrawerItems.get(i).getUserReachedGift().compareTo("false") == 0) {

                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                        }
                    } else if (navDrawerItems.get(i).getUserReachedGift().compareTo("true") == 0) {

                            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                            }else {
                                myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                            }
                        }
                    }
                // gems, coinq and league rows carry no coin amount, so the point area is hidden;
                // all other rows show it.
                if (navDrawerItems.get(i).getType().compareTo("gems")==0){
                myViewHolder.pointLayout.setVisibility(View.GONE);
                }else if (navDrawerItems.get(i).getType().compareTo("coinq")==0){
                    myViewHolder.pointLayout.setVisibility(View.GONE);
                }else if (navDrawerItems.get(i).getType().compareTo("league")==0){
                    myViewHolder.pointLayout.setVisibility(View.GONE);
                }else{
                    myViewHolder.pointLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // Counter rows show used and allowed counts and switch to the done color once used
                // reaches allowed: "2" of "5" stays normal, while "5" of "5" turns blue. Both
                // values must be integer strings, since parseInt is not guarded here.
                myViewHolder.limits.setVisibility(View.VISIBLE);

                myViewHolder.maxLimit.setText(navDrawerItems.get(i).getMaxLimit());
                myViewHolder.userLimit.setText(navDrawerItems.get(i).getUserLimit());

                if (Integer.parseInt(navDrawerItems.get(i).getUserLimit())<Integer.parseInt(navDrawerItems.get(i).getMaxLimit())){

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                    }
                }else{

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                    }else {

                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                    }
                }

            }




            // An empty icon URL hides the image; otherwise its size is set from the screen width
            // before Glide loads it.
            if (navDrawerItems.get(i).getImage().compareTo("")==0){

                myViewHolder.image.setVisibility(View.GONE);

            }else{

                if (((AppController)getActivity().getApplicationContext()).getIsTablet(getActivity())){
                    myViewHolder.image.setVisibility(View.VISIBLE);

                    // The square icon side is 6.5% of the screen width on tablets and 10% on
                    // phones; for example, a 1080 px wide phone gets 108 px.
                    myViewHolder.image.getLayoutParams().width = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.065);
                    myViewHolder.image.getLayoutParams().height = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.065);

                }
                else{
                    myViewHolder.image.setVisibility(View.VISIBLE);

                    myViewHolder.image.getLayoutParams().width= (int) (( (AppController)activity.getApplicationContext()).getScreenWidth()*0.100);
                    myViewHolder.image.getLayoutParams().height=(int) (( (AppController)activity.getApplicationContext()).getScreenWidth()*0.100);

                }
                Glide.with(getActivity())
                        .load(navDrawerItems.get(i).getImage())
                        .thumbnail(1.0f)
                        .into(myViewHolder.image);



            }
            if (navDrawerItems.get(i).getType().compareTo("video") ==0 ) {
                // Video rows also drive the cooldown. The multiplier becomes the used count plus
                // one, so a user who has watched 2 gets 3, and the next cooldown is three steps
                // long.
                videoUserLimitInt = Integer.parseInt(navDrawerItems.get(i).getUserLimit());
                Log.d("videoUserLimitInt", videoUserLimitInt+" ---");


                videoUserLimitInt++;

                Log.d("videoUserLimitInt1", videoUserLimitInt+" ---");

                userVideoLimit = Integer.parseInt(navDrawerItems.get(i).getUserLimit());
                maxVideoLimit = Integer.parseInt(navDrawerItems.get(i).getMaxLimit());
                // Below the limit the card keeps the normal color; at the limit the multiplier
                // drops to 0 and the card turns to the done color.
                if (userVideoLimit < maxVideoLimit) {

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                    }
                } else {
                    videoUserLimitInt = 0;

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                    }else {

                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                    }
                }

                // l is the time left until the stored cooldown end. When it is positive, a
                // one-second CountDownTimer replaces the points with a formatted countdown, then
                // restores them and the coin image when it finishes.
                long l = AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis();
                Log.d("time ", System.currentTimeMillis() + " - " + l);
                if (l > 0) {
                    isWait = true;
                    myViewHolder.coinImg.setVisibility(View.GONE);

                    // The timer is kept on the holder so the next bind or onViewRecycled can
                    // cancel it.
                    myViewHolder.timer = new CountDownTimer(l, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Countdown text is drawn slightly smaller (13) and restored to 14
                            // when it ends.
                            myViewHolder.point.setText(ToReadableString(new Period(millisUntilFinished)));
                            myViewHolder.point.setTextSize(13);
                        }

                        public void onFinish() {
                            isWait = false;
                            myViewHolder.point.setText("+"+navDrawerItems.get(i).getPoint());
                            myViewHolder.point.setTextSize(14);
                            myViewHolder.coinImg.setVisibility(View.VISIBLE);

                        }
                    }.start();
                } else {
                    // No cooldown is pending, so taps are allowed again and the normal points or
                    // special text are shown.
                    isWait = false;
                    myViewHolder.point.setTextSize(14);

                    if (navDrawerItems.get(i).getSpecialText().compareTo("")==0) {
                        myViewHolder.point.setText("+"+navDrawerItems.get(i).getPoint());
                    }else{
                        myViewHolder.point.setText(navDrawerItems.get(i).getSpecialText());
                    }
                }

            } else if (navDrawerItems.get(i).getType().compareTo("vote") ==0 || navDrawerItems.get(i).getType().compareTo("readNews") ==0 ){
                if (Integer.parseInt(navDrawerItems.get(i).getUserLimit())<Integer.parseInt(navDrawerItems.get(i).getMaxLimit())){


                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                    }
                }else{

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));

                    } else {
                        myViewHolder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                    }
                }
            }


            // The tap handler uses the position captured at bind time, which matches the list
            // because the list is not changed after the adapter is built.
            myViewHolder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A video tap needs remaining daily views and no running cooldown. When the
                    // ip-block preference is 1 and the lookup flagged this country, the ip-block
                    // message is shown instead of an ad; otherwise runVideo starts with the
                    // current adSource.
                    if (navDrawerItems.get(i).getType().compareTo("video") ==0){
                        if (Integer.parseInt(navDrawerItems.get(i).getUserLimit())<Integer.parseInt(navDrawerItems.get(i).getMaxLimit())){
                            if (!isWait) {

                                if (AppController.getInstance().getPrefManger().getBlockIranIp()==1){
                                    if (!isIpBlock) {
                                        runVideo(adSource);
                                    }else{
                                        showDialog(getString(R.string.ipblock));
                                    }
                                }else{
                                    runVideo(adSource);
                                }

                            } else {
                                Toasty.info(getActivity(), R.string.waittillend).show();
                            }
                        }else{
                            Toasty.info(getActivity(), R.string.limitvideoreach).show();
                        }

                    }
                    else if (navDrawerItems.get(i).getType().compareTo("hourlyVote") ==0){

                            Intent intent1 = new Intent(getActivity(), HourlyPredictList.class);
                            startActivity(intent1);


                    }
                    else if (navDrawerItems.get(i).getType().compareTo("invite") ==0){
                        // The invite screen receives this row's point value as an extra.
                        Intent intent1 = new Intent(getActivity(), InviteFriends.class);
                        intent1.putExtra("point",navDrawerItems.get(i).getPoint());
                        startActivity(intent1);

                    }
                    else if (navDrawerItems.get(i).getType().compareTo("rateUs") ==0){
                        // Same store choice as the support card; on return, onResume may call
                        // setRateUs.
                        if (ServerUrls.Market.compareTo("myket")==0) {
                            launchMyket();
                        }else if (ServerUrls.Market.compareTo("bazar")==0) {
                            launchMarket();
                        }else{
                            launchMarket();
                        }

                    }else if (navDrawerItems.get(i).getType().compareTo("joinTelegram") ==0){
                       // joinTelegram uses the shorter TelegramDialog constructor, without the row
                       // id.
                       new TelegramDialog(getActivity(),navDrawerItems.get(i).getStatus(),navDrawerItems.get(i).getTelegramId(),navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink()).show();

                    }else if (navDrawerItems.get(i).getType().compareTo("joinSocial") ==0){
                        // A joinSocial row opens the dialog that matches socialName (telegram,
                        // instagram or twitter); a null name falls back to the generic JoinDialog
                        // with the row's join texts. Any other name opens nothing.
                        if (navDrawerItems.get(i).getSocialName()!=null){
                            if (navDrawerItems.get(i).getSocialName().compareTo("telegram")==0){
                               new TelegramDialog(getActivity(),navDrawerItems.get(i).getStatus(),navDrawerItems.get(i).getTelegramId(),navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink(),
                                        navDrawerItems.get(i).getId(),false).show();

                            }else   if (navDrawerItems.get(i).getSocialName().compareTo("instagram")==0){
                                new InstaDialog(getActivity(),navDrawerItems.get(i).getStatus(),navDrawerItems.get(i).getInstagramId(),navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink(),
                                        navDrawerItems.get(i).getId(),false).show();

                            }
                            else   if (navDrawerItems.get(i).getSocialName().compareTo("twitter")==0){
                                new TwitterDialog(getActivity(),navDrawerItems.get(i).getStatus(),navDrawerItems.get(i).getInstagramId(),navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink(),
                                        navDrawerItems.get(i).getId()).show();

                            }
                        }else{
                            new JoinDialog(getActivity(),navDrawerItems.get(i).getStatus(),navDrawerItems.get(i).getSocialId(),navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink(),
                                    navDrawerItems.get(i).getId(),navDrawerItems.get(i).getJoinText(),navDrawerItems.get(i).getJoinButton(),navDrawerItems.get(i).getDoneButton()).show();

                        }
                        }
                    else if (navDrawerItems.get(i).getType().compareTo("joinInstagram") ==0){
                        new InstaDialog(getActivity(),navDrawerItems.get(i).getStatus(),navDrawerItems.get(i).getInstagramId(),navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink()).show();

                    }

                    else if (navDrawerItems.get(i).getType().compareTo("readNews") ==0){
                      new ReadNewsDialog(getActivity()).show();
                    }

                    else if (navDrawerItems.get(i).getType().compareTo("review") ==0){
                        new ReviewHelpDialog(getActivity(),navDrawerItems.get(i).getPoint()).show();
                    }
                    else if (navDrawerItems.get(i).getType().compareTo("rank") ==0){
                        new RankHelpDialog(getActivity()).show();
                    }

                    else if (navDrawerItems.get(i).getType().compareTo("vote") ==0){
                        new PishbiniHelpDialog(getActivity()).show();
                    }
                    else if (navDrawerItems.get(i).getType().compareTo("gems") ==0){
                        // Setting resumeData makes onResume reload the list after GemsActivity
                        // returns.
                        resumeData=true;

                        Intent intent1 = new Intent(getActivity(), GemsActivity.class);
                        startActivity(intent1);
                    }
                    else if (navDrawerItems.get(i).getType().compareTo("coinq") ==0){
                        Intent intent1 = new Intent(getActivity(), GameListActivity.class);
                        startActivity(intent1);

                    }
                    else if (navDrawerItems.get(i).getType().compareTo("league") ==0){
                        // Switches the host's bottom pager and bar to tab 1 through MainActivity's
                        // static fields, then records which fragment is now showing.
                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1,true);
                        MainActivity.bottomBar. selectTabAtPosition(1);
                        MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();

                    }
                    else if (navDrawerItems.get(i).getType().compareTo("site") ==0){
                        // Site rows open the link directly when there is no dialog text; otherwise
                        // a message dialog shows the text, the image and an open-website button.
                        if (navDrawerItems.get(i).getDialogText().compareTo("")==0) {
                            CustomTabs.openTab(getContext(), navDrawerItems.get(i).getSocialMediaLink());
                        }else{
                            new MessageShow(getActivity(), "2","1",navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getSocialMediaLink(), Lang.t("\u0648\u0631\u0648\u062f \u0628\u0647 \u0633\u0627\u06cc\u062a","Open the website"),
                                    navDrawerItems.get(i).getDialogImage()).show();

                        }

                    }

                    else if (navDrawerItems.get(i).getType().compareTo("profileImage") ==0){

                        new MessageShow(getActivity(),"8",navDrawerItems.get(i).getDialogText(),
                                navDrawerItems.get(i).getDialogImage()).show();
                    }
                    else{
                        // Any type not listed above shows its dialog text and image in a generic
                        // message.
                        new MessageShow(getActivity(), "2",navDrawerItems.get(i).getDialogText(),navDrawerItems.get(i).getDialogImage()).show();
                    }

                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts the filtered list only, so hidden and filtered-out items never become rows.
            return navDrawerItems.size();
        }

        /**
         * Cancels a recycled holder's countdown so it stops updating a view that may be rebound to
         * another row.
         */
        @Override
        public void onViewRecycled(PointRewardAdapter.MyViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder.timer != null) {
                holder.timer.cancel();
                holder.timer = null;
            }
        }

        /**
         * Caches the row's views. timer is the only state it owns, and it belongs to the holder
         * rather than to a Reward.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, subtitle, point, parantez1, parantez2,slash;
            public TextView maxLimit,userLimit,status,liketxt;

            public CardView cardLayout;
            public ImageView image,bolt,coinImg;
            LinearLayout border_layout,limits,pointLayout;
            CountDownTimer timer;


            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                status = (TextView) view.findViewById(R.id.status);

                subtitle = (TextView) view.findViewById(R.id.subtitle);
                userLimit = (TextView) view.findViewById(R.id.userLimit);
                maxLimit = (TextView) view.findViewById(R.id.maxLimit);
                cardLayout = (CardView) view.findViewById(R.id.cardLayout);
                image = (ImageView) view.findViewById(R.id.image);
                bolt = (ImageView) view.findViewById(R.id.bolt);
                coinImg = (ImageView) view.findViewById(R.id.coinImg);
                point = (TextView) view.findViewById(R.id.point);
                parantez1 = (TextView) view.findViewById(R.id.parantez1);
                parantez2 = (TextView) view.findViewById(R.id.parantez2);
                slash = (TextView) view.findViewById(R.id.slash);
                limits = (LinearLayout) view.findViewById(R.id.limits);
                border_layout = (LinearLayout) view.findViewById(R.id.border_layout);
                pointLayout = (LinearLayout) view.findViewById(R.id.pointLayout);



            }
        }
    }
    /**
     * Claims today's streak reward. On success it toasts the server message from "content" and
     * reloads through getData, which redraws the daily card. A ServerError body with status 400
     * shows its status_text, an unreadable body shows a generic warning, and other errors are only
     * logged.
     */
    private void setRollCall() {
        String url = ServerUrls.URL + "users/roll-call";

        Log.d("rollurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        customProgressDialog.dismiss();
                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {
                            JSONObject jsonObject = null;
                            try {
                                // "content" and its "message" are required; without them the claim
                                // is only logged and no reload happens.
                                jsonObject = response.getJSONObject("content");
                                Toasty.success(getActivity(), ""+jsonObject.getString("message")).show();
                                getData();

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
                // Only a ServerError that carries a response body is examined; timeouts and
                // connection errors end silently.
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {

                    String res = null;
                    try {
                        res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status")+" --");
                        if (obj.getInt("status") == 400) {



                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res.toString()+" -");

                    }

                    catch (Exception err) {
                        err.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }

                }

            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Always the user token, with no fallback to the app token; the daily card that
                // leads here is shown only after a logged-in load.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



    /**
     * Tells the server that the user rated the app, after onResume sees goingToMarket. A status of
     * 200 in the body toasts the reward and reloads; any other status toasts a failure. Error
     * bodies with status 400 or 409 show their status_text.
     */
    private void setRateUs() {
        String url = ServerUrls.URL + "users/rate-us";
        // The spinner is shown here and dismissed by both the success and error handlers.
        customProgressDialog.show();

        Log.d("rollurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        customProgressDialog.dismiss();
                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {
                            try {
                                if (response.getInt("status") == 200){
                                    Toasty.success(getActivity(), R.string.rateusreward).show();
                                    getData();
                                }else{
                                    Toasty.error(getActivity(), R.string.rateusnotok).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {

                    String res = null;
                    try {
                        res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status")+" --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {



                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res.toString()+" -");

                    }

                    catch (Exception err) {
                        err.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }

                }

            }
        }) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    ConnectionDetector cd;
    LottieAnimationView progressBar;
    /**
     * Reports a finished video to the server as a form field, with the network in "adsSource". A
     * 200 status in the body toasts, dismisses the spinner and calls getData, which rebinds the
     * video row and starts its countdown from the stored end time. Error bodies with 400 or 409
     * show status_text.
     */
    private void watchVideo(final String adsSource) {
        String url = ServerUrls.URL + "users/watch-video";




        Log.d("rollurl", url);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("see data", response.toString());
                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {

                            try {
                                // StringRequest hands back raw text, so the body is parsed here; a
                                // reply that is not JSON is only logged.
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("status") == 200){
                                    Toasty.success(getActivity(), R.string.seevideoreward).show();
                                    customProgressDialog.dismiss();
                                    getData();
                                }
                                else{
                                    Toasty.error(getActivity(), R.string.seevideonotok).show();
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                // As in setRollCall, only server errors with a body are examined; other failures
                // are only logged.
                if (error instanceof ServerError && response != null) {

                    String res = null;
                    try {
                        res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status")+" --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {



                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res.toString()+" -");

                    }

                    catch (Exception err) {
                        err.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }

                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST " + adsSource);
                params.put("adsSource", adsSource);
                // checkParams turns null values into empty strings before Volley encodes the form.
                return checkParams(params);
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    @Override
    public void onResume() {
        super.onResume();
        long l = AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + l);

        customProgressDialog.dismiss();
        Log.d("isout", goingToMarket+" -");

        // The flag is cleared right after the call, so a second resume does not post again.
        if (goingToMarket) {
            Log.d("isin", goingToMarket+" -");

            setRateUs();
            goingToMarket = false;
        }
        if (resumeData) {
            getData();
            resumeData = false;
        }

    }

    /**
     * Replaces null values with "" in the same map. Setting a new value for a key that is already
     * present does not change a HashMap's structure, so it is allowed during entrySet iteration.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pair : map.entrySet()) {
            if (pair.getValue() == null) {
                map.put(pair.getKey(), "");
            }
        }
        return map;
    }


    /**
     * Looks up the device's country from a public IP geolocation service. The code "IR" or "IN"
     * sets isIpBlock, and any other code clears it. A network error also clears it, so a failed
     * lookup never blocks videos, while a missing countryCode leaves the previous value.
     */
    private void getIpFrom() {
        String url = "http://ip-api.com/json";


        Log.d("ipapi", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see ip api", response.toString());
                        if (response.toString().compareTo("[{}]") == 0) {

                        } else {

                            try {
                               if (response.getString("countryCode").compareTo("IR")==0 || response.getString("countryCode").compareTo("IN")==0){
                                   isIpBlock = true;
                               }else{
                                   isIpBlock = false;

                               }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                isIpBlock = false;

            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Load sample achievements for demonstration purposes
     */
    private void loadSampleAchievements() {
        // Fills the shared list with six fixed entries, four of them unlocked and two locked at 45
        // of 100 and 23 of 100. The section is shown only when both the adapter and the section
        // exist.
        achievementList.clear();

        // Sample achievements
        Achievement ach1 = new Achievement("1", "First Win",
            "Win your first prediction", "", "50");
        ach1.setUnlocked(true);
        ach1.setRarity("common");
        ach1.setCategory("trading");
        achievementList.add(ach1);

        Achievement ach2 = new Achievement("2", "10 Streak",
            "Win 10 predictions in a row", "", "200");
        ach2.setUnlocked(true);
        ach2.setProgress(7);
        ach2.setTarget(10);
        ach2.setRarity("rare");
        ach2.setCategory("trading");
        achievementList.add(ach2);

        Achievement ach3 = new Achievement("3", "Top 10",
            "Reach top 10 in a competition", "", "500");
        ach3.setUnlocked(true);
        ach3.setRarity("epic");
        ach3.setCategory("competition");
        achievementList.add(ach3);

        Achievement ach4 = new Achievement("4", "Whale Trader",
            "Make 100 successful trades", "", "1000");
        ach4.setUnlocked(false);
        ach4.setProgress(45);
        ach4.setTarget(100);
        ach4.setRarity("legendary");
        ach4.setCategory("trading");
        achievementList.add(ach4);

        Achievement ach5 = new Achievement("5", "Diamond League",
            "Join Diamond League", "", "750");
        ach5.setUnlocked(true);
        ach5.setRarity("epic");
        ach5.setCategory("league");
        achievementList.add(ach5);

        Achievement ach6 = new Achievement("6", "100 Wins",
            "Win 100 predictions", "", "2000");
        ach6.setUnlocked(false);
        ach6.setProgress(23);
        ach6.setTarget(100);
        ach6.setRarity("legendary");
        ach6.setCategory("milestone");
        achievementList.add(ach6);

        if (achievementList.size() > 0 && achievementAdapter != null && achievementsSection != null) {
            achievementsSection.setVisibility(View.VISIBLE);
            achievementAdapter.updateAchievements(achievementList);
        } else if (achievementsSection != null) {
            achievementsSection.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
