package app.reward.tasks

import a.a.k.w
import android.widget.Toast
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R

class GroupStatusHandler(
    private val owner: PayoutCheckTask,
    private val body: String,
) : (MainActivity) -> Unit {

    override fun invoke(activity: MainActivity) {

        // Success also requires that "error" appear nowhere in the body, and the error branches
        // below match only on the start of the error text.
        if (body.contains("\"userInGroup\":true") && !body.contains("error")) {
            w.b(owner.activity, R.string.payoutinprogress)
            owner.done.element = true
            owner.activity.claimBonusFor(owner.bonusId)

        } else if (body.contains("\"userInGroup\":false")) {
            // not in group
            w.b(owner.activity, R.string.notingroup)
            owner.done.element = true
        }
        else if (body.contains("\"error\":\"balance < 20")) {
            // A raw threshold of 20 is shown as 1, matching the divide-by-20 used in the balance
            // views.
            Toast.makeText(owner.activity, "Balance less than 1 robux", Toast.LENGTH_LONG).show()
            owner.done.element = true
        }
        else if (body.contains("\"error\":\"too offen")) {
            w.b(owner.activity, R.string.toooffen)
            owner.done.element = true
        }
        else { //Other error
            // This is the only branch that leaves done unset.
            w.b(owner.activity, R.string.unknownerror)
        }

    }
}
