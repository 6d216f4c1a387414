/*
 * Interprets a group-membership response on the UI thread, shows a matching toast, and sets the
 * shared done flag for every recognized outcome.
 */
package app.reward.tasks

import app.background.toast
import android.widget.Toast
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R
import kotlin.jvm.internal.Ref

class GroupStatusHandler(
    private val activity: MainActivity,
    private val body: String,
    private val done: Ref.BooleanRef,
    private val userId: String,
) : (MainActivity) -> Unit {

    override fun invoke(mainActivity: MainActivity) {

        // Membership counts only when the body has no "error" anywhere; then the bonus poll for
        // this user starts via pollBonus.
        if (body.contains("\"userInGroup\":true") && !body.contains("error")) {
            activity.toast(R.string.payoutinprogress)
            done.element = true
            activity.pollBonus(userId)

        } else if (body.contains("\"userInGroup\":false")) {
            // not in group
            activity.toast(R.string.notingroup)
            done.element = true
        }
        else if (body.contains("\"error\":\"balance < 20")) {
            Toast.makeText(activity, "Balance less than 1 robux", Toast.LENGTH_LONG).show()
            done.element = true
        }
        else if (body.contains("\"error\":\"too offen")) {
            activity.toast(R.string.toooffen)
            done.element = true
        }
        else { //Other error
            // Unrecognized bodies leave done false, so a caller watching the flag can tell this
            // case apart.
            activity.toast(R.string.unknownerror)
        }

    }
}
