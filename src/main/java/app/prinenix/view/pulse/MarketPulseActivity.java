/*
 * Runs the Market Pulse screen as a polling loop over one server state. onResume calls load and
 * starts tick. tick redraws the countdown each second and calls load again once the poll interval
 * has passed. Each successful load replaces state, rebuilds every view through render, and then
 * fetches chart prices. Predict, boost, restore and self-cap actions set busy, re-render so the
 * buttons lock, and send their request with reloadAfter, which clears busy and usually reloads.
 * state, stake, busy and destroyed are shared by all callbacks, and each network callback checks
 * destroyed before touching any view.
 */
package app.prinenix.view.pulse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.prinenix.R;
import app.prinenix.app.AppController;
import app.prinenix.helper.AuthGate;
import app.prinenix.helper.DsBottomSheet;
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.PulseApi;
import app.prinenix.helper.PulseCopy;
import app.prinenix.helper.PulseOdds;
import app.prinenix.model.PulseRound;
import app.prinenix.model.PulseState;
import app.prinenix.view.custom.PulseChartView;
import app.prinenix.view.custom.PulseRingView;
import app.prinenix.view.dialog.NotEnoughGemsSheet;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Market Pulse: short rounds on whether the asset (BTC) ends up or down from the round's open
 * price. Shows the wallet, the live round's timer ring and price chart, the crowd split with the
 * payout each side would get, stake chips and the up/down (and flat, when enabled) buttons, the
 * last result, the gem items and the daily ticket cap where the state offers them, and history,
 * leaderboard, round detail and rules in sheets. It polls pulse/state every poll_seconds.
 * Built in code; the sheets use the sheet_pulse_* layouts.
 */
public class MarketPulseActivity extends AppCompatActivity {

    /**
     * ARGB fills for the three side buttons; DOWN is also the colour of the not-enough-gems
     * warning in boost rows.
     */
    private static final int UP = 0xFF16A34A, DOWN = 0xFFEA3943, FLAT = 0xFF8E8E93;

    /**
     * Bound to the main looper, so tick and everything it draws run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last state from pulse/state; it is null until the first load succeeds, which is why
     * tick, the click handlers and renderTimer check it before use.
     */
    private PulseState state;
    /**
     * The selected chip value; it stays 0 until the first render picks a valid option.
     */
    private int stake;
    /**
     * busy is true while an action request is in flight; render disables the side buttons and
     * boost clicks return early while it is set. destroyed is set in onDestroy so that late
     * callbacks leave the views alone.
     */
    private boolean busy, destroyed;
    /**
     * Wall-clock time at which the last load started; tick measures the poll interval from it.
     */
    private long lastPoll;
    private int textColor, mutedColor;

    private TextView wallet, assetLine, phaseText, timerText, poolText, myLine, prevLine, nextLine;
    private PulseRingView ring;
    private PulseChartView chart;
    private LinearLayout stakeRow, boostBox;
    private Button upBtn, downBtn, flatBtn;

    /**
     * Runs every second while resumed: it redraws the timer locally and reloads state only when
     * the poll interval has elapsed.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;
            renderTimer();
            // The interval is pollSeconds with a floor of 3 s (for example, pollSeconds 1 gives
            // 3000 ms); before any state arrives it is 5000 ms.
            long poll = state != null ? Math.max(3, state.pollSeconds) * 1000L : 5000L;
            if (System.currentTimeMillis() - lastPoll >= poll) load();
            // Reposts itself; onPause and onDestroy remove it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapForActivity(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dark-mode preference picks the text colours here and the background below; the
        // sheets do not use them.
        boolean dark = AppController.getInstance().getPrefManger().getIsDarkMode();
        textColor = getResources().getColor(dark ? R.color.white : R.color.ds_text_primary);
        mutedColor = getResources().getColor(dark ? R.color.whitee : R.color.ds_text_secondary);
        int pad = dp(16);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(getResources().getColor(dark ? R.color.darkestGray : R.color.ds_surface));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        // The arrow points the other way when PulseCopy.isFa() is true, so it matches the reading
        // direction.
        TextView back = text(PulseCopy.isFa() ? "→" : "←", 22, textColor);
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(v -> finish());
        bar.addView(back);
        TextView title = text(PulseCopy.marketPulse(), 20, textColor);
        title.setTypeface(null, Typeface.BOLD);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView rules = text("?", 20, textColor);
        rules.setPadding(pad, 0, 0, 0);
        rules.setOnClickListener(v -> showRules());
        bar.addView(rules);
        root.addView(bar);

        wallet = text("", 14, mutedColor);
        wallet.setPadding(0, dp(8), 0, dp(8));
        root.addView(wallet);

        FrameLayout ringBox = new FrameLayout(this);
        ring = new PulseRingView(this);
        // A 170 dp ring centred in a 180 dp tall box, with the timer and phase text overlaid in a
        // 140 dp column.
        ringBox.addView(ring, new FrameLayout.LayoutParams(dp(170), dp(170), Gravity.CENTER));
        LinearLayout center = new LinearLayout(this);
        center.setOrientation(LinearLayout.VERTICAL);
        center.setGravity(Gravity.CENTER);
        timerText = text("--:--", 26, textColor);
        timerText.setGravity(Gravity.CENTER);
        phaseText = text("", 12, mutedColor);
        phaseText.setGravity(Gravity.CENTER);
        center.addView(timerText);
        center.addView(phaseText);
        ringBox.addView(center, new FrameLayout.LayoutParams(dp(140), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(ringBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));

        assetLine = text("", 15, textColor);
        assetLine.setGravity(Gravity.CENTER);
        root.addView(assetLine);
        chart = new PulseChartView(this);
        root.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150)));

        poolText = text("", 14, textColor);
        poolText.setGravity(Gravity.CENTER);
        poolText.setPadding(0, dp(8), 0, dp(8));
        root.addView(poolText);

        stakeRow = new LinearLayout(this);
        stakeRow.setGravity(Gravity.CENTER);
        root.addView(stakeRow);

        LinearLayout sides = new LinearLayout(this);
        // The last argument is the side string sent to the server; it is compared with mySide in
        // sideButton.
        upBtn = sideButton(PulseCopy.up(), UP, "UP");
        flatBtn = sideButton(PulseCopy.flat(), FLAT, "FLAT");
        downBtn = sideButton(PulseCopy.down(), DOWN, "DOWN");
        sides.addView(upBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sides.addView(flatBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sides.addView(downBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(sides);

        myLine = text("", 14, textColor);
        myLine.setPadding(0, dp(8), 0, 0);
        root.addView(myLine);
        prevLine = text("", 14, mutedColor);
        prevLine.setPadding(0, dp(8), 0, dp(8));
        // Opens the detail sheet of the previous round, but only once the state holds one.
        prevLine.setOnClickListener(v -> {
            if (state != null && state.previous != null) showRoundDetail(state.previous);
        });
        root.addView(prevLine);
        nextLine = text("", 13, mutedColor);
        root.addView(nextLine);

        boostBox = new LinearLayout(this);
        boostBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(boostBox);

        LinearLayout more = new LinearLayout(this);
        Button history = new Button(this);
        history.setText(PulseCopy.history());
        history.setOnClickListener(v -> showHistory());
        Button board = new Button(this);
        board.setText(PulseCopy.leaderboard());
        board.setOnClickListener(v -> showLeaderboard());
        more.addView(history, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        more.addView(board, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(more);

        setContentView(scroll);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads at once, then starts tick; tick's first run finds lastPoll fresh and does not load
        // a second time.
        load();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        // Stops polling while the screen is hidden; requests already sent still call back and
        // render.
        handler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // A null token removes every runnable and message posted on this handler, not just tick.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void load() {
        // Stamped before the request, so a slow response does not delay the next poll.
        lastPoll = System.currentTimeMillis();
        PulseApi.getState(new PulseApi.Callback<PulseState>() {
            @Override
            public void onSuccess(PulseState s) {
                if (destroyed) return;
                state = s;
                render();
                // Prices load only after a state arrives, because loadPrices reads state.current
                // and the server clock.
                loadPrices();
            }

            @Override
            public void onError(String errorMessage) {
                if (destroyed) return;
                // An error is shown only when no state has ever loaded; later failures keep the
                // last state on screen.
                if (state == null) phaseText.setText(errorMessage);
            }
        });
    }

    private void loadPrices() {
        PulseRound r = state.current;
        // Fetches from the current round's start, or from 0 when there is no round or no known
        // start.
        long from = r != null && r.startsAtMs > 0 ? r.startsAtMs : 0;
        PulseApi.getPrices(from, state.nowServerMs(), new PulseApi.Callback<List<PulseApi.Tick>>() {
            @Override
            public void onSuccess(List<PulseApi.Tick> ticks) {
                if (destroyed) return;
                List<Double> prices = new ArrayList<>();
                for (PulseApi.Tick t : ticks) prices.add(t.price);
                // An empty tick list leaves the previous chart in place.
                if (!prices.isEmpty()) chart.setPrices(prices);
                if (state != null && state.current != null) {
                    // Rewrites the line render set, adding the chart's last price. Between render
                    // and this callback the line shows no live price.
                    Double last = chart.lastPrice();
                    assetLine.setText(state.assetName + "   " + PulseCopy.startPrice() + ": " + price(state.current.openPrice)
                            + (last != null ? "   $" + price(last) : ""));
                }
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private void render() {
        // Tickets left are clamped at 0, so limit 10 with 12 used shows "0/10".
        wallet.setText(PulseCopy.coin() + ": " + fmt(state.balance) + "   💎 " + state.gems
                + "   🔥 " + state.streak + "   " + PulseCopy.ticket() + ": "
                + Math.max(0, state.quotaLimit - state.quotaUsed) + "/" + state.quotaLimit
                + (state.shieldActive ? "   🛡" : ""));
        PulseRound r = state.current;
        chart.setOpenPrice(r != null ? r.openPrice : null);
        assetLine.setText(state.assetName + (r != null ? "   " + PulseCopy.startPrice() + ": " + price(r.openPrice) : ""));

        // Falls back to the first option when the stake is unset or the server no longer offers
        // it; for example, options {10, 50, 100} with stake 25 select 10. This needs stakeOptions
        // to have at least one entry.
        if (stake == 0 || !contains(state.stakeOptions, stake)) stake = state.stakeOptions[0];
        stakeRow.removeAllViews();
        for (final int option : state.stakeOptions) {
            TextView chip = text(String.valueOf(option), 14, option == stake ? Color.WHITE : textColor);
            chip.setPadding(dp(14), dp(6), dp(14), dp(6));
            chip.setBackgroundColor(option == stake ? getResources().getColor(R.color.ds_brand) : Color.TRANSPARENT);
            // A chip click re-renders the whole screen, which moves the highlight and recomputes
            // the payout ratios for the new stake.
            chip.setOnClickListener(v -> {
                stake = option;
                render();
            });
            stakeRow.addView(chip);
        }

        flatBtn.setVisibility(state.flatBandEnabled ? android.view.View.VISIBLE : android.view.View.GONE);
        // Bets are open only while the round accepts predictions and no action is in flight.
        boolean open = r != null && r.isAccepting() && !busy;
        upBtn.setEnabled(open);
        downBtn.setEnabled(open);
        flatBtn.setEnabled(open);
        if (r != null) {
            // Each side's preview ratio depends on the selected stake, so these labels change with
            // the chips.
            double upRatio = PulseOdds.previewRatio(state, r, "UP", stake);
            double downRatio = PulseOdds.previewRatio(state, r, "DOWN", stake);
            upBtn.setText(PulseCopy.up() + "  ×" + ratio(upRatio));
            downBtn.setText(PulseCopy.down() + "  ×" + ratio(downRatio));
            flatBtn.setText(PulseCopy.flat() + "  ×" + ratio(PulseOdds.previewRatio(state, r, "FLAT", stake)));
            String crowd = r.isAccepting() ? (r.playersCount == 0 ? PulseCopy.firstPredict() : PulseCopy.crowdForming())
                    : PulseCopy.predictionsLocked();
            // The down share is derived as 100 minus upPercent (62 up shows 38 down); the flat
            // share is not shown in this split.
            poolText.setText(crowd + "\n" + PulseCopy.up() + " " + r.upPercent() + "%   ·   " + (100 - r.upPercent()) + "% "
                    + PulseCopy.down() + "   ·   " + PulseCopy.playersJoined(String.valueOf(r.playersCount)));
            // Shows the user's pick when there is one. Otherwise it stays empty while accepting
            // and says locked after that.
            myLine.setText(r.hasPrediction ? PulseCopy.t("پیش‌بینی تو: ", "Your pick: ") + sideName(r.mySide)
                    + " · " + fmt(r.myStake) + " " + PulseCopy.coin() : (r.isAccepting() ? "" : PulseCopy.roundLocked()));
        } else {
            poolText.setText(PulseCopy.soon());
            myLine.setText("");
        }

        PulseRound p = state.previous;
        if (p != null) {
            String line = PulseCopy.roundPrev() + ": " + (p.isVoided() ? PulseCopy.voided()
                    : PulseCopy.priceStart() + " " + price(p.openPrice) + " → " + PulseCopy.priceEnd() + " " + price(p.closePrice)
                    + " (" + sideName(p.outcome) + ")");
            // The outcome line is built even for voided rounds, but the user's result is added
            // only when hasResult is set.
            if (p.hasResult) {
                line += "\n" + PulseCopy.yourResult() + ": " + (p.myWon ? "+" + fmt(p.myPayout) + " " + PulseCopy.coin()
                        : PulseCopy.t("باخت", "Lost"));
            }
            prevLine.setText(line);
        } else {
            prevLine.setText("");
        }
        PulseRound n = state.next;
        if (n != null && n.startsAtMs > 0) {
            // Minutes are rounded up with a floor of 1. Example: 61 s left gives (61000 + 59999) /
            // 60000 = 2; a start time already past still shows 1.
            long mins = Math.max(1, (n.startsAtMs - state.nowServerMs() + 59_999) / 60_000);
            nextLine.setText(PulseCopy.roundNext() + ": " + PulseCopy.minutesLater(String.valueOf(mins)));
        } else {
            nextLine.setText("");
        }
        // render always finishes by rebuilding the boost rows and the timer, so any action that
        // calls render also refreshes them.
        renderBoosts();
        renderTimer();
    }

    /** The gem items, the streak restore and the ticket cap, each where the state offers it. */
    private void renderBoosts() {
        // The rows are rebuilt from scratch on each render, so each row's action holds the state
        // it was built from.
        boostBox.removeAllViews();
        final PulseRound r = state.current;
        // Double win is offered only for a current round that is accepting, already has the user's
        // pick, and does not carry double_win yet.
        if (r != null && r.isAccepting() && r.hasPrediction && !r.myBoosts.contains("double_win")
                && state.canUseDoubleWin()) {
            boostRow(getString(R.string.pulse_double_win), getString(R.string.pulse_double_win_desc),
                    gems(state.costDoubleWin), state.costDoubleWin,
                    () -> boost("double_win", r.roundNo, null));
        }
        // When no ticket can be bought, the else branch shows an info row only if the absolute cap
        // has been reached; otherwise no ticket row appears.
        if (state.canBuyExtraTicket()) {
            boostRow(PulseCopy.ticketsBuyTitle(), PulseCopy.ticketsBuyDesc(state.quotaAbsoluteMax),
                    PulseCopy.ticketsBoost() + " · " + gems(state.costExtraTicket), state.costExtraTicket,
                    () -> boost("extra_ticket", null, null));
        } else if (state.ticketsAtAbsoluteCap()) {
            boostRow(PulseCopy.ticketsBuyTitle(), PulseCopy.ticketsResetTomorrow(), null, 0, null);
        }
        if (state.canPurchaseShield()) {
            String desc = PulseCopy.shieldDesc(state.shieldCost(), state.shieldUsedInStreak);
            // A shield granted by membership shows an activate button with cost 0, so the gem
            // check never blocks it.
            if (state.shieldFreeFromMembership) {
                boostRow(PulseCopy.shieldTitle(), desc + "\n" + PulseCopy.goldFree(), PulseCopy.goldActivate(), 0,
                        () -> boost("shield", null, null));
            } else {
                boostRow(PulseCopy.shieldTitle(), desc, gems(state.shieldCost()), state.shieldCost(),
                        () -> boost("shield", null, null));
            }
        }
        if (state.restoreAvailable) {
            // Seconds left are rounded up to whole minutes, so 61 s shows 2.
            String left = state.restoreSecondsLeft > 0
                    ? "\n⏳ " + PulseCopy.minutes(String.valueOf((state.restoreSecondsLeft + 59) / 60)) : "";
            boostRow(PulseCopy.restoreTitle(), PulseCopy.restoreDesc(state.restoreValue) + left,
                    gems(state.costStreakRestore), state.costStreakRestore, this::restoreStreak);
        }
        // Membership gives an info row only. Without it, the purchase row appears only while
        // no-fee is inactive, so an active purchase shows nothing.
        if (state.noFeeFromMembership) {
            boostRow(PulseCopy.noFeeTitle(), PulseCopy.noFeeGoldDesc(), PulseCopy.goldFree(), 0, null);
        } else if (!state.noFeeActive) {
            // The fee rate is shown as a percentage through fmt, which drops a trailing .0 and
            // otherwise keeps one decimal.
            boostRow(PulseCopy.noFeeTitle(), PulseCopy.noFeeDesc(fmt(state.feeRate * 100) + "%"),
                    gems(state.costNoFee24h), state.costNoFee24h, () -> boost("no_fee_24h", null, null));
        }
        // The self-cap row is always present; its cost of 0 means it never shows the gem warning.
        boostRow(getString(R.string.pulse_self_cap),
                (state.selfCap != null ? PulseCopy.ticket() + ": " + state.selfCap : getString(R.string.pulse_no_cap))
                        + "   ·   " + getString(R.string.pulse_cap_max, state.quotaAbsoluteMax),
                getString(R.string.pulse_change), 0, this::showSelfCap);
    }

    /**
     * One row: title, description and a button with {@code label} that runs {@code action}
     * (without an action the label is plain text). When the gems don't cover {@code cost}, the row
     * says so and the button opens the not-enough-gems sheet instead.
     */
    private void boostRow(final String title, String desc, String label, final int cost, final Runnable action) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(10), 0, dp(10));
        LinearLayout texts = new LinearLayout(this);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView t = text(title, 15, textColor);
        t.setTypeface(null, Typeface.BOLD);
        texts.addView(t);
        texts.addView(text(desc, 13, mutedColor));
        // The gem warning appears only on rows that have an action to run.
        if (action != null && cost > state.gems) texts.addView(text(PulseCopy.notEnoughGems(), 13, DOWN));
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (action == null) {
            // Without an action or a label, the row is just title and description.
            if (label != null) row.addView(text(label, 13, mutedColor));
        } else {
            Button b = new Button(this);
            b.setAllCaps(false);
            b.setText(label);
            // Login comes first. The click then checks busy and the gems again against the newest
            // state, because that state may have changed since the row was built.
            b.setOnClickListener(v -> AuthGate.requireLogin(this, null, () -> {
                if (busy || state == null) return;
                if (cost > state.gems) {
                    NotEnoughGemsSheet.showForCost(this, title, cost, state.gems);
                    return;
                }
                action.run();
            }));
            row.addView(b);
        }
        boostBox.addView(row);
    }

    private void renderTimer() {
        // Before the first state, or between rounds, the ring and text keep whatever they last
        // showed.
        if (state == null || state.current == null) return;
        PulseRound r = state.current;
        long now = state.nowServerMs();
        if (r.isAccepting()) {
            // Integer division floors to whole seconds, clamped at 0 once the lock time has
            // passed.
            long left = Math.max(0, (r.locksAtMs - now) / 1000);
            // The phase length is passed so the ring can draw the elapsed fraction; the locked
            // phase uses durationSeconds instead.
            ring.setTimer(PulseRingView.PHASE_ACCEPTING, left, state.acceptSeconds);
            timerText.setText(clock(left));
            phaseText.setText(PulseCopy.untilLock());
        } else if (r.isLocked()) {
            long left = Math.max(0, (r.endsAtMs - now) / 1000);
            ring.setTimer(PulseRingView.PHASE_LOCKED, left, state.durationSeconds);
            timerText.setText(clock(left));
            phaseText.setText(PulseCopy.untilResult());
        } else {
            ring.setTimer(PulseRingView.PHASE_CALCULATING, 0, 0);
            timerText.setText("…");
            phaseText.setText(PulseCopy.calculating());
        }
    }

    private Button sideButton(String label, int color, final String side) {
        Button b = new Button(this);
        b.setText(label);
        b.setTextColor(Color.WHITE);
        b.setBackgroundColor(color);
        b.setAllCaps(false);
        b.setOnClickListener(v -> AuthGate.requireLogin(this, null, () -> {
            PulseRound r = state != null ? state.current : null;
            // Tapping a different side than an existing pick in an accepting round goes to
            // changePick. Tapping the same side, or tapping with no pick yet, goes to predict.
            if (r != null && r.isAccepting() && r.hasPrediction && !side.equals(r.mySide)) changePick(side);
            else predict(side);
        }));
        return b;
    }

    /** Moves the pick to another side: change_pick, free when the membership says so. */
    private void changePick(final String side) {
        // The round number is captured now, so a state refresh while the dialog is open cannot
        // retarget the change.
        final long roundNo = state.current.roundNo;
        final boolean free = state.changeFreeFromMembership;
        final String title = getString(R.string.pulse_change_pick);
        // The gem shortfall is checked only for the paid change; a free change goes straight to
        // the confirmation dialog.
        if (!free && state.costChangePick > state.gems) {
            NotEnoughGemsSheet.showForCost(this, title, state.costChangePick, state.gems);
            return;
        }
        new AlertDialog.Builder(this).setTitle(title)
                .setMessage(sideName(state.current.mySide) + (PulseCopy.isFa() ? " ← " : " → ") + sideName(side) + "\n"
                        + (free ? PulseCopy.changeFree() : gems(state.costChangePick)))
                .setPositiveButton(R.string.label_ok, (d, w) -> boost("change_pick", roundNo, side))
                .setNegativeButton(R.string.label_cancel, null).show();
    }

    private void boost(String item, Long roundNo, String side) {
        // busy is set and the screen re-rendered before the request, so the side buttons lock at
        // once.
        busy = true;
        render();
        PulseApi.boost(item, roundNo, side, reloadAfter());
    }

    private void restoreStreak() {
        busy = true;
        render();
        PulseApi.restoreStreak(reloadAfter());
    }

    /** The daily ticket cap: a number up to the absolute max, or no cap. */
    private void showSelfCap() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Number-only input of at most three digits, so Integer.valueOf below always fits in an
        // int.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        input.setHint("1 – " + state.quotaAbsoluteMax);
        if (state.selfCap != null) input.setText(String.valueOf(state.selfCap));
        AlertDialog.Builder b = new AlertDialog.Builder(this)
                .setTitle(R.string.pulse_self_cap)
                .setMessage(PulseCopy.ticket() + ": " + Math.max(0, state.quotaLimit - state.quotaUsed) + "/" + state.quotaLimit)
                .setView(input)
                .setPositiveButton(R.string.submit, (d, w) -> {
                    String v = input.getText().toString().trim();
                    // Blank input does nothing; the typed number goes to the server as entered.
                    if (!v.isEmpty()) setSelfCap(Integer.valueOf(v));
                })
                .setNegativeButton(R.string.label_cancel, null);
        // The remove-cap button appears only when a cap is already set.
        if (state.selfCap != null) b.setNeutralButton(R.string.pulse_no_cap, (d, w) -> setSelfCap(null));
        b.show();
    }

    private void setSelfCap(Integer value) {
        busy = true;
        render();
        PulseApi.setSelfCap(value, reloadAfter());
    }

    /** Predict, boost, restore and cap: on success or on the server's refusal, its text and a fresh state. */
    private PulseApi.ErrorAwareCallback<JSONObject> reloadAfter() {
        // There are three outcomes. Success shows a toast and reloads. A plain error clears busy
        // and re-renders the old state without reloading. A PulseError shows its message and
        // reloads.
        return new PulseApi.ErrorAwareCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (destroyed) return;
                // busy is cleared but no render follows until load returns, so the buttons stay
                // disabled until the fresh state arrives.
                busy = false;
                Toast.makeText(MarketPulseActivity.this, PulseCopy.registering(), Toast.LENGTH_SHORT).show();
                load();
            }

            @Override
            public void onError(String errorMessage) {
                if (destroyed) return;
                busy = false;
                render();
                Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onPulseError(PulseApi.PulseError err) {
                if (destroyed) return;
                busy = false;
                Toast.makeText(MarketPulseActivity.this, err.message, Toast.LENGTH_LONG).show();
                load();
            }
        };
    }

    private void predict(String side) {
        // This repeats the checks render applies to the buttons, because a click can land between
        // renders.
        if (state == null || state.current == null || !state.current.isAccepting() || busy) return;
        // The balance is checked against the selected stake before any request is sent.
        if (stake > state.balance) {
            Toast.makeText(this, PulseCopy.notEnoughCoins(), Toast.LENGTH_SHORT).show();
            return;
        }
        busy = true;
        render();
        PulseApi.predict(state.current.roundNo, side, stake, null, reloadAfter());
    }

    private void showHistory() {
        // Asks for the last 20 rounds; the login flag is passed along so the request can carry the
        // user's side of each round.
        PulseApi.getHistory(20, AuthGate.isLoggedIn(), new PulseApi.Callback<List<PulseRound>>() {
            @Override
            public void onSuccess(List<PulseRound> rounds) {
                if (destroyed) return;
                View v = LayoutInflater.from(MarketPulseActivity.this).inflate(R.layout.sheet_pulse_history, null);
                BottomSheetDialog sheet = sheet(v, R.id.sph_close);
                ((TextView) v.findViewById(R.id.sph_title)).setText(PulseCopy.history());
                TextView empty = v.findViewById(R.id.sph_empty);
                empty.setText(PulseCopy.t("هنوز راندی نیست.", "No rounds yet."));
                // The empty message shows only when the list has no rounds.
                empty.setVisibility(rounds.isEmpty() ? View.VISIBLE : View.GONE);
                LinearLayout list = v.findViewById(R.id.sph_list);
                for (final PulseRound r : rounds) {
                    StringBuilder sb = new StringBuilder();
                    // A row reads like "#42  Up  · Down 50  ✗": round number, then the outcome or
                    // voided, then the user's pick and stake, then the payout or a cross.
                    sb.append("#").append(r.roundNo).append("  ").append(r.isVoided() ? PulseCopy.voided() : sideName(r.outcome));
                    if (r.hasPrediction) sb.append("  · ").append(sideName(r.mySide)).append(" ").append(fmt(r.myStake));
                    if (r.hasResult) sb.append(r.myWon ? "  +" + fmt(r.myPayout) : "  ✗");
                    // History and leaderboard rows always use the light-theme text colour,
                    // whatever dark mode says.
                    TextView row = text(sb.toString(), 14, getResources().getColor(R.color.ds_text_primary));
                    row.setPadding(0, dp(10), 0, dp(10));
                    row.setOnClickListener(x -> showRoundDetail(r));
                    list.addView(row);
                }
                sheet.show();
            }

            @Override
            public void onError(String errorMessage) {
                if (!destroyed) Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showLeaderboard() {
        // Always the daily board ranked by net.
        PulseApi.getLeaderboard("daily", "net", new PulseApi.Callback<PulseApi.Leaderboard>() {
            @Override
            public void onSuccess(PulseApi.Leaderboard lb) {
                if (destroyed) return;
                View v = LayoutInflater.from(MarketPulseActivity.this).inflate(R.layout.sheet_pulse_leaderboard, null);
                BottomSheetDialog sheet = sheet(v, R.id.splb_close);
                ((TextView) v.findViewById(R.id.splb_title)).setText(PulseCopy.leaderboard());
                LinearLayout list = v.findViewById(R.id.splb_list);
                for (PulseApi.LeaderRow row : lb.top) {
                    TextView t = text(row.rank + ". " + row.username + "   " + fmt(row.value), 14,
                            getResources().getColor(R.color.ds_text_primary));
                    t.setPadding(0, dp(8), 0, dp(8));
                    list.addView(t);
                }
                TextView me = v.findViewById(R.id.splb_me);
                me.setText(lb.myRank != null ? PulseCopy.t("رتبه تو: ", "Your rank: ") + lb.myRank : "");
                me.setVisibility(lb.myRank != null ? View.VISIBLE : View.GONE);
                TextView note = v.findViewById(R.id.splb_note);
                note.setText(lb.note);
                // The note is hidden when it is null or empty.
                note.setVisibility(lb.note != null && !lb.note.isEmpty() ? View.VISIBLE : View.GONE);
                sheet.show();
            }

            @Override
            public void onError(String errorMessage) {
                if (!destroyed) Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** A finished or running round: prices, crowd and payouts, and the user's pick and result. */
    private void showRoundDetail(PulseRound r) {
        View v = LayoutInflater.from(this).inflate(R.layout.sheet_pulse_round_detail, null);
        BottomSheetDialog sheet = sheet(v, R.id.sprd_close);
        ((TextView) v.findViewById(R.id.sprd_title)).setText("#" + r.roundNo + "   "
                + (r.isVoided() ? PulseCopy.voided() : r.isFinal() ? sideName(r.outcome)
                : r.isCalculating() ? PulseCopy.calculating() : ""));
        ((TextView) v.findViewById(R.id.sprd_prices)).setText(PulseCopy.priceStart() + " " + price(r.openPrice)
                + "  →  " + PulseCopy.priceEnd() + " " + price(r.closePrice));
        ((TextView) v.findViewById(R.id.sprd_pool)).setText(PulseCopy.playersJoined(String.valueOf(r.playersCount))
                + "\n" + PulseCopy.up() + " ×" + ratio(r.ratioUp != null ? r.ratioUp : 0)
                + "   " + PulseCopy.down() + " ×" + ratio(r.ratioDown != null ? r.ratioDown : 0)
                + (state != null && state.flatBandEnabled ? "   " + PulseCopy.flat() + " ×" + ratio(r.ratioFlat != null ? r.ratioFlat : 0) : ""));
        TextView mine = v.findViewById(R.id.sprd_mine);
        mine.setVisibility(r.hasPrediction ? View.VISIBLE : View.GONE);
        if (r.hasPrediction) {
            List<String> boosts = new ArrayList<>();
            // Boost ids without a known name are listed as they are.
            for (String b : r.myBoosts) boosts.add(boostName(b));
            mine.setText(PulseCopy.t("پیش‌بینی تو: ", "Your pick: ") + sideName(r.mySide) + " · " + fmt(r.myStake) + " "
                    + PulseCopy.coin() + (boosts.isEmpty() ? "" : "  (" + String.join(", ", boosts) + ")"));
        }
        TextView result = v.findViewById(R.id.sprd_result);
        result.setVisibility(r.hasResult ? View.VISIBLE : View.GONE);
        if (r.hasResult) {
            // The fee breakdown and multipliers are added only for wins; the streak after the
            // round is always shown.
            result.setText(PulseCopy.yourResult() + ": " + (r.myWon ? "+" + fmt(r.myPayout) + " " + PulseCopy.coin()
                    : PulseCopy.t("باخت", "Lost"))
                    + (r.myWon ? "\n" + getString(R.string.pulse_gross, fmt(r.myGross)) + "   "
                    + getString(R.string.pulse_fee, fmt(r.myFee))
                    + (r.myRatioApplied != null ? "   ×" + ratio(r.myRatioApplied) : "")
                    + (r.myStreakMult != null ? "   🔥 ×" + ratio(r.myStreakMult) : "") : "")
                    + "\n🔥 " + r.myStreakAfter + (r.myShieldUsed ? "   🛡" : ""));
        }
        sheet.show();
    }

    /** Rules come as text/body, or as a list of lines under rules/items. */
    private void showRules() {
        PulseApi.getRules(new PulseApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                if (destroyed) return;
                // Rules may sit under a content object or at the top level of the response.
                JSONObject src = o.optJSONObject("content") != null ? o.optJSONObject("content") : o;
                // A rules array wins over items; when neither exists, only the text or body is
                // shown.
                JSONArray lines = src.optJSONArray("rules") != null ? src.optJSONArray("rules") : src.optJSONArray("items");
                StringBuilder sb = new StringBuilder(src.optString("text", src.optString("body", "")));
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    Object line = lines.opt(i);
                    // An object line takes the current language's key and falls back to its text
                    // field; any other value is printed as it is.
                    String s = line instanceof JSONObject ? ((JSONObject) line).optString(PulseCopy.isFa() ? "fa" : "en",
                            ((JSONObject) line).optString("text")) : String.valueOf(line);
                    // Bullets after any existing text start on a new line; the first bullet has no
                    // leading newline only when there was no text or body.
                    sb.append(sb.length() > 0 ? "\n• " : "• ").append(s);
                }
                View v = LayoutInflater.from(MarketPulseActivity.this).inflate(R.layout.sheet_pulse_start_info, null);
                BottomSheetDialog sheet = sheet(v, R.id.spsi_close);
                ((TextView) v.findViewById(R.id.spsi_title)).setText(PulseCopy.marketPulse());
                ((TextView) v.findViewById(R.id.spsi_body)).setText(sb.toString());
                sheet.show();
            }

            @Override
            public void onError(String errorMessage) {
                if (!destroyed) Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** A bottom sheet holding {@code content}, closed by its close view. */
    private BottomSheetDialog sheet(View content, int closeId) {
        final BottomSheetDialog sheet = DsBottomSheet.create(this);
        sheet.setContentView(content);
        // The close view must exist in the inflated layout, because it is looked up here without a
        // check.
        content.findViewById(closeId).setOnClickListener(x -> sheet.dismiss());
        return sheet;
    }

    private static String sideName(String side) {
        if ("UP".equals(side)) return PulseCopy.up();
        if ("DOWN".equals(side)) return PulseCopy.down();
        if ("FLAT".equals(side)) return PulseCopy.flat();
        // Unknown sides pass through unchanged and null becomes empty, so server values always
        // render as something.
        return side == null ? "" : side;
    }

    /** A round boost's name as its item shows it; an id without one stays as it is. */
    private String boostName(String id) {
        if ("double_win".equals(id)) return getString(R.string.pulse_double_win);
        if ("change_pick".equals(id)) return getString(R.string.pulse_change_pick);
        return id;
    }

    private static boolean contains(int[] arr, int v) {
        for (int x : arr) if (x == v) return true;
        return false;
    }

    private static String clock(long s) {
        // Whole minutes and seconds, for example 125 gives "02:05". Minutes are not capped at 59,
        // so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private static String fmt(double v) {
        // Whole values drop their decimals (12.0 gives "12"); others keep one decimal with a US
        // point (12.34 gives "12.3").
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
    }

    private static String ratio(double r) {
        // Zero or negative ratios, including the 0 used for missing values, print as "-".
        return r > 0 ? String.format(Locale.US, "%.2f", r) : "-";
    }

    private static String gems(int cost) {
        return "💎 " + cost;
    }

    private static String price(Double p) {
        // Null or NaN prints "-"; anything else gets two decimals with grouping, so 67234.5 gives
        // "67,234.50".
        return p == null || p.isNaN() ? "-" : String.format(Locale.US, "%,.2f", p);
    }

    private TextView text(String s, int sp, int color) {
        TextView t = new TextView(this);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        return t;
    }

    private int dp(int v) {
        // The cast truncates, so fractional pixel sizes round down.
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
