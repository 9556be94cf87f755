/*
 * Holds one purchasable or usable row, such as a gem package, shop item or power-up, as public
 * fields whose accessors store and return values unchanged. Prices, limits, gem counts and days
 * left are all text; btcPaySupport and used are the only booleans. adsSource, dialogImage, point,
 * status and userReachedGift have setters but no getters, so they are read through the public
 * field.
 */
package app.prinenix.model;

/**
 * A gem package, shop item or power-up row.
 */
public class Gem {

    /**
     * String fields start as null. price, newPrice, maxLimit and userLimit are text, so comparing
     * or computing with them needs parsing and a null check by the caller.
     */
    public String adsSource, description, dialogImage, dialogText, discount, gems, id, image, link,
            linkBtcPay, maxLimit, newPrice, point, powerUpTotalDaysLeft, price, sku, status, title, type,
            userLimit, userReachedGift;
    /**
     * Both flags are false until set, so a row built without them reads as having no BTCPay
     * support and as not used.
     */
    public boolean btcPaySupport, used;

    public void setAdsSource(String adsSource) { this.adsSource = adsSource; }
    public boolean isBtcPaySupport() { return btcPaySupport; }
    public void setBtcPaySupport(boolean btcPaySupport) { this.btcPaySupport = btcPaySupport; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setDialogImage(String dialogImage) { this.dialogImage = dialogImage; }
    public String getDialogText() { return dialogText; }
    public void setDialogText(String dialogText) { this.dialogText = dialogText; }
    public String getDiscount() { return discount; }
    public void setDiscount(String discount) { this.discount = discount; }
    public String getGems() { return gems; }
    public void setGems(String gems) { this.gems = gems; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    /**
     * linkBtcPay is stored beside link. Nothing here ties it to btcPaySupport, so callers have to
     * check both.
     */
    public String getLinkBtcPay() { return linkBtcPay; }
    public void setLinkBtcPay(String linkBtcPay) { this.linkBtcPay = linkBtcPay; }
    public String getMaxLimit() { return maxLimit; }
    public void setMaxLimit(String maxLimit) { this.maxLimit = maxLimit; }
    public String getNewPrice() { return newPrice; }
    public void setNewPrice(String newPrice) { this.newPrice = newPrice; }
    public void setPoint(String point) { this.point = point; }
    public String getPowerUpTotalDaysLeft() { return powerUpTotalDaysLeft; }
    public void setPowerUpTotalDaysLeft(String powerUpTotalDaysLeft) { this.powerUpTotalDaysLeft = powerUpTotalDaysLeft; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public void setStatus(String status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public boolean isUsed() { return used; }
    public void setUsed(boolean used) { this.used = used; }
    public String getUserLimit() { return userLimit; }
    public void setUserLimit(String userLimit) { this.userLimit = userLimit; }
    public void setUserReachedGift(String userReachedGift) { this.userReachedGift = userReachedGift; }
}
