/*
 * Shows the status string from a room-status event in the activity's statusTexTView on the UI
 * thread, after logging the raw payload. A missing status key makes optString return an empty
 * string, so the view is blanked rather than left unchanged.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import android.widget.TextView

import com.pritefen.leakit.R

import org.json.JSONException
import org.json.JSONObject

internal class RoomStatusRunnable(private val listener: RoomStatusListener, private val args: Array<out Any?>) : Runnable {

    override fun run() {
        val data = args[0] as JSONObject
        Log.e("onRoomStatus", data.toString())
        try {
            val status = data.optString("status")
            listener.activity.findViewById<TextView>(R.id.statusTexTView).text = status
        } catch (e: JSONException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
            return
        }

    }
}
