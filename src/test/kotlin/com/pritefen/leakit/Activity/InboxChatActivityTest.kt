/*
 * Tests the inbox screens. In the first test, Otto joins a chat with Ida and sends a message
 * before she opens the inbox. The conversation must appear under "Others" with his name and last
 * message, and tapping it must open ChatLoginActivity showing that message. The second test logs
 * the session out on the server so that both list types fail, then destroys each list before its
 * retry runs. It keeps waiting past the retry time and passes only if nothing throws.
 */
package com.pritefen.leakit.Activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InboxChatActivityTest {

    @Test
    fun theInboxListsAConversationAndOpensIt() {
        Accounts.create("Ida Inbox", "ida.inbox@example.com")
        Accounts.create("Otto Sender", "otto.inbox@example.com")
        val otto = Accounts.session("otto.inbox@example.com").getJSONObject("user").getString("_id")
        val map = Accounts.logIn("ida.inbox@example.com")
        Accounts.runStartedServices()
        val other = Accounts.ChatClient(otto)
        val chatId = other.joinChatWith(Accounts.userId(map))
        // The message is sent before Ida opens the inbox, so the list must already show it as the
        // last message.
        other.socket.emit("new message", JSONObject().put("senderId", otto).put("chatId", chatId).put("message", "Are you coming?").toString())

        // Ida follows nobody, so Otto's chat is under "Others".
        map.findViewById<View>(R.id.indexImageView).performClick()
        val inbox = Host.follow(map)
        assertEquals(InboxChatActivity::class.java, inbox.javaClass)
        // otherLinearLayout opens the "Others" list.
        inbox.findViewById<View>(R.id.otherLinearLayout).performClick()
        val list = Host.follow(inbox)
        // Otto's is the only conversation, so it is row 0.
        val row = Accounts.row(list, R.id.friendsRecycleView, 0)
        assertEquals("Otto Sender", row.findViewById<TextView>(R.id.friendNameTextView).text.toString())
        assertEquals("Are you coming?", row.findViewById<TextView>(R.id.lastMessageTextView).text.toString())

        row.findViewById<View>(R.id.inboxLinearLayout).performClick()
        val chat = Host.follow(list)
        assertEquals(ChatLoginActivity::class.java, chat.javaClass)
        assertEquals("Are you coming?", Accounts.row(chat, R.id.mMessagesView, 0).findViewById<TextView>(R.id.text_message_body).text.toString())
        other.socket.disconnect()
    }

    @Test
    fun leavingAnInboxListWhileItsRetryIsPendingDoesNotCrash() {
        Accounts.create("Ivo Inbox", "ivo.inbox@example.com")
        val map = Accounts.logIn("ivo.inbox@example.com")
        // The session ends elsewhere: each list's request fails and a retry is scheduled five seconds later.
        RetrofitUtil.retrofit(Constant.BASE_URL).Logout("", Accounts.token(map)).execute()
        for (type in listOf("inbox", "other")) {
            // A FriendsListActivity is built for each "type" extra in turn, first "inbox" and then
            // "other".
            val list = Robolectric.buildActivity(FriendsListActivity::class.java, Intent(map, FriendsListActivity::class.java).putExtra("type", type)).setup()
            // The session-expired toast shows that the list's request has already failed.
            assertTrue(Host.until { ShadowToast.getTextOfLatestToast() == "Your session has expired. Please log in again." })
            // Resetting the toast record stops the next pass from matching this pass's toast.
            ShadowToast.reset()
            // The user leaves the list before the retry runs.
            list.pause().stop().destroy()
            // The wait on the map, 6000, is longer than the five-second retry, so the pending
            // retry comes due after the list is gone.
            Host.follow(map, 6000)
        }
    }
}
