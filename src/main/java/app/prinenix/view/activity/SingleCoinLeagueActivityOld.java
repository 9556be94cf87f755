/*
 * Shows one coin's position inside a trading league and lets the user record new buy or sell
 * trades for it. onCreate reads the coin (a Crypto) and the league settings from the intent
 * extras, fills the summary card and then loads the coin's trade history page by page into a
 * RecyclerView. The non-static AddAssetsDialog reads and writes the activity's fields (crypto,
 * usdAmount, gameId, commission, canAddTrans, errorMax, df, df2, pDialog). It fetches a live price
 * through a chain of public ticker services before it allows a trade to be posted. A successful
 * trade post, coin reset or commission purchase sets LeaguePortfoFragment.resumeData and finishes
 * the activity, so the calling screen reloads its data.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Besides its own views, the activity holds state that its inner dialogs share. The price gate
 * canAddTrans, the balance check errorMax, the formatters df and df2 and the progress dialog
 * pDialog all live here, so every AddAssetsDialog opened from this activity reads and writes the
 * same values.
 */
public class SingleCoinLeagueActivityOld extends AppCompatActivity {

    /**
     * Static, so one value is shared by every instance of this activity in the process, not kept
     * per screen.
     */
    public static Fragment fragment;
    private Toolbar mToolbar;
    TextView toolbarTitle, toolbarHelpText;
    ImageView toolbarBack;
    Typeface type, fatype, numtype;
    private Typeface typefa;
    Resources res;
    Locale locale;
    Configuration newConfig;
    /**
     * Gem prices of the two commission-reduction options. ReduceCommissionDialog compares the
     * user's gem count against them, and each stays 0 when its intent extra is absent.
     */
    private int commission24Gem,commission3dGem;
    /**
     * deleteTitle is passed straight to PortfoTransactionAdapter; the two commission titles become
     * the button labels in ReduceCommissionDialog.
     */
    private String deleteTitle,commission24hTitle,commission3dTitle;
    /**
     * When true, both reduction buttons in ReduceCommissionDialog show a warning instead of
     * sending a purchase request.
     */
    private boolean isReduceActive;
    /**
     * Passed unchanged to PortfoTransactionAdapter together with totalDeletes; this class does no
     * arithmetic on either value.
     */
    private int deleteGem;
    private int totalDeletes;
    LinearLayout mainLayout, infoLayout, contentLayout;
    LottieAnimationView progressBar;
    TextView currentValue, currentValueToman, infotext, name, transactionText, cryptoValue;
    public static int pageNum = 4;
    ImageView icon, toolbarAddTrans,toolbarDelete;
    TextView totalBenefit, allPercent, benefitToman, currentText;
    LinearLayout benefitValueLayout;
    CardView cardImage, cardBalance, cardHelp;
    TextView avg, buys, sells, avgText, buysText, sellsText;
    public Crypto crypto;
    /**
     * gameId is the league id. It goes into the trade-list URL, into the adapter and into the
     * tradingGameId parameter of each posted trade.
     */
    private String id,gameId;
    private boolean isLogin;
    DecimalFormat df, df2;
    String viewurl;
    CardView addAssets, addSellAssets;
    RelativeLayout container;
    RelativeLayout content;
    RecyclerView recyclerView;
    Button retry, downloads;
    GridLayoutManager mLayoutManager;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    /**
     * usdAmount is the user's USD balance, kept as text. AddAssetsDialog parses it with
     * Double.parseDouble both on open and whenever Buy is tapped, so callers must pass a numeric
     * "usd" extra.
     */
    private String contentId, enDate, usdAmount;
    private String contentImage = "", tag = "", contentTitle = "";
    private ProgressBar smallprogress, progressbar;
    private int assetSize;
    private LinearLayout nonet;
    TextView noNetTxt;
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    ArrayList<Crypto> cryptoArrayList;
    private JSONObject obj;
    private ProgressDialog pDialog;
    /**
     * Scratch values for the paging scroll listener, overwritten on every scroll event.
     */
    private int pastVisiblesItems, totalItemCount, visibleItemCount;
    RecyclerView recyclerAssets;
    private ArrayList<Crypto> transactionArrayList;
    private PortfoTransactionAdapter portfoTransAdapter;
    /**
     * With a threshold of 1, the next page is requested once the last visible position plus one
     * reaches the item count. For example, 20 loaded rows with position 19 visible gives 20 <= 20,
     * so a load starts.
     */
    private final int VISIBLE_THRESHOLD = 1;
    /**
     * One-based page number sent as pageId. The scroll listener increments it before a request,
     * and the error listener decrements it when that request fails, so a failed page is asked for
     * again on the next scroll.
     */
    private int currentPage = 1;
    /**
     * loadingMore keeps a second page request from starting while one is in flight; lastpage stops
     * paging once the server returns an empty rows array.
     */
    boolean loadingMore = false;
    boolean lastpage = false;
    private int getingData = 0;
    /**
     * Price gate for posting a trade. getLastPrice clears it, and only a successful price source
     * sets it back to true, so the submit button refuses to post until a fresh price has been
     * written into the dialog's price field.
     */
    private boolean canAddTrans = false;
    /**
     * Written by the amount TextWatcher whenever the entered amount exceeds the available balance
     * or holdings; while it is true, the submit button shows a warning instead of posting.
     */
    private boolean errorMax;
    ImageView closeSearch;
    private CustomProgressDialog customProgressDialog;
    private AddAssetsDialog addAssetsDialog;
    /**
     * Commission rate as a fraction. The dialog shows it times 100 as a percentage and multiplies
     * the trade size by it to estimate the fee.
     */
    private double commission;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The language preference picks between two layouts. Both must define every view id looked
        // up below, because findViewById results are dereferenced without null checks.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_singlecoinleague);
        } else {
            setContentView(R.layout.activity_singlecoinportfo_en);
        }
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        Bundle extras = getIntent().getExtras();

        // Each extra is read only when its key is present, so a missing key leaves the field at
        // its Java default (null, 0, 0.0 or false).
        if (extras != null) {
            if (extras.get("item") != null) {
                // Required in practice: the summary code below dereferences crypto
                // unconditionally, so opening this screen without an "item" extra fails during
                // onCreate.
                crypto = (Crypto) getIntent().getSerializableExtra("item");
            }
            if (extras.get("size") != null) {
                assetSize = extras.getInt("size");

            }
            if (extras.get("usd") != null) {

                usdAmount = extras.getString("usd");
            }
            if (extras.get("gameId") != null) {

                gameId = extras.getString("gameId");
            }
            if (extras.get("deleteTitle") != null) {

                deleteTitle = extras.getString("deleteTitle");
            }

            if (extras.get("deleteGem") != null) {

                deleteGem = extras.getInt("deleteGem");
            }

            if (extras.get("totalDeletes") != null) {

                totalDeletes = extras.getInt("totalDeletes");
            }



            if (extras.get("commission") != null) {

                commission = extras.getDouble("commission");
            }

            if (extras.get("commission24hTitle") != null) {
                commission24hTitle = extras.getString("commission24hTitle");
            }

            if (extras.get("commission3dTitle") != null) {
                commission3dTitle = extras.getString("commission3dTitle");
            }

            if (extras.get("commission24Gem") != null) {

                commission24Gem = extras.getInt("commission24Gem");
            }

            if (extras.get("commission3dGem") != null) {

                commission3dGem = extras.getInt("commission3dGem");
            }

            if (extras.get("isReduceActive") != null) {

                isReduceActive = extras.getBoolean("isReduceActive");
            }


        }


        // Read once here. getTransaction's header code checks the login state again at request
        // time rather than using this copy.
        isLogin = AppController.getInstance().getPrefManger().getLogin();

        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarHelpText = (TextView) mToolbar.findViewById(R.id.toolbarhelpText);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarAddTrans = (ImageView) mToolbar.findViewById(R.id.toolbar_add_trans);
        toolbarDelete = (ImageView) mToolbar.findViewById(R.id.toolbar_delete_trans);
        // On this screen the toolbar offers adding a trade and hides the delete-all action.
        toolbarAddTrans.setVisibility(View.VISIBLE);
        toolbarDelete.setVisibility(View.GONE);

        // Fires the same analytics event as the two add cards below, tagged with the market from
        // ServerUrls, and then opens the trade dialog in buy mode (the two-argument constructor
        // leaves isSell false).
        toolbarAddTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdTraceEvent event = new AdTraceEvent("d8r85g");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);

                AddAssetsDialog addAssetsDialog = new AddAssetsDialog(SingleCoinLeagueActivityOld.this,true);
                addAssetsDialog.show();
            }
        });

        CardView cardhelp = (CardView) mToolbar.findViewById(R.id.card_toolbarhelp);


        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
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

        // Default DecimalFormat shared with AddAssetsDialog. formatAndDisplayPrice and
        // getCoinPriceByDate change its maximum fraction digits, so its precision is whatever the
        // last displayed price required.
        df = new DecimalFormat();
        // The same ProgressDialog instance is used by AddAssetsDialog.addTransact, unless
        // TimeDialog has replaced it with a new one.
        pDialog = new ProgressDialog(this);

        numtype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/goodNumBold.ttf");
        // If any font asset fails to load, the exception is swallowed and every view after that
        // point keeps the layout's default font.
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
        } catch (Exception e) {
        }


        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Theme colours are applied in code instead of through resource qualifiers, so both
        // branches must set every view they touch; otherwise a view keeps whatever colour the
        // layout gave it.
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


        // The name and holdings line come straight from the passed Crypto; the holdings amount is
        // shown as sent, followed by the upper-cased symbol.
        name.setText((crypto.getName()));

        cryptoValue.setText(crypto.getTotalAmountCoin() + " " + crypto.getSymbol().toUpperCase());


        // The placeholder and the error image are the same gray icon, so a failed load looks just
        // like one still in progress. Glide first shows a 0.7-size thumbnail and caches every
        // variant on disk.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions = requestOptions.centerCrop().placeholder(R.drawable.grayicon).error(R.drawable.grayicon).
                diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.HIGH).dontTransform();
        Glide.with(getApplicationContext()).load(crypto.getIcon()).thumbnail(0.7f).apply(requestOptions).into(icon);
        // The icon is a square 8.5% of the screen width on each side; for example, a
        // 1080-pixel-wide screen gives (int) 91.8 = 91 pixels.
        icon.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.085);
        icon.getLayoutParams().height = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.085);

        // dfcoin keeps at most two decimals for dollar amounts and percentages. decimalFormat
        // starts with DecimalFormat defaults and formats the toman profit first; only afterwards
        // does the average-price block change its precision.
        DecimalFormat dfcoin = new DecimalFormat();
        dfcoin.setMaximumFractionDigits(2);
        DecimalFormat decimalFormat = new DecimalFormat();
        // The server sends the literal text "null" when there is no profit figure. Anything else
        // must parse as a double, because this parse is not inside a try block.
        if (crypto.getBenefit().compareTo("null") != 0) {

            double dd = (Double.parseDouble(crypto.getBenefit()));
            double dd2 = 0;
            if (crypto.getBenefitPercent().compareTo("null") != 0) {

                // The percentage is shown without its sign; the "+" prefix and the profit or loss
                // wording carry the direction. For example, a percent of -3.25 is shown as "3.25%
                // loss".
                dd2 = Math.abs((Double.parseDouble(crypto.getBenefitPercent())));

            }
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNumBold.ttf");
            benefitToman.setTypeface(typeface);

            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) { // farsi
                // A benefit of exactly 0 is not greater than 0, so it takes the red loss styling.
                if (dd > 0) {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_green);
                    totalBenefit.setText("$" + dfcoin.format(dd));
                    allPercent.setTextColor(getResources().getColor(R.color.darkgreen));
                    benefitToman.setTextColor(getResources().getColor(R.color.darkgreen));
                    allPercent.setText("+" + dfcoin.format(dd2) + Lang.t("% سود", "% profit"));
                    // The toman profit is the dollar benefit times the stored dollar price; for
                    // example, a benefit of 12 at a dollar price of 50,000 gives 600,000, printed
                    // with grouping separators.
                    benefitToman.setText(decimalFormat.format(dd * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                } else {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                    totalBenefit.setText("$" + dfcoin.format(dd));
                    allPercent.setTextColor(getResources().getColor(R.color.goodred));
                    benefitToman.setTextColor(getResources().getColor(R.color.goodred));
                    allPercent.setText(dfcoin.format(dd2) + Lang.t("% ضرر", "% loss"));
                    benefitToman.setText(decimalFormat.format(dd * AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));

                }
            } else {

                //en
                benefitToman.setVisibility(View.GONE);

                // The non-Persian layout hides the toman line and shows only the dollar profit and
                // percentage.
                if (dd > 0) {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_green);
                    totalBenefit.setText("$" + dfcoin.format(dd));
                    allPercent.setTextColor(getResources().getColor(R.color.darkgreen));
                    allPercent.setText("+" + dfcoin.format(dd2) + "% Profit");
                } else {
                    benefitValueLayout.setBackgroundResource(R.drawable.card_red);
                    totalBenefit.setText("$" + dfcoin.format(dd));
                    allPercent.setTextColor(getResources().getColor(R.color.goodred));
                    allPercent.setText(dfcoin.format(dd2) + "% Loss");
                }

            }


        } else {
            // With no profit figure, only the total is set to "---"; the percentage, toman line
            // and card background keep their layout defaults.
            totalBenefit.setText("---");
        }
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/DanaFaNumBold.ttf");
        currentValueToman.setTypeface(typeface);

        // Current value in dollars and tomans. When the server sends "null", both labels keep the
        // text the layout gave them.
        if (crypto.getCurrentValueUsd().compareTo("null") != 0) {
            double priceUsdt = Double.parseDouble(crypto.getCurrentValueUsd());
            currentValue.setText("$" + dfcoin.format(priceUsdt));
            // For example, a current value of 250.5 dollars at a dollar price of 60,000 gives
            // 15,030,000 tomans, which dfcoin prints with grouping separators.
            double toman = (priceUsdt * AppController.getInstance().getPrefManger().getDollarPrice());
            currentValueToman.setText( dfcoin.format(toman) + Lang.t(" تومان", " IRT"));

        }


        // Any parse failure among the three numbers skips all three labels, because the
        // assignments sit after all three parses inside one try block.
        try {


            double avgPrice = Double.parseDouble(crypto.getAvgPriceUsd());
            double buyss = Double.parseDouble(crypto.getSumBuysUsd());
            double sellss = Double.parseDouble(crypto.getSumSellsUsd());

            // Price bands set how many decimals the average price keeps: 1.5 keeps 3, 0.05 keeps
            // 4, 0.005 keeps 5. Values exactly on a band edge, such as 1 or 0.01, match no strict
            // comparison and fall through to the final branch with 9 decimals.
            if (avgPrice > 1) {
                decimalFormat.setMaximumFractionDigits(3);
            } else if (avgPrice < 1 && avgPrice > 0.01) {
                decimalFormat.setMaximumFractionDigits(4);

            } else if (avgPrice < 0.01 && avgPrice > 0.001) {
                decimalFormat.setMaximumFractionDigits(5);

            } else if (avgPrice < 0.001 && avgPrice > 0.0001) {
                decimalFormat.setMaximumFractionDigits(6);

            } else if (avgPrice < 0.0001 && avgPrice > 0.00001) {
                decimalFormat.setMaximumFractionDigits(7);

            } else if (avgPrice < 0.00001 && avgPrice > 0.000001) {
                decimalFormat.setMaximumFractionDigits(8);
            } else if (avgPrice < 0.000001 && avgPrice > 0.0000001) {
                decimalFormat.setMaximumFractionDigits(9);
            } else {
                decimalFormat.setMaximumFractionDigits(9);
            }


            // The average price uses the band precision, while the buy and sell totals reuse
            // dfcoin's two decimals.
            avg.setText("$" + (decimalFormat.format(avgPrice)));
            buys.setText("$" + (dfcoin.format(buyss)));
            sells.setText("$" + (dfcoin.format(sellss)));

        } catch (Exception e) {

        }


        // Same buy-mode dialog as the toolbar add button.
        addAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTraceEvent event = new AdTraceEvent("d8r85g");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);

                AddAssetsDialog addAssetsDialog = new AddAssetsDialog(SingleCoinLeagueActivityOld.this,true);
                addAssetsDialog.show();
            }
        });

        // The three-argument constructor sets isSell, so the dialog opens in sell mode and caps
        // the amount at the coin holdings instead of the dollar balance.
        addSellAssets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdTraceEvent event = new AdTraceEvent("d8r85g");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);

                AddAssetsDialog addAssetsDialog = new AddAssetsDialog(SingleCoinLeagueActivityOld.this,true,true);
                addAssetsDialog.show();
            }
        });

        // Opens the coin's detail screen, passing the coin's short name under the "id" key.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(SingleCoinLeagueActivityOld.this, SingleCrypto.class);
                intent.putExtra("id",crypto.getShortName());
                startActivity(intent);
            }
        });

        // Paging listener. It relies on mLayoutManager, which getTransaction assigns only when the
        // first page arrives with at least one row.
        recyclerAssets.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                // Both guards must pass: no request may already be in flight, and the server must
                // not yet have returned an empty page.
                if (!loadingMore) {
                    if (!lastpage) {
                        if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                            loadingMore = true;
                            // The page number is raised before the request so that getTransaction
                            // builds its URL with the new page.
                            currentPage++;
                            getTransaction(false);
                            Log.d("Current select", currentPage + " - ");
                        }
                    }
                }
            }
        });

        // First page load. Passing true makes the response create the list and adapter instead of
        // appending to existing ones.
        getTransaction(true);
    }



    /**
     * Only calls the superclass; configuration changes do not rebuild or recolour anything on this
     * screen.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Wraps the base context before any resource is resolved, so layouts and strings load in the
     * language LocaleHelper chooses.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * Requests one page of this coin's trades in the league and adds it to the list. With isFirst
     * true it creates the list, adapter and layout manager and reveals the content; with false it
     * appends to the existing list and refreshes the adapter. The page, coin and league all travel
     * in the GET URL.
     */
    private void getTransaction(final boolean isFirst) {
        String url = ServerUrls.URL + "trading-game/trades?timeframe=all&coin=" + crypto.getShortName()+"&pageId="+ currentPage +"&tradingGameId="+gameId;
        Log.d("trans", "in" + url);

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("seetrans", response.toString());
                // The whole response is skipped when its text equals "[{}]"; in that case the
                // loading flags are not reset either.
                if (response.toString().compareTo("[{}]") != 0) {
                    // On the first page the list is created and the content shown before the rows
                    // are checked, so an empty first page still hides the loader and shows the
                    // content, just without an adapter.
                    if (isFirst) {
                        transactionArrayList = new ArrayList<>();
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                    DecimalFormat df = new DecimalFormat();
                    df.setMaximumFractionDigits(5);

                    try {

                        JSONObject obj = response.getJSONObject("content");
                        // Rows are read from content.rows. A missing key throws JSONException,
                        // which is caught below and leaves the paging flags unchanged.
                        JSONArray result = response.getJSONObject("content").getJSONArray("rows");

                        if (result.length() > 0) {
                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    // This local crypto shadows the activity field only inside the
                                    // loop; the adapter further down receives the activity's own
                                    // coin price and holdings, not values from the last row.
                                    Crypto crypto = new Crypto();

                                    JSONObject transactions = result.getJSONObject(i);
                                    // The id, coin, coinInfo symbol and shortName, transType and
                                    // transDate keys are required; if one is missing, the per-row
                                    // catch skips only that row and the loop goes on with the
                                    // next.
                                    crypto.setId(transactions.getString("id"));
                                    crypto.setName(transactions.getString("coin"));
                                    crypto.setSymbol(transactions.getJSONObject("coinInfo").getString("symbol"));
                                    crypto.setShortName(transactions.getJSONObject("coinInfo").getString("shortName"));
                                    crypto.setTransType(transactions.getString("transType"));
                                    crypto.setTransDate(transactions.getString("transDate"));
                                    // Optional keys are copied only when present, so a row without
                                    // them keeps the Crypto defaults for those fields.
                                    if (transactions.has("priceUsd")) {
                                        crypto.setPriceUsd(transactions.getString("priceUsd"));
                                    }
                                    if (transactions.has("amount")) {
                                        crypto.setTotalAmountCoin(transactions.getString("amount"));
                                    }
                                    if (transactions.has("comments")) {
                                        crypto.setDesc(transactions.getString("comments"));
                                    }
                                    if (transactions.has("usdRate")) {
                                        crypto.setUsdRate(transactions.getString("usdRate"));
                                    }
                                    if (transactions.has("targetUsd")) {
                                        crypto.setTargetUsd(transactions.getString("targetUsd"));
                                    }
                                    if (transactions.has("targetPeriod")) {
                                        crypto.setTargetPeriod(transactions.getString("targetPeriod"));
                                    }
                                    if (transactions.has("commissionPriceUsd")) {
                                        crypto.setCommission(transactions.getString("commissionPriceUsd"));
                                    }

                                    if (transactions.has("commissionPercent")) {
                                        crypto.setCommissionPercent(transactions.getString("commissionPercent"));
                                    }

                                    transactionArrayList.add(crypto);

                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                            // The adapter is built once, around the same list object; later pages
                            // add to that list and only notify, so the list must not be replaced
                            // after this point.
                            if (isFirst) {
                                portfoTransAdapter = new PortfoTransactionAdapter(SingleCoinLeagueActivityOld.this, transactionArrayList, crypto.getPriceUsd(), true, deleteTitle,deleteGem,gameId,totalDeletes,crypto.getTotalAmountCoin(),usdAmount);
                                // A one-column grid, so each trade takes a full row.
                                mLayoutManager = new GridLayoutManager(SingleCoinLeagueActivityOld.this, 1);
                                recyclerAssets.setLayoutManager(mLayoutManager);
                                recyclerAssets.setAdapter(portfoTransAdapter);
                                // Nested scrolling is turned off for the RecyclerView; only the
                                // list is given this setting here.
                                recyclerAssets.setNestedScrollingEnabled(false);

                            } else {
                                // A full data-set change is reported rather than a ranged insert,
                                // so every visible row is rebound after each page.
                                portfoTransAdapter.notifyDataSetChanged();
                                recyclerAssets.requestLayout();
                                // Clearing loadingMore here lets the scroll listener request the
                                // following page.
                                lastpage = false;
                                loadingMore = false;
                            }

                        } else {
                            // An empty rows array marks the end. loadingMore is not cleared on
                            // this path, and lastpage alone is enough to stop further requests.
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

                // For a later page the page number is rolled back and loadingMore cleared, so the
                // next scroll near the end retries the same page.
                progressBar.setVisibility(View.GONE);
                if (!isFirst) {
                    currentPage--;
                    loadingMore = false;
                }

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A logged-in user sends their user token; otherwise the preference manager's
                // general token is sent. The "local" header carries the app language in both
                // cases.
                Map<String, String> headers = new HashMap<String, String>();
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

                Log.d("SSs", "SEND POST");
                params.put("coin", crypto.getShortName());
                params.put("timeframe", "all");
                params.put("pageId", "1");




                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Checking parameters for NULL values.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        // Replaces every null value with an empty string in place. Overwriting an existing key in
        // a HashMap is not a structural change, so doing it while iterating entrySet does not
        // throw; for example, {"coin": null} becomes {"coin": ""}.
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Static, so it cannot reach the activity's fields; it works only from the activity and coin
     * id passed in and finishes that activity after a successful reset.
     */
    public static class DeleteDialog extends Dialog {

        TextView title;
        RelativeLayout top_layout;
        Button yes;
        Button no;
        public Activity c;
        public Dialog d;
        private ProgressDialog pDialog;
        private TextView maxprice;
        private TextView minprice;
        String id;
        CardView cardDark; Button ok;
        public DeleteDialog(Activity a,String id) {
            super(a);
            this.c = a;
            this.id = id;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView; requesting a window feature
            // after the content is set throws an AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_delete);

            no = (Button) findViewById(R.id.no);
            yes = (Button) findViewById(R.id.yes);
            top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            cardDark = (CardView) findViewById(R.id.card_dark);
            title = findViewById(R.id.title);

            // Each dialog instance creates its own progress dialog on the host activity instead of
            // sharing the activity's pDialog.
            pDialog = new ProgressDialog(c);

            // Both branches set the same warning; the Persian layout path passes it through
            // Lang.t, while other languages use the fixed English sentence.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                title.setText(Lang.t("قصد پاک کردن تمامی تراکنش های این ارز را دارید؟ بعد از حذف امکان بازیابی وجود ندارد. آیا از حذف مطمئن هستید؟", "Delete every transaction for this coin? Deleted transactions cannot be restored. Are you sure?"));

            } else {
                title.setText("Do you want to delete all transactions of this currency? It is not possible to recover after delete. Are you sure you want to delete it?");

            }
            // Colours the card and text for the current theme; only these two views are
            // recoloured.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                cardDark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            }else{
                cardDark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
            }
            // The dialog closes before the request starts. Progress is shown by the dialog's own
            // pDialog.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    String url = ServerUrls.URL + "portfolio/reset-trades/";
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
         * Posts the reset request for this coin. A status of "200" sets
         * LeaguePortfoFragment.resumeData, closes the progress and finishes the host activity c;
         * "400" keeps the activity open and shows a not-done toast.
         */
        public void deleteTrans(String url) {
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));

            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see 2", response.toString());
                            try {
                                JSONObject response1 = new JSONObject(response);
                                if (response1.getString("status").compareTo("400") == 0) {
                                    pDialog.hide();
                                    Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();

                                } else if (response1.getString("status").compareTo("200") == 0) {
                                    LeaguePortfoFragment.resumeData=true;

                                    pDialog.dismiss();
                                    c.finish();
                                    dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after both status branches and after a JSON parse failure, so
                            // the progress dialog is hidden in every successful-delivery case.
                            pDialog.hide();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();

                    // Only server errors that carry a body are decoded; a timeout or connection
                    // failure just hides the progress without any message.
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");

                            // The server's status_text is shown only for status 400. Other
                            // statuses in an error body are logged, with no toast.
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
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();

                    // Always the logged-in user's token; unlike the trade-list request, there is
                    // no fallback to the general token.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;

                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    Log.d("SSs", "SEND POST");
                    // The coin id given to the constructor is the only body parameter.
                    params.put("coin", id);

                    return checkParams(params);
                }

                /**
                 * Checking parameters for NULL values.
                 */
                private Map<String, String> checkParams(Map<String, String> map) {
                    for (Map.Entry<String, String> pairs : map.entrySet()) {
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);


        }

    }
    /**
     * Trade-entry dialog. Not static, because it reads the activity's coin, balance, league id and
     * commission and writes the shared flags and formatters. Opening it starts a live-price
     * lookup; the amount watcher keeps errorMax and the fee preview current; the submit button
     * posts the trade only when the amount is non-empty, within the balance and priced from a
     * fresh source.
     */
    public class AddAssetsDialog extends Dialog {

        public Activity c;
        Button addTransaction;
        public Dialog d;
        EditText total;
        private boolean isMoreOpen = true;
        private boolean isKotah = false, isMian = false, isBoland = false;
        ProgressBar priceProgress;
        CardView card25, card50, card75, card100;
        LinearLayout sellButton, buyButton, first, second;
        TextView sellText, buyText, price, allText, pricePerText, totalPriceText, yourAsset, yourAssetText, dateTitle, addText, dateText, dollarText, maxUsdError, totalPrice;
        Crypto selectedCoin;
        /**
         * The cap the amount is checked against: the dollar balance in buy mode, or the coin
         * holdings in sell mode. The Buy and Sell toggles reset it.
         */
        double currentAmount = 0;
        private String coinAmount = "0";
        PersianDatePickerDialog picker;
        EditText searchEdittext;
        LinearLayout contentLayout, commissionGem;
        private Timer timer;
        RelativeLayout back, searchBox;
        LinearLayout moreLayout;
        ImageView moreIcon;
        NestedScrollView mainLayout;
        TextView totalPriceHelpText, totalCommissionText, totalCommissionNum, totalCommission;
        /**
         * Set only by the three-argument constructor, it picks the mode shown when the dialog
         * opens; isBuyTransaction holds the mode the user has chosen since.
         */
        boolean isSell = false;
        boolean onceLoad = false;
        private TextWatcher mTextEditorWatcher;
        private Timer timer2;
        LinearLayout termLayout;
        /**
         * Current mode. It decides which cap the watcher checks, how the quick-fill cards compute,
         * which fee unit is shown and whether "Buy" or "Sell" is posted.
         */
        boolean isBuyTransaction = true;
        private String firstletter, usdtCoinAmount = "0";
        /**
         * The date text sent as the "date" parameter. The Persian-path builders leave every part
         * unpadded (year-month-day hour:minute), while the English open path uses the zero-padded
         * yyyy-MM-dd HH:mm pattern.
         */
        String gorgDate;
        Typeface enNum;
        private String enDate;
        RecyclerView recyclerPrice;
        boolean isFirst = false;
        /**
         * Set in onStop and checked before the auto-close timer is scheduled, so a dialog instance
         * that was stopped and then shown again gets no new timer.
         */
        public boolean isStopped = false;
        CardView cardMore; CardView cardTotal;

        /**
         * Buy-mode constructor; isFirst is stored for the dialog but does not change its behaviour
         * in the code here.
         */
        public AddAssetsDialog(Activity a,boolean isFirst) {
            super(a);
            this.c = a;
            this.isFirst = isFirst;
        }
        public AddAssetsDialog(Activity a,boolean isFirst, boolean isSell) {
            super(a);
            this.c = a;
            this.isFirst = isFirst;
            this.isSell = isSell;
        }


        /**
         * Cancels the pending auto-close so the timer task does not post a dismiss for a dialog
         * that has already stopped.
         */
        @Override
        protected void onStop() {
            super.onStop();
            Log.d("stop", "is Stopped");
            isStopped = true;
            if (timer != null) {
                timer.cancel();
            }

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Log.d("stop", "is " + isStopped);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                setContentView(R.layout.dialog_addassetsportfo);
            } else {
                setContentView(R.layout.dialog_addassets_en);
            }

            try {

                // Close the dialog automatically after 80 seconds
                if (!isStopped) {
                    // java.util.Timer runs its task on a background thread, so the dismiss is
                    // handed to the activity's UI thread; a TimerTask is a Runnable, which is why
                    // it can be passed to runOnUiThread. 80000 ms is 80 seconds.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (SingleCoinLeagueActivityOld.this != null) {
                                    SingleCoinLeagueActivityOld.this.runOnUiThread(new TimerTask() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, 80000);
                }
            } catch (Exception e) {

            }


            // These lookups assign activity fields (closeSearch, smallprogress, progressbar), so
            // the activity's references point at views inside the most recently created dialog.
            searchEdittext = (EditText) findViewById(R.id.searchEdittext);
            closeSearch = (ImageView) findViewById(R.id.closeSearch);
            recyclerPrice = (RecyclerView) findViewById(R.id.recycler_price);
            smallprogress = (ProgressBar) findViewById(R.id.smallprogress);
            progressbar = (ProgressBar) findViewById(R.id.progressbar);
            contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
            mainLayout = (NestedScrollView) findViewById(R.id.main_layout);
            first = (LinearLayout) findViewById(R.id.first);
            second = (LinearLayout) findViewById(R.id.second);
            sellButton = (LinearLayout) findViewById(R.id.sellButton);
            buyButton = (LinearLayout) findViewById(R.id.buyButton);
            searchBox = (RelativeLayout) findViewById(R.id.searchBox);
            back = (RelativeLayout) findViewById(R.id.back);
            sellText = (TextView) findViewById(R.id.sellText);
            buyText = (TextView) findViewById(R.id.buyText);
            dateTitle = (TextView) findViewById(R.id.dateText);
            addText = (TextView) findViewById(R.id.addText);
            totalPrice = (TextView) findViewById(R.id.totalPrice);
            dateText = (TextView) findViewById(R.id.date);
            yourAsset = (TextView) findViewById(R.id.yourAsset);
            yourAssetText = (TextView) findViewById(R.id.yourAssetText);

            dollarText = (TextView) findViewById(R.id.dollarText);
            maxUsdError = (TextView) findViewById(R.id.maxUsdError);
            totalPriceText = (TextView) findViewById(R.id.totalPriceText);
            card25 = (CardView) findViewById(R.id.card25);
            card50 = (CardView) findViewById(R.id.card50);
            card75 = (CardView) findViewById(R.id.card75);
            card100 = (CardView) findViewById(R.id.card100);
            totalCommission = (TextView) findViewById(R.id.totalCommission);
            totalPriceHelpText = (TextView) findViewById(R.id.totalPriceHelpText);
            totalCommissionText = (TextView) findViewById(R.id.totalCommissionText);
            totalCommissionNum = (TextView) findViewById(R.id.totalCommissionNum);
            commissionGem = (LinearLayout) findViewById(R.id.commissionGem);

            typefa = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
            enNum = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
            // The fraction is shown as a percentage through plain double concatenation; for
            // example, a commission of 0.5 displays as "50.0%".
            totalCommissionNum.setText(commission*100+"%");
            allText = (TextView) findViewById(R.id.allText);
            pricePerText = (TextView) findViewById(R.id.pricePerText);

            addTransaction = (Button) findViewById(R.id.addTransaction);
            price = (TextView) findViewById(R.id.price);

            total = (EditText) findViewById(R.id.total);
            cardTotal = (CardView) findViewById(R.id.cardTotal);
            priceProgress = (ProgressBar) findViewById(R.id.priceProgress);

            dateText.setTypeface(typefa);
            yourAsset.setTypeface(typefa);
            price.setTypeface(typefa);
            totalPrice.setTypeface(typefa);

            dollarText.setTypeface(typefa);
            first.setVisibility(View.VISIBLE);
            second.setVisibility(View.GONE);

            // The dialog content takes 60% of the screen width on tablets and 85% on phones; on a
            // 1080-pixel phone that is (int) 918.0 = 918 pixels.
            if (((AppController) getApplicationContext()).getIsTablet(SingleCoinLeagueActivityOld.this)) {
                mainLayout.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.6);
            } else {
                mainLayout.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.85);

            }
            try {

                // In the Persian layout the label shows the Persian calendar date, while gorgDate
                // gets the Gregorian equivalent of the same day plus the current hour and minute.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                    String pattern = "yyyy-MM-dd' 'HH:mm";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                    Date date1 = Calendar.getInstance().getTime();

                    PersianDate pdate = new PersianDate(date1);
                    PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y - H:i");
                    dateText.setText(pdformater1.format(pdate));


                    int mPersianYear = pdate.getShYear();
                    int mPersianMonth = pdate.getShMonth();
                    int mpersianDay = pdate.getShDay();

                    // jalali_to_gregorian returns the Gregorian year, month and day, read here at
                    // indexes 0, 1 and 2.
                    int[] georgianDate = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mpersianDay);

                    int gergorianYear = georgianDate[0];
                    int georgianMonth = georgianDate[1];
                    int georgianDay = georgianDate[2];

                    // Parts are joined without zero padding, so single-digit months, days, hours
                    // and minutes appear as one digit.
                    gorgDate = gergorianYear + "-" + georgianMonth + "-" + georgianDay + " " + pdate.getHour() + ":" + pdate.getMinute();
                } else {
                    // This branch sets both the label and gorgDate from the same local time.
                    Date date1 = Calendar.getInstance().getTime();
                    String pattern = "yyyy-MM-dd' 'HH:mm";

                    // This pattern pads every part to two digits, unlike the Persian branch above.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                    String date2 = dateFormat.format(date1);
                    gorgDate = date2;

                    dateText.setText("" + date2);
                }


            } catch (Exception e) {

            }
            // The dialog works on the activity's own Crypto object, not a copy of it.
            selectedCoin = crypto;
            // The stored price is shown at once. getLastPrice then blocks posting until a live
            // source overwrites it.
            price.setText(selectedCoin.getPriceUsd());
            getLastPrice();
            // Only this final state is seen: the second page is shown, so the earlier toggle of
            // first and second has no visible effect.
            first.setVisibility(View.GONE);
            second.setVisibility(View.VISIBLE);
            try {
                // Coins ranked above the league's maximum rank are refused with a toast and the
                // dialog closes. A rank that does not parse as an integer throws, the exception is
                // swallowed, and the dialog stays open.
                if (Integer.parseInt(selectedCoin.getRank()) > AppController.getInstance().getPrefManger().getMaxRankInLeague()) {
                    if (SingleCoinLeagueActivityOld.this != null) {
                        SingleCoinLeagueActivityOld.this.runOnUiThread(new TimerTask() {
                            @Override
                            public void run() {
                                Toasty.info(getApplicationContext(),Lang.t("رتبه ارز انتخابی بالاتر از رتبه مجاز برای ترید است.","The coin you picked ranks above the limit allowed for trading.")).show();
                                dismiss();
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
            // Buy mode is the default, so the cap starts as the dollar balance parsed from
            // usdAmount.
            yourAsset.setText("$"+usdAmount);
            currentAmount = Double.parseDouble(usdAmount);

            addText.setText(getString(R.string.addtrans) + " " + selectedCoin.getName());
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Rounding DOWN keeps the quick-fill amounts from rounding above what the balance
            // covers; for example, 0.1234569 with 6 decimals becomes 0.123456, not 0.123457.
            df2 = new DecimalFormat();
            df2.setRoundingMode(RoundingMode.DOWN);

            // The coin's stored price picks df2's precision and an input filter for the amount
            // field. Prices exactly on a band edge (10000, 1000, 100, 5 or 1) match no strict
            // comparison and get the last branch's settings, for example 2 decimals for a price of
            // exactly 100.
            try {
                double priceUsd = Double.parseDouble(selectedCoin.getPriceUsd());
                if (priceUsd > 10000) {
                    df2.setMaximumFractionDigits(6);
                    total.setFilters(new InputFilter[]{
                            new DecimalDigitsInputFilter(3, 6)});
                } else if (priceUsd < 10000 && priceUsd > 1000) {
                    df2.setMaximumFractionDigits(5);
                    total.setFilters(new InputFilter[]{
                            new DecimalDigitsInputFilter(5, 5)});
                } else if (priceUsd < 1000 && priceUsd > 100) {
                    df2.setMaximumFractionDigits(4);
                    total.setFilters(new InputFilter[]{
                            new DecimalDigitsInputFilter(5, 4)});
                } else if (priceUsd < 100 && priceUsd > 5) {
                    df2.setMaximumFractionDigits(4);
                    total.setFilters(new InputFilter[]{
                            new DecimalDigitsInputFilter(6, 3)});
                } else if (priceUsd < 5 && priceUsd > 1) {
                    df2.setMaximumFractionDigits(3);
                    total.setFilters(new InputFilter[]{
                            new DecimalDigitsInputFilter(7, 2)});
                } else {
                    df2.setMaximumFractionDigits(2);
                    total.setFilters(new InputFilter[]{
                            new DecimalDigitsInputFilter(12, 2)});
                }

            } catch (Exception e) {
                df2.setMaximumFractionDigits(3);
            }



            // Closes this dialog before opening the commission dialog, so after a purchase the
            // user comes back to the activity, not to this form.
            commissionGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    new ReduceCommissionDialog(c).show();
                }
            });

            // In buy mode the card fills the coins that 25% of the dollar balance buys at the
            // displayed price; in sell mode it fills 25% of the holdings. For example, a balance
            // of 1000 at a price of 50 fills 5.
            card25.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (isBuyTransaction) {
                        // Only "," is stripped from the displayed price before parsing here.
                        double quantity = (currentAmount*0.25)/Double.parseDouble(price.getText().toString().replace(",",""));
                        total.setText("" + df2.format(quantity));
                    } else {
                        double quantity = (currentAmount*0.25);
                        total.setText("" + df2.format(quantity));
                    }
                }
            });
            card50.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBuyTransaction) {
                        double quantity = (currentAmount*0.5)/Double.parseDouble(price.getText().toString().replace(",",""));
                        total.setText("" + df2.format(quantity));
                    } else {


                        double quantity = (currentAmount*0.5);
                        total.setText("" + df2.format(quantity));
                    }
                }
            });
            card75.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBuyTransaction) {
                        double quantity = (currentAmount*0.75)/Double.parseDouble(price.getText().toString().replace(",",""));
                        total.setText("" + df2.format(quantity));
                    } else {
                        double quantity = (currentAmount*0.75);
                        total.setText("" + df2.format(quantity));
                    }
                }
            });
            // Strips both the Persian and the ASCII grouping separator before parsing the
            // displayed price.
            card100.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pp=price.getText().toString().replace("٬","").replace(",","");

                    if (isBuyTransaction) {
                        // The balance is scaled by 0.999998 before dividing. For example, 1000
                        // dollars at a price of 100 gives 9.99998, which df2 at 2 decimals rounds
                        // down to 9.99.
                        double quantity = (currentAmount*0.999998) /Double.parseDouble(pp);
                        total.setText("" + df2.format(quantity));
                    } else {
                        // Selling 100% fills the full holdings, formatted with df2's rounding-down
                        // precision.
                        double quantity = (currentAmount*1);
                        total.setText("" + df2.format(quantity));
                    }
                }
            });



            // Sell-mode setup on open repeats what the Sell toggle does: it switches the cap to
            // the coin holdings and clears the amount.
            if (isSell) {
                yourAsset.setText(selectedCoin.getTotalAmountCoin() + " " + selectedCoin.getSymbol().toUpperCase());
                currentAmount = Double.parseDouble(selectedCoin.getTotalAmountCoin());
                isBuyTransaction = false;
                total.setText("");
                buyButton.setBackgroundResource(R.drawable.card_green_border);
                sellButton.setBackgroundResource(R.drawable.card_red);
                // getLastPrice has just cleared canAddTrans in this same onCreate, so unless a
                // price response has already been delivered the button starts gray.
                if (canAddTrans) {
                    addTransaction.setBackgroundResource(R.drawable.card_red);
                } else {
                    addTransaction.setBackgroundResource(R.drawable.card_gray2);

                }
                buyText.setTextColor(getResources().getColor(R.color.darkgreen));
                sellText.setTextColor(getResources().getColor(R.color.white));
            } else {
                if (canAddTrans) {
                    addTransaction.setBackgroundResource(R.drawable.card_green);
                } else {
                    addTransaction.setBackgroundResource(R.drawable.card_gray2);

                }

            }

            // Switching to buy clears the amount and restores the dollar balance as the cap. The
            // watcher's early exit on empty text means errorMax keeps its last value until a new
            // amount is typed.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yourAsset.setText("$"+usdAmount);
                    currentAmount = Double.parseDouble(usdAmount);

                    isBuyTransaction = true;
                    total.setText("");
                    buyButton.setBackgroundResource(R.drawable.card_green);
                    sellButton.setBackgroundResource(R.drawable.card_red_border);
                    if (canAddTrans) {
                        addTransaction.setBackgroundResource(R.drawable.card_green);
                    } else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);

                    }

                    buyText.setTextColor(getResources().getColor(R.color.white));
                    sellText.setTextColor(getResources().getColor(R.color.goodred2));
                }
            });
            // Switching to sell makes the coin holdings the cap and clears the amount in the same
            // way.
            sellButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    yourAsset.setText(selectedCoin.getTotalAmountCoin() + " " + selectedCoin.getSymbol().toUpperCase());
                    currentAmount = Double.parseDouble(selectedCoin.getTotalAmountCoin());
                    isBuyTransaction = false;
                    total.setText("");
                    buyButton.setBackgroundResource(R.drawable.card_green_border);
                    sellButton.setBackgroundResource(R.drawable.card_red);

                    if (canAddTrans) {
                        addTransaction.setBackgroundResource(R.drawable.card_red);
                    } else {
                        addTransaction.setBackgroundResource(R.drawable.card_gray2);

                    }

                    buyText.setTextColor(getResources().getColor(R.color.darkgreen));
                    sellText.setTextColor(getResources().getColor(R.color.white));
                }
            });


        // Recomputes the dollar value, the balance check and the fee preview on every edit of the
        // amount field.
        total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Empty text returns early, so the totals, error label and errorMax keep their
                // previous values.
                if (s.length() != 0) {
                    // Both the ASCII and the Persian grouping separators are removed before
                    // parsing the amount.
                    String digitss =
                            s.toString().replace(",", "").toString().replace("٬", "");

                    double dollar = 0;
                    if (price.getText().length() > 0) {
                        dollar = Double.parseDouble(price.getText().toString().replace(",", ""));

                    }

                    try {
                        // This local total shadows the dialog's EditText field, which is why the
                        // sell branch below has to reach the field through AddAssetsDialog.this.
                        double total =  Double.parseDouble(digitss.toString());
                        double totalValueDollar = total * dollar;


                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(2);

                        totalPrice.setVisibility(View.VISIBLE);
                        totalCommission.setVisibility(View.VISIBLE);
                        if (isBuyTransaction) {
                            // Buy-mode cap: the dollar value must not exceed the balance. For
                            // example, a balance of 100 with 3 coins at 50 gives 150 > 100, so the
                            // error shows and errorMax becomes true.
                            if(totalValueDollar >currentAmount){
                                maxUsdError.setVisibility(View.VISIBLE);
                                addTransaction.setBackgroundResource(R.drawable.card_gray2);
                                errorMax = true;
                            }else{
                                maxUsdError.setVisibility(View.GONE);
                                addTransaction.setBackgroundResource(R.drawable.card_green);
                                errorMax = false;
                            }

                        } else {
                            // Sell-mode cap: the coin amount itself is compared with the holdings;
                            // the dollar value is not used for this check.
                            double total2 = Double.parseDouble(AddAssetsDialog.this.total.getText().toString().replace(",", ""));
                            if(total2 > currentAmount){
                                maxUsdError.setVisibility(View.VISIBLE);
                                addTransaction.setBackgroundResource(R.drawable.card_gray2);
                                errorMax = true;

                            }else {
                                maxUsdError.setVisibility(View.GONE);
                                addTransaction.setBackgroundResource(R.drawable.card_red);
                                errorMax = false;
                            }
                        }
                        // The dollar total is formatted with 2 decimals before df's precision is
                        // changed for the fee below.
                        totalPrice.setText("$" + df.format(totalValueDollar));
                        if (dollar > 10000) {
                            df.setMaximumFractionDigits(6);
                        } else if (dollar < 10000 && dollar > 1000) {
                            df.setMaximumFractionDigits(5);
                        } else if (dollar < 1000 && dollar > 100) {
                            df.setMaximumFractionDigits(4);
                        } else if (dollar < 100 && dollar > 5) {
                            df.setMaximumFractionDigits(3);
                        } else if (dollar < 5 && dollar > 1) {
                            df.setMaximumFractionDigits(3);
                        } else {
                            df.setMaximumFractionDigits(2);
                        }

                        // A buy fee is shown in coins (amount times rate) with band precision; for
                        // example, 2 coins at a rate of 0.01 show 0.02. A sell fee is shown in
                        // dollars with 2 decimals.
                        if (isBuyTransaction) {
                            totalCommission.setText(df.format(total *commission) + " " + selectedCoin.getSymbol().toUpperCase());
                        } else {
                            df.setMaximumFractionDigits(2);
                            totalCommission.setText("$" + df.format(totalValueDollar*commission));
                        }

                    } catch (Exception e) {


                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }

        });
            // Dark-theme colours for the form, including bordered backgrounds for the two total
            // boxes; the light branch must set the same views.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));


                addText.setTextColor(getResources().getColor(R.color.white));
                allText.setTextColor(getResources().getColor(R.color.white));
                yourAsset.setTextColor(getResources().getColor(R.color.white));
                totalPriceText.setTextColor(getResources().getColor(R.color.white));
                yourAssetText.setTextColor(getResources().getColor(R.color.white));
                pricePerText.setTextColor(getResources().getColor(R.color.white));
                price.setTextColor(getResources().getColor(R.color.whitee));
                total.setTextColor(getResources().getColor(R.color.white));
                dateTitle.setTextColor(getResources().getColor(R.color.white));
                dateText.setTextColor(getResources().getColor(R.color.white));
                dollarText.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setTextColor(getResources().getColor(R.color.white));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_accent));
                totalCommission.setTextColor(getResources().getColor(R.color.white));
                totalCommission.setBackground(getResources().getDrawable(R.drawable.border_accent));
                cardTotal.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                totalPriceHelpText.setTextColor(getResources().getColor(R.color.white));
                totalCommissionText.setTextColor(getResources().getColor(R.color.white));
                totalCommissionNum.setTextColor(getResources().getColor(R.color.white));


            } else {
                contentLayout.setBackgroundColor(getResources().getColor(R.color.white));

                addText.setTextColor(getResources().getColor(R.color.grayText2));
                yourAsset.setTextColor(getResources().getColor(R.color.grayText2));
                totalPriceText.setTextColor(getResources().getColor(R.color.grayText2));
                yourAssetText.setTextColor(getResources().getColor(R.color.grayText2));
                allText.setTextColor(getResources().getColor(R.color.grayText2));
                pricePerText.setTextColor(getResources().getColor(R.color.grayText2));
                price.setTextColor(getResources().getColor(R.color.grayText2));
                total.setTextColor(getResources().getColor(R.color.grayText));
                dateTitle.setTextColor(getResources().getColor(R.color.grayText2));
                dateText.setTextColor(getResources().getColor(R.color.grayText2));
                dollarText.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setTextColor(getResources().getColor(R.color.grayText2));
                totalPrice.setBackground(getResources().getDrawable(R.drawable.border_gray));
                totalCommission.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommission.setBackground(getResources().getDrawable(R.drawable.border_gray));
                cardTotal.setCardBackgroundColor(getResources().getColor(R.color.lightestGray));
                totalPriceHelpText.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommissionText.setTextColor(getResources().getColor(R.color.grayText2));
                totalCommissionNum.setTextColor(getResources().getColor(R.color.grayText2));

            }



            // Only clears the search field; it makes no request.
            closeSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    searchEdittext.setText("");
                }
            });

            // Checks run in order: a blank or "0" amount does nothing, then the balance error
            // warns, then a missing fresh price asks the user to wait; only when all three pass is
            // the trade posted.
            addTransaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!validateTotal()) {
                        return;
                    }
                    if (errorMax) {
                        Toasty.warning(SingleCoinLeagueActivityOld.this, Lang.t("موجودی شما کمتر از مقداریست که وارد کرده اید.", "Your balance is lower than the amount you entered.")).show();
                    } else {
                        if (canAddTrans) {
                            String url = ServerUrls.URL + "trading-game/trade";
                            addTransact(url);
                        } else {
                            Toasty.info(getApplicationContext(), Lang.t("تا بروزرسانی قیمت صبر کنید", "Wait for the price to refresh")).show();
                        }

                    }
                }
            });


        }


        /**
         * Rejects blank text and the exact text "0"; other zero forms such as "0.0" or "00" pass
         * this check.
         */
        private boolean validateTotal() {
            if (total.getText().toString().trim().isEmpty() || total.getText().toString().compareTo("0") == 0) {
                return false;
            }

            return true;
        }

        /**
         * Posts the trade. On a "200" status the dialog closes, the portfolio fragment is flagged
         * to reload and the host activity finishes; on "400" a not-done toast appears and the
         * dialog stays open so the user can edit.
         */
        public void addTransact(String url) {
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));

            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see 2", response.toString());
                            try {
                                JSONObject response1 = new JSONObject(response);
                                if (response1.getString("status").compareTo("400") == 0) {
                                    pDialog.dismiss();
                                    Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();

                                } else if (response1.getString("status").compareTo("200") == 0) {
                                    dismiss();
                                    LeaguePortfoFragment.resumeData=true;
                                    // Dialog has no finish method, so this resolves to the
                                    // enclosing activity's finish, closing the coin screen.
                                    finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after both status branches and after a JSON failure, so the
                            // progress never stays on screen once a response arrives.
                            pDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    pDialog.dismiss();

                    NetworkResponse response = error.networkResponse;
                    // Unlike the delete dialog, any server error with a readable body shows its
                    // status_text, whatever the status value.
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");

                            pDialog.hide();

                            Toasty.warning(SingleCoinLeagueActivityOld.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                            Log.d("errorre", res.toString() + " -");

                        } catch (Exception e1) {
                            // Couldn't properly decode data to string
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
                    Map<String, String> headers = new HashMap<String, String>();

                    // Uses the logged-in user's token only, with the app language in the "local"
                    // header.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;

                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    Log.d("datee","SEND POST "+gorgDate+" -"+price.getText().toString()+" - "+total.getText().toString()+" -"+ selectedCoin.getShortName());
                    // The posted price is the price field's text with "," removed, so a price set
                    // by a historical lookup or by the live chain is sent as displayed. The amount
                    // is sent the same way, and type is "Buy" or "Sell" from the current mode.
                    params.put("tradingGameId", gameId);

                    params.put("price", price.getText().toString().replace(",", ""));
                    params.put("amount", total.getText().toString().replace(",", ""));
                    params.put("date", gorgDate);

                    params.put("coin", selectedCoin.getShortName());
                    if(isBuyTransaction){
                        params.put("type","Buy");
                    }else{
                        params.put("type","Sell");
                    }

                    return checkParams(params);
                }

                /**
                 * Checking parameters for NULL values.
                 */
                private Map<String, String> checkParams(Map<String, String> map) {
                    for (Map.Entry<String, String> pairs : map.entrySet()) {
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);


        }

        /**
         * Starts a price refresh: it shows the small progress bar and blocks posting until one of
         * the chained sources succeeds or the last one fails.
         */
        private void getLastPrice() {


            priceProgress.setVisibility(View.VISIBLE);
            canAddTrans = false;
            // Try MEXC first; each source falls back to the next one
            fetchPriceFromMEXC();

        }


        private void fetchPriceFromMEXC() {
            // MEXC symbol format: BTC_USDT
            String symbol = crypto.getSymbol().toUpperCase() + "_USDT";
            // The request succeeds only when the body's code is 200 and its data array is
            // non-empty; every other outcome, including a network error, falls through to the next
            // source.
            String url = "https://www.mexc.com/open/api/v2/market/ticker?symbol=" + symbol;

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        int code = response.getInt("code");
                        if (code == 200) {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                JSONObject coinData = dataArray.getJSONObject(0);
                                double lastPrice = Double.parseDouble(coinData.getString("last"));

                                Log.d("mexc price", lastPrice+" --");
                                formatAndDisplayPrice(lastPrice);
                                canAddTrans = true;
                                priceProgress.setVisibility(View.GONE);
                                // Returning here is what stops the fallback call below from also
                                // firing after a success.
                                return;
                            } else {
                                Log.d("PriceFetcher", "MEXC returned empty data array");
                            }
                        } else {
                            Log.d("PriceFetcher", "MEXC returned non-success code: " + code);
                        }
                    } catch (JSONException e) {
                        Log.d("PriceFetcher", "MEXC parsing error: " + e.getMessage());
                    }

                    // MEXC failed, try LBank
                    fetchPriceFromLBank();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "MEXC error: " + error.getMessage());

                    // MEXC failed, try LBank
                    fetchPriceFromLBank();
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);

        }


        private void fetchPriceFromLBank() {
            // LBank symbol format: <symbol>_usdt
            String symbol = crypto.getSymbol() + "_usdt";
            String url = "https://api.lbank.info/v2/ticker.do?symbol=" + symbol;

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Success needs result "true" and a data key; the ticker's latest field is
                        // read as a double.
                        String result = response.getString("result");
                        if (result.equals("true") && response.has("data")) {
                            JSONArray dataArray = response.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                JSONObject coinData = dataArray.getJSONObject(0);
                                JSONObject ticker = coinData.getJSONObject("ticker");
                                double latestPrice = ticker.getDouble("latest");
                                Log.d("Lbank price", latestPrice+"-");

                                formatAndDisplayPrice(latestPrice);
                                canAddTrans = true;
                                priceProgress.setVisibility(View.GONE);
                                return;
                            } else {
                                Log.d("PriceFetcher", "LBank returned empty data array");
                            }
                        } else {
                            // A missing msg key throws JSONException, which the catch below also
                            // turns into the next fallback.
                            String msg = response.getString("msg");
                            Log.d("PriceFetcher", "LBank returned non-success: " + msg);
                        }
                    } catch (JSONException e) {
                        Log.d("PriceFetcher", "LBank parsing error: " + e.getMessage());
                    }

                    // LBank failed, try Binance
                    fetchPriceFromBinance();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "LBank error: " + error.getMessage());

                    // LBank failed, try Binance
                    fetchPriceFromBinance();
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);

        }

        private void fetchPriceFromBinance() {
            // Binance uses format: BTCUSDT (uppercase)
            String symbol = crypto.getSymbol().toUpperCase() + "USDT";
            String url = "https://api.binance.com/api/v3/ticker/price?symbol=" + symbol;

            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Any JSONException, such as a missing "price" key, moves on to the next
                        // source.
                        double price = Double.parseDouble(response.getString("price"));
                        formatAndDisplayPrice(price);
                        canAddTrans = true;
                        priceProgress.setVisibility(View.GONE);
                        return;
                    } catch (JSONException e) {
                        Log.d("PriceFetcher", "Binance parsing error: " + e.getMessage());
                    }

                    // Binance failed, try CoinGecko
                    fetchPriceFromCoinGecko();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "Binance error: " + error.getMessage());

                    // Binance failed, try CoinGecko
                    fetchPriceFromCoinGecko();
                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);

        }

        private void fetchPriceFromCoinGecko() {
            // Final fallback - use CoinGecko chart API
            String url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=1";

            Log.d("lasturl", url);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", "" + response.toString());

                    // A body whose text is "[{}]" is treated as no data, with the same result as a
                    // failure.
                    if (response.toString().compareTo("[{}]") == 0) {
                        priceProgress.setVisibility(View.GONE);
                        canAddTrans = false;
                        Toasty.error(SingleCoinLeagueActivityOld.this, Lang.t("قیمت به روز رسانی نشد. هیچ منبعی در دسترس نیست.", "The price could not be refreshed — no source is available.")).show();
                    } else {
                        try {
                            JSONArray dataArray = response.getJSONArray("prices");
                            // Get the last price (most recent)
                            JSONArray priceArray = dataArray.getJSONArray(dataArray.length() - 1);
                            double last = priceArray.getDouble(1);

                            formatAndDisplayPrice(last);
                            canAddTrans = true;
                            priceProgress.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            priceProgress.setVisibility(View.GONE);
                            canAddTrans = false;
                            Toasty.error(SingleCoinLeagueActivityOld.this, Lang.t("قیمت به علت خطا در پردازش داده بروز رسانی نشد.", "The price could not be refreshed because the data failed to parse.")).show();

                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                    canAddTrans = false;
                    Toasty.error(SingleCoinLeagueActivityOld.this, Lang.t("قیمت به علت ارتباط ضعیف بروز رسانی نشد. لطفا دوباره امتحان کنید.", "The price could not be refreshed because the connection is poor. Please try again.")).show();

                }
            });

            AppController.getInstance().addToRequestQueue(jsonReq);
        }

        /**
         * Chooses df's decimals from the price's size, formats it, and turns any locale digits
         * into ASCII so later parsing of the price field works. For example, 0.05 keeps 4 decimals
         * and 250 keeps 2.
         */
        private void formatAndDisplayPrice(double lastPrice) {
            if (lastPrice > 100) {
                df.setMaximumFractionDigits(2);
            } else if (lastPrice < 100 && lastPrice > 1) {
                df.setMaximumFractionDigits(3);
            } else if (lastPrice < 1 && lastPrice > 0.01) {
                df.setMaximumFractionDigits(4);
            } else if (lastPrice < 0.01 && lastPrice > 0.001) {
                df.setMaximumFractionDigits(5);
            } else if (lastPrice < 0.001 && lastPrice > 0.0001) {
                df.setMaximumFractionDigits(6);
            } else if (lastPrice < 0.0001 && lastPrice > 0.00001) {
                // Both remaining bands check "below 0.0001", so prices from 0.00001 down to just
                // above 0.000001 miss the first and take 9 decimals; edge values such as 100, 1 or
                // 0.01 fall through to 10.
                df.setMaximumFractionDigits(8);
            } else if (lastPrice < 0.0001 && lastPrice > 0.000001) {
                df.setMaximumFractionDigits(9);
            } else {
                df.setMaximumFractionDigits(10);
            }

            // Double's string form uses ASCII digits and may use exponent notation; for example,
            // 0.00001 becomes "1.0E-5", which parseDouble reads back as the same value.
            String priceText = convertToEn(lastPrice);

            // Normalize Arabic-Indic and Persian digits and separators to ASCII
            String formattedPrice = df.format(Double.parseDouble(priceText)).replace("٠", "0")
                    .replace("١", "1")
                    .replace("٢", "2")
                    .replace("٣", "3")
                    .replace("٤", "4")
                    .replace("٥", "5")
                    .replace("٦", "6")
                    .replace("٧", "7")
                    .replace("٨", "8")
                    .replace("٩", "9")
                    .replace("٫", ".").replace("۰", "0").replace("۰", "0")
                    .replace("۱", "1")
                    .replace("۲", "2")
                    .replace("۳", "3")
                    .replace("۴", "4")
                    .replace("۵", "5")
                    .replace("۶", "6")
                    .replace("۷", "7")
                    .replace("۸", "8")
                    .replace("۹", "9")
                    .replace("٫", ".")
                    .replace("٬", ",");
            // The displayed price keeps ASCII grouping commas; the code that parses or posts it
            // removes "," first.
            price.setText(formattedPrice);
        }


        /**
         * Shifts each Arabic-Indic (U+0660 to U+0669) or extended Persian (U+06F0 to U+06F9) digit
         * down to its ASCII digit and leaves every other character, including separators,
         * unchanged. For example, U+0663 minus (0x0660 minus '0') gives '3'.
         */
        private String arabicToDecimal(String input) {
            char[] chars = new char[input.length()];
            for (int i = 0; i < input.length(); i++) {
                char ch = input.charAt(i);
                if (ch >= 0x0660 && ch <= 0x0669) {
                    ch -= 0x0660 - '0';
                } else if (ch >= 0x06f0 && ch <= 0x06F9) {
                    ch -= 0x06f0 - '0';
                }
                chars[i] = ch;
            }
            return new String(chars);
        }


        /**
         * Builds the text from a double and maps Arabic-Indic digits to ASCII, "/" and the Arabic
         * decimal mark to ",".
         */
        public String convertToEn(double number) {
            String en = "" + number;
            return en.replaceAll("١", "1")
                    .replaceAll("٢", "2")
                    .replaceAll("٣", "3")
                    .replaceAll("٤", "4")
                    .replaceAll("٥", "5")
                    .replaceAll("٦", "6")
                    .replaceAll("٧", "7")
                    .replaceAll("٨", "8")
                    .replaceAll("٩", "9")
                    .replaceAll("٠", "0")
                    .replaceAll("/", ",")
                    .replaceAll("٫", ",");
        }

        /**
         * Same null-to-empty replacement as the activity's version, so posted parameters never
         * carry null.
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
         * Fetches the coin's USD price for a given day (the callers pass day-month-year) and
         * writes it into the price field without grouping commas. It does not change canAddTrans.
         */
        private void getCoinPriceByDate(String date) {
            priceProgress.setVisibility(View.VISIBLE);
            String url = "https://api.coingecko.com/api/v3/coins/"+selectedCoin.getShortName()+"/history?date=" + date;
            Log.d("charturl", url);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", "" + response.toString());
                    // Returns before the progress bar is hidden, so it stays visible for a "[{}]"
                    // body.
                    if (response.toString().compareTo("[{}]") == 0) {
                        return;
                    }
                    try {

                        priceProgress.setVisibility(View.GONE);
                        JSONObject market_data = response.getJSONObject("market_data");
                        JSONObject current_price = market_data.getJSONObject("current_price");
                        double last = current_price.getDouble("usd");
                        if (last > 100) {
                            df.setMaximumFractionDigits(2);
                        } else if (last < 100 && last > 1) {
                            df.setMaximumFractionDigits(3);
                        } else if (last < 1 && last > 0.01) {
                            df.setMaximumFractionDigits(4);
                        } else if (last < 0.01 && last > 0.001) {
                            df.setMaximumFractionDigits(5);
                        } else if (last < 0.001 && last > 0.0001) {
                            df.setMaximumFractionDigits(6);
                        } else if (last < 0.0001 && last > 0.00001) {
                            df.setMaximumFractionDigits(7);
                        } else if (last < 0.0001 && last > 0.000001) {
                            df.setMaximumFractionDigits(8);
                        } else {
                            df.setMaximumFractionDigits(9);
                        }

                        String eng = df.format((last)).toString();
                        String res = arabicToDecimal(eng);

                        // arabicToDecimal leaves separators untouched, so only the ASCII comma is
                        // removed here.
                        price.setText(res.replace(",", ""));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);

                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        }

        /**
         * Time picker limited to ten-minute steps. The minute spinner holds an index from 0 to 5
         * instead of the real minute, so every read multiplies it by TIME_PICKER_INTERVAL. The
         * listener given to super is null; the positive button is handled by this class's onClick.
         */
        public class CustomTimePickerDialog extends TimePickerDialog {

            private static final int TIME_PICKER_INTERVAL = 10;
            private TimePicker mTimePicker;
            private final OnTimeSetListener mTimeSetListener;

            int mPersianYear;
            int mPersianMonth;
            int mPersianDay;

            public CustomTimePickerDialog(Context context, OnTimeSetListener listener,
                                          int hourOfDay, int minute, boolean is24HourView, int mPYear,
                                          int mPMonth, int mpDay) {
                // The starting minute is turned into a step index; for example, minute 37 gives
                // index 3, displayed as "30".
                super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL,
                        is24HourView);
                this.mTimeSetListener = listener;
                this.mPersianYear = mPYear;
                this.mPersianMonth = mPMonth;
                this.mPersianDay = mpDay;
            }

            /**
             * Converts the real minute into the spinner's step index, the same way the constructor
             * does.
             */
            @Override
            public void updateTime(int hourOfDay, int minuteOfHour) {
                mTimePicker.setCurrentHour(hourOfDay);
                mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
            }

            /**
             * Cancel closes the dialog. OK builds gorgDate and the date label from the stored day
             * plus the picked time and then looks up that day's price.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case BUTTON_NEGATIVE:
                        cancel();
                        break;
                    case BUTTON_POSITIVE:
                        if (mTimeSetListener != null) {

                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                String pattern = "yyyy-MM-dd' 'HH:mm";
                                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date date1 = Calendar.getInstance().getTime();

                                PersianDate pdate = new PersianDate(date1);
                                PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());

                                int[] georgianDate = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                                int gergorianYear = georgianDate[0];
                                int georgianMonth = georgianDate[1];
                                int georgianDay = georgianDate[2];
                                // The real minute is the index times 10; an index of 4 gives 40.
                                int min = (mTimePicker.getCurrentMinute()) * TIME_PICKER_INTERVAL;
                                // min below 10 happens only for index 0, so ":0" followed by the
                                // index prints ":00".
                                if (min < 10) {

                                    gorgDate = gergorianYear + "-" + georgianMonth + "-" + georgianDay + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();

                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":0" + (mTimePicker.getCurrentMinute()) * TIME_PICKER_INTERVAL);

                                } else {

                                    gorgDate = gergorianYear + "-" + georgianMonth + "-" + georgianDay + " " + mTimePicker.getCurrentHour() + ":" + min;

                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + min);

                                }


                                // The historical lookup gets the Gregorian day, month and year in
                                // that order.
                                getCoinPriceByDate(georgianDay + "-" + georgianMonth + "-" + gergorianYear);

                            } else {

                                // Outside the Persian path, the stored year, month and day are
                                // used as they are for both gorgDate and the label.
                                Date date1 = Calendar.getInstance().getTime();

                                String pattern = "yyyy-MM-dd' 'HH:mm";
                                SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                                String date2 = dateFormat.format(date1);

                                int min = (mTimePicker.getCurrentMinute()) * TIME_PICKER_INTERVAL;
                                if (min < 10) {
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();
                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":0" + (mTimePicker.getCurrentMinute()) * TIME_PICKER_INTERVAL);

                                } else {
                                    gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + min;

                                    dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + min);

                                }

                                getCoinPriceByDate(mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);

                            }
                        }
                        break;
                }
            }

            /**
             * mTimePicker is assigned only here, so updateTime and the OK handling need this to
             * have run first. The internal ids are found by reflection; if that fails, the stack
             * trace is printed and the spinner keeps full minutes.
             */
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                try {
                    // Limit the minute spinner to 10-minute steps
                    Class<?> classForid = Class.forName("com.android.internal.R$id");
                    Field timePickerField = classForid.getField("timePicker");
                    mTimePicker = (TimePicker) findViewById(timePickerField.getInt(null));
                    Field field = classForid.getField("minute");

                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(field.getInt(null));

                    mMinuteSpinner.setMinValue(0);
                    // Six entries, index 0 to 5, shown as "00", "10", "20", "30", "40" and "50".
                    mMinuteSpinner.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
                    List<String> displayedValues = new ArrayList<String>();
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
         * Time dialog on the app's own layout, using the same ten-minute spinner and the same
         * date-building rules as CustomTimePickerDialog.
         */
        public class TimeDialog extends Dialog {

            private TextView minprice;
            public Activity c;
            private TextView title;
            public Dialog d;
            CardView cardId;
            Button ok, cancel;
            int mPersianYear;
            int mPersianMonth;
            int mPersianDay;
            TimePicker mTimePicker;

            public TimeDialog(Activity a, int mPYear, int mPMonth, int mpDay) {
                super(a);
                this.c = a;
                this.mPersianYear = mPYear;
                this.mPersianMonth = mPMonth;
                this.mPersianDay = mpDay;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_timepicker);

                cancel = (Button) findViewById(R.id.cancel);
                ok = (Button) findViewById(R.id.ok);
                mTimePicker = (TimePicker) findViewById(R.id.timepick);
                // These assignments write the activity's fatype and pDialog fields; addTransact
                // uses pDialog afterwards, so it shows this new progress dialog instead of the one
                // made in onCreate.
                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
                pDialog = new ProgressDialog(c);
                try {
                    // Limit the minute spinner to 10-minute steps
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
                    mMinuteSpinner.setMinValue(0);
                    mMinuteSpinner.setMaxValue((60 / CustomTimePickerDialog.TIME_PICKER_INTERVAL) - 1);

                    List<String> displayedValues = new ArrayList<String>();
                    for (int i = 0; i < 60; i += CustomTimePickerDialog.TIME_PICKER_INTERVAL) {
                        displayedValues.add(String.format("%02d", i));
                    }

                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));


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
                        // The dialog is dismissed first; its TimePicker is still readable in the
                        // lines that follow.
                        dismiss();

                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            String pattern = "yyyy-MM-dd' 'HH:mm";
                            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date date1 = Calendar.getInstance().getTime();

                            PersianDate pdate = new PersianDate(date1);
                            PersianDateFormat pdformater1 = new PersianDateFormat("j-m-Y " + mTimePicker.getCurrentHour() + ":" + mTimePicker.getCurrentMinute());

                            int[] georgianDate = pdate.jalali_to_gregorian(mPersianYear, mPersianMonth, mPersianDay);

                            int gergorianYear = georgianDate[0];
                            int georgianMonth = georgianDate[1];
                            int georgianDay = georgianDate[2];
                            int min = (mTimePicker.getCurrentMinute()) * CustomTimePickerDialog.TIME_PICKER_INTERVAL;
                            if (min < 10) {

                                gorgDate = gergorianYear + "-" + georgianMonth + "-" + georgianDay + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();

                                // This label appends the raw index after ":0"; that index is 0
                                // here, so it shows ":00", the same as the other dialog.
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute());

                            } else {

                                gorgDate = gergorianYear + "-" + georgianMonth + "-" + georgianDay + " " + mTimePicker.getCurrentHour() + ":" + min;

                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + min);

                            }


                            getCoinPriceByDate(georgianDay + "-" + georgianMonth + "-" + gergorianYear);

                        } else {

                            Date date1 = Calendar.getInstance().getTime();

                            String pattern = "yyyy-MM-dd' 'HH:mm";
                            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
                            String date2 = dateFormat.format(date1);

                            int min = (mTimePicker.getCurrentMinute()) * CustomTimePickerDialog.TIME_PICKER_INTERVAL;
                            if (min < 10) {
                                gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute();
                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":0" + mTimePicker.getCurrentMinute());

                            } else {
                                gorgDate = mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + min;

                                dateText.setText(mPersianYear + "-" + mPersianMonth + "-" + mPersianDay + " " + mTimePicker.getCurrentHour() + ":" + min);

                            }

                            getCoinPriceByDate(mPersianDay + "-" + mPersianMonth + "-" + mPersianYear);

                        }
                    }
                });
            }

        }
        /**
         * Offers two gem-priced ways to lower the trading commission. Each button checks the
         * activity's isReduceActive flag and the user's gem count before sending a purchase with
         * its own fixed gem id.
         */
        public class ReduceCommissionDialog extends Dialog {

            public Activity c;
            private String androidId, version;
            private int versionCode;
            ConnectionDetector cd;
            private ProgressDialog pDialog;
            private Typeface fatype;
            Button btnReduce1, btnReduce2, btnLogin;
            LinearLayout mainLayout;
            TextView title;
            private String id = "";
            public Dialog d;

            public ReduceCommissionDialog(Activity a, String id) {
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
                // Button labels come from the activity's extras; when those extras are missing,
                // the labels are null.
                btnReduce1.setText(commission24hTitle);
                btnReduce2.setText(commission3dTitle);

                // Same width rule as the trade dialog: 60% of the screen on tablets, 85% on
                // phones.
                if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
                    mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
                } else {
                    mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);

                }

                fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
                title.setTypeface(fatype);

                pDialog = new ProgressDialog(c);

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

                        // A purchase is sent only if no reduction is active and the stored gem
                        // count, parsed as an integer, covers the price; for example, 30 gems
                        // against a price of 25 sends the request, while 20 opens the
                        // not-enough-gems dialog.
                        if (!isReduceActive) {

                            if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) >= commission24Gem) {
                                reduceCommission("46");

                            } else {
                                NotEnoughGemDialog alert = new NotEnoughGemDialog(c, Lang.t("مقدر جم کافی برای کاهش کارمزد در لیگ ترید را ندارید. پس از افزایش موجودی جم خود دوباره اقدام کنید.", "You don't have enough gems to lower the fee in the trading league. Top up your gems and try again."));
                                alert.show();
                            }
                        } else {
                            Toasty.warning(c, Lang.t("شما کارمزد تراکنش های لیگ ترید را کاهش دادید.", "You lowered the trading league transaction fee.")).show();

                        }
                    }
                });
                btnReduce2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same checks as the first button, using the second option's gem price and
                        // its own fixed gem id.
                        if (!isReduceActive) {

                            if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) >= commission3dGem) {
                                reduceCommission("47");

                            } else {
                                NotEnoughGemDialog alert = new NotEnoughGemDialog(c, Lang.t("مقدر جم کافی برای کاهش کارمزد در لیگ ترید را ندارید. پس از افزایش موجودی جم خود دوباره اقدام کنید.", "You don't have enough gems to lower the fee in the trading league. Top up your gems and try again."));
                                alert.show();
                            }
                        }else {
                            Toasty.warning(c, Lang.t("شما کارمزد تراکنش های لیگ ترید را کاهش دادید.", "You lowered the trading league transaction fee.")).show();

                        }
                    }
                });


            }




            /**
             * Posts the gem purchase for the league id held in LeagueHomeFragment.tradingGameId,
             * not the activity's gameId. On "200" it shows the server's text, closes the dialog,
             * flags the portfolio for reload and finishes the host activity.
             */
            private void reduceCommission(String gid) {
                CustomProgressDialog customProgressDialog = new CustomProgressDialog(c);
                customProgressDialog.show();
                StringRequest strReq = new StringRequest(Request.Method.POST,
                        ServerUrls.URL + "/gem/trading-game-reduce-commission/", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("seeadd", response.toString());
                        try {
                            // The progress is dismissed before the body is parsed, so a malformed
                            // response still clears it; a "400" status then does nothing more.
                            customProgressDialog.dismiss();
                            JSONObject response1 = new JSONObject(response);
                            if (response1.getString("status").compareTo("400") == 0) {

                            } else if (response1.getString("status").compareTo("200") == 0) {

                                Toasty.success(c, response1.getString("status_text")).show();
                                dismiss();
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
                        customProgressDialog.hide();

                        NetworkResponse response = error.networkResponse;
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));

                                JSONObject obj = new JSONObject(res);
                                Log.d("obbj", obj.getString("status") + " --");
                                // Server errors with status 400 or 409 show the server's
                                // status_text; other statuses in the body are only logged.
                                if (obj.getInt("status") == 400) {
                                    Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                                } else if (obj.getInt("status") == 409) {
                                    Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                                }

                                Log.d("errorre", res.toString() + " -");

                            } catch (Exception e1) {
                                // Couldn't properly decode data to string
                                e1.printStackTrace();
                                // When the error body cannot be decoded, the Persian layout path
                                // shows a string resource and other languages show the plain word
                                // "error".
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                                } else {
                                    Toasty.warning(c, "error", Toast.LENGTH_LONG).show();

                                }

                            }
                        }
                    }
                }) {

                    /**
                     * Passing some request headers
                     */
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
                        // The league id is read from a static field of LeagueHomeFragment at the
                        // moment the request builds its parameters.
                        params.put("tradingGameId", LeagueHomeFragment.tradingGameId);
                        params.put("gemId", gid);

                        return checkParams(params);
                    }

                };
                AppController.getInstance().addToRequestQueue(strReq);
            }

            /**
             * Checking parameters for NULL values.
             */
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
         * Runs validateTotal after each edit when the watched view's id is input_total; for any
         * other view the switch does nothing.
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

                    case R.id.input_total:
                        validateTotal();
                        break;
                }
            }
        }


    }




}
