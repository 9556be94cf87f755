package ir.tapsell.mediation.adapter.legacy.internal

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ir.tapsell.mediation.ad.request.AdNetworkRequestListener
import ir.tapsell.mediation.ad.views.ntv.NativeAdView
import ir.tapsell.mediation.adapter.legacy.adaptation.ntv.ShowDummyAdListener
import ir.tapsell.mediation.adnetwork.adapter.AdapterAdStateListener
import ir.tapsell.mediation.core.internal.cpuExecutor
import ir.tapsell.mediation.core.utils.common.rx.justDo
import ir.tapsell.mediation.session.lifecycle.AppLifecycleNotifier
import ir.tapsell.sdk.nativeads.TapsellNativeVideoAd

/**
 * Reason:
 * Provides bridging logic between legacy adapter APIs and the real Tapsell Native Video SDK
 * by attaching prepared dummy video views, managing request lifecycles, and forwarding ad state callbacks.
 *
 * Flow:
 * - Attaches a dummy video view into a provided container.
 * - Forwards dummy clicks on the media view to the dummy video view.
 * - Manages paused/resumed state using app lifecycle observers.
 * - Releases stored data when an ad should no longer be active.
 *
 * @property appLifecycleNotifier used to observe foreground/background transitions for video pause/resume.
 */
class NativeVideoDummyProvider(
    private val appLifecycleNotifier: AppLifecycleNotifier
) : NativeVideoAdapterBase() {

    /**
     * reportFailure is shared by ReportFailureMessage, ReportNoAdAvailable and ReportNoConnection,
     * so all three report to the first pending id.
     */
    companion object {
        /**
         * Reports a failure for the first pending request to the bound listener and schedules its cleanup.
         *
         * Flow:
         * - Fetches the first pending request id from `requestIds`.
         * - If present, notifies [listener] via [AdNetworkRequestListener.onFailure]
         *   and posts a cleanup runnable to the CPU executor.
         *
         * @param message A human-readable reason for the failure.
         */
        fun reportFailure(
            adapter: NativeVideoDummyProvider,
            message: String,
            listener: AdNetworkRequestListener
        ) {
            // Only the first pending id is reported, whichever request failed. When requestIds is
            // empty, the call does nothing.
            adapter.requestIds.firstOrNull()?.let { requestId ->
                listener.onFailure(
                    id = requestId,
                    message = message,
                    inventories = emptyList()
                )
                // Cleanup is posted only after the listener has been told, and only for the id
                // just reported.
                cpuExecutor(CleanupRequestRunnable(adapter, requestId))
            }
        }

        /**
         * Triggers a click on the dummy video view to ensure SDK tracks touches.
         *
         * Flow:
         * - Calls `dummyVideo.callOnClick()` to emulate a user click on the placeholder surface.
         *
         * @param view the view that was clicked (unused).
         */
        private fun performDummyClick(dummyVideo: FrameLayout, view: View) {
            // The click is replayed on the SDK's dummy video view so the SDK sees it on its own
            // view.
            dummyVideo.callOnClick()
        }
    }

    /** Tracks the set of active request ids. */
    private val activeRequestIds: HashSet<String> = hashSetOf()


    /**
     * Binds the loaded Tapsell video view into the provided [dummyContainer].
     *
     * Flow:
     * - Resolves the target media container view (`nativeAd.mediaView`).
     * - Looks up the prepared dummy video view (`DummyIds.VIDEO`).
     * - Ensures a valid video host exists, attaches it, and wires dummy click handling.
     * - Hides the media container if the video view is unavailable.
     *
     * @param dummyContainer The hidden layout that hosts prepared views for the SDK.
     * @param nativeAd The view that hosts the Tapsell video surface.
     */
    override fun bindDummyVideo(dummyContainer: FrameLayout, nativeAd: NativeAdView) {
        // Without a media view, nothing is bound and nothing is hidden.
        nativeAd.mediaView?.let { mediaView: FrameLayout ->
            dummyContainer
                .findViewById<FrameLayout>(DummyIds.VIDEO)
                ?.takeIf { dummyVideo: FrameLayout ->
                    dummyVideo.findVideoView() != null
                }
                ?.let { dummyVideo: FrameLayout ->
                    (dummyVideo.parent as? ViewGroup)?.removeView(dummyVideo)
                    mediaView.addView(dummyVideo)
                    // Clicks land on the host media view, so each one is replayed on the dummy
                    // video view.
                    mediaView.setOnClickListener {
                        performDummyClick(dummyVideo, it)
                    }
                }
                ?: run {
                    // INVISIBLE rather than GONE keeps the media view's space in the layout while
                    // showing nothing.
                    mediaView.visibility = View.INVISIBLE
                }
        }
    }

    /**
     * Shows the native video ad and begins forwarding lifecycle events.
     *
     * Flow:
     * - Configures the SDK's show listener to proxy through [ShowDummyAdListener] to the [listener].
     * - Adds the ad view into [dummyContainer] and calls [onShown].
     * - Observes activity pause/resume to control video playback.
     *
     * @param activity Current activity used for lifecycle subscriptions.
     * @param id The request id for state tracking.
     * @param adInfo The prepared [AdInfo] containing Tapsell SDK ad references.
     * @param dummyContainer The container hosting placeholder layouts required by the SDK.
     * @param listener Callback target for forwarded native ad events.
     */
    override fun show(
        activity: Activity,
        id: String,
        adInfo: AdInfo,
        dummyContainer: FrameLayout,
        listener: AdapterAdStateListener.Native,
        onShown: OnShownCallback,
    ) {
        (adInfo.nativeAd as TapsellNativeVideoAd).apply {
            // The show listener is set before the ad is added to the container, so events raised
            // while attaching already reach ShowDummyAdListener.
            setShowListener(
                ShowDummyAdListener(
                    listener = listener,
                )
            )
            addToParentView(dummyContainer)
            // onShown runs right after attaching, before any lifecycle subscription is made.
            onShown()
        }
        // Each show call subscribes a new pause handler and a new resume handler, both carrying
        // this ad's activity, id and adInfo.
        appLifecycleNotifier.onActivityPaused().justDo(
            action = OnActivityPausedHandler(
                adapter = this@NativeVideoDummyProvider,
                activity = activity,
                id = id,
                adInfo = adInfo
            ),
        )
        appLifecycleNotifier.onActivityResumed().justDo(
            action = OnActivityResumedHandler(
                adapter = this@NativeVideoDummyProvider,
                activity = activity,
                id = id,
                adInfo = adInfo
            ),
        )
    }

    /**
     * Releases resources for a completed or canceled native ad request.
     *
     * Flow:
     * - Invokes the base implementation.
     * - Removes the `id` from `activeRequestIds` to treat it as released.
     * - Enqueues a cleanup runnable through [CleanupRequestRunnable] on the CPU executor.
     *
     * @param id The request identifier that should be released.
     */
    override fun release(id: String) {
        // The base release runs first. The id is then dropped from activeRequestIds and cleanup is
        // posted.
        super.release(id)
        activeRequestIds.remove(id)
        // Cleanup is handed to the CPU executor rather than run inline.
        cpuExecutor(CleanupRequestRunnable(this, id))
    }
}
