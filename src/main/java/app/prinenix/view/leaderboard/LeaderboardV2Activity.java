/*
 * Shows a ranked leaderboard screen with board tabs, period tabs, prize rows, a top-three podium,
 * the remaining ranked rows, a bar for the signed-in user and a live countdown. onCreate reads the
 * board from the intent, draws default tabs and a loading skeleton, then load() asks
 * LeaderboardApi for the board and period. A successful response is stored in state and render()
 * rebuilds every section from it. Choosing a board or period changes the fields and loads again,
 * and loadGen makes sure only the newest response is applied. A main-thread Handler reruns
 * updateCountdown every second against endsAtMs, which render() sets.
 */
package app.prinenix.view.leaderboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeaderboardApi;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.PublicProfileNav;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.model.LeaderboardState;
import app.prinenix.model.ProfileState;
import app.prinenix.model.PulseState;

import java.util.Locale;

/**
 * رتبه‌بندی V2 — جدول واقعی از API + شمارش معکوس.
 */
public class LeaderboardV2Activity extends AppCompatActivity {

    /**
     * Intent extra key for the starting board id; a null or empty value keeps the default
     * "points".
     */
    public static final String EXTRA_BOARD = "board";

    /**
     * Board and period ids sent to the API; render() can overwrite both with the values the server
     * returns.
     */
    private String board = "points";
    private String period = "week";
    /**
     * Set in onDestroy and checked by the API callbacks and the countdown ticker, so neither
     * touches views after the activity is gone.
     */
    private boolean destroyed;

    /**
     * Last successful response; null until the first success, and left unchanged by an error.
     */
    private LeaderboardState state;
    /**
     * Request generation counter: each load() increments it and its callbacks compare their
     * captured value. Example: tapping daily (gen 2) then pulse (gen 3) drops a late daily
     * response because 2 != 3.
     */
    private int loadGen;
    private final Handler ui = new Handler(Looper.getMainLooper());

    private View skeleton, content, scroll;
    private LinearLayout tabs, periodTabs, prizeList, podium, rows;
    private TextView empty;
    private View meBar;
    private TextView meMain, meGap, meAvatar;
    private ImageView meAvatarImg, meAvatarFrame;
    private TextView cdLabel, cdSub;
    private View countdownCard, countdownRow;
    private TextView cdDays, cdHours, cdMins, cdSecs;
    /**
     * Epoch milliseconds at which the countdown ends; 0 means unknown and makes updateCountdown
     * show dashes.
     */
    private long endsAtMs;

    /**
     * Reposts itself every 1000 ms; it is started once in onCreate and removed in onDestroy.
     * Before any data arrives endsAtMs is 0, so it shows dashes.
     */
    private final Runnable tickCountdown = new Runnable() {
        @Override public void run() {
            if (destroyed) return;
            updateCountdown();
            ui.postDelayed(this, 1000);
        }
    };

    /**
     * Fallback board tabs used before the first response or when the server sends none; each row
     * is {id, title}.
     */
    private static String[][] defaultTabs() {
        return new String[][]{
                {"points", Lang.t("امتیازات", "Points")},
                {"daily", Lang.t("پیش‌بینی روزانه", "Daily prediction")},
                {"pulse", Lang.t("نبض بازار", "Market Pulse")},
                {"league", Lang.t("لیگ ترید", "Trading league")},
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper before any resources are read, so layouts
        // and strings use that locale.
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_v2);
        // Mirrors the root layout; views inflated later (prize, podium and rows) are mirrored one
        // by one because they are added after this call.
        Ltr.mirror(findViewById(android.R.id.content));

        if (getIntent() != null && getIntent().hasExtra(EXTRA_BOARD)) {
            String b = getIntent().getStringExtra(EXTRA_BOARD);
            if (b != null && !b.isEmpty()) board = b;
        }
        // The hourly board is never shown; selectBoard, render and paintTabsFromState apply the
        // same rule.
        if ("hourly".equals(board)) board = "points";

        bind();
        CoinStyleToolbar.apply(this, (Toolbar) findViewById(R.id.lb_toolbar),
                Lang.t("رتبه‌بندی", "Leaderboard"));

        // Tabs and the skeleton are drawn before the request so the screen has structure while it
        // is pending.
        renderDefaultTabs();
        paintDefaultPeriodTabs();
        showContentLoading();
        load();
        // The ticker starts at once; with no state yet it shows the weekly label and dashes.
        ui.post(tickCountdown);
    }

    @Override
    protected void onDestroy() {
        // Set before removing callbacks so a tick or API callback that is already running returns
        // early.
        destroyed = true;
        ui.removeCallbacks(tickCountdown);
        super.onDestroy();
    }

    private void bind() {
        skeleton = findViewById(R.id.lb_skeleton);
        content = findViewById(R.id.lb_content);
        scroll = findViewById(R.id.lb_scroll);
        tabs = findViewById(R.id.lb_tabs);
        periodTabs = findViewById(R.id.lb_period_tabs);
        cdLabel = findViewById(R.id.lb_countdown_label);
        cdSub = findViewById(R.id.lb_countdown_sub);
        countdownCard = findViewById(R.id.lb_countdown_card);
        countdownRow = findViewById(R.id.lb_countdown_row);
        cdDays = findViewById(R.id.lb_cd_days);
        cdHours = findViewById(R.id.lb_cd_hours);
        cdMins = findViewById(R.id.lb_cd_mins);
        cdSecs = findViewById(R.id.lb_cd_secs);
        prizeList = findViewById(R.id.lb_prize_list);
        podium = findViewById(R.id.lb_podium);
        rows = findViewById(R.id.lb_rows);
        empty = findViewById(R.id.lb_empty);
        meBar = findViewById(R.id.lb_me_bar);
        meMain = findViewById(R.id.lb_me_main);
        meGap = findViewById(R.id.lb_me_gap);
        meAvatar = findViewById(R.id.lb_me_avatar);
        meAvatarImg = findViewById(R.id.lb_me_avatar_img);
        meAvatarFrame = findViewById(R.id.lb_me_avatar_frame);
    }

    /**
     * INVISIBLE keeps the content's layout space while the skeleton shows; the me bar is hidden
     * until renderMe decides.
     */
    private void showContentLoading() {
        if (content != null) content.setVisibility(View.INVISIBLE);
        if (scroll != null) scroll.setVisibility(View.INVISIBLE);
        if (meBar != null) meBar.setVisibility(View.GONE);
        SkeletonUtil.show(skeleton);
    }

    /**
     * Does not restore the me bar: after a success renderMe sets it, and after an error it stays
     * hidden.
     */
    private void hideContentLoading() {
        SkeletonUtil.hide(skeleton);
        if (scroll != null) scroll.setVisibility(View.VISIBLE);
        if (content != null) content.setVisibility(View.VISIBLE);
    }

    private void load() {
        // Pre-increment so this request owns the new generation number.
        final int gen = ++loadGen;
        LeaderboardApi.getBoard(board, period, new LeaderboardApi.Callback<LeaderboardState>() {
            @Override public void onSuccess(LeaderboardState data) {
                // Drops the response if the screen closed or a newer request was started.
                if (destroyed || gen != loadGen) return;
                state = data;
                hideContentLoading();
                render();
            }

            // On failure the skeleton is hidden and any earlier content reappears unchanged; only
            // a toast reports the message.
            @Override public void onError(String message) {
                if (destroyed || gen != loadGen) return;
                hideContentLoading();
                toast(message);
            }
        });
    }

    /**
     * Ignores a tap on the current board and any hourly id. The period resets to week because each
     * board offers its own periods, and the tabs are repainted at once from the old state's board
     * list.
     */
    private void selectBoard(String id) {
        if (id == null || id.equals(board)) return;
        if ("hourly".equals(id)) return;
        board = id;
        period = "week";
        paintTabs();
        showContentLoading();
        load();
    }

    private void selectPeriod(String id) {
        if (id == null || id.equals(period)) return;
        // Only week, past and today are accepted, and today only on the points board; for example
        // today on the daily board is ignored.
        if (!"week".equals(id) && !"past".equals(id) && !"today".equals(id)) return;
        if ("today".equals(id) && !"points".equals(board)) return;
        period = id;
        paintPeriodTabs();
        showContentLoading();
        load();
    }

    private void renderDefaultTabs() {
        tabs.removeAllViews();
        for (String[] t : defaultTabs()) {
            LeaderboardState.Tab tab = new LeaderboardState.Tab();
            tab.id = t[0];
            tab.title = t[1];
            // Marks the chip whose id matches the current board field.
            tab.selected = t[0].equals(board);
            tabs.addView(buildTabChip(tab));
        }
    }

    private void render() {
        if (state == null) return;
        // The server's board id is adopted unless it is empty or hourly, so tabs and the
        // formatting helpers follow the board the data belongs to.
        if (state.board != null && !state.board.isEmpty() && !"hourly".equals(state.board)) {
            board = state.board;
        }
        // Order matters: renderRows reads the podium's child count, so renderPodium must run
        // first.
        paintTabsFromState();
        renderPeriodTabs();
        renderPrizes();
        renderPodium();
        renderRows();
        renderMe();

        // The period is adopted after the sections above are drawn; paintCountdownSub and
        // updateCountdown below use this value.
        if (state.period != null && !state.period.isEmpty()) period = state.period;
        // Reset on each render. A past period leaves it at 0, which hides the countdown row.
        endsAtMs = 0L;
        if (!state.countdownIsPast) {
            if (state.countdownEndsAt != null && !state.countdownEndsAt.isEmpty()) {
                // An ISO end time from the server is preferred.
                endsAtMs = PulseState.parseIso(state.countdownEndsAt);
            }
            // When the ISO time is missing or unparsed, the remaining milliseconds are used
            // instead; for example countdownMsLeft 90000 ends 90 seconds from now.
            if (endsAtMs <= 0L && state.countdownMsLeft > 0L) {
                endsAtMs = System.currentTimeMillis() + state.countdownMsLeft;
            }
        }
        paintCountdownSub();
        // Refreshes the countdown immediately instead of waiting up to a second for the next tick.
        updateCountdown();
    }

    /**
     * Uses the server's tab list, skipping null and hourly entries and writing the selected flag
     * into the state's own Tab objects. If nothing is left, the defaults are drawn.
     */
    private void paintTabsFromState() {
        if (state.boards == null || state.boards.isEmpty()) {
            paintTabs();
            return;
        }
        tabs.removeAllViews();
        for (LeaderboardState.Tab t : state.boards) {
            if (t == null || "hourly".equals(t.id)) continue;
            t.selected = t.id != null && t.id.equals(board);
            tabs.addView(buildTabChip(t));
        }
        if (tabs.getChildCount() == 0) {
            renderDefaultTabs();
        }
    }

    /**
     * Chooses the server tab list when one exists, otherwise the defaults.
     */
    private void paintTabs() {
        if (state != null && state.boards != null && !state.boards.isEmpty()) {
            paintTabsFromState();
            return;
        }
        renderDefaultTabs();
    }

    /**
     * Builds one board chip; the selected chip gets the "on" background and the background colour
     * as text colour, and a tap calls selectBoard with the tab id.
     */
    private View buildTabChip(LeaderboardState.Tab t) {
        TextView chip = new TextView(this);
        chip.setText(t.title);
        chip.setTextSize(12f);
        chip.setPadding(dp(14), dp(9), dp(14), dp(9));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginEnd(dp(6));
        chip.setLayoutParams(lp);
        DsTypeface.chip(chip, t.selected);
        if (t.selected) {
            chip.setBackgroundResource(R.drawable.ds_wd_tab_on);
            chip.setTextColor(color(R.color.ds_bg));
        } else {
            chip.setBackgroundResource(R.drawable.ds_wd_tab);
            chip.setTextColor(color(R.color.ds_text_secondary));
        }
        chip.setOnClickListener(v -> selectBoard(t.id));
        return chip;
    }

    /**
     * Draws the server's periods, skipping null entries, and marks the one matching the period
     * field; with no server list it falls back to the per-board defaults.
     */
    private void renderPeriodTabs() {
        if (periodTabs == null) return;
        periodTabs.removeAllViews();
        if (state == null || state.periods == null || state.periods.isEmpty()) {
            paintDefaultPeriodTabs();
            return;
        }
        for (LeaderboardState.Tab p : state.periods) {
            if (p == null) continue;
            p.selected = p.id != null && p.id.equals(period);
            periodTabs.addView(buildPeriodChip(p));
        }
    }

    private void paintPeriodTabs() {
        renderPeriodTabs();
    }

    /**
     * Default periods per board: league shows two seasons, points shows last week, this week and
     * today, and the rest show two weeks. All use the ids that selectPeriod accepts.
     */
    private void paintDefaultPeriodTabs() {
        if (periodTabs == null) return;
        periodTabs.removeAllViews();
        String[][] p;
        if (isLeagueBoard()) {
            p = new String[][]{
                    {"week", Lang.t("این فصل", "This season")},
                    {"past", Lang.t("فصل قبل", "Last season")},
            };
        } else if ("points".equals(board)) {
            p = new String[][]{
                    {"past", Lang.t("هفته قبل", "Last week")},
                    {"week", Lang.t("این هفته", "This week")},
                    {"today", Lang.t("امروز", "Today")},
            };
        } else {
            p = new String[][]{
                    {"week", Lang.t("این هفته", "This week")},
                    {"past", Lang.t("هفته قبل", "Last week")},
            };
        }
        for (String[] row : p) {
            LeaderboardState.Tab t = new LeaderboardState.Tab();
            t.id = row[0];
            t.title = row[1];
            t.selected = row[0].equals(period);
            periodTabs.addView(buildPeriodChip(t));
        }
    }

    /**
     * Same styling as a board chip, with wider horizontal padding and the margin on the start
     * side.
     */
    private View buildPeriodChip(LeaderboardState.Tab p) {
        TextView chip = new TextView(this);
        chip.setText(p.title);
        chip.setTextSize(12f);
        chip.setPadding(dp(16), dp(8), dp(16), dp(8));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(dp(6));
        chip.setLayoutParams(lp);
        DsTypeface.chip(chip, p.selected);
        if (p.selected) {
            chip.setBackgroundResource(R.drawable.ds_wd_tab_on);
            chip.setTextColor(color(R.color.ds_bg));
        } else {
            chip.setBackgroundResource(R.drawable.ds_wd_tab);
            chip.setTextColor(color(R.color.ds_text_secondary));
        }
        chip.setOnClickListener(v -> selectPeriod(p.id));
        return chip;
    }

    /**
     * Server prizes each become a row with a rank title and a cleaned label; without them a single
     * row is chosen by board.
     */
    private void renderPrizes() {
        prizeList.removeAllViews();
        if (state != null && state.prizes != null && !state.prizes.isEmpty()) {
            for (LeaderboardState.Prize p : state.prizes) {
                if (p == null) continue;
                addPrizeRow(rankTitle(p.ranks), stripCap(p.label));
            }
            return;
        }
        String ranks;
        String label;
        if ("points".equals(board)) {
            ranks = Lang.t("رتبه ۱ تا ۳ هفتگی", "Ranks 1 to 3 weekly");
            label = Lang.t("سهمیه برداشت", "Withdrawal slot");
        } else if ("daily".equals(board)) {
            ranks = Lang.t("نفر اول", "top finishers");
            label = Lang.t("سهمیه برداشت", "Withdrawal slot");
        } else if ("pulse".equals(board)) {
            ranks = Lang.t("نفر اول", "top finishers");
            label = Lang.t("سهمیه برداشت", "Withdrawal slot");
        } else if ("league".equals(board)) {
            ranks = Lang.t("رتبه ۱ تا ۱۰", "Ranks 1 to 10");
            label = Lang.t("جایزه فصلی لیگ — جدا از سهمیه برداشت", "Seasonal league prize — separate from the withdrawal slot");
        } else {
            ranks = "—";
            label = Lang.t("سهمیه برداشت برای این جدول تعریف نشده", "No withdrawal slot is defined for this table");
        }
        addPrizeRow(ranks, label);
    }

    /**
     * Inflates one prize row into prizeList, mirrors it and sets the ranks and label texts.
     */
    private void addPrizeRow(String a, String b) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_leaderboard_prize, prizeList, false);
        Ltr.mirror(v);
        ((TextView) v.findViewById(R.id.lpz_ranks)).setText(a);
        ((TextView) v.findViewById(R.id.lpz_label)).setText(b);
        prizeList.addView(v);
    }

    /**
     * Returns the text unchanged when it already starts with a rank or person word, otherwise
     * prefixes "Rank"; for example "1-3" becomes "Rank 1-3", and null or empty gives just "Rank".
     */
    private static String rankTitle(String ranks) {
        if (ranks == null || ranks.isEmpty()) return Lang.t("رتبه", "Rank");
        if (ranks.startsWith("رتبه") || ranks.startsWith("نفر") || ranks.startsWith("Rank") || ranks.startsWith("People")) {
            return ranks;
        }
        return Lang.t("رتبه ", "Rank ") + ranks;
    }

    /**
     * Removes coin-cap wording from a prize label and normalises the slot term. For example, a
     * label ending in an em dash followed by the no-coin-cap phrase keeps only the slot term.
     * Null, empty or fully stripped labels fall back to the plain slot label.
     */
    private static String stripCap(String label) {
        if (label == null || label.isEmpty()) return Lang.t("سهمیه برداشت", "Withdrawal slot");
        String cleaned = label
                .replace("سهمیه‌ی برداشت", Lang.t("سهمیه برداشت", "Withdrawal slot"))
                .replaceAll("\\s*—\\s*بدون سقف کوین", "")
                .replaceAll("\\s*بدون سقف کوین", "")
                .replaceAll("تا [۰-۹0-9٬,]+\\s*کوین", "")
                .replace("تا ۵٬۰۰۰ کوین", "")
                .replace("تا ۳٬۰۰۰ کوین", "")
                .replace("تا ۴٬۰۰۰ کوین", "")
                .replaceAll("\\s*—\\s*$", "")
                .trim();
        return cleaned.isEmpty() ? Lang.t("سهمیه برداشت", "Withdrawal slot") : cleaned;
    }

    /**
     * Picks ranks 1 to 3 from state.podium, or from rows when the podium list gives none.
     */
    private void renderPodium() {
        podium.removeAllViews();
        LeaderboardState.Row r1 = null, r2 = null, r3 = null;
        if (state.podium != null) {
            for (LeaderboardState.Row p : state.podium) {
                if (p.rank == 1) r1 = p;
                else if (p.rank == 2) r2 = p;
                else if (p.rank == 3) r3 = p;
            }
        }
        if (r1 == null && r2 == null && r3 == null && state.rows != null) {
            for (LeaderboardState.Row row : state.rows) {
                if (row.rank == 1) r1 = row;
                else if (row.rank == 2) r2 = row;
                else if (row.rank == 3) r3 = row;
            }
        }
        // Added in the order 2, 1, 3 so first place sits in the middle; the podium is hidden when
        // no cell was added.
        if (r2 != null) podium.addView(buildPodiumCell(r2, false));
        if (r1 != null) podium.addView(buildPodiumCell(r1, true));
        if (r3 != null) podium.addView(buildPodiumCell(r3, false));
        podium.setVisibility(podium.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * First place gets weight 1.2 instead of 1, an 18 dp bottom margin, the prize background and
     * extra padding, which sets it apart from the other two cells.
     */
    private View buildPodiumCell(LeaderboardState.Row row, boolean first) {
        View tower = LayoutInflater.from(this).inflate(R.layout.item_leaderboard_podium, podium, false);
        Ltr.mirror(tower);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                first ? 1.2f : 1f);
        lp.setMargins(dp(4), 0, dp(4), first ? dp(18) : 0);
        tower.setLayoutParams(lp);
        if (first) {
            tower.setBackgroundResource(R.drawable.ds_wd_prize);
            tower.setPadding(dp(8), dp(18), dp(8), dp(14));
        }
        ((TextView) tower.findViewById(R.id.lp_medal)).setText(row.rank == 1 ? "🥇" : row.rank == 2 ? "🥈" : "🥉");
        ((TextView) tower.findViewById(R.id.lp_name)).setText(displayName(row.username));
        ((TextView) tower.findViewById(R.id.lp_value)).setText(formatValue(row.value));
        ((TextView) tower.findViewById(R.id.lp_unit)).setText(unitLabel());
        TextView podAvatar = tower.findViewById(R.id.lp_avatar);
        ImageView podImg = tower.findViewById(R.id.lp_avatar_img);
        ImageView podFrame = tower.findViewById(R.id.lp_avatar_frame);
        // The avatar wrapper is taken as the image view's parent; without an image view it is
        // null.
        View podWrap = podImg != null ? (View) podImg.getParent() : null;
        bindAvatar(podWrap, podAvatar, podImg, podFrame, row.username, row.photoUrl, row.level, row.avatarFrame);
        // Tapping a cell opens that user's public profile.
        tower.setOnClickListener(v -> PublicProfileNav.open(this, row.userId));
        return tower;
    }

    /**
     * Ranks 1 to 3 are skipped because the podium shows them. The empty message appears only when
     * neither the podium nor the list has an entry.
     */
    private void renderRows() {
        rows.removeAllViews();
        int added = 0;
        if (state.rows != null) {
            for (LeaderboardState.Row r : state.rows) {
                if (r.rank <= 3) continue;
                rows.addView(buildRow(r));
                added++;
            }
        }
        boolean hasAny = podium.getChildCount() > 0 || added > 0;
        if (empty != null) {
            if (!hasAny) {
                empty.setVisibility(View.VISIBLE);
                boolean past = state != null && state.countdownIsPast;
                boolean leagueEmpty = isLeagueBoard();
                // Message priority: a past period first (season or week by board), then today,
                // then the generic text.
                if (past) {
                    empty.setText(leagueEmpty
                            ? Lang.t("برای فصل قبل هنوز رتبه‌بندی ثبت نشده", "No leaderboard is recorded for last season yet")
                            : Lang.t("برای هفته قبل هنوز رتبه‌بندی ثبت نشده", "No leaderboard is recorded for last week yet"));
                } else if ("today".equals(period)) {
                    empty.setText(Lang.t("هنوز رتبه‌بندی‌ای برای امروز نیست", "There is no leaderboard for today yet"));
                } else {
                    empty.setText(Lang.t("هنوز رتبه‌بندی‌ای برای این جدول نیست", "There is no leaderboard for this table yet"));
                }
            } else {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds one list row: rank, name and value in Persian digits, the unit, an avatar, and a tap
     * target for the profile.
     */
    private View buildRow(LeaderboardState.Row r) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_leaderboard_row, rows, false);
        Ltr.mirror(v);
        ((TextView) v.findViewById(R.id.lr_rank)).setText(PersianNum.fa(r.rank));
        ((TextView) v.findViewById(R.id.lr_name)).setText(displayName(r.username));
        ((TextView) v.findViewById(R.id.lr_value)).setText(formatValue(r.value));
        ((TextView) v.findViewById(R.id.lr_unit)).setText(unitLabel());

        TextView gap = v.findViewById(R.id.lr_gap);
        // The gap text prefers gapLabel and falls back to sub; when both are empty the gap view is
        // hidden.
        String gapText = r.gapLabel != null && !r.gapLabel.isEmpty() ? r.gapLabel : r.sub;
        if (gapText != null && !gapText.isEmpty()) {
            gap.setText(PersianNum.fa(gapText));
            gap.setVisibility(View.VISIBLE);
        } else {
            gap.setVisibility(View.GONE);
        }

        TextView avatar = v.findViewById(R.id.lr_avatar);
        ImageView avatarImg = v.findViewById(R.id.lr_avatar_img);
        ImageView v2Frame = v.findViewById(R.id.lr_avatar_frame);
        View avatarWrap = avatarImg != null ? (View) avatarImg.getParent() : null;
        bindAvatar(avatarWrap, avatar, avatarImg, v2Frame, r.username, r.photoUrl, r.level, r.avatarFrame);

        // A row is the user's own when the server flags it or its username equals
        // state.me.username; it then gets the tinted background.
        boolean mine = r.isMe
                || (state.me != null && state.me.username != null && state.me.username.equals(r.username));
        if (mine) v.setBackgroundResource(R.drawable.ds_bg_brand_tint_rounded);
        v.setOnClickListener(x -> PublicProfileNav.open(this, r.userId));
        return v;
    }

    /**
     * Hidden when logged out. Otherwise the name and photo fall back to stored preferences, and
     * the photo first falls back to the row with the same rank; the literal string "null" counts
     * as missing.
     */
    private void renderMe() {
        if (!isLoggedIn()) {
            meBar.setVisibility(View.GONE);
            return;
        }
        meBar.setVisibility(View.VISIBLE);
        Integer rank = state.me != null ? state.me.rank : null;
        double v = state.me != null ? state.me.value : 0;
        String myName = state.me != null ? state.me.username : null;
        String myPhoto = state.me != null ? state.me.photoUrl : null;
        // An em dash name from the server is treated as missing.
        if (myName == null || myName.isEmpty() || "—".equals(myName)) {
            myName = AppController.getInstance().getPrefManger().getUserName();
        }
        if ((myPhoto == null || myPhoto.isEmpty() || "null".equalsIgnoreCase(myPhoto))
                && state.rows != null && rank != null) {
            for (LeaderboardState.Row row : state.rows) {
                if (row.rank == rank) {
                    myPhoto = row.photoUrl;
                    break;
                }
            }
        }
        if (myPhoto == null || myPhoto.isEmpty() || "null".equalsIgnoreCase(myPhoto)) {
            myPhoto = AppController.getInstance().getPrefManger().getUserImage();
        }
        String unit = unitLabel();
        // Three texts: rank and value when the rank is positive, "not on the table" with the value
        // when only the value is positive, else the plain message.
        if (rank != null && rank > 0) {
            meMain.setText(Lang.t("رتبه‌ی تو: ", "Your rank: ") + PersianNum.fa(rank.intValue()) + " · " + formatValue(v) + " " + unit);
        } else if (v > 0) {
            meMain.setText(Lang.t("هنوز در جدول نیستی · ", "You're not on the table yet · ") + formatValue(v) + " " + unit);
        } else {
            meMain.setText(Lang.t("هنوز در جدول نیستی", "You're not on the table yet"));
        }
        String gap = state.me != null ? state.me.gapLabel : null;
        boolean inSlot = state.me != null && state.me.inSlotZone;
        // When the server sends no gap label: a past period reports whether the user ranked, the
        // slot zone gets a check mark, and otherwise a prompt to take part is shown.
        if (gap == null || gap.isEmpty()) {
            if (state != null && state.countdownIsPast) {
                gap = Lang.t(
                        (rank != null && rank > 0) ? "رتبه‌ات در این دوره" : "در این دوره فعالیتی ثبت نشده",
                        (rank != null && rank > 0) ? "Your rank this period" : "No activity recorded this period");
            } else if (inSlot) {
                gap = Lang.t("داخل منطقه‌ی سهمیه ✓", "Inside the slot zone ✓");
            } else {
                gap = Lang.t("با فعالیت در این بخش وارد جدول شو", "Take part in this section to get on the table");
            }
        }
        // Replaces "withdrawal line" wording in either language with the slot term, then converts
        // the digits.
        String gapFa = gap.replace("خط برداشت", Lang.t("سهمیه برداشت", "Withdrawal slot"))
                .replace("Withdrawal line", Lang.t("سهمیه برداشت", "Withdrawal slot"));
        meGap.setText(PersianNum.fa(gapFa));
        View meWrap = meAvatarImg != null ? (View) meAvatarImg.getParent() : null;
        // Level defaults to 1 when the response has no me entry.
        int myLevel = state.me != null ? state.me.level : 1;
        bindAvatar(meWrap, meAvatar, meAvatarImg, meAvatarFrame, myName, myPhoto, myLevel,
                state.me != null ? state.me.avatarFrame : null);
        // The bar opens the signed-in user's own profile using the stored user id.
        meBar.setOnClickListener(v2 -> PublicProfileNav.open(this, PublicProfileNav.parseUserId(
                AppController.getInstance().getPrefManger().getUserId())));
    }

    /**
     * Any exception while reading the login flag counts as logged out.
     */
    private static boolean isLoggedIn() {
        try {
            return AppController.getInstance() != null
                    && AppController.getInstance().getPrefManger() != null
                    && AppController.getInstance().getPrefManger().getLogin();
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isLeagueBoard() {
        return "league".equals(board);
    }

    /** زیر شمارش معکوس — دوره‌ی زنده روی هر تب */
    private void paintCountdownSub() {
        // Prefers the server's subtitle; otherwise today on points, league and weekly reset texts
        // are chosen in that order.
        if (cdSub == null) return;
        String sub = state != null ? state.countdownSub : null;
        if (sub == null || sub.isEmpty()) {
            if ("today".equals(period) && "points".equals(board)) {
                sub = Lang.t("رتبه‌بندی امتیازات امروز", "Today's points leaderboard");
            } else if (isLeagueBoard()) {
                sub = Lang.t("رتبه‌بندی تا پایان همین فصل لیگ ادامه دارد", "The leaderboard runs until this league season ends");
            } else {
                sub = Lang.t("رتبه‌بندی هر هفته شنبه ریست می‌شود", "The leaderboard resets every Saturday");
            }
        }
        cdSub.setText(sub);
    }

    /**
     * Runs every second and after each render. A past period hides the digit row and shows only a
     * label; otherwise the labels depend on today-on-points or league.
     */
    private void updateCountdown() {
        if (cdDays == null) return;
        boolean past = state != null && state.countdownIsPast;
        boolean league = isLeagueBoard();
        if (countdownRow != null) {
            countdownRow.setVisibility(past ? View.GONE : View.VISIBLE);
        }
        if (past) {
            String lbl = state != null && state.countdownLabel != null && !state.countdownLabel.isEmpty()
                    ? state.countdownLabel
                    : Lang.t(league ? "فصل قبل" : "هفته قبل", league ? "Last season" : "Last week");
            cdLabel.setText(lbl);
            return;
        }
        String label;
        String endedLabel;
        if ("today".equals(period) && "points".equals(board)) {
            label = Lang.t("زمان باقی‌مانده تا پایان امروز", "Time left until the end of today");
            endedLabel = Lang.t("امروز به پایان رسیده", "Today has ended");
        } else {
            label = Lang.t(league
                    ? "زمان باقی‌مانده تا پایان لیگ"
                    : "زمان باقی‌مانده تا پایان هفته",
                    league ? "Time left until the league ends" : "Time left until the week ends");
            endedLabel = Lang.t(league
                    ? "این لیگ به پایان رسیده"
                    : "این هفته به پایان رسیده",
                    league ? "This league has ended" : "This week has ended");
        }
        // Clamped at 0, so once the end passes the ended label and zero digits show instead of
        // negative values.
        long ms = endsAtMs > 0 ? Math.max(0, endsAtMs - System.currentTimeMillis()) : 0;
        // With no known end time every field shows a dash.
        if (endsAtMs <= 0) {
            cdLabel.setText(label);
            cdDays.setText("—");
            cdHours.setText("—");
            cdMins.setText("—");
            cdSecs.setText("—");
            return;
        }
        if (ms <= 0) {
            cdLabel.setText(endedLabel);
            cdDays.setText(PersianNum.two(0L));
            cdHours.setText(PersianNum.two(0L));
            cdMins.setText(PersianNum.two(0L));
            cdSecs.setText(PersianNum.two(0L));
            return;
        }
        // Splits the seconds into days, hours, minutes and seconds. Example: 93,784,000 ms gives
        // 93784 s, so 1 day, 7384 / 3600 = 2 hours, 184 / 60 = 3 minutes and 4 seconds.
        long total = ms / 1000;
        long d = total / 86400;
        long h = (total % 86400) / 3600;
        long m = (total % 3600) / 60;
        long s = total % 60;
        cdLabel.setText(label);
        cdDays.setText(PersianNum.two(d));
        cdHours.setText(PersianNum.two(h));
        cdMins.setText(PersianNum.two(m));
        cdSecs.setText(PersianNum.two(s));
    }

    /**
     * Passes the avatar views and user data to AvatarFrameBinder.
     */
    private void bindAvatar(View wrap, TextView letter, ImageView img, ImageView frame,
                            String username, String photoUrl, int level,
                            ProfileState.AvatarFrame frameDto) {
        AvatarFrameBinder.bind(this, wrap, img, letter, frame, photoUrl, username, level, frameDto);
    }

    /**
     * League values use one decimal with a trailing ".0" dropped, and the point is swapped through
     * the two-language pair; for example 12.0 gives "12" and 7.46 gives "7.5". Other boards use
     * grouped Persian digits.
     */
    private String formatValue(double v) {
        if ("league".equals(board)) {
            String raw = String.format(Locale.US, "%.1f", v);
            if (raw.endsWith(".0")) raw = raw.substring(0, raw.length() - 2);
            return PersianNum.fa(raw.replace(".", Lang.t("٫", ".")));
        }
        return PersianNum.faGrouped(v);
    }

    /**
     * Uses the server's unit when given, otherwise one chosen by board, with coins as the last
     * fallback.
     */
    private String unitLabel() {
        String unit = state != null ? state.unit : null;
        if (unit != null && !unit.isEmpty()) return unit;
        if ("daily".equals(board)) return Lang.t("پیش بینی درست", "Correct predictions");
        if ("pulse".equals(board)) return Lang.t("برد", "Wins");
        if ("league".equals(board)) return Lang.t("٪", "%");
        return Lang.t("کوین", "Coins");
    }

    /**
     * Null or empty usernames show a generic "User" label.
     */
    private static String displayName(String n) {
        return n != null && !n.isEmpty() ? n : Lang.t("کاربر", "User");
    }

    private int color(int res) { return getResources().getColor(res); }

    /**
     * Multiplies by display density and truncates; for example dp(6) at density 2.75 gives 16.5,
     * which becomes 16.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density); }

    private void toast(String m) { UiToast.show(this, m); }
}
