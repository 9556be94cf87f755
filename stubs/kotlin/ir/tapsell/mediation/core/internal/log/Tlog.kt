// Stand-in for Tapsell mediation Tlog: writes to android.util.Log.
package ir.tapsell.mediation.core.internal.log

import android.util.Log

object Tlog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }
}
