/*
 * Shows a dialog where the user picks one of five coins, types a wallet address and submits it as
 * a withdrawal for the trading game stored in preferences. Tapping a coin row runs onClick, which
 * checks that row's radio button, makes the wallet card visible and sets exactly one of the five
 * coin flags. Tapping send validates the address and opens a confirmation alert, and confirming
 * calls sendCoin, which posts the wallet, the game id and a coinType derived from the flags. A
 * "200" status opens a final alert that finishes the host activity; failures only show a toast and
 * leave this dialog open.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.fragment.AirDropFragmentNew;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawTradeDialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity, used as the context for views, resources, toasts and child dialogs, and
     * finished after a successful submit.
     */
    public Activity c;
    public Dialog d;
    RadioButton radioeth, radiotrx, radiobtc, radiodoge, radioshib;
    RelativeLayout eth, trx, btc, doge, shib;
    Button send, cancel;
    private ProgressDialog pDialog;
    TextView prize;
    private TextView title, trxtext, ethtext, btctext, dogetext, shibtext;
    private TextView howTo;
    private EditText inputWallet;
    private TextInputLayout inputLayoutWallet;
    /**
     * Coin choice flags: all start false, and onClick leaves exactly one true after any coin row
     * is tapped; getParams reads them when the request body is built.
     */
    boolean isEth;
    boolean isTrx;
    boolean isBtc;
    boolean isDoge;
    boolean isShib;
    private Typeface fatype;
    CardView card_contain, card_wallet;
    RelativeLayout top_layout;
    private TextView maxprice;
    /**
     * Shown as-is in the prize text view, not in the title view.
     */
    String titleText;

    /**
     * Only stores the arguments; the views are bound in onCreate, so no view field can be used
     * before the dialog has been created.
     */
    public WithdrawTradeDialog(Activity a, String titleText) {
        super(a);
        this.c = a;
        this.titleText = titleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdrawtrade);
        // Built once per dialog and reused by every sendCoin call; replies hide it rather than
        // dismiss it, so a later submit can show it again.
        pDialog = new ProgressDialog(c);
        howTo = (TextView) findViewById(R.id.howToCreate);
        send = (Button) findViewById(R.id.send);

        inputWallet = (EditText) findViewById(R.id.wallet);
        inputLayoutWallet = (TextInputLayout) findViewById(R.id.input_wallet);
        // Kept for the error text in validateWallet; each alert loads its own copy of the same
        // font.
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
        card_contain = (CardView) findViewById(R.id.card_contain);
        card_wallet = (CardView) findViewById(R.id.card_wallet);
        title = (TextView) findViewById(R.id.title);
        trxtext = (TextView) findViewById(R.id.trxtext);
        ethtext = (TextView) findViewById(R.id.ethtext);
        btctext = (TextView) findViewById(R.id.btctext);
        dogetext = (TextView) findViewById(R.id.dogetext);
        shibtext = (TextView) findViewById(R.id.shibtext);
        prize = (TextView) findViewById(R.id.prize);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        eth = (RelativeLayout) findViewById(R.id.eth);
        trx = (RelativeLayout) findViewById(R.id.trx);
        btc = (RelativeLayout) findViewById(R.id.btc);
        doge = (RelativeLayout) findViewById(R.id.doge);
        shib = (RelativeLayout) findViewById(R.id.shiba);
        radioeth = (RadioButton) findViewById(R.id.radioeth);
        radiotrx = (RadioButton) findViewById(R.id.radiotrx);
        radiobtc = (RadioButton) findViewById(R.id.radiobtc);
        radiodoge = (RadioButton) findViewById(R.id.radiodoge);
        radioshib = (RadioButton) findViewById(R.id.radioshib);


        prize.setText(titleText);
        title.setText(AppController.getInstance().getPrefManger().getTradingWithdrawText());

        // Width is a fraction of the screen width: on a 1080 px phone 1080 * 0.85 gives 918 px, on
        // a 1600 px tablet 1600 * 0.6 gives 960 px.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            top_layout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * .6);
        } else {
            top_layout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * .85);
        }
        // Only the "fa" language goes through Lang.t; any other language gets the English literals
        // directly.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            ethtext.setText(Lang.t("اتریوم", "Ethereum"));
            trxtext.setText(Lang.t("ترون", "Tron"));
        } else {
            ethtext.setText("Ethereum");
            trxtext.setText("Tron");
        }
        // Only the five coin rows use this class's onClick; the help link and the send button get
        // their own listeners below.
        trx.setOnClickListener(this);
        eth.setOnClickListener(this);
        btc.setOnClickListener(this);
        doge.setOnClickListener(this);
        shib.setOnClickListener(this);

        //******************* check mode *************************
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            // Both branches color the same set of views, dark palette with white labels in dark
            // mode, white backgrounds with gray text otherwise.
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            card_wallet.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            ethtext.setTextColor(c.getResources().getColor(R.color.white));
            trxtext.setTextColor(c.getResources().getColor(R.color.white));

            btctext.setTextColor(c.getResources().getColor(R.color.white));
            dogetext.setTextColor(c.getResources().getColor(R.color.white));
            shibtext.setTextColor(c.getResources().getColor(R.color.white));

        } else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            card_wallet.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            ethtext.setTextColor(c.getResources().getColor(R.color.grayText));
            trxtext.setTextColor(c.getResources().getColor(R.color.grayText));

            btctext.setTextColor(c.getResources().getColor(R.color.grayText));
            dogetext.setTextColor(c.getResources().getColor(R.color.grayText));
            shibtext.setTextColor(c.getResources().getColor(R.color.grayText));

        }


        // Opens SingleNews with a fixed "id" extra; this dialog stays open behind it.
        howTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(c, SingleNews.class);
                intent.putExtra("id", "185");
                c.startActivity(intent);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or whitespace-only address stops here with an inline error and no
                // confirmation alert.
                if (!validateWallet()) {
                    return;
                }

                // The address sits between <br> tags because showDialog renders its message as
                // HTML; the untrimmed text is shown, which is also what getParams sends.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    showDialog(Lang.t("آدرس والتی که وارد کردید به این صورت می باشد ", "The wallet address you entered is ") + "<br>"
                            + inputWallet.getText().toString() + "<br>" + Lang.t("آن را تایید می کنید؟", ". Confirm it?"));
                } else {
                    showDialog("The address of wallet you entered is as follows <br>" + inputWallet.getText().toString() + "<br>Do you approve of it?");
                }
            }
        });
    }

    /**
     * Confirmation step: only the positive button starts the network call, while the negative
     * button has no listener and just closes the alert.
     */
    public void showDialog(String m) {
        AlertDialog alert = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(m))
                .setPositiveButton(c.getString(R.string.submit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendCoin(ServerUrls.URL + "trading-game/submit-wallet");

                    }
                })
                .setNegativeButton(Lang.t("انصراف", "Cancel"), null).show();

        // Looked up after show(), since the alert's message view and buttons exist only once it is
        // shown; button1 is the positive button and button2 the negative one.
        TextView textView = (TextView)  alert.findViewById(android.R.id.message);
        Button btn1 = alert.findViewById(android.R.id.button1);

        Button btn2 = alert.findViewById(android.R.id.button2);
        btn1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(c.getResources().getColor(R.color.colorPrimary));

        btn1.setTextSize(19);

        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));

    }

    /**
     * Success alert with a single button; nothing closes this dialog or the activity until that
     * button is pressed.
     */
    public void showDialog2(String m) {
        AlertDialog alert = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(m))
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The flag is static, so it is still set after this dialog and the
                        // activity are gone.
                        AirDropFragmentNew.resumeData = true;
                        // Both dialogs are closed before finish() so neither window is left
                        // attached to a finishing activity.
                        pDialog.dismiss();
                        dismiss();
                        c.finish();
                    }
                }).show();

        TextView textView = (TextView)  alert.findViewById(android.R.id.message);
        Button btn1 = alert.findViewById(android.R.id.button1);

        btn1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));

        btn1.setTextSize(19);

        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));

    }

    /**
     * Trims only for the check: "  " trims to "" and fails, while " abc " passes and is later sent
     * with its spaces.
     */
    private boolean validateWallet() {
        if (inputWallet.getText().toString().trim().isEmpty()) {
            inputLayoutWallet.setError(c.getString(R.string.etherror));
            inputLayoutWallet.setTypeface(fatype);
            requestFocus(inputWallet);
            return false;
        } else {
            // Turning error display off also clears a message left by an earlier failed attempt.
            inputLayoutWallet.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft keyboard is forced visible only when the field actually gained focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Fires one POST per call and does not block repeated submits; progress is shown first and
     * hidden by whichever callback runs.
     */
    public void sendCoin(String url) {

        // Failures while showing the progress dialog are ignored so the request is still queued.
        try {
            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));
        } catch (Exception e) {

        }
        // Volley delivers both callbacks on the main thread, so they may touch views and dialogs
        // directly.
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                JSONObject obj;
                try {
                    // A body that is not a JSON object throws JSONException and lands in the catch
                    // below.
                    obj = new JSONObject(response);

                    try {

                        // Hidden before the status is checked, so progress disappears for every
                        // parsed reply, whatever its status.
                        pDialog.hide();

                    } catch (Exception e) {

                    }

                    // status is compared as a string. Any value other than "400" or "200" only
                    // hides the progress dialog, with no toast and no follow-up dialog. A missing
                    // "status" key throws JSONException, which is logged and reported with the
                    // error toast.
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(c,
                                c.getString(R.string.errorec), Toast.LENGTH_LONG)
                                .show();

                    } else if (obj.getString("status").compareTo("200") == 0) {

                        showDialog2(c.getString(R.string.ethSubmit));

                    }


                } catch (JSONException e) {
                    // Also reached when the status key is missing, so the user always sees the
                    // error toast in that case.
                    e.printStackTrace();
                    pDialog.hide();
                    Toast.makeText(c,
                            c.getString(R.string.errorec), Toast.LENGTH_LONG)
                            .show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error.getMessage() may be null, which is just printed as part of the string.
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                try {
                    pDialog.hide();
                } catch (Exception e) {

                }
                // The body is only read for a ServerError that carries a response, using the
                // charset from its headers and falling back to utf-8; it is logged, not shown.
                String json = null;
                final NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {

                    try {
                        json = new String(
                                response.data,
                                HttpHeaderParser.parseCharset(response.headers,
                                        "utf-8")).toString();


                        Log.d("errorre", json + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Every network failure gets the same generic toast, whether or not a body was
                // read.
                Toast.makeText(c,
                        c.getString(R.string.errorec),
                        Toast.LENGTH_LONG).show();

            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Sends the stored user token as a Bearer credential and the app language in the
                // "local" header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Called by Volley when the body is built, so it reads the wallet field and the
                // coin flags as they are at that moment.
                Map<String, String> params = new HashMap<>();
                Log.d("SSs", "SEND POST");


                // Sent untrimmed, exactly as typed.
                params.put("wallet", inputWallet.getText().toString());
                // The game id comes from preferences, not from this dialog.
                params.put("tradingGameId", AppController.getInstance().getPrefManger().getTradingGameId());

                // Checked in the order Eth, Btc, Trx, Doge, Shib; since onClick leaves at most one
                // flag true the order does not change the result, and with no coin tapped the
                // coinType key is left out.
                if (isEth) {
                    params.put("coinType", "Eth");
                } else if(isBtc){
                    params.put("coinType", "Btc");
                } else if(isTrx){
                    params.put("coinType", "Trx");
                }else if(isDoge){
                    params.put("coinType", "Doge");
                }else if(isShib){
                    params.put("coinType", "Shib");
                }

                return checkParams(params);
            }

            // Replaces null values with "" so every key goes out with a string; put on an existing
            // key is not a structural change to a HashMap, so the loop over entrySet stays valid.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        };

        // Queued on the shared app request queue; nothing cancels it if this dialog is closed
        // first.
        AppController.getInstance().addToRequestQueue(jsonReq);
    }

    @Override
    public void onClick(View v) {
        // Each case checks its own radio button and unchecks the other four, so the radios act as
        // one group even though they sit in separate rows.
        switch (v.getId()) {

            case R.id.eth:
                radioeth.setChecked(true);
                radiotrx.setChecked(false);
                radiobtc.setChecked(false);
                radiodoge.setChecked(false);
                radioshib.setChecked(false);
                // The wallet card is made visible on any coin choice and never hidden again here.
                card_wallet.setVisibility(View.VISIBLE);
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    inputWallet.setHint(Lang.t("آدرس والت اتریوم", "Ethereum wallet address"));
                else
                    inputWallet.setHint("Ethereum wallet address");

                // Exactly one flag is set true; getParams turns it into the coinType value "Eth".
                isEth = true;
                isTrx = false;
                isBtc = false;
                isDoge = false;
                isShib = false;
                break;
            case R.id.trx:
                radioeth.setChecked(false);
                radiotrx.setChecked(true);
                radiobtc.setChecked(false);
                radiodoge.setChecked(false);
                radioshib.setChecked(false);
                card_wallet.setVisibility(View.VISIBLE);
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    inputWallet.setHint(Lang.t("آدرس والت ترون", "Tron wallet address"));
                else
                    inputWallet.setHint("Tron wallet address");

                isEth = false;
                // Selects "Trx" as the coinType sent by getParams.
                isTrx = true;
                isBtc = false;
                isDoge = false;
                isShib = false;
                break;

            case R.id.btc:
                radioeth.setChecked(false);
                radiotrx.setChecked(false);
                radiobtc.setChecked(true);
                radiodoge.setChecked(false);
                radioshib.setChecked(false);
                card_wallet.setVisibility(View.VISIBLE);
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    inputWallet.setHint(Lang.t("آدرس والت بیت کوین", "Bitcoin wallet address"));
                else
                    inputWallet.setHint("Bitcoin wallet address");


                isEth = false;
                isTrx = false;
                // Selects "Btc" as the coinType sent by getParams.
                isBtc = true;
                isDoge = false;
                isShib = false;
                break;
            case R.id.doge:
                radioeth.setChecked(false);
                radiotrx.setChecked(false);
                radiobtc.setChecked(false);
                radiodoge.setChecked(true);
                radioshib.setChecked(false);
                card_wallet.setVisibility(View.VISIBLE);
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    inputWallet.setHint(Lang.t("آدرس والت دوج کوین", "Dogecoin wallet address"));
                else
                    inputWallet.setHint("Dogecoin wallet address");

                isEth = false;
                isTrx = false;
                isBtc = false;
                // Selects "Doge" as the coinType sent by getParams.
                isDoge = true;
                isShib = false;
                break;

            // The row's id is shiba, while the radio button and flag use shib.
            case R.id.shiba:
                radioeth.setChecked(false);
                radiotrx.setChecked(false);
                radiobtc.setChecked(false);
                radiodoge.setChecked(false);
                radioshib.setChecked(true);
                card_wallet.setVisibility(View.VISIBLE);
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0)
                    inputWallet.setHint(Lang.t("آدرس والت شیبا", "SHIB wallet address"));
                else
                    inputWallet.setHint("Shiba wallet address");

                isEth = false;
                isTrx = false;
                isBtc = false;
                isDoge = false;
                // Selects "Shib" as the coinType sent by getParams.
                isShib = true;
                break;


        }
    }

}
