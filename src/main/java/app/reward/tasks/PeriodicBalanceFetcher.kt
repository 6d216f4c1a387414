package app.reward.tasks

import a.a.k.w
import app.background.a_2
import com.free.robux.free.robuxminer.MainActivity
import kotlin.jvm.internal.Ref
import java.net.URL

class PeriodicBalanceFetcher(
    val activity: MainActivity,
    private val userId: String,
    private val token: Ref.ObjectRef<String>,
) : (a_2) -> Unit {
    override fun invoke(it: a_2) {

        // Loops forever, every ten minutes (600,000 ms). userId is fixed at construction, but
        // token.element is read on every pass, so a replaced token is picked up.
        while (true) {
            val url =
                URL(activity.baseUrl + "gb" + activity.phpQuery + "userid=" + userId + "&token=" + token.element)
            val balance = url.readText()
            w.a(it, BalanceViewUpdater(this, balance))
            Thread.sleep(10 * 60 * 1000L)
        }

    }
}
