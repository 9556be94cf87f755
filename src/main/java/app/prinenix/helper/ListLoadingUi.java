package app.prinenix.helper;

import android.view.View;

/** The loading row of the market lists: the same pulse placeholder as SkeletonUtil. */
public final class ListLoadingUi {

    private ListLoadingUi() {
    }

    public static void show(View row) {
        SkeletonUtil.show(row);
    }

    public static void hide(View row) {
        SkeletonUtil.hide(row);
    }
}
