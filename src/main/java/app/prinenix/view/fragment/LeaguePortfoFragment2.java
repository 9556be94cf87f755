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

public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ImageView toolbarBack, rankImg, profitImg;
    View view;
    TextView nameText, leagueEndText, dayChart, weekChart, allChart, yourRankText, yourProfitText, priceText, pieText, lineText, assetsLayoutText, changeText,
            progressText, emptyText, daysDollar, totalBenefit, benefitToman, yourRank, currentText, currentValue, benefitText, yourCurrencyText, allPercent;
    RecyclerView recyclerView, recyclerAssets;
    private int pastVisiblesItems;
    Configuration newConfig;
    ProgressBar chartProgress;
    boolean loadingMore, lastpage, isDayChart, isWeekChart, isAllChart;
    ArrayList<Crypto> cryptoArrayList, assetsArrayList;
    ConnectionDetector cd;
    /**
     * This is a boxed Boolean that starts as false, so it can be unboxed safely. Setting it to
     * null would make any unboxing throw a NullPointerException.
     */
    Boolean isInternetPresent = false;
    TextView noNetTxt, toolbarTitle, toolbarHelpText;
    Button retry, downloads;
    /**
     * Static fields belong to the class, so every instance of this fragment shares one value that
     * stays reachable beyond any single instance.
     */
    public static Fragment fragment;
    private String contentImage = "", tag = "", contentTitle = "", contentId;
    private Date date;
    private JSONObject obj;
    private Date previousDate;
    /**
     * This is static, so a change made by one instance is seen by all others.
     */
    public static int pageNum = 4;
    GridLayoutManager mLayoutManager;
    private int visibleItemCount, totalItemCount;
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LineChart mChart;
    PieChart pieChart;
    LinearLayout mainLayout, pieLayout, lineLayout, changeLayout, priceLayout, assetsLayout, helpPortfo, benefitValueLayout, addusdt, contentLayout;
    CardView cardImage, cardRegister, cardWithdraw, cardLogout, cardHelp, cardChart, cardCurrency, cardRank, cardProfit, cardSignup, cardEnd, cardBalance, cardLine,
            cardPie, cardAssets, cardEmpty, addAssets, addAssets1;
    /**
     * DecimalFormat, like the SimpleDateFormat below, is not thread-safe, so use each instance
     * from a single thread only.
     */
    DecimalFormat df, df2;
    public double commission;
    private double totalUsd;
    public int commission24hGem = 0, commission3dGem = 0, addusdGem = 0, deleteGem = 0;
    public String commission24hTitle, commission3dTitle, addusdTitle, deleteTitle;
    public int totalExtraUsd = 0;
    public double num = 0;
    public int totalDeletes = 0;
    ImageView closeSearch, currencyImg, gemImage;
    /**
     * These collections are created with the object, so they are never null at first. The list
     * fields with no initializer stay null until they are assigned.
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
    ArrayList<Crypto> tradesArraylist = new ArrayList<>();
    Resources res;
    Typeface type, fatype;
    RelativeLayout container, header_fixed;
    private Typeface typefa;
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<Double> allCoinPriceList = new ArrayList<>();
    private boolean isReduceActive;
    /**
     * Amounts are kept as strings that start at "0" and must be parsed before any arithmetic.
     */
    private String coinAmount = "0";
    private String usdtAmount = "0";
    private ArrayList<Float> priceList = new ArrayList<>();
    Double[][] doubles;
    ArrayList<String> assetsCoinList;
    private double amount = 0.0, firstamount = 0.0, lastamount = 0.0;
    /**
     * This is static and starts as false, and any instance can read or change it.
     */
    public static boolean resumeData;
    private String gameId = "", usdtCoinAmount = "0";
    private boolean isLeagueFinished = false, canAddTrans = false;
    private boolean isPie, isLine, isLoadingChart = false;
    private boolean errorMax, isLogin, isSizeGet, isSizeGet365, isUserRegister;
    Locale locale;
    TextView chartText, update;
    PortfoAssetsAdapter portfoAssetsAdapter;
    private int getingData = 0;
    int pageId = 1;


    /**
     * Android recreates fragments through this public no-argument constructor after a
     * configuration change or process restart, so it must stay public and take no parameters.
     */
    public LeaguePortfoFragment2() {

    }

}
