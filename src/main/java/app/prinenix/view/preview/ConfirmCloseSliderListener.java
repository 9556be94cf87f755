/*
 * Adapts a Material Slider change callback to a static preview-fragment method, passing along the
 * stored value array and runnable with the slider, new value and user flag.
 */
package app.prinenix.view.preview;

import com.google.android.material.slider.Slider;

public final class ConfirmCloseSliderListener implements Slider.OnChangeListener {
    public final float[] sliderValue;
    public final Runnable action;

    public ConfirmCloseSliderListener(float[] sliderValue, Runnable action) {
        this.sliderValue = sliderValue;
        this.action = action;
    }

    @Override public final void onValueChange(Slider slider, float value, boolean fromUser) {
        PositionsPreviewFragment._lambda$confirmClose$29(sliderValue, action, slider, value, fromUser);
    }
}
