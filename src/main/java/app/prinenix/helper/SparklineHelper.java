package app.prinenix.helper;

import org.json.JSONArray;

/**
 * Shared mini-chart sparkline helper for token rows.
 *
 * A server series (comma CSV or JSON array) is used when its direction agrees
 * with the 24h percent change; otherwise a shape is derived from the 24h
 * percent change and a stable per-token seed. Absolute price series are
 * converted to percent change relative to their first point.
 */
public final class SparklineHelper {

    private SparklineHelper() {
    }

    /**
     * Returns 28 points running from about 0 to about changePct, or null when changePct is not
     * finite. The first point is not exactly 0 because the seeded sine terms are not zero at f =
     * 0.
     */
    public static float[] fromChange(double price, double changePct, String seed) {
        if (!Double.isFinite(changePct)) return null;
        // A negative or non-finite price counts as 0, so the seed comes from the token string or
        // the 0.37 constant.
        final double safePrice = Double.isFinite(price) && price >= 0 ? price : 0.0;
        // Per-token seed in [0,1) — deterministic so identical tiles stay still
        // across rebinds and each token gets a subtly different phase.
        final double sd = seedFrom(safePrice, seed);
        final double amp = Math.abs(changePct);
        // The level follows a smoothstep envelope from 0 to the 24h % change,
        // with two sine waves on top whose amplitude is tied to |24h %| and
        // whose weight drops to 60% towards the end.
        final float[] out = new float[28];
        for (int i = 0; i < out.length; i++) {
            // f runs from 0 to 1 inclusive in steps of 1/27.
            double f = i / (double) (out.length - 1);
            // Smoothstep 0 -> 1 envelope (start level 0, end = change).
            double e = f * f * (3.0 - 2.0 * f);
            double x = f * Math.PI;
            double sd2 = 6.2 * sd;
            double sd3 = 3.1 * sd;
            double osc = (Math.sin(x * 2.2 + sd2) * amp * 0.12
                    + Math.sin(x * 3.4 + sd3) * amp * 0.05) * (1.0 - 0.4 * e);
            out[i] = (float) (e * changePct + osc);
        }
        return out;
    }

    /**
     * Returns a value in [0, 96/97]: from the string hash when the seed is non-empty, else from
     * the price, else 0.37. For example, a price of 150.5 gives 53.5 / 97 ≈ 0.55.
     */
    private static double seedFrom(double price, String seed) {
        double result;
        if (seed != null && !seed.isEmpty()) {
            int hash = 0;
            // Taking % 1000 on every step keeps hash in 0..999, so hash * 33 + a char never
            // overflows an int. For example, "A" gives 65, which maps to 65 / 97 ≈ 0.67.
            for (int i = 0; i < seed.length(); i++) hash = (hash * 33 + seed.charAt(i)) % 1000;
            result = (hash % 97);
        } else if (price > 0) {
            result = (price % 97);
        } else {
            return 0.37;
        }
        return result / 97.0;
    }

    /**
     * Pick the sparkline to draw for a token row: the server series when it
     * agrees with the direction of the 24h % change (converted to percent if
     * it holds absolute prices), otherwise the shape derived from the change.
     * Without a finite % change the parsed server series is returned as is.
     */
    public static float[] resolveForChange(double price, double changePct,
                                           String seed, String rawServer) {
        // Without a finite change the series is neither direction-checked nor converted to
        // percent.
        if (!Double.isFinite(changePct)) return parseCsvOrJson(rawServer);
        float[] real = parseCsvOrJson(rawServer);
        // A server series that contradicts the 24h % direction is dropped.
        if (real != null && disagreesWithChange(real, changePct)) real = null;
        if (real == null) return fromChange(price, changePct, seed);
        // A price series whose first value is 0 converts to null, and that null is returned
        // instead of the derived shape.
        if (looksLikePriceSeries(real)) real = pricesToChangePct(real);
        return real;
    }

    /** A series with any value outside ±50 is taken to hold absolute prices
     *  rather than relative % change. */
    public static boolean looksLikePriceSeries(float[] s) {
        if (s == null) return false;
        // A genuine % series that moves beyond ±50 is also treated as prices.
        for (float v : s) if (Math.abs(v) > 50f) return true;
        return false;
    }

    public static float[] pricesToChangePct(float[] prices) {
        // Needs at least 2 points and a non-zero first point, otherwise null. For example, [200,
        // 210, 190] gives [0, 5, -5].
        if (prices == null || prices.length < 2 || prices[0] == 0) return null;
        float[] out = new float[prices.length];
        for (int i = 0; i < prices.length; i++) {
            out[i] = (float) ((prices[i] - prices[0]) / prices[0] * 100.0);
        }
        return out;
    }

    /** Parse a server sparkline string (comma CSV or JSON array of numbers). */
    public static float[] parseCsvOrJson(String s) {
        // Blank input and the literal text "null" both mean no series.
        if (s == null || s.trim().isEmpty() || "null".equalsIgnoreCase(s.trim())) return null;
        s = s.trim();
        try {
            if (s.startsWith("[")) {
                JSONArray arr = new JSONArray(s);
                if (arr.length() < 2) return null;
                float[] out = new float[arr.length()];
                // Non-numeric JSON entries become NaN rather than failing the parse.
                for (int i = 0; i < arr.length(); i++) out[i] = (float) arr.optDouble(i);
                return out;
            }
            String[] parts = s.split(",");
            // A single value is rejected, since a line needs at least 2 points.
            if (parts.length < 2) return null;
            float[] out = new float[parts.length];
            // One unparsable entry (for example the empty one in "1,,2") throws, and the catch
            // below turns the whole series into null. A trailing comma is dropped by split.
            for (int i = 0; i < parts.length; i++) out[i] = Float.parseFloat(parts[i].trim());
            return out;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * True when the series direction (last >= first counts as up) differs from
     * the sign of the % change. A null or too-short series, or a zero change,
     * never disagrees.
     */
    public static boolean disagreesWithChange(float[] s, double changePct) {
        if (s == null || s.length < 2 || changePct == 0) return false;
        // A flat series counts as up, so it disagrees with any negative change.
        boolean up = s[s.length - 1] >= s[0];
        boolean wantUp = changePct > 0;
        return up != wantUp;
    }
}
