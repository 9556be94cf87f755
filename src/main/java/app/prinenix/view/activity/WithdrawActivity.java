/*
 * Shows the user's coin balance and past withdrawals, and checks whether two kinds of withdrawal
 * are currently allowed: a regular one and a trading-league one. onCreate fills the balance from
 * stored preferences and starts a chain of GET requests queued through AppController. The chain
 * runs history, then the regular eligibility check, then the league check, then the conditions
 * text, and each step is started from the previous step's response or error handler. Those
 * handlers set canWithdraw, canWithdrawLeague, tradeTitle and conditionText. The click listeners
 * read these fields to choose between a withdrawal dialog and a conditions dialog, and each field
 * keeps its initial false or empty value until its step answers.
 */
package app.prinenix.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SystemBars;
import app.prinenix.model.Content;
import app.prinenix.model.Withdraw;
import app.prinenix.view.adapter.MohlatAdapter;
import app.prinenix.view.adapter.WithdrawAdapter;
import app.prinenix.view.dialog.WithdrawDialog;
import app.prinenix.view.dialog.WithdrawTradeDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {

    public static Fragment fragment;
    ConnectionDetector cd;
    TextView coinIncome;
    LinearLayout conditions;
    private JSONArray detail;
    TextView dollarIncome;
    Typeface fatype;
    Locale locale;
    private Toolbar mToolbar;
    LinearLayout mohlatLayout;
    private ArrayList<Content> mohlatList;
    NestedScrollView nested;
    Configuration newConfig;
    LinearLayout nonet;
    TextView nonettext;
    TextView notReaching;
    /**
     * Reused as the cursor for the current entry while getWithdrawHistory walks both item arrays;
     * afterwards it only holds the last entry read.
     */
    private JSONObject obj;
    ProgressBar progressBar;
    ProgressBar progressBar2;
    RecyclerView recyclerView;
    RecyclerView recyclerWithdraws;
    Resources res;
    private ImageView toolbarBack;
    private TextView toolbarTitle;
    Typeface type;
    LinearLayout withdraw;
    LinearLayout withdrawLayout;
    LinearLayout withdrawTrade;
    Boolean isInternetPresent = Boolean.valueOf(false);
    /**
     * HTML text of the regular withdrawal conditions, filled by getConditions and rendered by
     * showDialog; it stays empty until that response arrives, so an early tap shows a dialog with
     * no message.
     */
    private String conditionText = "";
    /**
     * Set true only by a 200 status from users/withdraw, and set false by a 400 or 409 error body;
     * the withdraw button reads it to choose the withdrawal dialog over the conditions dialog.
     */
    boolean canWithdraw = false;
    /**
     * Same role for the trading-league button, driven by the trading-game/withdraw check instead.
     */
    boolean canWithdrawLeague = false;
    /**
     * Title of the first league withdrawal offer, passed to WithdrawTradeDialog; it stays empty if
     * the league response has no title.
     */
    String tradeTitle = "";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // compareTo returning 0 means the stored language equals "fa"; any other language code
        // selects the _en layout.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            setContentView(R.layout.activity_withdraw);
        } else {
            setContentView(R.layout.activity_withdraw_en);
        }
        this.cd = new ConnectionDetector(getApplicationContext());
        this.isInternetPresent = Boolean.valueOf(this.cd.isConnectingToInternet());
        getIntent().getExtras();
        Typeface isansBold = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbarTitle = (TextView) this.mToolbar.findViewById(R.id.toolbar_title);
        this.toolbarBack = (ImageView) this.mToolbar.findViewById(R.id.toolbar_back);
        Typeface Din = Typeface.createFromAsset(getAssets(), "fonts/DINBold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
        this.dollarIncome = (TextView) findViewById(R.id.dollarIncome);
        this.notReaching = (TextView) findViewById(R.id.notReaching);
        this.coinIncome = (TextView) findViewById(R.id.coinIncome);
        this.withdraw = (LinearLayout) findViewById(R.id.withdraw);
        this.withdrawLayout = (LinearLayout) findViewById(R.id.withdrawLayout);
        this.withdrawTrade = (LinearLayout) findViewById(R.id.withdrawTrade);
        this.nonet = (LinearLayout) findViewById(R.id.nonet);
        this.conditions = (LinearLayout) findViewById(R.id.conditions);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        this.progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        this.recyclerWithdraws = (RecyclerView) findViewById(R.id.recycler_withdraws);
        this.mohlatLayout = (LinearLayout) findViewById(R.id.mohlatLayout);
        this.nonettext = (TextView) findViewById(R.id.nonettext);
        this.nested = (NestedScrollView) findViewById(R.id.nested);
        this.dollarIncome.setTypeface(isansBold);
        this.toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.coinIncome.setTypeface(Din);
        // Din is applied after isansBold, so both balance labels end up in the DINBold font.
        this.dollarIncome.setTypeface(Din);
        // Starts the request chain. The eligibility, league and conditions requests are only
        // issued from this request's handlers, so nothing else loads if a successful history
        // response is not status 200 or fails to parse.
        getWithdrawHistory();
        // Both balances come from preferences as stored when the screen opens; none of the
        // requests in this screen update them.
        this.coinIncome.setText(AppController.getInstance().getPrefManger().getUserCoins() + Lang.t(" کوین", " coins"));
        this.dollarIncome.setText(Lang.t("معادل ", "≈ ") + AppController.getInstance().getPrefManger().getUserCoinsInUsd() + Lang.t(" دلار ", " USD "));
        // Shows whatever conditionText holds at the moment of the tap, which is empty if
        // getConditions has not answered yet.
        this.conditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(conditionText);
            }
        });
        // Dark mode switches the navigation bar, the empty-state text and the scroll background
        // together; the dialogs check the same preference again each time they are shown.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
            this.nonettext.setTextColor(getResources().getColor(R.color.white));
            this.nested.setBackgroundColor(getResources().getColor(R.color.darkestGray));
        } else {
            SystemBars.setNavigationBarColor(getWindow(), getResources().getColor(R.color.white));
            this.nonettext.setTextColor(getResources().getColor(R.color.grayText));
            this.nested.setBackgroundColor(getResources().getColor(R.color.white));
        }
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before users/withdraw has answered, or after it refused, canWithdraw is false,
                // so a tap shows a toast and the conditions dialog instead of the withdrawal form.
                if (canWithdraw) {
                    new WithdrawDialog(WithdrawActivity.this).show();
                    return;
                }
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    Toasty.info(WithdrawActivity.this, R.string.donthaveconditions).show();
                } else {
                    Toasty.info(WithdrawActivity.this, R.string.donthaveconditions).show();
                }
                showDialog(conditionText);
            }
        });
        this.withdrawTrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: if trading-game/withdraw returned 409, canWithdrawLeague stays false,
                // and the tap shows the league conditions kept in preferences rather than
                // conditionText.
                if (canWithdrawLeague) {
                    new WithdrawTradeDialog(WithdrawActivity.this, tradeTitle).show();
                    return;
                }
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    Toasty.info(WithdrawActivity.this, R.string.donthaveconditions).show();
                } else {
                    Toasty.info(WithdrawActivity.this, R.string.donthaveconditions).show();
                }
                showDialog2(AppController.getInstance().getPrefManger().getWithdrawLeagueCondition());
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the context LocaleHelper returns,
        // which is why the wrapping happens here, before onCreate inflates a layout.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    /**
     * Loads the conditions text and the list of withdrawal permissions; it is the last link of the
     * chain and starts no further request. It sends the user token when logged in and the general
     * token otherwise, while the other requests here always send the user token.
     */
    private void getConditions() {
        String url = ServerUrls.URL + "withdraw-conditions";
        Log.d("coinurl", url);
        final JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        // A missing content object or text field throws JSONException, which
                        // leaves conditionText empty and the permission list untouched.
                        JSONObject content = response.getJSONObject("content");
                        conditionText = content.getString("text");
                        // When the key is absent, mohlatLayout keeps whatever visibility
                        // canWthdrawEth gave it. When the key is present, the array's length
                        // decides. This request is only started after the users/withdraw response,
                        // so this decision comes after that method has already made the layout
                        // visible, and it wins.
                        if (content.has("withdrawsPermissions")) {
                            JSONArray withdrawsPermissions = content.getJSONArray("withdrawsPermissions");
                            if (withdrawsPermissions.length() > 0) {
                                // An empty permissions array hides the section.
                                mohlatLayout.setVisibility(View.VISIBLE);
                                mohlatList = new ArrayList<>();
                                // Each permission maps title to the item title and expiresAfter to
                                // its subtitle; a missing field throws and leaves the list
                                // unbound.
                                for (int i = 0; i < withdrawsPermissions.length(); i++) {
                                    JSONObject permission = withdrawsPermissions.getJSONObject(i);
                                    Content mohlatItem = new Content();
                                    mohlatItem.setTitle(permission.getString("title"));
                                    mohlatItem.setSubtitle(permission.getString("expiresAfter"));
                                    mohlatList.add(mohlatItem);
                                }
                                MohlatAdapter mAdapter = new MohlatAdapter(WithdrawActivity.this, mohlatList);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                // The adapter is built and bound afresh on each response rather
                                // than updated.
                                recyclerWithdraws.setLayoutManager(mLayoutManager);
                                recyclerWithdraws.setAdapter(mAdapter);
                                // Returning here skips the GONE below, so the section is hidden
                                // only when the array is empty.
                                return;
                            }
                            mohlatLayout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // The login flag picks which stored token is sent; the local header carries the
                // app language code.
                if (AppController.getInstance().getPrefManger().getLogin()) {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                } else {
                    params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Shows the regular conditions as HTML with two buttons: OK only dismisses, and the second
     * opens RankingActivity. Dark mode selects AppCompatAlertDialogStyle3 with white button text;
     * otherwise Style2 is used with primary colors. The message and buttons are looked up after
     * show(), because the dialog creates its views when shown; button1 and button2 are the
     * positive and negative buttons.
     */
    public void showDialog(String text) {
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle3).setTitle(getString(R.string.withdrawalcondition)).setMessage(Html.fromHtml(text)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton(Lang.t("مشاهده رتبه بندی", "View the leaderboard"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(WithdrawActivity.this, RankingActivity.class);
                    startActivity(intent);
                }
            }).show();
            TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
            Button pos = (Button) alertDialog.findViewById(android.R.id.button1);
            Button neg = (Button) alertDialog.findViewById(android.R.id.button2);
            pos.setTextColor(getResources().getColor(R.color.white));
            neg.setTextColor(getResources().getColor(R.color.white));
            pos.setTextSize(18.0f);
            neg.setTextSize(19.0f);
            // The message font is loaded from assets again on every call.
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans.ttf"));
            return;
        }
        AlertDialog alertDialog2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle2).setTitle(R.string.withdrawalcondition).setMessage(Html.fromHtml(text)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(Lang.t("مشاهده رتبه بندی", "View the leaderboard"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(WithdrawActivity.this, RankingActivity.class);
                startActivity(intent);
            }
        }).show();
        TextView tv2 = (TextView) alertDialog2.findViewById(android.R.id.message);
        Button pos2 = (Button) alertDialog2.findViewById(android.R.id.button1);
        Button neg2 = (Button) alertDialog2.findViewById(android.R.id.button2);
        pos2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        neg2.setTextColor(getResources().getColor(R.color.colorPrimary));
        pos2.setTextSize(18.0f);
        neg2.setTextSize(19.0f);
        tv2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans.ttf"));
    }

    /**
     * Same layout as showDialog but for the trading league. The title is fixed per language, and
     * the second button hands off to HomeNavigator with "league" instead of opening the ranking
     * screen. Its text comes from preferences, not from a request made in this screen.
     */
    public void showDialog2(String text) {
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle3).setTitle(Lang.t("شرایط برداشت ارز لیگ ترید", "Trading league withdrawal requirements")).setMessage(Html.fromHtml(text)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setNegativeButton(Lang.t("مشاهده لیگ ترید", "View the trading league"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HomeNavigator.open(WithdrawActivity.this, "league");
                }
            }).show();
            TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
            Button pos = (Button) alertDialog.findViewById(android.R.id.button1);
            Button neg = (Button) alertDialog.findViewById(android.R.id.button2);
            pos.setTextColor(getResources().getColor(R.color.white));
            neg.setTextColor(getResources().getColor(R.color.white));
            pos.setTextSize(18.0f);
            neg.setTextSize(19.0f);
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans.ttf"));
            return;
        }
        AlertDialog alertDialog2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle2).setTitle(Lang.t("شرایط برداشت ارز لیگ ترید", "Trading league withdrawal requirements")).setMessage(Html.fromHtml(text)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setNegativeButton(Lang.t("مشاهده لیگ ترید", "View the trading league"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeNavigator.open(WithdrawActivity.this, "league");
            }
        }).show();
        TextView tv2 = (TextView) alertDialog2.findViewById(android.R.id.message);
        Button pos2 = (Button) alertDialog2.findViewById(android.R.id.button1);
        Button neg2 = (Button) alertDialog2.findViewById(android.R.id.button2);
        pos2.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        neg2.setTextColor(getResources().getColor(R.color.colorPrimary));
        pos2.setTextSize(18.0f);
        neg2.setTextSize(19.0f);
        tv2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans.ttf"));
    }

    /**
     * Asks users/withdraw whether the regular withdrawal is allowed. A 200 status enables the
     * button and reveals the section. Any other status in a successful response shows notReaching
     * and ends the chain there, with no league check. On a network or server error, the league
     * check still runs.
     */
    private void canWthdrawEth() {
        String url = ServerUrls.URL + "users/withdraw";
        Log.d("rollurl", url);
        final JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                // progressBar2 is hidden by both this check and the league check, whichever
                // answers.
                progressBar2.setVisibility(View.GONE);
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        // Example: a body of {"status":200} hides notReaching, sets canWithdraw
                        // and shows the button at full opacity.
                        if (response.getInt("status") == 200) {
                            notReaching.setVisibility(View.GONE);
                            // The league request is only queued here, so the order of the field
                            // updates below does not affect it.
                            canWithdrawLeague();
                            canWithdraw = true;
                            withdrawLayout.setVisibility(View.VISIBLE);
                            withdraw.setAlpha(1.0f);
                            mohlatLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        // A status other than 200 in a success response lands here; the button's
                        // flag and opacity are left as they were.
                        notReaching.setVisibility(View.VISIBLE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar2.setVisibility(View.GONE);
                NetworkResponse response = error.networkResponse;
                // The league check is queued before the body is inspected, so it runs for every
                // error type, including timeouts that carry no response.
                canWithdrawLeague();
                // Only a ServerError with a body can carry a status. A 400 or 409 shows the
                // section dimmed to 0.7, so a tap still reaches the conditions dialog. Other
                // statuses, or an unparsable body, leave withdrawLayout as the layout defined it.
                if ((error instanceof ServerError) && response != null) {
                    try {
                        // The body is decoded with the charset from the response headers, falling
                        // back to utf-8.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            canWithdraw = false;
                            withdrawLayout.setVisibility(View.VISIBLE);
                            withdraw.setAlpha(0.7f);
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Always the user token, whatever the login state.
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Asks trading-game/withdraw whether the league prize can be withdrawn. It queues
     * getConditions after a 200 status and after any error. A 200 also stores the first offer's
     * title and raises the league button to full opacity.
     */
    private void canWithdrawLeague() {
        String url = ServerUrls.URL + "trading-game/withdraw";
        Log.d("rollurl", url);
        final JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                progressBar2.setVisibility(View.GONE);
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        if (response.getInt("status") == 200) {
                            // getConditions is queued before content is read, so the conditions
                            // still load even if content is missing and the lines below throw.
                            getConditions();
                            // content must be an array holding at least one object; an empty array
                            // throws JSONException before the flag is set, so the league button
                            // stays disabled.
                            if (response.getJSONArray("content").getJSONObject(0).has("title")) {
                                tradeTitle = response.getJSONArray("content").getJSONObject(0).getString("title");
                            }
                            canWithdrawLeague = true;
                            withdrawTrade.setAlpha(1.0f);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar2.setVisibility(View.GONE);
                NetworkResponse response = error.networkResponse;
                // As in canWthdrawEth, the next request goes out for every error, before the body
                // is examined.
                getConditions();
                if ((error instanceof ServerError) && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        // 400 or 409 dims the league button to 0.7; other codes leave its opacity
                        // unchanged.
                        if (obj.getInt("status") == 400 || obj.getInt("status") == 409) {
                            canWithdrawLeague = false;
                            withdrawTrade.setAlpha(0.7f);
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Loads the withdrawal history and merges two lists from content into one RecyclerView:
     * entries from content[1] first, then those from content[0]. It hides progressBar on either
     * outcome. After a 200 status, or after any error, it starts canWthdrawEth.
     */
    private void getWithdrawHistory() {
        // The versionCode query parameter is fixed in the URL text rather than read from the
        // build.
        String url = ServerUrls.URL + "users/withdraw-history?versionCode=61";
        Log.d("rollurl", url);
        final JsonObjectRequest strReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("see data", response.toString());
                // progressBar covers only the history list; progressBar2 is hidden later by the
                // eligibility and league checks.
                progressBar.setVisibility(View.GONE);
                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        if (response.getInt("status") == 200) {
                            ArrayList<Withdraw> history = new ArrayList<>();
                            // This inner catch swallows any failure in the content[1] list. A
                            // missing second element or a malformed entry only drops the entries
                            // not yet added, and the content[0] list still loads.
                            try {
                                JSONArray details = response.getJSONArray("content").getJSONObject(1).getJSONArray("items");
                                if (details.length() > 0) {
                                    nonet.setVisibility(View.GONE);
                                    for (int i = 0; i < details.length(); i++) {
                                        obj = details.getJSONObject(i);
                                        Withdraw item = new Withdraw();
                                        // Entries whose status is exactly "Waiting for Wallet" are
                                        // left out, and entries without a title get a fixed
                                        // prize-claim title.
                                        if (obj.getString("status").compareTo("Waiting for Wallet") != 0) {
                                            item.setId(obj.getString("withdrawId"));
                                            if (obj.has("title")) {
                                                item.setTitle(obj.getString("title"));
                                            } else {
                                                item.setTitle(Lang.t("دریافت جایزه از لیگ ترید", "Claim your trading league prize"));
                                            }
                                            if (obj.has("comment") && obj.getString("comment") != null) {
                                                item.setComment(obj.getString("comment"));
                                            }
                                            item.setStatus(obj.getString("status"));
                                            item.setDate(obj.getString("dateCreated"));
                                            history.add(item);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Unlike the first list, this one sits outside the inner catch. A
                            // missing content[0], or an entry lacking withdrawId, status, coins or
                            // createdAt, throws to the outer catch, which skips both binding the
                            // list and canWthdrawEth.
                            JSONArray details2 = response.getJSONArray("content").getJSONObject(0).getJSONArray("items");
                            if (details2.length() > 0) {
                                nonet.setVisibility(View.GONE);
                                for (int i = 0; i < details2.length(); i++) {
                                    obj = details2.getJSONObject(i);
                                    Withdraw item2 = new Withdraw();
                                    item2.setId(obj.getString("withdrawId"));
                                    // Only trx and eth entries get a wallet address, and both are
                                    // stored through setEthWalletAddress; other coin types keep
                                    // none.
                                    if (obj.has("coinType")) {
                                        if (obj.getString("coinType").compareTo("trx") == 0) {
                                            if (obj.has("walletAddress")) {
                                                item2.setEthWalletAddress(obj.getString("walletAddress"));
                                            }
                                        } else if (obj.getString("coinType").compareTo("eth") == 0 && obj.has("walletAddress")) {
                                            item2.setEthWalletAddress(obj.getString("walletAddress"));
                                        }
                                    }
                                    if (obj.has("title")) {
                                        item2.setTitle(obj.getString("title"));
                                    }
                                    if (obj.has("comment") && obj.getString("comment") != null) {
                                        item2.setComment(obj.getString("comment"));
                                    }
                                    item2.setStatus(obj.getString("status"));
                                    item2.setCoin(obj.getString("coins"));
                                    item2.setDate(obj.getString("createdAt"));
                                    history.add(item2);
                                }
                            }
                            // Example: content[1] holds one "Waiting for Wallet" entry and
                            // content[0] is empty. nonet was hidden when the first array proved
                            // non-empty, but history ends empty, so it is shown again here.
                            if (history.size() > 0) {
                                WithdrawAdapter mAdapter = new WithdrawAdapter(WithdrawActivity.this, history);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setAdapter(mAdapter);
                            } else {
                                nonet.setVisibility(View.VISIBLE);
                            }
                            // The eligibility check starts only after the list has been bound or
                            // the empty state shown.
                            canWthdrawEth();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: " + error.getMessage());
                progressBar.setVisibility(View.GONE);
                // A failed history request shows the empty-state view but still continues the
                // chain.
                nonet.setVisibility(View.VISIBLE);
                NetworkResponse response = error.networkResponse;
                canWthdrawEth();
                if ((error instanceof ServerError) && response != null) {
                    try {
                        // Decoded the same way as in canWthdrawEth, with the header charset or
                        // utf-8.
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.d("obbj", obj.getString("status") + " --");
                        if (obj.getInt("status") != 400) {
                            obj.getInt("status");
                        }
                        Log.d("errorre", res.toString() + " -");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                params.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
