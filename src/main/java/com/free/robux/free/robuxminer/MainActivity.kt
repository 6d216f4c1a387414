/*
 * Runs the main screen: it finds or creates a per-device identifier, starts background balance
 * polling, loads AdMob and Unity rewarded videos, colours the video button by ad availability and
 * `remaining`, and claims a reward after each finished video. Every server request carries a token
 * from hashWithSalt, the MD5 hex of a key joined with secretKey, hashSalt and "as". Each polling
 * loop runs on a doAsync worker and posts each response to a handler through uiThread. The bonus,
 * claim and login loops share a Ref.BooleanRef with their handler, and the handler sets it to end
 * the loop. `remaining` is a decimal string passed to toInt on every check, so any non-numeric
 * value throws NumberFormatException.
 */
package com.free.robux.free.robuxminer

import app.reward.tasks.BalanceResponseHandler
import app.reward.tasks.GroupStatusHandler
import app.reward.tasks.PeriodicBalanceFetcher
import app.reward.tasks.RewardClaimCallback
import app.reward.tasks.UserExistPoller
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import app.background.doAsync
import app.background.toast
import app.background.uiThread
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.Future
import kotlin.jvm.internal.Ref

class MainActivity : AppCompatActivity(), IUnityAdsListener {
    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    var testMode:Boolean = false
    var rewardedAd: RewardedAd? = null

    /**
     * Lives only in this activity instance and is not saved to prefs, so a recreated activity can
     * schedule a reminder again.
     */
    var reminderSet: Boolean = false
    var prefs:SharedPreferences? = null
    var infoView:TextView?=null
    /**
     * Each request URL is built as baseUrl, then an endpoint name, then phpQuery, then the query
     * parameters.
     */
    var baseUrl = "https://rbxmine-api.example/rbxmine/"
    val phpQuery  = ".php?"
    val secretKey = "SECRET_KEY_PLACEHOLDER"
    private var hashSalt:String = "HASH_SALT_PLACEHOLDER"
    /**
     * A value of "0" or "" means no tag has been stored in the "video" prefs yet.
     */
    private var userTag:String? = "0"
    var remaining:String = "10"
    var userKey:String = ""
    /**
     * Kept so that onDestroy can cancel the balance polling.
     */
    var balanceFetch: Future<Unit>? = null
    /**
     * ReminderDialogListener overwrites this with the current time plus one day before it
     * schedules the alarm.
     */
    var reminderTime:Long = 60_000_000_000

    var unityGameId = "YOUR_UNITY_GAME_ID"
    var placementId = "rewardedVideo"

    /**
     * Replaces rewardedAd with a new instance and loads it, so the next click has an unused ad.
     * Unlike the callback in onCreate, a successful load only turns the button green and never
     * black, and a failed load always turns it red.
     */
    fun loadRewardedAd():RewardedAd{
        val b:Button = findViewById(R.id.video_button)
        rewardedAd = RewardedAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                if (remaining.toInt() > 0)
                    b.setBackgroundColor(resources.getColor(R.color.green))
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                b.setBackgroundColor(resources.getColor(R.color.red))
            }
        }
        rewardedAd!!.loadAd(AdRequest.Builder().build(),adLoadCallback)
        return rewardedAd!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Setup continues only when packageName matches the assembled string. Otherwise the layout
        // is shown with no listeners and no ads initialised.
        if (packageName==("com" + "." + "free" + "." + "robux" + "." + "free" + "." + "robux" + "miner"))
        {}
        else { return }
        //com.free.robux.free.robuxminer

        UnityAds.initialize(this, unityGameId, this, testMode)
        findViewById<TextView>(R.id.textView2).movementMethod = LinkMovementMethod.getInstance()
        findViewById<CheckBox>(R.id.groupjoined).movementMethod = LinkMovementMethod.getInstance()
        val b:Button = findViewById(R.id.video_button)
        var userToken:String= "as"
        val b1:Button = findViewById(R.id.get_robux)
        prefs = getSharedPreferences("video",MODE_PRIVATE)
        userTag = prefs!!.getString("tag","0")
        // With no stored tag, the identifier comes from ANDROID_ID. It falls back to the
        // advertising ID and then to a random UUID, each only if the step before it throws.
        // userTag is set in memory only, and the prefs "tag" stays as it was.
        if ((userTag=="0")||(userTag==""))
        {
            var deviceId:String=""
            try {
                deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e:Exception) {
                try {
                    deviceId = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext).id
                } catch (e2:Exception) {
                    deviceId = UUID.randomUUID().toString()
                }
            }
            userKey = deviceId
            // UserExistPoller gets both the raw identifier and its hashed token.
            userToken = hashWithSalt(userKey)
            doAsync(null, UserExistPoller(this, deviceId, userToken))
            userTag = deviceId
        }
        if (userTag == null || userTag == "") { return }
        userKey = userTag!!
        val localtag = userTag!!
        userToken = hashWithSalt(userKey)
        // The loop rereads the prefs "tag" every second. After 20 failed checks, each further
        // check also shows a connection toast and waits an extra 15 s, so each check takes 16 s.
        // localtag was captured before the loop, so the fetcher uses that value and not the one
        // read from prefs.
        balanceFetch = doAsync {
            var cnt:Int = 0
            var x:String?
            // Wait, off the main thread, until the server has assigned a tag to this device
            while(true) {
                x = prefs!!.getString("tag","0")
                if (x != "0") {
                    break
                }
                else {
                    // cnt is never reset, so once it passes 20, every later check keeps the longer
                    // wait.
                    cnt++
                    if (cnt > 20) {
                        uiThread<MainActivity> { it.toast(R.string.connectionproblem) }
                        Thread.sleep(15000)
                    }
                    Thread.sleep(1000)
                }
            }
            // Runs the fetcher on this same worker thread, with the doAsync receiver passed in.
            PeriodicBalanceFetcher(this@MainActivity, localtag, userToken)(this)
        }

        MobileAds.initialize(this, NoOpInitListener)
        rewardedAd = RewardedAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        // On load, the button turns green if rewards remain and black if not. On failure, it keeps
        // green or black only when rewardedAd still reports a loaded ad and Unity is not ready.
        // Every other case turns it red.
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                if (remaining.toInt() > 0)
                    b.setBackgroundColor(resources.getColor(R.color.green))
                else
                    b.setBackgroundColor(resources.getColor(R.color.black))
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
                if (rewardedAd!!.isLoaded && !UnityAds.isReady(placementId))
                {
                    if (remaining.toInt() > 0)
                        b.setBackgroundColor(resources.getColor(R.color.green))
                    else
                        b.setBackgroundColor(resources.getColor(R.color.black))
                }
                else {
                    b.setBackgroundColor(resources.getColor(R.color.red))
                }
            }
        }
        rewardedAd!!.loadAd(AdRequest.Builder().build(),adLoadCallback)
        b.setOnClickListener {
            if (remaining.toInt() > 0) {
                // A new load is requested before isLoaded is read, so the check sees whatever
                // state the current ad object already has.
                rewardedAd!!.loadAd(AdRequest.Builder().build(), adLoadCallback)
                if (rewardedAd!!.isLoaded) {
                    // Every third reward prefers a Unity video when one is available
                    if ((remaining.toInt() == 3)||(remaining.toInt() == 6)||(remaining.toInt() == 9))
                    {
                        if(UnityAds.isReady(placementId))
                            UnityAds.show(this, placementId)
                        else
                            showRewardedAd()
                    }
                    else
                        showRewardedAd()
                }
                else
                {
                    // When AdMob has nothing loaded, a ready Unity video is used, and otherwise
                    // the user sees a toast and a red button.
                    if(UnityAds.isReady(placementId))
                        UnityAds.show(this, placementId)
                    else
                    {
                        Toast.makeText(applicationContext, R.string.dontloaded, Toast.LENGTH_SHORT).show()
                        b.setBackgroundColor(resources.getColor(R.color.red))
                    }
                }
            }
            else {
                // With no rewards left, the button turns black and the user is offered a reminder.
                b.setBackgroundColor(resources.getColor(R.color.black))
                showNoAdsDialog()
            }
        }
        b1.setOnClickListener {
            val input:EditText = findViewById(R.id.roblox_username_input)
            val robloxUser : String = input.text.toString()
            // Usernames of three or more characters are sent: "ab" is rejected and "abc" is
            // accepted.
            if (robloxUser.length > 2) {
                pollLogin(userTag!!, robloxUser)
            }
            else {
                toast(R.string.emptylogin)
            }
        }
    }

    /**
     * Yes passes id 0 to ReminderDialogListener, which schedules a reminder, and No passes id 1,
     * which only shows a toast.
     */
    fun showNoAdsDialog()
    {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.noadstitle)
        builder.setMessage(R.string.noads)
        builder.setPositiveButton(R.string.yes, ReminderDialogListener(0, this))
        builder.setNegativeButton(R.string.no, ReminderDialogListener(1, this))
        val dialog = builder.create()
        dialog.show()
    }

    fun showRewardedAd(){
        // The random claim ID lies between 1,000,000 and 999,999,999 inclusive. It goes to
        // redeemReward, which hashes it with userKey into the claim token.
        val rid = (1_000_000..999_999_999).random().toString()
        var retryCount = 10
        val showCallback = object : RewardedAdCallback() {
            override fun onRewardedAdClosed() {
                // Loads a new ad after the shown one closes, so the next click has one available.
                loadRewardedAd()
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
            }

            override fun onUserEarnedReward(reward: RewardItem) {
                // Sends the claim first, then starts polling for the bonus.
                redeemReward(userKey, rid)
                pollBonus(userKey)
            }
        }
        rewardedAd!!.show(this,showCallback)

    }
    /**
     * When id is 0 and no reminder is set, it schedules one RTC_WAKEUP broadcast to AlarmReceiver
     * for one day later, carrying the extras "reason" and "timestamp". Request code 0 with
     * FLAG_CANCEL_CURRENT replaces any earlier pending broadcast for the same intent. Both paths
     * under id 0 end with the reminderset toast, so pressing Yes again shows two toasts.
     */
    class ReminderDialogListener( val id: Int, val target:MainActivity): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            when (id) {
                0 -> {
                    if (target.reminderSet == false) {
                        var c: Calendar = Calendar.getInstance()
                        // Remind one day from now
                        target.reminderTime = c.timeInMillis + AlarmManager.INTERVAL_DAY

                        with(target)
                        {
                            val alarmTime: Long = reminderTime
                            if (alarmTime > 0) {
                                val alarmMgr: AlarmManager =
                                    getSystemService(Context.ALARM_SERVICE) as AlarmManager
                                val alarmIntent: PendingIntent = Intent(applicationContext, AlarmReceiver::class.java).let { intent ->
                                    intent.putExtra("reason","notification")
                                    intent.putExtra("timestamp", reminderTime)
                                    PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                                }
                            val calendar: Calendar = Calendar.getInstance().apply {
                                timeInMillis = alarmTime
                            }
                            alarmMgr?.set(
                                AlarmManager.RTC_WAKEUP, calendar.timeInMillis, alarmIntent
                            )
                            }
                        }
                        target.reminderSet = true
                    } else
                        target.toast(R.string.reminderset2)
                    Toast.makeText(target.applicationContext,R.string.reminderset, Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    Toast.makeText(target.applicationContext,R.string.notreminderset, Toast.LENGTH_SHORT).show()
                }
            }
        }

    }


    /**
     * A given key always yields the same 32-character lowercase hex token, because the secret and
     * salt parts are fixed fields.
     */
    fun hashWithSalt(key:String):String
    {
        return (key+secretKey+hashSalt+("as")).toMD5()
    }


    object HexByteFormatter {
        /**
         * Java's Formatter treats a negative byte as unsigned for %x, so -1 becomes "ff" and 10
         * becomes "0a".
         */
        fun format(byte: Byte) = "%02x".format(byte)
    }

    fun ByteArray.toHex() =
            joinToString("", transform = HexByteFormatter::format)


    /**
     * MD5 gives a 16-byte digest of the UTF-8 bytes, and each byte becomes two hex characters, for
     * 32 in total.
     */
    fun String.toMD5(): String {
        val md = MessageDigest.getInstance("MD5")
        val digest = md.digest(toByteArray(Charsets.UTF_8))
        return digest.toHex()
    }

    fun redeemReward(userid:String, rid:String)
    {
        var token = ("as")
        // The token covers userid and rid joined together, so each claim gets a different token.
        token = hashWithSalt(userid+rid)
        doAsync {
            val received = Ref.BooleanRef()
            received.element = false
            // The loop makes at most 61 requests (0..60), 3 s apart, which is about three minutes.
            // The flag set by RewardClaimCallback is checked at the top of the next pass. An
            // exception from readBytes ends the loop.
            for (i in 0..60) {
                if (received.element) break

                val url = URL(baseUrl + "rd2" + phpQuery + "userid=" + userid + "&rid=" + rid + "&token=" + token)
                val result = url.readBytes().toString(Charsets.UTF_8)
                uiThread(RewardClaimCallback(this@MainActivity, result, received))
                Thread.sleep(3000)
            }
        }
    }

    /**
     * Has no retry cap: it repeats every 10 s until BalanceResponseHandler sets received. The flag
     * is checked right after the handler is posted.
     */
    fun pollBonus(userid:String) {
        var token = ("as")
        token = hashWithSalt(userid)
        val received = Ref.BooleanRef()
        received.element = false

        doAsync {
            while (true) {
                        val url = URL(baseUrl + "gb" + phpQuery + "userid=" + userid + "&" + "token=" + token)
                        val result = url.readBytes().toString(Charsets.UTF_8)

                        uiThread(BalanceResponseHandler(this@MainActivity, result, received))
                        if (received.element) break
                        Thread.sleep(10000)
            }
        }
    }

    fun pollLogin(userid:String, login:String)
    {
        var token = ("as")
        // The token hashes the raw login, while the URL carries the URL-encoded form. A name such
        // as "a b" is sent as "a+b".
        token = hashWithSalt(userid+login)
        val received = Ref.BooleanRef()
        received.element = false

        doAsync {
            // The loop makes at most 61 tries, 3 s apart. The flag is checked after each sleep, so
            // one extra wait follows the response that sets it.
            for (i in 0..60) {
                val url = URL(baseUrl + "st" + phpQuery + "userid=" + userid + "&login=" + URLEncoder.encode(login, "UTF-8") + "&token=" + token)
                val result = url.readBytes().toString(Charsets.UTF_8)

                uiThread(GroupStatusHandler(this@MainActivity, result, received, userid))
                Thread.sleep(3000)
                if (received.element) break
            }
        }
    }

    /**
     * Passed to MobileAds.initialize; it ignores the initialization result.
     */
    object NoOpInitListener : OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
        }
    }

    override fun onDestroy() {
        // The claim, bonus and login loops keep no Future here, so this call does not stop them.
        balanceFetch?.cancel(true)
        super.onDestroy()
    }

    /**
     * A completed Unity video makes a new claim ID and follows the same claim-then-poll path as
     * AdMob. Skipped and errored results do nothing.
     */
    override fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState) {
        var rid = ""
        rid = (1_000_000..999_999_999).random().toString()
        when (result) {
            UnityAds.FinishState.COMPLETED -> {
                val count: Int = remaining.toInt()
                redeemReward(userKey, rid)
                pollBonus(userKey)
                // count is read before the claim starts. For example, a count of 1 shows the
                // dialog at once, because that video used the last reward.
                if ((remaining.toInt() < 1)||(count < 2))
                    showNoAdsDialog()
            }
            UnityAds.FinishState.SKIPPED -> {}
            UnityAds.FinishState.ERROR -> {}
        }

    }

    override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
    }

    override fun onUnityAdsStart(placementId: String) {
    }

    /**
     * Recolours the button whenever a Unity placement becomes ready: green while rewards remain,
     * black otherwise.
     */
    override fun onUnityAdsReady(placementId: String) {
        val b:Button = findViewById(R.id.video_button)
        if (remaining.toInt() > 0)
            b.setBackgroundColor(resources.getColor(R.color.green))
        else
            b.setBackgroundColor(resources.getColor(R.color.black))
    }
}
