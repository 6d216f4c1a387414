/*
 * Repeatedly fetches the user's balance from the "gb" endpoint on a background thread and hands
 * each response to BalanceViewUpdater on the UI thread.
 */
package app.reward.tasks

import app.background.WeakRefHolder
import app.background.uiThread
import com.free.robux.free.robuxminer.MainActivity
import java.net.URL

class PeriodicBalanceFetcher(
    val activity: MainActivity,
    private val userId: String,
    private val token: String,
) : (WeakRefHolder<*>) -> Unit {
    override fun invoke(it: WeakRefHolder<*>) {

        // Loops every ten minutes (600,000 ms) until MainActivity.onDestroy cancels it.
        while (true) {
            val url =
                URL(activity.baseUrl + "gb" + activity.phpQuery + "userid=" + userId + "&token=" + token)
            // readText blocks until the whole body arrives, which is why the view update is posted
            // through uiThread.
            val balance = url.readText()
            it.uiThread(BalanceViewUpdater(this, balance))
            Thread.sleep(10 * 60 * 1000L)
        }

    }
}
