package app.prinenix.view.fragment;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.LeagueActivity;
import app.prinenix.view.dialog.LoginDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.mikephil.charting.charts.LineChart;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Portfolio tab of the trading league: visibility hook, resume handling,
 * chart refresh and the paged trades request.
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    LottieAnimationView progressBar;
    LinearLayout contentLayout;
    CardView cardLogout;
    TextView yourRank;


    private String gameId;


    public static boolean resumeData;
    ConnectionDetector cd;

    ArrayList<Crypto> tradesArraylist;
    TextView progressText;
    ProgressBar chartProgress;

    int pageId;
    private LineChart mChart;

    boolean lastpage;
    boolean isDayChart, isWeekChart, isAllChart;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("isVisibleToUser", isVisibleToUser + " - " + LeagueActivity.coin);

        // Runs only when the tab becomes visible and LeagueActivity.getSingleCoin is false.
        if (isVisibleToUser && !LeagueActivity.getSingleCoin) {

            yourRank.setText(LeagueHomeFragment.currentRank);
            // The league id is reread from preferences each time the tab is shown.
            gameId = AppController.getInstance().getPrefManger().getLeagueId();
            if (AppController.getInstance().getPrefManger().getLogin()) {
                if (cd.isConnectingToInternet()) {
                    getAssets(true);
                }
            } else {
                // A logged-out user sees only the logout card.
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                cardLogout.setVisibility(View.VISIBLE);
                cardLogout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The login dialog opens only when the app language is "fa".
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                            new LoginDialog(getActivity()).show();
                        }
                    }
                });
            }
        }
    }

    private void refreshPieChart() {

        setupPieChart();
        loadPieChartData();
    }

    private void refreshChart() {

        // Paging always restarts from the first page on refresh.
        pageId = 1;
        // When trades are already loaded, paging is skipped and only chart data is requested;
        // otherwise trades are paged in first and the chart follows.
        if (tradesArraylist.size() > 0) {
            if (isDayChart) {
                getDataNew("1", 0);

            } else if (isWeekChart) {
                getDataNew("7", 0);

            } else if (isAllChart) {
                getDataNew("max", 0);

            } else {
                getDataNew("7", 0);

            }
        } else {
            if (isDayChart) {
                getTrades("1");
            } else if (isWeekChart) {
                getTrades("7");

            } else if (isAllChart) {
                getTrades("max");

            } else {
                getTrades("7");

            }
        }
        // Resets zoom and pan so the refreshed data is shown at full width.
        mChart.setScaleMinima(0f, 0f);
        mChart.fitScreen();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The static flag triggers one reload and is cleared, so later resumes do not refetch
        // until it is set again.
        if (resumeData) {
            getAssets(false);
            resumeData = false;
        }

    }


    private void getTrades(String day) {

        mChart.setVisibility(View.GONE);
        chartProgress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        int fromDateStap = 0;

        if (day.compareTo("1") == 0) {
            fromDateStap = 1;
        } else if (day.compareTo("7") == 0) {
            fromDateStap = 2;
        } else if (day.compareTo("30") == 0) {
            fromDateStap = 3;
        } else if (day.compareTo("60") == 0) {
            fromDateStap = 3;
        } else if (day.compareTo("90") == 0) {
            fromDateStap = 3;
        } else if (day.compareTo("max") == 0) {
            fromDateStap = 5;
        } else {
            fromDateStap = 4;
        }

        // trades are always requested for the whole timeframe
        String datestap = "all";

        final String url = ServerUrls.URL + "trading-game/trades?timeframe=" + datestap + "&pageId=" + pageId + "&tradingGameId=" + gameId;


        Log.d("trans", "in" + url);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("seetrans", response.toString());
                        if (response.toString().compareTo("[]") != 0) {

                            try {

                                // Each page's rows sit under content.rows; a missing key throws
                                // and ends paging for this refresh without drawing the chart.
                                JSONArray scoreArray = response.getJSONObject("content").getJSONArray("rows");
                                if (scoreArray.length() > 0) {
                                    // pageId advances only when a page returned rows, so the next
                                    // request asks for the page after this one.
                                    pageId = pageId + 1;
                                    JSONObject trans;
                                    for (int i = 0; i < scoreArray.length(); i++) {

                                        // A malformed row is skipped on its own; the rest of the
                                        // page is still added, and the page still counts as
                                        // non-empty.
                                        try {
                                            Crypto sub = new Crypto();

                                            trans = scoreArray.getJSONObject(i);
                                            sub.setShortName(trans.getString("coin"));
                                            sub.setTransDate(trans.getString("transDate"));
                                            sub.setTransType(trans.getString("transType"));
                                            sub.setTotalAmountCoin(trans.getString("amount"));

                                            tradesArraylist.add(sub);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                    // Keeps fetching the next page with the same range until a
                                    // page comes back empty, so all trades are loaded before the
                                    // chart is drawn.
                                    getTrades(day);


                                } else {
                                    // An empty page marks the end of paging; only then is chart
                                    // data requested, for the range first passed in.
                                    lastpage = true;

                                    getDataNew(day, 0);


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // A logged-in user sends the user token; otherwise the general token is sent.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());

                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                }
                // The app language goes in the "local" header.
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

}
