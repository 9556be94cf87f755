/*
 * Fetches a list of exchanges from a remote endpoint with Volley and shows them in a single-column
 * list with dividers. onCreateView binds the views, sets a font on three column labels, and starts
 * getData. Swipe-to-refresh calls getData again only when ConnectionDetector reports a connection,
 * and shows a toast otherwise. getData turns each entry of the reply's "data" array into an
 * Exchange and installs a new adapter after each successful load. Both the success and error
 * callbacks hide the loading animation and stop the refresh spinner.
 */
package app.prinenix.view.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.model.Exchange;
import app.prinenix.view.adapter.ExchangeListAdapter;
import app.prinenix.view.adapter.PriceListAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerPrice;
    TextView changeText, volText, priceText, description;
    LottieAnimationView progressBar;
    ConnectionDetector cd;
    String descTxt;
    private PriceListAdapter priceListAdapter;
    ArrayList<Exchange> exchangeArrayList;
    private ExchangeListAdapter exchangeListAdapter;
    private boolean lastpage;
    private SwipeRefreshLayout swipeRefreshLayout;

    public ExchangesFragment() {
    }

    public static ExchangesFragment newInstance() {
        ExchangesFragment fragment = new ExchangesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores both values in the argument bundle under "descTxt" and "isEnglish", so they are kept
     * when the fragment is re-created.
     */
    public static ExchangesFragment newInstance(String descTxt, boolean isEnglish) {
        ExchangesFragment fragment = new ExchangesFragment();
        Bundle args = new Bundle();
        args.putString("descTxt", descTxt);
        args.putBoolean("isEnglish", isEnglish);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_exchangecoin, container, false);
        if (v != null) {

            recyclerPrice = v.findViewById(R.id.recycler_price);
            volText = (TextView) v.findViewById(R.id.volText);
            priceText = (TextView) v.findViewById(R.id.priceText);
            changeText = (TextView) v.findViewById(R.id.changeText);

            progressBar = (LottieAnimationView) v.findViewById(R.id.progressBar);
            cd = new ConnectionDetector(getContext());
            swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

            // The font is loaded from the app assets each time the view is created, and applied to
            // the volume, price and change labels.
            Typeface openSans = Typeface.createFromAsset(getContext().getAssets(),
                    "fonts/Roboto-Medium.ttf");

            volText.setTypeface(openSans);
            priceText.setTypeface(openSans);
            changeText.setTypeface(openSans);

            getData();
        }
        return v;
    }

    /**
     * Sends a GET with no body through the app-wide queue. Volley delivers both callbacks on the
     * main thread, so they can touch views directly.
     */
    private void getData() {
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "https://api.coincap.io/v2/exchanges", null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        JSONArray array;
                        progressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                array = response.getJSONArray("data");
                                // A fresh list per reply means a refresh replaces the shown
                                // exchanges rather than appending to them.
                                exchangeArrayList = new ArrayList<Exchange>();
                                for (int i = 0; i < array.length(); i++) {
                                    // A per-entry try lets one bad entry be skipped while the rest
                                    // are still added. For example, if 100 entries arrive and one
                                    // lacks "exchangeUrl", 99 are shown.
                                    try {
                                        JSONObject obj = array.getJSONObject(i);
                                        Exchange exchange = new Exchange();
                                        exchange.setId(obj.getString("exchangeId"));
                                        exchange.setRank(obj.getString("rank"));
                                        // Every exchange gets the same fixed icon address; the
                                        // reply is not read for an icon.
                                        exchange.setIcon("http://www.thecryptotea.com/wp-content/uploads/2017/12/binance1.png");
                                        exchange.setName(obj.getString("name"));
                                        exchange.setPercentTotalVolume(obj.getString("percentTotalVolume"));
                                        exchange.setVolumeUsd(obj.getString("volumeUsd"));
                                        exchange.setTradingPairs(obj.getString("tradingPairs"));
                                        exchange.setExchangeUrl(obj.getString("exchangeUrl"));
                                        exchangeArrayList.add(exchange);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                if (exchangeArrayList.size() > 0) {
                                    try {
                                        exchangeListAdapter = new ExchangeListAdapter(getActivity(), exchangeArrayList);
                                        // A span count of 1 makes the grid behave as a plain
                                        // vertical list.
                                        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                        recyclerPrice.setLayoutManager(mLayoutManager);
                                        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
                                        Drawable divider_drawable = getContext().getResources().getDrawable(R.drawable.light_devider);
                                        itemDecoration.setDrawable(divider_drawable);
                                        // Each call builds a new divider, but one is added only
                                        // when none is present, so repeated refreshes do not stack
                                        // dividers.
                                        if (recyclerPrice.getItemDecorationCount() == 0) {
                                            recyclerPrice.addItemDecoration(itemDecoration);
                                        }
                                        recyclerPrice.setAdapter(exchangeListAdapter);
                                        recyclerPrice.setNestedScrollingEnabled(false);

                                    } catch (Exception e) {
                                        // Failures while building the adapter or divider are
                                        // logged, and the previous list stays on screen.
                                        Log.e("ExchangesFragment", "Could not show exchange list", e);
                                    }
                                } else {
                                    // Set when the "data" array produced no usable entries; the
                                    // recycler keeps whatever it showed before.
                                    lastpage = true;
                                }

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    //the function for refresh the page
    @Override
    public void onRefresh() {
        // Checking connectivity first avoids a request when offline. In that case the spinner is
        // stopped here, because no callback would clear it.
        if (cd.isConnectingToInternet()) {
            getData();
        } else {
            Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.nonet),Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

}
