/*
 * Turns incoming push-message broadcasts into launcher badge updates, in-app local broadcasts and
 * system notifications. onReceive reads the JSON string in the LeakiItContent extra, updates the
 * badge, announces an unread-count change, then branches on noti_type. Most types gather text and
 * an id and call showNoti, while Logout and COH only clear or change stored preferences and
 * broadcast to the running UI. showNoti saves the target data in shared preferences, builds a
 * SplashActivity intent that carries the same data as extras, and posts a notification on the
 * channel that createChannel registers. mContext is set at the start of onReceive and dereferenced
 * by createChannel and showNoti, so both rely on onReceive having run first on the same instance.
 */
package com.pritefen.leakit.Service

import android.app.ActivityManager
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
import android.util.Log

import androidx.legacy.content.WakefulBroadcastReceiver
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.pritefen.leakit.Activity.Activity.SplashActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.BadgeUtils
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R

import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONException
import org.json.JSONObject

class FirebaseDataReceiver : WakefulBroadcastReceiver() {
    /**
     * Rebuilt on every showNoti call; every branch points it at SplashActivity, and the extras
     * added later tell that activity which screen was meant.
     */
    private var notifyIntent: Intent? = null
    /**
     * createChannel and showNoti force-unwrap this, so calling the public showNoti on an instance
     * that has not yet received a broadcast throws.
     */
    private  var mContext: Context? = null
    /**
     * Written by the leak branches before they call showNoti; the FU branch forwards it as is, so
     * it holds an id only if an earlier branch on this instance stored one.
     */
    private var idStr = ""
    /**
     * Assigned in both version branches of showNoti just before notify, so it is never read
     * uninitialised.
     */
    private lateinit var mNotification: Notification
    private var mNotificationId = 1000

    companion object {
        const val CHANNEL_ID = "com.pritefen.leakit.CHANNEL_ID"
        const val CHANNEL_NAME = "Leak It Notification"
        /**
         * The seed keeps only the low 32 bits of the current time, so it may start negative;
         * incrementAndGet still gives a new value per notification, and the counter is shared by
         * all receiver instances because it lives in the companion.
         */
        private val nextNotificationId = AtomicInteger(System.currentTimeMillis().toInt())
    }

    override fun onReceive(context: Context, intent: Intent) {
        mContext = context

        // A broadcast without extras is ignored entirely.
        if (intent.extras != null) {
            val extra = intent.extras
            val str = extra!!.getString("LeakiItContent")
            Log.d("FirebaseDataReceiver", "New Notification Message Body: $str")

            try {
                val badgeStr: String? = extra.getString("badge")
                if (badgeStr != null) {
                    // Only strings made wholly of digits set the badge: "7" sets 7, while "-1" or
                    // "7a" leave it unchanged.
                    val isNumeric = badgeStr!!.matches(Regex("[0-9]+"))
                    if (isNumeric) {
                        BadgeUtils.setBadge(context, Integer.parseInt(badgeStr))
                    }
                }

                Log.e("Badge count: ", badgeStr.toString())
                // Sent for every payload, before the JSON is parsed, so listeners refresh their
                // unread count even when parsing then fails or the type matches no branch.
                val resultIntent = Intent("unreadCountAction")
                resultIntent.action = "unreadCountAction"
                resultIntent.putExtra("unreadCount-leak", "unreadCount-leak")
                LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent)

                val jsonObj = JSONObject(str)

                // Types are compared ignoring case, so "lp" takes this branch too; a type that
                // matches no branch posts nothing.
                if (jsonObj.optString("noti_type").equals("LP", ignoreCase = true)) {
                    val body = jsonObj.optString("body")
                    val title = jsonObj.optString("title")

                    val leaksObj = jsonObj.optJSONObject("leak")
                    // optJSONObject gives null when leak is absent or not an object; the call on
                    // it then throws a NullPointerException, caught below, and no notification is
                    // shown.
                    val leakTypeStr = leaksObj.optString("leakType")
                    val idStr = leaksObj.optString("_id")
                    // Copied into the field because showNoti is passed this.idStr rather than the
                    // local.
                    this@FirebaseDataReceiver.idStr = idStr

                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    // LP is the only caller that passes a leakType, and its messageStr is neither
                    // Chat nor Notification, so showNoti shows a fixed posted message, or the hub
                    // text for leakType H, instead of the payload body.
                    showNoti(timestamp, "LP", body, "LeakDetailsPage", this.idStr, "", "", title,leakTypeStr)

                } else if (jsonObj.optString("noti_type").equals("M", ignoreCase = true)) {
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")
                    val senderName = jsonObj.optString("senderName")
                    val profilePicLink = jsonObj.optString("profilePicLink")
                    val senderPic = jsonObj.optString("senderPic")
                    val sender = jsonObj.optString("sender")
                    // Plain concatenation: a link of "x/" and a pic of "a.jpg" give "x/a.jpg".
                    val image = profilePicLink + senderPic
                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    // With ChatLoginPage, showNoti stores the sender name, picture and id for the
                    // chat screen before building the notification.
                    showNoti(timestamp, "Chat", mBody,"ChatLoginPage", sender, senderName, image, title,"")

                } else if (jsonObj.optString("noti_type").equals("LCL", ignoreCase = true)) {
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")

                    val leaksObj = jsonObj.optJSONObject("leak")
                    val idStr = leaksObj.optString("_id")
                    this@FirebaseDataReceiver.idStr = idStr

                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    showNoti(timestamp, "Chat", mBody, "LeakDetailsPage", this.idStr, "","", title,"")

                } else if (jsonObj.optString("noti_type").equals("LA", ignoreCase = true)) {
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")

                    // This type nests the leak under leakId instead of leak.
                    val leaksObj = jsonObj.optJSONObject("leakId")
                    val idStr = leaksObj.optString("_id")
                    this@FirebaseDataReceiver.idStr = idStr

                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    showNoti(timestamp, "Chat", mBody, "LeakDetailsPage", this.idStr, "","", title,"")

                } else if (jsonObj.optString("noti_type").equals("F", ignoreCase = true)) {
                    // Handled exactly like M.
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")
                    val senderName = jsonObj.optString("senderName")
                    val profilePicLink = jsonObj.optString("profilePicLink")
                    val senderPic = jsonObj.optString("senderPic")
                    val sender = jsonObj.optString("sender")
                    val image = profilePicLink + senderPic
                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    showNoti(timestamp, "Chat", mBody, "ChatLoginPage", sender, senderName, image, title,"")

                } else if (jsonObj.optString("noti_type").equals("LL", ignoreCase = true)) {
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")

                    val leaksObj = jsonObj.optJSONObject("leak")
                    val idStr = leaksObj.optString("_id")
                    this@FirebaseDataReceiver.idStr = idStr

                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    showNoti(timestamp, "Chat", mBody, "LeakDetailsPage", this.idStr, "","", title,"")

                } else if (jsonObj.optString("noti_type").equals("LC", ignoreCase = true)) {
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")


                    val leaksObj = jsonObj.optJSONObject("leak")
                    val idStr = leaksObj.optString("_id")
                    this@FirebaseDataReceiver.idStr = idStr

                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    showNoti(timestamp, "Chat", mBody, "LeakDetailsPage", this.idStr, "", "", title,"")

                } else if (jsonObj.optString("noti_type").equals("FU", ignoreCase = true)) {
                    val mBody = jsonObj.optString("body")
                    val title = jsonObj.optString("title")

                    val timestamp = resultIntent.getLongExtra("timestamp", 0)
                    // No id is parsed for FU; the field is forwarded, and the NotificationActivity
                    // target saves nothing in preferences.
                    showNoti(timestamp, "Notification", mBody, "NotificationActivity",this.idStr, "", "", title,"")

                } else if (jsonObj.optString("noti_type").equals("Logout")) {
                    val mBody = jsonObj.optString("noti_type")

                    // mBody is noti_type itself, which equals Logout here, so this check always
                    // passes.
                    if (mBody.contains("Logout", ignoreCase = true)) {
                        // Both paths wipe all shared preferences; in the foreground the logOut
                        // broadcast goes out before the wipe.
                        if (isAppIsInBackground(context)) {
                            SharedPreferenceHelper.deleteAllSharedPreference(context)
                        } else {
                            val logOutIntent = Intent("logOut")
                            logOutIntent.putExtra("logOut-leak", "logOut-leak")
                            LocalBroadcastManager.getInstance(context).sendBroadcast(logOutIntent)
                            SharedPreferenceHelper.deleteAllSharedPreference(context)
                        }
                    }
                } else if (jsonObj.optString("noti_type").equals("COH", ignoreCase = true)) {
                    // The checked-out state is stored before the broadcast, so a listener reading
                    // the preference on receipt already sees false.
                    SharedPreferenceHelper.addStringInSharedPreference(context, Constant.HUB_CHECK_IN_OUT_STATUS, Constant.HUB_CHECK_IN_OUT, "false")

                    // Shadows the unread-count intent declared above.
                    val resultIntent = Intent("hub-check-out")
                    resultIntent.action = "hub-check-out"
                    resultIntent.putExtra("hub-check-out", "hub-check-out")
                    LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent)
                }

            }
            catch (e: NullPointerException) {
                e.printStackTrace()
            }
            catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns null if either point is null, otherwise the great-circle distance in metres from
     * SphericalUtil.
     */
    private fun distanceBetween(point1: LatLng?, point2: LatLng?): Double? {
        return if (point1 == null || point2 == null) {
            null
        } else SphericalUtil.computeDistanceBetween(point1, point2)
    }

    /**
     * Starts as true and turns false only when a foreground process lists this package, or, on
     * older versions, when the top task's activity belongs to it.
     */
    private fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Above 20 means Lollipop and later, where the running-process list is checked instead of
        // getRunningTasks.
        if (android.os.Build.VERSION.SDK_INT > 20) {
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
            // Looks only at the single most recent task.
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo!!.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }

    private fun createChannel() {
        // Channels exist only from Android O; on earlier versions priority and sound come from the
        // builder in showNoti.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mContext = mContext!!.applicationContext
            val mNotificationManager =
                    mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.enableVibration(true)
            notificationChannel.setShowBadge(true)
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.parseColor("#e8334a")
            notificationChannel.description = mContext.getString(R.string.app_name)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            // Runs on every notification; registering an existing channel id again does not change
            // the importance, vibration or lights it already has.
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun showNoti(timestamp: Long, messageStr: String, messageChatStr: String, gotoPage: String, idStr: String, chatUserNameStr: String, chatUserProfilePicStr: String, titleS: String, leakType: String) {
        // Must come before the O builder below, which names CHANNEL_ID.
        createChannel()
        val mContext = mContext!!.applicationContext

        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val titleStr: String
        val msgStr: String

        // Every branch targets SplashActivity; they differ only in what they save in preferences,
        // and the goto extra carries the choice.
        if (gotoPage.equals("LeakDetailsPage", ignoreCase = true)) {
            // Saves the leak id for the details screen to read.
            SharedPreferenceHelper.addStringInSharedPreference(mContext, Constant.SHARE_LEAKS_POST_ID, Constant.POST_ID, idStr)
            notifyIntent = Intent(mContext, SplashActivity::class.java)

        } else if (gotoPage.equals("ChatLoginPage", ignoreCase = true)) {
            SharedPreferenceHelper.addStringInSharedPreference(mContext, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, chatUserNameStr)
            SharedPreferenceHelper.addStringInSharedPreference(mContext, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, chatUserProfilePicStr)
            SharedPreferenceHelper.addStringInSharedPreference(mContext, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, idStr)

            notifyIntent = Intent(mContext, SplashActivity::class.java)

        } else if (gotoPage.equals("NotificationActivity", ignoreCase = true)) {
            notifyIntent = Intent(mContext, SplashActivity::class.java)

        } else {
            notifyIntent = Intent(mContext, SplashActivity::class.java)

        }

        // All calls shown pass a non-empty messageStr other than null, so titleS is used; the
        // fallback title covers any other caller.
        if (messageStr.length == 0 || messageStr.equals("null", ignoreCase = true)) {
            titleStr = "Leak Notification"
        } else {
            titleStr = titleS
        }

        // Worked cases: LP with leakType H gets the hub string resource, LP with any other type
        // gets the fixed posted text, and Chat or Notification shows the payload body.
        if (messageStr.equals("Hub", true) || leakType.equals("H",true)) {
            msgStr = mContext.getString(R.string.hubLeakSuccessfullyPostedStr)
        } else if (messageStr.equals("Chat", ignoreCase = true) || messageStr.equals("Notification", ignoreCase = true)) {
            msgStr = messageChatStr
        } else {
            msgStr = "Your leak has been successfully posted."
        }

        notifyIntent!!.putExtra("title", titleStr)
        notifyIntent!!.putExtra("goto", gotoPage)
        notifyIntent!!.putExtra("id", idStr)
        notifyIntent!!.putExtra("chatUserProfilePicStr", chatUserProfilePicStr)
        notifyIntent!!.putExtra("chatUserNameStr", chatUserNameStr)
        notifyIntent!!.putExtra("message", msgStr)
        notifyIntent!!.putExtra("notification", true)
        // If SplashActivity is already in the task, the activities above it are cleared.
        notifyIntent!!.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        val mCalendar = Calendar.getInstance()
        mCalendar.timeInMillis = timestamp

        // The PendingIntent request code and the notification id share one value taken from a
        // time-seeded counter, so each notification keeps its own pending intent and extras.
        val requestID = nextNotificationId.incrementAndGet()
        val resultPendingIntent = PendingIntent.getActivity(mContext, requestID, notifyIntent!!, PendingIntent.FLAG_UPDATE_CURRENT)
        val res = mContext.getResources()
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // On O and later the channel decides importance and sound, so only the pre-O builder sets
        // priority and sound.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // BigTextStyle lets a long msgStr expand past one line.
            this.mNotification = Notification.Builder(mContext!!, CHANNEL_ID)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(notificationIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setContentTitle(titleStr)
                    .setStyle(Notification.BigTextStyle().bigText(msgStr))
                    .setContentText(msgStr)
                    .build()
        } else {
            val builder = Notification.Builder(mContext)
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(notificationIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentTitle(titleStr)
                    .setStyle(Notification.BigTextStyle().bigText(msgStr))
                    .setSound(alarmSound)
                    .setContentText(msgStr)
                    .build()
            this.mNotification = builder
        }

        val notificationManager1 = mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id matches the request code, so a new notification does not replace an older one.
        // The initial value of 1000 is always overwritten here before use.
        mNotificationId = requestID
        notificationManager1.notify(mNotificationId, mNotification)
    }

    /**
     * Both version branches return the same drawable.
     */
    private val notificationIcon: Int
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return R.drawable.ic_logo
            } else {
                return R.drawable.ic_logo
            }
        }
}
