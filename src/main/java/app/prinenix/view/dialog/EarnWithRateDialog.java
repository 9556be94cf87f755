/*
 * Offers the user a reward for watching a rewarded video ad from one of several ad networks, and
 * posts a reward claim to the app server once that network reports a finished view. onCreate
 * themes the view, picks the offer text and preloads an ad for the network named by adsSource.
 * When a preference asks for it, onCreate also starts a country lookup through ip-api.com. Tapping
 * the watch-video card calls runVideo, which polls once per second until the chosen network
 * reports an ad ready and then plays it. Each network's completion callback leads to getRewards,
 * which sends the article id and network name with the user's bearer token. Readiness is shared
 * through the static unityRewardload and adColony fields and the isAdColonyAd and isIpBlock flags:
 * SDK and network callbacks set them, and the poll or click handler reads them.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.TapsellAds;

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
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every toast, alert, resource lookup and ad call goes through the Activity passed in. Callbacks
 * that arrive after the dialog is dismissed still use that Activity.
 */
public class EarnWithRateDialog extends Dialog {


    public Dialog d;
    Button cancel, ok;
    TextView title, rewardText;
    private Handler handler;
    private Runnable runnable;
    LinearLayout morecoin;
    RelativeLayout top_layout;
    CardView seevideo, card_contain;
    /**
     * showAds and showNewAds choose the offer text. showAds also chooses the server endpoint in
     * getRewards. When both are false, the video card is hidden.
     */
    boolean showAds, showNewAds;
    /**
     * status_text starts empty, so the title changes only when the first constructor passes a
     * non-empty value. adsSource starts empty, which matches none of the network names checked in
     * onCreate or runVideo.
     */
    String status_text = "", gemsAmount, adsSource = "";

    private boolean adReady;

    private RewardedAd admobRewardedAd;
    private TextView minprice, maxprice;
    private CustomProgressDialog customProgressDialog;
    String id;

    private boolean isVideoLoad;
    /**
     * Counts the polls runVideo has made without finding an ad ready. It goes back to 0 when an ad
     * starts or the poll gives up, so the next tap gets a full waiting window.
     */
    int timeCount = 0;
    /**
     * Set only by the country lookup in getIpFrom. It stays false until that request answers, and
     * a failed request also sets it to false.
     */
    private boolean isIpBlock;


    private boolean isRewarded = false;
    private boolean isApplovin = false, isStartAd = false;
    private boolean applovinReward = false;
    private boolean isVungle = false;
    private boolean isAdColonyAd = false;
    private boolean isTapjoy = false;


    //unity ads
    public static boolean unityRewardload = false;
    /**
     * Passed to UnityAds.load. Its load callback raises the static unityRewardload flag that
     * runVideo polls. Because that flag is static, a placement loaded while one dialog was open is
     * still seen as ready by a later dialog.
     */
    private UnityAdsListener myAdsListener;

    /**
     * Passed to UnityAds.show in runVideo. The failure, start and click callbacks only log, so a
     * failed show leaves the user with no message.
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

            // compareTo returning 0 means the strings are equal. The reward is claimed only for
            // the reward placement stored in preferences, and only when the state is COMPLETED, so
            // a skipped view claims nothing.
            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardGem()) == 0) {
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    getRewards("unityAd");
                }
            }
        }
    };


    /**
     * Host Activity, used for resources, toasts, alert dialogs, the progress dialog and ad SDK
     * calls.
     */
    public Activity c;

    //adcolony
    public static AdColonyInterstitial adColony;
    /**
     * Kept in a field because onExpiring and the give-up branch of runVideo reuse it to request a
     * new AdColony ad. The static adColony field it fills outlives this dialog, so a later dialog
     * can show an ad that an earlier one loaded.
     */
    private AdColonyInterstitialListener listener;


    /**
     * Leaves adsSource empty, so onCreate preloads no ad. A non-empty status_text replaces the
     * dialog title.
     */
    public EarnWithRateDialog(Activity a, boolean showAds, String id, boolean showNewAds, String gemsAmount, String status_text) {
        super(a);
        this.c = a;
        this.showAds = showAds;
        this.showNewAds = showNewAds;
        this.id = id;
        this.gemsAmount = gemsAmount;
        this.status_text = status_text;
    }

    /**
     * The adsSource argument selects both the preload in onCreate and the polling branch in
     * runVideo. The title keeps its layout text because status_text stays empty.
     */
    public EarnWithRateDialog(Activity a, boolean showAds, String id, boolean showNewAds, String gemsAmount, String adsSource, boolean isVideoLoad) {
        super(a);
        this.c = a;
        this.showAds = showAds;
        this.showNewAds = showNewAds;
        this.id = id;
        this.gemsAmount = gemsAmount;
        this.adsSource = adsSource;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_earn);
        // Built once here so runVideo can show and dismiss this same progress dialog while it
        // waits for an ad.
        customProgressDialog = new CustomProgressDialog(c);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);


        morecoin = (LinearLayout) findViewById(R.id.morecoin);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        rewardText = findViewById(R.id.rewardText);
        seevideo = (CardView) findViewById(R.id.seevideo);
        title = (TextView) findViewById(R.id.title);
        card_contain = (CardView) findViewById(R.id.card_contain);
        ok = (Button) findViewById(R.id.ok);


        // Dark mode changes only the card, the top bar and the two text colours. Every other view
        // keeps its layout colours.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            rewardText.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            rewardText.setTextColor(c.getResources().getColor(R.color.grayText));
        }


        // Any non-empty status text replaces the title. An empty string leaves the layout title in
        // place.
        if (status_text.compareTo("") != 0)
            title.setText(status_text);


        // showAds is checked first, so when both flags are true the like-multiplier text is shown.
        // In that case getRewards also uses the users endpoint.
        if (showAds) {
            // For the "fa" language setting, the sentence is built from Lang.t pairs around the
            // multiplier read from preferences. Any other language gets a fixed English sentence.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                rewardText.setText(Lang.t("با دیدن یک ویدیو تبلیغاتی امتیاز این لایک شما ", "Watch one ad and this like is worth ") + AppController.getInstance().getPrefManger().getLikeRandomReward() + Lang.t(" برابر می شود", "× more"));
            else
                rewardText.setText("By watching a promotional video the score of this like will " + AppController.getInstance().getPrefManger().getLikeRandomReward() + "X");

        } else if (showNewAds) {
            // Same pattern as above, but the number shown is the gemsAmount passed to the
            // constructor rather than a preference.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                rewardText.setText(Lang.t("با دیدن یک ویدیو تبلیغاتی شما مقدار ", "Watch one ad and you get ") + gemsAmount + Lang.t(" جم دریافت می کنید", " gems"));
            else
                rewardText.setText("By watching a promotional video you will get " + gemsAmount + " gems.");
        }


        // With no offer, the extra-coin section is hidden and OK shows the yeap string, so the
        // dialog only confirms a message.
        if (!showAds && !showNewAds) {
            morecoin.setVisibility(View.GONE);
            ok.setText(c.getResources().getString(R.string.yeap));

        } else {

            // Preloading starts while the dialog opens, so an ad may already be ready when the
            // user taps. admob and chartboost get no preload here.
            if (this.adsSource.compareTo("admob") != 0) {
                if (this.adsSource.compareTo("vungle") == 0) {
                    // Vungle keeps the loaded ad itself. runVideo later asks Vungle.canPlayAd
                    // instead of tracking a flag, and a load error is only logged.
                    Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String placementReferenceId) {
                        }

                        @Override
                        public void onError(String placementReferenceId, VungleException exception) {
                            Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                        }
                    });
                } else {

                    if (this.adsSource.compareTo("unityAd") == 0) {


                        // UnityAds.load is issued only after the SDK is initialized: either from
                        // the completion callback or right away if the SDK is already up. If
                        // initialization fails, unityRewardload stays false and the poll
                        // eventually gives up.
                        if (!UnityAds.isInitialized()) {
                            Log.d("unityadId", AppController.getInstance().getPrefManger().getUnityID() + " -");
                            UnityAds.initialize(c, AppController.getInstance().getPrefManger().getUnityID(), false, new IUnityAdsInitializationListener() {
                                @Override
                                public void onInitializationComplete() {
                                    myAdsListener = new UnityAdsListener("");
                                    UnityAds.load(AppController.getInstance().getPrefManger().getUnityRewardGem(), myAdsListener);
                                }

                                @Override
                                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

                                }
                            });
                        } else {
                            myAdsListener = new UnityAdsListener("");
                            UnityAds.load(AppController.getInstance().getPrefManger().getUnityRewardGem(), myAdsListener);
                        }
                    } else {

                        if (this.adsSource.compareTo("chartboost") == 0) {


                        } else {

                            if (this.adsSource.compareTo("adColony") == 0) {

                                // Fills the static adColony field and raises isAdColonyAd when a
                                // request succeeds. These are the two values runVideo checks and
                                // then clears.
                                listener = new AdColonyInterstitialListener() {

                                    @Override
                                    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
                                        adColony = adColonyInterstitial;
                                        isAdColonyAd = true;
                                        Log.d("tagg", "onRequestFilled");
                                    }

                                    @Override
                                    public void onRequestNotFilled(AdColonyZone zone) {
                                        // Ad request was not filled
                                        Log.d("tagg", "onRequestNotFilled");
                                    }


                                    @Override
                                    public void onOpened(AdColonyInterstitial interstitial) {
                                        Log.d("tagg", "onOpened");
                                    }

                                    @Override
                                    public void onExpiring(AdColonyInterstitial interstitial) {
                                        // An expiring ad is replaced by requesting a new one with
                                        // this same listener, which sets adColony and isAdColonyAd
                                        // again when the request fills.
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                        Log.d("tagg", "onExpiring");
                                    }
                                };

                                // A cached ad that has not expired is reused without a new
                                // request. Otherwise a request is made, and isAdColonyAd turns
                                // true only when it fills.
                                if (adColony == null || adColony.isExpired()) {
                                    AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                } else {
                                    isAdColonyAd = true;
                                }

                                // The reward listener is set on the SDK as a whole. Whenever
                                // AdColony reports a reward, it claims it using this dialog's
                                // adsSource, id and showAds flag.
                                AdColony.setRewardListener(new AdColonyRewardListener() {
                                    @Override
                                    public void onReward(AdColonyReward reward) {
                                        getRewards(adsSource);
                                    }
                                });

                            }

                        }

                    }

                }

            }

            // The country lookup runs once per dialog creation, and only when the preference
            // equals 1.
            if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                getIpFrom();
            }
            morecoin.setVisibility(View.VISIBLE);
            // Taps are not debounced: each tap calls runVideo again, which starts another poll
            // that shares timeCount with any poll still running.
            seevideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The country check applies only when the preference equals 1. isIpBlock
                    // starts false, so the video runs until the lookup above has answered.
                    if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                        if (!isIpBlock)
                            runVideo(adsSource);
                        else
                            showDialog(c.getString(R.string.ipblock));

                    } else
                        runVideo(adsSource);
                }
            });

            // With an offer shown, OK simply closes the dialog without watching.
            ok.setText(c.getResources().getString(R.string.ok));
        }


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog does not stop a running poll or cancel pending requests;
                // their callbacks still run against c.
                dismiss();
            }
        });
    }


    /**
     * Sends the reward claim for a finished ad view. With showAds true the URL is ServerUrls.URL
     * plus users/news-ads-watched. Otherwise it is the gem endpoint, even when showNewAds is also
     * false.
     */
    private void getRewards(String adsSource) {

        String rewardUrl = "";

        if (showAds)
            rewardUrl = ServerUrls.URL + "users/news-ads-watched";
        else
            rewardUrl = ServerUrls.URL + "gem/news-ads-watched";


        Log.d("getRewardsurl", rewardUrl);

        // Volley delivers both listeners on the main thread, so they can dismiss the dialog and
        // show toasts directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, rewardUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);

                            Log.d("see data", obj.toString());
                            if (obj.toString().compareTo("[{}]") != 0) {


                                // Only status 200 closes this dialog, shows a success toast and
                                // repeats the server's status_text in an alert. Any other status
                                // in a successful reply is ignored. A missing field throws
                                // JSONException, which is only printed.
                                if (obj.getInt("status") == 200) {
                                    dismiss();
                                    Toasty.success(c, obj.getString("status_text")).show();
                                    showDialog(obj.getString("status_text"));
                                }


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                // Only server errors that carry a response body are decoded. Timeouts and
                // connection failures are only logged, so the user sees nothing.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // Decodes the body with the charset named in the response headers, falling
                        // back to utf-8.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        Log.d("obbj", obj.getString("status") + " --");
                        // Statuses 400 and 409 in the body show the server's text as a long
                        // warning. Any other status shows nothing.
                        if (obj.getInt("status") == 400)
                            Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();


                        if (obj.getInt("status") == 409)
                            Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                        Log.d("errorre", res.toString() + " -");

                    } catch (Exception e1) {
                        // Couldn't properly decode data to string

                        e1.printStackTrace();
                        // Reached when the body is not JSON or has no status or status_text field.
                        Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                    }


                }

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The bearer token and app language are read again on every request, so a changed
                // login or language applies to the next claim.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<String, String>();

                Log.d("SSrs", "SEND POST");

                // id is the value given to the constructor. adsSource here is getRewards'
                // parameter, which shadows the field of the same name.
                stringMap.put("articleId", id);
                stringMap.put("adsSource", adsSource);

                // Volley calls getParams when it builds the POST body, so the null check runs on
                // each send.
                return checkParams(stringMap);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Replaces null values with empty strings so the form body never carries a null. Example:
     * {articleId=null, adsSource=vungle} becomes {articleId="", adsSource=vungle}. Replacing the
     * value of a key that is already present is not a structural change to a HashMap, so the
     * iterator stays valid.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Looks up the device's public country by a GET to ip-api.com. The answer arrives later and
     * only updates isIpBlock.
     */
    private void getIpFrom() {
        String link = "http://ip-api.com/json";
        Log.d("ipapi", link);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, link, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        Log.d("see ip api", obj.toString() + "");

                        if (obj.toString().compareTo("[{}]") == 0) {
                        } else {
                            try {
                                // Reads the countryCode field. Either of the two listed codes sets
                                // the block, and any other code clears it. If the field is
                                // missing, JSONException leaves isIpBlock unchanged.
                                if (obj.getString("countryCode").compareTo("IR") == 0 || obj.getString("countryCode").compareTo("IN") == 0) {
                                    isIpBlock = true;

                                } else {
                                    isIpBlock = false;
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());

                        // A failed lookup clears the block, so the video stays available when the
                        // country cannot be determined.
                        isIpBlock = false;

                    }
                });

        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    /**
     * Shows msg in a separate alert on c, parsed as HTML so that tags in server text are rendered
     * rather than shown literally.
     */
    public void showDialog(String msg) {

        // Any exception while building or styling is swallowed. show() has already run before
        // styling starts, so the alert stays visible with whatever styling was applied.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(msg))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Empty on purpose: AlertDialog closes itself when a button is clicked, so
                        // the positive button only dismisses.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();


            TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);

            Button b1 = (Button) alertDialog.findViewById(android.R.id.button1);
            Button b2 = (Button) alertDialog.findViewById(android.R.id.button2);
            b1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
            b2.setTextColor(c.getResources().getColor(R.color.colorPrimary));
            b1.setTextSize(19);
            // Loads the font from assets each time the alert is shown.
            messageText.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
        } catch (Exception e) {

        }

    }


    /**
     * Waits for the chosen network's ad to become ready, then plays it, with the progress dialog
     * covering the wait. The reward itself is claimed later by the network's completion callback,
     * not here.
     */
    private void runVideo(final String adsSource) {


        Log.d("adsource", adsSource + " -");

        customProgressDialog.show();

        // Created on the UI thread from the click handler, so each poll runs on the UI thread and
        // can touch views and SDKs directly.
        handler = new Handler();
        // polls once per second until the ad is ready, giving up after the count passes 8
        runnable = new Runnable() {
            public void run() {


                // Worked timing: the first check runs at 1 s with timeCount 0. Each miss adds one
                // and posts again, so the check at 9 s leaves timeCount at 9. The check at 10 s
                // then sees 9 > 8 and gives up, about ten seconds after the tap.
                if (timeCount > 8) {

                    // Giving up does not post the Runnable again, so this is the last run of the
                    // poll.
                    customProgressDialog.dismiss();
                    timeCount = 0;

                    if (adsSource.compareTo("admob") == 0) //admob
                    {

                    } else {

                        if (adsSource.compareTo("vungle") == 0) {

                            // A fresh Vungle load is started so a later tap may find an ad ready,
                            // and the user is told that no video is available.
                            Vungle.loadAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), new LoadAdCallback() {
                                @Override
                                public void onAdLoad(String placementReferenceId) {
                                }

                                @Override
                                public void onError(String placementReferenceId, VungleException exception) {
                                    Log.d("vungle Ad Load Error : ", exception.getLocalizedMessage() + " ");
                                }
                            });

                            showDialog(c.getString(R.string.nivideo));


                        } else {

                            if (adsSource.compareTo("unityAd") == 0) {


                                showDialog(c.getString(R.string.nivideo));


                            } else {

                                if (adsSource.compareTo("chartboost") == 0) {

                                    showDialog(c.getString(R.string.nivideo));


                                } else {

                                    if (adsSource.compareTo("adColony") == 0) {

                                        // AdColony is asked for a new ad with the same listener
                                        // before the no-video message, so a later tap may succeed.
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);

                                        showDialog(c.getString(R.string.nivideo));
                                    }

                                }

                            }


                        }

                    }

                } else {

                    Log.d("timeCount ", timeCount + " -");
                    if (adsSource.compareTo("admob") == 0) //admob
                    {


                    } else {

                        if (adsSource.compareTo("vungle") == 0) {


                            // Vungle reports readiness itself. Until it does, each miss re-posts
                            // this Runnable and counts one second.
                            if (Vungle.canPlayAd(AppController.getInstance().getPrefManger().getVungleRewardVideo())) {
                                timeCount = 0;
                                customProgressDialog.dismiss();
                                // The running Runnable is not re-posted on this path, and
                                // removeCallbacks also drops any other pending copy.
                                handler.removeCallbacks(runnable);

                                Vungle.playAd(AppController.getInstance().getPrefManger().getVungleRewardVideo(), null, new PlayAdCallback() {

                                    @Override
                                    public void creativeId(String creativeId) {
                                        Log.d("vungle", creativeId + " -");
                                    }

                                    @Override
                                    public void onAdStart(String s) {
                                        Log.d("vungle", s + " -");
                                    }

                                    @Override
                                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                                        Log.d("vungle", id + " -" + isCTAClicked);
                                        if (completed) {
                                            getRewards(adsSource);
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
                                    public void onError(String id, VungleException throwable) {
                                        Log.d("vungle Error", id + " -" + throwable.getLocalizedMessage());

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


                        } else {

                            if (adsSource.compareTo("tapsell") == 0) {


                                // A true result from showRewarded counts as the ad having started,
                                // and false counts as not ready yet. The reward is claimed with
                                // the fixed source name tapsell. Giving up on tapsell shows no
                                // message.
                                if (TapsellAds.showRewarded(c, TapsellAds.rewardedZone(), new TapsellAds.RewardListener() {
                                    @Override
                                    public void onRewarded() {
                                        getRewards("tapsell");
                                    }

                                    @Override
                                    public void onFailed(String message) {
                                    }
                                })) {
                                    timeCount = 0;
                                    customProgressDialog.dismiss();
                                    handler.removeCallbacks(runnable);
                                } else {
                                    handler.postDelayed(this, 1000);
                                    timeCount++;
                                }


                            } else {
                                if (adsSource.compareTo("unityAd") == 0) {



                                    if (unityRewardload) {

                                        timeCount = 0;
                                        customProgressDialog.dismiss();
                                        handler.removeCallbacks(runnable);

                                        // The flag is cleared before showing, so the next tap
                                        // waits for a fresh load instead of replaying a placement
                                        // already used.
                                        unityRewardload = false;
                                        UnityAds.show(c, AppController.getInstance().getPrefManger().getUnityRewardGem(), showListener);


                                    } else {
                                        handler.postDelayed(this, 1000);
                                        timeCount++;
                                    }


                                } else {

                                    if (adsSource.compareTo("chartboost") == 0) {

                                    } else {

                                        if (adsSource.compareTo("adColony") == 0) {


                                            if (isAdColonyAd) {
                                                timeCount = 0;
                                                customProgressDialog.dismiss();
                                                handler.removeCallbacks(runnable);
                                                // Both the flag and the static ad are cleared once
                                                // shown. The null check in onCreate then makes the
                                                // next dialog request a new ad.
                                                isAdColonyAd = false;
                                                adColony.show();
                                                adColony = null;
                                            } else {
                                                handler.postDelayed(this, 1000);
                                                timeCount++;
                                            }

                                        }

                                    }

                                }

                            }


                        }

                    }

                }


            }
        };

        // The first check runs one second after the tap, not immediately, even when an ad is
        // already loaded.
        handler.postDelayed(runnable, 1000);


    }

    /**
     * Load listener for the Unity reward placement. rewardId is only stored.
     */
    public class UnityAdsListener implements IUnityAdsLoadListener {
        String rewardId;

        public UnityAdsListener(String id) {
            this.rewardId = id;
        }


        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Only the reward placement from preferences raises unityRewardload. Loads for other
            // placements are ignored.
            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardGem()) == 0) {
                Log.d("unityAdd", "load " + placementId);
                unityRewardload = true;
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

        }
    }

}
