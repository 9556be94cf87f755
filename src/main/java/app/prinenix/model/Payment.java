/*
 * Holds one payment history row as public text fields, all null until set, whose accessors store
 * values unchanged. newPrice, orderId and price have setters only, so they are read through the
 * public fields.
 */
package app.prinenix.model;

/**
 * A payment history row; every value is text.
 */
public class Payment {

    public String date, newPrice, orderId, paymentTrackId, price, status, title;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public void setNewPrice(String newPrice) { this.newPrice = newPrice; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getPaymentTrackId() { return paymentTrackId; }
    public void setPaymentTrackId(String paymentTrackId) { this.paymentTrackId = paymentTrackId; }
    public void setPrice(String price) { this.price = price; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
