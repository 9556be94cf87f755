/*
 * Fetches a server-defined page of sections and shows each one as a view component stacked in the
 * vertical container content2, with pull-to-refresh and an offline panel. onCreate sets up the
 * toolbar title, theme colours and view references, then calls getData. getData queues an
 * authenticated Volley GET, and its response listener walks the "content" array, building models
 * for each entry and adding a component chosen by the entry's "type" string. Per-section scratch
 * fields (obj, detail, contentTitle, contentImage, contentId and the model lists) are reset or
 * overwritten on every pass of that loop. The inner AdMobileComponent loads a Tapsell or AdMob
 * banner, and onDestroy walks content2 to destroy the AdMob views those components created.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsCompatHelper;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.helper.TapsellAds;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.CategoryAdapter;
import app.prinenix.view.adapter.GainerLoserAdapter;
import app.prinenix.view.adapter.GridAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.adapter.RecyclerVideoAdapter;
import app.prinenix.view.adapter.WideSliderAdapter;
import app.prinenix.view.component.BannerComponent;
import app.prinenix.view.component.CategoryComponent;
import app.prinenix.view.component.GainersLosersComponent;
import app.prinenix.view.component.GridViewComponent;
import app.prinenix.view.component.HorizontalWideImageWithContentComponent;
import app.prinenix.view.component.HourlyPredictListComponent;
import app.prinenix.view.component.RecyclerImageComponent;
import app.prinenix.view.component.RecyclerVideoComponent;
import app.prinenix.view.component.TextContentComponent;
import app.prinenix.view.component.WideSliderComponent;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.roughike.bottombar.BottomBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener itself, so the swipe layout calls onRefresh on this activity. Every
 * screen section is built at runtime from the server response; the layout only supplies the empty
 * containers, the progress animation and the no-network panel.
 */
public class LessonsListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Static, so one value is shared by every instance and outlives this activity; nothing in this
     * class reads or writes it.
     */
    public static Fragment fragment;
    /**
     * Set to true by the gainers "see more" handler just before it switches the main pager to page
     * 2. Being static, it stays true after this activity finishes.
     */
    public static boolean isGainers = false;
    /**
     * Defaults to 4. onCreate overwrites it only when the launching intent carries a "pageNum"
     * extra, and because it is static the last value stays for later instances.
     */
    public static int pageNum = 4;
    Configuration newConfig;
    Button retry;
    TextView noNetTxt;
    private Toolbar mToolbar;
    String viewurl;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    LottieAnimationView progressBar;
    ImageLoader imageLoader;
    LinearLayout content2;
    NestedScrollView nest_scrollview;
    /**
     * Scratch reference to the section object currently being parsed in the response loop;
     * overwritten on each pass.
     */
    private JSONObject obj;
    /**
     * The "detail" array of the current section. It survives the loop, so the log after the loop
     * reports the length of the last section's array.
     */
    private JSONArray detail;
    Typeface type;
    Typeface fatype;
    public static int versioncode = 0;
    private String ver;
    /**
     * Title, icon and id of the current section. contentImage is reset to an empty string per
     * section and contentId falls back to an empty string, so a section without those keys never
     * inherits the previous section's values.
     */
    private String contentTitle;
    private String contentId;
    private String contentType;
    Resources res;
    public static BottomBar bottomBar;
    Button downloads;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isLogin;
    private String olduser;
    FloatingActionButton fab;
    private String contentImage="";
    /**
     * Content items of a list-type section (types 3, 5 and 11). The list is replaced at the start
     * of getData and again at the top of every loop pass, so one section's items never appear in
     * another section's adapter.
     */
    private ArrayList<Content> viewContentList;
    /**
     * bannerList gathers slides for type 1 only; imageList is shared by types 2, 4 and 9. Both are
     * recreated per section.
     */
    private ArrayList<BannerModel> bannerList;
    private ArrayList<BannerModel> imageList;
    /**
     * Gainer and loser rows for a type 6 section; recreated each time such a section is parsed.
     */
    private ArrayList<Crypto> gainersArrayList;
    private ArrayList<Crypto> losersArraylist;
    private LinearLayout nonet;
    /**
     * Rows for the type 8 hourly prediction list; a new list is made for each type 8 section.
     */
    private ArrayList<Crypto> cryptoArraylist;
    RelativeLayout container;
    private WideSliderComponent wideSliderComponent;
    private WideSliderAdapter wideSliderAdapter;
    private CategoryComponent categoryComponent;
    private RecyclerImageAdapter recyclerImageAdapter;
    private RecyclerVideoAdapter RecyclerVideoAdapter;
    private GainerLoserAdapter gainersAdapter;
    private GainerLoserAdapter losersAdapter;
    private RecyclerVideoComponent recyclerVideoComponent;
    RecyclerImageComponent recyclerBigImageComponent;
    private HorizontalWideImageWithContentComponent horizontalWideImageWithContentComponent;
    private GridViewComponent gridViewComponent;
    private CategoryAdapter categoryAdapter;
    private GridAdapter gridAdapter;
    private HorizontalWideImageWithContentAdapter horizontalWideImageWithContentAdapter;
    private GainersLosersComponent gainersLosersComponent;
    BannerComponent bannerComponent;
    RelativeLayout viewlayout;
    LinearLayout dastebandilayout;
    RelativeLayout content;
    private HourlyPredictListComponent hourlyPredictListComponent;


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Ad views must be destroyed explicitly to release their resources. The null check sits in the
     * loop condition, so a content2 that was never found makes the loop run zero times. Only
     * direct children of content2 are inspected, and only AdMobileComponent instances among them.
     */
    @Override
    protected void onDestroy() {
        for (int i = 0; content2 != null && i < content2.getChildCount(); i++) {
            if (content2.getChildAt(i) instanceof AdMobileComponent) {
                AdMobileComponent ad = (AdMobileComponent) content2.getChildAt(i);
                // Either field may still be null: type 1 sets only mAdView, types 2 and 3 set only
                // mAdViewLarge, and a Tapsell ad or an unknown type sets neither.
                if (ad.mAdView != null) ad.mAdView.destroy();
                if (ad.mAdViewLarge != null) ad.mAdViewLarge.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Order matters here: the views must be looked up before the theme colours are applied to
     * them, and getData runs last because its callbacks touch progressBar, content2, nonet and
     * swipeRefreshLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        cd = new ConnectionDetector(getApplicationContext());
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();




        //VERIFY INTENT DATA
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle skips this block entirely. A bundle without the "pageNum" key
        // leaves the static pageNum as it was, so the default of 4 or a value set by an earlier
        // launch stays in place.
        if (extras != null) {
            if(extras.get("pageNum")!=null){
                pageNum = extras.getInt("pageNum");
            }
            // The intent's data URI is only logged; it does not change what the activity loads.
            Uri data = getIntent().getData();
            if (null != data) {
                Log.d("data come",data.getPath() +"-");
            }
        }

        //GET LOGIN STATUS
        isLogin = AppController.getInstance().getPrefManger().getLogin();


        // FONT FOR TEXT
        this.type = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/raleway.ttf");
        // Both typefaces are read from the app's assets on every onCreate.
        this.fatype = Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/isans.ttf");

        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);

        final TextView titleText = (TextView)mToolbar.findViewById(R.id.toolbar_title);
        final ImageView backImg = (ImageView)mToolbar.findViewById(R.id.toolbar_back);
        // compareTo returning 0 means the stored language string is exactly "fa". That branch
        // passes both texts to Lang.t, while every other language gets the fixed English title.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            titleText.setText(Lang.t("ارزهای پیش بینی ساعتی","Hourly prediction coins"));
        }else{
            titleText.setText("Hourly predict");
        }
        // The toolbar's back image closes this activity through finish instead of going through
        // the system back handling.
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //GET VIEWS
        this.content2 = (LinearLayout) this.findViewById(R.id.content2);
        this.progressBar = (LottieAnimationView) this.findViewById(R.id.progressBar);
        this.nest_scrollview = (NestedScrollView) this.findViewById(R.id.nest_scrollview);
        this.container = (RelativeLayout) this.findViewById(R.id.container);
        this.nonet = (LinearLayout) this.findViewById(R.id.nonet);
        this.noNetTxt = (TextView) this.findViewById(R.id.nonettext);



        // The no-network panel starts hidden. getData and its callbacks show it again on a request
        // error or when there is no connection.
        this.nonet.setVisibility(View.GONE);

        //PULL TO REFRESH
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);


        // The dark-mode flag from preferences sets the navigation bar, container background and
        // no-network text colours once at creation. Changing the flag later has no effect on an
        // activity that is already open.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()){
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
        }else{
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Passing true shows the loading animation and clears any earlier sections when the
        // response arrives.
        getData(true);
    }
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every resource lookup in this activity goes through the context that
     * LocaleHelper.wrapForActivity returns, because it replaces the base context before onCreate
     * runs.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    Locale locale;
    /**
     * Loads the page from the "hourly-votes-page" endpoint and rebuilds content2 from the result.
     * With isNew true, the progress animation is shown at once and content2 is cleared inside the
     * response callback, not at request time, so the old sections stay visible until new data
     * arrives. Every call in this class passes true.
     */
    private void getData(final Boolean isNew) {

        if (isNew) progressBar.setVisibility(View.VISIBLE);

        if(isNew)nonet.setVisibility(View.GONE);
        // The list is reset here and again per section inside the response loop.
        viewContentList = new ArrayList<>();

        viewurl = ServerUrls.URL+"hourly-votes-page";

        Log.d("viewurl",viewurl+"");

        // Connectivity is checked again here even though onCreate stored isInternetPresent, so
        // each call, including a refresh, uses the current state.
        if(cd.isConnectingToInternet()) {
            // The response and error listeners run on the main thread, which is why they can
            // change views directly. The anonymous subclass only overrides getHeaders.
            JsonObjectRequest jsonReq = new JsonObjectRequest(
                    Request.Method.GET, viewurl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);

                            // The loading indicators are cleared and content2 is shown before
                            // parsing starts. A JSONException thrown later therefore leaves the
                            // screen visible with whatever sections were added up to that point.
                            progressBar.setVisibility(View.GONE);
                            content2.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                            nonet.setVisibility(View.GONE);

                            try {
                                // A missing "content" key or a value that is not an array throws
                                // here. The outer catch only logs it, and nothing is added to
                                // content2.
                                JSONArray contentArray = response.getJSONArray("content");
                                if(contentArray.toString().compareTo("0") == 0){
                                    viewlayout.setVisibility(View.GONE);
                                    Log.d("Nothing","noth");
                                    return;
                                }
                                // Clearing happens only after a successful response, so a failed
                                // refresh keeps the previous sections on screen.
                                if (isNew) {
                                    content2.removeAllViews();
                                }

                                // Sections are added in the order of the server array. An
                                // exception thrown outside the per-item try blocks, for example a
                                // missing "name", "type" or "detail", jumps to the outer catch and
                                // drops this section and every one after it.
                                for (int i=0; i < contentArray.length(); i++){
                                    // Fresh lists per section keep adapters built for earlier
                                    // sections from seeing later items, since each adapter
                                    // receives its own list instance.
                                    bannerList = new ArrayList<>();
                                    imageList = new ArrayList<>();
                                    contentImage = "";
                                    viewContentList = new ArrayList<>();
                                    obj = contentArray.getJSONObject(i);
                                    contentTitle = obj.getString("name");

                                    // "icon" is optional; without it contentImage stays the empty
                                    // string set just above.
                                    if(obj.has("icon")) {
                                        contentImage = obj.getString("icon");
                                    }
                                    if(obj.has("id")) {
                                        contentId = obj.getString("id");
                                    }else{
                                        contentId = "";
                                    }

                                    // "type" is required and compared as a string, so a server
                                    // value of 6 and "6" behave the same only if getString turns
                                    // both into the text "6", which org.json does for numbers.
                                    contentType = obj.getString("type");
                                    detail = obj.getJSONArray("detail");

                                    // The first dispatch handles only the types that read a fixed
                                    // first element of detail or build a special component: 6, 7,
                                    // 8 and 10. The other types fall through here and are handled
                                    // by the labelled block below.
                                    if(contentType.compareTo("1") == 0){

                                    }else if(contentType.compareTo("2") == 0){

                                    }else if(contentType.compareTo("3") == 0){

                                    }else if(contentType.compareTo("4") == 0){

                                    }else if(contentType.compareTo("5") == 0){

                                    }else if(contentType.compareTo("6") == 0){
                                        // Only the first element of detail is read, and it must
                                        // hold both "gainers" and "losers" arrays; if either is
                                        // missing, the whole response loop ends in the outer
                                        // catch.
                                        JSONObject topsellers = detail.getJSONObject(0);
                                        JSONArray gainers = topsellers.getJSONArray("gainers");
                                        JSONArray losers = topsellers.getJSONArray("losers");

                                        gainersArrayList = new ArrayList<>();
                                        losersArraylist = new ArrayList<>();

                                        // Each gainer is parsed in its own try, so one entry with
                                        // a missing key is logged and skipped while the rest are
                                        // kept. For example, with three gainers where the second
                                        // lacks "icon", the adapter gets two rows.
                                        for (int g=0; g < gainers.length(); g++){
                                            try {
                                                JSONObject gainer = gainers.getJSONObject(g);
                                                Crypto cr = new Crypto();
                                                cr.setId(gainer.getString("ID"));
                                                cr.setSymbol(gainer.getString("symbol"));
                                                cr.setName(gainer.getString("name"));
                                                cr.setIcon(gainer.getString("icon"));
                                                cr.setPriceUsd(gainer.getString("priceUsd"));
                                                // The server key is "changePercent24Hr" here, while
                                                // type 8 rows read "changePercent24HrUsd" into the
                                                // same setter.
                                                cr.setChangePercent24HrUsd(gainer.getString("changePercent24Hr"));

                                                gainersArrayList.add(cr);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        for (int g=0; g < losers.length(); g++){
                                            try {
                                                JSONObject loser = losers.getJSONObject(g);
                                                Crypto cr = new Crypto();
                                                cr.setId(loser.getString("ID"));
                                                cr.setSymbol(loser.getString("symbol"));
                                                cr.setName(loser.getString("name"));
                                                cr.setIcon(loser.getString("icon"));
                                                cr.setPriceUsd(loser.getString("priceUsd"));
                                                cr.setChangePercent24HrUsd(loser.getString("changePercent24Hr"));

                                                losersArraylist.add(cr);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The last argument differs between the two adapters: 1
                                        // for the gainers list and 0 for the losers list.
                                        gainersAdapter = new GainerLoserAdapter(LessonsListActivity.this, gainersArrayList, 1);
                                        losersAdapter = new GainerLoserAdapter(LessonsListActivity.this, losersArraylist, 0);

                                        gainersLosersComponent = new GainersLosersComponent(LessonsListActivity.this);

                                        gainersLosersComponent.setOrientation(LinearLayout.HORIZONTAL);
                                        // The component is attached before its recycler views
                                        // receive their adapters; the click handler below is set
                                        // on its seeMoreHigh view.
                                        content2.addView(gainersLosersComponent);
                                        gainersLosersComponent.setHighRecyclerView(gainersAdapter);
                                        gainersLosersComponent.setLowRecyclerView(losersAdapter);
                                        // The handler reaches into MainActivity's static pager,
                                        // adapter and fragment fields and this class's static
                                        // bottomBar. It moves the main pager to index 2 with
                                        // smooth scrolling, records the fragment now current
                                        // there, then selects tab 2 on the bottom bar, leaving
                                        // isGainers true for whoever reads it.
                                        gainersLosersComponent.seeMoreHigh.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Log.d("card","clicked");
                                                isGainers = true;
                                                MainActivity.mBottomNavigationViewPager.setCurrentItem(2, true);
                                                MainActivity.fragment = MainActivity.mBottomMenuItemAdapter.getCurrentFragment();
                                                bottomBar.selectTabAtPosition(2);
                                            }
                                        });


                                    }else if(contentType.compareTo("7") == 0){
                                        // A type 7 section describes a single ad in the first
                                        // element of detail; the component is added to content2
                                        // before setAd, so its card sits in position even while
                                        // the ad is still loading.
                                        JSONObject adObj = detail.getJSONObject(0);
                                        AdMobileComponent adComponent = new AdMobileComponent(LessonsListActivity.this);
                                        adComponent.setOrientation(LinearLayout.HORIZONTAL);
                                        content2.addView(adComponent);

                                        // An "adsSource" in the section overrides the source
                                        // stored in preferences. "type" picks the ad format inside
                                        // setAd, and "mainAdCode" is passed as ads_id, which setAd
                                        // only logs.
                                        if(adObj.has("adsSource"))
                                            adComponent.setAd(adObj.getInt("type"),adObj.getString("mainAdCode"),adObj.getString("adsenseUnit"),adObj.getString("adsSource"));
                                        else
                                            adComponent.setAd(adObj.getInt("type"),adObj.getString("mainAdCode"),adObj.getString("adsenseUnit") ,AppController.getInstance().getPrefManger().getAdsSource());

                                    }else if(contentType.compareTo("8") == 0){

                                        // A new list per type 8 section; rows are parsed one by
                                        // one so a bad row is skipped without losing the others.
                                        cryptoArraylist = new ArrayList<Crypto>();

                                        for (int l=0; l < detail.length(); l++){
                                            try {
                                                JSONObject cldetails = detail.getJSONObject(l);

                                               // Every getString below is required; a missing key
                                               // throws JSONException, caught below, and the whole
                                               // row is dropped.
                                               Crypto cr = new Crypto();
                                                cr.setShortName(cldetails.getString("short_name"));
                                                cr.setRank(cldetails.getString("rank"));
                                                cr.setSymbol(cldetails.getString("symbol"));
                                                cr.setIcon(cldetails.getString("image"));
                                                cr.setName(cldetails.getString("name"));
                                                cr.setSupply(cldetails.getString("circulatingSupply"));

                                                // These two keys may be absent, and optString then
                                                // stores the four-letter text "null" instead of
                                                // throwing, matching how org.json renders a JSON
                                                // null as a string.
                                                cr.setTotalSupply(cldetails.optString("totalSupply", "null"));
                                                cr.setMaxSupply(cldetails.optString("maxSupply", "null"));

                                                cr.setMarketCapUsd(cldetails.getString("marketCapUsd"));
                                                cr.setVolumeUsd24Hr(cldetails.getString("volumeUsd24Hr"));
                                                cr.setPriceUsd(cldetails.getString("priceUsd"));
                                                cr.setPriceBtc(cldetails.getString("priceBtc"));
                                                cr.setPriceEth(cldetails.getString("priceEth"));
                                                cr.setHigh24hUsd(cldetails.getString("high24hUsd"));
                                                cr.setLow24hUsd(cldetails.getString("low24hUsd"));
                                                cr.setChangePercent24HrUsd(cldetails.getString("changePercent24HrUsd"));
                                                cr.setChangePercent1HrUsd(cldetails.getString("changePercent1HrUsd"));
                                                cr.setChangePercent7dUsd(cldetails.getString("changePercent7dUsd"));
                                                cr.setAth(cldetails.getString("ath"));
                                                cr.setAthDate(cldetails.getString("athDate"));
                                                cr.setAthChangePercentage(cldetails.getString("athChangePercentage"));

                                                // The bookmark flag is an integer: 0 gives false and
                                                // any other value, for example 1 or 2, gives true.
                                                // When the key is absent, the setter is not called
                                                // at all and the Crypto keeps its own default.
                                                if(cldetails.has("users__bookmarks.isBookmarked")){
                                                    if(cldetails.getInt("users__bookmarks.isBookmarked") == 0){
                                                        cr.setIsFavorite(false);
                                                    }else{
                                                        cr.setIsFavorite(true);
                                                    }
                                                }

                                                if(cldetails.has("website")){
                                                    cr.setWebsite(cldetails.getString("website"));
                                                }
                                                if(cldetails.has("twitter")){
                                                    cr.setTwitter(cldetails.getString("twitter"));
                                                }
                                                if(cldetails.has("telegram")){
                                                    cr.setTelegram(cldetails.getString("telegram"));
                                                }
                                                // Optional flags are copied only when present. The
                                                // keys map as written: "isSelectedForVote" goes to
                                                // setPredictable and "isPredictable" goes to
                                                // setTimeToPredict.
                                                if(cldetails.has("isSelectedForVote")){
                                                    cr.setPredictable(cldetails.getBoolean("isSelectedForVote"));
                                                }

                                                if(cldetails.has("isPredictable")) {
                                                    cr.setTimeToPredict(cldetails.getBoolean("isPredictable"));
                                                }

                                                if(cldetails.has("isUserVoted")){
                                                    cr.setVotedAleardy(cldetails.getBoolean("isUserVoted"));
                                                }

                                                // The hourly vote fields are also optional.
                                                // getBoolean accepts a JSON boolean or the strings
                                                // "true" and "false"; any other value throws and
                                                // drops the row.
                                                if(cldetails.has("isHourlyPredictable")){
                                                    cr.setHourlyPredictable(cldetails.getBoolean("isHourlyPredictable"));
                                                }
                                                if(cldetails.has("isSelectedForHourlyVote")){
                                                    cr.setSelectedForHourlyVote(cldetails.getBoolean("isSelectedForHourlyVote"));
                                                }
                                                if(cldetails.has("isUserHourlyVoted")){
                                                    cr.setUserHourlyVoted(cldetails.getBoolean("isUserHourlyVoted"));
                                                }
                                                if(cldetails.has("currentHourlyVote")){
                                                    cr.setCurrentHourlyVote(cldetails.getString("currentHourlyVote"));
                                                }

                                                // Both language descriptions are stored when
                                                // present, so the component can pick one at display
                                                // time.
                                                if(cldetails.has("descriptionFa")) {
                                                    cr.setDescriptionFa(cldetails.getString("descriptionFa"));
                                                }
                                                if(cldetails.has("descriptionEn")) {
                                                    cr.setDescriptionEn(cldetails.getString("descriptionEn"));
                                                }

                                                cryptoArraylist.add(cr);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // The activity is passed twice, once as the Context and
                                        // once as a third argument. The component is added even
                                        // when every row failed to parse and the list is empty.
                                        hourlyPredictListComponent = new HourlyPredictListComponent(LessonsListActivity.this,cryptoArraylist,LessonsListActivity.this);
                                        hourlyPredictListComponent.setOrientation(LinearLayout.HORIZONTAL);
                                        content2.addView(hourlyPredictListComponent);
                                    }else if(contentType.compareTo("9") == 0){

                                    }else if(contentType.compareTo("10") == 0){
                                        // Only the first element of detail is used. An empty
                                        // detail array throws here and is caught locally, so later
                                        // sections are still built.
                                        try {
                                            JSONObject cldetails = (JSONObject) detail.get(0);

                                            TextContentComponent component = new TextContentComponent(LessonsListActivity.this);

                                            // Each text field falls back to an empty string when
                                            // its key is absent, so a detail object with only
                                            // "title" yields an empty subtitle and no image URL.
                                            component.setTextContent(
                                                    (cldetails.has("title"))?cldetails.getString("title"):"",
                                                    (cldetails.has("subtitle"))?cldetails.getString("subtitle"):"",
                                                    (cldetails.has("image"))?cldetails.getString("image"):"");
                                            content2.addView(component);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else if(contentType.compareTo("11") == 0){

                                    }

                                    // sections built from a list of detail items
                                    sliderCheck:{
                                        // Second dispatch: every branch that builds something ends
                                        // with break out of the labelled block, so at most one
                                        // section builder runs per pass. Types 6, 7, 8 and 10 do
                                        // nothing here because the first dispatch already handled
                                        // them.
                                        if(contentType.compareTo("1") == 0){
                                            // Slides are parsed one at a time; an entry missing
                                            // any of the five keys is logged and left out, while
                                            // the remaining slides still form the banner.
                                            for (int b=0; b < detail.length(); b++){
                                                try {
                                                    JSONObject banner = detail.getJSONObject(b);
                                                    BannerModel rb = new BannerModel();
                                                    rb.setId(banner.getString("ID"));
                                                    rb.setSlideImageUrl(banner.getString("slideImageUrl"));
                                                    rb.setSlideTypeId(banner.getString("slideTypeId"));
                                                    rb.setInternalId(banner.getString("internalId"));
                                                    rb.setExternalUrl(banner.getString("externalUrl"));
                                                    Log.d("banner",banner.getString("slideImageUrl"));

                                                    bannerList.add(rb);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            Log.d("banner size",bannerList.size()+" - ");
                                            // An empty or fully invalid slide list adds no banner
                                            // at all, so no blank slideshow is left behind.
                                            if(bannerList.size() > 0) {
                                                bannerComponent = new BannerComponent(LessonsListActivity.this);

                                                bannerComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(bannerComponent);
                                                // removeItems runs on the fresh component right
                                                // before setSlideshow, and the activity is passed as
                                                // the context the slideshow uses.
                                                bannerComponent.removeItems();
                                                bannerComponent.setSlideshow(bannerList, LessonsListActivity.this);
                                            }

                                            // Leaves the labelled block so the remaining type
                                            // checks are skipped.
                                            break sliderCheck;

                                        }else if(contentType.compareTo("2") == 0){
                                            // Type 2 only needs "ID" and "slideImageUrl"; any
                                            // other fields in the entries are ignored.
                                            for (int r=0; r < detail.length(); r++){
                                                try {
                                                    JSONObject superSlider = (JSONObject) detail.get(r);
                                                    BannerModel rb = new BannerModel();
                                                    rb.setId(superSlider.getString("ID"));
                                                    rb.setSlideImageUrl(superSlider.getString("slideImageUrl"));

                                                    imageList.add(rb);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Building and attaching the slider sits in a
                                            // catch-all try, so an exception inside the adapter or
                                            // component leaves this section out without stopping
                                            // the loop.
                                            if(imageList.size() > 0) {
                                                try {
                                                wideSliderAdapter = new WideSliderAdapter(LessonsListActivity.this, imageList);

                                                wideSliderComponent = new WideSliderComponent(LessonsListActivity.this);

                                                wideSliderComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(wideSliderComponent);

                                                wideSliderComponent.setRecyclerView(wideSliderAdapter);
                                                wideSliderComponent.setTextContent(contentTitle, contentImage);
                                                }catch(Exception e){}
                                            }
                                            break sliderCheck;
                                        }else if(contentType.compareTo("3") == 0){
                                                // Type 3 items are posts. "ID", "title", "imageUrl",
                                                // "catId" and "catName" are required; the VIP flags
                                                // and tags are optional.
                                                for (int c=0; c < detail.length(); c++){
                                                    try {
                                                        JSONObject post = (JSONObject) detail.get(c);
                                                        Content bp = new Content();
                                                        ArrayList<String> postTags = new ArrayList<>();

                                                        // A post whose "ID" or "title" is missing throws
                                                        // before anything is added, so viewContentList only
                                                        // ever holds fully parsed posts.
                                                        bp.setId(post.getString("ID"));
                                                        bp.setTitle(post.getString("title"));

                                                        if(post.has("isVip"))
                                                            bp.setVip(post.getBoolean("isVip"));

                                                        if(post.has("hasVipSubscription"))
                                                            bp.setHasVipSubscription(post.getBoolean("hasVipSubscription"));

                                                        // Tags are copied one by one in array order into a
                                                        // fresh list per post; a post without "tags" never
                                                        // calls setTags.
                                                        if(post.has("tags")) {
                                                            for(int tags = 0; tags < post.getJSONArray("tags").length(); tags++){
                                                                postTags.add(post.getJSONArray("tags").getString(tags));
                                                            }
                                                            bp.setTags(postTags);
                                                        }


                                                        bp.setFeaturedImageUrl(post.getString("imageUrl"));
                                                        bp.setCategoryID(post.getString("catId"));
                                                        bp.setCategoryName(post.getString("catName"));

                                                        viewContentList.add(bp);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // The section appears only with at least one valid
                                                // post. The component also receives contentId, which
                                                // may be an empty string when the section had no
                                                // "id".
                                                if(viewContentList.size() > 0) {
                                                    try {
                                                    horizontalWideImageWithContentAdapter = new HorizontalWideImageWithContentAdapter(LessonsListActivity.this,viewContentList);

                                                    horizontalWideImageWithContentComponent = new HorizontalWideImageWithContentComponent(LessonsListActivity.this, contentId,contentTitle);

                                                    horizontalWideImageWithContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                    content2.addView(horizontalWideImageWithContentComponent);
                                                    horizontalWideImageWithContentComponent.setRecyclerView(horizontalWideImageWithContentAdapter);
                                                    horizontalWideImageWithContentComponent.setTextContent(contentTitle,contentImage);
                                                    }catch (Exception e){}
                                                }
                                            break sliderCheck;
                                        }else if(contentType.compareTo("4") == 0){
                                            // Type 4 slides require "title" as well as the slide
                                            // fields, so an entry without a title is skipped here,
                                            // unlike type 9 where the title is optional.
                                            for (int r=0; r < detail.length(); r++){
                                                try {
                                                    JSONObject superSlider = (JSONObject) detail.get(r);
                                                    BannerModel rb = new BannerModel();
                                                    rb.setId(superSlider.getString("ID"));
                                                    rb.setTitle(superSlider.getString("title"));
                                                    rb.setSlideImageUrl(superSlider.getString("slideImageUrl"));
                                                    rb.setSlideTypeId(superSlider.getString("slideTypeId"));
                                                    rb.setInternalId(superSlider.getString("internalId"));
                                                    rb.setExternalUrl(superSlider.getString("externalUrl"));

                                                    imageList.add(rb);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if(imageList.size() > 0) {
                                                try {
                                                // The GridAdapter gets the constant 2 as its third
                                                // argument, and the component is built with the
                                                // section icon.
                                                gridAdapter = new GridAdapter(LessonsListActivity.this, imageList,2);

                                                gridViewComponent = new GridViewComponent(LessonsListActivity.this, contentImage);

                                                gridViewComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(gridViewComponent);
                                                gridViewComponent.setRecyclerView(gridAdapter);
                                                gridViewComponent.setTextContent(contentTitle);
                                                // The section title is set and then hidden straight
                                                // away with setTextVisibilty(false), so a type 4
                                                // grid shows no heading text.
                                                gridViewComponent.setTextVisibilty(false);
                                                }catch(Exception e){}
                                            }
                                            break sliderCheck;
                                        }else if(contentType.compareTo("5") == 0){
                                            // Type 5 parses posts exactly like type 3; only the
                                            // adapter and component that show them differ.
                                            for (int c=0; c < detail.length(); c++){
                                                try {
                                                    JSONObject post = (JSONObject) detail.get(c);
                                                    Content bp = new Content();
                                                    ArrayList<String> postTags = new ArrayList<>();

                                                    bp.setId(post.getString("ID"));
                                                    bp.setTitle(post.getString("title"));

                                                    if(post.has("isVip"))
                                                        bp.setVip(post.getBoolean("isVip"));

                                                    if(post.has("hasVipSubscription"))
                                                        bp.setHasVipSubscription(post.getBoolean("hasVipSubscription"));

                                                    if(post.has("tags")) {
                                                        for(int tags = 0; tags < post.getJSONArray("tags").length(); tags++){
                                                            postTags.add(post.getJSONArray("tags").getString(tags));
                                                        }
                                                        bp.setTags(postTags);
                                                    }

                                                    bp.setFeaturedImageUrl(post.getString("imageUrl"));
                                                    bp.setCategoryID(post.getString("catId"));
                                                    bp.setCategoryName(post.getString("catName"));

                                                    viewContentList.add(bp);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Skipped entirely when no post parsed, and any
                                            // exception while building the component is swallowed
                                            // so later sections still load.
                                            if(viewContentList.size() > 0) {
                                                try {
                                                recyclerImageAdapter = new RecyclerImageAdapter(LessonsListActivity.this,viewContentList);

                                                recyclerBigImageComponent = new RecyclerImageComponent(LessonsListActivity.this,contentId ,contentTitle);

                                                recyclerBigImageComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(recyclerBigImageComponent);
                                                recyclerBigImageComponent.setRecyclerView(recyclerImageAdapter);
                                                recyclerBigImageComponent.setTextContent(contentTitle, contentImage);
                                                }catch(Exception e){}
                                            }
                                            break sliderCheck;
                                        }else if(contentType.compareTo("6") == 0){
                                        }else if(contentType.compareTo("7") == 0){
                                        }else if(contentType.compareTo("8") == 0){

                                        }else if(contentType.compareTo("9") == 0){
                                            // Type 9 entries treat "title" as optional, while the
                                            // other slide fields are required.
                                            for (int r=0; r < detail.length(); r++){
                                                try {
                                                    JSONObject superSlider = (JSONObject) detail.get(r);
                                                    BannerModel rb = new BannerModel();
                                                    rb.setId(superSlider.getString("ID"));
                                                    if(superSlider.has("title"))
                                                        rb.setTitle(superSlider.getString("title"));
                                                    rb.setSlideImageUrl(superSlider.getString("slideImageUrl"));
                                                    rb.setSlideTypeId(superSlider.getString("slideTypeId"));
                                                    rb.setInternalId(superSlider.getString("internalId"));
                                                    rb.setExternalUrl(superSlider.getString("externalUrl"));

                                                    imageList.add(rb);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // Category sections pass contentImage to the component
                                            // constructor and the title through setTextContent.
                                            if(imageList.size() > 0) {
                                                try {
                                                categoryAdapter = new CategoryAdapter(LessonsListActivity.this, imageList);

                                                categoryComponent = new CategoryComponent(LessonsListActivity.this, contentImage);

                                                categoryComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(categoryComponent);
                                                categoryComponent.setRecyclerView(categoryAdapter);
                                                categoryComponent.setTextContent(contentTitle);
                                                }catch(Exception e){}
                                            }

                                            break sliderCheck;
                                        }if(contentType.compareTo("10") == 0){
                                            break sliderCheck;
                                        }else if(contentType.compareTo("11") == 0){
                                            // Type 11 posts need only "ID", "title" and
                                            // "imageUrl"; category fields are not read, and the
                                            // extra optional "isLock" flag is copied when present.
                                            for (int g=0; g < detail.length(); g++){
                                                try {
                                                    JSONObject post = (JSONObject) detail.get(g);
                                                    Content bp = new Content();

                                                    bp.setId(post.getString("ID"));
                                                    bp.setTitle(post.getString("title"));

                                                    ArrayList<String> postTags = new ArrayList<>();

                                                    if(post.has("isVip"))
                                                        bp.setVip(post.getBoolean("isVip"));
                                                    if(post.has("isLock"))
                                                        bp.setLock(post.getBoolean("isLock"));
                                                    if(post.has("hasVipSubscription"))
                                                        bp.setHasVipSubscription(post.getBoolean("hasVipSubscription"));

                                                    if(post.has("tags")) {
                                                        for(int tags = 0; tags < post.getJSONArray("tags").length(); tags++){
                                                            postTags.add(post.getJSONArray("tags").getString(tags));
                                                        }
                                                        bp.setTags(postTags);
                                                    }
                                                    // "imageUrl" is read after the optional fields, so a
                                                    // post missing it is still dropped as a whole by the
                                                    // catch below.
                                                    bp.setFeaturedImageUrl(post.getString("imageUrl"));

                                                    viewContentList.add(bp);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // At least one parsed video post is needed to add the
                                            // section, and the component receives the same id and
                                            // title arguments as the type 3 and type 5 lists.
                                            if(viewContentList.size() > 0) {
                                                try {
                                                RecyclerVideoAdapter = new RecyclerVideoAdapter(LessonsListActivity.this,viewContentList);

                                                recyclerVideoComponent = new RecyclerVideoComponent(LessonsListActivity.this,contentId ,contentTitle);

                                                recyclerVideoComponent.setOrientation(LinearLayout.HORIZONTAL);
                                                content2.addView(recyclerVideoComponent);
                                                recyclerVideoComponent.setRecyclerView(RecyclerVideoAdapter);
                                                recyclerVideoComponent.setTextContent(contentTitle, contentImage);
                                                }catch(Exception e){}
                                            }
                                            break sliderCheck;
                                        }
                                    }
                                }
                                // Logs the detail length of the last section parsed, or 0 when no
                                // section was read.
                                Log.d("detail name" , (detail != null ? detail.length() : 0)+" -- ");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                // Any Volley failure, including a timeout, an HTTP error status or an unparsable
                // body, lands here. It stops both loading indicators and shows the no-network
                // panel, while the old sections stay in content2.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    VolleyLog.d("see response", "Error: " + volleyError.getMessage());
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.", "Could not connect."));

                }
            }) {
                // Volley calls this when sending the request; every request carries the stored
                // user token as a Bearer credential and the app language under the "local" header.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // If no token is stored, the header is still sent, holding whatever string the
                    // preference manager returns after "Bearer ".
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local",AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }
            };

            // The request is only queued here; the views change later, in whichever listener
            // Volley calls.
            AppController.getInstance().addToRequestQueue(jsonReq);
        }else{
            // Offline path: no request is made and the previous sections stay in content2. The
            // swipe indicator is not stopped here because onRefresh checks connectivity itself
            // before it calls getData.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Called by the swipe layout on a pull gesture. With a connection it reloads and clears the
     * old sections; without one it shows a short toast and stops the spinner at once, since no
     * callback would do so later.
     */
    @Override
    public void onRefresh() {

        if(cd.isConnectingToInternet()){
            getData(true);
        }else{
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.nonet),Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
    /**
     * An inner, non-static class, so each instance holds a reference to the enclosing activity.
     * That is also why onDestroy can read its private ad view fields directly.
     */
    public class AdMobileComponent extends LinearLayout {
        private Activity context;
        private LinearLayout addAd;
        private LinearLayout addAd2;
        private Location location;
        private AdView mAdView;
        private AdView mAdViewLarge;
        CardView card_view;

        /**
         * Only forwards to the LinearLayout constructor; no layout is inflated and the fields that
         * setupViewItems fills are left unset.
         */
        public AdMobileComponent(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The constructor used by the response loop: it keeps the activity for ad creation,
         * inflates component_adimage into this view, and then looks up the child views.
         */
        public AdMobileComponent(Activity context) {
            super(context);
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.component_adimage, this, true);
            setupViewItems();
        }


        /**
         * Gets the two ad containers and the card from the inflated layout, then colours the card
         * from the dark-mode preference, read once when the component is created.
         */
        private void setupViewItems() {
            addAd = (LinearLayout) findViewById(R.id.addAd);
            addAd2 = (LinearLayout) findViewById(R.id.addAd2);

            card_view = (CardView) findViewById(R.id.card_view);

            if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }else{
                card_view.setCardBackgroundColor(getResources().getColor(R.color.white));
            }
        }





        /**
         * Chooses a provider from adsensePub. A non-blank value is first passed through
         * AdsCompatHelper.resolveAdsSource; a null or blank value is used as it is. "tapsell"
         * shows a Tapsell banner and returns early, "admob" builds an AdView whose size depends on
         * type (1 to 3), and any other source or type adds no ad.
         */
        public void setAd(int type, final String ads_id,final String ads_unit_android, String adsensePub) {
            String resolved = (adsensePub != null && !adsensePub.trim().isEmpty())
                    ? AdsCompatHelper.resolveAdsSource(adsensePub)
                    : adsensePub;
            // Tapsell fills addAd itself and runs the Runnable when its banner is ready; the card
            // is made visible only then, through a final local copy of card_view.
            if ("tapsell".equals(resolved)) {
                final View card = card_view;
                TapsellAds.showBanner(context, TapsellAds.bannerZone(), addAd, type, new Runnable() {
                    @Override
                    public void run() {
                        if (card != null) card.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            // ads_id is only logged here; only ads_unit_android becomes the AdMob unit id.
            Log.d("adinfos", type + " - " + ads_id + " - " + ads_unit_android);
            try {
                // Everything below runs inside a catch-all try. A null source, for example, throws
                // on compareTo and ends in the empty catch, and no ad is shown.
                if (resolved.compareTo("admob") == 0) {

                    // Types 1 and 2 both use an adaptive banner size computed from the addAd
                    // container and differ only in which field keeps the AdView. Type 3 uses the
                    // fixed medium rectangle size.
                    if (type == 1) {
                        mAdView = new AdView(context);
                        mAdView.setAdUnitId(ads_unit_android);
                        // The adaptive size is worked out from the context and the width of addAd
                        // before the ad is loaded, and an AdView's size must be set before loadAd.
                        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);

                        // The listener is attached after loadAd; it is still in place before the
                        // asynchronous load can finish on the main thread.
                        mAdView.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                Log.d("ad", "added");
                                try {
                                    // Removing before adding keeps a repeated onAdLoaded from
                                    // throwing, since addView rejects a view that already has a
                                    // parent. The card is shown only once an ad is actually in
                                    // place.
                                    addAd.removeView(mAdView);
                                    addAd.addView(mAdView);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            public void onAdOpened() {
                                Log.d("ad", "opend");
                            }

                            public void onAdClosed() {
                            }
                        });

                    }else if (type == 2) {

                        // mAdViewLarge is the field onDestroy checks for types 2 and 3, so a
                        // component of those types never sets mAdView.
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(ads_unit_android);
                        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                Log.d("ad", "added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            public void onAdOpened() {
                                Log.d("ad", "opend");
                            }

                            public void onAdClosed() {
                            }
                        });

                    } else if (type == 3) {

                        // Type 3 reuses mAdViewLarge, so a component only ever holds one large
                        // AdView, whichever type created it.
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(ads_unit_android);
                        // MEDIUM_RECTANGLE is the fixed 300 by 250 dp AdMob size and does not
                        // depend on the container width.
                        mAdViewLarge.setAdSize(AdSize.MEDIUM_RECTANGLE);

                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            public void onAdLoaded() {
                                Log.d("ad", "added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }catch (Exception e){}
                            }

                            public void onAdOpened() {
                                Log.d("ad", "opend");
                            }

                            public void onAdClosed() {
                            }
                        });

                    }
                    }
            }catch (Exception e){}
        }


        /**
         * Converts density-independent pixels to physical pixels with the display density and
         * rounds to the nearest integer. For example, 16 dp at density 2.0 gives 32 px, and 15 dp
         * at density 1.5 gives 22.5, which Math.round turns into 23.
         */
        private int toPixelUnits(int dipUnit) {
            float density = getResources().getDisplayMetrics().density;
            return Math.round(dipUnit * density);
        }
    }
}
