/*
 * Gets the Firebase Cloud Messaging token and posts it to the backend at users/fcm-token, skipping
 * the post when token, account key and language match the last successful upload from under six
 * hours ago. State lives in static fields; the Firebase and Volley callbacks and the Handler on
 * the main looper run on the main thread. Nothing is fetched or posted until a bearer token exists
 * in preferences, and captureAndSync first asks GuestTokenHelper for one. Each sync runs once at
 * once and then at 2, 6, 15 and 40 seconds. A getToken error that looks like a Firebase
 * Installations auth failure blocks uploads, clears the stored token, runs the FcmDiagnostics
 * probe once and deletes the installation once before retrying.
 */
package app.prinenix.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.prinenix.app.AppController;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FcmTokenSync {
    private static final String TAG = "FcmTokenSync";
    /**
     * Together with lastUploadedAuth and lastUploadedLang, the token, account key and language of
     * the last accepted POST; uploadIfNeeded compares all three.
     */
    private static String lastUploaded = null;
    private static String lastUploadedAuth = null;
    private static String lastUploadedLang = null;
    /**
     * Time of the last success; 0 makes the six-hour check true, so the next call uploads.
     */
    private static long lastUploadedAtMs = 0L;
    /**
     * Blocks a second getToken while one is pending; cleared in the completion listener or when
     * the call throws.
     */
    private static boolean fetchInFlight = false;
    /**
     * Limits the FIS error log and probe to one per failure streak; a successful token clears it.
     */
    private static boolean fisErrorLogged = false;
    /**
     * Allows the installation delete-and-retry only once, until invalidateUploadCache clears it.
     */
    private static boolean fisResetAttempted = false;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    // Delays for repeated getToken() attempts within one app session.
    private static final long[] RETRY_DELAYS_MS = new long[]{0L, 2000L, 6000L, 15000L, 40000L};
    /**
     * Stays true for 60 seconds after scheduling, so repeated sync calls in that window do not
     * stack another set of delayed fetches.
     */
    private static boolean retriesScheduled = false;

    private FcmTokenSync() {
    }

    // Set on fatal FIS auth failure; blocks uploads until a valid token arrives.
    private static boolean fisAuthFailed = false;

    // Force a re-upload for the current user and reset FIS failure state.
    public static void invalidateUploadCache() {
        lastUploaded = null;
        lastUploadedAuth = null;
        lastUploadedLang = null;
        lastUploadedAtMs = 0L;
        // Nothing is fetched here; a sync must follow for anything to be uploaded.
        fisAuthFailed = false;
        fisErrorLogged = false;
        fisResetAttempted = false;
    }

    public static void onLanguageChanged() {
        // Clearing the cache makes the next upload happen even with an unchanged token; the FIS
        // flags stay, so a blocked state still suppresses it.
        lastUploaded = null;
        lastUploadedAuth = null;
        lastUploadedLang = null;
        lastUploadedAtMs = 0L;
        syncCurrentToken();
    }

    // Fetch the (possibly cached) current token and upload it. Safe to call often.
    public static void syncCurrentToken() {
        fetchAndUpload();
        scheduleRetries();
    }

    // Makes sure an auth token exists (guest if needed), then fetches and uploads the FCM token.
    public static void captureAndSync() {
        // Without a bearer the guest helper runs first; both callbacks try a fetch, only onReady
        // also schedules retries, and onError's fetch is skipped by canUpload if there is still no
        // bearer.
        if (!canUpload()) {
            // Obtain a guest/user session first.
            GuestTokenHelper.ensure(new GuestTokenHelper.Callback() {
                @Override
                public void onReady() {
                    // Retry token upload now that we have a usable auth token.
                    fetchAndUpload();
                    scheduleRetries();
                }

                @Override
                public void onError(String message) {
                    fetchAndUpload();
                }
            });
            return;
        }
        fetchAndUpload();
        scheduleRetries();
    }

    private static void scheduleRetries() {
        if (retriesScheduled) return;
        retriesScheduled = true;
        for (long delay : RETRY_DELAYS_MS) {
            // The leading 0 is skipped because every caller has just run fetchAndUpload itself,
            // leaving four delayed attempts.
            if (delay <= 0) continue;
            MAIN.postDelayed(FcmTokenSync::fetchAndUpload, delay);
        }
        // Re-arms scheduling after the last 40-second attempt has fired.
        MAIN.postDelayed(() -> retriesScheduled = false, 60000L);
    }

    // Fetch the current Firebase token and upload it.
    // De-duplicated so concurrent triggers don't produce overlapping getToken() calls.
    private static void fetchAndUpload() {
        // Each delayed attempt re-checks the bearer, so attempts before a login or guest session
        // do nothing.
        if (!canUpload()) {
            Log.d(TAG, "skip: no auth token yet");
            return;
        }
        if (fetchInFlight) return;
        fetchInFlight = true;
        try {
            FcmDiagnostics.logOnce(AppController.getInstance());
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        // Cleared before branching, so after a failure the next trigger can fetch
                        // again.
                        fetchInFlight = false;
                        if (!task.isSuccessful()) {
                            handleTokenFailure(task.getException());
                            return;
                        }
                        // Token is valid again.
                        fisAuthFailed = false;
                        fisErrorLogged = false;
                        String token = task.getResult();
                        Log.d(TAG, "firebase token len=" + (token != null ? token.length() : 0));
                        cacheLocal(token);
                        uploadIfNeeded(token);
                    });
        } catch (Throwable t) {
            // If getInstance or getToken throws synchronously the listener never runs, so the flag
            // must be cleared here.
            fetchInFlight = false;
            Log.w(TAG, "FirebaseMessaging unavailable", t);
        }
    }

    private static void handleTokenFailure(Exception e) {
        // String.valueOf turns a null message into "null" so contains() can run; a null exception
        // gives empty strings and counts as an ordinary failure.
        String msg = e != null ? String.valueOf(e.getMessage()) : "";
        Throwable cause = e != null ? e.getCause() : null;
        String causeMsg = cause != null ? String.valueOf(cause.getMessage()) : "";
        // FIS_AUTH_ERROR is looked for in the message and its direct cause; the other two markers
        // only in the top message.
        boolean fisAuth = msg.contains("FIS_AUTH_ERROR") || causeMsg.contains("FIS_AUTH_ERROR")
                || msg.contains("API_KEY_ANDROID_APP_BLOCKED")
                || msg.contains("Firebase Installations");

        if (fisAuth) {
            fisAuthFailed = true;
            // The stored token and upload cache are dropped, and uploadIfNeeded refuses everything
            // until a fresh token or invalidateUploadCache clears fisAuthFailed.
            clearLocalFcmToken();
            if (!fisErrorLogged) {
                fisErrorLogged = true;
                FcmDiagnostics.probeApiKeyRestriction(AppController.getInstance());
                Log.e(TAG, "FCM getToken failed (FIS_AUTH_ERROR). "
                        + "Most likely: API key in GCP blocks your debug SHA-1 — see FcmDiagnostics ROOT CAUSE log. "
                        + "Fix: console.cloud.google.com → prinenix → Credentials → API key YOUR_API_KEY → "
                        + "Android apps → add app.prinenix + SHA-1 from FcmDiagnostics",
                        e);
            }
            // Deletes the Firebase installation and its auth token; the listener runs whether the
            // delete succeeded or not and retries getToken after 2 seconds.
            if (!fisResetAttempted) {
                fisResetAttempted = true;
                try {
                    FirebaseInstallations.getInstance().delete()
                            .addOnCompleteListener(del -> {
                                Log.i(TAG, "FIS cache cleared, retrying getToken once…");
                                MAIN.postDelayed(FcmTokenSync::fetchAndUpload, 2000L);
                            });
                } catch (Throwable t) {
                    Log.w(TAG, "FIS delete failed", t);
                }
            }
            return;
        }
        // Other failures only warn and change no state; pending delayed attempts try again.
        Log.w(TAG, "firebase getToken failed", e);
    }

    private static boolean canUpload() {
        // Either a user token or a guest token from preferences is enough.
        return bearerToken().length() > 0;
    }

    /**
     * Counts as logged in only with both a non-blank user id and a non-blank user token; any
     * exception counts as guest.
     */
    private static boolean isLoggedIn() {
        try {
            String id = AppController.getInstance().getPrefManger().getUserId();
            String ut = userBearer();
            return id != null && !id.trim().isEmpty()
                    && ut != null && !ut.trim().isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }


    private static String userBearer() {
        try {
            String ut = AppController.getInstance().getPrefManger().getUserToken();
            if (ut != null && !ut.trim().isEmpty()) return ut.trim();
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Prefers the trimmed user token, then the trimmed generic token; returns an empty string
     * rather than null so callers can test its length.
     */
    private static String bearerToken() {
        String ut = userBearer();
        if (!ut.isEmpty()) return ut;
        try {
            String t = AppController.getInstance().getPrefManger().getToken();
            return t != null ? t.trim() : "";
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Yields values like user:42 or guest, stored with each upload, so logging in or out changes
     * the key and forces a new upload.
     */
    private static String authKey() {
        if (!isLoggedIn()) return "guest";
        try {
            return "user:" + AppController.getInstance().getPrefManger().getUserId();
        } catch (Throwable t) {
            return "guest";
        }
    }

    private static void cacheLocal(String token) {
        // Tokens under 20 characters after trimming are ignored; preference write failures are
        // swallowed.
        if (token == null || token.trim().length() < 20) return;
        try {
            AppController.getInstance().getPrefManger().setFcmToken(token.trim());
        } catch (Throwable ignored) {
        }
    }

    private static void clearLocalFcmToken() {
        try {
            AppController.getInstance().getPrefManger().setFcmToken("");
        } catch (Throwable ignored) {
        }
        lastUploaded = null;
        lastUploadedAuth = null;
        lastUploadedLang = null;
        lastUploadedAtMs = 0L;
    }

    public static void onFreshToken(String token) {
        // A newly issued token clears the FIS failure state.
        fisAuthFailed = false;
        fisErrorLogged = false;
        // Does not require a bearer first; uploadIfNeeded caches the token and defers the post if
        // none exists.
        uploadIfNeeded(token);
    }

    /** Re-upload when token, account, or app language changes. */
    private static final long FORCE_REUPLOAD_MS = 6 * 60 * 60 * 1000L;

    public static void uploadIfNeeded(String token) {
        if (fisAuthFailed) {
            Log.d(TAG, "skip upload: FIS auth failed — stale token rejected");
            return;
        }
        // Null or short tokens are dropped before anything is cached.
        if (token == null || token.trim().length() < 20) return;
        cacheLocal(token);
        if (!canUpload()) {
            // No bearer yet: token is cached for a later upload.
            Log.d(TAG, "upload deferred: no auth token yet");
            return;
        }
        String trimmed = token.trim();
        String currentAuth = authKey();
        String lang = currentLang();
        // E.g. an upload at time t followed by a call at t plus six hours and 1 ms counts as
        // expired and posts even with nothing changed.
        boolean expired = System.currentTimeMillis() - lastUploadedAtMs > FORCE_REUPLOAD_MS;
        // Skip when nothing changed and the last upload is recent.
        if (!expired
                && trimmed.equals(lastUploaded)
                && currentAuth.equals(lastUploadedAuth)
                && lang.equals(lastUploadedLang)) {
            return;
        }
        upload(trimmed, currentAuth, lang);
    }

    private static String currentLang() {
        try {
            String l = AppController.getInstance().getPrefManger().getAppLang();
            // Any value starting with en maps to en; everything else, including null, maps to fa.
            return (l != null && l.startsWith("en")) ? "en" : "fa";
        } catch (Throwable t) {
            return "fa";
        }
    }

    /**
     * Token, account key and language are captured so both callbacks work with exactly what was
     * sent.
     */
    private static void upload(String fcmToken, String authKeyAtSend, String lang) {
        String url = ServerUrls.URL + "users/fcm-token";
        Log.d(TAG, "uploading fcm token as " + authKeyAtSend + "…");
        StringRequest req = new StringRequest(Request.Method.POST, url,
                response -> {
                    // Remember this exact auth context so repeat-starts don't re-upload.
                    lastUploaded = fcmToken;
                    lastUploadedAuth = authKeyAtSend;
                    lastUploadedLang = lang;
                    // Starts the six-hour window used by uploadIfNeeded.
                    lastUploadedAtMs = System.currentTimeMillis();
                    cacheLocal(fcmToken);
                    Log.d(TAG, "fcm token saved ok: " + response);
                },
                error -> {
                    // Decoded using the charset from the response headers, falling back to UTF-8;
                    // a decoding failure leaves it empty.
                    String body = "";
                    try {
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            body = new String(error.networkResponse.data,
                                    HttpHeaderParser.parseCharset(
                                            error.networkResponse.headers, "utf-8"));
                        }
                    } catch (Exception ignored) {
                    }
                    Log.w(TAG, "fcm upload failed status="
                            + (error != null && error.networkResponse != null
                            ? error.networkResponse.statusCode : -1)
                            + " body=" + body);
                    // Clear the cache so the next sync uploads again.
                    if (fcmToken.equals(lastUploaded) && authKeyAtSend.equals(lastUploadedAuth)) {
                        // Cleared only while the cache still holds this token and account, so a
                        // failed call does not erase a newer success; lastUploadedAtMs is left as
                        // is.
                        lastUploaded = null;
                        lastUploadedAuth = null;
                        lastUploadedLang = null;
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Built when Volley sends the request; the local header carries the raw stored
                // language, not the en or fa value in the body.
                headers.put("Authorization", "Bearer " + bearerToken());
                headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("fcm_token", fcmToken);
                    obj.put("platform", "android");
                    obj.put("lang", lang);
                    // device_code is omitted when null or empty; any failure building the body
                    // returns null.
                    String device = AppController.getInstance().getPrefManger().getDeviceCode();
                    if (device != null && !device.isEmpty()) {
                        obj.put("device_code", device);
                    }
                    return obj.toString().getBytes("utf-8");
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        try {
            // A queue failure only warns; the cache stays unwritten, so a later sync tries again.
            AppController.getInstance().addToRequestQueue(req);
        } catch (Throwable t) {
            Log.w(TAG, "queue failed", t);
        }
    }
}
