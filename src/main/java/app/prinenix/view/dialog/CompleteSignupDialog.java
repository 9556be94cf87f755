/*
 * Runs the last step of Google sign-up as a bottom sheet. show checks its inputs and builds a
 * sheet that cannot be cancelled; on submit it validates the username and calls submitRegister.
 * submitRegister sends a Volley POST while a progress dialog is up and the submit button is
 * disabled. A response goes to handleRegisterSuccess, which checks the status field and passes the
 * content object to saveSession; a network error goes to handleRegisterError. The stored referrer
 * in the shared PrefManager both hides the referral field and overrides any typed code.
 */
package app.prinenix.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FcmTokenSync;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.MainActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * <ol>
 *   <li>Collect a username from the player.</li>
 *   <li>Optionally let the player enter a referral code (hidden if a referrer
 *       is already stored).</li>
 *   <li>POST to {@code users/register} with
 *       {@code registerType=2, googleId, verifyId, email, username, referrerCode}.</li>
 *   <li>On success persist the returned token bundle so the rest of the app
 *       sees a logged-in user.</li>
 * </ol>
 *
 */
public final class CompleteSignupDialog {

    private static final String TAG = "CompleteSignup";

    private CompleteSignupDialog() { /* no instances */ }

    /**
     * Pop up the bottom-sheet. If the activity is already finishing the call
     * is a no-op.
     */
    public static void show(final Activity activity,
                            final String googleId,
                            final String verifyId,
                            final String email) {
        if (activity == null || activity.isFinishing()) return;
        // Without both IDs no sheet or request is built; the user sees a failure toast instead.
        if (TextUtils.isEmpty(googleId) || TextUtils.isEmpty(verifyId)) {
            Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
            return;
        }

        final BottomSheetDialog sheet = DsBottomSheet.create(activity);

        final View root = LayoutInflater.from(activity)
                .inflate(R.layout.sheet_complete_signup, null);
        Ltr.mirror(root);
        sheet.setContentView(root);

        // Keep the sheet open until the user submits.
        sheet.setCancelable(false);
        sheet.setCanceledOnTouchOutside(false);
        // Full content height, no collapsed state and no dragging match the non-cancelable sheet,
        // so only a successful submit closes it.
        final BottomSheetBehavior<FrameLayout> behavior = sheet.getBehavior();
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(false);

        // Cache views
        final TextInputLayout inputUsername = root.findViewById(R.id.cs_input_username);
        final TextInputEditText etUsername  = root.findViewById(R.id.cs_username);
        final TextInputLayout inputRef      = root.findViewById(R.id.cs_input_referral);
        final TextInputEditText etRef       = root.findViewById(R.id.cs_referral);
        final LinearLayout refBlock         = root.findViewById(R.id.cs_referral_block);
        final MaterialButton submitBtn      = root.findViewById(R.id.cs_submit);
        final TextView emailLabel           = root.findViewById(R.id.cs_email);

        // Hide the referral block when a referrer is already stored.
        final PrefManager pref = AppController.getInstance().getPrefManger();
        final String presetRef = pref.getRefferName();
        // Only the block is hidden here; the stored value itself is sent later by getParams, which
        // re-reads it at request time.
        if (presetRef != null && !presetRef.isEmpty()) {
            if (refBlock != null) refBlock.setVisibility(View.GONE);
        }

        // Show the account email when one was given.
        if (emailLabel != null) {
            // With no email, the label keeps whatever visibility the layout gives it.
            if (email != null && !email.isEmpty()) {
                emailLabel.setVisibility(View.VISIBLE);
                emailLabel.setText(email);
            }
        }

        submitBtn.setOnClickListener(v -> {
            String username = textOf(etUsername);
            // textOf trims the input, so a username of only spaces counts as empty and shows the
            // error without sending anything.
            if (username.isEmpty()) {
                if (inputUsername != null) inputUsername.setError(activity.getString(R.string.err_msg_username));
                return;
            } else if (inputUsername != null) {
                inputUsername.setError(null);
            }
            // The referral field's error is cleared but its text is not checked; an empty referral
            // is simply left out of the request.
            if (inputRef != null) inputRef.setError(null);

            String referral = textOf(etRef);
            submitRegister(activity, sheet, submitBtn, googleId, verifyId, email, username, referral);
        });

        sheet.show();
    }

    // ── Network ───────────────────────────────────────────────────────────

    private static void submitRegister(final Activity activity,
                                       final BottomSheetDialog sheet,
                                       final MaterialButton submitBtn,
                                       final String googleId,
                                       final String verifyId,
                                       final String email,
                                       final String username,
                                       final String typedReferral) {
        // If the activity has started finishing, nothing is sent and the button stays enabled.
        if (activity == null || activity.isFinishing()) return;

        // Disabling the button stops repeat taps from sending a second registration while one is
        // in flight; both callbacks turn it back on.
        submitBtn.setEnabled(false);
        final CustomProgressDialog progressDialog = new CustomProgressDialog(activity);
        progressDialog.setCancelable(false);
        // Any exception from showing the progress dialog is ignored, so the request still goes
        // out.
        try { progressDialog.show(); } catch (Exception ignored) {}

        String url = ServerUrls.URL + "users/register";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                response -> {
                    hideProgress(progressDialog);
                    submitBtn.setEnabled(true);
                    // The progress dialog is hidden and the button re-enabled before the outcome
                    // is handled, so a failed status leaves the sheet ready for another try.
                    handleRegisterSuccess(activity, sheet, response);
                },
                error -> {
                    hideProgress(progressDialog);
                    submitBtn.setEnabled(true);
                    handleRegisterError(activity, error);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance()
                        .getPrefManger().getToken());
                // The local header carries the stored app language alongside the bearer token.
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the referrer read below is
                // the stored value at send time, not when the sheet opened.
                final PrefManager pref = AppController.getInstance().getPrefManger();

                Map<String, String> params = new HashMap<>();
                params.put("username", username);

                // A stored referrer wins over the value the user typed.
                String preset = pref.getRefferName();
                // Example: a stored referrer "abc" with a typed "xyz" sends referrerCode=abc; with
                // nothing stored and nothing typed, the key is omitted.
                if (preset != null && !preset.isEmpty()) {
                    params.put("referrerCode", preset);
                } else if (typedReferral != null && !typedReferral.isEmpty()) {
                    params.put("referrerCode", typedReferral);
                }

                params.put("registerType", "2");
                params.put("googleId", googleId);
                params.put("verifyId", verifyId);
                // A null email is sent as an empty string rather than dropped.
                params.put("email", email == null ? "" : email);

                params.put("gcm", "");
                params.put("phoneModel", getDeviceName());
                params.put("device_code", pref.getDeviceCode());
                try {
                    String androidId = Settings.Secure.getString(
                            activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // The Android ID is added only when the platform returns one; any exception
                    // during the lookup just leaves it out.
                    if (androidId != null) params.put("androidId", androidId);
                } catch (Exception ignored) {}
                // sanitize turns any null value left in the map into an empty string before the
                // body is encoded.
                return sanitize(params);
            }
        };
        // The request joins the app-wide queue, and Volley delivers both callbacks later on the
        // main thread.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Reached whenever the HTTP call succeeds; the JSON status field, compared as a string,
     * decides between a session and an error toast.
     */
    private static void handleRegisterSuccess(Activity activity, BottomSheetDialog sheet, String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.optString("status", "");
            // Status "400" or "-1" shows the generic error; any other status except "200" shows
            // the server's status_text when it is present.
            if ("400".equals(status) || "-1".equals(status)) {
                Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
                return;
            }
            if (!"200".equals(status)) {
                String msg = json.optString("status_text", "");
                Toast.makeText(activity,
                        msg.isEmpty() ? activity.getString(R.string.errorec) : msg,
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The token bundle is under "content".
            JSONObject result = json.getJSONObject("content");
            // saveSession throws if content, login_info or access_token is missing; the catch
            // below turns that into the generic error toast, and the sheet stays open.
            saveSession(result);
            // Clearing the stored referrer stops it from hiding the referral block or overriding a
            // typed code in a later sign-up.
            AppController.getInstance().getPrefManger().setRefferName("");

            // Dismiss and jump to MainActivity.
            if (sheet != null) {
                // Dismissal is guarded because the sheet may already be gone; a failure here does
                // not block the navigation below.
                try { if (sheet.isShowing()) sheet.dismiss(); } catch (Exception ignored) {}
            }
            if (activity != null && !activity.isFinishing()) {
                Toasty.success(activity, R.string.successfullyregister, Toast.LENGTH_LONG).show();
                // A host that already is MainActivity stays in place. Otherwise MainActivity is
                // brought to the front, with the activities above it cleared, and the host is
                // finished.
                if (!(activity instanceof MainActivity)) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "register parse failed", e);
            Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * login_info is read before any preference is written. access_token, however, is read after
     * setLogin and setGoogleLogin, and getString throws when it is absent.
     */
    private static void saveSession(JSONObject result) throws Exception {
        JSONObject loginInfo = result.getJSONObject("login_info");
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setLogin();
        p.setGoogleLogin();
        p.setUserToken(result.getString("access_token"));
        p.setRefreshToken(result.optString("refresh_token", ""));
        p.setUserId(loginInfo.optString("userId", ""));
        p.setUserName(loginInfo.optString("username", ""));
        // Optional fields are written only when their key exists, so stored values survive a
        // response that leaves them out; userId, username and email are always overwritten, with
        // "" when absent.
        if (loginInfo.has("canChangeUsername")) p.setCanChangeUsername(loginInfo.optBoolean("canChangeUsername", true));
        p.setEmail(loginInfo.optString("email", ""));
        if (loginInfo.has("mobile"))           p.setMobile(loginInfo.optString("mobile", ""));
        if (loginInfo.has("userImage"))        p.setUserImage(loginInfo.optString("userImage", ""));
        if (loginInfo.has("userDaysInRows"))   p.setUserDaysInRows(loginInfo.optString("userDaysInRows", ""));
        if (loginInfo.has("coins"))            p.setUserCoins(loginInfo.optString("coins", ""));
        if (loginInfo.has("coinsInUsd"))       p.setUserCoinsInUsd(loginInfo.optString("coinsInUsd", ""));
        if (loginInfo.has("gems"))             p.setUserGems(loginInfo.optString("gems", ""));
        // The user's own referral code is stored from the returned username.
        p.setUserOwnRefCode(loginInfo.optString("username", ""));
        String sr = loginInfo.optString("referralCode", "");
        // The literal text "null" is treated like an empty code and is not stored.
        if (sr != null && !sr.isEmpty() && !"null".equals(sr)) p.setUserSetRefCode(sr);
        // Any Throwable from token sync is swallowed, so login still completes and AuthGate is
        // notified.
        try { FcmTokenSync.syncCurrentToken(); } catch (Throwable ignored) {}
        AuthGate.notifyLoggedIn();
    }

    private static void handleRegisterError(Activity activity, VolleyError error) {
        VolleyLog.d(TAG, "Error: " + error.getMessage());
        NetworkResponse r = error.networkResponse;
        // Only a ServerError with a body is parsed; in Volley this includes its ClientError
        // subclass for 4xx codes. Timeouts and connection errors go straight to the generic toast.
        if (error instanceof ServerError && r != null && r.data != null) {
            try {
                // The charset comes from the Content-Type header, with utf-8 when none is given.
                String body = new String(r.data, HttpHeaderParser.parseCharset(r.headers, "utf-8"));
                JSONObject json = new JSONObject(body);
                String msg = json.optString("status_text", "");
                if (!msg.isEmpty()) {
                    // A non-empty status_text is shown and ends handling; an unparsable body or an
                    // empty message falls through to the generic toast.
                    Toasty.info(activity, msg).show();
                    return;
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private static void hideProgress(CustomProgressDialog d) {
        try { if (d != null && d.isShowing()) d.dismiss(); } catch (Exception ignored) {}
    }

    private static String textOf(TextInputEditText e) {
        // A null field or null text yields "", and surrounding whitespace is trimmed.
        return (e == null || e.getText() == null) ? "" : e.getText().toString().trim();
    }

    private static Map<String, String> sanitize(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Replacing the value of an existing key is not a structural change, so writing during
            // this entry-set iteration is allowed.
            if (entry.getValue() == null) map.put(entry.getKey(), "");
        }
        return map;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive. Manufacturer "abc" with model "abc x1" gives "Abc X1",
        // while model "Z9" gives "Abc Z9".
        if (model != null && manufacturer != null && model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }
    private static String capitalize(String s) {
        // Null becomes "", and an empty string is returned unchanged.
        if (TextUtils.isEmpty(s)) return s == null ? "" : s;
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Only letters are raised to upper case, and only whitespace re-arms the flag, so "1st
            // go" becomes "1St Go".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            }
            if (Character.isWhitespace(c)) capitalizeNext = true;
            phrase.append(c);
        }
        return phrase.toString();
    }
}
