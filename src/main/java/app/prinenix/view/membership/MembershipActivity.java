/*
 * Renders a membership purchase screen from a catalog fetched through MembershipApi, and drives
 * the purchase flow from that catalog. loadCatalog stores the result in the catalog field and
 * picks selectedPlanId. render then rebuilds every section from those two fields, so tier taps and
 * the renewal modal only change selectedPlanId and call render again. The bottom button goes
 * through onCtaClicked to a toast, the not-enough-gems sheet or a confirmation dialog. A confirmed
 * purchase runs through performPurchase, which sends the shown final price and reloads the catalog
 * afterwards. The purchasing flag blocks a second purchase while one is in flight, and the
 * destroyed flag makes async callbacks return early once the activity is gone.
 */
package app.prinenix.view.membership;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.CustomTabs;
import app.prinenix.helper.DateFmt;
import app.prinenix.helper.EntitlementStore;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MembershipApi;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.model.GemsState;
import app.prinenix.model.MembershipCatalog;
import app.prinenix.view.dialog.NotEnoughGemsSheet;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Subscription purchase page: the gem wallet, the active-membership card, one
 * card per tier, a card comparing the plan price with buying its parts
 * separately, the full benefit list with scope hints and a bottom buy bar.
 *
 * The catalog is entirely server-driven and every benefit row is rendered
 * generically. The shown price is sent with the purchase so the server can
 * report a price change.
 */
public class MembershipActivity extends AppCompatActivity {

    /**
     * Intent extra key. A non-empty value becomes the initial selectedPlanId in onCreate, but
     * loadCatalog replaces it when the catalog has no plan with that id.
     */
    public static final String EXTRA_PLAN_ID = "plan_id";

    /**
     * Placeholder shown until the first catalog response arrives. Only the first load, where
     * fromSkeleton is true, hides it, on success or on error.
     */
    private View skeleton;
    private TextView tvWallet;
    private ImageView ivWallet;
    private View activeCard;
    private TextView activeName, activeDays, activeSaved;
    private ImageView activeBadge;
    /**
     * Two weighted siblings that form the active card's progress bar. renderActiveCard gives them
     * the weights pct and 100 - pct.
     */
    private View activeFill, activeFillRest;
    private LinearLayout tierRow;
    private View valueCard;
    private LinearLayout valueComponents;
    private TextView valueSummary, valueDiscount;
    private LinearLayout benefitList;
    private TextView seasonNote;
    private TextView bottomHint, cta;

    /**
     * Last catalog received, null until the first successful load. render, selectedPlan and the
     * refresh in onResume all test it before use.
     */
    private MembershipCatalog catalog;
    /**
     * Kept as an id rather than a Plan object and resolved through catalog.planById each time it
     * is used, so a reload binds it to the fresh plan data.
     */
    private String selectedPlanId;
    /**
     * True while a purchase request is outstanding. onCtaClicked returns immediately while it is
     * set, and every purchase callback clears it first, before the destroyed check.
     */
    private boolean purchasing = false;
    /**
     * Set in onDestroy. Async callbacks check it so they don't touch views or open dialogs after
     * the activity has been destroyed.
     */
    private boolean destroyed = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping here makes the layout and resources
        // loaded in onCreate use the context returned by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);
        // Applied to the tree that exists now. Views inflated later, such as tier cards, value
        // rows, benefit rows and dialogs, get their own Ltr.mirror call because they are not part
        // of this tree yet.
        Ltr.mirror(findViewById(android.R.id.content));
        bindViews();
        CoinStyleToolbar.apply(this, findViewById(R.id.mb_toolbar),
                Lang.t("اشتراک", "Subscription"));
        // The listener is set before any catalog exists. onCtaClicked returns while selectedPlan
        // is null, so taps before the first load do nothing.
        cta.setOnClickListener(v -> onCtaClicked());

        // The caller may request a specific plan.
        if (getIntent() != null) {
            String deepLink = getIntent().getStringExtra(EXTRA_PLAN_ID);
            // An empty or missing extra leaves selectedPlanId null, so the first load falls back
            // to the server's default selection.
            if (deepLink != null && !deepLink.isEmpty()) selectedPlanId = deepLink;
        }

        SkeletonUtil.show(skeleton);
        // Passing true lets this first response hide the skeleton and apply the renewal-offer
        // selection. All later reloads pass false.
        loadCatalog(true);
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void bindViews() {
        skeleton = findViewById(R.id.mb_skeleton);
        tvWallet = findViewById(R.id.mb_wallet);
        ivWallet = findViewById(R.id.mb_wallet_icon);
        activeCard = findViewById(R.id.mb_active_card);
        activeName = findViewById(R.id.mb_active_name);
        activeDays = findViewById(R.id.mb_active_days);
        activeSaved = findViewById(R.id.mb_active_saved);
        activeBadge = findViewById(R.id.mb_active_badge);
        activeFill = findViewById(R.id.mb_active_fill);
        activeFillRest = findViewById(R.id.mb_active_fill_rest);
        tierRow = findViewById(R.id.mb_tier_row);
        valueCard = findViewById(R.id.mb_value_card);
        valueComponents = findViewById(R.id.mb_value_components);
        valueSummary = findViewById(R.id.mb_value_summary);
        valueDiscount = findViewById(R.id.mb_value_discount);
        benefitList = findViewById(R.id.mb_benefit_list);
        seasonNote = findViewById(R.id.mb_season_note);
        bottomHint = findViewById(R.id.mb_bottom_hint);
        cta = findViewById(R.id.mb_cta);
    }

    /**
     * Fetches the catalog asynchronously. fromSkeleton decides both whether the skeleton is hidden
     * and whether a renewal offer may override the selection. Reloads after a purchase or in
     * onResume pass false, so the user's current choice survives a refresh as long as planById
     * still finds it.
     */
    private void loadCatalog(boolean fromSkeleton) {
        MembershipApi.getCatalog(new MembershipApi.Callback<MembershipCatalog>() {
            @Override public void onSuccess(MembershipCatalog result) {
                if (destroyed) return;
                catalog = result;
                if (fromSkeleton) SkeletonUtil.hide(skeleton);
                // Default selection: the requested plan when still present,
                // else the server's default selection.
                // On the first load a renewal offer, when present, takes selection priority.
                if (selectedPlanId == null
                        || catalog.planById(selectedPlanId) == null) {
                    // Example: a deep link names a plan id the catalog lacks, so planById returns
                    // null and the server default replaces it. If there is no default either,
                    // selectedPlanId becomes null, and the plan-dependent sections hide or show
                    // dashes.
                    MembershipCatalog.Plan def = catalog.defaultSelection();
                    selectedPlanId = def != null ? def.id : null;
                }
                // On the first load the renewal offer is applied after the fallback above, so it
                // overrides even a plan requested through EXTRA_PLAN_ID.
                if (fromSkeleton && catalog.renewalOffer != null
                        && catalog.renewalOffer.planId != null) {
                    selectedPlanId = catalog.renewalOffer.planId;
                }
                // render runs before the modal check, so the page behind the renewal dialog
                // already shows the offer's plan as selected.
                render();
                // Called after every successful load, including refreshes. The once-per-membership
                // flag inside keeps a modal that was already shown from reappearing.
                maybeShowRenewalOffer();
            }

            @Override public void onError(String message) {
                if (destroyed) return;
                // On error the previous catalog, if any, is kept in the field and nothing is
                // re-rendered.
                if (fromSkeleton) SkeletonUtil.hide(skeleton);
                toast(message);
            }
        });
    }

    // ── rendering ────────────────────────────────────────────────────────

    private void render() {
        // Each section reads catalog directly. This guard makes render a no-op before the first
        // successful load.
        if (catalog == null) return;
        // The wallet amount is shown in grouped Persian digits, with a 14dp gem icon next to it.
        bindGemAmount(tvWallet, ivWallet, PersianNum.faGrouped(catalog.walletGems), 14);
        renderActiveCard();
        renderTiers();
        renderValueMath();
        renderBenefits();
        renderBottomBar();
    }

    private void renderActiveCard() {
        MembershipCatalog.Current c = catalog.current;
        if (c == null) {
            activeCard.setVisibility(View.GONE);
            return;
        }
        // The card is only shown when the server sends a current membership. Otherwise it is
        // hidden and its fields keep whatever text they had.
        activeCard.setVisibility(View.VISIBLE);
        activeName.setText(c.displayName());
        activeDays.setText(PersianNum.fa(c.daysLeft)
                + Lang.t(" روز مانده", " days left"));
        if (activeBadge != null) MembershipBadge.bindIcon(activeBadge, 56);
        // Clamps the server percent before splitting the bar. Example: 130 becomes 100, giving
        // weights 100 and 0, and setWeight then raises the 0 to 0.001.
        int pct = Math.max(0, Math.min(100, c.progressPercent));
        setWeight(activeFill, pct);
        setWeight(activeFillRest, Math.max(0, 100 - pct));
        // "N gems saved this period" stays zero-safe: a fresh period has
        // saved nothing yet — show a reassurance instead.
        if (c.gemsSavedThisPeriod > 0) {
            activeSaved.setVisibility(View.VISIBLE);
            activeSaved.setText(Lang.t("این دوره ",
                            "This period you saved ")
                    + PersianNum.faGrouped(c.gemsSavedThisPeriod)
                    + Lang.t(" جم صرفه‌جویی کردی", " gems"));
        } else {
            // Both branches make the line visible. Only the text depends on whether anything was
            // saved this period.
            activeSaved.setVisibility(View.VISIBLE);
            activeSaved.setText(Lang.t("همه‌ی مزایای این اشتراک الان فعال‌اند",
                    "Every perk of this subscription is active now"));
        }
    }

    /**
     * Rebuilds the tier row from scratch on every render. Each card is inflated with tierRow as
     * the parent but not attached, so its LinearLayout params exist and can be adjusted before
     * addView.
     */
    private void renderTiers() {
        tierRow.removeAllViews();
        for (int i = 0; i < catalog.plans.size(); i++) {
            final MembershipCatalog.Plan plan = catalog.plans.get(i);
            View card = LayoutInflater.from(this).inflate(R.layout.item_membership_tier,
                    tierRow, false);
            Ltr.mirror(card);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) card.getLayoutParams();
            // Only the first card lacks the 8dp left gap, so the spacing sits between cards and
            // not at the row's edge.
            if (i > 0) lp.leftMargin = dp(8);
            card.setLayoutParams(lp);

            // Selection is compared by id. A plan with a null id is never selected, even when
            // selectedPlanId is also null.
            boolean selected = plan.id != null && plan.id.equals(selectedPlanId);
            // A selected tier gets the gold background only when it is gold-themed.
            boolean goldTheme = plan.isGoldTheme();
            card.setBackgroundResource(selected
                    ? (goldTheme ? R.drawable.ds_membership_card_gold
                            : R.drawable.ds_membership_card_selected)
                    : R.drawable.ds_membership_card);

            TextView badge = card.findViewById(R.id.mt_badge);
            // The featured badge color follows the plan's gold theme, not its selection state.
            if (plan.featured) {
                badge.setVisibility(View.VISIBLE);
                badge.setText(Lang.t("ویژه", "Premium"));
                badge.setBackgroundResource(goldTheme ? R.drawable.ds_membership_badge_gold
                        : R.drawable.ds_membership_badge_violet);
            } else {
                // Invisible-but-present keeps the card layouts aligned.
                badge.setVisibility(View.INVISIBLE);
            }

            ((TextView) card.findViewById(R.id.mt_name)).setText(plan.displayName());
            // Gold-themed plans wear the membership badge; others show their scope icon.
            ImageView tierSeal = card.findViewById(R.id.mt_gold_icon);
            // The icon view is optional in the layout. When present it is always made visible and
            // painted by bindPlanIcon.
            if (tierSeal != null) {
                tierSeal.setVisibility(View.VISIBLE);
                bindPlanIcon(tierSeal, plan);
            }
            TextView price = card.findViewById(R.id.mt_price);
            bindGemAmount(price, card.findViewById(R.id.mt_price_icon),
                    PersianNum.faGrouped(plan.finalPriceGems), 15);
            price.setTextColor(color(goldTheme ? R.color.ds_gold : R.color.ds_gem));

            View priceOldRow = card.findViewById(R.id.mt_price_old_row);
            TextView priceOld = card.findViewById(R.id.mt_price_old);
            ImageView priceOldIcon = card.findViewById(R.id.mt_price_old_icon);
            // The struck-through old price appears only when the final price is lower. Example:
            // priceGems 500 with finalPriceGems 400 shows 400, with 500 crossed out. Equal or
            // higher final prices hide the row.
            if (plan.finalPriceGems < plan.priceGems) {
                priceOldRow.setVisibility(View.VISIBLE);
                bindGemAmount(priceOld, priceOldIcon,
                        PersianNum.faGrouped(plan.priceGems), 11);
                // The strike flag is OR-ed into the existing paint flags, so other flags already
                // on the view are kept.
                priceOld.setPaintFlags(priceOld.getPaintFlags()
                        | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                priceOldRow.setVisibility(View.GONE);
            }
            ((TextView) card.findViewById(R.id.mt_duration)).setText(
                    plan.displayDuration() != null && !plan.displayDuration().isEmpty()
                            ? plan.displayDuration() : Lang.t("جم", "Gems"));

            TextView state = card.findViewById(R.id.mt_state);
            // isCurrent is checked before purchasable, so the current plan shows the active label
            // even when it is also marked not purchasable.
            if (plan.isCurrent) {
                state.setVisibility(View.VISIBLE);
                state.setText(Lang.t("اشتراک فعال", "Active subscription"));
                state.setTextColor(color(R.color.ds_up));
            } else if (!plan.purchasable) {
                state.setVisibility(View.VISIBLE);
                // Not purchasable either because a higher tier is held or
                // because no league season is running.
                state.setText(unpurchasableLabel(plan));
                state.setTextColor(color(R.color.ds_text_tertiary));
            } else {
                state.setVisibility(View.INVISIBLE);
            }

            // A tap only changes the selection and calls render. That rebuilds this whole row, so
            // the tapped card itself is discarded and replaced.
            card.setOnClickListener(v -> {
                selectedPlanId = plan.id;
                render();
            });
            tierRow.addView(card);
        }
        // Give every tier card the height of the tallest one.
        equalizeTierHeights();
    }

    /**
     * Heights are only known after layout, so the work is posted to the row's message queue. It
     * finds the tallest laid-out child and pins every card's LayoutParams height to that value. A
     * max of 0 means nothing has been measured yet, and the pass is skipped. Each render inflates
     * fresh cards, so the pass runs again every time.
     */
    private void equalizeTierHeights() {
        tierRow.post(() -> {
            int max = 0;
            for (int i = 0; i < tierRow.getChildCount(); i++) {
                max = Math.max(max, tierRow.getChildAt(i).getHeight());
            }
            if (max <= 0) return;
            for (int i = 0; i < tierRow.getChildCount(); i++) {
                View card = tierRow.getChildAt(i);
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) card.getLayoutParams();
                if (lp.height != max) {
                    lp.height = max;
                    card.setLayoutParams(lp);
                }
            }
        });
    }

    private void renderValueMath() {
        MembershipCatalog.Plan plan = selectedPlan();
        // Any of the three conditions hides the card. A plan without valueMath, or with a separate
        // total of zero or less, shows no comparison.
        if (plan == null || plan.valueMath == null || plan.valueMath.separateTotalGems <= 0) {
            // Without a separate-purchase total there is no comparison to render.
            valueCard.setVisibility(View.GONE);
            return;
        }
        MembershipCatalog.ValueMath vm = plan.valueMath;
        valueCard.setVisibility(View.VISIBLE);
        valueComponents.removeAllViews();
        // Each component of the separate-purchase breakdown gets one row with its label and gem
        // amount.
        for (MembershipCatalog.ValueComponent vc : vm.components) {
            View row = LayoutInflater.from(this).inflate(R.layout.item_membership_value_row,
                    valueComponents, false);
            Ltr.mirror(row);
            ((TextView) row.findViewById(R.id.mvr_label)).setText(vc.displayLabel());
            bindGemAmount((TextView) row.findViewById(R.id.mvr_gems),
                    (ImageView) row.findViewById(R.id.mvr_gems_icon),
                    PersianNum.faGrouped(vc.gems), 13);
            valueComponents.addView(row);
        }
        // The summary has two lines: the separate-purchase total, then this plan's figure under
        // its display name.
        valueSummary.setText(
                Lang.t("خرید جداگانه: ", "Bought separately: ")
                        + PersianNum.faGrouped(vm.separateTotalGems)
                        + Lang.t(" جم\n", " gems\n") + plan.displayName() + ": "
                        + PersianNum.faGrouped(vm.thisPlanGems)
                        + Lang.t(" جم", " gems"));
        // discountPercent is shown exactly as the server sends it. It is not computed here from
        // separateTotalGems and thisPlanGems.
        valueDiscount.setText(PersianNum.fa(vm.discountPercent)
                + Lang.t("٪ کمتر", "% less"));
    }

    /**
     * Walks every benefit row the catalog knows about and looks up the selected plan's own benefit
     * by key. A found benefit supplies the label, sublabel, value and scope. A missing one falls
     * back to the catalog row's texts, shows a dash and is dimmed to 0.42 alpha.
     */
    private void renderBenefits() {
        benefitList.removeAllViews();
        MembershipCatalog.Plan selected = selectedPlan();
        // With no selected plan the list is left empty and the season note keeps its previous
        // state.
        if (selected == null) return;
        for (MembershipCatalog.Benefit row : catalog.allBenefitRows()) {
            MembershipCatalog.Benefit b = selected.benefit(row.key);
            boolean incl = b != null;
            View item = LayoutInflater.from(this).inflate(R.layout.item_membership_benefit,
                    benefitList, false);
            Ltr.mirror(item);
            ((TextView) item.findViewById(R.id.mbn_label))
                    .setText(incl ? b.displayLabel() : row.displayLabel());
            // Sublabel stays GONE when the server sends none.
            TextView sub = item.findViewById(R.id.mbn_sub);
            String subText = incl ? b.displaySublabel() : row.displaySublabel();
            if (subText != null && !subText.isEmpty()) {
                sub.setVisibility(View.VISIBLE);
                sub.setText(subText);
            } else {
                sub.setVisibility(View.GONE);
            }
            TextView value = item.findViewById(R.id.mbn_value);
            String v = incl ? b.displayValue() : "";
            // An included benefit with an empty display value also shows the dash. The value color
            // and the row alpha are what mark an excluded row.
            value.setText(incl && v != null && !v.isEmpty() ? v : "—");
            value.setTextColor(color(incl
                    ? (selected.isGoldTheme() ? R.color.ds_gold : R.color.ds_gem)
                    : R.color.ds_text_tertiary));
            ((TextView) item.findViewById(R.id.mbn_scope)).setText(
                    scopeLabel(incl ? b.scope : row.scope));
            item.setAlpha(incl ? 1.0f : 0.42f);
            benefitList.addView(item);
        }
        // The season note names the season's end date when the catalog has it;
        // otherwise the plan's plain note is shown.
        if (selected.displaySeasonNote() != null
                && !selected.displaySeasonNote().isEmpty()) {
            seasonNote.setVisibility(View.VISIBLE);
            // Visibility is decided by the plan's own note, but the text can come from the season
            // end date instead. So a plan without a note never shows the date.
            seasonNote.setText("ℹ️ " + resolveSeasonNote(selected));
        } else {
            seasonNote.setVisibility(View.GONE);
        }
    }

    /** Season note with the real end date folded in when the catalog has it. */
    private String resolveSeasonNote(MembershipCatalog.Plan p) {
        // The end date comes from the catalog-wide season, not from the plan. Only the fallback
        // text is plan-specific.
        String endIso = catalog != null && catalog.season != null
                ? catalog.season.endsAt : null;
        // A null result here means no end date or an unparseable one. In either case the plan's
        // own note is returned.
        String date = formatJalaliDate(endIso);
        if (date != null) {
            return Lang.t("تا پایانِ فصلِ جاری — ", "Until the end of the current season — ")
                    + date
                    + Lang.t("؛ به فصلِ بعد منتقل نمی‌شود",
                            "; it does not carry over to the next season");
        }
        return p.displaySeasonNote();
    }

    /** Server ISO timestamp → Persian day-month-year via the app formatter; null when unparseable. */
    private static String formatJalaliDate(String iso) {
        // Null or empty input returns null directly, without building a formatter.
        if (iso == null || iso.isEmpty()) return null;
        try {
            // Lenient: accept ISO with/without millis and a trailing Z, in UTC.
            SimpleDateFormat in = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Removes every Z and a trailing fractional-seconds part, then keeps at most the first
            // 19 characters, which is the length of the yyyy-MM-ddTHH:mm:ss pattern.
            String s = iso.replace("Z", "").replaceAll("\\.\\d+$", "");
            if (s.length() > 19) s = s.substring(0, 19);
            // parse with a ParsePosition returns null on a mismatch instead of throwing. That null
            // triggers the date-only retry below.
            Date d = in.parse(s, new ParsePosition(0));
            if (d == null) {
                // The date-only retry uses the one-argument parse, which throws ParseException on
                // failure, and the catch turns that into null. This formatter has no UTC zone set,
                // so it uses the JVM default time zone.
                d = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        .parse(iso.length() >= 10 ? iso.substring(0, 10) : iso);
            }
            // The parsed date is formatted by DateFmt.dayMonthYear and then converted to Persian
            // digits.
            return d == null ? null : PersianNum.fa(DateFmt.dayMonthYear(d));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Exact, case-sensitive match on the two known scope strings. Null or any other value is
     * labelled General.
     */
    private static String scopeLabel(String scope) {
        if ("PULSE".equals(scope)) return Lang.t("نبض بازار", "Market Pulse");
        if ("LEAGUE".equals(scope)) return Lang.t("لیگ ترید", "Trading league");
        return Lang.t("عمومی", "General");
    }

    /**
     * Sets the button text, style and hint from the selected plan. A plan that is not purchasable
     * gets the disabled style. A purchasable plan is either a renewal of the current plan or a new
     * plan, and each of those two cases splits on whether the wallet covers the final price.
     */
    private void renderBottomBar() {
        MembershipCatalog.Plan plan = selectedPlan();
        if (plan == null) {
            bottomHint.setText("—");
            cta.setText("—");
            return;
        }
        // A current plan that is not purchasable shows the active-right-now label with the
        // extension hint. Other blocked plans use the shared unpurchasable texts.
        if (!plan.purchasable) {
            cta.setText(plan.isCurrent ? Lang.t("همین الان فعال است", "Active right now")
                    : unpurchasableLabel(plan));
            cta.setBackgroundResource(R.drawable.ds_membership_cta_disabled);
            cta.setTextColor(color(R.color.ds_text_tertiary));
            bottomHint.setText(plan.isCurrent ? extensionHint(plan) : unpurchasableHint(plan));
            return;
        }
        cta.setBackgroundResource(R.drawable.ds_membership_cta);
        cta.setTextColor(color(R.color.ds_on_brand));

        // The final price minus the balance. Example: price 1200 and wallet 900 give 300, so the
        // bar asks for gems. Zero or a negative value means the wallet already covers it.
        double shortfall = plan.finalPriceGems - catalog.walletGems;
        if (plan.isCurrent) {
            // Same-tier renewal extends the current subscription; a renewal
            // discount is mentioned only when present.
            String offer = renewalOfferHint(plan);
            if (shortfall > 0) {
                cta.setText(Lang.t("دریافت جم و تمدید", "Get gems and renew"));
                // The server's suggested package is used only when its planId equals this plan's
                // id. Otherwise suggestPackage picks locally, and may return null, in which case
                // the pack suffix stays empty.
                GemsState.Package suggest = catalog.shortfall != null
                        && plan.id != null && plan.id.equals(catalog.shortfall.planId)
                        ? catalog.shortfall.suggestedPackage : suggestPackage(shortfall);
                String pack = suggest != null
                        ? Lang.t(" — بسته‌ی ", " — the ")
                        + PersianNum.faGrouped(suggest.gems)
                        + Lang.t(" جمی کافی است", "-gem pack is enough") : "";
                bottomHint.setText(extensionHint(plan) + offer + " · "
                        + PersianNum.faGrouped(shortfall)
                        + Lang.t(" جم کم داری", " gems short") + pack);
            } else {
                cta.setText(Lang.t("تمدید اشتراک", "Renew subscription"));
                bottomHint.setText(extensionHint(plan) + offer
                        + Lang.t(" · هزینه: ", " · cost: ")
                        + PersianNum.faGrouped(plan.finalPriceGems)
                        + Lang.t(" جم", " gems"));
            }
            return;
        }
        if (shortfall > 0) {
            cta.setText(Lang.t("دریافت جم و فعال‌سازی", "Get gems and activate"));
            // Prefer the server's shortfall suggestion when it matches this
            // plan; fall back to a client-side pick by net gap.
            GemsState.Package suggest = catalog.shortfall != null
                    && plan.id != null && plan.id.equals(catalog.shortfall.planId)
                    ? catalog.shortfall.suggestedPackage : suggestPackage(shortfall);
            String pack = suggest != null
                    ? Lang.t(" — بسته‌ی ", " — the ")
                    + PersianNum.faGrouped(suggest.gems)
                    + Lang.t(" جمی کافی است", "-gem pack is enough") : "";
            bottomHint.setText(Lang.t("موجودی: ", "Balance: ")
                    + PersianNum.faGrouped(catalog.walletGems)
                    + Lang.t(" جم · ", " gems · ")
                    + PersianNum.faGrouped(shortfall)
                    + Lang.t(" جم کم داری", " gems short") + pack);
        } else {
            // Enough balance for a new plan: the button names the plan, and the hint shows the
            // balance and cost plus any upgrade credit.
            cta.setText(Lang.t("فعال‌سازی ", "Activate ") + plan.displayName());
            // The upgrade credit is the server's figure, not computed here.
            String credit = plan.upgrade != null && plan.upgrade.creditGems > 0
                    ? " · " + PersianNum.faGrouped(plan.upgrade.creditGems)
                    + Lang.t(" جم اعتبارِ ارتقا", " gems of upgrade credit")
                    : "";
            bottomHint.setText(Lang.t("موجودی: ", "Balance: ")
                    + PersianNum.faGrouped(catalog.walletGems)
                    + Lang.t(" جم · هزینه: ", " gems · cost: ")
                    + PersianNum.faGrouped(plan.finalPriceGems)
                    + Lang.t(" جم", " gems") + credit);
        }
    }

    /**
     * Builds the renewal explanation. Days left come from catalog.current, not from the plan. The
     * remaining-days prefix is dropped when there is no current membership or when daysLeft is
     * zero or less.
     */
    private String extensionHint(MembershipCatalog.Plan plan) {
        String duration = plan.displayDuration();
        // A plan without a duration text is described as one period.
        if (duration == null || duration.isEmpty()) {
            duration = Lang.t("یک دوره", "one period");
        }
        int daysLeft = catalog.current != null ? catalog.current.daysLeft : 0;
        String remaining = daysLeft > 0
                ? PersianNum.fa(daysLeft)
                        + Lang.t(" روز باقی مانده · ", " days left · ")
                : "";
        return remaining
                + Lang.t("با تمدید، ", "Renewing adds ") + duration
                + Lang.t(" به اشتراک فعلی‌ات اضافه می‌شود", " to your current subscription");
    }

    /**
     * Last-day renewal offer as a hint-line suffix, shown only when the
     * server sends a positive discount.
     */
    private static String renewalOfferHint(MembershipCatalog.Plan plan) {
        // A null plan, no offer, or a discount of zero or less yields an empty suffix, so callers
        // can always concatenate the result.
        if (plan == null || plan.renewalOffer == null
                || plan.renewalOffer.discountGems <= 0) return "";
        return Lang.t(" · آفر روز آخر: ", " · last-day offer: ")
                + PersianNum.faGrouped(plan.renewalOffer.discountGems)
                + Lang.t(" جم تخفیف", " gems off");
    }

    /**
     * Bind an amount with a gem mark — used for prices, the wallet and
     * value rows.
     */
    private void bindGemAmount(TextView tv, ImageView icon, CharSequence amount, int iconSizeDp) {
        // Either view may be null and is then skipped, so layouts without an amount text or
        // without an icon still bind.
        if (tv != null) tv.setText(amount);
        if (icon != null) GemIcon.bind(icon, iconSizeDp);
    }

    /** Cheapest package whose gems cover the shortfall. */
    private GemsState.Package suggestPackage(double shortfallGems) {
        GemsState.Package best = null;
        for (GemsState.Package p : catalog.packages) {
            // Packages smaller than the shortfall are skipped. Among the rest, the lowest
            // priceToman wins, and on equal prices the earlier package in catalog order stays.
            // Example: a shortfall of 300 with 250, 500 and 1000 gem packs compares only the 500
            // and 1000 packs' prices.
            if (p.gems < shortfallGems) continue;
            if (best == null || p.priceToman < best.priceToman) best = p;
        }
        // Null when no package is large enough or the list is empty.
        return best;
    }

    private MembershipCatalog.Plan selectedPlan() {
        // Null before the first load. Otherwise it is whatever planById returns for the current
        // id.
        return catalog != null ? catalog.planById(selectedPlanId) : null;
    }

    /**
     * A plan is unpurchasable either because the user already holds it or a
     * higher tier, or because no league season is running; the latter is
     * named as such.
     */
    private static boolean isNoActiveSeason(MembershipCatalog.Plan p) {
        // Only this exact blockedReason string counts. Any other reason, or none, falls to the
        // already-held wording in the label, hint and toast helpers.
        return p != null && "NO_ACTIVE_SEASON".equals(p.blockedReason);
    }

    private static String unpurchasableLabel(MembershipCatalog.Plan p) {
        return isNoActiveSeason(p)
                ? Lang.t("لیگ فعال نیست", "No league is running")
                : Lang.t("در سطح بالاتر داری", "you already have at a higher tier");
    }

    /** Bottom-bar hint companion of {@link #unpurchasableLabel}. */
    private static String unpurchasableHint(MembershipCatalog.Plan p) {
        return isNoActiveSeason(p)
                ? Lang.t("الان لیگ فعالی در جریان نیست — وقتی لیگ شروع شود می‌توانی فعال کنی",
                        "No league is running right now — you can activate it once one starts")
                : Lang.t("با اشتراک فعلی‌ات، همه‌ی این امکانات را داری",
                        "Your current subscription already includes all of this");
    }

    /** Toast companion (tapping the disabled CTA). */
    private static String unpurchasableToast(MembershipCatalog.Plan p) {
        return isNoActiveSeason(p)
                ? Lang.t("الان لیگ فعالی در جریان نیست", "No league is running right now")
                : Lang.t("با اشتراک فعلی‌ات، همه‌ی این امکانات را داری",
                        "Your current subscription already includes all of this");
    }

    /**
     * Paint the tier's mark: gold-themed plans wear the membership badge,
     * other plans their scope's icon ({@code ic_pulse} / {@code ic_league}).
     */
    private void bindPlanIcon(ImageView view, MembershipCatalog.Plan plan) {
        // The gold branch returns before the sizing code below and passes 28 to bindIcon instead.
        if (plan.isGoldTheme()) {
            // the badge is multi-colour — it must never inherit brand tint.
            view.setImageTintList(null);
            MembershipBadge.bindIcon(view, 28);
            return;
        }
        // The scope is matched case-insensitively here. Anything other than PULSE, including null,
        // gets the league icon and the brand tint.
        boolean pulse = plan.scope != null && "PULSE".equalsIgnoreCase(plan.scope);
        view.setImageResource(pulse ? R.drawable.ds_ic_pulse : R.drawable.ds_ic_league);
        view.setImageTintList(getResources().getColorStateList(
                pulse ? R.color.ds_violet : R.color.ds_brand));
        // The scope icon is forced to 28dp square so it matches the size passed for the badge.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = lp.height = dp(28);
            view.setLayoutParams(lp);
        }
    }

    // ── purchase flow ────────────────────────────────────────────────────

    private void onCtaClicked() {
        MembershipCatalog.Plan plan = selectedPlan();
        // A null plan or a purchase in flight makes the tap a no-op. This is what stops double
        // submissions while the button reads Working.
        if (plan == null || purchasing) return;
        // Repeats the bottom bar's decision at tap time. A blocked plan gets a toast that explains
        // why, instead of a dialog.
        if (!plan.purchasable) {
            toast(plan.isCurrent
                    ? Lang.t("این اشتراک فعال است — برای ادامه، همین سطح را تمدید کن",
                    "This subscription is active — renew the same tier to continue")
                    : unpurchasableToast(plan));
            return;
        }
        // Same shortfall formula as renderBottomBar, so the button's label and its action agree
        // for a given catalog.
        double shortfall = plan.finalPriceGems - catalog.walletGems;
        if (shortfall > 0) {
            showNotEnoughGemsSheet(plan);
            return;
        }
        showConfirmDialog(plan);
    }

    /** Purchase confirmation dialog for a single plan. */
    private void showConfirmDialog(MembershipCatalog.Plan plan) {
        // Inflated with a null parent because the Dialog owns the view. The transparent window
        // background lets the layout's own background show, and MATCH_PARENT stretches the dialog
        // across the screen width.
        View dv = LayoutInflater.from(this).inflate(R.layout.dialog_gems_confirm, null);
        Ltr.mirror(dv);
        Dialog d = new Dialog(this, R.style.Theme_Prinenix_GemsDialog);
        d.setContentView(dv);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ImageView icon = dv.findViewById(R.id.gc_emoji);
        if (icon != null) {
            GemIcon.bind(icon, 48);
        }
        ((TextView) dv.findViewById(R.id.gc_title)).setText(plan.displayName());
        TextView desc = dv.findViewById(R.id.gc_desc);
        // The body is built from up to three parts on separate lines: the renewal hint or the
        // tagline, the last-day discount, and the upgrade credit. When all are empty, the
        // description view keeps its layout's default visibility.
        StringBuilder body = new StringBuilder();
        if (plan.isCurrent) {
            body.append(extensionHint(plan));
        } else if (plan.displayTagline() != null && !plan.displayTagline().isEmpty()) {
            body.append(plan.displayTagline());
        }
        if (plan.renewalOffer != null && plan.renewalOffer.discountGems > 0) {
            if (body.length() > 0) body.append("\n");
            body.append(Lang.t("آفر روز آخر: ", "Last-day offer: "))
                    .append(PersianNum.faGrouped(plan.renewalOffer.discountGems))
                    .append(Lang.t(" جم تخفیف — هزینه نهایی ", " gems off — final cost "))
                    .append(PersianNum.faGrouped(plan.finalPriceGems))
                    .append(Lang.t(" جم", " gems"));
        }
        // Upgrade: show the server's credit for the current membership.
        if (plan.upgrade != null && plan.upgrade.creditGems > 0) {
            if (body.length() > 0) body.append("\n");
            body.append(Lang.t("اعتبارِ عضویتِ فعلی‌ات (", "Your current membership credit ("))
                    .append(PersianNum.faGrouped(plan.upgrade.creditGems))
                    .append(Lang.t(" جم) کم شده است.", " gems) has been deducted."));
        }
        if (body.length() > 0) {
            desc.setVisibility(View.VISIBLE);
            desc.setText(body.toString());
        }
        TextView cost = dv.findViewById(R.id.gc_cost);
        // The cost shown is finalPriceGems, the same value performPurchase later sends to the
        // server.
        if (cost != null) GemIcon.amount(cost, PersianNum.faGrouped(plan.finalPriceGems), 16);

        TextView confirm = dv.findViewById(R.id.gc_confirm);
        if (confirm != null) {
            confirm.setText(plan.isCurrent
                    ? Lang.t("تأیید تمدید", "Confirm renewal")
                    : Lang.t("تأیید خرید", "Confirm purchase"));
        }
        dv.findViewById(R.id.gc_cancel).setOnClickListener(v -> d.dismiss());
        confirm.setOnClickListener(v -> {
            // The dialog closes before the request starts. A key is made once per confirmation, so
            // confirming again later, even for the same plan, sends a fresh key.
            d.dismiss();
            // A new idempotency key for each confirmed purchase.
            performPurchase(plan, MembershipApi.newIdempotencyKey());
        });
        d.show();
    }

    /**
     * Marks the purchase as in flight and sends the plan id, the key and the final price the user
     * just confirmed. Each callback clears purchasing before its destroyed check, so the flag does
     * not stay set once a response arrives.
     */
    private void performPurchase(MembershipCatalog.Plan plan, String idempotencyKey) {
        purchasing = true;
        cta.setText(Lang.t("در حال انجام…", "Working…"));
        MembershipApi.purchase(plan.id, idempotencyKey, plan.finalPriceGems,
                new MembershipApi.ErrorAwareCallback<MembershipApi.PurchaseResult>() {
            @Override public void onSuccess(MembershipApi.PurchaseResult r) {
                purchasing = false;
                if (destroyed) return;
                String bonus = r.bonusGems > 0
                        ? " · " + PersianNum.faGrouped(r.bonusGems)
                        + Lang.t(" جم هدیه گرفتی", " bonus gems") : "";
                toast((plan.isCurrent ? Lang.t("اشتراک «", "The \"")
                        : "«") + plan.displayName()
                        + (plan.isCurrent
                                ? Lang.t("» تمدید شد 🎉", "\" subscription is renewed 🎉")
                                : Lang.t("» فعال شد 🎉", "\" subscription is active 🎉"))
                        + bonus);
                // Entitlements are invalidated before the reload. The reload passes false, so the
                // skeleton stays hidden and the current selection is kept if the plan still
                // exists.
                EntitlementStore.get().invalidate();
                loadCatalog(false);
            }

            @Override public void onError(String message) {
                purchasing = false;
                if (destroyed) return;
                toast(message);
                // Only the bottom bar is redrawn, which replaces the Working label with the plan's
                // normal button text.
                renderBottomBar();
            }

            @Override public void onMembershipError(MembershipApi.MembershipError e) {
                purchasing = false;
                if (destroyed) return;
                if (e.isInsufficientGems()) {
                    // Balance may have changed since the confirm — re-get the
                    // catalog and show the not-enough-gems sheet.
                    loadCatalog(false);
                    // The sheet opens at once with the catalog still in memory, while loadCatalog
                    // refreshes it asynchronously.
                    showNotEnoughGemsSheet(plan);
                } else if (e.isPriceChanged()) {
                    // Price changed: re-fetch and make the user confirm the new number.
                    toast(Lang.t("قیمت به‌روز شد — دوباره تأیید کن",
                            "The price has changed — confirm again"));
                    loadCatalog(false);
                } else {
                    // Any other error: show the server's message and re-get the catalog.
                    toast(e.message);
                    loadCatalog(false);
                }
            }
        });
    }

    /**
     * The shortfall is clamped at zero for display. Example: price 1200 and balance 900 read as
     * 1200 needed and 300 short. The package is chosen the same way as in the bottom bar, and its
     * toman price is added to the message.
     */
    private void showNotEnoughGemsSheet(MembershipCatalog.Plan plan) {
        double shortfall = Math.max(0, plan.finalPriceGems - catalog.walletGems);
        GemsState.Package suggest = catalog.shortfall != null
                && plan.id != null && plan.id.equals(catalog.shortfall.planId)
                ? catalog.shortfall.suggestedPackage : suggestPackage(shortfall);
        String pack = suggest != null
                ? Lang.t("\nبسته‌ی ", "\nThe ")
                + PersianNum.faGrouped(suggest.gems) + Lang.t(" جمی (", "-gem pack (")
                + PersianNum.faGrouped(suggest.priceToman)
                + Lang.t(" تومان) کافی است.", " IRT) is enough.") : "";
        NotEnoughGemsSheet.show(this,
                Lang.t("برای «", "\"") + plan.displayName()
                        + Lang.t("» به ", "\" needs ")
                        + PersianNum.faGrouped(plan.finalPriceGems)
                        + Lang.t(" جم نیاز داری — ", " gems — ")
                        + PersianNum.faGrouped(shortfall)
                        + Lang.t(" جم کم داری.", " gems short.") + pack,
                () -> {
                    // The sheet's action opens the suggested package's payment link when it has
                    // one, and opens the gem store screen otherwise.
                    GemsState.Package top = suggest;
                    if (top != null && openPackageLink(top)) return;
                    openGemsStore();
                });
    }

    /** Opens the package's payment link; false when it has none. */
    private boolean openPackageLink(GemsState.Package pack) {
        // Prefers paymentLink, then paymentLinkWeb. An empty string counts as absent for both.
        String link = pack.paymentLink != null && !pack.paymentLink.isEmpty()
                ? pack.paymentLink
                : (pack.paymentLinkWeb != null && !pack.paymentLinkWeb.isEmpty()
                ? pack.paymentLinkWeb : null);
        if (link == null) return false;
        // If ACTION_VIEW throws, for example when no activity handles the URI, the link opens in a
        // custom tab instead. The method still returns true because a link existed.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (Exception e) {
            CustomTabs.openTab(this, link);
        }
        return true;
    }

    private void openGemsStore() {
        try {
            Intent intent = new Intent();
            // The store is launched by a class-name string. If that component can't be started,
            // startActivity throws and the toast is shown instead.
            intent.setClassName(this, "app.prinenix.view.gems.GemsV2Activity");
            startActivity(intent);
        } catch (Exception e) {
            toast(Lang.t("فروشگاه جم در دسترس نیست",
                    "The gem store is unavailable"));
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Re-get so balance and state are fresh when returning to the page.
        if (catalog != null) loadCatalog(false);
    }

    // ─── small helpers ───────────────────────────────────────────────────

    private void setWeight(View v, float weight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        // Floors the weight at 0.001 so that 0% or 100% progress still leaves both bar parts with
        // a positive weight.
        lp.weight = Math.max(0.001f, weight);
        v.setLayoutParams(lp);
    }

    private int color(int res) {
        // Resolves a color resource ID to an ARGB int with the two-argument-free getColor, so no
        // theme is applied.
        return getResources().getColor(res);
    }

    private int dp(int value) {
        // Truncates instead of rounding. Example: at density 2.625, dp(28) is 73.5 and becomes 73.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private void toast(String message) {
        UiToast.show(this, message);
    }

    // ── renewal offer modal ──────────────────────────────────────────────

    /**
     * Show the server-chosen renewal offer at most once per membership.
     * The once-flag is written at render time so a dismissed modal and an
     * acted-on one are equally spent.
     */
    private void maybeShowRenewalOffer() {
        // Bails out when the screen is gone, no catalog has loaded, or the server sent no offer.
        if (destroyed || catalog == null || catalog.renewalOffer == null) return;
        MembershipCatalog.RenewalOffer offer = catalog.renewalOffer;
        // The server must request the modal and send a positive discount.
        if (!offer.showModal || offer.discountGems <= 0) return;

        // The flag key includes the membership id, so each new membership gets its own once-flag
        // in the membership_offers preferences file.
        String flagKey = "membership_last_day_offer_" + offer.membershipId;
        SharedPreferences offerPrefs =
                getSharedPreferences("membership_offers", MODE_PRIVATE);
        if (offerPrefs.getBoolean(flagKey, false)) return;

        MembershipCatalog.Plan plan = catalog.planById(offer.planId);
        // The offer's plan must exist and be purchasable now. Otherwise nothing is shown and the
        // flag stays unset, so a later load can still show the modal.
        if (plan == null || !plan.purchasable) return;

        View dv = LayoutInflater.from(this).inflate(R.layout.dialog_gems_confirm, null);
        Ltr.mirror(dv);
        Dialog d = new Dialog(this, R.style.Theme_Prinenix_GemsDialog);
        d.setContentView(dv);
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ImageView icon = dv.findViewById(R.id.gc_emoji);
        if (icon != null) MembershipBadge.bindIcon(icon, 48);
        ((TextView) dv.findViewById(R.id.gc_title)).setText(
                offer.displayTitle() != null && !offer.displayTitle().isEmpty()
                        ? offer.displayTitle()
                        : Lang.t("تمدید ویژه‌ی کوینگرام گلد",
                        "Coingraam Gold renewal offer"));
        TextView desc = dv.findViewById(R.id.gc_desc);
        desc.setVisibility(View.VISIBLE);
        // The normal and discounted prices come from the offer's own fields, not from the plan's
        // price fields.
        desc.setText(offer.displayBody()
                + Lang.t("\nقیمت عادی ", "\nNormally ")
                + PersianNum.faGrouped(offer.originalPriceGems)
                + Lang.t(" جم → با تخفیف ", " gems → discounted to ")
                + PersianNum.faGrouped(offer.finalPriceGems)
                + Lang.t(" جم", " gems"));
        // Unlike showConfirmDialog, this binds the cost without a null check on the view.
        GemIcon.amount(dv.findViewById(R.id.gc_cost),
                PersianNum.faGrouped(offer.finalPriceGems), 18);
        TextView confirm = dv.findViewById(R.id.gc_confirm);
        if (confirm != null) {
            confirm.setText(offer.displayCta() != null && !offer.displayCta().isEmpty()
                    ? offer.displayCta()
                    : Lang.t("تمدید با تخفیف", "Renew at a discount"));
        }

        // Spent on render: the modal is shown once.
        offerPrefs.edit().putBoolean(flagKey, true).apply();

        dv.findViewById(R.id.gc_cancel).setOnClickListener(v -> d.dismiss());
        confirm.setOnClickListener(v -> {
            d.dismiss();
            // Accepting selects the offer's plan and re-renders before checking the balance, so
            // the page behind the next dialog already shows that plan.
            selectedPlanId = plan.id;
            render();
            // The same test as the shortfall elsewhere, written as balance below price. Equal
            // amounts go to the confirm dialog, which makes a fresh idempotency key.
            if (catalog.walletGems < plan.finalPriceGems) {
                showNotEnoughGemsSheet(plan);
            } else {
                showConfirmDialog(plan);
            }
        });
        d.show();
    }
}
