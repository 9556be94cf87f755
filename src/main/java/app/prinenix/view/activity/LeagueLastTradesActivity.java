/*
 * Lists the most recent trades made by entrants in one trading-league game, chosen by the
 * "tradingGameId" Intent extra. onCreate reads that id, wires the toolbar, the retry button and
 * pull-to-refresh, applies the dark or light colours, then calls getData(true). getData sends an
 * authenticated GET with the id as a query parameter and maps each JSON trade to a Content row. It
 * shows those rows in a single-column RecyclerView, and an empty result produces a "No trades
 * found" Toast. Pull-to-refresh and retry both rerun the full load, and every response path stops
 * the refresh indicator.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.RecyclerLastTradesAdapter;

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

public class LeagueLastTradesActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Toolbar mToolbar;
    TextView toolbarTitle;
    ImageView toolbarBack;
    Button downloads;
    RecyclerView recyclerView;
    LottieAnimationView progressBar;
    ProgressBar loadmore;
    private LinearLayout nonet;
    TextView noNetTxt;
    Button retry;
    private RecyclerLastTradesAdapter recyclerLastTradesAdapter;
    public static Fragment fragment;
    String viewurl;
    /**
     * Wraps the list. Pulling it down calls onRefresh, and its spinner must be turned off
     * explicitly with setRefreshing(false) once a load finishes or is refused.
     */
    private SwipeRefreshLayout swipeRefreshLayout; // pull to load
    private ArrayList<Content> viewContentList;
    GridLayoutManager mLayoutManager;
    /**
     * Static, so it is shared by all instances. This screen only declares it and does not read it.
     */
    public static int pageNum = 4;
    private JSONObject obj;
    private int totalItemCount;
    private int visibleItemCount;
    Typeface type, fatype;
    Boolean isInternetPresent = false;
    private String contentImage = "";
    ConnectionDetector cd;
    private String tag = "";
    /**
     * Set from the Intent extra and sent as the tradingGameId query parameter. It is read again on
     * every refresh, so all loads target the same game.
     */
    String tradingGameId;
    private String contentId;
    private String contentTitle = "";
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    private int pastVisiblesItems;
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    /**
     * A response with an empty array sets lastpage. An appended load clears both flags.
     */
    boolean loadingMore = false, lastpage = false;
    Locale locale;
    Resources res;
    Configuration newConfig;
    private String ver;
    private boolean isLogin;
    RelativeLayout container, content;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_with_refresh);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // When the extra is missing the field stays null. String concatenation then puts the
            // text "null" into the query, for example "...latest-trades?tradingGameId=null".
            if (extras.get("tradingGameId") != null) {
                tradingGameId = extras.getString("tradingGameId");
            }
            // A deep-link Uri is only logged. It does not change the game id.
            Uri linkData = getIntent().getData();
            if (linkData != null) {
                String dataS = linkData.getPath();
                Log.d("data come", dataS + "-");
            }
        }
        isLogin = AppController.getInstance().getPrefManger().getLogin();
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf"); // font text
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf"); // font Persian
        //set and back toolbar
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        try {
            toolbarTitle.setText(Lang.t("آخرین معاملات شرکت کنندگان","Latest trades by entrants"));
        } catch (Exception e) {
        }
        toolbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The refresh listener is registered before the first load so a pull during the initial
        // request is handled. That pull starts a second new load.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        //recycler view
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar);
        loadmore = findViewById(R.id.loadmore);
        nonet = findViewById(R.id.nonet);
        retry = findViewById(R.id.retry);
        noNetTxt = findViewById(R.id.nonettext);
        container = findViewById(R.id.container);
        // Retry runs the same full load as the first open, reshowing the main spinner and hiding
        // the no-network panel.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(true);
            }
        });

        // The dark-mode preference is read once here to colour the navigation bar, the page
        // background and the no-network text.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));

        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        getData(true);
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
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before creation, so resources and the Lang texts follow the
        // app's selected language.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    /**
     * With isNew true, the row list is replaced and a new adapter is attached. With false, new
     * rows join the existing list and the adapter is notified. The call only queues the request,
     * and all UI changes happen later in the callbacks on the main thread.
     */
    private void getData(final Boolean isNew) {
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // ServerUrls.URL is joined directly to the path and the id, so the final address depends
        // on how that base ends.
        viewurl = ServerUrls.URL+"trading-game/latest-trades?tradingGameId="+tradingGameId;
        Log.d("viewurl", viewurl);

        // When offline, this branch does not touch swipeRefreshLayout. That is why onRefresh
        // checks connectivity itself and stops the spinner before ever reaching here.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    // The pull-to-refresh spinner is stopped on success, whether or not parsing
                    // then succeeds. A refresh started by a pull always ends visibly.
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        // A missing or non-array "content" throws into the outer catch. The
                        // spinners are already hidden, but no adapter change happens.
                        JSONArray contentArr = response.getJSONArray("content");
                        if (contentArr.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {

                            if (isNew) {
                                viewContentList = new ArrayList<>();
                            }
                            if (contentArr.length() > 0) {
                                for (int j = 0; j < contentArr.length(); j++) {
                                    // Each trade is parsed separately. A trade missing any of the
                                    // nine fields is skipped, and the rest are still listed.
                                    try {
                                        JSONObject contentObj = contentArr.getJSONObject(j);
                                        Content tp = new Content();
                                        // The server's transactionId becomes the row id. The
                                        // "coin" value is the short symbol, while "coinName" is
                                        // the full name.
                                        tp.setId(contentObj.getString("transactionId"));
                                        tp.setUserId(contentObj.getString("userId"));
                                        tp.setUserPictureUrl(contentObj.getString("userImage"));
                                        tp.setUserRealName(contentObj.getString("username"));
                                        tp.setCoinName(contentObj.getString("coinName"));
                                        tp.setCoinShortname(contentObj.getString("coin"));
                                        tp.setCoinImage(contentObj.getString("coinImage"));
                                        tp.setType(contentObj.getString("transactionType"));
                                        tp.setPublishDate(contentObj.getString("transactionDate"));

                                        viewContentList.add(tp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A new load attaches a new adapter over the new list. An
                                // exception while doing so is swallowed and leaves the previous
                                // adapter in place.
                                if (isNew) {
                                    try {
                                        recyclerLastTradesAdapter = new RecyclerLastTradesAdapter(LeagueLastTradesActivity.this, viewContentList);
                                        // A grid with a span count of 1 gives a single vertical
                                        // column of trade rows.
                                        mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setAdapter(recyclerLastTradesAdapter);
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    loadmore.setVisibility(View.GONE);
                                    recyclerLastTradesAdapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    loadingMore = false;
                                    lastpage=false;
                                }
                            } else {
                                // An empty array sets lastpage, meaning nothing more came back; on a
                                // new load it also replaces the list with an empty one.
                                loadmore.setVisibility(View.GONE);
                                lastpage = true;
                                // Attaching an adapter over the new, empty list clears rows left
                                // from an earlier load, for example after a pull-to-refresh that
                                // now returns nothing.
                                if (isNew) {
                                    recyclerLastTradesAdapter = new RecyclerLastTradesAdapter(LeagueLastTradesActivity.this, viewContentList);
                                    mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setAdapter(recyclerLastTradesAdapter);
                                    Toast.makeText(LeagueLastTradesActivity.this, Lang.t("معامله‌ای یافت نشد.","No trades found."), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any request failure, both spinners are stopped and the no-network panel
                    // is shown with a "Could not connect." message. Retry or a new pull starts
                    // another full load.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText( Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Built by Volley when it sends the request. The user token is sent for a
                    // logged-in user and the general token otherwise, both as Bearer tokens, and
                    // "local" carries the app language.
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            // With no connection, no request is queued, and the panel and a Toast inform the user
            // instead.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Called by SwipeRefreshLayout when the user pulls down. Online, it reloads from scratch.
     * Offline, it shows the R.string.nonet message and stops the spinner here, because getData's
     * offline branch would leave it spinning.
     */
    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            /* swipe to refresh */
            getData(true);
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
