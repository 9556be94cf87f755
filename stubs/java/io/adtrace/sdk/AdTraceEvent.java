// Stand-in for AdTrace SDK AdTraceEvent: accepts what is set.
package io.adtrace.sdk;

public class AdTraceEvent {
    public AdTraceEvent(String token) {
    }

    public void addEventParameter(String key, String value) {
    }
}
