/*
 * Shows a withdrawal dialog where the user picks one of three coins, enters a wallet address and,
 * after a confirmation prompt, posts the address to the server's users/withdraw endpoint. onCreate
 * binds the views, localizes the coin labels, sizes the panel and applies the light or dark
 * colours. Tapping a coin row runs onClick, which records selectedCoin and sets the address hint.
 * The send button validates the address, builds a confirmation message and passes it to
 * showDialog, whose positive button calls sendCoin. sendCoin queues a Volley POST built from
 * inputWallet and selectedCoin, and a "200" status leads to showDialog2, which finishes the
 * hosting activity.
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

/**
 * Acts as the click listener for the three coin rows, so all coin selection goes through the
 * single onClick switch at the end of the class.
 */
public class WithdrawDialog extends Dialog implements
        View.OnClickListener {

    /**
     * The activity passed to the constructor; it supplies resources, assets and string lookups,
     * owns the confirmation dialogs and toasts, and is finished by showDialog2.
     */
    public Activity c;
    public Dialog d;
    private TextView title, trxtext, ethtext, shibtext;
    RadioButton radioeth, radiotrx, radioshiba;
    RelativeLayout eth, trx, shiba;
    CardView card_contain, card_wallet;
    RelativeLayout top_layout;
    Button send, cancel;
    private EditText inputWallet;
    private TextInputLayout inputLayoutWallet;
    private Typeface fatype;
    // 0 = Ethereum, 1 = Tron, 2 = Shiba
    int selectedCoin = 0;
    /**
     * Progress indicator shared between sendCoin, which shows it, and the request callbacks, which
     * close it again.
     */
    private ProgressDialog pDialog;
    private TextView howTo;

    public WithdrawDialog(Activity a) {
        super(a);
        this.c = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_withdraw);

        // Created here rather than in sendCoin, so that both response callbacks close the same
        // instance that sendCoin showed.
        pDialog = new ProgressDialog(c);

        howTo = (TextView) findViewById(R.id.howToCreate);
        send = (Button) findViewById(R.id.send);
        inputWallet = (EditText) findViewById(R.id.wallet);
        inputLayoutWallet = (TextInputLayout) findViewById(R.id.input_wallet);
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");

        card_contain = (CardView) findViewById(R.id.card_contain);
        card_wallet = (CardView) findViewById(R.id.card_wallet);

        title = (TextView) findViewById(R.id.title);
        trxtext = (TextView) findViewById(R.id.trxtext);
        ethtext = (TextView) findViewById(R.id.ethtext);
        shibtext = (TextView) findViewById(R.id.shibtext);

        top_layout = (RelativeLayout) findViewById(R.id.top_layout);

        eth = (RelativeLayout) findViewById(R.id.eth);
        trx = (RelativeLayout) findViewById(R.id.trx);
        shiba = (RelativeLayout) findViewById(R.id.shiba);

        radioeth = (RadioButton) findViewById(R.id.radioeth);
        radiotrx = (RadioButton) findViewById(R.id.radiotrx);
        radioshiba = (RadioButton) findViewById(R.id.radioshib);

        // compareTo returning 0 means the stored language is exactly "fa"; any other value,
        // including other Persian variants, takes the plain English labels.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            ethtext.setText(Lang.t("اتریوم", "Ethereum"));
            trxtext.setText(Lang.t("ترون", "Tron"));
            shibtext.setText(Lang.t("شیبا", "SHIB"));

        } else {
            ethtext.setText("Ethereum");
            trxtext.setText("Tron");
            shibtext.setText("Shiba");

        }

        // Width is a fraction of the screen width, truncated by the int cast: on a 1000 px screen
        // a tablet gets 600 px and a phone gets 850 px.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            top_layout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
        } else {
            top_layout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);

        }

        // Each row's click goes to this dialog's onClick, which keys on the row's view id rather
        // than on the radio buttons themselves.
        trx.setOnClickListener(this);
        eth.setOnClickListener(this);
        shiba.setOnClickListener(this);

        // Every coloured view is set in both branches, so no colour depends on the layout
        // defaults.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {

            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            card_wallet.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));

            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));

            ethtext.setTextColor(c.getResources().getColor(R.color.white));
            trxtext.setTextColor(c.getResources().getColor(R.color.white));
            shibtext.setTextColor(c.getResources().getColor(R.color.white));

            inputWallet.setTextColor(c.getResources().getColor(R.color.white));

        } else {

            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            card_wallet.setCardBackgroundColor(c.getResources().getColor(R.color.white));

            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));

            ethtext.setTextColor(c.getResources().getColor(R.color.grayText));
            trxtext.setTextColor(c.getResources().getColor(R.color.grayText));
            shibtext.setTextColor(c.getResources().getColor(R.color.grayText));

            inputWallet.setTextColor(c.getResources().getColor(R.color.grayText));


        }

        // Opens the SingleNews activity with the fixed id extra "185", leaving this dialog open
        // underneath.
        howTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(c, SingleNews.class);
                intent.putExtra("id", "185");
                c.startActivity(intent);

            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A blank or whitespace-only address stops here; validateWallet has already shown
                // the error and moved focus to the field.
                if (!validateWallet()) {
                    return;
                }

                // The message is built as HTML: each "<br>" is turned into a line break by
                // Html.fromHtml in showDialog, so the address appears on its own line.
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                    if (selectedCoin == 0) {
                        showDialog(Lang.t("آدرس والت اتریوم که وارد کردید به این صورت می باشد ", "The Ethereum wallet address you entered is ") + "<br>" + inputWallet.getText().toString() + "<br>" + Lang.t("آن را تایید می کنید؟", ". Confirm it?"));
                    } else if (selectedCoin == 1) {
                        showDialog(Lang.t("آدرس والت ترون که وارد کردید به این صورت می باشد ", "The Tron wallet address you entered is ") + "<br>" + inputWallet.getText().toString() + "<br>" + Lang.t("آن را تایید می کنید؟", ". Confirm it?"));
                    } else {
                        showDialog(Lang.t("آدرس والت شیبا بر بستر BNB اسمارت چین که وارد کردید به این صورت می باشد ", "The SHIB address on BNB Smart Chain you entered is ") + "<br>" + inputWallet.getText().toString() + "<br>" + Lang.t("آن را تایید می کنید؟", ". Confirm it?"));

                    }

                } else {

                    // In any language other than "fa", one generic message is shown whatever coin
                    // is selected.
                    showDialog("The address of wallet you entered is as follows <br>" + inputWallet.getText().toString() + "<br>Do you approve of it?");


                }

            }
        });


    }


    /**
     * Confirmation step. Nothing is sent unless the positive button is pressed; the negative
     * button has a null listener and only closes the alert.
     */
    public void showDialog(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(c.getString(R.string.submit), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The endpoint is ServerUrls.URL with "users/withdraw" appended, so URL
                        // must end with a separator for the path to join correctly.
                        sendCoin(ServerUrls.URL + "users/withdraw");


                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

        // These lookups happen after show() because the alert's message and button views exist
        // only once it is shown; button1 is the positive button and button2 the negative one.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);

        btn.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(c.getResources().getColor(R.color.colorPrimary));

        btn.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));

    }

    /**
     * Success notice with a single button and no cancel option; it is reached only from a "200"
     * response in sendCoin.
     */
    public void showDialog2(String message) {


        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets a static flag on AirDropFragmentNew before finishing the activity,
                        // so the flag is already set when that screen next reads it.
                        AirDropFragmentNew.resumeData = true;
                        c.finish();
                    }
                })


                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn = (Button) alertDialog.findViewById(android.R.id.button1);
        btn.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        btn.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));



    }

    /**
     * Only checks that the address is not blank after trimming; no format or length check is made
     * for any coin.
     */
    private boolean validateWallet() {
        if (inputWallet.getText().toString().trim().isEmpty()) {
            inputLayoutWallet.setError(c.getString(R.string.etherror));
            inputLayoutWallet.setTypeface(fatype);
            requestFocus(inputWallet);
            return false;
        } else {
            // Clears an error left from an earlier failed attempt, so a corrected address no
            // longer shows it.
            inputLayoutWallet.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft keyboard is forced visible only when the field actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Shows progress, then queues the request asynchronously; the result arrives in onResponse or
     * onErrorResponse. The request reads the field and the selected coin again when Volley builds
     * the body, not at the moment of the tap.
     */
    public void sendCoin(String url) {

        // Any exception from showing the progress dialog is ignored, so the request is still
        // queued.
        try {

            pDialog.show();
            pDialog.setMessage(c.getString(R.string.senddata));

        } catch (Exception e) {


        }
        // A StringRequest is used, so the body comes back raw and is parsed into JSON by hand
        // inside onResponse.
        final StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());

                try {
                    JSONObject obj = new JSONObject(response);

                    try {
                        pDialog.dismiss();
                    } catch (Exception e) {


                    }

                    // status is compared as a string. "400" shows an error toast and "200" shows
                    // the success dialog. Any other value only closes the progress dialog and
                    // shows nothing, and a missing status throws JSONException into the catch
                    // below.
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toast.makeText(c, c.getString(R.string.errorec), Toast.LENGTH_LONG).show();
                    } else if (obj.getString("status").compareTo("200") == 0) {

                        showDialog2(c.getString(R.string.ethSubmit));

                    }


                } catch (JSONException e) {
                    // Reached when the body is not JSON or has no status field; the progress
                    // dialog is closed and the generic error toast is shown.
                    e.printStackTrace();
                    try {
                        pDialog.dismiss();
                    } catch (Exception e2) {

                    }
                    Toast.makeText(c, c.getString(R.string.errorec), Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());

                try {
                    // Unlike the success path, this uses hide() instead of dismiss().
                    pDialog.hide();
                } catch (Exception e) {

                }

                // The error body is decoded only for a ServerError that carries a response, using
                // the charset from its headers with UTF-8 as the default, and it is only logged.
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                        Log.d("errorre", res + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }


                // Every network or server failure ends in the same generic toast; the server's
                // error text is never shown to the user.
                Toast.makeText(c, c.getString(R.string.errorec), Toast.LENGTH_LONG).show();

            }
        }) {

            // Each request carries the saved user token as a Bearer Authorization header and the
            // app language in a "local" header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            // Sent as form parameters. The address goes under the key ethWalletAddress for every
            // coin, exactly as typed, without the trimming that validateWallet used.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();


                Log.d("SSs", "SEND POST");

                params.put("ethWalletAddress", inputWallet.getText().toString());

                // Maps the selection to the coinType value: 0 to "eth", 1 to "trx", and anything
                // else to "shiba". If no row was tapped, selectedCoin keeps its initial 0 and
                // "eth" is sent.
                if (selectedCoin == 0) {
                    params.put("coinType", "eth");
                } else if (selectedCoin == 1) {
                    params.put("coinType", "trx");

                } else {
                    params.put("coinType", "shiba");

                }

                return checkParams(params);
            }

            // Replaces any null value with an empty string. Changing the value of an existing key
            // does not alter a HashMap's structure, so putting while iterating over entrySet is
            // allowed here.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        };


        // Queued on the app-wide request queue; the dialog does not cancel the request if it is
        // closed before the response arrives.
        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    @Override
    public void onClick(View view) {


        // Each case checks its own radio button and unchecks the other two by hand, so exactly one
        // stays checked. Views with other ids fall through to default and change nothing.
        switch (view.getId()) {

            case R.id.eth:
                radioeth.setChecked(true);
                radiotrx.setChecked(false);
                radioshiba.setChecked(false);

                // The address card is made visible on any selection; the three cases differ only
                // in the hint text and the selectedCoin value.
                card_wallet.setVisibility(View.VISIBLE);

                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    inputWallet.setHint(Lang.t("آدرس والت اتریوم", "Ethereum wallet address"));
                } else {
                    inputWallet.setHint("Ethereum wallet address");

                }

                // This value is read later by the send handler's message choice and by getParams,
                // so it must match the coinType mapping there.
                selectedCoin = 0;

                break;

            case R.id.trx:


                radioeth.setChecked(false);
                radiotrx.setChecked(true);
                radioshiba.setChecked(false);

                card_wallet.setVisibility(View.VISIBLE);

                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    inputWallet.setHint(Lang.t("آدرس والت ترون", "Tron wallet address"));
                } else {
                    inputWallet.setHint("Tron wallet address");

                }

                selectedCoin = 1;

                break;

            case R.id.shiba:

                radioeth.setChecked(false);
                radiotrx.setChecked(false);
                radioshiba.setChecked(true);

                card_wallet.setVisibility(View.VISIBLE);

                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    inputWallet.setHint(Lang.t("آدرس والت شیبا بر بستر BNB اسمارت چین", "SHIB wallet address on BNB Smart Chain"));
                } else {
                    // The non-"fa" hint here does not mention BNB Smart Chain, unlike the "fa"
                    // branch above.
                    inputWallet.setHint("Shiba wallet address");

                }

                selectedCoin = 2;
                break;

            default:
                break;
        }


    }
}
