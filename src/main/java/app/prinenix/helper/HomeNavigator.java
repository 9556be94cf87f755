/*
 * Maps a target string to an action. Main-tab targets switch MainActivity's pager. A link opens in
 * the browser, and all other known targets start a screen, some carrying the id or title as
 * extras. Unknown targets and a null activity or target do nothing. Tab switching goes through
 * showTab: in MainActivity it selects the pager page for the current language, and from any other
 * screen it brings MainActivity back with the target name in the "tab" extra. Some targets, such
 * as the prices sub-tab and the league coin, also set state that the tab reads later.
 */
package app.prinenix.helper;

import android.app.Activity;
import android.content.Intent;

import app.prinenix.app.AppController;
import app.prinenix.view.activity.ChangeImage;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.LandingActivity;
import app.prinenix.view.activity.ListActivity;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.OverViewActivity;
import app.prinenix.view.activity.PortfoActivity;
import app.prinenix.view.activity.SarafihaActivity;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dailyprediction.DailyPredictionListActivity;
import app.prinenix.view.fragment.ChartListFragment;
import app.prinenix.view.fragment.LeagueFuturesFragment;
import app.prinenix.view.gems.GemsV2Activity;
import app.prinenix.view.leaderboard.LeaderboardV2Activity;
import app.prinenix.view.membership.MembershipActivity;
import app.prinenix.view.pulse.MarketPulseActivity;
import app.prinenix.view.withdrawal.WithdrawalV2Activity;

/**
 * Opens the screen or main tab that a home action names (home cards and tools, announcements,
 * notifications). Tab targets switch MainActivity's pager; from another screen MainActivity is
 * brought back with the target in the "tab" extra. Unknown targets open nothing.
 */
public final class HomeNavigator {

    /** Main tabs by English pager index; the Persian pager is the reverse (4 - index). */
    public static final int HOME = 0, PRICES = 1, EARN = 2, LEAGUE = 3, PROFILE = 4;

    /**
     * Holds only static helpers and is never instantiated.
     */
    private HomeNavigator() {
    }

    public static boolean isFa() {
        return Lang.isFa();
    }

    /** Pager index of a tab for the current language. */
    public static int pagerIndex(int tab) {
        // Example: PRICES (1) is page 1 in English and page 4 − 1 = 3 in Farsi.
        return isFa() ? 4 - tab : tab;
    }

    /** The daily prediction screen: the v2 list, else the prediction list whose daily rows open the legacy per-coin page. */
    public static Class<? extends Activity> dailyPredictActivity() {
        // Decided by the stored preference each time it is called, so the choice follows the
        // latest setting.
        return AppController.getInstance().getPrefManger().isDailyPredictionV2Enabled()
                ? DailyPredictionListActivity.class : HourlyPredictList.class;
    }

    /** League tab with the coin's futures order sheet, which the league opens from the pending symbol. */
    public static void openLeagueTabForCoin(Activity activity, String symbol) {
        // The symbol is stored before the tab opens so the league can read it while building, or
        // in showTab if it is already built. An empty symbol leaves any stored one as it is.
        if (symbol != null && !symbol.isEmpty()) {
            AppController.getInstance().getPrefManger().setPendingFuturesTradeSymbol(symbol);
        }
        open(activity, "league");
    }

    public static void open(Activity activity, String target) {
        // Empty strings rather than null, so the four-argument form gets no id and no extra.
        open(activity, target, "", "");
    }

    /** id: coin key, news id, news section id, prices sub-tab, plan or url; extra: a title. */
    public static void open(Activity activity, String target, String id, String extra) {
        // A null id is replaced by "" so the id.isEmpty() checks below stay safe.
        if (activity == null || target == null) return;
        if (id == null) id = "";
        Intent intent;
        switch (target) {
            case "home":
                // Tab targets return straight away, since showTab starts any activity itself.
                showTab(activity, target, HOME);
                return;
            case "dailyReward":
                showTab(activity, target, EARN);
                return;
            case "league":
                showTab(activity, target, LEAGUE);
                return;
            case "profile":
                showTab(activity, target, PROFILE);
                return;
            case "prices":
            case "convert":
                // Only the three known sub-tab ids switch the prices sub-tab; any other id still
                // opens the prices tab and leaves the sub-tab unchanged.
                if (ChartListFragment.TAB_ALL.equals(id) || ChartListFragment.TAB_DOMESTIC.equals(id)
                        || ChartListFragment.TAB_GLOBAL.equals(id)) {
                    ChartListFragment.showTab(id);
                }
                showTab(activity, target, PRICES);
                return;
            case "watchlist":
                // Sets the watchlist sub-tab before the tab is shown, so the prices tab opens on
                // it.
                ChartListFragment.showTab(ChartListFragment.TAB_WATCHLIST);
                showTab(activity, target, PRICES);
                return;
            case "link":
                // The id is the url here; an empty url opens nothing.
                if (!id.isEmpty()) CustomTabs.openTab(activity, id);
                return;
            case "coin":
                // Cases that build an intent break to the shared startActivity below, while tab,
                // link and unknown cases return.
                intent = new Intent(activity, SingleCrypto.class);
                intent.putExtra("id", id);
                break;
            case "news":
                intent = new Intent(activity, SingleNews.class);
                intent.putExtra("id", id);
                break;
            case "newsList":
                intent = new Intent(activity, ListActivity.class);
                intent.putExtra("contentId", id);
                // A null title is sent as "" so the extra is always present.
                intent.putExtra("contentTitle", extra == null ? "" : extra);
                break;
            case "marketPulse":
                intent = new Intent(activity, MarketPulseActivity.class);
                break;
            case "hourlyPredict":
                intent = new Intent(activity, HourlyPredictList.class);
                break;
            case "dailyPredict":
                intent = new Intent(activity, dailyPredictActivity());
                break;
            case "portfolio":
                intent = new Intent(activity, PortfoActivity.class);
                break;
            case "membership":
            case "vip":
                intent = new Intent(activity, MembershipActivity.class);
                // The plan extra is only added for a non-empty id, so the screen can tell "no plan
                // chosen" apart from a plan.
                if (!id.isEmpty()) intent.putExtra(MembershipActivity.EXTRA_PLAN_ID, id);
                break;
            case "overview":
                intent = new Intent(activity, OverViewActivity.class);
                break;
            case "gems":
                intent = new Intent(activity, GemsV2Activity.class);
                break;
            case "games":
                intent = new Intent(activity, GameListActivity.class);
                break;
            case "withdraw":
                intent = new Intent(activity, WithdrawalV2Activity.class);
                break;
            case "avatar":
                intent = new Intent(activity, ChangeImage.class);
                break;
            case "exchanges":
                intent = new Intent(activity, SarafihaActivity.class);
                break;
            case "lessons":
                intent = new Intent(activity, LandingActivity.class);
                // The learn-mode flag tells LandingActivity to open as lessons; the title is added
                // only when one is given.
                intent.putExtra("learnMode", true);
                if (extra != null && !extra.isEmpty()) intent.putExtra("title", extra);
                break;
            case "ranking":
                intent = new Intent(activity, LeaderboardV2Activity.class);
                break;
            default:
                // Unknown targets start nothing.
                return;
        }
        activity.startActivity(intent);
    }

    private static void showTab(Activity activity, String target, int tab) {
        if (!(activity instanceof MainActivity)) {
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and closes the
            // screens above it, handing over the target name through the "tab" extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("tab", target);
            activity.startActivity(intent);
            return;
        }
        ((MainActivity) activity).selectTab(pagerIndex(tab));
        // A league already built takes a pending coin now; a new one reads it when it builds.
        if (tab == LEAGUE && MainActivity.fragment instanceof LeagueFuturesFragment) {
            ((LeagueFuturesFragment) MainActivity.fragment).consumePendingTrade();
        }
    }
}
