/*
 * Shows a dialog describing one gem-priced item and, if the item is not yet active, lets the user
 * spend gems to activate it on the server. The constructor arguments fill fields that onCreate
 * reads to choose between an "already active" message and the item description, and to set the
 * remaining-days line, the image and the light or dark colors. Pressing submit opens a
 * confirmation built by showDialog, and confirming it maps the type to an endpoint and calls
 * submitAction, which posts the item id with the user's token. A status 200 reply leads to
 * showDialog2, which restarts the host activity, while server errors with status 400 or 409 show
 * the server's text as a warning toast.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PowerUpDialog extends Dialog {
    public Dialog d;
    /**
     * Host activity, used to load the image, read color resources, show toasts and restart the
     * screen after a successful activation.
     */
    public Activity c;
    Button yes, submit;
    ImageView image;
    /**
     * The id is sent as the gemId parameter, and the type selects both the "already active"
     * message and the activation endpoint; the type must not be null, since it is compared with
     * compareTo.
     */
    String imageUrl, id, type;
    String description;
    /**
     * Defaults to an empty string, so dialogs built with the eight-argument constructor hide the
     * remaining-days line in onCreate.
     */
    String gems, timeLeft = "";
    CardView card_dark;
    String titleText;
    /**
     * True when the item is already active: the submit button is then hidden and a fixed message
     * replaces the description.
     */
    boolean used;
    private TextView title;
    RelativeLayout top_layout;
    TextView timeLeftText;
    /**
     * Created fresh for each submitAction call and dismissed in both the success and error
     * listeners, so the spinner closes whatever the outcome.
     */
    private CustomProgressDialog customProgressDialog;
    private boolean darkMode;
    private TextView maxprice;
    Spinner spinner;
    private ArrayList<String> spinnerArray;

    /**
     * Builds a dialog with no remaining-time text; the timeLeft field keeps its empty default.
     */
    public PowerUpDialog(Activity a, String titleText, String description, String imageUrl, String id, String type, String gems, boolean used) {
        super(a);
        this.c = a;
        this.titleText = titleText;
        this.description = description;
        this.imageUrl = imageUrl;
        this.id = id;
        this.type = type;
        this.gems = gems;
        this.used = used;
    }

    /**
     * Same as the other constructor, but also takes the remaining active time in days; passing
     * null would make the compareTo in onCreate throw, so use an empty string to hide the line.
     */
    public PowerUpDialog(Activity a, String titleText, String description, String imageUrl, String id, String type, String gems, boolean used, String timeLeft) {
        super(a);
        this.c = a;
        this.titleText = titleText;
        this.description = description;
        this.imageUrl = imageUrl;
        this.id = id;
        this.type = type;
        this.gems = gems;
        this.used = used;
        this.timeLeft = timeLeft;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_spinner);
        yes = (Button) findViewById(R.id.yes);
        submit = (Button) findViewById(R.id.submit);
        image = (ImageView) findViewById(R.id.image);
        title = (TextView) findViewById(R.id.title);
        timeLeftText = (TextView) findViewById(R.id.timeLeft);
        card_dark = findViewById(R.id.card_dark);
        top_layout = findViewById(R.id.top_layout);

        // For an active item, each known type gets its own message and any other type gets a
        // generic one; in every branch submit is hidden, so activation cannot be requested twice
        // from here.
        if (used) {
            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                if (type.compareTo("powerup-like") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText(Lang.t("شما یکی از آیتم های افزایش کوین لایک رو فعال کرده اید.", "You already have a like-coin booster active."));
                } else if (type.compareTo("weekly-votes-contest") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText(Lang.t("شما یکی از آیتم های کاهش تعداد پیش بینی ها رو فعال کرده اید.", "You already have a fewer-predictions item active."));
                } else if (type.compareTo("powerup-video") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText(Lang.t("شما یکی از آیتم های افزایش کوین ویدیو رو فعال کرده اید.", "You already have a video-coin booster active."));
                } else if (type.compareTo("powerup-referral") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText(Lang.t("شما یکی از آیتم های افزایش کوین دعوت دوست رو فعال کرده اید.", "You already have an invite-coin booster active."));
                } else if (type.compareTo("weekly-hourly-votes-contest") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText(Lang.t("شما یکی از آیتم های افزایش شانس پیش بینی رو فعال کرده اید.", "You already have a prediction-odds booster active."));
                } else {
                    submit.setVisibility(View.GONE);
                    title.setText(Lang.t("شما این آیتم رو فعال کرده اید.","You already have this item active."));
                }
            } else {

                if (type.compareTo("powerup-like") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText("You have enabled one of the items to increase news Likes.");
                } else if (type.compareTo("weekly-votes-contest") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText("You have enabled one of the items to reduce the number of predictions.");
                } else if (type.compareTo("powerup-video") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText("You have enabled one of the items to increase ad watch videos points.");
                } else if (type.compareTo("powerup-referral") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText("You have enabled one of the items to increase invite friends points.");
                } else if (type.compareTo("weekly-hourly-votes-contest") == 0) {
                    submit.setVisibility(View.GONE);
                    title.setText("You have enabled one of the items to increase prediction odds.");
                } else {
                    submit.setVisibility(View.GONE);
                    title.setText("You have enabled this item.");
                }
            }
        } else {
            // Not yet active, so the submit button is shown and the title area carries the item
            // description.
            submit.setVisibility(View.VISIBLE);
            title.setText(description);
        }
        if(AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0) {
            // An empty timeLeft hides the line; otherwise the number is wrapped with a prefix and
            // a day suffix, for example "3" becomes "Activation: 3 days" when English is selected.
            if (timeLeft.compareTo("") == 0) {
                timeLeftText.setVisibility(View.GONE);
            } else {
                timeLeftText.setVisibility(View.VISIBLE);
                timeLeftText.setText(Lang.t("زمان باقی مانده از فعال بودن این آیتم: ", "Time left on this item: ") + timeLeft + Lang.t(" روز", " days"));

            }
        }else {
            if (timeLeft.compareTo("") == 0) {
                timeLeftText.setVisibility(View.GONE);
            } else {
                timeLeftText.setVisibility(View.VISIBLE);
                timeLeftText.setText("Activation: " + timeLeft + " days");

            }
        }
        // Glide loads the item image asynchronously into the view, bound to the host activity's
        // lifecycle.
        Glide.with(c)
                .load(imageUrl)
                .into(image);
        // Submit does not call the server directly; it first asks for confirmation and puts the
        // gem cost into the question.
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                    showDialog(Lang.t("آیا مایل به فعال سازی این آیتم با مصرف ", "Activate this item for ") + gems + Lang.t(" جم هستید؟", " gems?"));

                } else {
                    showDialog("Do you want to activate this item with " + gems + " gem?");
                }
            }
        });

        // Colors come from the stored dark-mode preference, which is read once when the dialog is
        // created.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            title.setTextColor(c.getResources().getColor(R.color.white));
            timeLeftText.setTextColor(c.getResources().getColor(R.color.white));
        } else {
            card_dark.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            top_layout.setBackgroundColor(c.getResources().getColor(R.color.white));
            title.setTextColor(c.getResources().getColor(R.color.grayText));
            timeLeftText.setTextColor(c.getResources().getColor(R.color.grayText));

        }
        // The yes button only closes this dialog and sends no request.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerUpDialog.this.dismiss();
            }
        });
    }

    /**
     * The message goes through Html.fromHtml, so any markup in it is rendered rather than shown as
     * text. The "fa" and other branches differ only in button labels and in the trailing slash on
     * the weekly-hourly URL; a type not listed in the chain sends no request when confirmed.
     */
    public void showDialog(String message) {
        AlertDialog alertDialog;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Each type maps to one endpoint under ServerUrls.URL;
                            // "powerup-review" can be activated here even though onCreate has no
                            // dedicated message for it.
                            if (type.compareTo("powerup-like") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-like");
                            } else if (type.compareTo("powerup-video") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-video");
                            } else if (type.compareTo("powerup-review") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-review");
                            } else if (type.compareTo("weekly-votes-contest") == 0) {
                                submitAction(ServerUrls.URL + "gem/weekly-votes-contest");
                            } else if (type.compareTo("powerup-referral") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-referral");
                            } else if (type.compareTo("weekly-hourly-votes-contest") == 0) {
                                submitAction(ServerUrls.URL + "gem/weekly-hourly-votes-contest/");
                            }

                        }
                    })
                    .setNegativeButton(R.string.cancell, null).show();
        } else {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (type.compareTo("powerup-like") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-like");
                            } else if (type.compareTo("powerup-video") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-video");
                            } else if (type.compareTo("powerup-review") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-review");
                            } else if (type.compareTo("weekly-votes-contest") == 0) {
                                submitAction(ServerUrls.URL + "gem/weekly-votes-contest");
                            } else if (type.compareTo("powerup-referral") == 0) {
                                submitAction(ServerUrls.URL + "gem/power-up-referral");
                            } else if (type.compareTo("weekly-hourly-votes-contest") == 0) {
                                submitAction(ServerUrls.URL + "gem/weekly-hourly-votes-contest");
                            }

                        }
                    })
                    .setNegativeButton("Cancel", null).show();
        }
        // These lookups only work after show(), because the dialog's views are created then;
        // button1 is the positive button and button2 the negative one.
        TextView textView = alertDialog
                .findViewById(android.R.id.message);
        Button button1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button button2 = (Button) alertDialog.findViewById(android.R.id.button2);
        button1.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        button2.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        button1.setTextSize(20);
        // Loads the font from assets on every call and applies it only to the message text, not to
        // the buttons.
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf"));

    }


    /**
     * Sends a POST through the app's shared Volley queue and shows a progress dialog until either
     * listener runs; the response arrives on the main thread, so the listeners can update the UI
     * directly.
     */
    public void submitAction(String url) {
        customProgressDialog = new CustomProgressDialog(c);
        customProgressDialog.show();
        //connect to the server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see pred", response.toString());
                try {
                    // Dismissed before parsing, so a malformed body that throws JSONException
                    // still closes the progress spinner.
                    customProgressDialog.dismiss();
                    JSONObject responsec = new JSONObject(response);
                    // The status is read as a string: "400" and any status other than "200" leave
                    // the user with no message; only "200" leads to the success dialog.
                    if (responsec.getString("status").compareTo("400") != 0) {
                        if (responsec.getString("status").compareTo("200") == 0) {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                showDialog2(Lang.t("این آیتم با موفقیت برای شما فعال شد.", "The item is now active."));
                            } else {
                                showDialog2( "This item is activate successfully.");
                            }
                        }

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
                customProgressDialog.dismiss();
                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError with a response body is examined; timeouts and connection
                // failures just close the spinner and show nothing.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // The body is decoded with the charset from the response headers, falling
                        // back to UTF-8 when none is given.
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject data = new JSONObject(res);
                        Log.d("obbj", data.getString("status") + " --");
                        // Here the status is read as an int; only 400 and 409 show the server's
                        // status_text, and other codes are only logged.
                        if (data.getInt("status") == 400 || data.getInt("status") == 409) {
                            Toasty.warning(c, data.getString("status_text") + " ", Toast.LENGTH_LONG).show();
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toasty.warning(c, R.string.errorec, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from preferences each time the request builds its headers, so
                // it reflects the latest stored value.
                headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                // Sends the current app language under the header name "local" with every request.
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The item id is the only form parameter, and checkParams turns a null id into an
                // empty string.
                params.put("gemId", id);

                return checkParams(params);
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Replaces null values with empty strings so every form value is a real string. Putting a new
     * value for a key that already exists during entrySet iteration does not add or remove
     * entries, so a HashMap does not throw ConcurrentModificationException here.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        for (Map.Entry<String, String> pairs : map.entrySet()) {
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Shown only after a successful activation, and it has no negative button. Both OK and cancel
     * (back or touching outside) restart the host activity, so the screen reloads and shows the
     * item's new state.
     */
    public void showDialog2(String message) {
        AlertDialog alertDialog;
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            alertDialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle2)
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Calling finish and then starting the activity's own intent recreates
                            // the screen from scratch, not just refreshing this dialog.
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
                    .setMessage(Html.fromHtml(message))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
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

        TextView textView = alertDialog
                .findViewById(android.R.id.message);
        Button button1 = (Button) alertDialog.findViewById(android.R.id.button1);
        Button button2 = (Button) alertDialog.findViewById(android.R.id.button2);
        button1.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
        button2.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        // Same styling as in showDialog, but the positive button text is set to size 19 instead of
        // 20.
        button1.setTextSize(19);
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/isans.ttf"));

    }

}
