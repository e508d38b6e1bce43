/*
 * Reads username and numUsers from the first argument of the room-left payload, and missing keys
 * give empty strings; without an activity reference it touches no UI or state.
 */
package com.pritefen.leakit.Activity

import android.util.Log
import org.json.JSONException
import org.json.JSONObject

internal class OnRoomLeftRunnable(private val args: Array<out Any?>) : Runnable {
    override fun run() {
        val data = args[0] as JSONObject

        try {
            val username = data.optString("username")
            val numUsers = data.optString("numUsers")


        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
        }

    }

}
