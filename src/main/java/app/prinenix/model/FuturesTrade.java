/*
 * Holds one public futures trade row, filled by fromJson from camelCase JSON keys; isLong and
 * isProfit then read the parsed side and realizedPnl.
 */
package app.prinenix.model;

import org.json.JSONObject;

/**
 * One row of the public futures trades list.
 */
public class FuturesTrade {
    public int id;
    public int userId;
    public String username = "";
    public String userImage = "";

    public String coin = "";
    public String symbol = "";
    public String name = "";
    public String image = "";

    public String side = "";        // "Long" | "Short"
    /**
     * Defaults to 1 both here and in fromJson when the key is absent.
     */
    public int leverage = 1;

    public double entryPrice;
    public double closePrice;
    public double realizedPnl;
    public double pnlPercent;

    public String status = "";
    public String closeDate = "";

    public boolean isLong() { return "Long".equalsIgnoreCase(side); }
    /**
     * A realizedPnl of exactly zero counts as a profit.
     */
    public boolean isProfit() { return realizedPnl >= 0; }

    public static FuturesTrade fromJson(JSONObject o) {
        FuturesTrade t = new FuturesTrade();
        t.id = o.optInt("id");
        t.userId = o.optInt("userId");
        t.username = o.optString("username", "");
        // A JSON null or a missing key yields an empty string, so the field is never null after
        // parsing.
        t.userImage = o.isNull("userImage") ? "" : o.optString("userImage", "");
        t.coin = o.optString("coin", "");
        // Falls back to the already parsed coin when symbol is missing, e.g. coin "BTC" with no
        // symbol gives symbol "BTC".
        t.symbol = o.optString("symbol", t.coin);
        t.name = o.optString("name", "");
        t.image = o.isNull("image") ? "" : o.optString("image", "");
        t.side = o.optString("side", "");
        t.leverage = o.optInt("leverage", 1);
        t.entryPrice = o.optDouble("entryPrice", 0);
        t.closePrice = o.optDouble("closePrice", 0);
        t.realizedPnl = o.optDouble("realizedPnl", 0);
        t.pnlPercent = o.optDouble("pnlPercent", 0);
        t.status = o.optString("status", "");
        t.closeDate = o.isNull("closeDate") ? "" : o.optString("closeDate", "");
        return t;
    }
}
