package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows a league portfolio and refreshes through the swipe layout. lastpage is set
 * when the coin list page returns 13 or fewer entries.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ProgressBar progressbar, smallprogress;
    ArrayList<Crypto> cryptoArrayList;
    LottieAnimationView progressBar;
    private String gameId;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressDialog pDialog;
    private AddAssetsDialog.SelectCoinAdapter selectCoinAdapter;
    ImageView closeSearch;
    private boolean canAddTrans;
    DecimalFormat df;
    boolean lastpage;

    // add asset dialog
    public class AddAssetsDialog extends Dialog {
        /**
         * c supplies the strings and toast context for this dialog. selectedCoin supplies the coin
         * name for transactions and for the history price lookup.
         */
        public Activity c;
        public Dialog d;
        EditText total;
        TextView price;
        ProgressBar priceProgress;
        RecyclerView recyclerPrice;
        String gorgDate;
        private Crypto crypto;
        Crypto selectedCoin;
        private String transAmount;
        /**
         * onceLoad records that the list divider has already been added.
         */
        boolean onceLoad = false;
        /**
         * isBuyTransaction decides whether addTransact sends transAmount as a "Buy" or the total
         * field as a "Sell".
         */
        boolean isBuyTransaction = true;
        boolean isFirst = false;

        // post a new buy/sell transaction
        public void addTransact(String url) {
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, new com.android.volley.Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("see 2", response.toString());
                    try {
                        JSONObject response1 = new JSONObject(response);
                        String status = response1.getString("status");
                        // status is compared as a string. Any value other than "400" or "200" does
                        // nothing here except close the progress dialog at the end.
                        if (status.compareTo("400") == 0) {
                            pDialog.dismiss();
                            Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();

                        } else if (status.compareTo("200") == 0) {
                            // On success the dialog closes first, then the asset list reloads with
                            // the refresh spinner showing.
                            dismiss();
                            swipeRefreshLayout.setRefreshing(true);
                            getAssets(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after every branch, including a JSON parse failure, so the
                    // progress dialog never stays open after a response.
                    pDialog.dismiss();
                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    pDialog.dismiss();
                    NetworkResponse networkResponse = error.networkResponse;
                    // Only ServerError, which includes Volley's ClientError for 4xx responses, is
                    // parsed for a server message. Timeouts and connection errors close the dialog
                    // without telling the user.
                    if (error instanceof ServerError && networkResponse != null) {
                        String res;
                        try {
                            res = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");
                            pDialog.hide();
                            Toasty.warning(getActivity(), obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                            Log.d("errorre", res.toString() + " -");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Transactions always send the user token, because posting requires a
                    // logged-in user.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

                /**
                 * Transaction parameters
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("datee", "SEND POST " + gorgDate + " -" + price.getText().toString() + " - " + total.getText().toString() + " -" + selectedCoin.getShortName());
                    params.put("tradingGameId", gameId);
                    // Grouping commas are removed before sending, so "1,250.5" is sent as
                    // "1250.5".
                    params.put("price", price.getText().toString().replace(",", ""));
                    params.put("date", gorgDate);
                    params.put("coin", selectedCoin.getShortName());
                    // A buy sends the precomputed transAmount. A sell sends the raw text of the
                    // total field.
                    if (isBuyTransaction) {
                        params.put("amount", transAmount.replace(",", ""));
                        params.put("type", "Buy");
                    } else {
                        params.put("amount", total.getText().toString().replace(",", ""));
                        params.put("type", "Sell");
                    }
                    return checkParams(params);
                }

                private Map<String, String> checkParams(Map<String, String> map) {
                    // Calling put on a key that already exists only replaces its value. It is not
                    // a structural change, so it does not break this iteration over the HashMap.
                    // Null values become "" so none reaches the form encoding.
                    for (Map.Entry<String, String> pairs : map.entrySet()) {
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }

            };

            AppController.getInstance().addToRequestQueue(strReq);
        }
        /**
         * fetch coin list
         */
        private void getCoins() {
            // Only the first page is fetched, sorted by ascending rank.
            String url_coinlist = ServerUrls.URL + "chart-list?sort=rank-asc&pageId=" + 1;
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_coinlist, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            // An empty result is detected by comparing the whole serialized
                            // response with the literal "[{}]".
                            if (response.toString().compareTo("[{}]") == 0) {

                            } else {
                                cryptoArrayList = new ArrayList<>();
                                progressbar.setVisibility(View.GONE);

                                try {
                                    JSONArray jsonArray = response.getJSONArray("content");
                                    // The list is built only when the page has more than 13
                                    // entries. With 13 or fewer, no adapter is built and only
                                    // lastpage is set.
                                    if (jsonArray.length() > 13) {

                                        // Only the first 13 entries are used, and some are
                                        // filtered out below, so the list holds at most 13 coins.
                                        for (int i = 0; i < 13; i++) {
                                            try {
                                                Crypto crypto = new Crypto();
                                                JSONObject obj = jsonArray.getJSONObject(i);
                                                crypto.setShortName(obj.getString("short_name"));
                                                crypto.setRank(obj.getString("rank"));
                                                crypto.setSymbol(obj.getString("symbol"));
                                                crypto.setIcon(obj.getString("image"));
                                                crypto.setName(obj.getString("name"));
                                                crypto.setPriceUsd(obj.getString("priceUsd"));
                                                // These are substring matches, so any symbol that
                                                // contains "usd", "ust" or "cdt" anywhere is left
                                                // out. The search results use the same filter.
                                                if (obj.getString("symbol").contains("usd") || obj.getString("symbol").contains("ust") || crypto.getSymbol().contains("cdt")) {
                                                } else {
                                                    cryptoArrayList.add(crypto);
                                                }
                                            } catch (JSONException e) {
                                                // JSON error
                                                e.printStackTrace();
                                            }
                                        }
                                        try {
                                            // Each load makes a new list and a new adapter
                                            // together. getSearchCoin depends on them sharing one
                                            // list instance.
                                            selectCoinAdapter = new SelectCoinAdapter(getActivity(), cryptoArrayList, isFirst);
                                            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                            recyclerPrice.setLayoutManager(mLayoutManager);
                                            // The divider is added only on the first load. Later
                                            // reloads would otherwise stack another divider on
                                            // each row.
                                            if (!onceLoad) {
                                                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                                                        getActivity(), LinearLayoutManager.VERTICAL);
                                                if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                                                    // The divider drawable follows the app's dark-mode
                                                    // preference.
                                                    dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.dark_devider));

                                                } else {
                                                    dividerItemDecoration.setDrawable(getContext().getResources().getDrawable(R.drawable.light_devider));

                                                }
                                                recyclerPrice.addItemDecoration(dividerItemDecoration);
                                            }
                                            onceLoad = true;
                                            recyclerPrice.setAdapter(selectCoinAdapter);
                                            recyclerPrice.setNestedScrollingEnabled(false);
                                        } catch (Exception e) {

                                        }

                                    } else {

                                        lastpage =true;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // A logged-in user sends the user token. Otherwise the app-level token is
                    // sent.
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);


        }
        /**
         * search coinlist
         */
        public final void getSearchCoin(String word, boolean reset) {
            // The search word is URL-encoded, and the results are capped at 6.
            String url_coinlist = ServerUrls.URL + "search?q=" + Uri.encode(word) + "&limit=" + 6;
            Log.d("url ", url_coinlist);
            progressbar.setVisibility(View.VISIBLE);
            StringRequest req = new StringRequest(Request.Method.GET, url_coinlist,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("data", response.toString());

                            // The list is cleared before parsing. If parsing fails partway, the
                            // list keeps only the entries read so far and the adapter is not
                            // notified. The adapter holds this same list instance, so the list is
                            // changed in place rather than replaced.
                            cryptoArrayList.clear();
                            try {
                                smallprogress.setVisibility(View.GONE);
                                closeSearch.setVisibility(View.VISIBLE);

                                progressbar.setVisibility(View.GONE);
                                JSONObject object = new JSONObject(response);
                                JSONArray jsonArray = object.getJSONArray("content");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    Crypto crypto = new Crypto();
                                    crypto.setShortName(obj.getString("short_name"));
                                    crypto.setRank(obj.getString("rank"));
                                    crypto.setSymbol(obj.getString("symbol"));
                                    crypto.setIcon(obj.getString("image"));
                                    crypto.setName(obj.getString("name"));
                                    crypto.setPriceUsd(obj.getString("priceUsd"));
                                    if (obj.getString("symbol").contains("usd") || obj.getString("symbol").contains("ust")||crypto.getSymbol().contains("cdt")) {
                                    } else {
                                        cryptoArrayList.add(crypto);
                                    }
                                }
                                selectCoinAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                smallprogress.setVisibility(View.GONE);
                                progressbar.setVisibility(View.GONE);
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d("ss", "Error: " + error.getMessage());
                            smallprogress.setVisibility(View.GONE);
                            progressbar.setVisibility(View.GONE);
                            closeSearch.setVisibility(View.GONE);
                        }
                    }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else {
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                    }
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // This request is a GET, and Volley sends no body for a GET, so the query
                    // travels only in the URL.
                    Map<String, String> params = new HashMap<String, String>();
                    return checkParams(params);
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
        }

        private Map<String, String> checkParams(Map<String, String> map) {
            for (Map.Entry<String, String> pairs : map.entrySet()) {
                if (pairs.getValue() == null) {
                    map.put(pairs.getKey(), "");
                }
            }
            return map;
        }

        /**
         * check form validate
         */
        private boolean validateTotal() {
            // A blank field or the literal "0" is rejected. Text such as "0.0" or "00" passes this
            // check.
            if (total.getText().toString().trim().isEmpty() || total.getText().toString().compareTo("0") == 0) {
                Toasty.warning(getActivity(), Lang.t("تعداد ارز را وارد نکرده اید.", "You haven't entered an amount.")).show();

                return false;
            }
            return true;
        }

        private void requestFocus(View view) {
            // The keyboard is forced visible only when the view actually took focus.
            if (view.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
        /**
         * fetch crypto price by date
         */
        private void getCoinPriceByDate(String date) {

            priceProgress.setVisibility(View.VISIBLE);
            // The coin's short name goes into the path unencoded, and the date is passed through
            // unchanged. The request sends no custom headers, unlike the app's own endpoints.
            final String url_chart_by_name = "https://api.coingecko.com/api/v3/coins/" + selectedCoin.getShortName() +  "/history?date=" + date;
            Log.d("charturl", url_chart_by_name);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_chart_by_name, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("see data", response.toString());
                            if (response.toString().compareTo("[{}]") == 0) {

                            } else {
                                try {

                                    priceProgress.setVisibility(View.GONE);
                                    double price = response.getJSONObject("market_data").getJSONObject("current_price").getDouble("usd");
                                    // Each band sets the maximum fraction digits from the price's
                                    // size, so cheaper coins keep more digits. For example, 2500.5
                                    // gets 2 digits and 0.0523 gets 4. df is a field of the
                                    // fragment, so this setting stays in place for later
                                    // formatting.
                                    if (price > 100) {
                                        df.setMaximumFractionDigits(2);
                                    } else if (price < 100 && price > 1) {
                                        df.setMaximumFractionDigits(3);
                                    } else if (price < 1 && price > 0.01) {
                                        df.setMaximumFractionDigits(4);
                                    } else if (price < 0.01 && price > 0.001) {
                                        df.setMaximumFractionDigits(5);
                                    } else if (price < 0.001 && price > 0.0001) {
                                        df.setMaximumFractionDigits(6);
                                    } else if (price < 0.0001 && price > 0.00001) {
                                        df.setMaximumFractionDigits(7);
                                    } else if (price < 0.0001 && price > 0.000001) {
                                        df.setMaximumFractionDigits(8);
                                    } else {
                                        df.setMaximumFractionDigits(9);

                                    }
                                    // This removes any grouping commas, so a formatted "12,345.67"
                                    // is shown as "12345.67". addTransact sends the price field as
                                    // it stands.
                                    String newPrice = df.format(price).toString().replace(",", "");

                                    AddAssetsDialog.this.price.setText(newPrice);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);
                }
            });

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req);
        }
        
        /**
         * fetch the latest price from MEXC, falling back to LBank if it fails
         */
        private void getLastPrice() {
            priceProgress.setVisibility(View.VISIBLE);
            // Adding a transaction is blocked until a price arrives. Only the MEXC success branch
            // shown here sets this back to true.
            canAddTrans = false;
            fetchPriceFromMEXC();
        }

        /**
         * Try MEXC first (symbol format: SYMBOL_USDT)
         */
        private void fetchPriceFromMEXC() {
            // The symbol comes from crypto, not selectedCoin. For example, "btc" becomes the pair
            // "BTC_USDT".
            String symbol = crypto.getSymbol().toUpperCase();
            String mexcSymbol = symbol + "_USDT";
            String url_get_last_price = "https://www.mexc.com/open/api/v2/market/ticker?symbol=" + mexcSymbol;

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_get_last_price, null,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int code = response.getInt("code");
                                // This "code" is read from the response body, not the HTTP status.
                                // A non-200 code, an empty data array, a parse error or a network
                                // error each hand off to LBank exactly once.
                                if (code == 200) {
                                    JSONArray dataArray = response.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        double price = Double.parseDouble(dataArray.getJSONObject(0).getString("last"));
                                        Log.d("mexc price", price + " --");
                                        formatAndDisplayPrice(price);
                                        canAddTrans = true;
                                        priceProgress.setVisibility(View.GONE);
                                    } else {
                                        Log.d("PriceFetcher", "MEXC returned empty data array");
                                        fetchPriceFromLBank();
                                    }
                                } else {
                                    Log.d("PriceFetcher", "MEXC returned non-success code: " + code);
                                    fetchPriceFromLBank();
                                }
                            } catch (JSONException e) {
                                Log.d("PriceFetcher", "MEXC parsing error: " + e.getMessage());
                                fetchPriceFromLBank();
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("PriceFetcher", "MEXC error: " + error.getMessage());
                    fetchPriceFromLBank();
                }
            });
            AppController.getInstance().addToRequestQueue(req);
        }

    }
}
