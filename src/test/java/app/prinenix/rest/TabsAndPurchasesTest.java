/*
 * Robolectric tests for reaching MainActivity tabs from other entry points, the Prices tab after
 * logging in from home, and gem and coin purchases. englishGuest starts MainActivity in English
 * with the server URL set but the user logged out. tab reads the current page from MainActivity's
 * static pager, so it reflects the latest MainActivity. Screens opened by a click are checked
 * through shadowOf(...).getNextStartedActivity, because RestTest.click does not follow them.
 */
package app.prinenix.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.BannerNavigator;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.component.GainersLosersComponent;
import app.prinenix.view.dialog.MessageShow;
import app.prinenix.view.fragment.LeagueFuturesFragment;
import app.prinenix.view.membership.MembershipActivity;
import app.prinenix.view.profile.ProfileV2Fragment;

/** Tab switches from other screens in English, the Prices tab after a login, purchases with gems and coins. */
@RunWith(RobolectricTestRunner.class)
public class TabsAndPurchasesTest {

    /**
     * loggedIn runs first for its prefs and server URL; setLogout then drops the session so the
     * user is a guest.
     */
    private static MainActivity englishGuest(AppDriver app) {
        RestTest.loggedIn(app);
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setAppLang("en");
        p.setLogout();
        return app.start(MainActivity.class, new Intent());
    }

    private static int tab() {
        return MainActivity.mBottomNavigationViewPager.getCurrentItem();
    }

    @Test
    public void watchlistSignInCardMessageAndBannerReachTheirTabsInEnglish() throws Exception {
        AppDriver app = new AppDriver();
        try {
            MainActivity main = englishGuest(app);
            // From watchlist, the sign-in card (card_logout) must switch to the profile tab.
            HomeNavigator.open(main, "watchlist");
            app.idle(1500);
            RestTest.click(app, "card_logout");
            assertEquals(HomeNavigator.PROFILE, tab());
            assertTrue(MainActivity.fragment instanceof ProfileV2Fragment);

            HomeNavigator.open(main, "home");
            // A message whose send button targets the League; clicking it must switch tabs.
            MessageShow m = new MessageShow(main, "1", "9", "League", "", "OK", "");
            m.show();
            m.findViewById(R.id.send).performClick();
            app.idle(500);
            assertEquals(HomeNavigator.LEAGUE, tab());
            assertTrue(MainActivity.fragment instanceof LeagueFuturesFragment);

            HomeNavigator.open(main, "home");
            BannerModel b = new BannerModel();
            // A banner with slide type "5" routes to the League tab.
            b.setSlideTypeId("5");
            BannerNavigator.open(main, b);
            assertEquals(HomeNavigator.LEAGUE, tab());
        } finally {
            app.stop();
        }
    }

    @Test
    public void hourlyListsGainerRowOpensItsCoinAndSeeMoreMainsEarnTab() throws Exception {
        AppDriver app = new AppDriver();
        try {
            englishGuest(app);
            app.start(HourlyPredictList.class, new Intent());
            RestTest.click(app, "SOL");
            // The started intent is read rather than followed; the SOL row must carry id "solana".
            Intent coin = shadowOf(app.current).getNextStartedActivity();
            assertEquals("solana", coin.getStringExtra("id"));
            // The GainersLosersComponent is found by walking the decor view, and its seeMoreHigh
            // button is clicked directly.
            find(app.current.getWindow().getDecorView()).seeMoreHigh.performClick();
            Intent next = shadowOf(app.current).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("dailyReward", next.getStringExtra("tab"));
        } finally {
            app.stop();
        }
    }

    /**
     * Depth-first search returning the first GainersLosersComponent in child order, or null if
     * none. Unlike findText, it does not skip hidden views.
     */
    private static GainersLosersComponent find(View v) {
        if (v instanceof GainersLosersComponent) return (GainersLosersComponent) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GainersLosersComponent c = find(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void loginOnHomeFillsThePricesTabsPortfolioCard() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            AppController.getInstance().getPrefManger().setLogout();
            MainActivity main = app.start(MainActivity.class, new Intent());
            // With null arguments, requireLogin opens the login sheet as the latest dialog, which
            // the next line reads.
            AuthGate.requireLogin(main, null, null);
            app.idle(300);
            View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) sheet.findViewById(R.id.fl_username)).setText("test");
            ((EditText) sheet.findViewById(R.id.fl_password)).setText("secret");
            sheet.findViewById(R.id.fl_btn_login).performClick();
            // The wait lets the login request and the refresh it triggers finish before switching
            // to the Prices tab.
            app.idle(2000);
            RestTest.click(app, "tab_books");
            app.idle(1500);
            // The portfolio card must show the logged-in user's total.
            assertTrue(app.screen(), app.texts().contains("$9,886.65"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void membershipAndVipPurchasesSucceed() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            // Raising the gem balance from 340 to 1000 makes the membership affordable, so the
            // purchase is expected to succeed.
            app.server.put("GET membership/catalog", RestTest.get(app, "membership/catalog").replace("\"gems\":340", "\"gems\":1000"));
            app.start(MembershipActivity.class, new Intent());
            RestTest.click(app, "mb_cta");
            RestTest.click(app, "gc_confirm");
            assertTrue(app.server.received.toString(), app.server.received.stream()
                    .anyMatch(r -> r.startsWith("POST membership/purchase") && r.contains("plan_id=")));
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).contains("فعال شد"));

            // The same driver then starts PortfoActivity to buy VIP with coins through the
            // monthly-chart dialog.
            app.start(PortfoActivity.class, new Intent());
            RestTest.click(app, "monthChart");
            RestTest.click(app, "onemonth");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.idle(1000);
            // The toast is trimmed here, so a trailing space does not matter for the success text.
            assertEquals("اشتراک شما با موفقیت خریداری شد.", String.valueOf(ShadowToast.getTextOfLatestToast()).trim());
        } finally {
            app.stop();
        }
    }

    @Test
    public void membershipKeepsTheTappedTierOverARenewalOfferOnReturn() throws Exception {
        AppDriver app = new AppDriver();
        try {
            RestTest.loggedIn(app);
            JSONObject catalog = new JSONObject(RestTest.get(app, "membership/catalog").replace("\"gems\":340", "\"gems\":1000"));
            // A gold renewal offer priced 900 - 100 = 800 gems, with show_modal false so no modal
            // interrupts the test.
            catalog.getJSONObject("content").put("renewal_offer", new JSONObject().put("plan_id", "gold")
                    .put("discount_gems", 100).put("original_price_gems", 900).put("final_price_gems", 800).put("show_modal", false));
            app.server.put("GET membership/catalog", catalog.toString());
            MembershipActivity screen = app.start(MembershipActivity.class, new Intent());
            // With a renewal offer present, the preselected tier is gold.
            assertEquals("فعال‌سازی طلایی", ((TextView) app.find("mb_cta")).getText().toString());
            RestTest.click(app, "نقره ای");
            assertEquals("فعال‌سازی نقره ای", ((TextView) app.find("mb_cta")).getText().toString());
            // Pausing and resuming the activity simulates leaving and returning; the tier the user
            // tapped must outlast whatever onResume reloads.
            Instrumentation in = new Instrumentation(); // leaving the page and coming back
            in.callActivityOnPause(screen);
            in.callActivityOnResume(screen);
            app.idle(1500);
            assertEquals("فعال‌سازی نقره ای", ((TextView) app.find("mb_cta")).getText().toString());
        } finally {
            app.stop();
        }
    }
}
