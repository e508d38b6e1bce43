/*
 * Checks how the launch screen routes incoming intents. With a stored login, each of these must
 * open its matching activity: a share URL carrying a leak id, and "goto" extras naming
 * LeakDetailsPage, NotificationActivity or ChatLoginPage. The first test creates two accounts and
 * a leak on the server before Rita logs in, so every launch runs as Rita. The second test checks
 * that a NewLeak URL with no leak id ends on the login screen.
 */
package com.pritefen.leakit.Activity.Activity

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Activity.ChatLoginActivity
import com.pritefen.leakit.Activity.LeaksDetailsActivity
import com.pritefen.leakit.Activity.NotificationActivity
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun withAStoredLoginAShareLinkAndNotificationsOpenTheirScreens() {
        Accounts.create("Rita Router", "rita.router@example.com")
        Accounts.create("Carl Caller", "carl.caller@example.com")
        val leakId = Accounts.postLeak(Accounts.token("carl.caller@example.com"), "Lantern festival")
        val carl = Accounts.session("carl.caller@example.com").getJSONObject("user").getString("_id")
        Accounts.logIn("rita.router@example.com")

        // The leak id is the last path segment of the share URL. The screen must be
        // LeaksDetailsActivity and, once loaded, show Carl's title.
        val shared = Host.launch(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://share-host.example/share/$leakId")))
        assertEquals(LeaksDetailsActivity::class.java, shared.javaClass)
        assertTrue(Host.until { Host.texts(shared).any { it.contains("Lantern festival") } })

        // The "goto" extra selects the screen and "id" carries the value that screen needs, here
        // the leak id.
        val leak = Host.launch(intent = Intent().putExtra("goto", "LeakDetailsPage").putExtra("id", leakId))
        assertEquals(LeaksDetailsActivity::class.java, leak.javaClass)
        assertTrue(Host.until { Host.texts(leak).any { it.contains("Lantern festival") } })
        // The notification screen is given an empty id and must still open NotificationActivity.
        assertEquals(NotificationActivity::class.java, Host.launch(intent = Intent().putExtra("goto", "NotificationActivity").putExtra("id", "")).javaClass)
        // For chat, the id is the other user's _id, and the name and picture are passed as extras.
        // The header must show the name passed in the extra.
        val chat = Host.launch(intent = Intent().putExtra("goto", "ChatLoginPage").putExtra("id", carl)
                .putExtra("chatUserNameStr", "Carl Caller").putExtra("chatUserProfilePicStr", ""))
        assertEquals(ChatLoginActivity::class.java, chat.javaClass)
        assertEquals("Carl Caller", chat.findViewById<TextView>(R.id.otherUserNameTextView).text.toString())
    }

    @Test
    fun aNewLeakLinkWithoutALeakIdOpensTheLoginScreen() {
        // This test never logs in. The NewLeak link carries no leak id, and the launch must end on
        // LoginActivity.
        val start = Host.launch(intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://leakit.example/NewLeak")))
        assertEquals(LoginActivity::class.java, start.javaClass)
    }
}
