/*
 * Holds one limit order as public fields plus a nested coin description; takeProfit and stopLoss
 * are boxed Double and may be null, while the primitive numbers default to zero.
 */
package app.prinenix.model;

import java.io.Serializable;

public class TradingLimitOrder implements Serializable {
    public int id;
    public String coin;
    public String orderSide;
    public String orderType;
    public double targetPrice;

    public Double takeProfit;
    public Double stopLoss;

    public int leverage;

    public String status;

    public String dateCreated;

    public double amount;
    public double totalUsd;

    public CoinInfo coinInfo;

    public static class CoinInfo implements Serializable {
        public String name;
        public String symbol;
        public String image;
    }
}
