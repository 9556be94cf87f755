package app.prinenix.view.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoAssetsAdapter;
import app.prinenix.view.adapter.PortfoTransactionAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.preview.EquitySparklineView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Portfolio activity.
 */
public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static int pageNum = 4;

    PieChart pieChart;
    TextView pieText, lineText;
    CardView cardPie, cardLine;
    private boolean isPie = false, isLine = false;
    private boolean isLogin;
    Boolean isInternetPresent = false;
    private String contentId, contentImage = "", tag = "", contentTitle = "";
    public static Fragment fragment;
    private JSONObject obj;
    public static boolean resumeData;
    View addAssets1;
    private LineChart mChart;
    TextView chartText, sortValue, sortChange, sortName;
    View portfoSortScroll;
    private static final int SORT_VALUE = 0, SORT_CHANGE = 1, SORT_NAME = 2;
    private static final int MAX_TRADE_LOAD_PAGES = 40;
    boolean isDayChart, isWeekChart, isMonthChart, is3MonthChart, isYearChart, isAllChart;
    private ProgressDialog pDialog;
    private ImageView ptHideBalance;
    private EquitySparklineView ptSpark;
    private TextView ptAssetCount, ptUnrealized, ptChange24h;
    TextView tabAssets, tabHistory;

    ConnectionDetector cd;

    ImageView helpPortfo, gemImage, toolbarBack, closeSearch;
    Button retry, downloads;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayout contentLayout, lineLayout, changeLayout, priceLayout, assetsLayout, pieLayout, benefitValueLayout;
    LinearLayout mainLayout;
    RelativeLayout header_fixed, container;
    private LinearLayout nonet;
    View addAssets, cardBalance, cardEmpty;
    TextView benefitText, currentValue, currentValueToman, currentText, benefitToman, allPercent,
            daysDollar, nameText, emptyText, toolbarTitle, assetsLayoutText, priceText, changeText,
            toolbarHelpText, progressText, totalBenefit, totalProfit;
    TextView dayChart, weekChart, monthChart, month3Chart, yearChart, allChart;
    ProgressBar chartProgress;
    private TextView chartError;
    private ProgressBar smallprogress, progressbar;
    LottieAnimationView progressBar;
    RecyclerView recyclerAssets, recyclerView, recyclerTransactions;
    ProgressBar historyProgress;
    TextView historyEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView noNetTxt;
    CardView cardAssets, cardHelp, cardChart, cardImage, cardLogout;
    private ArrayList<BannerModel> imageList, bannerList;
    Typeface type, fatype;

    String viewurl;
    private Typeface typefa;

    Locale locale;
    Resources res;
    Configuration newConfig;
    DecimalFormat df;
    ArrayList<String> assetsCoinList;
    ArrayList<Crypto> assetsArrayList;
    ArrayList<Crypto> cryptoArrayList;
    GridLayoutManager mLayoutManager;
    boolean lastpage = false;
    private Toolbar mToolbar;
    private AddAssetsDialog.SelectCoinAdapter selectCoinAdapter;

    PortfoAssetsAdapter portfoAssetsAdapter;
    PortfoTransactionAdapter portfoTransactionAdapter;
    private final int VISIBLE_THRESHOLD = 1;
    boolean loadingMore = false;
    private int currentPage = 1;
    private int getingData = 0;
    private AddAssetsDialog addAssetsDialog;

    private String id;

    private CustomProgressDialog customProgressDialog;

    private double totalUsd;
    ArrayList<Crypto> tradesArraylist = new ArrayList<>();
    ArrayList<Crypto> transactionDisplayList = new ArrayList<>();
    /**
     * Starts at 0, which is SORT_VALUE.
     */
    private int currentSort = 0;
    private boolean showingHistory = false;
    /**
     * History paging starts at page 1.
     */
    private int historyPageId = 1;
    private boolean historyLastPage = false;
    private boolean historyLoading = false;
    /**
     * Trade loading also starts at page 1.
     */
    private int tradesLoadPageId = 1;
    private boolean isLoadingChart = false;
    private boolean tradesFullyLoaded = false;
    /**
     * The balance is visible by default. The eye button on ptHideBalance toggles it.
     */
    private boolean showBalance = true;
    private String cachedCurrentValue = "";
    private String cachedCurrentValueToman = "";
    private String cachedTotalBenefit = "";
    private String cachedPtUnrealized = "";
    private double portfolioTotalUsd = 0.0;
    private double portfolioBenefits = 0.0;

    @Override
    protected void onStart() {
        super.onStart();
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
        // Wraps the base context before anything else resolves resources, so strings and layouts
        // inflated later already use the locale LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView so the stored locale is in place when the
        // layout is inflated below.
        DsTheme.applyLocalFromPref(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portfo);

        mainLayout = findViewById(R.id.main_layout);
        progressBar = findViewById(R.id.progressBar);
        currentValue = findViewById(R.id.currentValue);
        currentValueToman = findViewById(R.id.currentValueToman);
        allPercent = findViewById(R.id.allPercent);
        daysDollar = findViewById(R.id.daysDollar);
        cardHelp = findViewById(R.id.cardHelp);
        gemImage = findViewById(R.id.gemImage);
        contentLayout = findViewById(R.id.contentLayout);
        addAssets = findViewById(R.id.addAssets);
        recyclerAssets = findViewById(R.id.recycler_assets);
        assetsLayoutText = findViewById(R.id.assetsLayoutText);
        changeLayout = findViewById(R.id.changeLayout);
        changeText = findViewById(R.id.changeText);
        totalBenefit = findViewById(R.id.totalBenefit);
        priceText = findViewById(R.id.priceText);
        priceLayout = findViewById(R.id.priceLayout);
        assetsLayout = findViewById(R.id.assetsLayout);
        benefitToman = findViewById(R.id.benefitToman);
        cardBalance = findViewById(R.id.cardBalance);
        currentText = findViewById(R.id.currentText);
        chartText = findViewById(R.id.chartText);
        cardChart = findViewById(R.id.cardChart);
        benefitText = findViewById(R.id.benefitText);
        header_fixed = findViewById(R.id.header_fixed);
        nameText = findViewById(R.id.nameText);
        dayChart = findViewById(R.id.dayChart);
        weekChart = findViewById(R.id.weekChart);
        monthChart = findViewById(R.id.monthChart);
        month3Chart = findViewById(R.id.month3Chart);
        yearChart = findViewById(R.id.yearChart);
        allChart = findViewById(R.id.allChart);
        chartProgress = findViewById(R.id.chartProgress);
        progressText = findViewById(R.id.progressText);
        cardEmpty = findViewById(R.id.cardEmpty);
        cardAssets = findViewById(R.id.cardAssets);
        cardLogout = findViewById(R.id.card_logout);
        emptyText = findViewById(R.id.emptyText);
        addAssets1 = findViewById(R.id.addAssets1);
        pieLayout = findViewById(R.id.pieLayout);
        lineLayout = findViewById(R.id.lineLayout);
        pieChart = findViewById(R.id.piechart);
        cardLine = findViewById(R.id.CardLine);
        cardPie = findViewById(R.id.CardPie);
        pieText = findViewById(R.id.pieText);
        lineText = findViewById(R.id.lineText);
        helpPortfo = findViewById(R.id.helpportfo);
        benefitValueLayout = findViewById(R.id.benefitValueLayout);
        chartError = findViewById(R.id.chartError);
        ptSpark = findViewById(R.id.pt_spark);
        ptHideBalance = findViewById(R.id.pt_hide_balance);
        ptAssetCount = findViewById(R.id.pt_asset_count);
        ptUnrealized = findViewById(R.id.pt_unrealized);
        ptChange24h = findViewById(R.id.pt_change_24h);
        tabAssets = findViewById(R.id.tab_assets);
        tabHistory = findViewById(R.id.tab_history);
        sortValue = findViewById(R.id.sort_value);
        sortChange = findViewById(R.id.sort_change);
        sortName = findViewById(R.id.sort_name);
        portfoSortScroll = findViewById(R.id.portfo_sort_scroll);
        recyclerTransactions = findViewById(R.id.recycler_transactions);
        historyProgress = findViewById(R.id.history_progress);
        historyEmpty = findViewById(R.id.history_empty);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // The activity is its own refresh listener, so a swipe gesture calls this class's
        // onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);


        mChart = findViewById(R.id.linechart);

        cd = new ConnectionDetector(getApplicationContext());
        // Column widths are fractions of the screen width. On a 1080 px wide screen this gives 183
        // px here, 162 px for changeText and 194 px for assetsLayout, with the casts truncating
        // the fractions.
        priceLayout.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.17);
        changeText.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.15);
        assetsLayout.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.18);
        // Both charts get 28% of the screen height, e.g. 560 px on a 2000 px tall screen. The null
        // checks stop a missing view or missing layout params from throwing.
        if (mChart != null && mChart.getLayoutParams() != null) {
            mChart.getLayoutParams().height =
                    (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.28);
        }
        if (pieChart != null && pieChart.getLayoutParams() != null) {
            pieChart.getLayoutParams().height =
                    (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.28);
        }


        applyTrackerHeroTheme();
        setupChartPeriodStyles();
        df = new DecimalFormat();
        // At most one fraction digit. With the default HALF_EVEN rounding, 12.345 formats as
        // "12.3", and grouping separators follow the current locale.
        df.setMaximumFractionDigits(1);
        mToolbar = findViewById(R.id.toolbar);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        CoinStyleToolbar.applyChrome(mToolbar);
        if (toolbarTitle != null) {
            toolbarTitle.setText(getString(R.string.portfo_title));
            toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf"));
            toolbarTitle.setTextSize(15);
        }
        toolbarBack.setOnClickListener(v -> finish());
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        // This local shadows the field of the same name, so the field is not assigned here and
        // only the views below get the bold face.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
        typefa = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
        currentValue.setTypeface(type);
        totalBenefit.setTypeface(type);
        allPercent.setTypeface(typefa);
        daysDollar.setTypeface(typefa);
        currentValueToman.setTypeface(typefa);
        benefitToman.setTypeface(typefa);

        // Logs portfolio limits from the preferences for debugging only. Nothing below reads these
        // values.
        Log.d("isFree", AppController.getInstance().getPrefManger().getIsPortfoFree() + " --"
                + AppController.getInstance().getPrefManger().getMaxAssetsNubmer() + "-- "
                + AppController.getInstance().getPrefManger().getFreeAssetsNumber() + " --"
                + AppController.getInstance().getPrefManger().getVipAmount());
        // Created with its message ready but not shown at this point.
        pDialog = new ProgressDialog(this);
        String message = getString(R.string.gettingdata);
        pDialog.setMessage(message);
        helpPortfo.setOnClickListener(v -> showPortfoHelpSheet());
        if (ptHideBalance != null) {
            // Flips the flag first so the icon and applyBalanceVisibility both act on the new
            // state: an open eye while the balance is shown, a crossed eye while it is hidden.
            ptHideBalance.setOnClickListener(v -> {
                showBalance = !showBalance;
                ptHideBalance.setImageResource(
                        showBalance ? R.drawable.ds_ic_eye : R.drawable.ds_ic_eye_off);
                applyBalanceVisibility();
            });
        }
        if (chartError != null) {
            // Tapping the error text retries loading the chart.
            chartError.setOnClickListener(v -> refreshChart());
        }
        TextView sectionTitle = findViewById(R.id.section_title);
        if (sectionTitle != null) {
            sectionTitle.setText(R.string.portfo_assets_section);
        }
        View sectionActions = findViewById(R.id.section_action_group);
        if (sectionActions != null) {
            // The shared section header's action buttons are hidden on this screen; only its title
            // is used.
            sectionActions.setVisibility(View.GONE);
        }
        setupPortfoTabs();
        setupSortChips();
        cardPie.setOnClickListener(view -> selectPieChartTab());
        cardLine.setOnClickListener(view -> selectLineChartTab());

        // Each period button passes exactly one true among the six period flags, in the order day,
        // week, month, 3-month, year, all. The last argument is false for day and week and true
        // for month and longer.
        dayChart.setOnClickListener(view -> switchChartPeriod(dayChart, true, false, false, false, false, false, false));
        weekChart.setOnClickListener(view -> switchChartPeriod(weekChart, false, true, false, false, false, false, false));
        monthChart.setOnClickListener(view -> switchChartPeriod(monthChart, false, false, true, false, false, false, true));
        month3Chart.setOnClickListener(view -> switchChartPeriod(month3Chart, false, false, false, true, false, false, true));
        yearChart.setOnClickListener(view -> switchChartPeriod(yearChart, false, false, false, false, true, false, true));
        allChart.setOnClickListener(view -> switchChartPeriod(allChart, false, false, false, false, false, true, true));


        // Assets load only for a logged-in user with a connection. When offline, no request is
        // started here.
        if (AppController.getInstance().getPrefManger().getLogin()) {
            if (cd.isConnectingToInternet()) {
                getCoinAssets();
            }


        } else {
            // Logged out: show the sign-up card instead of the portfolio
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            cardLogout.setVisibility(View.VISIBLE);
            cardLogout.setOnClickListener(v -> {
                // The sign-up screen opens only when the app language is "fa". In any other
                // language, tapping the card does nothing.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    Intent intent = new Intent(PortfoActivity.this, Signup.class);
                    startActivity(intent);
                }
            });

        }
    }
}
