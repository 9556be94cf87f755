/*
 * Builds a VIP home screen whose rows are described entirely by the server, one section per entry
 * in the response's "content" array. onCreateView inflates a layout chosen by app language and
 * applies theme colours. It then wires the retry button and pull-to-refresh, and starts getData.
 * getData sends one Volley GET carrying the installed version code, a bearer token and the app
 * language, then walks the sections in order. Each section's items become BannerModel or Content
 * lists that feed a component appended to content2. Network failures and the offline case show the
 * nonet panel instead, and the static refreshData flag lets a later onResume trigger one more full
 * reload.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.model.Friend;
import app.prinenix.view.adapter.CategoryAdapter;
import app.prinenix.view.adapter.GridAdapter;
import app.prinenix.view.adapter.GridContentAdapter;
import app.prinenix.view.adapter.HorizontalPackageAdapter;
import app.prinenix.view.adapter.HorizontalVIPContentAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;
import app.prinenix.view.adapter.WideSliderAdapter;
import app.prinenix.view.component.Banner2Component;
import app.prinenix.view.component.BannerComponent;
import app.prinenix.view.component.CategoryComponent;
import app.prinenix.view.component.CountdownComponent;
import app.prinenix.view.component.GridNewContentComponent;
import app.prinenix.view.component.GridViewComponent;
import app.prinenix.view.component.HorizontalPackageComponent;
import app.prinenix.view.component.HorizontalVIPContentComponent;
import app.prinenix.view.component.RecyclerImageComponent;
import app.prinenix.view.component.TextContent2Component;
import app.prinenix.view.component.TextContentComponent;
import app.prinenix.view.component.TopInfoComponent;
import app.prinenix.view.component.WideSliderComponent;

import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.takusemba.spotlight.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also its own pull-to-refresh listener, so a swipe on swipeRefreshLayout reaches
 * onRefresh and re-runs the same getData path used when the view is first created.
 */
public class VipFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = VipFragment.class.getSimpleName();
    public static boolean isSearchOpen;
    /**
     * Static flag shared by every instance; the next onResume of an instance clears it and reloads
     * the page once.
     */
    public static boolean refreshData;
    public static File file;
    /**
     * Starts at 1 and, within this class, is only read by the lifecycle log lines.
     */
    public int currentPage = 1;
    /**
     * Rebuilt on every getData call by appending "vip-page?versionCode=" and the installed version
     * code to ServerUrls.URL, so a build with code 42 requests ".../vip-page?versionCode=42".
     */
    String viewurl;
    RelativeLayout content;
    TopInfoComponent topInfoComponent;
    TextView noNetTxt;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    Button retry;
    private LinearLayout nonet;
    /**
     * content2 receives one component per rendered section, in the order the server lists them,
     * and is emptied at the start of a reloading response.
     */
    LinearLayout content2,dastebandilayout;
    ImageLoader imageLoader;
    BannerComponent bannerComponent;
    Banner2Component banner2Component;
    RecyclerImageComponent recyclerBigImageComponent;
    NestedScrollView nest_scrollview;
    Button downloads;
    private TextWatcher mTextEditorWatcher;
    ArrayList<String> infoList;
    ImageView searchImg;
    ProgressBar smallprogress;
    LottieAnimationView progressBar;
    RelativeLayout viewlayout, mainLayout;
    CardView carddict, cardleitner;
    private String androidId;
    private String contentTitle;
    private String contentImage = "";
    boolean isOnTextChanged = false;
    private String firstletter = "";
    /**
     * Per-section buffers that the parse loop replaces with new lists for every section, so each
     * adapter keeps the list it was built with rather than one shared and refilled list.
     */
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    private ArrayList<BannerModel> bannerList2;
    private ArrayList<Content> viewContentList;
    private ArrayList<Friend> leagueList;
    private HorizontalVIPContentComponent horizontalVIPContentComponent;
    private HorizontalVIPContentAdapter horizontalVIPContentAdapter;
    private GridViewComponent gridViewComponent;
    private GridAdapter gridAdapter;
    private RecyclerImageAdapter recyclerImageAdapter;
    private CategoryComponent categoryComponent;
    private CountdownComponent countdownComponent;
    private HorizontalPackageComponent horizontalPackageComponent;
    private HorizontalPackageAdapter horizontalPackageAdapter;
    private CategoryAdapter categoryAdapter;
    private WideSliderComponent wideSliderComponent;
    private WideSliderAdapter wideSliderAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * obj and detail hold the section currently being parsed and are overwritten on each loop
     * pass; after the loop, detail still refers to the last section that had a "detail" key.
     */
    private JSONObject obj;
    private JSONArray detail;
    private ArrayList<Target> targets;
    private AdColonyAdView adView;
    private AdColonyAdOptions adOptions;
    private AdColonyAdViewListener listener;
    private Timer timer, timer2;
    private String olduser;
    /**
     * Set back to zero on each pull-to-refresh that finds a connection.
     */
    private int errorCount=0;
    /**
     * Static, filled from the package info in onCreateView and sent as the versionCode query
     * parameter of every page request.
     */
    private static int versioncode;
    private String regId;

    private String contentId;
    private String contentType;
    private String version;
    /**
     * Read once at view creation; the request headers read the login flag again on their own when
     * the request is sent.
     */
    private boolean isLogin;


    public VipFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // Exact match on "fa" picks the Persian layout, and any other language gets the English
        // one. Both layouts must contain every id looked up below, because the views found here
        // are used directly by the click, refresh and response code.
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0)
            rootView = inflater.inflate(R.layout.fragment_vip_home, container, false);
        else {
            rootView = inflater.inflate(R.layout.fragment_home_en, container, false);

        }
        // Checked before each page request and on pull-to-refresh, to decide between sending a
        // request and showing the offline state.
        cd = new ConnectionDetector(getActivity().getApplicationContext());

        isLogin = AppController.getInstance().getPrefManger().getLogin();


        // The ANDROID_ID lookup sits in a try so that any failure leaves androidId null and the
        // rest of the screen setup continues.
        try {
            androidId = android.provider.Settings.Secure.getString(getActivity().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }catch (Exception e){

        }

        content2 = rootView.findViewById(R.id.content2);

        progressBar = rootView.findViewById(R.id.progressBar);
        smallprogress = rootView.findViewById(R.id.smallprogress);
        nest_scrollview = rootView.findViewById(R.id.nest_scrollview);
        nonet = rootView.findViewById(R.id.nonet);

        noNetTxt = rootView.findViewById(R.id.nonettext);
        retry = rootView.findViewById(R.id.retry);

        mainLayout = rootView.findViewById(R.id.main_layout);

        Typeface fonts = Typeface.createFromAsset(getActivity().getAssets(), "fonts/isans_bold.ttf");

        // Dark mode gives a solid darkest-gray background with white no-network text; otherwise a
        // light gradient drawable with gray text is used.
        if(AppController.getInstance().getPrefManger().getIsDarkMode()) {
            mainLayout.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            mainLayout.setBackgroundResource(R.drawable.card_gradient_light);
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Package info supplies versionCode, which is stored in the static field and then sent
        // with every page request.
        PackageInfo pinfo = null;
        try {
            pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pinfo.versionName;
        versioncode = pinfo.versionCode;
        // Retry hides the no-network panel, shows the loading animation and performs a full
        // reload, the same as the first load.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("retry", "clicked");
                progressBar.setVisibility(View.VISIBLE);
                nonet.setVisibility(View.GONE);
                getData(true);
            }
        });

        // Assigned before the first getData so the response and error callbacks, which call
        // setRefreshing on it, always find it set.
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Initial load; the rest of the screen appears only once the response arrives
        // asynchronously.
        getData(true);
        return rootView;
    }

    /**
     * Loads the VIP page and renders it: it builds the URL, checks connectivity, then either
     * queues a GET request whose callbacks fill content2 or shows the offline panel at once.
     */
    private void getData(Boolean reloadData) {

        // True shows the loading animation and, on a successful response, clears the old sections
        // first; every call in this class passes true.
        if (reloadData) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        viewContentList = new ArrayList<>();
        leagueList = new ArrayList<>();
        viewurl = ServerUrls.URL + "vip-page?versionCode="+versioncode;
        Log.d("viewurl", viewurl);
        // When there is no connection, no request is queued at all and the else branch at the end
        // shows the offline state.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest jsonarrayChallenge = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(final JSONObject response) {
                    // The whole handler sits in one try, so a malformed response is only logged
                    // and whatever sections were added before the failure stay on screen.
                    try {
                        Log.d("see response", response.toString() + " -- " + response.length());
                        // Loading indicators are cleared before any parsing, so the animation and
                        // the swipe spinner stop even if parsing throws later.
                        progressBar.setVisibility(View.GONE);
                        content2.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);

                        nonet.setVisibility(View.GONE);
                        // getJSONArray throws when "content" is missing or is not an array; the
                        // outer catch then leaves content2 unchanged apart from being made
                        // visible.
                        JSONArray info = response.getJSONArray("content");

                        if (info.toString().compareTo("0") == 0) {
                            viewlayout.setVisibility(View.GONE);
                            Log.d("Nothing", "noth");
                        } else if (response.getString("status").compareTo("200") == 0) {
                            // Only the removeAllViews call depends on reloadData; the loop below
                            // runs in both cases, so with false the new sections would be appended
                            // after the old ones.
                            if(reloadData)
                                content2.removeAllViews();
                                // each section's "type" selects the component that renders it
                                for (int i = 0; i < info.length(); i++) {
                                    // All buffers are new for each section, so items from one
                                    // section never leak into the next section's component.
                                    bannerList = new ArrayList<>();
                                    bannerList2 = new ArrayList<>();
                                    infoList = new ArrayList<>();
                                    imageList = new ArrayList<BannerModel>();
                                    // Reset per section so an icon from an earlier section is not
                                    // reused by a section without "icon"; contentId gets "" for
                                    // the same reason.
                                    contentImage = "";
                                    viewContentList = new ArrayList<Content>();
                                    obj = info.getJSONObject(i);
                                    // "name" and "type" are required: a missing one throws out of
                                    // the loop to the outer catch. If the third section lacks
                                    // "type", the first two stay visible and every later section
                                    // is dropped.
                                    contentTitle = obj.getString("name");
                                    if (obj.has("icon"))
                                        contentImage = obj.getString("icon");
                                    if (obj.has("id"))
                                        contentId = obj.getString("id");
                                    else
                                        contentId = "";
                                    contentType = obj.getString("type");
                                    // A section without a "detail" array adds no view, whatever
                                    // its type.
                                    if (obj.has("detail")) {
                                        detail = obj.getJSONArray("detail");
                                        // Type "2": slide banners. "ID", "slideImageUrl",
                                        // "slideTypeId", "internalId" and "externalUrl" are
                                        // required per item.
                                        if (contentType.compareTo("2") == 0) {
                                            for (int j = 0; j < detail.length(); j++) {
                                                // Per-item try: an item missing a required key is
                                                // logged and skipped alone. Three items where the
                                                // second lacks "externalUrl" give a two-item slider.
                                                try {
                                                    JSONObject jsonObject = (JSONObject) detail.get(j);
                                                    BannerModel banner3 = new BannerModel();
                                                    banner3.setId(jsonObject.getString("ID"));
                                                    banner3.setSlideImageUrl(jsonObject.getString("slideImageUrl"));
                                                    banner3.setSlideTypeId(jsonObject.getString("slideTypeId"));
                                                    banner3.setInternalId(jsonObject.getString("internalId"));
                                                    banner3.setExternalUrl(jsonObject.getString("externalUrl"));
                                                    // internalString is optional and defaults to an
                                                    // empty string, so the banner never holds a stale
                                                    // value from elsewhere.
                                                    if (jsonObject.has("internalString"))
                                                        banner3.setInternalString(jsonObject.getString("internalString"));
                                                    else
                                                        banner3.setInternalString("");
                                                    imageList.add(banner3);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // No component is added when every item failed or
                                            // detail was empty, so no empty row appears.
                                            if (imageList.size() > 0) {
                                                try {

                                                    // Any exception while building or filling the
                                                    // component skips only this section; the loop
                                                    // continues with the next one.
                                                    wideSliderAdapter = new WideSliderAdapter(getActivity(), imageList);

                                                    wideSliderComponent = new WideSliderComponent(getActivity());
                                                    wideSliderComponent.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(wideSliderComponent);
                                                    wideSliderComponent.setRecyclerView(wideSliderAdapter);
                                                    wideSliderComponent.setTextContent(contentTitle, contentImage);
                                                } catch (Exception e) {
                                                }
                                            }

                                        } else if (contentType.compareTo("3") == 0) {

                                            // Type "3": content items. "id", "title" and "image"
                                            // are required; tags, the three flags, level and
                                            // insertTime are optional and stay unset when absent.
                                            for (int j = 0; j < detail.length(); j++) {
                                                try {
                                                    JSONObject jsonObject = (JSONObject) detail.get(j);
                                                    Content content = new Content();
                                                    ArrayList<String> tags = new ArrayList<>();
                                                    content.setId(jsonObject.getString("id"));
                                                    content.setTitle(jsonObject.getString("title"));
                                                    if(jsonObject.has("tags")) {
                                                        // The tags array is looked up again on each pass,
                                                        // and each element is read as a string into a list
                                                        // that belongs to this item alone.
                                                        for (int k = 0; k < jsonObject.getJSONArray("tags").length(); k++)
                                                            tags.add(jsonObject.getJSONArray("tags").getString(k));
                                                        content.setTags(tags);
                                                    }
                                                    if (jsonObject.has("isVip"))
                                                        content.setVip(jsonObject.getBoolean("isVip"));
                                                    if (jsonObject.has("isClub"))
                                                        content.setClub(jsonObject.getBoolean("isClub"));
                                                    if (jsonObject.has("hasVipSubscription"))
                                                        content.setHasVipSubscription(jsonObject.getBoolean("hasVipSubscription"));
                                                    content.setFeaturedImageUrl(jsonObject.getString("image"));
                                                    if (jsonObject.has("level"))
                                                        content.setLevel(jsonObject.getString("level"));
                                                    if (jsonObject.has("insertTime"))
                                                        content.setPublishDate(jsonObject.getString("insertTime"));
                                                    viewContentList.add(content);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (viewContentList.size() > 0) {
                                                try {

                                                    horizontalVIPContentAdapter = new HorizontalVIPContentAdapter(getActivity(), viewContentList);
                                                    // The section id and title go to the component's
                                                    // constructor, and the title and icon are set again
                                                    // through setTextContent after the adapter is
                                                    // attached.
                                                    horizontalVIPContentComponent = new HorizontalVIPContentComponent(getActivity(), contentId, contentTitle);
                                                    horizontalVIPContentComponent.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(horizontalVIPContentComponent);
                                                    horizontalVIPContentComponent.setRecyclerView(horizontalVIPContentAdapter);
                                                    horizontalVIPContentComponent.setTextContent(contentTitle, contentImage);

                                                } catch (Exception e) {
                                                }
                                            }

                                        }  else if (contentType.compareTo("4") == 0) {

                                            // Type "4": same banner fields as type "2", plus a
                                            // required "title", rendered through GridAdapter in a
                                            // GridViewComponent built with the section icon.
                                            for (int j = 0; j < detail.length(); j++) {
                                                try {
                                                    JSONObject jsonObject = (JSONObject) detail.get(j);
                                                    BannerModel banner3 = new BannerModel();
                                                    banner3.setId(jsonObject.getString("ID"));
                                                    banner3.setTitle(jsonObject.getString("title"));
                                                    banner3.setSlideImageUrl(jsonObject.getString("slideImageUrl"));
                                                    banner3.setSlideTypeId(jsonObject.getString("slideTypeId"));
                                                    banner3.setInternalId(jsonObject.getString("internalId"));
                                                    banner3.setExternalUrl(jsonObject.getString("externalUrl"));
                                                    if (jsonObject.has("internalString"))
                                                        banner3.setInternalString(jsonObject.getString("internalString"));
                                                    else
                                                        banner3.setInternalString("");
                                                    imageList.add(banner3);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (imageList.size() > 0) {
                                                try {

                                                    gridAdapter = new GridAdapter(getActivity(), imageList,2);
                                                    gridViewComponent = new GridViewComponent(getActivity(), contentImage);
                                                    gridViewComponent.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(gridViewComponent);
                                                    gridViewComponent.setRecyclerView(gridAdapter);
                                                    gridViewComponent.setTextContent(contentTitle);
                                                    gridViewComponent.setTextVisibilty(false);


                                                } catch (Exception e) {

                                                }
                                            }


                                        } else if (contentType.compareTo("5") == 0) {

                                            // Type "5": same item fields as type "3", except that
                                            // "insertTime" is not read, so these items never get a
                                            // publish date.
                                            for (int j = 0; j < detail.length(); j++) {
                                                try {
                                                    JSONObject jsonObject = (JSONObject) detail.get(j);
                                                    Content content = new Content();
                                                    ArrayList<String> tags = new ArrayList<>();
                                                    content.setId(jsonObject.getString("id"));
                                                    content.setTitle(jsonObject.getString("title"));
                                                    if(jsonObject.has("isVip"))
                                                        content.setVip(jsonObject.getBoolean("isVip"));
                                                    if(jsonObject.has("isClub"))
                                                        content.setClub(jsonObject.getBoolean("isClub"));
                                                    if(jsonObject.has("hasVipSubscription"))
                                                        content.setHasVipSubscription(jsonObject.getBoolean("hasVipSubscription"));

                                                    if(jsonObject.has("tags")) {
                                                        for (int k = 0; k < jsonObject.getJSONArray("tags").length(); k++)
                                                            tags.add(jsonObject.getJSONArray("tags").getString(k));
                                                        content.setTags(tags);
                                                    }
                                                    content.setFeaturedImageUrl(jsonObject.getString("image"));
                                                    if(jsonObject.has("level"))
                                                        content.setLevel(jsonObject.getString("level"));

                                                    viewContentList.add(content);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (viewContentList.size() > 0) {
                                                try {

                                                    recyclerImageAdapter = new RecyclerImageAdapter(getActivity(), viewContentList,true);
                                                    // Built with the section id and title, then attached
                                                    // to content2 before its adapter and heading are
                                                    // set, as with the other list sections.
                                                    recyclerBigImageComponent = new RecyclerImageComponent(getActivity(), contentId,contentTitle);
                                                    recyclerBigImageComponent.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(recyclerBigImageComponent);
                                                    recyclerBigImageComponent.setRecyclerView(recyclerImageAdapter);
                                                    recyclerBigImageComponent.setTextContent(contentTitle, contentImage);

                                                } catch (Exception e) {

                                                }
                                            }


                                        }  else if (contentType.compareTo("9") == 0) {

                                            // Type "9": category banners; unlike type "4", "title"
                                            // is optional here, so an item without it is still
                                            // kept.
                                            for (int j = 0; j < detail.length(); j++) {
                                                try {
                                                    JSONObject jsonObject = (JSONObject) detail.get(j);
                                                    BannerModel banner3 = new BannerModel();
                                                    banner3.setId(jsonObject.getString("ID"));
                                                    if (jsonObject.has("title"))
                                                        banner3.setTitle(jsonObject.getString("title"));
                                                    banner3.setSlideImageUrl(jsonObject.getString("slideImageUrl"));
                                                    banner3.setSlideTypeId(jsonObject.getString("slideTypeId"));
                                                    banner3.setInternalId(jsonObject.getString("internalId"));
                                                    banner3.setExternalUrl(jsonObject.getString("externalUrl"));
                                                    if (jsonObject.has("internalString"))
                                                        banner3.setInternalString(jsonObject.getString("internalString"));
                                                    else
                                                        banner3.setInternalString("");
                                                    imageList.add(banner3);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (imageList.size() > 0) {
                                                try {

                                                    categoryAdapter = new CategoryAdapter(getActivity(),imageList);
                                                    categoryComponent = new CategoryComponent(getActivity(), contentImage);
                                                    categoryComponent.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(categoryComponent);
                                                    categoryComponent.setRecyclerView(categoryAdapter);
                                                    categoryComponent.setTextContent(contentTitle);


                                                } catch (Exception e) {

                                                }
                                            }

                                        } else if (contentType.compareTo("10") == 0) {
                                            // Type "10": only detail[0] is used. An empty detail
                                            // array makes get(0) throw JSONException, which skips
                                            // just this section; missing title, subtitle or image
                                            // become "".
                                            try {
                                                JSONObject jsonObject = (JSONObject) detail.get(0);

                                                TextContentComponent textContentComponent = new TextContentComponent(getActivity());
                                                textContentComponent.setTextContent(
                                                        jsonObject.has("title") ? jsonObject.getString("title") : "",
                                                        jsonObject.has("subtitle") ? jsonObject.getString("subtitle") : "",
                                                        jsonObject.has("image") ? jsonObject.getString("image") : "");

                                                content2.addView(textContentComponent);


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else if (contentType.compareTo("15") == 0) {

                                            // Type "15": banners collected into bannerList2 for
                                            // Banner2Component. getJSONObject throws JSONException
                                            // for a non-object element, which the per-item catch
                                            // handles by dropping that element.
                                            for (int j = 0; j < detail.length(); j++) {
                                                try {
                                                    JSONObject jsonObject = detail.getJSONObject(j);
                                                    BannerModel banner3 = new BannerModel();
                                                    banner3.setId(jsonObject.getString("ID"));
                                                    banner3.setSlideImageUrl(jsonObject.getString("slideImageUrl"));
                                                    banner3.setSlideTypeId(jsonObject.getString("slideTypeId"));
                                                    banner3.setInternalId(jsonObject.getString("internalId"));
                                                    banner3.setExternalUrl(jsonObject.getString("externalUrl"));
                                                    if (jsonObject.has("internalString"))
                                                        banner3.setInternalString(jsonObject.getString("internalString"));
                                                    else
                                                        banner3.setInternalString("");
                                                    Log.d("banner", jsonObject.getString("slideImageUrl"));
                                                    bannerList2.add(banner3);


                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            Log.d("banner size", bannerList2.size() + " - ");
                                            if (bannerList2.size() > 0) {
                                                try {


                                                    banner2Component = new Banner2Component(getActivity());
                                                    banner2Component.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(banner2Component);
                                                    // The slideshow is filled with setSlideshow after
                                                    // removeItems, right after the component is added to
                                                    // content2.
                                                    banner2Component.removeItems();
                                                    banner2Component.setSlideshow(bannerList2, getActivity());
                                                } catch (Exception e) {

                                                }
                                            }


                                        } else if (contentType.compareTo("16") == 0) {
                                            // Type "16": a single promotional text built from
                                            // detail[0], with an optional "newsId" that defaults
                                            // to "".
                                            try {
                                                JSONObject jsonObject = (JSONObject) detail.get(0);

                                                // Shown only to users who are not club members.
                                                // Membership is read while parsing, so a change is
                                                // seen only on the next reload.
                                                if(!AppController.getInstance().getPrefManger().getClubMember()) {
                                                    TextContent2Component textContentComponent = new TextContent2Component(getActivity(), getActivity());
                                                    textContentComponent.setTextContent(
                                                            jsonObject.has("title") ? jsonObject.getString("title") : "",
                                                            jsonObject.has("subtitle") ? jsonObject.getString("subtitle") : "",
                                                            jsonObject.has("image") ? jsonObject.getString("image") : "",
                                                            jsonObject.has("newsId") ? jsonObject.getString("newsId") : "");
                                                    content2.addView(textContentComponent);
                                                }


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }  else if (contentType.compareTo("17") == 0) {

                                            // Type "17": same item fields as type "3", including
                                            // the optional "insertTime", rendered as a grid of new
                                            // content.
                                            for (int j = 0; j < detail.length(); j++) {
                                                try {
                                                    JSONObject jsonObject = (JSONObject) detail.get(j);
                                                    Log.d("infooo", jsonObject.toString() + " --");

                                                    Content content = new Content();
                                                    ArrayList<String> tags = new ArrayList<>();
                                                    content.setId(jsonObject.getString("id"));
                                                    content.setTitle(jsonObject.getString("title"));

                                                    if (jsonObject.has("tags")) {
                                                        for (int k = 0; k < jsonObject.getJSONArray("tags").length(); k++)
                                                            tags.add(jsonObject.getJSONArray("tags").getString(k));
                                                        content.setTags(tags);
                                                    }
                                                    if (jsonObject.has("isVip"))
                                                        content.setVip(jsonObject.getBoolean("isVip"));
                                                    if (jsonObject.has("isClub"))
                                                        content.setClub(jsonObject.getBoolean("isClub"));
                                                    if (jsonObject.has("hasVipSubscription"))
                                                        content.setHasVipSubscription(jsonObject.getBoolean("hasVipSubscription"));
                                                    content.setFeaturedImageUrl(jsonObject.getString("image"));
                                                    if (jsonObject.has("level"))
                                                        content.setLevel(jsonObject.getString("level"));

                                                    viewContentList.add(content);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (viewContentList.size() > 0) {
                                                try {

                                                    // Adapter and component are locals here rather than
                                                    // fields, so nothing outside this iteration refers
                                                    // to them later.
                                                    GridContentAdapter gridContentAdapter = new GridContentAdapter(getActivity(), viewContentList);
                                                    GridNewContentComponent gridNewContentComponent = new GridNewContentComponent(getActivity(), contentId, contentTitle);
                                                    gridNewContentComponent.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    content2.addView(gridNewContentComponent);
                                                    gridNewContentComponent.setRecyclerView(gridContentAdapter);
                                                    gridNewContentComponent.setTextContent(contentTitle, contentImage);

                                                } catch (Exception e) {
                                                }
                                            }

                                        }

                                    }

                                }
                            // Runs after the loop only on status "200", and logs the length of the
                            // last "detail" array parsed.
                            Log.d("detail name", detail.length() + " -- ");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Volley calls this once its retries are used up. It stops both progress
                // indicators and shows the no-network panel with the connection message, while any
                // sections already in content2 stay.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    swipeRefreshLayout.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(R.string.noconnection);
                }
            }) {
                // Volley asks for headers when it sends the request, so the login state and token
                // are read at that moment rather than when getData ran.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    // A logged-in user sends their own token; otherwise the stored general token
                    // is sent, always in "Bearer <token>" form.
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    // The "local" header carries the same language code that chose the layout, for
                    // example "fa".
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;

                }
            };
            // 5000 ms first timeout, Volley's default retry count and a 2.0 backoff: with one
            // retry the second attempt waits 5000 + 5000 × 2 = 15000 ms before the error listener
            // runs.
            jsonarrayChallenge.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    2.0f));

            // Queued on the application-wide queue; Volley delivers both listeners on the main
            // thread, which is why they can touch views directly.
            AppController.getInstance().addToRequestQueue(jsonarrayChallenge);

        } else {
            // Offline: no request is made, the panel and a short toast tell the user, and the
            // swipe spinner is left for onRefresh to stop.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    /**
     * Callback contract carrying the view that was clicked or long-clicked together with its
     * position.
     */
    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }


    /**
     * Pull-to-refresh handler: with a connection it clears errorCount and does a full reload;
     * otherwise it only informs the user.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            errorCount = 0;
            getData(true);
        }
        else{
            // getData is not called in this branch, so the spinner has to be stopped here or it
            // would keep turning.
            Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.nonet),Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ONd RESUME" + currentPage);
        // The static flag is cleared before reloading, so one set causes exactly one reload;
        // because it is shared, whichever instance resumes first takes it.
        if (refreshData) {
            refreshData = false;
            getData(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "ONd Pause" + currentPage);

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "ONd start" + currentPage);
    }

    /**
     * Replaces every null value in the given map with an empty string and returns the same map
     * object, so {"a": null, "b": "x"} becomes {"a": "", "b": "x"}.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                // put on a key that already exists only swaps its value, so the entry set being
                // walked keeps the same keys during the loop.
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


}
