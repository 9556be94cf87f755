package app.prinenix.view.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.HomeTheme;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.TradingViewActivity;
import app.prinenix.view.dialog.CustomProgressDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.CandleEntry;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one coin's price history as a line or candle chart, using CoinGecko's market_chart and
 * ohlc endpoints. It also converts between coin, usd and toman amounts.
 */
public class CryptoOverviewFragment extends Fragment {

    private LineChart mChart;
    private CustomProgressDialog pDialog;
    NestedScrollView content;
    EditText coinAmount, usdAmount;
    TextView dayChart, weekChart, monthChart, allChart, yearChart, toman, rangeLabel;
    String chartRangeDays = "1";
    Spinner currencySpinner;
    DecimalFormat df0;
    ProgressBar chartProgress;
    SimpleDateFormat sdf;
    String formattedDate;
    Date date;
    private boolean suppressChartRefresh = false;
    Crypto crypto;
    double firstCoinPrice;
    double result;
    private ArrayList<String> timeList = new ArrayList<String>();
    private ArrayList<Float> priceList = new ArrayList<Float>();
    private ArrayList<CandleEntry> candleList = new ArrayList<CandleEntry>();
    CandleStickChart candleStickChart;
    /**
     * Only isCandleChart and isLineChart are set explicitly, and the range flags start false. With
     * no range flag set, refreshChart falls back to the 1-day range.
     */
    boolean isDayChart, isWeekChart, isMonthChart, isAllChart, isYearChart, isCandleChart = false, isLineChart = true;
    String cryptoCurrency;
    public static Fragment fragment;

    /**
     * Highlights the active range tab and mutes the others. Tabs that are null are skipped.
     */
    private void styleChartRange(TextView active) {
        TextView[] all = {dayChart, weekChart, monthChart, yearChart, allChart};
        int activeColor = getResources().getColor(R.color.ds_text_primary);
        int muted = getResources().getColor(R.color.ds_text_secondary);
        for (TextView t : all) {
            if (null == t) {
                continue;
            }
            boolean isActive = t == active;
            t.setBackground(isActive ? getResources().getDrawable(R.drawable.ds_coin_seg_thumb) : null);
            t.setTextColor(isActive ? activeColor : muted);
            t.setTypeface(null, isActive ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void refreshChart() {
        // While this flag is set, range or chart-type changes fetch nothing and keep the current
        // zoom.
        if (suppressChartRefresh) {
            return;
        }
        // The first set flag wins, in the order day, week, month, year, all. With none set, the
        // 1-day range is used. The string goes into the API's days parameter as is.
        if (isDayChart) {
            getDataNew("1");
        } else if (isWeekChart) {
            getDataNew("7");
        } else if (isMonthChart) {
            getDataNew("30");
        } else if (isYearChart) {
            getDataNew("365");
        } else if (isAllChart) {
            getDataNew("max");
        } else {
            getDataNew("1");
        }
        // This zoom reset runs right after the request is queued, not after the data arrives.
        // Scale minima of 0 drop any earlier zoom limit, so fitScreen shows the whole series.
        if (isLineChart) {
            mChart.setScaleMinima(0f, 0f);
            mChart.fitScreen();
        } else if (isCandleChart) {
            candleStickChart.setScaleMinima(0f, 0f);
            candleStickChart.fitScreen();
        }
    }

    /**
     * Converts a coin amount to usd and toman. For example, 2 coins at a usd price of 30000 give
     * 60000 usd, and 60000 times the stored dollar rate gives toman. Any failure, such as a
     * non-numeric price, is swallowed and the fields keep their old text.
     */
    public void exchangeCoins(double price, Crypto crypto) {
        try {
            firstCoinPrice = Double.parseDouble(crypto.getPriceUsd());
            result = price * firstCoinPrice;
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(3);
            // Grouping commas are stripped so the field can be parsed back as a number. For
            // example, 1234.5678 formats as "1,234.568" and is shown as "1234.568".
            usdAmount.setText(df.format(result).toString().replace(",", ""));
            double t = result * AppController.getInstance().getPrefManger().getDollarPrice();
            toman.setText(df0.format(t) + Lang.t(" تومان", " IRT"));

        } catch (Exception e) {
        }
    }

    /**
     * Inverse of exchangeCoins, where price is a usd amount. For example, 60000 usd at 30000 per
     * coin gives 2 coins. Toman is computed from the usd input here, not from the result.
     */
    public void exchangeCoinsUsd(double price, Crypto crypto) {
        try {
            firstCoinPrice = Double.parseDouble(crypto.getPriceUsd());
            result = price / firstCoinPrice;
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(3);
            coinAmount.setText(df.format(result).toString().replace(",", ""));
            double t = price * AppController.getInstance().getPrefManger().getDollarPrice();
            toman.setText(df0.format(t) + Lang.t(" تومان", " IRT"));
            Typeface typeface = HomeTheme.numericBold(getActivity()); toman.setTypeface(typeface);
        } catch (Exception e) {
        }
    }

    /**
     * commitAllowingStateLoss does not throw after the activity has saved its state, but the
     * change may then be lost on restore. Any other failure, such as having no activity, is
     * swallowed.
     */
    public void replaceFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Same as replaceFragment, but it targets the frame_predict container.
     */
    public void replaceFragment2(Fragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_predict, fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }
    /**
     * Asks the server for a chart page url for this coin and opens it in TradingViewActivity. A
     * body of "0" means there is no url and nothing is opened.
     */
    private void getLink() {
        pDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.GET, ServerUrls.URL + "chart?symbol=" + crypto.getShortName() + "&chartType=1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("see ress", response.toString());
                        if (response.toString().compareTo("0") != 0) {
                            try {
                                JSONObject object = new JSONObject(response);
                                pDialog.dismiss();
                                JSONObject content = object.getJSONObject("content");
                                String url = content.getString("url");
                                Log.d("url", url + " ");
                                Intent intent = new Intent(getActivity(), TradingViewActivity.class);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        pDialog.dismiss();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only server errors that carry a body show the server's status_text.
                        // Every other error just closes the dialog.
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                Log.d("eror msg", res + " - ");
                                JSONObject obj = new JSONObject(res);
                                Toasty.warning(getActivity(), obj.getString("status_text")).show();
                                Log.d("errorre", obj.toString());

                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                                pDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                pDialog.dismiss();
                                Toast.makeText(getActivity(), R.string.errorec, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Both charts stay hidden behind the progress bar until a response arrives. On error they both
     * stay hidden and only the content is shown again.
     */
    private void getDataNew(String days) {
        chartRangeDays = days;
        if (rangeLabel != null) {
            rangeLabel.setText(rangePeriodLabelRes(days));
        }
        mChart.setVisibility(View.GONE);
        candleStickChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        if (isCandleChart) {
            String url = "";
            // The API is never asked for irr. Usd is fetched instead, and candles are plotted in
            // usd as returned, with no dollar-rate conversion here.
            if (cryptoCurrency.compareTo("irr") == 0) {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/ohlc?vs_currency=usd&days=" + days;
            } else {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/ohlc?vs_currency=" + cryptoCurrency + "&days=" + days;
            }
            Log.d("limiturl", url);
            JsonArrayRequest jsonReq = new JsonArrayRequest(url,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The currency spinner is hidden once any chart data arrives.
                            currencySpinner.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            mChart.setVisibility(View.GONE);
                            candleStickChart.setVisibility(View.VISIBLE);
                            chartProgress.setVisibility(View.GONE);
                            Log.d("see data", response.toString());
                            // Only the exact body [{}] is skipped. An empty array gives no rows,
                            // so the size check below leaves the chart as it was.
                            if (response.toString().compareTo("[{}]") != 0) {
                                timeList = new ArrayList<String>();
                                candleList = new ArrayList<CandleEntry>();
                                // Each OHLC row is [time, open, high, low, close], but CandleEntry
                                // takes (x, high, low, open, close), so the indices are read as 2,
                                // 3, 1, 4. The row index i is the x value and matches the position
                                // of the same row's label in timeList.
                                for (int i = 0; i < response.length(); i++) {
                                    try {
                                        JSONArray jsonArray = response.getJSONArray(i);
                                        date = new Date(jsonArray.getLong(0));
                                        Log.e("candle", jsonArray.toString() + "-");
                                        if (days.compareTo("1") == 0) {
                                            // Ranges of 1 and 7 days label points with time of
                                            // day, and longer ranges with the date only. With
                                            // "yyy" the full year is printed, since only exactly
                                            // two y's shorten it.
                                            sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        } else if (days.compareTo("7") == 0) {
                                            sdf = new SimpleDateFormat("MM-dd HH:mm");
                                        } else if (days.compareTo("30") == 0) {
                                            sdf = new SimpleDateFormat("yyy-MM-dd");
                                        } else if (days.compareTo("365") == 0) {
                                            sdf = new SimpleDateFormat("yyy-MM-dd");
                                        } else if (days.compareTo("max") == 0) {
                                            sdf = new SimpleDateFormat("yyy-MM-dd");
                                        }
                                        formattedDate = sdf.format(date);
                                        timeList.add(formattedDate);
                                        // OHLC row: [time, open, high, low, close]
                                        candleList.add(new CandleEntry(i, (float) jsonArray.getDouble(2), (float) jsonArray.getDouble(3), (float) jsonArray.getDouble(1), (float) jsonArray.getDouble(4)));
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // Exceptions thrown while drawing are swallowed, and the chart
                                // keeps whatever it showed before.
                                if (timeList.size() > 0) {
                                    try {
                                        setDataCandle(timeList, candleList, days);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    content.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.GONE);
                    candleStickChart.setVisibility(View.GONE);
                    chartProgress.setVisibility(View.GONE);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonReq);
        } else {
            String url = "";
            // For irr the usd series is fetched and each price is multiplied by the stored dollar
            // rate below.
            if (cryptoCurrency.compareTo("irr") == 0) {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=usd&days=" + days;
            } else {
                url = "https://api.coingecko.com/api/v3/coins/" + crypto.getShortName() + "/market_chart?vs_currency=" + cryptoCurrency + "&days=" + days;
            }
            Log.d("limiturl", url);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    currencySpinner.setVisibility(View.GONE);
                    content.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.VISIBLE);
                    candleStickChart.setVisibility(View.GONE);
                    chartProgress.setVisibility(View.GONE);
                    Log.d("see data", response.toString());
                    if (response.toString().compareTo("[{}]") != 0) {
                        try {
                            JSONArray pricers = response.getJSONArray("prices");
                            timeList = new ArrayList<String>();
                            priceList = new ArrayList<Float>();
                            for (int i = 0; i < pricers.length(); i++) {
                                try {
                                    JSONArray jsonArray = pricers.getJSONArray(i);
                                    date = new Date(jsonArray.getLong(0));
                                    if (days.compareTo("1") == 0) {
                                        sdf = new SimpleDateFormat("MM-dd HH:mm");
                                    } else if (days.compareTo("7") == 0) {
                                        sdf = new SimpleDateFormat("MM-dd HH:mm");
                                    } else if (days.compareTo("30") == 0) {
                                        sdf = new SimpleDateFormat("yyy-MM-dd");
                                    } else if (days.compareTo("365") == 0) {
                                        sdf = new SimpleDateFormat("yyy-MM-dd");
                                    } else if (days.compareTo("max") == 0) {
                                        sdf = new SimpleDateFormat("yyy-MM-dd");
                                    }
                                    formattedDate = sdf.format(date);
                                    timeList.add(formattedDate);
                                    // A point whose price is "null" still adds its time label but
                                    // no price, so timeList can end up longer than priceList and
                                    // later points shift against their labels.
                                    if (jsonArray.getString(1).compareTo("null") != 0) {
                                        Float price;
                                        if (cryptoCurrency.compareTo("irr") == 0) {
                                            // irr prices are fetched in usd and converted with the stored dollar rate
                                            price = (Float.parseFloat(jsonArray.getString(1))) * AppController.getInstance().getPrefManger().getDollarPrice();
                                            Log.d("pprice", price + "-");
                                        } else {
                                            price = Float.parseFloat(jsonArray.getString(1));
                                        }
                                        priceList.add(price);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            if (timeList.size() > 0) {
                                try {
                                    setData(timeList, priceList, days);
                                } catch (Exception e) {
                                }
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
                    content.setVisibility(View.VISIBLE);
                    mChart.setVisibility(View.GONE);
                    candleStickChart.setVisibility(View.GONE);
                    chartProgress.setVisibility(View.GONE);
                }
            });
            AppController.getInstance().addToRequestQueue(jsonReq);
        }

    }

}
