/*
 * Shows a single-column list of past trading-league rounds, each with its start and end dates and
 * its list of winners. onCreate wires the toolbar, the retry button and the dark or light colours,
 * then calls getData(true). getData sends one authenticated GET through the shared Volley queue
 * and parses the JSON "content" array into Content rows, each holding Friend winners. It then
 * attaches a new adapter to the RecyclerView. When there is no connection or the request fails,
 * the spinner gives way to the no-network panel, whose retry button runs the same load again.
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
import app.prinenix.model.Content;
import app.prinenix.model.Friend;
import app.prinenix.view.adapter.RecyclerHistoryLeagueAdapter;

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

public class LeagueHistoryActivity extends AppCompatActivity {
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
    private RecyclerHistoryLeagueAdapter recyclerHistoryLeagueAdapter;
    /**
     * Static fields such as this one and pageNum belong to the class, so every instance of this
     * screen shares them and they keep their value after one instance finishes.
     */
    public static Fragment fragment;
    String viewurl;
    /**
     * Holds the rows parsed from the server. A new load replaces it with a new list, and the
     * adapter built afterwards is given this same list reference to display.
     */
    private ArrayList<Content> viewContentList;
    GridLayoutManager mLayoutManager;
    /**
     * Starts at 4. When an Intent carries a "pageNum" extra it is overwritten here for the whole
     * class, and the next instance then starts with that value, not with 4.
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
    private String contentId;
    private String contentTitle = "";
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    private int pastVisiblesItems;
    private final int VISIBLE_THRESHOLD = 1;
    private int currentPage = 1;
    /**
     * Paging flags. A response with an empty array sets lastpage to true, and an appended (not
     * new) load resets both flags to false.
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
        setContentView(R.layout.activity_list);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // Checking get() for null first keeps the static default when the extra is absent,
            // because getInt would return 0 for a missing key.
            if (extras.get("pageNum") != null) {
                pageNum = extras.getInt("pageNum");
            }
            // A deep-link Uri on the Intent is only logged. Its path does not affect which data is
            // loaded.
            Uri linkData = getIntent().getData();
            if (linkData != null) {
                String dataS = linkData.getPath();
                Log.d("data come", dataS + "-");
            }
        }
        // Read once at creation. The request headers read the login state again each time they are
        // built.
        isLogin = AppController.getInstance().getPrefManger().getLogin();
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf"); // font text
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf"); // font Persian
        //set and back toolbar
        mToolbar = findViewById(R.id.toolbar);
        toolbarTitle = mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = mToolbar.findViewById(R.id.toolbar_back);
        // Lang.t takes the Persian text first and the English text second.
        try {
            toolbarTitle.setText(Lang.t("نتایج قبلی لیگ ترید","Past trading league results"));
        } catch (Exception e) {
        }
        toolbarBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //recycler view
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progressBar);
        loadmore = findViewById(R.id.loadmore);
        nonet = findViewById(R.id.nonet);
        retry = findViewById(R.id.retry);
        noNetTxt = findViewById(R.id.nonettext);
        container = findViewById(R.id.container);
        // Retry runs a full new load, which shows the main spinner again and hides the no-network
        // panel before the request goes out.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(true);
            }
        });

        // The dark-mode flag from preferences picks the navigation bar colour, the page background
        // and the colour of the no-network text. The choice is made once, in onCreate.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));

        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        // The first load runs only after every view used by getData and its callbacks has been
        // looked up. Otherwise the callbacks would touch null views.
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
        // Wraps the base context before the activity is created, so that resources and Lang texts
        // follow the app's chosen language, not only the device locale.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    /**
     * isNew decides between starting over and appending. When true, the list is recreated and a
     * new adapter is attached. When false, rows are added to the existing list and the current
     * adapter is told to refresh. The request is asynchronous, so this method returns before any
     * callback runs.
     */
    private void getData(final Boolean isNew) {
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // ServerUrls.URL is joined directly with the path, so the resulting address depends on how
        // that base ends.
        viewurl = ServerUrls.URL+"/trading-game/history";
        Log.d("viewurl", viewurl);

        // Connectivity is checked again here, not taken from the isInternetPresent value captured
        // in onCreate, so that a retry reflects the current network state.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response);
                    // The spinner is hidden before parsing. Even if the body lacks "content" and
                    // parsing stops in the outer catch, the screen does not stay stuck loading.
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    try {
                        // getJSONArray throws a JSONException if "content" is missing or is not an
                        // array. The outer catch then only logs it and no list is attached.
                        JSONArray contentArr = response.getJSONArray("content");
                        if (contentArr.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {

                            if (isNew) {
                                viewContentList = new ArrayList<>();
                            }
                            if (contentArr.length() > 0) {
                                for (int j = 0; j < contentArr.length(); j++) {
                                    // Each element is parsed in its own try block. A malformed
                                    // round is skipped while the others are still added. For
                                    // example, 3 rounds with the second missing "endDate" yield 2
                                    // rows.
                                    try {
                                        JSONObject contentObj = contentArr.getJSONObject(j);
                                        Content tp = new Content();
                                        ArrayList<Friend> winers = new ArrayList<>();
                                        tp.setId(contentObj.getString("id"));
                                        tp.setTitle(contentObj.getString("title"));
                                        // The round's start date goes into publishDate and its end
                                        // date into subtitle, which is where the adapter reads
                                        // them from.
                                        tp.setPublishDate(contentObj.getString("startDate"));//startdate
                                        tp.setSubtitle(contentObj.getString("endDate"));//enddate

                                        // Rounds without a "winners" key are kept, with no winner
                                        // list set. If any winner entry lacks one of the seven
                                        // fields, getString throws and the whole round is dropped
                                        // by the catch below.
                                        if (contentObj.has("winners")){
                                            for (int k = 0; k < contentObj.getJSONArray("winners").length(); k++) {
                                                JSONObject wobj = contentObj.getJSONArray("winners").getJSONObject(k);
                                                Friend w = new Friend();
                                                w.setUserId(wobj.getString("userId"));
                                                w.setName(wobj.getString("userName"));
                                                w.setRank(wobj.getString("rank"));
                                                w.setPrize(wobj.getString("prize"));
                                                w.setImage(wobj.getString("userImage"));
                                                // The "totalAmountUsd" value is stored in the coin
                                                // field of the Friend object.
                                                w.setCoin(wobj.getString("totalAmountUsd"));
                                                w.setBenefits(wobj.getString("benefits"));
                                                winers.add(w);
                                            }
                                            tp.setFriends(winers);
                                        }

                                        viewContentList.add(tp);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A new load builds a new adapter over the just-filled list. Any
                                // exception there is swallowed, leaving the RecyclerView as it
                                // was.
                                if (isNew) {
                                    try {
                                        recyclerHistoryLeagueAdapter = new RecyclerHistoryLeagueAdapter(LeagueHistoryActivity.this, viewContentList);
                                        // A grid with a span count of 1 lays the items out as a
                                        // single vertical column.
                                        mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setAdapter(recyclerHistoryLeagueAdapter);
                                    } catch (Exception ignored) {
                                    }
                                } else {
                                    loadmore.setVisibility(View.GONE);
                                    recyclerHistoryLeagueAdapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    loadingMore = false;
                                    lastpage=false;
                                }
                            } else {
                                // An empty array does not create an adapter, so on a new load
                                // nothing new is attached to the RecyclerView.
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
                    // A failed request of any kind, whether network error, timeout or an HTTP
                    // error status, ends here. The spinner is swapped for the no-network panel,
                    // and retry starts a new load.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText( Lang.t("ارتباط برقرار نشد.","Could not connect."));
                }
            }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Called by Volley when it sends the request. A logged-in user is sent their
                    // own user token as a Bearer token, and anyone else is sent the general token
                    // from preferences. The "local" header carries the app language.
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
            // Without a connection no request is queued. The panel and a Toast tell the user, and
            // the retry button reruns getData(true).
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }


    }

}
