/*
 * Opens MainActivity, switches to the Prices tab through tab_books, and checks three things: the
 * timed price poll, the gainers and losers chips, and that the chart list loads once. One test
 * instead opens SingleCrypto and follows its daily prediction button to its coin's round. The list
 * is found through the parent of the static ChartListFragment.chartsearchLayout, and rows are read
 * with PricesTabTest.rows. setUp stores the first-run flags, a token and the 58200 rate before any
 * start.
 */
package app.prinenix.prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.dailyprediction.DailyPredictionDetailActivity;
import app.prinenix.view.fragment.ChartListFragment;

/** The Prices tab's price poll, gainers/losers chips and single-load list; the coin page's daily prediction. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PricesMoreTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setToken("tok");
        p.setDollarPrice(58200);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Starts the main screen, switches tab, then idles 1.5 s so the first list load is bound
     * before any check.
     */
    private void openPrices() throws Exception {
        app.start(MainActivity.class, new Intent());
        app.tap("tab_books");
        app.idle(1500);
    }

    private RecyclerView list() {
        // The static chartsearchLayout is only a handle whose parent holds the price list, so this
        // works only once the fragment's view exists.
        return ((View) ChartListFragment.chartsearchLayout.getParent()).findViewById(R.id.recycler_price);
    }

    private List<String> sent(String prefix) {
        List<String> out = new ArrayList<>();
        // The list is read under a lock on itself, since requests may be added from another thread
        // while the test copies it.
        synchronized (app.server.received) {
            for (String r : app.server.received) if (r.startsWith(prefix)) out.add(r);
        }
        return out;
    }

    @Test
    public void pricePoll_asksForTheListedCoinsAndUpdatesTheRow() throws Exception {
        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd"); // the poll runs for usd only
        openPrices();
        String before = PricesTabTest.rows(list(), R.id.price).get(0);
        // The new price is registered before the looper runs, so the first poll already gets
        // 71000.5.
        app.server.put("GET chart-list/prices",
                "{\"status\":200,\"content\":[{\"shortName\":\"bitcoin\",\"priceUsd\":\"71000.5\"}]}");
        // Ten seconds of main-looper time lets the poll fire, and the idle after it lets the
        // answer be bound to the first row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000));
        app.idle(1500);
        List<String> polls = sent("GET chart-list/prices");
        assertFalse(app.server.received.toString(), polls.isEmpty());
        // The poll names the listed coins by short name, comma-joined, with bitcoin first.
        assertTrue(polls.get(0), polls.get(0).contains("bitcoin,ethereum"));
        String after = PricesTabTest.rows(list(), R.id.price).get(0);
        assertNotEquals(before, after);
        assertTrue(after, after.contains("71"));
    }

    @Test
    public void gainersAndLosersChips_sendTheChangeSorts() throws Exception {
        openPrices();
        app.tap("📈  بیشترین رشد");
        app.idle(1500);
        // The trailing space keeps only chart-list loads with parameters and drops the
        // chart-list/prices polls.
        List<String> loads = sent("GET chart-list ");
        assertTrue(loads.toString(), loads.get(loads.size() - 1).contains("sort=change24-desc"));
        assertEquals("BNB", PricesTabTest.rows(list(), R.id.name).get(0));
        app.tap("📉  بیشترین افت");
        app.idle(1500);
        assertEquals("SOL", PricesTabTest.rows(list(), R.id.name).get(0));
    }

    @Test
    public void list_loadsOnceUpToTheCap_andScrollingAsksForNoNextPage() throws Exception {
        openPrices();
        List<String> loads = sent("GET chart-list ");
        assertEquals(loads.toString(), 1, loads.size());
        // The only load asks for pageId=1 with limit=1000. Scrolling to the end and beyond must
        // add no second load.
        assertTrue(loads.get(0), loads.get(0).contains("limit=1000") && loads.get(0).contains("pageId=1"));
        RecyclerView l = list();
        l.scrollToPosition(l.getAdapter().getItemCount() - 1);
        l.scrollBy(0, 5000);
        app.idle(1000);
        assertEquals(1, sent("GET chart-list ").size());
    }

    @Test
    public void coinPage_dailyPredictOpensThisCoinsRound() throws Exception {
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setLogin();
        p.setUserToken("utok");
        // The V2 flag and a login are both set before the coin page starts.
        p.setDailyPredictionV2Enabled(true);
        app.start(SingleCrypto.class, new Intent().putExtra("id", "bitcoin"));
        app.find("dailypredict").performClick();
        app.follow();
        assertTrue(app.screen(), app.current instanceof DailyPredictionDetailActivity);
        // The round id is read back as a long; an absent extra gives 0 and fails the check.
        assertEquals(7001L, app.current.getIntent().getLongExtra("round_id", 0));
    }
}
