/*
 * Runs the app's start under Robolectric. It covers the first run through Splash, the language
 * dialog, Intro and the notification prompt to Main; the English choice; a later run straight to
 * Main and each bottom tab; and the maintenance and offline dialogs that hold Splash. laterRun and
 * get are shared with the other tests in this package. Each test sets ServerUrls.URL before
 * starting Splash because the field is static and a test that ran earlier may have changed it.
 */
package app.prinenix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.NotifPermissionGate;
import app.prinenix.helper.ServerUrls;
import app.prinenix.view.activity.IntroActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.Splash;
import app.prinenix.view.fragment.ChartListFragment;
import app.prinenix.view.earn.EarnV2Fragment;
import app.prinenix.view.fragment.NewHomeFragment;
import app.prinenix.view.fragment.LeagueFuturesFragment;
import app.prinenix.view.profile.ProfileV2Fragment;

/** The start (Splash, language, Intro, Main and its tabs) and its maintenance and offline dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** ServerUrls.URL as a fresh process has it (initial-data replaces it; a test before may have). */
    static final String FRESH_URL = "https://api2.backend.example/api/v1/";

    /** The state a finished first run leaves: language chosen, intro seen, guest token, tour seen. */
    static void laterRun(AppDriver app) {
        // Call this before app.start, so the activities read a chosen language, a seen intro and
        // tour, a guest token and the driver's server URL from the start.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setAppLang("fa");
        p.setToken("guest-token-1");
        p.setSeeHelp();
        ServerUrls.URL = app.server.url() + "/api/v1/";
    }

    @Test
    public void firstRunGoesThroughLanguageAndIntroToMain() throws Exception {
        AppDriver app = new AppDriver();
        try {
            ServerUrls.URL = FRESH_URL;
            app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            app.follow();
            assertTrue(app.screen(), app.screen().contains("ChooseLangDialog"));
            app.tap("radiofarsi");
            assertTrue(app.current instanceof IntroActivity);
            assertTrue(app.texts().toString(), app.texts().contains("بازار در دست شما"));
            IntroActivity intro = (IntroActivity) app.current;
            // Four clicks take the Intro through its three slides and Start, to the notification
            // prompt.
            for (int i = 0; i < 4; i++) {
                app.find("intro_cta").performClick(); // Next on three slides, then Start
                app.idle(300);
            }
            assertTrue(app.screen(), app.texts().contains("از پیش‌بینی‌ها، لیگ و جایزه‌ها باخبر شوید؛ اعلان‌ها را روشن کنید"));
            app.find("intro_notif_allow").performClick();
            app.idle(300);
            // The last permission request Intro made must be for POST_NOTIFICATIONS.
            String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
            // The test calls the result callback itself with NotifPermissionGate's request code;
            // follow() reaches Main only after that.
            intro.onRequestPermissionsResult(NotifPermissionGate.REQ_POST_NOTIFICATIONS, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED}); // the system's answer
            app.follow();
            assertTrue(app.current instanceof MainActivity);
            PrefManager p = AppController.getInstance().getPrefManger();
            assertTrue(p.getNewFirst());
            assertEquals("fa", p.getAppLang());
            assertEquals("guest-token-1", p.getToken());
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.HOME), MainActivity.mBottomNavigationViewPager.getCurrentItem());
        } finally {
            app.stop();
        }
    }

    @Test
    public void choosingEnglishRunsTheAppInEnglish() throws Exception {
        AppDriver app = new AppDriver();
        try {
            ServerUrls.URL = FRESH_URL;
            app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            app.follow();
            app.tap("radioenglish");
            assertTrue(app.current instanceof IntroActivity);
            assertEquals("en", AppController.getInstance().getPrefManger().getAppLang());
            // Both the slide title and the skip label must be in English.
            assertTrue(app.texts().toString(), app.texts().contains("The market at hand") && app.texts().contains("Skip"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void laterRunOpensMainOnHomeAndEachTabByItsBarTab() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            app.follow();
            assertTrue(app.current instanceof MainActivity);
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.HOME), MainActivity.mBottomNavigationViewPager.getCurrentItem());
            assertTrue(MainActivity.mBottomMenuItemAdapter.getCurrentFragment() instanceof NewHomeFragment);

            // Each bar tab shows its page with a piece of the stand-in's data (a guest's Earn and Profile: their login gates).
            String[] tabs = {"tab_books", "tab_bookmark", "tab_portfo", "tab_profile", "tab_home"};
            // The four arrays run in parallel by index: tab id, expected HomeNavigator page,
            // fragment class, and a text that page must show. pagerIndex maps the page to its
            // pager position.
            int[] index = {HomeNavigator.PRICES, HomeNavigator.EARN, HomeNavigator.LEAGUE, HomeNavigator.PROFILE, HomeNavigator.HOME};
            Class<?>[] shown = {ChartListFragment.class, EarnV2Fragment.class, LeagueFuturesFragment.class,
                    ProfileV2Fragment.class, NewHomeFragment.class};
            String[] content = {"۵۸٬۲۰۰ ت", "برای کسب درآمد وارد حساب شوید", "500 USDT", "ورود", "Weekly Bitcoin analysis"};
            for (int i = 0; i < tabs.length; i++) {
                app.find(tabs[i]).performClick();
                app.idle(1500);
                assertEquals(tabs[i], HomeNavigator.pagerIndex(index[i]), MainActivity.mBottomNavigationViewPager.getCurrentItem());
                assertTrue(tabs[i], shown[i].isInstance(MainActivity.mBottomMenuItemAdapter.getCurrentFragment()));
                // Only the current fragment's texts count here, so a neighbouring page that the
                // pager keeps laid out can't satisfy the check.
                assertTrue(tabs[i] + " " + tabTexts(), tabTexts().contains(content[i]));
            }
        } finally {
            app.stop();
        }
    }

    @Test
    public void maintenanceAndOfflineDialogsHoldTheStart() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            JSONObject initial = new JSONObject(get(app.server.url() + "/api/v1/initial-data"));
            initial.getJSONObject("content").put("underConstruction", "1").put("underConstructionText", "Back in an hour");
            app.server.put("GET initial-data", initial.toString());
            Splash splash = app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            app.idle(1000);
            // With underConstruction set to 1, Splash shows UnderDialog with the server's text and
            // starts no other activity; its yes button finishes Splash.
            assertTrue(app.screen(), app.screen().contains("UnderDialog") && app.texts().contains("Back in an hour"));
            assertNull(shadowOf(splash).getNextStartedActivity());
            app.tap("yes");
            assertTrue(splash.isFinishing());

            ConnectivityManager cm = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the start takes the offline path, and no server answer is
            // involved.
            shadowOf(cm).setActiveNetworkInfo(null);
            splash = app.start(Splash.class, new Intent(Intent.ACTION_MAIN));
            // This is asserted without idling, so the dialog must already be up when start
            // returns.
            assertTrue(app.screen(), app.screen().contains("NonetDialog") && app.texts().contains(
                    "به اینترنت متصل نیستید . لطفا بعد از متصل شدن به اینترنت دوباره تلاش کنید."));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            app.stop();
        }
    }

    /** The texts the current tab's own view shows (the pager keeps its neighbours laid out too). */
    private static List<String> tabTexts() {
        List<String> out = new ArrayList<>();
        collect(MainActivity.mBottomMenuItemAdapter.getCurrentFragment().getView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible view skips its whole subtree; GONE and INVISIBLE are both left out.
        if (v.getVisibility() != View.VISIBLE) return;
        // Blank texts are dropped and the rest are trimmed before being compared.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            out.add(((TextView) v).getText().toString().trim());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Reads a plain GET as UTF-8; the tests use it for the server's default initial-data before
     * editing it. A failed request throws.
     */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
