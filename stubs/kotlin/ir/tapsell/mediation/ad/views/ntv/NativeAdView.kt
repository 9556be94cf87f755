// Stand-in for Tapsell mediation NativeAdView.
package ir.tapsell.mediation.ad.views.ntv

import android.content.Context
import android.widget.FrameLayout

open class NativeAdView(context: Context) : FrameLayout(context) {
    var mediaView: FrameLayout? = null
}
