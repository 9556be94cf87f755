/*
 * Copies ad settings from a backend JSON object into the app's PrefManager, one setter per field,
 * grouped by ad network. apply looks up the PrefManager once. It then calls setString, setInt or
 * setCsv for each field, passing a setter reference and one or more candidate keys. Each helper
 * tries its keys in order and stops at the first one that yields a usable value. A key that is
 * absent, JSON null, blank or unparseable leaves the stored value untouched, so a partial config
 * only overwrites the fields it actually carries.
 */
package app.prinenix.helper;

import android.text.TextUtils;
import android.util.Log;

import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies the ad config returned by the backend onto the local ad settings
 * (publisher IDs, source routing, placement toggles).
 *
 * Aliases are accepted where key names differ; the first usable key wins.
 */
public final class AdsConfig {

    private static final String TAG = "AdsConfig";

    private AdsConfig() {}

    /**
     * Returns quietly on a null config or when the PrefManager cannot be obtained; a Throwable
     * from that lookup is logged, not rethrown. Each later call is independent, so one bad field
     * does not stop the fields after it.
     */
    public static void apply(JSONObject config) {
        if (config == null) return;
        PrefManager p;
        try {
            p = AppController.getInstance().getPrefManger();
        } catch (Throwable t) {
            Log.w(TAG, "no pref manager", t);
            return;
        }
        if (p == null) return;

        // ── master flags ──
        setString(config, p::setShowAdsense, "showNewAdsense", "showAdsense");
        setString(config, p::setShowFullPageAdsense, "showFullPageAdsense");
        setString(config, p::setShowAppOpenAdd, "showAppOpenAdd");
        setString(config, p::setShowFullPageCounter, "showFullPageCounter");
        setString(config, p::setAppOpenCounter, "appOpenCounter");
        // Numeric fields go through setInt, which truncates fractional values, so a config value
        // of 2.9 is stored as 2.
        setInt(config, p::setTimeBetweenVideos, "timeBetweenVideos");
        setInt(config, p::setTimeBetweenSpinerVideos, "timeBetweenSpinerVideos");
        setInt(config, p::setHaveAdInsideNewsSmall, "haveInsideNewsAdSmall");

        // ── source routing ──
        setString(config, p::setAdsSource, "adsSource");
        setString(config, p::setDetailAdsSource, "detailAdsSource");
        // The enabled-network list may arrive as a JSON array or as a comma-separated string under
        // either key; both forms are normalised to one comma-joined string.
        setCsv(config, p::setAdsEnabledNetworks, "adsEnabledNetworks", "enabledAdNetworks");
        // Three aliases are tried in order, so a usable "tapsellEnabled" wins even when
        // "showTapsell" or "enableTapsell" is also present.
        setString(config, p::setTapsellEnabled, "tapsellEnabled", "showTapsell", "enableTapsell");

        // ── adsense ──
        setString(config, p::setAdsenseMainAccount, "adsenseMainAccount");
        setString(config, p::setAdsenseMainUnit, "adsenseUnit");
        setString(config, p::setAdsenseNativeUnit, "adsenseNativeUnit");
        setString(config, p::setAdsenseUnitFullPage, "adsenseUnitFullPage");
        setString(config, p::setAdsenseVideoUnitFullPage, "adsenseVideoUnitFullPage");
        // The longer key is preferred; "adsenseVideoGem" is read only when the first key is
        // missing or blank.
        setString(config, p::setAdsenseVideoGem, "adsenseVideoGemFullPage", "adsenseVideoGem");
        setString(config, p::setAdsenseAppOpen, "adsenseAppOpen");

        // ── unity ──
        setString(config, p::setUnityID, "appUnit_unity");
        setString(config, p::setUnityBanner, "bannerUnit_unity");
        setString(config, p::setUnityFullpage, "fullPageUnit_unity");
        setString(config, p::setUnityRewardCoin, "rewardVideoUnit_unityCoin");
        setString(config, p::setUnityRewardGem, "rewardVideoUnit_unityGem");
        setString(config, p::setUnityRewardSpinner, "rewardVideoUnit_spinner");

        // ── chartboost ──
        setString(config, p::setChartboostAppId, "chartboostAppId");
        setString(config, p::setChartboostAppSign, "chartboostAppSign");

        // ── tapsell ──
        setString(config, p::setTapsellMainAccount, "tapsellMainAccount");
        setString(config, p::setTapsellUnitFullPageVideo, "tapsellUnitFullPageVideo");
        setString(config, p::setTapsellRewardedVideo, "tapsellRewardVideo");
        setString(config, p::setTapsellUnitFullPageBanner, "tapsellUnitFullPageBanner");
        setString(config, p::setTapsellUnitMainBanner, "tapsellUnitMainBanner");
        setString(config, p::setTapsellUnitNativeBanner, "tapsellUnitNativeBanner");

        // ── mopub ──
        setString(config, p::setMopubRewardVideo, "rewardVideoMopub");
        setString(config, p::setMopubFullpage, "fullpageMopub");
        setString(config, p::setMopubBanner, "BannerMopub");
        setString(config, p::setMopubMediumBanner, "mediumBannerMopub");

        // ── vungle ──
        setString(config, p::setVungleAppId, "vungleAppId");
        setString(config, p::setVungleBanner, "vungleBanner");
        setString(config, p::setVungleMediumBanner, "vungleMediumBanner");
        setString(config, p::setVungleFullpage, "vungleFullpage");
        setString(config, p::setVungleRewardVideo, "vungleRewardVideo");

        // ── adcolony ──
        setString(config, p::setAdcolonyAppId, "appUnit_adcolony");
        setString(config, p::setAdcolonyRewardVideo, "rewardVideoUnit_adcolony");
        setString(config, p::setAdcolonyFullpage, "fullPageUnit_adcolony");
        setString(config, p::setAdcolonyBanner, "bannerUnit_adcolony");

        // ── tapjoy ──
        setString(config, p::setTapjoyAppId, "tapjoyAppId");
        setString(config, p::setTapjoyFullpage, "tapjoyFullpage");
        setString(config, p::setTapjoyVideo, "tapjoyVideo");
    }

    // ── helpers (tolerant of missing/null/garbled values) ────────────

    private interface StrSetter { void set(String v); }

    private interface IntSetter { void set(int v); }

    /**
     * optString turns non-string JSON values into their text form, so a boolean true is stored as
     * "true". The value is stored untrimmed. Errors are caught per key, so the next alias is still
     * tried after a failure.
     */
    private static void setString(JSONObject o, StrSetter setter, String... keys) {
        for (String k : keys) {
            try {
                // JSON null is skipped explicitly here, before optString is reached.
                if (!o.has(k) || o.isNull(k)) continue;
                String v = o.optString(k, null);
                // A blank value such as "  " counts as missing and falls through to the next
                // alias; if no alias remains, nothing is written.
                if (v == null || v.trim().isEmpty()) continue;
                setter.set(v);
                return;
            } catch (Throwable t) {
                Log.w(TAG, "bad value for " + k, t);
            }
        }
    }

    /**
     * The value is read as text and parsed as a double, so "3", "3.0" and 3.7 all store 3. The
     * cast truncates toward zero, so "-1.5" gives -1. Text that does not parse throws
     * NumberFormatException, which is logged before the next key is tried.
     */
    private static void setInt(JSONObject o, IntSetter setter, String... keys) {
        for (String k : keys) {
            try {
                if (!o.has(k) || o.isNull(k)) continue;
                String v = o.optString(k, null);
                if (v == null || v.trim().isEmpty()) continue;
                setter.set((int) Double.parseDouble(v.trim()));
                return;
            } catch (Throwable t) {
                Log.w(TAG, "bad number for " + k, t);
            }
        }
    }

    /**
     * Trimmed, non-empty items are joined with commas. An array ["a", " ", "b "] becomes "a,b",
     * and a string "a, ,b" also becomes "a,b".
     */
    private static void setCsv(JSONObject o, StrSetter setter, String... keys) {
        for (String k : keys) {
            try {
                if (!o.has(k) || o.isNull(k)) continue;
                // optJSONArray gives null when the value is not an array, which routes it to the
                // string-splitting branch.
                JSONArray arr = o.optJSONArray(k);
                List<String> items = new ArrayList<>();
                if (arr != null) {
                    for (int i = 0; i < arr.length(); i++) {
                        String s = arr.optString(i, null);
                        if (s != null && !s.trim().isEmpty()) items.add(s.trim());
                    }
                } else {
                    String single = o.optString(k, null);
                    if (single == null || single.trim().isEmpty()) continue;
                    for (String part : single.split(",")) {
                        if (!part.trim().isEmpty()) items.add(part.trim());
                    }
                }
                // A list with no usable items counts as missing, so the next alias gets a chance
                // instead of storing an empty string.
                if (items.isEmpty()) continue;
                setter.set(TextUtils.join(",", items));
                return;
            } catch (Throwable t) {
                Log.w(TAG, "bad list for " + k, t);
            }
        }
    }
}
