package com.pritefen.leakit

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pritefen.leakit.Activity.HubDetailsActivity
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.Helper.SharedPreferenceHelper
import com.pritefen.leakit.host.Host
import com.pritefen.leakit.host.StubServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import io.socket.client.IO
import io.socket.client.Socket
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.net.URL
import java.util.concurrent.ConcurrentLinkedQueue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** Test helper: accounts made through the app's own RestInterface, and the login screen driven as a user does. */
object Accounts {

    /** The link the server mailed to [email] last that contains [kind] (e.g. "activation?token="). */
    fun mailedLink(email: String, kind: String): String {
        val mails = URL(StubServer.start() + "/mailbox?email=" + URLEncoder.encode(email, "UTF-8")).readText()
        return Regex("\"link\":\"([^\"]*" + Regex.escape(kind) + "[^\"]*)\"").findAll(mails).last().groupValues[1]
    }

    /** Registers and activates an account. */
    fun create(name: String, email: String, password: String = "Secret#12") {
        StubServer.start()
        val api = RetrofitUtil.retrofit(Constant.BASE_URL)
        api.getRegistration(name, email, password, "12.9716", "77.5946", "01/15/1990", "Male").execute()
        api.AccActivation(mailedLink(email, "activation?token=").substringAfter("token=")).execute()
    }

    /** Starts the app, logs in on the login screen and returns the screen the app opens. */
    fun logIn(email: String, password: String = "Secret#12", lat: Double = 12.9716, lng: Double = 77.5946): Activity {
        val login = Host.launch(lat, lng)
        login.findViewById<EditText>(R.id.emailTextInputEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordTextInputEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        return Host.follow(login, 3000)
    }

    /** The message of the dialog shown last (its messageTextView, else its title). */
    fun dialogText(): String {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<View>(R.id.messageTextView) ?: dialog.findViewById<View>(androidx.appcompat.R.id.alertTitle)
        return (text as TextView?)?.text?.toString() ?: ""
    }

    /** Presses the positive button of the dialog shown last. */
    fun dialogOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in through the app's RestInterface (as a second device would) and returns the access token. */
    fun token(email: String, password: String = "Secret#12"): String = serverLogin(email, password).getString("accessToken")

    /** Posts a leak at the host's device location through the app's RestInterface; returns its id. */
    fun postLeak(token: String, title: String, lat: Double = 12.9716, lng: Double = 77.5946): String {
        val reply = RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(token, title, "Details of $title", arrayListOf(),
                "5a60a0a20d48294202d381c2", lat, lng, "24", "N", "N", "android").execute()
        return org.json.JSONObject(reply.body()!!.string()).getJSONObject("leak").getString("_id")
    }

    // The logged-in user's token and id as the app stored them, hubs made through the app's RestInterface, list rows.
    fun token(activity: Activity) = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ACCESS_TOKEN)
    fun userId(activity: Activity) = SharedPreferenceHelper.getStringFromSharedPrefernce(activity, Constant.SHARE_LOGIN_DETAILS, Constant.LOGIN_SHARE_USER_ID)

    /** Creates a hub with an image at the device's location (Host.launch's), by the logged-in user or [token]'s; returns its id. */
    fun createHub(activity: Activity, name: String, lat: String = "12.9716", lng: String = "77.5946", token: String = token(activity)): String {
        val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
        val image = MultipartBody.Part.createFormData("hubImage", "hub.png", RequestBody.create(MediaType.parse("image/png"), png()))
        val reply = RetrofitUtil.retrofit(Constant.BASE_URL).CreateHub(token, image, text(name), text("5550100"),
                text("MG Road"), text(lat), text(lng), listOf(), text("A")).execute().body()!!.string()
        return JSONObject(reply).getJSONObject("hub").getString("_id")
    }

    /** A small PNG file's bytes. */
    fun png(): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /** On a promotion screen: the user allows the camera, taps the photo, takes a picture, and the camera app hands back its thumbnail. */
    fun cameraPhoto(screen: Activity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.browseImageView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = shadowOf(screen).nextStartedActivityForResult
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        org.junit.Assert.assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)))
    }

    /** Row [i] of the RecyclerView [id] on [activity]'s screen, once the list has it. */
    fun row(activity: Activity, id: Int, i: Int): View {
        Host.until { (activity.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) > i }
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The server's reply to a login with [email] and [password], through the app's RestInterface. */
    fun serverLogin(email: String, password: String): JSONObject =
        JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).Login("test-device", "A", "", email, password).execute().body()!!.string())

    /** Opens the hub's details from [from] as DashboardHubsAdapter does: its id stored, then HubDetailsActivity. */
    fun openHub(from: Activity, hubId: String): Activity {
        SharedPreferenceHelper.addStringInSharedPreference(from, Constant.SHARE_HUB_DETAILS_DATA, Constant.HUB_ID, hubId)
        from.startActivity(Intent(from, HubDetailsActivity::class.java))
        return Host.follow(from)
    }

    /** Logs [email] in through the app's RestInterface, as another device would: the reply's user and accessToken. */
    fun session(email: String, password: String = "Secret#12"): JSONObject = serverLogin(email, password)

    /** Runs the services the app has started (Android would run them; Robolectric only records them). */
    fun runStartedServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: return
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
    }

    /** The user scrolls [list] (on a short screen) up to its top and then down. */
    fun scrollDown(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        list.scrollBy(0, -100_000)
        list.scrollBy(0, 2000)
    }

    /** Runs the user's [action] with the app's server pointed at [server], as its requests are made. */
    fun throughMock(server: MockWebServer, action: () -> Unit) {
        val baseUrl = Constant::class.java.getDeclaredField("BASE_URL").apply { isAccessible = true } // its setter is private
        val realServer = Constant.BASE_URL
        baseUrl.set(null, server.url("/api/").toString())
        try {
            action()
        } finally {
            baseUrl.set(null, realServer)
        }
    }

    /** Scrolls [list] down twice while the server answers HTTP 500, the first time until [spinner] hides; returns the two requests. */
    fun scrollTwiceThroughErrors(list: RecyclerView, spinner: View): List<RecordedRequest> {
        val server = MockWebServer().apply { repeat(2) { enqueue(MockResponse().setResponseCode(500)) }; start() }
        try {
            throughMock(server) { scrollDown(list) }
            assertTrue(Host.until { server.requestCount == 1 && spinner.visibility == View.GONE })
            throughMock(server) { scrollDown(list) }
            assertTrue(Host.until { server.requestCount == 2 })
            return listOf(server.takeRequest(), server.takeRequest())
        } finally {
            server.shutdown()
        }
    }

    /** Another user's chat client: a socket.io socket on the chat server, announced as [userId], recording the events it gets. */
    class ChatClient(userId: String) {
        val heard = ConcurrentLinkedQueue<Pair<String, JSONObject>>()
        val socket: Socket = IO.socket(Constant.CHAT_SERVER_URL)

        init {
            for (event in listOf("room generate", "new message")) socket.on(event) { heard.add(event to it[0] as JSONObject) }
            socket.on(Socket.EVENT_CONNECT) { socket.emit("add user", userId) }
            socket.connect()
        }

        /** The first [event] heard whose payload has [key] = [value]. */
        fun await(event: String, key: String, value: String? = null): JSONObject? {
            var found: JSONObject? = null
            Host.until { found = heard.firstOrNull { it.first == event && it.second.has(key) && (value == null || it.second.optString(key) == value) }?.second; found != null }
            return found
        }

        /** Opens (or finds) the two-user chat with [otherId] and joins it; returns its id. */
        fun joinChatWith(otherId: String): String {
            socket.emit("room generate", JSONObject().put("receiverId", otherId).toString())
            val chatId = await("room generate", "chatId")!!.getString("chatId")
            socket.emit("room join", JSONObject().put("chatId", chatId).toString())
            return chatId
        }
    }
}
