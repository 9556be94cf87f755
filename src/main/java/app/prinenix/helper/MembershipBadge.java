package app.prinenix.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.prinenix.R;

/**
 * Helpers for the "کوین گرام گلد" (Coingraam Gold) badge. The Gold mark is
 * {@code R.drawable.prinenix_gold}.
 *
 * It provides two reusable building blocks:
 *  <ul>
 *    <li>{@link #chip} — an inflatable inline label ({@code view_gold_badge}) with a
 *        small icon.</li>
 *    <li>{@link #decorate} — a TextView helper that sets the label and adds the icon
 *        via compound drawables at runtime.</li>
 *  </ul>
 */
public final class MembershipBadge {

    /** The fixed gold label, so the wording stays the same across screens. */
    public static final String DEFAULT_LABEL = Lang.t("کوین گرام گلد", "Coingraam Gold");

    /** Icon cache keyed by pixel size — decoding the icon once per size. */
    private static final SparseArray<Bitmap> CACHE = new SparseArray<>();

    private MembershipBadge() {}

    private static String defaultLabel() {
        return Lang.t("کوین گرام گلد", "Coingraam Gold");
    }

    /**
     * Inflate the reusable gold chip ("[icon] کوین گرام گلد") with the given label,
     * or the default label in the current language when it is null or empty.
     *
     * @param context host context
     * @return the inflated {@code view_gold_badge} view
     */
    public static View chip(Context context, String label) {
        // The view is inflated without a parent, so the root's layout params from XML are dropped.
        // chipLp supplies params when the chip is added to a row.
        View view = LayoutInflater.from(context).inflate(R.layout.view_gold_badge, null, false);
        TextView text = (TextView) view.findViewById(R.id.gb_label);
        text.setText(label == null || label.isEmpty() ? defaultLabel() : label);
        // bindIcon also resizes the ImageView to 16dp in pixels so it matches the bitmap.
        bindIcon((ImageView) view.findViewById(R.id.gb_icon), 16);
        return view;
    }

    public static View chip(Context context) {
        return chip(context, defaultLabel());
    }

    /**
     * Set the label on an existing TextView in gold and add the gold mark at the end
     * side via compound drawables; the text is aligned to the language's reading side.
     *
     * @param label the bare label to show, e.g. "کوین گرام گلد"
     */
    public static void decorate(TextView view, String label) {
        if (view == null) return;
        Context context = view.getContext();
        view.setText(label);
        view.setTextColor(context.getResources().getColor(R.color.ds_gold));
        Drawable end = scaledIcon(context, dp(context, 18));
        // The relative end slot puts the mark left of the text in RTL layouts and right of it in
        // LTR layouts.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
        view.setCompoundDrawablePadding(dp(context, 6));
        // Absolute LEFT/RIGHT is chosen from the app language, not START/END, so alignment follows
        // the language rather than the view's layout direction.
        view.setGravity((Lang.isFa() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
    }

    /** {@link #decorate(TextView, String)} with the default gold label. */
    public static void decorate(TextView view) {
        decorate(view, defaultLabel());
    }

    /** Return a cached, size-correct copy of the gold mark, or a full-size fallback. */
    public static Drawable scaledIcon(Context context, int sizePx) {
        // Keyed by pixel size, so each distinct size is decoded once. A cached bitmap that was
        // recycled is decoded again.
        Bitmap scaled = CACHE.get(sizePx);
        if (scaled == null || scaled.isRecycled()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size can be chosen without
            // loading the full pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.drawable.prinenix_gold, bounds);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, sizePx);
            Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), R.drawable.prinenix_gold, opts);
            if (decoded == null) {
                // On a decode failure the unscaled resource is returned and nothing is cached, so
                // the next call tries again.
                return context.getResources().getDrawable(R.drawable.prinenix_gold);
            }
            scaled = Bitmap.createScaledBitmap(decoded, sizePx, sizePx, true);
            // createScaledBitmap can return its input unchanged when no scaling is needed.
            // Recycling it then would recycle the bitmap being cached.
            if (scaled != decoded) decoded.recycle();
            CACHE.put(sizePx, scaled);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaled);
        drawable.setBounds(0, 0, sizePx, sizePx);
        return drawable;
    }

    /** Bind a gold mark scaled to the given dp size and size the view to match. */
    public static void bindIcon(ImageView view, int desiredDp) {
        if (view == null) return;
        int px = dp(view.getContext(), desiredDp);
        view.setImageDrawable(scaledIcon(view.getContext(), px));
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.width = px;
            lp.height = px;
            view.setLayoutParams(lp);
        }
    }

    private static int sampleSize(int srcW, int srcH, int dstPx) {
        int sample = 1;
        int maxDim = Math.max(srcW, srcH);
        while ((maxDim / (sample * 2)) >= dstPx * 2) sample *= 2;
        return Math.max(1, sample);
    }

    private static int dp(Context context, int dp) {
        // For example, 18dp at density 2.75 is 49.5, which rounds to 50px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A LayoutParams set used when the chip is added into a badge row. */
    public static LinearLayout.LayoutParams chipLp(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        return lp;
    }
}
