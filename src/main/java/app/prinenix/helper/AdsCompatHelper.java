package app.prinenix.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import app.prinenix.app.AppController;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Resolves which ad network should actually run from the server-provided value,
 * falling back to Unity Ads for unknown, retired or disabled networks.
 */
public final class AdsCompatHelper {

    /**
     * This is the canonical spelling, while the lowercase form "unityad" is what matching uses.
     */
    public static final String FALLBACK = "unityAd";

    private static final Set<String> DEAD_NETWORKS = new HashSet<>(Arrays.asList(
            "adcolony", "vungle", "applovin", "mopub", "tapjoy", "startapp",
            "adivery", "ironsource", "mintegral", "admost", "appodeal"));

    private static final Set<String> LIVE_NETWORKS = new HashSet<>(Arrays.asList(
            "admob", "unityad", "chartboost", "chartboostt", "tapsell"));

    private AdsCompatHelper() { }

    /**
     * Returns the network to run for the server value: a live network that is allowed
     * by the server list (and, for Tapsell, by the stored preference); otherwise unityAd.
     */
    public static String resolveAdsSource(String networkFromServer) {
        if (networkFromServer == null || networkFromServer.trim().isEmpty()) {
            return FALLBACK;
        }
        // Locale.US keeps lowercasing independent of the device locale, so that, for example, a
        // Turkish locale does not alter the letter i.
        String net = networkFromServer.trim().toLowerCase(Locale.US);

        // Listed networks fall back even if the server list names them.
        if (DEAD_NETWORKS.contains(net)) {
            return FALLBACK;
        }
        // Anything not on the live list falls back as well.
        if (!LIVE_NETWORKS.contains(net)) {
            return FALLBACK;
        }

        // Tapsell also needs the stored preference to allow it.
        if ("tapsell".equals(net) && !isTapsellAllowed()) {
            return FALLBACK;
        }

        if (!isEnabledByServer(net)) {
            return FALLBACK;
        }

        // Aliases collapse here: "chartboostt" becomes "chartboost" and "unityad" becomes
        // "unityAd".
        return canonicalName(net);
    }

    private static String canonicalName(String net) {
        if ("unityad".equals(net)) return "unityAd";
        if ("chartboostt".equals(net)) return "chartboost";
        if ("tapsell".equals(net)) return "tapsell";
        if ("admob".equals(net)) return "admob";
        if ("chartboost".equals(net)) return "chartboost";
        return FALLBACK;
    }

    /** Checks the stored comma-separated server list; an empty or unreadable list allows everything. */
    private static boolean isEnabledByServer(String net) {
        String list;
        try {
            list = AppController.getInstance().getPrefManger().getAdsEnabledNetworks();
        } catch (Throwable t) {
            // Any failure while reading the list allows the network.
            return true;
        }
        if (list == null || list.trim().isEmpty()) {
            return true;
        }
        // Entries are trimmed and lowercased before comparing, e.g. " AdMob ,tapsell" allows both
        // admob and tapsell.
        for (String part : list.split(",")) {
            if (part.trim().toLowerCase(Locale.US).equals(net)) {
                return true;
            }
        }
        return false;
    }

    /** Tapsell runs only when the server list and the stored preference both allow it. */
    private static boolean isTapsellAllowed() {
        if (!isEnabledByServer("tapsell")) {
            return false;
        }
        try {
            return AppController.getInstance().getPrefManger().isTapsellEnabled();
        } catch (Throwable t) {
            // A failure while reading the Tapsell preference counts as enabled.
            return true;
        }
    }

    /** Whether AdMob is allowed by the server list. */
    public static boolean isAdMobEnabled() {
        return isEnabledByServer("admob");
    }

    /**
     * Adaptive banner size for the current device/orientation (AdMob anchored adaptive banner).
     */
    public static AdSize getAdaptiveBannerAdSize(Context ctx, View container) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Guards against dividing by a zero density.
        float density = dm.density > 0 ? dm.density : 1f;
        // The container width is used only once it has been laid out (width above zero); otherwise
        // the screen width is used. Example: 1080 px at density 2.625 gives 411 dp.
        int widthPx = container != null && container.getWidth() > 0 ? container.getWidth() : dm.widthPixels;
        int adWidthDp = (int) (widthPx / density);
        // If the width still comes out at zero dp, the screen width is tried again.
        if (adWidthDp <= 0) {
            adWidthDp = (int) (dm.widthPixels / density);
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidthDp);
    }

    public static AdSize getAdaptiveBannerAdSize(Context ctx) {
        return getAdaptiveBannerAdSize(ctx, null);
    }
}
