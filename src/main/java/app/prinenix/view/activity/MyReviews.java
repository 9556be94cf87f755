/*
 * Shows the signed-in user's own reviews as a list loaded page by page from the server. onCreate
 * reads optional extras, styles the toolbar and theme, calls getData(true) for the first page,
 * then attaches a scroll listener that calls getData(false) for later pages. getData sends an
 * authorized Volley GET and parses each review into a Review. On a first load it builds the
 * adapter and layout manager; on later pages it appends to the same list and refreshes the
 * adapter. The fields currentPage, loadingMore and lastpage are shared between the scroll listener
 * and the response handlers, so only one page request runs at a time and paging stops at the end.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReviews extends AppCompatActivity {

    ProgressBar loadmore;
    String viewurl;
    RelativeLayout container;
    Button retry;
    TextView noNetTxt;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    ImageView toolbarBack;
    Typeface type, fatype;
    LottieAnimationView progressBar;
    Resources res;
    Configuration newConfig;
    RecyclerView recyclerView;
    Locale locale;
    Button downloads;
    FullReviewAdapter adapter;
    GridLayoutManager mLayoutManager;
    public static Fragment fragment;
    RelativeLayout content;
    private LinearLayout nonet;
    private Toolbar mToolbar;
    TextView toolbarTitle;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    private String contentId;
    private String contentTitle;
    private String contentImage = "";
    private JSONObject obj;
    private String ver;
    private boolean isLogin;
    private ArrayList<BannerModel> bannerList;
    private ArrayList<BannerModel> imageList;
    private ArrayList<Review> viewContentList;
    private String tag = "";
    /**
     * Number of rows from the end at which the next page is requested; with 1, the request starts
     * when the last row becomes visible.
     */
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    /**
     * Static, so a value passed in the pageNum extra stays set for later instances of this
     * activity until another one overwrites it.
     */
    public static int pageNum = 4;
    boolean loadingMore = false;
    boolean lastpage = false;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        // The ConnectionDetector is kept in cd because getData checks connectivity again before
        // every request.
        isInternetPresent = (cd = new ConnectionDetector(getApplicationContext())).isConnectingToInternet();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is read only when present, so missing ones leave the field defaults in
            // place; for example, tag stays empty.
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

        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        /** Init toolbar title and back button **/
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);

        // A non-empty tag wins over contentTitle, but the language check just below sets the title
        // again in both of its branches, so its text is what appears.
        if (tag.compareTo("") != 0) {
            toolbarTitle.setText(tag);
        } else {
            toolbarTitle.setText(contentTitle);
        }

        // Compares the stored app language with "fa"; any other value shows the English text
        // directly.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            toolbarTitle.setText(Lang.t("تحلیل های من", "My analyses"));
        } else {
            toolbarTitle.setText("My reviews");
        }

        /** Click to close this activity and come back latest activity **/
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        /** Recycler view **/
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        progressBar = (LottieAnimationView) findViewById(R.id.progressBar);
        loadmore = (ProgressBar) findViewById(R.id.loadmore);

        nonet = (LinearLayout) findViewById(R.id.nonet);
        retry = (Button) findViewById(R.id.retry);
        noNetTxt = (TextView) findViewById(R.id.nonettext);
        container = (RelativeLayout) findViewById(R.id.container);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(true);
            }
        });
        // Dark mode picks a dark navigation bar and background with white no-network text;
        // otherwise light colors are used.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        // The first load starts before the scroll listener is added; the listener reads
        // mLayoutManager, which getData assigns only inside the first-page response.
        getData(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 10 rows loaded and row 9 as the last visible one, 10 <= 9 + 1
                // holds, so page currentPage + 1 is requested.
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

                // loadingMore blocks further requests while one page is in flight, and lastpage
                // blocks them after an empty page. Both are set before the call so that repeated
                // scroll events do not ask for the same page twice, and both are reset in getData.
                if (!loadingMore && !lastpage) {
                    if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper so resources load in the app's chosen locale
        // before the activity inflates anything.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * isNew true means a fresh load from page one with the full-screen loader and no-network panel
     * reset. False means fetch currentPage, which the scroll listener has already advanced, and
     * append the results.
     */
    private void getData(final Boolean isNew) {

        // Resetting the paging state here lets retry and the first load start again even after the
        // list reached its last page.
        if (isNew) {
            currentPage = 1;
            lastpage = false;
            loadingMore = false;

            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }


        // Example: on the third page the request goes to ServerUrls.URL followed by
        // users/reviews?pageId=3.
        viewurl = ServerUrls.URL + "users/reviews?pageId=" + currentPage;
        Log.d("viewurl", viewurl);

        if (cd.isConnectingToInternet()) {
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, viewurl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    try {
                        JSONArray cat_list = response.getJSONArray("content");
                        // If the array's text form is exactly "0", neither the list nor the flags
                        // change.
                        if (cat_list.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {

                            // A fresh load replaces the list. A later page keeps the same list
                            // object the adapter was built with, so added items appear after
                            // notifyDataSetChanged.
                            if(isNew) {
                                viewContentList = new ArrayList<Review>();
                            }


                            if (cat_list.length() > 0) {
                                for (int i = 0; i < cat_list.length(); i++) {
                                    // A JSON error inside one item drops only that item; the loop
                                    // goes on with the next one.
                                    try {
                                        JSONObject obj = cat_list.getJSONObject(i);
                                        Review review = new Review();
                                        review.setId(obj.getString("reviewId"));
                                        review.setTitle(obj.getString("title"));
                                        review.setBody(obj.getString("content"));
                                        review.setUserReviewRating(obj.getString("rate"));
                                        review.setCountLike(obj.getInt("likeCount"));
                                        // replyCount is optional; when it is missing or null, the
                                        // Review keeps its own default.
                                        if (obj.has("replyCount") && !obj.isNull("replyCount")){
                                            review.setReplyCount(obj.getInt("replyCount"));
                                        }
                                        // Author avatar, name and id come from local preferences
                                        // rather than the response, so every row shows the current
                                        // user as its author.
                                        review.setAvatarPath(AppController.getInstance().getPrefManger().getUserImage());
                                        review.setUserName(AppController.getInstance().getPrefManger().getUserName());
                                        review.setUserId(AppController.getInstance().getPrefManger().getUserId());
                                        review.setCreateDate(obj.getString("dateCreated"));
                                        review.setStatus(obj.getString("status"));
                                        // The linked article is optional, and each of its two
                                        // fields is copied only when present.
                                        if (obj.has("article") && !obj.isNull("article")) {
                                            JSONObject article = obj.getJSONObject("article");
                                            if (article.has("newsId")) {
                                                review.setArticleId(article.getString("newsId"));
                                            }
                                            if (article.has("newsTitle")) {
                                                review.setArticleTitle(article.getString("newsTitle"));
                                            }
                                        }
                                        viewContentList.add(review);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                // The adapter and a one-column grid manager are created only on
                                // the first page; later pages reuse them.
                                if(isNew) {
                                    try {
                                        adapter = new FullReviewAdapter(MyReviews.this, viewContentList, true,true);
                                        mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setNestedScrollingEnabled(false);
                                    }catch (Exception e) {

                                    }
                                }
                                else {
                                    // After appending, clearing loadingMore lets the scroll
                                    // listener ask for the next page.
                                    loadmore.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    lastpage = false;
                                    loadingMore = false;
                                }
                            } else {
                                // An empty page hides the footer loader and sets lastpage, which
                                // stops scroll-triggered requests until a new load resets it.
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
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.", "Could not connect."));
                    // On a failed later page the counter is moved back, so the next scroll asks
                    // for the same page again; loadingMore is cleared to allow that.
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Logged-in users send their user token as a Bearer credential, and others
                    // send the general token from preferences. The app language goes in the
                    // "local" header.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(req);
        } else {
            // When offline, the no-network panel and a toast are shown and no request is sent. A
            // later-page attempt is rolled back the same way as a failed request.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this,Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."),Toast.LENGTH_SHORT).show();
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }

    }





}
