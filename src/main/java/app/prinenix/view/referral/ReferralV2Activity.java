/*
 * Shows the referral screen: on creation it shows a skeleton placeholder and fetches the referral
 * state, then render() rebuilds every section from that one state object (boost banner, stats,
 * invite code, reminder quota, milestones, friends list). The first friends arrive inside the
 * state, and later pages are appended when the scroll view nears its bottom; friendsPage,
 * hasMoreFriends and friendsGeneration track which pages belong to the current list. Tapping a
 * milestone claims it, opens the withdrawal screen or shows a detail sheet, and a friend's
 * reminder button opens a sheet that sends a notification. A successful claim or reminder calls
 * load(false) to refetch everything without the skeleton. Async callbacks check destroyed before
 * touching views, and the notifying and claiming flags drop repeated taps while a request is in
 * flight.
 */
package app.prinenix.view.referral;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import app.prinenix.R;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ReferralApi;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.model.ReferralState;
import app.prinenix.view.withdrawal.WithdrawalV2Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Referral screen.
 *
 * Behavior:
 * - One active friend = one invited user who reached {activateAtCoins}.
 * - A paying friend = invited user who bought gems inside the app.
 * - 5 paying friends unlock the withdrawal condition for 10 days.
 */
public class ReferralV2Activity extends AppCompatActivity {

    /**
     * Number of friends asked for in each extra page, and the size used to guess whether more
     * pages exist when a page comes back without pagination data.
     */
    private static final int FRIENDS_PAGE_SIZE = 20;

    private View skeleton;
    private NestedScrollView scroll;

    private TextView heroSub;
    private TextView boostBanner;
    private TextView statActive;
    private TextView statPaying;
    private TextView statLifetime;
    private TextView codeTv;
    private TextView codeHint;
    private TextView friendsSub;
    private TextView friendsHint;
    private TextView pathNote;
    private TextView milestonesSub;
    private TextView notifyQuotaTv;

    private LinearLayout milestonesList;
    private LinearLayout friendsList;
    private ProgressBar friendsLoading;
    private TextView friendsEnd;

    /**
     * Latest state from load(); it stays null until the first successful fetch, which is why
     * render, loadMoreFriends, copyCode and share return early on null.
     */
    private ReferralState state;
    /**
     * Friends currently shown: replaced on each successful load() and extended by each appended
     * page, so render() can redraw the whole list without refetching.
     */
    private final List<ReferralState.Friend> loadedFriends = new ArrayList<>();
    /**
     * Last page number already merged into loadedFriends; the next scroll-triggered request asks
     * for this value plus one.
     */
    private int friendsPage = 1;
    /**
     * Bumped on every successful load(); a page request captures the value when it starts, so a
     * response that arrives after a reload can be told apart from one for the current list.
     */
    private int friendsGeneration;
    private boolean hasMoreFriends;
    /**
     * True while a page request is outstanding; both the scroll listener and loadMoreFriends check
     * it so one scroll gesture cannot fire several requests for the same page.
     */
    private boolean loadingMoreFriends;
    /**
     * Guard for the reminder request, set when Send is tapped and cleared in both callbacks, so a
     * double tap sends one notification.
     */
    private boolean notifying;
    /**
     * Guard for the claim request; claim() ignores calls while it is set, and every callback path
     * clears it before anything else.
     */
    private boolean claiming;
    /**
     * Set in onDestroy and checked in each async callback, so responses that arrive after the
     * screen has closed do not touch its views or show toasts.
     */
    private boolean destroyed;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before anything is inflated, so resources and the Lang strings
        // resolve in the app's chosen locale.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_v2);
        Ltr.mirror(findViewById(android.R.id.content));
        // bind() has to run before wire(), because the scroll listener installed in wire() reads
        // the scroll field filled here.
        bind();
        wire();
        // The skeleton stays up until the first load(true) callback hides it, on success or on
        // error.
        SkeletonUtil.show(skeleton);
        load(true);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy() so any callback that runs afterwards sees the flag and
        // returns.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Caches every view that render and the pagination code update; of these only boostBanner is
     * null-checked later, the rest are used directly.
     */
    private void bind() {
        skeleton = findViewById(R.id.ref_skeleton);
        scroll = findViewById(R.id.ref_scroll);

        heroSub = findViewById(R.id.ref_hero_sub);
        boostBanner = findViewById(R.id.ref_boost_banner);

        statActive = findViewById(R.id.ref_stat_active);
        statPaying = findViewById(R.id.ref_stat_paying);
        statLifetime = findViewById(R.id.ref_stat_lifetime);

        codeTv = findViewById(R.id.ref_code);
        codeHint = findViewById(R.id.ref_code_hint);
        friendsSub = findViewById(R.id.ref_friends_sub);
        friendsHint = findViewById(R.id.ref_friends_hint);
        pathNote = findViewById(R.id.ref_path_note);
        milestonesSub = findViewById(R.id.ref_milestones_sub);
        notifyQuotaTv = findViewById(R.id.ref_notify_quota);

        milestonesList = findViewById(R.id.ref_milestones);
        friendsList = findViewById(R.id.ref_friends);
        friendsLoading = findViewById(R.id.ref_friends_loading);
        friendsEnd = findViewById(R.id.ref_friends_end);
    }

    private void wire() {
        Toolbar toolbar = findViewById(R.id.ref_toolbar);
        // The toolbar chrome is applied first, then its own title and back views are looked up
        // inside the toolbar rather than in the activity layout.
        CoinStyleToolbar.applyChrome(toolbar);

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(Lang.t("دعوت دوستان", "Invite friends"));
        title.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/isans_bold.ttf"));

        toolbar.findViewById(R.id.toolbar_back).setOnClickListener(v -> finish());

        findViewById(R.id.ref_copy).setOnClickListener(v -> copyCode());
        findViewById(R.id.ref_share).setOnClickListener(v -> share());

        // Infinite scroll: diff is the distance from the viewport bottom to the content bottom.
        // Example: content bottom 3000px, view height 1800px, scrollY 1100px gives diff 100; at
        // density 2 dp(160) is 320, so 100 ≤ 320 and the next page is requested.
        scroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    // Checked before any measuring, so scroll events stay cheap once the list is
                    // complete or while a page is loading.
                    if (!hasMoreFriends || loadingMoreFriends) return;
                    View child = view.getChildAt(0);
                    if (child == null) return;

                    int diff = child.getBottom() - (view.getHeight() + scrollY);
                    if (diff <= dp(160)) {
                        loadMoreFriends();
                    }
                });
    }

    /**
     * Fetches the full referral state and rebuilds the screen. The flag only decides whether the
     * skeleton is hidden; on success the friends list is always reset to the first batch from the
     * state, whatever the flag.
     */
    private void load(boolean reloadFriends) {
        ReferralApi.getState(new ReferralApi.Callback<ReferralState>() {
            @Override
            public void onSuccess(ReferralState s) {
                if (destroyed) return;
                state = s;

                // Reset pagination and bump the generation before repopulating, so any page
                // request still in flight fails its generation check instead of adding rows to
                // this new list.
                friendsPage = 1;
                friendsGeneration++;
                loadedFriends.clear();

                if (s.friends != null) loadedFriends.addAll(s.friends);

                // With pagination data, the server's page becomes the last merged page; without
                // it, the first batch is taken as the whole list and scrolling never requests
                // more.
                if (s.friendsPagination != null) {
                    friendsPage = s.friendsPagination.page;
                    hasMoreFriends = s.friendsPagination.hasMore;
                } else {
                    hasMoreFriends = false;
                }

                // Only the initial load showed the skeleton, so refreshes triggered by claim or
                // notify skip this.
                if (reloadFriends) SkeletonUtil.hide(skeleton);
                render();
            }

            @Override
            public void onError(String msg) {
                if (destroyed) return;
                // On error the previous state and rows are left as they were; only the message is
                // shown.
                if (reloadFriends) SkeletonUtil.hide(skeleton);
                toast(msg);
            }
        });
    }

    /**
     * Appends the next page of friends. The state == null check keeps pages from loading before
     * the first state, which would leave friendsPage and the generation out of step with the list.
     */
    private void loadMoreFriends() {
        if (!hasMoreFriends || loadingMoreFriends || state == null) return;

        loadingMoreFriends = true;
        friendsLoading.setVisibility(View.VISIBLE);
        friendsEnd.setVisibility(View.GONE);

        // Page number and generation are captured now because load() may change both before this
        // request's callback runs.
        final int nextPage = friendsPage + 1;
        final int generation = friendsGeneration;

        ReferralApi.getFriends(nextPage, FRIENDS_PAGE_SIZE, new ReferralApi.Callback<ReferralState.FriendsPage>() {
            @Override
            public void onSuccess(ReferralState.FriendsPage page) {
                // Cleared before the destroyed and generation checks, so a late or stale response
                // never leaves the flag stuck and blocks later pages.
                loadingMoreFriends = false;
                if (destroyed) return;

                friendsLoading.setVisibility(View.GONE);
                // A page requested before the latest full load belongs to the discarded list.
                if (generation != friendsGeneration) return;
                // An empty or missing page ends pagination, so the footer switches to the end
                // marker and the scroll listener stops asking.
                if (page == null || page.friends == null || page.friends.isEmpty()) {
                    hasMoreFriends = false;
                    updateFriendsFooter();
                    return;
                }

                // friendsPage advances only after a non-empty page arrives, so a failed or empty
                // request does not skip a page number.
                friendsPage = nextPage;
                if (page.pagination != null) {
                    hasMoreFriends = page.pagination.hasMore;
                } else {
                    // Fallback guess when pagination is missing: 20 friends returned means more
                    // may follow, 13 means this was the last page. A list ending exactly on a page
                    // boundary costs one extra request, which returns empty and is handled above.
                    hasMoreFriends = page.friends.size() >= FRIENDS_PAGE_SIZE;
                }

                // Rows are appended straight to the layout instead of calling render(), so
                // existing rows and the scroll position stay put; loadedFriends is updated too, so
                // a later render redraws the same rows.
                for (ReferralState.Friend friend : page.friends) {
                    friendsList.addView(buildFriend(friend));
                    loadedFriends.add(friend);
                }

                updateFriendsFooter();
            }

            @Override
            public void onError(String msg) {
                loadingMoreFriends = false;
                if (destroyed) return;
                // hasMoreFriends is left unchanged on error, so the next scroll near the bottom
                // retries the same page.
                friendsLoading.setVisibility(View.GONE);
                toast(msg);
            }
        });
    }

    /**
     * Rebuilds every section from state. It is called after each successful load, so it clears and
     * refills the milestone and friend lists instead of adding to them.
     */
    private void render() {
        if (state == null) return;

        // Reward fallback chain: the friend's reward uses inviteRewardCoinsFriend when positive,
        // otherwise inviteRewardCoins; the referrer's reward uses its own field when positive,
        // otherwise the friend's. Example: friend 0, general 800, referrer 0 gives 800 each;
        // referrer 1600 gives 1600 and 800.
        double friendReward = state.inviteRewardCoinsFriend > 0
                ? state.inviteRewardCoinsFriend
                : state.inviteRewardCoins;
        double referrerReward = state.inviteRewardCoinsReferrer > 0
                ? state.inviteRewardCoinsReferrer
                : friendReward;
        double activateAt = state.activateAtCoins;
        boolean boostActive = state.referralPowerUp != null && state.referralPowerUp.active;

        // boostBanner is the one bound view treated as optional, so a layout without it still
        // renders.
        if (boostBanner != null) {
            if (boostActive) {
                boostBanner.setVisibility(View.VISIBLE);
                // A multiplier of 1 or less is shown as ×2, and a negative daysLeft is shown as 0.
                int mult = state.referralPowerUp.multiplier > 1 ? state.referralPowerUp.multiplier : 2;
                int daysLeft = Math.max(0, state.referralPowerUp.daysLeft);
                boostBanner.setText(
                        Lang.t("⚡ بوستر ×", "⚡ ×")
                                + PersianNum.fa(mult)
                                + Lang.t(" فعال — ", " booster active — ")
                                + PersianNum.fa(daysLeft)
                                + Lang.t(" روز باقی‌مانده", " days left")
                );
            } else {
                boostBanner.setVisibility(View.GONE);
            }
        }

        heroSub.setText(buildInviteRewardSummary(activateAt, friendReward, referrerReward, boostActive));

        statActive.setText(PersianNum.fa(state.activeFriends));
        statPaying.setText(PersianNum.fa(state.payingFriends));
        statLifetime.setText(PersianNum.faGrouped(state.lifetimeCoins));

        // A dash is shown for a null or empty code; copyCode and share read state.code directly
        // and do not use this placeholder.
        String code = state.code != null && !state.code.isEmpty() ? state.code : "—";
        codeTv.setText(code);
        codeHint.setText(buildInviteCodeHint(code, activateAt, friendReward, referrerReward, boostActive));

        // The withdrawal path note is shown only in the Persian UI and hidden in English.
        if (Lang.isFa()) {
            milestonesSub.setText(PersianNum.fa(state.activeFriends) + " دوست فعال · "
                    + PersianNum.fa(state.payingFriends) + " خریدار");
            pathNote.setVisibility(View.VISIBLE);
            pathNote.setText("برای باز شدن برداشت باید ۵ دوست خریدار (جم‌خریدار) داشته باشی. دوست فعال = ثبت‌نام با نام کاربری تو + رسیدن به "
                    + PersianNum.faGrouped(activateAt) + " کوین.");
        } else {
            milestonesSub.setText(PersianNum.fa(state.activeFriends) + " active friends");
            pathNote.setVisibility(View.GONE);
        }

        friendsSub.setText(PersianNum.fa(state.totalFriends) + Lang.t(" نفر", " people"));
        friendsHint.setText(Lang.t(
                "دوست فعال = رسیدن به ",
                "Active friend = reached "
        ) + PersianNum.faGrouped(activateAt) + Lang.t(
                " کوین. دوست خریدار = خرید جم در اپ.",
                " coins. Paying friend = bought gems in the app."
        ));

        // Three outcomes: a positive remaining count shows how many reminders are left out of max;
        // otherwise, if used has reached max, the cap message shows; anything else hides the line,
        // including a null quota or zero remaining with used still below max.
        if (state.notifyQuota != null && state.notifyQuota.remaining > 0) {
            notifyQuotaTv.setVisibility(View.VISIBLE);
            notifyQuotaTv.setText(Lang.t(
                    "می‌توانی به حداکثر ",
                    "You can remind at most "
            ) + PersianNum.fa(state.notifyQuota.remaining)
                    + Lang.t(" دوست غیرفعال یادآوری بفرستی (از ",
                    " inactive friends (out of ") + PersianNum.fa(state.notifyQuota.max)
                    + Lang.t(" نفر).", ").")
            );
        } else if (state.notifyQuota != null && state.notifyQuota.used >= state.notifyQuota.max) {
            notifyQuotaTv.setVisibility(View.VISIBLE);
            notifyQuotaTv.setText(Lang.t(
                    "سقف یادآوری به دوستان غیرفعال پر شده است.",
                    "You've hit the reminder cap for inactive friends."
            ));
        } else {
            notifyQuotaTv.setVisibility(View.GONE);
        }

        // MW_SLOW is never listed, and MW_FAST is skipped only when Lang.isEn() is true;
        // buildMilestone sends MW_FAST to its own withdrawal layout.
        milestonesList.removeAllViews();
        for (ReferralState.Milestone m : state.milestones) {
            if ("MW_SLOW".equals(m.id)) continue;
            if ("MW_FAST".equals(m.id) && Lang.isEn()) continue;
            milestonesList.addView(buildMilestone(m));
        }

        // All friend rows are rebuilt from loadedFriends, so pages appended earlier stay visible
        // after a refresh only until load() resets the list.
        friendsList.removeAllViews();
        if (loadedFriends.isEmpty()) {
            TextView empty = new TextView(this);
            DsTypeface.regular(empty);
            empty.setText(Lang.t(
                    "هنوز دوستی دعوت نکردی — نام کاربری‌ات را برای دوستانت بفرست",
                    "You haven't invited anyone yet — send your username to your friends"
            ));
            empty.setGravity(Gravity.CENTER);
            empty.setTextColor(color(R.color.ds_text_tertiary));
            empty.setPadding(0, dp(20), 0, dp(20));
            friendsList.addView(empty);
        } else {
            for (ReferralState.Friend f : loadedFriends) {
                friendsList.addView(buildFriend(f));
            }
        }

        // Called last so the footer matches the list that was just rebuilt.
        updateFriendsFooter();
    }

    /**
     * With no friends, both the end marker and the loading spinner are hidden. Otherwise the end
     * marker shows only once no more pages are expected; the spinner is handled by loadMoreFriends
     * in that case.
     */
    private void updateFriendsFooter() {
        if (loadedFriends.isEmpty()) {
            friendsEnd.setVisibility(View.GONE);
            friendsLoading.setVisibility(View.GONE);
            return;
        }
        if (hasMoreFriends) {
            friendsEnd.setVisibility(View.GONE);
        } else {
            friendsEnd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The background is picked in priority order: DONE, then CLAIMABLE or IN_PROGRESS, then the
     * gate style when rewardUnlock is set, else the plain card. The number badge follows a similar
     * order: check mark, unlock icon, or the threshold.
     */
    private View buildMilestone(ReferralState.Milestone m) {
        if ("MW_FAST".equals(m.id)) {
            return buildWithdrawMilestone(m);
        }

        View v = LayoutInflater.from(this).inflate(R.layout.item_referral_milestone, milestonesList, false);
        Ltr.mirror(v);

        int bg;
        if ("DONE".equals(m.state)) bg = R.drawable.ds_ref_milestone_done;
        else if ("CLAIMABLE".equals(m.state) || "IN_PROGRESS".equals(m.state)) bg = R.drawable.ds_ref_milestone_now;
        else if (m.rewardUnlock != null) bg = R.drawable.ds_ref_milestone_gate;
        else bg = R.drawable.ds_ref_card;
        v.setBackgroundResource(bg);

        TextView num = v.findViewById(R.id.ms_num);
        if ("DONE".equals(m.state)) num.setText("✓");
        else if (m.rewardUnlock != null) num.setText("🔓");
        else num.setText(PersianNum.fa(m.threshold));

        TextView title = v.findViewById(R.id.ms_title);
        TextView sub = v.findViewById(R.id.ms_sub);
        title.setText(m.title);
        sub.setText(buildMilestoneProgressText(m));
        bindProgress(v, m);

        TextView reward = v.findViewById(R.id.ms_reward);
        // The reward column shows the Claim action first, then a done check, then the coin amount,
        // and a dash when there is no coin reward.
        if ("CLAIMABLE".equals(m.state)) {
            reward.setText(Lang.t("دریافت", "Claim"));
            reward.setTextColor(color(R.color.ds_brand));
        } else if ("DONE".equals(m.state)) {
            reward.setText("✓");
            reward.setTextColor(color(R.color.ds_up));
        } else if (m.rewardCoins > 0) {
            reward.setText("+" + PersianNum.faGrouped(m.rewardCoins) + " 🪙");
            reward.setTextColor(color(R.color.ds_up));
        } else {
            reward.setText("—");
        }

        // Clicks go through onMilestoneClick, which decides between claiming, navigating and
        // showing the detail sheet.
        v.setOnClickListener(view -> onMilestoneClick(m));
        return v;
    }

    /**
     * Builds the withdrawal-condition milestone in its own layout. DONE shows the unlocked badge
     * and a link to withdrawals; every other state shows how many paying friends are still needed.
     */
    private View buildWithdrawMilestone(ReferralState.Milestone m) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_referral_milestone_withdraw, milestonesList, false);
        Ltr.mirror(v);

        TextView title = v.findViewById(R.id.ms_title);
        TextView sub = v.findViewById(R.id.ms_sub);
        TextView reward = v.findViewById(R.id.ms_reward);
        TextView hint = v.findViewById(R.id.ms_hint);
        TextView badge = v.findViewById(R.id.ms_badge);
        TextView num = v.findViewById(R.id.ms_num);

        title.setText(m.title);
        sub.setText(buildMilestoneProgressText(m));
        bindProgress(v, m);

        if ("DONE".equals(m.state)) {
            num.setText("✓");
            badge.setText(Lang.t("باز شد ✓", "Unlocked ✓"));
            reward.setText(Lang.t("برو به برداشت", "Go to withdrawals"));
            reward.setTextColor(color(R.color.ds_up));
            hint.setText(Lang.t(
                    "تبریک! شرط برداشت فعال است — ۱۰ روز برای درخواست برداشت فرصت داری.",
                    "Congratulations! The withdrawal condition is met — you have 10 days to request a withdrawal."
            ));
            v.setBackgroundResource(R.drawable.ds_ref_milestone_done);
        } else {
            num.setText("🔓");
            badge.setText(Lang.t("مهم · شرط برداشت", "Important · withdrawal condition"));
            reward.setText(Lang.t("برداشت", "Withdrawal"));
            reward.setTextColor(getResources().getColor(R.color.ds_warning));
            // Clamped so overshoot never shows a negative count. Example: total 5, current 2 gives
            // 3 friends short; current 5 or more while the state is not DONE gives 0, and the
            // general explanation is shown instead.
            int remaining = Math.max(0, m.progressTotal - m.progressCurrent);
            hint.setText(remaining > 0
                    ? (Lang.t("هنوز ", "You're still ") + PersianNum.fa(remaining)
                    + Lang.t(" دوست خریدار کم داری تا برداشت باز شود (مهلت استفاده پس از فعال‌شدن: ۱۰ روز).",
                    " paying friends short of unlocking withdrawals (once unlocked, you have 10 days to use it)."))
                    : Lang.t(
                    "با دعوت ۵ نفری که جم بخرند، شرط برداشت برایت باز می‌شود — مهلت استفاده ۱۰ روز.",
                    "Invite 5 people who buy gems and the withdrawal condition unlocks — valid for 10 days."
            ));
        }

        v.setOnClickListener(view -> onMilestoneClick(m));
        return v;
    }

    /**
     * Draws the bar as two weighted views. It returns early for layouts without a track and hides
     * the bar when done, when there is no total, or when there is no progress yet.
     */
    private void bindProgress(View v, ReferralState.Milestone m) {
        View track = v.findViewById(R.id.ms_progress_track);
        if (track == null) return;

        if ("DONE".equals(m.state) || m.progressTotal <= 0 || m.progressCurrent <= 0) {
            track.setVisibility(View.GONE);
            return;
        }

        track.setVisibility(View.VISIBLE);
        // The rounded percent is clamped to 1..100. Example: 1 of 3 gives 33.3, rounded to 33, so
        // fill weight 33 and spacer 67; 1 of 500 gives 0.2, which rounds to 0 and is raised to 1
        // so a sliver still shows.
        int pct = Math.max(1, Math.min(100,
                Math.round(m.progressCurrent * 100f / m.progressTotal)));
        View fill = v.findViewById(R.id.ms_progress_fill);
        View spacer = v.findViewById(R.id.ms_progress_spacer);
        setWeight(fill, pct);
        if (spacer != null) setWeight(spacer, 100 - pct);
    }

    /**
     * DONE returns a fixed label. Otherwise the unit is chosen by type: PAYING_FRIENDS counts gem
     * buyers, and every other type counts active friends.
     */
    private String buildMilestoneProgressText(ReferralState.Milestone m) {
        if ("DONE".equals(m.state)) return Lang.t("انجام شد ✓", "Done ✓");

        if ("PAYING_FRIENDS".equals(m.type)) {
            return PersianNum.fa(m.progressCurrent)
                    + Lang.t(" از ", " of ")
                    + PersianNum.fa(m.progressTotal)
                    + Lang.t(" دوست خریدار جم", " gem-buying friends");
        }

        return PersianNum.fa(m.progressCurrent)
                + Lang.t(" از ", " of ")
                + PersianNum.fa(m.progressTotal)
                + Lang.t(" دوست فعال", " active friends");
    }

    /**
     * Priority order: the claimable flag comes first, then a completed withdrawal milestone opens
     * the withdrawal screen, and anything else opens the detail sheet. The flag checked here is
     * m.claimable, not the CLAIMABLE state string that buildMilestone and the sheet use.
     */
    private void onMilestoneClick(ReferralState.Milestone m) {
        if (m.claimable) {
            claim(m);
            return;
        }

        if ("MW_FAST".equals(m.id) && "DONE".equals(m.state)) {
            startActivity(new Intent(this, WithdrawalV2Activity.class));
            return;
        }

        showMilestoneSheet(m);
    }

    private void showMilestoneSheet(ReferralState.Milestone m) {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.sheet_referral_milestone, null);
        Ltr.mirror(sheetView);

        // The content view is set before the sheet's views are looked up and before show(), so
        // listeners are attached to the views the dialog actually displays.
        BottomSheetDialog dialog = DsBottomSheet.create(this);
        dialog.setContentView(sheetView);

        TextView icon = sheetView.findViewById(R.id.rms_icon);
        TextView title = sheetView.findViewById(R.id.rms_title);
        TextView body = sheetView.findViewById(R.id.rms_body);
        TextView action = sheetView.findViewById(R.id.rms_action);

        title.setText(m.title);
        body.setText(buildMilestoneDescription(m));

        if ("M1".equals(m.id)) icon.setText("🎉");
        else if ("M3".equals(m.id)) icon.setText("🏅");
        else if ("MW_FAST".equals(m.id)) icon.setText("🔓");
        else icon.setText("🎁");

        // The sheet's action button claims when the state string is CLAIMABLE and navigates for a
        // completed withdrawal milestone; in both cases the dialog is dismissed first, and
        // otherwise the button is hidden.
        if ("CLAIMABLE".equals(m.state)) {
            action.setVisibility(View.VISIBLE);
            action.setText(Lang.t("دریافت پاداش", "Claim reward"));
            action.setOnClickListener(v -> {
                dialog.dismiss();
                claim(m);
            });
        } else if ("MW_FAST".equals(m.id) && "DONE".equals(m.state)) {
            action.setVisibility(View.VISIBLE);
            action.setText(Lang.t("رفتن به صفحه برداشت", "Go to the withdrawal page"));
            action.setOnClickListener(v -> {
                dialog.dismiss();
                startActivity(new Intent(this, WithdrawalV2Activity.class));
            });
        } else {
            action.setVisibility(View.GONE);
        }

        sheetView.findViewById(R.id.rms_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * With the boost on, separate referrer and friend amounts are stated; without it only
     * friendReward is quoted as the amount both people get, and referrerReward is not used.
     */
    private String buildInviteRewardSummary(double activateAt, double friendReward, double referrerReward, boolean boostActive) {
        if (boostActive) {
            return Lang.t(
                    "بوستر دعوت فعال است! وقتی دوست دعوت‌شده به ",
                    "The invite booster is active! When an invited friend reaches "
            ) + PersianNum.faGrouped(activateAt)
                    + Lang.t(" کوین برسد، ", " coins, ")
                    + Lang.t("تو ", "you get ") + PersianNum.faGrouped(referrerReward)
                    + Lang.t(" کوین و دوستت ", " coins and your friend gets ") + PersianNum.faGrouped(friendReward)
                    + Lang.t(" کوین می‌گیرد. ", " coins. ")
                    + Lang.t("پاداش پس از فعال‌شدن دوست خودکار واریز می‌شود.", "The reward is credited automatically once the friend becomes active.");
        }

        return Lang.t(
                "وقتی دوست دعوت‌شده به ",
                "When an invited friend reaches "
        ) + PersianNum.faGrouped(activateAt)
                + Lang.t(" کوین برسد، ", " coins, ")
                + Lang.t("هر دو نفر ", "you both get ") + PersianNum.faGrouped(friendReward)
                + Lang.t(" کوین جایزه می‌گیرید. ", " coins. ")
                + Lang.t("پاداش پایه پس از فعال‌شدن دوست خودکار واریز می‌شود.", "The base reward is credited automatically once the friend becomes active.");
    }

    /**
     * Same split as the reward summary, but built around the code the friend must type, so the
     * placeholder dash appears here when the code is missing.
     */
    private String buildInviteCodeHint(String code, double activateAt, double friendReward, double referrerReward, boolean boostActive) {
        if (boostActive) {
            return Lang.t(
                    "دوستت موقع ثبت‌نام باید نام کاربری «",
                    "Your friend must enter the username \""
            ) + code + Lang.t(
                    "» را به‌عنوان کد دعوت وارد کند. ",
                    "\" as the invite code when signing up. "
            ) + Lang.t(
                    "با بوستر فعال، تو ",
                    "With the booster active you get "
            ) + PersianNum.faGrouped(referrerReward)
                    + Lang.t(" و دوستت ", " and your friend gets ")
                    + PersianNum.faGrouped(friendReward)
                    + Lang.t(" کوین می‌گیرید (پس از رسیدن دوست به ", " coins (once the friend reaches ")
                    + PersianNum.faGrouped(activateAt)
                    + Lang.t(" کوین).", " coins).");
        }

        return Lang.t(
                "دوستت موقع ثبت‌نام باید نام کاربری «",
                "Your friend must enter the username \""
        ) + code + Lang.t(
                "» را به‌عنوان کد دعوت وارد کند تا هر دو ",
                "\" as the invite code so you both get "
        ) + PersianNum.faGrouped(friendReward)
                + Lang.t(" کوین بگیرید (پس از رسیدن دوست به ", " coins (once the friend reaches ")
                + PersianNum.faGrouped(activateAt)
                + Lang.t(" کوین).", " coins).");
    }

    /**
     * Recomputes the same reward values as render(), but falls back to 1000 coins to activate and
     * 800 as the reward when state is null.
     */
    private String buildMilestoneDescription(ReferralState.Milestone m) {
        double activateAt = state != null ? state.activateAtCoins : 1000;
        double friendReward = state != null && state.inviteRewardCoinsFriend > 0
                ? state.inviteRewardCoinsFriend
                : (state != null ? state.inviteRewardCoins : 800);
        double referrerReward = state != null && state.inviteRewardCoinsReferrer > 0
                ? state.inviteRewardCoinsReferrer
                : friendReward;
        boolean boostActive = state != null && state.referralPowerUp != null && state.referralPowerUp.active;

        // M1, M3 and MW_FAST get hand-written descriptions; any other id falls through to its
        // title plus the progress text.
        if ("M1".equals(m.id)) {
            if (boostActive) {
                return Lang.t(
                        "اولین دوستی که با نام کاربری تو ثبت‌نام کند و به ",
                        "The first friend who signs up with your username and reaches "
                ) + PersianNum.faGrouped(activateAt)
                        + Lang.t(" کوین برسد، «دوست فعال» محسوب می‌شود.\n\n", " coins counts as an active friend.\n\n")
                        + Lang.t("با بوستر فعال: تو ", "With the booster active: you get ") + PersianNum.faGrouped(referrerReward)
                        + Lang.t(" کوین و دوستت ", " coins and your friend gets ") + PersianNum.faGrouped(friendReward)
                        + Lang.t(" کوین پس از فعال‌شدن خودکار واریز می‌شود.", " coins, credited automatically once they become active.");
            }

            return Lang.t(
                    "اولین دوستی که با نام کاربری تو ثبت‌نام کند و به ",
                    "The first friend who signs up with your username and reaches "
            ) + PersianNum.faGrouped(activateAt)
                    + Lang.t(" کوین برسد، «دوست فعال» محسوب می‌شود.\n\n", " coins counts as an active friend.\n\n")
                    + Lang.t("پاداش ", "A reward of ") + PersianNum.faGrouped(friendReward)
                    + Lang.t(" کوین برای هر دو نفر پس از فعال‌شدن ", " coins for both of you, once the friend becomes active, ")
                    + Lang.t("خودکار واریز می‌شود.", "is credited automatically.");
        }

        if ("M3".equals(m.id)) {
            return Lang.t(
                    "با دعوت ۳ دوست فعال (رسیده به ",
                    "Invite 3 active friends (each at "
            ) + PersianNum.faGrouped(activateAt)
                    + Lang.t(" کوین)، ", " coins) and ")
                    + Lang.t("می‌توانی ", "you can claim ") + PersianNum.faGrouped(m.rewardCoins)
                    + Lang.t(" کوین اضافه و نشان دعوت‌کننده ", " extra coins and the inviter badge")
                    + Lang.t("را دریافت کنی.\n\n", ".\n\n")
                    + Lang.t("پیشرفت: ", "Progress: ") + PersianNum.fa(m.progressCurrent) + Lang.t(" از ", " of ") + PersianNum.fa(m.progressTotal);
        }

        if ("MW_FAST".equals(m.id)) {
            if ("DONE".equals(m.state)) {
                return Lang.t(
                        "تبریک! ۵ دوست خریدار داری و مسیر برداشت برایت باز شده.\n\n",
                        "Congratulations! You have 5 paying friends and the withdrawal path is open.\n\n"
                ) + Lang.t(
                        "مهلت استفاده از این سهمیه ۱۰ روز است. می‌توانی از صفحه برداشت درخواست بدهی.",
                        "This slot is valid for 10 days. You can request a withdrawal from the withdrawal page."
                );
            }

            return Lang.t(
                    "این مهم‌ترین پله است:\n\n",
                    "This is the most important step:\n\n"
            ) + Lang.t(
                    "برای باز شدن برداشت باید ۵ دوست دعوت‌شده داشته باشی که جم خریده باشند ",
                    "To unlock withdrawals you need 5 invited friends who have bought gems "
            ) + Lang.t(
                    "(دوست خریدار). پس از فعال شدن، ۱۰ روز برای استفاده از سهمیه فرصت داری.\n\n",
                    "(paying friends). Once unlocked, you have 10 days to use the slot.\n\n"
            ) + Lang.t("پیشرفت: ", "Progress: ")
                    + PersianNum.fa(m.progressCurrent)
                    + Lang.t(" از ", " of ")
                    + PersianNum.fa(m.progressTotal)
                    + Lang.t(" خریدار", " paying");
        }

        // Generic description for milestones without their own text: title, a blank line, then the
        // same progress line shown on the card.
        return m.title + "\n\n" + buildMilestoneProgressText(m);
    }

    /**
     * Inflates one friend row; used both by render() and by loadMoreFriends when appending, so
     * both paths produce identical rows.
     */
    private View buildFriend(ReferralState.Friend f) {
        View v = LayoutInflater.from(this).inflate(R.layout.item_referral_friend, friendsList, false);
        Ltr.mirror(v);

        ((TextView) v.findViewById(R.id.rf_name)).setText(f.username);
        ((TextView) v.findViewById(R.id.rf_sub)).setText(buildFriendSubText(f));

        TextView avatar = v.findViewById(R.id.rf_av);
        ImageView avatarImg = v.findViewById(R.id.rf_avatar_img);
        // The letter avatar is the upper-cased first character of the username, or ? when the
        // username is null or empty; it is set even when a photo will replace it.
        avatar.setText(f.username != null && !f.username.isEmpty()
                ? f.username.substring(0, 1).toUpperCase()
                : "?");

        // A non-empty photo URL hides the letter and loads a circle-cropped image through Glide;
        // otherwise the letter shows and the image view is hidden.
        if (f.photoUrl != null && !f.photoUrl.isEmpty()) {
            avatarImg.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.GONE);
            Glide.with(this)
                    .load(f.photoUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImg);
        } else {
            avatarImg.setVisibility(View.GONE);
            avatar.setVisibility(View.VISIBLE);
        }

        TextView tag = v.findViewById(R.id.rf_tag);
        // PAYING and ACTIVE get their own tags; every other status, including null, is shown as
        // pending.
        if ("PAYING".equals(f.status)) {
            tag.setText(Lang.t("خریدار", "Paying"));
            tag.setBackgroundResource(R.drawable.ds_ref_tag_pay);
            tag.setTextColor(color(R.color.ds_gem));
        } else if ("ACTIVE".equals(f.status)) {
            tag.setText(Lang.t("فعال", "Active"));
            tag.setBackgroundResource(R.drawable.ds_ref_tag_ok);
            tag.setTextColor(color(R.color.ds_up));
        } else {
            tag.setText(Lang.t("در انتظار", "Pending"));
            tag.setBackgroundResource(R.drawable.ds_ref_tag_wait);
            tag.setTextColor(color(R.color.ds_text_tertiary));
        }

        TextView notify = v.findViewById(R.id.rf_notify);
        // Reminder button: allowed and not yet sent makes it clickable and opens the notify sheet;
        // already sent shows a dimmed, non-clickable Sent label; otherwise it is hidden.
        if (f.canNotify && !f.notified) {
            notify.setVisibility(View.VISIBLE);
            notify.setOnClickListener(view -> showNotifySheet(f));
        } else if (f.notified) {
            notify.setVisibility(View.VISIBLE);
            notify.setText(Lang.t("فرستاده شد", "Sent"));
            notify.setAlpha(0.5f);
            notify.setClickable(false);
        } else {
            notify.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * The PENDING line shows coins earned against the activation target; PAYING and the remaining
     * statuses show coins earned and days in the app, with a gem-buyer note for PAYING.
     */
    private String buildFriendSubText(ReferralState.Friend f) {
        double activateAt = state != null ? state.activateAtCoins : 1000;

        if ("PENDING".equals(f.status)) {
            return PersianNum.faGrouped(f.coinsEarned)
                    + Lang.t(" از ", " of ")
                    + PersianNum.faGrouped(activateAt)
                    + Lang.t(" کوین · هنوز فعال نشده", " coins · not active yet");
        }

        if ("PAYING".equals(f.status)) {
            return PersianNum.faGrouped(f.coinsEarned)
                    + Lang.t(" کوین کسب کرده · ", " coins earned · ")
                    + PersianNum.fa(f.activeDays)
                    + Lang.t(" روز در اپ · خریدار جم", " days in the app · gem buyer");
        }

        return PersianNum.faGrouped(f.coinsEarned)
                + Lang.t(" کوین کسب کرده · ", " coins earned · ")
                + PersianNum.fa(f.activeDays)
                + Lang.t(" روز در اپ", " days in the app");
    }

    /**
     * Opens the reminder sheet for one friend; the optional message typed there is sent together
     * with the friend's userId.
     */
    private void showNotifySheet(ReferralState.Friend f) {
        View sheetView = LayoutInflater.from(this).inflate(R.layout.sheet_referral_notify, null);
        Ltr.mirror(sheetView);

        BottomSheetDialog dialog = DsBottomSheet.create(this);
        dialog.setContentView(sheetView);

        TextView sub = sheetView.findViewById(R.id.rn_sub);
        sub.setText(Lang.t(
                "یک نوتیفیکیشن به «",
                "We'll send a notification to \""
        ) + f.username + Lang.t(
                "» می‌فرستیم که به کوینگرام برگردد. ",
                "\" asking them to come back to Coingraam. "
        ) + Lang.t(
                "می‌توانی بخشی از پیام را خودت بنویسی.",
                "You can write part of the message yourself."
        ));

        EditText text = sheetView.findViewById(R.id.rn_message);

        sheetView.findViewById(R.id.rn_send).setOnClickListener(v -> {
            // Drops taps while a reminder is in flight; the flag is shared across sheets, so a
            // second sheet cannot send either until the first call returns.
            if (notifying) return;
            notifying = true;

            // The message is trimmed, and an empty message is still sent.
            String msg = text.getText() != null ? text.getText().toString().trim() : "";
            ReferralApi.notifyFriend(f.userId, msg, new ReferralApi.Callback<ReferralState.NotifyResult>() {
                @Override
                public void onSuccess(ReferralState.NotifyResult r) {
                    notifying = false;
                    if (destroyed) return;

                    // The dialog closes only on success; on error it stays open with the typed
                    // message so the user can tap Send again.
                    dialog.dismiss();
                    toast(Lang.t("یادآوری ارسال شد 🔔", "Reminder sent 🔔"));
                    // Refetches the full state so the friend row and the quota line show the
                    // server's values after sending.
                    load(false);
                }

                @Override
                public void onError(String msg) {
                    notifying = false;
                    if (destroyed) return;
                    toast(msg);
                }
            });
        });

        sheetView.findViewById(R.id.rn_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Requests the reward for one milestone. A success toast names it and reloads; a plain error
     * only shows the message; a referral-specific error also reloads so the milestone list matches
     * the server again.
     */
    private void claim(ReferralState.Milestone m) {
        if (claiming) return;
        claiming = true;

        ReferralApi.claim(m.id, new ReferralApi.ErrorAwareCallback<ReferralState.ClaimResult>() {
            @Override
            public void onSuccess(ReferralState.ClaimResult r) {
                claiming = false;
                if (destroyed) return;

                toast(Lang.t("پاداش «", "The \"")
                        + m.title
                        + Lang.t("» واریز شد 🎉", "\" reward is credited 🎉"));
                load(false);
            }

            @Override
            public void onError(String msg) {
                claiming = false;
                if (destroyed) return;
                toast(msg);
            }

            @Override
            public void onReferralError(ReferralApi.ReferralError err) {
                claiming = false;
                if (destroyed) return;
                toast(err.message);
                load(false);
            }
        });
    }

    private void copyCode() {
        // Copies the raw state.code, never the dash placeholder, and silently does nothing before
        // the first load or when no clipboard service is available.
        if (state == null || state.code == null) return;

        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm == null) return;

        cm.setPrimaryClip(ClipData.newPlainText("referral_code", state.code));
        toast(Lang.t("نام کاربری کپی شد", "Username copied"));
    }

    private void share() {
        if (state == null) return;

        // Server-provided shareText is used as is when present; otherwise a localized sentence is
        // built with the code appended.
        String text = state.shareText != null
                ? state.shareText
                : Lang.t(
                "با نام کاربری من وارد کوینگرام شو: ",
                "Join Coingraam with my username: "
        ) + state.code;

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(send, Lang.t("اشتراک‌گذاری دعوت", "Share invite")));
    }

    /**
     * Casts to LinearLayout.LayoutParams, so it only suits views inside a LinearLayout; negative
     * weights are raised to 0.
     */
    private void setWeight(View view, float weight) {
        if (view == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        lp.weight = Math.max(0f, weight);
        view.setLayoutParams(lp);
    }

    /**
     * Resolves a color resource through the activity's resources without a theme argument.
     */
    private int color(int res) {
        return getResources().getColor(res);
    }

    /**
     * Converts dp to pixels by truncating. Example: 160dp at density 2.75 gives 440px, and 20dp at
     * 1.5 gives 30px.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Every user message on this screen, success or error, goes through this one helper.
     */
    private void toast(String msg) {
        UiToast.show(this, msg);
    }
}
