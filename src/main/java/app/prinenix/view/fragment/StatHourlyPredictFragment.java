/*
 * Fetches hourly vote statistics for one coin and hour from the server and draws them as a bar
 * chart with one bar per choice. newInstance stores the symbol and hour as arguments. On the first
 * onCreateView the fragment inflates and styles its layout, caches the view in a field, sizes the
 * chart, and calls getData. getData sends an authenticated GET through the app's Volley queue. Its
 * response handler parses the content array into the parallel titleList and percentList, which
 * setData and setChart turn into bar entries and x-axis labels.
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

public class StatHourlyPredictFragment extends Fragment {
    private String url;
    ConnectionDetector cd;
    private ArrayList<Predict> viewContentList;
    private int countError;
    private ProgressBar progressBar, loadmore;
    private LinearLayout nonet;
    private TextView noNetTxt;
    private Button retry;

    private RecyclerView recyclerView;
    private ReportPredictAdapter recyclerImageAdapter;
    private int pastVisiblesItems;
    private int totalItemCount;
    public String contentImage;
    LinearLayoutManager mLayoutManager;
    boolean loadingMore = false;
    private int currentPage = 1;
    boolean lastpage = false;

    private final int VISIBLE_THRESHOLD = 1;

    View view;
    private String viewurl;
    private JSONObject obj;

    protected BarChart chart;

    /**
     * symbol and hour start as "" but are overwritten from the arguments. A missing key makes
     * Bundle.getString return null, which string concatenation then writes as "null" in the
     * request URL.
     */
    private String symbol = "", hour = "", name = "";
    /**
     * These are parallel lists: index i of each belongs to the same choice. Both are rebuilt from
     * scratch on each successful response.
     */
    private ArrayList<String> titleList;
    private ArrayList<Float> percentList;

    LinearLayout statContainer;

    TextView statText;

    public StatHourlyPredictFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, so onCreateView reads null for both symbol and hour, and the
     * request is sent with coin=null&hour=null.
     */
    public static StatHourlyPredictFragment newInstance() {
        StatHourlyPredictFragment fragment = new StatHourlyPredictFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The second parameter is stored under the "hour" key, which getData sends as the hour query
     * parameter.
     */
    public static StatHourlyPredictFragment newInstance(String symbol, String active) {
        StatHourlyPredictFragment fragment = new StatHourlyPredictFragment();
        Bundle args = new Bundle();
        args.putString("symbol", symbol);
        args.putString("hour", active);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are re-read on every onCreateView call, even when the cached view below is
        // reused without a new request.
        if (getArguments() != null) {
            symbol = getArguments().getString("symbol");
            hour = getArguments().getString("hour");
        }
        // The view is built and data is fetched only once per instance. Later onCreateView calls
        // return the same view with its chart already filled.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_predict_hourly_stat, container, false);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            cd = new ConnectionDetector(getActivity());
            chart = (BarChart) view.findViewById(R.id.barchart);
            statContainer = (LinearLayout) view.findViewById(R.id.statContainer);
            statText = (TextView) view.findViewById(R.id.statText);
            // The chart height is set to 34% of the screen height, truncated to int; for example,
            // a 2000 px screen gives 680 px.
            chart.getLayoutParams().height = (int) (((AppController) getActivity().getApplicationContext()).getScreenHeight() * 0.34);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                statContainer.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                statText.setTextColor(getResources().getColor(R.color.whitee));
            } else {
                statContainer.setBackgroundColor(getResources().getColor(R.color.colorAccentLight));
                statText.setTextColor(getResources().getColor(R.color.grayText));
            }

            getData();
        }

        return view;
    }


    private void getData() {
        // The chart stays hidden behind the spinner until a response arrives. Both onResponse and
        // onErrorResponse swap them back, so after an error the empty chart is shown.
        chart.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // symbol and hour are inserted into the query string exactly as given; for example, "BTC"
        // and "3" give users/hourly-vote-stats?coin=BTC&hour=3 after ServerUrls.URL.
        viewurl = ServerUrls.URL + "users/hourly-vote-stats?coin=" + symbol + "&hour=" + hour;
        JsonObjectRequest jsonObjReq =
                new JsonObjectRequest(Request.Method.GET, viewurl,
                        null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        chart.setVisibility(View.VISIBLE);

                        Log.d("see data", response.toString());
                        // The whole response text is compared against "[{}]", and parsing is
                        // skipped only on an exact match.
                        if (response.toString().compareTo("[{}]") != 0) {
                            try {
                                // If content is missing or is not an array, the outer catch logs
                                // the error and nothing is drawn, leaving an empty chart on
                                // screen.
                                JSONArray jsonArrayy = response.getJSONArray("content");
                                titleList = new ArrayList<String>();
                                percentList = new ArrayList<Float>();
                                for (int j = 0; j < jsonArrayy.length(); j++) {
                                    // A bad element is skipped and the loop goes on. That covers a
                                    // missing key or a choicePercent that Float.valueOf cannot
                                    // parse: "12.5" becomes 12.5f, while "n/a" is dropped. Both
                                    // lists are appended only after both fields parse, so they
                                    // always stay the same length.
                                    try {
                                        JSONObject swingObj = jsonArrayy.getJSONObject(j);

                                        String choiceVal = swingObj.getString("choiceVal");
                                        Float choicePercent = Float.valueOf(swingObj.getString("choicePercent"));
                                        titleList.add((choiceVal));
                                        percentList.add(choicePercent);

                                    } catch (JSONException | NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The chart is drawn only when at least one choice parsed, and any
                                // exception thrown while drawing is silently swallowed.
                                if (titleList.size() > 0) {
                                    try {
                                        setData(titleList, percentList);
                                    } catch (Exception e) {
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
                        // On a network or server error the spinner is hidden and the chart is
                        // shown with whatever data it already had, which is none on the first
                        // load.
                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        progressBar.setVisibility(View.GONE);
                        chart.setVisibility(View.VISIBLE);

                    }
                }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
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
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


    /**
     * Hides the legend and the description, hides the left-axis labels and the whole right axis,
     * and puts the x-axis labels along the bottom.
     */
    private void setData(ArrayList<String> TitleListOrderly, ArrayList<Float> PeriodListOrderly) {
        Log.d("sett", "dataa");

        Legend l = chart.getLegend();
        Description des = chart.getDescription();
        des.setText("");
        l.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        YAxis rightAxis = chart.getAxisRight();
        final XAxis xAxis = chart.getXAxis();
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


        BarData data = new BarData(setChart(TitleListOrderly, PeriodListOrderly));
        Typeface mFaMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        // Bars sit at x = 0, 1, 2 and so on, so a width of 0.4 leaves a 0.6 gap between neighbors.
        // setFitBars pads the axis by half a bar at each end so the outer bars are not clipped.
        data.setBarWidth(0.4f);
        chart.setData(data);
        chart.setFitBars(true);
        chart.invalidate();
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.animateXY(1000, 1000);
        chart.setDrawBorders(false);
        chart.setDescription(des);
        chart.setDrawValueAboveBar(true);

        // These axis settings come after setData and invalidate, and the redraws driven by
        // animateXY pick them up. One label per choice with granularity 1 keeps labels on integer
        // x values, which are the entry indexes the formatter below uses.
        xAxis.setLabelCount(TitleListOrderly.size());
        xAxis.setGranularity(1f);
        xAxis.setTypeface(mFaMedium);
        // This 7.1f size replaces the 10f set on the x axis earlier in this method.
        xAxis.setTextSize(7.1f);
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            xAxis.setTextColor(Color.rgb(255, 255, 255));
        } else {
            xAxis.setTextColor(Color.rgb(0, 0, 0));
        }

        // Each axis value is truncated to an int and used as an index into the titles; for
        // example, 2.0 shows the third choice's title. The granularity above keeps values inside
        // 0..size-1.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Log.d("percc", TitleListOrderly.get((int) value) + " --");
                return TitleListOrderly.get((int) value);
            }
        });

    }

    /**
     * Builds one entry per title at x = i with height percentList[i], so the percent list must be
     * at least as long as the title list. Bar colors cycle through the four temp colors, so a
     * fifth bar reuses temp1.
     */
    private BarDataSet setChart(ArrayList<String> TitleListOrderly, ArrayList<Float> PeriodListOrderly) {

        ArrayList<BarEntry> dataEntry2 = new ArrayList<>();
        for (int i = 0; i < TitleListOrderly.size(); i++) {
            dataEntry2.add(new BarEntry(i, PeriodListOrderly.get(i)));
        }

        BarDataSet dataSet2 = new BarDataSet(dataEntry2, "");
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            dataSet2.setValueTextColor(Color.rgb(255, 255, 255));
        } else {
            dataSet2.setValueTextColor(getResources().getColor(R.color.grayText));
        }
        dataSet2.setColors(ColorTemplate.createColors(getResources(), new int[]{
                R.color.temp1, R.color.temp2, R.color.temp3, R.color.temp4
        }));
        dataSet2.setValueTextSize(14f);

        return dataSet2;
    }


    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

}
