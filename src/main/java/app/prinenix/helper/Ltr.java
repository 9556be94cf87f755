package app.prinenix.helper;

import android.view.View;

/**
 * Layout direction by app language: mirror() lays a view tree out right to left in Farsi and
 * left to right in English; keep() pins a view (charts) left to right in both.
 */
public final class Ltr {

    private Ltr() {
    }

    public static void mirror(View root) {
        if (root != null) {
            root.setLayoutDirection(Lang.isFa() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
    }

    public static void keep(View view) {
        if (view != null) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
}
