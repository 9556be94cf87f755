/*
 * Builds the league portfolio screen from the app server and draws a history of the portfolio's
 * dollar value. getAssets rebuilds assetsArrayList, assetsCoinList, the summary texts, the asset
 * adapter and every trade button's click handler from one response, and picks among the started,
 * finished and not-started league states. A range tap runs refreshChart, which pages through the
 * user's trades with getTrades and then walks assetsCoinList one coin at a time in getDataNew.
 * Each price point goes to getAmountByDate, which keeps a running coin quantity and writes
 * quantity × price into the doubles grid; when the last coin reaches its marked point, the columns
 * are summed and setData draws them. The nested dialogs top up USDT, buy a lower commission or
 * place a trade, and each success calls getAssets again. Fields such as assetsArrayList, df, df2,
 * pDialog, typefa, commission, canAddTrans and errorMax are read and written by both the fragment
 * and its dialogs.
 */
package app.prinenix.view.fragment;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoAssetsAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.dialog.GemHelpDialog;
import app.prinenix.view.dialog.LeagueSignupDialog;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.helper.ServerUrls;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import java.util.TimeZone;
import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;
import android.content.Intent;
import android.os.Handler;
import app.prinenix.view.activity.WithdrawActivity;
import com.developer.spoti.vspoti.VSpotView;
import es.dmoral.toasty.Toasty;
import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;
import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;
import app.prinenix.view.dialog.NotEnoughGemDialog;
import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import android.content.Context;
import android.text.TextWatcher;
import android.widget.EditText;
import androidx.core.widget.NestedScrollView;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import java.util.Iterator;
import java.util.Timer;
import android.text.Editable;
import android.text.InputFilter;
import android.view.inputmethod.EditorInfo;
import app.prinenix.helper.DecimalDigitsInputFilter;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.TimerTask;
import android.net.Uri;
import android.view.WindowManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import java.lang.reflect.Field;

/**
 * Shows the signed-in user's league portfolio: balance, rank, profit, asset list and a pie or line
 * chart. The fragment registers itself as the pull-to-refresh listener of swipeRefreshLayout.
 * <p>
 * Portfolio tab of the trading league: visibility hook, resume handling,
 * chart refresh and the paged trades request.
 * <p>
 * Portfolio screen of the trading league: swipe-to-refresh, a pie chart of holdings by USD share,
 * and a dialog for buying a lower trading commission with gems.
 * <p>
 * Fragment for a trading-league portfolio. The inner dialogs and marker view are non-static inner
 * classes, so they can reach the fragment's swipeRefreshLayout and getAssets().
 * <p>
 * Fragment whose fields commission, df2, canAddTrans, errorMax and typefa are shared with its
 * inner AddAssetsDialog.
 * <p>
 * This fragment shows a league portfolio and refreshes through the swipe layout. lastpage is set
 * when the coin list page returns 13 or fewer entries.
 * <p>
 * Fragment that refreshes on swipe. It holds the state that the nested add-asset dialog writes to.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ImageView toolbarBack, rankImg, profitImg;
    View view;
    TextView nameText, leagueEndText, dayChart, weekChart, allChart, yourRankText, yourProfitText, priceText, pieText, lineText, assetsLayoutText, changeText,
            progressText, emptyText, daysDollar, totalBenefit, benefitToman, yourRank, currentText, currentValue, benefitText, yourCurrencyText, allPercent;
    RecyclerView recyclerView, recyclerAssets;
    private int pastVisiblesItems;
    Configuration newConfig;
    ProgressBar chartProgress;
    /**
     * Only one of the three range flags is true at a time: the day, week and all buttons each set
     * their own flag and clear the other two. refreshChart maps them to "1", "7" and "max". Until
     * the first tap none is set, and refreshChart then uses "7". getTrades also sets lastpage once
     * a trades page comes back empty.
     */
    boolean loadingMore, lastpage, isDayChart, isWeekChart, isAllChart;
    /**
     * Each successful getAssets response replaces assetsArrayList with a new list. It holds a USDT
     * entry first when currentUsd is present, then one Crypto per asset row, and the adapter, the
     * pie data and AddAssetsDialog all read it. cryptoArrayList holds the coins shown in
     * AddAssetsDialog's picker. The search code clears and refills that same list object, so the
     * adapter built on it sees every change.
     */
    ArrayList<Crypto> cryptoArrayList, assetsArrayList;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    TextView noNetTxt, toolbarTitle, toolbarHelpText;
    Button retry, downloads;
    public static Fragment fragment;
    private String contentImage = "", tag = "", contentTitle = "", contentId;
    private Date date;
    private JSONObject obj;
    private Date previousDate;
    public static int pageNum = 4;
    GridLayoutManager mLayoutManager;
    private int visibleItemCount, totalItemCount;
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    /**
     * Visible only while the user is registered for the league. The dialogs set it refreshing
     * before they call getAssets, and the spinner keeps turning until the assets response or its
     * error handler calls setRefreshing(false).
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private LineChart mChart;
    PieChart pieChart;
    LinearLayout mainLayout, pieLayout, lineLayout, changeLayout, priceLayout, assetsLayout, helpPortfo, benefitValueLayout, addusdt, contentLayout;
    CardView cardImage, cardRegister, cardWithdraw, cardLogout, cardHelp, cardChart, cardCurrency, cardRank, cardProfit, cardSignup, cardEnd, cardBalance, cardLine,
            cardPie, cardAssets, cardEmpty, addAssets, addAssets1;
    /**
     * DecimalFormat, like the SimpleDateFormat below, is not thread-safe, so use each instance
     * from a single thread only.
     * <p>
     * Shared formatter whose maximum fraction digits the price methods change in place, so the
     * last setting carries over to other uses.
     */
    DecimalFormat df, df2;
    /**
     * Buy commission as a fraction, read from currentCommissionRates.buyCommissionPercent.
     * AddAssetsDialog shows commission × 100 followed by "%", so 0.01 displays as "1.0%". It also
     * multiplies the typed amount by this value to estimate the fee.
     */
    public double commission;
    private double totalUsd;
    /**
     * Gem prices, copied from the entries of the gems array in getAssets and matched by entry id.
     * They start at 0 and keep their previous values when a response has no gems array or leaves
     * an id out.
     */
    public int commission24hGem = 0, commission3dGem = 0, addusdGem = 0, deleteGem = 0;
    /**
     * Button labels that go with the gem prices above. They stay null until a gems entry with the
     * matching id arrives, and the dialogs copy them into their buttons as they are.
     */
    public String commission24hTitle, commission3dTitle, addusdTitle, deleteTitle;
    /**
     * Number of USDT top-ups the user has already made. AddUsdDialog shows it and compares it with
     * the stored maximum before it allows another top-up.
     */
    public int totalExtraUsd = 0;
    public double num = 0;
    /**
     * Number of deletes already used, from totalDeletes. It is passed to PortfoAssetsAdapter
     * together with deleteTitle and deleteGem.
     */
    public int totalDeletes = 0;
    ImageView closeSearch, currencyImg, gemImage;
    /**
     * One formatted date per getAmountByDate call, in call order across every coin. The list is
     * only reset when getDataNew starts at coin 0, so index j inside the first coin's block
     * matches column j. The final summing pass relies on that when it labels column j with
     * dateLists.get(j).
     */
    ArrayList<String> dateLists = new ArrayList<>();
    private ArrayList<BannerModel> bannerList, imageList;
    private CustomProgressDialog customProgressDialog;
    private ProgressDialog pDialog;
    private Toolbar mToolbar;
    private AddAssetsDialog addAssetsDialog;
    private AddAssetsDialog.SelectCoinAdapter selectCoinAdapter;
    private LinearLayout nonet;
    private ProgressBar smallprogress, progressbar;
    LottieAnimationView progressBar;
    private String id;
    String viewurl;
    List<List<Double>> listOfLists = new ArrayList<>();
    String formattedDate;
    SimpleDateFormat sdf;
    /**
     * Trade history that getTrades appends page by page. getAssets replaces it with an empty list,
     * so the next refreshChart after any asset reload fetches the trades again before it loads
     * prices.
     */
    ArrayList<Crypto> tradesArraylist = new ArrayList<>();
    Resources res;
    Typeface type, fatype;
    RelativeLayout container, header_fixed;
    private Typeface typefa;
    /**
     * timeList and priceList hold the x labels and y values of the line chart. The final summing
     * pass in getAmountByDate appends to them in matching pairs, and getDataNew gives both new
     * lists when it starts at coin 0.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<Double> allCoinPriceList = new ArrayList<>();
    /**
     * These flags persist across responses and only change when the matching key is present.
     * <p>
     * While true, both reduce buttons only show a warning and send no request.
     */
    private boolean isReduceActive;
    private String coinAmount = "0";
    private String usdtAmount = "0";
    private ArrayList<Float> priceList = new ArrayList<>();
    /**
     * Portfolio value per coin (row) and time point (column). getDataNew allocates it once per
     * chart load, while isSizeGet is false. Cells that stay null or hold zero are skipped when
     * columns are summed.
     */
    Double[][] doubles;
    ArrayList<String> assetsCoinList;
    /**
     * amount is the running quantity of the coin being priced. getDataNew zeroes it on each call,
     * so on each new coin; getAmountByDate adds buys and subtracts sells as trades fall into each
     * interval, so the quantity carries from one point to the next. firstamount and lastamount are
     * the first and last column totals, which setData compares to choose the colour and the up or
     * down text.
     */
    private double amount = 0.0, firstamount = 0.0, lastamount = 0.0;
    /**
     * When true, the next onResume reloads assets once and clears the flag, so later resumes do
     * not reload again.
     */
    public static boolean resumeData;
    /**
     * gameId is the league id from preferences; it is used in every league request and passed to
     * the adapter. usdtCoinAmount is parsed and added to each coin's first chart point in
     * getAmountByDate. AddAssetsDialog declares its own field with the same name, so the dialog
     * never touches this one.
     */
    private String gameId = "", usdtCoinAmount = "0";
    /**
     * Only read in the dialog. While it is false, the add button stays gray and clicking it shows
     * a wait message.
     * <p>
     * Set true once a price has been displayed and false when the last source fails. It is shared
     * across the fragment and its nested dialogs.
     */
    private boolean isLeagueFinished = false, canAddTrans = false;
    /**
     * isPie and isLine record which chart tab card was tapped last. Both start false.
     */
    private boolean isPie, isLine, isLoadingChart = false;
    /**
     * isSizeGet keeps doubles from being allocated again while one chart load is running. errorMax
     * is set by the amount watcher when the typed amount exceeds the balance, and the add button
     * only shows a warning while it is true. isUserRegister comes from userRegistered, and the
     * single-coin path only opens the trade dialog when it is true.
     */
    private boolean errorMax, isLogin, isSizeGet, isSizeGet365, isUserRegister;
    Locale locale;
    TextView chartText, update;
    PortfoAssetsAdapter portfoAssetsAdapter;
    private int getingData = 0;
    /**
     * Next trades page to request. refreshChart resets it to 1, and each non-empty page raises it
     * by one before the next request is sent.
     */
    int pageId = 1;


    /**
     * Fragments need a public no-argument constructor so the framework can create them again after
     * a configuration change.
     */
    public LeaguePortfoFragment2() {

    }



    /**
     * Inflates the layout for the stored language, binds every view, applies theme colours and
     * registers the tab and range handlers. When LeagueActivity.getSingleCoin is set, assets load
     * here at once for a logged-in user with a connection. Otherwise loading waits for
     * setUserVisibleHint. No request depends on the handlers set later in this method, so the
     * response can arrive in any order relative to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Any language other than "fa" gets the English layout. The code below binds the same ids
        // whichever layout is inflated and calls methods on them directly, so both layouts must
        // contain every one of them.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {

            view = inflater.inflate(R.layout.fragment_portfoleague, container, false);
        }
        else {
            view = inflater.inflate(R.layout.fragment_portfo_en, container, false);
        }

        mainLayout=(LinearLayout)view.findViewById(R.id.main_layout);
        progressBar=(LottieAnimationView) view.findViewById(R.id.progressBar);
        currentValue = (TextView) view.findViewById(R.id.currentValue);
        allPercent = (TextView) view.findViewById(R.id.allPercent);
        daysDollar = (TextView) view.findViewById(R.id.daysDollar);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        addAssets = (CardView) view.findViewById(R.id.addAssets);
        recyclerAssets = (RecyclerView) view.findViewById(R.id.recycler_assets);
        assetsLayoutText = (TextView) view.findViewById(R.id.assetsLayoutText);
        changeLayout = (LinearLayout) view.findViewById(R.id.changeLayout);
        changeText = (TextView) view.findViewById(R.id.changeText);
        update = (TextView) view.findViewById(R.id.update);
        totalBenefit = (TextView) view.findViewById(R.id.totalBenefit);
        priceText = (TextView) view.findViewById(R.id.priceText);
        priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
        assetsLayout = (LinearLayout) view.findViewById(R.id.assetsLayout);
        benefitToman= (TextView) view.findViewById(R.id.benefitToman);
        cardBalance = (CardView) view.findViewById(R.id.cardBalance);
        currentText= (TextView) view.findViewById(R.id.currentText);
        chartText= (TextView) view.findViewById(R.id.chartText);
        cardChart= (CardView) view.findViewById(R.id.cardChart);
        benefitText= (TextView) view.findViewById(R.id.benefitText);
        header_fixed=(RelativeLayout) view.findViewById(R.id.header_fixed);
        nameText=(TextView) view.findViewById(R.id.nameText);
        dayChart=(TextView)view.findViewById(R.id.dayChart);
        weekChart=(TextView)view.findViewById(R.id.weekChart);
        allChart=(TextView)view.findViewById(R.id.allChart);
        chartProgress=(ProgressBar)view.findViewById(R.id.chartProgress);
        progressText = (TextView) view.findViewById(R.id.progressText);
        cardEmpty= (CardView) view.findViewById(R.id.cardEmpty);
        cardAssets=(CardView) view.findViewById(R.id.cardAssets);
        cardLogout=(CardView) view.findViewById(R.id.card_logout);
        emptyText=(TextView) view.findViewById(R.id.emptyText);
        addAssets1 = (CardView) view.findViewById(R.id.addAssets1);
        pieLayout=(LinearLayout)view.findViewById(R.id.pieLayout);
        lineLayout=(LinearLayout)view.findViewById(R.id.lineLayout);
        pieChart=(PieChart)view.findViewById(R.id.piechart);
        cardLine=(CardView)view.findViewById(R.id.CardLine);
        cardPie=(CardView)view.findViewById(R.id.CardPie);
        pieText=(TextView)view.findViewById(R.id.pieText);
        lineText=(TextView)view.findViewById(R.id.lineText);
        yourRank=(TextView)view.findViewById(R.id.yourRank);
        helpPortfo=(LinearLayout) view.findViewById(R.id.helpportfo) ;
        addusdt=(LinearLayout) view.findViewById(R.id.addusdt) ;
        benefitValueLayout=(LinearLayout) view.findViewById(R.id.benefitValueLayout);
        cardRegister=(CardView) view.findViewById(R.id.cardRegister);
        cardSignup=(CardView) view.findViewById(R.id.cardSignup);
        cardEnd=(CardView) view.findViewById(R.id.cardEnd);
        cardWithdraw=(CardView) view.findViewById(R.id.cardWithdraw);
        leagueEndText=(TextView)view.findViewById(R.id.leagueEndText);
        currencyImg=(ImageView)view.findViewById(R.id.currencyImg);
        profitImg=(ImageView)view.findViewById(R.id.profitImg);
        rankImg=(ImageView)view.findViewById(R.id.rankImg);
        cardRank=(CardView)view.findViewById(R.id.cardRank);
        cardCurrency=(CardView)view.findViewById(R.id.cardCurrency);
        cardProfit=(CardView)view.findViewById(R.id.cardProfit);
        yourProfitText=(TextView)view.findViewById(R.id.yourProfitText);
        yourCurrencyText=(TextView)view.findViewById(R.id.yourCurrencyText);
        yourRankText=(TextView)view.findViewById(R.id.yourRankText);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // The fragment is its own refresh listener, so a pull calls onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);
        mChart = (LineChart) view.findViewById(R.id.linechart);

        cd = new ConnectionDetector(getActivity().getApplicationContext());

        gameId = AppController.getInstance().getPrefManger().getLeagueId();

        // The single-coin path loads assets right away instead of waiting for the tab to become
        // visible. The flag is still set when the response arrives, and getAssets then clears it
        // and opens the trade dialog for LeagueActivity.coin.
        if(LeagueActivity.getSingleCoin) {
            gameId = AppController.getInstance().getPrefManger().getLeagueId();

            if (AppController.getInstance().getPrefManger().getLogin() == true) {
                if (cd.isConnectingToInternet()) {
                    // false means the spot help cannot appear on this load.
                    getAssets(false);

                }

            } else {
                // A user who is not logged in sees only the logout card, and tapping it opens
                // LoginDialog.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                cardLogout.setVisibility(View.VISIBLE);
                // The logout card opens LoginDialog in every language.
                cardLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginDialog loginDialog = new LoginDialog(getActivity());
                        loginDialog.show();
                    }
                });
            }
        }


        cardSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The signup dialog is built from LeagueHomeFragment's static fields as they are
                // when the card is tapped, so it shows whatever that fragment loaded last.
                LeagueSignupDialog leagueSignupDialog=new LeagueSignupDialog(getActivity(),LeagueHomeFragment.registerType,LeagueHomeFragment.registerCost,
                        LeagueHomeFragment.rules,LeagueHomeFragment.signupTitle,LeagueHomeFragment.signupSubtitle,LeagueHomeFragment.registerLink,LeagueHomeFragment.newPrice);
                leagueSignupDialog.show();
            }
        });

        // Widths and heights are fixed fractions of the screen size reported by AppController,
        // truncated to whole pixels. On a screen 1080 px wide, priceLayout gets (int)(1080 × 0.17)
        // = 183 px.
        priceLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.17);
        changeText.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.15);
        assetsLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.18);
        mChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.23);
        pieChart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.3);



         // df starts with one fraction digit, but the price formatters change its digits in place
         // before each use.
         df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        // fatype is the regular font and typefa the bold one. The tab cards switch between the two
        // to mark which chart is selected.
        fatype = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
        typefa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");
        Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINMedium.ttf");

        currentValue.setTypeface(typefa);
        totalBenefit.setTypeface(typefa);
        allPercent.setTypeface(typefa);
        yourRank.setTypeface(typefa);
        daysDollar.setTypeface(typefa);
        benefitToman.setTypeface(typefa);

        Log.d("isFree",AppController.getInstance().getPrefManger().getIsPortfoFree()+" --"+AppController.getInstance().getPrefManger().getMaxAssetsNubmer()+"-- "+AppController.getInstance().getPrefManger().getFreeAssetsNumber()
        +" --"+AppController.getInstance().getPrefManger().getVipAmount());

        // This progress dialog belongs to the fragment, and AddAssetsDialog.addTransact shows it.
        // Creating it here means it already exists when a trade is sent.
        pDialog = new ProgressDialog(getActivity());
        String message =getString(R.string.gettingdata);
        pDialog.setMessage(message);


        helpPortfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The last argument 1 is passed through to GemHelpDialog unchanged. Title, help
                // text and article come from preferences each time the help row is tapped.
                GemHelpDialog gemHelpDialog = new GemHelpDialog(getActivity(), Lang.t("راهنمای لیگ ترید", "Trading league guide"), AppController.getInstance().getPrefManger().getLeagueHelpText()
                        , AppController.getInstance().getPrefManger().getLeagueHelpArticle(), 1);
                gemHelpDialog.show();
            }
        });



        // Theme colours are applied once, when the view is created. A dark-mode change made while
        // the fragment is alive only shows after the view is inflated again.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            mainLayout.setBackgroundResource(R.drawable.card_gradient_dark);

            header_fixed.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            recyclerAssets.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardEmpty.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardChart.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardRank.setCardBackgroundColor(getResources().getColor(R.color.tradeRankDark));
            cardCurrency.setCardBackgroundColor(getResources().getColor(R.color.tradeCurrencyDark));
            cardProfit.setCardBackgroundColor(getResources().getColor(R.color.tradeProfitDark));
            currentText.setTextColor(getResources().getColor(R.color.white));
            emptyText.setTextColor(getResources().getColor(R.color.white));
            chartText.setTextColor(getResources().getColor(R.color.white));
            currentValue.setTextColor(getResources().getColor(R.color.white));
            benefitText.setTextColor(getResources().getColor(R.color.white));
            assetsLayoutText.setTextColor(getResources().getColor(R.color.white));
            changeText.setTextColor(getResources().getColor(R.color.white));
            priceText.setTextColor(getResources().getColor(R.color.white));
            nameText.setTextColor(getResources().getColor(R.color.white));
            dayChart.setTextColor(getResources().getColor(R.color.white));
            weekChart.setTextColor(getResources().getColor(R.color.white));
            yourProfitText.setTextColor(getResources().getColor(R.color.white));
            yourRankText.setTextColor(getResources().getColor(R.color.white));
            yourRank.setTextColor(getResources().getColor(R.color.white));
            yourCurrencyText.setTextColor(getResources().getColor(R.color.white));

            // In dark mode the all-time tab is white for users with a VIP amount above zero or a
            // free portfolio, and light gray for everyone else. Light mode leaves its colour to
            // the layout.
            if (AppController.getInstance().getPrefManger().getVipAmount() > (long)0) {
                allChart.setTextColor(getResources().getColor(R.color.white));

            } else if (AppController.getInstance().getPrefManger().getIsPortfoFree()) {
                allChart.setTextColor(getResources().getColor(R.color.white));

            }
            else {
                allChart.setTextColor(getResources().getColor(R.color.lightestGray));

            }
            currencyImg.setImageResource(R.drawable.money_white2);
            rankImg.setImageResource(R.drawable.ranking_trade_white);
            profitImg.setImageResource(R.drawable.profit_trade_white);


        }
        else {
            mainLayout.setBackgroundResource(R.drawable.card_gradient_light);

            recyclerAssets.setBackgroundColor(getResources().getColor(R.color.white));
            header_fixed.setBackgroundColor(getResources().getColor(R.color.whitee));
            cardEmpty.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardChart.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            cardRank.setCardBackgroundColor(getResources().getColor(R.color.tradeRankWhite));
            cardCurrency.setCardBackgroundColor(getResources().getColor(R.color.tradeCurrencyWhite));
            cardProfit.setCardBackgroundColor(getResources().getColor(R.color.tradeProfitWhite));
            emptyText.setTextColor(getResources().getColor(R.color.grayText));
            chartText.setTextColor(getResources().getColor(R.color.grayText));
            currentValue.setTextColor(getResources().getColor(R.color.gnt_black));
            assetsLayoutText.setTextColor(getResources().getColor(R.color.grayText));
            changeText.setTextColor(getResources().getColor(R.color.grayText));
            priceText.setTextColor(getResources().getColor(R.color.grayText));
            nameText.setTextColor(getResources().getColor(R.color.grayText));
            dayChart.setTextColor(getResources().getColor(R.color.colorPrimary));
            weekChart.setTextColor(getResources().getColor(R.color.white));
            yourProfitText.setTextColor(getResources().getColor(R.color.colorAccentDarkop2));
            yourRankText.setTextColor(getResources().getColor(R.color.colorAccentDarkop2));
            yourRank.setTextColor(getResources().getColor(R.color.gnt_black));
            yourCurrencyText.setTextColor(getResources().getColor(R.color.colorAccentDarkop2));
            currencyImg.setImageResource(R.drawable.money_trade);
            rankImg.setImageResource(R.drawable.ranking_trade);
            profitImg.setImageResource(R.drawable.profit_trade);

        }


        // Each tab card shows its own chart layout and hides the other, swaps the card colours and
        // makes its own label bold. No data is loaded here.
        cardPie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pieLayout.setVisibility(View.VISIBLE);
                lineLayout.setVisibility(View.GONE);

                cardPie.setCardBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                cardLine.setCardBackgroundColor(getResources().getColor(R.color.lightgreen));
                isPie=true;
                isLine=false;
                pieText.setTypeface(typefa);
                lineText.setTypeface(fatype);

            }
        });

        cardLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pieLayout.setVisibility(View.GONE);
                lineLayout.setVisibility(View.VISIBLE);

                cardPie.setCardBackgroundColor(getResources().getColor(R.color.lightgreen));
                cardLine.setCardBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                isPie=false;
                isLine=true;
                pieText.setTypeface(fatype);
                lineText.setTypeface(typefa);


            }
        });

        // isLoadingChart makes the range buttons ignore taps while a chart load is in progress.
        // The load clears it when it ends, finds no trades or a request fails.
        dayChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLoadingChart) {
                    isLoadingChart = true;

                    // The tapped range button gets white text on the green drawable, and the other
                    // two go back to the theme's text colour with no background.
                    dayChart.setTextColor(getResources().getColor(R.color.white));
                    if(AppController.getInstance().getPrefManger().getIsDarkMode()) {

                        weekChart.setTextColor(getResources().getColor(R.color.white));
                        allChart.setTextColor(getResources().getColor(R.color.white));
                    }
                    else {

                        weekChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                        allChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                    dayChart.setBackground(getResources().getDrawable(R.drawable.card_green));
                    weekChart.setBackground(null);
                    allChart.setBackground(null);
                    // All three get the same 15 px padding again after their backgrounds change,
                    // so the tabs keep equal insets whichever one is highlighted.
                    dayChart.setPadding(15, 15, 15, 15);
                    weekChart.setPadding(15, 15, 15, 15);
                    allChart.setPadding(15, 15, 15, 15);
                    isDayChart=true;
                    isWeekChart=false;
                    isAllChart=false;
                    // refreshChart only starts the request chain. The chart shows the new range
                    // when getAmountByDate finishes the last coin, or stays hidden if a request
                    // fails.
                    refreshChart();
                }
            }
        });

        weekChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLoadingChart) {
                    isLoadingChart = true;


                    weekChart.setTextColor(getResources().getColor(R.color.white));

                    if(AppController.getInstance().getPrefManger().getIsDarkMode()) {

                        dayChart.setTextColor(getResources().getColor(R.color.white));
                        allChart.setTextColor(getResources().getColor(R.color.white));
                    }
                    else  {

                        dayChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                        allChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                    weekChart.setBackground(getResources().getDrawable(R.drawable.card_green));
                    dayChart.setBackground(null);
                    allChart.setBackground(null);
                    dayChart.setPadding(15, 15, 15, 15);
                    weekChart.setPadding(15, 15, 15, 15);
                    allChart.setPadding(15, 15, 15, 15);
                    isDayChart=false;
                    isWeekChart=true;
                    isAllChart=false;
                    refreshChart();

                }
            }
        });

        allChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLoadingChart) {
                    isLoadingChart = true;

                    allChart.setTextColor(getResources().getColor(R.color.white));

                    if(AppController.getInstance().getPrefManger().getIsDarkMode()) {

                        dayChart.setTextColor(getResources().getColor(R.color.white));
                        weekChart.setTextColor(getResources().getColor(R.color.white));
                    }
                    else {
                        dayChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                        weekChart.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }

                    allChart.setBackground(getResources().getDrawable(R.drawable.card_green));
                    dayChart.setBackground(null);
                    weekChart.setBackground(null);
                    dayChart.setPadding(15, 15, 15, 15);
                    weekChart.setPadding(15, 15, 15, 15);
                    allChart.setPadding(15, 15, 15, 15);
                    isDayChart=false;
                    isWeekChart=false;
                    isAllChart=true;
                    refreshChart();
                }
            }
        });




        return view;
    }

    /**
     * Called when the tab's visibility changes. On becoming visible, unless the single-coin path
     * in onCreateView already loaded data, it shows LeagueHomeFragment.currentRank and reloads
     * assets with isFirstTime true. It uses yourRank, cd and progressBar, which are only set in
     * onCreateView, so it relies on the hint arriving after the view exists.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " - " + LeagueActivity.coin);

        if (isVisibleToUser && !LeagueActivity.getSingleCoin) {

            yourRank.setText(LeagueHomeFragment.currentRank);
            gameId = AppController.getInstance().getPrefManger().getLeagueId();
            if (AppController.getInstance().getPrefManger().getLogin()) {
                if (cd.isConnectingToInternet()) {
                    // true allows the spot help to appear on this load, as long as the user has
                    // not dismissed it before.
                    getAssets(true);
                }
            } else {
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                cardLogout.setVisibility(View.VISIBLE);
                cardLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LoginDialog(getActivity()).show();
                    }
                });
            }
        }
    }

    /**
     * Styles the pie before loading it, so the data and the selection listener are set on an
     * already configured chart.
     */
    private void refreshPieChart() {

        setupPieChart();
        loadPieChartData();
    }

    /**
     * Picks the timeframe from the range flags and starts an asynchronous chain. If trades are
     * already cached it goes straight to getDataNew from coin 0; if not, getTrades pages through
     * the history first and then calls getDataNew itself. The day flag maps to "1", the all flag
     * to "max", and week or no selection to "7".
     */
    private void refreshChart() {

        // Resetting pageId here makes a fresh trades load start from the first page whichever
        // branch is taken.
        pageId = 1;
        if (tradesArraylist.size() > 0) {
            if (isDayChart) {
                getDataNew("1", 0);

            } else if (isWeekChart) {
                getDataNew("7", 0);

            } else if (isAllChart) {
                getDataNew("max", 0);

            } else {
                getDataNew("7", 0);

            }
        } else {
            if (isDayChart) {
                getTrades("1");
            } else if (isWeekChart) {
                getTrades("7");

            } else if (isAllChart) {
                getTrades("max");

            } else {
                getTrades("7");

            }
        }
        // Zoom is reset right away; the new data only arrives later through the network callbacks.
        mChart.setScaleMinima(0f, 0f);
        mChart.fitScreen();
    }


    /**
     * Reloads assets after the fragment comes back only when resumeData was set, and without the
     * spot help.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resumeData) {
            getAssets(false);
            resumeData = false;
        }

    }


    /**
     * Fetches one page of the user's trades for gameId and appends its rows to tradesArraylist. A
     * non-empty page requests the next page with the same day value; the first empty page sets
     * lastpage and starts getDataNew at coin 0. The chart is hidden and the chart progress shown
     * until the chain ends.
     */
    private void getTrades(String day) {

        mChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        int fromDateStap = 0;

        if (day.compareTo("1") == 0) {
            fromDateStap = 1;
        } else if (day.compareTo("7") == 0) {
            fromDateStap = 2;
        } else if (day.compareTo("30") == 0) {
            fromDateStap = 3;
        } else if (day.compareTo("60") == 0) {
            fromDateStap = 3;
        } else if (day.compareTo("90") == 0) {
            fromDateStap = 3;
        } else if (day.compareTo("max") == 0) {
            fromDateStap = 5;
        } else {
            fromDateStap = 4;
        }

        // trades are always requested for the whole timeframe
        String datestap = "all";

        // pageId is read when the URL is built, so each call in the chain asks for the page after
        // the previous non-empty one.
        final String url = ServerUrls.URL + "trading-game/trades?timeframe=" + datestap + "&pageId=" + pageId + "&tradingGameId=" + gameId;


        Log.d("trans", "in" + url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("seetrans", response.toString());
                        if (response.toString().compareTo("[]") != 0) {

                            try {

                                // If content or rows is missing, the JSONException is only logged.
                                // The chart progress then stays visible and isLoadingChart stays
                                // true, so the range buttons keep ignoring taps.
                                JSONArray scoreArray = response.getJSONObject("content").getJSONArray("rows");
                                if (scoreArray.length() > 0) {
                                    // The page counter moves forward before the rows are parsed,
                                    // so a page with bad rows is still not requested twice.
                                    pageId = pageId + 1;
                                    JSONObject trans;
                                    for (int i = 0; i < scoreArray.length(); i++) {

                                        // A row missing coin, transDate, transType or amount is
                                        // logged and skipped, and the rest of the page is still
                                        // added.
                                        try {
                                            Crypto sub = new Crypto();

                                            trans = scoreArray.getJSONObject(i);
                                            sub.setShortName(trans.getString("coin"));
                                            sub.setTransDate(trans.getString("transDate"));
                                            sub.setTransType(trans.getString("transType"));
                                            sub.setTotalAmountCoin(trans.getString("amount"));

                                            tradesArraylist.add(sub);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                    // Pages are fetched one after another, never in parallel.
                                    // Three pages of trades followed by an empty one take four
                                    // requests, and only the fourth response starts the price
                                    // loading.
                                    getTrades(day);


                                } else {
                                    // An empty page ends the history. Pricing then starts with the
                                    // first coin in assetsCoinList, which getAssets must already
                                    // have filled.
                                    lastpage = true;

                                    getDataNew(day, 0);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                // Clearing isLoadingChart lets the range buttons work again after a failed trades
                // request. The trades collected so far stay in the list.
                progressBar.setVisibility(View.GONE);
                isLoadingChart = false;
                chartProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Logged-in users send their own token and everyone else the app token. The local
                // header carries the app language.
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
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Fetches the USD price history of assetsCoinList[pointnum] from CoinGecko and feeds every
     * point to getAmountByDate, then requests the next coin. Coins are loaded strictly one after
     * another, so rows of doubles fill in coin order. Only the last coin passes isLast = true at
     * one marked point, and that call sums the columns and draws the chart.
     */
    private void getDataNew(String chartdays, int pointnum) {

         // These are reset for every coin, not just the first, so the running quantity starts at
         // zero for each coin.
         amount = 0;
         firstamount = 0;
         lastamount = 0;

        // assetsCoinList must already be filled by getAssets; this call and the URL below index
        // into it.
        Log.d("pointnum" , pointnum + " - " + (assetsCoinList.size() - 1));

        // Only the first coin starts new label and value lists and allows doubles to be allocated;
        // later coins append to the same load.
        if(pointnum == 0) {
            timeList = new ArrayList<String>();
            priceList = new ArrayList<Float>();
            dateLists = new ArrayList<>();
            isSizeGet =false;
        }
        mChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);


        String urls ="";
        // "1" asks for hourly points and "90" for daily points. "max" uses the range endpoint.
        // Every other value asks for the plain days series, whose spacing the API chooses.
        if (chartdays.compareTo("1") == 0){
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart?vs_currency=usd&days="+chartdays+"&interval=hourly";
        } else if (chartdays.compareTo("90") == 0){
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart?vs_currency=usd&days="+chartdays+"&interval=daily";
        } else if (chartdays.compareTo("max") == 0){
            long currentTime = System.currentTimeMillis() / 1000;
            // The range endpoint takes Unix seconds. 60×60×24×4×365 = 126,144,000 seconds, about
            // four years, which fits in an int before it is subtracted from the long.
            long fourYears = currentTime - (60*60*24*4*365);
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart/range?vs_currency=usd&from="+fourYears+"&to="+currentTime;
        } else {
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart?vs_currency=usd&days="+chartdays;
        }

        Log.d("charturl" , urls);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, urls, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        // The list-shaped marker "[{}]" is treated as an empty reply, and nothing
                        // below runs for it.
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                // Each entry of prices is a pair: a millisecond timestamp at index
                                // 0 and the USD price at index 1.
                                JSONArray jsonArray = response.getJSONArray("prices");
                                // The max range is laid out as 1460 daily columns, 4 × 365, so
                                // every coin lines up on the same column grid.
                                if (chartdays.compareTo("max") == 0) {
                                    if (!isSizeGet){
                                        // Rows are the coin count and columns the fixed grid
                                        // width. The grid is allocated only on the first coin of a
                                        // load.
                                        doubles = new Double[assetsCoinList.size()][1460];
                                        isSizeGet = true;
                                    }

                                    // A coin with fewer than 1460 points gets its missing leading
                                    // columns filled from its first entry, so its real points end
                                    // in the last column like every other coin.
                                    if (jsonArray.length() < 1460) {
                                        // pad the missing leading points from the first price entry
                                        int leftValue = 1460 - jsonArray.length();

                                        for (int i = 0; i < leftValue; i++) {
                                            int defaultValue = leftValue - i;

                                            JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                                            // Every padded point reuses the first entry's
                                            // timestamp and price. The offset shrinks toward the
                                            // real data: with leftValue 60, i = 0 subtracts 60
                                            // days (60 * 86400000 ms) from the raw timestamp, and
                                            // i = 59 subtracts one day. The offset is computed as
                                            // a long, so it stays in range.
                                            date = new Date(jsonArray2.getLong(0) - (defaultValue * 86400000L));
                                            // The first padded column runs as the "now" point: it
                                            // counts every trade before its date and adds the USDT
                                            // balance. Each later padded column counts only trades
                                            // in the one-day window before it.
                                            if (i > 0){
                                                previousDate = new Date(jsonArray2.getLong(0) - ((defaultValue + 1) * 86400000L));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            } else {
                                                previousDate = new Date(jsonArray2.getLong(0) - (defaultValue * 86400000L));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            }

                                        }


                                        // Real points fill columns leftValue through 1459, reading
                                        // entry i − leftValue. With 1400 points, leftValue is 60
                                        // and column 60 reads entry 0.
                                        for (int i = leftValue; i < 1460; i++) {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i - leftValue);
                                            date = new Date(jsonArray2.getLong(0));
                                            // Only the last coin's column 1459 carries isLast, so
                                            // the sum runs after every coin has written every
                                            // column.
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                if (i == 1459) {
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1),i,pointnum);

                                                }else{
                                                    JSONArray jsonArray3;
                                                    // In the first real column the previous date is that
                                                    // same entry's timestamp. The window is then empty
                                                    // under the strict comparisons in getAmountByDate,
                                                    // and no trades are added at that point.
                                                    if (i == leftValue){
                                                        jsonArray3 = jsonArray.getJSONArray(0);
                                                    }else {
                                                        jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    }
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                                }
                                            } else {
                                                JSONArray jsonArray3;
                                                if (i == leftValue){
                                                    jsonArray3 = jsonArray.getJSONArray(0);
                                                }else{
                                                    jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                }
                                                previousDate = new Date(jsonArray3.getLong(0));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            }
                                        }

                                    }else{

                                        // A series with at least 1460 points uses only its first
                                        // 1460 entries; any extra entries are ignored.
                                        for (int i = 0; i < 1460; i++) {
                                            try {
                                                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                                date = new Date(jsonArray2.getLong(0));
                                                if (pointnum == assetsCoinList.size() - 1) {
                                                    // Column 0 is the "now" point, using its own
                                                    // timestamp as previous date. Every later column
                                                    // counts the trades since the entry before it.
                                                    if (i > 0) {
                                                        if (i == 1459){
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1),i,pointnum);

                                                        }else {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                        }
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    if (i > 0) {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }else if (chartdays.compareTo("365") == 0){
                                    // Same column layout as the max branch, with 365 columns for
                                    // the year range.
                                    if (!isSizeGet){
                                        doubles = new Double[assetsCoinList.size()][365];
                                        isSizeGet = true;
                                    }
                                    if (jsonArray.length() < 365) {
                                        int leftValue = 365 - jsonArray.length();

                                        for (int i = 0; i < leftValue; i++) {
                                            int defaultValue = leftValue - i;

                                            JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                                            date = new Date(jsonArray2.getLong(0)+(defaultValue*86400));
                                            if (i > 0){
                                                previousDate = new Date(jsonArray2.getLong(0) + ((defaultValue + 1) * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            } else {
                                                previousDate = new Date(jsonArray2.getLong(0) + (defaultValue * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            }

                                        }

                                        for (int i = leftValue; i < 365; i++) {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i - leftValue);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                if (i == 364){
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1),i,pointnum);

                                                }else {
                                                    JSONArray jsonArray3;
                                                    if (i == leftValue){
                                                        jsonArray3 = jsonArray.getJSONArray(0);
                                                    }else {
                                                        jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    }
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                }
                                            } else {
                                                JSONArray jsonArray3;
                                                if (i == leftValue){
                                                    jsonArray3 = jsonArray.getJSONArray(0);
                                                }else{
                                                    jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                }
                                                previousDate = new Date(jsonArray3.getLong(0));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            }
                                        }

                                    }else{
                                        // A full-length yearly series uses only its first 365
                                        // entries.
                                        for (int i = 0; i < 365; i++) {
                                            try {
                                                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                                date = new Date(jsonArray2.getLong(0));
                                                if (pointnum == assetsCoinList.size() - 1) {
                                                    if (i > 0) {
                                                        if (i == 364) {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                        }else {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                        }
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    if (i > 0) {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }else if (chartdays.compareTo("90") == 0){
                                    // Same layout again with 90 columns. A short series is padded
                                    // at the front from its first entry.
                                    if (!isSizeGet){
                                        doubles = new Double[assetsCoinList.size()][90];
                                        isSizeGet = true;
                                    }
                                    if (jsonArray.length() < 91) {
                                        int leftValue = 90 - jsonArray.length();

                                        for (int i = 0; i < leftValue; i++) {
                                            int defaultValue = leftValue - i;

                                            JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                                            date = new Date(jsonArray2.getLong(0)+(defaultValue*86400));
                                            if (i > 0){
                                                previousDate = new Date(jsonArray2.getLong(0) + ((defaultValue + 1) * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            } else {
                                                previousDate = new Date(jsonArray2.getLong(0) + (defaultValue * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            }

                                        }

                                        for (int i = leftValue; i < 90; i++) {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i - leftValue);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                if (i == 89) {
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                }else{
                                                    JSONArray jsonArray3;
                                                    if (i == leftValue){
                                                        jsonArray3 = jsonArray.getJSONArray(0);
                                                    }else {
                                                        jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    }
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                }
                                            } else {
                                                JSONArray jsonArray3;
                                                if (i == leftValue){
                                                    jsonArray3 = jsonArray.getJSONArray(0);
                                                }else{
                                                    jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                }
                                                previousDate = new Date(jsonArray3.getLong(0));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            }
                                        }

                                    }else{

                                        for (int i = 0; i < 90; i++) {
                                            try {
                                                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                                date = new Date(jsonArray2.getLong(0));
                                                if (pointnum == assetsCoinList.size() - 1) {
                                                    if (i > 0) {
                                                        if (i == 89) {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                        }else {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                        }
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    if (i > 0) {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }else{
                                    // Shorter ranges size the columns from the first coin's
                                    // response. A later coin with more points writes past the row,
                                    // and the try around the store in getAmountByDate swallows the
                                    // error; one with fewer points leaves its trailing cells null,
                                    // which the sum skips.
                                    if (!isSizeGet){
                                        doubles = new Double[assetsCoinList.size()][jsonArray.length()];
                                        isSizeGet = true;
                                    }
                                    int leftValue = jsonArray.length();
                                    int leftValue2 = 0;
                                    if (chartdays.compareTo("30") == 0 || chartdays.compareTo("7") == 0){
                                        leftValue2 = jsonArray.length();
                                    }else {
                                        leftValue2 = jsonArray.length();
                                    }
                                    for (int i = 0; i < leftValue; i++) {
                                        try {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                if (i > 0) {
                                                    // For the last coin, the point at index length − 3
                                                    // carries isLast, so the sum covers columns 0
                                                    // through length − 3. With 25 hourly points it fires
                                                    // at index 22 and sums 23 columns. The two later
                                                    // points still store values and append dates, but
                                                    // nothing is drawn after that.
                                                    if (i == leftValue2 - 3){
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                    }else {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    // The first point of every coin runs as the "now"
                                                    // point, counting all trades before it and adding
                                                    // the USDT balance.
                                                    previousDate = new Date(jsonArray2.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                }
                                            } else {
                                                if (i > 0) {
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                } else {
                                                    previousDate = new Date(jsonArray2.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // The next coin is requested only after every point of this one is
                                // processed, which keeps each row complete before the next row
                                // starts.
                                if (pointnum < assetsCoinList.size() - 1) {
                                    getDataNew(chartdays, pointnum + 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress views
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        // Any failed coin ends the whole chain. No partial chart is drawn, and the
                        // range buttons become usable again.
                        isLoadingChart = false;
                        progressBar.setVisibility(View.GONE);
                        mChart.setVisibility(View.GONE);
                        chartProgress.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds one line data set from the summed values and styles mChart around it. x values are
     * list indexes, which both axis formatters and the marker turn back into labels through xVal.
     * The line colour and the daysDollar text come from comparing firstamount with lastamount. Any
     * exception is swallowed and leaves the chart as it was.
     */
    private void setData(ArrayList<String> xVal, ArrayList<Float> yVal, String days) {
        try {
            // x-axis values are entry indexes. The Persian path parses the stored label with the
            // pattern getAmountByDate used for the same range and prints it as a Jalali date. Any
            // failure, an index out of range included, prints "0".
            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                        try {

                            // These input patterns must match the ones in getAmountByDate for the
                            // same days value, or every Persian label falls back to "0".
                            SimpleDateFormat currentSDF = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat pdFormater = new PersianDateFormat("j F H:i");
                            if (days.compareTo("1") == 0) {
                                currentSDF = new SimpleDateFormat("MM-dd HH:mm");
                                pdFormater = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("7") == 0) {
                                currentSDF = new SimpleDateFormat("MM-dd HH:mm");
                                pdFormater = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("30") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F");
                            } else if (days.compareTo("90") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("365") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("max") == 0) {
                                currentSDF = new SimpleDateFormat("yyy-MM-dd");
                                pdFormater = new PersianDateFormat("j F Y");
                            }

                            Date labelDate = currentSDF.parse(xVal.get((int) value));
                            return pdFormater.format(new PersianDate(labelDate));
                        } catch (Exception e) {
                            return "0";
                        }
                    } else {
                        // Outside Persian, the label string is shown as stored. A negative index
                        // or any index past the end shows "0".
                        if (value < xVal.size() && value >= 0) {
                            return (xVal.get((int) value));
                        } else {
                            return "0";
                        }
                    }
                }
            };

            // Chooses y-axis fraction digits from the value's size: 250.5 gets 2 and 0.5 gets 4. A
            // value that equals a band edge such as 100 or 1 matches no band and gets 9.
            ValueFormatter formatter2 = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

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

                    // The text is built with the shared df, so the digits chosen here stay on df
                    // after the axis is drawn.
                    return ("$" + df.format(value));
                }
            };

            LineDataSet set1;

            // Entry x is the list index, so entry 5 is labelled with xVal.get(5).
            ArrayList<Entry> yVals1 = setYAxisValues(yVal);

            set1 = new LineDataSet(yVals1, "");
            Legend legend = mChart.getLegend();
            legend.setEnabled(false);
            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.8f);
            set1.setDrawCircleHole(false);
            // A value text size of 0 hides the number drawn over each point; values appear only in
            // the marker.
            set1.setValueTextSize(0f);

            set1.setDrawHorizontalHighlightIndicator(true);

            set1.setDrawFilled(true);

            Log.d("firstlast", firstamount + " - " + lastamount);

            // The change text always uses two fraction digits. The y-axis formatter can change
            // df's digits while the chart draws, so the digits are set again here.
            df.setMaximumFractionDigits(2);
            // Only the size of the change is shown; the colour and wording give its direction.
            // With firstamount 1200 and lastamount 1150 the text is "50" followed by the "down"
            // message.
            double countAmount = firstamount - lastamount;
            countAmount = Math.abs(countAmount);
            String tString = df.format(countAmount);
            // A falling value is drawn red; an equal or rising value is drawn green with the "up"
            // message.
            if (firstamount > lastamount) {
                set1.setColor(getResources().getColor(R.color.goodred));
                daysDollar.setTextColor(getResources().getColor(R.color.goodred));
                // Only the ranges listed here set a text; for any other days value daysDollar
                // keeps its previous text.
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 24 ساعت گذشته", "$ down over the last 24 hours"));
                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 7 روز گذشته", "$ down over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 1 ماه گذشته", "$ down over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی نسبت به 1 سال گذشته", "$ down over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(tString + Lang.t("$ منفی در کل", "$ down overall"));
                }
                // API 18 and above get the gradient fill drawable; older versions get a plain
                // black fill.
                if (Utils.getSDKInt() >= 18) {
                    set1.setFillDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.fade_red));
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            } else {
                set1.setColor(getResources().getColor(R.color.darkgreen));
                daysDollar.setTextColor(getResources().getColor(R.color.darkgreen));
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 24 ساعت گذشته", "$ up over the last 24 hours"));
                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 7 روز گذشته", "$ up over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 1 ماه گذشته", "$ up over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت نسبت به 1 سال گذشته", "$ up over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(tString + Lang.t("$ مثبت در کل", "$ up overall"));
                }
                if (Utils.getSDKInt() >= 18) {
                    set1.setFillDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.fade_green));
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            }

            // Zoom is disabled and reset before the data arrives, so a new range never opens
            // zoomed in.
            mChart.setScaleEnabled(false);
            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getXAxis().setTextSize(7f);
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

            YAxis yAxisLeft = mChart.getAxis(YAxis.AxisDependency.LEFT);
            yAxisLeft.setValueFormatter(formatter2);
            // The y axis starts at the data minimum rather than zero, so small changes in a large
            // balance stay visible.
            yAxisLeft.setStartAtZero(false);
            yAxisLeft.setLabelCount(4);
            mChart.getAxisRight().setEnabled(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            xAxis.setGranularity(5f); // minimum axis-step (interval) is 5
            xAxis.setGranularityEnabled(true);
            xAxis.setValueFormatter(formatter);
            xAxis.setTypeface(fatype);

            // Only the day range keeps the first and last x labels inside the chart edges.
            if (days.compareTo("1") == 0) {
                xAxis.setAvoidFirstLastClipping(true);
            } else {
                xAxis.setAvoidFirstLastClipping(false);
            }
            // 345 degrees tilts the labels slightly upward from left to right so neighbouring
            // dates overlap less.
            xAxis.setLabelRotationAngle(345);
            xAxis.setLabelCount(5, false);
            // The marker gets the same label list and range, so the tap popup and the x axis show
            // the same date for an index.
            PortfoMarkerView markerView = new PortfoMarkerView(getActivity(), R.layout.marker, xVal, days);

            mChart.setMarkerView(markerView);

            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(true);
            // The animation is set before the data; the chart plays it on the redraw that follows
            // setData and invalidate.
            mChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);

            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        } catch (Exception e) {

        }
    }


    /**
     * x is the position in the list, so the values keep the order in which getAmountByDate added
     * them.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> values) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < values.size(); i++) {
            yVals.add(new Entry(i, values.get(i)));
        }

        return yVals;
    }

    /**
     * Replaces null values with "" in place. Putting a new value for a key that is already present
     * does not change the map's structure, so calling put while iterating the entry set is allowed
     * here.
     */
    private Map<String, String> checkParams(Map<String, String> map) {

        for (Map.Entry<String, String> entry : map.entrySet()) {

            if (entry.getValue() == null) {
                map.put(entry.getKey(), "");
            }

        }
        return map;
    }

    // Adds the coin's traded amount up to d3 and stores its dollar value in doubles[coin][col];
    // on the last call the columns are summed and the chart is drawn.
    private void getAmountByDate(Date d3, Date d1, String shortName, boolean nowFlag, boolean isLast, final String days, Double pAmount, int col, int coin) {

        double fAmount;

        // With no trades loaded at all, nothing is stored or labelled. Only the call marked isLast
        // ends the load, and it draws nothing.
        if (tradesArraylist.size() > 0) {

            for (int i = 0; i < tradesArraylist.size(); i++) {

                try {
                    // Trades are matched by coin id against the coin being priced, so each row of
                    // doubles only counts its own coin's trades.
                    if (tradesArraylist.get(i).getShortName().compareTo(shortName) == 0) {

                        try {
                            // Trade dates are read as UTC with minute precision; anything after
                            // the minutes in the text is ignored by parse.
                            SimpleDateFormat tradeDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                            tradeDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date tDate = tradeDateFormat.parse(tradesArraylist.get(i).getTransDate());

                            // The "now" point counts every trade before d3. Later points count
                            // only trades strictly between d1 and d3, so each trade is added once
                            // as the points move forward. Example: a buy of 2 before the first
                            // point and a sell of 0.5 in a later window give amount 2, then 1.5
                            // from that window on.
                            if (nowFlag) {
                                if (tDate.getTime() < d3.getTime()) {

                                    // Only the exact type "Sell" subtracts; any other type is
                                    // added as a buy.
                                    if (tradesArraylist.get(i).getTransType().compareTo("Sell") == 0) {
                                        amount = amount - Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    } else {
                                        amount = amount + Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    }
                                }

                            } else {

                                if (tDate.getTime() > d1.getTime() && tDate.getTime() < d3.getTime()) {

                                    if (tradesArraylist.get(i).getTransType().compareTo("Sell") == 0) {
                                        amount = amount - Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    } else {
                                        amount = amount + Double.parseDouble(tradesArraylist.get(i).getTotalAmountCoin());
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // A trade with an unreadable date or amount is logged and skipped for
                            // this point only; later points try it again.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The point's dollar value is its price times the running quantity: with price 100 and
            // amount 1.5 it is 150.
            fAmount = pAmount * amount;
            // The USDT balance is added only at the "now" point.
            if (nowFlag) {
                fAmount = fAmount + Double.parseDouble(usdtCoinAmount);
            }

            Log.d("pricex", pAmount + " - " + amount + " == " + fAmount + " -- " + usdtCoinAmount);

            try {
                // A column outside the row, which happens when a later coin has more points than
                // the grid, is dropped silently.
                doubles[coin][col] = fAmount;
            } catch (Exception e) {

            }


            // The label pattern follows the range: month, day and time for "1" and "7",
            // year-month-day for the rest. An unlisted days value reuses the last pattern set.
            if (days.compareTo("1") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
            } else if (days.compareTo("7") == 0) {
                sdf = new SimpleDateFormat("MM-dd HH:mm");
            } else if (days.compareTo("30") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            } else if (days.compareTo("90") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            } else if (days.compareTo("365") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            } else if (days.compareTo("max") == 0) {
                sdf = new SimpleDateFormat("yyy-MM-dd");
            }

            formattedDate = sdf.format(d3);

            // A label is added for every call, even one whose value is later skipped as zero.
            dateLists.add(formattedDate);

            // The sum walks columns 0 through col and, within each, rows 0 through coin, which is
            // the last coin. Example: two coins with 100 and 50 in column 0 give a first total of
            // 150.
            if (isLast) {

                double amToshow = 0;

                for (int j = 0; j < col + 1; j++) {
                    for (int k = 0; k < coin + 1; k++) {

                        try {

                            if (doubles[k][j] != null) {
                                if (doubles[k][j] != 0) {
                                    amToshow = amToshow + doubles[k][j];

                                    // firstamount is column 0's total once the last coin's cell is
                                    // added. If that coin's own cell in column 0 is null or zero,
                                    // firstamount keeps the 0 that getDataNew set.
                                    if (j == 0 && k == coin) {
                                        firstamount = amToshow;
                                    }

                                    // lastamount is written at column col − 1 and again at col, so
                                    // it ends as column col's total, or as col − 1's when the last
                                    // coin's cell in col is zero.
                                    if (k == coin && j == col) {
                                        lastamount = amToshow;
                                    } else if (k == coin && j == col - 1) {
                                        lastamount = amToshow;
                                    }
                                }
                            }


                        } catch (Exception e) {

                        }

                    }

                    // Columns that total zero are dropped. The label is taken from the same column
                    // index, so the surviving values and dates stay paired.
                    if(amToshow != 0){
                        priceList.add((float) amToshow);
                        timeList.add(dateLists.get(j));

                    }
                    amToshow = 0;

                }

                // The load counts as finished here even when every column was zero. In that case
                // the chart stays hidden and the progress views stay visible.
                isLoadingChart = false;
                if (timeList.size() > 0) {
                    progressBar.setVisibility(View.GONE);
                    mChart.setVisibility(View.VISIBLE);
                    chartProgress.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    setData(timeList, priceList, days);
                }
            }

        } else if (isLast) {
            // With no trades there is nothing to value, so the progress views are hidden and the
            // chart stays hidden.
            isLoadingChart = false;
            chartProgress.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }



    /**
     * Loads the league portfolio for gameId and rebuilds the lists, summary texts, click handlers
     * and adapter from the response. isFirstTime true lets the one-time spot help appear. Other
     * fragment fields such as commission, the gem prices and isReduceActive keep their old values
     * when their keys are missing.
     */
    private void getAssets(boolean isFirstTime){
        String url = ServerUrls.URL + "trading-game/assets?tradingGameId="+gameId+"&sort=desc";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        if (response.toString().compareTo("[{}]") != 0) {
                            // All three lists are replaced before parsing. Clearing
                            // tradesArraylist makes the next refreshChart fetch the trade history
                            // again.
                            tradesArraylist = new ArrayList<>();
                            assetsArrayList = new ArrayList<>();
                            assetsCoinList = new ArrayList<>();
                            progressBar.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            // The refresh spinner stops as soon as a response arrives, before any
                            // parsing.
                            swipeRefreshLayout.setRefreshing(false);
                            JSONObject object;
                            JSONArray jsonArray;
                            // The total is rebuilt on every response. It starts from the
                            // currentUsd balance read below and then adds coinPriceUsd ×
                            // totalAmountCoin for each asset. With currentUsd "100" and one coin
                            // at 2.5 × 4, it ends at 110.
                            totalUsd = 0;
                            DecimalFormat decimalFormat = new DecimalFormat();
                            decimalFormat.setMaximumFractionDigits(2);


                            DecimalFormat decimalFormat2 = new DecimalFormat();
                            decimalFormat2.setMaximumFractionDigits(1);

                            // The numeric font is loaded again from assets on every response.
                            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DanaFaNumBold.ttf");
                            benefitToman.setTypeface(font);

                            try {
                                object = response.getJSONObject("content");
                                jsonArray = response.getJSONObject("content").getJSONArray("assets");
                                // Without leagueStarted, the whole league-state block and the
                                // single-coin check are skipped, but the balance, profit, gem and
                                // asset parts below still run.
                                if (object.has("leagueStarted")) {
                                    if (object.getBoolean("leagueStarted")) {
                                        if (object.has("userRegistered")) {
                                            if (object.getBoolean("userRegistered")) {
                                                isUserRegister = true;
                                                cardRegister.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                                Log.d("visiii", AppController.getInstance().getPrefManger().getSeeHelpLeaguePortfo() +" --" + isFirstTime);

                                                try{

                                                    // The spot help appears only on a first visible load
                                                    // and only until the preference records that it was
                                                    // seen. Any failure to build it is swallowed.
                                                    if (isFirstTime && !AppController.getInstance().getPrefManger().getSeeHelpLeaguePortfo()){

                                                        VSpotView vSpotView = new VSpotView.Builder(getActivity())
                                                                .setTitle(Lang.t("با شروع مسابقه با دلار های داده شده بهت میتونی خرید و فروش بکنی.", "Once the contest starts you can buy and sell with the dollars you were given."))
                                                                .setContentText(Lang.t("با استفاده از این گزینه میتونی معامله جدید اضافه کنی و ارزهای موردنظر خودت رو خرید و فروش کنی", "Use this to add a new trade and buy or sell the coins you want"))
                                                                .setGravity(VSpotView.Gravity.center)
                                                                .setDismissType(VSpotView.DismissType.anywhere)
                                                                .setTargetView(view.findViewById(R.id.addAssets))
                                                                .setVSpotListener(new VSpotView.VSpotListener() {
                                                                    @Override
                                                                    public void onDismiss(View v) {
                                                                        // The preference is written one second after the
                                                                        // help is dismissed, on the thread that delivered
                                                                        // the response.
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                AppController.getInstance().getPrefManger().setSeeHelpLeaguePortfo();
                                                                            }
                                                                        }, 1000);
                                                                    }
                                                                })
                                                                .setContentTextSize(14)
                                                                .setTitleTextSize(16)
                                                                .setContentTypeFace(fatype)
                                                                .setTitleTypeFace(typefa)
                                                                .build();

                                                        vSpotView.show();
                                                    }

                                                }catch (Exception ex){

                                                }

                                            } else {
                                                isUserRegister = false;
                                                cardRegister.setVisibility(View.VISIBLE);
                                                swipeRefreshLayout.setVisibility(View.GONE);

                                            }
                                        }

                                        // Every started-league response sets new handlers, so a
                                        // tap always uses the handler from the latest response.
                                        addusdt.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                AdTraceEvent adTraceEvent = new AdTraceEvent("u7k8f8");
                                                adTraceEvent.addEventParameter("market", ServerUrls.Market);
                                                AdTrace.trackEvent(adTraceEvent);

                                                // The dialog reads addusdTitle, addusdGem and
                                                // totalExtraUsd when the row is tapped, so it shows
                                                // the values of the latest response.
                                                new AddUsdDialog(getActivity(), AppController.getInstance().getPrefManger().getLeagueId(), addusdTitle, addusdGem, totalExtraUsd).show();

                                            }
                                        });

                                        // LeagueHomeFragment.canTrade decides whether both add
                                        // buttons open the trade dialog or only show canTradeText.
                                        if (LeagueHomeFragment.canTrade) {
                                            addAssets1.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            addAssets.setCardBackgroundColor(getResources().getColor(R.color.colorAccent));
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    AdTraceEvent adTraceEvent = new AdTraceEvent("neih3k");
                                                    adTraceEvent.addEventParameter("market", ServerUrls.Market);
                                                    AdTrace.trackEvent(adTraceEvent);

                                                    // Each tap builds a new dialog that starts on the
                                                    // coin list.
                                                    AddAssetsDialog addAssetsDialog = new AddAssetsDialog(getActivity(), true);
                                                    addAssetsDialog.show();
                                                }
                                            });
                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AdTraceEvent adTraceEvent = new AdTraceEvent("neih3k");
                                                    adTraceEvent.addEventParameter("market", ServerUrls.Market);
                                                    AdTrace.trackEvent(adTraceEvent);

                                                    AddAssetsDialog addAssetsDialog = new AddAssetsDialog(getActivity(), true);
                                                    addAssetsDialog.show();
                                                }
                                            });

                                        } else {
                                            addAssets1.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                            addAssets.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), "" + LeagueHomeFragment.canTradeText).show();
                                                }
                                            });
                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), "" + LeagueHomeFragment.canTradeText).show();
                                                }
                                            });
                                        }


                                    } else {
                                        addAssets1.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                        addAssets.setCardBackgroundColor(getResources().getColor(R.color.grayColor));
                                        // leagueFinished is read without a has() check. If it is
                                        // missing, the outer catch logs the error and the method
                                        // returns before the asset rows and the adapter are
                                        // rebuilt.
                                        if (object.getBoolean("leagueFinished")) {
                                            isLeagueFinished = true;
                                            cardEnd.setVisibility(View.VISIBLE);
                                            swipeRefreshLayout.setVisibility(View.GONE);
                                            // A winner gets the withdraw card and a congratulation
                                            // text. A response without isUserWinner only hides the
                                            // card and leaves the end text as it was.
                                            if (object.has("isUserWinner")){
                                                if (object.getBoolean("isUserWinner")){
                                                    cardWithdraw.setVisibility(View.VISIBLE);
                                                    cardWithdraw.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            Intent intent = new Intent(getActivity(), WithdrawActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    leagueEndText.setText(Lang.t("این فصل از لیگ ترید به اتمام رسید. تبریک! شما جز برندگان این فصل مسابقه لیگ ترید بودید. با استفاده از گزینه زیر می توانید جایزه خود را دریافت کنید.", "This trading league season has ended. Congratulations! You were one of this season's winners. Use the button below to claim your prize."));
                                                }
                                                else {
                                                    cardWithdraw.setVisibility(View.GONE);
                                                    leagueEndText.setText(Lang.t("این فصل از لیگ ترید به اتمام رسید. در این فصل متاسفانه شما جز نفرات برتر و برنده مسابقه نبودید. امیدواریم در فصل بعدی جز نفرات برتر مسابقه باشید.", "This trading league season has ended. You were not among the top finishers this time."));

                                                }

                                            }else {
                                                cardWithdraw.setVisibility(View.GONE);
                                            }


                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("این فصل از لیگ به اتمام رسیده است.دیگر قادر به انجام معاملات نیستید",
                                                            "This league season has ended. You can no longer trade")).show();
                                                }
                                            });
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("این فصل از لیگ به اتمام رسیده است.دیگر قادر به انجام معاملات نیستید",
                                                            "This league season has ended. You can no longer trade")).show();
                                                }
                                            });

                                            addusdt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("این فصل از لیگ به اتمام رسیده است.", "This league season has ended.")).show();
                                                }
                                            });
                                        } else {
                                            // Unlike the started branch, this reads userRegistered
                                            // without a has() check. A response for a league that
                                            // has not started must carry the key, or parsing aborts.
                                            if (object.getBoolean("userRegistered")) {
                                                isUserRegister = true;
                                                cardRegister.setVisibility(View.GONE);
                                                swipeRefreshLayout.setVisibility(View.VISIBLE);

                                            } else {
                                                isUserRegister = false;
                                                cardRegister.setVisibility(View.VISIBLE);
                                                swipeRefreshLayout.setVisibility(View.GONE);

                                            }
                                            addAssets1.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("لیگ هنوز شروع نشده است. بعد از شروع لیگ می توانید معاملات خود را آغاز کنید.", "The league hasn't started yet. You can begin trading once it does.")).show();
                                                }
                                            });
                                            addAssets.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("لیگ هنوز شروع نشده است. بعد از شروع لیگ می توانید معاملات خود را آغاز کنید.", "The league hasn't started yet. You can begin trading once it does.")).show();
                                                }
                                            });

                                            addusdt.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Toasty.info(getActivity(), Lang.t("لیگ هنوز شروع نشده است. بعد از شروع لیگ می توانید معاملات خود را آغاز کنید.", "The league hasn't started yet. You can begin trading once it does.")).show();
                                                }
                                            });
                                        }

                                    }

                                    // The single-coin request runs once: the flag is cleared
                                    // before the dialog opens, so later reloads do not open it
                                    // again. Unregistered users get no dialog.
                                    try{
                                        if (LeagueActivity.getSingleCoin){
                                            LeagueActivity.getSingleCoin = false;

                                            if (isUserRegister) {

                                                gettingCoinDatas();
                                            }

                                        }
                                    }catch (Exception ex){

                                    }

                                }

                                if (object.has("currentUsd")) {

                                    Crypto crypto = new Crypto();
                                    crypto.setShortName("tether");
                                    crypto.setSymbol("usdt");
                                    // The USDT balance becomes an asset with price "1". Because it
                                    // is added first, "tether" is coin 0 in the chart chain.
                                    crypto.setTotalAmountCoin(object.getString("currentUsd"));
                                    usdtAmount = object.getString("currentUsd");
                                    crypto.setIcon("https://cdn.example/icons/usdlogo.webp");
                                    crypto.setName("Tether");
                                    crypto.setPriceUsd("1");
                                    crypto.setCurrentValueUsd(object.getString("currentUsd"));
                                    assetsArrayList.add(crypto);
                                    assetsCoinList.add("tether");
                                    try {
                                        // The total starts from the USDT balance. If currentUsd
                                        // does not parse, the total stays 0 and only coin values
                                        // are added.
                                        totalUsd = Double.parseDouble(usdtAmount);
                                    } catch (Exception ex) {

                                    }

                                }


                                if (object.has("dollarPrice")) {

                                    AppController.getInstance().getPrefManger().setDollarPrice(object.getInt("dollarPrice"));
                                }
                                // The value shows at most two fraction digits, with grouping from
                                // the default locale.
                                if (object.has("totalAmountUsd")) {
                                    currentValue.setText("$" + decimalFormat.format(object.getDouble("totalAmountUsd")));
                                    double totalToman = object.getDouble("totalAmountUsd");
                                    double currentDollar = AppController.getInstance().getPrefManger().getDollarPrice();

                                }
                                if (object.has("benefits")) {

                                    // A negative benefit shows red and uses absolute values.
                                    // Example: benefits −25.5 and benefitsPercent −5.12 give
                                    // "$25.5 loss (%5.1-)" and "(-5.1%)", with the percent cut to
                                    // one digit.
                                    if (object.getDouble("benefits") < 0) {
                                        benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                                        totalBenefit.setTextColor(getResources().getColor(R.color.goodred));
                                        allPercent.setTextColor(getResources().getColor(R.color.goodred));


                                        double percent = 0;

                                        // A JSON null comes back from getString as the text
                                        // "null", and the percent is then shown as 0.
                                        if (object.getString("benefitsPercent").compareTo("null") == 0){
                                            percent = 0;
                                        }else {
                                            percent = object.getDouble("benefitsPercent");
                                        }

                                        totalBenefit.setText( "$" + decimalFormat.format(Math.abs(object.getDouble("benefits"))) + Lang.t(" ضرر", " loss") + " " +  "(%" + decimalFormat2.format(Math.abs(percent))  + "-)");

                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            allPercent.setText( "(" + decimalFormat2.format(percent) + "%)");
                                        } else {
                                            allPercent.setText( "(" + decimalFormat2.format(percent) + "%)");
                                        }


                                        // The local currency amount is the benefit times the
                                        // stored dollar price. −25.5 at 50000 gives −1,275,000 in
                                        // an English locale.
                                        double totalToman = object.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();
                                        benefitToman.setText(decimalFormat2.format(totalToman) + Lang.t(" تومان", " IRT"));


                                    } else {
                                        // Zero benefits count as profit and get the green style.
                                        benefitValueLayout.setBackgroundResource(R.drawable.card_green2);
                                        totalBenefit.setTextColor(getResources().getColor(R.color.darkgreen));

                                        double percent = 0;

                                        if (object.getString("benefitsPercent").compareTo("null") == 0){
                                            percent = 0;
                                        }else {
                                            // The profit percent is shown without a sign, so a
                                            // positive benefit paired with a negative percent
                                            // still reads as profit.
                                            percent = Math.abs(object.getDouble("benefitsPercent"));

                                        }

                                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                            allPercent.setText(decimalFormat2.format(percent) + "% " + Lang.t("سود کل", "Total profit"));
                                        } else {
                                            allPercent.setText(decimalFormat2.format(percent) + "% " + "Total Profit");
                                        }
                                        totalBenefit.setText("$" + decimalFormat.format(Math.abs(object.getDouble("benefits"))) + Lang.t(" سود", " profit") + " " + "(%"  + decimalFormat2.format(Math.abs(percent)) + ")");


                                        double totalToman = object.getDouble("benefits") * AppController.getInstance().getPrefManger().getDollarPrice();
                                        benefitToman.setText(decimalFormat2.format(totalToman) + Lang.t(" تومان", " IRT"));

                                    }
                                }

                                // Each gem entry is matched by its id to one of the four price and
                                // title pairs. Entries with other ids are ignored.
                                if (object.has("gems")) {
                                    if (object.getJSONArray("gems").length() > 0) {

                                        JSONArray gemsArray = object.getJSONArray("gems");
                                        for (int i = 0; i < gemsArray.length(); i++){
                                            JSONObject gemObject = gemsArray.getJSONObject(i);

                                            if (gemObject.getString("id").compareTo("45") == 0){
                                                addusdTitle = gemObject.getString("title");
                                                addusdGem = gemObject.getInt("gems");
                                            }

                                            if (gemObject.getString("id").compareTo("44") == 0){
                                                deleteTitle = gemObject.getString("title");
                                                deleteGem = gemObject.getInt("gems");
                                            }

                                            if (gemObject.getString("id").compareTo("46") == 0){
                                                commission24hTitle = gemObject.getString("title");
                                                commission24hGem = gemObject.getInt("gems");
                                            }
                                            if (gemObject.getString("id").compareTo("47") == 0){
                                                commission3dTitle = gemObject.getString("title");
                                                commission3dGem = gemObject.getInt("gems");
                                            }


                                        }


                                    }
                                }

                                if (object.has("totalDeletes")) {

                                    totalDeletes = object.getInt("totalDeletes");
                                }

                                if (object.has("totalExtraUsd")) {

                                    totalExtraUsd = object.getInt("totalExtraUsd");
                                }

                                // commission updates only when currentCommissionRates is present.
                                // The adapter and the next AddAssetsDialog read the updated value.
                                if (object.has("currentCommissionRates")){
                                    JSONObject rateObject = object.getJSONObject("currentCommissionRates");
                                    commission = rateObject.getDouble("buyCommissionPercent");
                                }

                                if (object.has("activeGemId")){

                                    // Any id other than the text "null" counts as an active
                                    // reduction.
                                    if (object.getString("activeGemId").compareTo("null") != 0){
                                        isReduceActive = true;
                                    }else {
                                        isReduceActive= false;
                                    }
                                }


                                // Cards are reset before the asset rows are parsed.
                                cardEmpty.setVisibility(View.GONE);
                                cardAssets.setVisibility(View.VISIBLE);
                                addAssets.setVisibility(View.VISIBLE);
                                cardChart.setVisibility(View.GONE);
                                if (jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        try {
                                            Crypto crypto = new Crypto();
                                            JSONObject jsonObject = jsonArray.getJSONObject(j);
                                            crypto.setShortName(jsonObject.getString("coin"));
                                            crypto.setSymbol(jsonObject.getString("coinSymbol"));
                                            crypto.setIcon(jsonObject.getString("coinImage"));
                                            crypto.setName(jsonObject.getString("coinName"));
                                            if (jsonObject.has("coinPriceUsd")) {
                                                crypto.setPriceUsd(jsonObject.getString("coinPriceUsd"));

                                                // coinPriceUsd × totalAmountCoin is added to the
                                                // total. If totalAmountCoin is missing, this
                                                // getDouble throws and the whole row is dropped,
                                                // even though its price was already set.
                                                totalUsd += jsonObject.getDouble("coinPriceUsd") * jsonObject.getDouble("totalAmountCoin");

                                            }
                                            if (jsonObject.has("totalAmountCoin")) {
                                                crypto.setTotalAmountCoin(jsonObject.getString("totalAmountCoin"));

                                            }
                                            if (jsonObject.has("currentValueUsd")) {
                                                crypto.setCurrentValueUsd(jsonObject.getString("currentValueUsd"));

                                            }
                                            if (jsonObject.has("benefit")) {
                                                crypto.setBenefit(jsonObject.getString("benefit"));
                                            }
                                            if (jsonObject.has("benefitPercent")) {
                                                crypto.setBenefitPercent(jsonObject.getString("benefitPercent"));
                                            }
                                            if (jsonObject.has("sumBuysUsd")) {
                                                crypto.setSumBuysUsd(jsonObject.getString("sumBuysUsd"));
                                            }
                                            if (jsonObject.has("sumSellsUsd")) {
                                                crypto.setSumSellsUsd(jsonObject.getString("sumSellsUsd"));
                                            }
                                            if (jsonObject.has("avgPriceUsd")) {
                                                crypto.setAvgPriceUsd(jsonObject.getString("avgPriceUsd"));
                                            }
                                            if (jsonObject.has("rank")){
                                                crypto.setRank(jsonObject.getString("rank"));
                                            }

                                            // Every asset is added to the list and to the chart
                                            // chain, including those with zero amount.
                                            assetsArrayList.add(crypto);
                                            assetsCoinList.add(crypto.getShortName());


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }


                                } else {
                                    cardChart.setVisibility(View.GONE);
                                }

                            } catch (Exception es) {
                                es.printStackTrace();

                                return;
                            }
                            try {


                                // The adapter receives the values this response left in the
                                // fields; it gets a new adapter on every reload.
                                portfoAssetsAdapter = new PortfoAssetsAdapter(getActivity(), assetsArrayList, usdtAmount, gameId, deleteTitle, deleteGem, totalDeletes, commission, commission24hTitle, commission3dTitle, commission24hGem, commission3dGem, isReduceActive, isLeagueFinished);
                                // One-column grid, so the assets display as a vertical list.
                                GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
                                recyclerAssets.setLayoutManager(manager);
                                recyclerAssets.setAdapter(portfoAssetsAdapter);
                                recyclerAssets.setNestedScrollingEnabled(false);


                            } catch (Exception ex) {

                            }

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error only the spinner and the refresh indicator are
                // stopped. The lists, cards and adapter stay as they were.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());

                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        }) {

            /**
             * Passing some request headers
             * */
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Looks up LeagueActivity.coin in the chart list and opens the trade dialog directly on the
     * form panel with that coin preselected. Only the first result is used, and an empty result
     * opens nothing.
     */
    private void gettingCoinDatas() {
        String url = ServerUrls.URL + "chart-list?sort=rank-asc&coin=" + LeagueActivity.coin;
        Log.e("limiturl", url);
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("seecoindata", response.toString());
                        progressBar.setVisibility(View.GONE);
                        // The Lottie progress is hidden on every response, before the reply is
                        // checked.
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                JSONArray contentArray = response.getJSONArray("content");
                                if (contentArray.length() > 0) {
                                    try {
                                        JSONObject coinObject = contentArray.getJSONObject(0);

                                        Crypto cryptoCoin = new Crypto();
                                        cryptoCoin.setShortName(coinObject.getString("short_name"));
                                        cryptoCoin.setRank(coinObject.getString("rank"));
                                        cryptoCoin.setSymbol(coinObject.getString("symbol"));
                                        cryptoCoin.setIcon(coinObject.getString("image"));
                                        cryptoCoin.setName(coinObject.getString("name"));
                                        cryptoCoin.setPriceUsd(coinObject.getString("priceUsd"));
                                        // isFirst false means the dialog skips the coin list and
                                        // starts its price fetch for this coin at once.
                                        AddAssetsDialog cdd = new AddAssetsDialog(getActivity(), false, cryptoCoin);
                                        cdd.show();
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
                progressBar.setVisibility(View.GONE);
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
                Map<String, String> params = new HashMap<String, String>();

                return checkParams(params);
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    /**
     * A pull reloads only for a logged-in user with a connection. Otherwise the spinner is stopped
     * at once, and when offline a no-network toast is shown.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            if (AppController.getInstance().getPrefManger().getLogin())
                getAssets(false);
            else
                swipeRefreshLayout.setRefreshing(false);

        } else {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Styles the pie before data is set: a 55% hole, percent values, hidden legend and
     * description, and colours that follow the theme.
     */
    private void setupPieChart() {
        pieChart.setDrawHoleEnabled(true);
        // With percent values on, the chart normalises the slices itself, so the shares passed in
        // only need to be proportional.
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelTextSize(9);
        pieChart.setEntryLabelTypeface(typefa);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setCenterTextSize(12);
        pieChart.setCenterTextTypeface(typefa);
        pieChart.setDrawEntryLabels(true);

        pieChart.setHoleRadius(55f);
        pieChart.setTransparentCircleRadius(55f);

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
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(8, 15, 5, 20);
        pieChart.getLegend().setEnabled(false);
    }


    /**
     * Builds one slice per asset with a non-zero amount, sized by its dollar share of totalUsd.
     * Example: USDT 100 and a coin at 2.5 × 4 give totalUsd 110 and shares of about 0.909 and
     * 0.091.
     */
    private void loadPieChartData() {

        final ArrayList<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < assetsArrayList.size(); i++) {
            if (Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin()) != 0) {
                float usdValue = Float.parseFloat(assetsArrayList.get(i).getPriceUsd()) * Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin());
                Log.d("percent", usdValue + " - " + totalUsd + " -" + usdValue / totalUsd + usdValue % totalUsd);
                // The share is the dollar value over totalUsd as computed in getAssets, so slices
                // from the same response add up to about 1.
                float share = (float) (usdValue / totalUsd);
                entries.add(new PieEntry(share, assetsArrayList.get(i).getName()));

            }
        }
        final DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(2);
        // Tapping a slice shows its name and share in the centre. The entry is found by comparing
        // float values, so with equal shares the last matching slice's name is shown. A share of
        // 0.0909 prints as "9.09%".
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e != null) {

                    for (int i = 0; i < entries.size(); i++) {

                        Log.d("Y VALUE", entries.get(i).getValue() + " -- " + e.getY());
                        if (entries.get(i).getValue() == e.getY())
                            pieChart.setCenterText(entries.get(i).getLabel() + "\n" + df.format((entries.get(i).getValue() * 100f)) + "%");
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Slices take colours from the two palettes in order, joined into one list for the data
        // set.
        final ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(colors);
        dataSet.setSliceSpace(4);
        dataSet.setIconsOffset(new MPPointF(10, 10));
        dataSet.setSelectionShift(4);
        // Labels and values sit outside the slices and are linked by lines in each slice's colour.
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        dataSet.setValueLinePart1OffsetPercentage(100.f);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setValueLinePart2Length(.4f);
        dataSet.setUsingSliceColorAsValueLineColor(true);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);

        data.setValueFormatter(new PercentFormatter(pieChart));
        // A value text size of 0 hides the percentages on the slices; the centre text shows them
        // on tap.
        data.setValueTextSize(0);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            data.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);

        } else {
            data.setValueTextColor(Color.BLACK);
            dataSet.setValueTextColor(Color.BLACK);

        }

        pieChart.setData(data);


        pieChart.invalidate();

        pieChart.animateY(1400, Easing.EaseInOutQuad);


    }

    /**
     * Height in pixels of the activity's default display.
     */
    private float getScreenHeight() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }


    /**
     * Offers two gem-paid commission reductions, gem ids "46" and "47", using the titles and costs
     * from the last getAssets. The fragment's isReduceActive blocks both while a reduction is
     * active, and a success reloads assets.
     */
    public class ReduceCommissionDialog extends Dialog {

        Button btnReduce1;
        Button btnReduce2;
        public Dialog d;
        private String androidId;
        private int versionCode;
        private String version;
        private Typeface fatype;
        LinearLayout mainLayout;
        private ProgressDialog pDialog;
        ConnectionDetector cd;
        TextView title;
        private String id = "";
        Button btnLogin;


        public ReduceCommissionDialog(Activity a) {
            super(a);
            this.c = a;

        }

        public ReduceCommissionDialog(Activity a, String id) {
            super(a);
            this.c = a;
            this.id = id;

        }

        public Activity c;

        /**
         * The dialog is 60% of the screen width on tablets and 85% elsewhere.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_commission_league);

            cd = new ConnectionDetector(c);
            btnReduce1 = findViewById(R.id.btnReduce1);
            btnReduce2 = findViewById(R.id.btnReduce2);
            title = findViewById(R.id.title);

            mainLayout = findViewById(R.id.mainLayout);
            btnReduce1.setText(commission24hTitle);
            btnReduce2.setText(commission3dTitle);
            if (((AppController) c.getApplicationContext()).getIsTablet(c))
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
            else
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
            fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");

            title.setTypeface(fatype);
            pDialog = new ProgressDialog(c);
            // The explanatory text comes from preferences, not from the assets response.
            title.setText(AppController.getInstance().getPrefManger().getCommissionText());


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));

            }
            btnReduce1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the fragment's flag as set by the last getAssets. A reduction bought
                    // in this session only counts after that reload.
                    if (!LeaguePortfoFragment2.this.isReduceActive) {
                        // The gem balance must be strictly greater than the cost: with 10 gems and
                        // a cost of 10, NotEnoughGemDialog opens.
                        if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) > commission24hGem) {
                            reduceCommission("46");
                        } else {
                            NotEnoughGemDialog cdd = new NotEnoughGemDialog(c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u06a9\u0627\u0647\u0634 \u06a9\u0627\u0631\u0645\u0632\u062f \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062c\u0645 \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to lower the fee in the trading league. Top up your gems and try again."));
                            cdd.show();
                        }
                    } else {
                        Toasty.warning(c, Lang.t("\u0634\u0645\u0627 \u06a9\u0627\u0631\u0645\u0632\u062f \u062a\u0631\u0627\u06a9\u0646\u0634 \u0647\u0627\u06cc \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u06a9\u0627\u0647\u0634 \u062f\u0627\u062f\u06cc\u062f.", "You lowered the trading league transaction fee.")).show();

                    }


                }
            });
            btnReduce2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LeaguePortfoFragment2.this.isReduceActive) {
                        // This option accepts a balance equal to its cost: 10 gems cover a cost of
                        // 10.
                        if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) >= commission3dGem) {
                            reduceCommission("47");
                        } else {
                            NotEnoughGemDialog cdd = new NotEnoughGemDialog(c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u06a9\u0627\u0647\u0634 \u06a9\u0627\u0631\u0645\u0632\u062f \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062c\u0645 \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to lower the fee in the trading league. Top up your gems and try again."));
                            cdd.show();
                        }
                    } else {
                        Toasty.warning(c, Lang.t("\u0634\u0645\u0627 \u06a9\u0627\u0631\u0645\u0632\u062f \u062a\u0631\u0627\u06a9\u0646\u0634 \u0647\u0627\u06cc \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u06a9\u0627\u0647\u0634 \u062f\u0627\u062f\u06cc\u062f.", "You lowered the trading league transaction fee.")).show();

                    }


                }
            });
        }


        /**
         * POSTs the chosen gem id with LeagueHomeFragment.tradingGameId rather than the fragment's
         * gameId. The progress dialog closes first on every response; only status "200" shows the
         * server text, reloads assets and closes this dialog, and any other status closes nothing
         * else.
         */
        private void reduceCommission(final String gid) {
            final CustomProgressDialog customProgressDialog = new CustomProgressDialog(c);
            customProgressDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ServerUrls.URL + "/gem/trading-game-reduce-commission/", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {


                    Log.d("seeadd", response.toString());
                    try {
                        customProgressDialog.dismiss();
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.getString("status").compareTo("400") != 0 && jObj.getString("status").compareTo("200") == 0) {

                            Toasty.success(c, jObj.getString("status_text")).show();
                            // The spinner is started here so the pull indicator shows until
                            // getAssets' response stops it.
                            swipeRefreshLayout.setRefreshing(true);
                            getAssets(false);
                            dismiss();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    // Only a ServerError that carries a body produces a message. Other failures
                    // just close the progress dialog.
                    customProgressDialog.dismiss();
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");
                            // Only 400 and 409 bodies show their status_text; other status codes
                            // in a readable body show nothing.
                            if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                                Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                            }

                            Log.d("errorre", res.toString() + " -");
                        } catch (Exception e1) {
                            // Couldn't properly decode the error body
                            e1.printStackTrace();
                            // An error body that does not parse shows a generic warning in the app
                            // language.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                                Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                            }
                            else{
                                Toasty.warning(c, "error", Toast.LENGTH_LONG).show();

                            }

                        }
                    }
                }


            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();


                    // Always sends the user token, so the request needs a logged-in user.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("reduce", LeagueHomeFragment.tradingGameId + " " + gid);
                    params.put("tradingGameId", LeagueHomeFragment.tradingGameId);
                    params.put("gemId", gid);
                    return checkParams(params);
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }

        private Map<String, String> checkParams(Map<String, String> map) {
            for (Map.Entry<String, String> pairs : map.entrySet()) {
                if (pairs.getValue() == null) {
                    map.put(pairs.getKey(), "");
                }
            }
            return map;
        }

    }

    /**
     * Tap popup for the line chart. It shows the touched value in dollars and the date label
     * stored at the entry's index, reformatted as a Jalali date in Persian.
     */
    public class PortfoMarkerView extends MarkerView implements IMarker {

        private final ArrayList<String> xVal;
        private TextView tvContent;
        private MPPointF mOffset;
        DecimalFormat df;
        String days;

        public PortfoMarkerView(Context context, int layoutResource, ArrayList<String> xVal,String days) {
            super(context, layoutResource);
            // this markerview only displays a textview
            this.xVal = xVal;
            this.days =  days;
            Log.d("XYMarkerView", "Constructor called");
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        /**
         * Fraction digits follow the absolute value, in the same bands as the y axis. Values on a
         * band edge get 9 digits.
         */
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            df = new DecimalFormat();
            e.getX();
            double num = Math.abs(e.getY());
            if (num > 100) {
                df.setMaximumFractionDigits(2);
            } else if (num < 100 && num > 1) {
                df.setMaximumFractionDigits(3);
            } else if (num < 1 && num > 0.01) {
                df.setMaximumFractionDigits(4);

            } else if (num < 0.01 && num > 0.001) {
                df.setMaximumFractionDigits(5);
            } else if (num < 0.001 && num > 0.0001) {
                df.setMaximumFractionDigits(6);
            } else if (num < 0.0001 && num > 0.00001) {
                df.setMaximumFractionDigits(7);
            } else if (num < 0.0001 && num > 0.000001) {
                df.setMaximumFractionDigits(8);
            } else {
                df.setMaximumFractionDigits(9);
            }
            String values = "";
            // If the label cannot be parsed, values stays empty and the popup shows no text.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                try {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd HH:mm");
                    PersianDateFormat outputFormat = new PersianDateFormat("j F H:i");
                    if (days.compareTo("1") == 0) {
                        inputFormat = new SimpleDateFormat("MM-dd HH:mm");
                        outputFormat = new PersianDateFormat("j F H:i");
                    } else if (days.compareTo("7") == 0) {
                        inputFormat = new SimpleDateFormat("MM-dd HH:mm");
                        outputFormat = new PersianDateFormat("j F H:i");
                    } else if (days.compareTo("30") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F");
                    } else if (days.compareTo("90") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F Y");
                    } else if (days.compareTo("365") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F Y");
                    } else if (days.compareTo("max") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F Y");
                    }
                    Date date = inputFormat.parse(xVal.get((int) e.getX()));
                    PersianDate persianDate = new PersianDate(date);
                    // The text reads "$" + value + " in " + a line break + the Jalali date.
                    values = "$" + df.format(e.getY()) + Lang.t(" \u062f\u0631 ", " in ") + "\n" + outputFormat.format(persianDate);
                } catch (Exception ex) {

                }


            } else {
                // Other languages show the stored label as it is.
                values = "$" + df.format(e.getY()) + " in \n" + (xVal.get((int) e.getX()));

            }
            Typeface fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
            tvContent.setText(values); // set the entry-value as the display text
            tvContent.setTypeface(fatype);
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // The offset is computed on the first call and reused, so it depends on the size
            // measured at that moment. With width 200 and height 80 it is (−178, −140).
            if (mOffset == null) {
                // place the marker left of center and above the touched point
                mOffset = new MPPointF(-(getWidth() / 2) - 78, -getHeight() - 60);
            }
            return mOffset;
        }


    }

    /**
     * Lets the user spend gems on one more USDT top-up, up to the stored maximum number of
     * top-ups. All values come from the caller, read when the row was tapped; success reloads
     * assets.
     */
    public class AddUsdDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button btnLogin;
        TextView title, price, priceText, btnSignup;
        ConnectionDetector cd;
        LinearLayout mainLayout;
        private Typeface fatype;
        private ProgressDialog pDialog;
        private String version;
        private String androidId;
        private CustomProgressDialog customProgressDialog;
        private String gameId;
        private String usdTitle;
        private int usdGem;
        private int totalExtraUsd;
        private String txt = "";

        public AddUsdDialog(Activity a) {
            super(a);
            this.c = a;
        }

        public AddUsdDialog(Activity a, String gameId, String usdTitle, int usdGem, int totalExtraUsd) {
            super(a);
            this.c = a;
            this.gameId = gameId;
            this.usdTitle = usdTitle;
            this.usdGem = usdGem;
            this.totalExtraUsd = totalExtraUsd;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_addusd);
            cd = new ConnectionDetector(c);
            btnSignup = findViewById(R.id.btnSignup);
            title = findViewById(R.id.title);
            price = findViewById(R.id.price);
            priceText = findViewById(R.id.priceText);
            mainLayout = findViewById(R.id.mainLayout);
            btnSignup.setText(usdTitle);
            // Shows how many top-ups were already used, followed by the "times" word.
            price.setText(totalExtraUsd + Lang.t(" \u0628\u0627\u0631", " times"));
            title.setText(AppController.getInstance().getPrefManger().getMaxAddUsdText());
            if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.60);
            } else {
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
            }
            fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
            title.setTypeface(fatype);
            price.setTypeface(fatype);
            priceText.setTypeface(fatype);
            pDialog = new ProgressDialog(c);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
                priceText.setTextColor(c.getResources().getColor(R.color.white));
                price.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
                priceText.setTextColor(c.getResources().getColor(R.color.grayText));
                price.setTextColor(c.getResources().getColor(R.color.grayText));
            }


            btnSignup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The top-up limit is checked first, then the gems: with a maximum of 3 and 3
                    // used, only the limit warning appears.
                    if (totalExtraUsd < AppController.getInstance().getPrefManger().getMaxAddUsd()) {
                        // The balance must be strictly greater than the price, as in the first
                        // commission option.
                        if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) > usdGem) {
                            addUsd();
                        } else {
                            new NotEnoughGemDialog(c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to top up in the trading league. Top up and try again.")).show();

                        }
                    } else {
                        Toasty.warning(c, Lang.t("\u0634\u0645\u0627 \u062d\u062f\u0627\u06a9\u062b\u0631 \u062a\u0639\u062f\u0627\u062f \u0627\u0636\u0627\u0641\u0647 \u06a9\u0631\u062f\u0646 \u062f\u0627\u0631\u0627\u06cc\u06cc \u062e\u0648\u062f \u062f\u0631 \u0627\u06cc\u0646 \u0644\u06cc\u06af \u0631\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0631\u062f\u0647 \u06cc\u062f.", "You have used all your top-ups for this league.")).show();

                    }
                }
            });


        }

        /**
         * POSTs the league id given to the constructor. Status "400" only closes the progress
         * dialog; "200" shows the server text, reloads assets and closes this dialog.
         */
        private void addUsd() {
            customProgressDialog = new CustomProgressDialog(c);
            customProgressDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ServerUrls.URL + "trading-game/extra-usd/", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("seeadd", response.toString());

                    try {
                        customProgressDialog.dismiss();
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("status").compareTo("400") == 0) {

                        } else if (obj.getString("status").compareTo("200") == 0) {
                            Toasty.success(c, obj.getString("status_text")).show();
                            swipeRefreshLayout.setRefreshing(true);
                            getAssets(false);
                            dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    customProgressDialog.dismiss();
                    NetworkResponse networkResponse = error.networkResponse;
                    // Only a ServerError that has a response body gives the user feedback.
                    // Timeouts and connection errors just close the progress dialog.
                    if (error instanceof ServerError) {
                        if (networkResponse != null) {
                            String jsonError = null;
                            try {
                                jsonError = new String(networkResponse.data,
                                        HttpHeaderParser
                                                .parseCharset(networkResponse.headers, "utf-8"));

                                JSONObject ob = new JSONObject(jsonError);
                                Log.d("obbj", ob.getString("status") + " --");
                                // As in the commission dialog, only 400 and 409 bodies show their
                                // status_text.
                                if (ob.getInt("status") == 400 || ob.getInt("status") == 409) {
                                    Toasty.warning(c, ob.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                                }

                                Log.d("errorre", jsonError.toString() + " -");
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    Toasty.warning(c, R
                                            .string.errorec, Toast.LENGTH_LONG).show();
                                } else {
                                    Toasty.warning(c, "error", Toast.LENGTH_LONG).show();

                                }
                            }


                        }
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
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
                    params.put("tradingGameId", gameId);
                    return checkParams(params);
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }

        /**
         * Same null-to-empty replacement as the fragment's checkParams, using an explicit
         * iterator.
         */
        private Map<String, String> checkParams(Map<String, String> map) {
            Iterator pairs = map.entrySet().iterator();
            while (pairs.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry<String, String>) pairs.next();
                if (pair.getValue() == null) {
                    map.put(pair.getKey(), "");
                }
            }
            return map;
        }


    }


    // add asset dialog
    /**
     * Dialog for adding a portfolio asset. It is built with an isFirst flag and an optional
     * preselected Crypto.
     * <p>
     * Dialog for adding a trade. Panel "first" picks a coin and panel "second" is the buy/sell
     * form.
     * <p>
     * Non-static inner dialog, so its network callbacks write the fragment's canAddTrans and df
     * directly.
     * <p>
     * Two-panel dialog: "first" holds the coin list and "second" the amount and date entry shown
     * after a coin is picked.
     */
    public class AddAssetsDialog extends Dialog {

        public Activity c;
        public Dialog d;
        RecyclerView recyclerPrice;
        ImageView moreIcon;
        EditText searchEdittext;
        LinearLayout moreLayout;
        LinearLayout toggleContainer;
        TextView buyButton;
        TextView sellButton;
        TextView buyText;
        TextView sellText;
        LinearLayout contentLayout;
        TextView currency;
        NestedScrollView mainLayout;
        EditText total;
        TextView dollarText;
        CardView cardTotal, cardMore;
        TextView price;
        TextView maxUsdError;
        Typeface enNum;
        /**
         * Trade time sent as the date parameter, as Gregorian numbers without zero padding in the
         * Persian path. onCreate sets it to the current time, and the time pickers overwrite it.
         */
        String gorgDate;
        LinearLayout usdtSection;
        RelativeLayout back;
        TextView totalPriceText;
        TextView yourAsset;
        TextView allText;
        Button addTransaction;
        TextView card100;
        LinearLayout termLayout;
        TextView yourAssetText;
        ProgressBar priceProgress;
        TextView pricePerText;
        LinearLayout commissionGem;
        TextView addText;
        TextView totalPrice,totalCommission,totalCommissionText,totalCommissionNum;
        PersianDatePickerDialog picker;
        TextView dateTitle;
        private String enDate;
        TextView dateText;
        LinearLayout first;
        LinearLayout second;
        TextView totalPriceHelpText;
        RelativeLayout searchBox;
        Crypto selectedCoin;
        boolean isFirst;
        private TextWatcher mTextEditorWatcher;
        /**
         * timer closes the dialog after 70 seconds. timer2 delays the search, and each accepted
         * key press replaces it.
         */
        private Timer timer;
        private Timer timer2;
        boolean isSell = false;
        /**
         * onceLoad keeps the coin list's divider from being added twice.
         */
        boolean onceLoad = false;
        /**
         * When true, the amount is the USDT spent; when false, it is the number of coins sold.
         * <p>
         * isBuyTransaction decides whether addTransact sends transAmount as a "Buy" or the total
         * field as a "Sell".
         */
        boolean isBuyTransaction = true;
        private boolean isMoreOpen = true;
        private boolean isKotah = false;
        private boolean isMian = false;
        private boolean isBoland = false;
        /**
         * On a buy, the coin quantity computed from the typed USDT. On a sell, the dollar value of
         * the typed coins, which addTransact does not send.
         */
        private String transAmount;
        private String firstletter;
        /**
         * These shadow the fragment's fields of the same names, so everything inside the dialog
         * reads and writes its own copies. They start at "0" so Double.parseDouble in the buy and
         * sell toggles succeeds when the user holds no USDT or none of the selected coin.
         * <p>
         * These shadow the fragment's fields of the same name, and the coin adapter reads and
         * writes these copies, which start at "0".
         */
        private String usdtCoinAmount = "0";
        private String coinAmount = "0";
        /**
         * The balance that the typed amount is checked against: USDT on a buy, the selected coin
         * on a sell.
         */
        double currentAmount = 0;
        /**
         * onCreate schedules the auto-close only while this is false.
         */
        public boolean isStopped=false;
        /**
         * The coin whose live price is fetched. It is set by the three-argument constructor or by
         * a row tap, together with selectedCoin.
         */
        private Crypto crypto;

        /**
         * Starts on the coin list; crypto stays null until a row is tapped.
         */
        public AddAssetsDialog(Activity a,boolean isFirst) {
            super(a);
            this.c = a;
            this.isFirst = isFirst;
        }

        /**
         * Starts on the form panel for the given coin, which must be non-null because its price is
         * fetched during onCreate.
         */
        public AddAssetsDialog(Activity a, boolean isFirst,Crypto crypto) {
            super(a);
            this.c = a;
            this.isFirst = isFirst;
            this.crypto = crypto;
        }

        @Override
        protected void onStop() {
            super.onStop();
            Log.d("stop","is Stopped");
            isStopped=true;
        }




        /**
         * Binds both panels, schedules the auto-close, sets the trade date, and then either loads
         * the coin list or preselects crypto. After that it wires the buy and sell toggles, the
         * amount watcher, the search box and the submit button. The watcher and submit read the
         * fragment's df2, commission, canAddTrans and errorMax.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Log.d("stop", "is " + isStopped);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                setContentView(R.layout.dialog_addassetsportfonew);
            else
                setContentView(R.layout.dialog_addassetsportfonew);
            // Close the dialog automatically after 70 seconds
            if (!isStopped) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            // The timer runs on its own thread, so dismiss is posted to the UI
                            // thread, and only while the fragment still has an activity.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        dismiss();

                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }
                }, 70000);
            }
            // closeSearch, smallprogress and progressbar are fragment fields that now point into
            // this dialog's layout.
            searchEdittext = (EditText) findViewById(R.id.searchEdittext);
            closeSearch = (ImageView) findViewById(R.id.closeSearch);
            recyclerPrice = (RecyclerView) findViewById(R.id.recycler_price);
            smallprogress = (ProgressBar) findViewById(R.id.smallprogress);
            progressbar = (ProgressBar) findViewById(R.id.progressbar);
            contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
            mainLayout = (NestedScrollView) findViewById(R.id.main_layout);
            first = (LinearLayout) findViewById(R.id.first);
            second = (LinearLayout) findViewById(R.id.second);
            sellButton = (TextView) findViewById(R.id.sellButton);
            buyButton = (TextView) findViewById(R.id.buyButton);
            searchBox = (RelativeLayout) findViewById(R.id.searchBox);
            back = (RelativeLayout) findViewById(R.id.back);
            sellText = (TextView) findViewById(R.id.sellText);
            buyText = (TextView) findViewById(R.id.buyText);
            addText = (TextView) findViewById(R.id.addText);
            totalPrice = (TextView) findViewById(R.id.totalPrice);
            dateText = (TextView) findViewById(R.id.date);
            dateTitle = (TextView) findViewById(R.id.dateText);
            yourAssetText = (TextView) findViewById(R.id.yourAssetText);
            yourAsset = (TextView) findViewById(R.id.yourAsset);
            dollarText = (TextView) findViewById(R.id.dollarText);
            maxUsdError = (TextView) findViewById(R.id.maxUsdError);
            totalPriceText = (TextView) findViewById(R.id.totalPriceText);
            card100 = (TextView) findViewById(R.id.card100);
            currency = (TextView) findViewById(R.id.currency);
            totalCommission = (TextView) findViewById(R.id.totalCommission);
            totalPriceHelpText = (TextView) findViewById(R.id.totalPriceHelpText);
            totalCommissionText = (TextView) findViewById(R.id.totalCommissionText);
            totalCommissionNum = (TextView) findViewById(R.id.totalCommissionNum);
            usdtSection = (LinearLayout) findViewById(R.id.usdt_section);
            commissionGem = (LinearLayout) findViewById(R.id.commissionGem);
            toggleContainer = (LinearLayout) findViewById(R.id.toggle_container);
            // Writes the fragment's typefa field.
            typefa = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");
            enNum = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINBold.ttf");
            // Shows the commission as a percent: 0.01 prints "1.0%".
            totalCommissionNum.setText(commission * 100 + "%");
            allText = (TextView) findViewById(R.id.allText);
            pricePerText = (TextView) findViewById(R.id.pricePerText);
            addTransaction = (Button) findViewById(R.id.addTransaction);
            price = (TextView) findViewById(R.id.price);
            total = (EditText) findViewById(R.id.total);
            priceProgress = (ProgressBar) findViewById(R.id.priceProgress);
            dateText.setTypeface(typefa);
            yourAsset.setTypeface(typefa);
            price.setTypeface(typefa);
            totalPrice.setTypeface(typefa);
            totalCommission.setTypeface(typefa);
            dollarText.setTypeface(typefa);

            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);


            if (((AppController) getActivity().getApplicationContext()).getIsTablet(getActivity())) {
                mainLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.60);
            } else {
                mainLayout.getLayoutParams().width = (int) (((AppController) getActivity().getApplicationContext()).getScreenWidth() * 0.85);

            }

            // The Persian UI shows a Jalali date and keeps its Gregorian equivalent in gorgDate.
            // Other languages show yyyy-MM-dd HH:mm and keep the same text in gorgDate. Any
            // exception is swallowed, which leaves the date blank.
            try {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                    SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    Date currentTime = calendar.getTime();
                    PersianDate pdate = new PersianDate(currentTime);

                    PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y - H:i");
                    dateText.setText(pdformater1.format(pdate));
                    int year = pdate.getShYear();
                    int month = pdate.getShMonth();
                    int day = pdate.getShDay();
                    // The Jalali date of now is converted to Gregorian numbers, and the hour and
                    // minute are appended unpadded: 9:07 becomes "9:7".
                    int[] nums = pdate.jalali_to_gregorian(year, month, day);
                    gorgDate = nums[0] + "-" + nums[1] + "-" + nums[2] + " " + pdate.getHour() + ":" + pdate.getMinute();
                } else {
                    SimpleDateFormat dateFormatDefault = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                    Calendar calendar = Calendar.getInstance();
                    Date currentTime = calendar.getTime();

                    String currentDate = dateFormatDefault.format(currentTime);
                    dateText.setText("" + currentDate);
                    // Other languages send the same text they show.
                    gorgDate = currentDate;

                }
            } catch (Exception e) {

            }

            if (isFirst) {
                // The coin list loads once. Searching only works after it has created
                // selectCoinAdapter.
                getCoins();
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            } else {
                selectedCoin = crypto;
                // The price request runs asynchronously. The stored price set below shows first,
                // and the fetched price replaces it when it arrives.
                getLastPrice();
                first.setVisibility(View.GONE);
                second.setVisibility(View.VISIBLE);
                // Balances come from the last assets list. The USDT row gives usdtCoinAmount, and
                // the row whose symbol matches gives coinAmount; a coin the user does not hold
                // keeps "0".
                for (int i = 0; i < assetsArrayList.size(); i++) {
                    if (assetsArrayList.get(i).getSymbol().compareTo("usdt") == 0) {
                        usdtCoinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                        currentAmount = Double.parseDouble(usdtCoinAmount);
                    }

                    if (assetsArrayList.get(i).getSymbol().compareTo(selectedCoin.getSymbol()) == 0) {
                        coinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                    }
                }
                if (usdtCoinAmount.compareTo("") != 0) {
                    currentAmount = Double.parseDouble(usdtCoinAmount);
                    yourAsset.setText("$" + usdtCoinAmount);
                }

                addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
                price.setText(selectedCoin.getPriceUsd());
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                DecimalFormat format = new DecimalFormat();
                format.setRoundingMode(RoundingMode.DOWN);
                try {
                    double pprice = Double.parseDouble(selectedCoin.getPriceUsd());
                    Log.d("pprice", pprice + " -- ");
                    if (pprice > 10000) {
                        format.setMaximumFractionDigits(6);
                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(3, 6);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);

                    } else if (pprice < 10000 && pprice > 1000) {
                        format.setMaximumFractionDigits(5);
                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 5);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else if (pprice < 1000 && pprice > 100) {
                        format.setMaximumFractionDigits(4);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 4);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else if (pprice < 100 && pprice > 5) {
                        format.setMaximumFractionDigits(4);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(6, 2);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else if (pprice < 5 && pprice > 1) {
                        format.setMaximumFractionDigits(3);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(7, 2);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    } else {
                        format.setMaximumFractionDigits(1);

                        DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(12, 2);

                        InputFilter[] filters = new InputFilter[1];
                        filters[0] = decimalDigitsInputFilter;
                        total.setFilters(filters);
                    }
                } catch (Exception e) {
                    format.setMaximumFractionDigits(3);

                }
            }

            // df2 rounds down so quantities never exceed what was typed. On the coin-list path
            // selectedCoin is still null, so this block falls into the catch with 3 digits, and
            // the row tap builds df2 again.
            df2 = new DecimalFormat();
            df2.setRoundingMode(RoundingMode.DOWN);
            try {
                double pprice = Double.parseDouble(selectedCoin.getPriceUsd());
                // Price bands: above 10000, 1000–10000, 100–1000, 5–100, 1–5, and everything else.
                // A price exactly on a band edge, such as 100 or 10000, falls to the last band.
                if (pprice > 10000) {
                    df2.setMaximumFractionDigits(6);
                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(3, 6);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);

                } else if (pprice < 10000 && pprice > 1000) {
                    df2.setMaximumFractionDigits(5);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 5);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else if (pprice < 1000 && pprice > 100) {
                    df2.setMaximumFractionDigits(4);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(5, 4);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else if (pprice < 100 && pprice > 5) {
                    df2.setMaximumFractionDigits(4);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(6, 3);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else if (pprice < 5 && pprice > 1) {
                    df2.setMaximumFractionDigits(3);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(7, 2);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                } else {
                    df2.setMaximumFractionDigits(2);

                    DecimalDigitsInputFilter decimalDigitsInputFilter = new DecimalDigitsInputFilter(12, 2);
                    InputFilter[] filters = new InputFilter[1];
                    filters[0] = decimalDigitsInputFilter;
                    total.setFilters(filters);
                }
            } catch (Exception e) {
                df2.setMaximumFractionDigits(3);

            }


            // Closes the trade dialog before opening the commission dialog, so the form's contents
            // are lost.
            commissionGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    new ReduceCommissionDialog(c).show();
                }
            });

            card100.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills in the whole balance as a double's text: 150 becomes "150.0".
                    total.setText(currentAmount + "");
                }
            });

            // Switches to spending USDT: the balance, the label and the currency follow, and the
            // amount is cleared. The add button's colour shows whether a price has arrived.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yourAsset.setText("$" + usdtCoinAmount);
                    allText.setText(Lang.t("مقدار سفارش (تتر)", "Order amount (USDT)"));
                    currentAmount = Double.parseDouble(usdtCoinAmount);
                    isBuyTransaction = true;
                    currency.setText("USDT");
                    total.setText("");
                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_buy_dark));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive_dark));
                        buyButton.setTextColor(getResources().getColor(R.color.white));
                        sellButton.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_buy));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive));

                        buyButton.setTextColor(getResources().getColor(R.color.goodgreen2));
                        sellButton.setTextColor(getResources().getColor(R.color.grayText));

                    }
                    // Gray means no price yet; the submit handler then only shows a wait message.
                    if (canAddTrans) {
                        addTransaction.setBackgroundResource(R.drawable.card_green);

                    } else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);

                    }
                }
            });

            sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yourAsset.setText(coinAmount + " " + selectedCoin.getSymbol().toUpperCase());
                    allText.setText(Lang.t("مقدار سفارش (", "Order amount (") + selectedCoin.getSymbol().toUpperCase() + ")");
                    // coinAmount is "0" when the user holds none of the coin, so parsing always
                    // succeeds.
                    currentAmount = Double.parseDouble(coinAmount);
                    currency.setText(selectedCoin.getSymbol().toUpperCase());
                    isBuyTransaction = false;
                    total.setText("");

                    if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive_dark));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_sell_dark));
                        buyButton.setTextColor(getResources().getColor(R.color.white));
                        sellButton.setTextColor(getResources().getColor(R.color.white));

                    } else {
                        buyButton.setBackground(getResources().getDrawable(R.drawable.toggle_inactive));
                        sellButton.setBackground(getResources().getDrawable(R.drawable.toggle_sell));
                        buyButton.setTextColor(getResources().getColor(R.color.grayText));
                        sellButton.setTextColor(getResources().getColor(R.color.goodred3));

                    }
                    if (canAddTrans) {
                        addTransaction.setBackgroundResource(R.drawable.card_red);

                    } else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);

                    }
                }
            });


            // Recomputes the estimate on every edit of the amount. Any parse failure is swallowed
            // and leaves the previous estimate, the error state and errorMax as they were.
            total.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Clearing the field changes nothing, so the toggles' total.setText("") leaves
                    // the old estimate showing.
                    if (s.length() != 0) {
                        String t = s.toString().replace(",", "");
                        t = t.toString().replace("\u066c", "");

                        double p1 = 0;
                        try {
                            // An empty price text counts as 0, which makes the sell estimate 0.
                            if (price.getText().length() > 0) {
                                p1 = Double.parseDouble(price.getText().toString().replace(",", ""));
                            } else {

                                p1 = 0;
                            }


                            double ToatlPricedouble = Double.parseDouble(t.toString());
                            double ToatlPricedouble2 = ToatlPricedouble * p1;
                            DecimalFormat format = new DecimalFormat();
                            format.setMaximumFractionDigits(2);
                            totalPrice.setVisibility(View.VISIBLE);
                            totalCommission.setVisibility(View.VISIBLE);

                            // Both checks compare the typed number with currentAmount: USDT on a
                            // buy, coins on a sell. Anything above it sets errorMax and grays the
                            // button.
                            if (isBuyTransaction) {
                                if (ToatlPricedouble > currentAmount) {
                                    maxUsdError.setVisibility(View.VISIBLE);
                                    addTransaction.setBackgroundResource(R.drawable.card_gray2);

                                    errorMax = true;
                                } else {
                                    maxUsdError.setVisibility(View.GONE);
                                    addTransaction.setBackgroundResource(R.drawable.card_green);

                                    errorMax = false;

                                }
                            } else {
                                if (Double.parseDouble(total.getText().toString().replace(",", "")) > currentAmount) {
                                    maxUsdError.setVisibility(View.VISIBLE);
                                    addTransaction.setBackgroundResource(R.drawable.card_gray2);

                                    errorMax = true;
                                } else {
                                    maxUsdError.setVisibility(View.GONE);
                                    addTransaction.setBackgroundResource(R.drawable.card_red);

                                    errorMax = false;

                                }
                            }


                            String pr = price.getText().toString().replace("\u066c", "").replace(",", "");
                            if (isBuyTransaction) {
                                // Buy quantity = typed USDT × 0.999998 ÷ price, rounded down by
                                // df2. 100 USDT at 50 gives 1.999996, shown as "1.9999" with df2's
                                // four digits.
                                double p = ((ToatlPricedouble * 0.999998) / Double.parseDouble(pr));
                                totalPrice.setText(df2.format(p) + " " + selectedCoin.getSymbol().toUpperCase());
                                transAmount = df2.format(p);
                            } else {
                                // Sell value = typed coins × price. 2 coins at 50 give "$100".
                                totalPrice.setText("$" + df2.format(ToatlPricedouble2));
                                transAmount = df2.format(ToatlPricedouble2);
                            }

                            // The fee display uses its own digit bands, based on the price.
                            if (p1 > 10000) {
                                format.setMaximumFractionDigits(6);
                            } else if (p1 < 10000 && p1 > 1000) {
                                format.setMaximumFractionDigits(5);
                            } else if (p1 < 1000 && p1 > 100) {
                                format.setMaximumFractionDigits(4);
                            } else if (p1 < 100 && p1 > 5) {
                                format.setMaximumFractionDigits(3);
                            } else if (p1 < 5 && p1 > 1) {
                                format.setMaximumFractionDigits(3);
                            } else {
                                format.setMaximumFractionDigits(2);
                            }

                            // Buy fee in coins = typed USDT × commission ÷ price. With commission
                            // 0.01, 100 USDT at 50 gives "0.02".
                            if (isBuyTransaction) {
                                totalCommission.setText(format.format((ToatlPricedouble * commission) / p1) + " " + selectedCoin.getSymbol().toUpperCase());
                            } else {
                                // Sell fee in dollars = value × commission, at two digits: $100 at
                                // 0.01 gives "$1".
                                format.setMaximumFractionDigits(2);
                                totalCommission.setText("$" + format.format(ToatlPricedouble2 * commission));
                            }


                        } catch (Exception e) {
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                toggleContainer.setBackground(getResources().getDrawable(R.drawable.toggle_background_dark));
                usdtSection.setBackground(getResources().getDrawable(R.drawable.input_background_dark));
                currency.setTextColor(getResources().getColor(R.color.white));
                addText.setTextColor(getResources().getColor(R.color.white));
                allText.setTextColor(getResources().getColor(R.color.white));
                yourAsset.setTextColor(getResources().getColor(R.color.white));
                totalPriceText.setTextColor(getResources().getColor(R.color.white));

                yourAssetText.setTextColor(getResources().getColor(R.color.white));
                pricePerText.setTextColor(getResources().getColor(R.color.white));
                price.setTextColor(getResources().getColor(R.color.whitee));
                total.setHintTextColor(getResources().getColor(R.color.whiteee));
                total.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                dateText.setTextColor(getResources().getColor(R.color.white));
                dollarText.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_accent));
                totalCommission.setTextColor(getResources().getColor(R.color.white));
                totalCommission.setBackground(getResources().getDrawable(R.drawable.border_accent));
                totalPriceHelpText.setTextColor(getResources().getColor(R.color.white));
                totalCommissionText.setTextColor(getResources().getColor(R.color.white));
                totalCommissionNum.setTextColor(getResources().getColor(R.color.white));

            } else {

                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                toggleContainer.setBackground(getResources().getDrawable(R.drawable.toggle_background));
                usdtSection.setBackground(getResources().getDrawable(R.drawable.input_background));
                currency.setTextColor(getResources().getColor(R.color.grayText3));
                addText.setTextColor(getResources().getColor(R.color.grayText2));
                yourAsset.setTextColor(getResources().getColor(R.color.grayText2));
                totalPriceText.setTextColor(getResources().getColor(R.color.grayText2));

                yourAssetText.setTextColor(getResources().getColor(R.color.grayText2));
                allText.setTextColor(getResources().getColor(R.color.grayText2));
                pricePerText.setTextColor(getResources().getColor(R.color.grayText2));
                price.setTextColor(getResources().getColor(R.color.grayText2));
                total.setTextColor(getResources().getColor(R.color.grayText));
                total.setHintTextColor(getResources().getColor(R.color.grayText4));
                dateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                dateText.setTextColor(getResources().getColor(R.color.grayText2));
                dollarText.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_gray));
                totalCommission.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommission.setBackground(getResources().getDrawable(R.drawable.border_gray));
                totalPriceHelpText.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommissionText.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommissionNum.setTextColor(getResources().getColor(R.color.grayText2));

            }

            closeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdittext.setText("");
                }
            });

            // beforeTextChanged empties the result list on every edit, once cryptoArrayList and
            // selectCoinAdapter exist.
            TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
                boolean mToggle = false;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Both checks must pass: the list and adapter exist only after getCoins has
                    // loaded.
                    if (cryptoArrayList != null && selectCoinAdapter != null) {
                        cryptoArrayList.clear();
                        selectCoinAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(final Editable s) {
                    if (s.length() > 0) {
                        // Search only when the query starts with an English letter or a digit
                        firstletter = String.valueOf(s.subSequence(0, 1));
                        if (firstletter.compareTo("") != 0) {
                            switch (firstletter) {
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

                                    // Debounce: each accepted key press cancels the pending search
                                    // and waits 700 ms again, so typing "btc" quickly sends a
                                    // single search for "btc".
                                    if (timer2 != null) {
                                        timer2.cancel();
                                    }
                                    timer2 = new Timer();
                                    timer2.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Activity activity = getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            activity.runOnUiThread(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    // The timer can fire after the list or adapter is
                                                    // gone; those runs do nothing.
                                                    if (cryptoArrayList == null || selectCoinAdapter == null) {
                                                        return;
                                                    }


                                                    // A one-character query shows an empty list instead
                                                    // of searching.
                                                    if (s.length() > 1) {

                                                        getSearchCoin(s.toString(), true);

                                                    } else {
                                                        cryptoArrayList.clear();
                                                        selectCoinAdapter.notifyDataSetChanged();
                                                    }

                                                }
                                            });
                                        }
                                    }, 700);
                                    break;
                                default:
                                    // Only the first character is checked. A query that starts
                                    // with anything else shows a toast and sends no search.
                                    Toast.makeText(getActivity(), R.string.typeenglish, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }
            };

            mTextEditorWatcher = fieldValidatorTextWatcher;
            searchEdittext.addTextChangedListener(mTextEditorWatcher);
            searchEdittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEdittext.setSingleLine();

            // Submission goes through three gates in order: a non-empty amount, an amount within
            // the balance, and a fetched price.
            addTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateTotal()) {
                        if (errorMax) {
                            Toasty.warning(getActivity(), Lang.t("موجودی شما کمتر از مقداریست که وارد کرده اید.", "Your balance is lower than the amount you entered.")).show();
                        } else {
                            if (canAddTrans) {
                                addTransact(ServerUrls.URL + "trading-game/trade");
                            } else {
                                Toasty.info(getActivity(), Lang.t("تا بروزرسانی قیمت صبر کنید", "Wait for the price to refresh")).show();

                            }

                        }
                    }
                }
            });
        }

        // post a new buy/sell transaction
        public void addTransact(String url) {
            // Uses the fragment's progress dialog, shown over this one while the trade is sent.
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("see 2", response.toString());
                    try {
                        JSONObject response1 = new JSONObject(response);
                        String status = response1.getString("status");
                        // Status "400" shows a not-done toast and keeps the form open. Status
                        // "200" closes the form and reloads assets. Any other status leaves the
                        // form open without a message.
                        if (status.compareTo("400") == 0) {
                            pDialog.dismiss();
                            Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();

                        } else if (status.compareTo("200") == 0) {
                            dismiss();
                            swipeRefreshLayout.setRefreshing(true);
                            getAssets(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The progress dialog is closed after every response, whatever its status.
                    pDialog.dismiss();
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    pDialog.dismiss();
                    NetworkResponse networkResponse = error.networkResponse;
                    // A server error with a readable body shows its status_text for any status
                    // code. Other failures only close the progress dialog.
                    if (error instanceof ServerError && networkResponse != null) {
                        String res;
                        try {
                            res = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");
                            pDialog.hide();
                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                            Log.d("errorre", res.toString() + " -");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

                /**
                 * Transaction parameters
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("datee", "SEND POST " + gorgDate + " -" + price.getText().toString() + " - " + total.getText().toString() + " -" + selectedCoin.getShortName());
                    params.put("tradingGameId", gameId);
                    // The price sent is the displayed text without commas, so it is the last
                    // fetched or picked price.
                    params.put("price", price.getText().toString().replace(",", ""));
                    // gorgDate is read when the request body is built, so it reflects the latest
                    // picker choice.
                    params.put("date", gorgDate);
                    params.put("coin", selectedCoin.getShortName());
                    // A buy sends the computed coin quantity, and a sell sends the typed coin
                    // amount as it is.
                    if (isBuyTransaction) {
                        params.put("amount", transAmount.replace(",", ""));
                        params.put("type", "Buy");
                    } else {
                        params.put("amount", total.getText().toString().replace(",", ""));
                        params.put("type", "Sell");
                    }
                    return checkParams(params);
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

            AppController.getInstance().addToRequestQueue(strReq);
        }
        /**
         * fetch coin list
         */
        private void getCoins() {
            // Only the first page of the ranked chart list is requested.
            String url_coinlist = ServerUrls.URL + "chart-list?sort=rank-asc&pageId=" + 1;
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_coinlist, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            if (response.toString().compareTo("[{}]") == 0) {

                            } else {
                                cryptoArrayList = new ArrayList<>();
                                progressbar.setVisibility(View.GONE);

                                try {
                                    JSONArray jsonArray = response.getJSONArray("content");
                                    // Only a response with more than 13 rows is used. The first 13
                                    // rows are read, and those whose symbol contains "usd", "ust"
                                    // or "cdt" are dropped, so 13 rows with 2 dropped show 11
                                    // coins.
                                    if (jsonArray.length() > 13) {

                                        for (int i = 0; i < 13; i++) {
                                            try {
                                                Crypto crypto = new Crypto();
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                crypto.setShortName(obj.getString("short_name"));
                                                crypto.setRank(obj.getString("rank"));
                                                crypto.setSymbol(obj.getString("symbol"));
                                                crypto.setIcon(obj.getString("image"));
                                                crypto.setName(obj.getString("name"));
                                                crypto.setPriceUsd(obj.getString("priceUsd"));
                                                // These are substring tests, so any symbol that
                                                // contains one of the three strings is dropped, not
                                                // only exact matches.
                                                if (obj.getString("symbol").contains("usd") || obj.getString("symbol").contains("ust") || crypto.getSymbol().contains("cdt")) {
                                                } else {
                                                    cryptoArrayList.add(crypto);
                                                }
                                            } catch (JSONException e) {
                                                // JSON error
                                                e.printStackTrace();
                                            }
                                        }
                                        try {
                                            // The adapter holds this list object. The search code
                                            // clears and refills the same list, so
                                            // notifyDataSetChanged is enough to show new results.
                                            selectCoinAdapter = new SelectCoinAdapter(getActivity(), cryptoArrayList, isFirst);
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                            recyclerPrice.setLayoutManager(mLayoutManager);
                                            if (!onceLoad) {
                                                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                                                        getActivity(), LinearLayoutManager.VERTICAL);
                                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                    dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.dark_devider));

                                                } else {
                                                    dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.light_devider));

                                                }
                                                recyclerPrice.addItemDecoration(dividerItemDecoration);
                                            }
                                            onceLoad = true;
                                            recyclerPrice.setAdapter(selectCoinAdapter);
                                            recyclerPrice.setNestedScrollingEnabled(false);
                                        } catch (Exception e) {

                                        }

                                    } else {

                                        // With 13 rows or fewer no adapter is created, so the
                                        // search guards stay closed and the list stays empty.
                                        lastpage =true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    // The error hides the fragment's Lottie progress; the dialog's own progressbar
                    // keeps showing.
                    progressBar.setVisibility(View.GONE);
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
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);


        }
        /**
         * search coinlist
         */
        public final void getSearchCoin(String word, boolean reset) {
            // The query is URI-encoded and at most 6 results are requested.
            String url_coinlist = ServerUrls.URL + "search?q=" + Uri.encode(word) + "&limit=" + 6;
            Log.d("url ", url_coinlist);
            progressbar.setVisibility(View.VISIBLE);
            StringRequest req = new StringRequest(Request.Method.GET, url_coinlist,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("data", response.toString());

                            // The list is cleared even when the reply does not parse, so a failed
                            // search shows nothing.
                            cryptoArrayList.clear();
                            try {
                                smallprogress.setVisibility(View.GONE);
                                closeSearch.setVisibility(View.VISIBLE);

                                progressbar.setVisibility(View.GONE);
                                JSONObject object = new JSONObject(response);
                                JSONArray jsonArray = object.getJSONArray("content");
                                // The same stablecoin filter as the coin list is applied to search
                                // results.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Crypto crypto = new Crypto();
                                    crypto.setShortName(obj.getString("short_name"));
                                    crypto.setRank(obj.getString("rank"));
                                    crypto.setSymbol(obj.getString("symbol"));
                                    crypto.setIcon(obj.getString("image"));
                                    crypto.setName(obj.getString("name"));
                                    crypto.setPriceUsd(obj.getString("priceUsd"));
                                    if (obj.getString("symbol").contains("usd") || obj.getString("symbol").contains("ust")||crypto.getSymbol().contains("cdt")) {
                                    } else {
                                        cryptoArrayList.add(crypto);
                                    }
                                }
                                selectCoinAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                smallprogress.setVisibility(View.GONE);
                                progressbar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("ss", "Error: " + error.getMessage());
                            // A failed search hides both spinners and the clear button; the list
                            // keeps whatever it had.
                            smallprogress.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);
                            closeSearch.setVisibility(View.GONE);
                        }
                    }) {

                /**
                 * Passing some request headers
                 */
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
                    Map<String, String> params = new HashMap<String, String>();
                    return checkParams(params);
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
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
         * check form validate
         */
        private boolean validateTotal() {
            // Empty or blank input and the exact text "0" are rejected. "0.0" or "00" pass and are
            // then checked only against the balance.
            if (total.getText().toString().trim().isEmpty() || total.getText().toString().compareTo("0") == 0) {
                Toasty.warning(getActivity(), Lang.t("تعداد ارز را وارد نکرده اید.", "You haven't entered an amount.")).show();

                return false;
            }
            return true;
        }

        /**
         * Asks for focus and, if the view takes it, keeps the soft keyboard visible for this
         * window.
         */
        private void requestFocus(View view) {
            if (view.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
        /**
         * fetch crypto price by date
         */
        private void getCoinPriceByDate(String date) {

            // Gets a coin's price on a past day and shows it as the trade price. canAddTrans is
            // left unchanged.
            priceProgress.setVisibility(View.VISIBLE);
            // The date is passed as the day-month-year text built by the time pickers.
            final String url_chart_by_name = "https://api.coingecko.com/api/v3/coins/" + selectedCoin.getShortName() +  "/history?date=" + date;
            Log.d("charturl", url_chart_by_name);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_chart_by_name, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            if (response.toString().compareTo("[{}]") == 0) {

                            } else {
                                try {

                                    priceProgress.setVisibility(View.GONE);
                                    // The price is taken from market_data.current_price.usd, and a
                                    // reply missing any level is only logged.
                                    double price = response.getJSONObject("market_data").getJSONObject("current_price").getDouble("usd");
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
                                    // Grouping commas are removed so the price text still parses
                                    // when the amount watcher and the trade request read it.
                                    String newPrice = df.format(price).toString().replace(",", "");

                                    AddAssetsDialog.this.price.setText(newPrice);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
        }
        
        /**
         * fetch the latest price from MEXC, falling back to LBank if it fails
         */
        private void getLastPrice() {
            priceProgress.setVisibility(View.VISIBLE);
            // Adding a transaction is blocked until a price arrives. Each source's success branch
            // sets this back to true.
            canAddTrans = false;
            fetchPriceFromMEXC();
        }

        /**
         * Try MEXC first (symbol format: SYMBOL_USDT)
         */
        private void fetchPriceFromMEXC() {
            // The symbol is upper-cased and joined with "_USDT": "btc" becomes "BTC_USDT".
            String symbol = crypto.getSymbol().toUpperCase();
            String mexcSymbol = symbol + "_USDT";
            String url_get_last_price = "https://www.mexc.com/open/api/v2/market/ticker?symbol=" + mexcSymbol;

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_get_last_price, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int code = response.getInt("code");
                                // A price counts only with code 200 and a non-empty data array;
                                // every other outcome moves on to LBank.
                                if (code == 200) {
                                    JSONArray dataArray = response.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        // The first ticker's last trade price is shown, and
                                        // canAddTrans allows submission from then on.
                                        double price = Double.parseDouble(dataArray.getJSONObject(0).getString("last"));
                                        Log.d("mexc price", price + " --");
                                        formatAndDisplayPrice(price);
                                        canAddTrans = true;
                                        priceProgress.setVisibility(View.GONE);
                                    } else {
                                        Log.d("PriceFetcher", "MEXC returned empty data array");
                                        fetchPriceFromLBank();
                                    }
                                } else {
                                    Log.d("PriceFetcher", "MEXC returned non-success code: " + code);
                                    fetchPriceFromLBank();
                                }
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "MEXC parsing error: " + e.getMessage());
                                fetchPriceFromLBank();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "MEXC error: " + error.getMessage());
                    fetchPriceFromLBank();
                }
            });
            AppController.getInstance().addToRequestQueue(req);
        }

        /**
         * Second of four price sources, tried after MEXC. A non-success result, empty data, a
         * parse error or a network error each fall through to Binance, then to CoinGecko.
         * canAddTrans turns true only once a price is shown.
         */
        private void fetchPriceFromLBank() {
            // LBank is given the symbol as stored, with "_usdt" appended: "btc" becomes
            // "btc_usdt".
            final String symbol = crypto.getSymbol() + "_usdt";
            String urlLBank = "https://api.lbank.info/v2/ticker.do?symbol=" + symbol;

            JsonObjectRequest lbankReq = new JsonObjectRequest(Request.Method.GET, urlLBank, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // result is compared as text, so a boolean true and the string
                                // "true" are both accepted.
                                if (response.getString("result").equals("true") && response.has("data")) {
                                    org.json.JSONArray dataArray = response.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        org.json.JSONObject firstItem = dataArray.getJSONObject(0);
                                        // The price is read from data[0].ticker.latest.
                                        double price = firstItem.getJSONObject("ticker").getDouble("latest");
                                        Log.d("Lbank price", price + "-");
                                        formatAndDisplayPrice(price);
                                        canAddTrans = true;
                                        priceProgress.setVisibility(View.GONE);
                                    } else {
                                        Log.d("PriceFetcher", "LBank returned empty data array");
                                        fetchPriceFromBinance();
                                    }
                                } else {
                                    Log.d("PriceFetcher", "LBank returned non-success: " + response.getString("msg"));
                                    fetchPriceFromBinance();
                                }
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "LBank parsing error: " + e.getMessage());
                                fetchPriceFromBinance();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "LBank error: " + error.getMessage());
                    // If LBank error, fallback to Binance
                    fetchPriceFromBinance();
                }
            });

            AppController.getInstance().addToRequestQueue(lbankReq);
        }

        private void fetchPriceFromBinance() {
            // Binance takes the symbol upper-cased with "USDT" appended, without a separator:
            // "btc" becomes "BTCUSDT".
            String symbol = crypto.getSymbol().toUpperCase() + "USDT";
            String urlBinance = "https://api.binance.com/api/v3/ticker/price?symbol=" + symbol;

            JsonObjectRequest binanceReq = new JsonObjectRequest(Request.Method.GET, urlBinance, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without price lands in the JSONException branch. An HTTP
                                // error, such as an unknown symbol, lands in the error listener.
                                // Both move on to CoinGecko.
                                double price = Double.parseDouble(response.getString("price"));
                                formatAndDisplayPrice(price);
                                canAddTrans = true;
                                priceProgress.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "Binance parsing error: " + e.getMessage());
                                // If Binance fails, fallback to CoinGecko
                                fetchPriceFromCoinGecko();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "Binance error: " + error.getMessage());
                    // Fallback to CoinGecko
                    fetchPriceFromCoinGecko();
                }
            });

            AppController.getInstance().addToRequestQueue(binanceReq);
        }

        private void fetchPriceFromCoinGecko() {
            // The last source looks the coin up by its id instead of its symbol and uses the last
            // point of the one-day series.
            String urlcoin = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=1";
            Log.d("lasturl", urlcoin);

            JsonObjectRequest coinreq = new JsonObjectRequest(Request.Method.GET,
                    urlcoin, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            // The last source reports failure to the user and keeps submission
                            // blocked.
                            if (response.toString().compareTo("[{}]") == 0) {
                                priceProgress.setVisibility(View.GONE);
                                canAddTrans=false;
                                Toasty.error(getActivity(), Lang.t("قیمت به روز رسانی نشد. هیچ منبعی در دسترس نیست.", "The price could not be refreshed — no source is available.")).show();
                            } else {
                                try {
                                    JSONArray array = response.getJSONArray("prices");
                                    // An empty prices array makes the index −1, which throws and
                                    // shows the "failed to parse" message.
                                    JSONArray lastPoint = array.getJSONArray(array.length() - 1);
                                    double price = lastPoint.getDouble(1);
                                    formatAndDisplayPrice(price);
                                    canAddTrans=true;
                                    priceProgress.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    priceProgress.setVisibility(View.GONE);
                                    canAddTrans=false;
                                    Toasty.error(getActivity(), Lang.t("قیمت به علت خطا در پردازش داده بروز رسانی نشد.", "The price could not be refreshed because the data failed to parse.")).show();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                    canAddTrans=false;
                    Toasty.error(getActivity(), Lang.t("قیمت به علت ارتباط ضعیف بروز رسانی نشد. لطفا دوباره امتحان کنید.", "The price could not be refreshed because the connection is poor. Please try again.")).show();
                }
            });
            AppController.getInstance().addToRequestQueue(coinreq);
        }

        // Formats the price with a precision fitting its size and shows it
        private void formatAndDisplayPrice(double price) {
            // Uses the fragment's shared df. Digits follow the price's size: 0.05 gets 4 and
            // 0.00005 gets 8. A price exactly on a band edge gets 10.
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
                df.setMaximumFractionDigits(8);
            } else if (price < 0.0001 && price > 0.000001) {
                df.setMaximumFractionDigits(9);
            } else {
                df.setMaximumFractionDigits(10);
            }
            // Java's Double.toString output does not depend on the locale, so for ordinary prices
            // the text passes through convertToEn unchanged.
            String priceString = convertToEn(price);
            // DecimalFormat follows the default locale and can print non-ASCII digits and
            // separators. Mapping them back to ASCII keeps the price text parseable by the amount
            // watcher and the trade request.
            String pri = df.format(Double.parseDouble(priceString))
                    .replace("٠", "0").replace("١", "1")
                    .replace("٢", "2").replace("٣", "3")
                    .replace("٤", "4").replace("٥", "5")
                    .replace("٦", "6").replace("٧", "7")
                    .replace("٨", "8").replace("٩", "9")
                    .replace("٫", ".").replace("۰", "0").replace("۰", "0")
                    .replace("۱", "1").replace("۲", "2")
                    .replace("۳", "3").replace("۴", "4")
                    .replace("۵", "5").replace("۶", "6")
                    .replace("۷", "7").replace("۸", "8")
                    .replace("۹", "9").replace("٫", ".")
                    .replace("٬", ",");
            this.price.setText(pri);
        }

        /**
         * Fetches the price from CoinGecko alone, using the same last point of the one-day series.
         * canAddTrans is set true as soon as any reply arrives, before it is checked or parsed.
         */
        private void getLastPrice2() {
            priceProgress.setVisibility(View.VISIBLE);
            String urlcoin = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=1";
            Log.d("lasturl", urlcoin);

            JsonObjectRequest coinreq = new JsonObjectRequest(Request.Method.GET,
                    urlcoin, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            canAddTrans = true;
                            if (response.toString().compareTo("[{}]") == 0) {
                                return;
                            } else {
                                try {
                                    priceProgress.setVisibility(View.GONE);
                                    JSONArray array = response.getJSONArray("prices");
                                    JSONArray lastPoint = array.getJSONArray(array.length() - 1);
                                    final double price = lastPoint.getDouble(1);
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
                                    String t = convertToEn(price);
                                    String pri = df.format(Double.parseDouble(t))
                                            .replace("٠", "0").replace("١", "1")
                                            .replace("٢", "2").replace("٣", "3")
                                            .replace("٤", "4").replace("٥", "5")
                                            .replace("٦", "6").replace("٧", "7")
                                            .replace("٨", "8").replace("٩", "9")
                                            .replace("٫", ".").replace("۰", "0").replace("۰", "0")
                                            .replace("۱", "1").replace("۲", "2")
                                            .replace("۳", "3").replace("۴", "4")
                                            .replace("۵", "5").replace("۶", "6")
                                            .replace("۷", "7").replace("۸", "8")
                                            .replace("۹", "9").replace("٫", ".")
                                            .replace("٬", ",");
                                    AddAssetsDialog.this.price.setText(pri);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                    canAddTrans=false;
                    Toasty.error(getActivity(), Lang.t("قیمت به علت ارتباط ضعیف بروز رسانی نشد. لطفا دوباره امتحان کنید.", "The price could not be refreshed because the connection is poor. Please try again.")).show();
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(coinreq);
        }

        /**
         * Turns the double into text and maps Arabic-Indic digits to ASCII. "/" and the Arabic
         * decimal mark become commas.
         */
        public String convertToEn(double value) {
            return (value + "").replaceAll("١", "1").replaceAll("٢", "2").replaceAll("٣", "3")
                    .replaceAll("٤", "4").replaceAll("٥", "5").replaceAll("٦", "6").replaceAll("٧", "7")
                    .replaceAll("٨", "8").replaceAll("٩", "9").replaceAll("٠", "0")
                    .replaceAll("/", ",").replaceAll("٫", ",");
        }

        /**
         * Time picker dialog for a given day. OK closes the dialog, stores the chosen time in
         * gorgDate and dateText, and requests that day's price.
         */
        public class TimeDialog extends Dialog {
            public Activity c;
            public Dialog d;
            int mPersianYear, mPersianMonth,
                    mPersianDay;
            TimePicker mTimePicker;


            Button cancel, ok;
            CardView cardId;
            private TextView title, minprice;

            public TimeDialog(Activity c, int mPersianYear, int mPersianMonth, int mPersianDay) {
                super(c);
                this.c = c;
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
                // These assign the fragment's fatype and pDialog. Opening this dialog therefore
                // replaces the progress dialog that addTransact shows.
                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
                pDialog = new ProgressDialog(c);
                try {
                    // Finds the platform's minute spinner by resource name. If the lookup fails,
                    // the exception is logged and the picker keeps its normal minutes.
                    NumberPicker minute = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id",
                            "android"));
                    minute.setMinValue(0);//from array first value
                    minute.setMaxValue(5); //to array last value

                    List<String> a_lis = new ArrayList<>();
                    // Six labels, 00 through 50 in steps of 10, one for each spinner value from 0
                    // to 5.
                    for (int i = 0; i < 60; i = i + 10) {
                        a_lis.add(String.format("%02d", i));
                    }

                    //set display value (should be 6 values between 0 - 5
                    minute.setDisplayedValues(a_lis.toArray(new String[a_lis.size()]));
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
                        dismiss();
                        // In Persian the stored day is Jalali and is converted to Gregorian for
                        // gorgDate, while dateText shows the Jalali numbers. Other languages use
                        // the numbers as given for both.
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            timeStampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date currentTimestamp = Calendar.getInstance().getTime();
                            PersianDate persianDate = new PersianDate(currentTimestamp);
                            int[] gregorian = persianDate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);
                            int minute = mTimePicker.getCurrentMinute();
                            if (minute < 10) {
                                gorgDate = (gregorian[0]) + "-" + (gregorian[1]) + "-" + (gregorian[2]) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute());
                            } else {
                                gorgDate = (gregorian[0]) + "-" + (gregorian[1]) + "-" + (gregorian[2]) + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":" + minute);

                            }
                            // The history request takes day-month-year order, so the Gregorian
                            // parts are reversed.
                            getCoinPriceByDate((gregorian[2]) + "-" + (gregorian[1]) + "-" + (gregorian[0]));

                        } else {
                            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            Date currentTimestamp = Calendar.getInstance().getTime();
                            timeStampFormat.format(currentTimestamp);

                            int minute = mTimePicker.getCurrentMinute();
                            if (minute < 10) {
                                gorgDate = (mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute());
                            } else {
                                gorgDate = (mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":" + minute;
                                dateText.setText((mPersianYear) + "-" + (mPersianMonth) + "-" + (mPersianDay) + " " + mTimePicker.getCurrentHour() + ":" + minute);

                            }

                            getCoinPriceByDate((mPersianDay) + "-" + (mPersianMonth) + "-" + (mPersianYear));

                        }
                    }
                });
            }
        }

        /**
         * Lists coins for the picker, upper-casing names and symbols and loading icons with Glide.
         * A row tap selects a coin only when its rank is inside the league limit.
         */
        public class SelectCoinAdapter extends RecyclerView.Adapter<SelectCoinAdapter.MyViewHolder> {

            ArrayList<Crypto> navDrawerItems;
            boolean finishing = false;
            private Activity mContext;
            ImageLoader imageLoader;
            boolean isFirst;
            String isimage;
            /**
             * Holds the view inflated last; every holder keeps its own reference anyway.
             */
            View itemView;
            int size = 0;

            public class MyViewHolder extends RecyclerView.ViewHolder {
                ImageView icon;
                TextView name, symbol;
                RelativeLayout rowLayout;


                public MyViewHolder(View view) {
                    super(view);
                    rowLayout = view.findViewById(R.id.rowLayout);
                    symbol = view.findViewById(R.id.symbol);
                    name = view.findViewById(R.id.name);
                    icon = view.findViewById(R.id.icon);

                }
            }

            public SelectCoinAdapter(Activity mContext, ArrayList<Crypto> navDrawerItems, boolean isFirst) {
                this.mContext = mContext;
                this.navDrawerItems = navDrawerItems;
                this.isFirst = isFirst;

            }

            @Override
            public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.selectcoin_item, parent, false);
                return new MyViewHolder(itemView);
            }

            @Override
            public void onBindViewHolder(final MyViewHolder holder, final int position) {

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

                // The gray icon shows while loading and on failure. Results are cached on disk,
                // and a 0.7-size thumbnail loads first.
                RequestOptions requestOptions = new RequestOptions();
                requestOptions = requestOptions
                        .centerCrop()
                        .placeholder(R.drawable.grayicon)
                        .error(R.drawable.grayicon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(com.bumptech.glide.Priority.HIGH)
                ;

                Glide.with(mContext).load(navDrawerItems.get(position).getIcon())
                        .thumbnail(0.7f)
                        .apply(requestOptions.dontTransform())
                        .into(holder.icon);


                // icon size follows the screen width, smaller on tablets
                if (((AppController) mContext.getApplicationContext()).getIsTablet(mContext)) {
                    holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.05);
                    holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.05);
                } else {
                    holder.icon.getLayoutParams().width = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
                    holder.icon.getLayoutParams().height = (int) (((AppController) mContext.getApplicationContext()).getScreenWidth() * 0.08);
                }


                holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only coins ranked strictly below the league's maximum can be picked:
                        // with a maximum of 100, rank 99 opens the form and rank 100 shows the
                        // warning.
                        if (Integer.parseInt(navDrawerItems.get(position).getRank()) < AppController.getInstance().getPrefManger().getMaxRankInLeague()) {
                            // Both fields are set because the price fetch reads crypto while the
                            // form and trade request read selectedCoin.
                            selectedCoin = navDrawerItems.get(position);
                            crypto = navDrawerItems.get(position);
                            first.setVisibility(View.GONE);
                            second.setVisibility(View.VISIBLE);

                            // The fetch blocks submission until a price arrives. The stored price
                            // shown below is replaced when the reply comes in.
                            getLastPrice();

                            // df2 and the input filter are set for the tapped coin's price, with
                            // the same bands as in onCreate.
                            df2 = new DecimalFormat();
                            df2.setRoundingMode(RoundingMode.DOWN);
                            try {
                                double val = Double.parseDouble(selectedCoin.getPriceUsd());
                                if (val > 10000) {
                                    df2.setMaximumFractionDigits(6);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 6)});
                                } else if (val < 10000 && val > 1000) {
                                    df2.setMaximumFractionDigits(5);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 5)});
                                } else if (val < 1000 && val > 100) {
                                    df2.setMaximumFractionDigits(4);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 4)});
                                } else if (val < 100 && val > 5) {
                                    df2.setMaximumFractionDigits(4);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 3)});
                                } else if (val < 5 && val > 1) {
                                    df2.setMaximumFractionDigits(3);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(7, 2)});
                                } else {
                                    df2.setMaximumFractionDigits(2);
                                    total.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
                                }
                            } catch (Exception e) {
                                df2.setMaximumFractionDigits(3);
                            }

                            // Balances are read again from the last assets list for the tapped
                            // coin. A coin the user does not hold keeps the previous coinAmount.
                            for (int i = 0; i < assetsArrayList.size(); i++) {
                                if (assetsArrayList.get(i).getSymbol().compareTo("usdt") == 0) {
                                    usdtCoinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                                }
                                if (assetsArrayList.get(i).getSymbol().compareTo(selectedCoin.getSymbol()) == 0) {
                                    coinAmount = assetsArrayList.get(i).getTotalAmountCoin();
                                }
                            }

                            if (usdtCoinAmount.compareTo("") != 0) {
                                currentAmount = Double.parseDouble(usdtCoinAmount);
                                yourAsset.setText("$" + usdtCoinAmount);

                            }

                            addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
                            price.setText(selectedCoin.getPriceUsd());
                        } else {
                            AppController.getInstance().getPrefManger().getMaxRankInLeague();
                            String message = Lang.t("رتبه ارز انتخابی شما بالاتر از ", "The coin you picked ranks above ") + AppController.getInstance().getPrefManger().getMaxRankInLeague() + Lang.t(" است.این مسابقه برای ", ". This contest covers the top ") + AppController.getInstance().getPrefManger().getMaxRankInLeague() + Lang.t(" ارز اول می باشد.", " coins.");
                            Toasty.warning(getActivity(), message).show();
                        }
                    }
                });


            }


            @Override
            public int getItemCount() {
                return navDrawerItems.size();
            }
        }


        /**
         * Time picker whose minute spinner moves in 10-minute steps. The spinner holds an index
         * from 0 to 5, and the code multiplies it by 10 wherever minutes are needed.
         */
        public class CustomTimePickerDialog extends TimePickerDialog {
            private static final int TIME_PICKER_INTERVAL = 10;
            private final OnTimeSetListener mTimeSetListener;
            private TimePicker mTimePicker;

            int mPersianYear;
            int mPersianMonth;
            int mPersianDay;

            public CustomTimePickerDialog(Context context, OnTimeSetListener listener,
                              int hour, int minute, boolean is24HourView, int persianYear, int persianMonth,
                              int persianDay) {
                // The initial minute is turned into a spinner index: 37 becomes 3, shown as "30".
                // super gets a null listener, and onClick below handles the buttons.
                super(context, TimePickerDialog.THEME_HOLO_LIGHT, null, hour, minute / TIME_PICKER_INTERVAL,
                        is24HourView);
                mTimeSetListener = listener;
                mPersianYear = persianYear;
                mPersianMonth = persianMonth;
                mPersianDay = persianDay;
            }

            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();

                try {
                    // The picker and its minute spinner are found through platform resource ids by
                    // reflection. If either is missing, the exception is logged and the picker
                    // keeps single minutes.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");

                    mTimePicker = (TimePicker) findViewById(classForid.getField(
                            "timePicker").getInt(null));
                    Field field = classForid.getField("minute");
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker
                            .findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues
                            .toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case BUTTON_NEGATIVE:
                        cancel();
                        break;
                    case BUTTON_POSITIVE:
                        // A positive tap only acts when a listener was passed in; the listener
                        // itself is never called.
                        if (mTimeSetListener != null) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd' 'HH:mm");
                                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                                java.util.Date date = Calendar.getInstance().getTime();

                                PersianDate pdate = new PersianDate(date);
                                PersianDateFormat pdformater1 = new PersianDateFormat(
                                        "j-m-Y "
                                                + mTimePicker.getCurrentHour() + ":"
                                                + mTimePicker.getCurrentMinute());

                                int[] g = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                                // Only index 0 gives a value below 10, and it is written as ":00".
                                // Index 3 writes ":30".
                                if (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL < 10) {
                                    gorgDate = g[0] + "-" + g[1] + "-" + g[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = g[0] + "-" + g[1] + "-" + g[2] + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL));
                                }
                                // The price request uses day-month-year order of the Gregorian
                                // date.
                                getCoinPriceByDate(g[2] + "-" + g[1] + "-" + g[0]);
                            } else {

                                java.util.Date date = Calendar.getInstance().getTime();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd' 'HH:mm");
                                String datetime = simpleDateFormat.format(date);

                                if (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL < 10) {
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                } else {
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL));
                                }
                                getCoinPriceByDate(mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                            }
                        }
                        break;
                }
            }

            @Override
            public void updateTime(int hourOfDay, int minuteOfHour) {
                mTimePicker.setCurrentHour(hourOfDay);
                // Minutes are stored as a spinner index: 45 sets index 4.
                mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
            }
        }

        /**
         * Validates the total field after each edit, so an empty or "0" amount shows the warning
         * as soon as it is typed.
         */
        private class MyTextWatcher implements TextWatcher {

            private View view;

            private MyTextWatcher(View view) {
                this.view = view;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                switch (view.getId()) {
                    case R.id.total: {
                        validateTotal();
                        break;
                    }

                }
            }
        }
    }
}
