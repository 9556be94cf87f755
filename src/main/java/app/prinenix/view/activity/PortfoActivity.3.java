package app.prinenix.view.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private LineChart mChart;
    boolean lastpage = false;
    LottieAnimationView progressBar;
    ArrayList<Crypto> cryptoArrayList;
    DecimalFormat df;
    Typeface fatype;
    Typeface type;
    TextView daysDollar;


    /**
     * Draws the price line from two parallel lists: xVal holds the date labels and yVal the
     * prices, matched by index. days picks the label format and the caption. Any exception inside
     * falls back to the pie chart.
     */
    private void setData(ArrayList<String> xVal, ArrayList<Float> yVal, String days) {
        try {
            ValueFormatter xFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                        // A label that fails to parse, or an index outside xVal, shows as "0" and
                        // does not abort the chart.
                        try {
                            SimpleDateFormat fullFormat = new SimpleDateFormat("MM-dd HH:mm");
                            PersianDateFormat persianDateFormat = new PersianDateFormat("j F H:i");
                            // "1" and "7" keep time of day, and "30" drops it. "90", "365" and
                            // "max" add the year. Any other days value keeps the defaults set just
                            // above.
                            if (days.compareTo("1") == 0) {
                                fullFormat = new SimpleDateFormat("MM-dd HH:mm");
                                persianDateFormat = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("7") == 0) {
                                fullFormat = new SimpleDateFormat("MM-dd HH:mm");
                                persianDateFormat = new PersianDateFormat("j F H:i");
                            } else if (days.compareTo("30") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F");
                            } else if (days.compareTo("90") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("365") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F Y");
                            } else if (days.compareTo("max") == 0) {
                                fullFormat = new SimpleDateFormat("yyy-MM-dd");
                                persianDateFormat = new PersianDateFormat("j F Y");
                            }
                            // The axis value is the entry index, because setYAxisValues uses i as
                            // x. The cast therefore selects the matching label string, which is
                            // parsed with the Gregorian pattern and then reformatted as a Jalali
                            // date.
                            Date date = fullFormat.parse(xVal.get((int) value));
                            PersianDate pDate = new PersianDate(date);
                            String pDateStr = persianDateFormat.format(pDate);
                            //return the label for the value on x axis
                            return (pDateStr);
                        } catch (Exception e) {
                            return "0";
                        }

                    } else {

                        // Non-Persian labels are the raw strings. Index 0 and any index past the
                        // end show "0".
                        if (value < xVal.size() && value > 0)
                            return (String) xVal.get((int) value);
                        else
                            return "0";
                    }

                }
            };
            // smaller prices get more fraction digits
            ValueFormatter yFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    // Smaller prices get more fraction digits. For example, 0.005 falls in the
                    // 0.01–0.001 band, gets 5 digits, and prints "$0.005". A value exactly on a
                    // boundary, such as 100 or 1, matches no range and takes the last branch.
                    if (value > 100) {
                        df.setMaximumFractionDigits(2);
                    } else if (value < 100 && value > 1) {
                        df.setMaximumFractionDigits(3);
                    } else if (value < 1 && value > 0.01) {
                        df.setMaximumFractionDigits(4);
                    } else if (value < 0.01 && value > 0.001) {
                        df.setMaximumFractionDigits(5);
                    } else if (value < 0.001 && value > 0.0001) {
                        df.setMaximumFractionDigits(6);
                    } else if (value < 0.0001 && value > 0.00001) {
                        df.setMaximumFractionDigits(7);
                    } else if (value < 0.0001 && value > 0.000001) {
                        df.setMaximumFractionDigits(8);
                    } else {
                        df.setMaximumFractionDigits(9);
                    }

                    return "$" + df.format(value);
                }
            };

            ArrayList<Entry> entries = setYAxisValues(yVal);
            LineDataSet set1 = new LineDataSet(entries, "");
            mChart.getLegend().setEnabled(false);


            set1.setCircleColor(Color.WHITE);
            set1.setDrawCircles(false);
            set1.setLineWidth(1.8f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(0f);
            set1.setDrawHorizontalHighlightIndicator(true);
            set1.setDrawFilled(true);


            // An empty yVal leaves both at 0, so the change is 0 and the green branch is used.
            double first = 0;
            double last = 0;


            if (yVal != null && !yVal.isEmpty()) {
                first = yVal.get(0);
            }
            if (yVal != null && !yVal.isEmpty()) {
                last = yVal.get(yVal.size() - 1);
            }

            // df is shared with yFormatter, which changes its fraction digits every time it draws
            // a label. The digits are reset to 2 here so the change caption does not inherit
            // whatever precision was last used.
            df.setMaximumFractionDigits(2);
            // The caption shows only the size of the change, with direction given by colour and
            // wording. For example, first 120.5 and last 118.25 give d = 2.25, shown as "2.25" in
            // red. Equal ends count as up.
            double d = Math.abs(first - last);
            String doll = df.format(d);
            if (first > last) {
                set1.setColor(getResources().getColor(R.color.goodred));
                daysDollar.setTextColor(getResources().getColor(R.color.goodred));
                // Only "1", "7", "30", "365" and "max" set a caption. Any other days value, "90"
                // included, leaves daysDollar's existing text unchanged but still recolours it.
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 24 ساعت گذشته", "$ down over the last 24 hours"));

                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 7 روز گذشته", "$ down over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 1 ماه گذشته", "$ down over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی نسبت به 1 سال گذشته", "$ down over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(doll + Lang.t("$ منفی در کل", "$ down overall"));
                }


                // The gradient fill drawable is used only from API 18. Older devices get a flat
                // black fill instead.
                if (Utils.getSDKInt() >= 18) {
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_red);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            } else {
                set1.setColor(getResources().getColor(R.color.darkgreen));
                daysDollar.setTextColor(getResources().getColor(R.color.darkgreen));
                if (days.compareTo("1") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 24 ساعت گذشته", "$ up over the last 24 hours"));
                } else if (days.compareTo("7") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 7 روز گذشته", "$ up over the last 7 days"));
                } else if (days.compareTo("30") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 1 ماه گذشته", "$ up over the last month"));
                } else if (days.compareTo("365") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت نسبت به 1 سال گذشته", "$ up over the last year"));
                } else if (days.compareTo("max") == 0) {
                    daysDollar.setText(doll + Lang.t("$ مثبت در کل", "$ up overall"));
                }

                if (Utils.getSDKInt() >= 18) {
                    Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_green);
                    set1.setFillDrawable(drawable);
                } else {
                    set1.setFillColor(Color.BLACK);
                }
            }
            mChart.setScaleEnabled(false);
            mChart.setDescription(null);
            mChart.setDrawBorders(false);
            mChart.getAxisLeft().setDrawGridLines(true);
            mChart.getXAxis().setDrawGridLines(false);

            mChart.getXAxis().setTextSize(8f);
            mChart.getXAxis().setTypeface(type);
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mChart.getXAxis().setTextColor(getResources().getColor(R.color.white));
                mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.white));
            } else {
                mChart.getXAxis().setTextColor(getResources().getColor(R.color.grayText2));
                mChart.getAxis(YAxis.AxisDependency.LEFT).setTextColor(getResources().getColor(R.color.grayText2));
            }
            mChart.getAxis(YAxis.AxisDependency.LEFT).setTextSize(8f);


            // The extra right offset of 10 keeps room at the edge. fitScreen then resets any zoom
            // left from a previous range, since scaling is disabled above.
            mChart.setExtraOffsets(0, 0, 10, 0);
            mChart.setScaleMinima(0f, 0f);
            mChart.fitScreen();


            YAxis leftAxis = mChart.getAxis(YAxis.AxisDependency.LEFT);

            leftAxis.setValueFormatter(yFormatter);
            leftAxis.setStartAtZero(false);
            leftAxis.setLabelCount(4);
            mChart.getAxisRight().setEnabled(false);


            XAxis xAxis = mChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // Granularity 5 keeps x labels at least five entries apart, so dense ranges do not
            // print a label per point.
            xAxis.setGranularity(5f);
            xAxis.setGranularityEnabled(true);

            xAxis.setValueFormatter(xFormatter);

            xAxis.setTypeface(fatype);
            // First and last labels are kept inside the chart only for the 24-hour range.
            if (days.compareTo("1") == 0) {
                xAxis.setAvoidFirstLastClipping(true);
            } else {
                xAxis.setAvoidFirstLastClipping(false);
            }
            xAxis.setLabelRotationAngle(345f);
            xAxis.setLabelCount(5, false);

            // The marker gets the same xVal and days so that the tapped point shows the same date
            // as the axis.
            PortfoActivity.PortfoMarkerView markerView = new PortfoActivity.PortfoMarkerView(this, R.layout.marker, xVal, days);
            mChart.setMarkerView(markerView);
            mChart.setTouchEnabled(true);
            mChart.setHighlightPerTapEnabled(true);
            mChart.setHighlightPerDragEnabled(true);
            set1.setHighlightEnabled(true);
            set1.setDrawHighlightIndicators(true);
            set1.setHighLightColor(getResources().getColor(R.color.grayText2));
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getAxisRight().setDrawAxisLine(false);


            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the data sets
            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            data.setHighlightEnabled(true);

            // set data
            mChart.animateXY(800, 800, Easing.EaseOutQuad, Easing.EaseOutQuad);
            mChart.setData(data);
            mChart.notifyDataSetChanged();
            mChart.invalidate();


            // The sparkline is built from the same yVal. Because it is the last step, a failure
            // here still switches to the pie chart even though the line chart is already set.
            bindHeroSparkline(yVal);
        } catch (Exception e) {
            Log.e("PortfoActivity", "setData failed", e);
            fallbackToPieChart();
        }
    }

    /**
     * Each price becomes an Entry whose x is its list index. A null list throws here and ends in
     * the pie-chart fallback.
     */
    private ArrayList<Entry> setYAxisValues(ArrayList<Float> yVal) {

        ArrayList<Entry> yVals = new ArrayList<Entry>();

        for (int i = 0; i < yVal.size(); i++) {
            float val = yVal.get(i);
            yVals.add(new Entry(i, val));

        }
        return yVals;
    }

    /**
     * Requests page 1 of the rank-sorted chart list and keeps the first 8 coins in
     * cryptoArrayList.
     */
    private void getAdAssets(){
        String url = ServerUrls.URL + "chart-list?sort=rank-asc" + "&pageId=" + 1;
        JsonObjectRequest jsonReq =
                new JsonObjectRequest(
                        Request.Method.GET,
                        url,
                        (JSONObject) null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                Log.d("see data", jsonObject.toString());

                                if (jsonObject.toString().compareTo("[{}]") != 0) {

                                    // The list is replaced on every response. It stays empty when
                                    // "content" is missing or holds 8 or fewer items.
                                    cryptoArrayList = new ArrayList<>();
                                    try {
                                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                                        // only the first 8 coins are kept; a shorter list marks the last page
                                        if (jsonArray.length() > 8) {
                                            for (int i = 0; i < 8; i++) {
                                                // Each coin is parsed on its own. A coin missing any
                                                // of the six fields is logged and skipped while the
                                                // rest are kept, so the list can end up shorter than
                                                // 8.
                                                try {
                                                    Crypto model = new Crypto();
                                                    JSONObject childObject = jsonArray.getJSONObject(i);

                                                    model.setShortName(childObject.getString("short_name"));
                                                    model.setRank(childObject.getString("rank"));
                                                    model.setSymbol(childObject.getString("symbol"));
                                                    model.setIcon(childObject.getString("image"));
                                                    model.setName(childObject.getString("name"));
                                                    model.setPriceUsd(childObject.getString("priceUsd"));

                                                    cryptoArrayList.add(model);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } else {
                                            // lastpage is only ever set to true here, never back
                                            // to false.
                                            lastpage = true;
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
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // A logged-in user sends their own token. Otherwise the app-level token is
                        // sent. The "local" header carries the app language.
                        if (AppController.getInstance().getPrefManger().getLogin()) {
                            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                        } else {
                            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                        }
                        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                        return headers;
                    }
                };
        AppController.getInstance().addToRequestQueue(jsonReq);
    }
}
