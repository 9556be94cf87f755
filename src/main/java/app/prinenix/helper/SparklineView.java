/*
 * Draws a float series as a smoothed line scaled to fit the view, optionally with a fading
 * gradient fill under it. setData stores the values and colour and clears the cached fill shader,
 * and onSizeChanged clears it too. onDraw then rebuilds the gradient lazily for the current height
 * and colour. Each draw maps the series range onto the padded height, builds a cubic path through
 * the points, fills under it and strokes the line on top.
 */
package app.prinenix.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SparklineView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();
    /**
     * Held by reference; null or fewer than two points draws nothing.
     */
    private float[] values;
    private int lineColor = 0xFF888888;
    private boolean showFill = true;

    public SparklineView(Context context) {
        super(context);
        init();
    }

    public SparklineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SparklineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // This stroke width also serves as the drawing inset in onDraw.
        linePaint.setStrokeWidth(HomeTheme.dp(getContext(), 1.8f));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(float[] values, int lineColor) {
        this.values = values;
        this.lineColor = lineColor;
        this.linePaint.setColor(lineColor);
        // Dropping the shader makes onDraw rebuild the gradient with the new colour.
        fillPaint.setShader(null);
        invalidate();
    }

    public void setShowFill(boolean value) {
        showFill = value;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the full view height, so a new size needs a new shader.
        fillPaint.setShader(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (values == null || values.length < 2) return;

        // Insetting by the stroke width keeps the line from being clipped at the view's edges.
        final float inset = linePaint.getStrokeWidth();
        final float width = getWidth() - inset * 2f;
        final float height = getHeight() - inset * 2f;
        if (width <= 0 || height <= 0) return;

        float minV = values[0];
        float maxV = values[0];
        for (float value : values) {
            minV = Math.min(minV, value);
            maxV = Math.max(maxV, value);
        }
        float range = maxV - minV;
        // For a flat series such as all 5s, minV becomes 4.5 and range 1, so the line sits at
        // mid-height.
        if (range <= 0f) {
            minV -= 0.5f;
            range = 1f;
        }

        float[] xs = new float[values.length];
        float[] ys = new float[values.length];
        // A width of 100 with 5 points gives a step of 25.
        float step = width / (values.length - 1);
        for (int i = 0; i < values.length; i++) {
            xs[i] = inset + i * step;
            // Canvas y grows downward, so maxV maps to inset and minV maps to inset plus height.
            ys[i] = inset + height - ((values[i] - minV) / range) * height;
        }

        linePath.reset();
        linePath.moveTo(xs[0], ys[0]);
        for (int i = 1; i < values.length; i++) {
            // Both control points share midX and take the end points' y values, so each segment
            // stays between its two y values and never overshoots.
            float midX = (xs[i - 1] + xs[i]) / 2f;
            linePath.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
        }

        if (showFill) {
            if (fillPaint.getShader() == null) {
                fillPaint.setShader(new LinearGradient(
                        0f, 0f, 0f, getHeight(),
                        HomeTheme.alpha(lineColor, 0.28f),
                        HomeTheme.alpha(lineColor, 0f),
                        Shader.TileMode.CLAMP));
            }
            fillPath.reset();
            // The fill reuses the curve, then closes down to the view's bottom edge.
            fillPath.addPath(linePath);
            fillPath.lineTo(xs[xs.length - 1], getHeight());
            fillPath.lineTo(xs[0], getHeight());
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
        }

        // The line is stroked after the fill so it sits on top.
        canvas.drawPath(linePath, linePaint);
    }
}
