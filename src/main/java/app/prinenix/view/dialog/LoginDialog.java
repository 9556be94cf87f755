/*
 * Shows a username/password login form, checks that both fields are filled while the user types,
 * and posts a password-grant request to the server's oauth/token endpoint through the app's Volley
 * queue. On a reply that carries an access token, it stores the tokens and profile fields in the
 * shared preference manager and reopens MainActivity over the host activity. Server errors become
 * toasts. Calling show() does not display this form; it hands off to AuthGate.requireLogin
 * instead.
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
import app.prinenix.helper.AuthGate;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

    /**
     * Host activity; supplies resources, the content resolver and the window, and is the screen
     * finished after a successful login.
     */
    public Activity c;
    public Dialog d;
    CardView cardPassword, cardUser;
    Button btnLogin;
    TextView btnForget;
    TextView text, btnSignup;
    LinearLayout loginLayout;
    private ProgressDialog pDialog;
    ConnectionDetector cd;
    private EditText inputEmail, inputPassword;
    private TextInputLayout inputLayoutEmail, inputLayoutPassword;
    private Typeface fatype;
    /**
     * Optional heading text; the empty default keeps the length check in onCreate from ever seeing
     * null when the one-argument constructor is used.
     */
    private String txt = "";
    private int versionCode;
    private String version;
    /**
     * Stays null if reading the secure setting throws, and is then sent as the four-character
     * string "null".
     */
    private String androidId;

    public LoginDialog(Activity a) {
        super(a);
        this.c = a;
    }

    public LoginDialog(Activity a, String txt) {
        super(a);
        this.c = a;
        this.txt = txt;
    }

    /**
     * Passes a null title, so AuthGate gets no heading to show.
     */
    public static void showSheet(Activity activity) {
        showSheet(activity, null);
    }

    public static void showSheet(Activity activity, String title) {
        AuthGate.requireLogin(activity, title, null);
    }

    /**
     * Replaces Dialog.show without calling super, so the call goes to AuthGate.requireLogin with
     * txt as the title rather than opening this dialog's own window.
     */
    @Override
    public void show() {
        showSheet(c, txt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login);

        cd = new ConnectionDetector(c);

        btnSignup = findViewById(R.id.btnSignup);
        text = findViewById(R.id.text);
        btnLogin = findViewById(R.id.btnLogin);
        loginLayout = findViewById(R.id.loginLayout);
        cardUser = findViewById(R.id.cardUser);
        cardPassword = findViewById(R.id.cardPassword);
        // The signup link is shown only when the stored app language is exactly "fa"; any other
        // value hides it.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") ==
                0) {
            btnSignup.setVisibility(View.VISIBLE);
        } else {
            btnSignup.setVisibility(View.GONE);

        }


        inputEmail = findViewById(R.id.username);
        inputPassword = findViewById(R.id.password);
        inputPassword.setTransformationMethod(new PasswordTransformationMethod());
        inputEmail.addTextChangedListener(new LoginDialog.MyTextWatcher(inputEmail));
        inputPassword.addTextChangedListener(new LoginDialog.MyTextWatcher(inputPassword));

        inputLayoutEmail = findViewById(R.id.input_user);
        inputLayoutPassword = findViewById(R.id.input_password);
        inputLayoutPassword.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf"));
        fatype = Typeface.createFromAsset(c.getAssets(), "fonts/isans.ttf");
        pDialog = new ProgressDialog(c);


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
        // Sizes the form against the screen width. On a 1000 px wide screen it is 600 px on a
        // tablet and 850 px otherwise.
        if (((AppController) c.getApplicationContext()).getIsTablet(c)) {
            loginLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.60);
        } else {
            loginLayout.getLayoutParams().width = (int) (((AppController) c.getApplicationContext()).getScreenWidth() * 0.85);

        }


        // Any exception here is swallowed, leaving androidId null.
        try {
            androidId = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);


            TelephonyManager tm = (TelephonyManager) c
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
        }

        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name and code are read from the package info; only versionCode is sent with
        // the login request.
        version = pInfo.versionName;
        versionCode = pInfo.versionCode;
        text = (TextView) findViewById(R.id.text);
        // The heading is replaced only when txt has at least two characters; shorter text keeps
        // the layout's default.
        if (txt.length() > 1)
            text.setText(txt);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before Signup starts, so it is not left over the host
                // activity.
                dismiss();

                // Launching signup activity
                Intent i = new Intent(c, Signup.class);
                c.startActivity(i);

            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });


    }

    /**
     * The username is checked before the password and each check returns early, so only the first
     * empty field shows an error. No request is made while offline.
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
            Toast.makeText(c, Lang.t("به اینترنت متصل نیستید .", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the progress dialog, then enqueues a form-encoded POST whose fields come from
     * getParams when Volley sends it. The reply is handled asynchronously by the two listeners.
     */
    public void checkLogin(String url) {

        pDialog.show();
        pDialog.setMessage(Lang.t("در حال ارسال اطلاعات", "Sending…"));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("see login", "response received");
                        try {
                            JSONObject object = new JSONObject(response);
                            // A reply with no access_token writes nothing and shows no message;
                            // only the progress dialog is closed.
                            if (object.has("access_token")) {

                                // Missing keys make getJSONObject or getString throw
                                // JSONException, which stops the remaining writes. Preferences
                                // already written by then are kept.
                                JSONObject login_info = object.getJSONObject("login_info");
                                AppController.getInstance().getPrefManger().setLogin();
                                AppController.getInstance().getPrefManger().setUserToken(object.getString("access_token"));
                                AppController.getInstance().getPrefManger().setRefreshToken(object.getString("refresh_token"));
                                AppController.getInstance().getPrefManger().setUserId(login_info.getString("userId"));
                                AppController.getInstance().getPrefManger().setUserName(login_info.getString("username"));
                                AppController.getInstance().getPrefManger().setEmail(login_info.getString("email"));
                                AppController.getInstance().getPrefManger().setMobile(login_info.getString("mobile"));
                                if (login_info.has("userImage")) {
                                    AppController.getInstance().getPrefManger().setUserImage(login_info.getString("userImage"));

                                }
                                // The user's own referral code is set from the username field of
                                // the reply.
                                AppController.getInstance().getPrefManger().setUserOwnRefCode(login_info.getString("username"));
                                AppController.getInstance().getPrefManger().setUserDaysInRows(login_info.getString("userDaysInRows"));
                                AppController.getInstance().getPrefManger().setUserCoins(login_info.getString("coins"));
                                AppController.getInstance().getPrefManger().setUserCoinsInUsd(login_info.getString("coinsInUsd"));
                                // org.json returns the text "null" for a JSON null, so a referral
                                // code is saved only when the server actually sent one.
                                if (login_info.getString("referralCode").compareTo("null") != 0 && login_info.getString("referralCode") != null) {
                                    AppController.getInstance().getPrefManger().setUserSetRefCode(login_info.getString("referralCode"));

                                }

                                Toast.makeText(c, Lang.t("با موفقیت وارد حساب کاربری خود شدید.", "You're signed in."), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(c, MainActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and
                                // drops the screens above it; the host is then finished.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                c.startActivity(intent);
                                c.finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after the try block, so it runs after a success, a reply without a
                        // token, and a parse failure alike.
                        pDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("see lesson", "Error: 11 " + error.getMessage());

                pDialog.hide();


                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError that carries a response body produces a toast. Timeouts, lost
                // connections and other failures just hide the progress dialog.
                if (error instanceof ServerError && networkResponse != null) {

                    try {
                        // The body is decoded with the charset named in the response headers, or
                        // UTF-8 when none is named.
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject object = new JSONObject(res);
                        Log.d("errorre", res + " -");
                        // A status of "400" shows the server's own status_text. Any other status
                        // shows a generic error. A body that is not JSON, or has no status, is
                        // caught below and also gets the generic message.
                        if (object.getString("status").compareTo("400") ==
                                0) {
                            pDialog.hide();

                            Toast.makeText(c, object.getString("status_text") + " ", Toast.LENGTH_LONG).show();

                        } else {
                            pDialog.hide();

                            Toast.makeText(c, Lang.t("با خطا مواجه شد .", "Something went wrong."), Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        Toast.makeText(c, Lang.t("با خطا مواجه شد .", "Something went wrong."), Toast.LENGTH_LONG).show();
                    }

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                Log.d("SSs", "SEND POST");
                params.put("username", inputEmail.getText().toString());
                params.put("mobile", inputEmail.getText().toString());
                params.put("password", inputPassword.getText().toString());
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "password");
                params.put("phone_model", getDeviceName());
                params.put("app_version", versionCode + "");
                // Concatenating with "" turns a null androidId into the string "null".
                params.put("android_id", androidId + "");
                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                return checkParams(params);
            }

            // Any null value, such as a missing device code, is replaced by an empty string so
            // every key is still sent. Replacing the value of an existing key does not change the
            // HashMap's structure, so changing it during entrySet iteration does not throw
            // ConcurrentModificationException.
            private Map<String, String> checkParams(Map<String, String> map) {
                for (Map.Entry<String, String> pairs : map.entrySet()) {
                    if (pairs.getValue() == null) {
                        map.put(pairs.getKey(), "");
                    }
                }
                return map;
            }

        };

        AppController.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Same null-to-empty replacement as the copy inside the request; entries with non-null values
     * are left as they are.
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
     * Validating form
     */

    private boolean validateEmail() {
        // Only checks that the field is not blank after trimming; spaces alone count as empty. The
        // format is not checked. A passing check clears any earlier error.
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

    private boolean validatePassword() {
        // Same blank-after-trim rule as the username; the password's length and content are not
        // checked.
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

    /**
     * Builds a readable device label from Build fields. With manufacturer "acme" and model "x1",
     * it returns "Acme x1": only the manufacturer is capitalized. When the model starts with the
     * manufacturer, for example "acme x1", it returns "Acme X1". The startsWith test is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer)
                    + " " + model;
        }
    }


    /**
     * Upper-cases the first letter of every whitespace-separated word.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Only letters are upper-cased and no character is lowered, so a word that starts with a
        // digit gets its first letter raised: "2nd gen" becomes "2Nd Gen". Null or empty input is
        // returned unchanged.
        char[] chars = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char ch : chars) {
            if (capitalizeNext && Character.isLetter(ch)) {
                phrase += Character.toUpperCase(ch);
                capitalizeNext = false;
            } else {
                if (Character.isWhitespace(ch)) {
                    capitalizeNext = true;
                }
                phrase += ch;
            }
        }
        return phrase;
    }


    /**
     * True only for non-empty text that fully matches the platform's EMAIL_ADDRESS pattern.
     */
    private boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            c.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates its field again after each edit, so an error clears as soon as text is typed and
     * comes back when the field is emptied.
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
            // Picks the validator by the view id the watcher was built with; any other id is
            // ignored.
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
