package app.prinenix.view.fragment;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.prinenix.app.AppController;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private LineChart mChart;
    private ArrayList<String> timeList;
    private ArrayList<Float> priceList;
    private double amount;
    private boolean isSizeGet;
    private Date date,previousDate;
    ArrayList<String> dateLists;
    private double firstamount;
    private double lastamount;
    TextView progressText;

    ProgressBar chartProgress;

    LottieAnimationView progressBar;

    /**
     * Rows are indexed by coin position in assetsCoinList and columns by point index within the
     * selected range.
     */
    Double[][] doubles;

    public static Fragment fragment;

    ArrayList<String> assetsCoinList;

    /**
     * Requests the USD price history of the coin at index pointnum, turns each price point into a
     * getAmountByDate call, and then recurses to the next coin. Callers start the chain with
     * pointnum 0 so the lists and the matrix are reset. chartdays selects both the request form
     * and the number of points per coin: 1460 for "max", 365 for "365", 90 for "90", and otherwise
     * the first response's length.
     */
    private void getDataNew(String chartdays, int pointnum) {

         // These totals are cleared on every call, including each recursive call for the next
         // coin.
         amount = 0;
         firstamount = 0;
         lastamount = 0;

        Log.d("pointnum" , pointnum + " - " + (assetsCoinList.size() - 1));

        // Only the first call of a chain resets the lists and the allocation flag. Later coins in
        // the same chain append to the same lists and reuse the same matrix.
        if(pointnum == 0) {
            timeList = new ArrayList<String>();
            priceList = new ArrayList<Float>();
            dateLists = new ArrayList<>();
            isSizeGet =false;
        }
        // The chart stays hidden and the progress views stay shown for every coin in the chain.
        // Only the error path hides the progress views.
        mChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);


        String urls ="";
        // compareTo(...) == 0 here means the strings are equal. "1" asks for hourly points, "90"
        // for daily points, "max" becomes a from/to range request covering four years, and any
        // other value uses the endpoint's default granularity for that many days.
        if (chartdays.compareTo("1") == 0){
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart?vs_currency=usd&days="+chartdays+"&interval=hourly";
        } else if (chartdays.compareTo("90") == 0){
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart?vs_currency=usd&days="+chartdays+"&interval=daily";
        } else if (chartdays.compareTo("max") == 0){
            long currentTime = System.currentTimeMillis() / 1000;
            // 60*60*24*4*365 = 126,144,000 seconds, which is four 365-day years and fits in an
            // int. Both bounds are in seconds, because currentTime was divided by 1000.
            long fourYears = currentTime - (60*60*24*4*365);
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart/range?vs_currency=usd&from="+fourYears+"&to="+currentTime;
        } else {
            urls = "https://api.coingecko.com/api/v3/coins/" + assetsCoinList.get(pointnum) + "/market_chart?vs_currency=usd&days="+chartdays;
        }

        Log.d("charturl" , urls);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, urls, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        // The body is parsed unless its text is exactly "[{}]". In that case
                        // nothing is processed and the next coin is not requested.
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                JSONArray jsonArray = response.getJSONArray("prices");
                                if (chartdays.compareTo("max") == 0) {
                                    // The matrix is allocated once per chain, because isSizeGet is
                                    // cleared only when pointnum is 0. It has one row per coin and
                                    // 1460 columns for the "max" range.
                                    if (!isSizeGet){
                                        doubles = new Double[assetsCoinList.size()][1460];
                                        isSizeGet = true;
                                    }

                                    // When the coin has fewer than 1460 prices, the missing
                                    // leftValue slots at the front are filled first, and then the
                                    // real entries fill the rest, so every coin yields exactly
                                    // 1460 calls. For example, 1400 prices give leftValue 60:
                                    // padded indices 0 to 59, then real entries 0 to 1399 at
                                    // indices 60 to 1459. An empty "prices" array throws from
                                    // getJSONArray(0), which the outer catch absorbs, so no later
                                    // coin is requested.
                                    if (jsonArray.length() < 1460) {
                                        // pad the missing leading points from the first price entry
                                        int leftValue = 1460 - jsonArray.length();

                                        for (int i = 0; i < leftValue; i++) {
                                            int defaultValue = leftValue - i;

                                            // Each response entry is a two-element array of
                                            // timestamp and price. Index 0 is read with getLong
                                            // and index 1 with getDouble.
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                                            // Every padded point reuses the first entry's
                                            // timestamp and price. The offset shrinks toward the
                                            // real data: with leftValue 60, i = 0 adds 60 * 86400
                                            // = 5,184,000 to the raw timestamp, and i = 59 adds
                                            // 86400. It is plain int arithmetic, which stays in
                                            // range because leftValue is below 1460.
                                            date = new Date(jsonArray2.getLong(0) + (defaultValue * 86400));
                                            if (i > 0){
                                                // From the second padded point on, the previous date
                                                // is one step further from the real data than the
                                                // current one, matching the offset of the point
                                                // before it.
                                                previousDate = new Date(jsonArray2.getLong(0) + ((defaultValue + 1) * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            } else {
                                                previousDate = new Date(jsonArray2.getLong(0) + (defaultValue * 86400));
                                                // The first boolean is true only for index 0 of each
                                                // coin. Here the previous date equals the current
                                                // date because there is no earlier point.
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            }

                                        }


                                        for (int i = leftValue; i < 1460; i++) {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i - leftValue);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                // The second boolean passed to getAmountByDate is
                                                // true only for the last coin at the final index
                                                // 1459. Every other coin and index passes false.
                                                if (i == 1459) {
                                                    // The final index uses the entry just before it in
                                                    // the response as its previous date.
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1),i,pointnum);

                                                }else{
                                                    JSONArray jsonArray3;
                                                    // At the first real index there is no earlier real
                                                    // entry, so entry 0 is used as both the current
                                                    // point and its predecessor.
                                                    if (i == leftValue){
                                                        jsonArray3 = jsonArray.getJSONArray(0);
                                                    }else {
                                                        jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    }
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                                }
                                            } else {
                                                JSONArray jsonArray3;
                                                if (i == leftValue){
                                                    jsonArray3 = jsonArray.getJSONArray(0);
                                                }else{
                                                    jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                }
                                                previousDate = new Date(jsonArray3.getLong(0));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            }
                                        }

                                    }else{

                                        // With 1460 or more prices only the first 1460 entries are
                                        // used, and the rest are ignored. The per-point try/catch
                                        // means a malformed entry skips just that index and the
                                        // loop continues.
                                        for (int i = 0; i < 1460; i++) {
                                            try {
                                                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                                date = new Date(jsonArray2.getLong(0));
                                                if (pointnum == assetsCoinList.size() - 1) {
                                                    if (i > 0) {
                                                        if (i == 1459){
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1),i,pointnum);

                                                        }else {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                        }
                                                    } else {
                                                        // Index 0 has no predecessor, so its own timestamp
                                                        // is passed as the previous date.
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    if (i > 0) {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }else if (chartdays.compareTo("365") == 0){
                                    if (!isSizeGet){
                                        doubles = new Double[assetsCoinList.size()][365];
                                        isSizeGet = true;
                                    }
                                    // The same padding scheme as for "max", with 365 slots. Fewer
                                    // prices put the first entry's price into the leading slots,
                                    // and an empty array ends the chain through the outer catch.
                                    if (jsonArray.length() < 365) {
                                        int leftValue = 365 - jsonArray.length();

                                        for (int i = 0; i < leftValue; i++) {
                                            int defaultValue = leftValue - i;

                                            JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                                            date = new Date(jsonArray2.getLong(0)+(defaultValue*86400));
                                            if (i > 0){
                                                previousDate = new Date(jsonArray2.getLong(0) + ((defaultValue + 1) * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            } else {
                                                previousDate = new Date(jsonArray2.getLong(0) + (defaultValue * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1),i,pointnum);
                                            }

                                        }

                                        for (int i = leftValue; i < 365; i++) {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i - leftValue);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                // Only the last coin's final index, 364, gets the
                                                // second flag set.
                                                if (i == 364){
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1),i,pointnum);

                                                }else {
                                                    JSONArray jsonArray3;
                                                    if (i == leftValue){
                                                        jsonArray3 = jsonArray.getJSONArray(0);
                                                    }else {
                                                        jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    }
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                }
                                            } else {
                                                JSONArray jsonArray3;
                                                if (i == leftValue){
                                                    jsonArray3 = jsonArray.getJSONArray(0);
                                                }else{
                                                    jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                }
                                                previousDate = new Date(jsonArray3.getLong(0));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            }
                                        }

                                    }else{
                                        // With 365 or more prices only the first 365 entries are
                                        // used.
                                        for (int i = 0; i < 365; i++) {
                                            try {
                                                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                                date = new Date(jsonArray2.getLong(0));
                                                if (pointnum == assetsCoinList.size() - 1) {
                                                    if (i > 0) {
                                                        if (i == 364) {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                        }else {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                        }
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    if (i > 0) {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }else if (chartdays.compareTo("90") == 0){
                                    if (!isSizeGet){
                                        doubles = new Double[assetsCoinList.size()][90];
                                        isSizeGet = true;
                                    }
                                    // The test is < 91 while the pad count is 90 - length. A
                                    // response of exactly 90 entries gives leftValue 0, skips the
                                    // padding loop and maps entries 0 to 89 directly. Longer
                                    // responses go to the else branch.
                                    if (jsonArray.length() < 91) {
                                        int leftValue = 90 - jsonArray.length();

                                        for (int i = 0; i < leftValue; i++) {
                                            int defaultValue = leftValue - i;

                                            JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                                            date = new Date(jsonArray2.getLong(0)+(defaultValue*86400));
                                            if (i > 0){
                                                previousDate = new Date(jsonArray2.getLong(0) + ((defaultValue + 1) * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            } else {
                                                previousDate = new Date(jsonArray2.getLong(0) + (defaultValue * 86400));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            }

                                        }

                                        // Real entries fill indices leftValue to 89, offset by
                                        // leftValue into the response.
                                        for (int i = leftValue; i < 90; i++) {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i - leftValue);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                if (i == 89) {
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                }else{
                                                    JSONArray jsonArray3;
                                                    if (i == leftValue){
                                                        jsonArray3 = jsonArray.getJSONArray(0);
                                                    }else {
                                                        jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                    }
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                }
                                            } else {
                                                JSONArray jsonArray3;
                                                if (i == leftValue){
                                                    jsonArray3 = jsonArray.getJSONArray(0);
                                                }else{
                                                    jsonArray3 = jsonArray.getJSONArray(i - 1 - leftValue);
                                                }
                                                previousDate = new Date(jsonArray3.getLong(0));
                                                getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                            }
                                        }

                                    }else{

                                        // With more than 90 prices only the first 90 entries are
                                        // used.
                                        for (int i = 0; i < 90; i++) {
                                            try {
                                                JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                                date = new Date(jsonArray2.getLong(0));
                                                if (pointnum == assetsCoinList.size() - 1) {
                                                    if (i > 0) {
                                                        if (i == 89) {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                        }else {
                                                            JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                            previousDate = new Date(jsonArray3.getLong(0));
                                                            getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                        }
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    if (i > 0) {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    } else {
                                                        previousDate = new Date(jsonArray2.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum), true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }else{
                                    if (!isSizeGet){
                                        // For ranges other than "max", "365" and "90", the column
                                        // count is fixed by the first coin's response length and
                                        // kept for every later coin in the chain.
                                        doubles = new Double[assetsCoinList.size()][jsonArray.length()];
                                        isSizeGet = true;
                                    }
                                    int leftValue = jsonArray.length();
                                    int leftValue2 = 0;
                                    if (chartdays.compareTo("30") == 0 || chartdays.compareTo("7") == 0){
                                        leftValue2 = jsonArray.length();
                                    }else {
                                        leftValue2 = jsonArray.length();
                                    }
                                    // Every entry of the response is processed here, without any
                                    // padding.
                                    for (int i = 0; i < leftValue; i++) {
                                        try {
                                            JSONArray jsonArray2 = jsonArray.getJSONArray(i);
                                            date = new Date(jsonArray2.getLong(0));
                                            if (pointnum == assetsCoinList.size() - 1) {
                                                if (i > 0) {
                                                    // In this branch the second boolean is set at index
                                                    // length - 3, not at the final index, so the last
                                                    // two points of the last coin pass false. leftValue2
                                                    // is the response length in both branches above.
                                                    if (i == leftValue2 - 3){
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, true, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                    }else {
                                                        JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                        previousDate = new Date(jsonArray3.getLong(0));
                                                        getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                    }
                                                } else {
                                                    previousDate = new Date(jsonArray2.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);

                                                }
                                            } else {
                                                if (i > 0) {
                                                    JSONArray jsonArray3 = jsonArray.getJSONArray(i - 1);
                                                    previousDate = new Date(jsonArray3.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),false, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                } else {
                                                    previousDate = new Date(jsonArray2.getLong(0));
                                                    getAmountByDate(date, previousDate, assetsCoinList.get(pointnum),true, false, chartdays, jsonArray2.getDouble(1), i, pointnum);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Coins are fetched one at a time: the next request is issued only
                                // from this success callback, after this coin's points are
                                // processed. The chain ends at the last index of assetsCoinList,
                                // or earlier if a request fails or a JSONException reaches the
                                // outer catch.
                                if (pointnum < assetsCoinList.size() - 1) {
                                    getDataNew(chartdays, pointnum + 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress views
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        // A failed request hides all progress views and leaves the chart hidden.
                        // No further coins are requested, so the points already handed to
                        // getAmountByDate cover only the coins before this one.
                        progressBar.setVisibility(View.GONE);
                        mChart.setVisibility(View.GONE);
                        chartProgress.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                    }
                });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
