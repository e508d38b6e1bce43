/*
 * Checks the group chat that belongs to a hub. Gail creates a hub. Moe reads its chat id from the
 * hub details on the server and joins that room over his socket. Gail then opens the hub, checks
 * in and opens the group chat from the floating button. Messages must travel both ways: Gail's
 * text reaches Moe carrying the hub's chat id, and Moe's reply appears as the second row of her
 * chat.
 */
package com.pritefen.leakit.Activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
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
class HubGroupChatActivityTest {

    @Test
    fun aCheckedInUserTalksInTheHubsGroupChat() {
        Accounts.create("Gail Group", "gail.group@example.com")
        Accounts.create("Moe Member", "moe.group@example.com")
        val moe = Accounts.session("moe.group@example.com")
        val moeId = moe.getJSONObject("user").getString("_id")
        val map = Accounts.logIn("gail.group@example.com")
        Accounts.runStartedServices()
        val hubId = Accounts.createHub(map, "Town Hall")
        // Moe reads the hub details with his own token. The chatId inside the "hub" object is the
        // room both sides use.
        val chatId = JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).GetHubDetails(moe.getString("accessToken"), hubId).execute().body()!!.string())
                .getJSONObject("hub").getString("chatId")
        val other = Accounts.ChatClient(moeId)
        // Moe joins the room with a "room join" event that carries only the chat id.
        other.socket.emit("room join", JSONObject().put("chatId", chatId).toString())

        val hub = Accounts.openHub(map, hubId)
        hub.findViewById<View>(R.id.checkInLinearLayout).performClick()
        val label = hub.findViewById<TextView>(R.id.leaveHubTextView)
        // The test waits for the label to switch to the check-out text before it presses the chat
        // button.
        assertTrue(Host.until { label.text == hub.getString(R.string.checkOutHubStr) })
        hub.findViewById<View>(R.id.leakPostFloatingActionButton).performClick()
        val chat = Host.follow(hub) as HubGroupChatActivity
        // The chat header shows the hub's name rather than a person's.
        assertEquals("Town Hall", chat.findViewById<TextView>(R.id.otherUserNameTextView).text.toString())

        chat.findViewById<EditText>(R.id.mInputMessageView).setText("Meeting at six")
        chat.findViewById<View>(R.id.send_button).performClick()
        assertNotNull(other.await("new message", "message", "Meeting at six"))
        // The matching message is awaited again, and its chatId must be the hub's chat id.
        assertEquals(chatId, other.await("new message", "message", "Meeting at six")!!.getString("chatId"))

        other.socket.emit("new message", JSONObject().put("senderId", moeId).put("chatId", chatId).put("message", "I'll be there").toString())
        // Row 0 holds Gail's own message, so Moe's reply is row 1.
        assertEquals("I'll be there", Accounts.row(chat, R.id.mMessagesView, 1).findViewById<TextView>(R.id.text_message_body).text.toString())
        other.socket.disconnect()
    }
}
