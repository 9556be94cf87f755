/*
 * Tests the gems wallet, the legacy gems and spinner screens, the new wheel, membership plans paid
 * in gems, the no-ads entitlement and the VIP club page, reusing loggedIn and click from EarnTest.
 * Several tests vary a stub answer in the same way: get fetches the current body, a string replace
 * changes one field, server.put registers the new body, and the screen is started again so it
 * loads the changed answer. Payment and store links are checked by reading the queued intent,
 * never by starting it.
 */
package app.prinenix.earn;

import static app.prinenix.earn.EarnTest.click;
import static app.prinenix.earn.EarnTest.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.EntitlementStore;
import app.prinenix.helper.MembershipAds;
import app.prinenix.view.activity.ClubActivity;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.SpinerActivity;
import app.prinenix.view.gems.GemsV2Activity;
import app.prinenix.view.membership.MembershipActivity;
import app.prinenix.view.wheel.WheelV2Activity;

/** Gems wallet, the wheel, membership plans paid in gems, the VIP club's signals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GemsWheelClubTest {

    @Test
    public void gemsGetTabShowsBalanceAndFreeSourcesAndTheUseTabShowsMembership() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(GemsV2Activity.class, new Intent());
            // texts() is a list here, so contains needs a whole visible text equal to the string,
            // not a substring.
            assertTrue(app.texts().toString(), app.texts().contains("۳۴۰") && app.texts().contains("Watch a video"));
            click(app, "gems_tab_use");
            // After the use tab is chosen, the free-source row must be gone from the visible
            // texts.
            assertTrue(app.texts().toString(), app.texts().contains("طلایی") && !app.texts().contains("Watch a video"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void gemPackOpensTheGatewayAndAnUnpaidReturnSaysSo() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(GemsV2Activity.class, new Intent());
            click(app, "Gem pack");
            Intent pay = shadowOf(app.current).getNextStartedActivity();
            assertTrue(String.valueOf(pay), pay != null && String.valueOf(pay.getDataString()).contains("pay.example"));
            // the gateway returns to the app through GemsActivity, which hands the link on
            app.start(GemsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.gems://payment?result=0")));
            app.follow();
            assertTrue(app.current instanceof GemsV2Activity);
            // Only checks that some toast was shown, not its wording.
            assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast() != null);

            // a pack that also takes Bitcoin offers both gateways
            app.server.put("GET gems/state", get(app, "gems/state").replaceFirst("\"payment_link_btc\": ?\"\"", "\"payment_link_btc\":\"https://pay.example/btc100\"")
                    .replaceFirst("\"btc_pay_support\": ?false", "\"btc_pay_support\":true"));
            // A new screen is started so it fetches the rewritten state; the earlier screen keeps
            // its old answer.
            app.start(GemsV2Activity.class, new Intent());
            click(app, "Gem pack");
            // With Bitcoin support on, the pack opens a choice of gateways and this picks the
            // Bitcoin one, whose link must equal the rewritten one.
            click(app, "پرداخت با بیت‌کوین");
            pay = shadowOf(app.current).getNextStartedActivity();
            assertTrue(String.valueOf(pay), pay != null && "https://pay.example/btc100".equals(pay.getDataString()));
        } finally {
            app.stop();
        }
    }

    @Test
    public void legacyGemsScreenOpensAPackAndTheSpinnerByTheirTitles() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(GemsActivity.class, new Intent());
            // The list only lays out rows near the visible part, so the row has to be scrolled
            // into view before findText can find it.
            scrollTo(app, "100 gems");
            click(app, "100 gems");
            Intent pay = shadowOf(app.current).getNextStartedActivity();
            assertTrue(String.valueOf(pay), pay != null && "https://pay.example/gem100".equals(pay.getDataString()));
            scrollTo(app, "Lucky wheel");
            click(app, "Lucky wheel");
            Intent spinner = shadowOf(app.current).getNextStartedActivity();
            assertEquals(SpinerActivity.class.getName(), spinner.getComponent().getClassName());

            // Plain replace needs the exact text with no space after the colon; the changed answer
            // is what the spinner loads when started next.
            app.server.put("GET gem/spinner-wheel", get(app, "gem/spinner-wheel").replace("\"canSpinLuckyWheel\":true", "\"canSpinLuckyWheel\":false"));
            // The spinner is started with the very intent the legacy screen queued.
            app.start(SpinerActivity.class, spinner);
            click(app, "گرفتن شانس");
            // With no free spin left, asking for a chance must send a watched-ads request; each
            // received entry is matched by its method and route at the start.
            assertTrue(app.server.received.toString(), app.server.received.stream().anyMatch(r -> r.startsWith("POST gem/watched-ads")));
        } finally {
            app.stop();
        }
    }

    @Test
    public void wheelSpinShowsThePrizeAndWithNoSpinLeftOffersAnAdSpin() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(WheelV2Activity.class, new Intent());
            click(app, "wheel_spin_btn");
            // Moves the main looper's clock five seconds on so the spin's timed tasks finish, then
            // idle lets the result dialog settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            app.idle(500);
            assertTrue(app.texts().toString(), app.texts().toString().contains("۱۰۰"));
            click(app, "باشه");

            // Both fields are changed so the wheel sees no spin allowed and none left.
            app.server.put("GET wheel/state", get(app, "wheel/state").replace("\"can_spin\":true", "\"can_spin\":false")
                    .replace("\"spins_left\":2", "\"spins_left\":0"));
            app.start(WheelV2Activity.class, new Intent());
            // The spin button must still be there but disabled: clicking it adds no toast, and the
            // ad card is offered enabled instead.
            assertTrue(app.screen(), app.find("wheel_spin_btn") != null);
            assertFalse(app.find("wheel_spin_btn").isEnabled());
            int toasts = ShadowToast.shownToastCount();
            click(app, "wheel_spin_btn");
            assertEquals(toasts, ShadowToast.shownToastCount());
            assertTrue(app.screen(), app.find("wheel_ad_card") != null && app.find("wheel_ad_card").isEnabled());
        } finally {
            app.stop();
        }
    }

    @Test
    public void membershipShortOfGemsLeadsToTheGemsScreenAndTheServerRefusalToo() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            app.start(MembershipActivity.class, new Intent());
            click(app, "mb_cta");
            // The default catalog's balance of 340 gems falls short of the plan, so the shortfall
            // sheet appears.
            assertTrue(app.texts().toString(), app.texts().toString().contains("جم"));
            // the sheet suggests the pack that covers the shortfall and opens its payment link
            click(app, "gne_get");
            Intent pay = shadowOf(app.current).getNextStartedActivity();
            assertTrue(String.valueOf(pay), pay != null && String.valueOf(pay.getDataString()).contains("pay.example"));

            // the balance covers the plan here; the server refuses the purchase 402 INSUFFICIENT_GEMS
            app.server.put("GET membership/catalog", get(app, "membership/catalog").replace("\"gems\":340", "\"gems\":1000"));
            app.server.put("POST membership/purchase", "{\"_http\":402,\"status\":402,\"status_text\":\"جم کافی نیست\",\"error_code\":\"INSUFFICIENT_GEMS\",\"details\":{\"missing\":60,\"suggested_package_id\":\"p0\"}}");
            app.start(MembershipActivity.class, new Intent());
            click(app, "mb_cta");
            click(app, "gc_confirm");
            // The refusal must open the same shortfall sheet, recognised by its gne_get button.
            assertTrue(app.texts().toString(), app.find("gne_get") != null);
        } finally {
            app.stop();
        }
    }

    @Test
    public void noAdsEntitlementSkipsAdsOnlyForALoggedInMember() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            PrefManager p = AppController.getInstance().getPrefManger();
            // A non-zero user id stands for a logged-in member; the default entitlements do not
            // remove interstitials.
            p.setUserId("7");
            EntitlementStore.get().refresh();
            app.idle(1000);
            assertFalse(MembershipAds.shouldSkipInterstitial());
            app.server.put("GET me/entitlements", "{\"status\":200,\"content\":{\"version\":2,\"plan_ids\":[\"silver\"],\"benefits\":{\"GLOBAL_NO_ADS\":true},\"quotas\":{}}}");
            EntitlementStore.get().invalidate();
            // Idle after refresh lets the network answer arrive on the main looper before the
            // checks.
            EntitlementStore.get().refresh();
            app.idle(1000);
            assertTrue(EntitlementStore.get().has("GLOBAL_NO_ADS"));
            assertTrue(MembershipAds.shouldSkipInterstitial());
            // With user id "0" ads are not skipped even though the entitlement is still held.
            p.setUserId("0");
            assertFalse(MembershipAds.shouldSkipInterstitial());
        } finally {
            app.stop();
        }
    }

    @Test
    public void clubPageShowsTheVipContentAndItsTabs() throws Exception {
        AppDriver app = new AppDriver();
        try {
            loggedIn(app);
            // Set before the screen starts, so the page loads as for a non-member; the test still
            // expects the content and its tabs.
            AppController.getInstance().getPrefManger().setVipMember(false);
            app.start(ClubActivity.class, new Intent());
            assertTrue(app.texts().toString(), app.texts().contains("Weekly Bitcoin analysis") && app.texts().contains("Signals"));
        } finally {
            app.stop();
        }
    }

    /** Scrolls the lists on screen half a list at a time until a row showing this text is laid out. */
    private static void scrollTo(AppDriver app, String text) {
        // At most 12 rounds, stopping as soon as the text is laid out; if it never shows, the
        // following click fails its assertion.
        for (int i = 0; i < 12 && EarnTest.findText(app.root(), text) == null; i++) {
            scrollLists(app.root());
            app.idle(200);
        }
    }

    private static void scrollLists(View v) {
        if (!v.isShown()) return;
        // Each visible RecyclerView scrolls by half its own height; the else keeps lists nested
        // inside a RecyclerView from being scrolled, and a list of zero height does not move.
        if (v instanceof RecyclerView) ((RecyclerView) v).scrollBy(0, v.getHeight() / 2);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) scrollLists(((ViewGroup) v).getChildAt(i));
    }

    private static String get(AppDriver app, String route) throws Exception {
        // Reads the stub's live answer over a real connection from the test thread, using the same
        // /api/v1/ prefix loggedIn sets, and decodes it as UTF-8.
        try (java.io.InputStream in = new java.net.URL(app.server.url() + "/api/v1/" + route).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
