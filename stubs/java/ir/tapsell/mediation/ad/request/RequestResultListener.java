// Stand-in for Tapsell mediation RequestResultListener.
package ir.tapsell.mediation.ad.request;

public interface RequestResultListener {
    void onSuccess(String adId);

    void onFailure(String message);
}
