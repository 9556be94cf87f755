// Stand-in for Toasty: each kind of message is shown as a plain Toast.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast info(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, int message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Success, warning and error all fall through to info, so they look alike, whereas Toasty
     * gives each kind its own colour and icon.
     */
    public static Toast success(Context context, CharSequence message) {
        return info(context, message);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return info(context, message, duration);
    }

    public static Toast success(Context context, int message, int duration) {
        return info(context, message, duration);
    }

    public static Toast success(Context context, int message) {
        return info(context, message);
    }

    public static Toast warning(Context context, CharSequence message) {
        return info(context, message);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return info(context, message, duration);
    }

    public static Toast warning(Context context, int message, int duration) {
        return info(context, message, duration);
    }

    public static Toast warning(Context context, int message) {
        return info(context, message);
    }

    public static Toast error(Context context, CharSequence message) {
        return info(context, message);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return info(context, message, duration);
    }

    public static Toast error(Context context, int message, int duration) {
        return info(context, message, duration);
    }

    public static Toast error(Context context, int message) {
        return info(context, message);
    }
}
