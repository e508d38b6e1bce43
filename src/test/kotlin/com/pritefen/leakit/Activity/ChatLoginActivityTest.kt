/*
 * Exercises one-to-one chat between the logged-in user and a second user whom the test controls
 * through Accounts.ChatClient. Each test logs in and runs the app's started services. It then has
 * the other user join a chat with the logged-in user's id and opens ChatLoginActivity through
 * openChat. The first test checks that messages flow both ways over the socket. The second uploads
 * a photo through the chat file API before the chat opens, then checks that tapping the photo
 * opens the image and tapping the sender's picture opens their details. Each test disconnects the
 * other user's socket at the end.
 */
package com.pritefen.leakit.Activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pritefen.leakit.Accounts
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.R
import com.pritefen.leakit.host.Host
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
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
        // The app's started services are run here, before the other user's client connects and
        // joins the chat.
        Accounts.runStartedServices()
        val other = Accounts.ChatClient(bob)
        // joinChatWith returns the chat id that openChat later waits for the chat screen to reach.
        val chatId = other.joinChatWith(Accounts.userId(map))

        val chat = openChat(map, bob, "Bob Other", chatId)

        chat.findViewById<EditText>(R.id.mInputMessageView).setText("Hello Bob")
        chat.findViewById<View>(R.id.send_button).performClick()
        // await is given an event name, a field and the expected value. A non-null result means
        // the other user received Cora's text as a "new message" event.
        assertNotNull(other.await("new message", "message", "Hello Bob"))

        // The reply is sent as a JSON string with senderId, chatId and message fields.
        other.socket.emit("new message", JSONObject().put("senderId", bob).put("chatId", chatId).put("message", "Hi Cora").toString())
        // Row 1 holds the reply and row 0 holds Cora's own message, so the list is expected in the
        // order the messages were sent.
        val row = Accounts.row(chat, R.id.mMessagesView, 1)
        assertEquals("Hi Cora", row.findViewById<TextView>(R.id.text_message_body).text.toString())
        assertEquals("Hello Bob", Accounts.row(chat, R.id.mMessagesView, 0).findViewById<TextView>(R.id.text_message_body).text.toString())
        other.socket.disconnect()
    }

    @Test
    fun aPhotoTapOpensTheImageAndTheSendersPictureTheirDetails() {
        Accounts.create("Pam Photo", "pam.photo@example.com")
        Accounts.create("Sid Sender", "sid.photo@example.com")
        val sid = Accounts.session("sid.photo@example.com")
        val sidId = sid.getJSONObject("user").getString("_id")
        val map = Accounts.logIn("pam.photo@example.com")
        Accounts.runStartedServices()
        val other = Accounts.ChatClient(sidId)
        val chatId = other.joinChatWith(Accounts.userId(map))
        // Sid sends a photo in their chat (the upload the chat screen uses) before Pam opens it.
        val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
        // The file part is named "chatFile" and carries Accounts.png() as an image/png body.
        val photo = MultipartBody.Part.createFormData("chatFile", "view.png", RequestBody.create(MediaType.parse("image/png"), Accounts.png()))
        // The upload sends the chat id, Sid's id and Sid's access token. The "chat" object in the
        // response supplies the link and file name checked later.
        val sent = JSONObject(RetrofitUtil.retrofit(Constant.CHAT_BASE_URL).ChatFileUpload(photo, text(chatId), text(sidId),
                sid.getString("accessToken")).execute().body()!!.string()).getJSONObject("chat")

        val chat = openChat(map, sidId, "Sid Sender", chatId)
        val row = Accounts.row(chat, R.id.mMessagesView, 0)
        row.findViewById<View>(R.id.fileSimpleDraweeView).performClick()
        val image = Host.follow(chat, 500)
        assertEquals(ImageDetailActivity::class.java, image.javaClass)
        // The image extra must be chatFileLink and the file name joined with nothing between them.
        assertEquals(sent.getString("chatFileLink") + sent.getJSONObject("file").getString("name"), image.intent.getStringExtra("imagefile"))

        row.findViewById<View>(R.id.otherUserSimpleDraweeView).performClick()
        val details = Host.follow(chat, 500)
        assertEquals("Sid Sender", details.findViewById<TextView>(R.id.leakerNameAppCompatTextView).text.toString())
        other.socket.disconnect()
    }

    /** The other user's details, stored as the leaker lists store them, and their message button: the chat, in its room. */
    private fun openChat(map: Activity, otherId: String, otherName: String, chatId: String): ChatLoginActivity {
        // All three entries are written under LEAKERS_DETAILS_SHARE on the map's context, with an
        // empty picture value.
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_ID, otherId)
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_NAME, otherName)
        SharedPreferenceHelper.addStringInSharedPreference(map, Constant.LEAKERS_DETAILS_SHARE, Constant.LEAKER_PIC, "")
        // LeakersDetailsActivity is started from the map by an explicit intent with no extras, so
        // it can only take the user from the stored preferences.
        map.startActivity(Intent(map, LeakersDetailsActivity::class.java))
        val details = Host.follow(map)
        details.findViewById<View>(R.id.messageLinearLayout).performClick()
        val chat = Host.follow(details) as ChatLoginActivity
        // The chat screen is returned only once its chatIdStr equals the id the other user joined.
        // This lets callers send and read messages in the same room.
        assertTrue(Host.until { chat.chatIdStr == chatId })
        return chat
    }
}
