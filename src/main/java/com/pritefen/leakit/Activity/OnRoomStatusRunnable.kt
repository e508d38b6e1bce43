/*
 * On the UI thread, shows the status string from a room-status payload in the activity's
 * statusTexTView and logs the raw payload.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import android.widget.TextView
import com.pritefen.leakit.R
import org.json.JSONException
import org.json.JSONObject

internal class OnRoomStatusRunnable(private val activity: ChatLoginActivity, private val args: Array<out Any?>) : Runnable {
    override fun run() {
        val data = args[0] as JSONObject

        Log.e("onRoomStatus", data.toString())

        try {
            // A missing status key yields an empty string, which clears the label rather than
            // keeping the old text.
            val status = data.optString("status")


            activity.findViewById<TextView>(R.id.statusTexTView).text = status


        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        }


    }

}
