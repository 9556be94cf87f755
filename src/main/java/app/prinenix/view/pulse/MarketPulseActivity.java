package app.prinenix.view.pulse;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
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
import app.prinenix.helper.LocaleHelper;
import app.prinenix.helper.PulseApi;
import app.prinenix.helper.PulseCopy;
import app.prinenix.helper.PulseOdds;
import app.prinenix.model.PulseRound;
import app.prinenix.model.PulseState;
import app.prinenix.view.custom.PulseChartView;
import app.prinenix.view.custom.PulseRingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Market Pulse: short rounds on whether the asset (BTC) ends up or down from the round's open
 * price. Shows the wallet, the live round's timer ring and price chart, the crowd split with the
 * payout each side would get, stake chips and the up/down (and flat, when enabled) buttons, the
 * last result, and history, leaderboard and rules. It polls pulse/state every poll_seconds.
 * Built in code.
 */
public class MarketPulseActivity extends AppCompatActivity {

    private static final int UP = 0xFF16C784, DOWN = 0xFFEA3943, FLAT = 0xFF8E8E93;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PulseState state;
    private int stake;
    private boolean busy, destroyed;
    private long lastPoll;
    private int textColor, mutedColor;

    private TextView wallet, assetLine, phaseText, timerText, poolText, myLine, prevLine;
    private PulseRingView ring;
    private PulseChartView chart;
    private LinearLayout stakeRow;
    private Button upBtn, downBtn, flatBtn;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (destroyed) return;
            renderTimer();
            long poll = state != null ? Math.max(3, state.pollSeconds) * 1000L : 5000L;
            if (System.currentTimeMillis() - lastPoll >= poll) load();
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
        root.addView(prevLine);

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
        load();
        handler.post(tick);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void load() {
        lastPoll = System.currentTimeMillis();
        PulseApi.getState(new PulseApi.Callback<PulseState>() {
            @Override
            public void onSuccess(PulseState s) {
                if (destroyed) return;
                state = s;
                render();
                loadPrices();
            }

            @Override
            public void onError(String errorMessage) {
                if (destroyed) return;
                if (state == null) phaseText.setText(errorMessage);
            }
        });
    }

    private void loadPrices() {
        PulseRound r = state.current;
        long from = r != null && r.startsAtMs > 0 ? r.startsAtMs : 0;
        PulseApi.getPrices(from, state.nowServerMs(), new PulseApi.Callback<List<PulseApi.Tick>>() {
            @Override
            public void onSuccess(List<PulseApi.Tick> ticks) {
                if (destroyed) return;
                List<Double> prices = new ArrayList<>();
                for (PulseApi.Tick t : ticks) prices.add(t.price);
                if (!prices.isEmpty()) chart.setPrices(prices);
                if (state != null && state.current != null) {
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
        wallet.setText(PulseCopy.coin() + ": " + fmt(state.balance) + "   💎 " + state.gems
                + "   🔥 " + state.streak + "   " + PulseCopy.ticket() + ": "
                + Math.max(0, state.quotaLimit - state.quotaUsed) + "/" + state.quotaLimit);
        PulseRound r = state.current;
        chart.setOpenPrice(r != null ? r.openPrice : null);
        assetLine.setText(state.assetName + (r != null ? "   " + PulseCopy.startPrice() + ": " + price(r.openPrice) : ""));

        if (stake == 0 || !contains(state.stakeOptions, stake)) stake = state.stakeOptions[0];
        stakeRow.removeAllViews();
        for (final int option : state.stakeOptions) {
            TextView chip = text(String.valueOf(option), 14, option == stake ? Color.WHITE : textColor);
            chip.setPadding(dp(14), dp(6), dp(14), dp(6));
            chip.setBackgroundColor(option == stake ? getResources().getColor(R.color.ds_brand) : Color.TRANSPARENT);
            chip.setOnClickListener(v -> {
                stake = option;
                render();
            });
            stakeRow.addView(chip);
        }

        flatBtn.setVisibility(state.flatBandEnabled ? android.view.View.VISIBLE : android.view.View.GONE);
        boolean open = r != null && r.isAccepting() && !busy;
        upBtn.setEnabled(open);
        downBtn.setEnabled(open);
        flatBtn.setEnabled(open);
        if (r != null) {
            double upRatio = PulseOdds.previewRatio(state, r, "UP", stake);
            double downRatio = PulseOdds.previewRatio(state, r, "DOWN", stake);
            upBtn.setText(PulseCopy.up() + "  ×" + ratio(upRatio));
            downBtn.setText(PulseCopy.down() + "  ×" + ratio(downRatio));
            flatBtn.setText(PulseCopy.flat() + "  ×" + ratio(PulseOdds.previewRatio(state, r, "FLAT", stake)));
            poolText.setText(PulseCopy.up() + " " + r.upPercent() + "%   ·   " + (100 - r.upPercent()) + "% "
                    + PulseCopy.down() + "   ·   " + PulseCopy.playersJoined(String.valueOf(r.playersCount)));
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
            if (p.hasResult) {
                line += "\n" + PulseCopy.yourResult() + ": " + (p.myWon ? "+" + fmt(p.myPayout) + " " + PulseCopy.coin()
                        : PulseCopy.t("باخت", "Lost"));
            }
            prevLine.setText(line);
        } else {
            prevLine.setText("");
        }
        renderTimer();
    }

    private void renderTimer() {
        if (state == null || state.current == null) return;
        PulseRound r = state.current;
        long now = state.nowServerMs();
        if (r.isAccepting()) {
            long left = Math.max(0, (r.locksAtMs - now) / 1000);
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
        b.setOnClickListener(v -> AuthGate.requireLogin(this, null, () -> predict(side)));
        return b;
    }

    private void predict(String side) {
        if (state == null || state.current == null || !state.current.isAccepting() || busy) return;
        busy = true;
        render();
        PulseApi.predict(state.current.roundNo, side, stake, null, new PulseApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                if (destroyed) return;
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
        });
    }

    private void showHistory() {
        PulseApi.getHistory(20, AuthGate.isLoggedIn(), new PulseApi.Callback<List<PulseRound>>() {
            @Override
            public void onSuccess(List<PulseRound> rounds) {
                if (destroyed) return;
                StringBuilder sb = new StringBuilder();
                for (PulseRound r : rounds) {
                    sb.append("#").append(r.roundNo).append("  ").append(r.isVoided() ? PulseCopy.voided() : sideName(r.outcome));
                    if (r.hasPrediction) sb.append("  · ").append(sideName(r.mySide)).append(" ").append(fmt(r.myStake));
                    if (r.hasResult) sb.append(r.myWon ? "  +" + fmt(r.myPayout) : "  ✗");
                    sb.append('\n');
                }
                dialog(PulseCopy.history(), sb.length() == 0 ? PulseCopy.t("هنوز راندی نیست.", "No rounds yet.") : sb.toString());
            }

            @Override
            public void onError(String errorMessage) {
                if (!destroyed) Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showLeaderboard() {
        PulseApi.getLeaderboard("weekly", "net", new PulseApi.Callback<PulseApi.Leaderboard>() {
            @Override
            public void onSuccess(PulseApi.Leaderboard lb) {
                if (destroyed) return;
                StringBuilder sb = new StringBuilder();
                for (PulseApi.LeaderRow row : lb.top) {
                    sb.append(row.rank).append(". ").append(row.username).append("   ").append(fmt(row.value)).append('\n');
                }
                if (lb.myRank != null) sb.append('\n').append(PulseCopy.t("رتبه تو: ", "Your rank: ")).append(lb.myRank);
                if (lb.note != null && !lb.note.isEmpty()) sb.append('\n').append(lb.note);
                dialog(PulseCopy.leaderboard(), sb.toString());
            }

            @Override
            public void onError(String errorMessage) {
                if (!destroyed) Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Rules come as text/body, or as a list of lines under rules/items. */
    private void showRules() {
        PulseApi.getRules(new PulseApi.Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                if (destroyed) return;
                JSONObject src = o.optJSONObject("content") != null ? o.optJSONObject("content") : o;
                JSONArray lines = src.optJSONArray("rules") != null ? src.optJSONArray("rules") : src.optJSONArray("items");
                StringBuilder sb = new StringBuilder(src.optString("text", src.optString("body", "")));
                for (int i = 0; lines != null && i < lines.length(); i++) {
                    Object line = lines.opt(i);
                    String s = line instanceof JSONObject ? ((JSONObject) line).optString(PulseCopy.isFa() ? "fa" : "en",
                            ((JSONObject) line).optString("text")) : String.valueOf(line);
                    sb.append(sb.length() > 0 ? "\n• " : "• ").append(s);
                }
                dialog(PulseCopy.marketPulse(), sb.toString());
            }

            @Override
            public void onError(String errorMessage) {
                if (!destroyed) Toast.makeText(MarketPulseActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void dialog(String title, String body) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(body)
                .setPositiveButton(PulseCopy.t("بستن", "Close"), null).show();
    }

    private static String sideName(String side) {
        if ("UP".equals(side)) return PulseCopy.up();
        if ("DOWN".equals(side)) return PulseCopy.down();
        if ("FLAT".equals(side)) return PulseCopy.flat();
        return side == null ? "" : side;
    }

    private static boolean contains(int[] arr, int v) {
        for (int x : arr) if (x == v) return true;
        return false;
    }

    private static String clock(long s) {
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
    }

    private static String ratio(double r) {
        return r > 0 ? String.format(Locale.US, "%.2f", r) : "-";
    }

    private static String price(Double p) {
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
        return (int) (v * getResources().getDisplayMetrics().density);
    }
}
