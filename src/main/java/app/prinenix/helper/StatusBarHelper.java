package app.prinenix.helper;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.prinenix.R;
import app.prinenix.app.AppController;

/**
 * Tints the status bar according to the in-app dark-mode preference and
 * sets the status-bar icon appearance to match.
 */
public final class StatusBarHelper {

    private StatusBarHelper() {}

    /** Paint the status bar with the light or dark status-bar colour resource. */
    public static void apply(Activity activity) {
        apply(activity, false);
    }

    /**
     * Paint the status bar white with dark icons, for screens whose header
     * is a white surface.
     */
    public static void applyLight(Activity activity) {
        apply(activity, true);
    }

    private static void apply(Activity activity, boolean forceLight) {
        // A null activity or window is a no-op.
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;

        boolean isDark = false;
        if (!forceLight) {
            // Read the in-app dark-mode preference directly.
            try {
                // Any failure while reading the preference falls back to the light bar.
                isDark = AppController.getInstance() != null
                        && AppController.getInstance().getPrefManger() != null
                        && AppController.getInstance().getPrefManger().getIsDarkMode();
            } catch (Exception ignore) {
                isDark = false;
            }
        }

        // forceLight always wins; otherwise the dark or light status-bar colour.
        int color = forceLight ? Color.WHITE
                : activity.getResources().getColor(
                        isDark ? R.color.ds_status_bar_dark : R.color.ds_status_bar_light);

        // The window paints the status-bar colour only with this flag set and the translucent flag
        // cleared. Clearing it also gives the content top padding in SystemBars.applyInsets.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Going through SystemBars also records the colour for the API 35+ scrim.
        SystemBars.setStatusBarColor(window, color);

        // Match the icon colour to the bar: the insets controller on API 30+,
        // the legacy light-status-bar flag below that.
        View decor = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsControllerCompat controller =
                    WindowCompat.getInsetsController(window, decor);
            if (controller != null) {
                // dark text/icons when bar is light, white icons when bar is dark
                controller.setAppearanceLightStatusBars(!isDark);
            }
        } else {
            // Only the light-status-bar bit changes; other visibility flags are kept.
            int flags = decor.getSystemUiVisibility();
            if (isDark) flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else        flags |=  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
