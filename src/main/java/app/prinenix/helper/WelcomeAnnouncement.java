/*
 * Stores a server-sent welcome message in PrefManager, decides whether it should still be shown,
 * and turns its action into in-app navigation. applyFromJson copies each field and sets the show
 * flag. shouldShow compares that flag and the stored id against the last seen id. markSeen records
 * the current id so the same message is not offered again. The accessors read the stored fields
 * back with defaults, and openDestination maps the normalized action to a HomeNavigator target.
 */
package app.prinenix.helper;

import android.app.Activity;

import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import java.util.Locale;

import org.json.JSONObject;

public final class WelcomeAnnouncement {

    private WelcomeAnnouncement() {
    }

    /**
     * Does nothing when root lacks "welcomeMessageId", so responses without that key leave the
     * stored message untouched. Any other key that is absent is stored as an empty string,
     * replacing the older value.
     */
    public static void applyFromJson(JSONObject root) {
        if (root == null || !root.has("welcomeMessageId")) {
            return;
        }
        PrefManager pref;
        // If the app instance or its preferences can't be reached, the call quietly does nothing;
        // shouldShow and markSeen use the same guard.
        try {
            pref = AppController.getInstance().getPrefManger();
        } catch (Throwable ignored) {
            return;
        }
        String welcomeId = root.optString("welcomeMessageId", "");
        pref.setWelcomeMessageId(welcomeId);
        pref.setWelcomeMessageTitle(root.optString("welcomeMessageTitle", ""));
        pref.setWelcomeMessageTag(root.optString("welcomeMessageTag", ""));
        pref.setWelcomeMessageText(root.optString("welcomeMessageText", ""));
        pref.setWelcomeMessageType(root.optString("welcomeMessageType", ""));
        pref.setWelcomeMessageAction(root.optString("welcomeMessageAction", ""));
        pref.setWelcomeMessageLink(root.optString("welcomeMessageLink", ""));
        pref.setWelcomeMessageImage(root.optString("welcomeMessageImage", ""));
        pref.setWelcomeMessageButtonText(root.optString("welcomeMessageButtonText", ""));
        pref.setWelcomeMessageCloseText(root.optString("welcomeMessageCloseText", ""));
        String seen = pref.getSeenWelcomeMessageId();
        // The flag is set only for a non-empty id that has not been seen. With seen "41", id "42"
        // sets "show"; applying "42" again after markSeen clears it.
        if (welcomeId.length() == 0 || welcomeId.equals(seen)) {
            pref.setShowWelcomeMessage("");
        } else {
            pref.setShowWelcomeMessage("show");
        }
    }

    /**
     * Returns false unless the preferences are reachable, the trimmed id is non-empty, and it
     * differs from the seen id. Only when all of these hold does the stored "show" flag decide the
     * result.
     */
    public static boolean shouldShow() {
        PrefManager pref;
        try {
            pref = AppController.getInstance().getPrefManger();
        } catch (Throwable ignored) {
            return false;
        }
        String id = safe(pref.getWelcomeMessageId());
        if (id.isEmpty()) {
            return false;
        }
        if (id.equals(safe(pref.getSeenWelcomeMessageId()))) {
            return false;
        }
        return "show".equals(pref.getShowWelcomeMessage());
    }

    public static void markSeen() {
        PrefManager pref;
        try {
            pref = AppController.getInstance().getPrefManger();
        } catch (Throwable ignored) {
            return;
        }
        // Recording the current id as seen makes shouldShow false for that id. It also makes
        // applyFromJson clear the flag for that id from then on, until a different id arrives.
        pref.setSeenWelcomeMessageId(safe(pref.getWelcomeMessageId()));
        pref.setShowWelcomeMessage("");
    }

    /**
     * This and the next three accessors return the stored values as they are, without the trimming
     * and null handling that safe applies elsewhere.
     */
    public static String title() {
        return pref().getWelcomeMessageTitle();
    }

    public static String body() {
        return pref().getWelcomeMessageText();
    }

    public static String image() {
        return pref().getWelcomeMessageImage();
    }

    public static String tag() {
        return pref().getWelcomeMessageTag();
    }

    /**
     * An empty stored label falls back to the default from Lang.t; closeText does the same through
     * HomeNavigator.isFa.
     */
    public static String buttonText() {
        String t = safe(pref().getWelcomeMessageButtonText());
        if (t.isEmpty()) {
            return Lang.t("باشه", "OK");
        }
        return t;
    }

    public static String closeText() {
        String t = safe(pref().getWelcomeMessageCloseText());
        if (!t.isEmpty()) {
            return t;
        }
        return HomeNavigator.isFa() ? "بستن" : "Close";
    }

    /**
     * A named action takes priority. The legacy type is consulted only when the action normalizes
     * to empty; for example, action "" with type "4" yields "coin".
     */
    public static String action() {
        String action = normalizeNamed(pref().getWelcomeMessageAction());
        if (!action.isEmpty()) {
            return action;
        }
        return fromLegacyType(pref().getWelcomeMessageType());
    }

    public static String extra() {
        return safe(pref().getWelcomeMessageLink());
    }

    /**
     * "dismiss" means the message only closes, so it counts as having no destination.
     */
    public static boolean hasDestination() {
        String action = action();
        return action.length() > 0 && !"dismiss".equals(action);
    }

    public static void openDestination(Activity activity) {
        if (activity == null || !hasDestination()) {
            return;
        }
        String action = action();
        String extra = extra();
        // Each action opens a fixed HomeNavigator target. coin, news and url/link also pass the
        // stored link value as the extra.
        switch (action) {
            case "home":
                HomeNavigator.open(activity, "home");
                return;
            case "overview":
                HomeNavigator.open(activity, "overview");
                return;
            case "coin":
                HomeNavigator.open(activity, "coin", extra, "");
                return;
            case "portfolio":
                HomeNavigator.open(activity, "portfolio");
                return;
            case "pulse":
            case "marketpulse":
                HomeNavigator.open(activity, "marketPulse");
                return;
            case "gems":
                HomeNavigator.open(activity, "gems");
                return;
            case "league":
                HomeNavigator.open(activity, "league");
                return;
            case "earn":
                HomeNavigator.open(activity, "dailyReward");
                return;
            case "news":
                HomeNavigator.open(activity, "news", extra, "");
                return;
            case "withdraw":
                HomeNavigator.open(activity, "withdraw");
                return;
            case "games":
                HomeNavigator.open(activity, "games");
                return;
            case "ranking":
                HomeNavigator.open(activity, "ranking");
                return;
            case "profile":
                HomeNavigator.open(activity, "profile");
                return;
            case "avatar":
                HomeNavigator.open(activity, "avatar");
                return;
            case "vip":
                HomeNavigator.open(activity, "vip");
                return;
            case "url":
            case "link":
                HomeNavigator.open(activity, "link", extra, "");
                return;
            default:
                if (!extra.isEmpty() && (extra.startsWith("http://") || extra.startsWith("https://"))) {
                    HomeNavigator.open(activity, "link", extra, "");
                }
        }
    }

    /**
     * Maps a stored type to an action name. Empty gives "dismiss", the numeric codes 1 to 12 map
     * through the table below, and anything else goes through normalizeNamed, so "Web" becomes
     * "url".
     */
    static String fromLegacyType(String type) {
        String t = safe(type);
        if (t.isEmpty()) {
            return "dismiss";
        }
        switch (t) {
            case "1":
                return "url";
            case "2":
                return "dismiss";
            case "3":
                return "news";
            case "4":
                return "coin";
            case "5":
                return "ranking";
            case "6":
                return "gems";
            case "7":
                return "games";
            case "8":
                return "avatar";
            case "9":
            case "12":
                return "league";
            case "10":
                return "vip";
            case "11":
                return "url";
            default:
                return normalizeNamed(t);
        }
    }

    /**
     * Trims and lower-cases with Locale.US, so the result does not depend on the device locale,
     * then folds synonyms; for example, "Market_Pulse" becomes "pulse" and "none" becomes
     * "dismiss". Null or blank input gives "".
     */
    static String normalizeNamed(String value) {
        if (value == null) {
            return "";
        }
        String t = value.trim().toLowerCase(Locale.US);
        if (t.isEmpty()) {
            return "";
        }
        if ("link".equals(t) || "web".equals(t)) {
            return "url";
        }
        if ("crypto".equals(t)) {
            return "coin";
        }
        if ("futures".equals(t)) {
            return "league";
        }
        if ("market_pulse".equals(t) || "marketpulse".equals(t)) {
            return "pulse";
        }
        if ("info".equals(t) || "none".equals(t)) {
            return "dismiss";
        }
        return t;
    }

    private static PrefManager pref() {
        return AppController.getInstance().getPrefManger();
    }

    /**
     * Null becomes "" and other text is trimmed, so callers can use isEmpty and equals directly.
     */
    private static String safe(String value) {
        return value == null ? "" : value.trim();
    }
}
