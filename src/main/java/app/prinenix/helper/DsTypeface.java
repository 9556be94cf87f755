package app.prinenix.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Cached font loader.
 *
 * <ul>
 *   <li>{@link #regular(Context)} - I-Sans regular.</li>
 *   <li>{@link #bold(Context)}    - I-Sans bold.</li>
 *   <li>{@link #heavy(Context)}   - I-Sans black.</li>
 *   <li>{@link #numericBold(Context)} - locale-aware bold for digits (see {@link Lang#isFa()}).</li>
 * </ul>
 */
public final class DsTypeface {

    /**
     * These caches are static and filled on the first call with a non-null Context. After that,
     * calls ignore the Context passed in. A fallback font is cached too, so a failed asset is
     * never retried.
     */
    private static Typeface regularCache;
    private static Typeface boldCache;
    private static Typeface heavyCache;
    private static Typeface numericBoldEnCache;
    private static Typeface numericBoldFaCache;

    private DsTypeface() {}

    /**
     * Regular I-Sans font; falls back to {@link Typeface#DEFAULT} if the asset fails to load.
     */
    public static Typeface regular(Context context) {
        // With a null context and an empty cache this returns null, not a default font. bold() and
        // heavy() behave the same way.
        if (regularCache == null && context != null) {
            try {
                regularCache = Typeface.createFromAsset(
                        context.getAssets(), "fonts/isans.ttf");
            } catch (Exception ignored) {
                regularCache = Typeface.DEFAULT;
            }
        }
        return regularCache;
    }

    /**
     * Bold I-Sans font; falls back to {@link Typeface#DEFAULT_BOLD} if the asset fails to load.
     */
    public static Typeface bold(Context context) {
        if (boldCache == null && context != null) {
            try {
                boldCache = Typeface.createFromAsset(
                        context.getAssets(), "fonts/isans_bold.ttf");
            } catch (Exception ignored) {
                boldCache = Typeface.DEFAULT_BOLD;
            }
        }
        return boldCache;
    }

    /**
     * Black / heavy I-Sans font. Falls back to {@link #bold} if the black asset fails to load.
     */
    public static Typeface heavy(Context context) {
        if (heavyCache == null && context != null) {
            try {
                heavyCache = Typeface.createFromAsset(
                        context.getAssets(), "fonts/isans_black.ttf");
            } catch (Exception ignored) {
                // The fallback goes through bold(), which may itself fall back to DEFAULT_BOLD.
                // The resulting font ends up cached in both fields.
                heavyCache = bold(context);
            }
        }
        return heavyCache;
    }

    /**
     * Locale-aware bold for numeric text. {@code fa} uses {@code DanaFaNumBold.ttf} (falling back
     * to {@code DINBold.ttf}), other locales use {@code DINBold.ttf} (falling back to
     * {@code isans_bold.ttf}). Cached per locale group.
     */
    public static Typeface numericBold(@Nullable Context context) {
        if (context == null) {
            // A null context returns DEFAULT_BOLD even when a cached font exists.
            return Typeface.DEFAULT_BOLD;
        }
        // The locale is checked on every call, so a language switch reads the other cache without
        // clearing either one. The chains are: fa tries DanaFaNumBold, then DINBold, then
        // DEFAULT_BOLD; other locales try DINBold, then isans_bold, then DEFAULT_BOLD.
        final boolean fa = Lang.isFa();
        Typeface cached = fa ? numericBoldFaCache : numericBoldEnCache;
        if (cached != null) {
            return cached;
        }
        final String path = fa ? "fonts/DanaFaNumBold.ttf" : "fonts/DINBold.ttf";
        Typeface t;
        try {
            t = Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception ignored) {
            try {
                t = Typeface.createFromAsset(
                        context.getAssets(),
                        fa ? "fonts/DINBold.ttf" : "fonts/isans_bold.ttf");
            } catch (Exception ignored2) {
                t = Typeface.DEFAULT_BOLD;
            }
        }
        // Whatever font the chain ended on is cached, including DEFAULT_BOLD.
        if (fa) {
            numericBoldFaCache = t;
        } else {
            numericBoldEnCache = t;
        }
        return t;
    }

    // ---- TextView convenience wrappers -------------------------------------------------

    public static void regular(@Nullable TextView tv) {
        if (tv == null) return;
        tv.setTypeface(regular(tv.getContext()));
    }

    public static void bold(@Nullable TextView tv) {
        if (tv == null) return;
        tv.setTypeface(bold(tv.getContext()));
    }

    /** Bold for selected chips, regular for unselected. */
    public static void chip(@Nullable TextView tv, boolean selected) {
        if (tv == null) return;
        tv.setTypeface(selected ? bold(tv.getContext()) : regular(tv.getContext()));
    }

    public static void heavy(@Nullable TextView tv) {
        if (tv == null) return;
        tv.setTypeface(heavy(tv.getContext()));
    }

    /** Apply {@link #numericBold(Context)} to a TextView. */
    public static void numericBold(@Nullable TextView tv) {
        if (tv == null) return;
        tv.setTypeface(numericBold(tv.getContext()));
    }

    // ---- Apply to child views by id ----------------------------------------------------

    /** Applies {@link #bold(Context)} to each TextView under {@code root} with one of the given ids. */
    public static void bold(@Nullable View root, int... ids) {
        // ids is null only when an explicit null array is passed. An empty id list applies
        // nothing, but the font is still loaded.
        if (root == null || ids == null) return;
        apply(root, bold(root.getContext()), ids);
    }

    /** Applies {@link #heavy(Context)} to each TextView under {@code root} with one of the given ids. */
    public static void heavy(@Nullable View root, int... ids) {
        if (root == null || ids == null) return;
        apply(root, heavy(root.getContext()), ids);
    }

    /** Applies {@link #numericBold(Context)} to each TextView under {@code root} with one of the given ids. */
    public static void numericBold(@Nullable View root, int... ids) {
        if (root == null || ids == null) return;
        apply(root, numericBold(root.getContext()), ids);
    }

    private static void apply(@NonNull View v, @NonNull Typeface font, int... ids) {
        for (int id : ids) {
            // Ids not found under root, and views that are not TextViews, are skipped silently.
            View child = v.findViewById(id);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(font);
            }
        }
    }
}
