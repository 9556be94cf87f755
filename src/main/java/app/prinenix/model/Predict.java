/*
 * Plain mutable record of one prediction. Every value is kept as a String and exposed both as a
 * public field and through getter/setter pairs, plus a package-private boolean win flag. The
 * setters only assign, with no validation or conversion.
 */
package app.prinenix.model;

public class Predict {

    /**
     * These fields are public and String-typed, so prices, percents and coin amounts stay as
     * unparsed text that callers must convert themselves. Any field stays null until something
     * sets it, and code in other classes can write the fields directly without going through the
     * setters.
     */
    public String startPrice, endPrice, changePercent, coinUsed, coinGains, userPredict, date, hour,
            userPredictValue, correctChoice, userPredictText,correctChoiceText,
    resultHour, id;
    /**
     * Package-private and false by default; code outside this package must read it through
     * isUserWin() and change it through setUserWin().
     */
    boolean isUserWin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartPrice() {
        return startPrice;
    }

    public void setStartPrice(String startPrice) {
        this.startPrice = startPrice;
    }

    public String getEndPrice() {
        return endPrice;
    }

    public void setEndPrice(String endPrice) {
        this.endPrice = endPrice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public String getUserPredict() {
        return userPredict;
    }

    public void setUserPredict(String userPredict) {
        this.userPredict = userPredict;
    }

    public String getCoinUsed() {
        return coinUsed;
    }

    public void setCoinUsed(String coinUsed) {
        this.coinUsed = coinUsed;
    }

    public String getCoinGains() {
        return coinGains;
    }

    public void setCoinGains(String coinGains) {
        this.coinGains = coinGains;
    }

    /**
     * The accessor names follow the JavaBeans pattern for booleans, so tools that use that
     * convention see a property named userWin.
     */
    public boolean isUserWin() {
        return isUserWin;
    }

    public void setUserWin(boolean userWin) {
        isUserWin = userWin;
    }

    public String getUserPredictValue() {
        return userPredictValue;
    }

    public void setUserPredictValue(String userPredictValue) {
        this.userPredictValue = userPredictValue;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getCorrectChoice() {
        return correctChoice;
    }

    public void setCorrectChoice(String correctChoice) {
        this.correctChoice = correctChoice;
    }

    public String getUserPredictText() {
        return userPredictText;
    }

    public void setUserPredictText(String userPredictText) {
        this.userPredictText = userPredictText;
    }

    public String getCorrectChoiceText() {
        return correctChoiceText;
    }

    public void setCorrectChoiceText(String correctChoiceText) {
        this.correctChoiceText = correctChoiceText;
    }

    public String getResultHour() {
        return resultHour;
    }

    public void setResultHour(String resultHour) {
        this.resultHour = resultHour;
    }
    
    
}
