/*
 * Wraps the server's gems endpoints in asynchronous Volley calls: getState reads the current gems
 * state, spend posts to a path the caller gives, and watchVideo posts a video-reward request. Each
 * public call goes through the private get or post helper, which attaches the ApiHeaders auth
 * headers, queues the request on the AppController request queue, and parses the reply string as
 * JSON. Failures go through parseError and dispatchError, which turn a VolleyError into a
 * GemsError and send it to onGemsError when the listener implements ErrorAwareCallback, otherwise
 * to onError with only the message. Results arrive only through callbacks, never as return values.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.GemsState;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class GemsApi {

    // ---- Callback structures ----
    /** Basic success/fail callback. */
    public interface Callback<T> {
        /**
         * Receives the decoded result; for spend and watchVideo the value is always null because
         * only success is reported.
         */
        void onSuccess(T value);
        void onError(String message);
    }

    /** Structured error: exposes HTTP status + parsed server message. */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * dispatchError calls this instead of onError for HTTP and network failures, but
         * implementers still get onError for replies that aren't JSON objects and for spend's
         * empty-path check.
         */
        void onGemsError(GemsError error);
    }

    public static class GemsError {
        /**
         * Zero when there is no network response, as on a timeout or connection failure.
         */
        public final int httpStatus;
        public final String message;
        public GemsError(int status, String message) {
            this.httpStatus = status;
            this.message = message;
        }
    }

    // ---- Base ----
    private static String base() {
        // Prefix used only by getState; spend and watchVideo build their URLs from ServerUrls.URL
        // directly.
        return ServerUrls.URL + "gems/";
    }

    private static Map<String, String> authHeaders() {
        return ApiHeaders.auth();
    }

    /**
     * Builds a GemsError from the HTTP status and the JSON error body, reading status_text when
     * that key exists and message otherwise. A missing or non-JSON body falls back to a generic
     * Lang.t text. A null error also reaches the final fallback with status 0, because the
     * dereference inside the try throws and is swallowed.
     */
    private static GemsError parseError(VolleyError error) {
        int status = 0;
        if (error != null && error.networkResponse != null) {
            status = error.networkResponse.statusCode;
        }
        try {
            NetworkResponse r = error.networkResponse;
            if (r != null) {
                // Decodes the body with the charset named in the response headers, defaulting to
                // UTF-8.
                String body = new String(r.data, HttpHeaderParser.parseCharset(r.headers, "utf-8"));
                JSONObject json = new JSONObject(body);
                // When status_text is present it wins even if message is also present.
                String key = json.has("status_text") ? "status_text" : "message";
                String message = json.optString(key, null);
                if (message == null) {
                    message = Lang.t("خطای سرور", "Server error");
                }
                return new GemsError(status, message);
            }
        } catch (Exception ignored) {
        }
        return new GemsError(status, Lang.t("خطا در ارتباط با سرور", "Could not reach the server"));
    }

    /** Dispatches both structured (ErrorAwareCallback) and simple (Callback) listeners. */
    private static void dispatchError(Callback<?> callback, VolleyError error) {
        // Exactly one of onGemsError or onError fires per failure, chosen by the listener's type.
        GemsError err = parseError(error);
        if (callback instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) callback).onGemsError(err);
        } else {
            callback.onError(err.message);
        }
    }

    // ---- HTTP helpers ----
    private static void get(String url, Callback<JSONObject> cb) {
        // Issues an authenticated GET and parses the reply as a JSONObject; a reply that isn't one
        // is reported as Invalid response through onError, never onGemsError.
        StringRequest req = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        cb.onSuccess(new JSONObject(response));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dispatchError(cb, error);
                }
            }) {
            @Override public Map<String, String> getHeaders() throws AuthFailureError { return authHeaders(); }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Same flow as get, but sends body as UTF-8 JSON with a matching content type.
     */
    private static void post(String url, final JSONObject body, Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        cb.onSuccess(new JSONObject(response));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dispatchError(cb, error);
                }
            }) {
            @Override public Map<String, String> getHeaders() throws AuthFailureError { return authHeaders(); }
            @Override public byte[] getBody() throws AuthFailureError {
                try {
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
            @Override public String getBodyContentType() { return "application/json; charset=utf-8"; }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ---- Public calls ----
    public static void getState(final Callback<GemsState> cb) {
        get(ApiHeaders.withVersion(base() + "state"), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject resp) {
                try {
                    // The state sits under the content key; a null response, a missing content
                    // object, or any exception from GemsState.fromJson is reported as Invalid
                    // response.
                    JSONObject content = resp != null ? resp.optJSONObject("content") : null;
                    if (content == null) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    } else {
                        cb.onSuccess(GemsState.fromJson(content));
                    }
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                }
            }
            // This wrapper is a plain Callback, so dispatchError hands network and HTTP failures
            // to the caller only as a message here.
            @Override public void onError(String message) { cb.onError(message); }
        });
    }

    /**
     * Posts to a path relative to ServerUrls.URL, sending an empty JSON object when body is null,
     * and ignores the response content. The inner listener is an ErrorAwareCallback so HTTP
     * failures reach the caller's onGemsError with status and message.
     */
    public static void spend(String endpointPath, JSONObject body, final ErrorAwareCallback<Void> cb) {
        // A null or empty path sends no request and reports through plain onError, not
        // onGemsError.
        if (endpointPath == null || endpointPath.isEmpty()) {
            cb.onError(Lang.t("\u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645 \u0642\u0627\u0628\u0644\u0650\u200c\u062e\u0631\u06cc\u062f \u0646\u06cc\u0633\u062a",
                    "This item cannot be bought"));
            return;
        }
        JSONObject payload = body != null ? body : new JSONObject();
        post(ServerUrls.URL + endpointPath, payload, new ErrorAwareCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject response) { cb.onSuccess(null); }
            @Override public void onError(String message) { cb.onError(message); }
            @Override public void onGemsError(GemsError error) { cb.onGemsError(error); }
        });
    }

    /**
     * adsSource and the app versionCode are added only when non-null; an exception while filling
     * the body is ignored, so the request still goes out with whatever fields were set.
     */
    public static void watchVideo(String adsSource, final ErrorAwareCallback<Void> cb) {
        JSONObject body = new JSONObject();
        try {
            if (adsSource != null) {
                body.put("adsSource", adsSource);
            }
            String appVersion = ApiHeaders.versionCode();
            if (appVersion != null) body.put("versionCode", appVersion);
        } catch (Exception ignored) {}
        // Unlike getState, this URL is not under base() and not passed through
        // ApiHeaders.withVersion; the version travels in the body instead.
        post(ServerUrls.URL + "gem/watch-video", body, new ErrorAwareCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject response) { cb.onSuccess(null); }
            @Override public void onError(String message) { cb.onError(message); }
            @Override public void onGemsError(GemsError error) { cb.onGemsError(error); }
        });
    }
}
