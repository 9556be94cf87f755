package app.prinenix.helper;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * CenterImageSpan is a drawable span that vertically centers the image
 * with respect to the line.
 */
public class CenterImageSpan extends DynamicDrawableSpan {
    /**
     * The span's own strong reference, so the drawable stays reachable while the text is shown.
     */
    private final Drawable mDrawable;

    /**
     * Cache of the drawable; when it is cleared, getCachedDrawable refills it from getDrawable.
     */
    private WeakReference<Drawable> mDrawableRef;

    public CenterImageSpan(Drawable b) {
        mDrawable = b;
        mDrawableRef = new WeakReference<Drawable>(b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // The line reserves exactly the image height above the baseline, with no descent. A bounds
        // bottom of 40 gives ascent −40.
        if (fm != null) {
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // The advance is the right bound, which assumes the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end,
                     float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        // Integer division happens before the subtraction. With bottom 100, image height 40,
        // descent 10 and ascent −30: 100 − 20 = 80, offset 10 + 15 = 25, so y = 55.
        int transY = bottom - b.getBounds().bottom / 2;
        FontMetricsInt fm = paint.getFontMetricsInt();
        int offsetY = fm.descent - fm.ascent / 2;
        transY = transY - offsetY;

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;
        if (wr != null) {
            d = wr.get();
        }

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }
}
