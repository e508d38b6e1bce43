/*
 * Reads chatId and numUsers from the first event argument as strings, where a missing key gives an
 * empty string; a JSONException would be logged under ChatLoginActivity's tag.
 */
package com.pritefen.leakit.Fragment

import android.util.Log

import com.pritefen.leakit.Activity.ChatLoginActivity

import org.json.JSONException
import org.json.JSONObject

class OnRoomJoinedRunnable(private val args: Array<out Any?>) : Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        try {
            val chatId = data.optString("chatId")
            val numUsers = data.optString("numUsers")
        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        }

    }
}
