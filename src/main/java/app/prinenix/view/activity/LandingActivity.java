/*
 * Builds a scrollable landing screen from server JSON. onCreate either hands the whole screen to
 * LearnLandingBinder or inflates the layout and calls getData, which requests ServerUrls.URL +
 * "landing-page?" followed by the intent's "string" extra. Each element of the response's
 * "content" array is parsed by its "type" code into model lists and becomes at most one section
 * view, appended to content2 in server order; codes with no branch add nothing. Parsing reuses
 * instance fields (the lists, contentTitle, contentImage, contentId) that are reset for every
 * element, so each section sees only its own items. Swipe-to-refresh calls getData again, and
 * onDestroy releases the AdView objects held by ad sections.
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
import app.prinenix.view.adapter.GridContentAdapter;
import app.prinenix.view.adapter.HorizontalVIPContentAdapter;
import app.prinenix.view.adapter.HorizontalWideImageWithContentAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.adapter.WideSliderAdapter;
import app.prinenix.view.component.Banner2Component;
import app.prinenix.view.component.BannerComponent;
import app.prinenix.view.component.CategoryComponent;
import app.prinenix.view.component.GainersLosersComponent;
import app.prinenix.view.component.GridNewContentComponent;
import app.prinenix.view.component.GridViewComponent;
import app.prinenix.view.component.HorizontalVIPContentComponent;
import app.prinenix.view.component.HorizontalWideImageWithContentComponent;
import app.prinenix.view.component.RecyclerImageComponent;
import app.prinenix.view.component.TextContentComponent;
import app.prinenix.view.component.TopCoinComponent;
import app.prinenix.view.component.WideSliderComponent;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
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
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the landing screen, which also serves as the listener for its own pull-to-refresh
 * gesture. Parsing state is held in instance fields. pageNum, versioncode, isGainers, bottomBar
 * and fragment are static, so they belong to the class rather than to one screen, and a value
 * written by one instance is still there for the next.
 */
public class LandingActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    Resources res;
    Locale locale;
    Configuration newConfig;
    /**
     * Rebuilt empty for every element of the content array. Type 1 sections fill bannerList and
     * type 15 sections fill bannerList2, so the two slideshow kinds never share items.
     */
    private ArrayList<BannerModel> bannerList,bannerList2;
    /**
     * Shared by the type 2, 4 and 9 branches. It is recreated for every element, so a section
     * never shows rows parsed for an earlier one.
     */
    private ArrayList<BannerModel> imageList;
    /**
     * obj is the content element currently being parsed. detail is its "detail" array, and after
     * the loop it still holds the last element's array, which the closing log reads.
     */
    private JSONObject obj;
    private JSONArray detail;
    LinearLayout dastebandilayout,content2;
    private LinearLayout nonet;
    /**
     * Header values for the current section. contentImage is reset to "" for each element because
     * "icon" is optional, and contentId becomes "" when "id" is missing, so neither carries over
     * from the previous section.
     */
    private String contentTitle,contentImage="",contentId,contentType;
    ImageLoader imageLoader;
    /**
     * Static, so the value survives across instances. It is overwritten only when the launching
     * intent carries a "pageNum" extra; otherwise it keeps whatever an earlier launch set,
     * starting from 4.
     */
    public static int pageNum=4,versioncode=0;
    ConnectionDetector cd;
    /**
     * Taken once in onCreate. getData and onRefresh call cd.isConnectingToInternet() again instead
     * of trusting this snapshot.
     */
    Boolean isInternetPresent = false;
    RelativeLayout container;
    Button retry,downloads;
    TextView noNetTxt;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String ver;
    /**
     * internalString is placed verbatim after "landing-page?", so it acts as the whole query
     * string. titleString is shown in the toolbar. Both stay "" when the intent lacks the matching
     * extra.
     */
    String internalString="",titleString="";
    LottieAnimationView progressBar;
    /**
     * Collects Content items for the type 3, 5, 11 and 17 branches. It is reset at the start of
     * getData and again for every content element.
     */
    private ArrayList<Content> viewContentList;
    private CategoryComponent categoryComponent;
    private GridViewComponent gridViewComponent;
    private GainersLosersComponent gainersLosersComponent;
    TextView  toolbarTitle;
    ImageView toolbarBack;
    FloatingActionButton fab;
    private Toolbar mToolbar;
    private String olduser;
    private boolean isLogin;
    private RecyclerImageAdapter recyclerImageAdapter;
    private WideSliderAdapter wideSliderAdapter;
    private CategoryAdapter categoryAdapter;
    private GridAdapter gridAdapter;
    /**
     * Non-null only when onCreate takes the learn-mode path; onDestroy uses that to decide whether
     * to call destroy().
     */
    private LearnLandingBinder learnBinder;

    RecyclerImageComponent recyclerBigImageComponent;
    private WideSliderComponent wideSliderComponent;

    private HorizontalWideImageWithContentAdapter horizontalWideImageWithContentAdapter;
    private HorizontalWideImageWithContentComponent horizontalWideImageWithContentComponent;
    private TopCoinComponent topCoinComponent;
    /**
     * Both adapters use the same class. The third constructor argument is the only difference: 1
     * for the gainers list and 0 for the losers list.
     */
    private GainerLoserAdapter gainersAdapter,losersAdapter;
    private ArrayList<Crypto> gainersArrayList;
    private ArrayList<Crypto> topCoinsArraylist;
    private ArrayList<Crypto> losersArraylist;
    Typeface type;
    Typeface fatype;
    RelativeLayout viewlayout;
    /**
     * Set to true by the gainers "see more" button just before navigating. Nothing in this class
     * resets it to false.
     */
    public static boolean isGainers;
    public static BottomBar bottomBar;
    public static Fragment fragment;
    /**
     * The last landing URL built by getData, kept for logging.
     */
    String  viewurl;
    BannerComponent bannerComponent;
    RelativeLayout content;
    NestedScrollView nest_scrollview ;


    /**
     * Adds nothing to the superclass behaviour; the screen loads its data from onCreate instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * Order matters here. The learn-mode check runs before any layout is inflated. Views are
     * looked up and the connection detector is built before getData, because the request callbacks
     * and the offline path write to progressBar, nonet, content2 and swipeRefreshLayout without
     * null checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getIntent() is null-checked so the learn-mode test can run even without an intent;
        // isLearnLanding treats a null bundle as the normal landing screen.
        Bundle learnExtras = getIntent() != null ? getIntent().getExtras() : null;
        // Learn-mode intents are handed to LearnLandingBinder and return before setContentView.
        // None of the views or fields below are set in that mode, and onDestroy null-checks
        // learnBinder and content2.
        if (isLearnLanding(learnExtras)) {
            learnBinder = new LearnLandingBinder(this);
            learnBinder.bind();
            return;
        }
        // Only the normal landing path reaches this point. From here every view field is expected
        // to exist.
        setContentView(R.layout.activity_landing);

        // The detector is stored in a field because getData and onRefresh both query it again
        // before each request.
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        // Each key is read only when present. A missing "pageNum" leaves the static value from an
        // earlier launch, and a missing "string" or "title" leaves "".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Presence is tested with get() because getInt alone would return 0 for a missing key
            // and overwrite pageNum with 0.
            if(extras.get("pageNum")!=null) {
                pageNum = extras.getInt("pageNum");
            }
            if(extras.get("string")!=null) {
                internalString = extras.getString("string");
            }
            if(extras.get("title")!=null) {
                titleString = extras.getString("title");
            }
            // The deep-link path is only logged and takes no part in building the request. It is
            // read inside the extras check, so a link intent without extras is not logged.
            Uri data = getIntent().getData();
            if (data!=null)
            {
                String url = data.getPath();
                Log.d("data come" , url+"-");
            }
        }
        // Snapshot of the login state at creation. The request headers ask the preference manager
        // again each time, so they follow later logins and logouts; this field does not.
        isLogin = AppController.getInstance().getPrefManger().getLogin();

        // Both typefaces come from the app's assets; only fatype is applied in this class, to the
        // toolbar title.
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype  = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarTitle = findViewById(R.id.toolbar_title);
        // The back icon is looked up inside the toolbar rather than the whole window, so the id
        // only needs to be unique within the toolbar layout.
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle.setText(titleString);
        toolbarTitle.setTypeface(fatype);
        // Back simply finishes this activity and returns to whatever screen launched it.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // content2 is the container every section view is appended to, and it is cleared on a
        // fresh load.
        content2 = (LinearLayout) findViewById(R.id.content2);
        nonet = (LinearLayout) findViewById(R.id.nonet);
        container = (RelativeLayout) findViewById(R.id.container);
        noNetTxt = (TextView) findViewById(R.id.nonettext);

        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);

        nest_scrollview = findViewById(R.id.nest_scrollview);

        // Registers this activity as the listener, so a pull gesture calls onRefresh below.
        swipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Must come after the view lookups: applyLandingTheme skips any field that is still null,
        // so calling it earlier would colour only the system bars.
        applyLandingTheme();

        // The first load passes true, which shows the spinner, hides the offline panel and clears
        // content2 once the response arrives.
        getData(true);

    }

    /**
     * Picks one palette from the dark-mode preference. For example, in dark mode the page uses
     * darkestGray, the toolbar and both system bars use colorPrimary, and the text is white. In
     * light mode they are lightestGray, white and grayText2. It is called only from onCreate, so a
     * later change to the preference shows only after the activity is recreated.
     */
    private void applyLandingTheme() {
        boolean isDarkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
        int pageBgColor = getResources().getColor(isDarkMode ? R.color.darkestGray : R.color.lightestGray);
        int toolbarColor = getResources().getColor(isDarkMode ? R.color.colorPrimary : R.color.white);
        int textColor = getResources().getColor(isDarkMode ? R.color.white : R.color.grayText2);
        int mutedTextColor = getResources().getColor(isDarkMode ? R.color.whitee : R.color.grayText);
        SystemBars.setNavigationBarColor(getWindow(), isDarkMode ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(R.color.white));
        SystemBars.setStatusBarColor(getWindow(), toolbarColor);

        // Each view is null-checked, so the method does not fail if a view is missing from the
        // inflated layout.
        if (container != null) container.setBackgroundColor(pageBgColor);
        if (mToolbar != null) mToolbar.setBackgroundColor(toolbarColor);
        if (toolbarTitle != null) toolbarTitle.setTextColor(textColor);
        if (toolbarBack != null) toolbarBack.setColorFilter(textColor);
        if (noNetTxt != null) noNetTxt.setTextColor(mutedTextColor);
        if (nest_scrollview != null) nest_scrollview.setBackgroundColor(pageBgColor);
        if (content2 != null) content2.setBackgroundColor(pageBgColor);
    }

    /**
     * Decides whether the intent opens the learn variant. A null bundle gives false. An explicit
     * "learnMode" true gives true. Otherwise the "string" extra is tested for the substring
     * "name=learn": "a=1&name=learn" matches, and because this is a contains test, "name=learning"
     * matches too.
     */
    static boolean isLearnLanding(Bundle extras) {
        if (extras == null) {
            return false;
        }
        if (extras.getBoolean("learnMode", false)) {
            return true;
        }
        // The default turns a missing "string" extra into "", so contains() returns false instead
        // of being called on a missing value.
        String internal = extras.getString("string", "");
        return internal != null && internal.contains("name=learn");
    }

    /**
     * Releases learn-mode resources first, then the banner views of ad sections. The loop
     * condition re-checks content2 on every pass, so in learn mode, where content2 was never
     * assigned, the loop does not run. Only direct children are examined, which covers every
     * AdMobileComponent because getData adds sections straight to content2. super.onDestroy() runs
     * last so the views are still attached while they are destroyed.
     */
    @Override
    protected void onDestroy() {
        if (learnBinder != null) {
            learnBinder.destroy();
        }
        // Only ad sections created through setAd hold AdView objects. An AdColony or tapsell
        // section leaves both fields null and is skipped by the null checks.
        for (int i = 0; content2 != null && i < content2.getChildCount(); i++) {
            if (content2.getChildAt(i) instanceof AdMobileComponent) {
                AdMobileComponent ad = (AdMobileComponent) content2.getChildAt(i);
                if (ad.mAdView != null) ad.mAdView.destroy();
                if (ad.mAdViewLarge != null) ad.mAdViewLarge.destroy();
            }
        }
        super.onDestroy();
    }
    /**
     * Only delegates; no layout or data is rebuilt when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    /**
     * Loads the landing JSON and turns it into section views. With isNew true, the spinner is
     * shown and the offline panel hidden immediately, and content2 is cleared only when a
     * successful response arrives; with false, new sections are appended after the existing ones.
     * Every call in this file passes true. Results arrive on the Volley response callbacks, so the
     * method returns before any section exists.
     */
    private void getData(Boolean isNew){
        if (isNew)
        {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }

        // Reset here, and again for every content element, so content items never pile up across
        // loads.
        viewContentList = new ArrayList<>();


        // For example, if internalString is "name=home" the request goes to ServerUrls.URL +
        // "landing-page?name=home"; with no "string" extra the URL ends in "landing-page?".
        viewurl = ServerUrls.URL + "landing-page?"+internalString;
        Log.d("viewurl", viewurl);
        // Connectivity is checked again here rather than using the value stored in onCreate, so a
        // connection that dropped since launch takes the offline branch.
        if (cd.isConnectingToInternet()) {
            // making fresh volley request and getting json
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    // Volley delivers this callback on the main thread, so the views can be
                    // updated directly. The spinner, the refresh indicator and the offline panel
                    // are reset before parsing, so they settle even if parsing later fails.
                    Log.d("see response", " -- "+response.toString() );
                    progressBar.setVisibility(View.GONE);
                    content2.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    nonet.setVisibility(View.GONE);

                    // A JSONException from a required key at section level ("name", "type",
                    // "detail") or in the type 6 and 7 branches ends the loop here. Sections
                    // already added stay on screen, and later ones are not built.
                    try {
                        // Parsing json object response
                        // response will be a json object
                        JSONArray contentArray = response.getJSONArray("content");
                        if (contentArray.toString().compareTo("0")==0)
                        {
                            viewlayout.setVisibility(View.GONE);
                            Log.d("Nothing", "noth");
                        }
                        else {

                            // Old sections are removed only now, after a response has arrived, so
                            // the previous content stays visible during a refresh and after a
                            // failed one.
                            if (isNew){content2.removeAllViews();}
                            // Each element yields at most one section. Sections appear in the same
                            // order as the array, and a branch whose item list ends up empty adds
                            // nothing, except types 6, 7 and 8, which always add their component.
                            for ( int jj = 0; jj < contentArray.length(); jj++ ){
                                bannerList = new ArrayList<>();
                                bannerList2 = new ArrayList<>();
                                imageList = new ArrayList<>();
                                contentImage = "";
                                viewContentList = new ArrayList<>();
                                obj = contentArray.getJSONObject(jj);
                                // "name", "type" and "detail" are required. A missing one throws
                                // to the outer catch, whereas "icon" and "id" are optional.
                                contentTitle = obj.getString("name");
                                if (obj.has("icon"))
                                {
                                    contentImage = obj.getString("icon");
                                }
                                if (obj.has("id"))
                                {
                                    contentId = obj.getString("id");
                                }
                                else
                                {
                                    contentId = "";
                                }
                                // getString returns numbers as text, so a numeric type 3 and a
                                // string "3" both match the comparisons below. Any value without a
                                // branch, such as "12", is skipped without a view.
                                contentType = obj.getString("type");
                                detail = obj.getJSONArray("detail");
                                if(contentType.compareTo("1")==0){
                                    // Type 1: slideshow banner. Every item needs ID, title,
                                    // slideImageUrl, slideTypeId, internalId and externalUrl; only
                                    // internalString is optional and defaults to "".
                                    for (int i = 0; i < detail.length(); i++) {
                                        // a malformed item is skipped, the rest of the section is still shown
                                        try {
                                            JSONObject ob = detail.getJSONObject(i);
                                            BannerModel bannerModel = new BannerModel();
                                            bannerModel.setId(ob.getString("ID"));
                                            bannerModel.setTitle(ob.getString("title"));
                                            bannerModel.setSlideImageUrl(ob.getString("slideImageUrl"));
                                            bannerModel.setSlideTypeId(ob.getString("slideTypeId"));
                                            bannerModel.setInternalId(ob.getString("internalId"));
                                            bannerModel.setExternalUrl(ob.getString("externalUrl"));
                                            if (ob.has("internalString")) {
                                                bannerModel.setInternalString(ob.getString("internalString"));
                                            }
                                            else
                                            {
                                                bannerModel.setInternalString("");
                                            }
                                            Log.d("banner",ob.getString("slideImageUrl"));
                                            bannerList.add(bannerModel);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    Log.d("banner size",bannerList.size()+" - ");
                                    // The banner is attached only when at least one item parsed,
                                    // so a section whose items were all malformed leaves no empty
                                    // slot.
                                    if (bannerList.size() > 0) {
                                        bannerComponent = new BannerComponent(LandingActivity.this);
                                        bannerComponent.setOrientation(LinearLayout.HORIZONTAL);
                                        content2.addView(bannerComponent);
                                        // The component is attached to content2 first, cleared of
                                        // items, and then given the parsed list, which it also
                                        // receives with this activity.
                                        bannerComponent.removeItems();
                                        bannerComponent.setSlideshow(bannerList, LandingActivity.this);
                                    }
                                }
                                else if(contentType.compareTo("2")==0){
                                    // Type 2: wide image slider. Same keys as type 1, except that
                                    // title is optional here and becomes "" when absent.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            BannerModel bannerModel = new BannerModel();
                                            bannerModel.setId(ob.getString("ID"));
                                            if (ob.has("title")) {
                                                bannerModel.setTitle(ob.getString("title"));
                                            }
                                            else
                                            {
                                                bannerModel.setTitle("");
                                            }
                                            bannerModel.setSlideImageUrl(ob.getString("slideImageUrl"));
                                            bannerModel.setSlideTypeId(ob.getString("slideTypeId"));
                                            bannerModel.setInternalId(ob.getString("internalId"));
                                            bannerModel.setExternalUrl(ob.getString("externalUrl"));
                                            if (ob.has("internalString")) {
                                                bannerModel.setInternalString(ob.getString("internalString"));
                                            }
                                            else
                                            {
                                                bannerModel.setInternalString("");
                                            }
                                            imageList.add(bannerModel);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    if (imageList.size() > 0) {
                                        // Any exception while building the slider is swallowed, so
                                        // that section is simply not completed and the loop moves
                                        // on to the next element.
                                        try {
                                            wideSliderAdapter = new WideSliderAdapter(
                                                    LandingActivity.this, imageList);
                                            wideSliderComponent = new WideSliderComponent(LandingActivity.this);
                                            wideSliderComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(wideSliderComponent);
                                            wideSliderComponent.setRecyclerView(wideSliderAdapter);
                                            // The section header uses the content element's own
                                            // name and icon, not values from its items.
                                            wideSliderComponent.setTextContent(contentTitle, contentImage);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                else if(contentType.compareTo("3")==0){
                                    // Type 3: horizontal list of content cards. id, title and
                                    // image are required per item. tags, isVip, isClub,
                                    // hasVipSubscription and level are copied only when present,
                                    // leaving the model's defaults otherwise.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            Log.d("infooo", ob.toString() + " --");
                                            Content content = new Content();
                                            ArrayList<String> tags = new ArrayList<>();
                                            content.setId(ob.getString("id"));
                                            content.setTitle(ob.getString("title"));
                                            if (ob.has("tags")) {
                                                // The "tags" array is looked up again on each pass;
                                                // an empty array gives an empty list that is still
                                                // attached to the item.
                                                for (int j = 0; j < ob.getJSONArray("tags").length(); j++)
                                                {
                                                    tags.add(ob.getJSONArray("tags").getString(j));
                                                }
                                                content.setTags(tags);
                                            }
                                            if (ob.has("isVip")) {
                                                content.setVip(ob.getBoolean("isVip"));
                                            }
                                            if (ob.has("isClub")) {
                                                content.setClub(ob.getBoolean("isClub"));
                                            }
                                            if (ob.has("hasVipSubscription")) {
                                                content.setHasVipSubscription(ob.getBoolean("hasVipSubscription"));
                                            }
                                            content.setFeaturedImageUrl(ob.getString("image"));
                                            if (ob.has("level")) {
                                                content.setLevel(ob.getString("level"));
                                            }
                                            viewContentList.add(content);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    if (viewContentList.size() > 0) {
                                        try {
                                            horizontalWideImageWithContentAdapter = new HorizontalWideImageWithContentAdapter(LandingActivity.this, viewContentList);
                                            // Unlike the slider types, this component also
                                            // receives the section's contentId and title at
                                            // construction, as well as through setTextContent
                                            // below.
                                            horizontalWideImageWithContentComponent = new HorizontalWideImageWithContentComponent(LandingActivity.this, contentId, contentTitle);
                                            horizontalWideImageWithContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(horizontalWideImageWithContentComponent);
                                            horizontalWideImageWithContentComponent.setRecyclerView(horizontalWideImageWithContentAdapter);
                                            horizontalWideImageWithContentComponent.setTextContent(contentTitle, contentImage);
                                        }
                                        catch (Exception e){

                                        }
                                    }
                                }
                                else if(contentType.compareTo("4")==0){
                                    // Type 4: the same item parsing as type 1, with every banner
                                    // key required, but the items are shown through a GridAdapter,
                                    // which is given 2 as its third argument.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            BannerModel bannerModel = new BannerModel();
                                            bannerModel.setId(ob.getString("ID"));
                                            bannerModel.setTitle(ob.getString("title"));
                                            bannerModel.setSlideImageUrl(ob.getString("slideImageUrl"));
                                            bannerModel.setSlideTypeId(ob.getString("slideTypeId"));
                                            bannerModel.setInternalId(ob.getString("internalId"));
                                            bannerModel.setExternalUrl(ob.getString("externalUrl"));
                                            if (ob.has("internalString")) {
                                                bannerModel.setInternalString(ob.getString("internalString"));
                                            }
                                            else
                                            {
                                                bannerModel.setInternalString("");
                                            }
                                            imageList.add(bannerModel);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    if (imageList.size() > 0) {
                                        try {
                                            gridAdapter = new GridAdapter(LandingActivity.this, imageList, 2);
                                            // The icon is passed to the constructor here, and
                                            // setTextVisibilty(false) then hides the title text
                                            // that setTextContent has just set.
                                            gridViewComponent = new GridViewComponent(LandingActivity.this,contentImage);
                                            gridViewComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(gridViewComponent);
                                            gridViewComponent.setRecyclerView(gridAdapter);
                                            gridViewComponent.setTextContent(contentTitle);
                                            gridViewComponent.setTextVisibilty(false);
                                        }
                                        catch (Exception e){

                                        }
                                    }

                                }
                                else if(contentType.compareTo("5")==0){
                                    // Type 5: large-image list of content cards. Each item needs
                                    // id, title and image, and the optional flags and tags are
                                    // copied when present.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            Log.d("objj",ob.toString()+" -");
                                            Content content = new Content();
                                            ArrayList<String> tags = new ArrayList<>();
                                            content.setId(ob.getString("id"));
                                            content.setTitle(ob.getString("title"));
                                            if (ob.has("isVip")) {
                                                content.setVip(ob.getBoolean("isVip"));
                                            }
                                            if (ob.has("isClub")) {
                                                content.setClub(ob.getBoolean("isClub"));
                                            }
                                            if (ob.has("hasVipSubscription")) {
                                                content.setVip(ob.getBoolean("hasVipSubscription"));
                                            }
                                            if (ob.has("tags")) {
                                                for (int j = 0; j < ob.getJSONArray("tags").length(); j++)
                                                {
                                                    tags.add(ob.getJSONArray("tags").getString(j));
                                                }
                                                content.setTags(tags);
                                            }
                                            content.setFeaturedImageUrl(ob.getString("image"));
                                            if (ob.has("level")) {
                                                content.setLevel(ob.getString("level"));
                                            }
                                            viewContentList.add(content);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    if (viewContentList.size() > 0) {
                                        try {

                                            // Adapter and component are built together and wired
                                            // only after the component is in content2, as in the
                                            // other list branches.
                                            recyclerImageAdapter = new RecyclerImageAdapter(LandingActivity.this,viewContentList);
                                            recyclerBigImageComponent = new RecyclerImageComponent(LandingActivity.this,contentId,contentTitle);
                                            recyclerBigImageComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(recyclerBigImageComponent);
                                            recyclerBigImageComponent.setRecyclerView(recyclerImageAdapter);
                                            recyclerBigImageComponent.setTextContent(contentTitle,contentImage);
                                        } catch (Exception e) {
                                        }

                                    }
                                }
                                else if(contentType.compareTo("6")==0){

                                    // Type 6: only the first detail element is read, and it must
                                    // contain both a "gainers" and a "losers" array. An empty
                                    // detail or a missing array throws to the outer catch and
                                    // stops all remaining sections.
                                    JSONObject objects = detail.getJSONObject(0);
                                    JSONArray gainerArray = objects.getJSONArray("gainers");
                                    JSONArray loserArray = objects.getJSONArray("losers");
                                    gainersArrayList = new ArrayList<>();
                                    losersArraylist = new ArrayList<>();
                                    // Every gainer needs the full set of market fields read with
                                    // getString. totalSupply and maxSupply fall back to the
                                    // literal text "null" when absent, so a missing value never
                                    // drops the coin.
                                    for (int i = 0; i < gainerArray.length(); i++) {
                                        try {
                                            JSONObject ob = gainerArray.getJSONObject(i);
                                            Crypto crypto = new Crypto();
                                            crypto.setShortName(ob.getString("short_name"));
                                            crypto.setRank(ob.getString("rank"));
                                            crypto.setSymbol(ob.getString("symbol"));
                                            crypto.setIcon(ob.getString("image"));
                                            crypto.setName(ob.getString("name"));
                                            crypto.setSupply(ob.getString("circulatingSupply"));
                                            crypto.setTotalSupply(ob.optString("totalSupply", "null"));
                                            crypto.setMaxSupply(ob.optString("maxSupply" , "null"));
                                            crypto.setMarketCapUsd(ob.getString("marketCapUsd"));
                                            crypto.setVolumeUsd24Hr(ob.getString("volumeUsd24Hr"));
                                            crypto.setPriceUsd(ob.getString("priceUsd"));
                                            crypto.setHigh24hUsd(ob.getString("high24hUsd"));
                                            crypto.setLow24hUsd(ob.getString("low24hUsd"));
                                            crypto.setChangePercent24HrUsd(ob.getString("changePercent24HrUsd"));
                                            crypto.setChangePercent1HrUsd(ob.getString("changePercent1HrUsd"));
                                            crypto.setChangePercent7dUsd(ob.getString("changePercent7dUsd"));
                                            crypto.setAth(ob.getString("ath"));
                                            crypto.setAthDate(ob.getString("athDate"));
                                            // The bookmark flag is an integer: 0 gives false and
                                            // any other value, for example 1 or 2, gives true.
                                            // When the key is absent, the setter is not called.
                                            if (ob.has("users__bookmarks.isBookmarked")) {
                                                if (ob.getInt("users__bookmarks.isBookmarked")==0)
                                                {
                                                    crypto.setIsFavorite(false);
                                                }
                                                else {
                                                    crypto.setIsFavorite(true);
                                                }
                                            }
                                            if (ob.has("website")) {
                                                crypto.setWebsite(ob.getString("website"));
                                            }
                                            if (ob.has("twitter")) {
                                                crypto.setTwitter(ob.getString("twitter"));
                                            }
                                            if (ob.has("telegram")) {
                                                crypto.setTelegram(ob.getString("telegram"));
                                            }
                                            // The value of isSelectedForVote goes into
                                            // setPredictable and the value of isPredictable into
                                            // setTimeToPredict; each is copied only when its key
                                            // is present.
                                            if (ob.has("isSelectedForVote")) {
                                                crypto.setPredictable(ob.getBoolean("isSelectedForVote"));
                                            }
                                            if (ob.has("isPredictable")) {
                                                crypto.setTimeToPredict(ob.getBoolean("isPredictable"));
                                            }
                                            if (ob.has("isUserVoted")) {
                                                crypto.setVotedAleardy(ob.getBoolean("isUserVoted"));
                                            }
                                            gainersArrayList.add(crypto);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    // Losers are parsed with the same rules as gainers, so a
                                    // malformed loser is skipped without affecting the gainer
                                    // list.
                                    for (int i = 0; i < loserArray.length(); i++) {
                                        try {
                                            JSONObject ob = loserArray.getJSONObject(i);
                                            Crypto crypto = new Crypto();
                                            crypto.setShortName(ob.getString("short_name"));
                                            crypto.setRank(ob.getString("rank"));
                                            crypto.setSymbol(ob.getString("symbol"));
                                            crypto.setIcon(ob.getString("image"));
                                            crypto.setName(ob.getString("name"));
                                            crypto.setSupply(ob.getString("circulatingSupply"));
                                            crypto.setTotalSupply(ob.optString("totalSupply", "null"));
                                            crypto.setMaxSupply(ob.optString("maxSupply", "null"));
                                            crypto.setMarketCapUsd(ob.getString("marketCapUsd"));
                                            crypto.setVolumeUsd24Hr(ob.getString("volumeUsd24Hr"));
                                            crypto.setPriceUsd(ob.getString("priceUsd"));
                                            crypto.setHigh24hUsd(ob.getString("high24hUsd"));
                                            crypto.setLow24hUsd(ob.getString("low24hUsd"));
                                            crypto.setChangePercent24HrUsd(ob.getString("changePercent24HrUsd"));
                                            crypto.setChangePercent1HrUsd(ob.getString("changePercent1HrUsd"));
                                            crypto.setChangePercent7dUsd(ob.getString("changePercent7dUsd"));
                                            crypto.setAth(ob.getString("ath"));
                                            crypto.setAthDate(ob.getString("athDate"));
                                            if (ob.has("users__bookmarks.isBookmarked")) {
                                                if (ob.getInt("users__bookmarks.isBookmarked") == 0) {
                                                    crypto.setIsFavorite(false);
                                                } else {
                                                    crypto.setIsFavorite(true);
                                                }
                                            }

                                            if (ob.has("website")) {
                                                crypto.setWebsite(ob.getString("website"));
                                            }
                                            if (ob.has("twitter")) {
                                                crypto.setTwitter(ob.getString("twitter"));
                                            }
                                            if (ob.has("telegram")) {
                                                crypto.setTelegram(ob.getString("telegram"));
                                            }
                                            if (ob.has("isSelectedForVote")) {
                                                crypto.setPredictable(ob.getBoolean("isSelectedForVote"));
                                            }
                                            if (ob.has("isPredictable")) {
                                                crypto.setTimeToPredict(ob.getBoolean("isPredictable"));
                                            }
                                            if (ob.has("isUserVoted")) {
                                                crypto.setVotedAleardy(ob.getBoolean("isUserVoted"));
                                            }
                                            losersArraylist.add(crypto);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    gainersAdapter = new GainerLoserAdapter(
                                            LandingActivity.this, gainersArrayList, 1);

                                    losersAdapter = new GainerLoserAdapter(
                                            LandingActivity.this, losersArraylist, 0);


                                    // This component is added even when both lists came back
                                    // empty, because this branch has no size check.
                                    gainersLosersComponent = new GainersLosersComponent(LandingActivity.this);
                                    gainersLosersComponent.setOrientation(LinearLayout.HORIZONTAL);
                                    content2.addView(gainersLosersComponent);
                                    gainersLosersComponent.setHighRecyclerView(gainersAdapter);
                                    gainersLosersComponent.setLowRecyclerView(losersAdapter);
                                    // Both buttons show Main's Earn tab. Each button sets its
                                    // flag before the tab changes.
                                    gainersLosersComponent.seeMoreHigh.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Besides the shared navigation call, this button sets
                                            // this class's static isGainers; the other button sets
                                            // MainActivity.isLosers instead.
                                            Log.d("card", "clicked");
                                            isGainers = true;
                                            HomeNavigator.open(LandingActivity.this, "dailyReward");
                                        }
                                    });
                                    gainersLosersComponent.seeMoreLow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d("card", "clicked");

                                            MainActivity.isLosers = true;
                                            HomeNavigator.open(LandingActivity.this, "dailyReward");
                                        }
                                    });

                                }
                                else if(contentType.compareTo("7")==0){
                                    // Type 7: ad slot. The first detail element must supply type,
                                    // mainAdCode and adsenseUnit. The ad source comes from the
                                    // item's "adsSource" when present, otherwise from the stored
                                    // preference.
                                    JSONObject ob = detail.getJSONObject(0);

                                    // The component is added to content2 before any ad is
                                    // requested. setAd itself only makes card_view visible, and it
                                    // does so when an ad loads.
                                    AdMobileComponent adMobileComponent = new AdMobileComponent(LandingActivity.this);
                                    adMobileComponent.setOrientation(LinearLayout.HORIZONTAL);
                                    content2.addView(adMobileComponent);
                                    if (ob.has("adsSource")) {
                                        adMobileComponent.setAd(ob.getInt("type"), ob.getString("mainAdCode"), ob.getString("adsenseUnit"), (ob.getString("adsSource")));
                                    }
                                    else {
                                        adMobileComponent.setAd(ob.getInt("type"), ob.getString("mainAdCode"), ob.getString("adsenseUnit"), (AppController.getInstance().getPrefManger().getAdsSource()));
                                    }


                                }
                                else if(contentType.compareTo("8")==0){
                                    // Type 8: top coins. Only short_name, symbol, image and name
                                    // are read, and the component is added even when no coin
                                    // parsed.
                                    topCoinsArraylist = new ArrayList<>();
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = detail.getJSONObject(i);
                                            Crypto crypto = new Crypto();
                                            crypto.setShortName(ob.getString("short_name"));
                                            crypto.setSymbol(ob.getString("symbol"));
                                            crypto.setIcon(ob.getString("image"));
                                            crypto.setName(ob.getString("name"));
                                            topCoinsArraylist.add(crypto);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    topCoinComponent = new TopCoinComponent(LandingActivity.this,topCoinsArraylist,LandingActivity.this);
                                    topCoinComponent.setOrientation(LinearLayout.HORIZONTAL);
                                    topCoinComponent.setTextContent(contentTitle);
                                    content2.addView(topCoinComponent);
                                }
                                else if(contentType.compareTo("9")==0){
                                    // Type 9: category tiles, parsed leniently. Optional keys fall
                                    // back to "" instead of throwing, so almost any object yields
                                    // a tile. For example, {"id":7} with no "ID" gets the ID "7",
                                    // and an item with neither key gets "".
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            BannerModel bannerModel = new BannerModel();
                                            bannerModel.setId(jsonField(ob, "ID", jsonField(ob, "id", "")));
                                            if (ob.has("title")) {
                                                bannerModel.setTitle(ob.getString("title"));
                                            }
                                            else
                                            {
                                                bannerModel.setTitle("");
                                            }
                                            bannerModel.setSlideImageUrl(ob.optString("slideImageUrl", ""));
                                            bannerModel.setSlideTypeId(jsonField(ob, "slideTypeId", ""));
                                            bannerModel.setInternalId(jsonField(ob, "internalId", ""));
                                            bannerModel.setExternalUrl(ob.optString("externalUrl", ""));
                                            // optString is used even after the has() check, so a
                                            // JSON null is turned into text by optString instead
                                            // of failing the item.
                                            if (ob.has("internalString")) {
                                                bannerModel.setInternalString(ob.optString("internalString", ""));
                                            }
                                            else
                                            {
                                                bannerModel.setInternalString("");
                                            }
                                            imageList.add(bannerModel);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    if (imageList.size() > 0) {
                                        try {
                                            categoryAdapter = new CategoryAdapter(LandingActivity.this, imageList);
                                            // The category component takes the section icon in its
                                            // constructor and the title afterwards, like the grid
                                            // in type 4.
                                            categoryComponent = new CategoryComponent(LandingActivity.this,contentImage);
                                            categoryComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(categoryComponent);
                                            categoryComponent.setRecyclerView(categoryAdapter);
                                            categoryComponent.setTextContent(contentTitle);
                                        }
                                        catch (Exception e){

                                        }
                                    }
                                }
                                else if(contentType.compareTo("10")==0){
                                    // Type 10: a text block built from the first detail element.
                                    // title, subtitle and image are each optional and become "".
                                    // An empty detail array is caught here, so only this section
                                    // is skipped.
                                    try {
                                        JSONObject ob = (JSONObject) detail.get(0);
                                        TextContentComponent textContentComponent2 = new TextContentComponent(LandingActivity.this);
                                        textContentComponent2.setTextContent(ob.has("title") ? ob.getString("title") : "", ob.has("subtitle") ? ob.getString("subtitle") : "", ob.has("image") ? ob.getString("image") : "");
                                        content2.addView(textContentComponent2);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else if(contentType.compareTo("11")==0){
                                    // Type 11: VIP content row. It parses the same keys as type 3,
                                    // plus insertTime, which is stored as the publish date when
                                    // present.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            Content content = new Content();
                                            ArrayList<String> tags = new ArrayList<>();
                                            content.setId(ob.getString("id"));
                                            content.setTitle(ob.getString("title"));
                                            if (ob.has("isVip")) {
                                                content.setVip(ob.getBoolean("isVip"));
                                            }
                                            if (ob.has("isClub")) {
                                                content.setClub(ob.getBoolean("isClub"));
                                            }
                                            if (ob.has("hasVipSubscription")) {
                                                content.setHasVipSubscription(ob.getBoolean("hasVipSubscription"));
                                            }
                                            if (ob.has("tags")) {
                                                for (int j = 0; j < ob.getJSONArray("tags").length(); j++)
                                                {
                                                    tags.add(ob.getJSONArray("tags").getString(j));
                                                }
                                                content.setTags(tags);
                                            }
                                            content.setFeaturedImageUrl(ob.getString("image"));
                                            if (ob.has("level")) {
                                                content.setLevel(ob.getString("level"));
                                            }
                                            if (ob.has("insertTime"))
                                            {
                                                content.setPublishDate(ob.getString("insertTime"));
                                            }
                                            viewContentList.add(content);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    if (viewContentList.size() > 0) {
                                        try {

                                            HorizontalVIPContentAdapter horizontalVIPContentAdapter = new HorizontalVIPContentAdapter(LandingActivity.this,viewContentList);
                                            HorizontalVIPContentComponent horizontalVIPContentComponent = new HorizontalVIPContentComponent(LandingActivity.this,contentId,contentTitle);
                                            horizontalVIPContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(horizontalVIPContentComponent);
                                            horizontalVIPContentComponent.setRecyclerView(horizontalVIPContentAdapter);
                                            horizontalVIPContentComponent.setTextContent(contentTitle,contentImage);
                                        }
                                        catch (Exception e){

                                        }
                                    }
                                }
                                else if(contentType.compareTo("15")==0){
                                    // Type 15: a second banner style. It reads no title, and it
                                    // collects into bannerList2 so that it stays separate from
                                    // type 1.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = detail.getJSONObject(i);
                                            BannerModel bannerModel = new BannerModel();
                                            bannerModel.setId(ob.getString("ID"));
                                            bannerModel.setSlideImageUrl(ob.getString("slideImageUrl"));
                                            bannerModel.setSlideTypeId(ob.getString("slideTypeId"));
                                            bannerModel.setInternalId(ob.getString("internalId"));
                                            bannerModel.setExternalUrl(ob.getString("externalUrl"));
                                            if (ob.has("internalString")) {
                                                bannerModel.setInternalString(ob.getString("internalString"));
                                            }
                                            else
                                            {
                                                bannerModel.setInternalString("");
                                            }
                                            Log.d("banner",ob.getString("slideImageUrl"));
                                            bannerList2.add(bannerModel);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    Log.d("banner size",bannerList2.size()+" - ");
                                    if (bannerList2.size() > 0) {
                                        try {
                                            Banner2Component banner2Component = new Banner2Component(LandingActivity.this);
                                            banner2Component.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(banner2Component);
                                            banner2Component.removeItems();
                                            banner2Component.setSlideshow(bannerList2, LandingActivity.this);
                                        }
                                        catch (Exception e){

                                        }
                                    }
                                }
                                else if(contentType.compareTo("17")==0){
                                    // Type 17: content grid. The item parsing is identical to type
                                    // 3, but the items are shown through GridContentAdapter and
                                    // GridNewContentComponent.
                                    for (int i = 0; i < detail.length(); i++) {
                                        try {
                                            JSONObject ob = (JSONObject) detail.get(i);
                                            Log.d("infooo", ob.toString() + " --");
                                            Content content = new Content();
                                            ArrayList<String> tags = new ArrayList<>();
                                            content.setId(ob.getString("id"));
                                            content.setTitle(ob.getString("title"));
                                            if (ob.has("tags")) {
                                                for (int j = 0; j < ob.getJSONArray("tags").length(); j++)
                                                {
                                                    tags.add(ob.getJSONArray("tags").getString(j));
                                                }
                                                content.setTags(tags);
                                            }
                                            if (ob.has("isVip")) {
                                                content.setVip(ob.getBoolean("isVip"));
                                            }
                                            if (ob.has("isClub")) {
                                                content.setClub(ob.getBoolean("isClub"));
                                            }
                                            if (ob.has("hasVipSubscription")) {
                                                content.setHasVipSubscription(ob.getBoolean("hasVipSubscription"));
                                            }
                                            content.setFeaturedImageUrl(ob.getString("image"));
                                            if (ob.has("level")) {
                                                content.setLevel(ob.getString("level"));
                                            }
                                            viewContentList.add(content);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    if (viewContentList.size() > 0) {
                                        try {

                                            GridContentAdapter gridContentAdapter = new GridContentAdapter(LandingActivity.this,viewContentList);
                                            GridNewContentComponent gridContentComponent = new GridNewContentComponent(LandingActivity.this,contentId,contentTitle);
                                            gridContentComponent.setOrientation(LinearLayout.HORIZONTAL);
                                            content2.addView(gridContentComponent);
                                            gridContentComponent.setRecyclerView(gridContentAdapter);
                                            gridContentComponent.setTextContent(contentTitle,contentImage);
                                        }
                                        catch (Exception e){

                                        }
                                    }
                                }

                            }

                            // detail here is whatever the last section assigned, so the logged
                            // length is that of the final element's array, or 0 when detail was
                            // never set.
                            Log.d("detail name", (detail != null ? detail.length() : 0) + " -- ");
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught. The parse is abandoned, and sections added
                        // so far remain on screen.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure content2 is left as it was, so a failed refresh keeps the
                    // previous sections under the offline panel.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.", "Could not connect."));
                }
            }){
                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built each time the request is sent. Logged-in users send their user token
                    // and others send the general token, both as a Bearer value, and the current
                    // app language is sent under the key "local".
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                    {
                        headers.put("Authorization", "Bearer "+ AppController.getInstance().getPrefManger().getUserToken());
                    }
                    else
                    {
                        headers.put("Authorization", "Bearer "+ AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);

        } else {
            // Offline path: the spinner is hidden and the offline panel shown. No request is
            // queued, so content2 keeps whatever it held before.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            // Internet connection is not present
            // Ask user to connect to Internet
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Online, it reloads through getData(true), whose response or error callback stops the refresh
     * indicator. Offline, it shows a toast and stops the indicator at once, because no callback
     * will run.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {

            getData(true);

        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Container for one ad slot inside a type 7 section. It is an inner class, so each instance
     * keeps a reference to the enclosing activity. mAdView and mAdViewLarge stay accessible to
     * onDestroy, which destroys them.
     */
    public class AdMobileComponent extends LinearLayout {
        private Activity context;
        private Location location;
        private LinearLayout addAd;
        private LinearLayout addAd2;
        private AdView mAdView,mAdViewLarge;
        CardView card_view;
        /**
         * The layout-inflation constructor does not inflate component_adimage and does not set
         * context, so addAd, addAd2 and card_view stay null on instances built this way.
         */
        public AdMobileComponent(Context context, AttributeSet attrs){
            super(context, attrs);
        }
        /**
         * The constructor used by getData. It keeps the activity for ad requests, inflates the
         * layout into this view and then looks up the child views.
         */
        public AdMobileComponent(Activity context){
            super(context);
            this.context = context;
            LayoutInflater.from(context).inflate(R.layout.component_adimage, this,true);
            setupViewItems();
        }
        /**
         * The card colour follows the dark-mode preference: colorPrimary in dark mode and white
         * otherwise. It is read once, when the component is built.
         */
        private void setupViewItems() {
            addAd = findViewById(R.id.addAd);
            addAd2 = findViewById(R.id.addAd2);
            card_view = findViewById(R.id.card_view);
            if (AppController.getInstance().getPrefManger().getIsDarkMode())
            {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                card_view.setCardBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        /**
         * Loads one banner into addAd. A non-blank source is first normalised by
         * AdsCompatHelper.resolveAdsSource. "tapsell" is handled separately and returns early.
         * Otherwise "admob" and "adColony" each pick a size from type 1, 2 or 3, and any other
         * source or type adds nothing. A null source skips normalisation and then fails the string
         * compare inside the try, so no ad is shown.
         */
        public void setAd(int type,String mainAdCode,String adsensUnit,String adSource){
            if (adSource != null && !adSource.trim().isEmpty()) {
                adSource = AdsCompatHelper.resolveAdsSource(adSource);
            }
            // The Runnable passed to TapsellAds only makes card_view visible; when it runs is up
            // to TapsellAds.
            if ("tapsell".equals(adSource)) {
                TapsellAds.showBanner(context, TapsellAds.bannerZone(), addAd, type, new Runnable() {
                    @Override
                    public void run() {
                        if (card_view != null) card_view.setVisibility(View.VISIBLE);
                    }
                });
                return;
            }
            Log.d("adinfos",type+" - "+mainAdCode+" - "+adsensUnit);
            try {
                if (adSource.compareTo("admob")==0){
                    if(type==1){
                        // Type 1 keeps the view in mAdView. The banner size is computed by
                        // AdsCompatHelper from addAd, and the request carries no extra targeting.
                        mAdView = new AdView(context);
                        mAdView.setAdUnitId(adsensUnit);
                        mAdView.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);

                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Log.d("ad","added");
                                try {
                                    // The ad view is removed before it is added, so a second
                                    // onAdLoaded on the same view does not add a view that already
                                    // has a parent, which Android rejects with an exception.
                                    addAd.removeView(mAdView);
                                    addAd.addView(mAdView);
                                    card_view.setVisibility(View.VISIBLE);
                                }
                                catch (Exception ex){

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
                    else if(type==2){
                        // Type 2 uses the same adaptive size as type 1 but keeps the view in
                        // mAdViewLarge, which onDestroy releases separately.
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(adsensUnit);
                        mAdViewLarge.setAdSize(AdsCompatHelper.getAdaptiveBannerAdSize(context, addAd));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Log.d("ad","added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }
                                catch (Exception ex){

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
                    else if(type==3){
                        mAdViewLarge = new AdView(context);
                        mAdViewLarge.setAdUnitId(adsensUnit);
                        // Type 3 uses the fixed medium rectangle size (300 by 250 dp) instead of
                        // an adaptive size, and shares the mAdViewLarge field with type 2.
                        mAdViewLarge.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdViewLarge.loadAd(adRequest);

                        mAdViewLarge.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Log.d("ad","added");
                                try {
                                    addAd.removeView(mAdViewLarge);
                                    addAd.addView(mAdViewLarge);
                                    card_view.setVisibility(View.VISIBLE);
                                }
                                catch (Exception ex){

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
                }
                else if (adSource.compareTo("adColony")==0){
                    // When an ad is filled, it is added to addAd and the card is shown. When no ad
                    // is filled, only the zone id is logged, so the card's visibility is left as
                    // it was. The other callbacks just call the superclass.
                    AdColonyAdViewListener listener = new AdColonyAdViewListener(){
                        @Override
                        public void onRequestFilled(AdColonyAdView ad) {
                            Log.d("adColony","ad loaded");
                            addAd.addView(ad);
                            card_view.setVisibility(View.VISIBLE);
                            // ad successfully loaded.
                        }

                        @Override
                        public void onOpened(AdColonyAdView ad) {
                            super.onOpened(ad);
                        }

                        @Override
                        public void onClosed(AdColonyAdView ad) {
                            super.onClosed(ad);
                        }

                        @Override
                        public void onLeftApplication(AdColonyAdView ad) {
                            super.onLeftApplication(ad);
                        }

                        @Override
                        public void onClicked(AdColonyAdView ad) {
                            super.onClicked(ad);
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            super.onRequestNotFilled(zone);
                            Log.d("adColony",zone.getZoneID()+" no");
                        }
                    };
                    // All three sizes request from the same zone id stored in preferences; type
                    // picks BANNER, LEADERBOARD or MEDIUM_RECTANGLE.
                    if(type==1){
                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.BANNER);

                    }
                    else if(type==2){
                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.LEADERBOARD);

                    }
                    else if(type==3){
                        AdColony.requestAdView(AppController.getInstance().getPrefManger().getAdcolonyBanner(), listener, AdColonyAdSize.MEDIUM_RECTANGLE);

                    }
                }
            }
            catch (Exception ex){

            }

        }

        /**
         * Converts density-independent units to pixels with rounding. For example, 50 dp at
         * density 2.625 gives 131.25, which rounds to 131 pixels.
         */
        private int toPixelUnits(int dipUnits) {
            return (int) Math.round(dipUnits *
                    getResources().getDisplayMetrics().density);
        }

    }

    /**
     * Declares the same four banner callbacks as the Unity BannerView listener, each taking the
     * banner view and, for failures, its error info.
     */
    public interface IListener
    {
        void onBannerLoaded (BannerView bannerAdView);
        void onBannerFailedToLoad (BannerView bannerAdView, BannerErrorInfo errorInfo);
        void onBannerClick (BannerView bannerAdView);
        void onBannerLeftApplication (BannerView bannerView);
    }

    /**
     * Ties a CardView's visibility to a Unity banner: the card is shown on load and hidden on
     * failure, with the error message logged. Shown, click and leave-application events do
     * nothing.
     */
    private class UnityBannerListener implements BannerView.IListener {
        CardView cardView;
        public UnityBannerListener(CardView imageView) {
            cardView = imageView;
        }
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            cardView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onBannerShown(BannerView bannerAdView) {}
        @Override
        public void onBannerClick(BannerView bannerAdView) {}
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            Log.d("SupportTest", "Banner Error " + errorInfo.errorMessage);
            cardView.setVisibility(View.GONE);
        }
        @Override
        public void onBannerLeftApplication(BannerView bannerAdView) {}
    }

    /**
     * Reads a key as text with one fallback for every missing case. The fallback is returned when
     * obj is null, the key is absent, the value is JSON null, or its text is "null". For example,
     * {"ID":12} gives "12", {"ID":true} gives "true", and {"ID":"null"} gives the fallback.
     */
    private static String jsonField(JSONObject obj, String key, String fallback) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) return fallback;
        Object value = obj.opt(key);
        if (value == null) return fallback;
        String text = String.valueOf(value);
        return "null".equals(text) ? fallback : text;
    }

}
