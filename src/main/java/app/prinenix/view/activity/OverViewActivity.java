/*
 * Shows a market overview screen. It inflates one layout, styles it for dark or light mode and the
 * app language, then fills it from two network calls made one after the other. getData asks the
 * app server for the main page and walks each section of its content array, filling the matching
 * cards: an editor's list, the gainer, loser and trend cards, BTC and ETH prices, and market caps.
 * It then builds an exchanges list from JSON kept in preferences, and only after that calls
 * getCategories, which loads trending category names from the public CoinGecko API. Parsing state
 * lives in fields that each section overwrites: the current section, its title, type and detail
 * array, and the list being built.
 */
package app.prinenix.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.RecyclerBoolletAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Activity holding the overview views as fields, so the request callbacks, which run after
 * onCreate returns, can fill the views that onCreate looked up.
 */
public class OverViewActivity extends AppCompatActivity {


    private static final boolean isUnityInit = false;
    TextView btc, btcPrice, btcPercent, eth, ethPrice, ethPercent, usdt, usdtPrice,
            totalMarketCap, totalMarketCapText, usdTotalMarketCap, usdTotalMarketCapText,
            gainerText, gainerName, gainerPercent, looserPercent, looserName, looserText, trendName, trendPercent, trendText, btcDominance, btcDominanceText;

    ProgressBar progressCategory;
    /**
     * Shared number formatter for prices and percentages. onCreate limits it to two fraction
     * digits, so 3.14159 shows as 3.14.
     */
    DecimalFormat df;

    /**
     * Lottie animation used as the main loading indicator; progressCategory covers the category
     * list on its own.
     */
    LottieAnimationView progressBar;

    RecyclerView recyclerNews, recyclerCategories, recyclerExchanges;
    private Toolbar mToolbar;
    /**
     * Per-section parse state. Each pass of the section loop in getData overwrites these, so after
     * the loop they describe the last section read.
     */
    private JSONObject obj;
    Locale locale;

    private String contentTitle, contentType;
    private JSONArray detail;
    /**
     * Scratch list reused for every list built here. It is replaced with a new list before each
     * section, before the exchanges list and in getCategories, so an adapter that was handed an
     * earlier list keeps it unchanged.
     */
    private ArrayList<Content> viewContentList;
    LinearLayout main_container, contentLayout, btcLayout, ethLayout, usdtLayout;
    RelativeLayout gainer, trend, looser;
    CardView cardTop, cardInfo, cardTrend, cardGainer, cardLooser, cardCategories, cardExchanges, cardNews;
    TextView toolbarTitle, exchangesTitle, categoryTitle, newsTitle;
    /**
     * Checked before each request; when it reports no connection, no request is queued and a toast
     * is shown instead.
     */
    ConnectionDetector cd;
    ImageView toolbarBack, trendPercentIcon, toolbarHelp;
    static Activity activity;
    /**
     * Static, so the dialog reference outlives any one instance of the activity; onDestroy clears
     * it only when this instance owns it.
     */
    static ProgressDialog customProgressDialog;
    CircleImageView trendImg, looserImg, gainerImg;
    CoordinatorLayout coordinatorLayout;
    Resources res;
    Configuration newConfig;

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Builds the screen in a fixed order: inflate, find views, size the three mover cards, set
     * title and fonts, apply the theme, and only then call getData. That order matters because the
     * response callbacks write into the views found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either language inflates the same layout. Language reaches the screen through the
        // locale-wrapped context from attachBaseContext and through the texts set below.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_overview);

        } else {
            setContentView(R.layout.activity_overview);
        }


        if (getIntent().getExtras() != null) {
            Uri uri = getIntent().getData();
        }
        customProgressDialog = new ProgressDialog(OverViewActivity.this);
        // Tagging this activity as owner is what onDestroy checks before it clears the static
        // reference.
        customProgressDialog.setOwnerActivity(this);
        customProgressDialog.setCancelable(false);
        customProgressDialog.setCanceledOnTouchOutside(true);
        df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // The detector uses the application context, so it does not hold on to this activity.
        cd = new ConnectionDetector(getApplicationContext());


        // Toolbar children are looked up on the toolbar itself, and the remaining views on the
        // activity layout. Every id must exist in activity_overview, because the calls below use
        // these views without null checks.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);

        toolbarHelp = mToolbar.findViewById(R.id.toolbar_help);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        btcLayout = (LinearLayout) findViewById(R.id.btcLayout);
        ethLayout = (LinearLayout) findViewById(R.id.ethLayout);
        usdtLayout = (LinearLayout) findViewById(R.id.usdtLayout);
        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        btcDominanceText = (TextView) findViewById(R.id.btcDominanceText);
        btcDominance = (TextView) findViewById(R.id.btcDominance);
        btc = (TextView) findViewById(R.id.btc);
        btcPrice = (TextView) findViewById(R.id.btcPrice);
        btcPercent = (TextView) findViewById(R.id.btcPercent);
        eth = (TextView) findViewById(R.id.eth);
        ethPercent = (TextView) findViewById(R.id.ethPercent);
        ethPrice = (TextView) findViewById(R.id.ethPrice);
        usdt = (TextView) findViewById(R.id.usdt);
        usdtPrice = (TextView) findViewById(R.id.usdtPrice);
        totalMarketCap = (TextView) findViewById(R.id.totalMarketCap);
        totalMarketCapText = (TextView) findViewById(R.id.totalMarketCapText);
        usdTotalMarketCap = (TextView) findViewById(R.id.usdTotalMarketCap);
        usdTotalMarketCapText = (TextView) findViewById(R.id.usdTotalMarketCapText);
        progressCategory = (ProgressBar) findViewById(R.id.progressCategory);
        main_container = (LinearLayout) findViewById(R.id.main_container);
        trendText = (TextView) findViewById(R.id.trendText);
        trendName = (TextView) findViewById(R.id.trendName);
        trendPercent = (TextView) findViewById(R.id.trendPercent);
        looserName = (TextView) findViewById(R.id.looserName);
        looserText = (TextView) findViewById(R.id.looserText);
        looserPercent = (TextView) findViewById(R.id.looserPercent);
        gainerPercent = (TextView) findViewById(R.id.gainerPercent);
        gainerName = (TextView) findViewById(R.id.gainerName);
        gainerText = (TextView) findViewById(R.id.gainerText);
        trendImg = (CircleImageView) findViewById(R.id.trendImg);
        looserImg = (CircleImageView) findViewById(R.id.looserImg);
        gainerImg = (CircleImageView) findViewById(R.id.gainerImg);
        trendPercentIcon = (ImageView) findViewById(R.id.trendPercentIcon);
        trend = (RelativeLayout) findViewById(R.id.trend);
        gainer = (RelativeLayout) findViewById(R.id.gainer);
        looser = (RelativeLayout) findViewById(R.id.looser);
        recyclerNews = (RecyclerView) findViewById(R.id.recycler_news);
        recyclerCategories = (RecyclerView) findViewById(R.id.recycler_categories);
        recyclerExchanges = (RecyclerView) findViewById(R.id.recycler_exchanges);
        exchangesTitle = (TextView) findViewById(R.id.exchangesTitle);
        categoryTitle = (TextView) findViewById(R.id.categoryTitle);
        newsTitle = (TextView) findViewById(R.id.newsTitle);
        cardTop = (CardView) findViewById(R.id.card_top);
        cardInfo = (CardView) findViewById(R.id.card_info);
        cardGainer = (CardView) findViewById(R.id.cardGainer);
        cardLooser = (CardView) findViewById(R.id.cardLooser);
        cardTrend = (CardView) findViewById(R.id.cardTrend);
        cardCategories = (CardView) findViewById(R.id.cardCategories);
        cardExchanges = (CardView) findViewById(R.id.cardExchanges);
        cardNews = (CardView) findViewById(R.id.cardNews);


        // The gainer, loser and trend cards each take 32% of the screen width reported by
        // AppController. For a 1080 px wide screen that is 345 px, since the int cast drops the
        // .6. The width is set on the existing layout params before the first layout pass, so no
        // extra request is needed.
        gainer.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.32);
        looser.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.32);
        trend.getLayoutParams().width = (int) (((AppController) getApplicationContext()).getScreenWidth() * 0.32);


        // Only the Persian-language UI gets a dated title; otherwise the toolbar keeps whatever
        // title it already had. Any failure while formatting the date is swallowed and leaves that
        // title in place.
        try {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
                Date yourDate = new Date();
                // Today's date is converted to the Persian calendar, formatted with the library's
                // pattern and appended to the localized title prefix.
                PersianDate pDate = new PersianDate(yourDate);
                PersianDateFormat pdformater1 = new PersianDateFormat("l j F Y");
                toolbarTitle.setText(Lang.t("نگاه کلی به بازار روز ", "Market overview for ") + pdformater1.format(pDate));

            }
        } catch (Exception e) {
        }


        // The back arrow closes the screen, the same as the system back press.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One bold font from the app assets is loaded once and shared by the price, name and title
        // views.
        Typeface display = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans_bold.ttf");

        btcPrice.setTypeface(display);
        ethPrice.setTypeface(display);
        usdtPrice.setTypeface(display);
        btcDominance.setTypeface(display);
        totalMarketCap.setTypeface(display);
        usdTotalMarketCap.setTypeface(display);
        gainerName.setTypeface(display);
        looserName.setTypeface(display);
        trendName.setTypeface(display);
        exchangesTitle.setTypeface(display);
        categoryTitle.setTypeface(display);
        newsTitle.setTypeface(display);


        // The theme is chosen once from the stored dark-mode flag. Dark gives primary-colored
        // cards with white text; light gives white cards with gray text. Both branches color the
        // same set of views, so a view added to one branch needs adding to the other. The BTC and
        // ETH percent colors set here are replaced by green or red once prices arrive.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundResource(R.drawable.card_gradient_dark);
            cardNews.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardTop.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardGainer.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardLooser.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardTrend.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardCategories.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            cardExchanges.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            btc.setTextColor(getResources().getColor(R.color.white));
            btcPrice.setTextColor(getResources().getColor(R.color.white));
            btcPercent.setTextColor(getResources().getColor(R.color.white));
            eth.setTextColor(getResources().getColor(R.color.white));
            ethPercent.setTextColor(getResources().getColor(R.color.white));
            ethPrice.setTextColor(getResources().getColor(R.color.white));
            usdt.setTextColor(getResources().getColor(R.color.white));
            usdtPrice.setTextColor(getResources().getColor(R.color.white));
            gainerText.setTextColor(getResources().getColor(R.color.white));
            gainerName.setTextColor(getResources().getColor(R.color.white));
            looserText.setTextColor(getResources().getColor(R.color.white));
            looserName.setTextColor(getResources().getColor(R.color.white));
            trendName.setTextColor(getResources().getColor(R.color.white));
            trendText.setTextColor(getResources().getColor(R.color.white));
            usdTotalMarketCapText.setTextColor(getResources().getColor(R.color.white));
            usdTotalMarketCap.setTextColor(getResources().getColor(R.color.white));
            totalMarketCapText.setTextColor(getResources().getColor(R.color.white));
            totalMarketCap.setTextColor(getResources().getColor(R.color.white));
            exchangesTitle.setTextColor(getResources().getColor(R.color.white));
            categoryTitle.setTextColor(getResources().getColor(R.color.white));
            newsTitle.setTextColor(getResources().getColor(R.color.white));
            btcDominanceText.setTextColor(getResources().getColor(R.color.white));
            btcDominance.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.lightestGray));
            main_container.setBackgroundResource(R.drawable.card_gradient_light);
            cardNews.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardTop.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardInfo.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardGainer.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardLooser.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardTrend.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardCategories.setCardBackgroundColor(getResources().getColor(R.color.white));
            cardExchanges.setCardBackgroundColor(getResources().getColor(R.color.white));
            btc.setTextColor(getResources().getColor(R.color.grayText));
            btcPrice.setTextColor(getResources().getColor(R.color.grayText));
            btcPercent.setTextColor(getResources().getColor(R.color.grayText));
            eth.setTextColor(getResources().getColor(R.color.grayText));
            ethPercent.setTextColor(getResources().getColor(R.color.grayText));
            ethPrice.setTextColor(getResources().getColor(R.color.grayText));
            usdt.setTextColor(getResources().getColor(R.color.grayText));
            usdtPrice.setTextColor(getResources().getColor(R.color.grayText));
            gainerText.setTextColor(getResources().getColor(R.color.grayText));
            gainerName.setTextColor(getResources().getColor(R.color.grayText));
            looserText.setTextColor(getResources().getColor(R.color.grayText));
            looserName.setTextColor(getResources().getColor(R.color.grayText));
            trendName.setTextColor(getResources().getColor(R.color.grayText));
            trendText.setTextColor(getResources().getColor(R.color.grayText));
            usdTotalMarketCapText.setTextColor(getResources().getColor(R.color.grayText));
            usdTotalMarketCap.setTextColor(getResources().getColor(R.color.grayText));
            totalMarketCapText.setTextColor(getResources().getColor(R.color.grayText));
            totalMarketCap.setTextColor(getResources().getColor(R.color.grayText));
            exchangesTitle.setTextColor(getResources().getColor(R.color.grayText));
            categoryTitle.setTextColor(getResources().getColor(R.color.grayText));
            newsTitle.setTextColor(getResources().getColor(R.color.grayText));
            btcDominanceText.setTextColor(getResources().getColor(R.color.grayText));
            btcDominance.setTextColor(getResources().getColor(R.color.grayText));
        }


        // Passing true shows the full-screen loading animation. getData hides it on a response, on
        // an error and when offline.
        getData(true);


    }


    /**
     * Loads the main-page sections from the app server and fills the cards; the argument only
     * controls whether the loading animation is shown first. The response handler then builds the
     * exchanges list and chains into getCategories, so categories are requested only after a
     * non-empty content array has been handled.
     */
    private void getData(Boolean progress) {

        if (progress)
            progressBar.setVisibility(View.VISIBLE);
        viewContentList = new ArrayList<>();
        // The request URL is the server base plus the main-page path and a fixed version code
        // query parameter.
        String myURL = ServerUrls.URL + "main-page" + "?versionCode=" + 76;

        if (cd.isConnectingToInternet()) {

            // Volley runs the request off the main thread and calls the listener or the error
            // listener back on it. The anonymous subclass at the end adds the headers.
            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, myURL,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("see response", response.toString() + " -- " + response.length());
                                // Loading is treated as over as soon as any response arrives,
                                // whatever its content.
                                progressBar.setVisibility(View.GONE);
                                contentLayout.setVisibility(View.VISIBLE);
                                JSONArray sections = response.getJSONArray("content");
                                // An empty content array hides the whole content area. It also
                                // skips the exchanges list and getCategories, so the category
                                // spinner keeps spinning.
                                if (sections.length() == 0) {
                                    contentLayout.setVisibility(View.GONE);
                                    Log.d("Nothing", "noth");
                                } else {
                                    // Status is read from the body as text and compared to "200".
                                    // Any other value skips the sections but still builds the
                                    // exchanges list and loads categories. A missing status key
                                    // throws to the outer catch, which skips both.
                                    if (response.getString("status").compareTo("200") == 0) {

                                        for (int i = 0; i < sections.length(); i++) {

                                            // A fresh list per section, so one section's items
                                            // never leak into another section's adapter.
                                            viewContentList = new ArrayList<>();
                                            obj = sections.getJSONObject(i);
                                            contentTitle = obj.getString("name");
                                            contentType = obj.getString("type");


                                            // Sections without a detail array are skipped
                                            // entirely.
                                            if (obj.has("detail")) {

                                                detail = obj.getJSONArray("detail");


                                                // The section is matched on its name, not its type,
                                                // and this check runs first. A section with either
                                                // of these two names is shown as the news list
                                                // whatever its type.
                                                if (contentTitle.compareTo("پیشنهاد سردبیر") == 0 || contentTitle.compareTo("Editors' Choice") == 0) {
                                                    // Reads at most the first five entries.
                                                    // JSONArray.get throws JSONException past the end,
                                                    // which the inner catch absorbs, so a section with
                                                    // three entries yields three items. An entry missing
                                                    // id, title or image is dropped the same way,
                                                    // without stopping the loop.
                                                    for (int d = 0; d < 5; d++) {

                                                        try {
                                                            JSONObject _detail = (JSONObject) detail.get(d);
                                                            Content viewContent = new Content();
                                                            ArrayList<String> stringList = new ArrayList<String>();


                                                            viewContent.setId(_detail.getString("id"));
                                                            viewContent.setTitle(_detail.getString("title"));
                                                            // When both VIP keys are present, the second key
                                                            // read decides the flag.
                                                            if (_detail.has("isVip")) {
                                                                viewContent.setVip(_detail.getBoolean("isVip"));
                                                            }
                                                            if (_detail.has("hasVipSubscription")) {
                                                                viewContent.setVip(_detail.getBoolean("hasVipSubscription"));
                                                            }
                                                            // Tags are copied one by one into a new list. An
                                                            // entry without tags leaves the content's tags
                                                            // unset.
                                                            if (_detail.has("tags")) {

                                                                for (int j = 0; j < _detail.getJSONArray("tags").length(); j++) {
                                                                    stringList.add(_detail.getJSONArray("tags").getString(j));
                                                                }
                                                                viewContent.setTags(stringList);

                                                            }

                                                            viewContent.setFeaturedImageUrl(_detail.getString("image"));
                                                            if (_detail.has("level")) {
                                                                viewContent.setLevel(_detail.getString("level"));
                                                            }


                                                            viewContentList.add(viewContent);

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                    // Only a non-empty list replaces the news adapter,
                                                    // and any failure while attaching it is ignored.
                                                    if (viewContentList.size() > 0) {
                                                        try {
                                                            RecyclerBoolletAdapter mAdapter = new RecyclerBoolletAdapter(OverViewActivity.this, viewContentList);
                                                            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                                                            recyclerNews.setLayoutManager(manager);
                                                            recyclerNews.setAdapter(mAdapter);

                                                        } catch (Exception e) {

                                                        }


                                                    }
                                                } else if (contentType.compareTo("6") == 0) {

                                                    // Type 6 carries one object whose gainers and losers
                                                    // arrays are required. Reading them sits outside the
                                                    // inner try, so a missing key throws to the outer
                                                    // catch and skips every later section, the exchanges
                                                    // list and getCategories.
                                                    JSONObject mDetail = detail.getJSONObject(0);
                                                    JSONArray gainers = mDetail.getJSONArray("gainers");
                                                    JSONArray losers = mDetail.getJSONArray("losers");
                                                    JSONArray trending;
                                                    // Trending is optional. If it is absent, or its
                                                    // value has the string form "null" (as a JSON null
                                                    // reads through getString), the trend card is hidden
                                                    // and trending stays null for the check below.
                                                    if (mDetail.has("trending")) {
                                                        if (mDetail.getString("trending").compareTo("null") != 0) {
                                                            trending = mDetail.getJSONArray("trending");
                                                            trend.setVisibility(View.VISIBLE);

                                                        } else {

                                                            trending = null;
                                                            trend.setVisibility(View.GONE);

                                                        }
                                                    } else {
                                                        trending = null;
                                                        trend.setVisibility(View.GONE);
                                                    }
                                                    try {
                                                        // Only the first entry of each list is shown. An
                                                        // empty gainers array throws here, so the loser and
                                                        // trend cards stay unfilled.
                                                        JSONObject gain = gainers.getJSONObject(0);
                                                        gainerName.setText(gain.getString("name"));
                                                        Glide.with(getApplicationContext()).load(gain.getString("image")).thumbnail(0.7f).into(gainerImg);
                                                        // The percent text is the parsed change rounded by
                                                        // df, so "12.3456" shows as 12.35%. A value that is
                                                        // not a number throws NumberFormatException, caught
                                                        // below, and the cards after it in this section stay
                                                        // unfilled.
                                                        gainerPercent.setText(df.format(Double.parseDouble(gain.getString("changePercent24HrUsd"))) + "%");
                                                        // The listener reads short_name only when tapped and
                                                        // passes it to SingleCrypto as the id extra. If the
                                                        // key is missing, the JSONException is rethrown
                                                        // unchecked on the main thread at tap time.
                                                        gainer.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    Intent intent = new Intent(getApplicationContext(), SingleCrypto.class);
                                                                    intent.putExtra("id", gain.getString("short_name"));
                                                                    startActivity(intent);
                                                                } catch (JSONException e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }
                                                        });
                                                        JSONObject loser = losers.getJSONObject(0);
                                                        looserName.setText(loser.getString("name"));
                                                        Glide.with(getApplicationContext()).load(loser.getString("image")).thumbnail(0.7f).into(looserImg);
                                                        // The loser's change is negated for display, so a
                                                        // change of -5.678 shows as 5.68% without a sign.
                                                        looserPercent.setText(df.format(Double.parseDouble(loser.getString("changePercent24HrUsd")) * (-1)) + "%");
                                                        looser.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                try {
                                                                    Intent intent = new Intent(getApplicationContext(), SingleCrypto.class);
                                                                    intent.putExtra("id", loser.getString("short_name"));
                                                                    startActivity(intent);
                                                                } catch (JSONException e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }
                                                        });

                                                        // the trend card is hidden when no trending list was sent
                                                        if (trending != null) {
                                                            // The captured trendItem is final in effect, so each
                                                            // tap reads the same first trending entry.
                                                            JSONObject trendItem = trending.getJSONObject(0);
                                                            trendName.setText(trendItem.getString("name"));
                                                            Glide.with(getApplicationContext()).load(trendItem.getString("image")).thumbnail(0.7f).into(trendImg);

                                                            // The sign picks the color and icon. Above zero is
                                                            // green with the up icon and shown as is. Zero or
                                                            // below is red with the down icon and shown negated,
                                                            // so -2.5 appears as 2.5%.
                                                            if (Double.parseDouble(trendItem.getString("changePercent24HrUsd")) > 0) {
                                                                trendPercent.setTextColor(getResources().getColor(R.color.darkgreen));
                                                                trendPercent.setText(df.format(Double.parseDouble(trendItem.getString("changePercent24HrUsd"))) + "%");
                                                                trendPercentIcon.setImageResource(R.drawable.circle_up);

                                                            } else {
                                                                trendPercent.setTextColor(getResources().getColor(R.color.goodred));
                                                                trendPercent.setText(df.format(Double.parseDouble(trendItem.getString("changePercent24HrUsd")) * (-1)) + "%");
                                                                trendPercentIcon.setImageResource(R.drawable.circle_down);


                                                            }
                                                            trend.setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    try {
                                                                        Intent intent = new Intent(getApplicationContext(), SingleCrypto.class);
                                                                        intent.putExtra("id", trendItem.getString("short_name"));
                                                                        startActivity(intent);
                                                                    } catch (JSONException e) {
                                                                        throw new RuntimeException(e);
                                                                    }
                                                                }
                                                            });
                                                        }


                                                    } catch (JSONException | NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (contentType.compareTo("8") == 0) {
                                                    try {
                                                        JSONObject btcTemp = detail.getJSONObject(0);


                                                        // The price gets a dollar sign and at most two
                                                        // decimals, so "43210.5678" becomes $43,210.57 under
                                                        // a locale that groups thousands. A non-numeric
                                                        // price throws NumberFormatException, which this
                                                        // catch does not handle, so it ends the whole
                                                        // response handling in the outer catch.
                                                        btcPrice.setText("$" + df.format(Double.parseDouble(btcTemp.getString("priceUsd"))));
                                                        btcPercent.setText(df.format(Double.parseDouble(btcTemp.getString("changePercent24HrUsd"))) + "%");

                                                        // A change of exactly zero counts as a fall and gets
                                                        // the red color.
                                                        if (Double.parseDouble(btcTemp.getString("changePercent24HrUsd")) > 0) {
                                                            btcPercent.setTextColor(getResources().getColor(R.color.darkgreen));

                                                        } else {
                                                            btcPercent.setTextColor(getResources().getColor(R.color.goodred));
                                                        }

                                                        JSONObject ethTemp = detail.getJSONObject(1);
                                                        ethPrice.setText("$" + df.format(Double.parseDouble(ethTemp.getString("priceUsd"))));
                                                        ethPercent.setText(df.format(Double.parseDouble(ethTemp.getString("changePercent24HrUsd"))) + "%");


                                                        if (Double.parseDouble(ethTemp.getString("changePercent24HrUsd")) > 0) {
                                                            ethPercent.setTextColor(getResources().getColor(R.color.darkgreen));

                                                        } else {
                                                            ethPercent.setTextColor(getResources().getColor(R.color.goodred));
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                } else if (contentType.compareTo("13") == 0) {

                                                    // Type 13 reads its figures from index 1 of detail,
                                                    // and index 0 must still exist or get throws first.
                                                    // Each figure is shown as sent, with a unit suffix,
                                                    // only when its key is present.
                                                    JSONObject mDetail = null;
                                                    try {
                                                        String gain = detail.get(0).toString();
                                                        mDetail = (JSONObject) detail.get(1);

                                                        if (mDetail.has("totalMarketCap"))
                                                            totalMarketCap.setText(mDetail.getString("totalMarketCap") + Lang.t(" تریلیون دلار", "T USD"));
                                                        if (mDetail.has("usdTotalMarketCap"))
                                                            usdTotalMarketCap.setText(mDetail.getString("usdTotalMarketCap") + Lang.t(" میلیارد دلار", "B USD"));
                                                        if (mDetail.has("btcMarketPercentage"))
                                                            btcDominance.setText(mDetail.getString("btcMarketPercentage") + "%");

                                                        // The USDT price comes from the dollar price stored
                                                        // in preferences, not from this response, formatted
                                                        // by df with a toman suffix.
                                                        usdtPrice.setText(df.format(AppController.getInstance().getPrefManger().getDollarPrice()) + Lang.t(" تومان", " IRT"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                        // After the loop, detail holds the array of the last
                                        // section that had one. If no section carried "detail",
                                        // a length of 0 is logged.
                                        Log.d("detail name", (detail != null ? detail.length() : 0) + " -- ");

                                    }


                                    // Reached for any non-empty content array, whether or not the
                                    // status matched.
                                    Log.d("overviewExchanges", AppController.getInstance().getPrefManger().getOverviewExchangesJson() + " -- ");
                                    // An empty stored string skips the exchanges list. A stored
                                    // object without a title or exchanges array throws to the
                                    // outer catch, which also skips getCategories.
                                    if (AppController.getInstance().getPrefManger().getOverviewExchangesJson().length() > 0) {
                                        JSONObject exchanges = new JSONObject(AppController.getInstance().getPrefManger().getOverviewExchangesJson());
                                        exchangesTitle.setText(exchanges.getString("title"));

                                        viewContentList = new ArrayList<>();

                                        // Each item needs text and link keys. The link is stored
                                        // in the content's id field for the adapter to use.
                                        JSONArray exchangesList = exchanges.getJSONArray("exchanges");

                                        for (int j = 0; j < exchangesList.length(); j++) {
                                            JSONObject exchangesListItem = (JSONObject) exchangesList.get(j);
                                            Content content = new Content();
                                            content.setTitle(exchangesListItem.getString("text"));
                                            content.setId(exchangesListItem.getString("link"));
                                            viewContentList.add(content);
                                        }

                                        // Only a non-empty list replaces the exchanges adapter.
                                        if (viewContentList.size() > 0) {
                                            RecyclerBoolletAdapter mAdapter = new RecyclerBoolletAdapter(OverViewActivity.this, viewContentList, true);
                                            LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                                            recyclerExchanges.setLayoutManager(manager);
                                            recyclerExchanges.setAdapter(mAdapter);

                                        }
                                    }
                                    // Categories are requested only here, after everything above
                                    // has parsed. Any exception earlier in this handler jumps past
                                    // this call.
                                    getCategories();
                                }

                            } catch (Exception e) {
                                // Any failure that escapes the inner catches lands here and is
                                // only logged; views already filled keep their values.
                                e.printStackTrace();

                            }
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or server error, only the loading animation is hidden.
                            // The content area is left as it was and getCategories is not called.
                            VolleyLog.d("see response", "Error: " + error.getMessage());
                            progressBar.setVisibility(View.GONE);


                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return params;
                }
            };
            // Each attempt starts with a 5000 ms timeout, there is one retry, and the backoff
            // multiplier is 2. Volley grows the timeout by itself times the multiplier, so the
            // retry waits 5000 + 10000 = 15000 ms.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 2));
            AppController.getInstance().addToRequestQueue(mRequest);
        } else {
            // When offline, the loading animation is hidden, a short toast is shown and no request
            // is queued.
            progressBar.setVisibility(View.GONE);
            Toast.makeText(OverViewActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Loads trending category names from CoinGecko's public trending search and shows up to four
     * of them. Unlike getData, it sends no headers.
     */
    private void getCategories() {

        // Resetting the shared list here has no effect on the exchanges adapter, which keeps the
        // list it was given.
        viewContentList = new ArrayList<>();
        String myURL = "https://api.coingecko.com/api/v3/search/trending";
        if (cd.isConnectingToInternet()) {

            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, myURL,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.d("see response", response.toString() + " -- " + response.length());

                                JSONArray categories = response.getJSONArray("categories");
                                // The category spinner is hidden only after "categories" has been
                                // read. A missing key leaves it spinning because the catch does
                                // not hide it.
                                progressCategory.setVisibility(View.GONE);
                                if (categories.toString().compareTo("0") != 0) {
                                    ArrayList<String> crypto_items = new ArrayList<>();
                                    // Takes the names of the first four categories. Positions past
                                    // the end throw JSONException and are skipped, so two
                                    // categories give a two-item list. The adapter is rebuilt
                                    // after each pass, so the list left on screen is the one from
                                    // the last pass.
                                    for (int j = 0; j < 4; j++) {
                                        try {
                                            crypto_items.add(((JSONObject) categories.get(j)).getString("name"));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (crypto_items.size() > 0) {
                                            try {
                                                RecyclerBoolletAdapter mAdapter = new RecyclerBoolletAdapter(OverViewActivity.this, crypto_items, 10);
                                                LinearLayoutManager manager = new LinearLayoutManager(getApplicationContext());
                                                recyclerCategories.setLayoutManager(manager);
                                                recyclerCategories.setAdapter(mAdapter);

                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // A missing categories key or other failure is only logged, and
                                // the category spinner stays visible.
                                e.printStackTrace();

                            }
                        }

                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("see response", "Error: " + error.getMessage());
                            // On an error, only the category spinner is hidden; the list stays
                            // empty.
                            progressCategory.setVisibility(View.GONE);


                        }
                    });
            mRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 2));
            AppController.getInstance().addToRequestQueue(mRequest);
        } else {
            // When offline, the spinner is hidden and the same no-network toast as getData is
            // shown.
            progressCategory.setVisibility(View.GONE);
            Toast.makeText(OverViewActivity.this, R.string.nonet, Toast.LENGTH_SHORT).show();

        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        AppController.getInstance().getPrefManger().getLogin();


    }


    /**
     * Back closes the screen directly, the same as the toolbar arrow.
     */
    @Override
    public void onBackPressed() {
        finish();

    }


    /**
     * Replaces null values with empty strings in the given map and returns the same map. Putting a
     * key that is already present only changes its value, so the iteration is not disturbed.
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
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
     * Runs before onCreate, so every resource this activity loads comes from the context
     * LocaleHelper returns.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override
    protected void onDestroy() {
        // The static field may already hold a dialog created by a newer instance. It is cleared
        // only when this activity owns it, so destroying an old instance does not drop a newer
        // one.
        if (customProgressDialog != null && customProgressDialog.getOwnerActivity() == this) {
            customProgressDialog = null;
        }
        super.onDestroy();
    }

}
