// Stand-in for Tapsell mediation legacy native-video adapter base: pending request ids and loaded ads.
package ir.tapsell.mediation.adapter.legacy.internal

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import ir.tapsell.mediation.ad.views.ntv.NativeAdView
import ir.tapsell.mediation.adnetwork.adapter.AdapterAdStateListener

typealias OnShownCallback = () -> Unit

class AdInfo(val zoneId: String, val nativeAd: Any)

object DummyIds {
    val VIDEO = View.generateViewId()
    val CTA_BUTTON = View.generateViewId()
    val DESCRIPTION = View.generateViewId()
    val LOGO = View.generateViewId()
    val SPONSORED = View.generateViewId()
    val TITLE = View.generateViewId()
}

fun FrameLayout.findVideoView(): View? = if (childCount > 0) getChildAt(0) else null

abstract class NativeVideoAdapterBase {
    val requestIds = mutableListOf<String>()
    val adInfos = mutableMapOf<String, AdInfo>()

    abstract fun bindDummyVideo(dummyContainer: FrameLayout, nativeAd: NativeAdView)

    abstract fun show(
        activity: Activity,
        id: String,
        adInfo: AdInfo,
        dummyContainer: FrameLayout,
        listener: AdapterAdStateListener.Native,
        onShown: OnShownCallback,
    )

    open fun release(id: String) {
        adInfos.remove(id)
    }
}
