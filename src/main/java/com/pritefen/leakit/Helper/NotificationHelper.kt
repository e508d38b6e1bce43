/*
 * Builds and posts one notification that opens SplashActivity when tapped, with the caller's title
 * and message. Each call rebuilds the builder and looks up the NotificationManager again. On API
 * 26 and later it also registers a high-importance channel with lights and vibration before
 * posting. Every call posts under id 0, so a new notification replaces the one already shown
 * instead of stacking.
 */
package com.pritefen.leakit.Helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.pritefen.leakit.Activity.Activity.SplashActivity
import com.pritefen.leakit.R

class NotificationHelper(context: Context) {
    private lateinit var mBuilder: NotificationCompat.Builder
    private lateinit var mNotificationManager: NotificationManager
    private val mContext: Context = context

    /**
     * Channel id shared by every instance; registering a channel whose id already exists leaves
     * its user-visible importance unchanged.
     */
    companion object {
        val NOTIFICATION_CHANNEL_ID = "10001"
    }

    fun createNotification(title: String, message: String) {
        val intent = Intent(mContext, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its extras.
        val pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        mBuilder = NotificationCompat.Builder(mContext)
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        // Auto-cancel is off, so the notification stays in the shade after it is tapped.
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(false)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentIntent(pendingIntent)
        mNotificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Oreo and later need a notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance: Int
            importance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager.IMPORTANCE_HIGH
            } else {
                TODO("VERSION.SDK_INT < O")
            }
            val NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME"
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // Alternating off and on durations in milliseconds, starting with an off period.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            assert(mNotificationManager != null)
            // On API 26 and later a notification must carry a channel id, so this has to be set
            // before build().
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
            mNotificationManager.createNotificationChannel(notificationChannel)

        }
        assert(mNotificationManager != null)
        // Fixed id 0 makes this post replace any notification this helper posted earlier.
        mNotificationManager.notify(0, mBuilder.build())
    }
}
