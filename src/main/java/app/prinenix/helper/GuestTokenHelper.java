/*
 * Makes sure a guest access token exists before calls that need a bearer token. ensure returns at
 * once when the user is logged in or a token is stored. Otherwise it and refresh queue the
 * callback, and only a caller that finds no fetch running sends the POST. Both completion paths
 * reset the flag and drain the queue under one lock, then call every queued callback outside it.
 * The access token and any device_code in the response are written to PrefManager before callbacks
 * run.
 */
package app.prinenix.helper;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.prinenix.app.AppController;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Guest-token bootstrap: get a non-logged-in OAuth2 token (/oauth/token, client_credentials)
 * and store it in PrefManager. Only performed while logged out and only when a token isn't
 * already present. Concurrent callers each keep their own listener and are fanned out on a
 * single fetch.
 */
public final class GuestTokenHelper {

    private static final String TAG = "GuestTokenHelper";

    public interface Callback {
        void onReady();

        void onError(String message);
    }

    /**
     * pending and fetching are guarded by the pending list's monitor. When fetching is true a
     * request is already in flight, and new callers only join the queue.
     */
    private static final ArrayList<Callback> pending = new ArrayList<>();
    private static boolean fetching = false;

    private GuestTokenHelper() {
    }

    /** Ensures a token is available (skipped when logged in or a token already exists). */
    public static void ensure(Callback callback) {
        if (callback == null) {
            return;
        }
        // In these short-circuit cases onReady runs synchronously, before ensure returns.
        if (AppController.getInstance().getPrefManger().getLogin()) {
            callback.onReady();
            return;
        }
        String existing = AppController.getInstance().getPrefManger().getToken();
        if (existing != null && !existing.trim().isEmpty()) {
            callback.onReady();
            return;
        }
        // Adding and checking happen in one block, so two callers cannot both start a fetch. For
        // example, A queues and sets fetching, then B queues, sees fetching and returns, and the
        // single response serves both.
        synchronized (pending) {
            pending.add(callback);
            if (fetching) {
                return;
            }
            fetching = true;
        }
        // The request is started outside the lock.
        fetchGuestToken();
    }

    /** Fetches a fresh guest token even if one already exists. */
    public static void refresh(Callback callback) {
        if (callback == null) {
            return;
        }
        // Unlike ensure there is no check for an existing token. If a fetch is already running,
        // the callback joins it instead of starting another.
        synchronized (pending) {
            pending.add(callback);
            if (fetching) {
                return;
            }
            fetching = true;
        }
        fetchGuestToken();
    }

    private static void fetchGuestToken() {
        StringRequest req = new StringRequest(Request.Method.POST,
                ServerUrls.URL + "oauth/token",
                response -> {
                    try {
                        JSONObject content = new JSONObject(response);
                        String accessToken = content.optString("access_token", "");
                        // A response without an access_token leaves stored preferences untouched
                        // and fails every queued callback.
                        if (accessToken.isEmpty()) {
                            finishWithError(Lang.t(
                                    "خطا در دریافت توکن",
                                    "Could not obtain a token"));
                            return;
                        }
                        // The token is saved before the callbacks run, so onReady handlers read it
                        // from PrefManager. A device_code from the server overwrites the stored
                        // one only when non-empty.
                        AppController.getInstance().getPrefManger().setToken(accessToken);
                        JSONObject deviceInfo = content.optJSONObject("device_info");
                        if (deviceInfo != null) {
                            String deviceCode = deviceInfo.optString("device_code", "");
                            if (!deviceCode.isEmpty()) {
                                AppController.getInstance().getPrefManger().setDeviceCode(deviceCode);
                            }
                        }
                        finishWithSuccess();
                    } catch (Exception e) {
                        Log.w(TAG, "parse guest token failed", e);
                        finishWithError(Lang.t(
                                "پاسخ سرور نامعتبر بود",
                                "The server response was invalid"));
                    }
                },
                error -> {
                    // Network and HTTP failures reach this handler.
                    Log.w(TAG, "guest token error: " + error.getMessage());
                    finishWithError(Lang.t(
                            "خطا در ارتباط با سرور",
                            "Could not reach the server"));
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> p = new HashMap<>();
                p.put("client_id", "YOUR_CLIENT_ID");
                p.put("client_secret", "YOUR_CLIENT_SECRET");
                p.put("grant_type", "client_credentials");
                p.put("phone_model", deviceName());
                p.put("app_version", versionCode());
                p.put("android_id", androidId());
                p.put("imei_code", "");
                p.put("najva_id", "");
                String deviceCode = AppController.getInstance().getPrefManger().getDeviceCode();
                // A previously stored device_code is sent back on later fetches and omitted when
                // none exists.
                if (deviceCode != null && !deviceCode.isEmpty()) {
                    p.put("device_code", deviceCode);
                }
                return sanitize(p);
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private static void finishWithSuccess() {
        ArrayList<Callback> snapshot;
        synchronized (pending) {
            fetching = false;
            // Callbacks run on a copy after the lock is released. A callback that calls ensure or
            // refresh again therefore queues into the emptied list and starts a new fetch instead
            // of being lost.
            snapshot = new ArrayList<>(pending);
            pending.clear();
        }
        for (Callback cb : snapshot) {
            if (cb != null) {
                cb.onReady();
            }
        }
    }

    private static void finishWithError(String message) {
        ArrayList<Callback> snapshot;
        synchronized (pending) {
            fetching = false;
            snapshot = new ArrayList<>(pending);
            pending.clear();
        }
        for (Callback cb : snapshot) {
            if (cb != null) {
                cb.onError(message);
            }
        }
    }

    private static Map<String, String> sanitize(Map<String, String> p) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getValue() == null) {
                p.put(e.getKey(), "");
            }
        }
        return p;
    }

    /**
     * A failure gives an empty string, and a null result is emptied later by sanitize.
     */
    private static String androidId() {
        try {
            return Settings.Secure.getString(
                    AppController.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * If the package lookup fails, "0" is sent as the version.
     */
    private static String versionCode() {
        try {
            return String.valueOf(AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    private static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is dropped when the model already begins with it, and the prefix match
        // is case-sensitive. For example, "samsung" with "samsung SM-X" gives "Samsung SM-X",
        // while "google" with "Pixel" gives "Google Pixel".
        if (model != null && manufacturer != null && model.startsWith(manufacturer)) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    /**
     * Uppercases the first letter of each whitespace-separated word. A non-letter does not use up
     * the capitalization, so "1plus x" becomes "1Plus X". Null or empty input is returned
     * unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            }
            if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
}
