/*
 * Stores the update and what's-new settings sent by the server in PrefManager. From them and the
 * installed package's versionCode, it decides whether to show a force update, an optional update
 * or a what's-new sheet. applyFromJson writes only the keys present in the payload and then seeds
 * a what's-new baseline. isBehind compares the stored server code with the installed one, and two
 * "1" flags split the force case from the optional one. What's new appears only once the installed
 * versionCode has risen past the recorded baseline, and markWhatsNewSeen moves the baseline up. It
 * also opens the configured store and renders server text as HTML.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;

import org.json.JSONObject;

/**
 * Update / changelog helper backed by {@link PrefManager} and {@link ServerUrls#Market}.
 *
 * <p>The debug preview helpers ({@code debugArm*}, {@code debugPreview*},
 * {@code debugClearUpdateState}) are no-ops.</p>
 */
public final class AppUpdate {

    private AppUpdate() {
    }

    // ------------------------------------------------------------------
    // Apply server payload into PrefManager
    // ------------------------------------------------------------------

    /**
     * Persists the update fields of {@code message} into {@link PrefManager}.
     */
    public static void applyFromJson(JSONObject message) {
        if (message == null) {
            return;
        }
        final PrefManager pref;
        try {
            // If the application instance or its PrefManager cannot be reached, the whole payload
            // is ignored.
            pref = AppController.getInstance().getPrefManger();
        } catch (Throwable t) {
            return;
        }
        // Each has() check means a key missing from the payload leaves its earlier stored value
        // unchanged.
        if (message.has("appVersion")) {
            pref.setVersion(message.optString("appVersion", ""));
        }
        if (message.has("appVersionCode")) {
            pref.setAppVersionCode(message.optString("appVersionCode", ""));
        }
        if (message.has("updateRequire")) {
            // The updateRequire key is stored through setReqVersion, which isForceFlag reads.
            pref.setReqVersion(message.optString("updateRequire", "0"));
        }
        if (message.has("forceUpdateRequier")) {
            // The forceUpdateRequier key is stored through setUpdateRequire, which isPromptEnabled
            // reads.
            pref.setUpdateRequire(message.optString("forceUpdateRequier", "0"));
        }
        if (message.has("updateTitle")) {
            pref.setUpdateTitle(message.optString("updateTitle", ""));
        }
        if (message.has("updateText")) {
            pref.setUpdateText(message.optString("updateText", ""));
        }
        if (message.has("whatsNewTitle")) {
            pref.setWhatsNewTitle(message.optString("whatsNewTitle", ""));
        }
        if (message.has("whatsNewText")) {
            pref.setWhatsNewText(message.optString("whatsNewText", ""));
        }
        if (message.has("whatsNewVersion")) {
            pref.setWhatsNewVersion(message.optString("whatsNewVersion", ""));
        }
        // Seeding after every payload means the first installed build seen gets recorded as the
        // baseline.
        seedWhatsNewBaselineIfNeeded();
    }

    /**
     * Records the installed build as the what's-new baseline when no baseline
     * has been stored yet.
     */
    public static void seedWhatsNewBaselineIfNeeded() {
        // The baseline is written only when none is stored yet. Example: the first run on code 12
        // stores 12, so later runs on 12 keep it. Errors are swallowed.
        try {
            final int installed = installedVersionCode();
            if (installed <= 0) {
                return;
            }
            final PrefManager pref = pref();
            if (pref.getLastSeenWhatsNewVersionCode() > 0) {
                return;
            }
            pref.setLastSeenWhatsNewVersionCode(installed);
        } catch (Throwable ignored) {
        }
    }

    /**
     * @return {@code true} only when the server version code
     * is strictly greater than the installed {@code versionCode}.
     */
    public static boolean isBehind() {
        final PrefManager pref = pref();
        final int serverCode = parseCode(pref.getAppVersionCode());
        final int installed = installedVersionCode();
        // Example: server "15" with installed 14 gives true. A server "abc" parses to 0, and a
        // failed package lookup gives installed 0; both give false.
        return serverCode > 0 && installed > 0 && installed < serverCode;
    }

    /** Force update: behind, prompt enabled and force flag set. */
    public static boolean shouldShowForce() {
        return isBehind() && isPromptEnabled() && isForceFlag();
    }

    /** Optional update: behind, prompt enabled and force flag not set. */
    public static boolean shouldShowOptional() {
        return isBehind() && isPromptEnabled() && !isForceFlag();
    }

    /**
     * What's new applies only to the build the user runs today (manifest
     * {@code versionCode}).
     * <p>Rules (all required):
     * <ol>
     *   <li>Not behind the required server build ({@link #isBehind()}).</li>
     *   <li>Server copy exists for this flow.</li>
     *   <li>A baseline build was recorded before.</li>
     *   <li>Installed {@code versionCode} is now ahead of the last seen baseline.</li>
     * </ol>
     */
    public static boolean shouldShowWhatsNew() {
        if (isBehind()) {
            // Optional / force update owns the surface until caught up.
            return false;
        }
        // The stored text is trimmed first, so text made only of whitespace counts as absent.
        if (safe(pref().getWhatsNewText()).isEmpty()) {
            return false;
        }
        final int installed = installedVersionCode();
        if (installed <= 0) {
            return false;
        }
        final int lastSeen = pref().getLastSeenWhatsNewVersionCode();
        if (lastSeen <= 0) {
            return false;
        }
        // Example: baseline 12 with installed 13 gives true. After markWhatsNewSeen stores 13, it
        // gives false until the next version bump.
        return lastSeen < installed;
    }

    /** Marks the installed build's changelog as seen. */
    public static void markWhatsNewSeen() {
        final int installed = installedVersionCode();
        if (installed > 0) {
            pref().setLastSeenWhatsNewVersionCode(installed);
        }
    }

    public static String updateTitle() {
        return safe(pref().getUpdateTitle());
    }

    public static String updateText() {
        return safe(pref().getUpdateText());
    }

    public static String whatsNewTitle() {
        return safe(pref().getWhatsNewTitle());
    }

    public static String whatsNewText() {
        return safe(pref().getWhatsNewText());
    }

    public static String latestVersionName() {
        final String name = safe(pref().getVersion());
        // An empty stored name, or the literal value "fname", falls back to the stored
        // whatsNewVersion.
        if (!name.isEmpty() && !"fname".equals(name)) {
            return name;
        }
        return safe(pref().getWhatsNewVersion());
    }

    /**
     * Open the install market:
     * <ul>
     *   <li>Default: Google Play</li>
     *   <li>Bazaar ({@link ServerUrls#Market} = "bazar" / "bazaar"): Cafe Bazaar</li>
     *   <li>Myket: Myket</li>
     * </ul>
     */
    public static void openStore(Activity activity) {
        if (activity == null) {
            return;
        }
        // A null Market is treated as empty, which leads to the Play market intent.
        final String market = ServerUrls.Market == null ? "" : ServerUrls.Market;
        try {
            if ("myket".equals(market)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("myket://details?id=app.prinenix")));
                return;
            }
            if ("bazar".equals(market) || "bazaar".equals(market)) {
                final Intent bazar = new Intent(Intent.ACTION_VIEW);
                bazar.setData(Uri.parse("bazaar://details?id=app.prinenix"));
                // Pinning the package limits the intent to the Bazaar app. If that app is missing,
                // startActivity throws ActivityNotFoundException and the toast is shown.
                bazar.setPackage("com.farsitel.bazaar");
                activity.startActivity(bazar);
                return;
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=app.prinenix")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.notfoundmarket, Toast.LENGTH_LONG).show();
        }
    }

    /** Newlines in server text become {@code <br/>}. */
    public static Spanned html(String text) {
        // Example: "a\nb" becomes "a<br/>b" before parsing.
        final String body = safe(text).replace("\n", "<br/>");
        // API 24 and above use the flags overload. Older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY);
        }
        @SuppressWarnings("deprecation")
        final Spanned legacy = Html.fromHtml(body);
        return legacy;
    }

    // ------------------------------------------------------------------
    // Internals
    // ------------------------------------------------------------------

    public static int installedVersionCode() {
        final PackageInfo pi = packageInfo();
        // Returns 0 when the package lookup failed. Every caller treats a value of 0 or less as
        // unknown.
        return pi == null ? 0 : pi.versionCode;
    }

    public static String installedVersionName() {
        final PackageInfo pi = packageInfo();
        return pi == null || pi.versionName == null ? "" : pi.versionName;
    }

    /**
     * Writes the state that makes isPromptEnabled and isBehind true, with ReqVersion choosing
     * force or optional. Example: installed 14 stores server code "15", and installed 0 stores
     * "1".
     */
    private static void armBehindPrompt(boolean forceRequire) {
        ensureSampleUpdateCopy();
        final PrefManager pref = pref();
        final int installed = installedVersionCode();
        pref.setUpdateRequire("1");
        pref.setReqVersion(forceRequire ? "1" : "0");
        pref.setAppVersionCode(String.valueOf(Math.max(installed + 1, 1)));
        final String installedName = installedVersionName();
        pref.setVersion(installedName.isEmpty() ? "99.0-test" : installedName + "-next");
    }

    /**
     * Sets both flags to "0" and makes the server code equal the installed code. Example: 14 < 14
     * is false, so isBehind turns false.
     */
    private static void clearBehindPrompt() {
        final PrefManager pref = pref();
        pref.setUpdateRequire("0");
        pref.setReqVersion("0");
        final int installed = installedVersionCode();
        if (installed > 0) {
            pref.setAppVersionCode(String.valueOf(installed));
        }
        final String installedName = installedVersionName();
        if (!installedName.isEmpty()) {
            pref.setVersion(installedName);
        }
    }

    /**
     * Fills in only titles and texts that are empty, so copy supplied by the server is never
     * overwritten.
     */
    private static void ensureSampleUpdateCopy() {
        final PrefManager pref = pref();
        if (safe(pref.getUpdateTitle()).isEmpty()) {
            pref.setUpdateTitle(Lang.t(
                    "نسخه جدید کوینگرام آماده است",
                    "A new Prinenix version is ready"));
        }
        if (safe(pref.getUpdateText()).isEmpty()) {
            pref.setUpdateText(Lang.t(
                    "برای استفاده از امکانات و بهبودهای جدید، برنامه را به‌روز کنید.",
                    "Update the app to get the latest features and improvements."));
        }
    }

    private static void ensureSampleWhatsNewCopy() {
        final PrefManager pref = pref();
        if (safe(pref.getWhatsNewTitle()).isEmpty()) {
            pref.setWhatsNewTitle(Lang.t(
                    "تازه‌های این نسخه",
                    "What's new"));
        }
        if (safe(pref.getWhatsNewText()).isEmpty()) {
            // The <br/> markers in these texts are rendered as line breaks by html().
            pref.setWhatsNewText(Lang.t(
                    "• صفحه خانه بازطراحی شد<br/>• مدال‌های آپدیت و چنج‌لاگ اضافه شد<br/>• بهبود پایداری",
                    "• Redesigned home<br/>• Update & changelog sheets<br/>• Stability fixes"));
        }
    }

    // ------------------------------------------------------------------
    // Debug previews (no-ops)
    // ------------------------------------------------------------------

    public static void debugArmForceNextLaunch(Activity activity) {
    }

    public static void debugArmOptionalNextLaunch(Activity activity) {
    }

    public static void debugClearUpdateState(Activity activity) {
    }

    public static void debugPreviewForce(Activity activity) {
    }

    public static void debugPreviewOptional(Activity activity) {
    }

    public static void debugArmWhatsNewNextLaunch(Activity activity) {
    }

    public static void debugPreviewWhatsNew(Activity activity) {
    }

    private static void toast(Activity activity, String message) {
        if (activity == null) {
            return;
        }
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    private static boolean isPromptEnabled() {
        // The value is trimmed and must equal "1". Null, empty or "0" all disable the prompt.
        return "1".equals(safe(pref().getUpdateRequire()));
    }

    private static boolean isForceFlag() {
        return "1".equals(safe(pref().getReqVersion()));
    }

    private static PackageInfo packageInfo() {
        try {
            // Flags 0 requests basic package info. Any error returns null, which callers turn into
            // version code 0 or an empty name.
            return AppController.getInstance().getPackageManager()
                    .getPackageInfo(AppController.getInstance().getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Example: " 15 " gives 15 because safe trims it first. "1.2" or an empty value gives 0.
     */
    private static int parseCode(String raw) {
        try {
            final String s = safe(raw);
            if (s.isEmpty()) {
                return 0;
            }
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static PrefManager pref() {
        return AppController.getInstance().getPrefManger();
    }

    private static String safe(String s) {
        return s == null ? "" : s.trim();
    }
}
