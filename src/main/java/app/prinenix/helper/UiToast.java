package app.prinenix.helper;

import android.content.Context;
import android.widget.Toast;

import app.prinenix.app.AppController;

/**
 * Toast that is only shown while the UI is visible and that swallows any
 * failure raised while the hosting window is going away.
 */
public final class UiToast {

    private UiToast() {
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Skips a null context or null/empty text, and anything shown while the UI isn't visible.
     */
    public static void show(Context context, CharSequence text, int duration) {
        if (context == null || text == null || text.length() == 0) {
            return;
        }
        if (!AppController.isUiVisible()) {
            return;
        }
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Throwable ignored) {
            // BadTokenException / WindowManager issues while activity is closing
        }
    }
}
