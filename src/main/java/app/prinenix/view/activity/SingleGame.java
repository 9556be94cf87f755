/*
 * Shows one contest, fetched from the server by the "id" extra, and lets the user register for it.
 * It counts down to the start and sends a registered user into GameActivity once the server
 * reports the game "Opened". onCreate binds and themes the views and then calls getData, which
 * onResume calls again; each reply fills the texts, rebuilds the join button, and either shows a
 * status line or starts a CountDownTimer running from serverDate to gameDate. When that timer ends
 * for a registered user, a Handler calls getData again after 2000 ms, and this repeats while
 * replies keep ending in a finished countdown, up to a fixed count. The canGotoGame preference is
 * reset to 0 in onCreate and set to 1 at hand-off, which keeps GameActivity from being launched
 * twice. joinGame posts the registration, and RegisterDialog restarts this activity so the page
 * reloads.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;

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

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started with an "id" extra naming the game. Because getData runs in both onCreate and onResume,
 * the screen is fetched again every time it returns to the foreground.
 */
public class SingleGame extends AppCompatActivity {

    TextView attendText, prizeText, moneyText, helpText, toolbarHelpText, gemText;
    TextView attends, money, prizes, subtitle, countdown, joinedText;
    Resources res;
    CardView cardHelp, join, cardImage, cardInfo, cardGem;
    Configuration newConfig;
    Boolean isInternetPresent = false;
    ImageView toolbarBack, coverImage, gemImage;
    LottieAnimationView progressBar;
    Locale locale;
    TextView joinText;
    private ArrayList<BannerModel> imageList, bannerList;
    private RecyclerImageAdapter recyclerImageAdapter;
    RecyclerView recyclerView;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    GridLayoutManager mLayoutManager;
    ProgressBar loadmore;
    RelativeLayout content, container;

    private  JSONObject obj;
    private Toolbar mToolbar;
    TextView toolbarTitle;
    CardView getGem;
    private String id;
    Typeface type, fatype;
    private boolean isLogin;

    String viewurl;

    private ArrayList<Content> viewContentList;
    private String contentImage = "", tag = "", contentTitle = "";
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    boolean loadingMore = false;
    boolean lastpage = false;
    ConnectionDetector cd;
    public static int pageNum = 4;
    public static Fragment fragment;
    private LinearLayout nonet;
    LinearLayout mainLayout;
    TextView noNetTxt;
    Button retry, downloads;

    LinearLayout contentLayout;
    /**
     * The poll step, built when a countdown finishes for a registered user. Each post of it runs
     * getData once, and a further post happens only if that reply again ends in a finished
     * countdown.
     */
    private Runnable runnable;
    /**
     * Created anew each time a countdown finishes for a registered user, so it is null until then.
     * At the Opened hand-off it is used inside a try, and onDestroy checks it for null first.
     */
    private Handler handler;
    /**
     * Counts poll requests for this activity instance and is never reset here. After eight polls
     * run() stops calling getData; a restart through getIntent builds a new instance whose count
     * starts at 0.
     */
    private int getingData = 0;
    /**
     * Server status from the last reply. "Opened" and "Started" get fixed texts, and any other
     * value starts the countdown.
     */
    private String gameStatus = "";
    /**
     * Holds the one live countdown. getData cancels the previous timer before creating the next,
     * so repeated loads never tick two timers into the same TextView.
     */
    private CountDownTimer countDownTimer;
    /**
     * The sponsor values start empty and keep the last value the server sent, since a key missing
     * from a later reply leaves them unchanged. All three are passed to GameActivity as extras.
     */
    private String sponsorPhoto = "";
    private String sponsorName = "";
    private String sponsorLink = "";
    /**
     * Set to an empty string when a reply lacks the key, so GameActivity never receives a value
     * left over from an earlier reply.
     */
    private String gamePrizeType;
    /**
     * Shown while a registration request is in flight and dismissed in both the success and error
     * listeners.
     */
    private CustomProgressDialog customProgressDialog;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout depends on the stored language: "fa" loads activity_singlegame and any other
        // value loads activity_singlegame_en. Both layouts must define every id looked up below.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                setContentView(R.layout.activity_singlegame);
        }else{
                setContentView(R.layout.activity_singlegame_en);
        }

        // Kept as a field because getData asks it again before each request; isInternetPresent
        // only records the state at creation.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        Bundle bundle = getIntent().getExtras();

        // Without an "id" extra, id stays null and the request URL ends in "gameId=null".
        if (bundle != null) {
            if(bundle.get("id")!=null) {
                id = bundle.getString("id");

            }
        }

        // Read once here, but the request headers read the login state again on every request.
        isLogin =  AppController.getInstance().getPrefManger().getLogin();
        // Both faces are loaded once. fatype replaces the digit font on the countdown whenever it
        // switches from a timer to a sentence.
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle =  mToolbar.findViewById(R.id.toolbar_title);
        toolbarHelpText = mToolbar.findViewById(R.id.toolbarhelpText);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        CardView cardToolbarHelp =  mToolbar.findViewById(R.id.card_toolbarhelp);


        // The toolbar help card is shown only when the language is "fa".
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            cardToolbarHelp.setVisibility(View.VISIBLE);
        }
        else { cardToolbarHelp.setVisibility(View.GONE); }

        mainLayout = findViewById(R.id.main_layout);
        progressBar =  (LottieAnimationView)findViewById(R.id.progressBar);
        cardHelp = findViewById(R.id.cardHelp);
        cardImage = findViewById(R.id.cardImage);
        coverImage = findViewById(R.id.image);
        cardInfo = findViewById(R.id.cardInfo);
        cardGem = findViewById(R.id.cardGem);
        join = findViewById(R.id.join);
        joinText = findViewById(R.id.joinText);
        attendText = findViewById(R.id.attendText);
        prizeText = findViewById(R.id.prizeText);
        moneyText = findViewById(R.id.moneyText);
        helpText = findViewById(R.id.helpText);
        gemText = findViewById(R.id.gemText);
        joinedText = findViewById(R.id.joinedText);
        countdown = findViewById(R.id.countdown);
        subtitle = findViewById(R.id.subtitle);
        money = findViewById(R.id.money);
        prizes = findViewById(R.id.prizes);
        attends = findViewById(R.id.attends);
        getGem = findViewById(R.id.getGem);
        gemImage = findViewById(R.id.gemImage);
        contentLayout = findViewById(R.id.contentLayout);
        // The digit font is set first so the ticking countdown uses it; status messages later swap
        // it for fatype.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/goodNumBold.ttf");
        countdown.setTypeface(font);

        // wake the screen and show over the lock screen
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The cover height is 18 percent of the screen height from AppController, truncated to an
        // int, so a 2000 px screen gives 360 px. It changes the existing layout params in place,
        // before the first layout pass.
        coverImage.getLayoutParams().height = (int)( ((AppController) getApplicationContext()).getScreenHeight() * 0.18);

        // Back only finishes the activity; the pending timer and any queued poll are stopped in
        // onDestroy.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The hand-off flag goes back to 0 on each creation, so a fresh visit can send a
        // registered user into the game again. Once set to 1 at hand-off, it stops later replies
        // from launching GameActivity a second time.
        AppController.getInstance().getPrefManger().setCanGotoGame(0);

        // The colors depend only on the dark-mode preference; in light mode the same views get
        // white and gray shades instead.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            // set navigation bar color
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            cardHelp.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardGem.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardImage.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardToolbarHelp.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            toolbarHelpText.setTextColor(getResources().getColor(R.color.whitee));
            prizeText.setTextColor(getResources().getColor(R.color.whitee));
            moneyText.setTextColor(getResources().getColor(R.color.whitee));
            helpText.setTextColor(getResources().getColor(R.color.white));
            attendText.setTextColor(getResources().getColor(R.color.white));
            attends.setTextColor(getResources().getColor(R.color.white));
            money.setTextColor(getResources().getColor(R.color.white));
            prizes.setTextColor(getResources().getColor(R.color.white));
            subtitle.setTextColor(getResources().getColor(R.color.white));
            countdown.setTextColor(getResources().getColor(R.color.white));
            gemText.setTextColor(getResources().getColor(R.color.white));
            joinedText.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            cardHelp.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardGem.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardImage.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardToolbarHelp.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            toolbarHelpText.setTextColor(getResources().getColor(R.color.grayText));
            prizeText.setTextColor(getResources().getColor(R.color.grayText3));
            attendText.setTextColor(getResources().getColor(R.color.grayText3));
            moneyText.setTextColor(getResources().getColor(R.color.grayText3));
            helpText.setTextColor(getResources().getColor(R.color.grayText));
            joinedText.setTextColor(getResources().getColor(R.color.grayText));
            attends.setTextColor(getResources().getColor(R.color.grayText));
            money.setTextColor(getResources().getColor(R.color.grayText));
            prizes.setTextColor(getResources().getColor(R.color.grayText));
            subtitle.setTextColor(getResources().getColor(R.color.grayText));
            countdown.setTextColor(getResources().getColor(R.color.grayText2));
            gemText.setTextColor(getResources().getColor(R.color.grayText));
            joinedText.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Opens the gem purchase screen, which NoEnoughDialog also leads to.
        getGem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(SingleGame.this, GemsActivity.class);
                startActivity(in);
            }
        });

        cardToolbarHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SingleGame.this, SingleNews.class);
                intent.putExtra("id", "3107");
                startActivity(intent);
            }
        });

        // First load. When online, onResume issues a second request right after this one, and the
        // canGotoGame flag keeps the two replies from both launching the game.
        getData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity reads any resources, so
        // strings and layouts resolve through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    /**
     * Fetches the game by id and rebuilds the screen from the reply. It also serves as the poll
     * step, so a single call may start a new countdown, queue another poll, or hand off to
     * GameActivity.
     */
    private void getData() {

        viewurl= ServerUrls.URL + "game?gameId="+ id;
        Log.d("viewurl", viewurl );

        // When offline no request is made: the spinner is hidden and a short toast appears. The
        // next attempt comes only from onResume or a queued poll.
        if (cd.isConnectingToInternet()) {

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, viewurl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response);

                    // The spinner is hidden and the content shown before parsing. A reply that
                    // fails to parse therefore still leaves the content layout visible, holding
                    // whatever texts it had.
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    JSONObject jsonObject = null;
                    try {
                        // Only the first element of "content" is read. A missing or empty array
                        // throws JSONException, which the outer catch logs, and every update below
                        // is skipped.
                        jsonObject = response.getJSONArray("content").getJSONObject(0);

                        if ((jsonObject.toString().compareTo("0") == 0)) {
                            Log.d("Nothing", "noth");
                        } else {

                                // gameTitle, gameComment, gameTotalRegistered, gamePrizeTitle,
                                // lifeWithGemsText and gameStatus are read with getString. If any
                                // of them is missing, the exception ends the update at that point.
                                toolbarTitle.setText(jsonObject.getString("gameTitle"));
                                helpText.setText(jsonObject.getString("gameComment"));

                                // Only for "fa" is a unit added after the registered count; other
                                // languages show the bare number.
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                    attends.setText(jsonObject.getString("gameTotalRegistered") + Lang.t(" نفر"," people"));
                                else
                                    attends.setText(jsonObject.getString("gameTotalRegistered"));

                                prizes.setText(jsonObject.getString("gamePrizeTitle"));


                            gemText.setText(jsonObject.getString("lifeWithGemsText"));

                                if(jsonObject.has("sponsorPhoto")) {
                                    sponsorPhoto = jsonObject.getString("sponsorPhoto");
                                }
                                if(jsonObject.has("sponsorName")) {
                                    sponsorName = jsonObject.getString("sponsorName");
                                }
                                if(jsonObject.has("sponsorLink")) {
                                    sponsorLink = jsonObject.getString("sponsorLink");
                                }

                                // For gameType "Gems" the price shows gameGems with the gem icon;
                                // any other type shows a free label and hides the icon. Without
                                // gameType the price text keeps its previous value.
                                if(jsonObject.has("gameType")) {
                                    if(jsonObject.getString("gameType").compareTo("Gems") == 0){
                                        money.setText(""+jsonObject.getString("gameGems"));
                                        gemImage.setVisibility(View.VISIBLE);
                                    }else{
                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                            money.setText(Lang.t("رایگان","Free"));
                                        else
                                            money.setText("Free") ;

                                        gemImage.setVisibility(View.GONE);
                                    }
                                }

                                // The status is compared below by exact, case-sensitive text.
                                gameStatus = jsonObject.getString("gameStatus");

                                if(jsonObject.has("gamePrizeType")){
                                    gamePrizeType = jsonObject.getString("gamePrizeType");
                                }else{
                                    gamePrizeType = "";
                                }

                                if(jsonObject.has("gamePhotoUrl")) {
                                    // Android's org.json returns the text "null" for a JSON null,
                                    // so both a null value and that literal string hide the cover
                                    // card. A missing key leaves the card as it was.
                                    if(jsonObject.getString("gamePhotoUrl").compareTo("null") == 0) {
                                        cardImage.setVisibility(View.GONE);
                                    }else{
                                        cardImage.setVisibility(View.VISIBLE);
                                        Glide.with(getApplicationContext()).load(jsonObject.getString("gamePhotoUrl")).thumbnail(0.7f).into(coverImage);
                                    }
                                }


                            // There are three outcomes. "Opened" may hand a registered user off to
                            // the game, "Started" only says play is underway, and any other status
                            // runs a countdown to gameDate.
                            if(gameStatus.compareTo("Opened") == 0){

                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                    countdown.setText(Lang.t("مسابقه شروع شد.","The contest has started."));
                                else
                                    countdown.setText("Game started");

                                countdown.setTypeface(fatype);
                                subtitle.setVisibility(View.GONE);

                                // userRegistered must be present here: getBoolean throws when it
                                // is missing, which ends parsing before the join button is set up.
                                // An unregistered user at Opened only sees the status text.
                                if (jsonObject.getBoolean("userRegistered")) {
                                    // The first reply that sees Opened sets the flag to 1, so a
                                    // second reply already in flight skips this block and the game
                                    // is launched once.
                                    if(AppController.getInstance().getPrefManger().getCanGotoGame() == 0) {
                                        AppController.getInstance().getPrefManger().setCanGotoGame(1);
                                        // handler is still null if no countdown has finished yet,
                                        // and the try absorbs the resulting exception. When
                                        // handler is set, this drops a poll that is already
                                        // queued.
                                        try {
                                            handler.removeCallbacks(runnable);
                                        } catch (Exception e) {

                                        }
                                        // The extras come from this reply and earlier ones.
                                        // finish() takes this screen off the back stack, so
                                        // leaving the game does not return here.
                                        Intent intent = new Intent(SingleGame.this, GameActivity.class);
                                        Log.d("go", "to game");
                                        intent.putExtra("id", id);
                                        intent.putExtra("gamePrizeType", gamePrizeType);
                                        intent.putExtra("sponsorPhoto", sponsorPhoto);
                                        intent.putExtra("sponsorName", sponsorName);
                                        intent.putExtra("sponsorLink", sponsorLink);
                                        intent.putExtra("prepareGameMessage", "prepareGameMessage");
                                        startActivity(intent);
                                        finish();
                                    }

                                }

                            }else if(gameStatus.compareTo("Started") == 0){

                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                    countdown.setText(Lang.t("مسابقه در حال برگزاری است.","The contest is in progress."));
                                else
                                    countdown.setText("Game is underway.");

                                countdown.setTypeface(fatype);
                                subtitle.setVisibility(View.GONE);
                            }
                            else {
                                try {
                                    Date futureDate = new Date();
                                    Date currentDate = new Date();
                                    Long diff = null;
                                    // jsonObject is assigned twice in this method, so it is not
                                    // effectively final. The timer's anonymous class needs this
                                    // final copy to read userRegistered.
                                    final JSONObject finalJsonObject2 = jsonObject;

                                    // When both strings parse, they are read in UTC and the
                                    // countdown length depends only on server times, not on the
                                    // device clock or time zone.
                                    final SimpleDateFormat format = new SimpleDateFormat(
                                            "yyyy-MM-dd'T'HH:mm:ss");
                                    format.setTimeZone(TimeZone.getTimeZone("UTC"));

                                    try {
                                        // If gameDate fails to parse, serverDate is not parsed
                                        // either; both stay at the device's current time, so diff
                                        // is near zero and the timer finishes at once. If only
                                        // serverDate fails, the countdown is measured from the
                                        // device clock.
                                        futureDate = format.parse(jsonObject.getString("gameDate"));
                                        currentDate = format.parse(jsonObject.getString("serverDate"));

                                    } catch (ParseException e) {

                                        e.printStackTrace();
                                    }
                                    // For example, a gameDate one hour after serverDate gives
                                    // 3,600,000 ms, ticking every 1000 ms. A start time already
                                    // past gives zero or less, and the timer then finishes as soon
                                    // as it is started.
                                    diff = (futureDate.getTime() - currentDate.getTime());

                                    try {
                                        countDownTimer.cancel();
                                    } catch (Exception e) {

                                    }

                                    // Each tick rewrites the countdown text from the remaining
                                    // milliseconds through ToReadableString.
                                    countDownTimer = new CountDownTimer(diff, 1000) {
                                        public void onTick(long millisUntilFinished) {
                                            countdown.setText(ToReadableString(new Period(millisUntilFinished)));
                                        }

                                        // Runs at the start time and uses the reply that was
                                        // current when this timer was built.
                                        public void onFinish() {

                                            try {
                                                if (finalJsonObject2.getBoolean("userRegistered")) {

                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                        countdown.setText(Lang.t("در حال آماده سازی مسابقه...","Preparing the contest…"));
                                                    else
                                                        countdown.setText("Preparing for game...");
                                                    // The smaller size and text font suit a sentence
                                                    // rather than digits.
                                                    subtitle.setVisibility(View.GONE);
                                                    countdown.setTextSize(17);
                                                    countdown.setTypeface(fatype);


                                                    // poll the game state until it opens, at most 8 times
                                                    handler = new Handler();
                                                    // run() is posted once and never reposts itself.
                                                    // Polling goes on only because each getData reply
                                                    // that is still neither Opened nor Started builds a
                                                    // new timer, whose finish posts a fresh runnable.
                                                    runnable = new Runnable() {
                                                        public void run() {
                                                            if (getingData > 7) {
                                                                handler.removeCallbacks(runnable);
                                                            } else {
                                                                getingData++;
                                                                getData();
                                                            }

                                                        }
                                                    };

                                                    // No poll is queued once the hand-off has set the
                                                    // flag to 1. The next getData runs 2000 ms after
                                                    // this finish.
                                                    if(AppController.getInstance().getPrefManger().getCanGotoGame() == 0) {
                                                        handler.postDelayed(runnable, 2000l);
                                                    }

                                                } else {

                                                    // At start time an unregistered user sees a notice,
                                                    // and the join button becomes a reminder toast,
                                                    // replacing the listener set when the reply was
                                                    // parsed.
                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                        countdown.setText(Lang.t("شما در این مسابقه ثبت نام نکردید","You haven't joined this contest"));
                                                    else
                                                        countdown.setText("You did not register for this game");
                                                    subtitle.setVisibility(View.GONE);
                                                    countdown.setTextSize(17);
                                                    countdown.setTypeface(fatype);

                                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                        joinText.setText(Lang.t("شرکت نکردی","Not joined"));

                                                        join.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Toasty.info(getApplicationContext(), Lang.t("تو این مسابقه شرکت نکردی","You haven't joined this contest")).show();
                                                            }
                                                        });
                                                    }
                                                    else {
                                                        joinText.setText("You did not participate");
                                                        join.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Toasty.info(getApplicationContext(), "You did not participate in this game").show();
                                                            }
                                                        });
                                                    }

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    };
                                    // Any exception while building or starting the timer lands in
                                    // the catch below, and the countdown text stays as it was.
                                    countDownTimer.start();
                                }catch (Exception e) {

                                }

                            }

                            // The join button is rebuilt on every reply. Without userRegistered,
                            // the button keeps its previous label and listener.
                            if(jsonObject.has("userRegistered")) {

                                // For a registered user the button only shows a confirmation
                                // toast, and the server's registerText appears below it.
                                if (jsonObject.getBoolean("userRegistered")) {
                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                        joinText.setText(Lang.t("شرکت کردی","Joined"));
                                    else
                                        joinText.setText("You participated");
                                    joinedText.setVisibility(View.VISIBLE);
                                    joinedText.setText(jsonObject.getString("registerText"));
                                    join.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                                Toasty.success(getApplicationContext(), Lang.t("در این مسابقه ثبت نام کردی. سر ساعت شروع تو همین صفحه باش. ","You're in. Be on this page when it starts. ")).show();
                                            else
                                                Toasty.success(getApplicationContext(), "You have registered for this contest. Be on the same page at the start time.").show();
                                        }
                                    });


                                } else {

                                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                        joinText.setText(Lang.t("شرکت میکنم","Join"));
                                    else
                                        joinText.setText("I participate");
                                    joinedText.setVisibility(View.GONE);

                                    // A final copy for the click listener, which reads gameType
                                    // and gameGems when the user taps rather than now.
                                    final JSONObject finalJsonObject = jsonObject;

                                    join.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Gem games check the cached balance first. With 30
                                                // gems and a gameGems of 50 the shortage dialog
                                                // opens and nothing is sent; with 50 or more,
                                                // joinGame posts the registration. Free games go
                                                // straight to joinGame.
                                                if(finalJsonObject.getString("gameType").compareTo("Gems") == 0){
                                                    if(Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) < Integer.parseInt(finalJsonObject.getString("gameGems"))) {
                                                        new NoEnoughDialog(SingleGame.this).show();
                                                    }else{
                                                        joinGame();
                                                    }

                                                }else{
                                                    joinGame();
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load only hides the spinner; earlier texts, listeners and the
                    // content layout's visibility stay as they were.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            })
            {
                @Override
                public Map<String,String> getHeaders() throws AuthFailureError {
                    Map<String,String> headers = new HashMap<>();



                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            progressBar.setVisibility(View.GONE);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();


        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume refreshes the registration state after returning from
        // GemsActivity, SingleNews or GameActivity.
        super.onResume();
        getData();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Posts the registration for id as form parameters with the user token. On success the
     * server's result text appears in RegisterDialog, whose button restarts this activity to
     * reload the page.
     */
    private void joinGame() {

        customProgressDialog= new CustomProgressDialog(SingleGame.this);
        customProgressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerUrls.URL + "game/register/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d("see pred",  response.toString()) ;

                        try {
                            // The dialog is dismissed before parsing, so a malformed body still
                            // closes it.
                            customProgressDialog.dismiss();

                            JSONObject obj = new JSONObject(response);
                            // getString also returns a numeric status as text, so both 200 and
                            // "200" match. Statuses other than 200 show nothing.
                            if(obj.getString("status").compareTo("400") == 0)
                            {
                                // nothing to show for status 400
                            }
                            else if(obj.getString("status").compareTo("200") == 0)
                            {
                                 String res = obj.getJSONObject("content").getString("result");
                                 new RegisterDialog(SingleGame.this, res).show();

                            }


                        }catch (JSONException e){

                            e.printStackTrace();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        customProgressDialog.dismiss();
                        final NetworkResponse response = error.networkResponse;
                        // Only a ServerError with a body is decoded; other failures, such as
                        // timeouts or no connection, just close the progress dialog.
                        if (error instanceof ServerError && response != null) {
                            try {



                                // The body is decoded with the charset named in the response
                                // headers, or UTF-8 if none is given.
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                                Log.d("obbj", obj.getString("status") + " --");


                                // getInt accepts a number or a numeric string. Codes 400 and 409
                                // show the server's status_text as a long warning, and other codes
                                // are only logged.
                                if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                                    Toasty.warning(SingleGame.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                                }


                                Log.d("errorre", res.toString()+ " -");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                // Couldn't properly decode error string
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                    Toasty.warning(SingleGame.this, R.string.errorec, Toast.LENGTH_LONG).show();
                                else
                                    Toasty.warning(SingleGame.this, "error", Toast.LENGTH_LONG).show();
                            }
                        }

                    }
                })
        {
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();

                // Registration always sends the user token, whereas getData sends the general
                // token for users who are not logged in.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // id is null when the intent carried no "id" extra; checkParams turns that into an
                // empty string.
                params.put("gameId", id);

                params = checkParams(params);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Replaces each null value with an empty string in place and returns the same map, so
     * {gameId=null} becomes {gameId=""}. Calling put on an existing key is not a structural change
     * to a HashMap, which is why it is allowed inside the entrySet loop.
     */
    private Map<String, String> checkParams(Map<String, String> map){
        for(Map.Entry<String, String> pairs : map.entrySet()){
            if(pairs.getValue() == null){
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Shows an HTML-formatted message. Both OK and cancel finish this activity and start it again
     * with the same intent, so the game reloads from scratch.
     */
    public void showDialog2(String message) {
        try {
            AlertDialog dialog;

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                dialog = new AlertDialog.Builder(SingleGame.this,R.style.AppCompatAlertDialogStyle2 )
                        .setMessage(Html.fromHtml(message))
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        startActivity(getIntent());

                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                                startActivity(getIntent());
                            }
                        })
                         .show();
            } else {

                dialog = new AlertDialog.Builder(SingleGame.this,R.style.AppCompatAlertDialogStyle2)
                        .setMessage(Html.fromHtml(message))
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        startActivity(getIntent());

                                    }
                                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                                startActivity(getIntent());
                            }
                        })

                         .show();

            }

            // These views exist only after show() has built the dialog, which is why the styling
            // comes after it.
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            Button okButton = (Button) dialog.findViewById(android.R.id.button1);
            Button cancelButton = (Button) dialog.findViewById(android.R.id.button2);
            okButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            cancelButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            okButton.setTextSize(19);
            Typeface face = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
            textView.setTypeface(face);
        } catch (Exception e) {
        }
    }

    /**
     * Formats the time left as an optional day line followed by hh : mm : ss. Period(long) fills
     * only time fields, so hours is the total count and can exceed 24; the day count and hour
     * remainder come from dividing by 24.
     */
    private String ToReadableString(Period period) {

        int hours = period.get(DurationFieldType.hours());
        int minutes = period.getMinutes();
        // Milliseconds are dropped, so with 4,999 ms left the text is "00 : 04".
        int seconds = period.getSeconds();


        // For example, 90,061,000 ms is 25 h 1 m 1 s, so t1 = 1 and t2 = 1. In English, after the
        // trim, the result is "1Day &\n 01 : 01 : 01".
        int t1 = hours/24;
        int t2 = hours%24;
        StringBuilder bldr = new StringBuilder();


        if (t1 > 0) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                bldr.append("  " + t1+ Lang.t(" روز و","d and")+"\n ");
            else
                bldr.append("  " + t1 + "Day &\n ");
        }
        else{
            bldr.append(" ");
        }

        // When no days and no hours remain the hour part is left out entirely, not written as "00".
        // For example, exactly 5 minutes gives "05 : 00".
        if (t2 > 0 || t1 > 0) {
            if(t2 < 10){
                bldr.append("0" + t2 + " : ");
            }else{
                bldr.append(t2 + " : ");
            }

        }


        // Minutes always appear, shown as "00" when zero. For example, 3 h 0 m 7 s gives "03 : 00
        // : 07".
        if (minutes > 0){
            if(minutes < 10){
                bldr.append("0" + minutes + " : ");
            }else{
                bldr.append(minutes + " : ");
            }

        }else{
            bldr.append("00 : ");
        }
        if (seconds > 0) {
            if(seconds < 10){
                bldr.append("0" + seconds);
            }else{
                bldr.append(""+seconds);
            }

        } else {
            // A zero seconds value is written as "00". Its trailing space is removed by
            // the trim below.
            bldr.append("00 ");
        }




        // trim also removes the leading spaces added before the day count or in the branch with no
        // days.
        String travel = bldr.toString().trim();
        if (travel.endsWith(","))
            return travel.substring(0, travel.length() - 1);
        else
            return travel;

    }


    /**
     * Shown when the cached gem balance is below the game's gem cost. "yes" closes it and opens
     * GemsActivity through the enclosing activity, and "no" only closes it. Colors are read from
     * the resources of c, the activity passed in.
     */
    public class NoEnoughDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button yes, no;
        ImageView image;
        String gems;
        Spinner spinner;
        private TextView title, maxprice;
        String titleText, type;
        private ArrayList<String> spinnerArray;
        private boolean darkMode;
        CardView card_dark;
        RelativeLayout top_layout;

        public NoEnoughDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must run before setContentView, which is why it comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_joingame);

            yes = (Button) findViewById(R.id.yes);
            no = (Button) findViewById(R.id.no);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark = (CardView) findViewById(R.id.card_dark);
             top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                image.setImageResource(R.drawable.sad);
                title.setText( Lang.t("جم کافی نداری. برای شرکت تو این مسابقه نیاز به جم های بیشتر هست."
                        ,"Not enough gems. This contest needs more than you have."));
                yes.setText(Lang.t("دریافت جم","Get gems") );
                no.setText(Lang.t("باشه","OK"));
            }
            else {

                image.setImageResource(R.drawable.sad);
                title.setText("You do not have enough Gems. You need more Gems to participate in this game.");
                yes.setText("Get Gems");
                no.setText("Ok");
            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));



            } else {
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }





            // dismiss runs before startActivity so the dialog is not left attached to this window
            // while the gem screen opens.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dismiss();

                    Intent in = new Intent(SingleGame.this, GemsActivity.class);
                    startActivity(in);


                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dismiss();



                }
            });



        }

    }



    /**
     * Shows the server's registration result as its title. Its single button closes the dialog,
     * finishes this activity and starts it again with the same intent, so the page reloads in the
     * registered state.
     */
    public class RegisterDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button yes;
        ImageView image;
        String gems;
        Spinner spinner;
        private TextView title, maxprice;
        String titleText, type;
        private ArrayList<String> spinnerArray;
        private boolean darkMode;
        CardView card_dark;
        RelativeLayout top_layout;

        public RegisterDialog(Activity a, String g) {
            super(a);
            this.c = a;
            // g is the result text shown as the title.
            this.gems = g;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_registergame);

            yes = (Button) findViewById(R.id.yes);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark = (CardView) findViewById(R.id.card_dark);
             top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                title.setText(gems);
                yes.setText(Lang.t("ایول","Nice"));
            }
            else {
                title.setText(gems);
                yes.setText("Ok");
            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));



            } else {
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }





            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dismiss();
                    // finish followed by startActivity(getIntent()) recreates the screen with its
                    // original extras, so getData runs against a fresh instance.
                    finish();
                    startActivity(getIntent());


                }
            });



        }

    }



    /**
     * Asks the user to confirm spending g gems. On yes it compares the cached balance with g,
     * parsing both as integers, and then either shows NoEnoughDialog or calls joinGame.
     */
    public class JoinDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button yes, no;
        ImageView image;
        String gems;
        Spinner spinner;
        private TextView title, maxprice;
        String titleText, type;
        private ArrayList<String> spinnerArray;
        private boolean darkMode;
        CardView card_dark;
        RelativeLayout top_layout;

        public JoinDialog(Activity a, String g) {
            super(a);
            this.c = a;
            this.gems = g;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_joingame);

            yes = (Button) findViewById(R.id.yes);
            no = (Button) findViewById(R.id.no);
            image = (ImageView) findViewById(R.id.image);
            title = (TextView) findViewById(R.id.title);
            card_dark = (CardView) findViewById(R.id.card_dark);
             top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                title.setText(Lang.t("آیا میالید با استفاده از ","Join this contest for ") + gems+ Lang.t(" جم در این مسابقه شرکت کنید.", " gems?"));
                yes.setText(Lang.t("بله","Yes") );
                no.setText(Lang.t("خیر","No"));
            }
            else {
                title.setText("Do you want to submit or edit your predict by using Gems?");
                yes.setText("Yes");
                no.setText("No");
            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));



            } else {
                card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }





            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dismiss();


                    // Only a strictly smaller balance is refused: a balance of 20 against a g of
                    // "25" opens NoEnoughDialog, while a balance of 25 calls joinGame.
                    if(Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) < Integer.parseInt(gems)) {
                        new NoEnoughDialog(SingleGame.this).show();
                    }else{
                        joinGame();
                    }
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    dismiss();



                }
            });



        }

    }
}
