/*
 * Builds the overview screen for one coin, passed in the arguments. onCreateView binds the views
 * and decides which link, league, category, supply and all-time rows show, then calls
 * setCoinDatas. That method wires the prediction entries, the ad slot, the coin/usd converter, the
 * chart tabs and a quote-currency listener that rewrites the figures and calls refreshChart.
 * getDataNew fetches line or candle history for setData or setDataCandle, and their price bounds
 * drive the range bar in updateRange24. While the fragment is resumed, a main-thread handler polls
 * refreshPriceLive every 11 seconds. cryptoCurrency, the df formatters and the chart flags are
 * shared, so whichever path wrote last sets them.
 */
package app.prinenix.view.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.dialog.CustomProgressDialog;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.CandleEntry;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.roughike.bottombar.BottomBar;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.helper.Ltr;
import app.prinenix.view.preview.FuturesAuthGate;
import java.util.TimeZone;
import org.joda.time.DateTime;
import org.joda.time.Instant;
import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.CategoryCoinsActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import android.widget.FrameLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.TapsellAds;
import app.prinenix.view.activity.SingleDailyCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dailyprediction.DailyPredictionListActivity;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.pulse.MarketPulseActivity;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.vungle.warren.AdConfig;
import com.vungle.warren.BannerAdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import android.widget.Toast;
import androidx.fragment.app.FragmentTransaction;
import app.prinenix.view.activity.TradingViewActivity;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import es.dmoral.toasty.Toasty;
import java.io.UnsupportedEncodingException;
import org.json.JSONException;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.XYCandleMarkerView;
import app.prinenix.helper.XYMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Overview tab for one coin: price hero, charts, stats, all-time high/low, links and the league
 * entry. It reads a Crypto from its arguments and lays out a single screen with no paging.
 * <p>
 * Shows one coin's price history as a line or candle chart, using CoinGecko's market_chart and
 * ohlc endpoints. It also converts between coin, usd and toman amounts.
 */
public class CryptoOverviewFragment extends Fragment {

    /**
     * Used both for the first post in startLivePriceRefresh and for every repost in the runnable.
     * The first live refresh therefore happens 11 seconds after onResume, not at once. Each later
     * refresh is queued 11 seconds after the previous one was queued, whatever the network latency
     * of the earlier request.
     */
    private static final long LIVE_PRICE_REFRESH_INTERVAL_MS = 11_000L;

    public static Fragment fragment;

    Configuration newConfig;

    public static BottomBar bottomBar;

    /**
     * Static, so every instance writes the same slot. When two overview fragments have created
     * views, it holds the layout of whichever ran onCreateView last.
     */
    public static LinearLayout buttonLayout ;

    public static int versioncode;

    /**
     * The coin on screen, read from the "crypto" argument in onCreateView. updateLiveUsdPrice
     * writes the polled usd price back into it. Later converter input, range bar updates and quote
     * rebinding therefore use the refreshed price rather than the one given to newInstance.
     */
    Crypto crypto;

    TextView name;
    TextView headline;
    TextView coinName;

    TextView symbol;
    TextView rank;
    TextView change24;
    TextView change7;

    TextView buyText;
    LinearLayout buyLayout;

    /**
     * Scratch values reused by the chart-response loops in getDataNew. Each point replaces the
     * pattern, the Date and the formatted label, so these only mean something inside one loop
     * iteration.
     */
    SimpleDateFormat sdf;
    String formattedDate;

    /**
     * Written by exchangeCoins and exchangeCoinsUsd on every call. firstCoinPrice holds the usd
     * price parsed at that moment. result holds the last converted amount: coin to usd or usd to
     * coin, depending on which method ran last.
     */
    double firstCoinPrice;
    double secondCoinPrice;
    double exchangeRate;
    double result;

    /**
     * Current quote currency code: "usd", "btc", "eth" or "irr". setCoinDatas starts it at "usd"
     * and the spinner listener replaces it. getDataNew sends it as the vs_currency of the chart
     * request, except that "irr" is fetched as usd. The axis formatters and currencyPrefixFor pick
     * their symbol from it.
     */
    String cryptoCurrency;

    private boolean isLogin ;

    ImageView change;
    LinearLayout change1layout;
    LinearLayout change2layout;

    Date date;

    public LinearLayout dailypredict ;

    LinearLayout  leagueTransaction;

    public LinearLayout hourlyLayout;

    Button cta;

    ImageView adImage ;
    CardView cardAd;

    private TextView vol24;
    private TextView tvl;
    private TextView high24Text;
    private TextView low24Text;

    TextView ath;

    TextView athText;
    TextView atlText;

    private TextView year;

    TextView nameText;
    TextView symbolText;

    public LinearLayout hourlypredict;
    LinearLayout refreshLayout;

    private AdView mAdView;

    LinearLayout linear_container;

    TextView dayChart ;
    TextView weekChart ;
    TextView monthChart ;
    TextView yearChart ;
    TextView allChart ;

    EditText usdAmount ;
    EditText coinAmount ;
    TextView usdText;

    private String ver;

    FloatingActionButton fab;

    /**
     * Records which chart range tab was last tapped. Each tab click sets its own flag and clears
     * the other four.
     * <p>
     * Only isCandleChart and isLineChart are set explicitly, and the range flags start false. With
     * no range flag set, refreshChart falls back to the 1-day range.
     */
    boolean isDayChart;
    boolean isWeekChart;
    boolean isMonthChart;
    boolean isYearChart;
    boolean isAllChart;

    Typeface typeBold ;
    Typeface typeMed ;
    Typeface fatype ;
    Resources res;
    /**
     * Shared number formatters. df2 keeps two fraction digits for percentages. df and df0 are
     * reconfigured in place by the all-time block, the quote listener and the chart axis
     * formatters, so their digit limits at any moment are whatever the last writer set. Code that
     * needs a fixed precision builds its own DecimalFormat instead, as updateLiveUsdPrice,
     * formatChartValue and the exchange methods do.
     */
    DecimalFormat df;
    DecimalFormat df2;
    DecimalFormat df0;

    private CustomProgressDialog pDialog;

    // Min/max of the currently shown chart data; null until the chart has loaded.
    Float chartRangeHigh , chartRangeLow ;

    /**
     * Days string of the last chart request: "1", "7", "30", "365" or "max". getDataNew writes it
     * first thing. updateRange24 reads it to choose the label above the range bar, so the label
     * always names the period last requested, even before its data arrives.
     */
    String chartRangeDays= "1";
    /**
     * Set only around the direct first call of the quote listener in setCoinDatas, where it makes
     * refreshChart return before requesting chart data. setCoinDatas then asks for the 1-day chart
     * itself, so that initial binding starts no second request.
     */
    private boolean suppressChartRefresh = false;

    public static int pageNum = 4;
    private ViewPager viewPager;
    private Toolbar mToolbar;
    private String olduser;
    /**
     * Direction of the most recent change pill, with zero counting as up. It starts true before
     * any pill is drawn. It is handed, together with the price and percent texts, to the host's
     * setToolbarPriceCompact by both the scroll listener and updateLiveUsdPrice.
     */
    boolean lastChangeUp = true;

    /**
     * Bound to the main looper, so the runnable's view updates and request queuing run on the UI
     * thread. Both start and stop clear it by removing this single runnable, which keeps at most
     * one tick pending.
     */
    private final Handler livePriceHandler = new Handler(Looper.getMainLooper());
    // Refreshes the price and re-posts itself while live refresh is running
    private final Runnable livePriceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs the request first and only then reposts itself. The chain goes on until
            // removeCallbacks in stopLivePriceRefresh drops the pending post. A failed request
            // does not stop later ticks, because scheduling never waits for the response.
            refreshPriceLive();
            livePriceHandler.postDelayed(this, LIVE_PRICE_REFRESH_INTERVAL_MS);
        }
    };

    // Crypto chart
    private ArrayList<String> timeList = new ArrayList<>();
    /**
     * Replaced with fresh lists on each chart response. Index i of timeList labels the value at
     * index i of priceList, or the candle whose x value is i. The x-axis formatters and marker
     * views look labels up by that index, so both lists must grow together.
     */
    private ArrayList<Float> priceList = new ArrayList<>();
    private ArrayList<CandleEntry> candleList = new ArrayList<>();
    private LineChart mChart;

    private FragmentManager fragmentManager;

    ConnectionDetector cd;

    private ImageView toolbarBack;

    private String cryptoId = "";

    LinearLayout whitepaper , telegram , twitter ;
    TextView website ;
    ImageView coingecko ;
    private TextView category ;
    TextView whitepaperText , websiteText , telegramText , twitterText ;
    private TextView categoryText ;
    TextView rankText , circulatingsupplyText , totalsupplyText ;
    TextView mcap , volMcapRatio , circulatingsupply , totalsupply , supplyTile , mcapTile ;
    private TextView change24Text ;
    private TextView day1 , hour1 ;
    LinearLayout site ;
    TextView body ;

    private DecimalFormat mFormat;
    View  tvlLayout, linksLayout , changeCard , changesCard , categoryLayout ;
    TextView athChange ;
    private TextView atlChange ;
    ProgressBar supplyProgress;
    TextView supplyTileSub, volMcapSub, mcapSub, priceNow, volSub, mcapText, volText ;
    View priceHeroSection, statTileMcap, statTileVol, statTileSupply, statTileRatio;
    View changePill;
    TextView changePillAmount , changePillLabel , changePillPercent ;
    ImageView changePillArrow;
    View contestsSection;
    TextView contestsTitle , infoTitle ;
    private TextView tvlText ;
    LinearLayout  coinCategoryChips;
    HorizontalScrollView categoryChipsScroll;

    View range24Card;
    View range24Thumb;
    View range24Track;
    LinearLayout leagueLayout ;
    TextView leagueText , rangeLabel;
    private TextView change7Text ;

    TextView toman;
    private TextView athDate ;

    View pulsePredict ;

    private boolean isShowNative;

    private Location location;

    private TextView atlDate ;
    private TextView atl ;
    private TextView day7;

    private TextView day200;

    private TextView day30;

    private TextView priceToman ;

    LinearLayout usdAmountLayout ;
    LinearLayout coinAmountLayout ;

    Spinner currencySpinner;

    //For exchange
    boolean coinChanging =  false;
    /**
     * Record which converter field the user is typing in; the focus listeners in setCoinDatas set
     * them. Each text watcher converts only when its own flag is set, so a programmatic setText on
     * the opposite field does not convert back and start a loop. Both start false, so nothing
     * converts before either field has gained focus.
     */
    boolean usdChanging =  false;
    /**
     * Quote choices in spinner order. The index of each entry must match the positions handled by
     * the quote listener and the values returned by currencySpinnerPosition.
     */
    private ArrayList<String> spinnerArray ;

    LinearLayout proLayout ;

    private boolean gettingCoinData;
    CandleStickChart candleStickChart;
    ProgressBar chartProgress;
    LinearLayout toggleChartLayout;

    ImageView toggleImage;

    /**
     * Exactly one of the two is true at any time, because the toggle flips both together.
     * getDataNew reads isCandleChart to choose the OHLC request, and refreshChart uses the pair to
     * pick which chart gets its zoom reset.
     */
    boolean isCandleChart = false;
    boolean isLineChart = true ;
    TextView highText , lowText ;
    Locale locale;
    NestedScrollView content;

    private LinearLayout addAd;

    /**
     * Stores the coin under the "crypto" key, which onCreateView reads back. Because the coin
     * travels in the arguments bundle, a fragment that the framework recreates shows the same
     * coin. The Crypto is stored through putSerializable, so it goes in as a Serializable value.
     */
    public static CryptoOverviewFragment newInstance(Crypto crypto) {
        CryptoOverviewFragment fragment = new CryptoOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("crypto", crypto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops polling before the view goes away, so no tick touches released views. It then destroys
     * the AdMob view and any Unity BannerView in addAd. After the superclass call, a SingleCrypto
     * host is told to leave compact toolbar mode with empty texts, because the price hero that
     * drove that mode no longer exists.
     */
    @Override
    public void onDestroyView() {
        stopLivePriceRefresh();
        // The banners belong to this view; onCreateView builds new ones.
        if (mAdView != null) mAdView.destroy();
        // Only the BannerView children of addAd get an explicit destroy call in this loop.
        if (addAd != null) {
            for (int i = 0; i < addAd.getChildCount(); i++) {
                if (addAd.getChildAt(i) instanceof BannerView) ((BannerView) addAd.getChildAt(i)).destroy();
            }
        }
        super.onDestroyView();
        if (getActivity() instanceof SingleCrypto) {
            ((SingleCrypto) getActivity()).setToolbarPriceCompact(false, "", "", true);
        }
    }

    /**
     * Paired with onPause: the live price poll runs only while the fragment is resumed, and
     * restarting it here brings polling back after the user returns from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        startLivePriceRefresh();
    }

    /**
     * The poll is stopped before the superclass pause, so no tick is pending while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        stopLivePriceRefresh();
        super.onPause();
    }

    /**
     * Inflates the layout and binds the views before filling any content, so later steps,
     * including setCoinDatas at the end, find their fields set. Precondition: the arguments hold a
     * Crypto under "crypto" and the application context is an AppController, since many steps use
     * both without a check. Several blocks sit in try/catch with empty handlers, so a parse
     * failure there leaves the rest of that block's rows at their layout defaults.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_crypto_info, container, false);
        // نمودارها همیشه LTR — چیدمان کلی صفحه RTL می‌ماند
        Ltr.keep(view.findViewById(R.id.linechart));
        Ltr.keep(view.findViewById(R.id.candlechart));
        Ltr.mirror(view);

        crypto = (Crypto) getArguments().getSerializable("crypto");
        mChart = (LineChart) view.findViewById(R.id.linechart);
        candleStickChart = (CandleStickChart) view.findViewById(R.id.candlechart);
        toggleChartLayout = view.findViewById(R.id.toggleChartLayout);
        toggleImage = (ImageView) view.findViewById(R.id.toggleimage);
        // Both charts get 42 percent of the screen height reported by AppController, for example
        // 840 px on a 2000 px screen. The cast requires the application class to be AppController.
        mChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.42);
        candleStickChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.42);
        content = view.findViewById(R.id.content);
        chartProgress = view.findViewById(R.id.chartProgress);
        change24 = view.findViewById(R.id.change24);
        change7 = view.findViewById(R.id.change7);
        priceNow = view.findViewById(R.id.priceNow);
        priceToman = view.findViewById(R.id.priceToman);

        high24Text = view.findViewById(R.id.high24Text);
        low24Text = view.findViewById(R.id.low24Text);
        change24Text = view.findViewById(R.id.change24Text);
        change7Text = view.findViewById(R.id.change7Text);
        highText = view.findViewById(R.id.highText);
        lowText = view.findViewById(R.id.lowText);
        rankText = view.findViewById(R.id.rankText);
        rank = view.findViewById(R.id.rank);
        mcapText = view.findViewById(R.id.mcapText);
        mcap = view.findViewById(R.id.mcap);
        volText = view.findViewById(R.id.volText);
        vol24 = view.findViewById(R.id.vol24);
        dayChart = view.findViewById(R.id.dayChart);
        weekChart = view.findViewById(R.id.weekChart);
        monthChart = view.findViewById(R.id.monthChart);
        yearChart = view.findViewById(R.id.yearChart);
        allChart = view.findViewById(R.id.allChart);
        infoTitle = view.findViewById(R.id.infoTitle);

        year = view.findViewById(R.id.year);
        day1 = view.findViewById(R.id.day1);
        day7 = view.findViewById(R.id.day7);
        day30 = view.findViewById(R.id.day30);
        day200 = view.findViewById(R.id.day200);
        hour1 = view.findViewById(R.id.hour1);
        dailypredict = view.findViewById(R.id.dailypredict);
        hourlypredict = view.findViewById(R.id.hourlypredict);
        pulsePredict = view.findViewById(R.id.pulsePredict);
        hourlyLayout = view.findViewById(R.id.hourlyLayout);
        buttonLayout = view.findViewById(R.id.buttonLayout);

        leagueTransaction = view.findViewById(R.id.leagueTransaction);
        leagueLayout = view.findViewById(R.id.leagueLayout);
        proLayout = view.findViewById(R.id.proLayout);
        buyLayout = view.findViewById(R.id.buyLayout);
        buyText = view.findViewById(R.id.buyText);
        leagueText = view.findViewById(R.id.leagueText);
        cardAd = view.findViewById(R.id.card_ad);
        changeCard = view.findViewById(R.id.changeCard);
        changesCard = view.findViewById(R.id.changesCard);
        // Has an effect only when changesCard is a HorizontalScrollView; alignRtlCarousel returns
        // at once for any other view type.
        alignRtlCarousel(changesCard);
        adImage = view.findViewById(R.id.adImage);
        coingecko = view.findViewById(R.id.coingecko);
        tvlLayout = view.findViewById(R.id.tvlLayout);
        categoryLayout = view.findViewById(R.id.categoryLayout);
        tvl = view.findViewById(R.id.tvl);
        tvlText = view.findViewById(R.id.tvlText);
        category = view.findViewById(R.id.category);
        categoryText = view.findViewById(R.id.categoryText);
        coinCategoryChips = view.findViewById(R.id.coinCategoryChips);
        coinAmountLayout = view.findViewById(R.id.coinAmountLayout);
        usdAmountLayout = view.findViewById(R.id.usdAmountLayout);
        change1layout = view.findViewById(R.id.change1layout);
        change2layout = view.findViewById(R.id.change2layout);
        toman = view.findViewById(R.id.toman);
        coinName = view.findViewById(R.id.coinName);
        usdText = view.findViewById(R.id.usdText);
        usdAmount = view.findViewById(R.id.usdAmount);
        coinAmount = view.findViewById(R.id.coinAmount);
        change = view.findViewById(R.id.change);
        currencySpinner = view.findViewById(R.id.currencySpinner);

        changePill = view.findViewById(R.id.changePill);
        changePillLabel = view.findViewById(R.id.changePillLabel);
        changePillAmount = view.findViewById(R.id.changePillAmount);
        changePillPercent = view.findViewById(R.id.changePillPercent);
        changePillArrow = view.findViewById(R.id.changePillArrow);

        mcapTile = view.findViewById(R.id.mcapTile);
        mcapSub = view.findViewById(R.id.mcapSub);
        volSub = view.findViewById(R.id.volSub);
        volMcapRatio = view.findViewById(R.id.volMcapRatio);
        volMcapSub = view.findViewById(R.id.volMcapSub);
        supplyTile = view.findViewById(R.id.supplyTile);
        supplyTileSub = view.findViewById(R.id.supplyTileSub);
        statTileVol = view.findViewById(R.id.statTileVol);
        statTileMcap = view.findViewById(R.id.statTileMcap);
        statTileRatio = view.findViewById(R.id.statTileRatio);
        statTileSupply = view.findViewById(R.id.statTileSupply);
        categoryChipsScroll = view.findViewById(R.id.categoryChipsScroll);
        supplyProgress = view.findViewById(R.id.supplyProgress);
        range24Card = view.findViewById(R.id.range24Card);
        range24Track = view.findViewById(R.id.range24Track);
        range24Thumb = view.findViewById(R.id.range24Thumb);
        rangeLabel = view.findViewById(R.id.rangeLabel);
        contestsSection = view.findViewById(R.id.contestsSection);
        contestsTitle = view.findViewById(R.id.contestsTitle);
        // The title names the coin by its Persian name when Lang.isFa() is true and nameFa is
        // neither null nor the literal text "null". Otherwise it uses the symbol. With no coin at
        // all, the generic title resource is used.
        if (contestsTitle != null) {
            if (crypto != null) {
                String coinLabel = Lang.isFa() && crypto.getNameFa() != null && crypto.getNameFa().compareTo("null") != 0
                        ? crypto.getNameFa() : crypto.getSymbol();
                contestsTitle.setText(getString(R.string.coin_contests_title_named, coinLabel));
            } else {
                contestsTitle.setText(R.string.coin_contests_title);
            }
        }
        priceHeroSection = view.findViewById(R.id.priceHeroSection);
        // The listener is attached only when the host is a SingleCrypto and both the hero and the
        // scroll container exist. Elsewhere the toolbar never switches to compact mode from
        // scrolling.
        if (priceHeroSection != null && content != null && getActivity() instanceof SingleCrypto) {
            final SingleCrypto host = (SingleCrypto) getActivity();
            content.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Compact mode starts once the hero has scrolled to within 40 px of leaving
                    // the screen. With a 300 px hero, scrollY 261 turns it on and 260 does not.
                    // The price and pill texts are read at each scroll event, so the toolbar
                    // always shows what the hero shows.
                    boolean hide = scrollY > (priceHeroSection.getHeight() - 40);
                    host.setToolbarPriceCompact(hide,
                            priceNow.getText().toString(),
                            changePillPercent != null ? changePillPercent.getText().toString() : "",
                            lastChangeUp);
                }
            });
        }

        // DIN Bold is loaded from assets for the converter's currency labels, while the toman
        // figure uses the numeric bold face from HomeTheme. Each view is null-checked because the
        // layout may lack it.
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
        Typeface fontType = HomeTheme.numericBold(getActivity());
        if (toman != null) toman.setTypeface(fontType);
        if (usdText != null) usdText.setTypeface(tf);
        if (coinName != null) coinName.setTypeface(tf);

        pDialog = new CustomProgressDialog(getActivity());

        // Forces the change card and toman line visible regardless of the layout default. The
        // quote listener later hides the toman line again outside "fa".
        if (changeCard != null) changeCard.setVisibility(View.VISIBLE);
        if (priceToman != null) priceToman.setVisibility(View.VISIBLE);

        coingecko.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomTabs.openTab(getActivity(), "https://www.coingecko.com/");
                    }
                }
        );

        // Everything in this block is best effort. An exception from the coin getters or the host
        // leaves the pro row and the promo bar as they were.
        try {
            // The pro chart row shows only for a non-empty TradingView symbol, and its link
            // appends that symbol in upper case.
            if (crypto.getTradingviewSymbol() != null && crypto.getTradingviewSymbol().compareTo("") != 0) {
                proLayout.setVisibility(View.VISIBLE);
                proLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomTabs.openTab(getActivity(), "https://www.coingraam.com/chart/" + crypto.getTradingviewSymbol().toUpperCase());
                    }
                });
            } else {
                proLayout.setVisibility(View.GONE);
            }

            if (AppController.getInstance().getPrefManger().getHaveBuyButton()) {
                // Quick-buy row stays hidden; the activity's promo bar is bound instead.
                buyLayout.setVisibility(View.GONE);
                if (getActivity() instanceof SingleCrypto) {
                    ((SingleCrypto) getActivity()).bindCoinPromoBar(crypto);
                }
            } else {
                // With either branch, a SingleCrypto host's promo bar ends up bound to this coin
                // or explicitly hidden.
                if (getActivity() instanceof SingleCrypto) {
                    ((SingleCrypto) getActivity()).hideCoinPromoBar();
                }
            }

        } catch (Exception e) {
        }

        // In dark mode the change card, page background and converter texts are colored; the light
        // branch sets the matching design-system colors. Both states are written explicitly
        // instead of relying on the layout.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            if (changeCard instanceof CardView) ((CardView) changeCard).setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            if (content != null) content.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

            if (coinName != null) coinName.setTextColor(getResources().getColor(R.color.white));
            if (usdText != null) usdText.setTextColor(getResources().getColor(R.color.white));
            if (toman != null) toman.setTextColor(getResources().getColor(R.color.white));
            if (usdAmount != null) usdAmount.setTextColor(getResources().getColor(R.color.white));
            if (coinAmount != null) coinAmount.setTextColor(getResources().getColor(R.color.white));
            if (infoTitle != null) infoTitle.setTextColor(getResources().getColor(R.color.white));
        } else {
            if (content != null) content.setBackgroundColor(getResources().getColor(R.color.ds_cream));
            if (changeCard instanceof CardView) ((CardView) changeCard).setCardBackgroundColor(getResources().getColor(R.color.ds_surface));
            if (coinName != null) coinName.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (usdText != null) usdText.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (toman != null) toman.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (usdAmount != null) usdAmount.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (coinAmount != null) coinAmount.setTextColor(getResources().getColor(R.color.ds_text_primary));
            if (infoTitle != null) infoTitle.setTextColor(getResources().getColor(R.color.ds_text_primary));
        }

        circulatingsupplyText = view.findViewById(R.id.circulatingsupplyText);
        name = view.findViewById(R.id.name);
        symbol = view.findViewById(R.id.symbol);
        totalsupply = view.findViewById(R.id.totalsupply);
        circulatingsupply = view.findViewById(R.id.circulatingsupply);
        athText = view.findViewById(R.id.athText);
        atlText = view.findViewById(R.id.atlText);
        website = view.findViewById(R.id.website);
        whitepaper = view.findViewById(R.id.whitepaper);
        nameText = view.findViewById(R.id.nameText);
        ath = view.findViewById(R.id.ath);
        athChange = view.findViewById(R.id.athChange);
        atl = view.findViewById(R.id.atl);
        atlDate = view.findViewById(R.id.atlDate);
        athDate = view.findViewById(R.id.athDate);
        atlChange = view.findViewById(R.id.atlChange);
        websiteText = view.findViewById(R.id.websiteText);
        telegramText = view.findViewById(R.id.telegramText);
        twitterText = view.findViewById(R.id.twitterText);
        whitepaperText = view.findViewById(R.id.whitepaperText);
        totalsupplyText = view.findViewById(R.id.totalsupplyText);
        symbolText = view.findViewById(R.id.symbolText);
        linksLayout = view.findViewById(R.id.linksLayout);
        linear_container=view.findViewById(R.id.linear_container);

        site = view.findViewById(R.id.site);
        telegram = view.findViewById(R.id.telegram);
        twitter = view.findViewById(R.id.twitter);

        // The league row shows only when all of these hold: the app language is "fa", the
        // league-from-coin-page preference is on, the symbol contains none of the case-sensitive
        // substrings "usd", "ust" or "cdt", and LeagueRankRules accepts the rank. For example,
        // "usdc" is hidden by the first substring test before its rank is looked at.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            if (AppController.getInstance().getPrefManger().getHaveAddLeagueFromCoinPage()) {
                if (!crypto.getSymbol().contains("usd") && !crypto.getSymbol().contains("ust") && !crypto.getSymbol().contains("cdt")) {
                    if (LeagueRankRules.isTradableForOpen(crypto.getRank())) {
                        leagueLayout.setVisibility(View.VISIBLE);
                    } else {
                        leagueLayout.setVisibility(View.GONE);
                    }
                } else {
                    leagueLayout.setVisibility(View.GONE);
                }
            } else {
                leagueLayout.setVisibility(View.GONE);
            }
        } else {
            leagueLayout.setVisibility(View.GONE);
        }


            // The comma-separated unavailable list is trimmed entry by entry and compared exactly
            // with the short name; a match hides the row. This runs after the rules above and can
            // only hide the row, never show it. An empty preference splits into one empty entry,
            // which matches only an empty short name.
            String unAvailableCoins[] = AppController.getInstance().getPrefManger().getUnavailableCoins().split(",");
            for (int i = 0; i < unAvailableCoins.length; i++) {
                String unCoins = unAvailableCoins[i] != null ? unAvailableCoins[i].trim() : "";
                Log.d("unCoins", unCoins);
                if (unCoins.compareTo(crypto.getShortName()) == 0) {
                    leagueLayout.setVisibility(View.GONE);
                    Log.d("short", crypto.getShortName());
                }
            }


        // A second check, answered by the preferences, that can likewise only hide the row.
        if(AppController.getInstance().getPrefManger().isUnavailableCoin(crypto.getShortName())){
            leagueLayout.setVisibility(View.GONE);
        }

        // The label is built from the upper-case symbol between two Lang.t pieces.
        leagueText.setText(Lang.t("معامله فیوچرز ", "Trade ") + crypto.getSymbol().toUpperCase() + Lang.t(" در لیگ ترید", " futures in the league"));
        // League futures trading requires a signed-in user
        leagueTransaction.setOnClickListener(v -> FuturesAuthGate.requireLogin(this,
                Lang.t("برای معامله فیوچرز در لیگ ترید ابتدا وارد حساب کاربری خود شوید.",
                        "Sign in first to trade futures in the league."),
                () -> {
                    // Checked again inside the callback, so it does nothing when, at that moment,
                    // there is no host activity or no coin. Otherwise it opens the league tab for
                    // this symbol.
                    if (crypto == null || getActivity() == null) return;
                    HomeNavigator.openLeagueTabForCoin(getActivity(), crypto.getSymbol());
                }));

        // One DIN Medium face is applied to every value text in the details card. The color pass
        // below only runs outside "fa".
        Typeface proTF = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
        nameText.setTypeface(proTF);
        symbolText.setTypeface(proTF);
        websiteText.setTypeface(proTF);
        twitterText.setTypeface(proTF);
        telegramText.setTypeface(proTF);
        tvl.setTypeface(proTF);
        category.setTypeface(proTF);
        ath.setTypeface(proTF);
        atl.setTypeface(proTF);
        atlChange.setTypeface(proTF);
        athChange.setTypeface(proTF);
        whitepaperText.setTypeface(proTF);
        totalsupplyText.setTypeface(proTF);
        circulatingsupplyText.setTypeface(proTF);

        // Only outside "fa" do the card and texts get colors here: white on the dark primary in
        // dark mode, and the dark primary on the coin card drawable in light mode. In "fa" these
        // views keep their layout colors.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") != 0) {
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                linear_container.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                symbol.setTextColor(getResources().getColor(R.color.white));
                name.setTextColor(getResources().getColor(R.color.white));

                nameText.setTextColor(getResources().getColor(R.color.white));

                tvl.setTextColor(getResources().getColor(R.color.white));
                tvlText.setTextColor(getResources().getColor(R.color.white));
                category.setTextColor(getResources().getColor(R.color.white));
                categoryText.setTextColor(getResources().getColor(R.color.white));
                symbolText.setTextColor(getResources().getColor(R.color.white));
                websiteText.setTextColor(getResources().getColor(R.color.white));
                twitterText.setTextColor(getResources().getColor(R.color.white));
                telegramText.setTextColor(getResources().getColor(R.color.white));
                ath.setTextColor(getResources().getColor(R.color.white));
                atl.setTextColor(getResources().getColor(R.color.white));
                whitepaperText.setTextColor(getResources().getColor(R.color.white));
                totalsupplyText.setTextColor(getResources().getColor(R.color.white));
                circulatingsupplyText.setTextColor(getResources().getColor(R.color.white));
                totalsupply.setTextColor(getResources().getColor(R.color.white));
                circulatingsupply.setTextColor(getResources().getColor(R.color.white));
                athText.setTextColor(getResources().getColor(R.color.white));
                atlText.setTextColor(getResources().getColor(R.color.white));
                athDate.setTextColor(getResources().getColor(R.color.white));
                atlDate.setTextColor(getResources().getColor(R.color.white));
                website.setTextColor(getResources().getColor(R.color.white));

            } else {
                linear_container.setBackgroundResource(R.drawable.ds_coin_card);
                symbol.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                name.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                nameText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                tvl.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tvlText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                category.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                categoryText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                symbolText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                websiteText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                twitterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                telegramText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                ath.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                atl.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                whitepaperText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                totalsupplyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                circulatingsupplyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                totalsupply.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                circulatingsupply.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                athText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                atlText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                athDate.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                atlDate.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                website.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }

        }

        // The links card shows when any of website, Twitter or Telegram is non-null; a whitepaper
        // alone does not show it. Only null counts as missing, so an empty string still shows its
        // row.
        if (crypto.getWebsite() != null || crypto.getTwitter() != null || crypto.getTelegram() != null) {
            linksLayout.setVisibility(View.VISIBLE);
        } else {
            linksLayout.setVisibility(View.GONE);
        }

        // Each link row is shown and wired only for a non-null value, and a tap opens that value
        // in a custom tab.
        if (crypto.getWebsite() != null) {
            site.setVisibility(View.VISIBLE);
            site.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getWebsite());
                        }
                    }
            );
        } else {
            site.setVisibility(View.GONE);
        }

        if (crypto.getTwitter() != null) {
            twitter.setVisibility(View.VISIBLE);
            twitter.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getTwitter());
                        }
                    }
            );
        } else {
            twitter.setVisibility(View.GONE);
        }

        if (crypto.getTelegram() != null) {
            telegram.setVisibility(View.VISIBLE);
            telegram.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getTelegram());
                        }
                    }
            );
        } else {
            telegram.setVisibility(View.GONE);
        }

        Log.d("whitepaper", crypto.getWhitepaper() + " --");

        // The whitepaper row follows the same rule: visible and tappable only for a non-null
        // value.
        if (crypto.getWhitepaper() != null) {
            whitepaper.setVisibility(View.VISIBLE);
            whitepaper.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CustomTabs.openTab(getContext(), crypto.getWhitepaper());
                        }
                    }
            );
        } else {
            whitepaper.setVisibility(View.GONE);
        }

        nameText.setText(crypto.getName());
        symbolText.setText(crypto.getSymbol().toUpperCase());

        // TVL shows only when the value is present and is not the placeholder "---" or "null" in
        // any case. It is formatted with grouping and at most one fraction digit; in an English
        // locale "1234567.89" becomes "$1,234,567.9".
        if (crypto.getTotalValueLocked() != null
                && !"---".equals(crypto.getTotalValueLocked())
                && !"null".equalsIgnoreCase(crypto.getTotalValueLocked())) {
            tvlLayout.setVisibility(View.VISIBLE);
            double tvlNo = Double.parseDouble(crypto.getTotalValueLocked());
            df = new DecimalFormat();
            df.setMaximumFractionDigits(1);
            tvl.setText("$" + df.format(tvlNo));
        } else {
            tvlLayout.setVisibility(View.GONE);
        }

        // categories
        if (crypto.getCategories() != null && !crypto.getCategories().trim().isEmpty() &&
                crypto.getCategories().compareTo("---") != 0 && crypto.getCategories().compareTo("null") != 0) {
            categoryLayout.setVisibility(View.VISIBLE);
            if (!bindCategoriesFromCoin()) {
                // Fallback: show the raw category string
                if (category != null) {
                    category.setVisibility(View.VISIBLE);
                    category.setText(crypto.getCategories());
                }
            }
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
        // When the coin has no ids, the categories are fetched from the server. A successful
        // response can build chips and make categoryLayout visible even when the check above hid
        // it.
        if (crypto.getCategoryIds() == null || crypto.getCategoryIds().isEmpty()) {
            loadCoinCategories();
        }

        // One try covers the formatter setup, supply, all-time high and all-time low. A failure at
        // any step, such as a missing ATL date, skips every later step in the block. df and df0
        // are recreated here with one and zero fraction digits.
        try {
            df = new DecimalFormat();
            df.setMaximumFractionDigits(1);
            df0 = new DecimalFormat();
            df0.setMaximumFractionDigits(0);

            // Circulating supply is shown with one fraction digit. The progress bar and summary
            // need a usable max supply: 19,500,000 circulating out of 21,000,000 max gives
            // round(92.857) = 93. Without a usable max, the bar hides and the summary is cleared.
            if (crypto.getSupply() != null && !"null".equalsIgnoreCase(crypto.getSupply())) {
                double suply = Double.parseDouble(crypto.getSupply());
                circulatingsupplyText.setText(df.format(suply));
                Integer supplyPct = calculateSupplyPercent(suply, crypto.getMaxSupply());
                if (supplyPct != null) {
                    double maxSupply = Double.parseDouble(crypto.getMaxSupply());
                    if (supplyProgress != null) {
                        supplyProgress.setVisibility(View.VISIBLE);
                        supplyProgress.setProgress(supplyPct);
                    }
                    if (totalsupplyText != null) {
                        totalsupplyText.setText(getString(R.string.coin_supply_summary,
                                df.format(maxSupply), crypto.getSymbol().toUpperCase(), supplyPct));
                    }
                } else {
                    if (supplyProgress != null) supplyProgress.setVisibility(View.GONE);
                    if (totalsupplyText != null) totalsupplyText.setText("");
                }
            }
            // The ATL price sets df's fraction digits for both the ATH and the ATL, with more
            // digits for smaller prices: 150 gives 2, 25 gives 3, 0.05 gives 4 and 0.005 gives 5.
            // In "fa" the ATH is formatted with these ATL-based digits; elsewhere the ATH string
            // is shown exactly as received.
            double atlPrice = Double.parseDouble(crypto.getAtl());
            if (atlPrice > 100.0) {
                df.setMaximumFractionDigits(2);
            } else if (atlPrice < 100.0 && atlPrice > 1.0) {
                df.setMaximumFractionDigits(3);
            } else if (atlPrice < 1.0 && atlPrice > 0.01) {
                df.setMaximumFractionDigits(4);
            } else if (atlPrice < 0.01 && atlPrice > 0.001) {
                df.setMaximumFractionDigits(5);
            } else if (atlPrice < 0.001 && atlPrice > 0.0001) {
                df.setMaximumFractionDigits(6);
            } else if (atlPrice < 0.0001 && atlPrice > 0.00001) {
                df.setMaximumFractionDigits(7);
            } else if (atlPrice < 0.0001 && atlPrice > 0.000001) {
                df.setMaximumFractionDigits(8);
            } else {
                df.setMaximumFractionDigits(9);
            }
            // An ATH of "null" skips this block. The ATH date is parsed twice. Joda reads the full
            // ISO instant to build a day/month/year string. A UTC "yyyy-MM-dd" parser reads only
            // the leading date and ignores the rest, and its result builds the PersianDate. The
            // change is rounded to a whole percent, with "+" only above zero: -45.67 gives "-46%"
            // and 12.3 gives "+12%".
            if (crypto.getAth().compareTo("null") != 0) {
                Instant athInstant = Instant.parse(crypto.getAthDate());
                DateTime dateTime = new DateTime(athInstant);
                String athDateStr = dateTime.getDayOfMonth() + "/" + dateTime.getMonthOfYear() + "/" + dateTime.getYear();

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(crypto.getAthDate());
                PersianDate pdate = new PersianDate(date);
                PersianDateFormat pdformater = new PersianDateFormat("j F Y");
                double athCh = Double.parseDouble(crypto.getAthChangePercentage());

                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    ath.setText("$" + df.format(Double.parseDouble(crypto.getAth())));
                    athChange.setText((athCh > 0 ? "+" : "") + df0.format(athCh) + "%");
                    athDate.setText(Lang.t(" در ", " in ") + pdformater.format(pdate));
                } else {
                    ath.setText("$" + crypto.getAth());
                    athChange.setText((athCh > 0 ? "+" : "") + df0.format(athCh) + "%");
                    athDate.setText(athDateStr);
                }
            }

            Log.d("atlpercent", crypto.getAtl() + " -" + crypto.getAthChangePercentage() + " -" + crypto.getAtlDate());

            // The ATL block runs whether or not an ATH was shown, with the same two date parses
            // and percent rounding. Its price goes through df in both languages.
            Instant atlInstant = Instant.parse(crypto.getAtlDate());
            DateTime dateTime1 = new DateTime(atlInstant);
            String atlDateStr = dateTime1.getDayOfMonth() + "/" + dateTime1.getMonthOfYear() + "/" + dateTime1.getYear();

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = format1.parse(crypto.getAtlDate());

            PersianDate pdate1 = new PersianDate(date1);
            PersianDateFormat pdformater1 = new PersianDateFormat("j F Y");

            double atlCh = Double.parseDouble(crypto.getAtlChangePercentage());

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                atl.setText("$" + df.format(Double.parseDouble(crypto.getAtl())));
                atlChange.setText((atlCh > 0 ? "+" : "") + df0.format(atlCh) + "%");
                atlDate.setText(Lang.t(" در ", " in ") + pdformater1.format(pdate1));
            } else {
                atl.setText("$" + df.format(Double.parseDouble(crypto.getAtl())));
                atlChange.setText((atlCh > 0 ? "+" : "") + df0.format(atlCh) + "%");
                atlDate.setText(atlDateStr);
            }

        } catch (Exception e) {

        }

        // Called last, after every view field above is bound, because setCoinDatas reads many of
        // them.
        setCoinDatas(view);

        return view;
    }

    /**
     * Removing first keeps a single pending runnable even if onResume runs several times in a row.
     * The first tick fires one full interval later.
     */
    private void startLivePriceRefresh() {
        livePriceHandler.removeCallbacks(livePriceRefreshRunnable);
        livePriceHandler.postDelayed(livePriceRefreshRunnable, LIVE_PRICE_REFRESH_INTERVAL_MS);
    }

    private void stopLivePriceRefresh() {
        livePriceHandler.removeCallbacks(livePriceRefreshRunnable);
    }

    /**
     * Skips when the fragment is detached or the coin has no usable short name. It sends a GET for
     * this coin's price with a bearer token, which is the user token when logged in and otherwise
     * the app token, and the app language in the "local" header. Only content[0].priceUsd is used,
     * parsed from its string form. An empty array, a parse error or a network error changes
     * nothing on screen.
     */
    private void refreshPriceLive() {
        if (!isAdded() || crypto == null || crypto.getShortName() == null || crypto.getShortName().isEmpty()) return;
        String shortName = crypto.getShortName();
        String url = ServerUrls.URL + "chart-list/prices?coins=" + shortName;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // The response can arrive after the view is destroyed or the fragment detached; it is
            // dropped then.
            if (!isAdded() || getView() == null) return;
            try {
                JSONArray arr = response.getJSONArray("content");
                if (arr.length() == 0) return;
                JSONObject item = arr.getJSONObject(0);
                double priceUsd = Double.parseDouble(item.getString("priceUsd"));
                updateLiveUsdPrice(priceUsd);
            } catch (Exception ignored) {}
        }, error -> {
        }) {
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
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Rejects NaN, infinity and negative prices, and runs only while priceNow exists. It stores
     * the price in crypto and formats it with more digits as the price shrinks: 25000.456 gets 2
     * and shows "$25,000.46"; 0.5 gets 4 and shows "$0.5". The toman price is the stored dollar
     * rate times usd, formatted by df0 at whatever precision it has at that moment.
     */
    private void updateLiveUsdPrice(double usd) {
        if (!Double.isFinite(usd) || usd < 0 || priceNow == null) return;
        crypto.setPriceUsd(String.valueOf(usd));
        DecimalFormat df = new DecimalFormat();
        int maxFd = usd > 100 ? 2 : usd > 1 ? 3 : usd > 0.01 ? 4 : usd > 0.001 ? 5 : usd > 0.0001 ? 6 : usd > 0.00001 ? 7 : usd > 0.000001 ? 8 : 9;
        df.setMaximumFractionDigits(maxFd);
        priceNow.setText("$"+df.format(usd));

        double priceToman = AppController.getInstance().getPrefManger().getDollarPrice() * usd;
        if (this.priceToman != null) {
            this.priceToman.setText(df0.format(priceToman) + Lang.t(" تومان", " IRT"));
        }
        if (toman != null) {
            toman.setText(df0.format(priceToman) + Lang.t(" تومان", " IRT"));
        }

        // The converter follows the new price only while the usd field is not focused. It
        // recomputes usd from the coin amount. When the coin text is not a number, for example
        // when empty, it puts the plain price into the usd field instead.
        if (usdAmount != null && !usdAmount.hasFocus()) {
            try {
                exchangeCoins(Double.parseDouble(coinAmount.getText().toString()), crypto);
            } catch (Exception e) {
                usdAmount.setText(df.format(usd));
            }
        }

        // The pill keeps the stored 24h percentage and applies it to the new usd price. Its
        // absolute amount therefore moves with each tick while the percent text stays the same.
        try {
            double changePct = Double.parseDouble(crypto.getChangePercent24HrUsd());
            applyChangePill(usd, changePct, "$");
        } catch (Exception ignored) {}

        // Moves the range marker to the new price within the current chart or 24h bounds.
        updateRange24();

        // Uses the same compact-toolbar test as the scroll listener, so the toolbar shows the
        // fresh price without waiting for the user to scroll.
        Context context = getActivity();
        if (context instanceof SingleCrypto && content != null && priceHeroSection != null) {
            int scrollY = content.getScrollY();
            int threshold = priceHeroSection.getHeight() - 40;
            ((SingleCrypto) context).setToolbarPriceCompact(scrollY > threshold, priceNow.getText().toString(), changePillPercent != null ? changePillPercent.getText().toString() : "", lastChangeUp);
        }
    }

    /**
     * Returns early unless the pill and its amount and percent texts exist. typePrice is the
     * current price in the quote named by currency. The pill shows the signed absolute change with
     * that symbol, the percent with "+" only when up, and a background, text color and arrow for
     * the direction.
     */
    private void applyChangePill(double typePrice, double change, String currency) {
        if (changePill == null || changePillAmount == null || changePillPercent == null) return;
        boolean up = change >= 0;
        this.lastChangeUp = up;
        // Absolute 24h change derived from the current price and the percentage change
        double changeFraction = change / 100.0;
        // The price a day ago is P / (1 + c), where c is the change as a fraction, so the change
        // is P·c / (1 + c). P = 110 at +10% gives 110 × 0.1 / 1.1 = 10, and P = 50 at -50% gives
        // 50. At -100% the division gives an infinite value, which formatChangeAmount shows as
        // "0".
        double absChangeAmount = Math.abs(typePrice * changeFraction / (changeFraction + 1.0));
        String percentStr = (up ? "+" : "") + df2.format(change) + "%";
        if (changePillLabel != null) changePillLabel.setText(R.string.coin_today);
        changePillAmount.setText((up ? "+" : "-") + currency + formatChangeAmount(absChangeAmount));
        changePillPercent.setText(percentStr);
        changePill.setBackgroundResource(up ? R.drawable.ds_coin_change_pill_up : R.drawable.ds_coin_change_pill_down);
        int pillTextColor = getResources().getColor(up ? R.color.ds_up : R.color.ds_down);
        if (changePillLabel != null) changePillLabel.setTextColor(pillTextColor);
        changePillAmount.setTextColor(pillTextColor);
        changePillPercent.setTextColor(pillTextColor);
        if (changePillArrow != null) {
            changePillArrow.setImageResource(up ? R.drawable.ds_ic_arrow_up : R.drawable.ds_ic_arrow_down);
            changePillArrow.setColorFilter(pillTextColor);
        }
    }

    /**
     * Always uses US symbols, so the decimal mark is "." in every locale, and groups digits only
     * from 1000 up. Fraction digits depend on size: 1234.5 gives "1,234.5", 5 gives "5.00", 0.0456
     * gives "0.0456" and 0.000012 gives "0.000012". Non-finite, zero or negative input returns
     * "0".
     */
    private static String formatChangeAmount(double amount) {
        if (!Double.isFinite(amount) || amount <= 0) return "0";
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
        df.setGroupingUsed(amount >= 1000);
        if (amount >= 100) {
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(0);
        } else if (amount >= 1) {
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
        } else if (amount >= 0.01) {
            df.setMaximumFractionDigits(4);
            df.setMinimumFractionDigits(2);
        } else if (amount >= 0.001) {
            df.setMaximumFractionDigits(5);
            df.setMinimumFractionDigits(3);
        } else if (amount >= 0.0001) {
            df.setMaximumFractionDigits(6);
            df.setMinimumFractionDigits(4);
        } else if (amount >= 0.00001) {
            df.setMaximumFractionDigits(7);
            df.setMinimumFractionDigits(5);
        } else {
            df.setMaximumFractionDigits(8);
            df.setMinimumFractionDigits(5);
        }
        return df.format(amount);
    }

    /**
     * Maps cryptoCurrency back to a spinner index in the USD, BTC, ETH, IRR order of spinnerArray,
     * ignoring case. Null or any other value gives 0. Index 3 exists only when IRR was added for
     * "fa".
     */
    private int currencySpinnerPosition() {
        if ("btc".equalsIgnoreCase(cryptoCurrency)) return 1;
        if ("eth".equalsIgnoreCase(cryptoCurrency)) return 2;
        if ("irr".equalsIgnoreCase(cryptoCurrency)) return 3;
        return 0;
    }

    /**
     * Returns null when no percentage should show: a non-finite or negative supply; a max that is
     * missing, blank, "null" or unparseable; a max of zero or less; or a supply above the max.
     * Otherwise it returns the rounded share: 19,500,000 of 21,000,000 gives 93, and a supply
     * equal to the max gives 100.
     */
    private Integer calculateSupplyPercent(double supply, String maxSupplyStr) {
        if (!Double.isFinite(supply) || supply < 0 || maxSupplyStr == null || maxSupplyStr.trim().isEmpty() || "null".equalsIgnoreCase(maxSupplyStr)) return null;
        try {
            double maxSupply = Double.parseDouble(maxSupplyStr);
            if (!Double.isFinite(maxSupply) || maxSupply <= 0 || supply > maxSupply) return null;
            return (int) Math.round(supply / maxSupply * 100);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Pairs the coin's category ids with its comma-separated names by position; the split also
     * removes spaces around each comma. Items past the shorter list are dropped, and any pair with
     * a blank id or name is skipped: ids [a, b, c] with "DeFi, Layer 1" give two pairs. Returns
     * whether at least one chip ended up showing.
     */
    private boolean bindCategoriesFromCoin() {
        if (categoryLayout == null || crypto == null) return false;
        ArrayList<String> ids = crypto.getCategoryIds();
        String names = crypto.getCategories();
        if (ids == null || ids.isEmpty() || names == null || names.trim().isEmpty()) return false;
        String[] nameParts = names.split("\\s*,\\s*");
        if (nameParts.length == 0) return false;

        ArrayList<String> categoryIds = new ArrayList<>();
        ArrayList<String> categoryNames = new ArrayList<>();
        for (int i = 0; i < Math.min(ids.size(), nameParts.length); i++) {
            String id = ids.get(i);
            String name = nameParts[i] == null ? "" : nameParts[i].trim();
            if (id != null && !id.trim().isEmpty() && !name.isEmpty()) {
                categoryIds.add(id);
                categoryNames.add(name);
            }
        }
        return showCategoryChips(categoryIds, categoryNames);
    }

    /**
     * Returns false without touching the layout when the lists are missing or empty. Otherwise it
     * clears old chips first, so a later server response replaces chips bound from the coin. It
     * then adds one text chip per valid pair, which opens CategoryCoinsActivity with that id and
     * title. Sizes are dp scaled by display density: 12 dp of padding is 36 px at density 3.
     */
    private boolean showCategoryChips(List<String> ids, List<String> names) {
        if (coinCategoryChips == null || categoryLayout == null || ids == null || names == null) return false;
        int count = Math.min(ids.size(), names.size());
        if (count == 0) return false;
        coinCategoryChips.removeAllViews();

        float density = getResources().getDisplayMetrics().density;
        int hp = (int) (12 * density);
        int vp = (int) (7 * density);
        int gap = (int) (8 * density);
        for (int i = 0; i < count; i++) {
            String categoryId = ids.get(i);
            String categoryName = names.get(i);
            // Blank entries are skipped here as well, because this method is also fed directly
            // from the server response.
            if (categoryId == null || categoryId.trim().isEmpty() || categoryName == null || categoryName.trim().isEmpty()) continue;

            TextView chip = new TextView(getContext());
            chip.setText(categoryName.trim());
            chip.setTextColor(getResources().getColor(R.color.ds_brand));
            chip.setTextSize(12);
            chip.setGravity(Gravity.CENTER);
            chip.setMaxLines(1);
            DsTypeface.chip(chip, true);
            chip.setMinHeight((int) (34 * density));
            chip.setPadding(hp, vp, hp, vp);
            chip.setBackgroundResource(R.drawable.ds_coin_category_chip);
            chip.setClickable(true);
            chip.setFocusable(true);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMarginEnd(gap);
            chip.setLayoutParams(lp);
            // The click handler captures this pair's id and name, so each chip opens its own
            // category. It returns when the fragment has no host activity at tap time.
            chip.setOnClickListener(v -> {
                Context context = getActivity();
                if (context == null) return;
                Intent intent = new Intent(context, CategoryCoinsActivity.class);
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("categoryTitle", categoryName);
                startActivity(intent);
            });
            coinCategoryChips.addView(chip);
        }
        // If every pair was skipped, the already cleared container stays empty, layout visibility
        // is left unchanged and false is returned.
        if (coinCategoryChips.getChildCount() == 0) return false;
        categoryLayout.setVisibility(View.VISIBLE);
        alignRtlCarousel(categoryChipsScroll);
        return true;
    }

    /**
     * Needs the category and layout views and a non-blank short name. It sends a GET for
     * categories with the URL-encoded short name and the same bearer and "local" headers as the
     * price poll. Objects without a categoryId or a display name are skipped. An empty result
     * keeps what is shown, and a failure is only logged.
     */
    private void loadCoinCategories() {
        if (category == null || categoryLayout == null || crypto == null
                || crypto.getShortName() == null || crypto.getShortName().trim().isEmpty()) {
            return;
        }
        String url = ServerUrls.URL + "categories?coin=" + Uri.encode(crypto.getShortName());
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // The response may arrive after detach or after the views are gone; it is ignored
            // then.
            if (!isAdded() || category == null || categoryLayout == null) return;
            JSONArray arr = response.optJSONArray("content");
            if (arr == null || arr.length() == 0) return;
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String id = o.optString("categoryId", "").trim();
                if (id.isEmpty()) continue;
                String name = categoryDisplayName(o);
                if (!name.isEmpty()) {
                    ids.add(id);
                    names.add(name);
                }
            }
            showCategoryChips(ids, names);
        }, error -> Log.w("CryptoOverview", "coin categories request failed", error)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                String token = AppController.getInstance().getPrefManger().getLogin()
                        ? AppController.getInstance().getPrefManger().getUserToken()
                        : AppController.getInstance().getPrefManger().getToken();
                headers.put("Authorization", "Bearer " + token);
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * In "fa", nameFa wins when it is non-blank and not the text "null". Otherwise "name" is used,
     * falling back to categoryId only when the "name" key is absent, and the result is trimmed. An
     * empty result makes the caller skip the entry.
     */
    private String categoryDisplayName(JSONObject o) {
        String lang = AppController.getInstance().getPrefManger().getAppLang();
        String name = "";
        if ("fa".equals(lang)) {
            name = o.optString("nameFa", "");
        } else {
            name = "";
        }
        if (!name.trim().isEmpty() && !"null".equalsIgnoreCase(name)) {
            return name;
        }
        return o.optString("name", o.optString("categoryId", "")).trim();
    }

    /**
     * Each tile is filled in its own try, so a bad value in one leaves the others intact. Volume
     * over market cap is shown as a percentage: 2,000,000,000 over 40,000,000,000 gives "5%". A
     * cap of zero or less leaves the ratio text alone. The supply tile uses truncateNumber, giving
     * for example "19.5 M BTC" in English. The method ends by equalizing tile heights and updating
     * the range bar.
     */
    private void updateDerivedStatTiles() {
        try {
            if (volMcapRatio != null || volMcapSub != null || volSub != null) {
                double vol = Double.parseDouble(crypto.getVolumeUsd24Hr());
                double cap = Double.parseDouble(crypto.getMarketCapUsd());
                if (cap > 0) {
                    String ratio = df2.format(vol / cap * 100) + "%";
                    if (volMcapRatio != null) volMcapRatio.setText(faDigits(ratio));
                    if (volMcapSub != null) volMcapSub.setVisibility(View.INVISIBLE);
                    if (volSub != null) volSub.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ignored) {}

        try {
            if (mcapSub != null) mcapSub.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {}

        try {
            if (supplyTile != null) {
                double supply = Double.parseDouble(crypto.getSupply());
                supplyTile.setText(truncateNumber(supply) + " " + crypto.getSymbol().toUpperCase());
                Integer supplyPercent = calculateSupplyPercent(supply, crypto.getMaxSupply());
                if (supplyTileSub != null) {
                    if (supplyPercent == null) {
                        supplyTileSub.setVisibility(View.INVISIBLE);
                    } else {
                        supplyTileSub.setVisibility(View.VISIBLE);
                        supplyTileSub.setText(faDigits(supplyPercent + "% " + getString(R.string.coin_supply_mined)));
                        DsTypeface.bold(supplyTileSub);
                    }
                }
            }
        } catch (Exception ignored) {}

        equalizeStatTiles();
        updateRange24();
    }

    /**
     * Heights first go back to wrap_content so each tile measures its own content. A post then
     * runs after layout and sets every tile to the tallest height. Without the reset, heights
     * fixed by an earlier pass would be measured again and could never shrink. If no tile has a
     * height yet, the post does nothing.
     */
    private void equalizeStatTiles() {
        final View[] tiles = new View[]{statTileVol, statTileMcap, statTileRatio, statTileSupply};
        View anchor = null;
        for (View tile : tiles) {
            if (tile == null) continue;
            ViewGroup.LayoutParams lp = tile.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tile.setLayoutParams(lp);
            if (anchor == null) anchor = tile;
        }
        if (anchor == null) return;
        // After layout, give every tile the height of the tallest one
        anchor.post(() -> {
            int max = 0;
            for (View tile : tiles) {
                if (tile != null) max = Math.max(max, tile.getHeight());
            }
            // A zero maximum means layout has not given any tile a size yet, so fixed heights
            // would collapse the tiles; the pass is skipped.
            if (max <= 0) return;
            for (View tile : tiles) {
                if (tile == null) continue;
                ViewGroup.LayoutParams lp = tile.getLayoutParams();
                lp.height = max;
                tile.setLayoutParams(lp);
            }
        });
    }

    /**
     * Forces right-to-left direction on a horizontal scroller and its first child, aligns a
     * LinearLayout child to its start, and after layout resets the scroll to x 0. Any other view
     * type is left untouched.
     */
    private void alignRtlCarousel(View v) {
        if (!(v instanceof HorizontalScrollView)) return;
        HorizontalScrollView hsv = (HorizontalScrollView) v;
        hsv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        if (hsv.getChildCount() > 0) {
            View child = hsv.getChildAt(0);
            child.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            if (child instanceof LinearLayout) {
                ((LinearLayout) child).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
        hsv.post(() -> hsv.scrollTo(0, 0));
    }

    /**
     * Needs the card, track and thumb. The bounds come from the loaded chart period when both are
     * set; otherwise they are the 24h low and high. Once any chart has loaded, the 24h values are
     * no longer used. The price always comes from crypto's usd price. Equal or inverted bounds, as
     * in a flat or single-point series, hide the card.
     */
    private void updateRange24() {
        if (range24Card == null || range24Track == null || range24Thumb == null) return;
        try {
            double low;
            double high;
            double price;

            // Prefer the selected chart period's bounds, fall back to the 24h range.
            if (chartRangeLow != null && chartRangeHigh != null) {
                low = chartRangeLow;
                high = chartRangeHigh;
                price = Double.parseDouble(crypto.getPriceUsd());
            } else {
                low = Double.parseDouble(crypto.getLow24hUsd());
                high = Double.parseDouble(crypto.getHigh24hUsd());
                price = Double.parseDouble(crypto.getPriceUsd());
            }

            if (high <= low) {
                range24Card.setVisibility(View.GONE);
                return;
            }
            range24Card.setVisibility(View.VISIBLE);
            // Position of the price within the range, clamped to 0..1: low 100, high 200 and price
            // 150 give 0.5, and a price of 250 is clamped to 1.
            double frac = (price - low) / (high - low);
            frac = Math.max(0.0, Math.min(1.0, frac));
            final double f = frac;
            if (rangeLabel != null) rangeLabel.setText(rangePeriodLabelRes(chartRangeDays));
            if (lowText != null) lowText.setText(formatChartValue(low));
            if (highText != null) highText.setText(formatChartValue(high));
            // Widths are read after layout. With a 300 px track and a 20 px thumb, 0.5 puts the
            // thumb's left edge at 140 px and 1 puts it at 280 px, so the thumb never runs past
            // the end. The cast requires the thumb's parent to be a FrameLayout.
            range24Track.post(() -> {
                int trackW = range24Track.getWidth();
                int thumbW = range24Thumb.getWidth();
                if (trackW > 0 && thumbW > 0) {
                    int x = (int) (f * (trackW - thumbW));
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) range24Thumb.getLayoutParams();
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    lp.leftMargin = x;
                    range24Thumb.setLayoutParams(lp);
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Returns the symbol for a quote code; "irr" gets no prefix, and null or unknown codes get
     * "$".
     */
    private String currencyPrefixFor(String currency) {
        if (currency == null) return "$";
        switch (currency) {
            case "btc":
                return "฿";
            case "eth":
                return "Ξ";
            case "irr":
                return "";
            default:
                return "$";
        }
    }

    /**
     * A value of 0.05 gets 4 digits and shows as "$0.05" in the usd quote; 250.1234 keeps 2 digits
     * and shows "$250.12".
     */
    private String formatChartValue(double value) {
        // Dynamic precision: 2 decimals above 100, 3 above 1, more for smaller values.
        DecimalFormat df = new DecimalFormat();
        if (value > 100) {
            df.setMaximumFractionDigits(2);
        } else if (value > 1) {
            df.setMaximumFractionDigits(3);
        } else if (value > 0.01) {
            df.setMaximumFractionDigits(4);
        } else if (value > 0.0001) {
            df.setMaximumFractionDigits(6);
        } else {
            df.setMaximumFractionDigits(9);
        }
        return currencyPrefixFor(cryptoCurrency) + df.format(value);
    }

    /**
     * Scans for the lowest and highest price, skipping nulls. If every entry is null, min stays
     * above max and the previous bounds are kept. The list [3.0, 1.5, 2.2] sets low 1.5 and high
     * 3.0, then redraws the range bar.
     */
    private void updateChartBounds(ArrayList<Float> prices) {
        if (prices == null || prices.isEmpty()) return;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (Float v : prices) {
            if (v == null) continue;
            if (v < min) min = v;
            if (v > max) max = v;
        }
        if (min > max) return;
        chartRangeLow = min;
        chartRangeHigh = max;
        updateRange24();
    }

    /**
     * Like updateChartBounds, but it takes each candle's low and high, so wicks count toward the
     * range and not only open and close.
     */
    private void updateChartBoundsCandle(ArrayList<CandleEntry> entries) {
        if (entries == null || entries.isEmpty()) return;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (CandleEntry e : entries) {
            if (e == null) continue;
            if (e.getLow() < min) min = e.getLow();
            if (e.getHigh() > max) max = e.getHigh();
        }
        if (min > max) return;
        chartRangeLow = min;
        chartRangeHigh = max;
        updateRange24();
    }

    /**
     * Any value other than "7", "30", "365" or "max", including "1", gets the 1-day label.
     */
    private int rangePeriodLabelRes(String days) {
        if ("7".equals(days)) return R.string.coin_range_period_7d;
        if ("30".equals(days)) return R.string.coin_range_period_30d;
        if ("365".equals(days)) return R.string.coin_range_period_1y;
        if ("max".equals(days)) return R.string.coin_range_period_max;
        return R.string.coin_range_period_1d;
    }

    /**
     * Shows the container it was given when a Unity banner loads, and hides it when loading fails.
     */
    private class UnityBannerListener implements BannerView.IListener {
        LinearLayout adLinear;

        public UnityBannerListener(LinearLayout adLinear) {
            this.adLinear = adLinear;
        }

        /**
         * Called when the banner view object has loaded and is ready to show
         *
         * @param bannerView The BannerView object that has loaded
         */
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            // The banner is added to the container before it loads, so this visibility call
            // decides when it appears.
            adLinear.setVisibility(View.VISIBLE);
        }

        /**
         * Called when the banner view object fails to load. The load error contains an error code
         * and an error message.
         *
         * @param bannerView The BannerView object whose load action has failed
         * @param errorInfo  A BannerErrorInfo object containing error details
         */
        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error " + errorInfo.errorMessage);

            adLinear.setVisibility(View.GONE);
        }

        /**
         * Called when a banner view is clicked
         *
         * @param bannerView The BannerView object that was clicked
         */
        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        /**
         * Called when the banner view causes the user to leave the application
         *
         * @param bannerView The BannerView object that the user has left the app from
         */
        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    }

    /**
     * Runs once per view, from onCreateView. Order matters here: the prediction entries are set
     * before the contests section checks their visibility, the formatters exist before the quote
     * binding uses them, and the quote binding runs before the stat tiles derive their values. The
     * quote resets to usd every time, in preferences too, and the chart starts at the 1-day range.
     */
    private void setCoinDatas(View v) {
        coinName.setText(crypto.getSymbol().toUpperCase());

        // For a predictable coin, a logged-in user gets the entry shown and wired. A logged-out
        // user in "fa" sees the login dialog at once while the view is built, not on a tap, and
        // the entry keeps its layout visibility.
        if (crypto.isPredictable()) {
            if (AppController.getInstance().getPrefManger().getLogin()) {
                dailypredict.setVisibility(View.VISIBLE);
                dailypredict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preference chooses between the daily prediction list, opened with a
                        // symbol or short name, and the single-coin prediction screen, opened with
                        // the whole coin.
                        if (AppController.getInstance().getPrefManger().isDailyPredictionV2Enabled()) {
                            Intent intent = new Intent(getActivity(), DailyPredictionListActivity.class);
                            String cc = crypto.getSymbol();
                            // The symbol is preferred, with the short name as a fallback. If both
                            // are null or empty, the list activity starts without a "symbol"
                            // extra.
                            if (cc == null || cc.isEmpty()) cc = crypto.getShortName();
                            if (cc != null && !cc.isEmpty()) {
                                intent.putExtra("symbol", cc);
                            }
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), SingleDailyCrypto.class);
                            intent.putExtra("item", crypto);
                            startActivity(intent);
                        }
                    }
                });
            } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                new LoginDialog(getActivity(),
                        Lang.t("برای شرکت در مسابقه پیش بینی باید وارد حساب کاربری خود بشوید.",
                                "Sign in to take part in the prediction contest.")).show();
            }
        } else {
            dailypredict.setVisibility(View.GONE);
        }
        if (hourlypredict != null) {
            hourlypredict.setVisibility(View.GONE);
        }
        // The pulse entry shows only for the short name "bitcoin", compared ignoring case.
        boolean bitcoinPredictor = crypto.getShortName() != null
                && "bitcoin".equalsIgnoreCase(crypto.getShortName());
        if (pulsePredict != null) {
            pulsePredict.setVisibility(bitcoinPredictor ? View.VISIBLE : View.GONE);
            if (bitcoinPredictor) {
                pulsePredict.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(),
                                MarketPulseActivity.class));
                    }
                });
            }
        }
        // The contests section shows when at least one of the daily prediction, pulse or league
        // entries is visible. leagueLayout's visibility was already settled in onCreateView.
        if (contestsSection != null) {
            boolean anyContest = dailypredict.getVisibility() == View.VISIBLE
                    || (pulsePredict != null && pulsePredict.getVisibility() == View.VISIBLE)
                    || (leagueLayout != null && leagueLayout.getVisibility() == View.VISIBLE);
            contestsSection.setVisibility(anyContest ? View.VISIBLE : View.GONE);
        }
        // The stored quote is reset to usd, in preferences and in the field, so the spinner always
        // starts on USD when the view is built.
        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("usd");
        cryptoCurrency = "usd";

        // Recreates the shared formatters with 1, 2 and 0 fraction digits before anything below
        // formats a value.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        df2 = new DecimalFormat();
        df2.setMaximumFractionDigits(2);

        df0 = new DecimalFormat();
        df0.setMaximumFractionDigits(0);

        refreshLayout = (LinearLayout) v.findViewById(R.id.refreshLayout);

        // The order fixes the quote positions 0 to 3. IRR is added only in "fa", so in other
        // languages position 3 can never be selected.
        spinnerArray = new ArrayList<String>();
        spinnerArray.add("USD");
        spinnerArray.add("BTC");
        spinnerArray.add("ETH");
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            spinnerArray.add("IRR");
        }

        // Typefaces used by the stat texts and by the quote listener, which switches high and low
        // to the isans face for the toman quote.
        typeMed = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");
        typeBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
        Typeface typefaceIsans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");
        Typeface dsNum = HomeTheme.numericBold(getActivity());

        if (mcapText != null) mcapText.setTypeface(typefaceIsans);
        if (rankText != null) rankText.setTypeface(typeMed);
        if (highText != null) highText.setTypeface(typeMed);
        if (lowText != null) lowText.setTypeface(typeMed);
        hour1.setTypeface(typeBold);
        day1.setTypeface(typeBold);
        day7.setTypeface(typeBold);
        day30.setTypeface(typeBold);
        day200.setTypeface(typeBold);
        year.setTypeface(typeBold);
        volText.setTypeface(dsNum);
        if (mcapTile != null) mcapTile.setTypeface(dsNum);
        if (volMcapRatio != null) volMcapRatio.setTypeface(dsNum);
        if (supplyTile != null) supplyTile.setTypeface(dsNum);
        if (supplyTileSub != null) supplyTileSub.setTypeface(dsNum);
        priceNow.setTypeface(typeBold);
        priceToman.setTypeface(dsNum);

        change24.setTypeface(typeBold);
        change7.setTypeface(typeBold);

        // A failure while building the adapter leaves the spinner unbound but lets the rest of the
        // setup run. The selection follows cryptoCurrency, which is always "usd" at this point, so
        // position 0.
        try {
            //creating spinner
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner_item_ds, spinnerArray);
            arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_ds);
            currencySpinner.setAdapter(arrayAdapter);

            if (cryptoCurrency.compareTo("usd") == 0) {
                currencySpinner.setSelection(0);
            } else if (cryptoCurrency.compareTo("btc") == 0) {
                currencySpinner.setSelection(1);
            } else if (cryptoCurrency.compareTo("eth") == 0) {
                currencySpinner.setSelection(2);
            } else if (cryptoCurrency.compareTo("irr") == 0) {
                currencySpinner.setSelection(3);
            }


        } catch (Exception e) {

        }


        // Choosing the ad slot: when the in-news ad flag is 1, an in-house image card is used.
        // Otherwise, only if adsense display is "1", the resolved source picks tapsell, admob,
        // vungle, unityAd or adColony, and any other source sets up nothing. The AdMob view is
        // created first in every case, sized adaptively to addAd.
        addAd = (LinearLayout) v.findViewById(R.id.addAd);
        mAdView = new AdView(getActivity());
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(getActivity(), addAd));
        location = new Location("");

        //add ads
        if (AppController.getInstance().getPrefManger().getHaveAdInsideNews() == 1) {
            addAd.setVisibility(View.GONE);
            cardAd.setVisibility(View.VISIBLE);

            // The ad image height is 24 percent of the screen width, for example 259 px on a 1080
            // px screen.
            adImage.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.24);

            Glide.with(getActivity().getApplicationContext()).load(AppController.getInstance().getPrefManger().getInsideNewsAdImageSmall()).thumbnail(1f).into(adImage);

            cardAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ad type "1" treats the stored URL value as a news id for SingleNews; any
                    // other type opens the value in a custom tab.
                    if (AppController.getInstance().getPrefManger().getInsideNewsAdType().compareTo("1") == 0) {
                        Intent i = new Intent(getActivity(), SingleNews.class);
                        i.putExtra("id", AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                        startActivity(i);
                    } else {
                        CustomTabs.openTab(getActivity(), AppController.getInstance().getPrefManger().getInsideNewsAdUrl());
                    }

                }
            });
        } else if (AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1") == 0) {
            String source = AdsCompatHelper.resolveAdsSource(
                    AppController.getInstance().getPrefManger().getDetailAdsSource());

            if (source.compareTo("tapsell") == 0) {
                TapsellAds.showBanner(getActivity(), TapsellAds.bannerZone(), addAd, 1, null);

            } else if (source.compareTo("admob") == 0) {
                // The initialization status is only logged. The banner joins addAd only after a
                // load succeeds.
                MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Log.d("adsstatus", initializationStatus.getAdapterStatusMap() + " -");
                    }
                });
                addAd.setVisibility(View.VISIBLE);
                cardAd.setVisibility(View.GONE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.d("ad", "added");
                        try {
                            // Removing before adding keeps a single copy when onAdLoaded fires
                            // again, because adding a view that already has a parent throws.
                            addAd.removeView(mAdView);
                            addAd.addView(mAdView);
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d("ad", "opend");

                    }
                });

            } else if (source.compareTo("vungle") == 0) {
                // Both callbacks are empty. The banner is requested, then added only if it can
                // already play at this moment; a load that finishes later does not add it here.
                LoadAdCallback loadAdCallback = new LoadAdCallback() {
                    @Override
                    public void onAdLoad(String id) {

                    }

                    @Override
                    public void onError(String id, VungleException exception) {

                    }
                };
                PlayAdCallback playAdCallback = new PlayAdCallback() {
                    @Override
                    public void creativeId(String creativeId) {

                    }

                    @Override
                    public void onAdStart(String id) {

                    }

                    @Override
                    public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {

                    }

                    @Override
                    public void onAdEnd(String id) {

                    }

                    @Override
                    public void onAdClick(String id) {

                    }

                    @Override
                    public void onAdLeftApplication(String id) {

                    }

                    @Override
                    public void onError(String id, VungleException exception) {

                    }

                    @Override
                    public void onAdViewed(String id) {

                    }

                    @Override
                    public void onAdRewarded(String s) {

                    }
                };
                BannerAdConfig bannerAdConfig = new BannerAdConfig();
                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), bannerAdConfig, loadAdCallback);

                bannerAdConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(), bannerAdConfig.getAdSize())) {
                    VungleBanner vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), bannerAdConfig, playAdCallback);
                    addAd.addView(vungleBanner);
                    addAd.setVisibility(View.VISIBLE);
                    cardAd.setVisibility(View.GONE);
                }
            } else if (source.compareTo("unityAd") == 0) {
                cardAd.setVisibility(View.GONE);
                UnityBannerListener listener = new UnityBannerListener(addAd);
                // The Unity banner is 320 by 50 and is added straight away; UnityBannerListener
                // shows or hides addAd according to the load result.
                BannerView bottomBanner = new BannerView(getActivity(), AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(320, 50));
                bottomBanner.setListener(listener);
                bottomBanner.load();
                addAd.addView(bottomBanner);


            } else if (source.compareTo("adColony") == 0) {
                // The AdColony medium-rectangle view is added only when its request fills.
                AdColonyAdViewListener listener = new AdColonyAdViewListener() {
                    @Override
                    public void onRequestFilled(AdColonyAdView ad) {
                        // add ad view to view layout
                        addAd.addView(ad);
                    }

                };
                AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.MEDIUM_RECTANGLE);
            }

        }


        //for exchange

        if (crypto != null) {

            // Focus changes record which converter field the user is editing, which decides the
            // direction the watchers convert in.
            usdAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        coinChanging = false;
                        usdChanging = true;
                    }
                }
            });

            coinAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        coinChanging = true;
                        usdChanging = false;
                    }
                }
            });


            //exchange
            coinAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only typing in the coin field converts. Empty text is ignored, and text that
                    // does not parse as a number, such as ".", is dropped by the empty catch.
                    if (coinChanging) {
                        if (s.length() != 0) {
                            try {
                                double amount = Double.parseDouble(s.toString());
                                exchangeCoins(amount, crypto);
                            } catch (Exception e) {

                            }

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            usdAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Mirror of the coin watcher: a typed usd amount is converted back into coins.
                    if (usdChanging) {
                        if (s.length() != 0) {
                            try {
                                double amount = Double.parseDouble(s.toString());
                                exchangeCoinsUsd(amount, crypto);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            try {
                // Rebinds the price hero and stats for the chosen quote, then reloads the chart in
                // that quote. Positions 0 and 3 show the changes carousel and hide the two single
                // change rows, while 1 and 2 do the opposite. Position 3 still shows the usd price
                // but adds the toman lines and toman high and low.
                AdapterView.OnItemSelectedListener quoteSelectedListener = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                    if (position == 0) {

                        priceNow.setTypeface(typeBold);
                        highText.setTypeface(typeBold);
                        lowText.setTypeface(typeBold);
                        change1layout.setVisibility(View.GONE);
                        change2layout.setVisibility(View.GONE);
                        changesCard.setVisibility(View.VISIBLE);
                        alignRtlCarousel(changesCard);

                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("usd");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();

                        // Prices arrive as strings, with the literal "null" meaning missing. The
                        // digits used for price, high and low follow the price: 0.0234 gets 4 and
                        // shows "$0.0234".
                        if (crypto.getPriceUsd().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceUsd());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("$" + df.format(price));
                            // The toman line shows only in "fa"; in other languages it keeps its
                            // space but is invisible.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                priceToman.setVisibility(View.VISIBLE);
                            } else {
                                priceToman.setVisibility(View.INVISIBLE);
                            }
                            usdAmount.setText(df.format(price));

                            // Toman is the usd price times the stored dollar rate, with more
                            // decimals as it gets smaller: 250000 shows "250,000" and 5.4321 shows
                            // "5.43". This reconfigures the shared df0 that other toman texts use
                            // later.
                            double irt = Double.parseDouble(crypto.getPriceUsd()) * AppController.getInstance().getPrefManger().getDollarPrice();
                            if (irt > 100) {
                                df0.setMaximumFractionDigits(0);
                            } else if (irt < 100 && irt > 10) {
                                df0.setMaximumFractionDigits(1);
                            } else if (irt < 10 && irt > 1) {
                                df0.setMaximumFractionDigits(2);
                            } else if (irt < 1 && irt > 0.1) {
                                df0.setMaximumFractionDigits(3);
                            } else if (irt < 0.1 && irt > 0.01) {
                                df0.setMaximumFractionDigits(4);
                            } else {
                                df0.setMaximumFractionDigits(5);
                            }

                            toman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));
                            priceToman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));

                        } else {
                            priceNow.setText("---");
                        }

                        // High and low reuse df with the digits chosen from the price, not from
                        // their own values.
                        if (crypto.getHigh24hUsd().compareTo("null") != 0) {
                            highText.setText("$" + df.format(Double.parseDouble(crypto.getHigh24hUsd())));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hUsd().compareTo("null") != 0) {
                            lowText.setText("$" + df.format(Double.parseDouble(crypto.getLow24hUsd())));
                        } else {
                            lowText.setText("---");
                        }
                        // Market cap and volume are shortened with truncateNumber. In "fa" the
                        // unit follows the number; in other languages "$" comes first.
                        if (crypto.getMarketCapUsd().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                mcapText.setText(truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())) + Lang.t(" دلار", " USD"));
                            } else {
                                mcapText.setText("$" + truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())));
                            }


                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeUsd24Hr().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                volText.setText(truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())) + Lang.t(" دلار", " USD"));
                            } else {
                                volText.setText("$" + truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())));
                            }


                        } else {
                            volText.setText("---");
                        }

                        // The 24h change colors change24 and day1 by sign, with zero counting as
                        // up, and drives the change pill against the usd price. The price text
                        // colors are the same in both branches.
                        if (crypto.getChangePercent24HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrUsd());
                            try {

                                if (pr < 0) {
                                    change24.setTextColor(getResources().getColor(R.color.ds_down));
                                    day1.setTextColor(getResources().getColor(R.color.ds_down));
                                    change24.setText(df2.format(pr) + "%");
                                    day1.setText(df2.format(pr) + "%");
                                    priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                    priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));

                                } else {
                                    change24.setTextColor(getResources().getColor(R.color.ds_up));
                                    day1.setTextColor(getResources().getColor(R.color.ds_up));
                                    change24.setText(df2.format(pr) + "%");
                                    day1.setText(df2.format(pr) + "%");
                                    priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                    priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));

                                }
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceUsd()), pr, "$");
                            } catch (Exception e) {

                            }
                        } else {
                            change24.setText("---");
                            day1.setText("--");
                            day1.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                        }

                        // The 1h, 7d, 30d, 200d and 1y cells follow one pattern: a negative value
                        // uses the down color, zero or positive the up color, and "null" shows
                        // dashes in the tertiary color.
                        if (crypto.getChangePercent1HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1HrUsd());
                            if (pr < 0) {
                                hour1.setTextColor(getResources().getColor(R.color.ds_down));
                                hour1.setText(df2.format(pr) + "%");
                            } else {
                                hour1.setTextColor(getResources().getColor(R.color.ds_up));
                                hour1.setText(df2.format(pr) + "%");
                            }

                        } else {
                            hour1.setText("--");
                            hour1.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                        }

                        if (crypto.getChangePercent7dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dUsd());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                day7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                day7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                            day7.setText("--");
                            day7.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent30dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent30dUsd());
                            if (pr < 0) {
                                day30.setTextColor(getResources().getColor(R.color.ds_down));
                                day30.setText(df2.format(pr) + "%");
                            } else {
                                day30.setTextColor(getResources().getColor(R.color.ds_up));
                                day30.setText(df2.format(pr) + "%");
                            }

                        } else {
                            day30.setText("--");
                            day30.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent200dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent200dUsd());
                            if (pr < 0) {
                                day200.setTextColor(getResources().getColor(R.color.ds_down));
                                day200.setText(df2.format(pr) + "%");
                            } else {
                                day200.setTextColor(getResources().getColor(R.color.ds_up));
                                day200.setText(df2.format(pr) + "%");
                            }
                        } else {
                            day200.setText("--");
                            day200.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent1yUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1yUsd());
                            if (pr < 0) {
                                year.setTextColor(getResources().getColor(R.color.ds_down));
                                year.setText(df2.format(pr) + "%");
                            } else {
                                year.setTextColor(getResources().getColor(R.color.ds_up));
                                year.setText(df2.format(pr) + "%");
                            }
                        } else {
                            year.setText("--");
                            year.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        // The market cap tile copies whatever mcapText now shows.
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        // Returns at once during the first, direct binding call; see
                        // suppressChartRefresh.
                        refreshChart();


                    } else if (position == 1) {

                        // Bitcoin quote: price, high, low, cap and volume use the ฿ prefix and the
                        // BTC fields. The toman lines are not rewritten here, so they keep their
                        // last text.
                        priceNow.setTypeface(typeBold);
                        priceToman.setVisibility(View.VISIBLE);
                        highText.setTypeface(typeBold);
                        lowText.setTypeface(typeBold);
                        change1layout.setVisibility(View.VISIBLE);
                        change2layout.setVisibility(View.VISIBLE);
                        changesCard.setVisibility(View.GONE);

                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("btc");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();


                        if (crypto.getPriceBtc().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceBtc());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("฿" + df.format(price));

                        } else {
                            priceNow.setText("---");
                        }

                        if (crypto.getHigh24hBtc().compareTo("null") != 0) {
                            highText.setText("฿" + df.format(Double.parseDouble(crypto.getHigh24hBtc())));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hBtc().compareTo("null") != 0) {
                            lowText.setText("฿" + df.format(Double.parseDouble(crypto.getLow24hBtc())));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapBtc().compareTo("null") != 0) {
                            mcapText.setText("฿" + truncateNumber(Double.parseDouble(crypto.getMarketCapBtc())));
                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeBtc24Hr().compareTo("null") != 0) {
                            volText.setText("฿" + truncateNumber(Double.parseDouble(crypto.getVolumeBtc24Hr())));
                        } else {
                            volText.setText("---");
                        }

                        // In this quote, the pill uses the BTC price and the BTC 24h change.
                        if (crypto.getChangePercent24HrBtc().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrBtc());
                            if (pr < 0) {
                                change24.setTextColor(getResources().getColor(R.color.ds_down));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            } else {
                                change24.setTextColor(getResources().getColor(R.color.ds_up));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            }
                            try {
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceBtc()), pr, "฿");
                            } catch (Exception e) {

                            }
                        } else {
                            change24.setText("---");
                        }

                        if (crypto.getChangePercent1HrBtc().compareTo("null") != 0) {
                            Double.parseDouble(crypto.getChangePercent1HrBtc());
                        }

                        if (crypto.getChangePercent7dBtc().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dBtc());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                        }
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();
                    } else if (position == 2) {

                        // Ether quote: same layout as the bitcoin branch, with the ETH fields and
                        // the Ξ prefix.
                        priceNow.setTypeface(typeBold);
                        priceToman.setVisibility(View.VISIBLE);
                        highText.setTypeface(typeBold);
                        lowText.setTypeface(typeBold);
                        change1layout.setVisibility(View.VISIBLE);
                        change2layout.setVisibility(View.VISIBLE);
                        changesCard.setVisibility(View.GONE);

                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("eth");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();


                        if (crypto.getPriceEth().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceEth());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("Ξ" + df.format(price));

                        } else {
                            priceNow.setText("---");
                        }

                        if (crypto.getHigh24hEth().compareTo("null") != 0) {
                            highText.setText("Ξ" + df.format(Double.parseDouble(crypto.getHigh24hEth())));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hEth().compareTo("null") != 0) {
                            lowText.setText("Ξ" + df.format(Double.parseDouble(crypto.getLow24hEth())));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapEth().compareTo("null") != 0) {
                            mcapText.setText("Ξ" + truncateNumber(Double.parseDouble(crypto.getMarketCapEth())));
                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeEth24Hr().compareTo("null") != 0) {
                            volText.setText("Ξ" + truncateNumber(Double.parseDouble(crypto.getVolumeEth24Hr())));
                        } else {
                            volText.setText("---");
                        }

                        if (crypto.getChangePercent24HrEth().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrEth());
                            if (pr < 0) {
                                change24.setTextColor(getResources().getColor(R.color.ds_down));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            } else {
                                change24.setTextColor(getResources().getColor(R.color.ds_up));
                                change24.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            }
                            try {
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceEth()), pr, "Ξ");
                            } catch (Exception e) {

                            }
                        } else {
                            change24.setText("---");
                        }

                        if (crypto.getChangePercent1HrEth().compareTo("null") != 0) {
                            Double.parseDouble(crypto.getChangePercent1HrEth());
                        }

                        if (crypto.getChangePercent7dEth().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dEth());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                        }
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();

                    } else if (position == 3) {
                        // Toman quote: the price, converter and change cells stay in usd, while
                        // high and low are converted to toman.
                        AppController.getInstance().getPrefManger().setSingleCryptoCurrency("irr");
                        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();

                        priceNow.setTypeface(typeBold);
                        highText.setTypeface(typefaceIsans);
                        lowText.setTypeface(typefaceIsans);
                        change1layout.setVisibility(View.GONE);
                        change2layout.setVisibility(View.GONE);
                        changesCard.setVisibility(View.VISIBLE);
                        alignRtlCarousel(changesCard);

                        if (crypto.getPriceUsd().compareTo("null") != 0) {
                            double price = Double.parseDouble(crypto.getPriceUsd());
                            if (price > 100) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1) {
                                df.setMaximumFractionDigits(3);
                            } else if (price < 1 && price > 0.01) {
                                df.setMaximumFractionDigits(4);
                            } else if (price < 0.01 && price > 0.001) {
                                df.setMaximumFractionDigits(5);
                            } else if (price < 0.001 && price > 0.0001) {
                                df.setMaximumFractionDigits(6);
                            } else if (price < 0.0001 && price > 0.00001) {
                                df.setMaximumFractionDigits(7);
                            } else if (price < 0.0001 && price > 0.000001) {
                                df.setMaximumFractionDigits(8);
                            } else {
                                df.setMaximumFractionDigits(9);
                            }
                            priceNow.setText("$" + df.format(price));
                            priceToman.setVisibility(View.VISIBLE);
                            usdAmount.setText(df.format(price));

                            double irt = price * AppController.getInstance().getPrefManger().getDollarPrice();
                            if (irt > 100) {
                                df0.setMaximumFractionDigits(0);
                            } else if (irt < 100 && irt > 10) {
                                df0.setMaximumFractionDigits(1);
                            } else if (irt < 10 && irt > 1) {
                                df0.setMaximumFractionDigits(2);
                            } else if (irt < 1 && irt > 0.1) {
                                df0.setMaximumFractionDigits(3);
                            } else if (irt < 0.1 && irt > 0.01) {
                                df0.setMaximumFractionDigits(4);
                            } else {
                                df0.setMaximumFractionDigits(5);
                            }

                            toman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));
                            priceToman.setText(df0.format(irt) + Lang.t(" تومان", " IRT"));

                        } else {
                            priceNow.setText("---");
                        }

                        if (crypto.getHigh24hUsd().compareTo("null") != 0) {
                            // High and low in toman are the usd values times the stored dollar
                            // rate, formatted with the df digits chosen from the usd price.
                            highText.setText(df.format(Double.parseDouble(crypto.getHigh24hUsd()) * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                        } else {
                            highText.setText("---");
                        }
                        if (crypto.getLow24hUsd().compareTo("null") != 0) {
                            lowText.setText(df.format(Double.parseDouble(crypto.getLow24hUsd()) * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                        } else {
                            lowText.setText("---");
                        }
                        if (crypto.getMarketCapUsd().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                mcapText.setText(truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())) + Lang.t(" دلار", " USD"));
                            } else {
                                mcapText.setText("$" + truncateNumber(Double.parseDouble(crypto.getMarketCapUsd())));
                            }


                        } else {
                            mcapText.setText("---");
                        }
                        if (crypto.getVolumeUsd24Hr().compareTo("null") != 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                volText.setText(truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())) + Lang.t(" دلار", " USD"));
                            } else {
                                volText.setText("$" + truncateNumber(Double.parseDouble(crypto.getVolumeUsd24Hr())));
                            }


                        } else {
                            volText.setText("---");
                        }

                        if (crypto.getChangePercent24HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent24HrUsd());
                            if (pr < 0) {
                                change24.setTextColor(getResources().getColor(R.color.ds_down));
                                day1.setTextColor(getResources().getColor(R.color.ds_down));
                                change24.setText(df2.format(pr) + "%");
                                day1.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            } else {
                                change24.setTextColor(getResources().getColor(R.color.ds_up));
                                day1.setTextColor(getResources().getColor(R.color.ds_up));
                                change24.setText(df2.format(pr) + "%");
                                day1.setText(df2.format(pr) + "%");
                                priceNow.setTextColor(getResources().getColor(R.color.ds_text_primary));
                                priceToman.setTextColor(getResources().getColor(R.color.ds_text_secondary));
                            }
                            try {
                                applyChangePill(
                                        Double.parseDouble(crypto.getPriceUsd()), pr, "$");
                            } catch (Exception e) {

                            }
                        } else {
                            change24.setText("---");
                            day1.setText("---");

                        }

                        if (crypto.getChangePercent1HrUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1HrUsd());
                            if (pr < 0) {
                                hour1.setTextColor(getResources().getColor(R.color.ds_down));
                                hour1.setText(df2.format(pr) + "%");
                            } else {
                                hour1.setTextColor(getResources().getColor(R.color.ds_up));
                                hour1.setText(df2.format(pr) + "%");
                            }

                        } else {
                            hour1.setText("--");
                            hour1.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
                        }

                        if (crypto.getChangePercent7dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent7dUsd());
                            if (pr < 0) {
                                change7.setTextColor(getResources().getColor(R.color.ds_down));
                                day7.setTextColor(getResources().getColor(R.color.ds_down));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            } else {
                                change7.setTextColor(getResources().getColor(R.color.ds_up));
                                day7.setTextColor(getResources().getColor(R.color.ds_up));
                                change7.setText(df2.format(pr) + "%");
                                day7.setText(df2.format(pr) + "%");
                            }

                        } else {
                            change7.setText("---");
                            day7.setText("--");
                            day7.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent30dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent30dUsd());
                            if (pr < 0) {
                                day30.setTextColor(getResources().getColor(R.color.ds_down));
                                day30.setText(df2.format(pr) + "%");
                            } else {
                                day30.setTextColor(getResources().getColor(R.color.ds_up));
                                day30.setText(df2.format(pr) + "%");
                            }

                        } else {
                            day30.setText("---");
                            day30.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent200dUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent200dUsd());
                            if (pr < 0) {
                                day200.setTextColor(getResources().getColor(R.color.ds_down));
                                day200.setText(df2.format(pr) + "%");
                            } else {
                                day200.setTextColor(getResources().getColor(R.color.ds_up));
                                day200.setText(df2.format(pr) + "%");
                            }
                        } else {
                            day200.setText("--");
                            day200.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (crypto.getChangePercent1yUsd().compareTo("null") != 0) {
                            double pr = Double.parseDouble(crypto.getChangePercent1yUsd());
                            if (pr < 0) {
                                year.setTextColor(getResources().getColor(R.color.ds_down));
                                year.setText(df2.format(pr) + "%");
                            } else {
                                year.setTextColor(getResources().getColor(R.color.ds_up));
                                year.setText(df2.format(pr) + "%");
                            }
                        } else {
                            year.setText("--");
                            year.setTextColor(getResources().getColor(R.color.ds_text_tertiary));

                        }
                        if (mcapTile != null) mcapTile.setText(mcapText.getText());
                        refreshChart();


                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            };
                // The listener is attached, then called once directly for the stored quote, so the
                // screen fills without waiting for the spinner. The flag keeps that call from
                // requesting a chart, and finally clears it even when the binding throws.
                currencySpinner.setOnItemSelectedListener(quoteSelectedListener);
                suppressChartRefresh = true;
                try {
                    quoteSelectedListener.onItemSelected(null, null, currencySpinnerPosition(), 0L);
                } finally {
                    suppressChartRefresh = false;
                }
            } catch (Exception e) {
                Log.e("CryptoOverview", "quote currency binding failed", e);
            }

            // The rank is shown as received. The derived tiles run only after the quote binding
            // has filled the market cap and volume texts.
            rankText.setText(crypto.getRank());

            updateDerivedStatTiles();
        }


        // Initial chart request, matching the day tab that is styled active below.
        getDataNew("1");

        // Reloads the current range and chart type and resets zoom.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChart();
            }
        });
        // Flips between line and candle and swaps the icon, then reloads, because each type reads
        // its own endpoint.
        toggleChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isLineChart) {
                    isLineChart = false;
                    isCandleChart = true;
                    toggleImage.setImageResource(R.drawable.graph);
                } else if (isCandleChart) {
                    isLineChart = true;
                    isCandleChart = false;
                    toggleImage.setImageResource(R.drawable.candlestick);
                }
                refreshChart();

            }
        });

        // Each tab styles itself as active, requests its range, then records its flag. getDataNew
        // does not read the flags, so this order does not change the request.
        styleChartRange(dayChart);
        dayChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(dayChart);
                getDataNew("1");

                isDayChart = true;
                isWeekChart = false;
                isMonthChart = false;
                isYearChart = false;
                isAllChart = false;
            }
        });
        weekChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(weekChart);
                getDataNew("7");

                isDayChart = false;
                isWeekChart = true;
                isMonthChart = false;
                isYearChart = false;
                isAllChart = false;
            }
        });
        monthChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(monthChart);
                getDataNew("30");

                isDayChart = false;
                isWeekChart = false;
                isMonthChart = true;
                isYearChart = false;
                isAllChart = false;
            }
        });
        yearChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(yearChart);
                getDataNew("365");

                isDayChart = false;
                isWeekChart = false;
                isMonthChart = false;
                isYearChart = true;
                isAllChart = false;
            }
        });
        allChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                styleChartRange(allChart);
                getDataNew("max");

                isDayChart = false;
                isWeekChart = false;
                isMonthChart = false;
                isYearChart = false;
                isAllChart = true;
            }
        });

    }

    /**
     * Gives the active tab the segment thumb background, primary text and bold type. Every other
     * tab is cleared to muted normal text with no background.
     */
    private void styleChartRange(TextView active) {
        TextView[] all = {dayChart, weekChart, monthChart, yearChart, allChart};
        int activeColor = getResources().getColor(R.color.ds_text_primary);
        int muted = getResources().getColor(R.color.ds_text_secondary);
        for (TextView t : all) {
            if (null == t) {
                continue;
            }
            boolean isActive = t == active;
            t.setBackground(isActive ? getResources().getDrawable(R.drawable.ds_coin_seg_thumb) : null);
            t.setTextColor(isActive ? activeColor : muted);
            t.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Does nothing while suppressChartRefresh is set. Otherwise it requests the range given by the
     * flags again and resets zoom on the chart type that will show. The zoom reset happens at
     * once; the new data arrives later.
     */
    private void refreshChart() {
        if (suppressChartRefresh) {
            return;
        }
        if (isDayChart) {
            getDataNew("1");
        } else if (isWeekChart) {
            getDataNew("7");
        } else if (isMonthChart) {
            getDataNew("30");
        } else if (isYearChart) {
            getDataNew("365");
        } else if (isAllChart) {
            getDataNew("max");
        } else {
            getDataNew("1");
        }
        if (isLineChart) {
            mChart.setScaleMinima(0f, 0f);
            mChart.fitScreen();
        } else if (isCandleChart) {
            candleStickChart.setScaleMinima(0f, 0f);
            candleStickChart.fitScreen();
        }
    }

    /**
     * Converts a coin amount to usd: 0.5 coins at 30,000 gives 15000. The result is shown with at
     * most three decimals and commas removed, so the field still parses as a number. Toman is that
     * usd result times the stored dollar rate. Any failure, such as an unparseable price, is
     * ignored.
     */
    public void exchangeCoins(double amount, Crypto crypto) {
        try {
            firstCoinPrice = Double.parseDouble(crypto.getPriceUsd());
            result = amount * firstCoinPrice;
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(3);
            usdAmount.setText(df.format(result).toString().replace(",", ""));
            double t = result * AppController.getInstance().getPrefManger().getDollarPrice();
            toman.setText(df0.format(t) + Lang.t(" تومان", " IRT"));

        } catch (Exception e) {
        }
    }

    /**
     * Inverse of exchangeCoins, where amount is in usd. For example, 60000 usd at 30000 per
     * coin gives 2 coins. Toman is computed from the usd input here, not from the result.
     */
    public void exchangeCoinsUsd(double amount, Crypto crypto) {
        try {
            firstCoinPrice = Double.parseDouble(crypto.getPriceUsd());
            result = amount / firstCoinPrice;
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(3);
            // Commas are stripped for the same reason as in exchangeCoins: the coin field must
            // stay parseable for its own watcher.
            coinAmount.setText(df.format(result).toString().replace(",", ""));
            double t = amount * AppController.getInstance().getPrefManger().getDollarPrice();
            toman.setText(df0.format(t) + Lang.t(" تومان", " IRT"));
            toman.setTypeface(HomeTheme.numericBold(getActivity()));
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the host's frame_container using commitAllowingStateLoss, so the commit also goes
     * through after the host has saved its state. Any failure, such as a missing host activity, is
     * ignored.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Same as replaceFragment, but the target container is frame_predict.
     */
    public void replaceFragment2(Fragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_predict, fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }
    /**
     * Shows the progress dialog and requests the chart link for the coin's short name. On any
     * reply other than "0", it opens TradingViewActivity with content.url. On a server error with
     * a body, the body's status_text is shown as a warning. A body that cannot be read or parsed
     * gives a generic error toast.
     */
    private void getLink() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.GET, ServerUrls.URL + "chart?symbol=" + crypto.getShortName() + "&chartType=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("see ress", response.toString());
                        if (response.toString().compareTo("0") != 0) {
                            try {
                                JSONObject object = new JSONObject(response);
                                pDialog.dismiss();
                                JSONObject content = object.getJSONObject("content");
                                String url = content.getString("url");
                                Log.d("url", url + " ");
                                Intent intent = new Intent(getActivity(), TradingViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                Log.d("eror msg", res + " - ");
                                JSONObject obj = new JSONObject(res);
                                Toasty.warning(getActivity(), obj.getString("status_text")).show();
                                Log.d("errorre", obj.toString());

                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                                pDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                pDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Records the range, then shows the progress bar with both charts hidden. Candle mode calls
     * CoinGecko's OHLC endpoint and line mode calls market_chart. The toman quote requests usd,
     * and line values are converted when they arrive. Success hides the quote spinner and shows
     * the chart type just drawn; failure hides both charts and the progress bar.
     */
    private void getDataNew(String days) {
        chartRangeDays = days;
        if (rangeLabel != null) {
            rangeLabel.setText(rangePeriodLabelRes(days));
        }
        mChart.setVisibility(View.GONE);
        candleStickChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        if (isCandleChart) {
            String url = "";
            if (cryptoCurrency.compareTo("irr") == 0) {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/ohlc?vs_currency=usd&days=" + days;
            } else {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/ohlc?vs_currency=" + cryptoCurrency + "&days=" + days;
            }
            Log.d("limiturl", url);
            JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            currencySpinner.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            mChart.setVisibility(View.GONE);
                            candleStickChart.setVisibility(View.VISIBLE);
                            chartProgress.setVisibility(View.GONE);
                            Log.d("see data", response.toString());
                            // A body whose text is exactly "[{}]" is treated as empty and leaves
                            // the chart unchanged.
                            if (response.toString().compareTo("[{}]") != 0) {
                                timeList = new ArrayList<String>();
                                candleList = new ArrayList<CandleEntry>();
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONArray jsonArray = response.getJSONArray(i);
                                        date = new Date(jsonArray.getLong(0));
                                        Log.e("candle", jsonArray.toString() + "-");
                                        // Short ranges label points with month, day and time;
                                        // longer ranges use the date only. Labels are formatted in
                                        // the device time zone.
                                        if (days.compareTo("1") == 0) {
                                            sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        } else if (days.compareTo("7") == 0) {
                                            sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        } else if (days.compareTo("30") == 0) {
                                            sdf = new SimpleDateFormat("yyy-MM-dd");
                                        } else if (days.compareTo("365") == 0) {
                                            sdf = new SimpleDateFormat("yyy-MM-dd");
                                        } else if (days.compareTo("max") == 0) {
                                            sdf = new SimpleDateFormat("yyy-MM-dd");
                                        }
                                        formattedDate = sdf.format(date);
                                        timeList.add(formattedDate);
                                        // OHLC row: [time, open, high, low, close]
                                        candleList.add(new CandleEntry(i, (float) jsonArray.getDouble(2), (float) jsonArray.getDouble(3), (float) jsonArray.getDouble(1), (float) jsonArray.getDouble(4)));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // Draws only when at least one row was parsed; an error while
                                // drawing is ignored.
                                if (timeList.size() > 0) {
                                    try {
                                        setDataCandle(timeList, candleList, days);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    content.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.GONE);
                    candleStickChart.setVisibility(View.GONE);
                    chartProgress.setVisibility(View.GONE);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            String url = "";
            if (cryptoCurrency.compareTo("irr") == 0) {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=" + days;
            } else {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=" + cryptoCurrency + "&days=" + days;
            }
            Log.d("limiturl", url);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    currencySpinner.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.VISIBLE);
                    candleStickChart.setVisibility(View.GONE);
                    chartProgress.setVisibility(View.GONE);
                    Log.d("see data", response.toString());
                    if (response.toString().compareTo("[{}]") != 0) {
                        try {
                            // market_chart returns prices as [milliseconds, price] pairs, and only
                            // this array is read.
                            JSONArray pricers = response.getJSONArray("prices");
                            timeList = new ArrayList<String>();
                            priceList = new ArrayList<Float>();
                            for (int i = 0; i < pricers.length(); i++) {
                                try {
                                    JSONArray jsonArray = pricers.getJSONArray(i);
                                    date = new Date(jsonArray.getLong(0));
                                    if (days.compareTo("1") == 0) {
                                        sdf = new SimpleDateFormat("MM-dd HH:mm");
                                    } else if (days.compareTo("7") == 0) {
                                        sdf = new SimpleDateFormat("MM-dd HH:mm");
                                    } else if (days.compareTo("30") == 0) {
                                        sdf = new SimpleDateFormat("yyy-MM-dd");
                                    } else if (days.compareTo("365") == 0) {
                                        sdf = new SimpleDateFormat("yyy-MM-dd");
                                    } else if (days.compareTo("max") == 0) {
                                        sdf = new SimpleDateFormat("yyy-MM-dd");
                                    }
                                    formattedDate = sdf.format(date);
                                    // Only a point whose price is not "null" adds its time label
                                    // and price, so the two lists stay aligned.
                                    if (jsonArray.getString(1).compareTo("null") != 0) {
                                        Float price;
                                        if (cryptoCurrency.compareTo("irr") == 0) {
                                            // irr prices are fetched in usd and converted with the stored dollar rate
                                            price = (Float.parseFloat(jsonArray.getString(1))) * AppController.getInstance().getPrefManger().getDollarPrice();
                                            Log.d("pprice", price + "-");
                                        } else {
                                            price = Float.parseFloat(jsonArray.getString(1));
                                        }
                                        timeList.add(formattedDate);
                                        priceList.add(price);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (timeList.size() > 0) {
                                try {
                                    setData(timeList, priceList, days);
                                } catch (Exception e) {
                                }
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
                    content.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.GONE);
                    candleStickChart.setVisibility(View.GONE);
                    chartProgress.setVisibility(View.GONE);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonReq);
        }

    }

    /**
     * Sets the period bounds first. It then builds the x labels, the quote-aware y labels and one
     * filled line whose color follows the overall direction. The marker view and the animation are
     * set before setData, and any exception leaves the chart as it was.
     */
    private void setData(final ArrayList<String> xVals, ArrayList<Float> yVals, final String date) {

        try {

            updateChartBounds(yVals);

            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat pdformater = new PersianDateFormat("j F H:i");

                            if (date.compareTo("1") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");

                            } else if (date.compareTo("7") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");
                            } else if (date.compareTo("30") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F");
                            } else if (date.compareTo("90") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("365") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("max") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            }

                            // Labels are parsed back with the same pattern that made them and
                            // rewritten as Persian dates. An index out of range or a parse error
                            // gives "0".
                            Date date1 = simpleDateFormat.parse(xVals.get((int) value));
                            return pdformater.format(new PersianDate(date1));

                        } catch (Exception e) {
                            return "0";
                        }

                    }

                    // Outside "fa", a raw label is shown only when value is zero or above and below
                    // xVals.size(). Anything else shows "0".
                    if (value < xVals.size() && value >= 0)
                        return xVals.get((int) value);
                    else
                        return "0";

                }
            };

            // Reconfigures the fragment-wide df for every label, so after the axis draws, df keeps
            // the precision of the last label formatted: 150 gets 2 digits and 0.05 gets 4. The
            // "irr" quote puts its unit after the number, while the other quotes put a symbol
            // before it.
            ValueFormatter custom = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (value > 100)
                        df.setMaximumFractionDigits(2);
                    else if (value < 100 && value > 1)
                        df.setMaximumFractionDigits(3);
                    else if (value < 1 && value > 0.01)
                        df.setMaximumFractionDigits(4);
                    else if (value < 0.01 && value > 0.001)
                        df.setMaximumFractionDigits(5);
                    else if (value < 0.001 && value > 0.0001)
                        df.setMaximumFractionDigits(6);
                    else if (value < 0.0001 && value > 0.00001)
                        df.setMaximumFractionDigits(7);
                    else if (value < 0.0001 && value > 0.000001)
                        df.setMaximumFractionDigits(8);
                    else
                        df.setMaximumFractionDigits(9);
                    if (cryptoCurrency.compareTo("usd") == 0)
                        return "$" + df.format(value);
                    else if (cryptoCurrency.compareTo("btc") == 0)
                        return "฿" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("irr") == 0)
                        return df.format(value) + Lang.t("ت", "IRT");
                    else
                        return "$" + df.format(value);
                }
            };

            ArrayList<Entry> lineEntries = setYAxisValues(yVals);
            String label = "";
            LineDataSet set1 = new LineDataSet(lineEntries, label);
            set1.setFillAlpha(100);
            mChart.getLegend().setEnabled(false);
            boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();

            boolean isUp = false;

            // The color compares the last price with the first: 110 after 100 counts as up and a
            // drop counts as down. With a single point, isUp stays false.
            if (yVals.size() >= 2) {
                if (yVals.get(yVals.size() - 1) >= yVals.get(0))
                    isUp = true;
                else
                    isUp = false;
            }

            set1.setColor(isUp ? getResources().getColor(R.color.ds_up) : getResources().getColor(R.color.ds_down));
            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.6f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(0f);
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawVerticalHighlightIndicator(true);

            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.setBackgroundColor(isDarkMode ? getResources().getColor(R.color.colorPrimaryDark)
                    : getResources().getColor(R.color.ds_cream));
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(true);
            mChart.getXAxis().setTextSize(9f);
            mChart.getXAxis().setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                    : getResources().getColor(R.color.ds_text_secondary));
            mChart.getXAxis().setTypeface(typeMed);
            mChart.getAxis(YAxis.AxisDependency.LEFT)
                    .setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                            : getResources().getColor(R.color.ds_text_secondary));
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);
            // Adds extra space on the right edge of the chart, beyond the default offsets.
            mChart.setExtraOffsets(0f, 0f, 12f, 0f);
            mChart.setScaleMinima(0.0f, 0.0f);
            mChart.fitScreen();

            // On API 18 and later the fill is a gradient drawable that matches the direction;
            // older versions get a plain black fill.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Drawable drawable = ContextCompat.getDrawable(getActivity().getApplicationContext(),
                        isUp ? R.drawable.fade_green : R.drawable.fade_red);
                set1.setFillDrawable(drawable);
            } else {
                set1.setFillColor(Color.BLACK);
            }

            YAxis leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setValueFormatter(custom);
            // The y axis is not forced to start at zero, so it can follow the price range.
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);
            mChart.getAxisRight().setEnabled(false);
            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setTypeface(fatype);
            xAxis.setLabelCount(5, false);
            // Edge labels avoid clipping only in the 1-day range.
            if (date.compareTo("1") == 0) {
                xAxis.setAvoidFirstLastClipping(true);
            } else {
                xAxis.setAvoidFirstLastClipping(false);
            }
            XYMarkerView mv = new XYMarkerView(getActivity().getApplicationContext(), R.layout.marker, xVals, date);
            mChart.setMarkerView(mv);

            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);

            ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
            sets.add(set1);

            LineData data = new LineData(sets);
            data.setHighlightEnabled(true);

            mChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);
            mChart.setData(data);

            // Notify Data Change
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        } catch (Exception e) {

        }
    }

    /**
     * Same flow as setData, but for candles. The bounds use candle highs and lows. Rising candles
     * fill in the up color, while falling and flat candles use the down color. Value labels are
     * off, and the visible value count limit is 40.
     */
    private void setDataCandle(final ArrayList<String> xVals, ArrayList<CandleEntry> yVals, final String date) {

        try {
            updateChartBoundsCandle(yVals);
            ValueFormatter xAxisFormatter = new ValueFormatter() {

                @Override
                public String getFormattedValue(float value) {

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        try {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat pdformater = new PersianDateFormat("j F H:i");

                            if (date.compareTo("1") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");

                            } else if (date.compareTo("7") == 0) {
                                simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                                pdformater = new PersianDateFormat("j F H:i");
                            } else if (date.compareTo("30") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F");
                            } else if (date.compareTo("90") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("365") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            } else if (date.compareTo("max") == 0) {
                                simpleDateFormat = new SimpleDateFormat("yyy-MM-dd");
                                pdformater = new PersianDateFormat("j F Y");
                            }

                            Date date1 = simpleDateFormat.parse(xVals.get((int) value));
                            return pdformater.format(new PersianDate(date1));

                        } catch (Exception e) {
                            return "0";
                        }

                    }
                    if (value < xVals.size() && value >= 0)
                        return xVals.get((int) value);
                    else
                        return "0";
                }
            };

            ValueFormatter custom = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

                    if (value > 100)
                        df.setMaximumFractionDigits(2);
                    else if (value < 100 && value > 1)
                        df.setMaximumFractionDigits(3);
                    else if (value < 1 && value > 0.01)
                        df.setMaximumFractionDigits(4);
                    else if (value < 0.01 && value > 0.001)
                        df.setMaximumFractionDigits(5);
                    else if (value < 0.001 && value > 0.0001)
                        df.setMaximumFractionDigits(6);
                    else if (value < 0.0001 && value > 0.00001)
                        df.setMaximumFractionDigits(7);
                    else if (value < 0.0001 && value > 0.000001)
                        df.setMaximumFractionDigits(8);
                    else
                        df.setMaximumFractionDigits(9);
                    if (cryptoCurrency.compareTo("usd") == 0)
                        return "$" + df.format(value);
                    else if (cryptoCurrency.compareTo("btc") == 0)
                        return "฿" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("eth") == 0)
                        return "Ξ" + df.format(value);
                    else if (cryptoCurrency.compareTo("irr") == 0)
                        return df.format(value) + Lang.t("ت", "IRT");
                    else
                        return "$" + df.format(value);
                }
            };

            for (int i = 0; i < yVals.size(); i++) {

                Log.e("yval", yVals.get(i).getOpen() + " - " + yVals.get(i).getClose());

            }

            CandleDataSet set1 = new CandleDataSet(yVals, "");
            set1.setIncreasingColor(getResources().getColor(R.color.ds_up));
            set1.setIncreasingPaintStyle(Paint.Style.FILL);
            set1.setDecreasingColor(getResources().getColor(R.color.ds_down));
            set1.setDecreasingPaintStyle(Paint.Style.FILL);
            set1.setShadowColorSameAsCandle(true);
            set1.setShowCandleBar(true);
            set1.setNeutralColor(getResources().getColor(R.color.ds_down));
            set1.setDrawValues(false);

            CandleData data = new CandleData(set1);
            candleStickChart.getLegend().setEnabled(false);
            candleStickChart.setDescription(null);
            candleStickChart.setDrawBorders(false);
            boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
            candleStickChart.setBackgroundColor(isDarkMode ? getResources().getColor(R.color.colorPrimaryDark)
                    : getResources().getColor(R.color.ds_cream));
            candleStickChart.getAxisLeft().setDrawGridLines(true);
            candleStickChart.getXAxis().setDrawGridLines(true);
            candleStickChart.getXAxis().setTextSize(9f);
            candleStickChart.getXAxis().setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                    : getResources().getColor(R.color.ds_text_secondary));
            candleStickChart.getXAxis().setTypeface(typeMed);
            candleStickChart.getAxis(YAxis.AxisDependency.LEFT)
                    .setTextColor(isDarkMode ? getResources().getColor(R.color.whitee)
                            : getResources().getColor(R.color.ds_text_secondary));
            candleStickChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);
            candleStickChart.setExtraOffsets(0f, 0f, 12f, 0f);
            candleStickChart.setScaleMinima(0.0f, 0.0f);
            candleStickChart.setMaxVisibleValueCount(40);

            candleStickChart.fitScreen();

            YAxis leftAxis = candleStickChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setValueFormatter(custom);
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);
            candleStickChart.getAxisRight().setEnabled(false);
            XAxis xAxis = candleStickChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1.5f);
            xAxis.setValueFormatter(xAxisFormatter);
            xAxis.setTypeface(fatype);
            xAxis.setLabelCount(5, false);
            // The candle marker gets the labels, the entries and the range, so it can describe the
            // candle under a tap.
            XYCandleMarkerView mv = new XYCandleMarkerView(getActivity().getApplicationContext(), R.layout.markerc,
                    xVals, yVals, date);
            candleStickChart.setMarkerView(mv);
            candleStickChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);
            candleStickChart.setData(data);
            candleStickChart.notifyDataSetChanged();
            candleStickChart.invalidate();

        } catch (Exception e) {

        }
    }

    /**
     * Each price becomes an Entry whose x is its list index, which is the same index the x-axis
     * formatter uses to look up the time label.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> gPrices) {
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < gPrices.size(); i++) {
            float vall = gPrices.get(i);
            yVals.add(new Entry(i, vall));
        }
        return yVals;
    }

    /**
     * Loads the AdMob banner and attaches it to addAd on success, removing it first so that
     * repeated loads keep one copy.
     */
    private void smallAddShow() {

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                Log.d("ad", "added");
                try {
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                Log.d("ad", "opend");
            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    /**
     * Rounds to a whole number, picks thousand, million, billion or trillion, and keeps one
     * rounded decimal through calculateFraction: 1,234,567 becomes "1.2 M" and 2,550 becomes "2.6
     * K". Below 1000, negatives included, the plain integer is returned. Digits are converted for
     * "fa" as the last step.
     */
    public String truncateNumber(double floatNumber) {
        long truncated = Math.round(floatNumber);
        String res;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(4); // number of decimals to show
        if (truncated >= 1000 && truncated < 1000000) {
            float fraction = calculateFraction(truncated, 1000);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" هزار", "K");
            else
                res = df.format(fraction) + " K";
        } else if (truncated >= 1000000 && truncated < 1000000000) {
            float fraction = calculateFraction(truncated, 1000000);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" میلیون", "M");
            else
                res = df.format(fraction) + " M";
        } else if (truncated >= 1000000000 && truncated < 1000000000000l) {
            float fraction = calculateFraction(truncated, 1000000000);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" میلیارد", "B");
            else
                res = df.format(fraction) + " B";
        } else if (truncated >= 1000000000000l) {
            float fraction = calculateFraction(truncated, 1000000000000l);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                res = df.format(fraction) + Lang.t(" تریلیون", "T");
            else
                res = df.format(fraction) + " T";
        } else {
            res = Long.toString(truncated);
        }

        return faDigits(res);

    }

    /**
     * Null gives "". In "fa", the text is passed through PersianNum.fa, and if that throws, the
     * text is returned unchanged.
     */
    private String faDigits(String s) {
        if (s == null) {
            return "";
        }

        try {

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                s = PersianNum.fa(s);
            return s;
        } catch (Exception e) {
            return s;
        }
    }

    /**
     * Rounds tenths half up: for 2,550 / 1000, 25,500 + 500 = 26,000, integer division gives 26,
     * and the result is 2.6. The input must stay below about 9.2 × 10^17 so that number * 10 fits
     * in a long.
     */
    public float calculateFraction(long number, long divisor) {
        number = number * 10; // For shifting one digit.
        number = number + (divisor / 2);
        number = number / divisor;

        // Rounded tenths of number / divisor
        return number * 0.1f;
    }
}
