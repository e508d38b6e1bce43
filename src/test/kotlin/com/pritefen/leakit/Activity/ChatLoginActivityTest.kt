package com.pritefen.leakit.Activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatLoginActivityTest {

    @Test
    fun twoUsersChatFromALeakersDetails() {
        Accounts.create("Cora Chatter", "cora.chat@example.com")
        Accounts.create("Bob Other", "bob.chat@example.com")
        val bob = Accounts.session("bob.chat@example.com").getJSONObject("user").getString("_id")
        val map = Accounts.logIn("cora.chat@example.com")
        Accounts.runStartedServices()
        val other = Accounts.ChatClient(bob)
        val chatId = other.joinChatWith(Accounts.userId(map))

        // Bob's details, stored as the leaker lists store them, and their message button.
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, bob)
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, "Bob Other")
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, "")
        map.startActivity(Intent(map, LeakersDetailsActivity::class.java))
        val details = Host.follow(map)
        details.findViewById<View>(R.id.messageLinearLayout).performClick()
        val chat = Host.follow(details) as ChatLoginActivity
        assertTrue(Host.until { chat.chatIdStr == chatId })

        chat.findViewById<EditText>(R.id.mInputMessageView).setText("Hello Bob")
        chat.findViewById<View>(R.id.send_button).performClick()
        assertNotNull(other.await("new message", "message", "Hello Bob"))

        other.socket.emit("new message", JSONObject().put("senderId", bob).put("chatId", chatId).put("message", "Hi Cora").toString())
        val row = Accounts.row(chat, R.id.mMessagesView, 1)
        assertEquals("Hi Cora", row.findViewById<TextView>(R.id.text_message_body).text.toString())
        assertEquals("Hello Bob", Accounts.row(chat, R.id.mMessagesView, 0).findViewById<TextView>(R.id.text_message_body).text.toString())
        other.socket.disconnect()
    }
}
