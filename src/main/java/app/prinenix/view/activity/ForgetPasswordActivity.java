/*
 * Runs a three-step password reset: the user enters a phone number, then the SMS code sent to it,
 * then a new password. Each step's button validates its field, checks connectivity, and posts to
 * the server through the shared Volley queue. A "200" status in the JSON reply either moves to the
 * next panel through showStep or, after the last step, closes the screen. The text fields are the
 * only state carried between steps, so later requests re-read the phone and code the user typed
 * earlier. One lazily created progress dialog is shown before each request and hidden on every
 * response and error path.
 */
package app.prinenix.view.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.dialog.CustomProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

// Three-step forget-password flow:
// phone -> check the SMS code -> set a new password.
public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Created on first use in showProgress and then reused for every request, so at most one
     * dialog exists per activity.
     */
    private CustomProgressDialog progress;

    // Step containers and the step indicator pills.
    private View phoneLayout;
    private View codeLayout;
    private View passwordLayout;
    private TextView step1;
    private TextView step2;
    private TextView step3;

    /**
     * Every validator and showStep/styleStep checks these views for null before use, so a layout
     * without one of them does not crash the flow.
     */
    private TextInputLayout inputLayoutPhone;
    private TextInputLayout inputLayoutCode;
    private TextInputLayout inputLayoutPassword;
    private TextInputEditText inputPhone;
    private TextInputEditText inputCode;
    private TextInputEditText inputPassword;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by LocaleHelper before the activity attaches it, so every
        // getString call in this class resolves through the wrapped context.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // Toolbar: back arrow + title.
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbar.setTitle("");
        toolbarTitle.setText(R.string.forgetpassword);
        toolbarTitle.setTextSize(18);
        toolbarBack.setOnClickListener(v -> finish());

        // Step views.
        phoneLayout = findViewById(R.id.forget_phone_layout);
        codeLayout = findViewById(R.id.forget_code_layout);
        passwordLayout = findViewById(R.id.forget_password_layout);
        step1 = findViewById(R.id.forget_step_1);
        step2 = findViewById(R.id.forget_step_2);
        step3 = findViewById(R.id.forget_step_3);

        inputLayoutPhone = findViewById(R.id.input_phone);
        inputLayoutCode = findViewById(R.id.input_code);
        inputLayoutPassword = findViewById(R.id.input_password);
        inputPhone = findViewById(R.id.phoneNumber);
        inputCode = findViewById(R.id.codeNumber);
        inputPassword = findViewById(R.id.password);

        MaterialButton sendActivationCodeBtn = findViewById(R.id.btn_send_code);
        MaterialButton checkActivationCodeBtn = findViewById(R.id.btn_verify_code);
        MaterialButton changePasswordBtn = findViewById(R.id.btn_change_password);
        MaterialButton resendActivationCodeBtn = findViewById(R.id.btn_resend_code);
        MaterialButton back2Btn = findViewById(R.id.btn_change_phone);

        sendActivationCodeBtn.setOnClickListener(v -> submitPhone());
        checkActivationCodeBtn.setOnClickListener(v -> submitCode());
        changePasswordBtn.setOnClickListener(v -> submitPassword());
        // Resend runs the same path as the first send. A successful reply calls showStep(2) again,
        // so the user stays on the code panel.
        resendActivationCodeBtn.setOnClickListener(v -> submitPhone());
        // Going back to change the phone clears the typed code, so a stale code is not sent with
        // the new number.
        back2Btn.setOnClickListener(v -> {
            if (inputCode != null) inputCode.setText("");
            showStep(1);
        });

        // applyStep only styles the pills and does not touch panel visibility, so which panel
        // shows at launch comes from the layout XML.
        applyStep(1);
    }

    // ------------------------------------------------------------- actions

    private void submitPhone() {
        // Validation runs before the connectivity check, so field errors show even when offline
        // and no request is queued for invalid input.
        if (!validatePhone()) return;
        if (!ensureOnline()) return;
        sendActivationCode();
    }

    private void submitCode() {
        if (!validateCode()) return;
        if (!ensureOnline()) return;
        checkActivationCode();
    }

    private void submitPassword() {
        if (!validatePassword()) return;
        if (!ensureOnline()) return;
        changePassword();
    }

    private boolean ensureOnline() {
        ConnectionDetector cd = new ConnectionDetector(this);
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean validatePhone() {
        String value = textOf(inputPhone);
        // The length is measured on the trimmed text and is the only check, with no digit test.
        // "09123" (5 characters) is rejected, while any 11-character string passes.
        if (value.isEmpty() || value.length() < 11) {
            if (inputLayoutPhone != null) inputLayoutPhone.setError(getString(R.string.err_msg_phone));
            return false;
        }
        // Disabling the error clears any message left by an earlier failed attempt.
        if (inputLayoutPhone != null) inputLayoutPhone.setErrorEnabled(false);
        return true;
    }

    private boolean validateCode() {
        if (textOf(inputCode).isEmpty()) {
            if (inputLayoutCode != null) inputLayoutCode.setError(getString(R.string.err_msg_code));
            return false;
        }
        if (inputLayoutCode != null) inputLayoutCode.setErrorEnabled(false);
        return true;
    }

    private boolean validatePassword() {
        if (textOf(inputPassword).isEmpty()) {
            if (inputLayoutPassword != null) inputLayoutPassword.setError(getString(R.string.err_msg_password));
            return false;
        }
        if (inputLayoutPassword != null) inputLayoutPassword.setErrorEnabled(false);
        return true;
    }

    // ------------------------------------------------------------- network

    private void sendActivationCode() {
        // Every exit of the request, whether the success callback, its catch, or handleApiError,
        // calls hideProgress, so the dialog cannot stay up after a reply.
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/forgot-password/",
                response -> {
                    hideProgress();
                    try {
                        JSONObject resp = new JSONObject(response);
                        // optString turns a numeric JSON value into text, so both 200 and "200"
                        // match. A missing status yields "" and falls to the warning branch.
                        String status = resp.optString("status", "");
                        if ("200".equals(status)) {
                            showStep(2);
                        } else {
                            // The server's status_text is shown when present; otherwise the
                            // generic errorec message is shown.
                            Toasty.warning(ForgetPasswordActivity.this,
                                    resp.optString("status_text", getString(R.string.errorec)),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ForgetPasswordActivity.this, R.string.errorec, Toast.LENGTH_SHORT).show();
                    }
                },
                this::handleApiError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the value sent is the
                // field's text at that moment, already trimmed by textOf.
                params.put("mobile", textOf(inputPhone));
                return sanitize(params);
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void checkActivationCode() {
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/check-activation-code/",
                response -> {
                    hideProgress();
                    try {
                        JSONObject resp = new JSONObject(response);
                        String status = resp.optString("status", "");
                        if ("200".equals(status)) {
                            showStep(3);
                        } else if ("-1".equals(status)) {
                            // status -1: nothing is shown
                        } else {
                            Toasty.error(ForgetPasswordActivity.this,
                                    resp.optString("status_text", getString(R.string.errorec)),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ForgetPasswordActivity.this, R.string.errorec, Toast.LENGTH_SHORT).show();
                    }
                },
                this::handleApiError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The phone is read again from the step-1 field, which is hidden but still holds
                // the number, so verification depends on that field not being cleared.
                params.put("mobile", textOf(inputPhone));
                params.put("code", textOf(inputCode));
                return sanitize(params);
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private void changePassword() {
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "users/change-password-with-code",
                response -> {
                    hideProgress();
                    try {
                        JSONObject resp = new JSONObject(response);
                        String status = resp.optString("status", "");
                        if ("200".equals(status)) {
                            Toasty.success(ForgetPasswordActivity.this,
                                    getString(R.string.forget_success), Toast.LENGTH_LONG).show();
                            // On success a confirmation toast is shown and the activity closes,
                            // returning to whatever screen started it.
                            finish();
                        } else if ("-1".equals(status)) {
                            // status -1: nothing is shown
                        } else {
                            Toasty.error(ForgetPasswordActivity.this,
                                    resp.optString("status_text", getString(R.string.errorec)),
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(ForgetPasswordActivity.this, R.string.errorec, Toast.LENGTH_SHORT).show();
                    }
                },
                this::handleApiError) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The code from step 2 is sent again here, together with the new password, so the
                // server can check both in one call.
                params.put("mobile", textOf(inputPhone));
                params.put("code", textOf(inputCode));
                params.put("password", textOf(inputPassword));
                return sanitize(params);
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    // A server error whose JSON body has status 400 shows its "status_text";
    // everything else gets the generic message.
    private void handleApiError(VolleyError error) {
        // Hidden first, so the dialog closes even if parsing below throws.
        hideProgress();
        NetworkResponse response = error.networkResponse;
        // Only a ServerError that carries a response body is parsed. Timeouts and no-connection
        // errors go straight to the generic toast.
        if (error instanceof ServerError && response != null) {
            try {
                // Uses the charset from the Content-Type header, and UTF-8 when none is given.
                String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject obj = new JSONObject(res);
                // This checks the "status" field inside the JSON body, not the HTTP code. optInt
                // also accepts "400" as a string, while a missing field gives 0 and fails the
                // check.
                if (obj.optInt("status", 0) == HttpsURLConnection.HTTP_BAD_REQUEST) {
                    Toasty.warning(ForgetPasswordActivity.this,
                            obj.optString("status_text", getString(R.string.errorec)),
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Bodies with any other status are logged and then fall through to the generic
                    // toast.
                    Log.d("ForgetPassword", res);
                }
            } catch (Exception ignore) {
                // fall through to the generic message
            }
        }
        Toasty.warning(ForgetPasswordActivity.this, getString(R.string.errorec), Toast.LENGTH_LONG).show();
    }

    /**
     * Every request in this class sends the stored token as a bearer Authorization header and the
     * app language in a "local" header.
     */
    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return headers;
    }

    // ---------------------------------------------------------------- steps

    // Reveal only the active step panel and update the numbered pills.
    private void showStep(int step) {
        // GONE removes the hidden panels from layout, so only the active step takes space.
        if (phoneLayout != null) phoneLayout.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        if (codeLayout != null) codeLayout.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        if (passwordLayout != null) passwordLayout.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        applyStep(step);
    }

    // Highlight only the current step pill with the brand accent.
    private void applyStep(int step) {
        styleStep(step1, step == 1);
        styleStep(step2, step == 2);
        styleStep(step3, step == 3);
    }

    private void styleStep(TextView pill, boolean active) {
        if (pill == null) return;
        pill.setBackgroundResource(active ? R.drawable.ds_bg_brand_tint_rounded : R.drawable.ds_bg_sunken);
        // Active pills use the brand color and bold font; the others use the tertiary text color
        // and regular font.
        pill.setTextColor(getResources().getColor(active ? R.color.ds_brand : R.color.ds_text_tertiary));
        // Font paths are relative to the app's assets folder.
        pill.setTypeface(Typeface.createFromAsset(getAssets(),
                active ? "fonts/isans_bold.ttf" : "fonts/isans.ttf"));
    }

    // ---------------------------------------------------------------- utils

    private void showProgress() {
        if (progress == null) progress = new CustomProgressDialog(this);
        try {
            // Any exception from show is swallowed, so a failed display does not stop the request
            // from being queued.
            progress.show();
        } catch (Exception ignore) {
            // ignore
        }
    }

    private void hideProgress() {
        try {
            // The null check covers onDestroy running before any request has created the dialog.
            if (progress != null) progress.dismiss();
        } catch (Exception ignore) {
            // ignore
        }
    }

    private static String textOf(TextInputEditText editText) {
        // Trims the text and returns "" for a null view or null Editable, so callers never get
        // null.
        return editText != null && editText.getText() != null ? editText.getText().toString().trim() : "";
    }

    // Replace null param values with empty strings.
    private static Map<String, String> sanitize(Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) params.put(entry.getKey(), "");
        }
        return params;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity when it is destroyed while
        // a request is pending.
        hideProgress();
        super.onDestroy();
    }
}
