/*
 * Shows a join dialog that opens a link and lets the user post an ID to users/join-social/ for
 * review. The status string passed in decides which buttons show, much as in TelegramDialog.
 * Tapping joined reveals the ID card, submit validates the field, and sendId posts it with a
 * bearer token and a "local" language header. This variant has no dark-mode styling and no
 * fallback when the link cannot be opened. Its confirmation only closes the dialog and stores
 * nothing.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;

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

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterDialog extends Dialog {

    /**
     * Host activity, used for strings, assets, intents and as the context of the progress and
     * alert dialogs.
     */
    public Activity c;
    public Dialog d;
    Button gotochannel;
    Button joined;
    Button submit;
    /**
     * Holds the tegStat argument; only "Confirmed" and "Pending" change the layout.
     */
    private String instaStat;
    /**
     * Holds the tegId argument and is used only to prefill the input.
     */
    private String instaId;
    private String text;
    private String channelId;
    private TextView minprice;
    private TextView success;
    private TextView title;
    private TextInputLayout inputLayoutId;
    private EditText inputId;
    private Typeface fatype;
    private String id;
    /**
     * Created once in onCreate and shared by every sendId call.
     */
    private ProgressDialog pDialog;
    CardView cardId;

    /**
     * Stores its arguments into differently named fields: tegStat goes to instaStat and tegId goes
     * to instaId.
     */
    public TwitterDialog(Activity a, String tegStat, String tegId, String text, String channelId, String id) {
        super(a);
        this.c = a;
        this.instaStat = tegStat;
        this.instaId = tegId;
        this.text = text;
        this.channelId = channelId;
        this.id = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the window features lock once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_join);

        gotochannel = (Button) findViewById(R.id.gotochannel);
        joined = (Button) findViewById(R.id.joined);
        cardId = (CardView) findViewById(R.id.card_id);
        submit = (Button) findViewById(R.id.submit);
        success = (TextView) findViewById(R.id.success);
        title = (TextView) findViewById(R.id.title);
        inputId = (EditText) findViewById(R.id.id);
        inputLayoutId = (TextInputLayout) findViewById(R.id.input_id);
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
        pDialog = new ProgressDialog(c);

        // This check sits outside the try, so text must not be null. A null instaId, by contrast,
        // is swallowed below.
        if (text.compareTo("") != 0)
            title.setText(text);

        try {
            if (instaId.compareTo("") != 0)
                inputId.setText(instaId);
        } catch (Exception es) {
        }


        // Confirmed hides joined and shows the success line. Pending hides submit and disables the
        // input so the ID cannot be changed or sent again.
        if (instaStat.compareTo("Confirmed") == 0) {
            // join confirmed
            joined.setVisibility(View.GONE);
            success.setVisibility(View.VISIBLE);
        } else if (instaStat.compareTo("Pending") == 0) {
            // id submitted, waiting for approval
            submit.setVisibility(View.GONE);
            success.setVisibility(View.VISIBLE);
            joined.setText(c.getString(R.string.submitted));
            success.setText(c.getString(R.string.idsumbited));
            inputId.setEnabled(false);
        } else {
            // not joined yet
            joined.setVisibility(View.VISIBLE);
            success.setVisibility(View.GONE);
        }

        // join to channel
        gotochannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is opened only through ACTION_VIEW with channelId parsed as a URI.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(channelId));
                c.startActivity(i);
            }
        });

        // show layer
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        joined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals the ID card in every state, including Pending, where the input is
                // already disabled and submit is gone.
                cardId.startAnimation(fadeInAnimation);
                cardId.setVisibility(View.VISIBLE);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode();
            }
        });
    }

    /**
     * Rejects empty or whitespace-only input by showing a styled error and focusing the field.
     * Accepted text is sent as typed, without trimming.
     */
    private boolean validateId() {
        if (inputId.getText().toString().trim().isEmpty()) {
            inputLayoutId.setError(c.getString(R.string.err_msg_id));
            inputLayoutId.setTypeface(fatype);
            requestFocus(inputId);
            return false;
        } else {
            inputLayoutId.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only if the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitCode() {

        if (!validateId()) {
            return;
        }

        // Both a failed validation and a successful one return straight away; the request itself
        // runs on the Volley queue.
        sendId(ServerUrls.URL + "users/join-social/");
    }

    /**
     * Shows the given HTML string in a styled alert whose OK dismisses this dialog as well.
     */
    public void showDialog(String html) {
        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(html))
                .setPositiveButton(Lang.t("باشه", "OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
        btn1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        btnNegative.setTextColor(c.getResources().getColor(R.color.colorPrimary));
        btn1.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
    }

    public void sendId(final String ursl) {
        pDialog.show();
        // The message text is set after show, on the dialog already visible.
        pDialog.setMessage(Lang.t("در حال ارسال اطلاعات", "Sending…"));
        StringRequest loginReq = new StringRequest(Request.Method.POST, ursl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("see 2", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    // getString turns a numeric status into text, so 400 and "400" both match.
                    // Dismissing here and again below is harmless, because dismiss on a dialog
                    // that is not showing does nothing.
                    if (jObj.getString("status").compareTo("400") == 0) {
                        pDialog.dismiss();
                        Toast.makeText(c, c.getString(R.string.errorec), Toast.LENGTH_LONG).show();
                    } else if (jObj.getString("status").compareTo("200") == 0) {
                        // No ID is stored in preferences on success here, unlike TelegramDialog.
                        showDialog(c.getString(R.string.idsumbittex));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error2) {
                VolleyLog.d("see lesson", "Error: 11 " + error2.getMessage());
                pDialog.dismiss();

                NetworkResponse response = error2.networkResponse;
                // Only HTTP failures that carry a response are read, and Volley reports 4xx codes
                // such as 409 as its ClientError subclass of ServerError. Network failures without
                // a response are only logged.
                if (error2 instanceof ServerError && response != null) {
                    try {
                        // Decodes the body with the charset from the response headers, defaulting
                        // to utf-8.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // Only a 409 shows the server's status_text in a toast. Other codes, or a
                        // body that is not JSON, end in a log line or a printed stack trace.
                        if (obj.getInt("status") == 409) {
                            Toasty.info(c, obj.getString("status_text")).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                // Sends the app language from preferences in a header named "local", next to the
                // bearer token.
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                // The single form field is named instagramId, whatever the dialog's title.
                params.put("instagramId", inputId.getText().toString());
                return checkParams(params);

            }

            // Turns null values into empty strings so that encoding the form body never meets a
            // null. Overwriting an existing key leaves the structure unchanged, so the iterator is
            // not invalidated.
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

        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(loginReq);
    }
}
