/*
 * Clears the activity's isConnected flag on the UI thread, so the next connect event can log and
 * set it again.
 */
package com.pritefen.leakit.Activity

import android.util.Log

internal class DisconnectRunnable(private val listener: DisconnectListener) : Runnable {

    override fun run() {
        Log.i(HubGroupChatActivity.TAG, "Chat diconnected")
        listener.activity.isConnected = false
    }
}
