// Stand-in for Tapsell mediation BannerContainer view.
package ir.tapsell.mediation.ad.views.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerContainer extends FrameLayout {
    public BannerContainer(Context context) {
        super(context);
    }
}
