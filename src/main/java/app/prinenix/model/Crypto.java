/*
 * Holds one coin's market data, or one portfolio transaction, as public text and boolean fields
 * that Gson fills by field name. Nearly every value is a String, so callers parse numbers
 * themselves, and a missing key leaves null. An instance initializer sets three change fields to
 * the text "null"; it runs in the implicit constructor before any JSON values are applied. The
 * sparkline field passes through the nested SparklineText adapter, which turns whatever JSON shape
 * arrives into one string. The accessors only read and write fields, and Serializable lets
 * instances go through Java serialization.
 */
package app.prinenix.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coin row: prices, changes and market data as text from the API. Also used as a portfolio
 * transaction row (trans*, avgPriceUsd, benefit...).
 */
public class Crypto implements Serializable {

    public String ath, athChangePercentage, athDate, atl, atlChangePercentage, atlDate, avgPriceUsd, benefit,
            benefitPercent, categories, changePercent1HrBtc, changePercent1HrEth, changePercent1HrUsd,
            changePercent1yUsd, changePercent200dUsd, changePercent24HrBtc, changePercent24HrEth,
            changePercent24HrUsd, changePercent30dUsd, changePercent7dBtc, changePercent7dEth,
            changePercent7dUsd, commission, commissionPercent, currentHourlyVote, currentValueUsd, desc,
            descriptionEn, descriptionFa, displayIndex, high24hBtc, high24hEth, high24hUsd, icon, id,
            low24hBtc, low24hEth, low24hUsd, marketCapBtc, marketCapEth, marketCapUsd, maxSupply, name,
            nameFa, priceBtc, priceEth, priceUsd, rank, sumBuysUsd, sumSellsUsd,
            supply, symbol, targetPeriod, targetUsd, telegram, totalAmountCoin, totalSupply,
            totalValueLocked, tradingviewSymbol, transDate, transType, twitter, usdRate, volumeBtc24Hr,
            volumeEth24Hr, volumeUsd24Hr, website, whitepaper;
    /** The API sends an array of prices; Gson keeps it as its JSON text, which SparklineHelper reads. */
    @JsonAdapter(SparklineText.class)
    public String sparkline;
    /** Gson (LeverageTradingActivity) reads the coin list straight into this class. */
    @SerializedName("short_name")
    public String shortName;
    /**
     * Stays null when the JSON has no such array. It has a getter but no setter.
     */
    public ArrayList<String> categoryIds;
    /** Changes that the coin fetch by id does not fill read as missing ("null"), as the coin page expects. */
    {
        // The chained assignment gives all three fields the same four-letter text, not Java null,
        // so a == null check does not treat them as missing. Values from the JSON replace that
        // text, and only changePercent30dUsd also has a setter.
        changePercent30dUsd = changePercent200dUsd = changePercent1yUsd = "null";
    }
    /**
     * These default to false when the JSON lacks them, so a missing key and an explicit false look
     * the same.
     */
    public boolean hourlyPredictable, isFavorite, predictable, priceListedInExchange, selectedForHourlyVote,
            timeToPredict, userHourlyVoted, votedAleardy;

    /**
     * Getters return fields as stored: null for keys the JSON lacked, except the three change
     * fields set above.
     */
    public String getAth() { return ath; }
    public void setAth(String ath) { this.ath = ath; }
    public String getAthChangePercentage() { return athChangePercentage; }
    public void setAthChangePercentage(String athChangePercentage) { this.athChangePercentage = athChangePercentage; }
    public String getAthDate() { return athDate; }
    public void setAthDate(String athDate) { this.athDate = athDate; }
    public String getAtl() { return atl; }
    public void setAtl(String atl) { this.atl = atl; }
    public String getAtlChangePercentage() { return atlChangePercentage; }
    public void setAtlChangePercentage(String atlChangePercentage) { this.atlChangePercentage = atlChangePercentage; }
    public String getAtlDate() { return atlDate; }
    public void setAtlDate(String atlDate) { this.atlDate = atlDate; }
    /**
     * avgPriceUsd, benefit and benefitPercent are stored as given; nothing here computes them from
     * prices or amounts.
     */
    public String getAvgPriceUsd() { return avgPriceUsd; }
    public void setAvgPriceUsd(String avgPriceUsd) { this.avgPriceUsd = avgPriceUsd; }
    public String getBenefit() { return benefit; }
    public void setBenefit(String benefit) { this.benefit = benefit; }
    public String getBenefitPercent() { return benefitPercent; }
    public void setBenefitPercent(String benefitPercent) { this.benefitPercent = benefitPercent; }
    /**
     * Returns the single categories string, which is kept apart from categoryIds; getCategoryIds
     * returns the stored list itself.
     */
    public String getCategories() { return categories; }
    public ArrayList<String> getCategoryIds() { return categoryIds; }
    public String getChangePercent1HrBtc() { return changePercent1HrBtc; }
    public void setChangePercent1HrBtc(String changePercent1HrBtc) { this.changePercent1HrBtc = changePercent1HrBtc; }
    public String getChangePercent1HrEth() { return changePercent1HrEth; }
    public void setChangePercent1HrEth(String changePercent1HrEth) { this.changePercent1HrEth = changePercent1HrEth; }
    public String getChangePercent1HrUsd() { return changePercent1HrUsd; }
    public void setChangePercent1HrUsd(String changePercent1HrUsd) { this.changePercent1HrUsd = changePercent1HrUsd; }
    /**
     * changePercent1yUsd and changePercent200dUsd have getters only, so after construction they
     * change only through the JSON or the public fields.
     */
    public String getChangePercent1yUsd() { return changePercent1yUsd; }
    public String getChangePercent200dUsd() { return changePercent200dUsd; }
    public String getChangePercent24HrBtc() { return changePercent24HrBtc; }
    public void setChangePercent24HrBtc(String changePercent24HrBtc) { this.changePercent24HrBtc = changePercent24HrBtc; }
    public String getChangePercent24HrEth() { return changePercent24HrEth; }
    public void setChangePercent24HrEth(String changePercent24HrEth) { this.changePercent24HrEth = changePercent24HrEth; }
    public String getChangePercent24HrUsd() { return changePercent24HrUsd; }
    public void setChangePercent24HrUsd(String changePercent24HrUsd) { this.changePercent24HrUsd = changePercent24HrUsd; }
    public String getChangePercent30dUsd() { return changePercent30dUsd; }
    public void setChangePercent30dUsd(String changePercent30dUsd) { this.changePercent30dUsd = changePercent30dUsd; }
    public String getChangePercent7dBtc() { return changePercent7dBtc; }
    public void setChangePercent7dBtc(String changePercent7dBtc) { this.changePercent7dBtc = changePercent7dBtc; }
    public String getChangePercent7dEth() { return changePercent7dEth; }
    public void setChangePercent7dEth(String changePercent7dEth) { this.changePercent7dEth = changePercent7dEth; }
    public String getChangePercent7dUsd() { return changePercent7dUsd; }
    public void setChangePercent7dUsd(String changePercent7dUsd) { this.changePercent7dUsd = changePercent7dUsd; }
    /**
     * commission, commissionPercent, desc, selectedForHourlyVote, targetPeriod, targetUsd,
     * totalSupply and usdRate have setters but no getter, so they are read through the public
     * fields.
     */
    public void setCommission(String commission) { this.commission = commission; }
    public void setCommissionPercent(String commissionPercent) { this.commissionPercent = commissionPercent; }
    /**
     * currentHourlyVote is text, while hourlyPredictable, selectedForHourlyVote and
     * userHourlyVoted are booleans. Each is set on its own, and none is derived from another.
     */
    public String getCurrentHourlyVote() { return currentHourlyVote; }
    public void setCurrentHourlyVote(String currentHourlyVote) { this.currentHourlyVote = currentHourlyVote; }
    public String getCurrentValueUsd() { return currentValueUsd; }
    public void setCurrentValueUsd(String currentValueUsd) { this.currentValueUsd = currentValueUsd; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getDescriptionEn() { return descriptionEn; }
    public void setDescriptionEn(String descriptionEn) { this.descriptionEn = descriptionEn; }
    public String getDescriptionFa() { return descriptionFa; }
    public void setDescriptionFa(String descriptionFa) { this.descriptionFa = descriptionFa; }
    /**
     * displayIndex and totalValueLocked have getters but no setter.
     */
    public String getDisplayIndex() { return displayIndex; }
    public String getHigh24hBtc() { return high24hBtc; }
    public void setHigh24hBtc(String high24hBtc) { this.high24hBtc = high24hBtc; }
    public String getHigh24hEth() { return high24hEth; }
    public void setHigh24hEth(String high24hEth) { this.high24hEth = high24hEth; }
    public String getHigh24hUsd() { return high24hUsd; }
    public void setHigh24hUsd(String high24hUsd) { this.high24hUsd = high24hUsd; }
    public boolean isHourlyPredictable() { return hourlyPredictable; }
    public void setHourlyPredictable(boolean hourlyPredictable) { this.hourlyPredictable = hourlyPredictable; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public boolean getIsFavorite() { return isFavorite; }
    public void setIsFavorite(boolean isFavorite) { this.isFavorite = isFavorite; }
    public String getLow24hBtc() { return low24hBtc; }
    public void setLow24hBtc(String low24hBtc) { this.low24hBtc = low24hBtc; }
    public String getLow24hEth() { return low24hEth; }
    public void setLow24hEth(String low24hEth) { this.low24hEth = low24hEth; }
    public String getLow24hUsd() { return low24hUsd; }
    public void setLow24hUsd(String low24hUsd) { this.low24hUsd = low24hUsd; }
    public String getMarketCapBtc() { return marketCapBtc; }
    public void setMarketCapBtc(String marketCapBtc) { this.marketCapBtc = marketCapBtc; }
    public String getMarketCapEth() { return marketCapEth; }
    public void setMarketCapEth(String marketCapEth) { this.marketCapEth = marketCapEth; }
    public String getMarketCapUsd() { return marketCapUsd; }
    public void setMarketCapUsd(String marketCapUsd) { this.marketCapUsd = marketCapUsd; }
    public String getMaxSupply() { return maxSupply; }
    public void setMaxSupply(String maxSupply) { this.maxSupply = maxSupply; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNameFa() { return nameFa; }
    public void setNameFa(String nameFa) { this.nameFa = nameFa; }
    public boolean isPredictable() { return predictable; }
    public void setPredictable(boolean predictable) { this.predictable = predictable; }
    public String getPriceBtc() { return priceBtc; }
    public void setPriceBtc(String priceBtc) { this.priceBtc = priceBtc; }
    public String getPriceEth() { return priceEth; }
    public void setPriceEth(String priceEth) { this.priceEth = priceEth; }
    public boolean isPriceListedInExchange() { return priceListedInExchange; }
    public void setPriceListedInExchange(boolean priceListedInExchange) { this.priceListedInExchange = priceListedInExchange; }
    /**
     * Returns the raw text unchanged, e.g. "0.0000123" stays as written, so callers choose their
     * own rounding.
     */
    public String getPriceUsd() { return priceUsd; }
    public void setPriceUsd(String priceUsd) { this.priceUsd = priceUsd; }
    public String getRank() { return rank; }
    public void setRank(String rank) { this.rank = rank; }
    public void setSelectedForHourlyVote(boolean selectedForHourlyVote) { this.selectedForHourlyVote = selectedForHourlyVote; }
    /**
     * Returns what Gson read from the short_name key, or what setShortName stored.
     */
    public String getShortName() { return shortName; }
    public void setShortName(String shortName) { this.shortName = shortName; }
    public String getSparkline() { return sparkline; }
    /**
     * Stores its argument unchanged. SparklineText runs only when Gson reads or writes the field,
     * so text set here is not normalised.
     */
    public void setSparkline(String sparkline) { this.sparkline = sparkline; }
    public String getSumBuysUsd() { return sumBuysUsd; }
    public void setSumBuysUsd(String sumBuysUsd) { this.sumBuysUsd = sumBuysUsd; }
    public String getSumSellsUsd() { return sumSellsUsd; }
    public void setSumSellsUsd(String sumSellsUsd) { this.sumSellsUsd = sumSellsUsd; }
    public String getSupply() { return supply; }
    public void setSupply(String supply) { this.supply = supply; }
    public String getSymbol() { return symbol; }
    public void setSymbol(String symbol) { this.symbol = symbol; }
    public void setTargetPeriod(String targetPeriod) { this.targetPeriod = targetPeriod; }
    public void setTargetUsd(String targetUsd) { this.targetUsd = targetUsd; }
    public String getTelegram() { return telegram; }
    public void setTelegram(String telegram) { this.telegram = telegram; }
    public boolean isTimeToPredict() { return timeToPredict; }
    public void setTimeToPredict(boolean timeToPredict) { this.timeToPredict = timeToPredict; }
    public String getTotalAmountCoin() { return totalAmountCoin; }
    public void setTotalAmountCoin(String totalAmountCoin) { this.totalAmountCoin = totalAmountCoin; }
    public void setTotalSupply(String totalSupply) { this.totalSupply = totalSupply; }
    public String getTotalValueLocked() { return totalValueLocked; }
    public String getTradingviewSymbol() { return tradingviewSymbol; }
    public void setTradingviewSymbol(String tradingviewSymbol) { this.tradingviewSymbol = tradingviewSymbol; }
    /**
     * transDate and transType are plain text; nothing here checks transType against a fixed set.
     */
    public String getTransDate() { return transDate; }
    public void setTransDate(String transDate) { this.transDate = transDate; }
    public String getTransType() { return transType; }
    public void setTransType(String transType) { this.transType = transType; }
    public String getTwitter() { return twitter; }
    public void setTwitter(String twitter) { this.twitter = twitter; }
    public void setUsdRate(String usdRate) { this.usdRate = usdRate; }
    public boolean isUserHourlyVoted() { return userHourlyVoted; }
    public void setUserHourlyVoted(boolean userHourlyVoted) { this.userHourlyVoted = userHourlyVoted; }
    public String getVolumeBtc24Hr() { return volumeBtc24Hr; }
    public void setVolumeBtc24Hr(String volumeBtc24Hr) { this.volumeBtc24Hr = volumeBtc24Hr; }
    public String getVolumeEth24Hr() { return volumeEth24Hr; }
    public void setVolumeEth24Hr(String volumeEth24Hr) { this.volumeEth24Hr = volumeEth24Hr; }
    public String getVolumeUsd24Hr() { return volumeUsd24Hr; }
    public void setVolumeUsd24Hr(String volumeUsd24Hr) { this.volumeUsd24Hr = volumeUsd24Hr; }
    /**
     * isVotedAleardy and votedAleardy keep that spelling, which is also the JSON key Gson matches
     * unless a naming policy changes it.
     */
    public boolean isVotedAleardy() { return votedAleardy; }
    public void setVotedAleardy(boolean votedAleardy) { this.votedAleardy = votedAleardy; }
    /**
     * website, whitepaper, telegram and twitter are stored exactly as received, with no link
     * check.
     */
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getWhitepaper() { return whitepaper; }
    public void setWhitepaper(String whitepaper) { this.whitepaper = whitepaper; }

    /** Reads sparkline: an array as its JSON text, a plain value as its text. */
    static class SparklineText extends TypeAdapter<String> {
        /**
         * Writes the text as a JSON string, so a sparkline read from an array such as [1,2] is
         * written back as the string "[1,2]", not as an array. A null value is written as JSON
         * null.
         */
        @Override public void write(JsonWriter out, String value) throws IOException { out.value(value); }
        /**
         * Gson calls this only for the sparkline key, since the annotation sits on that one field.
         */
        @Override public String read(JsonReader in) throws IOException {
            // parseReader consumes exactly one whole value, nested arrays included, so the reader
            // is left at the next key of the enclosing object, as Gson expects.
            JsonElement e = JsonParser.parseReader(in);
            // There are three cases. JSON null gives Java null. A string, number or boolean gives
            // its text without quotes, e.g. 64250.5 becomes "64250.5" and "abc" becomes abc. An
            // array or object gives compact JSON, e.g. [1.5, 2] becomes "[1.5,2]".
            return e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }
}
