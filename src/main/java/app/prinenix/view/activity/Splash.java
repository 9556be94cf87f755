/*
 * Runs the app's launch sequence: it gets an app access token by POSTing client credentials and
 * device details, downloads the server's initial-data configuration and copies each key it
 * recognises into the preference store, then settles the UI language and opens IntroActivity or
 * MainActivity. Volley callbacks chain the steps: getToken leads to getInitial, and a 401 or 403
 * status there leads to getRefreshToken when logged in or back to getToken otherwise. Repeated
 * failures switch to a backup base URL saved from an earlier response. Retry counters, backup
 * flags and notGo are instance fields shared by these callbacks, so their values carry across
 * attempts within one activity instance. Three inner dialogs cover no connection, maintenance and
 * language choice.
 */
package app.prinenix.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AdsConfig;
import app.prinenix.helper.AppUpdate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.NotificationRouter;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.WelcomeAnnouncement;
import app.prinenix.model.Crypto;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.onesignal.OneSignal;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each path that opens IntroActivity or MainActivity calls finish() right after startActivity, and
 * the back key in each of the no-connection and maintenance dialogs finishes it too. The splash is
 * therefore never left under the next screen.
 */
public class Splash extends Activity {

    /**
     * Read once in onCreate. When false, the initial-data success handler hands off to getIpFrom
     * to choose a language, and getIpFrom or ChooseLangDialog then calls storeFirstLangTime. When
     * true, the stored language is applied directly and navigation follows.
     */
    boolean firstLangTime;
    /**
     * These three fields are scratch objects shared by every language switch in the activity and
     * its dialogs. Each switch copies the current resource configuration, sets the locale and
     * layout direction on the copy, and writes it back with updateConfiguration.
     */
    Locale locale;
    Configuration newConfig;
    Resources res;

    /**
     * Used both in onCreate and in NonetDialog's retry button, so a retry re-checks connectivity
     * with the same detector before any request is queued again.
     */
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * Sent as app_version in the token requests and as the versionCode query of both initial-data
     * URLs.
     */
    int versionCode;
    private String version;
    /**
     * Snapshot of the login flag taken in onCreate. The status and error branches below use this
     * snapshot, while the request headers call getLogin() again at send time. A logout made
     * mid-sequence (refresh failure, ban) therefore changes the Authorization header but not which
     * branch these handlers take.
     */
    private boolean isLogin;

    private boolean isShop = false;

    String imei = "";
    String androidId = "";

    String limiturl;
    ImageView icon;

    File zipfile;
    private ProgressDialog pDialog;
    private ProgressDialog mProgressDialog;

    public ProgressDialog dialog;

    String mLine;

    /**
     * Static holder for the Crypto passed in the launching intent's item extra. onCreate writes it
     * only when that extra is present, so a launch without the extra keeps whatever an earlier
     * launch stored here.
     */
    public static Crypto cryptoPortfo;
    private String regId;
    private String onesignalId;
    /**
     * Holds the numeric status of the last initial-data response. It is assigned before the status
     * branch, so it holds whatever value the server sent, not only 200, 401 or 403.
     */
    int status = 0;
    /**
     * Failed refresh-token requests. The error handler retries while the count is 0..3 and logs
     * out on the next failure if the server answered it, so five requests fail before the session
     * is cleared. The count is reset to 0 at that point.
     */
    private int refreshTime = 0;
    /**
     * Counts consecutive initial-data failures while logged in. Both getInitial's and
     * getBackupInitial's error handlers increment and reset this one counter, so failures on
     * either host add to the same count.
     */
    private int getInitCount = 0;
    /**
     * Failed app-token requests on the primary host. Nothing in this class resets it. Once it
     * passes 4, every later getToken error, including one after a NonetDialog retry, goes straight
     * to the backup-or-dialog branch.
     */
    private int getTokenNum = 0;
    /**
     * Failed app-token requests on the backup host. Errors 1 to 4 resend at once, and the fifth
     * shows the server-problem dialog. Like getTokenNum, it is never reset here.
     */
    private int getbackupTokenNum = 0;
    /**
     * Set when getInitial's error handler hands off to getBackupInitial, and never cleared in this
     * class. After that, getInitial's exhausted-retry branch goes to getRefreshToken instead of
     * trying the backup host a second time.
     */
    private boolean usingBackupUrl = false;
    /**
     * Set right after the single getBackupToken hand-off, so a later exhausted getToken failure
     * shows the dialog instead of starting the backup chain again.
     */
    private boolean tokenBackup = false;
    /**
     * Set when initial-data reports underConstruction "1". While true, getInitial's direct
     * navigation and its whole error branch are skipped, leaving the maintenance dialog as the way
     * out.
     */
    private boolean notGo = false;
    ProgressBar progressBar;

    public static final int PERMISSIONS_REQUEST_ACCESS_WRITE = 3;

    public static int screenWidth;
    public static int screenHeight;
    boolean firstTime;
    String url;
    private boolean mLocationPermissionGranted;

    /**
     * Shows the version label. onCreate fills it from the package's versionName.
     */
    TextView versionName;

    /**
     * Records deep-link extras and device identifiers, reads the build version and the three
     * stored flags that steer the sequence, then either starts the network chain or shows the
     * no-connection dialog. The flags are copied into fields before any request is queued because
     * every callback below reads those fields rather than the preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        cd = new ConnectionDetector(Splash.this);

        versionName = (TextView) findViewById(R.id.version);
        icon = (ImageView)findViewById(R.id.icon);

        // A launch carrying an id extra (for example from a notification) stores that id through
        // setGoToSingleCrypto before the sequence starts. The stored value is still there when the
        // next screen opens.
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            AppController.getInstance().getPrefManger().setGoToSingleCrypto(id);
            Log.e("iddd", id + " -");
        }
        // A widget's or notification's click_type/click_id, kept for MainActivity's applyPending.
        NotificationRouter.captureFromIntent(getIntent());

        // size defaults to 0 when the extra is missing. It is stored only together with a non-null
        // item, so a size sent without an item is ignored.
        int size = getIntent().getIntExtra("size" , 0 );
        Crypto item = (Crypto) getIntent().getSerializableExtra("item");
        if (item != null) {
            cryptoPortfo = item;
            AppController.getInstance().getPrefManger().setGoToSinglePortfo(size);
            Log.e("size", size + " -");
        }


        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Either lookup can throw, for example a SecurityException when the phone-state permission
        // is not granted. The empty catch keeps whatever was assigned before the throw, so
        // androidId can be filled while imei keeps its initial empty string.
        try {
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        }catch (Exception e){}


        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionName feeds the label, and versionCode feeds app_version and the initial-data
        // query string in every request below.
        version = pInfo.versionName;
        versionCode = pInfo.versionCode;

        // The bold font is loaded from assets and applied only to the version label.
        final Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf");
        versionName.setText(getString(R.string.version) + version);
        versionName.setTypeface(tf);

        // getNewFirst picks both the first request (a token when false, initial-data directly when
        // true) and the final screen (IntroActivity when false, MainActivity when true).
        // getFirstLang decides whether a language still has to be chosen.
        firstTime = AppController.getInstance().getPrefManger().getNewFirst();
        firstLangTime = AppController.getInstance().getPrefManger().getFirstLang();
        isLogin = AppController.getInstance().getPrefManger().getLogin();

        // Overwrites the text set a few lines above, this time with a space between the label and
        // the version. The typeface applied earlier stays in place.
        versionName.setText(getString(R.string.version) + " " + version);

        // With no connection, no request is queued at all, and the dialog's retry button repeats
        // this same branch choice once a connection exists.
        if (cd.isConnectingToInternet()) {
            if (!firstTime) {
                getToken();
            } else {
                getInitial();

            }

        } else {
            // No message is passed, so the dialog shows its built-in no-connection text in the
            // stored language. Touches outside do not close it, while back finishes the activity.
            NonetDialog cdd = new NonetDialog(Splash.this);
            cdd.show();
            cdd.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Requests an app-level token with the client_credentials grant. On success it stores
     * access_token and device_code, then calls getInitial. Errors retry on the same host up to
     * four times, then either switch once to the backup host's token endpoint or show a
     * server-problem dialog.
     */
    public void getToken() {
        Log.d("getting", "token");
        // ServerUrls.URL is static and is replaced by apiUrl after a successful initial-data
        // response. A getToken issued later in the same process, for example after a 401,
        // therefore posts to that apiUrl host.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", "response received");
                // A body of exactly "0" is skipped entirely: nothing is stored and no next step is
                // queued.
                if (response.toString().compareTo("0") != 0) {
                    try {

                        // A body without access_token or device_info.device_code throws into the
                        // catch below, which only logs, so no further request follows. The token
                        // is stored before the device code, so the token can be saved even when
                        // the device code is missing.
                        JSONObject object = new JSONObject(response);
                        AppController.getInstance().getPrefManger().setToken(object.getString("access_token"));
                        Log.d("ressponse", "token received --");
                        AppController.getInstance().getPrefManger().setDeviceCode(object.
                                getJSONObject("device_info").getString("device_code"));

                        // The stored token is the one getInitial's headers send when the user is
                        // not logged in.
                        getInitial();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("gettoken", "Error: " + error.getMessage());
                // Worked count: errors 1 to 4 raise getTokenNum to 4 and resend at once. The fifth
                // error sees 5 > 4 and leaves the retry loop. Since the counter is never reset,
                // every later error in this activity also lands in that branch.
                getTokenNum ++;
                if (getTokenNum > 4){
                    // An empty backup URL means no initial-data response has supplied backupApiUrl
                    // yet, which is the case before the first successful one. In that case only
                    // the dialog is left.
                    if (AppController.getInstance().getPrefManger().getBackupApiUrl().compareTo("") != 0)
                    {
                        if (!tokenBackup)
                        {
                            // The backup chain runs only once per activity. On success it
                            // continues with getBackupInitial instead of getInitial.
                            getBackupToken();
                            tokenBackup = true;
                        }
                        else
                        {
                            // Once the backup has been tried, the error text is chosen from the
                            // stored app language: the fa text or the English one. Only this
                            // branch wraps the dialog in a try.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                                try {
                                    NonetDialog cdd = new NonetDialog(Splash.this, "مشکلی در ارتباط با سرور پیش اومده. لطفا دقایقی بعد دوباره تلاش کنید. با تشکر");
                                    cdd.show();
                                } catch (Exception e) {}
                            } else {
                                NonetDialog cdd = new NonetDialog(Splash.this, "There is a problem with the server. Please try again in a few minutes.");
                                cdd.show();
                            }
                        }
                    }
                    else
                    {
                        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                            NonetDialog cdd = new NonetDialog(Splash.this, "مشکلی در ارتباط با سرور پیش اومده. لطفا دقایقی بعد دوباره تلاش کنید. با تشکر");
                            cdd.show();
                        } else {
                            NonetDialog cdd = new NonetDialog(Splash.this, "There is a problem with the server. Please try again in a few minutes.");
                            cdd.show();
                        }
                    }

                }else
                {
                    // The resend is immediate, with no delay of its own. Any wait comes only from
                    // the retry policy of the request queue.
                    getToken();
                }

                // This decode runs after the retry decision and only logs the server's JSON error
                // body. A body that is not JSON, or is in an unknown charset, just prints a stack
                // trace.
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        JSONObject obj = new JSONObject(res);
                        Log.d("errorre", obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
            }
        }) {

            // Volley asks for these form fields when it builds the request body, so stored values
            // such as the device code are read at send time, not when the request object is
            // created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "client_credentials");
                // Worked example: manufacturer "maker" with model "M1" gives "Maker M1". See
                // getDeviceName.
                params.put("phone_model", getDeviceName());
                params.put("app_version", Integer.toString(versionCode));
                // Concatenating with "" turns a null id into the text "null". These two entries
                // therefore never reach checkParams as null, unlike values taken straight from the
                // preferences.
                params.put("android_id",  androidId + "");
                params.put("imei_code", imei + "");
                params.put("najva_id", "");
                // A device_code is sent only after an earlier token response has stored one. The
                // first request ever sent goes without it, and the server's reply provides the
                // code.
                if (AppController.getInstance().getPrefManger().getDeviceCode().compareTo("") != 0) {
                    params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                }

                // checkParams swaps null values for empty strings before they reach Volley's form
                // encoder.
                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Same token request as getToken, but sent to the stored backup base URL. On success it moves
     * on to getBackupInitial so the whole sequence stays on the backup host.
     */
    public void getBackupToken() {
        Log.d("getting", "bachup token");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppController.getInstance().getPrefManger().getBackupApiUrl() + "oauth/token", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see backup", "response received");
                if (response.toString().compareTo("0") != 0) {
                    try {

                        JSONObject object = new JSONObject(response);
                        AppController.getInstance().getPrefManger().setToken(object.getString("access_token"));
                        Log.d("ressponse", "token received --");
                        AppController.getInstance().getPrefManger().setDeviceCode(object.
                                getJSONObject("device_info").getString("device_code"));

                        // From here the backup initial-data request follows, and its own success
                        // handler replaces ServerUrls.URL with backupApiUrl.
                        getBackupInitial();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("backuptoken", "Error: " + error.getMessage());
                // Worked count: errors 1 to 4 resend to the backup host, and the fifth shows the
                // server-problem dialog. There is no further fallback after that.
                getbackupTokenNum ++;
                if (getbackupTokenNum > 4){

                    if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                        NonetDialog cdd = new NonetDialog(Splash.this, "مشکلی در ارتباط با سرور پیش اومده. لطفا دقایقی بعد دوباره تلاش کنید. با تشکر");
                        cdd.show();
                    } else {
                        NonetDialog cdd = new NonetDialog(Splash.this, "There is a problem with the server. Please try again in a few minutes.");
                        cdd.show();
                    }

                }else
                {
                    getBackupToken();
                }

                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        JSONObject obj = new JSONObject(res);
                        Log.d("errorre", obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "client_credentials");
                params.put("phone_model", getDeviceName());
                params.put("app_version", Integer.toString(versionCode));
                params.put("android_id",  androidId + "");
                params.put("imei_code", imei + "");
                params.put("najva_id", "");
                if (AppController.getInstance().getPrefManger().getDeviceCode().compareTo("") != 0) {
                    params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                }

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Trades the stored refresh token for a new user token. The JSON statusCode inside the body,
     * not the HTTP status, decides the outcome: 401 or 403 clears the session and falls back to an
     * app token, and 200 stores both new tokens and opens MainActivity.
     */
    public void getRefreshToken() {
        Log.d("getting", "refresh token");
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see 2", "response received");
                // As with getToken, a body of exactly "0" starts nothing, and a body without
                // statusCode ends in the catch.
                if (response.toString().compareTo("0") != 0) {
                    try {

                        JSONObject object = new JSONObject(response);
                        if (object.getString("statusCode").compareTo("403") == 0 ||
                                object.getString("statusCode").compareTo("401") == 0)
                        {
                            // The clearing and the fallback to getToken happen only for accounts
                            // not marked as Google logins. For a Google login a 401 or 403 body
                            // ends the chain here, with nothing queued and no screen opened.
                            if (!AppController.getInstance().getPrefManger().getGoogleLogin())
                            {
                                AppController.getInstance().getPrefManger().setLogout();
                                AppController.getInstance().getPrefManger().setUserId("");
                                AppController.getInstance().getPrefManger().setName("");
                                AppController.getInstance().getPrefManger().setUserToken("");
                                AppController.getInstance().getPrefManger().setMobile("");
                                AppController.getInstance().getPrefManger().setEmail("");
                                AppController.getInstance().getPrefManger().setLat("");
                                AppController.getInstance().getPrefManger().setLng("");

                                // After the session is cleared, an app token is fetched, and its
                                // success path reruns getInitial with the app token header, since
                                // getLogin is now false.
                                getToken();
                            }
                        }
                        else
                        {
                            // Any statusCode other than 200, 401 or 403 is ignored and leaves the
                            // splash showing.
                            if (object.getString("statusCode").compareTo("200") == 0)
                            {
                                AppController.getInstance().getPrefManger().setUserToken(object.getString("access_token"));
                                AppController.getInstance().getPrefManger().setRefreshToken(object.getString("refresh_token"));

                                // This path opens MainActivity whatever firstTime and
                                // firstLangTime are. It also skips the initial-data parse, since
                                // that request had returned 401 or 403 and stored nothing.
                                Intent intent = new Intent(Splash.this, MainActivity.class);
                                startActivity(intent);
                                finish();

                            }


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("refreshtoken", "Error: " + error.getLocalizedMessage());
                // Worked count: errors 1..4 raise refreshTime to 4 and resend. The fifth error
                // sees 4 > 3, clears the session only when the server answered (timeouts and lost
                // connectivity leave it in place), resets the count and fetches an app token.
                if (refreshTime > 3){

                    if (error.networkResponse != null) {
                        AppController.getInstance().getPrefManger().setLogout();
                        AppController.getInstance().getPrefManger().setUserId("");
                        AppController.getInstance().getPrefManger().setName("");
                        AppController.getInstance().getPrefManger().setUserToken("");
                        AppController.getInstance().getPrefManger().setMobile("");
                        AppController.getInstance().getPrefManger().setEmail("");
                        AppController.getInstance().getPrefManger().setLat("");
                        AppController.getInstance().getPrefManger().setLng("");
                    }
                    // The counter is reset before the fallback, so a later refresh cycle in this
                    // same activity again gets its own four resends.
                    refreshTime = 0;
                    getToken();
                }else
                {
                    refreshTime++;
                    getRefreshToken();
                }

                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                        JSONObject obj = new JSONObject(res);
                        Log.d("errorre", obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                    }
                }
            }
        }) {

            // Refresh-grant form: client credentials plus the stored refresh token and device
            // code. Both stored values are read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "refresh_token");
                params.put("refresh_token", AppController.getInstance().getPrefManger().getRefreshToken());
                // Unlike getToken, the device code is always sent here. A null from the
                // preferences becomes an empty string through checkParams.
                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                params.put("najva_id", "");

                return checkParams(params);
            }

        };

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Fetches the server configuration for this build with the current bearer token, stores every
     * recognised key, then routes on. A 200 goes on to language setup and navigation; 401 or 403
     * goes to a refresh or a new app token; other statuses, and bodies that fail to parse, restart
     * from getToken. Network errors retry, then fall back to the backup host or a refresh.
     */
    public void getInitial() {

        Log.d("getting", "initial");
        // The host is whatever ServerUrls.URL holds now. After one successful response in this
        // process, that is the server-supplied apiUrl.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                ServerUrls.URL + "initial-data?versionCode=" + versionCode, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see stat", response.toString() + " -");

                try {
                    // content must be an object even on 401 or 403 responses. Otherwise
                    // getJSONObject throws, and the catch restarts from getToken. AdsConfig reads
                    // it before the status is checked, so ad settings are applied from any
                    // response that has content.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject content = jsonObject.getJSONObject("content");
                    // The ad settings (networks allowed, Tapsell switch, units) as AdsConfig reads them.
                    AdsConfig.apply(content);

                    // getInt accepts a number or a numeric string. A non-numeric status throws
                    // into the catch. The string comparisons below then read the same value back
                    // as text.
                    status = jsonObject.getInt("status");

                    if (jsonObject.getString("status").compareTo("403") == 0 ||
                            jsonObject.getString("status").compareTo("401") == 0) {
                        // The branch uses the isLogin snapshot from onCreate, not the live
                        // preference.
                        if (isLogin) {

                            getRefreshToken();

                        } else {
                            getToken();
                        }

                    } else if (jsonObject.getString("status").compareTo("200") == 0) {

                            // Unlike most keys, the two video intervals are read without a has()
                            // check, as strings parsed to int. A missing key throws JSONException,
                            // which sends the flow to getToken.
                            AppController.getInstance().getPrefManger().setTimeBetweenVideos
                                    (Integer.parseInt(content.getString("timeBetweenVideos")));
                            AppController.getInstance().getPrefManger().setTimeBetweenSpinerVideos
                                    (Integer.parseInt(content.getString("timeBetweenSpinerVideos")));

                            if (content.has("showNewAdsense")) {
                                AppController.getInstance().getPrefManger().setShowAdsense
                                        (content.getString("showNewAdsense"));
                            }

                            if (content.has("adsenseMainAccount")) {
                                AppController.getInstance().getPrefManger().setAdsenseMainAccount
                                        (content.getString("adsenseMainAccount"));
                            }

                            if (content.has("adsenseNativeUnit")) {
                                AppController.getInstance().getPrefManger().setAdsenseNativeUnit
                                        (content.getString("adsenseNativeUnit"));
                            }

                        // The three ad unit keys below are required too. Any required key that is
                        // missing aborts the rest of the parse. Keys stored before it stay saved,
                        // and nothing after it, including apiUrl and navigation, runs.
                        AppController.getInstance().getPrefManger().setAdsenseMainUnit
                                (content.getString("adsenseUnit"));
                        AppController.getInstance().getPrefManger().setAdsenseUnitFullPage
                                (content.getString("adsenseUnitFullPage"));
                        AppController.getInstance().getPrefManger().setAdsenseVideoUnitFullPage
                                (content.getString("adsenseVideoUnitFullPage"));

                        if (content.has("adsenseVideoGemFullPage")) {
                            AppController.getInstance().getPrefManger().setAdsenseVideoGem
                                    (content.getString("adsenseVideoGemFullPage"));
                        }

                        if (content.has("adsenseAppOpen")) {
                            AppController.getInstance().getPrefManger().setAdsenseAppOpen
                                    (content.getString("adsenseAppOpen"));
                        }

                        if (content.has("showFullPageCounter")) {
                            AppController.getInstance().getPrefManger().setShowFullPageCounter
                                    (content.getString("showFullPageCounter"));
                        }

                        if (content.has("showFullPageAdsense")) {
                            AppController.getInstance().getPrefManger().setShowFullPageAdsense
                                    (content.getString("showFullPageAdsense"));
                        }

                        if (content.has("showAppOpenAdd")) {
                            AppController.getInstance().getPrefManger().setShowAppOpenAdd
                                    (content.getString("showAppOpenAdd"));
                        }

                        if (content.has("appVersion")) {
                            AppController.getInstance().getPrefManger().setVersion
                                    (content.getString("appVersion"));
                        }

                        // Key-to-setter pairing as written: updateRequire is stored with
                        // setReqVersion, and forceUpdateRequier is stored with setUpdateRequire.
                        if (content.has("updateRequire")) {
                            AppController.getInstance().getPrefManger().setReqVersion
                                    (content.getString("updateRequire"));
                        }

                        if (content.has("forceUpdateRequier")) {
                            AppController.getInstance().getPrefManger().setUpdateRequire
                                    (content.getString("forceUpdateRequier"));
                        }
                        // AppUpdate reads the same content object once the three version keys
                        // above are stored.
                        AppUpdate.applyFromJson(content);

                        if (content.has("supportUrl")) {
                            AppController.getInstance().getPrefManger().setSupportUrl
                                    (content.getString("supportUrl"));
                        }

                        // inviteCoin through blockIranIp are read without has(), so each one is
                        // required. dollarPrice and blockIranIp go through getInt, which also
                        // accepts numeric strings such as "12".
                        AppController.getInstance().getPrefManger().setInviteCoin
                                (content.getString("inviteCoin"));

                        AppController.getInstance().getPrefManger().setReachNeededInvite
                                (content.getString("reachNeededInvite"));

                        AppController.getInstance().getPrefManger().setInviteText
                                (content.getString("inviteText"));

                        AppController.getInstance().getPrefManger().setTelegramID
                                (content.getString("telegramID"));

                        AppController.getInstance().getPrefManger().setInstagramID
                                (content.getString("instagramID"));

                        // getInt throws for a fractional-looking string only if it cannot be
                        // parsed as a number; a value such as 12.7 is truncated to 12 by
                        // org.json's integer coercion.
                        AppController.getInstance().getPrefManger().setDollarPrice
                                (content.getInt("dollarPrice"));

                        AppController.getInstance().getPrefManger().setBlockIranIp
                                (content.getInt("blockIranIp"));

                        if (content.has("comingsoonImage")) {
                            AppController.getInstance().getPrefManger().setComingsoonImage
                                    (content.getString("comingsoonImage"));
                        }

                        if (content.has("comingsoonText")) {
                            AppController.getInstance().getPrefManger().setComingsoonText
                                    (content.getString("comingsoonText"));
                        }

                            if (content.has("vipTextWithoutVideo")) {
                                AppController.getInstance().getPrefManger().setVipTextWithoutVideo
                                        (content.getString("vipTextWithoutVideo"));
                            }

                        if (content.has("vipText")) {
                            AppController.getInstance().getPrefManger().setVipText
                                    (content.getString("vipText"));
                        }

                        if (content.has("reviewMin")) {
                            AppController.getInstance().getPrefManger().setReviewMin
                                    (content.getInt("reviewMin"));
                        }
                        // vote
                        if (content.has("voteMinCoins")) {
                            AppController.getInstance().getPrefManger().setMinCoin
                                    (content.getInt("voteMinCoins"));
                        }
                        if (content.has("voteMaxCoins")) {
                            AppController.getInstance().getPrefManger().setMaxCoin
                                    (content.getInt("voteMaxCoins"));
                        }
                        if (content.has("voteTotalSelection")) {
                            AppController.getInstance().getPrefManger().setSection
                                    (content.getInt("voteTotalSelection"));
                        }
                        if (content.has("voteWinnerRewardPercent")) {
                            AppController.getInstance().getPrefManger().setWinPercent
                                    (content.getInt("voteWinnerRewardPercent"));
                        }
                        if (content.has("voteDescription")) {
                            AppController.getInstance().getPrefManger().setVoteDesc
                                    (content.getString("voteDescription"));
                        }

                        // hourly prediction
                        if (content.has("hourlyVoteMinCoins")) {
                            AppController.getInstance().getPrefManger().setHourlyMinCoin
                                    (content.getInt("hourlyVoteMinCoins"));
                        }

                        if (content.has("hourlyVoteMaxCoins")) {
                            AppController.getInstance().getPrefManger().setHourlyMaxCoin
                                    (content.getInt("hourlyVoteMaxCoins"));
                        }

                        if (content.has("hourlyVoteTotalSelection")) {
                            AppController.getInstance().getPrefManger().setHourlySection
                                    (content.getInt("hourlyVoteTotalSelection"));
                        }

                        if (content.has("hourlyVoteWinnerRewardPercent")) {
                            AppController.getInstance().getPrefManger().setHourlyWinPercent
                                    (content.getInt("hourlyVoteWinnerRewardPercent"));
                        }

                        if (content.has("hourlyVoteDescription")) {
                            AppController.getInstance().getPrefManger().setHourVoteDesc
                                    (content.getString("hourlyVoteDescription"));

                        }

                        // The inside-news ad keys come in three variants (plain, Small and Hourly)
                        // for flag, URL, image and type. Each one is optional and stored
                        // separately.
                        if (content.has("haveInsideNewsAd")) {
                            AppController.getInstance().getPrefManger().setHaveAdInsideNews
                                    (content.getInt("haveInsideNewsAd"));

                        }

                        if (content.has("haveInsideNewsAdSmall")) {
                            AppController.getInstance().getPrefManger().setHaveAdInsideNewsSmall
                                    (content.getInt("haveInsideNewsAdSmall"));

                        }

                        if (content.has("haveInsideNewsAdHourly")) {
                            AppController.getInstance().getPrefManger().setHaveAdInsideNewsHourly
                                    (content.getInt("haveInsideNewsAdHourly"));

                        }

                        if (content.has("insideNewsAdUrl")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdUrl
                                    (content.getString("insideNewsAdUrl"));

                        }

                        if (content.has("insideNewsAdUrlSmall")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdUrlSmall
                                    (content.getString("insideNewsAdUrlSmall"));

                        }

                        if (content.has("insideNewsAdUrlHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdUrlHourly
                                    (content.getString("insideNewsAdUrlHourly"));

                        }

                        if (content.has("insideNewsAdImage")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdImage
                                    (content.getString("insideNewsAdImage"));

                        }

                        if (content.has("insideNewsAdImageSmall")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdImageSmall
                                    (content.getString("insideNewsAdImageSmall"));

                        }

                        if (content.has("insideNewsAdImageHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdImageHourly
                                    (content.getString("insideNewsAdImageHourly"));

                        }

                        if (content.has("insideNewsAdType")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdType
                                    (content.getString("insideNewsAdType"));

                        }

                        if (content.has("insideNewsAdTypeHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdTypeHourly
                                    (content.getString("insideNewsAdTypeHourly"));

                        }

                        if (content.has("insideNewsAdTypeSmall")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdTypeSmall
                                    (content.getString("insideNewsAdTypeSmall"));

                        }

                        // useGoogleAd and showViewCountNews are stored as ints, so a boolean JSON
                        // value here would throw and restart from getToken.
                        if (content.has("useGoogleAd")) {
                            AppController.getInstance().getPrefManger().setUseGoogleAd
                                    (content.getInt("useGoogleAd"));

                        }
                        if (content.has("showViewCountNews")) {
                            AppController.getInstance().getPrefManger().setShowViewCountNews
                                    (content.getInt("showViewCountNews"));

                        }

                        if (content.has("referrerText")) {
                            AppController.getInstance().getPrefManger().setReferrerText
                                    (content.getString("referrerText"));

                        }

                        if (content.has("referrerMode")) {
                            AppController.getInstance().getPrefManger().setReferrerMode
                                    (content.getString("referrerMode"));

                        }

                        // Tapsell account and unit ids are stored only when present. An absent key
                        // leaves the previously stored value untouched, not cleared.
                        if (content.has("tapsellMainAccount")) {
                            AppController.getInstance().getPrefManger().setTapsellMainAccount
                                    (content.getString("tapsellMainAccount"));

                        }

                        if (content.has("tapsellUnitFullPageVideo")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitFullPageVideo
                                    (content.getString("tapsellUnitFullPageVideo"));

                        }

                        if (content.has("tapsellRewardVideo")) {
                            AppController.getInstance().getPrefManger().setTapsellRewardedVideo
                                    (content.getString("tapsellRewardVideo"));

                        }

                        if (content.has("tapsellUnitFullPageBanner")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitFullPageBanner
                                    (content.getString("tapsellUnitFullPageBanner"));

                        }

                        if (content.has("tapsellUnitMainBanner")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitMainBanner
                                    (content.getString("tapsellUnitMainBanner"));

                        }

                        if (content.has("tapsellUnitNativeBanner")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitNativeBanner
                                    (content.getString("tapsellUnitNativeBanner"));

                        }

                        if (content.has("gemHelpText")) {
                            AppController.getInstance().getPrefManger().setGemHelpText
                                    (content.getString("gemHelpText"));

                        }

                        if (content.has("rankHelpText")) {
                            AppController.getInstance().getPrefManger().setRankHelpText
                                    (content.getString("rankHelpText"));

                        }

                        if (content.has("SarafiHelpText")) {
                            AppController.getInstance().getPrefManger().setSarafiHelpText
                                    (content.getString("SarafiHelpText"));

                        }
                        if (content.has("getSpinnerWithoutVideo")) {
                            AppController.getInstance().getPrefManger().setSpinnerWithoutVideo
                                    (content.getString("getSpinnerWithoutVideo"));

                        }
                        // The backup base URL that getToken's and getInitial's error handlers
                        // check is saved here. So a first install has no fallback until one 200
                        // response has supplied it.
                        if (content.has("backupApiUrl")) {
                            AppController.getInstance().getPrefManger().setBackupApiUrl
                                    (content.getString("backupApiUrl"));

                        }
                        if (content.has("adsSource")) {
                            AppController.getInstance().getPrefManger().setAdsSource
                                    (content.getString("adsSource"));

                        }
                        if (content.has("detailAdsSource")) {
                            AppController.getInstance().getPrefManger().setDetailAdsSource
                                    (content.getString("detailAdsSource"));

                        }

                        // The Unity, MoPub, Chartboost, Vungle, AdColony, Tapjoy and StartApp ids
                        // below are plain optional strings. Each one is stored only when its key
                        // is present.
                        if (content.has("appUnit_unity")) {
                            AppController.getInstance().getPrefManger().setUnityID
                                    (content.getString("appUnit_unity"));

                        }
                        if (content.has("bannerUnit_unity")) {
                            AppController.getInstance().getPrefManger().setUnityBanner
                                    (content.getString("bannerUnit_unity"));

                        }
                        if (content.has("fullPageUnit_unity")) {
                            AppController.getInstance().getPrefManger().setUnityFullpage
                                    (content.getString("fullPageUnit_unity"));

                        }
                        if (content.has("rewardVideoUnit_unityCoin")) {
                            AppController.getInstance().getPrefManger().setUnityRewardCoin
                                    (content.getString("rewardVideoUnit_unityCoin"));

                        }
                        if (content.has("rewardVideoUnit_unityGem")) {
                            AppController.getInstance().getPrefManger().setUnityRewardGem
                                    (content.getString("rewardVideoUnit_unityGem"));

                        }

                        if (content.has("rewardVideoUnit_spinner")) {
                            AppController.getInstance().getPrefManger().setUnityRewardSpinner
                                    (content.getString("rewardVideoUnit_spinner"));

                        }
                        if (content.has("rewardVideoMopub")) {
                            AppController.getInstance().getPrefManger().setMopubRewardVideo
                                    (content.getString("rewardVideoMopub"));

                        }
                        if (content.has("fullpageMopub")) {
                            AppController.getInstance().getPrefManger().setMopubFullpage
                                    (content.getString("fullpageMopub"));

                        }
                        if (content.has("BannerMopub")) {
                            AppController.getInstance().getPrefManger().setMopubBanner
                                    (content.getString("BannerMopub"));

                        }

                        if (content.has("mediumBannerMopub")) {
                            AppController.getInstance().getPrefManger().setMopubMediumBanner
                                    (content.getString("mediumBannerMopub"));

                        }

                        if (content.has("chartboostAppId")) {
                            AppController.getInstance().getPrefManger().setChartboostAppId
                                    (content.getString("chartboostAppId"));

                        }
                        if (content.has("chartboostAppSign")) {
                            AppController.getInstance().getPrefManger().setChartboostAppSign
                                    (content.getString("chartboostAppSign"));

                        }
                        if (content.has("vungleAppId")) {
                            AppController.getInstance().getPrefManger().setVungleAppId
                                    (content.getString("vungleAppId"));

                        }
                        if (content.has("vungleBanner")) {
                            AppController.getInstance().getPrefManger().setVungleBanner
                                    (content.getString("vungleBanner"));

                        }
                        if (content.has("vungleMediumBanner")) {
                            AppController.getInstance().getPrefManger().setVungleMediumBanner
                                    (content.getString("vungleMediumBanner"));

                        }
                        if (content.has("vungleFullpage")) {
                            AppController.getInstance().getPrefManger().setVungleFullpage
                                    (content.getString("vungleFullpage"));

                        }
                        if (content.has("vungleRewardVideo")) {
                            AppController.getInstance().getPrefManger().setVungleRewardVideo
                                    (content.getString("vungleRewardVideo"));

                        }
                        if (content.has("appUnit_adcolony")) {
                            AppController.getInstance().getPrefManger().setAdcolonyAppId
                                    (content.getString("appUnit_adcolony"));

                        }
                        if (content.has("rewardVideoUnit_adcolony")) {
                            AppController.getInstance().getPrefManger().setAdcolonyRewardVideo
                                    (content.getString("rewardVideoUnit_adcolony"));

                        }
                        if (content.has("fullPageUnit_adcolony")) {
                            AppController.getInstance().getPrefManger().setAdcolonyFullpage
                                    (content.getString("fullPageUnit_adcolony"));

                        }
                        if (content.has("bannerUnit_adcolony")) {
                            AppController.getInstance().getPrefManger().setAdcolonyBanner
                                    (content.getString("bannerUnit_adcolony"));

                        }

                        if (content.has("tapjoyAppId")) {
                            AppController.getInstance().getPrefManger().setTapjoyAppId
                                    (content.getString("tapjoyAppId"));

                        }
                        // As written, the tapjoyFullpage value is passed to setTapjoyAppId, the
                        // same setter used for tapjoyAppId just above, so when both keys are
                        // present the second write is what stays stored.
                        if (content.has("tapjoyFullpage")) {
                            AppController.getInstance().getPrefManger().setTapjoyAppId
                                    (content.getString("tapjoyFullpage"));

                        }
                        if (content.has("tapjoyVideo")) {
                            AppController.getInstance().getPrefManger().setTapjoyVideo
                                    (content.getString("tapjoyVideo"));

                        }
                        if (content.has("startappId")) {
                            AppController.getInstance().getPrefManger().setStartappId
                                    (content.getString("startappId"));

                        }


                        if (content.has("socketUrl")) {
                            AppController.getInstance().getPrefManger().setSocketUrl
                                    (content.getString("socketUrl"));

                        }
                        // getBoolean accepts JSON true or false or the strings "true" and "false".
                        // Anything else throws and restarts from getToken.
                        if (content.has("haveTradingView")) {
                            AppController.getInstance().getPrefManger().setTradingView
                                    (content.getBoolean("haveTradingView"));

                        }

                        if (content.has("welcomeMessageId")) {
                                // Worked example: stored id "7" and incoming "8" store "8" and set
                                // the show flag to "show". The next launch receives "8" again,
                                // sees it matches, and sets the flag to "", so a message is
                                // flagged once per new id. An incoming empty id also clears the
                                // flag.
                                if (AppController.getInstance().getPrefManger().getWelcomeMessageId().compareTo(content.getString("welcomeMessageId")) == 0)
                                {
                                    AppController.getInstance().getPrefManger().setShowWelcomeMessage("");
                                }
                                else
                                {
                                    if (content.getString("welcomeMessageId").compareTo("") == 0)
                                    {
                                        AppController.getInstance().getPrefManger().setShowWelcomeMessage("");
                                    }
                                    else
                                    {
                                        AppController.getInstance().getPrefManger().setWelcomeMessageId(content.getString("welcomeMessageId"));
                                        AppController.getInstance().getPrefManger().setShowWelcomeMessage("show");
                                    }

                                }

                        }

                        if (content.has("welcomeMessageText")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageText
                                    (content.getString("welcomeMessageText"));

                        }
                        if (content.has("welcomeMessageType")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageType
                                    (content.getString("welcomeMessageType"));

                        }
                        if (content.has("welcomeMessageLink")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageLink
                                    (content.getString("welcomeMessageLink"));

                        }

                        if (content.has("welcomeMessageImage")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageImage
                                    (content.getString("welcomeMessageImage"));

                        }

                        if (content.has("welcomeMessageButtonText")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageButtonText
                                    (content.getString("welcomeMessageButtonText"));

                        }
                        // WelcomeAnnouncement reads the content only after all the welcomeMessage
                        // keys above have been stored.
                        WelcomeAnnouncement.applyFromJson(content);

                        if (content.has("likeRandomReward")) {
                            AppController.getInstance().getPrefManger().setLikeRandomReward
                                    (content.getString("likeRandomReward"));

                        }

                        if (content.has("referrerText")) {
                            AppController.getInstance().getPrefManger().setReferrerText
                                    (content.getString("referrerText"));

                        }

                        if (content.has("referrerMode")) {
                            AppController.getInstance().getPrefManger().setReferrerMode
                                    (content.getString("referrerMode"));

                        }

                            if (content.has("showGoogleLoginInFa")) {
                                AppController.getInstance().getPrefManger().setShowGoogleLoginInFa
                                        (content.getString("showGoogleLoginInFa"));
                            }


                        if (content.has("canChangeLang")) {
                            AppController.getInstance().getPrefManger().setCanChangeAppLang
                                    (content.getString("canChangeLang"));
                        }

                        if (content.has("canSelectLang")) {
                            AppController.getInstance().getPrefManger().setCanSelectLang
                                    (content.getString("canSelectLang"));
                        }

                        if (content.has("aboutUsText")) {
                            AppController.getInstance().getPrefManger().setAboutusText
                                    (content.getString("aboutUsText"));
                        }

                        if (content.has("appodealId")) {
                            AppController.getInstance().getPrefManger().setAppodealId
                                    (content.getString("appodealId"));
                        }

                            if (content.has("canChangeLangWithoutLogin")) {
                                AppController.getInstance().getPrefManger().setCanChangeAppLangWithoutLogin
                                        (content.getString("canChangeLangWithoutLogin"));
                            }

                        if (content.has("freeAssetsNumber")) {
                            AppController.getInstance().getPrefManger().setFreeAssetsNumber
                                    (content.getInt("freeAssetsNumber"));
                        }

                        if (content.has("maxAssetsNumber")) {
                            AppController.getInstance().getPrefManger().setMaxAssetsNumber
                                    (content.getInt("maxAssetsNumber"));
                        }

                        if (content.has("isPortfoFree")) {
                            AppController.getInstance().getPrefManger().setIsPortfoFree
                                    (content.getBoolean("isPortfoFree"));
                        }

                        if (content.has("haveGemIconInToolbar")) {
                            AppController.getInstance().getPrefManger().setIsHaveGemInToolbar
                                    (content.getBoolean("haveGemIconInToolbar"));
                        }

                        if (content.has("haveLeagueIconInToolbar")) {
                            AppController.getInstance().getPrefManger().setIsHaveLeaugeInToolbar
                                    (content.getBoolean("haveLeagueIconInToolbar"));
                        }

                            if (content.has("toolbarLogo")) {
                                AppController.getInstance().getPrefManger().setToolbarLogo
                                        (content.getString("toolbarLogo"));
                            }

                        if (content.has("haveAddLeagueFromCoinPage")) {
                            AppController.getInstance().getPrefManger().setHaveAddLeagueFromCoinPage
                                    (content.getBoolean("haveAddLeagueFromCoinPage"));
                        }

                        if (content.has("maxRankInLeague")) {
                            AppController.getInstance().getPrefManger().setMaxRankInLeague
                                    (content.getInt("maxRankInLeague"));
                        }

                        if (content.has("maxDeleteTransaction")) {
                            AppController.getInstance().getPrefManger().setMaxDeleteTransaction
                                    (content.getInt("maxDeleteTransaction"));
                        }

                        if (content.has("maxAddUsd")) {
                            AppController.getInstance().getPrefManger().setMaxAddUsd
                                    (content.getInt("maxAddUsd"));
                        }

                        if (content.has("maxDeleteText")) {
                            AppController.getInstance().getPrefManger().setMaxDeleteText
                                    (content.getString("maxDeleteText"));
                        }

                        if (content.has("commissionText")) {
                            AppController.getInstance().getPrefManger().setCommissionText
                                    (content.getString("commissionText"));
                        }
                        if (content.has("maxAddUsdText")) {
                            AppController.getInstance().getPrefManger().setMaxAddUsdText
                                    (content.getString("maxAddUsdText"));
                        }

                        if (content.has("showLeagueWithdraw")) {
                            AppController.getInstance().getPrefManger().setShowLeagueWithdraw
                                    (content.getBoolean("showLeagueWithdraw"));
                        }

                        if (content.has("showStickyAd")) {
                            AppController.getInstance().getPrefManger().setShowStickyAd
                                    (content.getBoolean("showStickyAd"));
                        }

                        if (content.has("appOpenCounter")) {
                            AppController.getInstance().getPrefManger().setAppOpenCounter
                                    (content.getString("appOpenCounter"));
                        }

                        if (content.has("leagueHelpText")) {
                            AppController.getInstance().getPrefManger().setLeagueHelpText
                                    (content.getString("leagueHelpText"));
                        }

                        if (content.has("leagueHelpArticle")) {
                            AppController.getInstance().getPrefManger().setLeagueHelpArticle
                                    (content.getString("leagueHelpArticle"));
                        }

                        if (content.has("canDeleteTrades")) {
                            AppController.getInstance().getPrefManger().setCanDeleteTrades
                                    (content.getBoolean("canDeleteTrades"));
                        }

                        if (content.has("withdrawLeagueCondition")) {
                            AppController.getInstance().getPrefManger().setWithdrawLeagueCondition
                                    (content.getString("withdrawLeagueCondition"));
                        }

                        if (content.has("tradingGameId")) {
                            AppController.getInstance().getPrefManger().setTradingGameId
                                    (content.getString("tradingGameId"));
                        }

                        if (content.has("tradingWithdrawText")) {
                            AppController.getInstance().getPrefManger().setTradingWithdrawText
                                    (content.getString("tradingWithdrawText"));
                        }

                        if (content.has("showHistoryTrade")) {
                            AppController.getInstance().getPrefManger().setShowHistoryTrade
                                    (content.getBoolean("showHistoryTrade"));
                        }

                        if (content.has("showVideoAdInMyket")) {
                            AppController.getInstance().getPrefManger().setShowVideoAdInMyket
                                    (content.getBoolean("showVideoAdInMyket"));
                        }

                        if (content.has("showVideoGemInMyket")) {
                            AppController.getInstance().getPrefManger().setShowVideoGemInMyket
                                    (content.getBoolean("showVideoGemInMyket"));
                        }

                        if (content.has("spinnerWithVideoInMyket")) {
                            AppController.getInstance().getPrefManger().setSpinnerWithVideoInMyket
                                    (content.getBoolean("spinnerWithVideoInMyket"));
                        }

                        if (content.has("showVideoAdInBazar")) {
                            AppController.getInstance().getPrefManger().setShowVideoAdInBazar
                                    (content.getBoolean("showVideoAdInBazar"));
                        }

                        if (content.has("showVideoGemInBazar")) {
                            AppController.getInstance().getPrefManger().setShowVideoGemInBazar
                                    (content.getBoolean("showVideoGemInBazar"));
                        }

                        if (content.has("showAdsBetweenPageInMyket")) {
                            AppController.getInstance().getPrefManger().setShowAdsBetweenPageInMyket
                                    (content.getBoolean("showAdsBetweenPageInMyket"));
                        }

                        if (content.has("showAdsBetweenPageInBazar")) {
                            AppController.getInstance().getPrefManger().setShowAdsBetweenPageInBazar
                                    (content.getBoolean("showAdsBetweenPageInBazar"));
                        }

                        if (content.has("dailyPredictHelpFa")) {
                            AppController.getInstance().getPrefManger().setDailyPredictHelpFa
                                    (content.getString("dailyPredictHelpFa"));
                        }

                        if (content.has("dailyPredictHelpEn")) {
                            AppController.getInstance().getPrefManger().setDailyPredictHelpEn
                                    (content.getString("dailyPredictHelpEn"));
                        }

                        if (content.has("dailyPredictHelpFa2")) {
                            AppController.getInstance().getPrefManger().setDailyPredictHelpFa2
                                    (content.getString("dailyPredictHelpFa2"));
                        }

                        if (content.has("hourlyPredictHelpFa")) {
                            AppController.getInstance().getPrefManger().setHourlyPredictHelpFa
                                    (content.getString("hourlyPredictHelpFa"));
                        }

                        if (content.has("haveBuyButtonMain")) {
                            AppController.getInstance().getPrefManger().setHaveBuyButtonMain
                                    (content.getBoolean("haveBuyButtonMain"));
                        }

                        if (content.has("haveBuyButton")) {
                            AppController.getInstance().getPrefManger().setHaveBuyButton
                                    (content.getBoolean("haveBuyButton"));
                        }
                        if (content.has("buyButtonText")) {
                            AppController.getInstance().getPrefManger().setBuyButtonText
                                    (content.getString("buyButtonText"));
                        }

                        if (content.has("buyButtonDesc")) {
                            AppController.getInstance().getPrefManger().setBuyButtonDesc
                                    (content.getString("buyButtonDesc"));
                        }

                        if (content.has("buyButtonImage")) {
                            AppController.getInstance().getPrefManger().setBuyButtonImage
                                    (content.getString("buyButtonImage"));
                        }

                        if (content.has("buyButtonLink")) {
                            AppController.getInstance().getPrefManger().setBuyButtonLink
                                    (content.getString("buyButtonLink"));
                        }

                        if (content.has("maxRankBuyButtonShow")) {
                            AppController.getInstance().getPrefManger().setMaxRankBuyButtonShow
                                    (content.getInt("maxRankBuyButtonShow"));
                        }

                        if (content.has("unavailableCoin")) {
                            AppController.getInstance().getPrefManger().setUnavailableCoins
                                    (content.getString("unavailableCoin"));
                        }

                        if (content.has("showSignalButtonBottombar")) {
                            AppController.getInstance().getPrefManger().setShowSignalButtonBottombar
                                    (content.getBoolean("showSignalButtonBottombar"));
                        }

                        if (content.has("supportVipUrl")) {
                            AppController.getInstance().getPrefManger().setSupportUrlVip
                                    (content.getString("supportVipUrl"));
                        }

                        if (content.has("vipRebuyText")) {
                            AppController.getInstance().getPrefManger().setVipRebuyText
                                    (content.getString("vipRebuyText"));
                        }

                        if (content.has("vipRebuyButton")) {
                            AppController.getInstance().getPrefManger().setVipRebuyButton
                                    (content.getString("vipRebuyButton"));
                        }

                        if (content.has("signalDescriptionTitle")) {
                            AppController.getInstance().getPrefManger().setSignalDescriptionTitle
                                    (content.getString("signalDescriptionTitle"));
                        }

                        if (content.has("signalDescriptionSubTitle")) {
                            AppController.getInstance().getPrefManger().setSignalDescriptionSubTitle
                                    (content.getString("signalDescriptionSubTitle"));
                        }

                        if (content.has("signalDescriptionIcon")) {
                            AppController.getInstance().getPrefManger().setSignalDescriptionIcon
                                    (content.getString("signalDescriptionIcon"));
                        }

                        if (content.has("signalDescriptionNewsId")) {
                            AppController.getInstance().getPrefManger().setSignalDescriptionNewsId
                                    (content.getString("signalDescriptionNewsId"));
                        }

                        if (content.has("signalRiskTitle")) {
                            AppController.getInstance().getPrefManger().setSignalRiskTitle
                                    (content.getString("signalRiskTitle"));
                        }

                        if (content.has("signalRiskSubTitle")) {
                            AppController.getInstance().getPrefManger().setSignalRiskSubTitle
                                    (content.getString("signalRiskSubTitle"));
                        }

                        if (content.has("signalRiskIcon")) {
                            AppController.getInstance().getPrefManger().setSignalRiskIcon
                                    (content.getString("signalRiskIcon"));
                        }

                        if (content.has("signalRiskStep1")) {
                            AppController.getInstance().getPrefManger().setSignalRiskStep1
                                    (content.getString("signalRiskStep1"));
                        }

                        if (content.has("signalRiskStep2")) {
                            AppController.getInstance().getPrefManger().setSignalRiskStep2
                                    (content.getString("signalRiskStep2"));
                        }

                        if (content.has("signalRiskStep3")) {
                            AppController.getInstance().getPrefManger().setSignalRiskStep3
                                    (content.getString("signalRiskStep3"));
                        }

                        if (content.has("signalSpotRiskTitle")) {
                            AppController.getInstance().getPrefManger().setSpotSignalRiskTitle
                                    (content.getString("signalSpotRiskTitle"));
                        }

                        if (content.has("signalSpotRiskSubTitle")) {
                            AppController.getInstance().getPrefManger().setSpotSignalRiskSubTitle
                                    (content.getString("signalSpotRiskSubTitle"));
                        }

                        if (content.has("signalSpotRiskIcon")) {
                            AppController.getInstance().getPrefManger().setSpotSignalRiskIcon
                                    (content.getString("signalSpotRiskIcon"));
                        }

                        if (content.has("signalSpotRiskStep1")) {
                            AppController.getInstance().getPrefManger().setSpotSignalRiskStep1
                                    (content.getString("signalSpotRiskStep1"));
                        }

                        if (content.has("signalSpotRiskStep2")) {
                            AppController.getInstance().getPrefManger().setSpotSignalRiskStep2
                                    (content.getString("signalSpotRiskStep2"));
                        }

                        if (content.has("signalSpotRiskStep3")) {
                            AppController.getInstance().getPrefManger().setSpotSignalRiskStep3
                                    (content.getString("signalSpotRiskStep3"));
                        }

                        // The six step percentages arrive as doubles and are narrowed to float.
                        // For example, 2.5 stays exact, while 0.1 is stored with float precision.
                        if (content.has("step1Percent")) {
                            AppController.getInstance().getPrefManger().setStep1Percent
                                    ((float) content.getDouble("step1Percent"));
                        }

                        if (content.has("step2Percent")) {
                            AppController.getInstance().getPrefManger().setStep2Percent
                                    ((float) content.getDouble("step2Percent"));
                        }

                        if (content.has("step3Percent")) {
                            AppController.getInstance().getPrefManger().setStep3Percent
                                    ((float) content.getDouble("step3Percent"));
                        }

                        if (content.has("step1SpotPercent")) {
                            AppController.getInstance().getPrefManger().setStep1SpotPercent
                                    ((float) content.getDouble("step1SpotPercent"));
                        }

                        if (content.has("step2SpotPercent")) {
                            AppController.getInstance().getPrefManger().setStep2SpotPercent
                                    ((float) content.getDouble("step2SpotPercent"));
                        }

                        if (content.has("step3SpotPercent")) {
                            AppController.getInstance().getPrefManger().setStep3SpotPercent
                                    ((float) content.getDouble("step3SpotPercent"));
                        }

                        if (content.has("signalFooterText")) {
                            AppController.getInstance().getPrefManger().setSignalFooterText
                                    (content.getString("signalFooterText"));
                        }

                        if (content.has("signalTutorialId")) {
                            AppController.getInstance().getPrefManger().setSignalTutorialId
                                    (content.getString("signalTutorialId"));
                        }

                        if (content.has("signalTutorialText")) {
                            AppController.getInstance().getPrefManger().setSignalTutorialText
                                    (content.getString("signalTutorialText"));
                        }

                        if (content.has("showSpotSignal")) {
                            AppController.getInstance().getPrefManger().setShowSpotSignal
                                    (content.getBoolean("showSpotSignal"));
                        }

                        if (content.has("showSignalId")) {
                            AppController.getInstance().getPrefManger().setShowSignalId
                                    (content.getBoolean("showSignalId"));
                        }

                        if (content.has("showSignalTab")) {
                            AppController.getInstance().getPrefManger().setShowSignalTab
                                    (content.getBoolean("showSignalTab"));
                        }

                        if (content.has("showTargetResult")) {
                            AppController.getInstance().getPrefManger().setShowTargetResult
                                    (content.getBoolean("showTargetResult"));
                        }

                        if (content.has("clubHelpTitle")) {
                            AppController.getInstance().getPrefManger().setClubHelpTitle
                                    (content.getString("clubHelpTitle"));
                        }

                        if (content.has("clubHelpText")) {
                            AppController.getInstance().getPrefManger().setClubHelpText
                                    (content.getString("clubHelpText"));
                        }

                        if (content.has("firstTimeHelpText")) {
                            AppController.getInstance().getPrefManger().setFirstTimeHelpText
                                    (content.getString("firstTimeHelpText"));
                        }

                        if (content.has("firstTimeHelpImage")) {
                            AppController.getInstance().getPrefManger().setFirstTimeHelpImage
                                    (content.getString("firstTimeHelpImage"));
                        }

                        if (content.has("firstTimeHelpId")) {
                            AppController.getInstance().getPrefManger().setFirstTimeHelpId
                                    (content.getString("firstTimeHelpId"));
                        }



                        // Only the exact string "1" triggers maintenance mode. The parse still
                        // continues afterwards, so apiUrl and the rest are stored even while the
                        // dialog is up.
                        if (content.has("underConstruction")) {
                            if (content.getString("underConstruction").compareTo("1") == 0)
                            {
                                notGo = true;
                                // The dialog's button reads its word from the resources, so the
                                // chosen language is applied to them before it is inflated.
                                LocaleHelper.setAppLang(Splash.this, AppController.getInstance().getPrefManger().getAppLang());
                                UnderDialog cdd = new UnderDialog(Splash.this, content.getString("underConstructionText"));
                                cdd.setCancelable(false);
                                cdd.setCanceledOnTouchOutside(false);
                                cdd.show();
                            }
                        }

                        if (content.has("googleClientId")) {
                            AppController.getInstance().getPrefManger().setGoogleClientId
                                    (content.getString("googleClientId"));

                        }

                        // A banned user's stored identity and both tokens are cleared, but the
                        // isLogin snapshot keeps its old value for the rest of this activity's
                        // callbacks.
                        if (content.has("isUserBanned")) {

                            if (content.getBoolean("isUserBanned"))
                            {
                                AppController.getInstance().getPrefManger().setLogout();
                                AppController.getInstance().getPrefManger().setUserId("");
                                AppController.getInstance().getPrefManger().setUserName("");
                                AppController.getInstance().getPrefManger().setUserToken("");
                                AppController.getInstance().getPrefManger().setRefreshToken("");
                                AppController.getInstance().getPrefManger().setMobile("");
                                AppController.getInstance().getPrefManger().setUserOwnRefCode("");
                                AppController.getInstance().getPrefManger().setEmail("");
                                AppController.getInstance().getPrefManger().setUserSetRefCode("");
                                AppController.getInstance().getPrefManger().setUserCoinsInUsd("");
                                AppController.getInstance().getPrefManger().setUserDaysInRows("");

                            }

                        }

                        // apiUrl is required and read last among the required keys. Every request
                        // queued after this, in this process, uses the new host.
                        ServerUrls.URL = content.getString("apiUrl");

                        if (content.has("coinclub")) {
                            AppController.getInstance().getPrefManger().setCoinClubJson
                                    (content.getString("coinclub"));

                        }
                        if (content.has("overviewExchanges")) {
                            AppController.getInstance().getPrefManger().setOverviewExchangesJson
                                    (content.getString("overviewExchanges"));

                        }

                        // When no language has been chosen yet, getIpFrom takes over both language
                        // choice and navigation.
                        if (!firstLangTime)
                            getIpFrom();
                        else {
                            // The stored language picks the locale object: "fa" installs en-US and
                            // anything else installs en-CA. Layout direction follows that locale,
                            // so both settings lay out left to right.
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                                    res = getResources();
                                    newConfig = new Configuration(res.getConfiguration());
                                    locale = new Locale("en", "US");
                                    Locale.setDefault(locale);
                                    newConfig.locale = locale;
                                    newConfig.setLayoutDirection(locale);
                                    res.updateConfiguration(newConfig, null);


                            } else {

                                    res = getResources();
                                    newConfig = new Configuration(res.getConfiguration());
                                    locale = new Locale("en", "CA");
                                    Locale.setDefault(locale);
                                    newConfig.locale = locale;
                                    newConfig.setLayoutDirection(locale);
                                    res.updateConfiguration(newConfig, null);

                            }
                            // Maintenance mode stops navigation on this path, and the activity
                            // then waits on UnderDialog, whose button and back key finish it.
                            if (!notGo)
                            {
                                // firstTime false leads to IntroActivity, and firstTime true leads
                                // to MainActivity. The same rule is repeated at every navigation
                                // point in this class.
                                if (!firstTime) {
                                    Intent intent = new Intent(Splash.this, IntroActivity.class);
                                    startActivity(intent);
                                    finish();

                                } else {
                                    Intent intent = new Intent(Splash.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }

                    } else {
                        // Any other status, such as 500, restarts the whole chain from a fresh app
                        // token.
                        getToken();
                    }
                } catch (JSONException e) {
                    // Reached for a body that is not JSON, missing content or status, or missing a
                    // required key. The app token is fetched again, and its success reruns
                    // getInitial.
                    getToken();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("initial", "Error: " + error.getLocalizedMessage() + " - " + error.getMessage());
                NetworkResponse networkResponse = error.networkResponse;
                // In maintenance mode, errors are dropped. No retry, backup or token request
                // follows.
                if (!notGo)
                {
                    if (isLogin) {
                        // Worked count while logged in: errors 1 to 4 raise getInitCount to 4 and
                        // resend. The fifth error sees 4 > 3 and moves to the backup host if a
                        // backup URL is stored and has not yet been used; otherwise the counter is
                        // reset and a refresh is requested.
                        if (getInitCount > 3)
                        {
                            if (AppController.getInstance().getPrefManger().getBackupApiUrl().compareTo("") != 0)
                            {
                                if (!usingBackupUrl)
                                {
                                    usingBackupUrl = true;
                                    getBackupInitial();
                                }
                                else
                                {
                                    getInitCount = 0;
                                    getRefreshToken();

                                }
                            }
                            else
                            {
                                getInitCount = 0;
                                getRefreshToken();

                            }

                        }
                        else
                        {
                            getInitCount ++;
                            getInitial();
                        }

                    } else {
                        // A logged-out failure does not count toward getInitCount. It fetches a
                        // new app token, whose success queues getInitial again.
                        getToken();
                    }
                }
            }
        }) {

            // The bearer token is chosen at send time: the user token when the live login flag is
            // set, otherwise the app token. The local header carries the stored app language.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();

                if (AppController.getInstance().getPrefManger().getLogin())
                {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }
                else
                {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }

                headers.put("local" , AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

        };

        // Five-second timeout, one retry and backoff 2.0. Volley raises the timeout by timeout
        // times multiplier, so the retry waits 5000 + 10000 = 15000 ms before an error reaches the
        // listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                2.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Backup-host twin of getInitial, reached only after getBackupToken succeeds or getInitial's
     * retries run out. It reads fewer keys and more of them are required, does not call AdsConfig,
     * AppUpdate or WelcomeAnnouncement, and does not check underConstruction, so its navigation is
     * never held back by notGo.
     */
    public void getBackupInitial() {

        Log.d("getting", "back up initial");
        // The backup base comes from preferences, not ServerUrls.URL, so this request reaches the
        // backup host even after apiUrl has replaced the primary.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                AppController.getInstance().getPrefManger().getBackupApiUrl() + "initial-data?versionCode=" + versionCode, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("see stat", response.toString() + " -");

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject content = jsonObject.getJSONObject("content");

                    status = jsonObject.getInt("status");

                    if (jsonObject.getString("status").compareTo("403") == 0 ||
                            jsonObject.getString("status").compareTo("401") == 0) {
                        if (isLogin) {
                            getRefreshToken();
                        } else {
                            getToken();
                        }

                    } else if (jsonObject.getString("status").compareTo("200") == 0) {

                        AppController.getInstance().getPrefManger().setTimeBetweenVideos
                                (Integer.parseInt(content.getString("timeBetweenVideos")));
                        AppController.getInstance().getPrefManger().setTimeBetweenSpinerVideos
                                (Integer.parseInt(content.getString("timeBetweenSpinerVideos")));

                        if (content.has("showNewAdsense")) {
                            AppController.getInstance().getPrefManger().setShowAdsense
                                    (content.getString("showNewAdsense"));
                        }

                        // Here adsenseMainAccount, showFullPageCounter, showFullPageAdsense,
                        // appVersion, updateRequire, forceUpdateRequier, supportUrl and the invite
                        // and social keys are all read without has(). Any one missing throws and
                        // restarts from getToken.
                        AppController.getInstance().getPrefManger().setAdsenseMainAccount
                                (content.getString("adsenseMainAccount"));

                        if (content.has("adsenseNativeUnit")) {
                            AppController.getInstance().getPrefManger().setAdsenseNativeUnit
                                    (content.getString("adsenseNativeUnit"));
                        }

                        AppController.getInstance().getPrefManger().setAdsenseMainUnit
                                (content.getString("adsenseUnit"));
                        AppController.getInstance().getPrefManger().setAdsenseUnitFullPage
                                (content.getString("adsenseUnitFullPage"));
                        AppController.getInstance().getPrefManger().setAdsenseVideoUnitFullPage
                                (content.getString("adsenseVideoUnitFullPage"));

                        AppController.getInstance().getPrefManger().setShowFullPageCounter
                                (content.getString("showFullPageCounter"));

                        AppController.getInstance().getPrefManger().setShowFullPageAdsense
                                (content.getString("showFullPageAdsense"));

                        AppController.getInstance().getPrefManger().setVersion
                                (content.getString("appVersion"));

                        AppController.getInstance().getPrefManger().setReqVersion
                                (content.getString("updateRequire"));

                        AppController.getInstance().getPrefManger().setUpdateRequire
                                (content.getString("forceUpdateRequier"));

                        AppController.getInstance().getPrefManger().setSupportUrl
                                (content.getString("supportUrl"));

                        AppController.getInstance().getPrefManger().setInviteCoin
                                (content.getString("inviteCoin"));

                        AppController.getInstance().getPrefManger().setReachNeededInvite
                                (content.getString("reachNeededInvite"));

                        AppController.getInstance().getPrefManger().setInviteText
                                (content.getString("inviteText"));

                        AppController.getInstance().getPrefManger().setTelegramID
                                (content.getString("telegramID"));

                        AppController.getInstance().getPrefManger().setInstagramID
                                (content.getString("instagramID"));

                        AppController.getInstance().getPrefManger().setDollarPrice
                                (content.getInt("dollarPrice"));

                        AppController.getInstance().getPrefManger().setBlockIranIp
                                (content.getInt("blockIranIp"));

                        if (content.has("comingsoonImage")) {
                            AppController.getInstance().getPrefManger().setComingsoonImage
                                    (content.getString("comingsoonImage"));
                        }

                        if (content.has("comingsoonText")) {
                            AppController.getInstance().getPrefManger().setComingsoonText
                                    (content.getString("comingsoonText"));
                        }

                        if (content.has("vipTextWithoutVideo")) {
                            AppController.getInstance().getPrefManger().setVipTextWithoutVideo
                                    (content.getString("vipTextWithoutVideo"));
                        }

                        if (content.has("vipText")) {
                            AppController.getInstance().getPrefManger().setVipText
                                    (content.getString("vipText"));
                        }

                        if (content.has("reviewMin")) {
                            AppController.getInstance().getPrefManger().setReviewMin
                                    (content.getInt("reviewMin"));
                        }
                        // vote
                        if (content.has("voteMinCoins")) {
                            AppController.getInstance().getPrefManger().setMinCoin
                                    (content.getInt("voteMinCoins"));
                        }
                        if (content.has("voteMaxCoins")) {
                            AppController.getInstance().getPrefManger().setMaxCoin
                                    (content.getInt("voteMaxCoins"));
                        }
                        if (content.has("voteTotalSelection")) {
                            AppController.getInstance().getPrefManger().setSection
                                    (content.getInt("voteTotalSelection"));
                        }
                        if (content.has("voteWinnerRewardPercent")) {
                            AppController.getInstance().getPrefManger().setWinPercent
                                    (content.getInt("voteWinnerRewardPercent"));
                        }
                        if (content.has("voteDescription")) {
                            AppController.getInstance().getPrefManger().setVoteDesc
                                    (content.getString("voteDescription"));
                        }

                        // hourly prediction
                        if (content.has("hourlyVoteMinCoins")) {
                            AppController.getInstance().getPrefManger().setHourlyMinCoin
                                    (content.getInt("hourlyVoteMinCoins"));
                        }

                        if (content.has("hourlyVoteMaxCoins")) {
                            AppController.getInstance().getPrefManger().setHourlyMaxCoin
                                    (content.getInt("hourlyVoteMaxCoins"));
                        }

                        if (content.has("hourlyVoteTotalSelection")) {
                            AppController.getInstance().getPrefManger().setHourlySection
                                    (content.getInt("hourlyVoteTotalSelection"));
                        }

                        if (content.has("hourlyVoteWinnerRewardPercent")) {
                            AppController.getInstance().getPrefManger().setHourlyWinPercent
                                    (content.getInt("hourlyVoteWinnerRewardPercent"));
                        }

                        if (content.has("hourlyVoteDescription")) {
                            AppController.getInstance().getPrefManger().setHourVoteDesc
                                    (content.getString("hourlyVoteDescription"));

                        }

                        if (content.has("haveInsideNewsAd")) {
                            AppController.getInstance().getPrefManger().setHaveAdInsideNews
                                    (content.getInt("haveInsideNewsAd"));

                        }

                        // Only the plain and Hourly inside-news ad variants are read here. The
                        // Small ones keep their stored values.
                        if (content.has("haveInsideNewsAdHourly")) {
                            AppController.getInstance().getPrefManger().setHaveAdInsideNewsHourly
                                    (content.getInt("haveInsideNewsAdHourly"));

                        }

                        if (content.has("insideNewsAdUrl")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdUrl
                                    (content.getString("insideNewsAdUrl"));

                        }

                        if (content.has("insideNewsAdUrlHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdUrlHourly
                                    (content.getString("insideNewsAdUrlHourly"));

                        }

                        if (content.has("insideNewsAdImage")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdImage
                                    (content.getString("insideNewsAdImage"));

                        }

                        if (content.has("insideNewsAdImageHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdImageHourly
                                    (content.getString("insideNewsAdImageHourly"));

                        }

                        if (content.has("insideNewsAdType")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdType
                                    (content.getString("insideNewsAdType"));

                        }

                        if (content.has("insideNewsAdTypeHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdTypeHourly
                                    (content.getString("insideNewsAdTypeHourly"));

                        }

                        if (content.has("insideNewsAdTypeHourly")) {
                            AppController.getInstance().getPrefManger().setInsideNewsAdTypeHourly
                                    (content.getString("insideNewsAdTypeHourly"));

                        }

                        if (content.has("useGoogleAd")) {
                            AppController.getInstance().getPrefManger().setUseGoogleAd
                                    (content.getInt("useGoogleAd"));

                        }

                        if (content.has("showViewCountNews")) {
                            AppController.getInstance().getPrefManger().setShowViewCountNews
                                    (content.getInt("showViewCountNews"));

                        }

                        if (content.has("referrerText")) {
                            AppController.getInstance().getPrefManger().setReferrerText
                                    (content.getString("referrerText"));

                        }

                        if (content.has("referrerMode")) {
                            AppController.getInstance().getPrefManger().setReferrerMode
                                    (content.getString("referrerMode"));

                        }

                        if (content.has("tapsellMainAccount")) {
                            AppController.getInstance().getPrefManger().setTapsellMainAccount
                                    (content.getString("tapsellMainAccount"));

                        }

                        if (content.has("tapsellUnitFullPageVideo")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitFullPageVideo
                                    (content.getString("tapsellUnitFullPageVideo"));

                        }

                        if (content.has("tapsellRewardVideo")) {
                            AppController.getInstance().getPrefManger().setTapsellRewardedVideo
                                    (content.getString("tapsellRewardVideo"));

                        }

                        if (content.has("tapsellUnitFullPageBanner")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitFullPageBanner
                                    (content.getString("tapsellUnitFullPageBanner"));

                        }

                        if (content.has("tapsellUnitMainBanner")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitMainBanner
                                    (content.getString("tapsellUnitMainBanner"));

                        }

                        if (content.has("tapsellUnitNativeBanner")) {
                            AppController.getInstance().getPrefManger().setTapsellUnitNativeBanner
                                    (content.getString("tapsellUnitNativeBanner"));

                        }

                        if (content.has("gemHelpText")) {
                            AppController.getInstance().getPrefManger().setGemHelpText
                                    (content.getString("gemHelpText"));

                        }

                        if (content.has("rankHelpText")) {
                            AppController.getInstance().getPrefManger().setRankHelpText
                                    (content.getString("rankHelpText"));

                        }

                        if (content.has("getSpinnerWithoutVideo")) {
                            AppController.getInstance().getPrefManger().setSpinnerWithoutVideo
                                    (content.getString("getSpinnerWithoutVideo"));

                        }

                        if (content.has("backupApiUrl")) {
                            AppController.getInstance().getPrefManger().setBackupApiUrl
                                    (content.getString("backupApiUrl"));

                        }

                        // Logs the rank help text as stored after this response, which is the
                        // prior value when the key was absent.
                        Log.d("rankhelp", AppController.getInstance().getPrefManger().getRankHelpText());

                        if (content.has("welcomeMessageId")) {
                                if (AppController.getInstance().getPrefManger().getWelcomeMessageId().compareTo(content.getString("welcomeMessageId")) == 0)
                                {
                                    AppController.getInstance().getPrefManger().setShowWelcomeMessage("");
                                }
                                else
                                {
                                    if (content.getString("welcomeMessageId").compareTo("") == 0)
                                    {
                                        AppController.getInstance().getPrefManger().setShowWelcomeMessage("");
                                    }
                                    else
                                    {
                                        AppController.getInstance().getPrefManger().setWelcomeMessageId(content.getString("welcomeMessageId"));
                                        AppController.getInstance().getPrefManger().setShowWelcomeMessage("show");
                                    }

                                }

                        }

                        if (content.has("welcomeMessageText")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageText
                                    (content.getString("welcomeMessageText"));

                        }
                        if (content.has("welcomeMessageType")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageType
                                    (content.getString("welcomeMessageType"));

                        }
                        if (content.has("welcomeMessageLink")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageLink
                                    (content.getString("welcomeMessageLink"));

                        }

                        if (content.has("welcomeMessageImage")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageImage
                                    (content.getString("welcomeMessageImage"));

                        }

                        if (content.has("welcomeMessageButtonText")) {
                            AppController.getInstance().getPrefManger().setWelcomeMessageButtonText
                                    (content.getString("welcomeMessageButtonText"));

                        }

                        if (content.has("likeRandomReward")) {
                            AppController.getInstance().getPrefManger().setLikeRandomReward
                                    (content.getString("likeRandomReward"));

                        }

                        if (content.has("referrerText")) {
                            AppController.getInstance().getPrefManger().setReferrerText
                                    (content.getString("referrerText"));

                        }

                        if (content.has("referrerMode")) {
                            AppController.getInstance().getPrefManger().setReferrerMode
                                    (content.getString("referrerMode"));

                        }

                            if (content.has("showGoogleLoginInFa")) {
                                AppController.getInstance().getPrefManger().setShowGoogleLoginInFa
                                        (content.getString("showGoogleLoginInFa"));
                            }

                        if (content.has("canChangeLang")) {
                            AppController.getInstance().getPrefManger().setCanChangeAppLang
                                    (content.getString("canChangeLang"));
                        }

                        if (content.has("canSelectLang")) {
                            AppController.getInstance().getPrefManger().setCanSelectLang
                                    (content.getString("canSelectLang"));
                        }

                        if (content.has("aboutUsText")) {
                            AppController.getInstance().getPrefManger().setAboutusText
                                    (content.getString("aboutUsText"));
                        }

                            if (content.has("canChangeLangWithoutLogin")) {
                                AppController.getInstance().getPrefManger().setCanChangeAppLangWithoutLogin
                                        (content.getString("canChangeLangWithoutLogin"));
                            }

                        if (content.has("googleClientId")) {
                            AppController.getInstance().getPrefManger().setGoogleClientId
                                    (content.getString("googleClientId"));

                        }

                        if (content.has("isUserBanned")) {

                            if (content.getBoolean("isUserBanned"))
                            {
                                AppController.getInstance().getPrefManger().setLogout();
                                AppController.getInstance().getPrefManger().setUserId("");
                                AppController.getInstance().getPrefManger().setUserName("");
                                AppController.getInstance().getPrefManger().setUserToken("");
                                AppController.getInstance().getPrefManger().setRefreshToken("");
                                AppController.getInstance().getPrefManger().setMobile("");
                                AppController.getInstance().getPrefManger().setUserOwnRefCode("");
                                AppController.getInstance().getPrefManger().setEmail("");
                                AppController.getInstance().getPrefManger().setUserSetRefCode("");
                                AppController.getInstance().getPrefManger().setUserCoinsInUsd("");
                                AppController.getInstance().getPrefManger().setUserDaysInRows("");

                            }

                        }


                        // Unlike getInitial, the primary base is replaced by backupApiUrl, which
                        // makes the key required. Later getToken, getRefreshToken and getInitial
                        // calls in this process then go to the backup host.
                        ServerUrls.URL = content.getString("backupApiUrl");

                        if (!firstLangTime)
                            getIpFrom();
                        else {
                            if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {

                                res = getResources();
                                newConfig = new Configuration(res.getConfiguration());
                                locale = new Locale("en", "US");
                                Locale.setDefault(locale);
                                newConfig.locale = locale;
                                newConfig.setLayoutDirection(locale);
                                res.updateConfiguration(newConfig, null);


                            } else {

                                res = getResources();
                                newConfig = new Configuration(res.getConfiguration());
                                locale = new Locale("en", "CA");
                                Locale.setDefault(locale);
                                newConfig.locale = locale;
                                newConfig.setLayoutDirection(locale);
                                res.updateConfiguration(newConfig, null);

                            }

                            // No notGo check here, so this path always navigates once the language
                            // is set.
                            if (!firstTime) {
                                Intent intent = new Intent(Splash.this, IntroActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Intent intent = new Intent(Splash.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }

                    }
                } catch (JSONException e) {
                    // A malformed backup response also restarts from the token step.
                    getToken();
                }
            }
        }, new Response.ErrorListener() {

            // There is no notGo guard here. When logged in, it shares getInitCount with
            // getInitial, and retries go to getInitial on the primary host rather than to this
            // backup request.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("backupinitial", "Error: " + error.getLocalizedMessage());
                if (isLogin) {
                    if (getInitCount > 3)
                    {
                        getInitCount = 0;
                        getRefreshToken();
                    }
                    else
                    {
                        getInitCount ++;
                        // Because usingBackupUrl is already true, getInitial's handler will send
                        // its next exhausted failure to getRefreshToken instead of returning here.
                        getInitial();
                    }

                } else {
                    getToken();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<>();

                if (AppController.getInstance().getPrefManger().getLogin())
                {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
                }
                else
                {
                    headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                }

                headers.put("local" , AppController.getInstance().getPrefManger().getAppLang());

                return headers;
            }

        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                2.0f));

        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Replaces null values with "" in place and returns the same map. Changing the value of a key
     * that already exists is not a structural change to a HashMap, so the iteration continues
     * without a ConcurrentModificationException.
     */
    private Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> pairs = map.entrySet().iterator();
        while (pairs.hasNext())
        {
            Map.Entry<String, String> pair = pairs.next();
            if (pair.getValue() == null)
            {
                map.put(pair.getKey(), "");
            }
        }
        return map;
    }

    /**
     * Sets the app language on first run. When the server allows selection, the choice goes to
     * ChooseLangDialog; otherwise the response's countryCode decides (IR gives fa, anything else
     * en). A network error defaults to fa. Each path that sets a language stores the
     * first-language flag and navigates.
     */
    private void getIpFrom() {

        Log.d("ipapi","http://ip-api.com/json");

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "http://ip-api.com/json", null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d("see ip api", response.toString());

                if (response.toString().compareTo("[{}]") != 0) {
                    try {
                        // When selection is allowed, this method does not navigate.
                        // ChooseLangDialog handles storing and navigation once an option is
                        // tapped, and it cannot be cancelled, so the user must pick one.
                        if (AppController.getInstance().getPrefManger().getCanSelectLang().compareTo("yes") == 0) {
                            ChooseLangDialog cdd = new ChooseLangDialog(Splash.this);
                            cdd.show();
                            cdd.setCancelable(false);
                        } else {


                            // The comparison is exact and case-sensitive. Only "IR" selects fa, so
                            // a missing field throws into the catch below instead of choosing a
                            // language.
                            if (response.getString("countryCode").compareTo("IR") == 0) {
                                AppController.getInstance().getPrefManger().setAppLang("fa");
                                // OneSignal receives a Lang tag matching the stored language.
                                OneSignal.getUser().addTag("Lang", "Fa");
                                res = getResources();
                                newConfig = new Configuration(res.getConfiguration());
                                locale = new Locale("en", "US");
                                Locale.setDefault(locale);
                                newConfig.locale = locale;
                                newConfig.setLayoutDirection(locale);
                                res.updateConfiguration(newConfig, null);
                            } else {
                                AppController.getInstance().getPrefManger().setAppLang("en");
                                OneSignal.getUser().addTag("Lang", "En");
                                res = getResources();
                                newConfig = new Configuration(res.getConfiguration());
                                locale = new Locale("en", "CA");
                                Locale.setDefault(locale);
                                newConfig.locale = locale;
                                newConfig.setLayoutDirection(locale);
                                res.updateConfiguration(newConfig, null);
                            }
                            // The flag is stored before navigating, so the next launch applies the
                            // stored language instead of calling this lookup again.
                            AppController.getInstance().getPrefManger().storeFirstLangTime();

                            if (!firstTime) {
                                Intent intent = new Intent(Splash.this, IntroActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Intent intent = new Intent(Splash.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }

                        }
                    } catch (JSONException e) {
                        // A response without countryCode still navigates, but stores neither a
                        // language nor the first-language flag, so the next launch runs this
                        // lookup again.
                        e.printStackTrace();
                        if (!firstTime) {
                            Intent intent = new Intent(Splash.this, IntroActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Intent intent = new Intent(Splash.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {

            // Any network or parse error picks fa and stores the flag, exactly like an IR country
            // code.
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("getip", "Error: " + error.getMessage());
                AppController.getInstance().getPrefManger().setAppLang("fa");
                OneSignal.getUser().addTag("Lang", "Fa");
                res = getResources();
                newConfig = new Configuration(res.getConfiguration());
                locale = new Locale("en", "US");
                Locale.setDefault(locale);
                newConfig.locale = locale;
                newConfig.setLayoutDirection(locale);
                res.updateConfiguration(newConfig, null);
                AppController.getInstance().getPrefManger().storeFirstLangTime();

                if (!firstTime) {
                    Intent intent = new Intent(Splash.this, IntroActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Modal message with a single retry button, used both for no connectivity (no text given) and
     * for server failures (text given). Retry re-runs the same first step onCreate would choose,
     * and back finishes the whole activity.
     */
    public class NonetDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button retry;
        private TextView diag_text;
        private TextView minprice, maxprice;
        String text = "";

        Button cancel;

        public NonetDialog(Activity a) {
            super(a);
            this.c = a;

        }

        public NonetDialog(Activity a, String text) {
            super(a);
            this.c = a;
            this.text = text;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_nonet);

            retry = (Button) findViewById(R.id.retry);
            diag_text = (TextView) findViewById(R.id.diag_text);
            // With a supplied message, only the text changes and the retry label keeps the
            // layout's own string. With no message, both text and label come from the stored
            // language.
            if (text.compareTo("") != 0) {
                diag_text.setText(text);
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    diag_text.setText("به اینترنت متصل نیستید . لطفا بعد از متصل شدن به اینترنت دوباره تلاش کنید.");
                    retry.setText("تلاش دوباره");
                } else {
                    diag_text.setText("You are not connected to the Internet. Please try again after connecting to the Internet.");
                    retry.setText("Retry");

                }
            }

            retry.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The dialog stays open until a connection is present. The restart then
                    // follows the same firstTime rule as onCreate: a token first when false,
                    // initial-data directly when true.
                    if (cd.isConnectingToInternet()) {
                        dismiss();
                        if (!firstTime) {
                            getToken();
                        } else {
                            getInitial();
                        }
                    } else
                        Toast.makeText(Splash.this, R.string.nonet, Toast.LENGTH_LONG).show();

                }
            });

        }

        /**
         * finish() here is the activity's, so back closes the splash itself, not just the dialog.
         */
        @Override
        public void onBackPressed() {
            finish();


        }
    }

    /**
     * Maintenance notice shown when initial-data sets underConstruction. Both its button and the
     * back key finish the activity, since notGo has already blocked every other way forward.
     */
    public class UnderDialog extends Dialog {

        public Activity c;
        public Dialog d;
        Button yes;
        private TextView maxprice;
        private TextView minprice;
        private TextView diag_text;
        String text = "";

        Button cancel;

        public UnderDialog(Activity a) {
            super(a);
            this.c = a;
        }

        public UnderDialog(Activity a, String text) {
            super(a);
            this.c = a;
            this.text = text;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_under);

            yes = (Button) findViewById(R.id.yes);
            diag_text = (TextView) findViewById(R.id.title);

            // A server message replaces only the text. With no message, the fallback text and the
            // button label follow the stored language.
            if (text.compareTo("") != 0) {
                diag_text.setText(text);
            } else {
                if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
                    diag_text.setText("در حال حاضر با یه مشکل روبه رو هستیم و در حال کار روی آن هستیم." +
                            "لطفا دقایقی دیگر دوباره امتحان کنید.");
                    yes.setText("باشه");
                } else {
                    diag_text.setText("We are under construction. please try again few mintues later.");
                    yes.setText("Ok");

                }
            }

            yes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    finish();

                }
            });

        }

        @Override
        public void onBackPressed() {
            finish();


        }
    }

    /**
     * Builds the phone_model form value. When the model already begins with the manufacturer name
     * (case-sensitive), only the capitalized model is used, to avoid repeating it; otherwise it is
     * the capitalized manufacturer, a space, and the model as-is. Example: "maker" and "maker tab
     * 5" give "Maker Tab 5", while "maker" and "M1" give "Maker M1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    // upper-cases the first letter of every whitespace-separated word
    private static String capitalize(String s) {
        // Null and empty strings are returned unchanged.
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] chars = s.toCharArray();
        String result = "";
        boolean capitalizeNext = true;
        for (char c : chars) {
            // The flag only clears on a letter, so leading digits keep it set. For example, "4g
            // phone" becomes "4G Phone", and a word beginning with punctuation has its first
            // letter raised.
            if (capitalizeNext && Character.isLetter(c)) {
                result = result + Character.toUpperCase(c);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                result = result + c;
            }
        }
        return result;
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 lowercase hex characters. Any failure, such as
     * a missing algorithm or encoding, is rethrown unchecked.
     */
    public static String sha256(String base) {
        try{
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(base.getBytes("UTF-8"));
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff turns a signed byte into 0 to 255, so byte -1 gives "ff"
                // instead of a sign-extended "ffffffff".
                String hex = Integer.toHexString(0xff & hash[i]);
                // Single-digit values get a leading zero, so 0x0a is written "0a" and every byte
                // takes two characters.
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }

    /**
     * First-run language picker shown by getIpFrom. Tapping either row or radio stores the
     * language, tags OneSignal, installs the matching locale, records the first-language flag and
     * navigates.
     */
    public class ChooseLangDialog extends Dialog implements
            android.view.View.OnClickListener {

        public Activity c;
        public Dialog d;
        RelativeLayout english, farsi;
        RadioButton radioEnglish, radioFarsi;
        CardView card_view;

        Button ok, cancel;

        public ChooseLangDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_chooselang);

            english = (RelativeLayout) findViewById(R.id.english);
            farsi = (RelativeLayout) findViewById(R.id.farsi);
            radioEnglish = (RadioButton) findViewById(R.id.radioenglish);
            radioFarsi = (RadioButton) findViewById(R.id.radiofarsi);
            card_view = (CardView) findViewById(R.id.card_view);

            // The fa row is offered only when the server's canChangeLang setting is exactly "yes".
            // Otherwise only English can be picked.
            if (AppController.getInstance().getPrefManger().getCanChangeAppLang().compareTo("yes") == 0) {
                farsi.setVisibility(View.VISIBLE);
            } else {
                farsi.setVisibility(View.GONE);
            }


            radioEnglish.setOnClickListener(this);
            radioFarsi.setOnClickListener(this);
            english.setOnClickListener(this);
            farsi.setOnClickListener(this);

        }

        /**
         * Both the row and its radio button map to the same case, so either tap gives the same
         * result.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.english:
                case R.id.radioenglish:
                    radioEnglish.setActivated(true);
                    radioFarsi.setActivated(false);

                    AppController.getInstance().getPrefManger().setAppLang("en");
                    OneSignal.getUser().addTag("Lang", "En");
                    // The resources are taken from the dialog's owning activity and written into
                    // the outer activity's shared locale fields, the same mapping used elsewhere:
                    // en gives en-CA and fa gives en-US.
                    res = c.getResources();
                    newConfig = new Configuration(res.getConfiguration());
                    locale = new Locale("en", "CA");
                    Locale.setDefault(locale);
                    newConfig.locale = locale;
                    newConfig.setLayoutDirection(locale);
                    res.updateConfiguration(newConfig, null);

                    dismiss();
                    break;
                case R.id.farsi:
                case R.id.radiofarsi:
                    radioEnglish.setActivated(false);
                    radioFarsi.setActivated(true);

                    AppController.getInstance().getPrefManger().setAppLang("fa");
                    OneSignal.getUser().addTag("Lang", "Fa");
                    res = c.getResources();
                    newConfig = new Configuration(res.getConfiguration());
                    locale = new Locale("en", "US");
                    Locale.setDefault(locale);
                    newConfig.locale = locale;
                    newConfig.setLayoutDirection(locale);
                    res.updateConfiguration(newConfig, null);

                    dismiss();
                    break;

                default:
                    break;
            }

            // This runs after the switch for any click routed here, including the default case, so
            // the flag is stored and navigation happens right after the language is set.
            AppController.getInstance().getPrefManger().storeFirstLangTime();

            // Same rule as the other navigation points: IntroActivity when firstTime is false,
            // MainActivity otherwise. The splash is then finished.
            if (!firstTime) {
                Intent intent = new Intent(Splash.this, IntroActivity.class);
                startActivity(intent);
                finish();

            } else {
                Intent intent = new Intent(Splash.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        }
    }

}
