/*
 * Formats numbers, prices, percentages, countdowns and relative times for display, and parses
 * loosely formatted numeric strings. Most numeric output passes through three shared DecimalFormat
 * instances. Each numeric method picks a precision tier from the magnitude of its input. The time
 * methods clamp negative durations to zero, and the day-scale formatters fall back to timer when
 * less than a day remains. Labels such as day, hour and ago come from string resources.
 */
package app.prinenix.helper;

import android.content.Context;

import app.prinenix.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Number, price, percentage and time formatting helpers for the home screen.
 */
public class HomeFormat {

    private HomeFormat() {
    }

    /**
     * Uses grouping separators and no fraction digits, so fractional input is rounded to a whole
     * number.
     */
    private static final java.text.DecimalFormat GROUPED = new java.text.DecimalFormat("#,###");
    private static final java.text.DecimalFormat ONE_DECIMAL = new java.text.DecimalFormat("#,##0.0");
    private static final java.text.DecimalFormat TWO_DECIMALS = new java.text.DecimalFormat("#,##0.00");

    /**
     * Falls back to the truncated long value if formatting throws.
     */
    public static String grouped(double n) {
        try {
            return GROUPED.format(n);
        } catch (Exception e) {
            return String.valueOf((long) n);
        }
    }

    public static String grouped(String n) {
        return grouped(toDouble(n, 0));
    }

    /**
     * Precision shrinks as the price grows: 1234.56 gives "$1,235", 12.3 gives "$12.30", 0.05
     * gives "$0.0500" and 0.000012 gives "$0.00001200". Zero, negative and NaN input match no tier
     * and give "$0".
     */
    public static String price(double n) {
        try {
            if (n >= 1000)
                return "$" + GROUPED.format(n);
            if (n >= 1)
                return "$" + TWO_DECIMALS.format(n);
            if (n >= 0.01)
                return "$" + new java.text.DecimalFormat("0.0000").format(n);
            if (n > 0)
                return "$" + new java.text.DecimalFormat("0.00000000").format(n);
        } catch (Exception e) {
        }
        return "$0";
    }

    /**
     * Rounds the converted amount to a whole number before grouping, for example 1.5 at 60000
     * gives "90,000".
     */
    public static String toman(double usd, int tomanPerUsd) {
        return grouped(Math.round(usd * tomanPerUsd));
    }

    /**
     * Drops a trailing zero under 100, so 3.40 gives "+3.4%" and 12.34 gives "+12.34%". Zero gives
     * "+0.0%", since zero counts as non-negative and "0.00" ends in zero.
     */
    public static String percent(double p) {
        double a = Math.abs(p);
        String body;
        if (a >= 100) {
            body = ONE_DECIMAL.format(a);
        } else {
            body = TWO_DECIMALS.format(a);
            if (body.endsWith("0"))
                body = ONE_DECIMAL.format(a);
        }
        return (p >= 0 ? "+" : "-") + body + "%";
    }

    /**
     * Chooses the suffix from the absolute value but divides the signed value, so -2,500,000 gives
     * "-2.5M". Values under 1000 fall through to grouped and lose their fraction.
     */
    public static String compact(double n) {
        double a = Math.abs(n);
        if (a >= 1e12)
            return TWO_DECIMALS.format(n / 1e12) + "T";
        if (a >= 1e9)
            return TWO_DECIMALS.format(n / 1e9) + "B";
        if (a >= 1e6)
            return ONE_DECIMAL.format(n / 1e6) + "M";
        if (a >= 1e3)
            return ONE_DECIMAL.format(n / 1e3) + "K";
        return grouped(n);
    }

    /**
     * Shows hours only when non-zero: 3,725,000 ms gives "1:02:05" and 65,000 ms gives "1:05".
     * Negative input counts as zero.
     */
    public static String timer(long millis) {
        long s = millis < 0 ? 0 : millis / 1000L;
        long h = s / 3600L;
        long m = (s % 3600L) / 60L;
        long se = s % 60L;
        if (h > 0)
            return String.format(Locale.US, "%d:%02d:%02d", h, m, se);
        return String.format(Locale.US, "%d:%02d", m, se);
    }

    /**
     * With a day or more left, prefixes the day count and its label to H:MM:SS. For example,
     * 90,061,000 ms is one day and 3,661 s, which gives "1" plus the label, then " 1:01:01".
     */
    public static String countdownBadge(Context context, long millis) {
        long safe = millis < 0 ? 0 : millis;
        long totalSeconds = safe / 1000L;
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (days > 0) {
            return days + context.getString(R.string.day) + " " + String.format(Locale.US, "%d:%02d:%02d", hours, minutes,
                    seconds);
        }
        return timer(safe);
    }

    /**
     * Gives the same result as countdownBadge, with the day, hour, minute and second fields taken
     * through TimeUnit conversions modulo 24 and 60.
     */
    public static String longTimer(Context context, long millis) {
        long safe = millis < 0 ? 0 : millis;
        long days = TimeUnit.MILLISECONDS.toDays(safe);
        if (days > 0) {
            long hours = TimeUnit.MILLISECONDS.toHours(safe) % 24;
            long minutes = TimeUnit.MILLISECONDS.toMinutes(safe) % 60;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(safe) % 60;
            return days + context.getString(R.string.day) + " " + String.format(Locale.US, "%d:%02d:%02d", hours, minutes,
                    seconds);
        }
        return timer(safe);
    }

    /**
     * Null, empty or the literal text "null" give an empty string, and so does any parse failure.
     */
    public static String timeAgo(android.content.Context context, String serverDate) {
        if (serverDate == null || serverDate.length() == 0 || "null".equals(serverDate))
            return "";
        try {
            // Keeps only the first 19 characters, the date and time to the second, so any fraction
            // or zone suffix is ignored.
            String trimmed = serverDate.length() > 19 ? serverDate.substring(0, 19) : serverDate;
            java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    java.util.Locale.US);
            java.util.Date past = fmt.parse(trimmed);
            if (past == null)
                return "";
            long now = new java.util.Date().getTime();
            long diff = now - past.getTime();
            // A date in the future counts as zero seconds ago.
            if (diff < 0)
                diff = 0;
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long days = TimeUnit.MILLISECONDS.toDays(diff);

            if (seconds < 60) {
                return seconds + unit(context, R.string.second) + suffix(context);
            } else if (minutes < 60) {
                return minutes + unit(context, R.string.minute) + suffix(context);
            } else if (hours < 24) {
                return hours + unit(context, R.string.hour) + suffix(context);
            } else if (days < 7) {
                return days + unit(context, R.string.daus) + suffix(context);
            } else if (days <= 30) {
                return days / 7 + unit(context, R.string.week) + suffix(context);
            } else if (days <= 360) {
                return days / 30 + unit(context, R.string.month) + suffix(context);
            } else {
                return days / 360 + unit(context, R.string.year) + suffix(context);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Trims the resource text, then puts single spaces around it so the number and suffix never
     * run together.
     */
    private static String unit(android.content.Context ctx, int res) {
        return " " + ctx.getString(res).trim() + " ";
    }

    private static String suffix(android.content.Context ctx) {
        return ctx.getString(R.string.ago).trim();
    }

    /**
     * A non-positive parsed target or a past target both give 0, so callers never see negative
     * remaining time.
     */
    public static long millisUntil(String isoDate) {
        long target = FuturesFormat.parseServerDate(isoDate);
        if (target <= 0)
            return 0L;
        long rem = target - System.currentTimeMillis();
        return rem > 0L ? rem : 0L;
    }

    /**
     * Strips commas so grouped text such as "1,234.5" parses as 1234.5. Text that is only
     * whitespace fails to parse and gives the fallback.
     */
    public static double toDouble(String s, double fallback) {
        if (s == null || s.length() == 0 || "null".equals(s))
            return fallback;
        try {
            return Double.parseDouble(s.replace(",", "").trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3.
     */
    public static int toInt(String s, int fallback) {
        return (int) toDouble(s, fallback);
    }
}
