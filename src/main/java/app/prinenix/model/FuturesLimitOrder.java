package app.prinenix.model;

import org.json.JSONObject;

/**
 * A pending futures limit order, parsed from the API's camelCase keys.
 */
public class FuturesLimitOrder {
    public int id;
    public String coin = "";
    public String symbol = "";
    public String name = "";
    public String image = "";
    public String side = "";        // "Long" | "Short"
    public String orderType = "";
    public int leverage;
    public double targetPrice;
    public double amount;           // margin (USD collateral)
    public double totalUsd;         // notional
    public Double takeProfit;
    public Double stopLoss;
    /**
     * Id of the position this order reduces when it is a close order;
     * null for regular open orders.
     */
    public Integer reducePositionId;

    public boolean isCloseOrder;

    /**
     * Matching ignores case. Any other side, including an empty one, counts as short.
     */
    public boolean isLong() {
        return "Long".equalsIgnoreCase(side);
    }

    public static FuturesLimitOrder fromJson(JSONObject o) {
        FuturesLimitOrder f = new FuturesLimitOrder();
        f.id = o.optInt("id");
        f.coin = o.optString("coin", "");
        // When the key is missing, symbol falls back to the coin value parsed on the line above.
        f.symbol = o.optString("symbol", f.coin);
        f.name = o.optString("name", "");
        // isNull is true for both a missing key and a JSON null, so either gives an empty string.
        f.image = o.isNull("image") ? "" : o.optString("image", "");
        f.side = o.optString("side", "");
        f.orderType = o.optString("orderType", "");
        // A missing leverage counts as 1x, not 0.
        f.leverage = o.optInt("leverage", 1);
        f.targetPrice = o.optDouble("targetPrice", 0);
        f.amount = o.optDouble("amount", 0);
        f.totalUsd = o.optDouble("totalUsd", 0);
        // The fields stay null when absent or JSON null, so "not set" is never confused with a
        // price of 0.
        if (o.has("takeProfit") && !o.isNull("takeProfit"))
            f.takeProfit = o.optDouble("takeProfit");
        if (o.has("stopLoss") && !o.isNull("stopLoss"))
            f.stopLoss = o.optDouble("stopLoss");
        if (o.has("reducePositionId") && !o.isNull("reducePositionId"))
            f.reducePositionId = o.optInt("reducePositionId");
        // Prefer an explicit isCloseOrder flag; otherwise derive it from reducePositionId.
        f.isCloseOrder = o.optBoolean("isCloseOrder", f.reducePositionId != null);
        return f;
    }
}
