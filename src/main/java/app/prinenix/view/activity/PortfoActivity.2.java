package app.prinenix.view.activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private Typeface typefa;
    ArrayList<Crypto> assetsArrayList;
    ArrayList<Crypto> tradesArraylist;
    // Line chart
    private LineChart mChart;
    boolean isDayChart, isMonthChart, is3MonthChart, isYearChart, isAllChart;
    // Pie chart buton
    LinearLayout pieLayout, lineLayout;
    TextView lineText, pieText;
    private int tradesLoadPageId = 0;
    private boolean tradesFullyLoaded = false;
    private boolean isLoadingChart = false;
    // Chart seçim durumu
    private boolean isLine;
    private boolean isPie = false;
    // Total Amount
    private double totalUsd = 0; // total in Usd
    PieChart pieChart;

    private void refreshPieChart() {
        setupPieChart();
        loadPieChartData();
    }

    /**
     * Chart Settings
     */
    private void setupPieChart() {
        pieChart.setDrawHoleEnabled(true);
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelTextSize(9f);
        pieChart.setEntryLabelTypeface(typefa);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setCenterTextSize(12f);
        pieChart.setCenterTextTypeface(typefa);
        pieChart.setDrawEntryLabels(true);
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
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);

    }

    /**
     * Chart Data
     */
    private void loadPieChartData() {
        final ArrayList<PieEntry> entries = new ArrayList<>();

        for (int i = 0; i < assetsArrayList.size(); i++) {
            // Assets with a zero amount get no slice. parseFloat throws NumberFormatException if
            // an amount or price string is not numeric.
            if (Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin()) != 0) {
                float coinUsd = Float.parseFloat(assetsArrayList.get(i).getPriceUsd()) * Float.parseFloat(assetsArrayList.get(i).getTotalAmountCoin());

                Log.d("percent", coinUsd + " - " + totalUsd + " -" + coinUsd / totalUsd + (coinUsd % totalUsd));

                // Each slice holds a fraction of totalUsd, not a percent, so totalUsd must already
                // hold the portfolio sum. Example: 0.5 coin at 20000 is 10000 of a 40000 total,
                // giving 0.25, shown as 25% in the center.
                float percent = (float) (coinUsd / totalUsd);
                entries.add(new PieEntry(percent, assetsArrayList.get(i).getName()));
            }
        }
        final DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e != null) {
                    for (int i = 0; i < entries.size(); i++) {
                        Log.d("Y VALUE", entries.get(i).getValue() + " -- " + e.getY());
                        // Slices are matched by value, not index, so when two assets have the same
                        // fraction the label of the last match is the one shown.
                        if (entries.get(i).getValue() == e.getY()) {
                            pieChart.setCenterText(entries.get(i).getLabel() + "\n" + df.format(entries.get(i).getValue() * 100) + "%");
                        }

                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        ArrayList<Integer> colors = new ArrayList<>();

        // Both palettes are concatenated; the data set reuses colors from the start once there are
        // more slices than colors.
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);

        for (int c : ColorTemplate.MATERIAL_COLORS)
            colors.add(c);

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        dataSet.setSliceSpace(4f);
        dataSet.setIconsOffset(new MPPointF(10, 10));
        dataSet.setSelectionShift(4f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setValueLinePart1OffsetPercentage(100f);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setUsingSliceColorAsValueLineColor(true);

        PieData data = new PieData(dataSet);
        data.setDrawValues(true);
        data.setValueFormatter(new PercentFormatter(pieChart));
        // With a value text size of 0 the outside percent labels take no visible size; the
        // percentage is shown only in the center text after a slice is selected.
        data.setValueTextSize(0f);

        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            data.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
        } else {

            data.setValueTextColor(Color.BLACK);
            dataSet.setValueTextColor(Color.BLACK);
        }
        // Data is set before the animation so the animation runs over the new slices.
        pieChart.setData(data);
        pieChart.invalidate();
        pieChart.animateY(1400, Easing.EaseInOutQuad);

    }

    private void refreshChart() {
        hideChartError();
        showChartLoading(true);
        // Tum islemleri yukle, sonra grafik verisini cek
        ensureAllTradesLoaded(() -> startChartDataFetch());
        if (mChart != null) {
            mChart.setScaleMinima(0, 0);
            mChart.fitScreen();
        }
    }

    // Period secimine gore gun sayisi
    private String resolveChartDays() {
        // Flags are checked in this order and the first true one wins; with none set the period is
        // 7 days.
        if (isDayChart) {
            return "1";
        } else if (isMonthChart) {
            return "30";
        } else if (is3MonthChart) {
            return "90";
        } else if (isYearChart) {
            return "365";
        } else if (isAllChart) {
            return "max";
        } else {
            return "7";
        }
    }

    // Grafik icin tum islemleri sayfa sayfa yukler
    // Yukleme bittiyse tekrar cagrilmasi durumunda hemen doner
    private void ensureAllTradesLoaded(java.lang.Runnable onDone) {
        // Once loading has finished, onDone runs synchronously on the caller's stack.
        if (tradesFullyLoaded) {
            onDone.run();
            return;
        }
        if (tradesArraylist == null) {
            tradesArraylist = new ArrayList<>();
        }
        loadTradesPage(onDone);
    }

    private void loadTradesPage(java.lang.Runnable onDone) {
        // Pages are fetched one after another, each response starting the next request, so pageId
        // runs 0..40 and at most 41 pages are read. Past that cap the list is treated as complete
        // with whatever was collected.
        if (tradesLoadPageId > 40) {
            tradesFullyLoaded = true;
            onDone.run();
            return;
        }
        final String trades_url = ServerUrls.URL + "portfolio/trades?timeframe=all&pageId=" + tradesLoadPageId;
        JsonObjectRequest req_trades = new JsonObjectRequest(Request.Method.GET, trades_url, null,
                response -> {
                    try {
                        JSONObject contentObject = response.getJSONObject("content");
                        JSONArray contentArray = contentObject.getJSONArray("rows");
                        // An empty rows array is the only normal end-of-data signal.
                        if (contentArray.length() == 0) {
                            // Hic kayit kalmadi
                            tradesFullyLoaded = true;
                            onDone.run();
                            return;
                        }
                        for (int i = 0; i < contentArray.length(); i++) {
                            try {
                                JSONObject object = contentArray.getJSONObject(i);
                                Crypto getterSetter = new Crypto();
                                getterSetter.setShortName(object.getString("coin"));
                                getterSetter.setTransDate(object.getString("transDate"));
                                getterSetter.setTransType(object.getString("transType"));
                                // Trade rows reuse Crypto, with the traded amount kept in the
                                // total-amount field.
                                getterSetter.setTotalAmountCoin(object.getString("amount"));
                                tradesArraylist.add(getterSetter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        tradesLoadPageId++;
                        loadTradesPage(onDone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed page ends loading with the trades gathered so far; the flag
                        // stays set, so later refreshes reuse this list without refetching.
                        tradesFullyLoaded = true;
                        onDone.run();
                    }
                }, error -> {
            VolleyLog.d("see lesson", "Error: " + error.getMessage());
            // Sayfa yuklenemez ise mevcut islemlerle devam et
            tradesFullyLoaded = true;
            onDone.run();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Logged-in users send their user token; others send the general app token. The
                // language header goes with every page.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(req_trades);
    }

    private void startChartDataFetch() {
        final String days = resolveChartDays();
        // With no assets there is nothing to value, so the error is shown instead of building a
        // chart.
        if (assetsArrayList == null || assetsArrayList.isEmpty()) {
            isLoadingChart = false;
            showChartLoading(false);
            finishChartWithError(getString(R.string.portfo_chart_error));
            return;
        }

        showChartLoading(true);
        PortfolioChartEngine.build(assetsArrayList, tradesArraylist, days, new PortfolioChartEngine.Callback() {
            @Override
            public void onSuccess(java.util.List<Float> values, java.util.List<String> labels) {
                isLoadingChart = false;
                showChartLoading(false);
                selectLineChartTab();
                setData(new ArrayList<>(labels), new ArrayList<>(values), days);
                // The 24h change is taken from the first and last points of the 1-day series only,
                // e.g. first 200 and last 210 give (210 - 200) / 200 * 100 = 5%. Requiring first >
                // 0 keeps the division away from zero.
                if ("1".equals(days) && values != null && values.size() >= 2) {
                    double first = values.get(0);
                    double last = values.get(values.size() - 1);
                    if (first > 0) {
                        bindChange24h(((last - first) / first) * 100.0);
                    }
                }
            }

            @Override
            public void onFailure() {
                isLoadingChart = false;
                showChartLoading(false);
                fallbackToPieChart();
            }
        });
    }

    /**
     * Views are null-checked because this can run from a network callback; isLine and isPie are
     * always left opposite to each other.
     */
    private void selectLineChartTab() {
        if (lineLayout != null) {
            lineLayout.setVisibility(View.VISIBLE);
        }
        if (pieLayout != null) {
            pieLayout.setVisibility(View.GONE);
        }
        if (lineText != null) {
            lineText.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
            lineText.setTextColor(getResources().getColor(R.color.ds_text_primary));
        }
        if (pieText != null) {
            pieText.setBackground(null);
            pieText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
        }
        isLine = true;
        isPie = false;
    }

    private void selectPieChartTab() {
        if (pieLayout != null) {
            pieLayout.setVisibility(View.VISIBLE);
        }
        if (lineLayout != null) {
            lineLayout.setVisibility(View.GONE);
        }
        if (pieText != null) {
            pieText.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
            pieText.setTextColor(getResources().getColor(R.color.ds_text_primary));
        }
        if (lineText != null) {
            lineText.setBackground(null);
            lineText.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
        }
        isPie = true;
        isLine = false;
    }

    private void fallbackToPieChart() {
        if (assetsArrayList != null && !assetsArrayList.isEmpty()) {
            isLoadingChart = false;
            showChartLoading(false);
            selectPieChartTab();
            refreshPieChart();
        } else {
            // Without assets the pie chart has no slices either, so only the error is shown.
            finishChartWithError(getString(R.string.portfo_chart_error));
        }
    }

}
