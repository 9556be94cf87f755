package app.prinenix.view.preview;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LeagueRankRules;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.MarketCoin;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Fragment with three tabs: 0 positions, 1 orders, 2 history. It also opens the
 * take-profit/stop-loss and add-margin sheets.
 */
public class PositionsPreviewFragment extends Fragment {
    private LinearLayout list;
    private View root;
    private double availableUsd = 0.0;
    private int activeTab = 0;
    private int positionsCount = 0;
    private int ordersCount = 0;

    // ---------- dialogs ----------

    /** حد سود/ضرر: برآورد زنده و اعتبارسنجی قیمت‌ها، سپس ذخیره. */
    private void showTpSlSheet(FuturesPosition p) {
        BottomSheetDialog sheet = DsBottomSheet.create(requireContext());
        View v = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_tpsl, null);
        Ltr.mirror(v);
        sheet.setContentView(v);

        // The trailing space separates the side from the leverage, as in "Long 10x".
        String side = p.isLong() ? "Long " : "Short ";
        ((TextView) v.findViewById(R.id.ts_position_info)).setText(
                ticker(p) + " · " + side + p.leverage + "x"
                        + Lang.t(" · ورود ", " · entry ") + trim(p.entryPrice));
        ((TextView) v.findViewById(R.id.ts_mark_info)).setText(
                Lang.t("قیمت لحظه‌ای: ", "Live price: ") + trim(p.markPrice)
                        + Lang.t(" · لیکویید: ", " · liq.: ") + trim(p.liquidationPrice));

        EditText tp = v.findViewById(R.id.ts_tp);
        EditText sl = v.findViewById(R.id.ts_sl);
        tp.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        sl.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (p.takeProfit != null) tp.setText(trim(p.takeProfit));
        if (p.stopLoss != null) sl.setText(trim(p.stopLoss));

        TextView tpEst = v.findViewById(R.id.ts_tp_est);
        TextView slEst = v.findViewById(R.id.ts_sl_est);

        // برآورد زنده: سود/زیان تقریبی برای عددی که کاربر وارد کرده + اعتبارسنجی جهت قیمت.
        Runnable refresh = () -> {
            String tv = tp.getText().toString().trim();
            if (tv.isEmpty()) {
                tpEst.setText("");
            } else {
                double tpv = parseMoney(tv);
                // A take profit counts only if it is positive and on the profitable side of the
                // live price: above it for longs, below it for shorts.
                boolean valid = tpv > 0 && (p.isLong() ? tpv > p.markPrice : tpv < p.markPrice);
                if (valid) {
                    double pnl = estimatePnlAt(p, tpv);
                    tpEst.setTextColor(color(pnl >= 0 ? R.color.ds_up : R.color.ds_down));
                    // ROE is profit over margin. For example, 25 on a margin of 100 shows 25%. A
                    // zero margin shows 0% instead of dividing by zero.
                    double roe = p.margin > 0 ? (pnl / p.margin) * 100.0 : 0;
                    tpEst.setText(pnlEstimateLabel(pnl)
                            + " (" + FuturesFormat.percentDisplay(roe) + "%)");
                } else {
                    tpEst.setTextColor(color(R.color.ds_down));
                    tpEst.setText(p.isLong()
                            ? Lang.t("حد سود باید بالاتر از قیمت لحظه‌ای باشد",
                            "Take profit must be above the live price")
                            : Lang.t("حد سود باید پایین‌تر از قیمت لحظه‌ای باشد",
                            "Take profit must be below the live price"));
                }
            }
            String sv = sl.getText().toString().trim();
            if (sv.isEmpty()) {
                slEst.setText("");
            } else {
                double sl2 = parseMoney(sv);
                boolean validSl = sl2 > 0 && (p.isLong() ? sl2 < p.markPrice : sl2 > p.markPrice);
                // A liquidation price of zero or below is treated as unknown, and the check
                // passes. Otherwise a long stop must stay above liquidation and a short stop below
                // it.
                boolean safeVsLiq = p.liquidationPrice <= 0
                        || (p.isLong() ? sl2 > p.liquidationPrice : sl2 < p.liquidationPrice);
                if (!validSl) {
                    slEst.setTextColor(color(R.color.ds_down));
                    slEst.setText(p.isLong()
                            ? Lang.t("حد ضرر باید پایین‌تر از قیمت لحظه‌ای باشد",
                            "Stop loss must be below the live price")
                            : Lang.t("حد ضرر باید بالاتر از قیمت لحظه‌ای باشد",
                            "Stop loss must be above the live price"));
                } else if (!safeVsLiq) {
                    slEst.setTextColor(color(R.color.ds_down));
                    slEst.setText(Lang.t("حد ضرر نباید از قیمت لیکویید (",
                            "Stop loss must not pass the liquidation price (")
                            + trim(p.liquidationPrice) + Lang.t(") عبور کند", ")"));
                } else {
                    double pnl = estimatePnlAt(p, sl2);
                    slEst.setTextColor(color(pnl >= 0 ? R.color.ds_up : R.color.ds_down));
                    double roe = p.margin > 0 ? (pnl / p.margin) * 100.0 : 0;
                    slEst.setText(pnlEstimateLabel(pnl)
                            + " (" + FuturesFormat.percentDisplay(roe) + "%)");
                }
            }
        };
        // One watcher serves both fields, so editing either one recomputes both estimates.
        TextWatcher tw = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) { refresh.run(); }
        };
        tp.addTextChangedListener(tw);
        sl.addTextChangedListener(tw);
        // The first run shows estimates for values prefilled from an existing take profit or stop
        // loss.
        refresh.run();

        v.findViewById(R.id.ts_save).setOnClickListener(x -> {
            // Commas are stripped so grouped input parses and is sent without separators.
            String tpv = tp.getText().toString().trim().replace(",", "");
            String slv = sl.getText().toString().trim().replace(",", "");
            // جهت قیمت‌های واردشده نسبت به قیمت لحظه‌ای پیش از ارسال بررسی می‌شود.
            if (!tpv.isEmpty()) {
                double v2 = parseMoney(tpv);
                boolean ok = p.isLong() ? v2 > p.markPrice : v2 < p.markPrice;
                if (!ok) {
                    toast(Lang.t("قیمت حد سود نامعتبر است", "The take profit price is invalid"));
                    return;
                }
            }
            if (!slv.isEmpty()) {
                double v2 = parseMoney(slv);
                boolean ok = p.isLong() ? v2 < p.markPrice : v2 > p.markPrice;
                if (!ok) {
                    toast(Lang.t("قیمت حد ضرر نامعتبر است", "The stop loss price is invalid"));
                    return;
                }
            }
            FuturesApi.updateTpSl(p.id, tpv, slv, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject d) {
                    // The reply can arrive after the fragment is detached. In that case the sheet
                    // and toast are left alone.
                    if (!isAdded()) return;
                    sheet.dismiss();
                    toast(Lang.t("حد سود/ضرر ذخیره شد ✓", "Take profit and stop loss saved ✓"));
                    refreshAfterAction();
                }
                @Override public void onError(String msg) { if (isAdded()) toast(msg); }
            });
        });
        sheet.show();
    }

    private void showAddMarginSheet(FuturesPosition p) {
        if (p == null) return;
        // The symbol is preferred and the coin is the fallback. With neither, the sheet opens
        // without a rank check.
        String sym = (p.symbol != null && !p.symbol.isEmpty())
                ? p.symbol
                : (p.coin != null ? p.coin : "");
        if (sym.isEmpty()) {
            showAddMarginSheetUnlocked(p);
            return;
        }
        FuturesApi.searchCoins(sym, new FuturesApi.Callback<List<MarketCoin>>() {
            @Override public void onSuccess(List<MarketCoin> coins) {
                if (!isAdded()) return;
                // The search result is matched on the uppercased symbol first, then on the coin.
                // Locale.US keeps case mapping independent of the device language.
                MarketCoin match = findMarketCoin(coins, sym.toUpperCase(Locale.US));
                if (match == null && p.coin != null) {
                    match = findMarketCoin(coins, p.coin.toUpperCase(Locale.US));
                }
                // Adding margin is blocked only when a matching coin is found and its rank is over
                // the limit. No match opens the sheet.
                if (match != null && LeagueRankRules.isOverMaxRank(match.rank)) {
                    toast(LeagueRankRules.increaseBlockedOverRankMessage());
                    return;
                }
                showAddMarginSheetUnlocked(p);
            }
            // A failed search does not block adding margin. The sheet opens anyway.
            @Override public void onError(String err) {
                if (!isAdded()) return;
                showAddMarginSheetUnlocked(p);
            }
        });
    }

    /** افزایش وثیقه: مبلغ به تتر؛ تتر اضافه × اهرم فعلی ÷ قیمت = اندازه اضافه. */
    private void showAddMarginSheetUnlocked(FuturesPosition p) {
        BottomSheetDialog sheet = DsBottomSheet.create(requireContext());
        View v = LayoutInflater.from(sheet.getContext()).inflate(R.layout.sheet_add_margin, null);
        Ltr.mirror(v);
        sheet.setContentView(v);

        String side = p.isLong() ? "Long " : "Short ";
        ((TextView) v.findViewById(R.id.am_position_info)).setText(
                ticker(p) + " · " + side + p.leverage + "x"
                        + Lang.t(" · وثیقه فعلی $", " · current margin $") + FuturesFormat.usd(p.margin));

        // موجودی تتر قابل استفاده.
        TextView avail = v.findViewById(R.id.am_available);
        if (avail != null)
            avail.setText(PersianNum.fa(Lang.t("تتر قابل استفاده: $",
                    "Usable USDT: $") + FuturesFormat.usd(availableUsd)));

        EditText amt = v.findViewById(R.id.am_amount);
        amt.setInputType(android.text.InputType.TYPE_CLASS_NUMBER
                | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        TextView preview = v.findViewById(R.id.am_preview);

        amt.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void onTextChanged(CharSequence s, int a, int b, int c) {}
            @Override public void afterTextChanged(Editable s) {
                double usd = parseMoney(s.toString());
                // Written as !(usd > 0) so NaN, zero and negatives all clear the preview. A zero
                // live price would make the size division meaningless.
                if (!(usd > 0) || p.markPrice <= 0) { preview.setText(""); return; }
                // Extra size in coin is margin times leverage over the live price. Example: 100
                // USDT at 10x and 50,000 gives 0.02. The new entry is the size-weighted average:
                // 0.1 at 40,000 plus 0.02 at 50,000 gives 41,666.67. The liquidation estimate is
                // entry × (1 − 1/leverage) for longs, about 37,500 here, with no
                // maintenance-margin term.
                double addSize = usd * p.leverage / p.markPrice;            // تتر × اهرم ÷ قیمت = coin
                double newSize = p.amount + addSize;
                double newEntry = (p.amount * p.entryPrice + addSize * p.markPrice) / newSize;
                double newLiq = p.isLong()
                        ? newEntry * (1 - 1.0 / p.leverage)
                        : newEntry * (1 + 1.0 / p.leverage);
                preview.setText(Lang.t("ورود جدید ≈ ", "New entry ≈ ") + FuturesFormat.price(newEntry)
                        + Lang.t(" · لیکویید جدید ≈ ", " · new liq. ≈ ") + FuturesFormat.price(newLiq));
            }
        });

        v.findViewById(R.id.am_submit).setOnClickListener(x -> {
            String amountStr = amt.getText().toString().trim().replace(",", "");
            double usd = parseMoney(amountStr);
            if (!(usd > 0)) {
                toast(Lang.t("مبلغ وثیقه را وارد کنید", "Enter the margin amount"));
                return;
            }
            // The limit is skipped when the known balance is zero or unset. The 0.01 slack covers
            // the rounding of the displayed balance.
            if (availableUsd > 0 && usd > availableUsd + 0.01) {
                toast(Lang.t("حداکثر $", "At most $") + FuturesFormat.usd(availableUsd)
                        + Lang.t(" قابل استفاده است", " is available"));
                return;
            }
            // The cleaned string is sent, not the parsed double, so the server receives the text
            // as typed minus commas.
            FuturesApi.increasePosition(p.id, amountStr, new FuturesApi.Callback<JSONObject>() {
                @Override public void onSuccess(JSONObject d) {
                    if (!isAdded()) return;
                    sheet.dismiss();
                    toast(Lang.t("وثیقه اضافه شد ✓", "Margin added ✓"));
                    refreshAfterAction();
                }
                @Override public void onError(String msg) { if (isAdded()) toast(msg); }
            });
        });
        sheet.show();
    }

    private static String pnlEstimateLabel(double pnl) {
        return Lang.t(pnl >= 0 ? "سود تقریبی در این قیمت: " : "زیان تقریبی در این قیمت: ",
                pnl >= 0 ? "Approx. profit at this price: " : "Approx. loss at this price: ")
                + FuturesFormat.signedUsd(pnl);
    }

    private void selectTab(int tab) {
        // The tab is stored before the view check, so a selection made before the view exists is
        // kept.
        activeTab = tab;
        if (root == null || getContext() == null) return;
        View pos = root.findViewById(R.id.positions_panel);
        View ord = root.findViewById(R.id.orders_panel);
        View hist = root.findViewById(R.id.history_panel);
        if (pos != null) pos.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        if (ord != null) ord.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
        if (hist != null) hist.setVisibility(tab == 2 ? View.VISIBLE : View.GONE);

        setTabActive(R.id.tab_positions, R.id.tab_positions_label, tab == 0);
        setTabActive(R.id.tab_orders, R.id.tab_orders_label, tab == 1);
        // The history tab uses the section_action views as its pill and label.
        setTabActive(R.id.section_action_group, R.id.section_action, tab == 2);
        updateTabLabels();

        // History is loaded each time its tab is selected.
        if (tab == 2) loadHistory(false);
    }

    private void setTabActive(int tabId, int labelId, boolean active) {
        View tab = root.findViewById(tabId);
        TextView label = root.findViewById(labelId);
        if (tab != null) {
            // A resource id of 0 removes the pill background from inactive tabs.
            tab.setBackgroundResource(active ? R.drawable.ds_bg_tab_pill_on : 0);
        }
        if (label != null) {
            // Every label gets the bold font. Only the colour marks the active tab.
            label.setTypeface(ResourcesCompat.getFont(requireContext(), R.font.isans_bold));
            label.setTextColor(color(active ? R.color.ds_text_primary : R.color.ds_text_secondary));
        }
    }

    private void updateTabLabels() {
        if (root == null) return;
        setCountBubble(R.id.tab_positions_count, positionsCount);
        setCountBubble(R.id.tab_orders_count, ordersCount);
    }

    /** حباب شمارنده فقط وقتی عدد مثبت است دیده می‌شود. */
    private void setCountBubble(int id, int count) {
        TextView b = root.findViewById(id);
        if (b == null) return;
        // Zero or negative counts hide the bubble instead of showing 0.
        if (count > 0) {
            b.setText(PersianNum.fa(count));
            b.setVisibility(View.VISIBLE);
        } else {
            b.setVisibility(View.GONE);
        }
    }

    /** رنگ سود/زیان باز (سبز/قرمز). */
    private void tintUnrealized(double pnl) {
        if (root == null) return;
        TextView tv = root.findViewById(R.id.ph_unrealized);
        if (tv == null) return;
        tv.setTextColor(color(pnl >= 0 ? R.color.ds_up : R.color.ds_down));
    }

    /** رنگ pill سود/ضرر بر اساس PnL. */
    private void tintPnlPill(String nanoPnl) {
        if (root == null) return;
        TextView pill = root.findViewById(R.id.ph_pnl_pill);
        if (pill == null) return;
        // The PnL arrives as text. Zero counts as up.
        boolean up = parseMoney(nanoPnl) >= 0;
        int c = color(up ? R.color.ds_up : R.color.ds_down);
        pill.setTextColor(c);
        pill.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
    }

}
