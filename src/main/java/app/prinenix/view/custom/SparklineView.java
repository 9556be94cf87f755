/*
 * Renders a small line-and-area chart of a numeric series, scaled to the view's padded bounds and
 * coloured by whether the series trends up or down. Data arrives either as a float array or as a
 * string parsed by parsePoints. Any input with fewer than two usable numbers sets showPlaceholder,
 * and onDraw then draws a fixed grey wave instead. The trend colour comes from setTrendFromChange
 * when one was given, otherwise from comparing the last point with the first. Setters only store
 * state and invalidate, and requestRedraw adds a posted redraw while the view has no size yet.
 */
package app.prinenix.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONArray;

public class SparklineView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    private int upColor = Color.parseColor("#0DB87C");
    private int downColor = Color.parseColor("#F32D54");
    private int placeholderColor = Color.parseColor("#C8C8C8");

    /**
     * values is either null or holds at least two points; the float[] setter stores the caller's
     * array itself, not a copy.
     */
    private float[] values;
    private boolean showPlaceholder;
    /**
     * Null means the trend is taken from the data; otherwise true forces the up colour and false
     * the down colour.
     */
    private Boolean trendUpOverride;

    public SparklineView(Context c) { super(c); init(); }
    public SparklineView(Context c, AttributeSet a) { super(c, a); init(); }
    public SparklineView(Context c, AttributeSet a, int d) { super(c, a, d); init(); }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(1.6f));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        setMinimumWidth((int) dp(56));
        setMinimumHeight((int) dp(28));
        showPlaceholder = true;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    public void setColors(int up, int down) {
        upColor = up;
        downColor = down;
        invalidate();
    }

    public void setData(String json) {
        values = parsePoints(json);
        showPlaceholder = values == null;
        requestRedraw();
    }

    public void setData(float[] data) {
        values = data == null || data.length < 2 ? null : data;
        showPlaceholder = values == null;
        requestRedraw();
    }

    private void requestRedraw() {
        invalidate();
        // Not laid out yet: redraw once layout has happened
        if (getWidth() <= 0 || getHeight() <= 0) {
            // The posted runnable runs after the current message, which gives layout a chance to
            // assign a size before the view draws again.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) invalidate();
    }

    public void setPlaceholderColor(int color) {
        placeholderColor = color;
        invalidate();
    }

    public void setTrendFromChange(Double changePct) {
        // Zero counts as up, so a 0.0% change uses the up colour.
        trendUpOverride = changePct == null ? null : changePct >= 0;
        invalidate();
    }

    // Accepts a JSON array or a list separated by commas, semicolons or whitespace
    private static float[] parsePoints(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty() || "null".equalsIgnoreCase(s)) return null;
        // On the JSON path, nulls are skipped and non-numeric entries are retried as trimmed
        // strings, so [1, null, 3] yields {1, 3}. If an entry still fails to parse, the outer
        // catch strips the brackets and falls through to the delimiter split below.
        if (s.charAt(0) == '[') {
            try {
                JSONArray arr = new JSONArray(s);
                float[] out = new float[arr.length()];
                int n = 0;
                for (int i = 0; i < arr.length(); i++) {
                    if (arr.isNull(i)) continue;
                    try {
                        out[n] = (float) arr.getDouble(i);
                        n++;
                    } catch (Exception e) {
                        String tok = arr.optString(i, "").trim();
                        if (tok.isEmpty()) continue;
                        out[n++] = Float.parseFloat(tok);
                    }
                }
                // Fewer than two points cannot form a line, so null signals the placeholder.
                if (n < 2) return null;
                float[] fixed = new float[n];
                System.arraycopy(out, 0, fixed, 0, n);
                return fixed;
            } catch (Exception ignored) {
                s = s.replace("[", "").replace("]", "");
            }
        }
        // Splits on runs of commas, semicolons and whitespace, then drops tokens that are not
        // numbers; for example, "1; 2,x 3" gives {1, 2, 3}.
        String[] parts = s.split("[,;\\s]+");
        float[] out = new float[parts.length];
        int n = 0;
        for (String p : parts) {
            if (p == null) continue;
            String t = p.trim();
            if (t.isEmpty()) continue;
            try {
                out[n] = Float.parseFloat(t);
                n++;
            } catch (NumberFormatException ignored) {}
        }
        if (n < 2) return null;
        float[] fixed = new float[n];
        System.arraycopy(out, 0, fixed, 0, n);
        return fixed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) return;

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float bottom = top + h;
        float pad = dp(2);
        float innerH = h - 2 * pad;
        // For a view shorter than 4 dp, the 2 dp inset is dropped and the full height is used.
        if (innerH <= 0) innerH = h;

        if (showPlaceholder || values == null || values.length < 2) {
            linePaint.setColor(placeholderColor);
            fillPaint.setColor(0x14AAAAAA);
            linePath.reset();
            fillPath.reset();
            // The placeholder is 8 points over 7 equal steps, with y at 0.55 ± 0.18 of the inner
            // height, independent of any data.
            int steps = 7;
            float stepX = w / steps;
            for (int i = 0; i <= steps; i++) {
                float x = left + i * stepX;
                float wave = (float) Math.sin(i * 0.9) * 0.18f;
                float y = top + pad + innerH * (0.55f + wave);
                if (i == 0) {
                    linePath.moveTo(x, y);
                    fillPath.moveTo(x, bottom);
                    fillPath.lineTo(x, y);
                } else {
                    linePath.lineTo(x, y);
                    fillPath.lineTo(x, y);
                }
            }
            fillPath.lineTo(left + w, bottom);
            fillPath.close();
            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(linePath, linePaint);
            return;
        }

        float lo = values[0];
        float hi = lo;
        for (float v : values) {
            if (v < lo) lo = v;
            if (v > hi) hi = v;
        }
        // A flat series has a range of 0; using 1 instead avoids dividing by zero and puts every
        // point at the bottom of the inner area.
        float range = hi - lo;
        if (range <= 0) range = 1f;
        boolean up = trendUpOverride != null
                ? trendUpOverride
                : values[values.length - 1] >= values[0];
        int color = up ? upColor : downColor;
        linePaint.setColor(color);
        // Keeps the trend colour's RGB and replaces its alpha with 0x1F for the translucent fill.
        fillPaint.setColor((color & 0x00FFFFFF) | 0x1F000000);

        linePath.reset();
        fillPath.reset();
        // Points are spaced evenly from the left edge to the right edge, and y is inverted so
        // higher values sit higher; for example, with lo 10 and hi 20, a value of 15 lands at
        // mid-height.
        float stepX = w / (values.length - 1);
        for (int i = 0; i < values.length; i++) {
            float x = left + i * stepX;
            float norm = (values[i] - lo) / range;
            float y = top + pad + innerH * (1f - norm);
            if (i == 0) {
                linePath.moveTo(x, y);
                // The fill path starts at the baseline, traces the line, then closes back along
                // the bottom edge.
                fillPath.moveTo(x, bottom);
                fillPath.lineTo(x, y);
            } else {
                linePath.lineTo(x, y);
                fillPath.lineTo(x, y);
            }
        }
        fillPath.lineTo(left + w, bottom);
        fillPath.close();
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(linePath, linePaint);
    }
}
