/*
 * Holds one Handler that posts to the main Looper, and the thread that Looper runs on.
 */
package app.background

import android.os.Handler
import android.os.Looper

object MainThread {
    private val handler = Handler(Looper.getMainLooper())
    private val mainThread = Looper.getMainLooper().thread

    fun getHandler(): Handler {
        return handler
    }

    fun getMainThread(): Thread {
        return mainThread
    }

}
