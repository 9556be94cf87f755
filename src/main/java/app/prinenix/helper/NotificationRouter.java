/*
 * Saves where a notification click should lead and replays it later when an Activity starts.
 * captureFromIntent reads an incoming Intent, trying a deep link first and then a set of alias
 * keys in the extras. storeFromJson reads the same fields from a JSON payload. Both paths go
 * through store, which normalizes the type and writes it to PrefManager. applyPending reads those
 * values back, clears them, reports the open to AnalyticsApi and hands the type to open, which
 * picks a screen, dialog or browser tab.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.dialog.MessageShow;

import java.util.Locale;

import org.json.JSONObject;

public final class NotificationRouter {
    private static final String TAG = "NotificationRouter";

    public static final String TYPE_COIN = "coin";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_LEAGUE = "league";
    public static final String TYPE_PULSE = "pulse";
    public static final String TYPE_HOURLY_PREDICTION = "hourly-prediction";
    public static final String TYPE_DAILY_PREDICTION = "daily-prediction";
    public static final String TYPE_URL = "url";
    public static final String TYPE_HOME = "home";
    public static final String TYPE_DIALOG = "dialog";
    public static final String TYPE_MEMBERSHIP = "membership";

    private NotificationRouter() {
    }

    /**
     * A valid deep link on the Intent takes priority, and the extras are then ignored entirely.
     */
    public static void captureFromIntent(Intent intent) {
        if (intent == null) return;

        DeepLinkParser.Result deepLink = DeepLinkParser.parse(intent);
        if (deepLink != null && deepLink.isValid()) {
            // Only type, id and the data URI are passed on. Because store skips nulls, any
            // delivery, campaign or dialog fields saved earlier stay as they were.
            store(deepLink.type, deepLink.id,
                    intent.getData() != null ? intent.getData().toString() : null,
                    null,
                    null,
                    null,
                    null,
                    null);
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null || extras.isEmpty()) return;

        // Each alias list is scanned in order and the first non-blank value wins. For example, a
        // blank "type" extra plus "fcm_type"="news" gives "news".
        String type = firstExtra(extras, "click_type", "fcm_click_type", "type", "fcm_type", "notif_type");
        String id = firstExtra(extras, "click_id", "fcm_click_id", "id", "fcm_id", "coin", "fcm_coin");
        String link = firstExtra(extras, "url", "fcm_url", "link", "fcm_link");
        String deliveryId = firstExtra(extras, "delivery_id", "fcm_delivery_id");
        String campaignId = firstExtra(extras, "campaign_id", "fcm_campaign_id");
        String image = firstExtra(extras, "image", "fcm_image");
        String text = firstExtra(extras, "text", "fcm_text");
        String button = firstExtra(extras, "button", "fcm_button");

        // With no explicit type, the link itself may encode a destination. If it doesn't parse as
        // a valid deep link, control falls through and the link is stored with no type.
        if ((type == null || type.isEmpty()) && link != null && !link.isEmpty()) {
            DeepLinkParser.Result fromLink = DeepLinkParser.parse(Uri.parse(link));
            if (fromLink != null && fromLink.isValid()) {
                store(fromLink.type, fromLink.id, link, deliveryId, campaignId, image, text, button);
                return;
            }
        }

        // Nothing is stored unless a type, id or link is present. A bundle carrying only text or
        // an image therefore leaves the saved state untouched.
        if ((type != null && !type.isEmpty()) || (id != null && !id.isEmpty()) || (link != null && !link.isEmpty())) {
            store(type, id, link, deliveryId, campaignId, image, text, button);
        }
    }

    /**
     * Unlike captureFromIntent, there is no presence check and no deep-link parsing of the link;
     * store writes whatever non-empty fields exist.
     */
    public static void storeFromJson(JSONObject data) {
        if (data == null) return;

        store(firstJson(data, "click_type", "type", "notif_type"),
                firstJson(data, "click_id", "id", "coin"),
                firstJson(data, "url", "link"),
                firstJson(data, "delivery_id"),
                firstJson(data, "campaign_id"),
                firstJson(data, "image"),
                firstJson(data, "text"),
                firstJson(data, "button"));
    }

    /**
     * Returns "" for null or blank input, and callers read "" as no destination. Known aliases map
     * to a canonical value. Anything else is returned trimmed and lower-cased, so "Markets"
     * becomes "markets", which open handles directly. Locale.US keeps case mapping the same
     * whatever the device locale.
     */
    public static String normalizeType(String requestedType) {
        if (requestedType == null) return "";

        String type = requestedType.trim().toLowerCase(Locale.US);
        if (type.isEmpty()) return "";

        if ("crypto".equals(type) || "coin".equals(type)) return TYPE_COIN;
        if ("futures".equals(type) || "league".equals(type)) return TYPE_LEAGUE;
        if ("pulse".equals(type) || "market_pulse".equals(type) || "marketpulse".equals(type)) return TYPE_PULSE;
        if ("daily-prediction".equals(type) || "daily_prediction".equals(type) || "dailyprediction".equals(type)
                || "dp".equals(type) || "dailypredict".equals(type)) return TYPE_DAILY_PREDICTION;
        if ("hourly-prediction".equals(type) || "hourly_prediction".equals(type) || "hourlyprediction".equals(type)
                || "hourlypredict".equals(type)) return TYPE_HOURLY_PREDICTION;
        if ("news".equals(type)) return TYPE_NEWS;
        // These values have their own case in open, so they are kept as they are rather than
        // folded into TYPE_NEWS.
        if ("vipnews".equals(type) || "clubnews".equals(type)) return type;

        if ("url".equals(type) || "link".equals(type) || "web".equals(type)) return TYPE_URL;
        if ("home".equals(type) || "main".equals(type)) return TYPE_HOME;
        if ("dialog".equals(type)) return TYPE_DIALOG;
        if ("membership".equals(type) || "gold".equals(type) || "vip".equals(type)) return TYPE_MEMBERSHIP;

        if ("overview".equals(type) || "gems".equals(type)) return type;
        if ("games".equals(type)) return type;

        return type;
    }

    /**
     * Must run after a notification has been stored. It is also safe to call with nothing pending,
     * because it returns before clearing anything.
     */
    public static void applyPending(Activity activity) {
        if (activity == null) return;

        PrefManager prefManager;
        try {
            // If the app singleton or its preferences aren't available, the method quietly does
            // nothing.
            prefManager = AppController.getInstance().getPrefManger();
        } catch (Throwable t) {
            return;
        }

        // The launching Intent is merged into preferences first, so a click that started this
        // Activity is handled in the same call.
        captureFromIntent(activity.getIntent());

        String type = normalizeType(prefManager.getNotifType());
        String id = safe(prefManager.getNotifId());
        String link = safe(prefManager.getNotifLink());
        String text = safe(prefManager.getNotifText());
        String button = safe(prefManager.getNotifButton());
        String image = safe(prefManager.getNotifImage());

        // The older boolean flags only fill in a missing type. League is checked before pulse, so
        // if both flags are set, league wins.
        if (prefManager.isGoToFuturesLeague() && type.isEmpty()) {
            type = TYPE_LEAGUE;
        }
        if (prefManager.isGoToMarketPulse() && type.isEmpty()) {
            type = TYPE_PULSE;
        }
        // This fallback takes the id from the saved coin value and replaces any separate
        // notification id.
        if (type.isEmpty() && !safe(prefManager.getGoToSingleCrypto()).isEmpty()) {
            type = TYPE_COIN;
            id = prefManager.getGoToSingleCrypto();
        }

        if (type.isEmpty()) return;

        String deliveryId = prefManager.getNotifDeliveryId();
        String campaignId = prefManager.getNotifCampaignId();

        // State is cleared before tracking and navigating. If either step throws, the same
        // destination won't fire again on the next call.
        clearPending(prefManager);

        // Analytics errors are swallowed so they can never block navigation.
        try {
            AnalyticsApi.trackNotificationOpen(deliveryId, campaignId, type, id, link);
        } catch (Throwable ignored) {
        }

        try {
            open(activity, type, id, link, text, button, image);
        } catch (Throwable t) {
            Log.w(TAG, "applyPending failed type=" + type, t);
        }
    }

    /**
     * type is non-empty here, and id, link, text, button and image have already gone through safe,
     * so the isEmpty checks can't hit null.
     */
    private static void open(Activity activity, String type, String id, String link,
                             String text, String button, String image) {
        switch (type) {
            case TYPE_COIN:
                // A coin or news notification without an id falls back to the home screen.
                if (!id.isEmpty()) HomeNavigator.open(activity, "coin", id, "");
                else HomeNavigator.open(activity, "home");
                break;

            case TYPE_NEWS:
                if (!id.isEmpty()) HomeNavigator.open(activity, "news", id, "");
                else HomeNavigator.open(activity, "home");
                break;

            case "vipnews":
            case "clubnews":
                // A vipnews or clubnews notification without an id does nothing.
                if (!id.isEmpty()) {
                    Intent intent = new Intent(activity, SignalNewsActivity.class);
                    intent.putExtra("id", id);
                    activity.startActivity(intent);
                }
                break;

            case TYPE_LEAGUE:
                // An id made only of digits, or no id at all, opens the general league tab. Any
                // other id, such as "BTC", opens the league tab for that coin.
                if (id != null && !id.isEmpty() && !id.matches("(?i)^\\d+$")) {
                    HomeNavigator.openLeagueTabForCoin(activity, id);
                } else {
                    HomeNavigator.open(activity, "league");
                }
                break;

            // These cases are reached only through the pass-through branch of normalizeType.
            case "prices":
            case "markets":
                HomeNavigator.open(activity, "prices");
                break;

            case TYPE_PULSE:
                HomeNavigator.open(activity, "marketPulse");
                break;

            case TYPE_HOURLY_PREDICTION:
                HomeNavigator.open(activity, "hourlyPredict");
                break;

            case TYPE_DAILY_PREDICTION:
                HomeNavigator.open(activity, "dailyPredict");
                break;

            case "portfolio":
                HomeNavigator.open(activity, "portfolio");
                break;

            case "watchlist":
                HomeNavigator.open(activity, "watchlist");
                break;

            case TYPE_MEMBERSHIP:
                // With no id, the membership screen gets "GOLD".
                HomeNavigator.open(activity, "membership", !id.isEmpty() ? id : "GOLD", "");
                break;

            case "overview":
                HomeNavigator.open(activity, "overview");
                break;

            case "gems":
                HomeNavigator.open(activity, "gems");
                break;

            case "games":
                HomeNavigator.open(activity, "games");
                break;

            case TYPE_HOME:
                HomeNavigator.open(activity, "home");
                break;

            case TYPE_DIALOG:
                try {
                    // Dialog errors are swallowed so a bad payload can't crash the Activity.
                    new MessageShow(activity, "2", "1", text, link, button, image).show();
                } catch (Throwable ignored) {
                }
                break;

            case TYPE_URL:
                String url = !link.isEmpty() ? link : id;
                if (!url.isEmpty()) {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "https://" + url;
                    }
                    CustomTabs.openTab(activity, url);
                }
                break;

            // Unknown types open the link if one exists, with the same scheme rule; otherwise
            // nothing happens.
            default:
                if (!link.isEmpty()) {
                    String url2 = link;
                    if (!url2.startsWith("http://") && !url2.startsWith("https://")) {
                        url2 = "https://" + url2;
                    }
                    CustomTabs.openTab(activity, url2);
                }
                break;
        }
    }

    private static void store(String requestedType, String id, String link, String deliveryId,
                              String campaignId, String image, String text, String button) {
        PrefManager prefManager;
        try {
            prefManager = AppController.getInstance().getPrefManger();
        } catch (Throwable t) {
            return;
        }

        // Only non-empty values are written. Fields missing from a later capture keep their
        // earlier values until clearPending resets them.
        String type = normalizeType(requestedType);
        if (!type.isEmpty()) prefManager.setNotifType(type);
        if (id != null && !id.isEmpty()) prefManager.setNotifId(id);
        if (link != null && !link.isEmpty()) prefManager.setNotifLink(link);
        if (deliveryId != null && !deliveryId.isEmpty()) prefManager.setNotifDeliveryId(deliveryId);
        if (campaignId != null && !campaignId.isEmpty()) prefManager.setNotifCampaignId(campaignId);
        if (image != null && !image.isEmpty()) prefManager.setNotifImage(image);
        if (text != null && !text.isEmpty()) prefManager.setNotifText(text);
        if (button != null && !button.isEmpty()) prefManager.setNotifButton(button);

        // The older boolean flags are set alongside the type so that applyPending's fallbacks also
        // see them.
        if (TYPE_LEAGUE.equals(type)) prefManager.setGoToFuturesLeague(true);
        if (TYPE_PULSE.equals(type)) prefManager.setGoToMarketPulse(true);
        if (TYPE_COIN.equals(type) && id != null && !id.isEmpty()) prefManager.setGoToSingleCrypto(id);
    }

    /**
     * Resets every field that store can write, including the three flags, so nothing stays
     * pending.
     */
    private static void clearPending(PrefManager prefManager) {
        prefManager.setNotifType("");
        prefManager.setNotifId("");
        prefManager.setNotifLink("");
        prefManager.setNotifImage("");
        prefManager.setNotifButton("");
        prefManager.setNotifText("");
        prefManager.setNotifDeliveryId("");
        prefManager.setNotifCampaignId("");
        prefManager.setGoToFuturesLeague(false);
        prefManager.setGoToMarketPulse(false);
        prefManager.setGoToSingleCrypto("");
    }

    /**
     * Any extra type is turned into text with String.valueOf, so an Integer 42 becomes "42". The
     * literal text "null" counts as absent.
     */
    private static String firstExtra(Bundle extras, String... keys) {
        for (String key : keys) {
            if (key == null || !extras.containsKey(key)) continue;
            Object value = extras.get(key);
            if (value == null) continue;
            String text = String.valueOf(value).trim();
            if (!text.isEmpty() && !"null".equals(text)) return text;
        }
        return null;
    }

    /**
     * optString with a "" default returns "" for missing keys. Text equal to "null" is also
     * skipped.
     */
    private static String firstJson(JSONObject data, String... keys) {
        for (String key : keys) {
            if (key == null || !data.has(key)) continue;
            String value = data.optString(key, "").trim();
            if (!value.isEmpty() && !"null".equals(value)) return value;
        }
        return null;
    }

    /**
     * Turns null into "" and trims whitespace, so callers can compare without null checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
