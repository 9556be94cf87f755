package app.prinenix.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portfolio screen; it implements the swipe-refresh listener, and its paging state
 * (tradesLoadPageId, tradesFullyLoaded, historyPageId, historyLastPage) is reset by
 * AddAssetsDialog after a trade is saved.
 */
public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    Typeface fatype;

    private int tradesLoadPageId;
    ArrayList<Crypto> tradesArraylist;

    boolean lastpage;

    private boolean tradesFullyLoaded;
    private int historyPageId;

    private boolean historyLastPage;

    private ProgressDialog pDialog;
    ImageView closeSearch;

    private ProgressBar progressbar;
    ArrayList<Crypto> cryptoArrayList;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar smallprogress;
    LottieAnimationView progressBar;

    private SelectCoinAdapter selectCoinAdapter;

    DecimalFormat df;

    /**
     * Bottom sheet for entering a buy or sell trade. It uses the activity's pDialog, progress
     * bars, coin list and swipe layout, so it must be shown from a live PortfoActivity.
     */
    public class AddAssetsDialog extends BottomSheetDialog {
        public Dialog d;
        EditText desc, dollar, target, price, total;
        ProgressBar priceProgress;
        RecyclerView recyclerPrice;
        public Activity c;
        String gorgDate;
        Crypto selectedCoin;

        TextInputLayout inputTotal, inputPrice;
        boolean onceLoad = false;

        boolean isBuyTransaction = true;

        private boolean isKotah = false;
        private boolean isMian = false;

        private boolean isBoland = false;

        boolean isFirst;

        @Override
        protected void onStart() {
            super.onStart();
            // The sheet view is looked up by the Material id and may be absent, hence the null
            // check. Expanding it and skipping the collapsed state keeps the whole form visible,
            // and dismissal never stops half open.
            DsBottomSheet.applyTransparentContainer(this);
            View bottomSheet = findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                bottomSheetBehavior.setSkipCollapsed(true);
            }
        }


        /**
         * Posts the form as a trade to the given URL. selectedCoin must already be set, because
         * getParams() reads its short name when the body is built.
         */
        public void addTransact(String urlAddVideo) {
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));

            StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                    urlAddVideo, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("see 2", "" + response.toString());

                    try {

                        JSONObject obj = new JSONObject(response);
                        // Status is compared as text here. On "400" the sheet stays open so the
                        // user can correct the input. On "200" the sheet closes and the portfolio
                        // reloads. Any other status only closes the progress dialog.
                        if (obj.getString("status").compareTo("400") == 0) {
                            pDialog.dismiss();
                            Toast.makeText(c, c.getString(R.string.notDone), Toast.LENGTH_LONG).show();

                        } else if (obj.getString("status").compareTo("200") == 0) {
                            // The page counters and the trades list are reset before
                            // getCoinAssets() runs, so the reload sees page 1, an empty list and
                            // no last-page flags.
                            dismiss();
                            swipeRefreshLayout.setRefreshing(true);
                            tradesFullyLoaded = false;
                            tradesLoadPageId = 1;
                            tradesArraylist.clear();
                            historyPageId = 1;
                            historyLastPage = false;
                            getCoinAssets();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    // This runs for every body that reaches the listener, including unknown
                    // statuses and JSON that fails to parse.
                    pDialog.dismiss();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    pDialog.hide();
                    pDialog.dismiss();

                    NetworkResponse networkResponse = error.networkResponse;
                    // Only server errors that carry a body are parsed. Timeouts and connection
                    // errors close the dialog without a message.
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");

                            // Here the status is read as an int. Only 400 shows the server's
                            // status_text; other bodies are just logged.
                            if (obj.getInt("status") == 400) {
                                pDialog.hide();

                                Toasty.warning(PortfoActivity.this, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                            }

                            Log.d("errorre", res.toString() + " -");

                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Toast.makeText(c, c.getString(R.string.erroroccur), Toast.LENGTH_LONG).show();

                        }
                    }


                }
            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Saving a trade always sends the user token. The read requests below fall
                    // back to the app token when the user is not logged in.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Fields are read when Volley builds the body, so the send uses whatever is in
                    // the inputs at that moment.
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("datee", "SEND POST " + gorgDate);
                    params.put("price", price.getText().toString());
                    params.put("amount", total.getText().toString());
                    params.put("date", gorgDate);
                    params.put("coin", selectedCoin.getShortName());
                    // Comments, usdRate and targetUsd are sent only when their fields are
                    // non-empty.
                    if (desc.getText().length() > 0)
                        params.put("comments", desc.getText().toString());
                    if (dollar.getText().length() > 0)
                        params.put("usdRate", dollar.getText().toString());
                    if (target.getText().length() > 0)
                        params.put("targetUsd", target.getText().toString());

                    // The first set flag wins, in the order short, medium, long. If none is set,
                    // targetPeriod is left out.
                    if (isKotah)
                        params.put("targetPeriod", "Short-term");
                    else if (isMian)
                        params.put("targetPeriod", "Medium-term");
                    else if (isBoland)
                        params.put("targetPeriod", "Long-term");

                    // The type defaults to Buy, because isBuyTransaction starts true.
                    if (isBuyTransaction)
                        params.put("type", "Buy");
                    else params.put("type", "Sell");

                    // gorgDate may still be null if no date was picked. checkParams() turns nulls
                    // into "" before Volley form-encodes the map.
                    checkParams(params);
                    return params;
                }

                private Map<String, String> checkParams(Map<String, String> map) {
                    // Replacing the value of an existing key is not a structural change to a
                    // HashMap, so this loop does not throw ConcurrentModificationException.
                    for (Map.Entry<String, String> pairs : map.entrySet()) {
                        if (pairs.getValue() == null) {
                            map.put(pairs.getKey(), "");
                        }
                    }
                    return map;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }


        private void getCoins() {

            // Loads the first page of coins, ordered by ascending rank, as the default selection
            // list.
            String url = ServerUrls.URL + "chart-list?sort=rank-asc&pageId=1";
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", response.toString());
                    if (response.toString().compareTo("[{}]") != 0)
                        try {
                            // A fresh list is built on each load, and the adapter is given this
                            // same instance. getSearchCoin() later refills it in place.
                            cryptoArrayList = new ArrayList<>();
                            progressbar.setVisibility(View.GONE);
                            JSONArray result = response.getJSONArray("content");
                            // When more than ten coins arrive, only the first ten are shown. With
                            // ten or fewer, lastpage is set and no rows or adapter are built.
                            if (result.length() > 10) {
                                for (int i = 0; i < 10; i++) {

                                    // A row missing any field is skipped, and the remaining rows
                                    // still load.
                                    try {

                                        Crypto crypto = new Crypto();
                                        JSONObject order_info = result.getJSONObject(i);

                                        // get coin object attributes
                                        crypto.setShortName(order_info.getString("short_name"));
                                        crypto.setRank(order_info.getString("rank"));
                                        crypto.setSymbol(order_info.getString("symbol"));
                                        crypto.setIcon(order_info.getString("image"));
                                        crypto.setName(order_info.getString("name"));
                                        crypto.setPriceUsd(order_info.getString("priceUsd"));
                                        cryptoArrayList.add(crypto);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                                try {


                                    selectCoinAdapter = new SelectCoinAdapter(PortfoActivity.this, cryptoArrayList, isFirst);
                                    GridLayoutManager gridLayout = new GridLayoutManager(PortfoActivity.this, 1);
                                    recyclerPrice.setLayoutManager(gridLayout);
                                    // The divider is added only on the first load. Adding it on
                                    // every reload would stack one more decoration per call.
                                    if (!onceLoad) {


                                        DividerItemDecoration itemDecorator = new DividerItemDecoration(PortfoActivity.this, DividerItemDecoration.VERTICAL);
                                        if (AppController.getInstance().getPrefManger().getIsDarkMode())
                                            itemDecorator.setDrawable(getContext().getResources().getDrawable(R.drawable.dark_devider));
                                        else itemDecorator.setDrawable(getContext().getResources().getDrawable(R.drawable.light_devider));

                                        recyclerPrice.addItemDecoration(itemDecorator);


                                    }

                                    onceLoad = true;

                                    recyclerPrice.setAdapter(selectCoinAdapter);
                                    recyclerPrice.setNestedScrollingEnabled(false);


                                } catch (Exception ex) {
                                }

                            } else {
                                lastpage = true;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                }
            }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());

                    progressBar.setVisibility(View.GONE);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Logged-in users send their own token; otherwise the app-level token is used.
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);

        }


        public final void getSearchCoin(String text, boolean isAppStart) {
            // The limit caps search results at six rows.
            String url = ServerUrls.URL + "search?q=" + text + "&limit=6";
            Log.d("url ", url);
            progressbar.setVisibility(View.VISIBLE);


            StringRequest jsonObjReq = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("data", response.toString());
                    // This clears the list the adapter already holds, in place, so
                    // notifyDataSetChanged() below shows the new results without setting a new
                    // adapter.
                    cryptoArrayList.clear();
                    try {
                        smallprogress.setVisibility(View.GONE);
                        closeSearch.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                        JSONObject obj = new JSONObject(response);

                        JSONArray resArray = obj.getJSONArray("content");

                        for (int i = 0; i < resArray.length(); i++) {

                            JSONObject order_infoJson = resArray.getJSONObject(i);


                            Crypto liveinfo = new Crypto();

                            liveinfo.setShortName(order_infoJson.getString("short_name"));
                            liveinfo.setRank(order_infoJson.getString("rank"));
                            liveinfo.setSymbol(order_infoJson.getString("symbol"));
                            liveinfo.setIcon(order_infoJson.getString("image"));
                            liveinfo.setName(order_infoJson.getString("name"));
                            liveinfo.setPriceUsd(order_infoJson.getString("priceUsd"));

                            cryptoArrayList.add(liveinfo);
                        }

                        selectCoinAdapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        // JSON error
                        smallprogress.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);

                    }


                }
            }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("ss", "Error: " + error.getMessage());
                    // hide the progress indicators
                    smallprogress.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    // After an error the close-search icon is hidden along with both progress
                    // indicators.
                    closeSearch.setVisibility(View.GONE);

                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin())
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    else headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return AddAssetsDialog.this.checkParams(params);
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq);
        }

        /**
         * Replaces null values with "" so form encoding never sees a null. The map is changed in
         * place and also returned.
         */
        private Map<String, String> checkParams(Map<String, String> map) {
            for (Map.Entry<String, String> pairs : map.entrySet()) {
                if (pairs.getValue() == null) {
                    map.put(pairs.getKey(), "");
                }
            }
            return map;
        }


        private boolean validatePrice() {
            // Only the exact text "0" counts as zero. "0.0", "00" or " 0" pass this check, and
            // blank or whitespace-only input fails it.
            if (price.getText().toString().trim().isEmpty() || price.getText().toString().compareTo("0") == 0) {
                inputPrice.setError(getString(R.string.err_msg_price));
                inputPrice.setTypeface(fatype);
                requestFocus(inputPrice);
                return false;
            } else {
                inputPrice.setErrorEnabled(false);
            }

            return true;
        }

        private boolean validateTotal() {
            if (total.getText().toString().trim().isEmpty() || total.getText().toString().compareTo("0") == 0) {
                inputTotal.setError(getString(R.string.err_msg_total));
                inputTotal.setTypeface(fatype);
                requestFocus(inputTotal);
                return false;
            } else {
                inputTotal.setErrorEnabled(false);
            }

            return true;
        }

        /**
         * The keyboard is forced open only when the field actually took focus.
         */
        private void requestFocus(View view) {
            if (view.requestFocus()) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            }
        }


        private void getCoinPriceByDate(String date) {
            priceProgress.setVisibility(View.VISIBLE);
            // The selected coin's short name is put straight into the path as the coin id for the
            // history lookup.
            String url = "https://api.coingecko.com/api/v3/coins/" + selectedCoin.getShortName() + "/history?date=" + date;
            Log.d("charturl", url);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    Log.d("see data", response.toString());
                    if (response.toString().compareTo("[{}]") != 0)
                        try {
                            // The spinner is hidden before parsing, so a response without
                            // market_data still clears it.
                            priceProgress.setVisibility(View.GONE);
                            JSONObject resArray = response.getJSONObject("market_data");
                            double cp = resArray.getJSONObject("current_price").getDouble("usd");
                            // Fewer price means more decimals, so small prices keep their
                            // significant digits. For example, 250.1234 keeps 2 digits and shows
                            // 250.12. 0.05 keeps 4 digits. 0.00234 keeps 5 digits and shows
                            // 0.00234.
                            if (cp > 100) {
                                df.setMaximumFractionDigits(2);

                            } else if (cp < 100 && cp > 1) {
                                df.setMaximumFractionDigits(3);

                            } else if (cp < 1 && cp > 0.01) {
                                df.setMaximumFractionDigits(4);

                            } else if (cp < 0.01 && cp > 0.001) {
                                df.setMaximumFractionDigits(5);

                            } else if (cp < 0.001 && cp > 0.0001) {
                                df.setMaximumFractionDigits(6);

                            } else if (cp < 0.0001 && cp > 0.00001) {
                                df.setMaximumFractionDigits(7);

                            } else if (cp < 0.0001 && cp > 0.000001) {
                                df.setMaximumFractionDigits(8);

                            } else {
                                df.setMaximumFractionDigits(9);

                            }


                            // Commas are stripped so the field holds a bare number, which is later
                            // sent as the "price" param. If df groups thousands, 1234.567 at 2
                            // digits formats as "1,234.57" and becomes "1234.57".
                            String priceus = df.format(cp).toString().replace(",", "");
                            price.setText(priceus);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                }
            }, new Response.ErrorListener() {

                @Override

                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    priceProgress.setVisibility(View.GONE);

                }
            });
            AppController.getInstance().addToRequestQueue(jsonObjReq);


        }


    }

}
