/*
 * Builds one market coin entry from JSON, with display labels computed up front. fromJson reads
 * the symbol and slug, chooses a name for the current language, parses price, change and rank from
 * string values with fallbacks, and then formats priceLabel and changeLabel.
 */
package app.prinenix.model;

import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;

import java.util.Locale;

import org.json.JSONObject;

public class MarketCoin {
    public String name = "", symbol = "", slug = "", imageUrl = "";
    public double priceUsd = 0.0, changePct = 0.0;
    public boolean up = true;
    public String priceLabel = "", changeLabel = "";

    private static String jsonName(JSONObject j, String key) {
        // Returns "" for a missing key, a JSON null, a blank value, or the literal text "null".
        if (j == null || key == null || j.isNull(key)) return "";
        String v = j.optString(key, "").trim();
        return v.isEmpty() || "null".equalsIgnoreCase(v) ? "" : v;
    }

    private static String displayName(JSONObject j, String sym) {
        String en = jsonName(j, "name");
        if (en.isEmpty()) en = jsonName(j, "nameEn");
        String fa = jsonName(j, "nameFa");
        if (fa.isEmpty()) fa = jsonName(j, "name_fa");
        // Farsi mode prefers the Farsi name and the other mode prefers the English one; the symbol
        // is used only when both are empty.
        if (app.prinenix.helper.Lang.isFa()) {
            if (!fa.isEmpty()) return fa;
            if (!en.isEmpty()) return en;
        } else {
            if (!en.isEmpty()) return en;
            if (!fa.isEmpty()) return fa;
        }
        return sym;
    }

    private static double parseD(String s) {
        if (s == null) return 0;
        // Removes every character except digits, '.' and '-' before parsing, so "$1,234.5" gives
        // 1234.5. Anything that still fails to parse gives 0.
        try { return Double.parseDouble(s.replaceAll("[^0-9.\\-]","")); } catch (Exception e) { return 0; }
    }

    private static String fmtPrice(double v) {
        return app.prinenix.helper.FuturesFormat.price(v);
    }

    /**
     * j must be non-null, because optString is called on it directly.
     */
    public static MarketCoin fromJson(JSONObject j) {
        MarketCoin c = new MarketCoin();
        c.slug = j.optString("short_name", "");
        c.symbol = j.optString("symbol", "").toUpperCase();
        c.name = displayName(j, c.symbol);
        c.imageUrl = j.optString("image", "");
        c.priceUsd = parseD(j.optString("priceUsd", "0"));
        // A price of 0 after string parsing is retried as a number. A price that really is 0 just
        // reads 0 again.
        if (c.priceUsd == 0) c.priceUsd = j.optDouble("priceUsd", 0);
        c.changePct = parseD(j.optString("changePercent24HrUsd", "0"));
        // A change of exactly 0 counts as up, so it is labelled "+0.00%".
        c.up = c.changePct >= 0;
        c.priceLabel = "$" + fmtPrice(c.priceUsd);
        // Rounds to two decimals with Locale.US so the decimal mark is always '.'; 1.234 gives
        // "+1.23%" and -0.5 gives "-0.50%".
        c.changeLabel = (c.up ? "+" : "") + String.format(Locale.US, "%.2f", c.changePct) + "%";
        // Only digits are kept, so "#12" gives 12. A value with no digits fails Integer.parseInt,
        // and the exception is swallowed, leaving rank at 0.
        try { if (j.has("rank") && !j.isNull("rank")) c.rank = Integer.parseInt(j.optString("rank","0").replaceAll("[^0-9]","")); } catch (Exception ignored) {}
        return c;
    }
    public int rank = 0;
}
