/*
 * Shows a prediction dialog where the user picks a coin stake on a slider for a given symbol,
 * choice and day, then confirms it and posts it to the server. onCreate builds the view in the
 * language and theme stored in preferences. It also keeps the stake and the projected payout in
 * the fields setCoin and winCoin as the slider moves. The OK button opens a confirmation from
 * showDialog, whose Yes button calls sendPredict. A reply with status "200" opens showDialog2,
 * which restarts the host activity; edit mode differs only in the texts and the gem row shown.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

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
import com.xw.repo.BubbleSeekBar;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A plain Dialog that keeps the host Activity in c. The progress dialog, the toasts and the
 * restart after success all need that Activity rather than the dialog's own context.
 */
public class PredictDialog extends Dialog {

    Button ok, cancel;
    public Dialog d;
    public Activity c;
    BubbleSeekBar seekbar;
    /**
     * value is sent as the "choice" field, symbol as "symbol" and date as "day". upText is only
     * displayed, both in the dialog and in the confirmation message.
     */
    String value, symbol, date,upText;
    CardView card_contain;
    /**
     * setCoin is the stake sent to the server and winCoin the payout shown for it. Both are seeded
     * from the minimum coin value in onCreate and overwritten on every slider change.
     */
    int winCoin, setCoin;
    private TextView winCoinText, myPredict, editText, gemCount, descText, amountText,winText;
    private CustomProgressDialog customProgressDialog;
    public boolean isInEdit;
    LinearLayout inEdit,top_layout;
    /**
     * editGems is only displayed, in the gem row and in the edit confirmation text; it is never
     * added to the request parameters.
     */
    public int editGems;

    /**
     * Only stores the arguments; no view exists until onCreate runs, so nothing here may touch the
     * layout.
     */
    public PredictDialog(Activity activity, String value, String symbol, String date, String up ,boolean isInEdit ,int editGems) {
        super(activity);
        this.c = activity;
        this.value = value;
        this.symbol = symbol;
        this.date = date;
        this.upText = up;
        this.isInEdit = isInEdit;
        this.editGems=editGems;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Language "fa" loads dialog_predict and every other language loads dialog_predict_en.
        // Both layouts must define every id looked up below, or the later calls on those views
        // fail.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.dialog_predict);

        } else {
            setContentView(R.layout.dialog_predict_en);

        }
        ok = (Button) findViewById(R.id.ok);
        seekbar = (BubbleSeekBar) findViewById(R.id.seekbar);
        winCoinText = (TextView) findViewById(R.id.winCoinText);
        myPredict = (TextView) findViewById(R.id.myPredict);
        editText = (TextView) findViewById(R.id.editText);
        descText = (TextView) findViewById(R.id.text);
        amountText = (TextView) findViewById(R.id.amountText);
        winText = (TextView) findViewById(R.id.winText);
        gemCount = (TextView) findViewById(R.id.gemCount);
        top_layout= (LinearLayout) findViewById(R.id.top_layout);
        inEdit= (LinearLayout) findViewById(R.id.inEdit);
        card_contain= (CardView) findViewById(R.id.card_contain);

        descText.setText(AppController.getInstance().getPrefManger().getVoteDesc());

        // Payout is stake plus winPercent percent of it, in integer arithmetic. With minCoin 100
        // and winPercent 30: 100*30/100 = 30, plus 100 gives 130.
        winCoin = AppController.getInstance().getPrefManger().getMinCoin() * AppController.getInstance().getPrefManger().getWinPercent() / 100 + AppController.getInstance().getPrefManger().getMinCoin();
        // Seeds the stake with the minimum so that confirming without touching the slider still
        // sends a valid amount.
        setCoin = AppController.getInstance().getPrefManger().getMinCoin();
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            winCoinText.setText(winCoin + Lang.t(" کوین"," coins"));

        } else {
            winCoinText.setText(winCoin + " Coins");

        }
        myPredict.setText(upText);
        // Edit mode shows the gem row with editGems and relabels the OK button; otherwise the gem
        // row is removed from the layout entirely with GONE.
        if(isInEdit){
            inEdit.setVisibility(View.VISIBLE);
            gemCount.setText(editGems+"");
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                ok.setText(Lang.t("ثبت تغییرات","Save changes"));
            }
            else {
                ok.setText("Submit");
            }

        }
        else {
            inEdit.setVisibility(View.GONE);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                ok.setText(Lang.t("ثبت پیش بینی","Submit prediction"));
            }
            else {
                ok.setText("Submit");
            }

        }


        // The two branches differ only in colours; both give the slider the same min, max and
        // section count from preferences. A change to the range or step behaviour has to be made
        // in both builders.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            descText.setTextColor(c.getResources().getColor(R.color.white));
            winText.setTextColor(c.getResources().getColor(R.color.white));
            editText.setTextColor(c.getResources().getColor(R.color.white));
            gemCount.setTextColor(c.getResources().getColor(R.color.white));
            amountText.setTextColor(c.getResources().getColor(R.color.whiteee));

            // The builder's settings take effect only when build() is called at the end of the
            // chain.
            seekbar.getConfigBuilder()
                    .min(AppController.getInstance().getPrefManger().getMinCoin())
                    .max(AppController.getInstance().getPrefManger().getMaxCoin())
                    .progress(0)
                    .sectionCount(AppController.getInstance().getPrefManger().getSection())
                    .trackColor(ContextCompat.getColor(getContext(), R.color.colorAccentLightop))
                    .secondTrackColor(ContextCompat.getColor(getContext(), R.color.colorAccentLightop))
                    .thumbColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark))
                    .sectionTextColor(ContextCompat.getColor(getContext(), R.color.whiteee))
                    .sectionTextSize(14)
                    .thumbTextColor(ContextCompat.getColor(getContext(), R.color.whiteee))
                    .thumbTextSize(16)
                    .bubbleColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark))
                    .bubbleTextSize(14)
                    .showSectionMark()
                    .seekStepSection()
                    .touchToSeek()
                    .hideBubble()
                    .autoAdjustSectionMark()
                    .sectionTextPosition(2)
                    .build();

        } else {

            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            descText.setTextColor(c.getResources().getColor(R.color.grayText));
            winText.setTextColor(c.getResources().getColor(R.color.grayText3));
            editText.setTextColor(c.getResources().getColor(R.color.grayText));
            gemCount.setTextColor(c.getResources().getColor(R.color.colorPrimaryDark));
            amountText.setTextColor(c.getResources().getColor(R.color.grayText));

            seekbar.getConfigBuilder()
                    .min(AppController.getInstance().getPrefManger().getMinCoin())
                    .max(AppController.getInstance().getPrefManger().getMaxCoin())
                    .progress(0)
                    .sectionCount(AppController.getInstance().getPrefManger().getSection())
                    .trackColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark))
                    .secondTrackColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark))
                    .thumbColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark))
                    .sectionTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryLight))
                    .sectionTextSize(14)
                    .thumbTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                    .thumbTextSize(16)
                    .bubbleColor(ContextCompat.getColor(getContext(), R.color.colorAccentDark))
                    .bubbleTextSize(14)
                    .showSectionMark()
                    .seekStepSection()
                    .touchToSeek()
                    .hideBubble()
                    .autoAdjustSectionMark()
                    .sectionTextPosition(2)
                    .build();
        }


        // Each slider move recomputes the payout with the same formula as onCreate, now applied to
        // the chosen progress.
        seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                Log.d("proggr", progress + " -- " + progressFloat);

                // Integer division truncates. With winPercent 30 and progress 15: 30*15 = 450,
                // 450/100 = 4, plus 15 gives 19 coins.
                winCoin = AppController.getInstance().getPrefManger().getWinPercent() * progress / 100 + progress;
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    winCoinText.setText(winCoin + Lang.t(" کوین"," coins"));

                } else {
                    winCoinText.setText(winCoin + " Coins");

                }
                // getParams reads setCoin only when Volley builds the request body, so the value
                // sent is whatever the slider held at that moment.
                setCoin = progress;
            }

            // Left empty on purpose; onProgressChanged alone keeps setCoin and winCoin current.
            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });


        // The confirmation text is HTML with br tags because showDialog renders it through
        // Html.fromHtml. The edit variant adds the gem cost line.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    if(isInEdit) {
                        showDialog(Lang.t("پیش بینی شما: ","Your prediction: ") + upText + "<br>" +Lang.t("تعداد کوین های گذاشته شده: ","Coins staked: ")+ setCoin + "<br>"+Lang.t("مقدار جم مورد نیاز برای ثبت: ","Gems needed to submit: ")+ editGems+"<br> <br>" +Lang.t( " آیا مایل به تغییر پیش بینی خود با این مقادیر هستید؟"," Change your prediction with these values?"));
                    }
                    else {
                        showDialog(Lang.t("پیش بینی شما: ","Your prediction: ") + upText + "<br>" +Lang.t("تعداد کوین های گذاشته شده: ","Coins staked: ")+ setCoin + "<br> <br>" +Lang.t( " آیا مایل به پیش بینی با این مقادیر هستید؟"," Submit a prediction with these values?"));
                    }
                } else {
                    // For languages other than "fa" the English wording is written inline rather
                    // than passed to Lang.t.
                    if(isInEdit) {
                        showDialog("Your predict " + upText + "<br>Booked coins: " + setCoin + "<br>Gems needed: " + editGems + "<br> <br>Are you sure to change your predict?");
                    }
                    else {
                        showDialog("Your predict " + upText + "<br>Booked coins: " + setCoin + "<br> <br>Are you sure to predict?");
                    }
                }
            }
        });


    }

    // method for show alert dialog
    public void showDialog(String title) {
        AlertDialog alertDialog;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(title))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Creating and editing a prediction post to the same endpoint; the
                            // server receives no field that tells the two apart.
                            sendPredict(ServerUrls.URL + "users/vote/");
                        }
                    })
                    .setNegativeButton(R.string.cancell, null)
                    .show();
        } else {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(title))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendPredict(ServerUrls.URL + "users/vote/");
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        // Views inside an AlertDialog can be found only after show() has created them, which is
        // why styling comes after the builder chain.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button button = (Button) alertDialog.findViewById(android.R.id.button1);
        Button button2 = (Button) alertDialog.findViewById(android.R.id.button2);

        button.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        button2.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        button.setTextSize(20);
        // The typeface is loaded from assets on every call. If fonts/isans.ttf is missing from the
        // assets, createFromAsset throws.
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        textView.setTypeface(face);
    }
    /**
     * Success alert. Both its OK button and cancelling it (back key or a touch outside) finish the
     * host activity and start it again with its own intent, so the screen reopens in either case.
     */
    public void showDialog2(String title) {
        AlertDialog alertDialog;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(title))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // finish comes before startActivity on the same intent, so the old
                            // instance is closed and a new one with the same extras replaces it.
                            c.finish();
                            c.startActivity(c.getIntent());
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            c.finish();
                            c.startActivity(c.getIntent());

                        }
                    }).show();

        } else {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(title))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            c.finish();
                            c.startActivity(c.getIntent());
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            c.finish();
                            c.startActivity(c.getIntent());

                        }
                    }).show();
        }

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        Button button = (Button) alertDialog.findViewById(android.R.id.button1);
        Button button2 = (Button) alertDialog.findViewById(android.R.id.button2);

        button.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        button2.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        button.setTextSize(19);
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        textView.setTypeface(face);


    }
    /**
     * Shows a blocking progress dialog, queues a form-encoded POST with bearer auth on the shared
     * Volley queue, and dismisses the progress dialog in both the success and error callbacks.
     */
    public void sendPredict(String URL) {
        customProgressDialog = new CustomProgressDialog(c);
        customProgressDialog.show();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("see pred", response.toString());
                        try {

                            // Dismissing first, inside the try, means a JSON parse failure below
                            // cannot leave the spinner on screen.
                            customProgressDialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            // The status is compared as a string, and only "200" leads to the
                            // success alert; any other value closes the spinner and shows nothing
                            // more.
                            if (object.getString("status").compareTo("400") == 0) {


                            } else if (object.getString("status").compareTo("200") == 0) {
                                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                    showDialog2(Lang.t("پیش بینی شما با موفقیت ثبت شد.بعد از پایان مسابقه نتیجه در قسمت گزارش ها قرار می گیرد.","Your prediction is submitted. The result appears under Reports once the contest ends."));

                                } else {
                                    showDialog2("Your prediction was successfully recorded. After the match, the result will be in the reports section.");

                                }

                            }

                        } catch (JSONException e) {
                            // A malformed body is only logged, and the user gets no message.
                            e.printStackTrace();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());

                        VolleyLog.d("see lesson", "Error: " + error.getMessage());
                        // Dismissed before any branching, so every failure, including network
                        // errors with no response, clears the spinner.
                        customProgressDialog.dismiss();
                        NetworkResponse response = error.networkResponse;
                        // Only a ServerError that carries a response body is parsed. Timeouts and
                        // connection errors produce no message beyond the spinner closing.
                        if (error instanceof ServerError && response != null) {
                            try {
                                // Decodes the body with the charset named in the response headers,
                                // falling back to UTF-8 when none is given.
                                String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                JSONObject object = new JSONObject(res);
                                Log.d("obbj", object.getString("status") + " --");
                                // getInt also accepts a numeric string, so this matches whether
                                // the server sends status as 400 or "400". Only 400 and 409 show
                                // the server's status_text.
                                if (object.getInt("status") == 400 || object.getInt("status") == 409) {
                                    Toasty.warning(c, object.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                                }
                                Log.d("errorre", res.toString() + " -");


                            } catch (Exception e1) {
                                e1.printStackTrace();
                                // Any parse or lookup failure, such as a non-JSON body or a
                                // missing status_text, falls back to the generic error toast.
                                Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Sends the stored user token as a bearer token and the app language in a header
                // named "local" on every call.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The four form fields sent to users/vote/; the stake is turned into a string by
                // concatenation.
                params.put("symbol", symbol);
                params.put("choice", value);
                params.put("coin", "" + setCoin);
                params.put("day", date);

                // Values are passed through checkParams so that every form field carries a string,
                // even when a constructor argument was null.
                return checkParams(params);
            }


        };
        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Replaces null values with empty strings in place and returns the same map.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                // Putting a new value for a key that is already present is not a structural change
                // to a HashMap, so doing it while iterating entrySet does not throw
                // ConcurrentModificationException.
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }
}
