package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.NotEnoughGemDialog;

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
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import es.dmoral.toasty.Toasty;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portfolio screen of the trading league: swipe-to-refresh, a pie chart of holdings by USD share,
 * and a dialog for buying a lower trading commission with gems.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;

    private String id;
    ConnectionDetector cd;

    LinearLayout mainLayout;
    /**
     * Denominator for every pie slice in loadPieChartData, so it must already hold the portfolio's
     * USD total before the chart is loaded.
     */
    private double totalUsd = 0;

    LottieAnimationView progressBar;
    ArrayList<Crypto> assetsArrayList;
    PieChart pieChart;
    private Typeface typefa;

    /**
     * While true, both reduce buttons only show a warning and send no request.
     */
    private boolean isReduceActive = false;
    private CustomProgressDialog customProgressDialog;

    /**
     * Read by ReduceCommissionDialog.onCreate and its click handlers, so set these before the
     * dialog is shown.
     */
    public int commission24hGem;
    public String commission24hTitle;
    public int commission3dGem;
    public String commission3dTitle;


    /**
     * Asks for the coin in LeagueActivity.coin and opens AddAssetsDialog with only the first entry
     * of "content". An empty list opens nothing, and the progress animation is hidden on success
     * and on error alike.
     */
    private void gettingCoinDatas() {
        String url = ServerUrls.URL + "chart-list?sort=rank-asc&coin=" + LeagueActivity.coin;
        Log.e("limiturl", url);
        JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("seecoindata", response.toString());
                        progressBar.setVisibility(View.GONE);
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                JSONArray rrrr = response.getJSONArray("content");
                                if (rrrr.length() > 0) {
                                    try {
                                        JSONObject w = rrrr.getJSONObject(0);

                                        Crypto cryptoCoin = new Crypto();
                                        cryptoCoin.setShortName(w.getString("short_name"));
                                        cryptoCoin.setRank(w.getString("rank"));
                                        cryptoCoin.setSymbol(w.getString("symbol"));
                                        String url = w.getString("image");
                                        cryptoCoin.setIcon(url);
                                        String name = w.getString("name");
                                        cryptoCoin.setName(name);
                                        String price = w.getString("priceUsd");
                                        cryptoCoin.setPriceUsd(price);
                                        AddAssetsDialog cdd = new AddAssetsDialog(getActivity(), false, cryptoCoin);
                                        cdd.show();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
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
                Map<String, String> headers = new HashMap<>();
                // Logged-in users send their own token; everyone else sends the app-level token.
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
                Map<String, String> params = new HashMap<String, String>();

                return checkParams(params);
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }


    @Override
    public void onRefresh() {
        // Only logged-in users reload assets; for others the spinner is stopped here so it does
        // not keep spinning.
        if (cd.isConnectingToInternet()) {
            if (AppController.getInstance().getPrefManger().getLogin())
                getAssets(false);
            else
                swipeRefreshLayout.setRefreshing(false);

        } else {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void setupPieChart() {
        pieChart.setDrawHoleEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelTextSize(9);
        pieChart.setEntryLabelTypeface(typefa);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setCenterTextSize(12);
        pieChart.setCenterTextTypeface(typefa);
        pieChart.setDrawEntryLabels(true);

        // With equal hole and transparent-circle radii, no translucent ring shows around the hole.
        pieChart.setHoleRadius(55f);
        pieChart.setTransparentCircleRadius(55f);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            pieChart.setTransparentCircleColor(Color.DKGRAY);
            pieChart.setCenterTextColor(Color.WHITE);
            pieChart.setEntryLabelColor(Color.WHITE);
            pieChart.getDescription().setTextColor(Color.WHITE);
            pieChart.getLegend().setTextColor(Color.WHITE);

        } else {
            pieChart.getDescription().setTextColor(Color.BLACK);
            pieChart.getLegend().setTextColor(Color.BLACK);
            pieChart.setEntryLabelColor(Color.BLACK);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setCenterTextColor(getResources().getColor(R.color.colorPrimaryDark));

        }
        pieChart.setTransparentCircleAlpha(125);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(8, 15, 5, 20);
        pieChart.getLegend().setEnabled(false);
    }


    /**
     * Each slice is that holding's fraction of totalUsd in the range 0..1. For example, price 2.5
     * × amount 4 = 10 USD, and 10 / 40 total gives a slice of 0.25. Price and amount must be
     * numeric strings, or parseFloat throws.
     */
    private void loadPieChartData() {

        final ArrayList<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < assetsArrayList.size(); i++) {
            // Zero holdings are skipped so that no empty slices are drawn.
            if (Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin()) != 0) {
                float x = Float.parseFloat(assetsArrayList.get(i).getPriceUsd()) * Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin());
                Log.d("percent", x + " - " + totalUsd + " -" + x / totalUsd + x % totalUsd);
                // If totalUsd is 0, this gives Infinity or NaN instead of a share.
                float ycc = (float) (x / totalUsd);
                entries.add(new PieEntry(ycc, assetsArrayList.get(i).getName()));

            }
        }
        final DecimalFormat df = new DecimalFormat();

        df.setMaximumFractionDigits(2);
        // Tapping a slice writes its label and share into the hole's centre text. A share of
        // 0.1234 shows as "12.34%", because the format keeps at most two fraction digits.
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e != null) {

                    for (int i = 0; i < entries.size(); i++) {

                        Log.d("Y VALUE", entries.get(i).getValue() + " -- " + e.getY());
                        // Slices are matched by value, so when two holdings have the same share,
                        // the last match sets the centre text.
                        if (entries.get(i).getValue() == e.getY())
                            pieChart.setCenterText(entries.get(i).getLabel() + "\n" + df.format((entries.get(i).getValue() * 100f)) + "%");
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The slice colours take VORDIPLOM first, then MATERIAL, and repeat once there are more
        // slices than colours.
        final ArrayList<Integer> colors = new ArrayList<>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setColors(colors);
        dataSet.setSliceSpace(4);
        dataSet.setIconsOffset(new MPPointF(10, 10));
        dataSet.setSelectionShift(4);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        dataSet.setValueLinePart1OffsetPercentage(100.f);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setValueLinePart2Length(.4f);
        dataSet.setUsingSliceColorAsValueLineColor(true);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);

        data.setValueFormatter(new PercentFormatter(pieChart));
        // A value text size of 0 keeps the per-slice percentages from being drawn legibly; the
        // selected share is read from the centre text instead.
        data.setValueTextSize(0);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            data.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);

        } else {
            data.setValueTextColor(Color.BLACK);
            dataSet.setValueTextColor(Color.BLACK);

        }

        // The data must be set before invalidate and animate, or there is nothing to draw or
        // animate.
        pieChart.setData(data);


        pieChart.invalidate();

        pieChart.animateY(1400, Easing.EaseInOutQuad);


    }

    /**
     * Needs an attached activity, because getActivity() supplies the display. The result is in
     * pixels.
     */
    private float getScreenHeight() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }


    /**
     * Offers two commission reductions priced in gems, using the outer fragment's commission
     * fields and its isReduceActive flag.
     */
    public class ReduceCommissionDialog extends Dialog {

        Button btnReduce1;
        Button btnReduce2;
        public Dialog d;
        private String androidId;
        private int versionCode;
        private String version;
        private Typeface fatype;
        LinearLayout mainLayout;
        private ProgressDialog pDialog;
        ConnectionDetector cd;
        TextView title;
        private String id = "";
        Button btnLogin;


        public ReduceCommissionDialog(Activity a) {
            super(a);
            this.c = a;

        }

        public ReduceCommissionDialog(Activity a, String id) {
            super(a);
            this.c = a;
            this.id = id;

        }

        /**
         * The activity that every view, toast and sub-dialog in this dialog is built on.
         */
        public Activity c;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_commission_league);

            cd = new ConnectionDetector(c);
            btnReduce1 = findViewById(R.id.btnReduce1);
            btnReduce2 = findViewById(R.id.btnReduce2);
            title = findViewById(R.id.title);

            mainLayout = findViewById(R.id.mainLayout);
            btnReduce1.setText(commission24hTitle);
            btnReduce2.setText(commission3dTitle);
            // The dialog is 60% of the screen width on tablets and 85% elsewhere. For example, a
            // 1080 px wide phone gets 918 px.
            if (((AppController) c.getApplicationContext()).getIsTablet(c))
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
            else
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
            fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");

            title.setTypeface(fatype);
            pDialog = new ProgressDialog(c);
            title.setText(AppController.getInstance().getPrefManger().getCommissionText());


            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));

            }
            btnReduce1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LeaguePortfoFragment2.this.isReduceActive) {
                        // The 24h option needs more gems than its price. A balance equal to the
                        // price opens the not-enough dialog. The gem count must be an integer
                        // string, or parseInt throws.
                        if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) > commission24hGem) {
                            reduceCommission("46");
                        } else {
                            NotEnoughGemDialog cdd = new NotEnoughGemDialog(ReduceCommissionDialog.this.c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u06a9\u0627\u0647\u0634 \u06a9\u0627\u0631\u0645\u0632\u062f \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062c\u0645 \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to lower the fee in the trading league. Top up your gems and try again."));
                            cdd.show();
                        }
                    } else {
                        Toasty.warning(ReduceCommissionDialog.this.c, Lang.t("\u0634\u0645\u0627 \u06a9\u0627\u0631\u0645\u0632\u062f \u062a\u0631\u0627\u06a9\u0646\u0634 \u0647\u0627\u06cc \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u06a9\u0627\u0647\u0634 \u062f\u0627\u062f\u06cc\u062f.", "You lowered the trading league transaction fee.")).show();

                    }


                }
            });
            btnReduce2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LeaguePortfoFragment2.this.isReduceActive) {
                        // For the 3-day option, a balance equal to the price is enough.
                        if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) >= commission3dGem) {
                            reduceCommission("47");
                        } else {
                            NotEnoughGemDialog cdd = new NotEnoughGemDialog(ReduceCommissionDialog.this.c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u06a9\u0627\u0647\u0634 \u06a9\u0627\u0631\u0645\u0632\u062f \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062c\u0645 \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to lower the fee in the trading league. Top up your gems and try again."));
                            cdd.show();
                        }
                    } else {
                        Toasty.warning(ReduceCommissionDialog.this.c, Lang.t("\u0634\u0645\u0627 \u06a9\u0627\u0631\u0645\u0632\u062f \u062a\u0631\u0627\u06a9\u0646\u0634 \u0647\u0627\u06cc \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u06a9\u0627\u0647\u0634 \u062f\u0627\u062f\u06cc\u062f.", "You lowered the trading league transaction fee.")).show();

                    }


                }
            });
        }


        /**
         * POSTs tradingGameId and gemId. On status "200" it reloads the assets and closes this
         * dialog. Any other status leaves the dialog open with no message.
         */
        private void reduceCommission(final String gid) {
            final CustomProgressDialog customProgressDialog = new CustomProgressDialog(c);
            customProgressDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ServerUrls.URL + "/gem/trading-game-reduce-commission/", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {


                    Log.d("seeadd", response.toString());
                    try {
                        customProgressDialog.dismiss();
                        JSONObject jObj = new JSONObject(response);

                        // Only the status "200" counts as success.
                        if (jObj.getString("status").compareTo("400") != 0 && jObj.getString("status").compareTo("200") == 0) {

                            Toasty.success(c, jObj.getString("status_text")).show();
                            // Shows the refresh indicator while the assets reload after the
                            // purchase.
                            swipeRefreshLayout.setRefreshing(true);
                            getAssets(false);
                            dismiss();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                    VolleyLog.d("see lesson", "Error: " + error.getMessage());
                    // Only a ServerError that carries a body produces a message. Other failures
                    // just hide the progress dialog.
                    customProgressDialog.hide();
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            // Decodes the error body with the charset from the response headers,
                            // falling back to UTF-8.
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Log.d("obbj", obj.getString("status") + " --");
                            // Only 400 and 409 show the server's status_text. Other statuses that
                            // parse stay silent.
                            if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                                Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                            }

                            Log.d("errorre", res.toString() + " -");
                        } catch (Exception e1) {
                            // Couldn't properly decode the error body
                            e1.printStackTrace();
                            // A body that cannot be decoded shows a localized message for "fa" and
                            // plain "error" for any other language.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0){
                                Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                            }
                            else{
                                Toasty.warning(c, "error", Toast.LENGTH_LONG).show();

                            }

                        }
                    }
                }


            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();


                    // Always sends the user token, so this call needs a logged-in user.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());


                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Log.d("reduce", LeagueHomeFragment.tradingGameId + " " + gid);
                    // A null tradingGameId is sent as an empty string by checkParams.
                    params.put("tradingGameId", LeagueHomeFragment.tradingGameId);
                    params.put("gemId", gid);
                    return checkParams(params);
                }

            };
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }

        /**
         * Replaces null values with "" because Volley cannot encode null parameter values.
         * Replacing the value of an existing key is not a structural change to a HashMap, so the
         * loop does not throw ConcurrentModificationException.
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


}
