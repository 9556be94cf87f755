/*
 * Shows the futures trade history of the current game as a summary card followed by one row per
 * position. The flow is two chained requests: reload fetches the futures config to learn the game
 * id, and loadHistory then fetches that game's positions with the flag set to true. Its success
 * path fills the summary and the rows. A skeleton covers the scroll view until the first request
 * finishes, whether it succeeds or fails. Pull-to-refresh repeats the same chain and rebuilds the
 * list from scratch. Every callback returns early once the fragment is no longer added, because
 * color() needs an attached context.
 */
package app.prinenix.view.preview;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.Lang;
import app.prinenix.helper.Ltr;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import saman.zamani.persiandate.PersianDate;
import saman.zamani.persiandate.PersianDateFormat;

/**
 * Closed futures positions of the current game: a summary card (win rate, count, total PnL)
 * followed by one expandable row per trade.
 */
public class HistoryPreviewFragment extends Fragment {

    /**
     * Kept so later callbacks can look up views; it is null until onCreateView runs.
     */
    private View root;
    private LinearLayout list;
    private SwipeRefreshLayout swipe;
    /**
     * Becomes false after the first successful load into the current view; from then on the
     * skeleton stays hidden and refreshes show only the swipe spinner.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.preview_tab_history, container, false);
        Ltr.mirror(root);

        ((TextView) root.findViewById(R.id.section_title))
                .setText(Lang.t("تاریخچه\u200cی معاملات", "Trade history"));
        // This screen has no section actions, so the action group is removed from layout.
        root.findViewById(R.id.section_action_group).setVisibility(View.GONE);

        list = root.findViewById(R.id.history_list);
        swipe = root.findViewById(R.id.history_swipe);
        if (swipe != null) {
            swipe.setColorSchemeResources(R.color.ds_brand);
            swipe.setOnRefreshListener(this::reload);
            // Pull-to-refresh may start only when the inner scroll view is already at its top;
            // otherwise an upward scroll of the list would be taken as a refresh gesture.
            swipe.setOnChildScrollUpCallback((p, c) -> {
                View sv = root.findViewById(R.id.history_scroll);
                return sv != null && sv.canScrollVertically(-1);
            });
        }

        // Reset on every new view because fragment fields outlive a destroyed view, and a
        // recreated view starts with its skeleton showing again.
        firstLoad = true;
        SkeletonUtil.show(root.findViewById(R.id.history_skeleton));
        View sv0 = root.findViewById(R.id.history_scroll);
        // INVISIBLE rather than GONE keeps the content's layout space while the skeleton is shown;
        // hideSkeleton makes it visible again.
        if (sv0 != null) sv0.setVisibility(View.INVISIBLE);

        reload();
        return root;
    }

    /**
     * Safe to call more than once; it only hides the skeleton and reveals the scroll view.
     */
    private void hideSkeleton() {
        if (root == null) return;
        SkeletonUtil.hide(root.findViewById(R.id.history_skeleton));
        View sv = root.findViewById(R.id.history_scroll);
        if (sv != null) sv.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the spinner on here; only loadHistory's callbacks or this config error turn it off, so
     * a config success leaves it spinning until the positions arrive.
     */
    private void reload() {
        if (swipe != null) swipe.setRefreshing(true);
        FuturesApi.getConfig(new FuturesApi.Callback<FuturesConfig>() {
            @Override public void onSuccess(FuturesConfig data) {
                if (!isAdded()) return;
                loadHistory(data.gameId);
            }
            @Override public void onError(String message) {
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                // On a failed first load the skeleton is still removed, so the screen never stays
                // stuck on placeholders; firstLoad stays true until a success.
                if (firstLoad) hideSkeleton();
                toast(message);
            }
        });
    }

    private void loadHistory(String gameId) {
        FuturesApi.getPositions(gameId, true, new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override public void onSuccess(List<FuturesPosition> positions) {
                // Besides the attach check, this also requires the views from onCreateView, since
                // the whole UI is rebuilt below.
                if (!isAdded() || root == null || list == null) return;
                if (swipe != null) swipe.setRefreshing(false);
                if (firstLoad) hideSkeleton();
                firstLoad = false;
                // Cleared before filling so a refresh replaces rows instead of appending
                // duplicates.
                list.removeAllViews();
                if (positions.isEmpty()) {
                    root.findViewById(R.id.hist_summary_card).setVisibility(View.GONE);
                    showEmpty();
                    return;
                }
                // A position with exactly zero realized PnL counts as a win here and is shown with
                // "+$".
                int wins = 0; double total = 0;
                for (FuturesPosition p : positions) {
                    total += p.realizedPnl;
                    if (p.realizedPnl >= 0) wins++;
                }
                // The list is non-empty at this point, so there is no division by zero; e.g. 3
                // wins out of 7 gives 300/7 = 42.86, shown as "43%".
                int winRate = (int) Math.round(wins * 100.0 / positions.size());
                root.findViewById(R.id.hist_summary_card).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.hist_winrate)).setText(winRate + "%");
                ((TextView) root.findViewById(R.id.hist_count)).setText(String.valueOf(positions.size()));
                TextView totalView = root.findViewById(R.id.hist_total_pnl);
                // The sign is chosen separately and the amount is formatted as an absolute value,
                // e.g. a total of -12.5 becomes "-$" followed by the formatted 12.5.
                totalView.setText((total >= 0 ? "+$" : "-$") + FuturesFormat.usd(Math.abs(total)));
                totalView.setTextColor(color(total >= 0 ? R.color.ds_up : R.color.ds_down));

                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (FuturesPosition p : positions) addRow(inflater, p);
            }
            @Override public void onError(String message) {
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                if (firstLoad) hideSkeleton();
                toast(message);
            }
        });
    }

    /** Inflates one trade row; tapping it toggles the details section. */
    private void addRow(LayoutInflater inflater, FuturesPosition p) {
        // Shares the zero-counts-as-profit rule with the summary, so row colours agree with the
        // win count.
        boolean isProfit = p.realizedPnl >= 0;
        // Inflating against list (without attaching) gives the row LinearLayout params, which is
        // what makes the MarginLayoutParams cast further down valid.
        View row = inflater.inflate(R.layout.component_trade_row, list, false);
        Ltr.mirror(row);
        // Uses symbol when it is non-empty and falls back to coin otherwise; the avatar then shows
        // its first letter, or "?" if the result is empty.
        String symbol = (p.symbol != null && !p.symbol.isEmpty() ? p.symbol : p.coin).toUpperCase();
        ((TextView) row.findViewById(R.id.trade_symbol)).setText(symbol);
        ((TextView) row.findViewById(R.id.trade_avatar)).setText(symbol.isEmpty() ? "?" : symbol.substring(0, 1));
        ImageView logo = row.findViewById(R.id.trade_logo);
        String img = resolveCoinImageUrl(p.image);
        // The logo is shown only for a resolvable URL; otherwise it is hidden and its drawable is
        // cleared so no stale image remains.
        if (!img.isEmpty()) {
            logo.setVisibility(View.VISIBLE);
            Glide.with(this).load(img).apply(RequestOptions.circleCropTransform()).into(logo);
        } else {
            logo.setVisibility(View.GONE);
            logo.setImageDrawable(null);
        }
        ((TextView) row.findViewById(R.id.trade_date)).setText(formatDate(p.closeDate));
        ((TextView) row.findViewById(R.id.trade_entry)).setText(FuturesFormat.price(p.entryPrice));
        TextView exit = row.findViewById(R.id.trade_exit);
        // A close price of zero or less hides the exit price instead of showing 0.
        if (p.closePrice > 0) { exit.setVisibility(View.VISIBLE); exit.setText(FuturesFormat.price(p.closePrice)); }
        else exit.setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.trade_fee)).setText(Lang.t("کارمزد $", "Fee $") + FuturesFormat.usd(p.fee));
        row.findViewById(R.id.trade_liquidated_tag).setVisibility(
                "Liquidated".equalsIgnoreCase(p.status) ? View.VISIBLE : View.GONE);

        TextView side = row.findViewById(R.id.trade_side_badge);
        // Produces labels such as "Long 10x" or "Short 5x", with pill and colour following the
        // same side.
        side.setText((p.isLong() ? "Long " : "Short ") + p.leverage + "x");
        side.setBackgroundResource(p.isLong() ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        side.setTextColor(color(p.isLong() ? R.color.ds_up : R.color.ds_down));

        int pnlColor = color(isProfit ? R.color.ds_up : R.color.ds_down);
        TextView pnl = row.findViewById(R.id.trade_pnl);
        TextView pnlPct = row.findViewById(R.id.trade_pnl_pct);
        pnl.setText((isProfit ? "+$" : "-$") + FuturesFormat.usd(Math.abs(p.realizedPnl)));
        pnl.setTextColor(pnlColor);
        // A "+" is prepended only on profit; for a loss the formatted value is shown without an
        // added sign.
        pnlPct.setText((isProfit ? "+" : "") + FuturesFormat.usd(p.pnlPercent) + "%");
        pnlPct.setTextColor(pnlColor);
        row.findViewById(R.id.trade_accent).setBackgroundColor(pnlColor);

        ((TextView) row.findViewById(R.id.trade_open_date)).setText(formatDate(p.openDate));
        ((TextView) row.findViewById(R.id.trade_close_date)).setText(formatDate(p.closeDate));
        ((TextView) row.findViewById(R.id.trade_margin)).setText("$" + FuturesFormat.usd(p.margin));
        ((TextView) row.findViewById(R.id.trade_amount_label)).setText(
                Lang.t("حجم (", "Size (") + symbol + ")");
        ((TextView) row.findViewById(R.id.trade_amount)).setText(FuturesFormat.amount(p.amount));

        // Maker/Taker labels are appended to the order types and fee captions
        String openFeeFa = feeKindFa(p.openFeeLabel);
        // A dash label is dropped from the close captions but not from the open ones, whose only
        // check is for an empty label.
        String closeFeeFa = feeKindFa(p.closeFeeLabel);
        ((TextView) row.findViewById(R.id.trade_open_type)).setText(
                Lang.t("باز: ", "Open: ") + openTypeLabel(p)
                        + (openFeeFa.isEmpty() ? "" : " (" + openFeeFa + ")"));
        ((TextView) row.findViewById(R.id.trade_close_type)).setText(
                Lang.t("بستن: ", "Close: ") + closeTypeLabel(p)
                        + (closeFeeFa.isEmpty() || "—".equals(closeFeeFa) ? "" : " (" + closeFeeFa + ")"));

        ((TextView) row.findViewById(R.id.trade_fee_open_label))
                .setText(Lang.t("باز", "Open") + (openFeeFa.isEmpty() ? "" : " (" + openFeeFa + ")"));
        ((TextView) row.findViewById(R.id.trade_fee_open)).setText("$" + FuturesFormat.usd(p.openFee));
        ((TextView) row.findViewById(R.id.trade_fee_close_label))
                .setText(Lang.t("بستن", "Close")
                        + (closeFeeFa.isEmpty() || "—".equals(closeFeeFa) ? "" : " (" + closeFeeFa + ")"));
        ((TextView) row.findViewById(R.id.trade_fee_close)).setText("$" + FuturesFormat.usd(p.closeFee));
        ((TextView) row.findViewById(R.id.trade_fee_funding_label))
                .setText(Lang.t("فاندینگ", "Funding"));
        ((TextView) row.findViewById(R.id.trade_fee_funding)).setText("$" + FuturesFormat.usd(p.fundingFee));
        ((TextView) row.findViewById(R.id.trade_fee_total))
                .setText(Lang.t("جمع کارمزد: $", "Total fees: $") + FuturesFormat.usd(p.fee));
        View feeHint = row.findViewById(R.id.trade_fee_hint);
        // These optional views are hidden when the layout has them; a null check covers layouts
        // without them.
        if (feeHint != null) feeHint.setVisibility(View.GONE);

        View expand = row.findViewById(R.id.trade_expand);
        ImageView expandIcon = row.findViewById(R.id.trade_expand_icon);
        View fillsTitle = row.findViewById(R.id.trade_fills_title);
        if (fillsTitle != null) fillsTitle.setVisibility(View.GONE);
        row.setOnClickListener(v -> {
            // Whether the row opens is decided from the details section's current visibility, so
            // each tap flips it; the arrow turns 180 degrees while open and back to 0 when closed.
            boolean opening = expand.getVisibility() != View.VISIBLE;
            expand.setVisibility(opening ? View.VISIBLE : View.GONE);
            if (expandIcon != null) {
                expandIcon.animate().rotation(opening ? 180f : 0f).setDuration(180).start();
            }
        });

        ViewGroup.MarginLayoutParams lp =
                (ViewGroup.MarginLayoutParams) row.getLayoutParams();
        // Each row gets a bottom gap from a dimension resource, so spacing follows the design
        // scale instead of a fixed pixel count.
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ds_space_md);
        list.addView(row, lp);
    }

    /**
     * Only an order type of "Limit" (any case) is shown as Limit; null or any other value is shown
     * as Market.
     */
    private String openTypeLabel(FuturesPosition p) {
        if (p.openOrderType != null && p.openOrderType.equalsIgnoreCase("Limit")) {
            return Lang.t("لیمیت", "Limit");
        }
        return Lang.t("مارکت", "Market");
    }

    /**
     * Checks run in order: liquidation wins over any close type and is detected from either field.
     * Then TP, SL and Limit are matched case-insensitively, and everything else, including null,
     * falls back to Market.
     */
    private String closeTypeLabel(FuturesPosition p) {
        String ct = p.closeType == null ? "" : p.closeType.trim();
        if (ct.equalsIgnoreCase("Liquidated") || "Liquidated".equalsIgnoreCase(p.status)) {
            return Lang.t("لیکویید", "Liquidated");
        }
        if (ct.equalsIgnoreCase("TP")) return Lang.t("حد سود (TP)", "Take profit (TP)");
        if (ct.equalsIgnoreCase("SL")) return Lang.t("حد ضرر (SL)", "Stop loss (SL)");
        if (ct.equalsIgnoreCase("Limit")) return Lang.t("لیمیت", "Limit");
        return Lang.t("مارکت", "Market");
    }

    /**
     * Null becomes "", an empty string or a dash passes through unchanged, and Maker or Taker in
     * any case is normalised, e.g. "maker" becomes "Maker". Any other value is returned as given.
     */
    private String feeKindFa(String label) {
        if (label == null || label.isEmpty() || "—".equals(label)) {
            return label == null ? "" : label;
        }
        if ("Maker".equalsIgnoreCase(label)) return "Maker";
        if ("Taker".equalsIgnoreCase(label)) return "Taker";
        return label;
    }

    private void showEmpty() {
        TextView tv = new TextView(getContext());
        DsTypeface.regular(tv);
        tv.setText(Lang.t("هنوز معامله\u200cای نبستی", "You haven't closed a trade yet"));
        // The padding is given in raw pixels, not density-scaled units.
        tv.setPadding(0, 48, 0, 48);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(color(R.color.ds_text_secondary));
        list.addView(tv);
    }

    /** Formats an ISO UTC timestamp as a Jalali (fa) or Gregorian date. */
    private String formatDate(String closedAt) {
        // A missing timestamp is shown as a dash.
        if (closedAt == null || closedAt.isEmpty()) return "—";
        // A Jalali date is used only when the stored app language is exactly "fa"; every other
        // language gets a Gregorian date.
        boolean fa = "fa".equals(AppController.getInstance().getPrefManger().getAppLang());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The first attempt keeps only the yyyy-MM-ddTHH:mm prefix, dropping seconds,
            // fractions and zone suffix, and parses it as UTC.
            String cleaned = closedAt.length() >= 16 ? closedAt.substring(0, 16) : closedAt;
            Date d = sdf.parse(cleaned);
            if (d == null) throw new Exception("null date");
            if (fa) return new PersianDateFormat("j F Y - H:i").format(new PersianDate(d));
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
        } catch (Exception e) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The second attempt strips "Z" and trailing fractional seconds, cuts the text to
                // 19 characters and parses it with seconds.
                String cleaned = closedAt.replace("Z", "").replaceAll("\\.\\d+$", "");
                if (cleaned.length() > 19) cleaned = cleaned.substring(0, 19);
                Date d = sdf.parse(cleaned);
                if (d == null) return closedAt.contains("T") ? closedAt.split("T")[0] : closedAt;
                if (fa) return new PersianDateFormat("j F Y - H:i").format(new PersianDate(d));
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
            } catch (Exception ignored) {
                // If both parses fail, the part before "T" is shown, or the raw text when it has
                // no "T".
                return closedAt.contains("T") ? closedAt.split("T")[0] : closedAt;
            }
        }
    }

    /**
     * requireContext throws when the fragment is detached, which is why each callback checks
     * isAdded before any UI work.
     */
    private int color(int res) { return ContextCompat.getColor(requireContext(), res); }

    private void toast(String m) { UiToast.show(getContext(), m); }

    /**
     * Null, blank or the text "null" gives "", which hides the logo. Absolute http or https URLs
     * are kept, protocol-relative ones get an "https:" prefix, and anything else loses one leading
     * slash and is appended to a fixed image base, e.g. "btc.png" becomes that base followed by
     * "btc.png".
     */
    private static String resolveCoinImageUrl(String value) {
        if (value == null) return "";
        String v = value.trim();
        if (v.isEmpty() || "null".equalsIgnoreCase(v)) return "";
        if (v.startsWith("http://") || v.startsWith("https://")) return v;
        if (v.startsWith("//")) return "https:" + v;
        if (v.startsWith("/")) v = v.substring(1);
        return "https://cdn.tradeapp.example/images/" + v;
    }
}
