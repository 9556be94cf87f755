/*
 * Loads the gem image resource as a square bitmap of an exact pixel size and shows it in views.
 * One bitmap per pixel size is kept in a static cache, so repeated binds at the same size reuse
 * it. bind puts it in an ImageView and resizes the view to match. The amount variants place it
 * before or after the text as a compound drawable with 4dp padding and no tint, so the asset keeps
 * its own colours.
 */
package app.prinenix.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prinenix.R;

/** Gem asset with consistent sizing. */
public final class GemIcon {

    private static final SparseArray<Bitmap> CACHE = new SparseArray<>();

    private GemIcon() {}

    /** Gem bitmap scaled to exact size, cached per pixel size. */
    public static Drawable scaled(Context ctx, int sizePx) {
        Bitmap bmp = CACHE.get(sizePx);
        // A cached bitmap that has been recycled is decoded again instead of being drawn.
        if (bmp == null || bmp.isRecycled()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A bounds-only decode reads the source size without loading pixels, so a sample size
            // can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gem, opts);
            opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, sizePx);
            opts.inJustDecodeBounds = false;
            Bitmap raw = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gem, opts);
            // If decoding fails, the plain unscaled resource is returned and nothing is cached.
            if (raw == null) {
                return ctx.getResources().getDrawable(R.drawable.gem);
            }
            bmp = Bitmap.createScaledBitmap(raw, sizePx, sizePx, true);
            // createScaledBitmap can return the same instance when no scaling is needed, so only a
            // separate intermediate is recycled.
            if (bmp != raw) raw.recycle();
            CACHE.put(sizePx, bmp);
        }
        // Each call wraps the shared cached bitmap in a new drawable whose bounds are set to the
        // requested square.
        BitmapDrawable d = new BitmapDrawable(ctx.getResources(), bmp);
        d.setBounds(0, 0, sizePx, sizePx);
        return d;
    }

    public static void bind(ImageView view, int sizeDp) {
        if (view == null) return;
        int px = dp(view.getContext(), sizeDp);
        view.setImageDrawable(scaled(view.getContext(), px));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Layout params can be null before the view is added to a parent; the size is then left to
        // the layout.
        if (lp != null) {
            lp.width = px;
            lp.height = px;
            view.setLayoutParams(lp);
        }
        view.setVisibility(View.VISIBLE);
    }

    public static void amount(TextView view, CharSequence text) {
        amount(view, text, 16);
    }

    /** Compound drawable after the text. */
    public static void amountAfter(TextView view, CharSequence text, int sizeDp) {
        if (view == null) return;
        view.setText(text);
        int px = dp(view.getContext(), sizeDp);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, scaled(view.getContext(), px), null);
        view.setCompoundDrawablePadding(dp(view.getContext(), 4));
        view.setCompoundDrawableTintList(null);
    }

    /** Compound drawable before the text. */
    public static void amount(TextView view, CharSequence text, int sizeDp) {
        amount(view, text, sizeDp, false);
    }

    public static void amount(TextView view, CharSequence text, int sizeDp, boolean bold) {
        if (view == null) return;
        view.setText(text);
        int px = dp(view.getContext(), sizeDp);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(scaled(view.getContext(), px), null, null, null);
        view.setCompoundDrawablePadding(dp(view.getContext(), 4));
        view.setCompoundDrawableTintList(null);
        if (bold) DsTypeface.bold(view);
    }

    private static int sampleSize(int w, int h, int target) {
        int size = 1;
        while (w / (size * 2) >= target && h / (size * 2) >= target) size *= 2;
        return Math.max(1, size);
    }

    private static int dp(Context ctx, int v) {
        // Example: 16dp at density 2.75 gives 44 px.
        return Math.round(v * ctx.getResources().getDisplayMetrics().density);
    }
}
