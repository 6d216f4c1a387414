/*
 * Checks the reminder flow that starts when no videos are left. Clicking the video button opens a
 * dialog, and its positive answer schedules one alarm aimed at AlarmReceiver a day ahead, while
 * later answers only toast. The second test fires that alarm, runs the NotificationService it
 * starts, and follows the posted notification back into MainActivity.
 */
package com.free.robux.free.robuxminer

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rewardserver.RewardServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ReminderTest : AppHarness() {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the shadow is fetched again on each use and sees alarms scheduled since the
     * last one.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))

    private fun answerNoVideosDialog(activity: MainActivity, button: Int) {
        click(activity, R.id.video_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Runs what the dialog button posted to the main thread, so the toast and alarm are in
        // place before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withNoVideosLeftTheDialogSetsAOneDayReminder() {
        val activity = launchAs(RewardServer.User(videos = 0))
        val before = Calendar.getInstance().timeInMillis
        answerNoVideosDialog(activity, DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getColor(R.color.black), buttonColor(activity))
        assertEquals(activity.getString(R.string.reminderset), ShadowToast.getTextOfLatestToast())
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // The trigger time must be one day (86,400,000 ms) after before, plus at most the time the
        // click took: if 40 ms passed, the range is 86,400,000..86,400,040.
        assertTrue(alarm.triggerAtTime - before in 86_400_000..86_400_000 + Calendar.getInstance().timeInMillis - before)

        answerNoVideosDialog(activity, DialogInterface.BUTTON_POSITIVE)
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.reminderset2)))
        // A second yes keeps the one alarm already set rather than adding another.
        assertEquals(1, alarms.scheduledAlarms.size)
        answerNoVideosDialog(activity, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(activity.getString(R.string.notreminderset), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theReminderAlarmPostsANotificationThatOpensTheApp() {
        val activity = launchAs(RewardServer.User(videos = 0))
        answerNoVideosDialog(activity, DialogInterface.BUTTON_POSITIVE)
        alarms.fireAlarm(alarms.peekNextScheduledAlarm())
        shadowOf(Looper.getMainLooper()).idle()
        // The Intent AlarmReceiver built for the service, whose timestamp must equal the
        // activity's reminderTime.
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(activity.reminderTime, started.getLongExtra("timestamp", 0))
        // Started services are not run here on their own, so the service is built and handed that
        // Intent directly.
        Robolectric.buildIntentService(NotificationService::class.java, started).create().handleIntent()

        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(context.getString(R.string.notification), shadowOf(notification).contentTitle)
        assertEquals(context.getString(R.string.notification_channel_description), shadowOf(notification).contentText)
        notification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(activity.application).nextStartedActivity.component!!.className)
    }
}
