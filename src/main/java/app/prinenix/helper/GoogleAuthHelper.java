/*
 * Drives Google sign-in from an Activity through to a stored session. startSignIn clears the
 * cached Google account and launches the account picker, and handleSignInResult pulls the idToken
 * and email from the returned Intent. verifyWithBackend then waits for GuestTokenHelper to provide
 * a bearer token before postVerify sends both values to the server. applyLoginResponse either
 * persists the session through saveSession and routes to MainActivity, or opens
 * CompleteSignupDialog for an account the server does not know yet. One ProgressDialog created in
 * verifyWithBackend is passed along this chain and hidden when the token step fails or the request
 * returns. Failures surface as toasts, and diagnostic logs include the signing certificate SHA-1.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.dialog.CompleteSignupDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import es.dmoral.toasty.Toasty;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Sign in with Google". Flow:
 *   1. ensure a guest OAuth token, so the backend accepts the call
 *   2. native Google Sign-In → Google returns a signed `idToken`
 *   3. POST the idToken to users/verify-google-token/
 *      - content.access_token present → existing user, log in directly
 *      - content.googleId + content.verifyId → first-time user → CompleteSignupDialog (pick a username)
 */
public final class GoogleAuthHelper {

    /** requestCode for the legacy startActivityForResult path. */
    public static final int RC_SIGN_IN = 1002;
    private static final String TAG = "GoogleAuthHelper";

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private GoogleAuthHelper() {
    }

    /**
     * The OAuth web client id fed to requestIdToken(), read from R.string.server_client_id.
     * Falls back to a built-in client id if the resource can't be read.
     */
    public static String webClientId() {
        try {
            return AppController.getInstance().getString(R.string.server_client_id);
        } catch (Exception ignored) {
        }
        return "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    }

    public static GoogleSignInClient createClient(Activity activity) {
        // Requesting an id token with the web client id is what lets getIdToken return a value
        // later, and requestEmail makes getEmail available; handleSignInResult rejects the account
        // if either is missing.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId())
                .requestEmail()
                .build();
        // A fresh client is built for each sign-in attempt and is bound to the given activity.
        return GoogleSignIn.getClient(activity, gso);
    }

    /** Guards missing/old Google Play services — returns true if sign-in can proceed. */
    public static boolean isPlayServicesAvailable(Activity activity) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int code = api.isGooglePlayServicesAvailable(activity);
        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        // For a resolvable problem such as an outdated Play services install, the library's dialog
        // is shown. Otherwise, or when no dialog can be built, a toast is shown instead. Every
        // non-SUCCESS code returns false, so the caller stops and the user must start again
        // afterwards.
        if (api.isUserResolvableError(code)) {
            Dialog dialog = api.getErrorDialog(activity, code, 2404);
            if (dialog != null) {
                dialog.show();
            } else {
                Toast.makeText(activity, R.string.google_signin_no_playservices, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(activity, R.string.google_signin_no_playservices, Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /** Callback-based entry with an ActivityResultLauncher. Fully guarded. */
    public static void startSignIn(Activity activity, ActivityResultLauncher<Intent> launcher) {
        // With no usable activity or launcher, the call does nothing and shows no message.
        if (activity == null || activity.isFinishing() || launcher == null) {
            return;
        }
        if (!isPlayServicesAvailable(activity)) {
            return;
        }
        GoogleSignInClient client = createClient(activity);
        // signOut runs first so the picker is shown again instead of silently reusing the last
        // chosen account. The launch waits in the completion listener, which runs whether signOut
        // succeeded or failed, and the listener is scoped to the activity.
        client.signOut()
                .addOnCompleteListener(activity, task -> launchIntent(activity, client, launcher));
    }

    /** Legacy startActivityForResult entry. */
    public static void startSignIn(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!isPlayServicesAvailable(activity)) {
            return;
        }
        GoogleSignInClient client = createClient(activity);
        // Same sequence as the launcher entry. The result then arrives in the activity's
        // onActivityResult with RC_SIGN_IN, and the caller must hand it to handleSignInResult.
        client.signOut().addOnCompleteListener(activity, task -> {
            try {
                Intent intent = client.getSignInIntent();
                activity.startActivityForResult(intent, RC_SIGN_IN);
            } catch (Exception e) {
                Log.w(TAG, "getSignInIntent failed", e);
                Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Any exception from building or launching the intent becomes a toast rather than a crash.
     */
    private static void launchIntent(Activity activity, GoogleSignInClient client,
                                     ActivityResultLauncher<Intent> launcher) {
        try {
            Intent intent = client.getSignInIntent();
            launcher.launch(intent);
        } catch (Exception e) {
            Log.w(TAG, "getSignInIntent failed", e);
            Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
        }
    }

    /** Handles the Google Sign-In result Intent. Fully guarded. */
    public static void handleSignInResult(Activity activity, Intent data) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult rethrows the task's failure as ApiException, which the catch below maps to
            // a message.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account == null) {
                Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
                return;
            }
            String idToken = account.getIdToken();
            String email = account.getEmail();
            // The server verifies the idToken, so without it there is nothing to send and the flow
            // stops here.
            if (idToken == null || idToken.isEmpty()) {
                // info only (sha1 + client id) to diagnose a missing token, never auth material
                Log.e(TAG, "idToken is null — web client id=" + webClientId()
                        + " sha1=" + signingCertSha1(activity));
                Toast.makeText(activity, R.string.google_signin_no_token, Toast.LENGTH_LONG).show();
                return;
            }
            // The email is also posted to the server, so an account without one is rejected as
            // well.
            if (email == null || email.isEmpty()) {
                Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
                return;
            }
            Log.d(TAG, "got idToken for " + email);
            verifyWithBackend(activity, idToken, email);
        } catch (ApiException e) {
            int code = e.getStatusCode();
            Log.w(TAG, "sign-in failed code=" + code + " "
                    + GoogleSignInStatusCodes.getStatusCodeString(code)
                    + " sha1=" + signingCertSha1(activity), e);
            // A cancelled picker returns quietly with no toast. A network error gets the
            // no-connection message. DEVELOPER_ERROR only adds a log hint before falling through,
            // like every other code, to the generic failure toast.
            if (code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                return;
            }
            if (code == GoogleSignInStatusCodes.NETWORK_ERROR) {
                Toast.makeText(activity, R.string.nonet, Toast.LENGTH_LONG).show();
                return;
            }
            if (code == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                Log.e(TAG, "DEVELOPER_ERROR: use Web client id for requestIdToken, and register this SHA-1"
                        + " on the Android OAuth client: " + signingCertSha1(activity));
            }
            Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
        }
    }

    private static void verifyWithBackend(Activity activity, String idToken, String email) {
        // The dialog cannot be cancelled by the user, so it stays up until hide is called from one
        // of the callbacks below.
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.setMessage(activity.getString(R.string.senddata));
        pd.setCancelable(false);
        pd.show();

        GuestTokenHelper.Callback cb = new GuestTokenHelper.Callback() {
            @Override
            public void onReady() {
                // postVerify runs only once a bearer token exists, and it takes over the same
                // dialog.
                postVerify(activity, idToken, email, pd);
            }

            @Override
            public void onError(String message) {
                hide(pd);
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        };
        // the verify call carries an OAuth Bearer token, so make sure one exists first
        GuestTokenHelper.ensure(cb);
    }

    private static void postVerify(Activity activity, String idToken, String email,
                                   ProgressDialog pd) {
        String url = ServerUrls.URL + "users/verify-google-token/";
        StringRequest req = new StringRequest(Request.Method.POST, url,
                response -> {
                    // The dialog is hidden before parsing, so neither a parse failure nor
                    // navigation away in applyLoginResponse leaves it showing.
                    hide(pd);
                    applyLoginResponse(activity, response, email);
                },
                error -> {
                    hide(pd);
                    showVolleyError(activity, error);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token read here is the
                // one present at send time, including one just stored by GuestTokenHelper.
                HashMap<String, String> h = new HashMap<>();
                h.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getToken());
                h.put("local", AppController.getInstance().getPrefManger().getAppLang());
                return h;
            }

            @Override
            protected Map<String, String> getParams() {
                // These values are sent as a form-encoded POST body. Volley cannot encode a null
                // value, so sanitize turns a null such as a missing device code into an empty
                // string.
                Map<String, String> p = new HashMap<>();
                p.put("email", email);
                p.put("token", idToken);
                p.put("najva_id", "");
                p.put("device_code", AppController.getInstance().getPrefManger().getDeviceCode());
                return sanitize(p);
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private static void applyLoginResponse(Activity activity, String response, String email) {
        try {
            // A body without a "content" object throws JSONException here and ends in the generic
            // error toast below.
            JSONObject root = new JSONObject(response);
            JSONObject content = root.getJSONObject("content");
            // access_token is checked first, so a response that also carries googleId and verifyId
            // still takes the login path.
            if (content.has("access_token")) {
                // existing account — log in
                saveSession(content);
                if (activity != null && !activity.isFinishing()) {
                    Toasty.success(activity, R.string.successlogin, Toast.LENGTH_LONG).show();
                    // When the current screen is already MainActivity it is kept. Otherwise
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                    // removes the screens above it, and the current activity is finished.
                    if (!(activity instanceof MainActivity)) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }
            } else if (content.has("googleId") && content.has("verifyId")) {
                // first-time user — need a username
                String googleId = content.optString("googleId", "");
                String verifyId = content.optString("verifyId", "");
                // Keys that are present but empty still count as a failed sign-in.
                if (!googleId.isEmpty() && !verifyId.isEmpty()) {
                    CompleteSignupDialog.show(activity, googleId, verifyId, email);
                } else {
                    Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.w(TAG, "parse login response failed", e);
            Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Persists a logged-in account. The account payload is nested under "login_info";
     * refresh_token is optional.
     */
    private static void saveSession(JSONObject content) throws JSONException {
        // login_info is read before anything is written, so a response without it stores nothing
        // and ends in applyLoginResponse's JSONException handler.
        JSONObject info = content.getJSONObject("login_info");
        PrefManager prefManager = AppController.getInstance().getPrefManger();
        prefManager.setLogin();
        prefManager.setGoogleLogin();
        prefManager.setUserToken(content.getString("access_token"));
        prefManager.setRefreshToken(content.optString("refresh_token", ""));
        prefManager.setUserId(info.optString("userId", ""));
        prefManager.setUserName(info.optString("username", ""));
        // Optional fields overwrite the stored value only when the server sends them. Email,
        // mobile and coins are always written, with an empty string when absent, so stale values
        // from an earlier account are cleared.
        if (info.has("canChangeUsername")) {
            prefManager.setCanChangeUsername(info.optBoolean("canChangeUsername", true));
        }
        prefManager.setEmail(info.optString("email", ""));
        prefManager.setMobile(info.optString("mobile", ""));
        if (info.has("userImage")) {
            prefManager.setUserImage(info.optString("userImage", ""));
        }
        if (info.has("userDaysInRows")) {
            prefManager.setUserDaysInRows(info.optString("userDaysInRows", ""));
        }
        prefManager.setUserCoins(info.optString("coins", ""));
        if (info.has("coinsInUsd")) {
            prefManager.setUserCoinsInUsd(info.optString("coinsInUsd", ""));
        }
        if (info.has("gems")) {
            prefManager.setUserGems(info.optString("gems", ""));
        }
        // The account's own referral code is stored as its username.
        prefManager.setUserOwnRefCode(info.optString("username", ""));
        String setRef = info.optString("referralCode", "");
        // A referral code is stored only when it holds real text. The literal "null" is treated as
        // absent, so a JSON null rendered as a string does not become a code.
        if (setRef != null && !setRef.isEmpty() && !"null".equals(setRef)) {
            prefManager.setUserSetRefCode(setRef);
        }
        // Re-bind the FCM token to the account before signalling login.
        try {
            // Any error from the sync is swallowed so that notifyLoggedIn below still runs.
            FcmTokenSync.syncCurrentToken();
        } catch (Throwable ignored) {
        }
        // This call comes last, so anything that reacts to it reads a fully written session.
        AuthGate.notifyLoggedIn();
    }

    private static void showVolleyError(Activity activity, VolleyError error) {
        String backendMessage = null;
        NetworkResponse resp = error.networkResponse;
        // The server's status_text is preferred when the error body is JSON. The body is decoded
        // with the charset from the response headers, defaulting to utf-8. A missing body,
        // non-JSON text or an empty status_text leaves the choice to the error type below.
        if (resp != null && resp.data != null) {
            try {
                String body = new String(resp.data,
                        HttpHeaderParser.parseCharset(resp.headers, "utf-8"));
                Log.w(TAG, "verify-google-token error " + resp.statusCode + " " + body);
                JSONObject j = new JSONObject(body);
                backendMessage = j.optString("status_text", "");
            } catch (Exception ignored) {
            }
        }
        if (backendMessage != null && !backendMessage.isEmpty()) {
            Toast.makeText(activity, backendMessage, Toast.LENGTH_LONG).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(activity, R.string.google_signin_failed, Toast.LENGTH_LONG).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, R.string.errorec, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismissing after the activity's window is gone can throw, and that case is ignored.
     */
    private static void hide(ProgressDialog pd) {
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null values are replaced in place. Putting a new value under a key that already exists does
     * not change the HashMap's structure, so iterating over entrySet at the same time does not
     * throw.
     */
    private static Map<String, String> sanitize(Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getValue() == null) {
                p.put(e.getKey(), "");
            }
        }
        return p;
    }

    /**
     * Colon-separated SHA-1 of our signing cert — the value that must be registered as an
     * "Android" OAuth client in Google Cloud Console for sign-in.
     */
    static String signingCertSha1(Activity activity) {
        try {
            Signature[] sigs;
            // From API 28 the signers come from signingInfo, and on older versions from the
            // signatures field. In both cases only the first signer is hashed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                if (pi.signingInfo == null) {
                    return "";
                }
                sigs = pi.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pi = activity.getPackageManager()
                        .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                sigs = pi.signatures;
            }
            if (sigs == null || sigs.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two uppercase hex digits followed by a colon, and negative bytes
            // format as unsigned. For example, bytes 0x0A and 0xFF give "0A:FF:", and the trailing
            // colon is trimmed to "0A:FF". A full SHA-1 of 20 bytes gives 59 characters.
            for (byte b : digest) {
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any lookup or digest failure yields an empty string. The result only ever appears in
            // log lines.
            return "";
        }
    }
}
