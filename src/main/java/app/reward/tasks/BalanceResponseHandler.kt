/*
 * Reads a balance response on the UI thread, fills MainActivity's balance, sent and ads views from
 * it, and sets the shared flag once the balance is read. Values are cut out by key offsets, so key
 * order and delimiters matter.
 */
package app.reward.tasks

import app.background.toast
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R
import kotlin.jvm.internal.Ref

class BalanceResponseHandler(
    private val activity: MainActivity,
    private val balance: String,
    private val fetched: Ref.BooleanRef,
) : (MainActivity) -> Unit {

    override fun invoke(mainActivity: MainActivity) {

        Log.d("Request", balance)
        if (balance.contains("balance")) {
            // Skips the ten characters of "balance": and reads up to the next ," so for
            // "balance":40,"balanceSent" this gives 40, shown as 2.0 after dividing by 20.
            val start: Int = balance.indexOf("\"balance\":", 0) + 10
            val stop: Int = balance.indexOf(",\"", start)
            val str: String = balance.substring(start, stop)
            activity.infoView = activity.findViewById(R.id.balance)
            activity.infoView!!.text = (str.toDouble()/20).toString()
            fetched.element = true
            val start1: Int = balance.indexOf("balanceSent\":", 0) + 13
            val stop1: Int = balance.indexOf("}", start1)
            val str1: String = balance.substring(start1, stop1)
            activity.findViewById<TextView>(R.id.balancesent).text = str1
            val start2: Int = balance.indexOf("ads\":", 0) + 5
            val stop2: Int = balance.indexOf("}", start2)
            activity.remaining = balance.substring(start2, stop2)
            activity.findViewById<TextView>(R.id.ads).text = activity.remaining
            val button = activity.findViewById<Button>(R.id.video_button)
            // When remaining is below 1, e.g. "0", the video button is blackened.
            if (activity.remaining!!.toInt() < 1) {
                button.setBackgroundColor(activity.resources.getColor(R.color.black))
            }
        } else {
            // Any body without "balance" is treated as a connection error and leaves the flag
            // unchanged.
            activity.toast(R.string.connectionerror)
        }

    }
}
