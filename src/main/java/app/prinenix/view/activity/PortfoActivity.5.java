package app.prinenix.view.activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.ConnectionDetector;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTheme;
import app.prinenix.helper.HomeFormat;
import app.prinenix.helper.PersianNum;
import app.prinenix.model.Crypto;
import app.prinenix.view.adapter.PortfoAssetsAdapter;
import app.prinenix.view.preview.EquitySparklineView;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfoActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    ConnectionDetector cd;

    private TextView ptAssetCount;
    private TextView ptChange24h;
    private TextView ptUnrealized;
    private EquitySparklineView ptSpark;

    TextView currentValue, currentValueToman, sortValue, sortChange, sortName, totalBenefit;

    private LineChart mChart;


    boolean isDayChart, isWeekChart, isMonthChart, is3MonthChart, isYearChart, isAllChart;
    TextView dayChart, weekChart, monthChart, month3Chart, yearChart, allChart;
    ProgressBar chartProgress;
    TextView progressText;
    private TextView chartError;
    private boolean isLoadingChart;
    private SwipeRefreshLayout swipeRefreshLayout;
    private void switchChartPeriod(
            TextView tab,
            boolean day, boolean week, boolean month, boolean month3, boolean year, boolean all,
            boolean needsPortfoVip) {
        // Taps are ignored while a chart request is running. finishChartWithError clears this
        // flag, so a failed load does not lock the tabs.
        if (isLoadingChart) return;
        // Same rule as tintVipLockedPeriods: a locked period opens only when portfolio access is
        // free or the VIP amount is above zero.
        if (needsPortfoVip
                && !AppController.getInstance().getPrefManger().getIsPortfoFree()
                && AppController.getInstance().getPrefManger().getVipAmount() <= 0) {
            isLoadingChart = false;
            es.dmoral.toasty.Toasty.info(this, getString(R.string.buyvip)).show();
            new app.prinenix.view.dialog.BuyVipDialog(this, false).show();
            return;
        }
        // The period flags are set before refreshChart so that it reads the newly chosen period.
        isLoadingChart = true;
        isDayChart = day;
        isWeekChart = week;
        isMonthChart = month;
        is3MonthChart = month3;
        isYearChart = year;
        isAllChart = all;
        selectChartPeriodTab(tab);
        refreshChart();
    }

    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            if (AppController.getInstance().getPrefManger().getLogin()) {
                // Paging for trades and history is reset, and the cached transactions are cleared,
                // before assets are refetched. The next visit to the history tab then loads again
                // from page 1.
                tradesFullyLoaded = false;
                tradesLoadPageId = 1;
                transactionDisplayList.clear();
                historyPageId = 1;
                historyLastPage = false;
                getCoinAssets();
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    ArrayList<Crypto> assetsArrayList;
    ArrayList<Crypto> tradesArraylist;
    ArrayList<Crypto> transactionDisplayList;
    RecyclerView recyclerAssets;
    RecyclerView recyclerTransactions;
    TextView tabAssets;
    TextView tabHistory;
    View portfoSortScroll;
    private boolean tradesFullyLoaded;
    private int tradesLoadPageId;
    private boolean historyLastPage;
    private int historyPageId;
    private int currentSort;
    private boolean showingHistory;
    private boolean showBalance;
    private String cachedCurrentValue;
    private String cachedCurrentValueToman;
    private String cachedTotalBenefit;
    private String cachedPtUnrealized;
    PortfoAssetsAdapter portfoAssetsAdapter;

    private void applyTrackerHeroTheme() {
        // The root view can be missing, in which case the theme background is skipped.
        View root = findViewById(R.id.pt_root);
        if (root != null)
            root.setBackgroundResource(DsTheme.isDarkFromPref() ? R.drawable.ds_bg_season_hero : R.drawable.ds_bg_season_hero_light);
    }

    private void setupChartPeriodStyles() {
        if (weekChart != null) {
            // Week is the period tab highlighted at startup.
            selectChartPeriodTab(weekChart);
        }
        tintVipLockedPeriods();
    }

    private void tintVipLockedPeriods() {
        // The month and longer periods are dimmed to 45% opacity when they would be refused by
        // switchChartPeriod.
        TextView[] locked = {monthChart, month3Chart, yearChart, allChart};
        boolean canLocked = AppController.getInstance().getPrefManger().getIsPortfoFree()
                || AppController.getInstance().getPrefManger().getVipAmount() > 0;
        for (TextView tab : locked) {
            if (tab != null) {
                tab.setAlpha(canLocked ? 1f : 0.45f);
            }
        }
    }

    private void selectChartPeriodTab(TextView selected) {
        TextView[] tabs = {dayChart, weekChart, monthChart, month3Chart, yearChart, allChart};
        for (TextView tab : tabs) {
            if (tab == null) continue;
            if (tab == selected) {
                tab.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
                tab.setTextColor(getResources().getColor(R.color.ds_text_primary));
            } else {
                tab.setBackground(null);
                tab.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            }
        }
    }

    private void showChartLoading(boolean show) {
        if (chartProgress != null) {
            chartProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (progressText != null) {
            progressText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mChart != null) {
            // The chart is hidden while loading, and starting a load also clears any earlier
            // error.
            mChart.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (show) {
            hideChartError();
        }
    }

    private void hideChartError() {
        if (chartError != null) {
            chartError.setVisibility(View.GONE);
        }
    }

    private void finishChartWithError(String message) {
        isLoadingChart = false;
        showChartLoading(false);
        if (chartError != null) {
            // The retry hint is added on a second line under the error message.
            chartError.setText(message + "\n" + getString(R.string.portfo_chart_retry));
            chartError.setVisibility(View.VISIBLE);
        }
    }
    private void updateTrackerMetrics(JSONObject main, int assetCount) {
        if (ptAssetCount != null) {
            ptAssetCount.setText(String.valueOf(assetCount));
        }
        if (ptUnrealized != null && main.has("benefits")) {
            try {
                double benefits = main.getDouble("benefits");
                // Zero benefits show as "+$0" in the up color.
                boolean pos = benefits >= 0;
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                // The sign is written by hand and the absolute value is formatted with at most two
                // decimals, e.g. -1234.567 gives "-$1,234.57" in a locale that groups thousands
                // with commas.
                ptUnrealized.setText((pos ? "+$" : "-$") + df.format(Math.abs(benefits)));
                ptUnrealized.setTextColor(getResources().getColor(pos ? R.color.ds_up : R.color.ds_down));
            } catch (JSONException ignored) {
            }
        }
    }

    private void refreshChange24hFromAssets(JSONObject main) {
        if (ptChange24h == null) {
            return;
        }
        // Order of sources: the server's change24hPercent first, then the weighted estimate from
        // the assets, then the chart engine, and a dash if none of them works.
        if (main != null && main.has("change24hPercent") && !main.isNull("change24hPercent")) {
            try {
                Object raw = main.get("change24hPercent");
                double percent;
                if (raw instanceof Number) {
                    percent = ((Number) raw).doubleValue();
                } else {
                    percent = parseDoubleSafe(String.valueOf(raw));
                }
                // A NaN parse result does not return here. It falls through to the asset-based
                // estimate.
                if (!Double.isNaN(percent)) {
                    bindChange24h(percent);
                    return;
                }
            } catch (JSONException ignored) {
            }
        }
        // Fallback when the server gives no usable figure: the value-weighted average of each
        // asset's 24h change. Example: $100 at +10% and $300 at -2% gives (1000 - 600) / 400 =
        // +1.0%.
        if (assetsArrayList != null && !assetsArrayList.isEmpty()) {
            // Value-weighted average of each asset's 24h change
            double totalValue = 0;
            double weightedChange = 0;
            for (Crypto crypto : assetsArrayList) {
                double value = parseDoubleSafe(crypto.getCurrentValueUsd());
                // When no USD value is stored, value is rebuilt as price times amount, e.g. 0.5
                // coin at $60,000 gives $30,000.
                if (value <= 0) {
                    value = parseDoubleSafe(crypto.getPriceUsd()) * parseDoubleSafe(crypto.getTotalAmountCoin());
                }
                double change = parseDoubleSafe(crypto.getChangePercent24HrUsd());
                // Assets with no value or a missing or "null" change are left out of both sums, so
                // they do not pull the average toward zero.
                if (value <= 0 || crypto.getChangePercent24HrUsd() == null
                        || crypto.getChangePercent24HrUsd().isEmpty()
                        || "null".equalsIgnoreCase(crypto.getChangePercent24HrUsd())) {
                    continue;
                }
                weightedChange += change * value;
                totalValue += value;
            }
            // If every asset was skipped, the 24h change comes from the 1-day chart series
            // instead.
            if (totalValue <= 0) {
                refreshChange24h();
                return;
            }
            bindChange24h(weightedChange / totalValue);
            return;
        }
        bindChange24h(null);
    }

    private void refreshChange24h() {
        if (ptChange24h == null || assetsArrayList == null || assetsArrayList.isEmpty()) {
            bindChange24h(null);
            return;
        }
        PortfolioChartEngine.build(
                assetsArrayList,
                tradesArraylist,
                "1",
                new PortfolioChartEngine.Callback() {
                    @Override
                    public void onSuccess(java.util.List<Float> values, java.util.List<String> labels) {
                        if (values == null || values.size() < 2) {
                            bindChange24h(null);
                            return;
                        }
                        double start = values.get(0);
                        double end = values.get(values.size() - 1);
                        // Guards the division below. A start of zero or less would give an
                        // infinite or meaningless percent.
                        if (start <= 0) {
                            bindChange24h(null);
                            return;
                        }
                        // Percent change across the 1-day series, e.g. start 200 and end 210 give
                        // +5.0%.
                        bindChange24h(((end - start) / start) * 100.0);
                    }

                    @Override
                    public void onFailure() {
                        bindChange24h(null);
                    }
                });
    }

    private void bindChange24h(Double percent) {
        if (ptChange24h == null) {
            return;
        }
        // Null, NaN and infinite values all show a dash in the neutral color, never a colored
        // number.
        if (percent == null || Double.isNaN(percent) || Double.isInfinite(percent)) {
            ptChange24h.setText("—");
            ptChange24h.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            return;
        }
        // Zero counts as a gain and is shown in the up color.
        boolean pos = percent >= 0;
        String chg = HomeFormat.percent(percent);
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            chg = PersianNum.fa(chg);
        }
        ptChange24h.setText(chg);
        ptChange24h.setTextColor(getResources().getColor(pos ? R.color.ds_up : R.color.ds_down));
    }

    private void showPortfoHelpSheet() {
        View sheet = LayoutInflater.from(this).inflate(R.layout.sheet_portfo_help, null);
        BottomSheetDialog dialog = DsBottomSheet.create(this);
        dialog.setContentView(sheet);
        TextView guide = sheet.findViewById(R.id.ph_guide);
        // The guide link is offered only when the app language is Persian.
        if (AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0) {
            guide.setVisibility(View.VISIBLE);
            guide.setOnClickListener(v -> {
                dialog.dismiss();
                Intent intent = new Intent(PortfoActivity.this, SingleNews.class);
                intent.putExtra("id", "5387");
                startActivity(intent);
            });
        } else {
            guide.setVisibility(View.GONE);
        }
        sheet.findViewById(R.id.ph_close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Precondition: cacheBalanceDisplay must run before showBalance becomes true, because the
     * cached strings are read with length(). An empty cache leaves the view's current text in
     * place.
     */
    private void applyBalanceVisibility() {
        if (currentValue == null) {
            return;
        }
        String mask = getString(R.string.portfo_balance_hidden);
        if (showBalance) {
            if (cachedCurrentValue.length() > 0) {
                currentValue.setText(cachedCurrentValue);
            }
            if (cachedCurrentValueToman.length() > 0) {
                currentValueToman.setText(cachedCurrentValueToman);
            }
            if (totalBenefit != null && cachedTotalBenefit.length() > 0) {
                totalBenefit.setText(cachedTotalBenefit);
            }
            if (ptUnrealized != null && cachedPtUnrealized.length() > 0) {
                ptUnrealized.setText(cachedPtUnrealized);
            }
        } else {
            currentValue.setText(mask);
            currentValueToman.setText(mask);
            if (totalBenefit != null) {
                totalBenefit.setText(mask);
            }
            if (ptUnrealized != null) {
                ptUnrealized.setText(mask);
            }
        }
    }

    /**
     * This must run while real figures are on screen. Calling it after masking would store the
     * mask text as the balance.
     */
    private void cacheBalanceDisplay() {
        if (currentValue != null) {
            cachedCurrentValue = currentValue.getText().toString();
        }
        if (currentValueToman != null) {
            cachedCurrentValueToman = currentValueToman.getText().toString();
        }
        if (totalBenefit != null) {
            cachedTotalBenefit = totalBenefit.getText().toString();
        }
        if (ptUnrealized != null) {
            cachedPtUnrealized = ptUnrealized.getText().toString();
        }
    }

    private void bindHeroSparkline(java.util.ArrayList<Float> values) {
        // A sparkline needs at least two points. With fewer it is hidden rather than drawn flat.
        if (ptSpark == null || values == null || values.size() < 2) {
            if (ptSpark != null) {
                ptSpark.setVisibility(View.GONE);
            }
            return;
        }
        java.util.List<Double> data = new java.util.ArrayList<>();
        for (Float v : values) {
            data.add(v.doubleValue());
        }
        // The line is colored as a gain when the last point is at or above the first.
        boolean pos = values.get(values.size() - 1) >= values.get(0);
        ptSpark.setVisibility(View.VISIBLE);
        ptSpark.setPoints(data, pos);
    }

    private void setupPortfoTabs() {
        if (tabAssets == null || tabHistory == null) {
            return;
        }
        tabAssets.setOnClickListener(v -> selectPortfoTab(false));
        tabHistory.setOnClickListener(v -> selectPortfoTab(true));
    }

    private void selectPortfoTab(boolean history) {
        showingHistory = history;
        if (tabAssets != null) {
            tabAssets.setBackgroundResource(history ? 0 : R.drawable.ds_bg_portfo_tab_on);
            tabAssets.setTextColor(getResources().getColor(history ? R.color.ds_text_secondary : R.color.ds_brand));
        }
        if (tabHistory != null) {
            tabHistory.setBackgroundResource(history ? R.drawable.ds_bg_portfo_tab_on : 0);
            tabHistory.setTextColor(getResources().getColor(history ? R.color.ds_brand : R.color.ds_text_secondary));
        }
        if (portfoSortScroll != null) {
            portfoSortScroll.setVisibility(history ? View.GONE : View.VISIBLE);
        }
        if (recyclerAssets != null) {
            recyclerAssets.setVisibility(history ? View.GONE : View.VISIBLE);
        }
        if (recyclerTransactions != null) {
            recyclerTransactions.setVisibility(history ? View.VISIBLE : View.GONE);
        }
        // Transactions are fetched only when the list is empty. Otherwise the loaded list is kept
        // and only the empty-state view is refreshed.
        if (history) {
            if (transactionDisplayList.isEmpty()) {
                loadPortfolioTransactions(true);
            } else {
                updateHistoryEmptyState();
            }
        }
    }

    private void setupSortChips() {
        if (sortValue == null) {
            return;
        }
        sortValue.setOnClickListener(v -> applySort(0, sortValue));
        sortChange.setOnClickListener(v -> applySort(1, sortChange));
        sortName.setOnClickListener(v -> applySort(2, sortName));
    }

    /**
     * Sort modes: 0 by value, 1 by change, 2 by name. The list is reordered in place, so the
     * adapter must be told afterward.
     */
    private void applySort(int mode, TextView chip) {
        currentSort = mode;
        selectSortChip(chip);
        sortAssetsList(currentSort);
        if (portfoAssetsAdapter != null) {
            portfoAssetsAdapter.notifyDataSetChanged();
        }
    }

    private void selectSortChip(TextView selected) {
        TextView[] chips = {sortValue, sortChange, sortName};
        for (TextView chip : chips) {
            if (chip == null) {
                continue;
            }
            if (chip == selected) {
                // The change chip, when selected, gets primary text but no pill background.
                if (chip == sortChange) {
                    chip.setBackground(null);
                    chip.setTextColor(getResources().getColor(R.color.ds_text_primary));
                } else {
                    chip.setBackgroundResource(R.drawable.ds_bg_tab_pill_on);
                    chip.setTextColor(getResources().getColor(R.color.ds_text_primary));
                }
            } else {
                chip.setBackground(null);
                chip.setTextColor(getResources().getColor(R.color.ds_text_tertiary));
            }
        }
    }

}
