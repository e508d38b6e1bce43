/*
 * Sets the fragment's statusTexTView to "Typing..." on the UI thread when the view exists; the
 * payload's content is not used.
 */
package com.pritefen.leakit.Fragment

import android.util.Log

import com.pritefen.leakit.Activity.ChatLoginActivity

import org.json.JSONException
import org.json.JSONObject

class OnTypingRunnable(
    private val listener: OnTypingListener,
    private val args: Array<out Any?>
) : Runnable {
    override fun run() {
        // The first argument is still cast, so an event whose first argument is not a JSONObject
        // throws before the text changes.
        val data = args[0] as JSONObject
        try {
            if (listener.fragment != null && listener.fragment.statusTexTView != null) {
                listener.fragment.statusTexTView!!.text = "Typing..."
            }
        } catch (e: JSONException) {
            Log.e(ChatLoginActivity.TAG, e.message)
            return
        }
    }
}
