/*
 * A GridLayoutManager that always lays out right to left, whatever the view's layout direction. It
 * overrides only the RTL check; the constructors pass straight through.
 */
package app.prinenix.helper;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class RtlGridLayoutManager extends GridLayoutManager {

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Returning true puts span 0 at the right edge.
     */
    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
