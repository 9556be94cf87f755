/*
 * Sends authenticated JSON requests to the wheel endpoints and turns the replies into model
 * objects for callers. Each public call builds a URL under base() and goes through get or post,
 * which queue a Volley StringRequest on the app-wide queue with the headers from
 * ApiHeaders.auth(). A successful body is parsed as JSON, then the public method unwraps its
 * "content" object into a WheelState or SpinResult, while adSpin hands back raw JSON. Failures
 * pass through parseError, which reads status, error_code and status_text, and then dispatchError,
 * which picks the callback method to call.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.WheelState;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Wheel API wrapper. Requests carry the shared auth headers; results are delivered through
 * Volley's response callbacks.
 */
public class WheelApi {

    /**
     * Plain callers get server failures only as a message string; the HTTP status and error code
     * are dropped for them.
     */
    public interface Callback<T> {
        void onSuccess(T result);
        void onError(String message);
    }

    /** Richer variant that reports HTTP status + server error_code alongside the message. */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * For these callers dispatchError calls only this method and never onError for a transport
         * or HTTP failure. onError still fires when a successful body cannot be parsed, so both
         * methods need handling.
         */
        void onWheelError(WheelError error);
    }

    /** Parsed error response. {@code code} is the server's error_code, or null when absent. */
    public static class WheelError {
        public final int httpStatus;
        public final String code;
        public final String message;

        public WheelError(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }
    }

    private static Map<String, String> authHeaders() {
        return ApiHeaders.auth();
    }

    private static String base() {
        return ServerUrls.URL + "wheel/";
    }

    private static WheelError parseError(VolleyError e) {
        // Status is 0 when there was no HTTP response at all, such as a timeout or no connection.
        int status = (e != null && e.networkResponse != null) ? e.networkResponse.statusCode : 0;
        try {
            // A null error makes this line throw, which the catch turns into the "could not reach"
            // result with status 0.
            NetworkResponse response = e.networkResponse;
            if (response != null) {
                String raw = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject o = new JSONObject(raw);
                // isNull is true both for a missing key and for a JSON null, so either case gives
                // a null code rather than the text "null".
                String code = o.isNull("error_code") ? null : o.optString("error_code", null);
                // Example: a 429 response with body {"status_text":"Too many"} yields status 429,
                // code null and message "Too many".
                String msg = o.optString("status_text",
                        Lang.t("خطای سرور", "Server error"));
                return new WheelError(status, code, msg);
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no response body or the body is not valid JSON; the real HTTP
        // status is kept in either case.
        return new WheelError(status, null,
                Lang.t("خطا در ارتباط با سرور", "Could not reach the server"));
    }

    private static void dispatchError(Callback<?> cb, VolleyError e) {
        WheelError we = parseError(e);
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback) cb).onWheelError(we);
        } else {
            cb.onError(we.message);
        }
    }

    /**
     * Shared by all GET calls: a body that is not a JSON object becomes "Invalid response" through
     * onError, never through onWheelError.
     */
    private static void get(String url, final Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        cb.onSuccess(new JSONObject(response));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                },
                e -> dispatchError(cb, e)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are fetched each time Volley builds the request, so a changed token or
                // language is picked up without rebuilding anything.
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Same flow as get, plus a JSON body sent as UTF-8 with a matching content type.
     */
    private static void post(String url, final JSONObject body, final Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        cb.onSuccess(new JSONObject(response));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                },
                e -> dispatchError(cb, e)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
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

    /** GET /state — the current wheel state. */
    public static void getState(final Callback<WheelState> cb) {
        get(ApiHeaders.withVersion(base() + "state"), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "content" passes null to WheelState.fromJson; any exception it
                    // throws becomes "Invalid response".
                    JSONObject content = response.optJSONObject("content");
                    cb.onSuccess(WheelState.fromJson(content));
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                }
            }

            @Override
            public void onError(String message) {
                // Server failures arrive here already reduced to a message, because this wrapper
                // is a plain Callback.
                cb.onError(message);
            }
        });
    }

    /**
     * POST /spin.
     *
     * @param idempotencyKey key sent with the spin request; pass null to auto-generate a random UUID.
     */
    public static void spin(String idempotencyKey, final ErrorAwareCallback<WheelState.SpinResult> cb) {
        try {
            JSONObject body = new JSONObject();
            // A null key gets a fresh UUID on every call, so a caller that retries and wants the
            // server to see the same request must pass the same key each time.
            body.put("idempotency_key",
                    idempotencyKey == null ? UUID.randomUUID().toString() : idempotencyKey);
            // The inner callback is error-aware so that dispatchError forwards the full WheelError
            // to the caller rather than only its message.
            post(base() + "spin", body, new ErrorAwareCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        JSONObject content = response.optJSONObject("content");
                        cb.onSuccess(WheelState.SpinResult.fromJson(content));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                }

                @Override
                public void onError(String message) {
                    cb.onError(message);
                }

                @Override
                public void onWheelError(WheelError error) {
                    cb.onWheelError(error);
                }
            });
        } catch (Exception e) {
            // Catches any exception thrown while building the body or queueing the request, and
            // reports it as a plain message.
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }

    /**
     * POST /ad-spin. The callback receives the JSON "content" object, or the whole response when
     * it has none.
     */
    public static void adSpin(String adsSource, final ErrorAwareCallback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject();
            // With a null source the key is left out, so the body is {}.
            if (adsSource != null) body.put("ads_source", adsSource);
            post(base() + "ad-spin", body, new ErrorAwareCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    // Unlike spin, nothing here is parsed into a model, so there is no "Invalid
                    // response" path once the body is valid JSON.
                    cb.onSuccess(response.optJSONObject("content") != null
                            ? response.optJSONObject("content") : response);
                }

                @Override
                public void onError(String message) {
                    cb.onError(message);
                }

                @Override
                public void onWheelError(WheelError error) {
                    cb.onWheelError(error);
                }
            });
        } catch (Exception e) {
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }
}
