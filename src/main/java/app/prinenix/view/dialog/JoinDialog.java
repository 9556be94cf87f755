/*
 * Shows a dialog where the user opens a link, then types a social id and posts it with a reward id
 * to the server's users/join-social/ endpoint. The constructor only stores texts and a status, and
 * onCreate builds the views, themes them from the dark-mode preference and picks which controls
 * show for that status. The join button fades the id card in. Submit goes through validateId, then
 * sendId, which shows a progress dialog and queues a Volley POST. A "200" reply opens showDialog,
 * whose OK button closes this dialog and moves the main pager.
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
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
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

public class JoinDialog extends Dialog {
    public Activity c;
    public Dialog d;
    Button gotochannel,joined;
    CardView cardId,card_contain;
    /**
     * Created in onCreate and shown or dismissed by sendId and both of its callbacks, so sendId
     * depends on onCreate having run first.
     */
    private ProgressDialog pDialog;
    Button submit;
    TextView success,title,subtitle;
    RelativeLayout top_layout;
    private EditText inputId;
    private TextInputLayout inputLayoutId;
    /**
     * instaStat picks the layout state in onCreate, channelId is parsed as the URI opened by the
     * go-to button, and id is posted as rewardId.
     */
    private String instaStat,instaId,text,channelId,id,joinText,joinButton,joinDone;
    private TextView minprice;

    private Typeface fatype;

    /**
     * Only stores arguments; every view field stays null until onCreate runs when the dialog is
     * first shown.
     */
    public JoinDialog(Activity activity,String instaStat,String instaId,String text,String channelId,String id,String joinText,String joinButton,String joinDone) {
        super(activity);
        this.c = activity;
        this.instaStat = instaStat;
        this.instaId = instaId;
        this.text = text;
        this.channelId=channelId;
        this.id = id;
        this.joinText = joinText;
        this.joinButton = joinButton;
        this.joinDone = joinDone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_join);
        gotochannel  = (Button) findViewById(R.id.gotochannel);
        joined  = (Button) findViewById(R.id.joined);
        cardId  = (CardView) findViewById(R.id.card_id);
        card_contain  = (CardView) findViewById(R.id.card_contain);
        submit = findViewById(R.id.submit);
        success= findViewById(R.id.success);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);
        inputId = findViewById(R.id.id);
        inputLayoutId = findViewById(R.id.input_id);
        top_layout = findViewById(R.id.top_layout);

        // Loaded per onCreate and reused by validateId for the error text's typeface.
        fatype= Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");

        // The preference is read on every onCreate; the light branch sets no hint color, so the
        // hint keeps the layout's color.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()){
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            cardId.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            subtitle.setTextColor(c.getResources().getColor(R.color.whitee));
            inputId.setTextColor(c.getResources().getColor(R.color.white));
            inputId.setHintTextColor(c.getResources().getColor(R.color.whiteee));
        }else {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            cardId.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            subtitle.setTextColor(c.getResources().getColor(R.color.grayText3));
            inputId.setTextColor(c.getResources().getColor(R.color.grayText));

        }

        pDialog = new ProgressDialog(c);

        // An empty string keeps the layout's own text. A null argument throws at compareTo, the
        // empty catch swallows it, and every assignment after it in the block is skipped; for
        // example, a null joinText also leaves both button labels and the id field at their layout
        // defaults.
        try {
            if (text.compareTo("")!=0) title.setText(text);
            if (joinText.compareTo("")!=0) subtitle.setText(joinText);
            if (joinButton.compareTo("")!=0)gotochannel.setText(joinButton);
            if (joinDone.compareTo("")!=0) joined.setText(joinDone);
            if (instaId.compareTo("")!=0) inputId.setText(instaId);
        }catch (Exception e){}

        // Confirmed hides the joined button and shows the layout's success text. Pending hides
        // submit, locks the id field and shows a review message. Rejected or AdminRejected keeps
        // submit enabled so the id can be sent again. Any other status shows joined and hides the
        // success text.
        if (instaStat.compareTo("Confirmed")==0){
            joined.setVisibility(View.GONE);
            success.setVisibility(View.VISIBLE);
        }else if (instaStat.compareTo("Pending")==0){
            submit.setVisibility(View.GONE);
            success.setVisibility(View.VISIBLE);
            joined.setText(Lang.t("ثبت شده","Submitted"));
            success.setText(Lang.t("اطلاعات شما با موفقیت ثبت شده است. پس از بررسی کوین های شما واریز خواهد شد.","Your details are submitted. Your coins are credited after a review."));
            inputId.setEnabled(false);
        }else if (instaStat.compareTo("Rejected")==0 || instaStat.compareTo("AdminRejected")==0){
            success.setVisibility(View.VISIBLE);
            joined.setText(Lang.t("رد شده","Rejected"));
            success.setText(Lang.t("شما به وظیفه گفته شده نرسیدید. پس از انجام کار گفته شده دوباره اطلاعات خود را ثبت کنید","You didn't complete the task. Finish it and submit your details again"));
        }else {
            joined.setVisibility(View.VISIBLE);
            success.setVisibility(View.GONE);
        }

        gotochannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system picks the app that handles the URI's scheme, so channelId must be a
                // full URI such as an https link.
                c.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(channelId)));
            }
        });


        // Loaded once and reused on every join click; the card is made visible right after the
        // animation starts, so it fades in from its hidden state.
        Animation fadeIn = AnimationUtils.loadAnimation(c, R.anim.fade_in);

        joined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardId.startAnimation(fadeIn);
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
     * The text is trimmed only for the check, so a field of spaces fails. On failure it sets the
     * error, applies the font and moves focus to the field; on success it turns error display off,
     * which also clears the old message.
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


    /**
     * The soft keyboard is forced open only when the field actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Nothing is sent unless validateId passes; the path is appended directly to ServerUrls.URL.
     */
    private void submitCode() {
        if (!validateId()) {
            return;
        }

        String url = ServerUrls.URL + "users/join-social/";
        sendId(url);
    }

    /**
     * The body is rendered as HTML. The positive button dismisses this JoinDialog as well as the
     * alert.
     */
    public void showDialog(String body) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(c, R.style.AppCompatAlertDialogStyle2).setMessage(Html.fromHtml(body))
                .setPositiveButton(Lang.t("باشه","OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        // Both jumps skip smooth scrolling and the pager ends on index 2, having
                        // passed through index 1.
                        MainActivity.mBottomNavigationViewPager.setCurrentItem(1, false);
                        MainActivity.mBottomNavigationViewPager.setCurrentItem(2, false);
                    }
                });
        AlertDialog dialog = alert_box.show();

        // These views only exist once show() has built the alert, which is why the lookup comes
        // after it.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button btn1 = (Button) dialog.findViewById(android.R.id.button1);
        Button btn2 = (Button) dialog.findViewById(android.R.id.button2);

        btn1.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
        btn2.setTextColor(c.getResources().getColor(R.color.colorPrimary));
        // The single-argument setTextSize takes scaled pixels, so 19 follows the user's font
        // scale.
        btn1.setTextSize(19);

        // A local copy shadows the field of the same name.
        Typeface fatype= Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
        textView.setTypeface(fatype);

    }

    public void sendId(String url) {
        try {
            // The progress dialog is shown before its message is set; any exception here is
            // ignored and the request is still queued.
            pDialog.show();
            pDialog.setMessage(Lang.t("در حال ارسال اطلاعات","Sending…"));
        }catch (Exception e){}

        StringRequest postReq = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("see 2", response.toString());
                try {
                    JSONObject objres = new JSONObject(response);
                    // status is compared as a string. "400" shows a failure toast, "200" opens the
                    // confirmation alert, and any other value only closes the progress dialog.
                    if (objres.getString("status").compareTo("400")==0) {
                        pDialog.dismiss();
                        Toast.makeText(c,Lang.t("ارسال انجام نشد. لطفا دوباره سعی کنید. ","Sending failed. Please try again. "),Toast.LENGTH_LONG).show();
                     }
                    else if (objres.getString("status").compareTo("200")==0) {
                         showDialog(Lang.t("اطلاعات شما با موفقیت ثبت شد. پس از بررسی توسط تیم کوینگرام و صحت از عضویت شما کوین های شما واریز خواهد شد. با تشکر","Your details are submitted. Your coins are credited once the Coingraam team confirms your membership. Thank you."));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every success response, including unparseable JSON, so the progress
                // dialog never stays open on this path.
                pDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                pDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                // Only server errors that carry a body are parsed; timeouts and network failures
                // only close the progress dialog.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The charset comes from the response headers, falling back to utf-8 when
                        // none is given.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);

                        Log.d("obbj",obj.getString("status")+" --");
                        // getInt also accepts a numeric string, so "409" and 409 both match and
                        // show the server's status_text.
                        if (obj.getInt("status") == 409){
                            Toasty.info(c,obj.getString("status_text")).show();
                        }

                        Log.d("errorre",res.toString()+" -");

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends the stored user token as a bearer credential and the app language in the
                // "local" header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " +  AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                Log.d("SSs","SENDPOST"+ inputId.getText().toString()+" -"+id);
                // The raw field text is sent untrimmed, so surrounding spaces reach the server.
                param.put("socialId",inputId.getText().toString());
                param.put("rewardId",id);
                return checkParams(param);
            }
            // Replaces null values with empty strings so form encoding never sees a null; put on
            // an existing key is not a structural change, so iterating the HashMap is not
            // disturbed.
            private Map<String, String> checkParams(Map<String, String> map){
                for(Map.Entry<String, String> pairs : map.entrySet()){
                    if(pairs.getValue()==null){
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }
        };
       // Volley delivers both callbacks on the main thread, which lets them touch views and
       // dialogs directly.
       AppController.getInstance().addToRequestQueue(postReq);
    }
}
