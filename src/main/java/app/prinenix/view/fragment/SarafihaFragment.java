/*
 * Loads and shows a paged list of exchanges for one coin, built from a server JSON response,
 * inside a RecyclerView. onCreateView inflates the layout once, applies dark or light colours and
 * asks for page 1. A scroll listener then requests the next page when the user nears the end of
 * the list. getData sends an authenticated Volley GET, parses each entry of "content" into an
 * Exchange, flags the lowest sell and highest buy prices, and either installs a new adapter or
 * refreshes the existing one. The fields currentPage, loadingMore, lastpage and
 * exchangeContentList are shared by the scroll listener, the retry button and both response
 * callbacks.
 */
package app.prinenix.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Exchange;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.adapter.SarafihaAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SarafihaFragment extends Fragment {
    public String contentImage;
    LinearLayoutManager mLayoutManager;
    View main_container;
    TextView sellText;
    TextView buyText;
    TextView sarafiText;
    private RecyclerView recyclerView;
    private SarafihaAdapter sarafihaAdapter;
    private Button retry;
    private TextView noNetTxt;
    private LinearLayout nonet;
    private JSONObject obj;
    private LottieAnimationView progressBar;
    private ArrayList<Exchange> exchangeContentList;
    private String viewurl;
    ConnectionDetector cd;
    /**
     * Filled on each scroll from mLayoutManager: the adapter's item count, and the position of the
     * last visible row.
     */
    private int totalItemCount;
    private int pastVisiblesItems;
    private CardView loadmore;
    private CardView sellCard;
    private CardView buyCard;
    private CardView sarafiCard;

    View view;

    /**
     * True while a follow-up page is in flight, so further scroll events do not queue more
     * requests.
     */
    boolean loadingMore = false;
    /**
     * One-based page number sent as pageId; it is incremented before each follow-up request and
     * decremented again when that request cannot be made or fails.
     */
    private int currentPage = 1;
    /**
     * Set once a page comes back with an empty "content" array; it stops the scroll listener from
     * asking for more.
     */
    boolean lastpage = false;
    private String url;
    private int countError;

    /**
     * Number of rows from the end at which the next page is requested.
     */
    private final int VISIBLE_THRESHOLD = 1;

    /**
     * Coin name placed in the request URL; it stays empty when the fragment has no arguments.
     */
    private String name = "";

    /**
     * Puts the coin name in the arguments under "name", the key onCreateView reads back.
     */
    public static SarafihaFragment newInstance(String coinname) {
        SarafihaFragment myFragment = new SarafihaFragment();

        Bundle args = new Bundle();
        args.putString("name", coinname);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Read on every view creation, so the coin name comes from the arguments and not from
        // saved state.
        if (getArguments() != null) {
            name = getArguments().getString("name");
        }

        // The inflated view is kept in a field, so a later call returns it without inflating again
        // or reloading the data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sarafilist, container, false);
            progressBar = (LottieAnimationView) view.findViewById(R.id.progressBar);
            retry = (Button) view.findViewById(R.id.retry);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry goes back to page 1 and rebuilds the list from scratch.
                    currentPage = 1;
                    getData(true);
                }
            });
            noNetTxt = (TextView) view.findViewById(R.id.nonettext);
            nonet = (LinearLayout) view.findViewById(R.id.nonet);
            main_container = view.findViewById(R.id.main_container);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_price);
            loadmore = (CardView) view.findViewById(R.id.progressBar2);

            sellCard = (CardView) view.findViewById(R.id.sellCard);
            buyCard = (CardView) view.findViewById(R.id.buyCard);
            sarafiCard = (CardView) view.findViewById(R.id.sarafiCard);

            sellText = (TextView) view.findViewById(R.id.sellText);
            buyText = (TextView) view.findViewById(R.id.buyText);
            sarafiText = (TextView) view.findViewById(R.id.sarafiText);

            // Created before the first getData call, because getData checks connectivity through
            // it.
            cd = new ConnectionDetector(getActivity());
            // Called after the views are looked up, so its null checks find them and colour them.
            applySarafiTheme();

            getData(true);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                    super.onScrolled(recyclerview, dx, dy);
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                    // loadingMore blocks duplicate requests while scrolling. It is cleared after
                    // a non-empty follow-up page is handled or when a follow-up page fails.
                    // lastpage stops paging once an empty page arrives.
                    if (!loadingMore && !lastpage) {
                        // With VISIBLE_THRESHOLD 1 and 20 items, the last visible position must
                        // reach 19: 20 <= 19 + 1 is true, so page 2 is requested. At position 18,
                        // 20 <= 19 is false and nothing happens.
                        if ((totalItemCount <= (pastVisiblesItems + VISIBLE_THRESHOLD))) {
                            loadingMore = true;
                            currentPage++;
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
     * isnew true means a fresh load: show the spinner, hide the error panel and start a new list.
     * False means the response is appended to the current list as a follow-up page.
     */
    private void getData(Boolean isnew) {
        if (isnew) {
            progressBar.setVisibility(View.VISIBLE);
            nonet.setVisibility(View.GONE);
        }
        if (isnew) {
            exchangeContentList = new ArrayList<>();
        }
        // The URL carries the coin name and the current page, so currentPage must already hold the
        // page wanted when this runs.
        viewurl = ServerUrls.URL + "exchanges?coin=" + name + "&pageId=" + currentPage;
        Log.d("viewurl", viewurl);
        if (cd.isConnectingToInternet()) {
            JsonObjectRequest exchangesRequest = new JsonObjectRequest(Request.Method.GET, viewurl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see response", " -- " + response);
                    // The spinner and the error panel are hidden for every successful response,
                    // whether or not the page has items.
                    progressBar.setVisibility(View.GONE);

                    nonet.setVisibility(View.GONE);

                    try {
                        JSONArray contentList = response.getJSONArray("content");
                        if (contentList.toString().compareTo("0") == 0) {
                            Log.d("Nothing", "noth");
                        } else {

                            if (isnew) {
                                exchangeContentList = new ArrayList<>();
                            }
                            if (contentList.length() > 0) {
                                for (int i = 0; i < contentList.length(); i++) {
                                    // Each entry is parsed on its own. getString throws for a
                                    // missing required key, so that entry is skipped and the rest
                                    // are still added.
                                    try {
                                        JSONObject exchange = contentList.getJSONObject(i);
                                        Exchange exchangeObj = new Exchange();
                                        exchangeObj.setId(exchange.getString("id"));
                                        exchangeObj.setName(exchange.getString("title"));
                                        exchangeObj.setType(exchange.getString("type"));
                                        exchangeObj.setBuyPrice(exchange.getString("currentBuyPrice"));
                                        exchangeObj.setSellPrice(exchange.getString("currentsellPrice"));
                                        exchangeObj.setExchangeUrl(exchange.getString("siteUrl"));
                                        exchangeObj.setDesc(exchange.getString("shortDesc"));
                                        exchangeObj.setIcon(exchange.getString("logo"));
                                        exchangeObj.setCurrency(exchange.getString("currency"));
                                        if (exchange.has("feeEn")) {
                                            exchangeObj.setFeeEn(exchange.getString("feeEn"));
                                        }
                                        if (exchange.has("fee")) {
                                            exchangeObj.setFee(exchange.getString("fee"));
                                        }
                                        // When the server sends no call-to-action text, a
                                        // localized sign-up label is used.
                                        if (exchange.has("cta")) {
                                            exchangeObj.setCta(exchange.getString("cta"));
                                        } else {
                                            exchangeObj.setCta(Lang.t("ثبت نام", "Sign up"));
                                        }
                                        if (exchange.has("rank")) {
                                            exchangeObj.setRank(exchange.getString("rank"));
                                        }
                                        if (exchange.has("articleId")) {
                                            exchangeObj.setArticle(exchange.getString("articleId"));
                                        }
                                        if (exchange.has("updatedAt")) {
                                            exchangeObj.setDate(exchange.getString("updatedAt"));
                                        }
                                        // Counts as promoted when the value is numeric 1 or
                                        // boolean true; any other value gives false.
                                        if (exchange.has("isPromoted")) {
                                            exchangeObj.setPromoted(
                                                    exchange.optInt("isPromoted", 0) == 1
                                                            || exchange.optBoolean("isPromoted", false));
                                        }
                                        // A label that is blank after trimming is ignored, so the
                                        // Exchange keeps whatever label it had.
                                        if (exchange.has("promotedLabel")) {
                                            String promotedLabel = exchange.optString("promotedLabel", "");
                                            if (promotedLabel != null && promotedLabel.trim().length() > 0) {
                                                exchangeObj.setPromotedLabel(promotedLabel.trim());
                                            }
                                        }
                                        exchangeContentList.add(exchangeObj);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Runs over the whole list built up so far, so a later page can
                                // move the best flags to its own items. An unparsable price throws
                                // after every flag has been reset, which leaves no item flagged.
                                try {
                                    markBestExchangePrices(exchangeContentList);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }

                                // The first page creates the adapter and a one-column grid layout
                                // manager. The scroll listener reads mLayoutManager, so it can
                                // only measure after this step.
                                if (isnew) {
                                    try {
                                        sarafihaAdapter = new SarafihaAdapter(getActivity(), exchangeContentList);
                                        mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.setAdapter(sarafihaAdapter);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    // Follow-up page: the adapter is told its data changed, and
                                    // loadingMore is cleared so the next scroll can request
                                    // another page.
                                    sarafihaAdapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    lastpage = false;
                                    loadingMore = false;

                                }

                            } else {
                                // An empty page ends paging. On a first load it also shows the
                                // panel with the retry button hidden, because there is nothing to
                                // retry.
                                if (isnew) {
                                    nonet.setVisibility(View.VISIBLE);
                                    retry.setVisibility(View.GONE);
                                }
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
                    // On a failed first load the spinner is replaced by the no-network panel with
                    // a connection message. A failed follow-up page keeps the list on screen.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                    if (isnew) {
                        nonet.setVisibility(View.VISIBLE);
                        noNetTxt.setText(Lang.t("ارتباط برقرار نشد.", "Could not connect."));
                    } else {
                        loadingMore = false;
                        // Steps the page back so the next scroll asks for the same page again.
                        currentPage--;
                    }

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };
            AppController.getInstance().addToRequestQueue(exchangesRequest);
        } else {
            // Offline: a follow-up page undoes its page increment and clears loadingMore, so it
            // can be requested again once the connection returns.
            if (!isnew) {
                loadingMore = false;
                currentPage--;
            }
            progressBar.setVisibility(View.GONE);
            nonet.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), Lang.t("به اینترنت متصل نیستید .",
                    "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks colours from the dark-mode preference and applies them to this fragment's views and to
     * SingleCrypto's static container. The header and secondary text colours are chosen from the
     * same resources.
     */
    private void applySarafiTheme() {
        boolean darkMode = AppController.getInstance().getPrefManger().getIsDarkMode();
        int pageBg = getResources().getColor(darkMode ? R.color.ds_status_bar_dark : R.color.ds_cream);
        int headerTextColor = getResources().getColor(darkMode ? R.color.home_dark_text_secondary : R.color.ds_text_secondary);
        int secondaryText = getResources().getColor(darkMode ? R.color.home_dark_text_secondary : R.color.ds_text_secondary);

        if (main_container != null) {
            main_container.setBackgroundColor(pageBg);
        }
        try {
            // The host screen's container is a static field that may be null. Any exception while
            // setting its background is swallowed so theming still continues.
            if (SingleCrypto.main_container != null) {
                SingleCrypto.main_container.setBackgroundColor(pageBg);
            }
        } catch (Exception ignored) {
        }

        if (sarafiText != null) {
            sarafiText.setTextColor(headerTextColor);
        }
        if (sellText != null) {
            sellText.setTextColor(headerTextColor);
        }
        if (buyText != null) {
            buyText.setTextColor(headerTextColor);
        }
        if (noNetTxt != null) {
            noNetTxt.setTextColor(secondaryText);
        }
    }

    /**
     * Clears both flags on every item, then marks one lowest-sell and one highest-buy item by
     * parsing the prices as floats.
     */
    private void markBestExchangePrices(ArrayList<Exchange> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (Exchange item : items) {
            item.setBestBuy(false);
            item.setBestSell(false);
        }

        int bestSellIndex = 0;
        int bestBuyIndex = 0;
        float lowestSell = Float.parseFloat(items.get(0).getSellPrice());
        float highestBuy = Float.parseFloat(items.get(0).getBuyPrice());

        // The strict comparisons keep the earliest item on ties. Sell prices 10, 8, 8 give index
        // 1; buy prices 5, 7, 7 also give index 1.
        for (int i = 1; i < items.size(); i++) {
            float sell = Float.parseFloat(items.get(i).getSellPrice());
            float buy = Float.parseFloat(items.get(i).getBuyPrice());
            if (sell < lowestSell) {
                lowestSell = sell;
                bestSellIndex = i;
            }
            if (buy > highestBuy) {
                highestBuy = buy;
                bestBuyIndex = i;
            }
        }

        items.get(bestSellIndex).setBestSell(true);
        items.get(bestBuyIndex).setBestBuy(true);
    }

    /**
     * Replaces each null value with an empty string in the same map, changing only values and
     * never the keys, and returns that map.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
}
