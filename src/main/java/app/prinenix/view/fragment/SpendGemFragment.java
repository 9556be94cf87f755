/*
 * Shows a server-supplied list of activities, each with a coin award, and starts the right action
 * when one is tapped. getData fetches the list and stores the user's coin totals; the inner
 * adapter draws one card per activity and picks a colour for the card's state. Video cards play a
 * rewarded ad, guarded by a daily limit, a cool-down and an optional country check. When a reward
 * arrives the code stores the next allowed time in preferences, reports the view to the server and
 * reloads the list. The ad callbacks and the click handler share the isWait, isVideoLoad,
 * isIpBlock and videoUserLimitInt fields, so a change to one path can affect the others.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Reward;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.InviteFriends;
import app.prinenix.view.dialog.AirdropHelpDialog;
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
 * The fragment is its own rewarded-video listener, so the ad callbacks below run on this instance
 * and change the same fields that the adapter's click handler reads.
 */
public class SpendGemFragment extends Fragment implements RewardedVideoAdListener {

    Locale locale;
    android.content.res.Configuration newConfig;
    android.content.res.Resources res;
    CardView cardLogout;
    RecyclerView recyclerView;
    ConnectionDetector cd;
    CustomProgressDialog customProgressDialog;
    RelativeLayout containerLayout;
    private Typeface blacktype;
    /**
     * Static, so it outlives any one fragment instance. onResume checks it, runs one getData
     * refresh when it is set, and then clears it.
     */
    public static boolean resumeData = false;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Set by onRewardedVideoAdLoaded and cleared by onRewarded. When the country check is off, the
     * click handler reads it to choose between showing the ad at once and polling through
     * runVideo.
     */
    private boolean isVideoLoad;
    private Handler handler;
    private Runnable runnable;

    private ArrayList<Reward> rewardList;

    private ImageView rank;
    private ImageView dailyInfo;
    private int dayInRows;
    private int hasRollCalled;

    int userVideoLimit;
    int userNewsLimit;
    int maxVideoLimit;
    int maxNewsLimit;
    /**
     * True while the video cool-down is running. The adapter sets it from the stored timestamp,
     * and both ad-finish callbacks set it. While it is true, a tap on the video card shows a toast
     * instead of an ad.
     */
    boolean isWait = false;
    String videoCoin = "";

    View  view;
    TextView predictSubtitle;
    TextView videoCoinText;
    /**
     * This is the multiplier for the cool-down. Binding a video row sets it to the user's watch
     * count plus one, or to 0 once the daily maximum is reached. onRewarded and
     * onRewardedVideoAdClosed multiply it into the wait time.
     */
    private int videoUserLimitInt=0;
    private int countVideo=0;
    /**
     * Holds only the most recently started countdown, which is the one onDestroyView cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Counts how many polls runVideo has made for a loaded ad. It is reset to 0 when the ad shows,
     * when polling gives up, and when the view is destroyed.
     */
    int timeCount =0;


    /**
     * Builds a GetGemsFragment, not this class, and puts the given index into its arguments under
     * the key "i".
     */
    public static GetGemsFragment newInstance(int index) {
        // init
        GetGemsFragment f = new GetGemsFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("i", index);
        f.setArguments(args);

        return f;
    }
    /**
     * Set by the ip-api.com lookup in getIpFrom and false until that lookup answers. It is only
     * consulted when the preference getBlockIranIp() returns 1.
     */
    private boolean isIpBlock;

    /**
     * Replaces the resource configuration with an English locale before any view is inflated. Both
     * branches also change the JVM default locale, which getDateTime and the parse in the ad
     * callbacks rely on later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored app language only picks the country: "fa" gives en_US and anything else gives
        // en_CA. The language is English either way.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            res = getResources();
            newConfig = new android.content.res.Configuration(res.getConfiguration());
            locale = new Locale("en","US");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            // setLayoutDirection only exists from API 17. On older devices the branch just sets
            // the locale field again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.setLayoutDirection(locale);
            }else{
                newConfig.locale = new Locale("en","US");
            }
            res.updateConfiguration(newConfig, null);
        }else{
            res = getResources();
            newConfig = new android.content.res.Configuration(res.getConfiguration());
            locale = new Locale("en","CA");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.setLayoutDirection(locale);
            }else{
                newConfig.locale = new Locale("en","CA");
            }
            res.updateConfiguration(newConfig, null);
        }
    }

    /**
     * Inflates the layout and runs the same locale switch as onCreate. It then sets up the ad
     * instance, starts the first list fetch and creates the progress dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.gems_fragment, container, false);

        // Same locale logic as onCreate, repeated here so the configuration is in place at
        // inflation time as well.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            res = getResources();
            newConfig = new android.content.res.Configuration(res.getConfiguration());
            locale = new Locale("en","US");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.setLayoutDirection(locale);
            }else{
                newConfig.locale = new Locale("en","US");
            }
            res.updateConfiguration(newConfig, null);
        }else{
            res = getResources();
            newConfig = new android.content.res.Configuration(res.getConfiguration());
            locale = new Locale("en","CA");
            Locale.setDefault(locale);
            newConfig.locale = locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                newConfig.setLayoutDirection(locale);
            }else{
                newConfig.locale = new Locale("en","CA");
            }
            res.updateConfiguration(newConfig, null);
        }

        cd = new ConnectionDetector(getContext());
        // The ads SDK is started with an app id read from preferences. Then this fragment is
        // registered as the listener and a load begins, so isVideoLoad can already be true by the
        // time the user taps.
        MobileAds.initialize(getContext(),AppController.getInstance().getPrefManger().getAdsenseMainAccount());
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        containerLayout = view.findViewById(R.id.container);
        recyclerView = view.findViewById(R.id.recycler_view);
        // getData is called before customProgressDialog is created. Its callbacks dismiss that
        // dialog, and Volley delivers them later on the main thread, after this method has
        // returned.
        getData();
        customProgressDialog = new CustomProgressDialog(getActivity());
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);

        // Bold font that the adapter applies to each card's title and points text.
        blacktype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            // This sets the page background only. Card colours are chosen per item in
            // onBindViewHolder.
            containerLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));

        } else {
            containerLayout.setBackgroundColor(getResources().getColor(R.color.white));


        }

        return view;
    }

    /**
     * Starts an ad request for the unit id kept in preferences. The result comes back through
     * onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(AppController.getInstance().getPrefManger().getAdsenseVideoUnitFullPage(),
                new AdRequest.Builder().build());
    }
    /**
     * Runs each time the tab becomes visible. It gets a fresh ad instance, hooks it to this
     * listener and loads it. It shows the first-time help dialog once. If the user is logged in,
     * it starts the country lookup and refreshes the list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " -");
        if (isVisibleToUser) {

                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                mRewardedVideoAd.setRewardedVideoAdListener(this);
                loadRewardedVideoAd();
                // The first-time flag is stored even when the language is not "fa", so the dialog
                // gets only one chance to show. Any exception here is swallowed, and in that case
                // the flag may stay unset.
                if (!AppController.getInstance().getPrefManger().getFirstTimeAirdrop()) {
                    try {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            AirdropHelpDialog airdropHelpDialog = new AirdropHelpDialog(getActivity());
                            airdropHelpDialog.show();

                        }
                        AppController.getInstance().getPrefManger().storeFirstTimeAirdrop();
                    } catch (Exception e) {
                    }

                }


            // getIpFrom and getData run in parallel. isIpBlock stays at its old value until the
            // lookup returns, so a tap in that window uses the previous result.
            if (AppController.getInstance().getPrefManger().getLogin()) {
                getIpFrom();
                getData();

            }

        }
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
     * Shows the progress dialog and checks the ad once a second. With timeCount starting at 0, the
     * checks at counts 0 through 7 each re-post on a miss, and the ninth run, at about 9 seconds,
     * gives up.
     */
    private void runVideo() {
        customProgressDialog.show();
        handler = new Handler();
        // polls once a second until the ad is loaded, gives up after 8 tries
        runnable = new Runnable(){
            public void run() {
                // Giving up does not re-post, so the loop ends here. The ad instance is fetched
                // again and reloaded so that a later tap can succeed, and then the "no video"
                // message is shown.
                if(timeCount >7)
                {
                    customProgressDialog.dismiss();
                    timeCount =0;

                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
                    mRewardedVideoAd.setRewardedVideoAdListener(SpendGemFragment.this);
                    loadRewardedVideoAd();
                    showDialog(getString(R.string.nivideo));


                }else {
                    Log.d("timeCount ", timeCount  + " -");

                    // Once the ad is loaded, the counter is reset and the dialog is dismissed
                    // before the ad is shown. Removing the callbacks guards against a duplicate
                    // post still in the queue.
                    if (mRewardedVideoAd.isLoaded())
                    {
                        timeCount =0;
                        customProgressDialog.dismiss();
                        handler.removeCallbacks(runnable);
                        mRewardedVideoAd.show();
                    }
                    else {
                        // The runnable re-posts itself before counting the miss, so it keeps
                        // polling at one-second steps until the ad loads or the limit is passed.
                        handler.postDelayed(this, 1000);
                        timeCount ++;
                    }
                }
            }
        };

        // The first check happens one second after the tap, not at once. That delay applies even
        // when the ad is already loaded.
        handler.postDelayed(runnable,1000);

    }
    /**
     * Loads the activity list from the gem/spend-activities endpoint. The entry with type
     * "userInfo" updates the stored coin totals and every other entry becomes a Reward. The
     * RecyclerView is filled as entries are parsed.
     */
    private void getData() {
        String urlregister = ServerUrls.URL + "gem/spend-activities/";
        Log.d("rewardurl", urlregister);
        // Creating volley request obj
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                urlregister, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see spend", response.toString());
                        customProgressDialog.dismiss();
                        // A new list is built on every response, so a refresh replaces the old
                        // cards rather than adding to them.
                        rewardList = new ArrayList<>();

                        if (response.toString().compareTo("[{}]") != 0) {
                            JSONObject content;
                            try {
                                // If "content" is missing or is not an array, the outer catch
                                // fires and nothing is shown. An error inside a single entry is
                                // caught per entry, so only that entry is skipped.
                                JSONArray jsonArray = response.getJSONArray("content");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    try {
                                        content = jsonArray.getJSONObject(i);
                                        // The userInfo entry only updates preferences. It never
                                        // becomes a card, and it does not add to rewardList.
                                        if (content.getString("type").compareTo("userInfo") == 0) {
                                            AppController.getInstance().getPrefManger().setUserCoins(content.getString("userCoins"));
                                            AppController.getInstance().getPrefManger().setUserCoinsInUsd(content.getString("userCoinsInUsd"));
                                        } else {
                                            Reward reward = new Reward();
                                            // These keys are read with getString, which throws
                                            // when a key is absent. An entry missing any of them
                                            // is dropped by the inner catch.
                                            reward.setId(content.getString("id"));
                                            reward.setType(content.getString("type"));
                                            reward.setTitle(content.getString("title"));
                                            reward.setSubtitle(content.getString("description"));
                                            reward.setImage(content.getString("icon"));
                                            reward.setPoint(content.getString("giftCoins"));
                                            if (content.has("userDailyLimit")) {
                                                reward.setUserLimit(content.getString("userDailyLimit"));

                                            }
                                            if (content.has("maxDailyLimit")) {
                                                // The "review" type always gets a max limit of "0",
                                                // and so does any entry without maxDailyLimit. The
                                                // adapter hides the limits row when the value is
                                                // "0", and it uses other signals for those cards'
                                                // colours.
                                                if(content.getString("type").compareTo("review")==0){
                                                    reward.setMaxLimit("0");
                                                }else {
                                                    reward.setMaxLimit(content.getString("maxDailyLimit"));

                                                }

                                            } else {
                                                reward.setMaxLimit("0");

                                            }
                                            if (content.has("dialogText")) {
                                                reward.setDialogText(content.getString("dialogText"));

                                            }
                                            if (content.has("dialogImage")) {
                                                reward.setDialogImage(content.getString("dialogImage"));
                                            }
                                            if (content.has("socialMediaLink")) {
                                                reward.setSocialMediaLink(content.getString("socialMediaLink"));
                                            }
                                            if (content.has("userReachedGift")) {
                                                reward.setUserReachedGift(content.getString("userReachedGift"));
                                            }
                                            if (content.has("status")) {
                                                reward.setStatus(content.getString("status"));
                                            }
                                            if (content.has("instagramId")) {
                                                reward.setInstagramId(content.getString("instagramId"));
                                            }
                                            if (content.has("socialId")) {
                                                reward.setSocialId(content.getString("socialId"));
                                            }
                                            if (content.has("isJoinedInstagram")) {
                                                reward.setJoinedInstagram(content.getBoolean("isJoinedInstagram"));
                                            }
                                            if (content.has("isJoinedTelegram")) {
                                                reward.setJoinedTelegram(content.getBoolean("isJoinedTelegram"));
                                            }
                                            if (content.has("isJoinedSocial")) {
                                                reward.setJoinedSocial(content.getBoolean("isJoinedSocial"));
                                            }
                                            if (content.has("socialName")) {
                                                reward.setSocialName(content.getString("socialName"));
                                            }

                                            rewardList.add(reward);
                                        }

                                        // Because this check sits inside the loop, a new adapter
                                        // and grid manager are attached after each parsed entry
                                        // once the list is not empty. Each adapter holds the same
                                        // rewardList object.
                                        if (rewardList.size() > 0) {
                                            recyclerView.setVisibility(View.VISIBLE);

                                            PointRewardAdapter adapter = new PointRewardAdapter(getActivity(), rewardList);
                                            // A grid with a span count of 1 lays the cards out as
                                            // one column.
                                            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                            recyclerView.setLayoutManager(mLayoutManager);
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
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
            }
        }) {
            // A logged-in user sends the user token; otherwise the token from getToken is used.
            // The "local" header carries the stored app language code, which is the same value
            // that picks the card layout.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return params;
            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Turns a remaining-time Period into text. Hours are read as one total and split into days and
     * hours, because a Period built from a millisecond count holds no day field. For example,
     * 3725000 ms gives 1 h 2 m 5 s and the text "01 : 02 : 05".
     */
    private String ToReadableString(Period period) {
        int totalHours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        int seconds = period.getSeconds();
        // Example: 90061000 ms is 25 hours, 1 minute and 1 second. That gives days = 1 and hours =
        // 1, so the text is the day count, the day label, a line break and then "01 : 01 : 01".
        int days = totalHours / 24;
        int hours = totalHours % 24;
        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            builder.append("  " + days + getString(R.string.day) + "\n ");
        } else {
            builder.append(" ");
        }
        // A zero hour part is left out completely, while zero minutes print as "00". This gives
        // "MM : SS" under an hour and "HH : MM : SS" at an hour or more.
        if (hours > 0) {
            if (hours < 10) {
                builder.append("0" + hours + " : ");
            } else {
                builder.append(hours + " : ");
            }
        }
        if (minutes > 0) {
            if (minutes < 10) {
                builder.append("0" + minutes + " : ");
            } else {
                builder.append(minutes + " : ");
            }
        } else {
            builder.append("00 : ");
        }
        if (seconds > 0) {
            if (seconds < 10) {
                builder.append("0" + seconds);
            } else {
                builder.append("" + seconds);
            }
        } else {
            // Zero seconds print as "00". For example, 60000 ms gives "01 : 00".
            builder.append("00");
        }
        // trim removes the leading spaces added before the time parts and before the day count.
        String result = builder.toString().trim();
        return result.endsWith(",") ? result.substring(0, result.length() - 1) : result;
    }


    /**
     * Draws one card per Reward and wires its tap to the matching action. It is an inner class, so
     * it reads and writes the fragment's fields (isWait, videoUserLimitInt, countDownTimer,
     * blacktype) and calls fragment methods such as runVideo and getResources.
     */
    public class PointRewardAdapter extends RecyclerView.Adapter<PointRewardAdapter.MyViewHolder> {
        ArrayList<Reward> navDrawerItems;
        private Activity activity;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public TextView status;
            public TextView subtitle;
            public TextView userLimit;
            public TextView maxLimit;
            public CardView cardLayout;
            public ImageView image;
            public ImageView coinImg;
            public TextView point;
            public TextView parantez1;
            public TextView parantez2;
            public TextView slash;
            public TextView liketxt;
            LinearLayout limits;
            LinearLayout border_layout;


            /**
             * Caches every child view the binder touches. The liketxt field is never looked up
             * here, so it stays null.
             */
            public MyViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                status = view.findViewById(R.id.status);
                subtitle = view.findViewById(R.id.subtitle);
                userLimit = view.findViewById(R.id.userLimit);
                maxLimit = view.findViewById(R.id.maxLimit);
                cardLayout = view.findViewById(R.id.cardLayout);
                image = view.findViewById(R.id.image);
                coinImg = view.findViewById(R.id.coinImg);
                point = view.findViewById(R.id.point);
                parantez1 = view.findViewById(R.id.parantez1);
                parantez2 = view.findViewById(R.id.parantez2);
                slash = view.findViewById(R.id.slash);
                limits = view.findViewById(R.id.limits);
                border_layout = view.findViewById(R.id.border_layout);


            }
        }



        public PointRewardAdapter(Activity activity, ArrayList<Reward> navDrawerItems) {
            this.activity = activity;
            this.navDrawerItems = navDrawerItems;
        }

        /**
         * The stored language picks the layout: "fa" gets pointreward_layout and every other value
         * gets pointreward_layout_en. Both layouts must contain all the ids that MyViewHolder
         * looks up.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pointreward_layout, parent, false);
            }else{
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pointreward_layout_en, parent, false);

            }

            return new MyViewHolder(itemView);
        }

        /**
         * Binds in this order: base colours, then a state colour, then the icon, then the video
         * cool-down, then the click handler. Later steps overwrite the card colour set by earlier
         * ones, so for video, vote and readNews rows the last branch decides the colour.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            Log.d("title", navDrawerItems.get(position).getTitle() + "-");
            try {
                // Wrapped in try because setting the points text is treated as optional. Any
                // failure leaves the view as it was.
                holder.point.setText("+" + navDrawerItems.get(position).getPoint());
            } catch (Exception e) {

            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                holder.title.setTextColor(getResources().getColor(R.color.white));
                holder.subtitle.setTextColor(getResources().getColor(R.color.white));
                holder.userLimit.setTextColor(getResources().getColor(R.color.white));
                holder.maxLimit.setTextColor(getResources().getColor(R.color.white));
                holder.parantez1.setTextColor(getResources().getColor(R.color.white));
                holder.parantez2.setTextColor(getResources().getColor(R.color.white));
                holder.slash.setTextColor(getResources().getColor(R.color.white));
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
                holder.border_layout.setBackground(getResources().getDrawable(R.drawable.border));



            }
            holder.title.setText(navDrawerItems.get(position).getTitle());
            holder.subtitle.setText(navDrawerItems.get(position).getSubtitle());
            holder.point.setTypeface(blacktype);
            holder.title.setTypeface(blacktype);
            // A max limit of "0" means the card has no counter. Such cards take their colour from
            // a status field instead: join cards use status, and rateUs cards use userReachedGift.
            if (navDrawerItems.get(position).getMaxLimit().compareTo("0") == 0) {
                holder.limits.setVisibility(View.GONE);

                // For the join types, "Pending" shows the status label, "Confirmed" turns the card
                // blue, and any other value hides the label. getStatus must not be null here,
                // because a status key absent from the JSON leaves it unset.
                if (navDrawerItems.get(position).getType().compareTo("joinInstagram") == 0 ||
                        navDrawerItems.get(position).getType().compareTo("joinTelegram") == 0 ||
                        navDrawerItems.get(position).getType().compareTo("joinSocial") == 0) {
                    if (navDrawerItems.get(position).getStatus().compareTo("Pending") == 0) {
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(R.string.pending);
                    } else if (navDrawerItems.get(position).getStatus().compareTo("Confirmed") == 0) {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                        }
                    } else {
                        holder.status.setVisibility(View.GONE);
                    }
                } else if (navDrawerItems.get(position).getType().compareTo("rateUs") == 0) {
                    if (navDrawerItems.get(position).getUserReachedGift().compareTo("false") == 0) {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                        }
                    } else if (navDrawerItems.get(position).getUserReachedGift().compareTo("true") == 0) {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                        }
                    }
                }
            } else {


                // Cards with a real limit show "used / max". The card turns the blue "done" colour
                // once used is at or above max. For example, 3 of 5 stays the normal colour and 5
                // of 5 turns blue.
                holder.limits.setVisibility(View.VISIBLE);

                holder.maxLimit.setText(navDrawerItems.get(position).getMaxLimit());
                holder.userLimit.setText(navDrawerItems.get(position).getUserLimit());
                // Both values are parsed as ints. A non-numeric or missing userDailyLimit throws
                // here, and that exception is not caught.
                if (Integer.parseInt(navDrawerItems.get(position).getUserLimit()) <
                        Integer.parseInt(navDrawerItems.get(position).getMaxLimit())) {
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

            }
            // An empty icon string hides the image. Otherwise the image is sized to a square of
            // 10% of the screen width, for example 108 px on a 1080 px screen, and loaded with
            // Glide.
            if (navDrawerItems.get(position).getImage().compareTo("") == 0) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.image.getLayoutParams();
                params.width = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.100);
                ViewGroup.LayoutParams params2 = holder.image.getLayoutParams();
                params2.height = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.100);
                Glide.with(getActivity()).load(navDrawerItems.get(position).getImage())
                        .thumbnail(1f).into(holder.image);

            }

            // Video rows also set fragment-wide fields. If more than one video row existed, the
            // last one bound would decide the cool-down multiplier and isWait.
            if (navDrawerItems.get(position).getType().compareTo("video") == 0) {
                videoUserLimitInt = Integer.parseInt(navDrawerItems.get(position).getUserLimit());
                Log.d("videoUserLimitInt", videoUserLimitInt + " ---");

                // The multiplier is the number of the next watch. For example, 2 videos already
                // watched gives 3, and the ad callbacks will then use a wait three times the base
                // interval.
                videoUserLimitInt++;
                Log.d("videoUserLimitInt1", videoUserLimitInt + " ---");

                userVideoLimit = Integer.parseInt(navDrawerItems.get(position).getUserLimit());
                maxVideoLimit = Integer.parseInt(navDrawerItems.get(position).getMaxLimit());
                if (userVideoLimit < maxVideoLimit) {
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    } else {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                    }
                } else {
                    // At the daily maximum the multiplier is set to 0, so a reward arriving in
                    // that state would store a cool-down that ends right away.
                    videoUserLimitInt =0;
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightbluedark));
                    } else {
                        holder.cardLayout.setCardBackgroundColor(getResources().getColor(R.color.lightblue));
                    }
                }

                // The remaining wait is the stored absolute end time minus the current time. A
                // value of zero or less means there is no cool-down, including when nothing has
                // been stored yet.
                long timess = AppController.getInstance().getPrefManger().getMillisecond()-System.currentTimeMillis();
                Log.d("time ", System.currentTimeMillis() + " - " + timess);

                if (timess > 0) {
                    isWait =true;
                    holder.coinImg.setVisibility(View.GONE);
                    // The points text is replaced each second with the remaining time in a smaller
                    // font, and the coin icon is hidden. onFinish puts back the "+points" text,
                    // the normal size and the icon, and clears isWait. The timer captures this
                    // holder, so a recycled holder would still be updated by it.
                    countDownTimer = new CountDownTimer(timess, 1000) {

                        public void onTick(long millisUntilFinished) {
                            holder.point.setText(ToReadableString(new Period(millisUntilFinished)));
                            holder.point.setTextSize(13);
                        }

                        public void onFinish() {
                            isWait =false;
                            holder.point.setText("+" + navDrawerItems.get(position).getPoint());
                            holder.point.setTextSize(14);

                            holder.coinImg.setVisibility(View.VISIBLE);



                        }
                    }.start();
                }else{
                    // No cool-down is left, so the points text and its size are restored in case a
                    // timer had changed them on this holder earlier.
                    isWait =false;

                    holder.point.setText("+" + navDrawerItems.get(position).getPoint());
                    holder.point.setTextSize(14);


                }

            } else if (navDrawerItems.get(position).getType().compareTo("vote") == 0
                    ||
                    navDrawerItems.get(position).getType().compareTo("readNews") == 0) {

                if (Integer.parseInt(navDrawerItems.get(position).getUserLimit()) <
                        Integer.parseInt(navDrawerItems.get(position).getMaxLimit())) {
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


            }

            // Each tap is routed by the reward's type string. A type with no branch here does
            // nothing. The listener captures position at bind time and reads
            // navDrawerItems.get(position) on each tap.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (navDrawerItems.get(position).getType().compareTo("video") == 0) {

                        // Checks run in this order: the daily limit first, then the cool-down, and
                        // only then the country check or ad state. Each refusal shows its own
                        // toast or dialog.
                        if (Integer.parseInt(navDrawerItems.get(position).getUserLimit()) <
                                Integer.parseInt(navDrawerItems.get(position).getMaxLimit())) {

                            if (!isWait) {
                                // When the preference flag equals 1, the country lookup decides: a
                                // blocked country gets the ipblock message and any other case goes
                                // through runVideo's polling. runVideo is used here even when the
                                // ad is already loaded.
                                if (AppController.getInstance().getPrefManger().getBlockIranIp() == 1) {
                                    if (!isIpBlock) {
                                        runVideo();

                                    } else {
                                        // show dialog
                                        showDialog(getString(R.string.ipblock));
                                    }

                                } else {

                                    // With the country check off, a loaded ad is shown straight
                                    // away. Otherwise runVideo waits up to about nine seconds for
                                    // one to load.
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

                    } else if (navDrawerItems.get(position).getType().compareTo("hourlyVote") == 0) {
                        Intent intent = new Intent(getActivity(), HourlyPredictList.class);
                        startActivity(intent);


                    } else if (navDrawerItems.get(position).getType().compareTo("invite") == 0) {
                        Intent i = new Intent(getActivity(), InviteFriends.class);
                        startActivity(i);

                    } else if (navDrawerItems.get(position).getType().compareTo("joinTelegram") == 0) {
                        // joinTelegram, joinInstagram and joinSocial each open a dialog built from
                        // the reward's status, id, text and link. The joinSocial branch also
                        // passes the reward id and false, and picks the dialog from socialName.
                        TelegramDialog telegramDialog = new TelegramDialog(getActivity(), navDrawerItems.get(position).getStatus(),
                                navDrawerItems.get(position).getTelegramId(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getSocialMediaLink());
                        telegramDialog.show();



                    } else if (navDrawerItems.get(position).getType().compareTo("joinSocial") == 0) {
                        // A socialName other than telegram, instagram or twitter does nothing. A
                        // null socialName falls through to the generic JoinDialog.
                        if (navDrawerItems.get(position).getSocialName() != null) {
                            if (navDrawerItems.get(position).getSocialName().compareTo("telegram") == 0) {
                                TelegramDialog telegramDialog = new TelegramDialog(getActivity(), navDrawerItems.get(position).getStatus(),
                                        navDrawerItems.get(position).getTelegramId(), navDrawerItems.get(position).getDialogText(),
                                        navDrawerItems.get(position).getSocialMediaLink(), navDrawerItems.get(position).getId(), false);
                                telegramDialog.show();



                            } else if (navDrawerItems.get(position).getSocialName().compareTo("instagram") == 0) {
                                InstaDialog instaDialog = new InstaDialog(getActivity(), navDrawerItems.get(position).getStatus(), navDrawerItems.get(position).getInstagramId(),
                                        navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getSocialMediaLink(), navDrawerItems.get(position).getId(), false);

                                instaDialog.show();


                            } else if (navDrawerItems.get(position).getSocialName().compareTo("twitter") == 0) {
                                TwitterDialog twitterDialog = new TwitterDialog(getActivity(), navDrawerItems.get(position).getStatus(), navDrawerItems.get(position).getInstagramId(),
                                        navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getSocialMediaLink(), navDrawerItems.get(position).getId());

                                twitterDialog.show();


                            }

                        } else {

                            // The generic dialog gets the social id and the join, join-button and
                            // done-button texts from the Reward. getData never sets those three
                            // texts.
                            JoinDialog joinDialog = new JoinDialog(getActivity(), navDrawerItems.get(position).getStatus(), navDrawerItems.get(position).getSocialId(),
                                    navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getSocialMediaLink(), navDrawerItems.get(position).getId(),
                                    navDrawerItems.get(position).getJoinText(), navDrawerItems.get(position).getJoinButton(), navDrawerItems.get(position).getDoneButton());

                            joinDialog.show();


                        }


                    } else if (navDrawerItems.get(position).getType().compareTo("joinInstagram") == 0) {
                        InstaDialog instaDialog = new InstaDialog(getActivity(), navDrawerItems.get(position).getStatus(), navDrawerItems.get(position).getInstagramId(),
                                navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getSocialMediaLink());

                        instaDialog.show();


                    } else if (navDrawerItems.get(position).getType().compareTo("readNews") == 0) {


                        ReadNewsDialog readNewsDialog = new ReadNewsDialog(getActivity());
                        readNewsDialog.show();


                    } else if (navDrawerItems.get(position).getType().compareTo("review") == 0) {

                        // The review dialog is given the reward's point value, so it can show how
                        // many coins the review earns.
                        ReviewHelpDialog reviewHelpDialog = new ReviewHelpDialog(getActivity(), navDrawerItems.get(position).getPoint());
                        reviewHelpDialog.show();


                    } else if (navDrawerItems.get(position).getType().compareTo("rank") == 0) {


                        RankHelpDialog rankHelpDialog = new RankHelpDialog(getActivity());
                        rankHelpDialog.show();


                    } else if (navDrawerItems.get(position).getType().compareTo("vote") == 0) {

                        PishbiniHelpDialog pishbiniHelpDialog = new PishbiniHelpDialog(getActivity());
                        pishbiniHelpDialog.show();


                    } else if (navDrawerItems.get(position).getType().compareTo("site") == 0) {

                        // A "site" reward with empty dialog text opens its link directly in a
                        // custom tab. Otherwise it first shows the dialog text and image through
                        // MessageShow, with the link and a fixed button label.
                        if (navDrawerItems.get(position).getDialogText().compareTo("") == 0) {
                            CustomTabs.openTab(getContext(), navDrawerItems.get(position).getSocialMediaLink());

                        } else {
                            MessageShow messageShow = new MessageShow(getActivity(), "2", "1", navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getSocialMediaLink(), "ورود به سایت", navDrawerItems.get(position).getDialogImage());
                            messageShow.show();

                        }

                    }
                }
            });


        }

        /**
         * The count comes from the shared list, so the adapter always reflects whatever getData
         * last put into rewardList.
         */
        @Override
        public int getItemCount() {
            return navDrawerItems.size();
        }

    }

    /**
     * Runs when the ad grants its reward. It marks the cool-down as active, starts loading the
     * next ad, and stores the end of the cool-down as an absolute time in milliseconds. It then
     * reports the watch to the server through watchVideo.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        isWait = true;
        isVideoLoad = false;
        loadRewardedVideoAd();
        // The time is formatted and parsed back through the same default-locale pattern, which
        // drops the milliseconds. If parsing fails, dt1 keeps the untruncated current time.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt1 = new Date();
        try {
            dt1 = format1.parse(getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() +" - " + videoUserLimitInt);
        // The wait is getTimeBetweenVideos() * 100 * videoUserLimitInt. For example, 600 with a
        // multiplier of 3 gives 180000 ms. The product is computed in the type that
        // getTimeBetweenVideos returns before it is added to the long time.
        long mls = dt1.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos() *100* videoUserLimitInt;
        AppController.getInstance().getPrefManger().setMillisecond(mls);
        long timess = mls-System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + timess);
        // Only this callback posts the watch to the server. onRewardedVideoAdClosed reloads the
        // list but does not report anything.
        watchVideo();

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Runs when the ad is closed, whether or not a reward was earned. It stores the cool-down end
     * time with the same formula as onRewarded, which overwrites the value onRewarded saved, and
     * it then reloads the list. isVideoLoad is not cleared here.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        isWait = true;
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dt1 = new Date();
        try {
            dt1 = format1.parse(getDateTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loadRewardedVideoAd();
        Log.d("timess", AppController.getInstance().getPrefManger().getTimeBetweenVideos() +" - " + videoUserLimitInt);
        long mls = dt1.getTime() + AppController.getInstance().getPrefManger().getTimeBetweenVideos()*100 * videoUserLimitInt;
        AppController.getInstance().getPrefManger().setMillisecond(mls);
        long timess = mls-System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + timess);
        // Reloading the list rebinds the video card. The binder then reads the new stored end time
        // and starts the countdown.
        getData();

    }

    /**
     * POSTs to users/watch-video, always with the logged-in user's token. A JSON body with status
     * 200 gives a success toast and a list refresh; any other status gives an error toast.
     */
    private void watchVideo() {
        String urlregister = ServerUrls.URL + "users/watch-video";
        Log.d("rollurl", urlregister);
        // Creating volley request obj
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.POST,
                urlregister, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        if (response.toString().compareTo("[{}]") != 0) {
                            int status = 0;
                            try {
                                // getInt throws when there is no status field. The catch below
                                // then ends handling without any toast.
                                status = response.getInt("status");
                                if (status == 200) {
                                    Toasty.success(getActivity(), R.string.seevideoreward).show();
                                    // The progress dialog is only dismissed on success. Other
                                    // outcomes leave it in whatever state it was in.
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

            // Only a ServerError that carries a response body is examined. Statuses 400 and 409
            // show the server's status_text, and other statuses are only logged. Other error
            // kinds, such as timeouts, produce no message.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        // The body is decoded with the charset from the response headers, falling
                        // back to UTF-8. It is then parsed as JSON, and a failure there falls to
                        // the catch and shows the generic error toast.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();

                        // Handle a malformed json response
                    }

                }


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }

        };

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Asks the public ip-api.com service for the device's country. isIpBlock becomes true only for
     * the country codes IR and IN, and stays false for any other code. Network errors also set it
     * to false.
     */
    private void getIpFrom() {
        String urlregister = "http://ip-api.com/json";
        Log.d("ipapi", urlregister);
        // Creating volley request obj
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                urlregister, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see ip api", response.toString());
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                // getString throws when countryCode is missing. The catch then
                                // leaves isIpBlock unchanged, unlike the error listener, which
                                // resets it.
                                if (response.getString("countryCode").compareTo("IR") == 0||
                                        response.getString("countryCode").compareTo("IN") ==0) {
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

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonReq);

    }

    /**
     * Marks the ad as ready. runVideo polls isLoaded() on the ad object, while the direct-show
     * branch of the click handler reads this flag.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        isVideoLoad = true;

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    /**
     * Formats the current time with the default locale that onCreate set. The ad callbacks parse
     * this string back with a pattern that has no explicit locale.
     */
    private String getDateTime() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        final Date date = new Date();
        return sdf.format(date);
    }
    /**
     * Shows the message as HTML with a single OK button that does nothing beyond closing the
     * dialog. It then restyles the buttons and sets the message font.
     */
    public void showDialog(String ms) {
        AlertDialog dialog = null;

        dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(ms))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();

        // These views can only be looked up after show(), because the dialog's content is created
        // when it is shown.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);

        Button negativeButton = (Button) dialog.findViewById(android.R.id.button2);
        Button positiveButton = (Button) dialog.findViewById(android.R.id.button1);
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        positiveButton.setTextSize(19);
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");

        textView.setTypeface(face);
    }
    /**
     * Dismisses any progress dialog still showing when the user returns. A refresh requested
     * through the static resumeData flag is run once and then cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The remaining cool-down is computed only for the log. The card's countdown is restarted
        // when getData rebinds the list.
        long timess = AppController.getInstance().getPrefManger().getMillisecond()-System.currentTimeMillis();
        Log.d("time ", System.currentTimeMillis() + " - " + timess);
        customProgressDialog.dismiss();
        if(resumeData) {
            getData();

            resumeData =false;
        }
    }




    /**
     * Stops the active countdown so it cannot update views that are gone. Only the timer held in
     * countDownTimer is cancelled.
     */
    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The ad poll stops with the view, so it never reaches getString or showDialog detached.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            timeCount = 0;
        }
        super.onDestroyView();
    }

    /**
     * Releases the ad instance's resources for this activity. onDestroyView has already stopped
     * the polling and the timer.
     */
    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(getActivity());
        super.onDestroy();

    }

}
