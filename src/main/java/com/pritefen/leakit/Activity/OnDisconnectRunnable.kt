/*
 * On the UI thread, logs the disconnect and clears isConnected without any check, so the next
 * connect event can set it again.
 */
package com.pritefen.leakit.Activity

import android.util.Log

internal class OnDisconnectRunnable(private val activity: ChatLoginActivity) : Runnable {
    override fun run() {
        Log.i(ChatLoginActivity.TAG, "Chat diconnected")
        activity.isConnected = false
    }
}
