package app.reward.tasks

import a.a.k.w
import app.background.a_2
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R
import kotlin.jvm.internal.Ref
import java.net.URL

class UserExistPoller(
    private val activity: MainActivity,
    private val userId: Ref.ObjectRef<String>,
    private val token: Ref.ObjectRef<String>,
) : (a_2) -> Unit {

    override fun invoke(it: a_2) {

        // Makes up to 61 attempts (0..60 is inclusive), three seconds apart, so roughly three
        // minutes in all. readText blocks, so this must not run on the main thread.
        for (i in 0..60) {
            val url = URL(activity.baseUrl + "au" + activity.phpQuery + "userid=" + userId.element + "&token=" + token.element)
            val userresponse = url.readText()
            if (userresponse.contains("{\"userExist\"")) {
                // The id is saved under "tag" only after the server confirms the user exists.
                activity.prefs!!.edit().putString("tag", userId.element).apply()
                break
            } else {
                w.b(activity, R.string.connectionerror)
            }
            Thread.sleep(3000)
        }

    }
}
