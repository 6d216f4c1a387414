/*
 * Handles each intent by registering a high-importance notification channel on Android O and
 * above, then posting a notification that opens MainActivity, but only when the intent carries a
 * positive "timestamp" extra. IntentService runs onHandleIntent on a worker thread, one intent at
 * a time. Channel setup must come before the O+ builder, since the notification is built against
 * that same channel id. The notification's title and text come from string resources rather than
 * from the intent.
 */
package com.free.robux.free.robuxminer

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import java.util.Calendar

class NotificationService : IntentService("NotificationService") {

    /**
     * Fixed id for every notify call, so a new notification replaces one still showing instead of
     * adding another.
     */
    val notificationId = 1910
    /**
     * Rebuilt on each handled intent before notify; being lateinit, reading it before the first
     * build throws.
     */
    lateinit var mNotification: Notification

    override fun onHandleIntent(intent: Intent?) {
        // Importance of the notification channel
        var importance = NotificationManager.IMPORTANCE_HIGH
        // Create the notification channels only if O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are used to categorize notifications. The user can choose to block or mute channels
            val channel = NotificationChannel("samples.notification.devdeeds.com.CHANNEL_ID", "Notification", importance)
            channel.enableVibration(true) // Enables vibration of phone when notification appears
            channel.setShowBadge(true) // Shows a badge on the app icon
            channel.enableLights(true) // Enables lights for the notification
            channel.lightColor = Color.parseColor("#e8334a") // Sets color of the lights
            channel.description = getString(R.string.notification_channel_description) // Set description
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            val notificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Repeating this on every intent is harmless, because re-creating an existing channel
            // id keeps the user's settings for that channel.
            notificationManager.createNotificationChannel(channel)
        }

        // A null intent or missing extras gives 0, and getLong also returns 0 when the key is
        // absent, so all three cases skip posting below.
        val timestamp = if (intent != null && intent.extras != null) intent.extras!!.getLong("timestamp") else 0L

        // Only a positive value posts; e.g. 0 or -5 ends the call after the channel setup.
        if (timestamp > 0) {
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationIntent = Intent(this, MainActivity::class.java)
            val title = getString(R.string.notification)
            val message = getString(R.string.notification_channel_description)
            notificationIntent.putExtra("title", title)
            notificationIntent.putExtra("message", message)
            notificationIntent.putExtra("notification", true)
            // Starting an activity from outside an activity context needs a new task.
            notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val calendar = Calendar
                .getInstance()
            calendar.timeInMillis = timestamp
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
            // extras each time. This local shadows the intent parameter from here on.
            val intent = PendingIntent.getActivity(
                applicationContext,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
            val res = resources
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // On O and above, sound, vibration and lights come from the channel, so only the pre-O
            // branch sets priority and sound on the builder itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotification = Notification.Builder(this, "samples.notification.devdeeds.com.CHANNEL_ID")
                    .setContentIntent(intent)
                    .setSmallIcon(R.drawable.ic_r)
                    .setColor(resources.getColor(R.color.holo_blue))
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(Notification.BigTextStyle().bigText(message))
                    .setContentText(message).build()
            } else {
                mNotification = Notification.Builder(this)
                    .setContentIntent(intent)
                    .setSmallIcon(R.drawable.ic_r)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_icon))
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setStyle(Notification.BigTextStyle().bigText(message))
                    .setSound(defaultSoundUri).setContentText(message).build()
            }
            // Posting under notificationId replaces any notification still shown from an earlier
            // intent.
            val notificationManager2 = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager2.notify(notificationId, mNotification)
        }
    }

}
