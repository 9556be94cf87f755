/*
 * Holds one trading position as public fields: entry, liquidation and current prices, margin,
 * leverage, size and unrealized PnL, with nullable take-profit and stop-loss and a nested coin
 * description, all Serializable.
 */
package app.prinenix.model;

import java.io.Serializable;

public class TradingPosition implements Serializable {
    public int id;
    public String coin;
    public String side;
    public double entryPrice;
    public double margin;
    public int leverage;
    public double liquidationPrice;
    public Double takeProfit;
    public Double stopLoss;
    public double unrealizedPnl;
    public double positionSizeUsd;
    public double amount;
    public double currentPrice;
    public String status;

    public String dateCreated;

    // nested coin
    public CoinInfo coinInfo;

    public static class CoinInfo implements Serializable {
        public String name;
        public String symbol;
        public String image;
    }
}
