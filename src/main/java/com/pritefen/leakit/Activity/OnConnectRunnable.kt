/*
 * On the UI thread, marks the activity connected and logs it only when it is not already connected
 * and userId is non-empty, so repeated connect events change nothing.
 */
package com.pritefen.leakit.Activity

import android.util.Log

internal class OnConnectRunnable(private val activity: ChatLoginActivity) : Runnable {
    override fun run() {
        if (!activity.isConnected && activity.userId.isNotEmpty()) {
            Log.i(ChatLoginActivity.TAG, "Chat connected")
            activity.isConnected = true
        }
    }
}
