/*
 * Takes one balance response fetched by PeriodicBalanceFetcher and writes the balance, sent amount
 * and remaining ads into the owner's MainActivity views, storing the ads count in its remaining
 * field. It reads the same fixed-offset layout as BalanceResponseHandler but sets no flag.
 */
package app.reward.tasks

import app.background.toast
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R

class BalanceViewUpdater(
    private val owner: PeriodicBalanceFetcher,
    private val balance: String,
) : (MainActivity) -> Unit {

    override fun invoke(activity: MainActivity) {

        if (balance.contains("balance")) {
            val start: Int = balance.indexOf("\"balance\":", 0) + 10
            val stop: Int = balance.indexOf(",\"", start)
            val str: String = balance.substring(start, stop)
            owner.activity.findViewById<TextView>(R.id.balance).text = (str.toDouble()/20).toString()
            // 13 is the length of balanceSent": and the value runs to the next closing brace, so
            // for "balanceSent":3} it reads 3.
            val start1: Int = balance.indexOf("balanceSent\":", 0) + 13
            val stop1: Int = balance.indexOf("}", start1)
            val str1: String = balance.substring(start1, stop1)
            Log.d("balancesent", str1)
            owner.activity.findViewById<TextView>(R.id.balancesent).text = str1
            val start2: Int = balance.indexOf("ads\":", 0) + 5
            val stop2: Int = balance.indexOf("}", start2)
            owner.activity.remaining = balance.substring(start2, stop2)
            owner.activity.findViewById<TextView>(R.id.ads).text = owner.activity.remaining
            val button = owner.activity.findViewById<Button>(R.id.video_button)
            // The remaining value stored above is reused here; fewer than 1 ad left blackens the
            // video button.
            if (owner.activity.remaining!!.toInt() < 1) {
                button.setBackgroundColor(owner.activity.resources.getColor(R.color.black))
            }

        } else {
            owner.activity.toast(R.string.connectionerror)
        }

    }
}
