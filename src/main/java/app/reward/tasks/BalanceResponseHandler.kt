package app.reward.tasks

import a.a.k.w
import android.util.Log
import android.widget.Button
import android.widget.TextView
import com.free.robux.free.robuxminer.MainActivity
import com.free.robux.free.robuxminer.R

class BalanceResponseHandler(
    private val owner: BalanceFetchTask,
    private val balance: String,
) : (MainActivity) -> Unit {

    override fun invoke(activity: MainActivity) {

        Log.d("Request", balance)
        if (balance.contains("balance")) {
            val start: Int = balance.indexOf("\"balance\":", 0) + 10
            // This end search starts after the key, so balance does not have to be the first field
            // in the body.
            val stop: Int = balance.indexOf(",\"", start)
            val str: String = balance.substring(start, stop)
            owner.activity.infoView = owner.activity.findViewById(R.id.balance)
            // The raw balance is divided by 20 here too, so a raw 40 shows as 2.0.
            owner.activity.infoView!!.text = (str.toDouble()/20).toString()
            // fetched is set before the later fields are parsed, so it stays true even if parsing
            // them throws.
            owner.fetched.element = true
            val start1: Int = balance.indexOf("balanceSent\":", 0) + 13
            // If no "}" follows the key, indexOf returns -1 and substring throws.
            val stop1: Int = balance.indexOf("}", start1)
            val str1: String = balance.substring(start1, stop1)
            owner.activity.findViewById<TextView>(R.id.balancesent).text = str1
            val start2: Int = balance.indexOf("ads\":", 0) + 5
            val stop2: Int = balance.indexOf("}", start2)
            owner.activity.setRemaining(balance.substring(start2, stop2)!!)
            owner.activity.findViewById<TextView>(R.id.ads).text = owner.activity.remaining
            val button = owner.activity.findViewById<Button>(R.id.video_button)
            if (owner.activity.remaining!!.toInt() < 1) {
                button.setBackgroundColor(owner.activity.resources.getColor(R.color.black))
            }
        } else {
            w.b(owner.activity, R.string.connectionerror)
        }

    }
}
