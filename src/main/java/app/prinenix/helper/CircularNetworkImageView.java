/*
 * Draws the Volley network image clipped to the largest circle centred in the view, so the corners
 * of the picture are left undrawn.
 */
package app.prinenix.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn inside a circle.
 */
public class CircularNetworkImageView extends NetworkImageView {

    private final Path clip = new Path();

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        clip.reset();
        // The path is rebuilt on every draw so it follows the current size. For example, a 200×100
        // view gets a circle centred at (100, 50) with radius 50, the shorter side fitting
        // exactly.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restore limit the circular clip to this view's own image drawing, so later
        // drawing on the canvas is not clipped.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
