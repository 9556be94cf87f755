/*
 * Mutable holder of two text strings and three int display attributes.
 */
package app.prinenix.luckyspinner.model;

public class LuckyItem {
    public String topText;
    public String secondaryText;
    public int icon;
    public int color;
    public int secondaryTextOrientation;
}
