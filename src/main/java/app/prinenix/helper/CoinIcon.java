/*
 * Decodes the coin logo into a square bitmap of a requested pixel size and keeps one bitmap per
 * size in a static cache, so later calls for that size skip decoding. bind and amount convert dp
 * to pixels and attach the result either as an ImageView's image or as the start compound drawable
 * of a TextView. Decoding runs in two passes: first the bounds, to pick a power-of-two sample
 * size, then the real decode, then an exact scale to the target size.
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

/**
 * Decodes and scales the coin logo once per pixel size, then reuses it for all list rows and chips.
 */
public final class CoinIcon {
    /**
     * Keyed by pixel size and shared by every caller; the shown code never removes entries and
     * replaces one only after its bitmap has been recycled.
     */
    private static final SparseArray<Bitmap> CACHE = new SparseArray<>();

    private CoinIcon() {
    }

    public static Drawable scaled(Context context, int sizePx) {
        Bitmap bitmap = CACHE.get(sizePx);
        // A recycled bitmap can no longer be drawn, so it is decoded again as if it were absent.
        if (bitmap == null || bitmap.isRecycled()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
            // gives sampleSize the source dimensions.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.coin_logo, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, sizePx);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.coin_logo, options);
            if (bitmap == null) {
                // When decoding fails, the unscaled resource drawable is returned and nothing is
                // cached, so the next call for this size tries again.
                return context.getResources().getDrawable(R.drawable.coin_logo);
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
            // createScaledBitmap can return the same instance when the size already matches, so
            // only a distinct intermediate bitmap is recycled.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
            CACHE.put(sizePx, bitmap);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }

    public static void bind(ImageView view, int dp) {
        if (view == null) {
            return;
        }
        int sizePx = dp(view.getContext(), dp);
        view.setImageDrawable(scaled(view.getContext(), sizePx));
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = sizePx;
            params.height = sizePx;
            view.setLayoutParams(params);
        }
        view.setVisibility(View.VISIBLE);
    }

    public static void amount(TextView view, CharSequence text) {
        amount(view, text, 16);
    }

    public static void amount(TextView view, CharSequence text, int iconDp) {
        if (view == null) {
            return;
        }
        view.setText(text);
        int sizePx = dp(view.getContext(), iconDp);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                scaled(view.getContext(), sizePx), null, null, null);
        view.setCompoundDrawablePadding(dp(view.getContext(), 4));
        view.setCompoundDrawableTintList(null);
    }

    private static int sampleSize(int srcWidth, int srcHeight, int targetPx) {
        int sample = 1;
        // Doubles the sample while both halved sides stay at least the target. For a 512x512
        // source and a 48 px target this gives 8 (64 >= 48, but 32 < 48), so a 64x64 bitmap is
        // decoded and then scaled down to 48.
        while (srcWidth / (sample * 2) >= targetPx && srcHeight / (sample * 2) >= targetPx) {
            sample *= 2;
        }
        return Math.max(1, sample);
    }

    private static int dp(Context context, int value) {
        // Converts dp to pixels with rounding; for example, 16 dp at density 2.625 gives 42 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
