/*
 * Sends authenticated JSON requests to the daily-prediction endpoints through the app's shared
 * Volley queue and hands the results to a callback. Reads go through get and writes through send;
 * both add the same bearer, language and content-type headers and parse a success body as a JSON
 * object. A body that is not a JSON object goes to onError as an invalid response. Network and
 * HTTP failures go through dispatchError, which turns the error body into a DpError and passes it
 * to onDpError when the callback implements ErrorAwareCallback, or passes only its message to
 * onError otherwise.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Daily Prediction API client (Volley). Error callback carries HTTP status + server error_code +
 * status_text message + missing, parsed from the error response body.
 */
public class DailyPredictionApi {

    /**
     * httpStatus is 0 when no response arrived; code is null when error_code is missing or JSON
     * null; missing defaults to 0.
     */
    public static class DpError {
        public final int httpStatus;
        public final String code;
        public final String message;
        public final int missing;
        public DpError(int httpStatus, String code, String message, int missing) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
            this.missing = missing;
        }
    }

    public interface Callback<T> {
        void onSuccess(T result);
        void onError(String message); // fallback for plain message-only errors
    }

    /** Optional richer callback: gets the structured error (HTTP status + parsed body). */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * Replaces onError only for network and HTTP failures; a success body that cannot be
         * parsed still goes to onError.
         */
        void onDpError(DpError error);
    }

    /**
     * Built anew for each request, so the token and app language are read when the request is
     * sent; the language goes in a header named local.
     */
    private static Map<String, String> authHeaders() {
        Map<String, String> h = new HashMap<>();
        h.put("Authorization", "Bearer " + ApiHeaders.bearerToken());
        h.put("local", AppController.getInstance().getPrefManger().getAppLang());
        h.put("Content-Type", "application/json");
        return h;
    }

    private static String base() {
        return ServerUrls.URL + "daily-prediction/";
    }

    private static DpError parseError(VolleyError error) {
        // No network response, for example after a timeout, leaves the status at 0.
        int http = (error != null && error.networkResponse != null)
                ? error.networkResponse.statusCode : 0;
        try {
            if (error != null && error.networkResponse != null) {
                NetworkResponse nr = error.networkResponse;
                // The body is decoded with the charset from the response headers, falling back to
                // utf-8.
                String body = new String(nr.data,
                        HttpHeaderParser.parseCharset(nr.headers, "utf-8"));
                JSONObject obj = new JSONObject(body);
                // The isNull check matters because org.json's optString returns the text "null"
                // for a JSON null, so without it code would be the string "null".
                String code = obj.isNull("error_code") ? null : obj.optString("error_code", null);
                String msg = obj.optString("status_text", Lang.t("خطای سرور", "Server error"));
                int missing = obj.optInt("missing", 0);
                return new DpError(http, code, msg, missing);
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no response or the body is not valid JSON; the HTTP status found
        // above is still kept.
        return new DpError(http, null,
                Lang.t("خطا در ارتباط با سرور", "Could not reach the server"), 0);
    }

    private static void dispatchError(Callback<?> cb, VolleyError error) {
        DpError e = parseError(error);
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) cb).onDpError(e);
        } else {
            cb.onError(e.message);
        }
    }

    private static void get(String url, Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.GET, url,
                resp -> {
                    try {
                        // Only a JSON object body succeeds; an array or plain text ends up in
                        // onError.
                        cb.onSuccess(new JSONObject(resp));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                },
                error -> dispatchError(cb, error)) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    private static void send(int method, String url, JSONObject body, Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(method, url,
                resp -> {
                    try {
                        cb.onSuccess(new JSONObject(resp));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                },
                error -> dispatchError(cb, error)) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }

            @Override
            public byte[] getBody() {
                try {
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    public static void getToday(Callback<JSONObject> cb) {
        get(base() + "today", cb);
    }

    public static void getRound(long roundId, Callback<JSONObject> cb) {
        get(base() + "rounds/" + roundId, cb);
    }

    public static void getResults(String cursor, Callback<JSONObject> cb) {
        // A null or empty cursor leaves out the query parameter; any other value is appended as
        // given.
        String url = base() + "me/results" + (cursor != null && !cursor.isEmpty() ? "?cursor=" + cursor : "");
        get(url, cb);
    }

    public static void getStats(Callback<JSONObject> cb) {
        get(base() + "me/stats", cb);
    }

    public static void predict(long roundId, String band, int stake, String idempotencyKey, Callback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("band", band);
            body.put("stake", stake);
            // A null key is replaced by a fresh random UUID on each call, so a repeated call is
            // only recognizable as the same prediction if the caller passes the same key.
            body.put("idempotency_key", idempotencyKey == null ? UUID.randomUUID().toString() : idempotencyKey);
            send(Request.Method.POST, base() + "rounds/" + roundId + "/predict", body, cb);
        } catch (Exception e) {
            // If building the body throws, the request is never sent and the callback gets an
            // internal error.
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }

    /** Changes the current prediction for the round. */
    public static void changePredict(long roundId, String band, int stake, String idempotencyKey, Callback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("band", band);
            body.put("stake", stake);
            body.put("idempotency_key", idempotencyKey == null ? UUID.randomUUID().toString() : idempotencyKey);
            // Uses the same path and body as predict, but as a PATCH.
            send(Request.Method.PATCH, base() + "rounds/" + roundId + "/predict", body, cb);
        } catch (Exception e) {
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }
}
