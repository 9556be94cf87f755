// Stand-in for Tapsell mediation core executors and platform: uiExecutor posts to the main looper, cpuExecutor runs on one background thread.
package ir.tapsell.mediation.core.internal

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

enum class Platform { Android }

fun platform(): Platform = Platform.Android

private val cpu = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

fun uiExecutor(runnable: () -> Unit) {
    Handler(Looper.getMainLooper()).post(runnable)
}

fun cpuExecutor(runnable: () -> Unit) {
    cpu.execute(runnable)
}
