/*
 * Fetches a leaderboard with one authenticated GET and turns the reply into a LeaderboardState,
 * delivered through a two-method callback. getBoard fills in default board and period values,
 * builds the query URL and passes a JSON callback to get. get queues a Volley request whose
 * headers come from authHeaders, parses the body, and turns parse or network failures into
 * user-facing messages. getBoard then reads the "content" object into the model, so each response
 * ends in a single call to onSuccess or onError.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.LeaderboardState;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Read-only leaderboard fetch: a single GET and a JSON parse.
 */
public class LeaderboardApi {

    /**
     * Results arrive here, not as a return value; onError receives display text rather than an
     * exception, so callers can show it directly.
     */
    public interface Callback<T> {
        void onSuccess(T data);
        void onError(String message);
    }

    /**
     * Built anew for each request, so the token and language currently stored in preferences are
     * sent; the language travels in a header named "local".
     */
    private static Map<String, String> authHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + AppController.getInstance().getPrefManger().getUserToken());
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        return headers;
    }

    /**
     * The query string is appended straight after this trailing slash.
     */
    private static String base() {
        return ServerUrls.URL + "leaderboard/";
    }

    private static void get(String url, final Callback<JSONObject> callback) {
        StringRequest req = new StringRequest(Request.Method.GET, url,
                (String raw) -> {
                    // Only the parse sits inside the try, so an exception thrown by the caller's
                    // onSuccess is not caught and mislabelled as an invalid response.
                    JSONObject parsed;
                    try {
                        parsed = new JSONObject(raw);
                    } catch (Exception e) {
                        callback.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        return;
                    }
                    callback.onSuccess(parsed);
                },
                (VolleyError err) -> {
                    // This default is kept unless the server's error body carries a status_text
                    // field.
                    String msg = Lang.t("خطا در ارتباط با سرور",
                            "Could not reach the server");
                    // Any failure while reading the body (no response, non-JSON text, unknown
                    // charset) is swallowed, so the default message survives; optString also falls
                    // back to it when the key is absent.
                    try {
                        NetworkResponse networkResponse = err.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String body = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject json = new JSONObject(body);
                            msg = json.optString("status_text", msg);
                        }
                    } catch (Exception ignored) {}
                    callback.onError(msg);
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    public static void getBoard(String board, final Callback<LeaderboardState> cb) {
        getBoard(board, "week", cb);
    }

    public static void getBoard(String board, String period, final Callback<LeaderboardState> cb) {
        // A null board becomes "points" and a null or empty period becomes "week", so
        // getBoard(null, "", cb) requests "?board=points&period=week"; both values are
        // concatenated as given.
        String b = board == null ? "points" : board;
        String p = period == null || period.isEmpty() ? "week" : period;
        get(base() + "?board=" + b + "&period=" + p, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                LeaderboardState state;
                try {
                    // optJSONObject yields null when "content" is missing or is not an object; any
                    // exception fromJson throws becomes an invalid-response error, while
                    // cb.onSuccess stays outside the try.
                    state = LeaderboardState.fromJson(json.optJSONObject("content"));
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    return;
                }
                cb.onSuccess(state);
            }
            @Override
            public void onError(String message) {
                cb.onError(message);
            }
        });
    }
}
