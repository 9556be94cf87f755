/*
 * Builds a scrollable screen of server-defined sections for the hourly coin prediction page,
 * fetched with one authenticated Volley GET request. onCreate wires up the toolbar, the theme
 * colours, the no-network panel and pull-to-refresh, then calls getData(true); onRefresh calls
 * getData(true) again. The response handler walks the "content" array and, for each section, uses
 * its "type" string to choose a component, which it appends to content2 in response order.
 * Per-section fields such as contentTitle, contentImage and the item lists are reset at the top of
 * each loop pass and read by the matching branch. The inner AdMobileComponent loads a Tapsell or
 * AdMob banner, and onDestroy walks content2 to destroy any AdMob views those components created.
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
import app.prinenix.helper.HomeNavigator;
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
import app.prinenix.view.adapter.WideSliderAdapter;
import app.prinenix.view.component.BannerComponent;
import app.prinenix.view.component.CategoryComponent;
import app.prinenix.view.component.GainersLosersComponent;
import app.prinenix.view.component.GridViewComponent;
import app.prinenix.view.component.HorizontalWideImageWithContentComponent;
import app.prinenix.view.component.HourlyPredictListComponent;
import app.prinenix.view.component.RecyclerImageComponent;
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

public class HourlyPredictList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Queried before every fetch and again in onRefresh, so the decision to send a request always
     * uses the connection state at that moment.
     */
    ConnectionDetector cd;
    Typeface type;
    Typeface fatype;

    private LinearLayout nonet;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Captured once in onCreate; getData and onRefresh ask cd directly instead of reading this
     * field.
     */
    Boolean isInternetPresent = false;

    RelativeLayout content;

    /**
     * Holds the section object being parsed in the current pass of the response loop, and is
     * overwritten on each pass.
     */
    private JSONObject obj;

    private String olduser;
    private boolean isLogin;
    RelativeLayout container;

    private String ver;
    Locale locale ;
    Resources res;
    Configuration newConfig;
    /**
     * contentType, contentTitle, contentId and detail are filled from the current section before
     * its branch runs, and the branch reads them when it builds the component.
     */
    private String contentType;
    private String contentTitle;
    private String contentId;
    private JSONArray detail;
    RelativeLayout viewlayout;

    private WideSliderAdapter wideSliderAdapter;
    private WideSliderComponent wideSliderComponent;

    private GridAdapter gridAdapter;
    private GridViewComponent gridViewComponent;

    RecyclerImageComponent recyclerBigImageComponent;
    private RecyclerImageAdapter recyclerImageAdapter;

    private HorizontalWideImageWithContentAdapter horizontalWideImageWithContentAdapter;
    private HorizontalWideImageWithContentComponent horizontalWideImageWithContentComponent;


    private CategoryAdapter categoryAdapter;
    private CategoryComponent categoryComponent;

    LottieAnimationView progressBar;
    ImageLoader imageLoader;
    /**
     * Recreated for each section (and at the start of getData), so each adapter gets its own list
     * and items from one section never leak into the next.
     */
    private ArrayList<Content> viewContentList;
    private ArrayList<BannerModel> imageList;
    LinearLayout dastebandilayout;

    /**
     * Static, so the value outlives this activity instance; onCreate overwrites it only when the
     * launching intent carries a "pageNum" extra, otherwise the last value (initially 4) remains.
     */
    public static int pageNum=4;

    private ArrayList<Crypto> gainersArrayList;
    private ArrayList<Crypto> losersArraylist;

    private GainersLosersComponent gainersLosersComponent;
    TextView noNetTxt;
    private GainerLoserAdapter gainersAdapter;
    private GainerLoserAdapter losersAdapter;
    /**
     * Static flag that the gainers "see more" handler sets before navigating away.
     */
    public static boolean isGainers = false;

    private HourlyPredictListComponent hourlyPredictListComponent;
    private ArrayList<Crypto> cryptoArraylist;

    NestedScrollView nest_scrollview;
    private Toolbar mToolbar;
    Button downloads;
    Button retry;

    LinearLayout content2;

    /**
     * Collects the rows of a type "1" section; it is reset per section, so each BannerComponent
     * receives only its own slides.
     */
    private ArrayList<BannerModel> bannerList;
    BannerComponent bannerComponent;

    /**
     * Reset to "" for every section, so a section without an "icon" key does not reuse the icon of
     * the section before it.
     */
    private String contentImage = "";

    public static int versioncode;
    FloatingActionButton fab;
    public static Fragment fragment;
    public static BottomBar bottomBar;

    /**
     * Assigned in getData and also logged there.
     */
    String viewurl;
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Only direct children of content2 are checked; type "7" sections add their
        // AdMobileComponent straight into content2, so each one is reached. The null test stops
        // the loop before content2 has been assigned.
        for (int i = 0; content2 != null && i < content2.getChildCount(); i++) {
            if (content2.getChildAt(i) instanceof AdMobileComponent) {
                AdMobileComponent ad = (AdMobileComponent) content2.getChildAt(i);
                // Each AdView reference lives only in its component's fields, so it must be
                // destroyed here, before super.onDestroy, to release the ad views when the screen
                // closes.
                if (ad.mAdView != null) ad.mAdView.destroy();
                if (ad.mAdViewLarge != null) ad.mAdViewLarge.destroy();
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below; every view this class uses
        // comes from this layout.
        setContentView(R.layout.activity_landing);

        cd = new ConnectionDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        Bundle bundle = getIntent().getExtras();
        if(bundle!= null  ) {
            // The key is checked first because Bundle.getInt returns 0 for a missing key; without
            // this check, a launch with no "pageNum" extra would change the static value from,
            // say, 4 to 0.
            if(bundle.get("pageNum")!=null) {
                pageNum = bundle.getInt("pageNum");
            }
            // The intent's data URI is only logged; nothing on this screen depends on it.
            Uri data = this.getIntent().getData();
            if (data != null) {
                Log.d("data come",data.getPath() + "-");
            }

        }



        // Read from stored preferences each time the activity is created.
        isLogin = AppController.getInstance().getPrefManger().getLogin();


        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");

        fatype= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) mToolbar.findViewById(R.id.toolbar_title);

        ImageView backButton = (ImageView) mToolbar.findViewById(R.id.toolbar_back);


        // compareTo == 0 is a plain string equality test: "fa" routes the title through Lang.t,
        // and any other language gets the fixed English title.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0 ) {
            title.setText(Lang.t("ارزهای پیش بینی ساعتی" ,"Hourly prediction coins"));
        }else{
            title.setText("Hourly predict");
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing the activity is the back button's only job; no result is set for the
                // caller.
                finish();
            }
        });


        content2 = findViewById(R.id.content2);

        progressBar = (LottieAnimationView)findViewById(R.id.progressBar);

        nest_scrollview = (NestedScrollView) findViewById(R.id.nest_scrollview);
        container = (RelativeLayout) findViewById(R.id.container);


        nonet =(LinearLayout)findViewById(R.id.nonet);
        noNetTxt = (TextView) findViewById(R.id.nonettext);
        // Hidden at start; it is shown only by the offline branch or the error listener in
        // getData.
        nonet.setVisibility(View.GONE);



        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Registers this activity as the listener, so a swipe gesture calls onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);


        // The dark-mode preference picks the navigation bar colour, the page background and a
        // no-network text colour that stands out against that background.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {



            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
        }else{




            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));

        }



        // The first load passes true, so the spinner shows and content2 is cleared before the
        // first set of sections is added.
        getData(true);

    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only delegates to the superclass; no view is rebuilt here when the configuration
        // changes.
        super.onConfigurationChanged(newConfig);


    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Only delegates; no request code is handled on this screen.
        super.onActivityResult(requestCode, resultCode, data);


    }




    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the wrapped context becomes the activity's
        // base before any layout or string resource is loaded.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }



    /**
     * When ischange is true the spinner is shown and a successful response replaces every view in
     * content2; with false, new sections would be appended after the old ones. Each caller shown
     * here passes true.
     */
    private void getData(Boolean ischange) {


        if(ischange) {

            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);

        }

        viewContentList = new ArrayList<>();

        // Every load hits the same endpoint, built by appending the page path to the base URL.
        viewurl = ServerUrls.URL+"hourly-votes-page";


        Log.d("viewurl",viewurl);

        // The connection is checked before the request is built, so nothing is queued while
        // offline and the else branch shows the offline state instead.
        if (cd.isConnectingToInternet()) {
            // GET request with no body. Volley delivers both listeners on the main thread, which
            // is why they can change views directly.
            JsonObjectRequest viewRequest = new JsonObjectRequest(Request.Method.GET, viewurl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {


                    Log.d("see response",  " -- " +response);

                    // On success the spinner and the refresh indicator stop, and content2 becomes
                    // visible even if parsing fails below.
                    progressBar.setVisibility(View.GONE);
                    content2.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    nonet.setVisibility(View.GONE);

                    JSONArray contentArray;


                    try {
                        // Throws JSONException if "content" is missing or is not an array; the
                        // outer catch then leaves content2 as it was.
                        contentArray = response.getJSONArray("content");
                        if (contentArray.toString().compareTo("0") == 0) {
                            viewlayout.setVisibility(View.GONE);
                            Log.d("Nothing", "noth");

                        } else {

                            // Old views are removed only after a response has arrived and
                            // "content" has parsed, so a refresh that fails keeps the previous
                            // sections on screen.
                            if(ischange){

                                content2.removeAllViews();
                            }

                            // Sections are appended in array order, so the screen order follows
                            // the server order exactly.
                            for (int i = 0; i < contentArray.length(); i++) {
                                bannerList = new ArrayList<>();
                                imageList = new ArrayList<>();
                                contentImage = "";
                                viewContentList = new ArrayList<>();
                                obj = contentArray.getJSONObject(i);
                                // "name", "type" and "detail" are required; if any one is missing,
                                // JSONException leaves the loop, and the sections already added
                                // stay while every later section is skipped.
                                contentTitle = obj.getString("name");


                                // "icon" and "id" are optional: a missing icon keeps the "" set
                                // above, and a missing id becomes "".
                                if(obj.has("icon")) {
                                    contentImage = obj.getString("icon");
                                }

                                if(obj.has("id")) {
                                    contentId = obj.getString("id");
                                }else{
                                    contentId = "";
                                }

                                contentType = obj.getString("type");
                                detail = obj.getJSONArray("detail");

                                // the section "type" selects the component that renders it;
                                // a malformed row is skipped, the rest of the section is still shown
                                if (contentType.compareTo("1") == 0) {

                                    // Each banner row needs ID, slideImageUrl, slideTypeId,
                                    // internalId and externalUrl. A row missing any of them is
                                    // dropped by its own catch, and the other rows are kept.
                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = detail.getJSONObject(j);

                                            BannerModel item = new BannerModel();
                                            item.setId(obj2.getString("ID"));
                                            item.setSlideImageUrl(obj2.getString("slideImageUrl"));
                                            item.setSlideTypeId(obj2.getString("slideTypeId"));
                                            item.setInternalId(obj2.getString("internalId"));
                                            item.setExternalUrl(obj2.getString("externalUrl"));
                                            Log.d("banner", obj2.getString("slideImageUrl"));
                                            bannerList.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    Log.d("banner size", bannerList.size() + " - ");
                                    // The component is added only when at least one row parsed;
                                    // for example, 3 rows with one lacking "externalUrl" give a
                                    // slideshow of 2, and 0 good rows add nothing.
                                    if (bannerList.size() > 0) {
                                        bannerComponent = new BannerComponent(HourlyPredictList.this);
                                        bannerComponent.setOrientation(LinearLayout.HORIZONTAL);
                                        // The component is attached to content2 first, then
                                        // cleared and filled with the parsed slides.
                                        content2.addView(bannerComponent);
                                        bannerComponent.removeItems();
                                        bannerComponent.setSlideshow(bannerList, HourlyPredictList.this);
                                    }

                                } else if (contentType.compareTo("2") == 0) {


                                    // Type "2" rows need only ID and slideImageUrl; the rows
                                    // become a horizontal wide slider captioned with the section
                                    // name and icon.
                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = (JSONObject) detail.get(j);

                                            BannerModel item = new BannerModel();

                                            item.setId(obj2.getString("ID"));
                                            item.setSlideImageUrl(obj2.getString("slideImageUrl"));

                                            imageList.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (imageList.size() > 0) {
                                        // Any exception while building or attaching the slider is
                                        // swallowed; the section may then be missing or only
                                        // partly set up, while the loop goes on to the next
                                        // section.
                                        try {
                                            wideSliderAdapter = new WideSliderAdapter(HourlyPredictList.this, imageList);
                                            wideSliderComponent = new WideSliderComponent(HourlyPredictList.this);
                                            wideSliderComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(wideSliderComponent);
                                            wideSliderComponent.setRecyclerView(wideSliderAdapter);
                                            wideSliderComponent.setTextContent(contentTitle, contentImage);
                                        } catch (Exception e) {
                                        }
                                    }


                                } else if (contentType.compareTo("3") == 0) {

                                    // Type "3" rows need ID, title, imageUrl, catId and catName;
                                    // isVip, hasVipSubscription and tags are set only when
                                    // present, so absent keys leave the Content defaults.
                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = (JSONObject) detail.get(j);

                                            Content item = new Content();

                                            ArrayList<String> tags = new ArrayList<String>();

                                            item.setId(obj2.getString("ID"));
                                            item.setTitle(obj2.getString("title"));
                                            if (obj2.has("isVip")) {
                                                item.setVip(obj2.getBoolean("isVip"));
                                            }
                                            if (obj2.has("hasVipSubscription")) {
                                                item.setHasVipSubscription(obj2.getBoolean("hasVipSubscription"));
                                            }

                                            if (obj2.has("tags")) {

                                                // The tag strings are copied one by one into a new
                                                // list, so each Content item owns its own tag list.
                                                for (int k = 0; k < obj2.getJSONArray("tags").length(); k++) {
                                                    tags.add(obj2.getJSONArray("tags").getString(k));
                                                }

                                                item.setTags(tags);
                                            }
                                            item.setFeaturedImageUrl(obj2.getString("imageUrl"));
                                            item.setCategoryID(obj2.getString("catId"));
                                            item.setCategoryName(obj2.getString("catName"));

                                            viewContentList.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (viewContentList.size() > 0) {
                                        try {
                                            horizontalWideImageWithContentAdapter = new HorizontalWideImageWithContentAdapter(HourlyPredictList.this, viewContentList);
                                            // This component also receives contentId and the
                                            // title; contentId is "" when the section has no "id".
                                            horizontalWideImageWithContentComponent = new HorizontalWideImageWithContentComponent(HourlyPredictList.this, contentId,contentTitle);
                                            horizontalWideImageWithContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(horizontalWideImageWithContentComponent);
                                            horizontalWideImageWithContentComponent.setRecyclerView(horizontalWideImageWithContentAdapter);
                                            horizontalWideImageWithContentComponent.setTextContent(contentTitle,contentImage);
                                        } catch (Exception e) {
                                        }

                                    }

                                } else if (contentType.compareTo("4") == 0) {


                                    // Type "4" rows need ID, title, slideImageUrl, slideTypeId,
                                    // internalId and externalUrl. They go into a GridAdapter,
                                    // which is passed 2 as its third argument.
                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = (JSONObject) detail.get(j);

                                            BannerModel item = new BannerModel();
                                            item.setId(obj2.getString("ID"));
                                            item.setTitle(obj2.getString("title"));
                                            item.setSlideImageUrl(obj2.getString("slideImageUrl"));
                                            item.setSlideTypeId(obj2.getString("slideTypeId"));

                                            item.setInternalId(obj2.getString("internalId"));
                                            item.setExternalUrl(obj2.getString("externalUrl"));
                                            imageList.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (imageList.size() > 0) {
                                        try {
                                            gridAdapter = new GridAdapter(HourlyPredictList.this, imageList,2);
                                            // The grid component takes the section icon in its
                                            // constructor and the title through setTextContent,
                                            // and setTextVisibilty(false) is then called on it.
                                            gridViewComponent = new GridViewComponent(HourlyPredictList.this, contentImage);
                                            gridViewComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(gridViewComponent);
                                            gridViewComponent.setRecyclerView(gridAdapter);
                                            gridViewComponent.setTextContent(contentTitle);
                                            gridViewComponent.setTextVisibilty(false);
                                        } catch (Exception e) {
                                        }
                                    }


                                } else if (contentType.compareTo("5") == 0) {


                                    // Type "5" uses the same row format and checks as type "3",
                                    // but renders with RecyclerImageComponent.
                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = (JSONObject) detail.get(j);


                                            Content item = new Content();


                                            ArrayList<String> tags = new ArrayList<String>();

                                            item.setId(obj2.getString("ID"));
                                            item.setTitle(obj2.getString("title"));
                                            if (obj2.has("isVip")) {
                                                item.setVip(obj2.getBoolean("isVip"));
                                            }
                                            if (obj2.has("hasVipSubscription")) {
                                                item.setHasVipSubscription(obj2.getBoolean("hasVipSubscription"));
                                            }

                                            if (obj2.has("tags")) {

                                                for (int k = 0; k < obj2.getJSONArray("tags").length(); k++) {
                                                    tags.add(obj2.getJSONArray("tags").getString(k));
                                                }

                                                item.setTags(tags);
                                            }
                                            item.setFeaturedImageUrl(obj2.getString("imageUrl"));
                                            item.setCategoryID(obj2.getString("catId"));
                                            item.setCategoryName(obj2.getString("catName"));

                                            viewContentList.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (viewContentList.size() > 0) {
                                        try {
                                            recyclerImageAdapter = new RecyclerImageAdapter(HourlyPredictList.this, viewContentList);
                                            recyclerBigImageComponent = new RecyclerImageComponent(HourlyPredictList.this, contentId,contentTitle);
                                            recyclerBigImageComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(recyclerBigImageComponent);
                                            recyclerBigImageComponent.setRecyclerView(recyclerImageAdapter);
                                            recyclerBigImageComponent.setTextContent(contentTitle,contentImage);
                                        } catch (Exception e) {
                                        }

                                    }

                                }else if (contentType.compareTo("6") == 0) {




                                    // Only the first detail element is read, and it must contain
                                    // both "gainers" and "losers" arrays; if either is missing,
                                    // the outer catch stops all later sections.
                                    JSONObject obj2 = detail.getJSONObject(0);


                                    JSONArray gainerarray = obj2.getJSONArray("gainers");

                                    JSONArray loserarray = obj2.getJSONArray("losers");

                                    gainersArrayList = new ArrayList<>();
                                    losersArraylist = new ArrayList<>();

                                    // Each coin needs ID, short_name, symbol, name, icon, priceUsd
                                    // and changePercent24Hr; a coin missing one is dropped without
                                    // affecting the others.
                                    for (int j = 0; j < gainerarray.length(); j++) {

                                        try {
                                            JSONObject coinObj = gainerarray.getJSONObject(j);



                                            Crypto coin = new Crypto();
                                            coin.setId((coinObj.getString("ID")));
                                            coin.setShortName(coinObj.getString("short_name"));
                                            coin.setSymbol((coinObj.getString("symbol")));
                                            coin.setName((coinObj.getString("name")));

                                            coin.setIcon((coinObj.getString("icon")));

                                            coin.setPriceUsd(coinObj.getString("priceUsd"));
                                            coin.setChangePercent24HrUsd(coinObj.getString("changePercent24Hr"));

                                            gainersArrayList.add(coin);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    for (int j = 0; j < loserarray.length(); j++) {

                                        try {
                                            JSONObject coinObj = loserarray.getJSONObject(j);



                                            Crypto coin = new Crypto();
                                            coin.setId((coinObj.getString("ID")));
                                            coin.setShortName(coinObj.getString("short_name"));
                                            coin.setSymbol((coinObj.getString("symbol")));
                                            coin.setName((coinObj.getString("name")));

                                            coin.setIcon((coinObj.getString("icon")));

                                            coin.setPriceUsd(coinObj.getString("priceUsd"));
                                            coin.setChangePercent24HrUsd(coinObj.getString("changePercent24Hr"));
                                            losersArraylist.add(coin);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }


                                        // Both lists use the same adapter class; the gainers
                                        // adapter is built with flag 1 and the losers adapter with
                                        // flag 0.
                                        gainersAdapter = new GainerLoserAdapter(HourlyPredictList.this, gainersArrayList,1);

                                        losersAdapter = new GainerLoserAdapter(HourlyPredictList.this, losersArraylist,0);

                                        // Unlike the list sections, this component is added even
                                        // when both lists are empty.
                                        gainersLosersComponent = new GainersLosersComponent(HourlyPredictList.this);
                                        gainersLosersComponent.setOrientation(LinearLayout.HORIZONTAL);
                                        content2.addView(gainersLosersComponent);
                                        gainersLosersComponent.setHighRecyclerView(gainersAdapter);

                                        gainersLosersComponent.setLowRecyclerView(losersAdapter);


                                        // isGainers is static and is only ever set to true in this
                                        // class. It is set before Main shows its Earn tab.
                                        gainersLosersComponent.seeMoreHigh.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Log.d("card", "clicked");
                                                isGainers=true;
                                                HomeNavigator.open(HourlyPredictList.this, "dailyReward");


                                            }


                                        });






                                } else if (contentType.compareTo("7") == 0) {

                                    // Type "7" reads only the first detail element, and "type",
                                    // "mainAdCode" and "adsenseUnit" are required; a missing key
                                    // is caught by the outer handler after the empty component has
                                    // already been added.
                                    JSONObject obj2 = detail.getJSONObject(0);


                                    AdMobileComponent adcomponment = new AdMobileComponent(HourlyPredictList.this);
                                    adcomponment.setOrientation(LinearLayout.HORIZONTAL);
                                    // Attached before setAd, so the ad's load callback inserts the
                                    // AdView into a component that is already in the page.
                                    content2.addView(adcomponment);


                                    if (obj2.has("adsSource")) {
                                        // A per-section "adsSource" wins over the stored
                                        // preference. mainAdCode is passed as the banner argument,
                                        // which setAd only logs; adsenseUnit becomes the AdMob
                                        // unit id.
                                        adcomponment.setAd(obj2.getInt("type"), obj2.getString("mainAdCode"), obj2.getString("adsenseUnit"), obj2.getString("adsSource"));
                                    } else {
                                        adcomponment.setAd(obj2.getInt("type"), obj2.getString("mainAdCode"), obj2.getString("adsenseUnit"), AppController.getInstance().getPrefManger().getAdsSource());
                                    }


                                }else if (contentType.compareTo("8") == 0) {



                                    // Type "8" is the hourly prediction list. Each coin needs the
                                    // core market fields read with getString below; a coin missing
                                    // any of them is dropped.
                                    cryptoArraylist = new ArrayList<>();


                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = detail.getJSONObject(j);

                                            Crypto crypto = new Crypto();

                                            crypto.setShortName(obj2.getString("short_name"));
                                            crypto.setRank(obj2.getString("rank"));
                                            crypto.setSymbol(obj2.getString("symbol"));
                                            crypto.setIcon(obj2.getString("image"));

                                            crypto.setName(obj2.getString("name"));
                                            crypto.setSupply(obj2.getString("circulatingSupply"));

                                            // optString makes totalSupply and maxSupply optional:
                                            // when a key is absent, the stored value is the
                                            // four-letter text "null", not a Java null.
                                            crypto.setTotalSupply(obj2.optString("totalSupply","null"));

                                            crypto.setMaxSupply(obj2.optString("maxSupply","null"));

                                            crypto.setMarketCapUsd(obj2.getString("marketCapUsd"));
                                            crypto.setVolumeUsd24Hr(obj2.getString("volumeUsd24Hr"));
                                            crypto.setPriceUsd(obj2.getString("priceUsd"));
                                            crypto.setPriceBtc(obj2.getString("priceBtc"));
                                            crypto.setPriceEth(obj2.getString("priceEth"));
                                            crypto.setHigh24hUsd(obj2.getString("high24hUsd"));
                                            crypto.setLow24hUsd(obj2.getString("low24hUsd"));
                                            crypto.setChangePercent24HrUsd(obj2.getString("changePercent24HrUsd"));
                                            crypto.setChangePercent1HrUsd(obj2.getString("changePercent1HrUsd"));

                                            crypto.setChangePercent7dUsd(obj2.getString("changePercent7dUsd"));
                                            crypto.setAth(obj2.getString("ath"));

                                            crypto.setAthDate(obj2.getString("athDate"));

                                            crypto.setAthChangePercentage(obj2.getString("athChangePercentage"));

                                            // The bookmark flag is read as an int: 0 means not a
                                            // favourite and any other value means a favourite;
                                            // when the key is absent, the Crypto default stays.
                                            if(obj2.has("users__bookmarks.isBookmarked")){

                                                if(obj2.getInt("users__bookmarks.isBookmarked")==0){
                                                    crypto.setIsFavorite(false);
                                                }else{

                                                    crypto.setIsFavorite(true);
                                                }
                                            }

                                            if(obj2.has("website")) {
                                                crypto.setWebsite(obj2.getString("website"));
                                            }


                                            if(obj2.has("twitter")) {
                                                crypto.setTwitter(obj2.getString("twitter"));
                                            }

                                            if(obj2.has("telegram")) {
                                                crypto.setTelegram(obj2.getString("telegram"));
                                            }


                                            // The server keys map onto setters with different
                                            // names: isSelectedForVote to setPredictable,
                                            // isPredictable to setTimeToPredict and isUserVoted to
                                            // setVotedAleardy, so a change on either side must
                                            // keep these pairs in step.
                                            if(obj2.has("isSelectedForVote")) {
                                                crypto.setPredictable(obj2.getBoolean("isSelectedForVote"));
                                            }


                                            if(obj2.has("isPredictable")) {
                                                crypto.setTimeToPredict(obj2.getBoolean("isPredictable"));
                                            }

                                            if(obj2.has("isUserVoted")) {
                                                crypto.setVotedAleardy(obj2.getBoolean("isUserVoted"));
                                            }

                                            // The hourly-vote flags and currentHourlyVote are each
                                            // set only when present, leaving Crypto defaults for
                                            // any key the server leaves out.
                                            if(obj2.has("isHourlyPredictable")) {
                                                crypto.setHourlyPredictable(obj2.getBoolean("isHourlyPredictable"));
                                            }

                                            if(obj2.has("isSelectedForHourlyVote")) {
                                                crypto.setSelectedForHourlyVote(obj2.getBoolean("isSelectedForHourlyVote"));
                                            }

                                            if(obj2.has("isUserHourlyVoted")) {
                                                crypto.setUserHourlyVoted(obj2.getBoolean("isUserHourlyVoted"));
                                            }

                                            if(obj2.has("currentHourlyVote")) {
                                                crypto.setCurrentHourlyVote(obj2.getString("currentHourlyVote"));
                                            }

                                            if(obj2.has("descriptionFa")) {
                                                crypto.setDescriptionFa(obj2.getString("descriptionFa"));
                                            }


                                            if(obj2.has("descriptionEn")) {
                                                crypto.setDescriptionEn(obj2.getString("descriptionEn"));
                                            }




                                            cryptoArraylist.add(crypto);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }



                                    // Built even when no coin parsed. The activity is passed
                                    // twice, once as the context and once as the third constructor
                                    // argument.
                                    hourlyPredictListComponent = new HourlyPredictListComponent(HourlyPredictList.this,cryptoArraylist,HourlyPredictList.this);

                                    hourlyPredictListComponent.setOrientation(LinearLayout.HORIZONTAL);
                                    content2.addView(hourlyPredictListComponent);



                                } else if (contentType.compareTo("9") == 0) {


                                    // Type "9" has the same row format as type "4" except that
                                    // "title" is optional; the rows render through CategoryAdapter
                                    // in a CategoryComponent.
                                    for (int j = 0; j < detail.length(); j++) {

                                        try {
                                            JSONObject obj2 = (JSONObject) detail.get(j);

                                            BannerModel item = new BannerModel();
                                            item.setId(obj2.getString("ID"));
                                            if (obj2.has("title")) {
                                                item.setTitle(obj2.getString("title"));
                                            }
                                            item.setSlideImageUrl(obj2.getString("slideImageUrl"));
                                            item.setSlideTypeId(obj2.getString("slideTypeId"));

                                            item.setInternalId(obj2.getString("internalId"));
                                            item.setExternalUrl(obj2.getString("externalUrl"));
                                            imageList.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (imageList.size() > 0) {
                                        try {
                                            categoryAdapter = new CategoryAdapter(HourlyPredictList.this, imageList);
                                            categoryComponent = new CategoryComponent(HourlyPredictList.this, contentImage);
                                            categoryComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(categoryComponent);
                                            categoryComponent.setRecyclerView(categoryAdapter);
                                            categoryComponent.setTextContent(contentTitle);
                                        } catch (Exception e) {
                                        }
                                    }


                                } else if (contentType.compareTo("10") == 0) {

                                    // Type "10" catches its own JSONException, so a bad text
                                    // section is skipped and later sections still render. This
                                    // differs from types "6" and "7", whose errors end the loop.
                                    try {
                                        JSONObject obj2 = (JSONObject) detail.get(0);


                                        TextContentComponent txtcomponent = new TextContentComponent(HourlyPredictList.this);
                                        // title, subtitle and image are all optional and default
                                        // to "", so a first element with none of them still adds
                                        // an empty text block.
                                        String title = "";
                                        if (obj2.has("title")) {
                                            title = obj2.getString("title");
                                        }
                                        String desc = "";
                                        if (obj2.has("subtitle")) {
                                            desc = obj2.getString("subtitle");
                                        }

                                        String banner = "";
                                        if (obj2.has("image")) {
                                            banner = obj2.getString("image");
                                        }

                                        txtcomponent.setTextContent(title, desc, banner);
                                        content2.addView(txtcomponent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            // Logs the detail length of the last parsed section, or 0 when detail
                            // was never assigned.
                            Log.d("detail name",(detail == null ? 0 : detail.length()) + " -- ");
                        }
                    } catch (JSONException e) {
                        // Reached when "content" or a required section-level key is missing.
                        // Sections already added stay visible, and nothing is shown in their place
                        // for the rest.
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    // On a network or HTTP error the spinner and refresh indicator stop and the
                    // no-network panel shows a message, while content2 keeps whatever it last
                    // showed.
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }){

                // Called by Volley for this request; it sends the stored user token as a Bearer
                // Authorization header and the app language under the "local" header.
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    String token = AppController.getInstance().getPrefManger().getUserToken();
                    params.put("Authorization", "Bearer "+token);
                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return params;
                }
            };


            // The request is queued on the application-wide Volley queue, and its callbacks arrive
            // later on the main thread.
            AppController.getInstance().addToRequestQueue(viewRequest);
        }else {


            // Offline at load time: the spinner is hidden, the no-network panel is shown and a
            // toast appears, and no request is made.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();

        }


    }



    /**
     * Checks connectivity itself, so an offline swipe only shows a toast and stops the indicator;
     * the current sections stay on screen and getData is not called.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            getData(true);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }





    /**
     * Inner, non-static view that renders one ad section. It keeps the AdView it creates in a
     * field, which the outer onDestroy reads to destroy it.
     */
    public class AdMobileComponent extends LinearLayout {
        /**
         * mAdView holds the type 1 banner and mAdViewLarge holds type 2 or 3; a component only
         * ever creates one of them per setAd call.
         */
        private AdView mAdView,mAdViewLarge;
        private Location location;
        private LinearLayout addAd;
        private LinearLayout addAd2;
        CardView card_view;

        private Activity context ;


        /**
         * Used when the view is inflated from XML. This constructor neither inflates
         * component_adimage nor sets context, so addAd and card_view stay null.
         */
        public AdMobileComponent(Context context,AttributeSet attrs) {
            super(context, attrs);
        }
        /**
         * Inflates the ad layout with this view as its root, then looks up the containers and
         * card; the Activity is kept for the ad SDK calls.
         */
        public AdMobileComponent(Activity context) {
            super(context);
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.component_adimage, this, true);
            setupViewItems();
        }

        private void setupViewItems() {
            addAd = (LinearLayout) findViewById(R.id.addAd);
            addAd2 = (LinearLayout) findViewById(R.id.addAd2);
            card_view = (CardView) findViewById(R.id.card_view);
            // The card colour follows the dark-mode preference, matching the page colours chosen
            // in onCreate.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

                card_view.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));

            } else {

                card_view.setCardBackgroundColor(getResources().getColor(R.color.white));

            }

        }

        /**
         * type selects the ad size: 1 and 2 use an adaptive banner sized against addAd, 3 uses a
         * medium rectangle, and any other value creates no AdView. banner is only logged.
         */
        public void setAd(final int type, String banner, String unitcode,String adsSource) {

            // Only a non-blank source is normalised through AdsCompatHelper; a null or blank value
            // is passed on unchanged to the checks below.
            if (adsSource != null && !adsSource.trim().isEmpty()) {
                adsSource = AdsCompatHelper.resolveAdsSource(adsSource);
            }

            // The Tapsell path returns early and never touches the AdMob fields; its callback
            // makes the card visible.
            if ("tapsell".equals(adsSource)) {
                TapsellAds.showBanner(
                        context,
                        TapsellAds.bannerZone(),
                        addAd,
                        type,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (card_view != null) card_view.setVisibility(View.VISIBLE);
                            }
                        }
                );
                return;
            }

            Log.d("adinfos",type  + " - " + banner + " - " + unitcode);

            // A source that is neither "tapsell" nor "admob" shows nothing. A null source makes
            // compareTo throw, and the catch below then leaves the card without an ad.
            try {
                if(adsSource.compareTo("admob") == 0) {





                    if (type == 1) {

                        // A new AdView is created on each call, with its unit id and size set
                        // before loadAd.
                        mAdView = new AdView(context);
                        mAdView.setAdUnitId(unitcode);
                        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

                        AdRequest adRequest = new AdRequest.Builder()
                                .build();


                        mAdView.loadAd(adRequest);

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                Log.d("ad", "added");
                                // Removing before adding means a repeated load callback does not
                                // add the same view twice, which would otherwise throw because the
                                // view already has a parent.
                                try {
                                    addAd.removeView(mAdView);
                                    addAd.addView(mAdView);
                                    card_view.setVisibility(View.VISIBLE);

                                } catch (Exception ex) {

                                }


                            }

                            @Override
                            public void onAdOpened() {
                                // Code to be executed when an ad opens an overlay that
                                // covers the screen.
                                Log.d("ad", "opend");
                            }

                            @Override
                            public void onAdClosed() {
                                // Code to be executed when when the user is about to return
                                // to the app after tapping on an ad.
                            }
                        });

                    } else if (type == 2) {

                        // Same flow as type 1, but the view is kept in mAdViewLarge, which
                        // onDestroy destroys separately.
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(unitcode);
                        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));

                        AdRequest adRequest = new AdRequest.Builder()
                                .build();


                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                Log.d("ad", "added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);

                                } catch (Exception ex) {

                                }


                            }

                            @Override
                            public void onAdOpened() {
                                // Code to be executed when an ad opens an overlay that
                                // covers the screen.
                                Log.d("ad", "opend");
                            }

                            @Override
                            public void onAdClosed() {
                                // Code to be executed when when the user is about to return
                                // to the app after tapping on an ad.
                            }
                        });
                    } else if (type == 3) {
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(unitcode);
                        // Fixed 300x250 dp size instead of the adaptive width used by types 1 and
                        // 2.
                        mAdViewLarge.setAdSize(AdSize.MEDIUM_RECTANGLE);

                        AdRequest adRequest = new AdRequest.Builder()
                                .build();


                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                Log.d("ad", "added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);

                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onAdOpened() {
                                // Code to be executed when an ad opens an overlay that
                                // covers the screen.
                                Log.d("ad", "opend");
                            }

                            @Override
                            public void onAdClosed() {
                                // Code to be executed when when the user is about to return
                                // to the app after tapping on an ad.
                            }
                        });
                    }
                }
            }catch(Exception jex){

            }

        }

        /**
         * Converts dp to pixels using the screen density and rounds to the nearest pixel; for
         * example, 16 dp at density 2.75 gives 44 px.
         */
        private int toPixelUnits(int dipUnit) {
            float density = getResources().getDisplayMetrics().density;
            return Math.round((float) dipUnit * density);
        }


    }


}
