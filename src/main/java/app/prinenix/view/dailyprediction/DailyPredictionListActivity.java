/*
 * Shows the daily prediction contest screen with three panes: today's assets, past results and
 * personal stats. onCreate wires the views, shows a skeleton and calls load, which fetches today's
 * data and passes it to bind; bind fills the entry-window strip, the countdown, the summary and
 * one row per asset, then may jump straight to one asset's detail screen. Two runnables share one
 * main-thread handler: tick redraws the countdown every second, and poller reloads today's data
 * every 30 seconds while the activity is resumed. Results and stats are fetched only when their
 * tab is first shown, and again on each resume. The destroyed flag stops late API callbacks and
 * runnables from touching views after onDestroy.
 */
package app.prinenix.view.dailyprediction;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.prinenix.R;
import app.prinenix.helper.CoinStyleToolbar;
import app.prinenix.helper.DailyPredictionApi;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.DsTypeface;
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.view.custom.DpSparklineView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Daily Prediction – contest list.
 *
 * Shows today's assets, plus Results and Stats tabs.
 */
public class DailyPredictionListActivity extends AppCompatActivity {

    /**
     * Bound to the main looper, so tick, poller and all view updates run on the UI thread;
     * onDestroy clears every callback queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set only in onDestroy; each API callback and runnable checks it first, because a response
     * can arrive after the activity is gone.
     */
    private boolean destroyed = false;

    private LinearLayout windowRow, assetList, resultsBox;
    private TextView tvMult, tvCountdown, tvCountdownCaption;
    private TextView tvAcc, tvCoins, tvToday, tvError, resultsEmpty;
    private View skeleton;
    private View paneAssets, paneResults, paneStats;
    private LinearLayout statsAssetsBox;
    private TextView statsEmpty, statsInsight;
    private TextView statAcc, statStreak, statRank, statWins, statRounds, statNear;
    private TextView tabAssets, tabResults, tabStats;
    private View lineAssets, lineResults, lineStats;
    /** Symbol passed in the intent: open its detail once data loads. */
    private String pendingSymbol;
    /**
     * Stays true until the first today response, success or error, hides the skeleton; onResume
     * uses it to skip a duplicate reload while the onCreate request may still be in flight.
     */
    private boolean firstLoad = true;
    private int tab = 0;      // 0 = today, 1 = results, 2 = stats
    /**
     * Set only on a successful fetch, so a failed fetch is tried again on the next visit to that
     * tab; force skips the check.
     */
    private boolean resultsLoaded, statsLoaded;

    /**
     * Copied from the server's window object on each bind, then counted down locally by tick
     * between polls; the free counter runs first, then the lock counter.
     */
    private int secondsToFree;
    private int secondsToLock;
    /**
     * Kept from the last successful bind so the help sheet can list every window; null until then,
     * which leaves the sheet's list empty.
     */
    private JSONArray windowsSchedule;

    @Override protected void attachBaseContext(Context newBase) {
        // Every later string and layout lookup in this activity goes through the context that
        // LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_list);

        // The toolbar's action opens the help sheet, which lists windowsSchedule.
        CoinStyleToolbar.apply(this,
                (Toolbar) findViewById(R.id.dp_list_toolbar),
                Lang.t("پیش‌بینی روزانه", "Daily prediction"),
                0,
                v -> showHelpSheet());

        windowRow = findViewById(R.id.dp_window_row);
        assetList = findViewById(R.id.dp_asset_list);
        tvMult = findViewById(R.id.dp_window_mult);
        tvCountdown = findViewById(R.id.dp_window_countdown);
        tvCountdownCaption = findViewById(R.id.dp_window_caption);
        tvAcc = findViewById(R.id.dp_sum_acc_v);
        tvCoins = findViewById(R.id.dp_sum_coins_v);
        tvToday = findViewById(R.id.dp_sum_today_v);
        tvError = findViewById(R.id.dp_list_error);
        skeleton = findViewById(R.id.dp_list_skeleton);

        paneAssets = findViewById(R.id.dp_pane_assets);
        paneResults = findViewById(R.id.dp_pane_results);
        paneStats = findViewById(R.id.dp_pane_stats);
        // Results and stats views are looked up inside their own panes, since those panes are
        // hidden or shown as whole units.
        resultsBox = paneResults.findViewById(R.id.dp_results_list);
        resultsEmpty = paneResults.findViewById(R.id.dp_results_empty);
        statsAssetsBox = paneStats.findViewById(R.id.dp_stats_assets);
        statsEmpty = paneStats.findViewById(R.id.dp_stats_empty);
        statsInsight = paneStats.findViewById(R.id.dp_stats_insight);
        statAcc = paneStats.findViewById(R.id.dp_stat_v_acc);
        statStreak = paneStats.findViewById(R.id.dp_stat_v_streak);
        statRank = paneStats.findViewById(R.id.dp_stat_v_rank);
        statWins = paneStats.findViewById(R.id.dp_stat_v_wins);
        statRounds = paneStats.findViewById(R.id.dp_stat_v_rounds);
        statNear = paneStats.findViewById(R.id.dp_stat_v_near);
        tabAssets = findViewById(R.id.dp_list_tab_assets);
        tabResults = findViewById(R.id.dp_list_tab_results);
        tabStats = findViewById(R.id.dp_list_tab_stats);
        lineAssets = findViewById(R.id.dp_list_tab_assets_line);
        lineResults = findViewById(R.id.dp_list_tab_results_line);
        lineStats = findViewById(R.id.dp_list_tab_stats_line);
        findViewById(R.id.dp_list_tab_assets_box).setOnClickListener(v -> showTab(0));
        findViewById(R.id.dp_list_tab_results_box).setOnClickListener(v -> showTab(1));
        findViewById(R.id.dp_list_tab_stats_box).setOnClickListener(v -> showTab(2));

        // The skeleton stays visible until hideSkeletonIfNeeded runs on the first today response.
        SkeletonUtil.show(skeleton);

        // On a fresh start the symbol comes from the intent; after recreation the saved value is
        // used instead, and it is null once consumed, so a rotation does not open the detail
        // screen again.
        pendingSymbol = savedInstanceState == null
                ? getIntent().getStringExtra("symbol")
                : savedInstanceState.getString("pending_symbol");
        // Tab 0 starts no fetch of its own; today's data comes from the load call that follows.
        showTab(0);
        load(true);
        // tick reposts itself every second until onDestroy; onPause does not stop it, so the
        // countdown keeps moving while the screen is paused.
        handler.post(tick);
    }

    @Override protected void onResume() {
        super.onResume();
        // Reloads today's data and only the tab being viewed, forcing a fresh fetch even if that
        // tab was loaded before.
        if (!firstLoad) {
            load(false);
            if (tab == 1) loadResults(true);
            if (tab == 2) loadStats(true);
        }
        // Removing first keeps repeated resumes from stacking several pollers; the first poll
        // comes 30 seconds after resume.
        handler.removeCallbacks(poller);
        handler.postDelayed(poller, 30_000);
    }

    /**
     * Shows only the pane for t (0, 1 or 2) and highlights its tab, then fetches that pane's data
     * if it has not been loaded yet.
     */
    private void showTab(int t) {
        tab = t;
        paneAssets.setVisibility(t == 0 ? View.VISIBLE : View.GONE);
        paneResults.setVisibility(t == 1 ? View.VISIBLE : View.GONE);
        paneStats.setVisibility(t == 2 ? View.VISIBLE : View.GONE);
        colorTab(tabAssets, lineAssets, t == 0);
        colorTab(tabResults, lineResults, t == 1);
        colorTab(tabStats, lineStats, t == 2);
        if (t == 1) loadResults(false);
        if (t == 2) loadStats(false);
    }

    private void colorTab(TextView tv, View line, boolean on) {
        tv.setTextColor(getResources().getColor(
                on ? R.color.ds_up : R.color.ds_text_secondary));
        tv.setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
        // The underline view may be missing from the layout, so it is null-checked.
        if (line != null) line.setVisibility(on ? View.VISIBLE : View.INVISIBLE);
    }

    private void loadResults(boolean force) {
        if (!force && resultsLoaded) return;
        // The results list is bound from the "items" array, which may be missing; handling of a
        // null array is left to bindResultsList.
        DailyPredictionApi.getResults(null, new DailyPredictionApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                if (destroyed) return;
                resultsLoaded = true;
                DailyPredictionUi.bindResultsList(DailyPredictionListActivity.this, resultsBox,
                        resultsEmpty, data.optJSONArray("items"));
            }
            @Override public void onError(String message) {
                if (!destroyed) UiToast.show(DailyPredictionListActivity.this, message);
            }
        });
    }

    private void loadStats(boolean force) {
        if (!force && statsLoaded) return;
        DailyPredictionApi.getStats(new DailyPredictionApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                if (destroyed) return;
                statsLoaded = true;
                // All the stat views go to one binder that fills the headline numbers, the
                // per-asset box, the empty text and the insight text from one response.
                DailyPredictionUi.bindStats(DailyPredictionListActivity.this, data,
                        statAcc, statStreak, statRank, statWins, statRounds, statNear,
                        statsAssetsBox, statsEmpty, statsInsight);
            }
            @Override public void onError(String message) {
                if (!destroyed) UiToast.show(DailyPredictionListActivity.this, message);
            }
        });
    }

    /**
     * Only the poller stops here; it restarts in onResume.
     */
    @Override protected void onPause() { handler.removeCallbacks(poller); super.onPause(); }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the symbol that has not been used yet; it is null if the detail screen was already
        // opened or the symbol was already checked.
        outState.putString("pending_symbol", pendingSymbol);
    }
    /**
     * Passing null removes both tick and poller, and any other message queued on this handler.
     */
    @Override protected void onDestroy() { destroyed = true; handler.removeCallbacksAndMessages(null); super.onDestroy(); }

    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (destroyed) return;
            // The counters drop one at a time: the lock counter only moves once the free counter
            // reaches 0. With free=2 and lock=5, after three ticks free=0 and lock=4. The next
            // bind resets both from the server.
            if (secondsToFree > 0) secondsToFree--;
            else if (secondsToLock > 0) secondsToLock--;
            renderCountdown();
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable poller = new Runnable() {
        @Override public void run() {
            if (destroyed) return;
            // Reloads with first=false, so a failed poll shows the inline error but no toast.
            load(false);
            handler.postDelayed(this, 30_000);
        }
    };

    /**
     * With first=true a failed request also shows a toast; polls and resumes only update the
     * inline error text.
     */
    private void load(boolean first) {
        DailyPredictionApi.getToday(new DailyPredictionApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                if (destroyed) return;
                // The skeleton is hidden whether the request succeeds or fails, so the screen
                // never stays on the placeholder.
                hideSkeletonIfNeeded();
                tvError.setVisibility(View.GONE);
                bind(data);
            }
            @Override public void onError(String message) {
                if (destroyed) return;
                hideSkeletonIfNeeded();
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(message);
                if (first) UiToast.show(DailyPredictionListActivity.this, message);
            }
        });
    }

    private void hideSkeletonIfNeeded() {
        if (!firstLoad) return;
        firstLoad = false;
        SkeletonUtil.hide(skeleton);
    }

    // ── Binding ─────────────────────────────────────────────────────────

    private void bind(JSONObject data) {
        tvError.setVisibility(View.GONE);
        // Replaced on every bind, and becomes null if a response lacks it.
        windowsSchedule = data.optJSONArray("windows_schedule");

        JSONObject w = data.optJSONObject("window");
        if (w != null) {
            double mult = w.optDouble("time_mult", 0);
            // A missing or zero multiplier shows a dash; 1.5 shows as "×1.50".
            tvMult.setText(mult > 0
                    ? "×" + String.format(Locale.US, "%.2f", mult)
                    : "—");
            // Both counters are reset from the server on each poll, undoing any drift in the local
            // countdown.
            secondsToFree = w.optInt("seconds_to_free_close", 0);
            secondsToLock = w.optInt("seconds_to_lock", 0);
            renderCountdown();
            // The window index picks which strip cell is highlighted; a missing index gives 0,
            // which matches no cell.
            renderWindows(w.optInt("index", 0));
        }

        JSONObject s = data.optJSONObject("summary");
        if (s != null) {
            int predicted = s.optInt("predicted", 0);
            // Total defaults to 6 when the summary omits it.
            int total = s.optInt("total", 6);
            tvToday.setText(PersianNum.fa(predicted) + " / " + PersianNum.fa(total));
            TextView assetsHead = findViewById(R.id.dp_assets_title);
            if (assetsHead != null)
                assetsHead.setText(PersianNum.fa(total) + Lang.t(" ارز امروز", " coins today"));
            tvCoins.setText(PersianNum.faGrouped(s.optLong("coins_at_stake", 0)));
            // A null or zero 30-day accuracy shows a dash; 72 shows as 72 plus a percent sign.
            if (s.isNull("accuracy_30d")) tvAcc.setText("—");
            else {
                int pct = s.optInt("accuracy_30d", 0);
                tvAcc.setText(pct > 0 ? PersianNum.fa(pct) + Lang.t("٪", "%") : "—");
            }
        }

        // Rows are rebuilt on every bind, so a response without assets leaves the list empty.
        assetList.removeAllViews();
        JSONArray assets = data.optJSONArray("assets");
        // Returning here skips maybeOpenPendingSymbol, so the pending symbol is kept and checked
        // on the next bind that has assets.
        if (assets == null) return;
        LayoutInflater inf = LayoutInflater.from(this);
        for (int i = 0; i < assets.length(); i++) {
            JSONObject a = assets.optJSONObject(i);
            if (a == null) continue;
            View row = inf.inflate(R.layout.item_dp_asset, assetList, false);
            bindAsset(row, a);
            assetList.addView(row);
        }
        maybeOpenPendingSymbol(assets);
    }

    /**
     * If a symbol was passed in the intent, open that market's detail screen
     * once. Stays on the list if the symbol is not among the assets or has no
     * round yet.
     */
    private void maybeOpenPendingSymbol(JSONArray assets) {
        if (pendingSymbol == null || pendingSymbol.isEmpty()) return;
        String sym = pendingSymbol.trim().toUpperCase(Locale.US);
        // Cleared before the search, so the jump is tried only once, even when the symbol is not
        // found or has no round.
        pendingSymbol = null;
        for (int i = 0; i < assets.length(); i++) {
            JSONObject a = assets.optJSONObject(i);
            if (a == null) continue;
            // The symbol is trimmed and matched without regard to case, so " btc" matches "BTC".
            if (sym.equalsIgnoreCase(a.optString("symbol"))) {
                long roundId = a.optLong("round_id", 0);
                // A missing or non-positive round id means the round has not opened; the screen
                // stays on the list.
                if (roundId <= 0) return;
                Intent intent = new Intent(this, DailyPredictionDetailActivity.class);
                intent.putExtra("round_id", roundId);
                startActivity(intent);
                return;
            }
        }
    }

    /**
     * Fills one asset row: name, price, change chip, the user's prediction if any, the sparkline
     * and the icon, and sets a click that opens the round detail.
     */
    private void bindAsset(View view, JSONObject a) {
        TextView name = view.findViewById(R.id.dp_asset_name);
        TextView pred = view.findViewById(R.id.dp_asset_pred);
        TextView sub = view.findViewById(R.id.dp_asset_sub);
        TextView price = view.findViewById(R.id.dp_asset_price);
        TextView chip = view.findViewById(R.id.dp_asset_change);
        ImageView go = view.findViewById(R.id.dp_asset_go);
        ImageView icon = view.findViewById(R.id.dp_asset_icon);
        DpSparklineView spark = view.findViewById(R.id.dp_asset_spark);

        String symbol = a.optString("symbol", "");
        name.setText(DailyPredictionUi.assetName(a, symbol));

        double p = a.optDouble("price", 0);
        // Missing or zero prices show a dash; otherwise formatPrice picks the precision.
        price.setText(p > 0 ? "$" + formatPrice(p) : "—");

        double open = a.optDouble("open_price", 0);
        double chg;
        // The change comes from the first of three sources that is present: the server's
        // change_since_open, then a value computed from the open price and the current price, then
        // change_24h. With open 100 and price 103, chg is 3.0, shown as "+3.00%".
        if (a.has("change_since_open") && !a.isNull("change_since_open")) {
            chg = a.optDouble("change_since_open", 0);
        } else if (open > 0 && p > 0) {
            chg = ((p - open) / open) * 100.0;
        } else {
            chg = a.optDouble("change_24h", 0);
        }
        // A change of exactly zero counts as up and gets the green chip with a plus sign.
        boolean up = chg >= 0;
        chip.setText((up ? "+" : "") + String.format(Locale.US, "%.2f", chg) + "%");
        chip.setTextColor(getResources().getColor(up ? R.color.ds_up : R.color.ds_down));
        chip.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);

        JSONObject mp = a.optJSONObject("my_prediction");
        // A my_prediction object marks the card as done: a different background, a tinted arrow,
        // the band label and the stake; without it the row shows the plain symbol.
        if (mp != null) {
            view.setBackgroundResource(R.drawable.ds_dp_card_done);
            go.setColorFilter(getResources().getColor(R.color.ds_up), PorterDuff.Mode.SRC_IN);
            String band = DailyPredictionUi.loc(mp, "band_label_fa", "band_label_en");
            // If the band label is empty, the band subtitle is used instead; if both are empty,
            // the line is hidden.
            if (band.isEmpty()) band = DailyPredictionUi.loc(mp, "band_sub_fa", "band_sub_en");
            if (!band.isEmpty()) {
                pred.setVisibility(View.VISIBLE);
                pred.setText(band);
            } else {
                pred.setVisibility(View.GONE);
            }
            int stake = mp.optInt("stake", 0);
            sub.setText(PersianNum.fa(stake) + Lang.t(" کوین", " coins"));
        } else {
            view.setBackgroundResource(R.drawable.ds_dp_card);
            go.setColorFilter(getResources().getColor(R.color.ds_text_tertiary), PorterDuff.Mode.SRC_IN);
            pred.setVisibility(View.GONE);
            sub.setText(symbol);
        }

        List<Double> spValues = new ArrayList<>();
        JSONArray spArr = a.optJSONArray("sparkline");
        if (spArr != null) {
            for (int si = 0; si < spArr.length(); si++) spValues.add(spArr.optDouble(si));
        }
        // A sparkline needs at least two points; the open price and the current price are passed
        // along with the points.
        if (spValues.size() >= 2) {
            spark.setVisibility(View.VISIBLE);
            spark.setValues(spValues, open, p);
        } else {
            spark.setVisibility(View.GONE);
        }

        // The icon URL may be null; the symbol and the letter view are passed as well.
        DpIcons.bind(icon, (TextView) view.findViewById(R.id.dp_asset_icon_letter),
                a.optString("icon_url", null), symbol);

        // The round id is read once at bind time; a tap on a row without a round shows a toast
        // instead of opening the detail screen.
        long roundId = a.optLong("round_id", 0);
        view.setOnClickListener(v -> {
            if (roundId <= 0) {
                Toast.makeText(this,
                        Lang.t("دور امروز هنوز باز نشده", "Today's round hasn't opened yet"),
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            Intent intent = new Intent(this, DailyPredictionDetailActivity.class);
            intent.putExtra("round_id", roundId);
            startActivity(intent);
        });
    }

    // ── Windows strip ───────────────────────────────────────────────────

    private void renderWindows(int activeIndex) {
        // Draws five fixed cells whose labels are built in, not taken from windowsSchedule; cell i
        // stands for window index i+1, so an active index of 3 highlights "07–12", and an index
        // outside 1..5 highlights none.
        windowRow.removeAllViews();
        String[] labels = {
                Lang.t("۰۰–۰۳", "00–03"),
                Lang.t("۰۳–۰۷", "03–07"),
                Lang.t("۰۷–۱۲", "07–12"),
                Lang.t("۱۲–۱۷", "12–17"),
                Lang.t("۱۷–۱۹", "17–19"),
        };
        int[] indices = {1, 2, 3, 4, 5};
        for (int i = 0; i < indices.length; i++) {
            int wIdx = indices[i];
            TextView cell = new TextView(this);
            // A width of 0 with weight 1 splits the row evenly among the cells; every cell but the
            // first gets a 3dp start gap.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(22), 1f);
            if (i > 0) lp.setMargins(dp(3), 0, 0, 0);
            cell.setLayoutParams(lp);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(9f);
            DsTypeface.chip(cell, true);
            cell.setText(labels[i]);
            boolean active = wIdx == activeIndex;
            cell.setBackgroundResource(active ? R.drawable.ds_dp_window_on
                    : R.drawable.ds_dp_window_off);
            cell.setTextColor(getResources().getColor(
                    active ? android.R.color.white : R.color.ds_text_secondary));
            windowRow.addView(cell);
        }
    }

    /**
     * The phase comes from which counter is still positive: free entry, then gem entry, then
     * closed, which shows zero. 3725 seconds splits into h=1, m=2, s=5.
     */
    private void renderCountdown() {
        int secs;
        if (secondsToFree > 0) {
            secs = secondsToFree;
            tvCountdownCaption.setText(Lang.t(
                    "هرچه زودتر، ضریب بیشتر، جایزه بیشتر",
                    "The earlier you enter, the higher the multiplier and the prize"));
            tvCountdown.setTextColor(getResources().getColor(R.color.ds_text_primary));
        } else if (secondsToLock > 0) {
            secs = secondsToLock;
            tvCountdownCaption.setText(Lang.t("شرکت در مسابقه با جم", "Enter with gems"));
            tvCountdown.setTextColor(getResources().getColor(R.color.ds_gem));
        } else {
            secs = 0;
            tvCountdownCaption.setText(Lang.t(
                    "مهلت شرکت در مسابقه تمام شد",
                    "Entry for this contest has closed"));
            tvCountdown.setTextColor(getResources().getColor(R.color.ds_text_secondary));
        }
        int h = secs / 3600, m = (secs % 3600) / 60, s = secs % 60;
        tvCountdown.setText(PersianNum.two(h) + ":" + PersianNum.two(m) + ":" + PersianNum.two(s));
    }

    private int dp(int v) {
        // Converts dp to pixels and rounds; at density 2.75, 22dp is 60.5, which rounds to 61
        // pixels.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private static String formatPrice(double price) {
        // Precision drops as the price rises: 45678.9 shows as "45,679", 12.3 as "12.30", and
        // 0.000123 as "0.00012".
        if (price >= 1000) return String.format(Locale.US, "%,.0f", price);
        if (price >= 1) return String.format(Locale.US, "%,.2f", price);
        return String.format(Locale.US, "%.5f", price);
    }

    private void showHelpSheet() {
        // A new sheet is built on every tap; its window list reflects the last successful load and
        // is empty before one.
        BottomSheetDialog sheet = DsBottomSheet.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.sheet_dp_help, null);
        sheet.setContentView(view);
        LinearLayout list = view.findViewById(R.id.dp_help_windows);
        list.removeAllViews();
        if (windowsSchedule != null) {
            for (int i = 0; i < windowsSchedule.length(); i++) {
                JSONObject win = windowsSchedule.optJSONObject(i);
                if (win == null) continue;
                TextView row = new TextView(this);
                DsTypeface.regular(row);
                row.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setPadding(0, dp(6), 0, dp(6));
                row.setGravity(Lang.isFa() ? Gravity.RIGHT : Gravity.LEFT);
                row.setTextColor(getResources().getColor(R.color.ds_text_primary));
                row.setTextSize(13f);
                // A missing multiplier shows as ×1.00, and the gem part is left out when the gem
                // cost is zero or missing.
                double mult = win.optDouble("time_mult", 1.0);
                int gems = win.optInt("gem_cost", 0);
                String gemPart = gems > 0
                        ? " · " + PersianNum.fa(gems) + Lang.t(" جم", " gems")
                        : "";
                row.setText(DailyPredictionUi.windowLabel(win) + "  →  ×"
                        + String.format(Locale.US, "%.2f", mult) + gemPart);
                list.addView(row);
            }
        }
        view.findViewById(R.id.dp_help_close).setOnClickListener(v -> sheet.dismiss());
        sheet.show();
    }
}
