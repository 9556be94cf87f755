package app.prinenix.view.preview;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.EquityHistoryStore;
import app.prinenix.helper.FuturesApi;
import app.prinenix.helper.FuturesFormat;
import app.prinenix.helper.GemIcon;
import app.prinenix.helper.Lang;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.model.FuturesConfig;
import app.prinenix.model.FuturesPosition;
import app.prinenix.model.FuturesRankRow;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PositionsPreviewFragment extends Fragment {

    /**
     * Threshold in dollars below which free and used margin both count as exhausted.
     */
    private static final double MIN_MARGIN = 1.0;
    /**
     * Last rank inside the prize zone.
     */
    private static final int ZONE = 10;

    private View root;

    private SwipeRefreshLayout swipe;
    private LinearLayout list;

    private String gameId = null;

    private FuturesConfig lastConfig = null;
    private int myUserId = -1;

    private final List<FuturesPosition> lastOpenPositions = new ArrayList<>();
    private double equity = 0, availableUsd = 0;
    private boolean firstLoad = true;
    private double lastUnrealized, lastFree, lastUsed;

    private int activeTab = 0;
    private int positionsCount = 0;

    private boolean softRefreshing = false;

    private boolean historyLoadedOnce = false;

    private FuturesApi.RemoveWeeklyStatus lastRemoveWeekly = null;

    private void bindSparkline(boolean animate) {
        if (root == null || getContext() == null) return;
        if (gameId == null) return;
        // Returning before recording keeps non-positive equity out of the stored history.
        if (equity <= 0) return;

        EquitySparklineView spark = root.findViewById(R.id.ph_spark);
        if (spark == null) return;
        List<Double> points = EquityHistoryStore.recordAndGet(
                getContext(), equityScopeUserId(), gameId, equity);
        // A line needs at least two points; the first call only records.
        if (points.size() < 2) return;
        spark.setPoints(points, animate);
    }

    private String equityScopeUserId() {
        try {
            // Any parse failure or non-positive id falls back to the "0" scope.
            int id = Integer.parseInt(AppController.getInstance().getPrefManger().getUserId());
            return id > 0 ? String.valueOf(id) : "0";
        } catch (Exception e) {
            return "0";
        }
    }

    private void openRankingTab() {
        if (getActivity() == null) return;
        ViewPager pager = getActivity().findViewById(R.id.league_pager);
        if (pager != null && pager.getAdapter() != null) {
            // The ranking tab is the pager's last page.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, true);
        }
    }

    private void loadGapToPrize() {
        if (gameId == null) return;
        FuturesApi.getFuturesRanking(gameId, "return",
                new FuturesApi.Callback<FuturesApi.Ranking>() {
            @Override public void onSuccess(FuturesApi.Ranking r) {
                if (!isAdded() || root == null) return;
                View box = root.findViewById(R.id.pos_gap_box);
                if (box == null) return;
                // Hidden first so a gap from an earlier response never stays on screen when this
                // one no longer qualifies.
                box.setVisibility(View.GONE);
                if (myUserId <= 0) return;
                FuturesRankRow me = null, tenth = null;
                for (FuturesRankRow row : r.rows) {
                    if (row.userId == myUserId) me = row;
                    if (row.rank == ZONE) tenth = row;
                }
                // Show the gap only when the user is outside the top ZONE and a row holding rank
                // ZONE exists to measure against.
                if (me == null || tenth == null || me.rank <= ZONE) return;
                double mine = parseMoney(me.currentCurrency);
                double needed = parseMoney(tenth.currentCurrency);
                if (needed <= 0 || mine <= 0 || mine >= needed) return;
                box.setVisibility(View.VISIBLE);
                final FuturesRankRow fMe = me, fTen = tenth;
                final double fMine = mine, fNeeded = needed;
                text(root, R.id.pos_gap_title,
                        Lang.t("تا ورود به منطقه\u200cی جایزه (رتبه ", "to reach the prize zone (rank ")
                                + PersianNum.fa(ZONE) + ")");
                text(root, R.id.pos_gap_value,
                        PersianNum.fa("$" + FuturesFormat.usd(fNeeded - fMine)));
                text(root, R.id.pos_gap_from,
                        Lang.t("رتبه ", "Rank ") + PersianNum.fa(fMe.rank)
                        + " · " + PersianNum.fa("$" + fMe.currentCurrency));
                text(root, R.id.pos_gap_to,
                        Lang.t("رتبه ", "Rank ") + PersianNum.fa(fTen.rank)
                        + " · " + PersianNum.fa("$" + fTen.currentCurrency));
                ProgressBar bar = root.findViewById(R.id.pos_gap_bar);
                if (bar != null) {
                    int pct = (int) Math.round((fMine / fNeeded) * 100);
                    // Clamped to 2..98 so the bar never looks empty or finished; e.g. 450 of 600
                    // gives 75, while 4 of 1000 rounds to 0 and shows 2.
                    bar.setProgress(Math.max(2, Math.min(98, pct)));
                }
            }
            @Override public void onError(String msg) {}
        });
    }

    private void loadBoosts() {
        if (gameId == null || root == null) return;
        FuturesApi.getExtraUsdStatus(gameId,
                new FuturesApi.Callback<FuturesApi.ExtraUsdStatus>() {
            @Override public void onSuccess(FuturesApi.ExtraUsdStatus s) {
                if (!isAdded() || root == null) return;
                text(root, R.id.af_desc,
                        PersianNum.fa("$" + trim(s.amountPerAdd)
                                + Lang.t(" به سرمایه\u200cات اضافه کن",
                                " to add to your capital")));
                TextView af = root.findViewById(R.id.af_cost_pill);
                if (af != null) {
                    if (s.coveredByMembership && s.gemCost <= 0) {
                        MembershipBadge.decorate(af, Lang.t("رایگان", "Free"));
                    } else {
                        GemIcon.amount(af, PersianNum.fa(String.valueOf(s.gemCost)), 14);
                        af.setTextColor(color(R.color.ds_gem));
                    }
                }
                int used = extraUsdDisplayUsed(s);
                int total = extraUsdDisplayTotal(s);
                // A zero total shows a dash instead of a count.
                text(root, R.id.af_left,
                        total > 0 ? PersianNum.fa(used + "/" + total) : "—");

                View add = root.findViewById(R.id.ph_add_funds);
                if (add != null) {
                    add.setBackgroundResource(s.canAdd ? R.drawable.ds_bg_boost_tile
                            : R.drawable.ds_bg_boost_tile_off);
                    add.setAlpha(s.canAdd ? 1f : 0.55f);
                }
            }
            @Override public void onError(String msg) {}
        });
        FuturesApi.getRemoveWeeklyStatus(new FuturesApi.Callback<FuturesApi.RemoveWeeklyStatus>() {
            @Override public void onSuccess(FuturesApi.RemoveWeeklyStatus s) {
                if (!isAdded() || root == null) return;
                lastRemoveWeekly = s;
                TextView rb = root.findViewById(R.id.rb_cost_pill);
                if (rb != null) {
                    if (isRemoveCoveredByMembership(s.coveredByMembership)) {
                        MembershipBadge.decorate(rb, Lang.t("رایگان", "Free"));
                    } else {
                        GemIcon.amount(rb, PersianNum.fa(
                                Lang.t("از ", "of ") + s.minGemCost), 14);
                        rb.setTextColor(color(R.color.ds_gem));
                    }
                }
                // A zero weekly limit shows a dash instead of a count.
                text(root, R.id.rb_left, s.maxPerWeek > 0
                        ? PersianNum.fa(s.usedThisWeek + "/" + s.maxPerWeek) : "—");
                View rm = root.findViewById(R.id.pos_remove_boost);
                if (rm != null) {
                    // Enabled only when the server allows it and positions were open when this
                    // response arrived.
                    boolean on = s.canUse && !lastOpenPositions.isEmpty();
                    rm.setBackgroundResource(on ? R.drawable.ds_bg_boost_tile
                            : R.drawable.ds_bg_boost_tile_off);
                    rm.setAlpha(on ? 1f : 0.55f);
                }
            }
            @Override public void onError(String msg) {}
        });
    }

    private void openLatestRemoveBoost() {
        if (lastOpenPositions.isEmpty()) {
            toast(Lang.t("پوزیشنِ بازی برای حذف ندارید", "You have no open position to remove"));
            return;
        }
        // Takes the first position in the order the server returned them.
        confirmRemove(lastOpenPositions.get(0));
    }

    private void showSoftRefresh(boolean show) {
        // The flag is kept even when the view is gone.
        softRefreshing = show;
        if (root == null) return;
        View soft = root.findViewById(R.id.positions_soft_refresh);
        if (soft != null) soft.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void hideSkeleton() {
        if (root == null) return;
        SkeletonUtil.hide(root.findViewById(R.id.positions_skeleton));
        View scroll = root.findViewById(R.id.positions_scroll);
        if (scroll != null) scroll.setVisibility(View.VISIBLE);
        // Marks this tab's first load as finished whether the load succeeded or failed.
        LeagueTabLoadState.markTradeLoaded();
    }

    private void loadPositions() {
        if (gameId == null) return;
        FuturesApi.getPositions(gameId, false,
                new FuturesApi.Callback<List<FuturesPosition>>() {
            @Override public void onSuccess(List<FuturesPosition> positions) {
                if (!isAdded() || root == null || list == null) return;
                if (swipe != null) swipe.setRefreshing(false);
                showSoftRefresh(false);
                boolean wasFirstLoad = firstLoad;
                if (firstLoad) hideSkeleton();
                firstLoad = false;
                // The set of open positions changed if the count or any id differs.
                boolean changed = (lastOpenPositions.size() != positions.size());
                if (!changed) {
                    Set<Integer> seen = new HashSet<>();
                    for (FuturesPosition op : lastOpenPositions) seen.add(op.id);
                    for (FuturesPosition np : positions) {
                        if (!seen.contains(np.id)) { changed = true; break; }
                    }
                }
                lastOpenPositions.clear();
                lastOpenPositions.addAll(positions);
                if (changed) {
                    // Cleared so the history tab reloads on its next opening; reloaded at once if
                    // that tab is already showing.
                    historyLoadedOnce = false;
                    if (activeTab == 2) loadHistory(true);
                }

                double totalMargin = 0, totalPnl = 0;
                for (FuturesPosition p : positions) {
                    totalMargin += p.margin;
                    p.equityPnl();
                    totalPnl += p.openNetPnl();
                }
                // A negative available balance is shown and tested as zero.
                double freeUsd = Math.max(0, availableUsd);
                // Only the first successful load animates, starting from the stored previous
                // totals (zero before any load); later loads set the text directly.
                if (wasFirstLoad) {
                    animateMoney(R.id.ph_unrealized, lastUnrealized, totalPnl, "$", true);
                    animateMoney(R.id.ph_free_margin, lastFree, freeUsd, "$", false);
                    animateMoney(R.id.ph_used_margin, lastUsed, totalMargin, "$", false);
                } else {
                    setMoney(R.id.ph_unrealized, totalPnl, "$", true);
                    setMoney(R.id.ph_free_margin, freeUsd, "$", false);
                    setMoney(R.id.ph_used_margin, totalMargin, "$", false);
                }
                lastUnrealized = totalPnl;
                lastFree = freeUsd;
                lastUsed = totalMargin;
                tintUnrealized(totalPnl);

                View alert = root.findViewById(R.id.ph_alert);
                if (alert != null) {
                    // Both free and used margin below 1.0 means nothing is left to trade with.
                    if (freeUsd < MIN_MARGIN && totalMargin < MIN_MARGIN) {
                        ((TextView) alert).setText(Lang.t(
                                "⚠️ موجودیِ قابل\u200cمعامله\u200cات تمام شده — با جم افزایش بده",
                                "⚠️ You're out of tradable balance — top up with gems"));
                        alert.setVisibility(View.VISIBLE);
                    } else {
                        alert.setVisibility(View.GONE);
                    }
                }

                positionsCount = positions.size();
                updateTabLabels();

                // Totals and tab counts above are still updated for an eliminated player, but the
                // position list is not rebuilt.
                if (lastConfig != null && lastConfig.isEliminated) { showEliminated(lastConfig); return; }

                if (positions.isEmpty()) { list.removeAllViews(); showEmptySmart(); return; }

                // Rebind the existing cards in place when they show the same positions in the same order.
                boolean sameIds = true;
                // Cards carry their position id as an Integer tag; rebinding in place avoids
                // re-inflating every card on each refresh.
                if (!changed && list.getChildCount() == positions.size()) {
                    for (int i = 0; i < positions.size(); i++) {
                        Object tag = list.getChildAt(i).getTag();
                        if (!(tag instanceof Integer)
                                || ((Integer) tag).intValue() != positions.get(i).id) {
                            sameIds = false; break;
                        }
                    }
                } else {
                    sameIds = false;
                }
                LayoutInflater inf = LayoutInflater.from(getContext());
                if (sameIds) {
                    for (int i = 0; i < positions.size(); i++)
                        bindPositionCard(list.getChildAt(i), positions.get(i), false);
                } else {
                    list.removeAllViews();
                    for (FuturesPosition p : positions) addPositionCard(inf, p);
                }
            }
            // Failures still stop both refresh indicators and drop the skeleton so the screen
            // never stays in its loading state.
            @Override public void onError(String msg) {
                if (!isAdded()) return;
                if (swipe != null) swipe.setRefreshing(false);
                showSoftRefresh(false);
                if (firstLoad && root != null) hideSkeleton();
                firstLoad = false;
            }
        });
    }


    private void animateMoney(int id, double from, double to, String sym, boolean signed) {
        if (root == null) return;
        final TextView tv = root.findViewById(id);
        if (tv == null) return;
        // Jumps straight to the value while firstLoad is still set or when the change is under
        // 1e-5, so rounding noise does not start a 600 ms animation.
        if (firstLoad || Math.abs(to - from) < 1e-5) { tv.setText(moneyLabel(to, sym, signed)); return; }
        // The animator runs on floats, so large amounts are shown at float precision, including
        // the final frame.
        ValueAnimator anim = ValueAnimator.ofFloat((float) from, (float) to);
        anim.setDuration(600);
        anim.addUpdateListener(a -> {
            // The animation can outlive the fragment, so frames after detach are dropped.
            if (!isAdded()) return;
            tv.setText(moneyLabel(((Float) a.getAnimatedValue()).floatValue(), sym, signed));
        });
        anim.start();
    }

    private void setMoney(int id, double value, String sym, boolean signed) {
        if (root == null) return;
        TextView tv = root.findViewById(id);
        if (tv != null) tv.setText(moneyLabel(value, sym, signed));
    }

    private String moneyLabel(double value, String sym, boolean signed) {
        if (signed) {
            // Sign is taken from the value and the magnitude formatted separately, so zero shows
            // "+" and -12.5 becomes "-$" followed by 12.5 formatted.
            String s = (value >= 0 ? "+" : "-") + sym + formatMoney(Math.abs(value));
            return PersianNum.fa(s);
        }
        return PersianNum.fa(sym + formatMoney(value));
    }

}
