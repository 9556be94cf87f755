/*
 * Shows a dialog with this week's voting-contest leaderboard, in either the daily-vote or the
 * hourly-vote variant chosen by isDaily. onCreate binds and themes the views, then calls getData,
 * which starts a chain of requests. The spend-activities request fills the horizontal card list
 * and, on success, starts getPredictRankings. That request fills the leaderboard and the week-end
 * countdown, and calls getUserPredictRankings for the signed-in user's own row. The countdown
 * keeps an absolute end time in countdownEnd, so onStop can cancel the timer and onStart can
 * rebuild it.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Friend;
import app.prinenix.model.Gem;
import app.prinenix.view.adapter.RankingAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog whose content is filled asynchronously by Volley callbacks; every view field is bound
 * in onCreate and is null before it runs, so the request methods must not be started earlier.
 */
public class PredictRankingDialog extends Dialog {
    /**
     * Host activity, used for resources, assets, Glide loads, string lookups and as the owner
     * passed to both adapters and to the dialogs opened from card clicks.
     */
    public Activity c;
    public Dialog d;
    RecyclerView recyclerGem, recyclerRank;
    private Typeface fatype;
    CardView card_morehealth, card_contain;
    Button send, cancel;
    private ArrayList<Gem> gemList;
    private ArrayList<Friend> dailyList;
    private TextView title, countdownTitle, countdownText, name, predict, credit, rank, rankingtext;
    RelativeLayout userdetail, top_layout;
    CircleImageView userimg;
    private ProgressDialog pDialog;
    ProgressBar progressBar;
    /**
     * Chooses the mode throughout: the help text, the ranking label, which contest activity is
     * kept as a card, and which JSON keys are read for the leaderboard and the user's row. The
     * constructor always overwrites this initial value.
     */
    boolean isDaily = true;
    /**
     * The running timer, or null when none is running; onStop sets it back to null so that
     * onStart's null check can start a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Wall-clock time in milliseconds at which the countdown reaches zero; it stays 0 until
     * getCountdown is given a positive duration, and onStart uses 0 to mean there is nothing to
     * resume.
     */
    private long countdownEnd;

    /**
     * The Boolean argument is unboxed into isDaily, so passing null throws a NullPointerException
     * here.
     */
    public PredictRankingDialog(Activity activity, Boolean daily) {
        super(activity);
        this.c = activity;
        isDaily = daily;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects feature
        // requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_predict_rank);
        pDialog = new ProgressDialog(c);
        title = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerGem = (RecyclerView) findViewById(R.id.recycler_gem);
        rankingtext = (TextView) findViewById(R.id.rankingtext);
        countdownTitle = (TextView) findViewById(R.id.countdownTitle);
        countdownText = (TextView) findViewById(R.id.countdownText);
        name = (TextView) findViewById(R.id.name);
        predict = (TextView) findViewById(R.id.predict);
        credit = (TextView) findViewById(R.id.credit);
        rank = (TextView) findViewById(R.id.rank);
        recyclerRank = (RecyclerView) findViewById(R.id.recycler_ranking);
        userimg = (CircleImageView) findViewById(R.id.userimg);
        send = (Button) findViewById(R.id.ok);
        card_morehealth = (CardView) findViewById(R.id.card_morehealth);
        card_contain = (CardView) findViewById(R.id.card_contain);
        userdetail = (RelativeLayout) findViewById(R.id.userdetail);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);

        // The only button just closes the dialog; any requests still in flight can complete
        // afterwards and write to the detached views.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // compareTo(...) == 0 is an exact string match. When the app language is "fa", the help
        // text comes from the fa preference strings. Otherwise it comes from the English ones, and
        // hourly mode uses the hour-vote description.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            if (isDaily) {
                title.setText(AppController.getInstance().getPrefManger().getDailyPredictHelpFa2());
            } else {
                title.setText(AppController.getInstance().getPrefManger().getHourlyPredictHelpFa());
            }

        } else {
            if (isDaily) {
                title.setText(AppController.getInstance().getPrefManger().getDailyPredictHelpEn());
            } else {
                title.setText(AppController.getInstance().getPrefManger().getHourVoteDesc());
            }
        }


        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");

        // Two full palettes are applied by hand; any view added to the layout needs a colour in
        // both branches, or it keeps its XML colour in one of the modes.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimaryDark));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.colorPrimaryDark));
            title.setTextColor(c.getResources().getColor(R.color.white));
            rankingtext.setTextColor(c.getResources().getColor(R.color.white));
            countdownTitle.setTextColor(c.getResources().getColor(R.color.white));
            countdownText.setTextColor(c.getResources().getColor(R.color.white));
            rank.setTextColor(c.getResources().getColor(R.color.white));
            name.setTextColor(c.getResources().getColor(R.color.white));
            predict.setTextColor(c.getResources().getColor(R.color.white));
            credit.setTextColor(c.getResources().getColor(R.color.white));
            card_morehealth.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
        } else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            rankingtext.setTextColor(c.getResources().getColor(R.color.grayText));
            countdownTitle.setTextColor(c.getResources().getColor(R.color.grayText4));
            countdownText.setTextColor(c.getResources().getColor(R.color.grayText4));
            rank.setTextColor(c.getResources().getColor(R.color.grayText2));
            name.setTextColor(c.getResources().getColor(R.color.grayText));
            predict.setTextColor(c.getResources().getColor(R.color.grayText));
            credit.setTextColor(c.getResources().getColor(R.color.grayText));
            card_morehealth.setCardBackgroundColor(c.getResources().getColor(R.color.white));
        }
        // The user name is filled from preferences right away, even though the rest of the user
        // row stays hidden until getUserPredictRankings shows userdetail.
        name.setText(AppController.getInstance().getPrefManger().getUserName());
        if (isDaily) {
            rankingtext.setText(R.string.dailyranking);
        } else {
            rankingtext.setText(R.string.hourlyranking);
        }
        // In the "fa" branch the title comes from Lang.t, which is given both texts; every other
        // language gets the fixed English sentence.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            countdownTitle.setText(Lang.t("زمان باقی مانده تا پایان این هفته:", "Time left until the end of this week:"));
        } else {
            countdownTitle.setText("Remaining time until the end of this week:");
        }

        // Starts the request chain; nothing below runs in order with it, and every later UI update
        // happens in Volley callbacks on the main thread.
        getData();
    }

    /**
     * Gives focus to the view and, only if it accepted the focus, asks the window to keep the soft
     * keyboard visible.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Requests the spend-activities list. It then keeps the one contest activity that matches the
     * mode as a card, and stores any userInfo balances in preferences. The leaderboard request
     * starts only from this method's success callback.
     */
    private void getData() {
        // The app's version code is sent as a query parameter on this request only; the two
        // ranking endpoints get just the shared headers.
        String URL = ServerUrls.URL + "gem/spend-activities" + "?versionCode=" + ServerUrls.versionCode;
        Log.d("rewardurl", URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                JSONArray jsonarray;
                // A new list is made for each response, so a repeated callback replaces the cards
                // instead of adding to them.
                gemList = new ArrayList<>();
                // The leaderboard request is queued before this response is parsed, so a parse
                // failure below does not stop the rankings from loading. A network error on this
                // request, however, means getPredictRankings is never called.
                getPredictRankings();
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        // A missing "content" key throws here and is caught by the outer handler,
                        // which leaves recyclerGem in its layout state with no adapter.
                        jsonarray = response.getJSONArray("content");

                        JSONObject jsonObject;
                        for (int i = 0; i < jsonarray.length(); i++) {
                            // Each element has its own try, so a malformed element is skipped and
                            // the loop goes on with the next one.
                            try {
                                jsonObject = jsonarray.getJSONObject(i);
                                // Elements carrying a "type" key are metadata rather than
                                // activities. Only the "userInfo" kind is used, and all other
                                // typed elements are dropped.
                                if (jsonObject.has("type")) {
                                    if (jsonObject.getString("type").compareTo("userInfo") == 0) {
                                        // The three balances are stored one after another, so if
                                        // "userGems" is missing, the coins value is already saved
                                        // before the exception skips the rest.
                                        AppController.getInstance().getPrefManger().setUserCoins(jsonObject.getString("userCoins"));
                                        AppController.getInstance().getPrefManger().setUserGems(jsonObject.getString("userGems"));
                                        AppController.getInstance().getPrefManger().setUserCoinsInUsd(jsonObject.getString("userCoinsInUsd"));
                                    }
                                } else {
                                    // id, activityName and icon are read with getString, which
                                    // throws when the key is absent. Such an element is skipped,
                                    // while every other field is optional.
                                    Gem gem = new Gem();
                                    gem.setId(jsonObject.getString("id"));
                                    gem.setType(jsonObject.getString("activityName"));
                                    if (jsonObject.has("shortTitle")) {
                                        gem.setTitle(jsonObject.getString("shortTitle"));
                                    }
                                    if (jsonObject.has("description")) {
                                        gem.setDescription(jsonObject.getString("description"));
                                    }
                                    gem.setImage(jsonObject.getString("icon"));
                                    if (jsonObject.has("giftCoins")) {
                                        gem.setPoint(jsonObject.getString("giftCoins"));
                                    }
                                    if (jsonObject.has("userDailyLimit")) {
                                        gem.setUserLimit(jsonObject.getString("userDailyLimit"));
                                    }
                                    // When maxDailyLimit is absent, "0" is stored; the adapter
                                    // treats "0" as "no limit" and hides the limits row.
                                    if (jsonObject.has("maxDailyLimit")) {
                                        gem.setMaxLimit(jsonObject.getString("maxDailyLimit"));
                                    } else {
                                        gem.setMaxLimit("0");
                                    }
                                    if (jsonObject.has("dialogText")) {
                                        gem.setDialogText(jsonObject.getString("dialogText"));
                                    }
                                    if (jsonObject.has("dialogImage")) {
                                        gem.setDialogImage(jsonObject.getString("dialogImage"));
                                    }
                                    if (jsonObject.has("userReachedGift")) {
                                        gem.setUserReachedGift(jsonObject.getString("userReachedGift"));
                                    }
                                    if (jsonObject.has("status")) {
                                        gem.setStatus(jsonObject.getString("status"));
                                    }
                                    if (jsonObject.has("price")) {
                                        gem.setPrice(jsonObject.getString("price"));
                                    }
                                    if (jsonObject.has("newPrice")) {
                                        gem.setNewPrice(jsonObject.getString("newPrice"));
                                    }
                                    if (jsonObject.has("discountText")) {
                                        gem.setDiscount(jsonObject.getString("discountText"));
                                    }
                                    if (jsonObject.has("link")) {
                                        gem.setLink(jsonObject.getString("link"));
                                    }
                                    if (jsonObject.has("isUsed")) {
                                        gem.setUsed(jsonObject.getBoolean("isUsed"));
                                    }
                                    if (jsonObject.has("powerUpTotalDaysLeft")) {
                                        gem.setPowerUpTotalDaysLeft(jsonObject.getString("powerUpTotalDaysLeft"));
                                    }
                                    if (jsonObject.has("linkBtcPay")) {
                                        gem.setLinkBtcPay(jsonObject.getString("linkBtcPay"));
                                    }
                                    if (jsonObject.has("btcPaySupport")) {
                                        gem.setBtcPaySupport(jsonObject.getBoolean("btcPaySupport"));
                                    }
                                    if (jsonObject.has("sku")) {
                                        gem.setSku(jsonObject.getString("sku"));
                                    }
                                    // Gems defaults to an empty string rather than null, so the
                                    // PowerUpDialog constructors always receive a non-null value
                                    // from cards built here.
                                    if (jsonObject.has("gems")) {
                                        if (jsonObject.has("isUsed")) {
                                            gem.setUsed(jsonObject.getBoolean("isUsed"));
                                        }
                                        gem.setGems(jsonObject.getString("gems"));
                                    } else {
                                        gem.setGems("");
                                    }

                                    // All the other activities are parsed but thrown away. Daily
                                    // mode keeps only "weekly-votes-contest", and hourly mode
                                    // keeps only "weekly-hourly-votes-contest", so in practice the
                                    // list holds at most the matching entries.
                                    if (isDaily) {
                                        if (jsonObject.getString("activityName").compareTo("weekly-votes-contest") == 0) {
                                            gemList.add(gem);
                                        }
                                    } else {
                                        if (jsonObject.getString("activityName").compareTo("weekly-hourly-votes-contest") == 0) {
                                            gemList.add(gem);
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // When no matching activity arrived, the card list keeps its layout
                        // visibility and gets no adapter.
                        if (gemList.size() > 0) {
                            recyclerGem.setVisibility(View.VISIBLE);
                            GetGemsAdapter adapter = new GetGemsAdapter(c, gemList);
                            // The horizontal layout is reversed, so the first card is drawn at the
                            // end edge and the list fills from there.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
                            recyclerGem.setLayoutManager(linearLayoutManager);
                            recyclerGem.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            // On a network or server error the progress bar is hidden, and no ranking request is
            // made, because that request is only started from the success path.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

                progressBar.setVisibility(View.GONE);
            }
        }) {
            // Volley calls this when it sends the request, so the token and language are read from
            // preferences at send time rather than when the request was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Signed-in users authenticate with their user token, and everyone else with the
                // general token; both go out as a Bearer Authorization header.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                // The app language travels in a custom "local" header, so the server can localise
                // titles and descriptions in the response.
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Fills the signed-in user's own row: credit, total won and rank for this week's contest in
     * the current mode. Each value is saved to preferences and then read back for display. It is
     * called only from getPredictRankings' success callback, and only when the user is logged in.
     */
    private void getUserPredictRankings() {
        String URL = ServerUrls.URL + "users/contest-ranking";
        Log.d("viewurl", URL);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("seerank", " -- " + response.toString());

                try {
                    if (response.toString().compareTo("0") != 0) {
                        // A missing "content" object throws, so the user row stays hidden and
                        // nothing is saved.
                        JSONObject jsonObject = response.getJSONObject("content");
                        // The row is shown as soon as content parses, even if the mode's key turns
                        // out to be absent or null below. In that case it shows only the name and
                        // picture.
                        userdetail.setVisibility(View.VISIBLE);
                        // The avatar comes from the image URL stored in preferences, not from this
                        // response.
                        Glide.with(c)
                                .load(AppController.getInstance().getPrefManger().getUserImage())
                                .thumbnail(1.0f).into(userimg);

                        if (isDaily) {
                            // A JSON null is reported by getString as the text "null". This check
                            // skips a key that is present but null, which would otherwise make
                            // getJSONObject throw.
                            if (jsonObject.has("userWeeklyRankingOfDailyVote") && jsonObject.getString("userWeeklyRankingOfDailyVote").compareTo("null") != 0) {
                                // Coins and totalWon are stored only when they are not "null", so
                                // a null value leaves both the preference and the text view
                                // unchanged.
                                if (jsonObject.getJSONObject("userWeeklyRankingOfDailyVote").getString("coins").compareTo("null") != 0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekDailyPredictCoin(jsonObject.getJSONObject("userWeeklyRankingOfDailyVote").getString("coins"));
                                    credit.setText(AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictCoin() + " " + c.getString(R.string.coin));
                                }
                                if (jsonObject.getJSONObject("userWeeklyRankingOfDailyVote").getString("totalWon").compareTo("null") != 0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekDailyPredictTotalWon(jsonObject.getJSONObject("userWeeklyRankingOfDailyVote").getString("totalWon"));
                                    predict.setText(AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictTotalWon() + " " + c.getString(R.string.totalwon));
                                }
                                // Rank is checked for presence only, so a present null value is
                                // stored and shown as the text "null".
                                if (jsonObject.getJSONObject("userWeeklyRankingOfDailyVote").has("rank")) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekDailyPredictRank(jsonObject.getJSONObject("userWeeklyRankingOfDailyVote").getString("rank"));
                                    rank.setText(AppController.getInstance().getPrefManger().getUserThisWeekDailyPredictRank() + "");
                                }

                            }
                        } else {
                            // Hourly mode reads the same three fields from the hourly key and
                            // writes them to the hourly preference slots, so the two modes never
                            // overwrite each other's stored values.
                            if (jsonObject.has("userWeeklyRankingOfHourlyVote") && jsonObject.getString("userWeeklyRankingOfHourlyVote").compareTo("null") != 0) {
                                if (jsonObject.getJSONObject("userWeeklyRankingOfHourlyVote").getString("coins").compareTo("null") != 0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekHourlyPredictCoin(jsonObject.getJSONObject("userWeeklyRankingOfHourlyVote").getString("coins"));
                                    credit.setText(AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictCoin() + " " + c.getString(R.string.coin));
                                }
                                if (jsonObject.getJSONObject("userWeeklyRankingOfHourlyVote").getString("totalWon").compareTo("null") != 0) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekHourlyPredictTotalWon(jsonObject.getJSONObject("userWeeklyRankingOfHourlyVote").getString("totalWon"));
                                    predict.setText(AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictTotalWon() + " " + c.getString(R.string.totalwon));
                                }
                                if (jsonObject.getJSONObject("userWeeklyRankingOfHourlyVote").has("rank")) {
                                    AppController.getInstance().getPrefManger().setUserThisWeekHourlyPredictRank(jsonObject.getJSONObject("userWeeklyRankingOfHourlyVote").getString("rank"));
                                    rank.setText(AppController.getInstance().getPrefManger().getUserThisWeekHourlyPredictRank() + "");
                                }

                            }
                        }

                    }
                } catch (JSONException e) {
                    // The first JSONException ends parsing; fields already written to preferences
                    // and views stay as they are.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see response", "Error: " + error.getMessage());
            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }


    /**
     * Loads the contest leaderboard and the week's end time. It hides the progress bar on any
     * outcome, starts the countdown, and fills the ranking list for the current mode. On success
     * it also chains getUserPredictRankings for a logged-in user.
     */
    private void getPredictRankings() {
        String URL = ServerUrls.URL + "contest-rankings";
        Log.d("viewurl", URL);
        // The list is reset when the request is built, not in the callback, so each call to this
        // method starts from an empty leaderboard.
        dailyList = new ArrayList<>();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("rankingss", " -- " + response.toString());
                // The progress bar is hidden as soon as any response arrives, before the body is
                // checked.
                progressBar.setVisibility(View.GONE);
                // The user's own row is requested before this body is parsed, so it loads even if
                // the leaderboard parse fails below.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    getUserPredictRankings();
                }
                try {
                    if (response.toString().compareTo("0") != 0) {
                        JSONArray jsonarray = null;
                        JSONObject jsonObject = response.getJSONObject("content");
                        // Without weekInfo or endAt, no countdown is started and countdownText
                        // keeps its layout text.
                        if (jsonObject.has("weekInfo")) {
                            JSONObject weekinfo = jsonObject.getJSONObject("weekInfo");
                            if (weekinfo.has("endAt")) {
                                String oldstring = weekinfo.getString("endAt");
                                // The end time is read as minutes precision in UTC; parse(String)
                                // accepts a longer string and ignores whatever follows the
                                // minutes, such as seconds or a zone suffix.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = null;
                                try {
                                    date = sdf.parse(oldstring);
                                    long millis = date.getTime();
                                    // The remaining time is the end minus the device clock. For
                                    // example, an end 5,400,000 ms after now gives a 90-minute
                                    // timer. An end already passed gives a value of 0 or less,
                                    // which getCountdown ignores.
                                    getCountdown(millis - System.currentTimeMillis());

                                } catch (ParseException e) {
                                    // An unreadable endAt leaves the countdown blank, but the
                                    // ranking list below is still parsed.
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The mode decides which array is read; both modes fill the same dailyList
                        // and recyclerRank.
                        if (isDaily) {
                            // A present but null array value is skipped, in the same way as in
                            // getUserPredictRankings.
                            if (jsonObject.has("weeklyRankingOfDailyVote") && jsonObject.getString("weeklyRankingOfDailyVote").compareTo("null") != 0) {
                                jsonarray = jsonObject.getJSONArray("weeklyRankingOfDailyVote");
                                if (jsonarray.length() > 0) {
                                    // Every entry of the array is read as one row.
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        // The rank, userId, coins, userImage, username and
                                        // totalWon fields are all required. A missing one throws,
                                        // which ends the whole parse, and no list is shown,
                                        // because the adapter is attached only after the loop.
                                        JSONObject jsonObject2 = jsonarray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        // The rank value is stored as the Friend's id;
                                        // RankingAdapter gets the rows in array order.
                                        friend.setId(jsonObject2.getString("rank"));
                                        friend.setUserId(jsonObject2.getString("userId"));
                                        friend.setCoin(jsonObject2.getString("coins"));
                                        friend.setImage(jsonObject2.getString("userImage"));
                                        friend.setName(jsonObject2.getString("username"));
                                        friend.setTotalWon(jsonObject2.getString("totalWon"));

                                        dailyList.add(friend);
                                    }
                                }
                                // The ranking list is made visible only when at least one row was
                                // read; an empty array leaves it in its layout state.
                                if (dailyList.size() > 0) {
                                    recyclerRank.setVisibility(View.VISIBLE);
                                    RankingAdapter adapter = new RankingAdapter(c, dailyList, 2, true);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(c);
                                    recyclerRank.setLayoutManager(linearLayoutManager);
                                    recyclerRank.setAdapter(adapter);
                                }
                            }
                        } else {
                            // This branch is the hourly counterpart of the daily one, with the
                            // same field names and the same display rules.
                            if (jsonObject.has("weeklyRankingOfHourlyVote") && jsonObject.getString("weeklyRankingOfHourlyVote").compareTo("null") != 0) {
                                jsonarray = jsonObject.getJSONArray("weeklyRankingOfHourlyVote");
                                if (jsonarray.length() > 0) {
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        JSONObject jsonObject2 = jsonarray.getJSONObject(i);
                                        Friend friend = new Friend();
                                        friend.setId(jsonObject2.getString("rank"));
                                        friend.setUserId(jsonObject2.getString("userId"));
                                        friend.setCoin(jsonObject2.getString("coins"));
                                        friend.setImage(jsonObject2.getString("userImage"));
                                        friend.setName(jsonObject2.getString("username"));
                                        friend.setTotalWon(jsonObject2.getString("totalWon"));

                                        dailyList.add(friend);
                                    }
                                }
                                if (dailyList.size() > 0) {
                                    recyclerRank.setVisibility(View.VISIBLE);
                                    RankingAdapter adapter = new RankingAdapter(c, dailyList, 2, true);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(c);
                                    recyclerRank.setLayoutManager(linearLayoutManager);
                                    recyclerRank.setAdapter(adapter);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any JSONException ends the parse here; the countdown may already be running,
                    // since it is started before the arrays are read.
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the progress bar is hidden, and neither the leaderboard nor the user
                // row is loaded.
                VolleyLog.d("see response", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);

            }

        }) {
            // These headers are the same as the other two requests: the Bearer token depends on
            // the login state, and the language goes in "local".
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Renders each kept activity as a card a quarter of the screen wide, coloured by theme and by
     * used or limit state. A tap opens the dialog that matches its activityName. As an inner class
     * it holds a reference to the enclosing dialog.
     */
    public class GetGemsAdapter extends RecyclerView.Adapter<GetGemsAdapter.MyViewHolder> {


        /**
         * This is the same list object that getData built, not a copy; getItemCount reads its size
         * directly.
         */
        ArrayList<Gem> navDrawerItems;
        /**
         * Supplies resources, assets, the screen width through the application object, and the
         * owner for the dialogs opened on click.
         */
        private Activity activity;

        /**
         * Holds every view that onBindViewHolder writes to, found once per inflated card.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, subtitle, parantez1, parantez2, gems, userLimit, maxLimit, slash;
            public ImageView image, coinImg;
            public CardView cardLayout;
            LinearLayout limits, gemLayout, border_layout;
            RelativeLayout buy;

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
                gems = (TextView) view.findViewById(R.id.gems);
                coinImg = (ImageView) view.findViewById(R.id.coinImg);
                slash = (TextView) view.findViewById(R.id.slash);
                limits = (LinearLayout) view.findViewById(R.id.limits);
                gemLayout = (LinearLayout) view.findViewById(R.id.gemLayout);
                border_layout = (LinearLayout) view.findViewById(R.id.border_layout);
                buy = (RelativeLayout) view.findViewById(R.id.buy);

            }
        }


        /**
         * The list must not be null, because getItemCount calls size() on it.
         */
        public GetGemsAdapter(Activity act, ArrayList<Gem> navDrawerItems) {

            this.activity = act;


            this.navDrawerItems = navDrawerItems;
        }

        /**
         * Both language branches inflate the same card layout; attachToRoot is false because
         * RecyclerView attaches item views itself.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView;
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.getgem_layout_dialog, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.getgem_layout_dialog, parent, false);
            }

            return new MyViewHolder(itemView);
        }

        /**
         * Colours are set in a fixed order and later steps overwrite earlier ones. The used check
         * runs last, so it decides the final card background.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            Log.d("gemadapter", navDrawerItems.get(position).getTitle() + "-");
            Typeface.createFromAsset(activity.getAssets(), "fonts/DanaFaNumBold.ttf");

            // The base colours for the theme; the text, the brackets, the slash and the border
            // drawable all follow the dark-mode preference.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                holder.title.setTextColor(activity.getResources().getColor(R.color.white));
                holder.subtitle.setTextColor(activity.getResources().getColor(R.color.white));
                holder.userLimit.setTextColor(activity.getResources().getColor(R.color.white));
                holder.maxLimit.setTextColor(activity.getResources().getColor(R.color.white));
                holder.parantez1.setTextColor(activity.getResources().getColor(R.color.white));
                holder.parantez2.setTextColor(activity.getResources().getColor(R.color.white));
                holder.slash.setTextColor(activity.getResources().getColor(R.color.white));
                holder.border_layout.setBackground(activity.getResources().getDrawable(R.drawable.border_white2));
            } else {
                holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightestGray));
                holder.title.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.subtitle.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.userLimit.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.maxLimit.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.parantez1.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.parantez2.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.slash.setTextColor(activity.getResources().getColor(R.color.grayText));
                holder.border_layout.setBackground(activity.getResources().getDrawable(R.drawable.border));
            }


            holder.title.setText(navDrawerItems.get(position).getTitle());

            // A maxLimit of exactly "0", which is also the default when the key was missing, hides
            // the limits row for every activity type.
            if (navDrawerItems.get(position).getMaxLimit().compareTo("0") == 0) {
                holder.limits.setVisibility(View.GONE);
            } else {
                // Only "watch-ads" cards show the limits; every other type with a non-zero limit
                // hides the row.
                if (navDrawerItems.get(position).getType().compareTo("watch-ads") == 0) {
                    holder.limits.setVisibility(View.VISIBLE);
                    holder.maxLimit.setText(navDrawerItems.get(position).getMaxLimit());
                    holder.userLimit.setText(navDrawerItems.get(position).getUserLimit());
                    // Both limits are parsed as integers, so each must be a numeric string here.
                    // For example, 3 of 5 keeps the normal background, while 5 of 5 switches to
                    // the blue one to mark the limit reached.
                    if (Integer.parseInt(navDrawerItems.get(position).getUserLimit()) < Integer.parseInt(navDrawerItems.get(position).getMaxLimit())) {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightestGray));
                        }
                    } else {
                        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                            holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightbluedark));
                        } else {
                            holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightblue));
                        }
                    }
                } else {
                    holder.limits.setVisibility(View.GONE);
                }
            }
            // This overrides the limit colour chosen above: a card that is not used always returns
            // to the normal background, and a used one always turns blue.
            if (!navDrawerItems.get(position).isUsed()) {
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightestGray));
                }
            } else {
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightbluedark));
                } else {
                    holder.cardLayout.setCardBackgroundColor(activity.getResources().getColor(R.color.lightblue));
                }
            }


            // With an empty icon URL the image is hidden. With a URL it is also hidden, but it is
            // still sized from the screen width and loaded through Glide.
            if (navDrawerItems.get(position).getImage().compareTo("") == 0) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.GONE);
                holder.image.getLayoutParams().width = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.04);
                holder.image.getLayoutParams().height = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.0);
                Glide.with(activity).load(navDrawerItems.get(position).getImage()).into(holder.image);
            }


            // The card width is 25% of the screen width from the application object; on a
            // 1080-pixel screen that gives 270.
            holder.cardLayout.getLayoutParams().width = (int) (((AppController) activity.getApplicationContext()).getScreenWidth() * 0.25);
            // The position is captured when the card is bound, and each tap reads the current item
            // at that index from the shared list.
            holder.cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dispatch is by activityName. Since getData keeps only the two weekly contest
                    // names, a card in this dialog reaches one of those two branches, each of
                    // which opens a PowerUpDialog without the days-left argument.
                    if (navDrawerItems.get(position).getType().compareTo("hourly-vote") == 0 || navDrawerItems.get(position).getType().compareTo("daily-vote") == 0) {
                        GemVoteHelpDialog coinVoteHelpDialog = new GemVoteHelpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage());
                        coinVoteHelpDialog.show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-like") == 0) {
                        // The like and review power-ups use the constructor without days left; the
                        // video and referral power-ups below also pass getPowerUpTotalDaysLeft.
                        PowerUpDialog coinVoteHelpDialog = new PowerUpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed());
                        coinVoteHelpDialog.show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-review") == 0) {
                        PowerUpDialog coinVoteHelpDialog = new PowerUpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed());
                        coinVoteHelpDialog.show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-video") == 0) {
                        PowerUpDialog coinVoteHelpDialog = new PowerUpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed(), navDrawerItems.get(position).getPowerUpTotalDaysLeft());
                        coinVoteHelpDialog.show();
                    } else if (navDrawerItems.get(position).getType().compareTo("powerup-referral") == 0) {
                        PowerUpDialog coinVoteHelpDialog = new PowerUpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed(), navDrawerItems.get(position).getPowerUpTotalDaysLeft());
                        coinVoteHelpDialog.show();
                    } else if (navDrawerItems.get(position).getType().compareTo("weekly-votes-contest") == 0) {
                        // Both weekly contest types open the same PowerUpDialog with id, type,
                        // gems and used state. Their cards' gems default to an empty string when
                        // the server sent none.
                        PowerUpDialog coinVoteHelpDialog = new PowerUpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed());
                        coinVoteHelpDialog.show();
                    } else  if (navDrawerItems.get(position).getType().compareTo("weekly-hourly-votes-contest") == 0) {
                        PowerUpDialog coinVoteHelpDialog = new PowerUpDialog(activity, navDrawerItems.get(position).getTitle(), navDrawerItems.get(position).getDialogText(), navDrawerItems.get(position).getImage(), navDrawerItems.get(position).getId(), navDrawerItems.get(position).getType(), navDrawerItems.get(position).getGems(), navDrawerItems.get(position).isUsed());
                        coinVoteHelpDialog.show();
                    } else if (navDrawerItems.get(position).getType().compareTo("vip-subscription") == 0) {
                        // The VIP type opens the purchase dialog with false as its second
                        // argument, and no item data is passed.
                        BuyVipDialog buyVipDialog = new BuyVipDialog(activity, false);
                        buyVipDialog.show();
                    }

                }
            });

        }

        /**
         * The count follows the shared list's size at the moment RecyclerView asks.
         */
        @Override
        public int getItemCount() {

            return navDrawerItems.size();
        }


    }

    /**
     * Resumes the countdown after a stop by rebuilding the timer from the saved absolute end. For
     * example, an end 60,000 ms away that is stopped and restarted 20,000 ms later resumes with
     * 40,000 ms.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // countdownEnd > 0 means a countdown was started at least once. A null timer means onStop
        // cancelled it, which avoids stacking a second timer on top of a running one.
        if (countdownEnd > 0 && countDownTimer == null) {
            getCountdown(countdownEnd - System.currentTimeMillis());
        }
    }

    /**
     * Cancels the timer so that it stops updating countdownText while the dialog is not shown.
     * Nulling the field lets onStart build a new one.
     */
    @Override
    protected void onStop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onStop();
    }

    /**
     * Starts a timer that redraws countdownText once a second. It is called from the ranking
     * response with the time left, and from onStart with the time left until the saved end.
     */
    public void getCountdown(long millis) {
        Log.d("time ", System.currentTimeMillis() + " - " + millis);


        // A zero or negative duration starts nothing, and it also leaves countdownEnd and
        // countDownTimer unchanged.
        if (millis > 0) {
            // The end is saved as an absolute time, so a later restart can compute the real time
            // left instead of reusing the original duration.
            countdownEnd = System.currentTimeMillis() + millis;
            // The timer ticks every 1,000 ms until the duration runs out, and each tick replaces
            // the whole text.
            countDownTimer = new CountDownTimer(millis, 1000) {
                public void onTick(long millisUntilFinished) {
                    // A Period built from a plain duration fills only the time fields, so all
                    // whole days are counted in its hours.
                    Period p = new Period(millisUntilFinished);
                    countdownText.setText(ToReadableString(p));
                }

                // Nothing happens at the end, so countdownText keeps the text from the last tick.
                public void onFinish() {
                }
            }.start();
        }
    }

    /**
     * Turns the remaining time into the countdown text. For 90061000 ms the result is "1 <day>\n
     * 01 : 01 : 01", with the leading space trimmed. When hours is 0 the hour part is left out, so
     * 303000 ms gives "05 : 03". A zero second prints as "00", so 120000 ms gives "02 : 00".
     */
    private String ToReadableString(Period p) {
        // The total hours are read through the generic field accessor; this value can exceed 23
        // when more than a day is left.
        int hour = p.get(DurationFieldType.hours());
        int minute = p.getMinutes();
        int second = p.getSeconds();

        // Days and the leftover hours come from the total. For example, 49 hours gives 2 days and
        // 1 hour.
        int days = hour / 24;
        int hours = hour % 24;
        StringBuilder sb = new StringBuilder();
        try {
            // The day label comes from the string resources, and the line break puts the clock on
            // a second line under it.
            if (days > 0) {
                sb.append(" " + days + " " + c.getString(R.string.day) + "\n ");
            } else {
                sb.append(" ");
            }
            // Hours are skipped whenever they are 0, even after a day part. So 86,460,000 ms,
            // which is one day and one minute, becomes "1 <day>\n 01 : 00" with no hour field.
            if (hours > 0) {
                if (hours < 10) {
                    sb.append("0" + hours + " : ");
                } else {
                    sb.append(hours + " : ");
                }
            }

            // Minutes and seconds are always written as two digits, so that the clock keeps a
            // fixed width as it counts down.
            if (minute > 0) {
                if (minute < 10) {
                    sb.append("0" + minute + " : ");
                } else {
                    sb.append(minute + " : ");
                }
            } else {
                sb.append("00 : ");
            }

            if (second > 0) {
                if (second < 10) {
                    sb.append("0" + second);
                } else {
                    sb.append("" + second);
                }
            } else {
                sb.append("00");
            }

            // The trim removes the leading space added at the start; the comma check leaves every
            // text built above unchanged.
            String text = sb.toString().trim();
            return text.endsWith(",") ? text.substring(0, text.length() - 1) : text;
        } catch (Exception e) {
        }
        // Any exception while building the text, such as a failed resource lookup, produces an
        // empty countdown for that tick.
        return "";
    }

}
