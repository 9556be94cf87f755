/*
 * Builds the rewards screen: it fetches a list of reward tasks from the server and fills one card
 * per task type, and it runs a rewarded-video flow with a cooldown between videos. Showing the tab
 * through setUserVisibleHint loads the user's data, checks the device country and starts the video
 * countdown. The countdown deadline is kept as an absolute millisecond time in shared preferences,
 * so onResume and setUserVisibleHint can each rebuild the timer from it. Ad callbacks store a new
 * deadline and report a watched video to the server. A daily roll-call, a rate-us reward claimed
 * when the user comes back from the store, and optional refreshes through a static flag all end by
 * calling getData again, which redraws every card.
 */
package app.prinenix.view.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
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
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.InviteFriends;
import app.prinenix.view.activity.RankingActivity;
import app.prinenix.view.activity.Signup;
import app.prinenix.view.activity.WithdrawActivity;
import app.prinenix.view.dialog.AirdropHelpDialog;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.InstaDialog;
import app.prinenix.view.dialog.PishbiniHelpDialog;
import app.prinenix.view.dialog.RankHelpDialog;
import app.prinenix.view.dialog.ReadNewsDialog;
import app.prinenix.view.dialog.ReviewHelpDialog;
import app.prinenix.view.dialog.TelegramDialog;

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
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
 * The fragment registers itself as the rewarded-video listener in onCreateView, so every ad event
 * arrives in the callback methods below and changes the shared flags isVideoLoad and isWait.
 */
public class AirDropFragment extends Fragment implements RewardedVideoAdListener {

    /**
     * Static flag read in onResume: when true, the next resume calls getData once and then clears
     * the flag. Any code can set it to ask for a refresh the next time this screen resumes.
     */
    public static boolean resumeData;
    View view;
    CardView cardInvite, cardReview, cardRank, cardRate,
            cardSupport, cardTelegram, cardInsta, cardLogout,
            cardVideo, cardTodayReward, cardPredict, cardPishbini;
    TextView firstText, secondText, thirdText, fourthText, fifthText,
            inviteTitle, inviteSub, inviteCoinText, instaCoinText,
            supportCoinText, rankCoinText, reviewCoinText, rateCoinText,
            rankTitle, rankSub, supportTitle, supportSubTitle, telegramTitle, instaTitle,
            instaSub, instaStatus, telegramSub, telegramStatus, telegramCoinText, usernamewallet,
            rateTitle, rateSubTitle, reviewTitle, reviewSub, rateUserLimit,
            rateMaxLimit, videoTitle, videoSubtitle, videoUserLimit, videoMaxLimit,
            videoCoinText, headerBalance, dailyTitle, timeVideoText, predictSubtitle
            , pishbiniMaxLimit, pishbiniUserLimit, pishbiniTitle, pishbiniCoinText, pishbiniSubtitle;
    /**
     * True while a video cooldown is running. Countdown and ad callbacks set or clear it, and the
     * video card's click handler refuses to start a video while it is true.
     */
    boolean isWait = false;
    ImageView inviteImage, reviewImg, rankImg, videoCoinImage, predictImg,
            supportImg, telegramImg, instaImg, rateImg, pishbiniImg, videoImg;
    RelativeLayout dailyLayout, todayLayout;
    ImageView firstDone, secondDone, thirdDone, fourthDone, fifthDone;
    LinearLayout withdraw;
    /**
     * Coin text for the video card, such as "+5", kept so that a finished countdown can put it
     * back in place of the timer text.
     */
    String videoCoin = "";
    /**
     * Number of videos already watched today plus one, set in getData. It multiplies the cooldown
     * length when a video ends, so each later video waits longer. It is reset to 0 once the daily
     * limit is reached.
     */
    private int videoUserLimitInt = 0;
    CustomProgressDialog customProgressDialog;
    /**
     * Set when the store was opened while the rate-us gift was still unclaimed. onResume uses it
     * to send the rate-us claim once, then clears it.
     */
    boolean goingToMarket = false;
    LottieAnimationView progressBar;
    /**
     * The rate-us item's userReachedGift value as text. It stays empty until getData has parsed
     * that item, and an empty value never equals "false".
     */
    private String userMarketReachedGift = "";
    private RewardedVideoAd mRewardedVideoAd;
    private int countVideo = 0;
    /**
     * Counts one-second polls in runVideo while waiting for an ad to load. It is reset to 0 both
     * when the ad shows and when polling gives up.
     */
    int timeCount = 0;
    ConnectionDetector cd;
    /**
     * Daily counters from the server. userVideoLimit and maxVideoLimit decide whether the video
     * card accepts clicks.
     */
    int maxNewsLimit, userNewsLimit, maxVideoLimit, userVideoLimit;
    /**
     * True once the ad SDK reports a loaded video. onRewarded clears it, so it also tells
     * onRewardedVideoAdClosed whether a reward was given during that showing.
     */
    private boolean isVideoLoad;
    /**
     * Values from the "daily" reward item. hasRollCalled is read again each time the today card is
     * clicked, so the latest refresh decides the action.
     */
    private int dayInRows, hasRollCalled;
    private ImageView dailyInfo;
    /**
     * Handler and runnable for runVideo's polling loop. The runnable posts itself again until the
     * ad loads or the wait runs out.
     */
    private Handler handler;
    private Runnable runnable;
    private ImageView rank;
    /**
     * Result of the country lookup in getIpFrom. It starts false and keeps its last value until a
     * lookup answer or error changes it.
     */
    private boolean isIpBlock;
    /**
     * The single active cooldown timer. It is cancelled before each replacement so that two timers
     * never write to the video coin text at once.
     */
    private CountDownTimer videoTimer;

    /**
     * Inflates the layout, binds every view, sets up the rewarded-video ad and attaches click
     * handlers that do not depend on server data. Handlers for cards whose behaviour depends on
     * server data are attached later in getData and setUserVisibleHint.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Devices before Lollipop always get the v4 layout, whatever the language. Newer devices
        // get the Persian layout only when the stored language is exactly "fa", and the English
        // layout otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                view = inflater.inflate(R.layout.fragment_airdrop, container, false);
            } else {
                view = inflater.inflate(R.layout.fragment_airdrop_en, container, false);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_airdrop_v4, container, false);
        }
        cd = new ConnectionDetector(getContext());
        // The ads SDK is initialized with the stored account id before the rewarded-video instance
        // is requested. This fragment is set as the listener so that load and reward events update
        // its flags.
        MobileAds.initialize(getContext(), AppController.getInstance().getPrefManger().getAdsenseMainAccount());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        // A video is preloaded only when the stored ad setting is 1 or 0. Any other value skips
        // this first load, and runVideo later loads one on demand.
        if(AppController.getInstance().getPrefManger().getUseGoogleAd() == 1){
            loadRewardedVideoAd();
        }else if(AppController.getInstance().getPrefManger().getUseGoogleAd() == 0){
            loadRewardedVideoAd();
        }

        dailyLayout = (RelativeLayout) view.findViewById(R.id.daily_layout);
        withdraw = (LinearLayout) view.findViewById(R.id.withdrawLayout);
        headerBalance = (TextView) view.findViewById(R.id.name);
        cardLogout = (CardView) view.findViewById(R.id.card_logout);
        cardTodayReward = (CardView) view.findViewById(R.id.cardTodayReward);
        todayLayout = (RelativeLayout) view.findViewById(R.id.todayLayout);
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
        rank = (ImageView) view.findViewById(R.id.rank);
        usernamewallet = (TextView) view.findViewById(R.id.usernamewallet);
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

        cardRate = (CardView) view.findViewById(R.id.cardRate);
        rateTitle = (TextView) view.findViewById(R.id.newsTitle);
        rateSubTitle = (TextView) view.findViewById(R.id.rateSubTitle);
        rateCoinText = (TextView) view.findViewById(R.id.rateCoinText);
        rateImg = (ImageView) view.findViewById(R.id.rateImg);
        rateMaxLimit = (TextView) view.findViewById(R.id.rateMaxLimit);
        rateUserLimit = (TextView) view.findViewById(R.id.rateUserLimit);
        progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);

        cardSupport = (CardView) view.findViewById(R.id.cardSupport);
        supportCoinText = (TextView) view.findViewById(R.id.supportCoinText);
        supportImg = (ImageView) view.findViewById(R.id.supportImg);
        supportTitle = (TextView) view.findViewById(R.id.supportTitle);
        supportSubTitle = (TextView) view.findViewById(R.id.supportSubTitle);

        cardTelegram = (CardView) view.findViewById(R.id.cardTelegram);
        telegramImg = (ImageView) view.findViewById(R.id.telegramImg);
        telegramTitle = (TextView) view.findViewById(R.id.telegramTitle);
        telegramCoinText = (TextView) view.findViewById(R.id.telegramCoinText);
        telegramSub = (TextView) view.findViewById(R.id.telegramSub);
        telegramStatus = (TextView) view.findViewById(R.id.telStatus);

        cardInsta = (CardView) view.findViewById(R.id.cardInsta);
        instaImg = (ImageView) view.findViewById(R.id.instaImg);
        instaTitle = (TextView) view.findViewById(R.id.instaTitle);
        instaCoinText = (TextView) view.findViewById(R.id.instaCoinText);
        instaSub = (TextView) view.findViewById(R.id.instaSub);
        instaStatus = (TextView) view.findViewById(R.id.instaStatus);

        cardRank = (CardView) view.findViewById(R.id.cardRank);
        rankImg = (ImageView) view.findViewById(R.id.rankImg);
        rankTitle = (TextView) view.findViewById(R.id.rankTitle);
        rankCoinText = (TextView) view.findViewById(R.id.rankCoinText);
        rankSub = (TextView) view.findViewById(R.id.rankSubTitle);

        cardReview = (CardView) view.findViewById(R.id.cardReview);
        reviewImg = (ImageView) view.findViewById(R.id.reviewImg);
        reviewTitle = (TextView) view.findViewById(R.id.reviewTitle);
        reviewCoinText = (TextView) view.findViewById(R.id.reviewCoinText);
        reviewSub = (TextView) view.findViewById(R.id.reviewSubTitle);

        cardPredict = (CardView) view.findViewById(R.id.card_predict);
        predictImg = (ImageView) view.findViewById(R.id.predictImg);
        predictSubtitle = (TextView) view.findViewById(R.id.predictSubtitle);

        cardPishbini = (CardView) view.findViewById(R.id.card_pishbini);
        pishbiniImg = (ImageView) view.findViewById(R.id.pishbiniImg);
        pishbiniTitle = (TextView) view.findViewById(R.id.pishbiniTitle);
        pishbiniUserLimit = (TextView) view.findViewById(R.id.pishbiniUserLimit);
        pishbiniSubtitle = (TextView) view.findViewById(R.id.pishbiniSubtitle);
        pishbiniMaxLimit = (TextView) view.findViewById(R.id.pishbiniMaxLimit);
        pishbiniCoinText = (TextView) view.findViewById(R.id.pishbiniCoinText);

        // Fills the placeholder card from stored preferences. Clicking it shows the same stored
        // text in a dialog.
        Glide.with(getActivity())
                .load(AppController.getInstance().getPrefManger().getComingsoonImage())
                .thumbnail(1f)
                .into(predictImg);
        predictSubtitle.setText(AppController.getInstance().getPrefManger().getComingsoonText());
        cardPredict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(AppController.getInstance().getPrefManger().getComingsoonText());
            }
        });

        // One progress dialog is shared by all network calls. The back key cannot cancel it, but a
        // touch outside it can.
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);

        // The logout card opens Signup. setUserVisibleHint makes this card visible only for users
        // who are not logged in.
        cardLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Signup.class);
                startActivity(intent);
            }
        });

        // Opening the store may later trigger the rate-us claim, through goingToMarket and
        // onResume.
        cardSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMarket();
            }
        });

        // One bold font from assets is applied to the streak amounts and to every coin label.
        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        firstText.setTypeface(custom_font);
        secondText.setTypeface(custom_font);
        thirdText.setTypeface(custom_font);
        fourthText.setTypeface(custom_font);
        fifthText.setTypeface(custom_font);
        inviteCoinText.setTypeface(custom_font);
        rateCoinText.setTypeface(custom_font);
        reviewCoinText.setTypeface(custom_font);
        rankCoinText.setTypeface(custom_font);
        supportCoinText.setTypeface(custom_font);
        videoCoinText.setTypeface(custom_font);
        instaCoinText.setTypeface(custom_font);
        telegramCoinText.setTypeface(custom_font);
        pishbiniCoinText.setTypeface(custom_font);

        // Withdrawal needs a login. Without one, the tap only shows an info toast.
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                    startActivity(intent);
                } else {
                    Toasty.info(getActivity(), R.string.withdrawlogin).show();
                }
            }
        });

        cardInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), InviteFriends.class);
                startActivity(intent);
            }
        });

        rank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RankingActivity.class);
                startActivity(intent);
            }
        });

        cardRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ReadNewsDialog(getActivity()).show();

            }
        });

        // The rank help dialog opens on card taps, while the separate rank icon opens the ranking
        // screen.
        cardRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new RankHelpDialog(getActivity()).show();
            }
        });

        cardPishbini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PishbiniHelpDialog(getActivity()).show();
            }
        });

        // If the tab is already visible when the view is created, the visibility setup runs again
        // now that the view fields are set. An earlier call could have run before inflation, and
        // its failures would have been swallowed by the catch in setUserVisibleHint.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return view;
    }

    /**
     * Requests a new video for the stored ad unit. The result arrives in onRewardedVideoAdLoaded
     * or onRewardedVideoAdFailedToLoad.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(AppController.getInstance().getPrefManger().getAdsenseVideoUnitFullPage(),
                new AdRequest.Builder().build());
    }

    /**
     * Opens this app's page in the store app. If no app handles market links, the user gets a
     * toast and goingToMarket stays unchanged.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=app.prinenix");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
            // The claim is armed only when the server said the gift was not yet reached ("false").
            // If the rate-us item has not been parsed yet, the value is still empty, so nothing is
            // armed.
            if (userMarketReachedGift.compareTo("false") == 0) {
                goingToMarket = true;
            }

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.notfoundmarket, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs the per-visibility setup every time the tab becomes visible: first-time help,
     * login-dependent layout, data refresh, country check, cooldown display and the video card's
     * click rules. Any exception inside the setup is logged and the rest of the setup is skipped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");
        if (isVisibleToUser) {
            try {
                // The help dialog shows once per install. The stored flag is written only after
                // show() returns, so if showing fails the flag is not written and the dialog can
                // appear on a later visit.
                if (!AppController.getInstance().getPrefManger().getFirstTimeAirdrop()) {
                    try {
                        new AirdropHelpDialog(getActivity()).show();
                        AppController.getInstance().getPrefManger().storeFirstTimeAirdrop();
                    } catch (Exception e) {
                    }
                }
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    // The country lookup is asynchronous. isIpBlock keeps its previous value until
                    // the answer arrives, so an early click uses the old value.
                    getIpFrom();
                    cardLogout.setVisibility(View.GONE);
                    withdraw.setVisibility(View.VISIBLE);
                    // The header first shows the stored balance. A "userInfo" item in getData's
                    // response replaces it with the server value.
                    headerBalance.setText(AppController.getInstance().getPrefManger().getUserCoins() + "");
                    getData();
                    // Time left = stored deadline − now. For example, with a deadline of
                    // 1,000,180,000 and now at 1,000,000,000, 180000 ms (three minutes) remain and
                    // the countdown branch runs. Zero or less means no cooldown.
                    long millisecondTemp = AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis();
                    Log.d("time ", System.currentTimeMillis() + " - " + millisecondTemp);
                    if (millisecondTemp > 0) {
                        videoCoinImage.setVisibility(View.GONE);
                        isWait = true;
                        if (videoTimer != null) {
                            videoTimer.cancel();
                        }
                        // Ticks every second with the time left, shown in a slightly larger size
                        // than the normal coin text. onFinish clears isWait and puts back the coin
                        // icon and the saved coin text.
                        videoTimer = new CountDownTimer(millisecondTemp, 1000) {
                            public void onTick(long millis) {
                                videoCoinText.setText(ToReadableString(new Period(millis)));
                                videoCoinText.setTextSize(15);
                            }

                            public void onFinish() {
                                isWait = false;
                                videoCoinImage.setVisibility(View.VISIBLE);
                                videoCoinText.setText(videoCoin);
                                videoCoinText.setTextSize(14);
                            }
                        }.start();
                    } else {
                        isWait = false;
                        videoCoinImage.setVisibility(View.VISIBLE);
                        videoCoinText.setText(videoCoin);
                        videoCoinText.setTextSize(14);
                    }

                    // The checks run in this order: the daily limit first, then the cooldown, then
                    // the optional country check, and only then the ad. For example, with a limit
                    // of 5/5 the user gets the limit toast even if a video is loaded.
                    cardVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("countVideo", countVideo + " -");
                            if (userVideoLimit < maxVideoLimit) {
                                if (isWait == false) {
                                    // The country check applies only when the stored block setting
                                    // equals 1. With any other value, a video is offered whatever
                                    // isIpBlock holds.
                                    if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                                        if (isIpBlock == false) {
                                            // A loaded video shows at once. Otherwise runVideo
                                            // shows the progress dialog and polls until one loads.
                                            if (isVideoLoad) {
                                                mRewardedVideoAd.show();
                                            } else {
                                                runVideo();
                                            }
                                        } else {
                                            showDialog(getString(R.string.ipblock));
                                        }
                                    } else {
                                        if (isVideoLoad) {
                                            mRewardedVideoAd.show();
                                        } else {
                                            runVideo();
                                        }
                                    }
                                } else {
                                    Toasty.info(getActivity(), R.string.waittillend).show();
                                }
                            } else {
                                Toasty.info(getActivity(), R.string.limitvideoreach).show();
                            }
                        }
                    });
                } else {
                    // Guest layout: the logout card shows, and the today card, withdraw button and
                    // spinner are hidden. getData is not called on this path.
                    cardLogout.setVisibility(View.VISIBLE);
                    cardTodayReward.setVisibility(View.GONE);
                    withdraw.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("AirDropFragment", "setUserVisibleHint", e);
            }
        }
    }

    /**
     * Shows the progress dialog and checks isVideoLoad once a second. The video shows as soon as
     * the flag turns true. Because timeCount starts at 0 and counts up on each miss, the ninth
     * check (about nine seconds in) sees a value above 7 and gives up.
     */
    private void runVideo() {
        customProgressDialog.show();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // On giving up, the ad instance is fetched again, its listener is set again and a
                // new load starts. A message then tells the user no video is available. timeCount
                // is reset so the next attempt gets the full wait.
                if (timeCount > 7) {
                    customProgressDialog.dismiss();
                    timeCount = 0;
                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                    mRewardedVideoAd.setRewardedVideoAdListener(AirDropFragment.this);
                    loadRewardedVideoAd();
                    showDialog(getString(R.string.nivideo));
                } else {
                    Log.d("timeCount ", timeCount + " -");
                    if (isVideoLoad) {
                        timeCount = 0;
                        customProgressDialog.dismiss();
                        // Removes any pending post of the polling runnable before showing the ad,
                        // so it does not run again after the video has started.
                        handler.removeCallbacks(runnable);
                        mRewardedVideoAd.show();
                    } else {
                        handler.postDelayed(this, 1000);
                        timeCount = timeCount + 1;
                    }
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Fetches the reward list with a GET request and redraws the matching card for each item.
     * Items are matched by their "type" text, and unknown types are ignored. The spinner and
     * progress dialog are hidden when the answer arrives, whether it succeeds or fails.
     */
    private void getData() {
        String url = ServerUrls.URL + "rewards";
        Log.d("rewardurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                progressBar.setVisibility(View.GONE);
                customProgressDialog.dismiss();
                // Parsing is skipped when the response serialises to exactly "[{}]".
                if (response.toString().compareTo("[{}]") != 0) {


                    try {
                        // Each entry is parsed in its own try. A missing field stops only that
                        // entry, and any changes already made for it before the failing field stay
                        // on screen.
                        JSONArray content = response.getJSONArray("content");
                        for (int i = 0; i < content.length(); i++) {
                            try {
                                final JSONObject obj = content.getJSONObject(i);

                                // The daily item shows the streak card and the vote card and hides
                                // the placeholder card.
                                if (obj.getString("type").compareTo("daily") == 0) {
                                    cardTodayReward.setVisibility(View.VISIBLE);
                                    cardPredict.setVisibility(View.GONE);
                                    cardPishbini.setVisibility(View.VISIBLE);
                                    dailyLayout.setVisibility(View.VISIBLE);
                                    dailyTitle.setText(obj.getString("title"));

                                    dayInRows = obj.getInt("dayInRows");
                                    hasRollCalled = obj.getInt("hasRollCalled");
                                    // 0 means today's reward can still be claimed (colour
                                    // gradient), and 1 means it was already claimed (grey
                                    // gradient). Any other value leaves the last text and
                                    // background unchanged.
                                    if (hasRollCalled == 0) {
                                        usernamewallet.setText(R.string.gettodayreward);
                                        todayLayout.setBackground(getResources().getDrawable(R.drawable.card_gradient));
                                    } else if (hasRollCalled == 1) {
                                        usernamewallet.setText(R.string.todayrewardclaimed);
                                        todayLayout.setBackground(getResources().getDrawable(R.drawable.card_gradient_gray));
                                    }

                                    // dayInRows is how many streak days are done. Each done day
                                    // swaps its amount text for a done icon. For example, with 3,
                                    // the first three icons show and only the fourth and fifth
                                    // amounts stay visible. Values outside 0–5 leave all ten views
                                    // as they were.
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

                                    // The days array must hold at least five entries. With fewer,
                                    // getJSONObject throws and the rest of this item, including
                                    // both click handlers, is skipped for this refresh.
                                    final JSONArray days = obj.getJSONArray("days");

                                    firstText.setText("+" + days.getJSONObject(0).getString("gift"));
                                    secondText.setText("+" + days.getJSONObject(1).getString("gift"));
                                    thirdText.setText("+" + days.getJSONObject(2).getString("gift"));
                                    fourthText.setText("+" + days.getJSONObject(3).getString("gift"));
                                    fifthText.setText("+" + days.getJSONObject(4).getString("gift"));

                                    // The handler holds on to this response's item, so it shows
                                    // the description from the latest refresh that reached this
                                    // point.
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
                                    // Claiming is allowed only when hasRollCalled is 0.
                                    // setRollCall posts the claim and then refreshes, which
                                    // updates hasRollCalled.
                                    cardTodayReward.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (hasRollCalled == 0) {
                                                setRollCall();
                                            } else if (hasRollCalled == 1) {
                                                Toasty.info(getActivity(), R.string.yougetrewardtoday).show();
                                            }
                                        }
                                    });
                                } else if (obj.getString("type").compareTo("video") == 0) {
                                    cardVideo.setVisibility(View.VISIBLE);
                                    videoTitle.setText(obj.getString("title"));
                                    videoSubtitle.setText(obj.getString("description"));
                                    // While a cooldown runs, the coin text holds the countdown, so
                                    // only the saved copy is updated. The timer's onFinish shows
                                    // it later.
                                    if (isWait == false) {
                                        videoCoinText.setText("+" + obj.getString("giftCoins"));
                                    }
                                    videoCoin = "+" + obj.getString("giftCoins");
                                    videoMaxLimit.setText(obj.getString("maxDailyLimit"));
                                    videoUserLimit.setText(obj.getString("userDailyLimit"));
                                    // For example, with userDailyLimit "2" this becomes 3, so the
                                    // next cooldown is three times the base step.
                                    videoUserLimitInt = Integer.parseInt(obj.getString("userDailyLimit"));
                                    Log.d("videoUserLimitInt", videoUserLimitInt + " ---");
                                    videoUserLimitInt = videoUserLimitInt + 1;
                                    Log.d("videoUserLimitInt1", videoUserLimitInt + " ---");
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(videoImg);
                                    // Integer.parseInt throws NumberFormatException for
                                    // non-numeric text. Neither JSONException catch handles it, so
                                    // it leaves onResponse.
                                    userVideoLimit = Integer.parseInt(obj.getString("userDailyLimit"));
                                    maxVideoLimit = Integer.parseInt(obj.getString("maxDailyLimit"));
                                    // Below the limit the card is light grey and clickable. At or
                                    // above the limit it turns light blue, and the multiplier
                                    // drops to 0, so a video closed afterwards adds no wait.
                                    if (userVideoLimit < maxVideoLimit) {
                                        cardVideo.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                                    } else {
                                        videoUserLimitInt = 0;
                                        cardVideo.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                                    }
                                } else if (obj.getString("type").compareTo("vote") == 0) {
                                    cardPishbini.setVisibility(View.VISIBLE);
                                    pishbiniTitle.setText(obj.getString("title"));
                                    pishbiniSubtitle.setText(obj.getString("description"));
                                    // maxGiftCoins is optional. Without it the vote card keeps its
                                    // previous coin text.
                                    if (obj.has("maxGiftCoins")) {
                                        pishbiniCoinText.setText("+" + obj.getString("maxGiftCoins"));
                                    }
                                    pishbiniMaxLimit.setText(obj.getString("maxDailyLimit"));
                                    pishbiniUserLimit.setText(obj.getString("userDailyLimit"));
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(pishbiniImg);
                                    // Compared as numbers, so the card turns light blue once the
                                    // user count reaches the maximum, for example 3 of 3 or 4 of
                                    // 3.
                                    if (Integer.parseInt(obj.getString("userDailyLimit")) < Integer.parseInt(obj.getString("maxDailyLimit"))) {
                                        cardPishbini.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                                    } else {
                                        cardPishbini.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                                    }
                                } else if (obj.getString("type").compareTo("invite") == 0) {
                                    cardInvite.setVisibility(View.VISIBLE);
                                    inviteTitle.setText(obj.getString("title"));
                                    inviteSub.setText(obj.getString("description"));
                                    inviteCoinText.setText("+" + obj.getString("giftCoins"));
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(inviteImage);
                                } else if (obj.getString("type").compareTo("readNews") == 0) {
                                    cardRate.setVisibility(View.VISIBLE);
                                    rateTitle.setText(obj.getString("title"));
                                    rateSubTitle.setText(obj.getString("description"));
                                    rateCoinText.setText("+" + obj.getString("giftCoins"));
                                    rateMaxLimit.setText(obj.getString("maxDailyLimit"));
                                    rateUserLimit.setText(obj.getString("userDailyLimit"));

                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(rateImg);
                                    // Compared as text, not as numbers. "3" and "3" mark the card
                                    // done (light blue), but "4" against "3" leaves it light grey.
                                    if (obj.getString("userDailyLimit").compareTo(obj.getString("maxDailyLimit")) == 0) {
                                        cardRate.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                                    } else {
                                        cardRate.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                                    }
                                } else if (obj.getString("type").compareTo("rank") == 0) {
                                    cardRank.setVisibility(View.VISIBLE);
                                    rankTitle.setText(obj.getString("title"));
                                    rankSub.setText(obj.getString("description"));
                                    rankCoinText.setText("+" + obj.getString("giftCoins"));
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(rankImg);
                                } else if (obj.getString("type").compareTo("review") == 0) {
                                    cardReview.setVisibility(View.VISIBLE);
                                    reviewTitle.setText(obj.getString("title"));
                                    reviewSub.setText(obj.getString("description"));
                                    reviewCoinText.setText("+" + obj.getString("giftCoins"));
                                    // Copied into a local variable so the click handler can pass
                                    // this refresh's coin amount to the help dialog.
                                    String gCoins = obj.getString("giftCoins");
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(reviewImg);
                                    cardReview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new ReviewHelpDialog(getActivity(), gCoins).show();
                                        }
                                    });
                                } else if (obj.getString("type").compareTo("rateUs") == 0) {
                                    cardSupport.setVisibility(View.VISIBLE);
                                    supportTitle.setText(obj.getString("title"));
                                    supportSubTitle.setText(obj.getString("description"));
                                    supportCoinText.setText("+" + obj.getString("giftCoins") );
                                    // Saved for launchMarket. Only the exact text "false" counts
                                    // as unclaimed, which means a grey card and a store visit that
                                    // arms the claim. Any other value shows light blue.
                                    userMarketReachedGift = obj.getString("userReachedGift");
                                    if (userMarketReachedGift.compareTo("false") == 0) {
                                        cardSupport.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                                    } else {
                                        cardSupport.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                                    }
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(supportImg);

                                } else if (obj.getString("type").compareTo("joinTelegram") == 0) {
                                    cardTelegram.setVisibility(View.VISIBLE);
                                    telegramTitle.setText(obj.getString("title"));
                                    telegramSub.setText(obj.getString("description"));
                                    telegramCoinText.setText("+" + obj.getString("giftCoins"));
                                    // The status and id are captured for the dialog. "Pending"
                                    // shows a pending label, "Confirmed" hides it and turns the
                                    // card light blue, and any other status just hides the label.
                                    final String telegStat = obj.getString("status");
                                    final String telegId = obj.getString("telegramId");
                                    if (obj.getString("status").compareTo("Pending") == 0) {
                                        telegramStatus.setVisibility(View.VISIBLE);
                                        telegramStatus.setText(R.string.pending);
                                    } else if (obj.getString("status").compareTo("Confirmed") == 0) {
                                        telegramStatus.setVisibility(View.GONE);
                                        cardTelegram.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                                    } else {
                                        telegramStatus.setVisibility(View.GONE);
                                    }
                                    cardTelegram.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new TelegramDialog(getActivity(), telegStat, telegId, "", "").show();
                                        }
                                    });
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(telegramImg);
                                } else if (obj.getString("type").compareTo("joinInstagram") == 0) {
                                    cardInsta.setVisibility(View.VISIBLE);
                                    instaTitle.setText(obj.getString("title"));
                                    instaSub.setText(obj.getString("description"));
                                    instaCoinText.setText("+" + obj.getString("giftCoins"));
                                    // The same status handling as the Telegram card: "Pending"
                                    // shows the label, "Confirmed" turns the card light blue, and
                                    // anything else hides the label.
                                    final String instaStat = obj.getString("status");
                                    final String instaId = obj.getString("instagramId");
                                    if (obj.getString("status").compareTo("Pending") == 0) {
                                        instaStatus.setVisibility(View.VISIBLE);
                                        instaStatus.setText(R.string.pending);
                                    } else if (obj.getString("status").compareTo("Confirmed") == 0) {
                                        instaStatus.setVisibility(View.GONE);
                                        cardInsta.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                                    } else {
                                        instaStatus.setVisibility(View.GONE);
                                    }
                                    cardInsta.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            new InstaDialog(getActivity(), instaStat, instaId, "", "").show();
                                        }
                                    });
                                    Glide.with(getActivity())
                                            .load(obj.getString("icon"))
                                            .thumbnail(1f)
                                            .into(instaImg);
                                } else if (obj.getString("type").compareTo("userInfo") == 0) {
                                    // Stores the server balance in preferences first and then
                                    // shows it, so the header and the stored value match.
                                    AppController.getInstance().getPrefManger().setUserCoins(obj.getString("userCoins"));
                                    AppController.getInstance().getPrefManger().setUserCoinsInUsd(obj.getString("userCoinsInUsd"));
                                    headerBalance.setText(AppController.getInstance().getPrefManger().getUserCoins() + "");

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
        }, new Response.ErrorListener() {
            // A failed load only hides the loading indicators. Every card keeps its last content
            // and the user gets no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                customProgressDialog.dismiss();
            }
        }) {

            // Logged-in users send their own token, and everyone else sends the general token. The
            // "local" header carries the app language, probably so the server can localise titles
            // and descriptions.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Formats a Joda Period built from a millisecond count. That constructor fills hours but not
     * days, so hours can go past 24 and are split here. For example, 90,061,000 ms is 25 h 1 m 1
     * s, giving days = 1 and hours = 1. The result is the day count, the day word, a line break,
     * then "01 : 01 : 01".
     */
    private String ToReadableString(Period period) {
        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();

        int days = hours / 24; // convert to days
        hours = hours % 24; //parse out only the hours left unused

        StringBuilder periodSB = new StringBuilder();

        if (days > 0) {
            periodSB.append("  " + days + getString(R.string.day) + "\n ");
        } else {
            periodSB.append(" ");
        }

        // Hours are left out when zero, so 61,000 ms becomes "01 : 01" (minutes and seconds).
        // Minutes and seconds always show as two digits.
        if (hours > 0) {
            if (hours < 10) {
                periodSB.append("0" + hours + " : ");
            } else {
                periodSB.append(hours + " : ");
            }
        }

        if (minutes > 0) {
            if (minutes < 10) {
                periodSB.append("0" + minutes + " : ");
            } else {
                periodSB.append(minutes + " : ");
            }
        } else {
            periodSB.append("00 : ");
        }

        if (seconds > 0) {
            if (seconds < 10) {
                periodSB.append("0" + seconds);
            } else {
                periodSB.append("" + seconds);
            }
        } else {
            periodSB.append("00");
        }

        // trim removes the leading spaces added for the day line, or the single space used when
        // there is no day.
        String periodStr = periodSB.toString();
        periodStr = periodStr.trim();
        if (periodStr.endsWith(",")) {
            periodStr = periodStr.substring(0, periodStr.length() - 1);
        }
        return periodStr;
    }

    private void runVideoIron() {
    }

    /**
     * Current time as text to the second in the default locale. Both ad callbacks parse it back to
     * drop the milliseconds.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Shows a one-button dialog whose message is read as HTML, so server text can contain markup.
     * The buttons and message view are styled after show(), because the dialog's views exist only
     * once it is showing.
     */
    public void showDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btndlt = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btncncl = (Button) alertDialog.findViewById(android.R.id.button2);
        btndlt.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        btncncl.setTextColor(getResources().getColor(R.color.colorPrimary));
        btndlt.setTextSize((float) 19.0);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");
        textView.setTypeface(face);
    }

    /**
     * Marks a video as ready. The click handler and runVideo's poll both read this flag.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        isVideoLoad = true;
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * onRewarded clears isVideoLoad, so a true flag here means the video was closed without a
     * reward: a new video loads and no cooldown is stored. Otherwise a new deadline is computed
     * from the close time and written over the one stored by onRewarded.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (isVideoLoad) {
            isVideoLoad = false;
            loadRewardedVideoAd();
            return;
        }
        videoCoinImage.setVisibility(View.GONE);
        isWait = true;
        // Formatting and parsing round the current time down to whole seconds. For example,
        // 12:00:00.750 becomes 12:00:00.000. If parsing fails, the time keeps its milliseconds.
        final SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date convertedDate = new Date();
        try {
            convertedDate = format.parse(getDateTime());
        } catch (
                ParseException e) {
            e.printStackTrace();
        }
        loadRewardedVideoAd();
        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() + " - " + videoUserLimitInt);

        // Deadline = now + timeBetweenVideos × 100 × videoUserLimitInt. For example, 600 × 100 × 3
        // = 180,000 ms, which is three minutes. With a multiplier of 0 the deadline is now, so
        // there is no wait. No timer starts here; onResume or setUserVisibleHint builds it from
        // the stored value.
        final long millisecond = convertedDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt;
        AppController.getInstance().getPrefManger().setMillisecond(millisecond);
        long millisecondTemp = millisecond - System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + millisecondTemp);

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Reward handling: locks the video card, marks the used video as gone and starts loading the
     * next one. It then stores the cooldown deadline with the same formula as
     * onRewardedVideoAdClosed and tells the server through watchVideo.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        videoCoinImage.setVisibility(View.GONE);
        isWait = true;
        isVideoLoad = false;
        loadRewardedVideoAd();
        final SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date convertedDate = new Date();
        try {
            convertedDate = format.parse(getDateTime());
        } catch (
                ParseException e) {
            e.printStackTrace();
        }
        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() + " - " + videoUserLimitInt);

        final long millisecond = convertedDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * videoUserLimitInt;
        AppController.getInstance().getPrefManger().setMillisecond(millisecond);
        long millisecondTemp = millisecond - System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + millisecondTemp);
        watchVideo();
    }

    /**
     * Rebuilds the cooldown timer from the stored deadline on every resume. With no time left,
     * CountDownTimer finishes at once, and onFinish puts back the normal coin display. After that
     * it sends the pending rate-us claim and the requested refresh, one time each.
     */
    @Override
    public void onResume() {
        super.onResume();
        long millisecondTemp = AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + millisecondTemp);
        // Closes the progress dialog when the fragment resumes.
        customProgressDialog.dismiss();
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        videoTimer = new CountDownTimer(millisecondTemp, 1000) {
            public void onTick(long millis) {
                // Errors while updating the countdown text are ignored, so a failed tick does not
                // stop the timer.
                try {
                    videoCoinText.setText(ToReadableString(new Period(millis)));
                    videoCoinText.setTextSize(15);
                } catch (Exception e) {

                }
            }

            public void onFinish() {
                isWait = false;
                videoCoinImage.setVisibility(View.VISIBLE);
                videoCoinText.setText(videoCoin);
                videoCoinText.setTextSize(14);
            }
        }.start();
        Log.d("isout", goingToMarket + " -");
        // True only after launchMarket opened the store with the gift unclaimed. The flag is
        // cleared after the claim is sent, so returning again does not send it twice.
        if (goingToMarket) {
            Log.d("isin", goingToMarket + " -");
            setRateUs();
            goingToMarket = false;
        }
        if (resumeData) {
            getData();
            resumeData = false;
        }
    }

    /**
     * Posts today's check-in with the user's token. On success it shows the server's message and
     * calls getData, which redraws the streak and hasRollCalled.
     */
    private void setRollCall() {
        String url = ServerUrls.URL + "users/roll-call";
        Log.d("rollurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                // The dialog opens when the answer arrives. The getData call that follows
                // dismisses it when its own answer comes back.
                customProgressDialog.show();
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        JSONObject content = response.getJSONObject("content");
                        Toasty.success(getActivity(), content.getString("message") + "").show();
                        getData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
                // Only server errors that carry a body are decoded. A JSON body with status 400
                // shows its status_text. A body that cannot be decoded or parsed shows a generic
                // warning. Other failures only close the dialog.
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400) {
                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Posts the rate-us claim after the user returns from the store. Status 200 in the body means
     * success and triggers a refresh. Any other status shows a failure toast.
     */
    private void setRateUs() {
        String url = ServerUrls.URL + "users/rate-us";
        customProgressDialog.show();
        Log.d("rollurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                customProgressDialog.dismiss();
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        if (response.getInt("status") == 200) {
                            Toasty.success(getActivity(), R.string.rateusreward).show();
                            getData();
                        } else {
                            Toasty.error(getActivity(), R.string.rateusnotok).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // Both 400 and 409 show the server's status_text. Other statuses are only
                        // logged.
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Reports a rewarded video to the server. Status 200 shows a success toast and refreshes the
     * counters through getData, which moves the daily video count and the cooldown multiplier
     * forward.
     */
    private void watchVideo() {
        String url = ServerUrls.URL + "users/watch-video";
        Log.d("rollurl", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        if (response.getInt("status") == 200) {
                            Toasty.success(getActivity(), R.string.seevideoreward).show();
                            // This request opens no progress dialog itself. This call closes any
                            // dialog left open, for example by runVideo.
                            customProgressDialog.dismiss();
                            getData();
                        } else {
                            Toasty.error(getActivity(), R.string.seevideonotok).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                // Same error decoding as setRateUs: status 400 or 409 shows status_text, and an
                // unreadable body shows the generic warning.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }


    /**
     * Looks up the device's country through a public IP geolocation endpoint. Country code "IR" or
     * "IN" sets isIpBlock, any other code clears it, and a failed request also clears it. The
     * click handler uses the result only when the stored block setting is 1.
     */
    private void getIpFrom() {
        String url = "http://ip-api.com/json";
        Log.d("ipapi", url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see ip api", response.toString());
                if (response.toString().compareTo("[{}]") != 0) {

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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                isIpBlock = false;
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Stops the countdown so it cannot touch views after destruction, and releases the ad instance
     * before the fragment finishes destroying.
     */
    @Override
    public void onDestroy() {
        if (videoTimer != null) {
            videoTimer.cancel();
        }
        mRewardedVideoAd.destroy(getActivity());
        super.onDestroy();
    }
}
