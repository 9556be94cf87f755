// Stand-in for Vungle SDK PlayAdCallback (callers implement differing subsets, so all are defaults).
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/**
 * The library declares these abstract, so there each one must be implemented.
 */
public interface PlayAdCallback {
    default void creativeId(String creativeId) {
    }

    default void onAdStart(String placementId) {
    }

    default void onAdViewed(String placementId) {
    }

    default void onAdRewarded(String placementId) {
    }

    default void onAdEnd(String placementId, boolean completed, boolean isCTAClicked) {
    }

    default void onAdEnd(String placementId) {
    }

    default void onAdClick(String placementId) {
    }

    default void onAdLeftApplication(String placementId) {
    }

    default void onError(String placementId, VungleException exception) {
    }
}
