/*
 * Shows one coin's daily prediction screen: a one-day price chart with the latest price, an ad
 * slot chosen from preferences, and, for signed-in users, three tabs that swap prediction, report
 * and statistics fragments into one frame. onCreate picks a layout by app language and takes the
 * coin from a serialized "item" extra or from the text after "//" in the launching link. It then
 * wires the views and the ad path and starts the first fetch. getDataNew requests price points
 * over Volley and builds a label list and a price list of equal length. It passes both to setData,
 * which styles the LineChart and binds formatters that map an entry index back to its label. The
 * refresh button repeats the fetch and resets zoom, and onDestroy releases the AdMob view and any
 * Unity banners.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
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
import app.prinenix.view.fragment.PredictFragment;
import app.prinenix.view.fragment.ReportPredictFragment;
import app.prinenix.view.fragment.StatPredictFragment;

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
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * The code relies on fields shared between onCreate and the network callbacks. crypto must be set
 * before getDataNew builds its URL, and timeList and priceList are replaced on each response
 * rather than appended to.
 */
public class SingleDailyCrypto extends AppCompatActivity {

    private TextView toolbarTitle;
    private ImageView toolbarBack;
    private Toolbar mToolbar;
    /**
     * Full-page loader; it is hidden by the first response of either kind, success or error.
     */
    private LottieAnimationView progressBar;
    /**
     * Chart-only spinner; it is shown while each fetch is in flight and hidden by either callback.
     */
    ProgressBar chartProgress;
    private LineChart mChart;
    NestedScrollView content;
    TextView priceNow,name;
    TextView hourlyText,reportText, predictText, statsText;
    Date date;
    SimpleDateFormat sdf;
    private DecimalFormat mFormat;
    FloatingActionButton fab;
    String formattedDate;
    Crypto crypto;
    private Location location;
    Resources res;
    Configuration newConfig;
    Locale locale;
    private ViewPager viewPager;
    private String ver, olduser;
    String cryptoCurrency;
    DecimalFormat df;
    private LinearLayout addAd;
    CardView cardAd;
    ConnectionDetector cd;
    String adsSource= "appLovin";
    private boolean isShowNative;
    Button cta;
    TextView headline, body;
    FrameLayout framePredict;
    LinearLayout predictLayout, reportsLayout, statsLayout, refreshLayout;
    /**
     * Being static, this is shared by all instances and keeps pointing at the view of whichever
     * activity ran onCreate last.
     */
    public static LinearLayout buttonLayout2;
    View predictLine, reportsLine;
    CardView toolbarpredict;
    private TextView toolbarpredictText;
    ImageView icon, adImage;

    Typeface typeMed,typeBold;
    Typeface fatype;

    private boolean isLogin;
    public static Fragment fragment;
    public static int pageNum = 4;
    private FragmentManager fragmentManager;
    public static int versioncode;
    /**
     * Static like buttonLayout2, so it refers to the subtitle of the most recently created
     * instance.
     */
    public static TextView subtitle;
    public static boolean updateHour;
    public static BottomBar bottomBar;
    public LinearLayout hourlyLayout;
    public LinearLayout hourlypredict;
    private TabLayout tabLayout;

    /**
     * Stays empty unless the activity was opened from a link, in which case it holds the coin's
     * short name.
     */
    private String cryptoId="";

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // Only the AdMob view and the Unity BannerView children of addAd are destroyed here. The
        // loop re-checks addAd for null on each pass, so it does nothing if the layout was never
        // found.
        if (mAdView != null) mAdView.destroy();
        for (int i = 0; addAd != null && i < addAd.getChildCount(); i++) {
            if (addAd.getChildAt(i) instanceof BannerView) ((BannerView) addAd.getChildAt(i)).destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Persian selects its own layout and every other language gets the English one. Both
        // layouts must define each id looked up below for the findViewById calls to return views.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            setContentView(R.layout.activity_singledailycrypto);

        }
        else setContentView(R.layout.activity_singledailycrypto_en);



        // A serialized Crypto under "item" takes priority over a link. The key is checked before
        // the cast, so the link path runs whenever the extra is absent.
        if(getIntent().getExtras() != null && getIntent().getExtras().get("item")!=null) {
                crypto = (Crypto) getIntent().getSerializableExtra("item"); }
        else {
            // A link (with or without extras) names the coin only by the short name after "//",
            // which is what the chart and the predict tabs ask of it.
            Uri data= getIntent().getData();
            if (data != null) {
                Log.d("data",data.toString());
                String[] words=data.toString().split("//");
                cryptoId=words[1];
            }
            // Only the short name is filled in, so the name label and the icon below use whatever
            // Crypto's constructor leaves in those fields.
            crypto = new Crypto();
            crypto.setShortName(cryptoId);
        }

        this.mFormat = new DecimalFormat("###,###");
        mChart =  this.findViewById(R.id.linechart);
        // The chart height is fixed to 38% of the screen height; for example, a 2000 px screen
        // gives 760 px.
        mChart.getLayoutParams().height=(int) (((AppController) getApplicationContext()).getScreenHeight()*0.38);
        // init Toolbar
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.darkblues2));
        CoinStyleToolbar.applyOnDarkChrome(mToolbar);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        // In Persian the title goes through Lang.t with both wordings, while other languages get a
        // fixed English string.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            toolbarTitle.setText(Lang.t("پیش بینی روزانه", "Daily prediction"));
        }else{
            toolbarTitle.setText("Daily Predict");

        }
        // init progressbar
        content=findViewById(R.id.content);
        progressBar = findViewById(R.id.progressBar);
        chartProgress = findViewById(R.id.chartProgress);
        priceNow=findViewById(R.id.priceNow);
        hourlyText = findViewById(R.id.dailyText);
        name=findViewById(R.id.name);
        subtitle=findViewById(R.id.subtitle);
        reportsLayout = findViewById(R.id.reports);
        predictLayout = findViewById(R.id.predict);
        main_container=findViewById(R.id.main_container);
        statsLayout = findViewById(R.id.stats);
        // Assigning the static fields here rebinds them to this instance's views, replacing any
        // earlier activity's.
        buttonLayout2=findViewById(R.id.buttonLayout);
        predictLine = findViewById(R.id.predictLine);
        reportsLine = findViewById(R.id.reportsLine);
        statsText = findViewById(R.id.statsText);
        predictText = findViewById(R.id.predictText);
        reportText = findViewById(R.id.reportText);
        cardAd = findViewById(R.id.card_ad);
        adImage = findViewById(R.id.adImage);
        icon=findViewById(R.id.icon);
        toolbarpredict = findViewById(R.id.card_toolbarpredict);
        toolbarpredictText = findViewById(R.id.toolbarpredictText);
        toolbarpredictText.setText(R.string.dailyranking);
        // The ranking shortcut is only made visible for Persian; in other languages it keeps
        // whatever visibility the layout gives it.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            toolbarpredict.setVisibility(View.VISIBLE);
        }
        toolbarpredict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap logs a tracking event tagged with the current market before the ranking
                // dialog opens.
                AdTraceEvent event = new AdTraceEvent("p7jajx");
                event.addEventParameter("market", ServerUrls.Market);
                AdTrace.trackEvent(event);
                new PredictRankingDialog(SingleDailyCrypto.this,true).show();
            }
        });
        headline=findViewById(R.id.ad_headline);
        body=findViewById(R.id.ad_body);
        cta=findViewById(R.id.cta);
        refreshLayout = findViewById(R.id.refreshLayout);
        // coin currency from preference
        cryptoCurrency = AppController.getInstance().getPrefManger().getSingleCryptoCurrency();
        // df starts at one fraction digit, but custom2 in setData rewrites its digit count on
        // every label it formats, so it is mutable state shared between the two.
        df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        // typeMed is later applied to the chart's x-axis labels, and typeBold to the price and the
        // coin name.
        typeMed = Typeface.createFromAsset(getAssets(), "fonts/DINMedium.ttf");
        typeBold = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
        Typeface isansBold = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
        Typeface isans = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");

        toolbarTitle.setTypeface(isans);
        priceNow.setTypeface(typeBold);
        name.setTypeface(typeBold);
        name.setText(crypto.getName());

        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            subtitle.setText(AppController.getInstance().getPrefManger().getDailyPredictHelpFa());
        }else{
            subtitle.setText(AppController.getInstance().getPrefManger().getDailyPredictHelpEn());

        }

        // Dark and light modes recolour the navigation bar, the page background and the two help
        // texts together, so a new themed view needs a line in both branches.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            hourlyText.setTextColor(getResources().getColor(R.color.white));
            subtitle.setTextColor(getResources().getColor(R.color.whitee));

        }
        else {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            hourlyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            subtitle.setTextColor(getResources().getColor(R.color.grayText));
            main_container.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
        }


        // Glide is given the application context, so the load is not tied to this activity's
        // lifecycle. The 0.7 thumbnail shows a reduced preview before the full image.
        Glide.with(getApplicationContext())
                .load(crypto.getIcon())
                .thumbnail(0.7f)
                .into(icon);

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addAd=findViewById(R.id.addAd);
        // The AdMob view is created on every visit, whichever ad path follows, which is why
        // onDestroy only needs a null check before destroying it.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(AppController.getInstance().getPrefManger().getAdsenseMainUnit());
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        location = new Location("");

        // A value of 1 switches to the in-house card ad and hides the network container, and the
        // network branches below are then skipped entirely.
        if(AppController.getInstance().getPrefManger().getHaveAdInsideNewsHourly()==1){
            addAd.setVisibility(View.GONE);
            cardAd.setVisibility(View.VISIBLE);
            // The banner image height is 20% of the screen width; for example, 1080 px gives 216
            // px.
            adImage.getLayoutParams().height=(int)(((AppController) getApplicationContext()).getScreenWidth()*0.2);
            Glide.with(getApplicationContext()).load(AppController.getInstance().getPrefManger().getInsideNewsAdImageHourly())
                    .thumbnail(1f).into(adImage);
            cardAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type "1" opens the stored value as a news id in SingleNews; any other type
                    // opens the same value in a custom tab.
                    if(AppController.getInstance().getPrefManger().getInsideNewsAdTypeHourly().compareTo("1")==0){
                        Intent single = new Intent(SingleDailyCrypto.this, SingleNews.class);
                        single.putExtra("id",AppController.getInstance().getPrefManger().getInsideNewsAdUrlHourly());
                        startActivity(single);
                    }
                    else {
                        CustomTabs.openTab(SingleDailyCrypto.this, AppController.getInstance().getPrefManger().getInsideNewsAdUrlHourly());
                    }
                }
            });
        }
        else{
            // Network ads only run when the show flag is "1". The raw source string is first
            // mapped through AdsCompatHelper, and a result matching none of the five names leaves
            // the container untouched.
            if(AppController.getInstance().getPrefManger().getShowAdsense().compareTo("1")==0){
                String unsecureSource = AppController.getInstance().getPrefManger().getDetailAdsSource();
                String cryptoAdssource= AdsCompatHelper.resolveAdsSource(unsecureSource);

                if(cryptoAdssource
                        .compareTo("tapsell")==0){
                    TapsellAds.showBanner(this, TapsellAds.bannerZone(), addAd, 1, null);
                }
                else  if(cryptoAdssource.compareTo("admob")==0){
                    // Initialization runs alongside the ad request, and its callback only logs the
                    // adapter states.
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.d("adsstatus",initializationStatus.getAdapterStatusMap() + " -");
                        }
                    });
                    addAd.setVisibility(View.VISIBLE);
                    cardAd.setVisibility(View.GONE);

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                    // The listener is attached after loadAd. onAdLoaded removes mAdView before
                    // adding it, because adding a view that already has this parent throws. Any
                    // exception there is swallowed.
                    mAdView.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            Log.d("ad","added");
                            try{
                                addAd.removeView(mAdView);
                                addAd.addView(mAdView);
                            }
                            catch (Exception e){

                            }


                        }
                        @Override
                        public void onAdOpened() {
                            // Code to be executed when an ad opens an overlay that
                            // covers the screen.
                            Log.d("ad","opend");

                        }

                        @Override
                        public void onAdClosed() {
                            // Code to be executed when the user is about to return
                            // to the app after tapping on an ad.
                        }
                    });



                }
                else if(cryptoAdssource
                        .compareTo("vungle")==0){



                    // Both load callbacks are empty, so Vungle load results and errors are ignored
                    // here.
                    LoadAdCallback loadAdCallback = new LoadAdCallback() {
                        @Override
                        public void onAdLoad(String id) {

                        }
                        @Override
                        public void onError(String id, VungleException cause) {

                        }
                    };
                    // Every play callback is empty as well; the banner's events have no effect on
                    // this screen.
                    PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
                        @Override
                        public void creativeId(String id) {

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
                        public void onError(String id, VungleException reason) {

                        }

                        @Override
                        public void onAdViewed(String id) {

                        }

                        @Override
                        public void onAdRewarded(String id) {

                        }
                    };

                    VungleBanner vungleBanner;
                    BannerAdConfig adConfig = new BannerAdConfig();
                    adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC);
                    Banners.loadBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), adConfig, loadAdCallback);
                    adConfig.setAdSize(AdConfig.AdSize.VUNGLE_MREC); //mrec banner ad size
                    // canPlayAd is checked right after loadBanner returns, so the MREC is attached
                    // only if the placement is already playable at that moment. A banner that
                    // finishes loading later is not added by this code.
                    boolean isBannerReady = Banners.canPlayAd(AppController.getInstance().getPrefManger().getVungleMediumBanner(), adConfig.getAdSize());
                    if (isBannerReady) {
                        vungleBanner = Banners.getBanner(AppController.getInstance().getPrefManger().getVungleMediumBanner(), adConfig, vunglePlayAdCallback);
                        addAd.addView(vungleBanner);
                        addAd.setVisibility(View.VISIBLE);
                        cardAd.setVisibility(View.GONE);
                    }



                }
                else if(cryptoAdssource
                        .compareTo("unityAd")==0){
                    // The 320x50 Unity banner is added to addAd before it loads.
                    // UnityBannerListener then shows or hides the whole container on success or
                    // failure.
                    cardAd.setVisibility(View.GONE);
                    UnityBannerListener unityBannerListener = new UnityBannerListener(addAd);
                    BannerView bannerView = new BannerView(this, AppController.getInstance().getPrefManger().getUnityBanner(), new UnityBannerSize(320, 50));
                    bannerView.setListener(unityBannerListener);
                    bannerView.load();
                    addAd.addView(bannerView);


                }
                else if(cryptoAdssource
                        .compareTo("adColony")==0){
                    // The AdColony view is only added once the request is filled; addAd's
                    // visibility is not changed on this path.
                    final AdColonyAdViewListener listener = new AdColonyAdViewListener() {
                        @Override
                        public void onRequestFilled(AdColonyAdView adColonyAdView) {
                            addAd.addView(adColonyAdView);
                        }
                    };
                    AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.MEDIUM_RECTANGLE);



                }
            }
        }


        // Logged-in users get the tab bar and the prediction fragment at once. Otherwise only the
        // login dialog appears and no tab listeners are registered, though the chart still loads
        // below.
        if(AppController.getInstance().getPrefManger().getLogin()) {
            buttonLayout2.setVisibility(View.VISIBLE);
            predictLayout.setVisibility(View.VISIBLE);
            Fragment fragmentReport= PredictFragment.newInstance(crypto.getShortName());
            replaceFragment2(fragmentReport);


            // Each tab handler repaints all three tabs, giving the selected one a primary
            // background with white text and the others the reverse. It then toggles the two
            // divider lines and swaps a fresh fragment for the same short name into frame_predict.
            predictLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    predictLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    reportsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    predictText.setTextColor(getResources().getColor(R.color.white));
                    reportText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    statsText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    predictLine.setVisibility(View.GONE);
                    reportsLine.setVisibility(View.VISIBLE);
                    replaceFragment2(PredictFragment.newInstance(crypto.getShortName()));

                }
            });

            reportsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    predictLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    reportText.setTextColor(getResources().getColor(R.color.white));
                    predictText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    statsText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    predictLine.setVisibility(View.GONE);
                    // With the report tab selected both dividers are hidden, while the predict and
                    // stats handlers each show exactly one of them.
                    reportsLine.setVisibility(View.GONE);

                    replaceFragment2(ReportPredictFragment.newInstance(crypto.getShortName()));
                }
            });

            statsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statsLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    predictLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    reportsLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    statsText.setTextColor(getResources().getColor(R.color.white));
                    reportText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    predictText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    predictLine.setVisibility(View.VISIBLE);
                    reportsLine.setVisibility(View.GONE);
                    replaceFragment2(StatPredictFragment.newInstance(crypto.getShortName()));

                }
            });
        }
        else{
            new LoginDialog(this,  getResources().getString(R.string.logointopredict)).show();
        }
        // The chart always starts on the one-day range; "1" goes straight into the request as the
        // days value.
        getDataNew("1");


        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshChart();
            }
        });

    }
    /**
     * Repeats the AdMob load-and-attach sequence from onCreate on the existing mAdView, so it
     * needs onCreate to have created that view first.
     */
    private void smallAddShow(){

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                Log.d("ad","added");
                try{
                    addAd.removeView(mAdView);
                    addAd.addView(mAdView);
                }
                catch (Exception e){

                }


            }
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.d("ad","opend");

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

    }
    /**
     * Replaces each null value with an empty string in the given map itself and returns that same
     * map, so callers see the change either way. Keys are never added or removed; for example,
     * {a=null, b=x} becomes {a=, b=x}.
     */
    private Map<String, String> checkParams(Map<String, String> map){
        Iterator pairs = map.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry<String, String> pairs2 = (Map.Entry)pairs.next();
            if(pairs2.getValue()==null){
                map.put(pairs2.getKey(), "");
            }
        }
        return map;
    }
    /**
     * Starts a new one-day fetch and then resets zoom at once. setScaleMinima(0, 0) lifts any
     * minimum scale and fitScreen returns the viewport to the full range. The reset applies to the
     * old data until the response replaces it.
     */
    private void refreshChart(){

        getDataNew("1");
        mChart.setScaleMinima( 0f, 0f );
        mChart.fitScreen();

    }


    /**
     * commitAllowingStateLoss lets the swap go through even after the activity's state was saved,
     * at the cost that the change may be lost if the activity is later restored. Any exception is
     * swallowed, leaving the previous fragment in the frame.
     */
    public void replaceFragment2(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_predict, fragment);
            transaction.commitAllowingStateLoss();
        }
        catch (Exception e){

        }

    }



    /**
     * These are parallel lists: index i of both describes one chart point, and setYAxisValues uses
     * those same indices as entry x values.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    private ArrayList<Float> priceList = new ArrayList<>();

    /**
     * filter is both the days value in the request URL and the key for the label format below. The
     * chart stays hidden with its spinner showing until either callback runs.
     */
    private void getDataNew(String filter) {
        mChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        // The coin's short name is used as the CoinGecko coin id in the path, and prices are
        // always quoted in USD.
        String url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=" + filter;
        Log.d("limiturl", url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A successful response reveals the page and removes both loaders before parsing,
                // so a parse failure still leaves the screen visible with whatever the chart
                // already held.
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                mChart.setVisibility(View.VISIBLE);
                chartProgress.setVisibility(View.GONE);
                Log.d("see data", response.toString());
                if(response.toString().compareTo("[{}]")!=0) {
                    try {
                        // prices is read as an array of [timestamp in milliseconds, price] pairs.
                        // A missing key jumps to the outer catch before the lists are replaced, so
                        // the previous points survive.
                        JSONArray jArray = response.getJSONArray("prices");
                        // Fresh lists are created for each response, so a refresh never appends to
                        // old points.
                        timeList = new ArrayList<>();
                        priceList = new ArrayList<>();
                        for (int i = 0; i < jArray.length(); i++) {
                            try {
                                JSONArray dataArray = jArray.getJSONArray(i);
                                date = new Date(dataArray.getLong(0));
                                // The day, week and month ranges label points with month-day and
                                // hour-minute, while the year-long and max ranges use a date only.
                                if (filter.compareTo("1") == 0) {
                                    sdf = new SimpleDateFormat("MM-dd HH:mm");
                                } else if (filter.compareTo("7") == 0) {
                                    sdf = new SimpleDateFormat("MM-dd HH:mm");
                                } else if (filter.compareTo("30") == 0) {
                                    sdf = new SimpleDateFormat("MM-dd HH:mm");
                                } else if (filter.compareTo("360") == 0) {
                                    sdf = new SimpleDateFormat("yyy-MM-dd");
                                } else if (filter.compareTo("max") == 0) {
                                    sdf = new SimpleDateFormat("yyy-MM-dd");
                                }
                                formattedDate = sdf.format(date);
                                // Only points whose price is not the text "null" add a label and
                                // a price, so the two lists stay aligned.
                                if(dataArray.getString(1).compareTo("null")!=0) {
                                    priceList.add(Float.parseFloat(dataArray.getString(1)));
                                    timeList.add(formattedDate);

                                    // The last array element, if its price is not "null", sets the
                                    // headline price, with more digits as the price shrinks. For
                                    // example, 2.34567 shows as 2.346, 0.123456 as 0.1235, and
                                    // 0.0456 takes the final five-digit branch. Values exactly at
                                    // 10, 1 or 0.1 also reach that final branch.
                                    if(i==jArray.length()-1){
                                        DecimalFormat decimalFormat=new DecimalFormat();
                                        decimalFormat.setMaximumFractionDigits(2);
                                        Float lastPrice = Float.valueOf(dataArray.getString(1));
                                        if(lastPrice>10){
                                            decimalFormat.setMaximumFractionDigits(2);
                                        }
                                        else  if(lastPrice<10 && lastPrice>1){
                                            decimalFormat.setMaximumFractionDigits(3);
                                        }
                                        else if(lastPrice<1 && lastPrice>0.1){
                                            decimalFormat.setMaximumFractionDigits(4);
                                        }
                                        else{
                                            decimalFormat.setMaximumFractionDigits(5);
                                        }
                                        priceNow.setText("$"+decimalFormat.format(lastPrice));

                                    }

                                }
                            } catch (JSONException e) {
                                // A malformed point is skipped with its label and price together.
                                e.printStackTrace();
                            }
                        }

                        // setData runs only when at least one point survived, so an empty or
                        // all-null series leaves the previous chart data on screen. Any exception
                        // while drawing is swallowed.
                        if (timeList.size() > 0) {
                            try {
                                setData(timeList, priceList);
                            } catch (Exception e) {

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
                // On a network or HTTP error the chart stays hidden with no retry, but the page
                // content is still revealed so the tabs stay usable.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                content.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                mChart.setVisibility(View.GONE);
                chartProgress.setVisibility(View.GONE);

            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Prices become entries at x equal to their index, and the x-axis and the marker turn an index
     * back into its label through xVal. The two lists must therefore keep the same length and
     * order.
     */
    private void setData(final ArrayList<String> xVal, final ArrayList<Float> yVal) {
        try {

            ValueFormatter custom = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // In Persian the stored label is parsed back with the MM-dd HH:mm pattern and
                    // shown as a Persian calendar date. Labels that do not parse, such as
                    // date-only ones, and indices outside the list yield "0".
                    if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
                        try {
                            SimpleDateFormat simpleFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat dateFormat = new PersianDateFormat("j F H:i");
                            Date date = simpleFormat.parse(xVal.get((int) value));
                            String formattedDate = dateFormat.format(new PersianDate(date));
                            return formattedDate;
                        }
                        catch (Exception e){
                            return "0";
                        }
                    }
                    else {
                        // Other languages show the stored label directly, truncating the float
                        // axis value to an index; for example, 12.7 shows label 12. Values at or
                        // below zero, or at or beyond the list size, show "0".
                        if(value<xVal.size() && value>0) {
                            return xVal.get((int) value);
                        }
                        else return "0";
                    }
                }
            };
            // Y labels gain fraction digits as the value gets smaller: 1.5 shows as $1.5 with up
            // to 3 digits, 0.005 as $0.005 with up to 4, and 0.00042 as $0.00042 with up to 5.
            // Each call overwrites df, which afterwards keeps the last label's setting.
            ValueFormatter custom2 = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if(value>0.01){
                        df.setMaximumFractionDigits(3);
                    }
                    else if(value<0.01 && value>0.001){
                        df.setMaximumFractionDigits(4);
                    }
                    else if(value<0.001 && value>0.0001){
                        df.setMaximumFractionDigits(5);
                    }
                    else if(value<0.0001 && value>0.00001){
                        df.setMaximumFractionDigits(6);
                    }
                    else if(value<0.0001 && value>0.000001){
                        df.setMaximumFractionDigits(7);
                    }
                    else{
                        df.setMaximumFractionDigits(8);
                    }
                    return "$"+df.format(value);
                }
            };

            // Entries are built from the price list alone; their x positions are list indices, not
            // timestamps.
            ArrayList<Entry> yVals = setYAxisValues(yVal);
            // create a dataset and give it a type
            LineDataSet set1;
            set1 = new LineDataSet(yVals, "");

            set1.setFillAlpha(100);

            mChart.getLegend().setEnabled(false);

            set1.setColor(getResources().getColor(R.color.goodgreen));
            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.6f);

            set1.setDrawCircleHole(false);

            // A value text size of 0 keeps per-point numbers from being drawn, while the highlight
            // lines remain for the marker.
            set1.setValueTextSize(0.0f);
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawVerticalHighlightIndicator(true);

            // below line is to set chart formatting.
            mChart.setDescription(null);
            mChart.setDrawBorders(false);

            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(true);
            mChart.getXAxis().setTextSize(9);
            mChart.getXAxis().setTextColor(getResources().getColor(R.color.white));
            mChart.getXAxis().setTypeface(typeMed);
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.white));
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(10);
            mChart.setExtraOffsets(0,0,12,0);
            mChart.setScaleMinima( 0f, 0f );
            mChart.fitScreen();
            YAxis leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);
            leftAxis.setValueFormatter(custom2);
            // The y axis scales to the data range instead of starting at zero, so small moves on a
            // high price stay visible.
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);


            mChart.getAxisRight().setEnabled(false);

            XAxis xAxis = mChart.getXAxis();

            // below line is use to set up to xaxis.
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // below line is use to set granularity
            xAxis.setGranularity(1.5f);

            // The x-axis formatter receives entry x values, which are list indices, and is
            // followed by a forced count of exactly four evenly spaced labels.
            xAxis.setValueFormatter(custom);

            // below line is use to set label count
            xAxis.setLabelCount(4, true);

            // below line is use to avoid clipping of first and last labels
            xAxis.setAvoidFirstLastClipping(true);

            // The marker receives the same label list that the x-axis formatter reads.
            XYMarkerView mv = new XYMarkerView(getApplicationContext(), R.layout.marker,xVal);

            mChart.setMarkerView(mv);
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);
            LineData lineData = new LineData(dataSets);
            lineData.setHighlightEnabled(true);
            // The animation is started before setData; notifyDataSetChanged and invalidate then
            // make the chart recompute its ranges and redraw with the new entries.
            mChart.animateXY(800, 800, Easing.EaseOutQuart, Easing.EaseOutQuart);
            mChart.setData(lineData);
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        } catch (Exception e) {
        }
    }

    /**
     * Turns the price list into entries whose x is the list index; for example, [3.1, 3.4] becomes
     * (0, 3.1) and (1, 3.4). The x-axis formatter depends on this mapping.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> yVal) {
        ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < yVal.size(); i++) {
            yVals.add(new Entry(i, yVal.get(i)));
        }
        return yVals;
    }


    /**
     * The base context is wrapped through LocaleHelper before the activity uses it, so resources
     * loaded later come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    /**
     * Rounds to a whole number first, then abbreviates with K, M or B to one decimal via
     * calculateFraction. For example, 2,345,678 becomes 2.3M, and 999.6 rounds to 1000 and becomes
     * 1K. Values below 1000, negatives, and values from a trillion up are printed as the plain
     * rounded integer.
     */
    public String truncateNumber(double number) {
        long num = Math.round(number);
        DecimalFormat dform = new DecimalFormat();
        dform.setMaximumFractionDigits(4);
        if (num >= 1000 && num < 1000000) {
            double k = calculateFraction(num, 1000);
            return dform.format(k) + "K";
        } else if (num >= 1000000 && num < 1000000000) {
            double m = calculateFraction(num, 1000000);
            return dform.format(m) + "M";
        } else if (num >= 1000000000 && num < 1000000000000L) {
            double b = calculateFraction(num, 1000000000);
            return dform.format(b) + "B";
        } else {
            return Long.toString(num);
        }
    }

    /**
     * Divides with half-up rounding to one decimal using integer arithmetic: main is scaled by 10,
     * half the divisor is added, the sum is divided, and the result is multiplied by 0.1. For 1234
     * and 1000: (12340 + 500) / 1000 = 12, giving about 1.2. The float product may not be exact,
     * which truncateNumber's four-digit formatter hides.
     */
    public float calculateFraction(long main, long decimal) {
        long calc = (main * 10L + decimal / 2L) / decimal;
        float d = calc;
        d = d * 0.1f;
        return d;
    }

    /**
     * Ties a Unity banner's load result to the visibility of the layout that holds it; click,
     * leave and shown events are ignored.
     */
    private class UnityBannerListener implements BannerView.IListener {

        LinearLayout adLinear;

        public UnityBannerListener(LinearLayout adLinear) {
            this.adLinear = adLinear;
        }

        public void onBannerLoaded(BannerView bannerView) {
            adLinear.setVisibility(View.VISIBLE);
        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error " + errorInfo.errorMessage);
            adLinear.setVisibility(View.GONE);
        }

        public void onBannerClick(BannerView bannerView) {

        }

        public void onBannerLeftApplication(BannerView bannerView) {

        }

        public void onBannerShown(BannerView bannerView) {

        }
    }


    /**
     * Assigned in onCreate and recoloured there for dark or light mode; it is declared here but
     * used from onCreate on.
     */
    public LinearLayout main_container;
    /**
     * Created in onCreate on every visit, so onDestroy and smallAddShow find it set once onCreate
     * has run.
     */
    private AdView mAdView;
}
