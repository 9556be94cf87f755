package app.prinenix.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.model.Crypto;
import app.prinenix.view.dialog.CustomProgressDialog;
import app.prinenix.view.dialog.NotEnoughGemDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import es.dmoral.toasty.Toasty;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Fragment for a trading-league portfolio. The inner dialogs and marker view are non-static inner
 * classes, so they can reach the fragment's swipeRefreshLayout and getAssets().
 */
public class LeaguePortfoFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public int totalExtraUsd;
    LinearLayout mainLayout;
    TextView priceText;
    private SwipeRefreshLayout swipeRefreshLayout;
    private String id;
    private String gameId;
    private CustomProgressDialog customProgressDialog;
    private Date date;

    public class PortfoMarkerView extends MarkerView implements IMarker {

        private final ArrayList<String> xVal;
        private TextView tvContent;
        private MPPointF mOffset;
        DecimalFormat df;
        String days;

        public PortfoMarkerView(Context context, int layoutResource, ArrayList<String> xVal,String days) {
            super(context, layoutResource);
            // this markerview only displays a textview
            this.xVal = xVal;
            this.days =  days;
            Log.d("XYMarkerView", "Constructor called");
            tvContent = (TextView) findViewById(R.id.tvContent);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            df = new DecimalFormat();
            e.getX();
            // The absolute value is used so negative values get the same precision as positive
            // ones.
            double num = Math.abs(e.getY());
            if (num > 100) {
                df.setMaximumFractionDigits(2);
            } else if (num < 100 && num > 1) {
                df.setMaximumFractionDigits(3);
            } else if (num < 1 && num > 0.01) {
                df.setMaximumFractionDigits(4);

            } else if (num < 0.01 && num > 0.001) {
                df.setMaximumFractionDigits(5);
            } else if (num < 0.001 && num > 0.0001) {
                df.setMaximumFractionDigits(6);
            } else if (num < 0.0001 && num > 0.00001) {
                df.setMaximumFractionDigits(7);
            } else if (num < 0.0001 && num > 0.000001) {
                df.setMaximumFractionDigits(8);
            } else {
                df.setMaximumFractionDigits(9);
            }
            String values = "";
            // In Persian, the x-axis label is parsed and shown as a Persian calendar date. If
            // parsing fails or the index is outside xVal, values stays "" and the marker shows
            // empty text.
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                try {
                    // These defaults also cover the "1" and "7" ranges and any days value not
                    // listed below.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("MM-dd HH:mm");
                    PersianDateFormat outputFormat = new PersianDateFormat("j F H:i");
                    if (days.compareTo("1") == 0) {
                        inputFormat = new SimpleDateFormat("MM-dd HH:mm");
                        outputFormat = new PersianDateFormat("j F H:i");
                    } else if (days.compareTo("7") == 0) {
                        inputFormat = new SimpleDateFormat("MM-dd HH:mm");
                        outputFormat = new PersianDateFormat("j F H:i");
                    } else if (days.compareTo("30") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F");
                    } else if (days.compareTo("90") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F Y");
                    } else if (days.compareTo("365") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F Y");
                    } else if (days.compareTo("max") == 0) {
                        inputFormat = new SimpleDateFormat("yyy-MM-dd");
                        outputFormat = new PersianDateFormat("j F Y");
                    }
                    // e.getX() is truncated to an int and used as an index into xVal. For example,
                    // x = 3.0 reads xVal.get(3).
                    Date date = inputFormat.parse(xVal.get((int) e.getX()));
                    PersianDate persianDate = new PersianDate(date);
                    String input = "$" + df.format(e.getY());
                    values = input + Lang.t(" \u062f\u0631 ", " in ") + "\n" + outputFormat.format(persianDate);
                } catch (Exception ex) {

                }


            } else {
                // Other languages show the raw label without parsing it.
                values = "$" + df.format(e.getY()) + " in \n" + (xVal.get((int) e.getX()));

            }
            Typeface fatype = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans_bold.ttf");
            tvContent.setText(values); // set the entry-value as the display text
            tvContent.setTypeface(fatype);
            // The super call must come after the text is set, because MarkerView.refreshContent
            // measures and lays out the view with the new content.
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // The offset is computed once, from the size at the first call, and then cached. With
            // width 200 and height 80 it is (-178, -140). Later content that is wider or taller
            // does not move it.
            if (mOffset == null) {
                // place the marker left of center and above the touched point
                mOffset = new MPPointF(-(getWidth() / 2) - 78, -getHeight() - 60);
            }
            return mOffset;
        }


    }

    /**
     * Dialog that spends gems on an extra USD top-up for one trading game. totalExtraUsd is how
     * many top-ups have already been used, and it is shown as "N times".
     */
    public class AddUsdDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button btnLogin;
        TextView title, price, priceText, btnSignup;
        ConnectionDetector cd;
        LinearLayout mainLayout;
        private Typeface fatype;
        private ProgressDialog pDialog;
        private String version;
        private String androidId;
        private CustomProgressDialog customProgressDialog;
        private String gameId;
        private String usdTitle;
        private int usdGem;
        private int totalExtraUsd;
        private String txt = "";

        /**
         * With this constructor gameId and usdTitle stay null and usdGem and totalExtraUsd stay 0.
         */
        public AddUsdDialog(Activity a) {
            super(a);
            this.c = a;
        }

        public AddUsdDialog(Activity a, String gameId, String usdTitle, int usdGem, int totalExtraUsd) {
            super(a);
            this.c = a;
            this.gameId = gameId;
            this.usdTitle = usdTitle;
            this.usdGem = usdGem;
            this.totalExtraUsd = totalExtraUsd;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // requestWindowFeature must be called before setContentView, or Android throws an
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_addusd);
            cd = new ConnectionDetector(c);
            btnSignup = findViewById(R.id.btnSignup);
            title = findViewById(R.id.title);
            price = findViewById(R.id.price);
            priceText = findViewById(R.id.priceText);
            mainLayout = findViewById(R.id.mainLayout);
            btnSignup.setText(usdTitle);
            price.setText(totalExtraUsd + Lang.t(" \u0628\u0627\u0631", " times"));
            title.setText(AppController.getInstance().getPrefManger().getMaxAddUsdText());
            // The dialog takes 60% of the screen width on tablets and 85% on phones. On a 1080 px
            // phone that is 918 px.
            if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.60);
            } else {
                mainLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
            }
            fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans_bold.ttf");
            title.setTypeface(fatype);
            price.setTypeface(fatype);
            priceText.setTypeface(fatype);
            pDialog = new ProgressDialog(c);

            if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
                title.setTextColor(c.getResources().getColor(R.color.white));
                priceText.setTextColor(c.getResources().getColor(R.color.white));
                price.setTextColor(c.getResources().getColor(R.color.white));
            } else {
                mainLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
                title.setTextColor(c.getResources().getColor(R.color.grayText));
                priceText.setTextColor(c.getResources().getColor(R.color.grayText));
                price.setTextColor(c.getResources().getColor(R.color.grayText));
            }


            btnSignup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The top-up limit is checked before the gem balance. The balance must be
                    // strictly greater than usdGem, so a balance equal to the cost counts as not
                    // enough. getUserGems() returns a String, and a non-integer value throws
                    // NumberFormatException here.
                    if (totalExtraUsd < AppController.getInstance().getPrefManger().getMaxAddUsd()) {
                        if (Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()) > usdGem) {
                            addUsd();
                        } else {
                            new NotEnoughGemDialog(c, Lang.t("\u0645\u0642\u062f\u0631 \u062c\u0645 \u06a9\u0627\u0641\u06cc \u0628\u0631\u0627\u06cc \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062f\u0631 \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0631\u0627 \u0646\u062f\u0627\u0631\u06cc\u062f. \u067e\u0633 \u0627\u0632 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u0648\u062c\u0648\u062f\u06cc \u062e\u0648\u062f \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f.", "You don't have enough gems to top up in the trading league. Top up and try again.")).show();

                        }
                    } else {
                        Toasty.warning(c, Lang.t("\u0634\u0645\u0627 \u062d\u062f\u0627\u06a9\u062b\u0631 \u062a\u0639\u062f\u0627\u062f \u0627\u0636\u0627\u0641\u0647 \u06a9\u0631\u062f\u0646 \u062f\u0627\u0631\u0627\u06cc\u06cc \u062e\u0648\u062f \u062f\u0631 \u0627\u06cc\u0646 \u0644\u06cc\u06af \u0631\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u06a9\u0631\u062f\u0647 \u06cc\u062f.", "You have used all your top-ups for this league.")).show();

                    }
                }
            });


        }

        /**
         * Posts tradingGameId to the extra-usd endpoint. A progress dialog stays up until a
         * response or an error arrives.
         */
        private void addUsd() {
            customProgressDialog = new CustomProgressDialog(c);
            customProgressDialog.show();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    ServerUrls.URL + "trading-game/extra-usd/", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Log.d("seeadd", response.toString());

                    try {
                        // The progress dialog is dismissed before parsing, so a JSONException
                        // cannot leave it showing.
                        customProgressDialog.dismiss();
                        JSONObject obj = new JSONObject(response);
                        // Status is compared as a string. On "200" the pull-to-refresh spinner is
                        // started and the fragment reloads with getAssets(false) before this
                        // dialog closes. Any other status only removes the progress dialog and
                        // keeps this dialog open.
                        if (obj.getString("status").compareTo("400") == 0) {

                        } else if (obj.getString("status").compareTo("200") == 0) {
                            Toasty.success(c, obj.getString("status_text")).show();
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
                    customProgressDialog.hide();
                    NetworkResponse networkResponse = error.networkResponse;
                    // Only a ServerError that has a response body gives the user feedback.
                    // Timeouts and connection errors just hide the progress dialog.
                    if (error instanceof ServerError) {
                        if (networkResponse != null) {
                            String jsonError = null;
                            try {
                                // The body is decoded with the charset from the response headers,
                                // falling back to utf-8.
                                jsonError = new String(networkResponse.data,
                                        HttpHeaderParser
                                                .parseCharset(networkResponse.headers, "utf-8"));

                                JSONObject ob = new JSONObject(jsonError);
                                Log.d("obbj", ob.getString("status") + " --");
                                // Only statuses 400 and 409 show the server's status_text. A body
                                // that is not JSON or has no status field goes to the catch and
                                // shows the generic message.
                                if (ob.getInt("status") == 400 || ob.getInt("status") == 409) {
                                    Toasty.warning(c, ob.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                                }

                                Log.d("errorre", jsonError.toString() + " -");
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    Toasty.warning(c, R
                                            .string.errorec, Toast.LENGTH_LONG).show();
                                } else {
                                    Toasty.warning(c, "error", Toast.LENGTH_LONG).show();

                                }
                            }


                        }
                    }
                }
            }) {

                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Every request carries the stored bearer token and the app language in the
                    // "local" header.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tradingGameId", gameId);
                    // Runs the null check so a null gameId (for example from the one-argument
                    // constructor) is sent as an empty string instead of reaching form encoding as
                    // null.
                    params = app.prinenix.view.fragment.LeaguePortfoFragment2.AddUsdDialog.this.checkParams(params);

                    return params;
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }

        /**
         * Replaces null values with "" in place. HashMap.put on a key that already exists is not a
         * structural change, so the live iterator does not throw ConcurrentModificationException.
         */
        private Map<String, String> checkParams(Map<String, String> map) {
            Iterator pairs = map.entrySet().iterator();
            while (pairs.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry<String, String>) pairs.next();
                if (pair.getValue() == null) {
                    map.put(pair.getKey(), "");
                }
            }
            return map;
        }


    }


    /**
     * Dialog for adding a portfolio asset. It is built with an isFirst flag and an optional
     * preselected Crypto.
     */
    public class AddAssetsDialog extends Dialog {

        public Activity c;
        public Dialog d;
        RecyclerView recyclerPrice;
        ImageView moreIcon;
        EditText searchEdittext;
        LinearLayout moreLayout;
        LinearLayout toggleContainer;
        TextView buyButton;
        TextView sellButton;
        TextView buyText;
        TextView sellText;
        LinearLayout contentLayout;
        TextView currency;
        NestedScrollView mainLayout;
        EditText total;
        TextView dollarText;
        CardView cardTotal, cardMore;
        TextView price;
        TextView maxUsdError;
        Typeface enNum;
        String gorgDate;
        LinearLayout usdtSection;
        RelativeLayout back;
        TextView totalPriceText;
        TextView yourAsset;
        TextView allText;
        Button addTransaction;
        TextView card100;
        LinearLayout termLayout;
        TextView yourAssetText;
        ProgressBar priceProgress;
        TextView pricePerText;
        LinearLayout commissionGem;
        TextView addText;
        TextView totalPrice,totalCommission,totalCommissionText,totalCommissionNum;
        PersianDatePickerDialog picker;
        TextView dateTitle;
        private String enDate;
        TextView dateText;
        LinearLayout first;
        LinearLayout second;
        TextView totalPriceHelpText;
        RelativeLayout searchBox;
        Crypto selectedCoin;
        boolean isFirst;
        private TextWatcher mTextEditorWatcher;
        private Timer timer;
        private Timer timer2;
        boolean isSell = false;
        boolean onceLoad = false;
        boolean isBuyTransaction = true;
        private boolean isMoreOpen = true;
        private boolean isKotah = false;
        private boolean isMian = false;
        private boolean isBoland = false;
        private String transAmount;
        private String firstletter;
        private String usdtCoinAmount = "0";
        private String coinAmount = "0";
        double currentAmount = 0;
        public boolean isStopped=false;
        private Crypto crypto;

        public AddAssetsDialog(Activity a,boolean isFirst) {
            super(a);
            this.c = a;
            this.isFirst = isFirst;
        }

        public AddAssetsDialog(Activity a, boolean isFirst,Crypto crypto) {
            super(a);
            this.c = a;
            this.isFirst = isFirst;
            this.crypto = crypto;
        }

        @Override
        protected void onStop() {
            super.onStop();
            Log.d("stop","is Stopped");
            isStopped=true;
        }



    }

}
