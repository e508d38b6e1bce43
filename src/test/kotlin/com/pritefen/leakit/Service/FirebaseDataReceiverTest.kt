/*
 * Feeds FCM-style data pushes into the app as broadcasts and checks what the receiver does with
 * them. push() sends a RECEIVE intent to the app's package with the JSON in one string extra, then
 * idles the main looper so the receiver runs at once. posted() finds the resulting notification
 * among the shadow NotificationManager's notifications by its text. Follow, comment and like
 * pushes each post a notification, and tapping the like notification goes through SplashActivity
 * to the leak's details. A Logout push sends the open map back to LoginActivity, and a fresh
 * launch lands there too.
 */
package com.pritefen.leakit.Service

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.Activity.LoginActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseDataReceiverTest {

    /**
     * Getters, so each use reads the application and notification manager of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** A data push as FCM hands it to the app: a RECEIVE broadcast to the app's package, the data as string extras. */
    private fun push(data: JSONObject) {
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
                .putExtra("from", "1234567890").putExtra("LeakiItContent", data.toString()))
        // Idling the main looper makes the push handled before push returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The posted notification showing [text], if any. */
    private fun posted(text: String) = notifications.allNotifications.firstOrNull { it.extras.getString("android.text") == text }

    @Test
    fun likeCommentAndFollowPushesPostNotificationsAndATapOpensTheLeak() {
        Accounts.create("Nell Notified", "nell.push@example.com")
        val leakId = Accounts.postLeak(Accounts.token("nell.push@example.com"), "Harbour lights")
        val map = Accounts.logIn("nell.push@example.com")
        // Only the leak's id is sent. Comment and like pushes nest it under "leak".
        val leak = JSONObject().put("_id", leakId)

        push(JSONObject().put("noti_type", "FU").put("title", "Leak It").put("body", "Lars Pusher started following you."))
        assertTrue(posted("Lars Pusher started following you.") != null)
        push(JSONObject().put("noti_type", "LC").put("title", "Leak It").put("body", "Lars Pusher commented on your leak.").put("leak", leak))
        assertTrue(posted("Lars Pusher commented on your leak.") != null)
        push(JSONObject().put("noti_type", "LL").put("title", "Leak It").put("body", "Lars Pusher liked your leak.").put("leak", leak))
        val like = posted("Lars Pusher liked your leak.")!!

        // Sends the notification's PendingIntent as a tap would.
        like.contentIntent.send()
        // peek leaves the start queued, so follow can still pick it up afterwards.
        val splash = shadowOf(app).peekNextStartedActivity()
        assertEquals("com.pritefen.leakit.Activity.Activity.SplashActivity", splash.component!!.className)
        val opened = Host.follow(map)
        assertEquals(LeaksDetailsActivity::class.java, opened.javaClass)
        assertTrue(Host.until { Host.texts(opened).any { it.contains("Harbour lights") } })
    }

    @Test
    fun aLogoutPushReturnsTheAppToLogin() {
        Accounts.create("Lou Loggedout", "lou.logout@example.com")
        val map = Accounts.logIn("lou.logout@example.com")
        assertEquals("MapActivity", map.javaClass.simpleName)

        push(JSONObject().put("noti_type", "Logout"))
        assertEquals(LoginActivity::class.java, Host.follow(map).javaClass)
        // A fresh launch also lands on login, so the logout lasts beyond the open screen.
        assertEquals(LoginActivity::class.java, Host.launch().javaClass)
    }
}
