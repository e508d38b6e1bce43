/*
 * Runs on the chat screen's UI thread and writes "<username> is typing..." into its status text,
 * using the "username" field of the first socket argument. That argument must be a JSONObject, or
 * the cast at the top throws.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import android.widget.TextView
import com.pritefen.leakit.R
import org.json.JSONException
import org.json.JSONObject

internal class OnTypingRunnable(private val listener: OnTypingListener, private val args: Array<out Any>) : Runnable {

    override fun run() {
        val data = args[0] as JSONObject
        Log.e("onTyping", data.toString())
        val username: String?
        try {
            username = data.optString("username")
            listener.activity.findViewById<TextView>(R.id.statusTexTView).setText(username+" is typing...")
        } catch (e: JSONException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
        }

    }

}
