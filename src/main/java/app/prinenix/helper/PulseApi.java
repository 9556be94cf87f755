package app.prinenix.helper;

import android.net.Uri;

import app.prinenix.app.AppController;
import app.prinenix.model.ProfileState;
import app.prinenix.model.PulseRound;
import app.prinenix.model.PulseState;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP client for the Pulse mini-game ({@code /pulse/}).
 *
 * The token rides in the {@code Authorization} header with a "Bearer" prefix, and every failing
 * call hands the caller a parsed {@link PulseError} carrying both the HTTP status and the server's
 * {@code error_code}, when the callback opts in via {@link ErrorAwareCallback}.
 */
public class PulseApi {

    // ---------------- shared data ----------------

    /** Rich outcome for failing calls: HTTP code + parsed envelope code + localized message. */
    public static class PulseError {
        public final int httpStatus;     // HTTP status, or 0 without a response
        public final String code;        // server error_code; may be null
        public final String message;     // best localized user-facing line
        public PulseError(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }
    }

    public interface Callback<T> {
        void onSuccess(T data);
        void onError(String errorMessage);
    }

    /** Opt-in second callback so the activity can branch on the error code + HTTP status. */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * Called instead of onError for HTTP and transport failures. A success body that fails to
         * parse still arrives through onError.
         */
        void onPulseError(PulseError err);
    }

    // ---------------- plumbing ----------------

    private static Map<String, String> authHeaders() {
        // A fresh map per request, so the token and language are read at send time.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + ApiHeaders.bearerToken());
        // The user's app language is sent on every call under the header name "local".
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        headers.put("Content-Type", "application/json");
        return headers;
    }

    private static String base() {
        return ServerUrls.URL + "pulse/";
    }

    /**
     * Pull a structured {@link PulseError} out of a failing Volley call so callers can branch on
     * {@code error_code} instead of the generic transport text. The server's error body carries
     * {@code error_code} and {@code status_text} at the top level.
     */
    private static PulseError parseError(VolleyError error) {
        int status = 0;
        // Stays 0 when there was no HTTP response.
        if (error != null && error.networkResponse != null) status = error.networkResponse.statusCode;
        try {
            if (error != null && error.networkResponse != null) {
                String body = new String(
                        error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                JSONObject o = new JSONObject(body);
                // The isNull check keeps a JSON null from becoming the string "null".
                String code = o.isNull("error_code") ? null : o.optString("error_code", null);
                String msg = o.optString("status_text", Lang.t("خطای سرور", "Server error"));
                return new PulseError(status, code, msg);
            }
        } catch (Exception ignored) {
        }
        // Covers no response as well as a non-JSON error body.
        return new PulseError(status, null,
                Lang.t("خطا در ارتباط با سرور", "Could not reach the server"));
    }

    /** Route a failure to either the structured or the plain callback. */
    private static void dispatchError(Callback<?> cb, VolleyError error) {
        PulseError pe = parseError(error);
        // Routing depends on the callback handed to get()/post(). predict, boost, restoreStreak
        // and setSelfCap pass the caller's callback straight through, so an ErrorAwareCallback
        // there receives onPulseError.
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) cb).onPulseError(pe);
        } else {
            cb.onError(pe.message);
        }
    }

    /** Hand an already parsed error to either the structured or the plain callback. */
    private static void forwardError(Callback<?> cb, PulseError pe) {
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) cb).onPulseError(pe);
        } else {
            cb.onError(pe.message);
        }
    }

    private static void get(String url, final Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An exception thrown inside the caller's onSuccess is also caught and
                            // reported as an invalid response.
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
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dispatchError(cb, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return authHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // UTF-8 must exist on every Java runtime, so the null branch is not expected
                    // to run.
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

    // ---------------- reads ----------------

    /** GET the whole Pulse state. */
    public static void getState(final Callback<PulseState> cb) {
        get(base() + "state", new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onPulseError(PulseError err) {
                forwardError(cb, err);
            }

            @Override
            public void onSuccess(JSONObject d) {
                try {
                    // Unlike the profile API, the whole response is parsed. There is no "content"
                    // envelope here.
                    cb.onSuccess(PulseState.fromJson(d));
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                }
            }

            @Override
            public void onError(String m) {
                cb.onError(m);
            }
        });
    }

    // ---------------- writes ----------------

    /**
     * POST a prediction. {@code idempotencyKey} dedups double-taps; a null key gets a fresh UUID.
     */
    public static void predict(long roundNo, String side, int stake, String idempotencyKey,
                               final Callback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("round_no", roundNo);
            body.put("side", side);
            body.put("stake", stake);
            // A null key gets a new UUID on every call, so two calls that both pass null are not
            // deduplicated. Retries must reuse the same key.
            body.put("idempotency_key",
                    idempotencyKey == null ? UUID.randomUUID().toString() : idempotencyKey);
            post(base() + "predict", body, cb);
        } catch (Exception e) {
            // Also catches anything thrown while enqueuing, so the caller always gets a reply.
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }

    /** POST a boost item; {@code round_no} and {@code side} are sent only when given. */
    public static void boost(String item, Long roundNo, String side, final Callback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject();
            body.put("item", item);
            // Omitted rather than sent as null when the boost is not tied to a round.
            if (roundNo != null) body.put("round_no", roundNo);
            if (side != null) body.put("side", side);
            post(base() + "boost", body, cb);
        } catch (Exception e) {
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }

    /** POST to restore the streak. */
    public static void restoreStreak(final Callback<JSONObject> cb) {
        post(base() + "streak/restore", new JSONObject(), cb);
    }

    /**
     * POST the self-imposed cap {@code value}; a null value omits the field from the body.
     */
    public static void setSelfCap(Integer value, final Callback<JSONObject> cb) {
        try {
            JSONObject body = new JSONObject();
            // With a null value the body is an empty object {}.
            if (value != null) body.put("value", value);
            post(base() + "self-cap", body, cb);
        } catch (Exception e) {
            cb.onError(Lang.t("خطای داخلی", "Internal error"));
        }
    }

    // ---------------- more reads ----------------

    /** GET round history; mine=true filters to the user's own rounds. */
    public static void getHistory(int limit, boolean mine, final Callback<List<PulseRound>> cb) {
        // mine=false leaves the parameter out instead of sending 0. limit is sent unchecked.
        String url = base() + "history?limit=" + limit + (mine ? "&mine=1" : "");
        get(url, new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onPulseError(PulseError err) {
                forwardError(cb, err);
            }

            @Override
            public void onSuccess(JSONObject d) {
                // Rounds are read from the top level, and a missing "rounds" array yields an empty
                // list. Entries that are not objects, or for which fromJson returns null, are
                // skipped. This handler has no try, unlike the others.
                List<PulseRound> out = new ArrayList<>();
                JSONArray arr = d.optJSONArray("rounds");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        PulseRound r = PulseRound.fromJson(arr.optJSONObject(i));
                        if (r != null) out.add(r);
                    }
                }
                cb.onSuccess(out);
            }

            @Override
            public void onError(String m) {
                cb.onError(m);
            }
        });
    }

    /** GET a leaderboard for the given scope and type. */
    public static void getLeaderboard(String scope, String type, final Callback<Leaderboard> cb) {
        get(base() + "leaderboard?scope=" + scope + "&type=" + type, new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onPulseError(PulseError err) {
                forwardError(cb, err);
            }

            @Override
            public void onSuccess(JSONObject d) {
                Leaderboard lb = new Leaderboard();
                JSONObject me = d.optJSONObject("me");
                if (me != null) {
                    // isNull is true for both a missing and a null rank, so myRank stays null when
                    // the user is unranked.
                    if (!me.isNull("rank")) lb.myRank = me.optInt("rank");
                    lb.myValue = me.optDouble("value", 0);
                    // Without a "me" object, myValue is 0, inSlotZone is false and myRank is null.
                    lb.inSlotZone = me.optBoolean("in_slot_zone", false);
                }
                lb.note = d.isNull("note") ? null : d.optString("note", null);
                lb.withdrawalSlots = d.optInt("withdrawal_slots", 0);
                lb.targetRank = d.optInt("target_rank", 0);
                JSONArray top = d.optJSONArray("top");
                if (top != null) {
                    for (int i = 0; i < top.length(); i++) {
                        JSONObject row = top.optJSONObject(i);
                        if (row == null) continue;
                        LeaderRow lr = new LeaderRow();
                        // A missing rank falls back to the 1-based array position. Skipped
                        // non-object rows still count, e.g. index 2 gives 3.
                        lr.rank = row.optInt("rank", i + 1);
                        lr.userId = row.optLong("user_id", 0);
                        lr.username = row.optString("username", "");
                        // Keeps a JSON null avatar as Java null instead of the string "null".
                        lr.avatar = row.isNull("avatar") ? null : row.optString("avatar", null);
                        lr.value = row.optDouble("value", 0);
                        lr.rounds = row.optInt("rounds", 0);
                        // Optional avatar-frame / level fields of the row.
                        lr.avatarFrame = AvatarFrames.parseFrame(row);
                        lr.level = AvatarFrames.parseLevel(row);
                        lb.top.add(lr);
                    }
                }
                cb.onSuccess(lb);
            }

            @Override
            public void onError(String m) {
                cb.onError(m);
            }
        });
    }

    /** GET the price series for an optional window (ms, UTC). from = 0 → no window sent. */
    public static void getPrices(long fromMs, long toMs, final Callback<List<Tick>> cb) {
        StringBuilder url = new StringBuilder(base() + "prices");
        // No window is sent unless fromMs > 0. toMs is sent whatever its value, even 0.
        if (fromMs > 0) url.append("?from=").append(iso(fromMs)).append("&to=").append(iso(toMs));
        get(url.toString(), new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onPulseError(PulseError err) {
                forwardError(cb, err);
            }

            @Override
            public void onSuccess(JSONObject d) {
                List<Tick> out = new ArrayList<>();
                JSONArray arr = d.optJSONArray("ticks");
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject t = arr.optJSONObject(i);
                        if (t == null) continue;
                        // A tick with no price gets 0.
                        out.add(new Tick(PulseState.parseIso(t.optString("ts", null)),
                                t.optDouble("price", 0)));
                    }
                }
                cb.onSuccess(out);
            }

            @Override
            public void onError(String m) {
                cb.onError(m);
            }
        });
    }

    /** GET the rules block from the backend. */
    public static void getRules(final Callback<JSONObject> cb) {
        get(base() + "rules", cb);
    }

    /** Format epoch millis as a URL-encoded UTC ISO-8601 timestamp. */
    private static String iso(long ms) {
        // A new formatter per call because SimpleDateFormat is not thread-safe. Locale.US keeps
        // ASCII digits whatever the device locale is. Milliseconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Colons are percent-encoded: 0 ms becomes "1970-01-01T00%3A00%3A00Z".
        return Uri.encode(format.format(new Date(ms)));
    }

    /** A raw price tick (timestamp + price). */
    public static class Tick {
        public long tsMs;
        public double price;
        public Tick(long ts, double p) { this.tsMs = ts; this.price = p; }
    }

    /** A leaderboard row. */
    public static class LeaderRow {
        public int rank;
        public long userId;
        public String username;
        public String avatar;
        public double value;
        public int rounds;
        // Optional avatar frame and level shown beside the name.
        public ProfileState.AvatarFrame avatarFrame;
        public int level = 1;
    }

    /** Parsed leaderboard response incl. the reward/withdrawal boundary fields. */
    public static class Leaderboard {
        /**
         * Null means the user has no rank, distinct from any numeric rank.
         */
        public Integer myRank;
        public double myValue;
        public boolean inSlotZone;
        public List<LeaderRow> top = new ArrayList<>();
        public String note;
        public int withdrawalSlots;
        public int targetRank;
    }

}
