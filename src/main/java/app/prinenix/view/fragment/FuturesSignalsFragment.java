/*
 * Shows a paged list of active futures signals loaded from the server through Volley, with
 * pull-to-refresh, a retry button when offline, and a next page fetched when the list is scrolled
 * to its end. getData drives every load. A first load, from view creation, onResume, retry,
 * refresh or the settings dialog's OK button, resets paging and builds a new adapter. A later page
 * is appended to signalDetailsList and the existing adapter is notified. The fields pageId,
 * loadingMore and lastpage are shared by the scroll listener and the response and error callbacks:
 * they stop further page requests while one is pending or after an empty page. The inner
 * SettingDialog saves the chosen main currency to preferences and reloads.
 */
package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.model.Review;
import app.prinenix.model.Signal;
import app.prinenix.model.SignalDetail;
import app.prinenix.view.adapter.PriceListAdapter;
import app.prinenix.view.adapter.SignalNewAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuturesSignalsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout nonet;
    private TextView noNetTxt;
    private Button retry;
    /**
     * Filled from the "status" argument when the view is created.
     */
    private String priceStatus = "";
    RecyclerView recyclerPrice;
    ConnectionDetector cd;
    ArrayList<Crypto> cryptoArrayList;
    /**
     * Backing list handed to signalAdapter. A first-load response replaces it with a new list;
     * next pages append to it.
     */
    ArrayList<SignalDetail> signalDetailsList;
    ArrayList<Review> messagesArrayList;
    ArrayList<Signal> signalsList;
    RelativeLayout main_container;
    LinearLayout linear_container;
    LottieAnimationView progressBar;
    CardView progressBarMore;
    TextView description;
    String descTxt;

    private SignalNewAdapter signalAdapter;
    private PriceListAdapter priceListAdapter;

    boolean onceLoad = false;
    /**
     * 1-based page number sent in the URL. The scroll listener increments it before a next-page
     * request, and the error listener decrements it again if that request fails.
     */
    int pageId = 1;

    /**
     * pastVisiblesItems receives the adapter position of the last visible row.
     */
    private int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * True while a next-page request is outstanding or after an empty page, so the scroll listener
     * does not ask again.
     */
    boolean loadingMore = false;

    /**
     * How close to the end the last visible position must be before the next page is requested.
     */
    private final int VISIBLE_THRESHOLD = 1;

    /**
     * Assigned only when a first page has been parsed. The scroll listener reads it for its item
     * counts.
     */
    GridLayoutManager mLayoutManager;

    /**
     * Set when a page returns an empty content array. It stops further next-page requests until a
     * first load clears it.
     */
    boolean lastpage = false;

    public FuturesSignalsFragment() {
    }

    /**
     * Stores an empty status so that onCreateView always finds an argument bundle to read.
     */
    public static FuturesSignalsFragment newInstance() {
        FuturesSignalsFragment fragment = new FuturesSignalsFragment();
        Bundle args = new Bundle();
        args.putString("status", "");
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The given status is kept in the arguments, so it survives the fragment being recreated by
     * the framework.
     */
    public static FuturesSignalsFragment newInstance(String status) {
        FuturesSignalsFragment fragment = new FuturesSignalsFragment();
        Bundle args = new Bundle();
        args.putString("status", status);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires the fragment to have been built through a newInstance overload, since
        // getArguments() returns null when no bundle was set.
        priceStatus = getArguments().getString("status");


        View rootView = inflater.inflate(R.layout.fragment_recyclersignal, container, false);

        if (rootView != null) {

            recyclerPrice = rootView.findViewById(R.id.recycler_price);
            linear_container = rootView.findViewById(R.id.linear_container);
            progressBar = rootView.findViewById(R.id.progressBar);
            progressBarMore = rootView.findViewById(R.id.progressBar2);
            main_container = rootView.findViewById(R.id.main_container);
            nonet = (LinearLayout) rootView.findViewById(R.id.nonet);
            noNetTxt = (TextView) rootView.findViewById(R.id.nonettext);
            retry = rootView.findViewById(R.id.retry);


            cd = new ConnectionDetector(getContext());

            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(this);

            Typeface DanaMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINMedium.ttf");
            Typeface NotoMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");


            // Both containers follow the dark-mode preference so the list background matches the
            // theme.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                linear_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            } else {
                main_container.setBackgroundColor(getResources().getColor(R.color.white));
                linear_container.setBackgroundColor(getResources().getColor(R.color.white));
            }



            // ChartListFragment.setting is a static view, and each time this view is created it
            // gets a new click listener that opens the currency dialog for this fragment.
            ChartListFragment.setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        FuturesSignalsFragment.SettingDialog settingDialog = new FuturesSignalsFragment.SettingDialog(getActivity());
                        settingDialog.show();
                    } catch (Exception e) {

                    }

                }
            });

            // First page load. onResume, which follows view creation, also requests page 1 when
            // online.
            if (cd.isConnectingToInternet()) {
                getData(true);
            } else {
                nonet.setVisibility(View.VISIBLE);
                noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.", "You're not connected to the internet."));
                progressBar.setVisibility(View.GONE);
            }

            // Repeats the same online check as the initial load; while offline the no-network
            // panel and its message stay visible.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cd.isConnectingToInternet()) {
                        getData(true);
                    } else {
                        nonet.setVisibility(View.VISIBLE);
                        noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.", "You're not connected to the internet."));
                        progressBar.setVisibility(View.GONE);
                    }


                }
            });

            recyclerPrice.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Recomputed on every scroll event from the layout manager set up by the first
                    // page.
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findLastVisibleItemPosition();
                    if (!loadingMore && !lastpage) {
                        // With 20 items and the last visible position at 19, 20 <= 19 + 1 holds
                        // and the next page is requested; at position 18 the test 20 <= 19 fails.
                        if (totalItemCount <= ((pastVisiblesItems) + VISIBLE_THRESHOLD)) {
                            // Set before the request so later scroll events do not request the
                            // same page again. It is cleared when a non-empty page is appended,
                            // on a reload from page 1, or when the request fails.
                            loadingMore = true;
                            // The request builds its URL from pageId, so it is incremented before
                            // the call; the error listener undoes the increment.
                            pageId++;
                            getData(false);
                            Log.d("Current select", pageId + " - ");


                        }
                    }

                }
            });


        }
        return rootView;


    }


    /**
     * Reloads from page 1 on every resume while online, which replaces any pages appended so far.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (cd.isConnectingToInternet()) {
            getData(true);
        } else {
            nonet.setVisibility(View.VISIBLE);
            noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.", "You're not connected to the internet."));
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * isFirst resets pageId to 1 and the paging flags, clears the lists and shows the full-screen
     * spinner. Otherwise page pageId is appended to signalDetailsList, which must already exist
     * from a first load.
     */
    private void getData(boolean isFirst) {
        if (isFirst) {
            // The full-screen spinner covers a first load, while the small bottom card covers a
            // next page.
            progressBar.setVisibility(View.VISIBLE);
            progressBarMore.setVisibility(View.GONE);
            pageId = 1;
            lastpage = false;
            loadingMore = false;
            cryptoArrayList = new ArrayList<>();
            signalsList = new ArrayList<>();
            // The list stays hidden until a response arrives and makes it visible again.
            recyclerPrice.setVisibility(View.GONE);


        } else {
            progressBarMore.setVisibility(View.VISIBLE);
        }

        // The page number comes from pageId at call time, and the status is always Active here.
        String url = ServerUrls.URL + "club/signals?pageId=" + pageId + "&status=Active";

        Log.d("limiturl", url);

        // Expects a JSON object whose "content" array holds the signals of the requested page.
        JsonObjectRequest jsonArrayRequest = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                // Any successful response hides the spinner and the no-network panel, shows the
                // list and ends the pull-to-refresh indicator before the body is parsed.
                progressBar.setVisibility(View.GONE);
                nonet.setVisibility(View.GONE);
                recyclerPrice.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);

                if (response.toString().compareTo("[{}]") != 0) {


                    // A first load parses into a fresh signalDetailsList, and the adapter created
                    // further down wraps that new list.
                    if (isFirst) {
                        cryptoArrayList = new ArrayList<>();
                        signalsList = new ArrayList<>();
                        signalDetailsList = new ArrayList<>();
                    }


                    try {

                        // A missing "content" key throws JSONException; it is caught below, and
                        // then nothing is added or rebound.
                        JSONArray resultArray = response.getJSONArray("content");

                        // An empty array is taken as the end of the pages (else branch).
                        if (resultArray.length() > 0) {

                            for (int i = 0; i < resultArray.length(); i++) {


                                // Each item is parsed on its own. A missing field throws before
                                // the add, so only that item is dropped and the loop goes on.
                                try {
                                    JSONObject responseObj = resultArray.getJSONObject(i);
                                    SignalDetail signal = new SignalDetail();

                                    // Every field is read as a string, including prices,
                                    // percentages and leverage; the server's "code" becomes the
                                    // signal id.
                                    signal.setId(responseObj.getString("code"));
                                    signal.setShortName(responseObj.getString("short_name"));
                                    signal.setSymbol(responseObj.getString("market"));
                                    signal.setIcon(responseObj.getString("icon"));
                                    signal.setCurrentPrice(responseObj.getString("current_price"));
                                    signal.setLeverage(responseObj.getString("leverage"));
                                    signal.setSide(responseObj.getString("side"));
                                    signal.setTradeType(responseObj.getString("trade_type"));
                                    signal.setStep1(responseObj.getString("step1"));
                                    signal.setStep2(responseObj.getString("step2"));
                                    signal.setStep3(responseObj.getString("step3"));
                                    signal.setStep1Status(responseObj.getString("step1_status"));
                                    signal.setStep2Status(responseObj.getString("step2_status"));
                                    signal.setStep3Status(responseObj.getString("step3_status"));
                                    signal.setExitPrice1(responseObj.getString("exit_price1"));
                                    signal.setExitPrice2(responseObj.getString("exit_price2"));
                                    signal.setExitPrice3(responseObj.getString("exit_price3"));
                                    signal.setExitPercent1(responseObj.getString("exit_percent1"));
                                    signal.setExitPercent2(responseObj.getString("exit_percent2"));
                                    signal.setExitPercent3(responseObj.getString("exit_percent3"));
                                    signal.setExit1Status(responseObj.getString("exit1_status"));
                                    signal.setExit2Status(responseObj.getString("exit2_status"));
                                    signal.setExit3Status(responseObj.getString("exit3_status"));
                                    signal.setStopLoss(responseObj.getString("stop_loss"));
                                    signal.setStatus(responseObj.getString("status"));
                                    signal.setLevel(responseObj.getString("level"));
                                    signal.setProfit(responseObj.getString("profit"));
                                    signal.setDate(responseObj.getString("date"));

                                    // A new list for each signal, so every signal keeps its own
                                    // descriptions. The field itself is overwritten on every item.
                                    messagesArrayList = new ArrayList<>();

                                    // Descriptions are optional; without them the signal gets an
                                    // empty list.
                                    if (responseObj.has("descriptions")) {
                                        for (int j = 0; j < responseObj.getJSONArray("descriptions").length(); j++) {
                                            Review messages = new Review();
                                            messages.setTitle(responseObj.getJSONArray("descriptions").getJSONObject(j).getString("message"));
                                            messages.setCreateDate(responseObj.getJSONArray("descriptions").getJSONObject(j).getString("date"));
                                            messagesArrayList.add(messages);
                                        }
                                    }

                                    signal.setComments(messagesArrayList);

                                    signalDetailsList.add(signal);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The first page creates the adapter and a one-column
                            // GridLayoutManager. Next-page loading can only work after this,
                            // because the scroll listener reads mLayoutManager.
                            if (isFirst) {
                                try {
                                    signalAdapter = new SignalNewAdapter(getActivity(), signalDetailsList);
                                    mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                    recyclerPrice.setLayoutManager(mLayoutManager);
                                    recyclerPrice.setAdapter(signalAdapter);
                                    recyclerPrice.setNestedScrollingEnabled(false);
                                } catch (Exception e) {
                                }
                            } else {
                                // the appended page changes the item count, so refresh the whole list
                                signalAdapter.notifyDataSetChanged();
                                // The bottom spinner shown for this next page is hidden once its
                                // items are in the list.
                                progressBarMore.setVisibility(View.GONE);
                                recyclerPrice.requestLayout();
                                // Both flags are also reset here, after a non-empty page has been
                                // appended.
                                lastpage = false;
                                loadingMore = false;
                            }
                        } else {
                            // An empty page hides the bottom spinner and ends paging. loadingMore
                            // is left as the scroll listener set it, so no further request goes
                            // out until a first load resets both flags.
                            progressBarMore.setVisibility(View.GONE);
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
                progressBarMore.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A failed next page rolls pageId back and lets the scroll listener try that page
                // again. A failed first load keeps the list hidden and does not show the
                // no-network panel.
                if (!isFirst) {
                    pageId--;
                    loadingMore = false;
                }
            }
        }) {

            // Logged-in users send their user token and others send the stored token, both as a
            // Bearer Authorization header; "local" carries the app language.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> params = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                return checkParams(params);
            }

        };
        // Queued on the app-wide Volley queue, whose listeners are delivered later on the main
        // thread.
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);


    }

    /**
     * Replaces null values with empty strings in the same map and returns it; an empty map comes
     * back unchanged. Using put on a key that already exists during entrySet iteration only
     * replaces the value, so the iterator stays valid.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }


    /**
     * Offline, no response will arrive to clear the refresh indicator, so it is cleared here.
     * Online, onResponse or the error listener clears it.
     */
    @Override
    public void onRefresh() {


        if (cd.isConnectingToInternet()) {
            getData(true);
        } else {
            // The string resource is used here, not Lang.t, for the offline message.
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }


    }


    /**
     * An inner, non-static dialog so that its OK button can call the enclosing fragment's getData.
     * It lets the user pick the main currency kept in preferences.
     */
    public class SettingDialog extends Dialog {
        public Activity c;
        public Dialog d;
        /**
         * Index last reported by the spinner listener; it stays 0 (USD) until the listener reports
         * a selection.
         */
        int perId;

        Button ok;
        Button cancel;
        Spinner spinner;
        private TextView dollarprice;
        private TextView maxprice;
        RelativeLayout top_layout;
        CardView card_contain;
        TextView text;

        private ArrayList<String> spinnerArray;


        public SettingDialog(Activity a) {
            super(a);
            this.c = a;
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_setting);

            // Order fixes the indices used by setSelection and the OK handler: 0 USD, 1 BTC, 2
            // ETH, and 3 IRR when the app language is "fa".
            spinnerArray = new ArrayList<String>();
            spinnerArray.add("USD");
            spinnerArray.add("BTC");
            spinnerArray.add("ETH");
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                spinnerArray.add("IRR");
            }

            ok = (Button) findViewById(R.id.ok);
            spinner = (Spinner) findViewById(R.id.spinner);
            dollarprice = (TextView) findViewById(R.id.dollarprice);
            card_contain = (CardView) findViewById(R.id.card_contain);
            top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            text = (TextView) findViewById(R.id.text);


            // The dollar-rate line is shown only when the app language is "fa".
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                dollarprice.setVisibility(View.VISIBLE);
            } else {
                dollarprice.setVisibility(View.GONE);
            }

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                dollarprice.setTextColor(c.getResources().getColor(R.color.white));
                text.setTextColor(c.getResources().getColor(R.color.white));

            } else {
                card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
                top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
                dollarprice.setTextColor(c.getResources().getColor(R.color.grayText));
                text.setTextColor(c.getResources().getColor(R.color.grayText));
            }


            // The rate is read from preferences and framed with the labels and unit for the
            // current language.
            dollarprice.setText(Lang.t("نرخ دلار: ", "USD rate: ") + AppController.getInstance().getPrefManger().getDollarPrice() + Lang.t(" تومان", " IRT"));

            // Fonts are loaded through the enclosing fragment's activity, not through the dialog's
            // own activity field.
            Typeface DanaMedium = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DanaFaNumBold.ttf");
            dollarprice.setTypeface(DanaMedium);

            try {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.simple_item, spinnerArray);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);


                // Maps the stored currency to its spinner index. "irr" is selected only when the
                // list has its fourth entry, that is in "fa"; otherwise no selection is set and
                // the spinner stays on its first item.
                if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("irr") == 0) {
                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        spinner.setSelection(3);
                    }
                } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("usd") == 0) {
                    spinner.setSelection(0);
                } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("btc") == 0) {
                    spinner.setSelection(1);
                } else if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("eth") == 0) {
                    spinner.setSelection(2);
                }


                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                        // Kept until OK is pressed; choosing an item alone changes no preference.
                        perId = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

            } catch (Exception e) {

            }


            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each branch saves the matching lowercase code, reloads page 1 and closes the
                    // dialog. The spinner holds at most four entries, so no other index can reach
                    // here.
                    if (perId == 0) {
                        //usd
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");


                        getData(true);

                        dismiss();

                    } else if (perId == 1) {
                        //btc
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("btc");
                        getData(true);
                        dismiss();
                    } else if (perId == 2) {
                        //eth
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("eth");
                        getData(true);
                        dismiss();
                    } else if (perId == 3) {
                        //irr
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("irr");
                        getData(true);
                        dismiss();
                    }


                }
            });


        }


    }


}
