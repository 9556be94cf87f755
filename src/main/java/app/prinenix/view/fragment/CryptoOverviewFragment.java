package app.prinenix.view.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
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

public class CryptoOverviewFragment extends Fragment {

    /**
     * 11_000 ms is 11 seconds between live price refreshes.
     */
    private static final long LIVE_PRICE_REFRESH_INTERVAL_MS = 11_000L;

    public static Fragment fragment;

    Configuration newConfig;

    public static BottomBar bottomBar;

    public static LinearLayout buttonLayout ;

    public static int versioncode;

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

    SimpleDateFormat sdf;
    String formattedDate;

    double firstCoinPrice;
    double secondCoinPrice;
    double exchangeRate;
    double result;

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

    boolean isDayChart;
    boolean isWeekChart;
    boolean isMonthChart;
    boolean isYearChart;
    boolean isAllChart;

    Typeface typeBold ;
    Typeface typeMed ;
    Typeface fatype ;
    Resources res;
    DecimalFormat df;
    DecimalFormat df2;
    DecimalFormat df0;

    private CustomProgressDialog pDialog;

    Float chartRangeHigh , chartRangeLow ;

    String chartRangeDays= "1";
    private boolean suppressChartRefresh = false;

    public static int pageNum = 4;
    private ViewPager viewPager;
    private Toolbar mToolbar;
    private String olduser;
    boolean lastChangeUp = true;

    /**
     * Bound to the main looper so each refresh runs on the UI thread and can update views
     * directly.
     */
    private final Handler livePriceHandler = new Handler(android.os.Looper.getMainLooper());
    // Refreshes the price and re-posts itself while live refresh is running
    private final Runnable livePriceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPriceLive();
            // Re-posting after the refresh spaces runs 11 seconds apart from the end of the
            // previous one. The loop ends only when callbacks for this runnable are removed from
            // livePriceHandler.
            livePriceHandler.postDelayed(this, LIVE_PRICE_REFRESH_INTERVAL_MS);
        }
    };

    // Crypto chart
    private ArrayList<String> timeList = new ArrayList<>();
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

    boolean coinChanging =  false;
    boolean usdChanging =  false;
    private ArrayList<String> spinnerArray ;

    LinearLayout proLayout ;

    private boolean gettingCoinData;
    CandleStickChart candleStickChart;
    ProgressBar chartProgress;
    LinearLayout toggleChartLayout;

    ImageView toggleImage;

    boolean isCandleChart = false;
    boolean isLineChart = true ;
    TextView highText , lowText ;
    Locale locale;
    NestedScrollView content;

    private LinearLayout addAd;

    /**
     * The coin travels in the arguments bundle under "crypto", so it survives fragment recreation.
     * A constructor parameter would not. Crypto must be Serializable for putSerializable.
     */
    public static CryptoOverviewFragment newInstance(Crypto cryptoArrayList) {
        CryptoOverviewFragment fragment = new CryptoOverviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("crypto", cryptoArrayList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Stopped before the view is torn down so a pending refresh does not run against destroyed
        // views. onPause has normally stopped it already, so this is a second guard.
        stopLivePriceRefresh();
        super.onDestroyView();
        // The host may be null or another activity here. instanceof is false for null, so the
        // toolbar reset only runs on a SingleCrypto host.
        if (getActivity() instanceof SingleCrypto) {
            ((SingleCrypto) getActivity()).setToolbarPriceCompact(false, "", "", true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Live refresh runs only while the fragment is resumed. It is paired with the stop in
        // onPause so returning to the screen restarts it.
        startLivePriceRefresh();
    }

    @Override
    public void onPause() {
        // Stopped before super.onPause so no refresh is posted once the fragment leaves the
        // foreground.
        stopLivePriceRefresh();
        super.onPause();
    }
}
