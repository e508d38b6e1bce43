/*
 * Singleton Runnable whose only action is to log a socket connection error under the activity's
 * tag.
 */
package com.pritefen.leakit.Activity

import android.util.Log

internal object ConnectErrorRunnable : Runnable {

    override fun run() {
        Log.e(HubGroupChatActivity.TAG, "Chat Socket Error connecting")
    }
}
