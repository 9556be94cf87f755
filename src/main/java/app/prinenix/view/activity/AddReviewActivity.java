/*
 * Lets the user write a review for one entity, whose id and optional numeric rate arrive as intent
 * extras; the rate is folded into one of three sentiment chips. Picking a chip through
 * selectSentiment stores 5, 3 or 1 in ratebarNum and mirrors it on the rating bar, and that field
 * is what gets posted as the rate. The submit button runs validateName and then validateReview,
 * and only when both pass does sendComment POST rate, entity id, title and body with the stored
 * user token and language as headers. A progress dialog covers the request, and a success reply
 * opens a dialog whose button or cancel closes the screen.
 */
package app.prinenix.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;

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
import com.hedgehog.ratingbar.RatingBar;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReviewActivity extends AppCompatActivity {


    Configuration newConfig;
    Resources res;
    Locale locale;
    private ProgressDialog pDialog;
    private EditText inputTitle, inputReview;
    private TextInputLayout inputLayoutTitle, inputLayoutReview;
    private Toolbar toolbar;
    private ImageView toolbarBack;
    private TextView toolbarTitle;
    private CardView toolbarReview;
    RelativeLayout submit;
    private int rateNum;
    private String entityId;
    TextView sentimentBullish, sentimentNeutral, sentimentBearish;
    ConnectionDetector cd;
    public ArrayList<String> imageUrlsList = new ArrayList<String>();
    public static ArrayList<Uri> mResults = new ArrayList<>();
    public static int REQUEST_CODE = 123;
    RatingBar ratingBar;
    TextView rateTitle;
    /**
     * Value sent as the rate parameter; starts at 3 and is rewritten to 5, 3 or 1 by every
     * selectSentiment call.
     */
    int ratebarNum = 3;
    LinearLayout addImg;


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // The Persian layout is used only for the exact code "fa". Both layouts must define the
        // toolbar, submit and input ids, since those lookups are used below without null checks.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_addreview);
        }
        else{
            setContentView(R.layout.activity_addreview_en);
        }

        Intent intent = getIntent();
        Bundle b = intent.getExtras();

        // With no extras entityId stays null; getParams later sends it as an empty string because
        // checkParams replaces null values.
        if (b != null) {
            // The get("rate") check guards getInt, which returns 0 for a missing key; without the
            // extra rateNum keeps its default of 0.
            if (b.get("rate") != null) {
                rateNum = b.getInt("rate");
            }
            entityId = b.getString("id");
        }

        Log.d("entities", entityId + " -- ");

        ratingBar = findViewById(R.id.ratingBar);
        rateTitle = findViewById(R.id.rateTitle);
        sentimentBullish = findViewById(R.id.sentimentBullish);
        sentimentNeutral = findViewById(R.id.sentimentNeutral);
        sentimentBearish = findViewById(R.id.sentimentBearish);


        submit = findViewById(R.id.submit);
        inputLayoutTitle = findViewById(R.id.input_title);
        inputLayoutReview = findViewById(R.id.input_review);
        inputTitle = findViewById(R.id.title);
        inputReview = findViewById(R.id.review);
        // One dialog is reused for every send; sendComment shows it and each response path
        // dismisses it.
        pDialog = new ProgressDialog(this);

        // Each watcher reruns its field's validator after every edit, so an empty or too-short
        // field shows its toast again while the user types.
        inputTitle.addTextChangedListener(new MyTextWatcher(inputTitle));
        inputReview.addTextChangedListener(new MyTextWatcher(inputReview));


        // Checked in sendComment before any request is built.
        cd = new ConnectionDetector(getApplicationContext());


        toolbar = findViewById(R.id.toolbar);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarReview = toolbar.findViewById(R.id.card_reviews);
        toolbarReview.setVisibility(View.VISIBLE);

        toolbarTitle.setText(getString(R.string.writereviews));

        // Opens MyReviews on top of this screen without finishing it, so back returns to the
        // unsent form.
        toolbarReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddReviewActivity.this, MyReviews.class);
                startActivity(intent);
            }
        });

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Sentiment picker instead of star rating
        setupSentimentPicker();

        // Preselect sentiment based on existing rate (legacy mapping)
        if (b != null && b.get("rate") != null) {
            // Example: rate 4 maps to BULLISH and sets ratebarNum to 5, rate 2 maps to BEARISH and
            // 1, and rate 3 stays NEUTRAL and 3. The listeners are already attached by
            // setupSentimentPicker.
            selectSentiment(mapLegacyRate(b.getInt("rate")));
        } else {
            selectSentiment(Sentiment.NEUTRAL);
        }

        // Apply dark / light mode styling for this screen
        applyDarkModeIfNeeded();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failing field so only one toast shows; sendComment
                // runs only with a non-blank title and a body that meets the stored minimum
                // length.
                if (!validateName()) {
                    return;
                }
                if (!validateReview()) {
                    return;
                }
                sendComment();
            }
        });

    }

    /**
     * Restyles the screen for the stored mode once the views exist. The root is the first child of
     * android.R.id.content, falling back to the content frame itself when it has no children.
     * Light mode sets only the root background and navigation bar, then returns. Dark mode also
     * sets the status bar, recolors labels, chips and inputs, swaps input and submit backgrounds,
     * and redraws the chips.
     */
    private void applyDarkModeIfNeeded() {
        boolean isDark = AppController.getInstance().getPrefManger().getIsDarkMode();

        // Root container – first child of content
        android.view.View content = findViewById(android.R.id.content);
        android.view.View contentRoot = content;
        if (content instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) content;
            // Child 0 is the view inflated by setContentView, so coloring it repaints the whole
            // form rather than the frame behind it.
            if (group.getChildCount() > 0) {
                contentRoot = group.getChildAt(0);
            }
        }

        // Labels recolored in dark mode
        TextView sentimentPickTitle = findViewById(R.id.sentimentPickTitle);
        TextView sentimentPickSub = findViewById(R.id.sentimentPickSub);
        TextView reviewTitleLabel = findViewById(R.id.reviewTitleLabel);
        TextView reviewBodyLabel = findViewById(R.id.reviewBodyLabel);

        // Returning here leaves the layout's own text colors, input and submit backgrounds and the
        // status bar as they are.
        if (!isDark) {
            if (contentRoot != null) {
                contentRoot.setBackgroundColor(getResources().getColor(R.color.news_bg_light));
            }
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            return;
        }

        if (contentRoot != null) {
            contentRoot.setBackgroundColor(getResources().getColor(R.color.news_bg_dark));
        }

        SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.news_bg_dark));
        SystemBars.setStatusBarColor(getWindow(), getResources().getColor(R.color.colorPrimaryDark));

        int textPrimary = getResources().getColor(R.color.news_text_primary_dark);
        int textSecondary = getResources().getColor(R.color.news_text_secondary_dark);

        // The null checks let the rest of the styling apply even when a layout lacks one of these
        // ids.
        if (sentimentPickTitle != null) sentimentPickTitle.setTextColor(textPrimary);
        if (sentimentPickSub != null) sentimentPickSub.setTextColor(textSecondary);

        if (reviewTitleLabel != null) reviewTitleLabel.setTextColor(textPrimary);
        if (reviewBodyLabel != null) reviewBodyLabel.setTextColor(textPrimary);

        if (sentimentBullish != null) sentimentBullish.setTextColor(textPrimary);
        if (sentimentNeutral != null) sentimentNeutral.setTextColor(textPrimary);
        if (sentimentBearish != null) sentimentBearish.setTextColor(textPrimary);

        if (inputTitle != null) {
            inputTitle.setBackgroundResource(R.drawable.bg_addreview_input_dark);
            inputTitle.setTextColor(textPrimary);
            inputTitle.setHintTextColor(textSecondary);
        }

        if (inputReview != null) {
            inputReview.setBackgroundResource(R.drawable.bg_addreview_input_dark);
            inputReview.setTextColor(textPrimary);
            inputReview.setHintTextColor(textSecondary);
        }

        // The final selectSentiment call after this block redraws the chips with dark drawables.
        // Because ratebarNum (5, 3 or 1) maps back to the same sentiment, the selection and the
        // rate stay unchanged.
        if (submit != null) {
            submit.setBackgroundResource(R.drawable.bg_addreview_submit_dark);
        }

        // Re-apply current sentiment selection so chips show correct dark-mode colors
        selectSentiment(mapLegacyRate(ratebarNum));
    }




    /**
     * Returns true at once when write-storage permission is held. Otherwise it starts the system
     * request with code 1 and returns false; the user's answer arrives later in
     * onRequestPermissionsResult, not in this return value.
     */
    public boolean isStoragePermissionGranted() {
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.v("ds", "Permission is granted");
            return true;
        } else {

            Log.v("ds", "Permission is revoked");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        }
    }


    /**
     * Fails on a title that is empty after trimming, showing err_msg_title and focusing the field.
     * It is also run by the watcher on every title edit.
     */
    private boolean validateName() {
        if (inputTitle.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.err_msg_title, Toast.LENGTH_SHORT).show();
            requestFocus(inputTitle);
            return false;
        }

        return true;
    }

    private boolean validateReview() {
        if (inputReview.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.err_msg_review, Toast.LENGTH_SHORT).show();
            requestFocus(inputReview);
            return false;
        }

        // Length is measured on the untrimmed text, so spaces count toward getReviewMin. For
        // example, with a minimum of 10, "  abc     " passes the blank check and, at length 10,
        // passes this one too.
        if (inputReview.getText().toString().length() < AppController.getInstance().getPrefManger().getReviewMin()) {
            Toast.makeText(this, R.string.err_msg_review_small, Toast.LENGTH_SHORT).show();
            requestFocus(inputReview);
            return false;
        }

        return true;
    }




    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result is logged; a denial leaves no trace here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("sd", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    /***********send comment**********/
    private void sendComment() {

        String url = ServerUrls.URL + "users/review";


        // Displaying Progress bar
        if (cd.isConnectingToInternet()) {

            // With no connection the whole block is skipped and tapping submit has no visible
            // effect; the dialog is shown only when a request will be queued.
            pDialog.setMessage(getResources().getString(R.string.senddata));
            pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        // Dismissed before parsing; the catch below dismisses again, so the dialog
                        // closes on both the success and the parse-error paths.
                        pDialog.dismiss();

                        Log.d("responseimg", response);

                        JSONObject jObj = new JSONObject(response);
                        // status is read through getString and compared to "200"; org.json coerces
                        // a numeric 200 to that same string. Any other value shows the retry toast
                        // and keeps the form open.
                        if (jObj.getString("status").compareTo("200") == 0) {
                            showDialog(getString(R.string.reviewsend));
                        } else {
                            Toast.makeText(AddReviewActivity.this, getString(R.string.reviewtryagain), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        pDialog.dismiss();
                        Toast.makeText(AddReviewActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    // Dismissed for every error type. Only a ServerError that carries a response
                    // is decoded; timeouts, lost connections and other failures are just logged.
                    pDialog.dismiss();
                    if (error instanceof ServerError && response != null) {
                        pDialog.dismiss();
                        try
                        {
                            // Decodes the body in the charset named by the response headers,
                            // defaulting to UTF-8. Status 409 shows the server's status_text,
                            // other statuses show the generic error toast, and a non-JSON body
                            // only prints a stack trace.
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            try {
                                Log.d("result",res+" --");
                                JSONObject obj = new JSONObject(res);
                                if(obj.getInt("status")==409) {
                                    Toasty.info(getApplicationContext(), obj.getString("status_text")).show();
                                }else{
                                    Toast.makeText(AddReviewActivity.this, R.string.errorec, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e2) {
                                // returned data is not JSONObject?
                                e2.printStackTrace();
                            }
                        }
                        catch (UnsupportedEncodingException e1)
                        {
                            // Couldn't properly decode data to string
                            e1.printStackTrace();
                        }
                    }
                    VolleyLog.d("see response", "Error: " + error.getMessage());


                }
            }) {

                /**
                 * Passing some request headers
                 * */

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Added to the request: the stored user token as a bearer credential and the
                    // app language under the "local" key.
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    Log.d("header auth", "Authorization header set");
                    return headers;
                }


                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the body, after validation has passed, so
                    // title and content hold the field text at send time; ratebarNum goes as its
                    // decimal string, e.g. "5" for bullish.
                    Map<String, String> params = new HashMap<String, String>();

                    Log.d("titlee" , inputTitle.getText().toString()+" -- "+entityId+" -- ");
                    params.put("rate", ratebarNum+"");
                    params.put("articleId", entityId);
                    params.put("title", inputTitle.getText().toString());
                    params.put("content", inputReview.getText().toString());

                    // checkParams turns null values into "" so no null reaches the form encoder;
                    // entityId is the one value here that can be null.
                    return checkParams(params);
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq);
        }


    }

    /**
     * Shows the message as HTML in a dialog whose OK button and cancel both finish the activity,
     * so after a successful send the user leaves this screen.
     */
    public void showDialog(String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle2)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {

                        finish();

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                }).show();

        // The message and button views are looked up after show(), because the dialog builds its
        // content then.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button textViewEdit = (Button) alertDialog.findViewById(android.R.id.button1);
        Button textViewExit = (Button) alertDialog.findViewById(android.R.id.button2);
        textViewEdit.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        textViewExit.setTextColor(getResources().getColor(R.color.colorPrimary));
        textViewEdit.setTextSize(19);

        // The font is loaded from assets on each call and applied to the message text only.
        Typeface isans = Typeface.createFromAsset(getAssets(), "fonts/isans.ttf");
        textView.setTypeface(isans);
    }

    /**
     * Replaces each null value with "" in place and returns the same map. A put on an existing key
     * during entrySet iteration only changes a value, so the HashMap iterator does not throw
     * ConcurrentModificationException.
     */
    private Map<String, String> checkParams(Map<String, String> p) {
        Iterator it = p.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
            if (pairs.getValue() == null) {
                p.put(pairs.getKey(), "");
            }
        }
        return p;
    }

    // Encodes a bitmap as a base64 JPEG string
    public String encodeTobase64(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; Base64.DEFAULT inserts line breaks into the output
        // string.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);


        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);

        Log.e("LOOK", encImage);
        return encImage;

    }


    /**
     * One watcher is bound per field. afterTextChanged picks the validator by the watched view's
     * id, so a watcher on any other view does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.title:
                    validateName();
                    break;
                case R.id.review:
                    validateReview();
                    break;

            }
        }

    }

    /**
     * The three choices shown in place of a star rating; selectSentiment maps each to a fixed
     * rate.
     */
    private enum Sentiment {
        BULLISH, NEUTRAL, BEARISH
    }

    /**
     * Wires each chip that exists to selectSentiment; a chip missing from the layout simply gets
     * no listener.
     */
    private void setupSentimentPicker() {
        if (sentimentBullish != null) {
            sentimentBullish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSentiment(Sentiment.BULLISH);
                }
            });
        }
        if (sentimentNeutral != null) {
            sentimentNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSentiment(Sentiment.NEUTRAL);
                }
            });
        }
        if (sentimentBearish != null) {
            sentimentBearish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSentiment(Sentiment.BEARISH);
                }
            });
        }
    }

    /**
     * Returns without touching ratebarNum unless all three chips exist. It reads the dark-mode
     * flag on each call, resets every chip to the unselected drawable for that mode, then
     * highlights one chip and sets ratebarNum to 5 for bullish, 1 for bearish and 3 otherwise.
     * NEUTRAL and any other value share the last branch, and the rating bar, when present, shows
     * the same number.
     */
    private void selectSentiment(Sentiment sentiment) {
        if (sentimentBullish == null || sentimentNeutral == null || sentimentBearish == null) {
            return;
        }

        boolean isDark = AppController.getInstance().getPrefManger().getIsDarkMode();

        int unselected = isDark
                ? R.drawable.bg_sentiment_chip_unselected_dark
                : R.drawable.bg_sentiment_chip_unselected;

        // reset all to unselected
        sentimentBullish.setBackgroundResource(unselected);
        sentimentNeutral.setBackgroundResource(unselected);
        sentimentBearish.setBackgroundResource(unselected);

        switch (sentiment) {
            case BULLISH:
                sentimentBullish.setBackgroundResource(isDark
                        ? R.drawable.bg_sentiment_chip_bullish_selected_dark
                        : R.drawable.bg_sentiment_chip_bullish_selected);
                ratebarNum = 5;
                break;
            case BEARISH:
                sentimentBearish.setBackgroundResource(isDark
                        ? R.drawable.bg_sentiment_chip_bearish_selected_dark
                        : R.drawable.bg_sentiment_chip_bearish_selected);
                ratebarNum = 1;
                break;
            case NEUTRAL:
            default:
                sentimentNeutral.setBackgroundResource(isDark
                        ? R.drawable.bg_sentiment_chip_neutral_selected_dark
                        : R.drawable.bg_sentiment_chip_neutral_selected);
                ratebarNum = 3;
                break;
        }

        if (ratingBar != null) {
            ratingBar.setStar(ratebarNum);
        }
    }

    /**
     * Splits a rate at both ends: 4 and up is bullish, 2 and below is bearish, and only 3 is
     * neutral. For example, 5 gives BULLISH, while 0 or a negative value gives BEARISH.
     */
    private Sentiment mapLegacyRate(int rate) {
        if (rate >= 4) {
            return Sentiment.BULLISH;
        } else if (rate <= 2) {
            return Sentiment.BEARISH;
        } else {
            return Sentiment.NEUTRAL;
        }
    }

    /**
     * Applies the same mapping to an integer rate; e.g. changeRate(4) selects BULLISH and stores 5
     * in ratebarNum.
     */
    private void changeRate(int i) {
        selectSentiment(mapLegacyRate(i));
    }


    /**
     * Runs before onCreate, so getString and every other resource lookup here use the context
     * returned by LocaleHelper.wrapForActivity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


}
