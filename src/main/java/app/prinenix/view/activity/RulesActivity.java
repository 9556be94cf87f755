/*
 * Displays the terms and conditions screen. onCreate binds the toolbar and views and applies dark-
 * or light-mode colours, then getData fetches the rules text with a Volley GET. The text is
 * rendered as HTML with inline images into the content TextView, and tapping an image opens
 * CompleteImage with that image's URL. Each request carries a bearer token chosen by login state
 * plus the app language, and a toast replaces the request when no connection is detected. The
 * response callbacks write to views bound in onCreate, so getData must run after they are set.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.OnlineImageGetter;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Friend;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RulesActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    TextView toolbarTitle;
    ImageView toolbarBack;
    private LinearLayout contentLayout;
    private LottieAnimationView progressBar;

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    Typeface type, fatype;
    Resources res;
    Configuration newConfig;
    Locale locale;

    RecyclerView recyclerView;


    TextView coinsNumber;
    RelativeLayout inviteFriends, main_container;
    private TextView title, content;
    TextView coinText, inviteText;

    private JSONObject obj;
    private JSONArray response;
    private JSONArray detail;




    private ArrayList<Friend> friendList;

    ProgressBar progressBar2;
    public static Fragment fragment;

    @Override
    protected void onStart() {
        super.onStart();


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();


        // createFromAsset throws if the font file is missing from assets, which would stop
        // onCreate at this point.
        type = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/raleway.ttf");
        fatype = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/isans.ttf");
        Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/DINMedium.ttf");

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarBack = (ImageView) mToolbar.findViewById(R.id.toolbar_back);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        main_container = (RelativeLayout) findViewById(R.id.main_container);


        // Same language test as elsewhere: only an exact "fa" uses Lang.t, and anything else gets
        // the fixed English title.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

            toolbarTitle.setText(Lang.t("قوانین و مقررات" , "Terms and conditions"));
        } else
            toolbarTitle.setText("Terms and Conditions");


        content = findViewById(R.id.content);

        progressBar = findViewById(R.id.progressBar);


       toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });





        // Dark mode pairs a dark container with white text and light mode pairs a light grey
        // container with dark text, so the rules text stays readable in both.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.colorPrimary));
            main_container.setBackgroundColor(getResources().getColor(R.color.darkestGray));
            content.setTextColor(getResources().getColor(R.color.white));

        }
        else {
            SystemBars.setNavigationBarColor(getWindow(),getResources().getColor(R.color.white));
            main_container.setBackgroundColor(getResources().getColor(R.color.lightestGray));
            content.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        // Called last because its callbacks write to content, progressBar and contentLayout, which
        // must already be bound and coloured.
        getData();


    }


    /**
     * Shows the spinner, then either queues an asynchronous request or, when offline, hides the
     * spinner and shows a toast. Either way it returns at once, and the UI is updated later from
     * the Volley callbacks.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);

        String viewurl = ServerUrls.URL + "rules/";
        Log.d("viewurl", viewurl);
        // Connectivity is checked again here instead of reusing the value taken in onCreate, so
        // each call acts on the current state.
        if (cd.isConnectingToInternet()) {


            // GET with a null body; Volley delivers both callbacks on the main thread by default,
            // which is why they can touch views directly.
            final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    viewurl, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.d("see response", " -- " + response.toString());

                    // The spinner is hidden and the content area shown before parsing, so if
                    // parsing fails the area is visible but the text view is not updated.
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    try {

                        if (response.toString().compareTo("0") == 0) {

                            return;
                        }
                        // Expects a body shaped like {"content": {"text": "<html>"}}; a missing
                        // key throws JSONException, which is caught below and only printed.
                        String  desc = response.getJSONObject("content").getString("text");

                        // The HTML string becomes a Spannable with image handling from
                        // OnlineImageGetter, which also receives the target TextView and this
                        // activity.
                        Spannable spannable = OnlineImageGetter.getSpannableHtmlWithImageGetter(content, desc, getApplicationContext(),RulesActivity.this);
                        // Image spans get a click callback that launches CompleteImage with the
                        // tapped image's URL under the "imgurl" extra.
                        OnlineImageGetter.setClickListenerOnHtmlImageGetter(spannable, new OnlineImageGetter.Callback() {
                            @Override
                            public void onImageClick(String imageUrl) {
                                Intent intent = new Intent(RulesActivity.this, CompleteImage.class);
                                intent.putExtra("imgurl", imageUrl);
                                startActivity(intent);


                            }
                        }, true);

                        content.setText(spannable);

                        // Without LinkMovementMethod, clickable spans such as the image callbacks
                        // and HTML links would not receive taps.
                        content.setMovementMethod(LinkMovementMethod.getInstance());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the spinner is hidden; the user sees no message.
                    VolleyLog.d("see response", "Error: " + error.getMessage());
                    progressBar.setVisibility(View.GONE);


                }
            }) {

                // Headers are built for each request: a logged-in user sends their user token,
                // anyone else sends the stored general token, and "local" carries the app
                // language, for example "fa".
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    if (AppController.getInstance().getPrefManger().getLogin()) {

                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                    } else
                        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());

                    headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                    return headers;
                }

            };
            // Queued on the app-wide request queue held by AppController, so the request runs
            // asynchronously after getData returns.
            AppController.getInstance().addToRequestQueue(jsonObjReq);


        } else {
            progressBar.setVisibility(View.GONE);

            // The toast text comes from Lang.t, given Persian and English variants of the offline
            // message.
            Toast.makeText(RulesActivity.this, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();

            return;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Same LocaleHelper wrapping as the ranking screen, so this activity resolves its
        // resources through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }


}
