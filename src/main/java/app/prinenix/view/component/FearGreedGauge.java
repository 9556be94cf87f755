/*
 * Draws a half-circle gauge for a value from 0 to 100: a gradient arc across the top half of an
 * oval, a round knob on the arc at the value's angle, and optional text centered inside. Setters
 * clamp or store their input and call invalidate. onSizeChanged must run before anything is drawn,
 * because it sizes the oval and stroke and builds the gradient around the oval's center; until
 * then onDraw returns early because the oval has no width.
 */
package app.prinenix.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class FearGreedGauge extends View {

    /**
     * Canvas angles run clockwise from the three o'clock direction, so starting at 180 and
     * sweeping 180 covers the upper half from left to right.
     */
    private static final int START_ANGLE = 180;
    private static final int SWEEP = 180;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float density;

    private float value = 50f;
    private String centerText = "";
    private float strokeWidth;

    public FearGreedGauge(Context context) {
        this(context, null);
    }

    public FearGreedGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        // Starting stroke width, which onMeasure uses until layoutOval recomputes it from the real
        // size.
        strokeWidth = 4.5f * density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        knobPaint.setStyle(Paint.Style.FILL);
        knobPaint.setColor(0xFF202D3E);
        knobRingPaint.setStyle(Paint.Style.STROKE);
        knobRingPaint.setStrokeWidth(1.5f * density);
        knobRingPaint.setColor(0xFFFFFFFF);

        textPaint.setColor(0xFF202D3E);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setFakeBoldText(true);
    }

    public void setValue(float v) {
        // Clamped to 0..100, so 130 puts the knob at the right end and -5 at the left end.
        value = Math.max(0f, Math.min(100f, v));
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        // The knob fill follows the text color.
        knobPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutOval(w, h);
        applyGradient();
    }

    private void layoutOval(int w, int h) {
        float width = w;
        float usableHeight = h;
        // Example at density 2 with a 300 by 160 view: maxWidth is 300 and the stroke clamps to
        // 11, within the 6.4 to 11 range. The insets are 9.5 at the top and sides and 16.65 at the
        // bottom, so the oval is about 267.7 wide with its left edge near 16.15. The oval is
        // square, but only its upper half is drawn.
        float maxWidth = Math.min(width, usableHeight * 2f);
        strokeWidth = Math.max(3.2f * density, Math.min(5.5f * density, maxWidth * 0.085f));
        arcPaint.setStrokeWidth(strokeWidth);
        knobRingPaint.setStrokeWidth(1.4f * density);

        float inset = strokeWidth / 2f + 2f * density;
        // The extra bottom inset leaves room below the arc's end points for the round stroke caps
        // and the knob.
        float bottomInset = inset + strokeWidth * 0.65f;
        float availableWidth = Math.max(0f, w - 2f * inset);
        float availableHeight = Math.max(0f, usableHeight - inset - bottomInset);
        float ovalWidth = Math.min(availableWidth, availableHeight * 2f);
        float left = (w - ovalWidth) / 2f;
        oval.set(left, inset, left + ovalWidth, inset + ovalWidth);
    }

    private void applyGradient() {
        if (oval.width() <= 0f) {
            return;
        }
        // A sweep gradient begins at the three o'clock direction, so stop 0.5 falls on the arc's
        // left end, 0.75 on its top and 1 back on its right end; only that upper half is ever
        // visible.
        SweepGradient gradient = new SweepGradient(
                oval.centerX(),
                oval.centerY(),
                new int[]{0xFF22C55E, 0xFFEF4444, 0xFFF59E0B, 0xFF22C55E},
                new float[]{0f, 0.5f, 0.75f, 1f}
        );
        arcPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (oval.width() <= 0f) {
            return;
        }
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, arcPaint);

        // Value 0 maps to 180 degrees, the left end. Value 50 maps to 270, where sin is -1, so the
        // knob sits one radius above the center. Value 100 maps to 360, the right end.
        double radians = Math.toRadians(START_ANGLE + value / 100f * SWEEP);
        float radius = oval.width() / 2f;
        float cx = oval.centerX() + (float) (radius * Math.cos(radians));
        float cy = oval.centerY() + (float) (radius * Math.sin(radians));
        float knobRadius = strokeWidth * 0.55f;
        // The ring is drawn first and 1.5 px larger, so it shows as an outline around the filled
        // knob.
        canvas.drawCircle(cx, cy, knobRadius + 1.5f, knobRingPaint);
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);

        if (centerText.length() > 0) {
            textPaint.setTextSize(Math.max(11f * density, oval.width() * 0.28f));
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centers the text vertically on a point 0.34
            // radius above the oval's center.
            float textY = oval.centerY() - radius * 0.34f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(centerText, oval.centerX(), textY, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = suggestedMinWidth();
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        // The requested height is half the width plus room for the stroke; with a width of 300 and
        // a stroke of 9 it is ceil(150 + 19) = 169.
        int desiredHeight = (int) Math.ceil(width / 2f + (strokeWidth + 10f));
        int height = resolveSize(desiredHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int suggestedMinWidth() {
        return (int) (56f * getResources().getDisplayMetrics().density);
    }
}
