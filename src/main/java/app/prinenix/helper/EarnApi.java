/*
 * Wraps the earn and user-reward HTTP routes as Volley string requests queued on the app-wide
 * request queue. Each public method builds a URL from ServerUrls.URL, hands it to get or post, and
 * adapts the raw JSONObject callback into a typed one: getState and claimDaily parse the "content"
 * object into model classes, rateUs checks the body status, and watchVideo ignores the body. Every
 * failed request goes through dispatchError, which turns the VolleyError into an EarnError and
 * sends it to onEarnError when the caller implements ErrorAwareCallback, otherwise to onError as a
 * message only. All members are static and no state is kept between calls.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.EarnClaimResult;
import app.prinenix.model.EarnState;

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

/**
 * Calls the earn routes under {@link ServerUrls#URL} with the shared {@link ApiHeaders#auth()} headers.
 * <p>
 * Friendly messages come from the body {@code status_text}; {@link ErrorAwareCallback#onEarnError}
 * additionally surfaces the HTTP status and the server's {@code error_code}.
 */
public class EarnApi {

    /**
     * Plain result callback; errors reach it only as a display-ready message.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onError(String message);
    }

    /**
     * Structured error carrying the HTTP status and the server's {@code error_code}.
     */
    public static class EarnError {
        /**
         * 0 when the VolleyError carried no networkResponse, meaning no HTTP reply was received.
         */
        public final int httpStatus;
        /**
         * Null when the body lacks error_code, holds it as JSON null, or is not parseable JSON.
         */
        public final String code;
        public final String message; // status_text or a fallback message

        public EarnError(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Optional richer callback for screens that branch on the error code.
     */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * Used by dispatchError in place of onError for request failures; an unparseable
         * successful response still goes to onError.
         */
        void onEarnError(EarnError error);
    }

    private static Map<String, String> authHeaders() {
        return ApiHeaders.auth();
    }

    private static String base() {
        return ServerUrls.URL + "earn/";
    }

    /**
     * Reads the status from the network response, then error_code and status_text from its JSON
     * body, decoded with the charset named in the response headers or UTF-8. Any parse failure is
     * swallowed, so a non-JSON body leaves code null.
     */
    private static EarnError parseError(VolleyError err) {
        int status = (err != null && err.networkResponse != null) ? err.networkResponse.statusCode : 0;
        String code = null;
        String msg = null;
        try {
            NetworkResponse resp = err != null ? err.networkResponse : null;
            if (resp != null) {
                String data = new String(resp.data,
                        HttpHeaderParser.parseCharset(resp.headers, "utf-8"));
                JSONObject obj = new JSONObject(data);
                // isNull is also true for a missing key, and it keeps optString from turning a
                // JSON null into the text "null".
                if (!obj.isNull("error_code"))
                    code = obj.optString("error_code", null);
                // A JSON body without status_text gets the generic server-error text.
                msg = obj.optString("status_text", Lang.t("خطای سرور", "Server error"));
            }
        } catch (Exception ignored) {
        }
        // Reached when there was no network response or the body was not a JSON object.
        if (msg == null) {
            msg = Lang.t("خطا در ارتباط با سرور", "Could not reach the server");
        }
        return new EarnError(status, code, msg);
    }

    private static void dispatchError(Callback<?> callback, VolleyError err) {
        EarnError error = parseError(err);
        // ErrorAwareCallback receives the full EarnError; plain callbacks get only its message.
        if (callback instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) callback).onEarnError(error);
        } else {
            callback.onError(error.message);
        }
    }

    /**
     * Queues a GET with the auth headers. A 2xx body that is not a JSON object becomes an
     * invalid-response error. Because the try also wraps cb.onSuccess, an exception thrown inside
     * the caller's success handler is reported to the same callback as an invalid response.
     */
    private static void get(String url, final Callback<JSONObject> cb) {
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        dispatchError(cb, err);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Same flow as get, but sends body as a UTF-8 JSON string. The object is serialized when
     * Volley asks for the body, not when post is called.
     */
    private static void post(String url, final JSONObject body, final Callback<JSONObject> cb) {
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
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        dispatchError(cb, err);
                    }
                }) {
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
                // Declares the same UTF-8 encoding that getBody uses.
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * GET earn/state — availability snapshot for the Earn hub.
     */
    public static void getState(final Callback<EarnState> cb) {
        get(base() + "state", new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    // A response without a "content" object passes null to EarnState.fromJson; any
                    // exception it throws is reported as an invalid response.
                    cb.onSuccess(EarnState.fromJson(obj.optJSONObject("content")));
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                }
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }
        });
    }

    /**
     * POST earn/daily/claim — claims today's daily reward.
     */
    public static void claimDaily(final ErrorAwareCallback<EarnClaimResult> cb) {
        // The wrapper is itself an ErrorAwareCallback, so dispatchError forwards the HTTP status
        // and error_code to cb; a plain Callback here would reduce errors to a message. The
        // request body is an empty JSON object.
        post(base() + "daily/claim", new JSONObject(), new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                try {
                    cb.onSuccess(EarnClaimResult.fromJson(obj.optJSONObject("content")));
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                }
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }

            @Override
            public void onEarnError(EarnError error) {
                cb.onEarnError(error);
            }
        });
    }

    /**
     * POST users/rate-us — reports that the user rated the app.
     */
    public static void rateUs(final Callback<Void> cb) {
        post(ServerUrls.URL + "users/rate-us", new JSONObject(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Success needs both a 2xx HTTP reply and a body status of 200. Any other body
                // status, including a missing one read as 0, becomes an error carrying
                // status_text.
                if (obj.optInt("status", 0) == 200) {
                    cb.onSuccess(null);
                } else {
                    cb.onError(obj.optString("status_text", Lang.t("خطا", "Error")));
                }
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }
        });
    }

    /**
     * POST users/watch-video — reports a completed rewarded video.
     */
    public static void watchVideo(String adsSource, final Callback<Void> cb) {
        JSONObject body = new JSONObject();
        try {
            // A null adsSource or version code is left out of the body rather than sent. If
            // building the body throws, it is sent with whatever fields were already added.
            if (adsSource != null)
                body.put("adsSource", adsSource);
            String verCode = ApiHeaders.versionCode();
            if (verCode != null)
                body.put("versionCode", verCode);
        } catch (Exception ignored) {
        }
        post(ServerUrls.URL + "users/watch-video", body, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // Any 2xx JSON reply counts as success; the body is not inspected.
                cb.onSuccess(null);
            }

            @Override
            public void onError(String message) {
                cb.onError(message);
            }
        });
    }
}
