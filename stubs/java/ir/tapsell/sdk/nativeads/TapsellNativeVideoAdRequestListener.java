// Stand-in for Tapsell SDK native video ad request listener.
package ir.tapsell.sdk.nativeads;

public interface TapsellNativeVideoAdRequestListener {
    void onNativeAdAvailable(TapsellNativeVideoAd ad);

    void onNoAdAvailable();

    void onNoNetwork();

    void onError(String message);
}
