/*
 * Shows one coin's details. onCreate inflates a Persian or English layout based on the saved app
 * language, finds the coin to load from the launching intent, wires the toolbar, and calls
 * gettingCoinDatas when an id source was found. That method sends a GET to the chart-list endpoint
 * and copies the first element of the response's content array into the shared crypto field. It
 * then reveals the tab row and toolbar star and shows the overview fragment in frame_info. Tab
 * taps call styleDetailTabs and replaceFragment2. The star calls setBookmark or deleteBookmark
 * depending on crypto's favourite flag, and each updates that flag and the icon when the server
 * answers status 200.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.fragment.CryptoOverviewFragment;
import app.prinenix.view.fragment.LatestNewsFragment;
import app.prinenix.view.fragment.SarafihaFragment;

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
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.CandleEntry;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one coin. The coin arrives either as a serialized Crypto under "item", or as
 * an id; either way it is fetched from the server, the serialized coin by its short name. The id
 * comes from the "id" extra or from the deep link data.
 */
public class SingleCryptoNew extends AppCompatActivity {

    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<Float> priceList = new ArrayList<>();
    private ArrayList<CandleEntry> candleList = new ArrayList<>();
    CandleStickChart candleStickChart;
    double exchangeRate;
    DecimalFormat df2, df0;
    DecimalFormat df;
    /**
     * Server lookup key for the coin, appended to the chart-list query. It stays empty when the
     * intent carries no "item", no "id" and no link data.
     */
    private String cryptoId = "";
    /**
     * Coin shown on screen. onCreate replaces it with a fresh instance before the fetch, and the
     * response fills it in. The tab listeners, the star listener and both bookmark requests read
     * it later, so they see the values parsed from the server.
     */
    Crypto crypto;
    /**
     * Groups the integer part in threes with the default locale's grouping symbol, so 1234567
     * formats as 1,234,567 in an English locale, with no fraction digits.
     */
    private DecimalFormat mFormat;
    public static int pageNum = 4;
    CardView changeCard;
    public static int versioncode;
    ImageView change;
    Typeface typeBold, typeMed;
    TextView headline, body, coinName, highText, volText, mcapText, rankText, lowText, statsText, predictText, reportText;
    TextView allChart;
    public LinearLayout hourlyLayout;
    TextView dayChart, weekChart, monthChart, yearChart, usdText;
    TextView hourlyTitle, change24, change7, change1, priceNow, toman, dailyText;
    ImageView adImage;
    Button cta;
    LinearLayout toggleChartLayout;
    ImageView toggleImage, coingecko;
    LinearLayout statsLayout, predictLayout, reportsLayout, refreshLayout, proLayout;
    View reportsLine;
    public static BottomBar bottomBar;
    Resources res;
    FrameLayout framePredict;

    /**
     * Loading animation. It is hidden when the coin fetch answers, whether or not the answer has
     * content, and when the fetch fails.
     */
    private LottieAnimationView progressBar;
    Configuration newConfig;
    private String ver;
    private String olduser;
    Locale locale;
    private boolean isLogin, isShowNative;
    private AdView mAdView;
    NestedScrollView content;
    LinearLayout desc, overview, news, exchanges;
    TextView overviewText, descText, newsText, exchangesText;
    View overviewLine, descLine, newsLine, exchangesLine;
    /**
     * Row that holds the detail tabs. It is made visible only after a fetch response with a
     * non-empty content array, and styleDetailTabs repaints its background for light or dark mode.
     */
    public LinearLayout buttonLayout;
    Typeface fatype;
    private LinearLayout addAd;
    FloatingActionButton fab;
    private FragmentManager fragmentManager;
    public static Fragment fragment;
    /**
     * Written by exchangeCoins and exchangeCoinsUsd: the parsed USD price of the coin and the last
     * converted value.
     */
    double firstCoinPrice, secondCoinPrice;
    double result;
    EditText coinAmount, usdAmount;
    CardView cardAd;
    CardView card_info;
    LinearLayout usdAmountLayout, coinAmountLayout;
    Date date;
    SimpleDateFormat sdf;
    String formattedDate;

    boolean isWeekChart;
    boolean isMonthChart;
    boolean isYearChart;
    boolean isAllChart;
    boolean isDayChart;
    ConnectionDetector cd;
    String cryptoCurrency;
    LinearLayout main_container;

    private TextView toolbarTitle;
    private ImageView toolbarIcon;
    public LinearLayout hourlypredict;
    /**
     * toolbarFav is the favourite star. It appears after the fetch, its icon follows crypto's
     * favourite flag, and it is made unclickable while a bookmark request is pending.
     */
    public ImageView toolbarBack,toolbarFav;
    private Toolbar mToolbar;
    public static Spinner toolbarSpinner;
    private ArrayList<String> spinnerArray;


    private LineChart mChart;
    ProgressBar chartProgress;

    boolean coinChanging = false;
    boolean usdChanging = false, isCandleChart = false, isLineChart = true;

    /**
     * Set in onCreate when any source for the coin is found. This flag alone decides whether a
     * Crypto is created and the fetch is started.
     */
    private boolean gettingCoinData;
    private Location location;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Every findViewById below runs after setContentView and looks in whichever layout was
     * inflated. Both layouts are therefore expected to define the ids used here, because several
     * results are dereferenced without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the exact value "fa" selects the Persian layout. Any other stored language,
        // including an empty one, gets the English layout.
        String lang = AppController.getInstance().getPrefManger().getAppLang();
        if (lang.compareTo("fa") == 0) {
            setContentView(R.layout.activity_singlecrypto_new);
        } else {
            setContentView(R.layout.activity_singlecrypto_en);
        }

        Bundle bundle = getIntent().getExtras();
        // Logs the "id" extra. For an intent that carries only "item", this logs null.
        Log.e("extrascrypt", (bundle != null ? bundle.getString("id") : null) + " ---");
        // With no extras, the id is taken from the link data when present. With neither,
        // gettingCoinData stays false, crypto stays null, and nothing is fetched.
        if (bundle != null) {
            // A serialized coin only supplies its short name here. The object itself is discarded
            // when a fresh Crypto is created before the fetch.
            if (bundle.get("item") != null) {
                crypto = (Crypto) getIntent().getSerializableExtra("item");
                cryptoId = crypto.getShortName();
                gettingCoinData = true;
            } else if (bundle.get("id") != null) {
                cryptoId = bundle.getString("id");
                gettingCoinData = true;
            } else {
                // Extras exist but hold neither "item" nor "id", so the coin key comes from the
                // intent's data URI.
                gettingCoinData = true;
                Uri appLinkData = getIntent().getData();
                Log.d("data", appLinkData.toString());
                String[] parts = appLinkData.toString().split("//");
                cryptoId = parts[1];
            }
        } else if (getIntent().getData() != null) {
            gettingCoinData = true;
            String[] parts = getIntent().getData().toString().split("//");
            cryptoId = parts[1];
        }


        overview = (LinearLayout) findViewById(R.id.overview);
        news = (LinearLayout) findViewById(R.id.news);
        desc = (LinearLayout) findViewById(R.id.desc);
        exchanges = findViewById(R.id.exchanges);

        overviewText = (TextView) findViewById(R.id.overviewText);
        newsText = (TextView) findViewById(R.id.newsText);
        descText = (TextView) findViewById(R.id.descText);
        exchangesText = findViewById(R.id.exchangesText);

        overviewLine = findViewById(R.id.overviewLine);
        newsLine = findViewById(R.id.newsLine);
        descLine = findViewById(R.id.descLine);
        exchangesLine = findViewById(R.id.exchangesLine);


        progressBar = findViewById(R.id.progressBar);

        // fatype is kept in a field, and the bold face is applied only to the four tab labels.
        // Both fonts are read from the app's assets folder.
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        Typeface typeIsans = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");


        mFormat = new DecimalFormat("###,###");

        exchangesText.setTypeface(typeIsans);
        newsText.setTypeface(typeIsans);
        descText.setTypeface(typeIsans);
        overviewText.setTypeface(typeIsans);



        // The back button, star, icon, title and spinner are searched inside the toolbar view
        // rather than the whole layout.
        mToolbar = findViewById(R.id.toolbar);
        toolbarBack= mToolbar.findViewById(R.id.toolbar_back);
        toolbarFav= mToolbar.findViewById(R.id.toolbar_fav);
        toolbarIcon= mToolbar.findViewById(R.id.toolbar_icon);
        toolbarTitle= mToolbar.findViewById(R.id.toolbar_title);
        toolbarSpinner=mToolbar.findViewById(R.id.spinner);
        buttonLayout=findViewById(R.id.buttonLayout);
        // The back arrow just closes this activity and returns to whatever launched it.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The fresh Crypto starts empty. Any field the response does not set keeps the Crypto
        // default, even if the launching intent carried a value for it.
        if (gettingCoinData) {
            crypto=new Crypto();
            gettingCoinDatas();
        }

    }
    /**
     * Fetches one coin and builds the screen from it. For cryptoId "btc", the URL becomes
     * ServerUrls.URL + "chart-list?sort=rank-asc&coin=btc". The id is appended as-is, without URL
     * encoding.
     */
    private void gettingCoinDatas() {

        String url = ServerUrls.URL + "chart-list?sort=rank-asc&coin=" + cryptoId;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("seecoindata", response.toString());
                        // hide the progress dialog
                        progressBar.setVisibility(View.GONE);
                        // A response whose text is exactly "[{}]" is skipped without parsing. In
                        // that case only the progress animation changes.
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {

                                // getJSONArray throws if "content" is missing or not an array. The
                                // outer catch takes that exception, so nothing below runs and the
                                // screen keeps its initial state.
                                JSONArray conts = response.getJSONArray("content");
                                // An empty content array leaves the tabs and star as the layout
                                // defined them. Nothing else happens after the progress animation
                                // is hidden.
                                if (conts.length() > 0) {

                                    try {
                                        // Only the first element is used. The query asks for one
                                        // coin, sorted by rank ascending.
                                        JSONObject c = conts.getJSONObject(0);

                                        // Each getString here needs its key present. A missing key
                                        // throws into the inner catch, so fields set before it
                                        // keep their new values and later ones keep their
                                        // defaults. The UI wiring after the catch still runs with
                                        // that partly filled coin.
                                        crypto.setShortName(c.getString("short_name"));
                                        crypto.setRank(c.getString("rank"));
                                        crypto.setSymbol(c.getString("symbol"));
                                        crypto.setIcon(c.getString("image"));
                                        crypto.setName(c.getString("name"));
                                        crypto.setSupply(c.getString("circulatingSupply"));
                                        // Missing supply limits are stored as the literal text
                                        // "null" rather than a Java null. Code that shows them has
                                        // to check for that text.
                                        crypto.setTotalSupply(c.optString("totalSupply", "null"));
                                        crypto.setMaxSupply(c.optString("maxSupply", "null"));

                                        crypto.setMarketCapUsd(c.getString("marketCapUsd"));
                                        crypto.setMarketCapBtc(c.getString("marketCapBtc"));
                                        crypto.setMarketCapEth(c.getString("marketCapEth"));

                                        crypto.setVolumeUsd24Hr(c.getString("volumeUsd24Hr"));
                                        crypto.setVolumeBtc24Hr(c.getString("volumeBtc24Hr"));
                                        crypto.setVolumeEth24Hr(c.getString("volumeEth24Hr"));

                                        crypto.setPriceUsd(c.getString("priceUsd"));
                                        crypto.setPriceBtc(c.getString("priceBtc"));
                                        crypto.setPriceEth(c.getString("priceEth"));

                                        crypto.setHigh24hUsd(c.getString("high24hUsd"));
                                        crypto.setHigh24hBtc(c.getString("high24hBtc"));
                                        crypto.setHigh24hEth(c.getString("high24hEth"));

                                        crypto.setLow24hUsd(c.getString("low24hUsd"));
                                        crypto.setLow24hBtc(c.getString("low24hBtc"));
                                        crypto.setLow24hEth(c.getString("low24hEth"));

                                        crypto.setChangePercent24HrUsd(c.getString("changePercent24HrUsd"));
                                        crypto.setChangePercent24HrBtc(c.getString("changePercent24HrBtc"));
                                        crypto.setChangePercent24HrEth(c.getString("changePercent24HrEth"));

                                        crypto.setChangePercent1HrUsd(c.getString("changePercent1HrUsd"));
                                        crypto.setChangePercent1HrBtc(c.getString("changePercent1HrBtc"));
                                        crypto.setChangePercent1HrEth(c.getString("changePercent1HrEth"));

                                        crypto.setChangePercent7dUsd(c.getString("changePercent7dUsd"));
                                        crypto.setChangePercent7dBtc(c.getString("changePercent7dBtc"));
                                        crypto.setChangePercent7dEth(c.getString("changePercent7dEth"));

                                        crypto.setAth(c.getString("ath"));
                                        crypto.setAthDate(c.getString("athDate"));
                                        crypto.setAthChangePercentage(c.getString("athChangePercentage"));
                                        crypto.setAtl(c.getString("atl"));
                                        crypto.setAtlDate(c.getString("atlDate"));
                                        crypto.setAtlChangePercentage(c.getString("atlChangePercentage"));
                                        // An isBookmarked value of 0 clears the favourite flag and
                                        // any other integer sets it. When the key is absent, the
                                        // flag keeps the Crypto default.
                                        if (c.has("users__bookmarks.isBookmarked")) {
                                            if (c.getInt("users__bookmarks.isBookmarked") == 0) {
                                                crypto.setIsFavorite(false);
                                            } else {
                                                crypto.setIsFavorite(true);
                                            }
                                        }
                                        if (c.has("website")) {
                                            crypto.setWebsite(c.getString("website"));
                                        }
                                        if (c.has("twitter")) {
                                            crypto.setTwitter(c.getString("twitter"));
                                        }
                                        if (c.has("telegram")) {
                                            crypto.setTelegram(c.getString("telegram"));
                                        }
                                        if (c.has("whitePaper")) {
                                            crypto.setWhitepaper(c.getString("whitePaper"));
                                        }
                                        // The server keys map to setters with different names:
                                        // isSelectedForVote sets predictable, isPredictable sets
                                        // timeToPredict and isUserVoted sets votedAleardy. Each is
                                        // applied only when its key is present.
                                        if (c.has("isSelectedForVote")) {
                                            crypto.setPredictable(c.getBoolean("isSelectedForVote"));
                                        }
                                        if (c.has("isPredictable")) {
                                            crypto.setTimeToPredict(c.getBoolean("isPredictable"));
                                        }
                                        if (c.has("isUserVoted")) {
                                            crypto.setVotedAleardy(c.getBoolean("isUserVoted"));
                                        }
                                        if (c.has("isHourlyPredictable")) {
                                            crypto.setHourlyPredictable(c.getBoolean("isHourlyPredictable"));
                                        }
                                        if (c.has("isSelectedForHourlyVote")) {
                                            crypto.setSelectedForHourlyVote(c.getBoolean("isSelectedForHourlyVote"));
                                        }
                                        if (c.has("isUserHourlyVoted")) {
                                            crypto.setUserHourlyVoted(c.getBoolean("isUserHourlyVoted"));
                                        }
                                        if (c.has("currentHourlyVote")) {
                                            crypto.setCurrentHourlyVote(c.getString("currentHourlyVote"));
                                        }
                                        if (c.has("tradingviewSymbol")) {
                                            crypto.setTradingviewSymbol(c.getString("tradingviewSymbol"));
                                        }
                                        // An absent description becomes the text "null". The
                                        // visibility check below treats that the same as an empty
                                        // string and hides the description tab.
                                        if (c.has("descriptionFa")) {
                                            crypto.setDescriptionFa(c.getString("descriptionFa"));
                                        } else {
                                            crypto.setDescriptionFa("null");
                                        }
                                        if (c.has("descriptionEn")) {
                                            crypto.setDescriptionEn(c.getString("descriptionEn"));
                                        } else {
                                            crypto.setDescriptionEn("null");
                                        }
                                        // When the server omits this flag it counts as false,
                                        // which keeps the exchanges tab hidden.
                                        if(c.has("isPriceListedInExchange")){
                                            crypto.setPriceListedInExchange(c.getBoolean("isPriceListedInExchange"));
                                        }else {
                                            crypto.setPriceListedInExchange(false);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // This runs even when parsing stopped early in the inner
                                    // catch, so the tabs and star appear with whatever fields were
                                    // read.
                                    buttonLayout.setVisibility(View.VISIBLE);
                                    toolbarFav.setVisibility(View.VISIBLE);
                                    toolbarIcon.setVisibility(View.VISIBLE);
                                    // Glide first shows a version of the icon at 70% of the target
                                    // size, then the full image. It uses the application context,
                                    // so the load is not tied to this activity's lifecycle.
                                    Glide.with(getApplicationContext())
                                            .load(crypto.getIcon())
                                            .thumbnail(0.7f)
                                            .into(toolbarIcon);
                                    toolbarTitle.setText(crypto.getName());
                                    // The star's icon is chosen only for a logged-in user. A guest
                                    // sees the icon from the layout.
                                    if(AppController.getInstance().getPrefManger().getLogin()){
                                        if (crypto.getIsFavorite()){
                                            toolbarFav.setImageResource(R.drawable.star_selected);
                                        }else{
                                            toolbarFav.setImageResource(R.drawable.star_white);
                                        }
                                    }
                                    // The favourite flag is read at tap time, not when the
                                    // listener is created. The star therefore follows the changes
                                    // that setBookmark and deleteBookmark make to crypto.
                                    toolbarFav.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(AppController.getInstance().getPrefManger().getLogin()){
                                                if (crypto.getIsFavorite()){
                                                    deleteBookmark(ServerUrls.URL + "users/remove-coin-bookmark/");
                                                }else{
                                                    setBookmark(ServerUrls.URL + "users/coin-bookmark/");
                                                }
                                            }else{
                                                LoginDialog loginDialog = new LoginDialog(SingleCryptoNew.this);
                                                loginDialog.show();
                                            }

                                        }
                                    });

                                    // Overview is the tab that opens first, and its fragment
                                    // receives the parsed coin.
                                    replaceFragment2(CryptoOverviewFragment.newInstance(crypto));
                                    styleDetailTabs("overview");
                                    overview.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            styleDetailTabs("overview");
                                            replaceFragment2(CryptoOverviewFragment.newInstance(crypto));
                                        }
                                    });
                                    news.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            styleDetailTabs("news");
                                            replaceFragment2(LatestNewsFragment.newInstance(crypto.getSymbol(), crypto.getName()));
                                        }
                                    });
                                    // The exchanges tab needs both the Persian language and
                                    // isPriceListedInExchange true. In English it is always
                                    // hidden.
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                                        if (crypto.isPriceListedInExchange()) {
                                            exchanges.setVisibility(View.VISIBLE);
                                        } else {
                                            exchanges.setVisibility(View.GONE);
                                        }
                                    }else{
                                        exchanges.setVisibility(View.GONE);
                                    }
                                    // The description checked depends on the language, so a coin
                                    // with only an English text shows no description tab in
                                    // Persian, and the reverse.
                                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
                                        if (crypto.getDescriptionFa().compareTo("") == 0 || crypto.getDescriptionFa().compareTo("null") == 0) {
                                            desc.setVisibility(View.GONE);
                                        } else {
                                            desc.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        if (crypto.getDescriptionEn().compareTo("") == 0 || crypto.getDescriptionEn().compareTo("null") == 0) {
                                            desc.setVisibility(View.GONE);
                                        } else {
                                            desc.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // The description tab marks itself active and loads a new
                                    // CryptoOverviewFragment built from the same coin.
                                    desc.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            styleDetailTabs("desc");
                                            replaceFragment2(CryptoOverviewFragment.newInstance(crypto));
                                        }
                                    });
                                    // The exchanges fragment receives only the coin's display
                                    // name, not the whole Crypto.
                                    exchanges.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            styleDetailTabs("exchanges");
                                            replaceFragment2(SarafihaFragment.newInstance(crypto.getName()));
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            // A failed fetch only hides the progress animation. There is no message or retry, and
            // the tabs and star stay as the layout set them.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                // hide the progress dialog
                progressBar.setVisibility(View.GONE);

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A logged-in user sends their user token, and anyone else sends the other token
                // stored in preferences. Both go out as a Bearer Authorization header, with the
                // app language in a "local" header.
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params = checkParams(params);
                return params;
            }

        };
        // The request goes onto the app-wide Volley queue. Volley delivers both listeners on the
        // main thread, which lets them touch views directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);



    }

    /**
     * Converts a coin amount to dollars and tomans. Example: amount 2 with priceUsd "30000.5"
     * gives result 60001, which formats as "60,001" and becomes "60001" once commas are stripped.
     * With a dollar price of 50000 from preferences, the toman line shows 3000050000 formatted by
     * df0. Any exception, such as an unparsable price, is swallowed, leaving the fields partly
     * updated.
     */
    public void exchangeCoins(double amount, Crypto tickerModel) {
        try {
            firstCoinPrice = Double.parseDouble(tickerModel.getPriceUsd());
            result = amount * firstCoinPrice;
            DecimalFormat f = new DecimalFormat();
            f.setMaximumFractionDigits(3);
            String retValue = f.format(result);
            // Commas are stripped so the amount field holds a bare number that can be parsed
            // again. Up to three fraction digits remain.
            retValue = retValue.replace(",", "");
            usdAmount.setText(retValue);
            double toManDollar = result * AppController.getInstance().getPrefManger().getDollarPrice();
            toman.setText(df0.format(toManDollar) + Lang.t(" تومان"," IRT"));
        } catch (Exception e) {

        }
    }
    /**
     * Inverse of exchangeCoins: a dollar amount becomes a coin count. Example: 100 at a priceUsd
     * of "25000" gives 0.004, shown as "0.004". The toman line here multiplies the dollar amount
     * itself by the stored dollar price, not the result.
     */
    public void exchangeCoinsUsd(double amount, Crypto tickerModel) {
        try {
            firstCoinPrice = Double.parseDouble(tickerModel.getPriceUsd());
            result = amount / firstCoinPrice;
            DecimalFormat f = new DecimalFormat();
            f.setMaximumFractionDigits(3);
            String retValue = f.format(result);
            retValue = retValue.replace(",", "");
            coinAmount.setText(retValue);
            double toManDollar = amount * AppController.getInstance().getPrefManger().getDollarPrice();
            toman.setText(df0.format(toManDollar) + Lang.t(" تومان"," IRT"));
        } catch (Exception e) {

        }
    }



    /**
     * Adds the coin to the user's favourites. The star is made unclickable while the request is in
     * flight, so repeated taps cannot send duplicate requests. It becomes clickable again once the
     * request completes or fails.
     */
    public void setBookmark(final String url) {
        toolbarFav.setClickable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                // The star is re-enabled before the body is parsed, so a malformed body cannot
                // leave it disabled.
                toolbarFav.setClickable(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Status is compared as text. "400" shows a failure toast and "200" marks the
                    // coin as favourite. Any other status changes nothing, and a missing status
                    // key throws into the catch.
                    if (jObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleCryptoNew.this, R.string.notDone, Toast.LENGTH_LONG).show();
                    } else {
                        if (jObj.getString("status").compareTo("200") == 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                Toasty.success(getApplicationContext(), R.string.addToFav).show();
                            } else {
                                Toasty.success(getApplicationContext(), "This coin added to your favorite list successfully.").show();
                            }
                            toolbarFav.setImageResource(R.drawable.star_selected);
                            crypto.setIsFavorite(true);
                        }
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                toolbarFav.setClickable(true);
                NetworkResponse response = error.networkResponse;
                // For server errors with a body, the body is decoded using the charset from the
                // response headers, falling back to UTF-8, and only logged. Every failure then
                // shows the same error toast.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SingleCryptoNew.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // This always sends the user token. In this activity the star only calls
                // setBookmark when the user is logged in.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The coin is identified by its short name from the parsed Crypto. checkParams
                // turns a null short name into an empty string before sending.
                params.put("coin", crypto.getShortName());
                params = checkParams(params);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Mirror of setBookmark for removal. It posts the same coin parameter to the remove endpoint,
     * keeps the star disabled until the request ends, and on status 200 restores the white star
     * and clears the favourite flag.
     */
    public void deleteBookmark(final String url) {
        toolbarFav.setClickable(false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see delete", response.toString());
                toolbarFav.setClickable(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(SingleCryptoNew.this, R.string.notDone, Toast.LENGTH_LONG).show();
                    } else {
                        if (jObj.getString("status").compareTo("200") == 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                Toasty.success(getApplicationContext(), R.string.removeFromFav).show();
                            } else {
                                Toasty.success(getApplicationContext(), "This coin deleted from your favorite list successfully").show();
                            }
                            toolbarFav.setImageResource(R.drawable.star_white);
                            // Clearing the flag here makes the next tap on the star call
                            // setBookmark again.
                            crypto.setIsFavorite(false);
                        }
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                toolbarFav.setClickable(true);
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        Log.d("errorre", res + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(SingleCryptoNew.this, R.string.errorec, Toast.LENGTH_LONG).show();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("coin", crypto.getShortName());
                // Logs the short name being removed, with a trailing dash so an empty value is
                // visible in the log.
                Log.d("coin d", crypto.getShortName() + "-");
                params = checkParams(params);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Replaces every null value with an empty string in place and returns the same map. For
     * example, {coin=null} becomes {coin=""}. Calling put on a key that already exists does not
     * change the structure of a HashMap, so it does not break the running iteration.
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
     * Swaps the fragment in frame_container. commitAllowingStateLoss lets the swap go through even
     * after the activity state has been saved, and any exception is swallowed.
     */
    public void replaceFragment(Fragment fragment){
        try {
            FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
            fr.replace(R.id.frame_container, fragment);
            fr.commitAllowingStateLoss();
        }
        catch (Exception e) {

        }

    }

    /**
     * Paints one tab as active and the other three as inactive. A name matching none of
     * "overview", "news", "exchanges" and "desc" leaves all four inactive. Dark mode picks the
     * inactive text color and the row background, and the active color is the brand color in both
     * modes.
     */
    private void styleDetailTabs(String active) {
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        int activeColor = getResources().getColor(R.color.ds_brand);
        int inactiveColor = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);

        if (buttonLayout != null) {
            buttonLayout.setBackgroundColor(getResources().getColor(dark ? R.color.ds_surface : R.color.ds_cream));
        }

        // Each call clears the tab's background and sets its label and underline. Running all four
        // every time means the previous active tab is reset without tracking which one it was.
        applyDetailTab(overview, overviewText, overviewLine, activeColor, inactiveColor, "overview".equals(active));
        applyDetailTab(news, newsText, newsLine, activeColor, inactiveColor, "news".equals(active));
        applyDetailTab(exchanges, exchangesText, exchangesLine, activeColor, inactiveColor, "exchanges".equals(active));
        applyDetailTab(desc, descText, descLine, activeColor, inactiveColor, "desc".equals(active));
    }

    /**
     * Every view argument may be null and is then skipped, so a layout without one of these views
     * does not crash.
     */
    private void applyDetailTab(LinearLayout row, TextView label, View underline, int activeColor, int inactiveColor, boolean active) {
        if (row != null) {
            // Removing the drawable before setting a transparent color clears any pressed or
            // shaped background the layout gave the row.
            row.setBackground(null);
            row.setBackgroundColor(Color.TRANSPARENT);
        }
        if (label != null) {
            label.setTextColor(active ? activeColor : inactiveColor);
            // Keeps the label's current font family and only switches the style between bold and
            // normal.
            label.setTypeface(label.getTypeface(), active ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
        if (underline != null) {
            underline.setBackgroundResource(R.drawable.ds_tab_underline);
            // INVISIBLE keeps the underline's space in the layout, so the row height does not
            // shift when another tab becomes active.
            underline.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Same as replaceFragment but targets frame_info, the container under the detail tabs. All tab
     * switches in this activity go through this method.
     */
    public void replaceFragment2(Fragment fragment){
        try {
            FragmentTransaction fr = getSupportFragmentManager().beginTransaction();
            fr.replace(R.id.frame_info, fragment);
            fr.commitAllowingStateLoss();
        }
        catch (Exception e) {

        }

    }

    /**
     * The base context is replaced with the one returned by LocaleHelper.wrapForActivity before
     * the activity is set up. Resources and strings looked up by this activity then come from that
     * context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }
    /**
     * Ties a Unity banner's load result to the visibility of the container passed in: shown when
     * the banner loads, hidden when it fails. Click, leave-application and shown events do
     * nothing.
     */
    private class UnityBannerListener implements BannerView.IListener {
        LinearLayout adLinear;

        public UnityBannerListener(LinearLayout adLinear) {
            this.adLinear = adLinear;
        }

        @Override
        public void onBannerLoaded(BannerView bannerView) {
            adLinear.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            // Logs the banner's error message before hiding the container, so a failed banner
            // takes up no space.
            Log.d("SupportTest", "Banner Error " + bannerErrorInfo.errorMessage);
            adLinear.setVisibility(View.GONE);
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    }
}
