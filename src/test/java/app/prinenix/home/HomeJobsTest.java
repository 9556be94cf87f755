/*
 * Drives the Home tab end to end through AppDriver. startHome writes the preferences a finished
 * first run leaves and starts MainActivity. Each test then reads the visible texts, taps rows,
 * chips and header links, and asserts which activity, pager tab or intent follows. Helpers search
 * the live view tree by text or by type, and mainPage rewrites the server's main-page answer so a
 * test can change what Home loads. Every test owns its AppDriver and stops it in finally.
 */
package app.prinenix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.pulse.MarketPulseActivity;
import app.prinenix.view.activity.OverViewActivity;
import app.prinenix.view.activity.SarafihaActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.fragment.ChartListFragment;
import app.prinenix.view.fragment.DomesticMarketsFragment;
import app.prinenix.view.fragment.NewHomeFragment;

/** The Home tab's jobs, each from MainActivity as a later run leaves it (Splash and Intro done). */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /** A later run: the first-run flags Splash and Intro leave, optionally logged in. */
    static AppDriver startHome(AppDriver app, boolean login) {
        // All preferences must be in place before app.start. Login and the user token are added
        // only when asked. The idle after the start gives Home's first requests 1.5 seconds to
        // answer and draw before any assertion.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setToken("tok");
        if (login) {
            p.setLogin();
            p.setUserToken("utok");
        }
        app.start(MainActivity.class, new Intent());
        app.idle(1500);
        return app;
    }

    /** The stand-in's main-page answer with one text replaced. */
    static String mainPage(String from, String to) throws Exception {
        String all = new String(Files.readAllBytes(Paths.get("stubs/server/data/config.json")), StandardCharsets.UTF_8);
        for (String line : all.split("\n")) {
            if (line.trim().startsWith("\"GET main-page\"")) {
                String json = line.substring(line.indexOf(':') + 1).trim();
                if (json.endsWith(",")) json = json.substring(0, json.length() - 1);
                return json.replace("{{URL}}", "http://127.0.0.1").replace(from, to);
            }
        }
        // Reached only when no line starts with the key, so the test fails at once rather than
        // installing a missing answer.
        throw new AssertionError("no main-page line");
    }

    /**
     * Looks only among the activity's top-level fragments, and needs app.current to be a
     * FragmentActivity. The fragment is fetched so a test can call onRefresh directly.
     */
    static NewHomeFragment home(AppDriver app) {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments())
            if (f instanceof NewHomeFragment) return (NewHomeFragment) f;
        throw new AssertionError("no home fragment");
    }

    /** The "see all" link of a section header (headerMarket, headerNews). */
    static View headerAction(AppDriver app, String header) {
        // The header is found by its id name, and its sectionAction child is the view that takes
        // the click.
        return app.find(header).findViewById(R.id.sectionAction);
    }

    /**
     * Returns whatever fragment the first ChartListFragment shows in frame_container, or null
     * before Prices has been built. It is used to check which market sub-tab See all chose.
     */
    static Fragment pricesSubTab(AppDriver app) {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments())
            if (f instanceof ChartListFragment) return f.getChildFragmentManager().findFragmentById(R.id.frame_container);
        return null;
    }

    /** Taps a visible text that opens no screen (chips, tab switches), without waiting for one. */
    static void press(AppDriver app, String text) {
        // After an exact text match, the loop climbs to the nearest clickable ancestor, because
        // the listener often sits on the row rather than on the label. If no ancestor is
        // clickable, the topmost view reached is clicked. Unlike app.tap, the short idle waits for
        // no new activity.
        View v = byText(app.root(), text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        app.idle(300);
    }

    static View byText(View v, String text) {
        // The search is depth-first in child order and returns the first match. A view that is not
        // shown ends the search of its whole subtree, so hidden tabs never match.
        if (!v.isShown()) return null;
        // contentEquals compares the characters exactly, so "12,500" would not match "12,500 ".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    static int currentTab() {
        // The bottom pager is reached through a static field on MainActivity, so no activity
        // reference is needed.
        return MainActivity.mBottomNavigationViewPager.getCurrentItem();
    }

    @Test
    public void dashboardShowsEverySectionAndPullRefreshes() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, true);
            List<String> t = app.texts();
            // Only this first assertion prints the whole text list, which shows what was drawn
            // when a section is missing.
            assertTrue(t.toString(), t.contains("تتر 58,200 تومان"));           // ticker
            assertTrue(t.contains("12,500"));                                   // hero coins (earn/state)
            assertTrue(t.contains("نبض بازار در حال بسته شدن"));               // pulse card
            assertTrue(t.contains("جایزه روزانه آماده است"));                   // rewards card
            assertTrue(t.contains("نگاه کلی"));                                 // tools
            assertTrue(t.contains("$67,250"));                                  // market list
            assertTrue(t.contains("Weekly Bitcoin analysis"));                  // news
            assertTrue(t.contains("Analysis"));                                 // categories
            // Switching chips must swap the market list: the domestic press brings a currency row,
            // and the next press brings a global stock row.
            press(app, "داخلی");
            assertTrue(app.texts().contains("دلار آمریکا"));                    // market/domestic
            press(app, "خارجی");
            assertTrue(app.texts().contains("Nvidia"));                         // market/global/stocks
            // The changed answer is installed before onRefresh, so the refresh's request gets the
            // new news title, and the idle gives it time to arrive.
            app.server.put("GET main-page", mainPage("Weekly Bitcoin analysis", "Fresh Bitcoin analysis"));
            home(app).onRefresh();
            app.idle(1500);
            assertTrue(app.texts().contains("Fresh Bitcoin analysis"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void doNowCardsOpenTheirScreens() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, true);
            MainActivity main = (MainActivity) app.current;
            assertTrue(app.tap("نبض بازار در حال بسته شدن"));
            assertEquals(MarketPulseActivity.class, app.current.getClass());
            // app.tap moved app.current to the opened screen. Pointing it back at main makes the
            // next press search Home again.
            app.current = main;
            // The rewards card switches tabs instead of opening a screen, so press is used and the
            // check is the EARN pager index.
            press(app, "جایزه روزانه آماده است");
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.EARN), currentTab());
        } finally {
            app.stop();
        }
    }

    @Test
    public void toolOpensItsScreen() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, false);
            assertTrue(app.tap("صرافی ها"));
            assertEquals(SarafihaActivity.class, app.current.getClass());
        } finally {
            app.stop();
        }
    }

    @Test
    public void coinOpensAndSeeAllOpensPricesOnTheChosenMarket() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, false);
            // The domestic chip is chosen first, so See all must carry that choice to Prices,
            // where the sub-tab should be DomesticMarketsFragment.
            press(app, "داخلی");
            headerAction(app, "headerMarket").performClick();
            app.idle(1000);
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.PRICES), currentTab());
            assertTrue(pricesSubTab(app) instanceof DomesticMarketsFragment);
            // Returns to Home without animation. The crypto chip then brings back the list whose
            // $67,250 row opens SingleCrypto with id bitcoin.
            MainActivity.mBottomNavigationViewPager.setCurrentItem(HomeNavigator.pagerIndex(HomeNavigator.HOME), false);
            app.idle(300);
            press(app, "رمزارز");
            assertTrue(app.tap("$67,250"));
            assertEquals(SingleCrypto.class, app.current.getClass());
            assertEquals("bitcoin", app.current.getIntent().getStringExtra("id"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void newsOpensAndSeeAllOpensTheSection() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, false);
            MainActivity main = (MainActivity) app.current;
            assertTrue(app.tap("Weekly Bitcoin analysis"));
            assertEquals(SingleNews.class, app.current.getClass());
            app.current = main;
            headerAction(app, "headerNews").performClick();
            app.idle(300);
            // The header click starts an activity outside app.tap, so follow moves the driver onto
            // it before its class is checked.
            app.follow();
            assertEquals(ListActivity.class, app.current.getClass());
        } finally {
            app.stop();
        }
    }

    @Test
    public void searchNewsFromTheHeader() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, false);
            app.find("openSearch").performClick();
            EditText box = (EditText) app.find("searchEdittext");
            // A full query shows the result layout with at least one row. Cutting it to one letter
            // hides the layout again, and retyping brings the rows back for the tap. Each idle
            // leaves time for the search to run.
            box.setText("Solana");
            app.idle(1000);
            assertEquals(View.VISIBLE, app.find("search_layout").getVisibility());
            assertTrue(((ViewGroup) app.find("recycler_search")).getChildCount() > 0);
            box.setText("S");
            app.idle(500);
            assertEquals(View.GONE, app.find("search_layout").getVisibility());
            box.setText("Solana");
            app.idle(1000);
            assertTrue(app.tap("Solana rallies"));
            assertEquals(SingleNews.class, app.current.getClass());
        } finally {
            app.stop();
        }
    }

    @Test
    public void heroShortcutsOpenGemsWithdrawTelegramAndCoins() throws Exception {
        AppDriver app = new AppDriver();
        try {
            AppController.getInstance().getPrefManger().setTelegramID("@prinenix_channel");
            // Without the promo banners and the elite promo, the promo card links the Telegram channel.
            app.server.put("GET main-page", mainPage("\"type\":\"15\"", "\"type\":\"x\"").replace("\"type\":\"10\"", "\"type\":\"x\""));
            startHome(app, true);
            MainActivity main = (MainActivity) app.current;
            // started takes the next queued intent, so each click is checked before the next one
            // is made.
            app.find("heroGems").performClick();
            assertEquals("GemsV2Activity", started(main));
            app.find("heroInner").performClick();
            assertEquals("WithdrawalV2Activity", started(main));
            app.find("eliteCard").performClick();
            assertEquals("https://t.me/prinenix_channel", shadowOf(main).getNextStartedActivity().getDataString());
            // The streak shortcut changes tab instead of starting a screen, hence the idle and the
            // pager check.
            app.find("heroStreak").performClick();
            app.idle(200);
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.EARN), currentTab());
        } finally {
            app.stop();
        }
    }

    @Test
    public void categoryAndPromoBannerOpenTheirTargets() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, false);
            MainActivity main = (MainActivity) app.current;
            assertTrue(app.tap("Analysis"));
            assertEquals(ListActivity.class, app.current.getClass());
            // A category tap passes its id as contentId, here 10.
            assertEquals("10", app.current.getIntent().getStringExtra("contentId"));
            app.current = main;
            // The slider's first child is its pager, and the pager's first child is the first
            // banner page. Clicking that page starts an activity without the driver's tap. So the
            // intent is read from main's queue: a SingleNews for banner id 3.
            ViewGroup pager = (ViewGroup) ((ViewGroup) slider(app.find("promoSection"))).getChildAt(0);
            pager.getChildAt(0).performClick();
            Intent banner = shadowOf(main).getNextStartedActivity();
            assertEquals(SingleNews.class.getName(), banner.getComponent().getClassName());
            assertEquals("3", banner.getStringExtra("id"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void landingPageRowsOpenTheirScreens() throws Exception {
        AppDriver app = new AppDriver();
        try {
            startHome(app, false);
            assertTrue(app.tap("Education"));                       // category of banner type 4
            assertEquals(LandingActivity.class, app.current.getClass());
            android.app.Activity landing = app.current;
            assertTrue(app.tap("Weekly Bitcoin analysis"));         // wide image row
            assertEquals(SingleNews.class, app.current.getClass());
            // landing was saved so the coin row can still be tapped on the landing screen after
            // the news row moved app.current away.
            app.current = landing;
            assertTrue(app.tap("Bitcoin"));                         // top coin row
            assertEquals(SingleCrypto.class, app.current.getClass());
        } finally {
            app.stop();
        }
    }

    static String started(android.app.Activity a) {
        // The greedy regex drops everything up to the last dot, so a.b.GemsV2Activity becomes
        // GemsV2Activity. getNextStartedActivity also removes that intent from the queue.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static View slider(View v) {
        // A depth-first search by type that, unlike byText, ignores visibility. It returns the
        // first SliderLayout found, or null.
        if (v instanceof com.potyvideo.slider.library.SliderLayout) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = slider(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void overviewShowsTheMarket() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // Splash stores the exchanges from initial-data.
            AppController.getInstance().getPrefManger().setOverviewExchangesJson(
                    "{\"title\":\"Exchanges\",\"exchanges\":[{\"text\":\"Nobitex\",\"link\":\"https://nobitex.example\"}]}");
            // The exchange list written above is what the overview screen reads, and its one entry
            // should appear as the bullet row • Nobitex.
            startHome(app, false);
            assertTrue(app.tap("نگاه کلی"));
            assertEquals(OverViewActivity.class, app.current.getClass());
            List<String> t = app.texts();
            assertTrue(t.toString(), t.contains("$67,250.12"));                 // BTC
            assertTrue(t.contains("$3,480.55"));                                 // ETH
            assertTrue(t.contains("2.45 تریلیون دلار"));                         // totals
            assertTrue(t.contains("BNB"));                                       // top gainer
            assertTrue(t.contains("• Ethereum network upgrade"));                // editor news
            assertTrue(t.contains("• Nobitex"));                                 // exchanges
            // Top gainer rows are tappable and open the coin screen.
            assertTrue(app.tap("BNB"));
            assertEquals(SingleCrypto.class, app.current.getClass());
        } finally {
            app.stop();
        }
    }
}
