/*
 * Shows a signed-in user's crypto portfolio and lets them record new trades. getCoinAssets loads
 * the assets and totals, fills the balance card, asset list and 24h change, then starts the line
 * chart, the pie chart and the first page of trade history. For the line chart,
 * ensureAllTradesLoaded first pages every trade into tradesArraylist, then PortfolioChartEngine
 * gets the assets, the trades and a period string; if that fails, the pie chart is shown instead.
 * Pull-to-refresh and a saved trade both reset the shared paging fields and reload through
 * getCoinAssets. AddAssetsDialog is an inner bottom sheet for picking a coin, date, time and
 * price; it posts the trade, and its time dialogs write the picked moment into gorgDate and
 * dateText.
 */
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
import android.graphics.Color;
import app.prinenix.helper.ServerUrls;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import app.prinenix.helper.Lang;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.Date;
import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;
import app.prinenix.view.dialog.BuyVipDialog;
import es.dmoral.toasty.Toasty;
import android.view.LayoutInflater;
import android.widget.Toast;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.PersianNum;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.google.android.material.textfield.TextInputLayout;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import android.animation.Animator;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.TimePicker;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;
import ir.hamsaa.persiandatepicker.util.PersianCalendarUtils;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimerTask;
import android.view.WindowManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import android.view.Window;
import android.widget.NumberPicker;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import java.lang.reflect.Field;
import java.util.TimeZone;

/**
 * Portfolio activity.
 * <p>
 * Portfolio screen that loads the user's assets from the server and shows balance, profit or loss,
 * charts and the asset list. It also acts as the pull-to-refresh listener for its
 * SwipeRefreshLayout.
 * <p>
 * Portfolio screen. It owns the coin list and adapter that AddAssetsDialog fills from its search
 * box.
 * <p>
 * Portfolio screen; it implements the swipe-refresh listener, and its paging state
 * (tradesLoadPageId, tradesFullyLoaded, historyPageId, historyLastPage) is reset by
 * AddAssetsDialog after a trade is saved.
 */
public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static int pageNum = 4;

    PieChart pieChart;
    TextView pieText, lineText;
    CardView cardPie, cardLine;
    // Chart seçim durumu
    private boolean isPie = false, isLine = false;
    private boolean isLogin;
    Boolean isInternetPresent = false;
    private String contentId, contentImage = "", tag = "", contentTitle = "";
    public static Fragment fragment;
    private JSONObject obj;
    public static boolean resumeData;
    View addAssets1;
    // Line chart
    private LineChart mChart;
    TextView chartText, sortValue, sortChange, sortName;
    View portfoSortScroll;
    /**
     * Keys for currentSort and sortAssetsList: by current USD value, by benefit percent, or by
     * name.
     */
    private static final int SORT_VALUE = 0, SORT_CHANGE = 1, SORT_NAME = 2;
    /**
     * Cap on trade pages read for the chart. Once loadTradesPage has fetched page 40, it stops
     * asking and treats the trades gathered so far as the complete list.
     */
    private static final int MAX_TRADE_LOAD_PAGES = 40;
    /**
     * switchChartPeriod sets exactly one of these per tap. resolveChartDays reads them in the
     * order day, month, 3-month, year, all, and falls back to the 7-day period when none of those
     * is set.
     */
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
    // Pie chart buton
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
    /**
     * Created by AddAssetsDialog.getCoins and refreshed by both getSearchCoin methods. The search
     * watcher does nothing while this is still null, so typing has no effect until the first coin
     * list has arrived.
     */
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

    // Total Amount
    private double totalUsd;
    /**
     * Every trade row fetched for the chart, filled page by page by loadTradesPage. getCoinAssets
     * replaces it with a fresh empty list on each successful load, and a saved trade clears it in
     * place.
     */
    ArrayList<Crypto> tradesArraylist = new ArrayList<>();
    /**
     * Rows shown in the history tab, appended one page at a time by loadPortfolioTransactions. The
     * transaction adapter is built on this same list object, so it is only ever cleared in place
     * and never reassigned.
     */
    ArrayList<Crypto> transactionDisplayList = new ArrayList<>();
    /**
     * Sort mode last chosen with the chips. getCoinAssets reapplies it to each fresh asset list so
     * the order survives a reload.
     */
    private int currentSort = SORT_VALUE;
    /**
     * True while the history tab is open. updateHistoryEmptyState uses it so the empty hint never
     * appears over the asset list.
     */
    private boolean showingHistory = false;
    /**
     * Next history page to request. It starts at 1 and advances only after a non-empty page
     * arrives.
     */
    private int historyPageId = 1;
    /**
     * Set when the server returns an empty history page. Further non-refresh loads then return at
     * once until a refresh resets it.
     */
    private boolean historyLastPage = false;
    /**
     * Guards against two history requests running at once. Set before the request is queued and
     * cleared in both the success and error callbacks.
     */
    private boolean historyLoading = false;
    /**
     * Next trade page for the chart loader. Reset to 1 by getCoinAssets, onRefresh and a saved
     * trade, so the chart rereads all trades after a change.
     */
    private int tradesLoadPageId = 1;
    /**
     * Blocks period-tab taps while a chart load runs. Every path that ends a chart load clears it:
     * the engine callbacks, finishChartWithError and fallbackToPieChart.
     */
    private boolean isLoadingChart = false;
    /**
     * True once trade paging has finished, failed or hit the page cap. ensureAllTradesLoaded then
     * skips straight to its callback.
     */
    private boolean tradesFullyLoaded = false;
    /**
     * Eye-toggle state. When false, the balance views show the mask string instead of figures.
     */
    private boolean showBalance = true;
    /**
     * Last unmasked texts of the four balance views. cacheBalanceDisplay captures them so that
     * turning the eye back on can restore the figures after masking.
     */
    private String cachedCurrentValue = "";
    private String cachedCurrentValueToman = "";
    private String cachedTotalBenefit = "";
    private String cachedPtUnrealized = "";
    /**
     * Server totals from the last asset load, kept as numbers next to their formatted texts.
     */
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
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView, so whatever it applies is already in
        // effect when the layout inflates.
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
        // The activity is its own refresh listener; a pull calls onRefresh, which reloads the
        // portfolio from page one.
        swipeRefreshLayout.setOnRefreshListener(this);


        mChart = findViewById(R.id.linechart);

        cd = new ConnectionDetector(getApplicationContext());
        // Column widths are fixed fractions of the screen width: 17% for price, 15% for change and
        // 18% for amount. On a 1080 px wide screen these come to 183, 162 and 194 px after the int
        // cast truncates.
        priceLayout.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.17);
        changeText.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.15);
        assetsLayout.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.18);
        // Both charts take 28% of the screen height, for example 672 px on a screen 2400 px tall.
        // The null checks let a layout leave out either chart, or give it no layout params,
        // without crashing.
        if (mChart != null && mChart.getLayoutParams() != null) {
            mChart.getLayoutParams().height =
                    (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.28);
        }
        if (pieChart != null && pieChart.getLayoutParams() != null) {
            pieChart.getLayoutParams().height =
                    (int) (((AppController) getApplicationContext()).getScreenHeight() * 0.28);
        }


        // Chooses the dark or light hero background from the saved theme preference before any
        // data arrives.
        applyTrackerHeroTheme();
        // Marks the week tab as selected, which matches resolveChartDays' 7-day default while
        // every period flag is still false. It also dims the VIP-only tabs.
        setupChartPeriodStyles();
        // Shared formatter. The y-axis formatter, setData and getCoinPriceByDate each reset its
        // fraction digits before formatting, so the single digit set here lasts only until one of
        // them runs.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        mToolbar = findViewById(R.id.toolbar);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        // Applies the common toolbar styling before the title text and font are set below.
        CoinStyleToolbar.applyChrome(mToolbar);
        if (toolbarTitle != null) {
            toolbarTitle.setText(getString(R.string.portfo_title));
            toolbarTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf"));
            toolbarTitle.setTextSize(15);
        }
        // The back arrow just closes this screen. No result is returned to the caller.
        toolbarBack.setOnClickListener(v -> finish());
        fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        // DIN bold is used for the large USD figures; isans bold is used for percentages and toman
        // lines.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
        typefa = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
        currentValue.setTypeface(type);
        totalBenefit.setTypeface(type);
        allPercent.setTypeface(typefa);
        daysDollar.setTypeface(typefa);
        currentValueToman.setTypeface(typefa);
        benefitToman.setTypeface(typefa);

        Log.d("isFree", AppController.getInstance().getPrefManger().getIsPortfoFree() + " --"
                + AppController.getInstance().getPrefManger().getMaxAssetsNubmer() + "-- "
                + AppController.getInstance().getPrefManger().getFreeAssetsNumber() + " --"
                + AppController.getInstance().getPrefManger().getVipAmount());
        // Progress dialog that AddAssetsDialog.addTransact shows while a trade is being posted.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.gettingdata));
        helpPortfo.setOnClickListener(v -> showPortfoHelpSheet());
        // Each tap flips showBalance and swaps the eye icon. It then either masks the balance
        // texts or restores them from the cache filled after the last load.
        if (ptHideBalance != null) {
            ptHideBalance.setOnClickListener(v -> {
                showBalance = !showBalance;
                ptHideBalance.setImageResource(
                        showBalance ? R.drawable.ds_ic_eye : R.drawable.ds_ic_eye_off);
                applyBalanceVisibility();
            });
        }
        // Tapping the error text retries the whole chart path. This includes paging in trades
        // again if they were not all loaded.
        if (chartError != null) {
            chartError.setOnClickListener(v -> refreshChart());
        }
        TextView sectionTitle = findViewById(R.id.section_title);
        if (sectionTitle != null) {
            sectionTitle.setText(R.string.portfo_assets_section);
        }
        // The shared section header's action buttons are hidden on this screen; only its title is
        // used.
        View sectionActions = findViewById(R.id.section_action_group);
        if (sectionActions != null) {
            sectionActions.setVisibility(View.GONE);
        }
        // Wires the Assets and History tabs, which switch between the two recycler views.
        setupPortfoTabs();
        setupSortChips();
        // The Pie and Line labels only switch which layout is visible. Neither one reloads data.
        cardPie.setOnClickListener(view -> selectPieChartTab());
        cardLine.setOnClickListener(view -> selectLineChartTab());

        // Each period tab passes exactly one true period flag. The last argument marks the month,
        // 3-month, year and all tabs as VIP-only; day and week are open to every user.
        dayChart.setOnClickListener(view -> switchChartPeriod(dayChart, true, false, false, false, false, false, false));
        weekChart.setOnClickListener(view -> switchChartPeriod(weekChart, false, true, false, false, false, false, false));
        monthChart.setOnClickListener(view -> switchChartPeriod(monthChart, false, false, true, false, false, false, true));
        month3Chart.setOnClickListener(view -> switchChartPeriod(month3Chart, false, false, false, true, false, false, true));
        yearChart.setOnClickListener(view -> switchChartPeriod(yearChart, false, false, false, false, true, false, true));
        allChart.setOnClickListener(view -> switchChartPeriod(allChart, false, false, false, false, false, true, true));


        // The portfolio loads only for a logged-in user with a connection. Offline, nothing is
        // requested here and the loading animation stays until a refresh succeeds.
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
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    Intent intent = new Intent(PortfoActivity.this, Signup.class);
                    startActivity(intent);
                }
            });

        }
    }

    /**
     * Styles the pie and then rebuilds its slices from assetsArrayList. Called after each asset
     * load and whenever the line chart falls back to the pie.
     */
    private void refreshPieChart() {
        setupPieChart();
        loadPieChartData();
    }

    /**
     * Chart Settings
     */
    private void setupPieChart() {
        // With percent values on, the library draws each slice as its share of the sum of all
        // slice values, not as the raw value.
        pieChart.setDrawHoleEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelTextSize(9f);
        pieChart.setEntryLabelTypeface(typefa);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setCenterTextSize(12f);
        pieChart.setCenterTextTypeface(typefa);
        pieChart.setDrawEntryLabels(true);
        pieChart.setHoleRadius(55f);
        pieChart.setTransparentCircleRadius(55f);
        // Text and ring colors follow the dark-mode preference so labels stay readable on either
        // background.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            pieChart.setTransparentCircleColor(Color.DKGRAY);
            pieChart.setCenterTextColor(Color.WHITE);
            pieChart.setEntryLabelColor(Color.WHITE);
            pieChart.getDescription().setTextColor(Color.WHITE);
            pieChart.getLegend().setTextColor(Color.WHITE);
        } else {
            pieChart.getDescription().setTextColor(Color.BLACK);
            pieChart.getLegend().setTextColor(Color.BLACK);
            pieChart.setEntryLabelColor(Color.BLACK);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setCenterTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        pieChart.setTransparentCircleAlpha(125);
        // The description and legend are both turned off; slice labels drawn on the chart replace
        // the legend.
        pieChart.getDescription().setEnabled(false);
        // Extra padding, with more at the top and bottom, leaves room for the labels drawn outside
        // the slices.
        pieChart.setExtraOffsets(8, 15, 5, 20);
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);

    }

    /**
     * Chart Data
     */
    private void loadPieChartData() {
        final ArrayList<PieEntry> entries = new ArrayList<>();

        // Assets with a zero amount get no slice. Each slice value is the asset's USD value
        // divided by totalUsd: 0.5 BTC at 60000 against a totalUsd of 40000 gives 30000 / 40000 =
        // 0.75.
        for (int i = 0; i < assetsArrayList.size(); i++) {
            if (Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin()) != 0) {
                float coinUsd = Float.parseFloat(assetsArrayList.get(i).getPriceUsd()) * Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin());

                Log.d("percent", coinUsd + " - " + totalUsd + " -" + coinUsd / totalUsd + (coinUsd % totalUsd));

                // Because percent mode rescales by the sum of all slices, only the ratios between
                // these fractions decide slice sizes.
                float percent = (float) (coinUsd / totalUsd);
                entries.add(new PieEntry(percent, assetsArrayList.get(i).getName()));
            }
        }
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Finds the tapped slice by comparing float values and writes its label and value × 100
        // into the hole, so 0.75 becomes "BTC" over "75%". If two slices have equal values, both
        // match and the later one's text is the one left shown.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e != null) {
                    for (int i = 0; i < entries.size(); i++) {
                        Log.d("Y VALUE", entries.get(i).getValue() + " -- " + e.getY());
                        if (entries.get(i).getValue() == e.getY()) {
                            pieChart.setCenterText(entries.get(i).getLabel() + "\n" + df.format(entries.get(i).getValue() * 100) + "%");
                        }

                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // VORDIPLOM colors come first, then MATERIAL. The data set reuses the list from the start
        // when there are more slices than colors.
        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setSliceSpace(4f);
        dataSet.setIconsOffset(new MPPointF(10, 10));
        dataSet.setSelectionShift(4f);
        // Both labels and values sit outside the slices and are joined to them by lines drawn in
        // each slice's color.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(100f);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setUsingSliceColorAsValueLineColor(true);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter(pieChart));
        // A value text size of 0 keeps the percent figures off the slices; the tapped slice's
        // share appears in the hole instead.
        data.setValueTextSize(0f);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            data.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
        } else {

            data.setValueTextColor(Color.BLACK);
            dataSet.setValueTextColor(Color.BLACK);
        }
        pieChart.setData(data);
        pieChart.invalidate();
        // The Y animation grows the slices over 1.4 s each time the pie is rebuilt.
        pieChart.animateY(1400, Easing.EaseInOutQuad);

    }

    /**
     * Hides any old error and shows the spinner, then starts the asynchronous trades-then-chart
     * chain. The spinner stays until startChartDataFetch or a fallback ends it.
     */
    private void refreshChart() {
        hideChartError();
        showChartLoading(true);
        // Tum islemleri yukle, sonra grafik verisini cek
        ensureAllTradesLoaded(() -> startChartDataFetch());
        // The zoom reset runs right away, before the trade pages and chart values come back.
        if (mChart != null) {
            mChart.setScaleMinima(0, 0);
            mChart.fitScreen();
        }
    }

    // Period secimine gore gun sayisi
    private String resolveChartDays() {
        // Week has no branch of its own. It falls through to "7", which is also what you get when
        // no flag is set at all.
        if (isDayChart) {
            return "1";
        } else if (isMonthChart) {
            return "30";
        } else if (is3MonthChart) {
            return "90";
        } else if (isYearChart) {
            return "365";
        } else if (isAllChart) {
            return "max";
        } else {
            return "7";
        }
    }

    // Grafik icin tum islemleri sayfa sayfa yukler
    // Yukleme bittiyse tekrar cagrilmasi durumunda hemen doner
    private void ensureAllTradesLoaded(java.lang.Runnable onDone) {
        // Once loading has finished, failed or hit the cap, the callback runs at once with the
        // trades already held.
        if (tradesFullyLoaded) {
            onDone.run();
            return;
        }
        // Recreates the list if it is missing so loadTradesPage can append to it.
        if (tradesArraylist == null) {
            tradesArraylist = new ArrayList<>();
        }
        loadTradesPage(onDone);
    }

    private void loadTradesPage(java.lang.Runnable onDone) {
        // Pages are fetched one after another, each response starting the next request, so pageId
        // runs 1..MAX_TRADE_LOAD_PAGES and no more pages are read. Past that cap the list is
        // treated as complete with whatever was collected.
        if (tradesLoadPageId > MAX_TRADE_LOAD_PAGES) {
            tradesFullyLoaded = true;
            onDone.run();
            return;
        }
        // Only pageId changes between requests. It is the same trades endpoint that the history
        // tab pages through separately.
        final String trades_url = ServerUrls.URL + "portfolio/trades?timeframe=all&pageId=" + tradesLoadPageId;
        JsonObjectRequest req_trades = new JsonObjectRequest(Request.Method.GET, trades_url, null,
                response -> {
                    try {
                        JSONObject contentObject = response.getJSONObject("content");
                        JSONArray contentArray = contentObject.getJSONArray("rows");
                        if (contentArray.length() == 0) {
                            // Hic kayit kalmadi
                            tradesFullyLoaded = true;
                            onDone.run();
                            return;
                        }
                        // A row missing any of coin, transDate, transType or amount is skipped,
                        // and the rest of the page still loads.
                        for (int i = 0; i < contentArray.length(); i++) {
                            try {
                                JSONObject object = contentArray.getJSONObject(i);
                                Crypto getterSetter = new Crypto();
                                getterSetter.setShortName(object.getString("coin"));
                                getterSetter.setTransDate(object.getString("transDate"));
                                getterSetter.setTransType(object.getString("transType"));
                                getterSetter.setTotalAmountCoin(object.getString("amount"));
                                tradesArraylist.add(getterSetter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Not true recursion on the stack: each call only queues the next request
                        // and returns, and the next page's response continues the chain.
                        tradesLoadPageId++;
                        loadTradesPage(onDone);
                    } catch (JSONException e) {
                        // A response without content or rows ends paging with whatever trades were
                        // already collected.
                        e.printStackTrace();
                        tradesFullyLoaded = true;
                        onDone.run();
                    }
                }, error -> {
            VolleyLog.d("see lesson", "Error: " + error.getMessage());
            // Sayfa yuklenemez ise mevcut islemlerle devam et
            tradesFullyLoaded = true;
            onDone.run();
        }) {
            // Sends the user token when logged in, otherwise the app token, plus the app language
            // in "local". Volley calls this when it sends the request, so the values are read at
            // that moment.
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
        AppController.getInstance().addToRequestQueue(req_trades);
    }

    private void startChartDataFetch() {
        // Captured once, so the labels and the 24h check in the callback use the period that was
        // current when this fetch started.
        final String days = resolveChartDays();
        // With no assets there is nothing to value, so the chart shows the error and retry text
        // instead of a series.
        if (assetsArrayList == null || assetsArrayList.isEmpty()) {
            isLoadingChart = false;
            showChartLoading(false);
            finishChartWithError(getString(R.string.portfo_chart_error));
            return;
        }

        showChartLoading(true);
        // The engine values the portfolio over the period from the asset list and all loaded
        // trades. Success draws the line chart; failure shows the pie chart.
        PortfolioChartEngine.build(assetsArrayList, tradesArraylist, days, new PortfolioChartEngine.Callback() {
            @Override
            public void onSuccess(java.util.List<Float> values, java.util.List<String> labels) {
                isLoadingChart = false;
                showChartLoading(false);
                selectLineChartTab();
                // The lists are copied into ArrayLists because setData, the formatters and the
                // marker all index them by x position.
                setData(new ArrayList<>(labels), new ArrayList<>(values), days);
                // For the 1-day period, the first and last points also drive the 24h figure: going
                // from 1000 to 1030 gives +3.0%. A first value of 0 or less is skipped, which
                // avoids dividing by zero.
                if ("1".equals(days) && values != null && values.size() >= 2) {
                    double first = values.get(0);
                    double last = values.get(values.size() - 1);
                    if (first > 0) {
                        bindChange24h(((last - first) / first) * 100.0);
                    }
                }
            }

            @Override
            public void onFailure() {
                isLoadingChart = false;
                showChartLoading(false);
                fallbackToPieChart();
            }
        });
    }

    /**
     * Shows the line layout, hides the pie and styles the two labels; isLine and isPie record
     * which one is on.
     */
    private void selectLineChartTab() {
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
        if (pieLayout != null) {
            pieLayout.setVisibility(View.GONE);
        }
        if (lineText != null) {
            lineText.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
            lineText.setTextColor(getResources().getColor(R.color.ds_text_primary));
        }
        if (pieText != null) {
            pieText.setBackground(null);
            pieText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
        }
        isLine = true;
        isPie = false;
    }

    /**
     * Mirror of selectLineChartTab for the pie chart.
     */
    private void selectPieChartTab() {
        if (pieLayout != null) {
            pieLayout.setVisibility(View.VISIBLE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.GONE);
        }
        if (pieText != null) {
            pieText.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
            pieText.setTextColor(getResources().getColor(R.color.ds_text_primary));
        }
        if (lineText != null) {
            lineText.setBackground(null);
            lineText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
        }
        isPie = true;
        isLine = false;
    }

    /**
     * With assets present, the pie is drawn in place of the failed line chart. With no assets, the
     * error and retry text appear instead.
     */
    private void fallbackToPieChart() {
        if (assetsArrayList != null && !assetsArrayList.isEmpty()) {
            isLoadingChart = false;
            showChartLoading(false);
            selectPieChartTab();
            refreshPieChart();
        } else {
            finishChartWithError(getString(R.string.portfo_chart_error));
        }
    }


    /**
     * Draws the value series on mChart and colors it red or green by direction. It writes the
     * dollar change into daysDollar and feeds the hero sparkline. Any exception here logs and
     * falls back to the pie chart.
     */
    private void setData(ArrayList<String> xVal, ArrayList<Float> yVal, String days) {
        try {
            // Maps an x position back to its label. Entry i is placed at x = i, so the float value
            // indexes xVal directly after truncation.
            ValueFormatter xFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // In Persian mode each label is parsed with a pattern chosen by the period and
                    // rewritten as a Persian date. The 1-day and 7-day views keep the hour and
                    // minute, 30 days shows day and month, and longer periods add the year.
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                        try {
                            SimpleDateFormat fullFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat persianDateFormat = new PersianDateFormat("j F H:i");
                            if (days.compareTo("1") == 0) {
                                fullFormat = new SimpleDateFormat("MM-dd HH:mm");
                                persianDateFormat = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("7") == 0) {
                                fullFormat = new SimpleDateFormat("MM-dd HH:mm");
                                persianDateFormat = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("30") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F");
                            } else if (days.compareTo("90") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("365") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("max") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F Y");
                            }
                            // The int cast truncates the axis value. A label that does not parse,
                            // or an index outside xVal, ends in the catch below, and the label
                            // shows "0".
                            Date date = fullFormat.parse(xVal.get((int) value));
                            PersianDate pDate = new PersianDate(date);
                            String pDateStr = persianDateFormat.format(pDate);
                            //return the label for the value on x axis
                            return (pDateStr);
                        } catch (Exception e) {
                            return "0";
                        }

                    } else {

                        // Non-Persian labels are the raw strings. A negative index or any index
                        // past the end shows "0".
                        if (value < xVal.size() && value >= 0)
                            return xVal.get((int) value);
                        else
                            return "0";
                    }

                }
            };
            // smaller prices get more fraction digits
            ValueFormatter yFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Digits depend on size: above 100 gets two, between 1 and 100 three, and so
                    // on down to nine. So 2.5 prints "$2.5" and 0.0042 prints "$0.0042". Exact
                    // boundaries such as 100 or 1 reach the last branch and get nine digits. This
                    // writes into the shared df field.
                    if (value > 100) {
                        df.setMaximumFractionDigits(2);
                    } else if (value < 100 && value > 1) {
                        df.setMaximumFractionDigits(3);
                    } else if (value < 1 && value > 0.01) {
                        df.setMaximumFractionDigits(4);
                    } else if (value < 0.01 && value > 0.001) {
                        df.setMaximumFractionDigits(5);
                    } else if (value < 0.001 && value > 0.0001) {
                        df.setMaximumFractionDigits(6);
                    } else if (value < 0.0001 && value > 0.00001) {
                        df.setMaximumFractionDigits(7);
                    } else if (value < 0.0001 && value > 0.000001) {
                        df.setMaximumFractionDigits(8);
                    } else {
                        df.setMaximumFractionDigits(9);
                    }

                    return "$" + df.format(value);
                }
            };

            // Builds the entries with x equal to the list index; the formatters and marker depend
            // on that.
            ArrayList<Entry> entries = setYAxisValues(yVal);
            LineDataSet set1 = new LineDataSet(entries, "");
            mChart.getLegend().setEnabled(false);


            // Circles and value text are turned off, so the line shows only the stroke and the
            // fill below it.
            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.8f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(0f);
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawFilled(true);


            // Both ends default to 0, so an empty series counts as flat and takes the green
            // branch.
            double first = 0;
            double last = 0;


            if (yVal != null && !yVal.isEmpty()) {
                first = yVal.get(0);
            }
            if (yVal != null && !yVal.isEmpty()) {
                last = yVal.get(yVal.size() - 1);
            }

            // Two decimals, showing the absolute difference only; color and wording carry the
            // direction. A move from 1030 to 1000 shows "30" with the red "down" text for the
            // chosen period.
            df.setMaximumFractionDigits(2);
            double d = Math.abs(first - last);
            String doll = df.format(d);
            // Only a strict drop from first to last point is red. A flat or rising series is
            // green.
            if (first > last) {
                set1.setColor(getResources().getColor(R.color.goodred));
                daysDollar.setTextColor(getResources().getColor(R.color.goodred));
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 24 ساعت گذشته", "$ down over the last 24 hours"));

                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 7 روز گذشته", "$ down over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 1 ماه گذشته", "$ down over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 1 سال گذشته", "$ down over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی در کل", "$ down overall"));
                }


                // The gradient fill drawable is used on API 18 and later; older devices get a
                // solid black fill instead.
                if (Utils.getSDKInt() >= 18) {
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_red);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            } else {
                set1.setColor(getResources().getColor(R.color.darkgreen));
                daysDollar.setTextColor(getResources().getColor(R.color.ds_up));
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 24 ساعت گذشته", "$ up over the last 24 hours"));
                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 7 روز گذشته", "$ up over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 1 ماه گذشته", "$ up over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 1 سال گذشته", "$ up over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت در کل", "$ up overall"));
                }

                if (Utils.getSDKInt() >= 18) {
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_green);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            }
            // Scaling is off. The setScaleMinima and fitScreen calls below clear any zoom left
            // over from a previous period.
            mChart.setScaleEnabled(false);
            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(false);

            mChart.getXAxis().setTextSize(8f);
            mChart.getXAxis().setTypeface(type);
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mChart.getXAxis().setTextColor(getResources().getColor(R.color.white));
                mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.white));
            } else {
                mChart.getXAxis().setTextColor(getResources().getColor(R.color.grayText2));
                mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.grayText2));
            }
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);


            mChart.setExtraOffsets(0, 0, 10, 0);
            mChart.setScaleMinima(0f, 0f);
            mChart.fitScreen();


            YAxis leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);

            leftAxis.setValueFormatter(yFormatter);
            // The axis does not start at zero, so a portfolio moving between 980 and 1030 uses the
            // full plot height.
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);
            mChart.getAxisRight().setEnabled(false);


            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 5 keeps axis labels at least five entries apart. Together with a
            // non-forced count of five labels, this keeps dense series readable.
            xAxis.setGranularity(5f);
            xAxis.setGranularityEnabled(true);

            xAxis.setValueFormatter(xFormatter);

            // x labels use isans so that Persian month names render.
            xAxis.setTypeface(fatype);
            // Only the 1-day view pulls the first and last labels inside the chart edges.
            if (days.compareTo("1") == 0) {
                xAxis.setAvoidFirstLastClipping(true);
            } else {
                xAxis.setAvoidFirstLastClipping(false);
            }
            // A rotation of 345 degrees tilts labels 15 degrees upward so the longer date strings
            // fit.
            xAxis.setLabelRotationAngle(345f);
            xAxis.setLabelCount(5, false);

            // The marker gets the same label list and period as the axis, so its popup text
            // matches the x labels.
            PortfoMarkerView markerView = new PortfoMarkerView(this, R.layout.marker, xVal, days);
            mChart.setMarkerView(markerView);
            mChart.setTouchEnabled(true);
            mChart.setHighlightPerTapEnabled(true);
            mChart.setHighlightPerDragEnabled(true);
            set1.setHighlightEnabled(true);
            set1.setDrawHighlightIndicators(true);
            set1.setHighLightColor(getResources().getColor(R.color.grayText2));
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);


            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the data sets
            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            data.setHighlightEnabled(true);

            // set data
            mChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);
            // New data is set after the animation is configured. notifyDataSetChanged then
            // recomputes the axis ranges before invalidate redraws.
            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();


            // The hero sparkline reuses the same series, so its direction always matches the line
            // color.
            bindHeroSparkline(yVal);
        } catch (Exception e) {
            // Any failure while building the chart, including bad labels or a null series, shows
            // the pie chart instead.
            Log.e("PortfoActivity", "setData failed", e);
            fallbackToPieChart();
        }
    }

    /**
     * Turns a value list into chart entries: [5.0, 7.5] becomes (0, 5.0) and (1, 7.5). A null list
     * throws here, inside setData's try.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> yVal) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < yVal.size(); i++) {
            float val = yVal.get(i);
            yVals.add(new Entry(i, val));

        }
        return yVals;
    }

    /**
     * Fetches page 1 of the rank-sorted coin list and keeps the first eight coins in
     * cryptoArrayList.
     */
    private void getAdAssets(){
        String url = ServerUrls.URL + "chart-list?sort=rank-asc" + "&pageId=" + 1;
        JsonObjectRequest jsonReq =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url,
                        (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                Log.d("see data", jsonObject.toString());

                                if (jsonObject.toString().compareTo("[{}]") != 0) {

                                    cryptoArrayList = new ArrayList<>();
                                    try {
                                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                                        // only the first 8 coins are kept; a shorter list marks the last page
                                        if (jsonArray.length() > 8) {
                                            // Reading stops at index 7. A bad row is logged and
                                            // skipped, so fewer than eight coins can end up in the
                                            // list.
                                            for (int i = 0; i < 8; i++) {
                                                try {
                                                    Crypto model = new Crypto();
                                                    JSONObject childObject = jsonArray.getJSONObject(i);

                                                    model.setShortName(childObject.getString("short_name"));
                                                    model.setRank(childObject.getString("rank"));
                                                    model.setSymbol(childObject.getString("symbol"));
                                                    model.setIcon(childObject.getString("image"));
                                                    model.setName(childObject.getString("name"));
                                                    model.setPriceUsd(childObject.getString("priceUsd"));

                                                    cryptoArrayList.add(model);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // A list of eight or fewer coins adds nothing to
                                            // cryptoArrayList; only lastpage is set.
                                            lastpage = true;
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
                        // On error the page's loading animation is hidden; cryptoArrayList is left
                        // as it was.
                        progressBar.setVisibility(View.GONE);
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
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Loads the portfolio and rebuilds every list from it. A successful response resets trade
     * paging, hides the loading states, ends any pull-to-refresh, and then starts the 24h figure,
     * charts, sort and history from the new data.
     */
    public void getCoinAssets() {
        String url = ServerUrls.URL + "portfolio/assets/?sort=desc";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        if (response.toString().compareTo("[{}]") != 0) {
                            // Trade paging starts over, so the next chart fetch rereads every
                            // trade for the new asset set.
                            tradesArraylist = new ArrayList<>();
                            tradesFullyLoaded = false;
                            tradesLoadPageId = 1;
                            assetsArrayList = new ArrayList<Crypto>();
                            assetsCoinList = new ArrayList<>();
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                            // totalUsd is reset before the asset loop adds to it, so it reflects
                            // this response only.
                            totalUsd = 0;
                            // decimalFormat allows at most two decimals for USD figures;
                            // decimalFormatWhole drops the decimals for toman amounts.
                            DecimalFormat decimalFormat = new DecimalFormat();
                            decimalFormat.setMaximumFractionDigits(2);
                            DecimalFormat decimalFormatWhole = new DecimalFormat();
                            decimalFormatWhole.setMaximumFractionDigits(0);
                            // The toman lines switch to a Persian-digit font once real data is
                            // shown.
                            Typeface type = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNumBold.ttf");
                            benefitToman.setTypeface(type);
                            currentValueToman.setTypeface(type);
                            try {
                                JSONObject content = response.getJSONObject("content");
                                JSONArray data = response.getJSONObject("content").getJSONArray("assets");
                                // The click handler captures this response's asset array, so limit
                                // checks use the count from the latest load. Free-portfolio and
                                // VIP users are blocked only when the count is above
                                // getMaxAssetsNubmer: with a max of 10, a user with 10 assets can
                                // still add, but one with 11 sees the limit toast. Other users may
                                // add while below getFreeAssetsNumber and get the VIP dialog
                                // otherwise.
                                addAssets.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppController.getInstance().getPrefManger().getIsPortfoFree()) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                // In "fa" the message goes through Lang.t; other
                                                // languages get a fixed English sentence.
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else if (AppController.getInstance().getPrefManger().getVipAmount() > 0) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else {
                                            // Non-VIP users are limited to the free asset count
                                            if (data.length() < AppController.getInstance().getPrefManger().getFreeAssetsNumber()) {
                                                // Below the free count the add sheet opens. At or
                                                // above it, the limit toast and the buy-VIP dialog
                                                // appear together.
                                                showAddAssetSheet(true);
                                            } else {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                                BuyVipDialog addLastPriceDialog = new BuyVipDialog(PortfoActivity.this, false);
                                                addLastPriceDialog.show();
                                            }


                                        }
                                    }
                                });
                                // Same limit rules for the second add button, evaluated against
                                // the same captured asset array.
                                addAssets1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (AppController.getInstance().getPrefManger().getIsPortfoFree()) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else if (AppController.getInstance().getPrefManger().getVipAmount() > 0) {
                                            if (data.length() > AppController.getInstance().getPrefManger().getMaxAssetsNubmer()) {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }
                                            } else {
                                                showAddAssetSheet(true);
                                            }
                                        } else {
                                            if (data.length() < AppController.getInstance().getPrefManger().getFreeAssetsNumber()) {
                                                showAddAssetSheet(true);
                                            } else {
                                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                    Toasty.info(PortfoActivity.this, Lang.t("تعداد ارزهای شما در لیست پورتفو به حداکثر مجاز رسیده. برای اضافه کردن ارز جدید باید حداقل یک ارز را از لیست خود حذف کنید.", "Your portfolio has reached the maximum number of coins. Remove at least one before adding another.")).show();
                                                } else {
                                                    Toasty.info(PortfoActivity.this, "The number of currencies you have in the portfolio list has reached the maximum allowed. You must remove at least one currency from your list to add a new currency.").show();
                                                }

                                                BuyVipDialog addLastPriceDialog = new BuyVipDialog(PortfoActivity.this, false);
                                                addLastPriceDialog.show();
                                            }

                                        }
                                    }
                                });
                                // An empty asset array takes the else branch: the empty card
                                // appears and the balance, chart, asset cards and add button are
                                // hidden.
                                if (data.length() > 0) {
                                    // The dollar price is stored before the toman lines below
                                    // multiply by it, so they use this response's rate whenever it
                                    // is present.
                                    if (content.has("dollarPrice")) {
                                        AppController.getInstance().getPrefManger().setDollarPrice(content.getInt("dollarPrice"));
                                    }

                                    if (content.has("totalAmountUsd")) {
                                        // A total of 1234.567 shows as "$1,234.57". With a stored
                                        // dollar price of 50000, the toman line reads "61,728,350
                                        // IRT" in an English locale.
                                        portfolioTotalUsd = content.getDouble("totalAmountUsd");
                                        currentValue.setText("$" + decimalFormat.format(portfolioTotalUsd));
                                        currentValueToman.setText(decimalFormatWhole.format(portfolioTotalUsd * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان"," IRT"));
                                    }
                                    if (content.has("benefits")) {
                                        portfolioBenefits = content.getDouble("benefits");
                                        totalBenefit.setText("$" + decimalFormat.format(portfolioBenefits));
                                        // Only a benefit above 0 gets the profit styling, so
                                        // exactly 0 is shown with the red loss pill and wording.
                                        if (content.getDouble("benefits") > 0) {
                                            benefitValueLayout.setBackgroundResource(R.drawable.ds_bg_pill_up);
                                            allPercent.setTextColor(getResources().getColor(R.color.ds_up));
                                            benefitToman.setTextColor(getResources().getColor(R.color.ds_up));
                                            totalBenefit.setTextColor(getResources().getColor(R.color.ds_up));
                                            // The percent is shown without a sign; the wording and
                                            // color say profit or loss. A value of -12.5 shows
                                            // "12.5% Total Loss".
                                            double benefitPercent = Math.abs(content.getDouble("benefitsPercent"));
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                allPercent.setText(decimalFormat.format(benefitPercent) + "% " + Lang.t("سود کل", "Total profit"));
                                            } else {
                                                allPercent.setText(decimalFormat.format(benefitPercent) + "% Total Profit");
                                            }

                                            // The toman benefit keeps its sign, so a loss shows as
                                            // a negative whole number.
                                            double benefitInToman = content.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();

                                            benefitToman.setText(decimalFormatWhole.format(benefitInToman) + Lang.t(" تومان", " IRT"));
                                        } else {
                                            benefitValueLayout.setBackgroundResource(R.drawable.ds_bg_pill_down);
                                            allPercent.setTextColor(getResources().getColor(R.color.ds_down));
                                            benefitToman.setTextColor(getResources().getColor(R.color.ds_down));
                                            totalBenefit.setTextColor(getResources().getColor(R.color.ds_down));
                                            double benefitPercent = Math.abs(content.getDouble("benefitsPercent"));
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                allPercent.setText(decimalFormat.format(benefitPercent) + "% " + Lang.t("ضرر کل", "Total loss"));
                                            } else {
                                                allPercent.setText(decimalFormat.format(benefitPercent) + "% Total Loss");
                                            }

                                            double benefitInToman = content.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();

                                            benefitToman.setText(decimalFormatWhole.format(benefitInToman) + Lang.t(" تومان", " IRT"));
                                        }
                                    }
                                    // These run after the texts above are filled, so the cache
                                    // holds real figures. applyBalanceVisibility can then mask
                                    // them if the eye is off, and restore them later.
                                    updateTrackerMetrics(content, data.length());
                                    cacheBalanceDisplay();
                                    applyBalanceVisibility();
                                    cardEmpty.setVisibility(View.GONE);
                                    cardBalance.setVisibility(View.VISIBLE);
                                    cardChart.setVisibility(View.VISIBLE);
                                    cardAssets.setVisibility(View.VISIBLE);
                                    addAssets.setVisibility(View.VISIBLE);
                                    // Each row needs coin, coinSymbol, coinImage and coinName; a
                                    // row missing any of these is dropped. The other fields are
                                    // optional and stay unset when absent.
                                    for (int i = 0; i < data.length(); i++) {
                                        try {
                                            Crypto assets = new Crypto();
                                            JSONObject obj = data.getJSONObject(i);
                                            assets.setShortName(obj.getString("coin"));
                                            assets.setSymbol(obj.getString("coinSymbol"));
                                            assets.setIcon(obj.getString("coinImage"));
                                            assets.setName(obj.getString("coinName"));
                                            if (obj.has("coinPriceUsd")) {
                                                assets.setPriceUsd(obj.getString("coinPriceUsd"));
                                                // totalUsd adds up price × amount for each row that
                                                // has a price, and becomes the denominator for every
                                                // pie slice. A row without coinPriceUsd adds
                                                // nothing.
                                                totalUsd += obj.getDouble("coinPriceUsd") * obj.getDouble("totalAmountCoin");
                                            }
                                            if (obj.has("totalAmountCoin")) {
                                                assets.setTotalAmountCoin(obj.getString("totalAmountCoin"));
                                            }
                                            if (obj.has("currentValueUsd")) {
                                                assets.setCurrentValueUsd(obj.getString("currentValueUsd"));
                                            }
                                            if (obj.has("benefit")) {
                                                assets.setBenefit(obj.getString("benefit"));
                                            }
                                            if (obj.has("benefitPercent")) {
                                                assets.setBenefitPercent(obj.getString("benefitPercent"));
                                            }
                                            // A null change is skipped, so the 24h average can
                                            // tell a missing change apart from a real 0%.
                                            if (obj.has("changePercent24HrUsd") && !obj.isNull("changePercent24HrUsd"))
                                                assets.setChangePercent24HrUsd(String.valueOf(obj.get("changePercent24HrUsd")));
                                            if (obj.has("sumBuysUsd")) {
                                                assets.setSumBuysUsd(obj.getString("sumBuysUsd"));
                                            }
                                            if (obj.has("sumSellsUsd")) {
                                                assets.setSumSellsUsd(obj.getString("sumSellsUsd"));
                                            }
                                            if (obj.has("avgPriceUsd")) {
                                                assets.setAvgPriceUsd(obj.getString("avgPriceUsd"));
                                            }
                                            assetsArrayList.add(assets);
                                            assetsCoinList.add(assets.getShortName());


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The 24h figure is bound before the chart fetch starts. On
                                    // the 1-day period, the chart result later overwrites it.
                                    refreshChange24hFromAssets(content);
                                    // The line chart starts its asynchronous trade paging here.
                                    // The pie is drawn at once from assetsArrayList and totalUsd.
                                    refreshChart();
                                    refreshPieChart();
                                    // Sorting in place before the adapter is created below means
                                    // the list first appears in the chosen order.
                                    sortAssetsList(currentSort);
                                    // History reloads from page one so it reflects the same state
                                    // as the new assets.
                                    loadPortfolioTransactions(true);
                                } else {
                                    cardEmpty.setVisibility(View.VISIBLE);
                                    cardBalance.setVisibility(View.GONE);
                                    cardChart.setVisibility(View.GONE);
                                    cardAssets.setVisibility(View.GONE);
                                    addAssets.setVisibility(View.GONE);
                                    return;
                                }


                            } catch (Exception e) {
                                // Any exception while reading content ends handling here, before
                                // the adapter is rebuilt, so the previous asset list stays on
                                // screen.
                                e.printStackTrace();
                                return;
                            }

                            // A new adapter is made on each load. It receives assetsArrayList
                            // itself, which applySort later reorders before notifying it.
                            try {
                                portfoAssetsAdapter = new PortfoAssetsAdapter(PortfoActivity.this, assetsArrayList, false);
                                GridLayoutManager layoutManager = new GridLayoutManager(PortfoActivity.this, 1);
                                recyclerAssets.setLayoutManager(layoutManager);
                                recyclerAssets.setAdapter(portfoAssetsAdapter);
                                recyclerAssets.setNestedScrollingEnabled(false);
                            } catch (Exception e) {
                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the loading animation and the refresh indicator are hidden.
                // Previously shown data stays on screen.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
    private void switchChartPeriod(
            TextView tab,
            boolean day, boolean week, boolean month, boolean month3, boolean year, boolean all,
            boolean needsPortfoVip) {
        // Taps during a running chart load are ignored rather than queued.
        if (isLoadingChart) return;
        // A VIP-only period, for a user with neither a free portfolio nor VIP credit, shows a
        // toast and the buy dialog and leaves the current period unchanged.
        if (needsPortfoVip
                && !AppController.getInstance().getPrefManger().getIsPortfoFree()
                && AppController.getInstance().getPrefManger().getVipAmount() <= 0) {
            isLoadingChart = false;
            es.dmoral.toasty.Toasty.info(this, getString(R.string.buyvip)).show();
            new app.prinenix.view.dialog.BuyVipDialog(this, false).show();
            return;
        }
        // Set before the new flags and the reload, so any tab tapped before this load finishes is
        // dropped.
        isLoadingChart = true;
        isDayChart = day;
        isWeekChart = week;
        isMonthChart = month;
        is3MonthChart = month3;
        isYearChart = year;
        isAllChart = all;
        selectChartPeriodTab(tab);
        refreshChart();
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner stops with a toast. Logged out, it simply stops. Only a logged-in,
        // connected refresh reloads.
        if (cd.isConnectingToInternet()) {
            if (AppController.getInstance().getPrefManger().getLogin()) {
                // Trade and history paging restart from page one so the reload rereads everything.
                tradesFullyLoaded = false;
                tradesLoadPageId = 1;
                // Cleared in place because the transaction adapter holds this same list.
                transactionDisplayList.clear();
                historyPageId = 1;
                historyLastPage = false;
                getCoinAssets();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The hero background follows the saved dark or light preference; it is skipped when the
     * layout has no root with this id.
     */
    private void applyTrackerHeroTheme() {
        View root = findViewById(R.id.pt_root);
        if (root != null)
            root.setBackgroundResource(DsTheme.isDarkFromPref() ? R.drawable.ds_bg_season_hero : R.drawable.ds_bg_season_hero_light);
    }

    private void setupChartPeriodStyles() {
        if (weekChart != null) {
            selectChartPeriodTab(weekChart);
        }
        tintVipLockedPeriods();
    }

    /**
     * Dims the four VIP-only tabs to 45% opacity when the user can't use them. They stay
     * clickable, and switchChartPeriod shows the buy prompt. It is called from onCreate only, so
     * the alpha reflects the VIP state at that moment.
     */
    private void tintVipLockedPeriods() {
        TextView[] locked = {monthChart, month3Chart, yearChart, allChart};
        boolean canLocked = AppController.getInstance().getPrefManger().getIsPortfoFree()
                || AppController.getInstance().getPrefManger().getVipAmount() > 0;
        for (TextView tab : locked) {
            if (tab != null) {
                tab.setAlpha(canLocked ? 1f : 0.45f);
            }
        }
    }

    /**
     * The tab passed in gets the pill and primary color, compared by identity; every other tab is
     * cleared. Missing tabs are skipped.
     */
    private void selectChartPeriodTab(TextView selected) {
        TextView[] tabs = {dayChart, weekChart, monthChart, month3Chart, yearChart, allChart};
        for (TextView tab : tabs) {
            if (tab == null) continue;
            if (tab == selected) {
                tab.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
                tab.setTextColor(getResources().getColor(R.color.ds_text_primary));
            } else {
                tab.setBackground(null);
                tab.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            }
        }
    }

    /**
     * The spinner and the chart swap visibility, so while loading the chart is GONE rather than
     * covered. Starting a load also hides any error text.
     */
    private void showChartLoading(boolean show) {
        if (chartProgress != null) {
            chartProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (progressText != null) {
            progressText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mChart != null) {
            mChart.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (show) {
            hideChartError();
        }
    }

    private void hideChartError() {
        if (chartError != null) {
            chartError.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the loading guard so period tabs work again. It adds the retry hint, since tapping
     * chartError calls refreshChart.
     */
    private void finishChartWithError(String message) {
        isLoadingChart = false;
        showChartLoading(false);
        if (chartError != null) {
            chartError.setText(message + "\n" + getString(R.string.portfo_chart_retry));
            chartError.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Shows the asset count and the unrealized result with an explicit sign: benefits of -42.5
     * show "-$42.5" in red, and 0 shows "+$0" in green.
     */
    private void updateTrackerMetrics(JSONObject main, int assetCount) {
        if (ptAssetCount != null) {
            ptAssetCount.setText(String.valueOf(assetCount));
        }
        if (ptUnrealized != null && main.has("benefits")) {
            try {
                double benefits = main.getDouble("benefits");
                // Zero counts as positive here, unlike the profit pill in getCoinAssets, so a zero
                // benefit reads green on this line.
                boolean pos = benefits >= 0;
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                ptUnrealized.setText((pos ? "+$" : "-$") + df.format(Math.abs(benefits)));
                ptUnrealized.setTextColor(getResources().getColor(pos ? R.color.ds_up : R.color.ds_down));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Chooses the 24h portfolio change from the first source that works: the server's
     * change24hPercent, then a value-weighted average of asset changes, then a 1-day chart build,
     * and finally a dash.
     */
    private void refreshChange24hFromAssets(JSONObject main) {
        if (ptChange24h == null) {
            return;
        }
        if (main != null && main.has("change24hPercent") && !main.isNull("change24hPercent")) {
            try {
                Object raw = main.get("change24hPercent");
                double percent;
                // The server may send a number or a string. A string that does not parse becomes
                // 0.0 through parseDoubleSafe and is shown as 0%; the NaN check only catches text
                // that parses to NaN.
                if (raw instanceof Number) {
                    percent = ((Number) raw).doubleValue();
                } else {
                    percent = parseDoubleSafe(String.valueOf(raw));
                }
                if (!Double.isNaN(percent)) {
                    bindChange24h(percent);
                    return;
                }
            } catch (JSONException ignored) {
            }
        }
        if (assetsArrayList != null && !assetsArrayList.isEmpty()) {
            // Value-weighted average of each asset's 24h change
            double totalValue = 0;
            // Each asset is weighted by its value. Assets worth 300 and 100 with changes of +10%
            // and -2% give (3000 - 200) / 400 = +7%.
            double weightedChange = 0;
            for (Crypto crypto : assetsArrayList) {
                // Uses currentValueUsd, or price × amount when that is missing or not positive.
                double value = parseDoubleSafe(crypto.getCurrentValueUsd());
                if (value <= 0) {
                    value = parseDoubleSafe(crypto.getPriceUsd()) * parseDoubleSafe(crypto.getTotalAmountCoin());
                }
                double change = parseDoubleSafe(crypto.getChangePercent24HrUsd());
                // An asset with no positive value, or with no usable change text, is left out of
                // both sums.
                if (value <= 0 || crypto.getChangePercent24HrUsd() == null
                        || crypto.getChangePercent24HrUsd().isEmpty()
                        || "null".equalsIgnoreCase(crypto.getChangePercent24HrUsd())) {
                    continue;
                }
                weightedChange += change * value;
                totalValue += value;
            }
            // When no asset had both a value and a change, a 1-day chart build supplies the figure
            // instead.
            if (totalValue <= 0) {
                refreshChange24h();
                return;
            }
            bindChange24h(weightedChange / totalValue);
            return;
        }
        // With no assets at all, the dash is shown.
        bindChange24h(null);
    }

    /**
     * Builds a 1-day series and compares its first and last points: 800 to 760 gives -5%. Fewer
     * than two points, a start of 0 or less, or a failed build shows the dash.
     */
    private void refreshChange24h() {
        if (ptChange24h == null || assetsArrayList == null || assetsArrayList.isEmpty()) {
            bindChange24h(null);
            return;
        }
        // Passes tradesArraylist as it stands when this is called; the engine gets no signal about
        // whether paging has finished.
        PortfolioChartEngine.build(
                assetsArrayList,
                tradesArraylist,
                "1",
                new PortfolioChartEngine.Callback() {
                    @Override
                    public void onSuccess(java.util.List<Float> values, java.util.List<String> labels) {
                        if (values == null || values.size() < 2) {
                            bindChange24h(null);
                            return;
                        }
                        double start = values.get(0);
                        double end = values.get(values.size() - 1);
                        if (start <= 0) {
                            bindChange24h(null);
                            return;
                        }
                        bindChange24h(((end - start) / start) * 100.0);
                    }

                    @Override
                    public void onFailure() {
                        bindChange24h(null);
                    }
                });
    }

    /**
     * null, NaN or an infinite value shows an em dash in the tertiary color. Otherwise
     * HomeFormat.percent formats the value, converted to Persian digits in "fa", green at 0 or
     * above and red below.
     */
    private void bindChange24h(Double percent) {
        if (ptChange24h == null) {
            return;
        }
        if (percent == null || Double.isNaN(percent) || Double.isInfinite(percent)) {
            ptChange24h.setText("—");
            ptChange24h.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            return;
        }
        boolean pos = percent >= 0;
        String chg = HomeFormat.percent(percent);
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            chg = PersianNum.fa(chg);
        }
        ptChange24h.setText(chg);
        ptChange24h.setTextColor(getResources().getColor(pos ? R.color.ds_up : R.color.ds_down));
    }

    /**
     * The guide row appears only in "fa". It dismisses the sheet first and then opens SingleNews
     * with a fixed id.
     */
    private void showPortfoHelpSheet() {
        View sheet = LayoutInflater.from(this).inflate(R.layout.sheet_portfo_help, null);
        BottomSheetDialog dialog = DsBottomSheet.create(this);
        dialog.setContentView(sheet);
        TextView guide = sheet.findViewById(R.id.ph_guide);
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(PortfoActivity.this, SingleNews.class);
                intent.putExtra("id", "5387");
                startActivity(intent);
            });
        } else {
            guide.setVisibility(View.GONE);
        }
        sheet.findViewById(R.id.ph_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * When shown, the cached texts come back, skipping any cache that is still empty, so a view is
     * never blanked before the first load. When hidden, all four views get the mask string.
     */
    private void applyBalanceVisibility() {
        if (currentValue == null) {
            return;
        }
        String mask = getString(R.string.portfo_balance_hidden);
        if (showBalance) {
            if (cachedCurrentValue.length() > 0) {
                currentValue.setText(cachedCurrentValue);
            }
            if (cachedCurrentValueToman.length() > 0) {
                currentValueToman.setText(cachedCurrentValueToman);
            }
            if (totalBenefit != null && cachedTotalBenefit.length() > 0) {
                totalBenefit.setText(cachedTotalBenefit);
            }
            if (ptUnrealized != null && cachedPtUnrealized.length() > 0) {
                ptUnrealized.setText(cachedPtUnrealized);
            }
        } else {
            currentValue.setText(mask);
            currentValueToman.setText(mask);
            if (totalBenefit != null) {
                totalBenefit.setText(mask);
            }
            if (ptUnrealized != null) {
                ptUnrealized.setText(mask);
            }
        }
    }

    /**
     * Must run while the views hold real figures, before any masking. Caching masked text would
     * make the eye toggle restore the mask instead of the numbers.
     */
    private void cacheBalanceDisplay() {
        if (currentValue != null) {
            cachedCurrentValue = currentValue.getText().toString();
        }
        if (currentValueToman != null) {
            cachedCurrentValueToman = currentValueToman.getText().toString();
        }
        if (totalBenefit != null) {
            cachedTotalBenefit = totalBenefit.getText().toString();
        }
        if (ptUnrealized != null) {
            cachedPtUnrealized = ptUnrealized.getText().toString();
        }
    }

    /**
     * Needs at least two points; with fewer the sparkline is hidden. Direction compares last
     * against first, so equal ends count as up.
     */
    private void bindHeroSparkline(java.util.ArrayList<Float> values) {
        if (ptSpark == null || values == null || values.size() < 2) {
            if (ptSpark != null) {
                ptSpark.setVisibility(View.GONE);
            }
            return;
        }
        java.util.List<Double> data = new java.util.ArrayList<>();
        for (Float v : values) {
            data.add(v.doubleValue());
        }
        boolean pos = values.get(values.size() - 1) >= values.get(0);
        ptSpark.setVisibility(View.VISIBLE);
        ptSpark.setPoints(data, pos);
    }

    /**
     * Does nothing when either tab is missing from the layout.
     */
    private void setupPortfoTabs() {
        if (tabAssets == null || tabHistory == null) {
            return;
        }
        tabAssets.setOnClickListener(v -> selectPortfoTab(false));
        tabHistory.setOnClickListener(v -> selectPortfoTab(true));
    }

    /**
     * Switches between the asset and history lists and hides the sort chips in history. History
     * loads on the first open; later opens only refresh the empty hint.
     */
    private void selectPortfoTab(boolean history) {
        showingHistory = history;
        if (tabAssets != null) {
            // A background resource of 0 removes the pill from the tab that is not selected.
            tabAssets.setBackgroundResource(history ? 0 : R.drawable.ds_bg_portfo_tab_on);
            tabAssets.setTextColor(getResources().getColor(history ? R.color.ds_text_secondary : R.color.ds_brand));
        }
        if (tabHistory != null) {
            tabHistory.setBackgroundResource(history ? R.drawable.ds_bg_portfo_tab_on : 0);
            tabHistory.setTextColor(getResources().getColor(history ? R.color.ds_brand : R.color.ds_text_secondary));
        }
        if (portfoSortScroll != null) {
            portfoSortScroll.setVisibility(history ? View.GONE : View.VISIBLE);
        }
        if (recyclerAssets != null) {
            recyclerAssets.setVisibility(history ? View.GONE : View.VISIBLE);
        }
        if (recyclerTransactions != null) {
            recyclerTransactions.setVisibility(history ? View.VISIBLE : View.GONE);
        }
        if (history) {
            if (transactionDisplayList.isEmpty()) {
                loadPortfolioTransactions(true);
            } else {
                updateHistoryEmptyState();
            }
        }
    }

    /**
     * The three chips are wired together, and only when the value chip exists.
     */
    private void setupSortChips() {
        if (sortValue == null) {
            return;
        }
        sortValue.setOnClickListener(v -> applySort(SORT_VALUE, sortValue));
        sortChange.setOnClickListener(v -> applySort(SORT_CHANGE, sortChange));
        sortName.setOnClickListener(v -> applySort(SORT_NAME, sortName));
    }

    /**
     * Sort modes: SORT_VALUE, SORT_CHANGE or SORT_NAME. The list is reordered in place, so the
     * adapter must be told afterward.
     */
    private void applySort(int mode, TextView chip) {
        currentSort = mode;
        selectSortChip(chip);
        sortAssetsList(currentSort);
        // The adapter is null until the first asset load. In that case getCoinAssets sorts with
        // currentSort before creating the adapter.
        if (portfoAssetsAdapter != null) {
            portfoAssetsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The selected value or name chip gets the pill. The selected change chip only gets the
     * primary text color, with no pill.
     */
    private void selectSortChip(TextView selected) {
        TextView[] chips = {sortValue, sortChange, sortName};
        for (TextView chip : chips) {
            if (chip == null) {
                continue;
            }
            if (chip == selected) {
                if (chip == sortChange) {
                    chip.setBackground(null);
                    chip.setTextColor(getResources().getColor(R.color.ds_text_primary));
                } else {
                    chip.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
                    chip.setTextColor(getResources().getColor(R.color.ds_text_primary));
                }
            } else {
                chip.setBackground(null);
                chip.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            }
        }
    }

    /**
     * Sorts assetsArrayList in place. SORT_CHANGE orders by benefit percent, highest first.
     * SORT_NAME orders by name, ignoring case. Any other value orders by current USD value,
     * highest first. Lists with zero or one entry are left as they are.
     */
    private void sortAssetsList(int sortType) {
        if (assetsArrayList == null || assetsArrayList.size() < 2) {
            return;
        }
        Comparator<Crypto> comparator;
        if (sortType == SORT_CHANGE) {
            // A missing or unparseable percent counts as 0, so those assets sort between the gains
            // and the losses.
            comparator = (left, right) -> Double.compare(
                    parseDoubleSafe(right.getBenefitPercent()),
                    parseDoubleSafe(left.getBenefitPercent()));
        } else if (sortType == SORT_NAME) {
            comparator = (left, right) -> left.getName().compareToIgnoreCase(right.getName());
        } else {
            comparator = (left, right) -> Double.compare(
                    parseDoubleSafe(right.getCurrentValueUsd()),
                    parseDoubleSafe(left.getCurrentValueUsd()));
        }
        // Collections.sort is stable, so assets with equal keys keep the server's order.
        Collections.sort(assetsArrayList, comparator);
    }

    /**
     * Returns 0.0 for null, for the text "null" and for anything Double.parseDouble rejects;
     * "12.5" gives 12.5. Surrounding whitespace is accepted, because parseDouble trims it.
     */
    private static double parseDoubleSafe(String raw) {
        if (raw == null || raw.compareTo("null") == 0) {
            return 0.0;
        }
        try {
            return Double.parseDouble(raw);
        } catch (Exception e) {
            return 0.0;
        }
    }

    private void loadPortfolioTransactions(boolean refresh) {
        // Checked before the refresh reset, so a call made while a page is loading, even a
        // refresh, neither clears the list nor restarts paging.
        if (historyLoading) {
            return;
        }
        if (refresh) {
            historyPageId = 1;
            historyLastPage = false;
            transactionDisplayList.clear();
        }
        // After an empty page, only a refresh can load again.
        if (historyLastPage) {
            return;
        }
        historyLoading = true;
        if (historyProgress != null) {
            historyProgress.setVisibility(View.VISIBLE);
        }
        String url = ServerUrls.URL + "portfolio/trades?timeframe=all&pageId=" + historyPageId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    historyLoading = false;
                    if (historyProgress != null) {
                        historyProgress.setVisibility(View.GONE);
                    }
                    try {
                        JSONObject content = response.getJSONObject("content");
                        JSONArray arr = content.getJSONArray("rows");
                        // An empty page marks the end. A non-empty page moves historyPageId on for
                        // the next call.
                        if (arr.length() == 0) {
                            historyLastPage = true;
                        } else {
                            historyPageId++;
                            for (int i = 0; i < arr.length(); i++) {
                                // A malformed row or amount throws out of the whole page; rows
                                // already appended from it stay in the list.
                                JSONObject row = arr.getJSONObject(i);
                                Crypto crypto = new Crypto();
                                // optString defaults store missing fields as empty strings.
                                // coinInfo supplies the display name, symbol and icon; without it,
                                // the short name stands in as the name.
                                crypto.setId(row.optString("id", ""));
                                crypto.setShortName(row.optString("coin", ""));
                                crypto.setTransType(row.optString("transType", ""));
                                crypto.setTransDate(row.optString("transDate", ""));
                                if (row.has("amount")) {
                                    crypto.setTotalAmountCoin(row.getString("amount"));
                                }
                                if (row.has("priceUsd")) {
                                    crypto.setPriceUsd(row.getString("priceUsd"));
                                }
                                if (row.has("description")) {
                                    crypto.setDescriptionFa(row.getString("description"));
                                }
                                if (row.has("coinInfo")) {
                                    JSONObject coinInfo = row.getJSONObject("coinInfo");
                                    crypto.setName(coinInfo.optString("name", crypto.getShortName()));
                                    crypto.setSymbol(coinInfo.optString("symbol", ""));
                                    crypto.setIcon(coinInfo.optString("image", ""));
                                } else {
                                    crypto.setName(crypto.getShortName());
                                }
                                transactionDisplayList.add(crypto);
                            }
                        }
                        // The adapter is created once and kept. Later pages and refreshes only
                        // notify it, since it holds transactionDisplayList itself.
                        if (portfoTransactionAdapter == null) {
                            portfoTransactionAdapter = new PortfoTransactionAdapter(
                                    PortfoActivity.this, transactionDisplayList, "0", false, true);
                            recyclerTransactions.setLayoutManager(new LinearLayoutManager(PortfoActivity.this));
                            recyclerTransactions.setAdapter(portfoTransactionAdapter);
                        } else {
                            portfoTransactionAdapter.notifyDataSetChanged();
                        }
                        updateHistoryEmptyState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateHistoryEmptyState();
                    }
                },
                error -> {
                    // On error the loading flag and spinner are cleared, so the next call can try
                    // the same page again.
                    historyLoading = false;
                    if (historyProgress != null) {
                        historyProgress.setVisibility(View.GONE);
                    }
                    updateHistoryEmptyState();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Same header rules as the other requests on this screen: the user token when logged in, the
     * app token otherwise, and the app language.
     */
    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        } else {
            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
        }
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return headers;
    }

    /**
     * The empty hint shows only when the list is empty and the history tab is open.
     */
    private void updateHistoryEmptyState() {
        if (historyEmpty == null) {
            return;
        }
        boolean empty = transactionDisplayList.isEmpty();
        historyEmpty.setVisibility(empty && showingHistory ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call builds a new sheet; isFirst is passed through to its coin adapter.
     */
    void showAddAssetSheet(boolean isFirst) {
        new AddAssetsDialog(this, isFirst).show();
    }

    /**
     * Searches coins for the add sheet, with at most 6 results, and replaces the contents of
     * cryptoArrayList. It uses progressbar, smallprogress and closeSearch, which
     * AddAssetsDialog.onCreate assigns, so that sheet must have been created first.
     */
    public final void getSearchCoin(String query, boolean isFirst) {
        // the query is encoded so that characters such as '&' or spaces stay inside the q parameter
        String url = ServerUrls.URL + "search?q=" + Uri.encode(query) + "&limit=6";
        Log.d("url ", url);
        progressbar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("data", response.toString());
                // The list is cleared before parsing, so a failed parse leaves it empty.
                cryptoArrayList.clear();
                try {
                    smallprogress.setVisibility(View.GONE);
                    closeSearch.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    JSONArray arr = new JSONObject(response).getJSONArray("content");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        Crypto crypto = new Crypto();
                        crypto.setShortName(row.getString("short_name"));
                        crypto.setRank(row.getString("rank"));
                        crypto.setSymbol(row.getString("symbol"));
                        crypto.setIcon(row.getString("image"));
                        crypto.setName(row.getString("name"));
                        crypto.setPriceUsd(row.getString("priceUsd"));
                        cryptoArrayList.add(crypto);
                    }
                    // The adapter shares cryptoArrayList, so notifying it is enough to show the
                    // new results.
                    selectCoinAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    smallprogress.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ss", "Error: " + error.getMessage());
                smallprogress.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                closeSearch.setVisibility(View.GONE);
            }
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

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return checkParams(params);
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    // replaces null values with empty strings
    private Map<String, String> checkParams(Map<String, String> map) {
        // Works in place. Replacing the value of an existing key during iteration adds no key, so
        // HashMap iteration continues normally.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                map.put(entry.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Popup for a touched chart point. It shows the dollar value, with as many decimals as its
     * size needs, and the point's label, which is a Persian date in "fa".
     */
    public class PortfoMarkerView  extends MarkerView implements IMarker {

        String days ;
        private TextView tvContent;
        private final ArrayList<String> xVal ;
        private MPPointF mOffset;
        DecimalFormat df ;
        public PortfoMarkerView(Context context, int layoutResource, ArrayList<String> xVal , String days) {
            super(context, layoutResource);
            this.xVal = xVal ;
            this.days = days ;
            Log.d("XYMarkerView", "Constructor called");

            // tvContent comes from the marker layout passed in, and refreshContent writes into it
            // on every touch.
            tvContent = (TextView) findViewById(R.id.tvContent);


        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            String s ;
            df = new DecimalFormat();

            float val = e.getX();

            // Digits are chosen by absolute value, so -0.005 gets the same five digits as 0.005.
            // The thresholds match the y-axis formatter.
            double tempMarkerValue = Math.abs( e.getY() );

            if (tempMarkerValue > 100) {
                df.setMaximumFractionDigits(2);
            }
            else if( tempMarkerValue < 100 && tempMarkerValue > 1  ){
                df.setMaximumFractionDigits(3);
            }
            else if( tempMarkerValue < 1 && tempMarkerValue > 1e-2  ){
                df.setMaximumFractionDigits(4);
            }
            else if( tempMarkerValue < 1e-2 && tempMarkerValue > 1e-3  ){
                df.setMaximumFractionDigits(5);
            } else if( tempMarkerValue < 1e-3 && tempMarkerValue > 1e-4  ){
                df.setMaximumFractionDigits(6);
            } else if( tempMarkerValue < 1e-4 && tempMarkerValue > 1e-5  ){
                df.setMaximumFractionDigits(7);
            } else if( tempMarkerValue < 1e-4 && tempMarkerValue > 1e-6  ){
                df.setMaximumFractionDigits(8);
            } else{
                df.setMaximumFractionDigits(9);
            }
            // Persian mode parses the label at index x with the period's pattern and rewrites it
            // as a Persian date. Any failure leaves the marker empty.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){

                try {
                    SimpleDateFormat sdf  = new SimpleDateFormat("MM-dd HH:mm");
                    PersianDateFormat pdformatter = new PersianDateFormat("j F H:i");

                    if (days.compareTo("1") == 0)
                    {
                        sdf  = new SimpleDateFormat("MM-dd HH:mm");
                        pdformatter = new PersianDateFormat("j F H:i");
                    }
                    else if (days.compareTo("7") == 0)
                    {
                        sdf  = new SimpleDateFormat("MM-dd HH:mm");
                        pdformatter = new PersianDateFormat("j F H:i");
                    }
                    else if (days.compareTo("30") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F");
                    }
                    else if (days.compareTo("90") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F Y");
                    }
                    else if (days.compareTo("365") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F Y");
                    }
                    else if (days.compareTo("max") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F Y");
                    }
                    Date date = sdf.parse(xVal.get((int) e.getX()));

                    PersianDate pdate = new PersianDate(date);
                    s = "$" + df.format(e.getY())+ Lang.t(" در "," in ") + "\n" + pdformatter.format(pdate);
                }
                catch (Exception ee){
                    s = "" ;
                }

            }
            else
                s = "$" + df.format(e.getY())  + " in \n" + xVal.get((int) e.getX());

            Typeface face = Typeface.createFromAsset(getContext().getAssets(),"fonts/isans_bold.ttf");
            tvContent.setText(s); // set the entry-value as the display text
            tvContent.setTypeface(face);
            // super.refreshContent runs after the text is set, so the marker measures and lays out
            // its new content.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // Computed once, on first use, and cached. A marker 200 wide and 80 tall gets (-178,
            // -140).
            if(mOffset == null) {
                // shift the marker left of and above the touched point
                mOffset = new MPPointF(-(getWidth() / 2)-78, -getHeight()-60);
            }
            return mOffset;
        }
    }


    // The add-asset bottom sheet with its time pickers, coin list adapter and input watcher.
    /**
     * Bottom sheet for adding a transaction to the portfolio. isFirst comes from
     * showAddAssetSheet, and the sheet starts in buy mode.
     * <p>
     * Bottom sheet for entering a buy or sell transaction. Pane first holds the coin search and
     * pane second holds the transaction form. It writes into the activity's cryptoArrayList and
     * selectCoinAdapter.
     * <p>
     * Bottom sheet for entering a buy or sell trade. It uses the activity's pDialog, progress
     * bars, coin list and swipe layout, so it must be shown from a live PortfoActivity.
     * <p>
     * Two-step sheet. The "first" layout lists coins; tapping one sets selectedCoin and swaps to
     * the "second" layout holding the price, date and text fields that the inner dialogs write
     * into.
     */
    public class AddAssetsDialog extends BottomSheetDialog {



        public Dialog d ;
        EditText searchEdittext;
        RelativeLayout english, farsi ;
        RadioButton radioFarsi , radioEnglish ;
        TextView kotah, boland, mian  ;
        RelativeLayout searchBox;
        View back ;
        Button ok, cancel;
        private TextView minprice, maxprice ;
        /**
         * Trade time sent as "date". onCreate sets it to the current hour, and TimeDialog or
         * CustomTimePickerDialog overwrite it when the user picks a time.
         */
        String gorgDate ;
        PersianDatePickerDialog picker ;
        LinearLayout first, second, contentLayout, termLayout, moreLayout;
        LinearLayout buyButton, sellButton ;
        TextView dateTitle, buyText, sellText, allText, descText, dateText, addText , dollarPriceText, pricePerText , targetText, targetTimeText, totalPrice, moreText;
        EditText dollar, desc, price, target, total ;
        ImageView moreIcon ;
        CardView cardDollar, cardDesc, cardPrice, cardTarget, cardTotal, cardMore, cardDate;
        TextInputLayout inputDollar, inputDesc, inputPrice, inputTarget, inputTotal;
        /**
         * Set when a coin row is tapped. The form pane holding the submit button only appears
         * after that tap, and addTransact reads this coin's short name.
         */
        Crypto selectedCoin ;
        Button addTransaction ;
        private String enDate , firstletter;
        Configuration newConfig;
        Resources res ;
        Locale locale ;
        RecyclerView recyclerPrice ;
        ProgressBar priceProgress ;
        /**
         * Debounce timer for the search box. Each keystroke cancels it and schedules a new one.
         */
        private Timer timer2 ;
        /**
         * Stops getCoins from adding a second divider decoration if it runs again.
         */
        boolean onceLoad = false ;
        /**
         * Meaning goes by the code: true means the extra fields are collapsed and the next tap
         * expands them; false means the next tap collapses them.
         */
        private boolean isMoreOpen = true ;
        /**
         * At most one of these is true after a tap. Each maps to a targetPeriod value in
         * addTransact, and when none is true no targetPeriod is sent.
         */
        private boolean isKotah = false , isMian = false , isBoland = false ;
        public Activity c ;
        /**
         * Starts in buy mode. The buy and sell buttons flip it, and addTransact sends "Buy" or
         * "Sell" from it.
         */
        boolean isFirst , isBuyTransaction = true ;
        private TextWatcher mTextEditorWatcher;

        /**
         * The activity is kept as c for inflating layouts, reading strings and building pickers.
         */
        public AddAssetsDialog(Activity a, boolean isFirst) {
            super(a, R.style.ThemeOverlay_Prinenix_BottomSheetDialog);
            this.c = a ;
            this.isFirst = isFirst ;
        }

        /**
         * Colors the buy and sell pills and the submit button: brand color for buy, down color for
         * sell. It returns early if the buttons are not bound yet.
         */
        private void applyPortfoBuySellMode(boolean isBuy) {
            if (buyButton == null || sellButton == null) {
                return;
            }
            buyButton.setBackgroundResource(isBuy ? R.drawable.ds_bg_portfo_buy_on : R.drawable.ds_bg_portfo_buy_off);
            sellButton.setBackgroundResource(isBuy ? R.drawable.ds_bg_portfo_sell_off : R.drawable.ds_bg_portfo_sell_on);
            if (buyText != null) {
                buyText.setTextColor(getResources().getColor(isBuy ? R.color.ds_on_brand : R.color.ds_up));
            }
            if (sellText != null) {
                sellText.setTextColor(getResources().getColor(isBuy ? R.color.ds_down : R.color.ds_on_brand));
            }
            if (addTransaction != null) {
                addTransaction.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(isBuy ? R.color.ds_brand : R.color.ds_down)));
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sheet_portfo_add_asset);
            ViewGroup contentView = findViewById(R.id.sheet_content);
            // The inner form comes from a layout chosen by language and inflated into
            // sheet_content. Every id bound below must exist in both layouts.
            int layoutId = AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0
                    ? R.layout.dialog_addassets : R.layout.dialog_addassets_en;
            c.getLayoutInflater().inflate(layoutId, contentView, true);
            searchEdittext = findViewById(R.id.searchEdittext);
            // closeSearch, smallprogress and progressbar are activity fields assigned here, so the
            // activity-level search handlers reach this sheet's views.
            closeSearch = findViewById(R.id.closeSearch);
            recyclerPrice = findViewById(R.id.recycler_price);
            smallprogress = findViewById(R.id.smallprogress);
            progressbar = findViewById(R.id.progressbar);
            contentLayout = findViewById(R.id.contentLayout);
            first = findViewById(R.id.first);
            second = findViewById(R.id.second);
            termLayout = findViewById(R.id.termLayout);
            sellButton = findViewById(R.id.sellButton);
            buyButton = findViewById(R.id.buyButton);
            searchBox = findViewById(R.id.searchBox);
            back = findViewById(R.id.back);
            sellText = findViewById(R.id.sellText);
            buyText = findViewById(R.id.buyText);
            addText = findViewById(R.id.addText);
            totalPrice = findViewById(R.id.totalPrice);
            dateText = findViewById(R.id.date);
            dateTitle = findViewById(R.id.dateText);
            descText = findViewById(R.id.descText);
            allText = findViewById(R.id.allText);
            moreText = findViewById(R.id.moreText);
            targetText = findViewById(R.id.targetText);
            targetTimeText = findViewById(R.id.targetTimeText);
            kotah = findViewById(R.id.kotah);
            mian = findViewById(R.id.mian);
            boland = findViewById(R.id.boland);
            dollarPriceText = findViewById(R.id.dollarPriceText);
            pricePerText = findViewById(R.id.pricePerText);
            addTransaction = findViewById(R.id.addTransaction);
            inputPrice = findViewById(R.id.input_price);
            inputTotal = findViewById(R.id.input_total);
            inputDesc = findViewById(R.id.input_desc);
            inputDollar = findViewById(R.id.input_dollar);
            inputTarget = findViewById(R.id.input_target);
            price = findViewById(R.id.price);
            total = findViewById(R.id.total);
            desc = findViewById(R.id.desc);
            dollar = findViewById(R.id.dollar);
            target = findViewById(R.id.target);
            cardTotal = findViewById(R.id.cardTotal);
            cardPrice = findViewById(R.id.cardPrice);
            cardDate = findViewById(R.id.cardDate);
            cardDesc = findViewById(R.id.cardDesc);
            cardDollar = findViewById(R.id.cardDollar);
            cardTarget = findViewById(R.id.cardTarget);
            cardMore = findViewById(R.id.cardMore);
            moreIcon = findViewById(R.id.moreIcon);
            moreLayout = findViewById(R.id.moreLayout);
            priceProgress = findViewById(R.id.priceProgress);
            // The sheet always opens on the coin list, with the form pane hidden.
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);
            // These watchers only refresh the error hints as the user types. The total calculation
            // uses separate watchers added further down.
            price.addTextChangedListener(new MyTextWatcher(inputPrice));
            total.addTextChangedListener(new MyTextWatcher(inputTotal));

            // Buy mode styling is applied once the views exist, matching the initial
            // isBuyTransaction value.
            applyPortfoBuySellMode(true);

            // Collapsing slides the extra fields up by their own height, fades them, and hides
            // them at the end. Expanding makes them visible at the start and slides them back. The
            // flag flips only when the animation ends.
            cardMore.setOnClickListener(view -> {
                if (isMoreOpen == false) {
                    moreLayout.animate().translationY(-moreLayout.getHeight()).alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            moreLayout.setVisibility(View.GONE);
                            moreIcon.setImageResource(R.drawable.ds_ic_chevron_down);
                            isMoreOpen = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                } else {
                    moreLayout.animate().translationY(0).alpha(1).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            moreLayout.setVisibility(View.VISIBLE);
                            moreIcon.setImageResource(R.drawable.ds_ic_chevron_up);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            isMoreOpen = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                }
            });
            // In Persian mode the sheet shows the current Persian date with minutes dropped
            // (hour:00). gorgDate holds the same moment in the Gregorian calendar, as
            // year-month-day hour:00 with no zero padding. In other languages dateText and
            // gorgDate both hold the current time. Any exception leaves dateText as the layout
            // defines it.
            try {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    SimpleDateFormat sysdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                    Date currentTime = Calendar.getInstance().getTime();
                    PersianDate pDate = new PersianDate(currentTime);
                    PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y H:00");
                    String persianDateText = pdformater1.format(pDate);
                    dateText.setText(persianDateText);
                    // jalali_to_gregorian returns year, month and day in that order; gorgDate uses
                    // them without padding.
                    int[] gregorian = pDate.jalali_to_gregorian(pDate.getShYear(), pDate.getShMonth(), pDate.getShDay());
                    gorgDate = gregorian[0] + "-" + gregorian[1] + "-" + gregorian[2] + " " + pDate.getHour() + ":00";
                } else {
                    Date currentTime = Calendar.getInstance().getTime();
                    String gregorianDate = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm").format(currentTime);
                    dateText.setText("" + gregorianDate);
                    gorgDate = gregorianDate;
                }
            } catch (Exception ignored) {
            }
            // Fills the coin list pane and creates selectCoinAdapter when the response arrives.
            getCoins();
            // Prefilled with the stored dollar price, which getCoinAssets updates from the server
            // when one is sent.
            dollar.setText("" + AppController.getInstance().getPrefManger().getDollarPrice());
            // Back returns to the coin list. Anything typed in the form stays for the next coin.
            back.setOnClickListener(view -> {
                first.setVisibility(View.VISIBLE);
                second.setVisibility(View.GONE);
            });
            // Buy shows the target price, target time and term choices; sell hides them.
            buyButton.setOnClickListener(view -> {
                isBuyTransaction = true;
                applyPortfoBuySellMode(true);
                targetText.setVisibility(View.VISIBLE);
                cardTarget.setVisibility(View.VISIBLE);
                targetTimeText.setVisibility(View.VISIBLE);
                termLayout.setVisibility(View.VISIBLE);
            });
            sellButton.setOnClickListener(view -> {
                isBuyTransaction = false;
                applyPortfoBuySellMode(false);
                targetText.setVisibility(View.GONE);
                cardTarget.setVisibility(View.GONE);
                targetTimeText.setVisibility(View.GONE);
                termLayout.setVisibility(View.GONE);
            });

            // In "fa" a Persian date picker is shown, followed by a TimeDialog for the hour and
            // minute. Other languages use the platform date picker followed by
            // CustomTimePickerDialog.
            dateText.setOnClickListener(view -> {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    picker = new PersianDatePickerDialog(c)
                            .setPositiveButtonString(Lang.t("انتخاب", "Select"))
                            .setNegativeButton(Lang.t("بیخیال", "Cancel"))
                            .setTodayButton(Lang.t("امروز", "Today"))
                            .setTodayButtonVisible(true)
                            .setMinYear(1395)
                            .setMaxYear(-1)
                            .setInitDate(-1, 4, 13)
                            .setActionTextColor(getResources().getColor(R.color.colorAccentDark))
                            .setTypeFace(fatype)
                            .setTitleType(2)
                            .setShowInBottomSheet(true)
                            .setListener(new PersianPickerListener() {
                                @Override
                                public void onDateSelected(PersianPickerDate persianPickerDate) {
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getTimestamp());
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getGregorianDate());
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getPersianLongDate());
                                    Log.d("TAG", "onDateSelected: " + persianPickerDate.getPersianMonthName());
                                    Log.d("TAG", "onDateSelected: " + PersianCalendarUtils.isPersianLeapYear(persianPickerDate.getPersianYear()));
                                    long nowMillis = Calendar.getInstance().getTime().getTime();

                                    // A date later than now reopens the picker with a toast,
                                    // instead of going on to the time step.
                                    if (persianPickerDate.getTimestamp() > nowMillis) {
                                        picker.show();
                                        Toasty.info(PortfoActivity.this, Lang.t("تاریخ زمان آینده را برای افزودن تراکنش نمی توانید انتخاب کنید", "You cannot pick a future date and time for a transaction")).show();
                                    } else {


                                        TimePickerDialog.OnTimeSetListener mTimeSetListener =
                                                new TimePickerDialog.OnTimeSetListener() {
                                                    @Override
                                                    public void onTimeSet(TimePicker timePicker, int i, int i1) {

                                                    }
                                                };

                                        // TimeDialog receives the Persian year, month and day and
                                        // converts them to Gregorian when OK is pressed.
                                        TimeDialog timeDialog = new TimeDialog(PortfoActivity.this, persianPickerDate.getPersianYear(), persianPickerDate.getPersianMonth(), persianPickerDate.getPersianDay());
                                        timeDialog.show();
                                    }
                                }

                                @Override
                                public void onDismissed() {
                                }
                            });
                    picker.show();
                } else {
                    // The platform picker opens on today's date.
                    Calendar mcurrentDate = Calendar.getInstance();
                    int mYear = mcurrentDate.get(Calendar.YEAR);
                    int mMonth = mcurrentDate.get(Calendar.MONTH);
                    int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog mDatePicker = new DatePickerDialog(PortfoActivity.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            // The picker's month is 0-based, hence the +1. Day 5 of the third
                            // month arrives as month 2 and becomes "5-3-" followed by the year.
                            enDate = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                            DateFormat iso8601Format = new SimpleDateFormat("dd-MM-yyyy");
                            Date newdate = new Date();
                            // If parsing fails, newdate stays at the current moment and passes the
                            // future check.
                            try {
                                newdate = iso8601Format.parse(enDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            long pickedMillis = newdate.getTime();
                            long nowMillis = Calendar.getInstance().getTime().getTime();

                            // A picked day later than now shows a toast, and no time picker opens.
                            if (pickedMillis > nowMillis) {
                                Toasty.info(PortfoActivity.this, "You cannot select the future time date to add the transaction").show();
                            } else {

                                TimePickerDialog.OnTimeSetListener mTimeSetListener =
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker timePicker, int i, int i1) {

                                            }
                                        };

                                // The time picker opens at 12:00. Its constructor divides the
                                // minute by 10 to get the spinner index.
                                int startHour = 12;
                                int startMinute = 0;
                                // The fields named mPersianYear, mPersianMonth and mPersianDay
                                // receive the Gregorian year, the 1-based month and the day here;
                                // the dialog's non-Persian branch uses them as Gregorian.
                                CustomTimePickerDialog mTimePicker = new CustomTimePickerDialog(PortfoActivity.this, mTimeSetListener, startHour, startMinute, true, selectedyear, (selectedmonth + 1), selectedday);
                                // The dialog handles both buttons itself, through its own onClick
                                // override.
                                mTimePicker.setButton(DialogInterface.BUTTON_POSITIVE, "Select", mTimePicker);
                                mTimePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", mTimePicker);
                                mTimePicker.show();
                            }
                        }
                    }, mYear, mMonth, mDay);
                    mDatePicker.show();
                }
            });
            // Recomputes the total as price × amount whenever the price changes; an empty amount
            // counts as 0. A price of 2.5 with an amount of 4 shows a total of 10. Input that does
            // not parse leaves the previous total text.
            price.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clearing the field to length 0 leaves the last total on screen.
                    if (s.length() != 0) {
                        try {
                            double coinPriceSum;
                            double amount = 0;
                            if (total.getText().length() > 0)
                                amount = Double.parseDouble(total.getText().toString());

                            coinPriceSum = Double.parseDouble(s.toString()) * amount;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(1);
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                totalPrice.setText(c.getString(R.string.totalamount) + " " + df.format(coinPriceSum) + "$");
                            else
                                totalPrice.setText(c.getString(R.string.totalamount) + "$" + df.format(coinPriceSum));
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Mirror of the price watcher, driven by the amount field and multiplied by the
            // current price text.
            total.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() != 0) {
                        double coinPriceSum;
                        double unitPrice = 0;
                        if (price.getText().length() > 0)
                            unitPrice = Double.parseDouble(price.getText().toString());
                        try {
                            coinPriceSum = Double.parseDouble(s.toString()) * unitPrice;
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(1);
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                                totalPrice.setText(c.getString(R.string.totalamount) + " " + df.format(coinPriceSum) + "$");
                            else
                                totalPrice.setText(c.getString(R.string.totalamount) + "$" + df.format(coinPriceSum));
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Choosing a term marks it with the green card and resets the other two to the border
            // style for the current theme.
            kotah.setOnClickListener(view -> {
                isKotah = true;
                isMian = false;
                isBoland = false;
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    kotah.setBackgroundResource(R.drawable.card_green);
                    mian.setBackgroundResource(R.drawable.border_accent);
                    boland.setBackgroundResource(R.drawable.border_accent);
                } else {
                    kotah.setBackgroundResource(R.drawable.card_green);
                    mian.setBackgroundResource(R.drawable.border_gray);
                    boland.setBackgroundResource(R.drawable.border_gray);
                }
            });
            mian.setOnClickListener(view -> {
                isKotah = false;
                isMian = true;
                isBoland = false;
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    kotah.setBackgroundResource(R.drawable.border_accent);
                    mian.setBackgroundResource(R.drawable.card_green);
                    boland.setBackgroundResource(R.drawable.border_accent);
                } else {
                    kotah.setBackgroundResource(R.drawable.border_gray);
                    mian.setBackgroundResource(R.drawable.card_green);
                    boland.setBackgroundResource(R.drawable.border_gray);
                }
            });
            boland.setOnClickListener(view -> {
                isKotah = false;
                isMian = false;
                isBoland = true;
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    kotah.setBackgroundResource(R.drawable.border_accent);
                    mian.setBackgroundResource(R.drawable.border_accent);
                    boland.setBackgroundResource(R.drawable.card_green);
                } else {
                    kotah.setBackgroundResource(R.drawable.border_gray);
                    mian.setBackgroundResource(R.drawable.border_gray);
                    boland.setBackgroundResource(R.drawable.card_green);
                }
            });


            // Colors the sheet's texts, hints and cards for dark or light mode. This runs once,
            // when the sheet is created.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                addText.setTextColor(getResources().getColor(R.color.whitee));
                priceText.setTextColor(getResources().getColor(R.color.whitee));
                dollarPriceText.setTextColor(getResources().getColor(R.color.whitee));
                descText.setTextColor(getResources().getColor(R.color.whitee));
                allText.setTextColor(getResources().getColor(R.color.whitee));
                pricePerText.setTextColor(getResources().getColor(R.color.whitee));
                total.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                dateText.setTextColor(getResources().getColor(R.color.white));
                inputTotal.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                inputDesc.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                inputTarget.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                price.setTextColor(getResources().getColor(R.color.white));
                dollar.setTextColor(getResources().getColor(R.color.white));
                target.setTextColor(getResources().getColor(R.color.white));
                desc.setTextColor(getResources().getColor(R.color.white));
                inputPrice.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                inputDollar.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                totalPrice.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_accent));
                boland.setTextColor(getResources().getColor(R.color.white));
                boland.setBackground(getResources().getDrawable(R.drawable.border_accent));
                kotah.setTextColor(getResources().getColor(R.color.white));
                kotah.setBackground(getResources().getDrawable(R.drawable.border_accent));
                mian.setTextColor(getResources().getColor(R.color.white));
                mian.setBackground(getResources().getDrawable(R.drawable.border_accent));
                cardTotal.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardDate.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardPrice.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardDollar.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardTarget.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardDesc.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cardMore.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                moreText.setTextColor(getResources().getColor(R.color.white));
                targetText.setTextColor(getResources().getColor(R.color.white));
                targetTimeText.setTextColor(getResources().getColor(R.color.white));
            } else {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                addText.setTextColor(getResources().getColor(R.color.grayText2));
                priceText.setTextColor(getResources().getColor(R.color.grayText2));
                dollarPriceText.setTextColor(getResources().getColor(R.color.grayText2));
                allText.setTextColor(getResources().getColor(R.color.grayText2));
                pricePerText.setTextColor(getResources().getColor(R.color.grayText2));
                descText.setTextColor(getResources().getColor(R.color.grayText2));
                total.setTextColor(getResources().getColor(R.color.grayText));
                dateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                dateText.setTextColor(getResources().getColor(R.color.grayText));
                inputTotal.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                inputDesc.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                price.setTextColor(getResources().getColor(R.color.grayText));
                dollar.setTextColor(getResources().getColor(R.color.grayText));
                desc.setTextColor(getResources().getColor(R.color.grayText));
                inputPrice.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                inputDollar.setHintTextColor(ColorStateList.valueOf(getResources().getColor(R.color.grayText3)));
                totalPrice.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_gray));
                kotah.setTextColor(getResources().getColor(R.color.grayText2));
                kotah.setBackground(getResources().getDrawable(R.drawable.border_gray));
                mian.setTextColor(getResources().getColor(R.color.grayText2));
                mian.setBackground(getResources().getDrawable(R.drawable.border_gray));
                boland.setTextColor(getResources().getColor(R.color.grayText2));
                boland.setBackground(getResources().getDrawable(R.drawable.border_gray));
                cardTotal.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardDate.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardPrice.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardDollar.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardTarget.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardDesc.setCardBackgroundColor(getResources().getColor(R.color.white));
                cardMore.setCardBackgroundColor(getResources().getColor(R.color.white));
                moreText.setTextColor(getResources().getColor(R.color.grayText));
                targetText.setTextColor(getResources().getColor(R.color.grayText));
                targetTimeText.setTextColor(getResources().getColor(R.color.grayText));
            }
            // Clearing the text fires the search watcher, which empties the list.
            closeSearch.setOnClickListener(view -> searchEdittext.setText(""));

            mTextEditorWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    // Runs before every edit, including the setText("") from closeSearch. Old
                    // results disappear at once, before the debounced search refills them.
                    // Nothing is cleared until cryptoArrayList and selectCoinAdapter are set.
                    if (cryptoArrayList != null && selectCoinAdapter != null) {
                        // With both set, old results vanish on the first keystroke, before the
                        // debounced search refills them.
                        cryptoArrayList.clear();
                        selectCoinAdapter.notifyDataSetChanged();
                    }
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                boolean mToggle = false;

                public void afterTextChanged(Editable s) {
                    // Only the first character is checked. An ASCII digit or letter starts the
                    // debounced search, so "btc" searches; any other first character, such as a
                    // Persian letter, shows the type-in-English toast and no search runs.
                    if (s.length() > 0) {
                        CharSequence first = s.subSequence(0, 1);
                        firstletter = String.valueOf(first);
                        if ((!(firstletter.compareTo("") == 0))) {
                            switch (firstletter) {
                                case "0":
                                case "1":
                                case "2":
                                case "3":
                                case "4":
                                case "5":
                                case "6":
                                case "7":
                                case "8":
                                case "9":
                                case "A":
                                case "B":
                                case "C":
                                case "D":
                                case "E":
                                case "F":
                                case "G":
                                case "H":
                                case "I":
                                case "J":
                                case "K":
                                case "L":
                                case "M":
                                case "N":
                                case "O":
                                case "P":
                                case "Q":
                                case "R":
                                case "S":
                                case "T":
                                case "U":
                                case "V":
                                case "W":
                                case "X":
                                case "Y":
                                case "Z":
                                case "a":
                                case "b":
                                case "c":
                                case "d":
                                case "e":
                                case "f":
                                case "g":
                                case "h":
                                case "i":
                                case "j":
                                case "k":
                                case "l":
                                case "m":
                                case "n":
                                case "o":
                                case "p":
                                case "q":
                                case "r":
                                case "s":
                                case "t":
                                case "u":
                                case "v":
                                case "w":
                                case "x":
                                case "y":
                                case "z":

                                    // Cancelling the previous timer before scheduling a new one
                                    // means only the last keystroke in a burst leads to a request.
                                    if (timer2 != null) {
                                        timer2.cancel();
                                    }
                                    timer2 = new Timer();
                                    timer2.schedule(new TimerTask() {
                                        @Override
                                        public void run() {

                                            // The timer fires on a background thread, so the work
                                            // is posted back to the UI thread, where views and the
                                            // adapter can be touched.
                                            runOnUiThread(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    if (selectCoinAdapter == null) {
                                                        return;
                                                    }
                                                    // s is the live Editable, read when the timer fires.
                                                    // Two or more characters search; a single character
                                                    // just clears the list.
                                                    if (s.length() > 1) {
                                                        getSearchCoin(s.toString(), true);
                                                    } else {
                                                        cryptoArrayList.clear();
                                                        selectCoinAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    }, 700); // 700ms idle time
                                    break;
                                default:
                                    Toast.makeText(PortfoActivity.this, R.string.typeenglish, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                    }
                }
            };
            // A single-line field with a Done action, so Enter does not add a newline.
            searchEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEdittext.setSingleLine();
            searchEdittext.addTextChangedListener(mTextEditorWatcher);
            // Submit validates the price first, then the amount, and stops at the first failure,
            // which shows its error and takes focus.
            addTransaction.setOnClickListener(view -> {

                if (!validatePrice()) {
                    return;
                }

                if (!validateTotal()) {
                    return;
                }
                addTransact(ServerUrls.URL + "portfolio/trade/");
            });
        }


        /**
         * Sends each edit to the validator for the TextInputLayout it was made with, matched by
         * view id.
         */
        private class MyTextWatcher implements TextWatcher {
            private View view;

            private MyTextWatcher(View view) {
                this.view = view;
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void afterTextChanged(Editable editable) {
                switch (view.getId()) {
                    case R.id.input_total:
                        validateTotal();
                        break;
                    case R.id.input_price:
                        validatePrice();
                        break;
                }
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            // The container is made transparent so the sheet's own rounded background shows.
            DsBottomSheet.applyTransparentContainer(this);
            // The sheet opens fully expanded and skips the collapsed state, so the form is never
            // half hidden.
            View bottomSheet = findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
            }
        }


        public void addTransact(String url) {
            // The activity's progress dialog stays up until the response or error arrives.
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));

            StringRequest request = new StringRequest(Request.Method.POST,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("see 2", "" + response.toString());

                    try {

                        JSONObject obj = new JSONObject(response);
                        // A status of "400" inside a normal response shows the not-done toast and
                        // keeps the sheet open.
                        if (obj.getString("status").compareTo("400") == 0) {
                            pDialog.dismiss();
                            Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();

                        } else if (obj.getString("status").compareTo("200") == 0) {
                            // On "200" the sheet closes, the refresh spinner starts, trade and
                            // history paging reset, and getCoinAssets reloads everything.
                            dismiss();
                            swipeRefreshLayout.setRefreshing(true);
                            tradesFullyLoaded = false;
                            tradesLoadPageId = 1;
                            tradesArraylist.clear();
                            historyPageId = 1;
                            historyLastPage = false;
                            getCoinAssets();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // The dialog is dismissed after every response, including one that fails to
                    // parse.
                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    pDialog.dismiss();

                    // Only a ServerError with a body is read. A JSON status of 400 shows the
                    // server's status_text, other statuses only log, and a body that can't be read
                    // shows the generic error toast. Other error types only log.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");

                            if (obj.getInt("status") == 400) {
                                pDialog.hide();

                                Toasty.warning(PortfoActivity.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                            }

                            Log.d("errorre", res.toString() + " -");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();

                        }
                    }


                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // This request sends the user token without checking the login flag, unlike
                    // the other requests on this screen.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Price and amount are sent as typed, and date is gorgDate. Optional fields
                    // are added only when non-empty, targetPeriod only when a term was chosen.
                    // checkParams turns a null gorgDate into an empty string.
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("datee", "SEND POST " + gorgDate);
                    params.put("price", price.getText().toString());
                    params.put("amount", total.getText().toString());
                    params.put("date", gorgDate);
                    params.put("coin", selectedCoin.getShortName());
                    if (desc.getText().length() > 0)
                        params.put("comments", desc.getText().toString());
                    if (dollar.getText().length() > 0)
                        params.put("usdRate", dollar.getText().toString());
                    if (target.getText().length() > 0)
                        params.put("targetUsd", target.getText().toString());

                    if (isKotah)
                        params.put("targetPeriod", "Short-term");
                    else if (isMian)
                        params.put("targetPeriod", "Medium-term");
                    else if (isBoland)
                        params.put("targetPeriod", "Long-term");

                    if (isBuyTransaction)
                        params.put("type", "Buy");
                    else params.put("type", "Sell");

                    checkParams(params);
                    return params;
                }

                private Map<String, String> checkParams(Map<String, String> map) {
                    for (Map.Entry<String, String> pairs : map.entrySet()) {
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(request);
        }


        /**
         * Fetches page 1 of the rank-sorted coin list and shows the top 10 coins in the first
         * pane, creating selectCoinAdapter.
         */
        private void getCoins() {

            String url = ServerUrls.URL + "chart-list?sort=rank-asc&pageId=1";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", response.toString());
                    if (response.toString().compareTo("[{}]") != 0)
                        try {
                            cryptoArrayList = new ArrayList<>();
                            progressbar.setVisibility(View.GONE);
                            JSONArray result = response.getJSONArray("content");
                            // Only a list longer than 10 is used. Otherwise only lastpage is set
                            // and no adapter is created, so the search watcher stays idle because
                            // it waits for selectCoinAdapter.
                            if (result.length() > 10) {
                                for (int i = 0; i < 10; i++) {

                                    try {

                                        Crypto crypto = new Crypto();
                                        JSONObject row = result.getJSONObject(i);

                                        // get coin object attributes
                                        crypto.setShortName(row.getString("short_name"));
                                        crypto.setRank(row.getString("rank"));
                                        crypto.setSymbol(row.getString("symbol"));
                                        crypto.setIcon(row.getString("image"));
                                        crypto.setName(row.getString("name"));
                                        crypto.setPriceUsd(row.getString("priceUsd"));
                                        cryptoArrayList.add(crypto);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                try {


                                    selectCoinAdapter = new SelectCoinAdapter(PortfoActivity.this, cryptoArrayList, isFirst);
                                    GridLayoutManager gridLayout = new GridLayoutManager(PortfoActivity.this, 1);
                                    recyclerPrice.setLayoutManager(gridLayout);
                                    // The divider is added only on the first successful load, so
                                    // repeated loads do not stack separators.
                                    if (!onceLoad) {


                                        DividerItemDecoration itemDecorator = new DividerItemDecoration(PortfoActivity.this, DividerItemDecoration.VERTICAL);
                                        if (AppController.getInstance().getPrefManger().getIsDarkMode())
                                            itemDecorator.setDrawable(getContext().getResources().getDrawable(R.drawable.dark_devider));
                                        else itemDecorator.setDrawable(getContext().getResources().getDrawable(R.drawable.light_devider));

                                        recyclerPrice.addItemDecoration(itemDecorator);


                                    }

                                    onceLoad = true;

                                    // Each load replaces the adapter, which holds the new
                                    // cryptoArrayList.
                                    recyclerPrice.setAdapter(selectCoinAdapter);
                                    recyclerPrice.setNestedScrollingEnabled(false);


                                } catch (Exception ex) {
                                }

                            } else {
                                lastpage = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                }
            }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());

                    // On error only the progress bar is hidden; the list stays as it was.
                    progressbar.setVisibility(View.GONE);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }


        /**
         * This sheet's copy of the coin search, called by the debounced watcher. Uri.encode keeps
         * the query inside q, and the results, at most 6, replace the contents of cryptoArrayList
         * before the adapter redraws.
         */
        public final void getSearchCoin(String text, boolean isAppStart) {
            String url = ServerUrls.URL + "search?q=" + Uri.encode(text) + "&limit=6";
            Log.d("url ", url);
            progressbar.setVisibility(View.VISIBLE);


            StringRequest request = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("data", response.toString());
                    // Cleared before parsing, so a failed parse leaves the list empty.
                    cryptoArrayList.clear();
                    try {
                        smallprogress.setVisibility(View.GONE);
                        closeSearch.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                        JSONObject obj = new JSONObject(response);

                        JSONArray resArray = obj.getJSONArray("content");

                        for (int i = 0; i < resArray.length(); i++) {

                            JSONObject row = resArray.getJSONObject(i);


                            Crypto crypto = new Crypto();

                            crypto.setShortName(row.getString("short_name"));
                            crypto.setRank(row.getString("rank"));
                            crypto.setSymbol(row.getString("symbol"));
                            crypto.setIcon(row.getString("image"));
                            crypto.setName(row.getString("name"));
                            crypto.setPriceUsd(row.getString("priceUsd"));

                            cryptoArrayList.add(crypto);
                        }

                        // selectCoinAdapter shares cryptoArrayList, so a notify is enough to show
                        // the new rows.
                        selectCoinAdapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        // JSON error
                        smallprogress.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);

                    }


                }
            }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("ss", "Error: " + error.getMessage());
                    // hide the progress indicators
                    smallprogress.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    closeSearch.setVisibility(View.GONE);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The qualifier picks the sheet's own checkParams over the activity's method
                    // of the same name.
                    return AddAssetsDialog.this.checkParams(params);
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(request);
        }

        private Map<String, String> checkParams(Map<String, String> map) {
            for (Map.Entry<String, String> pairs : map.entrySet()) {
                if (pairs.getValue() == null) {
                    map.put(pairs.getKey(), "");
                }
            }
            return map;
        }


        /**
         * Rejects blank input and the exact text "0"; "0.0" and "00" pass. On failure it shows the
         * error, applies the Persian font and moves focus to the field.
         */
        private boolean validatePrice() {
            if (price.getText().toString().trim().isEmpty() || price.getText().toString().compareTo("0") == 0) {
                inputPrice.setError(getString(R.string.err_msg_price));
                inputPrice.setTypeface(fatype);
                requestFocus(inputPrice);
                return false;
            } else {
                inputPrice.setErrorEnabled(false);
            }

            return true;
        }

        /**
         * Same rule for the amount field: blank or exactly "0" fails.
         */
        private boolean validateTotal() {
            if (total.getText().toString().trim().isEmpty() || total.getText().toString().compareTo("0") == 0) {
                inputTotal.setError(getString(R.string.err_msg_total));
                inputTotal.setTypeface(fatype);
                requestFocus(inputTotal);
                return false;
            } else {
                inputTotal.setErrorEnabled(false);
            }

            return true;
        }

        /**
         * Forces the soft keyboard visible only when the focus request succeeds.
         */
        private void requestFocus(View view) {
            if (view.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            }
        }


        /**
         * Asks a public coin-history endpoint for the selected coin's USD price on a day given as
         * day-month-year, and writes it into price. This request sends none of the app's headers.
         */
        private void getCoinPriceByDate(String date) {
            priceProgress.setVisibility(View.VISIBLE);
            String url = "https://api.coingecko.com/api/v3/coins/" + selectedCoin.getShortName() + "/history?date=" + date;
            Log.d("charturl", url);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", response.toString());
                    if (response.toString().compareTo("[{}]") != 0)
                        try {
                            priceProgress.setVisibility(View.GONE);
                            JSONObject marketData = response.getJSONObject("market_data");
                            // Uses the activity's shared df, with the same digit thresholds as the
                            // chart: 0.0042 becomes "0.0042" and 1234.5 becomes "1234.5" once
                            // grouping commas are removed.
                            double cp = marketData.getJSONObject("current_price").getDouble("usd");
                            if (cp > 100) {
                                df.setMaximumFractionDigits(2);

                            } else if (cp < 100 && cp > 1) {
                                df.setMaximumFractionDigits(3);

                            } else if (cp < 1 && cp > 0.01) {
                                df.setMaximumFractionDigits(4);

                            } else if (cp < 0.01 && cp > 0.001) {
                                df.setMaximumFractionDigits(5);

                            } else if (cp < 0.001 && cp > 0.0001) {
                                df.setMaximumFractionDigits(6);

                            } else if (cp < 0.0001 && cp > 0.00001) {
                                df.setMaximumFractionDigits(7);

                            } else if (cp < 0.0001 && cp > 0.000001) {
                                df.setMaximumFractionDigits(8);

                            } else {
                                df.setMaximumFractionDigits(9);

                            }


                            // Commas are stripped so the field holds a plain number that
                            // Double.parseDouble in the watchers accepts. Setting the text also
                            // fires the price watchers, which recompute the total and revalidate.
                            price.setText(df.format(cp).replace(",", ""));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                }
            }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    // On error the price field keeps whatever it held before.
                    priceProgress.setVisibility(View.GONE);

                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq);


        }

        /**
         * Hour and minute dialog for the Persian date path. On OK it turns the stored Persian day
         * and the picked time into gorgDate and dateText, then looks up that day's price.
         */
        public class TimeDialog extends Dialog {
            public Activity c;
            public Dialog d;
            Button cancel, ok;
            CardView cardId;
            TimePicker mTimePicker;
            int mPersianYear, mPersianMonth, mPersianDay;
            int minuteStep = 1;
            private TextView title, minprice;

            public TimeDialog(Activity a, int mPersianYear, int mPersianMonth, int mPersianDay) {
                super(a);
                this.c = a;
                this.mPersianYear = mPersianYear;
                this.mPersianMonth = mPersianMonth;
                this.mPersianDay = mPersianDay;
            }


            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_timepicker);
                cancel = findViewById(R.id.cancel);
                ok = findViewById(R.id.ok);
                mTimePicker = findViewById(R.id.timepick);


                // These assignments write the activity's fatype and pDialog fields.
                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
                pDialog = new ProgressDialog(c);

                // Minute spinner shows only 10-minute steps
                try {
                    // The minute spinner is found by its platform id and limited to six values,
                    // shown as 00 to 50. minuteStep becomes 10 only if this succeeds; on failure
                    // each step stays one minute.
                    NumberPicker minutePicker = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                    minutePicker.setMinValue(0);
                    minutePicker.setMaxValue((60 / 10) - 1);
                    minuteStep = 10;
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += 10) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the date text and the price lookup are updated.
                        dismiss();

                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date today = Calendar.getInstance().getTime();
                            PersianDate pdate = new PersianDate(today);
                            PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                            // The stored Persian day is converted to Gregorian for gorgDate, while
                            // dateText keeps the Persian numbers.
                            int arr[] = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                            // The spinner value is turned back into minutes, with one leading zero
                            // added below 10. Hour, month and day are never padded, so the result
                            // can look like "2021-3-5 9:05".
                            int minute = mTimePicker.getCurrentMinute() * minuteStep;

                            if (minute < 10) {
                                gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute);
                            } else {
                                gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                            }

                            // The price lookup expects day-month-year, so the Gregorian array is
                            // passed in reverse order.
                            getCoinPriceByDate("" + arr[2] + "-" + arr[1] + "-" + arr[0]);
                        } else {
                            // This branch uses the stored numbers as they are, for both gorgDate
                            // and dateText.
                            Date today = Calendar.getInstance().getTime();
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            String str = sdf2.format(today);
                            int minute = mTimePicker.getCurrentMinute();
                            if (minute < 10) {
                                gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + minute);
                            } else {
                                gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                            }

                            getCoinPriceByDate("" + mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                        }
                    }
                });
            }
        }

        /**
         * Lists coins for the first pane. Tapping a row stores it as selectedCoin, opens the form
         * pane, and prefills the title and price.
         */
        public class SelectCoinAdapter extends RecyclerView.Adapter<SelectCoinAdapter.MyViewHolder> {
            ArrayList<Crypto> navDrawerItems;
            String isimage;
            View itemView;
            ImageLoader imageLoader;
            boolean finishing = false;
            int size = 0;
            boolean isFirst;
            private Activity mContext;

            public class MyViewHolder extends RecyclerView.ViewHolder {
                TextView name, symbol;
                ImageView icon;
                RelativeLayout rowLayout;

                public MyViewHolder(final View view) {
                    super(view);
                    rowLayout = view.findViewById(R.id.rowLayout);
                    symbol = view.findViewById(R.id.symbol);
                    name = view.findViewById(R.id.name);
                    icon = view.findViewById(R.id.icon);
                }
            }

            /**
             * Keeps the list it is given, not a copy, so changes to cryptoArrayList show after
             * notifyDataSetChanged.
             */
            public SelectCoinAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, boolean isFirst) {
                this.mContext = mContext;
                this.navDrawerItems = navDrawerItems;
                this.isFirst = isFirst;
            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectcoin_item, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {
                // Row colors follow dark mode at each bind, so recycled rows keep the right theme.
                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.darkestGray));
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.white));
                    holder.symbol.setTextColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.rowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    holder.name.setTextColor(mContext.getResources().getColor(R.color.grayText));
                    holder.symbol.setTextColor(mContext.getResources().getColor(R.color.grayText));
                }
                holder.name.setText(navDrawerItems.get(position).getName().toUpperCase());
                holder.symbol.setText("(" + navDrawerItems.get(position).getSymbol().toUpperCase() + ")");


                // Icons are cached on disk and loaded at high priority, with a gray placeholder
                // while loading or when loading fails.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontTransform();

                Glide.with(mContext)
                        .load(navDrawerItems.get(position).getIcon())
                        .thumbnail(0.7f)
                        .apply(options)
                        .into(holder.icon);

                // Icons are square at 8% of the screen width, for example 86 px on a 1080 px
                // screen.
                holder.icon.getLayoutParams().width = (int) (0.08 * ((AppController) mContext.getApplicationContext()).getScreenWidth());
                holder.icon.getLayoutParams().height = (int) (0.08 * ((AppController) mContext.getApplicationContext()).getScreenWidth());

                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting price below fires the price watchers, so the total and
                        // validation update for the chosen coin.
                        selectedCoin = navDrawerItems.get(position);
                        first.setVisibility(View.GONE);
                        second.setVisibility(View.VISIBLE);
                        addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
                        price.setText(selectedCoin.getPriceUsd());
                    }
                });

            }


            @Override
            public int getItemCount() {
                return navDrawerItems.size();
            }
        }

        /**
         * Platform time picker limited to 10-minute steps, used on the non-Persian date path. Its
         * three date fields hold whatever the caller passed; from the date picker that is the
         * Gregorian year, the 1-based month and the day.
         */
        public class CustomTimePickerDialog extends TimePickerDialog {
            /**
             * Minutes per spinner step. The spinner shows 60 / 10 = 6 values.
             */
            private static final int TIME_PICKER_INTERVAL = 10;
            private int minuteStep = 1;
            private TimePicker mTimePicker;
            private final OnTimeSetListener mTimeSetListener;
            int mPersianYear, mPersianMonth, mPersianDay;

            public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView,
                                          int mPersianYear, int mPersianMonth, int mPersianDay) {
                // The base dialog gets a null listener, so it never reports a time itself. The
                // minute is passed as a spinner index: 30 becomes 3.
                super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
                this.mTimeSetListener = listener;
                this.mPersianYear = mPersianYear;
                this.mPersianMonth = mPersianMonth;
                this.mPersianDay = mPersianDay;
            }

            @Override
            public void updateTime(int hourOfDay, int minuteOfHour) {
                // updateTime converts minutes to an index the same way: 45 gives index 4, shown as
                // 40.
                mTimePicker.setCurrentHour(hourOfDay);
                mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // With a null mTimeSetListener, the positive button does nothing beyond the
                    // default dismissal.
                    case DialogInterface.BUTTON_POSITIVE:
                        if (mTimeSetListener != null && mTimePicker != null) {

                            // This branch treats the stored fields as a Persian date and converts
                            // them to Gregorian.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                                sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date today = Calendar.getInstance().getTime();
                                PersianDate pdate = new PersianDate(today);
                                PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                                int arr[] = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                                // Spinner index to minutes
                                int minute = mTimePicker.getCurrentMinute();
                                // Scaled only when onAttachedToWindow set minuteStep to 10;
                                // otherwise the index counts as minutes.
                                minute = minute * minuteStep;
                                // With 10-minute steps only spinner index 0 gives a minute below 10. In that case the
                                // raw index is printed after "0", so the text reads "00". Index 3,
                                // for example, becomes 30 and takes the other branch, giving
                                // "14:30".
                                if (minute < 10) {
                                    gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = "" + arr[0] + "-" + arr[1] + "-" + arr[2] + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                                }

                                // Day-month-year order again, as the price endpoint expects.
                                getCoinPriceByDate("" + arr[2] + "-" + arr[1] + "-" + arr[0]);


                            } else {

                                // This branch uses the stored fields as Gregorian directly. A pick
                                // of 14:30 on day 5 of month 3 gives gorgDate as the year followed
                                // by "-3-5 14:30", and looks up "5-3-" followed by the year.
                                Date today = Calendar.getInstance().getTime();
                                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                                String str = sdf2.format(today);

                                int minute = mTimePicker.getCurrentMinute();
                                minute = minute * minuteStep;
                                if (minute < 10) {
                                    gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = "" + mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + minute);
                                }

                                getCoinPriceByDate("" + mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                            }

                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Negative closes the dialog without touching gorgDate or dateText.
                        cancel();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Look up the internal picker views to restrict minutes to 10-minute steps
                try {
                    // The timePicker and minute ids are read by reflection. minuteStep is set only
                    // after the spinner is configured, so any failure leaves it at 1.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    Field timePickerField = classForid.getField("timePicker");
                    mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
                    Field field = classForid.getField("minute");

                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    minuteStep = TIME_PICKER_INTERVAL;
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mTimePicker == null) {
                        // Fallback lookup through the public system identifier, so the positive
                        // button still has a picker to read.
                        mTimePicker = (TimePicker) findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
                    }
                }
            }
        }
    }
}
