/*
 * Slider change listener that holds eight values given to its constructor and, on each change,
 * hands them on to FuturesOrderSheet._lambda$showOrderSheet$38.
 */
package app.prinenix.view.preview;

import android.content.Context;
import android.view.View;

import app.prinenix.model.FuturesConfig;

import com.google.android.material.slider.Slider;

public final class FuturesOrderSheet$$ExternalSyntheticLambda28 implements Slider.OnChangeListener {
    public final boolean[] f$0;
    public final FuturesOrderSheet.OrderState f$1;
    public final boolean[] f$2;
    public final Slider f$3;
    public final Runnable f$4;
    public final Context f$5;
    public final View f$6;
    public final FuturesConfig f$7;

    public FuturesOrderSheet$$ExternalSyntheticLambda28(boolean[] zArr, FuturesOrderSheet.OrderState orderState, boolean[] zArr2, Slider slider, Runnable runnable, Context context, View view, FuturesConfig futuresConfig) {
        this.f$0 = zArr;
        this.f$1 = orderState;
        this.f$2 = zArr2;
        this.f$3 = slider;
        this.f$4 = runnable;
        this.f$5 = context;
        this.f$6 = view;
        this.f$7 = futuresConfig;
    }

    @Override // com.google.android.material.slider.BaseOnChangeListener
    public final void onValueChange(Slider slider, float f, boolean z) {
        // Passes the eight stored values in constructor order, followed by the slider, its new
        // value and the flag that marks a change made by the user.
        FuturesOrderSheet._lambda$showOrderSheet$38(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, slider, f, z);
    }
}
