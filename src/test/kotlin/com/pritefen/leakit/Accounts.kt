package com.pritefen.leakit

import android.app.Activity
import android.view.View
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.pritefen.leakit.Constants.Constant
import com.pritefen.leakit.Helper.RetrofitUtil
import com.pritefen.leakit.host.Host
import com.pritefen.leakit.host.StubServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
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

    /** The server's reply to a login with [email] and [password], through the app's RestInterface. */
    fun serverLogin(email: String, password: String): JSONObject =
        JSONObject(RetrofitUtil.retrofit(Constant.BASE_URL).Login("test-device", "A", "", email, password).execute().body()!!.string())
}
