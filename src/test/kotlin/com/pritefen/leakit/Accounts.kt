package com.pritefen.leakit

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.host.Host
import com.pritefen.leakit.host.StubServer
import java.net.URL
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
    fun logIn(email: String, password: String = "Secret#12"): Activity {
        val login = Host.launch()
        login.findViewById<EditText>(R.id.emailTextInputEditText).setText(email)
        login.findViewById<EditText>(R.id.passwordTextInputEditText).setText(password)
        login.findViewById<View>(R.id.loginButton).performClick()
        return Host.follow(login, 3000)
    }

    /** Logs in through the app's RestInterface (as a second device would) and returns the access token. */
    fun token(email: String, password: String = "Secret#12"): String {
        val reply = RetrofitUtil.retrofit(Constant.BASE_URL).Login("other-device", "android", "", email, password).execute()
        return org.json.JSONObject(reply.body()!!.string()).getString("accessToken")
    }

    /** Posts a leak at the host's device location through the app's RestInterface; returns its id. */
    fun postLeak(token: String, title: String): String {
        val reply = RetrofitUtil.retrofit(Constant.BASE_URL).SendPostLeak(token, title, "Details of $title", arrayListOf(),
                "5a60a0a20d48294202d381c2", 12.9716, 77.5946, "24", "N", "N", "android").execute()
        return org.json.JSONObject(reply.body()!!.string()).getJSONObject("leak").getString("_id")
    }

    /** Row [i] of the RecyclerView [id] on [activity]'s screen, once the list has it. */
    fun row(activity: Activity, id: Int, i: Int): View {
        Host.until { (activity.findViewById<RecyclerView>(id)?.adapter?.itemCount ?: 0) > i }
        val list = activity.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }
}
