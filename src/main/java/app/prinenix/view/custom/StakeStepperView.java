/*
 * A stake picker that keeps one integer stake clamped to [min, max] and snapped to the step grid
 * starting at min, shown through a value label, plus and minus buttons and four preset chips.
 * Every change goes through setStake, which vibrates, redraws via render and tells the listener
 * what changed and from where. Holding a button posts the repeat runnable on a main-thread
 * handler, and release, cancel or detaching removes it. The enabledInternal flag, set by
 * setInteractive, gates the buttons, chips and repeats.
 */
package app.prinenix.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;
import app.prinenix.helper.Lang;
import app.prinenix.helper.PersianNum;

public class StakeStepperView extends LinearLayout {
    /**
     * The source is "stepper" for button taps and hold repeats, "quick" for chips, or whatever a
     * caller passes to setStake.
     */
    public interface Listener { void onStakeChanged(int value, String source); }

    private View btnPlus, btnMinus;
    private TextView tvValue, tvUnit;
    /**
     * Chip i always shows presets[i], so presets must hold at least four values; setBounds always
     * builds exactly four.
     */
    private final TextView[] chips = new TextView[4];
    private Listener listener;

    private int min = 40, max = 320, step = 40, stake = 80;
    private int[] presets = new int[]{40, 80, 160, 320};
    private boolean enabledInternal = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean holdPlus;
    /**
     * Reset to 420 on each press, then shrunk by 0.82 per repeat: 420, 344, 282, 231 and so on.
     */
    private int holdDelay = 420;
    // Repeats the step while a button is held, speeding up each time down to a 50 ms floor.
    private final Runnable repeat = new Runnable() {
        @Override public void run() {
            bump(holdPlus ? step : -step, "stepper");
            // The step has already been applied, so this checks the new stake and ends the chain
            // once a bound is reached.
            if (!enabledInternal || (holdPlus ? stake >= max : stake <= min)) return;
            holdDelay = Math.max(50, (int)(holdDelay * 0.82));
            handler.postDelayed(this, holdDelay);
        }
    };

    public StakeStepperView(Context c) { super(c); init(); }
    public StakeStepperView(Context c, AttributeSet a) { super(c, a); init(); }

    @Override protected void onDetachedFromWindow() {
        handler.removeCallbacks(repeat);
        super.onDetachedFromWindow();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_dp_stake_stepper, this, true);
        tvValue = findViewById(R.id.dp_stake_value);
        tvUnit = findViewById(R.id.dp_stake_unit);
        btnPlus = findViewById(R.id.dp_stake_plus);
        btnMinus = findViewById(R.id.dp_stake_minus);
        chips[0] = findViewById(R.id.dp_chip_0);
        chips[1] = findViewById(R.id.dp_chip_1);
        chips[2] = findViewById(R.id.dp_chip_2);
        chips[3] = findViewById(R.id.dp_chip_3);

        bindHold(btnPlus, true);
        bindHold(btnMinus, false);
        for (int i = 0; i < chips.length; i++) {
            final int idx = i;
            chips[i].setOnClickListener(v -> {
                if (!enabledInternal) return;
                setStake(presets[idx], "quick");
            });
        }
        render();
    }

    private void bindHold(View v, boolean plus) {
        // Returning false from the touch listener leaves the event to normal handling, so this
        // click listener still runs on release.
        v.setOnClickListener(x -> bump(plus ? step : -step, "stepper"));
        v.setOnTouchListener((view, ev) -> {
            if (!enabledInternal) return false;
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                holdPlus = plus; holdDelay = 420;
                // Clearing first keeps a second press from starting a second repeat chain.
                handler.removeCallbacks(repeat);
                handler.postDelayed(repeat, 420);
            } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(repeat);
            }
            return false;
        });
    }

    public void setBounds(int minStake, int maxStake, int stepSize) {
        this.min = minStake; this.max = maxStake; this.step = stepSize;
        // Presets are min, min+step, min+3*step and max snapped onto the step grid, e.g. 40/40/320
        // gives 40, 80, 160, 320.
        int top = minStake + ((maxStake - minStake) / Math.max(1, stepSize)) * stepSize;
        this.presets = new int[]{minStake, minStake + stepSize, minStake + stepSize * 3, top};
        // In a narrow range such as 40, 60, 40, every preset falls back to 40.
        if (this.presets[1] > maxStake) this.presets[1] = minStake;
        if (this.presets[2] > maxStake) this.presets[2] = top;
        // The current stake is re-snapped directly, so no haptic or listener call happens.
        stake = min + ((Math.max(min, Math.min(max, stake)) - min) / Math.max(1, step)) * step;
        render();
    }

    public void setListener(Listener l) { this.listener = l; }
    public int getStake() { return stake; }

    public void setStake(int v, String source) {
        // Clamp to [min, max], then snap down onto the step grid starting at min.
        int clamped = Math.max(min, Math.min(max, v));
        // With min 40 and step 40, 130 becomes 40 + (90 / 40) * 40 = 120.
        int snapped = min + ((clamped - min) / Math.max(1, step)) * step;
        // An unchanged value still redraws but skips the vibration and the listener.
        if (snapped == stake) { render(); return; }
        stake = snapped;
        haptic();
        render();
        if (listener != null) listener.onStakeChanged(stake, source);
    }

    public void setInteractive(boolean on) {
        this.enabledInternal = on;
        setAlpha(on ? 1f : 0.45f);
        // Chips are not disabled here; their click handler checks enabledInternal instead. The
        // next render recomputes the button states.
        btnPlus.setEnabled(on); btnMinus.setEnabled(on);
    }

    private void bump(int d, String source) {
        if (!enabledInternal) return;
        setStake(stake + d, source);
    }

    private void haptic() {
        try {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Any exception from the lookup or vibrate call is dropped, so the stake update still
            // completes.
            if (v != null) v.vibrate(8);
        } catch (Exception ignore) {}
    }

    private void render() {
        if (tvValue != null) tvValue.setText(PersianNum.fa(stake));
        if (tvUnit != null) tvUnit.setText(Lang.t("کوین", "Coins"));
        // Each button turns off at its bound, and its alpha follows the enabled state.
        btnPlus.setEnabled(enabledInternal && stake < max);
        btnMinus.setEnabled(enabledInternal && stake > min);
        btnPlus.setAlpha(btnPlus.isEnabled() ? 1f : 0.35f);
        btnMinus.setAlpha(btnMinus.isEnabled() ? 1f : 0.35f);
        for (int i = 0; i < chips.length; i++) {
            chips[i].setText(PersianNum.fa(presets[i]));
            chips[i].setSelected(stake == presets[i]);
            chips[i].setBackgroundResource(stake == presets[i] ? R.drawable.ds_dp_chip_on : R.drawable.ds_dp_chip_off);
            chips[i].setTextColor(getResources().getColor(stake == presets[i] ? android.R.color.white : R.color.ds_text_primary));
        }
    }
}
