// Stand-in for Google IMA SDK AdEvent.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    /**
     * Only some of IMA's event types.
     */
    enum AdEventType {
        LOADED, STARTED, AD_PROGRESS, CLICKED, SKIPPED, COMPLETED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    AdEventType getType();
}
