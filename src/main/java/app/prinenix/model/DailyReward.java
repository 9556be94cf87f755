package app.prinenix.model;

/**
 * One day of the daily reward row.
 */
public class DailyReward {

    public int amount;
    public boolean collected;

    public int getAmount() { return amount; }
    public boolean isCollected() { return collected; }
    public void setCollected(boolean collected) { this.collected = collected; }
}
