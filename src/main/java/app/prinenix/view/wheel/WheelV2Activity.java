/*
 * Runs a prize-wheel screen whose outcome comes from the server. load fetches a WheelState, and
 * render draws the counters, wheel segments, spin button, ad card, jackpot-progress bar and
 * history from it. A spin sends a request and keeps the returned SpinResult in pendingResult. The
 * wheel then animates to the returned segment index, and its stop listener shows the result dialog
 * and reloads. The ad path plays a rewarded video, sends the reward token through claimAdSpin,
 * then reloads. The flags spinning, watchingAd, claimingAdSpin and destroyed are shared by every
 * callback: they block re-entry and stop UI work after onDestroy, while a main-looper handler
 * counts the ad cooldown down once a second.
 */
package app.prinenix.view.wheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.helper.CoinIcon;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.RewardedVideoHelper;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.helper.WheelApi;
import app.prinenix.luckyspinner.LuckyWheelView;
import app.prinenix.luckyspinner.model.LuckyItem;
import app.prinenix.model.WheelState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

/**
 * گردونهٔ شانس v2 روی LuckyWheelView.
 *
 * <ul>
 *   <li>نتیجهٔ چرخش را سرور تعیین می‌کند؛ این صفحه فقط چرخ را به همان خانه
 *       <b>می‌چرخاند</b> و مودال جایزه پس از توقف چرخ نمایش داده می‌شود.</li>
 *   <li>یک خانه «جایزهٔ بزرگ» است و رنگ متفاوت دارد.</li>
 *   <li>چرخ به لمس پاسخ نمی‌دهد و فقط با دکمهٔ بچرخان کار می‌کند.</li>
 * </ul>
 */
public class WheelV2Activity extends AppCompatActivity {

    /**
     * View references filled once by bind; every later method assumes bind has already run.
     */
    private View skeleton, stage, ring;
    private LuckyWheelView wheelView;
    private TextView spinsLeft, adsLeft;
    private TextView spinBtn, jackpotBanner;
    private View adCard;
    private TextView adTitle, adSub, adCta;
    private ProgressBar adLoading;
    private TextView pityLabel;
    private View pityFill, pityRest;
    private TextView historySub;
    private LinearLayout historyList;

    /**
     * Latest server snapshot. It stays null until the first successful load, and render,
     * renderAdCard, onSpin and onAdSpin all return early or fall back while it is null.
     */
    private WheelState state;
    private RewardedVideoHelper rewardedAds;

    /**
     * Set in onSpin. It is cleared by the wheel's stop listener, by either spin error callback, or
     * by the fallback when the animation call throws. render and renderAdCard read it to keep both
     * buttons disabled mid-spin.
     */
    private boolean spinning;   // چرخ در حال چرخشِ بصری است — دوباره‌چرخاندن ممنوع
    /**
     * True from the moment the video is requested until onRewarded or onFailed fires; renderAdCard
     * shows a busy card while it is set.
     */
    private boolean watchingAd; // تبلیغ در حال نمایش است
    private boolean claimingAdSpin; // پاداش آمده و درخواست فعال‌سازی شانس در جریان است
    /**
     * Set first in onDestroy; each async callback checks it before touching views or starting new
     * requests.
     */
    private boolean destroyed;
    /**
     * Carries the server's spin result across the animation. It is written in onSpin's success
     * callback, consumed by the stop listener, and reset to null at the end of showResult.
     */
    private WheelState.SpinResult pendingResult;

    /**
     * Bound to the main looper so each cooldown tick runs on the UI thread and can update views
     * directly.
     */
    private final Handler adHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left before another video may be watched. render seeds it from the server, and each
     * tick lowers it by one.
     */
    private int adCooldownLeft;
    /**
     * Kept as one Runnable instance so removeCallbacks can cancel exactly the object that
     * postDelayed queued.
     */
    private final Runnable adTick = this::tickAdCooldown;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity is attached, so the localized context is in
        // place before any resource is read.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_v2);
        // The root content view goes through Ltr.mirror; the sheet, the history rows and the
        // result dialog content are passed through it the same way after inflation.
        Ltr.mirror(findViewById(android.R.id.content));

        // bind must run before wire, because wire attaches listeners to spinBtn, adCard and
        // wheelView.
        bind();
        wire();

        rewardedAds = new RewardedVideoHelper();
        // Preloads with the same WHEEL placement that onAdSpin later passes to show.
        rewardedAds.preload(this, RewardedVideoHelper.Placement.WHEEL);

        // The skeleton shown here is hidden only by the load(true) callback, on both success and
        // error.
        SkeletonUtil.show(skeleton);
        load(true);
    }

    @Override
    protected void onDestroy() {
        // The flag is raised before callbacks are cancelled so any response still in flight
        // returns early. Removing adTick stops the countdown from reposting itself.
        destroyed = true;
        adHandler.removeCallbacks(adTick);
        if (rewardedAds != null) rewardedAds.destroy();
        super.onDestroy();
    }

    private void bind() {
        skeleton = findViewById(R.id.wheel_skeleton);
        wheelView = findViewById(R.id.wheel_view);
        spinsLeft = findViewById(R.id.wheel_spins_left);
        adsLeft = findViewById(R.id.wheel_ads_left);
        spinBtn = findViewById(R.id.wheel_spin_btn);
        adCard = findViewById(R.id.wheel_ad_card);
        adTitle = findViewById(R.id.wheel_ad_title);
        adSub = findViewById(R.id.wheel_ad_sub);
        adCta = findViewById(R.id.wheel_ad_cta);
        adLoading = findViewById(R.id.wheel_ad_loading);

        pityLabel = findViewById(R.id.wheel_pity_label);
        pityFill = findViewById(R.id.wheel_pity_fill);
        pityRest = findViewById(R.id.wheel_pity_rest);
        historySub = findViewById(R.id.wheel_history_sub);
        historyList = findViewById(R.id.wheel_history_list);
        jackpotBanner = findViewById(R.id.wheel_jackpot_banner);
        stage = findViewById(R.id.wheel_stage);
        ring = findViewById(R.id.wheel_ring);
    }

    private void wire() {
        CoinStyleToolbar.apply(this, findViewById(R.id.wheel_toolbar),
                Lang.t("گردونه‌ی شانس", "Wheel of fortune"), R.drawable.gem, v -> showHelpSheet());

        // Both click handlers re-check state themselves, so a disabled-looking view that still
        // receives a click does nothing harmful.
        spinBtn.setOnClickListener(v -> onSpin());
        adCard.setOnClickListener(v -> onAdSpin());

        // چرخ به لمس پاسخ نمی‌دهد؛ چرخاندن فقط با دکمه است.
        wheelView.setTouchEnabled(false);
        // The styling calls are wrapped so that any exception from them is swallowed, and the
        // screen still opens with the wheel's default look.
        try {
            wheelView.setLuckyWheelCenterImage(getResources().getDrawable(R.drawable.wheel2));
            wheelView.setLuckyWheelCursorImage(R.drawable.arrows);
            wheelView.setLuckyWheelTextColor(0xFF193152);
            wheelView.setBorderColor(0xFFFFD166);
        } catch (Exception ignored) {
        }

        // انیمیشن چرخیدن که تمام می‌شود: الان نتیجه را نشان بده.
        wheelView.setLuckyRoundItemSelectedListener(index -> {
            // Fires when the spin animation stops. spinning is cleared before the destroyed check
            // so the flag is never left set.
            spinning = false;
            if (destroyed) return;
            // pendingResult can be null here, for example if the wheel stops without a server
            // result pending; in that case only the reload happens.
            if (pendingResult != null) showResult(pendingResult);
            // The reload replaces the values that showResult patched locally with the server's
            // fresh state and re-renders the counters and history.
            load(false); // شمارنده‌ها + تاریخچه را تازه کن (بی‌اسکلتِ دوباره)
        });
    }

    /**
     * withSkeleton is true only for the first load from onCreate; later reloads refresh in place
     * without hiding anything.
     */
    private void load(boolean withSkeleton) {
        WheelApi.getState(new WheelApi.Callback<WheelState>() {
            @Override
            public void onSuccess(WheelState s) {
                // A response that arrives after onDestroy is dropped without touching state or
                // views.
                if (destroyed) return;
                state = s;
                if (withSkeleton) SkeletonUtil.hide(skeleton);
                render();
            }

            @Override
            public void onError(String msg) {
                if (destroyed) return;
                if (withSkeleton) SkeletonUtil.hide(skeleton);
                // On error the previous state and screen stay as they were; only the message is
                // shown.
                toast(msg);
            }
        });
    }

    private void render() {
        // Nothing is drawn until the first successful load has stored a state.
        if (state == null) return;

        spinsLeft.setText(PersianNum.fa(state.spinsLeft));
        adsLeft.setText(PersianNum.fa(state.adsLeft));

        // چرخ: بخش‌های واقعی از سرور.
        List<LuckyItem> data = new ArrayList<>();
        // The jackpot-imminent flag drives the segment colors, the theme, and the spin button's
        // background and text below.
        boolean jp = state.jackpotImminent;
        // Items are added in the server's segment order, so the segmentIndex returned by a spin
        // points at the same position on the wheel.
        for (int i = 0; i < state.segments.size(); i++) {
            WheelState.Segment seg = state.segments.get(i);
            LuckyItem item = new LuckyItem();
            item.topText = seg.label;
            // GEM → سنگ جم، VIP → نشان VIP، EMPTY → بدون آیکون، بقیه → سکه.
            if ("GEM".equals(seg.type)) item.icon = R.drawable.gem;
            else if ("VIP".equals(seg.type)) item.icon = R.drawable.vip;
            else if ("EMPTY".equals(seg.type)) item.icon = 0;
            else item.icon = R.drawable.coin_logo;
            // Jackpot segments take a fixed color. The other segments alternate by index parity:
            // without the jackpot flag, a coin segment at index 3 (odd) gets 0xFFDAA964, while an
            // EMPTY segment at index 2 (even) gets 0xFFECEFF1.
            if (seg.jackpot) {
                // جایزهٔ بزرگ — وقتی نزدیک به فعال‌شدن است رنگ پررنگ‌تری می‌گیرد.
                item.color = jp ? 0xFFFFC107 : 0xFFFFD166;
            } else if ("EMPTY".equals(seg.type)) {
                // خاکستری برای پوچ.
                item.color = (i % 2 == 0) ? 0xFFECEFF1 : 0xFFCFD8DC;
            } else {
                // رنگ عادی، و رنگ گرم‌تر وقتی جایزهٔ بزرگ نزدیک است.
                item.color = jp ? ((i % 2 == 0) ? 0xFFFFE082 : 0xFFFFB74D)
                        : ((i % 2 == 0) ? 0xFFF5D29D : 0xFFDAA964);
            }
            data.add(item);
        }
        // An empty segment list is skipped, so the wheel keeps whatever data it had before.
        if (!data.isEmpty()) wheelView.setData(data);

        // حالت «جایزهٔ بزرگ نزدیک است» — پس‌زمینه/حاشیهٔ چرخ و دکمه عوض می‌شود.
        applyJackpotTheme(jp);

        // دکمهٔ چرخاندن
        boolean canSpin = state.canSpin && !spinning;
        spinBtn.setEnabled(canSpin);
        spinBtn.setBackgroundResource(canSpin
                ? (jp ? R.drawable.ds_wheel_jackpot_banner : R.drawable.ds_wheel_spin_btn)
                : R.drawable.ds_wheel_spin_btn_disabled);
        spinBtn.setTextColor(canSpin ? (jp ? 0xFFFFF3D0 : 0xFF2A1A00) : color(R.color.ds_text_disabled));
        // Text priority is spinning, then spin available (with a jackpot variant), then no spins
        // left.
        spinBtn.setText(spinning
                ? Lang.t("در حال چرخش…", "Spinning…")
                : canSpin
                        ? Lang.t(jp ? "بچرخان — جایزه‌ی بزرگ" : "بچرخان", jp ? "Spin — jackpot" : "Spin")
                        : Lang.t("چرخشی باقی نمانده", "No spins left"));

        // کارت تبلیغ
        adCooldownLeft = Math.max(0, state.adCooldownRemainingSec);
        renderAdCard();
        // Cancelling before reposting keeps a single countdown chain; each render restarts the
        // countdown from the server's value.
        adHandler.removeCallbacks(adTick);
        if (adCooldownLeft > 0) adHandler.postDelayed(adTick, 1000);

        // شمارنده تا جایزهٔ بزرگ
        pityLabel.setText(PersianNum.fa(state.pityCounter) + " / " + PersianNum.fa(state.pityThreshold));
        // Percent toward the jackpot, rounded and clamped to 0..100. A counter of 7 with a
        // threshold of 10 gives 70, a counter of 13 gives 130, which clamps to 100, and a
        // threshold of 0 gives 0 and avoids dividing by zero.
        int done = state.pityThreshold > 0
                ? Math.max(0, Math.min(100, Math.round(state.pityCounter * 100f / state.pityThreshold)))
                : 0;
        // The two weights always add up to 100. setWeight raises 0 to 0.001, so an empty bar still
        // has a valid weight.
        setWeight(pityFill, done);
        setWeight(pityRest, 100 - done);

        // تاریخچه
        historySub.setText(PersianNum.fa(state.history.size()) + Lang.t(" مورد اخیر", " recent"));
        // Rows are cleared first so repeated renders do not stack duplicate history entries.
        historyList.removeAllViews();
        if (state.history.isEmpty()) {
            TextView empty = new TextView(this);
            DsTypeface.regular(empty);
            empty.setText(Lang.t("هنوز چرخشی نداشتی", "You haven't spun yet"));
            empty.setGravity(Gravity.CENTER);
            empty.setTextColor(color(R.color.ds_text_tertiary));
            empty.setPadding(0, dp(16), 0, dp(16));
            historyList.addView(empty);
        } else {
            for (WheelState.HistoryItem h : state.history) {
                // Inflated with the list as parent but not attached, so the row gets proper layout
                // params and is then added explicitly.
                View row = LayoutInflater.from(this).inflate(R.layout.item_wheel_history, historyList, false);
                Ltr.mirror(row);
                ((TextView) row.findViewById(R.id.wh_emoji)).setText(h.emoji);
                ((TextView) row.findViewById(R.id.wh_label)).setText(historyLabel(h));
                historyList.addView(row);
            }
        }
    }

    // ─── حالت جایزهٔ بزرگ نزدیک ────────────────────────────────────────────

    /**
     * وقتی جایزهٔ بزرگ نزدیک است، ناحیهٔ چرخ طلایی می‌شود و نوار هشدار بالای
     * گردونه ظاهر می‌شود؛ وگرنه رنگ‌های عادی برمی‌گردد.
     */
    private void applyJackpotTheme(boolean on) {
        // Each themed view is null-checked, so a layout without stage, ring or banner still
        // renders.
        if (stage != null) stage.setBackgroundResource(
                on ? R.drawable.ds_wheel_stage_jackpot : R.drawable.ds_wheel_stage);
        if (ring != null) ring.setBackgroundResource(
                on ? R.drawable.ds_wheel_ring_jackpot : R.drawable.ds_wheel_ring);
        if (jackpotBanner != null) jackpotBanner.setVisibility(on ? View.VISIBLE : View.GONE);
        // These wheel calls are wrapped like the styling in wire; any failure leaves the previous
        // colors in place.
        try {
            // حاشیه و زمینهٔ خود چرخ هم با حالت هماهنگ شود.
            wheelView.setBorderColor(on ? 0xFFFFC107 : 0xFFDAA964);
            wheelView.setLuckyWheelBackgrouldColor(on ? 0xFFB8860B : 0xFF8D6E3A);
        } catch (Exception ignored) {
        }
    }

    // ─── تبلیغ ───────────────────────────────────────────────────────────────

    private void tickAdCooldown() {
        // After onDestroy the tick stops without reposting.
        if (destroyed) return;
        if (adCooldownLeft > 0) adCooldownLeft--;
        renderAdCard();
        // It reposts only while time remains, so the chain ends by itself at zero.
        if (adCooldownLeft > 0) adHandler.postDelayed(adTick, 1000);
    }

    private void renderAdCard() {
        if (state == null || adCard == null) return;
        // The busy state takes priority over everything else: the card is disabled, fully opaque,
        // and shows the spinner in place of the call-to-action.
        if (watchingAd || claimingAdSpin) {
            adCard.setAlpha(1f);
            adCard.setEnabled(false);
            if (adTitle != null) {
                adTitle.setText(claimingAdSpin
                        ? Lang.t("در حال فعال‌سازی شانس…", "Unlocking your spin…")
                        : Lang.t("در حال آماده‌سازی ویدیو…", "Getting the video ready…"));
            }
            // adSub and adCta are used without the null checks given to the other ad views, so
            // they must exist in the layout.
            adSub.setText(Lang.t("لطفاً کمی صبر کن", "Please wait a moment"));
            if (adCta != null) adCta.setVisibility(View.GONE);
            if (adLoading != null) adLoading.setVisibility(View.VISIBLE);
            return;
        }
        if (adLoading != null) adLoading.setVisibility(View.GONE);
        if (adCta != null) adCta.setVisibility(View.VISIBLE);
        if (adTitle != null) adTitle.setText(Lang.t("یک شانس دیگر با ویدیو", "One more spin from a video"));
        boolean cooling = adCooldownLeft > 0;
        // Enabled only when videos remain, the free spins are used up, no cooldown is running and
        // the wheel is not spinning.
        boolean enabled = state.adsLeft > 0 && !state.canSpin && !cooling && !spinning;
        adCard.setAlpha(enabled ? 1f : 0.5f);
        adCard.setEnabled(enabled);
        // During a cooldown the card stays disabled, and both lines show the mm:ss countdown that
        // each tick refreshes.
        if (cooling && state.adsLeft > 0 && !state.canSpin) {
            adSub.setText(Lang.t("ویدیوی بعدی تا ", "Next video in ") + formatCooldown(adCooldownLeft));
            adCta.setText(formatCooldown(adCooldownLeft));
        } else if (enabled) {
            adSub.setText(PersianNum.fa(state.adsLeft) + Lang.t(" ویدیو تا سقف امروز", " videos until today's cap"));
            adCta.setText(Lang.t("ببین", "Watch"));
        } else {
            // The disabled reason shown depends on the case: a free spin still available, no
            // videos left, or otherwise a generic wait, which covers a running spin.
            adSub.setText(state.canSpin
                    ? Lang.t("اول بچرخان", "Spin first")
                    : Lang.t(state.adsLeft <= 0 ? "سقف امروز پر شده" : "کمی صبر کن",
                    state.adsLeft <= 0 ? "Today's cap is full" : "Hold on a moment"));
            adCta.setText("—");
        }
    }

    /**
     * متن سطر تاریخچه بر اساس نوع و مقدار جایزه.
     */
    private static String historyLabel(WheelState.HistoryItem h) {
        // A null item yields a dash instead of throwing.
        if (h == null) return "—";
        // The type is trimmed and upper-cased with Locale.US, so " gem " matches GEM. A null type
        // becomes empty and falls through to the coin label.
        String t = h.type == null ? "" : h.type.trim().toUpperCase(Locale.US);
        if ("EMPTY".equals(t) || "NOTHING".equals(t)) {
            return Lang.t("پوچ", "Nothing");
        }
        // In Persian the amount is formatted by PersianNum.faGrouped; otherwise it is rounded to a
        // whole number, so 12.6 shows as 13.
        String amount = Lang.isFa()
                ? PersianNum.faGrouped(h.amount)
                : String.valueOf(Math.round(h.amount));
        if ("GEM".equals(t)) return amount + Lang.t(" جم", " Gems");
        if ("VIP".equals(t)) return amount + Lang.t(" روز VIP", " VIP days");
        return amount + Lang.t(" کوین", " Coins");
    }

    /**
     * متن ردیف «شانس‌ها». برچسب‌های شناخته‌شده به زبان اپ برگردانده می‌شوند؛
     * بقیه همان متن سرور می‌مانند.
     */
    private static String oddsLabel(WheelState.OddsRow r) {
        // The checks run in a fixed order and the first match wins, so a label containing both the
        // coin word and the jackpot word is shown as coins.
        if (r == null) return "—";
        String l = r.label == null ? "" : r.label;
        if (l.contains("کوین") || "Coin".equalsIgnoreCase(l) || "Coins".equalsIgnoreCase(l)) {
            return Lang.t("کوین", "Coins");
        }
        if (l.contains("جم") || "Gem".equalsIgnoreCase(l) || "Gems".equalsIgnoreCase(l)) {
            return Lang.t("جم", "Gems");
        }
        // The nothing and blank tests are case-insensitive substring matches, so "Blank slot" also
        // maps to the nothing label.
        if (l.contains("پوچ") || l.toLowerCase(Locale.US).contains("nothing")
                || l.toLowerCase(Locale.US).contains("blank")) {
            return Lang.t("پوچ", "Nothing");
        }
        if (l.contains("جایزه") || l.toLowerCase(Locale.US).contains("jackpot")) {
            return Lang.t("جایزه‌ی بزرگ (هر ۱۰ چرخش)", "Jackpot (every 10 spins)");
        }
        return Lang.isFa() ? l : l; // متن خامِ سرور
    }

    /**
     * Splits seconds into minutes and seconds, clamping negatives to 0. For example, 125 gives 2
     * and 5, each passed to PersianNum.two and joined with a colon.
     */
    private static String formatCooldown(int sec) {
        int m = Math.max(0, sec) / 60;
        int s = Math.max(0, sec) % 60;
        return PersianNum.two(m) + ":" + PersianNum.two(s);
    }

    /** ردیف‌های «شانس‌های گردونه» از خودِ سرور؛ ردیف‌های برجسته رنگ ds_up می‌گیرند. */
    private void fillOdds(LinearLayout container) {
        // The container is cleared first. With no state or odds it is left empty, and
        // showHelpSheet hides it in that case anyway.
        container.removeAllViews();
        if (state == null || state.odds == null) return;
        for (WheelState.OddsRow r : state.odds) {
            // The chance value is turned into a string before PersianNum.fa, then a localized
            // percent sign is appended.
            addOddsRow(container, oddsLabel(r),
                    PersianNum.fa(String.valueOf(r.chancePct)) + Lang.t("٪", "%"), r.highlight);
        }
    }

    /**
     * Builds one row with the label pinned to the right edge and the value to the left edge.
     * Highlighted rows color both texts with ds_up.
     */
    private void addOddsRow(LinearLayout container, String label, String value, boolean highlight) {
        RelativeLayout row = new RelativeLayout(this);
        row.setPadding(0, dp(5), 0, dp(5));
        TextView l = new TextView(this);
        DsTypeface.regular(l);
        l.setText(label);
        l.setTextSize(11.5f);
        l.setTextColor(highlight ? color(R.color.ds_up) : color(R.color.ds_text_tertiary));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l.setLayoutParams(lp);
        TextView v = new TextView(this);
        v.setText(value);
        v.setTextSize(11.5f);
        DsTypeface.bold(v);
        v.setTextColor(highlight ? color(R.color.ds_up) : color(R.color.ds_text_primary));
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        v.setLayoutParams(vp);
        row.addView(l);
        row.addView(v);
        container.addView(row);
    }

    // ─── راهنما/نحوه‌ی کار ───────────────────────────────────────────────────

    private void showHelpSheet() {
        // Inflated with no parent because the dialog supplies the container through
        // setContentView.
        View sheet = LayoutInflater.from(this).inflate(R.layout.sheet_wheel_help, null);
        Ltr.mirror(sheet);
        BottomSheetDialog sheetDialog = DsBottomSheet.create(this);
        sheetDialog.setContentView(sheet);

        ImageView icon = sheet.findViewById(R.id.whs_icon);
        if (icon != null) GemIcon.bind(icon, 44);

        // The jackpot interval shown in the text falls back to 10 when there is no state or the
        // threshold is not positive.
        int pity = state != null && state.pityThreshold > 0 ? state.pityThreshold : 10;
        ((TextView) sheet.findViewById(R.id.whs_body)).setText(
                Lang.t("هر روز چند چرخش رایگان داری. وقتی تمام شد، تا ۳ بار می‌توانی با تماشای ویدیو یک شانس اضافه بگیری.\n\n",
                        "You get a few free spins each day. Once they run out you can watch a video for an extra spin, up to three times.\n\n")
                + Lang.t("هر ", "Every ") + PersianNum.fa(pity)
                + Lang.t(" چرخش، یک جایزه‌ی بزرگ تضمینی است. نوار پایین صفحه نشان می‌دهد چند چرخش تا آن جایزه مانده.\n\n",
                " spins guarantee a jackpot. The bar at the bottom shows how many spins are left until it.\n\n")
                + Lang.t("جوایز دو دسته‌اند:\n", "There are two kinds of prize:\n")
                + Lang.t("• کوین به موجودی درآمدت اضافه می‌شود و در مسیر برداشت حساب می‌شود.\n",
                "• Coins go to your rewards balance and count towards the withdrawal path.\n")
                + Lang.t("• جم برای بوسترها و آیتم‌های ویژه است. جم به کوین تبدیل نمی‌شود و شرط برداشت را باز نمی‌کند.\n\n",
                "• Gems are for boosters and special items. They do not convert to coins and do not unlock the withdrawal condition.\n\n")
                + Lang.t("اگر قطعه‌ی پوچ آمد، چیزی واریز نمی‌شود؛ ولی همان چرخش روی شمارنده‌ی جایزه‌ی بزرگ حساب می‌شود.",
                "Landing on a blank pays nothing, but the spin still counts towards the jackpot counter."));

        // جدول شانس‌ها فقط وقتی سرور آن را فرستاده نمایش داده می‌شود.
        LinearLayout odds = sheet.findViewById(R.id.whs_odds);
        View oddsTitle = sheet.findViewById(R.id.whs_odds_title);
        // The odds title and table are hidden together when the server sent no odds or an empty
        // list.
        if (state == null || state.odds == null || state.odds.isEmpty()) {
            oddsTitle.setVisibility(View.GONE);
            odds.setVisibility(View.GONE);
        } else {
            oddsTitle.setVisibility(View.VISIBLE);
            odds.setVisibility(View.VISIBLE);
            fillOdds(odds);
        }

        sheet.findViewById(R.id.whs_close).setOnClickListener(v -> sheetDialog.dismiss());
        // Once the dialog shows, the bottom-sheet container is looked up by its
        // design_bottom_sheet id. If found, it is forced fully expanded and given a transparent
        // background so the inflated sheet's own background shows through.
        sheetDialog.setOnShowListener(dialog -> {
            FrameLayout bs = sheetDialog.findViewById(
                    com.smb.glowbutton.R.id.design_bottom_sheet);
            if (bs != null) {
                BottomSheetBehavior.from(bs).setState(BottomSheetBehavior.STATE_EXPANDED);
                bs.setBackgroundResource(android.R.color.transparent);
            }
        });
        sheetDialog.show();
    }

    // ─── چرخاندن ─────────────────────────────────────────────────────────────

    private void onSpin() {
        // Ignores taps before the first load, when no spin is allowed, or while an animation is
        // running.
        if (state == null || !state.canSpin || spinning) return;
        // spinning is set before the request goes out, so repeated taps during the network call
        // are rejected by the guard above.
        spinning = true;
        spinBtn.setEnabled(false);
        spinBtn.setText(Lang.t("در حال چرخش…", "Spinning…"));

        // A new random UUID string is generated for each spin request and passed to WheelApi.spin.
        WheelApi.spin(UUID.randomUUID().toString(), new WheelApi.ErrorAwareCallback<WheelState.SpinResult>() {
            @Override
            public void onSuccess(WheelState.SpinResult r) {
                if (destroyed) return;
                // The result is stored before the animation starts, because the stop listener
                // reads it when the wheel halts.
                pendingResult = r;
                try {
                    wheelView.startLuckyWheelWithTargetIndex(r.segmentIndex);
                } catch (Exception e) {
                    spinning = false;
                    showResult(r);
                    load(false);
                }
            }

            @Override
            public void onError(String msg) {
                // spinning is cleared before the destroyed check, and the reload re-enables the
                // button from fresh server state.
                spinning = false;
                if (destroyed) return;
                toast(msg);
                load(false);
            }

            @Override
            public void onWheelError(WheelApi.WheelError error) {
                spinning = false;
                if (destroyed) return;
                toast(error.message);
                load(false);
            }
        });
    }

    private void onAdSpin() {
        // Video spins are allowed only once the free spins are used up and videos remain;
        // otherwise the toast names the matching reason.
        if (state == null || state.adsLeft <= 0 || state.canSpin) {
            toast((state != null && state.canSpin)
                    ? Lang.t("اول بچرخان", "Spin first")
                    : Lang.t("ویدیویی باقی نمانده", "No videos left"));
            return;
        }
        // The cooldown checked here is the local countdown; the toast shows the remaining time as
        // mm:ss.
        if (adCooldownLeft > 0) {
            // هنوز فاصلهٔ زمانی پس از ویدیوی قبلی تمام نشده.
            toast(Lang.t("تا ویدیوی بعدی ", "Wait ")
                    + formatCooldown(adCooldownLeft) + Lang.t(" صبر کن", " for the next video"));
            return;
        }
        // Blocks a second video while one is playing or its reward is still being claimed.
        if (watchingAd || claimingAdSpin) return;
        watchingAd = true;
        // Repaints the card into its busy state before the video is requested.
        renderAdCard();

        rewardedAds.show(this, state.adsSource, RewardedVideoHelper.Placement.WHEEL,
                new RewardedVideoHelper.Listener() {
                    @Override
                    public void onRewarded(String adToken) {
                        // When the activity is already gone, both flags are reset and the token is
                        // not sent.
                        if (destroyed) {
                            watchingAd = false;
                            claimingAdSpin = false;
                            return;
                        }
                        watchingAd = false;
                        // watchingAd hands over to claimingAdSpin without a gap, so the card stays
                        // busy from the video through to the server reply.
                        claimingAdSpin = true;
                        renderAdCard();
                        claimAdSpin(adToken);
                    }

                    @Override
                    public void onFailed(String msg) {
                        // On failure both flags are cleared and the card returns to its normal
                        // state, with a default message when the helper gives none.
                        watchingAd = false;
                        claimingAdSpin = false;
                        if (destroyed) return;
                        renderAdCard();
                        toast(msg != null ? msg : Lang.t("ویدیو در دسترس نیست", "Videos are unavailable"));
                    }
                });
    }

    /**
     * توکن پاداش ویدیو را برای فعال‌سازی شانس اضافه به سرور می‌فرستد.
     */
    private void claimAdSpin(String adToken) {
        // The flag is set again here so claimAdSpin leaves the card busy even when called
        // directly.
        claimingAdSpin = true;
        renderAdCard();
        WheelApi.adSpin(adToken, new WheelApi.ErrorAwareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                // The busy flag is cleared before the destroyed check. The card is not repainted
                // here; the reload's render repaints it from the new state.
                claimingAdSpin = false;
                if (destroyed) return;
                toast(Lang.t("شانس اضافه فعال شد 🎬", "Extra spin unlocked 🎬"));
                load(false);
            }

            @Override
            public void onError(String msg) {
                // On a plain error the card is repainted at once with the old state, so the user
                // can try again.
                claimingAdSpin = false;
                if (destroyed) return;
                renderAdCard();
                toast(msg);
            }

            @Override
            public void onWheelError(WheelApi.WheelError error) {
                claimingAdSpin = false;
                if (destroyed) return;
                toast(error.message);
                // A wheel-specific error reloads state instead, because the server's counts may
                // have changed.
                load(false);
            }
        });
    }

    // ─── مودال نتیجه ─────────────────────────────────────────────────────────

    private void showResult(WheelState.SpinResult r) {
        // Builds and shows the result dialog for one spin. The dialog is created on every call and
        // is not kept in a field.
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_wheel_result, null);
        Ltr.mirror(content);
        Dialog dialog = new Dialog(this, R.style.Theme_Prinenix_GemsDialog);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        // A transparent window background and full width let the card layout draw its own shape
        // edge to edge.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        View card = content.findViewById(R.id.wr_card);
        View iconWrap = content.findViewById(R.id.wr_icon_wrap);
        ImageView icon = content.findViewById(R.id.wr_icon);
        TextView kicker = content.findViewById(R.id.wr_kicker);
        TextView title = content.findViewById(R.id.wr_title);
        TextView amount = content.findViewById(R.id.wr_amount);
        TextView sub = content.findViewById(R.id.wr_sub);
        TextView explain = content.findViewById(R.id.wr_explain);
        TextView pity = content.findViewById(R.id.wr_pity);

        boolean pityTriggered = r.pityTriggered;
        boolean isEmpty = "EMPTY".equals(r.rewardType);
        boolean isGem = "GEM".equals(r.rewardType);
        boolean isVip = "VIP".equals(r.rewardType);
        String amountText = PersianNum.faGrouped(r.rewardAmount);

        // وضعیت محلی همین الان با نتیجهٔ چرخش به‌روز شود.
        if (state != null) {
            state.spinsLeft = r.spinsLeft;
            state.adsLeft = r.adsLeft;
            state.canSpin = r.spinsLeft > 0;
            state.pityCounter = r.pityCounter;
            if (r.pityThreshold > 0) state.pityThreshold = r.pityThreshold;
        }

        // جایزه‌ی بزرگ: تُن کل کارت طلایی می‌شود تا نسبت به برد عادی کاملاً متمایز باشد.
        if (pityTriggered) card.setBackgroundResource(R.drawable.ds_wheel_result_jackpot);
        kicker.setText(pityTriggered
                ? Lang.t("جایزه‌ی بزرگ تضمینی", "Guaranteed jackpot")
                : Lang.t("گردونه‌ی شانس", "Wheel of fortune"));

        // Exactly one branch styles the icon, title, amount and explanation; any type other than
        // EMPTY, GEM or VIP is treated as coins.
        if (isEmpty) {
            // پوچ: آیکون پنهان و مبلغ با رنگ ثانویه.
            iconWrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gold);
            icon.setVisibility(View.GONE);
            title.setText(Lang.t("این بار پوچ آمد", "A blank this time"));
            amount.setText(Lang.t("پوچ", "Blank"));
            amount.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            amount.setTextColor(color(R.color.ds_text_secondary));
            sub.setText(r.rewardLabel != null && !r.rewardLabel.isEmpty()
                    ? r.rewardLabel : Lang.t("این چرخش جایزه‌ای نداشت", "This spin won nothing"));
            explain.setText(Lang.t("چیزی به موجودی‌ات اضافه نشد، ولی همین چرخش روی شمارنده‌ی جایزه‌ی بزرگ حساب شد.",
                    "Nothing was credited, but the spin still counted towards the jackpot counter."));
        } else if (isGem) {
            iconWrap.setBackgroundResource(pityTriggered
                    ? R.drawable.ds_reward_icon_bg_gold : R.drawable.ds_reward_icon_bg_gem);
            GemIcon.bind(icon, 40);
            title.setText(pityTriggered ? Lang.t("جایزه‌ی بزرگ رسید", "Jackpot!") : Lang.t("جم واریز شد", "Gems credited"));
            GemIcon.amount(amount, "+" + amountText, 26);
            amount.setTextColor(color(R.color.ds_gem));
            sub.setText(amountText + Lang.t(" جم به موجودی جم اضافه شد", " gems added to your gem balance"));
            explain.setText(Lang.t("جم برای بوسترها و آیتم‌های ویژه است. به کوین تبدیل نمی‌شود و شرط برداشت را باز نمی‌کند.",
                    "Gems are for boosters and special items. They do not convert to coins and do not unlock the withdrawal condition."));
        } else if (isVip) {
            iconWrap.setBackgroundResource(R.drawable.ds_reward_icon_bg_gold);
            icon.setImageResource(R.drawable.vip);
            title.setText(pityTriggered ? Lang.t("جایزه‌ی بزرگ رسید", "Jackpot!") : Lang.t("جایزه‌ی ویژه", "Special prize"));
            amount.setText(r.rewardLabel != null && !r.rewardLabel.isEmpty() ? r.rewardLabel : "VIP");
            amount.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            amount.setTextColor(color(R.color.ds_gold));
            sub.setText(Lang.t("این جایزه روی حساب ویژه‌ات اعمال می‌شود", "This prize applies to your special account"));
            explain.setText(Lang.t("جایزه‌ی ویژه به موجودی کوین یا جم اضافه نمی‌شود؛ جزئیاتش در حسابت ثبت شده است.",
                    "A special prize is not added to your coin or gem balance; the details are recorded on your account."));
        } else {
            iconWrap.setBackgroundResource(pityTriggered
                    ? R.drawable.ds_reward_icon_bg_gold : R.drawable.ds_reward_icon_bg_coin);
            CoinIcon.bind(icon, 40);
            title.setText(pityTriggered ? Lang.t("جایزه‌ی بزرگ رسید", "Jackpot!") : Lang.t("کوین واریز شد", "Coins credited"));
            CoinIcon.amount(amount, "+" + amountText, 26);
            amount.setTextColor(color(R.color.ds_up));
            sub.setText(amountText + Lang.t(" کوین به موجودی درآمدت اضافه شد", " coins added to your rewards balance"));
            explain.setText(Lang.t("این کوین‌ها به موجودی درآمدت اضافه شد و در مسیر برداشت حساب می‌شود.",
                    "These coins were added to your rewards balance and count towards the withdrawal path."));
        }

        // The counter line shows a reset message on a jackpot hit, "counter of threshold" when the
        // threshold is positive, and is hidden otherwise.
        if (pityTriggered) {
            pity.setText(Lang.t("شمارنده‌ی جایزه‌ی بزرگ از نو شروع شد", "The jackpot counter has reset"));
            pity.setVisibility(View.VISIBLE);
        } else if (r.pityThreshold > 0) {
            pity.setText(PersianNum.fa(r.pityCounter) + Lang.t(" از ", " of ")
                    + PersianNum.fa(r.pityThreshold) + Lang.t(" چرخش تا جایزه‌ی بزرگ تضمینی", " spins until the guaranteed jackpot"));
            pity.setVisibility(View.VISIBLE);
        } else {
            pity.setVisibility(View.GONE);
        }

        TextView adBtn = content.findViewById(R.id.wr_ad);
        // The video shortcut appears only when the free spins are gone and videos remain. For
        // example, 0 spins and 2 videos shows it with "2 left".
        boolean canAd = r.spinsLeft == 0 && r.adsLeft > 0;
        adBtn.setVisibility(canAd ? View.VISIBLE : View.GONE);
        if (canAd) {
            adBtn.setText(Lang.t("یک شانس دیگر با ویدیو  ·  ", "One more spin from a video  ·  ")
                    + PersianNum.fa(r.adsLeft) + Lang.t(" باقی‌مانده", " left"));
            // Dismisses first, then goes through onAdSpin, whose guards use the state patched
            // above.
            adBtn.setOnClickListener(v -> {
                dialog.dismiss();
                onAdSpin();
            });
        }

        content.findViewById(R.id.wr_ok).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        // Cleared after showing so a later stop of the wheel does not show the same result again.
        pendingResult = null;
    }

    /**
     * The view's layout params are cast to LinearLayout.LayoutParams, so the view must sit inside
     * a LinearLayout. The weight is floored at 0.001.
     */
    private void setWeight(View child, float weight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
        lp.weight = Math.max(0.001f, weight);
        child.setLayoutParams(lp);
    }

    private int color(int resId) {
        return getResources().getColor(resId);
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates the result, so 16 dp at a density of 2.75 gives 44
        // px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void toast(String message) {
        UiToast.show(this, message);
    }
}
