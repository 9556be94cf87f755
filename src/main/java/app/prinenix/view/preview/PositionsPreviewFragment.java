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

public class PositionsPreviewFragment extends Fragment {

    private static final int PRIZE_LINE_COIN = 10;
    private static final long REFRESH_MS = 10_000L;
    private static final long REMOVE_QUOTE_TTL_MS = 60_000L;
    private static final int TAB_HISTORY = 2;
    private static final int TAB_ORDERS = 1;
    private static final int TAB_POSITIONS = 0;

    private String gameId = null;

    private FuturesConfig lastConfig = null;
    private int myUserId = -1;
    private final List<FuturesPosition> lastOpenPositions = new ArrayList<>();

    // ── Hero / portfolio state ────────────────────────────────────────────────
    private double equity = 0;
    private double availableUsd = 0;
    private double lastUnrealized = 0, lastEquity = 0;
    private double lastFree = 0, lastUsed = 0;
    private final Handler autoRefresh = new Handler(Looper.getMainLooper());

    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override public void onLoggedIn() { reloadAfterLogin(); }
    };
    private boolean firstLoad = true;
    private int activeTab = TAB_POSITIONS;
    private int positionsCount = 0;
    private int ordersCount = 0;
    private long lastPauseAt = 0L;
    private boolean softRefreshing = false;
    private final Map<Integer, long[]> removeQuoteCache = new HashMap<>();
    private boolean historyLoadedOnce = false;
    private final Set<Integer> expandedHistoryIds = new HashSet<>();
    private int historyScrollY = 0;
    private FuturesApi.RemoveWeeklyStatus lastRemoveWeekly = null;
    private String pendingOrderSymbol = null;
    private boolean pendingSignupPrompted = false;
    private boolean pendingOrderOpening = false;
    private LinearLayout list;
    private boolean loadedAsGuest;
    private View root;
    private SwipeRefreshLayout swipe;

    private final Runnable refreshTick = new Runnable() {
        @Override public void run() {
            // The tick reschedules itself only while the fragment is added and resumed, so
            // returning here ends the chain until something posts it again.
            if (!isAdded() || !isResumed()) return;
            refreshAll(false);
            // Ticks pass false, so periodic refreshes show no spinner and raise no error toast.
            autoRefresh.postDelayed(this, REFRESH_MS);
        }
    };

    /** Strips everything but digits, dot and minus; returns 0 when the value can't be parsed. */
    private static double parseMoney(String s) {
        if (s == null) return 0;
        try {
            // Currency signs, commas and percent signs are dropped, so "$1,234.50" parses as
            // 1234.5 and "-12.3%" as -12.3. Text with two dots left over, such as "1.2.3", fails
            // to parse and yields 0.
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (Exception ignored) {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.preview_tab_positions, container, false);
        Ltr.mirror(root);
        list = root.findViewById(R.id.positions_list);

        try {
            // myUserId stays -1 when the stored user id is missing or not an integer.
            myUserId = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
        } catch (Exception ignored) {}

        // Records whether the screen was built while signed out, before any login happens.
        loadedAsGuest = !FuturesAuthGate.isLoggedIn();

        applyHeroTheme();
        applyPortfolioTypefaces();
        applyBoostTypefaces();

        root.findViewById(R.id.section_action_group).setOnClickListener(v -> selectTab(TAB_HISTORY));
        root.findViewById(R.id.positions_new_trade).setOnClickListener(v -> openNewOrder());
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

        selectTab(TAB_POSITIONS);

        swipe = root.findViewById(R.id.positions_swipe);
        if (swipe != null) {
            swipe.setColorSchemeResources(R.color.ds_brand);
            swipe.setOnRefreshListener(() -> refreshAll(true));
            // Pull-to-refresh may start only when the inner scroll view is already at its top;
            // otherwise the gesture scrolls the content.
            swipe.setOnChildScrollUpCallback((parent, child) -> {
                View scroll = root.findViewById(R.id.positions_scroll);
                return scroll != null && scroll.canScrollVertically(-1);
            });
        }
        View scrollBody = root.findViewById(R.id.positions_scroll);
        // The skeleton covers the body only for signed-in users when the shared load state asks
        // for it. The body is made INVISIBLE rather than GONE so its layout space is kept.
        if (LeagueTabLoadState.shouldShowTradeSkeleton() && FuturesAuthGate.isLoggedIn()) {
            SkeletonUtil.show(root.findViewById(R.id.positions_skeleton));
            if (scrollBody != null) scrollBody.setVisibility(View.INVISIBLE);
        } else {
            SkeletonUtil.hide(root.findViewById(R.id.positions_skeleton));
            if (scrollBody != null) scrollBody.setVisibility(View.VISIBLE);
        }
        refreshAll(true);
        return root;
    }

    private void refreshAll(boolean showSpinner) {
        // Errors are reported only when a spinner is shown, so silent refreshes never toast.
        refreshAll(showSpinner, false, showSpinner);
    }


    private void refreshAfterAction() {
        // Clearing this flag forces history to reload after a trade action has changed it.
        historyLoadedOnce = false;
        refreshAll(true);
    }

    private void refreshAll(boolean showSpinner, boolean soft) {
        // A soft refresh reports errors even without the swipe spinner.
        refreshAll(showSpinner, soft, showSpinner || soft);
    }

    private void refreshAll(boolean showSpinner, boolean soft, boolean notifyErrors) {
        if (showSpinner && swipe != null) swipe.setRefreshing(true);
        if (soft) showSoftRefresh(true);
        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override public void onSuccess(FuturesConfig c) {
                // The response can arrive after the fragment is detached or its view is gone; then
                // nothing is touched.
                if (!isAdded() || root == null) {
                    return;
                }

                LeagueTabLoadState.syncGameId(c.gameId);
                gameId = c.gameId;
                lastConfig = c;
                FuturesRegisterUi.bind(PositionsPreviewFragment.this, root, R.id.pos_register_cta, c,
                        () -> refreshAll(true));
                // Signed-out or unregistered users get no portfolio binding. Spinners and the
                // first-load skeleton are still cleared, and a pending order can still open.
                if (!applyTradeTabVisibility(c)) {
                    if (swipe != null) swipe.setRefreshing(false);
                    showSoftRefresh(false);
                    if (firstLoad) hideSkeleton();
                    firstLoad = false;
                    maybeOpenPendingOrder();
                    return;
                }
                boolean started = "Started".equalsIgnoreCase(c.status);

                View fab = root.findViewById(R.id.positions_new_trade);
                if (fab != null) {
                    fab.setVisibility(started && !c.isEliminated ? View.VISIBLE : View.GONE);
                    fab.setAlpha(c.isUserRegistered ? 1f : 0.45f);
                }

                text(root, R.id.ph_status, c.isEliminated
                        ? Lang.t("لیکویید شدید", "You were liquidated")
                        : started ? Lang.t("لیگ در حال برگزاری", "League in progress")
                        : "Scheduled".equalsIgnoreCase(c.status)
                            ? Lang.t("لیگ هنوز شروع نشده", "League hasn't started") : c.status);

                // An empty rank shows "—" and a numeric rank shows "#" plus Persian digits. Any
                // other value is shown as "#30+".
                String rank = c.userRank.isEmpty() ? "—"
                        : c.userRank.matches("\\d+") ? "#" + PersianNum.fa(c.userRank)
                        : Lang.t("#۳۰+", "#30+");
                text(root, R.id.ph_rank, rank);

                // An eliminated user always shows zero equity and zero free margin, whatever the
                // server sends.
                equity = c.isEliminated ? 0 : parseMoney(c.currentUsd);
                availableUsd = c.isEliminated ? 0 : parseMoney(c.availableUsd);
                applyEliminatedHero(c);

                // Values animate only on user-driven, soft or first loads; periodic ticks set them
                // directly so numbers don't jump every ten seconds.
                boolean animate = showSpinner || soft || firstLoad;
                if (animate) {
                    animateMoney(R.id.ph_equity, lastEquity, equity, "$", false);
                    animateMoney(R.id.ph_free_margin, lastFree, availableUsd, "$", false);
                } else {
                    setMoney(R.id.ph_equity, equity, "$", false);
                    setMoney(R.id.ph_free_margin, availableUsd, "$", false);
                }
                // These are stored after drawing so the next animation starts from the value now
                // on screen.
                lastEquity = equity;
                lastFree = availableUsd;

                // In the eliminated state, open positions, gap to prize and boosts are not loaded,
                // and the PnL pill is fixed at a 100% loss.
                if (c.isEliminated) {
                    setMoney(R.id.ph_unrealized, 0, "$", true);
                    setMoney(R.id.ph_used_margin, 0, "$", false);
                    lastUnrealized = 0;
                    lastUsed = 0;
                    tintUnrealized(0);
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
                    double gp = parseMoney(c.gainPercent);
                    // A gain of exactly zero counts as positive, so it shows an up arrow and the
                    // positive sparkline.
                    boolean gainPositive = gp >= 0;
                    text(root, R.id.ph_pnl_pill, c.gainPercent.isEmpty() ? "—"
                            : PersianNum.fa((gainPositive ? "▲ " : "▼ ")
                            + FuturesFormat.percentDisplay(gp) + "%"));
                    tintPnlPill(c.gainPercent);
                    bindSparkline(gainPositive);
                    loadPositions();
                }

                loadOrders();
                // History reloads here only on an explicit refresh while its tab is showing;
                // periodic ticks leave it alone.
                if (activeTab == TAB_HISTORY && showSpinner) loadHistory(true);

                if (!c.isEliminated) {
                    loadGapToPrize();
                }
                if (!c.isEliminated) {
                    loadBoosts();
                }

                maybeOpenPendingOrder();
            }
            @Override public void onError(String message) {
                // firstLoad is cleared even on failure, so the skeleton is hidden once and the
                // screen does not stay in its loading state.
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                showSoftRefresh(false);
                if (firstLoad && root != null) hideSkeleton();
                firstLoad = false;
                if (notifyErrors) toast(message);
            }
        });
    }

    private boolean applyTradeTabVisibility(FuturesConfig c) {
        // Without a view or a config this returns true, so the caller goes on without hiding the
        // trade body.
        if (root == null || c == null) return true;
        // Trading needs both a login and league registration; either one alone hides the trade
        // body.
        boolean canTrade = FuturesAuthGate.isLoggedIn() && c.isUserRegistered;
        View body = root.findViewById(R.id.pos_trade_body);
        if (body != null) body.setVisibility(canTrade ? View.VISIBLE : View.GONE);
        return canTrade;
    }

    private void applyHeroTheme() {
        // Before the first config arrives lastConfig is null, so the non-eliminated hero theme is
        // used.
        applyEliminatedHero(lastConfig);
    }

    private void applyEliminatedHero(FuturesConfig c) {
        if (root == null) return;
        // A null config counts as not eliminated.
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

    private void applyBoostTypefaces() {
        if (root == null) return;
        DsTypeface.bold(root, R.id.rb_title, R.id.af_title);
    }

    private void applyPortfolioTypefaces() {
        if (root == null) return;
        DsTypeface.numericBold(root, R.id.ph_equity, R.id.ph_free_margin, R.id.ph_used_margin, R.id.ph_unrealized);
        DsTypeface.bold(root, R.id.ph_free_margin_label, R.id.ph_used_margin_label, R.id.ph_unrealized_label);
    }

}
