// Stand-in for Tapsell mediation BannerSize.
package ir.tapsell.mediation.ad.request;

public enum BannerSize {
    BANNER_300_250, BANNER_ADAPTIVE
}
