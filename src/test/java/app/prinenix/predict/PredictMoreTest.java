/*
 * Robolectric tests, run as a logged-in user, that drive the portfolio trade form, game pages,
 * daily and hourly coin pages and the news list through AppDriver. Several tests replace a stub
 * route before or during a run, either with an edited copy from stubbed() or with an inline body,
 * to reach error, empty or edit cases. Most checks read the request log to see what was sent, or
 * read view texts and named views found by app.find. Fixed idles give searches, dialogs and
 * responses time to land.
 */
package app.prinenix.predict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.prinenix.AppDriver;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.model.Crypto;
import app.prinenix.view.activity.DailyPredictList;
import app.prinenix.view.activity.GameActivity;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SingleCryptoNew;
import app.prinenix.view.activity.SingleGame;
import app.prinenix.view.activity.SingleDailyCrypto;
import app.prinenix.view.activity.SingleGameHistory;
import app.prinenix.view.dialog.PredictHourlyDialog;

/** Portfolio trades, a game's start and history, the weekly contest ranking with power-ups. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PredictMoreTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        PrefManager p = AppController.getInstance().getPrefManger();
        p.setLogin();
        p.setUserToken("user-token");
        p.setToken("guest-token");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void portfolioAddAssetBySearchThenBuyAndSell() throws Exception {
        AppController.getInstance().getPrefManger().setFreeAssetsNumber(10);
        app.start(PortfoActivity.class, new Intent());
        app.tap("addAssets");
        // The sheet lists the first ten of the stand-in's twelve coins by rank; its search finds the others.
        assertTrue(app.screen(), app.texts().contains("CHAINLINK") && !app.texts().contains("LITECOIN"));
        ((EditText) app.find("searchEdittext")).setText("lite");
        // Idles 1.5 s after each search edit so the filtered list is shown before it is read.
        app.idle(1500);
        assertTrue(app.screen(), app.texts().contains("LITECOIN"));
        ((EditText) app.find("searchEdittext")).setText("bit");
        app.idle(1500);
        app.tap("BITCOIN");
        // Choosing the coin fills the price field with its current USD price.
        assertEquals("67250.12", ((EditText) app.find("price")).getText().toString());
        // Price is checked first, then the amount; neither failure posts anything.
        ((EditText) app.find("price")).setText("0");
        app.tap("addTransaction");
        assertEquals("قیمت را وارد کنید", String.valueOf(((TextInputLayout) app.find("input_price")).getError()));
        ((EditText) app.find("price")).setText("60000");
        app.tap("addTransaction");
        // The amount was left empty, so its field gets an error too.
        assertTrue(((TextInputLayout) app.find("input_total")).getError() != null);
        assertFalse(app.server.received.toString().contains("POST portfolio/trade"));
        ((EditText) app.find("total")).setText("0.1");
        app.tap("addTransaction");
        // The assets route is replaced before the sell, so the portfolio reload after it shows
        // these figures: 0.1 BTC and a $725.01 gain.
        app.server.put("GET portfolio/assets", "{\"status\":200,\"content\":{\"assets\":[{\"coin\":\"bitcoin\",\"coinSymbol\":\"BTC\",\"coinImage\":\"\",\"coinName\":\"Bitcoin\",\"coinPriceUsd\":\"67250.12\",\"totalAmountCoin\":\"0.1\",\"currentValueUsd\":\"6725.01\",\"benefit\":\"725.01\",\"benefitPercent\":\"12.08\",\"sumBuysUsd\":\"6000\",\"sumSellsUsd\":\"0\",\"avgPriceUsd\":\"60000\",\"changePercent24HrUsd\":\"2.35\",\"rank\":\"1\"}],\"dollarPrice\":58200,\"totalAmountUsd\":6725.01,\"benefits\":725.01,\"benefitsPercent\":12.08}}");
        // A sell: the same form in sell mode.
        app.tap("addAssets");
        ((EditText) app.find("searchEdittext")).setText("bit");
        app.idle(1500);
        app.tap("BITCOIN");
        // sellButton switches the same form to sell mode and keeps the prefilled price.
        app.tap("sellButton");
        ((EditText) app.find("total")).setText("0.05");
        app.tap("addTransaction");
        app.idle(1500);
        // The sent trade carries the prefilled price 67250.12, the Sell type and the coin's id.
        assertTrue(app.server.received.toString().contains("amount=0.05, price=67250.12, usdRate=58200, type=Sell, coin=bitcoin"));
        // The list shows the stubbed 0.1 BTC, not 0.1 minus 0.05, so these figures come from the
        // reloaded server assets and not from a local sum.
        assertTrue(app.screen(), app.texts().contains("0.1 BTC"));
        assertTrue(app.texts().contains("$725.01"));
    }

    @Test
    public void portfolioTradeInEnglishSendsTheDateShown() throws Exception {
        PrefManager p = AppController.getInstance().getPrefManger();
        // The English language is set before start; it is the case whose shown date must match the
        // one sent.
        p.setAppLang("en");
        p.setFreeAssetsNumber(10);
        app.start(PortfoActivity.class, new Intent());
        app.tap("addAssets");
        ((EditText) app.find("searchEdittext")).setText("bit");
        app.idle(1500);
        app.tap("BITCOIN");
        String shown = ((TextView) app.find("date")).getText().toString();
        ((EditText) app.find("total")).setText("0.1");
        app.tap("addTransaction");
        // orElse("") turns a missing trade request into a failed assertion with an empty message
        // instead of an exception.
        String sent = app.server.received.stream().filter(r -> r.startsWith("POST portfolio/trade")).findFirst().orElse("");
        // The shown date must be yyyy-MM-dd HH:mm digits and must appear unchanged as the
        // request's date value.
        assertTrue(sent, shown.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") && sent.contains("date=" + shown));
    }

    @Test
    public void hourlyPredictionsWithNoSectionsOpenEmpty() throws Exception {
        // An empty content array must leave the list open.
        app.server.put("GET hourly-votes-page", "{\"status\":200,\"content\":[]}");
        app.start(HourlyPredictList.class, new Intent());
        assertTrue(app.screen(), app.current instanceof HourlyPredictList && !app.current.isFinishing());
    }

    @Test
    public void openedGameGoesToGameThenHistory() throws Exception {
        Intent i = new Intent();
        i.putExtra("id", "51");
        AppController.getInstance().getPrefManger().setCanGotoGame(0);
        // The * in the route matches any gameId. The game is Opened, the user is registered and
        // the server time is one minute past the start, which is the case in which the page moves
        // on to the game.
        app.server.put("GET game?gameId=*", "{\"status\":200,\"content\":[{\"gameTitle\":\"Coin quiz #12\",\"gameComment\":\"c\",\"gameTotalRegistered\":\"340\",\"gamePrizeTitle\":\"100 USDT\",\"lifeWithGemsText\":\"\",\"sponsorPhoto\":\"\",\"sponsorName\":\"Sponsor Exchange\",\"sponsorLink\":\"https://sponsor.example\",\"gameType\":\"quiz\",\"gameGems\":\"0\",\"gameStatus\":\"Opened\",\"gamePrizeType\":\"Coins\",\"gamePhotoUrl\":\"null\",\"userRegistered\":true,\"gameDate\":\"2030-01-03T20:00:00\",\"serverDate\":\"2030-01-03T20:01:00\",\"registerText\":\"Register\"}]}");
        app.start(SingleGame.class, i);
        // After follow(), the current activity must be the game itself.
        app.follow();
        assertTrue(app.screen(), app.current instanceof GameActivity);
        assertTrue(app.texts().contains("نوع جایزه: کوین"));
        app.tap("تاریخچه بازی");
        assertTrue(app.current instanceof SingleGameHistory);
    }

    @Test
    public void gameHistoryWinnersAndWallet() throws Exception {
        Intent i = new Intent();
        i.putExtra("id", "53");
        app.start(SingleGameHistory.class, i);
        // The history shows three winners.
        assertTrue(app.screen(), app.texts().contains("3 نفر"));
        app.tap("submit");
        // Submitting with an empty wallet field only raises a toast.
        assertEquals("آدرس والت خود را وارد نکرده اید", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) app.find("wallet")).setText("TXabc123");
        app.tap("submit");
        // The confirmation dialog's positive button sends the wallet, and the idle lets the
        // request be recorded.
        app.root().findViewById(android.R.id.button1).performClick();
        app.idle(1000);
        assertTrue(app.server.received.toString(), app.server.received.toString().contains("wallet=TXabc123"));
    }

    @Test
    public void weeklyRankingAndPowerUpFromHourlyCoin() throws Exception {
        app.start(HourlyPredictList.class, new Intent());
        // Waits the same way as openHourlyBitcoin: up to 40 idles of 200 ms for the Bitcoin row.
        for (int i = 0; i < 40 && !app.texts().contains("Bitcoin"); i++) app.idle(200);
        app.tap("Bitcoin");
        app.tap("رتبه‌بندی ساعتی");
        app.idle(1000);
        // The weekly hourly ranking: the user's own row from users/contest-ranking, the list from contest-rankings.
        assertTrue(app.screen(), app.texts().contains("900 سکه"));
        assertTrue(app.texts().contains("31"));
        assertTrue(app.texts().contains("satoshi"));
        // Tapping the contest title opens its power-up dialog, found by class name in the dump.
        app.tap("Hourly weekly contest");
        assertTrue(app.screen(), app.screen().contains("PowerUpDialog"));
        assertTrue(app.texts().contains("Double your hourly contest coins this week"));
    }

    private static JSONObject stubbed(String route) throws Exception {
        // Parses the stub file on every call, so each caller gets its own object to change.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/predict.json")), "UTF-8")).getJSONObject(route);
    }

    private void openHourlyBitcoin() throws Exception {
        app.start(HourlyPredictList.class, new Intent());
        // Waits up to about 8 s for the list's Bitcoin row before tapping it.
        for (int i = 0; i < 40 && !app.texts().contains("Bitcoin"); i++) app.idle(200);
        app.tap("Bitcoin");
    }

    @Test
    public void dailyStatsSkipABarWithoutPercent() throws Exception {
        JSONObject stats = stubbed("GET users/vote-stats");
        // Nulls the percent of the second choice only.
        stats.getJSONArray("content").getJSONObject(1).put("choicePercent", JSONObject.NULL);
        app.server.put("GET users/vote-stats", stats.toString());
        Crypto c = new Crypto();
        c.setShortName("bitcoin");
        c.setSymbol("BTC");
        c.setName("Bitcoin");
        c.setPriceUsd("67250.12");
        // The coin is passed whole as the item extra, not through a link.
        app.start(SingleDailyCrypto.class, new Intent().putExtra("item", c));
        app.tap("آمار");
        // The other five choices still get their bars, each under its own title.
        XAxis x = ((BarChart) app.find("barchart")).getXAxis();
        assertEquals(5, x.getLabelCount());
        // Index 1 must still hold this title, so the labels follow the remaining bars.
        assertEquals("0 to +1%", x.label(1));
    }

    @Test
    public void dailyPredictionFromALinkOpensTheCoin() throws Exception {
        app.start(SingleDailyCrypto.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.daily://bitcoin")));
        // The daily link's host is sent as the vote symbol.
        assertTrue(app.server.received.toString(), app.server.received.contains("GET users/vote {symbol=bitcoin}"));
    }

    @Test
    public void coinPageFromAPassedCoinShowsItsTabs() throws Exception {
        Crypto c = new Crypto();
        c.setShortName("bitcoin");
        c.setName("Bitcoin");
        app.start(SingleCryptoNew.class, new Intent().putExtra("item", c));
        assertEquals("Bitcoin", ((TextView) app.find("toolbar_title")).getText().toString());
        // buttonLayout must be shown, not merely present.
        assertTrue(app.screen(), app.find("buttonLayout").isShown());
    }

    @Test
    public void newsListAsksForTheCategoryOrTagItIsGiven() throws Exception {
        app.start(DailyPredictList.class, new Intent().putExtra("contentId", "22"));
        // contentId is sent as typeId on the first page's request.
        assertTrue(app.server.received.toString(), app.server.received.contains("GET news {pageId=1, typeId=22}"));
        app.start(DailyPredictList.class, new Intent().putExtra("tag", "bitcoin"));
        // A tag is sent as tags instead of typeId, and the toolbar then shows the tag.
        assertTrue(app.server.received.toString(), app.server.received.contains("GET news {pageId=1, tags=bitcoin}"));
        assertEquals("bitcoin", ((TextView) app.find("toolbar_title")).getText().toString());
    }

    @Test
    public void hourlyReportsRetryShowsTheRowsAfterAnError() throws Exception {
        String good = stubbed("GET users/hourly-vote-history").toString();
        // The history route first answers 500, so the reports tab shows its error text.
        app.server.put("GET users/hourly-vote-history", "{\"_http\":500,\"status\":500}");
        openHourlyBitcoin();
        app.tap("گزارش‌ها");
        assertTrue(app.screen(), app.texts().contains("خطا در دریافت اطلاعات"));
        // Serving the good body again before retry lets the same tab load its rows and drop the
        // error.
        app.server.put("GET users/hourly-vote-history", good);
        app.tap("retry");
        assertTrue(app.screen(), app.texts().contains("90 سکه") && !app.texts().contains("خطا در دریافت اطلاعات"));
    }

    @Test
    public void hourlyGemEditAsksForANewChoice() throws Exception {
        JSONObject vote = stubbed("GET users/hourly-vote");
        // Gem editing is turned on for the first vote entry, which is what puts the edit control
        // on screen.
        vote.getJSONArray("content").getJSONObject(0).put("timeLeftToPredictWithGem", true);
        app.server.put("GET users/hourly-vote", vote.toString());
        openHourlyBitcoin();
        app.tap("کاهش");
        // tap returns true only when it found the view, so both the edit control and its confirm
        // must exist.
        assertTrue(app.tap("edit") && app.tap("بله"));
        // The edit clears both choices, so submitting now opens no prediction for the old one.
        assertTrue(app.tap("ثبت"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertFalse(app.screen(), d instanceof PredictHourlyDialog && d.isShowing());
        // The toast reports that nothing is selected.
        assertEquals("چیزی انتخاب نشده", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
