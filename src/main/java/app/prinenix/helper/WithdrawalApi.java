/*
 * Wraps the withdrawal endpoints: reading routes, recent winners and history, and submitting a
 * withdrawal request. get and post queue Volley requests with headers built here from the stored
 * token and app language. Bodies are parsed as JSON and each public method unwraps "content" into
 * a WithdrawalState model. Failures go through parseError, which takes the status, error_code and
 * status_text from the error body, and then dispatchError, which calls onApiError for error-aware
 * callbacks and onError with the message otherwise.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.WithdrawalState;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Withdrawal API wrapper.
 */
public class WithdrawalApi {

    /**
     * Built fresh on every request, so a changed token or language takes effect without any reset.
     */
    private static Map<String, String> authHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        // Carries the app language under the header name "local".
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        // Set on GET requests too; for POST the body type also comes from getBodyContentType.
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private static String base() {
        return ServerUrls.URL + "withdrawal/";
    }

    public static class ApiError {
        public final int httpStatus;
        public final String code;
        public final String message;

        public ApiError(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Status is 0 when there is no HTTP response. A null error, missing body or non-JSON body
     * falls to the generic "could not reach" message, and any known status is kept.
     */
    private static ApiError parseError(VolleyError e) {
        int status = (e != null && e.networkResponse != null) ? e.networkResponse.statusCode : 0;
        try {
            NetworkResponse response = e.networkResponse;
            if (response != null) {
                String raw = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject o = new JSONObject(raw);
                // isNull covers both a missing key and a JSON null, so the code is either real
                // text or null.
                String code = o.isNull("error_code") ? null : o.optString("error_code", null);
                String msg = o.optString("status_text", Lang.t("خطای سرور", "Server error"));
                return new ApiError(status, code, msg);
            }
        } catch (Exception ignored) {
        }
        return new ApiError(status, null, Lang.t("خطا در ارتباط با سرور", "Could not reach the server"));
    }

    /**
     * Error-aware callbacks get only onApiError for HTTP or transport failures, never onError as
     * well.
     */
    private static void dispatchError(Callback<?> cb, VolleyError e) {
        ApiError err = parseError(e);
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback) cb).onApiError(err);
        } else {
            cb.onError(err.message);
        }
    }

    /**
     * A successful body that is not a JSON object is reported through onError as "Invalid
     * response", even for error-aware callbacks.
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
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Like get, but sends the JSON body as UTF-8 bytes.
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

    /**
     * Plain callbacks see only the message; status and error code are lost.
     */
    public interface Callback<T> {
        void onSuccess(T result);
        void onError(String message);
    }

    public interface ErrorAwareCallback<T> extends Callback<T> {
        void onApiError(ApiError error);
    }

    /** GET /routes. */
    public static void getRoutes(final Callback<WithdrawalState> cb) {
        get(base() + "routes", new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A missing "content" passes null to fromRoutesJson; any exception from it
                    // becomes "Invalid response".
                    cb.onSuccess(WithdrawalState.fromRoutesJson(response.optJSONObject("content")));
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

    /** GET /last-winners?limit=20. */
    public static void getLastWinners(final Callback<WithdrawalState> cb) {
        get(base() + "last-winners?limit=20", new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The winners list is applied to a new, empty state, so the other fields of
                    // the result keep their defaults.
                    WithdrawalState state = new WithdrawalState();
                    // The limit of 20 is fixed in the URL; how many winners come back is decided
                    // by the server.
                    WithdrawalState.applyWinners(state, response.optJSONObject("content"));
                    cb.onSuccess(state);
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

    /** GET /history. */
    public static void getHistory(final Callback<WithdrawalState.HistoryPayload> cb) {
        get(base() + "history", new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // History has its own payload type and is not merged into a WithdrawalState.
                    cb.onSuccess(WithdrawalState.historyFromJson(response.optJSONObject("content")));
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
     * POST /request — submit a withdrawal.
     *
     * @param walletAddress the destination wallet address
     * @param coinType      coin type; null defaults to "eth"
     */
    public static void request(String walletAddress, String coinType,
                               final ErrorAwareCallback<WithdrawalState.RequestResult> cb) {
        try {
            JSONObject body = new JSONObject();
            // A null address makes org.json drop the key, so the body then holds only coin_type.
            body.put("wallet_address", walletAddress);
            // Example: request("0xabc", null, cb) sends
            // {"wallet_address":"0xabc","coin_type":"eth"}.
            body.put("coin_type", coinType == null ? "eth" : coinType);
            // An error-aware wrapper, so the caller's onApiError gets the full ApiError with
            // status and code.
            post(base() + "request", body, new ErrorAwareCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        cb.onSuccess(WithdrawalState.RequestResult.fromJson(response.optJSONObject("content")));
                    } catch (Exception e) {
                        cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                }

                @Override
                public void onError(String message) {
                    cb.onError(message);
                }

                @Override
                public void onApiError(ApiError error) {
                    cb.onApiError(error);
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building the body or queueing the request, reported
            // as a plain message.
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }
}
