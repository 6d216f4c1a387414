/*
 * Handles a reward-claim response on the UI thread: a body containing the quoted key "succ" shows
 * a reward toast and sets the claimed flag, while any other body shows a connection error and
 * leaves the flag as it was.
 */
package app.reward.tasks

import app.background.toast
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R
import kotlin.jvm.internal.Ref

class RewardClaimCallback(
    private val activity: MainActivity,
    private val body: String,
    private val claimed: Ref.BooleanRef,
) : (MainActivity) -> Unit {

    override fun invoke(mainActivity: MainActivity) {

        if (body.contains("\"succ\""))
        {
            activity.toast(R.string.rewarded)
            claimed.element = true

        }
        else
        {
            activity.toast(R.string.connectionerror)
        }

    }
}
