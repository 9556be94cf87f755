/*
 * Shows the user's payment history as a paged list, fetching each page with an authorized GET and
 * collecting the items into one shared list behind a single-column RecyclerView. onCreate wires
 * the views and colors, then calls getData(true) for page 1; a scroll listener calls
 * getData(false) for later pages when the last row comes into view. currentPage, loadingMore and
 * lastpage are the paging state they share: the scroll listener advances them before a request,
 * and the response, error and offline branches settle or roll them back. A fresh load rebuilds the
 * list, adapter and layout manager, while later pages only append and notify the adapter.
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
import app.prinenix.helper.SystemBars;
import app.prinenix.model.BannerModel;
import app.prinenix.model.Payment;
import app.prinenix.view.adapter.PaymentAdapter;
import app.prinenix.view.adapter.RecyclerImageAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsActivity extends AppCompatActivity {

    String viewurl;
    Configuration newConfig;
    Resources res;
    Locale locale;
    RelativeLayout container;
    private Toolbar mToolbar;
    ImageView  toolbarBack;
    TextView toolbarTitle ;
    private JSONObject obj;
    private ArrayList<BannerModel> bannerList,imageList;
    private int pastVisiblesItems;
    GridLayoutManager mLayoutManager ;
    private PaymentAdapter paymentAdapter;
    RecyclerView recyclerView;
    LottieAnimationView progressBar;
    ProgressBar loadmore;
    private LinearLayout nonet;
    Button retry;
    RelativeLayout content;
    TextView noNetTxt;
    Boolean isInternetPresent = false;
    private boolean isLogin;
    ConnectionDetector cd;
    private String contentImage="",ver;
    Typeface fatype,type;

    public static Fragment fragment;

    private RecyclerImageAdapter recyclerImageAdapter;
    Button downloads;
    /**
     * A page is requested once the last visible position plus this threshold reaches the item
     * count; with 10 items, last visible position 9 gives 10 <= 10, so loading starts when the
     * last row shows.
     */
    private final int VISIBLE_THRESHOLD =1;
    /**
     * currentPage is sent as pageId and starts at 1, so the first request asks for page 1.
     */
    private int currentPage=1,totalItemCount;
    /**
     * loadingMore keeps a second page request from starting while one is in flight; lastpage stops
     * paging once a page comes back empty.
     */
    boolean loadingMore=false,lastpage=false;
    private int visibleItemCount;
    /**
     * Replaced only on a fresh load and appended to for later pages; the adapter built on a fresh
     * load holds this same list, so notifyDataSetChanged picks up appended items.
     */
    private ArrayList<Payment> viewContentList;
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
        getIntent().getExtras();
        isLogin = AppController.getInstance().getPrefManger().getLogin();



        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        toolbarTitle.setText(Lang.t("تراکنش های شما","Your transactions"));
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





        // Retry restarts from page 1 as a fresh load, clearing the in-flight flag and footer
        // spinner so the scroll listener can page again afterwards.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 1;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
                getData(true);
            }
        });

        // Navigation bar, background and message colors follow the stored dark-mode preference.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.white));
        }
        else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
        }

        // The first page is requested before the scroll listener is attached; the listener depends
        // on mLayoutManager, which is assigned only when a fresh load succeeds.
        getData(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

                // Both flags must be clear, so at most one page request runs at a time and none
                // run after the last page.
                if (!loadingMore&&!lastpage) {
                    if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                        // End has been reached: load the next page
                        loadingMore = true;
                        // The page number is advanced before the request; the error and offline
                        // branches decrement it again so the same page is asked for next time.
                        currentPage++;
                        loadmore.setVisibility(View.VISIBLE);
                        getData(false);
                        Log.d("Current select", currentPage +" - " );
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
        // Passes a LocaleHelper-wrapped context to the superclass so this activity's resources are
        // resolved through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


    /**
     * isNew true means a first-page or retry load that shows the full-screen loader and replaces
     * the list; false means appending the page in currentPage, which the caller must have set
     * first.
     */
    private void getData(final Boolean isNew){

        if (isNew){
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // The URL is rebuilt on every call from currentPage, so the page fetched is whatever the
        // caller left there.
        viewurl = ServerUrls.URL + "users/payments-history?pageId="+currentPage;
        Log.d("viewurl", viewurl);

        // Connectivity is checked on every call, not only at startup, so an offline scroll takes
        // the else branch and rolls paging back.
        if (cd.isConnectingToInternet()) {

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see response", " -- " + response);
                            // Any response, including an empty page, hides the loader and the
                            // message view.
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);
                            try {
                                JSONArray contentObj = response.getJSONArray("content");


                                if (contentObj.toString().compareTo("0") == 0) {
                                    Log.d("Nothing","noth");

                                } else {
                                    // On a fresh load a new list is created; the adapter made
                                    // below receives it, so earlier items are dropped rather than
                                    // duplicated.
                                    if (isNew)
                                        viewContentList = new ArrayList<>();
                                    if (contentObj.length() > 0) {
                                        for (int i = 0; i < contentObj.length(); i++) {
                                            // Each item is parsed in its own try, so one malformed
                                            // entry is skipped without losing the rest of the
                                            // page; orderId and title are required, the other
                                            // fields only set when present.
                                            try {
                                                JSONObject obj = contentObj.getJSONObject(i);

                                                Payment item = new Payment();
                                                item.setOrderId(obj.getString("orderId"));
                                                item.setTitle(obj.getString("title"));
                                                if (obj.has("paymentTrackId"))
                                                    item.setPaymentTrackId(obj.getString("paymentTrackId"));
                                                if (obj.has("paymentAt"))
                                                    item.setDate(obj.getString("paymentAt"));
                                                if (obj.has("status"))
                                                    item.setStatus(obj.getString("status"));
                                                if (obj.has("price"))
                                                    item.setPrice(obj.getString("price"));
                                                if (obj.has("newPrice"))
                                                    item.setNewPrice(obj.getString("newPrice"));
                                                viewContentList.add(item);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        if (isNew) {

                                            try {
                                                // Each fresh load builds a new adapter and a
                                                // one-column GridLayoutManager; the scroll listener
                                                // reads item counts from this mLayoutManager.
                                                paymentAdapter = new PaymentAdapter(PaymentsActivity.this, viewContentList);
                                                mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
                                                recyclerView.setLayoutManager(mLayoutManager);
                                                recyclerView.setAdapter(paymentAdapter);
                                            } catch (Exception ignored) {
                                            }

                                        } else {
                                            // Appending path: hide the footer spinner, refresh the
                                            // existing adapter and clear loadingMore so the next
                                            // scroll to the end can request another page.
                                            loadmore.setVisibility(View.GONE);
                                            paymentAdapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage=false;
                                            loadingMore = false;

                                        }

                                    } else {
                                        // An empty array on the first page shows a no-purchases
                                        // message in the message view; on a later page it sets
                                        // lastpage so no further pages are requested.
                                        if (isNew) {
                                            nonet.setVisibility(View.VISIBLE);
                                            noNetTxt.setText(Lang.t("هیچ تراکنش خریدی تا حالا نداشته اید.","You have no purchases yet."));
                                        } else {
                                            loadmore.setVisibility(View.GONE);
                                            lastpage=true;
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
                    // Request errors reuse the message view with a connection-failure text.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(Lang.t("ارتباط برقرار نشد.","Could not connect."));
                    // A failed append rolls paging back: if page 3 fails, currentPage returns to 2
                    // and loadingMore clears, so the next scroll requests page 3 again.
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries a bearer token, the user's own when logged in and the
                    // app token otherwise, plus a local header holding the app language.
                    Map<String, String> headers = new HashMap<String, String>();
                    // Logged-in users send their own token, others the app token
                    if (AppController.getInstance().getPrefManger().getLogin()){
                        headers.put("Authorization", "Bearer "+ AppController.getInstance().getPrefManger().getUserToken());
                    }else {
                        headers.put("Authorization", "Bearer "+ AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local",AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        } else {
            // Offline path mirrors the error listener's paging rollback, but shows a toast instead
            // of setting the message text.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);

            Toast.makeText(PaymentsActivity.this, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces null values in the map with empty strings.
     **/
    private Map<String, String> checkParams(Map<String, String> map) {
        // The map is modified in place and the same instance is returned; put is only called for
        // keys already present, so it replaces a value without adding entries while iterating.
        Iterator pairs = map.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry pair = (Map.Entry) pairs.next();
            if (pair.getValue() == null) {
                map.put((String) pair.getKey(), "");
            }
        }
        return map;
    }

}
