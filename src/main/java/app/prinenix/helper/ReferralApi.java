/*
 * Wraps the backend's referral endpoints as Volley string requests. Each public method builds a
 * URL under base(), and for notify and claim a JSON body, then passes get or post an inner
 * callback that unwraps the response's "content" object into a ReferralState model. get and post
 * parse the raw text into a JSONObject and add the request to the shared AppController queue.
 * Request failures go through dispatchError, which turns the VolleyError into a ReferralError. It
 * sends that to onReferralError for an ErrorAwareCallback, or only its message to onError
 * otherwise.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.ReferralState;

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
 * Thin Volley wrappers for the /referral/ module.
 * Every request carries the user's Authorization header.
 */
public class ReferralApi {

    /**
     * Per request the code here calls at most one of these two methods, once the queued request
     * finishes or fails.
     */
    public interface Callback<T> {
        void onSuccess(T value);
        void onError(String message);
    }

    /**
     * Extended callback that exposes the structured {code, message, httpStatus}
     * payload from the backend. Use this when the caller needs to react to
     * specific error codes.
     */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * Called instead of onError for request failures, with the status and error code kept.
         * onError is still called for unparseable responses and internal errors.
         */
        void onReferralError(ReferralError error);
    }

    /** Parsed JSON error envelope from the backend. */
    public static class ReferralError {
        public final int httpStatus;     // 0 when there was no network response (e.g. timeout)
        public final String code;        // null when no error_code was sent
        public final String message;

        public ReferralError(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }
    }

    /* ============================ Internals ============================ */

    private static String base() {
        // Every endpoint path is appended to this prefix, e.g. base() + "state" or base() +
        // "claim".
        return ServerUrls.URL + "referral/";
    }

    /**
     * Built anew on every getHeaders call, so the token and language read from preferences are the
     * ones current when Volley sends the request.
     */
    private static Map<String, String> authHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization",
                "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * Inspect a {@link VolleyError}'s {@code networkResponse} and pull out the
     * structured {@code {status_text, error_code}} envelope the backend sends.
     * Falls back to a generic message + httpStatus=0 when the
     * failure never reached the backend (timeout, no connection).
     *
     * A body that is not JSON still produces a usable ReferralError
     * with the generic message.
     */
    private static ReferralError parseError(VolleyError volleyError) {
        // Stays 0 when no HTTP response arrived, which lets callers tell network failures from
        // server replies.
        int httpStatus = 0;
        if (volleyError != null && volleyError.networkResponse != null) {
            httpStatus = volleyError.networkResponse.statusCode;
        }

        String message = null;
        String code = null;
        try {
            // If volleyError itself is null, this dereference throws inside the try, and the catch
            // leaves message null so the connection text is used.
            NetworkResponse response = volleyError.networkResponse;
            if (response != null) {
                // The charset comes from the response's Content-Type header, defaulting to utf-8
                // when none is given.
                String body = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                JSONObject obj = new JSONObject(body);
                // isNull is true both for a missing key and for a JSON null, so code stays null in
                // either case.
                if (!obj.isNull("error_code")) {
                    code = obj.optString("error_code", null);
                }
                // Reached only when the body is valid JSON. A JSON body without status_text gets
                // the localized server-error text instead. A non-JSON body throws in the
                // JSONObject constructor and skips this line, so a 500 with an HTML page yields
                // ReferralError(500, null, connection text).
                message = obj.optString("status_text",
                        Lang.t("خطای سرور", "Server error"));
            }
        } catch (Exception ignored) { /* fall through */ }

        if (message == null) {
            message = Lang.t("خطا در ارتباط با سرور", "Could not reach the server");
        }
        return new ReferralError(httpStatus, code, message);
    }

    /** Volley error dispatcher — handles both ErrorAwareCallback and plain Callback. */
    private static void
    dispatchError(Callback<?> callback, VolleyError volleyError) {
        ReferralError parsed = parseError(volleyError);
        // Only claim passes an ErrorAwareCallback; state, friends and notify get just the message
        // string.
        if (callback instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) callback).onReferralError(parsed);
        } else {
            callback.onError(parsed.message);
        }
    }

    /**
     * A 2xx body that is not JSON calls onError directly rather than going through dispatchError,
     * so even an ErrorAwareCallback gets this case through onError.
     */
    private static void get(String url, final Callback<JSONObject> callback) {
        StringRequest req = new StringRequest(
                Request.Method.GET,
                url,
                response -> {
                    try {
                        callback.onSuccess(new JSONObject(response));
                    } catch (Exception e) {
                        callback.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                },
                volleyError -> dispatchError(callback, volleyError)
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError { return authHeaders(); }
        };
        // Sending is asynchronous; this method returns before either callback runs.
        AppController.getInstance().addToRequestQueue(req);
    }

    private static void post(String url, final JSONObject body,
                             final Callback<JSONObject> callback) {
        StringRequest req = new StringRequest(
                Request.Method.POST,
                url,
                response -> {
                    try {
                        callback.onSuccess(new JSONObject(response));
                    } catch (Exception e) {
                        callback.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    }
                },
                volleyError -> dispatchError(callback, volleyError)
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError { return authHeaders(); }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Serialized when Volley asks for the body at send time, so the JSONObject should
                // not be changed after post is called.
                try { return body.toString().getBytes("utf-8"); }
                catch (UnsupportedEncodingException ignored) { return null; }
            }

            @Override
            public String getBodyContentType() {
                // Overrides Volley's default form-encoded type so the server reads the body as
                // JSON.
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /* ============================ Public API ============================ */

    public static void getState(final Callback<ReferralState> cb) {
        get(base() + "state", new Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject obj) {
                // optJSONObject gives null when "content" is missing or not an object, and that
                // null is passed to fromJson. Any exception thrown there becomes onError with the
                // invalid-response text.
                try { cb.onSuccess(ReferralState.fromJson(obj.optJSONObject("content"))); }
                catch (Exception e) { cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response")); }
            }
            @Override public void onError(String msg) { cb.onError(msg); }
        });
    }

    public static void getFriends(int page, int pageSize,
                                  final Callback<ReferralState.FriendsPage> cb) {
        // Both values are ints, so no URL encoding is needed; page=2 and pageSize=20 give
        // ".../referral/friends?page=2&limit=20".
        String url = base() + "friends?page=" + page + "&limit=" + pageSize;
        get(url, new Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject obj) {
                try { cb.onSuccess(ReferralState.FriendsPage.fromJson(obj.optJSONObject("content"))); }
                catch (Exception e) { cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response")); }
            }
            @Override public void onError(String msg) { cb.onError(msg); }
        });
    }

    public static void notifyFriend(long friendUserId, String message,
                                    final Callback<ReferralState.NotifyResult> cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("friend_user_id", friendUserId);
            // A null or blank message leaves the key out entirely. Otherwise it is sent trimmed,
            // so "  hi " is sent as "hi".
            if (message != null && !message.trim().isEmpty()) {
                body.put("message", message.trim());
            }
            post(base() + "notify", body, new Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject obj) {
                    try { cb.onSuccess(ReferralState.NotifyResult.fromJson(obj.optJSONObject("content"))); }
                    catch (Exception e) { cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response")); }
                }
                @Override public void onError(String msg) { cb.onError(msg); }
            });
        } catch (Exception e) {
            // Catches anything thrown while building the body or queueing the request, reporting
            // it through the same callback.
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }

    /**
     * Claim a milestone reward. Request failures are delivered as a structured
     * {@link ReferralError} through {@link ErrorAwareCallback#onReferralError};
     * {@link Callback#onError} is used for invalid responses and internal errors.
     */
    public static void claim(String milestoneId,
                             final ErrorAwareCallback<ReferralState.ClaimResult> cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("milestone_id", milestoneId);
            // The wrapper must itself be an ErrorAwareCallback, because dispatchError checks the
            // type of the callback it receives. A plain Callback here would reduce claim failures
            // to onError messages.
            post(base() + "claim", body, new ErrorAwareCallback<JSONObject>() {
                @Override public void onSuccess(JSONObject obj) {
                    try { cb.onSuccess(ReferralState.ClaimResult.fromJson(obj.optJSONObject("content"))); }
                    catch (Exception e) { cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response")); }
                }
                @Override public void onError(String msg) { cb.onError(msg); }
                @Override public void onReferralError(ReferralError error) { cb.onReferralError(error); }
            });
        } catch (Exception e) {
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }
}
