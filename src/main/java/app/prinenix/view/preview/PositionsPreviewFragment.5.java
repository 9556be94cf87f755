package app.prinenix.view.preview;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.FuturesRules;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.PersianNum;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.MarketCoin;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class PositionsPreviewFragment extends Fragment {

    private LinearLayout list;
    private FuturesConfig lastConfig = null;
    /**
     * Quote per position id, laid out as [gemCost, fetch time in ms, canRemove 1/0,
     * coveredByMembership 1/0]; entries of only three slots read as not covered by membership.
     */
    private final Map<Integer, long[]> removeQuoteCache = new HashMap<>();

    // Fee breakdown note (open fee, close fee paid, funding fee) plus the realised result of
    // partial closes.
    private void bindFeeNote(View row, FuturesPosition p) {
        TextView note = row.findViewById(R.id.pos_fee_note);
        if (note == null) return;
        double paidFees = p.openFee + p.fundingFee;
        // Hidden when no net PnL is available, or when nothing was paid on open or funding and the
        // row has no partial close to report. The close fee alone never makes the note appear.
        if (!p.hasNetPnl || (paidFees <= 0.0 && !p.isPartiallyClosed())) {
            note.setVisibility(View.GONE);
            return;
        }
        StringBuilder sb = new StringBuilder()
                .append(Lang.t("کارمزد باز ", "Open fee "))
                .append(PersianNum.fa(FuturesFormat.usd2(p.openFee))).append("$");
        if (p.closeFeePaid > 0) sb.append(Lang.t(" + بستن ", " + close "))
                .append(PersianNum.fa(FuturesFormat.usd2(p.closeFeePaid))).append("$");
        if (p.fundingFee > 0) sb.append(Lang.t(" + فاندینگ ", " + funding "))
                .append(PersianNum.fa(FuturesFormat.usd2(p.fundingFee))).append("$");
        // Partially-closed row → show the net PnL already realised from the partial closes.
        if (p.isPartiallyClosed()) {
            // The partial-close result goes on its own line as an absolute amount, with profit or
            // loss carried by the wording instead of a sign.
            sb.append("\n")
                    .append(PersianNum.fa(FuturesFormat.usd2(Math.abs(p.realizedNetSoFar))))
                    .append(p.realizedNetSoFar >= 0
                            ? Lang.t("$ سود از بستنِ جزئی محقق شده", "$ profit realised from a partial close")
                            : Lang.t("$ ضرر از بستنِ جزئی محقق شده", "$ loss realised from a partial close"));
        }
        note.setText(sb.toString());
        note.setVisibility(View.VISIBLE);
    }

    // "Remove" cost chip + remove-button dimming; a cached quote is reused for 60s.
    private void bindRemoveCost(View row, FuturesPosition p) {
        TextView cost = row.findViewById(R.id.pos_remove_cost);
        View removeView = row.findViewById(R.id.pos_remove);
        long[] cached = removeQuoteCache.get(p.id);
        long now = System.currentTimeMillis();
        if (cached != null) {
            // A cached quote is painted at once, even a stale one, so the chip never blanks while
            // a refresh runs.
            applyRemoveCostText(cost, (int) cached[0], cached.length > 3 && cached[3] == 1L);
            removeView.setAlpha(cached[2] == 1L ? 1f : 0.45f);
            // A quote younger than 60 s is final; an older one stays on screen and is refreshed
            // below.
            if (now - cached[1] < 60_000L) return;
        } else {
            cost.setText("…");
        }
        FuturesApi.getRemoveQuote(p.id, new FuturesApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                // The reply can arrive after the fragment is detached, when the row's views are no
                // longer in use.
                if (!isAdded()) return;
                // Missing fields fall back to "cannot remove", a cost of 0 and no membership
                // cover.
                boolean canRemove = data.optBoolean("canRemove", false);
                int gemCost = data.optInt("gemCost", 0);
                boolean coveredByMembership = data.optBoolean("coveredByMembership", false);
                removeQuoteCache.put(p.id, new long[]{gemCost, System.currentTimeMillis(),
                        canRemove ? 1 : 0, coveredByMembership ? 1 : 0});
                applyRemoveCostText(cost, gemCost, coveredByMembership);
                removeView.setAlpha(canRemove ? 1f : 0.45f);
            }
            @Override public void onError(String m) {
                if (!isAdded()) return;
                // A failed refresh leaves any cached quote showing; the placeholder appears only
                // when nothing was cached.
                if (cached == null) GemIcon.amount(cost, "…", 14);
            }
        });
    }

    // Shared renderer for the remove-cost chip — "رایگان" badge for membership users, gem-coloured
    // amount otherwise.
    private void applyRemoveCostText(TextView cost, int gemCost, boolean coveredByMembership) {
        if (isRemoveCoveredByMembership(coveredByMembership)) {
            MembershipBadge.decorate(cost, Lang.t("رایگان", "Free"));
        } else {
            GemIcon.amount(cost, PersianNum.fa(String.valueOf(gemCost)), 14);
            cost.setTextColor(color(R.color.ds_gem));
        }
    }

    // Close sheet — market/limit toggle, a percent slider with chips and a live preview
    // (closeable value / PnL / fee), updated as the inputs change.
    private void confirmClose(FuturesPosition p) {
        BottomSheetDialog sheet = DsBottomSheet.create(requireContext());
        View root = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_close_position, null);
        Ltr.mirror(root);
        sheet.setContentView(root);

        // Force this sheet fully expanded on open.
        sheet.setOnShowListener(di -> {
            View bs = sheet.findViewById(app.prinenix.R.id.design_bottom_sheet);
            if (bs != null) {
                BottomSheetBehavior<View> b = BottomSheetBehavior.from(bs);
                b.setSkipCollapsed(true);
                b.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Single-slot arrays let the lambdas below change this state, since captured locals must
        // be effectively final.
        final boolean[] isMarket = {true};          // market ↔ limit (Market by default)
        final boolean[] closingInFlight = {false};  // debounce double-confirm + lock the final
                                                    // Confirm label so stale preview refreshes
                                                    // can't overwrite the spinner state
        final float[] pct = {100f};
        final double[] liveMark = {p.markPrice};   // kept fresh by the price poll below

        String base = ticker(p);
        String lev = (p.isLong() ? "Long " : "Short ") + p.leverage + "x";
        ((TextView) root.findViewById(R.id.cp_side_line)).setText(base + " · Isolated · " + lev);
        // color the whole line green/red to match side
        ((TextView) root.findViewById(R.id.cp_side_line)).setTextColor(
                color(p.isLong() ? R.color.ds_up : R.color.ds_down));
        ((TextView) root.findViewById(R.id.cp_avg_price)).setText("$" + trim(p.entryPrice));

        TextView tvLast = root.findViewById(R.id.cp_last_price);
        EditText etLimitPrice = root.findViewById(R.id.cp_limit_price);
        MaterialButton typeToggle = root.findViewById(R.id.cp_type_toggle);
        TextView qtyLabel = root.findViewById(R.id.cp_qty_label);
        Slider slider = root.findViewById(R.id.cp_pct_slider);
        TextView tvCloseable = root.findViewById(R.id.cp_closeable);
        TextView tvPnl = root.findViewById(R.id.cp_pnl);
        TextView tvPnlPct = root.findViewById(R.id.cp_pnl_pct);
        TextView tvFee = root.findViewById(R.id.cp_fee);
        TextView confirmTitle = root.findViewById(R.id.cp_confirm_title);
        TextView confirmSub = root.findViewById(R.id.cp_confirm_sub);

        etLimitPrice.setText(Lang.t("قیمت فعلی بازار", "Current market price"));
        etLimitPrice.setEnabled(false);
        etLimitPrice.setBackgroundResource(R.drawable.ds_bg_sunken);
        etLimitPrice.setTextColor(color(R.color.ds_text_tertiary));
        typeToggle.setText(Lang.t("مارکت", "Market"));

        // The input follows the order type:
        //   • market mode → input is READ-ONLY and shows "قیمت فعلی بازار" / "Current
        //     market price".
        //   • limit mode → input becomes EDITABLE, pre-filled with the live mark price when it
        //     still shows the market text or is empty.
        Runnable updateLimitInput = () -> {
            if (isMarket[0]) {
                etLimitPrice.setEnabled(false);
                etLimitPrice.setText(Lang.t("قیمت فعلی بازار", "Current market price"));
                etLimitPrice.setBackgroundResource(R.drawable.ds_bg_sunken);
                etLimitPrice.setTextColor(color(R.color.ds_text_tertiary));
                typeToggle.setText(Lang.t("مارکت", "Market"));
            } else {
                etLimitPrice.setEnabled(true);
                etLimitPrice.setBackgroundResource(R.drawable.ds_input);
                etLimitPrice.setTextColor(color(R.color.ds_text_primary));
                // Input still shows the market-mode text or is empty → prefill with the live mark.
                if (etLimitPrice.getText().toString().contains(Lang.t("بازار", "Market"))
                        || etLimitPrice.getText().toString().trim().isEmpty()) {
                    // Falls back to the position's mark until the first poll returns a positive
                    // price.
                    double live = liveMark[0] > 0 ? liveMark[0] : p.markPrice;
                    etLimitPrice.setText(trim(live));
                }
                typeToggle.setText(Lang.t("لیمیت", "Limit"));
            }
        };
        // Re-renders the preview from the live mark, the order type, the limit price and the
        // percent; the confirm title is left alone while a close is in flight.
        final Runnable[] recomputeUi = new Runnable[1];
        recomputeUi[0] = () -> {
            double mark = liveMark[0];
            // The negated test also catches NaN, so a missing or bad live price reverts to the
            // position's mark.
            if (!(mark > 0.0)) mark = p.markPrice;
            tvLast.setText("$" + trim(mark));
            double limitPrice = parseMoney(etLimitPrice.getText().toString());
            // A limit that would fill immediately is treated as a taker close at the mark.
            boolean marketable = !isMarket[0]
                    && FuturesFormat.isMarketableCloseLimit(p.isLong(), limitPrice, mark);
            // Market mode, a marketable limit, or an empty, unparseable or non-positive limit all
            // price the close at the mark.
            if (isMarket[0] || marketable || !(limitPrice > 0.0)) limitPrice = mark;
            double exitPrice = limitPrice > 0.0 ? limitPrice : mark;
            // Example, long: amount 2, margin 20, entry 100, exit 110, 50% → qty 1, value 110,
            // gross +10; at a fee rate of 0.0006 the fee is 0.066, net +9.934, or 99.34% of the 10
            // margin.
            double fraction = pct[0] / 100.0;
            double closeQty = p.amount * fraction;
            double closeValue = closeQty * exitPrice;
            double closeMargin = p.margin * fraction;
            double grossPnl = closeQty * (p.isLong() ? exitPrice - p.entryPrice : p.entryPrice - exitPrice);
            FuturesConfig config = lastConfig;
            // These fallback rates apply until a config has been loaded.
            double takerRate = config != null ? config.getTakerFeePercent() : 0.0006;
            double makerRate = config != null ? config.getMakerFeePercent() : 0.0002;
            boolean taker = isMarket[0] || marketable;
            double feeRate = FuturesFormat.feeRateForOrder(taker, takerRate, makerRate);
            double fee = Math.abs(closeValue * feeRate);
            double netPnl = grossPnl - fee;
            int pnlColor = color(netPnl >= 0.0 ? R.color.ds_up : R.color.ds_down);
            tvPnl.setText(FuturesFormat.signedUsd(netPnl));
            tvPnl.setTextColor(pnlColor);
            // A zero margin shows 0% instead of dividing by zero.
            tvPnlPct.setText(FuturesFormat.percentDisplay(closeMargin > 0.0 ? netPnl / closeMargin * 100.0 : 0.0) + "%");
            tvPnlPct.setTextColor(pnlColor);
            tvCloseable.setText("$" + trim(closeValue));
            tvFee.setText(taker
                    ? Lang.t("کارمزد تقریبی Taker (", "Approx. taker fee (")
                            + FuturesFormat.feePercentLabel(feeRate) + "): $" + trim(fee)
                    : Lang.t("کارمزد تقریبی Maker (", "Approx. maker fee (")
                            + FuturesFormat.feePercentLabel(feeRate) + "): $" + trim(fee));
            // The int cast truncates, so 33.7 shows as 33%; the same truncated value is sent on
            // confirm.
            qtyLabel.setText((int) pct[0] + "%");
            // The flag is cleared before the recompute on error, or the labels would stay stuck on
            // the busy text.
            if (!closingInFlight[0]) {
                String side = p.isLong() ? "Long" : "Short";
                confirmTitle.setText(isMarket[0]
                        ? Lang.t("بستن ", "Close ") + side
                        : marketable
                                ? Lang.t("بستن فوری ", "Close now ") + side
                                        + Lang.t(" (کارمزد Taker)", " (taker fee)")
                                : Lang.t("ثبت سفارش بستن لیمیت", "Place limit close order"));
                confirmSub.setText("≈ $" + trim(closeValue));
            }
            root.findViewById(R.id.cp_confirm)
                    .setBackgroundResource(p.isLong() ? R.drawable.ds_long_solid : R.drawable.ds_short_solid);
        };

        // Single toggle button flips between market and limit. Live mark is never overwritten.
        typeToggle.setOnClickListener(v -> {
            isMarket[0] = !isMarket[0];
            updateLimitInput.run();
            recomputeUi[0].run();
        });
        etLimitPrice.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                // Market mode ignores edits, including the market label written into the field
                // when switching back.
                if (!isMarket[0]) recomputeUi[0].run();
            }
        });

        // percent chips + slider
        slider.addOnChangeListener((s, v, fromUser) -> { pct[0] = v; recomputeUi[0].run(); });
        int[] chips = {R.id.cp_pct_25, R.id.cp_pct_50, R.id.cp_pct_75, R.id.cp_pct_100};
        int[] vals = {25, 50, 75, 100};
        for (int i = 0; i < chips.length; i++) {
            final int idx = i;
            root.findViewById(chips[i]).setOnClickListener(v -> { pct[0] = vals[idx]; slider.setValue(vals[idx]); recomputeUi[0].run(); });
        }

        // First paint, then poll the mark every 5s for this coin so the preview stays in sync
        // with the market while the sheet is open.
        updateLimitInput.run();
        recomputeUi[0].run();

        final Handler priceHandler = new Handler(Looper.getMainLooper());
        final Runnable pricePoll = new Runnable() {
            @Override public void run() {
                if (!isAdded()) return;
                FuturesApi.getMarketCoins(new FuturesApi.Callback<List<MarketCoin>>() {
                    @Override public void onSuccess(List<MarketCoin> coins) {
                        if (!isAdded()) return;
                        for (MarketCoin c : coins) {
                            // Matches by slug or symbol, ignoring case; the first match wins.
                            if (c.slug.equalsIgnoreCase(p.coin) || c.symbol.equalsIgnoreCase(base)) {
                                // prefer the numeric price; fall back to the display string
                                liveMark[0] = c.priceUsd > 0 ? c.priceUsd : parseMoney(c.priceLabel);
                                recomputeUi[0].run();
                                break;
                            }
                        }
                    }
                    @Override public void onError(String m) { /* keep last known price */ }
                });
                // Reposts every 5 s whatever the outcome. The loop ends only when the dismiss
                // listener removes it, or when a tick finds the fragment detached and returns
                // before reposting.
                priceHandler.postDelayed(this, 5000);
            }
        };
        // The first paint uses the position's own mark; the first live price comes 5 s later.
        priceHandler.postDelayed(pricePoll, 5000);
        // Stop the price poll when the sheet closes.
        final DialogInterface.OnDismissListener hidePricePoll =
                dialog -> priceHandler.removeCallbacks(pricePoll);
        sheet.setOnDismissListener(hidePricePoll);

        root.findViewById(R.id.cp_close).setOnClickListener(v -> sheet.dismiss());
        View confirmBtn = root.findViewById(R.id.cp_confirm);
        confirmBtn.setOnClickListener(v -> {
            if (closingInFlight[0]) return;   // second tap during an in-flight close → no-op
            // Checked before entering the busy state, so a blocked close leaves the button usable.
            String blockClose = FuturesRules.closeBlockedMessage(p, lastConfig);
            if (blockClose != null) { toast(blockClose); return; }

            String typeStr = isMarket[0] ? "Market" : "Limit";
            String limitPriceStr = isMarket[0] ? null :
                    etLimitPrice.getText().toString().trim().replace(",", "");
            if (!isMarket[0] && !(parseMoney(limitPriceStr) > 0)) {
                toast(Lang.t("قیمت لیمیت را وارد کنید", "Enter a limit price")); return;
            }
            String pctStr = String.valueOf((int) pct[0]);

            // Lock in a busy state so a double-tap can't re-submit and the user sees feedback.
            closingInFlight[0] = true;
            confirmBtn.setEnabled(false);
            confirmTitle.setText(isMarket[0]
                    ? Lang.t("در حال بستن…", "Closing…")
                    : Lang.t("در حال ثبت سفارش…", "Placing the order…"));
            confirmSub.setText("");

            FuturesApi.closePosition(p.id, pctStr, typeStr, limitPriceStr, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject result) {
                    if (!isAdded()) return;
                    // Dismissing also fires the dismiss listener, which stops the price poll.
                    sheet.dismiss();
                    // A limit close creates a pending order rather than closing immediately,
                    // so the toast reports which one happened.
                    String status = result.optString("orderStatus");
                    String oType = result.optString("orderType");
                    // Either signal counts as pending, so a reply with order type "Limit" is
                    // reported as a placed order even for a limit the preview showed as an
                    // immediate close.
                    boolean isPending = "Pending".equalsIgnoreCase(status) || "Limit".equalsIgnoreCase(oType);
                    toast(isPending
                            ? Lang.t("سفارش بستن لیمیت ثبت شد ✓", "Limit close order placed ✓")
                            : Lang.t("پوزیشن بسته شد ✓", "Position closed ✓"));
                    refreshAfterAction();
                }
                @Override public void onError(String m) {
                    if (!isAdded()) return;
                    // Must run before the recompute below, which skips the confirm labels while
                    // the flag is set.
                    closingInFlight[0] = false;   // re-enable so the user can retry immediately
                    confirmBtn.setEnabled(true);
                    recomputeUi[0].run();         // restore the Confirm card's labels
                    toast(m);
                }
            });
        });
        sheet.show();
    }

}
