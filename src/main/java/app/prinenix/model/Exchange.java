/*
 * Holds one exchange row's texts and flags as public fields with setters and mostly matching
 * getters.
 */
package app.prinenix.model;

/**
 * An exchange or sarafi row with its prices as text.
 */
public class Exchange {

    /**
     * Prices, fee, rank and volume are text. Callers parse them, and an unset value is null.
     */
    public String article, buyPrice, cta, currency, date, desc, exchangeUrl, fee, feeEn, icon, id, name,
            percentTotalVolume, promotedLabel, rank, sellPrice, tradingPairs, type, volumeUsd;
    /**
     * All three start false. Nothing here compares buyPrice or sellPrice across rows, so the flags
     * hold only what was set.
     */
    public boolean bestBuy, bestSell, promoted;

    public String getArticle() { return article; }
    public void setArticle(String article) { this.article = article; }
    public boolean isBestBuy() { return bestBuy; }
    public void setBestBuy(boolean bestBuy) { this.bestBuy = bestBuy; }
    public boolean isBestSell() { return bestSell; }
    public void setBestSell(boolean bestSell) { this.bestSell = bestSell; }
    /**
     * Returns the stored text unchanged, e.g. a price given as "1,250" stays "1,250".
     */
    public String getBuyPrice() { return buyPrice; }
    public void setBuyPrice(String buyPrice) { this.buyPrice = buyPrice; }
    public String getCta() { return cta; }
    public void setCta(String cta) { this.cta = cta; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    /**
     * exchangeUrl is stored as given, with no check that it forms a valid link.
     */
    public String getExchangeUrl() { return exchangeUrl; }
    public void setExchangeUrl(String exchangeUrl) { this.exchangeUrl = exchangeUrl; }
    public String getFee() { return fee; }
    public void setFee(String fee) { this.fee = fee; }
    /**
     * feeEn has a setter but no getter, so it is read through the public field; getFee returns
     * only fee.
     */
    public void setFeeEn(String feeEn) { this.feeEn = feeEn; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    /**
     * id, percentTotalVolume and tradingPairs likewise have setters only.
     */
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setPercentTotalVolume(String percentTotalVolume) { this.percentTotalVolume = percentTotalVolume; }
    public boolean isPromoted() { return promoted; }
    public void setPromoted(boolean promoted) { this.promoted = promoted; }
    /**
     * promotedLabel is kept apart from promoted; setting one does not change the other.
     */
    public String getPromotedLabel() { return promotedLabel; }
    public void setPromotedLabel(String promotedLabel) { this.promotedLabel = promotedLabel; }
    public String getRank() { return rank; }
    public void setRank(String rank) { this.rank = rank; }
    public String getSellPrice() { return sellPrice; }
    public void setSellPrice(String sellPrice) { this.sellPrice = sellPrice; }
    public void setTradingPairs(String tradingPairs) { this.tradingPairs = tradingPairs; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getVolumeUsd() { return volumeUsd; }
    public void setVolumeUsd(String volumeUsd) { this.volumeUsd = volumeUsd; }
}
