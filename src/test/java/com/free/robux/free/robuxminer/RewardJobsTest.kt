/*
 * Drives MainActivity against the in-memory reward server through AppHarness, covering
 * registration, the balance screen, each payout answer and both video paths. Amounts follow the
 * server's rules: 20 raw points make one shown unit, a video adds 2 points, and a payout moves
 * whole units to sent and keeps the remainder.
 */
package com.free.robux.free.robuxminer

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.google.android.gms.ads.rewarded.RewardedAd
import com.unity3d.ads.UnityAds
import app.reward.tasks.PeriodicBalanceFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import rewardserver.RewardServer

@RunWith(RobolectricTestRunner::class)
class RewardJobsTest : AppHarness() {

    @Test(timeout = 60_000)
    fun firstLaunchShowsTheScreenAtOnceRegistersTheDeviceWhenTheServerAnswersAndALaterLaunchReusesIt() {
        // Signs with a different function, so every token fails and the first launch cannot
        // register: the tag keeps its "0" default until baseUrl is switched.
        val away = RewardServer(members) { "signed with another secret" }
        val first = launch(away.baseUrl)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("video", Context.MODE_PRIVATE)
        assertEquals("0", prefs.getString("tag", "0"))
        first.baseUrl = server.baseUrl
        waitFor { text(first, R.id.ads) == "10" }
        away.stop()
        val tag = prefs.getString("tag", "0")!!
        assertEquals(setOf(tag), server.users.keys)
        val again = launch()
        waitFor { text(again, R.id.ads) == "10" }
        // The second launch reuses the saved tag and adds no user.
        assertEquals(tag, again.userKey)
        assertEquals(setOf(tag), server.users.keys)
    }

    @Test
    fun balanceSentAndVideosLeftShowAndNoneLeftTurnsTheButtonBlack() {
        val activity = launchAs(RewardServer.User(balance = 50, sent = 3, videos = 0))
        // 50 raw points / 20 = 2.5 units shown.
        assertEquals("2.5", text(activity, R.id.balance))
        assertEquals("3", text(activity, R.id.balancesent))
        assertEquals(activity.getColor(R.color.black), buttonColor(activity))
        controller.pause().stop().destroy()
        // Destroying the screen ends its balance loop; the wait confirms no thread still runs it.
        waitFor { threadsRunning(PeriodicBalanceFetcher::class.java).isEmpty() }
    }

    @Test
    fun payoutMovesTheBalanceToSentAndRefreshesTheScreen() {
        val activity = launchAs(RewardServer.User(balance = 45, sent = 1))
        payout(activity, MEMBER)
        // 45 points pay out 45 / 20 = 2 units, so sent goes from 1 to 3 and 45 % 20 = 5 points
        // stay, shown as 0.25.
        waitFor { text(activity, R.id.balancesent) == "3" }
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.payoutinprogress)))
        assertEquals("0.25", text(activity, R.id.balance))
        idleFor(4000)
        // The 5 points left are under the server's 20, yet four seconds of running the main thread
        // must bring no balance error toast.
        assertFalse(ShadowToast.showedToast("Balance less than 1 robux"))
    }

    @Test
    fun eachPayoutAnswerGetsItsToast() {
        val activity = launchAs(RewardServer.User(balance = 10))
        payout(activity, "ab")
        // Checked right after the click, with no wait for a server answer.
        assertEquals(activity.getString(R.string.emptylogin), ShadowToast.getTextOfLatestToast())
        // 10 points are under 20, so the server answers with its balance error.
        payoutToasts(activity, MEMBER, "Balance less than 1 robux")
        // 40 points pass the balance check, so group membership decides next.
        server.users[DEVICE]!!.balance = 40
        payoutToasts(activity, "stranger", activity.getString(R.string.notingroup))
        // A payout just now falls inside the 24-hour interval.
        server.users[DEVICE]!!.lastPayout = System.currentTimeMillis()
        payoutToasts(activity, MEMBER, activity.getString(R.string.toooffen))
        val otherSecret = RewardServer(members) { "signed with another secret" }
        // Tokens signed with the wrong secret are rejected, which the app shows as its unknown
        // error.
        activity.baseUrl = otherSecret.baseUrl
        payoutToasts(activity, MEMBER, activity.getString(R.string.unknownerror))
        otherSecret.stop()
        assertEquals(0, server.users[DEVICE]!!.sent)
    }

    /** The app asks again after each answer, so its loop is ended before the server's state changes. */
    private fun payoutToasts(activity: MainActivity, login: String, toast: String) {
        payout(activity, login)
        waitForToast(toast)
        stopAppThreads()
    }

    @Test
    fun aWatchedRewardedAdIsCreditedAndTheNextOneLoaded() {
        val activity = launchAs(RewardServer.User(videos = 10))
        val ad = activity.rewardedAd
        click(activity, R.id.video_button)
        waitFor { text(activity, R.id.ads) == "9" }
        // One video adds 2 points: 2 / 20 = 0.1.
        assertEquals("0.1", text(activity, R.id.balance))
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.rewarded)))
        assertNotSame(ad, activity.rewardedAd)
        assertTrue(activity.rewardedAd!!.isLoaded)
    }

    @Test
    fun atNineVideosLeftAUnityVideoPlaysInstead() {
        val activity = launchAs(RewardServer.User(videos = 9))
        val ad = activity.rewardedAd
        click(activity, R.id.video_button)
        waitFor { text(activity, R.id.ads) == "8" }
        // At 9 videos left the Unity video plays, so the rewarded ad is neither used nor replaced.
        assertSame(ad, activity.rewardedAd)
        assertTrue(ad!!.isLoaded)
        assertEquals(activity.getColor(R.color.green), buttonColor(activity))
    }

    @Test
    fun withNoVideoReadyTheButtonTurnsRed() {
        RewardedAd.noFill = true
        UnityAds.noFill = true
        val activity = launchAs(RewardServer.User(videos = 5))
        click(activity, R.id.video_button)
        assertEquals(activity.getString(R.string.dontloaded), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getColor(R.color.red), buttonColor(activity))
        // Nothing was credited, so the server still counts 5 videos.
        assertEquals(5, server.users[DEVICE]!!.videos)
    }
}
