// Stand-in for BubbleSeekBar: a platform SeekBar over [min, max], in section steps when asked, reporting progress.
package com.xw.repo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private float min = 0, max = 100;
    private OnProgressChangedListener listener;
    private final ConfigBuilder config = new ConfigBuilder();

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(BubbleSeekBar.this, getProgressInt(), getProgressFloat(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener == null) return;
                listener.getProgressOnActionUp(BubbleSeekBar.this, getProgressInt(), getProgressFloat());
                listener.getProgressOnFinally(BubbleSeekBar.this, getProgressInt(), getProgressFloat(), true);
            }
        });
    }

    /**
     * Turns the SeekBar step index back into a value: min 0, max 50, 10 sections and step 3 give 0
     * + 3 * 50 / 10 = 15. The inherited getProgress() still returns the step index, whereas the
     * library's getProgress() returns the value.
     */
    public float getProgressFloat() {
        return getMax() == 0 ? min : min + getProgress() * (max - min) / getMax();
    }

    public int getProgressInt() {
        return Math.round(getProgressFloat());
    }

    public void setOnProgressChangedListener(OnProgressChangedListener l) {
        listener = l;
    }

    public ConfigBuilder getConfigBuilder() {
        return config;
    }

    public class ConfigBuilder {
        private float cMin = 0, cMax = 100, cProgress = 0;
        private int sections = 10;
        private boolean stepSection;
        private Integer track, secondTrack, thumb;

        public ConfigBuilder min(float v) {
            cMin = v;
            return this;
        }

        public ConfigBuilder max(float v) {
            cMax = v;
            return this;
        }

        public ConfigBuilder progress(float v) {
            cProgress = v;
            return this;
        }

        public ConfigBuilder sectionCount(int n) {
            sections = Math.max(1, n);
            return this;
        }

        public ConfigBuilder seekStepSection() {
            stepSection = true;
            return this;
        }

        public ConfigBuilder trackColor(int c) {
            track = c;
            return this;
        }

        public ConfigBuilder secondTrackColor(int c) {
            secondTrack = c;
            return this;
        }

        public ConfigBuilder thumbColor(int c) {
            thumb = c;
            return this;
        }

        /**
         * This and every setter down to sectionTextPosition are accepted and ignored, so no
         * section text, thumb text or bubble is drawn as the library would draw them.
         */
        public ConfigBuilder sectionTextColor(int c) {
            return this;
        }

        public ConfigBuilder sectionTextSize(int sp) {
            return this;
        }

        public ConfigBuilder thumbTextColor(int c) {
            return this;
        }

        public ConfigBuilder thumbTextSize(int sp) {
            return this;
        }

        public ConfigBuilder bubbleColor(int c) {
            return this;
        }

        public ConfigBuilder bubbleTextSize(int sp) {
            return this;
        }

        public ConfigBuilder showSectionMark() {
            return this;
        }

        public ConfigBuilder touchToSeek() {
            return this;
        }

        public ConfigBuilder hideBubble() {
            return this;
        }

        public ConfigBuilder autoAdjustSectionMark() {
            return this;
        }

        public ConfigBuilder sectionTextPosition(int position) {
            return this;
        }

        public void build() {
            min = cMin;
            max = Math.max(cMin, cMax);
            int steps = stepSection ? sections : Math.max(1, Math.round(max - min));
            setMax(steps);
            setProgress(max == min ? 0 : Math.round((cProgress - min) * steps / (max - min)));
            if (track != null) setProgressBackgroundTintList(ColorStateList.valueOf(track));
            if (secondTrack != null) setProgressTintList(ColorStateList.valueOf(secondTrack));
            if (thumb != null) setThumbTintList(ColorStateList.valueOf(thumb));
        }
    }
}
