/*
 * Drives the Prices tab inside MainActivity after tab_books is tapped. Tests cover the price rows,
 * column sorts, chips, domestic and global sub-tabs, watchlist, header search, portfolio card and
 * settings dialog. Views are reached through static fields of ChartListFragment
 * (chartsearchLayout, setting, searchBox), so each lookup needs openPrices first. rows and tapText
 * read and tap whatever a RecyclerView has laid out, and chartList builds an answer from the
 * prices data file. rows and chartList are package-visible and are also used by PricesMoreTest and
 * ExchangesAndCategoryTest.
 */
package app.prinenix.prices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.fragment.ChartListFragment;

/** The Prices tab (ChartListFragment in MainActivity, reached by the bottom bar's tab_books). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class PricesTabTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // A later run: the first-run flags, token and dollar rate that Splash/Intro leave.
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
     * Starts the main screen, taps the tab, then idles 1.5 s so the first list is bound.
     */
    private void openPrices() throws Exception {
        app.start(MainActivity.class, new Intent());
        app.tap("tab_books");
        app.idle(1500);
    }

    /** The body of the Prices tab (its list, under the sub-tabs). */
    private View body() {
        // The parent of the search results view is the tab body; priceRows and click look inside
        // it.
        return (View) ChartListFragment.chartsearchLayout.getParent();
    }

    /** The texts of one view (by id) in the rows that the list shows, top first. */
    static List<String> rows(RecyclerView list, int id) {
        // Only children the RecyclerView has attached are read, so rows that are off screen are
        // missing. Rows lacking the view, or showing empty text, are skipped, so the result can be
        // shorter than the child count, or empty.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView s = list.getChildAt(i).findViewById(id);
            if (s != null && s.getText().length() > 0) out.add(s.getText().toString());
        }
        return out;
    }

    private List<String> priceRows() {
        return rows(body().findViewById(R.id.recycler_price), R.id.name); // a price row shows the symbol in "name"
    }

    private void click(int id) {
        // The idle after the click lets the re-sorted list be bound before the next read.
        body().findViewById(id).performClick();
        app.idle(1500);
    }

    /** Taps a text shown in this list as a finger does: the nearest clickable view that holds it. */
    static void tapText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches substrings without regard to case. The exact-text check
            // below keeps "SOL" from matching a longer symbol, and hidden views are skipped.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) {
                if (!v.isShown() || !text.contentEquals(((TextView) v).getText())) continue;
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                return;
            }
        }
        // Reached only when no attached row shows exactly this text.
        throw new AssertionError("no row shows " + text);
    }


    /** A chart-list answer holding the stand-in's own items of these coins. */
    static String chartList(String... coins) throws Exception {
        // Reads the "GET chart-list" answer from stubs/server/data/prices.json. It keeps the
        // entries whose short_name matches, in the order the names are given; an unknown name adds
        // nothing, and a repeated name adds its entry again.
        org.json.JSONObject all = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/server/data/prices.json")), "UTF-8")).getJSONObject("GET chart-list");
        org.json.JSONArray in = all.getJSONArray("content"), out = new org.json.JSONArray();
        for (String c : coins)
            for (int i = 0; i < in.length(); i++)
                if (c.equals(in.getJSONObject(i).getString("short_name"))) out.put(in.getJSONObject(i));
        // The answer carries status 200 and the chosen entries as its content.
        return new org.json.JSONObject().put("status", 200).put("content", out).toString();
    }

    @Test
    public void browsePrices_statsAndTheSortEachColumnSends() throws Exception {
        openPrices();
        assertEquals("BTC", priceRows().get(0)); // rank-asc
        assertTrue(app.texts().contains("۵۴.۲٪")); // BTC dominance from market-overview
        click(R.id.priceLayout);                 // price-desc
        assertEquals("BTC", priceRows().get(0));
        click(R.id.priceLayout);                 // price-asc
        assertEquals("USDT", priceRows().get(0));
        click(R.id.changeLayout);                // change24-desc: BNB +4.8%
        assertEquals("BNB", priceRows().get(0));
        click(R.id.changeLayout);                // change24-asc: SOL -3.6%
        assertEquals("SOL", priceRows().get(0));
        tapText(body().findViewById(R.id.recycler_price), "SOL"); // the coin's symbol in its row
        // The started intent is read without following it. Its id extra is the coin's short name.
        Intent next = shadowOf(app.current).getNextStartedActivity();
        assertEquals(SingleCrypto.class.getName(), next.getComponent().getClassName());
        assertEquals("solana", next.getStringExtra("id"));
    }

    @Test
    public void trendingChip_asksForTheTrendingSort() throws Exception {
        // This is registered under the key with sort=trending, so only the trending chip's request
        // gets the single coin.
        app.server.put("GET chart-list?sort=trending", chartList("solana"));
        openPrices();
        app.tap("🔥  Trending");
        app.idle(1500);
        assertEquals(List.of("SOL"), priceRows());
    }

    @Test
    public void domesticAndGlobalMarkets() throws Exception {
        openPrices();
        app.tap("بازار داخلی");
        app.idle(1500);
        assertTrue(app.texts().toString(), app.texts().contains("دلار آمریکا"));
        app.tap("بازار جهانی");
        app.idle(1500);
        assertTrue(app.texts().toString(), app.texts().contains("S&P 500"));
    }

    @Test
    public void watchlist_asksToSignInWhenLoggedOut_andListsBookmarksWhenIn() throws Exception {
        openPrices();
        // While logged out, the watchlist shows a sign-in prompt and no price rows.
        app.tap("واچ لیست");
        app.idle(1000);
        assertTrue(app.texts().contains("برای دیدن واچ لیست وارد حساب کاربری خود شوید"));
        assertTrue(priceRows().isEmpty());

        AppController.getInstance().getPrefManger().setLogin();
        AppController.getInstance().getPrefManger().setUserToken("utok");
        // Login is set in the middle of the test. Switching to all coins and back makes the
        // watchlist load again, now with the user token.
        app.tap("همه ارزها");
        app.tap("واچ لیست");
        app.idle(1500);
        assertTrue(priceRows().toString(), priceRows().contains("BTC"));
    }

    @Test
    public void headerSearch_ordersByRelevanceThenRank_andOpensTheCoin() throws Exception {
        // The server answers in another order; the screen shows the SearchCoinSort order.
        app.server.put("GET search", "{\"status\":200,\"content\":["
                + "{\"short_name\":\"tether\",\"rank\":\"3\",\"symbol\":\"USDT\",\"name\":\"Tether\",\"priceUsd\":\"1\"},"
                + "{\"short_name\":\"bitcoin\",\"rank\":\"1\",\"symbol\":\"BTC\",\"name\":\"Bitcoin on eth\",\"priceUsd\":\"67250\"},"
                + "{\"short_name\":\"ethereum\",\"rank\":\"2\",\"symbol\":\"ETH\",\"name\":\"Ethereum\",\"priceUsd\":\"3480\"}]}");
        openPrices();
        // The search icon is reached by position: it is the second child of the header that holds
        // the settings button.
        ViewGroup header = (ViewGroup) ChartListFragment.setting.getParent();
        header.getChildAt(1).performClick(); // the search icon
        // The input is the first child of searchBox. Setting its text starts the search, and the
        // idle lets the answer arrive.
        EditText input = (EditText) ((ViewGroup) ChartListFragment.searchBox).getChildAt(0);
        input.setText("eth");
        app.idle(1500);
        RecyclerView results = (RecyclerView) ChartListFragment.chartsearchLayout;
        // ETH is the exact symbol match, so it leads even though the server sends it last. BTC and
        // USDT, whose names both contain "eth", follow by rank, 1 before 3.
        assertEquals(List.of("(ETH)", "(BTC)", "(USDT)"), rows(results, R.id.symbol));

        // tapText needs the exact "(ETH)" shown, then clicks that row's clickable ancestor.
        tapText(results, "(ETH)");
        Intent next = shadowOf(app.current).getNextStartedActivity();
        assertEquals(SingleCrypto.class.getName(), next.getComponent().getClassName());
        assertEquals("ethereum", next.getStringExtra("id"));
    }

    @Test
    public void headerSearch_eachRowShowsItsOwnCoinsPriceAndChange() throws Exception {
        AppController.getInstance().getPrefManger().setMainCryptoCurrency("usd");
        openPrices();
        ViewGroup header = (ViewGroup) ChartListFragment.setting.getParent();
        header.getChildAt(1).performClick(); // the search icon
        EditText input = (EditText) ((ViewGroup) ChartListFragment.searchBox).getChildAt(0);
        RecyclerView results = (RecyclerView) ChartListFragment.chartsearchLayout;

        // Each answer is registered before the text change that asks for it.
        app.server.put("GET search", "{\"status\":200,\"content\":[{\"short_name\":\"bitcoin\",\"rank\":\"1\",\"symbol\":\"BTC\","
                + "\"name\":\"Bitcoin\",\"priceUsd\":\"67250\",\"changePercent24HrUsd\":\"2.35\",\"volumeUsd24Hr\":\"31000000000\"}]}");
        input.setText("bi");
        app.idle(1500);
        // priceUsd 67250 is shown grouped as $67,250, and a volume of 31000000000 is shown as
        // Vol:31B.
        assertEquals(List.of("$67,250"), rows(results, R.id.price));
        assertEquals(List.of("Vol:31B"), rows(results, R.id.vol));

        // The row is bound again for the next answer's coin: a price sent as null.
        app.server.put("GET search", "{\"status\":200,\"content\":[{\"short_name\":\"bitcoin-cash\",\"rank\":\"20\",\"symbol\":\"BCH\","
                + "\"name\":\"Bitcoin Cash\",\"priceUsd\":null,\"changePercent24HrUsd\":\"-1.5\"}]}");
        input.setText("bitcoin c");
        app.idle(1500);
        assertEquals(List.of("(BCH)"), rows(results, R.id.symbol));
        // The empty price and volume lists mean those views were cleared to empty text for BCH,
        // since rows() drops empty texts. A row still holding BTC's earlier values would fail
        // here.
        assertEquals(List.of(), rows(results, R.id.price));
        assertEquals(List.of("-1.5%"), rows(results, R.id.percent));
        assertEquals(List.of(), rows(results, R.id.vol));

        // A price that does not parse leaves the change shown; a missing change leaves the price.
        app.server.put("GET search", "{\"status\":200,\"content\":[{\"short_name\":\"bitcoin\",\"rank\":\"1\",\"symbol\":\"BTC\","
                + "\"name\":\"Bitcoin\",\"priceUsd\":\"\",\"changePercent24HrUsd\":\"2.35\"},{\"short_name\":\"wrapped-bitcoin\","
                + "\"rank\":\"15\",\"symbol\":\"WBTC\",\"name\":\"Wrapped Bitcoin\",\"priceUsd\":\"67200\"}]}");
        input.setText("bitcoin");
        app.idle(1500);
        assertEquals(List.of("(BTC)", "(WBTC)"), rows(results, R.id.symbol));
        // WBTC has no change field, so it shows "---". BTC's empty price leaves its price view
        // blank, so only WBTC's $67,200 remains.
        assertEquals(List.of("+2.35%", "---"), rows(results, R.id.percent));
        assertEquals(List.of("$67,200"), rows(results, R.id.price));
    }

    @Test
    public void loggedIn_portfolioCardAndSettingsDialog() throws Exception {
        AppController.getInstance().getPrefManger().setLogin();
        AppController.getInstance().getPrefManger().setUserToken("utok");
        openPrices();
        assertTrue(app.texts().contains("$9,886.65")); // portfolio/assets totalAmountUsd
        ChartListFragment.setting.performClick();
        app.idle(300);
        // setting is a static handle on the header's settings button. Its click must show the
        // SettingDialog nested in AllCoinsPriceFragment.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.prinenix.view.fragment.AllCoinsPriceFragment.SettingDialog);
    }

    @Test
    public void longList_showsItsLastCoinPastTheAdRows() throws Exception {
        // 38 coins: ad rows follow the 13th coin and each further 12, so the 38th still gets a row.
        org.json.JSONObject btc = new org.json.JSONObject(chartList("bitcoin")).getJSONArray("content").getJSONObject(0);
        org.json.JSONArray coins = new org.json.JSONArray();
        // Each copy of bitcoin's entry gets its own short name, symbol C1 to C38 and rank, so the
        // last symbol expected is known.
        for (int i = 1; i <= 38; i++)
            coins.put(new org.json.JSONObject(btc.toString()).put("short_name", "coin" + i).put("symbol", "C" + i).put("rank", "" + i));
        app.server.put("GET chart-list", new org.json.JSONObject().put("status", 200).put("content", coins).toString());
        openPrices();
        RecyclerView list = body().findViewById(R.id.recycler_price);
        // The adapter's last position counts the ad rows too. Scrolling there must lay out C38.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.idle(500);
        assertTrue(priceRows().toString(), priceRows().contains("C38"));
    }

    @Test
    public void settingsDialog_offersAndSelectsRialForAFarsiUser() throws Exception {
        // irr is stored before the tab opens, so the dialog must both offer rial and preselect it
        // among its four entries.
        AppController.getInstance().getPrefManger().setMainCryptoCurrency("irr");
        openPrices();
        ChartListFragment.setting.performClick();
        app.idle(300);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d instanceof app.prinenix.view.fragment.AllCoinsPriceFragment.SettingDialog);
        android.widget.Spinner spinner = d.findViewById(R.id.spinner);
        assertEquals(4, spinner.getCount());
        assertEquals("IRR", spinner.getSelectedItem());
    }
}
