/*
 * Shows a dialog in which the user opens a channel link, then types an ID and posts it to the
 * server for review. The constructor arguments fix the starting status, the prefilled ID, the
 * title and the link. onCreate uses the status string to choose which buttons show, and applies
 * dark or light colours. Tapping joined reveals the ID card, submit validates the field, and
 * sendId posts it with a bearer token; isMain chooses both the endpoint and the form field names.
 * On success the ID is stored in preferences and a confirmation appears; its OK closes this dialog
 * and moves the main pager.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;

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

public class TelegramDialog extends Dialog {

    /**
     * Host activity, used for strings, colours, assets and starting intents, and as the context
     * for the progress and alert dialogs.
     */
    public Activity c;
    public Dialog d;
    Button gotochannel;
    Button joined;
    Button submit;
    /**
     * Compared with "Confirmed" and "Pending" only; any other value, including an empty string,
     * counts as not yet joined. It must not be null, because the comparisons in onCreate sit
     * outside the try block.
     */
    private String telegStat;
    private String telegId;
    private String text;
    private String channelId;
    private TextView minprice;
    private TextView maxprice;
    private TextView success;
    private TextView title;
    private TextView subtitle;
    private TextInputLayout inputLayoutId;
    private EditText inputId;
    private Typeface fatype;
    /**
     * Set only by the seven-argument constructor; it is sent as rewardId when isMain is false.
     */
    private String id;
    /**
     * Chooses between users/join-telegram/ with a telegramId field (true) and users/join-social/
     * with socialId and rewardId fields (false).
     */
    private boolean isMain = true; // check join telegram or another join
    /**
     * Created once in onCreate and reused by every sendId call.
     */
    private ProgressDialog pDialog;
    CardView cardId, card_contain;
    RelativeLayout top_layout;

    /**
     * Leaves id null and isMain true, so a dialog built this way always posts to join-telegram.
     */
    public TelegramDialog(Activity a, String telegStat, String tegId, String text, String channelId) {
        super(a);
        this.c = a;
        this.telegStat = telegStat;
        this.telegId = tegId;
        this.text = text;
        this.channelId = channelId;
    }

    public TelegramDialog(Activity a, String telegStat, String tegId, String text, String channelId, String id, boolean isMain) {
        super(a);
        this.c = a;
        this.telegStat = telegStat;
        this.telegId = tegId;
        this.text = text;
        this.channelId = channelId;
        this.id = id;
        this.isMain = isMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window raises an
        // error.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_telegram);

        gotochannel = (Button) findViewById(R.id.gotochannel);
        joined = (Button) findViewById(R.id.joined);
        submit = (Button) findViewById(R.id.submit);
        success = (TextView) findViewById(R.id.success);
        title = (TextView) findViewById(R.id.title);
        cardId = (CardView) findViewById(R.id.card_id);
        card_contain = (CardView) findViewById(R.id.card_contain);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        subtitle = (TextView) findViewById(R.id.subtitle);
        inputId = (EditText) findViewById(R.id.id);
        inputLayoutId = (TextInputLayout) findViewById(R.id.input_id);
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");

        pDialog = new ProgressDialog(c);

        // Any exception here, such as null text or a null telegId, is swallowed and the layout
        // defaults stay. Both checks share one try, so a null text also skips the ID prefill.
        try {
            if (text.compareTo("") != 0)
                title.setText(text);

            if (telegId.compareTo("") != 0)
                inputId.setText(telegId);
        } catch (Exception es) {
        }


        // Confirmed hides joined and shows the success line. Pending hides submit, relabels joined
        // and locks the input, so the same ID cannot be posted again from this screen.
        if (telegStat.compareTo("Confirmed") == 0) {
            // telegram confirmed
            joined.setVisibility(View.GONE);
            success.setVisibility(View.VISIBLE);
        } else if (telegStat.compareTo("Pending") == 0) {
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

        // Only the dark branch sets the input hint colour; in light mode the hint keeps the colour
        // from the layout.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            cardId.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            success.setTextColor(c.getResources().getColor(R.color.white));
            subtitle.setTextColor(c.getResources().getColor(R.color.whitee));
            inputId.setTextColor(c.getResources().getColor(R.color.white));
            inputId.setHintTextColor(c.getResources().getColor(R.color.whiteee));
        } else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            cardId.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            success.setTextColor(c.getResources().getColor(R.color.grayText));
            subtitle.setTextColor(c.getResources().getColor(R.color.grayText3));
            inputId.setTextColor(c.getResources().getColor(R.color.grayText));
        }

        // join to channel
        gotochannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // channelId is treated as a URI. When no activity can handle it, startActivity
                    // throws and the catch opens the same string through CustomTabs.openTab
                    // instead.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(channelId));
                    c.startActivity(i);
                } catch (Exception e) {
                    CustomTabs.openTab(c, channelId);
                }
            }
        });

        // show layer
        final Animation fadeInAnimation = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        joined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the Pending state the ID card stays hidden, even though joined is visible
                // with the submitted label.
                if (telegStat.compareTo("Pending") == 0) {
                    return;
                }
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
     * Trimming is used only for the emptiness check: an ID of "  " is rejected, but " ab " is
     * accepted and sent untrimmed. On failure the error gets the custom font and the field takes
     * focus.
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
        // The keyboard is forced open only when focus actually moved to the view.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void submitCode() {

        // Nothing reaches the server unless the field holds at least one non-whitespace character.
        if (!validateId()) {
            return;
        }

        if (isMain) {
            sendId(ServerUrls.URL + "users/join-telegram/");
        } else {
            sendId(ServerUrls.URL + "users/join-social/");
        }
    }

    /**
     * Renders the given string as HTML in an alert styled with the app colours and font. Its OK
     * button dismisses this dialog, not only the alert.
     */
    public void showDialog(String html) {
        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(html))
                .setPositiveButton(c.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                        // Switches the static pager of MainActivity to page 1 and then page 2
                        // without animation, so it ends on page 2.
                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, false);
                        MainActivity.mBottomNavigationViewPager.setCurrentItem(2, false);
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

    public void sendId(final String url) {
        // Every path through both listeners below ends in pDialog.dismiss(). That includes a body
        // that is not JSON and a status other than 400 or 200.
        pDialog.show();
        // The message is set after show; the progress dialog is already on screen when the text
        // changes.
        pDialog.setMessage(c.getString(R.string.sendingdata));
        StringRequest sendIdRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("see 2", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);

                    // getString converts a JSON number to text, so both "status":200 and
                    // "status":"200" match here. A 400 closes progress and shows a long error
                    // toast.
                    if (jObj.getString("status").compareTo("400") == 0) {
                        pDialog.hide();
                        Toast.makeText(c, c.getString(R.string.errorec), Toast.LENGTH_LONG).show();
                    } else if (jObj.getString("status").compareTo("200") == 0) {
                        // The ID is read from the field when the reply arrives, not when the
                        // request was built.
                        AppController.getInstance().getPrefManger().setUserTelegramID(inputId.getText().toString());
                        showDialog(c.getString(R.string.idsumbittex));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                pDialog.dismiss();

                NetworkResponse response = error.networkResponse;
                // Volley raises ServerError for failed HTTP replies, and its ClientError subclass
                // covers 4xx codes such as 409, so those get here. Timeouts and connection
                // failures carry no response and are only logged.
                if (error instanceof ServerError && response != null) {
                    try {
                        // Decodes the body with the charset from the response headers, falling
                        // back to utf-8.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // Only a 409 body shows its status_text to the user. Other statuses, or a
                        // body that is not JSON, are just logged or printed.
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
                // The token is read from preferences each time Volley asks for headers, so the
                // latest stored token is used.
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                if (isMain) {
                    params.put("telegramId", inputId.getText().toString());
                } else {
                    params.put("socialId", inputId.getText().toString());
                    params.put("rewardId", id);
                }

                // Example: isMain false with id null gives {socialId=..., rewardId=null}, which
                // checkParams turns into rewardId="".
                return checkParams(params);

            }

            // Replaces null values with empty strings so that form encoding of the POST body never
            // meets a null. put on a key that already exists does not change the map's structure,
            // so the live iterator does not fail.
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
        AppController.getInstance().addToRequestQueue(sendIdRequest);
    }
}
