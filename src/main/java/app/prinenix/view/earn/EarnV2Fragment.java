/*
 * Renders the earn screen: balances, the nearest withdrawal route, streak stats, the daily reward
 * ladder, a horizontal contest rail and a filterable task list, all built from an EarnState
 * fetched through EarnApi. Lifecycle callbacks, login events and update() all go through
 * applyAuthGate, which shows a login gate to guests or calls loadState for signed-in users;
 * loadState also starts a separate request for league season dates, and whichever arrives later
 * re-renders. The claim, rewarded-video and rate-us flows set the claiming, watchingAd and
 * goingToMarket flags, which hold back refreshes until each flow finishes. One main-thread Handler
 * runs both the contest countdowns and the video-cooldown pills, and every re-render clears and
 * re-registers them. Info sheets and help are built by showThemedSheet and then sized by
 * fitEarnInfoSheet.
 */
package app.prinenix.view.earn;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ApiHeaders;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.CoinIcon;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.EarnApi;
import app.prinenix.helper.EarnCopy;
import app.prinenix.helper.EarnIcons;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.RewardedVideoHelper;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.helper.Updateable;
import app.prinenix.model.EarnClaimResult;
import app.prinenix.model.EarnState;
import app.prinenix.view.activity.GameListActivity;
import app.prinenix.view.activity.GemsActivity;
import app.prinenix.view.activity.HourlyPredictList;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dialog.InstaDialog;
import app.prinenix.view.dialog.JoinDialog;
import app.prinenix.view.dialog.TelegramDialog;
import app.prinenix.view.dialog.TwitterDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * صفحهٔ درآمد. همهٔ اعداد، مرتبه‌ها، تس‌ک‌ها و
 * کنتست‌ها از سرور می‌آیند؛ این فایل فقط رَندِر و اکشن‌های تعاملی را هندل می‌کند.
 */
public class EarnV2Fragment extends Fragment implements Updateable {

    /**
     * onResume refetches only when the last successful load is older than this. For example, with
     * a load at t=0, a resume at 20 s does nothing and a resume at 31 s reloads.
     */
    private static final long RESUME_REFRESH_THROTTLE_MS = 30_000L;

    /**
     * page is non-null from onCreateView until onDestroyView. isAlive checks it, so network
     * callbacks that arrive after the view is gone do nothing.
     */
    private View page, skeleton, contentScroll, loginGate, loginBtn;
    /** true/false وقتی applyAuthGate اجرا شده؛ تغییر auth بین دو resume را تشخیص می‌دهد. */
    private boolean boundAsLoggedIn;
    /** resume اول بعد از onCreateView همان onViewCreated+applyAuthGate را دوباره نزند. */
    private boolean skipNextResumeRefresh = true;
    /**
     * Registered in onStart and removed in onStop, so a login finished elsewhere re-gates the page
     * without a skeleton only while the fragment is started.
     */
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override public void onLoggedIn() {
            if (isAlive()) applyAuthGate(false);
        }
    };
    private TextView tvBalanceCoin, tvBalanceGem;
    private View wdCard, wdFill, wdFillRest, statStreakCard, statMultiplierCard, boostCard;
    private TextView tvWdBest, tvWdGap, tvWdFootMine, tvWdFootTarget;
    private TextView tvStatStreak, tvStatMultiplier;
    private LinearLayout ladderDays;
    private TextView ladderSub, claimBtn;
    private View multHint;
    private TextView tvMultHintTitle, tvMultHintBody, tvMultHintIcon, tvStatMultIcon;
    private ImageView tvMultHintIconImg, tvStatMultIconImg;
    private TextView contestsSub;
    private LinearLayout contestsRail;
    private HorizontalScrollView contestsScroll;
    private HorizontalScrollView filtersScroll;
    private View[] filterWraps = new View[4];
    private TextView[] filterLabels = new TextView[4];
    private TextView[] filterCounts = new TextView[4];
    private TextView tasksSub;
    private LinearLayout tasksList;

    /**
     * Null until the first successful EarnApi.getState. Every render method reads it, and
     * onClaimClicked and the league season callback skip their work while it is null. A failed
     * reload keeps the previous value.
     */
    private EarnState state;
    /**
     * Created once per fragment instance, so it outlives view recreation. Each new view calls
     * preload on it, and onDestroy releases it.
     */
    private RewardedVideoHelper rewardedAds;

    /** کلید دسته‌ی فیلتر که الان فعال است. */
    private String activeFilter = "all";

    // —— تایمرهای نزولی کنتست‌های دارای کوانت زمانی ——
    // ثانیه‌ی باقی‌مانده در نقشه و برچسب واحد در تگ هر TextView نگه داشته می‌شود.
    private final android.os.Handler contestTickHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    /**
     * Remaining whole seconds for each contest timer TextView. The tick takes one off each entry
     * per second and floors it at zero. An entry that reaches zero stays in the map and keeps
     * showing zero until renderContests clears the map.
     */
    private final java.util.Map<TextView, Long> contestTimers = new java.util.HashMap<>();
    /**
     * Absolute end time in wall-clock milliseconds for each video reward pill. Each tick
     * recomputes the remaining time from the clock, so a late or skipped tick does not make the
     * display drift.
     */
    private final java.util.Map<TextView, Long> videoCooldownEnds = new java.util.HashMap<>();
    /**
     * Loops over a copy of the map and writes each new value back, then rebuilds the text from the
     * formatted seconds and the unit string stored in the view tag. It posts itself again one
     * second later while any timer is registered, and stops once renderContests or view
     * destruction clears the map.
     */
    private final Runnable contestTickRunnable = new Runnable() {
        @Override public void run() {
            if (!isAlive()) return;
            for (java.util.Map.Entry<TextView, Long> e : new java.util.HashMap<>(contestTimers).entrySet()) {
                long left = Math.max(0L, e.getValue() - 1L);
                contestTimers.put(e.getKey(), left);
                Object u = e.getKey().getTag();
                String unit = u instanceof String ? (String) u : "";
                e.getKey().setText(formatCountdown(left) + (unit.isEmpty() ? "" : " " + unit));
            }
            if (!contestTimers.isEmpty()) contestTickHandler.postDelayed(this, 1_000L);
        }
    };
    /**
     * Loops over a copy because expired entries are removed during the loop. When a pill's end
     * time passes, the task that bindVideoCooldown stored under the tk_reward tag key is used to
     * restore the normal reward text. The runnable re-posts itself only while some pill is still
     * counting down.
     */
    private final Runnable videoCooldownTickRunnable = new Runnable() {
        @Override public void run() {
            if (!isAlive()) return;
            long now = System.currentTimeMillis();
            boolean hasActive = false;
            for (java.util.Map.Entry<TextView, Long> e : new java.util.HashMap<>(videoCooldownEnds).entrySet()) {
                TextView btn = e.getKey();
                long left = e.getValue() - now;
                if (left <= 0L) {
                    videoCooldownEnds.remove(btn);
                    Object task = btn.getTag(R.id.tk_reward);
                    if (task instanceof EarnState.Task) bindReward(btn, (EarnState.Task) task);
                    continue;
                }
                hasActive = true;
                btn.setText(formatVideoCooldown(left));
            }
            if (hasActive) contestTickHandler.postDelayed(this, 1_000L);
        }
    };

    // زمان هدف فصل لیگ فیوچرز (پایان یا شروع) برای فوتر کارت لیگ.
    private long leagueSeasonTargetMs = 0L;
    /**
     * Selects the "Season starts" label instead of "Season ends" in leagueSeasonFootReward. It is
     * true only when the league response reported Scheduled with a start date.
     */
    private boolean leagueSeasonCountdownToStart = false;

    /**
     * claiming and watchingAd make onResume, update() and the legacy dialog dismiss handler skip
     * their reloads while a claim request or an ad is in flight. goingToMarket is set after the
     * store is opened, so the next onResume submits the rate-us reward instead of running the
     * normal refresh.
     */
    private boolean claiming = false;
    private boolean watchingAd = false;
    private boolean goingToMarket = false;
    /** بعد از onDestroyView›render مجدد نباشد (Fragment ممکن است فقط ویو را destroy کند). */
    private boolean destroyed = false;
    /** آخرین بار که state با موفقیت از سرور آمد (برای throttle رفرش در onResume). */
    private long stateLoadedAt = 0L;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reset here because the same fragment instance can build a new view after onDestroyView
        // has set the flag.
        destroyed = false;
        // Inflating through a cloned inflater with a ContextThemeWrapper makes the layout resolve
        // its attributes against Theme_Prinenix2025, whatever theme the host activity uses.
        LayoutInflater themed = inflater.cloneInContext(
                new android.view.ContextThemeWrapper(requireContext(), R.style.Theme_Prinenix2025));
        page = themed.inflate(R.layout.activity_earn_v2, container, false);
        Ltr.mirror(page);
        return page;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The helper is created on the first view only, but preload runs for every new view.
        if (rewardedAds == null) rewardedAds = new RewardedVideoHelper();
        rewardedAds.preload(requireActivity(), RewardedVideoHelper.Placement.EARN);
        bindViews();
        wireListeners();
        // applyAuthGate(true) below already starts a load, so the onResume that follows must not
        // load again. onResume clears this flag and only re-gates if the login state changed in
        // between.
        skipNextResumeRefresh = true;
        applyAuthGate(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        AuthGate.addLoginListener(loginRefreshListener);
    }

    @Override
    public void onStop() {
        AuthGate.removeLoginListener(loginRefreshListener);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The checks run in this order: returning from the store takes priority over everything
        // else, then the busy flags, then the first resume after view creation, then a login
        // change, then staleness.
        if (!isAlive()) return;
        if (goingToMarket) {
            goingToMarket = false;
            submitRateUs();
            return;
        }
        // در حین کلیم یا تماشای ویدیو رفرش نکن.
        if (claiming || watchingAd) return;
        boolean logged = AppController.getInstance().getPrefManger().getLogin();
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false;
            // On the first resume after view creation, the page is gated again only if the user
            // logged in or out between onViewCreated and now.
            if (logged != boundAsLoggedIn) applyAuthGate(false);
            return;
        }
        // بازگشت از پس‌زمینه: throttle تا ۳۰s (فقط بعد از ۳۰s یک رفرش واقعی).
        if (logged != boundAsLoggedIn) {
            applyAuthGate(false);
            return;
        }
        // State is stale when none has loaded yet or the last load is more than 30 s old. For
        // example, loaded at 10:00:00 and resumed at 10:00:45 gives 45 000 ms, which is stale.
        boolean stale = state == null || System.currentTimeMillis() - stateLoadedAt > RESUME_REFRESH_THROTTLE_MS;
        // Guests have nothing to load, and fresh state is kept as it is.
        if (!logged || !stale) return;
        applyAuthGate(false); // گیت + بارگیری state
    }

    @Override
    public void update() {
        if (!isAlive()) return;
        if (claiming || watchingAd) return;
        applyAuthGate(false);
    }

    @Override
    public void onDestroyView() {
        AuthGate.removeLoginListener(loginRefreshListener);
        destroyed = true;
        // Pending ticks are cancelled and both maps emptied before page is dropped, because the
        // maps hold TextViews from the old view hierarchy.
        contestTickHandler.removeCallbacks(contestTickRunnable);
        contestTickHandler.removeCallbacks(videoCooldownTickRunnable);
        contestTimers.clear();
        videoCooldownEnds.clear();
        // Clearing page makes isAlive false, so callbacks still in flight for this view return
        // early.
        page = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the timer cleanup from onDestroyView and also releases the ad helper, which
        // belongs to the fragment rather than to one view.
        destroyed = true;
        if (rewardedAds != null) rewardedAds.destroy();
        contestTickHandler.removeCallbacks(contestTickRunnable);
        contestTickHandler.removeCallbacks(videoCooldownTickRunnable);
        contestTimers.clear();
        videoCooldownEnds.clear();
        super.onDestroy();
    }

    /** آیا صفحهٔ زنده است و می‌توان روی context/View لایه UI رَند یا toast زد؟ */
    private boolean isAlive() {
        // All four conditions must hold before a callback may touch views, resources or a toast:
        // the fragment is attached, a view exists, destroy has not run, and a context is
        // available.
        return isAdded() && page != null && !destroyed && getContext() != null;
    }

    /**
     * Lookups for optional cards are null-checked. ladderDays, ladderSub, claimBtn, contestsSub,
     * tasksSub and tasksList are used later without checks, so the layout must provide them.
     */
    private void bindViews() {
        skeleton = page.findViewById(R.id.earn_skeleton);
        contentScroll = page.findViewById(R.id.earn_scroll);
        loginGate = page.findViewById(R.id.earn_login_gate);
        loginBtn = page.findViewById(R.id.earn_login_btn);

        tvBalanceCoin = page.findViewById(R.id.earn_balance_coin);
        ImageView balanceCoinIcon = page.findViewById(R.id.earn_balance_coin_icon);
        if (balanceCoinIcon != null) CoinIcon.bind(balanceCoinIcon, 36);
        tvBalanceGem = page.findViewById(R.id.earn_balance_gem);

        wdCard = page.findViewById(R.id.earn_wd_card);
        tvWdBest = page.findViewById(R.id.earn_wd_best);
        tvWdGap = page.findViewById(R.id.earn_wd_gap);
        wdFill = page.findViewById(R.id.earn_wd_fill);
        wdFillRest = page.findViewById(R.id.earn_wd_fill_rest);
        tvWdFootMine = page.findViewById(R.id.earn_wd_foot_mine);
        tvWdFootTarget = page.findViewById(R.id.earn_wd_foot_target);

        statStreakCard = page.findViewById(R.id.earn_stat_streak_card);
        statMultiplierCard = page.findViewById(R.id.earn_stat_multiplier_card);
        if (statStreakCard != null) {
            tvStatStreak = statStreakCard.findViewById(R.id.es_value);
            statStreakCard.setBackgroundResource(R.drawable.ds_earn_stat_hot);
            // فقط ظرف آیکون آتش پس‌زمینهٔ گرم بگیرد.
            TextView streakIcon = statStreakCard.findViewById(R.id.es_icon);
            // The warm background goes on the icon's parent container, and the icon itself is made
            // transparent, so only the surrounding circle is tinted.
            View streakIconWrap = streakIcon != null ? (View) streakIcon.getParent() : null;
            if (streakIconWrap != null) streakIconWrap.setBackgroundResource(R.drawable.ds_earn_stat_icon_hot);
            if (streakIcon != null) {
                streakIcon.setBackgroundResource(android.R.color.transparent);
                streakIcon.setText("🔥");
            }
            ((TextView) statStreakCard.findViewById(R.id.es_label))
                    .setText(Lang.t("زنجیره‌ی ورود", "Login streak"));
        }
        if (statMultiplierCard != null) {
            // Both stat cards inflate the same include, so the value, icon and label are looked up
            // inside each card by the shared es_* ids.
            tvStatMultiplier = statMultiplierCard.findViewById(R.id.es_value);
            statMultiplierCard.setBackgroundResource(R.drawable.ds_earn_stat_mult);
            tvStatMultIcon = statMultiplierCard.findViewById(R.id.es_icon);
            tvStatMultIconImg = statMultiplierCard.findViewById(R.id.es_icon_img);
            if (tvStatMultIcon != null) {
                tvStatMultIcon.setBackgroundResource(android.R.color.transparent);
                tvStatMultIcon.setText("⚡");
            }
            ((TextView) statMultiplierCard.findViewById(R.id.es_label))
                    .setText(Lang.t("ضریب امروز", "Today's multiplier"));
        }

        ladderDays = page.findViewById(R.id.earn_ladder_days);
        ladderSub = page.findViewById(R.id.earn_ladder_sub);
        claimBtn = page.findViewById(R.id.earn_claim_btn);
        multHint = page.findViewById(R.id.earn_mult_hint);
        tvMultHintTitle = page.findViewById(R.id.earn_mult_hint_title);
        tvMultHintBody = page.findViewById(R.id.earn_mult_hint_body);
        tvMultHintIcon = page.findViewById(R.id.earn_mult_hint_icon);
        tvMultHintIconImg = page.findViewById(R.id.earn_mult_hint_icon_img);

        contestsSub = page.findViewById(R.id.earn_contests_sub);
        contestsRail = page.findViewById(R.id.earn_contests_rail);
        contestsScroll = page.findViewById(R.id.earn_contests_scroll);
        filtersScroll = page.findViewById(R.id.earn_filters_scroll);

        boostCard = page.findViewById(R.id.earn_boost_card);
        ImageView earnBoostIcon = page.findViewById(R.id.earn_boost_icon);
        if (earnBoostIcon != null) GemIcon.bind(earnBoostIcon, 28);

        // This id order must match FILTER_IDS. The click handler in wireListeners and the counts
        // in renderTasks pick entries by the same index.
        int[] wrapIds = {R.id.earn_filter_all_wrap, R.id.earn_filter_todo_wrap,
                R.id.earn_filter_fast_wrap, R.id.earn_filter_big_wrap};
        for (int i = 0; i < wrapIds.length; i++) {
            filterWraps[i] = page.findViewById(wrapIds[i]);
            if (filterWraps[i] != null) {
                filterLabels[i] = filterWraps[i].findViewById(R.id.efc_label);
                filterCounts[i] = filterWraps[i].findViewById(R.id.efc_count);
            }
        }
        tasksSub = page.findViewById(R.id.earn_tasks_sub);
        tasksList = page.findViewById(R.id.earn_tasks_list);
        // Aligns the filter chips to the reading direction once the scroll view has laid out its
        // child.
        snapHsvToRight(filtersScroll);

        applyEarnBoldTitles();
    }

    private void applyEarnBoldTitles() {
        if (page == null) return;
        DsTypeface.bold(page,
                R.id.earn_title,
                R.id.earn_balance_label,
                R.id.earn_balance_coin,
                R.id.earn_boost_title,
                R.id.earn_mult_hint_title,
                R.id.earn_claim_btn,
                R.id.earn_section_contests_title,
                R.id.earn_section_ladder_title,
                R.id.earn_section_tasks_title,
                R.id.earn_login_gate_title,
                R.id.earn_login_btn);
        DsTypeface.bold(tvStatStreak);
        DsTypeface.bold(tvStatMultiplier);
    }

    private void wireListeners() {
        // Target screens are launched by class name through openClass. If the class cannot be
        // started, the exception becomes the given toast instead of a crash.
        page.findViewById(R.id.earn_btn_leaderboard).setOnClickListener(v ->
                openClass("app.prinenix.view.leaderboard.LeaderboardV2Activity",
                        Lang.t("رتبه‌بندی در دسترس نیست", "Leaderboard is unavailable")));
        page.findViewById(R.id.earn_btn_help).setOnClickListener(v -> showEarnHelp());
        if (statStreakCard != null) statStreakCard.setOnClickListener(v -> showStreakSheet());
        if (statMultiplierCard != null) statMultiplierCard.setOnClickListener(v -> showMultiplierHelp());
        if (multHint != null) multHint.setOnClickListener(v -> showMultiplierHelp());
        if (wdCard != null) wdCard.setOnClickListener(v -> openWithdrawalRoutes());
        claimBtn.setOnClickListener(v -> onClaimClicked());
        if (boostCard != null) boostCard.setOnClickListener(v ->
                openClass("app.prinenix.view.gems.GemsV2Activity",
                        Lang.t("جم در دسترس نیست", "Gems are unavailable")));
        // Each chip captures its own filter key. A tap stores the key and re-renders the task list
        // from the current state without a network request.
        for (int i = 0; i < filterWraps.length; i++) {
            if (filterWraps[i] == null) continue;
            final String key = FILTER_IDS[i];
            filterWraps[i].setOnClickListener(v -> {
                activeFilter = key;
                renderTasks();
            });
        }
        if (loginBtn != null) loginBtn.setOnClickListener(v -> {
            if (getActivity() == null) return;
            // After a successful login, the callback re-gates without a skeleton, which also loads
            // the state.
            AuthGate.requireLogin(getActivity(), getString(R.string.auth_login_default_message),
                    () -> applyAuthGate(false));
        });
    }

    /** مسیر برداشت. */
    private void openWithdrawalRoutes() {
        openClass("app.prinenix.view.withdrawal.WithdrawalV2Activity",
                Lang.t("صفحه‌ی مسیر برداشت در دسترس نیست",
                        "The withdrawal path page is unavailable"));
    }

    /**
     * Keys that matchesFilter switches on. Their index order must match the chip arrays and the
     * counts array.
     */
    private static final String[] FILTER_IDS = {"all", "todo", "fast", "big"};

    /** برای مهمان محتوا مخفی می‌شود و گیت ورود نمایش داده می‌شود. */
    private void applyAuthGate(boolean showSkeleton) {
        // boundAsLoggedIn records which login state the page was last drawn for, so onResume can
        // detect a change.
        boolean logged = AppController.getInstance().getPrefManger().getLogin();
        boundAsLoggedIn = logged;
        if (loginGate != null) loginGate.setVisibility(logged ? View.GONE : View.VISIBLE);
        if (contentScroll != null) contentScroll.setVisibility(logged ? View.VISIBLE : View.GONE);
        // Guests see only the gate. The skeleton is hidden in case an earlier load left it on
        // screen, and any previous state stays in memory.
        if (!logged) {
            if (skeleton != null) SkeletonUtil.hide(skeleton);
            return;
        }
        // The skeleton is shown only for the initial load from onViewCreated. Other refreshes
        // update the content in place.
        if (showSkeleton) SkeletonUtil.show(skeleton);
        loadState(showSkeleton);
    }

    /** فوتر کارت لیگ: زمان تا پایان/شروع فصل واقعی. */
    private void loadLeagueSeasonEnd() {
        // Requests the trading game endpoint with the auth headers and reads content.status plus
        // dateEnd or dateStart to drive the league card footer.
        String URL = ServerUrls.URL + "trading-game/";
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAlive()) return;
                        // Both values are reset before parsing, so a status other than Started or
                        // Scheduled, or a missing date, leaves no season footer.
                        leagueSeasonTargetMs = 0L;
                        leagueSeasonCountdownToStart = false;
                        JSONObject content = response.optJSONObject("content");
                        if (content != null) {
                            String status = content.optString("status", "");
                            if ("Started".equals(status) && content.has("dateEnd")) {
                                leagueSeasonTargetMs = FuturesFormat.parseServerDate(
                                        content.optString("dateEnd", ""));
                                leagueSeasonCountdownToStart = false;
                            } else if ("Scheduled".equals(status) && content.has("dateStart")) {
                                leagueSeasonTargetMs = FuturesFormat.parseServerDate(
                                        content.optString("dateStart", ""));
                                leagueSeasonCountdownToStart = true;
                            }
                        }
                        // The rail is re-rendered for the season footer on league cards, and the
                        // tasks with it so the video cooldown pills are registered again.
                        if (state != null) {
                            renderContests();
                            renderTasks();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the footer values are cleared but nothing is redrawn, so
                        // cards already on screen keep their old footer until the next render.
                        leagueSeasonTargetMs = 0L;
                        leagueSeasonCountdownToStart = false;
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHeaders.auth();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    @Nullable
    private String leagueSeasonFootReward() {
        // Returns null when there is no target or it has passed. Under 24 hours it shows hours
        // rounded up, minimum 1; otherwise days rounded up. For example, 5 h 10 min gives
        // ceil(5.17) = 6 h, and 50 h gives ceil(50/24 = 2.08) = 3 d.
        if (leagueSeasonTargetMs <= 0L) return null;
        long left = leagueSeasonTargetMs - System.currentTimeMillis();
        if (left <= 0L) return null;
        String label = leagueSeasonCountdownToStart
                ? Lang.t("شروع فصل", "Season starts")
                : Lang.t("پایان فصل", "Season ends");
        double hours = left / 3_600_000d;
        if (hours < 24d) {
            int h = (int) Math.max(1d, Math.ceil(hours));
            return "🎁 " + label + ": " + PersianNum.fa(h) + Lang.t(" ساعت", " h");
        }
        int days = (int) Math.max(1d, Math.ceil(hours / 24d));
        return "🎁 " + label + ": " + PersianNum.fa(days) + Lang.t(" روز", " d");
    }

    private void loadState(boolean showSkeleton) {
        // Sent alongside the state request and completes on its own schedule.
        loadLeagueSeasonEnd();   // موازی با state؛ فوتر کارت لیگ را پر می‌کند
        EarnApi.getState(new EarnApi.Callback<EarnState>() {
            @Override public void onSuccess(EarnState data) {
                if (!isAlive()) return;
                state = data;
                // The timestamp is set only on success, so after a failed load the next onResume
                // counts the state as stale and retries.
                stateLoadedAt = System.currentTimeMillis();
                if (showSkeleton) SkeletonUtil.hide(skeleton);
                render();
            }
            // A failure keeps whatever state is already shown and only reports the server message.
            @Override public void onError(String message) {
                if (!isAlive()) return;
                if (showSkeleton) SkeletonUtil.hide(skeleton);
                toast(message);
            }
        });
    }

    // —— کلیم روزانه ——

    private void onClaimClicked() {
        // Taps are ignored before the first state loads, once today is claimed, or while a claim
        // is pending. The button is also disabled until the request returns.
        if (state == null || state.hasClaimedToday || claiming) return;
        claiming = true;
        claimBtn.setEnabled(false);
        EarnApi.claimDaily(new EarnApi.ErrorAwareCallback<EarnClaimResult>() {
            @Override public void onSuccess(EarnClaimResult result) {
                // The flag is cleared before the liveness check, so a fragment whose view was
                // recreated can still claim later.
                claiming = false;
                if (!isAlive()) return;
                claimBtn.setEnabled(true);
                showClaimResult(result);
                // Reloads so the balance, the ladder and the claimed button reflect the server
                // after a successful claim.
                loadState(false);   // موجودی/پله/وضعیت کلیم تازه شوند
            }
            @Override public void onError(String message) {
                claiming = false;
                if (!isAlive()) return;
                claimBtn.setEnabled(true);
                toast(message);
            }
            @Override public void onEarnError(EarnApi.EarnError error) {
                claiming = false;
                if (!isAlive()) return;
                claimBtn.setEnabled(true);
                toast(error.message);
                // ALREADY_CLAIMED means the local state is out of date. Reloading turns the button
                // into its claimed form.
                if ("ALREADY_CLAIMED".equals(error.code)) loadState(false);
            }
        });
    }

    /** دیالوگ تبریک: آیکون، جایزه، محاسبهٔ شفاف ضریب، آیندهٔ زنجیره. */
    private void showClaimResult(EarnClaimResult r) {
        // Inflated without a parent because the dialog hosts it. The window below is given a
        // transparent background and full width so the layout's own background and margins show.
        View dv = LayoutInflater.from(requireContext())
                .inflate(R.layout.dialog_earn_claim_result, null);
        Ltr.mirror(dv);
        Dialog dlg = new Dialog(requireContext(), R.style.Theme_Prinenix_EarnDialog);
        dlg.setContentView(dv);
        dlg.setCanceledOnTouchOutside(true);
        if (dlg.getWindow() != null) {
            dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        CoinIcon.bind((ImageView) dv.findViewById(R.id.ecr_icon), 40);
        TextView kicker = dv.findViewById(R.id.ecr_kicker);
        // A streak day of zero or less falls back to the generic "Daily reward" kicker.
        if (r.streakDay > 0) {
            kicker.setText(Lang.t("روز ", "Day ") + PersianNum.fa(r.streakDay)
                    + Lang.t(" حضور پیاپی", " in a row"));
        } else {
            kicker.setText(Lang.t("جایزه‌ی روزانه", "Daily reward"));
        }
        CoinIcon.amount((TextView) dv.findViewById(R.id.ecr_amount),
                "+" + PersianNum.faGrouped(r.coins), 26);

        CoinIcon.amount((TextView) dv.findViewById(R.id.ecr_base_value), PersianNum.faGrouped(r.base), 14);
        // Locale.US keeps the decimal separator as a dot before PersianNum.fa gets the string. For
        // example, 1.5 becomes "×1.5".
        String multStr = "×" + PersianNum.fa(String.format(Locale.US, "%.1f", r.multiplier));
        ((TextView) dv.findViewById(R.id.ecr_mult_value)).setText(multStr);
        View rowMile = dv.findViewById(R.id.ecr_row_mile);
        // The milestone row appears only when the claim carried a milestone multiplier above 1.
        if (r.milestoneMultiplier > 1) {
            rowMile.setVisibility(View.VISIBLE);
            ((TextView) dv.findViewById(R.id.ecr_mile_label))
                    .setText(Lang.t("پاداش نقطه‌ی عطف روز ",
                            "Milestone bonus for day ") + PersianNum.fa(r.streakDay));
            ((TextView) dv.findViewById(R.id.ecr_mile_value))
                    .setText("×" + PersianNum.fa(r.milestoneMultiplier));
        } else {
            rowMile.setVisibility(View.GONE);
        }
        CoinIcon.amount((TextView) dv.findViewById(R.id.ecr_total_value),
                PersianNum.faGrouped(r.coins), 15);

        View gemRow = dv.findViewById(R.id.ecr_gem_row);
        // The gem row appears only when the claim granted bonus gems.
        if (r.bonusGems > 0) {
            gemRow.setVisibility(View.VISIBLE);
            GemIcon.amount((TextView) dv.findViewById(R.id.ecr_gem_value),
                    "+" + PersianNum.fa(r.bonusGems), 16);
        } else {
            gemRow.setVisibility(View.GONE);
        }
        ((TextView) dv.findViewById(R.id.ecr_explain)).setText(claimExplain(r));

        // With a known next-day reward the footer names tomorrow's amount; otherwise it only asks
        // the user to come back.
        if (r.nextDayReward > 0) {
            ((TextView) dv.findViewById(R.id.ecr_next)).setText(
                    Lang.t("فردا ", "Tomorrow ")
                            + PersianNum.faGrouped(r.nextDayReward)
                            + Lang.t(" کوین در انتظارت است", " coins are waiting for you"));
        } else {
            ((TextView) dv.findViewById(R.id.ecr_next)).setText(
                    Lang.t("فردا هم سر بزن تا زنجیره‌ات نشکند",
                            "Come back tomorrow so your streak holds"));
        }

        dv.findViewById(R.id.ecr_close).setOnClickListener(v -> dlg.dismiss());
        dlg.show();
    }

    /**
     * Builds the explanation from the multiplier sentence, the scope sentence, and the hint toward
     * the next multiplier tier for the claimed streak day.
     */
    private String claimExplain(EarnClaimResult r) {
        String multStr = "×" + PersianNum.fa(String.format(Locale.US, "%.1f", r.multiplier));
        StringBuilder sb = new StringBuilder();
        sb.append(Lang.t("ضریب حضور امروز ", "Today's attendance multiplier is "))
                .append(multStr)
                .append(Lang.t(" است. ", ". "))
                .append(multiplierScopeSentence());
        String next = nextMultiplierHint(r.streakDay);
        if (!next.isEmpty()) sb.append(" ").append(next);
        return sb.toString();
    }

    // —— رَندِر ——

    private void render() {
        // Sections are drawn in page order. renderTasks runs after renderContests because
        // renderContests clears the video-cooldown registrations that renderTasks then restores.
        if (!isAlive() || state == null) return;
        renderHero();
        renderStats();
        renderContests();
        renderLadder();
        renderBoost();
        renderTasks();
    }

    /**
     * Balances are always drawn. The withdrawal card is drawn only when the server sent a nearest
     * route; without one, its views keep their previous text.
     */
    private void renderHero() {
        // موجودی‌ها
        tvBalanceCoin.setText(PersianNum.faGrouped(state.balanceCoin));
        DsTypeface.numericBold(tvBalanceCoin);
        GemIcon.amount(tvBalanceGem, PersianNum.faGrouped(state.balanceGem), 15);

        // کارت نزدیک‌ترین مسیر برداشت
        EarnState.WithdrawalRoute first = state.nearestRoute;
        if (first == null) return;

        if (first.myRank != null) {
            tvWdBest.setText(EarnCopy.titleWithRank(
                    EarnCopy.routeTitle(first.title),
                    PersianNum.fa(first.myRank.intValue())));
        } else {
            tvWdBest.setText(EarnCopy.routeTitle(first.title));
        }

        // باقی‌مانده — headline سرور اولویت دارد.
        if (first.headline != null && first.headline.length() > 0) {
            tvWdGap.setText(EarnCopy.phrase(first.headline));
        } else if (first.unlocked) {
            int inZone = first.targetRank != null ? first.targetRank : 3;
            tvWdGap.setText(EarnCopy.inQuotaZone(inZone));
        } else if (first.gap != null && first.unit != null) {
            int target = first.targetRank != null ? first.targetRank : 3;
            tvWdGap.setText(buildGapSpannable(first.gap, EarnCopy.unit(first.unit), target));
        } else if (first.note != null) {
            tvWdGap.setText(EarnCopy.phrase(first.note));
        } else {
            tvWdGap.setText("—");
        }

        // نوار پیشرفت بر پایهٔ relGap (حداقل ۴٪).
        int fill = first.unlocked
                ? 100
                : (first.relGap != null
                   ? (int) Math.round(Math.max(4, Math.min(100, (1.0 - first.relGap) * 100)))
                   : 4);
        // The two weights add up to 100, so the filled and empty parts split the track. setWeight
        // raises a zero weight to 0.001, so 100 − 100 still gives valid params.
        setWeight(wdFill, fill);
        setWeight(wdFillRest, 100 - fill);

        // فوتر: من / هدف
        if (first.myRank != null && first.unit != null) {
            tvWdFootMine.setText(Lang.t("رتبه ", "Rank ") + PersianNum.fa(first.myRank.intValue())
                    + " · " + PersianNum.faGrouped(first.myValue) + " " + EarnCopy.unit(first.unit));
        } else {
            tvWdFootMine.setText("—");
        }
        if (first.targetRank != null && first.targetValue != null && first.unit != null) {
            tvWdFootTarget.setText(Lang.t("رتبه ", "Rank ") + PersianNum.fa(first.targetRank.intValue())
                    + " · " + PersianNum.faGrouped(first.targetValue.doubleValue()) + " " + EarnCopy.unit(first.unit));
        } else {
            tvWdFootTarget.setText("—");
        }
    }

    /**
     * The multiplier icon prefers the server's streakMultiplierIcon, then the "thunder" entry from
     * earnIcons, then the ⚡ emoji that EarnIcons.bind receives as its fallback.
     */
    private void renderStats() {
        if (tvStatStreak != null)
            tvStatStreak.setText(PersianNum.fa(state.streakLoginDays) + Lang.t(" روز", " d"));
        if (tvStatMultiplier != null)
            tvStatMultiplier.setText("×" + PersianNum.fa(String.format(Locale.US, "%.1f", state.streakMultiplier)));
        String multIcon = state.streakMultiplierIcon != null && !state.streakMultiplierIcon.isEmpty()
                ? state.streakMultiplierIcon : earnIconUrl("thunder");
        EarnIcons.bind(this, tvStatMultIconImg, tvStatMultIcon, multIcon, "⚡");
    }

    /** مقدار باقی‌مانده را در جملهٔ فاصله رنگی و پررنگ می‌کند. */
    private CharSequence buildGapSpannable(double gap, String unit, int targetRank) {
        String value = PersianNum.faGrouped(gap) + " " + unit;
        String base = EarnCopy.gapSentence(value, targetRank);
        SpannableString ss = new SpannableString(base);
        int i = base.indexOf(value);
        if (i >= 0) {
            ss.setSpan(new ForegroundColorSpan(color(R.color.ds_up)),
                    i, i + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.BOLD),
                    i, i + value.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void renderLadder() {
        // Rebuilt from scratch on every render. In Persian the loop walks the ladder backwards, so
        // the last day is added first, while adapterIndex keeps each day's real position for
        // sizing. For example, with 7 days, i = 0 binds index 6.
        ladderDays.removeAllViews();
        int count = state.dailyLadder.size();
        for (int i = 0; i < count; i++) {
            int adapterIndex = Lang.isFa() ? count - 1 - i : i;
            EarnState.LadderDay d = state.dailyLadder.get(adapterIndex);
            View cell = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_earn_ladder_day, ladderDays, false);
            Ltr.mirror(cell);
            bindLadderDay(cell, d, adapterIndex, count);
            ladderDays.addView(cell);
        }
        ladderSub.setText(Lang.t("روز ", "Day ") + PersianNum.fa(state.streakLoginDays)
                + Lang.t(" از زنجیره", " of the streak"));
        renderMultiplierHint();

        // وضعیت دکمهٔ کلیم روزانه.
        if (state.hasClaimedToday) {
            claimBtn.setBackgroundResource(R.drawable.ds_earn_claim_btn_taken);
            claimBtn.setText(Lang.t("✓ جایزه‌ی امروز دریافت شد", "✓ Today's reward claimed"));
            claimBtn.setTextColor(color(R.color.ds_text_tertiary));
            claimBtn.setClickable(false);
        } else {
            // مبلغ دکمه از پلهٔ امروز.
            int todayCoins = 0;
            for (EarnState.LadderDay d : state.dailyLadder)
                if (d.isToday) todayCoins = d.coins;
            claimBtn.setBackgroundResource(R.drawable.ds_earn_claim_btn);
            claimBtn.setText(Lang.t("🎁 جایزه‌ی امروز — ", "🎁 Today's reward — ")
                    + PersianNum.faGrouped(todayCoins) + Lang.t(" کوین", " coins"));
            claimBtn.setTextColor(color(R.color.ds_on_brand));
            claimBtn.setClickable(true);
        }
    }

    /**
     * Cells grow along the ladder. progress runs from 0 to 1, the icon is 28–38 dp plus 6 for
     * milestones, and the value text is 11–13.5 sp plus 1.5 for today or a milestone. For example,
     * index 3 of 7 gives progress 0.5, a 33 dp icon (39 dp as a milestone) and 12.25 sp text.
     */
    private void bindLadderDay(View cell, EarnState.LadderDay day, int adapterIndex, int dayCount) {
        View iconWrap = cell.findViewById(R.id.ld_icon_wrap);
        TextView iconView = cell.findViewById(R.id.ld_icon);
        ImageView iconImg = cell.findViewById(R.id.ld_icon_img);
        TextView valueView = cell.findViewById(R.id.ld_value);
        TextView labelView = cell.findViewById(R.id.ld_label);
        TextView multView = cell.findViewById(R.id.ld_mult);

        boolean done = "DONE".equals(day.state);
        boolean today = day.isToday;
        boolean milestone = day.isMilestone;

        // A ladder of zero or one day counts as full progress, which also avoids dividing by zero.
        float progress = dayCount <= 1 ? 1f : adapterIndex / (float) (dayCount - 1);
        int sizeDp = 28 + Math.round(progress * 10f) + (milestone ? 6 : 0);
        float valueSp = 11f + (progress * 2.5f) + (today || milestone ? 1.5f : 0f);
        if (iconWrap != null) {
            ViewGroup.LayoutParams lp = iconWrap.getLayoutParams();
            lp.width = dp(sizeDp);
            lp.height = dp(sizeDp);
            iconWrap.setLayoutParams(lp);
        }
        if (iconView != null) iconView.setBackgroundResource(android.R.color.transparent);
        valueView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, valueSp);
        EarnIcons.bind(this, iconImg, iconView, ladderIconUrl(day), ladderDayIcon(day));
        labelView.setText(today ? Lang.t("امروز", "Today")
                : Lang.t("روز ", "Day ") + PersianNum.fa(day.day));
        if (multView != null) {
            // The multiplier badge appears only on milestone days that are not done yet.
            if (milestone && !done) {
                multView.setVisibility(View.VISIBLE);
                multView.setText(PersianNum.fa(milestoneMultLabel(day)));
            } else {
                multView.setVisibility(View.GONE);
            }
        }

        int cardBg, valueColor, labelColor, iconBg;
        // The style is chosen in this order: done beats today and milestone, and
        // today-and-milestone gets its own gold style ahead of the single cases.
        if (done) {
            cardBg = R.drawable.ds_earn_day_done;
            valueView.setText("✓");
            valueColor = R.color.ds_text_secondary;
            labelColor = R.color.ds_text_tertiary;
            iconBg = R.drawable.ds_earn_day_icon_bg_done;
        } else if (today && milestone) {
            cardBg = R.drawable.ds_earn_day_today_milestone;
            valueView.setText("+" + PersianNum.faGrouped(day.coins));
            valueColor = R.color.ds_gold;
            labelColor = R.color.ds_gold;
            iconBg = R.drawable.ds_earn_day_icon_bg_milestone;
        } else if (today) {
            cardBg = R.drawable.ds_earn_day_today;
            valueView.setText("+" + PersianNum.faGrouped(day.coins));
            valueColor = R.color.ds_brand;
            labelColor = R.color.ds_brand;
            iconBg = R.drawable.ds_earn_day_icon_bg_today;
        } else if (milestone) {
            cardBg = R.drawable.ds_earn_day_milestone;
            valueView.setText("+" + PersianNum.faGrouped(day.coins));
            valueColor = R.color.ds_gold;
            labelColor = R.color.ds_gold;
            iconBg = R.drawable.ds_earn_day_icon_bg_milestone;
        } else {
            cardBg = R.drawable.ds_earn_day_default;
            valueView.setText("+" + PersianNum.faGrouped(day.coins));
            valueColor = R.color.ds_text_secondary;
            labelColor = R.color.ds_text_tertiary;
            iconBg = R.drawable.ds_earn_day_icon_bg;
        }
        cell.setBackgroundResource(cardBg);
        valueView.setTextColor(color(valueColor));
        labelView.setTextColor(color(labelColor));
        if (iconWrap != null) iconWrap.setBackgroundResource(iconBg);
    }

    /**
     * The crown badge or the day number picks the label, and the 30-day test comes first. For
     * example, day 60 gives 5×, day 28 gives 3×, day 420 (a multiple of both) gives 5×, and any
     * other milestone such as day 10 gives 2×. A null day also gives 2×.
     */
    private static String milestoneMultLabel(EarnState.LadderDay d) {
        if (d == null) return Lang.t("۲×", "2×");
        if ("crown30".equals(d.badge) || (d.day > 0 && d.day % 30 == 0))
            return Lang.t("۵×", "5×");
        if ("crown14".equals(d.badge) || (d.day > 0 && d.day % 14 == 0))
            return Lang.t("۳×", "3×");
        return Lang.t("۲×", "2×");
    }

    /**
     * Emoji fallbacks that follow the same state order as ladderIconUrl: a done day shows a check,
     * today or a milestone shows ⚡, any other day shows 🚀.
     */
    private String ladderDayIcon(EarnState.LadderDay day) {
        if (day == null) return "🎁";
        if ("DONE".equals(day.state)) return "✓";
        if (day.isToday || day.isMilestone) return "⚡";
        return "🚀";
    }

    /** آدرس آیکون Earn از نقشهٔ earnIcons سرور؛ اگر نباشد null. */
    @Nullable
    private String earnIconUrl(String key) {
        // Returns null when the state, the icon map or the key is missing, or when the mapped URL
        // is empty. Callers then fall back to an emoji.
        if (state == null || state.earnIcons == null || key == null) return null;
        String url = state.earnIcons.get(key);
        return (url == null || url.isEmpty()) ? null : url;
    }

    @Nullable
    private String ladderIconUrl(EarnState.LadderDay day) {
        // A per-day icon from the server wins. Otherwise the earnIcons key follows the day's
        // state, the same order ladderDayIcon uses for emoji.
        if (day != null && day.icon != null && !day.icon.isEmpty()) return day.icon;
        if (day == null) return earnIconUrl("launch");
        if ("DONE".equals(day.state)) return earnIconUrl("check");
        if (day.isToday || day.isMilestone) return earnIconUrl("thunder");
        return earnIconUrl("launch");
    }

    @Nullable
    private String contestIconUrl(EarnState.Contest c) {
        // A server icon on the contest wins. Otherwise pulse contests use "sound", league contests
        // use "badge", and all others use "crystal-ball".
        if (c != null && c.icon != null && !c.icon.isEmpty()) return c.icon;
        if (isPulseContest(c)) return earnIconUrl("sound");
        if (isLeagueContest(c)) return earnIconUrl("badge");
        return earnIconUrl("crystal-ball");
    }

    private void renderMultiplierHint() {
        // Skipped when the layout has no hint title or body. The title repeats today's multiplier,
        // and the body adds the scope sentence and the next-tier hint.
        if (tvMultHintTitle == null || tvMultHintBody == null) return;
        String mult = "×" + PersianNum.fa(String.format(Locale.US, "%.1f", state.streakMultiplier));
        tvMultHintTitle.setText(Lang.t("ضریب امروز ", "Today's multiplier ") + mult);
        tvMultHintBody.setText(multiplierHintBody());
        String multIcon = state.streakMultiplierIcon != null && !state.streakMultiplierIcon.isEmpty()
                ? state.streakMultiplierIcon : earnIconUrl("thunder");
        EarnIcons.bind(this, tvMultHintIconImg, tvMultHintIcon, multIcon, "⚡");
    }

    private String multiplierScopeSentence() {
        return Lang.t(
                "تا پایان امروز روی پیش‌بینی روزانه، ویدیو، لایک خبر و لایک تحلیل/پاسخ هم ضرب می‌شود.",
                "Until the end of today it also multiplies the daily prediction, videos, news likes and analysis or answer likes.");
    }

    private String multiplierHintBody() {
        String mult = "×" + PersianNum.fa(String.format(Locale.US, "%.1f", state.streakMultiplier));
        String next = nextMultiplierHint();
        return Lang.t("جایزهٔ ورود، پیش‌بینی روزانه، ویدیو، لایک خبر و لایک تحلیل/پاسخ ", "The login reward, daily prediction, videos, news likes and analysis or answer likes are multiplied by ")
                + mult + Lang.t(" می‌شوند.", ".") + (next.isEmpty() ? "" : " " + next);
    }

    /**
     * Thresholds are checked from the top down. For example, 2.0 gives 👑, 1.69 gives 🔥, 1.2 gives
     * ✨, and 1.0 gives ⚡.
     */
    private String streakMultiplierIcon(double mult) {
        if (mult >= 2.0) return "👑";
        if (mult >= 1.7) return "🏅";
        if (mult >= 1.5) return "🔥";
        if (mult >= 1.2) return "✨";
        return "⚡";
    }

    private String nextMultiplierHint() {
        // Without a state, the hint is worked out as for a zero-day streak.
        int days = state != null ? state.streakLoginDays : 0;
        return nextMultiplierHint(days);
    }

    /**
     * Tier boundaries at 3, 7, 14 and 30 days match multiplierTableRows and the active-row choice
     * in showThemedSheet. For example, 5 days gives "2 more days" to ×1.5, and −1 counts as 0 and
     * gives 3. The English prefix is empty, so the English sentence starts with the number.
     */
    private static String nextMultiplierHint(int days) {
        if (days < 3)
            return Lang.t("با ", "") + PersianNum.fa(3 - Math.max(days, 0))
                    + Lang.t(" روز حضور دیگر به ×۱.۲ می‌رسی.", " more days in a row gets you to ×1.2.");
        if (days < 7)
            return Lang.t("با ", "") + PersianNum.fa(7 - days)
                    + Lang.t(" روز دیگر ضریب به ×۱.۵ می‌رسد.", " more days takes the multiplier to ×1.5.");
        if (days < 14)
            return Lang.t("با ", "") + PersianNum.fa(14 - days)
                    + Lang.t(" روز دیگر ضریب به ×۱.۷ می‌رسد.", " more days takes the multiplier to ×1.7.");
        if (days < 30)
            return Lang.t("با ", "") + PersianNum.fa(30 - days)
                    + Lang.t(" روز دیگر ضریب به ×۲.۰ می‌رسد.", " more days takes the multiplier to ×2.0.");
        return Lang.t("به سقف ضریب ×۲.۰ رسیدی.", "You have reached the ×2.0 multiplier cap.");
    }

    private void showStreakSheet() {
        // Zero or a negative streak switches the highlight to the "start one today" text.
        int days = state != null ? state.streakLoginDays : 0;
        String highlight = days <= 0
                ? Lang.t("هنوز زنجیره‌ای نداری — امروز شروع کن", "No streak yet — start one today")
                : Lang.t("الان ", "You're on ") + PersianNum.fa(days)
                    + Lang.t(" روز پیاپی سر زدی", " days in a row");
        String body = Lang.t(
                "هر روز که وارد اپ شوی و جایزه‌ی روزانه را بگیری، یک روز به زنجیره‌ات اضافه می‌شود.\n\n",
                "Every day you open the app and claim the daily reward adds a day to your streak.\n\n")
                + Lang.t("هرچه زنجیره بلندتر باشد، ضریب کوین‌های همان روز بیشتر می‌شود — جایزهٔ ورود، پیش‌بینی روزانه، ویدیو، لایک خبر و لایک تحلیل/پاسخ.\n\n",
                "The longer the streak, the higher that day's coin multiplier — on the login reward, daily prediction, videos, news likes and analysis or answer likes.\n\n")
                + Lang.t("اگر یک روز نیایی، زنجیره از صفر شروع می‌شود مگر سپر زنجیره فعال باشد.\n\n",
                "Miss a day and the streak restarts from zero, unless a streak shield is active.\n\n")
                + nextMultiplierHint();
        showThemedSheet("streak", "🔥", Lang.t("زنجیره‌ی ورود", "Login streak"), highlight, body, null, null, null);
    }

    private void showMultiplierHelp() {
        // Without a state the sheet shows ×1.0, and streakMultiplierIcon(1.0) gives ⚡.
        double mult = state != null ? state.streakMultiplier : 1.0;
        String multLabel = "×" + PersianNum.fa(String.format(Locale.US, "%.1f", mult));
        String highlight = Lang.t("ضریب امروز ", "Today's multiplier ") + multLabel;
        String body = multiplierScopeSentence() + "\n\n" + nextMultiplierHint()
                + Lang.t("\n\nاگر زنجیره بشکند، ضریب به ×۱.۰ برمی‌گردد.", "\n\nIf the streak breaks, the multiplier returns to ×1.0.");
        showThemedSheet("mult", streakMultiplierIcon(mult),
                Lang.t("ضریب حضور امروز", "Today's attendance multiplier"),
                highlight, body, multiplierTableRows(), null, null);
    }

    /**
     * Row order is the index that showThemedSheet highlights: row 0 for streaks under 3, and row 4
     * from 30 days on.
     */
    private String[][] multiplierTableRows() {
        return new String[][]{
                {Lang.t("روز ۱–۲", "Days 1–2"), Lang.t("×۱.۰", "×1.0")},
                {Lang.t("روز ۳–۶", "Days 3–6"), Lang.t("×۱.۲", "×1.2")},
                {Lang.t("روز ۷–۱۳", "Days 7–13"), Lang.t("×۱.۵", "×1.5")},
                {Lang.t("روز ۱۴–۲۹", "Days 14–29"), Lang.t("×۱.۷", "×1.7")},
                {Lang.t("روز ۳۰+", "Day 30+"), Lang.t("×۲.۰", "×2.0")},
        };
    }

    // —— کنتست‌ها (ریل افقی) ——

    private void renderContests() {
        // The section is made visible and both tick callbacks and both maps are cleared, including
        // the video cooldowns, so any caller that redraws the rail on its own must also call
        // renderTasks.
        if (contestsRail == null) return;
        View sec = page != null ? page.findViewById(R.id.earn_contests_section) : null;
        if (sec != null) sec.setVisibility(View.VISIBLE);
        contestTickHandler.removeCallbacks(contestTickRunnable);
        contestTickHandler.removeCallbacks(videoCooldownTickRunnable);
        contestTimers.clear();
        videoCooldownEnds.clear();
        contestsRail.removeAllViews();
        // Without contests the rail stays empty and the subtitle shows a dash.
        if (state == null || state.contests == null) {
            if (contestsSub != null) contestsSub.setText("—");
            return;
        }
        // Each card is 62% of the screen width. For example, a 1080 px screen gives 669 px cards.
        final int cardW = (int) (getResources().getDisplayMetrics().widthPixels * 0.62f);
        java.util.ArrayList<View> cards = new java.util.ArrayList<>();
        int shown = 0;
        // Contests are walked from last to first, and hourly ones are skipped. The first card
        // built, the server's last non-hourly contest, gets no leading margin.
        for (int i = state.contests.size() - 1; i >= 0; i--) {
            EarnState.Contest it = state.contests.get(i);
            if (isHourlyContest(it)) continue;   // پیش‌بینی ساعتی در این ریل نشان داده نمی‌شود
            shown++;
            View card = LayoutInflater.from(requireContext())
                    .inflate(R.layout.item_earn_contest, contestsRail, false);
            Ltr.mirror(card);
            bindContestCard(card, it, cardW, shown == 1);
            cards.add(card);
        }
        // Heights are equalized before the cards are attached, by measuring each card off-screen
        // at its exact width.
        applyContestCardEqualHeights(cards, cardW);
        for (View card : cards) contestsRail.addView(card);
        // تعداد مسابقات نمایش‌داده‌شده
        contestsSub.setText(PersianNum.fa(shown) + Lang.t(" مسابقه فعال", " active contests"));
        // The countdown tick starts only if some card registered a timer in bindContestCard.
        if (!contestTimers.isEmpty()) contestTickHandler.postDelayed(contestTickRunnable, 1000L);
        snapHsvToRight(contestsScroll);
    }

    private void bindContestCard(View card, EarnState.Contest it, int cardW, boolean firstCard) {
        // Reuses the LinearLayout params from inflation when possible, then forces the computed
        // width and an 8 dp leading gap on every card after the first.
        LinearLayout.LayoutParams lp = card.getLayoutParams() instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) card.getLayoutParams()
                : new LinearLayout.LayoutParams(cardW, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = cardW;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.setMargins(firstCard ? 0 : dp(8), 0, 0, 0);
        card.setLayoutParams(lp);
        card.setBackgroundResource(R.drawable.ds_earn_contest_default);

        TextView icon = card.findViewById(R.id.fc_icon);
        EarnIcons.bind(this, (ImageView) card.findViewById(R.id.fc_icon_img), icon,
                contestIconUrl(it), contestThemeIcon(it.theme));

        TextView tag = card.findViewById(R.id.fc_tag);
        if (it.tagLabel != null && !it.tagLabel.isEmpty()) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(PersianNum.fa(EarnCopy.phrase(it.tagLabel)));
            tag.setBackgroundResource(R.drawable.ds_earn_tag_count);
            tag.setTextColor(color(R.color.ds_text_secondary));
        } else {
            tag.setVisibility(View.GONE);
        }
        ((TextView) card.findViewById(R.id.fc_name)).setText(PersianNum.fa(EarnCopy.phrase(it.name)));
        TextView desc = card.findViewById(R.id.fc_desc);
        // Clearing the ellipsis setting lets the description wrap to its full length.
        desc.setEllipsize(null);   // همهٔ متن — کوتاه نشود
        desc.setText(PersianNum.fa(contestDescription(it)));
        TextView slotView = card.findViewById(R.id.fc_slot_line);
        slotView.setMaxLines(3);
        slotView.setEllipsize(null);
        String slotLine = contestSlotLine(it);
        if (slotLine != null && !slotLine.isEmpty()) {
            slotView.setVisibility(View.VISIBLE);
            slotView.setText(PersianNum.fa(slotLine));
        } else {
            slotView.setVisibility(View.GONE);
        }

        TextView timerView = card.findViewById(R.id.fc_timer);
        TextView rewardView = card.findViewById(R.id.fc_reward);

        // فوتر: برای لیگ، زمان تا پایان/شروع فصل
        String footLeague = isLeagueContest(it) ? leagueSeasonFootReward() : null;
        if (footLeague != null && !footLeague.isEmpty()) {
            timerView.setVisibility(View.GONE);
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText(PersianNum.fa(
                    localizeFootReward(footLeague).replace("🪙", "").replace("💎", "").trim()));
            rewardView.setTextColor(color(R.color.ds_text_primary));
        } else if (it.footReward != null && !it.footReward.isEmpty()) {
            timerView.setVisibility(View.GONE);
            rewardView.setVisibility(View.VISIBLE);
            rewardView.setText(PersianNum.fa(localizeFootReward(it.footReward)
                    .replace("🪙", "").replace("💎", "").trim()));
            rewardView.setTextColor(color(R.color.ds_text_primary));
        } else if ("COUNTDOWN".equals(it.timerType)) {
            rewardView.setVisibility(View.GONE);
            timerView.setVisibility(View.VISIBLE);
            timerView.setTextColor(color(R.color.ds_text_secondary));
            // The unit is kept in the view tag so contestTickRunnable can rebuild "time unit" each
            // second. The starting seconds are registered for ticking.
            String unit = EarnCopy.phrase(it.timerLabel != null ? it.timerLabel : "");
            timerView.setTag(unit);
            timerView.setText(formatCountdown(it.timerSecondsLeft)
                    + (unit.isEmpty() ? "" : " " + unit));
            contestTimers.put(timerView, it.timerSecondsLeft);
        } else {
            timerView.setVisibility(View.GONE);
            rewardView.setVisibility(View.GONE);
        }

        ((TextView) card.findViewById(R.id.fc_cta)).setText(EarnCopy.phrase(it.cta));
        DsTypeface.bold(card,
                R.id.fc_name,
                R.id.fc_cta,
                R.id.fc_tag,
                R.id.fc_slot_line,
                R.id.fc_timer,
                R.id.fc_reward);
        card.setOnClickListener(v -> onContestClicked(it));
    }

    /** کارت‌های یک ردیف کنتست را هم‌ارتفاع می‌کند. */
    private void applyContestCardEqualHeights(java.util.ArrayList<View> cards, int cardW) {
        // Spacers are collapsed first so each card measures at its content height. The tallest
        // plus 4 dp is then applied to every card, and the spacers are restored with weight 1 to
        // take up the extra height. For example, heights 300 and 340 px at density 2.75 give 351
        // px.
        if (cards == null || cards.isEmpty()) return;
        for (View c : cards) hideContestCardSpacer(c);
        int maxH = 0;
        for (View c : cards) {
            c.measure(
                    View.MeasureSpec.makeMeasureSpec(cardW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            maxH = Math.max(maxH, c.getMeasuredHeight());
        }
        if (maxH <= 0) return;
        // فاصلهٔ یکدست بین فوتر (پاداش/تایمر) و دکمهٔ ورود در همهٔ کارت‌ها
        maxH += dp(4);
        for (View c : cards) {
            ViewGroup.LayoutParams lp = c.getLayoutParams();
            if (lp != null) {
                lp.height = maxH;
                c.setLayoutParams(lp);
            }
            showContestCardSpacer(c);
        }
    }

    private void hideContestCardSpacer(View card) {
        View sp = card.findViewById(R.id.fc_spacer);
        if (sp == null) return;
        sp.setVisibility(View.GONE);
        // Zero height and weight keep the spacer from adding space while the card is measured.
        ViewGroup.LayoutParams lp = sp.getLayoutParams();
        if (lp instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
            llp.height = 0;
            llp.weight = 0f;
            sp.setLayoutParams(llp);
        }
    }

    private void showContestCardSpacer(View card) {
        View sp = card.findViewById(R.id.fc_spacer);
        if (sp == null) return;
        // Falls back to new match-parent params when the spacer's params are not LinearLayout
        // params, then gives it weight 1 so it fills the remaining card height.
        LinearLayout.LayoutParams lp = sp.getLayoutParams() instanceof LinearLayout.LayoutParams
                ? (LinearLayout.LayoutParams) sp.getLayoutParams()
                : new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        lp.height = 0;
        lp.weight = 1f;
        sp.setLayoutParams(lp);
        sp.setVisibility(View.VISIBLE);
    }

    /** توضیح کارت؛ برای لیگ شمار شرکت‌کنندگان حذف می‌شود. */
    private String contestDescription(EarnState.Contest it) {
        // League cards use the description, or my_status when the description is blank, with the
        // participant count removed. Other contests prefer the description, pulse contests without
        // one get a fixed line, and the rest fall back to my_status.
        if (isLeagueContest(it)) {
            String raw = !isEmpty(it.description) ? it.description
                    : (it.myStatus != null ? it.myStatus : "");
            return EarnCopy.phrase(stripLeagueParticipantCount(raw));
        }
        if (it.description != null && !it.description.isEmpty())
            return EarnCopy.phrase(it.description);
        if (isPulseContest(it)) {
            return Lang.t("بیشترین پیش‌بینی درست، برنده‌ی سهمیه‌ی برداشت",
                    "Most correct predictions wins the withdrawal slot");
        }
        return it.myStatus != null ? EarnCopy.phrase(it.myStatus) : "";
    }

    /** حذف عدد شرکت‌کنندگان از متن سرور/my_status. */
    private static String stripLeagueParticipantCount(String raw) {
        // The first pattern removes a dash followed by a number and the Persian "participant"
        // word. The second turns "from N —" into a single dash, and a trailing dash is trimmed.
        // For example, "Rank 12 — 340 participants" becomes "Rank 12". Empty input or an empty
        // result becomes the not-on-leaderboard text.
        if (raw == null || raw.isEmpty()) {
            return Lang.t("هنوز در رتبه‌بندی نیستی", "You're not on the leaderboard yet");
        }
        String out = raw.replaceAll(
                "\\s*[—\\-]\\s*[0-9۰-۹]+\\s*شرکت[-\u200c]?کننده", "");
        out = out.replaceAll("از\\s*[0-9۰-۹]+\\s*[—\\-]", "—").trim();
        if (out.endsWith("—") || out.endsWith("-")) {
            out = out.substring(0, out.length() - 1).trim();
        }
        return out.isEmpty() ? Lang.t("هنوز در رتبه‌بندی نیستی", "You're not on the leaderboard yet") : out;
    }

    /** خط سهمیه؛ برای پالس خط «دقت» نشان داده نمی‌شود. */
    private String contestSlotLine(EarnState.Contest it) {
        // Returns "" for a missing or blank slot line, and for pulse contests whose line mentions
        // accuracy in either language; the card then hides the view.
        if (it == null || it.slotLine == null) return "";
        String s = it.slotLine.trim();
        if (s.isEmpty()) return "";
        if (isPulseContest(it) && (s.contains("دقت") || s.contains("Accuracy"))) return "";
        return EarnCopy.phrase(s);
    }

    private boolean isLeagueContest(@Nullable EarnState.Contest c) {
        // A contest counts as league by its FUTURES_LEAGUE id or its "league" theme; either match
        // is enough.
        if (c == null) return false;
        String id = c.id != null ? c.id : "";
        String theme = c.theme != null ? c.theme : "";
        return "FUTURES_LEAGUE".equals(id) || "league".equals(theme);
    }

    private boolean isPulseContest(@Nullable EarnState.Contest c) {
        if (c == null) return false;
        String id = c.id != null ? c.id : "";
        String theme = c.theme != null ? c.theme : "";
        return "PULSE".equals(id) || "pulse".equals(theme);
    }

    private boolean isHourlyContest(@Nullable EarnState.Contest c) {
        // A null contest counts as hourly, so renderContests skips it instead of binding a null
        // card.
        if (c == null) return true;
        String id = c.id != null ? c.id : "";
        String theme = c.theme != null ? c.theme : "";
        return "HOURLY_VOTE".equals(id) || "hourly".equals(theme);
    }

    /**
     * Routing follows the same id-or-theme tests as the classifiers: pulse, then league, then
     * hourly, then daily. Other contests use their deeplink, and without one the contest name is
     * shown as a toast.
     */
    private void onContestClicked(EarnState.Contest c) {
        if (c == null) return;
        String id = c.id != null ? c.id : "";
        String theme = c.theme != null ? c.theme : "";
        if ("PULSE".equals(id) || "pulse".equals(theme)) {
            openClass("app.prinenix.view.pulse.MarketPulseActivity",
                    Lang.t("نبض بازار در دسترس نیست", "Market Pulse is unavailable"));
            return;
        }
        if ("FUTURES_LEAGUE".equals(id) || "league".equals(theme)) {
            app.prinenix.helper.HomeNavigator.open(requireActivity(), "league");
            return;
        }
        if ("HOURLY_VOTE".equals(id) || "hourly".equals(theme)) {
            startActivitySafe(new Intent(requireActivity(),
                    app.prinenix.view.activity.HourlyPredictList.class),
                    Lang.t("پیش‌بینی ساعتی در دسترس نیست", "Hourly predictions are unavailable"));
            return;
        }
        if ("DAILY_VOTE".equals(id) || "daily".equals(theme)) {
            startActivitySafe(new Intent(requireActivity(), app.prinenix.helper.HomeNavigator.dailyPredictActivity()),
                    Lang.t("پیش‌بینی روزانه در دسترس نیست", "Daily predictions are unavailable"));
            return;
        }
        if (c.deeplink != null && !c.deeplink.isEmpty()) {
            openDeeplink(c.deeplink);
            return;
        }
        toast(c.name);
    }

    /**
     * Each run of ASCII digits is parsed and replaced with PersianNum.faGrouped of its value, and
     * the surrounding text is copied unchanged. For example, "Prize 5000" has its 5000 replaced by
     * the grouped form.
     */
    private String localizeFootReward(String raw) {
        if (raw == null) return "";
        java.util.regex.Matcher m =
                java.util.regex.Pattern.compile("(\\d+)").matcher(raw);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, PersianNum.faGrouped(
                    Long.parseLong(m.group(1))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private String contestThemeIcon(String theme) {
        if ("pulse".equals(theme)) return "📈";
        if ("league".equals(theme)) return "🏆";
        if ("daily".equals(theme)) return "🔮";
        if ("hourly".equals(theme)) return "🕐";
        return "🏆";
    }

    // —— کارت تقویت ——

    private void renderBoost() {
        // The card is always shown. Its content is static layout and the click handler set in
        // wireListeners.
        if (boostCard == null) return;
        boostCard.setVisibility(View.VISIBLE);
    }

    // —— تس‌ک‌ها / آجندا ——

    private void renderTasks() {
        // Hidden tasks are dropped and the rest sorted. The chip counts cover every listed task
        // whatever the active filter, and only the rows are filtered.
        java.util.List<EarnState.Task> all = new java.util.ArrayList<>();
        for (EarnState.Task task : state.tasks) {
            if (!isHiddenEarnTask(task)) all.add(task);
        }
        java.util.Collections.sort(all, this::compareEarnTasks);
        int total = all.size(), remaining = 0, fast = 0, big = 0, done = 0;
        for (EarnState.Task it : all) {
            if (it.isDone()) done++; else remaining++;
            if (it.categories.contains("fast")) fast++;
            if (it.categories.contains("big")) big++;
        }
        tasksSub.setText(PersianNum.fa(done) + Lang.t(" از ", " of ") + PersianNum.fa(total)
                + Lang.t(" انجام شد", " done"));

        // Counts in FILTER_IDS order: all, remaining (not done), tagged fast, tagged big. A task
        // can count as both fast and big.
        int[] counts = {total, remaining, fast, big};
        for (int i = 0; i < filterWraps.length; i++) {
            if (filterWraps[i] == null) continue;
            boolean selected = FILTER_IDS[i].equals(activeFilter);
            filterWraps[i].setSelected(selected);
            if (filterLabels[i] != null) {
                filterLabels[i].setTextColor(color(selected ? R.color.ds_text_on_brand : R.color.ds_text_secondary));
                filterLabels[i].setText(baseLabel(i));
            }
            if (filterCounts[i] != null) {
                filterCounts[i].setText(PersianNum.fa(counts[i]));
                filterCounts[i].setTextColor(color(selected ? R.color.ds_text_on_brand : R.color.ds_text_tertiary));
                filterCounts[i].setBackgroundResource(selected ? R.drawable.ds_earn_count_badge_on : R.drawable.ds_earn_count_badge);
            }
        }

        java.util.List<EarnState.Task> visible = new java.util.ArrayList<>();
        for (EarnState.Task it : all) if (matchesFilter(it)) visible.add(it);

        // The old pills are about to be removed, so their cooldown entries and pending tick are
        // dropped; buildTaskRow registers the new pills again.
        tasksList.removeAllViews();
        videoCooldownEnds.clear();
        contestTickHandler.removeCallbacks(videoCooldownTickRunnable);
        String lastGroup = null;
        for (EarnState.Task task : visible) {
            String group = taskGroupId(task);
            // A header is added whenever the group id changes. Because compareEarnTasks sorts by
            // group first, each group gets a single header.
            if (!group.equals(lastGroup)) {
                lastGroup = group;
                tasksList.addView(buildGroupHeader(taskGroupTitle(group)));
            }
            tasksList.addView(buildTaskRow(task));
        }
        if (!videoCooldownEnds.isEmpty()) {
            contestTickHandler.postDelayed(videoCooldownTickRunnable, 1000L);
        }
    }

    /**
     * A task is kept out of the list and the counts when its reward is a gem, its action type is
     * in the switch below, its deeplink contains a wheel, league or futures marker, or its title
     * names the trading league, the futures league or the wheel.
     */
    private boolean isHiddenEarnTask(@Nullable EarnState.Task task) {
        if (task == null) return true;
        if ("gem".equalsIgnoreCase(task.kind)
                || "GEM".equals(task.rewardType)
                || "GEM".equals(task.rewardCurrency)) {
            return true;
        }
        String action = task.actionType != null ? task.actionType : "";
        switch (action) {
            case "daily":
            case "watch-ads":
            case "news-like-ads":
            case "gems":
            case "league":
            case "lucky":
            case "spinner":
            case "spiner":
            case "wheel":
            case "weekly-hourly-votes-contest": // پیش‌بینی ساعتی
            case "hourlyVote":
            case "first-buy":           // خرید جم
            case "buy-gem":
            case "powerup-like":
            case "powerup-video":
            case "powerup-review":
            case "powerup-referral":
                return true;
            default:
                break;
        }
        // Lower-cased with Locale.US so the substring tests match regardless of case.
        String deeplink = task.deeplink != null ? task.deeplink.toLowerCase(Locale.US) : "";
        if (deeplink.contains("wheel") || deeplink.contains("spinner") || deeplink.contains("spiner")
                || deeplink.contains("league") || deeplink.contains("trading/futures")
                || deeplink.contains("trading-game")) return true;
        String t = task.title != null ? task.title : "";
        return t.contains("لیگ ترید") || t.contains("لیگ فیوچرز")
                || t.contains("گردونه") || t.contains("Wheel");
    }

    private String taskGroupId(EarnState.Task task) {
        // Done comes first, so a finished social task is grouped under Done, not Social.
        if (task.isDone()) return "DONE";
        String action = task.actionType != null ? task.actionType : "";
        if ("invite".equals(action)
                || "joinTelegram".equals(action)
                || "joinInstagram".equals(action)
                || "joinSocial".equals(action)
                || "joinTwitter".equals(action)
                || "twitter".equals(action)) return "SOCIAL";
        return "DAILY";
    }

    private String taskGroupTitle(String group) {
        if ("SOCIAL".equals(group)) return Lang.t("دعوت و شبکه‌های اجتماعی", "Invites and social");
        if ("DONE".equals(group)) return Lang.t("انجام شد", "Done");
        return Lang.t("فعالیت روزانه", "Daily activity");
    }

    /**
     * Sort rank of each group. An unknown id would rank 9, after Done.
     */
    private int taskGroupOrder(String group) {
        if ("DAILY".equals(group)) return 0;
        if ("SOCIAL".equals(group)) return 1;
        if ("DONE".equals(group)) return 2;
        return 9;
    }

    private boolean isDailyVoteTask(@Nullable EarnState.Task task) {
        if (task == null) return false;
        String action = task.actionType != null ? task.actionType : "";
        return "vote".equals(action)
                || "daily-vote".equals(action)
                || "weekly-votes-contest".equals(action);
    }

    /** گروه ← پیش‌بینی روزانه اول ← اولویت ← در حال انجام ← پاداش بیشتر. */
    private int compareEarnTasks(@NonNull EarnState.Task a, @NonNull EarnState.Task b) {
        int group = taskGroupOrder(taskGroupId(a)) - taskGroupOrder(taskGroupId(b));
        if (group != 0) return group;

        boolean voteA = isDailyVoteTask(a);
        boolean voteB = isDailyVoteTask(b);
        if (voteA != voteB) return voteA ? -1 : 1;

        // A missing priority counts as 999 and sorts after any explicit priority below that.
        int prioA = a.priority != null ? a.priority : 999;
        int prioB = b.priority != null ? b.priority : 999;
        if (prioA != prioB) return prioA - prioB;

        boolean progressA = "IN_PROGRESS".equals(a.state);
        boolean progressB = "IN_PROGRESS".equals(b.state);
        if (progressA != progressB) return progressA ? -1 : 1;

        // The arguments are swapped, so higher rewards sort first.
        return Double.compare(taskRewardSort(b), taskRewardSort(a));
    }

    /**
     * For range rewards the maximum is used for sorting; otherwise the flat amount.
     */
    private double taskRewardSort(@NonNull EarnState.Task a) {
        return a.rewardMax > 0 ? a.rewardMax : a.rewardAmount;
    }

    /** برچسب پایهٔ چیپ؛ شمارش کنار آن جداگانه نمایش داده می‌شود. */
    private String baseLabel(int i) {
        switch (i) {
            case 0: return Lang.t("همه", "All");
            case 1: return Lang.t("باقی‌مانده", "Remaining");
            case 2: return Lang.t("سریع", "Quick");
            default: return Lang.t("پرجایزه", "Top reward");
        }
    }

    private boolean matchesFilter(EarnState.Task t) {
        // An unknown filter key shows every task, as "all" does.
        switch (activeFilter) {
            case "todo": return !t.isDone();
            case "fast": return t.categories.contains("fast");
            case "big": return t.categories.contains("big");
            default: return true;
        }
    }

    private View buildGroupHeader(String title) {
        View v = LayoutInflater.from(requireContext()).inflate(R.layout.item_earn_group_header, tasksList, false);
        Ltr.mirror(v);
        TextView tv = v.findViewById(R.id.egh_title);
        tv.setText(title);
        DsTypeface.bold(tv);
        return v;
    }

    /**
     * Each row is a fresh inflation. Status, progress bar, boost badge and reward pill all derive
     * from the done, pending, in-progress and daily-limit flags computed below.
     */
    private View buildTaskRow(EarnState.Task t) {
        View row = LayoutInflater.from(requireContext()).inflate(R.layout.item_earn_task, tasksList, false);
        Ltr.mirror(row);
        TextView icon = row.findViewById(R.id.tk_icon);
        ImageView iconImg = row.findViewById(R.id.tk_icon_img);
        TextView title = row.findViewById(R.id.tk_title);
        TextView sub = row.findViewById(R.id.tk_sub);
        TextView status = row.findViewById(R.id.tk_status);
        TextView check = row.findViewById(R.id.tk_check);
        TextView reward = row.findViewById(R.id.tk_reward);
        TextView boost = row.findViewById(R.id.tk_boost);
        FrameLayout progTrack = row.findViewById(R.id.tk_progress_track);
        View progFill = row.findViewById(R.id.tk_progress_fill);

        bindTaskIcon(icon, iconImg, t.icon);
        title.setText(t.title);
        DsTypeface.bold(title);
        sub.setText(PersianNum.fa(taskCopyWithMultiplier(t.subtitle, t)));

        boolean done = t.isDone(), pending = t.isPending();
        // In-progress only counts when the task is neither done nor pending.
        boolean inProgress = "IN_PROGRESS".equals(t.state) && !done && !pending;
        boolean hasBoost = t.hasPowerUp && !done && !pending;
        boolean hasLimit = t.progressTotal != null && t.progressTotal > 0;
        int cur = t.progressCurrent != null ? t.progressCurrent : 0;
        int total = hasLimit ? t.progressTotal : 0;
        // A daily limit is treated as reached when the task is done or the count meets the total.
        // For example, 3 of 3 gives "Daily cap · 3 of 3" in the warning colour.
        boolean capReached = hasLimit && (done || cur >= total);

        row.setAlpha(done ? 0.48f : 1f);
        row.setBackgroundResource(R.drawable.ds_earn_card);

        // وضعیت: در انتظار، سهمیهٔ روزانه (مثلاً ۱ از ۳) یا در حال انجام
        if (status != null) {
            // The status line is chosen in this order: pending, then the daily-limit count, then
            // in progress, otherwise hidden.
            if (pending) {
                status.setVisibility(View.VISIBLE);
                status.setText(getString(R.string.pending));
                status.setTextColor(color(R.color.ds_warning));
            } else if (hasLimit) {
                status.setVisibility(View.VISIBLE);
                status.setText(formatDailyLimitLabel(cur, total, capReached));
                status.setTextColor(color(capReached ? R.color.ds_warning : R.color.ds_text_secondary));
            } else if (inProgress) {
                status.setVisibility(View.VISIBLE);
                status.setText(Lang.t("در حال انجام", "In progress"));
                status.setTextColor(color(R.color.ds_text_secondary));
            } else {
                status.setVisibility(View.GONE);
            }
        }
        // نشان باستر
        if (boost != null) boost.setVisibility(hasBoost ? View.VISIBLE : View.GONE);

        // پیشرفت: فقط وقتی نوار نشان داده می‌شود که سهمیهٔ
        // واقعی (progressTotal > 0) داشته باشد و انجام‌نشده باشد (مثلاً ۱ از ۳).
        if (hasLimit && !done) {
            progTrack.setVisibility(View.VISIBLE);
            // The fill is the rounded percentage clamped to 0..100. For example, 1 of 3 gives 33.
            setWeight(progFill, Math.max(0, Math.min(100, Math.round(cur * 100f / total))));
        } else {
            progTrack.setVisibility(View.GONE);
        }

        // پاداش / تیک
        if (done) {
            check.setVisibility(View.VISIBLE);
            reward.setVisibility(View.GONE);
        } else {
            check.setVisibility(View.GONE);
            reward.setVisibility(View.VISIBLE);
            // A video task with a cooldown still running shows a live countdown pill instead of
            // its reward.
            long videoWaitMs = isVideoTask(t) ? videoCooldownMs() : 0L;
            if (videoWaitMs > 0L) {
                bindVideoCooldown(reward, t, videoWaitMs);
            } else {
                bindReward(reward, t);
                // A boosted row switches to the coin pill background after bindReward, whichever
                // reward type it bound.
                if (hasBoost) {
                    reward.setBackgroundResource(R.drawable.ds_earn_reward_pill_coin);
                    reward.setTextColor(color(R.color.ds_text_primary));
                }
            }
        }

        row.setOnClickListener(v -> onTaskClicked(t));
        return row;
    }

    /**
     * An http or https value is loaded as an image with Glide. Any other non-empty value is shown
     * as text (an emoji), and null or empty shows 🎁.
     */
    private void bindTaskIcon(TextView iconText, ImageView iconImg, @Nullable String iconScalar) {
        if (iconScalar != null
                && (iconScalar.startsWith("http://") || iconScalar.startsWith("https://"))) {
            iconText.setVisibility(View.GONE);
            iconImg.setVisibility(View.VISIBLE);
            Glide.with(this).load(iconScalar).thumbnail(1f).into(iconImg);
            return;
        }
        iconImg.setVisibility(View.GONE);
        iconText.setVisibility(View.VISIBLE);
        iconText.setText(iconScalar == null || iconScalar.isEmpty() ? "🎁" : iconScalar);
    }

    /**
     * Also used by videoCooldownTickRunnable to restore a pill after its cooldown. GEM shows the
     * raw amount. RANGE and like-based tasks show min~max after the streak multiplier. Anything
     * else shows +amount after the multiplier.
     */
    private void bindReward(TextView reward, EarnState.Task t) {
        boolean likeBased = isLikeBasedReward(t);
        if ("GEM".equals(t.rewardType)) {
            reward.setBackgroundResource(R.drawable.ds_earn_reward_pill_gem);
            reward.setTextColor(color(R.color.ds_text_primary));
            GemIcon.amount(reward, PersianNum.faGrouped(t.rewardAmount), 14);
        } else if ("RANGE".equals(t.rewardType) || likeBased) {
            reward.setBackgroundResource(R.drawable.ds_earn_reward_pill_range);
            reward.setTextColor(color(R.color.ds_text_primary));
            // A missing minimum becomes 1, a missing maximum falls back to the flat amount and
            // then to the minimum, and a maximum below the minimum is raised to it. For example,
            // min 10, max 50 at ×1.5 on a like task gives "15~75".
            double minBase = t.rewardMin > 0 ? t.rewardMin : 1d;
            double maxBase = t.rewardMax > 0 ? t.rewardMax
                    : (t.rewardAmount > 0 ? t.rewardAmount : minBase);
            if (maxBase < minBase) maxBase = minBase;
            long minC = scaledCoinReward(minBase, t);
            long maxC = scaledCoinReward(maxBase, t);
            CoinIcon.amount(reward, PersianNum.faGrouped(minC) + "~" + PersianNum.faGrouped(maxC), 14);
        } else {
            reward.setBackgroundResource(R.drawable.ds_earn_reward_pill_coin);
            reward.setTextColor(color(R.color.ds_text_primary));
            CoinIcon.amount(reward, "+" + PersianNum.faGrouped(scaledCoinReward(t.rewardAmount, t)), 14);
        }
    }

    private String formatStreakMult() {
        double m = state != null ? state.streakMultiplier : 1.0;
        return "×" + PersianNum.fa(String.format(java.util.Locale.US, "%.1f", m));
    }

    private String formatDailyLimitLabel(int current, int total, boolean capReached) {
        // The cap prefix is added only when capReached is true.
        String base = PersianNum.fa(current) + Lang.t(" از ", " of ") + PersianNum.fa(total);
        return capReached ? Lang.t("سقف روزانه · ", "Daily cap · ") + base : base;
    }

    /** متن تس‌ک را با ضریب امروز به‌روز می‌کند، اگر ضریب روی آن اعمال شود. */
    private String taskCopyWithMultiplier(@Nullable String copy, @Nullable EarnState.Task task) {
        String base = copy != null ? copy : "";
        if (task != null && task.isDone()) return base;
        if (task != null && task.isPending()) return base;
        if (!appliesStreakMultiplier(task)) return base;
        String scaled = scaleCoinMentions(base, task);
        String band = Lang.t("با ضریب امروز ", "With today's multiplier ") + formatStreakMult()
                + Lang.t(" بیشتر می‌شود", " it goes up");
        if (scaled.equals(base)) return base.isEmpty() ? band : base + " · " + band;
        return scaled + Lang.t(" · با ضریب امروز ", " · with today's multiplier ") + formatStreakMult();
    }

    /**
     * Matches ASCII or Persian digits, optionally grouped with a comma or the Arabic thousands
     * separator, followed by the Persian word for coin. Copy that uses only the English word does
     * not match, so it gets the generic suffix instead.
     */
    private static final java.util.regex.Pattern COIN_AMOUNT =
            java.util.regex.Pattern.compile("([0-9۰-۹]+(?:[٬,][0-9۰-۹]+)*)(\\s*کوین)");

    /** اعداد قبل از «کوین» در متن را مثل جایزهٔ نهایی ضرب ضریب کن. */
    private String scaleCoinMentions(String copy, @Nullable EarnState.Task task) {
        // Each matched number is parsed, scaled with the same rule as the reward pill, regrouped,
        // and written back next to its original spacing and coin word. quoteReplacement keeps any
        // $ or \ in the new text literal.
        if (copy == null || copy.isEmpty()) return copy != null ? copy : "";
        java.util.regex.Matcher m = COIN_AMOUNT.matcher(copy);
        StringBuffer out = new StringBuffer();
        boolean any = false;
        while (m.find()) {
            any = true;
            long base = parseFaNumber(m.group(1));
            long scaled = scaledCoinReward(base, task);
            String replacement = PersianNum.faGrouped(scaled) + m.group(2);
            m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(replacement));
        }
        if (!any) return copy;
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Only digits are kept and Persian digits are mapped to ASCII, so separators disappear. For
     * example, "۱٬۲۰۰" gives 1200. A value too large for a long parses as 0.
     */
    private static long parseFaNumber(String s) {
        if (s == null || s.isEmpty()) return 0L;
        StringBuilder plain = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '۰' && c <= '۹') plain.append((char) ('0' + (c - '۰')));
            else if (c >= '0' && c <= '9') plain.append(c);
        }
        if (plain.length() == 0) return 0L;
        try {
            return Long.parseLong(plain.toString());
        } catch (NumberFormatException ignore) {
            return 0L;
        }
    }

    private boolean appliesStreakMultiplier(@Nullable EarnState.Task task) {
        // A multiplier at or below 1.001 counts as none, so ×1.0 leaves copy and rewards unscaled.
        // Only the action types listed below are multiplied.
        if (task == null || state == null || state.streakMultiplier <= 1.001) return false;
        // پاداش جم ضریب نمی‌خورد.
        if ("GEM".equals(task.rewardType) || "gem".equalsIgnoreCase(task.kind)) return false;
        String action = task.actionType != null ? task.actionType : "";
        switch (action) {
            case "video":
            case "review":
            case "readNews":
            case "like":
            case "vote":
            case "daily-vote":
            case "weekly-votes-contest":
                return true;
            default:
                return false;
        }
    }

    /**
     * A positive base rounds to at least 1 coin. For example, 0.4 at ×1.0 rounds to 0 and is
     * raised to 1, and 7 at ×1.5 gives 10.5, which rounds to 11.
     */
    private long scaledCoinReward(double base, @Nullable EarnState.Task task) {
        if (base <= 0) return 0L;
        double mult = appliesStreakMultiplier(task) ? state.streakMultiplier : 1.0;
        return Math.max(1L, Math.round(base * mult));
    }

    /** لایک (خبر یا تحلیل/پاسخ). */
    private static boolean isLikeBasedReward(@Nullable EarnState.Task task) {
        String a = task != null && task.actionType != null ? task.actionType : "";
        return "review".equals(a) || "like".equals(a);
    }

    // —— رفتار تس‌ک ——

    private void onTaskClicked(EarnState.Task t) {
        if (t == null) return;
        if (t.isDone()) {
            showInfoSheet("✅", t.title, Lang.t("این کار قبلاً انجام شده است.", "This task is already done."),
                    null, null);
            return;
        }
        String action = t.actionType != null ? t.actionType : "";
        String subtitle = !isEmpty(t.subtitle) ? t.subtitle : Lang.t("جزئیات این کار", "Task details");
        String dialogText = firstNonEmpty(t.metaString("dialog_text"), subtitle);
        dialogText = taskCopyWithMultiplier(dialogText, t);
        String deeplink = firstNonEmpty(t.metaString("social_media_link"),
                t.deeplink, t.metaString("web_link"));
        // The meta "status" value is passed as the status argument to every join dialog, not only
        // the Instagram one.
        String instagramStatus = t.metaString("status");
        String taskId = t.catalogId != null ? t.catalogId : "";
        t.metaString("point");

        switch (action) {
            case "invite":
                openClass("app.prinenix.view.referral.ReferralV2Activity",
                        Lang.t("دعوت دوستان در دسترس نیست", "Invite friends is unavailable"));
                break;
            case "joinInstagram":
                showLegacyBottom(new InstaDialog(requireActivity(), instagramStatus,
                        t.metaString("instagram_id"), dialogText, deeplink));
                break;
            case "joinTelegram":
                showLegacyBottom(new TelegramDialog(requireActivity(), instagramStatus,
                        t.metaString("telegram_id"), dialogText, deeplink));
                break;
            // joinSocial picks the dialog by the social_name meta value, case-insensitively.
            // Unrecognized networks use the generic JoinDialog with the meta-supplied button
            // texts.
            case "joinSocial": {
                String social = t.metaString("social_name");
                if ("telegram".equalsIgnoreCase(social)) {
                    showLegacyBottom(new TelegramDialog(requireActivity(), instagramStatus,
                            t.metaString("telegram_id"), dialogText, deeplink, taskId, false));
                } else if ("instagram".equalsIgnoreCase(social)) {
                    showLegacyBottom(new InstaDialog(requireActivity(), instagramStatus,
                            t.metaString("instagram_id"), dialogText, deeplink, taskId, false));
                } else if ("twitter".equalsIgnoreCase(social)) {
                    showLegacyBottom(new TwitterDialog(requireActivity(), instagramStatus,
                            t.metaString("instagram_id"), dialogText, deeplink, taskId));
                } else {
                    showLegacyBottom(new JoinDialog(requireActivity(), instagramStatus,
                            t.metaString("social_id"), dialogText, deeplink, taskId,
                            t.metaString("join_text"), t.metaString("join_button"),
                            t.metaString("done_button")));
                }
                break;
            }
            case "review":
                showInfoSheet("✍️", Lang.t("راهنمای تحلیل اخبار", "News analysis guide"),
                        firstNonEmpty(dialogText, Lang.t(
                                "با تحلیل هر مطلب و گرفتن لایک از کاربران، تا سقف ",
                                "Write an analysis and collect likes to earn up to ")
                                + PersianNum.faGrouped(scaledCoinReward(
                                t.rewardMax > 0 ? t.rewardMax : t.rewardAmount, t))
                                + Lang.t(" کوین از هر تحلیل می‌گیری", " coins per analysis")
                                + (appliesStreakMultiplier(t)
                                ? Lang.t(" — با ضریب امروز ", " — with today's multiplier ") + formatStreakMult()
                                : "")
                                + Lang.t(". برای نوشتن تحلیل، داخل صفحه‌ی همان خبر برو.",
                                ". To write one, open the article itself.")),
                        Lang.t("متوجه شدم", "Got it"), null);
                break;
            case "readNews":
                showInfoSheet("📰", t.title, firstNonEmpty(dialogText, Lang.t("با خواندن و امتیاز دادن به اخبار، کوین جایزه بگیر.",
                        "Earn coins by reading and rating the news.")), Lang.t("متوجه شدم", "Got it"), null);
                break;
            case "video":
                playEarnRewardVideo(t);
                break;
            case "news-like-ads":
            case "watch-ads":
                showInfoSheet("🎬", t.title, dialogText, null, null);
                break;
            case "league":
                HomeNavigator.open(requireActivity(), "league");
                break;
            case "daily":
                onClaimClicked();
                break;
            case "site":
                // With no dialog text but a link, the site opens straight away in a custom tab.
                // Otherwise a sheet is shown, with an "Open the website" button only when a link
                // exists.
                if (isEmpty(dialogText) && !isEmpty(deeplink)) {
                    CustomTabs.openTab(requireActivity(), deeplink);
                } else {
                    showInfoSheet("🌐", t.title, dialogText,
                            isEmpty(deeplink) ? null : Lang.t("ورود به سایت", "Open the website"),
                            isEmpty(deeplink) ? null : () -> CustomTabs.openTab(requireActivity(), deeplink));
                }
                break;
            case "gems":
            case "first-buy":
            case "buy-gem":
                startActivitySafe(new Intent(requireActivity(), GemsActivity.class),
                        Lang.t("جم در دسترس نیست", "Gems are unavailable"));
                break;
            case "powerup-review":
            case "powerup-like":
            case "powerup-video":
                openClass("app.prinenix.view.gems.GemsV2Activity",
                        Lang.t("جم در دسترس نیست", "Gems are unavailable"));
                break;
            case "vote":
            case "weekly-votes-contest":
            case "daily-vote":
                showInfoSheet("🎯", t.title, dialogText, Lang.t("شروع پیش‌بینی", "Start predicting"),
                        () -> startActivitySafe(new Intent(requireActivity(), HomeNavigator.dailyPredictActivity()),
                                Lang.t("پیش‌بینی در دسترس نیست", "Predictions are unavailable")));
                break;
            case "hourlyVote":
            case "weekly-hourly-votes-contest":
                startActivitySafe(new Intent(requireActivity(), HourlyPredictList.class),
                        Lang.t("پیش‌بینی ساعتی در دسترس نیست", "Hourly predictions are unavailable"));
                break;
            case "rank":
            case "dailyranking":
                showInfoSheet("🏅", t.title,
                        firstNonEmpty(dialogText, Lang.t("با قرار گرفتن در لیست برترین‌های هر هفته کوین جایزه بگیر. رتبه‌بندی آخر هر هفته ملاک این جایزه است.",
                                "Earn coins by finishing in the weekly top list. The ranking at the end of each week decides this reward.")),
                        Lang.t("مشاهده رتبه‌بندی", "View leaderboard"),
                        () -> openClass("app.prinenix.view.leaderboard.LeaderboardV2Activity",
                                Lang.t("رتبه‌بندی در دسترس نیست", "Leaderboard is unavailable")));
                break;
            case "coinq":
                startActivitySafe(new Intent(requireActivity(), GameListActivity.class),
                        Lang.t("بازی در دسترس نیست", "Games are unavailable"));
                break;
            case "rateUs":
                launchRateUs();
                break;
            case "profileImage":
                showInfoSheet("📷", t.title, dialogText, Lang.t("متوجه شدم", "Got it"), null);
                break;
            // Unknown action types follow the task deeplink through openDeeplink if it has one;
            // otherwise they show a plain info sheet.
            default:
                if (!isEmpty(t.deeplink)) openDeeplink(t.deeplink);
                else showInfoSheet("🎁", t.title, dialogText, null, null);
        }
    }

    /** پاداش تماشای ویدیو. */
    private void playEarnRewardVideo(EarnState.Task task) {
        // Refused while an ad is already showing, while the stored cooldown end is in the future,
        // or when the task's progress has reached its total. Only then is watchingAd set and the
        // ad shown, using the task's ads_source meta or the stored default source.
        if (task == null || watchingAd) return;
        long waitMs = AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis();
        if (waitMs > 0L) {
            toast(videoCooldownMessage(waitMs));
            return;
        }
        if (task.progressCurrent != null && task.progressTotal != null
                && task.progressCurrent >= task.progressTotal) {
            toast(getString(R.string.limitvideoreach));
            return;
        }
        watchingAd = true;
        String source = task.metaString("ads_source");
        if (isEmpty(source)) source = AppController.getInstance().getPrefManger().getAdsSource();
        rewardedAds.show(requireActivity(), source, RewardedVideoHelper.Placement.EARN,
                new RewardedVideoHelper.Listener() {
                    @Override
                    public void onRewarded(String watchToken) {
                        watchingAd = false;
                        if (!isAlive()) return;
                        // The cooldown is stored and the list redrawn as soon as the reward fires,
                        // so the pill switches to a countdown before the server confirms the
                        // watch.
                        markEarnVideoCooldown(task);
                        if (state != null) renderTasks();
                        // The watch token from the ad helper is sent to the server. On success or
                        // failure the state is reloaded so the balance and progress match the
                        // server.
                        EarnApi.watchVideo(watchToken, new EarnApi.Callback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                if (!isAlive()) return;
                                toast(getString(R.string.seevideoreward));
                                loadState(false);
                            }
                            @Override
                            public void onError(String message) {
                                if (!isAlive()) return;
                                toast(message != null ? message : getString(R.string.seevideonotok));
                                loadState(false);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String message) {
                        watchingAd = false;
                        if (!isAlive()) return;
                        toast(message != null ? message : getString(R.string.nivideo));
                    }
                });
    }

    /**
     * The wait grows with the number of videos watched today. watched is the current progress plus
     * one, at least 1, and the wait is the stored time-between-videos value × 100 × watched. For
     * example, a stored value of 300 with 2 already watched gives 300 × 100 × 3 = 90 000 ms.
     */
    private void markEarnVideoCooldown(EarnState.Task task) {
        int watched = task != null && task.progressCurrent != null
                ? task.progressCurrent + 1 : 1;
        long waitMs = AppController.getInstance().getPrefManger().getTimeBetweenVideos()
                * 100L * Math.max(1, watched);
        AppController.getInstance().getPrefManger().setMillisecond(
                System.currentTimeMillis() + waitMs);
    }

    private String videoCooldownMessage(long waitMs) {
        return Lang.t("تا ", "") + formatVideoCooldown(waitMs)
                + Lang.t(" دیگر می‌توانی ویدیو ببینی", " until you can watch another video");
    }

    private boolean isVideoTask(@Nullable EarnState.Task task) {
        return task != null && "video".equals(task.actionType);
    }

    /**
     * Remaining cooldown from the stored end time, floored at zero so an expired cooldown gives 0.
     */
    private long videoCooldownMs() {
        return Math.max(0L,
                AppController.getInstance().getPrefManger().getMillisecond() - System.currentTimeMillis());
    }

    /**
     * The task is kept in the view tag so the tick can restore the normal pill later. Compound
     * drawables are cleared so no coin icon sits beside the countdown. The absolute end time is
     * registered, and renderTasks starts the tick.
     */
    private void bindVideoCooldown(TextView reward, EarnState.Task task, long waitMs) {
        reward.setTag(R.id.tk_reward, task);
        reward.setBackgroundResource(R.drawable.ds_earn_reward_pill_range);
        reward.setTextColor(color(R.color.ds_text_secondary));
        reward.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        reward.setText(formatVideoCooldown(waitMs));
        videoCooldownEnds.put(reward, System.currentTimeMillis() + waitMs);
    }

    /**
     * Milliseconds are rounded up to whole seconds before splitting into parts. For example, 61
     * 001 ms gives 62 s, which is 1 minute 2 seconds, and 3 700 000 ms gives 3700 s, which is 1
     * hour 1 minute 40 seconds with the hour part shown.
     */
    private String formatVideoCooldown(long waitMs) {
        long totalSeconds = Math.max(0L, (waitMs + 999L) / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return PersianNum.fa(hours) + ":" + PersianNum.two(minutes) + ":" + PersianNum.two(seconds);
        }
        return PersianNum.two(minutes) + ":" + PersianNum.two(seconds);
    }

    private void launchRateUs() {
        try {
            if ("myket".equals(ServerUrls.Market)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("myket://comment?id=app.prinenix")));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=app.prinenix")));
            }
            goingToMarket = true;
        } catch (ActivityNotFoundException e) {
            toast(Lang.t("فروشگاه روی گوشی پیدا نشد", "No store app found on this device"));
        }
    }

    /** Submits the rate-us reward after returning from the store, then refreshes the state. */
    private void submitRateUs() {
        EarnApi.rateUs(new EarnApi.Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!isAlive()) return;
                toast(getString(R.string.rateusreward));
                loadState(false);
            }

            @Override
            public void onError(String message) {
                if (!isAlive()) return;
                // An error that mentions the reward was already given, in either language, is not
                // shown. The state is only reloaded.
                if (message != null && (message.contains("قبلا") || message.contains("Already"))) {
                    loadState(false);
                    return;
                }
                toast(message != null ? message : getString(R.string.rateusnotok));
                loadState(false);
            }
        });
    }

    /**
     * Routes by lower-case substring, so the order of checks matters. Withdrawal comes first, and
     * hourly is tested before the generic vote and predict test so hourly links do not open the
     * daily screen. Any link containing gem, watch, video or ads opens the gems screen, even a web
     * URL. Plain web links open in a custom tab, and anything else goes to an ACTION_VIEW intent
     * with a toast on failure.
     */
    private void openDeeplink(String raw) {
        if (isEmpty(raw)) return;
        String d = raw.toLowerCase(Locale.US);
        if (d.contains("withdrawal") || d.contains("alubank")) {
            openWithdrawalRoutes();
            return;
        }
        if (d.contains("pulse")) {
            openClass("app.prinenix.view.pulse.MarketPulseActivity",
                    Lang.t("نبض بازار در دسترس نیست", "Market Pulse is unavailable"));
            return;
        }
        if (d.contains("vote/hourly") || d.contains("hourly")) {
            startActivitySafe(new Intent(requireActivity(), HourlyPredictList.class),
                    Lang.t("پیش‌بینی ساعتی در دسترس نیست", "Hourly predictions are unavailable"));
            return;
        }
        if (d.contains("vote") || d.contains("predict")) {
            startActivitySafe(new Intent(requireActivity(), app.prinenix.helper.HomeNavigator.dailyPredictActivity()),
                    Lang.t("پیش‌بینی در دسترس نیست", "Predictions are unavailable"));
            return;
        }
        if (d.contains("trading") || d.contains("futures") || d.contains("league")) {
            app.prinenix.helper.HomeNavigator.open(requireActivity(), "league");
            return;
        }
        if (d.contains("gem") || d.contains("watch") || d.contains("video") || d.contains("ads")) {
            startActivitySafe(new Intent(requireActivity(), GemsActivity.class),
                    Lang.t("جم در دسترس نیست", "Gems are unavailable"));
            return;
        }
        if (d.contains("wheel") || d.contains("spinner")) {
            openClass("app.prinenix.view.wheel.WheelV2Activity",
                    Lang.t("گردونه در دسترس نیست", "The wheel is unavailable"));
            return;
        }
        if (d.contains("referral") || d.contains("invite")) {
            openClass("app.prinenix.view.referral.ReferralV2Activity",
                    Lang.t("دعوت در دسترس نیست", "Invites are unavailable"));
            return;
        }
        if (d.startsWith("http://") || d.startsWith("https://")) {
            CustomTabs.openTab(requireActivity(), raw);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(raw)));
        } catch (Exception e) {
            toast(Lang.t("این بخش در دسترس نیست", "This section is unavailable"));
        }
    }

    private void showEarnHelp() {
        showInfoSheet("💰",
                Lang.t("راهنمای درآمد", "Rewards guide"),
                Lang.t("در این صفحه کوین جمع می‌کنی و به سهمیه‌ی برداشت نزدیک می‌شوی.\n\n",
                        "On this page you collect coins and get closer to a withdrawal slot.\n\n")
                + Lang.t("جایزه‌ی روزانه\n", "Daily reward\n")
                + Lang.t("هر روز که وارد شوی و جایزه را بگیری، زنجیره‌ات یک روز جلو می‌رود. هرچه زنجیره بلندتر باشد، جایزه‌ی همان روز و ضریب حضور بیشتر می‌شود. اگر یک روز را از دست بدهی، زنجیره از نو شروع می‌شود.\n\n",
                        "Every day you sign in and claim the reward moves your streak forward. The longer the streak, the bigger that day's reward and attendance multiplier. Miss a day and the streak starts over.\n\n")
                + Lang.t("ضریب حضور\n", "Attendance multiplier\n")
                + Lang.t("این ضریب تا پایان همان روز روی جایزه‌ی ورود، پیش‌بینی روزانه، تماشای ویدیو، لایک خبر و لایک تحلیل/پاسخ ضرب می‌شود.\n\n",
                        "Until the end of that day this multiplier applies to the login reward, the daily prediction, watching videos, news likes and analysis or answer likes.\n\n")
                + Lang.t("مسیر برداشت\n", "Withdrawal path\n")
                + Lang.t("با رقابت در رتبه‌بندی‌ها — مثل امتیاز هفتگی و پیش‌بینی روزانه — می‌توانی به سهمیه‌ی برداشت واقعی برسی. نزدیک‌ترین مسیر بالای همین صفحه نشان داده می‌شود.\n\n",
                        "Competing in the leaderboards — weekly points and daily predictions, for instance — is how you reach a real withdrawal slot. The closest route is shown at the top of this page.\n\n")
                + Lang.t("کارهای امروز\n", "Today's tasks\n")
                + Lang.t("فعالیت‌های روزانه مثل پیش‌بینی روزانه، خواندن خبر، دیدن ویدیو و دعوت دوستان اینجا هستند. با انجام هر کار، کوین همان لحظه به موجودی‌ات اضافه می‌شود.\n\n",
                        "Daily activities such as the daily prediction, reading news, watching videos and inviting friends live here. Each one credits coins to your balance right away.\n\n")
                + Lang.t("جم\n", "Gems\n")
                + Lang.t("جم ارز داخل اپ است. با جم می‌توانی پاداش کارها را چند برابر کنی و سریع‌تر کوین بگیری.",
                        "Gems are the in-app currency. Spend them to multiply task rewards and earn coins faster."),
                Lang.t("مطالعه راهنمای کامل", "Read the full guide"), this::openEarnHelpArticle);
    }

    /**
     * Opens the in-app article screen with a fixed id extra. A launch failure becomes a toast
     * instead of a crash.
     */
    private void openEarnHelpArticle() {
        try {
            Intent intent = new Intent(requireActivity(), SingleNews.class);
            intent.putExtra("id", "119");
            startActivity(intent);
        } catch (Exception e) {
            toast(Lang.t("راهنما در دسترس نیست", "The guide is unavailable"));
        }
    }

    private void showInfoSheet(String emoji, String title, String body,
                               @Nullable String actionLabel, @Nullable Runnable action) {
        showThemedSheet(null, emoji, title, null, body, null, actionLabel, action);
    }

    /**
     * شیتِ محتوایی تم‌بندی‌شده:
     * آیکون، عنوان، برجسته، بدنه، جدول ضریب (ردیف فعال بر پایهٔ زنجیره) و دکمهٔ اکشن.
     */
    private void showThemedSheet(@Nullable String sheetTheme, String emoji, String title,
                                 @Nullable String callout, String body,
                                 @Nullable String[][] tableRows,
                                 @Nullable String actionLabel, @Nullable Runnable action) {
        View sheet = LayoutInflater.from(requireContext()).inflate(R.layout.sheet_earn_info, null);
        Ltr.mirror(sheet);
        BottomSheetDialog dialog = DsBottomSheet.create(requireContext());
        dialog.setContentView(sheet);

        boolean theme = "streak".equals(sheetTheme) || "mult".equals(sheetTheme);
        View sei_root = sheet.findViewById(R.id.sei_root);
        if (sei_root != null) {
            sei_root.setBackgroundResource(theme ? R.drawable.ds_sheet_bg_hot
                    : R.drawable.ds_sheet_bg);
        }
        View wrap = sheet.findViewById(R.id.sei_icon_wrap);
        if (wrap != null) wrap.setBackgroundResource(theme ? R.drawable.ds_earn_stat_icon_hot
                : R.drawable.ds_earn_task_icon_bg);

        TextView icon = sheet.findViewById(R.id.sei_icon);
        TextView head = sheet.findViewById(R.id.sei_title);
        TextView calloutView = sheet.findViewById(R.id.sei_callout);
        TextView body_tv = sheet.findViewById(R.id.sei_body);
        TextView actionView = sheet.findViewById(R.id.sei_action);
        TextView article = sheet.findViewById(R.id.sei_article_link);
        LinearLayout table = sheet.findViewById(R.id.sei_table);

        icon.setText(emoji != null ? emoji : "ℹ️");
        head.setText(title != null ? title : "—");
        // رنگ ثابت متن در هر دو تم.
        head.setTextColor(color(R.color.ds_text_primary));

        if (calloutView != null) {
            if (!isEmpty(callout)) {
                calloutView.setVisibility(View.VISIBLE);
                calloutView.setText(callout);
                calloutView.setBackgroundResource(R.drawable.ds_earn_callout_hot);
                calloutView.setTextColor(color(R.color.ds_text_primary));
            } else {
                calloutView.setVisibility(View.GONE);
            }
        }
        body_tv.setText(body != null ? body : "");

        if (table != null) {
            if (tableRows != null && tableRows.length > 0) {
                table.setVisibility(View.VISIBLE);
                table.removeAllViews();
                // The active row follows the streak tiers 3, 7, 14 and 30, matching
                // multiplierTableRows. For example, a 10-day streak highlights row 2 (days 7–13).
                int streak = state != null ? state.streakLoginDays : 0;
                int activeRow = streak >= 30 ? 4
                        : streak >= 14 ? 3
                        : streak >= 7 ? 2
                        : streak >= 3 ? 1 : 0;
                for (int i = 0; i < tableRows.length; i++) {
                    boolean active = i == activeRow;
                    RelativeLayout row = new RelativeLayout(requireContext());
                    row.setPadding(0, dp(6), 0, dp(6));
                    TextView left = new TextView(requireContext());
                    DsTypeface.regular(left);
                    left.setText(tableRows[i][0]);
                    left.setTextSize(12.5f);
                    left.setTextColor(color(active ? R.color.ds_brand : R.color.ds_text_secondary));
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The label is pinned to the parent's right edge and the multiplier to its
                    // left edge, regardless of language.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    left.setLayoutParams(lp);
                    TextView right = new TextView(requireContext());
                    right.setText(tableRows[i][1]);
                    right.setTextSize(13f);
                    DsTypeface.bold(right);
                    right.setTextColor(color(active ? R.color.ds_brand : R.color.ds_text_primary));
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    right.setLayoutParams(rp);
                    row.addView(left);
                    row.addView(right);
                    table.addView(row);
                }
            } else {
                table.setVisibility(View.GONE);
            }
        }

        if (article != null) {
            // The article link view is always hidden in these sheets.
            article.setVisibility(View.GONE);
        }

        if (!isEmpty(actionLabel) && action != null) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(actionLabel);
            actionView.setOnClickListener(v -> {
                dialog.dismiss();
                action.run();
            });
        } else {
            actionView.setVisibility(View.GONE);
        }
        sheet.findViewById(R.id.sei_close).setOnClickListener(v -> dialog.dismiss());
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);
        // Sizing waits for the show callback because the bottom sheet container it adjusts is
        // looked up from the shown dialog.
        dialog.setOnShowListener(d -> fitEarnInfoSheet(dialog, sheet));
        dialog.show();
    }

    /** ارتفاع شیت از محتوا، سقف ۸۸٪ صفحه؛ بدنه فقط در صورت نیاز اسکرول. */
    private void fitEarnInfoSheet(@Nullable BottomSheetDialog dialog, @Nullable View sheet) {
        // The sheet height follows its content, capped at 88% of the screen. The body scroll area
        // is capped at 38% of the screen height, and when the content overflows it is shrunk
        // further, but not below 120 dp.
        if (dialog == null || sheet == null || !isAdded()) return;
        FrameLayout sheetContainer =
                dialog.findViewById(com.smb.glowbutton.R.id.design_bottom_sheet);
        if (sheetContainer == null) return;

        sheetContainer.setBackgroundResource(android.R.color.transparent);
        BottomSheetBehavior<FrameLayout> behavior =
                BottomSheetBehavior.from(sheetContainer);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(true);

        final View bodyScroll = sheet.findViewById(R.id.sei_body_scroll);
        if (bodyScroll != null) {
            ViewGroup.LayoutParams lp = bodyScroll.getLayoutParams();
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                bodyScroll.setLayoutParams(lp);
            }
        }
        ViewGroup.LayoutParams containerLp = sheetContainer.getLayoutParams();
        if (containerLp != null) {
            containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sheetContainer.setLayoutParams(containerLp);
        }

        // Posted so the container has been laid out and has a width to measure against. When the
        // width is still zero, the screen width is used.
        sheetContainer.post(() -> {
            if (!isAdded()) return;
            int parentW = sheetContainer.getWidth();
            if (parentW <= 0) {
                parentW = getResources().getDisplayMetrics().widthPixels;
            }
            final int parentWidth = parentW;
            final float screenH = getResources().getDisplayMetrics().heightPixels;
            final int maxHeight = (int) (screenH * 0.88f);
            final int bodyCap = (int) (screenH * 0.38f);

            if (bodyScroll != null) {
                ViewGroup.LayoutParams lp = bodyScroll.getLayoutParams();
                if (lp != null) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    bodyScroll.setLayoutParams(lp);
                }
            }
            sheet.measure(
                    View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int contentHeight = sheet.getMeasuredHeight();

            if (contentHeight > maxHeight && bodyScroll != null) {
                int bodyHeight = bodyScroll.getMeasuredHeight();
                if (bodyHeight <= 0) bodyHeight = bodyScroll.getHeight();
                int overflow = contentHeight - maxHeight;
                // The body is shrunk by the overflow, capped at 38% of the screen and floored at
                // 120 dp. For example, on a 2400 px screen the max height is 2112 and the cap 912;
                // content of 2500 with a 1500 px body gives min(912, 1112) = 912.
                int capped = Math.max(dp(120), Math.min(bodyCap, bodyHeight - overflow));
                ViewGroup.LayoutParams lp = bodyScroll.getLayoutParams();
                if (lp != null) {
                    lp.height = capped;
                    bodyScroll.setLayoutParams(lp);
                }
                sheet.measure(
                        View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                contentHeight = Math.min(maxHeight, sheet.getMeasuredHeight());
                ViewGroup.LayoutParams containerLayout = sheetContainer.getLayoutParams();
                if (containerLayout != null) {
                    containerLayout.height = contentHeight;
                    sheetContainer.setLayoutParams(containerLayout);
                }
            } else {
                // Content that already fits keeps a wrap-content container, but a body taller than
                // 38% of the screen is still capped so it scrolls.
                if (bodyScroll != null && bodyScroll.getMeasuredHeight() > bodyCap) {
                    ViewGroup.LayoutParams lp = bodyScroll.getLayoutParams();
                    if (lp != null) {
                        lp.height = bodyCap;
                        bodyScroll.setLayoutParams(lp);
                    }
                    sheet.measure(
                            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    contentHeight = sheet.getMeasuredHeight();
                }
                ViewGroup.LayoutParams containerLayout = sheetContainer.getLayoutParams();
                if (containerLayout != null) {
                    containerLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    sheetContainer.setLayoutParams(containerLayout);
                }
            }

            int finalContent = contentHeight;
            int peek = Math.min(finalContent, maxHeight);
            peek = Math.max(1, peek);
            behavior.setPeekHeight(peek);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // یک فریم بعد: ارتفاع واقعی اعمال‌شده را دوباره peek کن.
            sheetContainer.post(() -> {
                if (!isAdded()) return;
                behavior.setFitToContents(true);
                int h = sheet.getHeight();
                if (h <= 0) h = finalContent;
                behavior.setPeekHeight(Math.max(1, Math.min(h, maxHeight)));
                if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
        });
    }

    /** دیالوگ‌های قدیمی جوین را از پایین صفحه نشان می‌دهد و پس از بستن، state را تازه می‌کند. */
    private void showLegacyBottom(Dialog dialog) {
        // When the dialog is dismissed the state reloads, unless a claim or an ad is in progress.
        // The window is moved to the bottom, given full width and a transparent background, and
        // uses the bottom sheet animation style after show().
        if (dialog == null) return;
        dialog.setOnDismissListener(d-> {
            if (isAlive() && !claiming && !watchingAd) loadState(false);
        });
        dialog.show();
        Window w = dialog.getWindow();
        if (w != null) {
            w.setGravity(Gravity.BOTTOM);
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setBackgroundDrawable(new ColorDrawable(0x00000000));
            w.setWindowAnimations(com.smb.glowbutton.R.style.Animation_Design_BottomSheetDialog);
        }
    }

    /**
     * Resolves the activity by class name within this package. Any exception, such as the class
     * not being found or no matching activity, becomes the given toast.
     */
    private void openClass(String className, String failMsg) {
        try {
            Intent i = new Intent();
            i.setClassName(requireContext(), className);
            startActivity(i);
        } catch (Exception e) {
            toast(failMsg);
        }
    }

    private void startActivitySafe(Intent intent, String failMsg) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            toast(failMsg);
        }
    }

    private static boolean isEmpty(@Nullable String value) {
        // Whitespace-only strings count as empty as well as null.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Returns the first value that is not null or blank, and "" when none is, so callers never get
     * null.
     */
    private static String firstNonEmpty(@Nullable String... values) {
        if (values == null) return "";
        for (String value : values) if (!isEmpty(value)) return value;
        return "";
    }

    /**
     * Negative input counts as zero. For example, 90 061 s gives 1 day and 1:01:01, and 125 s
     * gives 2:05 with no hour part.
     */
    private String formatCountdown(long seconds) {
        long s = Math.max(0, seconds);
        long d = s / 86_400, h = s % 86_400 / 3_600, m = s % 3_600 / 60, sec = s % 60;
        if (d > 0) return PersianNum.fa(d) + getString(R.string.day)
                + " " + PersianNum.fa(h) + ":" + PersianNum.two(m) + ":" + PersianNum.two(sec);
        if (h > 0) return PersianNum.fa(h) + ":" + PersianNum.two(m) + ":" + PersianNum.two(sec);
        return PersianNum.fa(m) + ":" + PersianNum.two(sec);
    }

    /**
     * The view's params must be LinearLayout params. The weight is floored at 0.001 so a zero
     * share still produces a valid weight.
     */
    private void setWeight(View view, float videoPercent) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.weight = Math.max(0.001f, videoPercent);
        view.setLayoutParams(lp);
    }

    /** در فارسی محتوا به انتها چیده و به راست اسکرول می‌شود؛ در انگلیسی به ابتدا و چپ. */
    private void snapHsvToRight(@Nullable HorizontalScrollView hsv) {
        if (hsv == null) return;
        // Posted so the child exists and has been measured. In Persian the row's content is
        // aligned to the end and scrolled fully right; in English it is aligned to the start and
        // scrolled fully left.
        hsv.post(() -> {
            if (hsv.getChildCount() > 0) {
                View only = hsv.getChildAt(0);
                if (only instanceof LinearLayout) {
                    int g = (Lang.isFa() ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
                    ((LinearLayout) only).setGravity(g);
                }
            }
            hsv.fullScroll(Lang.isFa()
                    ? View.FOCUS_RIGHT
                    : View.FOCUS_LEFT);
        });
    }

    private int color(int res) { return getResources().getColor(res); }

    private int dp(int v) {
        // The result is truncated, not rounded. For example, 8 dp at density 2.75 gives 22 px.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    private void toast(String msg) {
        UiToast.show(getContext(), msg);
    }
}
