/*
 * Builds the league competition tab: it fetches the league config, binds the header, countdown,
 * sponsor, rules, properties and prize-claim cards from it, then fetches the ranking for the
 * chosen sort and binds the podium, the list and the user's own stats. Control always runs
 * loadAll, then the config callback, bindMeta (which sets started, ended, prizeRegionLimit and
 * endMillis), then loadRanking, so the ranking binders read status left by the latest config. One
 * main-thread Handler runs a one-second countdown tick, a periodic ranking refresh and
 * three-second config retries. onResume starts the ticks and onPause removes them. A login
 * listener, registered only between onStart and onStop, and a guest flag both trigger a reload
 * once the user signs in.
 */
package app.prinenix.view.preview;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueCopy;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MarkdownLite;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.PrizeClaimUi;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesRankRow;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompetitionPreviewFragment extends Fragment {

    private View root;
    /**
     * Stays null until the first config arrives. The trades button, loadRanking and the ranking
     * refresh all do nothing useful until it is set.
     */
    private String gameId = null;
    /**
     * Stays -1 when the stored user id is missing or not numeric. It is matched against row.userId
     * to highlight the user's own row and to find the user in the gap-to-prize box, and every use
     * also requires it to be positive.
     */
    private int myUserId = -1;

    /**
     * Target time for the countdown. Zero or less means there is no usable time, and every
     * countdown path then hides the digits. It is forced to 0 once the league has ended.
     */
    private long endMillis = 0;
    /**
     * Every delayed task (the countdown tick, the ranking tick and the delayed config reloads) is
     * posted here, so each one runs on the main thread and can touch views directly.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    private SwipeRefreshLayout swipe;
    /**
     * The starting value of 10 is overwritten on every config bind. It becomes 0 when the config
     * has no positive regionLimit, and 0 turns off the gap-to-prize box.
     */
    private int prizeRegionLimit = 10;
    /**
     * Allows only one prize-claim request at a time across all claim cards. Both API callbacks
     * reset it.
     */
    private boolean claimingPrize = false;
    /**
     * Holds either "return" or "drawdown". It is sent to the ranking API and also read by
     * bindRankMetric, bindGapToPrize and the tab styling. Because it is a field, the chosen tab
     * survives view recreation.
     */
    private String sort = "return";
    /**
     * Both flags come from the trimmed, case-insensitive config status. Both stay false for
     * "Scheduled" and for any unknown status.
     */
    private boolean started = false;
    private boolean ended = false;
    /**
     * Delay between automatic ranking reloads while the league is in progress: 15,000 ms, that is
     * one reload every 15 seconds.
     */
    private static final long RANK_REFRESH_MS = 15_000L;

    /** True when the screen was loaded without a signed-in user. */
    private boolean loadedAsGuest;

    /**
     * Forwards a sign-in to reloadAfterLogin. It fires only while the listener is registered,
     * which is between onStart and onStop.
     */
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override
        public void onLoggedIn() {
            reloadAfterLogin();
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.preview_tab_competition, container, false);
        Ltr.mirror(root);

        swipe = root.findViewById(R.id.comp_swipe);
        if (swipe != null) {
            swipe.setColorSchemeResources(R.color.ds_brand);
            // A pull-to-refresh reruns the whole chain: config, then header, then ranking.
            swipe.setOnRefreshListener(this::loadAll);
            // pull-to-refresh فقط وقتی محتوا بالا باشه — وسط لیست اسکرول رو نمی‌دزده
            swipe.setOnChildScrollUpCallback((parent, child) -> {
                // canScrollVertically(-1) is true when the scroll view can still move up.
                // Returning true tells SwipeRefreshLayout that the child is scrolled, so the
                // refresh gesture is ignored until the list is at its top.
                View sv = root.findViewById(R.id.comp_scroll);
                return sv != null && sv.canScrollVertically(-1);
            });
        }
        try {
            // Any parse failure leaves myUserId at its previous value, which is -1 on first
            // creation, so a guest never matches a rank row.
            myUserId = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
        } catch (Exception ignore) {
        }

        // Records the sign-in state at view creation. onResume compares it with the current state
        // to decide whether to reload.
        loadedAsGuest = !FuturesAuthGate.isLoggedIn();

        // Before the first config has arrived there is no gameId to pass to the sheet, so the tap
        // only shows a loading toast.
        root.findViewById(R.id.comp_btn_trades).setOnClickListener(v -> {
            if (gameId != null) FuturesSheets.showLatestTrades(this, gameId);
            else toast(Lang.t("در حال دریافت اطلاعات لیگ…", "Loading league data…"));
        });
        root.findViewById(R.id.comp_btn_seasons).setOnClickListener(v -> FuturesSheets.showSeasons(this));
        root.findViewById(R.id.comp_btn_trade).setOnClickListener(v -> {
            if (getActivity() == null) return;
            // سوئیچ به اولین تب ویوپیجر لیگ
            Runnable goTrader = () -> {
                ViewPager vp = getActivity().findViewById(R.id.league_pager);
                if (vp != null) vp.setCurrentItem(0, true);
            };
            // A signed-in user switches straight to the first page of the league pager. A guest is
            // asked to sign in, and on success the data is reloaded before the page switch runs.
            if (!FuturesAuthGate.isLoggedIn()) {
                FuturesAuthGate.requireLogin(this,
                        Lang.t("برای معامله در لیگ ترید ابتدا وارد حساب کاربری خود شوید.",
                                "Sign in first to trade in the league."),
                        () -> {
                            loadAll();
                            goTrader.run();
                        });
                return;
            }
            goTrader.run();
        });

        View sortReturn = root.findViewById(R.id.comp_sort_return);
        View sortDrawdown = root.findViewById(R.id.comp_sort_drawdown);
        if (sortReturn != null) sortReturn.setOnClickListener(v -> setSort("return"));
        if (sortDrawdown != null) sortDrawdown.setOnClickListener(v -> setSort("drawdown"));
        // Styles the tabs from the current sort before any data arrives, so the highlighted tab
        // matches the sort the first ranking request uses.
        applySortTabStyles();

        applySeasonTheme();

        View compScroll = root.findViewById(R.id.comp_scroll);
        // The skeleton appears only while LeagueTabLoadState still asks for it. The scroll view is
        // made INVISIBLE rather than GONE, so it keeps its layout until finishFirstLoad reveals
        // it.
        if (LeagueTabLoadState.shouldShowCompetitionSkeleton()) {
            SkeletonUtil.show(root.findViewById(R.id.comp_skeleton));
            if (compScroll != null) compScroll.setVisibility(View.INVISIBLE);
        } else if (compScroll != null) {
            compScroll.setVisibility(View.VISIBLE);
        }

        loadAll();
        return root;
    }

    /**
     * Starts the spinner that one of the ranking callbacks or the config error callback later
     * stops. Each call fetches the config afresh and rebinds everything from it.
     */
    private void loadAll() {
        if (swipe != null) swipe.setRefreshing(true);
        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override
            public void onSuccess(FuturesConfig c) {
                // The callback can arrive after the fragment has been detached or its view
                // destroyed. Binding then would touch views that no longer exist, so it is
                // dropped.
                if (!isAdded() || root == null) return;
                // Hands the new game id to the shared LeagueTabLoadState before this fragment
                // stores and binds it.
                LeagueTabLoadState.syncGameId(c.gameId);
                gameId = c.gameId;
                bindMeta(c);
                // Runs only after gameId has been assigned, because loadRanking returns at once
                // while gameId is null.
                loadRanking();
            }

            @Override
            public void onError(String msg) {
                if (!isAdded()) return;
                // On a config failure the spinner stops and the skeleton is removed, so the screen
                // is never left in its loading state. Then the error message is shown.
                if (swipe != null) swipe.setRefreshing(false);
                finishFirstLoad();
                toast(msg);
            }
        });
    }

    /**
     * Picks the countdown label and target time from the config. When the league has ended, the
     * label keeps its season-over text and only the digit row is hidden.
     */
    private void bindCountdown(FuturesConfig c) {
        TextView label = root.findViewById(R.id.comp_countdown_label);
        View countdownRow = root.findViewById(R.id.comp_countdown_row);

        // Ended: برچسب پایان فصل می‌ماند؛ فقط ردیف عددها حذف می‌شود.
        if (ended) {
            endMillis = 0;
            if (label != null) {
                label.setText(Lang.t("این فصل از لیگ ترید به اتمام رسیده", "This trading league season has ended"));
                label.setVisibility(View.VISIBLE);
            }
            if (countdownRow != null) countdownRow.setVisibility(View.GONE);
            return;
        }

        // A positive target clears awaitingEndConfig, so that a later config lacking an end time
        // can schedule one more retry.
        endMillis = FuturesFormat.resolveLeagueCountdownMillis(c.status, c.dateStart, c.dateEnd);
        if (endMillis > 0) awaitingEndConfig = false;
        if (label != null) {
            label.setText(FuturesFormat.leagueCountdownLabel(c.status, c.dateStart, c.dateEnd));
        }
        // Started but no end time yet: fetch the config again shortly.
        if (started && endMillis <= 0 && !awaitingEndConfig) {
            // Only one retry runs until an end time appears. For example, with a Started status
            // and no end date, the first bind posts a reload 3 s later. If that config still lacks
            // the date, the flag is still true and no further reload is posted.
            awaitingEndConfig = true;
            ui.postDelayed(this::loadAll, 3000);
        }
        // Passing true lets the countdown show before the league starts, even when the target is
        // not in the future.
        syncCountdownVisibility(true);
        // Fills the digits immediately instead of waiting up to a second for the next tick.
        if (endMillis > 0) updateCountdown();
    }

    /**
     * Hides both the label and the digit row when the league has ended or there is no target.
     * Otherwise it shows them while the target is still ahead, or before the start when the caller
     * allows it.
     */
    private void syncCountdownVisibility(boolean allowShowBeforeStart) {
        View label = root.findViewById(R.id.comp_countdown_label);
        View row = root.findViewById(R.id.comp_countdown_row);
        if (ended || endMillis <= 0) {
            if (label != null) label.setVisibility(View.GONE);
            if (row != null) row.setVisibility(View.GONE);
            return;
        }
        // For example, a started league whose end time passed 5 s ago gives a difference of -5,000
        // and started is true, so both views are hidden. The same difference before the start,
        // with the flag true, keeps them visible.
        boolean show = endMillis - System.currentTimeMillis() > 0 || (allowShowBeforeStart && !started);
        if (label != null) label.setVisibility(show ? View.VISIBLE : View.GONE);
        if (row != null) row.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Set once a retry for a missing end time has been posted. Cleared only when a positive
     * endMillis arrives.
     */
    private boolean awaitingEndConfig = false;

    /**
     * Set when the countdown to the start reaches zero before the config says Started. bindMeta
     * clears it once the status turns Started.
     */
    private boolean awaitingStart = false;

    /**
     * Clears the guest flag first, so that onResume does not reload a second time. It then
     * re-reads the user id, because highlighting and the gap box depend on it, and reloads
     * everything.
     */
    public void reloadAfterLogin() {
        if (!isAdded() || root == null) return;
        loadedAsGuest = false;
        try {
            myUserId = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
        } catch (Exception ignored) {
        }
        loadAll();
    }

    /**
     * Does nothing once LeagueTabLoadState no longer asks for the skeleton. Otherwise it hides the
     * skeleton, reveals the scroll view and records the tab as loaded. It is called from every
     * load outcome, success or failure.
     */
    private void finishFirstLoad() {
        if (!LeagueTabLoadState.shouldShowCompetitionSkeleton()) return;
        if (root != null) {
            SkeletonUtil.hide(root.findViewById(R.id.comp_skeleton));
            View sv = root.findViewById(R.id.comp_scroll);
            if (sv != null) sv.setVisibility(View.VISIBLE);
        }
        LeagueTabLoadState.markCompetitionLoaded();
    }

    // ---------- هدر: متادیتای لیگ ----------
    private void bindMeta(FuturesConfig c) {
        // Applies a config to the header and every card. It also updates started, ended and
        // prizeRegionLimit, which the countdown, the ranking refresh and the ranking binders read
        // afterwards.
        TextView week = root.findViewById(R.id.comp_week);
        if (week != null) {
            // تایتل هفته فقط در فارسی نمایش داده می‌شود.
            boolean showW = Lang.isFa() && c.dateTitle != null && !c.dateTitle.trim().isEmpty();
            week.setVisibility(showW ? View.VISIBLE : View.GONE);
            if (showW) week.setText(PersianNum.fa(c.dateTitle.trim()));
        }

        // Falls back to the fixed league name when the subtitle is empty. The title is rendered as
        // HTML.
        htmlText(R.id.comp_title,
                ((c.subtitle != null && !c.subtitle.trim().isEmpty()) ? LeagueCopy.contestTitle(c.subtitle) :
                        Lang.t("لیگ ترید نیمبوس", "Nimbus trading league")));

        // The subtitle view is always hidden here, and its text is never set.
        TextView sub = root.findViewById(R.id.comp_subtitle);
        if (sub != null) sub.setVisibility(View.GONE);

        // Passes the registration state because the description card is shown only to users who
        // have not registered.
        bindDesc(LeagueCopy.contestDesc(c.desc), c.isUserRegistered);
        bindSponsor(c);

        // Banner
        View bannerBox = root.findViewById(R.id.comp_banner_box);
        ImageView banner = root.findViewById(R.id.comp_banner);
        String imgUrl = c.mobileImage;
        if (imgUrl != null && !imgUrl.isEmpty()) {
            // An image value that does not start with "http" is treated as a file name under a
            // fixed image base URL. The property icons and the sponsor logo use the same rule.
            if (!imgUrl.startsWith("http")) imgUrl = "https://cdn.nimbus.example/images/" + imgUrl;
            if (bannerBox != null) bannerBox.setVisibility(View.VISIBLE);
            Glide.with(this).load(imgUrl).into(banner);
        } else if (bannerBox != null) {
            bannerBox.setVisibility(View.GONE);
        }

        // For example, a regionLimit of 20 gives 20, while a missing prizes block or a regionLimit
        // of 0 gives 0.
        prizeRegionLimit = (c.prizes != null && c.prizes.regionLimit > 0) ? c.prizes.regionLimit : 0;
        // Captures the previous state before it is overwritten, so a change from not started to
        // started can be detected below.
        boolean wasStarted = started;
        started = c.status != null && "Started".equalsIgnoreCase(c.status.trim());
        ended = c.status != null && "Ended".equalsIgnoreCase(c.status.trim());

        bindGain(c.gainPercent);
        // بعد از Ended رتبهٔ جایزه جایگزین رتبهٔ عددی‌نشده می‌شود.
        text(R.id.comp_my_rank, formatRank(c.userRank, ended && c.myPrize != null ? c.myPrize.rank : null));

        // Seeds the trade-count and win-rate stats from the config. A later ranking response
        // overwrites them through bindMyStats.
        bindMineTradeStats(c.myTrades, c.myWinRate);

        // Once the config reports Started, the start retry may fire again if it is ever needed.
        if (started) awaitingStart = false;
        // On this fragment's first bind wasStarted is false, so a league that is already running
        // also notifies the host once. After that the host is told only on a real change from not
        // started to started.
        if (started && !wasStarted) {
            LeagueFuturesHost host = findLeagueFuturesHost();
            if (host != null) host.onLeagueStarted();
        }

        // Live/status badge
        TextView live = root.findViewById(R.id.comp_live_badge);
        // Started is checked on the trimmed status, while "Ended" and "Scheduled" are matched on
        // the raw status. Any other non-blank status is shown verbatim, and a blank status hides
        // the badge.
        if (live != null) {
            live.setVisibility(View.VISIBLE);
            if (started) {
                live.setText(Lang.t("در حال برگزاری", "In progress"));
            } else if ("Ended".equalsIgnoreCase(c.status)) {
                live.setText(Lang.t("پایان‌یافته", "Finished"));
            } else if ("Scheduled".equalsIgnoreCase(c.status)) {
                live.setText(Lang.t("به‌زودی", "Soon"));
            } else if (c.status != null && !c.status.trim().isEmpty()) {
                live.setText(c.status);
            } else {
                live.setVisibility(View.GONE);
            }
        }

        // Countdown
        bindCountdown(c);
        // Runs after started and ended have been updated, so the refresh timer is started or
        // cancelled to match the new status.
        syncRankingRefresh();

        // CTA معامله فقط بعد از شروع.
        View cta = root.findViewById(R.id.comp_btn_trade);
        if (cta != null) cta.setVisibility(started ? View.VISIBLE : View.GONE);

        // The stats row, its divider and the sort tabs are shown only once the league is running
        // or finished.
        int statsVis = (started || ended) ? View.VISIBLE : View.GONE;
        for (int id : new int[]{R.id.comp_stats_row, R.id.comp_stats_divider}) {
            View v = root.findViewById(id); if (v != null) v.setVisibility(statsVis);
        }
        View sortTabs = root.findViewById(R.id.comp_sort_tabs);
        if (sortTabs != null) sortTabs.setVisibility(statsVis);

        View mineCard = root.findViewById(R.id.comp_mine_card);
        if (mineCard != null) {
            // The personal card also requires registration, so a user who has not registered never
            // sees it, even during the league.
            mineCard.setVisibility((c.isUserRegistered && (started || ended))
                    ? View.VISIBLE : View.GONE);
        }

        applySeasonTheme();
        bindProperties(c);
        bindRulesAccordion(c);
        bindPrizeClaim(c);

        // Gives the register component loadAll as its callback, so the screen can be rebuilt from
        // a fresh config.
        FuturesRegisterUi.bind(this, root, R.id.comp_register_cta, c, this::loadAll);
    }

    // ---------- «شرایط مسابقه» ----------
    private void bindProperties(FuturesConfig c) {
        // Rebuilds the list from scratch on every config bind, so repeated loads replace the rows
        // instead of adding more.
        LinearLayout box = root.findViewById(R.id.comp_properties);
        View header = root.findViewById(R.id.comp_properties_header);
        if (box == null) return;
        box.removeAllViews();
        if (c.properties == null || c.properties.isEmpty()) {
            box.setVisibility(View.GONE);
            if (header != null) header.setVisibility(View.GONE);
            return;
        }
        box.setVisibility(View.VISIBLE);
        if (header != null) header.setVisibility(View.VISIBLE);

        LayoutInflater inf = LayoutInflater.from(getContext());
        for (FuturesConfig.FuturesProperty p : c.properties) {
            View item = inf.inflate(R.layout.component_futures_property, box, false);
            Ltr.mirror(item);
            TextView tvTitle = item.findViewById(R.id.fp_title);
            TextView tvSub   = item.findViewById(R.id.fp_subtitle);
            ImageView iv     = item.findViewById(R.id.fp_icon);
            TextView tvEmoji = item.findViewById(R.id.fp_emoji);

            String titlePlain = p.title == null ? "" : p.title.trim();
            String subPlain   = p.subtitle == null ? "" : p.subtitle.trim();
            titlePlain = LeagueCopy.phrase(titlePlain);
            subPlain   = LeagueCopy.phrase(subPlain);
            String title = titlePlain;
            String sub = subPlain;
            // When only the subtitle has text, it is promoted to the title. For example, a title
            // of "" with a subtitle of "Two weeks" shows "Two weeks" as the title and then looks
            // to the description for the second line.
            if (title.isEmpty() && !sub.isEmpty()) { title = sub; sub = ""; }
            tvTitle.setText(title.isEmpty() ? "—" : title);
            if (p.titleColor != null && !p.titleColor.trim().isEmpty()) {
                // An unparseable color string is ignored, and the title keeps its layout color.
                try { tvTitle.setTextColor(Color.parseColor(p.titleColor)); } catch (Exception ignore) {}
            }
            // The description fills the second line only when no subtitle text is left after the
            // promotion above.
            if (sub.isEmpty()) {
                String desc = p.desc == null ? "" : p.desc.trim();
                sub = LeagueCopy.phrase(desc);
            }
            if (sub.isEmpty()) tvSub.setVisibility(View.GONE);
            else {
                tvSub.setVisibility(View.VISIBLE);
                tvSub.setText(sub);
            }

            // آیکن؛ اگر icon خالی بود → تخمین ایموجی از محتوای آیتم
            if (p.icon != null && !p.icon.isEmpty()) {
                // A given icon is loaded with Glide and the emoji view is hidden. Without an icon,
                // the emoji guessed from the item's text is shown instead.
                tvEmoji.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                String url = p.icon.startsWith("http") ? p.icon
                        : "https://cdn.nimbus.example/images/" + p.icon;
                Glide.with(this).load(url).into(iv);
            } else {
                iv.setVisibility(View.GONE);
                tvEmoji.setVisibility(View.VISIBLE);
                tvEmoji.setText(propertyEmoji(p));
            }

            // فقط وقتی fullDesc دارد: فلش + تپ => bottom sheet
            ImageView chev = item.findViewById(R.id.fp_chevron);
            boolean hasDetail = p.fullDesc != null && !p.fullDesc.trim().isEmpty();
            if (chev != null) chev.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
            if (hasDetail) {
                // These copies are effectively final so the click lambda can capture them. The
                // sheet title falls back to a generic caption when the item has no title text.
                String shTitle = title.isEmpty() ? Lang.t("اطلاعات مسابقه", "Contest details") : title;
                String shEmoji = propertyEmoji(p);
                String shHtml = LeagueCopy.contestHtml(p.fullDesc);
                String shSub = sub;
                item.setOnClickListener(v -> FuturesSheets.showInfo(this, shTitle, shSub, shEmoji, shHtml));
            }

            box.addView(item);
        }
    }

    /** ایموجی تخمینی بر اساس محتوای آیتم‌های «شرایط مسابقه». */
    private static String propertyEmoji(FuturesConfig.FuturesProperty p) {
        String blob = ((p.title == null ? "" : p.title) + " "
                + (p.subtitle == null ? "" : p.subtitle) + " "
                + (p.desc == null ? "" : p.desc)).toLowerCase();
        if (blob.contains("شیبا") || blob.contains("جایز") || blob.contains("prize")) return "🎁";
        if (blob.contains("هفته") || blob.contains("week") || blob.contains("مدت")) return "📅";
        if (blob.contains("اتاق") || blob.contains("دعوت") || blob.contains("invite")) return "👥";
        return "🏆";
    }

    private void applySeasonTheme() {
        if (root == null || !isAdded()) return;
        // Dark mode is read from the app preference, not the system setting. This method runs at
        // creation and again after every config bind.
        boolean dark = DsTheme.isDarkFromPref();

        View box = root.findViewById(R.id.comp_season_card);
        if (box != null) box.setBackgroundResource(dark ? R.drawable.ds_bg_season_hero
                : R.drawable.ds_bg_season_hero_light);

        int titleC = dark ? 0xFFFFFFFF : color(R.color.ds_text_primary);
        int labelC = dark ? 0xB3FFFFFF : color(R.color.ds_text_secondary);
        int subC   = dark ? 0xB3FFFFFF : color(R.color.ds_text_secondary);
        int weekC  = dark ? 0xB3FFFFFF : color(R.color.ds_text_secondary);
        set(R.id.comp_title, titleC);
        set(R.id.comp_subtitle, subC);
        set(R.id.comp_countdown_label, labelC);
        set(R.id.comp_week, weekC);

        TextView live = root.findViewById(R.id.comp_live_badge);
        if (live != null) {
            live.setBackgroundResource(dark ? R.drawable.ds_bg_live_badge : R.drawable.ds_bg_live_badge_light);
            live.setTextColor(dark ? 0xFFFFFFFF : color(R.color.ds_down));
        }

        int boxBg = dark ? R.drawable.ds_bg_countdown_box : R.drawable.ds_bg_countdown_box_light;
        int nodeUnit = dark ? 0xFFFFFFFF : color(R.color.ds_text_primary);
        int lbl = dark ? 0x99FFFFFF : color(R.color.ds_text_secondary);
        View row = root.findViewById(R.id.comp_countdown_row);
        // Each child of the countdown row gets the box background. Inside each box, only the child
        // at index 0 gets the number color, and any other TextView gets the label color.
        if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                View b = group.getChildAt(i);
                b.setBackgroundResource(boxBg);
                if (b instanceof ViewGroup) {
                    ViewGroup column = (ViewGroup) b;
                    for (int j = 0; j < column.getChildCount(); j++) {
                        View t = column.getChildAt(j);
                        if (t instanceof TextView) ((TextView) t).setTextColor(j == 0 ? nodeUnit : lbl);
                    }
                }
            }
        }
    }

    private void set(int id, int color) {
        TextView tv = root.findViewById(id);
        if (tv != null) tv.setTextColor(color);
    }

    private void htmlText(int id, String html) {
        TextView tv = root.findViewById(id);
        if (tv == null) return;
        // An empty or blank value clears the text instead of leaving the previous title.
        if (html == null || html.trim().isEmpty()) { tv.setText(""); return; }
        tv.setText(HtmlCompat.fromHtml(html,
                HtmlCompat.FROM_HTML_MODE_COMPACT));
        // LinkMovementMethod makes the links in the HTML tappable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        applyTitleTypeface(tv);
    }

    private void applyTitleTypeface(TextView tv) {
        DsTypeface.heavy(tv);
    }

    // ---------- «توضیحات مسابقه» ----------
    private void bindDesc(String desc, boolean isRegistered) {
        // توضیح مسابقه فقط قبل از ثبت‌نام نمایش داده می‌شود.
        TextView tv = root.findViewById(R.id.comp_desc);
        // The text, its card and its header are hidden or shown together, so no empty card or
        // orphan header remains.
        View card = root.findViewById(R.id.comp_desc_card);
        View desc_header = root.findViewById(R.id.comp_desc_header);
        if (tv == null) return;
        if (isRegistered || desc == null || desc.trim().isEmpty()) {
            tv.setVisibility(View.GONE);
            if (card != null) card.setVisibility(View.GONE);
            if (desc_header != null) desc_header.setVisibility(View.GONE);
            return;
        }
        if (desc_header != null) desc_header.setVisibility(View.VISIBLE);
        if (card != null) card.setVisibility(View.VISIBLE);
        tv.setVisibility(View.VISIBLE);
            tv.setText(HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        DsTypeface.bold(tv);
    }

    // ---------- «اسپانسر لیگ» (config.sponsor) ----------
    private void bindSponsor(FuturesConfig c) {
        // The whole sponsor block is hidden when the config has no sponsor or its isVisible()
        // returns false.
        View root_ = root.findViewById(R.id.comp_sponsor);
        if (root_ == null) return;
        FuturesConfig.Sponsor s = c != null ? c.sponsor : null;
        if (s == null || !s.isVisible()) {
            root_.setVisibility(View.GONE);
            return;
        }
        root_.setVisibility(View.VISIBLE);

        // EN: برای اسپانسر شناخته‌شدهٔ فصل متن‌های ثابت اپ استفاده می‌شود
        boolean enSpon = !Lang.isFa() && LeagueCopy.isKnownSeasonSponsor(s.name, s.badge, s.markdown);

        // In English, a sponsor that LeagueCopy recognises uses the app's fixed texts instead of
        // the server values, for the badge, name, tagline and body alike.
        TextView badge = root_.findViewById(R.id.sp_badge);
        if (badge != null) {
            String b = enSpon ? LeagueCopy.sponsorBadge() : LeagueCopy.pick(s.badge, s.badgeEn);
            // A blank badge falls back to the default sponsor badge text.
            badge.setText(b.trim().isEmpty() ? LeagueCopy.sponsorBadge() : b);
        }

        String name = enSpon ? "Nimbus" : LeagueCopy.sponsorName(s.name, s.nameEn);
        TextView tvName = root_.findViewById(R.id.sp_name);
        if (tvName != null) {
            tvName.setText(name);
            tvName.setVisibility(name.trim().isEmpty() ? View.GONE : View.VISIBLE);
        }

        TextView tagline = root_.findViewById(R.id.sp_tagline);
        if (tagline != null) {
            String tg = enSpon ? "Alongside Iranian traders on the growth path"
                    : LeagueCopy.pick(s.tagline, s.taglineEn);
            // A blank tagline hides its view instead of showing an empty line.
            if (tg.trim().isEmpty()) tagline.setVisibility(View.GONE);
            else { tagline.setVisibility(View.VISIBLE); tagline.setText(tg); }
        }

        // Logo: عکس هست → عکس؛ وگرنه حرف اول نام اسپانسر
        ImageView logo = root_.findViewById(R.id.sp_logo);
        TextView letter = root_.findViewById(R.id.sp_logo_letter);
        String logoUrl = s.logo == null ? "" : s.logo.trim();
        // With a logo URL, the image is shown and the letter placeholder is hidden. Without one,
        // the placeholder shows the first character of the name.
        if (!logoUrl.isEmpty()) {
            String url = logoUrl.startsWith("http") ? logoUrl
                    : "https://cdn.nimbus.example/images/" + logoUrl;
            if (logo != null) {
                logo.setVisibility(View.VISIBLE);
                Glide.with(this).load(url).into(logo);
            }
            if (letter != null) letter.setVisibility(View.GONE);
        } else {
            if (logo != null) logo.setVisibility(View.GONE);
            if (letter != null) {
                letter.setVisibility(View.VISIBLE);
                String src = name == null ? "?" : name.trim();
                // For example, the name "Acme" gives "A", and a blank name gives the star sign.
                letter.setText(src.isEmpty() ? "✦" : src.substring(0, 1));
            }
        }

        // توضیح: markdown سِرور → HTML
        TextView body = root_.findViewById(R.id.sp_body);
        if (body != null) {
            // When there is no Markdown, the body's parent is hidden as well, so its container
            // does not stay on screen empty.
            String md = enSpon ? LeagueCopy.cannedMarkdown() : LeagueCopy.pick(s.markdown, s.markdownEn);
            if (md.isEmpty()) {
                body.setVisibility(View.GONE);
                View wrap = (View) body.getParent();
                if (wrap != null) wrap.setVisibility(View.GONE);
            } else {
                body.setVisibility(View.VISIBLE);
                View wrap = (View) body.getParent();
                if (wrap != null) wrap.setVisibility(View.VISIBLE);
                // The Markdown is first turned into HTML by MarkdownLite, and the result is then
                // parsed into styled text.
                body.setText(HtmlCompat.fromHtml(String.valueOf(MarkdownLite.toHtml(md)),
                        HtmlCompat.FROM_HTML_MODE_LEGACY));
                body.setMovementMethod(LinkMovementMethod.getInstance());
                DsTypeface.bold(body);
            }
        }

        // دکمه + in-app browser (link خالی → ردیف دکمه نمایش داده نمی‌شود)
        View ctaRow = root_.findViewById(R.id.sp_cta_row);
        MaterialButton cta = root_.findViewById(R.id.sp_cta);
        String url = s.link == null ? "" : s.link.trim();
        if (ctaRow == null || cta == null) return;
        // An empty link hides the whole button row, because there would be nowhere to go.
        if (url.isEmpty()) { ctaRow.setVisibility(View.GONE); return; }
        ctaRow.setVisibility(View.VISIBLE);
        String ctaText = LeagueCopy.sponsorCta(s.cta, s.ctaEn);
        cta.setText(ctaText.trim().isEmpty() ? Lang.t("مشاهده وب‌سایت حامی",
                "Visit the sponsor's website") : ctaText);
        cta.setOnClickListener(v -> {
            if (getContext() == null) return;
            // Tries an in-app custom tab first, then any app that handles ACTION_VIEW. If both
            // fail, it shows a toast.
            try {
                CustomTabs.openTab(getContext(), url);
            } catch (Exception e) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    toast(Lang.t("لینک باز نشد", "The link could not be opened"));
                }
            }
        });
    }

    /**
     * Builds the rules accordion from fixed localized text. Only the fee labels and leverage
     * limits come from the config. The list is cleared on every call.
     */
    private void bindRulesAccordion(FuturesConfig c) {
        LinearLayout box = root.findViewById(R.id.comp_rules_accordion);
        View header = root.findViewById(R.id.comp_rules_header);
        View card = root.findViewById(R.id.comp_rules_card);
        if (box == null) return;
        box.removeAllViews();

        String takerStr  = PersianNum.fa(FuturesFormat.feePercentLabel(c.getTakerFeePercent()));
        String makerStr  = PersianNum.fa(FuturesFormat.feePercentLabel(c.getMakerFeePercent()));
        // A free leverage limit of zero or less falls back to 5.
        int freeMax = c.freeLeverageMax > 0 ? c.freeLeverageMax : 5;
        // Each entry holds a title and its HTML body. The higher-leverage sentence appears only
        // when maxLeverage is above the free limit. For example, with a free limit of 5 and a
        // maxLeverage of 20 it says up to 20x unlocks with gems, while a maxLeverage of 5 adds
        // only a line break.
        String[][] sections = new String[][]{
                {Lang.t("چطور امتیاز حساب می‌شود؟", "How is the score calculated?"),
                        Lang.t("رتبه‌بندی بر اساس <b>ارزش کل دارایی</b> شما در لیگ انجام می‌شود — هر چه دارایی‌تان بیشتر باشد، رتبه‌تان بالاتر است.<br><br>",
                                "Ranking is based on your <b>total equity</b> in the league — the more equity, the higher your rank.<br><br>") +
                                Lang.t("<b>ارزش کل دارایی</b> شامل این موارد است:<br>",
                                        "<b>Total equity</b> covers:<br>") +
                                Lang.t("• موجودی قابل‌معامله (تتر مجازی آزاد)<br>",
                                        "• Tradable balance (free virtual USDT)<br>") +
                                Lang.t("• ارزش پوزیشن‌های باز (وثیقه + سود/زیان لحظه‌ای)<br>",
                                        "• Value of open positions (margin plus live profit or loss)<br>") +
                                Lang.t("• رزرو سفارش‌های لیمیت باز<br>",
                                        "• Funds reserved by open limit orders<br>") +
                                Lang.t("• دارایی‌های اسپات خریداری‌شده در همین لیگ<br><br>",
                                        "• Spot holdings bought inside this league<br><br>") +
                                Lang.t("سود یا زیانِ شما (چه محقق‌شده و چه باز) در همین ارزش لحاظ می‌شود؛ یعنی هرچه سود بیشتر و دارایی بالاتر، رتبه بهتر.<br><br>",
                                        "Your profit or loss, realised and open alike, is already inside that equity: more profit and higher equity means a better rank.<br><br>") +
                                Lang.t("درصد سود/زیان کنار رتبه فقط برای نمایش است و معیار اصلی رتبه‌بندی نیست.<br><br>",
                                        "The profit or loss percentage next to the rank is for display only and is not the ranking criterion.<br><br>") +
                                Lang.t("برای ورود به جدول باید حداقل <b>یک معامله</b> انجام داده باشید.<br><br>",
                                        "You need at least <b>one trade</b> to appear on the table.<br><br>") +
                                Lang.t("در تب «کمترین افت» رتبه بر اساس کمترین <b>افت سرمایه</b> (Max Drawdown) محاسبه می‌شود — فقط برای کسانی که معامله‌ی بسته‌شده دارند.",
                                        "On the \"lowest drawdown\" tab the rank uses the smallest <b>max drawdown</b> instead, and only counts people with a closed trade.")},
                {Lang.t("ساختار فصل", "Season structure"),
                        Lang.t("هر فصل به <b>۲ هفته‌ی مجزا</b> تقسیم می‌شود. پایان هفته‌ی اول، برنده‌ها مشخص می‌شوند و ",
                                "Each season is split into <b>two separate weeks</b>. At the end of the first week the winners are decided and ") +
                                Lang.t("موجودی همه به مقدار اولیه برمی‌گردد. یعنی اگر هفته‌ی اول را از دست دادی، هفته‌ی دوم از صفر شروع می‌کنی.",
                                        "everyone's balance resets to the starting amount. Miss the first week and you start the second one fresh.")},
                {Lang.t("کارمزد و فاندینگ", "Fees and funding"),
                        Lang.t("<b>مارکت (Taker):</b> ", "<b>Market (taker):</b> ") + takerStr +
                        Lang.t(" — اجرای فوری<br>", " — immediate fill<br>") +
                        Lang.t("<b>لیمیت (Maker):</b> ", "<b>Limit (maker):</b> ") + makerStr +
                        Lang.t(" — ثبت در دفتر سفارش، ارزان‌تر<br>", " — rests in the order book, cheaper<br>") +
                        Lang.t("<b>فاندینگ:</b> هزینه‌ی نگهداری پوزیشن باز که دوره‌ای کسر می‌شود. اگر سریع ببندی، نزدیک صفر است.",
                                "<b>Funding:</b> the cost of holding an open position, charged periodically. Close quickly and it is close to zero.")},
                {Lang.t("اهرم و ریسک", "Leverage and risk"),
                        Lang.t("اهرم تا <b>", "Leverage up to <b>") + PersianNum.fa(freeMax) +
                        Lang.t("x</b> برای همه باز است.", "x</b> is open to everyone.") +
                        ((c.maxLeverage > freeMax)
                                ? (Lang.t(" اهرم بالاتر تا <b>", " Higher leverage up to <b>") + PersianNum.fa(c.maxLeverage) + Lang.t("x</b> با جم فعال می‌شود.<br>",
                                "x</b> unlocks with gems.<br>"))
                                : "<br>") +
                        Lang.t("همه‌ی پوزیشن‌ها <b>ایزوله</b> هستند: حداکثر ضرر هر پوزیشن، همان وثیقه‌ای است که گذاشته‌ای.",
                                "Every position is <b>isolated</b>: the most a position can lose is the margin you put up.")}
        };

        LayoutInflater inf = LayoutInflater.from(getContext());
        for (int i = 0; i < sections.length; i++) {
            View row = inf.inflate(R.layout.component_futures_accordion, box, false);
            Ltr.mirror(row);
            final TextView title = row.findViewById(R.id.acc_title);
            final TextView body  = row.findViewById(R.id.acc_body);
            final View arrow     = row.findViewById(R.id.acc_arrow);
            title.setText(sections[i][0]);
            body.setText(HtmlCompat.fromHtml(sections[i][1], HtmlCompat.FROM_HTML_MODE_COMPACT));
            // اولین گروه باز به‌صورت پیش‌فرض — بقیه collapsed
            boolean open = (i == 0);
            // The first section starts open, with its arrow turned 180 degrees. The rest start
            // collapsed.
            body.setVisibility(open ? View.VISIBLE : View.GONE);
            if (arrow != null) arrow.setRotation(open ? 180f : 0f);
            row.findViewById(R.id.acc_header).setOnClickListener(v -> {
                // The toggle reads the body's current visibility rather than keeping separate
                // state, so the arrow and the body cannot disagree.
                boolean nowOpen = body.getVisibility() != View.VISIBLE;
                body.setVisibility(nowOpen ? View.VISIBLE : View.GONE);
                if (arrow != null) arrow.animate().rotation(nowOpen ? 180f : 0f).setDuration(160).start();
            });
            // The last section's divider is hidden, so no line is drawn below the final row.
            if (i == sections.length - 1) {
                row.findViewById(R.id.acc_divider).setVisibility(View.GONE);
            }
            box.addView(row);
        }
        if (header != null) header.setVisibility(View.VISIBLE);
        if (card != null) card.setVisibility(View.VISIBLE);
    }

    // رفرش زندهٔ رتبه‌بندی فقط وقتی لیگ در جریان است.
    private void syncRankingRefresh() {
        // Removes any pending tick before posting, so only one refresh chain ever runs. Leaving
        // the tick in place would stack a second 15 s loop on every call.
        ui.removeCallbacks(tickRanking);
        // No tick is scheduled while paused. onResume calls this method again to restart it.
        if (!started || ended || gameId == null || !isResumed()) return;
        ui.postDelayed(tickRanking, RANK_REFRESH_MS);
    }

    private void loadRanking() {
        if (gameId == null) return;
        // Requests the ranking for the current sort. Both callbacks stop the spinner and end the
        // first-load skeleton.
        FuturesApi.getFuturesRanking(gameId, sort, new FuturesApi.Callback<FuturesApi.Ranking>() {
            @Override
            public void onSuccess(FuturesApi.Ranking r) {
                if (!isAdded() || root == null) return;
                if (swipe != null) swipe.setRefreshing(false);
                finishFirstLoad();
                // A null or empty result hides the whole ranking block, podium included.
                if (r.rows == null || r.rows.isEmpty()) {
                    setRankingVisible(false);
                    return;
                }
                setRankingVisible(true);
                // The personal stats and the gap box are bound from this response before the rows
                // are built.
                bindMyStats(r);
                bindGapToPrize(r);
                // Top 3 → podium
                bindPodium(r.rows);
                // Rank 4+ → card-style rows
                LinearLayout list = root.findViewById(R.id.comp_rank_list);
                list.removeAllViews();
                // The first three rows go to the podium, and the rest go to the list. For example,
                // with 5 rows the list gets ranks 4 and 5, with one divider between them. With 3
                // or fewer rows the list is hidden.
                List<FuturesRankRow> tail = r.rows.size() > 3
                        ? r.rows.subList(3, r.rows.size())
                        : Collections.emptyList();
                if (tail.isEmpty()) {
                    list.setVisibility(View.GONE);
                    return;
                }
                list.setVisibility(View.VISIBLE);
                LayoutInflater inf = LayoutInflater.from(getContext());
                for (int i = 0; i < tail.size(); i++) {
                    FuturesRankRow row = tail.get(i);
                    addRankRow(inf, list, row);
                    // A divider is added only between rows, never after the last one.
                    if (i < tail.size() - 1) addDivider(list);
                }
            }

            @Override
            public void onError(String msg) {
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                finishFirstLoad();
                setRankingVisible(false);
            }
        });
    }

    private void setRankingVisible(boolean visible) {
        if (root == null) return;
        View block = root.findViewById(R.id.comp_rank_block);
        if (block != null) block.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void bindPodium(List<FuturesRankRow> rows) {
        View box = root.findViewById(R.id.comp_podium);
        // The podium is hidden only when there are no rows at all. Fewer than three rows hides
        // just the missing slots.
        box.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        // اگر نفرات کمتر از 3 بودند، جایگاهِ خالی مخفی و بدون کلیک است.
        bindPodiumSlot(box, 0, R.id.pd1_root, R.id.pd1_avatar, R.id.pd1_img, R.id.pd1_frame, R.id.pd1_name, R.id.pd1_value, R.id.pd1_pct, rows);
        bindPodiumSlot(box, 1, R.id.pd2_root, R.id.pd2_avatar, R.id.pd2_img, R.id.pd2_frame, R.id.pd2_name, R.id.pd2_value, R.id.pd2_pct, rows);
        bindPodiumSlot(box, 2, R.id.pd3_root, R.id.pd3_avatar, R.id.pd3_img, R.id.pd3_frame, R.id.pd3_name, R.id.pd3_value, R.id.pd3_pct, rows);
    }

    /**
     * Binds one podium place from rows[idx]. A place with no row is hidden and its old click
     * listener is removed, so a slot that was reused cannot open a stale user.
     */
    private void bindPodiumSlot(View box, int idx, int rootId, int avatarId, int imgId, int frameId, int nameId, int valId, int pctId, List<FuturesRankRow> rows) {
        View rootItem = box.findViewById(rootId);
        if (idx >= rows.size()) {
            // رتبهٔ خالی: اصلاً دیده نشود + بدون کلیک
            rootItem.setVisibility(View.GONE);
            rootItem.setOnClickListener(null);
            return;
        }
        rootItem.setVisibility(View.VISIBLE);
        FuturesRankRow row = rows.get(idx);
        // کلیک → «پوزیشن‌های کاربر»؛ بعد از Ended غیرقابل‌کلیک.
        if (row.userId > 0 && !ended) {
            // Opening a user's positions needs a positive user id and a league that has not ended.
            // Otherwise the slot is made not clickable.
            rootItem.setClickable(true);
            rootItem.setOnClickListener(v -> FuturesSheets.showUserPositions(this,
                    gameId, row.userId, row.username, row.userImage, row.level, row.avatarFrame));
        } else {
            rootItem.setClickable(false);
            rootItem.setOnClickListener(null);
        }
        TextView name = box.findViewById(nameId);
        // An empty username is shown as a generic "User" label. currentCurrency is displayed as
        // text, prefixed with a dollar sign.
        name.setText(row.username.isEmpty() ? Lang.t("کاربر", "User") : row.username);
        TextView val = box.findViewById(valId);
        val.setText(PersianNum.fa("$" + row.currentCurrency));
        TextView pct = box.findViewById(pctId);
        if (pct != null) bindRankMetric(pct, row);

        ImageView img = box.findViewById(imgId);
        // The image's parent is passed along with the image, the level text and the frame to
        // AvatarFrameBinder.
        View inner = img != null ? (View) img.getParent() : null;
        TextView lvl = box.findViewById(avatarId);
        AvatarFrameBinder.bind(requireContext(), inner, img, lvl, box.findViewById(frameId),
                row.userImage, row.username, row.level, row.avatarFrame);
    }

    /**
     * Inflates one list row for rank 4 and below, binding its number, name, value, metric, trade
     * count and avatar.
     */
    private void addRankRow(LayoutInflater inf, LinearLayout list, FuturesRankRow row) {
        View v = inf.inflate(R.layout.component_futures_rank_row, list, false);
        Ltr.mirror(v);
        ((TextView) v.findViewById(R.id.rank_num)).setText(PersianNum.fa(row.rank));
        ((TextView) v.findViewById(R.id.rank_name)).setText(row.username.isEmpty() ? Lang.t("کاربر", "User") : row.username);
        ((TextView) v.findViewById(R.id.rank_value)).setText(PersianNum.fa("$" + row.currentCurrency));
        bindRankMetric((TextView) v.findViewById(R.id.rank_percent), row);
        TextView stats = v.findViewById(R.id.rank_stats);
        if (stats != null) {
            String li = rowStats(row);
            if (li == null) { stats.setVisibility(View.GONE); }
            else { stats.setVisibility(View.VISIBLE); stats.setText(li); }
        }

        TextView lvl = v.findViewById(R.id.rank_avatar);
        ImageView img = v.findViewById(R.id.rank_avatar_img);
        View imgWrap = img != null ? (View) img.getParent() : null;
        AvatarFrameBinder.bind(requireContext(), imgWrap, img, lvl,
                v.findViewById(R.id.rank_avatar_frame),
                row.userImage, row.username, row.level, row.avatarFrame);

        // ردیف خودم
        if (row.userId == myUserId && myUserId > 0) {
            // Requiring a positive myUserId stops the guest value of -1 from ever matching a row.
            View rootRow = v.findViewById(R.id.rank_root);
            rootRow.setBackgroundResource(R.drawable.ds_bg_brand_tint_rounded);
        }

        // کلیک → «پوزیشن‌های کاربر»؛ بعد از Ended غیرفعال.
        if (row.userId > 0 && !ended) {
            v.setClickable(true);
            v.setOnClickListener(click -> FuturesSheets.showUserPositions(this,
                    gameId, row.userId, row.username, row.userImage, row.level, row.avatarFrame));
        } else {
            v.setClickable(false);
            v.setOnClickListener(null);
        }
        list.addView(v);
    }

    /**
     * Choosing the tab that is already active does nothing. Otherwise it restyles the tabs and
     * reloads only the ranking, not the config.
     */
    private void setSort(String nextSort) {
        if (nextSort.equals(sort)) return;
        sort = nextSort;
        applySortTabStyles();
        loadRanking();
    }

    private void applySortTabStyles() {
        if (root == null) return;
        boolean bySum = "return".equals(sort);
        styleSortTab(R.id.comp_sort_return, bySum);
        styleSortTab(R.id.comp_sort_drawdown, !bySum);
    }

    /**
     * Switches the chip background and text color between the active and inactive looks.
     */
    private void styleSortTab(int id, boolean active) {
        TextView tv = root.findViewById(id);
        if (tv == null) return;
        tv.setBackgroundResource(active ? R.drawable.ds_chip_on : R.drawable.ds_chip_off);
        tv.setTextColor(color(active ? R.color.ds_text_on_brand : R.color.ds_text_secondary));
    }

    /**
     * Does nothing before the league starts. After that, the response updates the rank, gain and
     * trade stats in the personal card.
     */
    private void bindMyStats(FuturesApi.Ranking r) {
        if (!started && !ended) return;
        // The rank is overwritten only when the response carries one, so the config's prize-based
        // rank otherwise stays.
        if (r.userRank != null && !r.userRank.isEmpty()) {
            text(R.id.comp_my_rank, formatRank(r.userRank, null));
        }
        // A NaN gain means the response had no value, and the gain from the config is kept.
        if (!Double.isNaN(r.myGainPercent)) {
            bindGain(String.valueOf(r.myGainPercent));
        }
        // آمار معاملات من
        bindMineTradeStats(r.myTrades, r.myWinRate);
    }

    /**
     * «معاملات» و «میانگین وین‌ریت» من — فقط وقتی myTrades >= 0 است نمایش داده می‌شوند.
     */
    private void bindMineTradeStats(int myTrades, int myWinRate) {
        // A negative trade count hides both stats and their dividers. A negative win rate, with
        // trades known, shows a dash instead of a percentage.
        boolean has = myTrades >= 0;
        int vis = has ? View.VISIBLE : View.GONE;
        for (int id : new int[]{R.id.comp_stat_trades, R.id.comp_stat_winrate,
                R.id.comp_stat_div2, R.id.comp_stat_div3}) {
            View v = root.findViewById(id);
            if (v != null) v.setVisibility(vis);
        }
        if (!has) return;
        text(R.id.comp_my_trades, PersianNum.fa(myTrades));
        text(R.id.comp_my_winrate,
                myWinRate >= 0 ? PersianNum.fa(myWinRate) + Lang.t("٪", "%") : "—");
    }

    /**
     * A blank value or "-" shows a dash. Otherwise the number is formatted with a percent sign and
     * colored red when below zero. A gain of exactly 0 gets the up color.
     */
    private void bindGain(String gainPct) {
        TextView tv = root.findViewById(R.id.comp_my_gain);
        if (tv == null) return;
        if (gainPct == null || gainPct.trim().isEmpty() || "-".equals(gainPct.trim())) {
            tv.setText("—");
            return;
        }
        double v = FuturesFormat.parseNumberForDisplay(gainPct);
        boolean neg = v < 0;
        tv.setText(PersianNum.fa(FuturesFormat.percentDisplay(v) + Lang.t("٪", "%")));
        tv.setTextColor(color(neg ? R.color.ds_down : R.color.ds_up));
    }

    /**
     * رتبهٔ عددی → «#N»؛ وگرنه رتبهٔ جایزه؛ رتبهٔ غیرعددی → «#30+»؛ در غیر این صورت «—».
     */
    private String formatRank(String userRank, Integer prizeRank) {
        // Only ASCII digits count as numeric here. For example, "12" gives "#12". A "-" rank with
        // a prize rank of 3 gives "#3". "30+" gives the fixed "#30+". A null rank with no prize
        // gives a dash.
        if (userRank != null && userRank.matches("\\d+"))
            return "#" + PersianNum.fa(userRank);
        if (prizeRank != null && prizeRank > 0) return "#" + PersianNum.fa(prizeRank.intValue());
        if (userRank != null && !userRank.isEmpty() && !"-".equals(userRank))
            return Lang.t("#۳۰+", "#30+");
        return "—";
    }

    /**
     * Shows one claim card for each won prize. The card list is rebuilt on every call.
     */
    private void bindPrizeClaim(FuturesConfig c) {
        LinearLayout box = root.findViewById(R.id.comp_prize_claims);
        if (box == null) return;
        box.removeAllViews();
        List<FuturesConfig.MyPrize> prizes = new ArrayList<>();
        if (c.claimablePrizes != null) {
            for (FuturesConfig.MyPrize p : c.claimablePrizes) {
                if (p != null && p.won) prizes.add(p);
            }
        }
        // The single myPrize is used only when the claimable list yields no won entry, so the same
        // prize is not shown twice.
        if (prizes.isEmpty() && c.myPrize != null && c.myPrize.won) {
            prizes.add(c.myPrize);
        }
        if (prizes.isEmpty()) {
            box.setVisibility(View.GONE);
            return;
        }
        box.setVisibility(View.VISIBLE);
        LayoutInflater inf = LayoutInflater.from(getContext());
        for (FuturesConfig.MyPrize prize : prizes) {
            View v = inf.inflate(R.layout.component_prize_claim, box, false);
            Ltr.mirror(v);
            // Each card's submit action passes along the config it was built from, so the claim
            // result can update that same object.
            PrizeClaimUi.bind(v, prize, (selected, raw, submit) ->
                    submitPrizeClaim(c, selected, raw, submit));
            box.addView(v);
        }
    }

    private void submitPrizeClaim(FuturesConfig c, FuturesConfig.MyPrize prize,
                                  String raw, View submit) {
        // A prize's own game id takes priority, so prizes from earlier games are claimed against
        // their own game.
        String targetGameId = (prize != null && prize.gameId != null && !prize.gameId.isEmpty())
                ? prize.gameId : gameId;
        if (claimingPrize || targetGameId == null) return;
        // Input shorter than 8 characters is rejected before any request is sent.
        if (raw == null || raw.length() < 8) {
            toast(Lang.t("مقدار واردشده کامل نیست", "The value you entered is incomplete"));
            return;
        }
        claimingPrize = true;
        PrizeClaimUi.setSubmitting(submit, true, prize);
        FuturesApi.claimPrize(targetGameId, raw, new FuturesApi.Callback<FuturesConfig.MyPrize>() {
            @Override public void onSuccess(FuturesConfig.MyPrize data) {
                // The flag is reset before the isAdded check, so a reply that arrives after detach
                // does not block later claims.
                claimingPrize = false;
                if (!isAdded()) return;
                // Writes the returned prize into the captured config and rebuilds the cards from
                // it, so the card shows the new claim state.
                replaceClaimable(c, data);
                bindPrizeClaim(c);
                toast(Lang.t("ثبت شد", "Saved"));
            }
            @Override public void onError(String msg) {
                claimingPrize = false;
                if (!isAdded()) return;
                PrizeClaimUi.setSubmitting(submit, false, prize);
                toast(msg == null ? Lang.t("ثبت نشد", "Not saved") : msg);
            }
        });
    }

    /**
     * Replaces myPrize when it matches the returned prize. It then replaces the first matching
     * claimable entry, or appends the prize when none matches, so the next rebuild sees it.
     */
    private void replaceClaimable(FuturesConfig c, FuturesConfig.MyPrize prize) {
        if (prize == null) return;
        if (c.myPrize != null && samePrizeGame(c.myPrize, prize)) c.myPrize = prize;
        for (int i = 0; i < c.claimablePrizes.size(); i++) {
            if (samePrizeGame(c.claimablePrizes.get(i), prize)) {
                c.claimablePrizes.set(i, prize);
                return;
            }
        }
        c.claimablePrizes.add(prize);
    }

    private boolean samePrizeGame(FuturesConfig.MyPrize a, FuturesConfig.MyPrize b) {
        if (a == null || b == null) return false;
        // A shared non-empty game id counts as the same prize. Otherwise equal ranks do. For
        // example, two prizes with empty game ids and rank 2 both match.
        if (a.gameId != null && !a.gameId.isEmpty() && a.gameId.equals(b.gameId)) return true;
        return a.rank != null && a.rank.equals(b.rank);
    }

    // ---------- «فاصلهٔ تا جایزه» ----------
    // فقط در مرتب‌سازی سودمحور: فاصلهٔ دارایی من تا رتبهٔ prizeRegionLimit.
    private void bindGapToPrize(FuturesApi.Ranking r) {
        // Shows how far the user's equity is from the last prize rank, in the "return" sort only.
        View box = root.findViewById(R.id.comp_gap_box);
        if (box == null) return;
        // Hidden first, so any early return below leaves the box hidden.
        box.setVisibility(View.GONE);
        if (!"return".equals(sort)) return;   // فقط سودمحور
        if (myUserId <= 0) return;

        FuturesRankRow me = null, victim = null;
        // Both the user's row and the row at exactly the prize-limit rank must be among the
        // returned rows, or no gap is shown.
        for (FuturesRankRow row : r.rows) {
            if (row.userId == myUserId) me = row;
            if (row.rank == prizeRegionLimit) victim = row;
        }
        if (prizeRegionLimit <= 0 || me == null || victim == null) return;
        if (me.rank <= prizeRegionLimit) return;   // خودم داخل جایزه‌ام

        double myVal = parseMoney(me.currentCurrency);
        double victimVal = parseMoney(victim.currentCurrency);
        // Either value at 0 or less, including a failed parse, or a user already at or above the
        // target value, hides the box.
        if (victimVal <= 0 || myVal <= 0 || myVal >= victimVal) return;

        box.setVisibility(View.VISIBLE);
        text(R.id.comp_gap_title,
                Lang.t("تا ورود به منطقه‌ی جایزه (رتبه ",
                        "to reach the prize zone (rank ") + PersianNum.fa(prizeRegionLimit) + ")");
        text(R.id.comp_gap_value, PersianNum.fa("$" + FuturesFormat.usd(victimVal - myVal)));

        text(R.id.comp_gap_from, Lang.t("رتبه ", "Rank ") + PersianNum.fa(me.rank) + " \u00b7 " +
                PersianNum.fa("$" + me.currentCurrency));
        text(R.id.comp_gap_to, Lang.t("رتبه ", "Rank ") + PersianNum.fa(victim.rank) + " \u00b7 " +
                PersianNum.fa("$" + victim.currentCurrency));

        ProgressBar bar = root.findViewById(R.id.comp_gap_bar);
        if (bar != null) {
            // For example, 800 against 1,000 gives 80. The clamp keeps the bar between 2 and 98,
            // so 0.5 percent still shows a sliver and 99.6 percent never looks full.
            int pct = (int) Math.round((myVal / victimVal) * 100.0);
            bar.setProgress(Math.max(2, Math.min(98, pct)));
        }
    }

    private double parseMoney(String raw) {
        if (raw == null) return 0;
        try {
            // Strips commas and dollar signs before parsing. For example, "$1,234.5" gives 1234.5.
            // Any unparseable text gives 0, which the caller treats as no value.
            return Double.parseDouble(raw.replace(",", "").replace("$", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the trade-count line, or null to hide it when the row has no stats or a negative
     * count.
     */
    private String rowStats(FuturesRankRow row) {
        if (!row.hasStats()) return null;
        // فقط «تعداد معاملات» — بدون وین‌ریت ردیف
        if (row.tradesCount >= 0)
            return PersianNum.fa(row.tradesCount) + Lang.t(" معامله", " trades");
        return null;
    }

    private void bindRankMetric(TextView tv, FuturesRankRow row) {
        if (tv == null) return;
        // In the drawdown sort, a non-negative drawdown is rounded and shown in the down color.
        // For example, 12.6 shows as 13 percent. Otherwise the row's gain is shown.
        if ("drawdown".equals(sort) && row.maxDrawdown >= 0) {
            tv.setText(PersianNum.fa(Lang.t("افت ", "Drawdown ") + Math.round(row.maxDrawdown) + Lang.t("٪", "%")));
            tv.setTextColor(color(R.color.ds_down));
            return;
        }
        String raw = row.gainPercent == null ? "" : row.gainPercent.trim();
        if (raw.isEmpty()) {
            tv.setText("—");
            tv.setTextColor(color(R.color.ds_text_tertiary));
            return;
        }
        double v = FuturesFormat.parseNumberForDisplay(raw);
        // A zero gain counts as up and takes the up color.
        boolean up = v >= 0;
        tv.setText(PersianNum.fa(FuturesFormat.percentDisplay(v) + Lang.t("٪", "%")));
        tv.setTextColor(color(up ? R.color.ds_up : R.color.ds_down));
    }

    private void emptyRanking(LinearLayout list) {
        TextView tv = new TextView(getContext());
        DsTypeface.regular(tv);
        tv.setText(started
                ? Lang.t("هنوز کسی وارد رتبه‌بندی نشده", "Nobody is on the leaderboard yet")
                : Lang.t("جدول رتبه‌بندی با شروع لیگ فعال می‌شود",
                "The leaderboard opens when the league starts"));
        tv.setPadding(0, 48, 0, 48);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setTextColor(color(R.color.ds_text_secondary));
        list.addView(tv);
    }

    private void addDivider(LinearLayout list) {
        View line = new View(getContext());
        // The divider is one density-independent pixel tall, rounded to whole pixels. For example,
        // a density of 2.75 gives 3 px.
        int h = Math.round(getResources().getDisplayMetrics().density);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        int pad = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        p.setMargins(pad, 0, pad, 0);
        line.setLayoutParams(p);
        line.setBackgroundColor(color(R.color.ds_divider));
        list.addView(line);
    }

    // ---------- Helpers ----------
    private final Runnable tickCountdown = new Runnable() {
        @Override
        public void run() {
            // Once the fragment is detached or paused, the tick stops reposting, which ends the
            // loop. After the league ends it keeps ticking but no longer touches the digits.
            if (!isAdded() || !isResumed()) return;
            if (!ended) updateCountdown();
            ui.postDelayed(this, 1000);
        }
    };

    /** رفرش زندهٔ رتبه‌بندی هر RANK_REFRESH_MS. */
    private final Runnable tickRanking = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 15 s while resumed. It loads only during a running league, but
            // keeps the loop alive otherwise.
            if (!isAdded() || !isResumed()) return;
            if (started && !ended && gameId != null) loadRanking();
            ui.postDelayed(this, RANK_REFRESH_MS);
        }
    };

    /**
     * Turns the remaining time into days, hours, minutes and seconds. It may trigger a start retry
     * or hide the countdown once the target has passed.
     */
    private void updateCountdown() {
        if (root == null) return;
        if (ended) return;
        long diff = endMillis - System.currentTimeMillis();
        // When the start countdown reaches zero but the config is not yet Started, one reload is
        // posted 3 s later. awaitingStart prevents a new reload on every tick.
        if (diff <= 0 && !started && endMillis > 0 && !awaitingStart) {
            awaitingStart = true;
            ui.postDelayed(this::loadAll, 3000);
        }
        // Once a running league passes its end time, the countdown is hidden and the digits are no
        // longer updated.
        if (diff <= 0 && started) {
            syncCountdownVisibility(false);
            return;
        }
        // Clamped to zero, so a league still waiting to start shows zeros instead of negative
        // numbers.
        if (diff < 0) diff = 0;
        // For example, 93,784,000 ms is 93,784 s, which gives 1 day, 2 hours, 3 minutes and 4
        // seconds.
        long totalSec = diff / 1000L;
        long days = totalSec / 86400;
        long hours = (totalSec % 86400) / 3600;
        long mins = (totalSec % 3600) / 60;
        long secs = totalSec % 60;

        text(R.id.comp_days, PersianNum.fa(days));
        text(R.id.comp_hours, PersianNum.two(hours));
        text(R.id.comp_mins, PersianNum.two(mins));
        text(R.id.comp_secs, PersianNum.two(secs));
        // The countdown may show after the target only while the league has not started.
        syncCountdownVisibility(!started);
    }

    @Override
    public void onResume() {
        // Reloads when the screen was loaded as a guest and the user is now signed in. It
        // refreshes the digits at once, then restarts both timers, which onPause removed.
        super.onResume();
        // اگر صفحه به‌صورت مهمان لود شده و حالا کاربر وارد شده، دوباره لود کن.
        if (FuturesAuthGate.isLoggedIn() && loadedAsGuest) reloadAfterLogin();
        if (!ended && endMillis > 0) updateCountdown();
        ui.postDelayed(tickCountdown, 1000);
        syncRankingRefresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while the fragment is started and is removed in onStop,
        // so a sign-in reaches this screen only in that window.
        AuthGate.addLoginListener(loginRefreshListener);
    }

    @Override
    public void onStop() {
        AuthGate.removeLoginListener(loginRefreshListener);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both tick loops are removed on pause. They come back from onResume.
        ui.removeCallbacks(tickCountdown);
        ui.removeCallbacks(tickRanking);
    }

    private void text(int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }

    private void setOrHide(int id, String defaultText) {
        TextView tv = root.findViewById(id);
        if (defaultText != null && !defaultText.isEmpty()) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(defaultText);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * requireContext throws when the fragment is not attached, so callers use this only from
     * bound, attached paths.
     */
    private int color(int resId) {
        return ContextCompat.getColor(requireContext(), resId);
    }

    private void toast(String s) {
        UiToast.show(getContext(), s);
    }
    /**
     * Walks the parent fragments from the nearest outward, then tries the activity. It returns
     * null when none of them implements the host interface.
     */
    private LeagueFuturesHost findLeagueFuturesHost() {
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof LeagueFuturesHost) {
                return (LeagueFuturesHost) parent;
            }
            parent = parent.getParentFragment();
        }
        if (getActivity() instanceof LeagueFuturesHost) {
            return (LeagueFuturesHost) getActivity();
        }
        return null;
    }
}
