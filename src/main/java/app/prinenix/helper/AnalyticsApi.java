/*
 * Sends three kinds of analytics POSTs through the app's shared Volley queue: generic client
 * events, notification taps and install attribution. Each public method builds a JSON body from
 * its arguments plus the device code stored in PrefManager. Every request attaches the same
 * headers: a bearer token only when a user token is stored, a JSON content type, and the app
 * language under "local". Responses are only logged, except a successful attribution, which sets a
 * PrefManager flag that makes later sendAttribution calls return at once. Each public method
 * catches exceptions and logs them, so callers never see a failure.
 */
package app.prinenix.helper;

import android.util.Log;

import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fire-and-forget client for the backend analytics endpoints under ServerUrls.URL + "analytics/":
 * client events, notification opens and install attribution (utm_* parsed from the install
 * referrer string). All methods here swallow errors and only log.
 */
public class AnalyticsApi {

    private static final String TAG = "AnalyticsApi";

    /** Fire a named client event (notification_open, app_open, ...). */
    public static void trackEvent(String eventName, JSONObject props) {
        // The body is {"events":[event]}, a one-element batch. deviceId and anonymousId both carry
        // the device code. The "props" key is omitted when props is null, as it is for app_open.
        try {
            PrefManager pref = AppController.getInstance().getPrefManger();
            JSONObject event = new JSONObject();

            event.put("eventName", eventName);
            event.put("eventVersion", 1);
            event.put("platform", "android");
            event.put("deviceId", pref.getDeviceCode());
            event.put("anonymousId", pref.getDeviceCode());

            if (props != null) {
                event.put("props", props);
            }

            JSONArray events = new JSONArray();

            events.put(event);

            JSONObject body = new JSONObject();

            body.put("events", events);

            // sendPost has no try of its own; an exception while building the request lands in the
            // catch below.
            sendPost("analytics/events", body, "event ok: " + eventName, "event failed: " + eventName);
        } catch (Exception e) {

            Log.w(TAG, "trackEvent error", e);
        }
    }

    /** Fire an app_open event. */
    public static void trackAppOpen() {
        trackEvent("app_open", null);
    }

    /** A notification was tapped: reports a notification_open event, and additionally posts a
     * notification-open record when deliveryId is present. */
    public static void trackNotificationOpen(
        String deliveryId, String campaignId, String clickType, String clickId, String deepLink
    ) {
        // Each optional argument is added only when it is non-null and non-empty, so blank values
        // are absent from the props rather than sent as empty strings.
        try {
            JSONObject props = new JSONObject();

            if (deliveryId != null && !deliveryId.isEmpty()) {
                props.put("deliveryId", deliveryId);
            }

            if (campaignId != null && !campaignId.isEmpty()) {
                props.put("campaignId", campaignId);
            }

            if (clickType != null && !clickType.isEmpty()) {
                props.put("clickType", clickType);
            }

            if (clickId != null && !clickId.isEmpty()) {
                props.put("clickId", clickId);
            }

            if (deepLink != null && !deepLink.isEmpty()) {
                props.put("deepLink", deepLink);
            }

            // The event is always sent first; a tap without a deliveryId produces only this event
            // and no notification-open record.
            trackEvent("notification_open", props);

            if (deliveryId == null || deliveryId.isEmpty()) {

                return;
            }

            // pref is captured by getHeaders, which Volley calls when it sends the request, so the
            // token and language are read then, not now.
            PrefManager pref = AppController.getInstance().getPrefManger();
            JSONObject body = new JSONObject();

            // Only deliveryId, campaignId and deepLink go into this record; clickType and clickId
            // travel only in the event props above.
            body.put("deliveryId", deliveryId);

            if (campaignId != null && !campaignId.isEmpty()) {
                body.put("campaignId", campaignId);
            }

            if (deepLink != null && !deepLink.isEmpty()) {
                body.put("deepLink", deepLink);
            }

            String url = ServerUrls.URL + "analytics/notification-open";
            JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, body,
                response -> Log.d(TAG, "notification-open ok"),
                error -> Log.w(TAG, "notification-open failed")
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    String token = pref.getUserToken();

                    if (token != null && !token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + token);
                    }

                    headers.put("Content-Type", "application/json");
                    headers.put("local", pref.getAppLang());

                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(request, "analytics-notification-open");
        } catch (Exception e) {

            Log.w(TAG, "trackNotificationOpen error", e);
        }
    }

    /**
     * One-time install attribution. We parse utm_* out of the install referrer string (the raw
     * referrer is kept too). Once the POST succeeds a local flag is latched so it isn't sent again.
     */
    public static void sendAttribution(String referrer, long referrerClickAtSec, long installAtSec) {
        try {
            PrefManager pref = AppController.getInstance().getPrefManger();

            // The flag is set only by the success callback below, so an install whose earlier POST
            // failed is sent again on the next call.
            if (pref.isAttributionSent()) {

                return; // already attributed for this install
            }

            Map<String, String> utm = parseUtm(referrer);
            JSONObject body = new JSONObject();

            body.put("touchType", "first");
            body.put("deviceId", pref.getDeviceCode());
            body.put("anonymousId", pref.getDeviceCode());
            // Each missing utm key becomes an explicit JSON null, so the body always carries all
            // five fields. Values are not URL-decoded, so "utm_source=a%20b" sends "a%20b".
            body.put("source", utm.containsKey("utm_source") ? utm.get("utm_source") : JSONObject.NULL);
            body.put("medium", utm.containsKey("utm_medium") ? utm.get("utm_medium") : JSONObject.NULL);
            body.put("campaign", utm.containsKey("utm_campaign") ? utm.get("utm_campaign") : JSONObject.NULL);
            body.put("term", utm.containsKey("utm_term") ? utm.get("utm_term") : JSONObject.NULL);
            body.put("content", utm.containsKey("utm_content") ? utm.get("utm_content") : JSONObject.NULL);
            body.put("referrerUrl", referrer);
            body.put("store", "google_play");
            body.put("provider", "play_install_referrer");

            // seconds → ms
            if (referrerClickAtSec > 0) {
                // The timestamps are converted from seconds to milliseconds, so 12 becomes 12000.
                // A zero or negative value leaves the field out.
                body.put("referrerClickAt", referrerClickAtSec * 1000L);
            }

            if (installAtSec > 0) {
                body.put("installAt", installAtSec * 1000L);
            }

            // With a null referrer, JSONObject.put removes the key, so both referrerUrl and
            // raw.referrer are left out.
            body.put("raw", new JSONObject().put("referrer", referrer));

            String url = ServerUrls.URL + "analytics/attribution";
            JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, url, body,
                response -> {
                    // The latch is set only after the server accepts the POST. The raw referrer is
                    // stored as well, with "" standing in for null.
                    pref.setAttributionSent(true); // latch: don't re-send this install
                    pref.setReferrerText(referrer == null ? "" : referrer);
                    Log.d(TAG, "attribution sent");
                },
                error -> Log.w(TAG, "attribution failed")
            ) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    String token = pref.getUserToken();

                    if (token != null && !token.isEmpty()) {
                        headers.put("Authorization", "Bearer " + token);
                    }

                    headers.put("Content-Type", "application/json");
                    headers.put("local", pref.getAppLang());

                    return headers;
                }
            };

            AppController.getInstance().addToRequestQueue(request, "analytics-attribution");
        } catch (Exception e) {

            Log.w(TAG, "sendAttribution error", e);
        }
    }

    /** Parse an install-referrer string like "utm_source=x&utm_medium=y" into a map. */
    private static Map<String, String> parseUtm(String referrer) {
        // The referrer is split on '&', and each part is split at its first '=' only, so
        // "utm_source=a=b" maps to "a=b". Parts without '=' are dropped, and a repeated key keeps
        // its last value.
        Map<String, String> out = new HashMap<>();

        if (referrer == null || referrer.isEmpty()) {

            return out;
        }

        String[] parts = referrer.split("&");

        for (String part : parts) {
            String[] kv = part.split("=", 2);

            if (kv.length == 2) {
                out.put(kv[0], kv[1]);
            }
        }

        return out;
    }

    /**
     * Shared by trackEvent; the request is queued asynchronously, and its outcome only reaches the
     * log through the two messages passed in.
     */
    private static void sendPost(String path, JSONObject body, String okLog, String failLog) {
        PrefManager pref = AppController.getInstance().getPrefManger();
        String url = ServerUrls.URL + path;
        JsonObjectRequest request = new JsonObjectRequest(
            Request.Method.POST, url, body,
            response -> Log.d(TAG, okLog),
            error -> Log.w(TAG, failLog)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = pref.getUserToken();

                if (token != null && !token.isEmpty()) {
                    headers.put("Authorization", "Bearer " + token);
                }

                headers.put("Content-Type", "application/json");
                headers.put("local", pref.getAppLang());
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(request, "analytics-event");
    }
}
