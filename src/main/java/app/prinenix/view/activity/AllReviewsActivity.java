/*
 * Shows a paged list of reviews, filtered either by a tag or by one content id, both read from the
 * launching intent. onCreate reads the extras, sets up the toolbar, views and theme colours, then
 * asks for page 1 through getData. getData builds the URL from currentPage, sends a GET through
 * the AppController Volley queue and turns each JSON item into a Review. Page 1 creates the
 * adapter and layout manager, and later pages, asked for by the scroll listener, are appended to
 * the same list. currentPage, loadingMore and lastpage are shared by the scroll listener, the
 * retry button and both response handlers, and together they gate further page requests.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Review;
import app.prinenix.view.adapter.FullReviewAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllReviewsActivity extends AppCompatActivity {
    Typeface fatype;
    private Toolbar mToolbar;
    TextView toolbarTitle;
    RelativeLayout container;
    Typeface type;
    private LinearLayout nonet;
    Button retry,downloads;
    ImageView toolbarBack;
    Resources res;
    TextView noNetTxt;
    RelativeLayout content;
    Configuration newConfig;
    RecyclerView recyclerView;
    LottieAnimationView progressBar;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    String viewurl;
    ProgressBar loadmore;
    private JSONObject obj;
    private String ver;
    private String contentTitle;
    public static Fragment fragment;
    private boolean isLogin;
    FullReviewAdapter adapter;
    private ArrayList<Review> viewContentList;
    GridLayoutManager mLayoutManager;
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    private String contentImage = "";
    private String tag = "";
    private String contentId;
    /**
     * Static, so a value taken from the "pageNum" extra stays set for later instances of this
     * activity in the same process.
     */
    public static int pageNum = 4;
    private int totalItemCount,pastVisiblesItems;
    Locale locale;
    /**
     * One row of slack: with 20 rows loaded, the next page is asked for once the last visible
     * position reaches 19, since 20 <= 19 + 1.
     */
    private final int VISIBLE_THRESHOLD = 1;
    private int visibleItemCount;
    /**
     * Page index sent as pageId. A scroll-triggered load increments it before the request, and a
     * failed or offline load decrements it again, so the same page is asked for next time.
     */
    private int currentPage = 1;;
    /**
     * True while a scroll-triggered page is pending. It stays true after an empty page, so
     * together with lastpage it stops any more page loads until retry resets both.
     */
    boolean loadingMore = false;
    /**
     * Set once a page comes back with no items, which ends paging for the current list.
     */
    boolean lastpage = false;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each key is checked before it is read, so a missing extra keeps the field's default:
            // "" for tag and null for the id and title.
            if (extras.get("pageNum") != null) {
                pageNum = extras.getInt("pageNum");
            }
            if (extras.get("tag") != null) {
                tag = extras.getString("tag");
            }
            if (extras.get("id") != null) {
                contentId = extras.getString("id");
            }
            if (extras.get("contentTitle") != null) {
                contentTitle = extras.getString("contentTitle");
            }
            Uri data = getIntent().getData();
            if (data != null) {
                Log.d("data come", data.getPath() + "-");
            }
        }

        isLogin = AppController.getInstance().getPrefManger().getLogin();
        type = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/isans.ttf");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        // The title is chosen in order of priority: the tag, then the passed title, then a
        // localized default when the app language is "fa", and otherwise the English text.
        if (tag.compareTo("") != 0) {
            toolbarTitle.setText(tag);
        }else if (contentTitle != null){
            toolbarTitle.setText(contentTitle);
        } else if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("همه تحلیل ها", "All analyses"));
        }else {
            toolbarTitle.setText("All Reviews");
        }

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        loadmore = (ProgressBar) findViewById(R.id.loadmore);
        nonet = (LinearLayout) findViewById(R.id.nonet);
        retry = (Button) findViewById(R.id.retry);
        noNetTxt = (TextView) findViewById(R.id.nonettext);
        container = (RelativeLayout) findViewById(R.id.container);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets all paging state so the reload behaves like a first load: page 1, a new
                // list and a new adapter.
                currentPage = 1;
                lastpage = false;
                loadingMore = false;
                getData(true);
            }
        });

        // Page 1 is requested before the scroll listener is added, and its results arrive later on
        // the Volley callback.
        getData(true);
        // The navigation bar and background colours follow the dark-mode preference read once
        // here, so a later change to it is not applied to this screen.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both counts come from mLayoutManager, which getData creates when the first
                // non-empty page arrives.
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

                // Load the next page once the last item comes into view
                if (!loadingMore && !lastpage) {
                    if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                        // Set before the request so that further scroll events cannot ask for the
                        // same page again. A non-empty page response or a failure clears it.
                        loadingMore = true;
                        currentPage++;
                        loadmore.setVisibility(View.VISIBLE);
                        getData(false);
                        Log.d("Current select", currentPage + " - ");
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before super receives it, so the activity is
        // built on the wrapped context from the start.
        Context context = LocaleHelper.wrapForActivity(newBase);
        super.attachBaseContext(context);
    }

    /**
     * With isNew true this shows the full-screen loader, and the response replaces the list and
     * rebuilds the adapter. With false it appends the page to the existing list. Both network
     * failure and no connection show the nonet panel.
     */
    private void getData(Boolean isNew) {
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // A non-empty tag takes priority over the content id. For example, tag "a b" on page 2
        // gives ServerUrls.URL + "reviews?pageId=2&tags=a+b", because URLEncoder turns spaces into
        // "+".
        if (tag.compareTo("") != 0) {

            try {
                String encodedTag = URLEncoder.encode(tag, "UTF-8");
                viewurl = ServerUrls.URL + "reviews?pageId=" + currentPage + "&tags=" + encodedTag;
                Log.d("TEST", viewurl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            viewurl = ServerUrls.URL + "reviews?pageId=" + currentPage + "&id=" + contentId;
        }
        Log.d("viewurl", viewurl);
        // Connectivity is checked again on every call rather than using the value stored in
        // onCreate. The offline branch below undoes the page step in the same way as a network
        // error.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest postReq = new JsonObjectRequest(Request.Method.GET, viewurl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            // Any successful response hides both the loader and the error panel,
                            // even if parsing then fails.
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);
                            try {
                                JSONArray contentArray = response.getJSONArray("content");
                                if (contentArray.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");
                                } else {
                                    // Only a fresh load starts a new list. Appends reuse
                                    // viewContentList, the list given to the adapter when page 1
                                    // arrived.
                                    if (isNew) {
                                        viewContentList = new ArrayList<>();
                                    }
                                    if (contentArray.length() > 0) {
                                        for (int i = 0; i < contentArray.length(); i++) {
                                            // Each item is parsed in its own try, so an item
                                            // missing a required key such as "title" or
                                            // "likeCount" is skipped and the rest of the page is
                                            // still added.
                                            try {
                                                JSONObject dataJson = contentArray.getJSONObject(i);
                                                Review content = new Review();
                                                content.setId(dataJson.getString("reviewId"));
                                                content.setTitle(dataJson.getString("title"));
                                                content.setBody(dataJson.getString("content"));
                                                content.setUserReviewRating(dataJson.getString("rate"));
                                                 content.setCountLike(dataJson.getInt("likeCount"));
                                                content.applyUserJson(dataJson.optJSONObject("user"));
                                                content.setCreateDate(dataJson.getString("dateCreated"));
                                                // "isUserLiked" and "replyCount" are optional, so
                                                // absent keys leave the Review's own defaults in
                                                // place.
                                                if(dataJson.has("isUserLiked")){
                                                    content.setUserLiked(dataJson.getBoolean("isUserLiked"));
                                                }
                                                if(dataJson.has("replyCount")){
                                                    content.setReplyCount(dataJson.getInt("replyCount"));
                                                }
                                                viewContentList.add(content);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The adapter and a one-column GridLayoutManager are
                                        // created only for the first page. An empty first page
                                        // skips this and sets lastpage instead.
                                        if (isNew) {
                                            try {
                                                adapter = new FullReviewAdapter(AllReviewsActivity.this, viewContentList);
                                                mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setAdapter(adapter);
                                                recyclerView.setNestedScrollingEnabled(false);
                                            } catch (Exception e) {

                                            }

                                        } else {
                                            // The new rows are already in the adapter's list, so a
                                            // data-set notify is enough to show them. Clearing
                                            // loadingMore lets the scroll listener ask for the
                                            // next page.
                                            loadmore.setVisibility(View.GONE);
                                            adapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage = false;
                                            loadingMore = false;
                                        }
                                    } else {
                                        // An empty page marks the end of the list. loadingMore is
                                        // left as it is, which also keeps the scroll listener from
                                        // asking again.
                                        loadmore.setVisibility(View.GONE);
                                        lastpage = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    // Only a scroll-triggered load rewinds currentPage, so scrolling again asks
                    // for the same page. A fresh load keeps page 1 and relies on the retry button,
                    // which is inside the nonet panel shown here.
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    Map<String, String> headers = new HashMap<>();
                    if(AppController.getInstance().getPrefManger().getLogin()){
                        headers.put("Authorization", "Bearer " +  AppController.getInstance().getPrefManger().getUserToken());
                    }else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(postReq);
        } else {
            // Without a connection no request is made. The page step is undone as on a network
            // error, and a toast is shown along with the nonet panel.
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(AllReviewsActivity.this,
                    Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }
}
