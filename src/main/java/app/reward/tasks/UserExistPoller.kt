/*
 * Polls the "au" endpoint until the server reports the user exists, then stores the user id in
 * preferences under "tag".
 */
package app.reward.tasks

import app.background.WeakRefHolder
import app.background.toast
import app.background.uiThread
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R
import java.net.URL

class UserExistPoller(
    private val activity: MainActivity,
    private val userId: String,
    private val token: String,
) : (WeakRefHolder<*>) -> Unit {

    override fun invoke(it: WeakRefHolder<*>) {

        // 0..60 is inclusive, so up to 61 requests spaced 3 seconds apart, about three minutes.
        for (i in 0..60) {
            val url = URL(activity.baseUrl + "au" + activity.phpQuery + "userid=" + userId + "&token=" + token)
            val userresponse = url.readText()
            if (userresponse.contains("{\"userExist\"")) {
                activity.prefs!!.edit().putString("tag", userId).apply()
                break
            } else {
                // Each miss shows a connection error on the UI thread and the loop retries.
                it.uiThread<MainActivity> { a -> a.toast(R.string.connectionerror) }
            }
            Thread.sleep(3000)
        }

    }
}
