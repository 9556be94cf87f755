package app.prinenix.helper;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.WeakHashMap;

/**
 * Edge-to-edge helper for API 35+. The content root is padded by the
 * `WindowInsetsCompat` system-bar and display-cutout insets, and the declared
 * status / navigation bar colours are painted over the drawn-behind bars by a
 * {@link Scrim} drawable added to the DecorView overlay, so it is drawn
 * regardless of the content root's clip settings and never takes touches.
 *
 * State is keyed by Window.
 */
public final class SystemBars {

    /**
     * install does nothing below this API level.
     */
    private static final int API_VANILLA_ICE_CREAM = 35;

    /**
     * Weak keys let a discarded Window's state be collected. WeakHashMap is unsynchronized, so
     * calls must stay on one thread.
     */
    private static final WeakHashMap<Window, State> STATES = new WeakHashMap<>();

    private SystemBars() {
    }

    /**
     * Creates state on first use, so a colour set before install is kept for it.
     */
    private static State state(Window window) {
        State s = STATES.get(window);
        if (s == null) {
            s = new State();
            STATES.put(window, s);
        }
        return s;
    }

    /**
     * Sets the status-bar colour on the window and also records it for the
     * scrim, so it is painted over the drawn-behind bar once installed.
     */
    public static void setStatusBarColor(@Nullable Window window, int color) {
        if (window == null) return;
        try {
            // Even if this call throws, the colour is still recorded for the scrim below.
            window.setStatusBarColor(color);
        } catch (Exception ignore) {
        }
        State s = state(window);
        s.statusColor = color;
        // Marks the colour as explicit so install does not replace it with the theme's.
        s.statusColorSet = true;
        s.scrim.statusColor = color;
        s.scrim.invalidateSelf();
    }

    /** See {@link #setStatusBarColor(Window, int)}. */
    public static void setNavigationBarColor(@Nullable Window window, int color) {
        if (window == null) return;
        try {
            window.setNavigationBarColor(color);
        } catch (Exception ignore) {
        }
        State s = state(window);
        s.navColor = color;
        s.navColorSet = true;
        s.scrim.navColor = color;
        s.scrim.invalidateSelf();
    }

    public static void install(@Nullable Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < API_VANILLA_ICE_CREAM) return;
        Window window = activity.getWindow();
        if (window == null) return;

        View root = window.getDecorView();
        View content = root.findViewById(Window.ID_ANDROID_CONTENT);
        if (content == null) return;

        State s = state(window);
        // Runs once per Window; later calls return here.
        if (s.installed) return;
        s.installed = true;

        // Sample the theme's bar colours as the fallback. Colours already set
        // through setStatusBarColor/setNavigationBarColor take precedence.
        try {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.statusBarColor,
                    android.R.attr.navigationBarColor
            });
            // A missing attribute yields 0, which is fully transparent, so the scrim skips that
            // bar.
            if (!s.statusColorSet) s.statusColor = a.getColor(0, 0);
            if (!s.navColorSet) s.navColor = a.getColor(1, 0);
            a.recycle();
        } catch (Exception ignore) {
            // leave whatever set* already recorded (0/transparent)
        }

        s.scrim.statusColor = s.statusColor;
        s.scrim.navColor = s.navColor;

        // The original padding is captured once and each insets pass adds to it, so padding never
        // accumulates.
        s.padLeft = content.getPaddingLeft();
        s.padTop = content.getPaddingTop();
        s.padRight = content.getPaddingRight();
        s.padBottom = content.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> applyInsets(window, s, v, insets));

        // Mount the scrim in the (non-clipping) DecorView overlay so it paints
        // over the bars regardless of clipToPadding on the content root, and
        // re-stretch it whenever the window size changes.
        try {
            root.getOverlay().add(s.scrim);
            // At install the decor may still be 0×0; the layout listener below sets the real size,
            // and Scrim.draw skips empty bounds.
            s.scrim.setBounds(0, 0, root.getWidth(), root.getHeight());
        } catch (Exception ignore) {
            // no scrim if the overlay cannot take it
        }
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            int nw = r - l;
            int nh = b - t;
            // Only size changes matter, because the bounds always start at 0,0.
            if (nw != (or - ol) || nh != (ob - ot)) {
                s.scrim.setBounds(0, 0, nw, nh);
            }
        });

        // Kick off the first insets dispatch.
        ViewCompat.requestApplyInsets(content);
    }

    private static WindowInsetsCompat applyInsets(Window window, State s, View content, WindowInsetsCompat insets) {
        Insets bar = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        WindowManager.LayoutParams attrs = window.getAttributes();
        int flags = attrs != null ? attrs.flags : 0;
        // Translucent-status or no-limits windows get no top padding.
        boolean noTopPadding = (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
        // For example, a 63px status bar pads the top by 63 unless the window has a
        // translucent-status or no-limits flag.
        int paddingTop = noTopPadding ? 0 : bar.top;
        int paddingBottom = bar.bottom;
        // While the IME is visible, pad the bottom by the IME height when the
        // window uses ADJUST_RESIZE, or when the adjust mode is unspecified
        // and the content holds a visible scroll container.
        if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
            // After masking, 0 is SOFT_INPUT_ADJUST_UNSPECIFIED.
            int softInputMode = attrs != null ? (attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) : 0;
            boolean windowControlsResize = softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            if (windowControlsResize || (softInputMode == 0 && hasScrollContainer(content))) {
                // Takes the larger of the bar and IME insets, never their sum. For example, nav 48
                // and IME 800 pad the bottom by 800.
                paddingBottom = Math.max(paddingBottom, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
            }
        }
        content.setPadding(s.padLeft + bar.left, s.padTop + paddingTop,
                s.padRight + bar.right, s.padBottom + paddingBottom);
        // Feed the scrim its bar rectangles so it paints the status / nav areas.
        s.scrim.top = paddingTop;
        // Uses paddingTop so no status band is painted when the top is unpadded. Uses bar.bottom
        // rather than paddingBottom so the IME area is never painted.
        s.scrim.bottom = bar.bottom;
        s.scrim.left = bar.left;
        s.scrim.right = bar.right;
        s.scrim.invalidateSelf();
        // Children receive no insets afterwards, so they must not pad for the bars again.
        return WindowInsetsCompat.CONSUMED;
    }

    private static boolean hasScrollContainer(View root) {
        // Bounded scan: cap the visit count so a deep hierarchy doesn't
        // stall the insets pass.
        return scan(root, new int[]{1500});
    }

    private static boolean scan(View v, int[] budget) {
        // The budget is shared across the recursion, one unit per visited view. Past 1500 views
        // the scan reports no scroll container.
        if (v == null || budget[0]-- <= 0) return false;
        if (v.getVisibility() == View.VISIBLE && v.isScrollContainer()) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (scan(g.getChildAt(i), budget)) return true;
            }
        }
        return false;
    }

    /** Per-Window bookkeeping: declared bar colours, base padding, scrim. */
    private static final class State {
        int statusColor;              // resolved colour to paint top inset
        int navColor;                 // resolved colour to paint bottom and side insets
        boolean statusColorSet;
        boolean navColorSet;
        boolean installed;
        int padLeft;
        int padTop;
        int padRight;
        int padBottom;
        final Scrim scrim = new Scrim();
    }

    /**
     * Paints the status colour over the top inset and the navigation colour
     * over the bottom, left and right insets. Fully transparent colours are
     * skipped.
     */
    private static final class Scrim extends Drawable {
        int statusColor;
        int navColor;
        int top;
        int bottom;
        int left;
        int right;
        final Paint paint = new Paint();

        @Override
        public void draw(@NonNull Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();
            if (width <= 0 || height <= 0) return;
            // >>> 24 extracts the alpha byte; a zero-alpha colour is skipped.
            if (top > 0 && (statusColor >>> 24) != 0) {
                paint.setColor(statusColor);
                canvas.drawRect(0, 0, width, top, paint);
            }
            if ((navColor >>> 24) != 0) {
                paint.setColor(navColor);
                if (bottom > 0) canvas.drawRect(0, height - bottom, width, height, paint);
                // Cover side inset bands (cutout / rotation).
                if (left > 0) canvas.drawRect(0, top, left, height - bottom, paint);
                if (right > 0) canvas.drawRect(width - right, top, width, height - bottom, paint);
            }
        }

        // Translucent so the content behind shows around the painted bars.
        @Override public int getOpacity() { return android.graphics.PixelFormat.TRANSLUCENT; }
        /**
         * Alpha and colour filters are ignored; the colours are drawn exactly as set.
         */
        @Override public void setAlpha(int alpha) {}
        @Override public void setColorFilter(ColorFilter cf) {}
    }
}
