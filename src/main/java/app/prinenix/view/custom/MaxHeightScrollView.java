/*
 * Caps a ScrollView's height at a pixel limit, taken from android:maxHeight in XML or set in code,
 * and scrolls content that grows past it. Integer.MAX_VALUE means no limit.
 */
package app.prinenix.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MaxHeightScrollView extends ScrollView {
  private int maxHeight = Integer.MAX_VALUE;

  public MaxHeightScrollView(Context context) {
    super(context);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readMaxHeight(context, attrs);
  }

  public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readMaxHeight(context, attrs);
  }

  private void readMaxHeight(Context context, AttributeSet attrs) {
    if (attrs == null) return;
    TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
    maxHeight = array.getDimensionPixelSize(0, Integer.MAX_VALUE);
    array.recycle();
  }

  public void setMaxHeightPx(int value) {
    // Zero or negative values remove the limit, and an unchanged value skips the relayout.
    int next = value > 0 ? value : Integer.MAX_VALUE;
    if (maxHeight == next) return;
    maxHeight = next;
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (maxHeight < Integer.MAX_VALUE) {
      int size = MeasureSpec.getSize(heightMeasureSpec);
      // An UNSPECIFIED parent or a larger offered size would exceed the cap, so both become
      // AT_MOST maxHeight. For example, EXACTLY 900 with a 600 cap is measured as AT_MOST 600.
      if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
      }
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
