/*
 * Plain data holder for one row of a leaderboard, referral or winner list. It has public text
 * fields, and each getter and setter reads or writes its field directly, so callers may use either
 * the field or the accessor. Nothing validates or converts values, and every field is null until
 * something sets it.
 */
package app.prinenix.model;

/**
 * A leaderboard, referral or winner row; every value is text.
 */
public class Friend {

    /**
     * Values that look numeric, such as rank, coin, gains and totalWon, are kept as text. Any
     * sorting or arithmetic must parse them and handle null or non-numeric input itself.
     */
    public String benefits, coin, gains, id, image, name, prize, prizeType, prizeValue, rank,
            referralGiftCoins, status, totalWon, userId;

    public String getBenefits() { return benefits; }
    public void setBenefits(String benefits) { this.benefits = benefits; }
    public String getCoin() { return coin; }
    public void setCoin(String coin) { this.coin = coin; }
    public String getGains() { return gains; }
    public void setGains(String gains) { this.gains = gains; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrize() { return prize; }
    public void setPrize(String prize) { this.prize = prize; }
    public String getPrizeType() { return prizeType; }
    public void setPrizeType(String prizeType) { this.prizeType = prizeType; }
    public String getPrizeValue() { return prizeValue; }
    public void setPrizeValue(String prizeValue) { this.prizeValue = prizeValue; }
    public String getRank() { return rank; }
    public void setRank(String rank) { this.rank = rank; }
    public String getReferralGiftCoins() { return referralGiftCoins; }
    public void setReferralGiftCoins(String referralGiftCoins) { this.referralGiftCoins = referralGiftCoins; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTotalWon() { return totalWon; }
    public void setTotalWon(String totalWon) { this.totalWon = totalWon; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
