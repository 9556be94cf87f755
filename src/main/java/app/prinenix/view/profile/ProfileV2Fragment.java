/*
 * Shows the signed-in user's profile screen. When the login pref is set, it first fills the header
 * from saved prefs, then replaces those values with server data from ProfileApi; when it is not
 * set, it shows the login gate instead. applyAuthGate is the common entry point, reached from
 * onViewCreated, login events, update() and onResume, and it chains bindLocalUser, a
 * username-status request and loadAll. loadAll stores the fetched ProfileState in state and calls
 * render, which binds level, XP, wallet, streak and stats and decides whether the level-up sheet
 * or the new-badges sheet opens by itself. Avatar and frame drawing goes through bindFramedAvatar,
 * which uses a chosen preview level in place of the server level whenever previewFrameLevel is
 * above zero, and every async callback checks isAlive first because page is nulled in
 * onDestroyView.
 */
package app.prinenix.view.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.app.PrefManager;
import app.prinenix.helper.AchievementBinder;
import app.prinenix.helper.AchievementClaimUi;
import app.prinenix.helper.ApiHeaders;
import app.prinenix.helper.AppUpdate;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.AvatarFrameBinder;
import app.prinenix.helper.AvatarFrames;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.ImageUrlHelper;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LevelPerkCopy;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.ProfileApi;
import app.prinenix.helper.ServerUrls;
import app.prinenix.helper.UiToast;
import app.prinenix.helper.Updateable;
import app.prinenix.model.AchievementClaimResult;
import app.prinenix.model.AchievementItem;
import app.prinenix.model.LevelClaimResult;
import app.prinenix.model.ProfileState;
import app.prinenix.view.activity.AboutActivity;
import app.prinenix.view.activity.BookmarkList;
import app.prinenix.view.activity.ChangeImage;
import app.prinenix.view.activity.MainActivity;
import app.prinenix.view.activity.MyReviews;
import app.prinenix.view.activity.PaymentsActivity;
import app.prinenix.view.activity.RulesActivity;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.custom.ArcProgressView;
import app.prinenix.view.custom.MaxHeightScrollView;

import com.android.volley.AuthFailureError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Updateable so an outside caller can ask for a fresh gate check and reload through
 * update().
 */
public class ProfileV2Fragment extends Fragment implements Updateable {

    /**
     * Static handle to the avatar view. bindViews sets it and onDestroyView clears it to null, so
     * any reader must expect null once the view is gone.
     */
    public static CircleImageView imguser;

    /**
     * Root of the inflated layout; null between onDestroyView and the next onCreateView, which
     * isAlive relies on.
     */
    private View page;
    private NestedScrollView scroll;
    private ProgressBar loading;
    private View skeleton;
    private ArcProgressView xpRing;
    private CircleImageView avatar;
    private View avatarWrap;
    private ImageView avatarFrame;
    private View avatarEdit;
    private TextView levelBadge;
    private TextView username;
    private TextView coinInline;
    private TextView coinUsd;
    private TextView levelPill;
    private TextView levelTitleShort;
    private TextView meta;
    private TextView levelTitle;
    private TextView xpLabel;
    private ProgressBar xpBar;
    private TextView xpFooter;
    /** تا اولین لود از سرور null است */
    private ProfileState state;
    private LinearLayout levelupBanner;
    private TextView levelupText;
    private LinearLayout walletCoin;
    private LinearLayout walletGem;
    private TextView coinValue;
    private TextView gemValue;
    private LinearLayout statStreakCell;
    private TextView statStreakValue;
    private TextView statAccuracyValue;
    private TextView statRankValue;
    private TextView statAnalysesValue;
    private TextView badgesCount;
    private TextView badgesSeeAll;
    private HorizontalScrollView badgesScroll;
    private LinearLayout badgesRail;
    private LinearLayout settingsList;

    private View frameTester;
    private TextView frameTesterLabel;
    private TextView frameTesterPrev;
    private TextView frameTesterNext;
    private TextView frameTesterReset;
    private LinearLayout frameTesterTiers;
    private View updateTester;
    /** 0 = حالت عادی (سرور), 1–30 = پیش‌نمایش قاب */
    private int previewFrameLevel = 0;
    /**
     * Upper bound for preview levels and the wrap point in shiftPreviewFrame. previewFrameForLevel
     * indexes FRAME_INNER_RATIOS with level minus one after clamping to 1..30, so the table's 30
     * entries must stay in step with this value.
     */
    private static final int FRAME_PREVIEW_MAX = 30;

    /**
     * Last achievements list from the server. It stays null until the first successful fetch, and
     * renderBadgesRail does nothing while it is null.
     */
    private List<AchievementItem> achievements;

    /** نسبت داخلی قاب برای پیش‌نمایش هر سطح */
    private static final float[] FRAME_INNER_RATIOS = {
            .547f, .519f, .512f, .497f, .469f, .547f, .519f, .516f, .519f, .494f,
            .563f, .534f, .531f, .525f, .503f, .525f, .519f, .522f, .509f, .509f,
            .509f, .506f, .503f, .478f, .478f, .512f, .500f, .491f, .481f, .444f
    };

    /**
     * Set just before render opens the level-up sheet on its own, so later renders in the same
     * fragment instance only show the banner; a banner tap can still open the sheet.
     */
    private boolean levelUpDialogShownThisSession = false;
    /**
     * Set before the new-badges sheet opens and reset to false only if ProfileSheets.showContent
     * returns null, so a failed attempt can try again on the next render.
     */
    private boolean achievementNoticeShownThisSession = false;
    private boolean celebrationDialogVisible = false;
    /**
     * Set in onDestroyView and cleared in onCreateView; isAlive reads it so callbacks that arrive
     * late skip all view work.
     */
    private boolean destroyed = false;
    /** آخرین بار که پروفایل از سرور لود شد (برای throttle در onResume) */
    private long stateLoadedAt = 0L;
    /**
     * onResume reloads only when more than 30 000 ms have passed since stateLoadedAt. For example,
     * returning 12 s after a load only rebinds the avatar, while returning after 45 s calls
     * loadAll.
     */
    private static final long RESUME_REFRESH_THROTTLE_MS = 30_000L;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started; the returned data goes to GoogleAuthHelper only while the
     * fragment is attached.
     */
    private final ActivityResultLauncher<Intent> googleSignInLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (getActivity() != null && isAdded())
                    app.prinenix.helper.GoogleAuthHelper.handleSignInResult(getActivity(), result.getData());
            });

    /**
     * Added in onStart and removed in onStop and onDestroyView; each login event re-runs
     * applyAuthGate so the gate hides and the profile loads.
     */
    private final AuthGate.LoginListener loginRefreshListener = new AuthGate.LoginListener() {
        @Override
        public void onLoggedIn() {
            if (isAlive())
                applyAuthGate();
        }
    };

    /**
     * Inflates through a ContextThemeWrapper so the layout resolves Theme_Prinenix2025 attributes
     * whatever the host activity's theme is, then passes the page through Ltr.mirror before
     * returning it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Cleared here because the same fragment instance can get a new view after onDestroyView
        // set it.
        destroyed = false;
        android.content.Context themed = new ContextThemeWrapper(requireContext(), R.style.Theme_Prinenix2025);
        LayoutInflater ti = inflater.cloneInContext(themed);
        page = ti.inflate(R.layout.fragment_profile_v2, container, false);
        app.prinenix.helper.Ltr.mirror(page);
        return page;
    }

    /**
     * The steps depend on their order: bindViews fills the fields that wireListeners and
     * applyAuthGate dereference, and ProfileLoginGate receives applyAuthGate as its callback so
     * actions taken on the gate can re-check the login state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        wireListeners();
        ProfileLoginGate.wire(this, page, googleSignInLauncher, this::applyAuthGate);
        applyAuthGate();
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

    /**
     * Handles a return to the screen. If the user is logged in but the gate is still visible,
     * login happened while the screen was away, so a full applyAuthGate runs. Otherwise a
     * logged-in user gets a throttled reload, and a logged-out user gets nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isAlive()) return;
        boolean loggedIn = AppController.getInstance().getPrefManger().getLogin();
        View gate = page.findViewById(R.id.profile_login_gate);
        // The gate counts as stale only when the login pref is already true; a logged-out user
        // with a visible gate falls through and nothing is reloaded.
        boolean gateVisible = loggedIn && gate != null && gate.getVisibility() == View.VISIBLE;
        if (gateVisible) {
            applyAuthGate();
            return;
        }
        if (loggedIn) {
            // A missing state always forces a load, so the throttle only matters after one
            // successful fetch.
            boolean shouldRefresh = state == null
                    || System.currentTimeMillis() - stateLoadedAt > RESUME_REFRESH_THROTTLE_MS;
            if (shouldRefresh) {
                loadAll();
            } else {
                // The photo may have changed since the last load, so the cached one is used.
                if (state != null)
                    state.photoUrl = AppController.getInstance().getPrefManger().getUserImage();
                // Rebinds with the current server frame so a photo changed elsewhere shows without
                // a network call.
                bindAvatarImage();
            }
        }
    }

    @Override
    public void update() {
        if (isAlive())
            applyAuthGate();
    }

    /**
     * Drops the listener, imguser and page so the old view tree is no longer referenced, and sets
     * destroyed so pending callbacks see isAlive as false.
     */
    @Override
    public void onDestroyView() {
        AuthGate.removeLoginListener(loginRefreshListener);
        destroyed = true;
        imguser = null;
        page = null;
        super.onDestroyView();
    }

    /**
     * All four conditions must hold. This is the guard used before any view work in callbacks,
     * listeners and the dialogs' follow-up actions.
     */
    private boolean isAlive() {
        return isAdded() && page != null && !destroyed && getContext() != null;
    }

    /**
     * Looks up every view once. Many are null-checked later, but username, coinValue, gemValue,
     * levelupBanner, walletCoin, walletGem, badgesSeeAll, levelTitle, xpLabel, xpFooter and the
     * stat views are used directly, so those ids must exist in the layout.
     */
    private void bindViews() {
        scroll = page.findViewById(R.id.profile_scroll);
        loading = page.findViewById(R.id.profile_loading);
        skeleton = page.findViewById(R.id.profile_skeleton);
        xpRing = page.findViewById(R.id.profile_xp_ring);
        xpRing.setColors(0xFF1A2440, 0xFF8B5CF6, 0xFFFFD166);
        avatar = page.findViewById(R.id.profile_avatar);
        // Publishes the same avatar view through the static field.
        imguser = avatar;
        avatarWrap = page.findViewById(R.id.profile_avatar_wrap);
        avatarFrame = page.findViewById(R.id.profile_avatar_frame);
        avatarEdit = page.findViewById(R.id.profile_avatar_edit);
        levelBadge = page.findViewById(R.id.profile_level_badge);
        username = page.findViewById(R.id.profile_username);
        coinInline = page.findViewById(R.id.profile_coin_inline);
        coinUsd = page.findViewById(R.id.profile_coin_usd);
        levelPill = page.findViewById(R.id.profile_level_pill);
        levelTitleShort = page.findViewById(R.id.profile_level_title_short);
        meta = page.findViewById(R.id.profile_meta);
        levelTitle = page.findViewById(R.id.profile_level_title);
        xpLabel = page.findViewById(R.id.profile_xp_label);
        xpBar = page.findViewById(R.id.profile_xp_bar);
        xpFooter = page.findViewById(R.id.profile_xp_footer);
        levelupBanner = page.findViewById(R.id.profile_levelup_banner);
        levelupText = page.findViewById(R.id.profile_levelup_text);
        walletCoin = page.findViewById(R.id.profile_wallet_coin);
        walletGem = page.findViewById(R.id.profile_wallet_gem);
        coinValue = page.findViewById(R.id.profile_coin_value);
        gemValue = page.findViewById(R.id.profile_gem_value);
        statStreakCell = page.findViewById(R.id.profile_stat_streak);
        statStreakValue = page.findViewById(R.id.profile_stat_streak_value);
        statAccuracyValue = page.findViewById(R.id.profile_stat_accuracy_value);
        statRankValue = page.findViewById(R.id.profile_stat_rank_value);
        statAnalysesValue = page.findViewById(R.id.profile_stat_analyses_value);
        badgesCount = page.findViewById(R.id.profile_badges_count);
        badgesSeeAll = page.findViewById(R.id.profile_badges_see_all);
        badgesScroll = page.findViewById(R.id.profile_badges_scroll);
        badgesRail = page.findViewById(R.id.profile_badges_rail);
        settingsList = page.findViewById(R.id.profile_settings_list);
        frameTester = page.findViewById(R.id.profile_frame_tester);
        frameTesterLabel = page.findViewById(R.id.profile_frame_tester_label);
        frameTesterPrev = page.findViewById(R.id.profile_frame_tester_prev);
        frameTesterNext = page.findViewById(R.id.profile_frame_tester_next);
        frameTesterReset = page.findViewById(R.id.profile_frame_tester_reset);
        frameTesterTiers = page.findViewById(R.id.profile_frame_tester_tiers);
        updateTester = page.findViewById(R.id.profile_update_tester);
        // These calls come after all lookups because they read the fields assigned above.
        setupFrameTester();
        setupUpdateTester();
        buildSettingsMenu();
        applyProfileBoldTitles();
    }

    /**
     * Hands the page and a fixed list of view ids to DsTypeface.bold. The null check covers calls
     * made after the view is destroyed.
     */
    private void applyProfileBoldTitles() {
        if (page == null) return;
        app.prinenix.helper.DsTypeface.bold(page,
                R.id.profile_username,
                R.id.profile_coin_inline,
                R.id.profile_coin_usd,
                R.id.profile_coin_value,
                R.id.profile_gem_value,
                R.id.profile_hero_title,
                R.id.profile_level_title,
                R.id.profile_xp_label,
                R.id.profile_levelup_text,
                R.id.profile_badges_see_all,
                R.id.profile_stat_streak_value,
                R.id.profile_stat_accuracy_value,
                R.id.profile_stat_rank_value,
                R.id.profile_stat_analyses_value);
    }

    /** تستر قاب همیشه مخفی است */
    private void setupFrameTester() {
        // The block is hidden whenever its id exists in the layout, whatever the preview state is.
        if (frameTester == null) return;
        frameTester.setVisibility(View.GONE);
    }

    /**
     * Prev and next step the preview by one level with wrap-around, through shiftPreviewFrame.
     */
    private void onFramePrevClick(View v) { shiftPreviewFrame(-1); }
    private void onFrameNextClick(View v) { shiftPreviewFrame(1); }
    /**
     * Reset returns previewFrameLevel to 0, so the server frame and level drive the avatar and
     * pill again.
     */
    private void onFrameResetClick(View v) {
        previewFrameLevel = 0;
        applyPreviewOrServerFrame();
    }

    /**
     * Hides the update tester block whenever its id exists in the layout.
     */
    private void setupUpdateTester() {
        if (updateTester == null) return;
        updateTester.setVisibility(View.GONE);
    }

    /**
     * This handler and the six after it each pass the host activity to one AppUpdate debug entry
     * point; getActivity can be null if the fragment has been detached.
     */
    private void onUpdateForceClick(View v) {
        AppUpdate.debugPreviewForce(getActivity());
    }

    private void onUpdateOptionalClick(View v) {
        AppUpdate.debugPreviewOptional(getActivity());
    }

    private void onUpdateWhatsNewClick(View v) {
        AppUpdate.debugPreviewWhatsNew(getActivity());
    }

    private void onArmForceClick(View v) {
        AppUpdate.debugArmForceNextLaunch(getActivity());
    }

    private void onArmOptionalClick(View v) {
        AppUpdate.debugArmOptionalNextLaunch(getActivity());
    }

    private void onArmWhatsNewClick(View v) {
        AppUpdate.debugArmWhatsNewNextLaunch(getActivity());
    }

    private void onClearUpdateStateClick(View v) {
        AppUpdate.debugClearUpdateState(getActivity());
    }

    /**
     * Builds one chip for each tier's first level (1, 6, 11, 16, 21, 26). These starts match the
     * five-level bands in tierKeyForLevel and tierTitleFa, and tapping a chip jumps the preview
     * straight to that level.
     */
    private void buildTierJumpButtons() {
        if (frameTesterTiers == null || getContext() == null) return;
        // Clearing first keeps repeated calls from stacking duplicate chips.
        frameTesterTiers.removeAllViews();
        String[][] tiers = {{"1", Lang.t("آغاز", "Dawn")}, {"6", Lang.t("مدار", "Orbit")}, {"11", Lang.t("بلور", "Crystal")},
                {"16", Lang.t("درخشان", "Radiant")}, {"21", Lang.t("یخ‌شکن", "Icebreaker")}, {"26", Lang.t("تاجدار", "Crowned")}};
        for (int i = 0; i < tiers.length; i++) {
            final int lv = Integer.parseInt(tiers[i][0]);
            TextView chip = new TextView(requireContext());
            chip.setText(PersianNum.fa(lv) + " " + tiers[i][1]);
            chip.setTextSize(11);
            chip.setTextColor(0xFFE9ECF6);
            // If the font asset fails to load, the chip keeps the default typeface and the error
            // is dropped.
            try {
                chip.setTypeface(android.graphics.Typeface.createFromAsset(requireContext().getAssets(), "fonts/isans_bold.ttf"));
            } catch (Exception ignored) {}
            chip.setBackgroundResource(R.drawable.ds_stat_card);
            chip.setPadding(dp(12), dp(8), dp(12), dp(8));
            chip.setClickable(true);
            chip.setFocusable(true);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only chips after the first get a 6dp start margin, so the row has no leading gap.
            if (i > 0) lp.setMargins(dp(6), 0, 0, 0);
            chip.setLayoutParams(lp);
            final int targetLevel = lv;
            chip.setOnClickListener(v -> {
                previewFrameLevel = targetLevel;
                applyPreviewOrServerFrame();
            });
            frameTesterTiers.addView(chip);
        }
    }

    /**
     * The starting level is the active preview if there is one, else the server level, else 1. The
     * result wraps at both ends: 1 with delta -1 becomes 30, and 30 with +1 becomes 1. For
     * example, server level 7 with no preview and delta +1 sets the preview to 8.
     */
    private void shiftPreviewFrame(int delta) {
        int base = previewFrameLevel > 0
                ? previewFrameLevel
                : (state != null && state.level != null ? state.level.level : 1);
        int next = base + delta;
        if (next < 1) next = FRAME_PREVIEW_MAX;
        if (next > FRAME_PREVIEW_MAX) next = 1;
        previewFrameLevel = next;
        applyPreviewOrServerFrame();
    }

    @SuppressLint("SetTextI18n")
    private void applyPreviewOrServerFrame() {
        if (!isAlive()) return;
        if (previewFrameLevel > 0) {
            bindFramedAvatar(previewFrameForLevel(previewFrameLevel));
            if (levelBadge != null) levelBadge.setVisibility(View.GONE);
            bindLevelPill(previewFrameLevel, tierTitleFa(previewFrameLevel));
        } else {
            bindFramedAvatar(state != null ? state.avatarFrame : null);
            if (state != null && state.level != null) {
                if (levelBadge != null) levelBadge.setVisibility(View.GONE);
                bindLevelPill(state.level.level, state.level.displayTitle());
            }
        }
        updateFrameTesterLabel();
    }

    @SuppressLint("SetTextI18n")
    private void updateFrameTesterLabel() {
        if (frameTesterLabel == null) return;
        if (previewFrameLevel > 0) {
            frameTesterLabel.setText(Lang.t("پیش‌نمایش · سطح ", "Preview · level ")
                    + PersianNum.fa(previewFrameLevel) + " / " + PersianNum.fa(FRAME_PREVIEW_MAX)
                    + " — " + tierTitleFa(previewFrameLevel));
        } else {
            // lv stays 0 before the first load, which selects the shorter label that has no level
            // number.
            int lv = state != null && state.level != null ? state.level.level : 0;
            String tier = state != null && state.avatarFrame != null ? state.avatarFrame.titleFa : "—";
            frameTesterLabel.setText(lv > 0
                    ? Lang.t("قاب واقعی سرور · سطح ", "Real server frame · level ")
                    + PersianNum.fa(lv) + " — " + tier
                    : Lang.t("قاب واقعی سرور", "Real server frame"));
        }
    }

    /** پیش‌نمایش قاب بدون دست‌زدن به level واقعی پروفایل */
    private static ProfileState.AvatarFrame previewFrameForLevel(int level) {
        // Clamps to 1..30 first, so the key runs from lv01 to lv30 and the ratio index lv-1 stays
        // inside the table. For example, 0 or -3 becomes level 1 with key lv01, and 45 becomes
        // lv30. The frame's min and max level are both the chosen level, and the state's real
        // level is never touched.
        int lv = Math.max(1, Math.min(FRAME_PREVIEW_MAX, level));
        ProfileState.AvatarFrame f = new ProfileState.AvatarFrame();
        f.key = String.format(java.util.Locale.US, "lv%02d", lv);
        f.tier = tierKeyForLevel(lv);
        f.titleFa = tierTitleFa(lv);
        f.minLevel = lv;
        f.maxLevel = lv;
        f.imageUrl = AvatarFrames.cdnUrl(lv);
        f.innerRatio = FRAME_INNER_RATIOS[lv - 1];
        return f;
    }

    /**
     * Maps five-level bands to frame tier keys: 1–5, 6–10, 11–15, 16–20 and 21–25, with everything
     * above 25 in the last band and anything below 1 in the first. For example, 12 gives crystal
     * and 26 gives royal.
     */
    private static String tierKeyForLevel(int lv) {
        if (lv <= 5) return "sprout";
        if (lv <= 10) return "orbit";
        if (lv <= 15) return "crystal";
        if (lv <= 20) return "gold";
        if (lv <= 25) return "ice";
        return "royal";
    }

    /**
     * Uses the same band limits as tierKeyForLevel but returns the localised title; keep the two
     * in step so a preview frame's key and title agree.
     */
    private static String tierTitleFa(int lv) {
        if (lv <= 5) return Lang.t("آغاز", "Dawn");
        if (lv <= 10) return Lang.t("مدار", "Orbit");
        if (lv <= 15) return Lang.t("بلور", "Crystal");
        if (lv <= 20) return Lang.t("درخشان", "Radiant");
        if (lv <= 25) return Lang.t("یخ‌شکن", "Icebreaker");
        return Lang.t("تاجدار", "Crowned");
    }

    /**
     * Inside MainActivity the fragment's own toolbar is hidden; in any other AppCompatActivity,
     * CoinStyleToolbar sets it up with the Profile title.
     */
    private void wireListeners() {
        Toolbar tb = page.findViewById(R.id.profile_toolbar);
        boolean hostedInMain = getActivity() instanceof MainActivity;
        if (tb != null && hostedInMain)
            tb.setVisibility(View.GONE);
        else if (tb != null && requireActivity() instanceof AppCompatActivity)
            CoinStyleToolbar.apply((AppCompatActivity) requireActivity(), tb,
                    Lang.t("پروفایل", "Profile"));

        // The banner reopens the level-up sheet; showLevelUpDialog returns early when no claim is
        // pending.
        levelupBanner.setOnClickListener(v -> showLevelUpDialog());
        // Wallet screens are opened by class name through openClass, which turns a failed launch
        // into a toast.
        walletCoin.setOnClickListener(v -> openClass("app.prinenix.view.withdrawal.WithdrawalV2Activity"));
        walletGem.setOnClickListener(v -> openClass("app.prinenix.view.gems.GemsV2Activity"));
        badgesSeeAll.setOnClickListener(v -> openAllAchievements());
        // The same listener goes on the edit badge, wrapper, photo and frame, so a tap anywhere on
        // the avatar opens ChangeImage.
        View.OnClickListener openChangeImage = v -> {
            if (getActivity() == null) return;
            startActivity(new Intent(getActivity(), ChangeImage.class));
        };
        if (avatarEdit != null) avatarEdit.setOnClickListener(openChangeImage);
        if (avatarWrap != null) avatarWrap.setOnClickListener(openChangeImage);
        if (avatar != null) avatar.setOnClickListener(openChangeImage);
        if (avatarFrame != null) avatarFrame.setOnClickListener(openChangeImage);
    }

    /**
     * Rebuilds the whole list from scratch. It runs again after a username change and when the
     * server changes the username flag, so the dimmed look of that row follows the stored flag.
     * Which rows appear depends on Lang.isFa: payments and FAQ appear only in Persian, and delete
     * account appears only otherwise.
     */
    private void buildSettingsMenu() {
        if (settingsList == null || getContext() == null) return;
        settingsList.removeAllViews();
        addSettingRow(getString(R.string.bookmarkNews), R.drawable.ic_bookmark_border_black_36dp, false,
                () -> startActivity(new Intent(getActivity(), BookmarkList.class)));
        addSettingRow(getString(R.string.myreviews), R.drawable.review_image, false,
                () -> startActivity(new Intent(getActivity(), MyReviews.class)));
        addSettingRow(getString(R.string.resetportfo), R.drawable.reset_portfo, false,
                () -> ProfileSheets.showResetPortfolio(requireActivity()));
        // Read once per build. A false value draws the row locked, but its click still opens the
        // change-username sheet.
        boolean canEditUsername = AppController.getInstance().getPrefManger().getCanChangeUsername();
        addSettingRow(getString(R.string.changeusername), R.drawable.ds_ic_edit, false, !canEditUsername,
                () -> ProfileSheets.showChangeUsername(requireActivity(), () -> {
                    if (username != null)
                        username.setText(AppController.getInstance().getPrefManger().getUserName());
                    buildSettingsMenu();
                }));
        if (Lang.isFa())
            addSettingRow(getString(R.string.payments), R.drawable.checked, false,
                    () -> startActivity(new Intent(getActivity(), PaymentsActivity.class)));
        addSettingRow(getString(R.string.changelang), R.drawable.langicon, false,
                () -> ProfileSheets.showLang(requireActivity()));
        addSettingRow(getString(R.string.darkmode), R.drawable.moon, false,
                () -> ProfileSheets.showDarkMode(requireActivity()));
        addSettingRow(getString(R.string.rules), R.drawable.rules, false,
                () -> startActivity(new Intent(getActivity(), RulesActivity.class)));
        addSettingRow(getString(R.string.contact), R.drawable.support, false,
                () -> ProfileSheets.showContact(requireActivity()));
        addSettingRow(getString(R.string.aboutus), R.drawable.question, false,
                () -> startActivity(new Intent(getActivity(), AboutActivity.class)));
        if (Lang.isFa())
            addSettingRow(getString(R.string.faq), R.drawable.faq2, false, () -> {
                Intent i = new Intent(getActivity(), SingleNews.class);
                // The article id is passed to SingleNews as a string extra named id.
                i.putExtra("id", "2517");
                startActivity(i);
            });
        if (!Lang.isFa())
            addSettingRow(getString(R.string.delete_account), R.drawable.trash, true,
                    () -> ProfileSheets.showDeleteAccount(requireActivity()));
        addSettingRow(getString(R.string.logout), R.drawable.logout, true,
                () -> ProfileSheets.showLogout(requireActivity()));
    }

    /**
     * Shorthand for a row that is not locked.
     */
    private void addSettingRow(String title, int iconRes, boolean danger, Runnable onClick) {
        addSettingRow(title, iconRes, danger, false, onClick);
    }

    /**
     * A 1px divider goes before every row except the first, so dividers only sit between rows.
     * When both danger and locked are true, danger wins, and an iconRes of 0 hides the icon.
     */
    private void addSettingRow(String title, int iconRes, boolean danger, boolean locked, Runnable onClick) {
        if (settingsList.getChildCount() > 0) {
            View divider = new View(requireContext());
            // The local LayoutParams is named dp, yet dp(14) below still calls the method, because
            // Java keeps method and variable names in separate namespaces.
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            dp.setMargins(dp(14), 0, dp(14), 0);
            divider.setLayoutParams(dp);
            divider.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ds_divider));
            settingsList.addView(divider);
        }
        View row = LayoutInflater.from(requireContext()).inflate(R.layout.item_profile_settings_row, settingsList, false);
        app.prinenix.helper.Ltr.mirror(row);
        TextView tv = row.findViewById(R.id.psr_title);
        ImageView iv = row.findViewById(R.id.psr_icon);
        TextView chevron = row.findViewById(R.id.psr_chevron);
        // The chevron glyph is picked by language so it points the way that language reads.
        if (chevron != null)
            chevron.setText(Lang.isFa() ? "‹" : "›");
        tv.setText(title);
        if (danger) {
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.ds_down));
            iv.setColorFilter(ContextCompat.getColor(requireContext(), R.color.ds_down));
        } else if (locked) {
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.ds_text_tertiary));
            iv.setColorFilter(ContextCompat.getColor(requireContext(), R.color.ds_text_tertiary));
            row.setAlpha(0.55f);
        } else
            iv.setColorFilter(ContextCompat.getColor(requireContext(), R.color.ds_brand));
        if (iconRes != 0) {
            iv.setImageResource(iconRes);
            iv.setVisibility(View.VISIBLE);
        } else
            iv.setVisibility(View.GONE);
        // Each click checks for a host activity, since every action starts an activity or opens a
        // sheet on one.
        row.setOnClickListener(v -> {
            if (getActivity() == null) return;
            onClick.run();
        });
        settingsList.addView(row);
    }

    /**
     * Builds an explicit intent from a class name, so these activity classes need no compile-time
     * reference. Any exception from startActivity, such as ActivityNotFoundException for an
     * undeclared class, becomes a short toast.
     */
    private void openClass(String className) {
        if (getActivity() == null) return;
        try {
            Intent i = new Intent();
            i.setClassName(getActivity(), className);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getActivity(), Lang.t("این صفحه در دسترس نیست", "This page is unavailable"), Toast.LENGTH_SHORT).show();
        }
    }

    private void openAllAchievements() {
        openClass("app.prinenix.view.profile.AchievementsV2Activity");
    }

    /**
     * Reads the login pref each time. When logged out, it shows the gate, hides the scroll,
     * spinner and skeleton, and stops. When logged in, it shows cached values first, asks the
     * server about username changes, and then calls loadAll with no throttle.
     */
    private void applyAuthGate() {
        if (!isAlive()) return;
        boolean ok = AppController.getInstance().getPrefManger().getLogin();
        View gate = page.findViewById(R.id.profile_login_gate);
        if (gate != null) gate.setVisibility(ok ? View.GONE : View.VISIBLE);
        if (scroll != null) scroll.setVisibility(ok ? View.VISIBLE : View.GONE);
        if (!ok) {
            if (loading != null) loading.setVisibility(View.GONE);
            app.prinenix.helper.SkeletonUtil.hide(skeleton);
            return;
        }
        bindLocalUser();
        refreshUsernameChangeFlag();
        loadAll();
    }

    /** skeleton فقط در اولین load */
    private void showProfileSkeleton(boolean show) {
        // Showing sets the scroll to INVISIBLE, which keeps its layout space while the skeleton
        // covers it; hiding makes the scroll visible again. The spinner is hidden in both cases.
        if (!isAlive()) return;
        if (show) {
            if (scroll != null) scroll.setVisibility(View.INVISIBLE);
            app.prinenix.helper.SkeletonUtil.show(skeleton);
            if (loading != null) loading.setVisibility(View.GONE);
        } else {
            app.prinenix.helper.SkeletonUtil.hide(skeleton);
            if (scroll != null) scroll.setVisibility(View.VISIBLE);
            if (loading != null) loading.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a GET request (Volley method 0) with auth headers. From the content object it stores
     * canChangeUsername, which defaults to true when the key is missing, and it replaces the saved
     * and shown username when the server sends a non-empty one. The menu is rebuilt only if the
     * flag actually changed; parse errors and network errors are ignored.
     */
    private void refreshUsernameChangeFlag() {
        if (getActivity() == null) return;
        com.android.volley.toolbox.StringRequest req = new com.android.volley.toolbox.StringRequest(0,
                ServerUrls.URL + "users/username-change-status/",
                response -> {
                    // The response can arrive after the view is gone, so nothing is stored or
                    // shown in that case.
                    if (!isAlive()) return;
                    try {
                        JSONObject j = new JSONObject(response);
                        JSONObject c = j.optJSONObject("content");
                        if (c == null) return;
                        boolean canChange = c.optBoolean("canChangeUsername", true);
                        String srvUser = c.optString("username", "");
                        PrefManager pref = AppController.getInstance().getPrefManger();
                        boolean oldFlag = pref.getCanChangeUsername();
                        pref.setCanChangeUsername(canChange);
                        if (srvUser != null && !srvUser.isEmpty()) {
                            pref.setUserName(srvUser);
                            if (username != null) username.setText(srvUser);
                        }
                        if (oldFlag != canChange)
                            buildSettingsMenu();
                    } catch (Exception ignored) {}
                },
                error -> {}) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return ApiHeaders.auth();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Fills the header from saved prefs before the server answers. Coins are parsed as a double
     * for grouped formatting; a stored value that fails to parse is passed to PersianNum.fa
     * unchanged instead.
     */
    private void bindLocalUser() {
        username.setText(AppController.getInstance().getPrefManger().getUserName());
        if (coinInline != null) {
            try {
                double c = Double.parseDouble(AppController.getInstance().getPrefManger().getUserCoins());
                coinInline.setText(PersianNum.faGrouped(c));
            } catch (Exception e) {
                coinInline.setText(PersianNum.fa(AppController.getInstance().getPrefManger().getUserCoins()));
            }
        }
        bindCoinUsd();
        // On the first call state is null, so the avatar uses the saved photo with no frame, and
        // the pill is left alone until the level is known.
        applyPreviewOrServerFrame();
    }

    /** دلار کیف پول از پاسخ سرور یا مقدار ذخیره‌شده */
    private void bindCoinUsd() {
        // A negative walletCoinUsd counts as absent, and the saved pref string is used instead.
        // For example, 0.05 becomes "0.0500", keeps four decimals in formatUsdDisplay and shows as
        // "~ $0.0500", while 12.3 becomes "12.3000" and shows as "~ $12.30". A null result hides
        // the view.
        String usd = state != null && state.walletCoinUsd >= 0
                ? String.format(java.util.Locale.US, "%.4f", state.walletCoinUsd)
                : AppController.getInstance().getPrefManger().getUserCoinsInUsd();
        usd = formatUsdDisplay(usd);
        if (coinUsd != null) {
            if (usd != null) {
                coinUsd.setText("~ $" + usd);
                coinUsd.setVisibility(View.VISIBLE);
            } else
                coinUsd.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindLevelPill(int lv, String tier) {
        if (levelPill == null) return;
        String title = tier != null && !tier.trim().isEmpty() ? tier.trim()
                : Lang.t("رهرو", "Pathwalker");
        levelPill.setText(Lang.t("سطح ", "Level ") + PersianNum.fa(Math.max(1, lv))
                + " · " + title);
        if (levelTitleShort != null) levelTitleShort.setText(title);
    }

    /**
     * Uses the server frame, which is null before the first load.
     */
    private void bindAvatarImage() {
        bindFramedAvatar(state != null ? state.avatarFrame : null);
    }

    /**
     * The photo comes from state.photoUrl when it is not blank, otherwise from the saved pref.
     * Blank text or a literal "null" means no photo; any other URL is trimmed and normalised. The
     * frame level is chosen in this order: the preview level, the server level, a level derived
     * from the frame, and finally 1.
     */
    private void bindFramedAvatar(@Nullable ProfileState.AvatarFrame frame) {
        if (avatar == null || !isAlive() || getContext() == null) return;
        String urlRaw = null;
        if (state != null && state.photoUrl != null && !state.photoUrl.trim().isEmpty())
            urlRaw = state.photoUrl;
        else
            urlRaw = AppController.getInstance().getPrefManger().getUserImage();
        if (urlRaw == null || urlRaw.trim().isEmpty() || "null".equalsIgnoreCase(urlRaw.trim()))
            urlRaw = null;
        else {
            urlRaw = ImageUrlHelper.normalize(urlRaw.trim());
            if (urlRaw.isEmpty()) urlRaw = null;
        }
        // A server photo URL that differs from the saved one is written back to prefs, so the next
        // bindLocalUser starts from it.
        if (state != null && state.photoUrl != null) {
            String srvUrl = AppController.getInstance().getPrefManger().getUserImage();
            if (!state.photoUrl.equals(srvUrl))
                AppController.getInstance().getPrefManger().setUserImage(state.photoUrl);
        }
        String uname = AppController.getInstance().getPrefManger().getUserName();
        int frameLevel = previewFrameLevel > 0 ? previewFrameLevel
                : (state != null && state.level != null ? state.level.level
                : (frame != null ? AvatarFrames.levelFromFrame(frame) : 1));
        AvatarFrameBinder.bind(requireContext(), avatarWrap, avatar, null, avatarFrame,
                urlRaw, uname, frameLevel, frame);
        // Every avatar bind leaves the XP ring INVISIBLE, so render's setProgress on it does not
        // show on screen.
        if (xpRing != null) xpRing.setVisibility(View.INVISIBLE);
        // قاب باید روی عکس کاربر قرار بگیرد
        if (avatarFrame != null) avatarFrame.bringToFront();
        if (levelBadge != null) levelBadge.setVisibility(View.GONE);
        // The edit badge is raised last, so it sits above the frame that was just brought forward.
        if (avatarEdit != null) avatarEdit.bringToFront();
    }

    /**
     * Returns null for null, empty or "null" text. Commas are stripped before parsing; values
     * strictly between 0 and 0.1 keep four decimals, and all others get two. For example, "0.0312"
     * stays "0.0312", "1,234.5" becomes "1234.50" and "0" becomes "0.00". Text that fails to parse
     * is returned unchanged.
     */
    private static String formatUsdDisplay(@Nullable String usdText) {
        if (usdText == null || usdText.isEmpty() || "null".equalsIgnoreCase(usdText))
            return null;
        try {
            double value = Double.parseDouble(usdText.replace(",", "").trim());
            if (value > 0 && value < 0.1)
                return String.format(java.util.Locale.US, "%.4f", value);
            return String.format(java.util.Locale.US, "%.2f", value);
        } catch (NumberFormatException e) {
            return usdText;
        }
    }

    /** نسبت xpInLevel به xpToNext؛ اگر xpToNext صفر باشد progressPercent سرور */
    private static int xpProgressPercent(@Nullable ProfileState.Level level) {
        // A null level gives 0. The result is always clamped to 0..100, and when xpToNext is zero
        // or negative the server's progressPercent is used instead, so 130 from the server still
        // shows as 100.
        if (level == null) return 0;
        if (level.xpToNext > 0)
            return Math.max(0, Math.min(100, (int) Math.round(level.xpInLevel / level.xpToNext * 100.0)));
        return Math.max(0, Math.min(100, level.progressPercent));
    }

    /**
     * Starts two independent requests, one for the profile state and one for achievements. Only
     * the first load, when state is still null, shows the skeleton and reports errors; later
     * failures leave the old screen in place silently. firstLoad is captured once, so the callback
     * hides the skeleton exactly when this call showed it.
     */
    private void loadAll() {
        boolean firstLoad = state == null;
        if (firstLoad) showProfileSkeleton(true);
        ProfileApi.getState(new ProfileApi.Callback<ProfileState>() {
            @Override public void onSuccess(@NonNull ProfileState data) {
                if (!isAlive()) return;
                state = data;
                // This timestamp drives the 30 s reload throttle in onResume.
                stateLoadedAt = System.currentTimeMillis();
                if (firstLoad) showProfileSkeleton(false);
                render();
            }
            @Override public void onError(@NonNull String message) {
                if (!isAlive()) return;
                if (firstLoad) {
                    showProfileSkeleton(false);
                    UiToast.show(getActivity(), message);
                }
            }
        });
        // Fetched with both filters null. Errors are ignored, so the rail keeps whatever it last
        // showed.
        ProfileApi.getAchievements(null, null, new ProfileApi.Callback<List<AchievementItem>>() {
            @Override public void onSuccess(@NonNull List<AchievementItem> data) {
                if (!isAlive()) return;
                achievements = data;
                renderBadgesRail();
            }
            @Override public void onError(@NonNull String message) {}
        });
    }

    /**
     * Only state itself is null-checked; level, streak, stats and badgesSummary are used directly,
     * so the server data must include all four.
     */
    private void render() {
        if (state == null) return;

        ProfileState.Level lv = state.level;
        // The pill follows an active preview level, while levelTitle and the XP texts always show
        // the real server level.
        int previewLv = previewFrameLevel > 0 ? previewFrameLevel : lv.level;
        if (levelBadge != null) levelBadge.setVisibility(View.GONE);
        bindLevelPill(previewLv, previewFrameLevel > 0
                ? tierTitleFa(previewFrameLevel) : lv.displayTitle());
        levelTitle.setText(Lang.t("سطح ", "Level ") + PersianNum.fa(lv.level)
                + " — " + lv.displayTitle());
        xpLabel.setText(PersianNum.faGrouped(lv.xpInLevel)
                + " / " + PersianNum.faGrouped(lv.xpToNext) + " XP");
        int pct = xpProgressPercent(lv);
        if (xpBar != null) {
            xpBar.setMax(100);
            xpBar.setProgress(pct);
        }
        if (xpRing != null) xpRing.setProgress(pct / 100f, true);

        coinValue.setText(PersianNum.faGrouped(state.walletCoin));
        gemValue.setText(PersianNum.faGrouped(state.walletGem));
        if (coinInline != null) coinInline.setText(PersianNum.faGrouped(state.walletCoin));
        // Balances are cached in prefs, so bindLocalUser can show them on the next open before the
        // network answers.
        AppController.getInstance().getPrefManger().setUserCoins(String.valueOf(state.walletCoin));
        if (state.walletCoinUsd >= 0)
            AppController.getInstance().getPrefManger().setUserCoinsInUsd(
                    String.format(java.util.Locale.US, "%.4f", state.walletCoinUsd));
        bindCoinUsd();

        // The remaining XP is clamped at zero; for example, 800 of 1000 leaves 200. The new-frame
        // note is added when the next level passes the current frame's maxLevel, as with level 5
        // in a frame whose maxLevel is 5.
        double toNext = Math.max(0, lv.xpToNext - lv.xpInLevel);
        String nextLvLabel = Lang.t("سطح ", "Level ") + PersianNum.fa(lv.level + 1);
        if (state.avatarFrame != null && lv.level + 1 > state.avatarFrame.maxLevel)
            nextLvLabel += Lang.t(" و قاب تازه", " and a new frame");
        // Each Lang.t pair leaves some pieces empty so the same concatenation reads naturally in
        // both languages; in English it comes out as "<remaining> more points takes you to Level
        // <next>".
        xpFooter.setText(Lang.t("با ", "")
                + PersianNum.faGrouped(toNext)
                + Lang.t(" امتیاز دیگر به ", " more points takes you to ")
                + nextLvLabel
                + Lang.t(" می‌رسی", ""));

        ProfileState.Streak st = state.streak;
        if (meta != null) meta.setVisibility(View.GONE);
        // Rebinds the avatar with the new frame and photo and sets the pill again from the fresh
        // level.
        applyPreviewOrServerFrame();
        statStreakValue.setText(PersianNum.fa(st.currentDays));
        // The streak cell gets the highlighted background only when currentDays is above zero.
        statStreakCell.setBackgroundResource(st.currentDays > 0
                ? R.drawable.ds_profile_stat_hot : R.drawable.ds_stat_card);

        ProfileState.Stats ss = state.stats;
        statAccuracyValue.setText(PersianNum.fa(Math.round(ss.accuracyPercent)) + Lang.t("٪", "%"));
        // A null bestRank shows a dash instead of a rank.
        statRankValue.setText(ss.bestRank != null ? "#" + PersianNum.fa(ss.bestRank) : "—");
        statAnalysesValue.setText(PersianNum.fa(ss.analysesCount));

        ProfileState.BadgesSummary bs = state.badgesSummary;
        badgesCount.setText(PersianNum.fa(bs.earnedCount) + Lang.t(" از ", " of ") + PersianNum.fa(bs.totalCount));

        // With no pending claim, the new-badges notice may show right away. With a pending claim,
        // the banner shows, the sheet opens on its own only on the first such render, and the
        // badges notice waits until that sheet is dismissed.
        if (state.pendingLevelClaim == null) {
            levelupBanner.setVisibility(View.GONE);
            // بدون ارتقای در انتظار، نشان‌های جدید همین‌جا نمایش داده می‌شوند
            maybeShowNewAchievements(false);
        } else {
            levelupBanner.setVisibility(View.VISIBLE);
            levelupText.setText(formatLevelUpBanner(state.pendingLevelClaim.levels));
            if (!levelUpDialogShownThisSession) {
                levelUpDialogShownThisSession = true;
                showLevelUpDialog();
            }
        }
    }

    /**
     * Sorts a copy, so the stored achievements list keeps the server order. Unclaimed earned
     * badges come first, then claimed ones, then the rest, with nulls last; Collections.sort is
     * stable, so ties keep the server order. At most 12 cards are shown.
     */
    private void renderBadgesRail() {
        if (badgesRail == null || achievements == null || getContext() == null) return;
        badgesRail.removeAllViews();
        List<AchievementItem> sorted = new ArrayList<>(achievements);
        Collections.sort(sorted, (a, b) -> Integer.compare(badgeRailRank(a), badgeRailRank(b)));
        int show = Math.min(12, sorted.size());
        List<AchievementItem> visible = new ArrayList<>(sorted.subList(0, show));
        // RTL: اولین مدال را به سمت راستِ نوار بفرست تا از راست به چپ زنجیر بخورند
        if (Lang.isFa()) Collections.reverse(visible);
        for (AchievementItem item : visible) {
            View card = LayoutInflater.from(getContext()).inflate(R.layout.item_profile_badge_rail, badgesRail, false);
            app.prinenix.helper.Ltr.mirror(card);
            bindBadgeCard(card, item);
            badgesRail.addView(card);
        }
        if (badgesScroll != null) {
            // Posted so the scroll runs after layout, when the content width is known. In Persian
            // the rail scrolls to its right edge, where the first badge now sits after the
            // reverse.
            badgesScroll.post(() -> {
                if (Lang.isFa()) {
                    badgesRail.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    badgesScroll.fullScroll(View.FOCUS_RIGHT);
                } else {
                    badgesRail.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    badgesScroll.fullScroll(View.FOCUS_LEFT);
                }
            });
        }
    }

    /**
     * Lower ranks sort first; 9 puts a null after every real item.
     */
    private static int badgeRailRank(@Nullable AchievementItem a) {
        if (a == null) return 9;
        if (a.isEarnedUnclaimed()) return 0;
        if (a.isClaimed()) return 1;
        return 2;
    }

    /**
     * Passes claimAchievement as the claim action; the same card is bound again after a successful
     * claim to show its new status.
     */
    private void bindBadgeCard(View card, AchievementItem item) {
        AchievementBinder.bind(card, item, true, this::claimAchievement);
    }

    /**
     * Unlike bindFramedAvatar, it reads the photo only from prefs and takes the frame level from
     * the frame itself rather than from state.level. The wrapper is whatever view holds the
     * dialog's photo.
     */
    private void bindDialogAvatar(@NonNull View root, @Nullable ProfileState.AvatarFrame frame) {
        CircleImageView av = root.findViewById(R.id.lud_avatar);
        ImageView framePng = root.findViewById(R.id.lud_frame);
        View wrap = av != null ? (View) av.getParent() : null;
        String urlRaw = AppController.getInstance().getPrefManger().getUserImage();
        if (urlRaw == null || urlRaw.trim().isEmpty() || "null".equalsIgnoreCase(urlRaw.trim()))
            urlRaw = null;
        else {
            urlRaw = ImageUrlHelper.normalize(urlRaw.trim());
            if (urlRaw.isEmpty()) urlRaw = null;
        }
        String uname = AppController.getInstance().getPrefManger().getUserName();
        int frameLv = AvatarFrames.levelFromFrame(frame);
        AvatarFrameBinder.bind(requireContext(), wrap, av, null, framePng,
                urlRaw, uname, frameLv, frame);
    }

    /**
     * A missing or empty id shows a toast and sends no request. On success the item's status is
     * set to CLAIMED and its card is rebound, the wallet values are updated from the result's
     * balances, and the reward sheet opens; both error paths only show a toast.
     */
    private void claimAchievement(AchievementItem item, View card) {
        if (item.id == null || item.id.isEmpty()) {
            if (isAlive())
                UiToast.show(getActivity(), Lang.t("شناسه نشان نامعتبر است", "The badge id is invalid"));
            return;
        }
        ProfileApi.claimAchievement(item.id, new ProfileApi.ErrorAwareCallback<AchievementClaimResult>() {
            @Override public void onSuccess(@NonNull AchievementClaimResult r) {
                if (!isAlive()) return;
                item.status = "CLAIMED";
                item.claimedAt = "now";
                bindBadgeCard(card, item);
                coinValue.setText(PersianNum.faGrouped(r.balanceCoin));
                gemValue.setText(PersianNum.faGrouped(r.balanceGem));
                showAchievementClaimResult(r);
            }

            @Override public void onError(@NonNull String message) {
                if (isAlive()) UiToast.show(getActivity(), message);
            }

            @Override
            public void onProfileError(@NonNull ProfileApi.ProfileError error) {
                if (isAlive()) UiToast.show(getActivity(), error.message);
            }
        });
    }

    /**
     * The callback handed to AchievementClaimUi.showSheet reloads the whole profile when it runs,
     * provided the fragment is still alive.
     */
    private void showAchievementClaimResult(@NonNull AchievementClaimResult r) {
        if (getContext() == null) return;
        AchievementClaimUi.showSheet(requireActivity(), r, () -> {
            if (isAlive()) loadAll();
        });
    }

    /** پنجرهٔ نشان‌های جدید؛ اگر ارتقای سطح در انتظار باشد، بعد از بستن پنجرهٔ ارتقا */
    private void maybeShowNewAchievements(boolean afterLevelClaim) {
        // Returns early if the notice was already shown, if there is nothing new, if a level claim
        // is still pending (unless called after the level sheet closed), or if there is no
        // context.
        if (achievementNoticeShownThisSession || state == null || state.newAchievements == null) return;
        if (state.newAchievements.isEmpty()) return;
        if (!afterLevelClaim && state.pendingLevelClaim != null) return;
        if (getContext() == null) return;

        // The list is copied, so clearing or replacing state.newAchievements later does not change
        // what this sheet shows or acknowledges.
        List<AchievementItem> list = new ArrayList<>(state.newAchievements);
        if (list.isEmpty()) return;

        View root = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_new_achievements, null);
        app.prinenix.helper.Ltr.mirror(root);
        View card = root.findViewById(R.id.dan_card);
        if (card != null) card.setBackgroundResource(R.drawable.ds_sheet_bg);
        int count = list.size();
        TextView title = root.findViewById(R.id.dan_title);
        if (title != null)
            title.setText(count == 1
                    ? Lang.t("نشان جدیدی گرفتی!", "You earned a new badge!")
                    : PersianNum.fa(count) + Lang.t(" نشان جدید گرفتی!", " new badges earned!"));
        TextView sub = root.findViewById(R.id.dan_subtitle);
        if (sub != null)
            sub.setText(count == 1
                    ? Lang.t("می‌توانی جایزه‌اش را از بخش نشان‌ها دریافت کنی", "You can claim its reward from the badges section")
                    : Lang.t("می‌توانی جایزه‌شان را از بخش نشان‌ها دریافت کنی", "You can claim their rewards from the badges section"));

        LinearLayout listEl = root.findViewById(R.id.dan_list);
        if (listEl != null) {
            listEl.removeAllViews();
            for (AchievementItem a : list) {
                View row = LayoutInflater.from(requireContext()).inflate(R.layout.item_new_achievement_notice, listEl, false);
                app.prinenix.helper.Ltr.mirror(row);
                bindNewAchievementRow(row, a);
                listEl.addView(row);
            }
        }

        NestedScrollView scrollList = root.findViewById(R.id.dan_scroll);
        // Set before the sheet opens and rolled back when showContent returns null, so a failed
        // display can retry.
        achievementNoticeShownThisSession = true;
        BottomSheetDialog sheet = ProfileSheets.showContent(requireActivity(), root);
        if (sheet == null) {
            achievementNoticeShownThisSession = false;
            return;
        }

        // ارتفاع لیست حداکثر ۲۸۰dp
        if (scrollList != null) {
            // Converts 280dp to pixels; at density 3.0, for example, the cap is 840px. The check
            // is posted so the inner child has already been measured, and the height is capped
            // only when the content is taller.
            final int maxList = (int) (getResources().getDisplayMetrics().density * 280);
            scrollList.post(() -> {
                View inner = scrollList.getChildCount() > 0 ? scrollList.getChildAt(0) : null;
                if (inner != null && inner.getHeight() > maxList) {
                    ViewGroup.LayoutParams lp = scrollList.getLayoutParams();
                    lp.height = maxList;
                    scrollList.setLayoutParams(lp);
                }
            });
        }

        // Runs on every dismissal of the sheet. It clears the local list so this state cannot
        // bring the notice back, and it reports only non-empty ids; the server's answer is
        // ignored.
        Runnable acknowledge = () -> {
            List<String> ids = new ArrayList<>();
            for (AchievementItem a : list)
                if (a.id != null && !a.id.isEmpty()) ids.add(a.id);
            if (state != null) state.newAchievements = new ArrayList<>();
            if (ids.isEmpty()) return;
            ProfileApi.notifyAchievements(ids, new ProfileApi.Callback<Void>() {
                @Override public void onSuccess(@NonNull Void v) {}
                @Override public void onError(@NonNull String message) {}
            });
        };
        // dan_close is used without a null check, so the dialog layout must contain it.
        root.findViewById(R.id.dan_close).setOnClickListener(v -> sheet.dismiss());
        sheet.setOnDismissListener(d -> acknowledge.run());
    }

    /**
     * The description comes from the item's display text; without one it falls back to the English
     * category when the UI is English and that category is present, then to the Persian category,
     * and finally to empty text, which hides the view.
     */
    private void bindNewAchievementRow(View row, AchievementItem item) {
        ImageView hex = row.findViewById(R.id.nan_hex);
        ImageView icon = row.findViewById(R.id.nan_icon);
        TextView emoji = row.findViewById(R.id.nan_emoji);
        TextView name = row.findViewById(R.id.nan_title);
        TextView desc = row.findViewById(R.id.nan_desc);
        if (name != null) name.setText(item.displayTitle());
        if (desc != null) {
            String d = item.displayDesc() != null && !item.displayDesc().isEmpty()
                    ? item.displayDesc()
                    : (Lang.isEn() && item.categoryEn != null && !item.categoryEn.isEmpty()
                    ? item.categoryEn : (item.categoryFa != null ? item.categoryFa : ""));
            desc.setText(d);
            desc.setVisibility(d.isEmpty() ? View.GONE : View.VISIBLE);
        }
        AchievementBinder.bindIcon(hex, icon, emoji, item, false, requireContext());
    }

    /**
     * levels and perksFa are used without null checks, so a pending claim must carry both lists.
     * topLevel is the last listed level, or the current level (or 1) when the list is empty.
     */
    private void showLevelUpDialog() {
        if (state == null || state.pendingLevelClaim == null || getContext() == null) return;
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_level_up, null);
        app.prinenix.helper.Ltr.mirror(dialogView);
        View lud_card = dialogView.findViewById(R.id.lud_card);
        if (lud_card != null) lud_card.setBackgroundResource(R.drawable.ds_sheet_bg);

        List<Integer> levels = state.pendingLevelClaim.levels;
        int topLevel = levels.isEmpty() ? (state.level != null ? state.level.level : 1)
                : levels.get(levels.size() - 1);
        // These locals shadow the fields of the same name and refer to views inside the dialog,
        // not the profile header.
        TextView levelBadge = dialogView.findViewById(R.id.lud_level_badge);
        if (levelBadge != null) levelBadge.setText(PersianNum.fa(topLevel));

        TextView levelTitle = dialogView.findViewById(R.id.lud_title);
        levelTitle.setText(formatLevelUpTitle(levels));
        TextView lud_subtitle = dialogView.findViewById(R.id.lud_subtitle);
        if (lud_subtitle != null)
            lud_subtitle.setText(formatLevelUpSubtitle(levels, state.pendingLevelClaim.perksFa));

        bindDialogAvatar(dialogView, state.avatarFrame);

        LinearLayout perksBox = dialogView.findViewById(R.id.lud_perks_box);
        perksBox.removeAllViews();
        // An empty perk list still shows one gift row, so the box is never blank.
        if (state.pendingLevelClaim.perksFa.isEmpty()) {
            addPerkRow(perksBox, Lang.t("بدون پرکِ ویژه برای این ارتقا", "No special perk for this upgrade"), "gift");
        } else {
            for (String perkFa : state.pendingLevelClaim.perksFa) {
                // Each perk passes through LevelPerkCopy.phrase, and its icon type is picked from
                // the rewritten phrase, not the raw one.
                String encouraging = LevelPerkCopy.phrase(perkFa);
                addPerkRow(perksBox, encouraging, perkTypeFor(encouraging));
            }
        }

        MaxHeightScrollView perksScroll = dialogView.findViewById(R.id.lud_perks_scroll);
        if (perksScroll != null) {
            // The perk list height is capped at the smaller of 240dp and 30% of the screen height,
            // but never below 140dp. For example, at density 2 on an 800px-tall screen, 30% gives
            // 240px, which is below the 280px floor, so the cap is 280px.
            int screenH = getResources().getDisplayMetrics().heightPixels;
            int maxH = Math.min(dp(240), Math.round(screenH * 0.30f));
            int minH = dp(140);
            perksScroll.setMaxHeightPx(Math.max(minH, maxH));
            perksScroll.setNestedScrollingEnabled(false);
            perksScroll.setClipToPadding(true);
            perksScroll.setClipChildren(true);
        }

        BottomSheetDialog sheet = ProfileSheets.showContent(requireActivity(), dialogView);
        if (sheet == null) return;
        // When the level sheet closes, the held-back new-badges notice gets its turn; passing true
        // lets it run even though the state still shows a pending claim.
        sheet.setOnDismissListener(d -> {
            if (isAlive()) maybeShowNewAchievements(true);
        });

        dialogView.findViewById(R.id.lud_close).setOnClickListener(v -> sheet.dismiss());
        // The button is disabled on tap to block double claims and enabled again on either error
        // path. On success the sheet is dismissed before the liveness check, then the balances are
        // updated and the profile reloads.
        dialogView.findViewById(R.id.lud_claim).setOnClickListener(v -> {
            dialogView.findViewById(R.id.lud_claim).setEnabled(false);
            ProfileApi.claimLevel(new ProfileApi.ErrorAwareCallback<LevelClaimResult>() {
                @Override public void onSuccess(@NonNull LevelClaimResult r) {
                    sheet.dismiss();
                    if (!isAlive()) return;
                    coinValue.setText(PersianNum.faGrouped(r.balanceCoin));
                    gemValue.setText(PersianNum.faGrouped(r.balanceGem));
                    if (coinInline != null)
                        coinInline.setText(PersianNum.faGrouped(r.balanceCoin));
                    bindCoinUsd();
                    Toast.makeText(getActivity(), Lang.t("پاداشِ ارتقای سطح دریافت شد 🎉", "Level-up reward claimed 🎉"), Toast.LENGTH_SHORT).show();
                    loadAll();
                }

                @Override
                public void onError(@NonNull String message) {
                    if (!isAlive()) return;
                    dialogView.findViewById(R.id.lud_claim).setEnabled(true);
                    UiToast.show(getActivity(), message);
                }

                @Override
                public void onProfileError(@NonNull ProfileApi.ProfileError error) {
                    if (!isAlive()) return;
                    dialogView.findViewById(R.id.lud_claim).setEnabled(true);
                    UiToast.show(getActivity(), error.message);
                    // This code means the server has nothing left to claim, so the sheet closes
                    // and a reload clears the stale banner.
                    if ("NO_PENDING_LEVEL".equals(error.code)) {
                        sheet.dismiss();
                        loadAll();
                    }
                }
            });
        });
    }

    /**
     * A null or empty list gives generic wording. One level, such as [4], uses the single-level
     * wording with 4, and several, such as [4, 5, 6], use the "up to" wording with the last entry,
     * 6.
     */
    private static String formatLevelUpBanner(List<Integer> levels) {
        if (levels == null || levels.isEmpty())
            return Lang.t("سطحت ارتقا پیدا کرد! جایزه‌ات را دریافت کن", "You levelled up! Claim your reward");
        int top = levels.get(levels.size() - 1);
        if (levels.size() == 1)
            return Lang.t("سطح ", "Level ") + PersianNum.fa(top) + Lang.t(" شدی! جایزه‌ات را دریافت کن", "! Claim your reward");
        return Lang.t("تا سطح ", "up to level ") + PersianNum.fa(top)
                + Lang.t(" ارتقا پیدا کردی! جایزه‌ها را دریافت کن", "! Claim your rewards");
    }

    /**
     * One entry names that level, two entries name the first and the last, and three or more use
     * the "up to" wording with the last entry only.
     */
    private static String formatLevelUpTitle(List<Integer> levels) {
        if (levels == null || levels.isEmpty())
            return Lang.t("سطح جدید!", "New level!");
        if (levels.size() == 1)
            return Lang.t("سطح ", "Level ") + PersianNum.fa(levels.get(0))
                    + Lang.t(" رو باز کردی!", " unlocked!");
        int top = levels.get(levels.size() - 1);
        if (levels.size() == 2)
            return Lang.t("سطح‌های ", "Levels ")
                    + PersianNum.fa(levels.get(0)) + Lang.t(" و ", " and ")
                    + PersianNum.fa(top) + Lang.t(" رو باز کردی!", " unlocked!");
        return Lang.t("تا سطح ", "up to level ") + PersianNum.fa(top)
                + Lang.t(" ارتقا پیدا کردی!", " reached!");
    }

    /**
     * With more than one level it gives the level count plus the perk count, for example "2 new
     * levels · 3 rewards waiting" for [3, 4] with three perks. With zero or one level, it gives
     * the perk count if there is one, else the generic ready text.
     */
    private static String formatLevelUpSubtitle(List<Integer> levels, List<String> perksFa) {
        int perkCount = perksFa != null ? perksFa.size() : 0;
        if (levels != null && levels.size() > 1)
            return PersianNum.fa(levels.size()) + Lang.t(" سطح جدید", " new levels")
                    + (perkCount > 0 ? " · " + PersianNum.fa(perkCount) + Lang.t(" پاداش منتظر دریافت", " rewards waiting") : "");
        if (perkCount > 0)
            return PersianNum.fa(perkCount) + Lang.t(" پاداش منتظر دریافت است", " rewards are waiting");
        return Lang.t("پاداش‌های ارتقا آماده‌ی دریافت‌اند", "Your level-up rewards are ready to claim");
    }

    /**
     * Coin words are checked before gem words, so a phrase that mentions both gets the coin icon.
     * The Persian words are matched as written, and the English words are matched after
     * lower-casing.
     */
    private static String perkTypeFor(String perkFa) {
        if (perkFa == null) return "gift";
        if (perkFa.contains("کوین") || perkFa.toLowerCase().contains("coin")) return "coin";
        if (perkFa.contains("جم") || perkFa.toLowerCase().contains("gem")) return "gem";
        return "gift";
    }

    /**
     * Coin and gem rows use their own backgrounds and images. Any other type uses the gem
     * background, hides the image view and adds a centred gift emoji TextView in its place.
     */
    private void addPerkRow(LinearLayout box, String text, String type) {
        View row = LayoutInflater.from(requireContext()).inflate(R.layout.item_level_up_perk, box, false);
        app.prinenix.helper.Ltr.mirror(row);
        FrameLayout wrap = row.findViewById(R.id.lup_icon_wrap);
        ImageView iv = row.findViewById(R.id.lup_icon);
        TextView tv = row.findViewById(R.id.lup_text);
        tv.setText(text);
        if ("coin".equals(type)) {
            wrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_coin);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.coin_logo);
        } else if ("gem".equals(type)) {
            wrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gem);
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(R.drawable.gem);
        } else {
            wrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gem);
            iv.setVisibility(View.GONE);
            TextView emoji = new TextView(requireContext());
            emoji.setText("🎁");
            emoji.setTextSize(14);
            emoji.setGravity(Gravity.CENTER);
            wrap.addView(emoji, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        box.addView(row);
    }

    /**
     * Converts dp to pixels and truncates toward zero; for example, 12dp at density 2.75 gives
     * 33px.
     */
    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
