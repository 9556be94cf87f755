/*
 * Shows a bar chart of vote percentages for one coin symbol. onCreateView inflates the layout only
 * once and keeps it in the view field, themes it from the dark-mode preference, then calls
 * getData. getData sends an authenticated GET to the vote-stats endpoint through the app's Volley
 * queue. The response's content array is parsed into parallel title and percent lists, which
 * setData uses to style the chart and pass to setChart, where each list index becomes one bar. The
 * x-axis formatter maps each bar position back to its title.
 */
package app.prinenix.view.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Predict;
import app.prinenix.view.adapter.ReportPredictAdapter;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatPredictFragment extends Fragment {

    View view;
    private ProgressBar progressBar;
    LinearLayout statContainer;
    protected BarChart chart;
    private TextView statText;
    public String contentImage;

    LinearLayoutManager mLayoutManager;
    private RecyclerView recyclerView;
    private ProgressBar loadmore;
    private ReportPredictAdapter recyclerImageAdapter;
    boolean loadingMore = false;
    private int pastVisiblesItems, countError;
    /**
     * Parallel lists rebuilt on each response: index i of titleList labels bar i and index i of
     * percentList is its height. Both adds run only after both fields of an element have parsed,
     * so a bad element is dropped from both lists and they stay aligned.
     */
    private ArrayList<String> titleList;
    private ArrayList<Float> percentList;
    private JSONObject obj;
    private String viewurl,url;

    private int currentPage = 1;
    boolean lastpage = false;
    private TextView noNetTxt;
    private LinearLayout nonet;
    private Button retry;

    ConnectionDetector cd;
    private final int VISIBLE_THRESHOLD = 1;
    private int totalItemCount;

    private String symbol;
    private String name;
    private ArrayList<Predict> viewContentList;

    /**
     * Symbol and name start empty until onCreateView reads the fragment arguments.
     */
    public StatPredictFragment() {
        symbol = "";
        name = "";
    }

    /**
     * Creates the fragment with an empty argument bundle, so no symbol is stored for onCreateView
     * to read.
     */
    public static StatPredictFragment newInstance() {
        StatPredictFragment fragment = new StatPredictFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the coin symbol under the "symbol" key, which onCreateView reads back before getData
     * builds the request URL.
     */
    public static StatPredictFragment newInstance(String symbol) {
        StatPredictFragment fragment = new StatPredictFragment();
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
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
        // Arguments are read on every call, before the cached-view check, so the symbol is
        // refreshed even when the view is reused.
        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
        }
        // Inflation and the request happen only on the first call. Later calls return the cached
        // view, so the chart keeps its data and getData is not sent again when the fragment's view
        // is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_predict_stat, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            statContainer = (LinearLayout) view.findViewById(R.id.statContainer);
            statText = (TextView) view.findViewById(R.id.statText);
            cd = new ConnectionDetector(getActivity());
            chart = (BarChart) view.findViewById(R.id.barchart);
            // Chart height is 34% of the screen height reported by the application object; for
            // example, a 2000-pixel screen gives 680 pixels. The cast requires the application
            // context to be an AppController.
            chart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.34);
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                statContainer.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                statText.setTextColor(getResources().getColor(R.color.whitee));
            } else {
                statContainer.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                statText.setTextColor(getResources().getColor(R.color.grayText));

            }
            // Runs after chart and progressBar are looked up, because getData toggles both of
            // them.
            getData();


        }

        return view;
    }

    /**
     * Hides the chart and shows the spinner while the GET is pending. Both callbacks reverse this,
     * so the chart reappears whether the request succeeds or fails.
     */
    private void getData() {

        chart.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The symbol is appended unencoded as the coin query parameter.
        viewurl = ServerUrls.URL + "users/vote-stats?coin=" + symbol;

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                viewurl, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                chart.setVisibility(View.VISIBLE);
                Log.d("see data", response.toString());
                // Parsing is skipped only when the response serializes to exactly "[{}]".
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        JSONArray statArray = response.getJSONArray("content");
                        titleList = new ArrayList<>();
                        percentList = new ArrayList<>();
                        // Each element needs a choiceVal string and a choicePercent string that
                        // parses as a float. For example,
                        // {"choiceVal":"Up","choicePercent":"62.5"} adds "Up" and 62.5f, while a
                        // percent such as "abc" throws NumberFormatException and that element is
                        // skipped.
                        for (int i = 0; i < statArray.length(); i++) {

                            try {
                                JSONObject statObj = statArray.getJSONObject(i);
                                String choiceVal = statObj.getString("choiceVal");
                                Float choicePercent = Float.valueOf(statObj.getString("choicePercent"));
                                titleList.add(choiceVal);
                                percentList.add(choicePercent);

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // The chart is filled only when at least one element parsed; otherwise it
                        // is shown empty. Any exception thrown while building the chart is
                        // discarded.
                        if (titleList.size() > 0) {
                            try{
                                setData(titleList, percentList);
                            }catch(Exception ex2){}
                        }

                    } catch (JSONException jsonE) {
                        jsonE.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            // On failure a log line is written, the spinner is hidden and the empty chart is
            // shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                chart.setVisibility(View.VISIBLE);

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
        AppController.getInstance().addToRequestQueue(jsonReq);
    }


    /**
     * Turns off the legend and description text and hides labels and grid lines on both y-axes. It
     * then builds the data set through setChart and applies the bar and x-axis options. xVal is
     * final because the axis formatter below captures it.
     */
    private void setData(final ArrayList<String> xVal, ArrayList<Float> percentList) {
        Log.d("sett", "dataa");
        Legend l = chart.getLegend();
        Description desc = chart.getDescription();
        desc.setText("");
        l.setEnabled(false);

        YAxis leftAxis = chart.getAxisLeft();

        YAxis rightAxis = chart.getAxisRight();


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        leftAxis.setTextSize(10f);
        leftAxis.setDrawLabels(false);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);


        BarDataSet setCalender = setChart(xVal, percentList);

        BarData data = new BarData(setCalender);
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        // Bars sit one x unit apart, so a width of 0.4 leaves a gap of 0.6 between neighbouring
        // bars.
        data.setBarWidth(0.4f); // set custom bar width

        chart.setData(data);
        chart.setFitBars(true); // make the x-axis fit exactly all bars
        chart.invalidate(); // refresh
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        // Both axes animate over 1000 ms, starting from the data that was just set.
        chart.animateXY(1000, 1000);
        chart.setDrawBorders(false);
        chart.setDescription(desc);
        chart.setDrawValueAboveBar(true);

        // Setting one label per choice with granularity 1 keeps the axis at whole-number
        // positions, so the formatter receives valid bar indices.
        xAxis.setLabelCount(xVal.size());
        xAxis.setGranularity(1f);
        xAxis.setTypeface(tf);
        xAxis.setTextSize(7.1f);
        // Axis label colour follows the same dark-mode preference that was used when the layout
        // was themed.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            xAxis.setTextColor(Color.rgb(255, 255, 255));
        } else {
            xAxis.setTextColor(Color.rgb(0, 0, 0));
        }


        // x-axis labels are the choice titles, indexed by bar position
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("percc",xVal.get((int) value)+" --");
                // The float position is truncated to an int, so 2.0 returns xVal.get(2); the value
                // must stay within 0 to xVal.size() - 1.
                return xVal.get((int) value);
            }


        });

    }

    /**
     * Builds one entry per title, with x as the list index and y as the percent. For example,
     * titles [A, B] with percents [40, 60] give bars (0, 40) and (1, 60). percentList must be at
     * least as long as xVal.
     */
    private BarDataSet setChart(final ArrayList<String> xVal, ArrayList<Float> percentList) {

        ArrayList<BarEntry> yVals1 = new ArrayList<>();
        for (int i = 0; i < xVal.size(); i++) {
            yVals1.add(new BarEntry(i, percentList.get(i)));
        }

        BarDataSet set1 = new BarDataSet(yVals1, "");
        // The four colours are applied to the bars in turn, so a fifth bar takes the first colour
        // again.
        set1.setColors(ColorTemplate.createColors(getResources(), new int[]{R.color.temp1, R.color.temp2, R.color.temp3, R.color.temp4}));
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            set1.setValueTextColor(Color.rgb(255, 255, 255));
        } else {
            set1.setValueTextColor(getResources().getColor(R.color.grayText));
        }
        set1.setValueTextSize(14f);
        return set1;
    }

    /**
     * Replaces each null value with an empty string in place and returns the same map instance.
     */
    private Map<String, String> checkParams(Map<String, String> params) {
        for (Map.Entry<String, String> pairs : params.entrySet()) {
            if (pairs.getValue() == null) {
                params.put(pairs.getKey(), "");
            }
        }
        return params;
    }


}
