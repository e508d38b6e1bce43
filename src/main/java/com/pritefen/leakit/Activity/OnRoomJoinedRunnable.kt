/*
 * Reads chatId and numUsers from the first argument of the room-joined payload, and missing keys
 * give empty strings; without an activity reference it touches no UI or state.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

internal class OnRoomJoinedRunnable(private val args: Array<out Any?>) : Runnable {
    override fun run() {
        val data = args[0] as JSONObject

        try {
            val chatId = data.optString("chatId")
            val numUsers = data.optString("numUsers")


        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
        }

    }

}
