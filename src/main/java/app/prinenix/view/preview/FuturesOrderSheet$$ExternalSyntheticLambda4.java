/*
 * Slider change listener that holds six values given to its constructor, including a double, and,
 * on each change, hands them on to FuturesOrderSheet._lambda$showOrderSheet$16.
 */
package app.prinenix.view.preview;

import android.widget.EditText;

import app.prinenix.model.FuturesConfig;

import com.google.android.material.slider.Slider;

public final class FuturesOrderSheet$$ExternalSyntheticLambda4 implements Slider.OnChangeListener {
    public final boolean[] f$0;
    public final boolean[] f$1;
    public final double f$2;
    public final FuturesOrderSheet.OrderState f$3;
    public final FuturesConfig f$4;
    public final EditText f$5;

    public FuturesOrderSheet$$ExternalSyntheticLambda4(boolean[] zArr, boolean[] zArr2, double d, FuturesOrderSheet.OrderState orderState, FuturesConfig futuresConfig, EditText editText) {
        this.f$0 = zArr;
        this.f$1 = zArr2;
        this.f$2 = d;
        this.f$3 = orderState;
        this.f$4 = futuresConfig;
        this.f$5 = editText;
    }

    @Override // com.google.android.material.slider.BaseOnChangeListener
    public final void onValueChange(Slider slider, float f, boolean z) {
        // Passes the six stored values in constructor order, then the slider, its new value and
        // the user-change flag.
        FuturesOrderSheet._lambda$showOrderSheet$16(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, slider, f, z);
    }
}
