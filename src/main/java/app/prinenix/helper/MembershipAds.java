/*
 * Decides whether interstitial ads are skipped for the current user, based on login state, an
 * entitlement and a stored preference.
 */
package app.prinenix.helper;

import app.prinenix.app.AppController;

/**
 * Shared membership-based ad gating helpers.
 */
public final class MembershipAds {

    private MembershipAds() {
    }

    public static boolean shouldSkipInterstitial() {
        // Guests never skip. For a logged-in user, the GLOBAL_NO_ADS entitlement wins; otherwise
        // the stored preference decides. An exception in either lookup falls through to the next
        // check or to false.
        if (!isLoggedIn()) return false;
        try {
            if (EntitlementStore.get().has("GLOBAL_NO_ADS")) return true;
        } catch (Exception ignored) {
        }
        try {
            return AppController.getInstance().getPrefManger().getSkipInterstitialAds();
        } catch (Exception ignored) {
        }
        return false;
    }

    private static boolean isLoggedIn() {
        try {
            String userId = AppController.getInstance().getPrefManger().getUserId();
            // A user counts as logged in only with a non-blank id other than "0" and the login
            // flag set.
            return userId != null && !userId.trim().isEmpty()
                    && !"0".equals(userId.trim())
                    && AppController.getInstance().getPrefManger().getLogin();
        } catch (Exception ignored) {
        }
        return false;
    }
}
