/*
 * Builds a sign-up form in code and validates the entries locally, stopping at the first failing
 * field. It then posts them as a registration request, and on a status "200" reply stores the
 * returned session and profile in PrefManager. After that it syncs the FCM token, notifies
 * AuthGate and returns to MainActivity. The referral field is pre-filled from the "reffer" extra,
 * falling back to the stored referrer name. The submit button is disabled while a request is in
 * flight and enabled again on either reply.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.FcmTokenSync;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sign-up with a username, mobile number and password (optional email and the inviter's code,
 * taken from the "reffer" extra or the stored referrer). It posts users/register like the Google
 * sign-up, keeps the returned session and goes to MainActivity.
 */
public class Signup extends AppCompatActivity {

    private EditText username, mobile, email, password, password2, referral;
    private Button submit;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before any resource is read, so that Lang strings, the layout
        // direction and the arrow glyph follow the app language.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefManager pref = AppController.getInstance().getPrefManger();
        boolean dark = pref.getIsDarkMode();
        int color = getResources().getColor(dark ? R.color.white : R.color.colorPrimary);
        // Converts 20 dp to pixels and truncates the result. Example: density 2.75 gives 55 px,
        // used for the page padding and the gaps above and below the title and login link.
        int pad = (int) (20 * getResources().getDisplayMetrics().density);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(getResources().getColor(dark ? R.color.darkestGray : R.color.white));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        TextView back = new TextView(this);
        // In Persian (right-to-left) the back arrow points right, and in English it points left.
        back.setText(Lang.isFa() ? "→" : "←");
        back.setTextSize(22);
        back.setTextColor(color);
        back.setOnClickListener(v -> finish());
        root.addView(back);

        TextView title = new TextView(this);
        title.setText(Lang.t("ثبت نام", "Sign up"));
        title.setTextSize(22);
        title.setTextColor(color);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 0, 0, pad);
        root.addView(title);

        // field() adds each EditText to root as it is created, so the order of these calls is the
        // order of the fields on screen.
        username = field(root, Lang.t("نام کاربری", "Username"), InputType.TYPE_CLASS_TEXT);
        mobile = field(root, Lang.t("شماره موبایل", "Mobile number"), InputType.TYPE_CLASS_PHONE);
        email = field(root, Lang.t("ایمیل (اختیاری)", "Email (optional)"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        password = field(root, Lang.t("رمز عبور", "Password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password2 = field(root, Lang.t("تکرار رمز عبور", "Repeat password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        referral = field(root, Lang.t("کد معرف (اختیاری)", "Referral code (optional)"), InputType.TYPE_CLASS_TEXT);

        String reffer = getIntent().getStringExtra("reffer");
        // The intent extra takes precedence, and the stored referrer name is used only when the
        // extra is null or empty. If neither is set, the field stays blank.
        if (reffer == null || reffer.isEmpty()) reffer = pref.getRefferName();
        if (reffer != null && !reffer.isEmpty()) referral.setText(reffer);

        submit = new Button(this);
        submit.setText(Lang.t("ثبت نام", "Sign up"));
        // Validation runs first; register is reached only when every check passes.
        submit.setOnClickListener(v -> validateAndSend());
        root.addView(submit);

        TextView login = new TextView(this);
        login.setText(Lang.t("حساب دارید؟ وارد شوید", "Have an account? Log in"));
        login.setTextColor(color);
        login.setGravity(Gravity.CENTER);
        login.setPadding(0, pad, 0, 0);
        login.setOnClickListener(v -> finish());
        root.addView(login);

        setContentView(scroll);
    }

    private EditText field(LinearLayout root, String hint, int type) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setSingleLine(true);
        e.setInputType(type);
        root.addView(e);
        return e;
    }

    private static String text(EditText e) {
        // Trims the text, so the checks and the request see values without leading or trailing
        // spaces. A null Editable becomes an empty string.
        return e.getText() == null ? "" : e.getText().toString().trim();
    }

    private void validateAndSend() {
        // Each check returns after setting the error on its own field, so only the first failing
        // field is marked.
        String u = text(username), m = text(mobile), p = text(password);
        if (u.length() < 3) {
            username.setError(Lang.t("نام کاربری حداقل ۳ حرف", "At least 3 characters"));
            return;
        }
        // Accepts an optional leading "+" followed by 10 to 14 digits. Example: "+989121234567"
        // has 12 digits and passes; "0912123" has 7 digits and fails; spaces or dashes always
        // fail.
        if (!m.matches("\\+?[0-9]{10,14}")) {
            mobile.setError(Lang.t("شماره موبایل معتبر نیست", "Not a valid mobile number"));
            return;
        }
        String em = text(email);
        // Email is checked only when it is filled in; an empty value is sent as "".
        if (!em.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(em).matches()) {
            email.setError(Lang.t("ایمیل معتبر نیست", "Not a valid email"));
            return;
        }
        if (p.length() < 6) {
            password.setError(Lang.t("رمز عبور حداقل ۶ کاراکتر", "At least 6 characters"));
            return;
        }
        // Both passwords are compared after trimming, so values that differ only in surrounding
        // spaces count as equal.
        if (!p.equals(text(password2))) {
            password2.setError(Lang.t("تکرار رمز یکسان نیست", "Passwords do not match"));
            return;
        }
        register(u, m, em, p, text(referral));
    }

    private void register(final String user, final String mob, final String mail, final String pass, final String ref) {
        // Disabled until one of the listeners runs, which keeps a second tap from sending a
        // duplicate registration while the request is in flight.
        submit.setEnabled(false);
        final CustomProgressDialog progress = new CustomProgressDialog(this);
        progress.setCancelable(false);
        progress.show();
        StringRequest req = new StringRequest(Request.Method.POST, ServerUrls.URL + "users/register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        submit.setEnabled(true);
                        onRegistered(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                submit.setEnabled(true);
                String msg = "";
                try {
                    // On an HTTP error, the body is parsed as JSON using the charset from the
                    // headers (UTF-8 if none is given), and its status_text is shown. If the body
                    // is absent or unreadable, the generic errorec string is shown instead.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        msg = new JSONObject(new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"))).optString("status_text", "");
                    }
                } catch (Exception ignored) {
                }
                Toast.makeText(Signup.this, msg.isEmpty() ? getString(R.string.errorec) : msg, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> h = new HashMap<>();
                // Sends whatever token is stored at the time, together with the app language in
                // "local", even though the user is not logged in yet.
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("registerType", "1");
                params.put("username", user);
                params.put("mobile", mob);
                params.put("email", mail);
                params.put("password", pass);
                // The referrer code is sent only when non-empty. "gcm" is always sent empty, and
                // device_code and androidId fall back to "". If reading ANDROID_ID throws,
                // androidId is left out entirely.
                if (!ref.isEmpty()) params.put("referrerCode", ref);
                params.put("gcm", "");
                params.put("phoneModel", Build.MANUFACTURER + " " + Build.MODEL);
                String device = AppController.getInstance().getPrefManger().getDeviceCode();
                params.put("device_code", device == null ? "" : device);
                try {
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    params.put("androidId", androidId == null ? "" : androidId);
                } catch (Exception ignored) {
                }
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /** Status "200" carries the session under content, as for the Google sign-up. */
    private void onRegistered(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The status is compared as a string. optString turns a numeric 200 into "200", so
            // either JSON type is accepted.
            if (!"200".equals(json.optString("status"))) {
                String msg = json.optString("status_text", "");
                Toast.makeText(this, msg.isEmpty() ? getString(R.string.errorec) : msg, Toast.LENGTH_LONG).show();
                return;
            }
            // content, login_info and access_token are required. If any is missing, the catch
            // shows errorec and nothing after the failing read is stored, though earlier setters
            // in this block may already have run.
            JSONObject content = json.getJSONObject("content");
            JSONObject info = content.getJSONObject("login_info");
            PrefManager p = AppController.getInstance().getPrefManger();
            p.setLogin();
            p.setUserToken(content.getString("access_token"));
            p.setRefreshToken(content.optString("refresh_token", ""));
            p.setUserId(info.optString("userId", ""));
            p.setUserName(info.optString("username", ""));
            p.setEmail(info.optString("email", ""));
            p.setMobile(info.optString("mobile", ""));
            // Optional fields overwrite the stored values only when the key is present, so values
            // from before this sign-up remain if the server leaves them out.
            if (info.has("userImage")) p.setUserImage(info.optString("userImage", ""));
            if (info.has("coins")) p.setUserCoins(info.optString("coins", ""));
            if (info.has("coinsInUsd")) p.setUserCoinsInUsd(info.optString("coinsInUsd", ""));
            if (info.has("gems")) p.setUserGems(info.optString("gems", ""));
            // The user's own referral code is set to the username.
            p.setUserOwnRefCode(info.optString("username", ""));
            String sr = info.optString("referralCode", "");
            // An empty value, or the literal text "null", is ignored and the stored referrer code
            // keeps its old value.
            if (!sr.isEmpty() && !"null".equals(sr)) p.setUserSetRefCode(sr);
            // Clearing the stored referrer keeps it from pre-filling a later sign-up form.
            p.setRefferName("");
            try {
                // Any failure in the token sync, including an Error, is swallowed so that the
                // sign-up still completes.
                FcmTokenSync.syncCurrentToken();
            } catch (Throwable ignored) {
            }
            AuthGate.notifyLoggedIn();
            Toast.makeText(this, Lang.t("ثبت نام انجام شد.", "You are signed up."), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity in the task.
            // SINGLE_TOP hands this intent to its onNewIntent instead of recreating it, and
            // without a "tab" extra no tab request is made there.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.errorec, Toast.LENGTH_LONG).show();
        }
    }
}
