// Stand-in for Tapsell mediation AppLifecycleNotifier: relays of paused and resumed activities.
package ir.tapsell.mediation.session.lifecycle

import android.app.Activity
import ir.tapsell.mediation.core.utils.common.rx.Relay

class AppLifecycleNotifier {
    private val paused = Relay<Activity>()
    private val resumed = Relay<Activity>()

    fun onActivityPaused(): Relay<Activity> = paused

    fun onActivityResumed(): Relay<Activity> = resumed
}
