package app.prinenix.view.preview;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesFill;
import app.prinenix.model.FuturesLimitOrder;
import app.prinenix.model.FuturesPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONObject;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

public class PositionsPreviewFragment extends Fragment {

    private LinearLayout list;
    private FuturesConfig lastConfig = null;

    private void loadInlineFills(FuturesPosition pos, LinearLayout fillsContainer,
                                  View loadingIndicator, TextView stepsTitle) {
        // The tag marks a load as started or done, so a second expand never starts a duplicate
        // request. It is cleared only in onError, which makes failures retryable while a
        // successful load is never repeated.
        if (fillsContainer == null || Boolean.TRUE.equals(fillsContainer.getTag())) return;
        fillsContainer.setTag(Boolean.TRUE);
        if (loadingIndicator != null) loadingIndicator.setVisibility(View.VISIBLE);

        FuturesApi.getPositionFills(pos.id, new FuturesApi.Callback<FuturesApi.FillsResult>() {
            @Override
            public void onSuccess(FuturesApi.FillsResult res) {
                // The callback can arrive after the fragment is detached, and requireContext() and
                // color() would then throw.
                if (!isAdded()) return;
                if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
                // Clears whatever the container held before the rows for this response are added.
                fillsContainer.removeAllViews();

                LayoutInflater inf = LayoutInflater.from(requireContext());
                // Only actual close steps
                List<FuturesFill> steps = new ArrayList<>();
                for (FuturesFill f : res.fills) {
                    if (f.isClose()) steps.add(f);
                }
                // Lexicographic order matches chronological order only while every date uses the
                // same ISO layout. Null dates count as "" and sort first.
                Collections.sort(steps, new Comparator<FuturesFill>() {
                    @Override public int compare(FuturesFill a, FuturesFill b) {
                        String da = a.date == null ? "" : a.date;
                        String db = b.date == null ? "" : b.date;
                        return da.compareTo(db);
                    }
                });

                if (stepsTitle != null) {
                    if (steps.isEmpty()) {
                        stepsTitle.setVisibility(View.GONE);
                    } else {
                        stepsTitle.setVisibility(View.VISIBLE);
                        stepsTitle.setText(steps.size() > 1
                                ? Lang.t("مراحل بستن پوزیشن (", "Position close steps (") + PersianNum.fa(steps.size())
                                + Lang.t(" مرحله)", " steps)")
                                : Lang.t("نحوه\u0654 بستن پوزیشن", "How the position was closed"));
                    }
                }

                // If the response carries no positive total, the position's own amount is the base
                // for each step's share.
                double totalAmt = res.amountTotal > 0 ? res.amountTotal : pos.amount;
                int idx = 0;
                for (FuturesFill fill : steps) {
                    idx++;
                    View row = inf.inflate(R.layout.item_position_fill, fillsContainer, false);
                    Ltr.mirror(row);

                    // A net PnL of exactly zero is shown as profit, in the up color.
                    boolean isBuy = fill.netPnl >= 0;
                    TextView tvPnl = row.findViewById(R.id.pfi_pnl);
                    tvPnl.setText((isBuy ? "+$" : "-$") + PersianNum.fa(FuturesFormat.usd2(Math.abs(fill.netPnl))) + (isBuy ? Lang.t(" سود", " profit") : Lang.t(" ضرر", " loss")));
                    tvPnl.setTextColor(color(isBuy ? R.color.ds_up : R.color.ds_down));

                    StringBuilder feeLine = new StringBuilder(Lang.t("کارمزد ", "Fee "));
                    feeLine.append(PersianNum.fa(FuturesFormat.usd2(fill.fee))).append("$");
                    if (fill.openFeeShare > 0) {
                        feeLine.append(Lang.t(" + باز ", " + open ")).append(PersianNum.fa(FuturesFormat.usd2(fill.openFeeShare))).append("$");
                    }
                    text(row, R.id.pfi_fee, feeLine.toString());

                    TextView tvFunding = row.findViewById(R.id.pfi_funding);
                    if (tvFunding != null) {
                        if (fill.fundingFee > 0) {
                            tvFunding.setVisibility(View.VISIBLE);
                            tvFunding.setText(Lang.t("فاندینگ ", "Funding ") + PersianNum.fa(FuturesFormat.usd2(fill.fundingFee)) + "$");
                        } else {
                            tvFunding.setVisibility(View.GONE);
                        }
                    }

                    String how = "Liquidation".equalsIgnoreCase(fill.type)
                            ? Lang.t("لیکویید", "Liquidated") : fill.orderTypeFa();
                    String maker = "Maker".equalsIgnoreCase(fill.feeRole) ? " (Maker)"
                            : ("Taker".equalsIgnoreCase(fill.feeRole) ? " (Taker)" : "");
                    text(row, R.id.pfi_type, Lang.t("مرحله ", "Step ") + PersianNum.fa(idx) + " · " + how + maker);

                    StringBuilder det = new StringBuilder(Lang.t("قیمت ", "Price "));
                    det.append(PersianNum.fa(FuturesFormat.price(fill.price)));
                    if (totalAmt > 0) {
                        // The share is capped at 100 so an oversized fill never shows more than
                        // the whole. For example, 0.5 out of 2 gives 25.
                        double pct = Math.min(100.0, (fill.amount / totalAmt) * 100.0);
                        det.append(" · ").append(PersianNum.fa(FuturesFormat.pct2(pct))).append(Lang.t("\u066a حجم", "% of size"));
                    }
                    text(row, R.id.pfi_detail, det.toString());
                    text(row, R.id.pfi_time, formatShamsiShort(fill.date));
                    text(row, R.id.pfi_num, PersianNum.fa(idx));
                    fillsContainer.addView(row);
                }
                // idx counts rendered rows, so this runs only when there were no close fills at
                // all.
                if (idx == 0) {
                    TextView empty = new TextView(requireContext());
                    DsTypeface.regular(empty);
                    empty.setText(Lang.t("جزئیات مرحله\u200cای برای این معامله ثبت نشده", "No step-by-step detail was recorded for this trade"));
                    empty.setTextColor(color(R.color.ds_text_tertiary));
                    empty.setTextSize(11f);
                    empty.setGravity(android.view.Gravity.CENTER);
                    empty.setPadding(0, 12, 0, 8);
                    fillsContainer.addView(empty);
                }
            }
            @Override
            public void onError(String message) {
                if (!isAdded()) return;
                if (loadingIndicator != null) loadingIndicator.setVisibility(View.GONE);
                if (stepsTitle != null) stepsTitle.setVisibility(View.GONE);
                // Allows the next expand to try loading again.
                fillsContainer.setTag(null);
            }
        });
    }

    private String rateLabel(double stored, String side) {
        // A stored rate of zero or less means none was recorded. The label then uses the config's
        // maker or taker percent, or built-in defaults when no config has been seen.
        if (stored <= 0) {
            boolean maker = "Maker".equalsIgnoreCase(side);
            double fallback;
            if (lastConfig != null) {
                double pct = maker ? lastConfig.getMakerFeePercent() : lastConfig.getTakerFeePercent();
                fallback = pct;
            } else {
                fallback = maker ? 0.0002 : 0.0006;
            }
            return PersianNum.fa(FuturesFormat.feePercentLabel(fallback));
        }
        return PersianNum.fa(FuturesFormat.feePercentLabel(stored));
    }

    private String openTypeLabel(FuturesPosition p) {
        // Anything other than "Limit", including null, is labelled Market.
        return p.openOrderType != null && p.openOrderType.equalsIgnoreCase("Limit")
                ? Lang.t("لیمیت", "Limit") : Lang.t("مارکت", "Market");
    }
    private String closeTypeLabel(FuturesPosition p) {
        String c = p.closeType == null ? "" : p.closeType.trim();
        // A Liquidated status wins over any closeType. Unknown or empty types fall through to
        // Market.
        if (c.equalsIgnoreCase("Liquidated") || "Liquidated".equalsIgnoreCase(p.status)) return Lang.t("لیکویید", "Liquidated");
        if (c.equalsIgnoreCase("TP")) return Lang.t("حد سود", "Take profit");
        if (c.equalsIgnoreCase("SL")) return Lang.t("حد ضرر", "Stop loss");
        if (c.equalsIgnoreCase("Limit")) return Lang.t("لیمیت", "Limit");
        return Lang.t("مارکت", "Market");
    }
    private String feeKindLabel(String feeRole) {
        // An em dash is a placeholder and is treated like a missing role. Unrecognized roles pass
        // through unchanged.
        if (feeRole == null || feeRole.isEmpty() || "—".equals(feeRole)) return "";
        if ("Maker".equalsIgnoreCase(feeRole)) return "Maker";
        if ("Taker".equalsIgnoreCase(feeRole)) return "Taker";
        return feeRole;
    }

    // ---- Date formatting helpers (Solar Hijri / Gregorian) ----
    private String formatShamsiDate(String isoDate) {
        if (isoDate == null || isoDate.isEmpty()) return "—";
        boolean isFa = true;
        // If the language lookup fails, the default is the Persian calendar.
        try { isFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang()); } catch (Exception ignored) {}
        try {
            SimpleDateFormat inputFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            inputFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The first 16 characters hold the date, hour and minute, which are read as UTC.
            // Seconds and any offset are dropped.
            Date gregorian = inputFmt.parse(isoDate.length() >= 16 ? isoDate.substring(0, 16) : isoDate);
            if (gregorian == null) throw new Exception("null");
            if (isFa) return new PersianDateFormat("j F Y - H:i").format(new PersianDate(gregorian));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(gregorian);
        } catch (Exception e) {
            try {
                SimpleDateFormat p2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                p2.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The second attempt strips a Z and a trailing fraction of seconds before parsing
                // to the second.
                String clean = isoDate.replace("Z", "").replaceAll("\\.\\d+$", "");
                Date d = p2.parse(clean.length() > 19 ? clean.substring(0, 19) : clean);
                if (d == null) return isoDate.contains("T") ? isoDate.split("T")[0] : isoDate;
                if (isFa) return new PersianDateFormat("j F Y - H:i").format(new PersianDate(d));
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
            } catch (Exception e2) {
                // As a last resort, only the date part before 'T' is returned, or the raw string
                // if there is no 'T'.
                return isoDate.contains("T") ? isoDate.split("T")[0] : isoDate;
            }
        }
    }

    private String formatShamsiShort(String isoDate) {
        if (isoDate == null || isoDate.isEmpty()) return "—";
        Date gregorian = parseIsoDate(isoDate);
        // An unparseable date goes to the full formatter, which ends in its own raw-string
        // fallback.
        if (gregorian == null) return formatShamsiDate(isoDate);
        boolean isFa = true;
        try { isFa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang()); } catch (Exception ignored) {}
        if (isFa) return new PersianDateFormat("j F - H:i").format(new PersianDate(gregorian));
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(gregorian);
    }

    private Date parseIsoDate(String isoDate) {
        // The fraction is stripped only at the end of the string, so Z has to be removed first.
        String clean = isoDate.replace("Z", "").replaceAll("\\.\\d+$", "");
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm"};
        int[] lens = {19, 16};
        for (int i = 0; i < patterns.length; i++) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(patterns[i], Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Truncating to 19 or 16 characters drops any offset suffix, so the time is always
                // read as UTC. The seconds pattern is tried before the minutes pattern.
                String trimmed = clean.length() >= lens[i] ? clean.substring(0, lens[i]) : clean;
                Date d = f.parse(trimmed);
                if (d != null) return d;
            } catch (Exception ignored) {}
        }
        return null;
    }

    // =====================================================================
    // Helpers
    // =====================================================================
    private void setTextIfPresent(View root, int id, String value) {
        TextView tv = root.findViewById(id);
        if (tv != null && value != null) tv.setText(value);
    }

    // ============ Limit Orders card (each order its own box, cancellable) ============
    private void addOrderRow(LayoutInflater inf, LinearLayout list, FuturesLimitOrder order) {
        View row = inf.inflate(R.layout.component_order_row, list, false);
        Ltr.mirror(row);

        // Falls back to the coin name when the symbol is null or empty.
        String pair = (order.symbol != null && !order.symbol.isEmpty()) ? order.symbol : order.coin;
        String sym = pair.toUpperCase();
        text(row, R.id.order_symbol, sym);
        // An empty symbol shows "?" instead of throwing on substring.
        text(row, R.id.order_avatar, sym.isEmpty() ? "?" : sym.substring(0, 1));
        loadCoinLogo(row.findViewById(R.id.order_logo), order.image);

        TextView kind = row.findViewById(R.id.order_kind);
        TextView side = row.findViewById(R.id.order_side_badge);
        if (order.isCloseOrder) {
            kind.setText(Lang.t("بستن لیمیت", "Limit close"));
            side.setText((order.isLong() ? "Long " : "Short ") + order.leverage + "x");
            // Close orders always get the down pill, whatever their side.
            side.setBackgroundResource(R.drawable.ds_bg_pill_down);
            side.setTextColor(color(R.color.ds_down));
        } else {
            kind.setText(order.isLong() ? Lang.t("باز کردن Long", "Open long") : Lang.t("باز کردن Short", "Open short"));
            side.setText((order.isLong() ? "Long " : "Short ") + order.leverage + "x");
            boolean up = order.isLong();
            side.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
            side.setTextColor(color(up ? R.color.ds_up : R.color.ds_down));
        }

        text(row, R.id.order_price, FuturesFormat.price(order.targetPrice));
        // Size is shown in the coin's unit.
        ((TextView) row.findViewById(R.id.order_amount_label)).setText(Lang.t("حجم (", "Size (") + sym + ")");
        text(row, R.id.order_amount, FuturesFormat.amount(order.amount));
        // Without a positive totalUsd, notional is amount × target price. For example, 2 × 150 =
        // 300.
        double orderNotional = order.totalUsd > 0 ? order.totalUsd : (order.amount * order.targetPrice);
        text(row, R.id.order_notional, "$" + formatMoney(orderNotional));

        TextView tpsl = row.findViewById(R.id.order_tpsl);
        // Null and non-positive values both count as unset. A missing side shows as "—".
        boolean hasTp = order.takeProfit != null && order.takeProfit > 0;
        boolean hasSl = order.stopLoss != null && order.stopLoss > 0;
        if (hasTp || hasSl) {
            tpsl.setVisibility(View.VISIBLE);
            tpsl.setText(Lang.t("حد سود: ", "TP: ") + (hasTp ? FuturesFormat.price(order.takeProfit) : "—")
                    + Lang.t("  ·  حد ضرر: ", "  ·  SL: ") + (hasSl ? FuturesFormat.price(order.stopLoss) : "—"));
        } else {
            tpsl.setVisibility(View.GONE);
        }

        row.findViewById(R.id.order_cancel).setOnClickListener(v ->
                FuturesApi.cancelOrder(order.id, new FuturesApi.Callback<JSONObject>() {
                    @Override public void onSuccess(JSONObject result) {
                        toast(Lang.t("سفارش لغو شد ✓", "Order cancelled ✓"));
                        refreshAfterAction();
                    }
                    @Override public void onError(String msg) { toast(msg); }
                }));

        // Inflating with the parent and attachToRoot false gives the row LinearLayout params, so
        // the cast to margin params holds.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        list.addView(row, lp);
    }

    /**
     * Unlike setTextIfPresent, this requires the view to exist and throws when the id is absent
     * from the layout.
     */
    private void text(View root, int id, String value) { ((TextView) root.findViewById(id)).setText(value); }

    private int color(int colorRes) {
        return ContextCompat.getColor(requireContext(), colorRes);
    }

    private void toast(String m) { UiToast.show(getContext(), m); }

    private String trim(double v) {
        return FuturesFormat.price(v);
    }

    private double effectiveRate(double stored, double amount, double price) {
        double notional = amount * price;
        // Returns 0 when either the fee or the notional is non-positive, which also avoids
        // dividing by zero. For example, 0.3 / (0.5 × 1200) = 0.0005.
        if (stored <= 0 || notional <= 0) return 0;
        return stored / notional;
    }
}
