package app.prinenix.helper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatting, fee and date helpers for the futures UI.
 * Does not alter stored numeric values; only formats them as strings.
 */
public final class FuturesFormat {

    /** Futures taker fee as a fraction of notional. */
    public static final double TAKER_FEE = 0.0006;
    /** Futures maker fee as a fraction of notional. */
    public static final double MAKER_FEE = 0.0002;

    private FuturesFormat() {}

    /**
     * Largest margin (floored to cents) such that margin + fee on notional does not exceed available balance.
     * Uses {@link #TAKER_FEE} on notional.
     */
    public static double maxMarginForBalance(double available, int leverage) {
        return maxMarginForBalance(available, leverage, TAKER_FEE);
    }

    /** @param feeRate fraction of notional (e.g. 0.0006 taker, 0.0002 maker) */
    public static double maxMarginForBalance(double available, int leverage, double feeRate) {
        // The negated check also catches NaN, so NaN, zero and negative balances all return 0.
        if (!(available > 0)) return 0;
        // Leverage below 1 is treated as 1.
        int lev = Math.max(1, leverage);
        // A zero or negative fee rate falls back to the taker fee. Example: available 100,
        // leverage 10, fee 0.0006 gives 100 / 1.006 = 99.403..., floored to 99.40.
        double fee = feeRate > 0 ? feeRate : TAKER_FEE;
        // margin * (1 + leverage * fee) <= available
        return floorCents(Math.max(0, available / (lev * fee + 1.0)));
    }

    /** Round down to 2 decimal places. */
    public static double floorCents(double value) {
        // NaN, zero and negative values return 0.
        if (!(value > 0)) return 0;
        // The 1e-6 nudge stops 0.29 (28.999999999999996 after multiplying) from flooring to 0.28.
        return Math.floor(value * 100 + 1e-6) / 100;
    }

    /** Taker fee when reduceOnly or marketable limit close; otherwise maker fee. */
    public static boolean closeUsesTakerFee(boolean reduceOnlyTaker, boolean isLong,
                                            double markPrice, double closeLimit) {
        return reduceOnlyTaker || isMarketableCloseLimit(isLong, markPrice, closeLimit);
    }

    /** Price-like value with up to 10 decimal places depending on magnitude. */
    public static String price(double value) {
        // NaN and infinite values render as "0".
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        double a = Math.abs(value);
        String s;
        // Only magnitudes of 1000 or more get comma grouping. Smaller values get more decimals,
        // e.g. 0.00123 formats as "0.001230" and is trimmed to "0.00123".
        if (a >= 1000) s = String.format(Locale.US, "%,.2f", value);
        else if (a >= 100) s = String.format(Locale.US, "%.2f", value);
        else if (a >= 1) s = String.format(Locale.US, "%.4f", value);
        else if (a >= 0.1) s = String.format(Locale.US, "%.5f", value);
        else if (a >= 0.01) s = String.format(Locale.US, "%.5f", value);
        else if (a >= 0.001) s = String.format(Locale.US, "%.6f", value);
        else if (a >= 0.0001) s = String.format(Locale.US, "%.7f", value);
        else if (a >= 1e-5) s = String.format(Locale.US, "%.8f", value);
        else s = String.format(Locale.US, "%.10f", value);
        // Trailing zeros and a bare dot are removed, so "12.5000" becomes "12.5".
        return trimFraction(s);
    }

    /** Token quantity / size (up to 6 decimals). */
    public static String amount(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        // Whole values below 1e12 in magnitude print with no fraction, e.g. 42.0 prints as "42"
        // and -0.0 as "0". Larger whole values take the decimal path.
        if (value == Math.rint(value) && Math.abs(value) < 1e12) {
            return String.valueOf((long) value);
        }
        return trimFraction(String.format(Locale.US, "%.6f", value));
    }

    /** USD amounts. */
    public static String usd(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        double a = Math.abs(value);
        if (a >= 1000) {
            // US symbols keep "." and "," whatever the device locale is. The pattern allows at
            // most 2 decimals, so 1234.5 prints as "1,234.5".
            DecimalFormat df = new DecimalFormat("#,##0.##", new DecimalFormatSymbols(Locale.US));
            return df.format(value);
        }
        // Values from 1 up to 1000 get up to 4 decimals. Values below 1 use the finer scale in
        // price().
        if (a >= 1) return trimFraction(String.format(Locale.US, "%.4f", value));
        return price(value);
    }

    /**
     * USD display: always 2 decimals with thousand separators (e.g. 20,927.60, 0.00).
     */
    public static String usd2(double value) {
        // Unlike usd(), NaN here renders as "0.00".
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0.00";
        return String.format(Locale.US, "%,.2f", value);
    }

    /** Percentages with 2 decimals. */
    public static String pct2(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0.00";
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Parse PnL / return % text for UI: signed percent (+12.35 / -1.20), or dash when empty.
     */
    public static String percentDisplay(String rawText) {
        // Null, blank or a lone "-" shows an em dash rather than "+0.00".
        if (rawText == null || rawText.trim().isEmpty() || "-".equals(rawText.trim())) return "—";
        // Unparseable text parses to 0 and so displays as "+0.00".
        return percentDisplay(parseNumberForDisplay(rawText));
    }

    public static String percentDisplay(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0.00";
        // -0.0 is not below zero, so zero always shows "+0.00".
        boolean neg = value < 0;
        return (neg ? "-" : "+") + pct2(Math.abs(value));
    }

    /** Signed USD for PnL cards (+$0.00 / -$12.34). */
    public static String signedUsd(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return "$0.00";
        boolean neg = value < 0;
        // The sign goes before the dollar sign, e.g. -12.34 shows as "-$12.34".
        return (neg ? "-$" : "+$") + usd2(Math.abs(value));
    }

    /**
     * In free text (labels, alerts), cap fractional digits to 2 for numbers with 3 or more
     * decimals. Numbers with 1 or 2 decimals are left unchanged.
     */
    public static String compactDecimalsInText(String s) {
        if (s == null || s.isEmpty()) return s;
        // Only numbers with 3 or more decimals match. A leading sign lies outside the match and is
        // kept, so "-0.12345" becomes "-0.12".
        Matcher m = Pattern.compile("(\\d+)\\.(\\d{3,})").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            try {
                double v = Double.parseDouble(m.group(1) + "." + m.group(2));
                // quoteReplacement is needed because appendReplacement treats "$" and "\"
                // specially.
                m.appendReplacement(sb, Matcher.quoteReplacement(String.format(Locale.US, "%.2f", v)));
            } catch (Exception ignored) {
                // If parsing fails, the matched text is kept unchanged.
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group(0)));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Parse a number from display text, stripping separators, percent and dollar signs (e.g. "+12.34%"). */
    public static double parseNumberForDisplay(String text) {
        if (text == null) return 0;
        try {
            // Both the ASCII and the Arabic-script percent sign are stripped. A leading "+" is
            // accepted by parseDouble. Any failure returns 0, so 0 and garbage look the same.
            String s = text.trim().replace(",", "").replace("٪", "").replace("%", "").replace("$", "").trim();
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Single decimal fee rates → label in current language (maker/taker rows). */
    public static String feePercentLabel(double rate) {
        // The rate is a fraction, so 0.0006 becomes "0.0600", is trimmed to "0.06", and gets the
        // percent sign for the current language.
        return trimFraction(String.format(Locale.US, "%.4f", rate * 100)) + Lang.t("٪", "%");
    }

    private static String trimFraction(String formatted) {
        // Without a dot, trailing zeros are integer digits and must stay, e.g. "100".
        if (formatted.indexOf('.') < 0) return formatted;
        return formatted.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    // ── League countdown ──

    /**
     * Parse server date strings into epoch ms. Supports Unix seconds/ms and common formats.
     * Returns 0 when unusable.
     */
    public static long parseServerDate(String raw) {
        // Null, blank and "---" return 0.
        if (!isUsableDateString(raw)) return 0L;
        String s = raw.trim();
        // Exactly 10 digits is read as Unix seconds and exactly 13 as milliseconds. Digit strings
        // of other lengths fall through to the patterns.
        if (s.matches("^\\d{10}$")) {
            try {
                return Long.parseLong(s) * 1000L;
            } catch (Exception ignored) {
                return 0L;
            }
        }
        if (s.matches("^\\d{13}$")) {
            try {
                return Long.parseLong(s);
            } catch (Exception ignored) {
                return 0L;
            }
        }
        // Patterns with a literal 'Z' rely on the UTC zone. XXX patterns take the offset written
        // in the string.
        if (s.endsWith("Z") || s.matches(".*[+-]\\d{2}:?\\d{2}$")) {
            String[] isoPatterns = {
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                    "yyyy-MM-dd'T'HH:mm:ssXXX"
            };
            for (String pattern : isoPatterns) {
                long ms = parseWithPattern(s, pattern, TimeZone.getTimeZone("UTC"));
                // Requiring ms > 0 means an instant at or before the epoch counts as unparseable.
                if (ms > 0) return ms;
            }
        }
        // Zone-less strings are read as UTC. parse() accepts a matching prefix and ignores the
        // rest, so longer patterns must come first or seconds would be dropped.
        String[] localPatterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm"
        };
        for (String pattern : localPatterns) {
            long ms = parseWithPattern(s, pattern, TimeZone.getTimeZone("UTC"));
            if (ms > 0) return ms;
        }
        if (s.indexOf(' ') > 0 && s.indexOf('T') < 0) {
            long ms = parseWithPattern(s, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("Asia/Tehran"));
            if (ms > 0) return ms;
        }
        return 0L;
    }

    /**
     * Target instant for the league countdown:
     * <ul>
     *   <li>Started — time until {@code endDate}</li>
     *   <li>Scheduled — time until {@code startDate}</li>
     *   <li>Ended / Finished — no countdown (0)</li>
     * </ul>
     */
    public static long resolveLeagueCountdownMillis(String status, String startDate, String endDate) {
        String st = normalizeLeagueStatus(status);
        // Status names are compared case-sensitively after trimming.
        if ("Ended".equals(st) || "Finished".equals(st)) return 0L;
        String target;
        // This returns the target epoch ms, not a duration. If neither date is usable, the target
        // is null and the result is 0.
        if ("Started".equals(st)) {
            target = firstUsableDate(endDate, startDate);
        } else if ("Scheduled".equals(st)) {
            target = firstUsableDate(startDate, endDate);
        } else {
            target = firstUsableDate(endDate, startDate);
        }
        return parseServerDate(target);
    }

    /** Label for the league countdown. */
    public static String leagueCountdownLabel(String status, String startDate, String endDate) {
        String st = normalizeLeagueStatus(status);
        if ("Started".equals(st)) {
            return Lang.t("زمان باقی\u200cمانده تا پایان لیگ",
                    "Time left until the league ends");
        }
        if ("Scheduled".equals(st)) {
            // This mirrors the fallback in resolveLeagueCountdownMillis: a Scheduled league with
            // no start date counts down to its end date.
            if (isUsableDateString(startDate)) {
                return Lang.t("زمان باقی\u200cمانده تا شروع لیگ",
                        "Time left until the league starts");
            }
            if (isUsableDateString(endDate)) {
                return Lang.t("زمان باقی\u200cمانده تا پایان لیگ",
                        "Time left until the league ends");
            }
            return Lang.t("زمان باقی\u200cمانده تا شروع لیگ",
                    "Time left until the league starts");
        }
        return Lang.t("زمان باقی\u200cمانده تا پایان لیگ",
                "Time left until the league ends");
    }

    public static boolean isUsableDateString(String raw) {
        // "---" is treated as a missing date.
        return raw != null && !raw.trim().isEmpty() && !"---".equals(raw.trim());
    }

    private static String normalizeLeagueStatus(String status) {
        if (status == null) return "";
        return status.trim();
    }

    private static String firstUsableDate(String preferred, String fallback) {
        if (isUsableDateString(preferred)) return preferred.trim();
        if (isUsableDateString(fallback)) return fallback.trim();
        return null;
    }

    private static long parseWithPattern(String s, String pattern, TimeZone tz) {
        try {
            // A new formatter is created per call because SimpleDateFormat instances are not
            // thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setTimeZone(tz);
            Date d = sdf.parse(s);
            return d != null ? d.getTime() : 0L;
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /** Fee rate for an order line: market orders use taker, others maker. */
    public static double feeRateForOrder(boolean isMarket, double takerFee, double makerFee) {
        // Zero or negative rates fall back to the class constants.
        double taker = takerFee > 0 ? takerFee : TAKER_FEE;
        double maker = makerFee > 0 ? makerFee : MAKER_FEE;
        return isMarket ? taker : maker;
    }

    /**
     * True when a close limit price is marketable against the live mark price (taker execution).
     * LONG: mark at or above limit. SHORT: mark at or below limit.
     */
    public static boolean isMarketableCloseLimit(boolean isLong, double mark, double limit) {
        // A zero or negative price is never treated as marketable, so the close uses the maker
        // fee.
        if (mark <= 0 || limit <= 0) return false;
        // Example: a long closing with limit 100 while mark is 101 is marketable.
        return isLong ? mark >= limit : mark <= limit;
    }
}
