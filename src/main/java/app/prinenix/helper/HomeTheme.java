/*
 * Holds one resolved snapshot of the home screen color palette, alongside static helpers that
 * build shaped and ripple drawables, cache asset fonts, convert dp to pixels and adapt gravity and
 * child order to the app language. An instance comes from of, which reads every color resource
 * through the given context; only clickable and applyClickable need an instance, because they use
 * its ripple color. Fonts live in a static map shared across the process. Every language check
 * goes through the app's language preference, and any failure there counts as Persian.
 */
package app.prinenix.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.prinenix.R;
import app.prinenix.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen palette resolved from the design-system colors, plus drawable,
 * font and layout-direction helpers.
 */
public class HomeTheme {

    // ── Palette ───────────────────────────────────────────────────────────
    public final boolean dark;

    /**
     * Every color field below is read from resources through the constructing context. The dark
     * flag does not choose between them, so resource configuration alone decides each value.
     */
    public final int background;
    public final int surface;
    public final int surfaceAlt;
    public final int surfaceStrong;
    public final int border;
    public final int borderSoft;
    public final int textPrimary;
    public final int textSecondary;
    public final int textTertiary;
    public final int heroStart;
    public final int heroCenter;
    public final int heroEnd;
    public final int heroBorder;
    public final int heroInner;
    public final int heroInnerBorder;
    public final int searchBg;
    public final int green;
    public final int greenTint;
    public final int greenBorder;
    public final int purple;
    public final int purpleTint;
    public final int purpleBorder;
    public final int pink;
    public final int pinkTint;
    public final int pinkBorder;
    public final int amber;
    public final int amberTint;
    public final int amberBorder;
    public final int red;
    public final int redTint;
    public final int redBorder;
    public final int chipBg;
    public final int chipActiveBg;
    public final int chipActiveText;
    public final int track;
    public final int ripple;

    /**
     * Each assignment reads one color resource, so resources must be available on the passed
     * context when this runs.
     */
    private HomeTheme(Context ctx, boolean dark) {
        this.dark = dark;

        this.background = color(ctx, R.color.ds_bg);
        this.surface = color(ctx, R.color.ds_surface);
        this.surfaceAlt = color(ctx, R.color.ds_surface_sunken);
        this.surfaceStrong = color(ctx, R.color.ds_surface_strong);
        this.border = color(ctx, R.color.ds_border);
        this.borderSoft = color(ctx, R.color.ds_divider);
        this.textPrimary = color(ctx, R.color.ds_text_primary);
        this.textSecondary = color(ctx, R.color.ds_text_secondary);
        this.textTertiary = color(ctx, R.color.ds_text_tertiary);
        this.heroStart = color(ctx, R.color.ds_hero_start);
        this.heroCenter = color(ctx, R.color.ds_hero_center);
        this.heroEnd = color(ctx, R.color.ds_hero_end);
        this.heroBorder = color(ctx, R.color.ds_hero_border);
        this.heroInner = color(ctx, R.color.ds_hero_inner);
        this.heroInnerBorder = color(ctx, R.color.ds_hero_inner_border);
        this.searchBg = color(ctx, R.color.ds_search_bg);
        this.green = color(ctx, R.color.ds_brand);
        this.greenTint = color(ctx, R.color.ds_brand_tint);
        this.greenBorder = color(ctx, R.color.ds_green_border);
        this.purple = color(ctx, R.color.ds_violet);
        this.purpleTint = color(ctx, R.color.ds_violet_tint);
        this.purpleBorder = color(ctx, R.color.ds_purple_border);
        this.pink = color(ctx, R.color.ds_pink);
        this.pinkTint = color(ctx, R.color.ds_pink_tint);
        this.pinkBorder = color(ctx, R.color.ds_pink_border);
        this.amber = color(ctx, R.color.ds_warning);
        this.amberTint = color(ctx, R.color.ds_warning_tint);
        this.amberBorder = color(ctx, R.color.ds_amber_border);
        this.red = color(ctx, R.color.ds_down);
        this.redTint = color(ctx, R.color.ds_down_tint);
        this.redBorder = color(ctx, R.color.ds_red_border);
        this.chipBg = color(ctx, R.color.ds_chip_bg);
        this.chipActiveBg = color(ctx, R.color.ds_chip_active_bg);
        this.chipActiveText = color(ctx, R.color.ds_chip_active_text);
        this.track = color(ctx, R.color.ds_track);
        this.ripple = color(ctx, R.color.ds_ripple);
    }

    /**
     * Builds a fresh instance on each call, re-reading the dark preference and all colors; nothing
     * is cached between calls.
     */
    public static HomeTheme of(Context ctx) {
        boolean dark = DsTheme.isDarkFromPref();
        return new HomeTheme(ctx, dark);
    }

    /**
     * Resolves the color against the context's current resource configuration.
     */
    private static int color(Context ctx, int res) {
        return ctx.getResources().getColor(res);
    }

    // ── GradientDrawable helpers ───────────────────────────────────────────
    public static GradientDrawable rounded(Context ctx, int fill, float radiusDp) {
        return rounded(ctx, fill, radiusDp, 0, 0);
    }

    /**
     * Adds a stroke only when strokeDp is positive, and clamps its truncated pixel width to at
     * least 1. For example, 0.3dp at density 1.0 truncates to 0 and becomes 1px. The corner radius
     * is converted from dp as well.
     */
    public static GradientDrawable rounded(Context ctx,
            int fill,
            float radiusDp,
            int stroke,
            float strokeDp) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(fill);
        d.setCornerRadius(dp(ctx, radiusDp));
        if (strokeDp > 0)
            d.setStroke(Math.max(1, (int) dp(ctx, strokeDp)), stroke);
        return d;
    }

    /**
     * With RIGHT_LEFT orientation, colors[0] sits at the right edge and the last color at the
     * left. There is no solid fill, since the color array replaces it.
     */
    public static GradientDrawable gradient(Context ctx,
            int[] colors,
            float radiusDp,
            int stroke,
            float strokeDp) {
        GradientDrawable d = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                colors);
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadius(dp(ctx, radiusDp));
        if (strokeDp > 0)
            d.setStroke(Math.max(1, (int) dp(ctx, strokeDp)), stroke);
        return d;
    }

    /**
     * An oval fills the view's bounds, so it draws a true circle only on a square view.
     */
    public static GradientDrawable circle(int fill) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(fill);
        return d;
    }

    /**
     * Uses a 100dp corner radius so the short ends render as fully rounded caps.
     */
    public static GradientDrawable pill(Context ctx, int fill, int stroke, float strokeDp) {
        return rounded(ctx, fill, 100f, stroke, strokeDp);
    }

    /**
     * With no separate mask, the content layer itself bounds the ripple, drawn in this theme's
     * ripple color.
     */
    public Drawable clickable(Drawable content) {
        return new RippleDrawable(ColorStateList.valueOf(ripple), content, null);
    }

    /**
     * Replaces any existing background, and makes the view clickable and focusable so the ripple
     * responds to touch and focus.
     */
    public void applyClickable(View view, Drawable content) {
        view.setBackground(clickable(content));
        view.setClickable(true);
        view.setFocusable(true);
    }

    // ── Fonts (cached) ─────────────────────────────────────────────────────
    private static final HashMap<String, Typeface> FONTS = new HashMap<>();

    /**
     * Caches a font only after it loads. A failed load returns the default typeface without
     * caching it, so the next call tries the asset again. The asset manager comes from the
     * application context, and the map stores no Context.
     */
    public static Typeface font(Context ctx, String file) {
        Typeface tf = FONTS.get(file);
        if (tf != null)
            return tf;
        try {
            tf = Typeface.createFromAsset(ctx.getApplicationContext().getAssets(), "fonts/" + file);
            FONTS.put(file, tf);
            return tf;
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    public static Typeface bold(Context ctx) {
        // Under Persian, bold and numericBold share one face, as do regular and numeric. Other
        // languages use separate text and numeric faces.
        return font(ctx, Lang.isFa() ? "DanaFaNumBold.ttf" : "isans_bold.ttf");
    }

    public static Typeface regular(Context ctx) {
        return font(ctx, Lang.isFa() ? "DanaFaNum.ttf" : "isans.ttf");
    }

    public static Typeface numericBold(Context ctx) {
        return font(ctx, Lang.isFa() ? "DanaFaNumBold.ttf" : "DINBold.ttf");
    }

    public static Typeface numeric(Context ctx) {
        return font(ctx, Lang.isFa() ? "DanaFaNum.ttf" : "DINMedium.ttf");
    }

    /**
     * Always uses the Latin numeric faces, whatever the app language.
     */
    public static Typeface latinBold(Context ctx) {
        return font(ctx, "DINBold.ttf");
    }

    public static Typeface latinMedium(Context ctx) {
        return font(ctx, "DINMedium.ttf");
    }

    /**
     * Requires an exact match with "fa". Any exception, including a missing app instance or a null
     * language, counts as Persian.
     */
    public static boolean isFa() {
        try {
            return AppController.getInstance().getPrefManger().getAppLang().compareTo("fa") == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reverses the order of the group's children when the app language is not
     * Persian; leaves the group untouched for Persian.
     */
    public static void mirrorForLanguage(ViewGroup group) {
        // Reverses the children again on every call, so calling it twice restores the original
        // order; call it once per freshly built group.
        if (group == null || isFa())
            return;
        final int count = group.getChildCount();
        // Children are copied out first because removeAllViews clears the indexes getChildAt
        // relies on.
        final ArrayList<View> ordered = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ordered.add(group.getChildAt(i));
        }
        group.removeAllViews();
        for (int i = count - 1; i >= 0; i--) {
            // addView keeps each child's existing layout params, so only the order changes.
            group.addView(ordered.get(i));
        }
    }

    /** Applies {@link #leadingGravity} to a view inside a LinearLayout. */
    public static void setLeadingLayoutGravity(View view) {
        if (view == null) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views not inside a LinearLayout are left alone, because only LinearLayout.LayoutParams
        // carries a gravity field.
        if (!(lp instanceof LinearLayout.LayoutParams)) return;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) lp;
        final int g = leadingGravity();
        // Writes back only on change, because setLayoutParams requests a new layout pass.
        if (p.gravity != g) {
            p.gravity = g;
            view.setLayoutParams(p);
        }
    }

    /** {@link #leadingGravity} plus a vertical center. */
    public static int leadingGravityCentered() {
        // For Persian this gives RIGHT | CENTER_VERTICAL.
        return leadingGravity() | Gravity.CENTER_VERTICAL;
    }

    /** Right for Persian, left otherwise. */
    public static int leadingGravity() {
        return isFa() ? Gravity.RIGHT : Gravity.LEFT;
    }

    // ── layout ──
    public static float dp(Context ctx, float v) {
        // Multiplies by the display density, so 8dp gives 16px at density 2.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                v, ctx.getResources().getDisplayMetrics());
    }

    public static int dpInt(Context ctx, float v) {
        // Rounds half up, so 3dp at density 1.5 is 4.5px and becomes 5.
        return Math.round(dp(ctx, v));
    }

    /**
     * Scales the color's existing alpha rather than replacing it, then clamps to 0..255. An opaque
     * color with factor 0.5 gets alpha 128, since 127.5 rounds up, and factors above 1 cap at 255.
     */
    public static int alpha(int color, float factor) {
        return Color.argb(
                Math.min(255, Math.max(0, Math.round(Color.alpha(color) * factor))),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }
}
