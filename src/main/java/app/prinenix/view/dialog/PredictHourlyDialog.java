/*
 * Lets the user stake coins on an hourly prediction and send it to the server. onCreate picks a
 * Persian or English layout, themes the views for dark or light mode, and sets up the seek bar
 * from the stored minimum, maximum and section count. Moving the bar updates the staked amount and
 * the payout shown. The submit button opens a confirmation built by showDialog, whose Yes button
 * calls sendPredict to POST the stake with a bearer token. A "200" reply opens showDialog2, which
 * restarts the host activity when closed, and 400 and 409 replies show a warning toast with the
 * server's text.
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the prediction data passed in by the caller and the stake the user picks. setCoin is the
 * only value the user changes, and getParams reads it later when the request body is built.
 */
public class PredictHourlyDialog extends Dialog {

    /**
     * Host activity. It supplies colors and strings, is the context for toasts and the progress
     * dialog, and is finished and restarted after a successful submission.
     */
    public Activity c;
    public Dialog d;
    private TextView winText;
    Button cancel, ok;
    /**
     * value is sent as "choice", symbol as "symbol" and date as "day". hour is cut at its first
     * colon before it is sent as "hour".
     */
    String value, symbol, date, hour;
    BubbleSeekBar seekbar;
    LinearLayout top_layout, inEdit;
    /**
     * winCoin is the payout shown to the user, derived from the stake. setCoin is the stake itself
     * and is the number sent as "coin".
     */
    int winCoin, setCoin;
    private CustomProgressDialog customProgressDialog;
    private TextView winCoinText, amountText, myPredict, descText, gemCount, editText;
    CardView card_contain;
    /**
     * Text shown as the user's prediction, both in this dialog and in the confirmation message.
     */
    String upText;
    /**
     * editGems is only displayed, in the gem counter and the confirmation, and is never sent.
     * isInEdit switches the edit panel, the button label and the confirmation text.
     */
    public int editGems;
    public boolean isInEdit;

    /**
     * Only stores its arguments, because the views don't exist yet and all view work waits for
     * onCreate. d becomes the date, h the hour, txt the displayed prediction text, and inEdit and
     * numGem the edit flag and gem count.
     */
    public PredictHourlyDialog(Activity a, String v, String sym, String d, String h, String txt,
                               boolean inEdit, int numGem) {
        super(a);
        this.c = a;
        value = v;
        symbol = sym;
        date = d;
        hour = h;
        upText = txt;
        isInEdit = inEdit;
        editGems = numGem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android only accepts window features requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Persian ("fa") gets its own layout and every other language uses the English one. Both
        // layouts must define every id looked up below, because the lookups are shared.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.dialog_predict_hourly);
        } else {
            setContentView(R.layout.dialog_predict_hourly_en);
        }
        ok = (Button) findViewById(R.id.ok);
        seekbar = (BubbleSeekBar) findViewById(R.id.seekbar);
        winCoinText = (TextView) findViewById(R.id.winCoinText);
        winText = (TextView) findViewById(R.id.winText);
        amountText = (TextView) findViewById(R.id.amountText);
        myPredict = (TextView) findViewById(R.id.myPredict);
        descText = (TextView) findViewById(R.id.text);
        card_contain = (CardView) findViewById(R.id.card_contain);
        top_layout = (LinearLayout) findViewById(R.id.top_layout);
        gemCount = (TextView) findViewById(R.id.gemCount);
        inEdit = (LinearLayout) findViewById(R.id.inEdit);
        editText = (TextView) findViewById(R.id.editText);

        // The description text comes from preferences rather than from the layout.
        descText.setText(AppController.getInstance().getPrefManger().getHourVoteDesc());

        // In edit mode the gem panel is shown with the gem count and the button reads as saving
        // changes. Otherwise the panel is GONE, so it takes no space.
        if (isInEdit) {
            inEdit.setVisibility(View.VISIBLE);
            gemCount.setText("" + editGems);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                ok.setText(Lang.t("ثبت تغییرات", "Save changes"));
            } else {
                ok.setText("Submit");
            }
        } else {
            inEdit.setVisibility(View.GONE);
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                ok.setText(Lang.t("ثبت پیش بینی", "Submit prediction"));
            } else {
                ok.setText("Submit");
            }
        }


        // The dark and light branches give the seek bar the same range and behavior and differ
        // only in colors. A change to min, max or sections has to be made in both builders.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_contain.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            descText.setTextColor(c.getResources().getColor(R.color.white));
            winText.setTextColor(c.getResources().getColor(R.color.white));
            editText.setTextColor(c.getResources().getColor(R.color.white));
            gemCount.setTextColor(c.getResources().getColor(R.color.white));
            amountText.setTextColor(c.getResources().getColor(R.color.whiteee));
            // The range is the stored hourly minimum and maximum coins, and seekStepSection makes
            // the thumb snap to section marks. So with min 100, max 500 and 4 sections the stake
            // can be 100, 200, 300, 400 or 500.
            seekbar.getConfigBuilder()
                    .min(AppController.getInstance().getPrefManger().getHourlyMinCoin())
                    .max(AppController.getInstance().getPrefManger().getHourlyMaxCoin())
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
            amountText.setTextColor(c.getResources().getColor(R.color.grayText));
            winText.setTextColor(c.getResources().getColor(R.color.grayText3));
            editText.setTextColor(c.getResources().getColor(R.color.grayText));
            seekbar.getConfigBuilder()
                    .min(AppController.getInstance().getPrefManger().getHourlyMinCoin())
                    .max(AppController.getInstance().getPrefManger().getHourlyMaxCoin())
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


        // Initial payout for the minimum stake is the stake plus stake × win percent / 100. With a
        // minimum of 100 and 30 percent this is 100 × 30 / 100 + 100 = 130.
        winCoin = (AppController.getInstance().getPrefManger().getHourlyMinCoin() *
                AppController.getInstance().getPrefManger().getHourlyWinPercent() / 100 + AppController.getInstance().getPrefManger().getHourlyMinCoin());

        // The stake starts at the minimum, so a submission made without touching the bar sends the
        // same amount the initial payout was computed from.
        setCoin = AppController.getInstance().getPrefManger().getHourlyMinCoin();
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            winCoinText.setText(winCoin + Lang.t(" کوین", " coins"));
        } else {
            winCoinText.setText(winCoin + " Coins");
        }

        myPredict.setText(upText);

        // Only onProgressChanged does any work. The other two callbacks are required by the
        // interface and are left empty.
        seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                Log.d("proggr", "" + i + " -- " + v);
                // Same formula as the initial payout, in integer math, so the percent share is
                // truncated. A stake of 15 at 30 percent gives 450 / 100 = 4, so the payout is 19
                // coins.
                winCoin = (i * AppController.getInstance().getPrefManger().getHourlyWinPercent() / 100 + i);
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    winCoinText.setText(winCoin + Lang.t(" کوین", " coins"));
                } else {
                    winCoinText.setText(winCoin + " Coins");
                }
                // Remembered for the confirmation message and for the request parameters built
                // when the request is sent.
                setCoin = i;
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });

        // Nothing is sent here. The button only opens the confirmation, which shows whatever stake
        // setCoin holds at click time.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    // The messages are HTML joined with <br> because showDialog renders them
                    // through Html.fromHtml. The gem line is added only in edit mode.
                    if (isInEdit) {
                        showDialog(Lang.t("پیش بینی شما: ", "Your prediction: ") + upText +
                                "<br>" + Lang.t("تعداد کوین های گذاشته شده: ", "Coins staked: ") + setCoin + "<br>" + Lang.t("مقدار جم مورد نیاز برای ثبت: ", "Gems needed to submit: ") + editGems + "<br> <br>" +
                                Lang.t(" آیا مایل به پیش بینی با این مقادیر هستید؟", " Submit a prediction with these values?"));
                    } else {
                        showDialog(Lang.t("پیش بینی شما: ", "Your prediction: ") + upText +
                                "<br>" + Lang.t("تعداد کوین های گذاشته شده: ", "Coins staked: ") + setCoin + "<br> <br>" +
                                Lang.t(" آیا مایل به پیش بینی با این مقادیر هستید؟", " Submit a prediction with these values?"));
                    }
                } else {
                    if (isInEdit) {
                        showDialog("Your predict " + upText +
                                "<br>Booked coins: " + setCoin + "<br>Gems needed: " + editGems + "<br> <br>Are you sure to predict?");
                    } else {
                        showDialog("Your predict " + upText +
                                "<br>Booked coins: " + setCoin + "<br> <br> Are you sure to predict?");
                    }

                }
            }
        });

    }

    /**
     * Confirmation popup whose Yes button posts the prediction. Cancel has a null listener, so it
     * only closes the popup. The popup is shown before its views are looked up, because an
     * AlertDialog builds its message and button views only when it is shown.
     */
    public void showDialog(String text) {
        AlertDialog dialog;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(text))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Every confirmation sends to the same hourly-vote endpoint under the
                            // server base URL.
                            sendPredict(ServerUrls.URL + "users/hourly-vote/");
                        }
                    })
                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton(R.string.cancell, null)

                    .show();
        } else {
            dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(text))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendPredict(ServerUrls.URL + "users/hourly-vote/");
                        }
                    })

                    // A null listener allows the button to dismiss the dialog and take no further action.
                    .setNegativeButton("Cancel", null)

                    .show();
        }

        // android.R.id.button1 and button2 are the positive and negative buttons of the built-in
        // alert layout. The font is loaded from assets on each call and is applied only to the
        // message text.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button pbutton = (Button) dialog.findViewById(android.R.id.button1);
        Button nbutton = (Button) dialog.findViewById(android.R.id.button2);
        pbutton.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        nbutton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        pbutton.setTextSize(20);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        textView.setTypeface(typeface);
    }

    /**
     * Result popup after a successful submission. Both the OK button and cancelling (back or
     * touching outside) finish the host activity and start it again with its own intent, so the
     * screen reloads either way.
     */
    public void showDialog2(String text) {

        AlertDialog dialog;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(text))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            c.finish();
                            c.startActivity(c.getIntent());
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            c.finish();
                            c.startActivity(c.getIntent());
                        }
                    })
                    .show();
        } else {
            dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(text))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            c.finish();
                            c.startActivity(c.getIntent());
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            c.finish();
                            c.startActivity(c.getIntent());
                        }
                    })
                    .show();

        }

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        Button pbutton = (Button) dialog.findViewById(android.R.id.button1);
        Button nbutton = (Button) dialog.findViewById(android.R.id.button2);
        pbutton.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        nbutton.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        pbutton.setTextSize(19);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf");
        textView.setTypeface(typeface);

    }

    /**
     * Shows a progress dialog, then queues a form POST on the app-wide Volley queue. The reply
     * arrives later in the listeners below, and each of them dismisses the progress dialog. The
     * parameters and headers are read from fields and preferences when Volley builds the request,
     * not when this method runs.
     */
    public void sendPredict(String URL) {
        // A new progress dialog is created for each call, so the field always points at the one
        // for the latest request.
        customProgressDialog = new CustomProgressDialog(c);
        customProgressDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see pred", response.toString());
                try {
                    // Dismissed before parsing, so the spinner closes even when the reply is not
                    // valid JSON and the catch below runs.
                    customProgressDialog.dismiss();
                    JSONObject obj = new JSONObject(response.toString());
                    // The status is compared as a string, and getString also accepts a numeric
                    // status. A "400" reply shows the server's status_text, falling back to the
                    // generic error string when it is missing. Any status other than 400 or 200
                    // produces no message.
                    if (obj.getString("status").compareTo("400") == 0) {
                        Toasty.warning(c, obj.optString("status_text", c.getString(R.string.errorec)) + " ", Toast.LENGTH_LONG).show();
                    } else if (obj.getString("status").compareTo("200") == 0) {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            showDialog2(Lang.t("پیش بینی شما با موفقیت ثبت شد." +
                                    "بعد از پایان مسابقه نتیجه در قسمت گزارش ها قرار می گیرد.",
                                    "Your prediction is submitted. The result appears under Reports once the contest ends."));
                        } else {
                            showDialog2("Your prediction was successfully recorded. After the match, the result will be in the reports section.");
                        }

                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the user sees nothing beyond the
                    // spinner closing.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                customProgressDialog.dismiss();
                // Only a ServerError that carries a response is reported to the user. Timeouts,
                // connection failures and other errors only close the spinner.
                NetworkResponse networkResponse = error.networkResponse;

                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The body is decoded with the charset from the response headers, or UTF-8
                        // when the headers name none.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // Here the status is read as an int. Only 400 and 409 show the server's
                        // status_text, and other statuses in the body show nothing.
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            Toasty.warning(c, obj.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }

                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                        // Reached when the body isn't valid JSON or lacks status or status_text.
                        // It shows the generic error string instead.
                        Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();

                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                // "local" carries the app language code, for example "fa".
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // These become the form fields of the POST body.
                Map<String, String> params = new HashMap<String, String>();
                Log.d("sym choice", symbol + " - " + value + " - "
                        + setCoin + " - " + date + " - " + hour.split(":")[0]);
                params.put("symbol", symbol);
                params.put("choice", value);
                params.put("coin", setCoin + "");
                params.put("day", date);
                // Only the part before the first colon is sent, so "14:00" becomes "14". A value
                // without a colon is sent whole.
                params.put("hour", hour.split(":")[0] + "");

                // Passed through checkParams so that null fields are sent as empty strings.
                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Replaces each null value with an empty string in place and returns the same map. Setting the
     * value of a key that is already present doesn't change a HashMap's structure, so the running
     * iterator stays valid.
     */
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
}
