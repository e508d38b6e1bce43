/*
 * Runs on the UI thread after a connect event and sets the activity's isConnected flag. It does so
 * only when the flag is clear and userId is non-empty, so repeated connect events log once until a
 * disconnect clears the flag.
 */
package com.pritefen.leakit.Activity

import android.util.Log

internal class ConnectRunnable(private val listener: ConnectListener) : Runnable {

    override fun run() {
        if (!listener.activity.isConnected) {
            if (listener.activity.userId.length > 0) {
                Log.i(HubGroupChatActivity.TAG, "Chat connected")
                listener.activity.isConnected = true
            }
        }
    }
}
