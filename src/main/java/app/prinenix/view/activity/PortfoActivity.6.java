package app.prinenix.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoTransactionAdapter;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PortfoActivity extends AppCompatActivity  implements SwipeRefreshLayout.OnRefreshListener {
    ArrayList<Crypto> assetsArrayList;
    ImageView closeSearch ;
    ArrayList<Crypto> cryptoArrayList;
    TextView historyEmpty ;
    ProgressBar historyProgress ;
    PortfoTransactionAdapter portfoTransactionAdapter ;
    private ProgressBar progressbar ;
    RecyclerView recyclerTransactions ;
    private AddAssetsDialog.SelectCoinAdapter selectCoinAdapter ;
    private ProgressBar smallprogress ;
    ArrayList<Crypto> transactionDisplayList;
    private boolean showingHistory;
    private int historyPageId;
    private boolean historyLastPage;
    private boolean historyLoading;

    /**
     * Sorts assetsArrayList in place. sortType 1 orders by benefit percent, highest first.
     * sortType 2 orders by name, ignoring case. Any other value orders by current USD value,
     * highest first. Lists with zero or one entry are left as they are.
     */
    private void sortAssetsList(int sortType) {
        if (assetsArrayList == null || assetsArrayList.size() < 2) {
            return;
        }
        Comparator<Crypto> comparator;
        if (sortType == 1) {
            // Right is compared before left so the order is descending. Unparseable percents count
            // as 0, which puts them between gains and losses.
            comparator = (left, right) -> Double.compare(
                    parseDoubleSafe(right.getBenefitPercent()),
                    parseDoubleSafe(left.getBenefitPercent()));
        } else if (sortType == 2) {
            // Every element needs a non-null name here, or the sort throws.
            comparator = (left, right) -> left.getName().compareToIgnoreCase(right.getName());
        } else {
            comparator = (left, right) -> Double.compare(
                    parseDoubleSafe(right.getCurrentValueUsd()),
                    parseDoubleSafe(left.getCurrentValueUsd()));
        }
        Collections.sort(assetsArrayList, comparator);
    }

    /**
     * Missing or bad server values become 0.0 so sorting never throws. null, the literal text
     * "null" and anything Double.parseDouble rejects all map to 0.0. For example "12.5" gives 12.5
     * and "abc" gives 0.0.
     */
    private static double parseDoubleSafe(String raw) {
        if (raw == null || raw.compareTo("null") == 0) {
            return 0.0;
        }
        try {
            return Double.parseDouble(raw);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Loads one page of portfolio trades and appends it to transactionDisplayList. While a request
     * is in flight, every call is dropped, including one that asks for a refresh. refresh=true
     * restarts at page 1 and clears the list first.
     */
    private void loadPortfolioTransactions(boolean refresh) {
        if (historyLoading) {
            return;
        }
        if (refresh) {
            historyPageId = 1;
            historyLastPage = false;
            transactionDisplayList.clear();
        }
        // An earlier empty page marked the end, so calls without refresh do nothing from here on.
        if (historyLastPage) {
            return;
        }
        historyLoading = true;
        if (historyProgress != null) {
            historyProgress.setVisibility(View.VISIBLE);
        }
        // pageId starts at 1 and only advances after a non-empty page arrives. A failed request
        // therefore asks for the same page again next time.
        String url = ServerUrls.URL + "portfolio/trades?timeframe=all&pageId=" + historyPageId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    // Cleared first so the loader is ready for another call even if parsing below
                    // fails.
                    historyLoading = false;
                    if (historyProgress != null) {
                        historyProgress.setVisibility(View.GONE);
                    }
                    try {
                        JSONObject content = response.getJSONObject("content");
                        JSONArray arr = content.getJSONArray("rows");
                        // Paging stops only on an empty page. A short last page still costs one
                        // more request that returns no rows.
                        if (arr.length() == 0) {
                            historyLastPage = true;
                        } else {
                            historyPageId++;
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject row = arr.getJSONObject(i);
                                Crypto crypto = new Crypto();
                                crypto.setId(row.optString("id", ""));
                                crypto.setShortName(row.optString("coin", ""));
                                crypto.setTransType(row.optString("transType", ""));
                                crypto.setTransDate(row.optString("transDate", ""));
                                if (row.has("amount")) {
                                    crypto.setTotalAmountCoin(row.getString("amount"));
                                }
                                if (row.has("priceUsd")) {
                                    crypto.setPriceUsd(row.getString("priceUsd"));
                                }
                                if (row.has("description")) {
                                    crypto.setDescriptionFa(row.getString("description"));
                                }
                                if (row.has("coinInfo")) {
                                    JSONObject coinInfo = row.getJSONObject("coinInfo");
                                    // Without a name in coinInfo, the coin code is shown instead,
                                    // so every row has a display name. For example, coin "btc"
                                    // with no coinInfo shows "btc".
                                    crypto.setName(coinInfo.optString("name", crypto.getShortName()));
                                    crypto.setSymbol(coinInfo.optString("symbol", ""));
                                    crypto.setIcon(coinInfo.optString("image", ""));
                                } else {
                                    crypto.setName(crypto.getShortName());
                                }
                                transactionDisplayList.add(crypto);
                            }
                        }
                        // The adapter is created on the first response and keeps the same list
                        // instance. Later pages and refresh clears therefore only need
                        // notifyDataSetChanged.
                        if (portfoTransactionAdapter == null) {
                            portfoTransactionAdapter = new PortfoTransactionAdapter(
                                    PortfoActivity.this, transactionDisplayList, "0", false, true);
                            recyclerTransactions.setLayoutManager(new LinearLayoutManager(PortfoActivity.this));
                            recyclerTransactions.setAdapter(portfoTransactionAdapter);
                        } else {
                            portfoTransactionAdapter.notifyDataSetChanged();
                        }
                        // Called on success, on parse failure and on network error, so the empty
                        // label always matches what the list holds.
                        updateHistoryEmptyState();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateHistoryEmptyState();
                    }
                },
                error -> {
                    // An error neither sets historyLastPage nor advances historyPageId, so the
                    // same page can be asked for again.
                    historyLoading = false;
                    if (historyProgress != null) {
                        historyProgress.setVisibility(View.GONE);
                    }
                    updateHistoryEmptyState();
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Logged-in users send their user token and everyone else sends the general token. The "local"
     * header carries the app language in both cases.
     */
    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (AppController.getInstance().getPrefManger().getLogin()) {
            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        } else {
            headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
        }
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return headers;
    }

    /**
     * The empty label shows only when the list is empty and the history view is active. It does
     * nothing if the label isn't bound.
     */
    private void updateHistoryEmptyState() {
        if (historyEmpty == null) {
            return;
        }
        boolean empty = transactionDisplayList.isEmpty();
        historyEmpty.setVisibility(empty && showingHistory ? View.VISIBLE : View.GONE);
    }

    void showAddAssetSheet(boolean isFirst) {
        new AddAssetsDialog(this, isFirst).show();
    }

    /**
     * Asks for at most 6 matches and replaces the contents of cryptoArrayList with them.
     * selectCoinAdapter must be set before a response arrives.
     */
    public final void getSearchCoin(String query, boolean isFirst) {
        // the query is encoded so that characters such as '&' or spaces stay inside the q parameter
        String url = ServerUrls.URL + "search?q=" + Uri.encode(query) + "&limit=6";
        Log.d("url ", url);
        progressbar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("data", response.toString());
                // Cleared before parsing, so a malformed response leaves the list empty instead of
                // showing older results.
                cryptoArrayList.clear();
                try {
                    smallprogress.setVisibility(View.GONE);
                    closeSearch.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    JSONArray arr = new JSONObject(response).getJSONArray("content");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        Crypto crypto = new Crypto();
                        // Every field is required. A missing one throws and ends parsing, keeping
                        // only the rows added before it.
                        crypto.setShortName(row.getString("short_name"));
                        crypto.setRank(row.getString("rank"));
                        crypto.setSymbol(row.getString("symbol"));
                        crypto.setIcon(row.getString("image"));
                        crypto.setName(row.getString("name"));
                        crypto.setPriceUsd(row.getString("priceUsd"));
                        cryptoArrayList.add(crypto);
                    }
                    selectCoinAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    smallprogress.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ss", "Error: " + error.getMessage());
                smallprogress.setVisibility(View.GONE);
                progressbar.setVisibility(View.GONE);
                // Only the error path hides the clear-search icon. A successful response shows it.
                closeSearch.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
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
                Map<String, String> params = new HashMap<>();
                return checkParams(params);
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    // replaces null values with empty strings
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) {
                map.put(entry.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Chart marker that shows the touched point's USD price and its date. xVal holds date labels
     * indexed by the entry's x value. days picks the date pattern used in Persian mode.
     */
    public class PortfoMarkerView  extends MarkerView implements IMarker {

        String days ;
        private TextView tvContent;
        private final ArrayList<String> xVal ;
        private MPPointF mOffset;
        DecimalFormat df ;
        public PortfoMarkerView(Context context, int layoutResource, ArrayList<String> xVal , String days) {
            super(context, layoutResource);
            this.xVal = xVal ;
            this.days = days ;
            Log.d("XYMarkerView", "Constructor called");

            tvContent = (TextView) findViewById(R.id.tvContent);


        }

        // callbacks everytime the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {

            String s ;
            df = new DecimalFormat();

            float val = e.getX();

            double tempMarkerValue = Math.abs( e.getY() );

            // The number of fraction digits grows as the value shrinks so small prices keep their
            // significant digits. For example, 1234.5678 keeps 2 digits, 0.05 keeps 4 and 0.0005
            // keeps 6.
            if (tempMarkerValue > 100) {
                df.setMaximumFractionDigits(2);
            }
            else if( tempMarkerValue < 100 && tempMarkerValue > 1  ){
                df.setMaximumFractionDigits(3);
            }
            else if( tempMarkerValue < 1 && tempMarkerValue > 1e-2  ){
                df.setMaximumFractionDigits(4);
            }
            else if( tempMarkerValue < 1e-2 && tempMarkerValue > 1e-3  ){
                df.setMaximumFractionDigits(5);
            } else if( tempMarkerValue < 1e-3 && tempMarkerValue > 1e-4  ){
                df.setMaximumFractionDigits(6);
            } else if( tempMarkerValue < 1e-4 && tempMarkerValue > 1e-5  ){
                df.setMaximumFractionDigits(7);
            } else if( tempMarkerValue < 1e-4 && tempMarkerValue > 1e-6  ){
                df.setMaximumFractionDigits(8);
            } else{
                df.setMaximumFractionDigits(9);
            }
            // In Persian mode the label is parsed with the pattern for the chosen range and shown
            // again as a Persian calendar date. A days value not listed keeps the "MM-dd HH:mm"
            // default. Any failure in this block leaves the marker text empty.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){

                try {
                    SimpleDateFormat sdf  = new SimpleDateFormat("MM-dd HH:mm");
                    PersianDateFormat pdformatter = new PersianDateFormat("j F H:i");

                    if (days.compareTo("1") == 0)
                    {
                        sdf  = new SimpleDateFormat("MM-dd HH:mm");
                        pdformatter = new PersianDateFormat("j F H:i");
                    }
                    else if (days.compareTo("7") == 0)
                    {
                        sdf  = new SimpleDateFormat("MM-dd HH:mm");
                        pdformatter = new PersianDateFormat("j F H:i");
                    }
                    else if (days.compareTo("30") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F");
                    }
                    else if (days.compareTo("90") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F Y");
                    }
                    else if (days.compareTo("365") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F Y");
                    }
                    else if (days.compareTo("max") == 0)
                    {
                        sdf  = new SimpleDateFormat("yyy-MM-dd");
                        pdformatter = new PersianDateFormat("j F Y");
                    }
                    // The x value is cut down to an index into xVal, so an x of 3.0 reads
                    // xVal.get(3).
                    Date date = sdf.parse(xVal.get((int) e.getX()));

                    PersianDate pdate = new PersianDate(date);
                    s = "$" + df.format(e.getY())+ Lang.t(" در "," in ") + "\n" + pdformatter.format(pdate);
                }
                catch (Exception ee){
                    s = "" ;
                }

            }
            else
                s = "$" + df.format(e.getY())  + " in \n" + xVal.get((int) e.getX());

            Typeface face = Typeface.createFromAsset(getContext().getAssets(),"fonts/isans_bold.ttf");
            tvContent.setText(s); // set the entry-value as the display text
            tvContent.setTypeface(face);
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // The offset is worked out from the marker size on the first call and then reused, so
            // later size changes don't move it. For example, width 200 and height 100 give an
            // offset of (-178, -160).
            if(mOffset == null) {
                // shift the marker left of and above the touched point
                mOffset = new MPPointF(-(getWidth() / 2)-78, -getHeight()-60);
            }
            return mOffset;
        }
    }


    /**
     * Bottom sheet for adding a transaction to the portfolio. isFirst comes from
     * showAddAssetSheet, and the sheet starts in buy mode.
     */
    public class AddAssetsDialog extends BottomSheetDialog {



        public Dialog d ;
        EditText searchEdittext;
        RelativeLayout english, farsi ;
        RadioButton radioFarsi , radioEnglish ;
        TextView kotah, boland, mian  ;
        RelativeLayout searchBox;
        View back ;
        Button ok, cancel;
        private TextView minprice, maxprice ;
        String gorgDate ;
        PersianDatePickerDialog picker ;
        LinearLayout first, second, contentLayout, termLayout, moreLayout;
        LinearLayout buyButton, sellButton ;
        TextView dateTitle, buyText, sellText, allText, descText, dateText, addText , dollarPriceText, pricePerText , targetText, targetTimeText, totalPrice, moreText;
        EditText dollar, desc, price, target, total ;
        ImageView moreIcon ;
        CardView cardDollar, cardDesc, cardPrice, cardTarget, cardTotal, cardMore, cardDate;
        TextInputLayout inputDollar, inputDesc, inputPrice, inputTarget, inputTotal;
        Crypto selectedCoin ;
        Button addTransaction ;
        private String enDate , firstletter;
        Configuration newConfig;
        Resources res ;
        Locale locale ;
        RecyclerView recyclerPrice ;
        ProgressBar priceProgress ;
        private Timer timer2 ;
        boolean onceLoad = false ;
        private boolean isMoreOpen = true ;
        private boolean isKotah = false , isMian = false , isBoland = false ;
        public Activity c ;
        boolean isFirst , isBuyTransaction = true ;
        private TextWatcher mTextEditorWatcher;

        public AddAssetsDialog(Activity a, boolean isFirst) {
            super(a, R.style.ThemeOverlay_Prinenix_BottomSheetDialog);
            this.c = a ;
            this.isFirst = isFirst ;
        }

        /**
         * Paints the buy/sell toggle. The active side gets its "on" background. The add button is
         * tinted with the brand colour for buy and the down colour for sell. Nothing happens until
         * both toggle buttons are bound, and each text view or button that is still null is
         * skipped.
         */
        private void applyPortfoBuySellMode(boolean isBuy) {
            if (buyButton == null || sellButton == null) {
                return;
            }
            buyButton.setBackgroundResource(isBuy ? R.drawable.ds_bg_portfo_buy_on : R.drawable.ds_bg_portfo_buy_off);
            sellButton.setBackgroundResource(isBuy ? R.drawable.ds_bg_portfo_sell_off : R.drawable.ds_bg_portfo_sell_on);
            if (buyText != null) {
                buyText.setTextColor(PortfoActivity.this.getResources().getColor(isBuy ? R.color.ds_on_brand : R.color.ds_up));
            }
            if (sellText != null) {
                sellText.setTextColor(PortfoActivity.this.getResources().getColor(isBuy ? R.color.ds_down : R.color.ds_on_brand));
            }
            if (addTransaction != null) {
                addTransaction.setBackgroundTintList(ColorStateList.valueOf(PortfoActivity.this.getResources().getColor(isBuy ? R.color.ds_brand : R.color.ds_down)));
            }
        }
    }
}
