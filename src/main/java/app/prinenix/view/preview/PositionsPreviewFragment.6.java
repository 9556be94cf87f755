package app.prinenix.view.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.EntitlementStore;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueCopy;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.MembershipCopy;
import app.prinenix.helper.PersianNum;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PositionsPreviewFragment extends Fragment {
    private FuturesConfig lastConfig;
    private final Map<Integer, long[]> removeQuoteCache = new HashMap<>();
    private FuturesApi.RemoveWeeklyStatus lastRemoveWeekly;

    private boolean hasGoldFreeUndo() {
        return EntitlementStore.get().has("LEAGUE_FREE_UNDO");
    }

    /** حذف بی‌هزینه: پرچم سرور یا امتیاز LEAGUE_FREE_UNDO. */
    private boolean isRemoveCoveredByMembership(boolean apiFlag) {
        // The entitlement alone makes removal free, even when the server flag is false.
        return apiFlag || hasGoldFreeUndo();
    }

    private boolean isRemoveCoveredByMembership() {
        // A missing weekly status counts as a false server flag.
        return isRemoveCoveredByMembership(lastRemoveWeekly != null && lastRemoveWeekly.coveredByMembership);
    }

    /**
     * The max age comes from the quote first, then the last weekly status, then 24 h if covered or
     * 48 h otherwise. Zero or negative values at each step are ignored.
     */
    private int removeMaxAgeHours(JSONObject j) {
        int h = j != null ? j.optInt("maxAgeHours", 0) : 0;
        if (h > 0) return h;
        if (lastRemoveWeekly != null && lastRemoveWeekly.maxAgeHours > 0) {
            return lastRemoveWeekly.maxAgeHours;
        }
        return isRemoveCoveredByMembership() ? 24 : 48;
    }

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
        // Confirm stays disabled until a quote arrives, and it is enabled only when the quote
        // allows removal.
        confirm.setEnabled(false);
        confirm.setText(Lang.t("در حال محاسبه…", "Calculating…"));
        v.findViewById(R.id.rc_cancel).setOnClickListener(x -> dialog.dismiss());

        // A one-element array lets the callbacks store the quoted cost. It is later used as the
        // charged-amount fallback and for the retry label.
        final int[] gemCostHolder = {0};
        FuturesApi.getRemoveQuote(p.id, new FuturesApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject j) {
                // The response can arrive after the fragment is detached, so views are left
                // untouched then.
                if (!isAdded()) return;
                loading.setVisibility(View.GONE);
                // A missing canRemove field is treated as not removable.
                boolean canRemove = j.optBoolean("canRemove", false);
                int quoteGemCost = j.optInt("gemCost", 0);
                gemCostHolder[0] = quoteGemCost;
                double lossUsd = j.optDouble("lossUsd", 0);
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
                // A loss of 1e-4 USD or less is shown as no loss.
                String loss = lossUsd <= 1e-4 ? Lang.t("بدون ضرر لحظه‌ای", "No live loss")
                    : Lang.t("ضرر لحظه‌ای: $", "Live loss: $") + FuturesFormat.usd2(lossUsd);
                ((TextView) v.findViewById(R.id.rc_loss)).setText(PersianNum.fa(loss));
                // This uses the quote's own coverage flag rather than the cached weekly status.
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
            // Disabled while the request is in flight so repeated taps don't send a second
            // removal.
            confirm.setEnabled(false);
            confirm.setText(Lang.t("در حال حذف…", "Removing…"));
            FuturesApi.removePosition(p.id, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject r) {
                    if (!isAdded()) return;
                    dialog.dismiss();
                    // If the response omits gemsSpent, the quoted cost is reported instead.
                    int spent = r.optInt("gemsSpent", gemCostHolder[0]);
                    toast(spent > 0
                        ? PersianNum.fa(Lang.t("معامله حذف شد · ", "Trade removed · ") + spent
                            + Lang.t(" جم کسر شد", " gems charged"))
                        : Lang.t("معامله حذف شد ✓", "Trade removed ✓"));
                    // The cached quote for a removed position is dropped.
                    removeQuoteCache.remove(p.id);
                    refreshAfterAction();
                }

                @Override public void onError(String message) {
                    if (!isAdded()) return;
                    // On failure the button is re-enabled so the user can retry.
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
        String goldName = MembershipCopy.contestPlanLabel("LEAGUE");
        StringBuilder sb = new StringBuilder();
        sb.append(Lang.t("با اشتراک ", "With ")).append(goldName)
            .append(Lang.t("، هزینه\u0654 حذف این معامله برای شما رایگان است",
                           ", removing this trade is free for you"));

        // -1 marks a missing field. Both counts are taken from the weekly status only when the
        // quote lacks remainingThisWeek.
        int remaining = quote.optInt("remainingThisWeek", -1);
        int maxPerWeek = quote.optInt("maxPerWeek", -1);
        if (remaining < 0 && lastRemoveWeekly != null) {
            remaining = lastRemoveWeekly.remainingThisWeek;
            maxPerWeek = lastRemoveWeekly.maxPerWeek;
        }
        // The quota is shown only with a positive weekly maximum, e.g. remaining 2 and max 3 give
        // "(2 of 3 left this week)".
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

    private static String buildRemoveTiersText(JSONObject quote, int maxAgeHours) {
        StringBuilder sb = new StringBuilder(Lang.t("جدول هزینه بر اساس ضرر:\n", "Cost table by loss:\n"));
        JSONArray tiers = quote.optJSONArray("tiers");
        if (tiers != null) {
            for (int i = 0; i < tiers.length(); i++) {
                JSONObject tier = tiers.optJSONObject(i);
                if (tier == null) continue;
                int t = tier.optInt("tier", 0);
                // A tier is marked active when its id equals the quote's top-level tier. Both
                // default to 0, so a missing id on both sides also counts as a match.
                boolean active = t == quote.optInt("tier", 0);
                sb.append(active ? "✓ " : "• ")
                    .append(LeagueCopy.removeTierLabel(tier.optString("label", "")))
                    .append(" → ").append(tier.optInt("gems", 0)).append(Lang.t(" جم\n", " gems\n"));
            }
        }
        // A non-positive argument falls back to the quote's own value, then to 48.
        int hours = maxAgeHours > 0 ? maxAgeHours : quote.optInt("maxAgeHours", 48);
        sb.append(Lang.t("حذف فقط تا ", "Removal only up to ")).append(hours)
            .append(Lang.t(" ساعت پس از باز شدن پوزیشن ممکن است.", " h after the position was opened."));
        return sb.toString().trim();
    }

    /** پیام بلندِ حذف را تا اولین جداکننده کوتاه می‌کند. */
    private static String shortenRemoveMessage(String message) {
        if (message == null) return "";
        String t = message.trim();
        if (t.isEmpty()) return "";
        // Only messages containing "بخشی" together with "بسته" or "بستن" are shortened; anything
        // else comes back whole after trimming.
        if (!t.contains("بخشی") || !(t.contains("بسته") || t.contains("بستن"))) return t;
        String[] cuts = {" می‌توانی", " میتوانی", ". ", ".\n", "؛ ", " — "};
        // Cuts are tried in array order and the first one found wins, even if a later cut occurs
        // earlier in the text. A match at index 0 is skipped so the result is never empty.
        for (String cut : cuts) {
            int i = t.indexOf(cut);
            if (i > 0) return t.substring(0, i).trim();
        }
        return t;
    }

    private double tpSlCloseFeeRate() {
        // Without a loaded config, a 0.0002 rate applied to notional is assumed.
        if (lastConfig == null) return 0.0002;
        // Either reduction flag selects the reduced rate, and 0.0001 is used when the configured
        // reduced value is not positive.
        if (lastConfig.feeReductionActive || lastConfig.membershipFeeActive) {
            return lastConfig.makerFeeReducedPercent > 0
                ? lastConfig.makerFeeReducedPercent : 0.0001;
        }
        return lastConfig.getMakerFeePercent();
    }

    /**
     * Net estimate after fees. Example: long, amount 2, entry 100, exit 110 gives pnl 20, close
     * fee 2*110*0.0002 = 0.044, and fallback open fee 2*100*0.0006 = 0.12, for a result of 19.836.
     */
    private double estimatePnlAt(FuturesPosition p, double exitPrice) {
        double pnl = p.isLong()
            ? p.amount * (exitPrice - p.entryPrice)
            : p.amount * (p.entryPrice - exitPrice);
        double closeSettle = p.amount * exitPrice * tpSlCloseFeeRate();
        // When the position carries no open fee, 0.0006 of the entry notional is assumed.
        double openFee = p.openFee > 0 ? p.openFee : p.amount * p.entryPrice * 0.0006;
        // Funding is subtracted only when positive.
        double funding = p.fundingFee > 0 ? p.fundingFee : 0.0;
        return pnl - openFee - closeSettle - funding;
    }
}
