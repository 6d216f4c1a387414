package com.free.robux.free.robuxminer

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.background.ExceptionSafeTask
import com.google.android.gms.ads.rewarded.RewardedAd
import com.unity3d.ads.UnityAds
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import rewardserver.RewardServer

/**
 * Starts the reward server's replacement for each test and launches MainActivity against it.
 */
abstract class AppHarness {
    open val members = setOf(MEMBER)
    lateinit var server: RewardServer
    lateinit var controller: ActivityController<MainActivity>

    @Before
    fun startServer() {
        server = RewardServer(members, MainActivity()::hashWithSalt)
    }

    @After
    fun stopServer() {
        stopAppThreads()
        server.stop()
        RewardedAd.noFill = false
        UnityAds.noFill = false
    }

    /** Ends the app's background loops (PeriodicBalanceFetcher runs until its screen is destroyed), so AsyncExecutor's pool stays free. */
    fun stopAppThreads() = threadsRunning(ExceptionSafeTask::class.java).forEach { it.interrupt() }

    /** The threads with a frame of the given class on their stack. */
    fun threadsRunning(type: Class<*>) =
        Thread.getAllStackTraces().filterValues { stack -> stack.any { it.className == type.name } }.keys

    /** Opens MainActivity as the phone's launcher does, with baseUrl pointing at the replacement. */
    fun launch(baseUrl: String = server.baseUrl): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent)
        controller.get().baseUrl = baseUrl
        return controller.setup().get()
    }

    /** Launches with DEVICE saved as the tag and known to the server as the given user, once its balance shows. */
    fun launchAs(user: RewardServer.User): MainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("video", Context.MODE_PRIVATE)
            .edit().putString("tag", DEVICE).commit()
        server.users[DEVICE] = user
        val activity = launch()
        waitFor { text(activity, R.id.ads) == user.videos.toString() }
        return activity
    }

    /** Runs what the app's threads post to the main thread until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        repeat(600) {
            if (condition()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        fail("timed out")
    }

    fun idleFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        waitFor { System.currentTimeMillis() > end }
    }

    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun buttonColor(activity: MainActivity) = (activity.findViewById<Button>(R.id.video_button).background as ColorDrawable).color

    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<Button>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun payout(activity: MainActivity, login: String) {
        activity.findViewById<EditText>(R.id.roblox_username_input).setText(login)
        click(activity, R.id.get_robux)
    }

    companion object {
        const val MEMBER = "groupmember"
        const val DEVICE = "device-1"
    }
}
