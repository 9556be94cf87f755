package app.prinenix.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Slot for a native-ad template in the price list. It holds no ad of its own: it stays an empty
 * frame until an ad view is added to it.
 */
public class TemplateView extends FrameLayout {

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
