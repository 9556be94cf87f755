/*
 * Checks NotificationRouter, WidgetFetchGate and the list widgets at unit level, against a Main
 * that setUp has already started in the finished-first-run state. push stores a payload, applies
 * it to Main and returns whatever Main started. cls reduces that result to a class name, an action
 * or null, and null means nothing was opened. The widget tests count the server's recorded
 * requests by route. hostProviderUpdates replaces AppWidgetManager's service by reflection so that
 * provider-wide updates reach each widget.
 */
package app.prinenix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.RemoteViews;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.NotificationRouter;
import app.prinenix.helper.PortfoListWidget;
import app.prinenix.helper.PriceListWidget;
import app.prinenix.helper.TopCoinListWidget;
import app.prinenix.helper.WidgetFetchGate;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.membership.MembershipActivity;
import app.prinenix.view.activity.OverViewActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.gems.GemsV2Activity;
import app.prinenix.view.pulse.MarketPulseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** NotificationRouter's type-to-screen mapping and pending store, an unknown type, WidgetFetchGate's throttle, an empty watchlist or portfolio widget. */
@RunWith(RobolectricTestRunner.class)
public class NotifyRulesTest {

    private AppDriver app;
    private MainActivity main;

    /**
     * Each test gets a fresh driver, the finished-first-run state and a started Main, and tearDown
     * stops the driver after every test.
     */
    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        NotifyJobsTest.laterRun(app);
        main = app.start(MainActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Stores a push payload as the messaging service does, then lets Main apply it; returns the screen started. */
    private Intent push(String json) throws Exception {
        // The payload is stored first and applied second, matching the order the router expects.
        // getNextStartedActivity removes the intent it returns, so each push sees only what it
        // started itself.
        NotificationRouter.storeFromJson(new JSONObject(json));
        NotificationRouter.applyPending(main);
        return shadowOf(main).getNextStartedActivity();
    }

    private static String cls(Intent i) {
        // Gives null for no intent and the action for an intent with no component, such as a VIEW
        // link. Otherwise it gives the target class name.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    @Test
    public void eachTypeOpensItsScreenOrTab() throws Exception {
        // The router accepts both the click_type/click_id and the type/id key pairs. The "dp" row
        // expects whichever activity HomeNavigator.dailyPredictActivity returns.
        Object[][] screens = {
                {"{\"click_type\":\"crypto\",\"click_id\":\"bitcoin\"}", SingleCrypto.class},
                {"{\"type\":\"news\",\"id\":\"101\"}", SingleNews.class},
                {"{\"type\":\"clubnews\",\"id\":\"103\"}", SignalNewsActivity.class},
                {"{\"type\":\"market_pulse\"}", MarketPulseActivity.class},
                {"{\"type\":\"hourly_prediction\"}", HourlyPredictList.class},
                {"{\"type\":\"dp\"}", HomeNavigator.dailyPredictActivity()},
                {"{\"type\":\"portfolio\"}", PortfoActivity.class},
                {"{\"type\":\"gold\"}", MembershipActivity.class},
                {"{\"type\":\"overview\"}", OverViewActivity.class},
                {"{\"type\":\"gems\"}", GemsV2Activity.class},
                {"{\"type\":\"games\"}", GameListActivity.class}};
        for (Object[] s : screens) assertEquals((String) s[0], ((Class<?>) s[1]).getName(), cls(push((String) s[0])));
        Intent coin = push("{\"click_type\":\"coin\",\"click_id\":\"ethereum\"}");
        // A coin push opens a screen that carries the coin id as the "id" extra.
        assertEquals("ethereum", coin.getStringExtra("id"));

        // These types start no activity and instead switch Main's bottom pager. " Futures " still
        // maps to the league tab, so the type is trimmed and its case ignored, and both "markets"
        // and "watchlist" lead to the prices tab.
        Object[][] tabs = {
                {"{\"type\":\" Futures \",\"id\":\"42\"}", HomeNavigator.LEAGUE},
                {"{\"type\":\"markets\"}", HomeNavigator.PRICES},
                {"{\"type\":\"home\"}", HomeNavigator.HOME},
                {"{\"type\":\"watchlist\"}", HomeNavigator.PRICES}};
        for (Object[] t : tabs) {
            assertNull((String) t[0], cls(push((String) t[0])));
            assertEquals((String) t[0], HomeNavigator.pagerIndex((Integer) t[1]), MainActivity.mBottomNavigationViewPager.getCurrentItem());
        }
    }

    @Test
    public void pendingPartsMergeAndOpenOnceThenAreCleared() throws Exception {
        // the push brings the type, the tap's intent the id: both make one target
        NotificationRouter.storeFromJson(new JSONObject("{\"type\":\"news\",\"delivery_id\":\"d-1\"}"));
        // The type comes from the stored push and the id from the activity's intent extras.
        // applyPending combines the two into one news target with id "101".
        main.setIntent(new Intent().putExtra("click_id", "101"));
        NotificationRouter.applyPending(main);
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleNews.class.getName(), cls(news));
        assertEquals("101", news.getStringExtra("id"));
        // Idling lets the analytics post for delivery d-1 reach the server before the check.
        app.idle(500);
        assertTrue(app.server.received.toString(), NotifyJobsTest.received(app, "POST analytics/notification-open {deliveryId=d-1"));
        // opened once: the next start finds nothing pending
        main.setIntent(new Intent());
        NotificationRouter.applyPending(main);
        // A second apply with nothing pending starts nothing, and the stored notification type has
        // been reset to the empty string.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", AppController.getInstance().getPrefManger().getNotifType());
        // a delivery id alone is no target; a VIP news without an id opens nothing
        main.setIntent(new Intent().putExtra("delivery_id", "d-2"));
        NotificationRouter.applyPending(main);
        assertNull(cls(push("{\"type\":\"vipnews\"}")));
    }

    @Test
    public void unknownTypeOpensOnlyItsLink() throws Exception {
        // An unknown type with only an id opens nothing.
        assertNull(cls(push("{\"type\":\"mystery\",\"id\":\"5\"}")));
        Intent link = push("{\"type\":\"mystery\",\"url\":\"example.org/promo\"}");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/promo", link.getDataString());
        // a known type keeps its screen even with a link beside it
        assertEquals(SingleNews.class.getName(), cls(push("{\"type\":\"news\",\"id\":\"101\",\"url\":\"https://example.org/x\"}")));
    }

    private int chartListRequests() {
        int n = 0;
        synchronized (app.server.received) {
            // Counts the chart-list requests sorted by rank ascending, which is the top-coin
            // widget's fetch.
            for (String r : app.server.received) if (r.startsWith("GET chart-list {sort=rank-asc")) n++;
        }
        return n;
    }

    @Test
    public void widgetFetchesAtMostEveryTwoMinutesUnlessRefreshed() throws Exception {
        TopCoinListWidget w = new TopCoinListWidget();
        AppWidgetManager m = AppWidgetManager.getInstance(main);
        // Clearing first makes the counts below start from zero.
        app.server.received.clear();
        w.onUpdate(main, m, new int[]{1});
        app.idle(1000);
        assertEquals(1, chartListRequests());
        // A second periodic update inside the interval sends no fetch, so the count stays at 1.
        w.onUpdate(main, m, new int[]{1});
        app.idle(500);
        assertEquals(1, chartListRequests());
        // the refresh button forces a fetch
        w.onReceive(main, new Intent("UPDATE_LIST"));
        app.idle(1000);
        assertEquals(2, chartListRequests());
        // two minutes after the last fetch the periodic update passes again
        main.getSharedPreferences("widget_fetch_gate", 0).edit()
                .putLong("topcoins", System.currentTimeMillis() - WidgetFetchGate.INTERVAL_MS - 1).commit();
        assertTrue(WidgetFetchGate.allow(main, "topcoins", false));
        assertFalse(WidgetFetchGate.allow(main, "topcoins", false));
        assertTrue(WidgetFetchGate.allow(main, null, false));
    }

    private int requests(String route) {
        int n = 0;
        synchronized (app.server.received) {
            // Appending " {" makes the route match exactly, so a longer route that starts with the
            // same text is not counted.
            for (String r : app.server.received) if (r.startsWith(route + " {")) n++;
        }
        return n;
    }

    /** As the home screen does, hands a provider-wide update to each of the provider's widgets (Robolectric keeps only per-id ones). */
    private static void hostProviderUpdates(AppWidgetManager m) throws Exception {
        // Loads the platform's internal widget service interface by name so a proxy can implement
        // it.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Field f = AppWidgetManager.class.getDeclaredField("mService");
        f.setAccessible(true);
        // The proxy handles only updateAppWidgetProvider, which it forwards as a per-id update to
        // every widget of that provider. Every other call does nothing and returns null.
        f.set(m, Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("updateAppWidgetProvider"))
                m.updateAppWidget(m.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
            return null;
        }));
    }

    @Test
    public void watchlistWidgetWithNoBookmarksStillGetsItsRefreshButton() throws Exception {
        // The bookmark route answers with an empty list. The idle lets requests still pending from
        // Main's start finish before the clear, so the count covers only the widget.
        app.server.put("GET users/coin-bookmark", "{\"status\":200,\"content\":[]}");
        app.idle(500);
        app.server.received.clear();
        AppWidgetManager m = AppWidgetManager.getInstance(AppController.getInstance());
        hostProviderUpdates(m);
        int id = shadowOf(m).createWidget(PriceListWidget.class, R.layout.widget_note_list);
        app.idle(2000);
        // Creating the widget triggers exactly one bookmark fetch.
        assertEquals(1, requests("GET users/coin-bookmark"));
        // the empty list still gets the built views: the refresh button fetches again
        shadowOf(m).getViewFor(id).findViewById(R.id.refresh).performClick();
        app.idle(2000);
        assertEquals(2, requests("GET users/coin-bookmark"));
    }

    @Test
    public void portfolioWidgetWithNoAssetsStillGetsItsRefreshButton() throws Exception {
        // The portfolio fetch runs for a logged-in user with a token, so both are set before the
        // widget is created.
        AppController.getInstance().getPrefManger().setLogin();
        AppController.getInstance().getPrefManger().setUserToken("user-token-test");
        app.server.put("GET portfolio/assets", "{\"status\":200,\"content\":{\"assets\":[]}}");
        app.idle(500);
        app.server.received.clear();
        AppWidgetManager m = AppWidgetManager.getInstance(AppController.getInstance());
        hostProviderUpdates(m);
        int id = shadowOf(m).createWidget(PortfoListWidget.class, R.layout.widget_portfo_list);
        app.idle(2000);
        // Creating the widget triggers exactly one assets fetch, and the refresh click below must
        // add a second one.
        assertEquals(1, requests("GET portfolio/assets"));
        // an empty portfolio still gets the built views: the refresh button fetches again
        shadowOf(m).getViewFor(id).findViewById(R.id.refresh).performClick();
        app.idle(2000);
        assertEquals(2, requests("GET portfolio/assets"));
    }
}
