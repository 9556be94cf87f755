package app.prinenix.helper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.prinenix.app.AppController;

/**
 * Theme helpers that map the stored dark-mode preference to AppCompat night modes.
 */
public final class DsTheme {

    private DsTheme() {}

    /**
     * Sets the default night mode from the preference if it differs from the current one.
     */
    public static void syncFromPref() {
        final int nightMode = prefNightMode();
        // Comparing first avoids setting the same default again. Changing the default makes
        // AppCompat recreate running activities.
        if (AppCompatDelegate.getDefaultNightMode() == nightMode) {
            return;
        }
        AppCompatDelegate.setDefaultNightMode(nightMode);
    }

    /** Apply the current toggle state to this activity (includes a global default change when needed). */
    public static void applyThemeChange(@Nullable AppCompatActivity activity) {
        // An activity that is already finishing is left untouched.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final int nightMode = prefNightMode();
        activity.getDelegate().setLocalNightMode(nightMode);
        // A changed global default recreates the activities itself. When the default already
        // matches, this activity is recreated directly instead.
        if (AppCompatDelegate.getDefaultNightMode() != nightMode) {
            AppCompatDelegate.setDefaultNightMode(nightMode);
        } else {
            activity.recreate();
        }
    }

    /**
     * Sync this activity's local night mode to Pref only (does not call setDefaultNightMode).
     */
    public static void applyLocalFromPref(@Nullable AppCompatActivity activity) {
        if (activity == null) {
            return;
        }
        activity.getDelegate().setLocalNightMode(prefNightMode());
    }

    public static boolean isDarkFromPref() {
        try {
            return AppController.getInstance().getPrefManger().getIsDarkMode();
        } catch (Exception ignored) {
            return false;
        }
    }

    private static int prefNightMode() {
        return isDarkFromPref() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
    }
}
