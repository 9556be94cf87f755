/*
 * Shows the signed-in user's vote history as a paged list that is fetched from the server one page
 * at a time. onCreateView inflates the layout once. If the user is logged in it loads page 1;
 * otherwise it shows a login message and opens a LoginDialog. getData builds a GET URL from
 * currentPage and symbol and parses the JSON "content" array into Predict items. On the first page
 * it builds a new adapter; on later pages it appends to the shared list and notifies the adapter.
 * The scroll listener drives paging through the loadingMore and lastpage flags, which getData
 * clears or sets when a page arrives, comes back empty or fails.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Predict;
import app.prinenix.view.adapter.ReportPredictAdapter;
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

public class ReportPredictFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once; later calls
     * return the same view.
     */
    View view;
    ConnectionDetector cd;
    private ReportPredictAdapter recyclerImageAdapter;
    private RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    /**
     * Shared by every page load: a first-page load replaces it and later pages append to it. The
     * adapter holds this same list, so notifyDataSetChanged shows the appended items.
     */
    private ArrayList<Predict> viewContentList;
    private ProgressBar progressBar;
    private Button retry;
    private ProgressBar loadmore;
    private LinearLayout nonet;
    private TextView noNetTxt;
    private String viewurl, url;
    private int countError;
    private JSONObject obj;
    /**
     * True while a next-page request is in flight, which stops the scroll listener from starting
     * another until getData resets it.
     */
    boolean loadingMore = false;
    private int totalItemCount;
    /**
     * Page number sent as pageId, starting at 1. It is incremented before a next-page request and
     * decremented again if that request fails.
     */
    private int currentPage = 1;
    /**
     * Set when a page comes back empty so that scrolling stops requesting more pages; the retry
     * button clears it.
     */
    boolean lastpage = false;
    /**
     * How close to the end the last visible item must be before the next page is requested.
     */
    private final int VISIBLE_THRESHOLD = 1;
    private int pastVisiblesItems;
    private String symbol = "", name = "";

    public static ReportPredictFragment newInstance() {
        ReportPredictFragment f = new ReportPredictFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Stores symbol in the arguments; onCreateView reads it and getData sends it as the symbol
     * query parameter.
     */
    public static ReportPredictFragment newInstance(String symbol) {
        ReportPredictFragment f = new ReportPredictFragment();
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        f.setArguments(args);
        return f;
    }

    public ReportPredictFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every call, before the view-reuse check, so symbol always follows
        // the current bundle.
        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
        }
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list, container, false);

            progressBar = view.findViewById(R.id.progressBar);
            retry = (Button) view.findViewById(R.id.retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry starts over from page 1, clears lastpage and loads a fresh list with
                    // the full-screen progress bar.
                    currentPage = 1;
                    lastpage = false;
                    getData(true);
                }
            });
            noNetTxt = (TextView) view.findViewById(R.id.nonettext);
            nonet = (LinearLayout) view.findViewById(R.id.nonet);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            loadmore = view.findViewById(R.id.progressBar2);
            cd = new ConnectionDetector(getActivity());

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                noNetTxt.setTextColor(getResources().getColor(R.color.white));
            } else {
                noNetTxt.setTextColor(getResources().getColor(R.color.grayText));
            }

            // Only a logged-in user triggers the first load; otherwise the empty-state area shows
            // the report-login text with the retry button hidden.
            if (AppController.getInstance().getPrefManger().getLogin()) {
                getData(true);
            } else {
                progressBar.setVisibility(View.GONE);
                nonet.setVisibility(View.VISIBLE);
                retry.setVisibility(View.GONE);
                noNetTxt.setText(getString(R.string.reportlogin));
                new LoginDialog(getActivity()).show();
            }

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();

                    if (!loadingMore && !lastpage) {
                        // Example: with 20 items loaded, a last visible position of 19 gives 20 <=
                        // 19 + 1, so the next page is requested; at position 18 nothing happens.
                        if (totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD)) {
                            // End has been reached, load the next page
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
        return view;
    }


    /**
     * Loads one page. When isNew is true it is a first-page load: the full-screen progress bar is
     * shown and the list and adapter are rebuilt. When false it is an appended page, and a failure
     * rolls currentPage back.
     */
    private void getData(final Boolean isNew) {
        if (isNew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }

        // Example: currentPage 2 and symbol BTC give ServerUrls.URL followed by
        // users/vote-history?pageId=2&symbol=BTC.
        viewurl = ServerUrls.URL + "users/vote-history?" + "pageId=" + currentPage + "&symbol=" + symbol;
        Log.d("viewurl", viewurl);
        // With no connection nothing is queued; the else branch shows the error state and undoes
        // the page increment.
        if (cd.isConnectingToInternet()) {
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    viewurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("see response", " -- " + response);
                    progressBar.setVisibility(View.GONE);
                    nonet.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getJSONArray throws if content is missing or is not an array, which
                        // drops into the outer catch and shows the error text.
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        if (jsonArray.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {
                            // A new list is created only on a first-page load; later pages add to
                            // the existing one.
                            if (isNew) {
                                viewContentList = new ArrayList<Predict>();
                            }
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each item has its own try, so one malformed entry is skipped
                                    // while the rest of the page is still added.
                                    try {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        Predict item = new Predict();
                                        item.setStartPrice(jsonObject1.getString("startPriceUsd"));
                                        item.setEndPrice(jsonObject1.getString("endPriceUsd"));
                                        item.setDate(jsonObject1.getString("date"));
                                        item.setChangePercent(jsonObject1.getString("coinChangesPercentage"));
                                        item.setUserPredict(jsonObject1.getString("userChoice"));
                                        item.setUserWin(jsonObject1.getBoolean("isUserWin"));
                                        item.setCoinUsed(jsonObject1.getString("userCoinsBooked"));
                                        item.setCoinGains(jsonObject1.getString("userCoinsReward"));

                                        // choices maps keys to display text. The entry whose key
                                        // equals userChoice labels the user's pick, and the one
                                        // equal to correctChoice labels the right answer. When
                                        // choices is absent both texts stay unset. A missing
                                        // correctChoice throws and drops the item through the
                                        // inner catch.
                                        if (jsonObject1.has("choices")) {
                                            JSONArray jsonArray1 = jsonObject1.getJSONArray("choices");
                                            for (int x = 0; x < jsonArray1.length(); x++) {
                                                JSONObject jsonObject2 = jsonArray1.getJSONObject(x);
                                                if (jsonObject2.getString("key").compareTo(jsonObject1.getString("userChoice")) == 0) {
                                                    item.setUserPredictText(jsonObject2.getString("value"));
                                                }
                                                if (jsonObject2.getString("key").compareTo(jsonObject1.getString("correctChoice")) == 0) {
                                                    item.setCorrectChoiceText(jsonObject2.getString("value"));
                                                }
                                            }
                                        }
                                        viewContentList.add(item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The first page builds the adapter and a one-column grid layout
                                // manager around the list. Later pages only notify the adapter and
                                // clear loadingMore so that scrolling can request the next page.
                                if (isNew) {
                                    recyclerImageAdapter = new ReportPredictAdapter(getActivity(), viewContentList);
                                    mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setAdapter(recyclerImageAdapter);
                                } else {
                                    loadmore.setVisibility(View.GONE);
                                    recyclerImageAdapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    lastpage = false;
                                    loadingMore = false;
                                }
                            } else {
                                // An empty page ends paging: on a first load it also shows the
                                // no-report message, and lastpage stops further scroll requests.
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
                        // A failed next page rolls currentPage back so the same page is requested
                        // again, and clears loadingMore so scrolling can retry.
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
                    // hide the progress bar
                    progressBar.setVisibility(View.GONE);
                    // Network errors get the same rollback as parse failures so the failed page
                    // can be requested again.
                    if (!isNew) {
                        currentPage--;
                        loadingMore = false;
                        loadmore.setVisibility(View.GONE);
                    }
                    nonet.setVisibility(View.VISIBLE);
                    noNetTxt.setText(R.string.errorec);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    params.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return params;
                }
            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), R.string.nonet,Toast.LENGTH_SHORT).show();
            if (!isNew) {
                currentPage--;
                loadingMore = false;
                loadmore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces each null value in the map with an empty string and returns the same map object.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator pairs = map.entrySet().iterator();
        while (pairs.hasNext()) {
            Map.Entry pair = (Map.Entry) pairs.next();
            if (pair.getValue() == null) {
                map.put(pair.getKey().toString(), "");
            }
        }
        return map;
    }
}
