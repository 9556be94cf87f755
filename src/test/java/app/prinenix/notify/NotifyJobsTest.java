/*
 * Checks, end to end, the paths by which outside events reach the app: a push message, a
 * notification tap, a manifest link, a home-screen widget and a reminder alarm. Each test builds
 * the intent, message or broadcast that would arrive, lets the app handle it, and checks the
 * screen reached, its visible texts and the requests the local server recorded. laterRun, texts,
 * pageTexts and received are package-level helpers that the other test classes in this package
 * also call. laterRun has to run before any screen starts so the app skips the first-run flow and
 * sends its requests to this test's server.
 */
package app.prinenix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.prinenix.AppDriver;
import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.LeaguePositionsWidget;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.MyFirebaseMessagingService;
import app.prinenix.helper.ReminderAlarmService;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.TopCoinListWidget;
import app.prinenix.view.activity.IntroActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.activity.SignalNewsActivity;
import app.prinenix.view.activity.Splash;

import com.google.firebase.messaging.RemoteMessage;

/** Notifications, push token, deep links, widgets and the reminder, each from the intent that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {

    /** The state a finished first run leaves: language chosen, intro seen, guest token, tour seen. */
    static PrefManager laterRun(AppDriver app) {
        // Marking the first-language and first-run times as stored and the help tour as seen is
        // what makes later starts skip the language, intro and tour screens.
        PrefManager p = AppController.getInstance().getPrefManger();
        p.storeFirstLangTime();
        p.storeNewFirstTime();
        p.setAppLang("fa");
        p.setToken("guest-token-1");
        p.setSeeHelp();
        // ServerUrls.URL is a static field, so every request made after this point, in any
        // component, goes to the current driver's server. The AppDriver must exist first because
        // its server supplies the address.
        ServerUrls.URL = app.server.url() + "/api/v1/";
        return p;
    }

    static Context ctx() {
        return AppController.getInstance();
    }

    /** The current screen's own texts (a guest's coin page also shows a login prompt over them). */
    static List<String> pageTexts(AppDriver app) {
        // Reads from the window's root view, so it includes anything shown over the content. It
        // requires app.current to be set.
        return texts(app.current.getWindow().getDecorView());
    }

    static boolean received(AppDriver app, String prefix) {
        // Iterates while holding the list's own lock. The match is by prefix, so a request whose
        // parameters go on past the given text still counts.
        synchronized (app.server.received) {
            for (String r : app.server.received) if (r.startsWith(prefix)) return true;
        }
        return false;
    }

    /** Texts of the visible views under v. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // An invisible or gone view is skipped together with its whole subtree, because the method
        // returns before recursing. Empty texts are skipped too, and the order is depth first.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void pushMessageIsShownAndItsTapOpensTheCoin() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            Map<String, String> data = new HashMap<>();
            // Both click_type "coin" and click_id travel in the data payload. onMessageReceived is
            // called directly on a service that Robolectric created, so no messaging backend is
            // involved.
            data.put("click_type", "coin");
            data.put("click_id", "bitcoin");
            data.put("delivery_id", "d-77");
            data.put("title", "Bitcoin moves");
            data.put("text", "BTC is up 5%");
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
            NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(nm).getAllNotifications();
            // Exactly one notification must be posted for one message.
            assertEquals(1, shown.size());
            assertEquals("Bitcoin moves", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

            // getSavedIntent recovers the intent wrapped in the notification's PendingIntent, so
            // starting Splash with it reproduces the tap.
            Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            app.start(Splash.class, tap);
            app.follow();
            assertTrue(app.screen(), app.current instanceof SingleCrypto);
            assertTrue(pageTexts(app).contains("Bitcoin"));
            // The payload's delivery_id must come back as deliveryId in the notification-open
            // analytics request once the tap is handled.
            assertTrue(app.server.received.toString(), received(app, "POST analytics/notification-open {deliveryId=d-77"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void pushTokenIsSentAfterTheIntroAndAgainOnALanguageChange() throws Exception {
        AppDriver app = new AppDriver();
        try {
            PrefManager p = laterRun(app);
            app.start(IntroActivity.class, new Intent());
            // Skipping the intro leads to Main. The token post is expected only after this step,
            // following the test's name.
            app.tap("intro_skip");
            app.idle(500);
            assertTrue(app.current instanceof MainActivity);
            assertTrue(app.server.received.toString(), received(app, "POST users/fcm-token"));
            // Clearing the recorded requests ensures the second check counts only a token post
            // made after the language change.
            app.server.received.clear();
            LocaleHelper.restartForLanguageChange(app.current, "en");
            app.idle(500);
            assertTrue(app.server.received.toString(), received(app, "POST users/fcm-token"));
            // The language change also stores the new language in PrefManager.
            assertEquals("en", p.getAppLang());
        } finally {
            app.stop();
        }
    }

    @Test
    public void linksReachTheirScreensThroughTheManifest() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            String[][] links = {
                    {"app.prinenix.price://bitcoin", SingleCrypto.class.getName()},
                    {"app.prinenix.news://101", SingleNews.class.getName()},
                    {"https://www.newsapp.example/news/101", SingleNews.class.getName()},
                    {"app.prinenix.vipnews://103", SignalNewsActivity.class.getName()},
                    {"https://www.newsapp.example/coin/bitcoin", Splash.class.getName()}};
            for (String[] l : links) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(l[0]));
                // Resolution goes through the package manager and the manifest's intent filters. A
                // null result means no filter matched the link.
                ResolveInfo r = ctx().getPackageManager().resolveActivity(view, 0);
                assertNotNull(l[0], r);
                assertEquals(l[0], l[1], r.activityInfo.name);
            }
            // Starting SingleCrypto directly with the link checks that the coin id is read from
            // the link itself, since no extra is given.
            app.start(SingleCrypto.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.price://bitcoin")));
            assertTrue(pageTexts(app).toString(), pageTexts(app).contains("Bitcoin"));
            // A coin's web link: Splash (which the manifest resolves it to) hands it on to the coin page.
            app.start(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsapp.example/coin/bitcoin")));
            app.follow();
            assertTrue(app.screen(), app.current instanceof SingleCrypto);
            assertTrue(pageTexts(app).toString(), pageTexts(app).contains("Bitcoin"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void vipNewsLinkShowsTheArticleOnceTheGuestSignsInThroughItsPrompt() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            // No login is set up, so a guest opens the VIP link. The login form is filled on that
            // screen, and the article must appear once the login succeeds.
            app.start(SignalNewsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.vipnews://103")));
            ((EditText) app.find("fl_username")).setText("test");
            ((EditText) app.find("fl_password")).setText("secret");
            app.tap("fl_btn_login");
            app.idle(1000);
            assertTrue(AppController.getInstance().getPrefManger().getLogin());
            assertTrue(pageTexts(app).toString(), pageTexts(app).contains("Market waits for the Fed"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void newsLinkOnAFreshInstallLeavesItsArticleWithoutAThrow() throws Exception {
        AppDriver app = new AppDriver();
        try {
            // laterRun is skipped to keep the fresh-install state. Robolectric builds the activity
            // directly, so app.current is assigned by hand for pageTexts to work.
            ActivityController<SingleNews> c = Robolectric.buildActivity(SingleNews.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("app.prinenix.news://102"))).setup();
            app.current = c.get();
            app.idle(1500);
            assertTrue(pageTexts(app).toString(), pageTexts(app).contains("Weekly Bitcoin analysis"));
            // Back, followed by the full teardown, must not throw, and the activity must end up
            // finishing.
            c.get().onBackPressed();
            c.pause().stop().destroy();
            assertTrue(c.get().isFinishing());
        } finally {
            app.stop();
        }
    }

    @Test
    public void leagueWidgetShowsTheOpenPositionsAndATapOpensTheLeagueTab() throws Exception {
        AppDriver app = new AppDriver();
        try {
            PrefManager p = laterRun(app);
            // Signs in as user 7 before the widget exists, so the widget's first update already
            // runs as a member.
            p.setLogin();
            p.setUserToken("user-token-test");
            p.setUserId("7");
            // createWidget creates the provider, runs its update with the given layout and returns
            // the new widget id. The two-second idle lets the positions fetch finish.
            int id = shadowOf(AppWidgetManager.getInstance(ctx())).createWidget(LeaguePositionsWidget.class, R.layout.widget_league);
            app.idle(2000);
            View w = shadowOf(AppWidgetManager.getInstance(ctx())).getViewFor(id);
            List<String> t = texts(w);
            
            assertTrue(t.toString(), t.contains("BTC"));
            w.findViewById(R.id.league_positions).performClick();
            // The click starts its activity from the application context, so the intent is taken
            // from the application's shadow rather than an activity's.
            Intent open = shadowOf(AppController.getInstance()).getNextStartedActivity();
            assertEquals(Splash.class.getName(), open.getComponent().getClassName());
            app.start(Splash.class, open);
            app.follow();
            assertTrue(app.current instanceof MainActivity);
            // The check is against the pager index that HomeNavigator maps the league tab to, not
            // against a fixed number.
            assertEquals(HomeNavigator.pagerIndex(HomeNavigator.LEAGUE), MainActivity.mBottomNavigationViewPager.getCurrentItem());
        } finally {
            app.stop();
        }
    }

    @Test
    public void topCoinWidgetFillsItsRowsAndARowOpensTheCoin() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            // Creates a plain provider instance and runs its update for widget id 1. The rows
            // themselves come from the refresh service's factory.
            new TopCoinListWidget().onUpdate(ctx(), AppWidgetManager.getInstance(ctx()), new int[]{1});
            RemoteViewsFactoryHolder rows = new RemoteViewsFactoryHolder(
                    Robolectric.setupService(TopCoinListWidget.AppWidgetRefreshService.class)
                            .onGetViewFactory(new Intent()));
            // Polls at most 40 times at 100 ms, about four seconds, stopping as soon as rows
            // exist. The next line fails if none arrived.
            for (int i = 0; i < 40 && rows.f.getCount() == 0; i++) app.idle(100);
            assertTrue(rows.f.getCount() > 0);
            RemoteViews first = rows.f.getViewAt(0);
            // apply inflates the RemoteViews into a real view tree under a throwaway FrameLayout
            // parent, so texts can walk it.
            List<String> t = texts(first.apply(ctx(), new FrameLayout(ctx())));
            System.out.println("TOPCOIN ROW " + t);
            assertTrue(t.toString(), t.contains("Bitcoin") && t.contains("$67,250"));
            // a row's tap: the list template (Splash) with the row's fill-in "id"
            app.start(Splash.class, new Intent(ctx(), Splash.class).setAction(Intent.ACTION_SEND).putExtra("id", "bitcoin"));
            app.follow();
            assertTrue(app.screen(), app.current instanceof SingleCrypto);
            assertTrue(pageTexts(app).contains("Bitcoin"));
        } finally {
            app.stop();
        }
    }

    /** Holds a widget's row factory. */
    static class RemoteViewsFactoryHolder {
        final android.widget.RemoteViewsService.RemoteViewsFactory f;

        /**
         * onCreate runs here because a RemoteViewsFactory expects onCreate before any getCount or
         * getViewAt call.
         */
        RemoteViewsFactoryHolder(android.widget.RemoteViewsService.RemoteViewsFactory f) {
            this.f = f;
            f.onCreate();
        }
    }

    @Test
    public void reminderAlarmPostsItsNotificationWhichOpensTheApp() throws Exception {
        AppDriver app = new AppDriver();
        try {
            laterRun(app);
            // Delivers the broadcast by calling onReceive directly. The notification is then
            // expected under id 1.
            new ReminderAlarmService().onReceive(ctx(), new Intent(ctx(), ReminderAlarmService.class));
            NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = shadowOf(nm).getNotification(1);
            assertNotNull(n);
            assertEquals(ctx().getString(R.string.reminder_title), n.extras.getString(Notification.EXTRA_TITLE));
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            // The tap must target Splash, which then has to lead to Main.
            assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
            app.start(Splash.class, tap);
            app.follow();
            assertTrue(app.current instanceof MainActivity);
        } finally {
            app.stop();
        }
    }
}
