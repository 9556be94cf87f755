package app.prinenix.helper;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swipe paging is off by default; pages change only through setCurrentItem
 * unless paging is enabled.
 */
public class BottomNavigationViewPager extends ViewPager {
    /**
     * true: enable paging by swipe
     * false: disable paging by swipe
     */
    private boolean isPagingEnable = false;

    public BottomNavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Saved pager state that cannot be restored is ignored and the pager starts fresh.
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            Log.e("BottomNavViewPager", "ignoring stale pager state", e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While disabled, both touch methods return false, so touches reach the children and the
        // pager never drags.
        return isPagingEnable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isPagingEnable && super.onTouchEvent(event);
    }

    /**
     * set true if you want enable paging by swipe
     *
     * @param enable true: enable paging
     * false: disable paging
     */
    public void setPagingEnable(boolean enable) {
        isPagingEnable = enable;
    }

    public boolean isPagingEnable() {
        return isPagingEnable;
    }
}
