/*
 * Shows the payload's status string in the fragment's statusTexTView. It runs on the UI thread,
 * posted by OnRoomStatusListener, and logs the payload first.
 */
package com.pritefen.leakit.Fragment

import android.util.Log

import com.pritefen.leakit.Activity.ChatLoginActivity

import org.json.JSONException
import org.json.JSONObject

class OnRoomStatusRunnable(
    private val listener: OnRoomStatusListener,
    private val args: Array<out Any?>
) : Runnable {
    override fun run() {
        val data = args[0] as JSONObject
        Log.e("onRoomStatus", data.toString())
        try {
            // A missing status key yields an empty string, which blanks the view.
            val status = data.optString("status")
            if (listener.fragment != null && listener.fragment.statusTexTView != null) {
                listener.fragment.statusTexTView!!.text = status
            }
        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        }

    }
}
