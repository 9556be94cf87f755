/*
 * Opens SingleCrypto by an id extra or by a price link, then checks its overview, chart range,
 * converter, bookmark toggle, news and exchanges tabs, and the screens its buttons start.
 * TradingViewActivity loading its URL is also checked. setUp stores a token, a dollar rate of
 * 58200 and a logged-in user token before each start, and the converter's Toman figure is the USD
 * amount times that rate. Tests that need other answers register them with app.server.put before
 * opening. An app.idle after each tap or edit lets the request and the rebinding finish before the
 * check.
 */
package app.prinenix.prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.activity.TradingViewActivity;

/** The coin page (SingleCrypto): opened by id or link, its chart and converter, bookmark, news and exchanges tabs. */
@RunWith(RobolectricTestRunner.class)
public class CoinPageTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The state a finished start and login leave: token, dollar rate from initial-data, logged in.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setToken("tok");
        // The converter multiplies USD by this toman-per-dollar rate. For example, 6961.1 USD
        // becomes 405,136,020.
        p.setDollarPrice(58200);
        p.setLogin();
        p.setUserToken("utok");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Starts the coin page with the coin's short name as the id extra. The page then fetches the
     * coin by that id.
     */
    private SingleCrypto open(String id) {
        return app.start(SingleCrypto.class, new Intent().putExtra("id", id));
    }

    /**
     * Reads a TextView's text by its id name. It throws a ClassCastException if the view found is
     * not a TextView.
     */
    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void openById_fetchesTheCoinAndShowsItsOverview() {
        open("ethereum");
        assertTrue(app.texts().contains("Ethereum"));
        assertTrue(app.texts().contains("$3,480.55"));
        assertTrue(app.texts().contains("-1.12%"));
        // The all-time high and low of the chart-list row, in the overview.
        assertTrue(app.screen(), app.texts().contains("$3,828.61"));
        assertTrue(app.screen(), app.texts().contains("$0.433"));
    }

    @Test
    public void priceLink_opensTheCoinOfTheLink() {
        // An ACTION_VIEW intent with no id extra: the coin is named only by the URI's host, and it
        // must reach the same coin page.
        app.start(SingleCrypto.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.price://bitcoin")));
        assertTrue(app.texts().contains("Bitcoin"));
        assertTrue(app.texts().contains("$67,250.12"));
    }

    @Test
    public void chartRangeAndConverter() throws Exception {
        open("ethereum");
        // The chart starts on the one-day range. The week tap reloads it, and the idle lets the
        // new range label and low value be bound before they are read.
        assertEquals("۱ روز", text("rangeLabel"));
        app.tap("weekChart");
        app.idle(1000);
        assertEquals("۷ روز", text("rangeLabel"));
        assertEquals("$65,905.12", text("lowText"));

        // coin -> USD -> Toman: 2 ETH at 3480.55 is 6961.1 USD, at 58,200 toman a dollar.
        EditText coin = (EditText) app.find("coinAmount");
        EditText usd = (EditText) app.find("usdAmount");
        // The focus listener is called by hand before typing, which makes the coin field the
        // source: its edits fill the USD field, not the reverse.
        coin.getOnFocusChangeListener().onFocusChange(coin, true);
        coin.setText("2");
        app.idle(200);
        assertEquals("6961.1", usd.getText().toString());
        // Commas are removed, and startsWith allows any decimals after 405136020, which is 6961.1
        // × 58200.
        assertTrue(text("toman"), text("toman").replace(",", "").startsWith("405136020"));
        // USD -> coin: 1740.275 USD is half an ETH.
        usd.getOnFocusChangeListener().onFocusChange(usd, true);
        // Focus moves to the USD field first, so it becomes the source. 1740.275 / 3480.55 = 0.5.
        usd.setText("1740.275");
        app.idle(200);
        assertEquals("0.5", coin.getText().toString());
    }

    @Test
    public void converterKeepsTheCoinAmountWhenThePriceRefreshes() throws Exception {
        open("ethereum");
        EditText coin = (EditText) app.find("coinAmount");
        coin.getOnFocusChangeListener().onFocusChange(coin, true);
        coin.setText("2");
        app.idle(200);
        // The live refresh, every 11 s, brings a new price: the USD field follows the 2 coins typed.
        app.server.put("GET chart-list/prices", "{\"content\":[{\"shortName\":\"ethereum\",\"priceUsd\":\"3500\"}]}");
        // Running the main looper 12 seconds passes one 11-second refresh, which fetches the
        // registered price of 3500. The price reads $3,500, the coin field keeps 2, and USD
        // becomes 2 × 3500 = 7000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        app.idle(1000);
        assertEquals("$3,500", text("priceNow"));
        assertEquals("2", coin.getText().toString());
        assertEquals("7000", text("usdAmount"));
    }

    @Test
    public void bookmarkAndUnbookmark() throws Exception {
        open("bitcoin"); // bookmarked in the stand-in's data
        // The first tap removes the bookmark and the second adds it back, each checked by the
        // latest toast. The idle lets the request finish before the toast is read.
        app.tap("toolbar_fav");
        app.idle(500);
        assertEquals("از علاقه‌مندی‌ها حذف شد", ShadowToast.getTextOfLatestToast());
        app.tap("toolbar_fav");
        app.idle(500);
        assertEquals("به علاقه‌مندی‌ها اضافه شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsAndExchangesTabs() throws Exception {
        open("bitcoin");
        app.tap("news");
        app.idle(1000);
        assertTrue(app.texts().contains("Weekly Bitcoin analysis"));
        app.tap("exchanges");
        app.idle(1000);
        assertTrue(app.texts().contains("نوبیتکس / Nobitex"));
    }

    @Test
    public void exchangesTabShowsTheListWhenAnExchangeHasNoSellPrice() throws Exception {
        // One exchange has a USD currency and an empty sell price. The list must still show the
        // other exchange, so the empty value must not stop the binding.
        app.server.put("GET exchanges", "{\"status\":200,\"status_text\":\"ok\",\"content\":["
                + exchange("70", "Dollar desk", "USD", "59000", "") + ","
                + exchange("61", "Wallex", "IRT", "58400", "58050") + "]}");
        open("bitcoin");
        app.tap("exchanges");
        app.idle(1000);
        assertTrue(app.screen(), app.texts().contains("Wallex"));
    }

    /**
     * Builds one exchange entry as JSON text, with the sell key spelled currentsellPrice. Values
     * are joined in unescaped, so none may contain a quote.
     */
    private static String exchange(String id, String title, String currency, String buy, String sell) {
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"type\":\"exchange\",\"currentBuyPrice\":\"" + buy
                + "\",\"currentsellPrice\":\"" + sell + "\",\"siteUrl\":\"https://x.example\",\"shortDesc\":\"\","
                + "\"logo\":\"\",\"currency\":\"" + currency + "\"}";
    }

    @Test
    public void tradingView_loadsTheChartUrl() {
        // The check compares the URL with the last one handed to the WebView, read from its
        // shadow, not with a finished page load.
        String url = app.server.url() + "/img/tradingview-bitcoin.png";
        TradingViewActivity a = app.start(TradingViewActivity.class, new Intent().putExtra("url", url));
        WebView web = a.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void tradePredictAndCategoryChip_openTheirScreens() throws Exception {
        open("bitcoin");
        // performClick is used here, and the started intent is read from the shadow without
        // following it. Either of the two prediction screens passes.
        app.find("dailypredict").performClick();
        Intent predict = shadowOf(app.current).getNextStartedActivity();
        assertEquals("SCREEN " + predict, true, predict.getComponent().getClassName().endsWith("DailyPredictionListActivity")
                || predict.getComponent().getClassName().endsWith("SingleDailyCrypto"));

        // The futures button must store BTC as the pending trade symbol in PrefManager and start
        // MainActivity. The idle runs before the preference is read.
        app.find("leagueTransaction").performClick();
        app.idle(300);
        assertEquals("BTC", AppController.getInstance().getPrefManger().getPendingFuturesTradeSymbol());
        Intent league = shadowOf(app.current).getNextStartedActivity();
        assertTrue(String.valueOf(league), league != null && league.getComponent().getClassName().endsWith("MainActivity"));

        // The chip's label comes from the categories answer for this coin. Tapping it makes
        // CategoryCoinsActivity the current activity.
        app.tap("لایه یک"); // category chip from GET categories?coin=
        assertTrue(app.current instanceof app.prinenix.view.activity.CategoryCoinsActivity);
        assertTrue(app.texts().contains("لایه یک"));
    }
}
