package app.prinenix.view.activity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.prinenix.app.AppController;
import app.prinenix.model.Crypto;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds the user's portfolio historical value for a given day range by:
 *
 * 1. Collecting the unique set of coins from holdings plus from the user's
 *    transaction history.
 * 2. Fetching per-coin price history from CoinGecko in parallel via the
 *    app's Volley queue.
 * 3. At each chart bucket, taking the coin quantity (net of buys and sells up
 *    to that bucket, or the holdings amount when there is no history) times
 *    the nearest-timestamp price, and summing over all coins.
 *
 * A watchdog finalizes the chart with whatever data arrived if requests stall.
 */
final class PortfolioChartEngine {

    /**
     * Each request waits up to TIMEOUT_MS and is retried once. The watchdog caps the total wait,
     * so a slow retry can arrive after the chart has already been finalized.
     */
    private static final String TAG = "PortfolioChartEngine";
    private static final int TIMEOUT_MS = 9000;
    private static final long WATCHDOG_MS = 13000;
    private static final int RETRIES = 1;

    /**
     * Exactly one of these methods is called per build. The finished flag makes the watchdog and
     * the last response race safely.
     */
    interface Callback {
        void onSuccess(List<Float> values, List<String> labels);
        void onFailure();
    }

    private PortfolioChartEngine() {}

    /**
     * Kick off the portfolio value chart build.
     *
     * @param portfolio held coins; the build fails when null or empty
     * @param transactions all user transactions (buys + sells), used for as-of-time quantity reconstruction
     * @param rangeDays one of "1","7","30","90","365","max"
     * @param callback invoked once with either success (values + labels) or failure
     */
    static void build(List<Crypto> portfolio,
                      List<Crypto> transactions,
                      String rangeDays,
                      Callback callback) {
        // An empty portfolio fails even when transactions exist, because holdings are needed for
        // the fallbacks.
        if ((portfolio == null || portfolio.isEmpty())
                ) {
            callback.onFailure();
            return;
        }

        // Unique coin set (by symbol)
        Set<String> symbols = new HashSet<>();
        for (Crypto c : portfolio) {
            if (c.getShortName() != null && !c.getShortName().isEmpty()) {
                symbols.add(c.getShortName());
            }
        }
        if (transactions != null) {
            for (Crypto t : transactions) {
                if (t.getShortName() != null && !t.getShortName().isEmpty()) {
                    symbols.add(t.getShortName());
                }
            }
        }
        if (symbols.isEmpty()) {
            callback.onFailure();
            return;
        }

        RangeSpec range = RangeSpec.forDays(rangeDays);
        Map<String, double[][]> priceByCoin = new HashMap<>();
        // Each symbol decrements this counter exactly once, on either success or error. The last
        // one cancels the watchdog and finalizes at once.
        AtomicInteger pending = new AtomicInteger(symbols.size());
        AtomicBoolean finished = new AtomicBoolean(false);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable watchdog = () -> {
            // Only the first caller finalizes; a late response that finds finished already set
            // does nothing.
            if (finished.compareAndSet(false, true)) {
                finalizeChart(portfolio, transactions, range, priceByCoin, callback);
            }
        };
        mainHandler.postDelayed(watchdog, WATCHDOG_MS);

        for (String symbol : symbols) {
            // The symbol is placed as-is in the CoinGecko coin path.
            String url = buildUrl(symbol, rangeDays);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                    response -> {
                        try {
                            JSONArray prices = response.optJSONArray("prices");
                            // A coin with no usable prices is left out of the map and priced from
                            // holdings later.
                            if (prices != null && prices.length() > 0)
                                priceByCoin.put(symbol, parsePrices(prices));
                        } catch (Exception e) {
                            Log.w(TAG, "parse fail " + symbol, e);
                        }
                        if (pending.decrementAndGet() <= 0) {
                            mainHandler.removeCallbacks(watchdog);
                            watchdog.run();
                        }
                    }, error -> {
                if (pending.decrementAndGet() <= 0) {
                    mainHandler.removeCallbacks(watchdog);
                    watchdog.run();
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS,
                    RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req);
        }
    }

    private static String buildUrl(String symbol, String rangeDays) {
        String base = "https://api.coingecko.com/api/v3/coins/" + symbol;
        if ("max".equals(rangeDays)) {
            // "max" asks for four years of data in seconds: 4 * 365 * 86400 = 126,144,000 s,
            // matching RangeSpec's max span.
            long now = System.currentTimeMillis() / 1000L;
            long from = now - 365L * 4L * 86400L;
            return base + "/market_chart/range?vs_currency=usd&from=" + from + "&to=" + now;
        } else if ("90".equals(rangeDays) || "365".equals(rangeDays)) {
            return base + "/market_chart?vs_currency=usd&days=" + rangeDays + "&interval=daily";
        }
        return base + "/market_chart?vs_currency=usd&days=" + rangeDays;
    }

    /**
     * Returns parallel arrays {timestamps in ms, prices}. nearestPrice relies on the timestamps
     * being in ascending order.
     */
    private static double[][] parsePrices(JSONArray arr) throws JSONException {
        double[] ts = new double[arr.length()];
        double[] pr = new double[arr.length()];
        for (int j = 0; j < arr.length(); j++) {
            JSONArray pair = arr.getJSONArray(j);
            ts[j] = pair.getDouble(0);
            pr[j] = pair.getDouble(1);
        }
        return new double[][]{ts, pr};
    }

    /** Builds evenly-spaced timestamps (one per bucket) across the chart range and
     *  sums quantity * price per coin at each timestamp. */
    private static void finalizeChart(List<Crypto> portfolio,
                                      List<Crypto> transactions,
                                      RangeSpec range,
                                      Map<String, double[][]> priceByCoin,
                                      Callback callback) {
        if (priceByCoin.isEmpty()) {
            callback.onFailure();
            return;
        }
        long now = System.currentTimeMillis();
        int n = range.buckets;
        long[] times = new long[n];
        for (int i = 0; i < n; i++) {
            // Points are evenly spaced from now - range to now. For "1": 86,400,000 / 23 ≈
            // 3,756,522 ms (about 62.6 min) apart. Every range has at least 24 buckets, so n - 1
            // is never zero.
            times[i] = now - range.rangeMs + (long) (range.rangeMs * ((double) i / (n - 1)));
        }
        // Keep the last point pinned at 'now'.
        times[n - 1] = now;

        // Per-symbol ordered transaction history as signed deltas: +qty on buys,
        // -qty on sells, sorted ascending by date. Lets us reconstruct the
        // user's quantity of each coin as of any chart timestamp.
        Map<String, List<double[]>> qtyHistory = new HashMap<>();
        if (transactions != null) {
            for (Crypto t : transactions) {
                if (t.getShortName() == null) continue;
                long tMs = parseTradeTime(t);
                if (tMs < 0) continue;
                double signedQty;
                try { signedQty = Double.parseDouble(t.getTotalAmountCoin()); } catch (Exception e) { continue; }
                // Any type other than "Sell" counts as a buy.
                if ("Sell".equalsIgnoreCase(t.getTransType())) signedQty = -signedQty;
                qtyHistory.computeIfAbsent(t.getShortName(), k -> new ArrayList<>())
                        .add(new double[]{tMs, signedQty});
            }
            for (List<double[]> deltas : qtyHistory.values()) {
                // Ascending order lets the bucket loop walk each list once with a forward-only
                // cursor.
                deltas.sort((a, b) -> Double.compare(a[0], b[0]));
            }
        }

        // Holdings snapshot: quantity for coins without transaction history,
        // price for coins without fetched price data.
        Map<String, Double> qtyFallback = new HashMap<>();
        Map<String, Double> priceFallback = new HashMap<>();
        for (Crypto c : portfolio) {
            if (c.getShortName() == null) continue;
            try { qtyFallback.put(c.getShortName(), Double.parseDouble(c.getTotalAmountCoin())); }
            catch (Exception ignored) {}
            try { priceFallback.put(c.getShortName(), Double.parseDouble(c.getPriceUsd())); }
            catch (Exception ignored) {}
        }

        Set<String> allSymbols = new HashSet<>();
        allSymbols.addAll(qtyFallback.keySet());
        allSymbols.addAll(priceByCoin.keySet());
        allSymbols.addAll(qtyHistory.keySet());

        double[] totals = new double[n];
        for (String s : allSymbols) {
            double[][] series = priceByCoin.get(s);
            List<double[]> deltas = qtyHistory.get(s);
            boolean hasHistory = deltas != null && !deltas.isEmpty();
            int idx = 0;
            double qty = 0.0;
            for (int i = 0; i < n; i++) {
                long t = times[i];
                if (hasHistory) {
                    // Quantity is cumulative, so trades before the range start are counted at the
                    // first bucket.
                    while (idx < deltas.size() && deltas.get(idx)[0] <= t) {
                        qty += deltas.get(idx)[1];
                        idx++;
                    }
                } else {
                    // A coin with no trades keeps its current holding flat across the whole range.
                    Double fb = qtyFallback.get(s);
                    qty = fb != null ? fb : 0.0;
                }
                if (qty == 0) continue;
                double price;
                if (series != null) {
                    price = nearestPrice(series, t);
                } else {
                    Double pf = priceFallback.get(s);
                    price = pf != null ? pf : 0.0;
                }
                // For example, 0.5 BTC at 40,000 plus 10 ETH at 2,000 gives 40,000 for this
                // bucket.
                totals[i] += qty * price;
            }
        }

        List<Float> values = new ArrayList<>(n);
        List<String> labels = new ArrayList<>(n);
        boolean anyNonZero = false;
        for (int i = 0; i < n; i++) {
            values.add((float) totals[i]);
            labels.add(formatLabel(times[i], range.labelStyle));
            if (totals[i] != 0) anyNonZero = true;
        }
        // An all-zero series is reported as a failure rather than drawn as a flat line.
        if (!anyNonZero) {
            callback.onFailure();
            return;
        }
        callback.onSuccess(values, labels);
    }

    /** Parses a transaction's date as UTC. */
    private static long parseTradeTime(Crypto c) {
        try {
            // parse(String) ignores trailing text such as seconds. A null or malformed date
            // returns -1, and the caller skips that trade.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(c.getTransDate()).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Targets outside the series clamp to the first or last price. Ties go to the earlier sample:
     * for ts {0,100,200}, target 150 returns the price at 100.
     */
    private static double nearestPrice(double[][] series, long targetMs) {
        double[] ts = series[0], pr = series[1];
        int lo = 0, hi = ts.length - 1;
        if (hi < 0) return 0;
        if (targetMs <= ts[0]) return pr[0];
        if (targetMs >= ts[hi]) return pr[hi];
        // Binary search
        while (lo < hi) {
            int mid = (lo + hi) / 2;
            if (ts[mid] < targetMs) lo = mid + 1; else hi = mid;
        }
        if (lo == 0) return pr[0];
        // choose nearest of lo-1 and lo
        double deltaLo = targetMs - ts[lo - 1];
        double deltaHi = ts[lo] - targetMs;
        return deltaLo <= deltaHi ? pr[lo - 1] : pr[lo];
    }

    /**
     * Labels use the device's default time zone, while trade times are parsed as UTC.
     */
    private static String formatLabel(long ms, String style) {
        SimpleDateFormat fmt;
        if ("hour".equals(style)) {
            fmt = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        } else {
            fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
        return fmt.format(new Date(ms));
    }

    /** Per-range sampling plan: how many evenly-spaced points and a label style. */
    private static final class RangeSpec {
        final long rangeMs;
        final int buckets;
        final String labelStyle;

        RangeSpec(long rangeMs, int buckets, String labelStyle) {
            this.rangeMs = rangeMs;
            this.buckets = buckets;
            this.labelStyle = labelStyle;
        }

        static RangeSpec forDays(String days) {
            if ("1".equals(days))   return new RangeSpec(24L * 3600_000L,      24, "hour");
            // 28 points over 7 days are about 6.2 h apart; the 365-day range below uses 52 points,
            // about one per week.
            if ("7".equals(days))   return new RangeSpec(7L * 24L * 3600_000L, 28, "hour");
            if ("30".equals(days))  return new RangeSpec(30L * 24L * 3600_000L, 30, "day");
            if ("90".equals(days))  return new RangeSpec(90L * 24L * 3600_000L, 30, "day");
            if ("365".equals(days)) return new RangeSpec(365L * 24L * 3600_000L, 52, "day");
            return new RangeSpec(4L * 365L * 24L * 3600_000L, 48, "day"); // "max"
        }
    }
}
