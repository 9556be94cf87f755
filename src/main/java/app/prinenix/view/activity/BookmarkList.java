/*
 * Shows the user's bookmarked articles as a one-column list, fetched page by page from the
 * server's article-bookmark endpoint and optionally filtered by a tag. onCreate reads the intent
 * extras, sets dark or light colors and calls getData(true) for page 1; a scroll listener then
 * calls getData(false) for each later page. getData builds the URL from currentPage and tag, sends
 * a Volley GET with auth and language headers, and parses the "content" array into Content objects
 * in viewContentList. The fields currentPage, loadingMore and lastpage are shared by the scroll
 * listener, the retry button and the response callbacks, so scrolling asks for one page at a time
 * and stops after an empty page.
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

public class BookmarkList extends AppCompatActivity {
    /**
     * Static, so a value read from the "pageNum" extra stays set for later instances of this
     * activity as well.
     */
    public static int pageNum = 4;
    ConnectionDetector cd;
    GridLayoutManager mLayoutManager;
    Boolean isInternetPresent = false;
    private String contentId, viewurl, ver;
    private boolean isLogin;
    private JSONObject obj;
    private LinearLayout nonet;
    private Toolbar mToolbar;
    private String contentImage = "";
    private String tag = "";
    private String contentTitle = "";
    private ArrayList<BannerModel> imageList;
    private ArrayList<BannerModel> bannerList;
    private ArrayList<Content> viewContentList;
    TextView toolbarTitle;
    ImageView toolbarBack;
    RecyclerView recyclerView;
    private RecyclerImageAdapter recyclerImageAdapter;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * With a threshold of 1, the next page is requested once the last item is on screen. For
     * example, with 10 items and last visible position 9, the check is 10 <= 10.
     */
    private final int VISIBLE_THRESHOLD = 1;

    /**
     * loadingMore is true while a later page is in flight. lastpage is set once the server returns
     * an empty array. currentPage is the 1-based value sent as pageId.
     */
    boolean loadingMore = false;
    boolean lastpage = false;
    private int currentPage = 1;

    public static Fragment fragment;
    RelativeLayout container, content;
    LottieAnimationView progressBar;
    Button retry, downloads;
    TextView noNetTxt;
    Typeface fatype, type;

    ProgressBar loadmore;
    Resources res;
    Locale locale;
    Configuration newConfig;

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
            // Each key is read only when present, so absent extras leave the defaults, which are
            // "" for tag and contentTitle.
            if (extras.get("pageNum") != null)
                pageNum = extras.getInt("pageNum");
            if (extras.get("tag") != null)
                tag = extras.getString("tag");
            if (extras.get("contentId") != null)
                contentId = extras.getString("contentId");
            if (extras.get("contentTitle") != null)
                contentTitle = extras.getString("contentTitle");

            Uri data = getIntent().getData();
            if (data != null) {
                String uri = data.getPath();
                Log.d("data come", uri + "-");
            }

        }
        isLogin = AppController.getInstance().getPrefManger().getLogin();
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        try {
            // The title prefers contentTitle, then the tag, and is otherwise left blank.
            if (contentTitle.compareTo("") != 0) {
                toolbarTitle.setText(contentTitle);
            } else if (tag.compareTo("") != 0) {
                toolbarTitle.setText(tag);
            } else {
                toolbarTitle.setText("");
            }
        } catch (Exception e) {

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
                // Resets all paging state so the reload starts again at page 1 and scrolling can
                // fetch later pages. getData(true) then replaces viewContentList and the adapter.
                currentPage = 1;
                lastpage = false;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
                getData(true);
            }
        });

        // The dark-mode preference picks the navigation bar color, the background and the message
        // text color.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        // Page 1 is requested before the scroll listener is attached. The listener reads
        // mLayoutManager, which is assigned when the first page's response builds the list.
        getData(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and last visible position 19, 20 <= 20 holds. currentPage
                // goes from 1 to 2 before getData(false), so the URL asks for pageId=2.
                if (!loadingMore && !lastpage && (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD))) {
                    loadingMore = true;
                    currentPage++;
                    loadmore.setVisibility(View.VISIBLE);
                    getData(false);
                    Log.d("Current select",String.valueOf(currentPage)+" - ");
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
        // Wraps the base context through LocaleHelper before the activity inflates anything, so
        // resources are resolved with that wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * When isNew is true this is a first load: it shows the full-screen progress and hides the
     * no-connection panel, and the response rebuilds the list and adapter. When isNew is false,
     * the parsed items are appended to the existing list.
     */
    private void getData(final Boolean isNew) {
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // The tag is URL-encoded as UTF-8, so a tag "a b" gives
        // ...article-bookmark?pageId=1&tags=a+b. Without a tag, only pageId is sent.
        if (tag.compareTo("") != 0) {
            String encodedString;
            try {
                encodedString = URLEncoder.encode(tag, "UTF-8");
                viewurl = ServerUrls.URL + "users/article-bookmark?pageId=" + currentPage + "&tags=" + encodedString;
                Log.d("TEST", viewurl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            viewurl = ServerUrls.URL + "users/article-bookmark?pageId=" + currentPage;
        }
        Log.d("viewurl", viewurl);
        // Connectivity is checked on every call. When offline, the branch at the end updates the
        // UI and undoes the page step instead of sending a request.
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, viewurl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);

                            JSONArray jsonArray;
                            try {

                                jsonArray = response.getJSONArray("content");

                                if (jsonArray.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");
                                } else {
                                    // A first load starts a fresh list, so a retry drops earlier
                                    // items. Later pages add to the same list object the adapter
                                    // holds, which is why notifyDataSetChanged is enough to show
                                    // them.
                                    if (isNew) {
                                        viewContentList = new ArrayList<>();
                                    }

                                    if (jsonArray.length() > 0) {
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            // Parsing is wrapped per item, so one item missing id,
                                            // title or image is skipped while the rest are still
                                            // added.
                                            try {
                                                JSONObject categoryObj = jsonArray.getJSONObject(j);
                                                Content content = new Content();
                                                ArrayList<String> tags = new ArrayList<>();

                                                content.setId(categoryObj.getString("id"));
                                                content.setTitle(categoryObj.getString("title"));
                                                // isVip, hasVipSubscription, level and tags are
                                                // optional and set only when present. id, title and
                                                // image are required.
                                                if (categoryObj.has("isVip")) {
                                                    content.setVip(categoryObj.getBoolean("isVip"));
                                                }
                                                if (categoryObj.has("hasVipSubscription")) {
                                                    content.setHasVipSubscription(categoryObj.getBoolean("hasVipSubscription"));
                                                }
                                                if (categoryObj.has("level")) {
                                                    content.setLevel(categoryObj.getString("level"));
                                                }
                                                if (categoryObj.has("tags")) {
                                                    for (int k = 0; k < categoryObj.getJSONArray("tags").length(); k++) {
                                                        tags.add(categoryObj.getJSONArray("tags").getString(k));
                                                    }
                                                    content.setTags(tags);
                                                }
                                                content.setFeaturedImageUrl(categoryObj.getString("image"));

                                                viewContentList.add(content);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // On the first page, this creates the adapter over
                                        // viewContentList and a one-column GridLayoutManager. This
                                        // is the mLayoutManager the scroll listener measures.
                                        if (isNew) {
                                            try {
                                                recyclerImageAdapter = new RecyclerImageAdapter(BookmarkList.this, viewContentList);
                                                mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setAdapter(recyclerImageAdapter);
                                            } catch (Exception ignored) {
                                            }
                                        } else {
                                            // For a later page, this hides the footer spinner,
                                            // refreshes the adapter and clears loadingMore, so the
                                            // next scroll to the end can fetch the following page.
                                            loadmore.setVisibility(View.GONE);
                                            recyclerImageAdapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage = false;
                                            loadingMore = false;
                                        }

                                    } else {
                                        //show empty-list message
                                        retry.setVisibility(View.GONE);
                                        // An empty array on the first load shows the empty-list
                                        // text in the nonet panel, with its retry button hidden.
                                        if (isNew) {
                                            nonet.setVisibility(View.VISIBLE);
                                            noNetTxt.setVisibility(View.VISIBLE);
                                            // When the app language is "fa", the message comes
                                            // from Lang.t with its two variants. Otherwise a fixed
                                            // English text is used.
                                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                                noNetTxt.setText(Lang.t("هیچ خبری در لیست نشان شده های خود ندارید.","You have no bookmarked articles."));
                                            } else
                                                noNetTxt.setText("You dont have any news in your bookmark list.");
                                        }
                                        loadmore.setVisibility(View.GONE);
                                        // Any empty page marks the end, so the scroll listener
                                        // stops requesting more.
                                        lastpage = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                // A failed first page shows the no-connection panel with a retry button, whose
                // click reloads via getData(true). A failed later page hides the footer spinner
                // and lets scrolling request the same page again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    // On error, the first load shows the panel text. A later page rolls
                    // currentPage back by one, undoing the increment made in the scroll listener.
                    if (isNew) {
                        nonet.setVisibility(View.VISIBLE);
                        noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                    } else {
                        loadmore.setVisibility(View.GONE);
                        currentPage--;
                        loadingMore = false;
                        Toast.makeText(BookmarkList.this, Lang.t("ارتباط برقرار نشد.","Could not connect."), Toast.LENGTH_SHORT).show();
                    }

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();

                    // Headers are built when Volley sends the request, so the login state at that
                    // moment decides the token. A logged-in user sends the user token; otherwise
                    // getToken is used. The "local" header carries the app language.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());// add headers
                    }

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());// add headers
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            // Offline, the nonet panel is shown for both first and later pages. A later page also
            // hides its spinner, undoes its currentPage step and clears loadingMore, so scrolling
            // can retry the same page.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
            if (!isNew) {
                loadmore.setVisibility(View.GONE);
                currentPage--;
                loadingMore = false;
            }
        }
    }

}
