/*
 * On a room-left event, reads username and numUsers from the first argument's JSON object. It
 * takes only the event arguments, with no activity reference. A JSONException is logged under the
 * activity's tag.
 */
package com.pritefen.leakit.Activity

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

internal class RoomLeftRunnable(private val args: Array<out Any?>) : Runnable {

    override fun run() {
        val data = args[0] as JSONObject
        try {
            val username = data.optString("username")
            val numUsers = data.optString("numUsers")
        } catch (e: JSONException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
            return
        }

    }
}
