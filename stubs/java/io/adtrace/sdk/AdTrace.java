// Stand-in for AdTrace SDK: accepts events and sends nothing.
package io.adtrace.sdk;

public class AdTrace {
    public static void trackEvent(AdTraceEvent event) {
    }
}
