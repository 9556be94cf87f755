/*
 * Shows a paged list of signal-result groups fetched from the server, filtered by the trade type
 * given at creation, and lets the user switch currency through a settings dialog. onCreateView
 * binds the views, applies the light or dark theme and, when a connection is available, calls
 * getData(true). getData sends an authenticated Volley GET, parses the "content" array into Signal
 * objects that each wrap a list of SignalDetail, and on the first page attaches a
 * ResultSignalAdapter to the recycler. getData, its response callbacks and the inner SettingDialog
 * share the fragment's list, page and progress-view fields. Choosing a currency in the dialog
 * saves it and reloads from page one.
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.model.Signal;
import app.prinenix.model.SignalDetail;
import app.prinenix.view.adapter.PriceListAdapter;
import app.prinenix.view.adapter.ResultSignalAdapter;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through one of the newInstance factories, because onCreateView reads the
 * "tradeType" argument without checking that the arguments bundle exists.
 */
public class ResultSpotSignalsFragment extends Fragment {

    RecyclerView recyclerPrice;
    private PriceListAdapter priceListAdapter;
    private ResultSignalAdapter resultSignalAdapter;
    private SignalNewAdapter signalAdapter;
    /**
     * Kept for list state: getData(true) resets it to an empty list, but the parsing code never
     * fills it.
     */
    ArrayList<Crypto> cryptoArrayList;
    /**
     * Backing list for ResultSignalAdapter, one Signal per element of the response "content"
     * array; a first-page load replaces it and later pages append to it.
     */
    ArrayList<Signal> signalsList;
    /**
     * Rebuilt for each group inside the parse loop, so after parsing it refers only to the last
     * group's details.
     */
    ArrayList<SignalDetail> signalDetailsList;
    private int pastVisiblesItems;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Sent unchanged as the tradeType query value; the no-argument factory leaves it empty, so the
     * URL ends with "&tradeType=".
     */
    private String tradeType="";

    GridLayoutManager mLayoutManager;
    LottieAnimationView progressBar;
    CardView progressBarMore;
    LinearLayout linear_container;
    RelativeLayout main_container;
    private LinearLayout nonet;
    private TextView noNetTxt;
    private Button retry;
    ConnectionDetector cd;
    TextView dayInfo, weekInfo,monthInfo,yearInfo;
    TextView description;
    String descTxt;
    /**
     * Stores an empty trade type, so the server receives no filter value.
     */
    public static ResultSpotSignalsFragment newInstance() {
        ResultSpotSignalsFragment f = new ResultSpotSignalsFragment();
        Bundle args = new Bundle();
        args.putString("tradeType", "");
        f.setArguments(args);
        return f;
    }

    /**
     * The given string goes into the URL without encoding, so it should contain only query-safe
     * characters.
     */
    public static ResultSpotSignalsFragment newInstance(String tradetype) {
        ResultSpotSignalsFragment f = new ResultSpotSignalsFragment();
        Bundle args = new Bundle();
        args.putString("tradeType", tradetype);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    boolean onceLoad = false;
    /**
     * Page number sent as pageId; getData(true) puts it back to 1 before building the URL.
     */
    int pageId = 1;
    boolean loadingMore = false;
    /**
     * Set to true when a response carries an empty "content" array, marking that no further page
     * exists.
     */
    boolean lastpage = false;
    private final int VISIBLE_THRESHOLD = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read here rather than in onCreate, so each view creation picks up the factory value;
        // getArguments() would be null if the fragment were built with its plain constructor.
        tradeType = getArguments().getString("tradeType");
        View rootView = inflater.inflate(R.layout.fragment_recyclersignal_result, container, false);

        if (rootView != null) {
            recyclerPrice = rootView.findViewById(R.id.recycler_price);
            linear_container = rootView.findViewById(R.id.linear_container);
            progressBar = rootView.findViewById(R.id.progressBar);
            progressBarMore = rootView.findViewById(R.id.progressBar2);
            dayInfo = rootView.findViewById(R.id.dayInfo);
            weekInfo = rootView.findViewById(R.id.weekInfo);
            monthInfo = rootView.findViewById(R.id.monthInfo);
            yearInfo = rootView.findViewById(R.id.yearInfo);
            main_container = rootView.findViewById(R.id.main_container);
            nonet = rootView.findViewById(R.id.nonet);
            noNetTxt = rootView.findViewById(R.id.nonettext);
            retry = rootView.findViewById(R.id.retry);
            cd = new ConnectionDetector(getContext());

            Typeface tDMedium = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINMedium.ttf");
            Typeface tbold = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");

            // Both containers take the same color, darkestGray in dark mode and white otherwise,
            // so the background stays uniform behind the list.
            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
                linear_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            } else {
                main_container.setBackgroundColor(getResources().getColor(R.color.white));
                linear_container.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // The four period tabs act as one selection: the tapped tab gets the card_bg drawable
            // and the other three are cleared with resource 0, so at most one is highlighted. They
            // change only the highlight; getData always requests date=7d.
            dayInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dayInfo.setBackgroundResource(R.drawable.card_bg);
                    weekInfo.setBackgroundResource(0);
                    monthInfo.setBackgroundResource(0);
                    yearInfo.setBackgroundResource(0);
                }
            });
            weekInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weekInfo.setBackgroundResource(R.drawable.card_bg);
                    dayInfo.setBackgroundResource(0);
                    monthInfo.setBackgroundResource(0);
                    yearInfo.setBackgroundResource(0);
                }
            });
            monthInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    monthInfo.setBackgroundResource(R.drawable.card_bg);
                    dayInfo.setBackgroundResource(0);
                    weekInfo.setBackgroundResource(0);
                    yearInfo.setBackgroundResource(0);
                }
            });
            yearInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yearInfo.setBackgroundResource(R.drawable.card_bg);
                    dayInfo.setBackgroundResource(0);
                    monthInfo.setBackgroundResource(0);
                    weekInfo.setBackgroundResource(0);
                }
            });

            // The first request is sent only when ConnectionDetector reports a connection;
            // otherwise the no-network panel is shown and the main spinner hidden, since no
            // response will arrive to hide it.
            if(cd.isConnectingToInternet()) {

                getData(true);

            }else{
                nonet.setVisibility(View.VISIBLE);
                noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
                progressBar.setVisibility(View.GONE);
            }
            // Retry repeats the same connection check; the no-network panel is hidden later by
            // onResponse, not here, so it stays visible while the request is in flight.
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cd.isConnectingToInternet()) {

                        getData(true);

                    }else{
                        nonet.setVisibility(View.VISIBLE);
                        noNetTxt.setText(Lang.t("به اینترنت متصل نیستید.","You're not connected to the internet."));
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

        }
        return rootView;
    }


    /**
     * Loads one page of results. isFirst selects between a full reload (page 1, fresh lists,
     * full-screen spinner) and a load-more request that shows only the small bottom spinner. The
     * request is queued asynchronously and every view update happens in the listeners below.
     */
    private void getData(final boolean isFirst) {
        // A first load hides the recycler until the response arrives so old rows are not shown
        // under the spinner.
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
            progressBarMore.setVisibility(View.GONE);
            pageId = 1;
            cryptoArrayList = new ArrayList<>();
            signalsList = new ArrayList<>();
            recyclerPrice.setVisibility(View.GONE);
        } else {
            progressBarMore.setVisibility(View.VISIBLE);
        }


        // With tradeType "spot" and pageId 1 this builds ServerUrls.URL +
        // "club/signal-results?date=7d&pageId=1&tradeType=spot".
        String url = ServerUrls.URL + "club/signal-results?date=7d" + "&pageId=" + pageId+"&tradeType="+tradeType;
        Log.d("resulturl", url);
        JsonObjectRequest resultsRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("see data", response.toString());
                        // Any successful response hides the full-screen spinner and the no-network
                        // panel and shows the recycler, before the body is checked.
                        progressBar.setVisibility(View.GONE);
                        nonet.setVisibility(View.GONE);
                        recyclerPrice.setVisibility(View.VISIBLE);
                        if (response.toString().compareTo("[{}]") != 0) {
                            if (isFirst) {

                                // Clearing the lists again here keeps a first-page response from
                                // mixing with rows that arrived between the request and this
                                // callback.
                                cryptoArrayList = new ArrayList<>();
                                signalsList = new ArrayList<>();
                                signalDetailsList = new ArrayList<>();
                            }

                            try {
                                // A missing "content" key throws JSONException, caught below,
                                // which abandons the whole page, including adapter creation.
                                JSONArray arr = response.getJSONArray("content");
                                if (arr.length() > 0) {

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject obj = arr.getJSONObject(i);
                                        // A new list per group keeps each Signal's details
                                        // separate; reusing one list would put every detail into
                                        // every group.
                                        signalDetailsList = new ArrayList<>();

                                        // Packs three group fields into one string joined by "@@":
                                        // signalNumbers "12", profitPercent "35" and date "D" give
                                        // "12@@35@@D". Any consumer must split on that separator.
                                        String info =  obj.getString("signalNumbers")+"@@"+obj.getString("profitPercent")+"@@"+obj.getString("date");


                                       // Each element of "signals" becomes one SignalDetail; every
                                       // field is read with getString, so a missing key throws and
                                       // skips only that signal.
                                       for(int j=0;j<obj.getJSONArray("signals").length();j++) {
                                           try {
                                               JSONObject obj2 = obj.getJSONArray("signals").getJSONObject(j);


                                               SignalDetail signalDetail = new SignalDetail();
                                               signalDetail.setId(obj2.getString("code"));
                                               signalDetail.setShortName(obj2.getString("short_name"));
                                               signalDetail.setSymbol(obj2.getString("market"));
                                               signalDetail.setIcon(obj2.getString("icon"));
                                               signalDetail.setCurrentPrice(obj2.getString("current_price"));
                                               signalDetail.setLeverage(obj2.getString("leverage"));
                                               signalDetail.setSide(obj2.getString("side"));
                                               signalDetail.setTradeType(obj2.getString("trade_type"));
                                               signalDetail.setStep1(obj2.getString("step1"));
                                               signalDetail.setStep2(obj2.getString("step2"));
                                               signalDetail.setStep3(obj2.getString("step3"));

                                               signalDetail.setStep1Status(obj2.getString("step1_status"));
                                               signalDetail.setStep2Status(obj2.getString("step2_status"));
                                               signalDetail.setStep3Status(obj2.getString("step3_status"));

                                               signalDetail.setExitPrice1(obj2.getString("exit_price1"));
                                               signalDetail.setExitPrice2(obj2.getString("exit_price2"));
                                               signalDetail.setExitPrice3(obj2.getString("exit_price3"));

                                               signalDetail.setExitPercent1(obj2.getString("exit_percent1"));
                                               signalDetail.setExitPercent2(obj2.getString("exit_percent2"));
                                               signalDetail.setExitPercent3(obj2.getString("exit_percent3"));

                                               signalDetail.setExit1Status(obj2.getString("exit1_status"));
                                               signalDetail.setExit2Status(obj2.getString("exit2_status"));
                                               signalDetail.setExit3Status(obj2.getString("exit3_status"));

                                               signalDetail.setStopLoss(obj2.getString("stop_loss"));
                                               signalDetail.setStatus(obj2.getString("status"));
                                               signalDetail.setLevel(obj2.getString("level"));
                                               signalDetail.setProfit(obj2.getString("profit"));
                                               // The descriptions array is read from both ends: its
                                               // last entry gives the signal date and its first
                                               // entry the update date. With an empty array the
                                               // index is -1, getJSONObject throws, and the catch
                                               // below drops this signal.
                                               int lenght = obj2.getJSONArray("descriptions").length();
                                               signalDetail.setDate(obj2.getJSONArray("descriptions").getJSONObject(lenght - 1).getString("date"));
                                               signalDetail.setUpdateDate(obj2.getJSONArray("descriptions").getJSONObject(0).getString("date"));
                                               signalDetailsList.add(signalDetail);
                                           }catch (JSONException e){
                                               e.printStackTrace();
                                           }
                                        }
                                        // The Signal is added even when every detail failed to
                                        // parse, so a group can appear with an empty detail list.
                                        signalsList.add(new Signal(info, signalDetailsList));

                                    }

                                    // The adapter and a one-column GridLayoutManager are attached
                                    // only on the first page; later pages only append to
                                    // signalsList.
                                    if (isFirst) {
                                        try {
                                            resultSignalAdapter = new ResultSignalAdapter(signalsList);
                                            mLayoutManager = new GridLayoutManager(getActivity(), 1);
                                            recyclerPrice.setLayoutManager(mLayoutManager);
                                            recyclerPrice.setAdapter(resultSignalAdapter);
                                        } catch (Exception e){

                                        }
                                    }

                                } else {
                                    // An empty "content" array ends paging: the bottom spinner is
                                    // hidden and lastpage is set so no next page is treated as
                                    // pending.
                                    progressBarMore.setVisibility(View.GONE);
                                    lastpage = true;
                                }

                            } catch (JSONException e) {
                                // Failures here leave any groups parsed before the error in
                                // signalsList, but on a first load the adapter is then never
                                // attached.
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the main spinner; the no-network panel is shown only for
                // first loads, so a failed load-more keeps the rows already on screen.
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                if (isFirst) {
                    nonet.setVisibility(View.VISIBLE);
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Logged-in users send their own token as Bearer auth; anyone else sends the
                // general app token from preferences.
                HashMap<String, String> headers = new HashMap<String, String>();
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                // The "local" header carries the app language code, which the server can use to
                // localize the result text.
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Starts from an empty map and passes it through checkParams, so no parameters are
                // sent.
                Map<String, String> params = new HashMap<String, String>();
                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(resultsRequest);

    }

    /**
     * Replaces every null value with an empty string and returns the same map, so no null value
     * reaches the request. Overwriting an existing key while iterating changes only its value, so
     * the iteration is not disturbed.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }



    /**
     * Non-static inner class so its OK handler can call the fragment's getData and its onCreate
     * can use getActivity for assets. The spinner position picked by the user is stored as a
     * currency code in preferences.
     */
    public class SettingDialog extends Dialog {
        public Activity c;
        public Dialog d;
        Spinner spinner;
        Button ok, cancel;
        /**
         * Holds the last spinner position; it starts at 0, so pressing OK without any selection
         * event saves "usd".
         */
        int perId;
        private TextView dollarprice;
        private TextView maxprice;
        RelativeLayout top_layout;
        private ArrayList<String> spinnerArray;
        CardView card_contain;
        TextView text;

        public SettingDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_setting);
            // The list order defines the positions used both when restoring the selection and in
            // the OK handler, so adding or reordering entries means updating both.
            spinnerArray = new ArrayList<String>();
            spinnerArray.add("USD");
            spinnerArray.add("BTC");
            spinnerArray.add("ETH");
            // IRR is offered only when the app language is "fa", so the spinner has four entries
            // in that case and three otherwise.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                spinnerArray.add("IRR");
            }
            ok = findViewById(R.id.ok);
            spinner = (Spinner) findViewById(R.id.spinner);
            dollarprice = (TextView) findViewById(R.id.dollarprice);
            card_contain = (CardView) findViewById(R.id.card_contain);
            top_layout = (RelativeLayout) findViewById(R.id.top_layout);
            text = (TextView) findViewById(R.id.text);


            // The exchange-rate line is shown only for the "fa" language, matching the extra IRR
            // option.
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

            dollarprice.setText(Lang.t("نرخ دلار: ", "USD rate: ") + AppController.getInstance().getPrefManger().getDollarPrice() + Lang.t(" تومان", " IRT"));
            // getActivity is the enclosing fragment's method; it returns null once the fragment is
            // detached, which would make createFromAsset fail.
            Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DanaFaNumBold.ttf");
            dollarprice.setTypeface(typeFace);


            try {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(c, R.layout.simple_item, spinnerArray);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                // The stored currency code is mapped to a spinner position: usd 0, btc 1, eth 2,
                // and irr 3 when the app language is "fa". These positions follow the order of
                // spinnerArray.
                if (AppController.getInstance().getPrefManger().getMainCryptoCurrency().compareTo("irr") == 0) {
                    // With stored code "irr" but a language other than "fa", no selection is set
                    // and the spinner stays at position 0.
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

                // Only records the position; nothing is saved until OK is pressed, so cancelling
                // the dialog leaves preferences unchanged.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        perId = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            } catch (Exception e) {

            }

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Each branch saves the code for its position, reloads from page one with
                    // getData(true) and closes the dialog. A position outside 0 to 3 matches no
                    // branch and leaves the dialog open, but the spinner holds at most four
                    // entries.
                    if (perId == 0) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");
                        getData(true);

                        dismiss();
                    } else if (perId == 1) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("btc");
                        getData(true);
                        dismiss();

                    } else if (perId == 2) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("eth");
                        getData(true);
                        dismiss();

                    } else if (perId == 3) {
                        AppController.getInstance().getPrefManger().setMainCryptoCurrency("irr");
                        getData(true);
                        dismiss();

                    }


                }
            });


        }

    }
}
