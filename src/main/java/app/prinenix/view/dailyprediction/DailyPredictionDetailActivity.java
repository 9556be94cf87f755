/*
 * Shows one daily prediction round fetched by id, lets the user pick a price band and a stake, and
 * submits a new prediction or changes a saved one. loadRound fetches the round JSON into the
 * shared round field, and bindRound fills the header, chart and stake bounds and restores a saved
 * prediction before running the renderers in a fixed order. Band taps and stake changes rerun
 * those renderers against the stored round without fetching again. While the screen is resumed, a
 * main-thread Handler repeats loadRound every 30 seconds, and the destroyed flag stops late
 * callbacks from touching views. submit calls predict or changePredict depending on whether the
 * round already holds my_prediction, then reloads the round.
 */
package app.prinenix.view.dailyprediction;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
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
import app.prinenix.helper.Lang;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.MembershipBadge;
import app.prinenix.helper.PersianNum;
import app.prinenix.helper.SkeletonUtil;
import app.prinenix.helper.UiToast;
import app.prinenix.view.custom.BandChartView;
import app.prinenix.view.custom.StakeStepperView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Daily prediction detail screen: chart, bands, stake and payout estimate. */
public class DailyPredictionDetailActivity extends AppCompatActivity {

    /**
     * Read from the "round_id" extra; it is 0 when the extra is missing and is passed to the API
     * unchanged.
     */
    private long roundId;
    /**
     * Latest round JSON from getRound. It stays null until the first success, which is why most
     * renderers return early on null. Each poll replaces it wholesale.
     */
    private JSONObject round;
    /**
     * Band id the user picked, or the saved prediction's band from the first bind; null means
     * nothing is chosen. Once it is set, later polls no longer copy it from my_prediction, so an
     * unsaved pick survives refreshes.
     */
    private String selectedBand;
    /**
     * True while a predict or changePredict request is pending, so repeated CTA taps send nothing;
     * both callbacks clear it.
     */
    private boolean inFlight;
    /**
     * Set in onDestroy; async callbacks and the poller check it before touching views.
     */
    private boolean destroyed;
    /**
     * Lets the skeleton be hidden exactly once, by the first response whether it succeeds or
     * fails; later polls never show it again.
     */
    private boolean firstLoad = true;
    private View skeleton;

    private BandChartView chart;
    private StakeStepperView stepper;
    private LinearLayout bandsBox;
    private TextView tvPrice, tvChange, tvName, tvOpen, tvNote, tvCta;
    private FrameLayout ctaGoldSlot;
    private TextView tvPayBand, tvPayTime, tvPayTimeLbl, tvPayWin, tvPayNear, tvSettleHint, tvPayWinLbl;
    private View payChoiceRow;
    private TextView tvPayChoice;
    private View payoutBox;
    private View payEstimateBlock;
    private View payResultBlock;
    private TextView tvPayResultStatus, tvPayResultOutcome, tvPayResultDetail, tvPayResultPayout;
    private ImageView ivIcon;
    private TextView tvIconLetter;

    /**
     * Bound to the main looper so the poller, and therefore every loadRound it triggers, starts on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reloads the round and then schedules itself again 30 000 ms (30 s) later, forming a chain
     * that onResume starts and onPause cuts.
     */
    private final Runnable poller = new Runnable() {
        @Override public void run() {
            if (destroyed) return;
            loadRound();
            handler.postDelayed(this, 30000L);
        }
    };

    /**
     * Wraps the base context through LocaleHelper before any resources resolve, so layouts and
     * getResources follow the app's chosen locale.
     */
    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(base));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_detail);
        roundId = getIntent().getLongExtra("round_id", 0);

        skeleton = findViewById(R.id.dp_detail_skeleton);
        // The skeleton covers the content until the first getRound response arrives;
        // hideSkeletonIfNeeded removes it.
        SkeletonUtil.show(skeleton);
        CoinStyleToolbar.apply(this, (Toolbar) findViewById(R.id.dp_detail_toolbar),
                Lang.t("پیش‌بینی روزانه", "Daily prediction"), 0, null);

        chart = findViewById(R.id.dp_chart);
        stepper = findViewById(R.id.dp_stepper);
        payoutBox = findViewById(R.id.dp_payout_box);
        payEstimateBlock = findViewById(R.id.dp_pay_estimate_block);
        payResultBlock = findViewById(R.id.dp_pay_result_block);
        tvSettleHint = findViewById(R.id.dp_settle_hint);
        bandsBox = findViewById(R.id.dp_bands);
        tvPrice = findViewById(R.id.dp_hdr_price);
        tvChange = findViewById(R.id.dp_hdr_change);
        tvName = findViewById(R.id.dp_hdr_name);
        tvOpen = findViewById(R.id.dp_hdr_open);
        tvNote = findViewById(R.id.dp_mult_note);
        tvCta = findViewById(R.id.dp_cta);
        ctaGoldSlot = findViewById(R.id.dp_cta_gold_slot);
        tvPayBand = findViewById(R.id.dp_pay_band);
        tvPayTime = findViewById(R.id.dp_pay_time);
        tvPayTimeLbl = findViewById(R.id.dp_pay_time_lbl);
        tvPayWin = findViewById(R.id.dp_pay_win);
        tvPayNear = findViewById(R.id.dp_pay_near);
        payChoiceRow = findViewById(R.id.dp_pay_choice_row);
        tvPayChoice = findViewById(R.id.dp_pay_choice);
        tvPayWinLbl = findViewById(R.id.dp_pay_win_lbl);
        tvPayResultStatus = findViewById(R.id.dp_pay_result_status);
        tvPayResultOutcome = findViewById(R.id.dp_pay_result_outcome);
        tvPayResultDetail = findViewById(R.id.dp_pay_result_detail);
        tvPayResultPayout = findViewById(R.id.dp_pay_result_payout);
        ivIcon = findViewById(R.id.dp_hdr_icon);
        tvIconLetter = findViewById(R.id.dp_hdr_icon_letter);

        // Band multipliers depend on the stake, so every stake change redraws the bands, the
        // payout estimate and the CTA. The listener's tag argument is not used here.
        stepper.setListener((stake, tag) -> { renderBands(); refreshPayout(); updateCta(); });
        tvCta.setOnClickListener(v -> submit());

        // The first fetch runs at once, while the poller's first run comes 30 s after onResume.
        loadRound();
    }

    @Override protected void onResume() {
        super.onResume();
        // Removing before posting keeps a single chain alive when onResume runs repeatedly without
        // a matching pause.
        handler.removeCallbacks(poller);
        handler.postDelayed(poller, 30000L);
    }

    @Override protected void onPause() {
        handler.removeCallbacks(poller);
        super.onPause();
    }

    @Override protected void onDestroy() {
        destroyed = true;
        // A null token clears every pending callback and message on this handler, the poller
        // included.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * On success it stores the round and binds it. On error it only shows a toast, so the
     * previously bound round stays on screen.
     */
    private void loadRound() {
        DailyPredictionApi.getRound(roundId, new DailyPredictionApi.Callback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                if (destroyed) return;
                round = data;
                bindRound();
                hideSkeletonIfNeeded();
            }
            @Override public void onError(String message) {
                hideSkeletonIfNeeded();
                if (!destroyed) UiToast.show(DailyPredictionDetailActivity.this, message);
            }
        });
    }

    /**
     * The firstLoad check makes this a no-op after the first call, whichever callback made it.
     */
    private void hideSkeletonIfNeeded() {
        if (!firstLoad) return;
        firstLoad = false;
        SkeletonUtil.hide(skeleton);
    }

    private void bindRound() {
        JSONObject asset = round.optJSONObject("asset");
        String coin = asset != null ? asset.optString("symbol", "") : "";
        String assetName = DailyPredictionUi.assetName(asset, coin);
        // Falls back to the ticker symbol when the localized asset name comes back empty.
        tvName.setText(assetName.isEmpty() ? coin : assetName);

        double price = round.optDouble("current_price", 0);
        double open = round.optDouble("open_price", 0);
        tvPrice.setText("$" + DailyPredictionUi.fmtPrice(price));
        // Uses the server's change_since_open when it is present and non-null, otherwise the
        // percent change from the open. For example, open 100 and price 103 give 3.0, shown as
        // "+3.00%". An open of 0 gives 0, shown green because up is chg >= 0.
        double chg = round.has("change_since_open") && !round.isNull("change_since_open")
                ? round.optDouble("change_since_open", 0)
                : (open > 0 ? (price - open) / open * 100 : 0);
        boolean up = chg >= 0;
        // Locale.US keeps a dot as the decimal separator whatever the app language.
        tvChange.setText((up ? "+" : "") + String.format(Locale.US, "%.2f", chg) + "%");
        tvChange.setTextColor(getResources().getColor(up ? R.color.ds_up : R.color.ds_down));
        tvChange.setBackgroundResource(up ? R.drawable.ds_bg_pill_up : R.drawable.ds_bg_pill_down);
        tvOpen.setText(Lang.t("شروع امروز $", "Today's open $") + DailyPredictionUi.fmtPrice(open));

        // The default is null rather than "", so DpIcons receives null when the asset has no
        // icon_url.
        String iconUrl = asset != null ? asset.optString("icon_url", null) : null;
        DpIcons.bind(ivIcon, tvIconLetter, iconUrl, coin);

        JSONObject cj = round.optJSONObject("chart");
        List<Double> points = new ArrayList<>();
        // The band bounds stay 0 when the chart or its bounds object is missing.
        double up2 = 0, dn = 0;
        if (cj != null) {
            JSONObject b = cj.optJSONObject("bounds");
            if (b != null) { up2 = b.optDouble("up", 0); dn = b.optDouble("dn", 0); }
            JSONArray pa = cj.optJSONArray("points");
            if (pa != null) for (int i = 0; i < pa.length(); i++) {
                JSONObject pt = pa.optJSONObject(i);
                // optDouble without a fallback yields NaN for a point that lacks "p", and that
                // value is still added.
                if (pt != null) points.add(pt.optDouble("p"));
            }
        }
        // Append the live price unless it already matches the last chart point
        if (price > 0 && (points.isEmpty() || Math.abs(points.get(points.size() - 1) - price) > 1e-4)) {
            // Example: a last point of 64000.00 and a live price of 64000.00005 differ by 5e-5, so
            // nothing is appended. A price of 0 is never appended.
            points.add(price);
        }
        // band_threshold defaults to 0.025 when the round omits it.
        chart.setData(open, up2, dn, round.optDouble("band_threshold", 0.025), points);
        chart.setCurrentPrice(price);

        JSONObject st = round.optJSONObject("stake");
        if (st != null) {
            // Each missing key falls back separately: min 40, max 320, step 40.
            stepper.setBounds(st.optInt("min", 40), st.optInt("max", 320), st.optInt("step", 40));
        }
        JSONObject my = round.optJSONObject("my_prediction");
        // Restores the saved band and stake only while the user has no selection, so a poll cannot
        // overwrite a pick the user has not submitted yet.
        if (my != null && selectedBand == null) {
            selectedBand = my.optString("band", null);
            stepper.setStake(my.optInt("stake", 80), "server");
        }

        tvNote.setText(DailyPredictionUi.loc(round, "multiplier_note_fa", "multiplier_note_en",
                Lang.t("ضریب تخمینی است — ضریب نهایی ساعت ۱۹:۰۰ قفل می‌شود",
                        "Estimated multiplier — the final multiplier locks at 19:00")));

        // The order matters. The bands must exist before the hint and payout read selectedBand.
        // bindSettledResult runs after refreshPayout so the result block wins on settled rounds.
        // updateCta calls updateSelectionState again.
        renderBands();
        updateSettleHint();
        refreshPayout();
        bindSettledResult();
        updateSelectionState();
        updateCta();
    }

    /**
     * VOIDED counts as settled here and is also in isRoundLocked's list.
     */
    private boolean isSettled() {
        if (round == null) return false;
        String st = round.optString("status");
        return "SETTLED".equals(st) || "VOIDED".equals(st);
    }

    /**
     * Switches the payout box between the estimate and result blocks. The result shows only when
     * the round is SETTLED or VOIDED and the user had a prediction. Any unknown result code also
     * falls back to the estimate.
     */
    private void bindSettledResult() {
        if (payResultBlock == null || payEstimateBlock == null) return;
        JSONObject my = round == null ? null : round.optJSONObject("my_prediction");
        if (!isSettled() || my == null) {
            payResultBlock.setVisibility(View.GONE);
            payEstimateBlock.setVisibility(View.VISIBLE);
            if (tvPayWinLbl != null) {
                tvPayWinLbl.setText(Lang.t("اگر درست بزنی", "If you call it right"));
            }
            return;
        }

        payResultBlock.setVisibility(View.VISIBLE);
        payEstimateBlock.setVisibility(View.GONE);

        String result = DailyPredictionUi.safeStr(my, "result");
        String yourBand = DailyPredictionUi.loc(my, "band_label_fa", "band_label_en");
        // When band_label is empty, band_sub describes the user's band instead.
        if (yourBand.isEmpty()) {
            yourBand = DailyPredictionUi.loc(my, "band_sub_fa", "band_sub_en");
        }
        String outcomeId = round.optString("outcome_band", "");
        JSONObject ob = findBand(outcomeId);
        // Uses the label of the matching band when outcome_band is found among the bands,
        // otherwise the raw id, which may be "".
        String outcomeLabel = ob != null ? DailyPredictionUi.bandLabel(ob, round) : outcomeId;

        double settlePrice = round.optDouble("settle_price", 0);
        int payout = my.optInt("payout", 0);
        int stake = my.optInt("stake", 0);

        String status;
        int statusColor;
        String payoutText;
        int payoutColor;

        // WIN and NEAR show "+payout" in their colour. LOSS shows "-stake". VOID shows the payout
        // unsigned in primary text colour. For example, a LOSS at stake 80 reads "-80" in the
        // ds_down colour.
        if ("WIN".equals(result)) {
            status = Lang.t("برد", "Win");
            statusColor = getResources().getColor(R.color.ds_up);
            payoutText = "+" + PersianNum.faGrouped(payout);
            payoutColor = statusColor;
        } else if ("NEAR".equals(result)) {
            status = Lang.t("نزدیک", "Close");
            statusColor = getResources().getColor(R.color.ds_warning);
            payoutText = "+" + PersianNum.faGrouped(payout);
            payoutColor = statusColor;
        } else if ("LOSS".equals(result)) {
            status = Lang.t("باخت", "Loss");
            statusColor = getResources().getColor(R.color.ds_down);
            payoutText = "-" + PersianNum.faGrouped(stake);
            payoutColor = statusColor;
        } else if ("VOID".equals(result)) {
            status = Lang.t("لغو", "Void");
            statusColor = getResources().getColor(R.color.ds_text_secondary);
            payoutText = PersianNum.faGrouped(payout);
            payoutColor = getResources().getColor(R.color.ds_text_primary);
        } else {
            payResultBlock.setVisibility(View.GONE);
            payEstimateBlock.setVisibility(View.VISIBLE);
            return;
        }

        tvPayResultStatus.setText(status);
        tvPayResultStatus.setTextColor(statusColor);
        tvPayResultPayout.setText(payoutText);
        tvPayResultPayout.setTextColor(payoutColor);

        // Shows both the user's band and the actual band, whichever one is non-empty, or hides the
        // line when both are empty.
        if (!yourBand.isEmpty() && !outcomeLabel.isEmpty()) {
            tvPayResultOutcome.setText(
                    Lang.t("پیش‌بینی تو: ", "Your call: ") + yourBand
                            + Lang.t("\nبازهٔ واقعی: ", "\nActual band: ") + outcomeLabel);
            tvPayResultOutcome.setVisibility(View.VISIBLE);
        } else if (!outcomeLabel.isEmpty()) {
            tvPayResultOutcome.setText(
                    Lang.t("بازهٔ واقعی: ", "Actual band: ") + outcomeLabel);
            tvPayResultOutcome.setVisibility(View.VISIBLE);
        } else if (!yourBand.isEmpty()) {
            tvPayResultOutcome.setText(
                    Lang.t("پیش‌بینی تو: ", "Your call: ") + yourBand);
            tvPayResultOutcome.setVisibility(View.VISIBLE);
        } else {
            tvPayResultOutcome.setVisibility(View.GONE);
        }

        // A settle_price of 0 or less, including a missing one, hides the closing-price line.
        if (settlePrice > 0) {
            tvPayResultDetail.setText(
                    Lang.t("قیمت پایانی: $", "Closing price: $") + DailyPredictionUi.fmtPrice(settlePrice));
            tvPayResultDetail.setVisibility(View.VISIBLE);
        } else {
            tvPayResultDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every band row from scratch, so it can run repeatedly from bind, a stake change or
     * a band tap. It reads round without a null check, so it expects a bound round.
     */
    private void renderBands() {
        bandsBox.removeAllViews();
        JSONArray arr = round.optJSONArray("bands");
        if (arr == null) return;

        boolean locked = isRoundLocked();
        // Multipliers and crowd shares are projected for the current selection and stake; the lock
        // state is passed through unchanged.
        DpBandOdds odds = DpBandOdds.project(round, selectedBand, stepper.getStake(), locked);

        String currentId = null;
        LayoutInflater inf = LayoutInflater.from(this);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject b = arr.optJSONObject(i);
            if (b == null) continue;
            String id = b.optString("id");
            if (b.optBoolean("is_current")) currentId = id;

            View row = inf.inflate(R.layout.item_dp_band, bandsBox, false);
            TextView mult = row.findViewById(R.id.dp_band_mult);
            TextView lbl = row.findViewById(R.id.dp_band_label);
            TextView sub = row.findViewById(R.id.dp_band_sub);
            TextView now = row.findViewById(R.id.dp_band_now);
            View bar = row.findViewById(R.id.dp_band_bar);

            // Direction comes only from an "UP" id prefix; every other id gets the down bar.
            boolean up = id.startsWith("UP");
            double mBand = odds.multOf(id);
            // The negated comparison also catches NaN and 0, falling back to the band's
            // est_multiplier.
            if (!(mBand > 0)) {
                mBand = b.optDouble("est_multiplier", 0);
            }
            mult.setText(DpBandOdds.fmtMult(mBand));
            mult.setTextColor(getResources().getColor(R.color.ds_text_primary));

            lbl.setText(DailyPredictionUi.bandLabel(b, round));
            // The crowd share is rounded for the text but clamped to 0..1 for the bar. For
            // example, 37.6 shows 38 and fills 0.376 of the parent width, while 120 fills the full
            // width.
            int crowd = (int) Math.round(odds.crowdOf(id));
            sub.setText(DailyPredictionUi.crowdLine(b, crowd, round));
            now.setVisibility(b.optBoolean("is_current") ? View.VISIBLE : View.GONE);
            bar.setBackgroundResource(up ? R.drawable.ds_dp_bar_up : R.drawable.ds_dp_bar_dn);
            float ratio = (float) Math.max(0, Math.min(1, odds.crowdOf(id) / 100.0));
            // Bar width depends on the parent's measured width, so size it after layout
            bar.post(() -> {
                int w = Math.round(((View) bar.getParent()).getWidth() * ratio);
                bar.getLayoutParams().width = w;
                // A zero width turns the bar INVISIBLE rather than GONE, so the row keeps its
                // layout.
                bar.setVisibility(w > 0 ? View.VISIBLE : View.INVISIBLE);
                bar.requestLayout();
            });

            row.setBackgroundResource(id.equals(selectedBand)
                    ? R.drawable.ds_dp_band_selected : R.drawable.ds_dp_card);
            // A tap stores the band and reruns the same renderers as bindRound, except the settled
            // result. The nested renderBands replaces the tapped row itself.
            row.setOnClickListener(v -> {
                selectedBand = id;
                chart.setHighlightBand(id);
                renderBands();
                updateSettleHint();
                refreshPayout();
                updateSelectionState();
                updateCta();
            });
            bandsBox.addView(row);
        }
        // currentId is the last band flagged is_current, or null when none is, which the chart
        // receives as is.
        chart.setCurrentBand(currentId);
        if (selectedBand != null) chart.setHighlightBand(selectedBand);
    }

    /**
     * Linear search over the round's bands by id; returns null when round, bands or id is null, or
     * when nothing matches.
     */
    private JSONObject findBand(String id) {
        JSONArray arr = round == null ? null : round.optJSONArray("bands");
        if (arr == null || id == null) return null;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject b = arr.optJSONObject(i);
            if (b != null && id.equals(b.optString("id"))) return b;
        }
        return null;
    }

    /**
     * A null round counts as locked, so no entry is allowed before data arrives. Four statuses
     * lock entry, and two of them also count as settled.
     */
    private boolean isRoundLocked() {
        if (round == null) return true;
        String st = round.optString("status");
        return "LOCKED".equals(st) || "SETTLING".equals(st) || "SETTLED".equals(st)
                || "VOIDED".equals(st);
    }

    private boolean hasBandSelection() {
        return selectedBand != null && !selectedBand.isEmpty();
    }

    /**
     * This fixed sentence starts every variant of the settle hint.
     */
    private static String entryWindowHint() {
        return Lang.t("شرکت در مسابقه تا ساعت ۱۷ بدون جم و از ۱۷ تا ۱۹ با جم ممکن است. ",
                "You can enter free until 17:00, and with gems between 17:00 and 19:00. ");
    }

    /**
     * Three texts: no valid band selected (secondary colour); a band selected with a saved
     * prediction; a band selected without one. Both selected cases use the selected band's label,
     * which may differ from the saved band.
     */
    private void updateSettleHint() {
        if (tvSettleHint == null || round == null) return;
        JSONObject band = findBand(selectedBand);
        JSONObject my = round.optJSONObject("my_prediction");
        if (band == null) {
            tvSettleHint.setText(entryWindowHint()
                    + Lang.t(
                    "ساعت ۲۳:۳۰ قیمت پایانی این ارز مشخص می‌شود. یکی از بازه‌های زیر را انتخاب کن تا ببینی پیش‌بینی‌ات در آن لحظه در کدام گزینه قرار می‌گیرد.",
                    "The closing price for this coin is set at 23:30. Pick one of the bands below to see where your call lands at that moment."));
            tvSettleHint.setTextColor(getResources().getColor(R.color.ds_text_secondary));
            return;
        }
        String label = DailyPredictionUi.bandLabel(band, round);
        if (my != null) {
            tvSettleHint.setText(entryWindowHint()
                    + Lang.t(
                    "ساعت ۲۳:۳۰ قیمت پایانی این ارز مشخص می‌شود. پیش‌بینی ثبت‌شده‌ات این است: اگر در آن لحظه قیمت در بازهٔ «",
                    "The closing price for this coin is set at 23:30. Your submitted call: if the price is in the \"")
                    + label + Lang.t(
                    "» باشد، برنده می‌شوی.",
                    "\" band at that moment, you win."));
        } else {
            tvSettleHint.setText(entryWindowHint()
                    + Lang.t(
                    "ساعت ۲۳:۳۰ قیمت پایانی این ارز مشخص می‌شود. اگر در آن لحظه قیمت در بازهٔ «",
                    "The closing price for this coin is set at 23:30. If the price is in the \"")
                    + label + Lang.t(
                    "» باشد، پیش‌بینی‌ات درست است.",
                    "\" band at that moment, your call is right."));
        }
        tvSettleHint.setTextColor(getResources().getColor(R.color.ds_text_primary));
    }

    /**
     * The stepper accepts input only while the round is open and the user has a band or a saved
     * prediction. Otherwise the payout box dims to 0.42, unless a settled result is being shown.
     */
    private void updateSelectionState() {
        if (round == null) return;

        boolean locked = isRoundLocked();
        boolean hasBand = hasBandSelection();
        JSONObject my = round.optJSONObject("my_prediction");

        boolean canInteract = !locked && (hasBand || my != null);
        stepper.setInteractive(canInteract);

        if (payoutBox != null) {
            boolean settledResult = isSettled() && round.optJSONObject("my_prediction") != null;
            payoutBox.setAlpha(settledResult || canInteract ? 1f : 0.42f);
        }
    }

    /**
     * Returns early on settled rounds so the result block from bindSettledResult is left alone.
     * Without a selection, every estimate field shows a dash.
     */
    private void refreshPayout() {
        if (round == null) return;
        if (isSettled()) return;
        JSONObject my = round.optJSONObject("my_prediction");

        if (!hasBandSelection()) {
            if (payChoiceRow != null) payChoiceRow.setVisibility(View.GONE);
            tvPayBand.setText("—");
            tvPayTime.setText("—");
            tvPayWin.setText("—");
            if (tvPayWinLbl != null) {
                tvPayWinLbl.setText(Lang.t("اگر درست بزنی", "If you call it right"));
            }
            return;
        }

        JSONObject band = findBand(selectedBand);
        String choiceLabel = band != null ? DailyPredictionUi.bandLabel(band, round) : "";
        if (payChoiceRow != null && tvPayChoice != null) {
            if (!choiceLabel.isEmpty()) {
                tvPayChoice.setText(choiceLabel);
                payChoiceRow.setVisibility(View.VISIBLE);
            } else {
                payChoiceRow.setVisibility(View.GONE);
            }
        }

        JSONObject window = round.optJSONObject("window");
        int stake = stepper.getStake();
        boolean locked = isRoundLocked();
        DpBandOdds odds = DpBandOdds.project(round, selectedBand, stake, locked);

        // Same fallback as in renderBands: a non-positive or NaN projection falls back to
        // est_multiplier when the band exists.
        double mBand = odds.multOf(selectedBand);
        if (!(mBand > 0) && band != null) {
            mBand = band.optDouble("est_multiplier", 0);
        }

        // The saved prediction's time multiplier applies only while band and stake are unchanged
        boolean savedStake = my != null && selectedBand != null
                && selectedBand.equals(my.optString("band"))
                && stake == my.optInt("stake", -1);
        // Example: a saved band UP1 at stake 80 with a time_mult of 1.2, and a window time_mult of
        // 1.0. At stake 80 the estimate uses 1.2; stepping to 120 switches to 1.0. With neither
        // source, the multiplier stays 1.
        double mTime = 1;
        if (savedStake && my.has("time_mult")) {
            mTime = my.optDouble("time_mult", 1);
        } else if (window != null) {
            mTime = window.optDouble("time_mult", 1);
        }

        tvPayBand.setText(String.format(Locale.US, "%.2fx", mBand));
        tvPayTime.setText(String.format(Locale.US, "%.2fx", mTime));
        if (window != null) {
            tvPayTimeLbl.setText(Lang.t("ضریب زمان (پنجره ", "Time multiplier (window ")
                    + DailyPredictionUi.windowLabel(window) + ")");
        }

        // The prize is the band multiplier times the stake times the time multiplier, rounded. For
        // example, 2.5 × 80 × 1.2 = 240 coins.
        int win = (int) Math.round(mBand * stake * mTime);
        tvPayWin.setText(PersianNum.faGrouped(win) + Lang.t(" کوین", " coins"));
        if (tvPayWinLbl != null) {
            // The label says whether the estimate matches the saved call, differs from it, or is a
            // fresh pick.
            if (savedStake) {
                tvPayWinLbl.setText(Lang.t("جایزه تخمینی در صورت برد", "Estimated prize if you win"));
            } else if (my != null) {
                tvPayWinLbl.setText(Lang.t("جایزه تخمینی پس از تغییر", "Estimated prize after the change"));
            } else {
                tvPayWinLbl.setText(Lang.t("اگر درست بزنی", "If you call it right"));
            }
        }

        // near_miss_refund defaults to 0.30. For example, a stake of 80 returns round(24.0) = 24
        // coins, shown as 30%.
        double nm = round.optDouble("near_miss_refund", 0.30);
        int returned = (int) Math.round(stake * nm);
        int pct = (int) Math.round(nm * 100);
        tvPayNear.setText(Lang.t(
                "اگر بازه‌ی مجاور درست از آب دربیاید، بازگشت ",
                "If the neighbouring band turns out right, ")
                + PersianNum.fa(pct) + Lang.t("٪ کوین (",
                "% of your coins come back (")
                + PersianNum.fa(returned) + Lang.t(" کوین).", " coins)."));
    }

    /**
     * Sets the CTA's enabled state, text and background with this priority: locked, nothing
     * chosen, change an existing call, enter in a gem window, free entry. The membership slot is
     * cleared first on every call so badges never pile up.
     */
    private void updateCta() {
        if (round == null) return;
        JSONObject my = round.optJSONObject("my_prediction");
        JSONObject window = round.optJSONObject("window");
        boolean hasGemWindow = window != null && window.optInt("gem_cost", 0) > 0;
        boolean gemChangeCovered = round.optBoolean("change_covered_by_membership", false);
        boolean gemWindowCovered = round.optBoolean("gem_window_covered_by_membership", false);
        boolean locked = isRoundLocked();

        ctaGoldSlot.removeAllViews();
        ctaGoldSlot.setVisibility(View.GONE);
        // Runs here so the stepper and the payout dimming follow the same lock and selection state
        // as the button.
        updateSelectionState();

        if (locked) {
            tvCta.setEnabled(false);
            tvCta.setAlpha(0.75f);
            if (isSettled() && my != null) {
                tvCta.setText(Lang.t("نتیجهٔ امروز مشخص شد", "Today's result is in"));
            } else {
                tvCta.setText(Lang.t("زمان شرکت در مسابقه به پایان رسید.", "Entry for this contest has closed."));
            }
            tvCta.setBackgroundResource(R.drawable.ds_dp_cta);
            return;
        }

        // A saved prediction alone keeps the button enabled even with no band selected.
        if (my == null && !hasBandSelection()) {
            tvCta.setEnabled(false);
            tvCta.setAlpha(0.75f);
            tvCta.setText(Lang.t("اول یک گزینه را انتخاب کن", "Pick an option first"));
            tvCta.setBackgroundResource(R.drawable.ds_dp_cta);
            return;
        }

        tvCta.setEnabled(true);
        tvCta.setAlpha(1f);

        if (my != null) {
            // When membership covers the change, a badge chip shows and the normal background is
            // used; otherwise the label shows gem_change_cost, default 25, on the gem background.
            if (gemChangeCovered) {
                ctaGoldSlot.setVisibility(View.VISIBLE);
                ctaGoldSlot.addView(MembershipBadge.chip(this));
                tvCta.setText(Lang.t("تغییر پیش‌بینی", "Change prediction"));
                tvCta.setBackgroundResource(R.drawable.ds_dp_cta);
            } else {
                int cost = round.optInt("gem_change_cost", 25);
                tvCta.setText(Lang.t("تغییر با ", "Change for ") + PersianNum.fa(cost)
                        + Lang.t(" جم", " gems"));
                tvCta.setBackgroundResource(R.drawable.ds_dp_cta_gem);
            }
        } else if (hasGemWindow) {
            // Gem-window entry follows the same pattern, driven by
            // gem_window_covered_by_membership and the window's gem_cost.
            if (gemWindowCovered) {
                ctaGoldSlot.setVisibility(View.VISIBLE);
                ctaGoldSlot.addView(MembershipBadge.chip(this));
                tvCta.setText(Lang.t("ثبت پیش‌بینی", "Submit prediction"));
                tvCta.setBackgroundResource(R.drawable.ds_dp_cta);
            } else {
                int cost = window.optInt("gem_cost", 30);
                tvCta.setText(Lang.t("ثبت با ", "Submit for ") + PersianNum.fa(cost)
                        + Lang.t(" جم", " gems"));
                tvCta.setBackgroundResource(R.drawable.ds_dp_cta_gem);
            }
        } else {
            tvCta.setText(Lang.t("ثبت پیش‌بینی", "Submit prediction"));
            tvCta.setBackgroundResource(R.drawable.ds_dp_cta);
        }
    }

    /**
     * Ignores taps while a request is pending or before a round exists, and asks for a band when
     * none is selected.
     */
    private void submit() {
        if (inFlight || round == null) return;
        if (selectedBand == null) {
            Toast.makeText(this, Lang.t("یک بازه انتخاب کن", "Pick a band"), Toast.LENGTH_SHORT).show();
            return;
        }
        inFlight = true;
        // The lowered alpha marks the pending request; both callbacks restore it to 1.
        tvCta.setAlpha(0.6f);
        // A fresh UUID is made on each submit call, so a retry after an error carries a different
        // key.
        String idempotencyKey = UUID.randomUUID().toString();
        JSONObject my = round.optJSONObject("my_prediction");
        DailyPredictionApi.ErrorAwareCallback<JSONObject> cb = new DailyPredictionApi.ErrorAwareCallback<JSONObject>() {
            @Override public void onSuccess(JSONObject data) {
                if (destroyed) return;
                inFlight = false;
                tvCta.setAlpha(1f);
                hapticWin();
                // On success the round is reloaded, so my_prediction, the CTA and the payout
                // labels reflect the server's state.
                loadRound();
                showPredictSuccessSheet();
            }
            @Override public void onError(String message) {
                inFlight = false;
                tvCta.setAlpha(1f);
                UiToast.show(DailyPredictionDetailActivity.this, message);
            }
            // Structured errors are reduced to their message and handled like plain errors.
            @Override public void onDpError(DailyPredictionApi.DpError e) {
                onError(e.message);
            }
        };
        // The presence of my_prediction at the moment of submission decides between changing and
        // creating.
        if (my != null) {
            DailyPredictionApi.changePredict(roundId, selectedBand, stepper.getStake(), idempotencyKey, cb);
        } else {
            DailyPredictionApi.predict(roundId, selectedBand, stepper.getStake(), idempotencyKey, cb);
        }
    }

    /**
     * Shows a bottom sheet confirming the submission; its close button dismisses it.
     */
    private void showPredictSuccessSheet() {
        BottomSheetDialog sheet = DsBottomSheet.create(this);
        View view = LayoutInflater.from(this).inflate(R.layout.sheet_dp_predict_done, null);
        sheet.setContentView(view);
        view.findViewById(R.id.dp_predict_done_close).setOnClickListener(v -> sheet.dismiss());
        sheet.show();
    }

    private void hapticWin() {
        try {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // The pattern waits 0 ms, vibrates 20 ms, pauses 40 ms, then vibrates 20 ms; -1
                // means no repeat. Any exception is swallowed so haptics cannot break the success
                // flow.
                v.vibrate(new long[]{0, 20, 40, 20}, -1);
            }
        } catch (Exception ignored) { }
    }
}
