/*
 * Holds one lottery ticket with a six-digit number fixed at construction and a winning flag that
 * starts false.
 */
package app.prinenix.model;

public class LotteryTicket {
    private String ticketNumber;
    private boolean isWinning;

    public LotteryTicket() {
        this.ticketNumber = generateTicketNumber();
        this.isWinning = false;
    }

    private String generateTicketNumber() {
        // فقط اعداد ۶ رقمی
        return String.format("%06d", (int) (Math.random() * 1000000));
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public boolean isWinning() {
        return isWinning;
    }

    public void setWinning(boolean winning) {
        isWinning = winning;
    }
}
