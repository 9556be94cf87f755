/*
 * Shows a scrolling, paged list of news items filtered either by a tag or by a content type id,
 * both taken from the intent. getData builds the page URL from currentPage and the filter, sends
 * an authorized Volley GET, parses each item into a Content and either starts a new adapter or
 * appends to the existing list. The scroll listener drives paging through three shared fields:
 * currentPage, loadingMore and lastpage. A failed or offline load-more request rolls currentPage
 * back so the same page is asked for again. The retry button restarts from page 1.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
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
import app.prinenix.model.BannerModel;
import app.prinenix.model.Content;
import app.prinenix.view.adapter.RecyclerImageAdapter;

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

public class DailyPredictList extends AppCompatActivity {
    RecyclerView recyclerView;
    LottieAnimationView progressBar;
    Button retry, downloads;
    TextView noNetTxt;
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    private RecyclerImageAdapter recyclerImageAdapter;
    private Toolbar mToolbar;
    Configuration newConfig;
    private boolean isLogin;
    private String contentId;
    private String contentImage = "";
    Typeface type, fatype;
    Resources res;
    Locale locale;
    private String contentTitle;
    private String tag = "";
    TextView toolbarTitle;
    private JSONObject obj;
    ProgressBar loadmore;
    RelativeLayout content;
    private String ver;
    ImageView toolbarBack;
    private ArrayList<Content> viewContentList;
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    GridLayoutManager mLayoutManager;
    String viewurl;
    private LinearLayout nonet;
    TextView title;
    /**
     * With a threshold of 1, a list of 10 items starts loading the next page once position 9, the
     * last item, becomes visible, because 10 <= 9 + 1.
     */
    private final int VISIBLE_THRESHOLD = 1; 
    /**
     * Sent to the server as pageId. It starts at 1 and rises by one for each load-more request.
     */
    private int currentPage = 1;
    private int totalItemCount;
    private int pastVisiblesItems;
    private int visibleItemCount;
    static public Fragment fragment;
    /**
     * While true, scroll events start no new request, so only one load-more request is in flight
     * at a time.
     */
    boolean loadingMore = false;
    /**
     * Set when a page comes back with no items. From then on the scroll listener stops asking for
     * pages.
     */
    boolean lastpage = false;
    public static int pageNum = 4;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predictlist);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        isLogin = AppController.getInstance().getPrefManger().getLogin();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A non-empty tag takes priority over contentId when getData builds the URL. The tag
            // also becomes the toolbar title.
            if (b.get("tag") != null) {
                tag = b.getString("tag");
            }
            if (b.get("contentId") != null) {
                contentId = b.getString("contentId");
            }
        }

        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle.setText(tag);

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
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts again from the first page and reloads as a new list, which replaces
                // the adapter instead of appending to it.
                currentPage = 1;
                getData(true);
            }
        });
        // First load. It also creates mLayoutManager, which the scroll listener below reads.
        getData(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                    // mLayoutManager is assigned only after a first page has been parsed
                    // successfully in getData.
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && !lastpage) {
                        if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                            // Set before the request so repeated onScrolled calls don't fire
                            // duplicate page requests. It is cleared after a non-empty page is
                            // appended or when the request fails.
                            loadingMore = true;
                            // currentPage is advanced here, before getData builds the URL. A failed
                            // request steps it back, and retry starts again from page 1.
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
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrapForActivity(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Loads one page. isNew true means a first or retried load: the full-screen spinner is shown
     * and a successful response replaces the list and adapter. isNew false means a load-more:
     * items are appended and the page counter is undone on failure.
     */
    private void getData(final Boolean isNew) {

        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);

        }
        // For example, tag "a b" on page 3 gives "news?pageId=3&tags=a+b" after URLEncoder's form
        // encoding. With no tag, contentId is used as typeId without encoding.
        if (tag.compareTo("") != 0) {


            try {
                String encodedString = URLEncoder.encode(tag, "UTF-8");
                viewurl = ServerUrls.URL + "news?pageId=" + currentPage + "&tags=" + encodedString;
                Log.d("TEST",viewurl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            viewurl = ServerUrls.URL + "news?pageId=" + currentPage + "&typeId=" + contentId;

        }
        Log.d("viewurl", viewurl);


        // Connectivity is checked again on every call, not taken from the value read in onCreate.
        if (cd.isConnectingToInternet()) {


            JsonObjectRequest viewReq = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            Log.d("see response", " -- " + response);
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);
                            try {


                                // If "content" is missing or is not an array, the outer catch
                                // handles it. The spinner is already hidden, but for a load-more
                                // loadingMore stays set.
                                JSONArray arr = response.getJSONArray("content");

                                if (arr.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");

                                } else {
                                    // A new load starts a fresh list. A load-more adds to the list
                                    // already held.
                                    if (isNew)
                                        viewContentList = new ArrayList<>();
                                    if (arr.length() > 0) {
                                        for (int i = 0; i < arr.length(); i++) {
                                            JSONObject obj = null;
                                            try {
                                                // Each item has its own try block. An item missing
                                                // "id", "title" or "image" throws and is skipped,
                                                // while the rest of the page is still added.
                                                obj = arr.getJSONObject(i);
                                                Content content = new Content();
                                                ArrayList<String> strings = new ArrayList<>();

                                                content.setId(obj.getString("id"));
                                                content.setTitle(obj.getString("title"));


                                                if (obj.has("isVip")) {
                                                    content.setVip(obj.getBoolean("isVip"));


                                                }
                                                if (obj.has("hasVipSubscription")) {
                                                    content.setHasVipSubscription(obj.getBoolean("hasVipSubscription"));

                                                }
                                                if (obj.has("level")) {
                                                    content.setLevel(obj.getString("level"));
                                                }

                                                if (obj.has("tags")){
                                                    // The tag strings are copied in their server order.
                                                    // Items without a "tags" key keep whatever default
                                                    // Content has.
                                                    for (int j = 0; j<obj.getJSONArray("tags").length(); j++){
                                                        strings.add(obj.getJSONArray("tags").getString(j));
                                                    }

                                                    content.setTags(strings);
                                                }

                                                content.setFeaturedImageUrl(obj.getString("image"));

                                                 viewContentList.add(content);



                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (isNew) {
                                            try {
                                                // A GridLayoutManager with span count 1 lays the
                                                // items out as a single column.
                                                recyclerImageAdapter = new RecyclerImageAdapter(DailyPredictList.this, viewContentList);
                                                mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setAdapter(recyclerImageAdapter);
                                            } catch (Exception ex) {


                                            }
                                        } else {
                                            // Load-more path: the bar is hidden, the adapter is
                                            // told its data changed, and loadingMore is cleared so
                                            // the next scroll to the end can fetch another page.
                                            loadmore.setVisibility(View.GONE);
                                            recyclerImageAdapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage = false;
                                            loadingMore = false;
                                        }
                                    } else {
                                        // An empty page marks the end of the list. loadingMore is
                                        // left set here, but lastpage alone is enough to stop
                                        // further scroll-triggered loads.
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
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                    // For a load-more, the page counter is stepped back so the next scroll asks
                    // for the same page again.
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }


                }
            }) {


                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    // Logged-in users send their user token. Everyone else sends the general app
                    // token. The check is made each time the request builds its headers.
                    if (AppController.getInstance().getPrefManger().getLogin()) {

                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    }
                    // The "local" header carries the app's language setting to the server.
                    headers.put("local",AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }

            };


            AppController.getInstance().addToRequestQueue(viewReq);
        } else {
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(DailyPredictList.this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
            // Same rollback as on a request error, so paging resumes from the page that could not
            // be fetched.
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }
    }
}
