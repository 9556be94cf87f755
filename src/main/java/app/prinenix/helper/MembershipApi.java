package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.model.Entitlements;
import app.prinenix.model.MembershipCatalog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Client for the membership endpoints: Gold catalog, entitlements and Gem purchase.
 *
 * <p>Server errors are parsed into {@link MembershipError} ({@code status_text},
 * {@code error_code}, {@code details.missing}, {@code details.suggested_package_id})
 * and delivered via {@link ErrorAwareCallback#onMembershipError} when the callback
 * supports it. Success responses deliver the parsed envelope, whose {@code "content"}
 * object is read by each endpoint.
 */
public class MembershipApi {

    /** Success/failure callback. {@link #onError} receives a plain message. */
    public interface Callback<T> {
        /**
         * For the request flow this receives the whole parsed envelope; each endpoint wrapper then
         * reads its "content" object and passes the caller a typed result.
         */
        void onSuccess(T result);
        void onError(String message);
    }

    /** Richer callback that also receives the typed server error for failed requests. */
    public interface ErrorAwareCallback<T> extends Callback<T> {
        /**
         * Called instead of onError for HTTP and transport failures. If a 2xx body cannot be
         * parsed, onError is still used, so implementations need both methods.
         */
        void onMembershipError(MembershipError error);
    }

    /** A typed error extracted from a JSON error envelope (or a transport failure). */
    public static class MembershipError {
        public final int httpStatus;
        public final String errorCode;      // e.g. INSUFFICIENT_GEMS, DOWNGRADE_NOT_ALLOWED; null if unparsed
        public final String message;        // server status_text or a client fallback
        /**
         * This is 0 both when details.missing is 0 and when it is absent or not convertible to an
         * int, so the two cases cannot be told apart.
         */
        public final int missingGems;       // details.missing (0 if absent)
        public final String suggestedPackageId; // details.suggested_package_id (null if absent)

        MembershipError(int httpStatus, String errorCode, String message,
                        int missingGems, String suggestedPackageId) {
            this.httpStatus = httpStatus;
            this.errorCode = errorCode;
            this.message = message;
            this.missingGems = missingGems;
            this.suggestedPackageId = suggestedPackageId;
        }

        /** True when the server refused because the user lacks the Gems to buy. */
        public boolean isInsufficientGems() { return "INSUFFICIENT_GEMS".equals(errorCode); }
        /**
         * All three checks return false when errorCode is null, as happens for transport failures
         * and non-envelope bodies.
         */
        public boolean isDowngrade() { return "DOWNGRADE_NOT_ALLOWED".equals(errorCode); }
        public boolean isPriceChanged() { return "PRICE_CHANGED".equals(errorCode); }
    }

    /** Parsed {@code content} of a successful purchase. */
    public static class PurchaseResult {
        public long membershipId;
        public String planId;
        public String nameFa;
        public String nameEn;
        public String expiresAt;
        public int daysLeft;
        public int pricePaidGems;
        public int creditApplied;
        public int bonusGems;
        public double walletGems;
        public int entitlementsVersion;
        public boolean idempotentReplay;
    }

    private static Map<String, String> authHeaders() {
        return ApiHeaders.auth();
    }

    /**
     * Parse an error envelope out of a Volley error's response body. Never throws:
     * a body that isn't the standard JSON envelope collapses to a generic network error.
     */
    private static MembershipError parseError(VolleyError error) {
        // This stays 0 when no HTTP response arrived, such as on a timeout or with no connection,
        // so 0 marks a transport failure.
        int status = 0;
        if (error != null && error.networkResponse != null) {
            status = error.networkResponse.statusCode;
        }
        try {
            if (error != null && error.networkResponse != null) {
                // The charset comes from the Content-Type header and defaults to UTF-8.
                String body = new String(error.networkResponse.data,
                        HttpHeaderParser.parseCharset(error.networkResponse.headers, "utf-8"));
                JSONObject json = new JSONObject(body);
                // isNull is checked first because optString on a JSON null returns the text "null"
                // instead of the fallback.
                String statusText = json.isNull("status_text") ? null : json.optString("status_text", null);
                String errorCode = json.isNull("error_code") ? null : json.optString("error_code", null);
                int missing = 0;
                String suggested = null;
                JSONObject details = json.optJSONObject("details");
                if (details != null) {
                    missing = details.optInt("missing", 0);
                    if (!details.isNull("suggested_package_id")) {
                        suggested = details.optString("suggested_package_id", null);
                    }
                }
                // An envelope without status_text still gets a generic server message, so message
                // is never null.
                return new MembershipError(status, errorCode,
                        statusText != null ? statusText : Lang.t("خطای سرور", "Server error"),
                        missing, suggested);
            }
        } catch (Exception ignored) {}
        // Any parse failure lands here with errorCode null, including a body that is not JSON.
        // status still carries the HTTP code if one arrived.
        return new MembershipError(status, null, Lang.t("خطا در ارتباط با سرور", "Could not reach the server"),
                0, null);
    }

    private static void dispatchError(Callback<?> cb, VolleyError error) {
        MembershipError err = parseError(error);
        // An ErrorAwareCallback gets only onMembershipError; onError is not also called for the
        // same failure.
        if (cb instanceof ErrorAwareCallback) {
            ((ErrorAwareCallback<?>) cb).onMembershipError(err);
        } else {
            cb.onError(err.message);
        }
    }

    /** Shared request flow: parse the JSON envelope and deliver it, or a typed error. */
    private static void request(int method, final String url, final JSONObject body,
                                final Callback<JSONObject> cb) {
        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The try also covers cb.onSuccess. An exception thrown inside the
                        // caller's handler is therefore reported through onError as an invalid
                        // response.
                        try {
                            JSONObject json = new JSONObject(response);
                            cb.onSuccess(json);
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
                // Volley reads the headers when it sends the request, so the auth values current
                // at that moment are used.
                return authHeaders();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // GET calls pass a null body, so no body is sent. The JSON content type is still
                // declared on every request.
                if (body == null) return null;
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
        AppController.getInstance().addToRequestQueue(request);
    }

    // GET /membership/catalog
    public static void getCatalog(final Callback<MembershipCatalog> cb) {
        String url = ApiHeaders.withVersion(ServerUrls.URL + "membership/catalog");
        request(Request.Method.GET, url, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A missing content object is passed to fromJson as null. Any exception from
                    // parsing, observeVersion or cb.onSuccess ends in onError.
                    MembershipCatalog catalog = MembershipCatalog.fromJson(json.optJSONObject("content"));
                    // Catalog carries the current entitlements version.
                    EntitlementStore.get().observeVersion(catalog.entitlementsVersion);
                    // observeVersion runs before the caller sees the catalog.
                    cb.onSuccess(catalog);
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

    // GET /me/entitlements
    public static void getEntitlements(final Callback<Entitlements> cb) {
        String url = ServerUrls.URL + "me/entitlements";
        request(Request.Method.GET, url, null, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // Unlike the catalog call, this does not report a version to EntitlementStore.
                    cb.onSuccess(Entitlements.fromJson(json.optJSONObject("content")));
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

    // POST /membership/purchase. A null idempotencyKey gets a fresh one; callers can
    // pass the same key on retry. On success the entitlement cache is invalidated.
    public static void purchase(String planId, String idempotencyKey, Integer expectedPriceGems,
                                final ErrorAwareCallback<PurchaseResult> cb) {
        JSONObject body = new JSONObject();
        try {
            // org.json removes the mapping for a null value, so a null planId sends no plan_id at
            // all.
            body.put("plan_id", planId);
            // A generated key is not handed back to the caller, so a later call with a null key
            // counts as a new attempt. To retry the same purchase, take a key from
            // newIdempotencyKey and pass it on every try.
            body.put("idempotency_key", idempotencyKey != null ? idempotencyKey : newIdempotencyKey());
            // When null, this field is left out of the body entirely.
            if (expectedPriceGems != null) body.put("expected_price_gems", expectedPriceGems.intValue());
        } catch (Exception ignored) {}

        String url = ServerUrls.URL + "membership/purchase";
        request(Request.Method.POST, url, body, new ErrorAwareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject content = json.optJSONObject("content");
                // A missing content object counts as a failure even though the HTTP call
                // succeeded. Entitlements are not invalidated in that case.
                if (content == null) {
                    cb.onError(Lang.t("پاسخ نامعتبر", "Invalid response"));
                    return;
                }
                PurchaseResult result = new PurchaseResult();
                // Missing fields fall back to 0, "" or false, so a zero here cannot be told apart
                // from an absent field.
                result.membershipId = content.optLong("membership_id", 0L);
                result.planId = content.optString("plan_id", "");
                result.nameFa = content.optString("name_fa", "");
                result.nameEn = content.optString("name_en", "");
                // The isNull guard keeps a JSON null expiry as a Java null instead of the text
                // "null".
                result.expiresAt = content.isNull("expires_at") ? null : content.optString("expires_at", null);
                result.daysLeft = content.optInt("days_left", 0);
                result.pricePaidGems = content.optInt("price_paid_gems", 0);
                result.creditApplied = content.optInt("credit_applied", 0);
                result.bonusGems = content.optInt("bonus_gems", 0);
                JSONObject wallet = content.optJSONObject("wallet");
                // A missing wallet object and a missing gems field both give 0.
                result.walletGems = wallet != null ? wallet.optDouble("gems", 0d) : 0d;
                result.entitlementsVersion = content.optInt("entitlements_version", 0);
                result.idempotentReplay = content.optBoolean("idempotent_replay", false);
                // Drop the cached entitlements so they are fetched again.
                EntitlementStore.get().invalidate();
                // Invalidation also runs on idempotent replays, and it always happens before the
                // caller's handler runs.
                cb.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                // Parse failures of a success body arrive here, not in onMembershipError.
                cb.onError(message);
            }

            @Override
            public void onMembershipError(MembershipError error) {
                cb.onMembershipError(error);
            }
        });
    }

    /** Generate a fresh idempotency key for one purchase attempt. */
    public static String newIdempotencyKey() {
        // This is a random version-4 UUID, 36 characters long in canonical form.
        return UUID.randomUUID().toString();
    }
}
