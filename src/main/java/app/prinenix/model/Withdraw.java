/*
 * Holds one withdrawal request row as public text fields, all null until set, whose accessors
 * store values unchanged. coin, ethWalletAddress and id have setters only, so they are read
 * through the public fields.
 */
package app.prinenix.model;

/**
 * A withdrawal request row; every value is text.
 */
public class Withdraw {

    public String coin, comment, date, ethWalletAddress, id, status, title;

    public void setCoin(String coin) { this.coin = coin; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public void setEthWalletAddress(String ethWalletAddress) { this.ethWalletAddress = ethWalletAddress; }
    public void setId(String id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
