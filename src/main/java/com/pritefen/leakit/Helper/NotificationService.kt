/*
 * Runs on the IntentService worker thread and turns the extras of each incoming intent into one
 * notification that opens SplashActivity. It ensures the channel exists, reads the payload, and
 * saves ids to SharedPreferences according to the "goto" extra. It then picks the title and
 * message from the "type" extra and copies them into the tap intent. Every notification uses id
 * 1000, so a new one replaces the last. Two further methods check process state through
 * ActivityManager.
 */
package com.pritefen.leakit.Helper

import android.annotation.SuppressLint
import android.app.ActivityManager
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

import com.pritefen.leakit.Activity.Activity.SplashActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.R

import java.util.Calendar

@SuppressLint("NewApi")
class NotificationService : IntentService("NotificationService") {

    /**
     * Constant id, so each posted notification replaces the previous one from this service.
     */
    private val mNotificationId = 1000
    private lateinit var notifyIntent: Intent
    private lateinit var mNotification: Notification

    companion object {
        const val CHANNEL_ID = "com.pritefen.leakit.CHANNEL_ID"
        const val CHANNEL_NAME = "Leak It Notification"
    }

    /**
     * Called for every intent; creating a channel with an existing id leaves the user's settings
     * for it intact.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = applicationContext!!
                    .getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.apply {
                enableVibration(true)
                setShowBadge(true)
                enableLights(true)
                lightColor = Color.parseColor("#e8334a")
                description = getString(R.string.app_name)
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Both branches return the same drawable.
     */
    private fun getNotificationIcon(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            R.drawable.ic_logo
        else
            R.drawable.ic_logo
    }

    @SuppressLint("NewApi")
    override fun onHandleIntent(intent: Intent?) {
        createChannel()
        var timestamp = 0L
        var type = ""
        var goto = ""
        var id = ""
        var msg = ""
        var chatUserProfilePicStr = ""
        var chatUserNameStr = ""
        var title = ""
        // Without extras, every string stays empty and timestamp stays 0.
        if (intent != null && intent.extras != null) {
            // getLong returns 0 for a missing key, so the non-null assertion cannot fail here.
            timestamp = intent.extras?.getLong("timestamp")!!
            // A missing key gives null, and toString() turns it into the text "null"; the check
            // below relies on this.
            type = intent.extras?.getString("type").toString()
            msg = intent!!.extras?.getString("msg").toString()
            goto = intent?.extras?.getString("goto").toString()
            id = intent?.extras?.getString("id").toString()
            chatUserNameStr = intent?.extras?.getString("chatUserNameStr").toString()
            chatUserProfilePicStr = intent?.extras?.getString("chatUserProfilePicStr").toString()
            title = intent?.extras?.getString("title").toString()
        }
        val mNotificationManager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Matching ignores case. Every branch opens SplashActivity, so the branches differ only in
        // what they save to SharedPreferences: the post id for a leak, or the chat partner's name,
        // picture and id for a chat.
        if (goto.equals("LeakDetailsPage", true)) {
            SharedPreferenceHelper.addStringInSharedPreference(applicationContext, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, id)
            notifyIntent = Intent(this@NotificationService, SplashActivity::class.java)
        } else if (goto.equals("ChatLoginPage", true)) {
            SharedPreferenceHelper.addStringInSharedPreference(this@NotificationService, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, chatUserNameStr)
            SharedPreferenceHelper.addStringInSharedPreference(this@NotificationService, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, chatUserProfilePicStr)
            SharedPreferenceHelper.addStringInSharedPreference(this@NotificationService, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, id)
            notifyIntent = Intent(this@NotificationService, SplashActivity::class.java)
        } else {
            notifyIntent = Intent(this@NotificationService, SplashActivity::class.java)
        }

        // Replaces the title when the payload carries no usable type, for example a missing "type"
        // key that became "null".
        if (type.isEmpty() || type.equals("null", true)) {
            title = "Leak Notification"
        }

        // A Hub type gets a fixed title and a message from a resource, and Chat keeps the sender's
        // message. Any other type keeps its title but gets a fixed message: type "Post" with title
        // "X" shows "X" and "Your leak has been successfully posted.".
        if (type.equals("Hub", true)) {
            title = "Leak Notification"
            msg = getString(R.string.hubLeakSuccessfullyPostedStr)
        } else if (!type.equals("Chat", true)) {
            msg = "Your leak has been successfully posted."
        }

        notifyIntent.putExtra("title", title)
        notifyIntent.putExtra("goto", goto)
        notifyIntent.putExtra("id", id)

        notifyIntent.putExtra("chatUserProfilePicStr", chatUserProfilePicStr)
        notifyIntent.putExtra("chatUserNameStr", chatUserNameStr)

        notifyIntent.putExtra("message", msg)
        notifyIntent.putExtra("notification", true)
        // CLEAR_TOP removes any activities above an existing SplashActivity when the notification
        // is tapped.
        notifyIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val mCal = Calendar.getInstance()
        mCal.timeInMillis = timestamp
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and the newest extras overwrite the older ones.
        val mPendingIntent = PendingIntent.getActivity(applicationContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // On API 26 and later, sound and priority come from the high-importance channel; the older
        // branch sets maximum priority and the default sound itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotification = Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(Notification.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .build()
        } else {
            mNotification = Notification.Builder(this)
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(title)
                    .setStyle(Notification.BigTextStyle().bigText(msg))
                    .setSound(defaultSoundUri)
                    .setContentText(msg)
                    .build()
        }
        val mNotificationManager1 =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager1.notify(mNotificationId, mNotification)


    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Returns true unless it finds this package in the foreground. Above KITKAT_WATCH it scans
     * running processes with foreground importance for this package name; otherwise it checks the
     * top activity of the most recent task.
     */
    private fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }

    /**
     * Matches only a process whose name equals packageName exactly, which for an app is normally
     * its main process. A null process list returns false.
     */
    fun isAppRunning(context: Context, packageName: String): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procInfos = activityManager.runningAppProcesses
        if (procInfos != null) {
            for (processInfo in procInfos) {
                if (processInfo.processName == packageName) {
                    return true
                }
            }
        }
        return false
    }


}
