/*
 * Stores one candle's shadow high, shadow low, open and close as package-visible floats, set once
 * by the constructor.
 */
package app.prinenix.model;

public class CandleEntry {
    float mShadowHigh;
    float mShadowLow;
    float mOpen;
    float mClose;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        this.mShadowHigh = shadowH;
        this.mShadowLow = shadowL;
        this.mOpen = open;
        this.mClose = close;
    }
}
