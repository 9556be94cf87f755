/*
 * Walks the user through joining a social channel: open the channel link, reveal an ID field, then
 * POST the entered ID to the server. The status string passed in decides the starting state:
 * already confirmed, pending review, or not yet joined. The isMain flag chooses both the endpoint
 * and the names of the form fields, and only the non-main form also sends the reward id. sendId
 * uses the progress dialog and input field created in onCreate, so it can only run after the
 * dialog has been shown. On a 200 reply it saves the ID, shows a confirmation and switches the
 * main screen's pager.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button gotochannel, joined, submit;
    private TextView subtitle, success;
    private EditText inputId;
    private TextInputLayout inputLayoutId;
    private Typeface fatype;
    RelativeLayout top_layout;
    private TextView title, minprice;
    CardView cardId, card_contain;
    /**
     * instaStat is matched against the exact strings "Confirmed" and "Pending"; any other value
     * counts as not joined.
     */
    private String instaStat, instaId, text, channelId;
    private ProgressDialog pDialog;

    private String id;
    /**
     * Defaults to true, so the five-argument constructor always targets the Instagram endpoint and
     * never reads id.
     */
    private boolean isMain = true;

    public InstaDialog(Activity a, String instaStat, String instaId, String text, String channelId) {
        super(a);
        this.c = a;
        this.instaStat = instaStat;
        this.instaId = instaId;
        this.text = text;
        this.channelId = channelId;
    }

    public InstaDialog(Activity a, String instaStat, String instaId, String text, String channelId, String id, boolean isMain) {
        super(a);
        this.c = a;
        this.instaStat = instaStat;
        this.instaId = instaId;
        this.text = text;
        this.channelId = channelId;
        this.id = id;
        this.isMain = isMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_insta);
        gotochannel = (Button) findViewById(R.id.gotochannel);
        joined = (Button) findViewById(R.id.joined);
        cardId = (CardView) findViewById(R.id.card_id);
        submit = (Button) findViewById(R.id.submit);
        success = (TextView) findViewById(R.id.success);
        title = (TextView) findViewById(R.id.title);
        subtitle = (TextView) findViewById(R.id.subtitle);
        inputId = (EditText) findViewById(R.id.id);
        top_layout = (RelativeLayout) findViewById(R.id.top_layout);
        inputLayoutId = (TextInputLayout) findViewById(R.id.input_id);
        card_contain = (CardView) findViewById(R.id.card_contain);
        // Loaded once here and reused as the typeface of the validation error text.
        fatype = Typeface.createFromAsset(c.getAssets(),
                "fonts/isans.ttf");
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
        // Created here rather than in the constructor because a ProgressDialog is tied to the
        // activity context; sendId relies on it already existing.
        pDialog = new ProgressDialog(c);
        // A null text makes compareTo throw, and the empty catch swallows it; both null and empty
        // leave the layout's own title in place.
        try {
            if (text.compareTo("") != 0) {
                title.setText(text + "");
            }
        } catch (Exception e) {
        }
        try {
            if (instaId.compareTo("") != 0) {
                inputId.setText(instaId + "");
            }
        } catch (Exception e) {
        }
        // Sets the starting state. "Confirmed" hides the join button and shows the success line.
        // "Pending" hides submit, relabels the join button, shows the submitted message and locks
        // the field. Any other status shows the join button and hides the success line.
        if (instaStat.compareTo("Confirmed") == 0) {
            joined.setVisibility(View.GONE);
            success.setVisibility(View.VISIBLE);
        } else if (instaStat.compareTo("Pending") == 0) {
            submit.setVisibility(View.GONE);
            joined.setText(c.getString(R.string.submitted));
            success.setText(c.getString(R.string.idsumbited));
            inputId.setEnabled(false);
        } else {
            joined.setVisibility(View.VISIBLE);
            success.setVisibility(View.GONE);
        }
        // Setting the package makes the intent resolve only to the Instagram app. If that app is
        // missing, the inner catch opens the same URI with any handler. The outer catch silently
        // absorbs every other failure, such as a null or unparsable channelId.
        gotochannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // prefer the Instagram app, fall back to any viewer
                    Uri uri = Uri.parse(channelId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.instagram.android");
                    try {
                        c.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        c.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(channelId)));
                    }
                } catch (Exception e) {

                }

            }
        });
        // Loaded once and reused on every click, so repeated taps replay the same fade.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        joined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // instaStat is never updated in this class, so a dialog opened as "Pending" keeps
                // refusing to reveal the ID card, even after a successful submit.
                if (instaStat.compareTo("Pending") == 0) {
                    return;
                }
                cardId.startAnimation(fadeInAnimation);
                cardId.setVisibility(View.VISIBLE);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });

    }

    /**
     * Rejects input that is empty after trimming, but the value later sent is the untrimmed text.
     * For example, " abc " passes validation and is posted with its spaces.
     */
    private boolean validateId() {
        if (inputId.getText().toString().trim().isEmpty()) {
            inputLayoutId.setError(c.getString(R.string.err_msg_id));
            inputLayoutId.setTypeface(fatype);
            requestFocus(inputId);
            return false;
        } else {
            // Clearing the error here removes a message left by an earlier empty submit once the
            // field has content.
            inputLayoutId.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft keyboard is forced open only when the view actually accepted focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validation runs first, so no request is sent and the progress dialog never appears for an
     * empty field.
     */
    private void submitCode() {
        if (!validateId()) {
            return;
        }
        if (isMain) {
            sendId(ServerUrls.URL + "users/join-instagram/");
        } else {
            sendId(ServerUrls.URL + "users/join-social/");
        }
    }

    /**
     * The OK action first closes this dialog, then moves the main activity's static pager to item
     * 1 and then to item 2 without animation. Passing through item 1 makes the pager register a
     * change even when item 2 is already showing. This depends on MainActivity having set that
     * static field.
     */
    public void showDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();

                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, false);
                        MainActivity.mBottomNavigationViewPager.setCurrentItem(2, false);


                    }

                }).show();

        // The buttons and message view exist only after show() has built the alert's layout, so
        // these lookups must stay after the builder's show call.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);

        Button btn1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button btn2 = (Button) alertDialog.findViewById(android.R.id.button2);

        btn1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(c.getResources().getColor(R.color.colorPrimary));

        // The single-argument setTextSize takes scaled pixels, so this is 19sp.
        btn1.setTextSize(19);

        textView.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
    }

    /**
     * The progress dialog is shown before the request is queued and is dismissed in both the
     * success and error callbacks, whatever branch they take.
     */
    public void sendId(String url) {
        pDialog.show();
        pDialog.setMessage(c.getResources().getString(R.string.senddata));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The status is read with getString, so a numeric JSON value such as 200 still
                    // compares equal to "200". A status other than 400 or 200 does nothing beyond
                    // closing the progress dialog.
                    if (jsonObj.getString("status").compareTo("400") == 0) {
                        pDialog.hide();
                        Toast.makeText(c, R.string.errorec, Toast.LENGTH_LONG).show();
                    } else if (jsonObj.getString("status").compareTo("200") == 0) {
                        // The ID is stored before the confirmation appears, so the saved value
                        // matches what was just accepted.
                        AppController.getInstance().getPrefManger().setUserInstaID(inputId.getText().toString());
                        showDialog(c.getString(R.string.instasubmittex));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                // This runs after every branch, including a JSONException from a malformed body,
                // so the spinner never stays open after a reply.
                pDialog.dismiss();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                pDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError that carries a response body is inspected. The body is
                // decoded with the charset from the response headers, or UTF-8 when none is given.
                // Other errors are only logged.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // A 409 status in the error body is the only case that reaches the user,
                        // shown as an info toast with the server's status_text.
                        if (obj.getInt("status") == 409) {
                            Toasty.info(c, obj.getString("status_text")).show();

                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Every call builds a new map, so a token or language change in preferences is
                // picked up on the next request.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                // The Instagram endpoint expects instagramId. The social endpoint expects socialId
                // plus the rewardId given to the seven-argument constructor.
                if (isMain) {
                    params.put("instagramId", inputId.getText().toString());
                } else {
                    params.put("socialId", inputId.getText().toString());
                    params.put("rewardId", id);
                }
                return checkParams(params);
            }

            // Replaces null values with empty strings so every expected field is still sent.
            // Calling put for a key that already exists does not change the map's structure, so
            // editing values during the loop does not break the iteration.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        };
        // Volley runs the request off the main thread and delivers both callbacks back on the main
        // thread, where they can update views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
