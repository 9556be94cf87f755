/*
 * Builds the inline sign-in card inside a profile fragment's root view and attaches its click
 * handlers; the activity captured in wire is shared by every handler. Password login validates the
 * two fields and checks connectivity. It then shows a progress dialog and posts a password-grant
 * form to ServerUrls.URL + "oauth/token" through the app's Volley queue. A response with an access
 * token is written into PrefManager, the FCM token is synced, AuthGate is notified and the
 * caller's onLogin runs. Google sign-in is only started here with the caller's launcher, and its
 * result is not handled in this class.
 */
package app.prinenix.view.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.FcmTokenSync;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.ForgetPasswordActivity;
import app.prinenix.view.activity.Signup;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wires the inline sign-in card shown on the profile screen when the user
 * has no session. Handles password login, Google sign-in (via
 * GoogleAuthHelper), and navigation to Signup / ForgetPasswordActivity.
 * Successful auth persists the session, fires AuthGate.notifyLoggedIn()
 * and runs the supplied onLogin Runnable.
 */
public final class ProfileLoginGate {

    /**
     * Only static methods are exposed, so no instance is ever created.
     */
    private ProfileLoginGate() { }

    /**
     * Call after root has been inflated. The method returns silently when the fragment, root, host
     * activity or the profile_login_gate view is missing, and every child view found below is
     * null-checked before use.
     */
    public static void wire(Fragment fragment,
                            View root,
                            ActivityResultLauncher<Intent> googleLauncher,
                            Runnable onLogin) {
        if (fragment == null || root == null) return;
        final Activity activity = fragment.getActivity();
        if (activity == null) return;

        View gate = root.findViewById(R.id.profile_login_gate);
        if (gate == null) return;

        // Lookups are scoped to the gate view, so ids elsewhere in root are not matched.
        TextInputLayout inputUser     = gate.findViewById(R.id.plg_input_user);
        TextInputLayout inputPassword = gate.findViewById(R.id.plg_input_password);
        TextInputEditText etUsername  = gate.findViewById(R.id.plg_username);
        TextInputEditText etPassword  = gate.findViewById(R.id.plg_password);
        MaterialButton btnLogin       = gate.findViewById(R.id.plg_btn_login);
        MaterialButton btnGoogle      = gate.findViewById(R.id.plg_btn_google);
        MaterialButton btnSignup      = gate.findViewById(R.id.plg_btn_signup);
        View btnForget                = gate.findViewById(R.id.plg_btn_forget);
        View footerCard               = gate.findViewById(R.id.plg_signup_card);
        View footerHr                 = gate.findViewById(R.id.plg_signup_divider);

        // Hide the Sign Up footer on non-Persian locales.
        if (!"fa".equals(AppController.getInstance().getPrefManger().getAppLang())) {
            if (footerCard != null) footerCard.setVisibility(View.GONE);
            if (footerHr != null) footerHr.setVisibility(View.GONE);
        }

        // Per-locale Google button visibility.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0
                && AppController.getInstance().getPrefManger().getShowGoogleLoginInFa().compareTo("0") == 0
                && btnGoogle != null) {
            // The button is hidden only when the language is "fa" and the flag is "0". For
            // example, language "en" keeps it visible whatever the flag says.
            btnGoogle.setVisibility(View.GONE);
        }

        // ─── Buttons ────────────────────────────────────────────────────
        if (btnSignup != null) {
            btnSignup.setOnClickListener(v ->
                    activity.startActivity(new Intent(activity, Signup.class)));
        }
        if (btnForget != null) {
            btnForget.setOnClickListener(v ->
                    activity.startActivity(new Intent(activity, ForgetPasswordActivity.class)));
        }
        if (btnGoogle != null) {
            btnGoogle.setOnClickListener(v -> {
                // Connectivity is checked before launching, so the launcher is not started while
                // offline.
                if (!new ConnectionDetector(activity).isConnectingToInternet()) {
                    Toast.makeText(activity, R.string.nonet, Toast.LENGTH_SHORT).show();
                    return;
                }
                GoogleAuthHelper.startSignIn(activity, googleLauncher);
            });
        }
        if (btnLogin != null) {
            // The views are handed over rather than their text, so the fields are read at click
            // time.
            btnLogin.setOnClickListener(v -> submitPasswordLogin(activity,
                    inputUser, inputPassword, etUsername, etPassword,
                    onLogin));
        }
    }

    /**
     * The steps run in order: validate, check the network, show the dialog, then queue the
     * request. Any early return happens before the dialog appears, so it never stays open.
     */
    private static void submitPasswordLogin(Activity activity,
                                            TextInputLayout inputUser,
                                            TextInputLayout inputPassword,
                                            TextInputEditText etUsername,
                                            TextInputEditText etPassword,
                                            Runnable onLogin) {
        if (etUsername == null || etPassword == null) return;
        // A null Editable counts as empty. The password is trimmed too, so surrounding spaces are
        // never sent.
        String user = etUsername.getText() == null ? "" : etUsername.getText().toString().trim();
        String pass = etPassword.getText() == null ? "" : etPassword.getText().toString().trim();

        // Validation stops at the first error, so a password error appears only once a username is
        // present. setErrorEnabled(false) clears an earlier error.
        if (user.isEmpty()) {
            if (inputUser != null) inputUser.setError(activity.getString(R.string.err_msg_username));
            return;
        }
        if (inputUser != null) inputUser.setErrorEnabled(false);

        if (pass.isEmpty()) {
            if (inputPassword != null) inputPassword.setError(activity.getString(R.string.err_msg_password));
            return;
        }
        if (inputPassword != null) inputPassword.setErrorEnabled(false);

        if (!new ConnectionDetector(activity).isConnectingToInternet()) {
            Toast.makeText(activity, R.string.nonet, Toast.LENGTH_SHORT).show();
            return;
        }

        // Both callbacks dismiss the dialog inside a try, so a failed dismiss, such as on a closed
        // window, does not skip the rest of the handling.
        final CustomProgressDialog loading = new CustomProgressDialog(activity);
        loading.show();

        // These are final copies for the anonymous getParams override.
        final String username = user;
        final String password = pass;
        StringRequest request = new StringRequest(Request.Method.POST, ServerUrls.URL + "oauth/token",
                response -> {
                    try { loading.dismiss(); } catch (Exception ignored) { }
                    try {
                        JSONObject json = new JSONObject(response);
                        // A body without access_token counts as a failure, and nothing is stored.
                        if (!json.has("access_token")) {
                            Toast.makeText(activity,
                                    Lang.t("ورود انجام نشد", "Sign-in failed"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // getJSONObject throws when login_info is absent, and this happens before
                        // any pref is written. That path ends in the invalid-response toast with
                        // stored state unchanged.
                        JSONObject loginInfo = json.getJSONObject("login_info");
                        final PrefManager prefs = AppController.getInstance().getPrefManger();
                        prefs.setLogin();
                        prefs.setUserToken(json.getString("access_token"));
                        // Optional fields default to an empty string when missing.
                        prefs.setRefreshToken(json.optString("refresh_token", ""));
                        prefs.setUserId(loginInfo.optString("userId", ""));
                        prefs.setUserName(loginInfo.optString("username", ""));
                        // This field, userImage and gems are written only when present, so earlier
                        // stored values survive otherwise.
                        if (loginInfo.has("canChangeUsername")) {
                            prefs.setCanChangeUsername(loginInfo.optBoolean("canChangeUsername", true));
                        }
                        prefs.setEmail(loginInfo.optString("email", ""));
                        prefs.setMobile(loginInfo.optString("mobile", ""));
                        if (loginInfo.has("userImage")) {
                            prefs.setUserImage(loginInfo.optString("userImage", ""));
                        }
                        // The user's own referral code is stored as the username value.
                        prefs.setUserOwnRefCode(loginInfo.optString("username", ""));
                        prefs.setUserDaysInRows(loginInfo.optString("userDaysInRows", ""));
                        prefs.setUserCoins(loginInfo.optString("coins", ""));
                        prefs.setUserCoinsInUsd(loginInfo.optString("coinsInUsd", ""));
                        if (loginInfo.has("gems")) {
                            prefs.setUserGems(loginInfo.optString("gems", ""));
                        }
                        String refCode = loginInfo.optString("referralCode", "");
                        // Empty text and the literal text "null" are skipped, so a JSON null does
                        // not overwrite the stored code.
                        if (refCode != null && !refCode.isEmpty() && !"null".equals(refCode)) {
                            prefs.setUserSetRefCode(refCode);
                        }

                        // FCM sync failures are swallowed so sign-in still completes.
                        try { FcmTokenSync.syncCurrentToken(); }
                        catch (Throwable ignored) { }

                        Toast.makeText(activity,
                                Lang.t("با موفقیت وارد شدید.", "You're signed in."),
                                Toast.LENGTH_SHORT).show();
                        // AuthGate is notified before the caller's onLogin runs.
                        AuthGate.notifyLoggedIn();
                        if (onLogin != null) onLogin.run();
                    } catch (Exception e) {
                        Toast.makeText(activity,
                                Lang.t("پاسخ سرور نامعتبر بود", "The server response was invalid"),
                                Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    try { loading.dismiss(); } catch (Exception ignored) { }
                    // Only ServerError with a response body gets the server's message. Its
                    // status_text is shown, or a default when the key is absent.
                    NetworkResponse resp = error.networkResponse;
                    if (error instanceof ServerError && resp != null) {
                        try {
                            // The charset comes from the response headers, falling back to utf-8.
                            String body = new String(resp.data, HttpHeaderParser.parseCharset(resp.headers, "utf-8"));
                            JSONObject msg = new JSONObject(body);
                            Toast.makeText(activity,
                                    msg.optString("status_text",
                                            Lang.t("ورود انجام نشد", "Sign-in failed")),
                                    Toast.LENGTH_LONG).show();
                            return;
                        } catch (Exception ignored) { }
                    }
                    // The generic error toast covers network failures, other error types and
                    // unparsable error bodies.
                    Toast.makeText(activity, R.string.errorec, Toast.LENGTH_SHORT).show();
                }) {
            // Volley form-encodes this map as the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                // The input goes out as both username and mobile, so the server may match either
                // one.
                params.put("mobile", username);
                params.put("password", password);
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("grant_type", "password");
                // Device metadata is sent with the credentials on every login.
                params.put("phone_model", deviceName());
                params.put("app_version", versionCode(activity));
                params.put("android_id", androidId(activity));
                params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                return sanitize(params);
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Null values, such as a null device code or ANDROID_ID, are replaced with an empty string so
     * the form body carries no nulls. Replacing a value does not change the key set, so iterating
     * while calling put is allowed.
     */
    private static Map<String, String> sanitize(Map<String, String> params) {
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) params.put(e.getKey(), "");
        }
        return params;
    }

    /**
     * Returns an empty string if the lookup throws.
     */
    private static String androidId(Activity activity) {
        try {
            return Settings.Secure.getString(
                    activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) { return ""; }
    }

    /**
     * Uses the integer versionCode field, with "0" when the package lookup fails.
     */
    private static String versionCode(Activity activity) {
        try {
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return String.valueOf(pi.versionCode);
        } catch (Exception e) { return "0"; }
    }

    /**
     * If the model already starts with the manufacturer, only the model is used: "motorola" with
     * "motorola one" gives "Motorola one". Otherwise they are joined: "samsung" with "SM-G991B"
     * gives "Samsung SM-G991B".
     */
    private static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model != null && manufacturer != null && model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Only the first character is upper-cased, using the default locale. Null or empty input is
     * returned unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
}
