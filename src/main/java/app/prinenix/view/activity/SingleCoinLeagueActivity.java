/*
 * Shows one coin's position inside a trading-league game and lets the player trade that coin.
 * onCreate reads the coin and the game settings from the launching intent, fills the summary card
 * (profit, current value, average buy price, buy and sell totals), then loads the coin's league
 * trades page by page into a RecyclerView as the list scrolls. AddAssetsDialog, opened from the
 * toolbar or from the buy and sell cards, fetches a live price through a chain of price sources,
 * checks the typed amount against the balance, and posts the trade. DeleteDialog and
 * ReduceCommissionDialog post a trade reset and a paid fee reduction. Each successful post sets
 * LeaguePortfoFragment.resumeData and finishes this screen.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DecimalDigitsInputFilter;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoTransactionAdapter;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.NotEnoughGemDialog;
import app.prinenix.view.fragment.LeagueHomeFragment;
import app.prinenix.view.fragment.LeaguePortfoFragment;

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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import es.dmoral.toasty.Toasty;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Holds the state that the nested dialogs read and write directly: the coin in crypto, the game
 * settings taken from the extras, the canAddTrans and errorMax flags, the progress dialog, and the
 * number formats df and df2. AddAssetsDialog and its nested dialogs are inner classes, so they
 * reach these fields without any parameters. DeleteDialog is static and works only with the
 * Activity and id passed to its constructor.
 */
public class SingleCoinLeagueActivity extends AppCompatActivity {

    //toolbar
    private Toolbar mToolbar;
    TextView toolbarTitle;
    TextView toolbarHelpText;
    CardView cardBalance, cardHelp, cardImage;
    ImageView toolbarBack,toolbarAddTrans,toolbarDelete;

    /**
     * Created in onCreate and shown by AddAssetsDialog.addTransact while a trade is being posted.
     * TimeDialog.onCreate also assigns a new ProgressDialog to this same field, because TimeDialog
     * declares no field of that name.
     */
    private ProgressDialog pDialog;
    private CustomProgressDialog customProgressDialog;
    private AddAssetsDialog addAssetsDialog;
    /**
     * df is created in onCreate and is reused by every price display in the dialog, which resets
     * its maximum fraction digits before each format. df2 is created anew each time an
     * AddAssetsDialog builds its views. It uses RoundingMode.DOWN and formats the computed trade
     * amount.
     */
    DecimalFormat df2, df;
    String transAmount;
    private Typeface typefa;
    /**
     * The coin this screen is about, read from the "item" extra. onCreate, every price lookup and
     * the trade dialog dereference it without a null check, so the launching intent must supply
     * it.
     */
    public Crypto crypto;
    ArrayList<Crypto> cryptoArrayList;
    Configuration newConfig;
    Resources res;
    Locale locale;
    private int assetSize;
    Typeface type, numtype, fatype;
    /**
     * Read once in onCreate from ConnectionDetector. No code in this class reads it again or
     * refreshes it.
     */
    Boolean isInternetPresent = false;
    public static Fragment fragment;
    ConnectionDetector cd;
    /**
     * Set by the amount watcher whenever the typed amount goes above currentAmount, and cleared
     * when it fits. The submit button checks it before posting, so its value reflects the last
     * edit that parsed.
     */
    private boolean errorMax;
    //views
    RelativeLayout content, container;
    LinearLayout contentLayout;
    LottieAnimationView progressBar;
    LinearLayout mainLayout;
    String viewurl;
    private LinearLayout nonet;
    ImageView icon,closeSearch,gemImage;
    TextView noNetTxt,name,totalBenefit,benefitToman,buysText,allPercent,sellsText,
            avgText,buys,sells,avg,transactionText,cryptoValue,currentText,
            currentValue,currentValueToman,currentPercent,totalProfit,infotext;
    CardView addAssets,addSellAssets;
    private String contentId;
    private String id;
    private  String contentImage = "",tag = "";
    private String contentTitle = "";
    Button downloads;
    RecyclerView recyclerAssets, recyclerView;
    LinearLayout infoLayout;
    Button retry;
    /**
     * Fee rate as a fraction, from the "commission" extra. For example, 0.002 is shown as "0.2%"
     * in the dialog, and the fee preview multiplies the amount by this rate.
     */
    private double commission;
    GridLayoutManager mLayoutManager;
    /**
     * Stays false until one of the price sources has written a live price, and getLastPrice sets
     * it back to false at each lookup. The submit button will not post while it is false. It also
     * decides whether the submit background is green or red, or gray.
     */
    private boolean canAddTrans = false;
    LinearLayout benefitValueLayout;
    private String gameId;
    private String deleteTitle;
    /**
     * Passed unchanged to PortfoTransactionAdapter, together with deleteTitle, gameId,
     * totalDeletes, the coin amount and usdAmount.
     */
    private int deleteGem;
    private int totalDeletes;
    /**
     * USD balance text from the "usd" extra. The dialog parses it with Double.parseDouble and no
     * guard, so it must be a plain number string. It becomes the upper limit for buy orders.
     */
    private String usdAmount;
    /**
     * Gem prices of the two fee-reduction options. The reduce dialog compares the user's gem count
     * with these before it posts.
     */
    private int commission24Gem;
    private String commission24hTitle;
    private String commission3dTitle;
    private int commission3dGem;
    /**
     * When this is true, both reduce buttons only show a warning and post nothing.
     */
    private boolean isReduceActive;
    /**
     * Created when the first page arrives and appended to by each later page. The adapter is built
     * around this same list object, so notifyDataSetChanged is enough to show rows added later.
     */
    private ArrayList<Crypto> transactionArrayList;
    private PortfoTransactionAdapter portfoTransAdapter;
    public static int pageNum = 4 ;
    private ProgressBar progressbar;
    private String enDate;
    private ProgressBar smallprogress;
    private ArrayList<BannerModel> bannerList;
    private int totalItemCount;
    private  int pastVisiblesItems;
    private int visibleItemCount;
    /**
     * How close to the end the last visible row must be before the next page loads. With a value
     * of 1, a list of 20 rows asks for more once row index 19 is visible, because 20 <= 19 + 1.
     */
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * Page number sent as pageId. The scroll listener raises it before each request, and a failed
     * or malformed later page lowers it again, so the next scroll asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Stops page requests from overlapping. It is set before a later page is requested and cleared
     * when that page succeeds or fails.
     */
    boolean loadingMore = false;
    /**
     * Set once a page comes back with an empty rows array. After that the scroll listener requests
     * no more pages.
     */
    boolean lastpage = false; private int getingData = 0;
    private ArrayList<BannerModel> imageList;
    private JSONObject obj;
    private boolean isLogin ;

    @Override
    protected void onStart() {

        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Persian language setting picks the league layout, and any other language picks the
        // English portfolio layout. Both layouts must therefore define every view id looked up
        // below.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_singlecoinleague);
        }else {
            setContentView(R.layout.activity_singlecoinportfo_en);

        }
        cd = new ConnectionDetector(getApplicationContext());
        // Check if Internet present
        isInternetPresent = cd.isConnectingToInternet();
        // Each extra is read only when present. A missing extra leaves its field at the Java
        // default: 0, false or null. The "item" Crypto is the one extra the rest of onCreate
        // cannot run without.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.get("item") != null) {
                crypto = (Crypto) getIntent().getSerializableExtra("item");
            }
            if (extras.get("size") != null) {
                assetSize = extras.getInt("size");
            }
            if (extras.get("usd") != null) {
                usdAmount  = extras.getString("usd");
            }
            if (extras.get("gameId") != null) {
                gameId  = extras.getString("gameId");
            }
            if (extras.get("deleteTitle") != null) {
                deleteTitle  = extras.getString("deleteTitle");
            }
            if (extras.get("deleteGem") != null) {
                deleteGem  = extras.getInt("deleteGem");
            }
            if (extras.get("totalDeletes") != null) {
                totalDeletes  = extras.getInt("totalDeletes");
            }
            if (extras.get("commission") != null) {
                commission  = extras.getDouble("commission");
            }
            if (extras.get("commission24hTitle") != null) {
                commission24hTitle  = extras.getString("commission24hTitle");
            }
            if (extras.get("commission3dTitle") != null) {
                commission3dTitle  = extras.getString("commission3dTitle");
            }
            if (extras.get("commission24Gem") != null) {
                commission24Gem  = extras.getInt("commission24Gem");
            }
            if (extras.get("commission3dGem") != null) {
                commission3dGem  = extras.getInt("commission3dGem");
            }
            if (extras.get("isReduceActive") != null) {
                isReduceActive  = extras.getBoolean("isReduceActive");
            }

        }
        // Read once here. The request headers in getTransaction read the login state again on each
        // request rather than using this field.
        isLogin = AppController.getInstance().getPrefManger().getLogin();

        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        //toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarHelpText=(TextView) mToolbar.findViewById(R.id.toolbarhelpText);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarAddTrans = (ImageView) mToolbar.findViewById(R.id.toolbar_add_trans);
        toolbarDelete = (ImageView) mToolbar.findViewById(R.id.toolbar_delete_trans);
        // On this screen the add-trade icon is always shown and the delete icon is always hidden.
        toolbarAddTrans.setVisibility(View.VISIBLE);
        toolbarDelete.setVisibility(View.GONE);
        // Records an analytics event tagged with the market, then opens the trade dialog in its
        // default buy mode. Both trade cards below send the same event before opening their
        // dialog.
        toolbarAddTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTraceEvent event1 = new AdTraceEvent("d8r85g");
                event1.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event1);
                 AddAssetsDialog cdd = new AddAssetsDialog(SingleCoinLeagueActivity.this, true);
                 cdd.show();
            }
        });
        CardView cardtoolbarhelp = (CardView) mToolbar.findViewById(R.id.card_toolbarhelp);

        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        //Lottie
        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        currentValue = (TextView) findViewById(R.id.currentValue);
        currentValueToman = (TextView) findViewById(R.id.currentValueToman);
        infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        addAssets = (CardView) findViewById(R.id.addAssets);
        addSellAssets = (CardView) findViewById(R.id.addSellAssets);
        infotext = (TextView) findViewById(R.id.infotext);
        icon = (ImageView) findViewById(R.id.icon);
        name = (TextView) findViewById(R.id.name);
        totalBenefit = (TextView) findViewById(R.id.totalBenefit);
        allPercent = (TextView) findViewById(R.id.allPercent);
        benefitToman = (TextView) findViewById(R.id.benefitToman);
        avgText = (TextView) findViewById(R.id.avgText);
        buysText = (TextView) findViewById(R.id.buysText);
        sellsText = (TextView) findViewById(R.id.sellsText);
        buys = (TextView) findViewById(R.id.buys);
        sells = (TextView) findViewById(R.id.sells);
        avg = (TextView) findViewById(R.id.avg);
        transactionText = (TextView) findViewById(R.id.transactionText);
        benefitValueLayout = (LinearLayout) findViewById(R.id.benefitValueLayout);
        recyclerAssets = (RecyclerView) findViewById(R.id.recycler_assets);
        cryptoValue = (TextView) findViewById(R.id.cryptoValue);
        cardBalance = (CardView) findViewById(R.id.cardBalance);
        currentText = (TextView) findViewById(R.id.currentText);

        df = new DecimalFormat();
        pDialog = new ProgressDialog(this);
        numtype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/goodNumBold.ttf");

        //change font
        try {
            fatype = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
            Typeface dinBold = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
            Typeface dinMedium = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
            Typeface isansBold = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");

            currentValue.setTypeface(dinBold);
            cryptoValue.setTypeface(dinBold);
            totalBenefit.setTypeface(dinBold);
            allPercent.setTypeface(isansBold);
            benefitToman.setTypeface(isansBold);
            infotext.setTypeface(isansBold);
            currentValueToman.setTypeface(isansBold);
            name.setTypeface(dinMedium);
            sells.setTypeface(dinBold);
            buys.setTypeface(dinBold);
            avg.setTypeface(dinBold);

        } catch (Exception ignored) {
        }

        // Closes this screen only. Nothing is flagged for reload, unlike the successful posts in
        // the dialogs.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Theme colors are chosen once here from the dark-mode preference. Nothing else in this
        // class applies them again, so a change of preference shows only on a newly created
        // screen.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            cardBalance.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            toolbarHelpText.setTextColor(getResources().getColor(R.color.whitee));
            buysText.setTextColor(getResources().getColor(R.color.whitee));
            sellsText.setTextColor(getResources().getColor(R.color.whitee));
            avgText.setTextColor(getResources().getColor(R.color.whitee));
            avg.setTextColor(getResources().getColor(R.color.white));
            buys.setTextColor(getResources().getColor(R.color.white));
            sells.setTextColor(getResources().getColor(R.color.white));
            name.setTextColor(getResources().getColor(R.color.white));
            cryptoValue.setTextColor(getResources().getColor(R.color.white));
            currentValue.setTextColor(getResources().getColor(R.color.white));
            currentValueToman.setTextColor(getResources().getColor(R.color.white));
            currentText.setTextColor(getResources().getColor(R.color.white));
            transactionText.setTextColor(getResources().getColor(R.color.white));
            transactionText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            mainLayout.setBackgroundColor(getResources().getColor(R.color.white));
            cardBalance.setCardBackgroundColor(getResources().getColor(R.color.whitee));
            toolbarHelpText.setTextColor(getResources().getColor(R.color.grayText));
            buysText.setTextColor(getResources().getColor(R.color.grayText2));
            sellsText.setTextColor(getResources().getColor(R.color.grayText2));
            avgText.setTextColor(getResources().getColor(R.color.grayText2));
            avg.setTextColor(getResources().getColor(R.color.grayText2));
            buys.setTextColor(getResources().getColor(R.color.grayText2));
            sells.setTextColor(getResources().getColor(R.color.grayText2));
            name.setTextColor(getResources().getColor(R.color.grayText2));
            cryptoValue.setTextColor(getResources().getColor(R.color.grayText2));
            currentValue.setTextColor(getResources().getColor(R.color.grayText2));
            currentValueToman.setTextColor(getResources().getColor(R.color.grayText2));
            currentText.setTextColor(getResources().getColor(R.color.grayText2));
            transactionText.setTextColor(getResources().getColor(R.color.grayText2));
            transactionText.setTextColor(getResources().getColor(R.color.grayText2));
            transactionText.setBackgroundColor(getResources().getColor(R.color.whitee));
        }
        // The holdings line combines the coin amount text with the upper-cased symbol, for example
        // "0.5 BTC".
        name.setText(crypto.getName());

        cryptoValue.setText(crypto.getTotalAmountCoin()+" "+crypto.getSymbol().toUpperCase());


        // Loads the coin icon with a gray image as both placeholder and error fallback, and caches
        // all variants on disk. The request is tied to the application context rather than to this
        // activity.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions
                .centerCrop()
                .placeholder(R.drawable.grayicon)
                .error(R.drawable.grayicon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontTransform();
        Glide.with(getApplicationContext())
                .load(crypto.getIcon())

                .thumbnail(0.7f)
                .apply(requestOptions)
                .into(icon);

        // Sets the icon to 8.5% of the screen width in both directions. On a screen 1080 pixels
        // wide that is (int) 91.8, which is 91 pixels.
        icon.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.085);
        icon.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.085);

        // format allows at most two decimals, for dollar and percent values. formatCoin starts
        // with DecimalFormat's default digits and is narrowed later to suit the average price.
        DecimalFormat format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        DecimalFormat formatCoin = new DecimalFormat();

        // The server can send the text "null" for the benefit fields, so they are compared as
        // strings before parsing. A benefit above zero gets the green card and a "+" sign. Zero or
        // below gets the red card. The percent is shown as an absolute value followed by profit or
        // loss, so a percent of "-3.2" reads "3.2% loss".
        if (crypto.getBenefit().compareTo("null") != 0) {
            double bnft = Double.parseDouble(crypto.getBenefit());
            double bnftParsent = 0;
            if (crypto.getBenefitPercent().compareTo("null") != 0) {
                bnftParsent = Math.abs(Double.parseDouble(crypto.getBenefitPercent()));
            }
            Typeface Dana = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNumBold.ttf");

            benefitToman.setTypeface(Dana);

            // Only Persian shows the profit in toman: the benefit times the stored dollar price,
            // so 25.5 × 60000 = 1530000. For other languages that line is hidden.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                if (bnft > 0) {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_green);
                    totalBenefit.setText("$" + format.format(bnft));
                    allPercent.setTextColor(getResources().getColor(R.color.darkgreen));
                    benefitToman.setTextColor(getResources().getColor(R.color.darkgreen));
                    allPercent.setText("+" + format.format(bnftParsent) + Lang.t("% سود", "% profit"));
                    benefitToman.setText(formatCoin.format(bnft * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                } else {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                    totalBenefit.setText("$" + format.format(bnft));
                    allPercent.setTextColor(getResources().getColor(R.color.goodred));
                    benefitToman.setTextColor(getResources().getColor(R.color.goodred));
                    allPercent.setText(format.format(bnftParsent) + Lang.t("% ضرر", "% loss"));
                    benefitToman.setText(formatCoin.format(bnft * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                }
            } else {
                benefitToman.setVisibility(View.GONE);
                if (bnft > 0) {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_green);
                    totalBenefit.setText("$" + format.format(bnft));
                    allPercent.setTextColor(getResources().getColor(R.color.darkgreen));
                    allPercent.setText("+" + format.format(bnftParsent) + "% Profit");
                } else {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                    totalBenefit.setText("$" + format.format(bnft));
                    allPercent.setTextColor(getResources().getColor(R.color.goodred));
                    allPercent.setText(format.format(bnftParsent) + "% Loss");
                }
            }
        } else {
            // With no benefit value, only the dollar field gets a placeholder. The percent and
            // toman fields keep whatever text the layout gives them.
            totalBenefit.setText("---");

        }
        Typeface Dana = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNumBold.ttf");
        currentValueToman.setTypeface(Dana);
        // The current value is shown in dollars and converted to toman with the same stored dollar
        // price. A value of "null" leaves both fields untouched.
        if (crypto.getCurrentValueUsd().compareTo("null") != 0) {


            double currentusd = Double.parseDouble(crypto.getCurrentValueUsd());


            currentValue.setText("$" + format.format(currentusd));

            double currentToman = currentusd * AppController.getInstance().getPrefManger().getDollarPrice();
            currentValueToman.setText(format.format(currentToman) + Lang.t(" تومان", " IRT"));
        }




        // The three values are parsed first and shown only afterwards. If any parse fails, the
        // catch skips all three setText calls, including those for values that did parse.
        double avgusd = 0;
        double sumbuusUsd = 0;
        double sumsellsUsd = 0;
        try {
            avgusd = Double.parseDouble(crypto.getAvgPriceUsd());
            sumbuusUsd = Double.parseDouble(crypto.getSumBuysUsd());
            sumsellsUsd = Double.parseDouble(crypto.getSumSellsUsd());


            // The number of decimals depends on the size of the average price, so low-priced coins
            // keep their significant digits. For example, 0.05 falls in the 0.01–1 band and gets 4
            // digits. Values exactly on a band edge (1.0, 0.01, 0.001 …) fall through to the final
            // branch and get 9 digits, as do values of zero or below.
            if (avgusd > 1.0) {
                formatCoin.setMaximumFractionDigits(3);
            } else if (avgusd < 1 && avgusd > 0.01) {
                formatCoin.setMaximumFractionDigits(4);
            } else if (avgusd < 0.01 && avgusd > 0.001) {
                formatCoin.setMaximumFractionDigits(5);
            } else if (avgusd < 0.001 && avgusd > 0.0001) {
                formatCoin.setMaximumFractionDigits(6);
            } else if (avgusd < 0.0001 && avgusd > 0.00001) {
                formatCoin.setMaximumFractionDigits(7);
            } else if (avgusd < 0.00001 && avgusd > 0.000001) {
                formatCoin.setMaximumFractionDigits(8);
            } else if (avgusd < 0.000001 && avgusd > 0.0000001) {
                formatCoin.setMaximumFractionDigits(9);
            } else {
                formatCoin.setMaximumFractionDigits(9);
            }
            avg.setText("$" + formatCoin.format(avgusd));
            buys.setText("$" + format.format(sumbuusUsd));
            sells.setText("$" + format.format(sumsellsUsd));
        } catch (Exception ignored) {
        }


        // Both cards open AddAssetsDialog. This one opens in buy mode. The next passes isSell as
        // true, so its dialog opens on the sell side, with the coin holdings as the limit.
        addAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTraceEvent event1 = new AdTraceEvent("d8r85g");
                event1.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event1);
                AddAssetsDialog cdd = new AddAssetsDialog(SingleCoinLeagueActivity.this,true);
                cdd.show();
            }
        });
        addSellAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTraceEvent event1 = new AdTraceEvent("d8r85g");
                event1.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event1);
                AddAssetsDialog cdd = new AddAssetsDialog(SingleCoinLeagueActivity.this,true,true);
                cdd.show();
            }
        });
        // Opens the coin's general detail screen, using the coin's short name as the "id" extra.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SingleCoinLeagueActivity.this, SingleCrypto.class);
                intent.putExtra("id", crypto.getShortName());
                startActivity(intent);
            }
        });

        // Infinite scroll. When the last visible row is within VISIBLE_THRESHOLD of the end, and
        // no page request is pending and the end has not been reached, the next page is requested.
        // mLayoutManager is assigned only when the first page arrives, in getTransaction.
        recyclerAssets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                if (!loadingMore && !lastpage) {
                    if ((totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD))) {

                        // End has been reached, load the next page
                        loadingMore = true;
                        // The page number is raised before the request is sent. getTransaction
                        // lowers it again if the request fails.
                        currentPage += 1;
                        getTransaction(false);
                        Log.d("Current select",currentPage+" - ");

                    }
                }
            }
        });
        // The first load builds the list, the adapter and the layout manager. Later loads only
        // append rows.
        getTransaction(true);


    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Replaces the base context with LocaleHelper's wrapper before the activity attaches it. Every
     * resource lookup in this class, including the layout choice in onCreate, therefore goes
     * through that wrapper.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }
    /**
     * Fetches one page of this coin's trades in the current game, putting currentPage and gameId
     * in the query string. With isFirst true, the response creates the list, adapter and layout
     * manager and reveals the content. Otherwise it appends to the existing list and clears
     * loadingMore. Rows that fail to parse are skipped one at a time, so a page can add fewer
     * items than the server returned.
     */
    private void getTransaction(final boolean isFirst) {

        String url = ServerUrls.URL + "trading-game/trades?timeframe=all&coin=" + crypto.getShortName() + "&pageId="+currentPage+"&tradingGameId="+gameId ;
        Log.d("trans","in"+url);
        final JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                Log.d("seetrans", response.toString());

                // A response whose text is exactly "[{}]" is ignored. The list, the loader and the
                // paging flags all stay as they were.
                if (response.toString().compareTo("[{}]") != 0) {


                    // On the first page the list is replaced and the Lottie loader gives way to
                    // the content before any parsing. The content is therefore shown even when the
                    // first page is empty.
                    if (isFirst) {

                        transactionArrayList = new ArrayList<Crypto>();
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);

                    }

                    DecimalFormat formatCoin = new DecimalFormat();
                    formatCoin.setMaximumFractionDigits(5);
                    try {
                        // This bare call throws if "content" is missing, which sends control to
                        // the outer catch and rolls back a later page.
                        response.getJSONObject("content");
                        JSONArray array = response.getJSONObject("content").getJSONArray("rows");

                        // An empty rows array marks the end of the list. On a later page,
                        // loadingMore also stays true, so the scroll listener is blocked by both
                        // flags from then on.
                        if(array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    Crypto trade = new Crypto();
                                    JSONObject data = array.getJSONObject(i);

                                    // id, coin, coinInfo, transType and transDate are required. A
                                    // row missing any of them throws and is dropped by the inner
                                    // catch, while the other rows of the page are still added.
                                    trade.setId(data.getString("id"));
                                    trade.setName(data.getString("coin"));
                                    trade.setSymbol(data.getJSONObject("coinInfo").getString("symbol"));
                                    trade.setShortName(data.getJSONObject("coinInfo").getString("shortName"));

                                    trade.setTransType(data.getString("transType"));
                                    trade.setTransDate(data.getString("transDate"));

                                    // The remaining fields are optional and copied only when
                                    // present. A missing field leaves the Crypto's own default for
                                    // that property.
                                    if (data.has("priceUsd"))
                                        trade.setPriceUsd(data.getString("priceUsd"));
                                    if (data.has("amount"))
                                        trade.setTotalAmountCoin(data.getString("amount"));
                                    if (data.has("comments"))
                                        trade.setDesc(data.getString("comments"));
                                    if (data.has("usdRate"))
                                        trade.setUsdRate(data.getString("usdRate"));
                                    if (data.has("targetUsd"))
                                        trade.setTargetUsd(data.getString("targetUsd"));
                                    if (data.has("targetPeriod"))
                                        trade.setTargetPeriod(data.getString("targetPeriod"));
                                    if (data.has("commissionPriceUsd"))
                                        trade.setCommission(data.getString("commissionPriceUsd"));
                                    if (data.has("commissionPercent"))
                                        trade.setCommissionPercent(data.getString("commissionPercent"));

                                    // Rows are appended in the order the server sends them. The
                                    // shared list also feeds the adapter built on the first page.
                                    transactionArrayList.add(trade);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The adapter receives the shared list, the coin's price, the delete
                            // settings, the game id, the coin amount and the USD balance. It is
                            // built only on the first page, so later pages depend on the list
                            // staying the same object.
                            if(isFirst) {

                                portfoTransAdapter = new PortfoTransactionAdapter(SingleCoinLeagueActivity.this, transactionArrayList, crypto.getPriceUsd(), true , deleteTitle , deleteGem ,gameId ,totalDeletes,crypto.getTotalAmountCoin(),usdAmount);

                                // A one-column grid works as a vertical list. Nested scrolling is
                                // turned off, so the outer layout scrolls the rows.
                                mLayoutManager =
                                        new GridLayoutManager(SingleCoinLeagueActivity.this, 1);

                                recyclerAssets.setLayoutManager(mLayoutManager);
                                recyclerAssets.setAdapter(portfoTransAdapter);

                                recyclerAssets.setNestedScrollingEnabled(false);

                            }else{

                                // Later pages refresh the adapter and release the loading guard,
                                // so the next scroll to the end can fetch another page.
                                portfoTransAdapter.notifyDataSetChanged();
                                recyclerAssets.requestLayout();
                                lastpage =  false;
                                loadingMore = false;

                            }

                        } else {
                            // On the first page this also leaves the adapter and layout manager
                            // unset, because they are only created when rows exist.
                            lastpage = true;
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed later page lowers currentPage and frees the guard, so the
                        // next scroll asks for the same page again. A malformed first page changes
                        // nothing beyond the loader already hidden above.
                        if (!isFirst) {
                            currentPage -= 1;
                            loadingMore = false;
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                // On a network error the loader is hidden. On the first load the content stays
                // hidden, because only the success path makes it visible.
                progressBar.setVisibility(View.GONE);
                if (!isFirst) {
                    currentPage -= 1;
                    loadingMore = false;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if(AppController.getInstance().getPrefManger().getLogin()){
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }else{
                    headers.put("Authorization", "Bearer "+AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("coin", crypto.getShortName());
                params.put("timeframe", "all");
                params.put("pageId","1");

                return checkParams(params);
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jor);

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Replaces every null value with an empty string, so no parameter is null when the map is
     * encoded, for example {coin=null} becomes {coin=""}. Putting a new value under a key that
     * already exists is not a structural change to a HashMap, so doing it while iterating the
     * entry set does not throw ConcurrentModificationException.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
    /**
     * Confirmation dialog that resets every trade of one coin. Because it is static, it works only
     * through the Activity and the id given to its constructor. On success it finishes that
     * activity and flags the portfolio fragment to reload.
     */
    public static class DeleteDialog extends Dialog {
        public Activity c;
        public Dialog d;
        Button yes,no,ok;
        RelativeLayout top_layout;
        private TextView minprice,maxprice;
        String id;CardView cardDark;
        TextView title;
        private ProgressDialog pDialog;

        public DeleteDialog(Activity a , String trid) {
            super(a);
            this.c = a;
            // trid is later sent as the "coin" form parameter of the reset request.
            id = trid;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_delete);
            no = (Button) findViewById(R.id.no);
            yes = (Button) findViewById(R.id.yes);
            top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            cardDark = (CardView) findViewById(R.id.card_dark);
            title = (TextView) findViewById(R.id.title);
            pDialog = new ProgressDialog(c);

            // Persian gets the localized confirmation through Lang.t. Any other language gets a
            // fixed English sentence.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                title.setText(Lang.t("قصد پاک کردن تمامی تراکنش های این ارز را دارید؟ بعد از حذف امکان بازیابی وجود ندارد. آیا از حذف مطمئن هستید؟","Delete every transaction for this coin? Deleted transactions cannot be restored. Are you sure?"));

            }else{
                title.setText("Do you want to delete all transactions of this currency? It is not possible to recover after delete. Are you sure you want to delete it?");
            }
            // The card and title colors follow the dark-mode preference, using the host activity's
            // resources.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                cardDark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                cardDark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }
            // The confirmation closes before the request starts. From then on, progress is shown
            // only by the ProgressDialog attached to the activity.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    String url = ServerUrls.URL+"portfolio/reset-trades/";
                    deleteTrans(url);
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        /**
         * Posts the reset with the user's token and reads "status" from the JSON body. A status of
         * "400" shows a not-done toast. A status of "200" sets LeaguePortfoFragment.resumeData and
         * finishes the activity. Any other status, or a body that is not JSON, only dismisses the
         * progress dialog.
         */
        public void deleteTrans(String url) {

            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));
            StringRequest jor = new StringRequest(Request.Method.POST,url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see 2", response.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The status is compared as text, so a numeric 400 in the JSON
                                // still matches, because getString turns it into "400".
                                if (jsonObject.getString("status").compareTo("400") == 0) {
                                    pDialog.hide();

                                    Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getString("status").compareTo("200") == 0) {
                                    LeaguePortfoFragment.resumeData = true;

                                    c.finish();
                                    dismiss();



                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            pDialog.dismiss();


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();

                    NetworkResponse response = error.networkResponse;
                    // Only a ServerError that carries a response body is decoded. Other failures,
                    // such as timeouts or missing connectivity, just hide the progress dialog and
                    // show no message.
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);

                            Log.d("obbj", obj.getString("status") + " --");


                            // A body with status 400 shows the server's status_text. A body that
                            // cannot be decoded or parsed shows the generic error toast instead.
                            if (obj.getInt("status") == 400) {
                                pDialog.hide();
                                Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                            }
                            Log.d("errorre", res.toString() + " -");
                        } catch (Exception e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                        }
                    }


                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("SSs", "SEND POST");


                    params.put("coin",id);

                    return checkParams(params);
                }

                private Map<String, String> checkParams(Map<String, String> map) {
                    Iterator<Entry<String, String>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, String> pairs = it.next();
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(jor);
        }
    }
    /**
     * Trade-entry dialog for the activity's coin. onCreate starts the live price lookup and keeps
     * canAddTrans false until a source answers, so the amount preview works against the shown
     * price while submission waits. Buy amounts are in USDT and limited by usdAmount. Sell amounts
     * are in the coin and limited by the holdings. The dialog reads and writes activity fields
     * directly, including canAddTrans, errorMax, df, df2, smallprogress and progressbar.
     */
    public class AddAssetsDialog extends Dialog {
        public Activity c;
        public Dialog d;
        RelativeLayout back;
        boolean isFirst,isSell;
        ProgressBar priceProgress;
        TextView pricePerText,dollarText;
        LinearLayout  contentLayout,first,second,termLayout,moreLayout,toggleContainer,commissionGem;
        Crypto selectedCoin;
        Button addTransaction;
        EditText searchEdittext,total;
        ImageView moreIcon;
        TextView price, sellText, buyButton, sellButton,
                addText, currency, yourAssetText,totalPriceText, yourAsset, totalPrice,maxUsdError, dateText,totalPriceHelpText,
                dateTitle, card100,totalCommission, allText,totalCommissionText,totalCommissionNum, buyText;
        CardView cardTotal,cardMore;
        NestedScrollView mainLayout;
        LinearLayout usdtSection;
        RecyclerView recyclerPrice;
        RelativeLayout searchBox;
        /**
         * Upper limit for the typed amount: the USD balance on the buy side, the coin holdings on
         * the sell side. Each switch of side resets it.
         */
        BigDecimal currentAmount;
        /**
         * Trade date in Gregorian year-month-day hour:minute form, posted as "date". onCreate sets
         * it to the current time, and the time pickers overwrite it.
         */
        String gorgDate;
        Typeface enNum;
        private String enDate;
        private String firstletter;
        private String transAmount;
        private TextWatcher mTextEditorWatcher;
        PersianDatePickerDialog picker; private Timer timer,timer2;
        boolean onceLoad = false;
        /**
         * Decides the unit of the typed amount, which amount is posted, and how the fee is
         * previewed. The buy and sell toggles switch it.
         */
        boolean isBuyTransaction = true ;
        private boolean isMoreOpen = true;
        private boolean isKotah =false;private boolean isMian= false;
        private boolean isBoland = false;
        private String usdtCoinAmount = "0";
        private String coinAmount = "0";
        /**
         * Set by onStop. onCreate schedules the auto-close only while this is false. The
         * two-argument constructor sets it to false explicitly, and the three-argument one leaves
         * the field's default.
         */
        public boolean isStopped;
        /**
         * The side defaults to buy.
         */
        public AddAssetsDialog(Activity context, boolean isFirst) {
            super(context);
            this.c = context;
            this.isFirst = isFirst;
            isStopped = false;
        }

        /**
         * With isSell true, onCreate opens the dialog on the sell side. The user can still switch
         * sides with the toggles.
         */
        public AddAssetsDialog(Activity context, boolean isFirst, boolean isSell) {
            super(context);
            this.c = context;
            this.isFirst = isFirst;
            this.isSell = isSell;
        }

        @Override
        protected void onStop() {
            super.onStop();
            Log.d("stop" , "is Stopped");
            isStopped = true;
        }

        /**
         * Builds the dialog in a fixed order: auto-close timer, view binding, date, coin and first
         * price, live price lookup, rank check, balance and input limits, buy or sell state,
         * amount watcher, theme colors, and submit handler. The price lookup starts early, but its
         * Volley callbacks run later on the main thread, after this setup has finished.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Log.d("stop" , "is "+isStopped);

            // Both languages use the same dialog layout.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                setContentView(R.layout.dialog_addassetsportfonew);

            } else {
                setContentView(R.layout.dialog_addassetsportfonew);

            }
            // auto-close the dialog after 80 seconds
            try {
                // java.util.Timer runs its task on a background thread, so the dismiss is posted
                // to the UI thread through runOnUiThread. A TimerTask is a Runnable, which is why
                // one can be passed there. Any exception inside the task is swallowed.
                if( !(isStopped)) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (SingleCoinLeagueActivity.this != null) {
                                SingleCoinLeagueActivity.this.runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        AddAssetsDialog.this.dismiss();
                                    }
                                });
                            }

                        } catch (Exception e) {
                        }
                    }

                }, 80000);
            }
            }catch (Exception ignored){}

            searchEdittext = (EditText)findViewById(R.id.searchEdittext);
            closeSearch = (ImageView)findViewById(R.id.closeSearch);
            recyclerPrice = (RecyclerView)findViewById(R.id.recycler_price);
            smallprogress = (ProgressBar)findViewById(R.id.smallprogress);
            progressbar = (ProgressBar)findViewById(R.id.progressbar);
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
            usdtSection= (LinearLayout) findViewById(R.id.usdt_section);
            commissionGem= (LinearLayout) findViewById(R.id.commissionGem);
            toggleContainer = (LinearLayout) findViewById(R.id.toggle_container);
            typefa = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
            enNum = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
            // The fee rate is shown as a percentage, so 0.002 × 100 gives "0.2%".
            totalCommissionNum.setText((commission*100)+"%");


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

            dollarText.setTypeface(typefa);
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);

            // The dialog is 60% of the screen width on tablets and 85% on other devices, which
            // gives 918 pixels on a phone 1080 pixels wide.
            if(((AppController) getApplicationContext()).getIsTablet(SingleCoinLeagueActivity.this )){
                mainLayout.getLayoutParams().width=(int) (((AppController) getApplicationContext()).getScreenWidth() * 0.6);
            }else {
                mainLayout.getLayoutParams().width=(int) (((AppController) getApplicationContext()).getScreenWidth() * 0.85);
            }


            try {
           // In Persian, the dialog shows the Persian calendar date, while gorgDate is built from
           // the Gregorian equivalent of the same day plus the hour and minute without zero
           // padding, so 14:05 becomes "14:5". Other languages use one "yyyy-MM-dd HH:mm" string
           // for both. Any failure leaves gorgDate null.
           if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
               SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
               Date date = Calendar.getInstance().getTime();
               PersianDate pDate = new PersianDate(date);
               PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y - H:i");
               dateText.setText(pdformater1.format(pDate));
               int[] grgr = pDate.jalali_to_gregorian(pDate.getShYear(), pDate.getShMonth(), pDate.getShDay());
               gorgDate = grgr[0] + "-" + grgr[1] + "-" + grgr[2] + " " + pDate.getHour() + ":" + pDate.getMinute();
           }else{
               Date date = Calendar.getInstance().getTime();
               SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
               String formattedDate = sdf.format(date);
               gorgDate = formattedDate;
               dateText.setText(""+formattedDate);
           }}catch (Exception ee){}
            // The dialog always trades the activity's coin. Its last known price is shown until a
            // live price replaces it.
            selectedCoin = crypto;
            price.setText(selectedCoin.getPriceUsd());


            // Starts the chain of price sources and blocks submission until one succeeds. The
            // content page replaces the search page straight away.
            getLastPrice();
            second.setVisibility(View.VISIBLE);
            first.setVisibility(View.GONE);
            try{
                // Coins ranked above the league's allowed rank close the dialog at once, with a
                // notice. A missing or non-numeric rank throws and is ignored, so the dialog stays
                // open.
                if(Integer.parseInt(selectedCoin.getRank())> AppController.getInstance().getPrefManger().getMaxRankInLeague()){
                    if (SingleCoinLeagueActivity.this != null) {
                        SingleCoinLeagueActivity.this.runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                Toasty.info(getApplicationContext(), Lang.t("رتبه ارز انتخابی بالاتر از رتبه مجاز برای ترید است.","The coin you picked ranks above the limit allowed for trading.")).show();
                                AddAssetsDialog.this.dismiss();
                            }
                        });
                    }
                }
            } catch (Exception ignored){}

                // The buy side starts with the USD balance as both the shown asset and the limit.
                // Double.parseDouble fails on a null or non-numeric usdAmount.
                yourAsset.setText("$"+usdAmount);
                currentAmount =  BigDecimal.valueOf(Double.parseDouble(usdAmount));
                addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());

                back.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        dismiss();
                    }
                });


                // Rounding down keeps the computed coin amount from going above what the entered
                // USDT buys. For example, 1.99999 shown with four digits becomes "1.9999" rather
                // than "2".
                df2 = new DecimalFormat();
                df2.setRoundingMode(RoundingMode.DOWN);

            try {
                // Pricier coins get more decimal places for the amount, and a matching input
                // filter. A price of 2500 gets 5 digits and filter (5, 5). A price of 50 gets 4
                // digits and filter (6, 3). Prices exactly on a boundary, such as 1000.0, and
                // prices at or below 1 get 2 digits and filter (12, 2). An unparsable price sets 3
                // digits and leaves the field's filters unchanged.
                double priceUsd = Double.parseDouble(selectedCoin.getPriceUsd());
                if (priceUsd > 10000.0) {
                    df2.setMaximumFractionDigits(6);
                    total.setFilters(new InputFilter[] {
                            new DecimalDigitsInputFilter(3,6)
                    });
                } else if (priceUsd < 10000.0 && priceUsd > 1000.0) {
                    df2.setMaximumFractionDigits(5);
                    total.setFilters(new InputFilter[] {
                            new DecimalDigitsInputFilter(5,5)
                    });

                } else if (priceUsd < 1000.0 && priceUsd > 100.0) {
                    df2.setMaximumFractionDigits(4);
                    total.setFilters(new InputFilter[] {
                            new DecimalDigitsInputFilter(5,4)
                    });
                } else if (priceUsd < 100.0 && priceUsd > 5.0) {
                    df2.setMaximumFractionDigits(4);
                    total.setFilters(new InputFilter[] {
                            new DecimalDigitsInputFilter(6,3)
                    });
                } else if (priceUsd < 5.0 && priceUsd > 1.0) {
                    df2.setMaximumFractionDigits(3);
                    total.setFilters(new InputFilter[] {
                            new DecimalDigitsInputFilter(7,2)
                    });
                } else {
                    df2.setMaximumFractionDigits(2);
                    total.setFilters(new InputFilter[] {
                            new DecimalDigitsInputFilter(12,2)
                    });

                }
            }catch (Exception ex){
                df2.setMaximumFractionDigits(3);
            }

                // The fee-reduction entry closes this dialog before it opens
                // ReduceCommissionDialog on the host activity.
                commissionGem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dismiss();
                        ReduceCommissionDialog cdd = new ReduceCommissionDialog(c);
                        cdd.show();
                    }
                });
                // Fills the amount with the whole current limit. This fires the amount watcher,
                // which updates the preview, errorMax and the button color.
                card100.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        total.setText( "" + currentAmount);

                    }
                });
                // Sell mode: the amount is in the coin and limited by the holdings, and the submit
                // button turns red once a price is live. new BigDecimal needs the holdings text to
                // be a plain number.
                if (isSell) {
                    yourAsset.setText(selectedCoin.getTotalAmountCoin()+" "+selectedCoin.getSymbol().toUpperCase());
                    allText.setText(Lang.t("مقدار سفارش (","Order amount (")+selectedCoin.getSymbol().toUpperCase()+")");

                    currency.setText(selectedCoin.getSymbol().toUpperCase());
                    currentAmount = new BigDecimal(selectedCoin.getTotalAmountCoin());
                    isBuyTransaction = false;
                    total.setText("");
                    if(canAddTrans){
                        addTransaction.setBackgroundResource(R.drawable.card_red);
                    }else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);
                    }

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
                }else{
                    // Buy mode keeps the USD limit set above and labels the amount in USDT.
                    currency.setText("USDT");
                    allText.setText(Lang.t("مقدار سفارش (تتر)" ,"Order amount (USDT)" ));

                    if(canAddTrans){
                        addTransaction.setBackgroundResource(R.drawable.card_green);
                    }else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);
                    }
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

                }
                // Switching to buy restores the USD balance as the limit and the USDT label, and
                // clears the typed amount. The submit background follows canAddTrans rather than
                // the last limit check.
                buyButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        yourAsset.setText("$"+usdAmount);
                        allText.setText(Lang.t("مقدار سفارش (تتر)" ,"Order amount (USDT)" ));
                        currentAmount =  BigDecimal.valueOf(Double.parseDouble(usdAmount));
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
                        if(canAddTrans){
                            addTransaction.setBackgroundResource(R.drawable.card_green);
                        }else {
                            addTransaction.setBackgroundResource(R.drawable.card_gray2);
                        }
                    }
                });
                // Switching to sell makes the coin holdings the limit and the coin symbol the
                // unit, and clears the amount. The submit turns red only if a live price has
                // arrived.
                sellButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        yourAsset.setText(selectedCoin.getTotalAmountCoin()+" "+selectedCoin.getSymbol().toUpperCase());
                        allText.setText(Lang.t("مقدار سفارش (","Order amount (")+selectedCoin.getSymbol().toUpperCase()+")");

                        currentAmount = new BigDecimal(selectedCoin.getTotalAmountCoin());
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
                        if(canAddTrans){
                            addTransaction.setBackgroundResource(R.drawable.card_red);
                        }else {
                            addTransaction.setBackgroundResource(R.drawable.card_gray2);
                        }
                    }
                });

                total.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Every edit recomputes the preview. An empty field changes nothing. Any
                        // parse failure, such as a lone "." or a blank price, is swallowed and
                        // leaves the previous preview, transAmount and errorMax as they were.
                        try {

                            if(s.length() != 0) {

                                // Grouping commas and the Arabic thousands separator (U+066C) are
                                // removed before the amount is parsed.
                                String ss =  s.toString().replace(",", "").toString();

                                ss = ss.replace("\u066c", "");
                                double unitPrice;
                                // unitPrice is the shown price. It counts as 0 until a price has
                                // been written.
                                if (price.getText().length() > 0) {
                                    unitPrice = Double.parseDouble(price.getText().toString().replace(",", ""));
                                } else {
                                    unitPrice = 0.0;
                                }
                                // final1 is the amount times the shown price. It is only displayed
                                // on the sell side, where it gives the dollar proceeds.
                                double enteredAmount = Double.parseDouble(ss);
                                double final1 = enteredAmount * unitPrice;
                                DecimalFormat format = new DecimalFormat();
                                format.setMaximumFractionDigits(2);
                                totalPrice.setVisibility(View.VISIBLE);
                                totalCommission.setVisibility(View.VISIBLE);
                                // The typed amount is compared with currentAmount as a BigDecimal.
                                // Going above the limit shows the error text and sets errorMax,
                                // otherwise both are cleared. The button turns gray on error and
                                // back to the side's color otherwise, whether or not a price has
                                // arrived.
                                if (isBuyTransaction) {
                                    BigDecimal entered=new BigDecimal(String.valueOf(enteredAmount));
                                    if(entered.compareTo(currentAmount) > 0) {
                                        maxUsdError.setVisibility(View.VISIBLE);
                                        errorMax = true;
                                        addTransaction.setBackgroundResource(R.drawable.card_gray2);
                                    }
                                    else {
                                        maxUsdError.setVisibility(View.GONE);
                                        errorMax = false;
                                        addTransaction.setBackgroundResource(R.drawable.card_green);

                                    }
                                }
                                else {
                                    // The sell side builds the BigDecimal from the field text with
                                    // only commas removed, so an Arabic thousands separator here
                                    // throws and falls to the outer catch.
                                    BigDecimal entered=new BigDecimal(total.getText().toString().replace(",", ""));
                                    if(entered.compareTo(currentAmount) > 0) {
                                        maxUsdError.setVisibility(View.VISIBLE);
                                        errorMax = true;
                                        addTransaction.setBackgroundResource(R.drawable.card_gray2);
                                    } else {
                                        maxUsdError.setVisibility(View.GONE);
                                        errorMax = false;
                                        addTransaction.setBackgroundResource(R.drawable.card_red);
                                    }
                                }
                                // The price text is cleaned the same way as the amount before it
                                // is used as the divisor for the buy preview.
                                String price1 = price.getText().toString().replace("\u066c","").replace(",","");

                                // Buy: the coin received is 0.999998 × USDT ÷ price, so 100 USDT
                                // at a price of 50 gives 1.999996, which df2 shows as "1.9999"
                                // with 4 digits. Sell: the proceeds are amount × price, so 2 coins
                                // at 50 show "$100". The same formatted text is kept in
                                // transAmount.
                                if (isBuyTransaction) {

                                    double  finalVlaue = 0.999998 * enteredAmount / Double.parseDouble(price1);
                                    totalPrice.setText(df2.format(finalVlaue) + " "+selectedCoin.getSymbol().toUpperCase());
                                    transAmount = df2.format(finalVlaue);

                                } else {
                                    totalPrice.setText("$" + df2.format(final1));
                                    transAmount = df2.format(final1);

                                }

                                // Fee precision follows the unit price, and a price of 50 falls in
                                // the 5–100 band with 3 digits. On buy the fee is USDT × rate ÷
                                // price, in the coin, so 100 × 0.002 ÷ 50 = "0.004". On sell it is
                                // proceeds × rate in dollars with 2 digits, so 100 × 0.002 =
                                // "$0.2".
                                if (unitPrice > 10000.0) {
                                    format.setMaximumFractionDigits(6);
                                } else if (unitPrice < 10000.0 && unitPrice > 1000.0) {
                                    format.setMaximumFractionDigits(5);

                                } else if (unitPrice < 1000.0 && unitPrice > 100.0) {
                                    format.setMaximumFractionDigits(4);
                                } else if (unitPrice < 100.0 && unitPrice > 5.0) {
                                    format.setMaximumFractionDigits(3);
                                } else if (unitPrice < 5.0 && unitPrice > 1.0) {
                                    format.setMaximumFractionDigits(3);
                                } else {
                                    format.setMaximumFractionDigits(2);

                                }
                                if (isBuyTransaction) {

                                    totalCommission.setText(format.format((enteredAmount * commission) / unitPrice) + " "+selectedCoin.getSymbol().toUpperCase());
                                } else {
                                    format.setMaximumFractionDigits(2);

                                    totalCommission.setText("$" + format.format(final1 * commission));

                                }


                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable eQuantity) {

                    }
                });

                // Dialog colors follow the dark-mode preference. Preview boxes get an accent
                // border in dark mode and a gray border otherwise.
                if(AppController.getInstance().getPrefManger().getIsDarkMode()){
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

                }else {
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

                // Clears the search field that belongs to the first page of the layout.
                closeSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdittext.setText("");
                    }
                });
                // Submit checks three things in order: a nonzero amount, the balance limit, and
                // then a live price. Only when all three pass is the trade posted to the game's
                // trade endpoint.
                addTransaction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!validateTotal()) {
                            return;
                        }
                         // errorMax holds the result of the last parsed edit, so an amount that
                         // failed to parse keeps the earlier verdict.
                         if(errorMax){
                            Toasty.warning(SingleCoinLeagueActivity.this, Lang.t("موجودی شما کمتر از مقداریست که وارد کرده اید.","Your balance is lower than the amount you entered.")).show();


                        }
                         else if(canAddTrans) {
                            String urlPort = ServerUrls.URL + "trading-game/trade";
                            addTransact(urlPort);

                        }
                        else {
                            Toasty.info(getApplicationContext(), Lang.t("تا بروزرسانی قیمت صبر کنید","Wait for the price to refresh")).show();
                        }
                    }
                });}

        /**
         * Offers two paid fee reductions, labelled with the activity's title extras. Each button
         * checks isReduceActive and compares the user's gem count with that option's price before
         * posting. Success finishes the activity, and the portfolio reloads.
         */
        public class ReduceCommissionDialog extends Dialog {
            public Activity c;
            public Dialog d;
            private ProgressDialog pDialog;
            ConnectionDetector cd;
            LinearLayout mainLayout;
            private  int versionCode;
            TextView title;
            Button btnLogin;
            private String androidId,version;
            Button btnReduce1 , btnReduce2;
            private Typeface fatype;
            private String id = "";
            public ReduceCommissionDialog(Activity a , String id) {
                super(a);
                this.c = a;
                this.id = id;

            }
            public ReduceCommissionDialog(Activity a) {
                super(a);
                this.c = a;

            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_commission_league);
                cd = new ConnectionDetector(c);

                btnReduce1 = (Button) findViewById(R.id.btnReduce1);
                btnReduce2 = (Button) findViewById(R.id.btnReduce2);
                title = (TextView) findViewById(R.id.title);
                mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

                // The button labels come straight from the extras. A missing extra leaves the text
                // null.
                btnReduce1.setText(commission24hTitle);
                btnReduce2.setText(commission3dTitle);

                // Width follows the same 60% tablet and 85% phone rule as the trade dialog.
                if(((AppController) c.getApplicationContext()).getIsTablet(c)){
                    mainLayout.getLayoutParams().width=(int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
                }else {
                    mainLayout.getLayoutParams().width=(int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
                }

                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
                title.setTypeface(fatype);
                pDialog = new ProgressDialog(c);

                // The explanatory text comes from the stored preference, not from this activity's
                // extras.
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
                        // A reduction already in effect only shows a warning. Otherwise the gem
                        // count, stored as text and parsed as an int, must be at least
                        // commission24Gem. A shortfall opens NotEnoughGemDialog instead of
                        // posting.
                        if(!isReduceActive){
                            if(Integer.parseInt( AppController.getInstance().getPrefManger().getUserGems()) >= commission24Gem){
                                reduceCommission("46");
                            }else{
                                 NotEnoughGemDialog cdd1 = new NotEnoughGemDialog(c, Lang.t("مقدر جم کافی برای کاهش کارمزد در لیگ ترید را ندارید. پس از افزایش موجودی جم خود دوباره اقدام کنید." ,"You don't have enough gems to lower the fee in the trading league. Top up your gems and try again." ));
                                 cdd1.show();
                            }

                        }else{
                            Toasty.warning(c, Lang.t("شما کارمزد تراکنش های لیگ ترید را کاهش دادید." ,"You lowered the trading league transaction fee." )).show();

                        }

                    }
                });
                btnReduce2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same check as the first button, against commission3dGem, posting the
                        // other option id.
                        if(!isReduceActive){
                            if(Integer.parseInt( AppController.getInstance().getPrefManger().getUserGems()) >= commission3dGem){
                                reduceCommission("47");
                            }else{
                                NotEnoughGemDialog cdd1 = new NotEnoughGemDialog(c, Lang.t("مقدر جم کافی برای کاهش کارمزد در لیگ ترید را ندارید. پس از افزایش موجودی جم خود دوباره اقدام کنید." ,"You don't have enough gems to lower the fee in the trading league. Top up your gems and try again." ));
                                cdd1.show();
                            }
                        }else{
                            Toasty.warning(c, Lang.t("شما کارمزد تراکنش های لیگ ترید را کاهش دادید." ,"You lowered the trading league transaction fee." )).show();

                        }

                    }
                });

            }


            /**
             * Posts the chosen option id together with the game id taken from
             * LeagueHomeFragment.tradingGameId, not from this activity's gameId. Status "200"
             * shows the server text, closes the dialog, flags the portfolio for reload and
             * finishes the activity. Status "400" shows a not-done toast. A local progress dialog
             * is created here and shadows the field of the same name.
             */
            private void reduceCommission(final String gemId) {
                CustomProgressDialog pDialog = new CustomProgressDialog(c);
                pDialog.show();
                StringRequest sr = new StringRequest(Request.Method.POST, ServerUrls.URL + "/gem/trading-game-reduce-commission/", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("seeadd", response.toString());
                        try {
                            pDialog.dismiss();

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").compareTo("400") == 0) {
                                Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();
                            } else if (jsonObject.getString("status").compareTo("200") == 0) {

                                Toasty.success(c, ""+jsonObject.getString("status_text")).show();
                                dismiss();
                                // The flag is set before finish, so the portfolio fragment already
                                // sees it when it comes back into view.
                                LeaguePortfoFragment.resumeData = true;
                                c.finish();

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
                        pDialog.hide();

                        NetworkResponse response = error.networkResponse;
                        // Server errors that carry a body show status_text for statuses 400 and
                        // 409, and other statuses show nothing. A body that cannot be decoded
                        // falls back to a warning chosen by language.
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                // Now you can use any deserializer to make sense of data
                                JSONObject obj = new JSONObject(res);

                                Log.d("obbj", obj.getString("status") + " --");


                                if (obj.getInt("status") == 400) {
                                    Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                                }
                                if (obj.getInt("status") == 409) {
                                    Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                                }
                                Log.d("errorre", res.toString() + " -");
                            } catch (Exception e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                                } else {
                                    Toasty.warning(c, "error", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // Null values here, for example an unset static game id, are sent as empty
                        // strings through checkParams.
                        params.put("tradingGameId",  LeagueHomeFragment.tradingGameId);
                        params.put("gemId", gemId);

                        return checkParams(params);
                    }


                };
                AppController.getInstance().addToRequestQueue(sr);

            }

            /**
             * Same null-to-empty replacement as the activity's own checkParams, kept local to this
             * dialog's requests.
             */
            private Map<String, String> checkParams(Map<String, String> map) {
                Iterator<Entry<String, String>> it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Entry<String, String> pairs = it.next();
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        }


        /**
         * Rejects only a blank field or the exact text "0". Text such as "0.0" or "00" passes and
         * is left to the server.
         */
        private boolean validateTotal() {
            if (total.getText().toString().trim().isEmpty() || total.getText().toString().compareTo("0") == 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Runs validateTotal after each edit, but only for the view whose id is input_total. Any
         * other view it watches is ignored.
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
                if (view.getId() == R.id.input_total) {
                    validateTotal();
                }

            }
        }

        /**
         * Posts the trade while the activity's ProgressDialog is shown. Status "200" closes the
         * dialog, sets LeaguePortfoFragment.resumeData and finishes the activity. Status "400"
         * shows a not-done toast. A JSON failure or any other status only dismisses the progress
         * dialog and leaves the trade dialog open for another attempt.
         */
        public void addTransact(final String URL) {

            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));
            StringRequest jor = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see 2", response.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The status is compared as text, so both a string and a numeric
                                // JSON status match.
                                if (jsonObject.getString("status").compareTo("400") == 0) {
                                    pDialog.dismiss();
                                    Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();
                                } else if (jsonObject.getString("status").compareTo("200") == 0) {
                                    dismiss();
                                    LeaguePortfoFragment.resumeData = true;
                                    finish();



                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            pDialog.dismiss();


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    pDialog.dismiss();

                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);

                            Log.d("obbj", obj.getString("status") + " --");


                            pDialog.hide();
                            // Any server error that carries a decodable body shows its
                            // status_text, whatever the status code.
                            Toasty.warning(SingleCoinLeagueActivity.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();


                            Log.d("errorre", res.toString() + " -");
                        } catch (Exception e1) {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    // The price is the shown price with grouping commas removed, and the date is
                    // gorgDate. Buy sends transAmount, so at least one edit must have parsed and
                    // set it. Sell sends the typed coin amount as it stands.
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("datee","SEND POST " + gorgDate + " -" + price.getText().toString() + " - " + transAmount + " -"+ selectedCoin.getShortName());

                    params.put("tradingGameId",gameId);
                    params.put("price", price.getText().toString().replace(",",""));
                    params.put("date", gorgDate);
                    params.put("coin", selectedCoin.getShortName());
                    // The type parameter is "Buy" or "Sell", following the side currently toggled,
                    // not the side the dialog opened with.
                    if(isBuyTransaction){
                        params.put("amount", transAmount.replace(",",""));
                        params.put("type","Buy");
                    }else {
                        params.put("amount", total.getText().toString().replace(",",""));
                        params.put("type","Sell");

                    }
                    return checkParams(params);
                }

                private Map<String, String> checkParams(Map<String, String> map) {
                    Iterator<Entry<String, String>> it = map.entrySet().iterator();
                    while (it.hasNext()) {
                        Entry<String, String> pairs = it.next();
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(jor);
        }
        /**
         * Time picker whose minute wheel moves in steps of 10 minutes. The parent gets a null
         * callback and the minute divided by the step, so its spinner holds an index from 0 to 5.
         * onClick turns the index back into minutes, stores gorgDate, shows the date and asks for
         * that day's historic price.
         */
        public class CustomTimePickerDialog extends TimePickerDialog {
            private static final int TIME_PICKER_INTERVAL = 10;
            private final OnTimeSetListener mTimeSetListener;
            private TimePicker mTimePicker;
            int mPersianYear; int mPersianMonth; int  mPersianDay;

            public CustomTimePickerDialog(Context context, OnTimeSetListener timeSetListener, int hourOfDay, int minute, boolean is24HourView, int mPersianYear, int mPersianMonth, int mPersianDay) {
                // For example, 14:37 opens with index 3, which the wheel labels "30".
                super(context, THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);

                mTimeSetListener = timeSetListener;
                this.mPersianYear = mPersianYear;
                this.mPersianMonth = mPersianMonth;
                this.mPersianDay = mPersianDay;
            }

            @Override
            public void updateTime(int hourOfDay, int minutOfHour) {
                mTimePicker.setCurrentHour(hourOfDay);
                mTimePicker.setCurrentMinute(minutOfHour / TIME_PICKER_INTERVAL);

            }


            @Override
            public void onClick(DialogInterface dialog, int which) {


                // Negative cancels. Positive updates the date only when a listener was given.
                // Other buttons do nothing.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:

                        cancel();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The stored listener is not called here. It only has to be non-null for
                        // the positive button to do the work below.
                        if (mTimeSetListener != null) {


                            // In Persian, the chosen Persian day is converted to Gregorian for
                            // gorgDate, while the shown text keeps the Persian numbers. In other
                            // languages, the three stored date fields are used as Gregorian parts
                            // without conversion.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                                sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date = Calendar.getInstance().getTime();
                                PersianDate pDate = new PersianDate(date);
                                PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                                int[] grgr = pDate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                                // the spinner holds the minute index, each step is TIME_PICKER_INTERVAL minutes
                                int minute  = (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                // Index 3 gives minute 30 and the time "14:30". Index 0 gives
                                // minute 0, so "0" is put in front of the index and the time reads
                                // "14:00". Every index above 0 gives at least 10 minutes and takes
                                // the else branch.
                                if(minute < 10){
                                    gorgDate = grgr[0] + "-" + grgr[1] + "-" + grgr[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute() ;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                }
                                else{
                                    gorgDate = grgr[0] + "-" + grgr[1] + "-" + grgr[2] + " " + mTimePicker.getCurrentHour() + ":" + (minute) ;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (minute));
                                }

                                // The price lookup expects day-month-year, so the Gregorian year,
                                // month and day are passed in reverse order.
                                getCoinPriceByDate(grgr[2] + "-" + grgr[1] + "-" + grgr[0]);
                            } else {
                                // This branch formats the current time but does not use it. Only
                                // the stored date fields and the picker values build gorgDate.
                                Date date = Calendar.getInstance().getTime();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                                String str = sdf.format(date);
                                int minute  = (mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                                if(minute < 10){
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute() ;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                                }
                                else{
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (minute) ;
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (minute));
                                }

                                getCoinPriceByDate(mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);
                            }

                        }
                        break;

                    default:
                        break;
                }
            }

            /**
             * Finds the internal timePicker and minute views through reflection on the platform's
             * internal id class, then narrows the minute wheel to indexes 0–5 labelled "00" to
             * "50". If the platform lacks those ids, the exception is printed and the wheel keeps
             * normal minutes, while onClick still multiplies by 10.
             */
            @Override
            public void onAttachedToWindow() {

                super.onAttachedToWindow();
                try {
                    // The ids are read as static int fields, which is why getInt is passed null.
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    Field timePickerField = classForid.getField("timePicker");

                    mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));

                    Field field = classForid.getField("minute");
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // Six positions for a 10-minute step: 60 / 10 − 1 = 5 is the highest index,
                    // and the labels 0, 10 … 50 are zero-padded with %02d.
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<>();
                    for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Layout-based version of the same 10-minute picker. It finds the minute wheel through the
         * system resource id and, on OK, fills gorgDate and the shown date and fetches the
         * historic price the same way CustomTimePickerDialog does.
         */
        public class TimeDialog extends Dialog {
            public Activity c;
            public Dialog d;
            Button cancel, ok;
            TimePicker mTimePicker;
            private TextView minprice;
            int mPersianYear; int mPersianMonth; int  mPersianDay;

            CardView cardId;
            private TextView title;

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
                cancel = (Button) findViewById(R.id.cancel);
                ok = (Button) findViewById(R.id.ok);
                mTimePicker = (TimePicker) findViewById(R.id.timepick);

                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
                pDialog = new ProgressDialog(c);
                // If the system has no "minute" id, the lookup returns null and the calls on it
                // throw. The catch prints the error, and the wheel keeps its normal minutes.
                try {
                    Resources systemResources = Resources.getSystem();
                    int minuteNumberPickerId = systemResources.getIdentifier("minute", "id", "android");
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(minuteNumberPickerId);
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue((60 / CustomTimePickerDialog.TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<>();
                    for (int i = 0; i < 60; i += CustomTimePickerDialog.TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        dismiss();
                    }
                });

                // The picker closes before the date is processed. The shown date changes at once,
                // and the price follows when the request returns.
                ok.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        dismiss();
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            sdf1.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date = Calendar.getInstance().getTime();
                            PersianDate pDate = new PersianDate(date);
                            PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());
                            int[] grgr = pDate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                            int minute  = mTimePicker.getCurrentMinute() * CustomTimePickerDialog.TIME_PICKER_INTERVAL ;
                            if(minute < 10){
                                gorgDate = grgr[0] + "-" + grgr[1] + "-" + grgr[2] + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute() ;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                            }
                            else{
                                gorgDate = grgr[0] + "-" + grgr[1] + "-" + grgr[2] + " " + mTimePicker.getCurrentHour() + ":" + (minute) ;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (minute));
                            }
                            getCoinPriceByDate(grgr[2] + "-" + grgr[1] + "-" + grgr[0]);
                        } else {

                            Date date = Calendar.getInstance().getTime();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
                            String str = sdf.format(date);
                            int minute  = mTimePicker.getCurrentMinute() * CustomTimePickerDialog.TIME_PICKER_INTERVAL ;
                            if(minute < 10){
                                gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute() ;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + "0" + mTimePicker.getCurrentMinute());
                            }
                            else{
                                gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (minute) ;
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + (minute));
                            }

                            getCoinPriceByDate(mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);

                        }


                    }
                });
            }

        }
        /**
         * Blocks submission and shows the spinner, then starts the chain of price sources.
         * canAddTrans becomes true again only when one source writes a price.
         */
        private void getLastPrice() {

            priceProgress.setVisibility(View.VISIBLE);
            canAddTrans = false;
            fetchPriceFromMEXC();

        }

        // Priority 1: MEXC API
        private void fetchPriceFromMEXC() {
            // Asks for SYMBOL_USDT, for example "BTC_USDT". Code 200 with a non-empty data array
            // supplies the "last" price. An empty array, any other code, a JSON error or a network
            // error each hands over to LBank.
            String symbol = crypto.getSymbol().toUpperCase() ;
            String url = "https://www.mexc.com/open/api/v2/market/ticker?symbol="+symbol+"_USDT";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int code = response.getInt("code");
                                if (code == 200) {
                                    JSONArray dataArray = response.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        JSONObject tickerData = dataArray.getJSONObject(0);
                                        String lastPriceStr = tickerData.getString("last");
                                        double lastPrice = Double.parseDouble(lastPriceStr);
                                        Log.d("mexc price", lastPrice+ " --");
                                        formatAndDisplayPrice(lastPrice);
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
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("PriceFetcher", "MEXC error: " + error.getMessage());
                            fetchPriceFromLBank();
                        }
                    }
            );
            AppController.getInstance().addToRequestQueue(request);
        }

        // Priority 2: LBank API
        private void fetchPriceFromLBank() {
            // LBank takes the symbol exactly as stored, followed by a lower-case "_usdt". Success
            // needs result "true" and a non-empty data array whose first entry holds
            // ticker.latest. Every other outcome falls back to Binance.
            String symbol = crypto.getSymbol();
            String url = "https://api.lbank.info/v2/ticker.do?symbol=" + symbol + "_usdt";

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("result").equals("true") && response.has("data")) {
                                    JSONArray data = response.getJSONArray("data");
                                    if (data.length() > 0) {
                                        JSONObject firstItem = data.getJSONObject(0);
                                        JSONObject tickerData = firstItem.getJSONObject("ticker");
                                        double latest = tickerData.getDouble("latest");
                                        Log.d("Lbank price", latest+"-");
                                        formatAndDisplayPrice(latest);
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
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("PriceFetcher", "LBank error: " + error.getMessage());
                            fetchPriceFromBinance();
                        }
                    }
            );
            AppController.getInstance().addToRequestQueue(request);
        }

        // Priority 3: Binance API
        private void fetchPriceFromBinance() {
            // Binance joins symbol and quote with no separator, for example "BTCUSDT". A missing
            // "price" field or a network error falls back to CoinGecko.
            String symbol = crypto.getSymbol().toUpperCase() + "USDT";
            String url = "https://api.binance.com/api/v3/ticker/price?symbol=" + symbol;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                double price = Double.parseDouble(response.getString("price"));
                                formatAndDisplayPrice(price);
                                canAddTrans = true;
                                priceProgress.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "Binance parsing error: " + e.getMessage());
                                fetchPriceFromCoinGecko(); // Fallback to CoinGecko
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("PriceFetcher", "Binance error: " + error.getMessage());
                            fetchPriceFromCoinGecko(); // Fallback to CoinGecko
                        }
                    }
            );
            AppController.getInstance().addToRequestQueue(request);
        }

        // Helper method to format and display price with ASCII digits
        private void formatAndDisplayPrice(double price) {
            // Decimal places grow as the price shrinks: 150 gets 2 and 0.05 gets 4. A value
            // exactly on a band edge, such as 1.0 or 0.01, falls to the last branch with 10
            // digits. The 9-digit branch only receives prices above 0.000001 up to 0.00001,
            // because the band above it takes the rest.
            if (price > 100.0) {
                df.setMaximumFractionDigits(2);
            } else if (price < 100 && price > 1.0) {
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
            // Formatting goes through the activity's shared df, which can produce locale digits.
            // Each Arabic-Indic and Persian digit is mapped back to ASCII, the Arabic decimal
            // separator to "." and the Arabic thousands separator to ",". The watcher and the
            // posted price can then parse the text once commas are removed.
            price = Double.parseDouble(convertToEn(price));
            String formattedPrice = df.format(price).replace("\u0660", "0")
                    .replace("\u0661", "1").replace("\u0662", "2").replace("\u0663", "3").replace("\u0664", "4")
                    .replace("\u0665", "5").replace("\u0666", "6").replace("\u0667", "7").replace("\u0668", "8")
                    .replace("\u0669", "9").replace("\u066b", ".").replace("\u06f0", "0").replace("\u06f0", "0")
                    .replace("\u06f1", "1").replace("\u06f2", "2").replace("\u06f3", "3").replace("\u06f4", "4")
                    .replace("\u06f5", "5").replace("\u06f6", "6").replace("\u06f7", "7").replace("\u06f8", "8")
                    .replace("\u06f9", "9").replace("\u066b", ".").replace("\u066c", ",");
            AddAssetsDialog.this.price.setText(formattedPrice);
        }

        // Last fallback: CoinGecko
        private void fetchPriceFromCoinGecko() {
            // The last source uses the coin's short name as the id and takes the price from the
            // newest [time, price] pair in "prices". If it fails, the chain ends with an error
            // toast, and trading stays blocked until the dialog is opened again.
            String url =  "https://api.coingecko.com/api/v3/coins/"+crypto.getShortName()+"/market_chart?vs_currency=usd&days=1";
            Log.d("lasturl",url);

            final JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", response.toString());
                    // A response whose text is "[{}]" is treated as no source being available.
                    // Submission stays blocked and an error toast explains why.
                    if (response.toString().compareTo("[{}]") == 0) {
                        priceProgress.setVisibility(View.GONE);
                        canAddTrans = false;
                        Toasty.error(SingleCoinLeagueActivity.this, Lang.t("قیمت به روز رسانی نشد. هیچ منبعی در دسترس نیست.",
                                "The price could not be refreshed \u2014 no source is available.")).show();
                    } else {

                        try {
                            JSONArray contentArray = response.getJSONArray("prices");

                            // The last element of prices is the most recent point. An empty array
                            // makes the index −1, which throws and lands in the catch below.
                            JSONArray lastPriceArray = contentArray.getJSONArray(contentArray.length() - 1);
                            double lastPrice = lastPriceArray.getDouble(1);

                            formatAndDisplayPrice(lastPrice);

                            canAddTrans = true;
                            priceProgress.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            priceProgress.setVisibility(View.GONE);
                            canAddTrans = false;
                            Toasty.error(SingleCoinLeagueActivity.this, Lang.t("قیمت به علت خطا در پردازش داده بروز رسانی نشد.",
                                    "The price could not be refreshed because the data failed to parse.")).show();
                        }
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                    canAddTrans = false;
                    Toasty.error(SingleCoinLeagueActivity.this, Lang.t("قیمت به علت ارتباط ضعیف بروز رسانی نشد. لطفا دوباره امتحان کنید.",
                            "The price could not be refreshed because the connection is poor. Please try again.")).show();

                }
            });
            AppController.getInstance().addToRequestQueue(jor);

        }
        /**
         * Same null-to-empty replacement as the other checkParams copies, for requests built
         * inside this dialog.
         */
        private Map<String, String> checkParams(Map<String, String> map) {
            Iterator<Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Entry<String, String> pairs = it.next();
                if (pairs.getValue() == null) {
                    map.put(pairs.getKey(), "");
                }
            }
            return map;
        }
        /**
         * Replaces the shown price with the coin's USD price on the given day-month-year date. It
         * does not change canAddTrans. A response of "[{}]" leaves the spinner visible, and a
         * parse failure leaves the previous price with the spinner already hidden.
         */
        private void getCoinPriceByDate(String dateStr) {
            priceProgress.setVisibility(View.VISIBLE);

            String url =  "https://api.coingecko.com/api/v3/coins/"+selectedCoin.getShortName()+"/history?date="+dateStr;
            Log.d("charturl",url);

            final JsonObjectRequest jor = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.d("see data", response.toString());
                    // This branch does nothing, so the price and the spinner stay as they were.
                    if (response.toString().compareTo("[{}]") == 0) {

                    } else {

                        try {

                            priceProgress.setVisibility(View.GONE);
                            JSONObject obj = response.getJSONObject("market_data");
                            JSONObject objPrice = obj.getJSONObject("current_price");
                            double price = objPrice.getDouble("usd");


                            // Same banding as formatAndDisplayPrice for larger prices, but the
                            // smallest bands get 7, 8 and then 9 digits instead of 8, 9 and 10.
                            if (price > 100.0) {
                                df.setMaximumFractionDigits(2);
                            } else if (price < 100 && price > 1.0) {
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
                            // Commas are removed first. Then the locale digits are converted, the
                            // Arabic thousands separator is dropped and the Arabic decimal
                            // separator becomes ".", so the shown price has no grouping.
                            String priceText = df.format(price).toString().replace(",", "");
                            priceText = arabicToDecimal(priceText).replace("\u066c", "").replace("\u066b", ".");
                            AddAssetsDialog.this.price.setText(priceText);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                }
            });
            AppController.getInstance().addToRequestQueue(jor);
        }

        //convert Arabic-Indic and Persian digits to ASCII digits
        private String arabicToDecimal(String number) {
            // Shifts each digit in U+0660–U+0669 or U+06F0–U+06F9 down to '0'–'9' and copies every
            // other character unchanged. For example, U+0663 minus (0x0660 − 0x30) is 0x33, the
            // digit '3'. The result has the same length as the input.
            char[] chars = new char[number.length()];
            for(int i=0;i<number.length();i++) {
                char ch = number.charAt(i);
                if (ch >= 0x0660 && ch <= 0x0669)
                    ch -= 0x0660 - '0';
                else if (ch >= 0x06f0 && ch <= 0x06F9)
                    ch -= 0x06f0 - '0';
                chars[i] = ch;
            }
            return new String(chars);
        }

        //convert Arabic-Indic digits in the number's text to ASCII digits
        public String convertToEn(double number) {
            // Starts from Java's text form of the double and maps Arabic-Indic digits to ASCII. It
            // then turns "/" and the Arabic decimal separator into ",". formatAndDisplayPrice
            // parses the result back with Double.parseDouble.
            String koochik = number+"";
            koochik = koochik.replaceAll("\u0661", "1");
            koochik = koochik.replaceAll("\u0662", "2");
            koochik = koochik.replaceAll("\u0663", "3");
            koochik = koochik.replaceAll("\u0664", "4");
            koochik = koochik.replaceAll("\u0665", "5");
            koochik = koochik.replaceAll("\u0666", "6");
            koochik = koochik.replaceAll("\u0667", "7");
            koochik = koochik.replaceAll("\u0668", "8");
            koochik = koochik.replaceAll("\u0669", "9");
            koochik = koochik.replaceAll("\u0660", "0");
            koochik = koochik.replaceAll("/", ",");
            koochik = koochik.replaceAll("\u066b", ",");
            return koochik;

        }

    }
}
