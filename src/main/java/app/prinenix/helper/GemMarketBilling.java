/*
 * Offers a purchase API whose lifecycle methods do nothing. It never reports a market build, never
 * handles activity results, and answers every purchase with a localized unavailable error.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.Intent;

/**
 * Stub for in-app gem purchases; purchases report an error in this build.
 */
public final class GemMarketBilling {

    public interface Listener {
        void onSuccess(String message);

        void onError(String message);

        /**
         * A default no-op, so listeners need not implement it.
         */
        default void onCancelled() {}
    }

    public GemMarketBilling(Activity activity) {}

    public void start() {}

    public void destroy() {}

    public boolean isMarketBuild() {
        return false;
    }

    /** Always false. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void purchase(String apiProductId, String orderCrank, Listener listener) {
        // A null listener gets no feedback at all, and onSuccess is never called.
        if (listener != null) {
            listener.onError(Lang.t("خرید درون\u200cبرنامه\u200cای در این نسخه فعال نیست",
                    "In-app purchases are not available in this build"));
        }
    }
}
