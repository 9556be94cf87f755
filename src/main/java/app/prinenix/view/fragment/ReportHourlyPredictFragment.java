/*
 * Shows a user's hourly prediction history for one symbol as a list that loads more pages from the
 * server as the user scrolls. onCreateView inflates the layout once and caches it in the view
 * field. If the user is logged in it calls getData(true) for the first page; otherwise it shows a
 * login message and opens LoginDialog. A scroll listener near the end of the list increments
 * currentPage and calls getData(false), and the loadingMore and lastpage flags prevent duplicate
 * or further requests. getData sends an authenticated Volley GET and appends parsed Predict items
 * to viewContentList. It then builds the adapter on the first page or notifies it on later pages,
 * and a failed load-more steps currentPage back so that the same page is requested again.
 */
package app.prinenix.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Predict;
import app.prinenix.view.adapter.ReportHourlyPredictAdapter;
import app.prinenix.view.dialog.LoginDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportHourlyPredictFragment extends Fragment {

    public String contentImage;
    /**
     * Kept across onCreateView calls, so a recreated view reuses the inflated hierarchy, the list
     * and its listeners instead of rebuilding them.
     */
    View view;

    private RecyclerView recyclerView;
    private ProgressBar progressBar, loadmore;
    private LinearLayout nonet;
    private TextView noNetTxt;
    private Button retry;

    private String viewurl, url;
    private ArrayList<Predict> viewContentList;
    private ReportHourlyPredictAdapter reportHourlyPredictAdapter;
    private JSONObject obj;
    private int pastVisiblesItems, totalItemCount, countError;
    LinearLayoutManager mLayoutManager;

    ConnectionDetector cd;
    /**
     * Paging state: loadingMore is true while a load-more request is in flight, lastpage becomes
     * true once a page comes back empty, and currentPage is the 1-based page that the next getData
     * call requests.
     */
    boolean loadingMore = false;
    private int currentPage = 1;
    boolean lastpage = false;
    private final int VISIBLE_THRESHOLD = 1;

    private String symbol = "";
    private String name = "";

    public ReportHourlyPredictFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of ReportHourlyPredictFragment.
     */

    public static ReportHourlyPredictFragment newInstance() {
        ReportHourlyPredictFragment fragment = new ReportHourlyPredictFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the name under the "symbol" key. onCreateView reads it back into symbol, and getData
     * puts it into the request URL.
     */
    public static ReportHourlyPredictFragment newInstance(String name) {
        ReportHourlyPredictFragment fragment = new ReportHourlyPredictFragment();
        Bundle args = new Bundle();
        args.putString("symbol", name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read on every onCreateView, even when the cached view is reused, so symbol always
        // reflects the current arguments.
        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
        }

        // Inflation, listeners and the first request happen only for the first view. Later calls
        // return the cached view unchanged.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_list, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            retry = (Button) view.findViewById(R.id.retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts from page 1 and clears lastpage, so scrolling can load more
                    // pages again. getData(true) then replaces the whole list.
                    currentPage = 1;
                    lastpage = false;
                    getData(true);
                }
            });
            noNetTxt = (TextView) view.findViewById(R.id.nonettext);
            nonet = (LinearLayout) view.findViewById(R.id.nonet);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            loadmore = (ProgressBar) view.findViewById(R.id.progressBar2);

            cd = new ConnectionDetector(getActivity());


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                noNetTxt.setTextColor(getResources().getColor(R.color.white));
            } else {
                noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
            }

            // When the user is not logged in, no request is made. The spinner is hidden, the
            // message area shows the login prompt without the retry button, and LoginDialog opens.
            if (AppController.getInstance().getPrefManger().getLogin()) {
                getData(true);
            } else {
                progressBar.setVisibility(View.GONE);
                nonet.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                noNetTxt.setText(getString(R.string.reportlogin));
                LoginDialog loginDialog = new LoginDialog(getActivity());
                loginDialog.show();
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                    if (loadingMore || lastpage) {
                        return;
                    }
                    // With a threshold of 1, a load starts once the last visible position plus 1
                    // reaches the item count. For 10 items, scrolling until position 9 is visible
                    // gives 10 <= 10 and requests the next page. currentPage is incremented before
                    // the request so that getData puts the new page number in the URL.
                    if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                        loadingMore = true;
                        currentPage++;
                        loadmore.setVisibility(View.VISIBLE);
                        getData(false);
                        Log.d("Current select", currentPage + " - ");
                    }
                }
            });
        }
        return view;
    }

    private void getData(final Boolean isNew) {
        // A fresh load shows the full-screen spinner and hides the message area. A load-more
        // relies instead on the small loadmore spinner that the scroll listener shows.
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        // For page 2 and symbol BTC, the URL ends in
        // "users/hourly-vote-history?pageId=2&symbol=BTC".
        viewurl = ServerUrls.URL + "users/hourly-vote-history?pageId=" + currentPage + "&symbol=" + symbol;
        Log.d("viewurl", viewurl);
        // Connectivity is checked before any request is built. When offline, the request is never
        // queued.
        if (cd.isConnectingToInternet()) {
            StringRequest viewpostReq = new StringRequest(Request.Method.GET, viewurl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            Log.d("see response", " -- " + response);
                            progressBar.setVisibility(View.GONE);
                            nonet.setVisibility(View.GONE);
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray list = obj.getJSONArray("content");
                                if (list.toString().compareTo("0") == 0) {
                                    Log.d("Nothing", "noth");
                                } else {
                                    // Only a first-page load starts a new list. Later pages are
                                    // appended to the existing one, so the list grows by one page
                                    // per successful load-more.
                                    if (isNew) {
                                        viewContentList = new ArrayList<Predict>();
                                    }
                                    if (list.length() > 0) {
                                        for (int j = 0; j < list.length(); j++) {
                                            // Each item is parsed in its own try, so an item with
                                            // a missing field or a wrong type is skipped and the
                                            // rest of the page is kept. Every field is read as a
                                            // string except isUserWin, which must be a JSON
                                            // boolean.
                                            try {
                                                JSONObject detail = list.getJSONObject(j);
                                                Predict viewContent = new Predict();
                                                viewContent.setStartPrice(detail.getString("startPriceUsd"));
                                                viewContent.setEndPrice(detail.getString("endPriceUsd"));
                                                viewContent.setDate(detail.getString("date"));
                                                viewContent.setHour(detail.getString("hour"));
                                                viewContent.setResultHour(detail.getString("resultHour"));
                                                viewContent.setChangePercent(detail.getString("coinChangesPercentage"));
                                                viewContent.setCorrectChoice(detail.getString("correctChoice"));
                                                viewContent.setUserPredict(detail.getString("userChoice"));
                                                viewContent.setUserWin(detail.getBoolean("isUserWin"));
                                                viewContent.setCoinUsed(detail.getString("userCoinsBooked"));
                                                viewContent.setCoinGains(detail.getString("userCoinsReward"));
                                                viewContentList.add(viewContent);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The first page creates the adapter and a one-column
                                        // GridLayoutManager. The manager is stored in
                                        // mLayoutManager, which the scroll listener reads for its
                                        // item counts.
                                        if (isNew) {
                                            reportHourlyPredictAdapter = new ReportHourlyPredictAdapter(getActivity(), viewContentList);
                                            mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                            recyclerView.setLayoutManager(mLayoutManager);
                                            recyclerView.setAdapter(reportHourlyPredictAdapter);
                                        } else {
                                            loadmore.setVisibility(View.GONE);
                                            // Later pages were appended to viewContentList, the
                                            // same list object that was handed to the adapter when
                                            // the first page loaded, so a full notify refreshes
                                            // the rows. Clearing loadingMore lets the next scroll
                                            // trigger another page.
                                            reportHourlyPredictAdapter.notifyDataSetChanged();
                                            recyclerView.requestLayout();
                                            lastpage = false;
                                            loadingMore = false;
                                        }
                                    } else {
                                        // An empty content array ends paging: lastpage stops the
                                        // scroll listener from asking for more. Only when this is
                                        // the first page is the no-report message shown, and it is
                                        // shown without the retry button.
                                        if (isNew) {
                                            nonet.setVisibility(View.VISIBLE);
                                            retry.setVisibility(View.GONE);
                                            noNetTxt.setText(R.string.noreport);
                                        }
                                        loadmore.setVisibility(View.GONE);
                                        lastpage = true;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A response that cannot be parsed, such as one without a
                                // "content" array, is handled like a failed load. For load-more,
                                // currentPage is stepped back so that the next scroll requests the
                                // same page again, and loadingMore is cleared. The error message
                                // is shown in both cases.
                                if (!isNew) {
                                    currentPage--;
                                    loadingMore = false;
                                    loadmore.setVisibility(View.GONE);
                                }
                                nonet.setVisibility(View.VISIBLE);
                                noNetTxt.setText(R.string.errorec);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    // Volley network and HTTP errors get the same rollback: the page counter is
                    // restored and the load-more spinner hidden, so a later scroll retries that
                    // page.
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(R.string.errorec);
                }
            }) {

                /**
                 * passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley builds these headers when it sends the request, so the login state
                    // and token are read at that moment. Logged-in users send the user token and
                    // others send the general token, both as Bearer values. The "local" header
                    // carries the app language.
                    Map<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }

            };

            AppController.getInstance().addToRequestQueue(viewpostReq);
        } else {
            // Offline path: the message area and a toast replace the request, and a load-more
            // rolls back currentPage and loadingMore just as a failed request does.
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Sets every null value in the given map to "" and returns the same map it was given.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


}
