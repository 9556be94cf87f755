/*
 * Sends authenticated Volley requests to the profile endpoints and turns their JSON replies into
 * model objects for asynchronous callbacks. Each public method builds a URL under base(), sends it
 * through get or post, and wraps the caller's callback in an adapter that reads the "content"
 * object and calls the model's fromJson. Transport failures go through dispatchError, which parses
 * the error body once and picks the structured or plain callback. Only the two claim methods wrap
 * with an ErrorAwareCallback, so only they can pass a ProfileError on to their caller; the other
 * methods reduce failures to a message string.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.AchievementClaimResult;
import app.prinenix.model.AchievementItem;
import app.prinenix.model.AchievementsPage;
import app.prinenix.model.LevelClaimResult;
import app.prinenix.model.LevelInfo;
import app.prinenix.model.ProfileState;
import app.prinenix.model.PublicProfile;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP client for the profile / achievements endpoints ({@code /profile/}).
 *
 * Every failing call hands the caller a parsed {@link ProfileError} carrying the HTTP status
 * plus the server's {@code error_code}, when the callback opts in via {@link ErrorAwareCallback}.
 * Successful payloads are read from the {@code content} object of the response.
 */
public class ProfileApi {

    /** Rich outcome for failing calls: HTTP code + parsed envelope code + localized message. */
    public static class ProfileError {
        /**
         * Stays 0 when Volley got no network response, so 0 means no reply was received, not an
         * HTTP code.
         */
        public final int httpStatus;     // HTTP status, or 0 without a response
        /**
         * Null both when the body has no error_code and when it holds a JSON null.
         */
        public final String code;        // server error_code; may be null
        public final String message;     // best localized user-facing line
        public ProfileError(int httpStatus, String code, String message) {
            this.httpStatus = httpStatus;
            this.code = code;
            this.message = message;
        }
    }

    /**
     * onSuccess and onError are alternatives, and each call reaches at most one of them per
     * request.
     */
    public interface Callback<T> {
        void onSuccess(T data);
        void onError(String errorMessage);
    }

    /** Opt-in second callback so the activity can branch on the error code + HTTP status. */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * Called instead of onError, never as well, when dispatchError sees this interface on the
         * callback.
         */
        void onProfileError(ProfileError err);
    }

    private static Map<String, String> authHeaders() {
        return ApiHeaders.auth();
    }

    /**
     * Every endpoint path in this class is appended to this prefix, so the result ends in
     * "profile/".
     */
    private static String base() {
        return ServerUrls.URL + "profile/";
    }

    /**
     * Pull a structured {@link ProfileError} out of a failing Volley call so callers can branch
     * on {@code error_code} instead of the generic transport text. The server's error body
     * carries {@code error_code} and {@code status_text} at the top level.
     */
    private static ProfileError parseError(VolleyError error) {
        // Status is read before the try so that a body that fails to parse still keeps its HTTP
        // code in the fallback error.
        int status = 0;
        if (error != null && error.networkResponse != null) status = error.networkResponse.statusCode;
        try {
            if (error != null && error.networkResponse != null) {
                String body = new String(
                        error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                // Throws for a non-JSON body such as an HTML error page; the catch below then
                // falls through to the generic message.
                JSONObject o = new JSONObject(body);
                // The isNull guard is needed because org.json's optString returns the text "null"
                // for a JSON null, which would look like a real code.
                String code = o.isNull("error_code") ? null : o.optString("error_code", null);
                // Example: a 409 reply with body {"error_code":"X"} and no status_text gives
                // ProfileError(409, "X", the localized server-error fallback).
                String msg = o.optString("status_text", Lang.t("خطای سرور", "Server error"));
                return new ProfileError(status, code, msg);
            }
        } catch (Exception ignored) {
        }
        // Reached when there is no response at all, or when decoding or parsing the body failed.
        return new ProfileError(status, null,
                Lang.t("خطا در ارتباط با سرور", "Could not reach the server"));
    }

    /** Route a failure to either the structured or the plain callback. */
    private static void dispatchError(Callback<?> cb, VolleyError error) {
        // The body is parsed here once, even for plain callbacks, which only get its message.
        ProfileError pe = parseError(error);
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) cb).onProfileError(pe);
        } else {
            cb.onError(pe.message);
        }
    }

    /**
     * Shared GET path: each public read supplies its own URL and a callback that maps the parsed
     * JSON object.
     */
    private static void get(String url, final Callback<JSONObject> cb) {
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The try also covers cb.onSuccess, so an exception thrown inside the
                            // caller's success handler is reported as an invalid response through
                            // onError.
                            cb.onSuccess(new JSONObject(response));
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The plain or ErrorAware type of cb decides which error route
                        // dispatchError takes.
                        dispatchError(cb, error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this for each attempt, so headers are rebuilt from
                // ApiHeaders.auth() every time rather than cached.
                return authHeaders();
            }
        };
        // Only queues the request; the listeners above run later, once Volley has a reply.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Same flow as get, plus a JSON body that is encoded on demand when Volley sends the request.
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
                    // UTF-8 is a charset every Java runtime must support, so the catch below is
                    // not expected to run.
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                // Must match the UTF-8 bytes produced by getBody.
                return "application/json; charset=utf-8";
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    // ---------------- reads ----------------

    /** GET the current user's profile state. */
    public static void getState(final Callback<ProfileState> cb) {
        get(base() + "state", new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                try {
                    // If "content" is missing, optJSONObject yields null for fromJson; any
                    // exception from parsing becomes the invalid-response message.
                    cb.onSuccess(ProfileState.fromJson(d.optJSONObject("content")));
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

    /** GET the achievement list, optionally filtered by category and earned flag. */
    public static void getAchievements(final String category, final String earned,
                                       final Callback<List<AchievementItem>> cb) {
        // Delegates to getAchievementsPage and passes on only the item list, so both share one URL
        // builder and one parser.
        getAchievementsPage(category, earned, new Callback<AchievementsPage>() {
            @Override
            public void onSuccess(AchievementsPage page) {
                cb.onSuccess(page.items);
            }

            @Override
            public void onError(String m) {
                cb.onError(m);
            }
        });
    }

    /** As above but returns the whole parsed page instead of only its items. */
    public static void getAchievementsPage(final String category, final String earned,
                                           final Callback<AchievementsPage> cb) {
        // Query parameters are added only when non-empty and appended as given; first decides
        // between "?" and "&".
        StringBuilder url = new StringBuilder(base()).append("achievements");
        boolean first = true;
        if (category != null && !category.isEmpty()) {
            // Example: category "a" and earned "1" give
            // ".../profile/achievements?category=a&earned=1"; with only earned it becomes
            // "?earned=1".
            url.append(first ? "?" : "&").append("category=").append(category);
            first = false;
        }
        if (earned != null && !earned.isEmpty()) {
            url.append(first ? "?" : "&").append("earned=").append(earned);
        }
        get(url.toString(), new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                try {
                    cb.onSuccess(AchievementsPage.fromJson(d.optJSONObject("content")));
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

    /** POST the ids of achievements the user has been notified about; empty ids are skipped. */
    public static void notifyAchievements(final List<String> ids, final Callback<Void> cb) {
        // An empty or null list still sends {"ids":[]}, because the array is put into the body
        // unconditionally.
        JSONObject body = new JSONObject();
        JSONArray arr = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                // Null and empty ids are filtered out here, so the server only sees non-empty
                // strings.
                if (id != null && !id.isEmpty()) arr.put(id);
            }
        }
        try {
            body.put("ids", arr);
        } catch (Exception ignored) {
        }
        post(base() + "achievements/notify", body, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                // Success carries no data, so the caller gets null; cb itself may be null for
                // fire-and-forget calls.
                if (cb != null) cb.onSuccess(null);
            }

            @Override
            public void onError(String m) {
                if (cb != null) cb.onError(m);
            }
        });
    }

    // ---------------- writes ----------------

    /** POST a claim for an achievement's reward. */
    public static void claimAchievement(String id, final ErrorAwareCallback<AchievementClaimResult> cb) {
        // The id is concatenated into the path as given, and an empty JSON object is sent as the
        // body.
        post(base() + "achievements/" + id + "/claim", new JSONObject(),
                new ErrorAwareCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject d) {
                        try {
                            cb.onSuccess(AchievementClaimResult.fromJson(d.optJSONObject("content")));
                        } catch (Exception e) {
                            cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                        }
                    }

                    @Override
                    public void onError(String m) {
                        cb.onError(m);
                    }

                    @Override
                    public void onProfileError(ProfileError pe) {
                        cb.onProfileError(pe);
                    }
                });
    }

    /** GET the user's level info. */
    public static void getLevel(final Callback<LevelInfo> cb) {
        get(base() + "level", new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                try {
                    cb.onSuccess(LevelInfo.fromJson(d.optJSONObject("content")));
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

    /** POST a claim for the level reward. */
    public static void claimLevel(final ErrorAwareCallback<LevelClaimResult> cb) {
        // Same shape as claimAchievement but with no id, posting an empty object to the single
        // level-claim path.
        post(base() + "level/claim", new JSONObject(), new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                try {
                    cb.onSuccess(LevelClaimResult.fromJson(d.optJSONObject("content")));
                } catch (Exception e) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                }
            }

            @Override
            public void onError(String m) {
                cb.onError(m);
            }

            @Override
            public void onProfileError(ProfileError pe) {
                cb.onProfileError(pe);
            }
        });
    }

    /** GET the public profile of any user id. */
    public static void getPublic(int userId, final Callback<PublicProfile> cb) {
        get(base() + "public/" + userId, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                try {
                    // userId goes into the path unchecked, so a value of 0 still requests
                    // "public/0".
                    cb.onSuccess(PublicProfile.fromJson(d.optJSONObject("content")));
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

}
