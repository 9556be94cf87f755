/*
 * Covers CategoryCoinsActivity, which lists the coins of a category id passed in its intent. It
 * also covers SarafihaActivity, which shows exchange prices for the coin picked in a strip, pages
 * that list and opens an ExchangeDialog for a tapped exchange. The h1400dp qualifier gives a
 * 1400dp tall screen, so more rows are laid out at once. setUp stores only a token and the 58200
 * dollar rate, with no login.
 */
package app.prinenix.prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.view.activity.CategoryCoinsActivity;
import app.prinenix.view.activity.SarafihaActivity;
import app.prinenix.view.dialog.ExchangeDialog;

/** Coins of a category (CategoryCoinsActivity) and exchange prices (SarafihaActivity, ExchangeDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class ExchangesAndCategoryTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        AppController.getInstance().getPrefManger().setToken("tok");
        AppController.getInstance().getPrefManger().setDollarPrice(58200);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void categoryCoins_listsTheCoinsOfTheCategoryId() throws Exception {
        // The answer is registered under the exact key with categoryId=20 and holds only solana. A
        // single SOL row therefore shows the id reached the request.
        app.server.put("GET chart-list?categoryId=20", PricesTabTest.chartList("solana"));
        app.start(CategoryCoinsActivity.class, new Intent().putExtra(CategoryCoinsActivity.EXTRA_CATEGORY_ID, "20")
                .putExtra(CategoryCoinsActivity.EXTRA_CATEGORY_TITLE, "Layer 1"));
        app.idle(1000);
        assertTrue(app.texts().contains("Layer 1"));
        assertEquals(List.of("SOL"), PricesTabTest.rows((RecyclerView) app.find("recycler_price"), R.id.name));
    }

    @Test
    public void exchangePrices_coinStripListAndExchangeDialog() throws Exception {
        app.start(SarafihaActivity.class, new Intent());
        app.idle(1000);
        assertTrue(app.texts().toString(), app.texts().contains("تتر"));
        assertTrue(app.texts().toString(), app.texts().contains("نوبیتکس / Nobitex"));
        // Toman prices ("IRT") show grouped, with their unit.
        assertTrue(app.texts().toString(), app.texts().contains("58,350") && app.texts().contains("تومان"));
        app.tap("نوبیتکس / Nobitex");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExchangeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The exchange's type line names its type.
        assertEquals("صرافی", ((TextView) app.find("typeText")).getText().toString());
        // The dialog is dismissed so the next tap reaches the activity's coin strip, not the
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Another coin is picked by its name in the strip; the list reloads for it.
        app.server.put("GET exchanges?coin=bitcoin", "{\"status\":200,\"content\":[{\"id\":\"70\",\"title\":\"BTC desk\","
                + "\"type\":\"exchange\",\"currentBuyPrice\":\"3900000000\",\"currentsellPrice\":\"3890000000\","
                + "\"siteUrl\":\"https://desk.example\",\"shortDesc\":\"desk\",\"logo\":\"\",\"currency\":\"IRT\"}]}");
        // tap returns whether a matching text was found, so a missing coin name fails here rather
        // than at the later checks.
        assertTrue(app.tap("بیت کوین"));
        app.idle(1000);
        assertTrue(app.texts().toString(), app.texts().contains("BTC desk"));
        // The earlier exchange must be gone, which shows the list was replaced rather than
        // appended to.
        assertTrue(app.texts().toString(), !app.texts().contains("نوبیتکس / Nobitex"));
    }

    @Test
    public void exchangePrices_theEndOfTheListAsksForTheNextPageOnce() throws Exception {
        app.start(SarafihaActivity.class, new Intent());
        app.idle(1000);
        RecyclerView list = (RecyclerView) app.find("recycler_price");
        // Scrolling to the last item is what makes the list ask for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.idle(1000);
        List<String> asked = new ArrayList<>(app.server.received);
        // Only exchange requests with parameters are kept. "GET exchanges/coins" does not start
        // with "GET exchanges {", so the strip's request drops out.
        asked.removeIf(r -> !r.startsWith("GET exchanges {"));
        // The first page, then the second; the empty second page ends the paging.
        assertEquals(List.of("GET exchanges {coin=tether, pageId=1}", "GET exchanges {coin=tether, pageId=2}"), asked);
        // The count stays 4 after the empty second page: nothing was added, and the list equality
        // above shows no third page was asked for.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void exchangePrices_coinsWithoutNamesKeepTheScreenOpen() throws Exception {
        // Every coin lacks nameEn/nameFa, so none is listed and no first coin is loaded.
        app.server.put("GET exchanges/coins", "{\"status\":200,\"content\":[{\"coin\":\"tether\",\"image\":\"\"},{\"coin\":\"bitcoin\",\"image\":\"\"}]}");
        // With no coin to load, the screen must still stay open; isFinishing being false rules out
        // the activity closing itself.
        app.start(SarafihaActivity.class, new Intent());
        app.idle(1000);
        assertTrue(app.screen(), app.current instanceof SarafihaActivity && !app.current.isFinishing());
    }
}
