/*
 * Runs the league trading tab: a portfolio hero card, the open-position cards, pending limit
 * orders and closed-trade history, plus bottom sheets for closing, removing,
 * take-profit/stop-loss, adding margin and topping up the balance. Every load starts in
 * refreshAll, which fetches the league config and stores gameId and lastConfig. Only after that
 * does it start loadPositions, loadOrders, loadHistory, loadGapToPrize and loadBoosts, since each
 * of them needs the game id. Shared fields carry results between these callbacks:
 * lastOpenPositions, firstLoad, historyLoadedOnce, the last painted hero numbers and the
 * remove-quote cache. A main-thread Handler repeats a quiet refresh every ten seconds while the
 * fragment is resumed. A trade symbol saved in preferences becomes an order sheet once config,
 * login and league registration allow it.
 */
package app.prinenix.view.preview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.animation.ValueAnimator;
import android.widget.ProgressBar;
import androidx.viewpager.widget.ViewPager;
import app.prinenix.helper.EquityHistoryStore;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.model.FuturesRankRow;
import android.content.Intent;
import android.widget.ImageView;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FuturesRules;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.model.MarketCoin;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import org.json.JSONObject;
import app.prinenix.view.activity.SingleCrypto;
import app.prinenix.view.dialog.NotEnoughGemsSheet;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.slider.Slider;
import app.prinenix.helper.EntitlementStore;
import app.prinenix.helper.LeagueCopy;
import app.prinenix.helper.MembershipCopy;
import org.json.JSONArray;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import app.prinenix.model.FuturesLimitOrder;
import androidx.core.content.ContextCompat;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesFill;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;
import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Fragment with three tabs: 0 positions, 1 orders, 2 history. It also opens the
 * take-profit/stop-loss and add-margin sheets.
 * <p>
 * Shows a game's pending limit orders and closed-position history. Both callbacks check isAdded()
 * and root first, because a response can arrive after the fragment or its view is gone.
 */
public class PositionsPreviewFragment extends Fragment {

    private static final int PRIZE_LINE_COIN = 10;
    /**
     * Period of refreshTick. Each tick does a quiet refresh and reposts itself this far ahead;
     * onPause removes the pending tick and onResume posts a new one, so only one chain runs at a
     * time.
     */
    private static final long REFRESH_MS = 10_000L;
    /**
     * How long a cached remove quote is trusted. A stale quote is still painted at once, and a
     * fresh quote is then requested to replace it.
     */
    private static final long REMOVE_QUOTE_TTL_MS = 60_000L;
    /**
     * Panel indices compared with activeTab. selectTab makes visible only the panel whose index
     * matches.
     */
    private static final int TAB_HISTORY = 2;
    private static final int TAB_ORDERS = 1;
    private static final int TAB_POSITIONS = 0;

    /**
     * Set from every config response. Each loader returns at once while this is null, so nothing
     * but the config fetch can run before the first config arrives.
     */
    private String gameId = null;

    /** Last-fetched league config; used by the order sheet and the open rules. */
    private FuturesConfig lastConfig = null;
    /** The app's own user id once logged in; -1 = unknown (guest). */
    private int myUserId = -1;
    /** Currently-open positions, used to check the league's max-open rule. */
    private final List<FuturesPosition> lastOpenPositions = new ArrayList<>();

    // ── Hero / portfolio state ────────────────────────────────────────────────
    private double equity = 0;
    /** Available USD balance, handed to the order sheet. */
    private double availableUsd = 0;
    /**
     * Values last written to the hero text views. They are the start points of the next count-up
     * animation and are reset to zero when the account is eliminated.
     */
    private double lastUnrealized = 0, lastEquity = 0;
    /**
     * Free and used margin last painted. refreshAll and loadPositions both write lastFree, so
     * whichever response lands last sets the start point of the next animation.
     */
    private double lastFree = 0, lastUsed = 0;
    /** Handler for the periodic auto-refresh. */
    private final Handler autoRefresh = new Handler(Looper.getMainLooper());

    /**
     * Added in onStart and removed in onStop, so a login only reloads this fragment while it is
     * started.
     */
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override public void onLoggedIn() { reloadAfterLogin(); }
    };
    /** True until the first foreground load has completed; only later resumes refetch. */
    /** در نخستین بازِ تب، اسکلت نمایش داده می‌شود تا لود دیده شود؛ بعد از آن نه. */
    private boolean firstLoad = true;
    /**
     * Read by refreshAll and loadPositions to decide whether the history list needs reloading
     * right now. selectTab sets it even when the view is not there yet.
     */
    private int activeTab = TAB_POSITIONS;
    /** تعداد پوزیشن‌های باز. */
    private int positionsCount = 0;
    /**
     * Pending-order count shown in the orders tab bubble; loadOrders sets it from the size of the
     * server list.
     */
    private int ordersCount = 0;
    /** Last time the fragment was paused (left the foreground). */
    private long lastPauseAt = 0L;
    /**
     * Mirrors the visibility of the soft-refresh indicator; showSoftRefresh is the only method
     * that writes it.
     */
    private boolean softRefreshing = false;
    /**
     * Remove quote per position id, stored as a four-slot array: gem cost, fetch time in ms,
     * canRemove as 1 or 0, and membership coverage as 1 or 0. An entry is dropped only after that
     * position is removed through confirmRemove.
     */
    private final Map<Integer, long[]> removeQuoteCache = new HashMap<>();
    /**
     * False means the history list must be fetched the next time the history tab is shown. It is
     * cleared after user actions and whenever the set of open position ids changes.
     */
    private boolean historyLoadedOnce = false;
    // Ids of history rows the user has expanded, kept across reloads
    private final Set<Integer> expandedHistoryIds = new HashSet<>();
    /**
     * Scroll offset captured just before a history request and restored after the new rows are
     * added, so a reload does not jump the list back to the top.
     */
    private int historyScrollY = 0;
    /**
     * Most recent weekly remove status. Its membership flag, age limit and quota are the fallback
     * when a single remove quote leaves them out.
     */
    private FuturesApi.RemoveWeeklyStatus lastRemoveWeekly = null;
    /** نماد سفارشِ در انتظار که پس از ورود/ثبت‌نام، شیت سفارش آن باز می‌شود. */
    private String pendingOrderSymbol = null;
    /** Whether the signup prompt was already shown for the pending trade.
     *  Reset whenever a new pendingOrderSymbol is set. */
    /** پرامپت ثبت‌نام برای سفارشِ در انتظار فقط یک بار نشان داده شود. */
    private boolean pendingSignupPrompted = false;
    /** باز شدن شیت سفارشِ در انتظار در صف است. */
    private boolean pendingOrderOpening = false;
    /**
     * Holds the position cards, the empty state or the elimination screen. Each of these clears
     * the container first, so only one kind is shown at a time.
     */
    private LinearLayout list;
    /** Set when the data was loaded without a signed-in user; a later login
     *  triggers a fresh load as the real account. */
    private boolean loadedAsGuest;
    /**
     * Inflated view kept for the lifetime of the view. Callbacks test it for null along with
     * isAdded() before touching any child.
     */
    private View root;
    /**
     * May be absent from the layout, so every use is null-checked.
     */
    private SwipeRefreshLayout swipe;

    /**
     * Self-reposting tick. If it runs while the fragment is not resumed it stops without
     * reposting; onResume starts it again.
     */
    private final Runnable refreshTick = new Runnable() {
        @Override public void run() {
            if (!isAdded() || !isResumed()) return;
            refreshAll(false);
            autoRefresh.postDelayed(this, REFRESH_MS);
        }
    };

    /** Strips everything but digits, dot and minus; returns 0 when the value can't be parsed. */
    private static double parseMoney(String s) {
        // A null string is treated as zero money rather than an error.
        if (s == null) return 0;
        try {
            // Everything except digits, dot and minus is removed first. For example "$1,234.50"
            // becomes "1234.50" and parses to 1234.5. "1.2.3" or "1-2" still fails to parse and
            // falls to the catch, which returns 0.
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Builds the view, wires every tab and button, picks skeleton or content visibility, then
     * starts the first load with the spinner on.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.preview_tab_positions, container, false);
        Ltr.mirror(root);
        list = root.findViewById(R.id.positions_list);

        try {
            // A missing or non-numeric stored id leaves -1. loadGapToPrize treats any value of
            // zero or below as no user and hides the gap box.
            myUserId = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
        } catch (Exception ignored) {}

        // Remembered so that onResume can reload as the real account if a login happens while this
        // fragment is away.
        loadedAsGuest = !FuturesAuthGate.isLoggedIn();

        // lastConfig is still null here, so the hero starts in the normal, non-eliminated look
        // until the first config arrives.
        applyHeroTheme();
        applyPortfolioTypefaces();
        applyBoostTypefaces();

        root.findViewById(R.id.section_action_group).setOnClickListener(v -> selectTab(TAB_HISTORY));
        root.findViewById(R.id.positions_new_trade).setOnClickListener(v -> openNewOrder());
        // A top-up needs a session. Without one, the login flow gets confirmAddFunds to run once
        // the login is done.
        root.findViewById(R.id.ph_add_funds).setOnClickListener(v -> {
            if (!FuturesAuthGate.isLoggedIn()) {
                FuturesAuthGate.requireLogin(this,
                        Lang.t("برای افزایش موجودی ابتدا وارد حساب کاربری خود شوید.",
                                "Sign in first to top up your balance."),
                        this::confirmAddFunds);
                return;
            }
            confirmAddFunds();
        });
        root.findViewById(R.id.pos_remove_boost).setOnClickListener(v -> openLatestRemoveBoost());
        root.findViewById(R.id.ph_rank_chip).setOnClickListener(v -> openRankingTab());
        root.findViewById(R.id.tab_positions).setOnClickListener(v -> selectTab(TAB_POSITIONS));
        root.findViewById(R.id.tab_orders).setOnClickListener(v -> selectTab(TAB_ORDERS));

        // Applies panel visibility and tab styling before any data arrives. The orders and history
        // panels start hidden.
        selectTab(TAB_POSITIONS);

        swipe = root.findViewById(R.id.positions_swipe);
        if (swipe != null) {
            swipe.setColorSchemeResources(R.color.ds_brand);
            swipe.setOnRefreshListener(() -> refreshAll(true));
            // Lets the pull-to-refresh gesture start only when the inner scroll view is already at
            // its top. Otherwise a downward drag scrolls the list instead of refreshing.
            swipe.setOnChildScrollUpCallback((parent, child) -> {
                View scroll = root.findViewById(R.id.positions_scroll);
                return scroll != null && scroll.canScrollVertically(-1);
            });
        }
        View scrollBody = root.findViewById(R.id.positions_scroll);
        // The skeleton is shown only to a logged-in user, and only when the shared load state asks
        // for it. The scroll body is set INVISIBLE rather than GONE, so it keeps its layout until
        // hideSkeleton reveals it.
        if (LeagueTabLoadState.shouldShowTradeSkeleton() && FuturesAuthGate.isLoggedIn()) {
            SkeletonUtil.show(root.findViewById(R.id.positions_skeleton));
            if (scrollBody != null) scrollBody.setVisibility(View.INVISIBLE);
        } else {
            SkeletonUtil.hide(root.findViewById(R.id.positions_skeleton));
            if (scrollBody != null) scrollBody.setVisibility(View.VISIBLE);
        }
        // The first load shows the spinner, and through the one-argument overload it also reports
        // errors.
        refreshAll(true);
        return root;
    }

    /**
     * Spinner refreshes report errors and quiet ones do not. The periodic tick passes false, so a
     * failed tick shows nothing.
     */
    private void refreshAll(boolean showSpinner) {
        refreshAll(showSpinner, false, showSpinner);
    }


    /**
     * Every user action ends here. Clearing historyLoadedOnce makes the next visit to the history
     * tab fetch again, because closes, removals and cancels change history.
     */
    private void refreshAfterAction() {
        historyLoadedOnce = false;
        refreshAll(true);
    }

    /**
     * A soft refresh reports errors even when no spinner is shown. onResume uses it after the
     * fragment has been in the background.
     */
    private void refreshAll(boolean showSpinner, boolean soft) {
        refreshAll(showSpinner, soft, showSpinner || soft);
    }

    /**
     * The core refresh. It fetches the config first because every other request needs gameId from
     * it; the config callback then starts the other loaders. showSpinner drives the swipe
     * indicator, soft drives the small indicator, and notifyErrors decides whether a failed config
     * fetch is shown as a toast.
     */
    private void refreshAll(boolean showSpinner, boolean soft, boolean notifyErrors) {
        if (showSpinner && swipe != null) swipe.setRefreshing(true);
        if (soft) showSoftRefresh(true);
        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override public void onSuccess(FuturesConfig c) {
                if (!isAdded() || root == null) {
                    return;
                }

                // gameId and lastConfig are replaced on every response, so later loaders and
                // sheets always read the newest league state.
                LeagueTabLoadState.syncGameId(c.gameId);
                gameId = c.gameId;
                lastConfig = c;
                FuturesRegisterUi.bind(PositionsPreviewFragment.this, root, R.id.pos_register_cta, c,
                        () -> refreshAll(true));
                // A guest or an unregistered user gets no trading body, so loading stops here. The
                // spinner, the soft indicator and the first-load skeleton are still cleared, and a
                // pending order can still lead the user to signup.
                if (!applyTradeTabVisibility(c)) {
                    if (swipe != null) swipe.setRefreshing(false);
                    showSoftRefresh(false);
                    if (firstLoad) hideSkeleton();
                    firstLoad = false;
                    maybeOpenPendingOrder();
                    return;
                }
                // Compared case-insensitively. Any other status text hides the trade button and
                // makes openNewOrder refuse.
                boolean started = "Started".equalsIgnoreCase(c.status);

                View fab = root.findViewById(R.id.positions_new_trade);
                if (fab != null) {
                    fab.setVisibility(started && !c.isEliminated ? View.VISIBLE : View.GONE);
                    // An unregistered user still sees the trade button, only dimmed.
                    // openNewOrderAfterLogin sends that user to signup instead of the order sheet.
                    fab.setAlpha(c.isUserRegistered ? 1f : 0.45f);
                }

                // Liquidation is checked first, then Started, then Scheduled. Any other status is
                // shown as the raw server text.
                text(root, R.id.ph_status, c.isEliminated
                        ? Lang.t("لیکویید شدید", "You were liquidated")
                        : started ? Lang.t("لیگ در حال برگزاری", "League in progress")
                        : "Scheduled".equalsIgnoreCase(c.status)
                            ? Lang.t("لیگ هنوز شروع نشده", "League hasn't started") : c.status);

                // An empty rank shows a dash and a plain number shows with a leading hash. Any
                // other value shows a fixed 30-plus label.
                String rank = c.userRank.isEmpty() ? "—"
                        : c.userRank.matches("\\d+") ? "#" + PersianNum.fa(c.userRank)
                        : Lang.t("#۳۰+", "#30+");
                text(root, R.id.ph_rank, rank);

                // An eliminated account shows zero equity and zero available balance, whatever the
                // server sends in those fields.
                equity = c.isEliminated ? 0 : parseMoney(c.currentUsd);
                availableUsd = c.isEliminated ? 0 : parseMoney(c.availableUsd);
                applyEliminatedHero(c);

                // User-triggered refreshes, soft refreshes and the first load count up from the
                // last painted values; periodic ticks write the numbers directly. animateMoney
                // itself writes directly while firstLoad is still true.
                boolean animate = showSpinner || soft || firstLoad;
                if (animate) {
                    animateMoney(R.id.ph_equity, lastEquity, equity, "$", false);
                    animateMoney(R.id.ph_free_margin, lastFree, availableUsd, "$", false);
                } else {
                    setMoney(R.id.ph_equity, equity, "$", false);
                    setMoney(R.id.ph_free_margin, availableUsd, "$", false);
                }
                // Saved as the starting values of the next count-up animation.
                lastEquity = equity;
                lastFree = availableUsd;

                // Elimination zeroes every hero number, hides the alert and the boosts section,
                // and hands the list to the elimination screen. loadPositions is not called in
                // this branch.
                if (c.isEliminated) {
                    setMoney(R.id.ph_unrealized, 0, "$", true);
                    setMoney(R.id.ph_used_margin, 0, "$", false);
                    lastUnrealized = 0;
                    lastUsed = 0;
                    tintUnrealized(0);
                    // A fixed down-100% pill; the server's gain percent is not read here.
                    text(root, R.id.ph_pnl_pill, PersianNum.fa(Lang.t("▼ ۱۰۰٪", "▼ 100%")));
                    tintPnlPill("-100");
                    bindSparkline(false);
                    View alert = root.findViewById(R.id.ph_alert);
                    if (alert != null) alert.setVisibility(View.GONE);
                    View boostsWrap = root.findViewById(R.id.pos_boosts_section);
                    if (boostsWrap != null) boostsWrap.setVisibility(View.GONE);
                    showEliminated(c);
                } else {
                    View boostsWrap = root.findViewById(R.id.pos_boosts_section);
                    if (boostsWrap != null) boostsWrap.setVisibility(View.VISIBLE);
                    // An empty gainPercent parses to 0 and counts as positive. The pill then shows
                    // a dash, while tintPnlPill still colours it green.
                    double gp = parseMoney(c.gainPercent);
                    boolean gainPositive = gp >= 0;
                    text(root, R.id.ph_pnl_pill, c.gainPercent.isEmpty() ? "—"
                            : PersianNum.fa((gainPositive ? "▲ " : "▼ ")
                            + FuturesFormat.percentDisplay(gp) + "%"));
                    tintPnlPill(c.gainPercent);
                    // gainPositive is passed as the animate flag, so the sparkline animates only
                    // when the gain is zero or above.
                    bindSparkline(gainPositive);
                    loadPositions();
                }

                // Orders load in both branches, so the orders tab count stays current even after
                // elimination.
                loadOrders();
                // History is fetched with the config only on spinner refreshes, and only while its
                // tab is visible. Other cases rely on historyLoadedOnce being cleared.
                if (activeTab == TAB_HISTORY && showSpinner) loadHistory(true);

                if (!c.isEliminated) {
                    loadGapToPrize();
                }
                if (!c.isEliminated) {
                    loadBoosts();
                }

                // Runs after the config is stored, because maybeOpenPendingOrder needs both
                // lastConfig and gameId before it can open anything.
                maybeOpenPendingOrder();
            }
            @Override public void onError(String message) {
                // root is not needed for this check because every step below checks root or swipe
                // on its own.
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                showSoftRefresh(false);
                if (firstLoad && root != null) hideSkeleton();
                firstLoad = false;
                // Quiet refreshes stay silent on failure; the values already shown stay on screen.
                if (notifyErrors) toast(message);
            }
        });
    }

    /**
     * Returns true when loading should go on. With no view or no config it returns true, so the
     * caller is not blocked. Otherwise the trade body is visible only for a logged-in user who is
     * registered in the league.
     */
    private boolean applyTradeTabVisibility(FuturesConfig c) {
        if (root == null || c == null) return true;
        boolean canTrade = FuturesAuthGate.isLoggedIn() && c.isUserRegistered;
        View body = root.findViewById(R.id.pos_trade_body);
        if (body != null) body.setVisibility(canTrade ? View.VISIBLE : View.GONE);
        return canTrade;
    }

    /**
     * Uses whatever config was loaded last. Before the first load that is null, which counts as
     * not eliminated.
     */
    private void applyHeroTheme() {
        applyEliminatedHero(lastConfig);
    }

    /**
     * Switches every hero element between the normal and eliminated look in one place. The
     * background also follows the dark-theme preference, so one of four drawables is picked:
     * normal or eliminated, dark or light.
     */
    private void applyEliminatedHero(FuturesConfig c) {
        if (root == null) return;
        boolean eliminated = c != null && c.isEliminated;
        boolean dark = DsTheme.isDarkFromPref();

        View heroRoot = root.findViewById(R.id.ph_root);
        if (heroRoot != null) {
            heroRoot.setBackgroundResource(eliminated
                    ? (dark ? R.drawable.ds_bg_portfolio_eliminated
                    : R.drawable.ds_bg_portfolio_eliminated_light)
                    : (dark ? R.drawable.ds_bg_season_hero : R.drawable.ds_bg_season_hero_light));
        }
        View dot = root.findViewById(R.id.ph_status_dot);
        if (dot != null) {
            dot.setBackgroundResource(eliminated
                    ? R.drawable.ds_bg_status_dot_down : R.drawable.ds_bg_status_dot);
        }
        View chip = root.findViewById(R.id.ph_status_chip);
        if (chip != null) {
            chip.setBackgroundResource(eliminated
                    ? R.drawable.ds_bg_pill_down : R.drawable.ds_bg_portfolio_chip);
        }
        TextView statusTv = root.findViewById(R.id.ph_status);
        if (statusTv != null) {
            statusTv.setTextColor(color(eliminated
                    ? R.color.ds_down : R.color.ds_portfolio_on_card));
        }
        // The rank chip opens the ranking page, so it is hidden for an eliminated account.
        View rankChip = root.findViewById(R.id.ph_rank_chip);
        if (rankChip != null) {
            rankChip.setVisibility(eliminated ? View.GONE : View.VISIBLE);
        }
        TextView equityLabel = root.findViewById(R.id.ph_equity_label);
        if (equityLabel != null) {
            equityLabel.setText(eliminated
                    ? Lang.t("موجودی مسابقه", "Contest balance")
                    : Lang.t("ارزش کل دارایی", "Total equity"));
        }
        TextView equityTv = root.findViewById(R.id.ph_equity);
        if (equityTv != null) {
            equityTv.setTextColor(color(eliminated
                    ? R.color.ds_down : R.color.ds_portfolio_on_card));
        }
        View spark = root.findViewById(R.id.ph_spark);
        if (spark != null) {
            spark.setVisibility(eliminated ? View.GONE : View.VISIBLE);
        }
        View metricsRow = root.findViewById(R.id.ph_metrics_row);
        if (metricsRow != null) {
            metricsRow.setVisibility(eliminated ? View.GONE : View.VISIBLE);
        }
        View eliminatedBanner = root.findViewById(R.id.ph_eliminated_banner);
        if (eliminatedBanner != null) {
            eliminatedBanner.setVisibility(eliminated ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Bold type for the two boost tile titles. Called once from onCreateView, so it assumes those
     * views already exist in the inflated layout.
     */
    private void applyBoostTypefaces() {
        if (root == null) return;
        DsTypeface.bold(root, R.id.rb_title, R.id.af_title);
    }

    /**
     * Numeric bold for the four hero amounts and plain bold for their labels.
     */
    private void applyPortfolioTypefaces() {
        if (root == null) return;
        DsTypeface.numericBold(root, R.id.ph_equity, R.id.ph_free_margin, R.id.ph_used_margin, R.id.ph_unrealized);
        DsTypeface.bold(root, R.id.ph_free_margin_label, R.id.ph_used_margin_label, R.id.ph_unrealized_label);
    }


    /**
     * Dollar threshold for an empty account. When both free and used margin are below it,
     * loadPositions shows the out-of-balance alert.
     */
    private static final double MIN_MARGIN = 1.0;
    /**
     * Rank at the edge of the prize zone. loadGapToPrize measures the distance to the row with
     * exactly this rank and shows the box only when the user is ranked below it.
     */
    private static final int ZONE = 10;

    /**
     * Passes the current equity to the per-user, per-game history store and draws the list it
     * returns. Nothing is drawn with no view, no game, zero or negative equity, or fewer than two
     * points.
     */
    private void bindSparkline(boolean animate) {
        if (root == null || getContext() == null) return;
        if (gameId == null) return;
        if (equity <= 0) return;

        EquitySparklineView spark = root.findViewById(R.id.ph_spark);
        if (spark == null) return;
        List<Double> points = EquityHistoryStore.recordAndGet(
                getContext(), equityScopeUserId(), gameId, equity);
        if (points.size() < 2) return;
        spark.setPoints(points, animate);
    }

    /**
     * Key for the equity history: the numeric user id, or "0" for guests, non-positive ids and ids
     * that fail to parse. All such users therefore share one history per game.
     */
    private String equityScopeUserId() {
        try {
            int id = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
            return id > 0 ? String.valueOf(id) : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * Moves the activity's league pager to its last page with animation. Nothing happens without
     * an activity, a pager or an adapter.
     */
    private void openRankingTab() {
        if (getActivity() == null) return;
        ViewPager pager = getActivity().findViewById(R.id.league_pager);
        if (pager != null && pager.getAdapter() != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, true);
        }
    }

    /**
     * Fetches the ranking sorted by return and shows how far the user's balance is from the row
     * ranked exactly ZONE. The box is hidden first and stays hidden in these cases: the user is
     * unknown or missing from the rows, the user is already inside the zone, or either balance is
     * zero or below. It also stays hidden when the user already holds at least as much as that
     * row.
     */
    private void loadGapToPrize() {
        if (gameId == null) return;
        FuturesApi.getFuturesRanking(gameId, "return",
                new FuturesApi.Callback<FuturesApi.Ranking>() {
            @Override public void onSuccess(FuturesApi.Ranking r) {
                if (!isAdded() || root == null) return;
                View box = root.findViewById(R.id.pos_gap_box);
                if (box == null) return;
                box.setVisibility(View.GONE);
                if (myUserId <= 0) return;
                FuturesRankRow me = null, tenth = null;
                for (FuturesRankRow row : r.rows) {
                    if (row.userId == myUserId) me = row;
                    if (row.rank == ZONE) tenth = row;
                }
                // Example: the user at rank 14 holds $800 and rank 10 holds $1,000. The box shows
                // a $200 gap and fills the bar to 80%.
                if (me == null || tenth == null || me.rank <= ZONE) return;
                double mine = parseMoney(me.currentCurrency);
                double needed = parseMoney(tenth.currentCurrency);
                if (needed <= 0 || mine <= 0 || mine >= needed) return;
                box.setVisibility(View.VISIBLE);
                final FuturesRankRow fMe = me, fTen = tenth;
                final double fMine = mine, fNeeded = needed;
                text(root, R.id.pos_gap_title,
                        Lang.t("تا ورود به منطقه\u200cی جایزه (رتبه ", "to reach the prize zone (rank ")
                                + PersianNum.fa(ZONE) + ")");
                text(root, R.id.pos_gap_value,
                        PersianNum.fa("$" + FuturesFormat.usd(fNeeded - fMine)));
                text(root, R.id.pos_gap_from,
                        Lang.t("رتبه ", "Rank ") + PersianNum.fa(fMe.rank)
                        + " · " + PersianNum.fa("$" + fMe.currentCurrency));
                text(root, R.id.pos_gap_to,
                        Lang.t("رتبه ", "Rank ") + PersianNum.fa(fTen.rank)
                        + " · " + PersianNum.fa("$" + fTen.currentCurrency));
                ProgressBar bar = root.findViewById(R.id.pos_gap_bar);
                if (bar != null) {
                    // Clamped to 2–98 so the bar never looks empty or full. For example, $10 out
                    // of $1,000 is 1% and is drawn at 2.
                    int pct = (int) Math.round((fMine / fNeeded) * 100);
                    bar.setProgress(Math.max(2, Math.min(98, pct)));
                }
            }
            // A failed ranking fetch leaves the box as it was.
            @Override public void onError(String msg) {}
        });
    }

    /**
     * Two independent requests, one for the add-funds tile and one for the weekly remove tile.
     * Each callback paints only its own tile, so either may update first or alone.
     */
    private void loadBoosts() {
        if (gameId == null || root == null) return;
        FuturesApi.getExtraUsdStatus(gameId,
                new FuturesApi.Callback<FuturesApi.ExtraUsdStatus>() {
            @Override public void onSuccess(FuturesApi.ExtraUsdStatus s) {
                if (!isAdded() || root == null) return;
                text(root, R.id.af_desc,
                        PersianNum.fa("$" + trim(s.amountPerAdd)
                                + Lang.t(" به سرمایه\u200cات اضافه کن",
                                " to add to your capital")));
                TextView af = root.findViewById(R.id.af_cost_pill);
                if (af != null) {
                    // Shows the free badge only when membership covers the top-up and the gem cost
                    // is zero or below; otherwise it shows the gem price.
                    if (s.coveredByMembership && s.gemCost <= 0) {
                        MembershipBadge.decorate(af, Lang.t("رایگان", "Free"));
                    } else {
                        GemIcon.amount(af, PersianNum.fa(String.valueOf(s.gemCost)), 14);
                        af.setTextColor(color(R.color.ds_gem));
                    }
                }
                // Shown as used/total, or a dash when no total can be worked out.
                int used = extraUsdDisplayUsed(s);
                int total = extraUsdDisplayTotal(s);
                text(root, R.id.af_left,
                        total > 0 ? PersianNum.fa(used + "/" + total) : "—");

                View add = root.findViewById(R.id.ph_add_funds);
                if (add != null) {
                    add.setBackgroundResource(s.canAdd ? R.drawable.ds_bg_boost_tile
                            : R.drawable.ds_bg_boost_tile_off);
                    // The tile stays clickable when capped. confirmAddFunds then opens the sheet
                    // in its limit-reached state.
                    add.setAlpha(s.canAdd ? 1f : 0.55f);
                }
            }
            @Override public void onError(String msg) {}
        });
        FuturesApi.getRemoveWeeklyStatus(new FuturesApi.Callback<FuturesApi.RemoveWeeklyStatus>() {
            @Override public void onSuccess(FuturesApi.RemoveWeeklyStatus s) {
                if (!isAdded() || root == null) return;
                // Saved so the remove sheet can fall back to this quota, age limit and membership
                // flag.
                lastRemoveWeekly = s;
                TextView rb = root.findViewById(R.id.rb_cost_pill);
                if (rb != null) {
                    // Treated as free when the server flag is set or the user holds the free-undo
                    // entitlement.
                    if (isRemoveCoveredByMembership(s.coveredByMembership)) {
                        MembershipBadge.decorate(rb, Lang.t("رایگان", "Free"));
                    } else {
                        GemIcon.amount(rb, PersianNum.fa(
                                Lang.t("از ", "of ") + s.minGemCost), 14);
                        rb.setTextColor(color(R.color.ds_gem));
                    }
                }
                text(root, R.id.rb_left, s.maxPerWeek > 0
                        ? PersianNum.fa(s.usedThisWeek + "/" + s.maxPerWeek) : "—");
                View rm = root.findViewById(R.id.pos_remove_boost);
                if (rm != null) {
                    // The remove tile looks active only when the weekly quota allows a removal and
                    // there is an open position. lastOpenPositions holds whatever the most recent
                    // loadPositions stored when this response arrives.
                    boolean on = s.canUse && !lastOpenPositions.isEmpty();
                    rm.setBackgroundResource(on ? R.drawable.ds_bg_boost_tile
                            : R.drawable.ds_bg_boost_tile_off);
                    rm.setAlpha(on ? 1f : 0.55f);
                }
            }
            @Override public void onError(String msg) {}
        });
    }

    /**
     * Removes the first open position, in the order the server last returned them. An empty list
     * gives a toast instead.
     */
    private void openLatestRemoveBoost() {
        if (lastOpenPositions.isEmpty()) {
            toast(Lang.t("پوزیشنِ بازی برای حذف ندارید", "You have no open position to remove"));
            return;
        }
        confirmRemove(lastOpenPositions.get(0));
    }

    /**
     * The field is updated even when the view is gone, so it still follows the last request.
     */
    private void showSoftRefresh(boolean show) {
        softRefreshing = show;
        if (root == null) return;
        View soft = root.findViewById(R.id.positions_soft_refresh);
        if (soft != null) soft.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reveals the scroll body and tells the shared load state that the trade tab has loaded.
     */
    private void hideSkeleton() {
        if (root == null) return;
        SkeletonUtil.hide(root.findViewById(R.id.positions_skeleton));
        View scroll = root.findViewById(R.id.positions_scroll);
        if (scroll != null) scroll.setVisibility(View.VISIBLE);
        LeagueTabLoadState.markTradeLoaded();
    }

    /**
     * Fetches open positions and, in order: clears the loading indicators, works out whether the
     * set of ids changed, updates the hero totals and the alert, sets the tab count, then either
     * rebinds the existing cards or rebuilds the list.
     */
    private void loadPositions() {
        if (gameId == null) return;
        FuturesApi.getPositions(gameId, false,
                new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override public void onSuccess(List<FuturesPosition> positions) {
                if (!isAdded() || root == null || list == null) return;
                if (swipe != null) swipe.setRefreshing(false);
                showSoftRefresh(false);
                // Captured before firstLoad is cleared, so the branches below still know this was
                // the first load.
                boolean wasFirstLoad = firstLoad;
                if (firstLoad) hideSkeleton();
                firstLoad = false;
                // The set of open positions changed if the count or any id differs.
                boolean changed = (lastOpenPositions.size() != positions.size());
                // The id comparison runs only when the counts match. For example, ids {1,2}
                // replaced by {1,3} have equal counts, but 3 is not in the old set, so the set has
                // changed.
                if (!changed) {
                    Set<Integer> seen = new HashSet<>();
                    for (FuturesPosition op : lastOpenPositions) seen.add(op.id);
                    for (FuturesPosition np : positions) {
                        if (!seen.contains(np.id)) { changed = true; break; }
                    }
                }
                // Replaced before any early return below, so the remove tile and the max-open rule
                // read the new list.
                lastOpenPositions.clear();
                lastOpenPositions.addAll(positions);
                // Opening, closing or removing a position changes history, so history is marked
                // stale and reloaded at once if its tab is showing.
                if (changed) {
                    historyLoadedOnce = false;
                    if (activeTab == TAB_HISTORY) loadHistory(true);
                }

                // Used margin is the sum of margins, and unrealized PnL is the sum of each
                // position's openNetPnl.
                double totalMargin = 0, totalPnl = 0;
                for (FuturesPosition p : positions) {
                    totalMargin += p.margin;
                    p.equityPnl();
                    totalPnl += p.openNetPnl();
                }
                // A negative available balance is shown as zero.
                double freeUsd = Math.max(0, availableUsd);
                // Only the first load animates. firstLoad was already cleared above, so
                // animateMoney does not short-circuit.
                if (wasFirstLoad) {
                    animateMoney(R.id.ph_unrealized, lastUnrealized, totalPnl, "$", true);
                    animateMoney(R.id.ph_free_margin, lastFree, freeUsd, "$", false);
                    animateMoney(R.id.ph_used_margin, lastUsed, totalMargin, "$", false);
                } else {
                    setMoney(R.id.ph_unrealized, totalPnl, "$", true);
                    setMoney(R.id.ph_free_margin, freeUsd, "$", false);
                    setMoney(R.id.ph_used_margin, totalMargin, "$", false);
                }
                lastUnrealized = totalPnl;
                lastFree = freeUsd;
                lastUsed = totalMargin;
                tintUnrealized(totalPnl);

                View alert = root.findViewById(R.id.ph_alert);
                if (alert != null) {
                    // The alert needs both values under $1. For example, $0.40 free with $30 in an
                    // open position shows no alert, because the margin is still at work.
                    if (freeUsd < MIN_MARGIN && totalMargin < MIN_MARGIN) {
                        ((TextView) alert).setText(Lang.t(
                                "⚠️ موجودیِ قابل\u200cمعامله\u200cات تمام شده — با جم افزایش بده",
                                "⚠️ You're out of tradable balance — top up with gems"));
                        alert.setVisibility(View.VISIBLE);
                    } else {
                        alert.setVisibility(View.GONE);
                    }
                }

                // Updated before the elimination check, so the count bubble follows the server
                // even if the elimination screen replaces the list.
                positionsCount = positions.size();
                updateTabLabels();

                // An eliminated config wins over whatever positions arrived; the elimination
                // screen takes the list.
                if (lastConfig != null && lastConfig.isEliminated) { showEliminated(lastConfig); return; }

                // With no open positions, a second request checks whether there is closed history
                // to decide which empty state to show.
                if (positions.isEmpty()) { list.removeAllViews(); showEmptySmart(); return; }

                // Rebind the existing cards in place when they show the same positions in the same order.
                boolean sameIds = true;
                // Each card carries its position id as its tag, set in bindPositionCard. If the
                // ids match in the same order, the cards are rebound in place: no views are
                // rebuilt and no logos reloaded. Any addition, removal or reorder, or a list still
                // holding the empty or elimination view, rebuilds everything.
                if (!changed && list.getChildCount() == positions.size()) {
                    for (int i = 0; i < positions.size(); i++) {
                        Object tag = list.getChildAt(i).getTag();
                        if (!(tag instanceof Integer)
                                || ((Integer) tag).intValue() != positions.get(i).id) {
                            sameIds = false; break;
                        }
                    }
                } else {
                    sameIds = false;
                }
                LayoutInflater inf = LayoutInflater.from(getContext());
                if (sameIds) {
                    for (int i = 0; i < positions.size(); i++)
                        bindPositionCard(list.getChildAt(i), positions.get(i), false);
                } else {
                    list.removeAllViews();
                    for (FuturesPosition p : positions) addPositionCard(inf, p);
                }
            }
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                showSoftRefresh(false);
                if (firstLoad && root != null) hideSkeleton();
                firstLoad = false;
            }
        });
    }


    /**
     * Counts a text view from one value to another over 600 ms. The final value is written at once
     * while firstLoad is true or when the change is under 1e-5. Intermediate frames pass through a
     * float, so very large balances show float precision while animating.
     */
    private void animateMoney(int id, double from, double to, String sym, boolean signed) {
        if (root == null) return;
        final TextView tv = root.findViewById(id);
        if (tv == null) return;
        if (firstLoad || Math.abs(to - from) < 1e-5) { tv.setText(moneyLabel(to, sym, signed)); return; }
        ValueAnimator anim = ValueAnimator.ofFloat((float) from, (float) to);
        anim.setDuration(600);
        anim.addUpdateListener(a -> {
            // The animator can outlive the fragment, so frames after detach are skipped.
            if (!isAdded()) return;
            tv.setText(moneyLabel(((Float) a.getAnimatedValue()).floatValue(), sym, signed));
        });
        anim.start();
    }

    /**
     * Writes the label with no animation; a missing view is skipped.
     */
    private void setMoney(int id, double value, String sym, boolean signed) {
        if (root == null) return;
        TextView tv = root.findViewById(id);
        if (tv != null) tv.setText(moneyLabel(value, sym, signed));
    }

    /**
     * With signed set, the sign goes in front of the currency symbol: -12.5 becomes "-$" plus the
     * formatted 12.5, and zero counts as positive.
     */
    private String moneyLabel(double value, String sym, boolean signed) {
        if (signed) {
            String s = (value >= 0 ? "+" : "-") + sym + formatMoney(Math.abs(value));
            return PersianNum.fa(s);
        }
        return PersianNum.fa(sym + formatMoney(value));
    }

    private String formatMoney(double value) {
        // NaN and infinities show as "0" instead of a broken label.
        if (Double.isNaN(value) || Double.isInfinite(value)) return "0";
        // From 1,000 upward in size, a US-locale grouping format with up to two decimals is used.
        // For example, 12345.678 becomes "12,345.68". Smaller values go through trim.
        if (Math.abs(value) >= 1000d) {
            DecimalFormat format = new DecimalFormat("#,##0.##",
                    new DecimalFormatSymbols(Locale.US));
            return format.format(value);
        }
        return trim(value);
    }

    // ────────────────────────────────────────────────────────────────────────
    // Add USD to balance
    // ────────────────────────────────────────────────────────────────────────

    /** Effective number of top-ups already used: membership quota first,
     *  then the progressive counter, then the flat counter. */
    private static int extraUsdDisplayUsed(FuturesApi.ExtraUsdStatus st) {
        // Example: a membership quota of 3 with 1 used shows 1, whatever the other counters hold.
        if (st.membershipQuotaTotal > 0) return st.membershipQuotaUsed;
        if (st.usedCount > 0) return st.usedCount;
        return st.used;
    }

    /** Total allowed top-ups shown to the user: membership quota first,
     *  then max_adds. */
    private static int extraUsdDisplayTotal(FuturesApi.ExtraUsdStatus st) {
        if (st.membershipQuotaTotal > 0) return st.membershipQuotaTotal;
        if (st.maxAdds > 0) return st.maxAdds;
        // Reached only when neither a membership quota nor maxAdds is set. A positive totalCount
        // is used next; otherwise used count plus the non-negative remaining. For example,
        // usedCount 2 with remaining 3 gives a total of 5.
        int highestKnown = Math.max(st.totalCount, st.membershipQuotaTotal);
        if (highestKnown > 0) return highestKnown;
        return st.usedCount + Math.max(0, st.remaining);
    }

    /** Remaining uses shown to the user; falls back to the server's
     *  `remaining` when no quota or max_adds is known. */
    private static int extraUsdDisplayRemaining(FuturesApi.ExtraUsdStatus st) {
        // Example: maxAdds 5 with 2 used leaves 3. Each result is clamped at zero, so an over-used
        // counter never shows a negative number left.
        int totalUsed = extraUsdDisplayUsed(st);
        if (st.membershipQuotaTotal > 0) {
            return Math.max(0, st.membershipQuotaTotal - st.membershipQuotaUsed);
        }
        if (st.maxAdds > 0) {
            return Math.max(0, st.maxAdds - totalUsed);
        }
        return Math.max(0, st.remaining);
    }

    /**
     * Confirm sheet for the balance top-up: shows current progress (uses,
     * current balance vs the ceiling) and, while the server allows another
     * top-up, the cost with the confirm button. When capped (canAdd=false) it
     * shows the limit-reached state instead.
     */
    private void confirmAddFunds() {
        // The sheet opens at once in its loading state, and the content is filled in when the
        // status request returns. Without a game id or a context nothing opens.
        if (gameId == null || getContext() == null) return;

        final BottomSheetDialog dialog = DsBottomSheet.create(requireContext());
        View v = LayoutInflater.from(dialog.getContext())
                .inflate(R.layout.sheet_add_funds, null);
        Ltr.mirror(v);
        dialog.setContentView(v);

        final View loading = v.findViewById(R.id.af_loading);
        final View content = v.findViewById(R.id.af_content);
        View cancelTop = v.findViewById(R.id.af_cancel);
        if (cancelTop != null) cancelTop.setOnClickListener(x -> dialog.dismiss());
        dialog.show();

        FuturesApi.getExtraUsdStatus(gameId, new FuturesApi.Callback<FuturesApi.ExtraUsdStatus>() {
            @Override public void onSuccess(final FuturesApi.ExtraUsdStatus st) {
                if (!isAdded()) return;
                // Only the success path swaps the loader for the content. The error path only
                // hides the loader.
                loading.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);

                text(v, R.id.af_used, PersianNum.fa(extraUsdDisplayUsed(st)));
                text(v, R.id.af_remaining, PersianNum.fa(extraUsdDisplayRemaining(st)));
                text(v, R.id.af_per, PersianNum.fa(Lang.t("هر افزایش: +$", "Each top-up: +$") + trim(st.amountPerAdd)));
                // Cost line: free under membership, otherwise the gem price.
                TextView costTv = v.findViewById(R.id.af_cost);
                if (costTv != null) {
                    // Membership coverage shows free, with "used of total this season" added only
                    // when a quota total is known. For example, 1 used of a quota of 3 reads "(1
                    // of 3 this season)".
                    if (st.coveredByMembership) {
                        int total = st.membershipQuotaTotal;
                        String frac = total > 0
                                ? (" (" + st.membershipQuotaUsed + Lang.t(" از ", " of ") + total + Lang.t(" این فصل)", " this season)"))
                                : "";
                        MembershipBadge.decorate(costTv, Lang.t("رایگان", "Free") + frac);
                    } else {
                        GemIcon.amount(costTv, PersianNum.fa(Lang.t("هزینه این بار: ", "Cost this time: ") + st.gemCost), 14);
                        costTv.setTextColor(color(R.color.ds_text_secondary));
                    }
                }
                text(v, R.id.af_current, PersianNum.fa(Lang.t("موجودی فعلی: $", "Current balance: $") + trim(st.currentTotal)
                        + Lang.t(" از سقفِ $", " of the $") + trim(st.maxUsd)));

                TextView tiers = v.findViewById(R.id.af_tiers);
                if (tiers != null) {
                    // The tier note appears only when the gem cost list holds at least two
                    // different prices.
                    String note = formatExtraUsdLadder(st.gemCosts);
                    if (note != null) {
                        tiers.setVisibility(View.VISIBLE);
                        tiers.setText(PersianNum.fa(note));
                    } else {
                        tiers.setVisibility(View.GONE);
                    }
                }

                final MaterialButton btn = v.findViewById(R.id.af_confirm);
                // When capped, the limit-reached view replaces the confirm button and nothing else
                // is wired.
                if (!st.canAdd) {
                    v.findViewById(R.id.af_maxed).setVisibility(View.VISIBLE);
                    btn.setVisibility(View.GONE);
                    return;
                }

                // Kept final so a failed request can put the original label back.
                final String label;
                if (st.coveredByMembership) {
                    label = PersianNum.fa(Lang.t("افزایش +$", "Top up +$") + trim(st.amountPerAdd) + Lang.t(" رایگان", " free"));
                } else {
                    label = PersianNum.fa(Lang.t("افزایش +$", "Top up +$") + trim(st.amountPerAdd)
                            + Lang.t(" با ", " for ") + st.gemCost + Lang.t(" جم", " gems"));
                }
                btn.setText(label);
                btn.setOnClickListener(x2 -> {
                    // Disabled right away so a double tap cannot send two top-ups.
                    btn.setEnabled(false);
                    btn.setText(Lang.t("در حال افزایش…", "Topping up…"));
                    FuturesApi.addExtraUsd(gameId, new FuturesApi.Callback<JSONObject>() {
                        @Override public void onSuccess(JSONObject resp2) {
                            if (!isAdded()) return;
                            dialog.dismiss();
                            String status = resp2.optString("status_text",
                                    Lang.t("موجودی افزایش یافت ✓", "Balance topped up ✓"));
                            toast(status);
                            // A full refresh updates the balance, the boost tile and the alert
                            // from the server.
                            refreshAll(true);
                        }
                        @Override public void onError(String msg) {
                            if (!isAdded()) return;
                            btn.setEnabled(true);
                            btn.setText(label);
                            toast(msg);
                        }
                    });
                });
            }

            @Override public void onError(String msg) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                toast(msg);
            }
        });
    }

    /** Human-readable ladder note, e.g. "هزینه پلکانی: بار 1: 100 جم ← بار 2: 200 جم".
     *  Returns null when there's no ladder to describe (single price). */
    private static String formatExtraUsdLadder(List<Integer> costs) {
        // Returns null for a null list, a single price, or all-equal prices. For example, [100,
        // 200, 300] gives the tiered prefix followed by "time 1: 100 gems ← time 2: 200 gems ←
        // time 3: 300 gems".
        if (costs == null || costs.size() < 2) return null;
        boolean allSame = true;
        for (int i = 1; i < costs.size(); i++) {
            // Compared through intValue because the list holds boxed Integers.
            if (costs.get(i).intValue() != costs.get(0).intValue()) { allSame = false; break; }
        }
        if (allSame) return null;
        StringBuilder sb = new StringBuilder(Lang.t("هزینه پلکانی: ", "Tiered cost: "));
        for (int i = 0; i < costs.size(); i++) {
            if (i > 0) sb.append(" ← ");
            sb.append(Lang.t("بار ", "time ")).append(i + 1).append(": ").append(costs.get(i)).append(Lang.t(" جم", " gems"));
        }
        return sb.toString();
    }

    // ────────────────────────────────────────────────────────────────────────
    // Order launchers
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Open the order sheet. Eliminated users and leagues that haven't started
     * are refused; without a logged-in session the user is sent through the
     * login flow first.
     */
    private void openNewOrder() {
        // Checked in order: elimination, league not started, then login. A null lastConfig skips
        // the first two checks.
        if (lastConfig != null && lastConfig.isEliminated) {
            toast(Lang.t("برای معامله دوباره، ابتدا به مسابقه برگردید",
                    "To trade again, rejoin the contest first"));
            return;
        }
        if (lastConfig != null && !"Started".equalsIgnoreCase(lastConfig.status)) {
            toast(Lang.t("لیگ هنوز شروع نشده است", "The league hasn't started yet"));
            return;
        }
        if (!FuturesAuthGate.isLoggedIn()) {
            FuturesAuthGate.requireLogin(this,
                    Lang.t("برای معامله در لیگ ترید ابتدا وارد حساب کاربری خود شوید.",
                            "Sign in first to trade in the league."),
                    () -> {
                        // After login, refresh so the data is loaded as the
                        // signed-in user, then continue to the sheet.
                        refreshAll(true);
                        openNewOrderAfterLogin();
                    });
            return;
        }
        openNewOrderAfterLogin();
    }

    private void openNewOrderAfterLogin() {
        // Signup gate: a logged-in user who isn't registered in the league
        // is walked through signup instead of the order sheet.
        if (lastConfig != null && !lastConfig.isUserRegistered) {
            // After signup the callback refreshes, so the next try sees the new registration
            // state.
            FuturesRegisterUi.openSignup(this, lastConfig, () -> refreshAll(true));
            return;
        }
        // Honor the league-wide max-open rule; skipped while config hasn't loaded.
        if (lastConfig != null && !FuturesRules.canOpenMore(lastOpenPositions.size(), lastConfig)) {
            toast(FuturesRules.openBlockedMessage(lastConfig));
            return;
        }
        // The refresh after the sheet also marks history stale.
        FuturesOrderSheet.open(this, () -> {
            if (!isAdded()) return;
            refreshAfterAction();
        });
    }

    /**
     * Open the order sheet for a given symbol: look it up in the market coin
     * list first, then fall back to a coin search.
     */
    private void openOrderSheetForSymbol(String symbol) {
        if (!isAdded() || symbol == null || symbol.isEmpty()) return;
        // Upper-cased once so both lookups compare the same form of the symbol.
        final String target = symbol.toUpperCase(Locale.US);

        // Tries the market coin list first and runs a search only when nothing matches. If neither
        // finds the coin, the user gets a not-tradable toast.
        FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
            @Override public void onSuccess(List<MarketCoin> coins) {
                if (!isAdded()) return;
                MarketCoin match = findMarketCoin(coins, target);
                if (match != null) {
                    showPendingOrderSheet(match);
                    return;
                }
                FuturesApi.searchCoins(target, new FuturesApi.Callback<List<MarketCoin>>() {
                    @Override public void onSuccess(List<MarketCoin> results) {
                        if (!isAdded()) return;
                        MarketCoin found = findMarketCoin(results, target);
                        if (found != null) {
                            showPendingOrderSheet(found);
                        } else {
                            toast(Lang.t("این ارز در لیگ ترید قابل معامله نیست",
                                    "This coin cannot be traded in the league"));
                        }
                    }
                    @Override public void onError(String msg) { toast(msg); }
                });
            }
            @Override public void onError(String msg) { toast(msg); }
        });
    }

    /**
     * Matches symbol or slug with no regard to case; the first match wins. Null entries and null
     * fields are skipped, and a null or empty symbol matches nothing.
     */
    private static MarketCoin findMarketCoin(List<MarketCoin> coins, String symbol) {
        if (coins == null || symbol == null || symbol.isEmpty()) return null;
        for (MarketCoin m : coins) {
            if (m == null) continue;
            if ((m.symbol != null && m.symbol.equalsIgnoreCase(symbol))
                    || (m.slug != null && m.slug.equalsIgnoreCase(symbol))) {
                return m;
            }
        }
        return null;
    }

    /** Open the order sheet for a pending coin selection, if its rank is tradable. */
    private void showPendingOrderSheet(MarketCoin coin) {
        // Refuses coins whose rank is outside the league's tradable range. Otherwise it opens the
        // order sheet with the current config and available balance, and refreshes after the sheet
        // reports back.
        if (!isAdded() || coin == null || gameId == null) return;
        if (!LeagueRankRules.isTradableForOpen(coin.rank)) {
            toast(LeagueRankRules.overRankMessage());
            return;
        }
        FuturesOrderSheet.showOrderSheet(this, gameId, lastConfig, availableUsd, coin, () -> {
            if (!isAdded()) return;
            refreshAfterAction();
        });
    }

    /**
     * Starts the child activity with the screen name in the "screen" extra.
     */
    private void openChild(String screen) {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), FuturesChildActivity.class);
        intent.putExtra("screen", screen);
        startActivity(intent);
    }

    // ────────────────────────────────────────────────────────────────────────
    // Coin logo (Glide)
    // ────────────────────────────────────────────────────────────────────────

    private String ticker(FuturesPosition p) {
        // Falls back to the coin id when the symbol is empty. A null result becomes an empty
        // string, so callers can take its first character only after checking for empty.
        String s = (p.symbol != null && !p.symbol.isEmpty()) ? p.symbol : p.coin;
        return s == null ? "" : s.toUpperCase();
    }

    /**
     * With no usable URL the image view is hidden and its old drawable cleared. Otherwise Glide
     * loads a circle-cropped image under this fragment's lifecycle.
     */
    private void loadCoinLogo(ImageView iv, String imageLink) {
        if (iv == null) return;
        String url = resolveCoinImageUrl(imageLink);
        if (url.isEmpty()) {
            iv.setVisibility(View.GONE);
            iv.setImageDrawable(null);
            return;
        }
        iv.setVisibility(View.VISIBLE);
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(iv);
    }

    /**
     * Turns a coin image path into an absolute URL. Absolute http(s) URLs pass
     * through, "//host/..." gets a scheme, and anything else is joined onto the
     * CDN base.
     */
    private static String resolveCoinImageUrl(String img) {
        // Null, blank or the literal text "null" give an empty string, which loadCoinLogo treats
        // as no image.
        if (img == null) return "";
        String v = img.trim();
        if (v.isEmpty() || "null".equalsIgnoreCase(v)) return "";
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        // A protocol-relative "//host/a.png" gets https in front. A leading slash is dropped
        // before the path is joined to the image base, so "/coins/a.png" and "coins/a.png" give
        // the same URL.
        if (v.startsWith("//")) return "https:" + v;
        if (v.startsWith("/")) v = v.substring(1);
        return "https://cdn.images-host.example/images/" + v;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Async loading
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Re-fetch everything as the signed-in user after a login, even when the
     * fragment had already loaded as a guest.
     */
    public void reloadAfterLogin() {
        // Clears the guest flag first, so onResume does not reload a second time.
        if (!isAdded() || root == null) return;
        loadedAsGuest = false;
        try {
            // A still-missing id leaves the previous value.
            myUserId = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
        } catch (Exception ignore) { /* guest — leaves -1 */ }
        refreshAll(true);
    }

    /**
     * At most one reload per resume, chosen in this order: a guest who has since logged in reloads
     * as the user; a return after more than five seconds paused gets a soft refresh; otherwise
     * only a pending order is checked. The first-ever resume, with firstLoad still true, takes the
     * last branch.
     */
    @Override public void onResume() {
        super.onResume();
        // A guest who has since signed in reloads as the user; returning after
        // more than 5 s in the background refreshes; otherwise just pick up a
        // pending order.
        if (FuturesAuthGate.isLoggedIn() && loadedAsGuest) {
            reloadAfterLogin();
        } else if (!firstLoad && lastPauseAt > 0
                && System.currentTimeMillis() - lastPauseAt > 5000L) {
            refreshAll(false, true);
        } else {
            openPendingOrderIfAny();
        }
        // Restarts the periodic tick; onPause removes it.
        autoRefresh.postDelayed(refreshTick, REFRESH_MS);
    }

    /**
     * Matches onStop, so no listener is left registered after the fragment stops.
     */
    @Override public void onStart() {
        super.onStart();
        // Reload as soon as the user signs in while this fragment is started.
        AuthGate.addLoginListener(loginRefreshListener);
    }

    @Override public void onStop() {
        AuthGate.removeLoginListener(loginRefreshListener);
        super.onStop();
    }

    /**
     * Pick up a pending trade symbol stored in prefs and open the order sheet
     * for it, loading the config first if it isn't there yet.
     */
    public void openPendingOrderIfAny() {
        // Moves a symbol from preferences into memory once and clears the preference, so it is
        // used at most once. A fresh symbol re-arms the one-time signup prompt. Without a config
        // yet, a quiet refresh is started, and its callback ends in maybeOpenPendingOrder.
        if (!isAdded()) return;
        String spareSlug = AppController.getInstance().getPrefManger()
                .getPendingFuturesTradeSymbol();
        if (spareSlug != null && !spareSlug.isEmpty()) {
            pendingOrderSymbol = spareSlug.toUpperCase(Locale.US);
            AppController.getInstance().getPrefManger().clearPendingFuturesTradeSymbol();
            pendingSignupPrompted = false;   // fresh trade intent → re-arm the signup nudge
        }
        if (pendingOrderSymbol == null || pendingOrderSymbol.isEmpty()) return;
        if (lastConfig != null && gameId != null) {
            maybeOpenPendingOrder();
        } else {
            refreshAll(false);
        }
    }

    /** Is a trade-intent coin currently pending, either in memory or still in prefs? */
    public boolean hasPendingOrderSymbol() {
        // Checks memory first, then looks at preferences without clearing them. Any throwable
        // while reading preferences counts as nothing pending.
        if (pendingOrderSymbol != null && !pendingOrderSymbol.isEmpty()) return true;
        // The prefs value may not have been drained yet — peek here too.
        try {
            String spare = AppController.getInstance().getPrefManger()
                    .getPendingFuturesTradeSymbol();
            return spare != null && !spare.isEmpty();
        } catch (Throwable t) { return false; }
    }

    /**
     * اگر نماد سفارشِ در انتظاری ذخیره شده باشد، پس از بررسی وضعیت مسابقه، ورود و ثبت‌نام
     * کاربر، شیت سفارش همان نماد را باز می‌کند.
     */
    private void maybeOpenPendingOrder() {
        // Walks the pending symbol through gates in order. Elimination or a league that has not
        // started drops the symbol with a toast. No login keeps it waiting. An unregistered user
        // gets the signup sheet once. Only after every gate passes is the sheet opened.
        String pending = AppController.getInstance().getPrefManger().getPendingFuturesTradeSymbol();
        if (pending != null && !pending.isEmpty()) {
            pendingOrderSymbol = pending.toUpperCase(Locale.US);
            AppController.getInstance().getPrefManger().clearPendingFuturesTradeSymbol();
            pendingSignupPrompted = false;
        }
        String pendingSymbol = pendingOrderSymbol;
        if (pendingSymbol == null || pendingSymbol.isEmpty()) return;
        // The symbol stays pending; the config callback calls this method again.
        if (lastConfig == null || gameId == null) return; // هنوز config نیامده
        // A sheet is already scheduled, so a second refresh in between does not schedule another.
        if (pendingOrderOpening) return;

        if (lastConfig.isEliminated) {
            pendingOrderSymbol = null;
            toast(Lang.t("برای معامله دوباره، ابتدا به مسابقه برگردید",
                    "To trade again, rejoin the contest first"));
            return;
        }
        if (!"Started".equalsIgnoreCase(lastConfig.status)) {
            pendingOrderSymbol = null;
            toast(Lang.t("لیگ هنوز شروع نشده است", "The league hasn't started yet"));
            return;
        }

        // The symbol is kept, so the next config load after login tries again.
        if (!FuturesAuthGate.isLoggedIn()) {
            return; // هنوز وارد نشده
        }
        if (!lastConfig.isUserRegistered) {
            // The signup sheet is shown once per pending symbol; later refreshes do not reopen it.
            if (pendingSignupPrompted) return;
            pendingSignupPrompted = true;
            FuturesRegisterUi.openSignup(this, lastConfig, () -> refreshAll(true));
            return;
        }

        final String sym = pendingSymbol;
        // Cleared before posting, so refreshes that land before the runnable runs find nothing
        // pending.
        pendingOrderSymbol = null;
        pendingOrderOpening = true;
        // باز کردن شیت به اجرای بعدی حلقهٔ اصلی موکول می‌شود.
        autoRefresh.post(() -> {
            pendingOrderOpening = false;
            if (!isAdded()) return;
            openOrderSheetForSymbol(sym);
        });
    }

    /**
     * Records the pause time for onResume's five-second rule and stops the tick.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastPauseAt = System.currentTimeMillis();
        autoRefresh.removeCallbacks(refreshTick);
    }

    /**
     * Asks for closed positions only to choose the empty state. A failed request falls back to the
     * first-time empty view.
     */
    private void showEmptySmart() {
        if (getContext() == null || gameId == null) return;
        FuturesApi.getPositions(gameId, true, new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override
            public void onSuccess(List<FuturesPosition> data) {
                if (!isAdded() || list == null) return;
                showEmpty(!data.isEmpty());
            }

            @Override
            public void onError(String message) {
                if (!isAdded() || list == null) return;
                showEmpty(false);
            }
        });
    }

    /**
     * An empty result means the history request returned nothing; any closed trade shows the
     * had-trades block instead of the first-time block.
     */
    private void showEmpty(boolean hasHistory) {
        if (getContext() == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The view is inflated against list but not attached, so it gets list's layout params.
        // The list is cleared first, so overlapping calls leave only one empty-state view.
        list.removeAllViews();
        View empty = inflater.inflate(R.layout.component_empty_positions, list, false);
        Ltr.mirror(empty);
        View firstTimeBlock = empty.findViewById(R.id.ep_first_time);
        View hadTradesBlock = empty.findViewById(R.id.ep_had_trades);
        if (firstTimeBlock != null) firstTimeBlock.setVisibility(hasHistory ? View.GONE : View.VISIBLE);
        if (hadTradesBlock != null) hadTradesBlock.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        list.addView(empty);
    }

    /** Shows the elimination screen. */
    private void showEliminated(FuturesConfig config) {
        // Clears the open-position state and the tab count, stops every loading indicator, and
        // hides the skeleton if this is the first load. Then it fills the list with the
        // elimination card. Called both from refreshAll and from loadPositions.
        if (getContext() == null || list == null) return;
        list.removeAllViews();
        lastOpenPositions.clear();
        positionsCount = 0;
        updateTabLabels();
        if (swipe != null) swipe.setRefreshing(false);
        showSoftRefresh(false);
        if (firstLoad) hideSkeleton();
        firstLoad = false;
        View eliminated = LayoutInflater.from(getContext())
                .inflate(R.layout.component_eliminated_positions, list, false);
        Ltr.mirror(eliminated);

        TextView reasonView = eliminated.findViewById(R.id.eliminated_reason);
        String fallbackReason = Lang.t(
                "موجودی مسابقه از بین رفت. با پرداخت جم می\u200cتوانید دوباره وارد شوید ",
                "Your contest balance is gone. Pay with gems to re-enter ") + Lang.t(
                "و از سرمایه اولیه شروع کنید.", "and start again from the initial capital.");
        // A missing reason, or one of the two generic codes "liquidation" and "eliminated", is
        // replaced by the fallback text.
        String reason = config.eliminationReason == null ? "" : config.eliminationReason.trim();
        if (reason.isEmpty()
                || "liquidation".equalsIgnoreCase(reason)
                || "eliminated".equalsIgnoreCase(reason)) reason = fallbackReason;
        reasonView.setText(PersianNum.fa(reason));

        MaterialButton rejoin = eliminated.findViewById(R.id.eliminated_rejoin);
        // A rejoin cost of zero or below from the server falls back to 300 gems. The button is
        // enabled only when the server allows a rejoin.
        int cost = config.rejoinGemCost > 0 ? config.rejoinGemCost : 300;
        rejoin.setText(PersianNum.fa(Lang.t("بازگشت به مسابقه · ", "Rejoin the contest · ")
                + cost + Lang.t(" جم", " gems")));
        rejoin.setEnabled(config.canRejoin);
        rejoin.setOnClickListener(v -> rejoinCompetition(rejoin, cost));
        list.addView(eliminated);
    }

    /**
     * Compares the stored gem count with the cost before calling the server. A missing or
     * unparsable count counts as 0 and opens the not-enough-gems sheet.
     */
    private void rejoinCompetition(MaterialButton button, int cost) {
        if (gameId == null || button == null || !button.isEnabled()) return;
        int gems = 0;
        try { gems = Integer.parseInt(AppController.getInstance().getPrefManger().getUserGems()); } catch (Exception ignore) { }
        if (gems < cost) { showNotEnoughGems(); return; }
        // Kept so a failed request can put back the button text.
        String label = button.getText().toString();
        button.setEnabled(false);
        button.setText(Lang.t("در حال بازگشت…", "Rejoining…"));
        FuturesApi.rejoinCompetition(gameId, new FuturesApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                toast(Lang.t("به مسابقه برگشتی ✓", "You're back in the contest ✓"));
                refreshAll(true); // رفرش پس از تأیید API
            }

            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                button.setEnabled(true);
                button.setText(label);
                // An error message containing the same word the gem labels here use opens the
                // not-enough-gems sheet; any other message is shown as a toast.
                if (message != null && message.contains("جم")) showNotEnoughGems();
                else toast(message);
            }
        });
    }

    private void showNotEnoughGems() {
        if (getActivity() == null) return;
        NotEnoughGemsSheet.show(getActivity(), Lang.t(
                "جم کافی برای بازگشت به مسابقه ندارید. پس از افزایش موجودی دوباره اقدام کنید.",
                "You don't have enough gems to rejoin the contest. Top up and try again."));
    }

    /**
     * Inflated against the list without attaching, so the card gets list layout params, which are
     * then given the standard bottom spacing.
     */
    private void addPositionCard(LayoutInflater inflater, FuturesPosition p) {
        View card = inflater.inflate(R.layout.component_position_card, list, false);
        Ltr.mirror(card);
        bindPositionCard(card, p, true);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        list.addView(card, lp);
    }

    /**
     * Fills one card from a position and rewires every listener to that position. Rebinding an
     * existing card replaces its earlier listeners, so buttons always act on the newest data.
     * bindLogo is false on in-place rebinds, so the image is not loaded again.
     */
    private void bindPositionCard(View card, FuturesPosition p, boolean bindLogo) {
        // loadPositions reads this tag to decide whether cards can be rebound in place.
        card.setTag(p.id);
        String symbol = p.symbol != null && !p.symbol.isEmpty() ? p.symbol : p.coin;
        symbol = symbol.toUpperCase();
        text(card, R.id.pos_symbol, symbol);
        text(card, R.id.pos_avatar, symbol.isEmpty() ? "?" : symbol.substring(0, 1));
        if (bindLogo) loadCoinLogo((ImageView) card.findViewById(R.id.pos_logo), p.image);
        text(card, R.id.pos_entry, FuturesFormat.price(p.entryPrice));
        text(card, R.id.pos_mark, FuturesFormat.price(p.markPrice));
        text(card, R.id.pos_size, FuturesFormat.amount(p.amount));
        text(card, R.id.pos_margin, "$" + FuturesFormat.usd(p.margin));
        ((TextView) card.findViewById(R.id.pos_size_label)).setText(Lang.t("حجم (", "Size (") + symbol + ")");

        // بج جهت + اهرم (long=سبز، short=قرمز)
        TextView badge = card.findViewById(R.id.pos_side_badge);
        // Badge text, background and colour all follow the side: long is up-coloured, short is
        // down-coloured.
        badge.setText((p.isLong() ? "Long " : "Short ") + p.leverage + "x");
        badge.setBackgroundResource(p.isLong() ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        badge.setTextColor(color(p.isLong() ? R.color.ds_up : R.color.ds_down));

        // رنگ به جهت سود: مثبت=سبز، منفی=قرمز
        double pnl = p.pnl();
        // A PnL of exactly zero counts as profit and is shown green with a plus sign.
        boolean profit = pnl >= 0;
        int profitColor = color(profit ? R.color.ds_up : R.color.ds_down);
        TextView pnlTv = card.findViewById(R.id.pos_pnl);
        TextView pnlPctTv = card.findViewById(R.id.pos_pnl_pct);
        pnlTv.setText((profit ? "+$" : "-$") + FuturesFormat.usd2(Math.abs(pnl)));
        pnlTv.setTextColor(profitColor);
        pnlPctTv.setText((profit ? "+" : "-") + FuturesFormat.pct2(Math.abs(p.pnlPercentDisplay())) + "%");
        pnlPctTv.setTextColor(profitColor);
        bindFeeNote(card, p);
        card.findViewById(R.id.pos_stripe).setBackgroundColor(profitColor);

        bindLiquidation(card, p);
        bindTpSlChips(card, p);
        bindRemoveCost(card, p);

        card.findViewById(R.id.pos_tp_chip).setOnClickListener(v -> showTpSlSheet(p));
        card.findViewById(R.id.pos_sl_chip).setOnClickListener(v -> showTpSlSheet(p));
        card.findViewById(R.id.pos_add_margin).setOnClickListener(v -> showAddMarginSheet(p));
        card.findViewById(R.id.pos_close).setOnClickListener(v -> {
            // Rules checked at tap time with the current config. A non-null message blocks the
            // close sheet.
            String reason = FuturesRules.closeBlockedMessage(p, lastConfig);
            if (reason != null) {
                toast(reason);
                return;
            }
            confirmClose(p);
        });
        card.findViewById(R.id.pos_remove).setOnClickListener(v -> confirmRemove(p));
        // Opens the coin screen by coin id; a blank id does nothing.
        View.OnClickListener openChart = v -> {
            if (getContext() == null) return;
            String coinId = p.coin;
            if (coinId == null || coinId.trim().isEmpty()) return;
            Intent coinIntent = new Intent(getContext(), SingleCrypto.class);
            coinIntent.putExtra("id", coinId);
            startActivity(coinIntent);
        };
        card.findViewById(R.id.pos_coin_header).setOnClickListener(openChart);
        card.findViewById(R.id.pos_symbol).setOnClickListener(openChart);
        card.findViewById(R.id.pos_avatar).setOnClickListener(openChart);
    }

    /**
     * Distance from mark to liquidation price as a percent of mark, shown rounded. For example,
     * mark 100 with liquidation 80 is 20%. A mark of zero or below gives 0.
     */
    private void bindLiquidation(View card, FuturesPosition p) {
        // فاصلهٔ قیمت مارک تا قیمت لیکوییدیشن، به درصدی از قیمت مارک.
        double dist = p.markPrice > 0
                ? Math.abs(p.markPrice - p.liquidationPrice) / p.markPrice * 100 : 0;
        ((TextView) card.findViewById(R.id.pos_liq_value))
                .setText(Math.round(dist) + "% — $" + FuturesFormat.price(p.liquidationPrice));

        // نوار فاصله تا لیکوییدیشن: مقیاس [0, 80%]؛ فاصلهٔ ۸۰٪ و بیشتر انتهای نوار است.
        double frac = Math.max(0, Math.min(1, dist / 80.0));
        // With the 80% scale, that 20% example places the marker a quarter of the way along the
        // track.
        View track = card.findViewById(R.id.pos_liq_track);
        View marker = card.findViewById(R.id.pos_liq_marker);
        track.post(() -> {
            int w = track.getWidth(), mw = marker.getWidth();
            if (w <= 0) return; // لِی‌اوت هنوز آماده نشده — مارکر در موقعیت پایهٔ (start) می‌ماند
            marker.setTranslationX((w - mw) * (float) frac);
        });

        // برچسب‌های قیمت لیکوییدیشن و قیمت ورود
        String liqLabel = Lang.t("لیکویید $", "Liq. $");
        String liqVal = FuturesFormat.price(p.liquidationPrice);
        ((TextView) card.findViewById(R.id.pos_liq)).setText(liqLabel + liqVal);
        ((TextView) card.findViewById(R.id.pos_liq_entry_footer))
                .setText(Lang.t("ورود $", "Entry $") + FuturesFormat.price(p.entryPrice));
    }

    /**
     * Each chip shows the price with the estimated net result at that price when a level is set,
     * on a solid background. Without a level it shows a set prompt on a dashed background.
     */
    private void bindTpSlChips(View card, FuturesPosition p) {
        View tpChip = card.findViewById(R.id.pos_tp_chip);
        View slChip = card.findViewById(R.id.pos_sl_chip);
        TextView tpValue = card.findViewById(R.id.pos_tp_value);
        TextView slValue = card.findViewById(R.id.pos_sl_value);

        if (p.takeProfit != null) {
            String price = FuturesFormat.price(p.takeProfit);
            // The colour follows the estimated sign, so a take-profit that only just covers fees
            // can still show red.
            double pnlAtTp = estimatePnlAt(p, p.takeProfit);
            tpValue.setText(price + " (" + FuturesFormat.signedUsd(pnlAtTp) + ")");
            tpValue.setTextColor(color(pnlAtTp >= 0 ? R.color.ds_up : R.color.ds_down));
            tpChip.setBackgroundResource(R.drawable.ds_bg_solid_chip);
        } else {
            tpValue.setText(Lang.t("＋ تعیین کن", "＋ Set"));
            tpValue.setTextColor(color(R.color.ds_text_primary));
            tpChip.setBackgroundResource(R.drawable.ds_bg_dashed_chip);
        }

        if (p.stopLoss != null) {
            String price = FuturesFormat.price(p.stopLoss);
            double pnlAtSl = estimatePnlAt(p, p.stopLoss);
            slValue.setText(price + " (" + FuturesFormat.signedUsd(pnlAtSl) + ")");
            slValue.setTextColor(color(pnlAtSl >= 0 ? R.color.ds_up : R.color.ds_down));
            slChip.setBackgroundResource(R.drawable.ds_bg_solid_chip);
        } else {
            slValue.setText(Lang.t("＋ تعیین کن", "＋ Set"));
            slValue.setTextColor(color(R.color.ds_text_primary));
            slChip.setBackgroundResource(R.drawable.ds_bg_dashed_chip);
        }
    }

    // Fee breakdown note (open fee, close fee paid, funding fee) plus the realised result of
    // partial closes.
    private void bindFeeNote(View row, FuturesPosition p) {
        // Shown only when the server supplied a net PnL and there is a fee or a partial close to
        // explain. The close fee paid is listed when positive but does not decide visibility.
        TextView note = row.findViewById(R.id.pos_fee_note);
        if (note == null) return;
        double paidFees = p.openFee + p.fundingFee;
        if (!p.hasNetPnl || (paidFees <= 0.0 && !p.isPartiallyClosed())) {
            note.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder()
                .append(Lang.t("کارمزد باز ", "Open fee "))
                .append(PersianNum.fa(FuturesFormat.usd2(p.openFee))).append("$");
        if (p.closeFeePaid > 0) sb.append(Lang.t(" + بستن ", " + close "))
                .append(PersianNum.fa(FuturesFormat.usd2(p.closeFeePaid))).append("$");
        if (p.fundingFee > 0) sb.append(Lang.t(" + فاندینگ ", " + funding "))
                .append(PersianNum.fa(FuturesFormat.usd2(p.fundingFee))).append("$");
        // Partially-closed row → show the net PnL already realised from the partial closes.
        if (p.isPartiallyClosed()) {
            // The realised amount is shown as an absolute value, and the wording says profit or
            // loss. For example, -3.2 reads as 3.20 with the loss wording.
            sb.append("\n")
                    .append(PersianNum.fa(FuturesFormat.usd2(Math.abs(p.realizedNetSoFar))))
                    .append(p.realizedNetSoFar >= 0
                            ? Lang.t("$ سود از بستنِ جزئی محقق شده", "$ profit realised from a partial close")
                            : Lang.t("$ ضرر از بستنِ جزئی محقق شده", "$ loss realised from a partial close"));
        }
        note.setText(sb.toString());
        note.setVisibility(View.VISIBLE);
    }

    // "Remove" cost chip + remove-button dimming; a cached quote is reused for 60s.
    private void bindRemoveCost(View row, FuturesPosition p) {
        // Paints a cached quote right away and returns if it is under a minute old. Otherwise it
        // asks the server for a new quote, stores it and repaints. Without a cache the chip shows
        // an ellipsis until the reply arrives.
        TextView cost = row.findViewById(R.id.pos_remove_cost);
        View removeView = row.findViewById(R.id.pos_remove);
        long[] cached = removeQuoteCache.get(p.id);
        long now = System.currentTimeMillis();
        if (cached != null) {
            // Arrays shorter than four slots count as not covered by membership.
            applyRemoveCostText(cost, (int) cached[0], cached.length > 3 && cached[3] == 1L);
            removeView.setAlpha(cached[2] == 1L ? 1f : 0.45f);
            if (now - cached[1] < REMOVE_QUOTE_TTL_MS) return;
        } else {
            cost.setText("…");
        }
        FuturesApi.getRemoveQuote(p.id, new FuturesApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                if (!isAdded()) return;
                boolean canRemove = data.optBoolean("canRemove", false);
                int gemCost = data.optInt("gemCost", 0);
                boolean coveredByMembership = data.optBoolean("coveredByMembership", false);
                // A quote is cached even when removal is not allowed, so the dimmed state comes
                // back on the next bind without waiting.
                removeQuoteCache.put(p.id, new long[]{gemCost, System.currentTimeMillis(),
                        canRemove ? 1 : 0, coveredByMembership ? 1 : 0});
                applyRemoveCostText(cost, gemCost, coveredByMembership);
                removeView.setAlpha(canRemove ? 1f : 0.45f);
            }
            @Override public void onError(String m) {
                if (!isAdded()) return;
                // On failure an existing cached value stays; without one, the chip keeps an
                // ellipsis with the gem icon.
                if (cached == null) GemIcon.amount(cost, "…", 14);
            }
        });
    }

    // Shared renderer for the remove-cost chip — "رایگان" badge for membership users, gem-coloured
    // amount otherwise.
    private void applyRemoveCostText(TextView cost, int gemCost, boolean coveredByMembership) {
        // Free when the server flag or the free-undo entitlement applies; otherwise the gem amount
        // in gem colour.
        if (isRemoveCoveredByMembership(coveredByMembership)) {
            MembershipBadge.decorate(cost, Lang.t("رایگان", "Free"));
        } else {
            GemIcon.amount(cost, PersianNum.fa(String.valueOf(gemCost)), 14);
            cost.setTextColor(color(R.color.ds_gem));
        }
    }

    // Close sheet — market/limit toggle, a percent slider with chips and a live preview
    // (closeable value / PnL / fee), updated as the inputs change.
    private void confirmClose(FuturesPosition p) {
        // Close sheet whose state lives in one-slot arrays so the lambdas below can change it.
        // Every input change reruns recomputeUi. While the sheet is open a five-second poll keeps
        // the mark price fresh, and dismissing the sheet stops the poll.
        BottomSheetDialog sheet = DsBottomSheet.create(requireContext());
        View root = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_close_position, null);
        Ltr.mirror(root);
        sheet.setContentView(root);

        // Force this sheet fully expanded on open.
        sheet.setOnShowListener(di -> {
            // Expanded and told to skip the collapsed state, so the whole form is visible at once.
            View bs = sheet.findViewById(app.prinenix.R.id.design_bottom_sheet);
            if (bs != null) {
                BottomSheetBehavior<View> b = BottomSheetBehavior.from(bs);
                b.setSkipCollapsed(true);
                b.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Shared mutable state for the lambdas in this sheet. These arrays start in market mode at
        // 100% of the position with the card's mark price.
        final boolean[] isMarket = {true};          // market ↔ limit (Market by default)
        final boolean[] closingInFlight = {false};  // debounce double-confirm + lock the final
                                                    // Confirm label so stale preview refreshes
                                                    // can't overwrite the spinner state
        final float[] pct = {100f};
        final double[] liveMark = {p.markPrice};   // kept fresh by the price poll below

        String base = ticker(p);
        String lev = (p.isLong() ? "Long " : "Short ") + p.leverage + "x";
        ((TextView) root.findViewById(R.id.cp_side_line)).setText(base + " · Isolated · " + lev);
        // color the whole line green/red to match side
        ((TextView) root.findViewById(R.id.cp_side_line)).setTextColor(
                color(p.isLong() ? R.color.ds_up : R.color.ds_down));
        ((TextView) root.findViewById(R.id.cp_avg_price)).setText("$" + trim(p.entryPrice));

        TextView tvLast = root.findViewById(R.id.cp_last_price);
        EditText etLimitPrice = root.findViewById(R.id.cp_limit_price);
        MaterialButton typeToggle = root.findViewById(R.id.cp_type_toggle);
        TextView qtyLabel = root.findViewById(R.id.cp_qty_label);
        Slider slider = root.findViewById(R.id.cp_pct_slider);
        TextView tvCloseable = root.findViewById(R.id.cp_closeable);
        TextView tvPnl = root.findViewById(R.id.cp_pnl);
        TextView tvPnlPct = root.findViewById(R.id.cp_pnl_pct);
        TextView tvFee = root.findViewById(R.id.cp_fee);
        TextView confirmTitle = root.findViewById(R.id.cp_confirm_title);
        TextView confirmSub = root.findViewById(R.id.cp_confirm_sub);

        etLimitPrice.setText(Lang.t("قیمت فعلی بازار", "Current market price"));
        etLimitPrice.setEnabled(false);
        etLimitPrice.setBackgroundResource(R.drawable.ds_bg_sunken);
        etLimitPrice.setTextColor(color(R.color.ds_text_tertiary));
        typeToggle.setText(Lang.t("مارکت", "Market"));

        // The input follows the order type:
        //   • market mode → input is READ-ONLY and shows "قیمت فعلی بازار" / "Current
        //     market price".
        //   • limit mode → input becomes EDITABLE, pre-filled with the live mark price when it
        //     still shows the market text or is empty.
        Runnable updateLimitInput = () -> {
            // Turning to limit fills the input with the live mark only when it still shows the
            // market text or is empty. A price the user typed survives toggling back and forth.
            if (isMarket[0]) {
                etLimitPrice.setEnabled(false);
                etLimitPrice.setText(Lang.t("قیمت فعلی بازار", "Current market price"));
                etLimitPrice.setBackgroundResource(R.drawable.ds_bg_sunken);
                etLimitPrice.setTextColor(color(R.color.ds_text_tertiary));
                typeToggle.setText(Lang.t("مارکت", "Market"));
            } else {
                etLimitPrice.setEnabled(true);
                etLimitPrice.setBackgroundResource(R.drawable.ds_input);
                etLimitPrice.setTextColor(color(R.color.ds_text_primary));
                // Input still shows the market-mode text or is empty → prefill with the live mark.
                if (etLimitPrice.getText().toString().contains(Lang.t("بازار", "Market"))
                        || etLimitPrice.getText().toString().trim().isEmpty()) {
                    double live = liveMark[0] > 0 ? liveMark[0] : p.markPrice;
                    etLimitPrice.setText(trim(live));
                }
                typeToggle.setText(Lang.t("لیمیت", "Limit"));
            }
        };
        // Re-renders the preview from the live mark, the order type, the limit price and the
        // percent; the confirm title is left alone while a close is in flight.
        final Runnable[] recomputeUi = new Runnable[1];
        // Works out the preview in order: exit price, share of the position, gross PnL, fee, then
        // net PnL. Example with a fee rate of 0.0006: a 2-unit long with entry 100 and margin 40,
        // mark 110, closing 50%. The close quantity is 1, value 110, gross 10, fee 0.066, net
        // 9.934 and return about 49.67% of the 20 margin share.
        recomputeUi[0] = () -> {
            double mark = liveMark[0];
            // A missing or non-positive live mark falls back to the position's stored mark; the
            // check also catches NaN.
            if (!(mark > 0.0)) mark = p.markPrice;
            tvLast.setText("$" + trim(mark));
            double limitPrice = parseMoney(etLimitPrice.getText().toString());
            // A limit that would fill immediately is treated as a taker close at the mark.
            boolean marketable = !isMarket[0]
                    && FuturesFormat.isMarketableCloseLimit(p.isLong(), mark, limitPrice);
            // A limit that would fill at once is priced at the mark and charged as taker. A
            // missing or non-positive limit price also falls back to the mark.
            if (isMarket[0] || marketable || !(limitPrice > 0.0)) limitPrice = mark;
            double exitPrice = limitPrice > 0.0 ? limitPrice : mark;
            double fraction = pct[0] / 100.0;
            double closeQty = p.amount * fraction;
            double closeValue = closeQty * exitPrice;
            double closeMargin = p.margin * fraction;
            double grossPnl = closeQty * (p.isLong() ? exitPrice - p.entryPrice : p.entryPrice - exitPrice);
            FuturesConfig config = lastConfig;
            // Default rates are used only while no config has loaded.
            double takerRate = config != null ? config.getTakerFeePercent() : 0.0006;
            double makerRate = config != null ? config.getMakerFeePercent() : 0.0002;
            boolean taker = isMarket[0] || marketable;
            double feeRate = FuturesFormat.feeRateForOrder(taker, takerRate, makerRate);
            double fee = Math.abs(closeValue * feeRate);
            double netPnl = grossPnl - fee;
            int pnlColor = color(netPnl >= 0.0 ? R.color.ds_up : R.color.ds_down);
            tvPnl.setText(FuturesFormat.signedUsd(netPnl));
            tvPnl.setTextColor(pnlColor);
            tvPnlPct.setText(FuturesFormat.percentDisplay(closeMargin > 0.0 ? netPnl / closeMargin * 100.0 : 0.0) + "%");
            tvPnlPct.setTextColor(pnlColor);
            tvCloseable.setText("$" + trim(closeValue));
            tvFee.setText(taker
                    ? Lang.t("کارمزد تقریبی Taker (", "Approx. taker fee (")
                            + FuturesFormat.feePercentLabel(feeRate) + "): $" + trim(fee)
                    : Lang.t("کارمزد تقریبی Maker (", "Approx. maker fee (")
                            + FuturesFormat.feePercentLabel(feeRate) + "): $" + trim(fee));
            qtyLabel.setText((int) pct[0] + "%");
            // While a close is in flight, the title and subtitle keep showing the busy state, even
            // when a price poll reruns the preview.
            if (!closingInFlight[0]) {
                String side = p.isLong() ? "Long" : "Short";
                confirmTitle.setText(isMarket[0]
                        ? Lang.t("بستن ", "Close ") + side
                        : marketable
                                ? Lang.t("بستن فوری ", "Close now ") + side
                                        + Lang.t(" (کارمزد Taker)", " (taker fee)")
                                : Lang.t("ثبت سفارش بستن لیمیت", "Place limit close order"));
                confirmSub.setText("≈ $" + trim(closeValue));
            }
            // The confirm background follows the side and is set on every rerun.
            root.findViewById(R.id.cp_confirm)
                    .setBackgroundResource(p.isLong() ? R.drawable.ds_long_solid : R.drawable.ds_short_solid);
        };

        // Single toggle button flips between market and limit. Live mark is never overwritten.
        typeToggle.setOnClickListener(v -> {
            // Flips the mode; the live mark is left alone, so the preview keeps the polled price.
            isMarket[0] = !isMarket[0];
            updateLimitInput.run();
            recomputeUi[0].run();
        });
        // Edits only matter in limit mode. The market text written by updateLimitInput also fires
        // this watcher, but it is ignored there.
        etLimitPrice.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                if (!isMarket[0]) recomputeUi[0].run();
            }
        });

        // percent chips + slider
        slider.addOnChangeListener((s, v, fromUser) -> { pct[0] = v; recomputeUi[0].run(); });
        // Slider moves set the percent directly. The chips set both the percent and the slider.
        int[] chips = {R.id.cp_pct_25, R.id.cp_pct_50, R.id.cp_pct_75, R.id.cp_pct_100};
        int[] vals = {25, 50, 75, 100};
        for (int i = 0; i < chips.length; i++) {
            final int idx = i;
            root.findViewById(chips[i]).setOnClickListener(v -> { pct[0] = vals[idx]; slider.setValue(vals[idx]); recomputeUi[0].run(); });
        }

        // First paint, then poll the mark every 5s for this coin so the preview stays in sync
        // with the market while the sheet is open.
        updateLimitInput.run();
        // The input is set up first so the first preview reads the right text from it.
        recomputeUi[0].run();

        // Polls the coin list every five seconds, starting five seconds after open. It stops for
        // good on dismiss, or the first time it runs after the fragment detaches, since it returns
        // before reposting.
        final Handler priceHandler = new Handler(Looper.getMainLooper());
        final Runnable pricePoll = new Runnable() {
            @Override public void run() {
                if (!isAdded()) return;
                FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
                    @Override public void onSuccess(List<MarketCoin> coins) {
                        if (!isAdded()) return;
                        for (MarketCoin c : coins) {
                            if (c.slug.equalsIgnoreCase(p.coin) || c.symbol.equalsIgnoreCase(base)) {
                                // prefer the numeric price; fall back to the display string
                                liveMark[0] = c.priceUsd > 0 ? c.priceUsd : parseMoney(c.priceLabel);
                                recomputeUi[0].run();
                                break;
                            }
                        }
                    }
                    // A failed poll keeps the last price and still schedules the next one.
                    @Override public void onError(String m) { /* keep last known price */ }
                });
                priceHandler.postDelayed(this, 5000);
            }
        };
        priceHandler.postDelayed(pricePoll, 5000);
        // Stop the price poll when the sheet closes.
        final DialogInterface.OnDismissListener hidePricePoll =
                dialog -> priceHandler.removeCallbacks(pricePoll);
        // The only place the poll is cancelled while the fragment stays attached.
        sheet.setOnDismissListener(hidePricePoll);

        root.findViewById(R.id.cp_close).setOnClickListener(v -> sheet.dismiss());
        View confirmBtn = root.findViewById(R.id.cp_confirm);
        // Checks, in order: an in-flight close, the close rules, and a positive limit price in
        // limit mode. Then it locks the sheet and sends the request.
        confirmBtn.setOnClickListener(v -> {
            if (closingInFlight[0]) return;   // second tap during an in-flight close → no-op
            String blockClose = FuturesRules.closeBlockedMessage(p, lastConfig);
            if (blockClose != null) { toast(blockClose); return; }

            String typeStr = isMarket[0] ? "Market" : "Limit";
            String limitPriceStr = isMarket[0] ? null :
                    etLimitPrice.getText().toString().trim().replace(",", "");
            if (!isMarket[0] && !(parseMoney(limitPriceStr) > 0)) {
                toast(Lang.t("قیمت لیمیت را وارد کنید", "Enter a limit price")); return;
            }
            // The percent is cut to an integer, so a slider value of 33.7 is sent as "33".
            String pctStr = String.valueOf((int) pct[0]);

            // Lock in a busy state so a double-tap can't re-submit and the user sees feedback.
            closingInFlight[0] = true;
            // The button is disabled and the lock flag set together, so neither a tap nor a
            // preview refresh can undo the busy state.
            confirmBtn.setEnabled(false);
            confirmTitle.setText(isMarket[0]
                    ? Lang.t("در حال بستن…", "Closing…")
                    : Lang.t("در حال ثبت سفارش…", "Placing the order…"));
            confirmSub.setText("");

            FuturesApi.closePosition(p.id, pctStr, typeStr, limitPriceStr, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject result) {
                    if (!isAdded()) return;
                    sheet.dismiss();
                    // A limit close creates a pending order rather than closing immediately,
                    // so the toast reports which one happened.
                    String status = result.optString("orderStatus");
                    // A limit close can come back as a pending order. Either a Pending status or a
                    // Limit order type counts as pending for the toast.
                    String oType = result.optString("orderType");
                    boolean isPending = "Pending".equalsIgnoreCase(status) || "Limit".equalsIgnoreCase(oType);
                    toast(isPending
                            ? Lang.t("سفارش بستن لیمیت ثبت شد ✓", "Limit close order placed ✓")
                            : Lang.t("پوزیشن بسته شد ✓", "Position closed ✓"));
                    refreshAfterAction();
                }
                @Override public void onError(String m) {
                    if (!isAdded()) return;
                    // Unlocks so the user can retry at once, then reruns the preview to put back
                    // the confirm labels.
                    closingInFlight[0] = false;   // re-enable so the user can retry immediately
                    confirmBtn.setEnabled(true);
                    recomputeUi[0].run();         // restore the Confirm card's labels
                    toast(m);
                }
            });
        });
        sheet.show();
    }

    /**
     * True when the entitlement store holds the league free-undo entitlement.
     */
    private boolean hasGoldFreeUndo() {
        return EntitlementStore.get().has("LEAGUE_FREE_UNDO");
    }

    /** حذف بی‌هزینه: پرچم سرور یا امتیاز LEAGUE_FREE_UNDO. */
    private boolean isRemoveCoveredByMembership(boolean apiFlag) {
        // Either source is enough for a free removal.
        return apiFlag || hasGoldFreeUndo();
    }

    /**
     * Same check, using the weekly status as the source of the server flag.
     */
    private boolean isRemoveCoveredByMembership() {
        return isRemoveCoveredByMembership(lastRemoveWeekly != null && lastRemoveWeekly.coveredByMembership);
    }

    /**
     * Fallback chain: a positive maxAgeHours in the quote, then a positive value in the weekly
     * status, then 24 hours when removal is free and 48 otherwise.
     */
    private int removeMaxAgeHours(JSONObject j) {
        int h = j != null ? j.optInt("maxAgeHours", 0) : 0;
        if (h > 0) return h;
        if (lastRemoveWeekly != null && lastRemoveWeekly.maxAgeHours > 0) {
            return lastRemoveWeekly.maxAgeHours;
        }
        return isRemoveCoveredByMembership() ? 24 : 48;
    }

    /**
     * The confirm button stays disabled until the quote returns. The quote decides between the
     * error state, the free layout and the gem-cost layout. gemCostHolder keeps the quoted cost so
     * the success toast and a retry label can use it.
     */
    private void confirmRemove(final FuturesPosition p) {
        if (getContext() == null) return;
        final BottomSheetDialog dialog = DsBottomSheet.create(requireContext());
        final View v = LayoutInflater.from(dialog.getContext()).inflate(R.layout.sheet_remove_confirm, null);
        Ltr.mirror(v);
        dialog.setContentView(v);
        String title = (p.isLong() ? "Long " : "Short ") + p.leverage + "x";
        ((TextView) v.findViewById(R.id.rc_info)).setText(PersianNum.fa(ticker(p) + " · " + title
            + Lang.t(" · ورود ", " · entry ") + trim(p.entryPrice)));
        final View loading = v.findViewById(R.id.rc_loading);
        final View body = v.findViewById(R.id.rc_body);
        final TextView err = v.findViewById(R.id.rc_error);
        final MaterialButton confirm = v.findViewById(R.id.rc_confirm);
        confirm.setEnabled(false);
        confirm.setText(Lang.t("در حال محاسبه…", "Calculating…"));
        v.findViewById(R.id.rc_cancel).setOnClickListener(x -> dialog.dismiss());

        final int[] gemCostHolder = {0};
        FuturesApi.getRemoveQuote(p.id, new FuturesApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject j) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                boolean canRemove = j.optBoolean("canRemove", false);
                int quoteGemCost = j.optInt("gemCost", 0);
                gemCostHolder[0] = quoteGemCost;
                double lossUsd = j.optDouble("lossUsd", 0);
                // A refusal shows the server's explanation, or else its reason, or else a fixed
                // message, and keeps confirm disabled.
                if (!canRemove) {
                    body.setVisibility(View.GONE);
                    err.setVisibility(View.VISIBLE);
                    err.setText(PersianNum.fa(shortenRemoveMessage(LeagueCopy.removeExplain(
                        j.optString("explanation", j.optString("reason",
                            Lang.t("امکان حذف وجود ندارد", "Removal is not possible")))))));
                    confirm.setEnabled(false);
                    confirm.setText(Lang.t("حذف ممکن نیست", "Cannot remove"));
                    return;
                }
                body.setVisibility(View.VISIBLE);
                err.setVisibility(View.GONE);
                // Losses of 1e-4 dollars or less are shown as no live loss.
                String loss = lossUsd <= 1e-4 ? Lang.t("بدون ضرر لحظه‌ای", "No live loss")
                    : Lang.t("ضرر لحظه‌ای: $", "Live loss: $") + FuturesFormat.usd2(lossUsd);
                ((TextView) v.findViewById(R.id.rc_loss)).setText(PersianNum.fa(loss));
                boolean membershipFree = isRemoveCoveredByMembership(j.optBoolean("coveredByMembership", false));
                final TextView costView = v.findViewById(R.id.rc_cost);
                final TextView explainView = v.findViewById(R.id.rc_explain);
                final TextView tiersView = v.findViewById(R.id.rc_tiers);
                final TextView noteView = v.findViewById(R.id.rc_note);
                int maxAgeHours = removeMaxAgeHours(j);
                if (membershipFree) {
                    MembershipBadge.decorate(costView,
                        Lang.t("رایگان", "Free"));
                    if (explainView != null) {
                        explainView.setText(PersianNum.fa(
                            buildGoldRemoveExplain(j, maxAgeHours)));
                    }
                    if (tiersView != null) tiersView.setVisibility(View.GONE);
                    if (noteView != null) {
                        noteView.setText(PersianNum.fa(
                            Lang.t("معامله کاملاً حذف می‌شود و وثیقه به موجودی برمی‌گردد — بدون کسر جم.",
                                   "The trade is removed entirely and the margin returns to your balance — no gems charged.")
                            + Lang.t(" مهلت حذف: تا ", " Removal window: up to ") + maxAgeHours
                            + Lang.t(" ساعت پس از باز شدن پوزیشن.", " h after the position was opened.")));
                    }
                } else {
                    if (costView != null) {
                        GemIcon.amountAfter(costView,
                            PersianNum.fa(
                                Lang.t("هزینه حذف: ", "Removal cost: ") + quoteGemCost), 14);
                        costView.setTextColor(color(R.color.ds_gem));
                    }
                    if (explainView != null) {
                        explainView.setText(PersianNum.fa(
                            LeagueCopy.removeExplain(j.optString("explanation", ""))));
                    }
                    if (tiersView != null) {
                        tiersView.setVisibility(View.VISIBLE);
                        tiersView.setText(PersianNum.fa(
                            buildRemoveTiersText(j, maxAgeHours)));
                    }
                    if (noteView != null) {
                        noteView.setText(Lang.t(
                            "این معامله کاملاً حذف می‌شود و وثیقه‌اش به موجودی برمی‌گردد — انگار هرگز باز نشده.",
                            "This trade is removed entirely and its margin returns to your balance, as if it was never opened."));
                    }
                }
                confirm.setEnabled(true);
                confirm.setText(membershipFree ? Lang.t("حذف رایگان", "Remove for free")
                    : PersianNum.fa(
                        Lang.t("حذف با ", "Remove for ") + quoteGemCost
                        + Lang.t(" جم", " gems")));
            }

            @Override public void onError(String message) {
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                body.setVisibility(View.GONE);
                err.setVisibility(View.VISIBLE);
                err.setText(shortenRemoveMessage(message));
                confirm.setEnabled(false);
                confirm.setText(Lang.t("خطا در محاسبه", "Calculation error"));
            }
        });

        confirm.setOnClickListener(x -> {
            confirm.setEnabled(false);
            confirm.setText(Lang.t("در حال حذف…", "Removing…"));
            FuturesApi.removePosition(p.id, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    // Uses the gems the server reports spending, falling back to the quoted cost.
                    // A zero result shows the plain removed toast.
                    int spent = r.optInt("gemsSpent", gemCostHolder[0]);
                    toast(spent > 0
                        ? PersianNum.fa(Lang.t("معامله حذف شد · ", "Trade removed · ") + spent
                            + Lang.t(" جم کسر شد", " gems charged"))
                        : Lang.t("معامله حذف شد ✓", "Trade removed ✓"));
                    // Drops the cached quote so no stale cost is painted for this id.
                    removeQuoteCache.remove(p.id);
                    refreshAfterAction();
                }

                @Override public void onError(String message) {
                    if (!isAdded()) return;
                    confirm.setEnabled(true);
                    confirm.setText(gemCostHolder[0] > 0
                        ? PersianNum.fa(Lang.t("حذف با ", "Remove for ") + gemCostHolder[0] + Lang.t(" جم", " gems"))
                        : Lang.t("حذف با جم", "Remove with gems"));
                    toast(shortenRemoveMessage(message));
                }
            });
        });

        dialog.show();
    }

    /** توضیح حذفِ رایگان برای باشگاه طلایی + وضعیت سهمیه‌ی هفتگی. */
    private String buildGoldRemoveExplain(JSONObject quote, int maxAgeHours) {
        // Builds the free-removal text: the plan name, the weekly quota when known, the age limit,
        // and the live loss when above 1e-4.
        String goldName = MembershipCopy.contestPlanLabel("LEAGUE");
        StringBuilder sb = new StringBuilder();
        sb.append(Lang.t("با اشتراک ", "With ")).append(goldName)
            .append(Lang.t("، هزینه\u0654 حذف این معامله برای شما رایگان است",
                           ", removing this trade is free for you"));

        // -1 marks a value missing from the quote; then both numbers come from the weekly status.
        // The quota line is added only with a positive weekly maximum, for example "2 of 3 left
        // this week".
        int remaining = quote.optInt("remainingThisWeek", -1);
        int maxPerWeek = quote.optInt("maxPerWeek", -1);
        if (remaining < 0 && lastRemoveWeekly != null) {
            remaining = lastRemoveWeekly.remainingThisWeek;
            maxPerWeek = lastRemoveWeekly.maxPerWeek;
        }
        if (maxPerWeek > 0 && remaining >= 0) {
            sb.append(" (").append(PersianNum.fa(
                remaining + Lang.t(" از ", " of ") + maxPerWeek))
                .append(Lang.t(" بار این هفته باقی‌مانده)", " left this week)"));
        }
        sb.append(".");
        sb.append(Lang.t("\nحذف فقط تا ", "\nRemoval is only possible up to ")).append(PersianNum.fa(maxAgeHours))
            .append(Lang.t(" ساعت پس از باز شدن پوزیشن ممکن است.", " h after the position was opened."));
        double lossUsd = quote.optDouble("lossUsd", 0);
        if (lossUsd > 1e-4) {
            sb.append(Lang.t("\nضرر لحظه‌ای: $", "\nLive loss: $")).append(FuturesFormat.usd2(lossUsd))
                .append(Lang.t(" — با حذف، معامله مثل قبل از باز شدن برمی‌گردد.",
                               " — removing it returns the trade to how it was before opening."));
        }
        return sb.toString();
    }

    /**
     * One line per tier with its label and gem price. The tier whose number matches the quote's
     * own tier gets a check mark and the others a bullet. Null tier entries are skipped.
     */
    private static String buildRemoveTiersText(JSONObject quote, int maxAgeHours) {
        StringBuilder sb = new StringBuilder(Lang.t("جدول هزینه بر اساس ضرر:\n", "Cost table by loss:\n"));
        JSONArray tiers = quote.optJSONArray("tiers");
        if (tiers != null) {
            for (int i = 0; i < tiers.length(); i++) {
                JSONObject tier = tiers.optJSONObject(i);
                if (tier == null) continue;
                int t = tier.optInt("tier", 0);
                boolean active = t == quote.optInt("tier", 0);
                sb.append(active ? "✓ " : "• ")
                    .append(LeagueCopy.removeTierLabel(tier.optString("label", "")))
                    .append(" → ").append(tier.optInt("gems", 0)).append(Lang.t(" جم\n", " gems\n"));
            }
        }
        // A positive caller value wins; otherwise the quote's value, defaulting to 48.
        int hours = maxAgeHours > 0 ? maxAgeHours : quote.optInt("maxAgeHours", 48);
        sb.append(Lang.t("حذف فقط تا ", "Removal only up to ")).append(hours)
            .append(Lang.t(" ساعت پس از باز شدن پوزیشن ممکن است.", " h after the position was opened."));
        return sb.toString().trim();
    }

    /** پیام بلندِ حذف را تا اولین جداکننده کوتاه می‌کند. */
    private static String shortenRemoveMessage(String message) {
        // Only messages that mention both a partial part and a close are shortened. Cut markers
        // are tried in list order, and the first one found after position 0 ends the message. A
        // message without any marker is returned trimmed.
        if (message == null) return "";
        String t = message.trim();
        if (t.isEmpty()) return "";
        if (!t.contains("بخشی") || !(t.contains("بسته") || t.contains("بستن"))) return t;
        String[] cuts = {" می‌توانی", " میتوانی", ". ", ".\n", "؛ ", " — "};
        for (String cut : cuts) {
            int i = t.indexOf(cut);
            if (i > 0) return t.substring(0, i).trim();
        }
        return t;
    }

    /**
     * Close fee rate for the take-profit and stop-loss estimates: the maker rate, or the reduced
     * maker rate while a fee reduction or membership discount is active. The reduced case falls
     * back to 0.0001 when no reduced rate is set, and the whole method returns 0.0002 with no
     * config.
     */
    private double tpSlCloseFeeRate() {
        if (lastConfig == null) return 0.0002;
        if (lastConfig.feeReductionActive || lastConfig.membershipFeeActive) {
            return lastConfig.makerFeeReducedPercent > 0
                ? lastConfig.makerFeeReducedPercent : 0.0001;
        }
        return lastConfig.getMakerFeePercent();
    }

    /**
     * Net result of closing the whole position at exitPrice. Example, long 2 units from 100 to 110
     * with no stored open fee and no config: gross 20, open fee 2·100·0.0006 = 0.12, close fee
     * 2·110·0.0002 = 0.044, net 19.836.
     */
    private double estimatePnlAt(FuturesPosition p, double exitPrice) {
        double pnl = p.isLong()
            ? p.amount * (exitPrice - p.entryPrice)
            : p.amount * (p.entryPrice - exitPrice);
        double closeSettle = p.amount * exitPrice * tpSlCloseFeeRate();
        double openFee = p.openFee > 0 ? p.openFee : p.amount * p.entryPrice * 0.0006;
        double funding = p.fundingFee > 0 ? p.fundingFee : 0.0;
        return pnl - openFee - closeSettle - funding;
    }

    // ---------- dialogs ----------

    /** حد سود/ضرر: برآورد زنده و اعتبارسنجی قیمت‌ها، سپس ذخیره. */
    private void showTpSlSheet(FuturesPosition p) {
        // Shows the position with its live and liquidation prices, prefills the current levels,
        // and re-estimates on every keystroke. The save button checks the levels again before
        // sending them.
        BottomSheetDialog sheet = DsBottomSheet.create(requireContext());
        View v = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_tpsl, null);
        Ltr.mirror(v);
        sheet.setContentView(v);

        String side = p.isLong() ? "Long " : "Short ";
        ((TextView) v.findViewById(R.id.ts_position_info)).setText(
                ticker(p) + " · " + side + p.leverage + "x"
                        + Lang.t(" · ورود ", " · entry ") + trim(p.entryPrice));
        ((TextView) v.findViewById(R.id.ts_mark_info)).setText(
                Lang.t("قیمت لحظه‌ای: ", "Live price: ") + trim(p.markPrice)
                        + Lang.t(" · لیکویید: ", " · liq.: ") + trim(p.liquidationPrice));

        EditText tp = v.findViewById(R.id.ts_tp);
        EditText sl = v.findViewById(R.id.ts_sl);
        tp.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sl.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (p.takeProfit != null) tp.setText(trim(p.takeProfit));
        if (p.stopLoss != null) sl.setText(trim(p.stopLoss));

        TextView tpEst = v.findViewById(R.id.ts_tp_est);
        TextView slEst = v.findViewById(R.id.ts_sl_est);

        // برآورد زنده: سود/زیان تقریبی برای عددی که کاربر وارد کرده + اعتبارسنجی جهت قیمت.
        Runnable refresh = () -> {
            // Rules applied: take-profit above the mark for longs and below it for shorts.
            // Stop-loss on the other side of the mark and not past the liquidation price. An empty
            // field clears its estimate.
            String tv = tp.getText().toString().trim();
            if (tv.isEmpty()) {
                tpEst.setText("");
            } else {
                double tpv = parseMoney(tv);
                boolean valid = tpv > 0 && (p.isLong() ? tpv > p.markPrice : tpv < p.markPrice);
                if (valid) {
                    double pnl = estimatePnlAt(p, tpv);
                    tpEst.setTextColor(color(pnl >= 0 ? R.color.ds_up : R.color.ds_down));
                    // Return on margin; a margin of zero or below shows 0%.
                    double roe = p.margin > 0 ? (pnl / p.margin) * 100.0 : 0;
                    tpEst.setText(pnlEstimateLabel(pnl)
                            + " (" + FuturesFormat.percentDisplay(roe) + "%)");
                } else {
                    tpEst.setTextColor(color(R.color.ds_down));
                    tpEst.setText(p.isLong()
                            ? Lang.t("حد سود باید بالاتر از قیمت لحظه‌ای باشد",
                            "Take profit must be above the live price")
                            : Lang.t("حد سود باید پایین‌تر از قیمت لحظه‌ای باشد",
                            "Take profit must be below the live price"));
                }
            }
            String sv = sl.getText().toString().trim();
            if (sv.isEmpty()) {
                slEst.setText("");
            } else {
                double sl2 = parseMoney(sv);
                boolean validSl = sl2 > 0 && (p.isLong() ? sl2 < p.markPrice : sl2 > p.markPrice);
                // A liquidation price of zero or below skips this check.
                boolean safeVsLiq = p.liquidationPrice <= 0
                        || (p.isLong() ? sl2 > p.liquidationPrice : sl2 < p.liquidationPrice);
                if (!validSl) {
                    slEst.setTextColor(color(R.color.ds_down));
                    slEst.setText(p.isLong()
                            ? Lang.t("حد ضرر باید پایین‌تر از قیمت لحظه‌ای باشد",
                            "Stop loss must be below the live price")
                            : Lang.t("حد ضرر باید بالاتر از قیمت لحظه‌ای باشد",
                            "Stop loss must be above the live price"));
                } else if (!safeVsLiq) {
                    slEst.setTextColor(color(R.color.ds_down));
                    slEst.setText(Lang.t("حد ضرر نباید از قیمت لیکویید (",
                            "Stop loss must not pass the liquidation price (")
                            + trim(p.liquidationPrice) + Lang.t(") عبور کند", ")"));
                } else {
                    double pnl = estimatePnlAt(p, sl2);
                    slEst.setTextColor(color(pnl >= 0 ? R.color.ds_up : R.color.ds_down));
                    double roe = p.margin > 0 ? (pnl / p.margin) * 100.0 : 0;
                    slEst.setText(pnlEstimateLabel(pnl)
                            + " (" + FuturesFormat.percentDisplay(roe) + "%)");
                }
            }
        };
        TextWatcher tw = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { refresh.run(); }
        };
        tp.addTextChangedListener(tw);
        sl.addTextChangedListener(tw);
        refresh.run();

        // The same rules are checked again at save time. Empty fields pass through to updateTpSl
        // as empty strings, with thousands commas removed.
        v.findViewById(R.id.ts_save).setOnClickListener(x -> {
            String tpv = tp.getText().toString().trim().replace(",", "");
            String slv = sl.getText().toString().trim().replace(",", "");
            // جهت قیمت‌های واردشده نسبت به قیمت لحظه‌ای پیش از ارسال بررسی می‌شود.
            if (!tpv.isEmpty()) {
                double v2 = parseMoney(tpv);
                boolean ok = v2 > 0 && (p.isLong() ? v2 > p.markPrice : v2 < p.markPrice);
                if (!ok) {
                    toast(Lang.t("قیمت حد سود نامعتبر است", "The take profit price is invalid"));
                    return;
                }
            }
            if (!slv.isEmpty()) {
                double v2 = parseMoney(slv);
                boolean ok = v2 > 0 && (p.isLong() ? v2 < p.markPrice : v2 > p.markPrice)
                        && (p.liquidationPrice <= 0
                        || (p.isLong() ? v2 > p.liquidationPrice : v2 < p.liquidationPrice));
                if (!ok) {
                    toast(Lang.t("قیمت حد ضرر نامعتبر است", "The stop loss price is invalid"));
                    return;
                }
            }
            FuturesApi.updateTpSl(p.id, tpv, slv, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    sheet.dismiss();
                    toast(Lang.t("حد سود/ضرر ذخیره شد ✓", "Take profit and stop loss saved ✓"));
                    refreshAfterAction();
                }
                @Override public void onError(String msg) { if (isAdded()) toast(msg); }
            });
        });
        sheet.show();
    }

    /**
     * Searches for the coin first and blocks adding margin when its rank is past the league
     * maximum. No symbol, no match or a failed search still opens the sheet.
     */
    private void showAddMarginSheet(FuturesPosition p) {
        if (p == null) return;
        String sym = (p.symbol != null && !p.symbol.isEmpty())
                ? p.symbol
                : (p.coin != null ? p.coin : "");
        if (sym.isEmpty()) {
            showAddMarginSheetUnlocked(p);
            return;
        }
        FuturesApi.searchCoins(sym, new FuturesApi.Callback<List<MarketCoin>>() {
            @Override public void onSuccess(List<MarketCoin> coins) {
                if (!isAdded()) return;
                MarketCoin match = findMarketCoin(coins, sym.toUpperCase(Locale.US));
                if (match == null && p.coin != null) {
                    match = findMarketCoin(coins, p.coin.toUpperCase(Locale.US));
                }
                if (match != null && LeagueRankRules.isOverMaxRank(match.rank)) {
                    toast(LeagueRankRules.increaseBlockedOverRankMessage());
                    return;
                }
                showAddMarginSheetUnlocked(p);
            }
            @Override public void onError(String err) {
                if (!isAdded()) return;
                showAddMarginSheetUnlocked(p);
            }
        });
    }

    /** افزایش وثیقه: مبلغ به تتر؛ تتر اضافه × اهرم فعلی ÷ قیمت = اندازه اضافه. */
    private void showAddMarginSheetUnlocked(FuturesPosition p) {
        BottomSheetDialog sheet = DsBottomSheet.create(requireContext());
        View v = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_add_margin, null);
        Ltr.mirror(v);
        sheet.setContentView(v);

        String side = p.isLong() ? "Long " : "Short ";
        ((TextView) v.findViewById(R.id.am_position_info)).setText(
                ticker(p) + " · " + side + p.leverage + "x"
                        + Lang.t(" · وثیقه فعلی $", " · current margin $") + FuturesFormat.usd(p.margin));

        // موجودی تتر قابل استفاده.
        TextView avail = v.findViewById(R.id.am_available);
        // Shown as information; the submit check below compares against the same field.
        if (avail != null)
            avail.setText(PersianNum.fa(Lang.t("تتر قابل استفاده: $",
                    "Usable USDT: $") + FuturesFormat.usd(availableUsd)));

        EditText amt = v.findViewById(R.id.am_amount);
        amt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView preview = v.findViewById(R.id.am_preview);

        amt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                double usd = parseMoney(s.toString());
                // No preview for an empty or non-positive amount, or when the mark is zero or
                // below, which would divide by zero.
                if (!(usd > 0) || p.markPrice <= 0) { preview.setText(""); return; }
                // Example: $100 at 10x with mark 50 adds 20 coins. With 10 coins held from entry
                // 40, the new entry is (400 + 1000) / 30 ≈ 46.67, and a long's new liquidation is
                // 46.67 × 0.9 ≈ 42.
                double addSize = usd * p.leverage / p.markPrice;            // تتر × اهرم ÷ قیمت = coin
                double newSize = p.amount + addSize;
                double newEntry = (p.amount * p.entryPrice + addSize * p.markPrice) / newSize;
                double newLiq = p.isLong()
                        ? newEntry * (1 - 1.0 / p.leverage)
                        : newEntry * (1 + 1.0 / p.leverage);
                preview.setText(Lang.t("ورود جدید ≈ ", "New entry ≈ ") + FuturesFormat.price(newEntry)
                        + Lang.t(" · لیکویید جدید ≈ ", " · new liq. ≈ ") + FuturesFormat.price(newLiq));
            }
        });

        v.findViewById(R.id.am_submit).setOnClickListener(x -> {
            String amountStr = amt.getText().toString().trim().replace(",", "");
            double usd = parseMoney(amountStr);
            if (!(usd > 0)) {
                toast(Lang.t("مبلغ وثیقه را وارد کنید", "Enter the margin amount"));
                return;
            }
            // Allows one cent over the balance. When the available balance is zero or below, the
            // check is skipped and the server decides.
            if (availableUsd > 0 && usd > availableUsd + 0.01) {
                toast(Lang.t("حداکثر $", "At most $") + FuturesFormat.usd(availableUsd)
                        + Lang.t(" قابل استفاده است", " is available"));
                return;
            }
            FuturesApi.increasePosition(p.id, amountStr, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    sheet.dismiss();
                    toast(Lang.t("وثیقه اضافه شد ✓", "Margin added ✓"));
                    refreshAfterAction();
                }
                @Override public void onError(String msg) { if (isAdded()) toast(msg); }
            });
        });
        sheet.show();
    }

    /**
     * Wording follows the sign; zero reads as profit.
     */
    private static String pnlEstimateLabel(double pnl) {
        return Lang.t(pnl >= 0 ? "سود تقریبی در این قیمت: " : "زیان تقریبی در این قیمت: ",
                pnl >= 0 ? "Approx. profit at this price: " : "Approx. loss at this price: ")
                + FuturesFormat.signedUsd(pnl);
    }

    /**
     * activeTab is stored before the view check, so the choice holds even if the view is not
     * ready. Showing history loads it only when it is stale.
     */
    private void selectTab(int tab) {
        activeTab = tab;
        if (root == null || getContext() == null) return;
        View pos = root.findViewById(R.id.positions_panel);
        View ord = root.findViewById(R.id.orders_panel);
        View hist = root.findViewById(R.id.history_panel);
        if (pos != null) pos.setVisibility(tab == TAB_POSITIONS ? View.VISIBLE : View.GONE);
        if (ord != null) ord.setVisibility(tab == TAB_ORDERS ? View.VISIBLE : View.GONE);
        if (hist != null) hist.setVisibility(tab == TAB_HISTORY ? View.VISIBLE : View.GONE);

        setTabActive(R.id.tab_positions, R.id.tab_positions_label, tab == TAB_POSITIONS);
        setTabActive(R.id.tab_orders, R.id.tab_orders_label, tab == TAB_ORDERS);
        setTabActive(R.id.section_action_group, R.id.section_action, tab == TAB_HISTORY);
        updateTabLabels();

        if (tab == TAB_HISTORY) loadHistory(false);
    }

    /**
     * Both states use the bold font; only the pill background and the text colour change.
     */
    private void setTabActive(int tabId, int labelId, boolean active) {
        View tab = root.findViewById(tabId);
        TextView label = root.findViewById(labelId);
        if (tab != null) {
            tab.setBackgroundResource(active ? R.drawable.ds_bg_tab_pill_on : 0);
        }
        if (label != null) {
            label.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.isans_bold));
            label.setTextColor(color(active ? R.color.ds_text_primary : R.color.ds_text_secondary));
        }
    }

    /**
     * Counts come from the last positions and orders loads.
     */
    private void updateTabLabels() {
        if (root == null) return;
        setCountBubble(R.id.tab_positions_count, positionsCount);
        setCountBubble(R.id.tab_orders_count, ordersCount);
    }

    /** حباب شمارنده فقط وقتی عدد مثبت است دیده می‌شود. */
    private void setCountBubble(int id, int count) {
        TextView b = root.findViewById(id);
        if (b == null) return;
        if (count > 0) {
            b.setText(PersianNum.fa(count));
            b.setVisibility(View.VISIBLE);
        } else {
            b.setVisibility(View.GONE);
        }
    }

    /** رنگ سود/زیان باز (سبز/قرمز). */
    private void tintUnrealized(double pnl) {
        // Zero is shown in the up colour.
        if (root == null) return;
        TextView tv = root.findViewById(R.id.ph_unrealized);
        if (tv == null) return;
        tv.setTextColor(color(pnl >= 0 ? R.color.ds_up : R.color.ds_down));
    }

    /** رنگ pill سود/ضرر بر اساس PnL. */
    private void tintPnlPill(String nanoPnl) {
        // An empty or unparsable value counts as zero, which shows green.
        if (root == null) return;
        TextView pill = root.findViewById(R.id.ph_pnl_pill);
        if (pill == null) return;
        boolean up = parseMoney(nanoPnl) >= 0;
        int c = color(up ? R.color.ds_up : R.color.ds_down);
        pill.setTextColor(c);
        pill.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
    }

    /**
     * Rebuilds the orders list from scratch on every success. A failed request leaves the old rows
     * and count in place.
     */
    private void loadOrders() {
        if (gameId == null) return;
        FuturesApi.getPendingOrders(gameId, new FuturesApi.Callback<List<FuturesLimitOrder>>() {
            @Override public void onSuccess(List<FuturesLimitOrder> orders) {
                if (!isAdded() || root == null) return;
                LinearLayout ol = root.findViewById(R.id.orders_list);
                View empty = root.findViewById(R.id.orders_empty);
                ol.removeAllViews();
                ordersCount = orders.size();
                updateTabLabels();
                if (orders.isEmpty()) {
                    if (empty != null) empty.setVisibility(View.VISIBLE);
                    return;
                }
                if (empty != null) empty.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(getContext());

                for (FuturesLimitOrder o : orders) addOrderRow(inflater, ol, o);

            }
            @Override public void onError(String message) { }
        });
    }

    /**
     * Without force, history is fetched only until it has loaded once. Forced reloads come from
     * refreshes and from changes in the set of open positions.
     */
    private void loadHistory(boolean force) {
        if (gameId == null || root == null) return;
        if (historyLoadedOnce && !force) return;
        NestedScrollView scroll = root.findViewById(R.id.positions_scroll);
        // Captured before the request, while the old rows still set the scroll height.
        if (scroll != null) historyScrollY = scroll.getScrollY();
        FuturesApi.getPositions(gameId, true, new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override public void onSuccess(List<FuturesPosition> positions) {
                if (!isAdded() || root == null) return;
                historyLoadedOnce = true;
                LinearLayout hl = root.findViewById(R.id.history_list);
                View empty = root.findViewById(R.id.history_empty);
                if (hl == null) return;
                hl.removeAllViews();
                if (positions.isEmpty()) {
                    if (empty != null) empty.setVisibility(View.VISIBLE);
                    return;
                }
                if (empty != null) empty.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (FuturesPosition p : positions) addHistoryRow(inflater, hl, p);
                // Restore the scroll position the list had before reloading
                if (scroll != null && historyScrollY > 0) {
                    // Posted so the scroll happens after the new rows are laid out; an offset of
                    // zero is not restored.
                    scroll.post(() -> scroll.scrollTo(0, historyScrollY));
                }
            }
            @Override public void onError(String message) { }
        });
    }

    /**
     * Builds one closed-trade row: colours follow the sign of realized PnL, labels for the open
     * and close type include the fee role, and an expandable detail section holds the fills.
     */
    private void addHistoryRow(LayoutInflater inflater, LinearLayout hl, FuturesPosition p) {
        boolean profit = p.realizedPnl >= 0;
        View row = inflater.inflate(R.layout.component_trade_row, hl, false);
        Ltr.mirror(row);
        String ticker = ticker(p);
        text(row, R.id.trade_symbol, ticker);
        text(row, R.id.trade_avatar, ticker.isEmpty() ? "?" : ticker.substring(0, 1));
        loadCoinLogo((ImageView) row.findViewById(R.id.trade_logo), p.image);

        TextView badge = row.findViewById(R.id.trade_side_badge);
        badge.setText((p.isLong() ? "Long " : "Short ") + p.leverage + "x");
        badge.setBackgroundResource(p.isLong() ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        badge.setTextColor(color(p.isLong() ? R.color.ds_up : R.color.ds_down));

        int pnlColor = color(profit ? R.color.ds_up : R.color.ds_down);
        TextView pnl = row.findViewById(R.id.trade_pnl);
        TextView pct = row.findViewById(R.id.trade_pnl_pct);
        pnl.setText((profit ? "+$" : "-$") + FuturesFormat.usd2(Math.abs(p.realizedPnl)));
        pnl.setTextColor(pnlColor);
        pct.setText((profit ? "+" : "-") + FuturesFormat.pct2(Math.abs(p.pnlPercent)) + "%");
        pct.setTextColor(pnlColor);
        View accent = row.findViewById(R.id.trade_accent);
        if (accent != null) accent.setBackgroundColor(pnlColor);

        text(row, R.id.trade_entry, FuturesFormat.price(p.entryPrice));
        TextView exitView = row.findViewById(R.id.trade_exit);
        if (p.closePrice > 0) { exitView.setVisibility(View.VISIBLE); exitView.setText(FuturesFormat.price(p.closePrice)); }
        else exitView.setVisibility(View.GONE);
        TextView feeViewSummary = row.findViewById(R.id.trade_fee);
        if (feeViewSummary != null) feeViewSummary.setText(Lang.t("کارمزد $", "Fee $") + FuturesFormat.usd2(p.fee));

        View liquidatedTag = row.findViewById(R.id.trade_liquidated_tag);
        if (liquidatedTag != null) liquidatedTag.setVisibility("Liquidated".equalsIgnoreCase(p.status) ? View.VISIBLE : View.GONE);
        TextView td = row.findViewById(R.id.trade_date);
        if (td != null) td.setText(formatShamsiDate(p.closeDate));
        TextView amtLabel = row.findViewById(R.id.trade_amount_label);
        if (amtLabel != null) amtLabel.setText(Lang.t("حجم (", "Size (") + ticker + ")");
        TextView amtView = row.findViewById(R.id.trade_amount);
        if (amtView != null) amtView.setText(FuturesFormat.amount(p.amount));
        TextView marginView = row.findViewById(R.id.trade_margin);
        if (marginView != null) marginView.setText("$" + FuturesFormat.usd2(p.margin));

        setTextIfPresent(row, R.id.trade_open_date, formatShamsiDate(p.openDate));
        setTextIfPresent(row, R.id.trade_close_date, formatShamsiDate(p.closeDate));
        String openKind = feeKindLabel(p.openFeeLabel);
        String closeKind = feeKindLabel(p.closeFeeLabel);
        setTextIfPresent(row, R.id.trade_open_type, Lang.t("باز: ", "Open: ") + openTypeLabel(p)
                + (openKind.isEmpty() ? "" : " (" + openKind + ")"));
        setTextIfPresent(row, R.id.trade_close_type, Lang.t("بستن: ", "Close: ") + closeTypeLabel(p)
                + (closeKind.isEmpty() ? "" : " (" + closeKind + ")"));
        setTextIfPresent(row, R.id.trade_fee_open_label, Lang.t("باز", "Open") + (openKind.isEmpty() ? "" : " (" + openKind + ")"));
        setTextIfPresent(row, R.id.trade_fee_close_label, Lang.t("بستن", "Close") + (closeKind.isEmpty() ? "" : " (" + closeKind + ")"));
        setTextIfPresent(row, R.id.trade_fee_open, "$" + FuturesFormat.usd2(p.openFee));
        setTextIfPresent(row, R.id.trade_fee_close, "$" + FuturesFormat.usd2(p.closeFee));
        setTextIfPresent(row, R.id.trade_fee_funding, "$" + FuturesFormat.usd2(p.fundingFee));
        setTextIfPresent(row, R.id.trade_fee_total, Lang.t("جمع کارمزد: $", "Total fees: $") + FuturesFormat.usd2(p.fee));
        TextView feeHint = row.findViewById(R.id.trade_fee_hint);
        if (feeHint != null) {
            // Rates come from stored fees divided by notional. When that is zero or cannot be
            // worked out, rateLabel shows the configured rate for the role instead.
            double openRate = effectiveRate(p.openFee, p.amount, p.entryPrice);
            double closeRate = effectiveRate(p.closeFee, p.amount, p.closePrice);
            String hint = Lang.t("نرخ این معامله · باز", "Rate for this trade · open")
                    + (openKind.isEmpty() ? "" : " (" + openKind + ")") + " " + rateLabel(openRate, openKind)
                    + Lang.t(" · بستن", " · close")
                    + (closeKind.isEmpty() ? "" : " (" + closeKind + ")") + " "
                    + rateLabel(closeRate, closeKind);
            feeHint.setText(hint);
        }
        View fundingInfo = row.findViewById(R.id.trade_fee_funding_info);
        if (fundingInfo != null) {
            fundingInfo.setOnClickListener(vFI -> {
                if (getContext() == null) return;
                new AlertDialog.Builder(requireContext())
                        .setTitle(Lang.t("فاندینگ فی", "Funding fee"))
                        .setMessage(Lang.t(
                                "هزینهٔ نگهداری پوزیشن باز است و به‌صورت دوره‌ای (معمولاً ساعتی) روی ارزش پوزیشن (حجم×قیمت) محاسبه و از سود نهایی کم می‌شود. اگر پوزیشن را سریع ببندید معمولاً نزدیک صفر است.",
                                "This is the cost of holding an open position. It is charged periodically, usually hourly, on the position value (size × price) and deducted from the final profit. Close the position quickly and it is usually close to zero."))
                        .setPositiveButton(Lang.t("متوجه شدم", "Got it"), null)
                        .show();
            });
        }

        View expand = row.findViewById(R.id.trade_expand);
        ImageView arrow = row.findViewById(R.id.trade_expand_icon);
        LinearLayout fillsList = row.findViewById(R.id.trade_fills_list);
        View fillsLoading = row.findViewById(R.id.trade_fills_loading);
        TextView fillsTitle = row.findViewById(R.id.trade_fills_title);
        if (fillsTitle != null) fillsTitle.setVisibility(View.GONE);
        int posId = p.id;
        if (expand != null) {
            // Rows the user had expanded stay open across reloads, and their fills are fetched
            // again for the new row.
            boolean open = expandedHistoryIds.contains(posId);
            expand.setVisibility(open ? View.VISIBLE : View.GONE);
            if (arrow != null) arrow.setRotation(open ? 180f : 0f);
            if (open) loadInlineFills(p, fillsList, fillsLoading, fillsTitle);
            row.setOnClickListener(v -> {
                boolean nowOpen = expand.getVisibility() != View.VISIBLE;
                expand.setVisibility(nowOpen ? View.VISIBLE : View.GONE);
                if (nowOpen) expandedHistoryIds.add(posId); else expandedHistoryIds.remove(posId);
                if (arrow != null) arrow.animate().rotation(nowOpen ? 180f : 0f).setDuration(180).start();
                if (nowOpen) loadInlineFills(p, fillsList, fillsLoading, fillsTitle);
            });
        }

        ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        rp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        hl.addView(row, rp);
    }

    /**
     * The container's tag works as a loaded-or-loading flag, so repeat expands do not fetch again.
     * An error clears it so the next expand retries.
     */
    private void loadInlineFills(FuturesPosition pos, LinearLayout fillsContainer,
                                  View loadingIndicator, TextView stepsTitle) {
        if (fillsContainer == null || Boolean.TRUE.equals(fillsContainer.getTag())) return;
        fillsContainer.setTag(Boolean.TRUE);
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.VISIBLE);

        FuturesApi.getPositionFills(pos.id, new FuturesApi.Callback<FuturesApi.FillsResult>() {
            @Override
            public void onSuccess(FuturesApi.FillsResult res) {
                if (!isAdded()) return;
                if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
                fillsContainer.removeAllViews();

                LayoutInflater inf = LayoutInflater.from(requireContext());
                // Only actual close steps
                List<FuturesFill> steps = new ArrayList<>();
                // Only close fills are kept, sorted by their date text. Same-format ISO strings
                // sort in time order, and null dates sort first.
                for (FuturesFill f : res.fills) {
                    if (f.isClose()) steps.add(f);
                }
                Collections.sort(steps, new Comparator<FuturesFill>() {
                    @Override public int compare(FuturesFill a, FuturesFill b) {
                        String da = a.date == null ? "" : a.date;
                        String db = b.date == null ? "" : b.date;
                        return da.compareTo(db);
                    }
                });

                if (stepsTitle != null) {
                    if (steps.isEmpty()) {
                        stepsTitle.setVisibility(View.GONE);
                    } else {
                        stepsTitle.setVisibility(View.VISIBLE);
                        stepsTitle.setText(steps.size() > 1
                                ? Lang.t("مراحل بستن پوزیشن (", "Position close steps (") + PersianNum.fa(steps.size())
                                + Lang.t(" مرحله)", " steps)")
                                : Lang.t("نحوه\u0654 بستن پوزیشن", "How the position was closed"));
                    }
                }

                // The server's total amount is preferred for the size share; otherwise the
                // position amount is used.
                double totalAmt = res.amountTotal > 0 ? res.amountTotal : pos.amount;
                int idx = 0;
                for (FuturesFill fill : steps) {
                    idx++;
                    View row = inf.inflate(R.layout.item_position_fill, fillsContainer, false);
                    Ltr.mirror(row);

                    // Zero counts as profit.
                    boolean isBuy = fill.netPnl >= 0;
                    TextView tvPnl = row.findViewById(R.id.pfi_pnl);
                    tvPnl.setText((isBuy ? "+$" : "-$") + PersianNum.fa(FuturesFormat.usd2(Math.abs(fill.netPnl))) + (isBuy ? Lang.t(" سود", " profit") : Lang.t(" ضرر", " loss")));
                    tvPnl.setTextColor(color(isBuy ? R.color.ds_up : R.color.ds_down));

                    StringBuilder feeLine = new StringBuilder(Lang.t("کارمزد ", "Fee "));
                    feeLine.append(PersianNum.fa(FuturesFormat.usd2(fill.fee))).append("$");
                    if (fill.openFeeShare > 0) {
                        feeLine.append(Lang.t(" + باز ", " + open ")).append(PersianNum.fa(FuturesFormat.usd2(fill.openFeeShare))).append("$");
                    }
                    text(row, R.id.pfi_fee, feeLine.toString());

                    TextView tvFunding = row.findViewById(R.id.pfi_funding);
                    if (tvFunding != null) {
                        if (fill.fundingFee > 0) {
                            tvFunding.setVisibility(View.VISIBLE);
                            tvFunding.setText(Lang.t("فاندینگ ", "Funding ") + PersianNum.fa(FuturesFormat.usd2(fill.fundingFee)) + "$");
                        } else {
                            tvFunding.setVisibility(View.GONE);
                        }
                    }

                    String how = "Liquidation".equalsIgnoreCase(fill.type)
                            ? Lang.t("لیکویید", "Liquidated") : fill.orderTypeFa();
                    String maker = "Maker".equalsIgnoreCase(fill.feeRole) ? " (Maker)"
                            : ("Taker".equalsIgnoreCase(fill.feeRole) ? " (Taker)" : "");
                    text(row, R.id.pfi_type, Lang.t("مرحله ", "Step ") + PersianNum.fa(idx) + " · " + how + maker);

                    StringBuilder det = new StringBuilder(Lang.t("قیمت ", "Price "));
                    det.append(PersianNum.fa(FuturesFormat.price(fill.price)));
                    if (totalAmt > 0) {
                        // Capped at 100. For example, a fill of 3 of 2 total units shows 100%, not
                        // 150%.
                        double pct = Math.min(100.0, (fill.amount / totalAmt) * 100.0);
                        det.append(" · ").append(PersianNum.fa(FuturesFormat.pct2(pct))).append(Lang.t("\u066a حجم", "% of size"));
                    }
                    text(row, R.id.pfi_detail, det.toString());
                    text(row, R.id.pfi_time, formatShamsiShort(fill.date));
                    text(row, R.id.pfi_num, PersianNum.fa(idx));
                    fillsContainer.addView(row);
                }
                // No close fills shows a one-line placeholder instead of an empty box.
                if (idx == 0) {
                    TextView empty = new TextView(requireContext());
                    DsTypeface.regular(empty);
                    empty.setText(Lang.t("جزئیات مرحله\u200cای برای این معامله ثبت نشده", "No step-by-step detail was recorded for this trade"));
                    empty.setTextColor(color(R.color.ds_text_tertiary));
                    empty.setTextSize(11f);
                    empty.setGravity(android.view.Gravity.CENTER);
                    empty.setPadding(0, 12, 0, 8);
                    fillsContainer.addView(empty);
                }
            }
            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
                if (stepsTitle != null) stepsTitle.setVisibility(View.GONE);
                fillsContainer.setTag(null);
            }
        });
    }

    /**
     * A stored rate of zero or below falls back to the configured rate for the role. Any role
     * other than Maker uses the taker rate, and the defaults 0.0002 and 0.0006 apply without a
     * config.
     */
    private String rateLabel(double stored, String side) {
        if (stored <= 0) {
            boolean maker = "Maker".equalsIgnoreCase(side);
            double fallback;
            if (lastConfig != null) {
                double pct = maker ? lastConfig.getMakerFeePercent() : lastConfig.getTakerFeePercent();
                fallback = pct;
            } else {
                fallback = maker ? 0.0002 : 0.0006;
            }
            return PersianNum.fa(FuturesFormat.feePercentLabel(fallback));
        }
        return PersianNum.fa(FuturesFormat.feePercentLabel(stored));
    }

    /**
     * Only an explicit Limit reads as limit; anything else, including null, reads as market.
     */
    private String openTypeLabel(FuturesPosition p) {
        return p.openOrderType != null && p.openOrderType.equalsIgnoreCase("Limit")
                ? Lang.t("لیمیت", "Limit") : Lang.t("مارکت", "Market");
    }
    /**
     * Liquidation wins whether it comes from the close type or from the status. Then TP, SL and
     * Limit are matched; anything else reads as market.
     */
    private String closeTypeLabel(FuturesPosition p) {
        String c = p.closeType == null ? "" : p.closeType.trim();
        if (c.equalsIgnoreCase("Liquidated") || "Liquidated".equalsIgnoreCase(p.status)) return Lang.t("لیکویید", "Liquidated");
        if (c.equalsIgnoreCase("TP")) return Lang.t("حد سود", "Take profit");
        if (c.equalsIgnoreCase("SL")) return Lang.t("حد ضرر", "Stop loss");
        if (c.equalsIgnoreCase("Limit")) return Lang.t("لیمیت", "Limit");
        return Lang.t("مارکت", "Market");
    }
    /**
     * Null, empty or a dash give no label. Maker and Taker are normalised in case, and any other
     * role is shown as given.
     */
    private String feeKindLabel(String feeRole) {
        if (feeRole == null || feeRole.isEmpty() || "—".equals(feeRole)) return "";
        if ("Maker".equalsIgnoreCase(feeRole)) return "Maker";
        if ("Taker".equalsIgnoreCase(feeRole)) return "Taker";
        return feeRole;
    }

    // ---- Date formatting helpers (Solar Hijri / Gregorian) ----
    private String formatShamsiDate(String isoDate) {
        // Parses the first 16 characters as a UTC minute, then tries a seconds pattern, and
        // finally falls back to the part before "T". The Solar Hijri format is used when the app
        // language is fa, or when reading the setting fails.
        if (isoDate == null || isoDate.isEmpty()) return "—";
        boolean isFa = true;
        try { isFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang()); } catch (Exception ignored) {}
        try {
            SimpleDateFormat inputFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            inputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date gregorian = inputFmt.parse(isoDate.length() >= 16 ? isoDate.substring(0, 16) : isoDate);
            if (gregorian == null) throw new Exception("null");
            if (isFa) return new PersianDateFormat("j F Y - H:i").format(new PersianDate(gregorian));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(gregorian);
        } catch (Exception e) {
            try {
                SimpleDateFormat p2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                p2.setTimeZone(TimeZone.getTimeZone("UTC"));
                String clean = isoDate.replace("Z", "").replaceAll("\\.\\d+$", "");
                Date d = p2.parse(clean.length() > 19 ? clean.substring(0, 19) : clean);
                if (d == null) return isoDate.contains("T") ? isoDate.split("T")[0] : isoDate;
                if (isFa) return new PersianDateFormat("j F Y - H:i").format(new PersianDate(d));
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
            } catch (Exception e2) {
                return isoDate.contains("T") ? isoDate.split("T")[0] : isoDate;
            }
        }
    }

    /**
     * Short form without the year. An unparsable value goes to the long formatter and its
     * fallbacks.
     */
    private String formatShamsiShort(String isoDate) {
        if (isoDate == null || isoDate.isEmpty()) return "—";
        Date gregorian = parseIsoDate(isoDate);
        if (gregorian == null) return formatShamsiDate(isoDate);
        boolean isFa = true;
        try { isFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang()); } catch (Exception ignored) {}
        if (isFa) return new PersianDateFormat("j F - H:i").format(new PersianDate(gregorian));
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(gregorian);
    }

    /**
     * Removes a Z and a trailing fraction, then tries the first 19 characters as seconds and the
     * first 16 as minutes, both in UTC. Returns null when neither parses.
     */
    private Date parseIsoDate(String isoDate) {
        String clean = isoDate.replace("Z", "").replaceAll("\\.\\d+$", "");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm"};
        int[] lens = {19, 16};
        for (int i = 0; i < patterns.length; i++) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(patterns[i], Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                String trimmed = clean.length() >= lens[i] ? clean.substring(0, lens[i]) : clean;
                Date d = f.parse(trimmed);
                if (d != null) return d;
            } catch (Exception ignored) {}
        }
        return null;
    }

    // =====================================================================
    // Helpers
    // =====================================================================
    private void setTextIfPresent(View root, int id, String value) {
        // Unlike text, it tolerates a missing view or a null value.
        TextView tv = root.findViewById(id);
        if (tv != null && value != null) tv.setText(value);
    }

    // ============ Limit Orders card (each order its own box, cancellable) ============
    private void addOrderRow(LayoutInflater inf, LinearLayout list, FuturesLimitOrder order) {
        // Close orders always get the down-coloured side pill, whatever their direction. Open
        // orders are coloured by side.
        View row = inf.inflate(R.layout.component_order_row, list, false);
        Ltr.mirror(row);

        String pair = (order.symbol != null && !order.symbol.isEmpty()) ? order.symbol : order.coin;
        String sym = pair.toUpperCase();
        text(row, R.id.order_symbol, sym);
        text(row, R.id.order_avatar, sym.isEmpty() ? "?" : sym.substring(0, 1));
        loadCoinLogo(row.findViewById(R.id.order_logo), order.image);

        TextView kind = row.findViewById(R.id.order_kind);
        TextView side = row.findViewById(R.id.order_side_badge);
        if (order.isCloseOrder) {
            kind.setText(Lang.t("بستن لیمیت", "Limit close"));
            side.setText((order.isLong() ? "Long " : "Short ") + order.leverage + "x");
            side.setBackgroundResource(R.drawable.ds_bg_pill_down);
            side.setTextColor(color(R.color.ds_down));
        } else {
            kind.setText(order.isLong() ? Lang.t("باز کردن Long", "Open long") : Lang.t("باز کردن Short", "Open short"));
            side.setText((order.isLong() ? "Long " : "Short ") + order.leverage + "x");
            boolean up = order.isLong();
            side.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
            side.setTextColor(color(up ? R.color.ds_up : R.color.ds_down));
        }

        text(row, R.id.order_price, FuturesFormat.price(order.targetPrice));
        // Size is shown in the coin's unit.
        ((TextView) row.findViewById(R.id.order_amount_label)).setText(Lang.t("حجم (", "Size (") + sym + ")");
        text(row, R.id.order_amount, FuturesFormat.amount(order.amount));
        // A positive server total is used; otherwise amount × target price.
        double orderNotional = order.totalUsd > 0 ? order.totalUsd : (order.amount * order.targetPrice);
        text(row, R.id.order_notional, "$" + formatMoney(orderNotional));

        TextView tpsl = row.findViewById(R.id.order_tpsl);
        boolean hasTp = order.takeProfit != null && order.takeProfit > 0;
        boolean hasSl = order.stopLoss != null && order.stopLoss > 0;
        if (hasTp || hasSl) {
            tpsl.setVisibility(View.VISIBLE);
            tpsl.setText(Lang.t("حد سود: ", "TP: ") + (hasTp ? FuturesFormat.price(order.takeProfit) : "—")
                    + Lang.t("  ·  حد ضرر: ", "  ·  SL: ") + (hasSl ? FuturesFormat.price(order.stopLoss) : "—"));
        } else {
            tpsl.setVisibility(View.GONE);
        }

        // A cancel ends in a full refresh after an action, so counts and history both update.
        row.findViewById(R.id.order_cancel).setOnClickListener(v ->
                FuturesApi.cancelOrder(order.id, new FuturesApi.Callback<JSONObject>() {
                    @Override public void onSuccess(JSONObject result) {
                        toast(Lang.t("سفارش لغو شد ✓", "Order cancelled ✓"));
                        refreshAfterAction();
                    }
                    @Override public void onError(String msg) { toast(msg); }
                }));

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        list.addView(row, lp);
    }

    /**
     * No null check: a missing view throws, unlike setTextIfPresent.
     */
    private void text(View root, int id, String value) { ((TextView) root.findViewById(id)).setText(value); }

    /**
     * requireContext throws once detached, so callers check isAdded() or context first.
     */
    private int color(int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    private void toast(String m) { UiToast.show(getContext(), m); }

    /**
     * Every "trim" here uses the league price format.
     */
    private String trim(double v) {
        return FuturesFormat.price(v);
    }

    /**
     * Fee divided by notional. For example, a 0.6 fee on 10 units at 100 gives 0.0006; a zero or
     * negative fee or notional gives 0.
     */
    private double effectiveRate(double stored, double amount, double price) {
        double notional = amount * price;
        if (stored <= 0 || notional <= 0) return 0;
        return stored / notional;
    }
}
