/*
 * Shows a bottom sheet that signs the user in without leaving the current screen. show() inflates
 * the layout and adapts the visible options to the app language and a stored setting. It then
 * wires four buttons: signup and forgot-password open other activities, Google stores a pending
 * action in AuthGate before starting Google sign-in, and login posts the typed credentials to
 * oauth/token. A successful reply is saved into PrefManager, then the sheet closes, AuthGate
 * waiters are released and the caller's runnable runs. The private helpers at the end build the
 * device fields sent with the request.
 */
package app.prinenix.view.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FcmTokenSync;
import app.prinenix.helper.GoogleAuthHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.ForgetPasswordActivity;
import app.prinenix.view.activity.Signup;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <b>شیت ورود واقعی در خودِ معاملات</b> (بدون خروج به صفحهٔ «ورود و ثبت‌نام»).
 * <ul>
 *   <li>ورود نام‌کاربری/گذرواژه = درخواست {@code oauth/token}.</li>
 *   <li>ثبت‌نام = اکتیویتی {@link Signup}.</li>
 *   <li>ورود Google = {@link GoogleAuthHelper#startSignIn}.</li>
 * </ul>
 * بعد از ورودِ موفق، runnable پس از ورود اجرا می‌شود و {@link AuthGate#notifyLoggedIn()}
 * گیت‌های دیگرِ منتظر را هم آزاد می‌کند.
 */
public final class FuturesLoginSheet {

    /**
     * Only static members; not meant to be instantiated.
     */
    private FuturesLoginSheet() {}

    public static void show(Activity host, String whyMessage, Runnable onLoggedIn) {
        // A null or finishing host gets no sheet, so onLoggedIn is never called for that request.
        if (host == null || host.isFinishing()) return;
        BottomSheetDialog sheet = DsBottomSheet.create(host);
        View v = LayoutInflater.from(host).inflate(R.layout.sheet_futures_login, null);
        Ltr.mirror(v); // فیلدهای انگلیسی در RTL چپ‌چین بمانند
        sheet.setContentView(v);

        TextInputLayout inputUser = v.findViewById(R.id.fl_input_user);
        TextInputLayout inputPass = v.findViewById(R.id.fl_input_password);
        TextInputEditText username = v.findViewById(R.id.fl_username);
        TextInputEditText password = v.findViewById(R.id.fl_password);
        MaterialButton btnLogin = v.findViewById(R.id.fl_btn_login);
        MaterialButton btnGoogle = v.findViewById(R.id.fl_btn_google);
        MaterialButton btnSignup = v.findViewById(R.id.fl_btn_signup);
        View btnForget = v.findViewById(R.id.fl_btn_forget);
        View signupCard = v.findViewById(R.id.fl_signup_card);
        View signupOr = v.findViewById(R.id.fl_signup_divider);

        // پیام دلیلِ درخواست ورود، اگر داده شده باشد.
        if (whyMessage != null && !whyMessage.trim().isEmpty()) {
            TextView tvMsg = v.findViewById(R.id.fl_message);
            // The message view is optional in the layout; if it is absent, the reason text is
            // dropped.
            if (tvMsg != null) tvMsg.setText(whyMessage);
        }

        PrefManager pref = AppController.getInstance().getPrefManger();
        // اگر زبان اپ فارسی نباشد کارت ثبت‌نام پنهان می‌شود؛ دکمهٔ Google در فارسی
        // با مقدار "0" در تنظیم ShowGoogleLoginInFa پنهان می‌شود.
        boolean isFa = "fa".equals(pref.getAppLang());
        if (!isFa) {
            if (signupCard != null) signupCard.setVisibility(View.GONE);
            if (signupOr != null) signupOr.setVisibility(View.GONE);
        }
        if (btnGoogle != null) {
            btnGoogle.setVisibility(isFa && "0".equals(pref.getShowGoogleLoginInFa())
                    ? View.GONE : View.VISIBLE);
        }

        // پاک‌سازی عملِ پس از ورودِ باقی‌مانده از قبل.
        AuthGate.clearPostLoginAction();

        // ادامهٔ همان عمل فقط وقتی اجرا شود که ورود واقعاً تمام شود (نه بسته‌شدنِ ساده).
        final boolean[] started = {false};
        // started becomes true only after the Google button passes its connectivity check. Any
        // other dismissal clears AuthGate's post-login action, including back, an outside touch,
        // signup, forgot-password and the dismiss after a password sign-in. The password path runs
        // onLoggedIn directly, so it does not depend on that stored action.
        sheet.setOnDismissListener(d -> { if (!started[0]) AuthGate.clearPostLoginAction(); });

        if (btnSignup != null) {
            btnSignup.setOnClickListener(v2 -> {
                // رفتن به صفحهٔ ثبت‌نام.
                AuthGate.clearPostLoginAction();
                // The pending action is dropped before the sheet closes and the other activity
                // starts, so onLoggedIn is not kept for this request.
                sheet.dismiss();
                host.startActivity(new Intent(host, Signup.class));
            });
        }

        if (btnForget != null) {
            btnForget.setOnClickListener(v2 -> {
                // رفتن به صفحهٔ بازیابی گذرواژه.
                AuthGate.clearPostLoginAction();
                sheet.dismiss();
                host.startActivity(new Intent(host, ForgetPasswordActivity.class));
            });
        }

        if (btnGoogle != null) {
            btnGoogle.setOnClickListener(v2 -> {
                // Without a connection the sheet stays open, nothing is stored, and started stays
                // false.
                if (!new ConnectionDetector(host).isConnectingToInternet()) {
                    Toast.makeText(host, R.string.nonet, Toast.LENGTH_SHORT).show();
                    return;
                }
                // کاربر CTA را لمس کرده → پاک‌سازی هنگام بستن انجام نشود؛ ادامهٔ عمل همراه Google می‌رود.
                started[0] = true;
                if (onLoggedIn != null) AuthGate.setPostLoginAction(onLoggedIn);
                sheet.dismiss();
                GoogleAuthHelper.startSignIn(host);
            });
        }

        btnLogin.setOnClickListener(v2 -> {
            // Both fields are trimmed, so leading or trailing spaces in the password are not sent.
            // The username is checked first, and each check stops at the first empty field with an
            // error shown on its layout.
            if (username == null || password == null) return;
            String user = username.getText() == null ? "" : username.getText().toString().trim();
            String pass = password.getText() == null ? "" : password.getText().toString().trim();
            if (user.isEmpty()) {
                if (inputUser != null) inputUser.setError(host.getString(R.string.err_msg_username));
                return;
            }
            if (inputPass != null) inputUser.setErrorEnabled(false);
            if (pass.isEmpty()) {
                if (inputPass != null) inputPass.setError(host.getString(R.string.err_msg_password));
                return;
            }
            if (inputPass != null) inputPass.setErrorEnabled(false);
            // Connectivity is checked only after both fields pass, so input errors still show
            // while offline.
            if (!new ConnectionDetector(host).isConnectingToInternet()) {
                Toast.makeText(host, Lang.t("به اینترنت متصل نیستید.", "You're not connected to the internet."), Toast.LENGTH_SHORT).show();
                return;
            }

            // ورود واقعی با درخواست oauth/token.
            CustomProgressDialog progressDialog = new CustomProgressDialog(host);
            // Both the success and the error callbacks dismiss this dialog first. Their try
            // wrappers keep a failed dismissal from stopping the rest of the handling.
            progressDialog.show();
            StringRequest loginRequest = new StringRequest(Request.Method.POST, ServerUrls.URL + "oauth/token",
                    response -> {
                        // A reply that is not valid JSON lands in the catch below and shows the
                        // invalid-response toast without saving anything.
                        try { progressDialog.dismiss(); } catch (Exception ignored) {}
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A parsable reply without access_token counts as a failed sign-in,
                            // and nothing is saved.
                            if (!jObj.has("access_token")) {
                                Toast.makeText(host, Lang.t("ورود انجام نشد", "Sign-in failed"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // getJSONObject throws when login_info is missing, which reaches the
                            // catch before any preference is written.
                            JSONObject loginInfo = jObj.getJSONObject("login_info");
                            // Fields absent from login_info are saved as empty strings.
                            // canChangeUsername, userImage and gems are written only when present,
                            // so their earlier stored values are kept. The username is also stored
                            // as the user's own referral code.
                            pref.setLogin();
                            pref.setUserToken(jObj.getString("access_token"));
                            pref.setRefreshToken(jObj.optString("refresh_token", ""));
                            pref.setUserId(loginInfo.optString("userId", ""));
                            pref.setUserName(loginInfo.optString("username", ""));
                            if (loginInfo.has("canChangeUsername"))
                                pref.setCanChangeUsername(loginInfo.optBoolean("canChangeUsername", true));
                            pref.setEmail(loginInfo.optString("email", ""));
                            pref.setMobile(loginInfo.optString("mobile", ""));
                            if (loginInfo.has("userImage")) pref.setUserImage(loginInfo.optString("userImage", ""));
                            pref.setUserOwnRefCode(loginInfo.optString("username", ""));
                            pref.setUserDaysInRows(loginInfo.optString("userDaysInRows", ""));
                            pref.setUserCoins(loginInfo.optString("coins", ""));
                            pref.setUserCoinsInUsd(loginInfo.optString("coinsInUsd", ""));
                            if (loginInfo.has("gems")) pref.setUserGems(loginInfo.optString("gems", ""));
                            String refCode = loginInfo.optString("referralCode", "");
                            // optString returns the text "null" for a JSON null, so that text and
                            // the empty string are both skipped and leave the stored referral code
                            // unchanged.
                            if (refCode != null && !refCode.isEmpty() && !"null".equals(refCode)) {
                                pref.setUserSetRefCode(refCode);
                            }
                            // Any failure in syncing the push token is swallowed, so it cannot
                            // interrupt a completed sign-in.
                            try { FcmTokenSync.syncCurrentToken(); } catch (Throwable ignored) {}

                            // Preferences are saved before notifyLoggedIn and the runnable, so
                            // waiting gates and onLoggedIn already see the logged-in state.
                            sheet.dismiss();
                            Toast.makeText(host, Lang.t("با موفقیت وارد شدید.", "You're signed in."), Toast.LENGTH_SHORT).show();
                            AuthGate.notifyLoggedIn();
                            if (onLoggedIn != null) onLoggedIn.run();
                        } catch (Exception e) {
                            Toast.makeText(host, Lang.t("پاسخ سرور نامعتبر بود", "The server response was invalid"), Toast.LENGTH_SHORT).show();
                        }
                    },
                    volleyError -> {
                        try { progressDialog.dismiss(); } catch (Exception ignored) {}
                        NetworkResponse networkResponse = volleyError.networkResponse;
                        // Only server errors that carry a response are parsed, and their
                        // status_text is shown, falling back to a generic sign-in message. An
                        // unreadable body or any other failure, such as a timeout, shows the
                        // generic error string.
                        if (volleyError instanceof ServerError && networkResponse != null) {
                            try {
                                // Uses the charset from the response headers, or UTF-8 when none
                                // is given.
                                String body = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                String msg = new JSONObject(body).optString("status_text",
                                        Lang.t("ورود انجام نشد", "Sign-in failed"));
                                Toast.makeText(host, msg, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(host, R.string.errorec, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(host, R.string.errorec, Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // The same trimmed input is sent under both username and mobile, alongside the
                    // password grant type and the device details built by the helpers below.
                    Map<String, String> params = new HashMap<>();
                    params.put("username", user);
                    params.put("mobile", user);
                    params.put("password", pass);
                    params.put("client_id", "YOUR_CLIENT_ID");
                    params.put("client_secret", "YOUR_CLIENT_SECRET");
                    params.put("grant_type", "password");
                    params.put("phone_model", deviceName());
                    params.put("app_version", versionCode(host));
                    params.put("android_id", androidId(host));
                    params.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                    // sanitize turns any null value, for example a null device code or ANDROID_ID,
                    // into "" before the form is encoded.
                    return sanitize(params);
                }
            };
            // The request runs asynchronously on the app's shared Volley queue; Volley delivers
            // the callbacks above on the main thread.
            AppController.getInstance().addToRequestQueue(loginRequest);
        });

        sheet.show();
    }

    // ---------- کمک‌های خصوصی ----------

    private static Map<String, String> sanitize(Map<String, String> map) {
        // Replacing the value of an existing key does not change the HashMap's structure, so
        // updating entries while iterating is allowed here.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() == null) map.put(entry.getKey(), "");
        }
        return map;
    }

    private static String androidId(Activity host) {
        // Any lookup failure sends "" instead of aborting the request.
        try { return Settings.Secure.getString(host.getContentResolver(), Settings.Secure.ANDROID_ID); }
        catch (Exception e) { return ""; }
    }

    private static String versionCode(Activity host) {
        // Sends the integer versionCode as text, or "0" if the package lookup fails.
        try { return String.valueOf(host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionCode); }
        catch (Exception e) { return "0"; }
    }

    private static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive. Example: manufacturer "abc" with model "abc x1"
        // gives "Abc X1", and with model "Z9" gives "Abc Z9"; the model part is never capitalized
        // in the second case.
        if (model != null && manufacturer != null && model.startsWith(manufacturer)) return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) return s;
        // Upper-cases the first letter of each whitespace-separated word and leaves every other
        // character as it is. Leading non-letters do not reset the flag, so "2go box" becomes "2Go
        // Box"; null or empty input comes back unchanged.
        boolean cap = true;
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (cap && Character.isLetter(c)) {
                out.append(Character.toUpperCase(c));
                cap = false;
            } else if (Character.isWhitespace(c)) {
                out.append(c);
                cap = true;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
