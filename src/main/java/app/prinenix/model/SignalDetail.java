/*
 * Holds one trading signal of a Signal group: the symbol and side, three entry steps, three exit
 * targets, the stop loss and the current price, each with a status, plus the comments posted on it
 * as Review rows. Every price, percent, level and status is text, so any comparison or profit
 * calculation has to parse the strings and cope with null. exitPercent2, exitPercent3, isFree and
 * shortName have setters only and are read through the public fields.
 */
package app.prinenix.model;

import java.util.ArrayList;

/**
 * One signal of a Signal group: entry, targets, stop loss and their states as text.
 */
public class SignalDetail {

    /**
     * comments is null until setComments runs. The getter returns the same list object, so changes
     * a caller makes to it show here too.
     */
    public ArrayList<Review> comments;
    /**
     * The numbered fields line up by index: step1 goes with step1Status, and exitPrice1 goes with
     * exitPercent1 and exit1Status; the same holds for 2 and 3. Any field that is never set stays
     * null.
     */
    public String currentPrice, date, exit1Status, exit2Status, exit3Status, exitPercent1, exitPercent2,
            exitPercent3, exitPrice1, exitPrice2, exitPrice3, icon, id, isFree, level, leverage, profit,
            shortName, side, status, step1, step1Status, step2, step2Status, step3, step3Status, stopLoss,
            symbol, tradeType, updateDate;

    public ArrayList<Review> getComments() { return comments; }
    public void setComments(ArrayList<Review> comments) { this.comments = comments; }
    public String getCurrentPrice() { return currentPrice; }
    public void setCurrentPrice(String currentPrice) { this.currentPrice = currentPrice; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getExit1Status() { return exit1Status; }
    public void setExit1Status(String exit1Status) { this.exit1Status = exit1Status; }
    public String getExit2Status() { return exit2Status; }
    public void setExit2Status(String exit2Status) { this.exit2Status = exit2Status; }
    public String getExit3Status() { return exit3Status; }
    public void setExit3Status(String exit3Status) { this.exit3Status = exit3Status; }
    public String getExitPercent1() { return exitPercent1; }
    public void setExitPercent1(String exitPercent1) { this.exitPercent1 = exitPercent1; }
    public void setExitPercent2(String exitPercent2) { this.exitPercent2 = exitPercent2; }
    public void setExitPercent3(String exitPercent3) { this.exitPercent3 = exitPercent3; }
    public String getExitPrice1() { return exitPrice1; }
    public void setExitPrice1(String exitPrice1) { this.exitPrice1 = exitPrice1; }
    public String getExitPrice2() { return exitPrice2; }
    public void setExitPrice2(String exitPrice2) { this.exitPrice2 = exitPrice2; }
    public String getExitPrice3() { return exitPrice3; }
    public void setExitPrice3(String exitPrice3) { this.exitPrice3 = exitPrice3; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    /**
     * isFree is text, not a boolean, so a check on it has to compare strings.
     */
    public void setIsFree(String isFree) { this.isFree = isFree; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getLeverage() { return leverage; }
    public void setLeverage(String leverage) { this.leverage = leverage; }
    /**
     * profit is stored as given; nothing here derives it from the entry, exit or current prices.
     */
    public String getProfit() { return profit; }
    public void setProfit(String profit) { this.profit = profit; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public String getSide() { return side; }
    public void setSide(String side) { this.side = side; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getStep1() { return step1; }
    public void setStep1(String step1) { this.step1 = step1; }
    public String getStep1Status() { return step1Status; }
    public void setStep1Status(String step1Status) { this.step1Status = step1Status; }
    public String getStep2() { return step2; }
    public void setStep2(String step2) { this.step2 = step2; }
    public String getStep2Status() { return step2Status; }
    public void setStep2Status(String step2Status) { this.step2Status = step2Status; }
    public String getStep3() { return step3; }
    public void setStep3(String step3) { this.step3 = step3; }
    public String getStep3Status() { return step3Status; }
    public void setStep3Status(String step3Status) { this.step3Status = step3Status; }
    public String getStopLoss() { return stopLoss; }
    public void setStopLoss(String stopLoss) { this.stopLoss = stopLoss; }
    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public String getTradeType() { return tradeType; }
    public void setTradeType(String tradeType) { this.tradeType = tradeType; }
    public String getUpdateDate() { return updateDate; }
    public void setUpdateDate(String updateDate) { this.updateDate = updateDate; }
}
