/*
 * Shows the home screen of a trading league: a banner, league texts, a countdown, signup cards or
 * the user's own standing, feature rows, and a ranking with a three-place podium. onCreateView
 * inflates and binds the layout once and keeps it in a field. onResume then calls getData at most
 * once per cooldown window, while the retry button calls it directly. getData sends one
 * authenticated GET through Volley, and the response callback fills the sections from the
 * "content" object in a fixed order. Signup settings, the game id, the user's rank and trade
 * permission go into public static fields, so they outlive this instance and stay readable by any
 * class until the next response.
 */
package app.prinenix.view.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Content;
import app.prinenix.model.Friend;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.activity.LeagueHistoryActivity;
import app.prinenix.view.activity.LeagueLastTradesActivity;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.activity.SingleUserLeagueActivity;
import app.prinenix.view.adapter.PropertyLeaugeAdapter;
import app.prinenix.view.adapter.RankingAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.dialog.LeagueSignupDialog;
import app.prinenix.view.dialog.LoginDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.developer.spoti.vspoti.VSpotView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Most fields are widgets bound in onCreateView. The public static fields carry values from the
 * latest server response, so every instance of this class shares them and any class can read them
 * until a later response overwrites them.
 */
public class LeagueHomeFragment extends Fragment {
    ImageView toolbarBack, history;
    RecyclerView recyclerView, recyclerProperty, recyclerRanking;
    /**
     * Cached root view. Once it is set, onCreateView returns it instead of inflating again, so
     * widget contents and listeners survive the view being detached and reattached.
     */
    View view;
    LinearLayout nonet, content, top3_layout, firstLayout, secondLayout, thirdLayout, rankingLayout;
    LottieAnimationView progressBar;
    CardView cardSignup, cardSignup2, cardUserInfo, cardDashboard, cardUserGain, cardLastTrades;
    TextView leagueTitle, leagueDateTitle, currentText, dateTitle, countdown, signupText, signupText2, userCurrency, userPercent, leagueSubTitle, description, userRank, userGain, updateText;
    TextView moreInfo;
    ImageView mainImage;
    private TextView noNetTxt;
    private Button retry;
    private Typeface fatype , boldtype;
    /**
     * A single countdown is used by both the Scheduled and Started branches. Each response cancels
     * the old timer before replacing it, and onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Game id from the last response that had "id"; it stays null until then. The last-trades
     * card, the three podium listeners and the ranking adapter all use it, and the listeners read
     * it at tap time rather than when they were attached.
     */
    public static String tradingGameId;
    NestedScrollView contentLayout;
    ConnectionDetector cd;
    /**
     * The user's rank text from the last registered-user response that had "userRank". A response
     * without that key leaves the old value in place, and the field starts as an empty string.
     */
    public static String currentRank = "";

    TextView firstRank, secondRank, thirdRank, firstUsername, secondUsername, thirdUsername, firstCurrency, secondCurrency, thirdCurrency, firstPercent, secondPercent, thirdPercent , rankingText;
    CircleImageView firstImage, secondImage, thirdImage;

    CardView firstCard, secondCard, thirdCard;


    private String viewurl;
    private JSONObject obj;
    /**
     * Ranking parsed from the latest response that produced at least three entries. It is replaced
     * only after that check, so a shorter or broken ranking leaves the podium and its listeners
     * working on the previous list.
     */
    private ArrayList<Friend> viewContentList;
    /**
     * Rebuilt as a new empty list at the start of every getData call, then filled from
     * "properties" only when that array is non-empty.
     */
    private ArrayList<Content> propertyList;
    LinearLayoutManager mLayoutManager;
    private RecyclerImageAdapter recyclerImageAdapter;

    /**
     * These signup settings and the fields below are copied from each response, with a fallback
     * for every missing key, before the signup cards get their listeners. The listeners read the
     * statics when tapped, so the dialog receives the values of the last response handled.
     */
    public static String signupTitle , signupSubtitle;
    public static int registerCost;
    public static String registerType;
    public static String registerLink , rules;
    public static int newPrice;
    /**
     * Trade permission defaults to true and changes only when a registered user's response has
     * "canTrade". canTradeText follows the same rule, with an empty default.
     */
    public static boolean canTrade = true;
    public static String canTradeText = "";

    boolean loadingMore = false;
    private int currentPage = 1;
    private int pastVisiblesItems, totalItemCount;
    private ProgressBar loadmore;
    /**
     * Last league status string. It is overwritten only when a response has "status", so a
     * response without it keeps the earlier value, and it is null before any such response.
     */
    private String status;
    private String url;
    public String contentImage;
    boolean lastpage = false;
    private final int VISIBLE_THRESHOLD = 1;
    private Animation animUpDown;
    /**
     * The ranking base starts as "percent". Only a response that has a full podium and a
     * "rankingBase" key replaces it, and the value is handed to the ranking adapter along with the
     * list.
     */
    private String symbol = "", name = "" , rankingBase = "percent";

    /**
     * 40 * 1000 gives 40,000 ms. onResume fetches only when strictly more than this has passed
     * since its own last fetch.
     */
    private static final long FETCH_COOLDOWN = 40 * 1000;
    /**
     * Starts at 0, so the first visible onResume always fetches, because the current epoch time
     * minus 0 is far above 40,000. Only onResume updates this field; retries do not.
     */
    private long lastFetchTime = 0;

    /**
     * The symbol and name go into the argument bundle rather than fields, so they survive the
     * system recreating the fragment. onCreateView reads them back.
     */
    public static LeagueHomeFragment newInstance(String symbol , String name) {
        LeagueHomeFragment fragment = new LeagueHomeFragment();
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * The root view is cached in the view field, so only the first call inflates, binds widgets
     * and attaches listeners. Later calls return the same view with its last content, and only the
     * arguments are read again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Arguments are re-read on every call, even when the cached view is returned. Without
        // arguments the fields keep their empty-string defaults.
        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
            name = getArguments().getString("name");
        }
        // Everything inside this block runs once per fragment instance, because view stays set
        // after the first inflate.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_league, container, false);

            progressBar = view.findViewById(R.id.progressBar);
            retry = view.findViewById(R.id.retry);
            // Retry calls getData directly and bypasses the 40-second cooldown. It does not update
            // lastFetchTime, so the next visible onResume can fetch again once 40 seconds have
            // passed since the last onResume fetch.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData(true);
                }
            });
            noNetTxt = view.findViewById(R.id.nonettext);

            leagueTitle = view.findViewById(R.id.leagueTitle);
            leagueSubTitle = view.findViewById(R.id.leagueSubTitle);

            currentText = view.findViewById(R.id.currentText);
            dateTitle = view.findViewById(R.id.dateTitle);
            leagueDateTitle = view.findViewById((R.id.leagueDateTitle));

            countdown = view.findViewById(R.id.countdown);
            signupText = view.findViewById(R.id.signupText);
            signupText2 = view.findViewById(R.id.signupText2);
            userCurrency = view.findViewById(R.id.userCurrency);
            userPercent = view.findViewById(R.id.userPercent);
            description = view.findViewById(R.id.description);
            moreInfo = view.findViewById(R.id.moreInfo);
            userRank = view.findViewById(R.id.userRank);
            userGain = view.findViewById(R.id.userGain);
            updateText = view.findViewById(R.id.updateText);

            nonet = view.findViewById(R.id.nonet);

            mainImage = view.findViewById(R.id.mainImage);
            toolbarBack = view.findViewById(R.id.toolbar_back);
            history = view.findViewById(R.id.history);

            contentLayout = view.findViewById(R.id.contentLayout);
            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerProperty = view.findViewById(R.id.recycler_property);
            content = view.findViewById(R.id.content);


            // Both signup cards get the same click handler, attached in getData. Until the first
            // response arrives, neither card has a listener from this class.
            cardSignup = view.findViewById(R.id.CardSignup);
            cardSignup2 = view.findViewById(R.id.CardSignup2);
            cardUserInfo = view.findViewById(R.id.cardUserInfo);
            cardDashboard = view.findViewById(R.id.cardDashboard);
            cardUserGain = view.findViewById(R.id.cardUserGain);
            cardLastTrades = view.findViewById(R.id.cardLastTrades);
            // Podium containers. The three layouts receive the tap listeners, the three cards are
            // resized below, and the cards are recolored by sign when the ranking base is not
            // "currency".
            top3_layout = view.findViewById(R.id.top3_layout);
            firstLayout = view.findViewById(R.id.firstLayout);
            secondLayout = view.findViewById(R.id.secondLayout);
            thirdLayout = view.findViewById(R.id.thirdLayout);
            rankingLayout = view.findViewById(R.id.rankingLayout);

            firstCard = view.findViewById(R.id.firstCard);
            secondCard = view.findViewById(R.id.secondCard);
            thirdCard = view.findViewById(R.id.thirdCard);

            firstRank = view.findViewById(R.id.firstRank);
            secondRank = view.findViewById(R.id.secondRank);
            thirdRank = view.findViewById(R.id.thirdRank);
            firstUsername = view.findViewById(R.id.firstUsername);
            secondUsername = view.findViewById(R.id.secondUsername);
            thirdUsername = view.findViewById(R.id.thirdUsername);
            thirdUsername = view.findViewById(R.id.thirdUsername);
            firstCurrency = view.findViewById(R.id.firstCurrency);
            secondCurrency = view.findViewById(R.id.secondCurrency);
            thirdCurrency = view.findViewById(R.id.thirdCurrency);
            firstPercent = view.findViewById(R.id.firstPercent);
            secondPercent = view.findViewById(R.id.secondPercent);
            thirdPercent = view.findViewById(R.id.thirdPercent);
            rankingText = view.findViewById(R.id.rankingText);

            firstImage = view.findViewById(R.id.firstimage);
            secondImage = view.findViewById(R.id.secondimage);
            thirdImage = view.findViewById(R.id.thirdimage);

            // Holds the entries after the podium. Its adapter is replaced on each response in
            // getData.
            recyclerRanking = view.findViewById(R.id.recycler_ranking);

            cd = new ConnectionDetector(getActivity());

            // Back closes the whole hosting activity by calling finish on it.
            toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            // The dashboard card switches the static pager held by NewLeagueFragment to its first
            // page. That pager must already be set when the card is tapped.
            cardDashboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewLeagueFragment.mPager.setCurrentItem(0);
                }
            });


            // Sizes are fractions of the screen width from AppController, truncated by the int
            // cast. For a tablet width of 2000 this gives a banner height of 720, podium cards 360
            // wide and avatars 240 square.
            if (((AppController)getActivity().getApplicationContext()).getIsTablet(getActivity())) {
                mainImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.36);
                firstCard.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.18);
                secondCard.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.18);
                thirdCard.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.18);
                firstImage.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.12);
                firstImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.12);
                secondImage.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.12);
                secondImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.12);
                thirdImage.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.12);
                thirdImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.12);

            } else {
                // Phones use larger fractions. For a width of 1080 this gives a banner height of
                // 486, podium cards 280 wide (280.8 truncated) and avatars 194 square (194.4
                // truncated).
                mainImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *0.45);
                firstCard.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.26);
                secondCard.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.26);
                thirdCard.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.26);
                firstImage.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.18);
                firstImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.18);
                secondImage.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.18);
                secondImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.18);
                thirdImage.getLayoutParams().width = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.18);
                thirdImage.getLayoutParams().height = (int) (((AppController)getActivity().getApplicationContext()).getScreenWidth() *  0.18);


            }
            // The floating animation on the banner is decorative. A failure to load or start it is
            // ignored, and the rest of the view still gets bound.
            try {
                animUpDown = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.up_down);
                mainImage.startAnimation(animUpDown);
            } catch (Exception e) {
            }
            // Both typefaces are loaded from the app assets once per view. The fields are reused
            // later by the response callback for the podium names and by the help tip.
            fatype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_black.ttf");
            boldtype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");

            leagueTitle.setTypeface(fatype);
            signupText.setTypeface(boldtype);
            signupText2.setTypeface(boldtype);

            firstRank.setTypeface(boldtype);
            secondRank.setTypeface(boldtype);
            thirdRank.setTypeface(boldtype);

            countdown.setTypeface(fatype);

            // The theme is read only here, so a dark-mode switch does not recolor a cached view;
            // only a new fragment with a new view picks it up. Both branches set the same widgets,
            // one to white and one to grayText2, plus matching back and history icons.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundResource(R.drawable.card_gradient_dark);
                cardUserInfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary2));

                leagueTitle.setTextColor(getResources().getColor(R.color.white));
                leagueDateTitle.setTextColor(getResources().getColor(R.color.white));
                leagueSubTitle.setTextColor(getResources().getColor(R.color.white));
                description.setTextColor(getResources().getColor(R.color.white));
                userPercent.setTextColor(getResources().getColor(R.color.white));
                userCurrency.setTextColor(getResources().getColor(R.color.white));
                currentText.setTextColor(getResources().getColor(R.color.white));
                userRank.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                countdown.setTextColor(getResources().getColor(R.color.white));

                firstRank.setTextColor(getResources().getColor(R.color.white));
                secondRank.setTextColor(getResources().getColor(R.color.white));
                thirdRank.setTextColor(getResources().getColor(R.color.white));
                firstUsername.setTextColor(getResources().getColor(R.color.white));
                secondUsername.setTextColor(getResources().getColor(R.color.white));
                thirdUsername.setTextColor(getResources().getColor(R.color.white));
                firstCurrency.setTextColor(getResources().getColor(R.color.white));
                secondCurrency.setTextColor(getResources().getColor(R.color.white));
                thirdCurrency.setTextColor(getResources().getColor(R.color.white));
                rankingText.setTextColor(getResources().getColor(R.color.white));
                updateText.setTextColor(getResources().getColor(R.color.white));

                toolbarBack.setImageResource(R.drawable.back_white);
                history.setImageResource(R.drawable.history);

            } else {
                contentLayout.setBackgroundResource(R.drawable.card_gradient_light);
                cardUserInfo.setCardBackgroundColor(getResources().getColor(R.color.whitee));
                leagueSubTitle.setTextColor(getResources().getColor(R.color.grayText2));
                leagueTitle.setTextColor(getResources().getColor(R.color.grayText2));
                leagueDateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                description.setTextColor(getResources().getColor(R.color.grayText2));
                userPercent.setTextColor(getResources().getColor(R.color.grayText2));
                userCurrency.setTextColor(getResources().getColor(R.color.grayText2));
                currentText.setTextColor(getResources().getColor(R.color.grayText2));
                userRank.setTextColor(getResources().getColor(R.color.grayText2));
                dateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                countdown.setTextColor(getResources().getColor(R.color.grayText2));

                firstRank.setTextColor(getResources().getColor(R.color.grayText2));
                secondRank.setTextColor(getResources().getColor(R.color.grayText2));
                thirdRank.setTextColor(getResources().getColor(R.color.grayText2));
                firstUsername.setTextColor(getResources().getColor(R.color.grayText2));
                secondUsername.setTextColor(getResources().getColor(R.color.grayText2));
                thirdUsername.setTextColor(getResources().getColor(R.color.grayText2));
                firstCurrency.setTextColor(getResources().getColor(R.color.grayText2));
                secondCurrency.setTextColor(getResources().getColor(R.color.grayText2));
                thirdCurrency.setTextColor(getResources().getColor(R.color.grayText2));
                rankingText.setTextColor(getResources().getColor(R.color.grayText2));
                updateText.setTextColor(getResources().getColor(R.color.grayText2));

                toolbarBack.setImageResource(R.drawable.back_gray);
                history.setImageResource(R.drawable.history_gray);

            }
            // A stored preference shows or hides the history icon. Its listener is attached in
            // either case, so a hidden icon simply cannot be tapped.
            if (AppController.getInstance().getPrefManger().getShowHistoryTrade()) {
                history.setVisibility(View.VISIBLE);
            }else {
                history.setVisibility(View.GONE);

            }
            history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), LeagueHistoryActivity.class);
                    startActivity(intent);
                }
            });
            // The last-trades screen receives the static game id as it is at tap time. Before any
            // response with an "id" arrives, that value is null.
            cardLastTrades.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), LeagueLastTradesActivity.class);
                    intent.putExtra("tradingGameId" , tradingGameId);
                    startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * The fetch runs only while the user-visible hint is true. Example: after a fetch at 100 s, a
     * resume at 130 s is 30 s later, not over 40 s, so nothing is sent; a resume at 141 s is 41 s
     * later and fetches.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            long currentTime = System.currentTimeMillis();
            boolean isCooldownPassed = currentTime - lastFetchTime > FETCH_COOLDOWN;

            if (isCooldownPassed) {
                getData(true);
                // lastFetchTime is set when the request is queued, not when it succeeds, so a
                // failed request still starts the cooldown.
                lastFetchTime = currentTime;
            }
        }
    }

    /**
     * The countdown timer keeps writing to the countdown text on every tick, so it is cancelled
     * before the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * getData builds the request and returns at once. All widget updates happen later in the
     * Volley callbacks, which run on the main thread. showProgress only controls whether the
     * loader appears and the no-network panel hides before sending.
     */
    private void getData(Boolean showProgress) {
        if (showProgress) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // A fresh list is created on each call, so entries from an earlier response never mix with
        // new ones.
        propertyList = new ArrayList<>();
        // The endpoint takes no parameters. The user identity and language travel only in the
        // headers built in getHeaders.
        viewurl = ServerUrls.URL + "trading-game/";
        Log.d("viewurl", viewurl);
        // When isConnectingToInternet reports no connection, no request is made. The loader is
        // hidden, and the no-network panel and a toast are shown instead.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest contentReq = new JsonObjectRequest(Request.Method.GET, viewurl,
                    null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment has been detached. Returning
                        // here avoids using resources or starting activities through an activity
                        // that is gone.
                        if(!isAdded() || getActivity() == null){
                            return;
                    }
                    Log.d("see response", " -- " + response);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    try {
                        // The "content" object is required. Without it, getJSONObject throws, the
                        // outer catch logs the error, and only the loader and panel changes above
                        // take effect.
                        JSONObject jsonObject = response.getJSONObject("content");
                        if (jsonObject.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {
                            content.setVisibility(View.VISIBLE);

                            // Text keys are optional. A missing key leaves whatever the previous
                            // response put in that widget.
                            if (jsonObject.has("title")) {
                                leagueTitle.setText(jsonObject.getString("title"));

                            }
                            if (jsonObject.has("subtitle")) {
                                // The subtitle and description are HTML. The movement method set
                                // after each one makes links in them tappable, and it is set even
                                // when the key is absent.
                                leagueSubTitle.setText((Html.fromHtml(jsonObject.getString("subtitle"))));

                            }
                            leagueSubTitle.setMovementMethod(LinkMovementMethod.getInstance());

                            if (jsonObject.has("desc")) {
                                description.setText((Html.fromHtml(jsonObject.getString("desc"))));

                            }
                            description.setMovementMethod(LinkMovementMethod.getInstance());
                            if (jsonObject.has("dateTitle")) {
                                leagueDateTitle.setVisibility(View.VISIBLE);
                                leagueDateTitle.setText(jsonObject.getString("dateTitle"));
                            }
                            // The game id is kept in two places: the static field for this
                            // process, and the preference store through setLeagueId.
                            if (jsonObject.has("id")) {
                                tradingGameId = jsonObject.getString("id");
                                AppController.getInstance().getPrefManger().setLeagueId(jsonObject.getString("id"));
                            }
                            // Banner loading errors are swallowed, so a bad image value cannot
                            // stop the rest of the response from being applied.
                            if (jsonObject.has("mobileImage")) {
                                try {
                                    Glide.with(getContext())
                                            .load(jsonObject.getString("mobileImage"))
                                            .thumbnail(1.0f)
                                            .into(mainImage);
                                } catch (Exception e) {

                                }
                            }
                            // The more-info link is wired only when "descArticleId" is present and
                            // non-empty; otherwise any listener from an earlier response stays
                            // attached. The article id is captured in a final local so the
                            // listener keeps its own copy.
                            if (jsonObject.has("descArticleId")) {
                                if (jsonObject.getString("descArticleId").compareTo("") != 0) {
                                    final String article = jsonObject.getString("descArticleId");
                                    if (jsonObject.has("moreInfoText")) {
                                        moreInfo.setText(jsonObject.getString("moreInfoText"));
                                    }
                                    moreInfo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), SingleNews.class);
                                            intent.putExtra("id", article);
                                            getActivity().startActivity(intent);
                                        }
                                    });
                                }
                            }
                            // The status picks a layout by exact, case-sensitive match.
                            // "Scheduled" and "Started" show the signup cards and a countdown, and
                            // "Ended" hides the countdown and the cards. Any other value changes
                            // nothing in this block.
                            if (jsonObject.has("status")) {

                                // The status is logged, and it is kept in the field for the guest
                                // branch further down.
                                status = jsonObject.getString("status");
                                Log.d("stttatus", status  + " --");
                                if(status.compareTo("Scheduled") == 0){
                                    cardSignup.setVisibility(View.VISIBLE);
                                    cardSignup2.setVisibility(View.VISIBLE);
                                    dateTitle.setText(Lang.t("زمان باقی مانده تا شروع لیگ","Time left until the league starts"));
                                    // The countdown length is the start time minus now, in
                                    // milliseconds. A start 90 minutes away gives 5,400,000 ms,
                                    // which the timer counts down one second per tick.
                                    Date main = new Date(FuturesFormat.parseServerDate(jsonObject.getString("dateStart")));
                                    Date today = new Date();
                                    long differenceInTime = main.getTime() - today .getTime() ;

                                    // Cancels the previous timer so that two timers never write to
                                    // the same text. On the first response the field is still
                                    // null, and the resulting exception is caught.
                                    try {
                                        countDownTimer.cancel();
                                    } catch (Exception e) {
                                    }
                                    // onTick formats the remaining time with ToReadableString.
                                    // onFinish does nothing, so the last tick's text stays on
                                    // screen. A start time already in the past gives a negative
                                    // length, and the timer finishes without ticking.
                                    countDownTimer = new CountDownTimer(differenceInTime, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            countdown.setText(ToReadableString(new Period(millisUntilFinished)));
                                        }

                                        @Override
                                        public void onFinish() {
                                        }
                                    };
                                    countDownTimer.start();

                                }
                                else if(status.compareTo("Started") == 0){
                                    cardSignup.setVisibility(View.VISIBLE);
                                    cardSignup2.setVisibility(View.VISIBLE);
                                    dateTitle.setText(Lang.t("زمان باقی مانده تا پایان لیگ","Time left until the league ends"));
                                    try {
                                        Date main = new Date(FuturesFormat.parseServerDate(jsonObject.getString("dateEnd")));
                                        Date today = new Date();
                                        long differenceInTime = main.getTime() - today .getTime() ;

                                        try {
                                            countDownTimer.cancel();
                                        } catch (Exception e) {
                                        }
                                        countDownTimer = new CountDownTimer(differenceInTime, 1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {

                                                countdown.setText(ToReadableString(new Period(millisUntilFinished)));
                                            }

                                            @Override
                                            public void onFinish() {
                                            }
                                        };
                                        countDownTimer.start();
                                    }catch (Exception e){

                                    }


                                }else if(status.compareTo("Ended") == 0){
                                    // Ended replaces the countdown with a closing message and
                                    // retitles the ranking section as the season's top finishers.
                                    dateTitle.setText(Lang.t("این فصل از لیگ به اتمام رسیده است.","This league season has ended."));
                                    rankingText.setText(Lang.t("نفرات برتر این فصل" , "This season's top finishers"));
                                    countdown.setVisibility(View.GONE);
                                    cardSignup.setVisibility(View.GONE);
                                    cardSignup2.setVisibility(View.GONE);
                                }
                            }
                            // getBoolean requires the key, so a missing or non-boolean
                            // "isUserRegistered" throws. That ends the update here and skips the
                            // signup settings, properties and rankings. This block runs after the
                            // status block, so a registered user's signup cards stay hidden
                            // whatever the status.
                            if (jsonObject.getBoolean("isUserRegistered")) {
                                cardSignup.setVisibility(View.GONE);
                                cardSignup2.setVisibility(View.GONE);
                                description.setVisibility(View.GONE);
                                cardUserInfo.setVisibility(View.VISIBLE);

                                // Each optional figure hides its widgets when its key is absent,
                                // so values from an earlier response are not left visible.
                                if (jsonObject.has("currentUsd")) {
                                    userCurrency.setText("$"+jsonObject.getString("currentUsd"));
                                    currentText.setVisibility(View.VISIBLE);
                                    userCurrency.setVisibility(View.VISIBLE);

                                }else {
                                    currentText.setVisibility(View.GONE);
                                    userCurrency.setVisibility(View.GONE);
                                }
                                if (jsonObject.has("gainPercent")) {
                                    userPercent.setText(jsonObject.getString("gainPercent")+"%");
                                    userPercent.setVisibility(View.VISIBLE);

                                }else {
                                    userPercent.setVisibility(View.GONE);
                                }
                                if (jsonObject.has("canTrade")) {
                                    canTrade = jsonObject.getBoolean("canTrade");
                                }
                                if (jsonObject.has("canTradeText")) {
                                    canTradeText =  (jsonObject.getString("canTradeText"));
                                }
                                if (jsonObject.has("userRank")) {
                                    // The rank is shown with its label and also saved in the
                                    // static currentRank.
                                    userRank.setText(Lang.t("رتبه شما: ","Your rank: ")+jsonObject.getString("userRank"));
                                    currentRank = (jsonObject.getString("userRank"));
                                }
                                // A negative gainUsd turns the card red and shows the absolute
                                // value as a loss: -12.5 becomes "$12.5" with the loss suffix.
                                // Zero or a positive value turns the card to the accent color and
                                // shows the raw string as a profit.
                                if (jsonObject.has("gainUsd")) {
                                    if(jsonObject.getDouble("gainUsd") < 0 ){
                                        cardUserGain.setVisibility(View.VISIBLE);
                                        cardUserGain.setCardBackgroundColor(getResources().getColor(R.color.goodred));
                                        userGain.setText("$"+Math.abs(jsonObject.getDouble("gainUsd"))+Lang.t(" ضرر"," loss"));
                                    }else{
                                        cardUserGain.setVisibility(View.VISIBLE);
                                        cardUserGain.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                        userGain.setText("$"+jsonObject.getString("gainUsd")+Lang.t(" سود"," profit"));

                                    }

                                }else {
                                    cardUserGain.setVisibility(View.GONE);
                                }
                                // The help tip appears for a registered user until the seen flag
                                // is stored. It points at the profile tab of LeagueActivity's
                                // static bottom bar, so it depends on that activity's statics. Any
                                // exception here is ignored, which leaves the rest of the update
                                // unaffected.
                                try {
                                    if(! AppController.getInstance().getPrefManger().getSeeHelpLeague()){
                                        new VSpotView.Builder(getActivity())
                                                .setTitle(Lang.t("با موفقیت توی لیگ ترید ثبت نام کردی","You've joined the trading league"))
                                                .setContentText(Lang.t("از طریق گزینه داشبورد معاملاتی می تونی به صفحه معاملات خودت توی لیگ ترید بری" , "Use the trading dashboard to open your own trading page in the league"))
                                                .setGravity(VSpotView.Gravity.center)

                                                //Select Dismiss Type.
                                                .setDismissType(VSpotView.DismissType.anywhere)
                                                //Set target view
                                                .setTargetView(LeagueActivity.bottomBar.findViewById(R.id.tab_profile))

                                                .setVSpotListener(new VSpotView.VSpotListener() {
                                                    @Override
                                                    public void onDismiss(View view) {
                                                        // Dismissing the tip moves LeagueActivity's pager
                                                        // and bottom bar to the first tab and refreshes its
                                                        // current-fragment reference.
                                                        LeagueActivity.mBottomNavigationViewPager.setCurrentItem(0, true);
                                                        LeagueActivity.fragment = LeagueActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                        LeagueActivity.bottomBar.selectTabAtPosition(0);

                                                        // The seen flag is stored one second later on the
                                                        // main thread. A response handled within that second
                                                        // would still find the flag unset.
                                                        Handler handler = new Handler();
                                                        Runnable r = new Runnable() {
                                                            public void run() {
                                                                AppController.getInstance().getPrefManger().setSeeHelpLeague();
                                                            }
                                                        };
                                                        handler.postDelayed(r, 1000);
                                                    }

                                                })
                                                .setContentTextSize(14)
                                                .setTitleTextSize(16)
                                                .setContentTypeFace(boldtype)
                                                .setTitleTypeFace(fatype)
                                                .build()
                                                .show();
                                    }
                                }catch (Exception e){}
                            }
                            else {


                                // For a guest, the signup cards follow the status. They are hidden
                                // after the league has ended and visible otherwise, including
                                // before any status has been received, because equals on the
                                // literal accepts a null status.
                                if("Ended".equals(status)){
                                    cardSignup.setVisibility(View.GONE);
                                    cardSignup2.setVisibility(View.GONE);
                                }else{
                                    cardSignup.setVisibility(View.VISIBLE);
                                    cardSignup2.setVisibility(View.VISIBLE);
                                }
                                // A guest sees the description in place of the personal stats
                                // card.
                                description.setVisibility(View.VISIBLE);
                                cardUserInfo.setVisibility(View.GONE);
                            }

                            // Fallbacks: a "Free" registration type, an empty link, empty rules
                            // and subtitle, a default signup title, and zero for cost and new
                            // price. getInt throws if "registerCost" or "newPrice" holds a value
                            // that is not a number, which ends the update.
                            if(jsonObject.has("registerType")){
                                registerType = jsonObject.getString("registerType");
                            }else {
                                registerType = "Free";
                            }
                            if(jsonObject.has("registerLink")){
                                registerLink = jsonObject.getString("registerLink");
                            }else {
                                registerLink = "";
                            }
                            if(jsonObject.has("rules")){
                                rules = jsonObject.getString("rules");
                            }else {
                                rules = "";
                            }
                            if(jsonObject.has("signupTitle")){
                                signupTitle = jsonObject.getString("signupTitle");
                            }else {
                                signupTitle =  Lang.t("ثبت نام","Join");
                            }
                            if(jsonObject.has("signupSubtitle")){
                                signupSubtitle= jsonObject.getString("signupSubtitle");
                            }else {
                                signupSubtitle = "";
                            }
                            if(jsonObject.has("registerCost")){
                                registerCost = jsonObject.getInt("registerCost");
                            }else {
                                registerCost = 0;
                            }
                            if(jsonObject.has("newPrice")){
                                newPrice = jsonObject.getInt("newPrice");
                            }else {
                                newPrice = 0;
                            }
                            // Both signup cards get the same handler. It sends an analytics event
                            // tagged with the market before checking login, so every tap is
                            // counted. Logged-in users then get the signup dialog with the static
                            // settings, and guests get the login dialog.
                            cardSignup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    AdTraceEvent event = new AdTraceEvent("kg0jzi");
                                    event.addEventParameter("market" , ServerUrls.Market);
                                    AdTrace.trackEvent(event);

                                    if (AppController.getInstance().getPrefManger().getLogin()) {
                                        new LeagueSignupDialog(getActivity() ,registerType , registerCost ,  rules , signupTitle, signupSubtitle ,registerLink ,newPrice).show();
                                    }else{
                                        new LoginDialog(getActivity()).show();
                                    }
                                }
                            });
                            // Same behavior as the first signup card. Each response attaches a new
                            // listener, replacing the previous one.
                            cardSignup2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    AdTraceEvent event = new AdTraceEvent("kg0jzi");
                                    event.addEventParameter("market" , ServerUrls.Market);
                                    AdTrace.trackEvent(event);

                                    if (AppController.getInstance().getPrefManger().getLogin()) {
                                        new LeagueSignupDialog(getActivity() ,registerType , registerCost ,  rules , signupTitle, signupSubtitle ,registerLink ,newPrice).show();
                                    }else{
                                        new LoginDialog(getActivity()).show();
                                    }
                                }
                            });

                            // Properties are rebuilt only when the array is non-empty. An empty or
                            // missing array keeps the adapter from the previous response.
                            if (jsonObject.has("properties")) {
                                if (jsonObject.getJSONArray("properties").length() > 0) {
                                    JSONArray array = jsonObject.getJSONArray("properties");
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            JSONObject obj = array.getJSONObject(i);
                                            Content content = new Content();
                                            // Title and subtitle are required for each item. If
                                            // either is missing, getString throws, the inner catch
                                            // logs it, and only that item is dropped.
                                            content.setTitle(obj.getString("title"));
                                            content.setSubtitle(obj.getString("subtitle"));

                                            if (obj.has("desc")) {
                                                content.setDescription(obj.getString("desc"));
                                            }
                                            if (obj.has("icon")) {
                                                content.setFeaturedImageUrl(obj.getString("icon"));
                                            }

                                            // A missing fullDesc becomes an empty string, while a
                                            // missing desc, icon or titleColor is simply left
                                            // unset on the Content object.
                                            if (obj.has("fullDesc")) {
                                                content.setPersianDesc(obj.getString("fullDesc"));
                                            } else {
                                                content.setPersianDesc("");
                                            }

                                            if (obj.has("titleColor")) {
                                                content.setTitleColor(obj.getString("titleColor"));
                                            }

                                            propertyList.add(content);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Each response that has properties gets a new adapter and
                                    // layout manager, which replace the old ones rather than
                                    // updating them.
                                    PropertyLeaugeAdapter myAdapter = new PropertyLeaugeAdapter(getActivity(), propertyList);
                                    LinearLayoutManager mLayoutManagers = new LinearLayoutManager(getActivity());
                                    recyclerProperty.setLayoutManager(mLayoutManagers);
                                    recyclerProperty.setAdapter(myAdapter);
                                }
                            }
                            // The last-update time is parsed as UTC with minute precision.
                            // SimpleDateFormat.parse reads from the start of the string and
                            // ignores any trailing seconds or zone text. An unreadable value
                            // throws ParseException, and its catch ends the update before the
                            // rankings are read.
                            if (jsonObject.has("rankingsLastUpdate")) {
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    Date date = formatter.parse(jsonObject.getString("rankingsLastUpdate"));
                                    // The parsed instant is converted to the Persian calendar and
                                    // formatted with the pattern shown, then placed after the
                                    // label.
                                    PersianDate pdate = new PersianDate(date);
                                    PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y - H:i");
                                updateText.setText(Lang.t("آخرین بروز رسانی : ","Last updated: ")+pdformater1.format(pdate));
                            }
                            if (jsonObject.has("rankings")) {
                                // The ranking needs more than two entries, that is, at least three
                                // for the podium. With fewer, the section keeps its earlier
                                // content and visibility.
                                if (jsonObject.getJSONArray("rankings").length() > 2) {
                                    rankingLayout.setVisibility(View.VISIBLE);
                                    JSONArray array = jsonObject.getJSONArray("rankings");
                                    ArrayList<Friend> parsedList = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        try {
                                            JSONObject obj = array.getJSONObject(i);
                                            Friend friend = new Friend();
                                            // Each entry needs all six keys. An entry missing any
                                            // of them is logged and dropped, so the rank numbers
                                            // kept in the list can have gaps.
                                            friend.setId(obj.getString("rank"));
                                            friend.setUserId(obj.getString("userId"));
                                            friend.setCoin(obj.getString("currentCurrency"));
                                            friend.setImage(obj.getString("userImage"));
                                            friend.setName(obj.getString("username"));
                                            friend.setGains(obj.getString("gainPercent"));
                                            parsedList.add(friend);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Dropped entries can leave fewer than three. Returning here
                                    // exits the whole response handler, which skips the podium,
                                    // its listeners and the list below.
                                    if (parsedList.size() < 3) {
                                        return;
                                    }
                                    // Only now, after the count check, does the new list replace
                                    // the shared one, so the podium listeners never see a list
                                    // shorter than three.
                                    viewContentList = parsedList;

                                    firstUsername.setText(viewContentList.get(0).getName());
                                    secondUsername.setText(viewContentList.get(1).getName());
                                    thirdUsername.setText(viewContentList.get(2).getName());

                                    firstUsername.setTypeface(boldtype);
                                    secondUsername.setTypeface(boldtype);
                                    thirdUsername.setTypeface(boldtype);

                                    // Without "rankingBase", neither podium branch runs. The names
                                    // change, but the figures and avatars keep their earlier
                                    // values, and the stored rankingBase stays as it was.
                                    if (jsonObject.has("rankingBase")) {
                                        rankingBase = jsonObject.getString("rankingBase");
                                        // For "currency", the percent widgets show the balance
                                        // with a leading dollar sign and the currency widgets show
                                        // the gain, colored by sign. The card backgrounds are left
                                        // unchanged.
                                        if (jsonObject.getString("rankingBase").compareTo("currency") == 0) {
                                            firstPercent.setText("$"+viewContentList.get(0).getCoin());
                                            secondPercent.setText("$"+viewContentList.get(1).getCoin());
                                            thirdPercent.setText("$"+viewContentList.get(2).getCoin());
                                            try{
                                                // org.json's getString returns the text "null" for a
                                                // JSON null, so this check skips avatars sent as
                                                // null and keeps the current image. Load errors for
                                                // the three avatars share one catch, so a failure on
                                                // the first skips the other two.
                                                if(viewContentList.get(0).getImage().compareTo("null") != 0){
                                                    Glide.with(getContext())
                                                            .load(viewContentList.get(0).getImage())
                                                            .thumbnail(1.0f)
                                                            .into(firstImage);
                                                }
                                                if(viewContentList.get(1).getImage().compareTo("null") != 0){
                                                    Glide.with(getContext())
                                                            .load(viewContentList.get(1).getImage())
                                                            .thumbnail(1.0f)
                                                            .into(secondImage);
                                                }
                                                if(viewContentList.get(2).getImage().compareTo("null") != 0){
                                                    Glide.with(getContext())
                                                            .load(viewContentList.get(2).getImage())
                                                            .thumbnail(1.0f)
                                                            .into(thirdImage);
                                                }
                                            }catch (Exception e){}


                                            // Gains above zero read as a profit and show the raw
                                            // string. Zero or below reads as a loss and shows the
                                            // absolute value of the parsed double, so "-3.2" shows
                                            // as 3.2 and "0" shows as 0.0 with the loss suffix.
                                            if (Double.parseDouble(viewContentList.get(0).getGains()) > 0) {
                                                firstCurrency.setText(viewContentList.get(0).getGains() + Lang.t("% سود" ,"% profit"));
                                                firstCurrency.setTextColor(getResources().getColor(R.color.colorAccent));
                                            } else {
                                                firstCurrency.setText(Math.abs(Double.parseDouble(viewContentList.get(0).getGains())) + Lang.t("% ضرر","% loss"));
                                                firstCurrency.setTextColor(getResources().getColor(R.color.goodred));
                                            }
                                            if (Double.parseDouble(viewContentList.get(1).getGains()) > 0) {
                                                secondCurrency.setText(viewContentList.get(1).getGains() + Lang.t("% سود" ,"% profit"));
                                                secondCurrency.setTextColor(getResources().getColor(R.color.colorAccent));
                                            } else {
                                                secondCurrency.setText(Math.abs(Double.parseDouble(viewContentList.get(1).getGains())) + Lang.t("% ضرر","% loss"));
                                                secondCurrency.setTextColor(getResources().getColor(R.color.goodred));
                                            }
                                            if (Double.parseDouble(viewContentList.get(2).getGains()) > 0) {
                                                thirdCurrency.setText(viewContentList.get(2).getGains() + Lang.t("% سود" ,"% profit"));
                                                thirdCurrency.setTextColor(getResources().getColor(R.color.colorAccent));
                                            } else {
                                                thirdCurrency.setText(Math.abs(Double.parseDouble(viewContentList.get(2).getGains())) + Lang.t("% ضرر","% loss"));
                                                thirdCurrency.setTextColor(getResources().getColor(R.color.goodred));
                                            }

                                        } else {
                                            // Any other base shows the balance with a trailing
                                            // dollar sign in the currency widgets and the gain in
                                            // the percent widgets. It colors the whole podium card
                                            // instead of the text.
                                            firstCurrency.setText(Lang.t("موجودی: ","Balance: ") + viewContentList.get(0).getCoin()+"$");
                                            secondCurrency.setText(Lang.t("موجودی: ","Balance: ") + viewContentList.get(1).getCoin()+"$");
                                            thirdCurrency.setText(Lang.t("موجودی: ","Balance: ") + viewContentList.get(2).getCoin()+"$");
                                            try{
                                                if(viewContentList.get(0).getImage().compareTo("null") != 0){
                                                    Glide.with(getContext())
                                                            .load(viewContentList.get(0).getImage())
                                                            .thumbnail(1.0f)
                                                            .into(firstImage);
                                                }
                                                if(viewContentList.get(1).getImage().compareTo("null") != 0){
                                                    Glide.with(getContext())
                                                            .load(viewContentList.get(1).getImage())
                                                            .thumbnail(1.0f)
                                                            .into(secondImage);
                                                }
                                                if(viewContentList.get(2).getImage().compareTo("null") != 0){
                                                    Glide.with(getContext())
                                                            .load(viewContentList.get(2).getImage())
                                                            .thumbnail(1.0f)
                                                            .into(thirdImage);
                                                }
                                            }catch (Exception e){}

                                            // The same sign rule applies: a value above zero is a
                                            // profit on the accent color, and zero or below is a
                                            // loss on red. For example, "5" gives 5 with the
                                            // profit suffix on an accent-colored card.
                                            if (Double.parseDouble(viewContentList.get(0).getGains()) > 0) {
                                                firstPercent.setText(viewContentList.get(0).getGains() + Lang.t("% سود" ,"% profit"));
                                                firstCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            } else {
                                                firstPercent.setText(Math.abs(Double.parseDouble(viewContentList.get(0).getGains())) + Lang.t("% ضرر","% loss"));
                                                firstCard.setCardBackgroundColor(getResources().getColor(R.color.goodred));
                                            }
                                            if (Double.parseDouble(viewContentList.get(1).getGains()) > 0) {
                                                secondPercent.setText(viewContentList.get(1).getGains() + Lang.t("% سود" ,"% profit"));
                                                secondCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            } else {
                                                secondPercent.setText(Math.abs(Double.parseDouble(viewContentList.get(1).getGains())) + Lang.t("% ضرر","% loss"));
                                                secondCard.setCardBackgroundColor(getResources().getColor(R.color.goodred));
                                            }
                                            if (Double.parseDouble(viewContentList.get(2).getGains()) > 0) {
                                                thirdPercent.setText(viewContentList.get(2).getGains() + Lang.t("% سود" ,"% profit"));
                                                thirdCard.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            } else {
                                                thirdPercent.setText(Math.abs(Double.parseDouble(viewContentList.get(2).getGains())) + Lang.t("% ضرر","% loss"));
                                                thirdCard.setCardBackgroundColor(getResources().getColor(R.color.goodred));
                                            }
                                        }
                                    }

                                    // The podium listeners read viewContentList when tapped. Each
                                    // response with a full podium replaces that list, so a tap
                                    // uses the latest such response. Opening a player's page
                                    // requires login.
                                    firstLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppController.getInstance().getPrefManger().getLogin()) {
                                                // The player screen receives the game id and every
                                                // field of the tapped entry. The value under "rank"
                                                // comes from the entry's id, which holds the "rank"
                                                // parsed from the response.
                                                Intent intent = new Intent(getActivity(), SingleUserLeagueActivity.class);
                                                intent.putExtra("id", tradingGameId);
                                                intent.putExtra("username", viewContentList.get(0).getName());
                                                intent.putExtra("userId", viewContentList.get(0).getUserId());
                                                intent.putExtra("userImage", viewContentList.get(0).getImage());
                                                intent.putExtra("gains", viewContentList.get(0).getGains());
                                                intent.putExtra("currency", viewContentList.get(0).getCoin());
                                                intent.putExtra("rank", viewContentList.get(0).getId());
                                                getActivity().startActivity(intent);
                                            } else {
                                                new LoginDialog(getActivity()).show();
                                            }
                                        }
                                    });

                                    secondLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppController.getInstance().getPrefManger().getLogin()) {
                                                Intent intent = new Intent(getActivity(), SingleUserLeagueActivity.class);
                                                intent.putExtra("id", tradingGameId);
                                                intent.putExtra("username", viewContentList.get(1).getName());
                                                intent.putExtra("userId", viewContentList.get(1).getUserId());
                                                intent.putExtra("userImage", viewContentList.get(1).getImage());
                                                intent.putExtra("gains", viewContentList.get(1).getGains());
                                                intent.putExtra("currency", viewContentList.get(1).getCoin());
                                                intent.putExtra("rank", viewContentList.get(1).getId());
                                                getActivity().startActivity(intent);
                                            } else {
                                                new LoginDialog(getActivity()).show();
                                            }
                                        }
                                    });

                                    thirdLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppController.getInstance().getPrefManger().getLogin()) {
                                                Intent intent = new Intent(getActivity(), SingleUserLeagueActivity.class);
                                                intent.putExtra("id", tradingGameId);
                                                intent.putExtra("username", viewContentList.get(2).getName());
                                                intent.putExtra("userId", viewContentList.get(2).getUserId());
                                                intent.putExtra("userImage", viewContentList.get(2).getImage());
                                                intent.putExtra("gains", viewContentList.get(2).getGains());
                                                intent.putExtra("currency", viewContentList.get(2).getCoin());
                                                intent.putExtra("rank", viewContentList.get(2).getId());
                                                getActivity().startActivity(intent);
                                            } else {
                                                new LoginDialog(getActivity()).show();
                                            }
                                        }
                                    });




                                    // Entries after the podium, from index 3 onward, form the
                                    // scrolling list. With exactly three entries, the list is
                                    // empty.
                                    ArrayList<Friend> newList = new ArrayList<>();
                                    for(int i = 3 ; i < viewContentList.size();i++){
                                        newList.add(viewContentList.get(i));
                                    }
                                    try {
                                        // A new adapter is built for every response and also
                                        // receives the game id and the ranking base. Construction
                                        // errors are ignored, so the podium stays as it was just
                                        // set.
                                        RankingAdapter myAdapter = new RankingAdapter(getActivity(), newList, 3 , tradingGameId , rankingBase);
                                        LinearLayoutManager mLayoutManagers = new LinearLayoutManager(getActivity());
                                        recyclerRanking.setLayoutManager(mLayoutManagers);
                                        recyclerRanking.setAdapter(myAdapter);
                                    }catch (Exception e){}
                                }

                            }
                        }
                    } catch (JSONException e) {
                         // A JSONException from any required key ends the update at that point.
                         // Widgets set before it keep their new values, and later sections keep
                         // their old ones. A ParseException from the update time ends it the same
                         // way, without logging.
                         e.printStackTrace();
                    } catch (ParseException e) {
                    }
                }

            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Any Volley failure, including server errors and timeouts, shows the
                    // no-network panel with a could-not-connect message. The retry button on that
                    // panel calls getData again.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }) {




                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Logged-in users send their user token as a Bearer value, and guests send the
                    // app's general token. The app language goes in a "local" header. The values
                    // are read when Volley builds the request headers, not when getData is called.
                    Map<String, String> headers = new HashMap<String, String>();
                    if(AppController.getInstance().getPrefManger().getLogin()){
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    }
                    else{
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());}
                    headers.put("local" , AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // The request joins the app-wide queue held by AppController. The callbacks run later,
            // after this method has returned.
            AppController.getInstance().addToRequestQueue(contentReq);

        } else {
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            // The toast comes with the no-network panel. That panel's retry button lets the user
            // try again without leaving the screen.
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Formats a remaining duration as days plus hh : mm : ss text for the countdown. Example:
     * 90,061,000 ms is 25 h 1 min 1 s, so days is 1 and hours is 1. When the language is not "fa",
     * the result is "1Day &", a line break, then " 01 : 01 : 01".
     */
    private String ToReadableString(Period span) {

        // A Period built from milliseconds holds only precise fields, so whole days stay inside
        // the hours field: 90,061,000 ms gives hours = 25, not 1 day and 1 hour.
        int hours = span.get(DurationFieldType.hours());
        int minutes = span.getMinutes();
        int seconds = span.getSeconds();


        // Days are therefore split out here: 25 hours becomes 1 day and 1 hour.
        int days = hours/24;
        hours = hours%24;
        StringBuilder dateTimeBuilder = new StringBuilder();
        // The day part ends with a line break. The branch for "fa" builds its day word through
        // Lang.t, and the other branch uses a fixed word. With no whole day, only a space is
        // added, and the final trim removes it.
        if (days > 0) {
            if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                dateTimeBuilder.append("  " + days + Lang.t(" روز و","d and")+"\n ");
            }else{
                dateTimeBuilder.append("  "+days  + "Day &\n ");
            }
        }else {
            dateTimeBuilder.append(" ") ;
        }
        // An hour value of zero adds nothing, so under one hour the text shrinks to mm : ss; for
        // example, 5 min 3 s gives "05 : 03". Values under ten get a leading zero.
        if (hours > 0) {
            if(hours < 10){
                dateTimeBuilder.append("0" + hours + " : ");
            }
            else{
                dateTimeBuilder.append(hours + " : ");

            }
        }
        // Minutes always appear: zero gives "00 : ", and one to nine get a leading zero.
        if (minutes > 0) {
            if(minutes < 10){
                dateTimeBuilder.append("0" + minutes + " : ");
            }
            else{
                dateTimeBuilder.append(minutes + " : ");

            }
        }else {
            dateTimeBuilder.append("00 : ");
        }
        // Seconds below ten get a leading zero. Zero seconds adds "0 ", and the trim drops its
        // trailing space, so exactly 2 minutes reads "02 : 0".
        if (seconds > 0) {
            if(seconds < 10){
                dateTimeBuilder.append("0" + seconds );

            }else{
                dateTimeBuilder.append(seconds + "")  ;

            }
        }else {
            dateTimeBuilder.append("0 ");
        }
        // The trim drops the leading spaces and any trailing space, so the text starts with the
        // first digit.
        String ret = dateTimeBuilder.toString().trim();

        return ret.endsWith(",") ? ret.substring(0, ret.length()-1) : ret;
    }

    /**
     * Replaces each null value in the given map with an empty string, in place, and returns the
     * same map. Setting the value of a key that is already present is not a structural change, so
     * doing it while iterating a HashMap's entry set does not throw
     * ConcurrentModificationException.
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
}
