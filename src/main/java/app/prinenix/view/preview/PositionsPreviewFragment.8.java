package app.prinenix.view.preview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import app.prinenix.R;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.model.FuturesLimitOrder;
import app.prinenix.model.FuturesPosition;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows a game's pending limit orders and closed-position history. Both callbacks check isAdded()
 * and root first, because a response can arrive after the fragment or its view is gone.
 */
public class PositionsPreviewFragment extends Fragment {

    private View root;

    private LinearLayout list;

    private String gameId = null;

    private int ordersCount = 0;

    /**
     * Set only after a successful history load, so a failed request lets the next non-forced call
     * try again.
     */
    private boolean historyLoadedOnce = false;
    // Ids of history rows the user has expanded, kept across reloads
    private final Set<Integer> expandedHistoryIds = new HashSet<>();

    /**
     * Captured before the request because removeAllViews() during a reload shortens the content
     * and resets the scroll.
     */
    private int historyScrollY = 0;

    private void loadOrders() {
        if (gameId == null) return;
        FuturesApi.getPendingOrders(gameId, new FuturesApi.Callback<List<FuturesLimitOrder>>() {
            @Override public void onSuccess(List<FuturesLimitOrder> orders) {
                if (!isAdded() || root == null) return;
                LinearLayout ol = root.findViewById(R.id.orders_list);
                View empty = root.findViewById(R.id.orders_empty);
                ol.removeAllViews();
                // Counted before the empty check so the tab label also updates when there are zero
                // orders.
                ordersCount = orders.size();
                updateTabLabels();
                if (orders.isEmpty()) {
                    if (empty != null) empty.setVisibility(View.VISIBLE);
                    return;
                }
                if (empty != null) empty.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(getContext());

                for (FuturesLimitOrder o : orders) addOrderRow(inflater, ol, o);

            }
            // On failure the previous rows and count stay on screen.
            @Override public void onError(String message) { }
        });
    }

    private void loadHistory(boolean force) {
        if (gameId == null || root == null) return;
        // Without force, a second call is a no-op once history has loaded; a refresh must pass
        // true.
        if (historyLoadedOnce && !force) return;
        NestedScrollView scroll = root.findViewById(R.id.positions_scroll);
        if (scroll != null) historyScrollY = scroll.getScrollY();
        FuturesApi.getPositions(gameId, true, new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override public void onSuccess(List<FuturesPosition> positions) {
                if (!isAdded() || root == null) return;
                historyLoadedOnce = true;
                LinearLayout hl = root.findViewById(R.id.history_list);
                View empty = root.findViewById(R.id.history_empty);
                if (hl == null) return;
                hl.removeAllViews();
                if (positions.isEmpty()) {
                    if (empty != null) empty.setVisibility(View.VISIBLE);
                    return;
                }
                if (empty != null) empty.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (FuturesPosition p : positions) addHistoryRow(inflater, hl, p);
                // Restore the scroll position the list had before reloading
                if (scroll != null && historyScrollY > 0) {
                    // Posted so the scroll runs after the new rows are laid out. Scrolling
                    // immediately could clamp to the shorter, not yet measured content.
                    scroll.post(() -> scroll.scrollTo(0, historyScrollY));
                }
            }
            // On failure the previous history rows stay on screen, and historyLoadedOnce keeps its
            // old value.
            @Override public void onError(String message) { }
        });
    }

    private void addHistoryRow(LayoutInflater inflater, LinearLayout hl, FuturesPosition p) {
        // Zero counts as profit and shows as "+$". The sign for both the amount and the percent
        // comes from realizedPnl. For example, realizedPnl -12.5 shows "-$" plus usd2(12.5). The
        // percent then also gets "-", even if pnlPercent is positive.
        boolean profit = p.realizedPnl >= 0;
        View row = inflater.inflate(R.layout.component_trade_row, hl, false);
        Ltr.mirror(row);
        String ticker = ticker(p);
        text(row, R.id.trade_symbol, ticker);
        // An empty ticker would make substring(0, 1) throw, so "?" is shown instead.
        text(row, R.id.trade_avatar, ticker.isEmpty() ? "?" : ticker.substring(0, 1));
        loadCoinLogo((ImageView) row.findViewById(R.id.trade_logo), p.image);

        TextView badge = row.findViewById(R.id.trade_side_badge);
        badge.setText((p.isLong() ? "Long " : "Short ") + p.leverage + "x");
        badge.setBackgroundResource(p.isLong() ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        badge.setTextColor(color(p.isLong() ? R.color.ds_up : R.color.ds_down));

        int pnlColor = color(profit ? R.color.ds_up : R.color.ds_down);
        TextView pnl = row.findViewById(R.id.trade_pnl);
        TextView pct = row.findViewById(R.id.trade_pnl_pct);
        pnl.setText((profit ? "+$" : "-$") + FuturesFormat.usd2(Math.abs(p.realizedPnl)));
        pnl.setTextColor(pnlColor);
        pct.setText((profit ? "+" : "-") + FuturesFormat.pct2(Math.abs(p.pnlPercent)) + "%");
        pct.setTextColor(pnlColor);
        View accent = row.findViewById(R.id.trade_accent);
        if (accent != null) accent.setBackgroundColor(pnlColor);

        text(row, R.id.trade_entry, FuturesFormat.price(p.entryPrice));
        TextView exitView = row.findViewById(R.id.trade_exit);
        // The exit price is shown only when closePrice is positive; zero or negative hides the
        // field.
        if (p.closePrice > 0) { exitView.setVisibility(View.VISIBLE); exitView.setText(FuturesFormat.price(p.closePrice)); }
        else exitView.setVisibility(View.GONE);
        TextView feeViewSummary = row.findViewById(R.id.trade_fee);
        if (feeViewSummary != null) feeViewSummary.setText(Lang.t("کارمزد $", "Fee $") + FuturesFormat.usd2(p.fee));

        View liquidatedTag = row.findViewById(R.id.trade_liquidated_tag);
        // Matched case-insensitively, so any casing of "Liquidated" shows the tag.
        if (liquidatedTag != null) liquidatedTag.setVisibility("Liquidated".equalsIgnoreCase(p.status) ? View.VISIBLE : View.GONE);
        TextView td = row.findViewById(R.id.trade_date);
        if (td != null) td.setText(formatShamsiDate(p.closeDate));
        TextView amtLabel = row.findViewById(R.id.trade_amount_label);
        if (amtLabel != null) amtLabel.setText(Lang.t("حجم (", "Size (") + ticker + ")");
        TextView amtView = row.findViewById(R.id.trade_amount);
        if (amtView != null) amtView.setText(FuturesFormat.amount(p.amount));
        TextView marginView = row.findViewById(R.id.trade_margin);
        if (marginView != null) marginView.setText("$" + FuturesFormat.usd2(p.margin));

        setTextIfPresent(row, R.id.trade_open_date, formatShamsiDate(p.openDate));
        setTextIfPresent(row, R.id.trade_close_date, formatShamsiDate(p.closeDate));
        String openKind = feeKindLabel(p.openFeeLabel);
        String closeKind = feeKindLabel(p.closeFeeLabel);
        setTextIfPresent(row, R.id.trade_open_type, Lang.t("باز: ", "Open: ") + openTypeLabel(p)
                + (openKind.isEmpty() ? "" : " (" + openKind + ")"));
        setTextIfPresent(row, R.id.trade_close_type, Lang.t("بستن: ", "Close: ") + closeTypeLabel(p)
                + (closeKind.isEmpty() ? "" : " (" + closeKind + ")"));
        setTextIfPresent(row, R.id.trade_fee_open_label, Lang.t("باز", "Open") + (openKind.isEmpty() ? "" : " (" + openKind + ")"));
        setTextIfPresent(row, R.id.trade_fee_close_label, Lang.t("بستن", "Close") + (closeKind.isEmpty() ? "" : " (" + closeKind + ")"));
        setTextIfPresent(row, R.id.trade_fee_open, "$" + FuturesFormat.usd2(p.openFee));
        setTextIfPresent(row, R.id.trade_fee_close, "$" + FuturesFormat.usd2(p.closeFee));
        setTextIfPresent(row, R.id.trade_fee_funding, "$" + FuturesFormat.usd2(p.fundingFee));
        setTextIfPresent(row, R.id.trade_fee_total, Lang.t("جمع کارمزد: $", "Total fees: $") + FuturesFormat.usd2(p.fee));
        TextView feeHint = row.findViewById(R.id.trade_fee_hint);
        if (feeHint != null) {
            double openRate = effectiveRate(p.openFee, p.amount, p.entryPrice);
            double closeRate = effectiveRate(p.closeFee, p.amount, p.closePrice);
            String hint = Lang.t("نرخ این معامله · باز", "Rate for this trade · open")
                    + (openKind.isEmpty() ? "" : " (" + openKind + ")") + " " + rateLabel(openRate, openKind)
                    + Lang.t(" · بستن", " · close")
                    + (closeKind.isEmpty() ? "" : " (" + closeKind + ")") + " "
                    + rateLabel(closeRate, closeKind);
            feeHint.setText(hint);
        }
        View fundingInfo = row.findViewById(R.id.trade_fee_funding_info);
        if (fundingInfo != null) {
            fundingInfo.setOnClickListener(vFI -> {
                if (getContext() == null) return;
                new AlertDialog.Builder(requireContext())
                        .setTitle(Lang.t("فاندینگ فی", "Funding fee"))
                        .setMessage(Lang.t(
                                "هزینهٔ نگهداری پوزیشن باز است و به‌صورت دوره‌ای (معمولاً ساعتی) روی ارزش پوزیشن (حجم×قیمت) محاسبه و از سود نهایی کم می‌شود. اگر پوزیشن را سریع ببندید معمولاً نزدیک صفر است.",
                                "This is the cost of holding an open position. It is charged periodically, usually hourly, on the position value (size × price) and deducted from the final profit. Close the position quickly and it is usually close to zero."))
                        .setPositiveButton(Lang.t("متوجه شدم", "Got it"), null)
                        .show();
            });
        }

        View expand = row.findViewById(R.id.trade_expand);
        ImageView arrow = row.findViewById(R.id.trade_expand_icon);
        LinearLayout fillsList = row.findViewById(R.id.trade_fills_list);
        View fillsLoading = row.findViewById(R.id.trade_fills_loading);
        TextView fillsTitle = row.findViewById(R.id.trade_fills_title);
        if (fillsTitle != null) fillsTitle.setVisibility(View.GONE);
        int posId = p.id;
        if (expand != null) {
            // Re-applies the expanded state after a reload and refetches fills for rows that were
            // open.
            boolean open = expandedHistoryIds.contains(posId);
            expand.setVisibility(open ? View.VISIBLE : View.GONE);
            if (arrow != null) arrow.setRotation(open ? 180f : 0f);
            if (open) loadInlineFills(p, fillsList, fillsLoading, fillsTitle);
            row.setOnClickListener(v -> {
                // The toggle reads the current visibility, not the set, so the view and the set
                // stay in step after each click.
                boolean nowOpen = expand.getVisibility() != View.VISIBLE;
                expand.setVisibility(nowOpen ? View.VISIBLE : View.GONE);
                if (nowOpen) expandedHistoryIds.add(posId); else expandedHistoryIds.remove(posId);
                if (arrow != null) arrow.animate().rotation(nowOpen ? 180f : 0f).setDuration(180).start();
                if (nowOpen) loadInlineFills(p, fillsList, fillsLoading, fillsTitle);
            });
        }

        // The cast holds because inflating with hl as parent gives LinearLayout params, which
        // extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        rp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        hl.addView(row, rp);
    }

}
