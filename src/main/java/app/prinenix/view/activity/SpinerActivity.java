/*
 * Runs a lucky-wheel screen where the server decides each spin's outcome and rewarded video ads
 * earn the user new spins. onCreate builds the views and calls getData, which loads the user's
 * limits, the wheel items and the active ad network, preloads an ad, restores any saved cooldown
 * and wires the spin and watch-ad controls. A spin goes through rollSpiner, which posts to the
 * server and animates the wheel to the returned index; the wheel's stop listener then reloads the
 * data and shows the result. Earning a spin goes through runVideo, which polls the chosen network
 * until an ad is ready; each reward path stores a new cooldown end and calls watchVideo to report
 * it, and a failed poll reaches showDialog, which asks getNextVideo for another network. Flags
 * such as adsSource, isWait, isRolling and the per-network ready flags are shared between these
 * callbacks and click handlers, so each holds whatever the last callback wrote.
 */
package app.prinenix.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.helper.TapsellAds;
import app.prinenix.luckyspinner.LuckyWheelView;
import app.prinenix.luckyspinner.model.LuckyItem;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.SpinnerResultDialog;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds both the wheel screen and the ad-reward flow. Many fields below are written by network or
 * ad callbacks and read by click handlers, so their values reflect whichever callback ran last.
 */
public class SpinerActivity extends AppCompatActivity {
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    ConnectionDetector cd;
    private String viewurl;
    Button roll;
    private Toolbar mToolbar;
    private TextView toolbarTitle;
    private ImageView toolbarBack;
    int index;
    /**
     * Wheel segments in server order. getData replaces the list with a new one on each successful
     * response, and the pickedNumber returned to rollSpiner is passed to the wheel as an index
     * into the items set from it.
     */
    List<LuckyItem> data = new ArrayList<>();
    LuckyWheelView luckyWheelView;
    /**
     * Both limits are read from the server's content object and keep their previous values when a
     * key is missing. userDailyLimit < maxDailyLimit selects the path where ads can earn a spin,
     * and userDailyLimit is also multiplied into every cooldown, so the wait grows with its value.
     */
    int userDailyLimit = 0;
    int maxDailyLimit = 0;
    /**
     * Server flag that sets the chance counter to "1" or "0", hides or shows the ad card, and
     * decides whether the roll button starts a spin or only shows a message.
     */
    private boolean canSpinLuckyWheel;
    RelativeLayout container;
    /**
     * Static, so it outlives any single activity instance; onDestroy dismisses it and sets it to
     * null.
     */
    static ProgressDialog progressDialog;
    CardView cardVideo;
    TextView videoText, yourChanceText, yourChance;
    private CustomProgressDialog customProgressDialog;
    private Handler handler;
    private Runnable runnable;
    private boolean adReady = false;
    /**
     * Polling counter for runVideo. It is a field so that each re-posted run of the same runnable
     * sees the running count, and it is reset to 0 whenever an ad is shown or polling gives up.
     */
    int timeCount = 0;
    /**
     * Set from the country lookup in getIpFrom and consulted only when the blocking preference
     * equals 1.
     */
    private boolean isIpBlock;
    /**
     * True from the moment rollSpiner starts the wheel until the stop listener fires, so taps on
     * the roll button during an animation send no second request.
     */
    private boolean isRolling;
    /**
     * True while a cooldown runs or right after a reward; while it is set the ad card's click only
     * shows a wait message. The countdown's onFinish and the no-cooldown path in getData clear it.
     */
    private boolean isWait;
    private boolean isRewarded = false;
    /**
     * Title and type of the item the server picked. rollSpiner saves them and the stop listener
     * reads them when the animation ends, so the result dialog shows the server's pick.
     */
    private String titleResult;
    private String typeResult;
    private boolean isApplovin = false;
    private boolean isStartAd = false;
    /**
     * Ad network name after AdsCompatHelper.resolveAdsSource. It starts empty, is set by getData
     * and overwritten by getNextVideo, and selects which preload, poll and report branch runs.
     */
    private String adsSource = "";
    private boolean isVungle = false;
    private AdColonyInterstitialListener listener;
    /**
     * Static, so a filled AdColony ad is kept across activity instances; getData and getNextVideo
     * reuse it unless it is null or expired.
     */
    public static AdColonyInterstitial adColony;
    private boolean isAdColonyAd = false;
    /**
     * Raised by Chartboost's onAdLoaded and cleared by runVideo right before show, so each cached
     * ad is shown at most once per load.
     */
    private boolean completeChartboost = false;
    /**
     * Static ready flag raised by UnityAdsListener when the configured placement loads; runVideo
     * polls it and clears it before showing.
     */
    public static boolean unityRewardSpin;
    private UnityAdsListener myAdsListener;
    Rewarded chartboostRewarded;
    /**
     * Loaded AdMob rewarded ad, or null while none is loaded. loadRewardedGem fills it, and the
     * full-screen callback clears it after each showing so a shown ad is not offered again.
     */
    private RewardedAd mRewardedAd;
    private RewardedAd admobRewardedAd;
    /**
     * Single cooldown timer. getData cancels the previous one before starting another and
     * onDestroy cancels it, so at most one timer writes to videoText.
     */
    private CountDownTimer countDownTimer;


    /**
     * Picks the layout and texts from the app language, applies dark or light colours, sizes the
     * wheel, creates the two progress dialogs, starts the data and IP requests, and registers the
     * listener that reacts when a spin stops.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on whether the stored app language equals "fa"; both layouts must
        // define every id looked up below, or findViewById returns null and the later calls on
        // that view fail.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_spiner);
        } else {
            setContentView(R.layout.activity_spiner_en);
        }
        luckyWheelView = findViewById(R.id.luckyWheel);
        progressBar = findViewById(R.id.progressBar);
        contentLayout = findViewById(R.id.contentLayout);
        container = findViewById(R.id.container);
        cardVideo = findViewById(R.id.card_video);
        videoText = findViewById(R.id.videoText);
        yourChanceText = findViewById(R.id.yourChanceText);
        yourChance = findViewById(R.id.yourChance);
        roll = findViewById(R.id.play);
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        // Dark mode changes the navigation bar, background and counter text colours; the wheel
        // segment colours follow the same preference later in getData.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            yourChanceText.setTextColor(getResources().getColor(R.color.white));
            yourChance.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            yourChanceText.setTextColor(getResources().getColor(R.color.grayText));
            yourChance.setTextColor(getResources().getColor(R.color.grayText));
        }
        // For "fa" the texts go through Lang.t; otherwise fixed English strings are set.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("گردونه شانس", "Wheel of fortune"));
            yourChanceText.setText(Lang.t("تعداد شانس های شما:", "Your spins:"));
            videoText.setText(Lang.t("مشاهده ویدیو تبلیغاتی و گرفتن شانس", "Watch an ad and get a spin"));
            roll.setText(Lang.t("بچرخون", "Spin"));
        } else {
            toolbarTitle.setText("Spinner");
            roll.setText("Turn the wheel");
            yourChanceText.setText("Your chances:");
            videoText.setText("Watch ad video and get a chance");
        }
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With touch turned off the wheel turns only through startLuckyWheelWithTargetIndex, so
        // the visible result always comes from the server's pick.
        luckyWheelView.setTouchEnabled(false);
        // Width and height are both 85% of the screen width, keeping the wheel square; e.g. a 1080
        // px wide screen gives (int)(1080 * 0.85) = 918 px for each side.
        luckyWheelView.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.85);
        luckyWheelView.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.85);
        progressDialog = new ProgressDialog(SpinerActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(true);
        cd = new ConnectionDetector(getApplicationContext());
        // getData runs before customProgressDialog is created. Volley delivers responses on the
        // main thread, which is busy until onCreate returns, so the dialog exists before any
        // callback that leads to it.
        getData();
        // getIpFrom only sets isIpBlock; its answer matters later, when the ad card is tapped.
        getIpFrom();
        customProgressDialog = new CustomProgressDialog(SpinerActivity.this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);

        // Opaque ARGB colour literal (alpha byte 0xFF) for the segment text.
        luckyWheelView.setLuckyWheelTextColor(0xFF193152);

        luckyWheelView.setLuckyWheelCursorImage(R.drawable.arrows);
        // Called by the wheel when a spin animation stops. It clears isRolling, reloads the data
        // so the counter and limits reflect the spin, and shows the title and type saved by
        // rollSpiner; any exception from building or showing the dialog is swallowed.
        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                isRolling = false;
                try {

                    getData();
                    SpinnerResultDialog resultDialog = new SpinnerResultDialog(SpinerActivity.this, titleResult, typeResult);
                    resultDialog.show();
                } catch (Exception ex) {

                }

            }
        });


    }

    /**
     * nextInt's bound is exclusive and one is subtracted first, so the result lies in 0 to
     * data.size() - 2; e.g. with 8 items the bound is 7 and the results are 0 to 6.
     */
    private int getRandomIndex() {
        Random rand = new Random();
        return rand.nextInt((data.size() - 1));
    }

    /**
     * nextInt(10) gives 0 to 9, so the result is 15 to 24 inclusive.
     */
    private int getRandomRound() {
        Random rand = new Random();
        return rand.nextInt(10) + 15;
    }

    /**
     * Formats the countdown shown in videoText. A Joda Period built from a millisecond duration
     * holds only hours, minutes, seconds and millis, so hours may exceed 23 and whole days are
     * split out here. Hours print only when non-zero, while minutes and seconds always print with
     * two digits. Example: 90000 ms gives hours 0, minutes 1, seconds 30, so the text is "01 :
     * 30"; 90061000 ms gives 25 hours, so one day with the day label, a line break, then "01 : 01
     * : 01".
     */
    private String ToReadableString(Period p) {
        int hours = p.get(DurationFieldType.hours());
        int minutes = p.getMinutes();
        int seconds = p.getSeconds();

        // Integer division and modulo split the hours; e.g. 49 hours gives fullDays 2 and hours 1.
        int fullDays = hours / 24;
        hours %= 24;
        StringBuilder sb = new StringBuilder();
        if (fullDays > 0) {
            sb.append("  " + fullDays + getString(R.string.day) + "\n ");
        } else {
            sb.append(" ");
        }
        // Values under 10 get a leading zero, so 7 hours prints as "07 : ".
        if (hours > 0) {
            if (hours < 10) {
                sb.append("0" + hours + " : ");
            } else {
                sb.append(hours + " : ");
            }

        }
        if (minutes > 0) {
            if (minutes < 10) {
                sb.append("0" + minutes + " : ");
            } else {
                sb.append(minutes + " : ");
            }

        } else {
            // A zero minute count still prints "00 : " so the seconds keep their place; zero
            // hours, by contrast, print nothing.
            sb.append("00 : ");
        }
        if (seconds > 0) {
            if (seconds < 10) {
                sb.append("0" + seconds);
            } else {
                sb.append("" + seconds);
            }

        } else {
            sb.append("00");
        }

        //remove comma if last char
        String result = sb.toString().trim();
        return result.endsWith(",") ? (result.substring(0, result.length() - 1)) : result;
    }
    /**
     * Returns the current time as "yyyy-MM-dd HH:mm:ss" text in the default locale. The reward
     * handlers parse it back, so the cooldown starts from the current time cut to whole seconds.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat;
        if (Locale.getDefault().getLanguage().equals("fa")) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        }
        Date date = new Date();
        return dateFormat.format(date);

    }
    /**
     * Looks up the country of the device's public IP through a public geolocation service and sets
     * isIpBlock to true for country codes "IR" or "IN" and false for any other code. The request
     * carries no auth headers and goes on the shared Volley queue. A response without countryCode
     * throws JSONException, which is only logged and leaves isIpBlock unchanged.
     */
    private void getIpFrom() {
        String ipApiurl = "http://ip-api.com/json";
        Log.d("ipapi", ipApiurl);
        JsonObjectRequest ipRequest = new JsonObjectRequest(Request.Method.GET, ipApiurl, null,
                new Response.Listener<JSONObject>() {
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                // A failed lookup counts as not blocked, so the ad flow stays available.
                isIpBlock = false;


            }
        });

        AppController.getInstance().addToRequestQueue(ipRequest);

    }
    /**
     * Loads the wheel state from the server and rewires the screen from it. It shows the spinner,
     * checks connectivity and sends an authenticated GET; the response sets the limits, the spin
     * flag and the ad source, preloads an ad for that source, restores the cooldown saved in
     * preferences, sets the ad card and roll button handlers and rebuilds the wheel items. Without
     * a connection it only hides the spinner and shows a toast. It runs again after each spin and
     * after each reported reward, so each handler it installs replaces the previous one.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        viewurl = ServerUrls.URL + "gem/spinner-wheel/";
        Log.d("viewurl", viewurl);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest wheelRequest = new JsonObjectRequest(Request.Method.GET, viewurl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            // A fresh list is made before parsing so a reload does not append to
                            // the items of an earlier response.
                            data = new ArrayList<>();
                            try {
                                // A missing "content" object throws JSONException and skips
                                // everything below, including the button handlers and wheel items.
                                JSONObject jsonObject = response.getJSONObject("content");
                                if (jsonObject.has("userDailyLimit")) {
                                    userDailyLimit = jsonObject.getInt("userDailyLimit");
                                }
                                if (jsonObject.has("maxDailyLimit")) {
                                    maxDailyLimit = jsonObject.getInt("maxDailyLimit");
                                }
                                if (jsonObject.has("canSpinLuckyWheel")) {
                                    canSpinLuckyWheel = jsonObject.getBoolean("canSpinLuckyWheel");
                                }
                                if (jsonObject.has("adsSource")) {
                                    // The raw name is normalised before the string comparisons
                                    // below. If the key is absent adsSource keeps its previous
                                    // value, which is empty on the first load and then matches
                                    // none of the branches.
                                    adsSource = AdsCompatHelper.resolveAdsSource(jsonObject.getString("adsSource"));
                                }
                                // Each branch prepares an ad so that runVideo's poll finds it
                                // ready: AdMob loads a rewarded ad, Chartboost caches one, Vungle
                                // initialises if needed and loads the placement, Unity initialises
                                // if needed and loads, and AdColony requests an interstitial and
                                // registers the reward listener. Any other name preloads nothing
                                // here.
                                if (adsSource.compareTo("admob") == 0) {
                                    MobileAds.initialize(SpinerActivity.this, new OnInitializationCompleteListener() {
                                        @Override
                                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                                            Log.d("adsstatus", initializationStatus.getAdapterStatusMap() + " -");

                                        }
                                    });
                                    loadRewardedGem();
                                } else if (adsSource.compareTo("chartboost") == 0) {
                                    // The reward callback sets isWait, stores a cooldown end built
                                    // from the parsed current time, userDailyLimit and a
                                    // preference value, and reports the view through watchVideo.
                                    // onAdLoaded only raises completeChartboost, which runVideo
                                    // polls before calling show.
                                    Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                                    chartboostRewarded = new Rewarded("location",
                                            new RewardedCallback() {
                                                @Override
                                                public void onRewardEarned(@NonNull RewardEvent event) {

                                                    isWait = true;
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date oldDate = new Date();
                                                    try {
                                                        oldDate = format.parse(getDateTime());
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * userDailyLimit;
                                                    AppController.getInstance().getPrefManger().setMillisecond(millisecond);
                                                    long times = millisecond - System.currentTimeMillis();
                                                    Log.d("time ", System.currentTimeMillis() + " - " + times);
                                                    watchVideo(adsSource);
                                                }

                                                @Override
                                                public void onAdLoaded(@NonNull CacheEvent event, CacheError cacheError) {
                                                    completeChartboost = true;
                                                }


                                                @Override
                                                public void onAdClicked(@NonNull ClickEvent event, ClickError error) {

                                                }

                                                @Override
                                                public void onAdDismiss(@NonNull DismissEvent event) {

                                                }

                                                @Override
                                                public void onAdExpired(@NonNull ExpirationEvent event) {

                                                }

                                                @Override
                                                public void onAdRequestedToShow(@NonNull ShowEvent event) {

                                                }

                                                @Override
                                                public void onAdShown(@NonNull ShowEvent event, ShowError error) {

                                                }

                                                @Override
                                                public void onImpressionRecorded(@NonNull ImpressionEvent event) {

                                                }
                                            }, mediation);
                                    chartboostRewarded.cache();

                                } else if (adsSource.compareTo("vungle") == 0) {
                                    // When the SDK is already initialised only the placement is
                                    // loaded; otherwise init runs first and loadAd is called from
                                    // onSuccess, after initialisation has finished. isVungle is
                                    // raised only on the init path.
                                    if (Vungle.isInitialized()) {
                                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                            @Override
                                            public void onAdLoad(String placementId) {

                                            }

                                            @Override
                                            public void onError(String placementId, VungleException throwable) {

                                            }
                                        });

                                    } else {

                                        Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), SpinerActivity.this, new InitCallback() {
                                            @Override
                                            public void onSuccess() {
                                                Log.d("vungle", "success ");
                                                Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                    @Override
                                                    public void onAdLoad(String placementId) {
                                                        isVungle = true;

                                                    }

                                                    @Override
                                                    public void onError(String placementId, VungleException throwable) {
                                                        Log.d("vungle Ad Load Error : ", throwable.getLocalizedMessage() + " ");

                                                    }
                                                });

                                            }

                                            @Override
                                            public void onError(VungleException throwable) {

                                            }

                                            @Override
                                            public void onAutoCacheAdAvailable(@NonNull String placementId) {
                                                Log.d("cache vungle", placementId + " ");

                                            }
                                        });


                                    }

                                } else if (adsSource.compareTo("unityAd") == 0) {
                                    // UnityAds.load is called only once the SDK is initialised,
                                    // either from the completion callback or straight away when
                                    // already initialised; a failed initialisation loads nothing.
                                    if (!UnityAds.isInitialized()) {

                                        Log.d("unityadId", AppController.getInstance().getPrefManger().getUnityID() + " -");

                                        UnityAds.initialize(SpinerActivity.this,
                                                AppController.getInstance().getPrefManger().getUnityID(), false, new IUnityAdsInitializationListener() {
                                                    @Override
                                                    public void onInitializationComplete() {
                                                        myAdsListener = new UnityAdsListener("");
                                                        UnityAds.load(AppController.getInstance().getPrefManger().getUnityRewardGem(), myAdsListener);
                                                    }

                                                    @Override
                                                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

                                                    }
                                                });
                                    } else {

                                        myAdsListener = new UnityAdsListener("");
                                        UnityAds.load(AppController.getInstance().getPrefManger().getUnityRewardGem(), myAdsListener);

                                    }
                                } else if (adsSource.compareTo("adColony") == 0) {
                                    // The listener keeps the filled ad in the static adColony and
                                    // raises isAdColonyAd for runVideo. When an ad is about to
                                    // expire it requests a replacement with the same listener, so
                                    // a ready ad stays available while the screen is open.
                                    listener = new AdColonyInterstitialListener() {
                                        @Override
                                        public void onRequestFilled(AdColonyInterstitial ad) {
                                            adColony = ad;
                                            isAdColonyAd = true;
                                            Log.d("tagg", "onRequestFilled");
                                            //the ad is available
                                        }

                                        @Override
                                        public void onRequestNotFilled(AdColonyZone zone) {
                                            //indicates that there is no ad available
                                            Log.d("tagg", "onRequestNotFilled");
                                        }

                                        @Override
                                        public void onOpened(AdColonyInterstitial ad) {
                                            Log.d("tagg", "onOpened");
                                        }

                                        @Override
                                        public void onExpiring(AdColonyInterstitial ad) {
                                            //request a new ad if ad is expiring
                                            AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                            Log.d("tagg", "onExpiring");
                                        }
                                    };
                                    // An unexpired ad from an earlier load is reused instead of
                                    // requesting another one.
                                    if (adColony == null || adColony.isExpired()) {
                                        //request a new ad if ad is null or expired
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                    } else {
                                        isAdColonyAd = true;
                                    }
                                    // AdColony.setRewardListener is a static setter, so each
                                    // registration replaces the previous listener. On reward it
                                    // starts the cooldown the same way as
                                    // grantSpinnerRewardAndNotifyServer and reports the view.
                                    AdColony.setRewardListener(new AdColonyRewardListener() {
                                        @Override
                                        public void onReward(AdColonyReward adColonyReward) {
                                            isWait = true;
                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date oldDate = new Date();
                                            try {
                                                oldDate = format.parse(getDateTime());

                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
                                            AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
                                            long times = millisecond - System.currentTimeMillis();
                                            Log.d("time ", System.currentTimeMillis() + " - " + times);
                                            watchVideo(adsSource);
                                        }
                                    });

                                }
                                // The cooldown end is read back from preferences, so a wait
                                // started earlier, even in a previous visit to the screen,
                                // continues here; times is the remaining milliseconds and is zero
                                // or negative once the end has passed.
                                long millisecond = AppController.getInstance().getPrefManger().getSpinnerMillisecond();
                                long times = millisecond - System.currentTimeMillis();
                                Log.d("time ", System.currentTimeMillis() + " - " + times + " - " + millisecond);
                                // Cancelling first keeps only one timer writing to videoText when
                                // getData runs again.
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                                // Under the daily limit ads can earn spins; e.g. userDailyLimit 2
                                // with maxDailyLimit 5 takes this path, while 5 with 5 takes the
                                // out-of-chances branch further down.
                                if (userDailyLimit < maxDailyLimit) {
                                    if (times > 0) {
                                        isWait = true;
                                        // CountDownTimer calls onTick once at start and then about
                                        // every 1000 ms with the time left; e.g. times 90000 first
                                        // shows about "01 : 29" or "01 : 30". The smaller text
                                        // size fits the longer countdown string.
                                        countDownTimer = new CountDownTimer(times, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                videoText.setText(ToReadableString(new Period(millisUntilFinished)));
                                                videoText.setTextSize(11);
                                            }

                                            @Override
                                            public void onFinish() {
                                                isWait = false;
                                                // A false spinner-with-video flag for the matching
                                                // ServerUrls.Market value means the card's click
                                                // grants the spin without an ad, so the label offers
                                                // a chance rather than a video.
                                                if (AppController.getInstance().getPrefManger().getSpinnerWithVideoInMyket() == false &&
                                                        ServerUrls.Market.compareTo("myket") == 0) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        videoText.setText(Lang.t("گرفتن شانس", "Get a spin"));
                                                    } else {
                                                        videoText.setText("Get a chance");
                                                    }
                                                } else if (AppController.getInstance().getPrefManger().getSpinnerWithVideoInBazar() == false &&
                                                        ServerUrls.Market.compareTo("bazar") == 0) {
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        videoText.setText(Lang.t("گرفتن شانس", "Get a spin"));
                                                    } else {
                                                        videoText.setText("Get a chance");
                                                    }
                                                } else {
                                                    // getSpinnerWithoutVideo() equal to "0" selects the
                                                    // ad-video flow; any other value grants the spin
                                                    // directly, matching the card's click handler.
                                                    if (AppController.getInstance().getPrefManger().getSpinnerWithoutVideo().compareTo("0") == 0) {
                                                        // The branches repeat getData's preloading for the
                                                        // current adsSource; "unityAd" and "adivery" load
                                                        // nothing here.
                                                        if (adsSource.compareTo("admob") == 0) {
                                                            loadRewardedGem();
                                                        } else if (adsSource.compareTo("unityAd") == 0) {

                                                        } else if (adsSource.compareTo("vungle") == 0) {
                                                            if (Vungle.isInitialized()) {
                                                                Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                                    @Override
                                                                    public void onAdLoad(String placementId) {


                                                                    }

                                                                    @Override
                                                                    public void onError(String placementId, VungleException throwable) {

                                                                    }
                                                                });

                                                            } else {

                                                                Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), SpinerActivity.this, new InitCallback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        Log.d("vungle", "success ");
                                                                        Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                                            @Override
                                                                            public void onAdLoad(String placementId) {
                                                                                isVungle = true;


                                                                            }

                                                                            @Override
                                                                            public void onError(String placementId, VungleException throwable) {
                                                                                Log.d("vungle Ad Load Error : ", throwable.getLocalizedMessage() + " ");

                                                                            }
                                                                        });

                                                                    }

                                                                    @Override
                                                                    public void onError(VungleException throwable) {

                                                                    }

                                                                    @Override
                                                                    public void onAutoCacheAdAvailable(@NonNull String placementId) {
                                                                        Log.d("cache vungle", placementId + " ");

                                                                    }
                                                                });


                                                            }

                                                        } else if (adsSource.compareTo("chartboost") == 0) {
                                                            Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                                                            chartboostRewarded = new Rewarded("location",
                                                                    new RewardedCallback() {
                                                                        @Override
                                                                        public void onRewardEarned(@NonNull RewardEvent event) {

                                                                            isWait = true;
                                                                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                            Date oldDate = new Date();
                                                                            try {
                                                                                oldDate = format.parse(getDateTime());
                                                                            } catch (ParseException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * userDailyLimit;
                                                                            AppController.getInstance().getPrefManger().setMillisecond(millisecond);
                                                                            long times = millisecond - System.currentTimeMillis();
                                                                            Log.d("time ", System.currentTimeMillis() + " - " + times);
                                                                            watchVideo(adsSource);
                                                                        }

                                                                        @Override
                                                                        public void onAdLoaded(@NonNull CacheEvent event, CacheError cacheError) {
                                                                            completeChartboost = true;
                                                                        }


                                                                        @Override
                                                                        public void onAdClicked(@NonNull ClickEvent event, ClickError error) {

                                                                        }

                                                                        @Override
                                                                        public void onAdDismiss(@NonNull DismissEvent event) {

                                                                        }

                                                                        @Override
                                                                        public void onAdExpired(@NonNull ExpirationEvent event) {

                                                                        }

                                                                        @Override
                                                                        public void onAdRequestedToShow(@NonNull ShowEvent event) {

                                                                        }

                                                                        @Override
                                                                        public void onAdShown(@NonNull ShowEvent event, ShowError error) {

                                                                        }

                                                                        @Override
                                                                        public void onImpressionRecorded(@NonNull ImpressionEvent event) {

                                                                        }
                                                                    }, mediation);
                                                            chartboostRewarded.cache();

                                                        } else if (adsSource.compareTo("adColony") == 0) {
                                                            // Same AdColony preloading as in the main body of
                                                            // getData: the filled ad is stored in the static
                                                            // field, expiring ads are replaced and the global
                                                            // reward listener is registered again.
                                                            listener = new AdColonyInterstitialListener() {
                                                                @Override
                                                                public void onRequestFilled(AdColonyInterstitial ad) {
                                                                    adColony = ad;
                                                                    isAdColonyAd = true;
                                                                    Log.d("tagg", "onRequestFilled");
                                                                    //the ad is available
                                                                }

                                                                @Override
                                                                public void onRequestNotFilled(AdColonyZone zone) {
                                                                    //indicates that there is no ad available
                                                                    Log.d("tagg", "onRequestNotFilled");
                                                                }

                                                                @Override
                                                                public void onOpened(AdColonyInterstitial ad) {
                                                                    Log.d("tagg", "onOpened");
                                                                }

                                                                @Override
                                                                public void onExpiring(AdColonyInterstitial ad) {
                                                                    //request a new ad if ad is expiring
                                                                    AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                                                    Log.d("tagg", "onExpiring");
                                                                }
                                                            };
                                                            if (adColony == null || adColony.isExpired()) {
                                                                //request a new ad if ad is null or expired
                                                                AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                                            } else {
                                                                isAdColonyAd = true;
                                                            }
                                                            AdColony.setRewardListener(new AdColonyRewardListener() {
                                                                @Override
                                                                public void onReward(AdColonyReward adColonyReward) {
                                                                    isWait = true;
                                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                                    Date oldDate = new Date();
                                                                    try {
                                                                        oldDate = format.parse(getDateTime());

                                                                    } catch (ParseException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
                                                                    AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
                                                                    long times = millisecond - System.currentTimeMillis();
                                                                    Log.d("time ", System.currentTimeMillis() + " - " + times);
                                                                    watchVideo(adsSource);
                                                                }
                                                            });
                                                        } else if (adsSource.compareTo("adivery") == 0) {

                                                        }
                                                        // The label returns to the video offer and the text
                                                        // size goes back to 12 after the countdown's 11.
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            videoText.setText(Lang.t("مشاهده ویدیو تبلیغاتی و گرفتن شانس", "Watch an ad and get a spin"));
                                                        } else {
                                                            videoText.setText("Watch ad video and get a chance");
                                                        }
                                                        videoText.setTextSize(12);
                                                    } else {
                                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                            videoText.setText(Lang.t("گرفتن شانس", "Get a spin"));
                                                        } else {
                                                            videoText.setText("Get a chance");
                                                        }
                                                    }
                                                }
                                            }
                                        };
                                        countDownTimer.start();
                                    } else {
                                        // No remaining wait: isWait is cleared and the label is
                                        // set by the same checks as in onFinish, without
                                        // preloading, because the preload already ran earlier in
                                        // this response.
                                        isWait = false;
                                        if (AppController.getInstance().getPrefManger().getSpinnerWithVideoInMyket() == false &&
                                                ServerUrls.Market.compareTo("myket") == 0) {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                videoText.setText(Lang.t("گرفتن شانس", "Get a spin"));
                                            } else {
                                                videoText.setText("Get a chance");
                                            }
                                        } else if (AppController.getInstance().getPrefManger().getSpinnerWithVideoInBazar() == false &&
                                                ServerUrls.Market.compareTo("bazar") == 0) {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                videoText.setText(Lang.t("گرفتن شانس", "Get a spin"));
                                            } else {
                                                videoText.setText("Get a chance");
                                            }
                                        } else {
                                            if (AppController.getInstance().getPrefManger().getSpinnerWithoutVideo().compareTo("0") == 0) {

                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    videoText.setText(Lang.t("مشاهده ویدیو تبلیغاتی و گرفتن شانس", "Watch an ad and get a spin"));
                                                } else {
                                                    videoText.setText("Watch ad video and get a chance");
                                                }
                                                videoText.setTextSize(12);
                                            } else {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    videoText.setText(Lang.t("گرفتن شانس", "Get a spin"));
                                                } else {
                                                    videoText.setText("Get a chance");
                                                }
                                            }

                                        }
                                    }
                                    // A running wait only shows a message. The two market branches
                                    // report to the server straight away, and the first one also
                                    // stores a cooldown. In the ad-video flow the IP check applies
                                    // when the blocking preference is 1 and runVideo then starts;
                                    // any other getSpinnerWithoutVideo value reports straight
                                    // away.
                                    cardVideo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (isWait) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(getApplicationContext(), Lang.t("بعد از زمان باقی مانده می توانید دوباره شانس بگیرید.", "You can get another spin once the timer runs out.")).show();
                                                } else {
                                                    Toasty.info(getApplicationContext(), "After the remaining time, you can watch the ad video again").show();
                                                }

                                            } else {
                                                if (AppController.getInstance().getPrefManger().getSpinnerWithVideoInMyket() == false &&
                                                        ServerUrls.Market.compareTo("myket") == 0) {
                                                    Log.d("reward", "reward -");
                                                    isWait = true;
                                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date oldDate = new Date();
                                                    try {
                                                        oldDate = format.parse(getDateTime());

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }
                                                    long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
                                                    AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
                                                    long times = millisecond - System.currentTimeMillis();
                                                    Log.d("time ", System.currentTimeMillis() + " - " + times);
                                                    watchVideo(adsSource);
                                                } else if (AppController.getInstance().getPrefManger().getSpinnerWithVideoInBazar() == false &&
                                                        ServerUrls.Market.compareTo("bazar") == 0) {
                                                    watchVideo(adsSource);
                                                } else {
                                                    if (AppController.getInstance().getPrefManger().getSpinnerWithoutVideo().compareTo("0") == 0) {
                                                        // With blocking turned on, a flagged country gets
                                                        // the ipblock dialog, which also asks getNextVideo
                                                        // for another source; with blocking off the IP
                                                        // result is ignored.
                                                        if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                                                            if (isIpBlock == false) {
                                                                runVideo(adsSource);
                                                            } else {
                                                                showDialog(getString(R.string.ipblock));
                                                            }
                                                        } else {
                                                            runVideo(adsSource);
                                                        }
                                                    } else {
                                                        watchVideo(adsSource);
                                                    }
                                                }

                                            }
                                        }
                                    });

                                } else {
                                    // At or above the daily limit the card only shows a
                                    // try-tomorrow message and no ad is offered.
                                    cardVideo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                Toasty.info(getApplicationContext(), Lang.t("شانس های امروز شما تمام شدند.فردا دوباره امتحان کنید.", "You're out of spins for today. Try again tomorrow.")).show();
                                            } else {
                                                Toasty.info(getApplicationContext(), "Today's chances are over. Try again tomorrow.").show();
                                            }
                                        }
                                    });
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        videoText.setText(Lang.t("شانس های امروز شما تمام شدند.فردا دوباره امتحان کنید.", "You're out of spins for today. Try again tomorrow."));
                                    } else {
                                        videoText.setText("Today's chances are over. Try again tomorrow.");
                                    }
                                }

                                // The counter shows only "1" or "0" from the server flag, and
                                // while a spin is available the ad card is hidden, so no ad is
                                // offered while a spin is pending.
                                if (canSpinLuckyWheel) {
                                    yourChance.setText("1");
                                    cardVideo.setVisibility(View.GONE);
                                } else {
                                    yourChance.setText("0");
                                    cardVideo.setVisibility(View.VISIBLE);
                                }
                                // rollSpiner runs only when a spin is available and no animation
                                // is in progress; taps during a spin do nothing.
                                roll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        if (canSpinLuckyWheel) {
                                            if (!isRolling) {
                                                rollSpiner();
                                            }
                                        } else {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                Toasty.info(getApplicationContext(), Lang.t("شانس چرخوندن گردونه رو نداری", "You have no spins left")).show();
                                            } else {
                                                Toasty.info(getApplicationContext(), "You dont have any chance").show();
                                            }
                                        }
                                    }
                                });
                                // A missing "spinnerItems" key throws and skips the wheel update;
                                // an empty array never calls setData, so the wheel keeps the items
                                // it already had.
                                JSONArray jsonArray = jsonObject.getJSONArray("spinnerItems");
                                if (jsonArray.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");
                                } else {
                                    if (jsonArray.length() > 0) {
                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            try {
                                                //Getting json object
                                                JSONObject json = jsonArray.getJSONObject(i);
                                                LuckyItem luckyItem = new LuckyItem();
                                                luckyItem.topText = json.getString("title");
                                                // The type string picks the icon; a type other than
                                                // the four listed leaves the LuckyItem's icon at its
                                                // default.
                                                if (json.getString("type").compareTo("gem") == 0) {
                                                    luckyItem.icon = R.drawable.gem;
                                                } else if (json.getString("type").compareTo("coin") == 0) {
                                                    luckyItem.icon = R.drawable.coin_logo;
                                                } else if (json.getString("type").compareTo("nothing") == 0) {
                                                    luckyItem.icon = R.drawable.open_box;
                                                } else if (json.getString("type").compareTo("vip") == 0) {
                                                    luckyItem.icon = R.drawable.vip;
                                                }
                                                // Segments alternate two colours by index parity, a
                                                // dark pair in dark mode and a light pair otherwise;
                                                // e.g. items 0, 2 and 4 share one colour and items
                                                // 1, 3 and 5 the other.
                                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                    if (i % 2 == 0) {
                                                        luckyItem.color = 0xFF4C5270;
                                                    } else {
                                                        luckyItem.color = 0xFF353B5F;
                                                    }
                                                } else {
                                                    if (i % 2 == 0) {
                                                        luckyItem.color = 0xFFF5D29D;
                                                    } else {
                                                        luckyItem.color = 0xFFDAA964;
                                                    }
                                                }

                                                // setData receives the growing list after each item,
                                                // so a JSONException on a later item still leaves
                                                // the earlier items on the wheel.
                                                data.add(luckyItem);
                                                luckyWheelView.setData(data);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        getRandomIndex();

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);


                }
            }) {

                // A logged-in user sends the user token, otherwise the token from getToken; the
                // "local" header carries the app language.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(wheelRequest);
        } else {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(SpinerActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Starts an asynchronous AdMob rewarded load for the ad unit from getAdsenseVideoGem.
     * mRewardedAd becomes the ad on success or null on failure, and runVideo's poll waits for it
     * to be non-null. Calling it while a load is pending starts another load, and whichever
     * callback arrives last sets the field.
     */
    private void loadRewardedGem() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, AppController.getInstance().getPrefManger().getAdsenseVideoGem(),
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

    /**
     * Must run on the loaded ad before show. After the ad is dismissed or fails to show it drops
     * the used ad and starts loading the next one, so the next poll does not find a spent ad. Does
     * nothing when no ad is loaded.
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
                loadRewardedGem();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("rewardvideo", "Ad failed to show: " + adError.getMessage());
                mRewardedAd = null;
                loadRewardedGem();
            }
        });
    }

    /**
     * Shared reward handler for the AdMob and Tapsell paths. It blocks the ad card through isWait,
     * stores the cooldown end under the spinner key and reports the reward through watchVideo,
     * whose success reloads getData and thereby starts the countdown from the stored end.
     */
    private void grantSpinnerRewardAndNotifyServer(final String adSource) {
        isWait = true;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date oldDate = new Date();
        // Formatting the current time and parsing it back drops the milliseconds; if parsing
        // fails, oldDate stays the unrounded current Date.
        try {
            oldDate = format.parse(getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The end is the parsed current time plus the preference value times 100 times
        // userDailyLimit, in milliseconds; e.g. a preference of 300 with userDailyLimit 2 adds 300
        // * 100 * 2 = 60000 ms, so the card is blocked for one minute.
        long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
        AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
        long times = millisecond - System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + times);
        watchVideo(adSource);

    }

    /**
     * Shows the ad for adSource once the network reports it ready. After normalising the name and
     * preloading for Tapsell, it shows the progress dialog and posts a runnable that checks the
     * network's ready state each second; when ready, it stops polling, dismisses the dialog and
     * shows the ad, whose reward handler reports to the server. The no-argument Handler binds to
     * the calling thread's looper, here the main thread of the card click.
     */
    private void runVideo(String adSource) {
        adSource = AdsCompatHelper.resolveAdsSource(adSource);
        Log.d("adsource", adSource + " -");
        if (adSource.compareTo("tapsell") == 0) {
            TapsellAds.preloadRewarded(this, TapsellAds.rewardedZone());
        }
        customProgressDialog.show();
        handler = new Handler();
        // A final copy is needed because the anonymous Runnable may only capture effectively final
        // locals, and adSource was reassigned above.
        final String finalAdSource = adSource;
        // Polls once a second until the ad is ready, giving up after ten tries
        runnable = new Runnable() {
            @Override
            public void run() {

                // The runnable first runs one second after posting with timeCount 0 and adds 1 on
                // each miss, so misses at counts 0 through 9 are followed by a give-up run at
                // about 11 seconds. For any source not named below nothing is re-posted, so
                // polling stops after the first run.
                if (timeCount > 9) {
                    customProgressDialog.dismiss();
                    timeCount = 0;
                    // The give-up path requests a fresh ad for sources that support it, so a later
                    // tap may find one ready; "vungle" and "unityAd" request nothing here.
                    if (finalAdSource.compareTo("admob") == 0) {
                        customProgressDialog.dismiss();
                        timeCount = 0;
                        MobileAds.initialize(SpinerActivity.this, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                Log.d("adsstatus", initializationStatus.getAdapterStatusMap() + " -");

                            }
                        });
                        loadRewardedGem();
                    } else if (finalAdSource.compareTo("vungle") == 0) {

                    } else if (finalAdSource.compareTo("unityAd") == 0) {

                    } else if (finalAdSource.compareTo("chartboost") == 0) {
                        chartboostRewarded.cache();
                    } else if (finalAdSource.compareTo("adColony") == 0) {
                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                    }
                    // Showing a dialog after the activity window is gone throws, and the exception
                    // is ignored here.
                    try {
                        showDialog(getString(R.string.nivideo));
                    } catch (Exception ex) {

                    }
                } else {
                    Log.d("timeCount ", timeCount + " -");
                    if (finalAdSource.compareTo("admob") == 0) {
                        // Polling ends on the first check that finds a loaded ad; otherwise the
                        // same runnable is re-posted for one second later.
                        if (mRewardedAd != null) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            // A one-element array lets the anonymous listener change a flag held
                            // in an effectively final local; it makes a repeated
                            // onUserEarnedReward call grant only once.
                            final boolean[] rewardEarned = {false};
                            applyRewardedFullscreenCallback();
                            mRewardedAd.show(SpinerActivity.this, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    if (rewardEarned[0]) {
                                        return;
                                    }
                                    rewardEarned[0] = true;
                                    grantSpinnerRewardAndNotifyServer(finalAdSource);
                                }
                            });

                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (finalAdSource.compareTo("tapsell") == 0) {
                        // showRewarded returns whether an ad was shown; false means not ready yet,
                        // so polling continues. onFailed is empty, so a failed playback starts no
                        // cooldown.
                        boolean shown = TapsellAds.showRewarded(SpinerActivity.this,
                                TapsellAds.rewardedZone(), new TapsellAds.RewardListener() {
                                    @Override
                                    public void onRewarded() {
                                        grantSpinnerRewardAndNotifyServer("tapsell");
                                    }

                                    @Override
                                    public void onFailed(String message) {
                                    }
                                });
                        if (shown) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (finalAdSource.compareTo("vungle") == 0) {
                        // canPlayAd is the ready check; the reward is granted in onAdEnd only when
                        // completed is true, so a video that is not completed reports nothing.
                        if (Vungle.canPlayAd(AppController.getInstance().getPrefManger().getVungleRewardVideo())) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            Vungle.playAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), null, new PlayAdCallback() {
                                @Override
                                public void creativeId(@Nullable String s) {
                                    Log.d("vungle", s + " -");
                                }

                                @Override
                                public void onAdStart(String s) {
                                    Log.d("vungle", s + " -");
                                }

                                @Override
                                public void onAdEnd(String s, boolean completed, boolean isCTAClicked) {
                                    Log.d("vungle", s + " -" + isCTAClicked);
                                    if (completed) {
                                        // Same cooldown and report as
                                        // grantSpinnerRewardAndNotifyServer, triggered by a
                                        // completed Vungle play.
                                        isWait = true;
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date oldDate = new Date();
                                        try {
                                            oldDate = format.parse(getDateTime());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
                                        AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
                                        long times = millisecond - System.currentTimeMillis();
                                        Log.d("time ", System.currentTimeMillis() + " - " + times);
                                        watchVideo(finalAdSource);
                                    }

                                }

                                @Override
                                public void onAdEnd(String s) {
                                    Log.d("vungle End", s + " -");
                                }

                                @Override
                                public void onAdClick(String s) {
                                    Log.d("vungle Click", s + " -");
                                }

                                @Override
                                public void onAdRewarded(String s) {
                                    Log.d("vungle Reward", s + " -");
                                }

                                @Override
                                public void onError(String s, VungleException e) {
                                    Log.d("vungle Error", s + " -" + e.getLocalizedMessage());
                                }

                                @Override
                                public void onAdViewed(String s) {
                                    Log.d("vungle Viewd", s + " -");
                                }

                                @Override
                                public void onAdLeftApplication(String s) {
                                }
                            });
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (finalAdSource.compareTo("unityAd") == 0) {
                        // unityRewardSpin is cleared before showing so the same loaded ad is not
                        // shown twice; showListener handles the completion.
                        if (unityRewardSpin) {
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            unityRewardSpin = false;
                            UnityAds.show(SpinerActivity.this, AppController.getInstance().getPrefManger().getUnityRewardSpinner(), showListener);
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (finalAdSource.compareTo("chartboost") == 0) {
                        // completeChartboost is cleared before show so the next poll waits for a
                        // new cache; the reward arrives in the RewardedCallback built by getData
                        // or getNextVideo.
                        if (completeChartboost) {
                            completeChartboost = false;
                            timeCount = 0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            chartboostRewarded.show();

                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (finalAdSource.compareTo("adColony") == 0) {
                        // isAdColonyAd is cleared before show; the reward comes through the global
                        // AdColony reward listener.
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
                    }
                }
            }
        };
        // The first check runs one second after the dialog appears, not immediately.
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Shows an alert with HTML-formatted text and an OK button that only closes it. It first calls
     * getNextVideo with the current adsSource, so each no-video or IP-block message also asks the
     * server for the next ad network and preloads it. The message view and buttons exist only
     * after show(), which is why they are restyled afterwards and given the font from assets.
     */
    public void showDialog(String message) {
        getNextVideo(adsSource);
        AlertDialog alertDialog = new AlertDialog.Builder(SpinerActivity.this, R.style.AppCompatAlertDialogStyle2).setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        TextView textView = alertDialog.findViewById(android.R.id.message);
        Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);
        btn1.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(getResources().getColor(R.color.colorPrimary));
        btn1.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/isans.ttf"));

    }

    /**
     * Reports an earned or granted spin to the server as a form POST carrying adsSource and the
     * user token. A 200 status shows a success toast, reloads getData so the counter, cooldown and
     * handlers reflect the new spin, and closes both progress dialogs; any other status shows an
     * error toast. A ServerError with a body is parsed, and statuses 400 or 409 show the server's
     * status_text.
     */
    private void watchVideo(final String adsSource) {
        String requsturl = ServerUrls.URL + "gem/watched-ads";
        Log.d("rollurl", requsturl);
        StringRequest watchedAdsRequest = new StringRequest(Request.Method.POST, requsturl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("see data", response.toString());
                        if (response.toString().compareTo("[{}]") == 0) {


                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A body without a numeric status throws JSONException, which is
                                // only logged.
                                if (jsonObject.getInt("status") == 200) {
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        Toasty.success(SpinerActivity.this, R.string.seechancereward).show();

                                    } else {
                                        Toasty.success(SpinerActivity.this, "The chance to spin the wheel has been added to you.").show();
                                    }


                                    getData();
                                    // progressDialog is null after onDestroy, hence the check; the
                                    // Unity completion path is the one that shows it.
                                    if (progressDialog != null) progressDialog.dismiss();//hide loading
                                    customProgressDialog.dismiss();
                                } else {
                                    Toasty.error(SpinerActivity.this, R.string.seevideonotok).show();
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
                NetworkResponse response = error.networkResponse;
                // Only HTTP error responses with a body are parsed; other failures, such as
                // timeouts, are only logged.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(SpinerActivity.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toasty.warning(SpinerActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Posting parameters to post url
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST " + adsSource);
                // the POST parameters:
                params.put("adsSource", adsSource);
                // The map passes through checkParams so a null adsSource is sent as an empty
                // string.
                return checkParams(params);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // This request sends the user token whether or not getLogin is true.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(watchedAdsRequest);

    }

    /**
     * Checking for all possible null values
     **/
    private Map<String, String> checkParams(Map<String, String> map) {

        // Replacing the value of an existing key is not a structural change to a HashMap, so put
        // inside the entry loop raises no ConcurrentModificationException; e.g. {adsSource=null}
        // becomes {adsSource=""}.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }

        return map;
    }

    /**
     * Asks the server to spin with a POST that has no body and carries the user token. On status
     * 200 the wheel animates to content.pickedNumber and the picked item's title and type are kept
     * for the stop listener, so the outcome is fixed before the animation starts. Errors close the
     * progress dialog, and ServerError bodies with status 400 or 409 show the server's
     * status_text.
     */
    private void rollSpiner() {
        String requsturl = ServerUrls.URL + "gem/spinner-wheel/";
        customProgressDialog.show();
        Log.d("rollurl", requsturl);
        JsonObjectRequest rollRequest = new JsonObjectRequest(Request.Method.POST, requsturl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        // Dismissed on any response, before the status is checked.
                        customProgressDialog.dismiss();
                        if (response.toString().compareTo("[{}]") == 0) {


                        } else {
                            try {
                                // A non-200 status in a successful response shows a generic error
                                // toast and leaves the wheel still.
                                if (response.getInt("status") == 200) {
                                    customProgressDialog.dismiss();
                                    JSONObject object = response.getJSONObject("content");
                                    // pickedNumber is used as an index into the items that getData
                                    // passed to setData.
                                    luckyWheelView.startLuckyWheelWithTargetIndex(object.getInt("pickedNumber"));
                                    isRolling = true;
                                    titleResult = object.getJSONObject("pickedItem").getString("title");
                                    typeResult = object.getJSONObject("pickedItem").getString("type");

                                } else {
                                    Toasty.error(SpinerActivity.this, R.string.seevideonotok).show();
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
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // Other statuses in the error body are only logged, with no message shown.
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(SpinerActivity.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        customProgressDialog.dismiss();
                        Toasty.warning(SpinerActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(rollRequest);
    }
    /**
     * Wraps the base context before any resource lookup, so layouts and getString calls in this
     * activity resolve in the language chosen by LocaleHelper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * Cancels the countdown so its ticks stop touching the views of a destroyed activity, and
     * dismisses and clears the static progressDialog so it no longer refers to this activity.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
    /**
     * Asks the server which ad network to use next for the wheel, passing the current one, and
     * replaces adsSource with the normalised answer. It then preloads for that network much as
     * getData does, except that "tapsell" is preloaded here, "chartboostt" is treated as
     * Chartboost, and "unityAd" loads nothing. A missing content or adsSource key throws and
     * leaves adsSource unchanged; network errors are only logged.
     */
    private void getNextVideo(String defaultAdSource) {
        String api = ServerUrls.URL + "users/next-ads/?source=spinnerWheel&adsSource=" + defaultAdSource;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, api, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("nextresponse", response.toString() + " -");
                        try {
                            JSONObject content = response.getJSONObject("content");
                            // The new source is stored before preloading, so the next runVideo or
                            // watchVideo uses it even if the preload fails.
                            adsSource = AdsCompatHelper.resolveAdsSource(content.getString("adsSource"));
                            if (adsSource.compareTo("admob") == 0) {
                                MobileAds.initialize(SpinerActivity.this,
                                        initializationStatus -> {
                                            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                            for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                                                String adapterClass = entry.getKey();
                                                AdapterStatus status = entry.getValue();
                                                // The cases fall through to default, so every
                                                // adapter state is logged the same way.
                                                switch (status.getInitializationState()) {
                                                    case NOT_READY:
                                                        // Some adapters may be in the process of initializing.
                                                    case READY:
                                                        // Adapters that are ready to receive ad requests.
                                                    default:
                                                        Log.d("adsSource", "key = " + adapterClass + ", state = " + status.getInitializationState().name() + ", desc = " + status.getDescription());
                                                }
                                            }
                                        }
                                );
                                loadRewardedGem();
                            } else if (adsSource.compareTo("tapsell") == 0) {
                                TapsellAds.preloadRewarded(SpinerActivity.this, TapsellAds.rewardedZone());
                            } else if (adsSource.compareTo("chartboost") == 0 || adsSource.compareTo("chartboostt") == 0) {
                                // The reward handler reads the adsSource field when the reward
                                // arrives, so a later getNextVideo changes which source is
                                // reported to watchVideo.
                                Mediation mediation = new Mediation("Mediation", "1.0.0", "1.0.0.1");
                                chartboostRewarded = new Rewarded("location",
                                        new RewardedCallback() {
                                            @Override
                                            public void onRewardEarned(@NonNull RewardEvent event) {

                                                isWait = true;
                                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date oldDate = new Date();
                                                try {
                                                    oldDate = format.parse(getDateTime());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos() * 100 * userDailyLimit;
                                                AppController.getInstance().getPrefManger().setMillisecond(millisecond);
                                                long times = millisecond - System.currentTimeMillis();
                                                Log.d("time ", System.currentTimeMillis() + " - " + times);
                                                watchVideo(adsSource);
                                            }

                                            @Override
                                            public void onAdLoaded(@NonNull CacheEvent event, CacheError cacheError) {
                                                completeChartboost = true;
                                            }


                                            @Override
                                            public void onAdClicked(@NonNull ClickEvent event, ClickError error) {

                                            }

                                            @Override
                                            public void onAdDismiss(@NonNull DismissEvent event) {

                                            }

                                            @Override
                                            public void onAdExpired(@NonNull ExpirationEvent event) {

                                            }

                                            @Override
                                            public void onAdRequestedToShow(@NonNull ShowEvent event) {

                                            }

                                            @Override
                                            public void onAdShown(@NonNull ShowEvent event, ShowError error) {

                                            }

                                            @Override
                                            public void onImpressionRecorded(@NonNull ImpressionEvent event) {

                                            }
                                        }, mediation);
                                chartboostRewarded.cache();

                            } else if (adsSource.compareTo("vungle") == 0) {
                                if (Vungle.isInitialized()) {
                                    Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                        @Override
                                        public void onAdLoad(String placementId) {


                                        }

                                        @Override
                                        public void onError(String placementId, VungleException throwable) {

                                        }
                                    });

                                } else {

                                    Vungle.init(AppController.getInstance().getPrefManger().getVungleAppId(), SpinerActivity.this, new InitCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("vungle", "success ");
                                            Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                                @Override
                                                public void onAdLoad(String placementId) {
                                                    isVungle = true;

                                                }

                                                @Override
                                                public void onError(String placementId, VungleException throwable) {
                                                    Log.d("vungle Ad Load Error : ", throwable.getLocalizedMessage() + " ");

                                                }
                                            });

                                        }

                                        @Override
                                        public void onError(VungleException throwable) {

                                        }

                                        @Override
                                        public void onAutoCacheAdAvailable(@NonNull String placementId) {
                                            Log.d("cache vungle", placementId + " ");

                                        }
                                    });


                                }

                            } else if (adsSource.compareTo("unityAd") == 0) {

                            } else if (adsSource.compareTo("adColony") == 0) {
                                listener = new AdColonyInterstitialListener() {
                                    @Override
                                    public void onRequestFilled(AdColonyInterstitial ad) {
                                        adColony = ad;
                                        isAdColonyAd = true;
                                        Log.d("tagg", "onRequestFilled");
                                        //the ad is available
                                    }

                                    @Override
                                    public void onRequestNotFilled(AdColonyZone zone) {
                                        //indicates that there is no ad available
                                        Log.d("tagg", "onRequestNotFilled");
                                    }

                                    @Override
                                    public void onOpened(AdColonyInterstitial ad) {
                                        Log.d("tagg", "onOpened");
                                    }

                                    @Override
                                    public void onExpiring(AdColonyInterstitial ad) {
                                        //request a new ad if ad is expiring
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                        Log.d("tagg", "onExpiring");
                                    }
                                };
                                if (adColony == null || adColony.isExpired()) {
                                    //request a new ad if ad is null or expired
                                    AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                } else {
                                    isAdColonyAd = true;
                                }
                                AdColony.setRewardListener(new AdColonyRewardListener() {
                                    @Override
                                    public void onReward(AdColonyReward adColonyReward) {
                                        isWait = true;
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date oldDate = new Date();
                                        try {
                                            oldDate = format.parse(getDateTime());

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
                                        AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
                                        long times = millisecond - System.currentTimeMillis();
                                        Log.d("time ", System.currentTimeMillis() + " - " + times);
                                        watchVideo(adsSource);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Same token choice as getData: the user token when logged in, otherwise the token
                // from getToken.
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Tests the lowest bit: 5 & 1 = 1 gives true, 4 & 1 = 0 gives false, and in two's complement
     * -3 & 1 = 1 also gives true.
     */
    boolean isOdd(int val) {
        return (val & 0x01) != 0;
    }

    /**
     * Load listener for Unity Ads. When the loaded placement equals the gem reward placement from
     * preferences it raises the static unityRewardSpin that runVideo polls; load failures are
     * ignored, so polling then runs out and shows the no-video dialog.
     */
    public class UnityAdsListener implements IUnityAdsLoadListener {


        String rewardId;

        public UnityAdsListener(String rewardId) {
            this.rewardId = rewardId;
        }

        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardGem()) == 0) {
                Log.d("unityAdd", "load " + placementId);
                unityRewardSpin = true;
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {

        }
    }

    /**
     * Show listener passed to UnityAds.show by runVideo. Only a COMPLETED show of the spinner
     * reward placement grants the spin: it shows the static progress dialog, starts the cooldown
     * and reports through watchVideo, whose success dismisses that dialog. Failures and other
     * completion states are only logged.
     */
    public IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardSpinner()) == 0) {
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    try {
                        // The try ignores any failure of show(), such as progressDialog being null
                        // after onDestroy.
                        progressDialog.show();
                    } catch (Exception ex) {

                    }
                    isWait = true;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date oldDate = new Date();
                    try {
                        oldDate = format.parse(getDateTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long millisecond = oldDate.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenSpinerVideos() * 100 * userDailyLimit;
                    AppController.getInstance().getPrefManger().setSpinnerMillisecond(millisecond);
                    long times = millisecond - System.currentTimeMillis();
                    Log.d("time ", System.currentTimeMillis() + " - " + times);
                    watchVideo(adsSource);

                }
            }


        }
    };
}
