package com.free.robux.free.robuxminer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command's launcher, not a test (surefire's default names leave it out): starts the reward
 * server's replacement with the group members given as -Dmembers=a,b, opens MainActivity under
 * Robolectric as the phone's launcher does, and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppHarness() {
    override val members = System.getProperty("members", "").split(",").filter { it.isNotBlank() }.toSet()

    @Test
    fun start() {
        val activity = launch()
        waitFor { text(activity, R.id.ads).isNotEmpty() }
        println("device ${activity.userKey} registered at ${activity.baseUrl}, group members: $members")
        println("balance: ${text(activity, R.id.balance)}, sent: ${text(activity, R.id.balancesent)}, videos left: ${text(activity, R.id.ads)}")
    }
}
