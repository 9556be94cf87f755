/*
 * Holds one market quote's fields and turns them into display strings chosen by kind and by
 * Lang.isFa(). Callers fill the public fields, then call title, subtitle, priceLabel, unitLabel
 * and changeLabel. Each of these branches on the kind string and falls back to id or symbol when
 * text fields are empty. Numbers go through a US-locale DecimalFormat or String.format before
 * PersianNum.fa, so separators are fixed before that step. Domestic prices of a million or more
 * are scaled down, and unitLabel supplies the million or billion word that priceLabel leaves out.
 */
package app.prinenix.model;

import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;

import java.text.DecimalFormat;

/**
 * Unified instrument model for all market categories (domestic, indices, stocks, commodities, forex).
 */
public class MarketInstrument {
    /**
     * Kinds are compared with equals. A kind matching none of the branches reaches the last return
     * of title, subtitle and priceLabel.
     */
    public static final String KIND_DOMESTIC = "domestic";
    public static final String KIND_DOMESTIC_STOCK = "domestic_stock";
    public static final String KIND_INDEX = "index";
    public static final String KIND_STOCK = "stock";
    public static final String KIND_COMMODITY = "commodity";
    public static final String KIND_FOREX = "forex";

    public String kind = KIND_DOMESTIC;
    public String id = "";
    public String name = "";
    public String nameEn = "";
    public String symbol = "";
    public String emoji = "";
    public String icon = "";
    public String unit = "";
    /** انگلیسی: تومان، دلار، ریال و … */
    public String unitEn = "";
    public String category = "";
    public String region = "";
    public String country = "";
    public String countryEn = "";

    public String base = "";
    public String quote = "";
    public String baseIcon = "";
    public String quoteIcon = "";
    /**
     * Read only by priceLabel, and only for forex, as the fixed number of decimals.
     */
    public int digits = 2;

    public double price;
    public double marketCap;
    public double change24h;
    public double changeValue;
    public String sparkline;

    /**
     * Matches by substring, so a unit such as "USD/oz" also counts as dollars; null is never USD.
     */
    private static boolean isUsd(String u) {
        if (u == null) return false;
        return u.contains("دلار") || u.contains("USD") || u.contains("$");
    }

    /** عنوان اصلی نمایشی (با توجه به زبان) */
    public String displayName() {
        // Persian prefers name. Other languages prefer nameEn, then name only if it has no
        // Arabic-block characters, then symbol, then any name, and finally id.
        if (Lang.isFa()) {
            if (notEmpty(name)) return name;
            if (notEmpty(nameEn)) return nameEn;
            return symbol;
        }
        if (notEmpty(nameEn)) return nameEn;
        if (notEmpty(name) && looksLatin(name)) return name;
        if (notEmpty(symbol)) return symbol;
        if (notEmpty(name)) return name;
        return id;
    }

    public String displayCountry() {
        if (Lang.isFa()) return country;
        if (notEmpty(countryEn)) return countryEn;
        // Used only when countryEn is empty; unknown Persian names come back unchanged.
        return englishCountry(country);
    }

    public String displayUnit() {
        if (Lang.isFa()) return unit;
        if (notEmpty(unitEn)) return unitEn;
        if (isUsd(unit)) return "USD";
        return unit;
    }

    public String title() {
        // Stocks show the ticker. A forex pair with base "EUR" and quote "USD" gives "EUR/USD".
        if (KIND_STOCK.equals(kind) || KIND_DOMESTIC_STOCK.equals(kind)) {
            if (notEmpty(symbol)) return symbol;
        }
        if (KIND_FOREX.equals(kind) && notEmpty(base) && notEmpty(quote)) {
            return base + "/" + quote;
        }
        String n = displayName();
        if (notEmpty(n)) return n;
        if (notEmpty(symbol)) return symbol;
        return id;
    }

    public String subtitle() {
        if (KIND_DOMESTIC.equals(kind)) return id;
        if (KIND_INDEX.equals(kind)) {
            return notEmpty(displayCountry()) ? displayCountry() : symbol;
        }
        if (KIND_STOCK.equals(kind)) return displayName();
        if (KIND_DOMESTIC_STOCK.equals(kind)) {
            return notEmpty(name) ? name : category;
        }
        if (KIND_COMMODITY.equals(kind)) return notEmpty(displayUnit()) ? displayUnit() : symbol;
        // Outside Persian a forex row has no subtitle, because the title already shows the pair.
        if (KIND_FOREX.equals(kind)) return Lang.isFa() ? (notEmpty(name) ? name : nameEn) : "";
        return id;
    }

    public String priceLabel() {
        if (KIND_DOMESTIC.equals(kind)) {
            return formatDomesticPriceNumber(price, unit);
        }
        if (KIND_DOMESTIC_STOCK.equals(kind)) {
            return PersianNum.faGrouped(Math.round(price));
        }
        if (KIND_INDEX.equals(kind)) {
            // A large index keeps one decimal, so 1234.56 gives "1,234.6", while 950 keeps two and
            // gives "950.00".
            return formatGrouped(price, price >= 1000 ? 1 : 2);
        }
        if (KIND_FOREX.equals(kind)) {
            return formatGrouped(price, digits);
        }
        if (KIND_COMMODITY.equals(kind)) {
            String p = formatGrouped(price, price >= 100 ? 2 : 3);
            return notEmpty(displayUnit()) ? p + " " + displayUnit() : p;
        }
        // KIND_STOCK and any unknown kind reach here and get a dollar string that skips
        // PersianNum.fa.
        return formatUsdEnglish(price);
    }

    public String unitLabel() {
        if (KIND_DOMESTIC_STOCK.equals(kind)) return Lang.t("تومان", "IRT");
        if (KIND_DOMESTIC.equals(kind)) {
            if (isUsd(unit)) return Lang.t("دلار", "USD");
            // These thresholds match formatDomesticPriceNumber, so the scaled number and the word
            // agree. For example, 2,500,000,000 prints as "2.50" with "B".
            if (price >= 1_000_000_000) return Lang.t("میلیارد", "B") + (notEmpty(unit) ? " " + unit : "");
            if (price >= 1_000_000) return Lang.t("میلیون", "M") + (notEmpty(unit) ? " " + unit : "");
            if (notEmpty(unit)) return unit;
        }
        return "";
    }

    public String changeLabel() {
        // US symbols force "." as the decimal mark before PersianNum.fa. A zero change prints
        // "0.00%" with no arrow.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setDecimalFormatSymbols(java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        if (change24h > 0) return PersianNum.fa("▲ " + df.format(change24h) + "%");
        if (change24h < 0) return PersianNum.fa("▼ " + df.format(Math.abs(change24h)) + "%");
        return PersianNum.fa(df.format(0) + "%");
    }

    public boolean isUp() { return change24h > 0; }
    public boolean isDown() { return change24h < 0; }

    public static String formatDomesticPriceNumber(double price, String unit) {
        if (isUsd(unit)) {
            // Cheap dollar prices keep four decimals, so 3.14159 becomes "3.1416". Larger ones
            // keep two.
            int d = price < 10 ? 4 : 2;
            return formatGrouped(price, d);
        }
        // 1,234,567 becomes 1.234567, printed "1.23". Below a million the value is rounded to a
        // whole number and grouped.
        if (price >= 1_000_000_000) {
            return PersianNum.fa(String.format(java.util.Locale.US, "%.2f", price / 1_000_000_000.0));
        }
        if (price >= 1_000_000) {
            return PersianNum.fa(String.format(java.util.Locale.US, "%.2f", price / 1_000_000.0));
        }
        return PersianNum.faGrouped(Math.round(price));
    }

    /**
     * Builds the same number as priceLabel plus its suffix. The English "B" and "M" attach with no
     * space, e.g. "1.23M" followed by the unit.
     */
    public static String formatDomesticPrice(double price, String unit) {
        String base = formatDomesticPriceNumber(price, unit);
        if (isUsd(unit)) return base + Lang.t(" دلار", " USD");
        if (price >= 1_000_000_000) return base + Lang.t(" میلیارد", "B") + (unit != null && unit.length() > 0 ? " " + unit : "");
        if (price >= 1_000_000) return base + Lang.t(" میلیون", "M") + (unit != null && unit.length() > 0 ? " " + unit : "");
        return base + (unit != null && unit.length() > 0 ? " " + unit : "");
    }

    public static String formatUsd(double n) {
        // Negative values are also below 1, so they get four decimals too.
        int d = n < 1 ? 4 : 2;
        return "$" + formatGrouped(n, d);
    }

    public static String formatUsdEnglish(double n) {
        int decimals = n < 1 ? 4 : 2;
        // Same formatting as formatGrouped but with no PersianNum.fa step. For example, 0.5 gives
        // "$0.5000".
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        df.setMinimumFractionDigits(decimals);
        df.setMaximumFractionDigits(decimals);
        df.setDecimalFormatSymbols(java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        return "$" + df.format(n);
    }

    /**
     * Setting the minimum and maximum to the same value fixes the fraction length, so
     * formatGrouped(1234.5, 2) gives "1,234.50".
     */
    public static String formatGrouped(double n, int decimals) {
        DecimalFormat df = new DecimalFormat();
        df.setGroupingUsed(true);
        df.setGroupingSize(3);
        df.setMinimumFractionDigits(decimals);
        df.setMaximumFractionDigits(decimals);
        df.setDecimalFormatSymbols(java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US));
        return PersianNum.fa(df.format(n));
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    private static boolean looksLatin(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The U+0600–U+06FF block covers Persian letters, and a single such character
            // disqualifies the string.
            if (c >= 0x0600 && c <= 0x06FF) return false;
        }
        return true;
    }

    private static String englishCountry(String c) {
        if (c == null) return "";
        switch (c) {
            case "آمریکا": return "United States";
            case "ژاپن": return "Japan";
            case "هند": return "India";
            case "آلمان": return "Germany";
            case "فرانسه": return "France";
            case "بریتانیا": return "United Kingdom";
            case "حوزه یورو": return "Eurozone";
            case "کره جنوبی": return "South Korea";
            // The key contains a zero-width non-joiner, so the input must contain that exact
            // character to match.
            case "هنگ\u200cکنگ": return "Hong Kong";
            case "تایوان": return "Taiwan";
            case "استرالیا": return "Australia";
            case "برزیل": return "Brazil";
            default: return c;
        }
    }
}
