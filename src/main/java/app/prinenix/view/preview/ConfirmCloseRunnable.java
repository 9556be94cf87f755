/*
 * Bundles a preview fragment with a futures position, the views of a close-position confirmation
 * and several mutable arrays, and on each run hands all of them, in constructor order, to one
 * method of that fragment, so the work can be posted or scheduled as a plain Runnable.
 */
package app.prinenix.view.preview;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.prinenix.model.FuturesPosition;

public final class ConfirmCloseRunnable implements Runnable {
    public final PositionsPreviewFragment fragment;
    /**
     * Arrays are stored by reference, not copied, so whatever the fragment writes into this and
     * the other array fields between runs is exactly what the next run receives.
     */
    public final double[] amounts;
    public final FuturesPosition position;
    public final TextView view;
    public final EditText input;
    public final boolean[] dirty;
    public final float[] sliderValue;
    public final TextView amountView;
    public final TextView priceView;
    public final TextView pnlView;
    public final TextView marginView;
    public final TextView feeView;
    public final boolean[] confirmed;
    public final TextView statusView;
    public final TextView hintView;
    public final View actionView;

    public ConfirmCloseRunnable(PositionsPreviewFragment fragment, double[] amounts, FuturesPosition position, TextView view, EditText input, boolean[] dirty, float[] sliderValue, TextView amountView, TextView priceView, TextView pnlView, TextView marginView, TextView feeView, boolean[] confirmed, TextView statusView, TextView hintView, View actionView) {
        this.fragment = fragment;
        this.amounts = amounts;
        this.position = position;
        this.view = view;
        this.input = input;
        this.dirty = dirty;
        this.sliderValue = sliderValue;
        this.amountView = amountView;
        this.priceView = priceView;
        this.pnlView = pnlView;
        this.marginView = marginView;
        this.feeView = feeView;
        this.confirmed = confirmed;
        this.statusView = statusView;
        this.hintView = hintView;
        this.actionView = actionView;
    }

    /**
     * Adds no value of its own; every call forwards the same stored references, so repeated runs
     * act on the same views and the same arrays.
     */
    @Override public final void run() {
        fragment._lambda$confirmClose$27$app_prinenix_view_preview_PositionsPreviewFragment(amounts, position, view, input, dirty, sliderValue, amountView, priceView, pnlView, marginView, feeView, confirmed, statusView, hintView, actionView);
    }
}
