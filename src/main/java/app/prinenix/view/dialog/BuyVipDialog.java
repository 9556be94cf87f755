/*
 * Shows a dialog that offers VIP access either by buying a subscription or, when withVideo is set,
 * by watching a rewarded video ad. When it is created, it loads the plans, the video quotas and an
 * ad network name from the server. It then wires the plan cards to a confirmation dialog that
 * posts the purchase, and preloads an ad from the named network. Tapping the video card checks the
 * daily quota and an optional country block, then runVideo polls once a second until the ad is
 * ready or about nine seconds pass. A completed or rewarded ad calls watchVideo, which reports it
 * to the server and opens the article on success; the Unity ready flag and the AdColony ad are
 * static, so dialog instances share them.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.TapsellAds;
import app.prinenix.view.activity.SingleNews;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog bound to the host Activity c. That activity supplies resources, toasts and alert
 * dialogs, and it is the activity finished or started after a purchase or a watched ad.
 */
public class BuyVipDialog extends Dialog {

    public Dialog d;
    private RewardedAd admobRewardedAd;
    Locale locale;
    public static boolean unityRewardBuy;
    private boolean adReady;
    private boolean isCompleted;
    Resources res;
    Button ok, cancel;
    CardView seevideo, oneMonth, threeMonth;
    CardView cardVip;
    TextView videoUserLimit, videoMaxLimit, onemonthText, vipText, threemonthText, seevideoDesc, slash;
    TextView parantez1,parantez2;
    LinearLayout top_layout,videoLimits;
    public Activity c;
    Configuration newConfig;
    /**
     * Result of the IP country lookup. It stays false until the lookup answers, so a tap on the
     * video card before then is treated as not blocked.
     */
    private boolean isIpBlock;
    CustomProgressDialog customProgressDialog;
    /**
     * Counts one-second polls in runVideo. It is reset to 0 when an ad is shown or the wait times
     * out, so a later tap starts a fresh wait.
     */
    int timeCount = 0;
    /**
     * The current poll is kept in handler and runnable so it can be cancelled with removeCallbacks
     * once an ad is shown; each runVideo call replaces both.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * The AdColony request listener is kept in a field so onExpiring and the runVideo timeout can
     * re-request with the same callbacks.
     */
    private AdColonyInterstitialListener listener;
    /**
     * Static, so a filled AdColony ad outlives this dialog, and a later dialog can show it without
     * a new request if it hasn't expired.
     */
    public static AdColonyInterstitial adColony;
    /**
     * Ad network name from the plans response. It starts empty, so if the response lacks it, none
     * of the network branches match.
     */
    private String adsSource = "";
    private boolean isApplovin = false;
    private boolean isStartAd = false;
    private boolean moPubReward = false;
    private boolean admobReward = false;
    private boolean applovinReward = false;
    private boolean isChartboostReward = false;
    private boolean isRewarded = false;
    private boolean isVungle = false;
    private boolean vungleReward = false;
    /**
     * Raised when an AdColony ad is ready to show; runVideo polls it and clears it just before
     * showing the ad.
     */
    private boolean isAdColonyAd = false;
    private boolean isTapjoy=false;
    private boolean isVideoLoad;
    ProgressBar progressBar;
    /**
     * When false, the video card, the quota row and the video description are hidden, and no ad is
     * preloaded.
     */
    public boolean withVideo;
    /**
     * Article id, set only by the three-argument constructor. It is posted as articleId with the
     * watch report and passed to SingleNews; when it is null, checkParams sends it as an empty
     * string.
     */
    String id;
    private UnityAdsListener myAdsListener;
    private TextView minprice,maxprice;

    /**
     * Leaves id null, so a successful watch report posts an empty articleId.
     */
    public BuyVipDialog(@NonNull Activity a, boolean withVideo) {
        super(a);
        c = a;
        this.withVideo = withVideo;
    }

    /**
     * Carries the article id that watchVideo reports and then opens once the server accepts the
     * watched ad.
     */
    public BuyVipDialog(@NonNull Activity a, boolean withVideo, String id) {
        super(a);
        c = a;
        this.withVideo = withVideo;
        this.id = id;
    }


    /**
     * Views are looked up only after setContentView, so the view fields stay null until the dialog
     * is first shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buyvip);
        ok = findViewById(R.id.ok);
        cardVip = findViewById(R.id.card_vip);
        oneMonth = findViewById(R.id.onemonth);
        threeMonth = findViewById(R.id.threemonth);
        seevideo = findViewById(R.id.seevideo);
        onemonthText = findViewById(R.id.onemonthText);
        threemonthText = findViewById(R.id.threemonthText);
        videoUserLimit = findViewById(R.id.videoUserLimit);
        vipText = findViewById(R.id.vipText);
        videoMaxLimit = findViewById(R.id.videoMaxLimit);
        seevideoDesc = findViewById(R.id.seevideoDesc);
        parantez1 = findViewById(R.id.parantez1);
        parantez2 = findViewById(R.id.parantez2);
        slash = findViewById(R.id.slash);
        progressBar = findViewById(R.id.progressBar);
        videoLimits = findViewById(R.id.videoLimits);
        top_layout = findViewById(R.id.top_layout);
        customProgressDialog = new CustomProgressDialog(c);
        // The dark-mode preference picks darkestGray backgrounds with white text; otherwise the
        // card and header are white with grayText text.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            cardVip.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            vipText.setTextColor(c.getResources().getColor(R.color.white));
            seevideoDesc.setTextColor(c.getResources().getColor(R.color.white));
            parantez1.setTextColor(c.getResources().getColor(R.color.white));
            parantez2.setTextColor(c.getResources().getColor(R.color.white));
            slash.setTextColor(c.getResources().getColor(R.color.white));
            videoMaxLimit.setTextColor(c.getResources().getColor(R.color.white));
            videoUserLimit.setTextColor(c.getResources().getColor(R.color.white));
        }else {
            cardVip.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            vipText.setTextColor(c.getResources().getColor(R.color.grayText));
            seevideoDesc.setTextColor(c.getResources().getColor(R.color.grayText));
            parantez1.setTextColor(c.getResources().getColor(R.color.grayText));
            parantez2.setTextColor(c.getResources().getColor(R.color.grayText));
            slash.setTextColor(c.getResources().getColor(R.color.grayText));
            videoMaxLimit.setTextColor(c.getResources().getColor(R.color.grayText));
            videoUserLimit.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        // The plans request is asynchronous. The plan cards and the video card get their click
        // listeners only when its response arrives.
        getdata(ServerUrls.URL + "users/subscriptions");
        // The country lookup runs only when the stored block setting equals 1; otherwise isIpBlock
        // keeps its default of false.
        if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
            getIpFrom();
        }
        // The OK button only closes the dialog and sends no request.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Fetches plans and video quotas with the user token. On status "200" it reveals the VIP card,
     * hides the progress bar, fills the texts, attaches the plan and video listeners and starts
     * preloading an ad from the network the server named.
     */
    public void getdata(String url) {
        StringRequest strReq = new StringRequest(Request.Method.GET, url,
                response -> {
                    Log.d("see2subscr", response.toString());
                    try {
                        JSONObject objJson = new JSONObject(response);
                        // content is read before status is checked, so a response without it
                        // throws here and is only logged. The card then stays as the layout left
                        // it.
                        JSONObject obbContent = objJson.getJSONObject("content");
                        // status is compared as a string in this success path, while the error
                        // handlers read it with getInt.
                        if (objJson.getString("status").compareTo("200") == 0) {
                            cardVip.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            // The first two array entries are taken as the one-month and
                            // three-month plans. An array with fewer than two entries throws
                            // JSONException, which skips the rest of this setup, including the
                            // video listener.
                            JSONArray jsonArray = obbContent.getJSONArray("subscriptions");
                            onemonthText.setText(jsonArray.getJSONObject(0).getString("title"));
                            threemonthText.setText(jsonArray.getJSONObject(1).getString("title"));
                            videoMaxLimit.setText("" + obbContent.getString("maxLimitVideo"));
                            videoUserLimit.setText("" + obbContent.getString("userLimitVideo"));
                            // Plan ids are captured in final locals, so each card's listener sends
                            // the id from this response.
                            final String oneMonthID = jsonArray.getJSONObject(0).getString("id");
                            final String threeMonthID = jsonArray.getJSONObject(1).getString("id");
                            oneMonth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The Persian locale gets the Lang.t prompt and every other
                                    // locale gets the English one. Either way the plan id is
                                    // passed on to the confirmation dialog.
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        showDialogBuy(Lang.t("آیا مایل به خرید اشتراک 1 ماهه هستید ؟",
                                                "Buy a 1-month subscription?"), oneMonthID);
                                    } else {
                                        showDialogBuy("Do you want to buy a 1 month subscription?", oneMonthID);
                                    }

                                }
                            });
                            threeMonth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                        showDialogBuy(Lang.t("آیا مایل به خرید اشتراک 3 ماهه هستید ؟",
                                                "Buy a 3-month subscription?"), threeMonthID);
                                    } else {
                                        showDialogBuy("Do you want to buy a 3 month subscription?", threeMonthID);
                                    }

                                }
                            });


                            // adsSource is overwritten only when the key is present; otherwise it
                            // keeps its empty default.
                            if (obbContent.has("adsSource")) {
                                adsSource = obbContent.getString("adsSource");

                            }
                            if (withVideo) {
                                if (adsSource.compareTo("admob") == 0) {

                                } else if (adsSource.compareTo("unityAd") == 0) {
                                    // Unity is initialized only if it isn't already; otherwise the
                                    // reward placement is loaded at once. Both paths end in
                                    // UnityAds.load, whose UnityAdsListener raises unityRewardBuy.
                                    if (!UnityAds.isInitialized()) {
                                        Log.d("unityadId", AppController.getInstance().getPrefManger().getUnityID() + " -");
                                        UnityAds.initialize(c, AppController.getInstance().getPrefManger().getUnityID(), false, new IUnityAdsInitializationListener() {
                                            @Override
                                            public void onInitializationComplete() {
                                                // Loading waits for initialization to complete. A
                                                // failed initialization leaves unityRewardBuy unset,
                                                // so runVideo's poll runs to its timeout.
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
                                } else if (adsSource.compareTo("chartboost") == 0) {

                                } else if (adsSource.compareTo("adColony") == 0) {
                                    // onRequestFilled stores the ad in the static field and marks
                                    // it ready. onExpiring requests a replacement with this same
                                    // listener, so an expiring ad is followed by a fresh one.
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
                                    // A still-valid ad kept from an earlier dialog is reused
                                    // instead of requesting a new one.
                                    if (adColony == null || adColony.isExpired()) {
                                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                                    } else {
                                        isAdColonyAd = true;
                                    }
                                    // The report to the server is sent from AdColony's reward
                                    // callback rather than right after adColony.show() in
                                    // runVideo.
                                    AdColony.setRewardListener(new AdColonyRewardListener() {
                                        @Override
                                        public void onReward(@NonNull AdColonyReward adColonyReward) {
                                            watchVideo(adsSource);
                                        }
                                    });
                                }
                                // The VIP description text differs between the video mode and the
                                // subscription-only mode.
                                vipText.setText(AppController.getInstance().getPrefManger().getVipText());
                            } else {
                                // Without video, only the subscription cards remain visible.
                                seevideo.setVisibility(View.GONE);
                                videoLimits.setVisibility(View.GONE);
                                seevideoDesc.setVisibility(View.GONE);
                                vipText.setText(AppController.getInstance().getPrefManger().getVipTextWithoutVideo());
                            }
                            seevideo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The quota is spent when the user's count equals the
                                        // daily maximum: with max 3 and user 3 the limit toast
                                        // shows, while with user 2 the ad flow starts. Both values
                                        // come from the response captured when the dialog loaded,
                                        // so they don't change until it is reopened.
                                        if (obbContent.getInt("maxLimitVideo") == obbContent.getInt("userLimitVideo")) {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                Toasty.info(c, Lang.t("حد روزانه شما برای دیدن ویدیو برای دسترسی به مطالب vip تمام شده است. می توانید با دریافت اشتراک به تمامی مطالب vip دسترسی داشته باشید. ",
                                                        "You've used your daily quota of videos for VIP access. A subscription gives you every VIP article without watching ads.")).show();
                                            } else {
                                                Toasty.info(c, "Your daily limit for watching videos to access vip content is over. You can access all VIP content by subscribing.").show();
                                            }
                                        } else {
                                            // With the country block on, a lookup that set
                                            // isIpBlock shows the ipblock message instead of an
                                            // ad.
                                            if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                                                if (!isIpBlock) {
                                                    runVideo(adsSource);
                                                } else {
                                                    showDialog(c.getString(R.string.ipblock));
                                                }
                                            } else {
                                                runVideo(adsSource);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            // Only a ServerError with a body is examined. The body is decoded with the charset
            // from its headers, defaulting to UTF-8, and a JSON status of 400 shows the server's
            // status_text. A body that isn't JSON shows the generic errorec message, and other
            // errors are only logged.
            VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof ServerError && networkResponse != null) {
                try {
                    String res = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    JSONObject obj = new JSONObject(res);
                    if (obj.getInt("status") == 400) {
                        Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                    }
                    Log.d("errorre", res.toString() + " -");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request sends the stored user token as a Bearer credential and the app
                // language in a header named local.
                Map<String, String> params_header = new HashMap<String, String>();
                params_header.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params_header.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params_header;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");

                return checkParams(params);
            }


        };


        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Shows the progress dialog and polls every second until the chosen network's ad is ready,
     * then shows it. The reward itself is reported later, when that network's callback calls
     * watchVideo.
     */
    private void runVideo(final String adsSource) {
        Log.d("adsource", adsSource + " -");
        customProgressDialog.show();
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                // Timeout trace: the first poll runs at 1 s with timeCount 0, and each miss
                // reposts and increments. So the polls with 0 through 7 retry, and the poll with
                // 8, about nine seconds after the tap, gives up with a message.
                if (timeCount > 7) {

                    customProgressDialog.dismiss();
                    timeCount=0;
                    if (adsSource.compareTo("admob") == 0) {

                    } else if (adsSource.compareTo("unityAd") == 0) {
                        showDialog(c.getString(R.string.nivideo));
                    } else if (adsSource.compareTo("chartboost") == 0) {
                        showDialog(c.getString(R.string.nivideo));

                    } else if (adsSource.compareTo("tapsell") == 0) {
                        showDialog(c.getString(R.string.nivideo));

                    } else if (adsSource.compareTo("adColony") == 0) {
                        // On timeout, AdColony first requests a fresh ad and then shows the
                        // no-video message, so a later tap may find an ad ready.
                        AdColony.requestInterstitial(AppController.getInstance().getPrefManger().getAdcolonyRewardVideo(), listener);
                        showDialog(c.getString(R.string.nivideo));

                    }

                } else {
                    Log.d("timeCount ", timeCount + " -");
                    if (adsSource.compareTo("admob") == 0) {
                    } else if (adsSource.compareTo("unityAd") == 0) {
                        // unityRewardBuy is static, so it is shared by every dialog instance. It
                        // is set only by UnityAdsListener once the reward placement has loaded,
                        // and cleared when that ad is shown, so the next tap waits for a new load.
                        if (unityRewardBuy) {
                            timeCount=0;
                            customProgressDialog.dismiss();
                            // removeCallbacks drops any queued repeat of this poll. The flag is
                            // cleared before show so the same loaded placement is not shown twice.
                            handler.removeCallbacks(runnable);
                            unityRewardBuy = false;
                            // Completion of this show arrives in showListener, which sends the
                            // watch report only for a COMPLETED state.
                            UnityAds.show(c, AppController.getInstance().getPrefManger().getUnityRewardGem(), showListener);
                        } else {
                            handler.postDelayed(this, 1000);
                            timeCount++;
                        }
                    } else if (adsSource.compareTo("chartboost") == 0) {

                    } else if (adsSource.compareTo("tapsell") == 0) {
                        // A new reward listener is built on each poll, and its onRewarded sends
                        // the watch report with the network name.
                        TapsellAds.RewardListener listener = new TapsellAds.RewardListener() {
                            @Override
                            public void onRewarded() {
                                watchVideo(adsSource);
                            }

                            @Override
                            public void onFailed(String error) {
                            }
                        };
                        // showRewarded returns whether the ad could be shown: true ends the
                        // polling, while false retries after another second.
                        if (TapsellAds.showRewarded(c, TapsellAds.rewardedZone(), listener)) {
                            timeCount=0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);



                        } else {
                            handler.postDelayed(this, 1000); // repeat after 1 second
                            timeCount++;
                        }


                    } else if (adsSource.compareTo("adColony") == 0) {
                        // isAdColonyAd is raised by onRequestFilled or by the reuse check in
                        // getdata. It is cleared before the ad is shown, so the next tap waits for
                        // a new fill.
                        if (isAdColonyAd) {
                            timeCount=0;
                            customProgressDialog.dismiss();
                            handler.removeCallbacks(runnable);
                            isAdColonyAd = false;
                            // Shows the ad held in the static field, which was filled by
                            // onRequestFilled or kept from an earlier dialog.
                            adColony.show();

                        } else {
                            handler.postDelayed(this, 1000); // repeat after 1 second
                            timeCount++;
                        }
                    }

                }
            }
        };
        handler.postDelayed(runnable, 1000); // start timer
    }

    /**
     * Posts the chosen subscriptionId with the user token. On status "200" it shows a success
     * toast and restarts the host activity with its own intent, so the screen reloads with the new
     * subscription. Server errors 400, 404 or 409 show the server's status_text.
     */
    public void getSubscriptions(final String subID) {
        StringRequest strReq = new StringRequest(Request.Method.POST, ServerUrls.URL + "users/subscriptions",
                response -> {
                    Log.d("see 2", response.toString());
                    try {
                        JSONObject objJson = new JSONObject(response);

                        if (objJson.getString("status").compareTo("200") == 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                Toasty.success(c, Lang.t(" اشتراک شما با موفقیت خریداری شد.", " Your subscription is purchased."), Toast.LENGTH_LONG).show();
                            } else {
                                Toasty.success(c, "Your subscription was successfully purchased.", Toast.LENGTH_LONG).show();

                            }


                            // Calling finish and then startActivity with the same intent recreates
                            // the host activity; this dialog is not dismissed explicitly.
                            c.finish();
                            c.startActivity(c.getIntent());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof ServerError && networkResponse != null) {
                try {
                    String res = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    JSONObject obj = new JSONObject(res);
                    if (obj.getInt("status") == 400 || obj.getInt("status") == 404 || obj.getInt("status") == 409) {
                        Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                    }
                    Log.d("errorre", res.toString() + " -");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params_header = new HashMap<String, String>();
                params_header.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params_header.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params_header;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                // The id comes from the plan card the user confirmed in showDialogBuy.
                params.put("subscriptionId", subID);


                return checkParams(params);
            }


        };


        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Replaces null values with empty strings in place and returns the same map. Putting a value
     * for an existing key doesn't change a HashMap's structure, so this is allowed while iterating
     * its entry set. For example, {articleId=null, adsSource=unityAd} becomes {articleId=,
     * adsSource=unityAd}.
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
     * Looks up the country of the device's public IP with an external JSON service. isIpBlock is
     * set when countryCode matches either listed code and cleared for any other code. A network
     * error sets it false, while a response without countryCode throws and leaves it unchanged.
     */
    private void getIpFrom() {
        Log.d("ipapi", "http://ip-api.com/json");
        JsonObjectRequest req = new JsonObjectRequest("http://ip-api.com/json",
                null,
                response -> {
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
                }, error -> {
            VolleyLog.d("see lesson", "Error: " + error.getMessage());
            isIpBlock = false;

        });
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Shows an info alert whose single OK button only closes it. The text is parsed as HTML, so
     * markup in string resources is rendered.
     */
    public void showDialog(String text) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2);
        AlertDialog dialog = alert.setMessage(Html.fromHtml(text))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();


        // The alert's views exist only after show() has built them, which is why the styling comes
        // after the call. The message uses the isans font from assets, and button1 is coloured and
        // enlarged.
        TextView textView = dialog.findViewById(android.R.id.message);
        Button b1 = dialog.findViewById(android.R.id.button1);

        Button b2 = dialog.findViewById(android.R.id.button2);
        b1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        b2.setTextColor(c.getResources().getColor(R.color.colorPrimary));
        b1.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
    }


    /**
     * Confirmation before a purchase: Yes posts the plan id through getSubscriptions, and No only
     * closes the alert. Its styling matches showDialog.
     */
    public void showDialogBuy(String text, final String id) {
        AlertDialog.Builder alert = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2);
        AlertDialog dialog = alert.setMessage(Html.fromHtml(text))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getSubscriptions(id);
                    }
                }).setNegativeButton(R.string.no, null).show();


        TextView textView = dialog.findViewById(android.R.id.message);
        Button b1 = dialog.findViewById(android.R.id.button1);

        Button b2 = dialog.findViewById(android.R.id.button2);
        b1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        b2.setTextColor(c.getResources().getColor(R.color.colorPrimary));
        b1.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
    }

    /**
     * Tells the server that an ad was watched for this article and which network served it. On
     * status 200 it closes this dialog and opens the article. The progress dialog is dismissed on
     * both the success and the error path.
     */
    public void watchVideo(String adsSource) {

        String watchUrl = ServerUrls.URL + "users/vip-watch-video";
        Log.d("rollurl", watchUrl);
        // The progress dialog covers the request; it is dismissed in both the response and the
        // error listener.
        customProgressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, watchUrl,
                response -> {
                    JSONObject objJson;
                    try {
                        objJson = new JSONObject(response);
                        Log.d("see data", objJson.toString());
                        customProgressDialog.dismiss();
                        // The "[{}]" comparison and the status check must both pass. Only status
                        // 200 dismisses this dialog and starts SingleNews with the article id,
                        // over the host activity.
                        if (objJson.toString().compareTo("[{}]") != 0 && objJson.getInt("status") == 200) {
                            dismiss();
                            Intent intent = new Intent(c, SingleNews.class);
                            intent.putExtra("id", id);
                            c.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            VolleyLog.d("see lesson", "Error: " + error.getMessage());
            customProgressDialog.dismiss();
            NetworkResponse networkResponse = error.networkResponse;
            if (error instanceof ServerError && networkResponse != null) {
                try {
                    String res = new String(networkResponse.data,
                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    JSONObject obj = new JSONObject(res);
                    Log.d("obbj", obj.getString("status") + " --");
                    // Status 400 or 409 shows the server's status_text; other statuses are only
                    // logged.
                    if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                        Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                    }
                    Log.d("errorre", res.toString() + " -");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params_header = new HashMap<String, String>();
                params_header.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params_header.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params_header;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSrs", "SEND POST");
                params.put("articleId", id);
                // The network name tells the server which source served the ad; it is the
                // adsSource passed in, such as "unityAd" from showListener.
                params.put("adsSource", adsSource);
                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Only a COMPLETED show of the configured reward placement sends the watch report; other
     * states and placements are only logged. A show failure is logged too, after runVideo has
     * already dismissed the progress dialog.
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
            if (placementId.compareTo(AppController.getInstance().getPrefManger().getUnityRewardGem()) == 0) {
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    watchVideo("unityAd");
                }
            }
        }
    };

    /**
     * Load callback that raises the static unityRewardBuy flag when the configured reward
     * placement has loaded, ignoring other placements. A load failure does nothing, so runVideo's
     * poll runs to its timeout.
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
                unityRewardBuy = true;
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        }
    }

}
