/*
 * On a room-joined event, reads chatId and numUsers from the first argument's JSON object. It
 * takes only the event arguments, with no activity reference. A JSONException is logged under the
 * activity's tag.
 */
package com.pritefen.leakit.Activity

import android.util.Log

import org.json.JSONException
import org.json.JSONObject

internal class RoomJoinedRunnable(private val args: Array<out Any?>) : Runnable {

    override fun run() {
        val data = args[0] as JSONObject
        try {
            val chatId = data.optString("chatId")
            val numUsers = data.optString("numUsers")
        } catch (e: JSONException) {
            Log.e(HubGroupChatActivity.TAG, e.message)
            return
        }

    }
}
