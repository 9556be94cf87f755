/*
 * Checks the rules Home builds on. BannerNavigator routing is read back from the intent each
 * banner starts, and HomeFormat turns numbers and times into text. Two dashboard runs go through
 * HomeJobsTest's helpers: one for an English session and one where some section requests fail.
 */
package app.prinenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.helper.BannerNavigator;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.HomeFormat;
import app.prinenix.model.BannerModel;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SingleNews;

/** The rules the Home jobs rest on: banner routing, number formatting, a failing section. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    /**
     * Fills the four routing fields and a fixed title, opens the banner, and returns the intent it
     * started, or null if none. getNextStartedActivity takes the intent off the queue, so each
     * call sees only its own start.
     */
    private static Intent route(Activity a, String type, String id, String url, String string) {
        BannerModel b = new BannerModel();
        b.setSlideTypeId(type);
        b.setInternalId(id);
        b.setExternalUrl(url);
        b.setInternalString(string);
        b.setTitle("T");
        BannerNavigator.open(a, b);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void bannerNavigatorRoutesEachType() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Type 1 is an external link, opened with ACTION_VIEW on the URL.
        Intent i = route(a, "1", "", "https://x.example/p", "");
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://x.example/p", i.getDataString());
        i = route(a, "2.0", "7", "", "");                       // "2.0" counts as 2
        assertEquals(SingleNews.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("id"));
        i = route(a, "3", "10", "", "");                        // no tag without an internal string
        assertEquals(ListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("10", i.getStringExtra("contentId"));
        assertFalse(i.hasExtra("tag"));
        assertEquals("id=1", route(a, "3", "10", "", "id=1").getStringExtra("tag"));
        i = route(a, "4", "22", "", null);                      // landing always gets "string"
        assertEquals(LandingActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("", i.getStringExtra("string"));
        assertEquals(SignalNewsActivity.class.getName(), route(a, "7", "5", "", "").getComponent().getClassName());
        assertNull(route(a, "2.5", "7", "", ""));               // unknown types open nothing
        assertNull(route(a, "6", "7", "", ""));
        assertNull(route(a, "", "7", "", ""));
        assertNull(route(a, "1", "", "", ""));                  // a link without url
    }

    @Test
    public void homeFormatNumbersAndChanges() {
        // Price decimals grow as the value shrinks. 1234.7 rounds to $1,235 with none, 2.5 keeps
        // two, 0.5 four and 0.00012 eight, while a negative price shows $0.
        assertEquals("$1,235", HomeFormat.price(1234.7));
        assertEquals("$2.50", HomeFormat.price(2.5));
        assertEquals("$0.5000", HomeFormat.price(0.5));
        assertEquals("$0.00012000", HomeFormat.price(0.00012));
        assertEquals("$0", HomeFormat.price(-3));
        // Every change shown here carries a sign, zero included as +0.0%. 2 is padded to +2.0% and
        // 123.456 cut to +123.5%, while 2.35 keeps both decimals.
        assertEquals("+2.35%", HomeFormat.percent(2.35));
        assertEquals("-1.5%", HomeFormat.percent(-1.5));
        assertEquals("+2.0%", HomeFormat.percent(2));
        assertEquals("+123.5%", HomeFormat.percent(123.456));
        assertEquals("+0.0%", HomeFormat.percent(0));
        // compact keeps the sign and adds M or T suffixes, while 999 stays bare.
        assertEquals("-2.5M", HomeFormat.compact(-2_500_000));
        assertEquals("1.32T", HomeFormat.compact(1.32e12));
        assertEquals("999", HomeFormat.compact(999));
        assertEquals("58,200", HomeFormat.toman(1, 58200));
        // timer takes milliseconds. 3,725,000 ms is 3,725 s, or 1 h 2 min 5 s, written 1:02:05,
        // and a negative time shows 0:00.
        assertEquals("1:02:05", HomeFormat.timer(3_725_000));
        assertEquals("0:00", HomeFormat.timer(-5));
        // Parsing drops grouping commas, falls back to the default for text such as null, and
        // truncates 3.9 to 3 in toInt.
        assertEquals(1234.5, HomeFormat.toDouble("1,234.5", 0), 0);
        assertEquals(7, HomeFormat.toInt("null", 7));
        assertEquals(3, HomeFormat.toInt("3.9", 0));
    }

    @Test
    @Config(qualifiers = "en-rCA")
    public void englishDashboardHasNoDomesticTabAndSeeAllOpensPrices() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // The app language is set to English before startHome, alongside the en-rCA qualifier,
            // so texts and market tabs come out in English.
            AppController.getInstance().getPrefManger().setAppLang("en");
            HomeJobsTest.startHome(app, false);
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("Overview"));
            assertTrue(t.contains("$67,250"));
            assertNull(HomeJobsTest.byText(app.find("marketTabsRecycler"), "Domestic"));   // Persian sessions only
            assertNotNull(HomeJobsTest.byText(app.find("marketTabsRecycler"), "Global"));
            HomeJobsTest.headerAction(app, "headerMarket").performClick();
            app.idle(300);
            assertEquals(HomeNavigator.PRICES, HomeJobsTest.currentTab());
        } finally {
            app.stop();
        }
    }

    @Test
    public void dashboardShowsTheRestWhenSectionsFail() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // Three routes are given error answers carrying 500 before the start. Home must still
            // show the news, the market list and the rewards card, while the pulse card is
            // dropped.
            app.server.put("GET market/domestic", "{\"_http\":500,\"status\":500}");
            app.server.put("GET pulse/state", "{\"_http\":500,\"status\":500}");
            app.server.put("GET earn/state", "{\"_http\":500,\"status\":500}");
            HomeJobsTest.startHome(app, true);
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("Weekly Bitcoin analysis"));
            assertTrue(t.contains("$67,250"));
            assertTrue(t.contains("جایزه روزانه آماده است"));
            assertFalse(t.contains("نبض بازار در حال بسته شدن"));
            // With its request failed, the domestic chip shows no domestic row.
            HomeJobsTest.press(app, "داخلی");
            assertFalse(app.texts().contains("دلار آمریکا"));
        } finally {
            app.stop();
        }
    }
}
