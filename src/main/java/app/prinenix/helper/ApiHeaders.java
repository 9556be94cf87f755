package app.prinenix.helper;

import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the credentials and headers to use on outgoing backend requests:
 * a logged-in user token from PrefManager when present, else the stored token.
 */
public final class ApiHeaders {

    /** The app's versionCode, cached after the first successful read. */
    private static volatile String cachedVersionCode;

    private ApiHeaders() {}

    /** The bearer token to send: logged-in user token > stored token > "". */
    public static String bearerToken() {
        PrefManager p = AppController.getInstance().getPrefManger();
        // The user token wins only when logged in and non-empty. Otherwise the stored token is
        // used, even while logged in.
        if (p.getLogin()) {
            String userToken = p.getUserToken();
            if (userToken != null && userToken.length() > 0) {
                return userToken;
            }
        }
        String storedToken = p.getToken();
        // Never returns null. With no token at all, auth() sends "Bearer " with nothing after it.
        return storedToken != null ? storedToken : "";
    }

    /** The running app's versionCode as a string (cached), or null if unreadable. */
    public static String versionCode() {
        String cached = cachedVersionCode;
        if (cached != null) {
            return cached;
        }
        try {
            AppController ac = AppController.getInstance();
            int code = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0).versionCode;
            cachedVersionCode = String.valueOf(code);
            return cachedVersionCode;
        } catch (Exception e) {
            return null;
        }
    }

    /** The standard auth headers, with the version-code header included when known. */
    public static Map<String, String> auth() {
        Map<String, String> headers = new HashMap<>();
        // This header is always present, even with an empty token.
        headers.put("Authorization", "Bearer " + bearerToken());
        headers.put("local", AppController.getInstance().getPrefManger().getAppLang());
        headers.put("Content-Type", "application/json");
        String versionCode = versionCode();
        if (versionCode != null) {
            headers.put("version-code", versionCode);
        }
        return headers;
    }

    /** Appends the versionCode query param to the given url. */
    public static String withVersion(String url) {
        if (url == null) {
            return null;
        }
        String versionCode = versionCode();
        if (versionCode == null) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "versionCode=" + versionCode;
    }
}
