/*
 * Parses a membership-entitlements JSON payload into plain public fields and answers lookups on
 * it. fromJson copies the version, the expiry, the non-empty plan ids, every raw benefit value and
 * each quota object that parses. has, getInt and getDouble then read benefits by key, and each
 * coerces booleans and numbers in its own way. quota and hasAnyMembership read the other two
 * collections. A null payload yields the same blank instance as empty().
 */
package app.prinenix.model;

/**
 * مدل مزایا و سهمیه‌های عضویت کاربر.
 *
 * has(): بولی ⇒ value; عدد ⇒ >0.
 * getInt(): بولی ⇒ 0/1؛ عدد ⇒ value.
 */
public class Entitlements {

    // ── کلیدهای ثابت ────────────────────────────────────
    public static final String PULSE_EXTRA_TICKETS    = "PULSE_EXTRA_TICKETS";
    /**
     * Each of these constants holds a string equal to its own name.
     */
    public static final String LEAGUE_FREE_UNDO       = "LEAGUE_FREE_UNDO";
    public static final String LEAGUE_FREE_TOPUP      = "LEAGUE_FREE_TOPUP";
    public static final String PULSE_SHIELD           = "PULSE_SHIELD";
    public static final String LEAGUE_FEE_RATE        = "LEAGUE_FEE_RATE";
    public static final String PULSE_UNLIMITED_CHANGE = "PULSE_UNLIMITED_CHANGE";
    public static final String LEAGUE_MAX_LEVERAGE    = "LEAGUE_MAX_LEVERAGE";
    public static final String GLOBAL_NO_ADS          = "GLOBAL_NO_ADS";
    public static final String GLOBAL_MONTHLY_GEMS    = "GLOBAL_MONTHLY_GEMS";
    public static final String PULSE_ZERO_FEE         = "PULSE_ZERO_FEE";

    public int version;
    public String expiresAt;
    public java.util.List<String> planIds = new java.util.ArrayList<>();
    /**
     * Values are stored exactly as the JSON parser returned them, so a quoted "true" or a JSON
     * null is neither Boolean nor Number and reads as absent to has and getInt.
     */
    public java.util.Map<String, Object> benefits = new java.util.HashMap<>();
    /** سهمیه ساختاریافته {total, used, remaining, resets_at} */
    public java.util.Map<String, Quota> quotas = new java.util.HashMap<>();

    public static class Quota {
        public int total, used, remaining;
        public String resetsAt; // null = بدون ریست
        static Quota fromJson(org.json.JSONObject q) {
            if (q == null) return null;
            Quota x = new Quota();
            x.total = q.optInt("total", 0);
            x.used = q.optInt("used", 0);
            // When remaining is not sent it is derived and clamped at zero: total 10 and used 3
            // give 7, while total 2 and used 5 give 0, not -3.
            x.remaining = q.optInt("remaining", Math.max(0, x.total - x.used));
            // The isNull test makes both a missing key and an explicit JSON null yield a null
            // resetsAt.
            x.resetsAt = q.isNull("resets_at") ? null : q.optString("resets_at", null);
            return x;
        }
    }

    public static Entitlements empty() {
        return new Entitlements();
    }

    public boolean has(String key) {
        Object v = benefits.get(key);
        if (v instanceof Boolean) return (Boolean) v;
        // Any positive number counts as granted: 0.5 gives true, while 0 or -1 gives false.
        if (v instanceof Number) return ((Number) v).doubleValue() > 0;
        return false;
    }

    public int getInt(String key, int def) {
        Object v = benefits.get(key);
        // intValue truncates fractions, so a benefit of 0.5 reads as 0 here even though has
        // returns true for it.
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
        return def;
    }

    public double getDouble(String key, double def) {
        Object v = benefits.get(key);
        // Unlike getInt, booleans are not converted here, so a true benefit returns def.
        if (v instanceof Number) return ((Number) v).doubleValue();
        return def;
    }

    /** سهمیه ساختاریافته یک کلید (مثلاً PULSE_EXTRA_TICKETS)؛ null یعنی سهمیه ندارد. */
    public Quota quota(String key) {
        return quotas.get(key);
    }

    /** آیا کاربر حداقل یک طرح عضویت دارد؟ */
    public boolean hasAnyMembership() {
        return !planIds.isEmpty();
    }

    public static Entitlements fromJson(org.json.JSONObject d) {
        Entitlements e = new Entitlements();
        if (d == null) return e;
        e.version = d.optInt("version", 0);
        e.expiresAt = d.isNull("expires_at") ? null : d.optString("expires_at", null);
        org.json.JSONArray pl = d.optJSONArray("plan_ids");
        if (pl != null) for (int i = 0; i < pl.length(); i++) {
            String s = pl.optString(i, null);
            // Blank entries are dropped, so hasAnyMembership is false for a list holding only
            // empty strings.
            if (s != null && !s.isEmpty()) e.planIds.add(s);
        }
        org.json.JSONObject b = d.optJSONObject("benefits");
        if (b != null) {
            java.util.Iterator<String> it = b.keys();
            while (it.hasNext()) { String k = it.next(); e.benefits.put(k, b.opt(k)); }
        }
        org.json.JSONObject qs = d.optJSONObject("quotas");
        if (qs != null) {
            java.util.Iterator<String> it = qs.keys();
            while (it.hasNext()) {
                String k = it.next();
                Quota q = Quota.fromJson(qs.optJSONObject(k));
                // A quota entry whose value is not a JSON object makes Quota.fromJson return null
                // and is skipped, so quota(key) later returns null for it.
                if (q != null) e.quotas.put(k, q);
            }
        }
        return e;
    }
}
