/*
 * Shows a login dialog that takes a username or mobile number and a password, checks both fields
 * on every edit and again on submit, and posts them with device details to the server's OAuth
 * token endpoint through the app's shared Volley queue. onCreate must run first. It binds the
 * views, applies the theme colours and width, reads the device id and version code, and wires both
 * buttons. A tap on the login button runs submitForm, which calls checkLogin only when both fields
 * are non-blank and a connection is reported. A successful response is written into the preference
 * manager and the host activity is replaced by MainActivity; a server error shows a toast.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Signup;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendVipCommentsDialog extends Dialog {
    /*
    *
    *    this class will be a custom dialog .
    *    use for get login information
    *    and show login layout
    *
     */
    TextView btnForget;
    /**
     * Host activity, used as the context for resources, toasts and intents; it is finished after a
     * successful login.
     */
    public Activity c;
    public Dialog d;
    Button btnLogin;
    CardView cardUser, cardPassword;
    ConnectionDetector cd;
    LinearLayout loginLayout;
    TextView btnSignup;
    /**
     * Progress indicator shown while the token request is in flight; it is created in onCreate, so
     * checkLogin needs onCreate to have run.
     */
    private android.app.ProgressDialog pDialog;
    /**
     * androidId is read in onCreate and stays null if that lookup throws; getParams then sends it
     * as the text "null" through string concatenation.
     */
    private String androidId, version;
    private EditText inputEmail, inputPassword;
    private Typeface fatype;
    TextView text;
    /**
     * Optional message for the text view; it is empty by default and replaces the layout's text
     * only when longer than one character.
     */
    private String txt="";
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    /**
     * Sent as app_version in the login request.
     */
    private int versionCode;


    public SendVipCommentsDialog(Activity a) {
        super(a);
        this.c = a;
    }

    /**
     * Also stores a message; a value of one character or less leaves the layout's own text in
     * place.
     */
    public SendVipCommentsDialog(Activity a,String txt) {
        super(a);
        this.c = a;
        this.txt=txt;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);
        cd = new ConnectionDetector(c);
        btnSignup = (TextView) findViewById(R.id.btnSignup);
        text = (TextView) findViewById(R.id.text);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        loginLayout = (LinearLayout) findViewById(R.id.loginLayout);
        cardUser = (CardView) findViewById(R.id.cardUser);
        cardPassword = (CardView) findViewById(R.id.cardPassword);

        // The signup link is shown only when the stored app language is "fa"; for any other
        // language it is set to GONE and takes no space.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa")==0){
            btnSignup.setVisibility(View.VISIBLE);
        }
        else {
            btnSignup.setVisibility(View.GONE);
        }
        inputEmail = (EditText) findViewById(R.id.username);
        inputPassword = (EditText) findViewById(R.id.password);
        inputPassword.setTransformationMethod(new PasswordTransformationMethod());
        // Each watcher re-validates its own field after every edit, so error hints appear and
        // clear while the user types.
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmail));
        inputPassword.addTextChangedListener(new MyTextWatcher(inputPassword));
        inputLayoutEmail = (TextInputLayout) findViewById(R.id.input_user);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_password);
        inputLayoutPassword.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
        // The same font is kept in fatype so that validateEmail and validatePassword can apply it
        // to the error hints.
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");

        pDialog = new android.app.ProgressDialog(c);

        // In light mode the hint colours are not set, so they keep the layout defaults.
        if (AppController.getInstance().getPrefManger().getIsDarkMode()) {
            loginLayout.setBackgroundColor(c.getResources().getColor(R.color.darkestGray));
            cardUser.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
            cardPassword.setCardBackgroundColor(c.getResources().getColor(R.color.colorPrimary));
            text.setTextColor(c.getResources().getColor(R.color.white));
            inputEmail.setTextColor(c.getResources().getColor(R.color.white));
            inputEmail.setHintTextColor(c.getResources().getColor(R.color.whiteee));
            inputPassword.setTextColor(c.getResources().getColor(R.color.white));
            inputPassword.setHintTextColor(c.getResources().getColor(R.color.whiteee));
        } else {
            loginLayout.setBackgroundColor(c.getResources().getColor(R.color.white));
            cardUser.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            cardPassword.setCardBackgroundColor(c.getResources().getColor(R.color.white));
            text.setTextColor(c.getResources().getColor(R.color.grayText));
            inputEmail.setTextColor(c.getResources().getColor(R.color.grayText));
            inputPassword.setTextColor(c.getResources().getColor(R.color.grayText));
        }
        // Dialog width is a fraction of the screen width: 60% on tablets and 85% otherwise, e.g. a
        // 1080 px phone screen gives (int)(1080 * 0.85) = 918 px.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            loginLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.6);
        } else {
            loginLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);
        }
        // Any exception while reading the device id is swallowed, which leaves androidId null.
        try {
            androidId = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
        }
        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = pInfo.versionName;
        versionCode = pInfo.versionCode;
        text=(TextView)findViewById(R.id.text);
        if (txt.length()>1)text.setText(txt);
            btnSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before Signup starts, and the host activity stays open
                    // underneath.
                    dismiss();
                    Intent myintent=new Intent(c, Signup.class);
                    c.startActivity(myintent);
                }
            });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });

    }

    /**
     * Validation runs in order and stops at the first failing field, so an empty username leaves
     * focus on the username and the password is not checked. The token request is queued only when
     * both fields pass and ConnectionDetector reports a connection; otherwise a localized toast
     * appears and nothing is sent.
     */
    private void submitForm() {
        if (!validateEmail()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        String url = ServerUrls.URL + "oauth/token";
        Log.d("URRL", url);


        if (cd.isConnectingToInternet()) {

            checkLogin(url);

        } else {

            Toast.makeText(c, Lang.t("به اینترنت متصل نیستید .","You're not connected to the internet."), Toast.LENGTH_SHORT).show();


        }


    }

    /**
     * Shows the progress dialog and queues a form POST to url. Volley calls getParams when it
     * builds the body, so the field values sent are the ones present at that moment.
     */
    public void checkLogin(String url) {
        pDialog.show();
        pDialog.setMessage(Lang.t("در حال ارسال اطلاعات","Sending…"));
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the response carries the access and refresh tokens, so its body is not logged
                Log.d("see login", "response received");
                // A response without access_token only hides the progress dialog. With one,
                // login_info must hold every key read by getString; otherwise a JSONException is
                // printed and navigation is skipped, while the values stored before the missing
                // key remain stored.
                JSONObject object = null;
                JSONObject loginInfo = null;

                try {
                    object = new JSONObject(response);
                    if (object.has("access_token")) {
                        loginInfo = object.getJSONObject("login_info");
                        AppController.getInstance().getPrefManger().setLogin();
                        AppController.getInstance().getPrefManger().setUserToken(object.getString("access_token"));
                        AppController.getInstance().getPrefManger().setRefreshToken(object.getString("refresh_token"));
                        AppController.getInstance().getPrefManger().setUserId(loginInfo.getString("userId"));
                        AppController.getInstance().getPrefManger().setUserName(loginInfo.getString("username"));
                        AppController.getInstance().getPrefManger().setEmail(loginInfo.getString("email"));
                        AppController.getInstance().getPrefManger().setMobile(loginInfo.getString("mobile"));
                        if (loginInfo.has("userImage")) {
                            AppController.getInstance().getPrefManger().setUserImage(loginInfo.getString("userImage"));

                        }
                        // The user's own referral code is stored as the username.
                        AppController.getInstance().getPrefManger().setUserOwnRefCode(loginInfo.getString("username"));
                        AppController.getInstance().getPrefManger().setUserDaysInRows(loginInfo.getString("userDaysInRows"));
                        AppController.getInstance().getPrefManger().setUserCoins(loginInfo.getString("coins"));
                        AppController.getInstance().getPrefManger().setUserCoinsInUsd(loginInfo.getString("coinsInUsd"));
                        // referralCode is stored only when it is not the literal text "null",
                        // which is what getString returns for a JSON null.
                        if (loginInfo.getString("referralCode").compareTo("null") != 0 && loginInfo.getString("referralCode") != null) {
                            AppController.getInstance().getPrefManger().setUserSetRefCode(loginInfo.getString("referralCode"));
                        }


                        Toast.makeText(c, Lang.t("با موفقیت وارد حساب کاربری خود شدید.","You're signed in."), Toast.LENGTH_LONG).show();
                        // CLEAR_TOP brings MainActivity forward, then both dialogs close and the
                        // host activity finishes, so it does not remain behind MainActivity.
                        Intent myintent = new Intent(c, MainActivity.class);
                        myintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        c.startActivity(myintent);
                        pDialog.dismiss();
                        dismiss();
                        c.finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every success-path outcome, including a body without access_token and a
                // JSON parse failure.
                pDialog.hide();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is hidden for every error, but a message appears only for a
                // ServerError that has a response. A JSON status of "400" shows the server's
                // status_text, and any other status shows a generic localized message. Other error
                // types, and bodies that are not JSON or lack a status key, show nothing.
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());

                pDialog.hide();
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        // The body is decoded with the charset from the response headers and falls
                        // back to UTF-8 when none is given.
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject errorobj = null;
                        try {
                            errorobj = new JSONObject(res);
                            Log.d("errorre", res + " -");
                            if (errorobj.getString("status").compareTo("400") == 0) {
                                pDialog.hide();
                                Toast.makeText(c, errorobj.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                            } else {
                                pDialog.hide();
                                Toast.makeText(c, Lang.t("با خطا مواجه شد .","Something went wrong."), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to login url

                Map<String, String> params = new HashMap<String, String>();
                Log.d("SSs", "SEND POST");
                params.put("username", inputEmail.getText().toString());
                params.put("mobile", inputEmail.getText().toString());
                params.put("password", inputPassword.getText().toString());
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "password");
                params.put("phone_model",getDeviceName());
                // versionCode and androidId become strings through concatenation, so a null
                // androidId is sent as "null".
                params.put("app_version",versionCode+"");
                params.put("android_id",androidId+"");
                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());

                return checkParams(params);
            }

            // Replaces each null value with an empty string so every key is still sent. put on a
            // key that already exists does not change the HashMap's structure, so doing this while
            // iterating does not throw.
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
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Same null-to-empty replacement as the copy inside the request; getParams calls that inner
     * copy, not this method.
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

    /**
     * Checks only that the trimmed text is non-empty; no email format is tested. On failure it
     * sets the localized error in the app font and moves focus to the field. On success it
     * disables the error, which also removes the space kept for it.
     */
    private boolean validateEmail() {
        if (inputEmail.getText().toString().trim().isEmpty()) {
            inputLayoutEmail.setError(c.getString(R.string.err_msg_username));
            inputLayoutEmail.setTypeface(fatype);
            requestFocus(inputEmail);
            return false;
        } else {
            inputLayoutEmail.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rule as validateEmail, applied to the password: a password made only of spaces fails.
     */
    private boolean validatePassword() {
        if (inputPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(c.getString(R.string.err_msg_password));
            inputLayoutPassword.setTypeface(fatype);
            requestFocus(inputPassword);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    //start getting device info
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter at the start and after each whitespace, and leaves every other
     * character as it is. Non-letters do not clear the flag, so "1st gen" becomes "1St Gen". Null
     * or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }


    /**
     * True only for non-empty text that matches the platform EMAIL_ADDRESS pattern.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The keyboard mode is set on the host activity's window, and only when the view actually took
     * focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            c.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Routes afterTextChanged to the validator of the field it was built for, chosen by view id;
     * any other id does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {

                case R.id.username:
                    validateEmail();
                    break;

                case R.id.password:
                    validatePassword();
                    break;
            }
        }
    }
}
