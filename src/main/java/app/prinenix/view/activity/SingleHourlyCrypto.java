/*
 * Shows one coin's last-day US dollar price as a line chart from the CoinGecko market_chart
 * endpoint and, for a logged-in user, a tab strip of hourly prediction, report and statistics
 * fragments, plus one ad slot. onCreate chooses the layout by app language, takes the coin from
 * the "item" extra or from a link, binds views, picks an ad path from stored preferences, wires
 * the tabs and finally starts the chart load with getDataNew("1"). getDataNew queues a Volley
 * request whose response fills the parallel timeList and priceList, and setData turns them into
 * chart entries indexed 0..n-1, with axis formatters that map each index back to its time label.
 * Several fields are static (updateHour, subtitle, buttonLayout2 and others), so they are shared
 * with other code and are overwritten by each new instance of this screen.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.helper.TapsellAds;
import app.prinenix.helper.XYMarkerView;
import app.prinenix.model.Crypto;
import app.prinenix.view.dialog.LoginDialog;
import app.prinenix.view.dialog.PredictRankingDialog;
import app.prinenix.view.fragment.PredictHourlyFragment;
import app.prinenix.view.fragment.ReportHourlyPredictFragment;
import app.prinenix.view.fragment.StatHourlyPredictFragment;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.roughike.bottombar.BottomBar;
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

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceEvent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Each screen instance keeps its bound views, the Crypto being shown and the last parsed chart
 * lists in fields, so that the click listeners and Volley callbacks created in onCreate can reach
 * them later.
 */
public class SingleHourlyCrypto extends AppCompatActivity {
    static public int pageNum = 4;
    public static int versioncode;
    ProgressBar chartProgress;
    private TextView toolbarTitle;
    TextView hourlyText;
    private AdView mAdView;
    Typeface typeBold;
    Typeface typeMed;
    Resources res;
    Configuration newConfig;
    Crypto crypto;
    TextView name;
    /**
     * Static, so it holds the subtitle view of whichever instance ran onCreate most recently.
     */
    public static TextView subtitle;
    TextView priceNow;
    TextView resultText;
    Button cta;
    TextView headline;
    TextView body;
    String cryptoCurrency;
    ImageView icon;
    ImageView adImage;
    Date date;
    String formattedDate;
    SimpleDateFormat sdf;
    LinearLayout refreshLayout;
    /**
     * Read and reset to false at the start of onCreate, so a true value affects only the next
     * creation of this screen.
     */
    public static boolean updateHour;
    private LinearLayout addAd;
    String adsSource = "appLovin";
    CardView cardAd;
    TextView statsText;
    TextView predictText;
    TextView reportText;
    View predictLine;
    View reportsLine;
    private CardView toolbarpredict;
    private TextView toolbarpredictText;
    ConnectionDetector cd;
    private DecimalFormat mFormat;
    private Toolbar mToolbar;
    private ImageView toolbarBack;
    /**
     * Set only from a link's data URI in onCreate; a coin passed in as an extra leaves it at its
     * initial value.
     */
    private String cryptoId = "";
    DecimalFormat df;
    private LineChart mChart;
    private LottieAnimationView progressBar;
    /**
     * timeList and priceList are filled in step with each other, so index i of both describes the
     * same chart point and also serves as that point's x value.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<Float> priceList = new ArrayList<>();
    private boolean isLogin;
    LinearLayout predictLayout;
    public LinearLayout main_container;
    LinearLayout statsLayout;
    private TabLayout tabLayout;
    FrameLayout framePredict;
    LinearLayout reportsLayout;
    public LinearLayout hourlypredict;
    NestedScrollView content;
    private String olduser;
    private boolean isShowNative;
    public static Fragment fragment;
    public LinearLayout hourlyLayout;
    public static LinearLayout buttonLayout2;
    FloatingActionButton fab;
    public static BottomBar bottomBar;
    private FragmentManager fragmentManager;
    private Location location;
    private String ver;
    private ViewPager viewPager;
    Typeface fatype;
    Locale locale;


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The AdMob view and any Unity banners placed in addAd are released before the superclass
     * teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) mAdView.destroy();
        // addAd is checked on every pass because it is assigned partway through onCreate, so it
        // can still be null here if creation stopped before that point.
        for (int i = 0; addAd != null && i < addAd.getChildCount(); i++) {
            if (addAd.getChildAt(i) instanceof BannerView) ((BannerView) addAd.getChildAt(i)).destroy();
        }
        super.onDestroy();
    }

    /**
     * The order of steps matters: the layout has to be set before any findViewById, crypto has to
     * be known before the vote update, the name and icon and the fragments, and the chart load
     * runs last, once every view it touches is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // compareTo(...) == 0 is an exact string match, so any language value other than "fa" gets
        // the English layout.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") ==0) {
            setContentView(R.layout.activity_singlehourlycrypto);
        }
        else{
            setContentView(R.layout.activity_singlehourlycrypto_en);
        }

        Bundle extras = getIntent().getExtras();
        // Both the extras bundle and its "item" entry have to be present; otherwise the coin is
        // built from the link instead.
        if(extras !=null && extras.get("item") != null){
            crypto = (Crypto) getIntent().getSerializableExtra("item");
        }
        else{
            // A link (with or without extras) names the coin only by the short name after "//",
            // which is what the chart and the prediction tabs ask of it.
            Uri data = getIntent().getData();
            if (data != null) {
                Log.d("data",data.toString());
                cryptoId = data.toString().split("//")[1];
            }
            // This coin has only its short name set, so the name text, icon and hourly vote used
            // further down are whatever a new Crypto holds by default.
            crypto = new Crypto();
            crypto.setShortName(cryptoId);
        }

        // This is a one-shot static flag set outside this activity. It is cleared before use so it
        // raises only one creation's count, by 3. The stored vote must be an integer string, or
        // parseInt throws; a coin from a link has none and is left as it is.
        if(updateHour == true){
            updateHour = false;
            if (crypto.getCurrentHourlyVote() != null) {
                int vote = Integer.parseInt(crypto.getCurrentHourlyVote());
                // For example, a stored vote of "12" becomes the string "15".
                crypto.setCurrentHourlyVote((vote+3)+"");
            }
        }

        mFormat = new DecimalFormat("###,###");
        mChart = (LineChart) findViewById(R.id.linechart);
        // The height is set through the layout params before the first layout pass, so it takes
        // effect at once; on a 2000 px tall screen the chart gets (int)(2000 × 0.38) = 760 px.
        mChart.getLayoutParams().height = (int) (((AppController)getApplicationContext()).getScreenHeight()*0.38);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.darkblues2));
        CoinStyleToolbar.applyOnDarkChrome(mToolbar);

        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") ==0) {
            toolbarTitle.setText(Lang.t("پیش بینی ساعتی", "Hourly prediction"));
        }
        else{
            toolbarTitle.setText("Hourly Predict");
        }

        content = (NestedScrollView) findViewById(R.id.content);
        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        chartProgress = (ProgressBar) findViewById(R.id.chartProgress);
        priceNow = (TextView) findViewById(R.id.priceNow);
        resultText = (TextView) findViewById(R.id.resultText);
        hourlyText = (TextView) findViewById(R.id.hourlyText);
        name = (TextView) findViewById(R.id.name);
        subtitle = (TextView) findViewById(R.id.subtitle);
        reportsLayout = (LinearLayout) findViewById(R.id.reports);
        predictLayout = (LinearLayout) findViewById(R.id.predict);
        main_container = (LinearLayout) findViewById(R.id.main_container);
        statsLayout = (LinearLayout) findViewById(R.id.stats);
        buttonLayout2 = (LinearLayout) findViewById(R.id.buttonLayout2);
        predictLine = findViewById(R.id.predictLine);
        reportsLine = findViewById(R.id.reportsLine);
        statsText = (TextView) findViewById(R.id.statsText);
        predictText = (TextView) findViewById(R.id.predictText);
        reportText = (TextView) findViewById(R.id.reportText);
        cardAd = (CardView) findViewById(R.id.card_ad);
        adImage = (ImageView) findViewById(R.id.adImage);
        icon = (ImageView) findViewById(R.id.icon);

        toolbarpredict = (CardView)findViewById(R.id.card_toolbarpredict);
        toolbarpredictText = (TextView)findViewById(R.id.toolbarpredictText);
        // The ranking card is made visible only for Persian; in other languages it keeps the
        // visibility given in the layout.
        toolbarpredictText.setText(R.string.hourlyranking);
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
        {
            toolbarpredict.setVisibility(View.VISIBLE);
        }

        toolbarpredict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap logs one AdTrace event tagged with the market value and then opens a
                // new ranking dialog.
                AdTraceEvent event = new AdTraceEvent("bxtyd0");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);

                new PredictRankingDialog(SingleHourlyCrypto.this,false).show();
            }
        });

        headline = (TextView)findViewById(R.id.ad_headline);
        body = (TextView)findViewById(R.id.ad_body);
        cta = (Button)findViewById(R.id.cta);

        refreshLayout = (LinearLayout)findViewById(R.id.refreshLayout);

        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();

        // df is also used by the Y-axis label formatter in setData, which resets its fraction
        // digits on every label, so this one-digit limit only lasts until the first axis label is
        // drawn.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        typeMed = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
        typeBold = Typeface.createFromAsset(this.getAssets(), "fonts/DINBold.ttf");
        Typeface.createFromAsset(getAssets(),"fonts/isans_bold.ttf");
        // Only this regular Persian face is applied in this method, and only to the toolbar title;
        // the DIN faces go to the price and the name, and typeMed is used later for the X-axis
        // labels.
        Typeface faRegular = Typeface.createFromAsset(getAssets(),"fonts/isans.ttf");

        toolbarTitle.setTypeface(faRegular);
        priceNow.setTypeface(typeBold);
        name.setTypeface(typeBold);

        // The name comes straight from the coin object, so a coin built from a link shows only
        // what a new Crypto's name holds.
        name.setText(crypto.getName());

            // Dark mode changes the navigation bar, the page background and three text colours
            // together; both branches set the same four kinds of colour, so switching modes leaves
            // no colour from the other mode behind.
            if(AppController.getInstance().getPrefManger().getIsDarkMode()){
                app.prinenix.helper.SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
                main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                hourlyText.setTextColor(getResources().getColor(R.color.white));
                subtitle.setTextColor(getResources().getColor(R.color.whitee));
                resultText.setTextColor(getResources().getColor(R.color.whitee));
            }
            else {
                app.prinenix.helper.SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
                hourlyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                subtitle.setTextColor(getResources().getColor(R.color.grayText));
                resultText.setTextColor(getResources().getColor(R.color.grayText));
                main_container.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
            }

        // Glide loads the icon with the application context rather than the activity, so the
        // request is not bound to this screen's lifecycle.
        Glide
                .with(getApplicationContext())
                .load(crypto.getIcon())
                .thumbnail(0.7f)
                .into(icon);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addAd = (LinearLayout) findViewById(R.id.addAd);

        // The AdMob view is created on every start, but it is only loaded in the admob branch
        // below and only attached to addAd once an ad arrives; onDestroy releases it in all cases.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        location = new Location("");

        // A value of 1 selects the app's own ad card in place of any network banner, and the
        // external networks below are then never asked for an ad. The card image height is 20% of
        // screen width, for example 216 px on a 1080 px wide screen.
        if(AppController.getInstance().getPrefManger().getHaveAdInsideNewsHourly() == 1){
            addAd.setVisibility(View.GONE);
            cardAd.setVisibility(View.VISIBLE);
            adImage.getLayoutParams().height = (int)(((AppController)getApplicationContext()).getScreenWidth()*0.2);

            Glide
                    .with(getApplicationContext())
                    .load(AppController.getInstance().getPrefManger().getInsideNewsAdImageHourly())
                    .thumbnail(1f)
                    .into(adImage);

            cardAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad type of "1" treats the stored value as a news id and opens it in
                    // SingleNews; any other type opens the same value as a URL in a custom tab.
                    if(AppController.getInstance().getPrefManger().getInsideNewsAdTypeHourly().compareTo("1") == 0){
                        Intent intent = new Intent(SingleHourlyCrypto.this,SingleNews.class);
                        intent.putExtra("id",AppController.getInstance().getPrefManger().getInsideNewsAdUrlHourly());
                        startActivity(intent);
                    }
                    else {
                        CustomTabs.openTab(app.prinenix.view.activity.SingleHourlyCrypto.this, AppController.getInstance().getPrefManger().getInsideNewsAdUrlHourly());
                    }
                }
            });
        }
        else {
            // Network ads are requested only when this flag is "1". The resolved source has to
            // match one of five names exactly; any other value falls through every branch and no
            // ad is shown.
            if (AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1") == 0) {
                //check selected ad source
                String adSrc = AdsCompatHelper.resolveAdsSource(AppController.getInstance().getPrefManger().getDetailAdsSource());
                if(adSrc.compareTo("tapsell") == 0){
                    // In this branch cardAd and addAd keep the visibility they were given in the
                    // layout; the helper is handed addAd as the container.
                    TapsellAds.showBanner(SingleHourlyCrypto.this,TapsellAds.bannerZone(),addAd,1,null);
                } else
                if (adSrc.compareTo("admob") == 0) {
                    //Admob new Banner
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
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
                                // Removing the view first means that a second onAdLoaded for the
                                // same view does not try to add a view that already has a parent;
                                // removing a view that is not a child does nothing, and any other
                                // error is ignored.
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

                } else if (adSrc.compareTo("vungle") == 0) {

                    // Both Vungle callbacks do nothing, so a banner that finishes loading later is
                    // never attached by this code.
                    final LoadAdCallback loadAdCallback = new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String id) {


                        }

                        @Override
                        public void onError(String id, VungleException exception) {

                        }
                    };

                    final PlayAdCallback playAdCallback = new PlayAdCallback() {
                        @Override
                        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                        }

                        @Override
                        public void onAdEnd(String id) {

                        }

                        @Override
                        public void onAdStart(String id) {

                        }

                        @Override
                        public void onAdViewed(String id) {

                        }

                        @Override
                        public void onAdClick(String id) {
                            // Callback to notify when an ad has been clicked.
                        }

                        @Override
                        public void onAdLeftApplication(String id) {
                            // Called when the user leaves the app through the ad.
                        }

                        @Override
                        public void onAdRewarded(String s) {

                        }

                        @Override
                        public void creativeId(String creativeId) {

                        }

                        @Override
                        public void onError(String id, VungleException exception) {
                            // Used to notify when an error occurs while playing an advertisement.
                        }
                    };

                    BannerAdConfig adConfig = new BannerAdConfig();
                    adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);

                    Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), adConfig, loadAdCallback);
                    adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);

                    // canPlayAd is checked straight after the load request, so the banner is added
                    // only if the placement already reports that it is ready at this moment;
                    // otherwise the slot stays as the layout defines it.
                    if (Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(), adConfig.getAdSize())) {
                        VungleBanner vungleBannerAd = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), adConfig, playAdCallback);
                        addAd.addView(vungleBannerAd);
                        addAd.setVisibility(View.VISIBLE);
                        cardAd.setVisibility(View.GONE);
                    }

                } else if(adSrc.compareTo("unityAd")==0){
                    // The Unity banner is added to addAd at once, and its listener then shows the
                    // container when the banner loads or hides it when loading fails.
                    cardAd.setVisibility(View.GONE);
                    UnityBannerListener listener = new UnityBannerListener(addAd);
                    BannerView bannerView = new BannerView(this, AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(320,50));
                    bannerView.setListener(listener);
                    bannerView.load();
                    addAd.addView(bannerView);
                } else if(adSrc.compareTo("adColony")==0){
                    // AdColony adds the view only when its request is filled; this branch does not
                    // change the visibility of addAd or cardAd.
                    AdColonyAdViewListener listener = new AdColonyAdViewListener() {
                        @Override
                        public void onRequestFilled(AdColonyAdView ad) {
                            addAd.addView(ad);
                        }
                    };
                    AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(),
                            listener,AdColonyAdSize.MEDIUM_RECTANGLE);
                }
            }
        }


        // Only a logged-in user gets the tab strip and the prediction fragment, which is shown
        // first. Otherwise a login dialog opens, the tab listeners are never set and the
        // prediction frame stays empty.
        if(AppController.getInstance().getPrefManger().getLogin()) {
            buttonLayout2.setVisibility(View.VISIBLE);
            predictLayout.setVisibility(View.VISIBLE);
            replaceFragment2(PredictHourlyFragment.newInstance(crypto.getShortName(), crypto.getCurrentHourlyVote()));

            // Each tab listener colours its own tab dark accent with white text and the other two
            // white with accent text, then swaps in a new fragment built from the current coin
            // values. The two separator lines end up as: predict tab shows only reportsLine,
            // reports tab shows neither, stats tab shows only predictLine.
            predictLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    predictLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                    reportsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    predictText.setTextColor(getResources().getColor(R.color.white));
                    reportText.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    statsText.setTextColor(getResources().getColor(R.color.colorAccentDark));

                    predictLine.setVisibility(View.GONE);
                    reportsLine.setVisibility(View.VISIBLE);
                    replaceFragment2(PredictHourlyFragment.newInstance(crypto.getShortName(), crypto.getCurrentHourlyVote()));
                }
            });
            reportsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportsLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                    predictLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    reportText.setTextColor(getResources().getColor(R.color.white));
                    predictText.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    statsText.setTextColor(getResources().getColor(R.color.colorAccentDark));

                    predictLine.setVisibility(View.GONE);
                    reportsLine.setVisibility(View.GONE);
                    replaceFragment2(ReportHourlyPredictFragment.newInstance(crypto.getShortName()));
                }
            });

            statsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statsLayout.setBackgroundColor(getResources().getColor(R.color.colorAccentDark));
                    predictLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    reportsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statsText.setTextColor(getResources().getColor(R.color.white));
                    reportText.setTextColor(getResources().getColor(R.color.colorAccentDark));
                    predictText.setTextColor(getResources().getColor(R.color.colorAccentDark));

                    predictLine.setVisibility(View.VISIBLE);
                    reportsLine.setVisibility(View.GONE);
                    replaceFragment2(StatHourlyPredictFragment.newInstance(crypto.getShortName(), crypto.getCurrentHourlyVote()));
                }
            });
        }
        //Not Login
        else{
            new LoginDialog(SingleHourlyCrypto.this,getResources().getString(R.string.logointopredict)).show();
        }

        // Only period "1" is requested in this file, both here and on refresh.
        getDataNew("1");
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshChart();
            }
        });
    }

    private void smallAddShow() {
        //Admob new Banner
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("ad","added");
                try {
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                }
                catch (Exception e){

                }
            }

            @Override
            public void onAdOpened() {
                Log.d("ad","opend");
            }

            @Override
            public void onAdClosed() {

            }
        });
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
     * The zoom reset runs as soon as the request is queued, so it acts on the chart already shown;
     * setData resets it again when the new data arrives.
     */
    private void refreshChart(){
        getDataNew("1");
        mChart.setScaleMinima(0f,0f);
        mChart.fitScreen();
    }
    //Shows the given fragment in the predict frame
    public void replaceFragment2(Fragment fragment){
        // commitAllowingStateLoss lets the swap go through even after the activity has saved its
        // state, at the cost of losing that swap if the state is later restored; any exception
        // from the transaction is ignored.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_predict, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        catch (Exception e){

        }

    }
    /**
     * The chart is hidden and the small spinner shown until the response or error callback runs.
     * The period becomes the days parameter, and only "1", "7", "30", "360" and "max" pick a label
     * pattern below.
     */
    private void getDataNew(String period){

        mChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        String url = "https://api.coingecko.com/api/v3/coins/"+crypto.getShortName()+"/market_chart?vs_currency=usd&days="+period;
        Log.d("limiturl",url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        // A successful response also reveals the page content and hides the
                        // full-page loading animation, which covers the first load.
                        content.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        mChart.setVisibility(View.VISIBLE);
                        chartProgress.setVisibility(View.GONE);
                        Log.d("see data",response.toString());
                        if(response.toString().compareTo("[{}]")!= 0) {
                            try {
                                JSONArray prices = response.getJSONArray("prices");
                                // New lists are made for each response, so points from an earlier
                                // load never mix with the new ones, and setData gets only this
                                // response's data.
                                timeList = new ArrayList<>();
                                priceList = new ArrayList<>();
                                for (int i = 0; i < prices.length(); i++) {
                                    try {
                                        JSONArray pointItem = prices.getJSONArray(i);
                                        // Each element of prices is a [timestamp in milliseconds,
                                        // price] pair; the first value becomes the Date that gets
                                        // formatted into the label.
                                        date = new Date(pointItem.getLong(0));
                                        // Short periods use a month-day hour:minute label and long
                                        // ones a year-month-day label, both in the device's
                                        // default time zone; setData's Persian conversion reads
                                        // labels back with the month-day hour:minute pattern.
                                        if(period.compareTo("1")==0) sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        else if(period.compareTo("7")==0) sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        else if(period.compareTo("30")==0) sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        else if(period.compareTo("360")==0) sdf = new SimpleDateFormat("yyy-MM-dd");
                                        else if(period.compareTo("max")==0) sdf = new SimpleDateFormat("yyy-MM-dd");
                                        formattedDate = sdf.format(date);
                                        // Only points whose price is not the text "null" add a
                                        // time label and a price, so the two lists stay aligned.
                                        if (pointItem.getString(1).compareTo("null") != 0) {
                                            float price = Float.parseFloat(pointItem.getString(1));
                                            timeList.add(formattedDate);
                                            priceList.add(price);

                                            // The header price is taken only from the last
                                            // element, and only if that point's price is not
                                            // "null"; with at most two fraction digits, 43251.678
                                            // shows as "$43,251.68".
                                            if (i == prices.length() - 1) {
                                                DecimalFormat yourformatter = new DecimalFormat();
                                                yourformatter.setMaximumFractionDigits(2);

                                                Float lastPrice = Float.valueOf(pointItem.getString(1));
                                                priceNow.setText("$" + yourformatter.format(lastPrice));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // An empty or all-"null" list leaves the previous chart data as it
                                // was, and any error while building the chart is ignored.
                                if (timeList.size() > 0) {
                                    try {
                                        setData(timeList,priceList);
                                    } catch (Exception e) {
                                        //if error accure
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }



                    }
                }, new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        // On failure the spinner is hidden and the chart stays hidden, but the
                        // rest of the page is still shown.
                        content.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        mChart.setVisibility(View.GONE);
                        chartProgress.setVisibility(View.GONE);
                    }
                });

// Access the RequestQueue through your singleton class.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
    /**
     * Turns the label and price lists into one styled line data set and hands it to the chart; any
     * exception leaves the chart unchanged.
     */
    private void setData(ArrayList<String> xVal ,ArrayList<Float> yVal) {

        try {
            final ArrayList<String> xVals = xVal;

            // X values are entry indexes, so the label formatter casts the value to int and looks
            // that position up in xVals. In Persian the label is parsed back and reformatted as a
            // Persian date, and any parse or index error leaves "0". Otherwise only indexes
            // greater than 0 and less than the list size are shown, and all others give "0".
            ValueFormatter formatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    String textDate = "0";
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") ==0) {
                        try {
                            //Convert Date Fa
                            SimpleDateFormat inputDateFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat outputDateFormat2 = new PersianDateFormat("j F H:i");

                            Date date2 = inputDateFormat.parse(xVals.get((int) value));
                            PersianDate persianDateYesterday = new PersianDate(date2);
                            String todayEn = outputDateFormat2.format(persianDateYesterday);
                            textDate = todayEn;

                        } catch (Exception e) {

                        }
                    } else {
                        if (value < xVals.size() && value>0) {
                            textDate = xVals.get((int) value);
                        }
                    }
                    return textDate;
                }
            };

            // The number of decimals grows as the price shrinks, so small prices stay readable:
            // 43251.6789 becomes "$43,251.679" with three digits, and 0.005 falls in the
            // four-digit tier. Because df is shared, each call overwrites the setting left by the
            // previous one.
            ValueFormatter formatter2 = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if(value>(0.01)) {
                        df.setMaximumFractionDigits(3);
                    }
                    else if(value<(0.01) && value >0.001){
                        df.setMaximumFractionDigits(4);
                    }
                    else if(value<(0.001) && value >0.0001){
                        df.setMaximumFractionDigits(5);
                    }
                    else if(value<(0.0001) && value >0.00001){
                        df.setMaximumFractionDigits(6);
                    }
                    else if(value<(0.0001) && value >0.000001){
                        df.setMaximumFractionDigits(7);
                    }
                    else{
                        df.setMaximumFractionDigits(8);
                    }
                    String valueAfter = "$"+df.format(value);


                    return valueAfter;
                }
            };
            // Entry x values are list positions, which is what lets both formatters and the marker
            // use them as indexes into xVals.
            ArrayList<Entry> yVals1 = setYAxisValues(yVal);


            LineDataSet set1;

            set1 = new LineDataSet(yVals1, "");

            set1.setFillAlpha(100);
            mChart.getLegend().setEnabled(false);

            set1.setColor(getResources().getColor(R.color.goodgreen));
            set1.setCircleColor(-1);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.6f);
            set1.setDrawCircleHole(false);
            // A value text size of zero keeps numbers from being drawn next to each point; prices
            // appear only on the axis and in the marker.
            set1.setValueTextSize(0f);
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawVerticalHighlightIndicator(true);
            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(true);
            mChart.getXAxis().setTextSize(9);
            mChart.getXAxis().setTextColor(getResources().getColor(R.color.white));
            mChart.getXAxis().setTypeface(typeMed);
            mChart.getAxis(mChart.getAxisLeft().getAxisDependency()).setTextColor(getResources().getColor(R.color.white));
            mChart.getAxis(mChart.getAxisLeft().getAxisDependency()).setTextSize(10);

            // The extra 12 units of right offset give the last X-axis label room so it is not cut
            // off at the edge.
            mChart.setExtraOffsets(0, 0, 12, 0);

            mChart.setScaleMinima(0f, 0f);

            mChart.fitScreen();


            YAxis leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setValueFormatter(formatter2);
            // The left axis fits the price range instead of starting at zero, so small moves in a
            // high price stay visible.
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1.5f);

            xAxis.setValueFormatter(formatter);
            // Forcing exactly four labels spaces them evenly from the first to the last index, so
            // with 100 points the labels fall at 0, 33, 66 and 99; the formatter then truncates
            // any fractional positions to ints.
            xAxis.setLabelCount(4, true);

            xAxis.setAvoidFirstLastClipping(true);


            // The marker gets the same label list as the X axis, so a highlighted entry can be
            // matched to its time by index.
            XYMarkerView mv = new XYMarkerView(getApplicationContext(), R.layout.marker, xVals);
            mChart.setMarkerView(mv);

            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the datasets


            // create a data object with the datasets
            LineData data = new LineData(dataSets);
            data.setHighlightEnabled(true);
            // The animation is set up before setData and plays when the chart next draws, which
            // invalidate triggers below.
            mChart.animateXY(800,800, Easing.EaseOutQuart, Easing.EaseOutQuart);
            // set data
            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();
        }
        catch (Exception e ){

        }
    }
    /**
     * Shows the ad container once a Unity banner loads and hides it again if loading fails; click,
     * leave and shown events do nothing.
     */
    private class UnityBannerListener implements BannerView.IListener {

        LinearLayout adLinear;
        public UnityBannerListener(LinearLayout addLiner) {
            this.adLinear = addLiner;
        }


        @Override
        public void onBannerLoaded(BannerView bannerView) {
            adLinear.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            Log.d("SupportTest","Banner Error "+bannerErrorInfo.errorMessage);
            adLinear.setVisibility(View.GONE);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }

        @Override
        public void onBannerShown(BannerView bannerView) {

        }
    }
    /**
     * Pairs each price with its position: [10.5, 11.0] becomes entries (0, 10.5) and (1, 11.0).
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> yVal){
        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < yVal.size(); i++) {
            float val = (float)yVal.get(i);
            yVals.add(new Entry(i, val));
        }

        return yVals;
    }
    /**
     * The context is wrapped by LocaleHelper before the superclass sees it, so every resource this
     * activity loads uses the locale that helper sets.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrapForActivity(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Rounds to a whole number, then shortens values from one thousand up to, but not including,
     * one trillion to one decimal place with K, M or B; anything outside that range, including
     * negatives, comes back as the plain integer. For example, 1,234,567 gives
     * calculateFraction(1234567, 1000000) = 1.2, which is formatted as "1.2M", and 999.6 rounds to
     * 1000, which gives "1K".
     */
    public String truncateNumber(double floatNumber) {
        long millon = 1000000L;
        long billion = 1000000000L;
        long trillion = 1000000000000L;
        DecimalFormat decimalFormat =new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(4);
        long longNumber = Math.round(floatNumber);

        if (longNumber >= 1000 && longNumber < millon) {
            double fraction = calculateFraction(longNumber, 1000L);
            return decimalFormat.format(fraction) + "K";
        }

        if (longNumber >= millon && longNumber < billion) {
            double fraction = calculateFraction(longNumber, millon);
            return decimalFormat.format(fraction) + "M";
        }

        if (longNumber >= billion && longNumber < trillion) {
            double fraction = calculateFraction(longNumber, billion);
            return decimalFormat.format(fraction) + "B";
        }

        return Long.toString(longNumber);

    }

    /**
     * Works in whole tenths with integer arithmetic: adding half the divisor before dividing
     * rounds a positive value half-up.
     */
    public float calculateFraction(long dividend, long divisor) {
        // rounds dividend / divisor to one decimal place
        long tens = (dividend * 10 + divisor /2 )/ divisor;
        double result = tens*0.1f;
        return (float) result;
    }

}
