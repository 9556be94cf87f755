/*
 * Runs the gems screen: it fetches a GemsState through GemsApi, keeps only the newest response,
 * and render() rebuilds balance, boosts, free sources, packages, flat or tiered spend lists, the
 * membership banner and the daily deal from it. Taps branch out to rewarded video, in-store
 * billing, a web payment gateway, spend calls and other activities, and many of them end in
 * another loadState. Shared fields link these paths: stateRequestId orders responses, spending
 * blocks double spends, destroyed silences late callbacks, and three flags tie a payment return to
 * onResume and the next load. A one-second main-thread tick updates the countdown views collected
 * while rendering.
 */
package app.prinenix.view.gems;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.CoinIcon;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.EarnCopy;
import app.prinenix.helper.EntitlementStore;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.GemMarketBilling;
import app.prinenix.helper.GemsApi;
import app.prinenix.helper.HomeNavigator;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.RewardedVideoHelper;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.model.GemsState;
import app.prinenix.view.activity.SingleNews;
import app.prinenix.view.dialog.NotEnoughGemsSheet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gems screen: balance, active boosts, free gem sources, gem packages and
 * the items gems can be spent on.
 */
public class GemsV2Activity extends AppCompatActivity {


    /** Intent extra — "get" or "use" (defaults to "get"). */
    public static final String EXTRA_OPEN_TAB = "open_tab";
    /**
     * Intent extra — boolean payment result. When absent, the result is parsed
     * from the intent's data URI.
     */
    public static final String EXTRA_PAYMENT_RESULT = "payment_result";

    // Hero
    private TextView tvBalance;
    private ImageView ivBalanceGem;
    private TextView tvLegalNote;
    // Active boosts
    private View activePanel;
    private LinearLayout activeList;
    // Tabs
    private TextView tabGet;
    private TextView tabUse;
    private View paneGet;
    private View paneUse;
    // Get pane
    private TextView freeCap;
    private LinearLayout freeList;
    private TextView paymentNotice;
    private LinearLayout packageList;
    private TextView packagesEmpty;
    private View buySection;
    // Daily deal
    private View dealCard;
    private android.widget.TextView dealIcon;
    private android.widget.TextView dealTitle, dealSub, dealTimer;
    private android.widget.ImageView dealSubIcon;
    private String dealExpiresAt;
    // Use pane
    private LinearLayout categoryList;
    private View categoryScroll;
    private LinearLayout useList;
    // Membership banner — own box & branding, never inserted into useList.
    private View membershipBanner;
    private android.widget.TextView mbTitle, mbSub, mbCta, mbPrice;
    private ImageView mbBadge, mbPriceIcon;
    private LinearLayout mbOptions;
    private View mbPriceRow;
    private View skeleton;
    // Tiered sections (parsed from API, rendered when present)
    private LinearLayout sectionsWrap;

    // Data & logic
    private GemsState state;
    /**
     * Tab and category are plain strings. switchTab treats any value other than "get" as the use
     * tab. An activeCategory of "all" turns off the item filter in renderUseItems, and any other
     * value must equal an item's category id for that item to show.
     */
    private String activeTab = "get";
    private String activeCategory = "all";
    /**
     * Set when a spend request starts and cleared in every callback branch. Both item click
     * handlers return early while it is true, so a second tap cannot send another spend before the
     * first one answers.
     */
    private boolean spending = false;
    /**
     * Set first thing in onDestroy. Each async callback below checks it before touching views or
     * toasting, and tickCountdowns stops posting new ticks once it is true.
     */
    private boolean destroyed = false;
    /**
     * Both helpers are created in onCreate and released in onDestroy. marketBilling also gets the
     * first chance at onActivityResult so that its purchase flow can complete.
     */
    private RewardedVideoHelper rewardedAds;
    private GemMarketBilling marketBilling;

    // One-second tick for boost / deal / package-discount countdowns.
    private final android.os.Handler countdownHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private final Runnable countdownTick = this::tickCountdowns;
    /**
     * Filled during rendering with timer TextViews whose tag holds the ISO expiry string, and
     * tickCountdowns reads that tag every second. The renderer that fills each list clears it
     * first, so views from an earlier render stop being ticked.
     */
    private final List<android.widget.TextView> boostTimers = new java.util.ArrayList<>();
    private final List<android.widget.TextView> discountTimers = new java.util.ArrayList<>();

    /** Latest state request wins so free-source background refreshes cannot overwrite spend results. */
    private int stateRequestId = 0;
    /** Skip the first onResume refresh after the initial load just fetched state. */
    private boolean skipNextResumeRefresh = true;
    /** True while the user is out in the web payment gateway. */
    private boolean awaitingWebPayment = false;
    /** Non-null after a payment-return deep link; toast is cleared when delivered. */
    private Boolean pendingPaymentResultOk = null;

    /**
     * The base context is wrapped through LocaleHelper before the activity's resources are set up,
     * so every resource lookup on this screen goes through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Views are bound before wireListeners uses tabGet and tabUse. The
        // video ad is preloaded and billing started before any tap can need them. The skeleton is
        // shown before the first load hides it. The payment intent is read with silentIfNoResult
        // false while state is still null, so it only records the pending result and the tab. The
        // single loadState(true, true) that follows force-accepts the first response and then
        // delivers that toast.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gems_v2);
        Ltr.mirror(findViewById(R.id.gems_scroll));
        bindViews();
        wireListeners();
        rewardedAds = new RewardedVideoHelper();
        rewardedAds.preload(this, RewardedVideoHelper.Placement.GEM);
        marketBilling = new GemMarketBilling(this);
        marketBilling.start();
        SkeletonUtil.show(skeleton);
        handlePaymentReturnIntent(getIntent(), false);
        loadState(true, true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent current for later reads. Passing true makes
        // handlePaymentReturnIntent start a reload even if the first state has not arrived yet.
        super.onNewIntent(intent);
        setIntent(intent);
        handlePaymentReturnIntent(intent, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GemMarketBilling handles results for its own purchase requests and returns true for
        // them. Only results it does not claim reach the default handling.
        if (marketBilling != null && marketBilling.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Three cases are checked in order. A return from the web gateway clears its flag, shows
        // the get tab and reloads with forceAccept, so the new balance lands even if the response
        // lacks pulse or league sections. Otherwise the first resume after onCreate or after a
        // payment return is skipped, because a load is already under way. Any later resume
        // refreshes quietly, but only once a state exists and only while watchingAd is false.
        super.onResume();
        if (awaitingWebPayment) {
            awaitingWebPayment = false;
            skipNextResumeRefresh = false;
            switchTab("get");
            loadState(false, true);
            return;
        }
        if (skipNextResumeRefresh) {
            skipNextResumeRefresh = false;
            return;
        }
        if (state != null && !watchingAd) loadState(false);
    }

    @Override
    protected void onDestroy() {
        // destroyed is set before callbacks are removed, so a tick or network callback that is
        // already queued returns at once. Billing and ads are released after that.
        destroyed = true;
        countdownHandler.removeCallbacks(countdownTick);
        if (marketBilling != null) marketBilling.destroy();
        if (rewardedAds != null) rewardedAds.destroy();
        super.onDestroy();
    }

    // ── Binding ───────────────────────────────────────────────────────────────

    private void bindViews() {
        // Each view is looked up once. freeCap, ivBalanceGem, buySection, packagesEmpty,
        // dealSubIcon, mbBadge, mbPriceRow and mbOptions are null-checked where they are used
        // later. The rest are used without checks and must exist in the layout.
        skeleton = findViewById(R.id.gems_skeleton);
        tvBalance = findViewById(R.id.gems_balance);
        ivBalanceGem = findViewById(R.id.gems_balance_icon);
        tvLegalNote = findViewById(R.id.gems_legal_note);
        activePanel = findViewById(R.id.gems_active_panel);
        activeList = findViewById(R.id.gems_active_list);
        tabGet = findViewById(R.id.gems_tab_get);
        tabUse = findViewById(R.id.gems_tab_use);
        paneGet = findViewById(R.id.gems_pane_get);
        paneUse = findViewById(R.id.gems_pane_use);
        freeCap = findViewById(R.id.gems_free_cap);
        // The free-source cap line starts hidden, and renderFreeSources hides it again on every
        // render.
        if (freeCap != null) freeCap.setVisibility(View.GONE);
        freeList = findViewById(R.id.gems_free_list);
        paymentNotice = findViewById(R.id.gems_payment_notice);
        packageList = findViewById(R.id.gems_package_list);
        packagesEmpty = findViewById(R.id.gems_packages_empty);
        buySection = findViewById(R.id.gems_section_buy);
        dealCard = findViewById(R.id.gems_deal_card);
        dealIcon = findViewById(R.id.gems_deal_icon);
        dealTitle = findViewById(R.id.gems_deal_title);
        dealSub = findViewById(R.id.gems_deal_sub);
        dealSubIcon = findViewById(R.id.gems_deal_sub_icon);
        dealTimer = findViewById(R.id.gems_deal_timer);
        categoryList = findViewById(R.id.gems_category_list);
        categoryScroll = findViewById(R.id.gems_category_scroll);
        useList = findViewById(R.id.gems_use_list);
        membershipBanner = findViewById(R.id.gems_membership_banner);
        mbTitle = findViewById(R.id.gems_mb_title);
        mbSub = findViewById(R.id.gems_mb_sub);
        mbCta = findViewById(R.id.gems_mb_cta);
        mbBadge = findViewById(R.id.gems_mb_badge);
        mbPrice = findViewById(R.id.gems_mb_price);
        mbPriceIcon = findViewById(R.id.gems_mb_price_icon);
        mbPriceRow = findViewById(R.id.gems_mb_price_row);
        mbOptions = findViewById(R.id.gems_mb_options);
        sectionsWrap = findViewById(R.id.gems_sections_wrap);
        applyGemsBoldTitles();
    }

    /** Titles, gem totals and the segmented tabs use the bold typeface. */
    private void applyGemsBoldTitles() {
        DsTypeface.bold(
                findViewById(android.R.id.content),
                R.id.gems_balance_label,
                R.id.gems_balance,
                R.id.gems_active_title,
                R.id.gems_section_free_title,
                R.id.gems_section_buy_title,
                R.id.gems_deal_title,
                R.id.gems_mb_title,
                R.id.gems_tab_get,
                R.id.gems_tab_use,
                R.id.gems_mb_cta);
    }

    private void wireListeners() {
        // The toolbar's icon action opens the gem help sheet. The switchTab("get") call at the end
        // sets the selected state and colours of both tabs before any data arrives.
        // handlePaymentReturnIntent may then override that choice from the intent extra.
        Toolbar iconToolbar = findViewById(R.id.gems_toolbar);
        CoinStyleToolbar.apply(
                this,
                iconToolbar,
                Lang.t("\u062c\u0645", "Gems"),
                R.drawable.gem,
                v -> showGemHelpSheet());

        tabGet.setOnClickListener(v -> switchTab("get"));
        tabUse.setOnClickListener(v -> switchTab("use"));

        switchTab("get");
    }

    // ── Tabs ──────────────────────────────────────────────────────────────────

    private void switchTab(String tab) {
        // Only the tab name is stored. Panes, selection and text colours are all recomputed from
        // the boolean, so calling this again with the current tab gives the same result. Example:
        // "use" makes getActive false, so tabUse is selected with the on-brand colour and paneUse
        // becomes visible.
        activeTab = tab;
        boolean getActive = "get".equals(tab);
        tabGet.setSelected(getActive);
        tabUse.setSelected(!getActive);
        tabGet.setTextColor(color(getActive ? R.color.ds_on_brand : R.color.ds_text_secondary));
        tabUse.setTextColor(color(getActive ? R.color.ds_text_secondary : R.color.ds_on_brand));
        paneGet.setVisibility(getActive ? View.VISIBLE : View.GONE);
        paneUse.setVisibility(getActive ? View.GONE : View.VISIBLE);
    }

    // ── Data load / render ────────────────────────────────────────────────────

    private void loadState(boolean showSkeleton) {
        // A plain reload without forceAccept: if the response lacks pulse or league items while
        // the current state has them, the response is ignored.
        loadState(showSkeleton, false);
    }

    private void loadState(boolean showSkeleton, boolean forceAccept) {
        // Each call takes a new id and captures it. A callback whose id no longer equals
        // stateRequestId is dropped, so only the newest request can change the screen or show an
        // error. Example: an onResume refresh takes id 2 and a spend success then takes id 3.
        // Response 2 is ignored whenever it arrives, because 3 was issued after it.
        final int requestId = ++stateRequestId;
        GemsApi.getState(new GemsApi.Callback<GemsState>() {
            @Override
            public void onSuccess(GemsState response) {
                if (destroyed || requestId != stateRequestId) return;
                // Keep a state with pulse/league sections over a response that lacks them.
                if (!forceAccept
                        && state != null
                        && isIncompleteSections(response)
                        && !isIncompleteSections(state)) {
                    return;
                }
                // When a response is accepted, the state is replaced as a whole. The skeleton is
                // hidden only if this load showed it. Then the balance is copied to prefs, the
                // whole screen is rebuilt, and any payment-result toast from a deep link is shown
                // once over the fresh data.
                state = response;
                if (showSkeleton) SkeletonUtil.hide(skeleton);
                syncWalletPrefs(state);
                render();
                deliverPendingPaymentToast();
            }

            @Override
            public void onError(String message) {
                // Errors from older requests, or arriving after destroy, are dropped in the same
                // way. Any previous state stays on screen, and only the message is toasted.
                if (destroyed || requestId != stateRequestId) return;
                if (showSkeleton) SkeletonUtil.hide(skeleton);
                toast(message);
            }
        });
    }

    /**
     * Returns true when the state has no sections, or when no section has scope PULSE or LEAGUE
     * (case-insensitive) with at least one item. Null sections are skipped. Example: [LEAGUE with
     * 0 items, OTHER with 3 items] counts as incomplete, while [PULSE with 1 item] does not.
     */
    private static boolean isIncompleteSections(GemsState candidate) {
        if (candidate == null || candidate.sections == null || candidate.sections.isEmpty()) return true;
        boolean hasPulseOrLeague = false;
        for (GemsState.Section section : candidate.sections) {
            if (section == null) continue;
            if (("PULSE".equalsIgnoreCase(section.scope)
                    || "LEAGUE".equalsIgnoreCase(section.scope))
                    && section.items != null
                    && !section.items.isEmpty()) {
                hasPulseOrLeague = true;
            }
        }
        return !hasPulseOrLeague;
    }

    /**
     * Requires a state. Each renderer clears and rebuilds its own container, so render can run
     * again at any time. renderSections runs after the flat category and item lists because it
     * sets which of them stays visible. The entitlement version goes to EntitlementStore after the
     * UI is rebuilt.
     */
    private void render() {
        if (state == null) return;
        renderHero();
        renderMembershipBanner();
        renderActiveBoosts();
        renderFreeSources();
        renderPackages();
        renderCategories();
        renderUseItems();
        renderSections();
        renderDailyDeal();
        EntitlementStore.get().observeVersion(state.entitlementsVersion);
    }

    // Hero
    private void renderHero() {
        // The balance may be fractional. PersianNum.faGrouped formats it for display, while
        // syncWalletPrefs floors it separately for prefs. If there is no legal note, an em dash is
        // shown.
        tvBalance.setText(PersianNum.faGrouped(state.balanceGem));
        DsTypeface.numericBold(tvBalance);
        if (ivBalanceGem != null) GemIcon.bind(ivBalanceGem, 36);
        tvLegalNote.setText(state.legalNote != null ? EarnCopy.phrase(state.legalNote) : "\u2014");
    }

    // Active boosts
    private void renderActiveBoosts() {
        // boostTimers is cleared together with the rows, so timers from the last render stop being
        // ticked. The tick is rescheduled even when no boost is active, because the deal, discount
        // or ad-cooldown timers may still need it.
        activeList.removeAllViews();
        boostTimers.clear();
        if (state.activeBoosts.isEmpty()) {
            activePanel.setVisibility(View.GONE);
            scheduleCountdownTick();
            return;
        }
        activePanel.setVisibility(View.VISIBLE);
        // first suppresses the divider before the first row, so n boosts get n − 1 dividers, each
        // one dp tall and in the border colour.
        boolean first = true;
        for (GemsState.ActiveBoost boost : state.activeBoosts) {
            if (!first) {
                View divider = new View(this);
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, dp(1));
                divider.setLayoutParams(dp);
                divider.setBackgroundColor(color(R.color.ds_border));
                activeList.addView(divider);
            }
            first = false;

            View row = LayoutInflater.from(this)
                    .inflate(R.layout.item_gems_active_boost, activeList, false);
            Ltr.mirror(row);
            ((TextView) row.findViewById(R.id.ab_icon)).setText(boost.icon);
            ((TextView) row.findViewById(R.id.ab_name)).setText(EarnCopy.phrase(boost.name));

            TextView timer = row.findViewById(R.id.ab_timer);
            // until_used boosts are "on" until consumed — no clock to tick.
            if ("UNTIL_USED".equals(boost.display)) {
                timer.setText(boost.label != null ? EarnCopy.phrase(boost.label)
                        : Lang.t("\u0641\u0639\u0627\u0644", "Active"));
            } else {
                // The expiry string is stored as the timer's tag for tickCountdowns. The first
                // text is computed here so the row is not blank until the next tick. Boosts marked
                // UNTIL_USED skip this and never join boostTimers.
                timer.setTag(boost.expiresAt);
                timer.setText(formatRemaining(boost.expiresAt));
                boostTimers.add(timer);
            }
            activeList.addView(row);
        }
        scheduleCountdownTick();
    }

    // Free sources
    private void renderFreeSources() {
        // Daily cap notice stays hidden.
        if (freeCap != null) freeCap.setVisibility(View.GONE);

        // adCooldownAction is reset before the rebuild. It is set again only if a video source is
        // still cooling down, and that is how tickCountdowns learns there is an ad countdown to
        // run.
        freeList.removeAllViews();
        adCooldownAction = null;
        for (GemsState.FreeSource source : state.freeSources) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_gems_free_source, freeList, false);
            Ltr.mirror(row);
            // A ready source gets the highlighted card and icon background. The cooldown branch
            // below may switch the card back to the plain one.
            row.setBackgroundResource(source.isReady()
                    ? R.drawable.ds_gems_free_ready : R.drawable.ds_gems_card);

            TextView icon = row.findViewById(R.id.fs_icon);
            icon.setText(source.icon);
            icon.setBackgroundResource(source.isReady()
                    ? R.drawable.ds_gems_icon_bg_ready : R.drawable.ds_gems_icon_bg);
            ((TextView) row.findViewById(R.id.fs_title)).setText(EarnCopy.phrase(source.title));
            DsTypeface.bold(row, R.id.fs_title, R.id.fs_action);

            TextView sub = row.findViewById(R.id.fs_sub);
            sub.setText(source.subtitle != null ? EarnCopy.phrase(source.subtitle) : "");
            sub.setVisibility(source.subtitle != null && !source.subtitle.isEmpty() ? View.VISIBLE : View.GONE);

            View track = row.findViewById(R.id.fs_progress_track);
            if (source.progressTotal != null && source.progressTotal > 0) {
                track.setVisibility(View.VISIBLE);
                // Progress is drawn only when the total is positive. The percentage is rounded,
                // clamped to 0..100 and used as the fill's layout weight. Example: 3 of 4 gives
                // 75, and 6 of 4 rounds to 150 and is clamped to 100.
                int pct = Math.max(0, Math.min(100,
                        Math.round(source.progressCurrent * 100f / source.progressTotal)));
                setWeight(row.findViewById(R.id.fs_progress_fill), pct);
            } else {
                track.setVisibility(View.GONE);
            }

            TextView action = row.findViewById(R.id.fs_action);
            boolean isVideoSource = isWatchAdSource(source);
            long cdRemaining = adCooldownRemainingMs();
            // The first matching case sets the action. A video source still cooling down and not
            // capped shows the live countdown. Otherwise a reward string is shown, else a ready
            // source's action label in reward style, else a wait label, else any action label in
            // muted style, else "Complete" for a capped source or a dash. Every branch except the
            // reward one clears compound drawables, so only reward amounts show an icon.
            if (isVideoSource && cdRemaining > 0 && !source.isCapped()) {
                action.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                action.setBackgroundResource(R.drawable.ds_gems_wait_pill);
                action.setTextColor(color(R.color.ds_text_tertiary));
                action.setText(formatMsRemaining(cdRemaining));
                // The tag marks the cooldown pill, and adCooldownAction keeps a reference to the
                // view. tickCountdowns uses it to update the text each second and to re-render the
                // list once the cooldown ends.
                action.setTag("ad_cooldown");
                adCooldownAction = action;
                row.setBackgroundResource(R.drawable.ds_gems_card);
            } else if (source.reward != null) {
                bindFreeSourceAction(action, source.reward, true);
            } else if (source.isReady() && source.actionLabel != null) {
                action.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                action.setText(EarnCopy.phrase(source.actionLabel));
                action.setBackgroundResource(R.drawable.ds_gems_reward_pill);
                action.setTextColor(color(R.color.ds_gem));
            } else if (source.waitLabel != null) {
                action.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                action.setText(EarnCopy.phrase(source.waitLabel));
                action.setBackgroundResource(R.drawable.ds_gems_wait_pill);
                action.setTextColor(color(R.color.ds_text_tertiary));
            } else if (source.actionLabel != null) {
                action.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                action.setText(EarnCopy.phrase(source.actionLabel));
                action.setBackgroundResource(R.drawable.ds_gems_wait_pill);
                action.setTextColor(color(R.color.ds_text_secondary));
            } else {
                action.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                action.setText(source.isCapped() ? Lang.t("\u062a\u06a9\u0645\u06cc\u0644", "Complete") : "\u2014");
                action.setBackgroundResource(R.drawable.ds_gems_wait_pill);
                action.setTextColor(color(R.color.ds_text_tertiary));
            }
            // The click handler captures this source and checks the cap and cooldown again at
            // click time, rather than relying on how the row was drawn.
            row.setOnClickListener(v -> handleFreeSourceClick(source));
            freeList.addView(row);
        }
        scheduleCountdownTick();
    }

    private static boolean isWatchAdSource(GemsState.FreeSource source) {
        if (source == null) return false;
        String id = source.id != null ? source.id.toUpperCase(Locale.US) : "";
        String deeplink = source.deeplink != null ? source.deeplink.toLowerCase(Locale.US) : "";
        return "WATCH_AD".equals(id)
                || "WATCH_VIDEO".equals(id)
                || "WATCH_ADS".equals(id)
                || "VIDEO".equals(id)
                || deeplink.contains("watch-ad")
                || deeplink.contains("watch") && deeplink.contains("ad");
    }

    /**
     * The cooldown end is an absolute epoch-millisecond time that markVideoCooldown stores in
     * prefs. The remaining time is clamped at zero, and any failure to read prefs counts as no
     * cooldown.
     */
    private long adCooldownRemainingMs() {
        try {
            long until = AppController.getInstance().getPrefManger().getGemMillisecond();
            return Math.max(0, until - System.currentTimeMillis());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Checks run in order. A capped source only toasts, a video source still cooling down toasts,
     * and a waiting source toasts its wait label. After that, routing tries video first, then any
     * non-blank deeplink, then a small table of ids, and finally a toast with the title or "Soon".
     */
    private void handleFreeSourceClick(GemsState.FreeSource source) {
        if (source == null) return;
        if (source.isCapped()) {
            toast(Lang.t("\u0633\u0642\u0641 \u0627\u0645\u0631\u0648\u0632\u062a \u067e\u0631 \u0634\u062f\u0647",
                    "You've hit today's cap"));
            return;
        }
        if (isWatchAdSource(source) && adCooldownRemainingMs() > 0) {
            toast(Lang.t("\u0628\u0639\u062f \u0627\u0632 \u0632\u0645\u0627\u0646 \u0628\u0627\u0642\u06cc\u200c\u0645\u0627\u0646\u062f\u0647 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u06cc\u062f\u06cc\u0648 \u0628\u0628\u06cc\u0646\u06cc",
                    "You can watch another video once the timer runs out"));
            return;
        }
        if (source.waitLabel != null && !source.isReady() && "WAITING".equals(source.state)) {
            toast(source.waitLabel);
            return;
        }
        // The id is upper-cased and the deeplink trimmed before routing, so a deeplink of only
        // whitespace falls through to the id table.
        String id = source.id != null ? source.id.toUpperCase(Locale.US) : "";
        String deeplink = source.deeplink != null ? source.deeplink.trim() : "";

        if (isWatchAdSource(source)) {
            playWatchAd(source);
            return;
        }

        if (!deeplink.isEmpty()) {
            openFreeSourceDeeplink(deeplink);
            return;
        }

        if ("WHEEL".equals(id) || "SPINNER".equals(id)) {
            openActivityClass("app.prinenix.view.wheel.WheelV2Activity",
                    Lang.t("\u06af\u0631\u062f\u0648\u0646\u0647\u200c\u06cc \u0634\u0627\u0646\u0633 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "The wheel of fortune is unavailable"));
            return;
        }

        if ("LOGIN_STREAK_MILESTONE".equals(id) || "LOGIN_STREAK".equals(id) || "STREAK".equals(id)) {
            openActivityClass("app.prinenix.view.earn.EarnV2Activity",
                    Lang.t("\u0635\u0641\u062d\u0647\u200c\u06cc \u062f\u0631\u0622\u0645\u062f \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "The rewards page is unavailable"));
            return;
        }

        if ("DAILY_MISSION".equals(id) || "MISSION".equals(id)
                || "HOURLY_VOTE".equals(id) || "DAILY_VOTE".equals(id)) {
            openActivityClass("app.prinenix.view.activity.MainActivity",
                    Lang.t("\u0645\u0623\u0645\u0648\u0631\u06cc\u062a \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "Missions are unavailable"));
            return;
        }

        toast(source.title != null ? source.title : Lang.t("\u0628\u0647\u200c\u0632\u0648\u062f\u06cc", "Soon"));
    }

    /** Shows a rewarded video and credits gems once the video reports a reward. */
    private boolean watchingAd = false;

    private void playWatchAd(GemsState.FreeSource source) {
        // This guard stops a second show while an ad is open, and the same flag stops onResume
        // from reloading during the ad. Both listener paths clear it before their destroyed check,
        // so it is reset even after destroy.
        if (watchingAd) return;
        // The cooldown is checked again from prefs here because this method is also reached from
        // deeplinks and section items that never pass through handleFreeSourceClick.
        long until = AppController.getInstance().getPrefManger().getGemMillisecond();
        if (until - System.currentTimeMillis() > 0) {
            toast(Lang.t("\u0628\u0639\u062f \u0627\u0632 \u0632\u0645\u0627\u0646 \u0628\u0627\u0642\u06cc\u200c\u0645\u0627\u0646\u062f\u0647 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u06cc\u062f\u06cc\u0648 \u0628\u0628\u06cc\u0646\u06cc",
                    "You can watch another video once the timer runs out"));
            return;
        }
        watchingAd = true;
        final GemsState.FreeSource watchedSource = source;
        // A null source is accepted. A null adsSource is then passed on to RewardedVideoHelper.
        String adsSource = source != null ? source.adsSource : null;
        rewardedAds.show(this, adsSource, RewardedVideoHelper.Placement.GEM,
                new RewardedVideoHelper.Listener() {
                    @Override
                    public void onRewarded(String verificationToken) {
                        watchingAd = false;
                        if (destroyed) return;
                        // On reward, the local cooldown is written and the free list redrawn
                        // before the server call, so the video row shows its countdown at once.
                        // The server is then asked to credit the gems using the ad's verification
                        // token.
                        markVideoCooldown(watchedSource);
                        renderFreeSources();
                        GemsApi.watchVideo(verificationToken, new GemsApi.ErrorAwareCallback<Void>() {
                            @Override
                            public void onSuccess(Void ignored) {
                                if (destroyed) return;
                                toast(Lang.t("\u062c\u0645 \u0648\u06cc\u062f\u06cc\u0648 \u0628\u0647 \u062d\u0633\u0627\u0628\u062a \u0627\u0636\u0627\u0641\u0647 \u0634\u062f \ud83c\udf89",
                                        "Your video gems have been credited \ud83c\udf89"));
                                // After a credit the state is reloaded normally. A GemsError also
                                // triggers a reload, while a plain transport error only shows a
                                // toast.
                                loadState(false);
                            }

                            @Override
                            public void onError(String message) {
                                if (destroyed) return;
                                toast(message);
                            }

                            @Override
                            public void onGemsError(GemsApi.GemsError error) {
                                if (destroyed) return;
                                toast(error.message);
                                loadState(false);
                            }
                        });
                    }

                    @Override
                    public void onFailed(String reason) {
                        watchingAd = false;
                        if (destroyed) return;
                        toast(reason != null ? reason
                                : Lang.t("\u0648\u06cc\u062f\u06cc\u0648 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                                "Videos are unavailable"));
                    }
                });
    }

    /**
     * The wait grows with each attempt. attempt is progressCurrent + 1, or 1 when that is unknown,
     * and the interval is getTimeBetweenVideos() × 100 × attempt milliseconds from now. Example: a
     * setting of 30 with progressCurrent 2 gives attempt 3 and 30 × 100 × 3 = 9000 ms. If prefs
     * fail, the error is swallowed and the stored value stays unchanged.
     */
    private void markVideoCooldown(GemsState.FreeSource source) {
        try {
            int attempt = source != null && source.progressCurrent != null
                    ? source.progressCurrent + 1 : 1;
            long intervalMs = AppController.getInstance().getPrefManger().getTimeBetweenVideos()
                    * 100L * Math.max(1, attempt);
            long until = System.currentTimeMillis() + intervalMs;
            AppController.getInstance().getPrefManger().setGemMillisecond(until);
        } catch (Exception ignored) {
        }
    }

    /**
     * The link is lower-cased and routed by substring, and the first match wins, so the order
     * matters. "predict-hourly" and "hourly" are tested before the broader "predict" and "daily"
     * rule. Wheel, pulse and league are tested before the catch-all gem/watch/video/ads rule.
     * Example: a link containing "predict-hourly" opens the hourly list, while one containing only
     * "predict" opens the daily prediction home tab.
     */
    private void openFreeSourceDeeplink(String deeplink) {
        String lower = deeplink.toLowerCase(Locale.US);
        if (lower.contains("spinner") || lower.contains("wheel") || lower.contains("spiner")) {
            openActivityClass("app.prinenix.view.wheel.WheelV2Activity",
                    Lang.t("\u06af\u0631\u062f\u0648\u0646\u0647\u200c\u06cc \u0634\u0627\u0646\u0633 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "The wheel of fortune is unavailable"));
            return;
        }
        if (lower.contains("pulse")) {
            openActivityClass("app.prinenix.view.pulse.MarketPulseActivity",
                    Lang.t("\u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "Market Pulse is unavailable"));
            return;
        }
        if (lower.contains("league") || lower.contains("futures") || lower.contains("trading")) {
            HomeNavigator.open(this, "league");
            return;
        }
        if (lower.contains("predict-hourly") || lower.contains("hourly")) {
            openActivityClass("app.prinenix.view.activity.HourlyPredictList",
                    Lang.t("\u067e\u06cc\u0634\u200c\u0628\u06cc\u0646\u06cc \u0633\u0627\u0639\u062a\u06cc \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "Hourly predictions are unavailable"));
            return;
        }
        if (lower.contains("predict") || lower.contains("daily")) {
            HomeNavigator.open(this, "dailyPredict");
            return;
        }
        if (lower.contains("earn") || lower.contains("streak") || lower.contains("login")) {
            openActivityClass("app.prinenix.view.earn.EarnV2Activity",
                    Lang.t("\u0635\u0641\u062d\u0647\u200c\u06cc \u062f\u0631\u0622\u0645\u062f \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                            "The rewards page is unavailable"));
            return;
        }
        if (lower.contains("gem") || lower.contains("watch") || lower.contains("video") || lower.contains("ads")) {
            // A link that mentions gem, watch, video or ads starts a rewarded video through a
            // built WATCH_AD source. That source borrows the first non-empty adsSource from the
            // current free sources. Section items reach video this way when their deeplink points
            // at it.
            GemsState.FreeSource adSource = new GemsState.FreeSource();
            adSource.id = "WATCH_AD";
            adSource.adsSource = state != null && !state.freeSources.isEmpty() ? findAdsSource() : null;
            playWatchAd(adSource);
            return;
        }
        // An http(s) link goes to the browser only after every in-app route has failed. Any other
        // scheme is tried as a generic VIEW intent, and a missing handler ends in a toast.
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            openExternalLink(deeplink);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)));
        } catch (Exception e) {
            toast(Lang.t("\u0627\u06cc\u0646 \u0628\u062e\u0634 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                    "This section is unavailable"));
        }
    }

    /**
     * Starts an activity from a class-name string instead of a class reference. If the activity
     * cannot be started, startActivity throws and the caller's fallback message is toasted
     * instead.
     */
    private void openActivityClass(String className, String fallbackMessage) {
        try {
            Intent intent = new Intent();
            intent.setClassName(this, className);
            startActivity(intent);
        } catch (Exception e) {
            toast(fallbackMessage);
        }
    }

    // Packages
    private void renderPackages() {
        // The payment notice appears only in Farsi mode and only when it is non-empty. A warning
        // sign is put in front of it.
        if (Lang.isFa() && state.paymentNotice != null && !state.paymentNotice.isEmpty()) {
            paymentNotice.setVisibility(View.VISIBLE);
            paymentNotice.setText("\u26a0\ufe0f " + state.paymentNotice);
        } else {
            paymentNotice.setVisibility(View.GONE);
        }
        packageList.removeAllViews();
        discountTimers.clear();
        for (GemsState.Package pkg : state.packages) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_gems_package, packageList, false);
            Ltr.mirror(row);

            View flag = row.findViewById(R.id.pk_flag);
            android.widget.ImageView pkIcon = row.findViewById(R.id.pk_icon);
            // For the row background, campaign (the campaign field or a CAMPAIGN flag) beats first
            // purchase, which beats best value, and anything else gets the default. The flag chip
            // uses campaign styling when the package is a campaign, first-purchase styling for
            // that flag type, and best-value styling for any other flag type.
            boolean isFirst = pkg.flag != null && "FIRST_PURCHASE".equals(pkg.flag.type);
            boolean isCampaign = pkg.campaign
                    || (pkg.flag != null && "CAMPAIGN".equals(pkg.flag.type));
            boolean isBest = pkg.flag != null && "BEST_VALUE".equals(pkg.flag.type);
            if (pkg.flag != null) {
                flag.setVisibility(View.VISIBLE);
                ((TextView) flag).setText(EarnCopy.phrase(pkg.flag.label));
                if (isCampaign) flag.setBackgroundResource(R.drawable.ds_gems_flag_campaign);
                else flag.setBackgroundResource(isFirst
                        ? R.drawable.ds_gems_flag_first : R.drawable.ds_gems_flag_best);
            } else {
                flag.setVisibility(View.GONE);
            }
            if (isCampaign) row.setBackgroundResource(R.drawable.ds_gems_package_campaign);
            else if (isFirst) row.setBackgroundResource(R.drawable.ds_gems_package_first);
            else if (isBest) row.setBackgroundResource(R.drawable.ds_gems_package_best);
            else row.setBackgroundResource(R.drawable.ds_gems_package_default);
            // A remote icon is loaded with Glide, using the gem drawable as the placeholder.
            // Without a URL, the standard gem icon is bound locally.
            if (pkg.iconUrl != null && !pkg.iconUrl.isEmpty()) {
                Glide.with(this).load(pkg.iconUrl)
                        .apply(RequestOptions.placeholderOf(R.drawable.gem))
                        .into(pkIcon);
            } else {
                GemIcon.bind(pkIcon, 40);
            }

            TextView gemsTv = row.findViewById(R.id.pk_gems);
            ImageView gemsIcon = row.findViewById(R.id.pk_gems_icon);
            View bonusRow = row.findViewById(R.id.pk_bonus_row);
            TextView bonusTv = row.findViewById(R.id.pk_bonus);
            ImageView bonusIcon = row.findViewById(R.id.pk_bonus_icon);
            // When bonus coins exceed the gem count, the coins become the main number with a coin
            // icon and the gems move to a "+ … gems" line. Example: gems 100 with bonusCoins 5000
            // shows 5000 coins and "+ 100 gems". gems 500 with bonusCoins 50 shows 500 gems and "+
            // 50 bonus coins", and zero bonus hides that row.
            boolean hasCoinBonus = pkg.bonusCoins > pkg.gems;
            if (hasCoinBonus) {
                gemsTv.setText(PersianNum.faGrouped(pkg.bonusCoins));
                applyBlackFont(gemsTv);
                CoinIcon.bind(gemsIcon, 18);
                gemsIcon.setContentDescription(Lang.t("\u06a9\u0648\u06cc\u0646", "Coins"));
                bonusRow.setVisibility(View.VISIBLE);
                bonusTv.setText("+ " + PersianNum.faGrouped(pkg.gems) + Lang.t(" \u062c\u0645", " gems"));
                GemIcon.bind(bonusIcon, 13);
                bonusIcon.setContentDescription(Lang.t("\u062c\u0645", "Gems"));
            } else {
                gemsTv.setText(PersianNum.faGrouped(pkg.gems));
                applyBlackFont(gemsTv);
                GemIcon.bind(gemsIcon, 18);
                gemsIcon.setContentDescription(Lang.t("\u062c\u0645", "Gems"));
                if (pkg.bonusCoins > 0) {
                    bonusRow.setVisibility(View.VISIBLE);
                    bonusTv.setText("+ " + PersianNum.faGrouped(pkg.bonusCoins)
                            + Lang.t(" \u06a9\u0648\u06cc\u0646 \u0647\u062f\u06cc\u0647", " bonus coins"));
                    CoinIcon.bind(bonusIcon, 13);
                    bonusIcon.setContentDescription(Lang.t("\u06a9\u0648\u06cc\u0646", "Coins"));
                } else {
                    bonusRow.setVisibility(View.GONE);
                }
            }
            TextView descTv = row.findViewById(R.id.pk_desc);
            // packageExtraText drops a description that only repeats the gem count, the discount
            // text, the flag label or the discount percent, so the line shows only extra
            // information.
            String packageExtra = packageExtraText(pkg);
            if (packageExtra != null) {
                descTv.setVisibility(View.VISIBLE);
                descTv.setText(packageExtra);
            } else {
                descTv.setVisibility(View.GONE);
            }

            TextView pkTimer = row.findViewById(R.id.pk_timer);
            // The discount countdown appears only while its expiry parses to a future time. An
            // unparsable value gives 0 from parseIsoMs and hides it. Shown timers go into
            // discountTimers, and tickCountdowns hides them once they expire.
            if (pkg.discountExpiresAt != null && !pkg.discountExpiresAt.isEmpty()
                    && parseIsoMs(pkg.discountExpiresAt) > System.currentTimeMillis()) {
                pkTimer.setVisibility(View.VISIBLE);
                pkTimer.setTag(pkg.discountExpiresAt);
                pkTimer.setText(formatRemaining(pkg.discountExpiresAt));
                discountTimers.add(pkTimer);
            } else {
                pkTimer.setVisibility(View.GONE);
            }

            TextView unit = row.findViewById(R.id.pk_unit);
            // The unit price follows the main number. When coins lead, it is price divided by
            // bonus coins, rounded; otherwise it is the server's perGemToman. Example: 500000
            // Toman for 1000 coins shows 500 per coin. The bonusCoins > 0 check keeps the divisor
            // above zero.
            if (hasCoinBonus && pkg.bonusCoins > 0) {
                unit.setText(PersianNum.faGrouped(Math.round(pkg.priceToman / (double) pkg.bonusCoins))
                        + Lang.t(" \u062a\u0648\u0645\u0627\u0646 \u0628\u0631\u0627\u06cc \u0647\u0631 \u06a9\u0648\u06cc\u0646",
                        " IRT per coin"));
            } else {
                unit.setText(PersianNum.faGrouped(pkg.perGemToman)
                        + Lang.t(" \u062a\u0648\u0645\u0627\u0646 \u0628\u0631\u0627\u06cc \u0647\u0631 \u062c\u0645",
                        " IRT per gem"));
            }

            TextView oldP = row.findViewById(R.id.pk_price_old);
            // The struck-through old price appears only when it is strictly higher than the
            // current price.
            if (pkg.originalPriceToman != null && pkg.originalPriceToman > pkg.priceToman) {
                oldP.setVisibility(View.VISIBLE);
                oldP.setText(PersianNum.faGrouped(pkg.originalPriceToman.doubleValue()));
                oldP.setPaintFlags(oldP.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                oldP.setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.pk_price_new))
                    .setText(PersianNum.faGrouped(pkg.priceToman) + Lang.t(" \u062a\u0648\u0645\u0627\u0646", " IRT"));

            row.setOnClickListener(v -> handlePackageClick(pkg));
            packageList.addView(row);
        }
        // Empty-package handling depends on language. With no packages in English, the whole buy
        // section is hidden. With no packages in any other language, the section stays and
        // packagesEmpty is shown. When there are packages, the empty label is hidden.
        boolean showEmpty = state.packages.isEmpty() && Lang.isEn();
        if (buySection != null) {
            buySection.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        }
        if (packagesEmpty != null) {
            packagesEmpty.setVisibility(state.packages.isEmpty() && !showEmpty
                    ? View.VISIBLE : View.GONE);
        }
        scheduleCountdownTick();
    }

    private void handlePackageClick(GemsState.Package pkg) {
        // An unavailable package only shows a toast. Market builds go to in-store billing and skip
        // the IP check. All other builds pass through ensureIranIpForPayment before the web
        // gateway.
        if (pkg == null || !pkg.available) {
            toast(Lang.t("\u0627\u06cc\u0646 \u0628\u0633\u062a\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                    "This pack is unavailable"));
            return;
        }
        if (marketBilling != null && marketBilling.isMarketBuild()) {
            proceedMarketPurchase(pkg);
            return;
        }
        ensureIranIpForPayment(() -> proceedWebPurchase(pkg));
    }

    /** In-store billing path for market builds. */
    private void proceedMarketPurchase(GemsState.Package pkg) {
        // Store billing needs a SKU, and the package's gemId is passed with it as a string. The
        // get tab is shown before the store flow starts.
        if (pkg.sku == null || pkg.sku.isEmpty()) {
            toast(Lang.t("\u0627\u06cc\u0646 \u0628\u0633\u062a\u0647 \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0645\u0627\u0631\u06a9\u062a \u0622\u0645\u0627\u062f\u0647 \u0646\u06cc\u0633\u062a",
                    "This pack is not ready for this store"));
            return;
        }
        switchTab("get");
        marketBilling.purchase(pkg.sku, String.valueOf(pkg.gemId),
                new GemMarketBilling.Listener() {
                    @Override
                    public void onSuccess(String message) {
                        if (destroyed) return;
                        toast(message != null ? message
                                : Lang.t("\u062e\u0631\u06cc\u062f \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f \ud83c\udf89",
                                "Purchase completed \ud83c\udf89"));
                        // forceAccept makes the post-purchase state replace the current one even
                        // if it lacks pulse or league sections, so the new balance shows.
                        loadState(false, true);
                    }

                    @Override
                    public void onError(String message) {
                        // Errors without a message are silent, and a cancellation does nothing.
                        if (destroyed || message == null || message.isEmpty()) return;
                        toast(message);
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /** Web payment gateway path (Rial link or BTC link). */
    private void proceedWebPurchase(GemsState.Package pkg) {
        // rialLink is paymentLink, or paymentLinkWeb when that is empty. With BTC support and both
        // links present, the user chooses. Otherwise app language "fa" prefers the rial link and
        // any other language prefers the BTC link, each falling back to the other. Example:
        // language "en" with only a rial link opens the rial link.
        String rialLink = firstNonEmpty(pkg.paymentLink, pkg.paymentLinkWeb);
        String btcLink = pkg.paymentLinkBtc;
        boolean appLangIsFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang());

        if (pkg.btcPaySupport && rialLink != null && btcLink != null) {
            showChooseLinkDialog(rialLink, btcLink);
            return;
        }
        if (appLangIsFa) {
            if (rialLink != null) openPaymentLink(rialLink);
            else if (btcLink != null) openPaymentLink(btcLink);
            else {
                toast(Lang.t("\u0627\u06cc\u0646 \u0628\u0633\u062a\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                        "This pack is unavailable"));
            }
        } else {
            if (btcLink != null) openPaymentLink(btcLink);
            else if (rialLink != null) openPaymentLink(rialLink);
            else {
                toast(Lang.t("\u0627\u06cc\u0646 \u0628\u0633\u062a\u0647 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                        "This pack is unavailable"));
            }
        }
    }

    private void ensureIranIpForPayment(Runnable action) {
        if (action == null) return;
        // The action runs at once unless the blockIranIp pref equals 1. In that case an IP
        // geolocation lookup is queued, and the action runs only when countryCode is "IR". Any
        // other country gets a toast asking to turn the VPN off. A parse exception or a network
        // error runs the action anyway, and both handlers ignore results that arrive after
        // destroy.
        if (AppController.getInstance().getPrefManger().getBlockIranIp() != 1) {
            action.run();
            return;
        }
        toast(Lang.t("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0631\u0631\u0633\u06cc \u0627\u062a\u0635\u0627\u0644\u2026",
                "Checking your connection\u2026"));
        com.android.volley.toolbox.JsonObjectRequest request =
                new com.android.volley.toolbox.JsonObjectRequest(
                        com.android.volley.Request.Method.GET,
                        "http://ip-api.com/json", null,
                        response1 -> {
                            if (destroyed) return;
                            try {
                                String countryCode = response1.optString("countryCode", "");
                                if ("IR".equalsIgnoreCase(countryCode)) {
                                    action.run();
                                    return;
                                }
                                toast(Lang.t("\u0628\u0631\u0627\u06cc \u067e\u0631\u062f\u0627\u062e\u062a\u060c \u0641\u06cc\u0644\u062a\u0631\u0634\u06a9\u0646 \u0631\u0627 \u062e\u0627\u0645\u0648\u0634 \u06a9\u0646 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0628\u0632\u0646",
                                        "Turn your VPN off and tap again to pay"));
                            } catch (Exception e) {
                                action.run();
                            }
                        },
                        error -> {
                            if (destroyed) return;
                            action.run();
                        });
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns the first argument that is neither null nor empty, or null. A string of only
     * whitespace counts as non-empty.
     */
    private static String firstNonEmpty(String a, String b) {
        if (a != null && !a.isEmpty()) return a;
        if (b != null && !b.isEmpty()) return b;
        return null;
    }

    /**
     * goldPriceRial and goldPriceBTC are the two payment links. Each button opens its link, which
     * sets awaitingWebPayment, and then dismisses the dialog. Closing the dialog without choosing
     * opens nothing.
     */
    private void showChooseLinkDialog(String goldPriceRial, String goldPriceBTC) {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_chooselink, null);
        Ltr.mirror(dialog);
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dialog);
        dialog.findViewById(R.id.rial).setOnClickListener(r -> {
            openPaymentLink(goldPriceRial);
            mDialog.dismiss();
        });
        dialog.findViewById(R.id.btc).setOnClickListener(btc -> {
            openPaymentLink(goldPriceBTC);
            mDialog.dismiss();
        });
        mDialog.show();
    }

    private void openPaymentLink(String link) {
        // The flag is set before leaving the app. The next onResume then treats the return as a
        // finished payment attempt and force-reloads the state.
        awaitingWebPayment = true;
        openExternalLink(link);
    }

    private void openExternalLink(String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            startActivity(intent);
        } catch (Exception e) {
            // If no app handles the VIEW intent, the link opens in a custom tab instead.
            CustomTabs.openTab(this, link);
        }
    }

    /** Reads EXTRA_PAYMENT_RESULT or the data URI after a package payment. */
    private void handlePaymentReturnIntent(Intent intent, boolean silentIfNoResult) {
        // An explicit boolean extra takes priority over parsing the data URI. The open-tab extra
        // is applied even when the intent carries no payment result.
        if (intent == null) return;
        Boolean result = null;
        if (intent.hasExtra(EXTRA_PAYMENT_RESULT)) {
            result = intent.getBooleanExtra(EXTRA_PAYMENT_RESULT, false);
        } else {
            Uri uri = intent.getData();
            result = parsePaymentResultFromUri(uri, intent.getDataString());
        }
        String openTab = intent.getStringExtra(EXTRA_OPEN_TAB);
        if (openTab != null && !openTab.isEmpty()) {
            switchTab(openTab);
        }
        if (result == null) return;
        // With a result, the web-payment flag is cleared so onResume does not reload a second
        // time. The result is kept for deliverPendingPaymentToast, the next resume refresh is
        // skipped, and the get tab is shown. A reload starts here only from onNewIntent or once a
        // state exists; on the onCreate path, the first load delivers the toast instead.
        awaitingWebPayment = false;
        pendingPaymentResultOk = result;
        skipNextResumeRefresh = true;
        switchTab("get");
        if (silentIfNoResult || state != null) {
            loadState(false, true);
        }
    }

    /**
     * Three tries in order. First, a result query parameter of 1/true/success or 0/false/failed
     * decides. Next, a host of payment or result decides by path, with success checked first: a
     * path containing "1" or "success" is true, then one containing "0" or "fail" is false. Last,
     * the raw data string is searched for result=… forms. Example: host payment with path "/fail"
     * gives false, and path "/10" gives true because "1" is tested first. Otherwise null means no
     * payment result.
     */
    private static Boolean parsePaymentResultFromUri(Uri uri, String raw) {
        if (uri != null) {
            String result = uri.getQueryParameter("result");
            if (result != null) {
                if ("1".equals(result) || "true".equalsIgnoreCase(result)
                        || "success".equalsIgnoreCase(result)) {
                    return true;
                }
                if ("0".equals(result) || "false".equalsIgnoreCase(result)
                        || "failed".equalsIgnoreCase(result)) {
                    return false;
                }
            }
            String host = uri.getHost();
            if ("payment".equalsIgnoreCase(host) || "result".equalsIgnoreCase(host)) {
                String path = uri.getPath();
                if (path != null) {
                    if (path.contains("1") || path.contains("success")) return true;
                    if (path.contains("0") || path.contains("fail")) return false;
                }
            }
        }
        if (raw != null) {
            String lower = raw.toLowerCase(Locale.US);
            if (lower.contains("result=1") || lower.contains("result=true")
                    || lower.contains("result=success")) {
                return true;
            }
            if (lower.contains("result=0") || lower.contains("result=false")
                    || lower.contains("result=fail")) {
                return false;
            }
        }
        return null;
    }

    private void deliverPendingPaymentToast() {
        if (pendingPaymentResultOk == null) return;
        boolean ok = pendingPaymentResultOk;
        // The pending value is cleared before the toast, so the message appears once, on the first
        // accepted load after the payment return.
        pendingPaymentResultOk = null;
        if (ok) {
            toast(Lang.t("\u067e\u0631\u062f\u0627\u062e\u062a \u0645\u0648\u0641\u0642 \u0628\u0648\u062f \u2014 \u062c\u0645\u200c\u0647\u0627 \u0628\u0647 \u062d\u0633\u0627\u0628\u062a \u0627\u0636\u0627\u0641\u0647 \u0634\u062f \ud83c\udf89",
                    "Payment succeeded \u2014 the gems are in your account \ud83c\udf89"));
        } else {
            toast(Lang.t("\u067e\u0631\u062f\u0627\u062e\u062a \u062a\u06a9\u0645\u06cc\u0644 \u0646\u0634\u062f",
                    "The payment did not complete"));
        }
    }

    /** Mirrors the gem balance into the stored user prefs. */
    private void syncWalletPrefs(GemsState state) {
        if (state == null) return;
        try {
            // Stores the floored whole balance as a string. Example: 12.7 gems is stored as "12".
            // Failures while writing prefs are ignored.
            AppController.getInstance().getPrefManger()
                    .setUserGems(String.valueOf((long) Math.floor(state.balanceGem)));
        } catch (Exception ignored) {
        }
    }

    // Categories + use items
    private void renderCategories() {
        categoryList.removeAllViews();
        // The first chip is "all" with the total item count, followed by one chip per server
        // category with its own count. Selection colours are applied again after the rebuild, so
        // the active category stays highlighted as long as its id still exists.
        TextView allChip = buildCategoryChip("all",
                Lang.t("\u0647\u0645\u0647 (", "All (") + PersianNum.fa(state.items.size()) + ")");
        categoryList.addView(allChip);
        for (GemsState.Category category : state.categories) {
            TextView chip = buildCategoryChip(category.id,
                    EarnCopy.phrase(category.label) + " (" + PersianNum.fa(category.count) + ")");
            categoryList.addView(chip);
        }
        updateCategorySelection();
    }

    private TextView buildCategoryChip(String id, String label) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_gems_category_chip, categoryList, false);
        Ltr.mirror(row);
        TextView chip = row.findViewById(R.id.cc_chip);
        // The tag holds the category id that updateCategorySelection compares with activeCategory.
        // Only chips added after the first get the 7 dp left margin, because categoryList is still
        // empty when the "all" chip is built.
        chip.setTag(id);
        if (categoryList.getChildCount() > 0) {
            ((LinearLayout.LayoutParams) chip.getLayoutParams()).leftMargin = dp(7);
        }
        chip.setText(label);
        // A tap changes the filter locally and rebuilds only the flat item list. No reload is
        // sent.
        chip.setOnClickListener(v -> {
            activeCategory = id;
            updateCategorySelection();
            renderUseItems();
        });
        return chip;
    }

    private void updateCategorySelection() {
        for (int i = 0; i < categoryList.getChildCount(); i++) {
            View child = categoryList.getChildAt(i);
            // Matching is by tag equality on each direct child, so if the active category's chip
            // disappears, no chip is selected.
            boolean active = activeCategory.equals(child.getTag());
            child.setSelected(active);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color(active ? R.color.ds_on_brand : R.color.ds_text_secondary));
            }
        }
    }

    private void renderUseItems() {
        useList.removeAllViews();
        List<GemsState.Item> list = new java.util.ArrayList<>();
        for (GemsState.Item item : state.items) {
            // Keeps every item for "all", otherwise only items whose category equals
            // activeCategory, in server order.
            if ("all".equals(activeCategory) || activeCategory.equals(item.category)) {
                list.add(item);
            }
        }
        for (GemsState.Item item : list) {
            useList.addView(buildUseItemRow(item));
        }
    }

    private View buildUseItemRow(GemsState.Item item) {
        View row = LayoutInflater.from(this).inflate(R.layout.item_gems_use, useList, false);
        Ltr.mirror(row);
        ((TextView) row.findViewById(R.id.it_icon)).setText(item.icon);
        ((TextView) row.findViewById(R.id.it_name)).setText(resolveItemName(item.id, item.name));

        TextView tag = row.findViewById(R.id.it_tag);
        if (item.tag != null && !item.tag.isEmpty()) {
            tag.setVisibility(View.VISIBLE);
            tag.setText(item.tag);
        } else {
            tag.setVisibility(View.GONE);
        }

        TextView desc = row.findViewById(R.id.it_desc);
        // resolveItemDescription may replace the text with, or supply, a local description, so an
        // item without a backend description can still show one.
        String itemDesc = resolveItemDescription(item.id, item.description);
        if (itemDesc != null && !itemDesc.isEmpty()) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(itemDesc);
        } else {
            desc.setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(R.id.it_price))
                .setText(PersianNum.faGrouped(item.priceGem));
        GemIcon.amount(((TextView) row.findViewById(R.id.it_price)),
                PersianNum.faGrouped(item.priceGem), 14);

        TextView status = row.findViewById(R.id.it_status);
        // Status precedence: active now in green, then a disabled reason, then unaffordable with
        // the shortfall, otherwise hidden. Disabled and unaffordable rows are dimmed to 0.55
        // alpha. Example: price 50 with a balance of 30 shows "20 gems short", and a negative
        // difference is clamped to 0.
        float opacity = 1f;
        if (item.isActiveNow) {
            status.setVisibility(View.VISIBLE);
            status.setText(Lang.t("\u0641\u0639\u0627\u0644 \u0627\u0633\u062a", "is active"));
            status.setTextColor(color(R.color.ds_up));
        } else if (item.disabledReason != null) {
            opacity = 0.55f;
            status.setVisibility(View.VISIBLE);
            status.setText(item.disabledReason);
            status.setTextColor(color(R.color.ds_text_tertiary));
        } else if (!item.affordable) {
            opacity = 0.55f;
            status.setVisibility(View.VISIBLE);
            status.setText(PersianNum.faGrouped(Math.max(0, item.priceGem - state.balanceGem))
                    + Lang.t(" \u062c\u0645 \u06a9\u0645 \u062f\u0627\u0631\u06cc", " gems short"));
            status.setTextColor(color(R.color.ds_warning));
        } else {
            status.setVisibility(View.GONE);
        }
        row.setAlpha(opacity);
        row.setOnClickListener(v -> handleUseItemClick(item));
        return row;
    }

    private void handleUseItemClick(GemsState.Item item) {
        // The gates match the row display: a spend in flight, context-only items, already active,
        // disabled, unaffordable (which opens the shortfall sheet), and only then the confirm
        // dialog.
        if (spending) return;
        if (item.requiresContext) {
            toast(Lang.t("\u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645 \u0631\u0627 \u0627\u0632 \u062f\u0627\u062e\u0644\u0650 \u0647\u0645\u0627\u0646 \u0628\u062e\u0634 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u0628\u06af\u06cc\u0631\u06cc",
                    "You can get this item from inside that section"));
            return;
        }
        if (item.isActiveNow) {
            toast(Lang.t("\u0647\u0645\u06cc\u0646 \u0627\u0644\u0627\u0646 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                    "Active right now"));
            return;
        }
        if (item.disabledReason != null) {
            toast(item.disabledReason);
            return;
        }
        if (!item.affordable) {
            showNotEnoughGemsSheet(item);
            return;
        }
        showConfirmDialog(item);
    }

    // Confirm dialog
    private void showConfirmDialog(GemsState.Item item) {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_gems_confirm, null);
        Ltr.mirror(dialog);
        // The window background is made transparent and its width stretched to the screen, so the
        // dialog layout's own background shows. Nothing is spent until confirm is tapped, which
        // dismisses the dialog first and then calls performSpend.
        final Dialog mDialog = new Dialog(this, R.style.Theme_Prinenix_GemsDialog);
        mDialog.setContentView(dialog);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindConfirmHeader(dialog, resolveItemName(item.id, item.name),
                resolveItemDescription(item.id, item.description),
                item.priceGem);

        dialog.findViewById(R.id.gc_cancel).setOnClickListener(v -> mDialog.dismiss());
        dialog.findViewById(R.id.gc_confirm).setOnClickListener(v -> {
            mDialog.dismiss();
            performSpend(item);
        });
        mDialog.show();
    }

    private void performSpend(GemsState.Item item) {
        // spending is set before the request and reset in each callback before the destroyed
        // check, so the flag cannot stay set after the activity ends. Success and GemsError both
        // reload without forceAccept, while a plain error only toasts.
        spending = true;
        GemsApi.spend(item.endpoint, item.endpointBody, new GemsApi.ErrorAwareCallback<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                spending = false;
                if (destroyed) return;
                toast(Lang.t("\u062e\u0631\u06cc\u062f\u0650 \u00ab", "Buying \"") + resolveItemName(item.id, item.name)
                        + Lang.t("\u00bb \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f \ud83c\udf89",
                        "\" succeeded \ud83c\udf89"));
                loadState(false);
            }

            @Override
            public void onError(String message) {
                spending = false;
                if (destroyed) return;
                toast(message);
            }

            @Override
            public void onGemsError(GemsApi.GemsError error) {
                spending = false;
                if (destroyed) return;
                toast(error.message);
                loadState(false);
            }
        });
    }

    private void showNotEnoughGemsSheet(GemsState.Item item) {
        // The shortfall is price minus balance, clamped at zero. The sheet's action switches to
        // the get tab, where the gem sources and packages are.
        double shortfall = Math.max(0, item.priceGem - state.balanceGem);
        String itemName = resolveItemName(item.id, item.name);
        NotEnoughGemsSheet.show(this,
                Lang.t("\u0628\u0631\u0627\u06cc \u00ab", "\"") + itemName + Lang.t("\u00bb \u0628\u0647 ", "\" needs ")
                        + PersianNum.faGrouped(item.priceGem)
                        + Lang.t(" \u062c\u0645 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u06cc \u2014 ", " gems \u2014 ")
                        + PersianNum.faGrouped(shortfall)
                        + Lang.t(" \u062c\u0645 \u06a9\u0645 \u062f\u0627\u0631\u06cc.", " gems short."),
                () -> switchTab("get"));
    }

    private void renderMembershipBanner() {
        GemsState.MembershipBanner banner = state.membershipBanner;
        // The banner has its own view tree and never joins useList. A null banner hides it. Option
        // rows are cleared and hidden on every render.
        if (banner == null) {
            membershipBanner.setVisibility(View.GONE);
            return;
        }
        membershipBanner.setVisibility(View.VISIBLE);
        mbCta.setText(banner.displayCta() + " \u203a");
        if (mbBadge != null) MembershipBadge.bindIcon(mbBadge, 64);
        applyBlackFont(mbTitle);

        // Clear leftover option rows; the banner shows title, copy, and price only.
        if (mbOptions != null) {
            mbOptions.removeAllViews();
            mbOptions.setVisibility(View.GONE);
        }

        // When displayName is empty, a fixed plan name is used instead.
        String title = banner.displayName() != null && !banner.displayName().isEmpty()
                ? banner.displayName() : Lang.t("\u0646\u0648\u0627 \u06af\u0644\u062f", "Nova Gold");
        mbTitle.setText(title);

        // Members see the days left, plus the gems saved this period when that is positive, and no
        // price. Non-members see the pitch text and, when one can be found, a price.
        if (banner.isActiveMember()) {
            String saved = banner.gemsSavedThisPeriod > 0
                    ? (Lang.t(" \u00b7 \u0627\u06cc\u0646 \u062f\u0648\u0631\u0647 ", " \u00b7 this period you saved ")
                    + PersianNum.faGrouped(banner.gemsSavedThisPeriod)
                    + Lang.t(" \u062c\u0645 \u0635\u0631\u0641\u0647\u200c\u062c\u0648\u06cc\u06cc \u06a9\u0631\u062f\u06cc",
                    " gems")) : "";
            mbSub.setText(PersianNum.fa(banner.daysLeft)
                    + Lang.t(" \u0631\u0648\u0632 \u0628\u0627\u0642\u06cc \u0645\u0627\u0646\u062f\u0647", " days left") + saved);
            if (mbPriceRow != null) mbPriceRow.setVisibility(View.GONE);
        } else {
            mbSub.setText(Lang.t("\u06cc\u06a9 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0628\u0631\u0627\u06cc \u0647\u0631 \u062f\u0648 \u0645\u0633\u0627\u0628\u0642\u0647\u200c\u06cc \u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0641\u06cc\u0648\u0686\u0631\u0632 \u0648 \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631\u061b ",
                    "One subscription for both contests, the futures trading league and Market Pulse, ")
                    + Lang.t("\u0628\u0647\u200c\u062c\u0627\u06cc \u062e\u0631\u06cc\u062f \u062c\u062f\u0627\u06af\u0627\u0646\u0647\u200c\u06cc \u0622\u06cc\u062a\u0645\u200c\u0647\u0627.",
                    "instead of buying items one by one."));
            // The price is priceGems, or, when that is not positive, the first option themed
            // "gold" with a positive price. If neither gives a price, the row is hidden. Example:
            // priceGems 0 with options [silver 200, gold 500] shows 500.
            int price = banner.priceGems;
            if (price <= 0 && banner.options != null) {
                for (GemsState.BannerOption opt : banner.options) {
                    if (opt != null && "gold".equals(opt.theme) && opt.priceGems > 0) {
                        price = opt.priceGems;
                        break;
                    }
                }
            }
            if (price > 0 && mbPriceRow != null) {
                mbPriceRow.setVisibility(View.VISIBLE);
                mbPrice.setText(PersianNum.faGrouped(price) + Lang.t(" \u062c\u0645", " gems"));
                GemIcon.bind(mbPriceIcon, 16);
            } else if (mbPriceRow != null) {
                mbPriceRow.setVisibility(View.GONE);
            }
        }

        // The click passes the banner's planId, which openMembership adds as the plan_id extra
        // when it is non-empty.
        membershipBanner.setOnClickListener(v -> openMembership(banner.planId));
    }

    private void openMembership(String planId) {
        try {
            android.content.Intent i = new android.content.Intent();
            i.setClassName(this, "app.prinenix.view.membership.MembershipActivity");
            // The activity is opened by class name. If it cannot be started, a toast is shown
            // instead.
            if (planId != null && !planId.isEmpty()) i.putExtra("plan_id", planId);
            startActivity(i);
        } catch (Exception e) {
            toast(Lang.t("\u0635\u0641\u062d\u0647\u200c\u06cc \u0627\u0634\u062a\u0631\u0627\u06a9 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
                    "The subscription page is unavailable"));
        }
    }

    // Tiered sections
    private void renderSections() {
        sectionsWrap.removeAllViews();
        // Tiered mode means any non-empty section list. It shows sectionsWrap and hides the flat
        // chips and item list; flat mode does the reverse.
        boolean tieredMode = state.sections != null && !state.sections.isEmpty();
        sectionsWrap.setVisibility(tieredMode ? View.VISIBLE : View.GONE);

        // In tiered mode the flat category/use lists are hidden; in flat mode
        // sectionsWrap is hidden instead.
        categoryScroll.setVisibility(tieredMode ? View.GONE : View.VISIBLE);
        useList.setVisibility(tieredMode ? View.GONE : View.VISIBLE);

        if (!tieredMode) return;

        // The upsell card goes right after the last LEAGUE section, or else
        // after the last PULSE section.
        int upsellIdx = -1;
        // The upsell goes after the last LEAGUE section, or, if there is none, after the last
        // PULSE section; -1 means no upsell. Example: scopes [PULSE, LEAGUE, PULSE] place it after
        // index 1, and [PULSE, OTHER, PULSE] after index 2.
        for (int i = 0; i < state.sections.size(); i++) {
            if ("LEAGUE".equalsIgnoreCase(state.sections.get(i).scope)) upsellIdx = i;
        }
        if (upsellIdx < 0) {
            for (int i = state.sections.size() - 1; i >= 0; i--) {
                if ("PULSE".equalsIgnoreCase(state.sections.get(i).scope)) {
                    upsellIdx = i;
                    break;
                }
            }
        }

        // Each section gets a header with its item count, followed by its item rows. The upsell
        // card is inserted right after the chosen section, and buildUpsellCard may return null to
        // skip it.
        for (int i = 0; i < state.sections.size(); i++) {
            GemsState.Section section = state.sections.get(i);
            View header = LayoutInflater.from(this)
                    .inflate(R.layout.item_gems_section_header, sectionsWrap, false);
            Ltr.mirror(header);
            ((TextView) header.findViewById(R.id.gsh_icon)).setText(section.icon);
            ((TextView) header.findViewById(R.id.gsh_title)).setText(EarnCopy.phrase(section.title));
            DsTypeface.bold(header, R.id.gsh_title);
            ((TextView) header.findViewById(R.id.gsh_count))
                    .setText(PersianNum.fa(section.items.size()) + Lang.t(" \u0622\u06cc\u062a\u0645", " items"));
            sectionsWrap.addView(header);

            for (GemsState.SectionItem item : section.items) {
                sectionsWrap.addView(buildSectionItemRow(item));
            }

            if (i == upsellIdx) {
                View upsell = buildUpsellCard();
                if (upsell != null) sectionsWrap.addView(upsell);
            }
        }
    }

    private View buildSectionItemRow(GemsState.SectionItem item) {
        View row = LayoutInflater.from(this)
                .inflate(R.layout.item_gems_section_item, sectionsWrap, false);
        Ltr.mirror(row);
        ((TextView) row.findViewById(R.id.gsi_icon)).setText(item.icon);
        TextView nameTv = row.findViewById(R.id.gsi_name);
        nameTv.setText(resolveItemName(item.id, item.name));
        DsTypeface.bold(nameTv);

        TextView desc = row.findViewById(R.id.gsi_desc);
        String sectionItemDesc = resolveItemDescription(item.id, item.description);
        if (sectionItemDesc != null && !sectionItemDesc.isEmpty()) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(sectionItemDesc);
            desc.setTextColor(color(R.color.ds_text_secondary));
        } else {
            desc.setVisibility(View.GONE);
        }

        TextView price = row.findViewById(R.id.gsi_price);
        TextView covered = row.findViewById(R.id.gsi_covered);
        // The row starts neutral, with the gold slot empty and hidden and a plain covered caption.
        // Then exactly one branch applies, in priority order: included in membership, active now,
        // disabled, membership note, unaffordable, or normal.
        FrameLayout goldSlot = row.findViewById(R.id.gsi_gold_slot);
        if (goldSlot != null) {
            goldSlot.removeAllViews();
            goldSlot.setVisibility(View.GONE);
        }
        styleCoveredPlain(covered);
        boolean hasMembershipNote = item.membershipNote != null && !item.membershipNote.isEmpty();

        // Branding state wins over disabled gates: covered items must never read
        // as "used" even when the API reports isActiveNow=true for them.
        if (item.includedInMembership) {
            row.setBackgroundResource(R.drawable.ds_membership_covered_card);
            price.setVisibility(View.GONE);
            if (goldSlot != null) {
                goldSlot.setVisibility(View.VISIBLE);
                goldSlot.addView(MembershipBadge.chip(this));
            }
            // The quota line appears only when quotaFromIncludedLabel finds one. Covered items
            // keep full opacity and hide the gem price.
            String quota = quotaFromIncludedLabel(item.includedLabel);
            if (quota != null) {
                styleCoveredMembership(covered);
                covered.setVisibility(View.VISIBLE);
                covered.setText(quota);
            } else {
                covered.setVisibility(View.GONE);
            }
            row.setAlpha(1f);
        } else if (item.isActiveNow) {
            row.setBackgroundResource(R.drawable.ds_gems_card);
            price.setVisibility(View.VISIBLE);
            GemIcon.amount(price, PersianNum.faGrouped(item.priceGem), 14);
            styleCoveredPlain(covered);
            covered.setVisibility(View.VISIBLE);
            // Active and disabled rows both show a short used label. shortUsedLabel turns a
            // missing reason, a reason with one of two fixed phrases, or a reason over 18
            // characters into "Used".
            covered.setText(shortUsedLabel(item.disabledReason));
            covered.setTextColor(color(R.color.ds_text_tertiary));
            row.setAlpha(0.55f);
        } else if (item.disabledReason != null) {
            row.setBackgroundResource(R.drawable.ds_gems_card);
            price.setVisibility(View.VISIBLE);
            GemIcon.amount(price, PersianNum.faGrouped(item.priceGem), 14);
            styleCoveredPlain(covered);
            covered.setVisibility(View.VISIBLE);
            covered.setText(shortUsedLabel(item.disabledReason));
            covered.setTextColor(color(R.color.ds_text_tertiary));
            row.setAlpha(0.55f);
        } else if (hasMembershipNote) {
            // A row with a membership note keeps its gem price but adds the badge chip and shows
            // the note below it, at full opacity.
            row.setBackgroundResource(R.drawable.ds_membership_covered_card);
            price.setVisibility(View.VISIBLE);
            GemIcon.amount(price, PersianNum.faGrouped(item.priceGem), 14);
            if (goldSlot != null) {
                goldSlot.setVisibility(View.VISIBLE);
                goldSlot.addView(MembershipBadge.chip(this,
                        Lang.t("\u0628\u0631\u0627\u06cc \u062a\u0648 \u0641\u0639\u0627\u0644\u0647", "Active for you")));
            }
            styleCoveredPlain(covered);
            covered.setVisibility(View.VISIBLE);
            covered.setText(item.membershipNote);
            covered.setTextColor(color(R.color.ds_text_secondary));
            row.setAlpha(1f);
        } else if (!item.affordable) {
            // Unaffordable section rows are dimmed a little more (0.5) than disabled ones (0.55),
            // and they show no caption.
            row.setBackgroundResource(R.drawable.ds_gems_card);
            price.setVisibility(View.VISIBLE);
            GemIcon.amount(price, PersianNum.faGrouped(item.priceGem), 14);
            covered.setVisibility(View.GONE);
            row.setAlpha(0.5f);
        } else {
            row.setBackgroundResource(R.drawable.ds_gems_card);
            price.setVisibility(View.VISIBLE);
            GemIcon.amount(price, PersianNum.faGrouped(item.priceGem), 14);
            covered.setVisibility(View.GONE);
            row.setAlpha(1f);
        }
        row.setOnClickListener(v -> handleSectionItemClick(item));
        return row;
    }

    private void handleSectionItemClick(GemsState.SectionItem item) {
        // The gates run in order: a spend in flight, covered by membership, active now, disabled,
        // and then either the spend flow for items usable here or a toast plus deeplink for
        // context-only items. Active weekly-votes items get a specific "already boosted" message
        // instead of the generic one.
        if (spending) return;
        // Covered by a membership plan — never open the gem spend flow.
        if (item.includedInMembership) {
            toast(item.includedLabel != null
                    ? Lang.t("\u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645 \u0627\u0644\u0627\u0646 \u0628\u0627 \u0646\u0648\u0627 \u06af\u0644\u062f \u0631\u0627\u06cc\u06af\u0627\u0646 \u0627\u0633\u062a",
                    "This item is free right now with Nova Gold")
                    : Lang.t("\u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645 \u0628\u0627 \u0646\u0648\u0627 \u06af\u0644\u062f \u0631\u0627\u06cc\u06af\u0627\u0646 \u0627\u0633\u062a",
                    "This item is free with Nova Gold"));
            return;
        }
        if (item.isActiveNow) {
            toast(item.id != null && item.id.startsWith("weekly-votes-contest")
                    ? Lang.t("\u0642\u0628\u0644\u0627 \u0634\u0627\u0646\u0633 \u0647\u0641\u062a\u06af\u06cc \u0631\u0648 \u0627\u0641\u0632\u0627\u06cc\u0634 \u062f\u0627\u062f\u06cc!",
                    "You've already boosted your weekly odds!")
                    : Lang.t("\u0647\u0645\u06cc\u0646 \u0627\u0644\u0627\u0646 \u0641\u0639\u0627\u0644 \u0627\u0633\u062a",
                    "Active right now"));
            return;
        }
        if (item.disabledReason != null) {
            // A disabled reason that starts with one fixed prefix gets the weekly "already
            // boosted" toast. Any other reason is shown as it is.
            toast(item.disabledReason.startsWith("\u0627\u0633\u062a\u0641\u0627\u062f\u0647")
                    ? Lang.t("\u0642\u0628\u0644\u0627 \u0634\u0627\u0646\u0633 \u0647\u0641\u062a\u06af\u06cc \u0631\u0648 \u0627\u0641\u0632\u0627\u06cc\u0634 \u062f\u0627\u062f\u06cc!",
                    "You've already boosted your weekly odds!")
                    : item.disabledReason);
            return;
        }
        if (!item.requiresContext) {
            if (!item.affordable) {
                showNotEnoughGemsSheetForSectionItem(item);
                return;
            }
            showSectionConfirmDialog(item);
        } else {
            toast(Lang.t("\u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645 \u0631\u0627 \u0627\u0632 \u062f\u0627\u062e\u0644\u0650 \u0647\u0645\u0627\u0646 \u0628\u0627\u0632\u06cc \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u0628\u06af\u06cc\u0631\u06cc",
                    "You can get this item from inside that game"));
            // Context-only items send the user to where they can be used by routing their deeplink
            // through openFreeSourceDeeplink.
            if (item.deeplink != null) openFreeSourceDeeplink(item.deeplink);
        }
    }

    private void showSectionConfirmDialog(GemsState.SectionItem item) {
        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_gems_confirm, null);
        Ltr.mirror(dialog);
        final Dialog mDialog = new Dialog(this, R.style.Theme_Prinenix_GemsDialog);
        mDialog.setContentView(dialog);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindConfirmHeader(dialog, resolveItemName(item.id, item.name),
                resolveItemDescription(item.id, item.description),
                item.priceGem);

        dialog.findViewById(R.id.gc_cancel).setOnClickListener(v -> mDialog.dismiss());
        dialog.findViewById(R.id.gc_confirm).setOnClickListener(v -> {
            mDialog.dismiss();
            performSectionSpend(item);
        });
        mDialog.show();
    }

    private void performSectionSpend(GemsState.SectionItem item) {
        // Unlike performSpend, both success and GemsError reload with forceAccept here, and error
        // text passes through friendlySpendError.
        spending = true;
        GemsApi.spend(item.endpoint, item.endpointBody, new GemsApi.ErrorAwareCallback<Void>() {
            @Override
            public void onSuccess(Void ignored) {
                spending = false;
                if (destroyed) return;
                toast(Lang.t("\u062e\u0631\u06cc\u062f\u0650 \u00ab", "Buying \"") + resolveItemName(item.id, item.name)
                        + Lang.t("\u00bb \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f \ud83c\udf89",
                        "\" succeeded \ud83c\udf89"));
                // Weekly-votes items are marked used locally on success and on a GemsError, so the
                // row changes at once. The forced reload then replaces that local change with the
                // server's state.
                if (item.id != null && item.id.startsWith("weekly-votes-contest")) {
                    markWeeklyVotesUsedLocally();
                }
                loadState(false, true);
            }

            @Override
            public void onError(String message) {
                spending = false;
                if (destroyed) return;
                toast(friendlySpendError(message));
            }

            @Override
            public void onGemsError(GemsApi.GemsError error) {
                spending = false;
                if (destroyed) return;
                toast(friendlySpendError(error != null ? error.message : null));
                if (item.id != null && item.id.startsWith("weekly-votes-contest")) {
                    markWeeklyVotesUsedLocally();
                }
                loadState(false, true);
            }
        });
    }

    /** Apply the used-state immediately so the row flips without waiting for the reload. */
    private void markWeeklyVotesUsedLocally() {
        // Changes the current state in place: each section item whose id starts with
        // weekly-votes-contest becomes active with a "Used" reason. render runs only if at least
        // one item changed.
        if (state == null || state.sections == null) return;
        boolean changed = false;
        for (GemsState.Section section : state.sections) {
            if (section == null || section.items == null) continue;
            for (GemsState.SectionItem item : section.items) {
                if (item == null || item.id == null) continue;
                if (item.id.startsWith("weekly-votes-contest")) {
                    changed = true;
                    item.isActiveNow = true;
                    item.disabledReason = Lang.t("\u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647", "Used");
                }
            }
        }
        if (changed) render();
    }

    private static String shortUsedLabel(String raw) {
        // Example: null or empty gives "Used", an 8-character reason is kept, and a 25-character
        // reason becomes "Used". A reason containing either of the two fixed phrases also becomes
        // "Used", whatever its length.
        if (raw == null || raw.isEmpty()) return Lang.t("\u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647", "Used");
        if (raw.contains("\u0627\u06cc\u0646 \u0647\u0641\u062a\u0647") || raw.contains("\u0641\u0639\u0627\u0644 \u06a9\u0631\u062f")) {
            return Lang.t("\u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647", "Used");
        }
        return raw.length() > 18 ? Lang.t("\u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0634\u062f\u0647", "Used") : raw;
    }

    /** Plain caption style for the covered line: no background, small regular text. */
    private void styleCoveredPlain(TextView covered) {
        if (covered == null) return;
        // Resets the background, padding, size and weight that styleCoveredMembership sets. Text
        // colour is left to the caller, and each branch sets it itself.
        covered.setBackground(null);
        covered.setPadding(0, dp(2), 0, 0);
        covered.setTextSize(10f);
        covered.setTypeface(covered.getTypeface(), Typeface.NORMAL);
    }

    /** "Covered by plan" pill — stronger than the plain caption. */
    private void styleCoveredMembership(TextView covered) {
        if (covered == null) return;
        // The pill's padding and the on-brand text colour are set here, so the quota chip reads
        // apart from the plain caption style.
        covered.setBackgroundResource(R.drawable.ds_membership_covered_pill);
        int ph = dp(8);
        int pv = dp(3);
        covered.setPadding(ph, pv, ph, pv);
        covered.setTextSize(9.5f);
        covered.setTypeface(covered.getTypeface(), Typeface.BOLD);
        covered.setTextColor(color(R.color.ds_on_brand));
    }

    private static String friendlySpendError(String raw) {
        // Blank input gives a generic failure message. A message that equals or contains
        // "validation error", or contains "unique constraint" (case-insensitive), becomes the
        // weekly "already boosted" message. Anything else is returned trimmed.
        if (raw == null || raw.trim().isEmpty()) {
            return Lang.t("\u062e\u0637\u0627 \u062f\u0631 \u0627\u0646\u062c\u0627\u0645 \u062e\u0631\u06cc\u062f",
                    "The purchase failed");
        }
        String trimmed = raw.trim();
        String lower = trimmed.toLowerCase(Locale.US);
        if (trimmed.equalsIgnoreCase("Validation error")
                || lower.contains("validation error")
                || lower.contains("unique constraint")) {
            return Lang.t("\u0642\u0628\u0644\u0627 \u0634\u0627\u0646\u0633 \u0647\u0641\u062a\u06af\u06cc \u0631\u0648 \u0627\u0641\u0632\u0627\u06cc\u0634 \u062f\u0627\u062f\u06cc!",
                    "You've already boosted your weekly odds!");
        }
        return trimmed;
    }

    private void showNotEnoughGemsSheetForSectionItem(GemsState.SectionItem item) {
        // Same shortfall and sheet as the flat-item version, here for section items.
        double shortfall = Math.max(0, item.priceGem - state.balanceGem);
        String itemName = resolveItemName(item.id, item.name);
        NotEnoughGemsSheet.show(this,
                Lang.t("\u0628\u0631\u0627\u06cc \u00ab", "\"") + itemName + Lang.t("\u00bb \u0628\u0647 ", "\" needs ")
                        + PersianNum.faGrouped(item.priceGem)
                        + Lang.t(" \u062c\u0645 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u06cc \u2014 ", " gems \u2014 ")
                        + PersianNum.faGrouped(shortfall)
                        + Lang.t(" \u062c\u0645 \u06a9\u0645 \u062f\u0627\u0631\u06cc.", " gems short."),
                () -> switchTab("get"));
    }

    // Membership upsell card (optional `upsell` object in the state)
    private View buildUpsellCard() {
        GemsState.Upsell upsell = state.upsell;
        // Returns null, so no card is added, when there is no upsell, it is not visible, or the
        // separate total is not positive.
        if (upsell == null || !upsell.visible || upsell.separateTotalGems <= 0) {
            return null;
        }

        View card = LayoutInflater.from(this)
                .inflate(R.layout.item_gems_upsell, sectionsWrap, false);
        Ltr.mirror(card);

        String title = upsell.displayTitle();
        String planLabel = upsell.displayName() != null && !upsell.displayName().isEmpty()
                ? upsell.displayName()
                : Lang.t("\u0639\u0636\u0648\u06cc\u062a", "Membership");
        if (title == null || title.isEmpty()) {
            // Without a server title, the title depends on coverage. When the plan covers some but
            // not all items (0 < itemCount < totalItemCount), it reads "itemCount of
            // totalItemCount … items in" the plan; otherwise a generic perks title is used.
            // Example: 4 of 7 gives the counted form, and 7 of 7 gives the generic one.
            title = upsell.totalItemCount > upsell.itemCount && upsell.itemCount > 0
                    ? PersianNum.fa(upsell.itemCount) + Lang.t(" \u0627\u0632 ", " of ") + PersianNum.fa(upsell.totalItemCount)
                    + Lang.t(" \u0622\u06cc\u062a\u0645 \u0646\u0628\u0636 \u0648 \u0644\u06cc\u06af \u062f\u0631 ",
                    " Pulse and league items in ") + planLabel
                    : Lang.t("\u0645\u0632\u0627\u06cc\u0627\u06cc \u0646\u0628\u0636 \u0648 \u0644\u06cc\u06af \u062f\u0631 ",
                    "Pulse and league perks in ") + planLabel;
        }
        ((TextView) card.findViewById(R.id.gup_title)).setText(title);
        ((TextView) card.findViewById(R.id.gup_discount))
                .setText(PersianNum.fa(upsell.discountPercent) + Lang.t("\u066a \u06a9\u0645\u062a\u0631", "% less"));

        // Without a server subtitle, the monthly gem total for buying items separately is set
        // beside the plan price in gems.
        String subtitle = upsell.displaySubtitle();
        if (subtitle == null || subtitle.isEmpty()) {
            subtitle = Lang.t("\u062e\u0631\u06cc\u062f \u062c\u062f\u0627\u06af\u0627\u0646\u0647\u200c\u06cc \u06a9\u0644\u06cc\u062f\u0647\u0627: ",
                    "Buying the keys separately: ")
                    + PersianNum.faGrouped(upsell.separateTotalGems)
                    + Lang.t(" \u062c\u0645 \u062f\u0631 \u0645\u0627\u0647 \u00b7 ", " gems a month \u00b7 ")
                    + planLabel + ": "
                    + PersianNum.faGrouped(upsell.planPriceGems) + Lang.t(" \u062c\u0645", " gems");
        }
        ((TextView) card.findViewById(R.id.gup_sub)).setText(subtitle);

        card.setOnClickListener(v -> openMembership(upsell.planId));
        return card;
    }

    // Daily deal
    private void renderDailyDeal() {
        // A deal is shown only when an original price exists and the deal price is strictly lower.
        // Example: 80 against 100 is shown, while 100 against 100 is hidden. Hiding clears
        // dealExpiresAt, so tickCountdowns stops updating the deal timer.
        GemsState.DailyDeal deal = state.dailyDeal;
        // Hide an absent deal, or one without a real discount.
        if (deal == null || deal.originalPriceGem == null
                || deal.priceGem >= deal.originalPriceGem) {
            dealCard.setVisibility(View.GONE);
            dealExpiresAt = null;
            // No deal: hide the gem icon as well.
            if (dealSubIcon != null) dealSubIcon.setVisibility(View.GONE);
            scheduleCountdownTick();
            return;
        }
        dealCard.setVisibility(View.VISIBLE);

        String dealName = resolveItemName(deal.itemId, deal.name);
        dealTitle.setText(Lang.t("\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0627\u0645\u0631\u0648\u0632 \u2014 ",
                "Today's deal \u2014 ") + dealName);
        String dealLine = PersianNum.faGrouped(deal.priceGem)
                + Lang.t(" \u062c\u0645 (\u0628\u0647\u200c\u062c\u0627\u06cc ", " gems (instead of ")
                + PersianNum.faGrouped(deal.originalPriceGem.doubleValue()) + ")";
        if (deal.note != null && !deal.note.isEmpty()) dealLine += " \u00b7 " + deal.note;
        if (dealSub != null) dealSub.setText(dealLine);
        if (dealSubIcon != null) {
            GemIcon.bind(dealSubIcon, 14);
            dealSubIcon.setVisibility(View.VISIBLE);
        }

        // dealExpiresAt is what keeps the deal countdown ticking. The click handler captures this
        // deal and searches the state that is current at tap time.
        dealExpiresAt = deal.expiresAt;
        dealTimer.setText(formatRemaining(deal.expiresAt));
        scheduleCountdownTick();
        dealCard.setOnClickListener(v -> {
            // Find the deal item in the curated list and run the full spend flow.
            for (GemsState.Item item : state.items) {
                if (item.id.equals(deal.itemId)) {
                    handleUseItemClick(item);
                    return;
                }
            }
            // API may place the same pick under a tiered section.
            if (state.sections != null) {
                for (GemsState.Section section : state.sections) {
                    for (GemsState.SectionItem item : section.items) {
                        if (deal.itemId.equals(item.id)) {
                            handleSectionItemClick(item);
                            return;
                        }
                    }
                }
            }
            // Fallback when neither list includes the item.
            switchTab("use");
        });
    }

    // ── Shared helpers ────────────────────────────────────────────────────────

    /** Fills the shared confirm-dialog header for a use-tab or section item. */
    private void bindConfirmHeader(View dialog, String name, String description, double price) {
        // Shared by the flat and section confirm dialogs. An empty description is replaced by a
        // default line saying gems will be deducted, and the cost is drawn with a gem icon at size
        // 18.
        android.widget.ImageView gcEmoji = dialog.findViewById(R.id.gc_emoji);
        if (gcEmoji != null) GemIcon.bind(gcEmoji, 48);
        ((TextView) dialog.findViewById(R.id.gc_title)).setText(name);
        TextView gcDesc = dialog.findViewById(R.id.gc_desc);
        String body = description;
        if (body == null || body.isEmpty()) {
            body = Lang.t("\u0628\u0627 \u062a\u0623\u06cc\u06cc\u062f\u060c \u062c\u0645 \u0627\u0632 \u0645\u0648\u062c\u0648\u062f\u06cc\u200c\u0627\u062a \u06a9\u0645 \u0645\u06cc\u200c\u0634\u0648\u062f \u0648 \u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645 \u0641\u0639\u0627\u0644 \u0645\u06cc\u200c\u06af\u0631\u062f\u062f.",
                    "Confirming deducts the gems from your balance and activates this item.");
        }
        gcDesc.setVisibility(View.VISIBLE);
        gcDesc.setText(body);
        GemIcon.amount(((TextView) dialog.findViewById(R.id.gc_cost)),
                PersianNum.faGrouped(price), 18);
    }

    private static long parseIsoMs(String iso) {
        if (iso == null || iso.isEmpty()) return 0;
        try {
            // Accepts UTC times ending in a literal Z, with or without three-digit milliseconds; a
            // dot in the string selects the millisecond pattern. Any other format throws inside
            // the try and returns 0, which callers treat as no expiry.
            String pattern = iso.contains(".")
                    ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
                    : "yyyy-MM-dd'T'HH:mm:ss'Z'";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(iso).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private String formatRemaining(String iso) {
        long expiry = parseIsoMs(iso);
        // A zero from parseIsoMs shows a dash. A past expiry reaches formatMsRemaining as a
        // negative value and shows as zero time.
        if (expiry <= 0) return "\u2014";
        return formatMsRemaining(expiry - System.currentTimeMillis());
    }

    /**
     * Quota text for the covered-by-plan chip: the part inside parentheses, or
     * the whole label without its check mark when it contains "از".
     */
    private static String quotaFromIncludedLabel(String label) {
        // Example: "Included (2 of 3)" gives "2 of 3". A label with only "(", or with ")" before
        // "(", is not treated as having parentheses. A label with the fixed marker word is
        // returned trimmed, with check marks removed. Anything else gives null, which hides the
        // quota line.
        if (label == null) return null;
        int open = label.indexOf('(');
        int close = label.lastIndexOf(')');
        if (open >= 0 && close > open) {
            return label.substring(open + 1, close);
        }
        if (label.contains("\u0627\u0632")) {
            return label.replace("\u2713", "").trim();
        }
        return null;
    }

    /** Rewards and ready-state video use pill chrome; concrete numbers use GemIcon. */
    private void bindFreeSourceAction(TextView target, String raw, boolean ready) {
        // The ready flag picks the pill and colour. One fixed emoji is removed from the text. If
        // the rest starts with "+" or a digit, it is drawn as an amount with a gem icon after
        // digit conversion; otherwise it is set as plain text. Example: "+5" takes the amount
        // path, while "Claim" is set as text.
        target.setBackgroundResource(ready ? R.drawable.ds_gems_reward_pill : R.drawable.ds_gems_wait_pill);
        target.setTextColor(color(ready ? R.color.ds_gem : R.color.ds_text_tertiary));
        String cleaned = raw.replace("\ud83d\udc8e", "").trim();
        if (!cleaned.isEmpty()
                && (cleaned.startsWith("+") || Character.isDigit(cleaned.charAt(0)))) {
            GemIcon.amount(target, PersianNum.fa(cleaned), 12, true);
            return;
        }
        target.setText(cleaned);
    }

    // ── Countdown ─────────────────────────────────────────────────────────────

    private void tickCountdowns() {
        // Removing the pending callback first keeps a single tick chain, even when several renders
        // call scheduleCountdownTick. The next tick is posted only while some timer is live and
        // the activity is not destroyed.
        countdownHandler.removeCallbacks(countdownTick);
        boolean keepTicking = false;
        // Boost timers are updated on every tick without an expiry check. After their end they
        // show zero time until the next render drops them.
        for (android.widget.TextView t : boostTimers) {
            Object tag = t.getTag();
            if (tag instanceof String) {
                t.setText(formatRemaining((String) tag));
                keepTicking = true;
            }
        }
        for (android.widget.TextView t : discountTimers) {
            Object tag = t.getTag();
            if (tag instanceof String) {
                String iso = (String) tag;
                // A discount timer hides itself once it expires and then no longer keeps the tick
                // alive.
                if (parseIsoMs(iso) - System.currentTimeMillis() <= 0) {
                    t.setVisibility(View.GONE);
                } else {
                    t.setVisibility(View.VISIBLE);
                    t.setText(formatRemaining(iso));
                    keepTicking = true;
                }
            }
        }
        if (dealTimer != null && dealExpiresAt != null) {
            dealTimer.setText(formatRemaining(dealExpiresAt));
            keepTicking = true;
        }
        // When the ad cooldown ends, the free sources are rendered again to restore the normal
        // action. That render reschedules the tick, so this tick returns without posting another.
        if (adCooldownAction != null) {
            long remaining = adCooldownRemainingMs();
            if (remaining <= 0) {
                adCooldownAction = null;
                // Re-rendering reschedules the tick itself.
                if (state != null) renderFreeSources();
                return;
            } else {
                adCooldownAction.setText(formatMsRemaining(remaining));
                keepTicking = true;
            }
        }
        if (keepTicking && !destroyed) countdownHandler.postDelayed(countdownTick, 1000);
    }

    /**
     * The cooldown pill from the last renderFreeSources, or null when no video source is cooling
     * down.
     */
    private android.widget.TextView adCooldownAction;

    private void scheduleCountdownTick() {
        countdownHandler.removeCallbacks(countdownTick);
        // Cancels any pending tick. If any timer source exists, it runs a tick right away, and
        // that tick posts the next one.
        if (boostTimers.isEmpty() && discountTimers.isEmpty() && dealExpiresAt == null && adCooldownAction == null) {
            return;
        }
        tickCountdowns();
    }

    private String formatMsRemaining(long ms) {
        // Negative input is clamped to zero. Example: 90061000 ms is 90061 s, which is 1 day, 1
        // hour, 1 minute and 1 second, so the day count comes before the hours:minutes:seconds
        // text. Under one day, only the clock part is returned.
        long s = Math.max(0, ms / 1000);
        long days = s / 86400;
        long h = (s % 86400) / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        String t = PersianNum.two(h) + ":" + PersianNum.two(m) + ":" + PersianNum.two(sec);
        if (days > 0) return PersianNum.fa(days) + Lang.t(" \u0631\u0648\u0632 \u0648 ", " d ") + t;
        return t;
    }

    private void showGemHelpSheet() {
        View sheet = LayoutInflater.from(this).inflate(R.layout.sheet_gems_help, null);
        Ltr.mirror(sheet);
        BottomSheetDialog dialog = DsBottomSheet.create(this);
        dialog.setContentView(sheet);
        ImageView infoIcon = sheet.findViewById(R.id.gh_icon);
        if (infoIcon != null) GemIcon.bind(infoIcon, 44);
        TextView body = sheet.findViewById(R.id.gh_body);
        // Help text from prefs, trimmed, replaces the built-in text when it is not blank. The
        // guide link appears only when the app language is "fa" and opens a fixed news article id;
        // any failure to open it is ignored.
        String dynamic = AppController.getInstance().getPrefManger().getGemHelpText();
        String fallback = Lang.t("\u062c\u0645 \u0627\u0631\u0632 \u0628\u0627\u0632\u06cc \u0646\u0648\u0627 \u0627\u0633\u062a \u0648 \u0628\u0631\u0627\u06cc \u0622\u06cc\u062a\u0645\u200c\u0647\u0627\u06cc \u0648\u06cc\u0698\u0647 \u0645\u062b\u0644 \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631\u060c ",
                "Gems are Nova's in-game currency, spent on special items in Market Pulse, ")
                + Lang.t("\u0644\u06cc\u06af \u062a\u0631\u06cc\u062f \u0648 \u0628\u0648\u0633\u062a\u0631\u0647\u0627 \u0627\u0633\u062a\u0641\u0627\u062f\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f.\n\n",
                "the trading league and boosters.\n\n")
                + Lang.t("\u2022 \u062c\u0645 \u0628\u0647 \u06a9\u0648\u06cc\u0646 \u062a\u0628\u062f\u06cc\u0644 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f \u0648 \u0634\u0631\u0637 \u0628\u0631\u062f\u0627\u0634\u062a \u0631\u0627 \u0628\u0627\u0632 \u0646\u0645\u06cc\u200c\u06a9\u0646\u062f.\n",
                "\u2022 Gems do not convert to coins and do not unlock the withdrawal condition.\n")
                + Lang.t("\u2022 \u0628\u0627 \u062a\u0645\u0627\u0634\u0627\u06cc \u0648\u06cc\u062f\u06cc\u0648\u060c \u06af\u0631\u062f\u0648\u0646\u0647 \u0648 \u062e\u0631\u06cc\u062f \u0628\u0633\u062a\u0647 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u062c\u0645 \u0628\u06af\u06cc\u0631\u06cc.\n",
                "\u2022 You can earn gems by watching videos, spinning the wheel and buying packs.\n")
                + Lang.t("\u2022 \u0628\u0627 \u0646\u0648\u0627 \u06af\u0644\u062f \u06cc\u0627 \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631\u060c \u0628\u062e\u0634\u06cc \u0627\u0632 \u0622\u06cc\u062a\u0645\u200c\u0647\u0627 \u0631\u0627\u06cc\u06af\u0627\u0646 \u06cc\u0627 ",
                "\u2022 With Nova Gold or Market Pulse, some items become free or ")
                + Lang.t("\u0628\u0627 \u0633\u0642\u0641 \u0631\u0648\u0632\u0627\u0646\u0647 \u0641\u0639\u0627\u0644 \u0645\u06cc\u200c\u0634\u0648\u0646\u062f.",
                "come with a daily allowance.");
        if (dynamic != null && !dynamic.trim().isEmpty()) {
            body.setText(dynamic.trim());
        } else {
            body.setText(fallback);
        }
        View guide = sheet.findViewById(R.id.gh_guide);
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(v -> {
                dialog.dismiss();
                try {
                    Intent i = new Intent(GemsV2Activity.this, SingleNews.class);
                    i.putExtra("id", "2298");
                    startActivity(i);
                } catch (Exception ignored) {
                }
            });
        }
        sheet.findViewById(R.id.gh_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /** Local display names for a few pulse items; otherwise the backend name. */
    private static String resolveItemName(String id, String backendName) {
        // Four pulse item ids get locally worded names. Any other id uses the backend name, or an
        // em dash when that is null.
        if (id != null) {
            switch (id) {
                case "pulse-no-fee-24h":
                    return Lang.t("\u062d\u0630\u0641 \u06a9\u0627\u0631\u0645\u0632\u062f \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631 \u0628\u0631\u0627\u06cc \u06f2\u06f4 \u0633\u0627\u0639\u062a",
                            "No Market Pulse fee for 24 hours");
                case "pulse-streak-restore":
                    return Lang.t("\u0628\u0627\u0632\u06af\u0631\u062f\u0627\u0646\u062f\u0646 \u0632\u0646\u062c\u06cc\u0631\u0647 \u2014 \u0628\u0639\u062f \u0627\u0632 \u0628\u0627\u062e\u062a",
                            "Streak restore \u2014 after a loss");
                case "pulse-streak-shield":
                    return Lang.t("\u0633\u067e\u0631 \u0632\u0646\u062c\u06cc\u0631\u0647 \u2014 \u0642\u0628\u0644 \u0627\u0632 \u0628\u0627\u062e\u062a",
                            "Streak shield \u2014 before a loss");
                case "pulse-extra-ticket":
                    return Lang.t("\u0628\u0644\u06cc\u0637 \u0627\u0636\u0627\u0641\u0647 \u0628\u0631\u0627\u06cc \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631",
                            "Extra Market Pulse ticket");
                default:
                    break;
            }
        }
        return backendName != null ? backendName : "\u2014";
    }

    private static String resolveItemDescription(String id, String backendDescription) {
        // Precedence: the streak shield and streak restore ids always use local text, even over a
        // backend description. Next comes a non-blank backend description, trimmed, then a local
        // default for known ids, then the text for any id starting with weekly-votes-contest, and
        // otherwise null.
        if ("pulse-streak-shield".equals(id)) {
            return Lang.t("\u067e\u06cc\u0634\u06af\u06cc\u0631\u06cc: \u0642\u0628\u0644 \u0627\u0632 \u0628\u0627\u062e\u062a \u0628\u062e\u0631. \u0627\u06af\u0631 \u0628\u0628\u0627\u0632\u06cc\u060c \u0632\u0646\u062c\u06cc\u0631\u0647\u200c\u0627\u062a \u0635\u0641\u0631 \u0646\u0645\u06cc\u200c\u0634\u0648\u062f \u0648 \u06cc\u06a9\u200c\u0628\u0627\u0631 \u0645\u0635\u0631\u0641 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                    "Prevention: buy before a loss. If you lose, your streak survives. Single use.");
        }
        if ("pulse-streak-restore".equals(id)) {
            return Lang.t("\u062f\u0631\u0645\u0627\u0646: \u0641\u0642\u0637 \u062a\u0627 \u0686\u0646\u062f \u062f\u0642\u06cc\u0642\u0647 \u0628\u0639\u062f \u0627\u0632 \u0634\u06a9\u0633\u062a\u0646 \u0632\u0646\u062c\u06cc\u0631\u0647\u060c \u0647\u0645\u0627\u0646 \u0632\u0646\u062c\u06cc\u0631\u0647 \u0631\u0627 \u0628\u0631\u0645\u06cc\u200c\u06af\u0631\u062f\u0627\u0646\u062f.",
                    "Cure: restores the streak, but only within a few minutes of breaking it.");
        }
        if (backendDescription != null && !backendDescription.trim().isEmpty()) {
            return backendDescription.trim();
        }
        if (id == null) return null;
        switch (id) {
            case "hourly-vote":
                return Lang.t("\u06cc\u06a9 \u0631\u0623\u06cc \u0627\u0636\u0627\u0641\u0647 \u062f\u0631 \u067e\u06cc\u0634\u200c\u0628\u06cc\u0646\u06cc \u0633\u0627\u0639\u062a\u06cc \u2014 \u0627\u0632 \u0635\u0641\u062d\u0647\u200c\u06cc \u0647\u0645\u0627\u0646 \u0645\u0633\u0627\u0628\u0642\u0647.",
                        "One extra vote in the hourly prediction \u2014 from that contest's own page.");
            case "pulse-double-win":
                return Lang.t("\u0627\u06af\u0631 \u0631\u0627\u0646\u062f \u062c\u0627\u0631\u06cc \u0631\u0627 \u0628\u0628\u0631\u06cc\u060c \u062c\u0627\u06cc\u0632\u0647\u200c\u0627\u062a \u062f\u0648 \u0628\u0631\u0627\u0628\u0631 \u0645\u062d\u0627\u0633\u0628\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f \u2014 \u0641\u0642\u0637 \u0627\u0632 \u062f\u0627\u062e\u0644 \u0646\u0628\u0636.",
                        "Doubles your prize if you win the current round \u2014 from inside Pulse only.");
            case "powerup-review":
                return Lang.t("\u0628\u0648\u0633\u062a\u0631 \u0646\u0642\u062f: \u067e\u0627\u062f\u0627\u0634 \u0646\u0648\u0634\u062a\u0646 \u062a\u062d\u0644\u06cc\u0644 \u0628\u0631\u0627\u06cc \u0645\u062f\u062a \u0645\u062d\u062f\u0648\u062f\u06cc \u0628\u06cc\u0634\u062a\u0631 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                        "Review booster: raises the reward for writing an analysis for a limited time.");
            case "trading-game-extra-usd":
                return Lang.t("\u0645\u0648\u062c\u0648\u062f\u06cc \u062f\u0644\u0627\u0631\u06cc \u0628\u0627\u0632\u06cc \u0644\u06cc\u06af \u0631\u0627 \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u06cc\u200c\u062f\u0647\u062f \u2014 \u0627\u0632 \u062f\u0627\u062e\u0644 \u0647\u0645\u0627\u0646 \u0644\u06cc\u06af.",
                        "Tops up your league game balance \u2014 from inside the league.");
            case "pulse-no-fee-24h":
                return Lang.t("\u062a\u0627 \u06f2\u06f4 \u0633\u0627\u0639\u062a \u06a9\u0627\u0631\u0645\u0632\u062f \u0628\u0631\u062f\u0627\u0634\u062a \u0627\u0632 \u0628\u0631\u062f\u0647\u0627\u06cc \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631 \u0635\u0641\u0631 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                        "Drops the withdrawal fee on Market Pulse wins to zero for 24 hours.");
            case "pulse-change-pick":
                return Lang.t("\u062f\u0631 \u0647\u0645\u0627\u0646 \u0631\u0627\u0646\u062f\u060c \u0633\u0645\u062a \u067e\u06cc\u0634\u200c\u0628\u06cc\u0646\u06cc\u200c\u0627\u062a \u0631\u0627 \u06cc\u06a9\u200c\u0628\u0627\u0631 \u0639\u0648\u0636 \u0645\u06cc\u200c\u06a9\u0646\u062f \u2014 \u0641\u0642\u0637 \u0627\u0632 \u062f\u0627\u062e\u0644 \u0646\u0628\u0636.",
                        "Flips your prediction side once in the same round \u2014 from inside Pulse only.");
            case "powerup-referral":
                return Lang.t("\u0628\u0648\u0633\u062a\u0631 \u062f\u0639\u0648\u062a: \u067e\u0627\u062f\u0627\u0634 \u062f\u0639\u0648\u062a \u062f\u0648\u0633\u062a\u0627\u0646 \u0628\u0631\u0627\u06cc \u0645\u062f\u062a \u0645\u062d\u062f\u0648\u062f\u06cc \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u06cc\u200c\u06cc\u0627\u0628\u062f.",
                        "Invite booster: raises the reward for inviting friends for a limited time.");
            case "trading-game-remove-position":
                return Lang.t("\u0622\u062e\u0631\u06cc\u0646 \u067e\u0648\u0632\u06cc\u0634\u0646 \u0628\u0627\u0632 \u0631\u0627 \u0628\u062f\u0648\u0646 \u062c\u0631\u06cc\u0645\u0647 \u062d\u0630\u0641 \u0645\u06cc\u200c\u06a9\u0646\u062f \u2014 \u0627\u0632 \u062f\u0627\u062e\u0644 \u0644\u06cc\u06af.",
                        "Removes your last open position with no penalty \u2014 from inside the league.");
            case "powerup-like":
                return Lang.t("\u0628\u0648\u0633\u062a\u0631 \u0644\u0627\u06cc\u06a9: \u067e\u0627\u062f\u0627\u0634 \u0644\u0627\u06cc\u06a9 \u062a\u062d\u0644\u06cc\u0644\u200c\u0647\u0627 \u0628\u0631\u0627\u06cc \u0645\u062f\u062a \u0645\u062d\u062f\u0648\u062f\u06cc \u0627\u0641\u0632\u0627\u06cc\u0634 \u0645\u06cc\u200c\u06cc\u0627\u0628\u062f.",
                        "Like booster: raises the reward for liking analyses for a limited time.");
            case "trading-game-unlock-leverage":
                return Lang.t("\u0633\u0642\u0641 \u0627\u0647\u0631\u0645 \u0645\u062c\u0627\u0632 \u062f\u0631 \u0644\u06cc\u06af \u0631\u0627 \u0628\u0627\u0644\u0627\u062a\u0631 \u0645\u06cc\u200c\u0628\u0631\u062f \u2014 \u0627\u0632 \u062f\u0627\u062e\u0644 \u0644\u06cc\u06af.",
                        "Raises the leverage cap allowed in the league \u2014 from inside the league.");
            case "trading-game-view-positions":
                return Lang.t("\u067e\u0648\u0632\u06cc\u0634\u0646\u200c\u0647\u0627\u06cc \u06cc\u06a9 \u0631\u0642\u06cc\u0628 \u0631\u0627 \u062a\u0627 \u067e\u0627\u06cc\u0627\u0646 \u0641\u0635\u0644 \u0645\u06cc\u200c\u0628\u06cc\u0646\u06cc \u2014 \u0647\u0645\u06cc\u0634\u0647 \u0628\u0627 \u062c\u0645\u060c \u062c\u0632\u0648 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0646\u06cc\u0633\u062a.",
                        "Watch a rival's positions until the season ends \u2014 always gems, not part of the subscription.");
            case "powerup-video":
                return Lang.t("\u0628\u0648\u0633\u062a\u0631 \u0648\u06cc\u062f\u06cc\u0648: \u067e\u0627\u062f\u0627\u0634 \u062a\u0645\u0627\u0634\u0627\u06cc \u0648\u06cc\u062f\u06cc\u0648 \u062f\u0631 \u0628\u062e\u0634 \u062f\u0631\u0622\u0645\u062f \u0628\u0631\u0627\u06cc \u0645\u062f\u062a \u0645\u062d\u062f\u0648\u062f\u06cc \u0628\u06cc\u0634\u062a\u0631 \u0645\u06cc\u200c\u0634\u0648\u062f.",
                        "Video booster: raises the reward for watching videos in Rewards for a limited time.");
            case "trading-game-rejoin":
                return Lang.t("\u0628\u0639\u062f \u0627\u0632 \u0644\u06cc\u06a9\u0648\u06cc\u06cc\u062f\u060c \u062f\u0648\u0628\u0627\u0631\u0647 \u0648\u0627\u0631\u062f \u0647\u0645\u0627\u0646 \u0644\u06cc\u06af \u0645\u06cc\u200c\u0634\u0648\u06cc \u2014 \u0647\u0645\u06cc\u0634\u0647 \u0628\u0627 \u062c\u0645\u060c \u062c\u0632\u0648 \u0627\u0634\u062a\u0631\u0627\u06a9 \u0646\u06cc\u0633\u062a.",
                        "Re-enters the same league after a liquidation \u2014 always gems, not part of the subscription.");
            case "daily-vote":
                return Lang.t("\u06cc\u06a9 \u0631\u0623\u06cc \u0627\u0636\u0627\u0641\u0647 \u062f\u0631 \u067e\u06cc\u0634\u200c\u0628\u06cc\u0646\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u2014 \u0627\u0632 \u0635\u0641\u062d\u0647\u200c\u06cc \u0647\u0645\u0627\u0646 \u0645\u0633\u0627\u0628\u0642\u0647.",
                        "One extra vote in the daily prediction \u2014 from that contest's own page.");
            case "pulse-extra-ticket":
                return Lang.t("\u06cc\u06a9 \u0628\u0644\u06cc\u0637 \u0627\u0636\u0627\u0641\u0647 \u0628\u0647 \u0633\u0642\u0641 \u0631\u0648\u0632\u0627\u0646\u0647\u200c\u0627\u062a \u0627\u0636\u0627\u0641\u0647 \u0645\u06cc\u200c\u06a9\u0646\u062f \u062a\u0627 \u0628\u062a\u0648\u0627\u0646\u06cc \u062f\u0631 \u0646\u0628\u0636 \u0628\u0627\u0632\u0627\u0631 \u0628\u06cc\u0634\u062a\u0631 \u0634\u0631\u0637 \u0628\u0628\u0646\u062f\u06cc.",
                        "Adds one ticket to your daily allowance so you can enter Market Pulse more often.");
            case "trading-game-reduce-commission":
                return Lang.t("\u0646\u0631\u062e \u06a9\u0627\u0631\u0645\u0632\u062f \u0645\u0639\u0627\u0645\u0644\u0627\u062a \u062f\u0631 \u0644\u06cc\u06af \u0631\u0627 \u06a9\u0627\u0647\u0634 \u0645\u06cc\u200c\u062f\u0647\u062f \u2014 \u0627\u0632 \u062f\u0627\u062e\u0644 \u0644\u06cc\u06af.",
                        "Lowers the trading fee rate in the league \u2014 from inside the league.");
            default:
                if (id.startsWith("weekly-votes-contest")) {
                    return Lang.t("\u0628\u0647 \u062a\u0639\u062f\u0627\u062f \u0628\u0631\u062f\u0647\u0627\u06cc \u062f\u0631\u0633\u062a\u062a \u062f\u0631 \u062c\u062f\u0648\u0644 \u0631\u062a\u0628\u0647\u200c\u0628\u0646\u062f\u06cc \u067e\u06cc\u0634\u200c\u0628\u06cc\u0646\u06cc \u0631\u0648\u0632\u0627\u0646\u0647 \u0627\u0636\u0627\u0641\u0647 \u0645\u06cc\u200c\u0634\u0648\u062f. \u0647\u0631 \u0647\u0641\u062a\u0647 \u0641\u0642\u0637 \u06cc\u06a9\u06cc \u0627\u0632 \u0627\u06cc\u0646 \u0622\u06cc\u062a\u0645\u200c\u0647\u0627 \u0631\u0627 \u0645\u06cc\u200c\u062a\u0648\u0627\u0646\u06cc \u0641\u0639\u0627\u0644 \u06a9\u0646\u06cc (\u062a\u0627 \u067e\u0646\u062c\u0634\u0646\u0628\u0647 \u0634\u0628).",
                            "Adds to your correct-win count on the daily prediction leaderboard. Only one of these can be active each week, until Thursday night.");
                }
                return null;
        }
    }

    /** First non-empty adsSource among the free sources. */
    private String findAdsSource() {
        // Returns the first free source with a non-empty adsSource, in list order, or null.
        if (state == null) return null;
        for (GemsState.FreeSource source : state.freeSources) {
            if (source.adsSource != null && !source.adsSource.isEmpty()) {
                return source.adsSource;
            }
        }
        return null;
    }

    // ── Generic view helpers ──────────────────────────────────────────────────

    /** Package description, unless it only restates the gem count or the discount. */
    private static String packageExtraText(GemsState.Package pkg) {
        // Trims the description and returns null when it is empty, repeats the gem count, or is
        // redundant discount copy.
        if (pkg == null) return null;
        String raw = pkg.description != null ? pkg.description.trim() : null;
        if (raw == null || raw.isEmpty()) return null;
        if (repeatsGemCount(raw, pkg.gems)) return null;
        if (isRedundantDiscountCopy(raw, pkg)) return null;
        return raw;
    }

    private static boolean isRedundantDiscountCopy(String raw, GemsState.Package pkg) {
        // Copy that equals the discount text or the flag label after normalizeLabel is redundant.
        // Otherwise, copy of at most 24 characters is redundant when it contains the discount
        // percent, as plain digits or in PersianNum.fa form, together with a discount word or
        // percent sign. Example: discountPercent 20 with "20% off" is redundant, while a
        // 30-character sentence never is under this rule.
        String copy = normalizeLabel(raw);
        if (copy.isEmpty()) return true;
        if (pkg.discountText != null && normalizeLabel(pkg.discountText).equals(copy)) return true;
        if (pkg.flag != null && pkg.flag.label != null
                && normalizeLabel(pkg.flag.label).equals(copy)) {
            return true;
        }
        if (pkg.discountPercent <= 0 || copy.length() > 24) return false;
        String percent = String.valueOf(pkg.discountPercent);
        String faPercent = PersianNum.fa(pkg.discountPercent);
        boolean mentionsPercent = copy.contains(percent) || copy.contains(faPercent);
        boolean mentionsDiscount = copy.contains("\u062a\u062e\u0641\u06cc\u0641")
                || copy.contains("off")
                || copy.contains("%")
                || copy.contains("\u066a");
        return mentionsPercent && mentionsDiscount;
    }

    private static String normalizeLabel(String raw) {
        if (raw == null) return "";
        // Newlines become spaces, the alternate percent sign becomes '%', runs of whitespace
        // collapse, and the text is trimmed and lower-cased in the US locale. null becomes the
        // empty string.
        return raw.replace('\n', ' ')
                .replace('\u066A', '%')
                .replaceAll("\\s+", " ")
                .trim()
                .toLowerCase(java.util.Locale.US);
    }

    private static boolean repeatsGemCount(String raw, double gems) {
        if (raw == null) return true;
        // Spaces, commas and the Arabic comma are removed, then the text is searched for the gem
        // count as a whole number and in PersianNum.faGrouped form with the same separators
        // removed. Example: gems 1200 and "1,200 gems" becomes "1200gems", which contains "1200".
        String cleaned = raw.replaceAll("[\\s\u060c,]", "");
        String plain = String.valueOf((long) gems);
        String faGrouped = PersianNum.faGrouped(gems).replaceAll("[\\s\u060c,]", "");
        return cleaned.contains(plain) || cleaned.contains(faGrouped);
    }

    /**
     * Loads the black-weight font from assets on each call. If the asset cannot be loaded, the
     * current typeface stays.
     */
    private void applyBlackFont(TextView view) {
        if (view != null) {
            try {
                view.setTypeface(android.graphics.Typeface
                        .createFromAsset(getAssets(), "fonts/isans_black.ttf"));
            } catch (Exception ignored) {
            }
        }
    }

    private void setWeight(View view, float weight) {
        // The view must sit directly in a LinearLayout because its params are cast. Example: a 0
        // percent progress fill gets weight 0.001.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // A zero/absent weight makes the view shrink to invisibility under the
        // weighted parent.
        lp.weight = Math.max(0.001f, weight);
        view.setLayoutParams(lp);
    }

    private int color(int colorRes) {
        return getResources().getColor(colorRes);
    }

    /**
     * Truncates toward zero. Example: at density 2.75, dp(7) is 19.25 and becomes 19.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void toast(String message) {
        UiToast.show(this, message);
    }
}
